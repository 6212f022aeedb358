/*
 * Creates the game canvas on the first startApp, shows it and starts its loop thread. destroyApp
 * stops that loop and the music, and exit does the same before telling the platform the MIDlet is
 * gone.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    public GameCanvas canvas;

    protected final void startApp() {
        if(canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.running = false;
        canvas.soundPlayer.stop(canvas.music);
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
