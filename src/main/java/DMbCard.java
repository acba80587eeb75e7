/*
 * Starts the MIDlet, plays a MIDI tune, and gates the main menu behind a trial counter and an
 * activation code. The static display and midlet are set in the constructor so other screens can
 * switch views and exit. startApp asks checkActivation, which keeps one record 'pid:code-count' in
 * the store DMbCard; until a code is entered the app starts three times, after which the product
 * id comes back and startApp shows the activation form. A typed code is compared with
 * computeRegCode of the same id, and a match is saved so later launches go straight to the menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Demo mBcard MiDlet
 * 
 */
public class DMbCard extends MIDlet implements CommandListener {

    /**
     * Set in the constructor and used by other screens to switch views; cleared when the MIDlet is
     * destroyed.
     */
    public static Display display;

    public static MIDlet midlet;

    /**
     * Number of trial launches allowed; also saved as the count once activation succeeds.
     */
    private int maxAttempts = 3;
    public static Player musicPlayer = null;
    
    /** This is where we store persistent records. */
    private RecordStore recordStore = null;

    private Form activationForm;
    private TextField codeField;
    private String productId;
    
    private Command activateCommand = new Command("Activate", Command.BACK, 1);
    private Command exitCommand = new Command("Exit", Command.BACK, 1);
    private Command demoCommand = new Command("Demo", Command.BACK, 1);
    private Random random = new Random();

    public DMbCard() {
    	midlet = this;
    	display = Display.getDisplay(this);
    	try {
    		// The loading tune is optional: any failure to create, realize or start the player is
    		// ignored.
    		musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/loading.mid"), "audio/midi");
    		musicPlayer.realize();
    		musicPlayer.start();
    	} catch (Exception e) {
    	}
    }
    
    public void startApp() {
    	productId = checkActivation();
    	// checkActivation returns the same 'OK' literal when entry is allowed, so this reference
    	// comparison matches that case; any other value is the product id to activate.
    	if (productId != "OK") {
	    computeRegCode(productId);
	    activationForm = new Form("Activation");
	    // Takes at most eight digits, the length computeRegCode gives for an id of DM plus eight
	    // letters.
	    codeField = new TextField("Activation Code: ", "", 8, TextField.NUMERIC);
	    activationForm.append(codeField);
	    activationForm.append(new StringItem("PID: ", productId + "\n"));
	    activationForm.append("Like this product? Buy the activation code as low as $2.99 from http://www.shop.example/card.php");
	    activationForm.append("Please type the exact (case sensitive) ProductId when you purchase the activation code.");
	    activationForm.addCommand(activateCommand);
	    activationForm.addCommand(exitCommand);
	    activationForm.setCommandListener(this);
	    display.setCurrent(activationForm);
    	} else {
	    showMainMenu();
	}
    }

    private static void showMainMenu() {
		SplashCanvas splashcv = new SplashCanvas(display);   	
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	display = null;
    }

    public void commandAction(Command c, Displayable d) {
	// Only commands from the activation form are handled.
	if (d == activationForm) {
	    if (c == activateCommand) {
		Alert a;
		// size() counts the typed characters, so an entry shorter than eight digits is rejected
		// before any comparison.
		if (codeField.size() != 8) {
		    a = new Alert("Activation Code","Activation Code should be 8 digits", null, AlertType.ERROR);
		    a.setTimeout(3000); 
		    display.setCurrent(a);
		    return;
		}
		String entry = codeField.getString();
		String regCode = computeRegCode(productId); 
		if (entry.equals(regCode)) {
		    // The saved code is no longer the placeholder, so checkActivation lets every later
		    // launch through whatever the count.
		    saveActivation(productId, regCode, maxAttempts);
		    showMainMenu();
		} else {
		    a = new Alert("Activation Code","Invalid activation code", null, AlertType.ERROR);
		    a.setTimeout(2000); 
		    display.setCurrent(a);
		    return;
		}
	    }
	    if (c == exitCommand) {
		destroyApp(true);
		notifyDestroyed();
	    }
	    if (c == demoCommand) {    
		DemoForm b = new DemoForm(null);
	    }
	}
    } 
    
