/*
 * Plays the game through Phone as a player would. Each test restarts the MIDlet and dismisses the
 * title. It then writes a chosen Save into the record store and has the canvas load it, presses
 * keys or answers screens, and reads the state back by having the canvas save again. Ball moves
 * run in time, so untilBalls polls the saved board, and the time it returns checks the step pace.
 */
package lines;

import static lines.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game as a player plays it, on the MIDlet as MicroEmulator runs it. */
public class LinesTest {

  @Before
  public void start() throws Exception {
    Phone.start();
    keys(FIRE); // ends the title
  }

  @Test
  public void startShowsTitleThenNewGame() throws Exception {
    menu(0); // Save & exit, then no save
    // With no record left, the next start has nothing to resume and must begin a new game.
    RecordStore.deleteRecordStore(Lines.rsName);
    Phone.start();
    assertSame(canvas, shown());
    keys(RIGHT, RIGHT); // the first key only ends the title
    Save s = saved();
    // The counted RIGHT ends at column 1, so a new game puts the cursor at column 0; five balls
    // and no score mark the fresh board.
    assertEquals(1, s.curX);
    assertEquals(5, s.balls());
    assertEquals(0, s.score);
  }

  @Test
  public void arrowsMoveCursorAndStopAtEdges() throws Exception {
    Save s = new Save();
    load(s);
    // From (0, 0), LEFT and UP hit the edges and do nothing, so RIGHT, DOWN, DOWN end at (1, 2).
    keys(LEFT, UP, RIGHT, DOWN, DOWN);
    assertEquals(1, saved().curX);
    assertEquals(2, saved().curY);
    s.curX = s.curY = 8;
    load(s);
    keys(RIGHT, DOWN);
    assertEquals(8, saved().curX);
    assertEquals(8, saved().curY);
  }

  @Test
  public void fireSelectsAndMovesABallStepByStep() throws Exception {
    Save s = new Save();
    // The cursor starts on the ball at (0, 0); the ball at (2, 0) is the one that moves.
    s.field[0][0] = 0;
    s.field[2][0] = 1;
    s.field[7][8] = s.field[8][7] = 2; // wall (8, 8) in
    load(s);
    keys(FIRE);
    cursor(2, 0);
    keys(FIRE);
    assertEquals(2, saved().selX);
    cursor(8, 8);
    keys(FIRE); // cannot be reached
    assertEquals(2, saved().selX);
    assertEquals(4, saved().balls());
    cursor(2, 8);
    keys(FIRE);
    cursor(0, 0);
    keys(FIRE); // no selection while the ball moves
    assertEquals(-1, saved().selX);
    assertTrue(untilBalls(7) >= 700); // eight steps, then three new balls
    Save r = saved();
    assertEquals(1, r.field[2][8]);
    assertEquals(-1, r.field[2][0]);
    assertEquals(-1, r.selX);
  }

  @Test
  public void lineOfFiveIsRemovedForPoints() throws Exception {
    Save s = new Save();
    // Moving the fifth ball from (4, 8) to (4, 4) completes five of colour 0 in row 4.
    for(int x = 0; x < 4; x++)
      s.field[x][4] = 0;
    s.field[4][8] = 0;
    s.curX = 4;
    s.curY = 8;
    load(s);
    keys(FIRE);
    cursor(4, 4);
    keys(FIRE);
    untilBalls(0);
    // The wait gives new balls time to appear, yet none do after a move that makes a line, and the
    // score is one point per removed ball.
    Thread.sleep(200);
    assertEquals(0, saved().balls()); // no new balls
    assertEquals(5, saved().score);
  }

  @Test
  public void newBallsTakeHintColoursAndTheirLineIsRemoved() throws Exception {
    Save s = new Save().full();
    // Only (3, 8) to (5, 8) are free, so the ball slides from (2, 8) to (5, 8) and leaves three
    // free cells for the three hints; then (0, 8) to (5, 8) are six of colour 2 and go: 81 - 6 =
    // 75 balls, score 6.
    s.field[0][8] = s.field[1][8] = s.field[2][8] = 2;
    s.field[3][8] = s.field[4][8] = s.field[5][8] = -1;
    s.hint = new int[] {2, 2, 2};
    s.curX = 2;
    s.curY = 8;
    load(s);
    keys(FIRE);
    cursor(5, 8);
    keys(FIRE); // no line: (2, 8) to (4, 8) get the three hint balls
    untilBalls(75);
    assertEquals(6, saved().score);
  }

