/*
 * Walks each demo entry from the main menu: it loads the picture, decodes it and checks the start
 * of the Card Info text. It then backs out through the image canvas and the demo list to the menu,
 * checking each screen on the way.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The Demo job: each demo picture loads, decodes to its card, and Back returns to the picture. */
public class DemoTest {

    /** Loads a demo entry and decodes it; returns the Card Info text. */
    static String decodeDemo(int entry) throws Exception {
        // Must be called on the main menu; entry is the index in the demo list, selected before
        // Load.
        Phone.press("Demo");
        List demos = (List) Phone.waitFor(List.class);
        demos.setSelectedIndex(entry, true);
        Phone.press("Load");
        return Phone.decode();
    }

    @Test
    public void everyDemoPictureDecodesToItsCard() throws Exception {
        Phone.startToMenu();
        String[][] cards = {
            {"/cardE.png", "Image: 160x160", "Name: John Smith | Phone: tel:+1 555 0100 | Email: john.smith@mail.example"
                + " | WAP URL: http://wap.cardmaker.example/john | Address: 12 High Street, Springfield"},
            {"/cardC.png", "Image: 176x176", "Name: \u738b\u5c0f\u660e | Phone: tel:13800138000"
                + " | Email: wang.xiaoming@mail.example | WAP URL: http://wap.cardmaker.example/wang"
                + " | Address: \u5317\u4eac\u5e02\u6d77\u6dc0\u533a\u4e2d\u5173\u6751\u5927\u88571\u53f7"},
            {"/s0.png", "Image: 240x240", "Name: Mary Jones | Phone: tel:+44 20 7946 0000"},
            {"/s1.png", "Image: 480x480", "Name: Peter Brown | Phone: tel:+61 2 9876 5432"
                + " | Email: peter.brown@mail.example | WAP URL: http://wap.cardmaker.example/peter"},
        };
        for (int i = 0; i < cards.length; i++) {
            String info = decodeDemo(i);
            // indexOf must be 0, so the expected fields are a prefix; the full text serves as the
            // failure message.
            assertEquals(info, 0, info.indexOf("CardInfoForm Card Info | " + cards[i][2]));
            Phone.press("Back");
            assertEquals(cards[i][1], Phone.waitFor(CardImageCanvas.class).getTitle());
            Phone.press("Back");
            // The list entry at index i is the resource path of picture i.
            assertEquals(cards[i][0], ((List) Phone.waitFor(List.class)).getString(i));
            Phone.press("Back");
            Phone.waitFor(MainMenu.class);
        }
    }
}