    /**
     * Rewrites the store DMbCard to hold a single record 'pid:code-count', for example
     * DMABCDEFGH:########-2. The store is deleted first when any store exists, and every failure
     * is swallowed.
     */
    private void saveActivation(String pid, String regCode, int attempts) {
	try {
		String dbName = "DMbCard";
		String[] allstores = RecordStore.listRecordStores();
		if (allstores != null) try {
			RecordStore.deleteRecordStore(dbName);
		} catch (Exception e) {
			String dummy = e.toString();
		}
		recordStore = RecordStore.openRecordStore(dbName , true);
		String data = pid + ":" + regCode + "-" + attempts;
		byte b[] = data.getBytes(); 
		recordStore.addRecord(b, 0, b.length);
		data += " size: " + b.length;
		recordStore.closeRecordStore();
	} catch (Exception e) {
		String dummy = e.toString();
	}
    }
    
    /**
     * Returns 'OK' to let the app start, or the product id when activation is required. Without
     * exactly one record it saves a new id with the placeholder code and count 1. With a
     * placeholder record each launch raises the count: counts 1 and 2 become 2 and 3 and pass,
     * count 3 returns the id. A stored real code, or any exception, gives 'OK'.
     */
    private String checkActivation() {
    	String regCode;
    	String productId;
	int lastDigit;
	String result = "OK";
    	
    	try {
	    	String data = "";
		recordStore = RecordStore.openRecordStore("DMbCard", true);
		String msg = "ACTIVATION_TYPE has: "+recordStore.getNumRecords()+" record";
		if (recordStore.getNumRecords() != 1) { 
	    	    productId = generateProductId();
	    	    regCode = "########";
	    	    lastDigit = 0;
	    	    recordStore.closeRecordStore();
	    	    saveActivation(productId, regCode, 1);
	    	    computeRegCode(productId); 
		} else {
	    	    byte[] b = new byte[100];
		    int len = recordStore.getRecord(1, b, 0);
		    data = new String(b, 0, len);
		    msg = "Record: "+data;
		    // The record is split at its first ':' and first '-'; the id letters and the code
		    // digits or '#' never contain either.
		    int regCodeIndex = data.indexOf(":");
		    int attemptsIndex = data.indexOf("-");
		    productId = data.substring(0, regCodeIndex);
		    regCode = data.substring(regCodeIndex+1, attemptsIndex);        	
		    lastDigit = Integer.parseInt(data.substring(attemptsIndex+1));
		    recordStore.closeRecordStore();
	    	    msg = productId +"^" + regCode + "^" + lastDigit;
	    	    if (regCode.equals("########")) {
	    	    	if (lastDigit >= maxAttempts)
	    	    		result = productId; 
	    	    	else {
	    	    		lastDigit++;
	    	    		saveActivation(productId, regCode, lastDigit);
	    	    	}
	    	    }
		}			    
    	} catch (Exception e) {
    		String dummy = e.toString();
    	}
    	return result;
    }
    
    /**
     * Builds 'DM' plus eight letters A to Z, each chosen from the magnitude of a random int modulo
     * 26.
     */
    private String generateProductId() {
    	char[] rangeLetters = new char[26];
    	char[] id = new char[8];
    	for (int i = 0; i < rangeLetters.length; i++) 
    		rangeLetters[i] = (char) (65 + i);
    	for (int i = 0; i < id.length; i++) {
    		int ri = random.nextInt();
    		if (ri < 0) ri = -ri;
    		id[i] = rangeLetters[ri % rangeLetters.length];
    	}
    	return "DM"+new String(id);
    }
    
	/** Derives the activation code: one digit per product id character after the two-letter prefix. */
	private String computeRegCode(String productId) {

		char[] pc = productId.substring(2).toCharArray();
		int[] ri = new int[pc.length]; 
		String regCode = "";
		for (int i = 0; i < ri.length; i++) { 
			// Each character c becomes c/10 + c%8, of which only the last digit is kept: 'A' (65)
			// gives 6 + 1 = 7, and 'Z' (90) gives 9 + 2 = 11, hence 1.
			ri[i] = pc[i] / 10 + pc[i] % 8;
			// ri - ri/10*10 equals ri % 10 for these non-negative values.
			regCode += String.valueOf(ri[i] - ( ri[i] / 10 * 10));
		}
		String dummy = "regCode: " + regCode;
		return regCode;		
	}
  
}
