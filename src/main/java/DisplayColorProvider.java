import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/** This class is extended to create DisplayColorProvider.
 */
public final class DisplayColorProvider  extends ColorProvider {
    private Display display;
    /**
     * One provider per Display, cached as a map key for the life of the class.
     */
    private static Hashtable instances = new Hashtable(1);


    private DisplayColorProvider(Display display) {
        this.display = display;

    }

    /** Gets an instance of the DisplayColorProvider
     * @param display The display that is needed to create DisplayColorProvider
     * @return The DisplayColorProvider that is under display
     */
    public static DisplayColorProvider getInstance(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Display parameter cannot be null");
        } else {
            // Repeated calls with the same display return the same instance.
            DisplayColorProvider cp = (DisplayColorProvider) instances.get(display);
            if (cp == null) {
                cp = new DisplayColorProvider(display);
                instances.put(display, cp);
            }
            return cp;
        }
    }

    /** Gets color
     * @param colorSpecifier The color specifier that is required to get color
     * @return The int type color
     */
    public int getColor(int colorSpecifier) {
        return this.display.getColor(colorSpecifier);
    }

}
