package E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

public class ReadingTest {
    private static final String FIND = "\u041D\u0430\u0439\u0442\u0438";
    /**
     * JUnit makes a new instance for each test method, so every test gets its own emulator start.
     */
    private final Phone phone = new Phone();

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void linesAndPagesMoveThroughTheChapter() {
        phone.open(0);
        assertEquals(0, phone.line());
        phone.key('8');
        assertEquals(1, phone.line());
        phone.key('2');
        assertEquals(0, phone.line());
        phone.command("\u0414\u0430\u043B\u044C\u0448\u0435"); // the book's OK: a page down
        int page = phone.line();
        assertTrue(page > 1);
        // A page down moves by exactly the number of lines drawn on one screen.
        assertEquals(page, drawnLines()); // no line is skipped
        phone.key('9');
        assertEquals(2 * page, phone.line());
        phone.key('3');
        assertEquals(page, phone.line());
        phone.key('7');
        int[] info = phone.info();
        // After '7' the top line is the last one (lines - 1) at 100 percent.
        assertEquals(info[2] - 1, info[0]);
        assertEquals(100, info[1]);
        phone.command(Phone.BACK);
        phone.key('1');
        assertEquals(0, phone.line());
    }

    /** The lines of text the book draws: line-high bands of its screen with a black pixel, the scroll bar aside. */
    private int drawnLines() {
        BS book = (BS) phone.current();
        Image screen = Image.createImage(book.getWidth(), book.getHeight());
        book.paint(screen.getGraphics());
        int height = new SF(phone.midlet()).getHeight(), lines = 0;
        // Pixels are read from x = 0, so the two rightmost columns, where the scroll bar is, are
        // left out.
        int[] row = new int[book.getWidth() - 2];
        for (int y = book.getHeight() % height / 2; y + height <= book.getHeight(); y += height) {
            boolean black = false;
            for (int i = 0; i < height; i++) {
                screen.getRGB(row, 0, row.length, 0, y + i, row.length, 1);
                // The alpha byte is masked off, so only the colour counts as black.
                for (int pixel : row) black |= (pixel & 0xFFFFFF) == 0;
            }
            if (black) lines++;
        }
        return lines;
    }

    @Test
    public void pageDownPastTheEndOpensTheNextChapter() {
        phone.open(0);
        // '7' goes to the last line, and a page down from there goes on to chapter 1 at its top.
        phone.keys("79");
        assertEquals(1, phone.midlet().ChapterList.getSelectedIndex());
        assertEquals(0, phone.line());
    }

    @Test
    public void bookmarksAndTheLastPositionAreKept() {
        phone.open(0);
        phone.keys("99*4");
        int mark = phone.line();
        phone.keys("1#4");
        assertEquals(mark, phone.line());
        phone.key('8');
        phone.command(Phone.BACK);
        phone.open(1);
        assertEquals(0, phone.line());
        phone.command(Phone.BACK);
        phone.open(0);
        // The '8' pressed before leaving moved one line down, and that last position is kept for
        // the chapter.
        assertEquals(mark + 1, phone.line());
        phone.keys("1#4");
        assertEquals(mark, phone.line());
        phone.info();
        phone.minimizeAndRestore(); // on the info screen: the book again, at its line
        assertEquals(mark, phone.line());
        phone.key('8');
        phone.minimizeAndRestore();
        assertEquals(mark + 1, phone.line());
    }

    private void search(String query, String command) {
        phone.key('0');
        TextBox box = (TextBox) phone.current();
        assertEquals(FIND, box.getTitle());
        box.setString(query);
        phone.command(command);
    }

    @Test
    public void searchFindsWordsAndJumpsToPercentOrLine() {
        phone.open(0);
        // The query is in upper case, so the match must ignore case.
        search("\u041F\u0415\u0420\u0415\u041F\u041B\u0415\u0422\u0415", FIND); // the text has it once, in lower case
        int found = phone.line();
        assertTrue(found > 0);
        phone.key('8');
        // searched from the top line on, the match is above it now. MicroEmulator may run the queued
        // switch to the book after the alert is set, hiding it (MIDP lets the later call win): try again
        for (int i = 0; i < 200 && !(phone.current() instanceof Alert); i++) {
            search("\u041F\u0415\u0420\u0415\u041F\u041B\u0415\u0422\u0415", FIND);
        }
        assertEquals(phone.midlet().strNotFound, ((Alert) phone.current()).getString());
        phone.command("OK");
        // Dismissing the not-found alert leaves the book where it was, one line below the match.
        assertEquals(found + 1, phone.line());

        phone.key('1');
        search("nautilus", Phone.BACK); // Back does not search
        assertEquals(0, phone.line());
        search("", FIND);
        assertEquals(0, phone.line());
        search("#5", FIND);
        assertEquals(5, phone.line());
        int lines = phone.info()[2];
        phone.command(Phone.BACK);
        search("%50", FIND);
        assertEquals((lines - 1) / 2, phone.line());
    }

    @Test
    public void lastWordWithNoNewlineAfterItIsShownAndFound() {
        phone.open(4); // a test resource: a title line, then one word and the end of the text
        assertEquals(2, drawnLines());
        search("\u043A\u043E\u043D\u0435\u0446", FIND);
        assertEquals(1, phone.line());
    }

    @Test
    public void chapterWhoseCheckIsAlteredOpensAsDamaged() {
        phone.open(3); // a test resource: a chapter whose last check character was changed
        // A damaged chapter shows strProtected as its text, so its character count equals that
        // length.
        assertEquals(phone.midlet().strProtected.length(), phone.info()[3]);
    }
}
