/*
 * Tracks the player's step-by-step entry of a move. It keeps the current list of selectable
 * squares, a cursor index into it and a history of squares already chosen. start builds the first
 * list from the board's candidate moves. advance and selectAt push choices and narrow the
 * candidates, undo pops them, and a fully entered route goes to the game controller. bindScreen
 * must run before start, setIndex or undo, because they repaint through the bound screen.
 */
package com.calnozo.draughts;

public class MoveCursor
{
    private SpriteList moves;
    private SpriteList history;
    private GameController game;
    private MoveList candidates;
    private int index;
    private boolean whiteTurn;
    private BoardScreen screen;
    
    public MoveCursor(GameController game)
    { this.game = game;
    	moves = null;
        history = null;
    }

    public void bindScreen()
    { screen = game.screen;
    }
    
    /**
     * The move count's parity sets whose turn it is. The cursor starts on the square last moved
     * to, or in the middle of the list when that square is not a start cell. For example, with
     * count 5 it starts at 2.
     */
    public void start()
    { whiteTurn = (game.moveCount & 1) == 0;
      candidates = game.board.candidates;
      moves = candidates.startCells();
      int count = moves.size();
      int lastSq = game.board.previousTo;
      index = 0;
      while (index < count && moves.get(index).square != lastSq)
      { index++;
      }
      if (index >= count) index = (count-1)/2;
      history = new SpriteList();
      screen.repaint();
    }

    public void clear()
    { moves = null;
    	history = null;
    }
    
    public void setIndex(int i)
    { index = i;
      screen.repaint();

    }
        
    public void move(int step)
    { if (moves==null) return;
      // On a flipped board, stepping is reversed so the cursor follows the on-screen direction.
      if (game.flipped) step = -step;
      int n = moves.size();
      // Adding n keeps the sum non-negative for a step of -1 before the modulo.
      setIndex( (index+n+step)%n);
		}
		
    public int getCurrentSquare()
    { return (moves!=null && index>=0)? moves.get(index).square: -1;
    }


    public void stepForward()
    { advance(true);
    }

    // Pushes the current choice onto the history and narrows the choices; with andSelect, again
    // until more than one remains or a whole move has been entered.
    public void advance(boolean andSelect)
    { if (moves==null) return;
      int n = moves.size();
      boolean truncated = false;
      // With andSelect, choices that are forced (one or none) are taken automatically, so the
      // player stops only where there is a real choice.
      do
      { Position p = moves.get(index);
        int step = history.size();
        history.addItem(p);
        int move = p.value;
        // An entry with a negative value, or the first choice, is looked up by square. A later
        // choice comes from its route cut at the current step.
        if (move < 0 || step==0)
        { moves = candidates.movesFromKey(p.square);
        }
        else
        { Route m = candidates.getMove(move);
          // A route with no more steps than the history has been fully entered.
          truncated = (m.stepCount() <= step);
          if (andSelect && truncated) { game.commitMove(m); return; }
          moves = candidates.movesMatching(m.truncate(step));
        }
        n = moves.size();
        // After narrowing, the cursor moves to the middle choice.
        index = (n-1)/2;
      } while (andSelect && n<=1 && !truncated);
      screen.repaint();
    }
        
    /**
     * Pops choices and rebuilds the list each time until more than one choice is available again,
     * so steps that advance took automatically are undone together. The cursor returns to the last
     * square removed.
     */
    public boolean undo()
    { if (moves == null || history.isEmpty()) return false;
      byte lastSq;
      do
      { int step = history.size()-1;
        lastSq = history.get(step).square;
        history.removeElementAt(step);
        if (step <= 0)
        { moves = candidates.startCells();
          break;
        }
        Position n = history.get(step-1);
        int move = n.value;
        if (move < 0)
        { moves = candidates.movesFromKey(n.square);
        }
        else
        { Route m = candidates.getMove(move);
          moves = candidates.movesMatching(m.truncate(step-1));
        }
      } while (moves.size() <= 1);
      index = moves.indexOfCell(lastSq);
      screen.repaint();
      return true;
    }

    public boolean isInHistory(int id) 
    { if (history == null) return false;
      return (history.contains(new Position(id, -1)));
    }
    
    public SpriteList getTargets()
    { return getTargetsAt(index);
    }

    public SpriteList getTargetsAt(int idx)
    { if (moves == null || idx >= moves.size()) return null;
      Position p = moves.get(idx);
      int step = history.size();
      int first = p.value;
      return (first<0)? candidates.movesFromKey(p.square):
    		 candidates.movesMatching(candidates.getMove(first).truncate(step));
    }

    public boolean selectTo(int cursor, int tap)
    { return selectAt(index, cursor, tap);
    }
    
    // Keeps only the targets lying in the given direction from the chosen square.
    public boolean selectAt(int idx, int cursor, int tap)
    { if (moves == null || idx >= moves.size()) return false;
    	if (game.flipped)
    	{ cursor = -cursor;
    	  tap = -tap;
    	}
  		// With the board turned, the direction is mirrored, as in move.
  		int[] c = Board.toCoords(moves.get(idx).square);
      SpriteList u = getTargetsAt(idx);
      int j = u.size();
      // Counting down keeps removeAt from shifting entries that have not been checked yet.
      while (--j >= 0)
      { Position l = u.get(j);
    		int[] c1 = Board.toCoords(l.square);
        int dx = sign(c1[0] - c[0]);
        int dy = sign(c1[1] - c[1]);
        if (dx!=cursor || dy!=tap) u.removeAt(j);
      }
  		int count = u.size();
      if (count > 0)
  		{ index = idx;
    		// advance(false) records the chosen square without auto-selecting, and then the
    		// filtered targets replace its list. A single remaining target is taken straight away
    		// with stepForward.
    		advance(false);
        moves = u;
        index = (count-1)/2;
        if (count == 1) stepForward();
        screen.repaint();
    		return true;
      }
  		return false;
    }
    
    private static int sign(int x)
    { return (x>0)? 1: (x<0)? -1: 0;
    }
        
    public int indexIn(SpriteList s, int key)
    { if (s==null) return -1;
      return s.indexOf(new Position(key, -1));
    }
    
    public int indexInMoves(int key)
    { return indexIn(moves, key);
    }
    
    /**
     * history must already exist, so start has to have been called first.
     */
    public void restart()
    { history.removeAllElements();
      moves = game.board.candidates.startCells();
    }
 
}
