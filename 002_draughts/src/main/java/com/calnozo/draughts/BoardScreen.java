package com.calnozo.draughts;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The playable game screen. Draws the cell images and pieces, displays the
 * status line and handles the user keys and commands.
 */
public class BoardScreen extends Screen2 implements CommandListener {

    /** Cell and piece image may have a Monochrome version with the suffix `Mono' */
    private static final String[] CELL_IMAGE_NAMES = { "BlackCell", "WhiteCell", "CurrentCell", "TargetCell", "LastTargetCell" };
    /**
     * Array index equals piece type: 0 and 1 are the two pawns, 2 and 3 the kings. drawPieces
     * indexes tokenImages by type directly.
     */
    private static final String[] TOKEN_IMAGE_NAMES = { "WhiteToken", "BlackToken", "WhiteKing", "BlackKing" };

    /** The size of the cell and pieces in pixels, depending on screen size */
    public static int cellWidth;
    /**
     * Static, so it is shared by all instances. start() always sets it equal to cellWidth.
     */
    public static int cellHeight;

    /** Positions and sizes of the board and the status line */
    public int boardX;
    public int boardY;
    public int textY;
    public int boardWidth;
    public int boardHeight;

    private int infoWidth;
    public int infoX;
    public int infoRight;
    private long elapsedTime;
    private boolean compactLayout;
    private boolean overlayShown;

    /** The loaded cell and piece images */
    private Image[] cellImages;
    private Image[] tokenImages;
    private Font font;

    /** Shortcut variables to the corresponding fields of the game object */
    public Board board;
    public MoveCursor cursor;
    public GameController game;

    /** Translation of key codes to action codes */
    public static final int[][] DIRECTION_TABLE = {
      { '1', 0x0 }, { '2', 0x9 }, { '3', 0x1 }, { '4', 0x2 }, { '5', 0x3 },
      { '6', 0x4 }, { '7', 0x5 }, { '8', 0x8 }, { '9', 0x6 }, { '*', 0x7 }, { '#', 0xA }
    };

    /** Creates the screen and registers its pointer handler */
    public BoardScreen(DrgMain aApp) {
      super(aApp);
      // game stays null until start() copies it from the application.
      super.gameCanvas.setHandler(Layout.create(this, 2));
      game = null;
    }

    /** Load the specific set of cell and piece images in the given folder */
    public boolean loadImages(int size_dir) {
      // Images come from a folder named by pixel size, e.g. "/16/BlackCell.png", or
      // "/12/BlackCellMono.png" on a monochrome display. Returns false at the first missing image
      // and leaves the arrays partly filled.
      int i, num = CELL_IMAGE_NAMES.length;
      cellImages = new Image[num];
      String suffix = super.app.display.isColor() ? "" : "Mono";
      for (i = 0; i < num; i++) {
        cellImages[i] = loadImage("/" + size_dir + "/" + CELL_IMAGE_NAMES[i] + suffix);
        if (cellImages[i] == null) return false;
      }
      num = TOKEN_IMAGE_NAMES.length;
      tokenImages = new Image[num];
      for (i = 0; i < num; i++) {
        // swap the white and black token images when blackMovesFirst is set
        int tokenType = GameStore.blackMovesFirst ? i ^ 1 : i;
        tokenImages[i] = loadImage("/" + size_dir + "/" + TOKEN_IMAGE_NAMES[tokenType] + suffix);
        if (tokenImages[i] == null) return false;
      }
      return true;
    }

    /** Load one image separately from the file by name */
    public Image loadImage(String aName) {
      try {
        // Any IOException becomes null, which loadImages treats as a failed set.
        return Image.createImage(aName + ".png");
      } catch (IOException err) {
        return null;
      }
    }

