package lines;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet lines.Lines in MicroEmulator's headless device, in this JVM, with record stores
 * in memory. Keys go to the canvas as the emulator hands them on; state is read and set through
 * the game's own save record.
 */
class Phone {
  /**
   * 48 is the code of the 0 key (Canvas.KEY_NUM0).
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = 48;
  static LinesCanvas canvas;

  /** Starts the MIDlet anew; its canvas has painted the title. */
  static void start() throws Exception {
    // A restart can show a canvas before the new one. Waiting for a canvas other than the old one
    // keeps a test from using the old MIDlet.
    LinesCanvas old = canvas;
    if(MIDletBridge.getCurrentMIDlet() == null)
      Headless.main(new String[] {"--usesystemclassloader", "lines.Lines"});
    else
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
    // Waits at most 300 times 10 ms, 3 seconds.
    for(int i = 0; i < 300 && (!(shown() instanceof LinesCanvas) || shown() == old); i++)
      Thread.sleep(10);
    canvas = (LinesCanvas)shown();
    // Makes sure the title has been painted before keys are sent.
    canvas.serviceRepaints();
  }

  static Displayable shown() {
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  /** Waits for the emulator's event thread to show a screen of this type. */
  static Displayable shown(Class<?> type) throws InterruptedException {
    // After 3 seconds it returns whatever screen is shown, so a caller's cast fails if the type
    // never came.
    for(int i = 0; i < 300 && !type.isInstance(shown()); i++)
      Thread.sleep(10);
    return shown();
  }

  static void keys(int... keys) {
    for(int key : keys)
      canvas.keyPressed(key);
  }

  /** Moves the cursor to (x, y) with the arrow keys. */
  static void cursor(int x, int y) throws Exception {
    Save s = saved();
    // Counts moves on a local copy instead of re-reading the save. This holds only if every key
    // moves one cell, so (x, y) must lie on the board.
    for(; s.curX < x; s.curX++) keys(RIGHT);
    for(; s.curX > x; s.curX--) keys(LEFT);
    for(; s.curY < y; s.curY++) keys(DOWN);
    for(; s.curY > y; s.curY--) keys(UP);
  }

  /** Opens the menu and answers OK on one of its entries. */
  static void menu(int entry) throws Exception {
    shown(LinesCanvas.class);
    keys(MENU);
    List menu = (List)shown(List.class);
    menu.setSelectedIndex(entry, true);
    answer(Command.OK, menu);
  }

  /** Answers a screen with a command of this type, as its buttons do. */
  static void answer(int type, Displayable screen) {
    canvas.commandAction(new Command("", type, 1), screen);
  }

  static void write(byte[] data) throws Exception {
    RecordStore rs = RecordStore.openRecordStore(Lines.rsName, true);
    // Record IDs start at 1, so the first record added is the one setRecord(1) later replaces.
    if(rs.getNumRecords() == 0)
      rs.addRecord(data, 0, data.length);
    else
      rs.setRecord(1, data, 0, data.length);
    rs.closeRecordStore();
  }

  /** Writes the save record and lets the canvas load it. */
  static void load(Save s) throws Exception {
    write(s.bytes());
    canvas.init();
  }

  /** The game as the canvas saves it now. */
  static Save saved() throws Exception {
    // Makes the canvas write its current state first, so the record read back is current.
    canvas.save();
    RecordStore rs = RecordStore.openRecordStore(Lines.rsName, false);
    byte[] data = rs.getRecord(1);
    rs.closeRecordStore();
    return Save.read(data);
  }

  /** Polls the saved game until it has this many balls, and gives the time that took. */
  static long untilBalls(int n) throws Exception {
    long start = System.currentTimeMillis();
    // Stops after 5 seconds even if the count is never reached.
    while(saved().balls() != n && System.currentTimeMillis() - start < 5000)
      Thread.sleep(5);
    return System.currentTimeMillis() - start;
  }
}
