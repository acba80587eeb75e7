/**
 * Runs one decode of a DecodeForm's image and shows the outcome in a new CardInfoForm. It reads
 * the image and the decode width and height through DecodeForm's static accessors, turns the image
 * into a grey byte matrix and hands that matrix to a fresh datamatrix.DataMatrixDecoder. Both
 * paths clear the return canvas's scanning flag. A thrown exception shows the form's info form
 * instead, with the exception text and the upload command.
 */
final class DecodeTask implements Runnable {
    private final DecodeForm decoder;

    DecodeTask( DecodeForm form ) {
        decoder = form;
    }

    public final void run() {
        try {
            String decodedString = null;  // real result

            byte[][] grayMatrix = DecodeForm.toGrayBytes( decoder, DecodeForm.getImage(decoder) );
            datamatrix.DataMatrixDecoder dcDecoder = new datamatrix.DataMatrixDecoder();
            int result = 0;
            // A negative result is a failed decode, yet the decoder's error message still goes to
            // CardInfoForm in place of the decoded text.
            if( (result = dcDecoder.decode(DecodeForm.getDecodeWidth(decoder),
              DecodeForm.getDecodeHeight(decoder), grayMatrix)) < 0)
                decodedString = dcDecoder.getErrorMessage();
            else {
                byte[] decodedBytes = dcDecoder.getResult();
                decodedString  = new String(decodedBytes, "UTF-8");
            }

            ((CardImageCanvas)DecodeForm.getReturnTo(decoder)).scanning = false;
            DecodeForm.getReturnTo(decoder).addCommand( CardImageCanvas.backCommand );
            DecodeForm.getReturnTo(decoder).addCommand( CardImageCanvas.decodeCommand );

            DecodeForm.getReturnTo(decoder).setTitle(DecodeForm.getText(decoder));
            new CardInfoForm( DecodeForm.getReturnTo(decoder), decodedString );
        } catch (Exception e) {
            ((CardImageCanvas)DecodeForm.getReturnTo(decoder)).scanning = false;
            DecodeForm.getInfoForm(decoder).deleteAll();
            DecodeForm.getInfoForm(decoder).append("Exception: " + e.toString());
            DecodeForm.getInfoForm(decoder).addCommand( decoder.uploadCommand );
            DecodeForm.getDisplay(decoder).setCurrent(DecodeForm.getInfoForm(decoder));
        }
    }
}
