/*
 * Lays out text in a bordered, rounded box with a scrollbar and draws it with a bitmap font strip.
 * A branch also exists for the device Font. loadFont fills the per-character width and offset
 * tables that measuring, wrapping and drawing all read. wrapText then splits the text into lines
 * and sizes the scroll thumb, and paint or paintWithFont draws the visible window of lines.
 * scrollUp and scrollDown shift that window by scrollStep and move the thumb in step with it. So
 * loadFont and wrapText must run before any painting.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPager {

    private Font font = Font.getDefaultFont();
    private boolean systemFont;
    private int textColor;

    private int height;
    private int width;
    private int x;
    private int top;
    private int cornerRadius;
    private int topPadding;
    private int leftPadding;
    private int fillColor;
    private int borderColor;
    private int borderWidth;
    private boolean backgroundVisible;
    private boolean scrollbarVisible;
    private int scrollX;
    private int scrollY;
    private int padding;
    private int scrollWidth;
    /**
     * Side length of the square end caps: scrollWidth minus one padding on each side, so 8 gives
     * 6.
     */
    private int thumbSize;
    private int trackColor;
    private int thumbColor;
    private int thumbFillColor;
    /**
     * Y of the movable thumb; it is moved incrementally by the scroll methods, not recomputed from
     * firstLine.
     */
    private int thumbY;
    private int thumbHeight;
    private int thumbGap;
    private int trackHeight;
    private int charSpacing;
    private int lineSpacing;
    /**
     * A space marks a possible wrap point; the character itself is dropped from the wrapped lines.
     */
    private static char wordSeparator = ' ';
    /**
     * '#' forces a line break and is dropped from the output.
     */
    private static char lineBreakChar = '#';

    private int lineCount;
    private int visibleLines;
    private int firstLine;
    /**
     * Number of lines moved per scroll call; zero or less disables scrolling.
     */
    private int scrollStep;
    private String lines[];

    private byte charHeight;
    private Image fontImage;
    /**
     * Indexed directly by char code, so only codes 0 to 255 can be measured; codes never loaded
     * keep width 0.
     */
    private byte charWidths[] = new byte[256];
    /**
     * X position of each glyph within fontImage.
     */
    private short charOffsets[] = new short[256];

    /**
    * ToggleBackgroundVisibility
    */

    public void toggleBackground() {
        backgroundVisible = !backgroundVisible;
    }

    /**
    * ToggleScrollbarVisibility
    */

    public void toggleScrollbar() {
        scrollbarVisible = !scrollbarVisible;
    }

    /**
    * get Top
    */

    public int getY() {
        return top;
    }

    /**
    * get Height
    */

    public int getHeight() {
        return height;
    }

    public TextPager(int glyphs[], int widths[], byte charHeight,
            Image fontImage) {
        loadFont(glyphs, widths, charHeight, fontImage);
    }

    /**
    * constructor:TextPager with rectangle border, background color, scrollbar
    */
    public TextPager(int x,
                    int top,
                    int width,
                    int height,
                    int cornerRadius,
                    int borderWidth,
                    int fillColor,
                    int borderColor,
                    int scrollWidth) {
        this.x = x;
        this.top = top;
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;

        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        // Text insets default to the border width until changed by the setters.
        setTopPadding(borderWidth);
        setLeftPadding(borderWidth);

        /*Thumb settings start*/
        this.padding = 1;
        this.scrollWidth = scrollWidth;
        this.thumbSize = scrollWidth - (padding << 1);
        /*Thumb settings end*/
        this.scrollY = top;
        this.trackHeight = height;
        // The scrollbar column sits inside the right edge of the box.
        this.scrollX = x + width - scrollWidth;
        this.trackColor = 0x111111;
        this.thumbColor = 0xff6600;
        this.thumbFillColor = thumbColor;
        this.backgroundVisible = true;
        this.scrollbarVisible = true;
    }

    /**
     * Works in two passes that must branch identically. The first counts lines and prints each to
     * standard output, then the array is sized from that count. The second pass repeats the same
     * walk to fill the array, so any change to one loop must be made to the other.
     */
    public void wrapText(String text, int spacing, int lineGap, int step) {
        this.charSpacing = spacing;
        this.lineSpacing = lineGap;
        this.scrollStep = step;

        // Integer division: height 100, charHeight 10 and lineGap 2 give 8 visible lines;
        // charHeight comes from loadFont, so a zero sum here would throw ArithmeticException.
        visibleLines = height / (charHeight + lineGap);
        firstLine = 0;
        // The thumb starts just below the top end cap.
        thumbY = top + thumbSize + (padding << 1);

        int substrWidth = 0; // width of word or string of words
        int front = 0; // word start position
        int back = 0; // word end position or last to fit position
        int i = 0; // string incrementor
        lineCount = 0; // line counter

        /*Counting lines loop start*/
        int wrapWidth = (width - scrollWidth);
        // Wrapping width excludes the scrollbar column.
        for (; i < text.length(); ++i) {
            // Each character, separators included, adds its glyph width plus the spacing.
            substrWidth += charWidths[text.charAt(i)] + charSpacing;
            // Break decisions are made only at a space or '#'; a long run without either is never
            // split mid-word.
            if (text.charAt(i) == wordSeparator
                    || text.charAt(i) == lineBreakChar) { // word, linebreak
                if ((substrWidth < wrapWidth)
                        && (text.charAt(i) != lineBreakChar)) { // fits current line
                    back = i;
                } else { // does not fit
                    // If no earlier space fitted on this line, the break is taken at the current
                    // character even though the line overflows.
                    if (back <= front) { // no word end fit on this line
                        back = i;
                    }
                    // next line
                    System.out
                            .println(text.substring(front,
                                    back));
                    substrWidth = 0;
                    // Scanning resumes just after the break point, so characters after back are
                    // measured again for the next line.
                    front = back + 1;
                    i = front;
                    lineCount++;
                }
            }
        }

        /*Check last line*/
        if (substrWidth > 0) {
            // The leftover text becomes two lines when it overflows and a space fitted earlier,
            // split at that space; otherwise it becomes one line.
            if (substrWidth > wrapWidth && back > front) {
                // 2 more lines
                System.out
                        .println(text.substring(front,
                                back));
                System.out
                        .println(text.substring(back + 1,
                                text.length()));
                lineCount += 2;
            } else {
                // 1 more line
                System.out
                        .println(text.substring(front,
                                text.length()));
                lineCount++;
            }
        }
        /*Counting lines loop end*/

        // initialize line array
        lines = new String[lineCount];

        /*Text loop start*/
        wrapWidth = (width - scrollWidth);
        // Resets the scan state so this pass reproduces the counting pass exactly.
        substrWidth = 0;
        i = 0;
        front = 0;
        back = 0;
        int lineNum = 0;
        /*Calculate the thumb height*/
        if (lineCount - visibleLines > 0 && scrollStep > 0) {
            // The track, minus four paddings and both caps, is shared among the scroll positions.
            // With height 100, padding 1 and thumbSize 6, 84 pixels remain. With 20 lines, 8
            // visible and step 2, there are 12 / 2 + 1 = 7 positions, giving a thumb height of 12.
            thumbHeight = (height - (padding << 2) - (thumbSize << 1))
                    / (((lineCount - visibleLines) / scrollStep) + 1);
        } else {
            // When the text fits or scrolling is off, the thumb has zero height.
            thumbHeight = 0;
        }
        for (; i < text.length(); ++i) {
            substrWidth += charWidths[text.charAt(i)] + charSpacing;

            if (text.charAt(i) == wordSeparator
                    || text.charAt(i) == lineBreakChar) // word
            {
                if (substrWidth < wrapWidth
                        && (text.charAt(i) != lineBreakChar)) {
                    back = i;
                } else // does not fit?
                {
                    if (back <= front) { // no word end fit on this line
                        back = i;
                    }
                    // next line
                    lines[lineNum] = text.substring(front,
                            back);
                    substrWidth = 0;
                    front = back + 1;
                    i = front;
                    lineNum++;
                }
            }
        }

        /*Check last line*/
        if (substrWidth > 0) {
            // The last one or two lines go to fixed indices at the end of the array, matching the
            // count from the first pass.
            if (substrWidth > wrapWidth && back > front) {
                // 2 more lines
                lines[lineCount - 2] = text.substring(front,
                        back);
                lines[lineCount - 1] = text.substring(back + 1,
                        text.length());
            } else {
                // 1 more line
                lines[lineCount - 1] = text.substring(front,
                        text.length());
            }
        }
        /*Text loop end*/
    }

    /**
     * Glyphs are assumed to sit side by side in fontImage in array order. With widths 6 and 6
     * first, the first glyph starts at x 0, the second at 6 and the third at 12. glyphs and widths
     * must be the same length and every code below 256.
     */
    public void loadFont(int glyphs[], int widths[], byte charHeight,
            Image fontImage) {
        this.fontImage = fontImage;
        this.charHeight = charHeight;

        int xOffset = 0;

        for (int i = 0; i < glyphs.length; ++i) {
            int glyph = glyphs[i];

            charWidths[glyph] = (byte) widths[i];
            charOffsets[glyph] = (short) xOffset;

            xOffset += charWidths[glyph];
        }
    }

    /**
     * Each character is drawn by clipping to its own cell. For the bitmap font, the whole strip is
     * drawn shifted left by that glyph's offset, so only that glyph shows inside the clip. The
     * clip is trimmed at the box's right, top and bottom edges, so edge glyphs are cut. The last
     * glyph's clip stays set on g afterwards.
     */
    public void drawClipped(Graphics g, int offset, int yOffset, String text,
            int spacing) {
        int xOffset = 0;
        int xPos = offset; // don't modify this param
        int modClipWidth = 0;
        int modYOffset = 0;
        int modClipHeight = 0;
        /*Bottom clip limit based on pager size*/
        int clipBottom = top + height;
        /*Right clip limit based on pager size*/
        int clipRight = x + width;

        // Device-font branch: widths come from the Font, but the clip height still uses
        // charHeight.
        if (systemFont) {
            for (int i = 0; i < text.length(); ++i) {
                int modulateWidth = font.charWidth(text.charAt(i));
                xPos = offset + xOffset;
                modClipWidth = modulateWidth;
                modClipHeight = charHeight;
                modYOffset = yOffset;

                /*Stop once a glyph starts left of the pager*/
                if (xPos < x) {return;}

                // Trims the clip at the right edge: with clipRight 120, a 6-wide glyph at x 117
                // keeps 3 pixels.
                if ((xPos + modClipWidth) > clipRight)
                    modClipWidth -= (xPos + modClipWidth) - clipRight;

                /*If draw goes off bottom or top adjust height*/
                if (yOffset < top) {
                    // A row starting above the box has its clip moved down and shortened by the
                    // overhang, so only the part inside shows.
                    modYOffset += top - yOffset;
                    modClipHeight -= top - yOffset;
                } else if ((yOffset + modClipHeight) > clipBottom) {
                    modClipHeight -= (yOffset + modClipHeight)
                            - clipBottom;
                }

                g.setClip(xPos, modYOffset, modClipWidth,
                        modClipHeight);
                // Drawn at the unadjusted yOffset; only the clip hides the part outside the box.
                g.drawChar(text.charAt(i), xPos,
                        yOffset, Graphics.LEFT | Graphics.TOP);
                xOffset += modulateWidth + spacing;
            }
        } else {
            for (int i = 0; i < text.length(); ++i) {
                int modulateWidth = charWidths[text.charAt(i)];
                xPos = offset + xOffset;
                modClipWidth = modulateWidth;
                modClipHeight = charHeight;
                modYOffset = yOffset;

                /*Stop once a glyph starts left of the pager*/
                if (xPos < x) {
                    // A glyph starting left of the box ends the whole line, as happens when
                    // centerOffset is negative for over-wide text.
                    return;
                }

                if ((xPos + modClipWidth) > clipRight) {
                    modClipWidth -= (xPos + modClipWidth) - clipRight;
                }
                /*If draw goes off bottom or top adjust height*/
                if (yOffset < top) {
                    modYOffset += top - yOffset;
                    modClipHeight -= top - yOffset;
                } else if ((yOffset + modClipHeight) > clipBottom) {
                    modClipHeight -= (yOffset + modClipHeight)
                            - clipBottom;
                }
                // Same edge trimming as the device-font branch, applied to the bitmap glyph cell.
                g.setClip(xPos, modYOffset, modClipWidth,
                        modClipHeight);
                // Shifting the strip left by the glyph's offset places that glyph at xPos.
                g.drawImage(fontImage,
                        xPos - charOffsets[text.charAt(i)],
                        yOffset, Graphics.LEFT | Graphics.TOP);
                xOffset += modulateWidth + spacing;
            }
        }
    }

    /*Draws bitmap font text without clipping to the pager bounds*/
    public void drawText(Graphics g, int offset, int yOffset, String text,
            int spacing) {
        // Unlike drawClipped, each clip covers only the glyph's own cell, with no trimming against
        // the box.
        int xOffset = 0;
        int xPos = offset; // don't modify this param
        int modClipWidth = 0;
        int modYOffset = 0;
        int modClipHeight = 0;

        {
            for (int i = 0; i < text.length(); ++i) {
                int modulateWidth = charWidths[text.charAt(i)];
                xPos = offset + xOffset;
                modClipWidth = modulateWidth;
                modClipHeight = charHeight;
                modYOffset = yOffset;

                g.setClip(xPos, modYOffset, modClipWidth,
                        modClipHeight);
                g.drawImage(fontImage,
                        xPos - charOffsets[text.charAt(i)],
                        yOffset, Graphics.LEFT | Graphics.TOP);
                xOffset += modulateWidth + spacing;
            }
        }
    }

    /**
     * Precondition: wrapText has filled lines. Row i is drawn at top + topPadding + i ×
     * (charHeight + lineSpacing).
     */
    public void paint(Graphics g) {
        drawBackground(g);
        // Text shorter than the window paints only lineCount rows, so lines is never read past its
        // end.
        int linesToPaint = visibleLines;
        if (lineCount < visibleLines)
            linesToPaint = lineCount;

        for (int i = 0; i < linesToPaint; ++i) {
            drawClipped(g, x + leftPadding, top + topPadding
                    + (i * (charHeight + lineSpacing)), lines[firstLine + i],
                    charSpacing);
        }
    }

    /**
     * Same layout as paint, but each line is centred horizontally and the text colour and font are
     * set first.
     */
    public void paintWithFont(Graphics g) {
        drawBackground(g);
        int linesToPaint = visibleLines;
        if (lineCount < visibleLines)
            linesToPaint = lineCount;
        {
            g.setColor(textColor);
            g.setFont(font);
            for (int i = 0; i < linesToPaint; ++i) {
                drawClipped(g, x + leftPadding
                        + centerOffset(lines[firstLine + i]),
                        top
                                + topPadding
                                + (i * (charHeight + lineSpacing)),
                        lines[firstLine + i], charSpacing);
            }
        }
    }

    /**
     * Includes spacing after the last character too: "AB" at width 6 each with spacing 1 measures
     * 14.
     */
    public int measureWidth(String text) {
        int width = 0;
        if (systemFont) {
            for (int i = 0; i < text.length(); ++i) {
                width += font.charWidth(text.charAt(i)) + charSpacing;
            }
        } else {
            for (int i = 0; i < text.length(); ++i) {
                width += charWidths[text.charAt(i)] + charSpacing;
            }
        }
        return width;
    }

    /**
     * Always uses the bitmap widths, with a caller-supplied spacing instead of charSpacing.
     */
    public int measureWidthSpaced(String text, int spacing) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += charWidths[text.charAt(i)] + spacing;
        }
        return width;
    }

    /**
     * Half the free width beside the text: box 120, scrollbar 8 and text 60 give 26; text wider
     * than the area yields a negative shift.
     */
    private int centerOffset(String text) {
        int widthDiff = (width - scrollWidth - measureWidth(text));
        return widthDiff >> 1;
    }

    public void scrollUp() {
        // Scrolling is disabled when the step is zero or negative.
        if (scrollStep <= 0) {
            return;
        }
        firstLine -= scrollStep;
        // The thumb moves one thumb height per step, plus thumbGap.
        thumbY -= thumbHeight + thumbGap;
        // firstLine and the thumb are clamped separately, so at the top both stop at their limits.
        if (firstLine < 0) {
            firstLine = 0;
        }
                /*Cap the thumb with respect to the pager's top*/
        if (thumbY < scrollY + thumbSize + (padding << 1)) {
            // Keeps the thumb below the top end cap.
            thumbY = scrollY + thumbSize + (padding << 1);
        }
    }

    public void scrollDown() {
        if (scrollStep <= 0) {
            return;
        }
        firstLine += scrollStep;
        thumbY += thumbHeight + thumbGap;
        // Caps the window so its last row is the last line.
        if ((lineCount - (firstLine + visibleLines)) <= 0) {
            firstLine = lineCount - visibleLines;
        }
        // When there are fewer lines than the window holds, the cap above goes negative, so the
        // window stays at 0.
        if (firstLine < 0) {
            firstLine = 0;
        }
                /*Cap the thumb with respect to the track's bottom*/
        int lowerThumbLimit = scrollY + trackHeight - (thumbHeight + padding)
                - (thumbSize + padding);
        // The limit keeps the thumb above the bottom cap. With scrollY 0, track 100, thumbHeight
        // 12, padding 1 and thumbSize 6, the limit is 80: the thumb ends at 92 and the cap fills
        // 93 to 98.
        if (thumbY > lowerThumbLimit) {
            thumbY = lowerThumbLimit;
        }
    }

    public void setTopPadding(int padding) {
        topPadding = padding;
    }

    public void setLeftPadding(int padding) {
        leftPadding = padding;
    }

    private void drawBackground(Graphics g) {
        // A hidden background still shows the scrollbar.
        if (!backgroundVisible) {
            drawScrollbar(g);
            return;
        }
        g.setClip(x, top, width, height);
        g.setColor(borderColor);
        // The border is a full rounded rectangle, and the fill below is inset by borderWidth on
        // every side, leaving a ring of border colour.
        g.fillRoundRect(x, top, width, height, cornerRadius, cornerRadius);

        g.setColor(fillColor);
        g.fillRoundRect(x + borderWidth, top + borderWidth, width
                - (borderWidth << 1), height - (borderWidth << 1),
                cornerRadius, cornerRadius);
        drawScrollbar(g);
    }

    /**
     * Draws the track, then the two square end caps at its top and bottom, then the thumb at
     * thumbY, all confined to the scrollbar column.
     */
    private void drawScrollbar(Graphics g) {
        if (!scrollbarVisible) {
            return;
        }
        g.setClip(scrollX, scrollY, scrollWidth, height);
        g.setColor(trackColor);
        g.fillRect(scrollX, scrollY, scrollWidth, trackHeight);

        g.setColor(thumbColor);
        g.fillRect(scrollX + padding, scrollY + padding, thumbSize, thumbSize);
        g
                .fillRect(scrollX + padding, scrollY + trackHeight - thumbSize
                        - padding, thumbSize, thumbSize);

        g.setColor(thumbFillColor);
        // A zero thumbHeight draws nothing here.
        g.fillRect(scrollX + padding, thumbY, thumbSize, thumbHeight);
    }

}
