package E;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Drives BookReader in MicroEmulator's headless mode as a user would: keys, commands, screens. */
class Phone {
    /**
     * These labels must match the MIDlet's own text exactly, since commands and screens are found
     * by equal labels and titles.
     */
    static final String INFO = "\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F";
    static final String BACK = "\u041D\u0430\u0437\u0430\u0434";
    static final String EXIT = "\u0412\u044B\u0445\u043E\u0434";

    /** Starts the emulator with a new memory record store and the MIDlet E.ML. */
    Phone() {
        newVm();
        // The system class loader makes the MIDlet's classes the test's own, so the cast in
        // midlet() and the writes to I's statics reach the running MIDlet.
        Headless.main(new String[] {"--quiet", "--usesystemclassloader", "E.ML"});
        idle();
    }

    /** Exit from the chapter list, then a new start in the same emulator: record stores kept, statics as a new VM has them. */
    void restart() {
        command(EXIT);
        newVm();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        idle();
    }

    /** The settings' statics as a new VM has them. */
    private static void newVm() {
        // Statics outlive a MIDlet within one JVM, so each start first puts back these values.
        // Otherwise settings changed by an earlier test or start would leak into the next.
        I.background = 0xFFFFFF; I.light = 0; I.hyphenation = 0; I.vibration = 0; I.fontSize = 1; I.scrollDelay = 8500;
    }

    ML midlet() {
        return (ML) MIDletBridge.getCurrentMIDlet();
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the display's event queue has run all that was put in it. */
    void idle() {
        // Each round's callback runs only after everything queued before it. Events that those
        // queued get the next round.
        for (int i = 0; i < 3; i++) { // a switch of screens puts further events in the queue
            CountDownLatch ran = new CountDownLatch(1);
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(ran::countDown);
            // A timeout does not fail here: await just returns false and the loop goes on.
            try {ran.await(5, TimeUnit.SECONDS);} catch (InterruptedException e) {throw new RuntimeException(e);}
        }
    }

    Displayable current() {
        return access().getCurrent();
    }

    void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) key(keys.charAt(i));
    }

    void key(int code) {
        access().keyPressed(code);
        idle();
    }

    /** Presses the current screen's command with this label. */
    void command(String label) {
        // Only the commands of the screen now shown are searched.
        Vector all = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < all.size(); i++) {
            Command c = ((CommandUI) all.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                access().commandAction(c, current());
                idle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current().getTitle());
    }

    /** Opens chapter n (from 0) from the chapter list and waits until it is laid out. */
    void open(int n) {
        midlet().ChapterList.setSelectedIndex(n, true);
        command("\u041E\u0442\u043A\u0440\u044B\u0442\u044C");
        info();
        command(BACK);
    }

    /** The info screen's figures (fire key): line, percent, lines, characters, auto-scroll delay. */
    int[] info() {
        // A chapter gets 10 seconds to load and lay out before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!(current() instanceof Form && INFO.equals(current().getTitle()))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no info screen");
            key(-5); // ignored while the chapter loads
            // Off a Form the book is still loading, so wait a little before pressing again.
            if (!(current() instanceof Form)) sleep(50);
        }
        // A leading non-digit gives an empty first word. For example, text starting "Time 12:34
        // ... 7" splits to ["", "12", "34", "7", ...], so the figures start at index 3.
        String[] words = ((StringItem) ((Form) current()).get(0)).getText().split("[^0-9]+");
        int[] figures = new int[5]; // words 1 and 2 are the time
        for (int i = 0; i < 5; i++) figures[i] = Integer.parseInt(words[i + 3]);
        return figures;
    }

    /** The line the book shows at its top, read from the info screen. */
    int line() {
        int n = info()[0];
        // Leaves the book on screen again, at the same line.
        command(BACK);
        return n;
    }

    /** The window minimized and restored: the MIDlet paused and started again. */
    void minimizeAndRestore() {
        try {
            MIDletBridge.getMIDletAccess().pauseApp();
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {throw new RuntimeException(e);}
        idle();
    }

    static void sleep(long ms) {
        try {Thread.sleep(ms);} catch (InterruptedException e) {throw new RuntimeException(e);}
    }

    void quit() {
        try {
            // Called after every test, so the next Phone starts with no MIDlet running.
            MIDletBridge.getMIDletAccess().destroyApp(true);
        } catch (Exception e) {throw new RuntimeException(e);}
    }
}
