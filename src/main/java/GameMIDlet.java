/*
 * Creates the game canvas once and ties its loop thread to the MIDlet lifecycle: startApp shows
 * the canvas and starts the loop, while pauseApp and destroyApp stop it, and the same canvas is
 * kept across pauses.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It shows the game's canvas and runs its loop while active.
 */
public final class GameMIDlet
extends MIDlet
{
    GameScreen2 screen;

    protected void startApp()
    {
        if (this.screen == null) {
            this.screen = new GameScreen2(this);
        }
        Display.getDisplay(this).setCurrent(this.screen);
        this.screen.start();
    }

    protected void pauseApp()
    {
        this.screen.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        this.screen.stop();
    }
}
