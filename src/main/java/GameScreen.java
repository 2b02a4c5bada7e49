/*
 * Runs a football match screen on a 132×176 canvas, with a background thread that loops forever:
 * it updates the match every 85 ms while state is 1 and repaints in every state. The key callbacks
 * set shared held-key flags, which updateGame turns into directions for the Pitch. The same
 * callbacks send keys to the menu or the result screen, depending on state. loadStage must be
 * called again and again, one step per value of menu.loadProgress, to build the backdrop, fonts,
 * images and Pitch before the match can be drawn. The match clock stops at 45 and 90 minutes and
 * calls showResult, which switches to the result screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends Canvas implements Runnable, GameData {
    /**
     * Number of extra paints the event icon stays in one blink phase; drawGame reloads
     * blinkCounter from it.
     */
    private int blinkPeriod = 3;
    /**
     * Counts down once per match paint while an event icon is shown; the phase flips when its old
     * value is below zero.
     */
    private int blinkCounter;
    private boolean blinkOn;
    public SoundPlayer sound;

    Midlet midlet;
    MenuScreen menu;
    ResourceLoader loader;

    ScrollBackdrop backdrop;
    Thread gameThread;

    TextPager bigDigits;
    TextPager smallDigits;
    TextPager messageFont;

    Pitch pitch;

    // === State ===
    public boolean timerStopped = false;
    /**
     * Set once half time has been reached, so that 45:00 stops the clock only in the first half.
     */
    public boolean halfPlayed;
    public Image arrowsImage;
    public Image yellowMark;
    public Image redMark;

    public int frameCount;
    public boolean running;
    /**
     * Reset at stage 90 and at each new match; the start overlay can be dismissed only once more
     * than 3000 ms have passed since this time.
     */
    private long matchStartTime;
    // 1 = match running, 2 = menu, 20 = result screen
    public int state;
    public boolean started;
    /**
     * Time of the last one-second housekeeping tick in updateClock, which expires events and
     * animates the backdrop.
     */
    private long lastSecondTick;
    /**
     * Time of the last game-second step; despite its name it advances seconds, not minutes.
     */
    private long lastMinuteTick;
    /**
     * Time read at the start of each updateGame; updateClock and startEvent compare against it
     * rather than reading the clock again.
     */
    public long now;

    // === Input ===
    private boolean key1Held;
    private boolean key3Held;
    private boolean key7Held;
    private boolean key9Held;
    private boolean key2Held;
    private boolean key4Held;
    private boolean actionKeyHeld;
    private boolean key6Held;
    private boolean key8Held;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean upHeld;
    private boolean downHeld;
    private boolean fireHeld;

    // === Overlay ===
    private boolean overlayShown;
    /**
     * Selects the away logo and the kit image in loadPitch; it cycles 0, 1, 2 across matches.
     */
    private int kitIndex;
    private int homeLogoY;
    private int awayLogoY;
    private int vsY;
    /**
     * Starts at 1 at stage 30; once resetMatch raises it above 3, the cup-finished result is
     * shown.
     */
    public int matchNumber;
    private Image homeLogo;
    private Image awayLogo;
    private Image vsImage;

    // === Clock ===
    public int homeScore;
    public int awayScore;
    private String clockText;
    private int seconds;
    private int minutes;

    // === Icon ===
    private Image iconImage;
    private int iconX;
    private int iconY;

    // 15 means no event is shown
    public byte eventType;
    public int totalPoints;

    /**
     * The result code last passed to showResult; it chooses both what drawOverlay paints and how
     * keyPressed reacts in state 20.
     */
    private int resultType;

    // === Events ===
    private Image[] eventIcons;
    private long eventStart;
    private long lastAnimTime;
    /**
     * Points earned by the last won match, computed in showResult.
     */
    private int matchScore;

    // === Misc ===
    public boolean exitRequested = false;
    public boolean menuOpened = false;
    /**
     * Set when the canvas is hidden after startup and cleared again when it is shown.
     */
    private boolean resumeNeeded = false;

    /**
     * Shows the menu (state 2, menu state 13) on this canvas and starts the loop thread at once;
     * the match assets are not loaded yet, so state must not become 1 before loadStage has run
     * through stage 90.
     */
    public GameScreen(Midlet midlet) {
        this.midlet = midlet;

        menu = new MenuScreen(this);
        loader = new ResourceLoader(this.midlet);
        sound = new SoundPlayer();

        totalPoints = 0;
        setFullScreenMode(true);
        state = 2;
        menu.setState(13);
        Display.getDisplay(this.midlet).setCurrent(this);
        started = true;
        matchStartTime = System.currentTimeMillis();
        gameThread = new Thread(this);
        timerStopped = false;
        gameThread.start();
    }


    /**
     * Never exits. The only difference between the two branches is that the match logic runs only
     * in state 1; every state gets a repaint followed by an 85 ms pause.
     */
    public void run() {
        while (true) {
            switch (state) {
                case 1:
                    updateGame();
                    repaint();
                    loader.pause(85);
                    break;
                default:
                    repaint();
                    loader.pause(85);
                    break;
            }
        }
    }

    public void updateGame() {
        now = System.currentTimeMillis();
        // While the overlay is up, only the fire-to-dismiss check and the backdrop scroll run.
        // Resetting lastSecondTick means the first housekeeping tick after dismissal waits a full
        // second.
        if (overlayShown) {
            if (fireHeld && now - matchStartTime > 3000L) {
                overlayShown = false;
            }

            lastSecondTick = now;
            // Camera coordinates carry 8 fractional bits, so >> 8 gives whole pixels. For example,
            // a cameraX of 2560 becomes 10, giving a scroll x of 45 + 10 = 55.
            backdrop.setScroll(45 + (pitch.cameraX >> 8), 48 + (pitch.cameraY >> 8));
        } else {
            // Only the first matching branch runs, in this priority: up, down, left, right, then
            // the diagonal keys 1, 3, 7 and 9, each of which sets two direction flags. With key 2
            // and key 6 held together, only up is applied.
            if (key2Held || upHeld) {
                upHeld = true;
            } else if (key8Held || downHeld) {
                downHeld = true;
            } else if (key4Held || leftHeld) {
                leftHeld = true;
            } else if (key6Held || rightHeld) {
                rightHeld = true;
            } else if (key1Held) {
                upHeld = true;
                leftHeld = true;
            } else if (key3Held) {
                upHeld = true;
                rightHeld = true;
            } else if (key7Held) {
                downHeld = true;
                leftHeld = true;
            } else if (key9Held) {
                downHeld = true;
                rightHeld = true;
            }

            // When update returns false, fireHeld is cleared, so a fire press is consumed rather
            // than reapplied on the next frame while the key is still down.
            if (!pitch.update(
                    leftHeld,
                    rightHeld,
                    upHeld,
                    downHeld,
                    fireHeld,
                    true
            )) {
                fireHeld = false;
            }

            backdrop.setScroll(45 + (pitch.cameraX >> 8), 48 + (pitch.cameraY >> 8));
            // The clock runs only on frames where the overlay is not shown.
            updateClock();
        }
    }


    public void paint(Graphics graphics) {
        drawGame(graphics);
    }

    public void drawGame(Graphics graphics) {
        switch (state) {
            case 1:
                backdrop.paint(graphics);
                pitch.paint(graphics);
                // An eventType of 15 hides the icon. Only values 0 to 2 have images, and other
                // values skip both drawing and blinking.
                if (eventType != 15) {
                    graphics.setClip(0, 0, 132, 176);

                    if (eventType < eventIcons.length) {
                        if (blinkOn) {
                            graphics.drawImage(
                                    eventIcons[eventType],
                                    132 - eventIcons[eventType].getWidth() >> 1,
                                    176 - eventIcons[eventType].getHeight() >> 1,
                                    Graphics.TOP | Graphics.LEFT
                            );
                        }

                        // The test uses the value before the decrement. Starting from 3 it sees 3,
                        // 2, 1, 0 and then -1, so the phase flips every fifth paint.
                        if (blinkCounter-- < 0) {
                            blinkCounter = blinkPeriod;
                            blinkOn = !blinkOn;
                        }
                    }
                }

                graphics.setClip(0, 0, 132, 176);
                graphics.drawImage(iconImage, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                // The score is drawn as "home:away" in the top-left corner and the clock text at
                // the top right.
                bigDigits.drawText(
                        graphics,
                        5,
                        5,
                        new StringBuffer()
                                .append(Integer.toString(homeScore))
                                .append(":")
                                .append(Integer.toString(awayScore))
                                .toString(),
                        0
                );
                smallDigits.drawText(graphics, 102, 5, clockText, 0);
                if (overlayShown) {
                    graphics.setClip(0, 0, 132, 176);
                    graphics.setColor(8683463);
                    // Draws the band as an outer strip 27 pixels high with an inner strip of 25
                    // rows starting at y 101; the logo and vs Y positions computed in loadStage
                    // centre them within those 25 rows.
                    graphics.fillRect(0, 100, 132, 27);
                    graphics.setColor(1710247);
                    graphics.fillRect(0, 101, 132, 25);
                    graphics.drawImage(homeLogo, 0, homeLogoY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(
                            awayLogo,
                            132 - awayLogo.getWidth(),
                            awayLogoY,
                            Graphics.TOP | Graphics.LEFT
                    );
                    graphics.drawImage(
                            vsImage,
                            132 - vsImage.getWidth() >> 1, vsY,
                            Graphics.TOP | Graphics.LEFT
                    );
                }

                graphics.drawImage(menu.softKeyImage, 115, 170, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                menu.paint(graphics);
                break;
            case 20:
                drawOverlay(graphics);
                break;
        }
    }

    /**
     * Both switches run for every release. A direction game action clears its digit flag as well
     * as its direction flag, and a diagonal digit clears the two directions it set in updateGame.
     */
    protected synchronized void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                key2Held = false;
                upHeld = false;
                break;
            case Canvas.LEFT:
                key4Held = false;
                leftHeld = false;
                break;
            case Canvas.RIGHT:
                key6Held = false;
                rightHeld = false;
                break;
            case Canvas.DOWN:
                key8Held = false;
                downHeld = false;
                break;
            case Canvas.FIRE:
                actionKeyHeld = false;
                fireHeld = false;
                break;
        }

        switch (keyCode) {
            case Canvas.KEY_NUM1:
                leftHeld = false;
                upHeld = false;
                key1Held = false;
                break;
            case Canvas.KEY_NUM2:
                key2Held = false;
                break;
            case Canvas.KEY_NUM3:
                rightHeld = false;
                upHeld = false;
                key3Held = false;
                break;
            case Canvas.KEY_NUM4:
                key4Held = false;
                break;
            case Canvas.KEY_NUM6:
                key6Held = false;
                break;
            case Canvas.KEY_NUM7:
                leftHeld = false;
                downHeld = false;
                key7Held = false;
                break;
            case Canvas.KEY_NUM8:
                key8Held = false;
                break;
            case Canvas.KEY_NUM9:
                rightHeld = false;
                downHeld = false;
                key9Held = false;
                break;
        }
    }


    /**
     * Key flags are set first, so fireHeld already reflects this press when the state 20 branch
     * below reads it.
     */
    protected synchronized void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                upHeld = true;
                break;
            case Canvas.LEFT:
                leftHeld = true;
                break;
            case Canvas.RIGHT:
                rightHeld = true;
                break;
            case Canvas.DOWN:
                downHeld = true;
                break;
            case Canvas.FIRE:
                fireHeld = true;
                break;
        }

        switch (keyCode) {
            case Canvas.KEY_NUM1:
                key1Held = true;
                break;
            case Canvas.KEY_NUM2:
                key2Held = true;
                break;
            case Canvas.KEY_NUM3:
                key3Held = true;
                break;
            case Canvas.KEY_NUM4:
                key4Held = true;
                break;
            case Canvas.KEY_NUM6:
                key6Held = true;
                break;
            case Canvas.KEY_NUM7:
                key7Held = true;
                break;
            case Canvas.KEY_NUM8:
                key8Held = true;
                break;
            case Canvas.KEY_NUM9:
                key9Held = true;
                break;
        }

        switch (state) {
            case 1:
                // Key code -4 in a match pauses into the menu with menu state 8.
                if (keyCode == -4) {
                    state = 2;
                    menu.state = 8;
                }
                break;
            case 2:
                // In the menu, game actions are rewritten to digit codes (UP to 2, FIRE to 5, and
                // so on), so handleKey sees only digits plus an unchanged -4.
                if (keyCode != -4) {
                    switch (getGameAction(keyCode)) {
                        case Canvas.UP:
                            keyCode = Canvas.KEY_NUM2;
                            break;
                        case Canvas.DOWN:
                            keyCode = Canvas.KEY_NUM8;
                            break;
                        case Canvas.LEFT:
                            keyCode = Canvas.KEY_NUM4;
                            break;
                        case Canvas.RIGHT:
                            keyCode = Canvas.KEY_NUM6;
                            break;
                        case Canvas.FIRE:
                            keyCode = Canvas.KEY_NUM5;
                            break;
                    }
                }

                menu.handleKey(keyCode);
                break;
            case 20:
                // On the result screen, -4, FIRE or 5 continues. Code 6 starts the next match, 10
                // resumes after half time with a fresh Pitch, and 7 and 9 return to menu state 9,
                // with 9 also zeroing the running points.
                switch (resultType) {
                    case 6:
                        if (keyCode == -4 || fireHeld || keyCode == Canvas.KEY_NUM5) {
                            resetMatch();
                        }
                        break;
                    case 7:
                        if (keyCode == -4 || fireHeld || keyCode == Canvas.KEY_NUM5) {
                            state = 2;
                            menu.dirty = false;
                            menu.setState(9);
                        }
                        break;
                    case 10:
                        if (keyCode == -4 || fireHeld || keyCode == Canvas.KEY_NUM5) {
                            loadPitch(false);
                            timerStopped = false;
                            state = 1;
                        }
                        break;
                    case 9:
                        if (keyCode == -4 || fireHeld || keyCode == Canvas.KEY_NUM5) {
                            totalPoints = 0;
                            state = 2;
                            menu.dirty = false;
                            menu.setState(9);
                        }
                }

                // Clears every flag after each key on the result screen, so the press that
                // dismisses it does not carry over into play as a held direction or fire.
                clearKeys();
                break;
        }
    }


    /**
     * Drops the references to the match assets and runs gc twice with a 100 ms pause in between.
     * After this the match cannot be painted until loadStage has run again.
     */
    public void releaseResources() {
        backdrop.release();
        backdrop = null;
        messageFont = null;
        homeLogo = null;
        awayLogo = null;
        vsImage = null;
        pitch = null;
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        loader.pause(100);
        runtime.gc();
    }


    /**
     * Performs one loading step per call, chosen by menu.loadProgress. Each step raises that value
     * by 10 through addProgress, so calls made at 10, 20 and so on up to 90 build everything in
     * order. Any other value does nothing except clear the keys.
     */
    public void loadStage() {
        clearKeys();

        if (menu.loadProgress == 10) {
            backdrop = new ScrollBackdrop(45, 48, 3, 4);
            // Stage 20 passes its images into this backdrop, so stage 10 must run first.
            backdrop.init(loader.loadImage("trawa.png"), 270, 360, 4, 4, 14, 17);
            menu.addProgress(10);
        } else if (menu.loadProgress == 20) {
            // Slots 0 to 5 take the numbered images and slot 6 takes a shared image, which is why
            // the arrays hold 7 entries while the loop stops at 6.
            Image[] left = new Image[7];
            Image[] right = new Image[7];
            Image[] top = new Image[7];

            for (int index = 0; index < 6; ++index) {
                left[index] = loader.loadImage(
                        new StringBuffer()
                                .append("bandy/")
                                .append(Integer.toString(index))
                                .append("_l.png")
                                .toString()
                );
                right[index] = loader.loadImage(
                        new StringBuffer()
                                .append("bandy/")
                                .append(Integer.toString(index))
                                .append("_r.png")
                                .toString()
                );
                top[index] = loader.loadImage(
                        new StringBuffer()
                                .append("bandy/")
                                .append(Integer.toString(index))
                                .append("_t.png")
                                .toString()
                );
            }

            left[6] = loader.loadImage("bandy/v.png");
            right[6] = loader.loadImage("bandy/v.png");
            top[6] = loader.loadImage("bandy/h.png");

            backdrop.setImages(
                    loader.loadImage("bramka_up.png"),
                    loader.loadImage("bramka_down.png"),
                    loader.loadImage("bramka_down_cien.png"),
                    left,
                    right,
                    top
            );
            left = null;
            right = null;
            top = null;
            menu.addProgress(10);
        } else if (menu.loadProgress == 30) {
            // kitIndex must be set here before stage 80, because loadPitch uses it to pick the kit
            // image.
            kitIndex = 0;
            matchNumber = 1;
            overlayShown = true;
            homeLogo = loader.loadImage("l.png");
            awayLogo = loader.loadImage(
                    new StringBuffer()
                            .append("l_")
                            .append(Integer.toString(kitIndex))
                            .append(".png")
                            .toString()
            );
            vsImage = loader.loadImage("vs.png");
            // Centres each image vertically in the 25-row band that starts at y 101. An image 15
            // pixels high gives 101 + ((25 - 15) >> 1) = 106.
            homeLogoY = 101 + (25 - homeLogo.getHeight() >> 1);
            awayLogoY = 101 + (25 - awayLogo.getHeight() >> 1);
            vsY = 101 + (25 - vsImage.getHeight() >> 1);
            menu.addProgress(10);
        } else if (menu.loadProgress == 40) {
            // The digit code and width tables come from the GameData constants.
            bigDigits = new TextPager(
                    digitCodes,
                    digitWidthsBold,
                    (byte) 10,
                    loader.loadImage("digitsBig.png")
            );
            smallDigits = new TextPager(
                    digitCodes,
                    digitWidths,
                    (byte) 7,
                    loader.loadImage("digitsSmall.png")
            );
            Image image = loader.loadImage("fontBig.png");
            // The panel rectangle given here (4, 16, 124, 144) is the same one drawResultPanel
            // fills, so the wrapped text lands inside the drawn box.
            messageFont = new TextPager(4, 16, 124, 144, 0, 0, 0, 0, 0);
            messageFont.loadFont(charCodes, charWidthsBold, (byte) 10, image);
            messageFont.setTopPadding(36);
            messageFont.toggleBackground();
            image = null;
            menu.addProgress(10);
        } else if (menu.loadProgress == 50) {
            iconImage = loader.loadImage("ig.png");
            iconX = 132 - iconImage.getWidth() >> 1;
            iconY = 2;
            menu.addProgress(10);
        } else if (menu.loadProgress == 60) {
            eventIcons = new Image[3];
            eventIcons[0] = loader.loadImage("t_goal.png");
            eventIcons[1] = loader.loadImage("t_foul.png");
            eventIcons[2] = loader.loadImage("t_penalty.png");
            // Starts with no event shown.
            eventType = 15;
            menu.addProgress(10);
        } else if (menu.loadProgress == 70) {
            homeScore = 0;
            awayScore = 0;
            minutes = 0;
            seconds = 0;
            clockText = "00:00";
            halfPlayed = false;
            menu.addProgress(10);
        } else if (menu.loadProgress == 80) {
            arrowsImage = loader.loadImage("strzalki.png");
            yellowMark = loader.loadImage("circle_mark_y.png");
            redMark = loader.loadImage("circle_mark_r.png");
            loadPitch(false);
            menu.addProgress(10);
        } else if (menu.loadProgress == 90) {
            // Restarts the overlay's 3-second timer from the end of loading.
            matchStartTime = System.currentTimeMillis();
            gameThread = new Thread(this);
            timerStopped = false;
            menu.addProgress(10);
        }
    }


    /**
     * When the canvas is hidden mid-match, the game moves to the menu's state 8, the same as
     * pressing -4.
     */
    protected void hideNotify() {
        if (started) {
            resumeNeeded = true;
        }

        if (state == 1) {
            state = 2;
            menu.state = 8;
        }
    }


    protected void showNotify() {
        if (resumeNeeded) {
            resumeNeeded = false;
        }
    }


    private void updateClock() {
        // Once a second, any event older than 2000 ms is cleared, and every 3 seconds the backdrop
        // tiles are advanced.
        if (now - lastSecondTick > 1000L) {
            lastSecondTick = now;

            if (eventType != 15 && now - eventStart > 2000L) {
                startEvent((byte) 15);
            }

            if (now - lastAnimTime > 3000L) {
                backdrop.advanceTiles();
                lastAnimTime = now;
            }
        }

        if (timerStopped) {
            return;
        }

        // Each call adds at most one game second. Because the loop sleeps 85 ms, more than the 55
        // ms threshold, every running frame normally advances the clock by one second, so 90
        // minutes is about 5400 frames.
        if (now - lastMinuteTick > 55L) {
            lastMinuteTick = now;
            ++seconds;

            if (seconds > 59) {
                ++minutes;
                seconds = 0;
            }

            // Builds "mm:ss" with both parts zero-padded. For example, 5 minutes and 7 seconds
            // becomes "05:07".
            if (minutes < 10) {
                clockText = new StringBuffer()
                        .append("0")
                        .append(Integer.toString(minutes))
                        .toString();
            } else {
                clockText = Integer.toString(minutes);
            }

            clockText = new StringBuffer()
                    .append(clockText)
                    .append(":")
                    .toString();

            if (seconds < 10) {
                clockText = new StringBuffer()
                        .append(clockText)
                        .append("0")
                        .append(Integer.toString(seconds))
                        .toString();
            } else {
                clockText = new StringBuffer()
                        .append(clockText)
                        .append(Integer.toString(seconds))
                        .toString();
            }

            // The first time 45:01 is reached, the clock is stopped, the minutes and seconds are
            // set back to 45:00, and the half-time screen (10) is shown. After that halfPlayed
            // stays true, so 45 minutes does not stop the clock again.
            if (!halfPlayed && 45 == minutes && 0 < seconds) {
                sound.playOnce(2);
                timerStopped = true;
                minutes = 45;
                seconds = 0;
                showResult(10);
            } else if (90 == minutes && 0 < seconds) {
                sound.playOnce(2);
                timerStopped = true;
                minutes = 90;
                seconds = 0;

                if (homeScore > awayScore) {
                    showResult(6);
                } else {
                    showResult(9);
                }
            }
        }
    }

    /**
     * Type 15 hides the icon. Any other type restarts the 2-second display time and the blink from
     * its visible phase, and type 0 also plays sound 3.
     */
    public void startEvent(byte type) {
        eventType = type;
        eventStart = now;
        blinkOn = true;
        blinkCounter = blinkPeriod;
        switch (type) {
            case 0:
                sound.playOnce(3);
                break;
        }
    }

    private void resetMatch() {
        // Cycles the kit through 0, 1, 2, 0. It is updated before loadPitch so that the new Pitch
        // picks up the next kit image.
        kitIndex++;
        kitIndex = kitIndex > 2 ? 0 : kitIndex;
        overlayShown = true;
        awayLogo = loader.loadImage(
                new StringBuffer().append("l_").append(Integer.toString(kitIndex)).append(".png").toString()
        );
        // Here the logo is bottom-aligned to row 126 instead of centred. A logo 15 pixels high
        // gets y = 112.
        awayLogoY = 127 - awayLogo.getHeight();
        matchNumber++;
        loadPitch(false);
        halfPlayed = false;
        state = 1;
        matchStartTime = System.currentTimeMillis();
        timerStopped = false;
        clockText = "00:00";
        minutes = 0;
        seconds = 0;
        homeScore = 0;
        awayScore = 0;
        // The match state is fully reset first; after the third match, the cup-finished screen
        // replaces play.
        if (matchNumber > 3) {
            showResult(7);
        }
    }

    /**
     * Sets menu state 12 and drops any held keys.
     */
    public void onRestore() {
        menu.state = 12;
        clearKeys();
    }

    public void onDestroy() {
    }

    public void drawOverlay(Graphics graphics) {
        switch (resultType) {
            // The half-time screen reuses the logo band and puts the current score in place of the
            // vs image, centred using the measured width of the text.
            case 10:
                graphics.setClip(0, 0, 132, 176);
                graphics.setColor(8683463);
                graphics.fillRect(0, 100, 132, 27);
                graphics.setColor(1710247);
                graphics.fillRect(0, 101, 132, 25);
                graphics.drawImage(menu.softKeyImage, 115, 170, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(homeLogo, 0, homeLogoY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(
                        awayLogo,
                        132 - awayLogo.getWidth(),
                        awayLogoY,
                        Graphics.TOP | Graphics.LEFT
                );
                bigDigits.drawText(
                        graphics,
                        132 - bigDigits.measureWidth(
                                new StringBuffer()
                                        .append(Integer.toString(homeScore))
                                        .append(":")
                                        .append(Integer.toString(awayScore))
                                        .toString()
                        ) >> 1,
                        vsY,
                        new StringBuffer()
                                .append(Integer.toString(homeScore))
                                .append(":")
                                .append(Integer.toString(awayScore))
                                .toString(),
                        0
                );
                break;
            case 6:
            case 7:
            case 9:
                drawResultPanel(graphics);
                break;
            case 12:
                menu.drawDialogBox(graphics, 20, 67, 92, 42);
                break;
        }
    }

    /**
     * Every result code ends with state 20. Codes 6, 7 and 9 first wrap their text into
     * messageFont, so stage 40 must have run before any of them.
     */
    public void showResult(int resultType) {
        this.resultType = resultType;

        switch (this.resultType) {
            case 6:
                // A win scores 3000 + 500 per home goal - 300 per away goal, floored at 0. For
                // example, 2:1 gives 3000 + 1000 - 300 = 3700, which is then added to totalPoints.
                matchScore = 3000;
                matchScore += homeScore * 500;
                matchScore += awayScore * -300;

                if (matchScore < 0) {
                    matchScore = 0;
                }

                totalPoints += matchScore;
                messageFont.wrapText(
                        new StringBuffer()
                                .append("DAS MATCH IST ABGESCHLOSSEN! # #")
                                .append("DEINE PUNKTE: ")
                                .append(matchScore)
                                .append(" #")
                                .append("PUNKTE INSGESAMT:")
                                .append(" ")
                                .append(totalPoints)
                                .toString(),
                        0,
                        1,
                        1
                );
                sound.playLoop(6, sound.loopCount);
                break;
            case 7:
                messageFont.wrapText(
                        "DER D-11-B CUP IST ABGESCHLOSSEN! # #",
                        0,
                        1,
                        1
                );
                sound.playLoop(6, sound.loopCount);
                break;
            case 10:
                // Marks the first half as done, so that updateClock does not stop the clock at 45
                // minutes again.
                halfPlayed = true;
                break;
            case 12:
                menu.showRepeatDialog();
                break;
            case 9:
                messageFont.wrapText(
                        new StringBuffer()
                                .append("DAS MATCH IST VERLOREN! # #")
                                .append("PUNKTE INSGESAMT: ")
                                .append(totalPoints)
                                .toString(),
                        0,
                        1,
                        1
                );
                sound.playLoop(5, sound.loopCount);
        }
        state = 20;
    }


    /**
     * Fills and outlines the rounded panel, then paints the text that showResult wrapped into
     * messageFont.
     */
    private void drawResultPanel(Graphics graphics) {
        graphics.setClip(0, 0, 132, 176);
        graphics.setColor(4676382);
        graphics.fillRoundRect(4, 16, 124, 144, 20, 20);
        graphics.setColor(16777215);
        graphics.drawRoundRect(4, 16, 124, 144, 20, 20);
        messageFont.paintWithFont(graphics);
    }


    /**
     * Builds a fresh Pitch each time, replacing the previous one and its state. The kit image is
     * named from kitIndex, so that value must already be set.
     */
    private void loadPitch(boolean flag) {
        pitch = new Pitch(
                this,
                flag,
                true,
                11,
                45 * 12,
                60 * 12,
                45,
                48,
                132 + 100,
                132 + 186,
                132,
                176,
                loader.loadImage("pilka.png"),
                loader.loadImage("p.png"),
                loader.loadImage(
                        new StringBuffer()
                                .append("p")
                                .append(Integer.toString(kitIndex))
                                .append(".png")
                                .toString()
                ),
                loader.loadImage("b1f.png"),
                loader.loadImage("b2f.png"),
                loader.loadImage("x.png"),
                loader.loadImage("sedzia.png")
        );
    }

    /**
     * Resets every held-key flag, both digit and direction.
     */
    public void clearKeys() {
        downHeld = false;
        leftHeld = false;
        key6Held = false;
        rightHeld = false;
        key2Held = false;
        upHeld = false;
        key8Held = false;
        key4Held = false;
        actionKeyHeld = false;
        fireHeld = false;
        key1Held = false;
        key3Held = false;
        key7Held = false;
        key9Held = false;
    }
}
