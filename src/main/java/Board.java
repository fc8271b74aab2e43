import javax.microedition.lcdui.game.GameCanvas;

/**
 * The play field: 8 columns by 14 rows of cells, row 0 at the top. The falling piece is a vertical
 * trio of bricks that stands in the cells; it enters at column 3 from queue slot 2, and runs of
 * three or more bricks of one type clear when it lands.
 */
public class Board
{
    private static final int COLUMNS = 8;

    private static final int ROWS = 14;

    // cell type of an empty cell
    private static final int EMPTY = 10;

    /**
     * Indexed [column][row]. init must run before reset, which only clears the cells init made.
     */
    public Cell[][] cells;

    // nonzero after an update that changed the board
    public int changes;

    // five queue slots; GameScreen draws slots 2 to 4
    public int[] nextTopType;

    public int[] nextTopFlags;

    public int[] nextMiddleType;

    public int[] nextMiddleFlags;

    public int[] nextBottomType;

    public int[] nextBottomFlags;

    // 30 when a piece has entered, easing back to 0, so that the queue slides up
    public int previewOffset;

    private int pieceColumn;

    // row of the piece's top brick
    private int pieceRow;

    // a piece is in play
    private boolean falling;

    // cleared bricks are playing their effect
    private boolean clearing;

    private long lastFall;

    public void init()
    {
        cells = new Cell[COLUMNS][ROWS];

        for (int column = 0; column < COLUMNS; column++)
        {
            for (int row = 0; row < ROWS; row++)
            {
                cells[column][row] = new Cell();
            }
        }

        nextTopType = new int[5];
        nextTopFlags = new int[5];
        nextMiddleType = new int[5];
        nextMiddleFlags = new int[5];
        nextBottomType = new int[5];
        nextBottomFlags = new int[5];
    }

    public void reset()
    {
        for (int column = 0; column < COLUMNS; column++)
        {
            for (int row = 0; row < ROWS; row++)
            {
                cells[column][row].type = EMPTY;
                cells[column][row].flags = 0;
                cells[column][row].effectTimer = 0;
            }
        }

        for (int slot = 0; slot < 5; slot++)
        {
            fillSlot(slot);
        }

        clearing = false;
        enterPiece();
        changes = 1;
    }

    public void update(GameLoop game)
    {
        changes = 0;

        if (previewOffset > 0)
        {
            // Integer steps from 30 run 26, 22, 19, 16 ... 2, 1, 0, so the slide ends after 16
            // updates.
            previewOffset = previewOffset * 7 / 8;
            changes++;
        }

        // While bricks clear, keys and falling wait, but the queue still slides.
        if (clearing)
        {
            playEffects(game);
            return;
        }

        if (!falling)
        {
            return;
        }

        // Left wins when both sides are pressed.
        if (GameUtils.isPressed(GameCanvas.LEFT_PRESSED))
        {
            movePiece(-1);
        }
        else if (GameUtils.isPressed(GameCanvas.RIGHT_PRESSED))
        {
            movePiece(1);
        }

        if (GameUtils.isPressed(GameCanvas.UP_PRESSED) || GameUtils.isPressed(GameCanvas.FIRE_PRESSED))
        {
            cyclePiece();
        }

        long now = System.currentTimeMillis();

        // With down held the piece falls every update. Otherwise it falls every 600 - timeBonus
        // ms: 150 ms with a bonus of 450, and every update once the bonus reaches 600.
        if (GameUtils.isHeld(GameCanvas.DOWN_PRESSED) || now - lastFall >= 600 - GameUtils.timeBonus)
        {
            lastFall = now;
            fall(game);
        }
    }

    // a new random trio in the slot
    private void fillSlot(int slot)
    {
        nextTopType[slot] = randomType();
        nextTopFlags[slot] = randomFlags();
        nextMiddleType[slot] = randomType();
        nextMiddleFlags[slot] = randomFlags();
        nextBottomType[slot] = randomType();
        nextBottomFlags[slot] = randomFlags();
    }

    private int randomType()
    {
        return GameUtils.nextRandom(3 + GameUtils.skill);
    }

    // a row (8) or column (16) blaster, with a chance of power in 100
    private int randomFlags()
    {
        if (GameUtils.nextRandom(100) < GameUtils.power)
        {
            return GameUtils.nextRandom(2) == 0 ? 8 : 16;
        }

        return 0;
    }

