package com.calnozo.dragon;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

    abstract class 
MenuScreen
	extends 
		MenuScreen2
{
	// Font size candidates are tried 
	// in descending order:
	 
	private int[] 
		fontSizes = { 
			Font.SIZE_LARGE, 
			Font.SIZE_MEDIUM, 
			Font.SIZE_SMALL,
		};

	private Font
		font
	;

	private String[]
		items
	;

	private CyclicIndex[]
		options
	;

	int 
		itemCount
		,panelX
		,panelY
		,panelWidth
		,panelHeight			
		,selected
		,lineHeight
	;
	
	MenuScreen( DrgMain app )
	{
		super( app );
		setBounds( 0, 0, width, height );
		gameCanvas.setPointerListener( 
			InputHandler.create( this, 1 ) );
	}

	void
	setBounds( int x, int y, int w, int h )
	{
		panelX = x;
		panelY = y;
		panelWidth = w;
		panelHeight = h;
	}

	void
	setItems( String[] menuOptions, int numItems, int menuSelected )
	{
		items = menuOptions;
		itemCount = numItems;
		options = new CyclicIndex[ itemCount ];
		for ( int i = 0;  i < itemCount; i += 1 )
		{
			options[i] = null;
		}
		selected = menuSelected;
		if ( selected >= itemCount )
		{
			selected = itemCount - 1;
		}
		layout();
	}

	void 
	setOption( int i, CyclicIndex option )
	{
		options[i] = option;
	}

	int
	optionValue( int i )
	{
		return options[i].getIndex();
	}

	protected void
	layout()
	{
		int i = 0; 
		int panelCapacity;

		// Try out the different font sizes ...
		do
		{
			font = Font.getFont(
				Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[ i++ ]
			);
			lineHeight = font.getHeight();
			panelCapacity = itemCount * lineHeight;

		// ... until there is no overflow, or the
		// smallest font size candidate is reached.
		} 
		while
		(
			panelCapacity > panelHeight  &&  i < fontSizes.length
		);


		// Try to set a normal-ish line spacing of
		// at most 6 pixels. The normal-ish
		// spacing could squeeze a little outside the
		// vertical bounds of the screen:

		int gap = ( panelHeight - ( itemCount * lineHeight ) ) / ( itemCount - 1 );
		int gapMax = 6;
		if ( gap > gapMax )
		{
			gap = gapMax;
			panelY += ( panelHeight - ( itemCount * lineHeight ) - ( gap * ( itemCount - 1 ) ) ) / 2;
		}

		lineHeight += gap;

		// If the width allotted for the panel is more than
		// is needed ...
		int lineWidth = Math.max(
			152, font.stringWidth( Texts.settingLabels[0] + "  " +  Texts.ruleSets[0] )
		);
		if ( panelWidth > lineWidth )
		{
			panelX += ( panelWidth - lineWidth ) / 2;
			panelWidth = lineWidth;
		}
	}

	void
	paint( Graphics g )
	{
		super.paintBackground( g );
		paintItems( g );
	}

	protected void
	paintItems( Graphics g )
	{
		for ( int i = 0; i < itemCount; i += 1)
		{
			paintItem( g, i );
		}

		gameCanvas.renderBase( g );
	}

	protected void
	paintItem( Graphics g, int i )
	{
		// Color to separate selected from the other items:
		int 
			fill
			,valueFill
		;

		if ( i == selected )
		{
			// Selected item:
			fill = valueFill = 255 << 16 | 255;
		}
		else
		{
			// Not-selected item:
			fill = 255 << 16 | 255 << 8 | 255;
			valueFill = 255 << 16 | 255 << 8 | 0;
		}
		
		int x = panelX; 
		int y = panelY + i * lineHeight;
		g.setFont( font );
		g.setColor( fill );
		g.drawString( items[i], x, y, ( Graphics.TOP | Graphics.LEFT ) );

		CyclicIndex option = options[ i ];
		if ( option != null )
		{
			x += panelWidth;
			g.setColor( valueFill );
			g.drawString( option.currentLabel(), x, y, ( Graphics.TOP | Graphics.RIGHT ) );
		}
	}

	boolean
	handleKey( int keyCode )
	{
		switch ( gameCanvas.mapGameAction( keyCode ) ) 
		{
		case Canvas.UP:
			select( selected - 1 );
			return true;

		case Canvas.LEFT:
			adjustOption( -1 );
			return true;

		case Canvas.RIGHT:
			adjustOption( 1 );
			return true;

		case Canvas.DOWN:
			select( selected + 1 );
			return true;
		}
		return super.handleKey( keyCode );
	}

	void
	select( int i )
	{
		i += itemCount;					// safety for modular arithmetic
		i %= itemCount;
		selected = i;
		repaint();
	}

	void
	adjustOption( int step )
	{
		CyclicIndex 
			option = options[selected]
		;
		if ( option != null )
		{
			option.advance( step );
			repaint();
		}
	}
}
