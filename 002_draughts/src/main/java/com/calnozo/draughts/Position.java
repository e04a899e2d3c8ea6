package com.calnozo.draughts;

/**
 * Simple object to hold a square and an associated value.
 */
public class Position {

  /** Index of the square */
  public byte square;

  /** Value associated with the square */
  public int value;

  /** Default constructor to initialize the position. */
  public Position() {
    square = -1;
    value = -1;
  }

  /** Constructor. */
  public Position(int aSquare, int aValue) {
    // Stored as a byte, so squares above 127 wrap around. -1 means no square.
    square = (byte)aSquare;
    value = aValue;
  }

  /** Constructor, just copy the position of another instance */
  public Position(Position aCopy) {
    square = aCopy.square;
    value = aCopy.value;
  }

  /** Two positions are equal when their squares are the same */
  public boolean equals(Object o) {
    // Only the square is compared and value is ignored. A null or non-Position argument falls back
    // to identity.
    try {
      return (((Position)o).square == square);
    } catch (Exception ex) {
      return super.equals(o);
    }
  }
}
