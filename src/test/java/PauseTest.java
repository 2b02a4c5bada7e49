import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void aMatchPausedAndPlayedOnAfterNeinEndsInTheMenuAndJaLeavesAtOnce() {
        GameScreen game = Phone.startToMenu(false);
        Phone.startMatch(game);
        Phone.press(Phone.BACK);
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
        Phone.clock(game, 89, 59);
        Phone.waitFor(() -> game.state == 20, 2000);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 9);

        // hidden by the phone: JA leaves the match for the menu
        Phone.startMatch(game);
        game.hideNotify();
        assertEquals(8, game.menu.state);
        Phone.press(Phone.LEFT);
        assertTrue(game.menu.yesSelected);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 9);
    }
}
