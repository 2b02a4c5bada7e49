/*
 * Plays seven fixed MIDI tracks through the MMAPI, one Player slot per sound ID from 0 to 6.
 * playLoop is the single entry point for playback; playOnce is a one-loop shortcut. playLoop stops
 * whichever track musicID records and then reloads the requested resource into a new Player. It
 * applies the stored volume, sets the loop count and starts the track. stopTrack rewinds a track
 * and clears musicID, so only one track at a time is tracked as current.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    public short volume = 16;
    public boolean enabled = true;
    public int loopCount = -1;
    /**
     * Static, so all instances share it, and each constructor call replaces it with a new
     * seven-slot array indexed by sound ID.
     */
    private static Player players[];
    /**
     * ID of the track playLoop last started, or -1 when none is current.
     */
    public int musicID;

    /**
    * Constructor
    */

    public SoundPlayer() {
        players = new Player[7];
        musicID = -1;
    }

    /**
     * Method loads the sound given its ID
     */

    private void loadSound(int sfxID) {
        String filepath = "";
        // IDs 0 to 6 select a MIDI resource path.
        switch (sfxID) {
            case 0:
                filepath = "/sfx/main.mid";
                break;
            case 1:
                filepath = "/sfx/crowd_cheer.mid";
                break;
            case 2:
                filepath = "/sfx/whistle.mid";
                break;
            case 3:
                filepath = "/sfx/goal.mid";
                break;
            case 4:
                filepath = "/sfx/ball_kick.mid";
                break;
            case 5:
                filepath = "/sfx/end_lose.mid";
                break;
            case 6:
                filepath = "/sfx/end_win.mid";
                break;
            default:
                break;
        }

        try {
            InputStream is = getClass().getResourceAsStream(filepath);
            // Any earlier Player in this slot is closed first, so each reload releases the
            // previous one.
            if (players[sfxID] != null) {
                players[sfxID].close();
            }
            players[sfxID] = Manager.createPlayer(is, "audio/midi");
            // Realizing and prefetching before start lets start begin with resources already
            // acquired.
            players[sfxID].realize();
            players[sfxID].prefetch();
            System.out.println("sfxLoad: OK: " + sfxID);

            applyVolume(volume, sfxID);
        } catch (Exception e) {
            System.out.println("sfxLoad: ERROR: " + sfxID);
            // On failure the slot is set back to null, so later calls on this ID fail inside their
            // own try blocks instead of using a half-built Player.
            if (players[sfxID] != null) {
                players[sfxID].close();
                players[sfxID] = null;
            }
        }
    }

    /**
    * changes the volume to level specified
    */
    public void applyVolume(short volume, int sfxID) {
        // Also stores the level, so loadSound applies it to every Player created later.
        this.volume = volume;
        VolumeControl volControl = (VolumeControl) players[sfxID].getControl("VolumeControl");
        // MMAPI volume levels run from 0 to 100; the default here is 16.
        volControl.setLevel(volume);
    }

    /**
    * Method plays a sound or music once
    */

    /*calls playing music but once*/
    public void playOnce(int sfxID) {
        playLoop(sfxID, 1);
    }

    /**
    * Method plays a sound or music loop
    */

    /*Generic sound/music player*/
    public void playLoop(int sfxID, int loopcount) {
        // When disabled, no track is loaded or started.
        if (!enabled) {
            return;
        }
        try {
            // Requesting a different track stops the current one first. Requesting the same track
            // returns early while it is still playing. If it has stopped, it is reloaded and
            // restarted. For example, with track 0 playing, playLoop(4, 1) stops 0, loads 4 and
            // sets musicID to 4.
            if (musicID == -1 || musicID != sfxID) {
                if (musicID != -1) {
                    stopTrack(musicID);
                }
            } else {
                if (players[musicID].getState() == Player.STARTED) {
                    return;
                }
            }
            // Each start reloads the track from its resource rather than reusing the existing
            // Player.
            loadSound (sfxID);
            // In the MMAPI a loop count of -1 repeats indefinitely.
            players[sfxID].setLoopCount(loopcount);
            players[sfxID].start();
            musicID = sfxID;
        } catch (Exception ex) {

        }
    }

    public void stopTrack(int sfxID) {
        if (!enabled) {
            return;
        }
        try {
            // Stops and rewinds the slot; when disabled, the method returns before reaching here,
            // so a running track keeps playing.
            players[sfxID].stop();
            players[sfxID].setMediaTime(0);
            // Cleared whichever ID was passed, even one that differs from the current track.
            musicID = -1;
        } catch (Exception ex) {

        }
    }
}
