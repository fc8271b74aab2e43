import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: startApp creates the GameLoop and shows its canvas, then a thread of its own
 * plays the logo slide and the publisher splash, which ends in splashFinished.
 */
public class LegoBricksMIDlet extends MIDlet implements Runnable
{
    // set by GameLoop when the pause menu opens
    public boolean paused;

    private GameLoop game;

    protected void startApp()
    {
        // A handset calls startApp again when it resumes the MIDlet; the game is made once.
        if (game != null)
        {
            return;
        }

        Display display = Display.getDisplay(this);
        game = new GameLoop(this, display);
        display.setCurrent(game.renderer);
        // The logo plays on its own thread so that startApp can return to the platform.
        new Thread(this).start();
    }

    // logo slide, then the publisher splash
    public void run()
    {
        game.renderer.loadLogoImages();
        game.renderer.animateLogo();
        // State 6 is the publisher splash, which ends in splashFinished.
        game.setState(6);
    }

    public void splashFinished()
    {
        game.setState(1);
        game.startLoop();
    }

    public void onHide()
    {
        game.stopUpdates();
        game.pauseIfPlaying();
    }

    public void onShow()
    {
        game.startUpdates();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        game.running = false;
    }
}