    /** Start the screen */
    public boolean start() {
      game = super.app.game;
      board = game.board;
      cursor = game.cursor;
      // The 16-pixel set is tried only on screens of at least 160x174. On smaller screens, or if
      // that set fails, the 12-pixel set is used. The first else belongs to the inner if, so
      // start() fails only when the 12-pixel set is missing.
      if ((super.width < 160) || (super.height < 174) || !loadImages(16))
        if (!loadImages(12)) return false;
        else cellWidth = 12;
      else cellWidth = 16;
      cellHeight = cellWidth;
      // The layout depends on cellWidth, so it must run after an image set is chosen.
      if (!layoutBoard()) return false;
      updateMenu();
      super.gameCanvas.show(this);
      super.canvas.serviceRepaints();
      return true;
    }

    /** Populates the screen menu depending on state, called from start() or commandAction() */
    public void updateMenu() {
      int gameState = game.state;
      super.gameCanvas.clearCommands();
      // State 0 (playing) offers Abort plus the game options. Each option's priority is its index,
      // which commandAction dispatches on. State 1 asks to confirm the abort; other states only
      // offer Leave.
      if (gameState == 0) {
        int i, num = Texts.gameMenuItems.length;
        super.gameCanvas.addLeftCommand("Abort");
        for (i = 0; i < num; i++)
          super.gameCanvas.addOption(i, Texts.gameMenuItems[i]);
      } else {
        if (game.state == 1) {
          super.gameCanvas.addLeftCommand("No");
          super.gameCanvas.addOption(0, "Yes");
        } else {
          super.gameCanvas.addLeftCommand("Leave");
        }
      }
      super.repaint();
    }

    /** Choose the font and determine positions of board and text on the screen */
    public boolean layoutBoard() {
      boardWidth = cellWidth * GameStore.boardWidth;
      boardHeight = cellHeight * GameStore.boardHeight;
      // The status line is at least 120 pixels wide, even under a narrow board.
      infoWidth = Math.max(120, boardWidth);
      // aHeight is the gap of 4 pixels between the status line and the board.
      int aLineHeight, aHeight = 4, aTotalHeight;
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      aLineHeight = font.getHeight();
      int aZeroWidth = font.charWidth('0');
      aTotalHeight = boardHeight + aLineHeight + aHeight;
      // Falls back to the small font when board, line and gap exceed the screen height, or 20
      // digits do not fit. With 8 columns of 16 pixels, infoWidth is 128, so a medium '0' may be
      // at most 6 pixels wide.
      if ((aTotalHeight > super.height) || (aZeroWidth * 20 > infoWidth)) {
          font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          aLineHeight = font.getHeight();
          aTotalHeight = boardHeight + aLineHeight + aHeight;
      }
      // Compact layout keeps the gap and frame only when everything fits. Otherwise the gap is
      // removed from the total and from the later board offset.
      compactLayout = true;
      if (aTotalHeight > super.height) {
        compactLayout = false;
        aHeight = 0;
        aTotalHeight -= 4;
      }
      boardX = (super.width - boardWidth) / 2;
      boardY = super.height - aTotalHeight;
      // A board that overflows the height by one pixel is still accepted.
      if ((boardX < 0) || (boardY < -1)) {
        super.showError("Board is too large for the screen. Please, choose another game.");
        return false;
      }
      // reserve room for the canvas overlay when it fits
      int anOffset = super.gameCanvas.getOffset();
      overlayShown = false;
      // Room for the overlay is reserved only when the free space above the board can hold the
      // whole offset.
      if ((anOffset > 0) && (boardY >= anOffset)) {
        boardY -= anOffset;
        overlayShown = true;
      }
      // Free space is split evenly above and below, e.g. height 176 with total 150 gives 13.
      boardY /= 2;
      infoX = (super.width - infoWidth) / 2;
      infoRight = infoX + infoWidth;
      if (compactLayout) {
          // Widening the info area by 3 pixels per side lines it up with the frame drawn 3 pixels
          // outside the board.
          if (boardY > aHeight) boardY -= aHeight;
          if (infoX >= 3) {
              infoX -= 3;
              infoRight += 3;
          }
      }
      textY = boardY;
      // The status line takes the top of the block and the board starts below the line plus the
      // gap.
      boardY = textY + aLineHeight + aHeight;
      return true;
    }

