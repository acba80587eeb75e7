/**
 * Decodes a DecodeForm's image in up to three attempts, each with a fresh DataMatrixDecoder, and
 * stops at the first attempt whose result is not negative. Before the second and third attempts it
 * calls doubleDecodeWidth and doubleDecodeHeight with 2 on the form, so the changed sizes remain
 * on the form after the task ends. The outcome is reported as in DecodeTask: the decoded text, or
 * the last error message, goes to a new CardInfoForm, and an exception goes to the info form.
 */
final class RetryDecodeTask implements Runnable {
    private final DecodeForm decoder;

    RetryDecodeTask( DecodeForm form ) {
        decoder = form;
    }

    public final void run() {
        try {
            String decodedString = null;             // real result

            // Every attempt starts from getImage, the form's original image, never from an earlier
            // resized result.
            DecodeForm.setResizedImage(decoder, DecodeForm.resizeImage(decoder, DecodeForm.getImage(decoder),
              DecodeForm.getDecodeWidth(decoder), DecodeForm.getDecodeHeight(decoder)) );
            byte[][] grayMatrix = DecodeForm.toGrayBytes( decoder, DecodeForm.getResizedImage(decoder) );
            datamatrix.DataMatrixDecoder dcDecoder = new datamatrix.DataMatrixDecoder();
            int result = 0;
            if( (result = dcDecoder.decode(DecodeForm.getDecodeWidth(decoder),
              DecodeForm.getDecodeHeight(decoder), grayMatrix)) < 0) {
              // The sizes are changed first, so this attempt both resizes to and decodes at the
              // new width and height.
              DecodeForm.doubleDecodeWidth(decoder,2);
              DecodeForm.doubleDecodeHeight(decoder,2);
              DecodeForm.setResizedImage(decoder, DecodeForm.resizeImage(decoder, DecodeForm.getImage(decoder),
                DecodeForm.getDecodeWidth(decoder), DecodeForm.getDecodeHeight(decoder)) );
              grayMatrix = DecodeForm.toGrayBytes( decoder, DecodeForm.getResizedImage(decoder) );
              dcDecoder = new datamatrix.DataMatrixDecoder();
              result = 0;
              if( (result = dcDecoder.decode(DecodeForm.getDecodeWidth(decoder),
                DecodeForm.getDecodeHeight(decoder), grayMatrix)) < 0) {
                DecodeForm.doubleDecodeWidth(decoder,2);
                DecodeForm.doubleDecodeHeight(decoder,2);
                // This last attempt converts the original image without resizing, while decode
                // below still receives the sizes as changed twice.
                grayMatrix = DecodeForm.toGrayBytes( decoder, DecodeForm.getImage(decoder) );
                dcDecoder = new datamatrix.DataMatrixDecoder();
                result = 0;
                if( (result = dcDecoder.decode(DecodeForm.getDecodeWidth(decoder),
                  DecodeForm.getDecodeHeight(decoder), grayMatrix)) < 0)
                    decodedString = dcDecoder.getErrorMessage();
                else {
                    byte[] decodedBytes = dcDecoder.getResult();
                    decodedString  = new String(decodedBytes, "UTF-8");
                }
              }
              else {
                  byte[] decodedBytes = dcDecoder.getResult();
                  decodedString  = new String(decodedBytes, "UTF-8");
              }
            }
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
