/*
 * Draws one frame of a strip of equal frames: it clips to a window the size of one frame at the
 * reference point, shifts the whole image left by frame times width, then restores the previous
 * clip so later drawing is not cut off. draw steps its own counter, so each call shows the next
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture holding frameCount equal frames side by side. The point (refX, refY) of a frame lands
 * on the position it is drawn at.
 */
public final class Sprite
{
    Image image;
    int frameCount;
    int width;
    int height;
    int refX;
    int refY;
    private int tick = 0;

    public Sprite(String path, int frames, int refX, int refY)
    {
        this.image = GameScreen.loadImage(path);
        this.frameCount = frames;
        // Integer division: columns past frames times width are never shown.
        this.width = this.image.getWidth() / frames;
        this.height = this.image.getHeight();
        this.refX = refX;
        this.refY = refY;
    }

    /**
     * Draws the next frame each call, so the strip animates.
     */
    public void draw(Graphics g, int x, int y)
    {
        // tick belongs to the sprite, so a sprite drawn for several actors steps once per actor
        // drawn.
        drawFrame(this.tick++ % this.frameCount, g, x, y);
    }

    public void drawFrame(int frame, Graphics g, int x, int y)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x - this.refX, y - this.refY, this.width, this.height);
        g.drawImage(this.image, x - this.refX - frame * this.width, y - this.refY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
