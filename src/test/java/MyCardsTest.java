/*
 * Adds demo cards to My Cards through Card Info's Add and reads the table back through its private
 * model. It deletes a card, restarts the MIDlet on the same record store and stores a long card.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** My Cards: cards added from Card Info are kept in the record store, shown, and deleted. */
public class MyCardsTest {

    /**
     * The card table is the form's first item.
     */
    static CardTable table(Form cards) {
        return (CardTable) cards.get(0);
    }

    static TableModel model(Form cards) throws Exception {
        Field model = CardTable.class.getDeclaredField("model");
        model.setAccessible(true);
        return (TableModel) model.get(table(cards));
    }

    /** The names in the table, one row a card. */
    static String names(Form cards) throws Exception {
        TableModel rows = model(cards);
        StringBuilder names = new StringBuilder();
        // The card count comes from getColumnCount and each name from getValueAt(0, card); below,
        // getValueAt(4, 1) reads the address of the second card the same way.
        for (int row = 0; row < rows.getColumnCount(); row++) {
            names.append(rows.getValueAt(0, row)).append(';');
        }
        return names.toString();
    }

    static Form addDemoCard(int entry, int total) throws Exception {
        DemoTest.decodeDemo(entry);
        Phone.press("Add");
        // total is the card count the My Cards form must show after the add.
        return (Form) Phone.waitForText("Total Cards: " + total);
    }

    static void backToMenu() throws Exception {
        while (!(Phone.current() instanceof MainMenu)) {
            Phone.press("Back");
            Thread.sleep(100);
        }
    }

    @Test
    public void cardsOfAnyLengthAreAddedDeletedAndKeptAcrossStarts() throws Exception {
        Phone.startToMenu();
        Phone.press("MyCards");
        Phone.waitForText("No Cards!");
        Phone.press("Back");
        Phone.waitFor(MainMenu.class);
        addDemoCard(0, 1);
        backToMenu();
        Form cards = addDemoCard(1, 2);
        assertEquals("John Smith;\u738b\u5c0f\u660e;", names(cards));
        // Key -2 selects the first row, John Smith's, for Delete.
        Phone.key(-2);
        assertEquals(0, table(cards).getSelectedRow());
        Phone.press("Delete");
        assertEquals("\u738b\u5c0f\u660e;", names((Form) Phone.waitForText("Total Cards: 1")));
        Phone.press("Back");
        // Back from My Cards returns to the Card Info it came from.
        assertEquals(CardInfoForm.class, Phone.waitFor(CardInfoForm.class).getClass());
        backToMenu();
        Phone.press("Exit");

        MainMenu menu = Phone.startToMenu();
        Phone.press("MyCards");
        assertEquals("\u738b\u5c0f\u660e;", names((Form) Phone.waitForText("Total Cards: 1")));

        // a card of more than 200 bytes is kept and read back whole
        String address = "";
        // Each piece adds 24 characters, so nine pieces make a 216-character address, past the 200
        // mark.
        while (address.length() < 200) {
            address += "Flat 12, 345 Long Road, ";
        }
        // Constructing the form is all the test does to show it; it then waits for the form to be
        // current.
        new CardInfoForm(menu, "Long|1|l@mail.example|wap.example|" + address);
        Phone.waitFor(CardInfoForm.class);
        Phone.press("Add");
        cards = (Form) Phone.waitForText("Total Cards: 2");
        assertEquals("\u738b\u5c0f\u660e;Long;", names(cards));
        assertEquals(address, model(cards).getValueAt(4, 1));
    }
}
