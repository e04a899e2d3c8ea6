package com.calnozo.dragon;

// A played move line with an associated score.
class ScoredLine {

	int score;
	int length;
	RankedList line;

	ScoredLine(MoveSearch owner, int length, int score) {
		this.length = length;
		this.score = score;
		// This snapshots the first length entries because scratchLine is overwritten as the search
		// continues.
		line = new RankedList(this.length, 2);
		for (int index = 0; index < this.length; index++) {
			line.addElement(owner.scratchLine.elementAt(index));
		}
	}
}
