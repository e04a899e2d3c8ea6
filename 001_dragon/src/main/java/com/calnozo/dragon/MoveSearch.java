package com.calnozo.dragon;

import java.util.Vector;

// AI stuff.
class MoveSearch {

	// Static data.
	private static final byte[] smallBoardWeights = {
		4, 10, 4, 10,
		4,  4, 6,  8,
		4,  4, 6,  6,
		4,  8, 8,  4,
		4,  4, 6,  6,
		4,  4, 4,  4,
		4,  4, 4,  4,
		4,  4, 4,  4};

	private static final byte[] largeBoardWeights = {
		10, 4, 10, 4, 10, 
		4,  4, 5,  6,  8,
		4,  4, 5,  6,  6,
		4,  6, 8,  6,  4,
		4,  6, 8,  6,  4,
		4,  4, 4,  4,  4,
		4,  4, 4,  4,  4,
		4,  4, 4,  4,  4,
		4,  4, 4,  4,  4,
		4,  4, 4,  4,  4};

	/**
	 * The three tables are read with the same depth index. For example, index 2 gives depth 3,
	 * extra depth 2 and lines of up to 5 plies.
	 */
	private static final int[] searchDepths = {1, 2, 3, 4, 5};
	private static final int[] depthLimits  = {2, 3, 5, 6, 7};
	private static final int[] depthExtras  = {1, 2, 2, 3, 3};

	// Class member data.
	GameSession game;
	private RandomSource random;
	private BoardCodec board;
	private int rootSide;
	private int currentSide;
	private int side;
	private int pinCount;
	private int searchDepth;
	private int extraDepth;
	private int lineLength;
	private byte[] weights;
	private int[] pieceCounts;
	private int[] threats;
	private int[][] positions;
	RankedList scratchLine;
	private RankedList bestLine;
	private MovePath avoidMove;
	private int lowThreshold;
	private int highThreshold;
	private int sign;
	private volatile boolean aborted;
	private boolean deepSearch;
	private boolean searching;

	// AI Thread.
	Thread worker;

	/**
	 * These are the cells used as virtual targets for spare kings. The array length of two caps
	 * how many targets are added.
	 */
	private static int[] spareKingTargets = {3, 28};

	// Constructor.
	MoveSearch(GameSession game) {
		this.game = game;
	}

	// Initialize settings.
	void reset() {
		random = new RandomSource();
		board = game.board;
		worker = null;
		// Once the smaller side's piece count reaches lowThreshold, the depth index is capped at
		// 2. Below highThreshold, a deep search may be enabled.
		lowThreshold = BoardCodec.pieceCount - BoardCodec.halfStride / 2;
		highThreshold = BoardCodec.halfStride;
		// sign is 1 when moves is 0 and -1 when it is 1. It flips the score of a side that has no
		// move left.
		sign = 1 - 2 * GameConfig.moves;
		pieceCounts = new int[4];
		threats = new int[4];
		positions = new int[4][BoardCodec.pieceCount];
		clearCache();
		weights = (GameConfig.rows >= 10)? largeBoardWeights : smallBoardWeights;
		deepSearch = false;
		searching = false;
	}

	// Stop any AI threads.
	void stop() {
		stopWorker();
	}

	// Terminate and dispose any AI thread.
	void stopWorker() {
		
		// Signal the thread and wait for it to abort.
		if (worker != null && worker.isAlive()) {
			// alphaBeta polls this flag on every node, so join returns once the recursion unwinds.
			// If the join is interrupted, worker stays set.
			aborted = true;
			try {
				worker.join();
			} catch (InterruptedException ex) {
				return;
			}
		}
		worker = null;
	}

	// Pick a random valid move.
	void makeRandomMove() {
		RankedList candidates = board.candidates;
		int index = random.nextScaled(candidates.size());
		game.makeMove(candidates.itemAt(index));
	}

	// Start the AI worker.
	void startSearch() {
		// Only one search may run at a time, because scratchLine, pieceCounts and positions are
		// shared fields.
		stopWorker();
		// This must be cleared here, before the worker runs, because stopWorker leaves it true
		// after an abort and a stop may come before the worker's first step.
		aborted = false;
		worker = new SearchThread(this);
		worker.setPriority(Thread.NORM_PRIORITY - 1);
		worker.start();
	}

