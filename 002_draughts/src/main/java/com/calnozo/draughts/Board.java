package com.calnozo.draughts;

// ----------------------------------------------------------------------------
//   The draughts board, one byte per playable square, together with a ring
//   buffer of packed positions used for undo, redo and repetition checks.
// ----------------------------------------------------------------------------
public final class Board
{
   // --------------------------------------------------------------------------
   // Only every other square of a row is playable, so a row holds
   // boardWidth/2 cells and the cell at (x, y) is stored at y * stride + x / 2.
   // Cell values: 0 and 1 are men of the two sides, 2 and 3 are kings, 7 is empty.
   // --------------------------------------------------------------------------
   public static int stride;                  // cells per row (boardWidth / 2)
   public static int cellCount;               // number of cells on the board (stride * boardHeight)
   public static int pieceCount;               // number of cells each side starts on
   public static int arraySize;               // length of the cell array
   public static int packedLength;            // length of a packed board
   public static int flipParity;              // parity of the playable squares
   public static int startFlag;
   // --------------------------------------------------------------------------
   public byte[] cells;              // cell values
   // --------------------------------------------------------------------------
   public int[] counts;              // pieces per side
   public boolean[] hasKing;         // whether a side has a king
   public int kingMoves;             // consecutive quiet king moves, for the draw rule
   public Cell[] slots;              // history ring buffer
   public int oldest;                // oldest entry of the history
   public int newest;                // entry after the newest move
   public int cursor;                // current entry, -1 when at the start of the history
   public int lastSource;            // start cell of the last move
   public int lastTarget;            // end cell of the last move
   public int previousTo;            // end cell of the move before
   /** The available next moves. */
   public MoveList candidates;
   public GameController game;
   // --------------------------------------------------------------------------
   static public void initGeometry()
   {
      stride = GameStore.boardWidth / 2;
      cellCount = GameStore.boardHeight * stride;
      // With an 8 by 8 board and GameStore.emptyRowPairs of 1, stride is 4, cellCount 32 and pieceCount 12,
      // so packedLength is (72 + 8 + 7) / 8 = 10 bytes.
      pieceCount = stride * (GameStore.boardHeight/2-GameStore.emptyRowPairs);
      arraySize = cellCount;
      // 3 bits for each piece, 1 bit for each other cell
      packedLength = (2*3*pieceCount+1*(cellCount-2*pieceCount)+7) / 8;
      // indexOf and toCoords both rely on flipParity following GameStore.mirroredBoard, so the two
      // stay inverse to each other.
      flipParity = GameStore.mirroredBoard ? 1 : 0;
      startFlag = GameStore.blackMovesFirst ? 1 : 0;
   }
   public void initCells()
   {
      // Every cell starts empty. Side 0 then takes the first pieceCount cells and side 1 the last
      // pieceCount cells.
      for (int k = 0; k < cellCount; k ++)
         setCellAt(k, 7);
      for (int k = 0; k < pieceCount; k ++)
      {
         setCellAt( k                , 0);
         setCellAt((cellCount - k - 1), 1);
      }
   }   
   
   // --------------------------------------------------------------------------
   public Board(GameController host) {game = host;}

   // --------------------------------------------------------------------------
   public void reset()
   {
      counts = new int[2];
      hasKing = new boolean[2];
      
      cells = new byte[arraySize];
      initCells();
      
      lastSource = -1;
      lastTarget = -1;
      previousTo = -1;

      kingMoves = 0;
      
      clearHistory();
   }
   
