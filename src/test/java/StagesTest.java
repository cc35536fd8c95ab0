/*
 * Plays all three stages in one run and checks that each ends on screen 7 after every wave of
 * mapData, with a boss whose kind is 6 plus the stage number, then moves on to the next stage or
 * the win screen 12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three stages of GameData played through, each to its boss, the stage-clear screen and the
 * next stage, then the win screen.
 */
public class StagesTest extends Harness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start("memory");
    }

    @Test
    public void everyWaveSpawnsAndEndsUntilTheWin()
    {
        newGame();
        for (int stage = 1; stage <= 3; stage++)
        {
            assertEquals(stage, game.themeIndex);
            int boss = 0;
            // The 3000-frame cap stops a stage that never clears, and the boss check scans every
            // enemy slot after each frame.
            for (int i = 0; (i < 3000) && (game.getScreen() != 7); i++)
            {
                // Climbing and sinking by turns; the player is kept alive.
                if (i % 7 == 0) {
                    game.keyPressed('5');
                } else if (i % 7 == 3) {
                    game.keyReleased('5');
                }
                GameScreen.player.energy = 25;
                frames(1);
                for (int j = 0; j < GameScreen.enemies.length; j++) {
                    if ((GameScreen.enemies[j] != null) && (GameScreen.enemies[j].kind > 6)) {
                        boss = GameScreen.enemies[j].kind;
                    }
                }
            }
            // Released here so that a held key does not carry into the next stage.
            game.keyReleased('5');
            assertEquals(7, game.getScreen());
            assertEquals(game.mapData.length, game.waveIndex);
            assertEquals(6 + stage, boss);
            press(FIRE);
            framesUntil(stage < 3 ? 5 : 12, 5);
        }
        // The win picture, not the last stage's.
        frames(1);
        assertEquals(0xC8AA28, pixel(64, 64));
    }
}
