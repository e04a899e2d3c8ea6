package com.calnozo.drgg;

import java.util.Vector;

/**
 * Vector of Move that keeps only the best moves found, by priority and optionally by score.
 */
public class MoveQueue extends Vector
{
    public int minPriority;
    public int bestScore;

    public MoveQueue()
    {
        super();
        this.minPriority = 0;
        this.bestScore = 0;
    }
    public MoveQueue(int initialSize, int blockSize)
    {
        super(initialSize, blockSize);
        this.minPriority = 0;
        this.bestScore = 0;
    }
    public Move moveAt(int i)
    {
        return (Move)super.elementAt(i);
    }
    /**
    store move in queue, keeping only moves of the highest priority;
    un-prioritised queues treat all priorities as 1
    */
    public void addMove(Move move)
    {
        // With GameConfig.majorityRule, a higher priority clears the queue and becomes the
        // minimum, and at equal priority preferKingCaptures also filters by score. Otherwise
        // the first positive-priority move clears priority-0 moves, and all positive priorities
        // are kept together.
        int priority = move.priority();

        if (priority < minPriority) // discard lower-priority moves
        {
             return;
        }
        
        if (GameConfig.majorityRule)
        {
            if (priority > minPriority) // delete previous move array
            {
                minPriority = priority;
                bestScore = move.score;
                super.removeAllElements();
            }
            else if (GameConfig.preferKingCaptures)
            {
                byte score = move.score;
                
                if (score < bestScore) // discard lower-ranked moves
                {
                    return;
                }
                else if (score > bestScore) // delete all others
                {
                    bestScore = score;
                    super.removeAllElements();
                }
            }
        }
        else
        {
            if (priority > 0 && minPriority == 0) // un-priorised game
            {
                super.removeAllElements();
                minPriority = 1;
            }
        }

        super.addElement(move);
    }
    /**
    merge two queues of moves
    @param list MoveQueue to be added
    @returns the most useful queue
    */
    public MoveQueue merge(MoveQueue list)
    {
        // A null list counts as priority -1, so this queue is returned unchanged.
        int listPriority = (list != null? list.minPriority: -1);
        
        if (listPriority > minPriority)
        {
             // The other queue is returned as it is, and this queue's moves are not added to it.
             return list;
        }
        else if (listPriority == minPriority)
        {
            // At equal priority the moves are re-added one by one, so the score filter still
            // applies.
            int listSize = list.size();
            for (int i = 0; i < listSize; i ++)
            {
                addMove(list.moveAt(i));
            }
            return this;
        }

        return this;
    }
    
    /**
    convert move queue to an AdList
    @return sorted AdList of distinct move starts from queue entries
    */
    public AdList toAdList()
    {
        int size = size();
        PathStep addItem = new PathStep();
        AdList list = new AdList();
        
        for (int i = 0; i < size; i ++)
        {
            addItem.cell = moveAt(i).start;
            
            if (!list.contains(addItem))
            {
                list.addElement(new PathStep(addItem));
            }
        }
        
        list.sort();
        
        return list;
    }

    /**
    extract possible moves starting from a cell
    @param cell start cell the moves must have
    @return AdList of [cell, index]
    */
    public AdList movesFrom(int cell)
    {
        return collectMoves(null, cell);
    }

    /**
    extract possible moves whose initial sequence matches
    @param prefix move whose initial sequence must match
    @return AdList of [cell, index]
    */
    public AdList movesMatching(Move prefix)
    {
        return collectMoves(prefix, 0);
    }

    /**
     * With no prefix, takes moves whose start is start and reports cellAfter(1). With a prefix,
     * takes matching moves and reports the cell at priority() + 1. Each entry records its move
     * index.
     */
    private AdList collectMoves(Move prefix, int start)
    {
        int size = size();
        
        AdList list = new AdList();
        int nextIndex = prefix == null? 0: prefix.priority();
        PathStep addItem = new PathStep();
        
        for (int i = 0; i < size; i ++)
        {
            Move move = moveAt(i);
            if (prefix == null? move.start != start: !move.matches(prefix))
            {
                continue;
            }
            
            addItem.moveIndex = i;
            addItem.cell = (byte)move.cellAfter(nextIndex + 1);
            
            if (!list.contains(addItem))
            {
                list.addElement(new PathStep(addItem));
            }
        }
        
        list.sort();
        
        return list;
    }

}
