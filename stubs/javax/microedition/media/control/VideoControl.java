/*
 * Stand-in for the phone camera's video control (JSR-135), which MicroEmulator lacks: only the
 * members that MainMenu calls. The camera behind it is javax.microedition.media.Camera.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setVisible(boolean visible);

    int getDisplayWidth();

    int getDisplayHeight();

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
