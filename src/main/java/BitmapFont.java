import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one colour. The glyph art that the name points at is not shipped, so the text is
 * drawn in the handset's small proportional font. y is the top of the text; the anchor is
 * Graphics.LEFT or HCENTER.
 */
public class BitmapFont
{
    // pixels a line, the scroll step of the help screens
    private static final int LINE_HEIGHT = 13;

    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private final int colour;

    public BitmapFont(String name, int colour)
    {
        this.colour = colour;
    }

    public void draw(Graphics g, StringBuffer text, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(colour);
        // Callers pass only the horizontal anchor; adding TOP makes y the top edge, since
        // drawString wants one horizontal and one vertical anchor.
        g.drawString(text.toString(), x, y, anchor | Graphics.TOP);
    }

    public void drawWrapped(Graphics g, StringBuffer text, int x, int y, int width)
    {
        Vector lines = wrap(text, width);

        g.setFont(font);
        g.setColor(colour);

        for (int i = 0; i < lines.size(); i++)
        {
            // Lines step by LINE_HEIGHT, not by the font's own height.
            g.drawString((String) lines.elementAt(i), x, y + i * LINE_HEIGHT, Graphics.LEFT | Graphics.TOP);
        }
    }

    // the number of lines that drawWrapped draws
    public int measureWrapped(StringBuffer text, int x, int y, int width)
    {
        return wrap(text, width).size();
    }

    // breaks the text at line breaks, and at spaces so that no line is wider than width
    private Vector wrap(StringBuffer text, int width)
    {
        Vector lines = new Vector();
        String s = text.toString();
        String line = "";
        int start = 0;

        // The <= allows one more pass at the end, so empty text gives one empty line and a
        // trailing newline gives an empty last line.
        while (start <= s.length())
        {
            int space = s.indexOf(' ', start);
            int newline = s.indexOf('\n', start);
            int end = s.length();

            if (space >= 0)
            {
                end = space;
            }

            if (newline >= 0 && newline < end)
            {
                end = newline;
            }

            String word = s.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;

            // A word wider than width on its own still goes on a line unbroken, because an empty
            // line always takes the next word.
            if (line.length() > 0 && font.stringWidth(joined) > width)
            {
                lines.addElement(line);
                line = word;
            }
            else
            {
                line = joined;
            }

            // end equals newline only when a newline was found, as end is never -1.
            if (end == newline || end == s.length())
            {
                lines.addElement(line);
                line = "";
            }

            // Skips the space or newline that ended the word.
            start = end + 1;
        }

        return lines;
    }
}