	// Choose the best move.
	MovePath nextMove() {
		// Use old best line if still available.
		RankedList candidates = board.candidates;
		// A cached line is reused only when moves is 0. onOpponentMove keeps it only if the
		// opponent played the reply we expected.
		if (bestLine == null || GameConfig.moves != 0) {
			
			// Handle a forced move.
			if (candidates.size() == 1) {
				avoidMove = null;
				return candidates.itemAt(0);
			}

			if (GameConfig.speed == 0) {
				game.canvas.setBacklight(false);
			}
			System.gc();
		
			// Set search parameters.
			side = game.moveIndex & 1;
			int depthIndex = game.skill;
			if (GameConfig.coins == 2 && depthIndex > 0) {
				// The result never exceeds 2, whatever the random bit is.
				depthIndex = Math.min(depthIndex - random.nextBelow(2), 2);
			}
			searchDepth = searchDepths[depthIndex];
			extraDepth = depthExtras[depthIndex];
			lineLength = depthLimits[depthIndex];
		
			// Limit depth while many pieces remain.
			int threshold = Math.min(board.counts[0], board.counts[1]);
			if (threshold >= lowThreshold) {
				if (depthIndex > 2) {
					depthIndex = 2;
					searchDepth = searchDepths[depthIndex];
					extraDepth = depthExtras[depthIndex];
					lineLength = depthLimits[depthIndex];
				}
			} else if (threshold < highThreshold) {
		
				// Search deeper when few pieces remain.
				if (board.hasKings[side ^ 0x01]) {
					deepSearch = true;
					extraDepth = Math.max(extraDepth, 3);
				}
			}
		
			// Run the search.
			Vector lines = rootSearch(board.candidates);
			// A null return makes SearchThread skip the move. The cache is dropped because the
			// search was incomplete.
			if (aborted) {
				clearCache();
				return null;
			}
			
			// Grab best line.
			int count = lines.size();
			if (count > 1 && GameConfig.moves == 0) {
				lines = pruneRoot(lines);
				count = lines.size();
			}
			// Equal-scored lines are picked at random so play varies.
			bestLine = ((ScoredLine)lines.elementAt(random.nextScaled(count))).line;
		}
		
		// Return first move.
		MovePath move = bestLine.itemAt(0);
		// The rest of the line stays cached for the next turn.
		bestLine.removeElementAt(0);
		avoidMove = null;
		return move;
	}

	// Handle an opponent's move.
	void onOpponentMove(MovePath move) {
		if (bestLine == null) {
			return;
		}
		
		// Save the current line if correct.
		if (bestLine.size() >= 2) {
			// The opponent followed the line, so their reply is dropped and our next move becomes
			// the head.
			if (bestLine.itemAt(0).equals(move)) {
				bestLine.removeElementAt(0);
				return;
			}
			// Otherwise our planned follow-up is remembered, and rootSearch moves it to the front
			// of the candidates.
			avoidMove = bestLine.itemAt(1);
		}
		bestLine = null;
	}

	// Free up cache memory.
	void clearCache() {
		bestLine = null;
		avoidMove = null;
	}

	// Initiate root node.
	private Vector rootSearch(RankedList candidates) {
		rootSide = game.moveIndex & 1;
		// These start at MIN_VALUE + 1 so that negating them cannot overflow. For example,
		// -(MIN_VALUE + 1) is MAX_VALUE.
		int threshold = Integer.MIN_VALUE + 1;
		int best = Integer.MIN_VALUE + 1;
		byte[] cells = board.cells;
		byte[] scratch = new byte[BoardCodec.cellCount];
		scratchLine = new RankedList(lineLength, 2);
		int size = candidates.size();
		Vector lines = new Vector(size) {
			ScoredLine scoredAt(int i) {
				return (ScoredLine)elementAt(i);
			}
		};

		// If one move, do not search.
		if (size <= 1) {
			return lines;
		}

		// Handle cycles.
		int repeatSymmetry = (candidates.bestScore == 0)? 1 : 0;
		if (avoidMove != null) {
			int index = candidates.indexOf(avoidMove);
			// Index 0 is already first, and -1 means the move is not a candidate.
			if (index > 0) {
				MovePath move = candidates.itemAt(index);
				candidates.setElementAt(candidates.elementAt(0), index);
				candidates.setElementAt(move, 0);
			}
			avoidMove = null;
		}

		// Insert dummy node.
		scratchLine.removeAllElements();
		// Slot 0 holds the root move. ScoredLine copies scratchLine from slot 0 up to its length.
		scratchLine.addElement(null);
	
		// Do the search.
		for (int m = 0; m < size; m++) {
			MovePath move = candidates.itemAt(m);
			
			// Play out the move.
			move.writeTo(cells, scratch);
			scratchLine.setElementAt(move, 0);

			// Search the replies.
			ScoredLine line = alphaBeta(1, scratch, repeatSymmetry, Integer.MIN_VALUE + 1, -threshold);
			if (aborted) {
				return null;
			}

			// Update list of best paths only.
			int score = -line.score;
			// Every line that ties the best is kept. A strictly better score clears the list.
			if (score >= threshold) {
				if (score > best) {
					lines.removeAllElements();
					best = score;
				}
				lines.addElement(line);
				threshold = score;
			}
		}

		return lines;
	}

