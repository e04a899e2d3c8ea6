package com.calnozo.dragon;

    /**
     * Pairs a board cell with a list index. equals compares only cell, and it falls back to
     * identity when obj is not a TierKey.
     */
    class
TierKey
{
	byte
		cell
	;

	int
		index
	;

	TierKey()
	{
		index = cell = -1;
	}

	TierKey
	(
		int cell
		,int index
	)
	{
		this.cell = (byte) cell;
		this.index = index;
	}

	TierKey	( TierKey tk )
	{
		cell = tk.cell;
		index = tk.index;
	}

	public boolean 
	equals
	(
		Object obj
	)
	{
		try
		{
			TierKey tk = (TierKey) obj;
			return ( tk.cell == cell );
		}
		catch( Exception e )
		{
			return super.equals( obj );
		}
	}
}
