import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** This class is extended to create a splash Canvas.
 */
public final class SplashCanvas extends Canvas {
    private Display display;
    private Image logo =null;
    private Timer timer = new Timer();
    private MainMenu menu;

    /** Constructs a SplashCanvas under DMbCard display
     * @param d The display that will be used as container to display the canvas
     */
    public SplashCanvas(Display d)
    {
        display = d;
        d.setCurrent(this);
    }

    /** Instructs MainMenu to show main menu when a key is pressed
     * @param keyCode the key being pressed
     */
    protected void keyPressed(int keyCode) {
        showMenu();
    }

    /** Paints SplashCanvas
     * @param g Graphics component that will be used to display the canvas
     */
    protected void paint(Graphics g)
    {
        
        try {
            //Back ground --- white only
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            // The logo is reloaded on every repaint; a missing resource skips the remaining
            // drawing after the white fill.
            logo=Image.createImage("/logo.png");
            g.drawImage(logo,getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)); //small font bold
            g.setColor(0x808080);
            g.drawString("DMbCard v1.0", getWidth()/2, getHeight()/2-40, Graphics.TOP | Graphics.HCENTER);
            g.drawString("www.cardmaker.example", getWidth()/2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        } catch (IOException ioe) {
            System.out.println("Can't find logo!\n" + ioe.toString());
        }

    }

    protected void pointerPressed(int x, int y)
    {
        showMenu();
    }

    protected void showNotify()
    {
        // Each showNotify schedules another timeout; after showMenu cancels the timer, scheduling
        // on it again throws IllegalStateException.
        timer.schedule(new SplashTimeoutTask(this), 3000); //3 seconds
    }

    private void showMenu()
    {
        // The timer is cancelled first so the timeout does not open a second menu after a key or
        // tap.
        timer.cancel();
        try {
            // Errors from stopping the music are ignored so the menu always opens.
            DMbCard.musicPlayer.stop();
        } catch (Exception e) {
        
        }
        menu = new MainMenu();
        display.setCurrent(menu);
    }

    static void showMenu(SplashCanvas canvas)
    {
        canvas.showMenu();
    }
}
