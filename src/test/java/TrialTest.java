/*
 * Uses up three starts with Exit, then starts again and checks the activation form's two alerts
 * and its Exit.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The trial: three starts reach the menu, the fourth asks for the activation code. */
public class TrialTest {

    @Test
    public void theFourthStartShowsTheActivationForm() throws Exception {
        for (int i = 0; i < 3; i++) {
            Phone.startToMenu();
            Phone.press("Exit");
        }
        Phone.start();
        Form activation = (Form) Phone.waitForText("Activation Code");
        assertEquals("Activation", activation.getTitle());
        // Four digits fail the length rule; eight digits pass it but are not a valid code.
        String[][] entries = {{"1234", "Activation Code should be 8 digits"}, {"12345678", "Invalid activation code"}};
        for (String[] entry : entries) {
            ((TextField) activation.get(0)).setString(entry[0]);
            Phone.press("Activate");
            assertEquals(entry[1], ((Alert) Phone.waitFor(Alert.class)).getString());
            // After each alert, the activation form must come back.
            Phone.waitFor(Form.class);
        }
        int destroyed = Phone.destroyed;
        Phone.press("Exit");
        assertEquals(destroyed + 1, Phone.destroyed);
    }
}
