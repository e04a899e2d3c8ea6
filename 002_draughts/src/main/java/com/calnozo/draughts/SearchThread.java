/*
 * Worker thread that runs one search and hands a non-null move to display.callSerially, so the
 * move is committed on the display's event thread, not on the worker.
 */
package com.calnozo.draughts;

public class SearchThread extends Thread {
    private final MoveSearcher owner;

    public SearchThread(MoveSearcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final Route bestMove = this.owner.findBestMove();
        if (bestMove != null) {
            this.owner.game.main.display.callSerially(new Runnable() {
                @Override
                public void run() {
                    owner.game.commitMove(bestMove);
                }
            });
        }
    }
}
