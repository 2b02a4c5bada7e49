/*
 * Creates the GameScreen only on the first startApp, so resuming after a pause reuses the same
 * screen.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    private GameScreen gameScreen;

    public Midlet() {
    }

    public void startApp() {
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
