/*
 * Plays the game through Harness against one MIDlet started once for the class, so all tests share
 * the game instance and the statics of GameScreen, and each test begins with newGame. Tests hold
 * keys, step frames, plant enemies or drops at chosen places, and then check positions, energy,
 * score, screen numbers, HUD pixels and the music player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, from a new game chosen on the title menu.
 */
public class PlayTest extends Harness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        // With an in-memory record store, ranking saves end with the run.
        start("memory");
    }

    @Test
    public void aStagePlays()
    {
        newGame();
        assertEquals(2, GameScreen.player.state);
        int y = GameScreen.player.posY;
        // Holding key 5 makes the player rise; after release it sinks.
        game.keyPressed('5');
        frames(5);
        assertTrue(GameScreen.player.posY < y);
        y = GameScreen.player.posY;
        game.keyReleased('5');
        frames(5);
        assertTrue(GameScreen.player.posY > y);
        // Bullets fire without a key.
        assertTrue(GameScreen.bulletCount > 0);
        int layer = game.scrollPos[1][0];
        // At the top the player meets the first group, kind 0 at 30 px.
        game.keyPressed(FIRE);
        for (int i = 0; (i < 600) && (GameScreen.score == 0); i++)
        {
            // Energy is refilled each frame, so hits cannot end the game before the first kill.
            GameScreen.player.energy = 25;
            frames(1);
        }
        game.keyReleased(FIRE);
        // The first kill is kind 0, scoring (0 + 1) * 10 = 10.
        assertEquals(10, GameScreen.score);
        assertTrue(game.scrollPos[1][0] != layer);
        // HUD: health, bomb charge, and the lives digit drawn while the clip is the charge bar.
        assertEquals(0xFF0000, pixel(27, 111));
        assertEquals(0x00A0FF, pixel(27, 123));
        assertEquals(0xFFFFFF, pixel(36, 8));
    }

    @Test
    public void bombDashDamagesWhatItTouches()
    {
        newGame();
        // 52 frames of play are taken to charge one bomb.
        frames(52);
        assertEquals(1, game.bombsReady);
        Actor enemy = enemyOnPlayer(4);
        // Moved 40 px ahead of the player.
        enemy.posX += 4000;
        frames(1);
        press('6');
        // State 5 is the dash; the loop waits up to 25 frames for it to end.
        assertEquals(5, GameScreen.player.state);
        for (int i = 0; (i < 25) && (GameScreen.player.state == 5); i++) {
            frames(1);
        }
        assertEquals(2, GameScreen.player.state);
        assertEquals(0, game.bombTimer);
        assertTrue(game.scrolling);
        assertTrue(enemy.energy < 5);
    }

    @Test
    public void losingLivesUntilGameOver()
    {
        newGame();
        Actor first = GameScreen.player;
        first.energy = 5;
        // Kind 6 rams for 5, taking the player from 5 to 0 in one frame.
        enemyOnPlayer(6);
        frames(1);
        assertEquals(4, first.state);
        assertEquals(0, first.energy);
        for (int i = 0; (i < 40) && (GameScreen.player == first); i++) {
            frames(1);
        }
        assertNotSame(first, GameScreen.player);
        // One life spent.
        assertEquals(4, game.lives);
        assertEquals(3, GameScreen.player.state);
        // The last life: game over, then the title menu, where continue does nothing.
        game.lives = 1;
        GameScreen.score = 0;
        untilPlayerCanBeHurt();
        GameScreen.player.energy = 1;
        enemyOnPlayer(6);
        // Screen 16 follows the loss of the last life.
        framesUntil(16, 40);
        frames(40);
        // The "not in the ranking" line and the key prompt are on the screen.
        assertTrue(shows(0xFFFF00));
        assertTrue(shows(0xFF0000));
        press(FIRE);
        // A key leaves screen 16 for the title, screen 4; DOWN then selects entry 1, whose FIRE
        // keeps screen 4.
        assertEquals(4, game.getScreen());
        press(DOWN);
        press(FIRE);
        frames(5);
        assertEquals(4, game.getScreen());
    }

    @Test
    public void bulletsHitAndKillEnemiesThatMayDrop()
    {
        newGame();
        // Ahead of the player, at the bottom where it sinks to.
        Actor enemy = enemyOnPlayer(4);
        enemy.posX += 4000;
        // 10800 is 108 px, the low point the player sinks to.
        enemy.posY = 10800;
        int score = GameScreen.score;
        frames(4);
        assertTrue(enemy.energy < 5);
        assertTrue(enemy.hurtTimer > 0);
        for (int i = 0; (i < 30) && (enemy.state != 4); i++) {
            frames(1);
        }
        // Kind 4 scores (4 + 1) * 10 = 50.
        assertEquals(score + 50, GameScreen.score);
        // A drop of small health picked up, and no drop the enemy may have left.
        GameScreen.player.energy = 10;
        java.util.Arrays.fill(GameScreen.drops, null);
        // Kind 1 gives (2 - 1) * 5 = 5, so energy goes from 10 to 15.
        Actor drop = new Actor(Actor.DROP, 1, GameScreen.player.posX / 100, GameScreen.player.posY / 100);
        Actor.add(GameScreen.drops, drop);
        GameScreen.dropCount += 1;
        frames(1);
        assertEquals(15, GameScreen.player.energy);
        assertEquals(0, drop.state);
    }

    @Test
    public void musicStartsOnceWithSoundOn()
    {
        newGame();
        // Sound was off, so no player exists yet.
        assertNull(game.music);
        // Leaves play with the left soft key, then returns to play with sound on; music must exist
        // one frame later and stay the same object, since playMusic returns early once music is
        // set.
        press(LEFT_SOFT);
        game.soundSetting = 0;
        press(FIRE);
        framesUntil(5, 5);
        frames(1);
        Object music = game.music;
        assertNotNull(music);
        frames(3);
        assertSame(music, game.music);
        // Sound off again for the tests that follow.
        game.soundSetting = 1;
    }
}