	// AlphaBeta search with Negamax paradigm.
	private ScoredLine alphaBeta(int depth, byte[] board, int extension, int alpha, int beta) {

		// Give up CPU time.
		Thread.yield();

		// Check for abort.
		if (aborted) {
			// The caller checks aborted before using this score.
			return new ScoredLine(this, depth, Integer.MIN_VALUE + 3);
		}

		RankedList moves = null;

		// Evaluate at the end of the line unless a capture is pending.
		currentSide = rootSide + depth & 1;
		// While hasCapture holds for the side to move, the line is not scored and may run past
		// lineLength. Otherwise searchDepth ends it only once extension reaches extraDepth.
		if (!MoveGenerator.hasCapture(board, currentSide)) {
			if (depth >= lineLength || depth >= searchDepth && extension >= extraDepth) {
				int score = evaluate(depth, board);
				return new ScoredLine(this, depth, score);
			}
		}
		
		// Find moves.
		moves = MoveGenerator.findMoves(board, currentSide);
			
		// Handle no move left.
		int count;
		if (moves == null || (count = moves.size()) == 0) {
			// Both signs stay within the range that can be negated.
			return new ScoredLine(this, depth, (Integer.MIN_VALUE + 10) * sign);
		}
	
		// Adjust search depth for repeats.
		if (moves.bestScore == 0) {
			extension++;
		} else {
			extension = 0;
		}

		// Set up for search.
		byte[] child = new byte[BoardCodec.cellCount];
		ScoredLine best = null;
		int bestIndex = 0;
		int bestValue = Integer.MIN_VALUE + 1;
		// Each new depth adds one slot so that setElementAt below has a target.
		if (scratchLine.size() <= depth) {
			scratchLine.addElement(null);
		}
		
		// Do alphabeta.
		for (int m = 0; m < count; m++) {
			MovePath move = moves.itemAt(m);

			// Play out the move.
			move.writeTo(board, child);
			scratchLine.setElementAt(move, depth);

			// Search child.
			ScoredLine reply = alphaBeta(depth + 1, child, extension, -beta, -alpha);
			
			// Stop on abort.
			if (aborted) {
				// An aborted reply carries no usable line. The root discards it.
				return reply;
			}

			// Keep track of best line.
			int score = -reply.score;
			boolean newBest = score > bestValue;
			if (score == bestValue) {
				// On equal scores, a shorter line wins when the score is non-negative and a longer
				// line wins when it is negative.
				newBest = (reply.length - best.length) * ((score >= 0)? 1 : -1) < 0;
			}
			if (!newBest) {
				continue;
			}

			bestIndex = m;
			best = reply;
			bestValue = score;
			// The line carries the score from this node's side.
			best.score = score;
			// The cutoff is strict, so a score equal to beta keeps searching.
			if (score > beta) {
				break;
			}
			if (score > alpha) {
				alpha = score;
			}
		}

		// Return the best we found.
		return best;
	}

	// Grade the position from the perspective of _side_
	int evaluate(int depth, byte[] board) {
		int score = 0;
		int maxPieces = BoardCodec.pieceCount;
		boolean flyingEndgame = deepSearch && GameConfig.flyingKings;
	
		// Reset counters.
		for (int k = 0; k < 4; k++) {
			pieceCounts[k] = 0;
			threats[k] = 0;
		}

		// Get counts from board.
		int i;
		for (int file = 0; file < GameConfig.rows; file++) {
			int lastPawn = -2;
			int best = 100 + 1;

			// The cells are walked one file at a time with a stride of rows. Values below 4 index
			// pieceCounts, v & 1 gives the side, and 2 + side is the king type.
			for (int m = file; m < BoardCodec.cellCount; m += GameConfig.rows) {
				int v = BoardCodec.cellAt(board, m);
				if (v < 4) {
					positions[v][pieceCounts[v]++] = m;
					if (GameConfig.moves != 0) {
						continue;
					}
		
					// Count threats for pieces on edges of board.
					if (flyingEndgame) {
						if (v >= 2) {
							MoveGenerator.setCoords(m);
							if (MoveGenerator.dirX == MoveGenerator.dirStep) {
								threats[v & 0x01]++;
							}
						}
					} else {
						// 101 marks that the first piece in this file is not yet seen, so only
						// that piece is checked with evaluateEdge.
						if (best == 100 + 1) {
							if (v != 1) {
								best = 100;
							} else {
								best = evaluateEdge(board, m, 1);
								if (best < 100) {
									threats[v]++;
								}
							}
						}
						// lastPawn stays non-negative only while the latest piece seen in this
						// file has value 0.
						lastPawn = (v == 0)? m : -1;
					}
				}
			}
			if (lastPawn >= 0 && evaluateEdge(board, lastPawn, 0) < 100) {
				threats[0]++;
			}
		}

		// Adjust counters for multiple threats.
		if (flyingEndgame) {
			for (int q = 0; q < 2; q++) {
				if ((i = threats[q]) <= 0) {
					continue;
				}
				if (i > 2) {
					threats[q] = 1;
				}
			}
		}

		// Calculate score for each player.
		for (int q = 0; q < 2; q++) {
			int opp = q ^ 0x01;
	
			// Give more points for fewer opposing pieces.
			int pieces = maxPieces - pieceCounts[opp] - pieceCounts[opp + 2];
			// Each missing opposing piece is worth 3. For example, 4 missing gives 12.
			pieces *= 3;
			if ((i = pieceCounts[q + 2]) > 0) {
				if (!GameConfig.flyingKings) {
					pieces += 2 * i;
				} else if (!GameConfig.longLanding) {
					pieces += 3 * (i + 3) / 2;
				} else {
					pieces += 3 * (i + 4);
				}
			}
	
			// Give more points for more threats.
			int threatCount = threats[q];
			if (!flyingEndgame && threatCount > 0) {
				pieces += (GameConfig.longLanding ? 2 : 1) * (threatCount + 1);
			}

			// Grow the score faster than the material count.
			pieces *= 100 * (19 + pieces);

			// Alternate sign of score for players.
			if (q == 0) {
				score += pieces;
			} else {
				score -= pieces;
			}
		}
		
		// Flip sign for the side to move.
		if (((rootSide + depth + GameConfig.moves) & 1) != 0) {
			score = -score;
		}
		return score;
	}