    /** Draw all pieces and text information */
    public void paint(Graphics g) {
      super.paintBackground(g);
      // State 100 shows only the background.
      if (game.state == 100) return;
      drawStatus(g);
      drawPieces(g);
      if (overlayShown) {
        super.gameCanvas.paintOverlay(g);
      } else {
        // Without reserved room, the overlay covers the board only when moveCount equals
        // humanSide or during abort confirmation.
        if ((game.moveCount == game.humanSide) || (game.state == 1)) {
          super.gameCanvas.paintBackdrop(g);
          super.gameCanvas.paintOverlay(g);
        }
      }
    }

    /** Draw current board and cursor state */
    private void drawPieces(Graphics g) {
      if (game == null) return;
      int type;
      if (compactLayout) {
        g.setColor(0xe0d0c0);
        // drawRect covers width+1 pixels, so the frame leaves two blank pixels on each side of the
        // board.
        g.drawRect(boardX - 3, boardY - 3, boardWidth + 5, boardHeight + 5);
      }
      int currentSquare = cursor.getCurrentSquare();
      boolean flipped = game.flipped;
      int sourceSquare = board.lastSource;
      int targetSquare = board.lastTarget;
      boolean playerTurn = game.isPlayerTurn();
      for (int y = 0; y < GameStore.boardHeight; y++) {
        // When flipped, the board is drawn turned by 180 degrees. Row 0 is at the top and columns
        // are mirrored; otherwise row 0 is at the bottom.
        int lyPos = (flipped ? y : GameStore.boardHeight - y - 1) * cellHeight + boardY;
        for (int x = 0; x < GameStore.boardWidth; x++) {
          int lxPos = (flipped ? GameStore.boardWidth - x - 1 : x) * cellWidth + boardX;
          int lPosition = Board.indexOf(x, y);
          int lCurrentId;
          // A negative index is an unplayable square and never holds a piece. Priority is cursor,
          // then route history (both only on the player's turn), then last move ends, then plain
          // cell.
          if (lPosition < 0) lCurrentId = 1;
          else if (playerTurn && (lPosition == currentSquare)) lCurrentId = 2;
          else if (playerTurn && cursor.isInHistory(lPosition)) lCurrentId = 3;
          else if ((lPosition != targetSquare) && (lPosition != sourceSquare)) lCurrentId = 0;
          else lCurrentId = 4;
          g.drawImage(cellImages[lCurrentId], lxPos, lyPos, Graphics.TOP | Graphics.LEFT);
          if (lPosition >= 0) {
            type = board.getCellAt(lPosition);
            // Other cell values draw no token.
            if ((0 <= type) && (type <= 3))
              g.drawImage(tokenImages[type], lxPos + cellWidth / 2,
                lyPos + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
          }
        }
      }
    }

    /** Draw the status line: while playing the game letters, the piece counts,
        the counter and the time, otherwise the result message. The move number
        is drawn right aligned. */
    private void drawStatus(Graphics g) {
      int clr, gameState = game.state, xPad = infoX;
      // Fields are separated by half a digit width.
      int anInnerWidth = font.charWidth('0') / 2;
      g.setFont(font);
      elapsedTime = game.lastTick;
      if (gameState == 0) {
        g.setColor((GameStore.level == 0) ? 0xffffff : 0x00ffff);
        // The setting picks one letter, so it must stay below the string length (7 here, 5 for the
        // mode letter).
        String turnLetter = "WESRBTO".substring(GameStore.difficulty, GameStore.difficulty + 1);
        g.drawString(turnLetter, xPad, textY, Graphics.TOP | Graphics.LEFT);
        xPad += font.stringWidth(turnLetter) + 2;
        g.setColor(0x80ff00);
        String modeLetter = "DNAGS".substring(game.level, game.level + 1);
        g.drawString(modeLetter, xPad, textY, Graphics.TOP | Graphics.LEFT);
        xPad += font.stringWidth(modeLetter) + anInnerWidth;
        for (int num = 0; num < 2; num++) {
          // The count of the side given by the low bit of humanSide is highlighted.
          g.setColor(((game.humanSide & 1) == num) ? 0xffff00 : 0x80ff00);
          String countText = Screen2.twoDigits(board.counts[num]);
          g.drawString(countText, xPad, textY, Graphics.TOP | Graphics.LEFT);
          xPad += font.stringWidth(countText) + anInnerWidth;
        }
        String aCountText = drawCount(g, xPad);
        if (aCountText != null)
          xPad += font.stringWidth(aCountText) + anInnerWidth;
        // A negative elapsed time hides the clock.
        if (elapsedTime >= 0) {
          g.setColor(game.isPlayerTurn() ? 0xffff00 : 0x80ff00);
          drawTime(g, xPad, elapsedTime);
        }
      } else {
        switch (gameState) {
          case 1:
            clr = 0xff0080;
            break;
          case 2:
            clr = 0xffff00;
            break;
          case 3:
            clr = 0x80ff00;
            break;
          default:
            clr = 0xffffff;
        }
        g.setColor(clr);
        // Result states start at 1, so state n uses message n-1. State 100 never gets here because
        // paint returns early.
        String m = Texts.gameResultMessages[gameState - 1];
        g.drawString(m, xPad, textY, Graphics.TOP | Graphics.LEFT);
        xPad += font.stringWidth(m) + anInnerWidth;
        String aCountText = drawCount(g, xPad);
        if (aCountText != null) {
          xPad += font.stringWidth(aCountText) + anInnerWidth;
        }
        if ((2 <= gameState) && (gameState <= 5)) {
          g.setColor((game.phase == 0) ? 0xffff00 : 0x80ff00);
          drawTime(g, xPad, elapsedTime);
        }
      }
      // One number per pair of moves: moveCount 0 and 1 show 1, 2 shows 2.
      String moveText = Integer.toString(game.moveCount / 2 + 1);
      switch (GameStore.stage) {
        case 1:
          clr = 0x8800ff;
          break;
        case 2:
          clr = 0xff0080;
          break;
        default:
          clr = 0xffffff;
      }
      g.setColor(clr);
      // The number ends at infoRight.
      g.drawString(moveText, infoRight, textY, Graphics.TOP | Graphics.RIGHT);
    }

    /** Draw the remaining count derived from the board's king-move counter,
        returns the drawn text or null when nothing was drawn */
    private String drawCount(Graphics g, int x) {
      String number = null;
      int count = board.kingMoves;
      // A zero kingMoves draws nothing. Below softLimit it shows the count still needed to reach
      // it; from softLimit on, what remains up to hardLimit, floored at 0. With limits 3 and 5:
      // count 1 gives 2, 4 gives 1, 6 gives 0.
      if (count != 0) {
        int hardLimit = game.hardLimit, softLimit = game.softLimit, alert;
        if (count >= softLimit) {
          count = Math.max(hardLimit - count, 0);
          alert = 0xff0080;
        } else {
          count = softLimit - count;
          alert = 0x8800ff;
        }
        number = Integer.toString(count);
        g.setColor(alert);
        g.drawString(number, x, textY, Graphics.TOP | Graphics.LEFT);
      }
      return number;
    }

    /** Show elapsed time in minutes and seconds */
    private void drawTime(Graphics g, int x, long aTime) {
      // aTime is in seconds: 3725 shows "1:02:05", 125 shows "2:05". Seconds are padded, and
      // minutes after hours.
      int seconds = (int)(aTime % 60);
      int minutes = (int)(aTime / 60);
      int hours = minutes / 60;
      minutes %= 60;
      String hoursText = (hours > 0 ? (Integer.toString(hours) + ":") : "");
      String minutesText = (hours > 0 ? Screen2.twoDigits(minutes) : Integer.toString(minutes));
      g.drawString(hoursText + minutesText + ":" + Screen2.twoDigits(seconds), x, textY, Graphics.TOP | Graphics.LEFT);
    }

    /** Map a key code to an action code and carry out the action */
    public boolean handleKey(int keyCode) {
      // The keypad table goes first, then arrow game actions (UP acts like '2', DOWN like '8'),
      // then fire keys (3) and the clear key (7). Unrecognised keys return false.
      int action = super.gameCanvas.mapKey(keyCode);
      if (action < 0) {
        switch (super.canvas.getGameAction(keyCode)) {
          case Canvas.UP:
            action = 9;
            break;
          case Canvas.LEFT:
            action = 2;
            break;
          case Canvas.RIGHT:
            action = 4;
            break;
          case Canvas.DOWN:
            action = 8;
            break;
        }
        if (action < 0) {
          if (super.gameCanvas.isFireKey(keyCode))
            action = 3;
          else if (super.gameCanvas.isClearKey(keyCode))
            action = 7;
          else return false;
        }
      }
      return handleAction(action);
    }

    /** Carry out the action on the cursor or the game if the game state allows it,
        returns whether the action was accepted */
    public boolean handleAction(int action) {
      boolean done = false;
      int gameState = game.state;
      // States 2 to 4 accept only undo (8). State 0 always accepts 8 and 10, and other actions
      // only on the player's turn. Any other state accepts nothing.
      if ((2 <= gameState) && (gameState <= 4)) {
          done = (action == 8);
      } else if (gameState == 0) {
        done = (action == 8) || (action == 10) || game.isPlayerTurn();
      }
      if (done) {
        switch (action) {
          case 3:
            cursor.stepForward();
            break;
          case 7:
            // Stage 2 disables both kinds of undo.
            if (GameStore.stage != 2) cursor.undo();
            break;
          case 8:
            if (GameStore.stage != 2) game.undo();
            break;
          case 10:
            // Action 10 counts as accepted even when hintCount is not 2 and nothing toggles.
            if (GameStore.hintCount == 2) {
                super.app.muted = !super.app.muted;
                super.showInfo(super.app.muted ? "Sound is disabled" : "Sound is enabled");
            }
            break;
          // Keys '1', '3', '7' and '9' give the four diagonal selections.
          case 0:
            cursor.selectTo(-1, 1);
            break;
          case 1:
            cursor.selectTo(1, 1);
            break;
          case 5:
            cursor.selectTo(-1, -1);
            break;
          case 6:
            cursor.selectTo(1, -1);
            break;
          case 2:
            cursor.move(-1);
            break;
          case 4:
            cursor.move(1);
            break;
          case 9:
            game.redo();
            break;
        }
      }
      return done;
    }

    /** Refresh the piece board and text area */
    public void refresh() {
      // Only the status line and the board below it are repainted, not the whole canvas.
      super.canvas.repaint(infoX, textY, infoRight - infoX, boardY + boardHeight - textY);
    }

    /** Handles the menu commands; the options while playing are chosen by priority:

        0: swap turn, 1: turn the board, 2: raise level, 3: lower level */
    public void commandAction(Command aCommand, Displayable anItem) {
      int gameState = game.state;
      if (aCommand.getCommandType() == Command.EXIT) {
        // The left command steps between playing (0) and abort confirmation (1); in other states
        // it stops the timers.
        switch (gameState) {
          case 0:
            game.state = 1;
            updateMenu();
            break;
          case 1:
            game.state = 0;
            updateMenu();
            break;
          default:
            game.stopTimers();
        }
      } else {
        if (gameState == 1) {
          // "Yes" during confirmation ends the game with state 5.
          game.setState(5);
          game.stopTimers();
        } else if (gameState == 0) {
          // Priorities match the option indexes set in updateMenu.
          switch (aCommand.getPriority()) {
            case 0:
              game.swapTurn();
              break;
            case 1:
              game.toggleFlipped();
              break;
            case 2:
              game.adjustLevel(1);
              break;
            case 3:
              game.adjustLevel(-1);
              break;
          }
        }
      }
    }
}
