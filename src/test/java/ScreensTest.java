/*
 * Walks the screens around play by sending keys and frames to the shared game, then checks the
 * screen number, menu index and settings each step leaves, plus sampled pixels: the run loop,
 * logo, sound question, intro, menu, story, loading, help, pause and fade.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens around play, run from GameMIDlet with keys as a player presses them.
 */
public class ScreensTest extends Harness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start("memory");
    }

    @Test
    public void startAppRunsTheLoopAndPauseAppStopsIt() throws Exception
    {
        int before = game.frameTick;
        midlet.startApp();
        Thread.sleep(300);
        midlet.pauseApp();
        // The wait after pauseApp lets the last running frame finish before the count is read, and
        // the next wait proves the count no longer moves.
        Thread.sleep(200);
        int after = game.frameTick;
        assertTrue(after > before);
        Thread.sleep(200);
        assertEquals(after, game.frameTick);
    }

    @Test
    public void logoThenSoundQuestion()
    {
        game.setScreen((byte)3);
        frames(1);
        assertEquals(0x285AC8, pixel(64, 64));
        framesUntil(9, 40);
    }

    @Test
    public void soundQuestionThenIntroThenTitleMenu()
    {
        game.setScreen((byte)9);
        press(RIGHT_SOFT);
        framesUntil(11, 5);
        assertEquals(1, game.soundSetting);
        game.setScreen((byte)9);
        press(LEFT_SOFT);
        framesUntil(11, 5);
        assertEquals(0, game.soundSetting);
        press('7');
        framesUntil(4, 5);
    }

    @Test
    public void titleMenuWrapsAndOpensItsScreens()
    {
        game.setScreen((byte)4);
        game.menuIndex = 0;
        // Five entries wrap: UP from 0 gives 4 and DOWN from 4 gives 0, so the two UPs below land
        // on 3.
        press(UP);
        assertEquals(4, game.menuIndex);
        press(DOWN);
        assertEquals(0, game.menuIndex);
        press(UP);
        press(UP);
        press(FIRE);
        // Entry 3 passes through the fade screen 13 first, as fadeDarkensTheLastPicture shows,
        // before it reaches screen 8.
        framesUntil(8, 5);
        press('1');
        framesUntil(4, 5);
        press(UP);
        press(LEFT_SOFT);
        framesUntil(14, 5);
        press(FIRE);
        framesUntil(4, 5);
        // New game: the story, then loading and help each time, then stage 1.
        for (int i = 0; i < 2; i++)
        {
            game.menuIndex = 0;
            press(FIRE);
            framesUntil(18, 5);
            press(FIRE);
            framesUntil(2, 5);
            assertFalse(game.loaded);
            // Loading takes more than one frame, and fourteen more frames are enough for loaded to
            // turn true.
            frames(14);
            assertTrue(game.loaded);
            press(FIRE);
            framesUntil(5, 5);
            assertEquals(1, game.themeIndex);
            press(LEFT_SOFT);
        }
    }

    @Test
    public void pauseQuitAndContinue()
    {
        newGame();
        Actor player = GameScreen.player;
        press(RIGHT_SOFT);
        assertEquals(17, game.getScreen());
        int x = player.posX;
        int bullets = GameScreen.bulletCount;
        // Ten paused frames must leave the position and the bullet count unchanged.
        frames(10);
        assertEquals(x, player.posX);
        assertEquals(bullets, GameScreen.bulletCount);
        press(RIGHT_SOFT);
        assertEquals(5, game.getScreen());
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        assertEquals(4, game.getScreen());
        // Quitting leaves the menu on entry 1, and firing it resumes with the same player object
        // instead of a new game.
        assertEquals(1, game.menuIndex);
        press(FIRE);
        framesUntil(5, 5);
        assertSame(player, GameScreen.player);
        press(LEFT_SOFT);
        assertEquals(4, game.getScreen());
    }

    @Test
    public void fadeDarkensTheLastPicture()
    {
        game.setScreen((byte)4);
        game.menuIndex = 3;
        press(FIRE);
        assertEquals(13, game.getScreen());
        for (int i = 0; i < 3; i++)
        {
            // Only the low byte, the blue channel, is compared, so each frame must darken it
            // strictly.
            int blue = pixel(12, 40) & 0xFF;
            frames(1);
            assertTrue(blue > (pixel(12, 40) & 0xFF));
        }
        framesUntil(8, 1);
    }
}