	// Grade an edge of the board.
	private int evaluateEdge(byte[] board, int start, int side) {
		// edgeIndex is taken from side's perspective. 100 means no threat, and a threat returns
		// edgeIndex, which is 0 to 3.
		int edgeIndex = start / BoardCodec.halfStride;
		int sign = -1;
		if (side == 0) {
			edgeIndex = GameConfig.cols - edgeIndex - 1;
			sign = 1;
		}
		if (edgeIndex >= 4) {
			return 100;
		}

		int opponent = side ^ 0x01;
		int steps = GameConfig.rows * sign;
		boolean[] danger = new boolean[2];
		int[] range = new int[2];
		int[] pivot = new int[2];
		int[] stride = new int[2];

		// Scan both directions.
		for (int d = 0; d < 2; d++) {
			MoveGenerator.setScan(start, d, sign);
			range[d] = MoveGenerator.scanLimit;
			pivot[d] = MoveGenerator.dirX;
			stride[d] = MoveGenerator.dirStep;
		}
		for (int d = 0; d < 2; d++) {
			danger[d] = false;
			int rd = range[d];
			if (rd <= 0) {
				continue;
			}
			if (edgeIndex > 1 && rd >= 2 && BoardCodec.cellAt(board, start + (d == 0? -1 : 1)) == opponent) {
				continue;
			}

			// Check that the path ahead is clear.
			int m = start + pivot[d];
			// (edgeIndex + 1) / 2 cells are checked. Finishing with rd below zero means none of
			// them was below 7.
			for (rd = (edgeIndex + 1) / 2; --rd >= 0;) {
				if (BoardCodec.cellAt(board, m) < 7) {
					break;
				}
				m += steps;
			}
			if (rd < 0) {
				danger[d] = true;
			}
		}

		for (int d = 0; d < 2; d++) {
			if (!danger[d]) {
				continue;
			}
			int rd = range[d];
			if (rd <= 1) {
				// With no room to continue, the edge counts as threatened if it is near or both
				// directions are open.
				if (edgeIndex < 3 || danger[1 - d]) {
					return edgeIndex;
				}
				continue;
			}
		
			int m = start + pivot[d] + stride[d];
		
			rd = edgeIndex / 2;
			if (GameConfig.menCaptureBackward) {
				m -= steps;
				rd++;
			}
	
			// See if an opposing piece blocks this path.
			for (; --rd >= 0;) {
				if (BoardCodec.cellAt(board, m) == opponent) {
					break;
				}
				m += steps;
			}
			if (rd < 0) {
				return edgeIndex;
			}
		}
		return 100;
	}

	// Rescore the best root lines and keep the top one.
	Vector pruneRoot(Vector lines) {
		if (game.moveIndex < 2) {
			return lines;
		}
		int best = Integer.MIN_VALUE + 1;
		int size = lines.size();
		int depthIndex = game.skill;
		boolean fullScore = true;
		// For index 0 without deepSearch the bound is 4, so the simplified score is chosen with a
		// 1 in 4 chance.
		if (depthIndex < 2) {
			depthIndex += 2;
			if (!deepSearch) {
				depthIndex <<= 1;
			}
			if (random.nextScaled(depthIndex) == 0) {
				fullScore = false;
			}
		}
		Vector pruned = new Vector(size) {
			ScoredLine scoredAt(int i) {
				return (ScoredLine)elementAt(i);
			}
		};
		for (int k = 0; k < size; k++) {
			ScoredLine line = (ScoredLine)lines.elementAt(k);
			int score = scoreLine(line, fullScore);
			// Only a strictly higher score replaces the kept line, so the first line with the top
			// score is returned alone.
			if (score >= best && score > best) {
				pruned.removeAllElements();
				best = score;
				pruned.addElement(line);
			}
		}
		return pruned;
	}

