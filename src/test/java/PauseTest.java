import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void aMatchPausedAndPlayedOnAfterNeinEndsInTheMenuAndJaLeavesAtOnce() throws Exception {
        GameScreen game = Phone.startToMenu(false);
        Phone.startMatch(game);
        // paused and resumed by the phone: the same game goes on
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // pauseApp and startApp are called as the phone would call them.
        midlet.pauseApp();
        midlet.startApp();
        Phone.sleep(300);
        assertSame(game, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
        assertEquals(1, game.state);
        Phone.press(Phone.BACK);
        // Back in a match opens the quit question, menu state 8.
        assertEquals(8, game.menu.state);
        // the choice is kept from the music question (NEIN)
        assertFalse(game.menu.yesSelected);
        Phone.press(Phone.FIRE);
        assertEquals(1, game.state);
        // the game goes on as it was: NEIN's fire didn't take the kick-off
        Phone.sleep(500);
        assertEquals(Pitch.KICK_OFF, game.pitch.restart);

        // played to its end: a draw, lost, and back to the menu
        Phone.press(Phone.FIRE);
        // The clock is set after the kick-off, since it runs only with the ball live. From 89:59
        // the end comes within the wait.
        Phone.clock(game, 89, 59);
        Phone.waitFor(() -> game.state == 20, 2000);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 9);

        // hidden by the phone: JA leaves the match for the menu
        Phone.startMatch(game);
        // Called as the phone calls it when the screen is covered. It opens the same question.
        game.hideNotify();
        assertEquals(8, game.menu.state);
        // LEFT moves the choice to JA.
        Phone.press(Phone.LEFT);
        assertTrue(game.menu.yesSelected);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 9);
    }
}
