package com.calnozo.draughts;

// ----------------------------------------------------------------------------
// A move: start cell, end cell and the cells of the pieces captured on the way.
// ----------------------------------------------------------------------------
public class Route
{
   // -------------------------------------------------------------------------
   /* Initial position */           public byte startCell;
   /* Final location */             public byte endCell;
   /* Cells of captured pieces */   public byte[] steps;
   /* Priority used by MoveList */  public byte flags;
   // ======================================================================================================
   public Route()
   {}   
   /**
    * Cell indexes are stored as bytes.
    */
   public Route(int startAt, int stopAt, byte[] jumpedAt, int isType)
   {
      assign(startAt, stopAt, jumpedAt, isType);
   }
   public Route(Route from)      
   {
      startCell = from.startCell;         endCell = from.endCell;         
      // The copy shares the steps array with from.
      steps = from.steps;      
      flags = from.flags;
   }
   public final void assign(int startAt, int stopAt, byte[] jumpedAt, int isType)
   {
      startCell = (byte)startAt;         endCell = (byte)stopAt;         
      steps = jumpedAt;      
      flags = (byte)isType;
   }
   //=============================================================================
   // Return a copy with one more captured cell and a new end cell,
   // raising the flag count when asked to.
   public final Route extend(int nextCellAt, int endAt, boolean capturesKing)
   {
      int srcLen    = stepCount();
      byte[] nextHops = new byte[1 + srcLen];
      for (int k = 0; k < srcLen; k ++)
         nextHops[k] = steps[k];
      nextHops[srcLen] = (byte)nextCellAt;
      
      // The new move takes endAt as its end cell. Its flags are one higher when capturesKing is
      // set.
      int extType   = flags;
      if (capturesKing)
         extType++;
      return new Route(startCell,endAt,nextHops,extType);
   }
   
   //================================================================= length ====
   // Return the number of captures made by the move.
   public final int stepCount() { return lengthOf(steps); }
   public static final int lengthOf(byte[] branches)
   {
      return (branches == null) ? 0 : branches.length;
   }

   //=============================================================================
   // Return the cell reached after jumping the first nMax captured pieces.
   public final int cellAfter(int nMax)
   {
      if (nMax <= 0)
         return startCell;
      if (nMax >= stepCount())
         return endCell;
      int[] eachAt    = new int[2];
      int[] fromAt    = Board.toCoords(startCell);
      int[] obstAt    = Board.toCoords(steps[0]);
      
      // Each jump lands on the first cell beyond the captured piece, going away from the current
      // square. The piece then slides on in that direction until it is on a diagonal with the next
      // captured piece.
      for (int n = 0; n < nMax; n++)
      {
         for (int k = 0; k < 2; k ++)
         {
            eachAt[k]     = obstAt[k] - fromAt[k] >= 0 ? +1 : -1;
            fromAt[k]     = obstAt[k] + eachAt[k];
         }
         obstAt = Board.toCoords(steps[n + 1]);
         while ((Math.abs(obstAt[1] - fromAt[1]) != Math.abs(obstAt[0] - fromAt[0])))
         {
            for (int k = 0; k < 2; k ++)
               fromAt[k]     += eachAt[k];
         }
      }
      return Board.indexOf(fromAt[0], fromAt[1]);
   }
   //=============================================================================
   // Return each landing cell of the move in the low byte and the piece
   // value on it in the high byte.
   public final short[] buildSteps(int playerAndType)
   {
      int     srcLen     = stepCount();
      // A plain move still yields one entry, its end cell.
      int     jumpLen    = Math.max(srcLen, 1);
      short[] results    = new short[jumpLen];
      
      int pos, k;
      
      if (--jumpLen > 0)
      {
         int[] fromAt    = Board.toCoords(startCell);
         int[] obstAt    = Board.toCoords(steps[0]);
         
         int[] eachAt    = new int[2];
         for (k = 0; k < jumpLen; k ++)
         {
            for (int i = 0; i < 2; i ++)
            {
               eachAt[i]     = obstAt[i] - fromAt[i] >= 0 ? +1 : -1;
               fromAt[i]     = obstAt[i] + eachAt[i];
            }
            obstAt = Board.toCoords(steps[k + 1]);
            while ((Math.abs(obstAt[1] - fromAt[1]) != Math.abs(obstAt[0] - fromAt[0])))
            {
               for (int i = 0; i < 2; i ++)
                  fromAt[i]     += eachAt[i];
            }
            pos = Board.indexOf(fromAt[0], fromAt[1]);
            // Intermediate landings can promote only when GameStore.promoteMidCapture is set. The
            // promoted value then carries into the later steps.
            playerAndType = adjustEnd(pos, playerAndType, false);
            results[k]     = (short)( (playerAndType << 8) | pos);
         }
      }
      
      pos = adjustEnd(endCell, playerAndType, true);
      // The entry is (piece << 8) | cell. For example, piece 2 on cell 13 gives 525, so cell
      // indexes must stay below 256.
      results[jumpLen] = (short)( (pos << 8) | endCell);
      return results;
   }
   // ----------------------------------------------------------------------------
   // Copy source to result and play the move on result: move the piece,
   // promote it if needed and clear the captured pieces.
   // ----------------------------------------------------------------------------
   public final void applyTo(byte[] source, byte[] result)
   {
      int lenBoard = Board.arraySize;
      // source and result may be the same array, as in redoMove, so the start piece is read before
      // its cell is cleared.
      if (source != result)
         for (int k = 0; k < lenBoard; k ++)
            result[k] = source[k];
      int cellType = Board.getCell(source, startCell);
      Board.setCell(result, startCell, 7);
      int landingFlags;
      
      int stepCount = stepCount();
      
      // With promoteMidCapture, a man may promote mid-capture. The final piece value is therefore taken
      // from the last entry of buildSteps.
      if (GameStore.promoteMidCapture && stepCount > 0)
      {
         short[] places = buildSteps(cellType);
         short   bits   = places[places.length - 1];
         landingFlags   = (bits >>> 8);
      }
      else
         landingFlags = adjustEnd(endCell, cellType, true);
      Board.setCell(result, endCell, landingFlags);
      
      for (int k = 0; k < stepCount; k ++)
         Board.setCell(result, steps[k], 7);
   }
   
