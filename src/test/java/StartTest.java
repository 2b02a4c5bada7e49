/*
 * Starts the game fresh and checks that the menu states run 13, 241, 14, with the later two
 * reached only after more than 4.5 and 9.5 seconds. RIGHT then LEFT answers the music question
 * with yes, and the title leads to main menu screen 9. The check reads the private players array
 * by reflection and expects its first player to be still started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSplashScreensTheMusicQuestionAndTheTitleLeadToTheMenuWithMusic() throws Exception {
        long start = System.currentTimeMillis();
        GameScreen game = Phone.start();
        assertEquals(13, game.menu.state);
        Phone.waitFor(() -> game.menu.state == 241, 7000);
        assertTrue(System.currentTimeMillis() - start > 4500);
        Phone.waitFor(() -> game.menu.state == 14, 7000);
        assertTrue(System.currentTimeMillis() - start > 9500);

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.menu.state == 15, 2000);
        Phone.sleep(2600);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 9);

        // JA: sfx/main.mid loops in the menu, still playing after its one second
        assertTrue(game.sound.enabled);
        assertEquals(0, game.sound.musicID);
        Phone.sleep(1500);
        Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        assertEquals(Player.STARTED, ((Player[]) players.get(null))[0].getState());
    }
}