  @Test
  public void hintOptionIsSetWithOkAndKeptOnCancel() throws Exception {
    menu(2);
    Form options = (Form)shown(Form.class);
    ((ChoiceGroup)options.get(0)).setSelectedIndex(0, true);
    answer(Command.OK, options);
    assertTrue(saved().showHints);
    menu(2);
    options = (Form)shown(Form.class);
    ((ChoiceGroup)options.get(0)).setSelectedIndex(0, false);
    answer(Command.CANCEL, options);
    assertTrue(saved().showHints);
  }

  @Test
  public void menuBackKeepsTheGameAndRestartStartsANewOne() throws Exception {
    Save s = new Save();
    s.field[4][4] = 1;
    s.score = 7;
    load(s);
    keys(MENU);
    answer(Command.BACK, shown(List.class));
    assertArrayEquals(s.bytes(), saved().bytes());
    menu(1);
    assertEquals(5, saved().balls());
    assertEquals(0, saved().score);
    canvas.serviceRepaints();
    // One ball at (0, 0); eight RIGHT and FIRE move it to (8, 0), and with three new balls that
    // makes four.
    s.field[4][4] = -1;
    s.field[0][0] = 1;
    load(s);
    keys(FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
    assertTrue(untilBalls(4) >= 700); // still one step each 100 ms
  }

  @Test
  public void saveAndExitThenNextStartResumes() throws Exception {
    Save s = new Save();
    s.field[1][1] = 3;
    s.field[5][2] = 4;
    s.curX = 5;
    s.curY = 2;
    s.selX = s.selY = 1;
    s.score = 12;
    s.hint = new int[] {3, 4, 5};
    s.showHints = true;
    s.names[0] = "ann";
    s.scores[0] = 30;
    load(s);
    menu(0);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Lines);
    Phone.start();
    // Cursor, selection, hints, options and table all come back byte for byte.
    assertArrayEquals(s.bytes(), saved().bytes());
  }

  @Test
  public void refusedSaveStartsNewGame() throws Exception {
    Save s = new Save();
    s.field[0][0] = 1;
    s.score = 9;
    s.version = Lines.version - 1;
    byte[] otherVersion = s.bytes();
    s.version = Lines.version;
    byte[] ok = s.bytes();
    s.tableSize = 4;
    // Three records to refuse: an older version number, a four-entry table, and a record one byte
    // short, which loses the final showHints flag; each must make init start a new game.
    for(byte[] refused : new byte[][] {otherVersion, s.bytes(), Arrays.copyOf(ok, ok.length - 1)}) {
      write(refused);
      canvas.init();
      assertEquals(5, saved().balls());
      assertEquals(0, saved().score);
    }
  }

  @Test
  public void gameOverAsksNameAndShowsTheTable() throws Exception {
    // Only (1, 0) and (2, 0) are free, so moving the colour 0 ball from (0, 0) to (1, 0) leaves
    // two free cells for three new balls, which ends the game.
    Save s = new Save().full();
    s.field[1][0] = s.field[2][0] = -1;
    s.score = 42;
    s.names = new String[] {"a", "b", "c", "d", "e"};
    s.scores = new int[] {100, 90, 80, 40, 30};
    load(s);
    keys(FIRE, RIGHT, FIRE); // the board fills up
    Form form = (Form)shown(Form.class);
    assertEquals("Enter your name", form.getTitle());
    ((TextField)form.get(0)).setString("ann");
    answer(Command.OK, form);
    Save r = saved();
    assertTrue(r.showHighscore);
    // 42 beats 40, so it takes fourth place and 30 drops off the five-entry table.
    assertArrayEquals(new String[] {"a", "b", "c", "ann", "d"}, r.names);
    assertArrayEquals(new int[] {100, 90, 80, 42, 40}, r.scores);
    Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    canvas.paint(screen.getGraphics());
    int[] row = new int[canvas.getWidth()];
    screen.getRGB(row, 0, row.length, 0, 8, row.length, 1);
    assertTrue(Arrays.stream(row).anyMatch(p -> (p & 0xFFFFFF) == 0)); // the table's first line
    keys(FIRE);
    r = saved();
    assertFalse(r.showHighscore);
    assertEquals(5, r.balls());
    assertEquals(0, r.score);
    assertEquals("ann", r.names[3]);
  }
}
