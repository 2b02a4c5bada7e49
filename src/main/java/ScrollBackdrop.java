/*
 * Draws a scrolling background made of an offscreen buffer tiled with one image, overlaid with a
 * frame image, white outline shapes and rows of side tiles, all placed at world coordinates minus
 * scrollX and scrollY. init builds the buffer and setImages supplies the overlay images; both must
 * run before paint. setScroll moves the buffer by the part of scrollY that falls within one tile,
 * while the overlays follow the full scroll. advanceTiles rotates which of six tile images each
 * strip position uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollBackdrop implements GameData {
    private Image topImage;
    private Image bottomImage;
    private Image frameImage;
    private Image[] leftTiles;
    private Image[] rightTiles;
    private Image[] edgeTiles;
    private byte[] tileOrder;
    private boolean dirty;
    private int phase;
    private int tileWidth;
    private int tileHeight;
    private int tileCols;
    private int tileRows;
    private int bufferWidth;
    private int bufferHeight;
    private int wrapCols;
    private int wrapRows;
    private int wrapWidth;
    private int wrapHeight;
    private int scrollX;
    private int scrollY;
    private int startX;
    private int startY;
    private int bufferOffsetY;
    private Image buffer;
    private Graphics bufferGraphics;

    protected ScrollBackdrop(int tileWidth, int tileHeight, int tileCols, int extraRows) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileCols = tileCols;
        // The two extra rows keep the screen covered after the buffer is shifted up by as much as
        // one tile.
        this.tileRows = extraRows + 2;
        this.bufferWidth = this.tileCols * this.tileWidth;
        this.bufferHeight = this.tileRows * this.tileHeight;
    }

    /**
     * Fills every buffer cell with the same tile; the clip is reset to the full buffer before each
     * draw.
     */
    public void init(Image tile, int initialScrollX, int initialScrollY, int startX, int startY, int wrapCols, int wrapRows) {
        this.startX = startX;
        this.startY = startY;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        for (int col = 0; col < this.tileCols; col += 1) {
            for (int row = 0; row < this.tileRows; row += 1) {
                this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
                this.bufferGraphics.drawImage(tile, col * this.tileWidth, row * this.tileHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Starts one tile up; setScrollX and setScrollY only store the value, so this offset stays
        // until setScroll is called.
        this.bufferOffsetY = -this.tileHeight;
        this.wrapCols = wrapCols;
        this.wrapRows = wrapRows;
        this.wrapWidth = this.wrapCols * this.tileWidth;
        this.wrapHeight = this.wrapRows * this.tileHeight;
        this.setScrollX(initialScrollX);
        this.setScrollY(initialScrollY);
    }

    /**
     * With tileHeight 16 and scrollY 40, the buffer is drawn at y -8, so the repeated tiles appear
     * to move while the buffer itself never changes.
     */
    public void setScroll(int scrollX, int scrollY) {
        this.bufferOffsetY = -(scrollY % this.tileHeight);
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public void setImages(Image top, Image bottom, Image frame, Image[] left, Image[] right, Image[] edge) {
        this.topImage = top;
        this.bottomImage = bottom;
        this.frameImage = frame;
        this.leftTiles = left;
        this.rightTiles = right;
        this.edgeTiles = edge;
        // Each tile array needs at least six images; advanceTiles turns the start value 0 into the
        // order [1,2,3,4,5,0].
        this.tileOrder = new byte[6];
        this.tileOrder[0] = 0;
        this.advanceTiles();
    }

    /**
     * Draws the buffer, the frame, the top image and the side tiles in that order, each over the
     * one before; the bottom image is not drawn here.
     */
    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
        graphics.drawImage(this.buffer, 0, this.bufferOffsetY, Graphics.TOP | Graphics.LEFT);
        this.drawFrame(graphics);
        this.drawTopImage(graphics);
        this.drawTiles(graphics);
    }

    /**
     * After this, paint needs init and setImages to run again.
     */
    public void release() {
        this.buffer = null;
        this.topImage = null;
        this.bottomImage = null;
        this.frameImage = null;
        this.leftTiles = null;
        this.rightTiles = null;
        this.edgeTiles = null;
    }

    /**
     * Clips to a 132 by 176 screen and draws a 540 by 720 outer rectangle at world (45,48), nested
     * boxes against its top and bottom edges, a line across at y 408, a circle of diameter 120
     * centred on (315,408), small dots and quarter arcs at the corners.
     */
    public void drawFrame(Graphics graphics) {
        graphics.setClip(0, 0, 132, 176);
        graphics.drawImage(this.frameImage, 273 - this.scrollX, 757 - this.scrollY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(45 - this.scrollX, 48 - this.scrollY, 540, 720);
        graphics.drawRect(183 - this.scrollX, 48 - this.scrollY, 264, 111);
        graphics.drawRect(255 - this.scrollX, 48 - this.scrollY, 120, 39);
        graphics.drawArc(255 - this.scrollX, 60 - this.scrollY, 120, 120, 223, 96);
        graphics.fillArc(315 - this.scrollX, 120 - this.scrollY, 4, 4, 0, 360);
        graphics.drawRect(183 - this.scrollX, 657 - this.scrollY, 264, 111);
        graphics.drawRect(255 - this.scrollX, 729 - this.scrollY, 120, 39);
        graphics.drawArc(255 - this.scrollX, 636 - this.scrollY, 120, 120, 40, 100);
        graphics.fillArc(315 - this.scrollX, 696 - this.scrollY, 4, 4, 0, 360);
        graphics.drawLine(45 - this.scrollX, 408 - this.scrollY, 585 - this.scrollX, 408 - this.scrollY);
        graphics.drawArc(255 - this.scrollX, 348 - this.scrollY, 120, 120, 0, 360);
        graphics.fillArc(313 - this.scrollX, 406 - this.scrollY, 4, 4, 0, 360);
        graphics.drawArc(575 - this.scrollX, 758 - this.scrollY, 20, 20, 90, 90);
        graphics.drawArc(35 - this.scrollX, 758 - this.scrollY, 20, 20, 0, 90);
        graphics.drawArc(575 - this.scrollX, 38 - this.scrollY, 20, 20, 180, 90);
        graphics.drawArc(35 - this.scrollX, 38 - this.scrollY, 20, 20, 270, 90);
    }

    private void drawTiles(Graphics graphics) {
        int row = 0;
        int col;
        int rowY;

        graphics.setClip(0, 0, 132, 176);
        // The left strip holds up to 15 tiles at world y 48 + 48 * row; rows higher than 96 pixels
        // above the screen are skipped, and the loop ends at the first row below it.
        if (this.scrollX < 24) {
            while (row < 15) {
                rowY = 48 + row * 48 - this.scrollY;
                if (rowY >= -96) {
                    if (rowY > 176) {
                        break;
                    }
                    byte tileIndex = this.tileOrder[row % 6];
                    graphics.drawImage(this.leftTiles[tileIndex], 0 - this.scrollX, rowY, Graphics.TOP | Graphics.LEFT);
                }
                row += 1;
            }
        } else if (this.scrollX > 474) {
            // Slides the right strip in from the screen edge: at scrollX 480 it is drawn at x 126.
            col = this.scrollX - 474;
            for (rowY = 0; rowY < 15; rowY++) {
                int tileY = 48 + rowY * 48 - this.scrollY;
                if (tileY >= -96) {
                    if (tileY > 176) {
                        break;
                    }
                    byte tileIndex = this.tileOrder[rowY % 6];
                    graphics.drawImage(this.rightTiles[tileIndex], 132 - col, tileY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Here rowY holds an x position for a top strip of 12 tiles at world x 45 + 45 * col.
        if (this.scrollY < 24) {
            for (col = 0; col < 12; col++) {
                rowY = 45 + col * 45 - this.scrollX;
                if (rowY >= -90) {
                    if (rowY > 132) {
                        break;
                    }
                    // Skips tiles that overlap world x 273 to 357: tile 4 (225 to 270) and tile 7
                    // (360 onward) are drawn, while tiles 5 and 6 are not.
                    if (rowY + 45 <= 273 - this.scrollX || rowY >= 357 - this.scrollX) {
                        byte tileIndex = this.tileOrder[col % 6];
                        graphics.drawImage(this.edgeTiles[tileIndex], rowY, 0 - this.scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } else if (this.scrollY > 616) {
            // The bottom strip rises from y 176 by scrollY - 616, so at scrollY 620 it is drawn at
            // y 172.
            col = this.scrollY - 616;
            for (rowY = 0; rowY < 12; rowY++) {
                int tileX = 45 + rowY * 45 - this.scrollX;
                if (tileX >= -90) {
                    if (tileX > 132) {
                        break;
                    }
                    if (tileX + 45 <= 273 - this.scrollX || tileX >= 357 - this.scrollX) {
                        byte tileIndex = this.tileOrder[rowY % 6];
                        graphics.drawImage(this.edgeTiles[tileIndex], tileX, 176 - col, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public void advanceTiles() {
        // rotate the tile order by one step
        this.tileOrder[0]++;
        // Wraps the start back to 0 after 5, so it cycles through 0 to 5.
        this.tileOrder[0] = this.tileOrder[0] >= 6 ? (byte) 0 : this.tileOrder[0];
        for (int tile = 0; tile < 6; tile++) {
            // Writing slot 0 first leaves the new start in place; a start of 2 gives
            // [2,3,4,5,0,1].
            int index = this.tileOrder[0] + tile;
            int wrapped = index >= 6 ? index - 6 : index;
            this.tileOrder[tile] = (byte) wrapped;
        }
        this.dirty = true;
        this.phase = 5;
    }

    public void drawBottomImage(Graphics graphics) {
        graphics.setClip(0, 0, 132, 176);
        // Placed at world (273,767), the same x as the frame and top image.
        graphics.drawImage(this.bottomImage, 273 - this.scrollX, 767 - this.scrollY, Graphics.TOP | Graphics.LEFT);
    }

    public void drawTopImage(Graphics graphics) {
        graphics.setClip(0, 0, 132, 176);
        graphics.drawImage(this.topImage, 273 - this.scrollX, 4 - this.scrollY, Graphics.TOP | Graphics.LEFT);
    }
}
