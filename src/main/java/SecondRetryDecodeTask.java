/**
 * Decodes a DecodeForm's image in up to two attempts, each with a fresh DataMatrixDecoder, and
 * reports the outcome as in DecodeTask. The first attempt resizes the original image to the form's
 * decode width and height. If its result is negative, doubleDecodeWidth and doubleDecodeHeight are
 * called with 2, and the second attempt decodes the original image unresized. The changed sizes
 * stay on the form after the task ends.
 */
final class SecondRetryDecodeTask implements Runnable {
    private final DecodeForm decoder;

    SecondRetryDecodeTask( DecodeForm form ) {
        decoder = form;
    }

    public final void run() {
        try {
            String decodedString = null;             // real result

            // Both attempts start from getImage, the original image.
            DecodeForm.setResizedImage(decoder, DecodeForm.resizeImage(decoder, DecodeForm.getImage(decoder),
              DecodeForm.getDecodeWidth(decoder), DecodeForm.getDecodeHeight(decoder)) );
            byte[][] grayMatrix = DecodeForm.toGrayBytes( decoder, DecodeForm.getResizedImage(decoder) );
            datamatrix.DataMatrixDecoder dcDecoder = new datamatrix.DataMatrixDecoder();
            int result = 0;
            if( (result = dcDecoder.decode(DecodeForm.getDecodeWidth(decoder),
              DecodeForm.getDecodeHeight(decoder), grayMatrix)) < 0) {
              DecodeForm.doubleDecodeWidth(decoder,2);
              DecodeForm.doubleDecodeHeight(decoder,2);
                // Unlike the first attempt, no resize happens here, yet decode is given the
                // changed width and height.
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
