package com.calnozo.draughts;

/**
 * Checks whether captures are available for a player and collects the
 * capture routes of the player's pieces.
 */
public class MoveSearch {

  /** Results of setRayBounds() and of the last route search, kept in static fields */
  public static int currentCol, currentStep, remainingSteps;
  public static int foundIndex;

  /** Function class only with static methods */
  private MoveSearch() { }

  /** Collects the capture routes of all pieces of the given player, scanning the
      board from the player's side. Returns null when the player has no piece. */
  public static MoveList findBestMoves(byte[] cells, int aPlayer) {
    MoveList moves = null;
    Route currentRoute = new Route();
    // pawn and king of the player
    int type1 = aPlayer, type2 = aPlayer + 2, piece, step = 1, len = Board.cellCount, i = 0;
    if (aPlayer == 0) {
      i = len - 1;
      len = -1;
      step = -1;
    }
    foundIndex = -1;
    for (; i != len; i += step) {
      piece = Board.getCell(cells, i);
      if ((piece == type1) || (piece == type2)) {
        currentRoute.assign(i, i, null, 0);
        // the moving piece leaves its cell empty during the search
        Board.setCell(cells, i, 7);
        MoveList moves2 = searchCaptures(cells, currentRoute, piece, true);
        // restore cell
        Board.setCell(cells, i, piece);
        if (moves == null) moves = moves2;
        else moves = moves.mergeFrom(moves2);
        // foundIndex ends up holding bestLength of the merged list.
        foundIndex = moves.bestLength;
      }
    }
    // moves is still null only when the player has no piece.
    if (moves != null) moves.trimToSize();
    return moves;
  }

  /** Searches the capture routes of the piece forwards and, for kings or when
      backward captures are enabled, also backwards. */
  private static MoveList searchCaptures(byte[] cells, Route moveRoute, int currentTokenId, boolean fromStart) {
    // Even types move towards higher rows (dy 1), odd types towards lower rows (dy -1).
    int dy = 1 - 2 * (currentTokenId & 0x1);
    MoveList moves = searchDirection(cells, moveRoute, currentTokenId, dy, fromStart);
    // kings, or every piece when enabled, also search backwards
    if ((currentTokenId >= 2) || GameStore.menCaptureBackward)
      moves = moves.mergeFrom(searchDirection(cells, moveRoute, currentTokenId, -dy, fromStart && (currentTokenId >= 2)));
    return moves;
  }

  /** Searches both diagonals in the given vertical direction. Plain moves are
      recorded when fromStart is set; after a capture every free landing square
      is searched further, keeping the continued routes when there are any. */
  private static MoveList searchDirection(byte[] cells, Route moveRoute, int currentTokenId, int dy, boolean fromStart) {
    int enemyPiece = ~currentTokenId & 0x1, enemyKing = enemyPiece + 2, lastPiece = -1, i, j, k, ly, h2;
    MoveList moves = new MoveList();
    // Kings can slide over empty squares before the enemy when flyingKings is set, and can land
    // beyond the first free square when longLanding is set.
    boolean reviewAll = currentTokenId >= 2, smoothMove = reviewAll && GameStore.longLanding, floatMove = reviewAll && GameStore.flyingKings;
    byte originSquare = moveRoute.endCell;
    for (j = 0; j < 2; j++) {
      // scan for a piece in the given direction and distance
      i = originSquare;
      setRayBounds(i, j, dy);
      ly = remainingSteps;
      k = currentCol;
      h2 = currentCol + currentStep;
      MoveList subMoves = null;
      int subMoveType = 0;
      while (--ly >= 0) {
        i += k;
        // Offsets alternate with the row parity because each row stores only its playable squares.
        k = h2 - k;

        // new position may contain opponent piece
        lastPiece = Board.getCell(cells, i);
        if (lastPiece == 7) {
          // Plain moves count only from the start square. Without floatMove the walk stops after
          // the first square.
          if (fromStart) {
            moves.addMove(new Route(originSquare, i, null, 0));
          }
          // continue if can jump further
          if (floatMove) continue;
        }
        break;
      }
      // got one or more empty square with an opponent piece next

      if ((ly < 0) || ((lastPiece != enemyPiece) && (lastPiece != enemyKing)))
        continue;

      // mark the captured piece while searching further
      Board.setCell(cells, i, GameStore.removeAtOnce ? 7 : 4);
      int landing = i;
      Route tempMove = moveRoute.extend(i, landing, lastPiece == enemyKing);
      while (--ly >= 0) {
        landing += k;

        if (Board.getCell(cells, landing) != 7) {
          break;
        }

        tempMove.endCell = (byte)landing;

        // scan for candidates starting from the new position
        MoveList asubMoves = searchCaptures(cells, tempMove,
                Route.adjustEnd(landing, currentTokenId, false), false);
        // Routes that continue beat routes that stop. Once any landing continues (type 2),
        // stopping routes (type 1) are dropped, forcing the longest chain.
        if (asubMoves.size() > 0) {
          if (subMoveType < 2) {
            subMoves = asubMoves;
            subMoveType = 2;
          } else subMoves = subMoves.mergeFrom(asubMoves);
        }
        else if (subMoveType < 2) {
          if (subMoveType < 1) {
            subMoves = new MoveList();
            subMoveType = 1;
          }
          subMoves.addMove(new Route(tempMove));
        }

        // Later landings are no longer the start square, so no plain moves are added from them.
        fromStart = false;
        if (!smoothMove) break;
        k = h2 - k;
      }
      // The captured cell is restored before the other diagonal is tried.
      Board.setCell(cells, i, lastPiece);

      // record endings
      moves = moves.mergeFrom(subMoves);
    }
    return moves;
  }

