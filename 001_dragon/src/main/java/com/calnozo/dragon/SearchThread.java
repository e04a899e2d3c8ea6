/*
 * Runs the move search on its own thread, then plays any chosen move on the display thread.
 */
package com.calnozo.dragon;

class SearchThread extends Thread {

	private final MoveSearch owner;

	SearchThread(MoveSearch owner) {
		this.owner = owner;
	}

	public void run() {
		// Null means the search was aborted, so no move is made.
		final MovePath move = owner.nextMove();

		// Make the move on the display thread.
		if (move != null) {
			owner.game.app.display.callSerially(new Runnable() {

				public void run() {
					owner.game.makeMove(move);
				}
			});
		}
	}
}