    /**
     * Brings the piece of slot 2 in at column 3, rows 0 to 2, and moves the queue on; false, with
     * nothing placed, when one of those cells is full.
     */
    private boolean enterPiece()
    {
        // All three cells are checked before any is set, so a failed entry leaves the board as it
        // was.
        for (int row = 0; row < 3; row++)
        {
            if (cells[3][row].type != EMPTY)
            {
                falling = false;
                return false;
            }
        }

        setCell(cells[3][0], nextTopType[2], nextTopFlags[2]);
        setCell(cells[3][1], nextMiddleType[2], nextMiddleFlags[2]);
        setCell(cells[3][2], nextBottomType[2], nextBottomFlags[2]);

        // Slot 2 has been placed, so each slot takes the next one's trio and slot 4 is refilled.
        for (int slot = 0; slot < 4; slot++)
        {
            nextTopType[slot] = nextTopType[slot + 1];
            nextTopFlags[slot] = nextTopFlags[slot + 1];
            nextMiddleType[slot] = nextMiddleType[slot + 1];
            nextMiddleFlags[slot] = nextMiddleFlags[slot + 1];
            nextBottomType[slot] = nextBottomType[slot + 1];
            nextBottomFlags[slot] = nextBottomFlags[slot + 1];
        }

        fillSlot(4);
        pieceColumn = 3;
        pieceRow = 0;
        falling = true;
        previewOffset = 30;
        // The new piece waits a full fall interval before its first drop.
        lastFall = System.currentTimeMillis();
        return true;
    }

    private void nextPiece(GameLoop game)
    {
        if (!enterPiece())
        {
            // State 4 is game over, as BoardTest checks.
            game.setState(4);
        }
    }

    private void setCell(Cell cell, int type, int flags)
    {
        cell.type = type;
        cell.flags = flags;
    }

    private void moveCell(Cell from, Cell to)
    {
        // The copy comes before the clear, so from and to must differ or the brick is lost.
        // effectTimer does not move.
        setCell(to, from.type, from.flags);
        setCell(from, EMPTY, 0);
    }

    private void movePiece(int dx)
    {
        int column = pieceColumn + dx;

        if (column < 0 || column >= COLUMNS)
        {
            return;
        }

        // pieceRow is at most 11, so the three rows stay on the board.
        for (int i = 0; i < 3; i++)
        {
            if (cells[column][pieceRow + i].type != EMPTY)
            {
                return;
            }
        }

        for (int i = 0; i < 3; i++)
        {
            moveCell(cells[pieceColumn][pieceRow + i], cells[column][pieceRow + i]);
        }

        pieceColumn = column;
        changes++;
    }

    // the bottom brick goes to the top, the others move down one
    private void cyclePiece()
    {
        Cell top = cells[pieceColumn][pieceRow];
        Cell middle = cells[pieceColumn][pieceRow + 1];
        Cell bottom = cells[pieceColumn][pieceRow + 2];
        int type = bottom.type;
        int flags = bottom.flags;

        setCell(bottom, middle.type, middle.flags);
        setCell(middle, top.type, top.flags);
        setCell(top, type, flags);
        changes++;
    }

    // moves the piece down a row, or lands it
    private void fall(GameLoop game)
    {
        changes++;

        // The bound is tested first, so a piece on the bottom rows lands without reading past row
        // 13.
        if (pieceRow + 3 < ROWS && cells[pieceColumn][pieceRow + 3].type == EMPTY)
        {
            // The bottom brick moves first, so each brick moves into a cell already vacated.
            for (int i = 2; i >= 0; i--)
            {
                moveCell(cells[pieceColumn][pieceRow + i], cells[pieceColumn][pieceRow + i + 1]);
            }

            pieceRow++;
            // frameCount counts rows fallen, and timer follows it.
            game.frameCount++;
            game.timer = game.frameCount;
            return;
        }

        // Input stops until the next piece enters.
        falling = false;

        if (!clearRuns(game))
        {
            // the combo ends: its bonus, as the screen shows it, joins the score
            game.score += game.combo * ((game.combo - 2) * 10);
            // The combo is reset only here, so it keeps counting clears over all the pieces of a
            // chain. Combo 3 adds 3 × 10 = 30.
            game.combo = 0;
            nextPiece(game);
        }
    }

