package com.calnozo.dragon;

/**
 * Board handler: tap a piece to select it, release on the same cell to confirm, or drag one
 * diagonal step to choose a direction.
 */
class DragHandler extends InputHandler {
	private GameCanvas game;
	private int startSquare;

	DragHandler(BaseScreen screen) {
		super(screen);
		this.game = (GameCanvas) screen;
		startSquare = -1;
	}

	void handlePress(int x, int y) {
		if (y >= game.boardY) {
			GameSession session = game.session;
			// A new press always discards any pending one.
			startSquare = -1;
			if (!session.isHumanTurn()) {
				super.handlePress(x, y);
				return;
			}
			int square = squareAt(x, y);
			if (square < 0) {
				super.handlePress(x, y);
				return;
			}
			MoveSelector selector = game.selector;
			// Tapping a cell already on the chosen path undoes one step.
			if (selector.isInHistory(square)) {
				// step back
				selector.undoStep();
				return;
			}
			int index = selector.indexOfCell(square);
			// Order is fixed: current candidates first, then continuing the path, then starting a
			// new move.
			if (index < 0) { // try path continuation
				index = selector.indexIn(selector.nextCandidates(),
						square);
				if (index >= 0) // commit current choice
					selector.confirm();
			}
			if (index < 0) { // try starting a new move
				index = selector.indexIn(
						game.board.candidates.distinctKeys(), square);
				if (index >= 0) // restart selection
					selector.restart();
			}
			if (index >= 0) {
				selector.setIndex(index);
				// Cell values up to 3 keep the press pending for release or drag; higher values
				// confirm at once.
				if (game.board.cellValue(square) <= 3)
					startSquare = square; // record the source, keep pressed
				else
					selector.confirm();
			}
		} else if (y >= game.textY && x >= game.textX && x < game.scoreX)
			game.performAction(10);
		else
			super.handlePress(x, y);
	}

	void handleRelease(int x, int y) {
		if (startSquare >= 0) { // unconfirmed selection, confirm if released
								// over the same token
			if (startSquare == squareAt(x, y))
				game.selector.confirm();
			startSquare = -1;
		}
	}

	void handleDrag(int x, int y) {
		if (startSquare < 0)
			return;
		int square = squareAt(x, y);
		if (square < 0 || square == startSquare)
			return; // exclude dragging within a token
		int diff[] = BoardCodec.toCoords(square);
		int src[] = BoardCodec.toCoords(startSquare);
		for (int i = 0; i < 2; i++)
			diff[i] -= src[i];
		if (Math.abs(diff[0]) == 1 && Math.abs(diff[1]) == 1) {
			// dragged one square in diagonal direction
			if (game.session.flipped) {
				diff[0] = -diff[0];
				diff[1] = -diff[1];
			}
			// Cleared only when the direction is accepted, so a later drag can retry.
			if (game.selector.selectDirection(diff[0], diff[1]))
				startSquare = -1;
		}
	}

	/**
	 * Returns -1 off the board or within about 2 pixels of a cell edge, so touches near borders
	 * pick nothing.
	 */
	private int squareAt(int x, int y) {
		x -= game.boardX; // shift to board coordinates
		if (x < 0 || x >= game.boardWidth)
			return -1; // outside board
		y -= game.boardY; // shift to board coordinates
		if (y < 0 || y >= game.boardHeight)
			return -1; // outside board
		int col = x / GameCanvas.cellWidth;
		int offset = x % GameCanvas.cellWidth;
		if (offset <= 2 || GameCanvas.cellWidth - offset <= 2)
			return -1; // too close to border
		int row = y / GameCanvas.cellHeight;
		offset = y % GameCanvas.cellHeight;
		if (offset < 2 || GameCanvas.cellHeight - offset <= 2)
			return -1; // too close to border
		// Unflipped, row 0 is at the bottom of the screen; flipped, columns are mirrored instead.
		if (!game.session.flipped)
			row = GameConfig.cols - row - 1;
		else
			col = GameConfig.rows - col - 1;
		return BoardCodec.cellIndex(col, row);
	}
}
