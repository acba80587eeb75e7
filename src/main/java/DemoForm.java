/*
 * Lets the user pick one of four bundled sample images to decode. The constructor shows a List
 * rather than this form; choosing an entry or Load stores the path, shows the INFO form's loading
 * message and starts a DemoLoadRunnable thread, which reads the path and stores the image and
 * decoder through the static accessors below. One listener serves both the list and the INFO form,
 * whose Ok returns to the list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** This class is extended to create Demo DM Code form
 */
public final class DemoForm  extends Form implements CommandListener  {
    private Form infoForm;

    private List demoList;
    private String selectedPath;
    private Display display;
    
    private CardImageCanvas decoder;
    private Image srcImg;
    private Command loadCommand = new Command("Load", Command.BACK, 2);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command exitCommand = new Command("Exit", Command.BACK, 3);
    private Command okCommand = new Command("Ok", Command.OK, 3);

    private Displayable returnTo;
    
    /** Constructs a Demo DM Code form
     * @param returnTo The screen to return to, or null to offer Exit instead
     */
    public DemoForm(Displayable returnTo) {
        super("Demo Decode QRCode - ");

        this.returnTo = returnTo;
        this.display = DMbCard.display;
        // On an IMPLICIT list, selecting an entry fires List.SELECT_COMMAND, which is handled the
        // same way as Load.
        demoList = new List("DEMO", List.IMPLICIT);
        demoList.append("/cardE.png", null);
        demoList.append("/cardC.png", null);
        demoList.append("/s0.png", null);
        demoList.append("/s1.png", null);
        

        //without a screen to return to, exitCommand is set, else backCommand
        if (this.returnTo == null) {
            this.demoList.addCommand(this.exitCommand);
        }else {
            this.demoList.addCommand(this.backCommand);
        }

        this.demoList.addCommand(this.loadCommand); //load command
        
        this.demoList.setCommandListener(this);
        
        infoForm = new Form("INFO");

        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);
        
        this.display.setCurrent(this.demoList);
    }

    public void commandAction(Command command, Displayable d) {
        // Back is added only when returnTo is non-null, so this branch never sets a null screen.
        if (command == backCommand) {
            display.setCurrent(this.returnTo);
        }
        else if (command == List.SELECT_COMMAND || command == this.loadCommand){
            // The path of the highlighted entry is kept in selectedPath for the loader thread; a
            // null string falls back to entry 0.
            selectedPath = demoList.getString(demoList.getSelectedIndex());
            if (selectedPath == null) {
                selectedPath = demoList.getString(0);
            }
            // Only resource paths that start with / are loaded, and all four entries do.
            if (selectedPath.toLowerCase().startsWith("/")){
                infoForm.deleteAll();
                infoForm.append("Loading, please wait... \n");
                display.setCurrent(infoForm);
                // Loading runs on its own thread so commandAction returns at once and the waiting
                // message can be shown while the image loads.
                Runnable r = new DemoLoadRunnable(this);
                new Thread(r).start();
            }
            
            return;

        } else if (command == this.okCommand){
            this.display.setCurrent(this.demoList);
        }
        else if (command == exitCommand)
        {
            // Clears the shared display reference before asking the platform to end the MIDlet.
            DMbCard.display = null;
            DMbCard.midlet.notifyDestroyed();
        }

    }

    /**
     * Package-level accessors through which DemoLoadRunnable shares this form's private state
     * across the thread.
     */
    static Image setSrcImg(DemoForm form, Image srcImg) {
        form.srcImg = srcImg;
        return srcImg;
    }

    static String getSelectedPath(DemoForm form) {
        return form.selectedPath;
    }

    static CardImageCanvas setDecoder(DemoForm form, CardImageCanvas decoder) {
        form.decoder = decoder;
        return decoder;
    }

    static List getDemoList(DemoForm form) {
        return form.demoList;
    }

    static Image getSrcImg(DemoForm form) {
        return form.srcImg;
    }

    static CardImageCanvas getDecoder(DemoForm form) {
        return form.decoder;
    }

    static Display getDisplay(DemoForm form) {
        return form.display;
    }

    static Form getInfoForm(DemoForm form) {
        return form.infoForm;


    }

}
