/*
 * A Vector holding TierKey entries, with typed accessors, an in-place insertion sort by board
 * coordinates, and a linear search by cell value.
 */
package com.calnozo.dragon;

import java.util.Vector;

class EntryList extends Vector {

	TierKey getItem(int i) {
		return (TierKey)(elementAt(i));
	}
	
	void addItem(TierKey item) {
		addElement(item);
	}
	
	void removeItem(int i) {
		removeElementAt(i);
	}

	void sortByPosition() {
		// Sort by position, with standard insertion sort

		int n = size();
		TierKey e1, e2;
		int[] coords1 = null, coords2 = null;
		int c, j, i = 1;
		
		// The order is ascending by the first coordinate from BoardCodec.toCoords and descending
		// by the second within a row, so (1,5) comes before (1,2), which comes before (2,9).
		while(i < n) {

			e1 = getItem(i);
			coords1 = BoardCodec.toCoords(e1.cell);
			j = i - 1;

			while(j >= 0) {
				
				e2 = getItem(j);
				coords2 = BoardCodec.toCoords(e2.cell);

				if((c = coords2[0] - coords1[0]) < 0 
						|| (c == 0 && coords2[1] - coords1[1] > 0)) {
					break;
				}
				
				setElementAt(e2, j+1);
				--j;
			}
			
			// The write-back is skipped when nothing shifted, meaning the entry was already in
			// place.
			if(++j < i) setElementAt(e1, j);
			++i;
		}
		
	}

	/**
	 * Linear search; returns the first item whose cell matches, else -1.
	 */
	int indexOfCell(int value) {
			
		int i, n;
		n = size();
		
		for(i=0; i<n; ++i) {
			if(getItem(i).cell == value) {
				return i;
			}
		}
		
		return -1;
	}
}
