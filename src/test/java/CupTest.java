/*
 * Plays the three cup matches on the phone with every score set to 2 to 1. It checks each match's
 * away kit against the next p image and the points after each win. After the cup, it types a name
 * in the table and reads the saved rows from the record store.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CupTest {

    /**
     * Reads the top left pixel of an image.
     */
    static int colour(Image image) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }

    // kick-off, then the clock set to the last second before minute
    static void playTo(GameScreen game, int minute) {
        Phone.sleep(200);
        Phone.press(Phone.FIRE);
        // Waits for the kick-off to start the clock, then for game.state to reach 20.
        Phone.waitFor(() -> !game.timerStopped, 2000);
        Phone.clock(game, minute - 1, 59);
        Phone.waitFor(() -> game.state == 20, 2000);
    }

    @Test
    public void threeWinsAgainstHarderOpponentsWinTheCupAndTheTotalEntersTheHighscoreTable() throws Exception {
        GameScreen game = Phone.startToMenu(false);
        Phone.startMatch(game);
        // kitImages is private, so it is read by reflection.
        Field kits = Pitch.class.getDeclaredField("kitImages");
        kits.setAccessible(true);
        for (int match = 1; match <= 3; match++) {
            assertEquals(match, game.matchNumber);
            Image away = ((Image[]) kits.get(game.pitch))[1];
            assertEquals(colour(game.loader.loadImage("p" + (match - 1) + ".png")), colour(away));
            game.homeScore = 2;
            game.awayScore = 1;
            playTo(game, 45);
            Phone.press(Phone.FIRE);
            playTo(game, 90);
            // A 2 to 1 win scores 3000 + 1000 - 300 = 3700, so the total after match m is 3700 *
            // m.
            assertEquals(match * (3000 + 2 * 500 - 300), game.totalPoints);
            Phone.press(Phone.FIRE);
            if (match < 3) {
                // Waits before the next match starts, then kicks it off.
                Phone.sleep(3100);
                Phone.press(Phone.FIRE);
                Phone.waitFor(() -> game.timerStopped, 2000);
            }
        }
        // DER D-11-B CUP IST ABGESCHLOSSEN!, then the menu and the table with a row for a name
        assertEquals(20, game.state);
        Phone.press(Phone.FIRE);
        Phone.menu(game, 6);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Record 3 must hold the typed name and the 11100 total; record 4 must hold a name from
        // GameData.
        RecordStore store = RecordStore.openRecordStore("hsD11B_FS", false);
        DataInputStream row = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
        assertEquals("BCAAAA", row.readUTF());
        assertEquals(3 * 3700, row.readShort());
        row = new DataInputStream(new ByteArrayInputStream(store.getRecord(4)));
        assertEquals(GameData.playerNames[2], row.readUTF());
        store.closeRecordStore();
    }
}
