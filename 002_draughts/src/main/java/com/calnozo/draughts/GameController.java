/*
 * Runs one game. startGame sets up the board, clocks and helpers, then scheduleNext gives each
 * turn to MoveCursor for the user's side or to MoveSearcher for the other side, and chosen moves
 * come back through commitMove. A Timer fires every TICK_MILLIS and either checks the move clock
 * or, once the game has ended, alternates the clock display between the sides. state 0 means play
 * is running, 2 to 5 are endings set through setState, and other values such as 100 make the
 * ticker idle. Undo and redo change moveCount by the same number of plies they replay on Board.
 */
package com.calnozo.draughts;

import java.util.Timer;
import java.util.TimerTask;

public class GameController 
{
   private static final long TICK_MILLIS  = 600;
   
   public Timer timer;
   public DrgMain main;
   public BoardScreen screen;
   public Board board;

    public SoundPlayer sound;

    public MoveSearcher searcher;

    public MoveCursor cursor;

    public GameController(DrgMain mainInstance)
    {
      main  = mainInstance;
      timeSpent = new long[2];
    }
   
    public int level;
    public int humanSide; // side played by the user
    public int softLimit;
    public int mode;        // 1 = the clock counts the total time of each side
    public int moveCount;
    public int hardLimit;
    public int state;
    public int phase;
    public long deadline;
    
    private long longDelay;   // Thinking time
    private long shortDelay;  // Thinking time when only one move is possible
    
    private int moveLimit;   // Move limit of an unregistered copy
    
    public long startedAt;
    public long lastTick;
    public long timeSpent[];
    
    private long timeout;

    /**
     * This runs on the Timer thread, so it can overlap with moves made on other threads. setState
     * is synchronized and commitMove locks board.cells.
     */
    private final TimerTask ticker = new TimerTask()
      {
         public void run()
         {
            if (state == 0)
               onTick();
            else if (state >= 2 && state <= 5)
               advancePhase();
         }
      };
      
