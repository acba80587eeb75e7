/*
 * Stand-in for the phone's javax.microedition.media.Manager, found before MicroEmulator's on the
 * classpath: only the members that DMbCard and MainMenu call. Audio is handed on to MicroEmulator's
 * own players; capture://image and capture://video open the Camera stand-in.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    /** A camera when the start names its picture (system property camera.picture), else none. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        String picture = System.getProperty("camera.picture");
        // A null locator throws NullPointerException here, where JSR-135 throws
        // IllegalArgumentException.
        if (picture == null || !(locator.equals("capture://image") || locator.equals("capture://video"))) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        return new Camera(picture);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            return player;
        }
        if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            return player;
        }
        throw new MediaException("Unsupported content type: " + type);
    }
}
