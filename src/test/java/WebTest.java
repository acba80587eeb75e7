/*
 * Runs the app's web features against a local HTTP server. The class setup starts the card site on
 * a free loopback port and points the JVM's HTTP proxy at it, so addresses naming any host reach
 * that site. The load test drives the phone through a card that is found, a 404 and an address
 * without a scheme. Both upload tests share upload(), which captures a picture, sees decoding
 * refused, uploads it and returns the answer form's text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** LoadDM and Upload against the web site stand-in on loopback. */
public class WebTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // Port 0 lets the system pick a free port; the bound port is read back so the proxy
        // settings below match it.
        int port = cardsite.CardSite.start(0, "stubs/cards.txt").getAddress().getPort();
        // These properties are JVM-wide, so every later request through java.net's HTTP handler
        // goes to the loopback site.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void loadDmShowsTheCardOrTheError() throws Exception {
        Phone.startToMenu();
        Phone.press("LoadDM");
        Phone.waitFor(HttpLoadForm.class);
        Phone.press("Load");
        // Load with the form's preset address must open the card info form; only the start of its
        // text is checked.
        assertTrue(Phone.decode().startsWith(
                "CardInfoForm Card Info | Name: User Example | Phone: tel:+1 555 0123 | Email: user@mail.example"));
        Phone.press("Back");
        Phone.waitFor(CardImageCanvas.class);
        Phone.press("Back");
        // Rows expecting text that starts with "Name" leave through two Back presses; all others
        // expect an alert dismissed with Ok.
        String[][] loads = {
            {"http://cardmaker.example/bCard/DMCode/carol.white@mail.example.png", "Name: Carol White"},
            {"http://cardmaker.example/bCard/DMCode/nobody@mail.example.png", "HTTP Response Code = 404"},
            {"cardmaker.example/bCard/DMCode/user@mail.example.png", "Missing http:// ?"},
        };
        for (String[] load : loads) {
            ((TextField) ((Form) Phone.waitFor(HttpLoadForm.class)).get(0)).setString(load[0]);
            Phone.press("Load");
            if (load[1].startsWith("Name")) {
                assertTrue(Phone.decode().contains(load[1]));
                Phone.press("Back");
                Phone.waitFor(CardImageCanvas.class);
                Phone.press("Back");
            } else {
                Phone.waitForText(load[1]);
                Phone.press("Ok");
            }
        }
    }

    /** Captures a picture too big to decode and uploads it; returns the site's answer. */
    static String upload(boolean card) throws Exception {
        // The Manager stub reads this property when the camera is opened, so it must be set before
        // Capture.
        System.setProperty("camera.picture", Phone.picture(800, 600, card));
        Phone.startToMenu();
        Phone.press("Capture");
        assertEquals("Image: 600x600", Phone.waitFor(CardImageCanvas.class).getTitle());
        Phone.press("Decode");
        Phone.waitForText("Image size is too big for decoding!");
        // Before Upload is pressed, ResultFormTask must still be running.
        assertTrue("the scan line runs until Upload", scanRuns());
        Phone.press("Upload");
        Phone.waitFor(UploadForm.class);
        Phone.press("Upload");
        Form answer = (Form) Phone.waitForText("INFO");
        // Polls at most 100 times at 50 ms, about 5 s; the text is read afterwards even if it
        // still says Uploading.
        for (int i = 0; i < 100 && Phone.describe(answer).contains("Uploading"); i++) {
            Thread.sleep(50);
        }
        String text = Phone.describe(answer);
        Phone.press("Ok");
        // After the answer, only Back and Decode remain as labels.
        assertEquals("Back Decode ", Phone.labels(Phone.waitFor(CardImageCanvas.class)));
        Phone.press("Back");
        Phone.waitFor(MainMenu.class);
        assertFalse("the scan line stops", scanRuns());
        return text;
    }

    /**
     * True when any live thread has a ResultFormTask frame anywhere on its stack at the moment of
     * the snapshot; the unqualified name matches only a class in the default package.
     */
    static boolean scanRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("ResultFormTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void uploadAnswersTheCardInTheBigPicture() throws Exception {
        // The "null" comes from describing the answer form; the site's decoded card text follows
        // it.
        assertEquals("javax.microedition.lcdui.Form INFO | null"
                + "Anna Lee|+1 555 0199|anna.lee@mail.example|wap.cardmaker.example/anna|3 Oak Avenue, Portland",
                upload(true));
    }

    @Test
    public void uploadOfAPictureWithoutASymbolGetsTheSitesWord() throws Exception {
        assertEquals("javax.microedition.lcdui.Form INFO | nullNo Data Matrix found in the picture.", upload(false));
    }
}