	// Grade the last line played in the search.
	int scoreLine(ScoredLine scored, boolean fullScore) {
		int threatSquare = 100;
		RankedList moves = scored.line;
		int anchor = 0;

		// Find path to jump back to.
		int lastJump = scored.length;
		// This walks back to the last path whose squares are non-null. lastJump ends one past it,
		// or at 1.
		for (lastJump--; lastJump > 0 && moves.itemAt(lastJump).squares == null; lastJump--) {}
		lastJump++;

		// Accept first move and check for repeats.
		byte[] scratch = new byte[BoardCodec.cellCount];
		MovePath path = scored.line.itemAt(0);
		path.writeTo(board.cells, scratch);
		int attacker = board.cellValue(path.start);
		// A value below 2 is a pawn, so the line starts with a pawn move.
		if (attacker < 2) {
			anchor = 1;
		} else if (board.counts[side] >= board.counts[side ^ 0x01] && board.countRepeats(scratch, 0x13) > 0) {
			// A line that starts with a king move is rejected when it repeats a position while we
			// are not behind on material.
			return Integer.MIN_VALUE + 2;
		}

		// Find the jump line the AI wants to make.
		int lineLength;
		for (lineLength = 1; lineLength < scored.length; lineLength++) {
			currentSide = rootSide + lineLength & 1;
			if (lineLength >= lastJump && !MoveGenerator.hasCapture(scratch, currentSide ^ 0x01)) {
				break;
			}
			path = moves.itemAt(lineLength);

			// Accept child.
			if (threatSquare >= 100 && (lineLength & 1) != 0 && path.squares != null) {
				threatSquare = lineLength;
			}
			path.writeTo(scratch, scratch);
		}

		// Trim moves after finding jump.
		for (int k = moves.size() - 1; k >= lineLength; k--) {
			// The line is trimmed in place, so the line cached later as bestLine is the shortened
			// one.
			moves.removeElementAt(k);
		}
		scored.length = lineLength;
		// Shorter lines rank higher. For example, length 3 gives 61.
		int score = 64 - lineLength;
		if (!fullScore) {
			return score;
		}
		// With no child path found, threatSquare stays 100, which adds 10000.
		score += threatSquare * 100;

		// Count pieces and score their placement.
		{
			// For side 0 this is 3 and for side 1 it is 2, which is the other side's king type.
			int oppSide = 3 - side;
			int advance = 0;
			int center = 0;

			for (int k = 0; k < 4; k++) {
				pieceCounts[k] = 0;
			}
			for (int m = 0; m < BoardCodec.cellCount; m++) {
				int v = BoardCodec.cellAt(scratch, m);
				if (v > 3) {
					continue;
				}
				positions[v][pieceCounts[v]++] = m;
				if (v != side) {
					continue;
				}

				// Use board weights while no opposing king has been seen.
				if (pieceCounts[oppSide] == 0) {
					int cell = m;
					if (GameConfig.mirroredBoard) {
						// XOR with 3 flips the two lowest bits of the cell index.
						cell ^= 3;
					}
					if (side != 0) {
						// Side 1 reads the weight table from the opposite end.
						cell = BoardCodec.cellCount - cell - 1;
					}

					center += weights[cell] * 50;
					continue;
				}

				// Prefer advanced pawns.
				int row = m / BoardCodec.halfStride;
				if (v != 0) {
					row = GameConfig.cols - row - 1;
				}
				advance += row;
			}
			// This doubles the line score before adding placement.
			score += score + advance + center;

			// Score pattern winners.
			if (GameConfig.flyingKings && pieceCounts[2 + side] != 0) {
				// This call sets pinCount, which the check below reads.
				score += evaluatePattern();
				if (anchor != 0 && pinCount <= 0) {
					MoveGenerator.setCoords(path.start);
					int diagonal = MoveGenerator.dirX - MoveGenerator.dirStep;
					if (side != 0) {
						diagonal = -diagonal;
					}
					if (diagonal < 0) {
						anchor = 0;
					}
				}
			} else {
				int majority = parityScore();
		
				if ((lineLength & 1) != 0) {
					majority = -majority;
				}

				// Evaluate pins and piece counts lastly.
				score += majority * 100000 + evaluateRegion(majority > 0);
			}
		}

		// Favour lines that start with a pawn move.
		if (anchor != 0) {
			score += 10000000;
		}

		return score;
	}

	// Score the row parity of all pieces.
	int parityScore() {
		int pawnSum = pieceCounts[side] + pieceCounts[side + 2];
		int opponentSum = pieceCounts[side] + pieceCounts[3 - side];
		// The two sums are equal only when both sides have the same number of kings. Otherwise the
		// result is 0.
		if (pawnSum != opponentSum) {
			return 0;
		}

		int ones = 0;
		for (int piece = 0; piece < 4; piece++) {
			int count = pieceCounts[piece];
			for (int k = 0; k < count; k++) {
				if ((positions[piece][k] / BoardCodec.halfStride & 0x01) == 0) {
					ones++;
				}
			}
		}
		// The result is 1 when an odd number of pieces sit on even rows, and -1 otherwise.
		return (ones & 0x01) * 2 - 1;
	}

