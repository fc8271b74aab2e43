import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the game's tunes, MIDI resources, one at a time. On a handset without sound the players
 * are not made and the game stays silent.
 */
public class SoundPlayer implements PlayerListener
{
    private static final String[] tunes = { "/tune0.mid" };

    private Player[] players;

    private PlayerListener listener;

    // the player of the tune that plays, or null
    private Player playing;

    public void init()
    {
        // Slots stay null until load fills them, and play skips a null slot.
        players = new Player[tunes.length];
    }

    public void attach(PlayerListener l)
    {
        // Must be set before load, which adds it to each new player.
        listener = l;
    }

    // creates and prefetches a player for each tune
    public void load()
    {
        // Stopped first so that playing never refers to a player closed below.
        stop();

        for (int i = 0; i < tunes.length; i++)
        {
            if (players[i] != null)
            {
                // A second load replaces the old players rather than leaving them open.
                players[i].close();
                players[i] = null;
            }

            try
            {
                Player p = Manager.createPlayer(getClass().getResourceAsStream(tunes[i]), "audio/midi");
                p.addPlayerListener(listener);
                p.prefetch();
                // Stored only once prefetch succeeds; a failure leaves the slot null.
                players[i] = p;
            }
            catch (Exception e)
            {
                // no sound on this handset
            }
        }
    }

    // loopCount -1 loops for ever
    public void play(int index, int loopCount)
    {
        Player p = players[index];

        if (p == null)
        {
            return;
        }

        // Only one tune plays at a time.
        stop();

        try
        {
            p.setLoopCount(loopCount);
            p.start();
            playing = p;
        }
        catch (Exception e)
        {
        }
    }

    public void stop()
    {
        if (playing != null)
        {
            try
            {
                playing.stop();
            }
            catch (Exception e)
            {
            }

            // Cleared even when stop throws.
            playing = null;
        }
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
        if (event.equals(PlayerListener.STARTED))
        {
            // Follows a player started anywhere, not only through play.
            playing = player;
        }
        else if (player == playing && (event.equals(PlayerListener.CLOSED)
                || event.equals(PlayerListener.END_OF_MEDIA) && player.getState() != Player.STARTED))
        {
            // the tune has ended; a looping tune stays STARTED at each end of media
            playing = null;
        }
    }
}
