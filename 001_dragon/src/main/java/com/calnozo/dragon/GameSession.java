package com.calnozo.dragon;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game state and clock. The clock is driven from a Timer thread every 600 ms, while key and
 * command handling arrive on the UI thread.
 */
class GameSession {

    DrgMain app;
    GameCanvas canvas;
    MoveSelector selector;
    MoveSearch search;
    BoardCodec board;

    SoundPlayer sound;
    int currentPlayer; // the human player's side
    boolean flipped; // draw the board flipped
    int softLimit;
    int hardLimit; // streak length that ends the game in a draw
    int timerMode; // 0=time per move, 1=sudden death

    int moveIndex; // index of current move
    int skill; // the computer's skill level, 0 to 4
    int state; // 100 starting, 0 playing, 1 confirming abort, 2-5 finished
    int activeSide; // the side whose time is shown (0 or 1)
    long nextTickTime; // when side is changed

    private long timeBudget; // initial time budget
    private long timeIncrement; // time limit for a forced move
    private long deadline; // time limit of the current turn

    Timer timer;
    long turnStartTime; // current turn start time (-1 if not timed)
    long shownSeconds;
    long[] sideElapsed;

    private int moveLimit; // move count at which an unregistered game stops
    /**
     * A TimerTask can be scheduled only once, so this instance serves a single startGame per
     * session.
     */
    private final TimerTask ticker =
            new TimerTask() {
                public void run() {
                    if (state == 0) {
                        updateClock();
                    } else if (state >= 2 && state <= 5) {
                        tickRemaining();
                    }
                }
            };

    GameSession(DrgMain main) {
        app = main;
        sideElapsed = new long[2];
    }

    void updateClock() {
        if (turnStartTime >= 0) {
            long ts = System.currentTimeMillis();
            long t = ts - turnStartTime;
            // In sudden death t is the side's total time; otherwise it is the time of this turn
            // alone. The side charged is moveIndex & 1.
            if (timerMode == 1) {
                // sudden death: add the side's earlier time
                t += sideElapsed[moveIndex & 1];
            }

            // Time limit expired?
            if (t >= deadline) {
                // Stop the move computation thread,
                search.stopWorker();

                // When time runs out in sudden death the side to move loses: state 3 on the
                // human's turn, 2 otherwise. In per-move timing a random move is played instead.
                if (timerMode == 1) {
                    // In sudden death mode, the flag drops.
                    setState(isHumanTurn() ? 3 : 2);
                } else {
                    search.makeRandomMove();
                }
            }
            long seconds = toSeconds(t);
            // The display is repainted only when the rounded second changes.
            if (seconds != shownSeconds) {
                shownSeconds = seconds;

                if (GameConfig.speed == 2) {
                    canvas.setBacklight(true);
                }
                canvas.repaintBoard();
            }
        }
    }

    void tickRemaining() {
        long ts = System.currentTimeMillis();
        // The shown side alternates every 3 seconds. The loop skips any missed slots, so
        // nextTickTime 1000 at ts 7500 becomes 10000 with a single switch.
        if (ts >= nextTickTime) {
            // Alternate the side whose time is shown
            activeSide = activeSide ^ 1;
            shownSeconds = toSeconds(sideElapsed[activeSide]);
            while (nextTickTime <= ts) {
                nextTickTime += 3000;
            }
            canvas.repaintBoard();
        }
    }

    boolean startGame() {
        moveIndex = 0;
        turnStartTime = -1;
        // State 100 keeps paint to the background, and the ticker inactive, while the game is
        // built.
        state = 100;
        canvas = (GameCanvas) app.screen;
        canvas.repaintNow();

        app.muted = false;
        sound = app.sound;

        selector = new MoveSelector(this);
        search = new MoveSearch(this);
        board = new BoardCodec(this);

        if (GameConfig.flyingKings) {
            softLimit = 30;
            hardLimit = 70;
        } else {
            softLimit = 40;
            hardLimit = 120;
        }
        moveLimit = Integer.MAX_VALUE;
        if (!app.hasSavedGame) {
            RandomSource rs = new RandomSource();
            if (rs.nextScaled(3) != 0) {
                moveLimit = 20 + rs.nextScaled(40);
            }
        }
        timerMode = GameConfig.penalty;
        if (timerMode == 2) {
            // Penalty 2 picks per-move timing for mode 1 and sudden death for any other mode.
            timerMode = (GameConfig.mode == 1) ? 0 : 1;
        }
        setSkill(GameConfig.hintCount);
        sound.updateVolume();

        currentPlayer = GameConfig.level;
        updateFlipped();
        for (int i = 0; i < 2; i++) {
            sideElapsed[i] = 0;
        }
        board.reset();
        if (!canvas.start()) {
            return false;
        }
        selector.bindCanvas();

        search.reset();
        timer = new Timer();
        timer.schedule(ticker, 0, 600);
        System.gc();
        // With coins at 0 the deadline stays at Long.MAX_VALUE, because beginTurn replaces it only
        // when coins is nonzero.
        deadline = Long.MAX_VALUE;
        if (GameConfig.coins != 0) {
            if (timerMode == 0) {
                if (GameConfig.coins == 1) // 5 minutes per move, 1 minute for a forced move
                {
                    timeBudget = 300 * 1000;
                    timeIncrement = 60 * 1000;
                } else {
                    // 10 seconds per move, 2 seconds for a forced move
                    timeBudget = 10 * 1000;
                    timeIncrement = 2 * 1000;
                }
            } else {
                timeBudget = (GameConfig.coins == 1)
                        ? 30 * 60 * 1000 : 6 * 60 * 1000; // 30/6 minutes/side
            }
        }
        // State becomes 0 only after setup, because the ticker is already running and acts on
        // state 0.
        state = 0;
        canvas.updateMenu();
        beginTurn();

        return true;
    }

