/*
 * Runs capture end to end through Phone: a picture taken from the main menu, by the Capture
 * command or by the select key, is decoded on the image canvas into Card Info. The encoding chosen
 * in Setting must reach the next capture, and with no camera picture the menu drops Capture.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Capture through the camera stand-in, the select key, Setting, and a phone without a camera. */
public class CameraTest {
    /**
     * Expected start of the Card Info description for stubs/camera.png, matched with startsWith.
     */
    static final String ANNA = "CardInfoForm Card Info | Name: Anna Lee | Phone: tel:+1 555 0199";

    static {
        // Set while the class loads, before any test here starts the MIDlet; the Setting test
        // expects exactly these two entries in its choice group.
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
    }

    /** Decodes the snapshot on the canvas; returns the snapshot's bytes. */
    static byte[] decodeSnapshot() throws Exception {
        CardImageCanvas canvas = (CardImageCanvas) Phone.waitFor(CardImageCanvas.class);
        assertEquals("Image: 480x480", canvas.getTitle());
        // imageData is private, so it is read by reflection, after Card Info has appeared.
        Field data = CardImageCanvas.class.getDeclaredField("imageData");
        data.setAccessible(true);
        Phone.press("Decode");
        assertTrue(Phone.describe(Phone.waitFor(CardInfoForm.class)).startsWith(ANNA));
        return (byte[]) data.get(canvas);
    }

    @Test
    public void captureAndTheSelectKeyReadTheCard() throws Exception {
        System.setProperty("camera.picture", "stubs/camera.png");
        Phone.startToMenu();
        Phone.press("Capture");
        decodeSnapshot();
        Phone.press("Back");
        Phone.waitFor(CardImageCanvas.class);
        Phone.press("Back");
        Phone.waitFor(MainMenu.class);
        // Key code -5, the select key, must capture just as the Capture command did above.
        Phone.key(-5);
        decodeSnapshot();
    }

    @Test
    public void settingKeepsTheEncodingForTheNextCapture() throws Exception {
        System.setProperty("camera.picture", "stubs/camera.png");
        Phone.startToMenu();
        Phone.press("Setting");
        ChoiceGroup choices = (ChoiceGroup) ((Form) Phone.waitFor(SettingForm.class)).get(0);
        assertEquals("encoding=png encoding=jpeg", choices.getString(0) + " " + choices.getString(1));
        assertNotNull(choices.getImage(0));
        assertNotNull(choices.getImage(1));
        choices.setSelectedIndex(1, true);
        Phone.press("Set");
        Phone.waitFor(MainMenu.class);
        Phone.press("Capture");
        byte[] snapshot = decodeSnapshot();
        // Bytes are signed, so each is masked before joining: -1 and -40 become 0xFF and 0xD8, the
        // JPEG start marker, which shows that the jpeg choice was used.
        assertEquals(0xFFD8, (snapshot[0] & 0xFF) << 8 | snapshot[1] & 0xFF);
        Phone.press("Back");
        Phone.waitFor(CardImageCanvas.class);
        Phone.press("Back");
        Phone.waitFor(MainMenu.class);
        Phone.press("Setting");
        assertEquals(1, ((ChoiceGroup) ((Form) Phone.waitFor(SettingForm.class)).get(0)).getSelectedIndex());
    }

    @Test
    public void withoutACameraTheMenuOffersExitAndTheDemo() throws Exception {
        System.clearProperty("camera.picture");
        Phone.startToMenu();
        String labels = Phone.labels(Phone.current());
        assertFalse(labels.contains("Capture"));
        assertTrue(labels.contains("Exit"));
        assertTrue(DemoTest.decodeDemo(0).startsWith("CardInfoForm Card Info | Name: John Smith"));
        MyCardsTest.backToMenu();
        // Phone.destroyed counts the notifyDestroyed calls seen by the emulator proxy, so Exit
        // must add exactly one.
        int destroyed = Phone.destroyed;
        Phone.press("Exit");
        assertEquals(destroyed + 1, Phone.destroyed);
    }
}
