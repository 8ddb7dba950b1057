/*
 * Holds a 9x9 grid of ball colours for a Lines-style game and draws it with the MIDP Graphics API:
 * init must be called with the screen size before any drawing, because every pixel position comes
 * from cellSize. A turn is expected to go through findPath to check that a move is possible, then
 * move, then findLines and remove to clear rows of five or more, then inject to add new balls. The
 * three-colour hint is both drawn as a preview and used for the next inject. freeFields tracks
 * empty cells through inject, remove and loadFromStream, and the grid, score and hint go through
 * the save and load streams.
 */
package lines;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Board {
  
  private int size               = -1;
  private int cellSize;
  private int circleSize;
  private int circleOffset;
  /**
   * Indexed field[x][y] with column first; each cell holds either Lines.groundColor for empty or
   * one of Lines.circleColors.
   */
  private int[][] field          = new int[9][9];
  private int freeFields;
  private Random rnd;
  private boolean isInitialized;
  private int score;
  private int scorePoint;
  private int screenWidth;
  private int screenHeight;
  /**
   * Besides step counts, -1 marks a free cell not yet reached and -2 marks a cell holding a ball.
   */
  private int[][] distances = new int[9][9]; // steps from the path start
  /**
   * Indexes into Lines.circleColors for the next three balls, so each value is from 0 to 5.
   */
  private int[] hint;
  
  public Board() {
    for(int x = 0; x < 9; x++)
      for(int y = 0; y < 9; y++)
        field[x][y] = Lines.groundColor;
    freeFields = 81;
    rnd = new Random();
    isInitialized = true;    
    score = 0;
    hint = new int[3];
    generateHint();
  }

  public void init(int w, int h) {
    calculateSizes(w, h);
    isInitialized = true;
  }
  
  public boolean initialized() {
    return isInitialized;
  }

  public void paint(Graphics g) {
    // draw board lines
    g.setColor(Lines.boardColor);
    // Ten lines in each direction bound the nine cells, the last one at 9 * cellSize.
    for(int i = 0; i <= 9; i++) {
      int pos = i * cellSize;
      g.drawLine(0, pos, size, pos);
      g.drawLine(pos, 0, pos, size);
    }
    // fill board
    for(int y = 0; y < 9; y++)
      for(int x = 0; x < 9; x++)
        // only non ground cells
        if(field[x][y] != Lines.groundColor) {
          g.setColor(field[x][y]);
          g.fillArc(x * cellSize + circleOffset, y * cellSize + circleOffset, circleSize, circleSize, 0, 360);
        }
  }
  
  private void calculateSizes(int w, int h) {
    // calculate cell size
    if(w > h)
      size = h;
    else
      size = w;
    // Integer division can leave a remainder, so size is recomputed as an exact multiple: for
    // 176x208, size 176 gives cellSize 19 and size 171.
    cellSize = size / 9;
    size = 9 * cellSize;
    // circle size
    circleSize = cellSize - 1;
    circleOffset = 1;
    // score point
    scorePoint = (w - size) / 2 + size;
    screenWidth = w;
    screenHeight = h;
  }

  // draw cursor
  public void drawCursor(Graphics g, int x, int y, boolean select) {
    int px = x * cellSize;
    int py = y * cellSize;
    if(select) {
      g.setColor(Lines.groundColor);
      g.fillRect(px, py, cellSize, cellSize);
      g.setColor(Lines.boardColor);
      g.drawRect(px, py, cellSize, cellSize);
    } else {
      g.setColor(0);
      // Filled one pixel larger than the cell so the black covers the grid lines around it as
      // well.
      g.fillRect(px, py, cellSize + 1, cellSize + 1);
    }
    if(field[x][y] != Lines.groundColor) {
      g.setColor(field[x][y]);
      g.fillArc(px + circleOffset, py + circleOffset, circleSize, circleSize, 0, 360);
    }
  }
  
  // replace cirle
  public void drawPlace(Graphics g, int x, int y) {
    int px = x * cellSize;
    int py = y * cellSize;
    g.setColor(Lines.groundColor);
    g.fillRect(px, py, cellSize, cellSize);
    g.setColor(Lines.boardColor);
    g.drawRect(px, py, cellSize, cellSize);
    g.setColor(field[x][y]);
    g.fillArc(px + circleOffset, py + circleOffset, circleSize, circleSize, 0, 360);
  }

  // add balls
  public boolean inject(int count) {
    int c;
    // Capping at freeFields keeps the search loop below from spinning forever on a full board.
    if(count > freeFields)
      count = freeFields;
    for(int i = 0; i < count; i++) {
      // Only the first three balls take the previewed colours; any further ones get random
      // colours.
      if(i >= 3) {
        c = Math.abs(rnd.nextInt()) % 6;
      } else {
        c = hint[i];
      }
      // find location on board
      int x, y;
      // Retries random cells until an empty one turns up, so it relies on at least one free cell
      // existing.
      do {
        x = Math.abs(rnd.nextInt()) % 9;
        y = Math.abs(rnd.nextInt()) % 9;
      } while(field[x][y] != Lines.groundColor);
      field[x][y] = Lines.circleColors[c];
      freeFields--;
    }
    generateHint();
    // True means the board is now full.
    return freeFields <= 0;
  }
  
  // select possible?
  public boolean canSelect(int x, int y) {
    return field[x][y] != Lines.groundColor;
  }

  // find shortest distance
  public Vector findPath(int stx, int sty, int dtx, int dty) {
    // fill distances
    for(int y = 0; y < 9; y++)
      for(int x = 0; x < 9; x++)
        if(field[x][y] == Lines.groundColor)
          distances[x][y] = -1;
        else
          distances[x][y] = -2;
    // The start cell holds the ball being moved, so it starts as -2 and is overwritten with 0
    // here.
    calcDistances(stx, sty);
    // find path
    if(distances[dtx][dty] < 0)
      return null;
    Vector path = new Vector();
    _findPath(path, dtx, dty);
    // reverse path
    Vector t = new Vector();
    // _findPath collects points from destination back to start; the copy in reverse makes the path
    // start at the ball, both ends included.
    for(int i = path.size() - 1; i >= 0; i--)
      t.addElement(path.elementAt(i));
    return t;
  }

  // fill path
  private void _findPath(Vector path, int x, int y) {
    // add way point
    path.addElement(new Point(x, y));
    // at start > stop
    if(distances[x][y] == 0)
      return;
    // search 
    main:
    for(int ty = y - 1; ty <= y + 1; ty++)
      for(int tx = x - 1; tx <= x + 1; tx++) {
        // Only the four orthogonal neighbours are searched, matching the fill in _calcDistances.
        if((ty != y && tx != x) || ty < 0 || ty >= 9 || tx < 0 || tx >= 9)
          continue;
        // Any neighbour one step closer to the start works; only the first found is followed, so
        // one shortest path is produced.
        if(distances[tx][ty] == distances[x][y] - 1) {
          _findPath(path, tx, ty);
          break main;
        }
      }
  }

  // calculate distances
  private void calcDistances(int x, int y) {
    distances[x][y] = 0;
    _calcDistances(x, y);
  }
  
  private void _calcDistances(int x, int y) {
    for(int ty = -1; ty <= 1; ty++)
      for(int tx = -1; tx <= 1; tx++) {
        if((ty != 0 && tx != 0) || x + tx < 0 || x + tx >= 9 || y + ty < 0 || y + ty >= 9)
          continue;
        int t = distances[x + tx][y + ty];
        // A neighbour is skipped if it holds a ball or already has a distance no greater than this
        // route would give; otherwise it is lowered and explored again, so every reachable free
        // cell ends up with its shortest step count.
        if(t == -2 || (t != -1 && t <= distances[x][y] + 1))
          continue;
        distances[x + tx][y + ty] = distances[x][y] + 1;
        _calcDistances(x + tx, y + ty);
      }
  }

  // move ball
  public void move(int stx, int sty, int dtx, int dty) {
    field[dtx][dty] = field[stx][sty];
    field[stx][sty] = Lines.groundColor;
  }

  // find lines
  public Vector findLines() {
    Vector lines = new Vector();
    try {
      Vector tmp = new Vector();
      // chek lines
      int len;
      for(int y = 0; y < 9; y++)
        for(int x = 0; x < 9; x++) {
          // vacant place
          if(field[x][y] == Lines.groundColor)
            continue;
          // do search
          if(x <= 4) {
            // horizontal
            len = 1;
            for(int tx = x + 1; tx < 9; tx++)
              if(field[tx][y] == field[x][y])
                len++;
              else
                break;
            // save line
            if(len >= 5)
              for(int tx = x; tx < x + len; tx++)
                tmp.addElement(new Point(tx, y));
            // Diagonal 1 goes down-right, so it needs at least four rows below the start.
            if(y <= 4) {
              // diagonal 1
              len = 1;
              for(int tx = x + 1; tx < 9; tx++) {
                int ty = tx - x + y;
                if(ty >= 9)
                  break;
                if(field[tx][ty] == field[x][y])
                  len++;
                else
                  break;
              }
              // save line
              if(len >= 5)
                for(int tx = x; tx < x + len; tx++)
                  tmp.addElement(new Point(tx, tx - x + y));
            }
            // Diagonal 2 goes up-right, so it needs at least four rows above the start.
            if(y >= 4) {
              // diagonal 2
              len = 1;
              for(int tx = x + 1; tx < 9; tx++) {
                int ty = y - tx + x;
                if(ty < 0)
                  break;
                if(field[tx][ty] == field[x][y])
                  len++;
                else
                  break;
              }
              // save line
              if(len >= 5)
                for(int tx = x; tx < x + len; tx++)
                  tmp.addElement(new Point(tx, y - tx + x));
            }
          }
          // Vertical runs go downward and need a start in rows 0 to 4.
          if(y <= 4) {
            // vertical
            len = 1;
            for(int ty = y + 1; ty < 9; ty++)
              if(field[x][ty] == field[x][y])
                len++;
              else
                break;
            // save line
            if(len >= 5)
              for(int ty = y; ty < y + len; ty++)
                tmp.addElement(new Point(x, ty));
          }
        }
      // remove not unique
      for(int i = 0; i < tmp.size(); i++) {
        boolean unique = true;
        Point pt = (Point)tmp.elementAt(i);
        for(int j = 0; j < lines.size(); j++)
          if(pt.equals(lines.elementAt(j))) {
            unique = false;
            break;
          }
        if(unique)
          lines.addElement(pt);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    return lines;
  }
  
  // on win line
  public void remove(Vector line) {
    for(int i = 0; i < line.size(); i++) {
      Point pt = (Point)line.elementAt(i);
      // Only cells still holding a ball are cleared and counted, so each removed ball adds exactly
      // one point.
      if(field[pt.x][pt.y] != Lines.groundColor) {
        field[pt.x][pt.y] = Lines.groundColor;
        freeFields++;
        score++;
      }
    }
  }
  
  // get score
  public int getScore() {
    return score;
  }

  // draw score
  public void drawScore(Graphics g) {
    int y = 0;
    // clear
    g.setColor(Lines.groundColor);
    // Clears a strip two font lines high to the right of the board before redrawing the label and
    // value.
    g.fillRect(size + 1, 0, screenWidth - size - 1, g.getFont().getHeight() * 2);
    // title
    g.setColor(0);
    g.drawString("Score", scorePoint, y, Graphics.TOP | Graphics.HCENTER);
    y += g.getFont().getHeight();
    g.drawString(new Integer(score).toString(), scorePoint, y, Graphics.TOP | Graphics.HCENTER);
  }

  // debug
  private void printDistances() {
    for(int y = 0; y < 9; y++) {
      for(int x = 0; x < 9; x++) {
        System.out.print(distances[x][y]);
        System.out.print(" ");
      }
      System.out.println();
    }
  }

  // save
  public void saveToStream(DataOutputStream dos) {
    try {
      // Saved row by row with y outer, then the score, then the three hints; loadFromStream reads
      // in the same order.
      for(int y = 0; y < 9; y++)
        for(int x = 0; x < 9; x++)
          dos.writeInt(field[x][y]);
      dos.writeInt(score);
      for(int i = 0; i < 3; i++)
        dos.writeInt(hint[i]);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  // load
  public boolean loadFromStream(DataInputStream dis) {
    try {
      // freeFields is rebuilt by counting empty cells as they are read rather than stored.
      freeFields = 0;
      for(int y = 0; y < 9; y++)
        for(int x = 0; x < 9; x++) {
          field[x][y] = dis.readInt();
            if(field[x][y] == Lines.groundColor)
              freeFields++;
        }
      score = dis.readInt();
      for(int i = 0; i < 3; i++)
        hint[i] = dis.readInt();
      return true;
    }
    catch(Exception ex) {
    }
    return false;
  }
  
  // get free fields
  public int getFreeFields() {
    return freeFields;
  }
  
  // generate hint
  private void generateHint() {
    for(int i = 0; i < 3; i++)
      hint[i] = Math.abs(rnd.nextInt()) % 6;
  }
  
  // draw hint
  public void drawHint(Graphics g) {
    int y = g.getFont().getHeight() * 2;
    // Centres the hint circles in the margin right of the board and stacks them below the two
    // score lines, spaced by circleSize * 6 / 5, for example 21 pixels for circles of 18.
    int x = (screenWidth - size - circleSize) / 2 + size;
    for(int i = 0; i < 3; i++) {
      g.setColor(Lines.circleColors[hint[i]]);
      g.fillArc(x, y, circleSize, circleSize, 0, 360);
      y += (circleSize * 6) / 5;
    }
  }
}
