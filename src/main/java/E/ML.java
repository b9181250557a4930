package E;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ML extends MIDlet implements CommandListener {
    public final boolean isColor = true;
    public final boolean isLight = false;
    public final boolean bPr = true;
    public final boolean bRg = true;
    public final boolean bRu = true;
    /**
     * Field initializers run before the constructor body, so BS receives this while display and
     * the commands are still null.
     */
    private BS book = new BS(this);
    /**
     * Null until the first search; searchDialog uses it as the initial text of each new search
     * box, so the last query is offered again.
     */
    private String searchText;
    private Display display;
    /**
     * Item i of the list stands for resource "/" + (i + 1), e.g. index 0 is "/1".
     */
    public final List ChapterList;
    private String aboutPrefix = "\u041F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0430 \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043E\u0432\u0430\u043D\u0430 \u0434\u043B\u044F ";
    private String aboutSuffix = "";
    private String extraText = "";
    private String extraText2 = "";
    private final Command selectCommand;
    private final Command settingsCommand;
    private final Command helpCommand;
    private final Command aboutCommand;
    private final Command exitCommand;
    private final Command findCommand;
    private final Command backCommand;
    private final Command nextCommand;
    public String strProtected = 
        "\u041A\u043D\u0438\u0433\u0430 \u043F\u043E\u0432\u0440\u0435\u0436\u0434\u0435\u043D\u0430\n\n";
    public String strDoRegister = "";
    public String strLoading = "\u043F\u043E\u0434\u0433\u043E\u0442\u043E\u0432\u043A\u0430...";
    private String emptySearch = "";
    public String strNotFound = "\u0422\u0435\u043A\u0441\u0442 \u043D\u0435 \u043D\u0430\u0439\u0434\u0435\u043D";
    private String infoTitle = "\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F";
    private String [] infoLabels = {"\u0412\u0440\u0435\u043C\u044F","\u0422\u0435\u043A\u0443\u0449\u0430\u044F \u0441\u0442\u0440\u043E\u043A\u0430","\u0421\u0442\u0440\u043E\u043A"};
    private String helpText = 
        "2, \u0432\u0432\u0435\u0440\u0445 - \u0441\u0442\u0440\u043E\u043A\u0430 \u0432\u0432\u0435\u0440\u0445\n"
        + "8, \u0432\u043D\u0438\u0437 - \u0441\u0442\u0440\u043E\u043A\u0430 \u0432\u043D\u0438\u0437\n"
        + "3, \u0432\u043B\u0435\u0432\u043E - \u0441\u0442\u0440\u0430\u043D\u0438\u0446\u0430 \u0432\u0432\u0435\u0440\u0445\n"
        + "9, \u0432\u043F\u0440\u0430\u0432\u043E - \u0441\u0442\u0440\u0430\u043D\u0438\u0446\u0430 \u0432\u043D\u0438\u0437 (\u0432 \u043A\u043E\u043D\u0446\u0435 - \u0441\u043B\u0435\u0434\u0443\u044E\u0449\u0430\u044F \u0433\u043B\u0430\u0432\u0430)\n"
        + "1 - \u043D\u0430\u0447\u0430\u043B\u043E\n"
        + "7 - \u043A\u043E\u043D\u0435\u0446\n"
        + "5 - \u0430\u0432\u0442\u043E\u043F\u0440\u043E\u043A\u0440\u0443\u0442\u043A\u0430 \u0432\u043A\u043B/\u0432\u044B\u043A\u043B\n"
        + "4 - \u043C\u0435\u0434\u043B\u0435\u043D\u043D\u0435\u0435\n"
        + "6 - \u0431\u044B\u0441\u0442\u0440\u0435\u0435\n"
        + "0 - \u043F\u043E\u0438\u0441\u043A (%N - \u043F\u0440\u043E\u0446\u0435\u043D\u0442, #N - \u0441\u0442\u0440\u043E\u043A\u0430)\n"
        + "* \u0438 1..9 - \u043F\u043E\u0441\u0442\u0430\u0432\u0438\u0442\u044C \u0437\u0430\u043A\u043B\u0430\u0434\u043A\u0443\n"
        + "# \u0438 1..9 - \u043F\u0435\u0440\u0435\u0439\u0442\u0438 \u043A \u0437\u0430\u043A\u043B\u0430\u0434\u043A\u0435\n"
        + "\u0446\u0435\u043D\u0442\u0440 \u0434\u0436\u043E\u0439\u0441\u0442\u0438\u043A\u0430 - \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F\n"
        + "\u041D\u0430\u0437\u0430\u0434 - \u0441\u043F\u0438\u0441\u043E\u043A \u0433\u043B\u0430\u0432";
    private String displayLabel = "\u0428\u0440\u0438\u0444\u0442";
    private String [] displayOptions = {
        "\u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043C\u044B\u0439",
        "\u043C\u0435\u043B\u043A\u0438\u0439",
        "\u0441\u0440\u0435\u0434\u043D\u0438\u0439",
        "\u043A\u0440\u0443\u043F\u043D\u044B\u0439"};
    private String modeLabel = "\u0410\u0432\u0442\u043E\u043F\u0440\u043E\u043A\u0440\u0443\u0442\u043A\u0430";
    private String [] modeOptions = {
        "\u0441 \u043F\u043E\u0434\u0441\u0432\u0435\u0442\u043A\u043E\u0439",
        "\u0432\u0441\u0435\u0433\u0434\u0430 \u0441\u0432\u0435\u0442",
        "\u0441 \u0432\u0438\u0431\u0440\u0430\u0446\u0438\u0435\u0439"};
    private String splitLabel = "\u041F\u0435\u0440\u0435\u043D\u043E\u0441\u044B";
    private String [] splitOptions = {
        "\u043F\u043E \u0441\u043B\u043E\u0432\u0430\u043C",
        "\u043F\u043E \u0441\u043B\u043E\u0433\u0430\u043C"};
    private String bgColorLabel = "\u0426\u0432\u0435\u0442 \u0444\u043E\u043D\u0430";
    public ML() {
        ChapterList = new List(
            "\u0421\u043F\u0438\u0441\u043E\u043A \u0433\u043B\u0430\u0432", Choice.IMPLICIT);
        selectCommand = new Command("\u041E\u0442\u043A\u0440\u044B\u0442\u044C", Command.OK, 1);
        settingsCommand = new Command("\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", Command.SCREEN, 1);
        helpCommand = new Command("\u041F\u043E\u043C\u043E\u0449\u044C", Command.SCREEN, 2);
        aboutCommand = new Command("O \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0435", 
            Command.SCREEN, 3);
        exitCommand = new Command("\u0412\u044B\u0445\u043E\u0434", Command.SCREEN, 4);
        findCommand = new Command("\u041D\u0430\u0439\u0442\u0438", Command.OK, 1);
        backCommand = new Command("\u041D\u0430\u0437\u0430\u0434", Command.BACK, 1);
        nextCommand = new Command("\u0414\u0430\u043B\u044C\u0448\u0435", Command.OK, 1);
        display = Display.getDisplay(this);
    }
    public void startApp() {
        Displayable d = display.getCurrent();
        if (d == null) {
            boolean hasChapters = false;
            // Reads at most 100 titles and stops at the first exception, so chapters must be
            // numbered without gaps: if "/3" fails, "/4" onward are never listed.
            for(int i=1; i<=100; i++) { // читаем оглавление
                try {
                    ChapterList.append(book.ReadTitle(
                        "/" + Integer.toString(i)), null);
                    // The open command is added once, and only when at least one title was read,
                    // so an empty list offers no way to open a chapter.
                    if (!hasChapters) {hasChapters = true; ChapterList.addCommand(selectCommand);}
                } catch (Exception e) {break;}
            }
            ChapterList.addCommand(settingsCommand);
            ChapterList.addCommand(helpCommand);
            ChapterList.addCommand(aboutCommand);
            ChapterList.addCommand(exitCommand);
            ChapterList.setCommandListener(this);
            // Guarded because setting a selection on an empty list would throw.
            if (hasChapters) ChapterList.setSelectedIndex(book.chapter, false);
            d = ChapterList;
            try {
                // The splash is created by name through reflection; if that fails for any reason
                // the exception is swallowed and the chapter list is shown directly.
                Canvas splash = (Canvas)Class.forName("E.Splash").newInstance();
                splash.equals(this);
                splash.equals(ChapterList);
                d = splash;
            } catch (Exception e) {}
        } else if (d == book || d instanceof Alert || d.getTitle() == infoTitle
            || d.getTitle() == findCommand.getLabel()) { // pauseApp closed the chapter
            d = book;
            book.start();
        }
        display.setCurrent(d);
    }

    public void pauseApp() {
        book.stop();
    }

    public void destroyApp(boolean unconditional) {
        book.stop();
    }
    /**
     * destroyApp is called by hand because MIDP does not call it after notifyDestroyed.
     */
    void exitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }
    public void commandAction(Command c, Displayable d) {
        if (d == ChapterList) { // список глав
            // selectCommand covers the menu entry, and List.SELECT_COMMAND covers activating an
            // item in the implicit list.
            if (c == selectCommand || c == List.SELECT_COMMAND) {
                display.setCurrent(book);
                book.ShowBook("/" + Integer.toString(ChapterList.
                    getSelectedIndex() + 1));
                // MIDP ignores adding a command that is already present, so reopening chapters
                // does not duplicate them; book listens to its own commands, so its Next and Back
                // never reach this method.
                book.addCommand(nextCommand);
                book.addCommand(backCommand);
                book.setCommandListener(book);
            } else if (c == exitCommand) {
                exitRequested();
            } else if (c == helpCommand || c == aboutCommand) {
                Form f = new Form(c.getLabel());
                if (c == aboutCommand) {
                    f.append(aboutPrefix + I.r.trim() + aboutSuffix);
                } else {
                    f.append(helpText);
                }
                display.setCurrent(f);
                f.addCommand(backCommand);
                f.setCommandListener(this);
            } else if (c==settingsCommand) {
                Form f = new Form(c.getLabel());
                display.setCurrent(f);
                // Item order is a contract with the Back handler, which reads the items by index:
                // 0 font, 1 mode checkboxes, 2 split choice, 3 colour field.
                ChoiceGroup g = new ChoiceGroup(displayLabel, Choice.EXCLUSIVE, displayOptions, null);
                f.append(g);
                g.setSelectedIndex(I.fontSize, true);
                g = new ChoiceGroup(modeLabel, ChoiceGroup.MULTIPLE, modeOptions, null);
                f.append(g);
                // Bit 0 of I.light drives option 0 and bit 1 drives option 1, e.g. light = 3
                // checks both.
                g.setSelectedIndex(0, (I.light&1)!=0);
                g.setSelectedIndex(1, (I.light&2)!=0);
                g.setSelectedIndex(2, I.vibration!=0);
                g = new ChoiceGroup(splitLabel, Choice.EXCLUSIVE, splitOptions, null);
                f.append(g);
                g.setSelectedIndex(I.hyphenation, true);
                // Colour is shown as uppercase hex in at most 6 characters; toHexString drops
                // leading zeros, e.g. 0x00FF00 appears as "FF00".
                f.append(new TextField(bgColorLabel, 
                    Integer.toHexString(I.background).toUpperCase(), 6, TextField.EMAILADDR));
                f.addCommand(backCommand);
                f.setCommandListener(this);
            } 
        } else if (d.getTitle() == findCommand.getLabel()) { // поиск
            if (c == findCommand) {
                // Only Find takes the text and clears the box; Back leaves searchText as it was.
                searchText = ((TextBox)d).getString();
                ((TextBox)d).setString(emptySearch); // очищаем
            }
            display.setCurrent(book);
            // Testing c first short-circuits, so a null searchText is never read after Back; an
            // empty query returns to book without searching.
            if (c == findCommand && searchText.length() > 0) 
                book.findText(searchText);
        } else if (c == backCommand) {
            // The info form returns to the book, while every other form returns to the chapter
            // list.
            if (d.getTitle() == infoTitle) {
                display.setCurrent(book);
            } else {
                // Any exception while reading the form, such as a failed cast, is swallowed, and
                // the list is still shown.
                try {
                    if (d.getTitle() == settingsCommand.getLabel()) {
                        Form f = (Form)d;
                        // The masks keep stored values in range: font size 0..3, hyphenation 0..1.
                        I.fontSize = (byte)(((ChoiceGroup)f.get(0)).getSelectedIndex()&3);
                        ChoiceGroup g = (ChoiceGroup)f.get(1);
                        // Rebuilds the bit mask, e.g. first option unchecked and second checked
                        // gives 2.
                        I.light = (byte)((g.isSelected(0)?1:0)+(g.isSelected(1)?2:0));
                        I.vibration = g.isSelected(2)?(byte)1:(byte)0;                        
                        I.hyphenation = (byte)(((ChoiceGroup)f.get(2)).getSelectedIndex()&1);
                        // Parsed as hex, e.g. "FF00" gives 65280; text that does not parse leaves
                        // the previous background.
                        try {I.background = Integer.parseInt(((TextField)f.get(3)).getString(), 16);}
                        catch (NumberFormatException e) {}
                        // Runs only when the settings form is closed with Back.
                        book.stop();
                    }
                } catch (Exception e) {}
                display.setCurrent(ChapterList);
            } 
        } 
    }
    public void searchDialog() {
        // Holds at most 100 characters; isColor is a constant true, so the ANY constraint is
        // always used.
        Displayable d = new TextBox(findCommand.getLabel(), searchText, 100, 
            isColor ? TextField.ANY : TextField.INITIAL_CAPS_SENTENCE);
        display.setCurrent(d);
        d.addCommand(findCommand);
        d.addCommand(backCommand);
        d.setCommandListener(this);
    }
    public void Next() {
        // Selected index plus one is the next list index and plus two is its resource, e.g.
        // selected 2 ("/3") opens "/4"; on the last chapter nothing happens.
        int n = ChapterList.getSelectedIndex() + 1;
        if (n < ChapterList.size()) {
            book.stop();
            ChapterList.setSelectedIndex(n, true);
            book.ShowBook("/" + Integer.toString(n + 1));
        }
    }
    public void InfoDialog(int line, int lineCount, int charCount, char delay) {
        Form f = new Form(infoTitle);
        // Minutes since midnight UTC, e.g. t = 605 prints 10:05, with minutes written as tens and
        // units digits so they always take two places.
        long t = System.currentTimeMillis() / 60000 % (24 * 60);
        f.append(infoLabels[0] + ": " + (t / 60) + ':' 
            + ((t % 60) / 10) + ((t % 60) % 10) + "\n"
		    + infoLabels[1] + ":\n  " + line
		    + " (" + (lineCount > 1 ? ((line * 100) / (lineCount - 1)) : 0)
		    + "%)\n" + infoLabels[2] + ":\n  " + lineCount
		    + " (" + charCount + " \u0441\u0438\u043C\u0432\u043E\u043B\u043E\u0432)\n" + modeLabel + ":\n  "
		    + (int)delay + " \u043C\u0441");
        display.setCurrent(f);
        f.addCommand(backCommand);
        f.setCommandListener(this);
    }
}
