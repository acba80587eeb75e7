import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator running DMbCard headless in this JVM (a fresh in-memory
 * record store for each test class), driven through the MIDlet's own screens and commands. URLs
 * handed to the platform are kept in requests instead of opening a browser.
 */
final class Phone {
    /**
     * Filled from the MIDlet's threads and read by the tests, so a Vector and a volatile count are
     * used.
     */
    static final Vector<String> requests = new Vector<String>();
    static volatile int destroyed;
    private static Common emulator;

    /** Starts the MIDlet: the first time the emulator, later the MIDlet again on the same store. */
    static void start() throws Exception {
        int before = destroyed;
        if (emulator == null) {
            // --rms memory keeps the record store in memory, so it lives only as long as this JVM.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "DMbCard"});
            emulator = (Common) MIDletBridge.getMicroEmulator();
            // Every call reaches the real emulator through this proxy except platformRequest: that
            // is only recorded. notifyDestroyed is counted, then passed on.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                    new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                        if (method.getName().equals("platformRequest")) {
                            requests.add((String) args[0]);
                            // MIDP reads false as "no need to exit for the request".
                            return false;
                        }
                        if (method.getName().equals("notifyDestroyed")) {
                            destroyed++;
                        }
                        return method.invoke(emulator, args);
                    }));
        } else {
            // Later starts reuse the emulator and its store, so saved cards and the start count
            // carry over.
            emulator.initMIDlet(true);
        }
    }

    /** Starts the MIDlet and waits for the main menu, skipping the splash with a key. */
    static MainMenu startToMenu() throws Exception {
        start();
        waitFor(SplashCanvas.class);
        // 49 is the key code of '1'; any key skips the splash.
        key(49);
        return (MainMenu) waitFor(MainMenu.class);
    }

    static Displayable current() {
        return DMbCard.display == null ? null : DMbCard.display.getCurrent();
    }

    static Displayable waitFor(Class<?> type) throws InterruptedException {
        // 600 tries of 50 ms: about 30 seconds before giving up.
        for (int i = 0; i < 600 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        if (!type.isInstance(current())) {
            throw new AssertionError("waiting for " + type.getName() + ", showing " + describe(current()));
        }
        Thread.sleep(200); // the screen's show events
        return current();
    }

    /** Waits for a screen that shows the text. */
    static Displayable waitForText(String text) throws InterruptedException {
        // The same 30-second limit as waitFor.
        for (int i = 0; i < 600 && describe(current()).indexOf(text) < 0; i++) {
            Thread.sleep(50);
        }
        if (describe(current()).indexOf(text) < 0) {
            throw new AssertionError("waiting for \"" + text + "\", showing " + describe(current()));
        }
        Thread.sleep(200);
        return current();
    }

    /** Decodes the picture on the canvas; returns the Card Info text. */
    static String decode() throws Exception {
        waitFor(CardImageCanvas.class);
        press("Decode");
        return describe(waitFor(CardInfoForm.class));
    }

    /** Presses a key; the phone handles it on its own event thread. */
    static void key(int code) throws InterruptedException {
        // keyPressed only queues the key; no release follows, and the sleep gives the event thread
        // time to handle it.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(200);
    }

    /** Presses the command with this label on the current screen. */
    static void press(String label) throws Exception {
        Displayable screen = current();
        for (Command command : commands(screen)) {
            if (command.getLabel().equals(label)) {
                // Only the first command with this label is pressed, on the screen shown when
                // press began.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + describe(screen));
    }

    /** The labels of the screen's commands, each followed by a space. */
    static String labels(Displayable screen) throws Exception {
        String labels = "";
        for (Command command : commands(screen)) {
            labels += command.getLabel() + " ";
        }
        return labels;
    }

    @SuppressWarnings("unchecked")
    static Vector<Command> commands(Displayable screen) throws Exception {
        // getCommands is not public, so it is reached by reflection.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        return (Vector<Command>) method.invoke(screen);
    }

    /** Follows the link whose text starts with start, as its default command does. */
    static void link(Form form, String start) throws Exception {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // String.valueOf turns a null text into "null"; trim drops leading spaces before the
            // prefix test.
            if (item instanceof StringItem && String.valueOf(((StringItem) item).getText()).trim().startsWith(start)) {
                // MIDP gives no getters for an item's listener or default command; both are read
                // by reflection.
                Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
                listener.setAccessible(true);
                java.lang.reflect.Field command = Item.class.getDeclaredField("defaultCommand");
                command.setAccessible(true);
                ((javax.microedition.lcdui.ItemCommandListener) listener.invoke(item))
                        .commandAction((Command) command.get(item), item);
                return;
            }
        }
        throw new AssertionError("no link " + start + " on " + describe(form));
    }

    /** A width x height picture file: a plain ground, with the camera's card in the middle or not. */
    static String picture(int width, int height, boolean card) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(196, 208, 222));
        g.fillRect(0, 0, width, height);
        if (card) {
            java.awt.Image camera = javax.imageio.ImageIO.read(new java.io.File("stubs/camera.png"));
            // Centred; on a picture smaller than 640x480 the offsets go negative and the card is
            // cropped.
            g.drawImage(camera, (width - 640) / 2, (height - 480) / 2, null);
        }
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        // The file is removed when the JVM exits.
        file.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The title and the labels and texts of a form's items. */
    static String describe(Displayable screen) {
        // "nothing" lets a failure message be built while no screen is shown.
        if (screen == null) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(screen.getClass().getName() + " " + screen.getTitle());
        if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                // Label and text are joined with no separator: "Name: " and "a" give "Name: a".
                text.append(" | ").append(item.getLabel());
                if (item instanceof StringItem) {
                    text.append(((StringItem) item).getText());
                }
            }
        }
        return text.toString();
    }
}
