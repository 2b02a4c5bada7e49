/*
 * Runs one football match frame by frame and draws it. Each frame, update picks and steers the
 * home player under the keys, lets every other player act, then settles tackles and moves the
 * ball, the referee and the camera; paint draws the result. The methods share one state: positions
 * and speeds in pitch points with 8 bits of fraction, who holds the ball (owner), what the dead
 * ball waits for (restart, taker), and the countdown after a goal. The constructor needs kickOff
 * to run after the player arrays are filled, because kickOff reads the formation for every player
 * index.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match: eleven against eleven with their keepers, and the referee, on the pitch ScrollBackdrop draws.
 * Positions are pitch points, 0,0 at the corner where the lines meet at the top left, with 8 bits of
 * fraction. The home side (team 0) plays up at the goal at the top, the away side (team 1) down.
 */
class Pitch implements TeamData {
    // what the ball waits for while it is dead
    static final int LIVE = 0;
    static final int KICK_OFF = 1;
    static final int THROW_IN = 2;
    static final int GOAL_KICK = 3;
    static final int CORNER = 4;
    static final int FREE_KICK = 5;
    /**
     * During a penalty, only the taker and the two keepers act in think; the other players stay
     * where foul left them, and keepAway leaves them alone.
     */
    static final int PENALTY = 6;

