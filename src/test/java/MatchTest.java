/*
 * Tests a match on the emulated phone, run in name order against one GameScreen that is started
 * once with music on and left waiting at kick-off. The first test plays through real key presses.
 * Each later test holds the game, reloads a fresh pitch through reflection, sets the ball and
 * players by hand and steps Pitch.update itself. Positions are whole pitch units shifted left by
 * 8, so 600 << 8 is 153600.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes a_ run first, while the kick-off left by startMatch is still waiting to be
 * taken.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static GameScreen game;

    @BeforeClass
    public static void start() {
        // Passing true answers the music question with yes, because startToMenu presses RIGHT only
        // when music is false.
        game = Phone.startToMenu(true);
        Phone.startMatch(game);
    }

    @Test
    public void a_aShotFromPlayScoresForHome() {
        Pitch pitch = game.pitch;
        // The fire press takes the kick-off, and the wait confirms that the clock has started.
        assertEquals(Pitch.KICK_OFF, pitch.restart);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !game.timerStopped, 1000);
        // the away side drawn back and its keeper out of his goal, your forward with the ball near the box
        game.state = 20;
        Phone.sleep(300);
        // Indices 12 to 21 are moved down to y 600 and index 11 to x 60, which leaves the away
        // goal open.
        for (int i = 12; i < 22; i++) {
            pitch.y[i] = 600 << 8;
        }
        pitch.x[11] = 60 << 8;
        // Direction 0 sends a shot toward smaller y, as e_ shows, so from y 90 the shot goes
        // toward the goal line near y 0.
        place(pitch, 10, 270, 90, 0);
        pitch.owner = 10;
        // Setting state 1 lets the game loop run again, so the real key presses below drive the
        // forward.
        game.state = 1;
        Phone.press(Phone.UP, 300);
        // Holding fire for 1400 ms makes the press count as held, which gives a shot rather than a
        // pass.
        Phone.press(Phone.FIRE, 1400);
        Phone.waitFor(() -> game.homeScore == 1, 2000);
        assertEquals(0, game.eventType);
    }

    // the game holds still while the tests below play their own pitches frame by frame
    static Pitch pitch() throws Exception {
        game.state = 20;
        Phone.sleep(300);
        // loadPitch is private, so it is called through reflection; the fresh pitch starts at
        // kick-off with player 10 on the ball and the camera centred, as c_ and d_ check.
        Method load = GameScreen.class.getDeclaredMethod("loadPitch", boolean.class);
        load.setAccessible(true);
        load.invoke(game, false);
        return game.pitch;
    }

    static void frames(Pitch pitch, int count) {
        for (int i = 0; i < count; i++) {
            // Only the last flag is set, so no direction or fire is pressed and the frames just
            // let the ball and the rules move on.
            pitch.update(false, false, false, false, false, true);
        }
    }

    // everyone but player keep far from the ball at x, y
    static void ball(Pitch pitch, int x, int y, int vx, int vy, int lastTouch) {
        for (int i = 0; i < 22; i++) {
            // Everyone stands on the far half of the pitch from the ball: a ball at x 228 sends
            // all 22 players to x 500, and a ball at x 300 sends them to x 40.
            pitch.x[i] = (x < 270 ? 500 : 40) << 8;
            pitch.y[i] = 360 << 8;
        }
        // With play live and no owner, the ball moves on its own velocity; -1024 is -4 << 8, four
        // whole units on the same scale.
        pitch.restart = Pitch.LIVE;
        pitch.owner = -1;
        pitch.bx = x << 8;
        pitch.by = y << 8;
        pitch.vx = vx;
        pitch.vy = vy;
        // A lastTouch of 0 is a home player and 1 an away player, which decides which side gets
        // the restart.
        pitch.lastTouch = lastTouch;
    }

    static void place(Pitch pitch, int i, int x, int y, int dir) {
        pitch.x[i] = x << 8;
        pitch.y[i] = y << 8;
        pitch.dir[i] = dir;
    }

    @Test
    public void b_theBallOverALineRestartsPlayAndOnlyAWholeBallBetweenThePostsScores() throws Exception {
        Pitch pitch = pitch();
        int home = game.homeScore;
        // past the post: half the ball outside the left post (228)
        ball(pitch, 228, 10, 0, -1024, 0);
        frames(pitch, 6);
        // The home side touched it last (0), so the away side (1) restarts and player 11 takes the
        // kick.
        assertEquals(Pitch.GOAL_KICK, pitch.restart);
        assertEquals(1, pitch.restartTeam);
        assertEquals(11, pitch.taker);
        // over the side line off an away player: home throws in from there
        ball(pitch, 530, 300, 1024, 0, 1);
        frames(pitch, 6);
        assertEquals(Pitch.THROW_IN, pitch.restart);
        assertEquals(0, pitch.restartTeam);
        // The ball is set on the side line at x 540, the pitch width that d_'s corner also uses.
        assertEquals(540 << 8, pitch.bx);
        assertEquals(pitch.taker, pitch.controlled);
        // over its own goal line off a home player: a corner for away
        ball(pitch, 100, 712, 0, 1024, 0);
        frames(pitch, 6);
        assertEquals(Pitch.CORNER, pitch.restart);
        assertEquals(1, pitch.restartTeam);
        assertEquals(home, game.homeScore);
        // between the posts: a goal, then the side that let it in kicks off
        ball(pitch, 270, 10, 0, -1024, 0);
        frames(pitch, 6);
        assertEquals(home + 1, game.homeScore);
        // The kick-off is set only after further frames, with the ball back on the centre line at
        // y 360.
        frames(pitch, 30);
        assertEquals(Pitch.KICK_OFF, pitch.restart);
        assertEquals(1, pitch.restartTeam);
        assertEquals(360 << 8, pitch.by);
    }

    @Test
    public void c_theClockStandsWhileTheBallIsDeadAndRunsFromTheKickOff() throws Exception {
        Pitch pitch = pitch();
        // On the fresh pitch player 10 holds the ball and the clock is stopped.
        frames(pitch, 1);
        assertTrue(game.timerStopped);
        assertEquals(10, pitch.owner);
        // Fire held with the fourth flag, then released on the next frame, is a tap: the kick-off
        // goes as a pass with the ball moving toward larger y.
        pitch.update(false, false, false, true, true, true);
        pitch.update(false, false, false, true, false, true);
        assertEquals(Pitch.LIVE, pitch.restart);
        assertFalse(game.timerStopped);
        assertTrue(pitch.vy > 0);
        // the away side restarts by itself
        ball(pitch, 10, 300, -1024, 0, 0);
        frames(pitch, 6);
        assertTrue(game.timerStopped);
        frames(pitch, 20);
        assertEquals(Pitch.LIVE, pitch.restart);
        assertFalse(game.timerStopped);
    }

    @Test
    public void d_theCameraStaysInsideTheDrawnAreaItsBoardsIncluded() throws Exception {
        Pitch pitch = pitch();
        // The camera is the ball position less 66 and 88, which is half of a 132 by 176 view.
        assertEquals(270 - 66, pitch.cameraX >> 8);
        assertEquals(360 - 88, pitch.cameraY >> 8);
        // Each row holds the ball x, the ball y, the expected camera x and the expected camera y;
        // the camera is clamped to x from -45 to 540 + 45 - 132 = 453 and to y from -48 to 720 +
        // 48 - 176 = 592.
        int[][] corners = {{0, 0, -45, -48}, {540, 720, 540 + 45 - 132, 720 + 48 - 176}};
        for (int[] corner : corners) {
            ball(pitch, corner[0], corner[1], 0, 0, 0);
            frames(pitch, 30);
            assertEquals(corner[2], pitch.cameraX >> 8);
            assertEquals(corner[3], pitch.cameraY >> 8);
        }
    }

    @Test
    public void e_fireTappedPassesHeldShootsAndWithoutTheBallTackles() throws Exception {
        Pitch pitch = pitch();
        // kick-off facing down: the tap goes to the midfielder ahead
        pitch.update(false, false, false, true, false, true);
        int mate = pitch.passTarget(10);
        assertTrue(mate > 0 && mate < 11);
        // update returns true while fire is held and the press is still being counted.
        assertTrue(pitch.update(false, false, false, false, true, true));
        pitch.update(false, false, false, false, false, true);
        frames(pitch, 25);
        assertEquals(mate, pitch.owner);
        assertEquals(mate, pitch.controlled);

        // held a second: the shot, and the press is used up
        int c = pitch.controlled;
        pitch.dir[c] = 0;
        for (int i = 1; i < 12; i++) {
            // Eleven held frames return true; the twelfth returns false, because the shot has gone
            // and the press is used up.
            assertTrue(pitch.update(false, false, false, false, true, true));
        }
        assertFalse(pitch.update(false, false, false, false, true, true));
        assertTrue(pitch.vy < -7 * 256);

        // without the ball: a tackle that reaches the ball wins it
        ball(pitch, 300, 300, 0, 0, 1);
        pitch.owner = 20;
        place(pitch, 20, 300, 296, 4);
        // Player 9 stands below the ball at y 311 facing direction 0, toward the ball at y 300
        // that away player 20 holds.
        place(pitch, 9, 300, 311, 0);
        pitch.controlled = 9;
        assertFalse(pitch.update(false, false, true, false, true, true));
        assertEquals(9, pitch.owner);
    }

    @Test
    public void f_aSecondPressOfADirectionRunsFaster() throws Exception {
        Pitch pitch = pitch();
        ball(pitch, 300, 300, 0, 0, 1);
        pitch.x[9] = 100 << 8;
        pitch.controlled = 9;
        int walk = pitch.x[9];
        pitch.update(false, true, false, false, false, true);
        walk = pitch.x[9] - walk;
        pitch.update(false, false, false, false, false, true);
        // After a frame with no direction, the second press of the same direction counts as a run.
        pitch.update(false, true, false, false, false, true);
        int run = pitch.x[9];
        pitch.update(false, true, false, false, false, true);
        assertTrue(pitch.x[9] - run > walk);
    }

    @Test
    public void g_aHomeTackleThatHitsTheManIsAFoulAndTheAwaySideTakesAFreeKick() throws Exception {
        Pitch pitch = pitch();
        ball(pitch, 300, 305, 0, 0, 1);
        pitch.owner = 20;
        place(pitch, 20, 300, 300, 4);
        // from behind him
        place(pitch, 9, 300, 292, 4);
        pitch.controlled = 9;
        game.state = 1;
        Phone.sleep(150);
        // A real key press through the running loop makes the tackle; eventType 1 marks the foul.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.eventType == 1, 2000);
        assertEquals(Pitch.FREE_KICK, pitch.restart);
        assertEquals(1, pitch.restartTeam);
        // The fouled player, 20, takes the free kick.
        assertEquals(20, pitch.taker);
        assertTrue(game.timerStopped);
    }

    @Test
    public void h_aTackleOnTheBallIsNoFoulAFoulInTheBoxIsAPenaltyAndTheClockRunsWithTheKick() throws Exception {
        Pitch pitch = pitch();
        // Setting eventType to 15 beforehand shows that the clean tackle below raises no new
        // event.
        game.eventType = 15;
        // from the front, onto the ball
        ball(pitch, 270, 295, 0, 0, 0);
        pitch.owner = 10;
        place(pitch, 10, 270, 300, 0);
        place(pitch, 14, 270, 285, 4);
        // A slide value of 6 starts player 14's slide tackle, which reaches the ball first here.
        pitch.slide[14] = 6;
        frames(pitch, 1);
        assertEquals(14, pitch.owner);
        assertEquals(15, game.eventType);
        assertEquals(Pitch.LIVE, pitch.restart);

        // from behind, onto a home forward in the away box
        ball(pitch, 270, 55, 0, 0, 0);
        pitch.owner = 10;
        pitch.controlled = 10;
        place(pitch, 10, 270, 60, 0);
        // Player 14 is at y 72, behind the forward at y 60 and facing the same way, so the slide
        // hits the man.
        place(pitch, 14, 270, 72, 0);
        place(pitch, 15, 250, 40, 0);
        pitch.slide[14] = 6;
        frames(pitch, 2);
        assertEquals(2, game.eventType);
        assertEquals(Pitch.PENALTY, pitch.restart);
        assertEquals(10, pitch.taker);
        assertEquals(317 - 45, pitch.bx >> 8);
        assertEquals(122 - 48, pitch.by >> 8);
        assertEquals(127, pitch.y[15] >> 8);
        assertTrue(game.timerStopped);
        // A fire tap takes the penalty, which makes play live and starts the clock.
        pitch.update(false, false, false, false, true, true);
        pitch.update(false, false, false, false, false, true);
        assertEquals(Pitch.LIVE, pitch.restart);
        assertFalse(game.timerStopped);
    }
}
