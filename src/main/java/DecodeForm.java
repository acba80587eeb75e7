/*
 * Prepares a captured image frame for decoding and hosts the screens around it. The constructor
 * picks a decode size from the frame width and starts a worker thread with one of three task
 * classes, which read and write this form's private state through the package-level static
 * accessors below; toGrayBytes and resizeImage supply the image work. Progress, errors and the
 * too-big notice appear on the shared INFO form, whose Done and Upload commands restore the
 * capture screen's commands before leaving. The constructor never makes this form itself current.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/** This class is extended to create Image decodeForm.
 */
public final class DecodeForm  extends Form implements CommandListener, ItemCommandListener {
    private Command doneCommand = new Command("Done",Command.BACK, 1);
    /**
     * Default 120x120 decode size; each constructor branch that starts a task overwrites it from
     * the frame size.
     */
    private int decodeWidth = 120;
    private int decodeHeight = 120;

    private Display display;
    private Image image;
    private Displayable returnTo;
    private Image resizedImage;
    /**
     * Raw encoded bytes of the frame, kept so Upload can send them when the frame is too wide to
     * decode here.
     */
    private byte[] imageBytes;
    private Form infoForm;
    private String text;
    //upload command
    final Command uploadCommand = new Command("Upload", Command.BACK, 2);
    private Command linkCommand = new Command("Link", Command.ITEM, 2);

    /** Constructs a DecodeForm object
     * @param frame The image frame that will be decoded
     * @param imgFile The actual byte[] data of given image frame
     * @param returnfrm The screen this decodeForm returns to (CardImageCanvas) if doneCommand is issued
     */
    public DecodeForm(Image frame, byte[] imgFile, Displayable returnfrm, String imageInfo) {
        super("Decoding DM - ");
        image = frame;
        returnTo = returnfrm;
        imageBytes = imgFile;
        text = imageInfo;
        // One INFO form per instance is reused for errors and notices, so callers clear it with
        // deleteAll before appending.
        infoForm = new Form("INFO");

        infoForm.addCommand(doneCommand);
        infoForm.setCommandListener(this);

        display = DMbCard.display;

        // Width picks both the decode size and the task: under 240 the full size, 240 to 479 half
        // (320x240 gives 160x120), exactly 480 a quarter (480x640 gives 120x160); wider frames are
        // not decoded.
        if (frame.getWidth() < 240) {
           decodeWidth = frame.getWidth();
           decodeHeight = frame.getHeight();
           Runnable r = new DecodeTask(this);
           new Thread(r).start();
           return;
        } else if ((frame.getWidth() >= 240) && (frame.getWidth() < 480)){
            decodeWidth = frame.getWidth() / 2;
            decodeHeight = frame.getHeight() / 2;
            Runnable r = new SecondRetryDecodeTask(this);
            new Thread(r).start();
            return;
        }else if (frame.getWidth() == 480){
            decodeWidth = frame.getWidth() / 4;
            decodeHeight = frame.getHeight() / 4;
            Runnable r = new RetryDecodeTask(this);
            new Thread(r).start();
            return;
        }else {
            // Upload is added to the INFO form here, for frames wider than 480, so the raw bytes
            // can be sent instead of decoded.
            infoForm.deleteAll();
            infoForm.append("Image size is too big for decoding!");
            infoForm.addCommand(uploadCommand);
            display.setCurrent(infoForm);
            return;
        }
    }

    /** Handles doneCommand and uploadCommand
     */
    public void commandAction(Command command, Displayable displayable) {
        // Both commands leave the decode flow, so the capture screen's scanning flag is cleared
        // and its Back and Decode commands are shown again; if returnTo is not a CardImageCanvas
        // the cast throws and the catch skips this step.
        if (command == doneCommand || command == uploadCommand) {
            try {
                ((CardImageCanvas)this.returnTo).scanning = false; //clear the flag
                returnTo.addCommand(CardImageCanvas.backCommand); //shows the back command
                returnTo.addCommand(CardImageCanvas.decodeCommand);
            } catch (Exception e2) {
            }
        }
        if (command == doneCommand) {
            display.setCurrent(this.returnTo);
        }else if (command == uploadCommand) {
            // The raw bytes go to the upload screen tagged as .png, with the capture screen as the
            // place to return to.
            new UploadForm(this.imageBytes, ".png", this.returnTo, "N");
        }
    }

