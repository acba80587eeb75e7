/**
 * Runs CardImageCanvas.runScan on one canvas, packaged as a Runnable for a thread to execute.
 */
final class ResultFormTask implements Runnable {
    private final CardImageCanvas canvas;

    ResultFormTask( CardImageCanvas canvas ) {
        this.canvas = canvas;
    }

    public final void run() {
        CardImageCanvas.runScan(canvas);
    }
}
