/*
 * Starts the MIDlet three times. Once it lets the splash time out and walks Help, About and Update
 * before Exit. Twice it skips the splash with a key to follow the About and Update links.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Start, the menu's forms and their links, and Exit (three starts: the trial's free ones). */
public class StartTest {

    @Test
    public void splashGivesWayToTheMenuAfterThreeSecondsAndExitEndsTheMidlet() throws Exception {
        Phone.start();
        long shown = System.currentTimeMillis();
        Phone.waitFor(SplashCanvas.class);
        Phone.waitFor(MainMenu.class);
        // The splash must stay up for at least 2500 ms when no key is pressed.
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        MainMenu menu = (MainMenu) Phone.current();
        String[][] forms = {{"Help", "Where to create bCard?"}, {"About", "Version 1.0"}, {"Update", "http://wap.GetJar.com"}};
        for (String[] form : forms) {
            Phone.press(form[0]);
            assertEquals(form[0], Phone.waitForText(form[1]).getTitle());
            Phone.press("Back");
            assertEquals(menu, Phone.waitFor(MainMenu.class));
        }
        int destroyed = Phone.destroyed;
        Phone.press("Exit");
        assertEquals(destroyed + 1, Phone.destroyed);
    }

    @Test
    public void aKeySkipsTheSplashAndTheAboutLinkGoesToTheMobilePage() throws Exception {
        long start = System.currentTimeMillis();
        Phone.startToMenu();
        // Key 49 in startToMenu must skip the splash well before that time.
        assertTrue(System.currentTimeMillis() - start < 2500);
        followLink("About", "www.bcardsite.example", "http://www.bcardsite.example/mobile.wml");
    }

    @Test
    public void theUpdateLinkIsHandedToThePlatform() throws Exception {
        Phone.startToMenu();
        followLink("Update", "http://wap.GetJar.com", "http://wap.GetJar.com");
    }

    /**
     * Opens the command's form and follows the link whose text starts with link. It expects url to
     * be handed to the platform and the MIDlet to be destroyed exactly once.
     */
    private static void followLink(String command, String link, String url) throws Exception {
        Phone.press(command);
        int destroyed = Phone.destroyed;
        Phone.link((Form) Phone.waitForText(link), link);
        assertEquals(url, Phone.requests.lastElement());
        assertEquals(destroyed + 1, Phone.destroyed);
    }
}
