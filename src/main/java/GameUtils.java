/*
 * Static helpers shared across the game: per-tick key sampling with press detection, a wrapper for
 * drawing image regions, bounded random numbers and lookup of keyed text in resource files. Key
 * state lives in static fields, so readKeys must run once per tick before isPressed or isHeld are
 * read. Text lookup reads a resource byte by byte as ISO8859_1, optionally rebuilding UTF-8
 * sequences. It finds '#key~' ignoring case and returns the text up to the next '~', which
 * getTextParts can split on commas. Other static fields hold values shared by the game, such as
 * the stat bonuses and the sound setting.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// shared helpers: input, drawing, random numbers and text resources

public class GameUtils
{       
    public static Random random = new Random();
    
    // paint constants
    public static int softKeyIconX = 161;
    public static int softKeyIconY = 79;
    public static int dialogW = 161;
    public static int dialogH = 62;
    
    public static String messageText;

    // soft key codes, set by GameScreen.detectSoftKeys
    public static int leftSoftKey;

    public static int rightSoftKey;

    // resource paths of the play sprite sheet and the score popup image
    public static String levelSheet = "/level.png";

    public static String levelPopup = "/popup.png";
    
    public static String titleText;
    
    /**
     * The stat bonuses are zeroed when play starts and raised at each level advance in
     * GameLoop.updatePlay.
     */
    public static int power;
    
    public static int skill;
    
    public static int stamina;
    
    public static int timeBonus;

    /**
     * Loaded and saved together with the high scores.
     */
    public static boolean soundOn = true;

    public static int spareA = 0;
    
    public static int spareB = 0;
    
    // key states
    public static int keyStates;
    
    public static int prevKeyStates;
        
    public static int scratchA;
    
    public static int scratchB;
    
    public static boolean flagA = false;
    
    public static boolean flagB = false;
        
    public static boolean flagC = false;           
            
    public static int frameIndex = 0;
            
    /**
     * When false, readCharUtf8 returns each byte unchanged.
     */
    public static boolean utf8Enabled = false;
                  
    public static final byte[] utf8LeadTable =
    {
        1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 2, 2, 3, 4,
    };

    public static final int[] utf8MaskTable =
    {
        0, 0, 0x7F >> 2, 0x7F >> 3, 0x7F >> 4
    };

    public static void readKeys(GameScreen r)
    {
        // The previous state is copied before the new read, so isPressed reports only keys newly
        // down this tick. The soft key flags are cleared after use, so one soft key press counts
        // for a single reading.
        prevKeyStates = keyStates;
        keyStates = r.getKeyStates();

        // soft keys are mapped to bits above the game action bits
        if (r.leftSoftDown)
        {
            keyStates |= 0x10000;
        }

        if (r.rightSoftDown)
        {
            keyStates |= 0x20000;
        }

        r.leftSoftDown = false;
        r.rightSoftDown = false;
    }

    public static boolean isHeld(int key)
    {
        return (keyStates & key) != 0;
    }

    public static boolean isPressed(int key)
    {
        // A key held across two ticks counts as pressed on the first tick only.
        return (keyStates & key) != 0 && (prevKeyStates & key) == 0;
    }

    public static void drawRegion(Graphics g, Image i, int x, int y, int w, int h, int ax, int ay)
    {
        g.drawRegion(i, x, y, w, h, Sprite.TRANS_NONE, ax, ay, 0);
    }

    public static int nextRandom(int max)
    {
        // nextInt() % max lies between -(max-1) and max-1, so the result is 0 to max-1; a max of 0
        // throws ArithmeticException.
        return Math.abs(random.nextInt() % max);
    }

    // returns the text stored after "#key~" up to the next '~' in the given resource file
    public static String getText(String f, String currKey)
    {
        return findText(f, currKey);
    }

    public static String[] getTextParts(String f, String currKey, int keys)
    {
        // Splits the text on commas into exactly keys strings; missing parts stay empty and text
        // after the last wanted part is ignored. For example, "a,b" with keys 3 gives {"a", "b",
        // ""}.
        String data = findText(f, currKey);

        // tokenize the text into 'keys' items
        StringBuffer buffer = new StringBuffer();
        buffer.append(data);

        int index = 0;
        boolean end = false;
        String[] arr = new String[keys];

        for (int i = 0; i < keys; i++)
        {
            arr[i] = "";
            end = index >= buffer.length();

            while (!end)
            {
                if (buffer.charAt(index) != ',')
                {
                    arr[i] += buffer.charAt(index);
                    index++;

                    if (index >= buffer.length())
                    {
                        end = true;
                    }
                }
                else
                {
                    end = true;
                    index++;
                }
            }
        }

        return arr;
    }
    
    private static int readCharUtf8(InputStreamReader f) throws IOException
    {
        int in;

        if (!utf8Enabled)
        {
            return f.read();
        }

        in = f.read();

        if (in < 0x80)
        {
            return in;
        }

        // The lead byte's top four bits pick an entry. Entry 2 reads one continuation byte and
        // entry 3 reads two, with the mask keeping the lead byte's payload bits. For example, 0xC3
        // then 0xA9 gives (3 << 6) | 0x29 = 233.
        byte bytes = utf8LeadTable[in >> 4];
        int mask;

        if ((bytes != 0) && (bytes != 4))
        {
            mask = bytes;
            in &= utf8MaskTable[mask];

            if (mask == 3)
            {
                in <<= 6;
                in |= f.read() & 0x3F;          // continuation byte: keep the low 6 bits
            }

            in <<= 6;
            in |= f.read() & 0x3F;          // continuation byte: keep the low 6 bits
            return in;
        }

        // Lead bytes whose entry is 0 or 4 become a space, and no continuation bytes are consumed
        // for them.
        return ' ';
    }

    private static String findText(String f, String currKey)
    {
        String buffer = "";
        try
        {
            // The path is resolved as an absolute resource through the class of the String
            // argument.
            InputStream stream = f.getClass().getResourceAsStream(f);
            if (stream == null)
            {
                System.out.println("Could not find file " + f);
            }
            // ISO8859_1 turns each byte into one char, which readCharUtf8 then rebuilds into a
            // character when UTF-8 is enabled.
            InputStreamReader input = new InputStreamReader(stream, "ISO8859_1");
            if (input == null)
            {
                System.out.println("error opening file " + f);
            }

            boolean equal = false;
            int in = readCharUtf8(input);
            while ((in != -1) && (!equal))
            {
                // Keys are compared ignoring case. A '#' with a different key has that key
                // consumed, and scanning resumes after its '~'.
                if ((in == '#') && (readUntil(input, '~').toLowerCase().equals(currKey.toLowerCase())))
                {
                    equal = true;
                }

                if (!equal)
                {
                    in = readCharUtf8(input);
                }
            }

            if (in == -1)
            {
                input.close();
                // A missing key, like any other exception, is swallowed by the catch below, so the
                // result is an empty string.
                throw new Exception("unknown part of file" + currKey);
            }

            buffer = readUntil(input, '~');
            input.close();
        }
        catch (Exception e)
        {
        }

        return buffer;
    }

    private static String readUntil(InputStreamReader o, char delim)
    {
        try
        {
            int in;
            StringBuffer b = new StringBuffer();
            // Returns the text before delim with delim consumed, or null at end of stream or on a
            // read error.
            for (in = readCharUtf8(o); in != -1; in = readCharUtf8(o))
            {
                if (in == delim)
                {
                    return b.toString();
                }
                b.append((char) in);
            }
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
    }    
}
