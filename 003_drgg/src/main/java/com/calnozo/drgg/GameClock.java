package com.calnozo.drgg;

import java.util.Timer;
import java.util.TimerTask;

public class GameClock {

    /** Board and move history */
    public Geometry board;
    public DrgMain main;
    public Pacer pacer;
    public MoveNavigator navigator;
    public GameScreen view;
    public SoundPlayer sound;

    //--- move status:
    /** Game state: 0 while playing, 2..5 when the game is over */
    public int state;
    /** Move index */
    public int moveCount;
    /** Last shown time in seconds */
    public long lastSeconds;
    /** Start time of the current turn, -1 when the clock is stopped */
    public long turnStartTime;
    /** Time taken by each player */
    public long[] sideElapsed;
    private long turnLimitMs;
    private long fastLimitMs;
    private long timeoutMs;
    public int softLimit;
    /** King-move count at which the game ends in a draw */
    public int hardLimit;
    /** Timer mode (0 or 1) */
    public int timerMode;

    /** Skill level of the computer 0..4 */
    public int skill;
    /** Player side (0 | 1) */
    public int turnSide;
    /** Side whose time is shown after the game is over */
    public int flipPhase;
    /** When to toggle the shown side */
    public long nextFlipTime;
    /** Whether the board is shown turned by 180 degrees */
    public boolean flipped;

    private int moveLimit;
    /** Timer thread */
    public Timer timer;

    public GameClock(DrgMain main) {
        this.main = main;
        sideElapsed = new long[2];
    }

    public boolean start() {
        moveCount = 0;
        turnStartTime = -1;
        state = 100;

        view = (GameScreen) main.screen;
        view.repaintNow();
        main.paused = false;
        sound = main.sound;
        navigator = new MoveNavigator(this);
        pacer = new Pacer(this);
        board = new Geometry(this);

        if (GameConfig.flyingKings) {
            softLimit = 30;
            hardLimit = 70;
        } else {
            softLimit = 40;
            hardLimit = 120;
        }
        moveLimit = Integer.MAX_VALUE;
        if (!main.registered) {
            RandomSource r = new RandomSource();
            // unregistered copies get a random move limit in two of three games
            if (0 != r.nextScaled(3)) {
                moveLimit = r.nextScaled(40) + 20;
            }
        }

        timerMode = GameConfig.turnMode;
        if (timerMode == 2) {
            timerMode = (GameConfig.preset == 1) ? 0 : 1;
        }
        setSkill(GameConfig.boardSize);
        sound.updateLevel();

        turnSide = GameConfig.playerSide;
        updateFlipped();
        for (int i = 0; i < sideElapsed.length; ++i) {
            sideElapsed[i] = 0;
        }

        board.reset();
        if (!view.prepare()) {
            return false;
        }
        navigator.bindView();
        pacer.start();
        timer = new Timer();
        timer.schedule(ticker, 0, 600);
        System.gc();

        timeoutMs = Long.MAX_VALUE;
        if (GameConfig.timeLimitMode != 0) {
            if (timerMode == 0) {
                if (GameConfig.timeLimitMode == 1) {
                    turnLimitMs = 5 * 60 * 1000;
                    fastLimitMs = 1 * 60 * 1000;
                } else {
                    turnLimitMs = 10 * 1000;
                    fastLimitMs = 2 * 1000;
                }
            } else {
                turnLimitMs = (GameConfig.timeLimitMode == 1) ? 30 * 60 * 1000 : 6 * 60 * 1000;
            }
        }
        state = 0;
        view.showState();
        scheduleTurn();
        return true;
    }

    /**
     * Request certain state.
     * @param mode new state
     */
    public synchronized void setState(int mode) {
        if (state >= 2) {
            return;
        }
        // the running move's time is added before turnStartTime is cleared
        pauseClock();
        turnStartTime = -1;
        lastSeconds = -1;
        state = mode;
        if (pacer != null) {
            pacer.stopSearch();
        }

        flipPhase = 0;
        nextFlipTime = (System.currentTimeMillis() + 3 * 1000);
        lastSeconds = toSeconds(sideElapsed[flipPhase]);

        if (state >= 2 &&
                state <= 4) {
            // end sound:
            sound.playSound(3 + (state - 2));
        }
        view.showState();
    }

    /**
     * Stop the timer, release game objects and show the main menu
     */
    public void stop() {
        timer.cancel();
        timer = null;
        board = null;
        navigator = null;
        pacer = null;
        main.showMainMenu();
    }

