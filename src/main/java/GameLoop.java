/*
 * Drives the game: the constructor builds the board, screen, menu and sound player and loads saved
 * scores, and startLoop shows the title and starts a thread whose run loop calls tick every pass
 * while updating is true. Each tick samples keys once through GameUtils, then calls the update
 * method for the current state. Those methods draw through GameScreen and switch states with
 * setState. The one exception is resuming from pause, which assigns state directly so the game in
 * progress is kept. High scores and the sound setting share one record in the record store, read
 * in the constructor and rewritten whenever scores are saved or sound is toggled.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Runs the game on its own thread as a state machine: 0 intro, 1 menu, 2 play, 3 help, 4 score, 5
 * paused, 6 publisher splash. tick() dispatches on state and setState() does the one-off work of
 * entering a state.
 */
public class GameLoop implements Runnable
{
    /**
     * setState sets this MIDlet's paused flag on pausing and calls splashFinished once the
     * publisher splash has been shown.
     */
    private LegoBricksMIDlet midlet;

    private Display display;

    /**
     * Draws every state; its graphics, images and fonts are also used directly here.
     */
    public GameScreen renderer;

    /**
     * The board is updated once per play tick, and a non-zero changes count makes the board
     * redraw.
     */
    private Board model;

    /**
     * run calls tick only while this is true; reset and startUpdates set it and stopUpdates clears
     * it.
     */
    private boolean updating;

    /**
     * The run loop ends as soon as this is false.
     */
    public boolean running;

    public int level;

    /**
     * Level and score as last drawn; updatePlay compares them with level and score so that only
     * changed parts are redrawn.
     */
    public int lastLevel;

    public int score;

    public int lastScore;

    /**
     * When positive, insertScore adds combo*((combo-2)*10) to the score, so a combo of 4 adds 4*20
     * = 80.
     */
    public int combo;

    public int lives;

    /**
     * One of 0 to 6 as listed on the class. It is changed through setState so that the entry work
     * runs, except when resuming play from the pause menu.
     */
    public int state;

    // time when current app state started
    public long stateStartTime;

    /**
     * Reset on each menu entry, and again each time it passes 100 during play, which is when the
     * level advances.
     */
    public int frameCount;

    // progress to the next level, 0 to 100, drawn as the bar beside the level
    public int timer;

    /**
     * True until the menu is first entered; on that entry the images are not released and
     * reloaded, and menu.init receives true.
     */
    public boolean needsInit;

    /**
     * The five best scores, highest first; insertScore keeps that order.
     */
    public int[] highScores;

    // score still has to be inserted into the high score table
    private boolean scoresDirty = true;

    public SoundPlayer sound;

    // menu items
    private int menuItemCount = 4;

    // selected menu item
    private int menuIndex;
    
    /**
     * Forces score, board and level to redraw on the next play frame; handlePauseMenuInput sets it
     * when play resumes from the pause menu.
     */
    private boolean dirty;

    // constructor
    public GameLoop(LegoBricksMIDlet p, Display d)
    {
        midlet = p;
        display = d;
        model = new Board();
        renderer = new GameScreen(midlet, display, model, this);
        menu = new Menu(midlet, this);
        highScores = new int[5];
        sound = new SoundPlayer();

        sound.init();
        sound.attach(sound);
        // Scores and the sound setting are read before the first menu, so soundOn is known before
        // anything plays.
        loadScores();
        needsInit = true;
    }

    public void startLoop()
    {
        model.init();
        reset(1);

        try
        {
            // The title with a half-filled progress bar is shown while the loop starts; if the
            // image fails to load, the error is ignored and the thread still starts.
            renderer.backgroundImage = Image.createImage("/frontend_background.png");
            renderer.drawTitleScreen();
            renderer.drawProgressBar(50);
        }
        catch (Exception ignored)
        {
        }

        level = 1;
        running = true;
        // The thread starts after running is set, so run does not exit on its first check.
        new Thread(this).start();
    }