  // check if there is any capture for the given player.
  public static boolean hasCapture(byte[] cells, int aPlayer) {
    int type1 = aPlayer, type2 = aPlayer + 2, piece, i = 0, dy = 1 - 2 * (aPlayer & 0x1);
    foundIndex = -1;
    for (; i < Board.cellCount; i++) {
      piece = Board.getCell(cells, i);
      if ((piece == type1) || (piece == type2)) {
        if (canCapture(cells, i, piece, dy)) return true;
        // Backward captures apply to kings, or to all pieces when menCaptureBackward is set, as in
        // searchCaptures.
        if ((GameStore.menCaptureBackward || (piece >= 2))
            && canCapture(cells, i, piece, -dy)) return true;
      }
    }
    return false;
  }

  // search current piece at the given position and direction for a capture.
  // first position is the next one to the current one in the given direction
  // Return true when an instant capture is possible.
  public static boolean canCapture(byte[] cells, int currentCell,
                                   int currentTokenId, int dy) {
    int enemyPiece
            = (currentTokenId & 0x1) ^ 0x1, enemyKing = enemyPiece + 2, lastPiece = 7, h1, h2, ly, i, k;
    boolean smoothMove = GameStore.flyingKings && (currentTokenId >= 2);
    for (int j = 0; j < 2; j++) {

      // check if next square contains opponent piece
      setRayBounds(currentCell, j, dy);
      h1 = currentCol;
      h2 = currentCol + currentStep;
      ly = remainingSteps - 1;
      // stop checking at first intermediate square if not flying
      if (!smoothMove && (ly > 1)) ly = 1;
      i = currentCell;
      k = h1;
      while (--ly >= 0) {
        i += k;
        k = h2 - k;
        lastPiece = Board.getCell(cells, i);
        if (lastPiece != 7) break;
      }
      // one or more empty square with an opponent piece next indicates capture
      if ((ly >= 0) && ((lastPiece == enemyPiece)
              || (lastPiece == enemyKing)) && (Board.getCell(cells, i + k) == 7)) return true;
    }
    return false;
  }

  // prepare a diagonal walk from the given cell towards side x and vertical direction dy.
  // currentCol and currentStep receive the two alternating index offsets of the steps,
  // remainingSteps the number of squares up to the edge of the board.
  public static void setRayBounds(int currentCell, int x, int dy) {
    // Example: stride 4, cell 9, so row 2 and column 1 with parity 0. With dy 1 and x 1, offsets
    // alternate 4 and 5 (9, 13, 18). With x 0 they alternate 3 and 4 (9, 12, 16).
    int currentRow = currentCell / Board.stride, currentX = currentCell % Board.stride,
            localAlignment = (currentRow & 0x1) ^ Board.flipParity, rowsLeft, remaining;
    if (dy > 0) {
      currentStep = Board.stride;
      rowsLeft = GameStore.boardHeight - currentRow - 1;
    } else {
      currentStep = -Board.stride;
      rowsLeft = currentRow;
    }
    if (x > 0) {
      remaining = (Board.stride - currentX) * 2 - localAlignment - 1;
      currentCol = currentStep + localAlignment;
      currentStep += localAlignment ^ 1;
    } else {
      remaining = currentX * 2 + localAlignment;
      currentCol = currentStep - (localAlignment ^ 1);
      currentStep -= localAlignment;
    }
    // The walk is bounded by both the column edge and the rows left.
    remainingSteps = Math.min(remaining, rowsLeft);
  }

  // split a cell index into its row (currentCol) and its doubled column
  // including the row parity (currentStep).
  public static void setPosition(int currentCell) {
    currentCol   = currentCell / Board.stride;
    currentStep = currentCell % Board.stride;
    if (GameStore.mirroredBoard)
      currentStep = Board.stride - currentStep - 1;
    // Example: stride 4, cell 9 gives row 2 and currentStep (1 << 1) | 0 = 2. With mirroredBoard the
    // column is mirrored to 2, giving 4.
    currentStep = (currentStep << 1) | (currentCol & 0x1);
  }
}
