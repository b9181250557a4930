package E;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class BS extends Canvas implements Runnable, CommandListener
{
	private ML owner;
	private SF font;
	/**
	 * run() keeps looping only while its own thread is this field, so stop() setting it to null,
	 * or start() replacing it, retires the older worker.
	 */
	private volatile Thread worker = null;
	/**
	 * width is one pixel less than the canvas width; pageStart is the char offset of the top
	 * visible line and lineIndex is that line's number.
	 */
	private int width, height, pageStart, lineIndex;
	private final short bufferSize = 128;
	/**
	 * One signed byte per wrapped line: its char count, negated when the line ends in a hyphenated
	 * word.
	 */
	private byte[] lineLengths = new byte[bufferSize];
	private int lineLengthsCapacity = bufferSize;
	/**
	 * lineCount is how many lines have been wrapped so far; textPos is the char offset where the
	 * next unwrapped line begins.
	 */
	private int lineCount = 0;
	private int textPos = 0;
	/**
	 * waitState bit 0 is set while the worker waits between auto-scroll steps, and bit 1 while the
	 * canvas is hidden; autoScroll is nonzero while auto-scroll is on.
	 */
	private byte lineHeight, waitState = 0, autoScroll;
	private char[] bookmarks = new char[10];		// [0] - last position, [1..9] - bookmarks
	/**
	 * 1 after '*', 2 after '#': the next digit 1..9 then saves or jumps to that bookmark slot.
	 */
	private byte pendingKey = 0;
	private int loadProgress = 1;					// > 0 - load progress
	                                                // == 0 - show work page
	private String bookName;
	private Image logo = null;
	private Player player = null;
	public byte chapter = 0;

	private char[] text = null;
	private int textLength;

	// char kinds
	private final byte vowelKind = 0;
	private final byte consonantKind = 1;
	private final byte softKind = 2;
	private final byte punctKind = 3;
	private final byte newlineKind = 4;
	private final byte otherKind = 5;

	private final String punctuation = "\'!,?.-:;\"\'";
	private final String vowels = "eEyYuUiIoOaAjJ\u0443\u0423\u0435\u0415\u0451\u0401\u044b\u042b\u0430\u0410\u043e\u041e\u044d\u042d\u044f\u042f\u0438\u0418\u044e\u042e";
	private final String softSigns = "\u0439\u0419\u044a\u042a\u044c\u042c";
	// CP1251 bytes 0xA0..0xBF, followed by replacements for 0x91..0x97
	private final String cp1251High = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457`'\u00ab\u00bb\u00b7--";
	/**
	 * Caps the char array allocated from the resource's length header.
	 */
	private int maxTextLength = 100000;

	/**
	 * Settings record 1 of store "$" must be exactly 10 bytes, laid out as stop() writes it:
	 * scrollDelay little-endian in bytes 0-1, then light, hyphenation, vibration, fontSize,
	 * chapter, then a 24-bit background in bytes 7-9. Any other length or store error leaves the
	 * defaults in I.
	 */
	BS(ML owner)
	{
		this.owner = owner;
		font = new SF(owner);
		// The rightmost two columns, width-1 and width, hold the scroll bar.
		width = getWidth() - 1;
		height = getHeight();
		try
		{
			RecordStore userSettings = RecordStore.openRecordStore("$", true);
			if (userSettings.getNumRecords() > 0)
			{
				byte[] data = userSettings.getRecord(1);
				if (data.length == 10)
				{
					I.scrollDelay = (char)((data[0] & 0xFF) + ((data[1] & 0xFF) << 8));
					I.light = data[2];
					I.hyphenation = data[3];
					I.vibration = data[4];
					I.fontSize = data[5];
					chapter = data[6];
					I.background = (data[7] & 0xFF) + ((data[8] & 0xFF) << 8) +
						((data[9] & 0xFF) << 16);
				}
			}
			userSettings.closeRecordStore();
		}
		catch (RecordStoreException e)
		{}
		try
		{
			logo = Image.createImage("/Images/Reader.png");
		}
		catch (Exception ex)
		{}
	}

	/**
	 * BACK acts like key -7 (leave for the chapter list); any other command acts like -6 (page
	 * down, or advance auto-scroll at once).
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType() == Command.BACK)
		{
			keyRepeated(-7);
		}
		else
		{
			keyRepeated(-6);
		}
	}

	/**
	 * Skips the three-byte length header, then decodes CP1251 bytes until a newline, a zero byte,
	 * end of stream or 50 chars. Bytes from 0xC0 map linearly onto Cyrillic from U+0410, so 0xC1
	 * becomes U+0411.
	 */
	public String ReadTitle(String fileName) throws Exception
	{
		InputStream is = getClass().getResourceAsStream(fileName);
		StringBuffer title = new StringBuffer();
		is.read();
		is.read();
		is.read();
		int k = is.read();
		while (k > 0 && title.length() < 50)
		{
			if (k >= 0xC0)
			{
				k = k - 0xC0 + '\u0410';
			}
			else if (k >= 0xA0)
			{
				k = cp1251High.charAt(k - 0xA0);
			}
			if (k == '\n')
			{
				break;
			}
			title.append((char)k);
			k = is.read();
		}
		is.close();
		return title.toString();
	}

	/**
	 * Returns false only when the trailing checksum does not match. On an exception the exception
	 * text becomes the book and the result stays true.
	 */
	private boolean loadText(String name)
	{
		boolean b = true;
		text = null;
		textLength = 0;
		try
		{
			int h, k;
			int sum = 0;
			InputStream is = getClass().getResourceAsStream(name);
			// The char count is little-endian, e.g. bytes 0x10 0x27 0x00 give 10000.
			k = is.read() + ((is.read() & 0xFF) << 8) + ((is.read() & 0xFF) << 16);
			if (k > maxTextLength)
			{
				k = maxTextLength;
			}
			text = new char[k];
			h = is.read();
			k = 0;
			// Stops at a zero byte, at end of stream, or once the array is full, and h is then the
			// byte that ended the body.
			while (h > 0 && k < text.length)
			{
				sum += h;
				if (h >= 0xC0)
				{
					h = h - 0xC0 + '\u0410';
				}
				else if (h >= 0xA0)
				{
					h = cp1251High.charAt(h - 0xA0);
				}
				else if (h >= 0x91 && h <= 0x97)
				{
					// typographic quotes, bullet and dashes (0x91..0x97)
					h = cp1251High.charAt(h - 0x91 + 0x20);
				}

				text[k++] = (char)h;
				h = is.read();
			}
			// The bytes after the body must spell k in base 58, least significant digit first,
			// each digit written as 'A' plus its value. For example k = 59 expects 'B' then 'B'.
			k = sum ^ text.length ^ 0x4C6ADC6A; // checksum
			while (k > 0)
			{
				int r = k % 58 + (int)'A';
				if ((char)h == (char)r)
				{
					h = is.read();
				}
				else
				{
					b = false;
					break;
				}
				k /= 58;
			}
			is.close();
		}
		catch (Exception ex)
		{
			String message = ex.getMessage();
			text = (message != null ? message : ex.toString()).toCharArray();
		}
		textLength = text.length;
		return b;
	}

	public void paint(Graphics g)
	{
		g.setColor(I.background);
		g.fillRect(0, 0, width + 1, height);
		g.setColor(0x000000);
		if (loadProgress == 0)
		{
			int start = pageStart, size, yCo;
			boolean hyphen;
			int l = 0;
			// The first line is offset by half the spare pixels: with height 100 and lineHeight
			// 12, yCo starts at 2 and eight lines fit.
			for (yCo = (height % lineHeight) >> 1;
				yCo + lineHeight <= height; yCo += lineHeight)
			{
				if ((size = measureLine(lineIndex + l)) == 0)
				{
					break;
				}
				// A negative length marks a hyphenated line, and a '-' is drawn right after the
				// string's width.
				hyphen = (size < 0);
				if (hyphen)
				{
					size = -size;
				}
				// a trailing '\n' is not drawn
				String str = new String(text, start, size - (text[start + size - 1] == '\n' ? 1 : 0));
				font.drawString(g, str, 1, yCo);
				if (hyphen)
				{
					int k = font.stringWidth(str);
					font.drawString(g, "-", k + 1, yCo);
				}
				start += size;
				l++;
			}

			// scroll bar
			g.setColor(0x9999CC);
			g.fillRect(width - 1, 0, 2, height);
			// The thumb spans lines lineIndex to lineIndex+l, scaled over lineCount-1. With height
			// 106, lineCount 101, lineIndex 50 and l 8, top is 51 and bottom is 60. A span of at
			// least 1 avoids division by zero for one-line texts.
			int span = Math.max(lineCount - 1, 1);
			int top = (height - 6) * lineIndex /
				span + 1;
			int bottom = (height - 6) * (lineIndex + l) /
				span + 2;
			g.setColor(0xFFFFFF);
			g.fillRect(width - 1, top, 2, bottom - top + 3);
			g.setColor(0x0000CC);
			g.fillRect(width - 1, top + 1, 2, bottom - top + 1);
		}
		else
		{   // Loading ...
			// The loading bar fills in proportion to loadProgress/textLength, which also shows the
			// search position during findText.
			int k = 1;
			if (logo != null)
			{
				g.drawImage(logo, k, 8 + (lineHeight - 10) / 2,
					Graphics.LEFT | Graphics.VCENTER);
			}
			font.drawString(g, "BookReader", 18, 5);
			k = 5 + lineHeight;
			font.drawString(g, owner.strLoading, 2, k);
			if (text != null && textLength > 0)
			{
				k += lineHeight;
				g.setColor(0x000000);
				g.drawRoundRect(3, k + 2, width - 7, 9, 2, 2);
				g.setColor(0x0000DC);
				g.fillRect(5, k + 4, (width - 10) * loadProgress / textLength, 6);
			}
		}
	}

	public void keyPressed(int key)
	{
		keyRepeated(key);
	}

	private void moveLines(int l)
	{
		if (l > 0)
		{
			while (l > 0 && measureLine(lineIndex + 1) != 0)
			{
				pageStart += Math.abs(measureLine(lineIndex));
				lineIndex++;
				l--;
			}
			if (l > 0)
			{
				owner.Next();
			}
		}
		else
		{
			while (lineIndex > 0 && l < 0)
			{
				l++;
				lineIndex--;
				pageStart -= Math.abs(measureLine(lineIndex));
			}
		}
	}

	public void ShowBook(String bookName)
	{
		this.bookName = bookName;
		start();
	}

	/**
	 * The line table is rebuilt from scratch because the font size, and so line widths, may have
	 * changed.
	 */
	synchronized void start()
	{
		text = null;
		textLength = 0;
		pageStart = lineIndex = 0;
		loadProgress = 1;
		lineLengths = new byte[bufferSize];
		lineLengthsCapacity = bufferSize;
		lineCount = textPos = 0;
		autoScroll = 0;
		// The chapter is the number after the name's first char minus one; a tail of "3" gives 2.
		// A non-numeric tail throws NumberFormatException.
		chapter = (byte)(Byte.parseByte(bookName.substring(1)) - 1);
		font.setSize(I.fontSize, I.fontSize);
		lineHeight = font.getHeight();
		for (int b = bookmarks.length - 1; b >= 0; b--)
		{
			bookmarks[b] = 0;
		}
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Both stores are deleted and recreated, so the new data is always record 1, which is where
	 * the constructor and run() read it.
	 */
	synchronized void stop()
	{
		if (worker != null)
		{
			autoScroll = 0;
			worker = null;
			try
			{
				// Only the first 15 bits of the line index are kept.
				bookmarks[0] = (char)(lineIndex & 0x7FFF);
				try
				{
					RecordStore.deleteRecordStore(bookName);
				}
				catch (RecordStoreNotFoundException ex0)
				{}
				RecordStore bookmarkStore = RecordStore.openRecordStore(bookName, true);
				// Each bookmark takes two little-endian bytes, giving the 20-byte record that
				// run() accepts.
				byte[] data = new byte[bookmarks.length * 2];
				for (int b = bookmarks.length - 1; b >= 0; b--)
				{
					int l = bookmarks[b];
					data[b * 2] = (byte) l;
					data[b * 2 + 1] = (byte)(l >> 8);
				}
				bookmarkStore.addRecord(data, 0, data.length);
				bookmarkStore.closeRecordStore();
			}
			catch (RecordStoreException ex1)
			{}
		}
		// Settings are saved even when no worker was running.
		try
		{
			try
			{
				RecordStore.deleteRecordStore("$");
			}
			catch (RecordStoreNotFoundException ex2)
			{}
			RecordStore userSettings = RecordStore.openRecordStore("$", true);
			byte[] data = new byte[10];
			data[0] = (byte)(I.scrollDelay & 0xFF);
			data[1] = (byte)((I.scrollDelay >> 8) & 0xFF);
			data[2] = I.light;
			data[3] = I.hyphenation;
			data[4] = I.vibration;
			data[5] = I.fontSize;
			data[6] = chapter;
			data[7] = (byte)(I.background & 0xFF);
			data[8] = (byte)((I.background >> 8) & 0xFF);
			data[9] = (byte)((I.background >> 16) & 0xFF);
			userSettings.addRecord(data, 0, data.length);
			userSettings.closeRecordStore();
		}
		catch (RecordStoreException ex3)
		{}
		loadProgress = 1;
		text = null;
		textLength = 0;
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	/**
	 * The previous player is closed first, so at most one is held. true plays the vibra tone and
	 * false the light tone; failures are ignored.
	 */
	private void playSound(boolean b)
	{
		try
		{
			if (player != null)
			{
				player.close();
				player = null;
			}
			player = Manager.createPlayer(getClass().getResourceAsStream(b ? "/Audio/vibra.imy" : "/Audio/light.imy"),
										  "audio/imelody");
			player.prefetch();
			player.start();
		}
		catch (Exception ex)
		{}
	}

	public void run() // loads the book, then drives auto-scrolling
	{
		Thread me = Thread.currentThread();
		try
		{
			if (me == worker)
			{
				// Loading holds the monitor, so the synchronized start() and stop() wait until it
				// ends.
				synchronized (this)
				{
					repaint();
					// On a checksum mismatch the book text is replaced by owner.strProtected.
					if (!loadText(bookName))
					{
						text = owner.strProtected.toCharArray();
						textLength = text.length;
					}
					try
					{
						RecordStore bookmarkStore = RecordStore.openRecordStore(bookName, true);
						if (bookmarkStore.getNumRecords() > 0)
						{
							byte[] data = bookmarkStore.getRecord(1);
							if (data.length == 20)
							{
								for (int b = bookmarks.length - 1; b >= 0; b--)
								{
									this.bookmarks[b] =
										(char)((data[b * 2] & 0xFF) + ((data[b * 2 + 1] & 0xFF) << 8));
								}
							}
						}
						bookmarkStore.closeRecordStore();
					}
					catch (RecordStoreException ex0)
					{}
					// Every line is wrapped up front so lineCount is the full total for the scroll
					// bar, key 7 and "%" search. The screen is redrawn every 100 lines.
					int l, n = 0;
					while ((l = measureLine(n)) != 0)
					{
						loadProgress += Math.abs(l);
						if (n % 100 == 0)
						{
							repaint();
						}
						n++;
					}

					// Restores the last reading position saved by stop().
					moveLines(bookmarks[0]);
					loadProgress = 0;
					repaint();
				}
			}
			while (me == worker)
			{
				if (autoScroll > 0 && I.scrollDelay > 0)
				{
					synchronized (this)
					{
						if ((I.light & 1) > 0)
						{
							playSound(false);
						}
						// wait releases the monitor, and a notify from keyRepeated cuts the delay
						// short. While the canvas is hidden (bit 1) the worker polls every 200 ms,
						// so no page turns happen until showNotify clears that bit.
						waitState = 1;
						this.wait(I.scrollDelay);
						while (this.waitState != 1)
						{
							this.wait(200);
						}
						waitState = 0;
						if (autoScroll > 0 && worker == me)
						{
							if (I.vibration > 0)
							{
								playSound(true);
							}
							// Key '9' would switch auto-scroll off because it was on, so
							// autoScroll is set back to 1 right after.
							keyRepeated('9');
							autoScroll = 1;
						}
					}
				}
				else
				{
					// When idle the worker keeps spinning with yield until stop() clears worker.
					Thread.yield();
				}
			}
		}
		catch (InterruptedException ex)
		{}
	}

	public void keyRepeated(int key)
	{
		// Keys are ignored while loading or searching.
		if (loadProgress > 0) return;
		if (key >= Canvas.KEY_NUM1 &&
		   key <= Canvas.KEY_NUM9 && pendingKey != 0)
		{
			if (pendingKey == 1)     // *
			{
				// A digit after '*' stores the current line in slot 1..9; after '#' it jumps there
				// from the top. key is then set to 0, which matches no case.
				bookmarks[key - Canvas.KEY_NUM1 + 1] = (char)(lineIndex & 0x7FFF);
			}
			else     // #
			{
				lineIndex = pageStart = 0;
				moveLines(bookmarks[key - Canvas.KEY_NUM1 + 1]);
			}
			key = 0;
		}
		pendingKey = 0;
		// At the end, auto-scroll is turned off by any key that doesn't return early or clear
		// wasOn. Keys 4 and 6 clear wasOn, so changing the speed keeps it running.
		boolean wasOn = (autoScroll != 0);
		// negative codes are the device's soft and navigation keys
		switch (key)
		{
		case -1:
		case Canvas.KEY_NUM2:
			moveLines(-1);
			break;
		case Canvas.KEY_NUM1:
			if (lineIndex > 0)
			{
				lineIndex = pageStart = 0;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			moveLines(1);
			break;
		case -3:
		case Canvas.KEY_NUM3:
			// Pages back by whole screen lines, e.g. 100/12 = 8.
			moveLines(-height / lineHeight);
			break;
		case Canvas.KEY_NUM7:
			moveLines(lineCount - lineIndex - 1);
			break;
		case Canvas.KEY_NUM5:
			// Turning it on pages forward at once. Turning it off wakes a waiting worker so it
			// sees autoScroll is 0.
			autoScroll = wasOn ? (byte)0 : (byte)1;
			if (!wasOn)
			{
				moveLines(height / lineHeight);
				repaint();
			}
			else if (waitState == 1)
			{
				synchronized (this)
				{
					this.notify();
				}
			}
			return;
		case -6:
			if (wasOn)
			{
				// While auto-scroll is on, this skips the rest of the delay and pages forward now.
				if (waitState == 1)
				{
					synchronized (this)
					{
						this.notify();
					}
				}
				return;
			}
			// falls through to page down
		case -4:
		case Canvas.KEY_NUM9:
			moveLines(height / lineHeight);
			break;
		case Canvas.KEY_NUM6:
			// The delay changes in 100 ms steps and stays within 200..65000 ms, which fits the
			// char type.
			if (I.scrollDelay > 200)
			{
				I.scrollDelay -= 100;
			}
			wasOn = false;
			break;
		case Canvas.KEY_NUM4:
			if (I.scrollDelay < 65000)
			{
				I.scrollDelay += 100;
			}
			wasOn = false;
			break;
		case Canvas.KEY_NUM0:
			owner.searchDialog();
			break;
		case -7:
			// Returns before repaint, since this canvas is being left.
			Display.getDisplay(owner).setCurrent(owner.ChapterList);
			stop();
			return;
		case -5:
			autoScroll = 0;
			owner.InfoDialog(this.lineIndex, this.lineCount, this.textLength, I.scrollDelay);
			break;
		case '*':
			pendingKey = 1;
			break;
		case '#':
			pendingKey = 2;
			break;
		}
		repaint();
		// Light bit 1 clicks on each key; bit 0 clicks on each auto-scroll step.
		if ((I.light & 2) > 0)
		{
			playSound(false);
		}
		if (wasOn)
		{
			autoScroll = 0;
			if (waitState == 1)
			{
				synchronized (this)
				{
					this.notify();
				}
			}
		}
	}

	protected void hideNotify()
	{
		// Marks the canvas as hidden so the auto-scroll worker holds off.
		waitState |= 2;
	}

	protected void showNotify()
	{
		waitState &= 1;
		repaint();
	}

	/**
	 * The vowel and soft-sign lists are checked before the letter ranges, so those letters are
	 * never consonants. Space, digits and other symbols are otherKind, which ends a word.
	 */
	private byte charKind(char c)
	{
		if (c == '\r' || c == '\n')
		{
			return newlineKind;
		}
		else if (vowels.indexOf(c) >= 0)
		{
			return vowelKind;
		}
		else if (softSigns.indexOf(c) >= 0)
		{
			return softKind;
		}
		else if (punctuation.indexOf(c) >= 0)
		{
			return punctKind;
		}
		else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ||
				 (c >= '\u0410' && c <= '\u042F') || (c >= '\u0430' && c <= '\u044F'))
		{
			return consonantKind;
		}
		return otherKind;
	}

	// Returns the length of the given line, negative when the line ends
	// with a hyphenated word, 0 past the end of the text.
	private int measureLine(int line)
	{
		byte result = 0;
		if (this.lineCount > line)
		{
			result = lineLengths[line];
		}
		else
		{
			// Wraps lines in order until the requested index exists; the table grows by bufferSize
			// entries when full.
			while (this.lineCount <= line && textPos < textLength)
			{
				if (this.lineCount >= lineLengthsCapacity)
				{ // grow the table of line lengths
					byte[] newLineLengths = new byte[lineLengthsCapacity + bufferSize];
					System.arraycopy(lineLengths, 0, newLineLengths, 0, lineLengthsCapacity);
					lineLengthsCapacity += bufferSize;
					lineLengths = newLineLengths;
				}
				lineLengths[this.lineCount] = 0;
				int x = textPos;
				int l = 0;
				// lineWidth starts at 1 for the one-pixel left margin used by paint.
				int breakAt = 0, lineWidth = 1;
				byte vowel = 0, consonant = 0;
				boolean hyphenate = false;
				while (lineWidth < width - 1 &&
					   x + l < textLength)
				{
					char c = text[x + l];
					int kind = charKind(c);
					// End of line
					if (kind == newlineKind)
					{
						// The newline counts as part of the line and ends it.
						breakAt = ++l;
						break;
					}
					if (I.hyphenation > 0)
					{ // syllable-based hyphenation
						switch (kind)
						{
						case otherKind:
							// End of word
							breakAt = l;
							consonant = vowel = 0;
							break;
						case vowelKind:
							vowel++;
							break;
						case consonantKind:
							consonant++;
							// A break is allowed before a consonant once a vowel has been seen and
							// either 2+ consonants precede a vowel or 4+ precede a letter. For
							// "salto", the break falls before 't', giving "sal-to".
							if (vowel > 0 && (x + l + 1) < textLength)
							{
								if ((consonant > 1 &&
								  charKind(text[x + l + 1]) == vowelKind) ||
								  (consonant > 3 && charKind(text[x + l + 1]) < punctKind))
								{ // syllable boundary
									consonant = 1;
									vowel = 0;
									breakAt = l;
								}
							}
							break;
						case softKind:
							consonant++;
							break;
						}
					}
					int w = font.charWidth(c);
					if (lineWidth + w <= width - 1)
					{
						l++;
						switch (kind)
						{
						case otherKind:
							// An otherKind char that fits, such as a space, ends a word, so the
							// line may break right after it.
							breakAt = l;
							vowel = consonant = 0;
							break;
						}
						lineWidth += w;
					}
					else
					{
						if (breakAt == 0)
						{
							// With no break point found, the word is cut at the width limit.
							breakAt = l;
						}
						break; // line is full
					}
				}
				if (breakAt == 0 || textLength == x + l)
				{
					breakAt = l;
				}
				// A break landing on a space takes that space into this line with no hyphen.
				// Otherwise a hyphen is shown only when letters (kinds up to softKind) lie on both
				// sides of the break.
				if (textLength > x + breakAt + 1)
				{
					char cx = this.text[x + breakAt];
					int b1 = charKind(this.text[x + breakAt - 1]);
					int b2 = charKind(cx);
					if (cx == ' ')
					{
						if (b1 != newlineKind)
						{
							breakAt++;
							hyphenate = false;
						}
						else
						{
							hyphenate = (b1 <= softKind && b2 <= softKind);
						}
					}
					else
					{
						hyphenate = (b1 <= softKind && b2 <= softKind);
					}
				}
				this.textPos += breakAt;
				lineLengths[this.lineCount] = (byte)(
					hyphenate ? -breakAt : breakAt);
				this.lineCount++;
			}
			if (this.lineCount > line)
			{
				result = lineLengths[line];
			}
		}
		return result;
	}

	/**
	 * Maps Cyrillic а..я by subtracting 0x20 and ё to Ё; anything else goes to
	 * Character.toUpperCase. findText uses it to match case-insensitively.
	 */
	private char upperCase(char c)
	{
		if (c >= '\u0430' && c <= '\u044F')
		{
			return (char)(c - 0x20);
		}
		else if (c == '\u0451')
		{
			return '\u0401';
		}
		return Character.toUpperCase(c);
	}

	public void findText(String query)
	{
		int k = 0, l, line;
		if (query.charAt(0) == '%' || query.charAt(0) == '#')
		{
			try
			{
				line = Integer.parseInt(query.substring(1));
				if (query.charAt(0) == '%')
				{
					line = (lineCount - 1) *
						(line < 0 ? 0 : line > 100 ? 100 : line) / 100;
				}
				lineIndex = pageStart = 0;
				moveLines(line);
				return;
			}
			catch (NumberFormatException ex)
			{}
		}
		String str = "";
		int length = query.length();
		for (int n = 0; n < length; n++)
		{
			str += upperCase(query.charAt(n));
		}
		// loadProgress holds the search position, so the loading screen
		// is shown and keys are ignored while searching
		loadProgress = 1;
		boolean found = false;
		// The scan starts at the top of the current page and moves one char at a time.
		loadProgress = pageStart;
		// Find
		while (loadProgress <= textLength - length)
		{
			found = true;
			for (int i = 0; i < length; i++)
			{
				if (upperCase(text[loadProgress + i]) != str.charAt(i))
				{
					found = false;
					break;
				}
			}
			if (found)
			{
				break;
			}
			loadProgress++;
		}
		if (found)
		{
			// scroll to the line holding the match
			k = pageStart;
			// Sums line lengths from the current line until the total passes the match offset,
			// then makes that line the top one.
			int l2 = lineIndex;
			while ((l = measureLine(l2)) != 0)
			{
				k += Math.abs(l);
				if (k > loadProgress)
				{
					moveLines(l2 - lineIndex);
					break;
				}
				l2++;
			}
		}
		else
		{ // not found
			// After the alert, the display returns to this canvas.
			Display.getDisplay(owner).setCurrent(
				new Alert(null, owner.strNotFound, null, AlertType.INFO), this);
		}
		loadProgress = 0;
		repaint();
	}
}
