/*
 * Stand-in for the phone's CustomItem, found before MicroEmulator's on the classpath: MicroEmulator
 * 2.0.4 never gives a CustomItem the focus nor calls its traverse, as a MIDP 2.0 phone does. This one
 * paints as MicroEmulator's does, takes the focus, and hands the form's up and down moves and the
 * left and right keys to traverse; losing the focus calls traverseOut. A form that is hidden after it
 * was shown again (setCurrent of the form shown) focuses it again. Only the members that CardTable
 * and the host call.
 */
package javax.microedition.lcdui;

public abstract class CustomItem extends Item {
    int width;
    int height;

    protected CustomItem(String label) {
        super(label);
    }

    protected abstract int getMinContentHeight();

    protected abstract int getMinContentWidth();

    protected abstract int getPrefContentHeight(int width);

    protected abstract int getPrefContentWidth(int height);

    protected abstract void paint(Graphics g, int w, int h);

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        return false;
    }

    protected void traverseOut() {
    }

    /** Left and right move inside the item; the form hands every key of its focused item here. */
    protected void keyPressed(int keyCode) {
        int action = Display.getGameAction(keyCode);
        // MIDP's CustomItem.keyPressed does nothing by default. This one turns left and right into
        // traverse calls.
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            traverse(action, 0, owner.getHeight(), true);
        }
    }

    protected final void invalidate() {
        repaintOwner();
    }

    protected final void repaint() {
        super.repaint();
    }

    int paint(Graphics g) {
        width = getPrefContentWidth(-1);
        height = getPrefContentHeight(-1);
        paintContent(g);
        g.translate(0, super.getHeight());
        paint(g, width, height);
        return height;
    }

    int getHeight() {
        return super.getHeight() + height;
    }

    boolean isFocusable() {
        return true;
    }

    void setFocus(boolean state) {
        super.setFocus(state);
        if (!state) {
            traverseOut();
            if (owner != null && owner.isShown()) {
                owner.currentDisplay.callSerially(new Runnable() {
                    public void run() {
                        if (((Form) owner).focusItemIndex == -2) {
                            owner.showNotify();
                        }
                    }
                });
            }
        }
    }

    /** Up and down: 0 while the item keeps them, else MAX_VALUE to move the focus on. */
    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        boolean kept = traverse(gameKeyCode, owner.getWidth(), bottom - top,
                new int[] {0, 0, owner.getWidth(), height});
        repaintOwner();
        return kept ? 0 : Integer.MAX_VALUE;
    }
}
