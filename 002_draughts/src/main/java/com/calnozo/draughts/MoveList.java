package com.calnozo.draughts;

import java.util.Vector;

//------------------------------------------------------------------------------------
// A list of candidate moves; only moves as good as the best one added are kept.
//------------------------------------------------------------------------------------
public class MoveList extends Vector
{
   /** Number of captures of the moves in the list. */
   public int bestLength = 0;
   /** Priority of the moves in the list. */
   public int bestFlag = 0;   
   public Route getMove(int offset)
   {
      return (Route)super.elementAt(offset);
   }
   
   public MoveList() {}
   public MoveList(int i, int j) { super(i,j); }
   
   // --------------------------------------------------------------------------------------------
   // add one move to the current list
   // --------------------------------------------------------------------------------------------
   public void addMove(Route branch)
   {
      int length = branch.stepCount();
      
      // A move with fewer captures than the list's best is never added.
      if (length < bestLength)
         return;
      
      if (GameStore.majorityRule)
      {
         // bestFlag is reset to the new move's flags whenever a longer capture arrives, even
         // outside preferKingCaptures.
         if (length > bestLength)         // Keep only the moves with the most captures.
         {
            bestLength = length;
            bestFlag = branch.flags;
            super.removeAllElements();
         }
         else if (GameStore.preferKingCaptures)
         {  
            byte flagVal = branch.flags;
            if (flagVal < bestFlag)
               return;
            if (flagVal > bestFlag)
            {
               bestFlag = flagVal;
               super.removeAllElements();
            }
         }
      }
      else if ( (length > 0) && (bestLength == 0) )
      {
         super.removeAllElements();   // Captures take precedence over plain moves.
         bestLength = 1;
      }
      super.addElement(branch);
   }   
   
   //---------------------------------------------------------------------------------------------
   // Join movelists and return that with the better path.
   //---------------------------------------------------------------------------------------------
   public MoveList mergeFrom(MoveList nextMoves)
   {
      // A null list counts as -1 and never wins. On a tie, moves are merged into this list, so
      // this list is changed.
      int otherLen = (nextMoves == null) ? -1 : nextMoves.bestLength;
      if (otherLen > bestLength)
         return nextMoves;
      if (otherLen == bestLength)
      {
         int n = nextMoves.elementCount;
         for (int k=0; k < n; k++)
            addMove(nextMoves.getMove(k));
      }
      return this;
   }
   //---------------------------------------------------------------------------------------------
   //  Sorted list of the distinct start cells.
   //---------------------------------------------------------------------------------------------
   public SpriteList startCells()
   {
      
      int    listSize  = super.elementCount;
      Position   where   = new Position();
      SpriteList sites  = new SpriteList();
      
      for (int k= 0; k < listSize; k++)
      {
         Route branch = getMove(k);
         where.square = branch.startCell;
         // One probe Position is reused, so a copy is stored for each new start cell.
         if (!sites.contains(where))
            sites.addItem(new Position(where));
      }
      sites.sortByCoords();
      return sites;
   }
   
   
   //.................................................................................
   // List the next landing cells of all moves that continue the given one.
   //.................................................................................
   public  SpriteList movesMatching(Route checkFor)
   {
      return findMoves(checkFor, 0);
   }
   //---------------------------------------------------------------------------------------------
   // List the first landing cells of all moves that start at the given cell.
   //---------------------------------------------------------------------------------------------
   public  SpriteList movesFromKey(int keyValue)
   {
      return findMoves(null, keyValue);
   }   
   //.................................................................................
   // List the next landing cells of all moves which either continue checkFor,
   // or start at fromValue when checkFor is null.
   //.................................................................................
   private SpriteList findMoves(Route checkFor, int fromValue)
   {
      
      int    allSize  = super.elementCount;
      SpriteList positions  = new SpriteList();
      
      int    matchLen  = (checkFor == null) ? 0 : checkFor.stepCount();
      Position   where = new Position();
      
      for (int k= 0; k < allSize; k++)
      {
         Route branch = getMove(k);
         if ((checkFor == null) ? (branch.startCell == fromValue) : branch.continuesFrom(checkFor))
         {
            where.value = k;
            where.square = (byte)branch.cellAfter(matchLen + 1);
            if (!positions.contains(where))
               positions.addItem(new Position(where));
         }
      }
      
      positions.sortByCoords();
      return positions;
   }
};
