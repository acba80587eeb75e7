/*
 * Camera start screen and main menu. The constructor probes for an image or video capture locator,
 * and if one opens it starts a player and shows its viewfinder directly on this canvas; otherwise
 * it offers only Exit, and paint prints a notice. Capture, from the command or the select key,
 * shows a wait form and runs capturePhoto on a new thread, which snapshots the live video, stops
 * the player and hands the bytes to a CardImageCanvas. The other menu commands open forms or link
 * pages, switching screens through the shared DMbCard.display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class MainMenu extends Canvas implements CommandListener, ItemCommandListener 
{
	/**
	 * Set by capturePhoto: the screen showing the last snapshot, and the decoded image handed to
	 * it.
	 */
	private CardImageCanvas capturedScreen;
	private Image capturedImage;
	/**
	 * Created in the constructor only when a capture locator opens; capturePhoto uses both to take
	 * the snapshot and stop the preview.
	 */
	private VideoControl videoControl;
	private Player player;
	private Form infoForm;
	/**
	 * Copied from SettingForm.selectedEncoding at the start of each capture, so a changed setting
	 * takes effect on the next snapshot.
	 */
	private String encodingRule;
	
	/**
	 * Capture locator found by detectCaptureProtocol, or empty when neither locator could open;
	 * paint and the constructor branch on it.
	 */
	private String protocol = "";

	/**
	 * Plain Exit is added only when no capture locator works; with capture, Exit comes as
	 * exitMenuCommand in the screen menu and Capture takes the BACK slot.
	 */
	private Command exitCommand = new Command ("Exit", Command.BACK, 1);
	private Command captureCommand = new Command("Capture", Command.BACK, 1);
	private Command myCardsCommand = new Command("MyCards", Command.SCREEN, 2);
	private Command settingCommand = new Command ("Setting", Command.SCREEN, 2);
	private Command updateCommand = new Command("Update", Command.SCREEN, 2);
	private Command loadDmCommand = new Command ("LoadDM", Command.SCREEN, 2);
	private Command demoCommand = new Command ("Demo", Command.SCREEN, 2);
	private Command helpCommand = new Command ("Help", Command.SCREEN, 2);
	private Command aboutCommand = new Command ("About", Command.SCREEN, 2);
	private Command exitMenuCommand = new Command ("Exit", Command.SCREEN, 2);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command linkCommand = new Command("Link", Command.ITEM, 2);
	private Command okCommand = new Command("Ok", Command.OK, 1);

	public MainMenu() 
	{		
		// One shared info form shows errors and the wait message; its Ok returns to this canvas.
		infoForm = new Form ("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		addCommand (myCardsCommand);
		addCommand (settingCommand);
		addCommand (updateCommand);
		addCommand(loadDmCommand);
		addCommand(demoCommand);
		addCommand (helpCommand);
		addCommand (aboutCommand);
		setCommandListener(this);

		// Probing happens before the real player is built, so the menu can be chosen from its
		// result.
		protocol = detectCaptureProtocol();
		String infoStr = "Capture Protocol: " + protocol;
		
		if(protocol != "")
		{
			addCommand (captureCommand);
			addCommand(exitMenuCommand);
			
	    	try
	    	{
	    		// The image locator is tried first and the video one is the fallback, the same
	    		// order detectCaptureProtocol uses.
	    		try {player = Manager.createPlayer("capture://image");}
	    		catch(Exception e ) {player = Manager.createPlayer("capture://video");}
	    		
	    			
	    		// Realize and start come before getControl and the viewfinder setup, so the
	    		// control exists and the preview is running when it is placed.
	    		player.realize(); 
	    		player.start();		
	    		videoControl = (VideoControl)player.getControl("VideoControl");
	    		
	    		if(videoControl != null)
	    		{
	    			// Direct video draws the preview over this canvas.
	    			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
		    		// Centres the preview: with a 240x320 canvas and a 160x120 display the
		    		// location is (40, 100).
		    		videoControl.setDisplayLocation((getWidth() - videoControl.getDisplayWidth()) / 2, (getHeight() - videoControl.getDisplayHeight()) / 2);
		    		videoControl.setVisible(true);
		    		
		    		infoStr = "Canvas Size: " + getWidth() + "x" 
		    				+ getHeight();
		    		
		    		infoStr = "VC Source Size: " + videoControl.getSourceWidth() + "x" 
		    				+ videoControl.getSourceHeight();
		    		
		    		infoStr = "VC Display Size:" + videoControl.getDisplayWidth() + "x" 
		    				+ videoControl.getDisplayHeight();
	    		}
	    		
	    		
	    	}
			catch( MediaException me )
			{
				// A media failure replaces the canvas with the error text; the Ok command on the
				// info form comes back here.
				infoForm.deleteAll();
			  	
		    	infoStr = "Error - MediaException:\n"
		    		+ me.toString();
		    	infoForm.append(infoStr);
		    	DMbCard.display.setCurrent( infoForm);
		    } catch(Exception e) {
		    	// Any other exception is shown the same way, under its own heading.
		    	infoForm.deleteAll();
		    	
		    	infoStr = "Error - Exception:\n"
		    		+ e.toString();
		    	infoForm.append(infoStr); 
				DMbCard.display.setCurrent( infoForm);
				
			}
		}
		else
			addCommand(exitCommand);
	}

	/**
	 * Opens and at once closes a player for the image capture locator and returns that locator; if
	 * creating it throws, tries the video locator the same way, and returns an empty string when
	 * both fail. Closing releases the probe player before the constructor builds the one it keeps.
	 */
	private static String detectCaptureProtocol()
	{
		try 
		{
			Player p = Manager.createPlayer("capture://image");
			p.close();
			p = null;
			return "capture://image";
		} 
		catch (Exception e)
		{
			try {
				Player p = Manager.createPlayer("capture://video");
				p.close();
				p = null;
				return "capture://video";
			} catch (Exception e1){return "";}
		}

	}
	/**
	 * Key code -5 is treated as select and starts the same capture as the Capture command; other
	 * keys are ignored.
	 */
	public final void keyPressed(int keyCode) {

		// -5 is the select key code
		if(keyCode == -5)
		{
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			DMbCard.display.setCurrent( infoForm);   
			// The snapshot runs on a new thread, so this handler returns at once and the wait form
			// can be shown.
			Thread thread = new Thread(new KeyCaptureTask(this));
		    thread.start(); //启动线程
		}
	}
	
	/**
	 * Dispatches screen commands by identity against the fields above; commands of the forms built
	 * in this method also come back here, since each of those forms registers this canvas as its
	 * listener.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == captureCommand)
		{
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			DMbCard.display.setCurrent( infoForm);			
			Thread thread = new Thread(new CaptureTask(this));
		    thread.start(); //启动线程
		}
		else if (command == okCommand 
				|| command == backCommand)
		{
			// Ok from the info form and Back from the Update, About and Help forms all return to
			// the camera canvas.
			DMbCard.display.setCurrent(this);
		}
		else if (command == myCardsCommand)
		{
			// These screens are built with this canvas as their owner; their constructors decide
			// what is shown.
			new CardListForm(this);
		}
		else if (command == settingCommand)
		{
			new SettingForm(this);
		}
		else if (command == updateCommand)
		{
			String url = "http://wap.GetJar.com";
			Form updateUrlForm = new Form ("Update");
			// A hyperlink item with Link as its default command sends selection to
			// commandAction(Command, Item).
			StringItem updateLinkItem = new StringItem (null, url, StringItem.HYPERLINK);
			updateLinkItem.setItemCommandListener(this);
			updateLinkItem.setDefaultCommand(linkCommand);
			updateUrlForm.append(updateLinkItem);
			updateUrlForm.append("\nTo updates: Click the above link -> Quick Download -> enter Quick Download Code 19633 -> Download to mobile");
			updateUrlForm.addCommand(backCommand);
			updateUrlForm.setCommandListener(this);
			DMbCard.display.setCurrent(updateUrlForm);
		}
		else if (command == demoCommand)
		{
			new DemoForm(this);
		}
		else if (command == aboutCommand)
		{
			Image abtImage = null;

			try 
			{
				// A missing or unreadable logo is ignored, leaving abtImage null for the
				// ImageItem.
				abtImage = Image.createImage("/logo.png");
			}
			catch (Exception e){}
			
			Form abtForm = new Form ("About");
			abtForm.append(new ImageItem (null, abtImage, Item.LAYOUT_CENTER, null));
			StringItem pNameItem = new StringItem ("DMbCard", null);
			pNameItem.setLayout(Item.LAYOUT_CENTER);
			abtForm.append(pNameItem);
			String versionStr = "Version 1.0";
			abtForm.append(new StringItem (versionStr+"\n", null));
			abtForm.append(new StringItem ("August 20, 2007" + "\n", null));
			String url = "www.bcardsite.example";
			StringItem abtLinkItem = new StringItem (null, "\n" + url, StringItem.HYPERLINK);
			abtLinkItem.setItemCommandListener(this);
			abtLinkItem.setDefaultCommand(linkCommand);
			abtForm.append(abtLinkItem);
		
			abtForm.addCommand(backCommand);
			abtForm.setCommandListener(this);
			DMbCard.display.setCurrent(abtForm);
		}
			
		else if (command == helpCommand)
		{
			Form helpForm = new Form ("Help");

			helpForm.append(new StringItem("Where to create bCard? \n"
                    , "http://bcardsite.example/dig/bCard.php"));

			helpForm.append(new StringItem("How to take snapshot? \n"
                    , "Fill the bar code into your camera viewfinder and take a sanpshot. The bar code size should be at least 2 cm. And for optimum results please make sure the bar code is shown as big as the viewfinder size, while the picture is still clear and focused."));			
			
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			DMbCard.display.setCurrent(helpForm);
		}
		else if (command == exitCommand || command == exitMenuCommand)
		{
			// The shared display reference is cleared before the MIDlet reports itself destroyed.
			DMbCard.display = null;
			DMbCard.midlet.notifyDestroyed();
		}
		else if (command == loadDmCommand)
		{
			new HttpLoadForm(this);
		}
	}

	/**
	 * Handles the Link command of the hyperlink items; the cast holds because this listener is set
	 * only on StringItems in this class. Text that mentions the project site is replaced with its
	 * fixed mobile page, other text is used as the URL as it stands. After platformRequest, whose
	 * errors are dropped, the MIDlet exits.
	 */
	public void commandAction(Command c, Item item)
	{
		StringItem linkItem = (StringItem) item;
		String url = linkItem.getText();
		if (url.indexOf("bcardsite") != -1)
			url = "http://www.bcardsite.example/mobile.wml";

		if (c == linkCommand)
		{
			try
			{
				DMbCard.midlet.platformRequest(url);
			}catch (Exception ex){}
			DMbCard.display = null;
			DMbCard.midlet.notifyDestroyed();
		}
	}
	
	
    /**
     * Clears the canvas to white; only when no capture locator was found does it draw a five-line
     * red notice, one line every 20 pixels from the top, centred horizontally.
     */
    public final void paint( Graphics g ) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        if(protocol == "")
        {
	        g.setColor(0xFF0000);
	        g.drawString("Your mobile phone", getWidth()/2, 0, Graphics.HCENTER |Graphics.TOP);
	        g.drawString("does not support", getWidth()/2, 20, Graphics.HCENTER |Graphics.TOP);
	        g.drawString("J2ME capture protocol!", getWidth()/2, 40, Graphics.HCENTER |Graphics.TOP);
	        g.drawString("Try another phone", getWidth()/2, 60, Graphics.HCENTER |Graphics.TOP);
	        g.drawString("or play the demo.", getWidth()/2, 80, Graphics.HCENTER |Graphics.TOP);
        }
    }

	/**
	 * Runs on the capture thread. A "default" encoding passes null to getSnapshot, which asks for
	 * the platform's default format; any other value is passed as the encoding string. The bytes
	 * are decoded into an Image, the preview player is stopped, and a CardImageCanvas is built
	 * from the bytes, this menu and the player, then shown. Any exception along the way, including
	 * a failed decode, replaces the screen with its text on the info form.
	 */
	static void capturePhoto(MainMenu mainMenu) 
	{
		mainMenu.encodingRule = SettingForm.selectedEncoding;
		String infoStr = "encodingRule: " + mainMenu.encodingRule;

		try
		{
			byte[] rawImage;
			if(mainMenu.encodingRule == "default")
				rawImage = mainMenu.videoControl.getSnapshot(null);
			else
				rawImage = mainMenu.videoControl.getSnapshot(mainMenu.encodingRule);
			mainMenu.capturedImage = Image.createImage(rawImage, 0, rawImage.length);
			// The player is stopped, not closed, and handed to the image screen along with the raw
			// bytes.
			mainMenu.player.stop();
			mainMenu.capturedScreen = new CardImageCanvas(2, rawImage, mainMenu, mainMenu.player);
			mainMenu.capturedScreen.setImage(mainMenu.capturedImage, null);
			DMbCard.display.setCurrent(mainMenu.capturedScreen);
		}
		catch (Exception ex) 
			{
			mainMenu.infoForm.deleteAll();
			
            String errorStr = "Error - Exception:\n"
		    	+ ex.toString();
		    mainMenu.infoForm.append(errorStr);
			DMbCard.display.setCurrent( mainMenu.infoForm );
			}
		
		return;
	}	
}
