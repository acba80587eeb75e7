import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/** This class is extended to display a form with 
 * information retrieved from the decoded string.  
 */
public final class CardInfoForm  extends Form implements CommandListener, ItemCommandListener {
    /**
     * The default command of both hyperlink items; the item handler reacts only to this command.
     */
    private Command linkCommand = new Command("Link", Command.ITEM, 2);
    private Command addCommand = new Command("Add", Command.BACK, 2);

    private String cardData = null;

    private Displayable returnTo;
    private ItemCommandListener itemListener;
    //backCommand: back to decode form...
    private Command backCommand = new Command("Back", Command.BACK, 1);

    /** Constructs a CardInfoForm object
     * @param returnfrm Returns to this form if backCommand is issued
     * @param decodedString The string returned after decoding
     */
    public CardInfoForm(Displayable returnfrm, String decodedString) {
        super("Card Info");
        String tmp = "";
        returnTo = returnfrm;
        // Kept unsplit so "Add" stores the whole decoded string, not the displayed parts.
        cardData = decodedString;
        //set this item command listener to this
        itemListener = this;
        //Decoded string format:
        //Name|Phone Num|E-Mail Address|WAP URL|Address
        String[] strNode = split(decodedString, "|");

        // Exactly five fields are required; split keeps empty fields, so "a||c|d|e" still counts
        // as five, while a trailing "|" adds a sixth, empty field and fails the check.
        if(strNode.length == 5){            
            //StringItem retrieved
            StringItem stringItem = new StringItem("Name: ", strNode[0]);
            stringItem.setLayout(Item.LAYOUT_LEFT);
            append(stringItem);
            tmp = strNode[1];
            // The "tel:" prefix is matched case-insensitively and added once, so "TEL:123" stays
            // as it is and "123" becomes "tel:123".
            if (tmp.toLowerCase().startsWith("tel:") == false)
                tmp = "tel:" + tmp;

            StringItem stringItem2 = new StringItem("Phone: ", tmp, StringItem.HYPERLINK);

            stringItem2.setItemCommandListener(itemListener);
            stringItem2.setDefaultCommand(linkCommand);  //For Hyperlink function 
            append(stringItem2);
            
            append(new StringItem("Email: ", strNode[2]));
            tmp = strNode[3];
            if (tmp.toLowerCase().startsWith("http://") == false && tmp.toLowerCase().startsWith("https://") == false)
                tmp = "http://" + tmp;
            StringItem stringItem3 = new StringItem("WAP URL: ", tmp, Item.HYPERLINK);
            stringItem3.setItemCommandListener(itemListener);
            stringItem3.setDefaultCommand(linkCommand);
            append(stringItem3);

            append(new StringItem("Address: ", strNode[4]));

            //set commands for this form
            addCommand(this.backCommand); //back to decode form
            addCommand(this.addCommand); 

        }else {
            StringItem stringItem = new StringItem("Decoded String:\n", decodedString);
            StringItem stringItem2 = new StringItem("Note:\n", "This decode string is not a valid card format of http://cardmaker.example/bCard.php\n" +
                    " In oredr to add to your bCards, please create a valid bCard from the above site and take a snapshot.");
            append(stringItem);
            append(stringItem2);
            //here we only add the back command...
            addCommand(this.backCommand); //For return back to decode form
        }
        //set the command listener
        setCommandListener(this);

        // The form shows itself, so the caller only needs to construct it.
        DMbCard.display.setCurrent(this);
    }

    public void commandAction(Command com, Displayable dis) {
        if (com == backCommand) {
            //back to previous form (DecodeForm)
            DMbCard.display.setCurrent(this.returnTo);
        }else if (com == addCommand){
            // The card list is built with this form as its return screen, and the raw string is
            // handed over whole.
            CardListForm cards = new CardListForm(this);
            cards.addCard(this.cardData);
        }
    }

    // Opens the link of the selected item with the platform, then exits.
public void commandAction(Command c, Item item) {
// The cast assumes the item is a StringItem; only StringItems get this listener here.
String label = ((StringItem)item).getText();

        if (c == linkCommand) {
            try {
                // The platform request is issued before the MIDlet exits, so the request is made
                // while the application is still running.
                DMbCard.midlet.platformRequest(label);
                DMbCard.display = null;
                DMbCard.midlet.notifyDestroyed();
            } catch(Exception e){
                Form infoForm = new Form("INFO");
                Display display = DMbCard.display;
                infoForm.deleteAll();
                infoForm.append(e.toString());
                infoForm.addCommand(backCommand);
                infoForm.setCommandListener(this);
                display.setCurrent(infoForm);
            }
        }
    }

    /**
     * Splits on every occurrence of the delimiter and keeps empty pieces; for example "a||b|"
     * gives {"a", "", "b", ""}. The array is regrown by one on each piece, so the cost is
     * quadratic in the number of pieces.
     */
    private static String[] split(String str, String delimiter)
    {
        String[] parts = null;
        String[] previous = null;
        String rest = str;
        int count = 0;
        int delimiterLength = delimiter.length();
        boolean endsWithDelimiter = rest.endsWith(delimiter);
        int index;
        //grow the array by one for every piece that ends at a delimiter
        for (; (index = rest.indexOf(delimiter)) >= 0; rest = rest.substring(index + delimiterLength)) {
            if (count > 0) {
                previous = parts;
            }
            count++;
            parts = new String[count];
            if (count > 1) {
                for (int n = 0; n < previous.length; n++) {
                    parts[n] = previous[n];
                }
            }
            parts[count - 1] = rest.substring(0, index);
        }
        //the remainder after the last delimiter is always added
        if (rest.length() >= 0 || endsWithDelimiter) {
            if (count > 0) {
                previous = parts;
            }
            count++;
            parts = new String[count];
            if (count > 1) {
                for (int n = 0; n < previous.length; n++) {
                    parts[n] = previous[n];
                }
            }
            parts[count - 1] = rest;
        }
        return parts;
    }


}
