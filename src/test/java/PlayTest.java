/*
 * Plays one whole game: it starts from the main menu and waits for play and for the preview to
 * settle. It then holds the down key until the stack tops out. Confirming the score screen must
 * return to the main menu with the score first among the high scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest
{
    @Test
    public void aGameIsPlayedFromTheMainMenuToGameOverAndTheScoreScreen() throws Exception
    {
        Emulator.startToMainMenu();
        Emulator.key(-6);
        Emulator.waitFor(() -> Emulator.gameState() == 2, 5000);
        Object board = Emulator.get(Emulator.game, "model");
        Emulator.waitFor(() -> (Integer) Emulator.get(board, "previewOffset") == 0, 2000);

        // the piece falls on its own, a row each frame of the board's clock
        Emulator.waitFor(() -> (Integer) Emulator.get(Emulator.game, "frameCount") >= 2, 3000);
        // The two counters are compared as boxed objects, so they must hold equal values at that
        // moment.
        assertEquals(Emulator.get(Emulator.game, "frameCount"), Emulator.get(Emulator.game, "timer"));

        // down held drops every piece until the stack reaches the top
        int down = Emulator.screen.getKeyCode(Canvas.DOWN);
        // Pressed without a release, so the key stays held for the whole game.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(down);
        Emulator.waitFor(() -> Emulator.gameState() == 4, 60000);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(down);
        int score = (Integer) Emulator.get(Emulator.game, "score");
        System.out.println("score " + score);

        Emulator.key(-6);
        Emulator.waitFor(() -> Emulator.menuState() == 1 && Emulator.gameState() == 1, 5000);
        int[] highScores = (int[]) Emulator.get(Emulator.game, "highScores");
        assertEquals(score, highScores[0]);
    }
}
