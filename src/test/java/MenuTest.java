/*
 * Drives one game session through its menus in the emulator, reading the menu's fields by
 * reflection. Name-ascending order makes test0 to test5 run in sequence. Each test starts from the
 * screen and settings the one before it left, and the last one ends the game, so they cannot run
 * alone. open is the shared way to reach a main menu entry's screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

// one running game: the start-up path first, then the screens, and the exit last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    private static Object menu;

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.startToLanguage();
        menu = Emulator.get(Emulator.game, "menu");
    }

    /**
     * The cast means the field must hold an int, such as selection or scroll.
     */
    private static int get(String field) throws Exception
    {
        return (Integer) Emulator.get(menu, field);
    }

    private static String label(int index) throws Exception
    {
        return ((String[]) Emulator.get(Emulator.gameClass("GameScreen"), "labels"))[index];
    }

    private static boolean soundOn() throws Exception
    {
        return (Boolean) Emulator.get(Emulator.gameClass("GameUtils"), "soundOn");
    }

    // from the main menu, moves to an entry and selects it
    private static void open(int entry) throws Exception
    {
        // Five presses at most, since the main menu wraps after five entries: from 0, DOWN reaches
        // 4 and then 0 again.
        for (int i = 0; i < 5 && get("selection") != entry; i++)
        {
            Emulator.gameKey(Canvas.DOWN);
        }

        Emulator.key(-6);
        // Each entry n leads to menu state n + 1, with the main menu at 1.
        assertEquals(entry + 1, Emulator.menuState());
    }

    // a key missing from the file gives empty parts
    @Test
    public void test0TextPartsOfAMissingKey() throws Exception
    {
        // The method is static, so it is invoked with a null receiver; asking for 2 parts gives an
        // array of 2.
        Object parts = Emulator.gameClass("GameUtils").getMethod("getTextParts", String.class, String.class, int.class)
                .invoke(null, "/lang_en.txt", "missing", 2);
        assertArrayEquals(new String[] { "", "" }, (String[]) parts);
    }

    @Test
    public void test1StartUpPathInTheChosenLanguage() throws Exception
    {
        assertEquals("play", label(0));
        // Down, down, up leaves selection 1, the second language, which the later checks show to
        // be French.
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.UP);
        assertEquals(1, get("selection"));
        Emulator.key(-6);

        // the sound question, in french
        assertEquals(0, Emulator.menuState());
        assertEquals("jouer", label(0));
        assertEquals("quitter le jeu ?", label(19));
        assertTrue(((StringBuffer) Emulator.get(menu, "helpText")).toString().startsWith("Gauche"));
        // RIGHT turns sound off and LEFT turns it back on, and the change takes effect at once.
        Emulator.gameKey(Canvas.RIGHT);
        assertFalse(soundOn());
        Emulator.gameKey(Canvas.LEFT);
        assertTrue(soundOn());
        Emulator.key(-6);

        // the intro, then the main menu
        assertEquals(0, Emulator.gameState());
        Emulator.waitFor(() -> Emulator.gameState() == 1 && Emulator.menuState() == 1, 10000);
        assertEquals(0, get("selection"));
        assertEquals("jouer", label(0));
    }

    @Test
    public void test2EachScreenIsEnteredAndLeft() throws Exception
    {
        // UP from the top wraps to 4 and DOWN from the bottom wraps back to 0.
        Emulator.gameKey(Canvas.UP);
        assertEquals(4, get("selection"));
        Emulator.gameKey(Canvas.DOWN);
        assertEquals(0, get("selection"));

        for (int entry = 1; entry < 5; entry++)
        {
            open(entry);
            Emulator.key(-7);
            assertEquals(1, Emulator.menuState());
        }
    }

    @Test
    public void test3HelpAndAboutScrollWithinTheirBounds() throws Exception
    {
        // Each pair is a main menu entry and the highest scroll its screen allows.
        int[][] screens = { { 3, 76 }, { 4, 19 } };

        for (int[] screen : screens)
        {
            open(screen[0]);
            Emulator.gameKey(Canvas.UP);
            assertEquals(0, get("scroll"));
            Emulator.gameKey(Canvas.DOWN);
            assertEquals(1, get("scroll"));
            // Starting one below the limit, two presses must stop at the limit, showing that
            // scroll is clamped.
            Emulator.set(menu, "scroll", screen[1] - 1);
            Emulator.gameKey(Canvas.DOWN);
            Emulator.gameKey(Canvas.DOWN);
            assertEquals(screen[1], get("scroll"));
            Emulator.key(-7);
        }
    }

    @Test
    public void test4SoundOptionIsSavedWithTheScores() throws Exception
    {
        Class<?> utils = Emulator.gameClass("GameUtils");
        Object game = Emulator.game;

        open(2);
        Emulator.gameKey(Canvas.RIGHT);
        Emulator.key(-6);
        assertEquals(1, Emulator.menuState());
        // The flag is flipped in memory before reloading, so the reloaded value can only come from
        // what was saved.
        Emulator.set(utils, "soundOn", true);
        game.getClass().getMethod("loadScores").invoke(game);
        assertFalse(soundOn());

        open(2);
        Emulator.gameKey(Canvas.LEFT);
        // Here the screen is left with -7 instead of -6, and the reload still shows sound on, so
        // this key saves the option too.
        Emulator.key(-7);
        assertEquals(1, Emulator.menuState());
        Emulator.set(utils, "soundOn", false);
        game.getClass().getMethod("loadScores").invoke(game);
        assertTrue(soundOn());
    }

    @Test
    public void test5ExitQuestionAnsweredNoThenYes() throws Exception
    {
        Emulator.key(-7);
        // From the main menu, -7 opens the exit question; answering -6 at once returns to the menu
        // with the game still running.
        assertEquals(6, Emulator.menuState());
        Emulator.key(-6);
        assertEquals(1, Emulator.menuState());
        assertTrue((Boolean) Emulator.get(Emulator.game, "running"));

        Emulator.key(-7);
        // LEFT moves the answer to selection 1, and confirming it stops the game.
        Emulator.gameKey(Canvas.LEFT);
        assertEquals(1, get("selection"));
        Emulator.key(-6);
        assertFalse((Boolean) Emulator.get(Emulator.game, "running"));
        // Once the game is running no longer, the current MIDlet must change away from the one the
        // emulator started.
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet, 5000);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
