/*
 * Runs the front-end screens as one state number, read once per update: each call takes this
 * frame's select, back, up and down presses and lets the current screen act on them. The first
 * init loads language 0 and opens the language screen. Picking a language reloads the labels, help
 * and about text and moves on to the sound question, whose select hands control to the game by
 * setting game state 0. Main menu entry 0 sets game state 2, the other entries open their own
 * screen by state number, and the exit question can stop the loop and destroy the MIDlet.
 */
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The front-end screens, drawn by GameScreen.drawMenu: 7 language, 0 sound question, 1 main menu,
 * 2 high scores, 3 sound options, 4 help, 5 about, 6 exit question. The left soft key or fire
 * selects, the right soft key goes back.
 */
public class Menu
{
    // one text file a language, in the order of the language screen
    private static final String[] languageFiles =
    {
        "/lang_en.txt", "/lang_fr.txt", "/lang_de.txt", "/lang_it.txt", "/lang_es.txt", "/lang_cs.txt"
    };

    /**
     * Used only to end the MIDlet from the exit question.
     */
    private LegoBricksMIDlet midlet;

    public int state;

    /**
     * Index of the highlighted entry; on the exit question 1 means yes and 0 means no.
     */
    public int selection;

    /**
     * Lines the help or about text is scrolled by; set back to 0 whenever a main-menu entry is
     * chosen.
     */
    public int scroll;

    public StringBuffer helpText = new StringBuffer();

    public StringBuffer aboutText = new StringBuffer();

    public Menu(LegoBricksMIDlet midlet, GameLoop game)
    {
        this.midlet = midlet;
    }

    // the first entry loads the first language and opens the language screen
    public void init(boolean first)
    {
        if (first)
        {
            loadLanguage(0);
            state = 7;
        }
        else
        {
            state = 1;
        }

        selection = 0;
        scroll = 0;
    }

    private void loadLanguage(int index)
    {
        String file = languageFiles[index];

        GameUtils.utf8Enabled = true;
        GameScreen.labels = GameUtils.getTextParts(file, "labels", 22);
        // The buffers are emptied and refilled in place, so the same StringBuffer objects carry
        // the new language's text.
        helpText.setLength(0);
        helpText.append(GameUtils.getText(file, "help"));
        aboutText.setLength(0);
        aboutText.append(GameUtils.getText(file, "about"));
    }

    public void update(GameLoop game)
    {
        boolean select = GameUtils.isPressed(0x10000) || GameUtils.isPressed(GameCanvas.FIRE_PRESSED);
        boolean back = GameUtils.isPressed(0x20000);
        boolean up = GameUtils.isPressed(GameCanvas.UP_PRESSED);
        boolean down = GameUtils.isPressed(GameCanvas.DOWN_PRESSED);

        switch (state)
        {
            case 7: // language
                selection = moveSelection(up, down, languageFiles.length);

                if (select)
                {
                    loadLanguage(selection);
                    state = 0;
                    selection = 0;
                }
                break;

            case 0: // sound question
            case 3: // sound options
                if (GameUtils.isPressed(GameCanvas.LEFT_PRESSED))
                {
                    GameUtils.soundOn = true;
                }
                else if (GameUtils.isPressed(GameCanvas.RIGHT_PRESSED))
                {
                    GameUtils.soundOn = false;
                }

                // Select on the sound question saves and hands over to the game with game state 0
                // instead of changing the menu screen. Back does nothing on that screen, since the
                // next test reads as select || (back && state == 3).
                if (select && state == 0)
                {
                    game.saveScores();
                    game.setState(0);
                }
                else if (select || back && state == 3)
                {
                    game.saveScores();
                    state = 1;
                }
                break;

            case 1: // main menu
                // Five entries: 0 starts the game, and 1 to 4 map to screens 2 to 5 by adding one.
                selection = moveSelection(up, down, 5);

                if (select)
                {
                    scroll = 0;

                    if (selection == 0)
                    {
                        game.setState(2);
                    }
                    else
                    {
                        // high scores, options, help, about
                        state = selection + 1;
                    }
                }
                else if (back)
                {
                    // Back opens the exit question with no as the default answer.
                    state = 6;
                    selection = 0;
                }
                break;

            case 2: // high scores
                if (back)
                {
                    state = 1;
                }
                break;

            case 4: // help
            case 5: // about
                // The help limit is read from GameScreen.scrollLimit on each update; the about
                // text has a fixed limit of 19.
                int limit = state == 4 ? GameScreen.scrollLimit : 19;

                if (down && scroll < limit)
                {
                    scroll++;
                }
                else if (up && scroll > 0)
                {
                    scroll--;
                }

                if (back)
                {
                    state = 1;
                }
                break;

            case 6: // exit question: selection 1 is yes, the left option
                if (GameUtils.isPressed(GameCanvas.LEFT_PRESSED))
                {
                    selection = 1;
                }
                else if (GameUtils.isPressed(GameCanvas.RIGHT_PRESSED))
                {
                    selection = 0;
                }

                if (select && selection == 1)
                {
                    game.running = false;
                    midlet.notifyDestroyed();
                }
                else if (select)
                {
                    state = 1;
                }
                break;
        }
    }

    // up and down move the selection over count entries, wrapping round
    private int moveSelection(boolean up, boolean down, int count)
    {
        if (up)
        {
            // Adding count before subtracting keeps the value from going negative: with 5 entries,
            // up from 0 gives (0 + 4) % 5 = 4, the last entry. Up wins when both keys are pressed.
            return (selection + count - 1) % count;
        }

        if (down)
        {
            return (selection + 1) % count;
        }

        return selection;
    }
}
