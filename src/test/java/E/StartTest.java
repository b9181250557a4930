/*
 * Checks the first screen: one chapter-list entry for each resource "/1", "/2" and so on, in
 * order, with the saved chapter selected, and that a newly opened chapter is selected after a
 * restart.
 */
package E;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private final Phone phone = new Phone();

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void startShowsChapterTitlesInOrderWithTheSavedChapterSelected() throws Exception {
        List list = (List) phone.current();
        assertEquals("\u0421\u043F\u0438\u0441\u043E\u043A \u0433\u043B\u0430\u0432", list.getTitle());
        int n = 0;
        // The loop stops at the first missing resource, so n ends as the chapter count; each title
        // is read as Cp1251 from byte 3 up to its first newline within 200 bytes.
        for (InputStream in; (in = getClass().getResourceAsStream("/" + (n + 1))) != null; n++) {
            byte[] head = new byte[200];
            in.read(head);
            String title = new String(head, 3, head.length - 3, "Cp1251");
            assertEquals(title.substring(0, title.indexOf('\n')), list.getString(n));
        }
        assertEquals(n, list.size());
        assertEquals(0, list.getSelectedIndex());

        phone.open(1);
        phone.command(Phone.BACK);
        phone.restart();
        assertEquals(1, ((List) phone.current()).getSelectedIndex());
    }
}