    public boolean flipped;
    /**
     * startedAt is -1 whenever no clock runs. In mode 1 the side's earlier time is added, so
     * timeout limits the whole game for that side; otherwise it limits one move. On expiry, mode 1
     * ends the game against the side to move, and other modes make the searcher play a random
     * move.
     */
    public void onTick()
    {
      if (startedAt >= 0)
      {
         long ticks = System.currentTimeMillis() - startedAt;
      
         if (mode == 1)
            ticks += timeSpent[moveCount & 1];
         if (ticks >= timeout)
         {
            searcher.stopWorker();
            if (mode == 1)
               setState(isPlayerTurn() ? 3 : 2);
            else
               searcher.playRandomMove();
         }

         // Rounded seconds drive the display, so the screen refreshes once per shown second rather
         // than on every 600 ms tick.
         ticks = toSeconds(ticks);
         if (ticks != lastTick)
         {
            lastTick = ticks;
            if (GameStore.hints == 2)
               screen.setBacklight(true);
            screen.refresh();
         }
      }
    }
    // After the game has ended, alternate the clock display between both sides.
    public void advancePhase() {
       long ticks = System.currentTimeMillis();
       if (ticks < deadline)
          return;
       phase ^= 1;
       lastTick = toSeconds(timeSpent[phase]);
       // Stepping in 3000 ms units keeps the switch on a three-second rhythm when ticks arrive
       // late. A tick 7 s past the deadline moves it forward three steps.
       while (deadline <= ticks)
          deadline += 3000;
       screen.refresh();
    }
    public boolean startGame()
    {
      moveCount = 0;
      startedAt = -1;
      // state 100 keeps the ticker idle and isPlayerTurn false until setup finishes at the end of
      // this method.
      state = 100;
      screen = (BoardScreen) main.screen;
      screen.repaintNow();
      main.muted = false;
      sound = main.sound;
      cursor  = new MoveCursor(this);
      searcher    = new MoveSearcher(this);
      board  = new Board(this);
      
      if (GameStore.flyingKings) {
          softLimit = 30;
          hardLimit = 70; }
      else
      {
         softLimit = 40;
         hardLimit = 120;
      }
      
      // moveLimit stays unbounded when main.resume is set. Otherwise a random draw may lower it,
      // and commitMove ends the game with state 5 once moveCount reaches it.
      moveLimit = Integer.MAX_VALUE;
      if (!main.resume) 
      {
         GameRandom rand = new GameRandom();
         if ( rand.nextScaled(3) != 0) 
         {
            moveLimit = 20 + rand.nextScaled(40);
         }
      }
      
      // Only a GameStore.sound value of 2 is remapped, to 0 or 1 according to
      // GameStore.difficulty.
      mode = GameStore.sound;
      if (mode != 2)
      {
      }
      else if (GameStore.difficulty == 1)
         mode = 0;
      else
         mode = 1;
      
      setLevel(GameStore.lives);
      sound.applySettings();
      
      humanSide = GameStore.bonus;
      updateFlipped();

      for (int k=0; k < 2; k++)
         timeSpent[k] = 0;
      board.reset();
      
      if (! screen.start())
         return false;

      cursor.bindScreen();
      searcher.init();
      timer = new Timer();
      timer.schedule(ticker, 0, TICK_MILLIS);
      System.gc();
      // Only scheduleNext changes timeout, and only when GameStore.stage is not 0. With stage 0 it
      // stays at Long.MAX_VALUE and the clock never expires.
      timeout = Long.MAX_VALUE;
      
      // Mode 0 with stage 1 gives 300000 ms per move and 60000 ms when one move is possible, and
      // other stages give 10000 and 2000 ms. Other modes get 1800000 ms for stage 1, otherwise
      // 360000 ms, and never use shortDelay.
      if (GameStore.stage != 0)
      {
         if (mode == 0)
         {
            if (GameStore.stage == 1)
            {            
            longDelay  = TICK_MILLIS * 500;
            shortDelay = TICK_MILLIS *100;
            }
            else
            {
               longDelay  = 10000;
               shortDelay  = 2000;
            }
         }
         else
            longDelay  = GameStore.stage == 1 ? TICK_MILLIS * 3000 : TICK_MILLIS * 600;
      }
      state = 0;
      screen.updateMenu();
      scheduleNext();
      return true;
    }
    /**
     * Once state is 2 or more, later calls are ignored and the first ending stays. The display
     * then starts on side 0's time with the first switch three seconds away, and endings 2, 3 and
     * 4 play sounds 3, 4 and 5.
     */
    public synchronized void setState(int gameMode)
    {
       if (state >= 2)
          return;
       
       // The running move's time is added before startedAt is cleared.
       pauseClock();
       startedAt = -1;
       lastTick = -1;
       state = gameMode;
       if (searcher != null)
       {
          searcher.stop();
       }
       phase = 0;
       deadline = System.currentTimeMillis() + 3000;
       lastTick = toSeconds(timeSpent[phase]);
       
       if ((state >= 2) && (state <= 4))
          sound.play(
                3 + (state - 2));
       
       screen.updateMenu();
    }

	/**
	 * Once the timer is cancelled the ticker no longer fires, and board, cursor and searcher are
	 * null before control returns to main.
	 */
	public void stopTimers() {
		timer.cancel();
		timer = null;
		this.board = null;
		this.cursor = null;
		this.searcher = null;
		this.main.resumeGame();
	}
	
    /**
     * Called after each committed move, undo, redo and swap. With no legal move the game ends as 2
     * or 3, chosen by whether the side to move is the user's, with the choice inverted when
     * GameStore.level is above 0.
     */
    public boolean scheduleNext()  
    {
       startedAt = -1;
       lastTick = -1;
       // The side to move decides this turn, not isPlayerTurn, which is false while Abort is asked.
       boolean playerSide = (moveCount & 1) == humanSide;
       if (! board.findCandidates())
       {
          setState((playerSide ^ (GameStore.level > 0)) ? 3 : 2);
          return false;
       }
       
       // The draw checks run only after candidates are found. The game is drawn when quiet king
       // moves reach hardLimit or a position repeats three times.
       if ((board.kingMoves >= hardLimit) || board.isRepeated() )
       {
          setState(4);
          return false;
       }
       
       if (GameStore.stage != 0)
       {
          timeout = longDelay;
          if (mode == 0)
             if (board.candidates.size() <= 1)
                timeout = shortDelay;
          if (! playerSide)
             timeout = (2+2*timeout)/3;
       }
       startedAt = System.currentTimeMillis();
       if (playerSide)
          cursor.start();
       else
          searcher.startSearch();
       return true;
    }
    public void pauseClock()
    {
       if (startedAt >= 0)
       {
          timeSpent[moveCount & 1] += System.currentTimeMillis() - startedAt;
          startedAt = -1;
       }
       
       cursor.clear();
    }
    
