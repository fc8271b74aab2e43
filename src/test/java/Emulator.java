import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator headless, once a JVM, as a handset runs it: the game's classes
 * come through MicroEmulator's own class loader, which serves the jar's resources to them, so the
 * tests reach the game's objects by reflection.
 */
public class Emulator
{
    public static Object midlet;

    public static Object game;

    public static Canvas screen;

    // starts the MIDlet and waits for its GameLoop
    public static void start() throws Exception
    {
        // The emulator gets a daemon thread so that it does not keep the JVM alive; --rms memory
        // keeps record stores in memory.
        Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "LegoBricksMIDlet" }));
        host.setDaemon(true);
        host.start();
        // game is set in startApp, some time after the MIDlet exists.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && get(MIDletBridge.getCurrentMIDlet(), "game") != null, 20000);
        midlet = MIDletBridge.getCurrentMIDlet();
        game = get(midlet, "game");
        screen = (Canvas) get(game, "renderer");
    }

    // start, then the language screen, once the logo and the splash are through
    public static void startToLanguage() throws Exception
    {
        start();
        // Waits for both the language screen and a running loop.
        waitFor(() -> menuState() == 7 && (Boolean) get(game, "running"), 30000);
    }

    // start, english, sound off, then the intro to the main menu
    public static void startToMainMenu() throws Exception
    {
        startToLanguage();
        // Key -6 selects, here English at selection 0.
        key(-6);
        waitFor(() -> menuState() == 0, 2000);
        // Right turns the sound off.
        key(screen.getKeyCode(Canvas.RIGHT));
        key(-6);
        // Game state 1 with menu state 1 is the main menu after the intro.
        waitFor(() -> gameState() == 1 && menuState() == 1, 15000);
    }

    public static int gameState() throws Exception
    {
        return (Integer) get(game, "state");
    }

    public static int menuState() throws Exception
    {
        return (Integer) get(get(game, "menu"), "state");
    }

    // presses and releases a key, held long enough for the game loop to read it
    public static void key(int code) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(60);
    }

    public static void gameKey(int action) throws Exception
    {
        key(screen.getKeyCode(action));
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;

        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                // Fails the test.
                throw new AssertionError("timed out");
            }

            Thread.sleep(20);
        }
    }

    // a class of the game, as the MIDlet's class loader holds it
    public static Class<?> gameClass(String name) throws Exception
    {
        // The test's own loader would give a separate copy of the class, with its own static
        // fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public static Object get(Object target, String name) throws Exception
    {
        // A null receiver reads a static field.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception
    {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    // a field of an object, or a static one where the target is a Class
    private static Field field(Object target, String name) throws Exception
    {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();

        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                // The game's fields are private.
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // Walks up to inherited fields. Once past Object, the original exception is
                // thrown.
                c = c.getSuperclass();

                if (c == null)
                {
                    throw e;
                }
            }
        }
    }
}
