/*
 * Drives the game's non-gameplay screens: the splash and title sequence, the music question, the
 * main and settings menus, help and about text, the high score table with name entry, the pause
 * dialog and the loading bar. The integer state selects what paint draws and how handleKey reacts.
 * setState loads a screen's images and fonts and then sets state, keeping active false meanwhile
 * so paint skips the half-built screen. Several screens move on from inside paint, through
 * timeouts, the menu scroll animation or loading progress, and each of them requests another
 * repaint to keep frames coming. Loading is staged across frames by updateLoading, which finally
 * hands control to the game or back to the menus through the parent canvas's state field.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen implements GameData
{
	GameScreen canvas;
	ResourceLoader loader;
	
	// Menu animation & text
	private int tick, menuTop;
	private Image backgroundImage;
	/**
	 * False while setState swaps resources, and paint draws nothing until setState sets it back to
	 * true at its end.
	 */
	private boolean active;

	/**
	 * state is the screen now shown; nextState is the screen to open once a menu hide animation or
	 * the loading overlay finishes.
	 */
	public int state, nextState;
	private boolean vibrationOn;
	/**
	 * selectedIndex is kept within firstIndex..itemCount-1 by moveSelection; both menu setups set
	 * firstIndex to 0.
	 */
	private int selectedIndex, itemCount, firstIndex;
	private Image[] menuItemImages;

	public Image logoImage;
	private String[] menuLabels;
	private int[] labelX, labelY;
	private boolean[] itemEnabled;
	/**
	 * activeIndex is the last menu row drawn (drawMenu loops 0..activeIndex, so -1 draws none).
	 * scrollState is 236 before setup, 237 while revealing, 238 while hiding and 239 when idle, as
	 * tested by prepareMenu, beginScrollUp and drawMenu.
	 */
	private int activeIndex, scrollState;

	private TextPager titleFont, textFont, highlightFont;
	private Font systemFont;
	
	/**
	 * Filled step by step by updateLoading; it runs past 100, and the screen switch happens only
	 * once it exceeds 120.
	 */
	public int loadProgress;

	public int imageX, imageY;
	private int imageTargetY;
	/**
	 * Set when a timed screen opens; paint compares it with the clock to leave states 13, 15 and
	 * 241 after 5000 ms.
	 */
	private long startTime;
	private int scrollTarget;
	
	private boolean blinkOn;
	/**
	 * Counts down once per drawDialogBox call and flips blinkOn each time it drops below zero.
	 */
	private int blinkCounter;
	public boolean yesSelected;
	private int yesX, noX;
	private int yesY, noY;
	
	public Image softKeyImage;

	public boolean dirty = false;

	private HighScoreTable highScores;
	private int highScoreOffset, highScoreTotal;
	private int rowCount, rowStep;
	/**
	 * editRow is the slot findSlot returned for newScore; at -1 or below no name is being entered
	 * and handleKey ignores the edit keys.
	 */
	private int editRow, newScore;
	/**
	 * The name being typed, always six characters; its default 'A' matches charIndex 0 in the
	 * alphabet string used by handleKey.
	 */
	private char[] nameChars = {
								'A', 'A', 'A', 'A', 'A', 'A'
								};
	private int charIndex, cursorPos;

	public MenuScreen(GameScreen parent)
	{
		// Store parent and resource loader
		canvas = parent;
		loader = new ResourceLoader(parent.midlet);
		
		// Default font instance
		systemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// Allocate arrays for labels and item data
		labelX = new int[6];
		labelY = new int[6];
		itemEnabled = new boolean[6];
		
		yesSelected = true;
		
		active = false;
	}

	public void paint(Graphics g)
	{
		// Skips drawing while setState is still replacing images and fonts.
		if (!active)
		{
			return;
		}
		
		// Render based on current state
		switch (state)
		{
			case 3: // Help screen
				// Background + soft key image
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(softKeyImage, 115, 170, Graphics.TOP | Graphics.LEFT);

				// Clip + draw logo (scrollable)
				g.setClip(0, 43, 132, textFont.getY() - 45 + textFont.getHeight() + 4);
				g.drawImage(logoImage, 0, 43, Graphics.TOP | Graphics.LEFT);
				// When the visible area is taller than the logo image, a second copy is drawn
				// directly below it to fill the rest.
				if (textFont.getY() - 45 + textFont.getHeight() + 4 > logoImage.getHeight())
				{
					g.drawImage(logoImage, 0, 45 + logoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}

				// Header text on logo
				titleFont.drawText(g, (132 - titleFont.measureWidth("HILFE")) >> 1, 45, "HILFE", 0);

				// Body text
				textFont.paint(g);
				break;

			case 4: // About screen
				// Background + soft key image
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(softKeyImage, 115, 170, Graphics.TOP | Graphics.LEFT);

				// Clip + draw logo
				g.setClip(0, 43, 132, 101);
				g.drawImage(logoImage, 0, 43, Graphics.TOP | Graphics.LEFT);
				if (textFont.getY() - 45 + textFont.getHeight() + 4 > logoImage.getHeight())
				{
					g.drawImage(logoImage, 0, 45 + logoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}

				// Header text on logo
				titleFont.drawText(g, (132 - titleFont.measureWidth("COPY-RIGHT")) >> 1, 45, "COPY-RIGHT", 0);

				// About text
				textFont.paintWithFont(g);
				break;

			case 5: // Settings menu
				// Background + soft key image + menu
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(softKeyImage, 115, 170, Graphics.TOP | Graphics.LEFT);
				drawBackground(g);

				titleFont.drawText(g, (132 - titleFont.measureWidth("EINSTELLUNGEN")) >> 1, 45, "EINSTELLUNGEN", 0);
				drawMenu(g);
				break;

			case 6: // Highscore
				// Background + soft key image
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(softKeyImage, 115, 170, Graphics.TOP | Graphics.LEFT);
				highScores.getSize();
				int rowSpacing = 4;

				// Clip + draw logo (scrollable, height varies with row count)
				g.setClip(0, 43, 132, 13 + (7 + rowSpacing) * rowCount);
				g.drawImage(logoImage, 0, 43, Graphics.TOP | Graphics.LEFT);
				// Each row takes 7 + 4 = 11 pixels below a 13-pixel header, so five rows give a
				// clip height of 13 + 55 = 68.
				if (13 + (7 + rowSpacing) * rowCount > logoImage.getHeight())
				{
					g.drawImage(logoImage, 0, 45 + logoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}

				// Header text on logo
				titleFont.drawText(g, (132 - titleFont.measureWidth("HIGHSCORE")) >> 1, 45, "HIGHSCORE", 0);

				// Highscore rows
				for (int i = 0; i < rowCount; i++)
				{
					int entryIndex = highScoreOffset + i;

					String playerName = highScores.getName(entryIndex);
					String playerScore = Integer.toString(highScores.getScore(entryIndex));

					// The row being edited shows nameChars and newScore instead of the stored
					// entry.
					if (i == editRow)
					{
						
						// The rank is right-aligned against the width of one digit, x = 20 +
						// w("2") - w(rank), so rank 10 starts further left and the ". " column
						// stays aligned.
						textFont.drawText(g, 20 + textFont.measureWidth("2") - textFont.measureWidth(Integer.toString(entryIndex+1)), 58 + (7 + rowSpacing) * i, Integer.toString(entryIndex + 1) + ". " + String.valueOf(nameChars),0);
						
						// Scores are right-aligned 20 pixels in from the right edge.
						textFont.drawText(g, 132 - textFont.measureWidth(Integer.toString(newScore)) - 20, 58 + (7 + rowSpacing) * i, Integer.toString(newScore),0);
						// The rank width cancels out, leaving 20 + w("2") + w(". "); the loop then
						// adds the width of each character before the cursor, e.g. cursorPos 2
						// adds nameChars[0] and nameChars[1].
						int cursorX = 20 + textFont.measureWidth("2") - textFont.measureWidth(Integer.toString(entryIndex+1)) + textFont.measureWidth(Integer.toString(entryIndex + 1)) + textFont.measureWidth(". ");

						for (int k = 0; k < cursorPos; k++)
						{
							cursorX += textFont.measureWidth(String.valueOf(nameChars[k]));
						}
						// Overdraws the character under the cursor in the highlight font.
						highlightFont.drawText(g,cursorX, 58 + (7 + rowSpacing) * i, String.valueOf(nameChars[cursorPos]),0);

					}
					else
					{
						textFont.drawText(g, 20 + textFont.measureWidth("2") - textFont.measureWidth(Integer.toString(entryIndex+1)), 58 + (7 + rowSpacing) * i, Integer.toString(entryIndex + 1) + ". " + playerName,0);
						textFont.drawText(g, 132 - textFont.measureWidth(playerScore) - 20, 58 + (7 + rowSpacing) * i, playerScore,0);
					}
				}
				break;
				
				// Pause dialog: blacks out exactly the panel area drawDialogBox uses for
				// (20,67,92,42), namely 12,59 at 108x66, and draws the title above it without
				// clearing the rest of the screen.
				case 8:
					g.setClip(0, 0, 132, 176);
					g.setColor(0x000000);
					g.fillRoundRect(12, 59, 108, 66, 20, 20);
					highlightFont.drawText(g,((132-highlightFont.measureWidth("PAUSE"))>>1), 39,"PAUSE",0);
					drawDialogBox(g, 20, 67, 92, 42);
					// Repainting every frame keeps the choice blinking.
					canvas.repaint();
					break;
					
			case 9: // Main menu
				// Background + full menu
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				
				drawMenu(g);
				break;

			case 11: // Loading overlay
				// Progress bar
				g.setClip(0, 176 - 20, 132, 16);
				g.setColor(0x000000);
				g.fillRect(0, 176 - 20, 132, 16);
				g.setColor(0xFFFFFF);
				g.fillRect(0, 176 - 19, 132, 14);
				g.setColor(0x000000);
				g.fillRect(0, 176 - 18, 132, 12);
				g.setColor(0xFF0000);
				// The bar width scales with progress, so 50 gives 66 pixels; values over 100 give
				// more than 132, but the clip set above holds them inside the strip.
				g.fillRect(0, 176 - 17, 132 * loadProgress / 100, 10);
				// Loading advances one step per painted frame, and the repaint keeps frames coming
				// until updateLoading changes state.
				updateLoading();
				canvas.repaint();
				break;

			case 13: // Splash screen
				g.setClip(0, 0, 132, 176);
				g.setColor(0x000000);
				g.fillRect(0, 0, 132, 176);
				g.drawImage(backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				// Start-up chain: splash 13 moves to splash 241 after 5 s, 241 moves to the music
				// question 14, and the title 15 moves to the menu.
				if (System.currentTimeMillis() - startTime > 5000L)
				{
					setState(241);
				}
				canvas.repaint();
				break;

				
			case 14: // Music Dialog (yes/no)
				g.setClip(0, 0, 132, 176);
				g.setColor(0x000000);
				g.fillRect(0, 0, 132, 176);
				
				drawDialogBox(g, 20, 67, 92, 42);
				canvas.repaint();
				break;

			case 15: // Title screen
				g.setClip(0, 0, 132, 176);
				g.setColor(0x000000);
				g.fillRect(0, 0, 132, 176);
				g.drawImage(backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);

				if (System.currentTimeMillis() - startTime > 5000L)
				{
					setState(9);
				}
				canvas.repaint();
				break;
				
			case 241: // Second splash screen
				g.setClip(0, 0, 132, 176);
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 132, 176);
				g.drawImage(backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				if (System.currentTimeMillis() - startTime > 5000L)
				{
					setState(14);
				}
				canvas.repaint();
				break;
		}
	}

	/**
	 * Dispatches a key press by the current screen; menu activation only takes effect while the
	 * scroll animation is idle.
	 */
	public void handleKey(int keyCode)
	{
		// Base handling on current state
		switch (state)
		{
			case 3:
				// Help screen
				if (keyCode == -4)
				{
					// Key code -4 leaves help for the settings menu, while in About it returns to
					// the main menu.
					setState(5);
					break;
				}
				if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
				{
					// Scrolling is handled by the pager; the repaint shows the new position.
					textFont.scrollUp();
					canvas.repaint();
					break;
				}
				if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
				{
					textFont.scrollDown();
					canvas.repaint();
				}
				break;

			case 4:
				// About screen
				if (keyCode == -4)
				{
					setState(9);
					break;
				}
				if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
				{
					textFont.scrollUp();
					canvas.repaint();
					break;
				}
				if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
				{
					textFont.scrollDown();
					canvas.repaint();
				}
				break;

			case 5:
				// Settings menu navigation
				moveSelection(keyCode);
				
				// Soft key: back to main menu
				if (keyCode == -4)
				{
					// The selection is moved before this check, so key code -4 still exits even if
					// it also matched a direction.
					setState(9);
					break;
				}
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					// Enter: toggle selected option
					switch (selectedIndex)
					{
						// beginScrollUp only starts the hide animation; drawMenu calls
						// setState(nextState) once the rows are hidden.
						case 0:
							// Show help
							nextState = 3;
							beginScrollUp();
							break;

						case 1:
							// Toggle music
							canvas.sound.enabled = !canvas.sound.enabled;
							if (canvas.sound.enabled)
							{
								menuLabels[1] = "MUSIK AN";
								canvas.sound.playLoop(0, canvas.sound.loopCount);
							}
							else
							{
								menuLabels[1] = "MUSIK AUS";
								// enabled is set true just for the stopTrack call and then
								// restored to false.
								canvas.sound.enabled = true;
								canvas.sound.stopTrack(0);
								canvas.sound.enabled = false;
							}
							break;

						case 2:
							// Toggle vibration
							vibrationOn = !vibrationOn;
							menuLabels[2] = vibrationOn ? "VIBRATION AN" : "VIBRATION AUS";
							break;

						case 3:
							// Back to main menu
							nextState = 9;
							beginScrollUp();
							break;
					}
				}
				break;

			case 6:
				// Highscore navigation
				if (keyCode == -4)
				{
					setState(9);
					break;
				}
				// After the name is stored (or when the score made no slot), only key code -4 does
				// anything.
				if (editRow <= -1)
				{
					break;
				}
				if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
				{
					// up: previous character
					charIndex--;
					if (charIndex<0)
					{
						// Moving up from 'A' wraps to the last character, the space at index 36.
						charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length()-1;
					}
					nameChars[cursorPos] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex);
					break;
				}
				if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
				{
					// down: next character
					charIndex++;
					// Moving down past the space wraps back to 'A'.
					if (charIndex>="ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length())
					{
						charIndex = 0;
					}
					nameChars[cursorPos] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex);
					break;
				}
				if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT)
				{
					//left
					cursorPos--;
					// The cursor stops at the ends of the six-character name rather than wrapping.
					if (cursorPos<0)
					{
						cursorPos=0;
					}
					// Re-syncs charIndex with the character now under the cursor, so the next up
					// or down continues from that character.
					charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(nameChars[cursorPos]);
					break;
				}
				if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT)
				{
					//right
					cursorPos++;
					if (cursorPos>=nameChars.length)
					{
						cursorPos=nameChars.length-1;
					}
					charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(nameChars[cursorPos]);
					break;
				}
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					//fire
					highScores.insertEntry(String.valueOf(nameChars),newScore);
					// Ends editing so further edit keys are ignored, and clears newScore.
					editRow = -1;
					newScore = 0;
					break;
				}

				break;

			case 8:
				// Pause menu (yes/no)
				if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT)
				{
					// Left or right on either side flips the choice, since there are only two.
					yesSelected = !yesSelected;
					canvas.repaint();
				}
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					if (yesSelected)
					{
						// Yes: leave the game and return to the menu
						active = false;
						canvas.releaseResources();
						// state is set to 12 before setState(9) so that its case 9 takes the
						// startLoading path and reloads the menu assets that were released before
						// the game.
						canvas.state = 2;
						state = 12;
						// Clearing the points keeps the end of loading from opening the high score
						// table.
						canvas.totalPoints = 0;
						setState(9);
					}
					else
					{
						// No: resume the game
						canvas.state = 1;
						// Only the canvas state changes; this screen's state stays 8.
						canvas.onRestore();
					}
				}
				break;

			case 9:
				// Main menu
				moveSelection(keyCode);
				
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					switch (selectedIndex)
					{
					case 0:
						nextState = 12;
						beginScrollUp();
						break;
					case 1:
						nextState = 5;
						beginScrollUp();
						break;
					case 2:
						nextState = 6;
						beginScrollUp();
						break;
					case 3:
						nextState = 4;
						beginScrollUp();
						break;
					case 4:
						// Ends the MIDlet through destroyApp(false).
						canvas.midlet.destroyApp(false);
						break;
					}
				}
				break;

			case 13:
				// Splash screen
				if (imageY >= imageTargetY)
				{
					// The first key sets imageTargetY to 176 once imageY has reached its target;
					// paint leaves this screen only through the 5-second timeout.
					imageTargetY = 176;
				}
				break;

			case 14:
				// Music Dialog (yes/no)
				if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT)
				{
					yesSelected = !yesSelected;
					canvas.repaint();
				}
				if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
				{
					if (yesSelected)
					{
						// Either choice opens the title screen; only the sound flag differs.
						canvas.sound.enabled = true;
						setState(15);
					}
					else
					{
						canvas.sound.enabled = false;
						setState(15);
					}
				}
				break;

			case 15:
				// Title screen - skip to the menu once shown long enough
				if (System.currentTimeMillis() - startTime > 2500L)
				{
					// Keys skip the title only after 2.5 s; paint leaves it on its own after 5 s.
					setState(9);
				}
				break;
				
			case 241:
				// Second splash screen
				if (imageY >= imageTargetY)
				{
					imageTargetY = 176;
				}
				break;
		}
	}

	/**
	 * Drops the menu's images and fonts, which the state-9 loading phases rebuild; updateLoading
	 * calls this before the game is loaded.
	 */
	public void releaseImages()
	{
		// Null out references to allow GC to free resources
		logoImage = null;
		backgroundImage = null;
		menuItemImages = null;
		titleFont = null;
		textFont = null;
		highlightFont = null;

		// Encourage garbage collection
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		loader.pause(100);
		runtime.gc();
	}

	/**
	 * Draws rows 0..activeIndex and steps the reveal or hide animation once per call, so the
	 * animation speed follows the paint rate.
	 */
	private void drawMenu(Graphics g)
	{
		// Paint visible menu items
		for (int i = 0; i <= this.activeIndex; i++)
		{
			// Clip to item bounds (one row)
			g.setClip(0, this.labelY[i], this.menuItemImages[0].getWidth(), this.menuItemImages[0].getHeight());

			// Item frame (selected vs not)
			if (i == this.selectedIndex)
			{
				// Frame image 1 marks the selected row, frame 0 the others.
				g.drawImage(this.menuItemImages[1], 0, this.labelY[i], Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(this.menuItemImages[0], 0, this.labelY[i], Graphics.TOP | Graphics.LEFT);
			}

			// Item label
			titleFont.drawText(g, 0 + this.labelX[i], this.labelY[i] + 3, this.menuLabels[i], 0);
		}

		// Animate the scroll state over a few ticks
		if (this.scrollState == 237)
		{
			// Revealing more items
			if (this.tick-- < 0)
			{
				// tick starts at 0, so the first call only drops it to -1 and the second passes
				// the test, making each step take two frames. For five items, rows 1..4 appear in
				// turn, then the fifth step reaches 5, is clamped to 4 and stops at 239.
				this.tick = 0;
				this.activeIndex++;

				// When all items are revealed, stop scrolling
				if (this.activeIndex >= this.itemCount)
				{
					this.activeIndex = this.itemCount - 1;
					this.scrollState = 239;
				}
			}
		}
		else if (this.scrollState == 238)
		{
			// Hiding items
			if (this.tick-- < 0)
			{
				this.tick = 0;
				this.activeIndex--;

				// When first item reached, stop scrolling
				if (this.activeIndex < this.firstIndex - 1)
				{
					// Hiding steps down to firstIndex - 1 (-1 draws nothing); the extra step to -2
					// is clamped back, and only then does setState open the chosen screen.
					this.activeIndex = this.firstIndex - 1;
					this.scrollState = 239;
					
					// Switch to the next state once hidden
					setState(this.nextState);
				}
			}
		}

		// Request a repaint for smooth scrolling
		canvas.repaint();
	}

	/**
	 * Runs only when the caller has just set scrollState to 236, and starts the reveal with row
	 * firstIndex already visible.
	 */
	private void prepareMenu()
	{
		if (this.scrollState != 236)
		{
			return;
		}

		// Start displaying only first item and reveal the rest
		this.activeIndex = this.firstIndex;
		this.scrollState = 237;
		this.tick = 0;

		// Compute label positions (x,y) for each item
		for (int i = 0; i < this.itemCount; i++)
		{
			// Rows start at menuTop and are spaced by the frame height plus 3; with 15-pixel
			// frames they sit at 70, 88, 106 and so on.
			this.labelY[i] = this.menuTop + (this.menuItemImages[0].getHeight() + 3) * i;
			// Centres the label: a 60-pixel label gets x = (132 - 60) >> 1 = 36.
			this.labelX[i] = (132 - titleFont.measureWidthSpaced(this.menuLabels[i], 0)) >> 1;
		}
	}
	
	/**
	 * Ignored unless the menu is idle (239), so a press during the reveal or during a hide does
	 * nothing.
	 */
	private void beginScrollUp()
	{
		if (this.scrollState != 239)
		{
			return;
		}

		// Start with all items visible and hide them one by one
		this.activeIndex = this.itemCount - 1;
		this.scrollState = 238;

		this.tick = 0;

		// Rebuild label positions to center each item horizontally
		for (int i = 0; i < this.itemCount; i++)
		{
			this.labelY[i] = this.menuTop + (this.menuItemImages[0].getHeight() + 3) * i;
			this.labelX[i] = (132 - titleFont.measureWidthSpaced(this.menuLabels[i], 0)) >> 1;
		}
	}

	/**
	 * Clamps instead of wrapping, so pressing down on the last row leaves the selection there.
	 */
	private void moveSelection(int keyCode)
	{
		// Move selection bar up/down and clamp to valid range
		if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
		{
			this.selectedIndex++;
			this.selectedIndex = (this.selectedIndex >= this.itemCount) ? (this.itemCount - 1) : this.selectedIndex;

			canvas.repaint();
		}
		else if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)
		{
			this.selectedIndex--;
			this.selectedIndex = (this.selectedIndex < this.firstIndex) ? this.firstIndex : this.selectedIndex;

			canvas.repaint();
		}
	}

	/**
	 * Builds the resources for the requested screen and sets state; menuTop is reset to 70 on
	 * every call.
	 */
	public void setState(int nextState)
	{
		active = false;
		this.nextState = nextState;
		this.menuTop = 70;

		// Set up the requested screen
		switch (nextState)
		{
			case 3:
				textFont = null;
				Image helpFont = loader.loadImage("fontSmall.png");
				// The help text is laid out in a pager area starting at 10,60 and sized 112x90.
				textFont = new TextPager(10,60,112,90,0,0,0,0,0);	
				textFont.loadFont(charCodes,charWidths,(byte)7,helpFont);
				helpFont = null;
				textFont.wrapText("SCHLÜPFE IN DIE ROLLE EINES VON 11 SPIELERN UND SCHIEßE DAS RUNDE IN DAS ECKIGE! ZIEL IST ES, MIT DEINEM TEAM DREI IMMER HÄRTER WERDENDE GEGNER ZU BESIEGEN, UM ALS ABSOLUTER FUßBALL CHAMP IN DIE ANALEN DER BOLZPLATZ - GESCHICHTE EINZUGEHEN. # #STEUERUNG: #ÄNDERN DER RICHTUNG: 1, 2, 3, 4, 6, 7, 8, 9 ODER JOYPAD #SCHNELLER LAUFEN: 2X DRÜCKEN DER RICHTUNGSTASTE #DIREKTER PASS/FOULEN: #5 EINE SEK DRÜCKEN: STÄRKER.", 0, 1, 10);
				textFont.toggleBackground();
				textFont.toggleScrollbar();
				scrollTarget = (imageX) - 4;
				scrollState = 236;
				state = nextState;
				break;
				
			case 4:
				textFont = null;
				Image fontSmall = loader.loadImage("fontSmall.png");
				textFont = new TextPager(16,75,100,120,0,0,0,0,0);	
				textFont.loadFont(charCodes,charWidths,(byte)7,fontSmall);
				fontSmall = null;
				textFont.wrapText("NORDSTERN RUNDFUNK GMBH UND SPIELKISTE. ENTWICKELT VON #PIXELWERK STUDIO.", 0, 4, 0);
				textFont.toggleBackground();
				textFont.toggleScrollbar();
				scrollTarget = (imageX) - 4;
				scrollState = 236;
				state = nextState;
				break;
				
			case 5:
				this.selectedIndex = 0;
				this.firstIndex = 0;
				this.itemCount = 2;
			
				this.scrollState = 236;

				this.menuLabels = new String[this.itemCount];
				this.menuLabels[0] = "HILFE";

				this.menuLabels[1] = canvas.sound.enabled ? "MUSIK AN" : "MUSIK AUS";

				state = nextState;
				this.menuTop = 70;

				// Build label positions
				prepareMenu();
				break;
				
			case 6:
				titleFont = null;
				titleFont = new TextPager(charCodes,charWidthsBold,(byte)10,loader.loadImage("fontBig.png"));
				textFont = null;
				textFont = new TextPager(charCodes,charWidths,(byte)7,loader.loadImage("fontSmall.png"));
				highlightFont = null;
				highlightFont = new TextPager(charCodes,charWidths,(byte)7,loader.loadImage("fontSmall_r.png"));
				// Capacity and row count both come from playerNames in GameData.
				highScores = new HighScoreTable("hsD11B_FS", playerNames.length);
				highScoreTotal = highScores.getSize();
				rowCount = playerNames.length;
				highScoreOffset = 0;
				rowStep = 1;
				// newScore is whatever updateLoading stored, and it is 0 when the table is opened
				// from the main menu.
				editRow = highScores.findSlot(newScore);
				scrollTarget = (imageX) - 4;
				scrollState = 236;
				state = nextState;
				break;

			case 9:
				// Coming from a game or the title screens: reload the menu first
				if (state != 12 && state != 14 && state != 15)
				{
					// Otherwise, start building the main menu
					showMainMenu();
					state = nextState;
				}
				else
				{
					// These states reach the menu through the loading overlay, whose nextState is
					// still 9, so the menu images are loaded before the menu is shown.
					startLoading();
				}
				break;

			case 12:
				// The game is reached only through the loading overlay, with nextState 12.
				startLoading();
				break;

			case 13:
				softKeyImage = loader.loadImage("b.png");
				// Load splash and center it
				backgroundImage = loader.loadImage("0.png");
				// Centres the image horizontally: a 100-pixel-wide splash gets x = (132 - 100) >>
				// 1 = 16.
				imageX = (132 - backgroundImage.getWidth()) >> 1;
				this.imageTargetY = (176 - backgroundImage.getHeight()) >> 1;
				// imageY starts already at its target.
				imageY = this.imageTargetY;
				startTime = System.currentTimeMillis();
				state = nextState;
				break;
				
			case 14:			 
				// Dialog box for music (yes/no)
				textFont = null;
				Image tmpSmall = loader.loadImage("fontSmall.png");
				textFont = new TextPager(20, 67, 92, 42, 0, 0, 0, 0, 0);	
				textFont.loadFont(charCodes,charWidths,(byte)7,tmpSmall);
				textFont.toggleBackground();
				tmpSmall = null;
				textFont.wrapText("MÖCHTEST DU DIE MUSIK  EINSCHALTEN? ", 0, 1, 1);

				// Font for highlighted choice
				highlightFont = null;
				highlightFont = new TextPager(charCodes, charWidths, (byte)7, loader.loadImage("fontSmall_r.png"));

				state = nextState;
				this.noY = 109;
				this.yesY = 109;
				this.yesX = 20;
				// Right-aligns "NEIN" to x 112, the right edge of the 20 + 92 text area, while
				// "JA" sits at its left edge.
				this.noX = 112 - highlightFont.measureWidth("NEIN");
				state = nextState;
				break;

			case 15:
				// Title screen, centered, with music
				backgroundImage = loader.loadImage("t.png");
				imageX = (132 - backgroundImage.getWidth()) >> 1;
				imageY = (176 - backgroundImage.getHeight()) >> 1;

				startTime = System.currentTimeMillis();
				// Music starts here if the player accepted it in the previous dialog.
				canvas.sound.playLoop(0,canvas.sound.loopCount);

				state = 15;
				break;
			case 241:
				// Load splash and center it
				backgroundImage = loader.loadImage("1.png");
				imageX = (132 - backgroundImage.getWidth()) >> 1;
				this.imageTargetY = (176 - backgroundImage.getHeight()) >> 1;
				imageY = this.imageTargetY;
				startTime = System.currentTimeMillis();
				state = 241;
				break;
		}
		active = true;
	}

	private void drawBackground(Graphics g)
	{
	}

	/**
	 * nextState is left as setState set it, so updateLoading knows which stage to load.
	 */
	public void startLoading()
	{
		// Reset progress and show the loading overlay
		this.loadProgress = 0;
		canvas.state = 2;
		state = 11;
	}

	/**
	 * Public, so progress can also be raised from outside this class.
	 */
	public void addProgress(int progressIncrement)
	{
		// Increase load progress (used in updateLoading)
		this.loadProgress += progressIncrement;
		System.out.println("addProgress: " + this.loadProgress);
	}

	/**
	 * Called once per painted loading frame: it first checks for completion, then performs one
	 * loading step.
	 */
	private void updateLoading()
	{
		// On completion, switch to the requested state
		if (this.loadProgress > 120)
		{
			// Assigning nextState to state ends the overlay; for 12, canvas.state 1 hands over to
			// the game.
			switch (state = this.nextState)
			{
				case 12:
					canvas.state = 1;
					break;

				default:
					// If points were earned, record high score
					canvas.state = 2;
					// Points left from a match send the player to name entry instead of the menu.
					if (canvas.totalPoints > 0)
					{
						this.newScore = canvas.totalPoints;
						canvas.totalPoints = 0;
						
						// Switch to high score
						setState(6);
					}
			}
		}

		// Short pause; then advance progress
		loader.pause(10);
		// Past 100 each frame adds only 10: 100, 110, 120, 130, and the check above fires on the
		// frame after 130, so the full bar stays up for several frames.
		if (this.loadProgress >= 100)
		{
			addProgress(10);
		}
		else
		{
			// Advance progress by phases depending on requested state
			switch (this.nextState)
			{
				// Menu loading runs one phase per frame, keyed on exact values: 0, 20, 40, 60, 80,
				// 90, 100.
				case 9:
					if (this.loadProgress < 10)
					{
						// Pre-load menu background
						this.backgroundImage = loader.loadImage("menu.png");
						addProgress(20);
						break;
					}
					if (this.loadProgress == 20)
					{
						// Load menu item frames
						this.menuItemImages = new Image[2];
						this.menuItemImages[0] = loader.loadImage("menuitem0.png");
						this.menuItemImages[1] = loader.loadImage("menuitem1.png");

						addProgress(20);
						break;
					}
					if (this.loadProgress == 40)
					{
						// Load title font
						this.titleFont = new TextPager(charCodes,charWidthsBold,(byte)10,loader.loadImage("fontBig.png"));
						addProgress(20);
						break;
					}
					if (this.loadProgress == 60)
					{
						// Load logo image
						this.logoImage = loader.loadImage("ww.png");

						addProgress(20);
						break;
					}
					if (this.loadProgress == 80)
					{
						addProgress(10);
						break;
					}
					if (this.loadProgress == 90)
					{
						// Show menu ui
						showMainMenu();
						// The menu is built at 90, so it is ready when state switches to 9.
						addProgress(10);
					}
					break;
				// The first frame swaps the menu assets for dialog fonts and adds 10. Every later
				// frame below 100 calls canvas.loadStage(), and this branch adds no progress
				// itself.
				case 12:
					// Quit confirmation dialog, then load the game
					if (this.loadProgress < 10)
					{
						// Stop sound while we prepare dialog visuals
						canvas.sound.stopTrack(0);

						// Free menu resources
						releaseImages();

						// Dialog text
						textFont = null;
						Image fontSmallTmp = loader.loadImage("fontSmall.png");
						textFont = new TextPager(20, 67, 92, 42, 0, 0, 0, 0, 0);	
						textFont.loadFont(charCodes,charWidths,(byte)7,fontSmallTmp);
						fontSmallTmp = null;
						textFont.wrapText("MÖCHTEST DU DAS SPIEL BEENDEN?", 0, 1,  1);
						
						textFont.toggleBackground();

						// Highlight textFont for selected option
						highlightFont = null;
						highlightFont = new TextPager(charCodes, charWidths, (byte)7, loader.loadImage("fontSmall_r.png"));
		
						this.noY = 109;
						this.yesY = 109;
						this.yesX = 20;
						// Same layout as the music dialog, so drawDialogBox can show either
						// question.
						this.noX = 112 - highlightFont.measureWidth("NEIN");
						addProgress(10);
						break;
					}
					else
						canvas.loadStage();
					break;
			}
		}
	}
	
	/**
	 * Sets up the five-item main menu and starts its reveal; it also restarts music loop track 0
	 * each time it is called.
	 */
	private void showMainMenu()
	{
		// Initialize main menu structure and positions
		this.selectedIndex = 0;
		this.firstIndex = 0;
		this.itemCount = 5;
		this.scrollTarget = 132;

		// Begin reveal animation for the menu
		this.scrollState = 236;

		// Build label text and center positions
		this.menuLabels = new String[this.itemCount];
		this.menuLabels[0] = "STARTEN";
		this.menuLabels[1] = "EINSTELLUNGEN";
		this.menuLabels[2] = "HIGHSCORE";
		this.menuLabels[3] = "COPY-RIGHT";
		this.menuLabels[4] = "ENDE";
		// Generate per-item top-left positions for scrolling
		prepareMenu();

		// Play loop track (0)
		canvas.sound.playLoop(0,canvas.sound.loopCount);
	}
	
	public void drawDialogBox(Graphics g, int x, int y, int w, int h)
	{
		// For (20,67,92,42) the panel sits at (12,59) and measures 108 by 42 + 24 = 66, leaving 2
		// x pad below the text for the choices.
		int pad = 8; // Edge padding

		// Clip to full screen to avoid cropping
		g.setClip(0, 0, 132, 176);

		// Background panel
		g.setColor(0x475b1e);
		g.fillRoundRect(x - pad, y - pad, w + (pad << 1), h + pad * 3, 20, 20);

		// Border
		g.setColor(0xffffff);
		g.drawRoundRect(x - pad, y - pad, w + (pad << 1), h + pad * 3, 20, 20);

		// Base options
		textFont.paintWithFont(g);
		// Both choices are drawn in the normal font first, and the selected one is overdrawn when
		// blinkOn is true.
		textFont.drawText(g, this.yesX, this.yesY, "JA", 0x0);
		textFont.drawText(g, this.noX, this.noY, "NEIN", 0x0);
		
		// Blink selection highlight
		if (this.blinkCounter-- < 0)
		{
			// After the reset each phase lasts six calls (4 down to -1), so the highlight flips
			// every sixth frame.
			this.blinkCounter = 4;
			this.blinkOn = !this.blinkOn;
		}
		if (this.yesSelected)
		{
			if (this.blinkOn)
			{
				highlightFont.drawText(g, this.yesX, this.yesY, "JA", 0x0);
			}
		}
		else if (this.blinkOn)
		{
			highlightFont.drawText(g, this.noX, this.noY, "NEIN", 0x0);
		}
	}
	
	/**
	 * Prepares the same two-choice layout as the music and quit questions with different text;
	 * state is not changed here, so the caller decides when the dialog is drawn.
	 */
	public void showRepeatDialog()
	{
		
		this.textFont = null;
		Image fontSmallTmp = loader.loadImage("fontSmall.png");
		textFont = new TextPager(20, 67, 92, 42, 0, 0, 0, 0, 0);
		textFont.loadFont(charCodes,charWidths,(byte)7,fontSmallTmp);
		textFont.toggleBackground();
		fontSmallTmp = null;
		textFont.wrapText("MÖCHTEST DU DAS TRAINING WIEDERHOLEN?", 0, 1,  1);

		// Highlight textFont for selected option
		highlightFont = null;
		highlightFont = new TextPager(charCodes, charWidths, (byte)7, loader.loadImage("fontSmall_r.png"));
		        
		noY = 109;
		yesY = 109;
		yesX = 20;
		// "NEIN" again ends at x 112, so measuring it in the highlight font keeps both renderings
		// aligned.
		noX = 112 - highlightFont.measureWidth("NEIN");
	}
}
