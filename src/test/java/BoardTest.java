/*
 * Checks the board's rules on the game's own Board object, reached by reflection after the game's
 * updates are stopped, so only the test calls update. Each test calls newBoard first: it resets
 * the shared board, sets a known piece, zeroes score and combo, and calls update with down held to
 * drop, land and clear. Counts of updates follow the board's timing: 11 falls and 1 landing bring
 * a piece from rows 0 to 2 down to rows 11 to 13, and 17 more updates finish a clear effect and
 * start any chained clear.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

// the rules, on the running game's board, updated by the test while the game loop stands still
public class BoardTest
{
    private static Object board;

    private static Class<?> utils;

    private static Method update;

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.startToLanguage();
        // Stops the game's own updates so only the test drives the board; the short sleep gives
        // the loop time to stand still before fields are changed.
        Emulator.game.getClass().getMethod("stopUpdates").invoke(Emulator.game);
        Thread.sleep(100);
        // One board object shared by all tests, which is why each test starts from newBoard.
        board = Emulator.get(Emulator.game, "model");
        utils = Emulator.gameClass("GameUtils");
        update = board.getClass().getMethod("update", Emulator.game.getClass());
    }

    private static Object cell(int column, int row) throws Exception
    {
        // A Cell[][] can be cast to Object[][] by array covariance, so the test needs no
        // compile-time Cell type.
        return ((Object[][]) Emulator.get(board, "cells"))[column][row];
    }

    private static int get(Object target, String field) throws Exception
    {
        return (Integer) Emulator.get(target, field);
    }

    private static void put(int column, int row, int type, int flags) throws Exception
    {
        Emulator.set(cell(column, row), "type", type);
        Emulator.set(cell(column, row), "flags", flags);
    }

    // the piece that stands at column 3, rows 0 to 2
    private static void piece(int top, int middle, int bottom) throws Exception
    {
        put(3, 0, top, 0);
        put(3, 1, middle, 0);
        put(3, 2, bottom, 0);
    }

    // an empty board with a new piece, a new score, and the keys up
    private static void newBoard(int top, int middle, int bottom) throws Exception
    {
        board.getClass().getMethod("reset").invoke(board);
        // reset has already brought in a random piece at column 3, rows 0 to 2; piece overwrites
        // those cells so the landing is known.
        piece(top, middle, bottom);
        Emulator.set(Emulator.game, "score", 0);
        Emulator.set(Emulator.game, "combo", 0);
        // With timeBonus 0 the piece falls on its own only every 600 ms, so updates without down
        // held move nothing in a short test.
        Emulator.set(utils, "timeBonus", 0);
        keys(0);
    }

    private static void keys(int held) throws Exception
    {
        // Both key states are set to the same value, as if the keys had not changed since the last
        // frame.
        Emulator.set(utils, "keyStates", held);
        Emulator.set(utils, "prevKeyStates", held);
    }

    // updates with down held: 11 to drop the piece to the bottom and one to land it, 17 for a clear
    private static void run(int updates) throws Exception
    {
        // Down held makes every update call fall, whatever the timer says.
        keys(GameCanvas.DOWN_PRESSED);

        for (int i = 0; i < updates; i++)
        {
            update.invoke(board, Emulator.game);
        }
    }

    private static void assertClearing(int... columnRows) throws Exception
    {
        for (int i = 0; i < columnRows.length; i += 2)
        {
            // 17 means the clear started on the last update: clearRuns set it and playEffects has
            // not counted it down yet.
            assertEquals(17, get(cell(columnRows[i], columnRows[i + 1]), "effectTimer"));
        }
    }

    private static void assertScore(int score, int combo) throws Exception
    {
        assertEquals(score, get(Emulator.game, "score"));
        assertEquals(combo, get(Emulator.game, "combo"));
    }

    @Test
    public void runsOfThreeClearInARowAndInAColumn() throws Exception
    {
        newBoard(1, 2, 0);
        put(1, 13, 0, 0);
        put(2, 13, 0, 0);
        // The piece lands in rows 11 to 13; its bottom brick 0 joins (1,13) and (2,13) in a run of
        // three, scoring 3 x 10 = 30.
        run(12);
        assertClearing(1, 13, 2, 13, 3, 13);
        assertEquals(0, get(cell(3, 12), "effectTimer"));
        assertScore(30, 1);
        run(17);
        // the cleared cells empty and the piece's other bricks fall
        assertEquals(10, get(cell(1, 13), "type"));
        // After collapse the piece's top brick, type 1, drops from row 11 to 12, and its middle,
        // type 2, drops from 12 to 13.
        assertEquals(1, get(cell(3, 12), "type"));
        assertEquals(2, get(cell(3, 13), "type"));

        newBoard(2, 2, 2);
        run(12);
        assertClearing(3, 11, 3, 12, 3, 13);
        assertScore(30, 1);
    }

    @Test
    public void blastersClearTheirWholeRowOrColumn() throws Exception
    {
        newBoard(1, 2, 0);
        // The piece's bottom brick is a row blaster. Once it is in a clearing run, row 13 spreads
        // to (6,13) and (7,13), types 4 and 5, for 5 bricks and 50, while (6,12) above stays.
        put(3, 2, 0, 8);
        put(1, 13, 0, 0);
        put(2, 13, 0, 0);
        put(6, 13, 4, 0);
        put(7, 13, 5, 0);
        put(6, 12, 3, 0);
        run(12);
        assertClearing(1, 13, 2, 13, 3, 13, 6, 13, 7, 13);
        assertEquals(0, get(cell(6, 12), "effectTimer"));
        assertScore(50, 1);

        newBoard(1, 2, 0);
        put(1, 13, 0, 0);
        // A column blaster in the run: (2,12) and (2,11) clear with it, 5 bricks in all; the
        // piece's middle at (3,12) is not in column 2.
        put(2, 13, 0, 16);
        put(2, 12, 4, 0);
        put(2, 11, 5, 0);
        run(12);
        assertClearing(1, 13, 2, 13, 3, 13, 2, 12, 2, 11);
        assertEquals(0, get(cell(3, 12), "effectTimer"));
        assertScore(50, 1);
    }

    @Test
    public void aChainRaisesTheComboAndItsBonusIsPaidWhenAPieceClearsNothing() throws Exception
    {
        newBoard(2, 1, 0);
        put(1, 13, 0, 0);
        put(2, 13, 0, 0);
        put(2, 12, 2, 0);
        put(4, 13, 1, 0);
        put(5, 13, 1, 0);
        put(4, 12, 2, 0);
        // Each clear sets up the next one. After the first clear, (2,12) drops to row 13 and the
        // type-1 run at columns 3 to 5 clears. Then the three type-2 bricks meet on row 13 at
        // columns 2 to 4.
        run(12);
        assertClearing(1, 13, 2, 13, 3, 13);
        assertScore(30, 1);
        run(17);
        assertClearing(3, 13, 4, 13, 5, 13);
        assertScore(60, 2);
        run(17);
        assertClearing(2, 13, 3, 13, 4, 13);
        assertScore(90, 3);

        // the chain ends, the next piece comes in and lands without a clear
        run(17);
        // The next piece is random, so it is replaced; it lands in the emptied column 3 with no
        // run, and the combo bonus 3 x ((3 - 2) x 10) = 30 is paid.
        piece(0, 1, 2);
        run(12);
        assertScore(90 + 3 * ((3 - 2) * 10), 0);
    }

    @Test
    public void thePieceFallsARowEvery600MsLessTheTimeBonus() throws Exception
    {
        newBoard(0, 1, 2);
        // The fall interval becomes 600 - 450 = 150 ms. The update right after reset does not move
        // the piece, and the one 300 ms later moves it down a row and counts a frame.
        Emulator.set(utils, "timeBonus", 450);
        int frames = get(Emulator.game, "frameCount");
        update.invoke(board, Emulator.game);
        assertEquals(10, get(cell(3, 3), "type"));
        Thread.sleep(300);
        update.invoke(board, Emulator.game);
        assertEquals(10, get(cell(3, 0), "type"));
        assertEquals(2, get(cell(3, 3), "type"));
        assertEquals(frames + 1, get(Emulator.game, "frameCount"));
        assertEquals(frames + 1, get(Emulator.game, "timer"));

        newBoard(0, 1, 2);
        // newBoard sets timeBonus back to 0, so 300 ms is short of the 600 ms interval and the
        // piece stays.
        Thread.sleep(300);
        update.invoke(board, Emulator.game);
        assertEquals(10, get(cell(3, 3), "type"));
    }

    @Test
    public void theGameIsOverWhenThePieceCannotEnter() throws Exception
    {
        newBoard(0, 1, 2);

        for (int row = 3; row < 14; row++)
        {
            // Types 5 and 4 alternate down the column, so no run of three forms. The piece lands
            // at once in rows 0 to 2, which stops the next piece from entering, and game state 4
            // follows.
            put(3, row, 4 + row % 2, 0);
        }

        run(1);
        assertEquals(4, Emulator.gameState());
    }
}