	// Grade the position by pairing our pieces with their targets.
	int evaluateRegion(boolean anchor) {
		// 1. Count pieces.
		int ourSide = side;
		int ourPawns = pieceCounts[ourSide];
		int ourKingType = 2 + ourSide;
		int ourKings = pieceCounts[ourKingType];
		int ourTotal = ourPawns + ourKings;
		int theirSide = side ^ 0x01;
		int theirPawns = pieceCounts[theirSide];
		int theirKingType = 2 + theirSide;
		int theirKings = pieceCounts[theirKingType];
		int theirTotal = theirPawns + theirKings;
		if (ourTotal <= 0) {
			// Losing or winning outright gives extremes that can still be negated. A win leaves
			// room for the line score that scoreLine adds to it.
			return Integer.MIN_VALUE + 7;
		}
		if (theirTotal <= 0) {
			return Integer.MAX_VALUE / 2;
		}
		
		// Ignore their kings unless ours outnumber them.
		if (ourKings < theirKings || ourKings == theirKings && !anchor) {
			theirKings = 0;
			theirTotal = theirPawns;
		}

		// 2. Pre-compute strategies.
		int biasDirection = (ourSide == 0)? 1 : -1;
		int ourPick = 0;
		int theirPick = 0;
		int extra = 0;
		int bias0 = 0;
		int jumpCount = 0;
		int guardOffset = -1;

		if (ourKings > theirKings) {

			// Add virtual targets for our spare kings.
			extra = Math.min(ourKings - theirKings, spareKingTargets.length);
			if (theirKings > 0) {

				// Find their most spread out king.
				int maxSpread = -1;
				for (int m = 0; m < theirKings; m++) {
					MoveGenerator.setCoords(positions[theirKingType][m]);
					int dx = MoveGenerator.dirX - MoveGenerator.dirStep;
					int sum = MoveGenerator.dirX + MoveGenerator.dirStep;
					int spread = Math.abs(dx) + sum;
					if (spread > maxSpread) {
						maxSpread = spread;
						bias0 = (dx > 0)? 1 : 0;
						if (spread >= 10) {
							guardOffset = sum;
							jumpCount = dx;
							if (spread >= 12) {
								break;
							}
						}
					}
				}
				if (maxSpread <= 8) {
					extra = 0;
				}
			} else {
				MoveGenerator.setCoords(positions[ourKingType][0]);
				if (MoveGenerator.dirX > MoveGenerator.dirStep) {
					bias0 = 1;
				}
			}
		}

		// 3. Generate pairs.
		int weaksKings = theirKings + extra;
		int weaksTotal = theirTotal + extra;
		boolean[] blacks = new boolean[ourTotal];
		boolean[] whites = new boolean[weaksTotal];
		int[] pieces = new int[weaksTotal];

		// Their kings come first, then virtual targets, then their pawns.
		for (int k = 0; k < ourTotal; k++) {
			blacks[k] = false;
		}
		for (int k = 0; k < weaksTotal; k++) {
			whites[k] = false;
			// The layout is their kings, then virtual targets, then their pawns. The pawn loop
			// starts at weaksKings and so skips kings and virtual targets.
			pieces[k] = (k < theirKings)? positions[theirKingType][k] : (k < weaksKings)? spareKingTargets[k + bias0 - theirKings & 0x01] : positions[theirSide][k - weaksKings];
		}

		// Pair pawns first with their pawns ahead of them.
		int pairs = 0;
		int bestScore = 0;
		while (true) {
			int score0 = Integer.MAX_VALUE;
			for (int pawn = ourKings; pawn < ourTotal; pawn++) {
				if (blacks[pawn]) {
					continue;
				}
				MoveGenerator.setCoords(positions[ourSide][pawn - ourKings]);
				int x0 = MoveGenerator.dirX;
				int y0 = MoveGenerator.dirStep;
				for (int target = weaksKings; target < weaksTotal; target++) {
					if (whites[target]) {
						continue;
					}
					MoveGenerator.setCoords(pieces[target]);
					// The sign is set by biasDirection, so only targets on the far side of the
					// pawn are paired.
					int dx = (MoveGenerator.dirX - x0) * biasDirection;
					if (dx < 0) {
						continue;
					}
					int dy = Math.abs(MoveGenerator.dirStep - y0);
					if (dx == 0) {
						if (!GameConfig.menCaptureBackward || dy > 2) {
							continue;
						}
						dy += 2;
					} else {
						if (dx < dy) {
							continue;
						}
						if (dx == dy) {

							// Allow diagonals at limited distance.
							if (dy > 2) {
								continue;
							}
							dy++;
						}
					}
	
					// For example, dx = 3 and dy = 1 give 140 + 300 = 440.
					int cost = dy * 140 + dx * 100;
					if (cost < score0) {
						score0 = cost;
						ourPick = pawn;
						theirPick = target;
					}
				}
			}
	
			// No more pawn pairs.
			if (score0 == Integer.MAX_VALUE) {
				break;
			}

			// The pairing is greedy: each round fixes the cheapest remaining pair. The worst pair
			// is remembered as well.
			pairs += score0;
			if (score0 > bestScore) {
				bestScore = score0;
			}
			blacks[ourPick] = true;
			whites[theirPick] = true;
		}
		if (ourKings <= 0) {
			return -pairs;
		}

		// 4. Generate Kings pairs.
		int guardA = 0;
		int guardB = 0;
		int guardC = 0;
		while (true) {
			int pairScore = Integer.MAX_VALUE;
			for (int king = 0; king < ourKings; king++) {
				if (blacks[king]) {
					continue;
				}
				MoveGenerator.setCoords(positions[ourKingType][king]);
				int r0 = MoveGenerator.dirX;
				int c0 = MoveGenerator.dirStep;

				// Record where our kings guard their king's diagonal.
				if (theirKings > 0 && extra > 0) {
					int r1 = (r0 - c0) / 2;
					int c1 = r0 + c0;
					int pivotBit = 0;
					if (jumpCount * r1 > 0) {
						if (r1 >= 1) {
							pivotBit = 1 << r1 - 1;
							guardA |= pivotBit;
						}
						if (r1 <= -1) {
							pivotBit = 1 << -r1 - 1;
							guardB |= pivotBit;
						}
						if (c1 == guardOffset) {
							guardC |= pivotBit;
						}
					}
				}
	
				// Match pieces by minimizing distance.
				for (int target = 0; target < weaksTotal; target++) {
					if (whites[target]) {
						continue;
					}
					MoveGenerator.setCoords(pieces[target]);
					int dx = Math.abs(MoveGenerator.dirX - r0);
					int dy = Math.abs(MoveGenerator.dirStep - c0);
					int far;
					if (dx >= dy) {
						far = dx;
					} else {
						far = dy;
						dy = dx;
					}
					if (far >= 3) {
						// Distances of 3 or more get a penalty of 2 steps.
						far += 2;
					}
					int cost = dy * 140 + far * 100;
					if (cost < pairScore) {
						pairScore = cost;
						ourPick = king;
						theirPick = target;
					}
				}
			}

			if (pairScore == Integer.MAX_VALUE) {
				break;
			}
			pairs += pairScore;
			if (pairScore > bestScore) {
				bestScore = pairScore;
			}
			blacks[ourPick] = true;
			whites[theirPick] = true;
		}
		if (extra == 0) {
			pairs -= 5000;
		} else {
			if (guardA == 3 || guardA == 5) {
				pairs -= guardA * 360;
			}
			if (guardB == 3 || guardB == 5) {
				pairs -= guardB * 360;
			}
			if (guardC == 3) {
				pairs -= 300;
			}
		}
		// The worst pair is counted twice and the total is averaged over our pieces. For example,
		// pairs 880, worst 440 and 2 pieces give -66000.
		return -((pairs + bestScore) * 100 / ourTotal);
	}