    // counts the clear effects down; once they end, the bricks fall and the chain goes on
    private void playEffects(GameLoop game)
    {
        boolean playing = false;

        for (int column = 0; column < COLUMNS; column++)
        {
            for (int row = 0; row < ROWS; row++)
            {
                Cell cell = cells[column][row];

                if (cell.effectTimer > 0)
                {
                    // It takes 17 updates from mark to empty.
                    cell.effectTimer--;

                    if (cell.effectTimer == 0)
                    {
                        setCell(cell, EMPTY, 0);
                    }
                    else
                    {
                        playing = true;
                    }
                }
            }
        }

        // Counted every update, so each step of the effect is redrawn.
        changes++;

        if (playing)
        {
            return;
        }

        // Cleared before clearRuns, which sets it again if the chain goes on.
        clearing = false;
        // Bricks settle before new runs are looked for, so a run that forms this way continues the
        // chain.
        collapse();

        if (!clearRuns(game))
        {
            nextPiece(game);
        }
    }

    // bricks fall into the empty cells below them
    private void collapse()
    {
        for (int column = 0; column < COLUMNS; column++)
        {
            // to is the lowest row of this column not yet filled.
            int to = ROWS - 1;

            for (int row = ROWS - 1; row >= 0; row--)
            {
                if (cells[column][row].type != EMPTY)
                {
                    // Without this check moveCell would empty a brick that is already in place.
                    if (row != to)
                    {
                        moveCell(cells[column][row], cells[column][to]);
                    }

                    to--;
                }
            }
        }
    }

    /**
     * Starts the clear effect on every run of three or more bricks of one type in a row or a
     * column, and on the row or column of each clearing blaster; scores 10 a brick and raises the
     * combo. False when nothing clears.
     */
    private boolean clearRuns(GameLoop game)
    {
        // Runs are only followed right and down from each cell. A run of four is marked from both
        // its first and second cells, and mark ignores cells already clearing.
        for (int column = 0; column < COLUMNS; column++)
        {
            for (int row = 0; row < ROWS; row++)
            {
                if (cells[column][row].type != EMPTY)
                {
                    markRun(column, row, 1, 0);
                    markRun(column, row, 0, 1);
                }
            }
        }

        boolean spread = true;

        // Repeats until no blaster marks a new cell, so a blaster caught in another's row or
        // column fires too. It ends because every pass but the last marks at least one more of a
        // finite set of cells.
        while (spread)
        {
            spread = false;

            for (int column = 0; column < COLUMNS; column++)
            {
                for (int row = 0; row < ROWS; row++)
                {
                    Cell cell = cells[column][row];

                    if (cell.effectTimer > 0 && (cell.flags & 8) != 0)
                    {
                        for (int i = 0; i < COLUMNS; i++)
                        {
                            // mark skips empty cells, so only bricks count.
                            spread |= mark(cells[i][row]);
                        }
                    }

                    if (cell.effectTimer > 0 && (cell.flags & 16) != 0)
                    {
                        for (int i = 0; i < ROWS; i++)
                        {
                            spread |= mark(cells[column][i]);
                        }
                    }
                }
            }
        }

        // Every timer is 0 when clearRuns is called, so this counts only the bricks marked above.
        int cleared = 0;

        for (int column = 0; column < COLUMNS; column++)
        {
            for (int row = 0; row < ROWS; row++)
            {
                if (cells[column][row].effectTimer > 0)
                {
                    cleared++;
                }
            }
        }

        if (cleared == 0)
        {
            return false;
        }

        game.score += 10 * cleared;
        game.combo++;
        clearing = true;
        return true;
    }

    // marks the run that starts at the cell and goes (dx, dy), if it is three or longer
    private void markRun(int column, int row, int dx, int dy)
    {
        int type = cells[column][row].type;
        int length = 1;

        // The bounds are tested before the cell is read. An empty cell never matches a brick's
        // type.
        while (column + dx * length < COLUMNS && row + dy * length < ROWS
                && cells[column + dx * length][row + dy * length].type == type)
        {
            length++;
        }

        if (length >= 3)
        {
            for (int i = 0; i < length; i++)
            {
                mark(cells[column + dx * i][row + dy * i]);
            }
        }
    }

    // starts the clear effect on a brick; true if it was not clearing yet
    private boolean mark(Cell cell)
    {
        if (cell.type == EMPTY || cell.effectTimer > 0)
        {
            return false;
        }

        cell.effectTimer = 17;
        return true;
    }
}
