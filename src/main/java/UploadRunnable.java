final class UploadRunnable
    implements Runnable
{

    public final void run()
    {
        // Shows the progress form, then uploads on this same thread.
        UploadForm.getInfoForm(uploadForm).deleteAll();
        UploadForm.getInfoForm(uploadForm).append("Uploading, please wait... \n");
        DMbCard.display.setCurrent(UploadForm.getInfoForm(uploadForm));
        uploadForm.upload(UploadForm.getImageBytes(uploadForm), uploadForm.extension);
    }

    UploadRunnable(UploadForm uploadform)
    {
        uploadForm = uploadform;
    }

    private final UploadForm uploadForm;
}
