package com.calnozo.drgg;

/**
 * Lets the player pick a move cell by cell. moves holds the candidate next cells and path the
 * cells chosen so far.
 */
public class MoveNavigator
{
    private AdList moves;   // list of final steps of available moves
    private AdList path;    // path followed to arrive at this position
    private GameClock game;
    private int index;
    private MoveQueue moveQueue;
    private GameScreen screen;

    public MoveNavigator(GameClock game)
    {
        this.game = game;
        moves= null;
        path = null;
    }
    
    public void bindView()
    {
        this.screen = this.game.view;
    }

    /**
     * Starts at the candidate on game.board.previousTo if there is one, otherwise at the middle
     * entry: 5 candidates give index 2.
     */
    public void open()
    {
        moveQueue = game.board.legalMoves;
        moves = moveQueue.toAdList();
        int size = moves.size();
        int pos = game.board.previousTo;
        for (index = 0; index < size; index ++)
        {
            if (moves.get(index).cell == pos)
            {
                break;
            }
        }
        if (index >= size)
        {
            index = (size - 1) / 2;
        }
        path = new AdList();

        screen.repaint();
    }

    public void close()
    {
        moves = null;
        path = null;
    }

    public void setIndex(int ix)
    {
        index = ix;
        screen.repaint();
    }

    /**
     * Moves through candidates with wrap-around, and a flipped view reverses the direction. The list
     * must not be empty, since its size is the modulus.
     */
    public void step(int delta)
    {
        if (moves == null)
        {
            return;
        }

        if (game.flipped)
        {
            delta = -delta;
        }

        int size = moves.size();
        setIndex((index+size+delta) % size);
    }

    public int getCurrentValue()
    {
        if (moves == null || index < 0)
            return -1;

        return moves.get(index).cell;
    }

    public void commit()
    {
        this.resolve(true);
    }

    /**
     * Adds the current candidate to the path and loads the cells that can follow it, repeating
     * while at most one choice remains when commit is true. A complete move is then passed to
     * game.makeMove, with no repaint here.
     */
    public void resolve(boolean commit)
    {
        if (moves == null) return;
        
        int size = moves.size();
        boolean forced = false;
        
        do
        {
            PathStep item = moves.get(index);

            int pathSize = path.size();
            path.addElement(item);

            int moveIndex = item.moveIndex;
            // The first step, or a step not tied to a move, looks up moves by its cell. Later
            // steps follow the chosen move's cell sequence.
            if (moveIndex < 0 || pathSize == 0)
            {
                moves = moveQueue.movesFrom(item.cell);
            }
            else
            {
                Move move = moveQueue.moveAt(moveIndex);
                // Once the path holds at least priority() cells, the move offers no further
                // choice.
                forced = move.priority() <= pathSize;

                if (!commit || !forced)
                {
                    moves = moveQueue.movesMatching(move.cutAfter(pathSize));
                }
                else
                {
                    game.makeMove(move);
                    return;
                }
            }

            size = moves.size();
            index = (size - 1) / 2;
        }
        while (commit && size <= 1 && !forced);

        screen.repaint();
    }

    /**
     * Drops chosen cells back to the last point with more than one candidate, or to the start, and
     * reselects the dropped cell. Returns false when closed or nothing has been chosen.
     */
    public boolean undo()
    {
        if (moves == null || path.isEmpty())
        {
            return false;
        }

        int pathSize;
        byte pathPos;
        do
        {
            pathSize = path.size();
            PathStep lastItem = path.get(pathSize - 1);
            pathPos = lastItem.cell;
            path.removeElementAt(pathSize - 1);
            
            if (pathSize <= 1)
            {
                moves = moveQueue.toAdList();
                break;
            }
            else
            {
                PathStep item = path.get(pathSize - 2);

                int moveIndex = item.moveIndex;
                if (moveIndex < 0)
                {
                    moves = moveQueue.movesFrom(item.cell);
                }
                else
                {
                    Move move = moveQueue.moveAt(moveIndex);
                    moves = moveQueue.movesMatching(move.cutAfter(pathSize - 2));
                }
            }
        }
        while (moves.size() <= 1);


        index = moves.indexOfCell(pathPos);
        screen.repaint();

        return true;
    }
    
    public boolean isVisited(int cellId)
    {
        if (path == null)
        {
            return false;
        }
        return path.contains(new PathStep(cellId, -1));
    }

    /**
     * Candidates that would follow the entry at atPos, computed without changing state. Null when
     * closed or when atPos is past the end.
     */
    public AdList movesFrom(final int atPos)
    {
        if (moves == null || atPos >= moves.size())
        {
            return null;
        }
        
        PathStep item = moves.get(atPos);
        int pathSize = path.size();
        int moveIndex = item.moveIndex;
        if (moveIndex < 0)
        {
            return moveQueue.movesFrom(item.cell);
        }
        else
        {
            Move move = moveQueue.moveAt(moveIndex);
            return moveQueue.movesMatching(move.cutAfter(pathSize));
        }
    }
    
    public boolean selectTarget(int dir, int ray)
    {
        return selectOffset(index, dir, ray);
    }
    
    /**
     * Keeps only follow-on cells lying in direction (dir, ray), comparing signs of the coordinate
     * differences; a flipped view mirrors the direction. Any that remain become the candidates, and a
     * single one is committed at once.
     */
    public boolean selectOffset(int atPos, int dir, int ray)
    {
        if (moves == null || atPos >= moves.size()) return false;

        if (game.flipped)
        {
            dir = -dir;
            ray = -ray;
        }
        
        PathStep shown = moves.get(atPos);
        int[] coords = Geometry.coordinates(shown.cell);
        int[] source = new int[2];
        
        // This local list shadows the field, which is reached as this.moves.
        AdList moves = movesFrom(atPos);

        for (int i = moves.size(); --i >= 0; )
        {
            int[] dest = Geometry.coordinates(moves.get(i).cell);
            int dx = sign(dest[0] - coords[0]);
            int dy = sign(dest[1] - coords[1]);

            if (dx == dir && dy == ray) continue;
            moves.removeAt(i);
        }

        int size = moves.size();
        if (size > 0)
        {
            this.index = atPos;
            resolve(false);
            // resolve(false) adds the shown cell to the path and sets its own candidates, which the
            // filtered list replaces here.
            this.moves = moves;
            this.index = (size - 1) / 2;
            if (size == 1)
            {
                commit();
            }

            screen.repaint();
            return true;
        }
        return false;
    }

    private static int sign(int i)
    {
        return i > 0? 1: i < 0? -1: 0;
    }
}
