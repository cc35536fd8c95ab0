/*
 * Boots the game headless in MicroEmulator, stops its loop, and then drives it one frame at a
 * time: frames calls paint on an offscreen image, while press and the keyPressed and keyReleased
 * calls feed keys. Helpers wait for a screen or a player state and place enemies. Tests read and
 * set the game's package-visible fields and GameScreen's statics directly, and with the loop
 * stopped, nothing advances except through frames.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, stops its loop the way the host pauses it,
 * and then steps frames and presses keys by hand.
 */
class Harness
{
    /**
     * Raw key codes: -6 and -7 hit keyBit's soft-key checks; the others go through the emulator's
     * game-action mapping.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static GameMIDlet midlet;
    static GameScreen2 game;
    static Image picture;

    /**
     * rms is "memory", or "file" to keep the record stores under user.home.
     */
    static void start(String rms) throws Exception
    {
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "GameMIDlet"});
        midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
        midlet.pauseApp();
        // The display takes the canvas and the loop ends within a frame.
        Thread.sleep(500);
        game = (GameScreen2)Display.getDisplay(midlet).getCurrent();
        picture = Image.createImage(game.getWidth(), game.getHeight());
        // Sound off by default; a test that needs music sets 0 and restores 1.
        game.soundSetting = 1;
    }

    static void frames(int count)
    {
        for (int i = 0; i < count; i++) {
            game.paint(picture.getGraphics());
        }
    }

    static void press(int keyCode)
    {
        // Held for exactly one frame; after release, keysPressed keeps the bit until a screen
        // consumes it.
        game.keyPressed(keyCode);
        frames(1);
        game.keyReleased(keyCode);
    }

    /**
     * Steps frames until the screen is the given one; fails after the limit.
     */
    static void framesUntil(int screen, int limit)
    {
        // Stops as soon as the screen matches, possibly before any frame.
        for (int i = 0; (i < limit) && (game.getScreen() != screen); i++) {
            frames(1);
        }
        if (game.getScreen() != screen) {
            throw new AssertionError("screen " + game.getScreen() + " instead of " + screen);
        }
    }

    /**
     * New game from the title menu, through the story and the loading screen, until the player
     * has flown in and can be hurt.
     */
    static void newGame()
    {
        // Title entry 0 leads through the fade to the story, screen 18; a key there goes to
        // loading screen 2, and 14 frames are given for loading before the key that starts play,
        // screen 5.
        game.setScreen((byte)4);
        game.menuIndex = 0;
        press(FIRE);
        framesUntil(18, 10);
        press(FIRE);
        framesUntil(2, 10);
        frames(14);
        press(FIRE);
        framesUntil(5, 10);
        untilPlayerCanBeHurt();
    }

    static void untilPlayerCanBeHurt()
    {
        // At most 30 frames; returns without failing if the player is still flying in or hurt.
        for (int i = 0; (i < 30) && ((GameScreen.player.state != 2) || (GameScreen.player.hurtTimer > 0)); i++) {
            frames(1);
        }
    }

    /**
     * An enemy of the kind right on the player, as if it had flown into it.
     */
    static Actor enemyOnPlayer(int kind)
    {
        // A new enemy starts at x 160 px, which is 16000, and that is how it is found before being
        // moved onto the player.
        game.spawnEnemy(kind, GameScreen.player.posY / 100);
        for (int i = 0; i < GameScreen.enemies.length; i++) {
            if ((GameScreen.enemies[i] != null) && (GameScreen.enemies[i].posX == 16000))
            {
                GameScreen.enemies[i].posX = GameScreen.player.posX;
                return GameScreen.enemies[i];
            }
        }
        throw new AssertionError("no enemy spawned");
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        picture.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha dropped; only the RGB part is compared.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Whether a pixel of the play field is near the colour, as the smoothed edges of text are.
     */
    static boolean shows(int colour)
    {
        // Scans the whole 128 by 128 picture; each channel must lie within 0x2F of the colour.
        for (int i = 0; i < 128 * 128; i++)
        {
            int near = 0;
            int rgb = pixel(i % 128, i / 128);
            for (int shift = 0; shift < 24; shift += 8) {
                near += Math.abs((rgb >> shift & 0xFF) - (colour >> shift & 0xFF)) < 0x30 ? 1 : 0;
            }
            if (near == 3) {
                return true;
            }
        }
        return false;
    }
}