    /**
     * moveCount is read before waiting for the lock. If another commit advanced it in the
     * meantime, this move is stale and is dropped, so one turn is not applied twice.
     */
    public void commitMove(Route branch)
    {
       int waiting = moveCount;
       synchronized(board.cells)
       {
          if (waiting != moveCount)
             return;
       
          pauseClock();
       
          // The searcher is told of the user's moves. This check runs before moveCount advances.
          if (isPlayerTurn())
             searcher.consumeMove(branch);
       
          board.applyMove(branch);
       
          // moveCount rises before the limit check, so the move that reaches moveLimit is still
          // played, but no further turn is scheduled.
          if ( ++ moveCount >= moveLimit)
          {
             ((Screen2)screen).showError("Move limit expired.\n Please, register.\nSee Help/Registration.");
             setState(5);
             return;
          }
       
          scheduleNext();
       }
    }
    public void undo()
    {
      // On the user's turn two plies are taken back, the other side's reply and the user's move,
      // so the user moves again; otherwise one ply is. If fewer plies are stored, nothing happens.
      int quarter = isPlayerTurn() ? 2 : 1;
      
      if (board.undoDepth() < quarter)
         return;

      searcher.stopWorker();
      searcher.clearLine();

      moveCount -= quarter;
      
      while (--quarter >= 0)
         board.undoMove();

      // state is written directly because setState ignores calls once a game has ended, so an undo
      // reopens a finished game.
      if (state != 0)
      {
         state = 0;
         screen.updateMenu();
      }
      scheduleNext();       
    }
    
    public void redo()
    {
      int quarter = isPlayerTurn() ? 2 : 1;
      
      if (board.redoDepth() < quarter)
         return;
      searcher.clearLine();
   
      // Redo leaves state unchanged, unlike undo.
      moveCount += quarter;
      
      while (--quarter >= 0)
         board.redoMove();
      
      scheduleNext();       
    }

    public boolean isPlayerTurn()
    {
      if (state != 0)
         return false;
      return  ( (moveCount & 1) == humanSide); 
    }

    /**
     * scheduleNext sees the new humanSide and starts either the cursor or the searcher, so the
     * current turn passes to the other player.
     */
    public void swapTurn()
    {
      searcher.stopWorker();
      searcher.clearLine();
      
      humanSide ^= 1;

      updateFlipped();
      
      scheduleNext();
      screen.repaintNow();
    }
    /**
     * colorScheme 0 follows GameStore.blackMovesFirst, 1 flips the board when the user plays side
     * 1, and any other scheme never flips it.
     */
    private void updateFlipped()
    {
      if (GameStore.colorScheme == 0)
         flipped = GameStore.blackMovesFirst;
      else if (humanSide == 0 || GameStore.colorScheme != 1)
         flipped = false;
      else
         flipped = true;
      
    }
    public void toggleFlipped() 
      {
         flipped = !flipped;
         screen.repaint();
      }

    public void setLevel(int i)
    {
      
      // Levels outside 0 to 4 are ignored, so adjustLevel stops at either end instead of wrapping.
      if ((i >= 0) && (i < 5))
      {
         level = i;
         screen.repaint();
      }
    }

    public void adjustLevel(int dir)
    {
      setLevel(level + dir);
    }
    /**
     * Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
     */
    private static long toSeconds(long millis) { 
       return (millis + 500)/1000; 
    }
}
