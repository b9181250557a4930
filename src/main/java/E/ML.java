package E;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ML extends MIDlet implements CommandListener {
    public final boolean isColor = true;
    public final boolean isLight = false;
    public final boolean bPr = true;
    public final boolean bRg = true;
    public final boolean bRu = true;
    private BS book = new BS(this);
    private String searchText;
    private Display display;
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
    private final Command infoCommand;
    public String strProtected = 
        "\u041A\u043D\u0438\u0433\u0430 \u043F\u043E\u0432\u0440\u0435\u0436\u0434\u0435\u043D\u0430\n\n";
    public String strDoRegister = "";
    public String strLoading = "\u043F\u043E\u0434\u0433\u043E\u0442\u043E\u0432\u043A\u0430...";
    private String emptySearch = "";
    public String strNotFound = "\u0422\u0435\u043A\u0441\u0442 \u043D\u0435 \u043D\u0430\u0439\u0434\u0435\u043D";
    private String infoTitle = "";
    private String [] infoLabels = {"","",""};
    private String helpText = "";
    private String displayLabel = "";
    private String [] displayOptions = {"","","",""};
    private String modeLabel = "";
    private String [] modeOptions = {
        "\u0441 \u043F\u043E\u0434\u0441\u0432\u0435\u0442\u043A\u043E\u0439",
        "\u0432\u0441\u0435\u0433\u0434\u0430 \u0441\u0432\u0435\u0442",
        "\u0441 \u0432\u0438\u0431\u0440\u0430\u0446\u0438\u0435\u0439"};
    private String splitLabel = "";
    private String [] splitOptions = {
        "\u043F\u043E \u0441\u043B\u043E\u0432\u0430\u043C",
        "\u043F\u043E \u0441\u043B\u043E\u0433\u0430\u043C"};
    private String bgColorLabel = "\u0426\u0432\u0435\u0442 \u0444\u043E\u043D\u0430";
    public ML() {
        ChapterList = new List(
            "\u0421\u043F\u0438\u0441\u043E\u043A \u0433\u043B\u0430\u0432", Choice.IMPLICIT);
        selectCommand = new Command("", Command.OK, 1);
        settingsCommand = new Command("", Command.SCREEN, 1);
        helpCommand = new Command("", Command.SCREEN, 2);
        aboutCommand = new Command("O \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0435", 
            Command.SCREEN, 3);
        exitCommand = new Command("", Command.SCREEN, 4);
        findCommand = new Command("", Command.OK, 1);
        backCommand = new Command("", Command.BACK, 1);
        infoCommand = new Command("", Command.OK, 1);
        display = Display.getDisplay(this);
    }
    public void startApp() {
        Displayable d = display.getCurrent();
        if (d == null) {
            boolean b = false;
            for(int i=1; i<=100; i++) { // читаем оглавление
                try {
                    ChapterList.append(book.ReadTitle(
                        "/" + Integer.toString(i)), null);
                    if (!b) {b = true; ChapterList.addCommand(selectCommand);}
                } catch (Exception e) {break;}
            }
            ChapterList.addCommand(settingsCommand);
            ChapterList.addCommand(helpCommand);
            ChapterList.addCommand(aboutCommand);
            ChapterList.addCommand(exitCommand);
            ChapterList.setCommandListener(this);
            if (b) ChapterList.setSelectedIndex(book.chapter, false);
            d = ChapterList;
            try {
                Canvas splash = (Canvas)Class.forName("E.Splash").newInstance();
                splash.equals(this);
                splash.equals(ChapterList);
                d = splash;
            } catch (Exception e) {}
        } 
        display.setCurrent(d);
    }

    public void pauseApp() {
        book.stop();
    }

    public void destroyApp(boolean unconditional) {
        book.stop();
    }
    void exitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }
    public void commandAction(Command c, Displayable d) {
        if (d == ChapterList) { // список глав
            if (c == selectCommand || c == List.SELECT_COMMAND) {
                display.setCurrent(book);
                book.ShowBook("/" + Integer.toString(ChapterList.
                    getSelectedIndex() + 1));
                book.addCommand(infoCommand);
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
                ChoiceGroup g = new ChoiceGroup(displayLabel, Choice.EXCLUSIVE, displayOptions, null);
                f.append(g);
                g.setSelectedIndex(I.f, true);
                g = new ChoiceGroup(modeLabel, ChoiceGroup.MULTIPLE, modeOptions, null);
                f.append(g);
                g.setSelectedIndex(0, (I.l&1)!=0);
                g.setSelectedIndex(1, (I.l&2)!=0);
                g.setSelectedIndex(2, I.v!=0);
                g = new ChoiceGroup(splitLabel, Choice.EXCLUSIVE, splitOptions, null);
                f.append(g);
                g.setSelectedIndex(I.c, true);
                f.append(new TextField(bgColorLabel, 
                    Integer.toHexString(I.b).toUpperCase(), 6, TextField.EMAILADDR));
                f.addCommand(backCommand);
                f.setCommandListener(this);
            } 
        } else if (((Screen)d).getTitle() == findCommand.getLabel()) { // поиск
            if (c == findCommand) {
                searchText = ((TextBox)d).getString();
                ((TextBox)d).setString(emptySearch); // очищаем
            }
            display.setCurrent(book);
            if (c == findCommand && searchText.length() > 0) 
                book.findText(searchText);
        } else if (c == backCommand) {
            if (((Form)d).getTitle() == infoTitle) {
                display.setCurrent(book);
            } else {
                try {
                    if (((Form)d).getTitle() == settingsCommand.getLabel()) {
                        Form f = (Form)d;
                        I.f = (byte)(((ChoiceGroup)f.get(0)).getSelectedIndex()&3);
                        ChoiceGroup g = (ChoiceGroup)f.get(1);
                        I.l = (byte)((g.isSelected(0)?1:0)+(g.isSelected(1)?2:0));
                        I.v = g.isSelected(2)?(byte)1:(byte)0;                        
                        I.c = (byte)(((ChoiceGroup)f.get(2)).getSelectedIndex()&1);
                        try {I.b = Integer.parseInt(((TextField)f.get(3)).getString(), 16);}
                        catch (NumberFormatException e) {}
                        book.stop();
                    }
                } catch (Exception e) {}
                display.setCurrent(ChapterList);
            } 
        } 
    }
    public void searchDialog() {
        Displayable d = new TextBox(findCommand.getLabel(), searchText, 100, 
            isColor ? TextField.ANY : TextField.INITIAL_CAPS_SENTENCE);
        display.setCurrent(d);
        d.addCommand(findCommand);
        d.addCommand(backCommand);
        d.setCommandListener(this);
    }
    public void Next() {
        int n = ChapterList.getSelectedIndex() + 1;
        if (n < ChapterList.size()) {
            book.stop();
            ChapterList.setSelectedIndex(n, true);
            book.ShowBook("/" + Integer.toString(n + 1));
        }
    }
    public void InfoDialog(int n, int m, int g, char b) {
        Form f = new Form(infoTitle);
        long t = System.currentTimeMillis() / 60000 % (24 * 60);
        f.append(infoLabels[0] + ": " + (t / 60) + ':' 
            + ((t % 60) / 10) + ((t % 60) % 10) + "\n"
		    + infoLabels[1] + ":\n  " + n
		    + " (" + (m > 1 ? ((n * 100) / (m - 1)) : 0)
		    + "%)\n" + infoLabels[2] + ":\n  " + m
		    + " (" + g + "" + modeLabel + ":\n  "
		    + (int)b + "");
        display.setCurrent(f);
        f.addCommand(backCommand);
        f.setCommandListener(this);
    }
}
