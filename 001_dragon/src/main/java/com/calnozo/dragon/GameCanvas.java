package com.calnozo.dragon;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: lays out the board under a one-line status panel, draws both from the session, and
 * turns keys and commands into the action codes 0 to 10 that performAction handles.
 */
class GameCanvas extends BaseScreen implements CommandListener {

    private static final String[] cellNames = {
        "BlackCell", "WhiteCell", "CurrentCell", "TargetCell", "LastTargetCell"
    };
    private static final String[] tokenNames = {
        "WhiteToken", "BlackToken", "WhiteKing", "BlackKing"
    };

    static int cellWidth;
    static int cellHeight;

    int boardX; // x location of the game board
    int boardY; // y location of the game board
    int textY; // y location of the status line
    int boardWidth; // board pixel width
    int boardHeight; // board pixel height

    private int panelWidth; // status panel pixel width
    int textX; // x location of the status line
    int scoreX; // x location of move number
    private long displayTime; // seconds shown in the status line
    // 'framed' when there is enough space on the screen
    private boolean framed; // draw a frame around the game board
    private boolean menuOnBoard; // draw soft keys on the board

    private Image[] cellImages; // cached tile images
    private Image[] tokenImages; // cached token images
    private Font font; // font for game status text

    BoardCodec board; // game board
    MoveSelector selector; // move navigation
    GameSession session; // game logic

    /**
     * Each row pairs a key character with an action code from the same 0 to 10 numbering that
     * performAction switches on.
     */
    static final int[][] keyActions = { // key-map to game actions
        { '1', 0 }, // up-left
        { '2', 9 }, // redo
        { '3', 1 }, // up-right
        { '4', 2 }, // previous cell
        { '5', 3 }, // select
        { '6', 4 }, // next cell
        { '7', 5 }, // down-left
        { '8', 8 }, // undo
        { '9', 6 }, // down-right
        { '*', 7 }, // clear selection
        { '#', 10 }, // toggle sound
    };

    GameCanvas(DrgMain main) {
        super(main);
        gameCanvas.setPointerListener(InputHandler.create(this, 2));
        session = null;
    }

