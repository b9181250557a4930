/*
 * Each test starts the MIDlet in a new emulator with an empty record store, drives it only by
 * command labels and keys through Phone, and checks titles, selections and info-screen figures;
 * the @After method destroys the MIDlet.
 */
package E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {
    private static final String SETTINGS = "\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438";
    private final Phone phone = new Phone();

    @After
    public void quit() {
        phone.quit();
    }

    /**
     * Opens the settings form from the current screen; the casts below expect choice groups as
     * items 0 to 2 and a text field as item 3.
     */
    private Form settings() {
        phone.command(SETTINGS);
        return (Form) phone.current();
    }

    private static ChoiceGroup group(Form f, int i) {
        return (ChoiceGroup) f.get(i);
    }

    @Test
    public void settingsAreKeptForTheNextStartAndAColourThatIsNotHexIsIgnored() {
        Form f = settings();
        group(f, 0).setSelectedIndex(2, true);
        group(f, 1).setSelectedIndex(1, true);
        group(f, 1).setSelectedIndex(2, true);
        group(f, 2).setSelectedIndex(1, true);
        ((TextField) f.get(3)).setString("FFEE00");
        phone.command(Phone.BACK);
        f = settings();
        // The second visit changes group 0 and enters a colour that is not hex; after the restart
        // group 0 reads 3 while the colour is still FFEE00, so only the bad text is dropped.
        group(f, 0).setSelectedIndex(3, true);
        ((TextField) f.get(3)).setString("XYZ");
        phone.command(Phone.BACK);
        // The restart resets the settings' statics, so the values asserted below can only come
        // from the record store.
        phone.restart();

        f = settings();
        assertEquals(3, group(f, 0).getSelectedIndex());
        assertFalse(group(f, 1).isSelected(0));
        assertTrue(group(f, 1).isSelected(1));
        assertTrue(group(f, 1).isSelected(2));
        assertEquals(1, group(f, 2).getSelectedIndex());
        assertEquals("FFEE00", ((TextField) f.get(3)).getString());
    }

    @Test
    public void syllableHyphenationPacksTheChapterIntoFewerLines() {
        phone.open(0);
        int byWords = phone.info()[2];
        phone.command(Phone.BACK);
        // The first Back leaves the info screen for the book, and the second reaches the chapter
        // list, where the settings command is.
        phone.command(Phone.BACK);
        Form f = settings();
        group(f, 2).setSelectedIndex(1, true);
        phone.command(Phone.BACK);
        phone.open(0);
        assertTrue(phone.info()[2] < byWords);
    }

    @Test
    public void backReturnsToTheScreenItCameFrom() {
        String[] screens = {SETTINGS, "\u041F\u043E\u043C\u043E\u0449\u044C", "O \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0435"};
        for (int i = 0; i < screens.length; i++) {
            phone.command(screens[i]);
            assertEquals(screens[i], phone.current().getTitle());
            phone.command(Phone.BACK);
            assertSame(phone.midlet().ChapterList, phone.current());
        }
        phone.open(0);
        phone.info();
        phone.command(Phone.BACK);
        assertTrue(phone.current() instanceof BS);
        phone.command(Phone.BACK);
        assertSame(phone.midlet().ChapterList, phone.current());
    }

    @Test
    public void exitEndsTheMidlet() {
        phone.command(Phone.EXIT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ML);
    }

    @Test
    public void autoScrollTurnsPagesAtTheDelayUntilTheNextKey() {
        phone.open(0);
        // Eighty presses of '6' and one of '4' bring the delay shown as the info screen's fifth
        // figure to 600 ms.
        for (int i = 0; i < 80; i++) phone.key('6');
        phone.key('4');
        assertEquals(600, phone.info()[4]);
        phone.command(Phone.BACK);
        phone.key('5');
        int page = phone.line(); // the info screen stops auto-scroll
        // At 600 ms, a 1500 ms wait leaves time for at least two more page turns after the first.
        phone.key('5');
        Phone.sleep(1500);
        assertTrue(phone.line() >= 3 * page);
        // '1' goes to the top, '5' turns one page at once, and '8' stops auto-scroll with one line
        // down, so no page turns during the wait.
        phone.keys("158");
        Phone.sleep(1500);
        assertEquals(page + 1, phone.line());
    }
}
