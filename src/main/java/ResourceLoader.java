/*
 * Wraps two platform calls for the game: loading a packaged image by a path relative to the
 * resource root, and sleeping the calling thread. Neither method throws: failures are printed to
 * the console and swallowed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class ResourceLoader implements GameData {
    private int startTime;
    private Midlet midlet;

    ResourceLoader(Midlet midlet) {
        this.midlet = midlet;
        this.startTime = (int) System.currentTimeMillis();
    }

    /**
     * Prefixes "/" so the name is resolved from the resource root. On an IOException it prints the
     * path and returns null, so the caller must check for null before measuring the image.
     */
    public Image loadImage(String filePath) {
        Image image = null;

        try {
            image = Image.createImage(
                    new StringBuffer()
                            .append("/")
                            .append(filePath)
                            .toString()
            );
        } catch (IOException ioexception) {
            System.out.println(
                    new StringBuffer()
                            .append("ERROR: loadfile: ")
                            .append(filePath)
                            .toString()
            );
        }

        return image;
    }

    /**
     * If the sleep is interrupted, it prints a message and returns early.
     */
    public void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interruptedexception) {
            System.out.println("ERROR: sleep(int)");
        }
    }
}