    /**
     * Returns false at the first image that fails to load, which can leave the arrays partly
     * filled. Paths are "/<size>/<name><suffix>.png", so size 16 on a display without colour gives
     * "/16/BlackCellMono.png".
     */
    boolean loadImages(int size) {
        int i;
        int count = cellNames.length;
        cellImages = new Image[count];
        String suffix = main.display.isColor() ? "" : "Mono";
        for (i = 0; i < count; i++) {
            cellImages[i] = loadImage("/" + size + "/" + cellNames[i] + suffix);
            if (cellImages[i] == null) {
                return false;
            }
        }
        count = tokenNames.length;
        tokenImages = new Image[count];
        for (i = 0; i < count; i++) {
            int j = i;

            // Swap the token colors
            if (GameConfig.blackMovesFirst) {
                // XOR with 1 swaps each slot with its other-coloured partner (0 with 1, 2 with 3),
                // so when the flag is set tokenImages[0] holds the BlackToken image. The plain and
                // king pairs stay apart.
                j ^= 1;
            }
            tokenImages[i] =
                    loadImage("/" + size + "/" + tokenNames[j] + suffix);
            if (tokenImages[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null instead of throwing when the resource cannot be read, so callers must test for
     * null.
     */
    Image loadImage(String imageName) {
        try {
            return Image.createImage(imageName + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    boolean start() {
        session = main.session;
        board = session.board;
        selector = session.selector;
        // 16-pixel cells are used only on a screen of at least 160x174 whose 16-pixel images all
        // load. Otherwise 12-pixel cells are tried, and start fails if neither set loads.
        if (width >= 160 && height >= 174 && loadImages(16)) {
            cellWidth = 16;
        } else if (loadImages(12)) {
            cellWidth = 12;
        } else {
            return false;
        }
        // Cells are always square.
        cellHeight = cellWidth;

        if (!layout()) {
            return false;
        }

        updateMenu();
        gameCanvas.activate(this);
        canvas.serviceRepaints();
        return true;
    }

    /**
     * Rebuilds the soft keys for the session state. In play (0) there is Abort plus one command
     * per side action. While confirming an abort (1) there are No and Yes. Any other state gets a
     * single Leave. commandAction dispatches non-exit commands by priority.
     */
    void updateMenu() {
        int i;
        int state = session.state;
        gameCanvas.clearCommands();
        if (state == 0) {
            int count = Texts.gameCommands.length;
            gameCanvas.addExitCommand("Abort");
            for (i = 0; i < count; i++) {
                gameCanvas.addLabeledCommand(i, Texts.gameCommands[i]);
            }
        } else if (session.state == 1) {
            gameCanvas.addExitCommand("No");
            gameCanvas.addLabeledCommand(0, "Yes");
        } else {
            gameCanvas.addExitCommand("Leave");
        }
        repaint();
    }

    /**
     * Fit the game board and the status line to the device display.
     */
    boolean layout() {
        int margin = 4;
        // Width comes from rows and height from cols, the same way drawBoard runs x over rows and
        // y over cols.
        boardWidth = cellWidth * GameConfig.rows;
        boardHeight = cellHeight * GameConfig.cols;
        // The status panel is never narrower than 120 pixels, even under a smaller board.
        panelWidth = Math.max(120, boardWidth);

        // Find the best font, normal or small, that fits the view
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int fontHeight = font.getHeight();
        // The status line is allowed 20 digit widths. If that or the total height does not fit,
        // the small font is used without a further width check. Example: 8 rows of 12-pixel cells
        // give boardWidth 96 and panelWidth 120, so a 7-pixel '0' needs 140 and switches to the
        // small font.
        int digitsWidth = font.charWidth('0') * 20;
        int totalHeight = boardHeight + fontHeight + margin;
        if (totalHeight > height || digitsWidth > panelWidth) {
            font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            fontHeight = font.getHeight();
            totalHeight = boardHeight + fontHeight + margin;
        }

        // Place the game board in the screen vertically
        framed = true;

        // Not enough room for the frame
        if (totalHeight > height) {
            // Without a frame the margin is dropped, and the 4 pixels counted in totalHeight are
            // taken back. Example: boardHeight 96 plus fontHeight 14 plus 4 gives 114, which
            // becomes 110.
            framed = false;
            margin = 0;
            totalHeight -= 4;
        }

        boardX = (width - boardWidth) / 2;
        boardY = height - totalHeight;
        // A boardY of -1 is still accepted, leaving one pixel row off the top.
        if (boardX < 0 || boardY < -1) {
            showError("Board is too large for the screen. "
                    + "Please, choose another game.");
            return false;
        }

        // See if we have the room for a panel
        int panelHeight = gameCanvas.reservedHeight();
        menuOnBoard = false;
        if (panelHeight > 0 && boardY >= panelHeight) {
            boardY -= panelHeight;
            menuOnBoard = true;
        }
        // Centres the block vertically in the spare height.
        boardY /= 2;
        textX = (width - panelWidth) / 2;
        scoreX = textX + panelWidth; // right adjusted turn number

        // Move the screen to fit status text/menu
        if (framed) {
            // The frame is drawn 3 pixels outside the board. The status line is widened by 3 on
            // each side to line up with it, but only when the space exists.
            if (boardY > margin) {
                boardY -= margin;
            }
            if (textX >= 3) {
                textX -= 3;
                scoreX += 3;
            }
        }
        // The status line sits at the top of the block, and the board one text line plus margin
        // below it.
        textY = boardY;
        boardY += fontHeight + margin;
        return true;
    }

    protected void paint(Graphics g) {
        super.paintBackground(g);
        // State 100 is set while startGame builds the session, so only the background is drawn
        // until then.
        if (session.state == 100) {
            return;
        }
        drawStatus(g);
        drawBoard(g);
        if (menuOnBoard) {
            gameCanvas.renderBase(g);
        } else if (session.moveIndex == session.currentPlayer
                || session.state == 1) {
            gameCanvas.renderOverlay(g);
            gameCanvas.renderBase(g);
        }
    }

    private void drawBoard(Graphics g) {
        if (session == null) {
            return;
        }

        // Draw a frame around the board
        if (framed) {
            g.setColor(0xE0D0C0);
            g.drawRect(
                    boardX - 3, boardY - 3, boardWidth + 5, boardHeight + 5);
        }

        int currIndex = selector.currentCell();
        boolean isFlipped = session.flipped;
        int lastFrom = board.lastFrom;
        int lastTo = board.lastTo;
        boolean isHuman = session.isHumanTurn();

        // Draw the board
        for (int y = 0; y < GameConfig.cols; y++) {
            // Unflipped, row 0 is at the bottom. Flipping mirrors both axes, turning the board 180
            // degrees.
            int dy = (isFlipped ? y : GameConfig.cols - y - 1)
                    * cellHeight + boardY;
            for (int x = 0; x < GameConfig.rows; x++) {
                int dx = (isFlipped ? GameConfig.rows - x - 1 : x)
                        * cellWidth + boardX;
                int cellIndex = BoardCodec.cellIndex(x, y);

                int imageIndex;
                // A negative index means a square with no playable cell. It is drawn with the
                // WhiteCell image and never gets a token.
                if (cellIndex < 0) {
                    imageIndex = 1; // WhiteCell
                } else if (isHuman && cellIndex == currIndex) {
                    imageIndex = 2; // CurrentCell
                } else if (isHuman && selector.isInHistory(cellIndex)) {
                    imageIndex = 3; // TargetCell
                } else if (cellIndex == lastTo || cellIndex == lastFrom) {
                    imageIndex = 4; // LastTargetCell
                } else {
                    imageIndex = 0; // BlackCell
                }
                g.drawImage(cellImages[imageIndex],
                        dx, dy, Graphics.TOP | Graphics.LEFT);

                // Draw a token
                if (cellIndex >= 0) {
                    int token = board.cellValue(cellIndex);
                    // Only values 0 to 3 have a token image, so any other value is left blank.
                    if (token < 0 || token > 3) {
                        continue;   // skip drawing
                    }
                    g.drawImage(tokenImages[token],
                            dx + cellWidth / 2, dy + cellHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Draw the status panel
     */
    private void drawStatus(Graphics g) {
        int state = session.state;
        int x = textX;
        // Half a digit width separates the status fields.
        int fullSpace = font.charWidth('0') / 2; // half a digit width

        g.setFont(font);
        displayTime = session.shownSeconds;

        if (state == 0) {
            // One letter is picked by GameConfig.mode and one by skill. An index past the end of
            // either string throws StringIndexOutOfBoundsException, and setSkill keeps skill within
            // 0 to 4 for the five letters.
            String text = "WESRBTO".substring(GameConfig.mode, GameConfig.mode + 1);
            g.setColor(GameConfig.moves == 0 ? 0xffffff : 0x00ffff);
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(text) + 2;

            text = "DNAGS".substring(
                    session.skill, session.skill + 1);
            g.setColor(0x80ff00);
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(text) + fullSpace;

            for (int i = 0; i < 2; i++) {
                // The counts are drawn for both sides, and the side matching currentPlayer is
                // drawn in yellow.
                g.setColor((session.currentPlayer & 1) == i ? 0xffff00 : 0x80ff00);
                text = BaseScreen.twoDigits(board.counts[i]);
                g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
                x += font.stringWidth(text) + fullSpace;
            }

            // The streak counter is optional, so x moves on only when drawRemaining actually drew
            // text.
            text = drawRemaining(g, x);
            if (text != null) {
                x += font.stringWidth(text) + fullSpace;
            }

            if (displayTime >= 0) {
                g.setColor(session.isHumanTurn() ? 0xffff00 : 0x80ff00);
                drawTime(g, x, displayTime);
            }
        } else {
            int textColor;
            switch (state) {
                case 1:
                    textColor = 0xff0080;
                    break;

                case 2:
                    textColor = 0xffff00;
                    break;

                case 3:
                    textColor = 0x80ff00;
                    break;

                default:
                    textColor = 0xffffff;
                    break;
            }
            g.setColor(textColor);
            // The message table is indexed from state 1. State 100 never reaches this line because
            // paint returns first.
            String text = Texts.gameMessages[state - 1];
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(text) + fullSpace;

            text = drawRemaining(g, x);
            if (text != null) {
                x += font.stringWidth(text) + fullSpace;
            }

            // For finished states the clock shows the time of activeSide, which tickRemaining
            // switches every 3 seconds.
            if (state >= 2 && state <= 5) {
                g.setColor(session.activeSide == 0 ? 0xffff00 : 0x80ff00);
                drawTime(g, x, displayTime);
            }
        }

        // Draw the move number
        String text = Integer.toString(session.moveIndex / 2 + 1);
        int color = 0xffffff;
        switch (GameConfig.coins) {
            case 1:
                color = 0x8800ff;
                break;

            case 2:
                color = 0xff0080;
                break;
        }
        g.setColor(color);
        g.drawString(text, scoreX, textY, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Returns the drawn text, or null when the streak is 0, so the caller knows whether to advance
     * x. Below softLimit it shows the count still needed to reach it. From softLimit on it shows
     * the count left to hardLimit, floored at 0. With limits 40 and 120, a streak of 10 shows 30
     * and a streak of 50 shows 70.
     */
    private String drawRemaining(Graphics g, int x) {
        int streak = board.streak;
        if (streak == 0) {
            return null;
        }
        int color = 0xff0080;
        int minimum = session.softLimit;
        int maximum = session.hardLimit;
        int remaining;
        if (streak >= minimum) {
            remaining = Math.max(maximum - streak, 0);
        } else {
            color = 0x8800ff;
            remaining = minimum - streak;
        }
        String text = Integer.toString(remaining);
        g.setColor(color);
        g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
        return text;
    }

    /**
     * Hours appear only when nonzero, and minutes are padded only after hours. For 3725 seconds,
     * h=1, m=2 and s=5 show "1:02:05".
     */
    private void drawTime(Graphics g, int x, long seconds) {
        int s = (int) (seconds % 60);
        int m = (int) (seconds / 60);
        int h = m / 60;
        m = m % 60;
        String time = h > 0 ? (Integer.toString(h) + ":") : "";
        time += (h > 0 ? BaseScreen.twoDigits(m) : Integer.toString(m)) + ':'
                + BaseScreen.twoDigits(s);
        g.drawString(time, x, textY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Process user input keys.
     *
     * Map the game action into proprietary action code.
     *
     * @param keyCode of the input key, platform dependant.
     *
     * @return true if the key is processed, false otherwise.
     */
    boolean handleKey(int keyCode) {
        // Keypad keys win first, then the platform game actions, then fire and back. Only UP, LEFT,
        // RIGHT and DOWN are mapped, and any other key returns false.
        int action = gameCanvas.mapKeypadKey(keyCode);
        if (action < 0) {
            int gameAction = canvas.getGameAction(keyCode);

            switch (gameAction) {
                case Canvas.UP:
                    action = 9; // redo
                    break;
                case Canvas.LEFT:
                    action = 2; // previous cell
                    break;
                case Canvas.RIGHT:
                    action = 4; // next cell
                    break;
                case Canvas.DOWN:
                    action = 8; // undo
                    break;
            }
        }
        if (action < 0) {
            if (gameCanvas.isFireKey(keyCode)) {
                action = 3; // select
            } else if (gameCanvas.isBackKey(keyCode)) {
                action = 7; // clear selection
            } else {
                return false;
            }
        }
        return performAction(action);
    }

    /**
     * Process user actions.
     *
     * @param action key.
     *
     * @return true if the action was allowed.
     */
    boolean performAction(int action) {
        // In finished states 2 to 4 only undo is allowed. In play, undo and action 10 are always
        // allowed, and everything else only on the human's turn. States 1 and 5 allow nothing. The
        // return value tells whether the action was allowed, not whether it changed anything.
        boolean allowed = false;
        int state = session.state;
        if (state >= 2 && state <= 4) {
            allowed = (action == 8);
        } else if (state == 0) {
            allowed = (action == 8
                    || action == 10
                    || session.isHumanTurn());
        }
        if (allowed) {
            switch (action) {
                // dy of +1 is up the screen on an unflipped board, and MoveSelector reverses both
                // signs when flipped.
                case 0:
                    selector.selectDirection(-1, 1);
                    break;
                case 1:
                    selector.selectDirection(1, 1);
                    break;
                case 2:
                    selector.shiftIndex(-1);
                    break;
                case 3:
                    selector.confirm();
                    break;
                case 4:
                    selector.shiftIndex(1);
                    break;
                case 5:
                    selector.selectDirection(-1, -1);
                    break;
                case 6:
                    selector.selectDirection(1, -1);
                    break;
                case 7:
                    // When coins is 2, clearing a selection and undoing moves are both disabled.
                    if (GameConfig.coins != 2) {
                        selector.undoStep();
                    }
                    break;
                case 8:
                    if (GameConfig.coins != 2) {
                        session.undoMove();
                    }
                    break;
                case 9:
                    session.redoMove();
                    break;
                case 10:
                    if (GameConfig.gems == 2) {
                        main.muted = !main.muted;
                        showInfo(main.muted
                                ? "Sound is disabled"
                                : "Sound is enabled");
                    }
                    break;
            }
        }
        return allowed;
    }

    void repaintBoard() {
        // The rectangle covers the widened status line and the board below it.
        canvas.repaint(textX, textY, scoreX - textX, boardY + boardHeight - textY);
    }

    public void commandAction(Command c, Displayable d) {
        int state = session.state;
        // Exit switches between play and the abort confirmation. From any other state it leaves
        // the game.
        if (c.getCommandType() == Command.EXIT) {
            switch (state) {
                case 0:
                    session.state = 1;
                    updateMenu();
                    break;
                case 1:
                    session.state = 0;
                    updateMenu();
                    break;
                default:
                    session.release();
                    break;
            }
        } else {
            // In state 1 the only other command is Yes, which ends the game as state 5 and
            // releases the session.
            if (state == 1) {
                session.setState(5);
                session.release();
            } else if (state == 0) {
                switch (c.getPriority()) {
                    case 0:
                        session.passTurn();
                        break;
                    case 1:
                        session.toggleFlipped();
                        break;
                    case 2:
                        session.shiftSkill(1);
                        break;
                    case 3:
                        session.shiftSkill(-1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
