package com.calnozo.dragon;

final class Cell {
	byte streak;
	byte tag;
	MovePath move;
	byte[] packed;	// the board as packCells packs it
	
	byte lastFrom;
	byte lastTo;
	
	/**
	 * Every cell gets its own buffer of BoardCodec.packedBytes bytes.
	 */
	Cell() {
		packed = new byte[BoardCodec.packedBytes];
	}
}
