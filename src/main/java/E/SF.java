package E;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Класс, предназначенный для использования нестандартных шрифтов
 * (как мобильных, так и загружаемых)
 */
final class SF {

    private byte size;  // цифровой размер
    private byte height;    // высота шрифта
    private Image fontImage = null; // изображение шрифта
    private short[] offsets = null; // их границы (без интервалов)
    private final String charSet = ""; // дополнительные символы
    private final ML owner; // родитель
    private Font font = null; // мобильный шрифт

    /**
     * Конструктор. 
     * "Устанавливает" мелкий шрифт, чтобы избежать ошибок
     * @param source экземпляр родителя
     */
    public SF(ML source) {
        owner = source; // родитель
        setSize((byte)1, 0xffffff); // размер по умолчанию
    }
    // поддержка только английского и русского
    private int glyphIndex(char ch) { // индекс в fontImage и offsets
        if (ch >=32 && ch <=126) return ch - 32;
        else if (ch >= 1040 && ch <= 1103) return ch - 1040 + 32 + 95;
        else if (ch < 32) return offsets.length - 2;
        else {
            int i = charSet.indexOf(ch);
            if (i >= 0) return i + 96 - 1;
            else return offsets.length - 2; //  неизвестный символ
        }
    }
    
    /**
     * Получить высоту. В отличие от мобильных шрифтов,
     * учитывает только высоту символа без пробела под ним.
     * @return высота
     */
    public byte getHeight() {
        return height;
    }
    /**
     * Получить размер
     * @return размер. 0 - загружаемый, 1 - мелкий, 2 - средний, иначе крупный
     */
    public byte getSize() {
        return size;
    }
    /**
     * Установить размер
     * @param size0 размер. 0 - загружаемый, 1 - мелкий, 2 - средний, иначе крупный
     * @param color цвет (не используется)
     */
    public void setSize(byte size0, int color) {
        font = null;
        if (size0 == 0) { // загружаемый
            try {
                fontImage = Image.createImage("/Images/Font" + size0 + ".png");
                size = size0;
                height = (byte) fontImage.getHeight();
                // ширины символов, по два на знак
                StringBuffer widths = new StringBuffer("");
                int charPos = 0;
                offsets = new short[224 + 2];
                offsets[0] = 0;
                for (int i = 0; i < widths.length(); i++) {
                    char ws = widths.charAt(i);
                    offsets[charPos + 1] = (short)(offsets[charPos]
                            + (ws & 15));
                    offsets[charPos + 2] = (short)(offsets[charPos + 1]
                            + ((ws & (15 << 4)) >> 4));
                    charPos += 2;
                }
                return;
            } catch (Exception e) {
                size0 = 1;
            }
        }
        size = size0 == 0 ? 1 : size0;
        fontImage = null;
        font = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                size == 1 ? Font.SIZE_SMALL : 
                    size == 2 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
        height = (byte) (font.getHeight() - size);
        offsets = new short[224 + 2];
        offsets[0] = 0;
        offsets[224] = 0;
        offsets[224+1] = 0;
        // границы символов по ширинам мобильного шрифта
        for (char v = ' '; v <= '\u00ff'; v++) {
            char ch = v;
            if (ch >= '\u00c0') ch += '\u0410' - '\u00c0';
            else if (ch >= '\u00a0') ch = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457"
                    .charAt(ch - '\u00a0');
            int i = glyphIndex(ch);
            if (i < offsets.length - 2)
                offsets[i + 1] = (short)(offsets[i] + font.charWidth(ch)
                    - 1);
        }

    }

    /**
     * Отрисовать строку
     * @param g куда
     * @param s что
     * @param x0 начиная с (слева направо)
     * @param y0 с этого y
     */
    public void drawString(Graphics g, String s, int x0, int y0) {
        if (fontImage != null) {
            int cH = g.getClipHeight(), cW = g.getClipWidth(),
                    cX = g.getClipX(), cY = g.getClipY(); 
            for (int i = 0; i < s.length(); i++) {
                int ind = glyphIndex(s.charAt(i));
                short c1 = offsets[ind],
                        c2 = offsets[ind + 1];
                int w = c2 - c1;
                g.setClip(x0, y0, w, height);
                g.drawImage(fontImage, x0 - c1, y0, Graphics.LEFT | Graphics.TOP);
                x0 += w + 1;
            }
            g.setClip(cX, cY, cW, cH);
        } else {
            g.setFont(font);
            g.drawString(s, x0, y0, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Получить ширину символа
     * @param ch символ
     * @return ширина в пикселях
     */
    public int charWidth(char ch) {
        int ind = glyphIndex(ch);
        return offsets[ind + 1] - offsets[ind] + 1;
    }
    
    /**
     * Получить ширину строки
     * @param s строка
     * @return ширина в пикселях
     */
    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += charWidth(s.charAt(i));
        return w;
    }
}
