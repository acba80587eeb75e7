/*
 * Downloads the bytes at an HttpLoadForm's url, builds an LCDUI Image from them and shows that
 * image on a new CardImageCanvas. Bytes, image and canvas are stored on the form through its
 * static setters in that order, and each step reads what the one before stored. An IOException and
 * any other exception are reported separately in the form's info form, which then becomes current.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class LoadImageTask implements Runnable {
    private final HttpLoadForm host;

    LoadImageTask( HttpLoadForm form ) {
        host = form;
    }

    public final void run() {
        try {
            HttpLoadForm.setImageBytes(host, HttpLoadForm.downloadImage(host, host.url));
            HttpLoadForm.setImage(host, Image.createImage(HttpLoadForm.getImageBytes(host),0,HttpLoadForm.getImageBytes(host).length));
            HttpLoadForm.setDecoder(host, new CardImageCanvas(2,HttpLoadForm.getImageBytes(host),HttpLoadForm.getSelfForm(host),null));
            HttpLoadForm.getDecoder(host).setImage(HttpLoadForm.getImage(host),null);
            DMbCard.display.setCurrent( HttpLoadForm.getDecoder(host) );
        } catch (IOException e) {
            HttpLoadForm.getInfoForm(host).deleteAll();
            HttpLoadForm.getInfoForm(host).append( "Error - IOException:\n" + e.toString() );
            DMbCard.display.setCurrent( HttpLoadForm.getInfoForm(host) );
        } catch (Exception e) {
            HttpLoadForm.getInfoForm(host).deleteAll();
            HttpLoadForm.getInfoForm(host).append( "Error - Exception:\n" + e.toString() );
            DMbCard.display.setCurrent( HttpLoadForm.getInfoForm(host) );
        }
    }
}
