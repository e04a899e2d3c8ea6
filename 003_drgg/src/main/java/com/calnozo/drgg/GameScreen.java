package com.calnozo.drgg;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: lays out the board under a one-line status panel, draws both from the game clock,
 * and turns keys and commands into the action codes 0 to 10 that performAction handles.
 */
public class GameScreen extends Screen implements KeyMap, CommandListener {

    private static final String[] cellNames = {
        "BlackCell", "WhiteCell", "CurrentCell", "TargetCell", "LastTargetCell"
    };
    private static final String[] tokenNames = {
        "WhiteToken", "BlackToken", "WhiteKing", "BlackKing"
    };

    public static int cellWidth;
    public static int cellHeight;

    /** Positions and sizes of the board and the status line */
    public int boardX;
    public int boardY;
    public int textY;
    public int boardWidth;
    public int boardHeight;
    private int panelWidth;
    public int textX;
    public int scoreX;
    /** Draw a frame around the board when there is room */
    private boolean framed;
    /** Draw the soft keys on the board */
    private boolean menuOnBoard;

    private Image[] cellImages;
    private Image[] tokenImages;
    private Font font;

    /** Board, move entry and game control, set by prepare */
    public Geometry board;
    public MoveNavigator navigator;
    public GameClock clock;

    public GameScreen(DrgMain midlet) {
        super(midlet);
        canvas.setPointerListener(PointerHandler.create(this, 2));
        clock = null;
    }

    /**
     * Load the cell and token images of the given size, "/16/BlackCell.png" or, on a display
     * without colour, "/16/BlackCellMono.png".
     * @return false at the first image that fails to load
     */
    public boolean loadImages(int size) {
        int i;
        int count = cellNames.length;
        cellImages = new Image[count];
        String suffix = midlet.display.isColor() ? "" : "Mono";
        for (i = 0; i < count; ++i) {
            cellImages[i] = loadImage("/" + size + "/" + cellNames[i] + suffix);
            if (cellImages[i] == null) {
                return false;
            }
        }
        count = tokenNames.length;
        tokenImages = new Image[count];
        for (i = 0; i < count; ++i) {
            int j = i;
            // swap the token colours (0 with 1, 2 with 3)
            if (GameConfig.blackMovesFirst) {
                j ^= 1;
            }
            tokenImages[i] = loadImage("/" + size + "/" + tokenNames[j] + suffix);
            if (tokenImages[i] == null) {
                return false;
            }
        }
        return true;
    }

