/**
 * Runs an upload off the event thread: shows a waiting message on the UploadForm's error form,
 * then calls upload with the form's image data and upload URL.
 */
final class UploadRunnable
    implements Runnable
{

    public final void run()
    {
        UploadForm.getErrorForm(uploadForm).deleteAll();
        UploadForm.getErrorForm(uploadForm).append("Uploading, please wait... \n");
        DMbCard.display.setCurrent(UploadForm.getErrorForm(uploadForm));
        uploadForm.upload(UploadForm.getImageData(uploadForm), uploadForm.uploadUrl);
    }

    UploadRunnable(UploadForm uploadform)
    {
        uploadForm = uploadform;
    }

    private final UploadForm uploadForm;
}
