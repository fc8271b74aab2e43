/*
 * Draws the screens of a block-puzzle game on a 128×160 full-screen GameCanvas, and tracks the
 * keys. The screens are a sliding logo, timed splash pictures, a title, a loading bar, the
 * front-end menus, the board with its piece queue, timer and score, and a popup over the board.
 * Callers load images first (loadLogoImages, loadSplashImages, loadBackground, loadLevelImages)
 * and free them later with the release methods. The draw methods read those images, the shared
 * Board and the GameLoop's level, timer, score, combo and high scores, paint into one cached
 * Graphics and then flush it. Text goes through two BitmapFonts and one reused StringBuffer, with
 * most strings taken from the static labels array. The constructor writes soft key codes into
 * GameUtils, and keyPressed and keyReleased compare against them to keep two held flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Drawing assumes a 128×160 screen: most coordinates below are literal and do not follow
 * screenWidth or screenHeight.
 */
public class GameScreen extends GameCanvas
{
    private LegoBricksMIDlet midlet;
    private Display display;
    private GameLoop gameFlow;
    private Board gameBoard;
    /**
     * Cached drawing context from getGraphics. Methods that may run first fetch it when it is
     * null; the others assume it is already set. The translate in loadLevelImages stays in effect
     * for all later drawing through it.
     */
    public Graphics graphics;
    /**
     * Level sheet as the code reads it: the board background at (0,0) 128×144, the side panel at
     * (128,0), the timer bar column at (154,0), 7×7 piece tiles along y 144 indexed by type, and
     * the effect frames described by the initTables arrays.
     */
    public Image spriteSheet;
    private Image menuImage;
    /**
     * Front-end background, drawn full screen behind the title and every menu state.
     */
    public Image backgroundImage;
    public Image blankImage;
    /**
     * Popup picture drawn 48×28 at (40,30) by drawPopup; it comes from GameUtils.levelPopup.
     */
    private Image overlayImage;
    public Image splashLogo;
    public Image reserveImage;
    public Image legoSplashImage;
    public Image reflectionImage;
    private int frame;
    private boolean started;
    private long startTime;
    /**
     * Screen size in pixels; centerX and centerY are derived from them when the object is built,
     * giving 64 and 80.
     */
    private int screenWidth = 128;
    private int screenHeight = 160;
    private int centerX = screenWidth >> 1;
    private int centerY = screenHeight >> 1;
    /**
     * Logo geometry, set by loadLogoImages from logoImage1's size and read by drawLogo on every
     * frame.
     */
    private int logoRight;
    private int logoLeft;
    private int logoTop;
    private int logoHeight;
    public Image logoImage0;
    public Image logoImage1;
    private static final Font titleFont;
    /**
     * Screen x of the sliding logo piece. It starts at 128, just off the right edge, and
     * animateLogo moves it left 4 pixels per shown frame.
     */
    private int slideX;
    /**
     * Effect frame tables, six entries each, filled by initTables. drawGrid indexes them by
     * effectTimer / 3, reading a source rectangle on spriteSheet and an offset from the cell.
     */
    public int[] sourceX;
    public int[] sourceY;
    public byte[] tileWidths;
    public byte[] tileHeights;
    public byte[] offsetX;
    public byte[] offsetY;
    public BitmapFont darkFont;
    public BitmapFont lightFont;
    /**
     * Scratch buffer shared by all the text methods: each one clears it and refills it before
     * drawing, so its contents last only until the next text call.
     */
    public StringBuffer textBuffer;
    /**
     * Shared with menu code through the static field. drawMenu and drawHelpPopup write it, and the
     * down arrow shows while menu.scroll is below it.
     */
    public static int scrollLimit = 0;
    /**
     * Localised strings indexed by number; the drawing methods here only read them.
     */
    public static String[] labels;
    /**
     * Left x of the right-hand soft key label. Its dark shadow is drawn at this x and the light
     * face one pixel left and up.
     */
    public static int rightButtonX = 100;
    public static int backButtonX = 100;
    /**
     * Raw key codes of the latest press and release; nothing here clears them, so they hold the
     * last value until the next event.
     */
    public int lastKeyPressed;
    public int lastKeyReleased;
    /**
     * True from a press of the matching soft key code until its release.
     */
    public boolean rightSoftDown;
    public boolean leftSoftDown;
    private short[][] digitRects;
    