    /** @return the image, or null when the resource cannot be read */
    public Image loadImage(String imageName) {
        try {
            return Image.createImage(imageName + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Load the images (16-pixel cells on a view of at least 160x174, else 12-pixel cells), lay out
     * the board and show this screen.
     * @return false if no image set loads or the board does not fit
     */
    public boolean prepare() {
        clock = midlet.clock;
        board = clock.board;
        navigator = clock.navigator;
        if (viewWidth >= 160 && viewHeight >= 174 && loadImages(16)) {
            cellWidth = 16;
        } else if (loadImages(12)) {
            cellWidth = 12;
        } else {
            return false;
        }
        cellHeight = cellWidth;

        if (!layout()) {
            return false;
        }

        showState();
        canvas.setListener(this);
        displayCanvas.serviceRepaints();
        return true;
    }

    /**
     * Rebuild the commands for the clock state: in play (0) Abort and the game commands; while
     * confirming an abort (1) No and Yes; any other state Leave.
     */
    public void showState() {
        int state = clock.state;
        canvas.clearCommands();
        if (state == 0) {
            canvas.addBackCommand("Abort");
            for (int i = 0; i < Labels.gameCommands.length; ++i) {
                canvas.addNamedCommand(i, Labels.gameCommands[i]);
            }
        } else if (state == 1) {
            canvas.addBackCommand("No");
            canvas.addNamedCommand(0, "Yes");
        } else {
            canvas.addBackCommand("Leave");
        }
        repaint();
    }

    /**
     * Fit the game board and the status line to the view.
     */
    public boolean layout() {
        int margin = 4;
        boardWidth = cellWidth * GameConfig.boardColumns;
        boardHeight = cellHeight * GameConfig.boardDim;
        panelWidth = Math.max(120, boardWidth);

        // the normal font, or the small one if 20 digits or the whole block do not fit
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int fontHeight = font.getHeight();
        int digitsWidth = font.charWidth('0') * 20;
        int totalHeight = boardHeight + fontHeight + margin;
        if (totalHeight > viewHeight || digitsWidth > panelWidth) {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            fontHeight = font.getHeight();
            totalHeight = boardHeight + fontHeight + margin;
        }

        framed = true;
        if (totalHeight > viewHeight) {
            // no room for the frame
            framed = false;
            margin = 0;
            totalHeight -= 4;
        }

        boardX = (viewWidth - boardWidth) / 2;
        boardY = viewHeight - totalHeight;
        if (boardX < 0 || boardY < -1) {
            showErrorMessage("Board is too large for the screen. "
                    + "Please, choose another game.");
            return false;
        }

        // room for the soft keys panel on the board?
        int panelHeight = canvas.getOffset();
        menuOnBoard = false;
        if (panelHeight > 0 && boardY >= panelHeight) {
            boardY -= panelHeight;
            menuOnBoard = true;
        }
        boardY /= 2;
        textX = (viewWidth - panelWidth) / 2;
        scoreX = textX + panelWidth; // right adjusted move number

        if (framed) {
            if (boardY > margin) {
                boardY -= margin;
            }
            if (textX >= 3) {
                textX -= 3;
                scoreX += 3;
            }
        }
        // the status line on top, the board below it
        textY = boardY;
        boardY += fontHeight + margin;
        return true;
    }

    public void paint(Graphics g) {
        paintBackground(g);
        // state 100: the game is being set up
        if (clock.state == 100) {
            return;
        }
        drawStatus(g);
        drawBoard(g);
        if (menuOnBoard) {
            canvas.paintOverlay(g);
        } else if (clock.moveCount == clock.turnSide || clock.state == 1) {
            canvas.paintBackground(g);
            canvas.paintOverlay(g);
        }
    }

    private void drawBoard(Graphics g) {
        if (framed) {
            g.setColor(0xE0D0C0);
            g.drawRect(boardX - 3, boardY - 3, boardWidth + 5, boardHeight + 5);
        }

        int currIndex = navigator.getCurrentValue();
        boolean isFlipped = clock.flipped;
        int lastFrom = board.lastFrom;
        int lastTo = board.lastTo;
        boolean isHuman = clock.isMyTurn();

        for (int y = 0; y < GameConfig.boardDim; ++y) {
            // unflipped, row 0 is at the bottom; flipping turns the board by 180 degrees
            int dy = (isFlipped ? y : GameConfig.boardDim - y - 1) * cellHeight + boardY;
            for (int x = 0; x < GameConfig.boardColumns; ++x) {
                int dx = (isFlipped ? GameConfig.boardColumns - x - 1 : x) * cellWidth + boardX;
                int cellIndex = Geometry.cellIndex(x, y);

                int imageIndex;
                if (cellIndex < 0) {
                    imageIndex = 1; // WhiteCell
                } else if (isHuman && cellIndex == currIndex) {
                    imageIndex = 2; // CurrentCell
                } else if (isHuman && navigator.isVisited(cellIndex)) {
                    imageIndex = 3; // TargetCell
                } else if (cellIndex == lastTo || cellIndex == lastFrom) {
                    imageIndex = 4; // LastTargetCell
                } else {
                    imageIndex = 0; // BlackCell
                }
                g.drawImage(cellImages[imageIndex], dx, dy, Graphics.TOP | Graphics.LEFT);

                if (cellIndex >= 0) {
                    int token = Geometry.cellAt(board.cells, cellIndex);
                    if (token < 0 || token > 3) {
                        continue;
                    }
                    g.drawImage(tokenImages[token], dx + cellWidth / 2, dy + cellHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Draw the status line: in play the rules and skill letters, the piece counts, the king-move
     * counter and the time; otherwise the game message, the counter and, once the game is over,
     * the time of each side in turn. The move number is right-aligned.
     */
    private void drawStatus(Graphics g) {
        int state = clock.state;
        int x = textX;
        int fullSpace = font.charWidth('0') / 2;

        g.setFont(font);
        long displayTime = clock.lastSeconds;

        if (state == 0) {
            String text = "WESRBTO".substring(GameConfig.preset, GameConfig.preset + 1);
            g.setColor(GameConfig.hintLevel == 0 ? 0xffffff : 0x00ffff);
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(text) + 2;

            text = "DNAGS".substring(clock.skill, clock.skill + 1);
            g.setColor(0x80ff00);
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(text) + fullSpace;

            for (int i = 0; i < 2; ++i) {
                g.setColor((clock.turnSide & 1) == i ? 0xffff00 : 0x80ff00);
                text = twoDigits(board.counts[i]);
                g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
                x += font.stringWidth(text) + fullSpace;
            }

            text = drawRemaining(g, x);
            if (text != null) {
                x += font.stringWidth(text) + fullSpace;
            }

            if (displayTime >= 0) {
                g.setColor(clock.isMyTurn() ? 0xffff00 : 0x80ff00);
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
            String text = Labels.gameMessages[state - 1];
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(text) + fullSpace;

            text = drawRemaining(g, x);
            if (text != null) {
                x += font.stringWidth(text) + fullSpace;
            }

            if (state >= 2 && state <= 5) {
                g.setColor(clock.flipPhase == 0 ? 0xffff00 : 0x80ff00);
                drawTime(g, x, displayTime);
            }
        }

        String text = Integer.toString(clock.moveCount / 2 + 1);
        int color = 0xffffff;
        switch (GameConfig.timeLimitMode) {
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
     * Draw the king-move counter: below softLimit the moves still needed to reach it, from there
     * on the moves left to the draw at hardLimit.
     * @return the drawn text, or null when the counter is 0
     */
    private String drawRemaining(Graphics g, int x) {
        int kingMoves = board.kingMoves;
        if (kingMoves == 0) {
            return null;
        }
        int color = 0xff0080;
        int remaining;
        if (kingMoves >= clock.softLimit) {
            remaining = Math.max(clock.hardLimit - kingMoves, 0);
        } else {
            color = 0x8800ff;
            remaining = clock.softLimit - kingMoves;
        }
        String text = Integer.toString(remaining);
        g.setColor(color);
        g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
        return text;
    }

    /** Draw h:mm:ss, or m:ss when the hours are zero */
    private void drawTime(Graphics g, int x, long seconds) {
        int s = (int) (seconds % 60);
        int m = (int) (seconds / 60);
        int h = m / 60;
        m = m % 60;
        String time = h > 0 ? (Integer.toString(h) + ":") : "";
        time += (h > 0 ? twoDigits(m) : Integer.toString(m)) + ':' + twoDigits(s);
        g.drawString(time, x, textY, Graphics.TOP | Graphics.LEFT);
    }

    /** Repaint the status line */
    public void update() {
        displayCanvas.repaint(textX, textY, panelWidth, boardY);
    }

    /**
     * Map a key to an action: the keypad table first, then the direction keys, then fire and
     * clear.
     * @return true if the action was allowed
     */
    public boolean handleKey(int keyCode) {
        int action = canvas.mapKey(keyCode);
        if (action < 0) {
            switch (canvas.getGameAction(keyCode)) {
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
            if (canvas.isFireKey(keyCode)) {
                action = 3; // select
            } else if (canvas.isClearKey(keyCode)) {
                action = 7; // clear selection
            } else {
                return false;
            }
        }
        return performAction(action);
    }

    /**
     * Run an action. When the game is over (2 to 4) only undo is allowed; in play undo and the
     * beep toggle always, the rest on the player's turn; nothing in states 1 and 5.
     * @return true if the action was allowed
     */
    public boolean performAction(int action) {
        boolean allowed = false;
        int state = clock.state;
        if (state >= 2 && state <= 4) {
            allowed = (action == 8);
        } else if (state == 0) {
            allowed = (action == 8 || action == 10 || clock.isMyTurn());
        }
        if (allowed) {
            switch (action) {
                // ray +1 is up the screen on an unflipped board
                case 0:
                    navigator.selectTarget(-1, 1);
                    break;
                case 1:
                    navigator.selectTarget(1, 1);
                    break;
                case 2:
                    navigator.step(-1);
                    break;
                case 3:
                    navigator.commit();
                    break;
                case 4:
                    navigator.step(1);
                    break;
                case 5:
                    navigator.selectTarget(-1, -1);
                    break;
                case 6:
                    navigator.selectTarget(1, -1);
                    break;
                case 7:
                    // no clearing or taking back in Blitz
                    if (GameConfig.timeLimitMode != 2) {
                        navigator.undo();
                    }
                    break;
                case 8:
                    if (GameConfig.timeLimitMode != 2) {
                        clock.undo();
                    }
                    break;
                case 9:
                    clock.redo();
                    break;
                case 10:
                    if (GameConfig.soundMode == 2) {
                        // paused silences the move beeps
                        midlet.paused = !midlet.paused;
                        showInfo(midlet.paused ? "Sound is disabled" : "Sound is enabled");
                    }
                    break;
            }
        }
        return allowed;
    }

    /**
     * Abort switches between play and the abort question, Yes ends the game as aborted, Leave
     * goes back to the main menu; in play the other commands switch sides, invert the board and
     * change the skill.
     */
    public void commandAction(Command c, Displayable d) {
        int state = clock.state;
        if (c.getCommandType() == Command.EXIT) {
            switch (state) {
                case 0:
                    clock.state = 1;
                    showState();
                    break;
                case 1:
                    clock.state = 0;
                    showState();
                    break;
                default:
                    clock.stop();
                    break;
            }
        } else if (state == 1) {
            clock.setState(5);
            clock.stop();
        } else if (state == 0) {
            switch (c.getPriority()) {
                case 0:
                    clock.switchSide();
                    break;
                case 1:
                    clock.toggleFlipped();
                    break;
                case 2:
                    clock.shiftSkill(1);
                    break;
                case 3:
                    clock.shiftSkill(-1);
                    break;
                default:
                    break;
            }
        }
    }
}