    // eight directions, clockwise from up
    private static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
    /**
     * Index d is a direction: even values are straight, odd values are diagonal, which is why
     * along scales odd directions by 181/256.
     */
    private static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};

    // the goals ScrollBackdrop draws between backdrop x 273 and 357, its penalty boxes and spots
    private static final int GOAL_LEFT = 273;
    private static final int GOAL_RIGHT = 357;
    private static final int BOX_LEFT = 183;
    private static final int BOX_WIDTH = 264;
    private static final int BOX_DEPTH = 111;
    /**
     * foul subtracts originX and originY from the spot, so these are backdrop coordinates too.
     */
    private static final int SPOT_X = 317;
    private static final int SPOT_TOP_Y = 122;
    private static final int SPOT_BOTTOM_Y = 698;

    // the home side's places in 256ths of the pitch, keeper first; the away side's are mirrored
    private static final int[] FORM_X = {128, 38, 95, 161, 218, 38, 95, 161, 218, 100, 156};
    private static final int[] FORM_Y = {251, 213, 220, 220, 213, 171, 178, 178, 171, 142, 142};

    // frames: a second of fire, a tackle, the wait before the computer restarts play, after a goal
    private static final int SHOT_FRAMES = 12;
    private static final int TACKLE_FRAMES = 6;
    private static final int RESTART_FRAMES = 12;
    private static final int GOAL_FRAMES = 24;

    /**
     * The top left of the screen in pitch points with 8 bits of fraction, kept inside the backdrop
     * by followBall.
     */
    public int cameraX;
    public int cameraY;

    private GameScreen game;
    private int count;
    private int width;
    private int height;
    /**
     * Where the pitch's 0,0 lies in the backdrop; the camera may run this far beyond each line.
     */
    private int originX;
    private int originY;
    // 232 x 318 as GameScreen builds it: the screen and 50 pixels beside it, 71 above and below it,
    // the area of the backdrop around the view inside which sprites are drawn
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Post x positions in whole pitch pixels.
     */
    private int postLeft;
    private int postRight;
    /**
     * checkOut needs the whole ball, by this radius, over a line.
     */
    private int ballRadius;

    private Image ballImage;
    private Image shadowImage;
    private Image refereeImage;
    private Image[] kitImages;
    private Image[] keeperImages;
    private Random random = new Random();

    // players: home 0 to count - 1, away count to 2 * count - 1; number 0 of a side is its keeper
    int[] x;
    int[] y;
    int[] dir;
    int[] slide;
    /**
     * wait counts frames in which a player can't pick up the ball or start a computer tackle: 4
     * after his own kick, 10 after losing the ball. step drives the walk frames. order keeps the
     * draw order between frames.
     */
    private int[] wait;
    private int[] speed;
    private int[] skill;
    private int[] kick;
    private int[] step;
    private int[] order;

    /**
     * owner is -1 for a loose ball. lastTouch holds a team (0 or 1), not a player. bz is height
     * and vz its speed.
     */
    int bx;
    int by;
    private int bz;
    int vx;
    int vy;
    private int vz;
    int owner = -1;
    int lastTouch;
    /**
     * kicks counts every kick. beatenKick stores the kick a keeper has already failed to save, so
     * he gets one try per shot.
     */
    private int kicks;
    private int beatenKick = -1;
    /**
     * receiver is the target of the last pass; kickBall clears it. hold counts the frames a
     * computer keeper has held the ball.
     */
    private int receiver = -1;
    private int hold;

    /**
     * restart is one of the codes above. restartTeam is the side that restarts. taker is the
     * player who restarts.
     */
    int restart;
    int restartTeam;
    int taker;
    private int restartWait;
    private int goalWait;
    private int kickOffTeam;

    /**
     * The home player the keys steer; number 0, the keeper, is never picked by chooseControlled.
     */
    int controlled = 1;
    private int fireCount;
    private boolean fireArmed;
    private boolean sprint;
    private int lastDir = -1;
    private int lastPressDir = -1;
    private int lastPressFrame;
    private int frame;

    private int refereeX;
    private int refereeY;
    private int refereeDir;
    private int refereeStep;

    /**
     * Stores the geometry and images, rates every player from the TeamData tables, then sets up
     * the home kick-off and puts the camera straight onto the ball.
     */
    public Pitch(GameScreen game, boolean flag, boolean flag2, int count, int width, int height,
            int originX, int originY, int viewWidth, int viewHeight, int screenWidth, int screenHeight,
            Image ball, Image homeKit, Image awayKit, Image homeKeeper, Image awayKeeper, Image shadow,
            Image referee) {
        this.game = game;
        this.count = count;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        ballImage = ball;
        shadowImage = shadow;
        refereeImage = referee;
        kitImages = new Image[] {homeKit, awayKit};
        keeperImages = new Image[] {homeKeeper, awayKeeper};
        postLeft = GOAL_LEFT - originX;
        postRight = GOAL_RIGHT - originX;
        // Half the ball image's width, in whole pixels.
        ballRadius = ball.getWidth() >> 1;

        int players = count * 2;
        x = new int[players];
        y = new int[players];
        dir = new int[players];
        slide = new int[players];
        wait = new int[players];
        speed = new int[players];
        skill = new int[players];
        kick = new int[players];
        step = new int[players];
        order = new int[players];
        // the opponents grow harder with every match
        int harder = (game.matchNumber - 1) * 10;
        for (int i = 0; i < players; i++) {
            int team = i / count;
            int number = i % count;
            // The away side takes its speed and skill from the B tables from the second match on.
            boolean setB = team == 1 && game.matchNumber > 1;
            int bonus = team == 1 ? harder : 0;
            // Example: a table value of 20 with no bonus gives 384 + 60 = 444, about 1.7 pixels a
            // frame.
            speed[i] = 384 + ((setB ? playerSpeedB : playerSpeedA)[team][number] + bonus) * 3;
            skill[i] = (setB ? playerSkillsB : playerSkillsA)[team][number] + bonus;
            kick[i] = playerKicks[team][number] + bonus;
            order[i] = i;
        }
        // restartAt hands the home kick-off taker to the keys.
        kickOff(0);
        // Starts the referee at the same offset from the centre spot that moveReferee keeps from
        // the ball, so he doesn't walk at the start.
        refereeX = (width / 2 + 40) << 8;
        refereeY = (height / 2 + 30) << 8;
        // true snaps the camera instead of easing it.
        followBall(true);
    }

    /**
     * One frame of play. Returns false when it has used the fire press up.
     */
    public boolean update(boolean left, boolean right, boolean up, boolean down, boolean fire, boolean running) {
        // steer uses frame to time a double press.
        frame++;
        // a press that was held before the play began doesn't count
        if (!fire) {
            // Fire counts only after a frame in which it was released.
            fireArmed = true;
        }
        fire = fire && fireArmed;
        boolean used = false;
        // While goalWait runs, the players and ball stand still. When it reaches 0, the side that
        // conceded kicks off, as goal set kickOffTeam.
        if (goalWait > 0) {
            if (--goalWait == 0) {
                kickOff(kickOffTeam);
                game.sound.playOnce(1);
            }
        } else {
            // chooseControlled runs before steer, so the keys move the new choice this frame.
            // chaser is worked out once, before anyone moves.
            chooseControlled();
            used = steer(left, right, up, down, fire);
            int chaser = chaser();
            for (int i = 0; i < count * 2; i++) {
                if (wait[i] > 0) {
                    wait[i]--;
                }
                // A sliding player just keeps sliding. The controlled player is moved only by
                // steer.
                if (slide[i] > 0) {
                    slide[i]--;
                    move(i, dir[i], 1024);
                } else if (i != controlled) {
                    think(i, i == chaser);
                }
                // keepAway runs after think, so it overrides that player's own move. It also
                // covers the opponents' keeper.
                if (restart != LIVE && restart != PENALTY && i / count != restartTeam) {
                    keepAway(i);
                }
            }
            // Tackles are settled after everyone has moved, and then the ball follows its owner's
            // new place.
            tackles();
            moveBall();
        }
        moveReferee();
        followBall(false);
        game.timerStopped = restart != LIVE || goalWait > 0;
        // steer returns true for a shot or a tackle, but not for a pass.
        return !used;
    }

    private void chooseControlled() {
        // A home outfield player with the ball is always the controlled one.
        if (owner >= 0 && owner < count && owner != 0) {
            controlled = owner;
            return;
        }
        if (slide[controlled] > 0) {
            return;
        }
        // Switching needs a player more than 8 pixels nearer. Example: the current player is 40
        // away; a player 31 away takes over, one 32 away doesn't. This stops control flickering
        // between two equal runners.
        int best = controlled;
        int bestDistance = distance(controlled) - 8;
        for (int i = 1; i < count; i++) {
            int d = distance(i);
            if (d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        controlled = best;
    }

    // the player you steer: eight directions, a second press runs faster, fire passes, shoots or tackles
    private boolean steer(boolean left, boolean right, boolean up, boolean down, boolean fire) {
        int c = controlled;
        int d = -1;
        // Opposite keys cancel to 0.
        int sx = (right ? 1 : 0) - (left ? 1 : 0);
        int sy = (down ? 1 : 0) - (up ? 1 : 0);
        if (sx != 0 || sy != 0) {
            d = direction(sx, sy);
        }
        // Each change to a new direction, including from no keys, is a press. Pressing the same
        // direction again within 6 frames starts a sprint, which lasts until the next press.
        // Example: up at frame 100, up again at 106 sprints, at 107 doesn't.
        if (d >= 0 && d != lastDir) {
            sprint = d == lastPressDir && frame - lastPressFrame <= 6;
            lastPressDir = d;
            lastPressFrame = frame;
        }
        lastDir = d;
        // Press timing is still tracked above while sliding, but nothing else happens.
        if (slide[c] > 0) {
            return false;
        }
        if (d >= 0) {
            dir[c] = d;
            // At a dead ball the taker can turn but not move, and at a penalty nobody moves.
            // Everyone else may walk.
            if (restart == LIVE || owner != c && restart != PENALTY) {
                move(c, d, sprint ? speed[c] * 3 / 2 : speed[c]);
            }
        }
        if (owner == c) {
            // Holding fire for SHOT_FRAMES frames shoots with lift. Releasing it sooner passes to
            // the marked team-mate, or, with none, kicks the ball on along the ground. Any kick
            // also restarts dead play, because kickBall sets LIVE.
            if (fire) {
                if (++fireCount >= SHOT_FRAMES) {
                    fireCount = 0;
                    kickOn(c, shotPower(c), 512);
                    return true;
                }
            } else if (fireCount > 0) {
                fireCount = 0;
                int mate = passTarget(c);
                if (mate >= 0) {
                    passTo(c, mate);
                } else {
                    kickOn(c, 1536, 0);
                }
            }
            return false;
        }
        // Fire without the ball during live play starts a slide, which tackles resolves.
        fireCount = 0;
        if (fire && restart == LIVE) {
            slide[c] = TACKLE_FRAMES;
            return true;
        }
        return false;
    }

    // the away outfield player nearest to a ball the away side hasn't got
    private int chaser() {
        // nobody runs after the away side's own pass
        if (restart != LIVE || owner >= count || owner < 0 && lastTouch == 1 && (vx != 0 || vy != 0)) {
            return -1;
        }
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = count + 1; i < count * 2; i++) {
            int d = distance(i);
            if (d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    private void think(int i, boolean chasing) {
        // At a dead ball, a computer taker waits restartWait frames, then shoots a penalty or
        // makes a pass in any direction (forward -1000). If no one is free, he kicks 1536 straight
        // toward the other goal. Home goal kicks come here too, because restartAt gives a home
        // keeper's restart to no one.
        int team = i / count;
        if (restart != LIVE) {
            if (i == taker) {
                if (restartWait > 0) {
                    restartWait--;
                } else if (restart == PENALTY) {
                    shootAtGoal(i);
                } else if (!passBest(i, 240, -1000)) {
                    kickBall(i, 0, team == 0 ? -1536 : 1536, 0);
                }
            } else if (i % count == 0) {
                keeper(i);
            } else if (restart != PENALTY) {
                holdPlace(i);
            }
            return;
        }
        if (owner == i) {
            carry(i);
        } else if (i % count == 0) {
            keeper(i);
        } else if (i == receiver && owner < 0) {
            // wait for the pass, fetch it if it stops short
            if (vx == 0 && vy == 0) {
                moveTo(i, bx, by, speed[i]);
            }
        } else if (chasing) {
            moveTo(i, bx, by, speed[i]);
            // win the ball from a home player with a tackle
            if (owner >= 0 && owner < count && wait[i] == 0 && distance(i) < 16 && random.nextInt(100) < skill[i] / 5) {
                dir[i] = direction(bx - x[i], by - y[i]);
                slide[i] = TACKLE_FRAMES;
            }
        } else {
            holdPlace(i);
        }
    }

    // the side that doesn't restart play keeps a few steps away from the ball
    private void keepAway(int i) {
        // A player nearer than 30 pixels is pushed out along the line from the ball to exactly 30.
        // Example: 10 pixels straight below gives dy 10 and d 10, so he moves to 30 below. When he
        // stands on the ball, home players go down and away players go up.
        int d = distance(i);
        if (d < 30) {
            int dx = (x[i] - bx) >> 8;
            int dy = (y[i] - by) >> 8;
            if (d == 0) {
                dy = i < count ? 1 : -1;
                d = 1;
            }
            x[i] = bx + (dx * 30 << 8) / d;
            y[i] = by + (dy * 30 << 8) / d;
        }
    }

    // team-mates hold their places and move up with the ball
    private void holdPlace(int i) {
        int team = i / count;
        // The place is shifted by a third of the ball's distance from the centre across the pitch
        // and by half of it up and down. Example: a ball 60 pixels right of centre moves everyone
        // 20 to the right. The side with the ball moves 40 pixels further toward the goal it
        // attacks.
        int tx = baseX(i) + ((bx >> 8) - width / 2) / 3;
        int ty = baseY(i) + ((by >> 8) - height / 2) / 2;
        if (owner >= 0 && owner / count == team) {
            ty += team == 0 ? -40 : 40;
        }
        tx = Math.max(10, Math.min(width - 10, tx)) << 8;
        ty = Math.max(10, Math.min(height - 10, ty)) << 8;
        // He walks at two thirds pace while more than 6 pixels away, counting both axes. Otherwise
        // he turns to face the ball.
        if (Math.abs(tx - x[i]) + Math.abs(ty - y[i]) > 6 << 8) {
            moveTo(i, tx, ty, speed[i] * 2 / 3);
        } else if (bx != x[i] || by != y[i]) {
            dir[i] = direction(bx - x[i], by - y[i]);
        }
    }

    // a keeper stands in his goal, goes where a shot crosses his line, fetches a loose ball in his box
    private void keeper(int i) {
        int team = i / count;
        // This is the goal line the keeper defends: the bottom line for home, the top for away.
        int line = team == 0 ? height << 8 : 0;
        int tx = bx;
        // When the loose ball heads for his line, he moves to where it crosses, by similar
        // triangles. Example: 100 pixels from the line with vx half of vy, it crosses 50 pixels to
        // the side. The long product keeps the fixed-point values from overflowing.
        if (owner < 0 && (team == 0 ? vy > 0 : vy < 0)) {
            tx = bx + (int) ((long) vx * (line - by) / vy);
        }
        tx = Math.max(postLeft + 4 << 8, Math.min(postRight - 4 << 8, tx));
        int ty = team == 0 ? height - 10 << 8 : 10 << 8;
        // He comes out for a slow loose ball in his own box, below 768 on both axes together, that
        // is 3 pixels a frame.
        if (restart == LIVE && owner < 0 && inBox(team, bx >> 8, by >> 8) && Math.abs(vx) + Math.abs(vy) < 768) {
            tx = bx;
            ty = by;
        }
        moveTo(i, tx, ty, 640);
    }

    // the computer's player with the ball: a keeper throws it out; the others dribble, pass and shoot
    private void carry(int i) {
        int team = i / count;
        // A keeper holds the ball RESTART_FRAMES frames, then tries a pass of up to 300 pixels. If
        // no one is free, hold is already 0, so he tries again after as many frames.
        if (i % count == 0) {
            if (++hold > RESTART_FRAMES) {
                hold = 0;
                passBest(i, 300, -1000);
            }
            return;
        }
        int goalY = team == 0 ? 0 : height;
        // He shoots from within 140 pixels of the goal line and 150 of the middle across.
        if (Math.abs(goalY - (y[i] >> 8)) < 140 && Math.abs((x[i] >> 8) - width / 2) < 150) {
            shootAtGoal(i);
            return;
        }
        int presser = presser(i);
        // When pressed, he passes to anyone free within 180 pixels and no more than 20 back.
        // Otherwise, once in about 50 frames, he tries a pass at least 20 forward. passBest is
        // only called when the random draw succeeds.
        if (presser >= 0 ? passBest(i, 180, -20) : random.nextInt(50) == 0 && passBest(i, 180, 20)) {
            return;
        }
        int d = direction(width / 2 * 256 - x[i], goalY * 256 - y[i]);
        if (presser >= 0) {
            // round him, on the side away from him
            boolean right = x[presser] > x[i];
            // He dribbles diagonally forward, away from the presser. Example: going up (team 0)
            // with the presser to the right gives 7, up and left.
            d = team == 1 ? (right ? 5 : 3) : (right ? 7 : 1);
        }
        dir[i] = d;
        move(i, d, speed[i] * 7 / 8);
    }

    // an opponent close in front, -1 if none
    private int presser(int i) {
        int team = i / count;
        // This is the first opponent, keeper included, who is within 24 pixels and not more than 4
        // pixels behind.
        for (int j = (1 - team) * count; j < (2 - team) * count; j++) {
            int ahead = team == 0 ? y[i] - y[j] : y[j] - y[i];
            if (ahead > -4 << 8 && distance(i, j) < 24) {
                return j;
            }
        }
        return -1;
    }

    // the computer's pass: to a free team-mate at least so far up, the further up the better
    private boolean passBest(int i, int range, int forward) {
        // forward is the fewest pixels a mate must be upfield; a negative value allows back
        // passes. Keepers, mates within 30 pixels, mates beyond range and marked mates are
        // skipped. The score is twice the gain plus up to 29 at random, less half the distance.
        // Example: a mate 100 up and 120 away scores 140 to 169.
        int team = i / count;
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int j = team * count + 1; j < (team + 1) * count; j++) {
            int d = distance(i, j);
            int up = (team == 0 ? y[i] - y[j] : y[j] - y[i]) >> 8;
            if (j == i || d < 30 || d > range || up < forward || marked(j)) {
                continue;
            }
            int score = up * 2 - d / 2 + random.nextInt(30);
            if (score > bestScore) {
                best = j;
                bestScore = score;
            }
        }
        if (best < 0) {
            return false;
        }
        passTo(i, best);
        return true;
    }

    private boolean marked(int j) {
        // A player counts as marked with any opponent, keeper included, within 16 pixels.
        int other = (1 - j / count) * count;
        for (int k = other; k < other + count; k++) {
            if (distance(j, k) < 16) {
                return true;
            }
        }
        return false;
    }

    // the team-mate ahead in the player's direction that a pass goes to, -1 if none
    int passTarget(int c) {
        // Each mate's offset is split into a part along dir[c] (forward) and a part across it.
        // Only mates inside the 45 degree cone ahead and under 220 pixels forward count, and the
        // lowest forward + 2 * across wins. Example: facing up with a mate 50 above and 10 right
        // gives forward 50, across 10, score 70. paint uses this to mark the same mate.
        int team = c / count;
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int j = team * count + 1; j < (team + 1) * count; j++) {
            int dx = (x[j] - x[c]) >> 8;
            int dy = (y[j] - y[c]) >> 8;
            int forward = along(dir[c], DX, dx) + along(dir[c], DY, dy);
            int across = Math.abs(along(dir[c], DY, dx) - along(dir[c], DX, dy));
            if (j != c && forward > 0 && across < forward && forward < 220 && forward + across * 2 < bestScore) {
                best = j;
                bestScore = forward + across * 2;
            }
        }
        return best;
    }

    private void passTo(int i, int j) {
        // The power is a tenth of the distance per frame, from 768 to 3072. Example: 100 pixels
        // gives 2560, 10 pixels a frame. receiver must be set after the kick, because kickBall
        // clears it.
        kickToward(i, x[j] - x[i], y[j] - y[i], Math.max(768, Math.min(3072, (distance(i, j) << 8) / 10)), 0);
        receiver = j;
    }

    private void shootAtGoal(int i) {
        // He aims 10 pixels behind the goal line, at least 8 pixels inside each post.
        int goalY = i < count ? -10 : height + 10;
        int tx = postLeft + 8 + random.nextInt(postRight - postLeft - 16);
        kickToward(i, (tx << 8) - bx, (goalY << 8) - by, shotPower(i), 512);
    }

    // a kick along dx, dy
    private void kickToward(int i, int dx, int dy, int power, int lift) {
        // dx / d turns the fixed-point offset into a unit step in 256ths. Example: dx 30 and dy 40
        // pixels give d 50, steps 153 and 204, and with power 2560, kx 1530 and ky 2040.
        int d = Math.max(1, length(dx, dy));
        dir[i] = direction(dx, dy);
        kickBall(i, dx / d * power >> 8, dy / d * power >> 8, lift);
    }

    // a kick straight on: the stronger one is the shot
    private void kickOn(int i, int power, int lift) {
        kickBall(i, along(dir[i], DX, power), along(dir[i], DY, power), lift);
    }

    private int shotPower(int i) {
        // 1792 plus a twelfth of kick in 256ths. Example: kick 24 gives 2304, 9 pixels a frame.
        return 7 * 256 + kick[i] * 256 / 12;
    }

    /**
     * Every kick goes through here. It frees the ball, stops the kicker taking it back for 4
     * frames, makes play live again and counts the kick for the keeper's one save try.
     */
    private void kickBall(int i, int kx, int ky, int kz) {
        owner = -1;
        wait[i] = 4;
        lastTouch = i / count;
        restart = LIVE;
        receiver = -1;
        vx = kx;
        vy = ky;
        vz = kz;
        kicks++;
        game.sound.playOnce(4);
    }

    // a tackle that reaches the ball wins it; one that reaches the player instead is a foul
    private void tackles() {
        // The loop stops as soon as the ball changes hands or play stops. The owner's own side is
        // skipped. Reaching the ball is checked before reaching the player, so a tackle within 8
        // pixels of both wins the ball.
        for (int i = 0; i < count * 2 && owner >= 0 && restart == LIVE; i++) {
            if (slide[i] == 0 || i / count == owner / count) {
                continue;
            }
            if (distance(i) < 8) {
                wait[owner] = 10;
                owner = i;
                lastTouch = i / count;
                slide[i] = 0;
            } else if (distance(i, owner) < 8) {
                foul(i, owner);
            }
        }
    }

    // a free kick from the place of the foul; in the fouler's own box a penalty from its spot
    private void foul(int fouler, int fouled) {
        // The fouled player's side restarts. A penalty is given when the foul happens in the box
        // the fouler's side defends.
        int team = fouled / count;
        int px = x[fouled] >> 8;
        int py = y[fouled] >> 8;
        slide[fouler] = 0;
        game.sound.playOnce(2);
        if (!inBox(1 - team, px, py)) {
            game.startEvent((byte) 1);
            restartAt(FREE_KICK, team, px, py, fouled);
            return;
        }
        game.startEvent((byte) 2);
        restartAt(PENALTY, team, SPOT_X - originX, (team == 0 ? SPOT_TOP_Y : SPOT_BOTTOM_Y) - originY, fouled);
        // only the taker and the keeper stay near the spot
        int line = team == 0 ? BOX_DEPTH + 16 : height - BOX_DEPTH - 16;
        for (int i = 0; i < count * 2; i++) {
            if (i != fouled && i % count != 0 && (team == 0 ? y[i] < line << 8 : y[i] > line << 8)) {
                y[i] = line << 8;
            }
        }
    }

    private void moveBall() {
        if (restart != LIVE) {
            return;
        }
        if (owner >= 0) {
            int o = owner;
            // A held ball sits 5 pixels ahead of the owner's feet; a keeper holds it at his feet.
            // checkOut runs here too, so dribbling over a line ends play.
            int reach = o % count == 0 ? 0 : 5 << 8;
            bx = x[o] + along(dir[o], DX, reach);
            by = y[o] + along(dir[o], DY, reach);
            bz = 0;
            lastTouch = o / count;
            checkOut();
            return;
        }
        // A loose ball moves in steps of at most 5 pixels, so pickUp and checkOut can't jump past
        // a player or a line. Example: vx 3000 gives 3 steps of 1000.
        int steps = 1 + Math.max(Math.abs(vx), Math.abs(vy)) / (5 << 8);
        int sx = vx / steps;
        int sy = vy / steps;
        for (int s = 0; s < steps && owner < 0 && restart == LIVE && goalWait == 0; s++) {
            bx += sx;
            by += sy;
            pickUp();
            if (owner < 0) {
                checkOut();
            }
        }
        // It loses a sixteenth of its speed each frame and stops below 24. Gravity takes 48 a
        // frame from vz; a landing faster than 256 bounces back up at half speed.
        vx -= vx >> 4;
        vy -= vy >> 4;
        if (Math.abs(vx) < 24 && Math.abs(vy) < 24) {
            vx = 0;
            vy = 0;
        }
        bz += vz;
        vz -= 48;
        if (bz <= 0) {
            bz = 0;
            vz = vz < -256 ? -vz / 2 : 0;
        }
    }

    // a slow ball goes to the player who reaches it; a keeper may save a shot
    private void pickUp() {
        // The nearest player in reach wins: 10 pixels for keepers, 7 for others, below 12 and 8
        // pixels of height. Players who must wait are skipped. An outfield player takes a ball
        // faster than 6 pixels a frame only while sliding.
        int fast = Math.max(Math.abs(vx), Math.abs(vy));
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < count * 2; i++) {
            int d = distance(i);
            boolean keeper = i % count == 0;
            int reach = keeper ? 10 : 7;
            if (wait[i] > 0 || d >= reach || d >= bestDistance || bz > (keeper ? 12 << 8 : 8 << 8)
                    || (!keeper && fast > 6 << 8 && slide[i] == 0)) {
                continue;
            }
            best = i;
            bestDistance = d;
        }
        if (best < 0) {
            return;
        }
        // The save chance is skill + 40 - fast / 64 percent. Example: skill 50 against 2048 gives
        // 58. When the save fails, nobody else gets the ball on this step.
        if (best % count == 0 && fast > 6 << 8) {
            if (beatenKick == kicks || random.nextInt(100) >= skill[best] + 40 - fast / 64) {
                beatenKick = kicks;
                return;
            }
        }
        owner = best;
        hold = 0;
        lastTouch = best / count;
        slide[best] = 0;
        vx = 0;
        vy = 0;
        vz = 0;
        bz = 0;
    }

    // the whole ball over a line: a goal between the posts, else play restarts from there
    private void checkOut() {
        int r = ballRadius << 8;
        // The top line is the goal the away side defends, so team is the side whose line the ball
        // crossed.
        boolean top = by < -r;
        if (top || by > (height << 8) + r) {
            int team = top ? 1 : 0;
            if (bx - r >= postLeft << 8 && bx + r <= postRight << 8) {
                goal(team);
            } else if (lastTouch == team) {
                int corner = 1 - team;
                restartAt(CORNER, corner, bx < width << 7 ? 0 : width, top ? 0 : height, nearest(corner));
            } else {
                restartAt(GOAL_KICK, team, width / 2, top ? 20 : height - 20, team * count);
            }
        } else if (bx < -r || bx > (width << 8) + r) {
            // The side that didn't touch it last throws in from the line, its y kept on the pitch.
            int team = 1 - lastTouch;
            int ty = Math.max(0, Math.min(height, by >> 8));
            restartAt(THROW_IN, team, bx < 0 ? 0 : width, ty, nearest(team));
        }
    }

    private void goal(int team) {
        // team is the side that conceded, and it also kicks off.
        if (team == 1) {
            game.homeScore++;
        } else {
            game.awayScore++;
        }
        game.startEvent((byte) 0);
        owner = -1;
        vx = 0;
        vy = 0;
        vz = 0;
        goalWait = GOAL_FRAMES;
        kickOffTeam = team;
    }

    private void kickOff(int team) {
        for (int i = 0; i < count * 2; i++) {
            x[i] = baseX(i) << 8;
            y[i] = baseY(i) << 8;
            dir[i] = i < count ? 0 : 4;
            slide[i] = 0;
            wait[i] = 0;
        }
        // The kicking side's last player takes the kick-off.
        restartAt(KICK_OFF, team, width / 2, height / 2, team * count + count - 1);
    }

    // the ball dead on a spot, the taker behind it
    private void restartAt(int type, int team, int px, int py, int player) {
        // The ball is given to the taker but stays dead. He is put 6 pixels behind it, facing the
        // way he will play: the other goal, or into the pitch for a throw-in. A home outfield
        // taker is handed to the keys; restartWait only counts down in think, for computer takers.
        restart = type;
        restartTeam = team;
        taker = player;
        restartWait = RESTART_FRAMES;
        owner = player;
        bx = px << 8;
        by = py << 8;
        bz = 0;
        vx = 0;
        vy = 0;
        vz = 0;
        fireCount = 0;
        int d = team == 0 ? 0 : 4;
        if (type == THROW_IN) {
            d = px == 0 ? 2 : 6;
        }
        dir[player] = d;
        slide[player] = 0;
        x[player] = bx - along(d, DX, 6 << 8);
        y[player] = by - along(d, DY, 6 << 8);
        if (team == 0 && player != 0) {
            controlled = player;
        }
    }

    private int nearest(int team) {
        // Keepers are left out. On a tie, the lower number stays.
        int best = team * count + 1;
        for (int i = best; i < (team + 1) * count; i++) {
            if (distance(i) < distance(best)) {
                best = i;
            }
        }
        return best;
    }

    // the box at the goal the team defends
    private boolean inBox(int team, int px, int py) {
        // Coordinates are whole pitch pixels; team 0 defends the bottom box.
        int left = BOX_LEFT - originX;
        return px >= left && px <= left + BOX_WIDTH
                && (team == 0 ? py >= height - BOX_DEPTH : py <= BOX_DEPTH);
    }

    private void moveReferee() {
        // He walks 2 pixels a frame toward a point 40 right of and 30 below the ball, kept on the
        // pitch, and stands still within 10 pixels of it.
        int tx = Math.max(0, Math.min(width, (bx >> 8) + 40)) << 8;
        int ty = Math.max(0, Math.min(height, (by >> 8) + 30)) << 8;
        if (Math.abs(tx - refereeX) + Math.abs(ty - refereeY) > 10 << 8) {
            refereeDir = direction(tx - refereeX, ty - refereeY);
            refereeX += along(refereeDir, DX, 512);
            refereeY += along(refereeDir, DY, 512);
            refereeStep++;
        }
    }

    // the view follows the ball and stays inside what ScrollBackdrop draws, its boards included
    private void followBall(boolean at) {
        // The target puts the ball in the middle of the screen, and the camera closes a quarter of
        // the gap each frame. The limits let the view run up to originX and originY beyond the
        // lines.
        int tx = bx - (screenWidth << 7);
        int ty = by - (screenHeight << 7);
        cameraX = at ? tx : cameraX + (tx - cameraX) / 4;
        cameraY = at ? ty : cameraY + (ty - cameraY) / 4;
        cameraX = Math.max(-originX << 8, Math.min(width + originX - screenWidth << 8, cameraX));
        cameraY = Math.max(-originY << 8, Math.min(height + originY - screenHeight << 8, cameraY));
    }

    private void moveTo(int i, int tx, int ty, int pace) {
        int dx = tx - x[i];
        int dy = ty - y[i];
        // Within pace on both axes he lands on the target; otherwise he steps in one of eight
        // directions.
        if (Math.abs(dx) <= pace && Math.abs(dy) <= pace) {
            x[i] = tx;
            y[i] = ty;
        } else {
            dir[i] = direction(dx, dy);
            move(i, dir[i], pace);
        }
    }

    private void move(int i, int d, int pace) {
        // Players may go up to 16 pixels past the lines.
        x[i] = Math.max(-16 << 8, Math.min(width + 16 << 8, x[i] + along(d, DX, pace)));
        y[i] = Math.max(-16 << 8, Math.min(height + 16 << 8, y[i] + along(d, DY, pace)));
        step[i]++;
    }

    private int baseX(int i) {
        int px = FORM_X[i % count] * width >> 8;
        return i < count ? px : width - px;
    }

    private int baseY(int i) {
        int py = FORM_Y[i % count] * height >> 8;
        return i < count ? py : height - py;
    }

    // a length along one axis of direction d; diagonals are shortened to keep the pace
    private static int along(int d, int[] axis, int length) {
        // 181/256 is about 1/√2. Example: along(1, DX, 1024) gives 724, so a diagonal step covers
        // the same distance as a straight one.
        return (d & 1) == 1 ? axis[d] * length * 181 >> 8 : axis[d] * length;
    }

    private static int direction(int dx, int dy) {
        // An axis counts unless it is under 2/5 of the other. Example: dx 10, dy 30 gives 4
        // (down), while dx 20, dy 30 gives 3. A zero offset gives 7.
        int sx = Math.abs(dx) * 5 < Math.abs(dy) * 2 ? 0 : dx > 0 ? 1 : -1;
        int sy = Math.abs(dy) * 5 < Math.abs(dx) * 2 ? 0 : dy > 0 ? 1 : -1;
        for (int d = 0; d < 8; d++) {
            if (DX[d] == sx && DY[d] == sy) {
                return d;
            }
        }
        return 0;
    }

    // pixels from player i to the ball
    private int distance(int i) {
        return length(x[i] - bx, y[i] - by);
    }

    private int distance(int i, int j) {
        return length(x[i] - x[j], y[i] - y[j]);
    }

    // pixels along dx, dy given with 8 bits of fraction
    private static int length(int dx, int dy) {
        // Each axis is cut to whole pixels before squaring.
        dx >>= 8;
        dy >>= 8;
        return isqrt(dx * dx + dy * dy);
    }

    private static int isqrt(int n) {
        int root = 0;
        // This is a floor square root, found one bit at a time from 2^15 down. Example: 50 gives
        // 7.
        for (int bit = 1 << 15; bit > 0; bit >>= 1) {
            if ((root + bit) * (root + bit) <= n) {
                root += bit;
            }
        }
        return root;
    }

    public void paint(Graphics g) {
        int cx = cameraX >> 8;
        int cy = cameraY >> 8;
        g.setClip(0, 0, screenWidth, screenHeight);
        // The drawing order is the yellow mark under the controlled player, the pass mark, the
        // ball's shadow, the players and referee, the ball, the arrows, and last the backdrop's
        // bottom image over everything.
        drawCentred(g, game.yellowMark, (x[controlled] >> 8) - cx, (y[controlled] >> 8) - cy);
        if (owner == controlled) {
            int mate = passTarget(controlled);
            if (mate >= 0) {
                drawCentred(g, game.redMark, (x[mate] >> 8) - cx, (y[mate] >> 8) - cy);
            }
        }
        drawCentred(g, shadowImage, (bx >> 8) - cx, (by >> 8) - cy + 2);

        // the nearer a player, the later he is drawn
        for (int i = 1; i < order.length; i++) {
            int p = order[i];
            int j = i;
            for (; j > 0 && y[order[j - 1]] > y[p]; j--) {
                order[j] = order[j - 1];
            }
            order[j] = p;
        }
        boolean refereeDrawn = false;
        for (int i = 0; i < order.length; i++) {
            int p = order[i];
            // The referee is drawn just before the first player lower on the screen than him.
            if (!refereeDrawn && refereeY < y[p]) {
                drawSprite(g, refereeImage, refereeX, refereeY, refereeDir, refereeStep);
                refereeDrawn = true;
            }
            Image sprite = p % count == 0 ? keeperImages[p / count] : kitImages[p / count];
            drawSprite(g, sprite, x[p], y[p], dir[p], step[p]);
        }
        if (!refereeDrawn) {
            drawSprite(g, refereeImage, refereeX, refereeY, refereeDir, refereeStep);
        }
        // Height lifts the ball above its shadow.
        drawCentred(g, ballImage, (bx >> 8) - cx, ((by - bz) >> 8) - cy);
        if (owner == controlled) {
            Image arrows = game.arrowsImage;
            // The arrows image is a strip of eight directions; the clip and the shift by dir show
            // one.
            int w = arrows.getWidth() >> 3;
            int sx = (x[controlled] >> 8) - cx - (w >> 1);
            int sy = (y[controlled] >> 8) - cy - (kitImages[0].getHeight() >> 1) - arrows.getHeight() - 2;
            g.setClip(sx, sy, w, arrows.getHeight());
            g.drawImage(arrows, sx - dir[controlled] * w, sy, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        game.backdrop.drawBottomImage(g);
    }

    private void drawCentred(Graphics g, Image image, int sx, int sy) {
        g.drawImage(image, sx - (image.getWidth() >> 1), sy - (image.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }

    // a sheet of eight directions across and two steps down; the feet stand on the point
    private void drawSprite(Graphics g, Image sheet, int px, int py, int d, int steps) {
        // The column is the direction, and the row changes every two steps. Example: steps 0 and 1
        // use row 0, steps 2 and 3 use row 1. A sprite further than half the view area from the
        // screen's middle is skipped. The feet land 2 pixels below the point.
        int w = sheet.getWidth() >> 3;
        int h = sheet.getHeight() >> 1;
        int sx = (px >> 8) - (cameraX >> 8) - (w >> 1);
        int sy = (py >> 8) - (cameraY >> 8) - h + 2;
        if (Math.abs(sx - (screenWidth >> 1)) > viewWidth >> 1 || Math.abs(sy - (screenHeight >> 1)) > viewHeight >> 1) {
            return;
        }
        g.setClip(sx, sy, w, h);
        g.drawImage(sheet, sx - d * w, sy - ((steps >> 1) & 1) * h, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