    /**
     * Builds fonts and effect tables and writes soft key codes into GameUtils. textBuffer is
     * created last, so none of these earlier calls may draw text.
     */
    public GameScreen(final LegoBricksMIDlet midlet, final Display display, final Board gameBoard, final GameLoop gameFlow) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which the soft key
        // flags depend on.
        super(false);
        this.slideX = this.screenWidth;
        this.lastKeyPressed = 0;
        this.lastKeyReleased = 0;
        this.digitRects = new short[][] { { 290, 148, 8, 14 }, { 298, 148, 5, 14 }, { 303, 148, 7, 14 }, { 310, 148, 8, 14 }, { 318, 148, 8, 14 }, { 291, 162, 7, 14 }, { 298, 162, 8, 14 }, { 306, 162, 6, 14 }, { 312, 162, 8, 14 }, { 320, 162, 7, 14 } };
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.display = display;
        this.gameFlow = gameFlow;
        this.gameBoard = gameBoard;
        this.createFonts();
        this.initTables();
        this.detectSoftKeys();
        this.textBuffer = new StringBuffer();
    }
    
    /**
     * Both fonts load the same "font" resource and differ only in the colour value passed. The
     * dark one draws numbers, shadows and highlights; the light one draws the normal face of
     * labels.
     */
    public void createFonts() {
        this.darkFont = new BitmapFont("font", 2303845);
        this.lightFont = new BitmapFont("font", 16777215);
    }
    
    /**
     * Hands the shared buffer, not the string, to the font, so the font sees whatever text the
     * buffer holds at that moment.
     */
    public void drawDarkText(final Graphics graphics, final String text, final int x, final int y) {
        this.textBuffer.setLength(0);
        this.textBuffer.append(text);
        // x is the left edge of the text.
        this.darkFont.draw(graphics, this.textBuffer, x, y, Graphics.LEFT);
    }
    
    /**
     * anchor goes straight to BitmapFont.draw; callers pass Graphics.HCENTER to centre the text on
     * x.
     */
    public void drawDarkTextAligned(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
        this.textBuffer.setLength(0);
        this.textBuffer.append(text);
        this.darkFont.draw(graphics, this.textBuffer, x, y, anchor);
    }
    
    /**
     * Same as drawDarkText but with lightFont; callers draw it one pixel up and left of a dark
     * copy to give a shadow.
     */
    public void drawLightText(final Graphics graphics, final String text, final int x, final int y) {
        this.textBuffer.setLength(0);
        this.textBuffer.append(text);
        this.lightFont.draw(graphics, this.textBuffer, x, y, Graphics.LEFT);
    }
    
    public void drawLightTextAligned(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
        this.textBuffer.setLength(0);
        this.textBuffer.append(text);
        this.lightFont.draw(graphics, this.textBuffer, x, y, anchor);
    }
    
    /**
     * Wraps at 108 pixels. Callers start at x 10, so lines end by x 118, the right edge of the 8
     * to 118 clip set by drawMenu and drawHelpPopup.
     */
    public void drawWrappedText(final Graphics graphics, final String text, final int x, final int y) {
        final int width = 108;
        this.textBuffer.setLength(0);
        this.textBuffer.append(text);
        this.darkFont.drawWrapped(graphics, this.textBuffer, x, y, width);
    }
    
    /**
     * Lays the text out as drawWrappedText would, at the same 108-pixel width, and returns
     * darkFont.measureWrapped's result; drawHelpPopup stores it in scrollLimit.
     */
    public int measureText(final String text, final int x, final int y) {
        final int width = 108;
        this.textBuffer.setLength(0);
        this.textBuffer.append(text);
        return this.darkFont.measureWrapped(this.textBuffer, x, y, width);
    }
    
    /**
     * Records the start time and clears frame and started.
     */
    public void startAnimation() {
        this.startTime = System.currentTimeMillis();
        this.frame = 0;
        this.started = false;
    }
    
    /**
     * Must run before animateLogo, because the geometry below comes from logoImage1's size.
     */
    public void loadLogoImages() {
        try {
            this.logoImage0 = Image.createImage("/mf0.png");
            this.logoImage1 = Image.createImage("/mf1.png");
        }
        catch (Exception ex) {
            System.out.println("Error loading Zentrova images");
        }
        // The top 22 rows of logoImage1 form the strip, and logoHeight is what lies below it: a
        // 40-pixel-tall image gives 18.
        this.logoHeight = this.logoImage1.getHeight() - 22;
        // The strip covers rows 69 to 90, centred on centerY 80.
        this.logoTop = this.centerY - 11;
        // For an image 100 wide, logoLeft = 64 - 50 = 14 and logoRight = 14 + 100 - 8 = 106.
        this.logoLeft = this.centerX - (this.logoImage1.getWidth() >> 1);
        this.logoRight = this.logoLeft + this.logoImage1.getWidth() - 8;
    }
    
    /**
     * Blocks the calling thread until the slide finishes, drawing each frame through drawLogo.
     */
    public void animateLogo() {
        if (this.graphics == null) {
            this.graphics = this.getGraphics();
        }
        // Rewinds the slide, so a second call replays it from the right edge.
        this.slideX = this.screenWidth;
        // the slide only advances while the canvas is visible
        while (this.slideX >= -this.centerX) {
            try {
                // Each step sleeps 80 ms. slideX runs from 128 down to -64 in 4-pixel steps, which
                // makes 49 frames, about 3.9 s while the canvas stays shown; hidden time only adds
                // sleeps.
                Thread.sleep(80L);
            }
            catch (InterruptedException ex) {}
            if (this.isShown()) {
                this.drawLogo(this.graphics);
                this.slideX -= 4;
            }
        }
        // Both readings are taken back to back, so elapsed is near zero and the sleep below lasts
        // close to one second.
        final long currentTimeMillis = System.currentTimeMillis();
        final long elapsed = System.currentTimeMillis() - currentTimeMillis;
        if (elapsed < 1000L) {
            try {
                Thread.sleep(1000L - elapsed);
            }
            catch (InterruptedException ex) {}
        }
        // Leaves the full 128×160 clip for whatever draws next.
        this.graphics.setClip(0, 0, 128, 160);
    }
    
    /**
     * Picks one of four phases from slideX: the piece slides in while the strip is uncovered
     * behind it, the strip is shown whole, a widening band below the strip opens between two white
     * lines, and finally the whole of logoImage1 is shown.
     */
    public void drawLogo(final Graphics graphics) {
        // The whole screen is cleared. The clip is full here because every flushed frame ends by
        // restoring it.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.logoImage0, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setClip(0, this.logoTop, this.screenWidth, 22);
        // Phase one. With logoLeft 14, logoRight 106 and slideX 60, the strip shows from x 82 to
        // 105, and the 24-wide piece sits at 60 to 83.
        if (this.slideX >= this.logoLeft) {
            // The uncovered part runs from 22 pixels right of the piece to logoRight; once slideX
            // + 22 reaches logoRight the width is not positive and none of it shows.
            graphics.clipRect(this.slideX + 22, this.logoTop, this.logoRight - (this.slideX + 22), 22);
            graphics.drawImage(this.logoImage1, this.centerX, this.logoTop, Graphics.HCENTER | Graphics.TOP);
            graphics.setClip(0, this.logoTop, this.screenWidth, 22);
            // The moving piece is the left 24 columns of logoImage1, drawn with its left edge at
            // slideX.
            graphics.clipRect(this.slideX, this.logoTop, 24, 22);
            graphics.drawImage(this.logoImage1, this.slideX, this.logoTop, Graphics.LEFT | Graphics.TOP);
        }
        else if (this.slideX == Integer.MIN_VALUE) {
            graphics.drawImage(this.logoImage1, this.centerX, this.logoTop, Graphics.HCENTER | Graphics.TOP);
        }
        else if (this.logoLeft - this.slideX < this.centerX) {
            graphics.drawImage(this.logoImage1, this.centerX, this.logoTop, Graphics.HCENTER | Graphics.TOP);
            // With nothing below the strip, slideX drops by 64, so d reaches at least 64 and the
            // final phase follows. This frame returns without resetting the clip or flushing.
            if (this.logoHeight == 0) {
                this.slideX -= this.centerX;
                return;
            }
            graphics.setColor(16777215);
            // The clip is 2d+1 wide, centred on centerX, so the image redrawn below reveals only
            // the part between the two lines.
            graphics.setClip(this.centerX - (this.logoLeft - this.slideX), this.logoTop + 22, 1 + (this.logoLeft - this.slideX << 1), this.logoHeight);
            graphics.fillRect(this.centerX - (this.logoLeft - this.slideX), this.logoTop + 22, 1, this.logoHeight);
            graphics.fillRect(this.centerX + (this.logoLeft - this.slideX), this.logoTop + 22, 1, this.logoHeight);
            graphics.drawImage(this.logoImage1, this.centerX, this.logoTop, Graphics.HCENTER | Graphics.TOP);
        }
        else {
            // The clip now covers the strip plus logoHeight rows, so the complete logoImage1 is
            // visible.
            graphics.setClip(0, this.logoTop, this.screenWidth, 22 + this.logoHeight);
            graphics.drawImage(this.logoImage1, this.centerX, this.logoTop, Graphics.HCENTER | Graphics.TOP);
        }
        // The full clip is restored before flushing so the next frame's black fill covers the
        // screen.
        graphics.setClip(0, 0, 128, 160);
        this.flushGraphics();
    }
    
    /**
     * Exceptions are swallowed, so an image that fails to load, and any after it in this block,
     * stays null.
     */
    public void loadSplashImages() {
        try {
            this.splashLogo = Image.createImage("/cobra_splash.png");
            this.legoSplashImage = Image.createImage("/lego_176_208_above.png");
            this.reflectionImage = Image.createImage("/tt_reflection.png");
        }
        catch (Exception ex) {}
    }
    
    /**
     * elapsed picks the splash: under 2 s the first image on white, 2 to 4 s the second on white,
     * then the last image on black, each centred at (64, 80).
     */
    public void drawSplash(final long elapsed) {
        // drawSplash can be the first draw, so it fetches the Graphics here; later screens reuse
        // it.
        if (this.graphics == null) {
            this.graphics = this.getGraphics();
        }
        if (elapsed < 2000L) {
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(0, 0, 128, 160);
            this.graphics.drawImage(this.legoSplashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (elapsed < 4000L) {
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(0, 0, 128, 160);
            this.graphics.drawImage(this.reflectionImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 128, 160);
            this.graphics.drawImage(this.splashLogo, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        this.flushGraphics();
    }
    
    public void drawTitleScreen() {
        // No null check: graphics must already be set by an earlier draw such as drawSplash or
        // animateLogo.
        GameUtils.drawRegion(this.graphics, this.backgroundImage, 0, 0, 128, 160, 0, 0);
        // The label is drawn centred, with a dark copy one pixel down and right as its shadow.
        this.drawDarkTextAligned(this.graphics, GameScreen.labels[11], 64, 91, Graphics.HCENTER);
        this.drawLightTextAligned(this.graphics, GameScreen.labels[11], 63, 90, Graphics.HCENTER);
        this.flushGraphics();
    }
    
    /**
     * Fills 92 * percent / 100 pixels inside a 94×5 outline at x 17. For 50 that is 46 pixels from
     * x 18; for 100 it is 92, ending at x 109, inside the outline's right edge at 110.
     */
    public void drawProgressBar(final int percent) {
        final int fill = 92 * percent / 100;
        final int barY = 114;
        this.graphics.setColor(2303845);
        this.graphics.fillRect(17, barY, 94, 5);
        this.graphics.setColor(12385023);
        this.graphics.fillRect(18, barY + 1, fill, 3);
        this.flushGraphics();
    }
    
    /**
     * A failed load leaves backgroundImage null.
     */
    public void loadBackground() {
        try {
            this.backgroundImage = Image.createImage("/frontend_background.png");
        }
        catch (Exception ex) {}
    }
    
    /**
     * Shows the bar at 25 and 50 after the sound loads, at 75 after the sheet and at 100 after the
     * popup image, then starts sound 0 with -1 passed as the second argument. An exception skips
     * every later step and leaves the bar where it stopped.
     */
    public void loadLevelImages() {
        // translate is relative, so each call shifts the origin a further 8 pixels down. After one
        // call, drawGameScreen's bands at y -8 and 144 land on screen rows 0 to 7 and 152 to 159.
        this.graphics.translate(0, 8);
        try {
            this.gameFlow.sound.load();
            this.drawProgressBar(25);
            this.drawProgressBar(50);
            this.spriteSheet = Image.createImage(GameUtils.levelSheet);
            this.drawProgressBar(75);
            this.overlayImage = Image.createImage(GameUtils.levelPopup);
            this.drawProgressBar(100);
            if (GameUtils.soundOn) {
                this.gameFlow.sound.play(0, -1);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Points overlayImage and spriteSheet at a one-pixel image, then clears them and menuImage
     * before System.gc(). Nothing that reads spriteSheet or overlayImage may draw again until
     * loadLevelImages reloads them.
     */
    public void releaseImages() {
        try {
            this.overlayImage = Image.createImage("/pixel.png");
        }
        catch (Exception ex) {}
        this.overlayImage = null;
        try {
            this.spriteSheet = Image.createImage("/pixel.png");
        }
        catch (Exception ex) {}
        this.menuImage = null;
        this.spriteSheet = null;
        System.gc();
    }
    
    /**
     * Same pattern for the front-end images; drawTitleScreen and drawMenu need loadBackground
     * again afterwards.
     */
    public void releaseBackgroundImages() {
        try {
            this.backgroundImage = Image.createImage("/pixel.png");
            this.blankImage = Image.createImage("/pixel.png");
        }
        catch (Exception ex) {}
        this.backgroundImage = null;
        this.blankImage = null;
        System.gc();
    }
    
    /**
     * Paints the whole play screen in back-to-front order. With flush false, a caller can draw
     * more on top before showing the frame.
     */
    public void drawGameScreen(final Board board, final boolean drawBoard, final boolean drawQueue, final boolean drawHud, final boolean flush) {
        if (this.graphics == null) {
            this.graphics = this.getGraphics();
        }
        // The board background is drawn first so everything else covers it; the filled bands sit
        // above and below it in the translated space.
        GameUtils.drawRegion(this.graphics, this.spriteSheet, 0, 0, 128, 144, 0, 0);
        this.graphics.setColor(0, 116, 37);
        this.graphics.fillRect(0, -8, 128, 8);
        this.graphics.fillRect(0, 144, 128, 8);
        this.graphics.setColor(0);
        this.graphics.drawLine(0, -1, 128, -1);
        this.drawQueue(this.graphics, board);
        // The side panel is drawn after the queue, so it covers any queue pixels in its 26×127
        // area.
        GameUtils.drawRegion(this.graphics, this.spriteSheet, 128, 0, 26, 127, 0, 0);
        this.graphics.setColor(255, 255, 255);
        // White box behind the two level digits, so the old value is wiped before redrawing.
        this.graphics.fillRect(102, 1, 20, 19);
        // Tens and units are drawn separately: level 7 shows "0" at x 106 and "7" at x 114, and
        // level 12 shows "1" and "2".
        this.drawNumber(this.gameFlow.level / 10, 106, 3);
        this.drawNumber(this.gameFlow.level % 10, 114, 3);
        // The bar grows upward from a fixed bottom at y 122. Timer 100 gives 90 pixels from y 32,
        // and timer 50 gives 45 pixels from y 77.
        final int barHeight = 90 * this.gameFlow.timer / 100;
        GameUtils.drawRegion(this.graphics, this.spriteSheet, 154, 0, 7, barHeight, 109, 122 - barHeight);
        int score;
        if (this.gameFlow.combo > 0) {
            // The shown score adds the pending combo bonus combo * (combo - 2) * 10: combo 3 adds
            // 30, combo 5 adds 150, combo 2 adds 0 and combo 1 subtracts 10.
            score = this.gameFlow.score + this.gameFlow.combo * ((this.gameFlow.combo - 2) * 10);
        }
        else {
            score = this.gameFlow.score;
        }
        this.drawNumber(score, 45, 128);
        this.drawGrid(this.graphics);
        if (flush) {
            this.flushGraphics();
        }
    }
    
    /**
     * Draws queue slots 2 to 4 as three-piece columns at x 9, each piece moved down by
     * board.previewOffset.
     */
    private void drawQueue(final Graphics graphics, final Board board) {
        final int boxX = 48;
        final int boxY = 20;
        int x = 9;
        int y = 46;
        for (int slot = 2; slot < 5; ++slot) {
            // Type 10 marks an empty place and draws nothing, the same as in drawGrid.
            if (board.nextTopType[slot] != 10) {
                this.drawPiece(graphics, x, y + board.previewOffset, board.nextTopType[slot], board.nextTopFlags[slot], false);
            }
            y += 7;
            if (board.nextMiddleType[slot] != 10) {
                this.drawPiece(graphics, x, y + board.previewOffset, board.nextMiddleType[slot], board.nextMiddleFlags[slot], false);
            }
            y += 7;
            if (board.nextBottomType[slot] != 10) {
                this.drawPiece(graphics, x, y + board.previewOffset, board.nextBottomType[slot], board.nextBottomFlags[slot], false);
            }
            // Pieces sit 7 pixels apart and slots 30 apart, so slot 2 uses y 46, 53 and 60, slot 3
            // uses 76 to 90, and slot 4 uses 106 to 120.
            y += 16;
        }
    }
    
    /**
     * With shifted true, a type 8 piece moves 7 pixels right; no other type is affected.
     */
    private void drawPiece(final Graphics graphics, int x, final int y, final int type, final int flags, final boolean shifted) {
        if (shifted && type == 8) {
            x += 7;
        }
        // Tiles lie side by side on the sheet, so type 3 reads the 7×7 area at x 21, y 144.
        GameUtils.drawRegion(graphics, this.spriteSheet, 7 * type, 144, 7, 7, x, y);
        // Type 8 gets no bar marker.
        if (type == 8) {
            return;
        }
        // Flags are compared exactly, so 8 gives a horizontal bar and 16 a vertical one, while a
        // value with both bits set, or any other bits, draws no bar. drawGrid tests the bits
        // instead.
        if (flags != 0) {
            if (flags == 8) {
                // setColor keeps only the low 24 bits, so -1 fills white before the black outline.
                this.graphics.setColor(-1);
                this.graphics.fillRect(x, y + 2, 6, 2);
                this.graphics.setColor(0);
                this.graphics.drawRect(x, y + 2, 6, 2);
            }
            else if (flags == 16) {
                this.graphics.setColor(-1);
                this.graphics.fillRect(x + 2, y, 2, 6);
                this.graphics.setColor(0);
                this.graphics.drawRect(x + 2, y, 2, 6);
            }
        }
    }
    
    /**
     * Walks 8 columns by 14 rows of 7-pixel cells from (36,29), column-major, so the last cell is
     * at (85,120).
     */
    public void drawGrid(final Graphics graphics) {
        int x = 36;
        int y = 29;
        final int inset = 3;
        for (int column = 0; column < 8; ++column) {
            for (int row = 0; row < 14; ++row) {
                final Cell cell = this.gameBoard.cells[column][row];
                if (cell.type != 10) {
                    GameUtils.drawRegion(graphics, this.spriteSheet, 7 * cell.type, 144, 7, 7, x, y);
                    // The 0x8 bit is tested first, so a cell with both bits set shows only the
                    // horizontal bar.
                    if ((cell.flags & 0x8) != 0x0) {
                        this.graphics.setColor(-1);
                        this.graphics.fillRect(x, y + 2, 6, 2);
                        this.graphics.setColor(0);
                        this.graphics.drawRect(x, y + 2, 6, 2);
                    }
                    else if ((cell.flags & 0x10) != 0x0) {
                        this.graphics.setColor(-1);
                        this.graphics.fillRect(x + 2, y, 2, 6);
                        this.graphics.setColor(0);
                        this.graphics.drawRect(x + 2, y, 2, 6);
                    }
                }
                // effect sprite chosen by the cell's timer, three ticks per frame
                if (cell.effectTimer > 0 && cell.effectTimer < 18) {
                    final int frameIndex = cell.effectTimer / 3;
                    // The offsets are minus half the frame size plus 3, so frames centre near the
                    // cell's middle. Timer 9 gives frame 3: a 16×12 area from (190,0) drawn at
                    // (x-5, y-3).
                    GameUtils.drawRegion(graphics, this.spriteSheet, this.sourceX[frameIndex], this.sourceY[frameIndex], this.tileWidths[frameIndex], this.tileHeights[frameIndex], x + this.offsetX[frameIndex] + inset, y + this.offsetY[frameIndex] + inset);
                }
                y += 7;
            }
            x += 7;
            // Each column restarts at the grid's top row.
            y = 29;
        }
    }
    
    /**
     * Redraws the background and then one screen chosen by menu.state. A highlighted item is the
     * dark font drawn over its light copy at the same spot; highlight false leaves every item
     * light.
     */
    public void drawMenu(final Menu menu, final boolean highlight) {
        final int indent = 31;
        final int shiftY = -30;
        GameUtils.drawRegion(this.graphics, this.backgroundImage, 0, 0, 128, 160, 0, 0);
        switch (menu.state) {
            // Two-choice screen: labels[19] is the title, labels[20] sits at x 38 and labels[21]
            // at x 90. Selection 1 darkens the left choice, and any other value darkens the right.
            case 6: {
                this.drawDarkText(this.graphics, GameScreen.labels[3], 5, 144);
                this.drawLightText(this.graphics, GameScreen.labels[3], 4, 143);
                this.drawDarkTextAligned(this.graphics, GameScreen.labels[19], 64, 68, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[21], 90, 88, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[20], 38, 88, Graphics.HCENTER);
                if (highlight) {
                    if (menu.selection == 1) {
                        this.drawDarkTextAligned(this.graphics, GameScreen.labels[20], 38, 88, Graphics.HCENTER);
                        break;
                    }
                    this.drawDarkTextAligned(this.graphics, GameScreen.labels[21], 90, 88, Graphics.HCENTER);
                    break;
                }
                break;
            }
            // High-score list under a title at y 43; the scores start at y 59 with their left edge
            // at x 51.
            case 2: {
                this.drawLightTextAligned(this.graphics, GameScreen.labels[1], 64, 73 + shiftY, Graphics.HCENTER);
                this.drawHighScores(0, indent, 89 + shiftY, menu);
                this.drawDarkText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX, 144);
                this.drawLightText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX - 1, 143);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[1], 64, 73 + shiftY, Graphics.HCENTER);
                this.drawHighScores(0, indent, 89 + shiftY, menu);
                break;
            }
            case 3: {
                // The back label depends on gameFlow.menu.state, not on the menu passed in, so the
                // two Menu references can differ.
                if (this.gameFlow.menu.state == 3) {
                    this.drawDarkText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX, 144);
                    this.drawLightText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX - 1, 143);
                }
                this.drawDarkText(this.graphics, GameScreen.labels[3], 5, 144);
                this.drawLightText(this.graphics, GameScreen.labels[3], 4, 143);
                this.drawDarkTextAligned(this.graphics, GameScreen.labels[7], 64, 102 + shiftY, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[6], 90, 121 + shiftY, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[5], 38, 121 + shiftY, Graphics.HCENTER);
                // The dark highlight follows GameUtils.soundOn rather than menu.selection: on
                // darkens labels[5] on the left, off darkens labels[6] on the right.
                if (highlight) {
                    if (GameUtils.soundOn) {
                        this.drawDarkTextAligned(this.graphics, GameScreen.labels[5], 38, 121 + shiftY, Graphics.HCENTER);
                        break;
                    }
                    this.drawDarkTextAligned(this.graphics, GameScreen.labels[6], 90, 121 + shiftY, Graphics.HCENTER);
                    break;
                }
                else {
                    break;
                }
            }
            // Draws the same option screen as state 3.
            case 0: {
                if (this.gameFlow.menu.state == 3) {
                    this.drawDarkText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX, 144);
                    this.drawLightText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX - 1, 143);
                }
                this.drawDarkText(this.graphics, GameScreen.labels[3], 5, 144);
                this.drawLightText(this.graphics, GameScreen.labels[3], 4, 143);
                this.drawDarkTextAligned(this.graphics, GameScreen.labels[7], 64, 102 + shiftY, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[6], 90, 121 + shiftY, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[5], 38, 121 + shiftY, Graphics.HCENTER);
                if (highlight) {
                    if (GameUtils.soundOn) {
                        this.drawDarkTextAligned(this.graphics, GameScreen.labels[5], 38, 121 + shiftY, Graphics.HCENTER);
                        break;
                    }
                    this.drawDarkTextAligned(this.graphics, GameScreen.labels[6], 90, 121 + shiftY, Graphics.HCENTER);
                    break;
                }
                else {
                    break;
                }
            }
            // Five items, centred 14 pixels apart at y 48, 62, 76, 90 and 104. A selection outside
            // 0 to 4 leaves them all light.
            case 1: {
                final int spacing = 14;
                this.drawLightTextAligned(this.graphics, GameScreen.labels[0], 64, 48, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[1], 64, 48 + spacing, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[10], 64, 48 + spacing * 2, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[8], 64, 48 + spacing * 3, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, GameScreen.labels[9], 64, 48 + spacing * 4, Graphics.HCENTER);
                if (highlight) {
                    switch (menu.selection) {
                        case 0: {
                            this.drawDarkTextAligned(this.graphics, GameScreen.labels[0], 64, 48, Graphics.HCENTER);
                            break;
                        }
                        case 1: {
                            this.drawDarkTextAligned(this.graphics, GameScreen.labels[1], 64, 48 + spacing, Graphics.HCENTER);
                            break;
                        }
                        case 2: {
                            this.drawDarkTextAligned(this.graphics, GameScreen.labels[10], 64, 48 + spacing * 2, Graphics.HCENTER);
                            break;
                        }
                        case 3: {
                            this.drawDarkTextAligned(this.graphics, GameScreen.labels[8], 64, 48 + spacing * 3, Graphics.HCENTER);
                            break;
                        }
                        case 4: {
                            this.drawDarkTextAligned(this.graphics, GameScreen.labels[9], 64, 48 + spacing * 4, Graphics.HCENTER);
                            break;
                        }
                    }
                }
                // Left and right soft key labels, each with its shadow one pixel down and right.
                this.drawDarkText(this.graphics, GameScreen.labels[3], 5, 144);
                this.drawDarkText(this.graphics, GameScreen.labels[4], GameScreen.rightButtonX, 144);
                this.drawLightText(this.graphics, GameScreen.labels[3], 4, 143);
                this.drawLightText(this.graphics, GameScreen.labels[4], GameScreen.rightButtonX - 1, 143);
                break;
            }
            // The six language names are fixed strings rather than labels, so this screen reads
            // the same before any language is chosen.
            case 7: {
                int titleY = 60;
                final int listY = 80;
                final int lineHeight = 10;
                this.drawLightTextAligned(this.graphics, "english", 64, listY, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, "francais", 64, listY + lineHeight, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, "deutsch", 64, listY + lineHeight * 2, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, "italiano", 64, listY + lineHeight * 3, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, "espa\u00f1ol", 64, listY + lineHeight * 4, Graphics.HCENTER);
                this.drawLightTextAligned(this.graphics, "czech", 64, listY + lineHeight * 5, Graphics.HCENTER);
                // The selection also sets the title and the left soft label in that language. A
                // value outside 0 to 5 draws only the list.
                switch (menu.selection) {
                    case 0: {
                        this.drawDarkTextAligned(this.graphics, "language", 64, titleY, Graphics.HCENTER);
                        this.drawLightTextAligned(this.graphics, "language", 63, titleY - 1, Graphics.HCENTER);
                        this.drawDarkText(this.graphics, "select", 5, 144);
                        this.drawLightText(this.graphics, "select", 4, 143);
                        if (highlight) {
                            this.drawDarkTextAligned(this.graphics, "english", 64, listY, Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.drawDarkTextAligned(this.graphics, "langue", 64, titleY, Graphics.HCENTER);
                        this.drawLightTextAligned(this.graphics, "langue", 63, titleY - 1, Graphics.HCENTER);
                        this.drawDarkText(this.graphics, "s\u00e9lect.", 5, 144);
                        this.drawLightText(this.graphics, "s\u00e9lect.", 4, 143);
                        if (highlight) {
                            this.drawDarkTextAligned(this.graphics, "francais", 64, listY + lineHeight, Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.drawDarkTextAligned(this.graphics, "sprache", 64, titleY, Graphics.HCENTER);
                        this.drawLightTextAligned(this.graphics, "sprache", 63, titleY - 1, Graphics.HCENTER);
                        this.drawDarkText(this.graphics, "w\u00e4hlen", 5, 144);
                        this.drawLightText(this.graphics, "w\u00e4hlen", 4, 143);
                        if (highlight) {
                            this.drawDarkTextAligned(this.graphics, "deutsch", 64, listY + lineHeight * 2, Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawDarkTextAligned(this.graphics, "lingua", 64, titleY, Graphics.HCENTER);
                        this.drawLightTextAligned(this.graphics, "lingua", 63, titleY - 1, Graphics.HCENTER);
                        this.drawDarkText(this.graphics, "selez.", 5, 144);
                        this.drawLightText(this.graphics, "selez.", 4, 143);
                        if (highlight) {
                            this.drawDarkTextAligned(this.graphics, "italiano", 64, listY + lineHeight * 3, Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        this.drawDarkTextAligned(this.graphics, "idioma", 64, titleY, Graphics.HCENTER);
                        this.drawLightTextAligned(this.graphics, "idioma", 63, titleY - 1, Graphics.HCENTER);
                        this.drawDarkText(this.graphics, "elegir", 5, 144);
                        this.drawLightText(this.graphics, "elegir", 4, 143);
                        if (highlight) {
                            this.drawDarkTextAligned(this.graphics, "espa\u00f1ol", 64, listY + lineHeight * 4, Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        this.drawDarkTextAligned(this.graphics, "jazyk", 64, titleY, Graphics.HCENTER);
                        this.drawLightTextAligned(this.graphics, "jazyk", 63, titleY - 1, Graphics.HCENTER);
                        this.drawDarkText(this.graphics, "vybrat", 5, 144);
                        this.drawLightText(this.graphics, "vybrat", 4, 143);
                        if (highlight) {
                            this.drawDarkTextAligned(this.graphics, "czech", 64, listY + lineHeight * 5, Graphics.HCENTER);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.drawDarkText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX, 144);
                this.drawLightText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX - 1, 143);
                this.drawDarkTextAligned(this.graphics, GameScreen.labels[8], 64, 73 + shiftY, Graphics.HCENTER);
                // The limit is fixed at 76 for this screen.
                GameScreen.scrollLimit = 76;
                // The up arrow at y 55 shows once scrolled, and the down arrow at y 140 shows
                // until scroll reaches scrollLimit.
                if (menu.scroll > 0) {
                    this.graphics.setColor(0);
                    this.graphics.drawLine(64, 55, 62, 57);
                    this.graphics.drawLine(64, 55, 66, 57);
                }
                if (menu.scroll < GameScreen.scrollLimit) {
                    this.graphics.setColor(0);
                    this.graphics.drawLine(64, 140, 62, 138);
                    this.graphics.drawLine(64, 140, 66, 138);
                }
                // The text is clipped to rows 58 to 134 and columns 8 to 117, so scrolled lines
                // disappear at the window edges.
                this.graphics.setClip(8, 58, 110, 77);
                // The text top is 58 - 13 * scroll: scroll 0 starts at the clip top, and scroll 2
                // starts at 32, hiding two 13-pixel lines above it.
                this.drawWrappedText(this.graphics, menu.helpText.toString(), 10, 85 - menu.scroll * 13 + 3 + shiftY);
                this.graphics.setClip(0, 0, 128, 160);
                break;
            }
            // About screen: the text is drawn before the arrows, and the down arrow uses a fixed
            // limit of 19 instead of scrollLimit.
            case 5: {
                this.drawDarkText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX, 144);
                this.drawLightText(this.graphics, GameScreen.labels[2], GameScreen.backButtonX - 1, 143);
                this.drawDarkTextAligned(this.graphics, GameScreen.labels[9], 64, 73 + shiftY, Graphics.HCENTER);
                this.graphics.setClip(8, 58, 110, 77);
                this.drawWrappedText(this.graphics, menu.aboutText.toString(), 10, 85 - menu.scroll * 13 + 3 + shiftY);
                this.graphics.setClip(0, 0, 128, 160);
                if (menu.scroll > 0) {
                    this.graphics.setColor(0);
                    this.graphics.drawLine(64, 55, 62, 57);
                    this.graphics.drawLine(64, 55, 66, 57);
                }
                if (menu.scroll < 19) {
                    this.graphics.setColor(0);
                    this.graphics.drawLine(64, 140, 62, 138);
                    this.graphics.drawLine(64, 140, 66, 138);
                    break;
                }
                break;
            }
        }
        this.flushGraphics();
    }
    
    /**
     * Redraws the board background and side panel, then a box, the popup image and the high scores
     * over them; time drives the score blinking.
     */
    public void drawPopup(final int time, final Menu menu) {
        if (this.graphics == null) {
            this.graphics = this.getGraphics();
        }
        GameUtils.drawRegion(this.graphics, this.spriteSheet, 0, 0, 128, 144, 0, 0);
        GameUtils.drawRegion(this.graphics, this.spriteSheet, 128, 0, 26, 127, 0, 0);
        this.graphics.setColor(2303845);
        this.graphics.drawRect(36, 29, 55, 93);
        this.graphics.setColor(12385023);
        this.graphics.fillRect(37, 30, 54, 92);
        this.graphics.setColor(0, 115, 57);
        // The green set before this drawRegion is used by the fillRect after it, which covers the
        // bottom-right 29×15.
        GameUtils.drawRegion(this.graphics, this.spriteSheet, GameUtils.softKeyIconX, GameUtils.softKeyIconY, 39, 15, 0, 128);
        this.graphics.fillRect(99, 128, 29, 15);
        GameUtils.drawRegion(this.graphics, this.overlayImage, 0, 0, 48, 28, 40, 30);
        // Scores are drawn from x 45, at rows 60, 72, 84, 96 and 108.
        this.drawHighScores(time, 25, 60, menu);
        this.flushGraphics();
    }
    
    /**
     * Draws five high scores 12 pixels apart, with their left edge at x + 20.
     */
    private void drawHighScores(final int time, final int x, final int y, final Menu menu) {
        boolean searching = true;
        boolean visible = true;
        int rowY = y;
        for (int index = 0; index < 5; ++index) {
            // the first entry equal to the current score blinks
            if (searching && this.gameFlow.score == this.gameFlow.highScores[index]) {
                searching = false;
                // Hidden during the second half of each 600-unit cycle: time 200 shows it, while
                // 450 and 1050 hide it.
                if (time % 600 > 300) {
                    visible = false;
                }
            }
            if (visible) {
                this.drawNumber(this.gameFlow.highScores[index], x + 20, rowY);
            }
            // Only the matched row is ever hidden, so visible is reset for the next row.
            visible = true;
            rowY += 12;
        }
    }
    
    /**
     * Draws a help box over whatever is already on screen, with no background redraw.
     */
    public void drawHelpPopup(final Menu menu) {
        final int indent = 31;
        final int shiftY = -40;
        // The measured value is stored first; the fixed 76 assigned after drawing is what the
        // arrow test and later readers of scrollLimit see.
        GameScreen.scrollLimit = this.measureText(menu.helpText.toString(), 10 + indent, 85 - menu.scroll * 13 + 3 + shiftY);
        this.graphics.setColor(12385023);
        this.graphics.fillRect(6, 30, 112, 89);
        this.drawDarkTextAligned(this.graphics, GameScreen.labels[8], 64, 32, Graphics.HCENTER);
        this.graphics.setClip(8, 48, 110, 65);
        // The text top is 48 - 13 * scroll, matching the clip top at 48; the clip shows rows 48 to
        // 112.
        this.drawWrappedText(this.graphics, menu.helpText.toString(), 10, 85 - menu.scroll * 13 + 3 + shiftY);
        this.graphics.setClip(0, 0, 128, 160);
        this.graphics.setColor(0, 115, 57);
        this.graphics.fillRect(0, 128, 39, 15);
        // Green covers the bottom-left 39×15, and a 29×11 sheet area is drawn at the bottom right.
        GameUtils.drawRegion(this.graphics, this.spriteSheet, 161, 95, 29, 11, 99, 132);
        GameScreen.scrollLimit = 76;
        if (menu.scroll > 0) {
            this.graphics.setColor(0);
            this.graphics.drawLine(64, 30, 62, 32);
            this.graphics.drawLine(64, 30, 66, 32);
        }
        if (menu.scroll < GameScreen.scrollLimit) {
            this.graphics.setColor(0);
            this.graphics.drawLine(64, 116, 62, 114);
            this.graphics.drawLine(64, 116, 66, 114);
        }
        this.flushGraphics();
    }
    
    /**
     * Fills the six-frame effect tables that drawGrid reads.
     */
    private void initTables() {
        this.sourceX = new int[6];
        this.sourceY = new int[6];
        this.tileWidths = new byte[6];
        this.tileHeights = new byte[6];
        this.offsetX = new byte[6];
        this.offsetY = new byte[6];
        // Frames 0 and 1 are all zeros, so the earliest effect timers draw nothing.
        this.sourceY[0] = (this.sourceX[0] = 0);
        this.offsetX[0] = (this.offsetY[0] = (this.tileWidths[0] = (this.tileHeights[0] = 0)));
        this.sourceY[1] = (this.sourceX[1] = 0);
        this.offsetX[1] = (this.offsetY[1] = (this.tileWidths[1] = (this.tileHeights[1] = 0)));
        this.sourceX[2] = 177;
        this.sourceY[2] = 0;
        this.tileWidths[2] = 12;
        this.tileHeights[2] = 10;
        // Each offset is minus half the frame size (-6 for width 12, -5 for height 10), which
        // centres the frame on the point it is drawn at.
        this.offsetX[2] = -6;
        this.offsetY[2] = -5;
        this.sourceX[3] = 190;
        this.sourceY[3] = 0;
        this.tileWidths[3] = 16;
        this.tileHeights[3] = 12;
        this.offsetX[3] = -8;
        this.offsetY[3] = -6;
        this.sourceX[4] = 209;
        this.sourceY[4] = 0;
        this.tileWidths[4] = 16;
        this.tileHeights[4] = 12;
        this.offsetX[4] = -8;
        this.offsetY[4] = -6;
        this.sourceX[5] = 225;
        this.sourceY[5] = 0;
        this.tileWidths[5] = 12;
        this.tileHeights[5] = 12;
        this.offsetX[5] = -6;
        this.offsetY[5] = -6;
    }
    
    /**
     * The platform calls this when the canvas leaves the screen; animateLogo's isShown check
     * pauses the slide during that time.
     */
    public void hideNotify() {
        this.midlet.onHide();
    }
    
    public void showNotify() {
        this.midlet.onShow();
    }
    
    /**
     * The soft flags are set after the superclass call; any other code only updates
     * lastKeyPressed.
     */
    public void keyPressed(final int lastKeyPressed) {
        super.keyPressed(lastKeyPressed);
        this.lastKeyPressed = lastKeyPressed;
        if (lastKeyPressed == GameUtils.leftSoftKey) {
            this.leftSoftDown = true;
        }
        else if (lastKeyPressed == GameUtils.rightSoftKey) {
            this.rightSoftDown = true;
        }
    }
    
    /**
     * The state is recorded before the superclass runs, so the flags are already cleared by the
     * time it does.
     */
    public void keyReleased(final int lastKeyReleased) {
        this.lastKeyReleased = lastKeyReleased;
        if (lastKeyReleased == GameUtils.leftSoftKey) {
            this.leftSoftDown = false;
        }
        else if (lastKeyReleased == GameUtils.rightSoftKey) {
            this.rightSoftDown = false;
        }
        super.keyReleased(lastKeyReleased);
    }
    
    public void keyRepeated(final int keyCode) {
        super.keyRepeated(keyCode);
    }
    
    // picks soft key codes per handset vendor, falling back to scanning key names
    private final void detectSoftKeys() {
        // Defaults, kept unless a test below overrides them.
        GameUtils.leftSoftKey = -6;
        GameUtils.rightSoftKey = -7;
        try {
            // If this class can be loaded, the codes -1 and -4 are used and no key names are
            // checked.
            Class.forName("com.siemens.mp.lcdui.Image");
            GameUtils.leftSoftKey = -1;
            GameUtils.rightSoftKey = -4;
        }
        catch (ClassNotFoundException notSiemens) {
            try {
                // If this class loads, a key name for -21 containing "SOFT" selects -21 and -22;
                // otherwise the positive 21 and 22 are used.
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                if (this.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    GameUtils.leftSoftKey = -21;
                    GameUtils.rightSoftKey = -22;
                }
                else {
                    GameUtils.leftSoftKey = 21;
                    GameUtils.rightSoftKey = 22;
                }
            }
            catch (ClassNotFoundException notMotorola) {
                try {
                    // Key names are checked for 21 first, then -6, and the first one containing
                    // "SOFT" wins. An exception skips on to the scan.
                    if (this.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                        GameUtils.leftSoftKey = 21;
                        GameUtils.rightSoftKey = 22;
                        return;
                    }
                    if (this.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                        GameUtils.leftSoftKey = -6;
                        GameUtils.rightSoftKey = -7;
                        return;
                    }
                }
                catch (Exception ignored) {}
                try {
                    // Scans codes -127 to 126. A "SOFT" name containing "1" sets the left key and
                    // one containing "2" sets the right; later matches replace earlier ones.
                    for (int keyCode = -127; keyCode < 127; ++keyCode) {
                        if (this.getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) {
                            if (this.getKeyName(keyCode).indexOf("1") >= 0) {
                                GameUtils.leftSoftKey = keyCode;
                            }
                            if (this.getKeyName(keyCode).indexOf("2") >= 0) {
                                GameUtils.rightSoftKey = keyCode;
                            }
                        }
                    }
                }
                catch (Exception failed) {
                    // Any exception during the scan restores the -6 and -7 defaults.
                    GameUtils.leftSoftKey = -6;
                    GameUtils.rightSoftKey = -7;
                }
            }
            // getKeyName(-21) threw or gave no name: the defaults stay
            catch (RuntimeException noKeyName) {}
        }
    }
    
    /**
     * Draws the value's decimal string left-anchored in darkFont; a negative value passes its
     * minus sign to the font too.
     */
    private void drawNumber(final int value, final int x, final int y) {
        this.drawDarkText(this.graphics, "" + value, x, y);
    }
    
    static {
        // A small proportional system font, set once when the class loads.
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
