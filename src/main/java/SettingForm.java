/*
 * Offers the snapshot encodings reported by the platform as an exclusive choice and remembers the
 * pick in static fields, so later instances start on the previous selection and other code can
 * read selectedEncoding. The constructor builds and shows the choice list; Set saves the choice
 * and returns to the caller's screen.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/** This class is extended to provide setting options such as the snapshot encoding. 
 */
public final class SettingForm extends Form implements CommandListener {
    private Command setCommand = new Command("Set", Command.BACK, 1);

    private Display display;
    private ChoiceGroup snapshotChoices = null;
    private Form selfForm;
    private Displayable returnTo;

    /**
     * Shared across instances; stays "default" until Set is first chosen.
     */
    public static String selectedEncoding = "default";
    private static int selectedIndex = 0;
        
    /** Constructs a SettingForm object
     * @param returnfrm The Form this SettingForm returned to
     */
    public SettingForm(Displayable returnfrm)
    {
        super("Setting");
        returnTo = returnfrm;

        Image jpgImg = null;
        Image pngImg = null;

        // If an icon fails to load its image stays null, and entries are then added without that
        // icon.
        try {
            jpgImg = Image.createImage("/jpg.png");
            pngImg = Image.createImage("/png.png");
        } catch (Exception e) {
        }
           
        selfForm = this;

        // The property lists encodings separated by spaces; when it is absent only a default entry
        // is offered.
        String val = System.getProperty("video.snapshot.encodings");

        snapshotChoices = new ChoiceGroup("Snapshot Opt:", ChoiceGroup.EXCLUSIVE);

        int pos = 0, prevPos = 0;
        if (val != null) {
            //the encodings are separated by spaces
            while ((pos = val.indexOf(" ", prevPos)) != -1) {

                // Each token before a space becomes an entry whose icon is picked by substring,
                // png checked first, then jpeg. For "encoding=png encoding=jpeg" the loop adds
                // only the png entry, and the jpeg text after the last space is handled below.
                String v = val.substring(prevPos, pos);

                if (v.toLowerCase().indexOf("png") != -1) {
                    snapshotChoices.append(v, pngImg);
                } else if (v.toLowerCase().indexOf("jpeg") != -1) {
                    snapshotChoices.append(v, jpgImg);
                } else {
                    snapshotChoices.append(v, null);
                }

                prevPos = pos + 1;
            }

            // The text after the last space, or the whole value if it has no space, is added
            // outside the loop.
            String v = val.substring(prevPos);

            if (v.toLowerCase().indexOf("png") != -1) {
                snapshotChoices.append(v, pngImg);
            } else if (v.toLowerCase().indexOf("jpeg") != -1) {
                snapshotChoices.append(v, jpgImg);
            } else {
                snapshotChoices.append(v, null);
            }

        } else {
            //no encodings reported: offer a default entry
            snapshotChoices.append("default", pngImg);
        }

        // Restores the index saved by the last Set, so a new instance opens on the earlier choice.
        snapshotChoices.setSelectedIndex(selectedIndex, true);

        selfForm.append(snapshotChoices);
        selfForm.addCommand(setCommand);
        selfForm.setCommandListener(this);

        display = DMbCard.display;
        display.setCurrent(selfForm);
    }

    /** Listens as GUI events are occured on GUI component
     */
    public void commandAction(Command c, Displayable d) {
        if (c == setCommand) {
            // Both the text and the index are stored statically before returning to the caller.
            selectedEncoding = snapshotChoices.getString(snapshotChoices.getSelectedIndex());
            selectedIndex = snapshotChoices.getSelectedIndex();
            display.setCurrent(returnTo);
        }
    }


}
