/*
 * Stand-in for the phone's camera (a device MicroEmulator has not): a Player with a VideoControl
 * that looks at one picture file and takes it as its snapshot, PNG or JPEG as asked. It draws no
 * viewfinder.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class Camera implements Player, VideoControl {
    private final BufferedImage picture;
    private int state = UNREALIZED;

    Camera(String file) throws IOException, MediaException {
        BufferedImage read = ImageIO.read(new File(file));
        if (read == null) {
            throw new MediaException("Not a picture: " + file);
        }
        // JPEG has no alpha, so the picture is kept as plain RGB
        picture = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().drawImage(read, 0, 0, null);
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        String format;
        // Only these exact strings are accepted, so an encoding with further parameters throws
        // here, which JSR-135 allows.
        if (imageType == null || imageType.equals("encoding=png")) {
            format = "png";
        } else if (imageType.equals("encoding=jpeg")) {
            format = "jpeg";
        } else {
            throw new MediaException("Unsupported encoding: " + imageType);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, format, out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    public int getSourceWidth() { return picture.getWidth(); }
    public int getSourceHeight() { return picture.getHeight(); }
    public int getDisplayWidth() { return 160; }
    public int getDisplayHeight() { return 160 * picture.getHeight() / picture.getWidth(); }
    public Object initDisplayMode(int mode, Object arg) { return null; }
    public void setDisplayLocation(int x, int y) { }
    public void setVisible(boolean visible) { }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.endsWith(".VideoControl") ? this : null;
    }
    public Control[] getControls() { return new Control[] { this }; }
    public void realize() { state = Math.max(state, REALIZED); }
    public void prefetch() { state = Math.max(state, PREFETCHED); }
    /**
     * State changes run even after close, where a JSR-135 player throws IllegalStateException.
     */
    public void start() { state = STARTED; }
    public void stop() { state = Math.min(state, PREFETCHED); }
    public void deallocate() { state = Math.min(state, REALIZED); }
    public void close() { state = CLOSED; }
    public int getState() { return state; }
    public long setMediaTime(long now) { return 0; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "image/png"; }
    public void setLoopCount(int count) { }
    /**
     * Listeners are dropped, so no player events are ever delivered.
     */
    public void addPlayerListener(PlayerListener listener) { }
    public void removePlayerListener(PlayerListener listener) { }
}
