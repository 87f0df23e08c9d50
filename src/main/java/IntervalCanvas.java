/**
 * A touch- and key-driven quiz screen for musical intervals. It draws a 3 by 4 grid of 12 interval
 * squares, a two-octave keyboard and a status line. On the keyboard the anchor note is red and the
 * note for the highlighted square is green. Both input paths update highlightedSquare, call
 * checkAnswer and repaint. showNotify computes the grid sizes that paint and pointerPressed rely
 * on, while paint sets the keyboard geometry; recognizer must be assigned before the canvas is
 * shown.
 */
public final class IntervalCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable
{
	private javax.microedition.lcdui.Graphics graphics;
	private javax.microedition.lcdui.Font largeFont, smallFont;
	public int largeFontHeight = 0, smallFontHeight = 0;
	/**
	 * Selected square 0 to 11, row-major over 3 rows of 4; square i stands for an interval of i+1
	 * semitones.
	 */
	public int highlightedSquare = 0;
	public IntervalRecognition recognizer;
	private int squareWidth, squareHeight, margin, gap, gridTop;
	private int screenWidth, screenHeight;
	/**
	 * Which of the 24 semitones, counted from the keyboard's first white key, are black keys: two
	 * octaves of the 12-step pattern.
	 */
	private boolean blackKeys[] = { false,
									true,
									false,
									true,
									false,
									false,
									true,
									false,
									true,
									false,
									true,
									false,

									false,
									true,
									false,
									true,
									false,
									false,
									true,
									false,
									true,
									false,
									true,
									false, };

	/**
	 * Set by paint. pointerPressed treats a tap below it as a request to replay the interval.
	 */
	private int keyboardTop;
	private int keyWidth = 0, keyHalfWidth = 0;
	public int keyboardLeft = 0;
	/**
	 * Chooses the status text: 0 prompt, 1 correct, 2 wrong.
	 */
	public int feedback = 0;


	public IntervalCanvas(boolean suppressKeyEvents)
	{
		super(suppressKeyEvents);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		largeFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
		smallFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
		largeFontHeight = largeFont.getHeight();
		smallFontHeight = smallFont.getHeight() - 2; // not quite right...
		// The GameCanvas off-screen Graphics; nothing drawn with it appears until flushGraphics.
		graphics = this.getGraphics();
	}


	public final void pointerPressed(int x, int y)
	{
		if(y > keyboardTop)
		{
			recognizer.playInterval();
		}
		else
		{
	    // Subtracts full cell widths (square plus two margins) until the offset is no longer
	    // positive. col becomes the 1-based column, and the restored offset is the position inside
	    // that cell. E.g. margin 5, squareWidth 30, x 50: 45 goes to 5, then to -35, so col is 2;
	    // the offset is restored to 5, which lies inside the square, giving column index 1.
	    int xOffset = x - margin;
	    int yOffset = y - (gridTop + gap);
	    int col = 0;
	    int row = 0;
	    while(xOffset > 0)
	    {
	      xOffset -= (squareWidth + margin * 2);
	      col++;
	    }
	    if(col > 0)
	    {
	      xOffset += (squareWidth + margin * 2);
	      // A tap in the margin beside a square, or right of the fourth column, selects nothing.
	      if(xOffset > squareWidth || col > 4) return;
	      // Rows are found the same way, using cells of squareHeight plus two gaps, measured from
	      // the top of the first square.
	      while(yOffset > 0)
	      {
	        yOffset -= (squareHeight + gap * 2);
	        row++;
	      }
	      if(row > 0)
	      {
	        yOffset += (squareHeight + gap * 2);
	        if(yOffset > squareHeight || row > 3) return;
	        // Row-major index, in the same order paint draws the grid.
	        highlightedSquare = (row - 1) * 4;
	        highlightedSquare += (col - 1);
	        // checkAnswer sets feedback before the repaint, so the status line reflects this tap.
	        checkAnswer();
			paint();
	      }
	    }
	}
	}


