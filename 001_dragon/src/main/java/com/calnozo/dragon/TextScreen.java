/*
 * Scrollable text screen. setContent picks the font, margins and line height. paint draws a
 * checkered tile background, or a plain one, then the text, where inline tags set color, tabs,
 * centering and spacing. paint also records atEnd, and handleKey reads it to allow scrolling down
 * one line only while text remains below the visible area.
 */
package com.calnozo.dragon;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

   class 
TextScreen
	extends 
		MenuScreen2
{
	private static final String[]
		backgroundImages = {
			"/16/WhiteBkgrCell.png", "/16/BlackBkgrCell.png"
		};

	private Image[]
		cellTiles
	;

	int 
		screenId
	;

	String
		title
		,lines[] 
	;

	protected Font
		font
	;

	private boolean
		largeScreen
	;

	private int
		leftMargin
		,visibleHeight
		,scrollOffset
	;

	private boolean
		atEnd
	;

	protected int
		lineHeight
	;

	TextScreen
	(
		DrgMain app, int screenId, String title, String[] lines
	) 
	{
		super( app );
		this.screenId = screenId;
		largeScreen = ( width > 128 );

		cellTiles = new Image[2];
		try
		{
			for ( int i = 0; i < 2; i += 1 )
			{
				// Both tiles stay null unless the display is color and both loads succeed. If the
				// second load fails, paint still falls back, because it needs both.
				cellTiles[i] = null;
			}
			if ( main.display.isColor() )
			{
				for ( int i = 0; i < 2; i += 1 )
				{
					cellTiles[i] = Image.createImage( backgroundImages[i] );
				}
			}
		}
		catch ( IOException e ) 
		{
		}

		setContent( title, lines );

		gameCanvas.setPointerListener(
			InputHandler.create( this, 0 ) 
		);
	}

	void
	setContent( String info, String[] details )
	{
		title = info;
		lines = details;

		font = Font.getFont(
			Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM
		);
		for ( int i = 0; i < lines.length; i += 1 )
		{
			String line = lines[i];
			if ( line.length() == 0 )
			{
				continue;
			}
			// Only a leading tag is stripped before measuring the width. A tag containing 's'
			// before its '>' ends the whole width check early.
			if ( line.charAt( 0 ) == '<' )
			{
				int rAngle = line.indexOf( '>' );
				if ( rAngle > 0 )
				{
					int s = line.indexOf( 's' );
					if ( s >= 0 && s < rAngle )
					{
						break;
					}
					line = line.substring( rAngle + 1 );
				}
			}
			// A single overlong line switches every line to the small font.
			if ( font.stringWidth( line ) > width )
			{
				font = Font.getFont(
					Font.FACE_MONOSPACE, 
					Font.STYLE_BOLD, 
					Font.SIZE_SMALL 
				);
				break;
			}
		}

		// Scroll from the top. Lines start 12
		// pixels in on large screens:
		leftMargin = ( largeScreen )? 12 : 0;
		scrollOffset = 0;
		atEnd = true;

		visibleHeight = height - gameCanvas.reservedHeight();
		lineHeight = Math.min( 
			font.getHeight(), 13
		);
		if ( visibleHeight > 128 )
		{
			// The height is capped at 13. For example, visibleHeight 140 gives 11, while 180 keeps
			// 13.
			lineHeight = Math.min( lineHeight, visibleHeight / 12 );
		}
	}

	protected int screenId()
	{
		return screenId;
	}

	public void build()
	{
		super.addItems( Texts.mainMenu );
	}

	public void paint( Graphics g )
	{
		if
		(
			cellTiles[0] != null  &&
			cellTiles[1] != null
		) 
		{
			paintCells( g );
		}
		else
		{
			paintBackground( g );
		}
		paintText( g );

		gameCanvas.renderBase( g );
	}

	private void
	paintCells( Graphics g )
	{
		int 
			h = height
			,w = width
		;
		int 
			tileWidth = cellTiles[0].getWidth()
			,tileHeight= cellTiles[0].getHeight()
		;

		// Cells are uniform. So, how many 
		// cells completely fill the screen 
		// in each direction?

		int
			cols = ( w + tileWidth - 1 ) / tileWidth
			,rows = ( h + tileHeight - 1 ) / tileHeight
		;

		// We now know the number of columns and
		// rows. They may occupy more or less space
		// than the screen. So, straddling in each
		// direction, what is the x, y at which to
		// start painting?

		int
			x = ( width - tileWidth * cols ) / 2
			,y = ( height - tileHeight * rows ) / 2
		; 

		for ( int j = 0; j < rows; j += 1 ) 
		{
			// Tiles are drawn in pairs, so an odd column count draws one extra tile past the right
			// edge. Because col is even, ts follows the row parity, giving a checkerboard.
			for ( int i = x, col = 0; col < cols; col += 2 ) 
			{
				int ts = ( col + j ) & 1;
				g.drawImage( cellTiles[ ts ], i, y, Graphics.LEFT | Graphics.TOP );
				i += tileWidth;
				g.drawImage( cellTiles[ ts ^ 1 ], i, y, Graphics.LEFT | Graphics.TOP );
				i += tileWidth;
			}
			y += tileHeight;
		}
	}

	private void
	paintText( Graphics g )
	{
		int y = 3;
		int n = lines.length;

		if ( visibleHeight < height )
		{
			// The clip keeps text out of the reserved bottom strip that renderBase draws.
			g.setClip( 0, 0, width, visibleHeight );
		}

		if ( title != null )
		{
			g.setFont( font );
			g.setColor( 0xa0a0ff  );
			g.drawString( title, width / 2, y, Graphics.HCENTER | Graphics.TOP );
			y += font.getHeight() + 3;
		}

		for ( int i = scrollOffset; i < n && y < visibleHeight; i += 1 )
		{
			y = drawLine( g, lines[i], y );
		}
		// atEnd is true only if the lines ran out while y was still inside the visible height.
		atEnd = ( y < visibleHeight );

		if ( visibleHeight < height )
		{
			// The clip is restored so that renderBase can paint below the text area.
			g.setClip( 0, 0, width, height );
		}
	}

	private int
	drawLine( Graphics g, String line, int y )
	{
		// Default font and color:
		int fill = 0xffffff;
		Font lineFont = font;

		int x = leftMargin;
		int anchor = Graphics.LEFT;
		while ( line.length() > 0 )
		{
			if ( line.length() > 0 && line.charAt( 0 ) == '<' )
			{
				char tag;
				int i = 1;
				do
				{
					// Several letters may share one tag. For example, "<ch>" centers the text and
					// colors it as a heading. Unknown letters are ignored.
					tag = line.charAt( i++ );
					switch ( tag )
					{
					case 't':
						// advance to left-indent position:
						if ( x < leftMargin + 6 )
						{
							x = leftMargin + 6;
						}
						else
						{
							int q = width / 4;
							int marker = q;
							// The tab jumps to the first quarter-width stop at or past x. For
							// example, at width 176 and x = 60 it jumps to 88.
							while ( x > marker )
							{
								marker += q;
							}
							x = marker;
						}
						break;

					case 'a':
						// aqua color
						fill = 0xffff;
						break;

					case 'c':
						// centered text
						anchor = Graphics.HCENTER;
						x = width / 2;
						break;

					case 'd':
						// default color
						fill = 0xffffff;
						break;

					case 'h':
						// heading color
						fill = 0xa0a0ff;
						break;

					case 'r':
						// green color
						fill = 0x00ff00;
						break;

					case 'l':
						// yellow color
						fill = 0xffff00;
						break;

					case 'v':
						// vertical shift down
						y += 3;
						break;
					}
				} 
				while ( tag != '>' );

				// Loop for possibly other tags:
				line = line.substring( i );
			}

			g.setFont( lineFont );
			g.setColor( fill );

			int angleBracket = line.indexOf( '<' );
			if ( angleBracket < 0 )
			{
				// If no tags whatsoever, paint all of line
				angleBracket = line.length();
			}
			// Text runs up to the next tag, and x advances past it so that the following segment
			// continues after it.
			String segment = line.substring( 0, angleBracket );
			line = line.substring( angleBracket );
			g.drawString( segment, x, y, anchor | Graphics.TOP );
			x += lineFont.stringWidth( segment );
		}

		return y + lineHeight;
	}

	boolean 
	handleKey( int keyCode ) 
	{
		switch ( gameCanvas.mapGameAction( keyCode ) ) 
		{
		case Canvas.UP:
			if ( scrollOffset > 0 )
			{
				scrollOffset -= 1;
				repaint();
			}
			break;

		case Canvas.DOWN:
			if ( !atEnd )
			{
				// atEnd comes from the last paint, so down-scrolling stops once the final line
				// fits.
				scrollOffset += 1;
				repaint();
			}
			break;

		default:
			return super.handleKey( keyCode );
		}
		return true;
	}
}