	// Grade king patterns in the endgame.
	int evaluatePattern() {
		// 1. Generate piece lists.
		int ourSide = side;
		int ourKingType = 2 + ourSide;
		int ourKings = pieceCounts[ourKingType];
		int ourPawns = pieceCounts[ourSide];
		int theirSide = side ^ 0x01;
		int theirKingType = 2 + theirSide;
		int theirPawns = pieceCounts[theirSide];
		int theirKings = pieceCounts[theirKingType];
		int score = 0;
		int lastIndex = GameConfig.rows - 1;
		if (ourKings + ourPawns == 0) {
			return Integer.MIN_VALUE + 7;
		}
		if (theirKings + theirPawns == 0) {
			return Integer.MAX_VALUE / 2;
		}

		// Count kings whose coordinates match.
		int cornerPins = 0;
		// scoreLine reads pinCount after this call returns.
		pinCount = 0;
		for (int k = 0; k < ourKings; k++) {
			MoveGenerator.setCoords(positions[ourKingType][k]);
			int dx = MoveGenerator.dirX;
			// A king counts as pinned when its two coordinates are equal.
			if (dx == MoveGenerator.dirStep) {
				pinCount++;
				if (dx == 0 || dx == lastIndex) {
					cornerPins++;
				}
			}
		}
		if (pinCount > 0) {
			score += 10000;
		}

		if (!deepSearch || theirKings == 0 || ourPawns + ourKings < 3) {
			return score;
		}

		// See whether they hold such a square too.
		int choice = 0;
		int scanCount = theirKings;
		if (pinCount > 0) {
			scanCount += theirPawns;
		}
		for (int k = 0; k < scanCount; k++) {
			MoveGenerator.setCoords((k >= theirKings)? positions[theirSide][k - theirKings] : positions[theirKingType][k]);
			if (MoveGenerator.dirX == MoveGenerator.dirStep) {
				choice = 1;
				break;
			}
		}

		if (pinCount > 0) {
			if (choice == 0 && ourKings >= 4) {
				if (pinCount == 2) {
					score += 10000;
					if (cornerPins == 1) {
						score += 5000;
					}
				}
				int sides = 0;
				for (int k = 0; k < ourKings; k++) {
					MoveGenerator.setCoords(positions[ourKingType][k]);
					int dx = MoveGenerator.dirX - MoveGenerator.dirStep;
					if (dx == 2) {
						sides |= 0x01;
					}
					if (dx == -2) {
						sides |= 0x02;
					}
				}

				// A lone -2 side scores like a lone +2. Both sides score 30000.
				if (sides == 0x02) {
					sides = 0x01;
				}
				score += 10000 * sides;

			} else if (choice == 0 && GameConfig.rows <= 8 && ourKings >= 3 && ourPawns == 0 && theirKings + theirPawns <= 1) {
				int plusTwo = 0;
				int minusTwo = 0;
				int farDiag = 0;
				int centerRow = -1;
				int centerCol = -1;
				int onCross = 0;
				int nearPlus = 0;
				int nearMinus = 0;
				for (int k = 0; k < ourKings; k++) {
					MoveGenerator.setCoords(positions[ourKingType][k]);
					int dx = MoveGenerator.dirX - MoveGenerator.dirStep;
					int h = MoveGenerator.dirX + MoveGenerator.dirStep - lastIndex;
					if (dx == 0) {
						centerRow = MoveGenerator.dirX;
						centerCol = MoveGenerator.dirStep;
						if (Math.abs(h) == 3) {
							onCross = 1;
						}
					} else {
						if (dx == 2) {
							plusTwo++;
						} else if (dx == -2) {
							minusTwo++;
						}
						if (Math.abs(dx) == lastIndex - 1) {
							farDiag++;
						}
						if (h == 1) {
							nearPlus++;
						} else if (h == -1) {
							nearMinus++;
						}
					}
				}
		
				int nearMax = Math.max(nearPlus, nearMinus);
				if (nearMax > 0) {
					score += 10000;
					if (nearMax >= 2) {
						score = score + 10000 + farDiag * 500;
					} else if (Math.min(nearPlus, nearMinus) == 1) {
						score += 40000;
						int twoMax = Math.max(plusTwo, minusTwo);
						if (twoMax > 0) {
							score += 10000;
							if (twoMax >= 2) {
								score += 5000;
								if (onCross != 0) {
									score += 2000;
								}
							} else if (Math.min(plusTwo, minusTwo) == 1) {
								score += 50000;
								if (onCross != 0) {
									score += 2000;

									// Find a king off the center row and column.
									int k;
									for (k = 0; k < ourKings; k++) {
										MoveGenerator.setCoords(positions[ourKingType][k]);
										if (MoveGenerator.dirX != centerRow && MoveGenerator.dirStep != centerCol) {
											break;
										}
									}
		
									if (k < ourKings) {
										int kingX = MoveGenerator.dirX;
										int kingY = MoveGenerator.dirStep;
										MoveGenerator.setCoords(positions[theirKingType][0]);
										int dx = Math.abs(kingX - MoveGenerator.dirX);
										int dy = Math.abs(kingY - MoveGenerator.dirStep);
										if (dx + dy == 2 && Math.min(dx, dy) == 0) {
											return score + 5000;
										}
									}
									return score;
								}
							}
						}
					}
				}
			} else {
				MoveGenerator.setCoords(positions[theirKingType][0]);
				int target = MoveGenerator.dirX + MoveGenerator.dirStep - lastIndex;
				int targetDist = Math.abs(target);
				for (int k = 0; k < ourKings; k++) {
					MoveGenerator.setCoords(positions[ourKingType][k]);
					int diag = Math.abs(MoveGenerator.dirX - MoveGenerator.dirStep);
					if (pinCount != 0) {
						int offset = MoveGenerator.dirX + MoveGenerator.dirStep - lastIndex;
						int dist = Math.abs(offset);
						if (dist == targetDist) {
							score += 10000;
							if (offset == target) {
								score += 8000;
							} else if (dist + diag == lastIndex) {
								score += 5000;
							}
						}
					}
				}
			}
		} else {
			if (choice == 0) {
				return score;
			}

			// Grouped pieces, kings first.
			int span = ourKings + ourPawns;
			int[] defenders = new int[span];
			for (int k = 0; k < span; k++) {
				defenders[k] = (k >= ourKings)? positions[ourSide][k - ourKings] : positions[ourKingType][k];
			}
	
			int openBias = (ourSide == 0)? 1 : -1;
			int[] counts = new int[8];
			for (int k = 0; k < 8; k++) {
				counts[k] = 0;
			}

			// Count pieces next to the diagonals.
			for (int k = 0; k < span; k++) {
				MoveGenerator.setCoords(defenders[k]);
				int dx = MoveGenerator.dirX;
				int dy = MoveGenerator.dirStep;
				int lean = (dx - dy) * openBias;
				if (k < ourKings || lean < 0) {
					int offset = dx + dy - lastIndex;
					int dist = Math.abs(offset);
					if (dist == 1) {
						// An offset of -1 maps to slot 0 and +1 maps to slot 1.
						int slot = (offset + 1) / 2;
						counts[slot]++;
						int reach = Math.abs(lean);
						int bit = (lean > 0)? 1 : 2;
						if (reach == lastIndex - 1) {
							counts[slot + 4] |= bit;
						} else if (reach == lastIndex - 5) {
							counts[slot + 6] |= bit;
						}
					} else if (dist == 3 && k < ourKings) {
						// An offset of -3 maps to slot 2 and +3 maps to slot 3.
						counts[(offset + 15) / 6]++;
					}
				}
			}

			int pairsMask = 0;
			for (int half = 0; half < 2; half++) {
				int m = counts[half];
				if (m > 2) {
					m = 1;
				}
				pairsMask += m;
				score += m * 2000;
				if (m > 0) {
					for (int slot = 4; slot < 5; slot++) {
						int v = counts[slot + half];
						if (v != 0) {
							score += 2500 * ((v == 2)? 1 : v);
	
							// Reward matching sides.
							int w = counts[slot + half + 2];
							if ((v & 0x01) != 0 && (w & 0x01) != 0) {
								score += 1500;
							}
							if ((v & 0x02) != 0 && (w & 0x02) != 0) {
								score += 1500;
							}
						}
					}
				}

				if ((span & 0x8000) != 0) {
					score += 3000;
				}
			}

			for (int k = 2; k < 4; k++) {
				if (counts[k] != 0) {
					score += 1000;
				}
			}
		}

		return score;
	}
}
