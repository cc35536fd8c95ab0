/*
 * Runs a loop thread that repaints about every 66 ms, and each repaint calls paint, which
 * GameScreen2 supplies; the paint methods here draw one frame of a screen and also handle its
 * keys. Screens change through changeScreen, which goes through fade screen 13 and then setScreen.
 * Key events set bits in keysHeld and keysPressed, and screens read them each frame with isKeyHeld
 * or consumeKey. The static player, actor lists and counters are shared with Actor, which reads
 * and writes them during updates. The ranking of five names and scores is kept as one record in
 * the record store named ranking.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The base canvas: the game loop, the keys, the state shared with the play screens, the play
 * rules that GameScreen2 calls and the screens around play (logo, sound question, intro, title
 * menu, story, help, ranking, name entry and the fade between screens).
 */
public abstract class GameScreen
extends Canvas
implements Runnable
{
    /**
     * Key numbers: bit k of keysHeld and keysPressed is key k. 0 to 9 are the digits.
     */
    static final byte KEY_UP = 10;
    static final byte KEY_DOWN = 11;
    static final byte KEY_LEFT = 12;
    static final byte KEY_RIGHT = 13;
    static final byte KEY_FIRE = 14;
    static final byte KEY_LEFT_SOFT = 17;
    static final byte KEY_RIGHT_SOFT = 18;
    /**
     * Replaced for each new life; Actor reaches the player through this static field.
     */
    static Actor player;
    /**
     * Fixed slot arrays filled by Actor.add; their sizes cap how many enemies (10), shots (20),
     * bullets (10) and drops (5) exist at once.
     */
    static Actor[] enemies = new Actor[10];
    static Actor[] enemyShots = new Actor[20];
    static Actor[] bullets = new Actor[10];
    static Actor[] drops = new Actor[5];
    /**
     * Each counter rises on every successful add to its list.
     */
    static int enemyCount = 0;
    static int shotCount = 0;
    static int bulletCount = 0;
    static int dropCount = 0;
    static int[][] trail = new int[6][2];
    static Sprite[] hurtSprites = new Sprite[7];
    static int score = 0;
    /**
     * Set to 20 by Actor when the player's energy runs out.
     */
    static int deathPause = 0;
    private static final Random random = new Random();
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int keysHeld = 0;
    /**
     * A bit stays set after release until consumeKey or clearKeys clears it, so a tap between two
     * frames still counts.
     */
    int keysPressed = 0;
    int screenTimer = 40;
    byte loadStep = 0;
    Image screenImage;
    Image coverImage;
    /**
     * loadImage gives null when the resource cannot be loaded.
     */
    Image background = loadImage("/background.png");
    Image[] backLayers = new Image[3];
    /**
     * The current stage, 1 to 3 while a game is going on; 0 when none is.
     */
    byte themeIndex = 0;
    boolean loaded = false;
    int[] rankScores = new int[5];
    String[] rankNames = new String[5];
    int menuIndex = 0;
    boolean ready = false;
    int lives = 0;
    int wave = 0;
    boolean playerAlive = false;
    int bombTimer = 0;
    byte[][][] mapData;
    /**
     * 0 is sound on.
     */
    int soundSetting = 0;
    boolean scrolling = true;
    /**
     * Set by run: 0 for frameTick 0 to 3, 1 for 4 to 7, and so on.
     */
    int yOffset = 0;
    int fireCooldown = 0;
    int fireInterval = 3;
    int bombCharge = 0;
    int bombsReady = 0;
    int frameTick = 0;
    private GameMIDlet midlet;
    /**
     * volatile so that run sees stop's write; run ends once this no longer refers to its own
     * thread.
     */
    private volatile Thread loop;
    private byte screen = 3;
    private byte nextScreen;
    private int ticks = 0;
    private Image logoImage = loadImage("/logo.png");
    private Image titleImage = loadImage("/title.png");
    private Image shade;
    Player music;
    private char[] letters = {'A', 'A', 'A'};
    private int cursor = 0;

    GameScreen(GameMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        // 128 by 128 black with alpha 0x50; each fade frame draws it over the last picture and
        // darkens it further.
        int[] rgb = new int[128 * 128];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = 0x50000000;
        }
        this.shade = Image.createRGBImage(rgb, 128, 128, true);
        // Defaults, then any stored ranking, before the first frame.
        readRanking();
    }

    void start()
    {
        // Does nothing while a loop thread is set.
        if (this.loop == null)
        {
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    void stop()
    {
        // run sees the change at its next check and returns; a later start makes a new thread.
        this.loop = null;
    }

    public void run()
    {
        // About 15 frames a second. Each repaint runs one paint of the current screen.
        while (this.loop == Thread.currentThread())
        {
            long started = System.currentTimeMillis();
            this.frameTick += 1;
            // Flips between 0 and 1 every four frames.
            this.yOffset = this.frameTick / 4 % 2;
            repaint();
            serviceRepaints();
            // Sleeps for the rest of a 66 ms frame; a frame that ran longer still sleeps 1 ms.
            long rest = 66 - (System.currentTimeMillis() - started);
            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Unmapped keys give 0 and change neither mask, so they do not count as "any key" on the
        // screens.
        int bit = keyBit(keyCode);
        this.keysHeld |= bit;
        this.keysPressed |= bit;
    }

    protected void keyReleased(int keyCode)
    {
        this.keysHeld &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode)
    {
        // Digits by character code: '5' gives bit 5.
        if ((keyCode >= '0') && (keyCode <= '9')) {
            return 1 << (keyCode - '0');
        }
        if (keyCode == -6) {
            return 1 << KEY_LEFT_SOFT;
        }
        if (keyCode == -7) {
            return 1 << KEY_RIGHT_SOFT;
        }
        // Digits have returned above, so they never count as game actions here.
        switch (getGameAction(keyCode))
        {
            case UP:
                return 1 << KEY_UP;
            case DOWN:
                return 1 << KEY_DOWN;
            case LEFT:
                return 1 << KEY_LEFT;
            case RIGHT:
                return 1 << KEY_RIGHT;
            case FIRE:
                return 1 << KEY_FIRE;
        }
        return 0;
    }

    boolean isKeyHeld(byte key)
    {
        // Keys go up to 18, so the shifted bit stays inside an int.
        return (this.keysHeld & 1 << key) != 0;
    }

    /**
     * True once per press of the key.
     */
    boolean consumeKey(byte key)
    {
        if ((this.keysPressed & 1 << key) == 0) {
            return false;
        }
        this.keysPressed &= ~(1 << key);
        return true;
    }

    void clearKeys()
    {
        this.keysHeld = 0;
        this.keysPressed = 0;
    }

    byte getScreen()
    {
        return this.screen;
    }

    void setScreen(byte target)
    {
        // ticks restarts, so each screen's counter starts from 0.
        this.screen = target;
        this.ticks = 0;
    }

    /**
     * Opens the target screen after the fade screen has darkened the last picture.
     */
    void changeScreen(byte target)
    {
        this.nextScreen = target;
        // Screen 13 is the fade; keys pressed during it stay in keysPressed for the next screen.
        setScreen((byte)13);
    }

    static Image loadImage(String path)
    {
        try
        {
            // Any failure returns null instead of throwing.
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    void drawOutlinedString(Graphics g, String text, int x, int y, int colour, int outline, int anchor)
    {
        // Four one-pixel offsets in the outline colour frame the text before it is drawn on top.
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A whole number from a to b inclusive, in either order.
     */
    static int randomRange(int a, int b)
    {
        // nextInt(n) gives 0 to n-1: for a 0 and b 4 the result is 0 + 0..4; with a equal to b it
        // is always a.
        return Math.min(a, b) + random.nextInt(Math.abs(b - a) + 1);
    }

    void clearBackLayers()
    {
        for (int i = 0; i < this.backLayers.length; i++) {
            this.backLayers[i] = null;
        }
    }

    void loadBackLayers()
    {
        for (int i = 0; i < this.backLayers.length; i++) {
            // E.g. theme 2 layer 0 is /layer2_0.png; a missing file leaves that layer null.
            this.backLayers[i] = loadImage("/layer" + this.themeIndex + "_" + i + ".png");
        }
    }

    /**
     * Updates between two spawns of one group of the kind.
     */
    byte getDelay(byte kind)
    {
        // Kind 0 waits 25 updates and kind 3 waits 34; the byte cast holds values up to 127.
        return (byte)(25 + kind * 3);
    }

    /**
     * An enemy of the kind enters from the right edge at height value px.
     */
    void spawnEnemy(int kind, int value)
    {
        // x 160 px is right of the 128 px screen; with the list full, the spawn is skipped.
        if (Actor.add(enemies, new Actor(Actor.ENEMY, kind, 160, value))) {
            enemyCount += 1;
        }
    }

    /**
     * One update of the bomb: enemies that the player touches take damage.
     */
    void updateBomb()
    {
        // Counts down even when nothing is touched; an enemy that stays under the player takes 2
        // on each update.
        this.bombTimer -= 1;
        for (int i = 0; i < enemies.length; i++) {
            if ((enemies[i] != null) && (enemies[i].state != 0) && (enemies[i].state != 4) && player.touches(enemies[i])) {
                enemies[i].hit(2);
            }
        }
    }

    /**
     * Starts the looped background music once. Without a sound device the game plays on silent.
     */
    void playMusic()
    {
        if (this.music != null) {
            return;
        }
        try
        {
            // On any failure music stays null, so a later call tries again.
            this.music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            // A loop count of -1 repeats without end.
            this.music.setLoopCount(-1);
            this.music.start();
        }
        catch (Exception e)
        {
        }
    }

    void paintLogo(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(this.logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        // 30 frames, about two seconds at 66 ms each, then screen 9.
        if (++this.ticks == 30) {
            changeScreen((byte)9);
        }
    }

    void paintSoundMenu(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        drawOutlinedString(g, GameData.getText(5), 64, 50, 16777215, 10002632, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        g.drawString(GameData.getText(6), 0, 126, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(GameData.getText(7), 128, 126, Graphics.BOTTOM | Graphics.RIGHT);
        // Left soft key sets sound on (0) and right soft key sets it off (1); both lead to screen
        // 11.
        if (consumeKey(KEY_LEFT_SOFT))
        {
            this.soundSetting = 0;
            changeScreen((byte)11);
        }
        else if (consumeKey(KEY_RIGHT_SOFT))
        {
            this.soundSetting = 1;
            changeScreen((byte)11);
        }
    }

    void paintIntro(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(this.titleImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        // Blinks: drawn for 5 of every 10 frames.
        if (this.frameTick % 10 < 5) {
            drawOutlinedString(g, GameData.getText(11), 64, 126, 16316664, 10002632, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Any mapped key counts; the press is not consumed here.
        if (this.keysPressed != 0) {
            changeScreen((byte)4);
        }
    }

    void paintTitleMenu(Graphics g)
    {
        if (consumeKey(KEY_UP)) {
            // Adding 4 modulo 5 steps back with wrap: 0 becomes 4.
            this.menuIndex = (this.menuIndex + 4) % 5;
        }
        else if (consumeKey(KEY_DOWN)) {
            this.menuIndex = (this.menuIndex + 1) % 5;
        }
        else if ((consumeKey(KEY_FIRE)) || (consumeKey(KEY_LEFT_SOFT))) {
            switch (this.menuIndex)
            {
                case 0:
                    changeScreen((byte)18);
                    break;
                case 1:
                    // Continue only while a game is going on. Game over and win set themeIndex 0.
                    if (this.themeIndex > 0) {
                        changeScreen((byte)5);
                    }
                    break;
                case 2:
                    changeScreen((byte)14);
                    break;
                case 3:
                    changeScreen((byte)8);
                    break;
                case 4:
                    // stop ends the loop before the MIDlet is destroyed, and return skips drawing.
                    stop();
                    this.midlet.notifyDestroyed();
                    return;
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(this.titleImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < 5; i++) {
            // Rows 16 px apart from y 30; the selected one is yellow with a red outline.
            drawOutlinedString(g, GameData.getText(i), 64, 30 + i * 16, i == this.menuIndex ? 16776960 : 16777215, i == this.menuIndex ? 16711680 : 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    void paintStory(Graphics g)
    {
        paintText(g, GameData.getText(8));
        if (this.keysPressed != 0)
        {
            // GameScreen2's screen 2 loads the play resources and shows help while loaded
            // is false.
            this.loaded = false;
            this.loadStep = 0;
            changeScreen((byte)2);
        }
    }

    void paintHelp(Graphics g)
    {
        paintText(g, GameData.getText(9));
        if (this.keysPressed != 0) {
            changeScreen((byte)4);
        }
    }

    private void paintText(Graphics g, String text)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(16777215);
        int y = 8;
        // Trace for "a\nb": end 1 draws "a", start 2; no newline is left, so end 3 draws "b",
        // start 4 ends the loop. A trailing newline draws one empty line.
        for (int start = 0; start <= text.length(); y += this.font.getHeight())
        {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            g.drawString(text.substring(start, end), 64, y, Graphics.TOP | Graphics.HCENTER);
            start = end + 1;
        }
    }

    void paintFade(Graphics g)
    {
        g.drawImage(this.shade, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Four frames of stacked shade, then nextScreen; setScreen resets ticks for it.
        if (++this.ticks == 4) {
            setScreen(this.nextScreen);
        }
    }

    void paintRanking(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        drawOutlinedString(g, GameData.getText(2), 64, 8, 16776960, 16711680, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        for (int i = 0; i < 5; i++)
        {
            // Names left at x 12 and scores right-aligned at x 116, 16 px per row.
            g.drawString((i + 1) + ". " + this.rankNames[i], 12, 32 + i * 16, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.rankScores[i] + "", 116, 32 + i * 16, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.keysPressed != 0) {
            changeScreen((byte)4);
        }
    }

    void paintNameEntry(Graphics g)
    {
        if (consumeKey(KEY_UP)) {
            // Letters wrap from Z to A and from A to Z.
            this.letters[this.cursor] = (char)(this.letters[this.cursor] == 'Z' ? 'A' : this.letters[this.cursor] + 1);
        }
        else if (consumeKey(KEY_DOWN)) {
            this.letters[this.cursor] = (char)(this.letters[this.cursor] == 'A' ? 'Z' : this.letters[this.cursor] - 1);
        }
        else if ((consumeKey(KEY_LEFT)) && (this.cursor > 0)) {
            this.cursor -= 1;
        }
        else if ((consumeKey(KEY_RIGHT)) && (this.cursor < 2)) {
            this.cursor += 1;
        }
        else if ((consumeKey(KEY_FIRE)) || (consumeKey(KEY_LEFT_SOFT)))
        {
            // The new entry goes above every lower score, and the fifth drops out.
            int i = 4;
            // With ranks 1000, 800, 600, 400, 200 and score 700: 400 and 600 move down to places 4
            // and 3, 700 > 800 fails, and the entry lands at place 2, so 200 drops out. A score
            // equal to an entry goes below it.
            for (; (i > 0) && (score > this.rankScores[i - 1]); i--)
            {
                this.rankScores[i] = this.rankScores[i - 1];
                this.rankNames[i] = this.rankNames[i - 1];
            }
            this.rankScores[i] = score;
            this.rankNames[i] = new String(this.letters);
            storeRanking();
            // The next entry starts again at AAA in the first place.
            this.letters = new char[]{'A', 'A', 'A'};
            this.cursor = 0;
            changeScreen((byte)14);
        }
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        drawOutlinedString(g, GameData.getText(10), 64, 20, 16776960, 16711680, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        g.drawString(score + "", 64, 40, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 3; i++)
        {
            g.drawChar(this.letters[i], 46 + i * 18, 64, Graphics.TOP | Graphics.HCENTER);
            if (i == this.cursor) {
                // Underlines the letter at the cursor.
                g.fillRect(40 + i * 18, 80, 12, 2);
            }
        }
    }

    private void readRanking()
    {
        for (int i = 0; i < 5; i++)
        {
            // Defaults 1000, 800, 600, 400 and 200 under ---; they stay when the store is empty,
            // and a read that fails part way keeps what was read so far.
            this.rankScores[i] = (5 - i) * 200;
            this.rankNames[i] = "---";
        }
        try
        {
            RecordStore store = RecordStore.openRecordStore("ranking", true);
            if (store.getNumRecords() > 0)
            {
                // Record IDs start at 1, so this is the first record added; it holds five pairs of
                // writeUTF name and writeInt score, as storeRanking writes them.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++)
                {
                    this.rankNames[i] = in.readUTF();
                    this.rankScores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    private void storeRanking()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++)
            {
                out.writeUTF(this.rankNames[i]);
                out.writeInt(this.rankScores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("ranking", true);
            // The first save adds record 1, and later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
