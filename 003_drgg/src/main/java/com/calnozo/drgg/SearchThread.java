package com.calnozo.drgg;

/** Background thread of the computer player: searches a move and plays it on the UI thread */
public class SearchThread extends Thread {

    private final Pacer owner;

    public SearchThread(Pacer owner) {
        this.owner = owner;
    }

    public void run() {
        final Move move = owner.nextMove();

        // an aborted search returns no move
        if (move != null) {
            final GameClock clock = owner.clock;
            clock.main.display.callSerially(new Runnable() {

                public void run() {
                    clock.makeMove(move);
                }
            });
        }
    }
}