    // Opens the link of the selected item with the platform; errors are shown on the info form.
public void commandAction(Command c, Item item) {
// The hyperlink text itself becomes the platform request; the cast expects a StringItem.
String label = ((StringItem)item).getText();

        if (c == linkCommand) {
            try {
                DMbCard.midlet.platformRequest(label);
            } catch(Exception e){
                infoForm.deleteAll();
                infoForm.append(e.toString());
                display.setCurrent(infoForm);
            }
        }
    }

    /**
     * Static accessors give the decode tasks package-level access to this form's private fields.
     */
    static Image getImage(DecodeForm form) {
        return form.image;
    }

    /**
     * Converts to one byte per pixel, indexed [row][column], using the plain mean of the red,
     * green and blue channels; alpha is dropped. For 0x102030 the mean is (16+32+48)/3 = 32. Means
     * above 127 become negative Java bytes (200 is stored as -56), so readers must mask with 0xFF.
     */
    static byte[][] toGrayBytes(DecodeForm form, Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int ww = 0;
        int hh = 0;
        byte[][] ret = new byte[h][w];
        int[] rgb = new int[w * h];
        // The scanline stride equals w, so pixel (x, y) sits at rgb[y*w + x].
        image.getRGB(rgb, 0, w, 0, 0, w, h);

        for (hh = 0; hh < h; hh ++) {
            for (ww = 0; ww < w; ww ++) {
                final int k = rgb[hh * w + ww];
                int r = (k >> 16) & 0xff;
                int g = (k >> 8) & 0xff;
                int b = k & 0xff;
                int average = (r + g + b) / 3;
                int temp = average & 0xFF;

                ret[hh][ww] = (byte) (temp);
            }
        }

        // Asks for a collection once the w*h int buffer is no longer needed.
        Runtime.getRuntime().gc();
        System.gc();

        return ret;
    }

    static int getDecodeWidth(DecodeForm form) {
        return form.decodeWidth;
    }

    static int getDecodeHeight(DecodeForm form) {
        return form.decodeHeight;
    }

    static Displayable getReturnTo(DecodeForm form) {
        return form.returnTo;
    }

    static String getText(DecodeForm form) {
        return form.text;
    }

    static Form getInfoForm(DecodeForm form) {
        return form.infoForm;

    }

    static Display getDisplay(DecodeForm form) {
        return form.display;
    }

    static Image setResizedImage(DecodeForm form, Image image) {
        form.resizedImage = image;
        return image;
    }

    /**
     * Shrinks by nearest-neighbour sampling; an image already within w by h is returned unchanged
     * and is never enlarged.
     */
    static Image resizeImage(DecodeForm form, Image img, int w, int h) {
        //w and h are the width and height of the return image

        int iw = img.getWidth();
        int ih = img.getHeight();

        //check if resize needed
        if (iw <= w && ih <= h) {
            return img;
        }

        //create a new image object
        Image tmp = Image.createImage(w, h);
        Graphics g = tmp.getGraphics();

        // Each destination pixel gets its own one-pixel clip and a full draw of the source,
        // shifted so that source pixel (x*iw/w, y*ih/h) lands on it. For iw 240 and w 120, x 10
        // draws at offset 10-20 = -10, placing source column 20 at column 10. This costs w*h
        // draws.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                //clip to a single destination pixel
                g.setClip( x, y, 1, 1);
                //shift the source so that its sampled pixel lands in the clip
            g.drawImage(img, x - (x * img.getWidth()/w), y - (y * img.getHeight()/h), Graphics.TOP | Graphics.LEFT);
            }
        }

        Runtime.getRuntime().gc();
        System.gc();

        return tmp;
    }

    static Image getResizedImage(DecodeForm form) {
        return form.resizedImage;
    }

    /**
     * Doubles by a left shift, so 60 becomes 120; the new value is both stored and returned.
     */
    static int doubleDecodeWidth(DecodeForm form, int i) {
        form.decodeWidth = form.decodeWidth << 1;
        return form.decodeWidth;
    }

    static int doubleDecodeHeight(DecodeForm form, int i) {
        form.decodeHeight = form.decodeHeight << 1;
        return form.decodeHeight;
    }


}