   public void clearHistory()
   {
   // --------------------------------------------------------------------------
   // Ring buffer of packed positions and the moves made from them,
   // used by undo and redo.
   // --------------------------------------------------------------------------
      slots = null;
      // The whole ring is rebuilt, so all undo and redo entries are lost.
      System.gc();
      slots = new Cell[124];
      for (int k=0; k < slots.length; k++)
         slots[k] = new Cell();
      oldest = 0;
      // When cursor is -1, the next commitMove writes to slot oldest.
      newest = cursor = -1;
   }
   // --------------------------------------------------------------------------
   public boolean findCandidates()
   {
      // Counts and kings are recounted from the cells before every search. The side to move is the
      // parity of moveCount.
      countTallies();
      candidates = MoveSearch.findBestMoves(cells, game.moveCount & 1);
      return (candidates != null) && (candidates.size() > 0);
   }
   // --------------------------------------------------------------------------
   public void applyMove(Route branch)
   {   
      Screen2 screen = game.screen;
      int currentAt = branch.startCell;
      int nextBits;
      
      // The path must be built while the start cell still holds the moving piece.
      short[] path   = branch.buildSteps(getCell(cells, currentAt));
      int pathLen    = path.length;
      int captureLen = branch.stepCount();
      
      SoundPlayer player = game.sound;
      // This must run before the cells change. commitMove stores the position and draw counter
      // before the move, and countKingMove reads the piece on the start cell.
      commitMove(branch, branch.isQuietKingMove(cells));
      countKingMove(branch);
      int k;
      
      // Move the piece one landing square at a time, redrawing after each step
      for (k = 0; k < pathLen; k++)
      {
         nextBits = path[k];
         setCell(cells, currentAt, 7);
         currentAt = (nextBits & 0x0ff);
         setCell(cells, currentAt, nextBits >>> 8);
         // With removeAtOnce each captured piece is removed as it is jumped. Otherwise all captured
         // pieces are removed after the last landing.
         if (GameStore.removeAtOnce && (k < captureLen))
            setCell(cells, branch.steps[k], 7);
         
         screen.repaintNow();
         player.play(game.isPlayerTurn() ? 1 : 2);
         Screen2.pause(1000);
      }
      
      if (!GameStore.removeAtOnce)
      {
         for (k = 0; k < captureLen; k ++)
         {
            setCell(cells, branch.steps[k], 7);
            screen.repaintNow();
            Screen2.pause(600);
         }
      }
      
      // previousTo takes the previous end cell before lastTarget is overwritten.
      previousTo = lastTarget;
      lastSource = branch.startCell;
      lastTarget = branch.endCell;
      
      if (GameStore.hints == 0)
         screen.setBacklight(true);
   }
 // ============================================================================ 
   // Given the coordinates of a cell, return the offset in the array,
   // or -1 if the square is not playable.
   public static int indexOf(int x, int y)          { return ((((x + y) & 1) ^ flipParity) != 0) ? -1 : (y * stride) + (x / 2); }
   // -----------------------------------------------------------------------
   // Given the offset in the array, return the coordinate {x, y} of the cell.
   public static int[] toCoords(int index)
   {
      // With stride 4 and mirroredBoard off, index 5 gives y = 1 and x = (1 * 2) | 1 = 3. indexOf(3,
      // 1) gives 5 again.
      int[] coords = new int[2];
      coords[1] = index / stride;
      int oddForOdd = coords[1] & 1;
      if (GameStore.mirroredBoard) 
         oddForOdd ^= 1;
      coords[0] = ( (index % stride) * 2) | oddForOdd;
      return coords;
   }
   public static void setCell(byte[] board, int pos, int value)    { board[pos] = (byte)value; }
   public void       setCellAt(int pos, int value)                 { setCell(cells, pos, value); }
   public static int getCell(byte[] board, int pos)                { return board[pos]; }
   public int        getCellAt(int pos)                            { return getCell(cells, pos); }
   //-------------------------------------------------------------------------------------------------
   //  Count the pieces of each side and note which sides have a king.
   //-------------------------------------------------------------------------------------------------
   private void countTallies()
   {
      for (int k = 0; k < 2; k ++)
         { counts[k] = 0; hasKing[k] = false; }
      for (int i = 0; i < cellCount; i ++)
      {
         int cellType = getCellAt(i);
         int offset = 0;
         // Only values 0 to 3 are pieces. Bit 0 picks the side and values 2 and 3 are kings.
         if (cellType <= 3)
         {
            offset = cellType & 1;
            counts[offset]++;
            if (cellType >= 2)
               hasKing[offset] = true;
         }
      }
   }
   public void commitMove(Route fromTo, boolean passed)
   {
      // The slot at the cursor is overwritten, and newest is set to the slot after it, so any redo
      // entries past it are dropped.
      int forward = (cursor < 0) ? oldest : cursor;
      Cell overwrite = slots[forward];
      packCells(cells, overwrite.packed);
      overwrite.move = fromTo;
      overwrite.kingMoves = (byte)kingMoves;
      // Bit 0x80 marks a quiet king move. The low 7 bits hold the previous end cell, so cell
      // indexes must fit in 7 bits.
      overwrite.flags = (byte)( (passed ? 0x80 : 0) | (previousTo & 0x7f) );
      overwrite.lastSource = (byte)lastSource;
      overwrite.lastTarget = (byte)lastTarget;
      
      forward = ((forward + 1) % slots.length);
      // When the ring is full and the write lands on the oldest entry, oldest moves forward and
      // that entry is lost.
      if ((cursor == oldest) && (newest == oldest))
         oldest = forward;
      newest = cursor = forward;
   }
   public boolean undoMove()
   {
      if (cursor < 0) 
         return false;
         
      // The slot before the cursor holds the position from before that move. Restoring it undoes
      // the move.
      cursor = ( ((cursor + slots.length) - 1) % slots.length);
      Cell overwrite = slots[cursor];
      // The 0x7f mask strips the 0x80 flag, so previousTo reads back as 0 to 127. The last-move
      // cells keep their sign, so -1 reads back as -1. kingMoves reads back as 0 to 255.
      previousTo =  0x7f & overwrite.flags;
      lastSource = overwrite.lastSource;
      lastTarget = overwrite.lastTarget;
      kingMoves  = 0xff & overwrite.kingMoves;
         
      unpackCells(overwrite.packed, cells);
      
      if (cursor == oldest)
         cursor = -1;                     // At the start of the history.
      return true;
   }
   public boolean redoMove()
   {
      if (cursor == newest)
         return false;
         
      int forward = (cursor < 0) ? oldest : cursor;
      Cell redo = slots[forward];
      Route savedgroup = redo.move;
      // This replays the stored move without writing a slot. countKingMove still updates kingMoves
      // as the original move did.
      countKingMove(savedgroup);
      savedgroup.applyTo(cells, cells);
      previousTo = lastTarget;
      lastSource = savedgroup.startCell;
      lastTarget = savedgroup.endCell;
      
      cursor = ((forward + 1) % slots.length);

      return true;
   } 
   private boolean countKingMove(Route currentMove)
   {
      boolean passed = currentMove.isQuietKingMove(cells);
      // kingMoves counts consecutive quiet king moves. Once it reaches game.softLimit, every further
      // move increments it and nothing resets it.
      if (passed || (kingMoves >= game.softLimit))
         kingMoves++;
      else
         kingMoves = 0;
      
      return passed;
   }
   
   
   /**
    * This counts the slots from oldest to the cursor, wrapping round the ring. With oldest 120 and
    * cursor 2 on 124 slots, it gives 6.
    */
   public int undoDepth() { if (cursor < 0) return 0; int i = cursor - oldest; if (i <= 0) {i += slots.length;} return i; }
   public int redoDepth() 
      { 
         if (cursor == newest) 
            return 0; 
         int i = ((cursor < 0) ?  newest - oldest : newest - cursor); 
         if (i <= 0) {i += slots.length;} 
         return i; 
      }
   //.................................................................................
   // True when the current position has occurred three times.
   public boolean isRepeated()
   {
      return countMatches(cells, Integer.MAX_VALUE) >= 3;
   }
   //.................................................................................
   // Counts earlier positions equal to the given board, going back over the
   // recorded quiet king moves; stops at 3.
   public int countMatches(byte[] ours, int howMany)
   {
      int matched = 0;
      int pos = newest;
      byte[] packedOurs = new byte[packedLength];
      packCells(ours, packedOurs);
      // The walk goes back at most kingMoves slots from newest. It stops at the first slot whose
      // move was not a quiet king move, because no earlier position can recur across it.
      for (int k = Math.min(howMany, kingMoves); --k >= 0;)
      {
         if (--pos < 0)
            pos += slots.length;
         Cell   slot = slots[pos];
         byte[] hist = slot.packed;   
         int p = packedLength;
         // The bytes are compared from the end. This needs equal positions to pack to identical
         // bytes, including the zero tail.
         while ((--p >= 0) && (packedOurs[p] == hist[p]))
            ;
         if (p < 0)
            if (++matched >= 3)
               break;
         
         if ((slot.flags & 0x80) == 0)
            break;
      }
      return matched;
   }
   
