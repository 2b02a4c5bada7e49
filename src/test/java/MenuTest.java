/*
 * Walks the main menu with key presses from a single start where music was declined. Each test
 * leaves the game back on menu screen 9, with the cursor at the top, so the next test can count
 * its DOWN presses from there. In name order, e_ ends the MIDlet last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// one start for all, from the main menu back to it; ENDE last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static GameScreen game;

    @BeforeClass
    public static void start() {
        game = Phone.startToMenu(false);
        // Declining music leaves sound off, with musicID -1.
        assertFalse(game.sound.enabled);
        assertEquals(-1, game.sound.musicID);
    }

    @Test
    public void a_settingsSwitchTheMusicOnAndOff() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Down, down, up is one item down: the settings screen, menu state 5.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(game.sound.enabled);
        assertEquals(0, game.sound.musicID);
        // The private static players array is read by reflection; slot 0 holds the music player.
        Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        Player music = ((Player[]) players.get(null))[0];
        Phone.press(Phone.FIRE);
        assertFalse(game.sound.enabled);
        assertEquals(-1, game.sound.musicID);
        // on again: main.mid's new player replaces the stopped one, which is closed
        Phone.press(Phone.FIRE);
        // The player captured before the second switch-on is closed, not just stopped.
        assertEquals(Player.CLOSED, music.getState());
        // The fourth press switches the music off again, so later tests run silent.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.BACK);
        Phone.menu(game, 9);
    }

    @Test
    public void b_helpScrollsWithUpAndDownAndGoesBack() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 5);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 3);
        // Comparing the screen pixels shows whether the help text scrolled.
        int[] top = Phone.screen();
        Phone.press(Phone.DOWN);
        assertFalse(Arrays.equals(top, Phone.screen()));
        Phone.press(Phone.UP);
        assertTrue(Arrays.equals(top, Phone.screen()));
        Phone.press(Phone.BACK);
        Phone.menu(game, 5);
        Phone.press(Phone.BACK);
        Phone.menu(game, 9);
    }

    @Test
    public void c_copyRightShowsTheCreditsAndGoesBack() {
        int[] menu = Phone.screen();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.menu(game, 4);
        assertFalse(Arrays.equals(menu, Phone.screen()));
        Phone.press(Phone.BACK);
        Phone.menu(game, 9);
    }

    @Test
    public void d_highscoreShowsTheTenDefaultsOfItsRecordStore() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 6);
        RecordStore store = RecordStore.openRecordStore("hsD11B_FS", false);
        assertEquals(10, store.getNumRecords());
        for (int i = 0; i < 10; i++) {
            // Record ids run from 1, and each record holds a UTF name followed by a short score.
            DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
            assertEquals(GameData.playerNames[i], record.readUTF());
            assertEquals(GameData.playerScores[i], record.readShort());
        }
        store.closeRecordStore();
        Phone.press(Phone.BACK);
        Phone.menu(game, 9);
    }

    @Test
    public void e_endeEndsTheMidlet() {
        // Four downs reach the fifth item; the wait passes once the current MIDlet is no longer a
        // Midlet.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Midlet), 3000);
    }
}