    /**
     * Once the state is 2 or higher, later calls are ignored. undoMove assigns state directly to
     * leave a finished game. Each call restarts the 3-second side alternation from side 0.
     */
    synchronized void setState(int state) {
        if (this.state >= 2) {
            return;
        }
        // The running turn's time is added before turnStartTime is cleared.
        stopClock();
        turnStartTime = -1;
        shownSeconds = -1;
        this.state = state;
        if (search != null) {
            search.stop();
        }
        activeSide = 0;
        nextTickTime = System.currentTimeMillis() + 3000;
        shownSeconds = toSeconds(sideElapsed[activeSide]);
        if (this.state >= 2 && this.state <= 4) {
            // States 2, 3 and 4 play beeps 3, 4 and 5.
            sound.playBeep(3 + (this.state - 2));
        }
        canvas.updateMenu();
    }

    void release() {
        timer.cancel();
        timer = null;
        board = null;
        selector = null;
        search = null;
        app.restoreScreen();
    }

    boolean beginTurn() {
        turnStartTime = -1;
        shownSeconds = -1;
        // The side to move decides this turn, not isHumanTurn, which is false while Abort is asked.
        boolean humanSide = (moveIndex & 1) == currentPlayer;
        if (!board.findCandidates()) {
            // No moves left for the side to play
            boolean isLoss = humanSide;
            // A positive GameConfig.moves swaps which side the lack of moves counts against.
            if (GameConfig.moves > 0) {
                isLoss = !isLoss;
            }
            setState(isLoss ? 3 : 2);
            return false;
        }
        if (board.streak >= hardLimit || board.repeatedThrice()) {
            // Streak limit reached: draw
            setState(4);
            return false;
        }
        if (GameConfig.coins != 0) {
            deadline = timeBudget;
            // In per-move timing, a turn with at most one candidate gets the shorter
            // timeIncrement.
            if (timerMode == 0 && board.candidates.size() <= 1) {
                deadline = timeIncrement;
            }

            // The computer gets two thirds of the time
            if (!humanSide) {
                // Two thirds, rounded up: 10000 ms becomes 6667 ms and 300000 ms becomes 200000
                // ms.
                deadline = (deadline * 2 + 2) / 3;
            }
        }
        turnStartTime = System.currentTimeMillis();
        if (humanSide) {
            selector.begin();
        } else {
            search.startSearch();
        }
        return true;
    }

    void stopClock() {
        if (turnStartTime >= 0) {
            // Must run before moveIndex changes so the time is charged to the side that just
            // moved.
            sideElapsed[moveIndex & 1] += System.currentTimeMillis() - turnStartTime;
            turnStartTime = -1;
        }
        selector.reset();
    }

    void makeMove(MovePath next) {
        int savedMoveIndex = moveIndex;

        // Ignore delayed move made after restart or undo or redo
        synchronized (board.cells) {
            // moveIndex is read before taking the lock. If it changed while this thread waited,
            // the move is stale and dropped.
            if (savedMoveIndex != moveIndex) {
                return;
            }
            stopClock();

            // Refresh the worker moves list
            // with the human choice
            if (isHumanTurn()) {
                search.onOpponentMove(next);
            }

            // Now apply the move and start a new turn.
            board.applyMove(next);
            ++moveIndex;

            // Unregistered version: stop after the move limit
            if (moveIndex >= moveLimit) {
                canvas.showError("Move limit expired.\n Please, register.\nSee Help/Registration.");
                setState(5);
            } else {
                beginTurn();
            }
        }
    }

    // Take back one move, or two on the human's turn
    void undoMove() {
        // On the human's turn two half-moves are taken back so the human is to move again.
        // isHumanTurn is false outside state 0, so a finished game steps back one.
        int steps = (isHumanTurn()) ? 2 : 1;
        if (board.historyLength() >= steps) {
            search.stopWorker();
            search.clearCache();
            moveIndex -= steps;
            while (--steps >= 0) {
                board.undoMove();
            }
            if (state != 0) {
                state = 0;
                canvas.updateMenu();
            }
            beginTurn();
        }
    }

    void redoMove() {
        // Redo mirrors undo: two half-moves on the human's turn, otherwise one.
        int steps = (isHumanTurn()) ? 2 : 1;
        if (board.redoLength() >= steps) {
            moveIndex += steps;
            while (--steps >= 0) {
                board.redoMove();
            }
            beginTurn();
        }
    }

    boolean isHumanTurn() {
        if (state != 0) {
            return false;
        }
        // moveIndex parity is compared with currentPlayer, which is 0 or 1.
        return (moveIndex & 1) == this.currentPlayer;
    }

    void passTurn() {
        search.stopWorker();
        search.clearCache();
        currentPlayer = currentPlayer ^ 1;
        updateFlipped();
        beginTurn();
        canvas.repaintNow();
    }

    private void updateFlipped() {
        // With timer 0 the same flag that swaps token images decides the flip. With timer 1 the
        // board flips when the human plays side 1. Other values never flip.
        if (GameConfig.timer == 0) {
            flipped = GameConfig.blackMovesFirst;
        } else {
            flipped = (currentPlayer != 0 && GameConfig.timer == 1);
        }
    }

    void toggleFlipped() {
        this.flipped = !this.flipped;
        canvas.repaint();
    }

    void setSkill(int skill) {
        if (skill >= 0 && skill < 5) {
            this.skill = skill;
            canvas.repaint();
        }
    }

    void shiftSkill(int delta) {
        setSkill(this.skill + delta);
    }

    private static long toSeconds(long milliseconds) {
        // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
        return (milliseconds + 500) / 1000;
    }
}
