import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game as MicroEmulator starts it, in this JVM, on the phone of stubs/phone/device.xml,
 * driven by that phone's keys.
 */
class Phone {
    static final ButtonName UP = ButtonName.UP;
    static final ButtonName DOWN = ButtonName.DOWN;
    static final ButtonName LEFT = ButtonName.LEFT;
    static final ButtonName RIGHT = ButtonName.RIGHT;
    /**
     * FIRE is the select key. BACK is the right soft key.
     */
    static final ButtonName FIRE = ButtonName.SELECT;
    static final ButtonName BACK = ButtonName.SOFT2;

    static GameScreen start() {
        // The system class loader lets the tests cast to GameScreen and read its fields. Memory
        // RMS starts each JVM with no record stores.
        Headless.main(new String[] {
                "--appclassloader", "system", "--rms", "memory", "--device", "phone/device.xml", "Midlet"});
        // Both are awaited: the MIDlet started and its GameScreen shown.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen, 5000);
        return (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    // from the splash screens through the music question and the title to the main menu
    static GameScreen startToMenu(boolean music) {
        GameScreen game = start();
        // 14 is the music question, which can take up to 15 s behind the splash screens.
        waitFor(() -> game.menu.state == 14, 15000);
        if (!music) {
            // The choice starts on JA, and RIGHT moves it to NEIN.
            press(RIGHT);
        }
        press(FIRE);
        // 15 is the title, given 2.6 s before its fire.
        waitFor(() -> game.menu.state == 15, 2000);
        sleep(2600);
        press(FIRE);
        menu(game, 9);
        return game;
    }

    // waits for a menu screen and for its items to be shown
    static void menu(GameScreen game, int state) {
        waitFor(() -> game.state == 2 && game.menu.state == state, 10000);
        sleep(1000);
    }

    // main menu → STARTEN: the loaded match, play started with fire after the home-versus-away panel
    static void startMatch(GameScreen game) {
        press(FIRE);
        waitFor(() -> game.state == 1 && game.pitch != null, 10000);
        // 3.1 s outlasts the home-versus-away panel before fire is pressed.
        sleep(3100);
        press(FIRE);
        // Menu state 12 with the clock stopped is the match waiting at its kick-off.
        waitFor(() -> game.menu.state == 12 && game.timerStopped, 2000);
    }

    // sets the match clock; the clock runs on from there while the ball is in play
    static void clock(GameScreen game, int minutes, int seconds) {
        try {
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField("minutes");
            field.setAccessible(true);
            // Field.set unboxes the Integer into the int field.
            field.set(game, minutes);
            field = GameScreen.class.getDeclaredField("seconds");
            field.setAccessible(true);
            field.set(game, seconds);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    static void press(ButtonName name) {
        // 150 ms is a tap. Longer holds, such as fire held to shoot, are given explicitly.
        press(name, 150);
    }

    static void press(ButtonName name, int millis) {
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(name);
        J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        keys.buttonPressed(button, '\0');
        sleep(millis);
        keys.buttonReleased(button, '\0');
        // The pause after release keeps two presses apart, so the game sees each one.
        sleep(150);
    }

    // a digit typed on the keyboard: MicroEmulator sends its character as the key code
    static void type(char digit, int millis) {
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(ButtonName.getButtonName(String.valueOf(digit)));
        J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        keys.buttonPressed(button, digit);
        sleep(millis);
        keys.buttonReleased(button, digit);
        sleep(150);
    }

    // what the phone's screen shows
    static int[] screen() {
        J2SEMutableImage display = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        BufferedImage image = (BufferedImage) display.getImage();
        // ARGB of every pixel, row by row, with the image width as scan size. Equal arrays mean
        // identical screens.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once, so a true one passes even with no time left. It
        // is polled every 20 ms, and the test fails past the deadline.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("waited " + millis + " ms in vain");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
