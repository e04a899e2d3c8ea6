/*
 * Vector of MovePath that addRanked keeps limited to the best-scoring moves. merge joins two such
 * lists. distinctKeys and collect turn the moves into sorted EntryLists of TierKey entries.
 */
package com.calnozo.dragon;

import java.util.Vector;

   class
RankedList 
	extends
		Vector
{
	int
		bestScore = 0
		,tieBreak = 0
	;

	public RankedList()
	{
		super();
	}

	public RankedList
	(
		int capacity
		,int increment
	)
	{
		super( capacity, increment );
	}

	MovePath
	itemAt(
		int i
	)
	{
		return (MovePath) elementAt( i );
	}

	void
	addRanked( MovePath mp )
	{
		int 
			moveLength = mp.length()
		;

		// Without the majority rule, a first capture sets bestScore to 1. Lengths 0, 0, 2 keep
		// both zeros until the 2 clears them, and later zero-length moves are then dropped here.
		if ( moveLength < bestScore )
		{
			return;
		}

		if ( GameConfig.majorityRule )
		{
			if ( moveLength > bestScore ) 
			{
				// Found the new best move, replacing old ones:
				bestScore = moveLength;
				tieBreak = mp.captures;
				removeAllElements();
			}
			else if ( GameConfig.preferKingCaptures )
			{
				// Reached only for equal lengths, where captures break the tie.
				if ( mp.captures < tieBreak )
				{
					return;
				}

				if ( mp.captures > tieBreak )
				{
					// Better move by the tie-break:
					tieBreak = mp.captures;
					removeAllElements();
				}
			}
		}
		else  
		if ( moveLength > 0  &&  bestScore == 0 )
		{
			// First capture move:
			removeAllElements();
			bestScore = 1;
		}

		addElement( mp );
	}

	RankedList
	merge( RankedList list2 )
	{
		// list2 may be null to start with
		int
			score2 = -1
		;
		// A null list2 scores -1, below any bestScore, so this is returned and the loop is never
		// reached.
		if ( list2 != null )
		{
			score2 = list2.bestScore;
		}

		if ( score2 > bestScore )
		{
			// list2 itself is returned, not a copy.
			return list2;
		}
		else if ( score2 == bestScore )
		{
			for ( int i = 0, n = list2.elementCount;  i < n;  i += 1 )
			{
				addRanked( list2.itemAt( i ) );
			}
		}
		return this;
	}

	EntryList
	distinctKeys()
	{
		int 
			n = elementCount
		;
		TierKey 
			pointer = new TierKey()
		;
		EntryList 
			pointers = new EntryList()
		;

		for ( int i = 0;  i < n;  i += 1 )
		{
			pointer.cell = itemAt( i ).start;
			// One probe is reused, so each stored entry is a copy made from it.
			if ( !pointers.contains( pointer ) )
			{
				pointers.addItem( new TierKey( pointer ) );
			}
		}

		pointers.sortByPosition();
		return pointers;
	}

	EntryList
	movesFrom
	(
		int start
	)
	{
		return collect( null, start );
	}

	EntryList
	findMatching
	(
		MovePath prefix
	)
	{
		return collect( prefix, 0 );
	}

	private EntryList
	collect
	(
		MovePath prefix 
		,int start
	)
	{
		int 
			n = elementCount
		;
		EntryList 
			results = new EntryList()
		;
		int 
			prefixLen = ( prefix == null ? 0 : prefix.length() )
		;

		TierKey pointer = new TierKey();

		for ( int i = 0;  i < n;  i += 1 )
		{
			MovePath item = itemAt( i );
			if
			(
				( prefix == null )? item.start == start : item.startsWith( prefix )
			)
			{
				pointer.index = i;
				// The square just after the prefix, or just after the start when prefix is null,
				// since prefixLen is then 0.
				pointer.cell = (byte) item.squareAt( prefixLen + 1 );
				if ( !results.contains( pointer ) )
				{
					results.addItem( new TierKey( pointer ) );
				}
			}
		}
		results.sortByPosition();
		return results;
	}
}
