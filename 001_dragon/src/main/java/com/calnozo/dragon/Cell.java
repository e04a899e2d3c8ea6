package com.calnozo.dragon;

final class Cell {
	byte kind;		// Cell kind 
	byte tag;
	MovePath owner;
	byte[] buffer;	// Buffer for storing arbitrary bytes
	
	byte row;
	byte col;
	
	/**
	 * Every cell gets its own buffer of BoardCodec.packedBytes bytes.
	 */
	Cell() {
		buffer = new byte[BoardCodec.packedBytes];
	}
}
