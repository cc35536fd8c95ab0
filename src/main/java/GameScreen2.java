/*
 * Runs every screen of the game on a 128 by 128 pixel area. paint dispatches on the screen number
 * to one draw method, and the gameplay screen advances the game by one step inside each paint
 * before drawing it. The loading screen fills the sprite and image fields over several paints,
 * then a key press builds a new game and calls resetStage, which empties the shared enemy, shot,
 * bullet and drop arrays, loads the stage's wave table into mapData and its scroll layers, and
 * starts the player's fly-in. During play, updateEnemies spawns each wave's groups on timers and
 * moves to the next wave once the current one is fully spawned and cleared; after the last wave
 * the player flies off to screen 7, which leads to the next stage or the win screen, while losing
 * the last life leads to the game-over screen. Positions are kept in hundredths of a pixel and
 * divided by 100 for drawing, and each pool counter must equal the number of filled slots, because
 * the pool loops stop early on it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
extends GameScreen
{
    Sprite roleSprite;
    /**
     * Drawn instead of roleSprite on odd hurtTimer values, so the player alternates between the
     * two sprites on each paint while hurt.
     */
    Sprite superRoleSprite;
    /**
     * Drawn at three trail positions as afterimages, only while the player is in state 5.
     */
    Sprite roleShadowSprite;
    /**
     * Drawn for the player whenever bombTimer is above 0, which also forces state 5.
     */
    Sprite roleBombSprite;
    /**
     * Indexed by enemy kind. Slots 0 to 6 are filled during loading. Slots 7 to 9 are cleared and
     * refilled per theme by loadBossSprites, so kind 7 has a sprite only in theme 1, kind 8 only
     * in theme 2 and kind 9 only in theme 3.
     */
    Sprite[] enemySprites = new Sprite[10];
    /**
     * Indexed by enemy shot kind, so shot kinds must be 0 to 2.
     */
    Sprite[] enemyBulletSprites = new Sprite[3];
    /**
     * Indexed by drop kind in drawDrops.
     */
    Sprite[] itemSprites = new Sprite[5];
    /**
     * Slots 0 and 1 are the flame behind the player and its afterimages, chosen by bombTimer. Slot
     * 2 is drawn with kinds 0 and 1 and with shot kind 2. Slot 3 is loaded only for theme 3.
     */
    Sprite[] effectSprites = new Sprite[4];
    /**
     * Slot 0 is the animated burst used by drawBurst and by the default explosion. Slots 1 to 8
     * serve explosion kinds 0 to 6. Slot 9 is not loaded here.
     */
    Sprite[] burstSprites = new Sprite[10];
    /**
     * Loaded only in theme 2, and drawn twice around each kind 8 enemy.
     */
    Sprite bipSprite;
    /**
     * drawHud shows frame lives - 1, so lives 5 shows frame 4 and lives 1 shows frame 0.
     */
    Sprite numSprite;
    Image hpFrameImage;
    Image lifeImage;
    /**
     * Drawn clipped to bombCharge pixels wide, so the bar grows to 50 px as energy charges.
     */
    Image energyBarImage;
    /**
     * Drawn clipped to player.energy * 2 pixels wide.
     */
    Image bloodBarImage;
    /**
     * One row per background layer: {x, y, scroll step}. loadStageLayers fills y and step from
     * stageData and resets x to 0, and drawBackgroundLayer moves x.
     */
    int[][] scrollPos = new int[3][3];
    /**
     * When true, layer 2 is drawn after the sprites so it covers them. When false, it is drawn
     * behind them with the other layers.
     */
    boolean hasForeground = false;
    /**
     * Updates to wait after a wave is loaded before any of its groups start counting.
     */
    short waveDelay = 0;
    /**
     * Index of the current wave in mapData. It equals mapData.length once the last wave is
     * cleared, which starts the exit countdown in updateEnemies.
     */
    byte waveIndex = 0;
    /**
     * True from loadWave until every group of the wave has spawned its full count. A wave can only
     * advance once this is false.
     */
    boolean spawning = true;
    /**
     * One row per spawn group of the current wave: {countdown, reload, spawned}. Sized in
     * resetStage.
     */
    byte[][] spawnTimers = null;
    /**
     * Enemies spawned so far in this wave, across all groups.
     */
    byte spawnedCount = 0;
    /**
     * Sum of the group counts of the current wave. Spawning stops when spawnedCount reaches it.
     */
    byte totalSpawnCount = 0;
    /**
     * Rows in the current wave, header row 0 included, so group rows run from 1 to waveCount - 1.
     */
    byte waveCount = 0;
    /**
     * Recomputed on each update in state 2 from the FIRE and 5 keys.
     */
    boolean climbing = false;
    /**
     * resetStage sets this to 15 before each stage, so the initial 30 is replaced before play
     * reads it.
     */
    byte exitCountdown = 30;

    public GameScreen2(GameMIDlet midlet)
    {
        super(midlet);
    }

    /**
     * Both painting and, on screen 5, the game's update step run from here, so the game advances
     * once per paint.
     */
    public final void paint(Graphics g)
    {
        try
        {
            // Each screen starts with its clip set to the 128 by 128 play area.
            g.setClip(0, 0, 128, 128);
            g.setFont(font);
            switch (getScreen())
            {
                case 2:
                    drawTutorial(g);
                    break;
                case 3:
                    paintLogo(g);
                    break;
                case 4:
                    paintTitleMenu(g);
                    break;
                case 5:
                    drawGameplay(g);
                    break;
                case 6:
                    drawScene(g);
                    break;
                case 7:
                    drawStageClear(g);
                    break;
                case 8:
                    paintHelp(g);
                    break;
                case 9:
                    paintSoundMenu(g);
                    break;
                case 11:
                    paintIntro(g);
                    break;
                case 12:
                    drawWin(g);
                    break;
                case 13:
                    paintFade(g);
                    break;
                case 14:
                    paintRanking(g);
                    break;
                case 15:
                    paintNameEntry(g);
                    break;
                case 16:
                    drawGameOver(g);
                    break;
                case 17:
                    drawPauseMenu(g);
                    break;
                case 18:
                    paintStory(g);
                    break;
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // keysPressed is cleared after every paint, even when the screen throws, so a press is
            // seen by one paint only. Any exception from a screen's draw is dropped for that
            // frame.
            keysPressed = 0;
        }
        // The full-canvas clip is restored because screens can leave a narrow clip, such as the
        // energy bar clip from drawHud. The area right of and below the play area is then filled
        // with one color.
        g.setColor(8947848);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(128, 0, getWidth() - 128, getHeight());
        g.fillRect(0, 128, 128, getHeight() - 128);
    }

    /**
     * Loading screen, number 2. It loads resources one step per paint while drawing a progress
     * bar, then waits for a key to start play.
     */
    private void drawTutorial(Graphics g)
    {
        // Once step 12 of loading has set loaded, this screen only shows the prompt and waits.
        // Before that, each paint loads one resource group.
        if (this.loaded)
        {
            drawOutlinedString(g, "按任意键继续", 64, 126, 16316664, 10002632, Graphics.BOTTOM | Graphics.HCENTER);
            this.loadStep = 0;
            // While waiting, every paint rebuilds the new-game state and resets loadStep, so play
            // starts from the state set by the last paint before the key.
            startNewGame();
            screenTimer = 40;
            // Both a held key and a new press are required, so a key held through loading does not
            // start the game on its own.
            if ((this.keysHeld != 0) && (this.keysPressed != 0))
            {
                this.screenImage = null;
                clearBackLayers();
                // startNewGame left themeIndex at startStage - 1, so this makes it startStage.
                // resetStage and loadStageLayers read it 1-based.
                themeIndex = (byte)(themeIndex + 1);
                resetStage();
                this.coverImage = null;
                this.screenImage = null;
                screenTimer = 40;
                // A fresh trail is all zeros, so the afterimages stay hidden until shiftTrail has
                // filled their rows.
                trail = new int[6][2];
                changeScreen((byte)5);
            }
            return;
        }
        // loadStep is the step passed to loadResources. Steps 0 to 8 load sprites and images,
        // step 12 sets loaded, and the other steps load nothing.
        loadResources(this.loadStep++);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(this.background, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        this.screenImage = loadImage("/help.png");
        if (this.screenImage != null) {
            g.drawImage(this.screenImage, 64, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (!this.loaded)
        {
            g.setColor(10002632);
            // The bar grows 10 px per step and stops growing after step 10. For example, after the
            // first step loadStep is 1 and the outer bar is 26 px wide. At loadStep 10 it is 116
            // px.
            g.fillRect(5, 113, (this.loadStep > 10 ? 10 : this.loadStep) * 10 + 16, 4);
            g.fillRect(4, 114, (this.loadStep > 10 ? 10 : this.loadStep) * 10 + 18, 2);
        }
    }

    /**
     * Screen 6 shows only the background layers, which still scroll here because scrolling happens
     * inside drawBackgroundLayer.
     */
    private void drawScene(Graphics g)
    {
        drawBackgrounds(g);
    }

    /**
     * Pause screen, number 17. It is reached from the right soft key during play.
     */
    private void drawPauseMenu(Graphics g)
    {
        // The left soft key quits to screen 4 with menuIndex 1, and the right soft key resumes
        // play. Keys are then cleared so the press does not reach the next screen.
        if (isKeyHeld(KEY_LEFT_SOFT))
        {
            setScreen((byte)4);
            menuIndex = 1;
        }
        else if (isKeyHeld(KEY_RIGHT_SOFT))
        {
            setScreen((byte)5);
        }
        clearKeys();
        g.setColor(16777215);
        g.fillRect(44, 65, 40, 16);
        g.fillRect(0, 109, 128, 1);
        g.setColor(12303291);
        g.fillRect(0, 110, 128, 18);
        g.setColor(0);
        // The paused label blinks by drawing only on even frameTick values.
        if (frameTick % 2 == 0) {
            g.drawString("暂停中", 64, 66, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("退出", 0, 126, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("继续", 128, 126, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Game-over screen, number 16. It is opened when the last life is lost.
     */
    private void drawGameOver(Graphics g)
    {
        // The picture is drawn only on the first paint, when screenTimer is 40. Later paints leave
        // it in place and only count screenTimer down.
        if (screenTimer == 40)
        {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(this.background, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            if (this.screenImage == null) {
                this.screenImage = loadImage("/gameover.png");
            }
            if (this.screenImage != null) {
                g.drawImage(this.screenImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
            // A strictly greater score than rankScores[4] counts as a ranking. Equal scores do
            // not.
            if (score > rankScores[4])
            {
                g.setColor(65280);
                g.drawString("您的成绩进入了排行榜", 64, 92, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.setColor(16776960);
                g.drawString("您的成绩未能进入排行榜", 64, 92, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Keys are ignored until screenTimer reaches 0, forty paints after entry.
        if (screenTimer > 0) {
            screenTimer -= 1;
        }
        if ((screenTimer == 0) && (this.keysPressed != 0))
        {
            // themeIndex is cleared and, with a ranking score, the name-entry screen 15 opens.
            // Otherwise title screen 4 opens.
            themeIndex = 0;
            if (score > rankScores[4]) {
                setScreen((byte)15);
            } else {
                setScreen((byte)4);
            }
            menuIndex = 0;
            this.screenImage = null;
            screenTimer = 40;
            return;
        }
        // screenTimer drops before this check, so the prompt appears on the single paint that
        // enters with screenTimer 2. That is one paint before keys are accepted.
        if (screenTimer == 1)
        {
            g.setColor(16711680);
            g.drawString(GameData.getText(11), 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Screen 7 shows the picture for the stage just played and starts the next stage, or the win
     * screen, on a key press.
     */
    private void drawStageClear(Graphics g)
    {
        if (screenTimer == 40)
        {
            // The stage layers are dropped here. resetStage reloads them for the next stage
            // through loadStageLayers.
            clearBackLayers();
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            if (this.coverImage == null) {
                this.coverImage = loadImage("/back.png");
            }
            if (this.coverImage != null) {
                g.drawImage(this.coverImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.screenImage == null) {
                // themeIndex is still the stage just played, so after stage 2 this loads
                // "/stage2.png".
                this.screenImage = loadImage("/stage" + themeIndex + ".png");
            }
            if (this.screenImage != null) {
                g.drawImage(this.screenImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // Here screenTimer is decremented with no floor, and keys are accepted from the first
        // paint. The picture is still drawn only when screenTimer is 40.
        screenTimer -= 1;
        if ((this.keysHeld != 0) && (this.keysPressed != 0))
        {
            // themeIndex must advance before resetStage, which loads the map and stage data
            // for it. Past the last stage, the win screen opens instead.
            themeIndex = (byte)(themeIndex + 1);
            // For example, with stageCount 3 and stage 3 just cleared, themeIndex becomes 4 and 4
            // - 1 >= 3, so the win screen opens.
            if (themeIndex - 1 >= GameData.stageCount)
            {
                this.screenImage = null;
                screenTimer = 40;
                changeScreen((byte)12);
            }
            else
            {
                resetStage();
                changeScreen((byte)5);
                this.coverImage = null;
                this.screenImage = null;
                screenTimer = 40;
                trail = new int[6][2];
            }
        }
    }

    /**
     * Win screen, number 12. It follows the same timer, ranking check and exit as drawGameOver,
     * with a different picture.
     */
    private void drawWin(Graphics g)
    {
        if (screenTimer == 40)
        {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(this.background, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            if (this.screenImage == null) {
                this.screenImage = loadImage("/win.png");
            }
            if (this.screenImage != null) {
                g.drawImage(this.screenImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (score > rankScores[4])
            {
                g.setColor(65280);
                g.drawString("您的成绩进入了排行榜", 64, 92, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.setColor(16776960);
                g.drawString("您的成绩未能进入排行榜", 64, 92, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (screenTimer > 0) {
            screenTimer -= 1;
        }
        if ((screenTimer == 0) && (this.keysPressed != 0))
        {
            themeIndex = 0;
            if (score > rankScores[4]) {
                setScreen((byte)15);
            } else {
                setScreen((byte)4);
            }
            menuIndex = 0;
            this.screenImage = null;
            screenTimer = 40;
            return;
        }
        if (screenTimer == 1)
        {
            g.setColor(16711680);
            g.drawString(GameData.getText(11), 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Sets up a new game. themeIndex is left one below the start stage, and the caller increments
     * it before resetStage.
     */
    private void startNewGame()
    {
        ready = true;
        player = new Actor(-20, 64);
        lives = 5;
        score = 0;
        wave = 0;
        themeIndex = (byte)(GameData.startStage - 1);
    }

    /**
     * Prepares the stage named by themeIndex, which must already be set and 1-based.
     */
    private void resetStage()
    {
        // The player starts at x -20 px, off the left edge, and y 64 px in state 3, which flies it
        // in. hurtTimer 20 makes it blink for its first 20 updates.
        player.hurtTimer = 20;
        player.posX = -2000;
        player.posY = 6400;
        playerAlive = false;
        dropCount = 0;
        enemyCount = 0;
        shotCount = 0;
        bulletCount = 0;
        this.waveIndex = 0;
        // The last wave's end is followed by 15 updates before the player is sent off.
        this.exitCountdown = 15;
        GameData.stageCleared = false;
        GameData.stageTimer = 0;
        player.state = 3;
        bombTimer = 0;
        // The arrays are emptied after their counters were zeroed above, keeping each counter
        // equal to its filled slots.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }
        for (int i = 0; i < enemyShots.length; i++) {
            enemyShots[i] = null;
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = null;
        }
        for (int i = 0; i < drops.length; i++) {
            drops[i] = null;
        }
        // spawnTimers is sized by the longest wave in the stage, so any wave's group rows fit. Row
        // 0 matches the header row and goes unused.
        mapData = GameData.mapFor(themeIndex);
        byte j = 0;
        for (int i = 0; i < mapData.length; i++) {
            if (mapData[i].length > j) {
                j = (byte)mapData[i].length;
            }
        }
        this.spawnTimers = new byte[j][3];
        // loadWave needs spawnTimers sized first. The layer and boss sprite loads read themeIndex,
        // which is unchanged here.
        loadWave(this.waveIndex);
        loadStageLayers();
        loadBossSprites();
    }

    /**
     * Clears the kind 7 to 9 sprites and their extras, then loads only the ones for the current
     * theme. Themes other than 1 to 3 keep them null.
     */
    private void loadBossSprites()
    {
        // One chained assignment sets all five sprite references to null.
        this.effectSprites[3] = (this.bipSprite = this.enemySprites[9] = this.enemySprites[8] = this.enemySprites[7] = null);
        switch (themeIndex)
        {
            case 1:
                this.enemySprites[7] = new Sprite("/enemy7.png", 1, 40, 15);
                break;
            case 2:
                this.enemySprites[8] = new Sprite("/enemy8.png", 1, 37, 18);
                this.bipSprite = new Sprite("/bip.png", 3, 0, 0);
                break;
            case 3:
                this.enemySprites[9] = new Sprite("/enemy9.png", 2, 12, 66);
                this.effectSprites[3] = new Sprite("/rsb.png", 2, 0, 0);
                // Theme 3 also replaces hurtSprites[6], which drawHitEffect draws for kind 9.
                this.hurtSprites[6] = new Sprite("/hurt6.png", 1, 4, 4);
        }
    }

    /**
     * Row themeIndex - 1 of stageData holds the foreground flag, then y and scroll step for layers
     * 0, 1 and 2 in that order.
     */
    private void loadStageLayers()
    {
        this.hasForeground = (GameData.stageData[(themeIndex - 1)][0] == 1);
        this.scrollPos[0][0] = 0;
        this.scrollPos[0][1] = GameData.stageData[(themeIndex - 1)][1];
        this.scrollPos[0][2] = GameData.stageData[(themeIndex - 1)][2];
        this.scrollPos[1][0] = 0;
        this.scrollPos[1][1] = GameData.stageData[(themeIndex - 1)][3];
        this.scrollPos[1][2] = GameData.stageData[(themeIndex - 1)][4];
        this.scrollPos[2][0] = 0;
        this.scrollPos[2][1] = GameData.stageData[(themeIndex - 1)][5];
        this.scrollPos[2][2] = GameData.stageData[(themeIndex - 1)][6];
        loadBackLayers();
    }

    /**
     * Starts wave index of mapData. Row 0 holds the wave delay, and each later row is a group:
     * {first value, count, value passed to spawnEnemy, optional start delay}. For example,
     * {{30},{a,3,b},{c,2,d,4}} gives waveCount 3, totalSpawnCount 5 and waveDelay 30. Group 1 may
     * spawn as soon as the delay ends, and group 2 waits 40 more updates.
     */
    private void loadWave(byte index)
    {
        this.spawning = true;
        this.spawnedCount = 0;
        this.waveCount = ((byte)mapData[index].length);
        this.totalSpawnCount = 0;
        for (int i = 1; i < this.waveCount; i++) {
            this.totalSpawnCount = ((byte)(this.totalSpawnCount + mapData[index][i][1]));
        }
        this.waveDelay = mapData[index][0][0];
        for (int i = 1; i < this.waveCount; i++)
        {
            if (mapData[index][i].length == 4) {
                // The optional fourth value is in tens of updates, so 4 becomes a countdown of 40.
                // The result is stored in a byte.
                this.spawnTimers[i][0] = ((byte)(mapData[index][i][3] * 10));
            } else {
                this.spawnTimers[i][0] = 0;
            }
            // The reload between spawns of a group comes from getDelay of the group's first value.
            this.spawnTimers[i][1] = getDelay(mapData[index][i][0]);
            this.spawnTimers[i][2] = 0;
        }
    }

    /**
     * Runs one load step per call. Steps 3 and 9 to 11 load nothing, and only step 12 sets loaded.
     */
    private void loadResources(int step)
    {
        switch (step)
        {
            case 0:
                this.roleSprite = new Sprite("/role.png", 2, 10, 10);
                this.superRoleSprite = new Sprite("/superrole.png", 2, 10, 10);
                this.roleShadowSprite = new Sprite("/rolebombshadow.png", 1, 10, 10);
                this.roleBombSprite = new Sprite("/rolebomb.png", 1, 10, 10);
                break;
            case 1:
                this.enemySprites[0] = new Sprite("/enemy0.png", 1, 29, 14);
                this.enemySprites[1] = new Sprite("/enemy1.png", 1, 29, 14);
                this.enemySprites[2] = new Sprite("/enemy2.png", 1, 22, 17);
                this.enemySprites[3] = new Sprite("/enemy3.png", 1, 22, 17);
                break;
            case 2:
                this.enemySprites[4] = new Sprite("/enemy4.png", 1, 28, 21);
                this.enemySprites[5] = new Sprite("/enemy5.png", 1, 28, 19);
                this.enemySprites[6] = new Sprite("/enemy6.png", 1, 24, 4);
                break;
            case 3:
                break;
            case 4:
                this.enemyBulletSprites[0] = new Sprite("/enemy_bullet0.png", 4, 4, 4);
                this.enemyBulletSprites[1] = new Sprite("/boss_bullet0.png", 4, 20, 5);
                this.enemyBulletSprites[2] = new Sprite("/boss_bullet1.png", 1, 12, 5);
                break;
            case 5:
                this.effectSprites[0] = new Sprite("/rfb.png", 2, 0, 0);
                this.effectSprites[1] = new Sprite("/rfs.png", 2, 0, 0);
                this.effectSprites[2] = new Sprite("/rse0.png", 2, 0, 0);
                break;
            case 6:
                this.itemSprites[0] = new Sprite("/addbighp.png", 4, 14, 12);
                this.itemSprites[1] = new Sprite("/addsmallhp.png", 4, 8, 7);
                this.itemSprites[2] = new Sprite("/addbigscore.png", 4, 6, 12);
                this.itemSprites[3] = new Sprite("/addmiddlescore.png", 4, 6, 9);
                this.itemSprites[4] = new Sprite("/addsmallscore.png", 4, 6, 7);
                break;
            case 7:
                this.burstSprites[0] = new Sprite("/burst.png", 5, 13, 17);
                this.burstSprites[1] = new Sprite("/burst00.png", 1, 14, 17);
                this.burstSprites[2] = new Sprite("/burst01.png", 1, 16, 21);
                this.burstSprites[3] = new Sprite("/burst1.png", 2, 26, 22);
                this.burstSprites[4] = new Sprite("/burst2.png", 1, 27, 26);
                this.burstSprites[5] = new Sprite("/burst3.png", 1, 13, 27);
                this.burstSprites[6] = new Sprite("/burst4.png", 1, 28, 21);
                this.burstSprites[7] = new Sprite("/burst5.png", 1, 28, 19);
                this.burstSprites[8] = new Sprite("/burst6.png", 1, 24, 4);
                this.hpFrameImage = loadImage("/hpframe.png");
                this.lifeImage = loadImage("/life.png");
                this.numSprite = new Sprite("/num.png", 5, 0, 0);
                this.energyBarImage = loadImage("/b.png");
                this.bloodBarImage = loadImage("/blood.png");
                break;
            case 8:
                this.hurtSprites[0] = new Sprite("/hurt0.png", 4, 14, 15);
                this.hurtSprites[1] = new Sprite("/hurt1.png", 4, 6, 13);
                this.hurtSprites[2] = new Sprite("/hurt2.png", 4, 7, 7);
                this.hurtSprites[3] = new Sprite("/hurt3.png", 4, 4, 4);
                this.hurtSprites[4] = new Sprite("/hurt4.png", 4, 4, 4);
                this.hurtSprites[5] = new Sprite("/hurt5.png", 4, 4, 4);
                break;
            case 12:
                this.loaded = true;
        }
    }

    /**
     * Each paint on screen 5 handles keys, updates enemies, shots, the player and drops, then
     * draws back to front: background, drops, enemies and player sorted by y, enemy shots, an
     * optional foreground layer and the HUD.
     */
    private void drawGameplay(Graphics g)
    {
        if (handlePlayKeys()) {
            return;
        }
        // Music is started only when soundSetting is 0.
        if (soundSetting == 0) {
            playMusic();
        }
        updateEnemies();
        updateShots();
        // When the player update switches screens, nothing more is updated or drawn this paint.
        if (updatePlayer()) {
            return;
        }
        updateDrops();
        drawBackgrounds(g);
        drawDrops(g);
        drawSprites(g);
        drawEnemyBullets(g);
        if (this.hasForeground)
        {
            g.setClip(0, 0, 128, 128);
            drawBackgroundLayer(g, 2);
        }
        drawHud(g);
    }

    /**
     * Returns true only when a soft key switches screens, so drawGameplay skips the rest of the
     * paint. With no new press, it returns false at once.
     */
    private boolean handlePlayKeys()
    {
        if (this.keysPressed == 0) {
            return false;
        }
        boolean switched = false;
        if (consumeKey(KEY_LEFT_SOFT))
        {
            setScreen((byte)4);
            menuIndex = 1;
            switched = true;
        }
        else if (consumeKey(KEY_RIGHT_SOFT))
        {
            setScreen((byte)17);
            switched = true;
        }
        else if ((player.state == 2) && (consumeKey((byte)6)) && (bombTimer == 0) && (bombsReady > 0))
        {
            bombTimer = 20;
            bombsReady -= 1;
            bombCharge = 0;
        }
        return switched;
    }

    /**
     * Advances the player by one update and returns true if a screen change was made.
     */
    private boolean updatePlayer()
    {
        // The trail is shifted before the player moves, so its last row holds the position from
        // before this update's move.
        shiftTrail();
        boolean switched = false;
        // fireCooldown is reloaded from fireInterval after each shot.
        if (fireCooldown > 0) {
            fireCooldown -= 1;
        }
        if (player.hurtTimer > 0) {
            player.hurtTimer -= 1;
        }
        switch (player.state)
        {
            case 0:
                // State 0 counts down deathPause. At 0 a life is lost, and either
                // the game-over screen opens or a fresh Actor replaces the player.
                deathPause -= 1;
                if (deathPause == 0)
                {
                    lives -= 1;
                    if (lives == 0)
                    {
                        changeScreen((byte)16);
                        menuIndex = 0;
                        switched = true;
                    }
                    else
                    {
                        // A new Actor replaces the player, and respawning follows from its
                        // starting state.
                        player = new Actor(-20, 64);
                    }
                }
                break;
            case 2:
                // Energy charges one unit per update up to 50, and a full bar grants a bomb.
                // bombsReady is set to 1, not added to, so charges never stack.
                if (bombCharge < 50) {
                    bombCharge += 1;
                } else {
                    bombsReady = 1;
                }
                // Only state 2 reads these keys, so climbing keeps its last value in other states.
                if ((isKeyHeld(KEY_FIRE)) || (isKeyHeld((byte)5))) {
                    this.climbing = true;
                } else {
                    this.climbing = false;
                }
                // Holding FIRE or 5 climbs toward y 20 px. Otherwise the player sinks toward 108 px.
                if (this.climbing)
                {
                    // The bound is checked before the move, so one step can carry posY past 2000
                    // or 10800 by less than speed.
                    if (player.posY > 2000) {
                        player.posY -= player.speed;
                    }
                }
                else if (player.posY < 10800) {
                    player.posY += player.speed;
                }
                // With fireInterval 3, a shot at one update sets the cooldown to 3, and the
                // decrement at the top brings it to 0 three updates later. So the player fires
                // every fireInterval updates.
                if (fireCooldown <= 0)
                {
                    player.shoot();
                    fireCooldown = fireInterval;
                }
                break;
            case 3:
                if (bombTimer > 0) {
                    bombTimer -= 1;
                }
                if (playerAlive) {
                    playerAlive = false;
                }
                // At 5 px per update from -2000, the fly-in ends on the ninth update, when posX
                // reaches 2500 and passes 2000.
                player.posX += 500;
                // Once exitCountdown is 0, updateEnemies has put the player back into state 3.
                // The player then flies right until posX passes 14800 (148 px, past the right
                // edge), and the stage intro opens. Before that, state 3 is the fly-in.
                if (this.exitCountdown == 0)
                {
                    if (player.posX > 14800)
                    {
                        changeScreen((byte)7);
                        switched = true;
                    }
                }
                else if (player.posX > 2000) {
                    player.state = 2;
                }
                break;
            case 5:
                if (bombTimer > 0)
                {
                    // State 5 fires on the same cooldown as state 2 while the bomb runs.
                    updateBomb();
                    // During the bomb the player moves 10 px forward per update while bombTimer is
                    // 10 or more, and 10 px back below that. With the 20 set in handlePlayKeys,
                    // the two halves split at the middle.
                    if (bombTimer >= 10) {
                        player.posX += 1000;
                    } else {
                        player.posX -= 1000;
                    }
                }
                if (fireCooldown <= 0)
                {
                    player.shoot();
                    fireCooldown = fireInterval;
                }
                break;
        }
        return switched;
    }

    /**
     * Updates each drop and frees a slot when the drop's state becomes 0, decrementing dropCount.
     */
    private static void updateDrops()
    {
        byte i = 0;
        // dropCount must equal the number of live entries. The loop stops after seeing that
        // many, so later slots are not visited.
        for (int j = 0; j < drops.length; j++)
        {
            if (drops[j] != null)
            {
                drops[j].update();
                if (drops[j].state == 0)
                {
                    drops[j] = null;
                    dropCount -= 1;
                }
                else
                {
                    i++;
                }
            }
            if (i >= dropCount) {
                return;
            }
        }
    }

    /**
     * Updates and removes enemies, runs the spawn timers of the current wave, and starts the exit
     * once every wave is done.
     */
    private void updateEnemies()
    {
        byte i = 0;
        for (int j = 0; j < enemies.length; j++)
        {
            if (enemies[j] != null)
            {
                enemies[j].update();
                if (enemies[j].state == 0)
                {
                    enemies[j] = null;
                    enemyCount -= 1;
                    // A wave advances only at the moment an enemy is removed with the wave fully
                    // spawned and no enemies left. After the last wave, waveIndex equals
                    // mapData.length and no wave is loaded.
                    if ((enemyCount == 0) && (!this.spawning))
                    {
                        this.waveIndex = ((byte)(this.waveIndex + 1));
                        if (this.waveIndex < mapData.length) {
                            loadWave(this.waveIndex);
                        }
                    }
                }
                else
                {
                    i++;
                }
            }
            // enemyCount drops with each removal above, so the early stop compares survivors with
            // the updated count.
            if (i >= enemyCount) {
                break;
            }
        }
        if (this.spawning)
        {
            // Group timers only run after waveDelay has counted down to 0.
            if (this.waveDelay == 0)
            {
                for (int j = 1; j < this.waveCount; j++) {
                    if (this.spawnTimers[j][0] == 0)
                    {
                        // A group whose countdown is 0 spawns one enemy if it has not reached its
                        // count, then reloads its countdown. A finished group stays idle at 0.
                        if (this.spawnTimers[j][2] < mapData[this.waveIndex][j][1])
                        {
                            this.spawnTimers[j][0] = this.spawnTimers[j][1];
                            this.spawnTimers[j][2] = ((byte)(this.spawnTimers[j][2] + 1));
                            this.spawnedCount = ((byte)(this.spawnedCount + 1));
                            spawnEnemy(mapData[this.waveIndex][j][0], mapData[this.waveIndex][j][2]);
                        }
                    }
                    else {
                        // Only a nonzero countdown is decremented, so a reload of r gives r
                        // updates between spawns.
                        this.spawnTimers[j][0] = ((byte)(this.spawnTimers[j][0] - 1));
                    }
                }
                // spawning ends when all groups together have reached totalSpawnCount, after which
                // the wave can advance.
                if (this.spawnedCount >= this.totalSpawnCount) {
                    this.spawning = false;
                }
            }
            else
            {
                this.waveDelay = ((short)(this.waveDelay - 1));
            }
        }
        // With all waves done, exitCountdown counts down, then the player is moved from normal
        // play into the exit flight.
        if (this.waveIndex == mapData.length) {
            if (this.exitCountdown == 0)
            {
                if (player.state == 2) {
                    player.state = 3;
                }
            }
            else {
                this.exitCountdown = ((byte)(this.exitCountdown - 1));
            }
        }
    }

    /**
     * Updates player bullets and enemy shots in their arrays, freeing each slot whose object
     * reaches state 0 and decrementing its counter.
     */
    private static void updateShots()
    {
        byte i = 0;
        // Same early stop as the drop list: bulletCount and shotCount must equal the live
        // bullets and enemy shots.
        for (int j = 0; j < bullets.length; j++)
        {
            if (bullets[j] != null)
            {
                bullets[j].update();
                if (bullets[j].state == 0)
                {
                    bullets[j] = null;
                    bulletCount -= 1;
                }
                else
                {
                    i++;
                }
            }
            if (i >= bulletCount) {
                break;
            }
        }
        // This counter is separate from the first loop's and tracks surviving enemy shots.
        byte j = 0;
        for (int k = 0; k < enemyShots.length; k++)
        {
            if (enemyShots[k] != null)
            {
                enemyShots[k].update();
                if (enemyShots[k].state == 0)
                {
                    enemyShots[k] = null;
                    shotCount -= 1;
                }
                else
                {
                    j++;
                }
            }
            if (j >= shotCount) {
                return;
            }
        }
    }

    /**
     * Layer 2 is drawn here only when it is not a foreground. Otherwise drawGameplay draws it
     * after the sprites.
     */
    private void drawBackgrounds(Graphics g)
    {
        drawBackgroundLayer(g, 0);
        drawBackgroundLayer(g, 1);
        if (!this.hasForeground) {
            drawBackgroundLayer(g, 2);
        }
    }

    /**
     * Draws one layer from scrollPos. A null layer image is skipped.
     */
    private void drawBackgroundLayer(Graphics g, int layer)
    {
        if (backLayers[layer] == null) {
            return;
        }
        if (this.scrollPos[layer][2] == 0)
        {
            // A step of 0 means a fixed layer drawn at x 0, since loadStageLayers sets x to 0 and
            // nothing else moves it.
            g.drawImage(backLayers[layer], this.scrollPos[layer][0], this.scrollPos[layer][1], Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // Scrolling pauses while scrolling is false, which is during a bomb. The layer tiles at
            // 128 px. With step 3, x runs 0, -3, ... -126, -129 and then resets to 0. While x is
            // below 0, a second copy at x + 128 fills the gap.
            if (scrolling)
            {
                this.scrollPos[layer][0] -= this.scrollPos[layer][2];
                if (this.scrollPos[layer][0] <= -128) {
                    this.scrollPos[layer][0] = 0;
                }
            }
            g.drawImage(backLayers[layer], this.scrollPos[layer][0], this.scrollPos[layer][1], Graphics.TOP | Graphics.LEFT);
            if (this.scrollPos[layer][0] < 0) {
                g.drawImage(backLayers[layer], this.scrollPos[layer][0] + 128, this.scrollPos[layer][1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws enemies, the player and the player's three afterimages in one order sorted by y.
     */
    private void drawSprites(Graphics g)
    {
        // The list holds enemyCount enemy entries followed by four fixed entries, so enemyCount
        // must equal the number of filled enemy slots.
        int[][] drawList = new int[enemyCount + 4][2];
        int i = 0;
        // Enemy entries use their slot number as the id, and ids 100 to 103 are kept for the
        // player and the afterimages.
        for (byte b = 0; b < enemies.length; b++)
        {
            if (enemies[b] != null)
            {
                drawList[i][0] = b;
                drawList[i][1] = enemies[b].posY;
                i++;
            }
            if (i >= enemyCount) {
                break;
            }
        }
        drawList[enemyCount][0] = 101;
        drawList[enemyCount][1] = trail[0][1];
        drawList[(enemyCount + 1)][0] = 102;
        drawList[(enemyCount + 1)][1] = trail[2][1];
        drawList[(enemyCount + 2)][0] = 103;
        drawList[(enemyCount + 2)][1] = trail[4][1];
        drawList[(enemyCount + 3)][0] = 100;
        drawList[(enemyCount + 3)][1] = player.posY;
        // sort draw entries by y so lower objects are drawn on top
        for (int j = drawList.length - 1; j > 0; j--) {
            for (int k = 0; k < j; k++) {
                // The swap is strict, so entries with equal y keep their order. An enemy level
                // with the player is drawn before the player, and the player's entry, added last,
                // is drawn after any other entry at the same y.
                if (drawList[k][1] > drawList[(k + 1)][1])
                {
                    int m = drawList[k][1];
                    drawList[k][1] = drawList[(k + 1)][1];
                    drawList[(k + 1)][1] = m;
                    m = drawList[k][0];
                    drawList[k][0] = drawList[(k + 1)][0];
                    drawList[(k + 1)][0] = m;
                }
            }
        }
        // For example, enemies at y 5000 and 3000, the player at 4000 and unfilled trail rows at 0
        // are drawn as the three afterimage entries, then the enemy at 3000, the player, and the
        // enemy at 5000.
        for (int j = 0; j < drawList.length; j++) {
            switch (drawList[j][0])
            {
                case 100:
                    drawPlayer(g);
                    break;
                case 101:
                case 102:
                case 103:
                    if (player.state == 5) {
                        // Ids 101 to 103 map to trail rows 0, 2 and 4. These are the player's
                        // positions five, three and one shifts back. A y of 0 marks a row not
                        // filled since trail was reset, so that ghost is skipped.
                        if (trail[((drawList[j][0] - 101) * 2)][1] != 0) {
                            this.roleShadowSprite.draw(g, trail[((drawList[j][0] - 101) * 2)][0] / 100, trail[((drawList[j][0] - 101) * 2)][1] / 100);
                            // The afterimage flame switches at bombTimer 5, not at 10 as on the
                            // player itself.
                            this.effectSprites[(bombTimer >= 5 ? 0 : 1)].draw(g, trail[((drawList[j][0] - 101) * 2)][0] / 100 - (bombTimer >= 5 ? 21 : 15), trail[((drawList[j][0] - 101) * 2)][1] / 100 - 3);
                        }
                    }
                    break;
                default:
                    // Any other id is an enemy slot number.
                    drawEnemy(g, drawList[j][0]);
            }
        }
    }

    /**
     * Draws one enemy by kind, with its explosion instead when it is in state 4, and its hit
     * effect while hurtTimer is above 0.
     */
    private void drawEnemy(Graphics g, int slot)
    {
        if (enemies[slot] == null) {
            return;
        }
        // Exploding enemies get only the explosion, and no hit effect is drawn for them.
        if (enemies[slot].state == 4)
        {
            drawExplosion(g, enemies[slot]);
            return;
        }
        switch (enemies[slot].kind)
        {
            // Kinds 0 and 1 have effectSprites[2] drawn below them, shifted by the base yOffset.
            case 0:
            case 1:
                enemies[slot].draw(g, this.enemySprites[enemies[slot].kind]);
                this.effectSprites[2].draw(g, enemies[slot].posX / 100 + 11, enemies[slot].posY / 100 + 16 + this.yOffset);
                break;
            case 7:
                enemies[slot].draw(g, this.enemySprites[enemies[slot].kind]);
                // Damage marks add up as energy falls: at energy 45, the marks for below 80 and
                // below 50 are drawn. At 0 none are drawn.
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 80)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100, enemies[slot].posY / 100 + 4);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 50)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 + 12, enemies[slot].posY / 100 + 15);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 20)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 - 10, enemies[slot].posY / 100 + 40);
                }
                break;
            case 8:
                // One bipSprite is drawn before the body and one after it, so the first sits
                // behind it and the second in front.
                this.bipSprite.draw(g, enemies[slot].posX / 100, enemies[slot].posY / 100 - 18 + this.yOffset);
                enemies[slot].draw(g, this.enemySprites[enemies[slot].kind]);
                this.bipSprite.draw(g, enemies[slot].posX / 100 + 19, enemies[slot].posY / 100 - 16 + this.yOffset);
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 100)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 + 17, enemies[slot].posY / 100 - 4);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 70)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 - 13, enemies[slot].posY / 100 + 44);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 40)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 - 17, enemies[slot].posY / 100 + 11);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 20)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 + 16, enemies[slot].posY / 100 + 37);
                }
                break;
            case 9:
                // The three effectSprites[3] copies are drawn before the body, so it covers them.
                // This kind needs theme 3's sprites.
                this.effectSprites[3].draw(g, enemies[slot].posX / 100 + 47, enemies[slot].posY / 100);
                this.effectSprites[3].draw(g, enemies[slot].posX / 100 + 47, enemies[slot].posY / 100 - 14 + this.yOffset);
                this.effectSprites[3].draw(g, enemies[slot].posX / 100 + 43, enemies[slot].posY / 100 + 6 + this.yOffset);
                enemies[slot].draw(g, this.enemySprites[enemies[slot].kind]);
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 110)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 + 23, enemies[slot].posY / 100 + 14);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 80)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 + 26, enemies[slot].posY / 100 - 40);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 50)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 - 10, enemies[slot].posY / 100 - 11);
                }
                if ((enemies[slot].energy > 0) && (enemies[slot].energy < 20)) {
                    this.hurtSprites[1].draw(g, enemies[slot].posX / 100 + 40, enemies[slot].posY / 100 - 15);
                }
                break;
            default:
                enemies[slot].draw(g, this.enemySprites[enemies[slot].kind]);
        }
        // drawHitEffect also decrements hurtTimer, so enemy hurt timers count down only as the
        // enemy is painted.
        if (enemies[slot].hurtTimer > 0) {
            drawHitEffect(g, enemies[slot]);
        }
    }

    /**
     * Draws the player sprite for its state, applies the bomb state changes, and draws the flame.
     */
    private void drawPlayer(Graphics g)
    {
        // State 0 draws nothing, not even the flame.
        if (player.state == 0) {
            return;
        }
        // The bomb state stops the background by clearing scrolling, which drawBackgroundLayer
        // checks. Once bombTimer has run out, scrolling is restored and the player returns to
        // state 2.
        if (player.state == 5)
        {
            scrolling = false;
            if (bombTimer <= 0)
            {
                player.state = 2;
                scrolling = true;
            }
        }
        // Any nonzero bombTimer forces state 5 here. So a bomb started in handlePlayKeys takes
        // effect on the first draw after it.
        if (bombTimer > 0)
        {
            player.state = 5;
            player.draw(g, this.roleBombSprite);
        }
        else if (player.hurtTimer == 0)
        {
            if (player.state == 4) {
                drawExplosion(g, player);
            } else {
                player.draw(g, this.roleSprite);
            }
        }
        else if (player.hurtTimer % 2 == 0) {
            player.draw(g, this.roleSprite);
        } else {
            player.draw(g, this.superRoleSprite);
        }
        // The flame switches sprite and x offset at bombTimer 10. updatePlayer turns the lunge back
        // at the same point.
        this.effectSprites[(bombTimer >= 10 ? 0 : 1)].draw(g, player.posX / 100 - (bombTimer >= 10 ? 21 : 15), player.posY / 100 - 3);
    }

    /**
     * Draws each enemy shot with the sprite for its kind and stops after shotCount shots have been
     * seen.
     */
    private void drawEnemyBullets(Graphics g)
    {
        byte k = 0;
        for (int b = 0; b < enemyShots.length; b++)
        {
            if (enemyShots[b] != null)
            {
                switch (enemyShots[b].kind)
                {
                    case 2:
                        enemyShots[b].draw(g, this.enemyBulletSprites[enemyShots[b].kind]);
                        // Shot kind 2 gets an extra effectSprites[2] 1 px left of and 15 px above
                        // its position.
                        this.effectSprites[2].draw(g, enemyShots[b].posX / 100 + 12 - 13, enemyShots[b].posY / 100 - 5 - 10);
                        break;
                    default:
                        enemyShots[b].draw(g, this.enemyBulletSprites[enemyShots[b].kind]);
                }
                k++;
            }
            if (k >= shotCount) {
                return;
            }
        }
    }

    /**
     * Stops after dropCount drops have been seen, so dropCount must equal the number of filled
     * slots.
     */
    private void drawDrops(Graphics g)
    {
        byte i = 0;
        for (int b = 0; b < drops.length; b++)
        {
            if (drops[b] != null)
            {
                // Drops are drawn with itemSprites, so kind must be 0 to 4.
                drops[b].draw(g, this.itemSprites[drops[b].kind]);
                i++;
            }
            if (i >= dropCount) {
                return;
            }
        }
    }

    /**
     * Draws the frames, score, lives and two bars over the play area. It leaves the clip set to
     * the energy bar, and paint restores it.
     */
    private void drawHud(Graphics g)
    {
        g.setClip(0, 0, 128, 128);
        g.drawImage(this.hpFrameImage, 0, 128, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.lifeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawOutlinedString(g, score + "", 126, 2, 16776960, 16711680, Graphics.TOP | Graphics.RIGHT);
        // The outline blinks once energy is full (bombCharge 50), framing the 50 px energy bar.
        if (bombCharge == 50)
        {
            g.setColor(frameTick % 2 == 0 ? 16776960 : 16711680);
            g.fillRect(26, 121, 50, 1);
            g.fillRect(25, 122, 1, 1);
            g.fillRect(24, 123, 2, 1);
            g.fillRect(25, 125, 1, 1);
            g.fillRect(26, 126, 50, 1);
            g.fillRect(76, 122, 1, 1);
            g.fillRect(77, 123, 2, 1);
            g.fillRect(76, 125, 1, 1);
        }
        // The health bar is a clip over the full image: at player.energy 25 it shows 50 px.
        g.setClip(26, 111, player.energy * 2, 2);
        g.drawImage(this.bloodBarImage, 26, 111, Graphics.TOP | Graphics.LEFT);
        // The energy bar shows bombCharge pixels, up to the 50 px that triggers the blinking
        // outline.
        g.setClip(26, 123, bombCharge, 2);
        g.drawImage(this.energyBarImage, 26, 123, Graphics.TOP | Graphics.LEFT);
        this.numSprite.drawFrame(lives - 1, g, 34, 5);
    }

    /**
     * Draws one explosion step for an actor, advances its frame and drift, and sets state 0 when
     * the explosion is done, which frees the slot on the next update.
     */
    private void drawExplosion(Graphics g, Actor actor)
    {
        switch (actor.kind)
        {
            // Kinds 0 and 1 show burstSprites[3] at the position, with debris falling 7 px per
            // paint. If drift starts at 0 with posY 6000, the debris is at 80 + 7k on paint k and
            // passes 148 on the eleventh paint, which ends the explosion.
            case 0:
            case 1:
                this.burstSprites[3].drawFrame(actor.frame, g, actor.posX / 100, actor.posY / 100);
                this.burstSprites[1].draw(g, actor.posX / 100, actor.posY / 100 + 20 + actor.drift);
                if (actor.posY / 100 + 20 + actor.drift > 148) {
                    actor.state = 0;
                }
                actor.frame += 1;
                actor.drift += 7;
                break;
            // Kind 2 moves right by drift, but it ends when posY / 100 + drift passes 148.
            case 2:
                this.burstSprites[4].draw(g, actor.posX / 100 + actor.drift, actor.posY / 100);
                this.burstSprites[2].draw(g, actor.posX / 100 + actor.drift, actor.posY / 100 + 28);
                if (actor.posY / 100 + actor.drift > 148) {
                    actor.state = 0;
                }
                actor.frame += 1;
                actor.drift += 5;
                break;
            // Kind 3 falls with its debris 28 px below it, ending the same way at 148.
            case 3:
                this.burstSprites[5].draw(g, actor.posX / 100, actor.posY / 100 + actor.drift);
                this.burstSprites[2].draw(g, actor.posX / 100, actor.posY / 100 + 28 + actor.drift);
                if (actor.posY / 100 + actor.drift > 148) {
                    actor.state = 0;
                }
                actor.frame += 1;
                actor.drift += 7;
                break;
            case 4:
            case 5:
            case 6:
                // Kinds 4, 5 and 6 use burstSprites[6], [7] and [8].
                this.burstSprites[(actor.kind + 2)].draw(g, actor.posX / 100 + actor.drift, actor.posY / 100);
                if (actor.posY / 100 + actor.drift > 148) {
                    actor.state = 0;
                }
                actor.frame += 1;
                actor.drift += 5;
                break;
            case 7:
                // The body is drawn only on even frames, so it flickers under the bursts.
                if (actor.frame % 2 == 0) {
                    actor.draw(g, this.enemySprites[actor.kind]);
                }
                drawBurst(g, new int[][]{
                        {
                                -17, -3
                        },
                        {
                                2, 0
                        },
                        {
                                -25, 17
                        },
                        {
                                25, 21
                        },
                        {
                                -16, 33
                        },
                        {
                                -4, 47
                        },
                        {
                                22, 45
                        }
                }, actor.frame, actor.posX / 100, actor.posY / 100);

                // The large explosions end when frame reaches 40, which is 40 paints if frame
                // starts at 0.
                actor.frame += 1;
                if (actor.frame == 40) {
                    actor.state = 0;
                }
                break;
            case 8:
                // Same pattern as kind 7, with five burst points.
                if (actor.frame % 2 == 0) {
                    actor.draw(g, this.enemySprites[actor.kind]);
                }
                drawBurst(g, new int[][]{
                        {
                                -17, -3
                        },
                        {
                                2, 0
                        },
                        {
                                -25, 17
                        },
                        {
                                25, 21
                        },
                        {
                                -16, 33
                        }
                }, actor.frame, actor.posX / 100, actor.posY / 100);

                actor.frame += 1;
                if (actor.frame == 40) {
                    actor.state = 0;
                }
                break;
            case 9:
                // Same pattern again, with burst points mostly above and to the right of the
                // position.
                if (actor.frame % 2 == 0) {
                    actor.draw(g, this.enemySprites[actor.kind]);
                }
                drawBurst(g, new int[][]{
                        {
                                -2, -46
                        },
                        {
                                2, 0
                        },
                        {
                                21, 19
                        },
                        {
                                37, -18
                        },
                        {
                                27, -40
                        }
                }, actor.frame, actor.posX / 100, actor.posY / 100);

                actor.frame += 1;
                if (actor.frame == 40) {
                    actor.state = 0;
                }
                break;
            default:
                // Any other kind plays burstSprites[0] once and ends when frame reaches its
                // frameCount.
                this.burstSprites[0].drawFrame(actor.frame, g, actor.posX / 100, actor.posY / 100);
                actor.frame += 1;
                if (actor.frame == this.burstSprites[0].frameCount) {
                    actor.state = 0;
                }
                break;
        }
    }

    /**
     * Draws burstSprites[0] at each offset from (x, y). Point i shows frame (frame + i) % 5, so
     * neighbouring points are out of step: at frame 3, point 4 shows frame 2.
     */
    private void drawBurst(Graphics g, int[][] offsets, int frame, int x, int y)
    {
        for (int i = 0; i < offsets.length; i++) {
            this.burstSprites[0].drawFrame((frame + i) % 5, g, x + offsets[i][0], y + offsets[i][1]);
        }
    }

    /**
     * Uses frameCount - hurtTimer as the frame, so the animation runs forward as hurtTimer counts
     * down. With frameCount 4, hurtTimer 4 gives frame 0 and hurtTimer 1 gives frame 3. This holds
     * only while hurtTimer is between 1 and frameCount.
     */
    private static void drawHurtEffect(Graphics g, int sprite, int dx, int dy, Actor actor)
    {
        hurtSprites[sprite].drawFrame(hurtSprites[sprite].frameCount - actor.hurtTimer, g, actor.posX / 100 + dx, actor.posY / 100 + dy);
    }

    /**
     * Draws hit sparks for a hurt actor and decrements its hurtTimer once per paint.
     */
    private void drawHitEffect(Graphics g, Actor actor)
    {
        switch (actor.kind)
        {
            case 9:
                // Kind 9 gets four sparks from hurtSprites chosen by randomRange(2, 5), at random
                // offsets around the body, plus the fixed hurtSprites[6] from theme 3.
                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(-22, 0), GameScreen.randomRange(-23, -5), actor);

                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(-8, -2), GameScreen.randomRange(21, 27), actor);

                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(20, 40), GameScreen.randomRange(-25, 0), actor);

                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(13, 30), GameScreen.randomRange(25, 45), actor);

                this.hurtSprites[6].draw(g, actor.posX / 100 - 6, actor.posY / 100 + 1);
                break;
            case 7:
            case 8:
                // Kinds 7 and 8 get four sparks at random offsets, then fall through to the common
                // spark.
                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(-40, -20), GameScreen.randomRange(65, 45), actor);

                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(-5, 10), GameScreen.randomRange(65, 50), actor);

                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(35, 20), GameScreen.randomRange(60, 45), actor);

                drawHurtEffect(g, GameScreen.randomRange(2, 5), GameScreen.randomRange(-20, -35), GameScreen.randomRange(10, 25), actor);

        }
        // Every hurt actor gets hurtSprites[0] at its position. Its frame tracks hurtTimer as in
        // drawHurtEffect.
        hurtSprites[0].drawFrame(hurtSprites[0].frameCount - actor.hurtTimer, g, actor.posX / 100, actor.posY / 100);

        // This is the countdown for enemy hurt timers, so an enemy that is not drawn does not
        // count down.
        actor.hurtTimer -= 1;
    }

    /**
     * Shifts each trail row one place toward row 0 and writes the player's position into the last
     * row. With six rows, row 0 ends up five calls behind.
     */
    private static void shiftTrail()
    {
        for (int i = 0; i < trail.length; i++) {
            if (i < trail.length - 1)
            {
                trail[i][0] = trail[(i + 1)][0];
                trail[i][1] = trail[(i + 1)][1];
            }
            else
            {
                trail[i][0] = player.posX;
                trail[i][1] = player.posY;
            }
        }
    }
}
