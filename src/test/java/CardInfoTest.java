/*
 * Builds Card Info forms straight from decoded strings to check how five pipe-separated fields
 * become a card. It follows a phone link and a My Cards link, and decodes a 640x480 picture that
 * holds no symbol.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Card Info's rules: five fields, links with their prefix added once, and My Cards' links. */
public class CardInfoTest {

    @Test
    public void fiveFieldsAreACardAndLinksGetTheirPrefixOnce() throws Exception {
        MainMenu menu = Phone.startToMenu();
        assertEquals("CardInfoForm Card Info | Name: a | Phone: tel: | Email: c | WAP URL: http://d | Address: e",
                Phone.describe(new CardInfoForm(menu, "a||c|d|e")));
        // A trailing pipe makes six fields, so the raw string is shown with the not-a-card note.
        assertTrue(Phone.describe(new CardInfoForm(menu, "a|b|c|d|e|")).startsWith(
                "CardInfoForm Card Info | Decoded String:\na|b|c|d|e| | Note:\nThis decode string is not a valid card"));
        // Prefixes that are already present in upper case are not added a second time.
        Form card = new CardInfoForm(menu, "n|TEL:123|m|HTTP://W.example|a");
        assertEquals("CardInfoForm Card Info | Name: n | Phone: TEL:123 | Email: m | WAP URL: HTTP://W.example | Address: a",
                Phone.describe(card));
        int destroyed = Phone.destroyed;
        Phone.link(card, "TEL:");
        assertEquals("TEL:123", Phone.requests.lastElement());
        assertEquals(destroyed + 1, Phone.destroyed);
    }

    @Test
    public void linkReplacesDeleteOnThePhoneAndWapUrlColumns() throws Exception {
        Phone.startToMenu();
        MyCardsTest.addDemoCard(2, 1);
        String[] commands = {"Delete", "Link", "Delete", "Link", "Delete"};
        // Key -2 enters the table at column 0, and each -4 moves one column right. Only the Phone
        // and WAP URL columns swap Delete for Link.
        Phone.key(-2);
        for (int col = 0; col < commands.length; col++) {
            assertEquals(col, MyCardsTest.table((Form) Phone.current()).getSelectedCol());
            assertEquals("Back " + commands[col] + " ", Phone.labels(Phone.current()));
            Phone.key(-4);
        }
        // One left press ends on the WAP URL column.
        Phone.key(-3);
        int destroyed = Phone.destroyed;
        Phone.press("Link");
        assertEquals("http://wap.cardmaker.example/mary", Phone.requests.lastElement());
        assertEquals(destroyed + 1, Phone.destroyed);
    }

    @Test
    public void aPictureWithNoSymbolShowsTheDecodersMessage() throws Exception {
        System.setProperty("camera.picture", Phone.picture(640, 480, false));
        Phone.startToMenu();
        Phone.press("Capture");
        assertTrue(Phone.decode().startsWith(
                "CardInfoForm Card Info | Decoded String:\nDecoding Is Failed. Image Quality Is Poor! | Note:"));
        Phone.press("Back");
        assertEquals("Image: 480x480", Phone.waitFor(CardImageCanvas.class).getTitle());
    }
}
