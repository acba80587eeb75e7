/*
 * Form that offers to POST captured image bytes to a fixed upload URL shown in an uneditable
 * field. The constructor builds the URL from the extension and the flag, adds the form's commands
 * and shows itself. Upload checks the http scheme, copies the field into uploadUrl, starts an
 * UploadRunnable for this form on a new thread and returns to the previous screen; upload sends
 * the bytes and shows the server reply or the error on errorForm. The static accessors and the
 * package-level uploadUrl give other classes in the package access to that state.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class UploadForm extends Form implements CommandListener {

	private Displayable returnScreen;
	private TextField urlField;
	private byte[] imageData;
	private Form errorForm;
	
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command uploadCommand = new Command("Upload", Command.BACK, 2);
	private Command okCommand = new Command("Ok", Command.OK, 3);

    public UploadForm(byte[] imageData, String extension, Displayable returnScreen, String showHelpMsg) {
        super( "Upload Image To Server - ");

        this.returnScreen = returnScreen;
        this.imageData = imageData;

        // The extension becomes the ext query value and showHelpMsg becomes d.
        uploadUrl = "http://www.uploadhost.example/DataMatrix/handleUploadImagePost.php" 
        	+ "?ext=" 
        	+ extension 
        	+ "&d=" 
        	+ showHelpMsg;
        
        // The field is uneditable with room for 80 characters, so the whole query URL must fit in
        // 80 or the TextField constructor throws IllegalArgumentException.
        urlField = new TextField("Upoad image to: ", uploadUrl, 80, TextField.URL | TextField.UNEDITABLE);

        // errorForm shows both upload replies and errors; its Ok returns to returnScreen.
        errorForm = new Form ("INFO");
        errorForm.addCommand(okCommand);
        errorForm.setCommandListener(this);
        
        this.addCommand(backCommand);
        this.addCommand(uploadCommand);
        
        // Only when the flag is "Y" does a notice appear above the URL field.
        if(showHelpMsg == "Y")
        	this.append(new StringItem("Sorry:" 
        			, "Your mobile phone doesn't support CLDC1.1, upload image to server to decode, ok? Or download the version for CLDC1.0."));
        
        this.append(urlField);
        this.setCommandListener(this);
        
        // The form shows itself as soon as it is built.
        DMbCard.display.setCurrent( this );
    }

    public void commandAction( Command command, Displayable screenparam ) {    
    	
		if(command == uploadCommand)
		{
			uploadUrl = urlField.getString();
			// Lower-casing first means an upper-case scheme also passes; anything else shows a
			// prompt on errorForm instead of starting the upload.
			if(uploadUrl.toLowerCase().startsWith("http://"))
			{
				Thread thread = new Thread(new UploadRunnable(this));
			    thread.start(); //启动线程
			    // The screen switches back at once, while the upload thread runs in the
			    // background.
			    DMbCard.display.setCurrent(returnScreen);
			}
			else
			{
				errorForm.deleteAll();
				String infoStr = "Missing http:// ?";
				
				errorForm.append(infoStr);
				DMbCard.display.setCurrent(errorForm );
			}
			
		}
		else if(command == backCommand)
			DMbCard.display.setCurrent(returnScreen);
		else if(command == okCommand)
			DMbCard.display.setCurrent(returnScreen);
    }
    
    /**
     * Setup must precede openOutputStream, since method and headers can only be set while the
     * connection is still in its setup state. Content-Length is the byte count of image.
     * getResponseCode sends the request; a 200 or 100 reply is read byte by byte, each byte cast
     * to one char, and shown on errorForm. Any other code is thrown as an IOException, so the
     * catch closes the connection and shows the error.
     */
    public void upload(byte[] image, String uploadUrl)
    {
    	HttpConnection c = null;
    	try
		{
		    /*
		     * Connection
		     */
		    c = (HttpConnection) Connector.open(uploadUrl, Connector.READ_WRITE);
		    c.setRequestMethod(HttpConnection.POST);
		    c.setRequestProperty("User-Agent",
		                "Profile/MIDP-2.0 Configuration/CLDC-1.0");
		    c.setRequestProperty("Content-Type",
		                 "image/png");
		    c.setRequestProperty("Content-Length",
		                 String.valueOf(image.length));
		    
		    OutputStream os = c.openOutputStream();
		    
		    os.write(image); // Post the request.
		        
		    int responseCode = c.getResponseCode();
		
		    // 100 is HTTP "Continue"
		    if (responseCode == HttpConnection.HTTP_OK 
		    		|| responseCode == 100) {
				 /*
				  * Receive the Response
				  */
				  String response;
		
				  DataInputStream is = c.openDataInputStream();
				  StringBuffer b = new StringBuffer();
				  int ch;
				  while ((ch = is.read()) != -1) 
				  {
				      b.append((char)ch);
				  }
				  response = b.toString();
			
				  errorForm.deleteAll();
				
				  errorForm.append(response);

				  DMbCard.display.setCurrent( errorForm);
		    }
		    else
			{
		    	throw new IOException("HTTP response code: " 
		    	        + responseCode);
			}
		
		    if(null != c)
			    c.close();
		}
		catch( IOException ex ) {
		  	
		  	try {
		  		if(null != c)
		  			c.close();
		  	} catch (IOException e2) {
		  	}
	    	errorForm.deleteAll();
	    	
	    	String infoStr = "Error - Exception:\n"
	    		+ ex.toString();
	    	errorForm.append(infoStr); 
	    	
			DMbCard.display.setCurrent( errorForm );
		}
    }
	static Form getErrorForm(UploadForm uploadForm) {
		return uploadForm.errorForm;
	}
	static byte[] getImageData(UploadForm uploadForm) {
		return uploadForm.imageData;
	}

	/**
	 * Package-level URL, first set by the constructor and replaced by the field text on each
	 * Upload.
	 */
	String uploadUrl;

	
}
