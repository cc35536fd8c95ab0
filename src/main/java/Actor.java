/*
 * Models every moving object as one Actor whose role picks its behaviour in update: bullets fly
 * right and hit enemies, enemies move, fire and ram the player, shots fly left and hurt the
 * player, and drops drift left until picked up. Actors sit in the fixed slot arrays of GameScreen,
 * placed there by add, and read and change GameScreen.player, the score and the counters as shared
 * state. Collisions use the box of the sprite last passed to draw, so an actor only has its real
 * size after it has been drawn once. update sets state 0 when an actor is spent and state 4 when
 * it becomes a wreck.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Everything that moves in play: the player, its bullets, the enemies, their shots and the item
 * drops. Positions are in hundredths of a pixel. An actor touches another where the frames they
 * were last drawn with overlap; bullets are never drawn and count as a point.
 */
public final class Actor
{
    static final int PLAYER = 0;
    static final int BULLET = 1;
    static final int ENEMY = 2;
    static final int SHOT = 3;
    static final int DROP = 4;
    /**
     * Energy and speed of enemy kinds 0 to 9. The bosses, 7 to 9, start above their first damage
     * mark.
     */
    private static final int[] energies = {2, 2, 3, 3, 5, 5, 1, 90, 110, 120};
    private static final int[] speeds = {200, 200, 250, 250, 150, 150, 500, 150, 150, 150};
    int posX;
    int posY;
    /**
     * 2 is in play and 3 the player flying in, set by the constructors; 0 spent, 4 wreck; drops
     * also accept a player in 5.
     */
    int state;
    int kind;
    int energy;
    /**
     * While nonzero for the player, hitPlayer ignores hits; hitPlayer sets it to 20, and hit sets
     * 4 on enemies.
     */
    int hurtTimer;
    int frame;
    int drift;
    /**
     * Hundredths of a pixel per update; for a boss that has stopped, its sign is the vertical
     * direction.
     */
    int speed;
    int role;
    /**
     * Set by draw; null before the first draw, when box treats the actor as one pixel.
     */
    Sprite look;

    /**
     * The player, flying in from (x, y) px.
     */
    public Actor(int x, int y)
    {
        // Kind 10 lies past the enemy tables, but those are only read for ENEMY, so it never
        // indexes them.
        this(PLAYER, 10, x, y);
        this.state = 3;
        this.hurtTimer = 20;
        this.energy = 25;
        this.speed = 200;
    }

    Actor(int role, int kind, int x, int y)
    {
        this.role = role;
        this.kind = kind;
        // Pixels become hundredths: x 160 becomes 16000.
        this.posX = x * 100;
        this.posY = y * 100;
        this.state = 2;
        if (role == ENEMY)
        {
            this.energy = energies[kind];
            this.speed = speeds[kind];
        }
        else if (role == SHOT)
        {
            // Shot kinds 0, 1 and 2 move 3, 4 and 5 px per update.
            this.speed = 300 + kind * 100;
        }
    }

