import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/** This class is extended to create a load QRcode image from http.
 */
public final class HttpLoadForm extends Form implements CommandListener {
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command loadCommand = new Command("Load", Command.BACK, 2);
    private Command okCommand = new Command("Ok",Command.OK, 3);
    private Form infoForm;
    private Form selfForm;
    private TextField urlField ;

    private Image image;
    private byte[] imageBytes;

    private CardImageCanvas decoder;
    private Displayable returnTo;
    String url;

    /** Constructs a HttpLoadForm.
     * @param returnfrm The Screen this HttpLoadForm returned to if backCommand is issued
     */
    public HttpLoadForm(Displayable returnfrm) {
        super("Load DM From HTTP - ");
        
        this.returnTo = returnfrm;
        // The field holds at most 100 characters with URL input constraints.
        urlField = new TextField("Load DM Image From: ",
                "http://cardmaker.example/bCard/DMCode/user@mail.example.png", 100, TextField.URL);

        infoForm = new Form("INFO");

        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        selfForm = this;

        addCommand(backCommand);
        addCommand(loadCommand);
        append(urlField);
        setCommandListener(this);
        DMbCard.display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
         if (command == loadCommand) {

            //visit a given url, and write bytes to an image object
            url = urlField.getString();

            // The prefix check is case-insensitive; any other scheme, https included, is refused
            // with a hint.
            if (url.toLowerCase().startsWith("http://") == true)
            {
                infoForm.deleteAll();
                infoForm.append("Loading, please wait... \n");
                DMbCard.display.setCurrent(infoForm);
                // The download runs on its own thread because network I/O must not block the UI
                // event thread.
                Runnable r = new LoadImageTask(this);
                new Thread(r).start();                
            } else {
                infoForm.deleteAll();
                infoForm.append("Missing http:// ?");
                DMbCard.display.setCurrent(infoForm);
            }
        } else if (command == backCommand) {
            DMbCard.display.setCurrent(this.returnTo);
        }else if (command == okCommand) {
            DMbCard.display.setCurrent(this);
        }

    }

    /*
     * Downloads an image from the web instead of loading a local one.
     * @param url   String containing URL of image
     * @return byte array of image
     */
    private byte[] download(String url) throws IOException {
        HttpConnection connection = null;
        DataInputStream stream = null;

        try {
            int length;
            connection = (HttpConnection)Connector.open(url);

            // Getting the response code will open the connection,
            // send the request, and read the HTTP response headers.
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP Response Code = " + code);
            }

            // Check that the content type is image/png or image/jpeg.
            String contentType = connection.getType();
            // Only image/png or image/jpeg are accepted; a missing content type makes getType
            // return null and the equals call throws a NullPointerException.
            if (!contentType.equals("image/png") && !contentType.equals("image/jpeg")) {
                throw new IOException("Expecting image, received " + contentType);
            }

            // Get the length and process the data
            length = (int)connection.getLength();
            // A known positive Content-Length is required; chunked or unknown-length responses are
            // refused rather than read to end of stream.
            if (length > 0) {
                stream = connection.openDataInputStream();
                ByteArrayOutputStream imgData = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int remaining = length;

                // Read until the expected amount of data is retrieved;
                // storage grows only with the data actually received.
                while (remaining > 0) {
                    // Each read is capped at what is still expected, so bytes beyond the declared
                    // length are never read; a stream that ends early throws EOFException.
                    int read = stream.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    imgData.write(buffer, 0, read);
                    remaining -= read;
                }
                return imgData.toByteArray();
            } else {
                throw new IOException("Content length is missing.");
            }
        }
        finally {
            // Close the InputStream and the HttpConnection to
            // free resources.

            if (stream != null) {
                stream.close();
            }

            if (connection != null) {
                connection.close();
            }
        }
    }

    static byte[] setImageBytes(HttpLoadForm form, byte[] imageBytes) {
        form.imageBytes = imageBytes;
        return imageBytes;
    }

    static byte[] downloadImage(HttpLoadForm form, String url) throws IOException {
        return form.download(url);
    }

    static Image setImage(HttpLoadForm form, Image image) {
        form.image = image;
        return image;
    }

    static byte[] getImageBytes(HttpLoadForm form) {
        return form.imageBytes;
    }

    static CardImageCanvas setDecoder(HttpLoadForm form, CardImageCanvas decoder) {
        form.decoder = decoder;
        return decoder;
    }

    static Form getSelfForm(HttpLoadForm form) {
        return form.selfForm;
    }

    static Image getImage(HttpLoadForm form) {
        return form.image;
    }

    static CardImageCanvas getDecoder(HttpLoadForm form) {
        return form.decoder;
    }

    static Form getInfoForm(HttpLoadForm form) {
        return form.infoForm;
    }
}
