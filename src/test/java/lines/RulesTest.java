/*
 * Checks Board and HighscoreTable without the canvas: each test builds their stream bytes with
 * Save, calls the rule under test, and parses what they write back with Save.
 */
package lines;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the game: paths, lines, new balls and the high score table. */
public class RulesTest {

  @BeforeClass
  public static void phone() throws Exception {
    Phone.start(); // the high score table loads its image from the device
  }

  /**
   * Feeds only the board section of the record; loadFromStream must report success.
   */
  static Board board(Save s) throws Exception {
    Board b = new Board();
    assertTrue(b.loadFromStream(Save.in(s.boardBytes())));
    return b;
  }

  /**
   * Parses only the board part, so every other field of the returned Save keeps its default.
   */
  static Save read(Board b) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    b.saveToStream(new DataOutputStream(bytes));
    Save s = new Save();
    s.readBoard(Save.in(bytes.toByteArray()));
    return s;
  }

  @Test
  public void pathIsShortestWithOrthogonalStepsOrNull() throws Exception {
    Save s = new Save();
    for(int y = 0; y < 8; y++)
      s.field[1][y] = y % 2; // a wall with a gap at (1, 8)
    s.field[0][0] = 2;
    Vector path = board(s).findPath(0, 0, 3, 8);
    assertEquals(12, path.size());
    assertEquals(new Point(0, 0), path.firstElement());
    assertEquals(new Point(3, 8), path.lastElement());
    assertTrue(path.contains(new Point(1, 8)));
    for(int i = 1; i < path.size(); i++) {
      Point a = (Point)path.elementAt(i - 1), b = (Point)path.elementAt(i);
      assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
    }
    s.field[1][8] = 3;
    assertNull(board(s).findPath(0, 0, 3, 8));
  }

  @Test
  public void linesInAllDirectionsAreFoundOnceAndScoredOnce() throws Exception {
    // Row 0 has 6 balls, and the three lines of five share (4, 4), so 6 + 5 + 5 + 5 - 2 = 19
    // distinct balls.
    Save s = new Save();
    for(int x = 0; x < 6; x++)
      s.field[x][0] = 0; // six in a row
    for(int i = 0; i < 5; i++) {
      s.field[4][4 + i] = 1; // vertical
      s.field[4 + i][4 + i] = 1; // down-right
      s.field[4 + i][4 - i] = 1; // up-right; all three share (4, 4)
    }
    Board b = board(s);
    Vector lines = b.findLines();
    assertEquals(19, lines.size());
    // The extra (4, 4) checks that a cell listed twice is removed and scored once: the score is 19
    // and all 81 cells are free.
    lines.addElement(new Point(4, 4));
    b.remove(lines);
    assertEquals(19, b.getScore());
    assertEquals(81, b.getFreeFields());
  }

  @Test
  public void injectTakesHintColoursFirstUpToTheFreeCells() throws Exception {
    Save s = new Save().full();
    s.field[0][0] = s.field[8][8] = -1;
    // Two free cells take the first two hint colours, 4 and 4, and colour 5 has no room.
    s.hint = new int[] {4, 4, 5};
    Board b = board(s);
    assertTrue(b.inject(3)); // the board is full
    Save r = read(b);
    assertEquals(4, r.field[0][0]);
    assertEquals(4, r.field[8][8]);
  }

  @Test
  public void highscoreTableKeepsTheBestFive() throws Exception {
    Save s = new Save();
    s.names = new String[] {"a", "b", "c", "d", "e"};
    s.scores = new int[] {100, 90, 80, 40, 30};
    HighscoreTable t = new HighscoreTable();
    assertTrue(t.loadFromStream(Save.in(s.tableBytes())));
    // A score equal to the lowest entry does not qualify; one point more does.
    assertFalse(t.check(30));
    assertTrue(t.check(31));
    t.add("x", 85);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    t.saveToStream(new DataOutputStream(bytes));
    s.readTable(Save.in(bytes.toByteArray()));
    assertArrayEquals(new String[] {"a", "b", "x", "c", "d"}, s.names);
    assertArrayEquals(new int[] {100, 90, 85, 80, 40}, s.scores);
  }
}
