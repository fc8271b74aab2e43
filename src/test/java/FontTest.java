/*
 * Tests the game's bitmap font inside the emulator by calling its methods through reflection and
 * drawing into mutable images. One font built before the tests is shared by both. call finds a
 * method by name, and ink turns a band of pixel rows into the horizontal extent of any non-white
 * pixel, so wrapping and centring are judged from the pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontTest
{
    private static Object font;

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
        font = Emulator.gameClass("BitmapFont").getConstructor(String.class, int.class).newInstance("font", 0);
    }

    /**
     * Matches by name only, so the first public method with that name is invoked whatever its
     * parameters; a wrong argument count or type makes invoke throw.
     */
    private static Object call(String method, Object... args) throws Exception
    {
        for (java.lang.reflect.Method m : font.getClass().getMethods())
        {
            if (m.getName().equals(method))
            {
                return m.invoke(font, args);
            }
        }

        throw new NoSuchMethodException(method);
    }

    // x of the first and the last inked pixel in rows top to bottom - 1, or -1s where none
    private static int[] ink(Image image, int top, int bottom)
    {
        int[] rgb = new int[image.getWidth() * (bottom - top)];
        image.getRGB(rgb, 0, image.getWidth(), 0, top, image.getWidth(), bottom - top);
        int[] span = { -1, -1 };

        for (int i = 0; i < rgb.length; i++)
        {
            // Alpha is masked off: a new mutable MIDP image is white, and any pixel whose colour
            // is not exactly white counts as ink.
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF)
            {
                int x = i % image.getWidth();
                // Rows are scanned one after another, so x jumps back at each row and both ends
                // need min and max.
                span[0] = span[0] < 0 ? x : Math.min(span[0], x);
                span[1] = Math.max(span[1], x);
            }
        }

        return span;
    }

    @Test
    public void wrappedTextBreaksAtSpacesAndLineBreaksWithinTheWidth() throws Exception
    {
        StringBuffer text = new StringBuffer("one two three four five six seven eight\nnine");
        int lines = (Integer) call("measureWrapped", text, 0, 0, 60);
        assertTrue(lines >= 4);
        assertEquals(2, (int) (Integer) call("measureWrapped", new StringBuffer("one two\nthree"), 0, 0, 60));

        // Lines are taken to be 13 pixels tall, with one spare band below the last line that must
        // stay blank.
        Image image = Image.createImage(128, 13 * (lines + 1));
        call("drawWrapped", image.getGraphics(), text, 0, 0, 60);

        for (int line = 0; line < lines; line++)
        {
            int[] span = ink(image, 13 * line, 13 * line + 13);
            assertTrue("line " + line, span[0] >= 0 && span[1] < 60);
        }

        assertEquals(-1, ink(image, 13 * lines, 13 * lines + 13)[0]);
    }

    @Test
    public void centredTextIsCentredOnX() throws Exception
    {
        Image image = Image.createImage(128, 20);
        call("draw", image.getGraphics(), new StringBuffer("centred"), 64, 2, Graphics.HCENTER);
        int[] span = ink(image, 0, 20);
        assertTrue(span[0] > 30);
        // The two ends must sum to about the width, which puts the middle within 1.5 pixels of x
        // 64; for example, ink from 40 to 88 sums to 128.
        assertTrue(Math.abs(span[0] + span[1] - 128) <= 3);
    }
}
