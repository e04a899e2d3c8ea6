package com.calnozo.dragon;

    class
TierKey
{
	byte
		tier
	;

	int
		index
	;

	TierKey()
	{
		index = tier = -1;
	}

	TierKey
	(
		int cell
		,int index
	)
	{
		tier = (byte) cell;
		this.index = index;
	}

	TierKey	( TierKey tk )
	{
		tier = tk.tier;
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
			return ( tk.tier == tier );
		}
		catch( Exception e )
		{
			return super.equals( obj );
		}
	}
}