   //-------------------------------------------------------------------------------------------------
   // Take cells from board and compress into array:
   // a piece takes a 0 bit and its 2-bit value, any other cell a single 1 bit.
   //-------------------------------------------------------------------------------------------------
   public static void packCells(byte[] cells, byte[] board)
   {
      int index=0, j=0, oneType=0, k = 0;
      int bits = 0;
      
      for  (j = 0; j < cellCount; j++)
      {
         oneType = cells[j];
         if ((oneType < 0) || (oneType > 3))
         {
            // Any value outside 0 to 3, such as 7, packs as a single 1 bit. Bits fill each byte
            // from the lowest bit up.
            bits |= 1 << k; 
            k++;
         }
         else
         {
            // Bit k stays 0 to mark a piece. The 2-bit value goes in bits k+1 and k+2. For
            // example, an empty cell followed by a piece of value 1 packs as 0b101.
            bits |= oneType  << (k+1);                 
            k+=3;
         }
         for (  ; k >= 8; k-=8)
         {
            board[index ++] = (byte)bits;
            bits >>>= 8;
         }
      }
      if (k > 0)
         board[index ++] = (byte)bits;
      
      // The unused tail is zeroed so that equal positions compare equal in countMatches.
      for  ( ; index < packedLength;  )
         board[index ++] = 0;
   }
   public static void unpackCells(byte[] board, byte[] cells)
   {
      int index=0, j=0;
      
      int bits = 0, k = 0;
      int jpair;
      
      for  (index = 0; index < cellCount; index ++)
      {
         if (k <= 0)
         {
            bits = board[j++] & 0xff;
            k = 8;
         }
         jpair = bits & 1;
         bits >>>= 1;
         k--;
         if (jpair == 1)
            cells[index] = 7;        
         else
         {
            // When fewer than 2 bits remain for a piece value, the next byte is appended above
            // them.
            if (k < 2)
            {
               bits |= (board[j++] & 0xff) << k;  
               k += 8;                    
            }
            cells[index] = (byte)(bits & 3);
            bits >>>= 2;                    
            k -= 2;
         }
      }
   }
};