   //.............................................................................
   // Promote a man that stops on the far row.
   public static int adjustEnd(int stopAt, int pieceType, boolean always)
   {
      if ((pieceType < 2) && (always || GameStore.promoteMidCapture))
      {
         int[] stopCoords = Board.toCoords(stopAt);
         // Side 1 promotes on row 0 and side 0 on the last row. Kings (2 and 3) are returned
         // unchanged.
         int topRow = (pieceType & 1) != 0 ? 0 : GameStore.boardHeight - 1;
         if (stopCoords[1]== topRow)
            pieceType += 2;
      }
      return pieceType;
   }
   //=============================================================================
   // True if parent is the beginning of this move.
   // ----------------------------------------------------------------------------
   public final boolean continuesFrom(Route parent) 
   { 
      if (parent.startCell != startCell)
         return false;
      
      int matchLen    = stepCount();
      int parentSteps = parent.stepCount();
      
      // parent must be a prefix: same start cell, and its captures in the same order at the start
      // of this move's captures.
      if (parentSteps > matchLen)
         return false;
      if (parentSteps > 0)
      {
         byte[] parentList = parent.steps;
         for (int k = 0; k < parentSteps; k ++)
         {
            if (parentList[k] != steps[k])
               return false;
         }
      }
      
      int lastResidual    = parent.endCell;
      // parent's end cell must be the landing reached after those captures. For a full-length
      // parent, it must be this move's end cell.
      int destAt      = parentSteps < matchLen ? cellAfter(parentSteps) : endCell;
      return lastResidual == destAt;
   }
   
   // =================================================================================
   // Return a new move truncated to the n-th jump (n>0)
   // =================================================================================          
   public final Route truncate(int nMax)
   {      
      int srcLen    = stepCount();
      int destAt    = endCell;
      byte[] srcList = null;
      
      if (srcLen != 0)
      {
         if ((nMax <= 0) || (nMax > srcLen))
            return null;
         
         srcList = new byte[nMax];
         for (int n= 0; n < nMax; n ++)
            srcList[n] = steps[n];
            
         destAt = cellAfter(nMax);
      }
      else if (nMax > 1)
         return null;
      
      // A flags value of -1 marks the copy as carrying no priority.
      return new Route(startCell,destAt,srcList, -1);
   }
   
   // =================================================================================
   // True for a move of a king that captures nothing.
   public final boolean isQuietKingMove(byte[] board)
   {
      // Only quiet king moves count towards the draw rule in Board.countKingMove.
      return (stepCount() == 0) && (Board.getCell(board, startCell) >= 2);
   }
   // =================================================================================          
   public boolean equals(Object o)
   {
      try
      {
         Route b    = (Route)o;
         int srcLen = stepCount();
         // flags is ignored. Any object that is not a Route falls to Object.equals through the
         // catch.
         if ((endCell != b.endCell) || (startCell != b.startCell) || srcLen != b.stepCount())
            return false;
         byte[] bList = b.steps;
         for (int k= 0; k < srcLen; k ++)
            if (bList[k] != steps[k])
               return false;
      }
      catch(Exception e) { return super.equals(o); }
      return true;
   }
}