    /**
     * Puts the actor in the first free slot of the list; false when the list is full.
     */
    static boolean add(Actor[] list, Actor actor)
    {
        // Linear scan for a null slot; on false the actor is dropped, and callers raise their
        // counter only on true.
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null)
            {
                list[i] = actor;
                return true;
            }
        }
        return false;
    }

    public void update()
    {
        // Wrecks (state 4) are moved and ended by GameScreen2.drawExplosion.
        if (this.state == 4) {
            return;
        }
        this.frame += 1;
        switch (this.role)
        {
            case BULLET:
                // 12 px to the right per update.
                this.posX += 1200;
                for (int i = 0; i < GameScreen.enemies.length; i++)
                {
                    Actor enemy = GameScreen.enemies[i];
                    // Spent enemies and wrecks are skipped, and the first live enemy in list order
                    // takes the hit, so one bullet hurts at most one enemy.
                    if ((enemy != null) && (enemy.state != 0) && (enemy.state != 4) && touches(enemy))
                    {
                        enemy.hit(1);
                        this.state = 0;
                        return;
                    }
                }
                if (this.posX > 13000) {
                    this.state = 0;
                }
                break;
            case ENEMY:
                updateEnemy();
                break;
            case SHOT:
                this.posX -= this.speed;
                // Kind 0 costs 3 energy and the boss kinds 1 and 2 cost 5. The shot is spent only
                // when a hit lands or when it is 20 px past the left edge, so a shot that touches
                // a still-hurt player flies on.
                if ((hitPlayer(this.kind == 0 ? 3 : 5)) || (this.posX < -2000)) {
                    this.state = 0;
                }
                break;
            case DROP:
                this.posX -= 100;
                Actor player = GameScreen.player;
                // Pickups work in state 5 as well as in play, while hits from shots and enemies
                // need state 2.
                if (((player.state == 2) || (player.state == 5)) && touches(player))
                {
                    // Kinds 0 and 1 give 10 and 5 health, kinds 2 to 4 give 150, 100 and 50 score.
                    if (this.kind < 2) {
                        // Capped at 25: kind 1 at 22 energy gives min(25, 27) = 25.
                        player.energy = Math.min(25, player.energy + (2 - this.kind) * 5);
                    } else {
                        GameScreen.score += (5 - this.kind) * 50;
                    }
                    this.state = 0;
                }
                else if (this.posX < -2000) {
                    this.state = 0;
                }
                break;
        }
    }

    private void updateEnemy()
    {
        // Box of the last draw, taken before this update's move; it serves both for the bounce
        // test and as the point shots start from.
        int[] box = box(this);
        // Bosses stop at x 80 px and then move up and down inside the field above the HUD.
        if ((this.kind < 7) || (this.posX > 8000))
        {
            this.posX -= this.speed;
        }
        else
        {
            this.posY += this.speed;
            // Turns when the top is at or above 0 while moving up, or the bottom reaches 108 while
            // moving down; testing the sign keeps a boss that has already turned from flipping
            // back.
            if (((box[1] <= 0) && (this.speed < 0)) || ((box[1] + box[3] >= 108) && (this.speed > 0))) {
                this.speed = -this.speed;
            }
        }
        // Odd kinds below 7 steer toward the player's height.
        if ((this.kind < 7) && (this.kind % 2 == 1)) {
            // Half a pixel per update, comparing positions in hundredths.
            this.posY += GameScreen.player.posY > this.posY ? 50 : -50;
        }
        // Kinds 0 to 5 fire at frames 15, 60, 105 and so on once inside 120 px; kind 6 never
        // fires.
        if ((this.kind < 6) && (this.posX < 12000) && (this.frame % 45 == 15)) {
            fire(0, box);
        }
        else if ((this.kind > 6) && (this.posX <= 8000) && (this.frame % 25 == 0)) {
            // Bosses alternate shot kinds: frame 25 gives 1 + 1 % 2 = 2, and frame 50 gives 1 + 2
            // % 2 = 1.
            fire(1 + this.frame / 25 % 2, box);
        }
        // Ramming costs the player 5 on each update that it can be hurt; the enemy itself takes no
        // damage.
        hitPlayer(5);
        if (this.posX < -4000) {
            this.state = 0;
        }
    }

    private static void fire(int shotKind, int[] box)
    {
        // The shot starts at the centre of the enemy's box, in px.
        if (add(GameScreen.enemyShots, new Actor(SHOT, shotKind, box[0] + box[2] / 2, box[1] + box[3] / 2))) {
            GameScreen.shotCount += 1;
        }
    }

    /**
     * Costs a player in play that is not still hurt some energy. At 0 it explodes, and the death
     * pause starts.
     */
    private boolean hitPlayer(int damage)
    {
        Actor player = GameScreen.player;
        if ((player.state != 2) || (player.hurtTimer != 0) || !touches(player)) {
            return false;
        }
        player.energy -= damage;
        player.hurtTimer = 20;
        if (player.energy <= 0)
        {
            player.energy = 0;
            player.state = 4;
            player.frame = 0;
            player.hurtTimer = 0;
            GameScreen.deathPause = 20;
        }
        return true;
    }

    /**
     * Costs an enemy energy. Out of energy it becomes a wreck, adds to the score and may drop an
     * item.
     */
    void hit(int damage)
    {
        // Bullets pass 1 and each bomb update passes 2.
        this.energy -= damage;
        this.hurtTimer = 4;
        if (this.energy > 0) {
            return;
        }
        this.state = 4;
        this.frame = 0;
        this.drift = 0;
        // Kinds 0 to 6 score 10 to 70, e.g. kind 4 scores 50; bosses score 500.
        GameScreen.score += this.kind < 7 ? (this.kind + 1) * 10 : 500;
        // One chance in three, with kinds 0 to 4 equally likely, at the wreck's position; with
        // drops full, the drop is lost.
        if ((GameScreen.randomRange(0, 2) == 0) && add(GameScreen.drops, new Actor(DROP, GameScreen.randomRange(0, 4), this.posX / 100, this.posY / 100))) {
            GameScreen.dropCount += 1;
        }
    }

    public void shoot()
    {
        // The bullet starts 10 px ahead of the player; with bullets full, no bullet is fired.
        if (add(GameScreen.bullets, new Actor(BULLET, 0, this.posX / 100 + 10, this.posY / 100))) {
            GameScreen.bulletCount += 1;
        }
    }

    public void draw(Graphics g, Sprite sprite)
    {
        // Storing the sprite makes later collision tests use this frame's size and reference
        // point.
        this.look = sprite;
        sprite.draw(g, this.posX / 100, this.posY / 100);
    }

    /**
     * {x, y, width, height} in px of the frame last drawn.
     */
    private static int[] box(Actor actor)
    {
        if (actor.look == null) {
            // An undrawn actor counts as one pixel at its position, which is how bullets collide.
            return new int[]{actor.posX / 100, actor.posY / 100, 1, 1};
        }
        return new int[]{actor.posX / 100 - actor.look.refX, actor.posY / 100 - actor.look.refY, actor.look.width, actor.look.height};
    }

    boolean touches(Actor other)
    {
        int[] a = box(this);
        int[] b = box(other);
        // Strict tests, so boxes that only share an edge do not touch.
        return (a[0] < b[0] + b[2]) && (b[0] < a[0] + a[2]) && (a[1] < b[1] + b[3]) && (b[1] < a[1] + a[3]);
    }
}
