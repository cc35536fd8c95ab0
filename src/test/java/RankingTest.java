/*
 * Plays games to game over with chosen scores and checks the five-entry ranking: a qualifying
 * score is entered by name, a tie with the last entry is not, and the table survives quitting and
 * restarting the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The ranking after game over, saved in a record store that outlives the MIDlet.
 */
public class RankingTest extends Harness
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        // A fresh home directory keeps entries from earlier runs out of the table that the restart
        // test reads back.
        System.setProperty("user.home", Files.createTempDirectory("ranking").toString());
        start("file");
    }

    private static void gameOverWith(int score)
    {
        newGame();
        // One life and one energy point mean the enemy placed on the player ends the game.
        game.lives = 1;
        GameScreen.score = score;
        GameScreen.player.energy = 1;
        enemyOnPlayer(6);
        framesUntil(16, 40);
        frames(40);
        press(FIRE);
    }

    @Test
    public void aRankingScoreIsEnteredInItsPlace()
    {
        int[] scores = game.rankScores.clone();
        gameOverWith(scores[2] + 1);
        assertEquals(15, game.getScreen());
        press(UP);
        press(RIGHT);
        press(DOWN);
        press(RIGHT);
        press(RIGHT);
        press(UP);
        press(LEFT);
        press(UP);
        press(LEFT_SOFT);
        framesUntil(14, 5);
        // Example: inserting scores[2]+1 at index 2 shifts the old third and fourth entries down
        // one place and drops the old fifth.
        assertArrayEquals(new int[]{scores[0], scores[1], scores[2] + 1, scores[2], scores[3]}, game.rankScores);
        assertEquals("BAB", game.rankNames[2]);
        press(FIRE);
        framesUntil(4, 5);
    }

    @Test
    public void aLowScoreGoesToTheTitleMenu()
    {
        // A score equal to the lowest entry is not enough to enter the table.
        gameOverWith(game.rankScores[4]);
        assertEquals(4, game.getScreen());
    }

    @Test
    public void theTableIsThereAfterExitAndRestart() throws Exception
    {
        game.setScreen((byte)15);
        GameScreen.score = game.rankScores[0] + 1;
        press(FIRE);
        String[] names = game.rankNames.clone();
        int[] scores = game.rankScores.clone();
        game.setScreen((byte)4);
        game.menuIndex = 4;
        press(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        start("file");
        assertArrayEquals(names, game.rankNames);
        assertArrayEquals(scores, game.rankScores);
    }
}