    // level management
    public void reset(int level)
    {
        // Restarts the screen animation, clears the board and lets run tick again.
        renderer.startAnimation();
        model.reset();
        updating = true;
    }

    // state management
    public void setState(int s)
    {
        // The state is stored before the switch, so the entry work and anything it calls see the
        // new state.
        state = s;

        switch (state)
        {
            case 0:// INTRO
                renderer.releaseBackgroundImages();
                renderer.loadSplashImages();
                stateStartTime = System.currentTimeMillis();
                break;

            case 1: // MENU
                // On the first entry the images already loaded are kept; later entries release the
                // current images and load the menu background.
                if (!needsInit)
                {
                    renderer.releaseImages();
                    renderer.loadBackground();
                }
                menu.init(needsInit);
                needsInit = false;
                // Each menu entry restarts the frame count, the pause menu selection and the timer
                // that updateMenu uses for its half-second cycle.
                frameCount = 0;
                menuIndex = 0;
                stateStartTime = System.currentTimeMillis();
                break;

            case 2: // PLAY
                // Starting play always begins at level 1, with score, combo, lives and the four
                // stat bonuses zeroed.
                level = 1;
                reset(level - 1);
                renderer.drawTitleScreen();
                renderer.releaseBackgroundImages();
                renderer.loadLevelImages();
                score = 0;
                // lastScore -1 and lastLevel 0 differ from score 0 and level 1, so the first play
                // frame draws both the score and the level.
                lastScore = -1;
                lastLevel = 0;
                combo = 0;
                lives = 0;
                GameUtils.power = 0;
                GameUtils.skill = 0;
                GameUtils.stamina = 0;
                GameUtils.timeBonus = 0;
                dirty = false;
                break;

            case 3: // HELP
                // Help opens scrolled to the top, with the game screen redrawn in full behind it.
                menu.scroll = 0;
                renderer.drawGameScreen(model, true, true, true, false);
                break;

            case 4: // SCORE
                stateStartTime = System.currentTimeMillis();
                // Makes updateScores insert the current score once, on the first tick of the score
                // screen.
                scoresDirty = true;
                renderer.flushGraphics();
                break;

            case 5: //PAUSED
                renderer.drawGameScreen(model, true, true, true, false);
                // Sound stops and the MIDlet is flagged as paused; from now on tick draws the
                // pause menu and reads its input.
                sound.stop();
                midlet.paused = true;
                break;
                
            case 6: // publisher splash screen
                try
                {
                    sound.stop();
                    renderer.backgroundImage = Image.createImage("/mf0.png");
                    renderer.reserveImage = Image.createImage("/plain.png");
                    renderer.graphics.setColor(0);
                    // Clears the 128x160 screen; the images are centred on (64, 80).
                    renderer.graphics.fillRect(0, 0, 128, 160);
                    renderer.graphics.drawImage(renderer.backgroundImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    renderer.graphics.drawImage(renderer.reserveImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    renderer.drawLightTextAligned(renderer.graphics, "www.acmegames.example", 64, 140, Graphics.HCENTER);
                    // The light font is replaced between the lines, so the two lower lines are
                    // drawn with a newly loaded font.
                    renderer.lightFont = null;
                    renderer.lightFont = new BitmapFont("font", -1);
                    renderer.drawLightTextAligned(renderer.graphics, "(C)2006", 64, 10, Graphics.HCENTER);
                    renderer.drawLightTextAligned(renderer.graphics, "Acme Games Ltd.", 64, 18, Graphics.HCENTER);
                    renderer.flushGraphics();
                    Thread.sleep(2000);
                    midlet.splashFinished();
                }
                catch (Exception ignored)
                {
                }
                
                break;

        }
    }

    public void tick()
    {
        // Keys are read once per tick before dispatch, so every update method sees a given press
        // through isPressed on exactly one tick.
        GameUtils.readKeys(renderer);

        switch (state)
        {
            case 0: // INTRO
                updateIntro();
                break;

            case 1: // MENU
                updateMenu();
                break;

            case 2: // PLAY
                updatePlay();
                break;

            case 3: // HELP
                updateHelp();
                break;

            case 4: // SCORE
                updateScores();
                break;

            // State 6 has no case here, so ticks in that state only read keys.
            case 5: // PAUSED
                drawPauseMenu();
                handlePauseMenuInput();
                break;
        }
    }

    // intro - splash
    private void updateIntro()
    {
        long t = System.currentTimeMillis();

        // The splash animation is given the milliseconds elapsed since the intro was entered.
        renderer.drawSplash(t - stateStartTime);

        // After 6000 ms the splash images are dropped and garbage collection is requested before
        // the menu background loads, so both sets are not held in memory at once.
        if (t - stateStartTime > 5000+1000)
        {
            try
            {
                renderer.splashLogo = Image.createImage("/pixel.png");                
                renderer.reserveImage = Image.createImage("/pixel.png");
                renderer.legoSplashImage = Image.createImage("/pixel.png");
                renderer.reflectionImage = Image.createImage("/pixel.png");                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }            
            renderer.splashLogo = null;
            renderer.reserveImage = null;
            renderer.legoSplashImage = null;
            renderer.reflectionImage = null;            
            
            System.gc();
            
            try
            {
                renderer.backgroundImage = Image.createImage("/frontend_background.png");
                renderer.drawTitleScreen();
                renderer.drawProgressBar(50);
                renderer.drawProgressBar(100);            
                renderer.loadBackground();
                // The menu selection and menu state are set after setState(1), so they are the
                // values in force when the menu starts.
                setState(1);
                menu.selection = 0;
                menu.state = 1;
                
            }
            catch (Exception ignored)
            {
            }            
        }
    }

    // main menu 
    private void updateMenu()
    {
        long t = System.currentTimeMillis();
        // updated is true during the first 500 ms of each cycle and false for the rest; once more
        // than 1000 ms pass, stateStartTime moves to now and a new cycle starts. For example, it
        // is false at 700 ms, and at 1001 ms it is false and the cycle restarts.
        boolean updated = true;

        if ((t - stateStartTime) > 500)
        {
            updated = false;
        }

        if ((t - stateStartTime) > 1000)
        {
            stateStartTime = t;
        }

        renderer.drawMenu(menu, updated);

        // Menu input is handled after drawing and may change state through this loop.
        menu.update(this);
    }

    // play mode
    private void updatePlay()
    {
        // work out which parts of the screen need redrawing
        boolean scoreChanged = false;
        boolean boardChanged = false;
        boolean levelChanged = false;

        // dirty forces all three parts to redraw, as needed after the pause menu has been drawn
        // over the play screen.
        if (lastScore != score || dirty)
        {
            scoreChanged = true;
        }

        if (model.changes != 0 || dirty)
        {
            boardChanged = true;
        }

        if (lastLevel != level || dirty)
        {
            levelChanged = true;
        }

        renderer.drawGameScreen(model, scoreChanged, boardChanged, levelChanged, true);

        // Records what has just been drawn, so the next frame redraws only what changes after
        // this.
        lastLevel = level;
        lastScore = score;        
        dirty = false;

        // check for pause (right soft key)
        if (GameUtils.isPressed(0x20000))
        {
            setState(5);
        }

        // update model
        model.update(this);

        // Once frameCount passes 100 the level rises and each bonus grows up to a cap: power by 5
        // up to 10, skill by 1 up to 5, stamina by 1 up to 10, timeBonus by 45 up to 450, and the
        // level itself up to 99. For example, power reaches 10 at the second advance and timeBonus
        // reaches 450 at the tenth.
        if (this.frameCount>100)
        {
            this.frameCount = 0;
            this.level++;
            
            GameUtils.power+=5;
            GameUtils.power = Math.min(GameUtils.power,10);
            
            GameUtils.skill++;
            GameUtils.skill = Math.min(GameUtils.skill,5);
            
            GameUtils.stamina++;
            GameUtils.stamina = Math.min(GameUtils.stamina,10);
            
            GameUtils.timeBonus+=45;
            GameUtils.timeBonus = Math.min(GameUtils.timeBonus,9*50);

            this.level = Math.min(this.level,99);
            
        }
    }

    // help screen of the pause menu
    private void updateHelp()
    {
        renderer.drawHelpPopup(menu);

        // right soft key pauses
        if (GameUtils.isPressed(0x20000))
        {
            setState(5);
        }

        // Uses isHeld, so the text scrolls one step per tick while a key is down. Down is checked
        // first and stops at scrollLimit; up stops at 0.
        if (GameUtils.isHeld(GameCanvas.DOWN_PRESSED) && menu.scroll < renderer.scrollLimit)
        {
            menu.scroll++;
        }
        else if (GameUtils.isHeld(GameCanvas.UP_PRESSED))
        {
            menu.scroll--;

            if (menu.scroll < 0)
            {
                menu.scroll = 0;
            }
        }
    }

    // score screen
    private void updateScores()
    {
        long t = System.currentTimeMillis();

        // insert the score into the high score table once
        if (scoresDirty)
        {
            // insertScore also adds the combo bonus to the score, so it must run only once per
            // visit; scoresDirty guards that.
            insertScore();
            scoresDirty = false;
        }

        renderer.drawPopup((int) (t - stateStartTime), menu);

        // left soft key leaves the score screen
        if (GameUtils.isPressed(0x10000))
        {
            // Saves only when the score is at least the lowest table entry, which is checked after
            // the insertion.
            if (score >= highScores[4])
            {
                this.saveScores();
            }

            setState(1);
            // Moves the drawing origin up by 8 and restores the full 128x160 clip before the menu
            // draws.
            renderer.graphics.translate(0, -8);
            renderer.graphics.setClip(0, 0, 128, 160);
        }
    }

    /**
     * Inserts score into the descending table: the first entry it strictly beats takes the score,
     * each later entry takes the one above it, and the last entry drops out. For example,
     * {500,400,300,200,100} with 350 becomes {500,400,350,300,200}. A score equal to an entry goes
     * below it, and a score that beats no entry leaves the table unchanged.
     */
    private void insertScore()
    {
        boolean found = false;
        int prev = 0;
        
        if (this.combo>0)
        {
            this.score += (this.combo*((this.combo-2)*10));
        }

        for (int i = 0; i < 5; i++)
        {
            if (!found)
            {
                if (score > highScores[i])
                {
                    found = true;
                    prev = highScores[i];
                    highScores[i] = score;
                }
            }
            else
            {
                int temp = highScores[i];
                highScores[i] = prev;
                prev = temp;
            }
        }
    }

    public Menu menu;

    // pause game loop
    public void stopUpdates()
    {
        updating = false;

        if (GameUtils.soundOn)
        {
            sound.stop();
        }
    }

    // resume game loop
    public void startUpdates()
    {
        updating = true;
    }

    // draw frame
    private void drawFrame(int x, int y, int w, int h)
    {
        // Light top and left edges with dark bottom and right edges give a raised border; nothing
        // is drawn while graphics is still null.
        Graphics g = this.renderer.graphics;
        if (g == null)
        {
            return;
        }

        g.setColor(0xAAAAAA);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h);
        g.setColor(0x555555);
        g.drawLine(x, y + h, x + w, y + h);
        g.drawLine(x + w, y, x + w, y + h);
    }

    private void drawPauseMenu()
    {
        Graphics g = renderer.graphics;

        final int borderWidth = 2;
        int stringWidth = 64;
        int x = 64;
        int y = 80;

        // With four items, each item is 18 px tall and 100 px wide, x = (128-100)/2 = 14, and the
        // first y = 80-28+2 = 54. The frame therefore spans 13 to 114 by 53 to 126, and the items
        // sit at 54, 72, 90 and 108.
        stringWidth = Math.max(stringWidth, 100);

        int menuItemWidth = stringWidth;
        int menuItemHeight = 10 + borderWidth + borderWidth + borderWidth + borderWidth;
        int menuItemX = (128 - menuItemWidth) / 2;
        int menuItemY = y - ((menuItemCount * (10 + borderWidth + borderWidth)) / 2) + borderWidth;

        drawFrame(menuItemX - 1, menuItemY - 1, menuItemWidth + 1, menuItemHeight * menuItemCount + 1);

        for (int i = 0; i < menuItemCount; i++)
        {
            // draw item background
            g.setColor(0xBCFAFF);
            g.fillRect(menuItemX, menuItemY, menuItemWidth, menuItemHeight);

            if (menuIndex == i)
            {
                // highlight selected menu item
                g.setColor(0x232765);
                // Two nested rectangles form the 2 px highlight around the selected item.
                g.drawRect(menuItemX + borderWidth - 1, menuItemY + borderWidth - 1,
                        menuItemWidth - borderWidth * 2 + 1, menuItemHeight - borderWidth * 2 + 1);
                g.drawRect(menuItemX + borderWidth - 2, menuItemY + borderWidth - 2,
                        menuItemWidth - borderWidth * 2 + 3, menuItemHeight - borderWidth * 2 + 3);
            }

            // draw menu text
            int textY = menuItemY + borderWidth + borderWidth;

            // Item order must match handlePauseMenuInput: 0 start, 1 sound toggle, 2 help, 3
            // high scores.
            if (i == 3)
            {
                renderer.drawDarkTextAligned(renderer.graphics, GameScreen.labels[13],
                    x, textY - 2, Graphics.HCENTER);
            }
            else if (i == 2)
            {
                renderer.drawDarkTextAligned(renderer.graphics, GameScreen.labels[8],
                    x, textY - 2, Graphics.HCENTER);
            }
            else if (i==1)
            {
                // The sound item is built in the shared buffer as label 7, a space, then label 5
                // or 6 depending on soundOn.
                renderer.textBuffer.setLength(0);
                renderer.textBuffer.append(GameScreen.labels[7]+" ");
                if (GameUtils.soundOn)
                {
                    renderer.textBuffer.append(GameScreen.labels[5]);
                }
                else
                {
                    renderer.textBuffer.append(GameScreen.labels[6]);
                }

                renderer.darkFont.draw(renderer.graphics, renderer.textBuffer, x, textY - 2,
                        Graphics.HCENTER);                              
            }
            else
            {
                renderer.drawDarkTextAligned(renderer.graphics, GameScreen.labels[12],
                    x, textY - 2, Graphics.HCENTER);
            }

            // The next item starts 18 px lower, which matches menuItemHeight.
            menuItemY = textY + (10 + borderWidth + borderWidth);
        }

        // The lower right corner is filled and the soft key icon is copied from the sprite sheet
        // to (0, 128) before the whole menu is flushed.
        g.setColor(0, 115, 57);
        g.fillRect(99, 128, 29, 15);
        GameUtils.drawRegion(g, renderer.spriteSheet, GameUtils.softKeyIconX,
                GameUtils.softKeyIconY, 39, 15, 0, 128);

        renderer.flushGraphics();
    }

    private void handlePauseMenuInput()
    {
        boolean startGame = false;
        boolean select = false;

        // left soft key or fire selects
        if (GameUtils.isPressed(0x10000) || GameUtils.isPressed(GameCanvas.FIRE_PRESSED))
        {
            select = true;
        }

        // check for key presses
        if (GameUtils.isPressed(GameCanvas.UP_PRESSED))
        {
            menuIndex--;

            if (menuIndex < 0)
            {
                menuIndex = menuItemCount - 1;
            }
        }
        else if (GameUtils.isPressed(GameCanvas.DOWN_PRESSED))
        {
            menuIndex++;

            if (menuIndex >= menuItemCount)
            {
                menuIndex = 0;
            }
        }
        else if (select)
        {
            if (menuIndex == 1)
            {
                // sound on/off
                GameUtils.soundOn = !GameUtils.soundOn;

                if (GameUtils.soundOn)
                {
                    saveScores();
                    sound.play(0, -1);
                }
                else
                {
                    saveScores();
                    sound.stop();
                }
            }
            else if (menuIndex == 2)
            {
                // goto the help screen
                setState(3);
            }
            else if (menuIndex == 3)
            {
                // view high scores
                setState(4);

                if (GameUtils.soundOn)
                {
                    sound.play(0, -1);
                }
            }
            else
            {
                // start level
                if (GameUtils.soundOn)
                {
                    sound.play(0, -1);
                }

                startGame = true;
            }
        }

        if (startGame)
        {
            // Assigns state directly instead of calling setState(2), which would restart at level
            // 1 with score zero. dirty makes the next play frame repaint the score, board and
            // level over the menu.
            state = 2;
            this.dirty = true;
        }
    }

    // load high scores and settings
    public void loadScores()
    {
        // Record 1 holds five ints followed by a boolean, in the order saveScores writes them. On
        // an empty store the defaults stay: all zeros and sound on.
        RecordStore rs = null;
        int[] persistedScores = new int[5];

        boolean isSoundOn = true;       // sound default = ON

        // initialize scores 
        for (int i = 0; i < 5; i++)
        {
            persistedScores[i] = 0;
        }

        try
        {
            rs = RecordStore.openRecordStore("PBRecords", true);

            if (rs.getNumRecords() != 0)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);

                for (int i = 0; i < 5; i++)
                {
                    persistedScores[i] = dis.readInt();
                }

                // retrieve sound setting
                isSoundOn = dis.readBoolean();

                dis.close();
                bais.close();
            }
        }
        catch (Exception e)
        {
            // On any read error the method returns once the finally block has closed the store,
            // leaving highScores and soundOn unchanged.
            e.printStackTrace();
            return;
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ignored)
            {
                ignored.printStackTrace();
            }
        }

        // update high scores & sound status
        for (int counter = 0; counter < 5; counter++)
        {
            // Values are copied only after a complete read, so a partly read record never reaches
            // the table.
            highScores[counter] = persistedScores[counter];
        }

        GameUtils.soundOn = isSoundOn;
    }

    // save high scores and settings
    public void saveScores()
    {
        // The store is deleted first, so it is recreated empty on every save. A failed delete, as
        // when no store exists yet, is only logged.
        RecordStore store = null;

        try
        {
            try
            {
                RecordStore.deleteRecordStore("PBRecords");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            store = RecordStore.openRecordStore("PBRecords", true);
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
            DataOutputStream dataOS = new DataOutputStream(byteOS);

            // save high scores
            for (int i = 0; i < 5; i++)
            {
                dataOS.writeInt(highScores[i]);
            }

            // save sound setting
            dataOS.writeBoolean(GameUtils.soundOn);

            dataOS.flush();
            byte[] recData = byteOS.toByteArray();

            // overwrite the first record, or add it if missing
            try
            {
                // On the recreated store, setRecord(1) fails and addRecord writes the data as a
                // new record instead; the layout matches what loadScores reads.
                store.setRecord(1, recData, 0, recData.length);
            }
            catch (Exception ignored)
            {
                store.addRecord(recData, 0, recData.length);
            }

            dataOS.close();
            byteOS.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            }
            catch (Exception ignored)
            {
                ignored.printStackTrace();
            }
        }
    }

    // pause when a game is in progress
    public void pauseIfPlaying()
    {
        if (state == 2)
        {
            setState(5);
        }
    }

    // main game loop
    public void run()
    {
        try
        {
            // While updating is true, each pass runs one tick and then sleeps 5 ms; any exception
            // ends the loop and the thread.
            while (running)
            {
                if (updating)
                {
                    tick();
                    Thread.sleep(5);
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
    }

}