    /**
     * Pick off next checker, show its path and estimate time limit
     * @return 'true' if next move is scheduled, 'false' if the game is over
     */
    public boolean scheduleTurn() {
        turnStartTime = -1;
        lastSeconds = -1;
        // the side to move decides this turn, not isMyTurn, which is false while Abort is asked
        boolean mySide = (moveCount & 1) == turnSide;
        if (!board.isActive()) {
            boolean isHuman1 = mySide;
            if (GameConfig.hintLevel > 0) { // inverse mode
                isHuman1 = !isHuman1;
            }
            setState(isHuman1 ? 3 : 2);
            return false;
        }
        // is it game over?
        if (board.kingMoves >= hardLimit || board.isDone()) {
            setState(4);
            return false;
        }
        // else set time watch
        if (GameConfig.timeLimitMode != 0) {
            timeoutMs = turnLimitMs;
            if (timerMode == 0 && board.queue.size() <= 1) {
                timeoutMs = fastLimitMs;
            }
            // shorter limit when it is not the player's turn
            if (!mySide) {
                timeoutMs = (timeoutMs * 2 + 2) / 3;
            }
        }
        turnStartTime = System.currentTimeMillis();

        if (mySide) {
            navigator.open();
        } else {
            pacer.startSearch();
        }

        return true;
    }

    void pauseClock() {
        if (turnStartTime >= 0) {
            sideElapsed[moveCount & 1] += System.currentTimeMillis() - turnStartTime;
            turnStartTime = -1;
        }
        navigator.close(); // called anyway for both computer and human move
    }

    /**
     * Save last move to the game container.
     * @param mv current move to show in the display
     */
    public void makeMove(Move mv) {
        int count = moveCount;
        synchronized (board.lock) {
// throw out too late decisions:
            if (count != moveCount) {
                return;
            }
            pauseClock();
            if (isMyTurn()) {
                pacer.addMove(mv);
            }
            board.record(mv);
            ++moveCount;
            if (moveCount >= moveLimit) {
                ((Screen) view).showErrorMessage("Move limit expired.\n Please, register.\nSee Help/Registration.");
                setState(5);
            } else {
                scheduleTurn();
            }
        }
    }

    /** Move the game one step backward if enough moves are recorded */
    public void undo() {
        int count = isMyTurn() ? 2 : 1;
        if (board.availableUndo() >= count) {
            pacer.clear();
            moveCount -= count;
            for (; --count >= 0;) {
                board.undoMove();
            }
            if (state != 0) {
                state = 0;
                view.showState();
            }
            scheduleTurn();
        }
    }

    /** Move the game one step forward if enough moves are recorded */
    public void redo() {
        int count = isMyTurn() ? 2 : 1;
        if (board.availableRedo() >= count) {
            moveCount += count;
            for (; --count >= 0;) {
                board.redoMove();
            }
            scheduleTurn();
        }
    }

    /** Whether the player is to move in a running game */
    public boolean isMyTurn() {
        if (state != 0) {
            return false;
        }
        return ((moveCount & 1) == turnSide);
    }

    /** Invert the order and resume game */
    public void switchSide() {
        pacer.clear();
        turnSide ^= 1;
        updateFlipped();
        scheduleTurn();
        view.repaintNow();
    }

    private void updateFlipped() {
        if (GameConfig.timerMode == 0) {
            flipped = GameConfig.blackMovesFirst;
        } else {
            flipped = (turnSide != 0 && GameConfig.timerMode == 1);
        }
    }

    /** Turn the board view by 180 degrees */
    public void toggleFlipped() {
        flipped = !flipped;
        view.repaint();
    }

    /** Set the skill level; accepted values are 0..4 */
    public void setSkill(int level) {
        if (level >= 0 && level < 5) {
            skill = level;
            view.repaint();
        }
    }

    /** Change the skill level by the given amount */
    public void shiftSkill(int dir) {
        setSkill(skill + dir);
    }

    private static final long toSeconds(long n) {
        return (n + 500) / 1000;
    }

    // Alarm timer pace
    private final TimerTask ticker = new TimerTask() {

        public void run() {
            if (state == 0) {
                tick();
            } else if ((state >= 2) &&
                    (state <= 5)) {
                flipSide();
            }
        }
    };

    void tick() {
        if (turnStartTime >= 0) {
            long n = System.currentTimeMillis() - turnStartTime;
            if (timerMode == 1) {
                n += sideElapsed[moveCount & 1];
            }
            if (n >= timeoutMs) {
                pacer.clear();
                if (timerMode == 1) {
                    setState(isMyTurn() ? 3 : 2);
                } else {
                    pacer.playRandomMove();
                }
            }

            // show elapsed seconds
            n = toSeconds(n);
            if (n != lastSeconds) {
                lastSeconds = n;
                if (GameConfig.undoLimit == 2) {
                    view.setCommandsEnabled(true);
                }
                view.update();
            }
        }
    }

    void flipSide() {
        long mark = System.currentTimeMillis();
        if (mark < nextFlipTime) {
            return;
        }
        flipPhase ^= 1;
        lastSeconds = toSeconds(sideElapsed[flipPhase]);

        while (nextFlipTime <= mark) {
            nextFlipTime += (3 * 1000);
        }
        view.update();
    }
}
