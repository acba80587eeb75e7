/*
 * Runs one decode per image on a single reused Sample sampler: it resets the sampler, sets its
 * grid and threshold from the capped image size, runs the scan and returns the sampler's result
 * code. getErrorMessage and getResult then read the error code and output bytes that the last
 * decode left in the same sampler.
 */
package datamatrix;

public final class DataMatrixDecoder {
    /**
     * One instance serves every decode call; its fields are reset at the start of each call rather
     * than replaced.
     */
    private Sample state;

    public DataMatrixDecoder() {
        this.state = new Sample();
    }

    public final int decode(int width, int height, byte[][] image) {
        // Reset the sampler state and derive its grid and threshold from the (clamped) image size
        Sample s = this.state;
        s.index = 0;
        s.phase = 0;
        s.startRow = -1;
        s.startCol = -1;
        s.lastIndex = -1;
        s.startCol = -1;
        // Both sides are capped at 3000, so a 4000x2000 image is sampled as 3000x2000.
        s.width = Math.min(3000, width);
        s.height = Math.min(3000, height);
        s.pixelStep = 1;
        s.stepY = 1;
        // Grid counts come from the capped sides, e.g. a width of 3000 gives (3000 - 6) / 3 = 998
        // columns.
        s.gridCols = (((s.width - 5) - 1) / 3);
        s.gridRows = (((s.height - 5) - 1) / 3);
        // The threshold follows the shorter side less one: below 625 it is 25, above 1500 it is
        // 60, and in between it is that side over 25, so 800x1000 gives 799 / 25 = 31 and the
        // ranges meet at 25 and 60.
        int minSide = Math.min(s.width, s.height) - 1;
        s.threshold = 25;
        if (minSide < 625) {
            s.threshold = 25;
        } else if (minSide > 1500) {
            s.threshold = 60;
        } else {
            s.threshold = minSide / 25;
        }
        s.image = image;
        // scan works from the fields set above, and the result code is read from the state it
        // leaves.
        this.state.scan();
        return this.state.getResultCode();
    }

    public final String getErrorMessage() {
        // Codes 0 to 5 and 100 map to fixed messages; any other code yields an empty string.
        if (this.state.errorCode == 0) {
            return "Decoding Is OK.";
        }
        if (this.state.errorCode == 1) {
            return "Decoding Is Failed. No Square Box Has Been Found!";
        }
        if (this.state.errorCode == 2) {
            return "Decoding Is Failed. No Data Matrix Has Been Found!";
        }
        if (this.state.errorCode == 3) {
            return "Decoding Is Failed. Image Quality Is Poor!";
        }
        if (this.state.errorCode == 4) {
            return "Decoding Is Failed. Just Can Not Decode!";
        }
        if (this.state.errorCode == 5) {
            return "Decoding Is Failed. Too Many Errors In Reed-Solomon Code!";
        }
        if (this.state.errorCode == 100) {
            return "Decoding Is Failed. Unknown Reason!";
        }
        return "";
    }

    public final byte[] getResult() {
        // Copies only the first output.length bytes of the backing array, so the caller gets a new
        // array sized to the result.
        byte[] result = new byte[this.state.output.length];
        System.arraycopy(this.state.output.bytes, 0, result, 0, result.length);

        return result;
    }
}
