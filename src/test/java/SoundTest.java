/*
 * Checks the game's tune players: starting play starts the first tune, and the pause menu stops it
 * while keeping the player. With sound turned off, a new game makes a new player that is never
 * started. Each check reads the sound object's players array and its playing field by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest
{
    private static Object sound() throws Exception
    {
        return Emulator.get(Emulator.game, "sound");
    }

    private static Player tune0() throws Exception
    {
        // Reads the array afresh on each call, because a new game can put a different player in
        // slot 0.
        return ((Player[]) Emulator.get(sound(), "players"))[0];
    }

    @Test
    public void playStartsTheTuneThePauseMenuStopsItAndWithSoundOffNothingStarts() throws Exception
    {
        // english, sound on, the intro, then play
        Emulator.startToLanguage();
        Emulator.key(-6);
        // LEFT on the sound question turns sound on, as in the menu tests.
        Emulator.gameKey(Canvas.LEFT);
        Emulator.key(-6);
        Emulator.waitFor(() -> Emulator.gameState() == 1 && Emulator.menuState() == 1, 10000);
        Emulator.key(-6);
        Emulator.waitFor(() -> tune0() != null && tune0().getState() == Player.STARTED, 5000);
        assertEquals(2, Emulator.gameState());
        assertSame(tune0(), Emulator.get(sound(), "playing"));

        // the pause menu stops it
        Emulator.key(-7);
        assertEquals(5, Emulator.gameState());
        // Stopping an MMAPI player returns it to PREFETCHED, not to a released state.
        assertEquals(Player.PREFETCHED, tune0().getState());
        assertNull(Emulator.get(sound(), "playing"));

        // sound off in the pause menu, quit through the score screen, and play again
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        assertEquals(Boolean.FALSE, Emulator.get(Emulator.gameClass("GameUtils"), "soundOn"));
        // Two steps further down reach the entry that ends the game and shows the score screen.
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        assertEquals(4, Emulator.gameState());
        Emulator.key(-6);
        Emulator.waitFor(() -> Emulator.gameState() == 1 && Emulator.menuState() == 1, 5000);
        // Kept so the wait below can tell when the new game has replaced the player.
        Object first = tune0();
        Emulator.key(-6);
        Emulator.waitFor(() -> tune0() != first && tune0() != null, 5000);
        // the loop thread has left setState(2), where the tune would have started
        Emulator.waitFor(() -> (Integer) Emulator.get(Emulator.game, "frameCount") > 0, 5000);
        assertEquals(Player.PREFETCHED, tune0().getState());
        assertNull(Emulator.get(sound(), "playing"));
    }
}