	private void paint()
	{
		System.out.println("in paint...");
	    int x = margin;
	    int rowY = gridTop + gap;
	    int greyColour, whiteColour;
	    greyColour = 0xBBBBBB;
	    whiteColour = 0xffffff;
		graphics.setColor(whiteColour);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
	    graphics.setColor(0);
	    graphics.drawLine(0, gridTop, screenWidth, gridTop);
	    int textWidth;
	    // Draws the 12 squares row by row. x and rowY step by a whole cell, and x returns to the
	    // margin at the end of each row.
	    for(int row = 0; row < 3; row++)
	    {
	      for(int column = 0;  column < 4; column++)
	      {
	        // The selected cell is filled blue out to its margins first, so a blue border
	        // surrounds its square.
	        if((row * 4) + column == highlightedSquare)
	        {
	          graphics.setColor(255);
	          graphics.fillRect(x - margin, rowY - gap, squareWidth + margin * 2, squareHeight + gap * 2);
	        }
	        // useIntervals marks the enabled intervals: white squares for true, grey for false.
	        if(recognizer.useIntervals[(row * 4) + column] == true)
	        {
	          graphics.setColor(whiteColour);
	          graphics.fillRect(x, rowY, squareWidth, squareHeight);
	          graphics.setColor(0);
	          graphics.drawRect(x, rowY, squareWidth, squareHeight);
	        }
	        else
	        {
	          graphics.setColor(greyColour);
	          graphics.fillRect(x, rowY, squareWidth, squareHeight);
	          graphics.setColor(0);
	          graphics.drawRect(x, rowY, squareWidth, squareHeight);
	        }

	        
	        String s, ss;
	        s = ss = "";
	        // recognizer.display picks the label. 0 shows the interval number and 1 shows two text
	        // lines. 2 shows the note name i+1 semitones above anchorNote, wrapped into the 12
	        // names.
	        if(recognizer.display == 0)
	        {
	          s = String.valueOf((row * 4) + column + 1);
	        }
	        else if(recognizer.display == 1)
	        {
	          s = recognizer.intervalNamesLine1[(row * 4) + column];
	          ss = recognizer.intervalNamesLine2[(row * 4) + column];
	        }
	        else if(recognizer.display == 2)
	        {
	          s = recognizer.noteNames[(recognizer.anchorNote + (row * 4) + column + 1) % 12];
	        }
	        graphics.setColor(0);
	        // An empty second line means a single label centred in the large font. Otherwise the
	        // two lines sit just above and just below the square's middle in the small font, and
	        // the large font is restored for the next square.
	        if(ss.equals(""))
	        {
	          textWidth = largeFont.charsWidth((s).toCharArray(), 0, s.length());
	          graphics.drawString(s, x + (squareWidth / 2 - textWidth / 2), rowY + (squareHeight / 2 - largeFontHeight / 2), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	        }
	        else
	        {
	          graphics.setFont(smallFont);
	          textWidth = smallFont.charsWidth(s.toCharArray(), 0, s.length());
	          graphics.drawString(s, x + (squareWidth / 2 - textWidth / 2), rowY + (squareHeight / 2 - smallFontHeight), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	          textWidth = smallFont.charsWidth(ss.toCharArray(), 0, ss.length());
	          graphics.drawString(ss, x + (squareWidth / 2 - textWidth / 2), rowY + (squareHeight / 2) , javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	          graphics.setFont(largeFont);
	        }
	        x += margin * 2 + squareWidth;                  
	      }
	      x = margin;
	      rowY += gap * 2 + squareHeight;
	    }
	    graphics.setColor(0);
	    // Fourteen white keys (two octaves of seven) fill the width, and keyboardLeft centres the
	    // leftover pixels. The keyboard takes the bottom 3/16 of the screen, and black keys reach
	    // 0.66 of that height. E.g. 240 by 320 gives keyWidth 17, keyboardLeft 1, keyboardTop 260
	    // and keyboardHeight 39.
	    keyWidth = screenWidth / 14;
		keyboardTop = screenHeight - screenHeight / 16 * 3;
	    keyboardLeft = (screenWidth - keyWidth * 14) / 2;
	    int keyX = keyboardLeft;
	    keyHalfWidth = keyWidth / 2;
	    
	    int keyboardHeight = (int)((screenHeight - keyboardTop) * 0.66);
	    graphics.drawLine(keyboardLeft, keyboardTop, screenWidth - keyboardLeft, keyboardTop);
	    for(int p = 0; p <= 14; p++)
	    {
	      graphics.drawLine(keyX, keyboardTop, keyX, screenHeight);
	      keyX += keyWidth;
	    }
	    
	    // now draw black keys...
	    keyX = (int)(keyWidth * .75) + 1 + keyboardLeft;
	    for(int octave = 0; octave < 2; octave++)
	    {
	      for(int key = 0; key < 2; key++)
	      {
	        graphics.fillRect(keyX, keyboardTop, keyHalfWidth, keyboardHeight);
	        keyX += keyWidth;
	      }
	      keyX += keyWidth;
	      for(int key = 0; key < 3; key++)
	      {
	        graphics.fillRect(keyX, keyboardTop, keyHalfWidth, keyboardHeight);
	        keyX += keyWidth;
	      }
	      keyX += keyWidth;
	    }
		int note1, note2;
		// Ascending, the anchor stays in the lower octave; descending, it moves up an octave.
		// Either way the answer note, up to 12 semitones away, stays within the 24 entries of
		// blackKeys: ascending tops out at 11+12 = 23, descending bottoms out at 12-12 = 0.
		note1 = recognizer.anchorNote % 12;
		note2 = 0;
		int note1X = 0, note2X = 0;
		if(recognizer.currentIntervalMode == 0) // ascending
		{
			note1X = noteX(note1);
			note2 = note1 + this.highlightedSquare + 1;
				note2X = noteX(note2);
				
		}
		else // descending
		{
			note1 += 12;
			note1X = noteX(note1);
			note2 = note1 - this.highlightedSquare - 1;
				note2X = noteX(note2);
		}
	    
	    
		int y = keyboardTop;
		// Each mark fills the lowest quarter of the black-key height, placed at the lower end of a
		// black key or at the bottom of a white key.
		graphics.setColor(0xff0000);
		if(blackKeys[note1])
		{
			graphics.fillRect(note1X+1, y + (int)(keyboardHeight * 0.75), keyHalfWidth-1, (int)(keyboardHeight * 0.25));
		}
		else
		{
			graphics.fillRect(note1X+1, screenHeight-(int)(keyboardHeight * 0.25) , keyWidth-1, (int)(keyboardHeight * 0.25));
		}

		graphics.setColor(0x00ff00);
		if(blackKeys[note2])
		{
			graphics.fillRect(note2X + 1, y + (int)(keyboardHeight * 0.75), keyHalfWidth-1, (int)(keyboardHeight * 0.25));
		}
		else
		{
			graphics.fillRect(note2X + 1, screenHeight-(int)(keyboardHeight * 0.25), keyWidth-1, (int)(keyboardHeight * 0.25));
		}
		System.out.println("highlightedSquare = " + this.highlightedSquare + " and interval = " + recognizer.currentInterval);

		graphics.setFont(largeFont);
		if(feedback == 0)
		{
			graphics.setColor(0, 0, 0);
			graphics.drawString(" Select an interval...", 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
		else if(feedback == 1)
		{
			graphics.setColor(0x00ff00);
			graphics.drawString(" Correct - well done...", 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
		else if(feedback == 2)
		{
			graphics.setColor(0xff0000);
			graphics.drawString(" Wrong - try again...", 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
		// Copies the off-screen buffer to the display.
		this.flushGraphics();
	}

	/**
	 * Returns the pixel x of the key for semitone index note, counted from the keyboard's left edge.
	 * A black key lies 0.75 key widths into the white key before it, and the step after it is about
	 * the remaining quarter. Reads blackKeys[note], so note must be at most 23.
	 */
	private int noteX(int note)
	{
		float position = 0;
		// E.g. with keyWidth 20, note 2 adds 15 (a black key follows note 0), then 10 * 0.5 = 5,
		// landing 20 pixels in, at the second white key.
		for(int i = 0; i < note; i++)
		{
			if(blackKeys[i + 1])
			{
				position += keyWidth * 0.75;
			}
			else
			{
				if(blackKeys[i])
				{
					position += keyHalfWidth * 0.5;
				}
				else
				{
					position += keyWidth;
				}
			}
		}
		position++;
		return (int)(position + keyboardLeft);
	}

	public final void keyPressed(int keyCode)
	{
		int gameAction;
		gameAction = this.getGameAction(keyCode);
		// Arrows move the selection by a row (4) or a column (1). FIRE answers, key 1 replays, and
		// key 3 moves to a new interval and clears the feedback.
		if(gameAction == DOWN)
		{
				highlightedSquare += 4;
		}                   
		else if(gameAction == UP)
		{
				highlightedSquare -= 4;
		}
		else if(gameAction == LEFT)
		{
			highlightedSquare--;
		}
		else if(gameAction == RIGHT)
		{
			highlightedSquare++;
		}
		else if(gameAction == FIRE)
		{
			checkAnswer();
		}
		else if(keyCode==KEY_NUM1)
		{
			recognizer.playInterval();
		}
		else if(keyCode==KEY_NUM3)
		{
			recognizer.nextInterval();
			feedback = 0;
		}
		// Adding 12 before the modulo keeps a negative index in range, so the selection wraps.
		// E.g. UP from square 1 gives -3, then 9.
		highlightedSquare += 12;
		highlightedSquare %= 12;
		paint();
	}


	private void checkAnswer()
	{
		// Square i answers interval i+1. A right answer sets feedback 1 and moves to the next
		// interval; a wrong one sets 2 and calls playInterval.
		if(1 + highlightedSquare == recognizer.currentInterval)
		{
			feedback = 1;
			recognizer.nextInterval();
		}
		else
		{
			feedback = 2;
			recognizer.playInterval();
		}
	}


	public final void run()
	{
		System.out.println("in go...");
	}


	public final void hideNotify()
	{
		System.out.println("hideNotify");
	}
	
	
	public final void showNotify()
	{
		System.out.println("showNotify");
		// Leaves two large-font lines at the top for the status text.
		this.gridTop = largeFontHeight * 2;
		// Layout is recomputed on every show. Each of the 4 columns gets a quarter of the width:
		// 6/8 for the square and 1/8 for each margin. Rows share the height between gridTop and
		// 13/16 of the screen in the same proportions. E.g. width 240 gives a 60-pixel column,
		// squareWidth 42 and margin 7.
		this.squareWidth = screenWidth / 4 / 8 * 6;
	    this.squareHeight = (screenHeight / 16 * 13 - gridTop) / 3 / 8 * 6;
	    margin = screenWidth / 4 / 8;
	    gap = (screenHeight / 16 * 13 - gridTop) / 3 / 8;
		paint();
	}
}
