/**
 * Runs the canvas scan so it can be started on a separate thread.
 */
final class ResultFormTask implements Runnable {
    private final CardImageCanvas form;

    ResultFormTask( CardImageCanvas frm_ ) {
        form = frm_;
    }

    public final void run() {
        CardImageCanvas.runScan(form);
    }
}
