/**
 * One square of the board: a brick type (0 to 9, 10 empty), its blaster flags (8 row, 16 column)
 * and the clear effect's timer (17 down to 1 while the brick clears).
 */
public class Cell
{
    /**
     * New cells start empty; 10 matches Board.EMPTY.
     */
    public int type = 10;

    public int flags;

    public int effectTimer;
}
