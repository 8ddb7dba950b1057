/*
 * Runs a ball-and-lines game on a MIDP canvas. Keys move a cursor over a 9 by 9 board and pick a
 * ball and a target cell, and the board returns a path between them. A background thread, started
 * on the first board paint, moves the ball one cell per 100 ms, then removes any lines found or
 * injects three more balls. Painting is incremental: normally only the cursor cells and the cells
 * queued in toRepaint are redrawn, and all places are redrawn only when forceRedraw or boardDrawn
 * calls for it. A title image comes first, and when no free fields remain the score may go into
 * the high-score table. save and load keep the whole state in record 1 of a record store, and both
 * must use the same field order.
 */
package lines;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class LinesCanvas extends Canvas implements Runnable,
    CommandListener {
    private Board     board;
    private int       w, h;
    /**
     * oldX and oldY hold the cursor cell from before the last key, so paint can redraw that cell
     * without the cursor.
     */
    private int       curX, curY, oldX, oldY;
    /**
     * selX and selY are the selected ball's cell, or -1 when nothing is selected; oldSelX and
     * oldSelY hold the selection paint still has to clear.
     */
    private int       selX, selY, oldSelX, oldSelY;
    /**
     * When boardDrawn is false, the next paint clears the screen and draws the whole board; when
     * forceRedraw is set, it redraws all 81 places.
     */
    private boolean   boardDrawn;
    private boolean   forceRedraw;
    /**
     * The ball's remaining route as Point elements; while it is non-null a ball is moving, and
     * FIRE is ignored.
     */
    private Vector    path;
    private Vector    toRepaint;
    private Thread    thread;
    private HighscoreTable highscore;
    private Lines     parent;
    private TextField nameFld;
    private Form      nameQuestion;
    private boolean   showHighscore;
    private List      menuList;
    private Form      optionsForm;
    private ChoiceGroup optionsCG;
    private Options   options;
    /**
     * Scheduled five seconds after the title is drawn; it acts only if the title is still up,
     * since a key press may already have ended it.
     */
    private static class TitleTimerTask extends TimerTask {
	private final LinesCanvas canvas;
	private TitleTimerTask(LinesCanvas canvas)
	{
	    this.canvas=canvas;
	}
	
	public void run()
	{
	    if (canvas.showingTitle) {
		canvas.showingTitle=false;
		canvas.repaint();
	    }
	}
    }
    private Image     title;
    private boolean   titleShown;
    private boolean   showingTitle;
    private Timer     titleTimer;
    private String    debugMsg;

    public LinesCanvas(Lines parent) {
	this.parent = parent;
	reset();
	nameFld = new TextField("Name", "", 8,
				TextField.ANY);

	debugMsg = "";

	nameQuestion = new Form("Enter your name");
	nameQuestion.append(nameFld);
	nameQuestion.addCommand(new Command("OK",
					    Command.OK, 1));
	nameQuestion.setCommandListener(this);

	menuList = new List("Menu",
			    List.IMPLICIT);
	menuList.append("Save & exit", null);
	menuList.append("Restart game", null);
	menuList.append("Options", null);
	menuList.addCommand(new Command("OK",
					Command.OK, 1));
	menuList.addCommand(new Command("Back",
					Command.BACK, 1));
	menuList.setCommandListener(this);

	optionsCG = new ChoiceGroup("",
				    ChoiceGroup.MULTIPLE);
	optionsCG.append("Show hint", null);

	optionsForm = new Form("Options");
	optionsForm.append(optionsCG);
	optionsForm.addCommand(new Command("OK",
					   Command.OK, 1));
	optionsForm.addCommand(new Command("Cancel",
					   Command.CANCEL, 1));
	optionsForm.setCommandListener(this);

	// If the image fails to load, debugMsg becomes non-empty and every later paint shows only that
	// text.
	try {
	    title = Image.createImage("/lines/images/title.png");
        } catch (Exception e) {
	    e.printStackTrace();
	    debugMsg = "IO Exception";
	}

	titleShown = false;
	showingTitle = false;
	titleTimer = new Timer();
	highscore = new HighscoreTable();
	options = new Options();
    }

    /**
     * Leaves the board without balls, so each caller follows it with board.inject(5).
     */
    private synchronized void reset()
    {
	board = new Board();
	curX = 0; curY = 0;
	oldX = 0; oldY = 0;
	selX = -1; selY = -1;
	oldSelX = -1; oldSelY = -1;
	boardDrawn = false;
	path = null;
	toRepaint = new Vector();

	showHighscore = false;
    }

    protected synchronized void paint(Graphics g)
    {
	if (debugMsg.length() > 0) {
	    g.drawString(debugMsg, 0, 0,
			 Graphics.TOP | Graphics.LEFT);
	    return;
	}

	// On the first paint the title is drawn and the timer started; until it is dismissed, later
	// paints draw nothing.
	if (!titleShown) {
	    titleShown = true;
	    showingTitle = true;
	    g.drawImage(title, w / 2, h / 2,
			Graphics.VCENTER | Graphics.HCENTER);
	    titleTimer.schedule(new TitleTimerTask(this),
				5000);
	    return;
	} else if (showingTitle) {
	    return;
	}
	
	if (showHighscore) {
	    highscore.paint(g);
	    return;
	}
	
	if (board.initialized()) {
	    board.init(w, h);
	    highscore.init(w, h);
	}
	
	// The mover thread is created once, on the first paint past the title and high-score screens.
	if (thread == null) {
	    thread = new Thread(this);
	    thread.start();
	}

	if (board.getFreeFields() > 0) {
	    // A full draw covers every place, so any pending forceRedraw is dropped.
	    if (!boardDrawn) {
		g.setColor(Lines.groundColor);
		g.fillRect(0, 0, w, h);
		boardDrawn = true;
		board.paint(g);
		
		g.setColor(0);
		g.drawString("Menu", w, h,
			     Graphics.BASELINE 
			     | Graphics.RIGHT);
		forceRedraw = false;
	    }
	    
	    if (forceRedraw)
		for (int y = 0; y < 9; ++y)
		    for (int x = 0; x < 9; ++x)
			board.drawPlace(g, x, y);
	    if (oldX != curX || oldY != curY)
		board.drawCursor(g, oldX, oldY, true);
	    // The selection marker is skipped when the cursor sits on it, because the cursor is drawn
	    // over that cell last.
	    if (selX >= 0 && (selX != curX || selY != curY))
		board.drawCursor(g, selX, selY, false);
	    if (oldSelX >= 0) {
		board.drawCursor(g, oldSelX, oldSelY, true);
		// Reset so the old selection is cleared only once.
		oldSelX = -1; oldSelY = -1;
	    }
	    // Drains the cells queued by the mover thread; run adds two per step.
	    while (toRepaint.size() > 0) {
		Point p = (Point) toRepaint.elementAt(0);
		board.drawPlace(g, p.x, p.y);
		toRepaint.removeElementAt(0);
	    }
	    board.drawCursor(g, curX, curY, false);
	    board.drawScore(g);
	    if (options.showHints) board.drawHint(g);
	} else {
	    g.setColor(Lines.groundColor);
	    g.fillRect(0, 0, w, h);
	    // Game over: a qualifying score switches to the name form, and its OK handler then shows
	    // the table.
	    if (highscore.check(board.getScore())) {
		Display.getDisplay(parent).
		    setCurrent(nameQuestion);
	    }
	}
    }

    public void run()
    {
	for (;;) {
	    try {
		Thread.sleep(100);
	    } catch (Exception e) { }

	    // Every 100 ms the ball takes one step, from the first point of the path to the second.
	    // The lock keeps reset, paint, keys and save from seeing a step half done.
	    synchronized (this) {
		if (path != null) {
		    // With path [A, B, C], the first tick moves A to B and leaves [B, C]; the second moves
		    // B to C and leaves [C], which ends the move.
		    Point p0 = (Point) path.elementAt(0);
		    Point p1 = (Point) path.elementAt(1);
		    board.move(p0.x, p0.y, p1.x, p1.y);
		    toRepaint.addElement(p0);
		    toRepaint.addElement(p1);
		    path.removeElementAt(0);
		    if (path.size() < 2) {
			path = null;
			// With no line formed, three balls are injected, and lines are checked again because
			// the new balls may complete one.
			if (!handleLines()) {
			    board.inject(3);
			    forceRedraw = true;
			    handleLines();
			}
		    }
		    repaint();
		}
	    }
	}
    }

    /**
     * Must run before the first paint, which uses w and h to size the board and the table.
     */
    public void init() {
	w = getWidth();
	h = getHeight();
	if (w == 98) h = 65;
	h = 65;
	// A new five-ball game starts when nothing valid was loaded or the save was taken on the
	// high-score screen.
	if (!load() || showHighscore) {
	    reset();
	    board.inject(5);
	}
    }

    public synchronized void keyPressed(int key) {
	int action = getGameAction(key);

	// On the high-score screen any key starts a new game.
	if (showHighscore) {
	    reset();
	    board.inject(5);
	} else {
	    if (showingTitle) {
		showingTitle = false;
		repaint();
		return;
	    }

	    oldX = curX; oldY = curY;
	    switch (action) {
	    case Canvas.LEFT:
		// The cursor stays within columns and rows 0 to 8.
		if (curX > 0) --curX;
		break;
	    case Canvas.RIGHT:
		if (curX < 8) ++curX;
		break;
	    case Canvas.UP:
		if (curY > 0) --curY;
		break;
	    case Canvas.DOWN:
		if (curY < 8) ++curY;
		break;
	    case Canvas.FIRE:
		if (path == null) {
		    // Selecting another ball moves the old selection into oldSelX and oldSelY; if findPath
		    // returns null, the selection stays.
		    if (board.canSelect(curX, curY)) {
			oldSelX = selX; oldSelY = selY;
			selX = curX; selY = curY;
		    } else if (selX >= 0) {
			path = board.findPath(selX, selY,
					      curX, curY);
			if (path != null) {
			    oldSelX = selX; oldSelY = selY;
			    selX = -1; selY = -1;
			}
		    }
		}
		break;
	    case 0:
		// keys without a game action, such as soft keys, open the menu
		Display.getDisplay(parent).setCurrent(menuList);
		break;
	    }
	}
	repaint();
    }

    /**
     * Returns true only when findLines found something, which is then removed and the whole board
     * redrawn.
     */
    private boolean handleLines()
    {
	Vector r = board.findLines();
	if (r.size() > 0) {
	    board.remove(r);
	    forceRedraw = true;
	    repaint();
	    return true;
	}
	return false;
    }

    /**
     * Field order must match load: version, cursor, selection, showHighscore, board, high scores,
     * options. Any exception is printed and nothing is stored.
     */
    public synchronized void save()
    {
	ByteArrayOutputStream baos =
	    new ByteArrayOutputStream();
	DataOutputStream dos =
	    new DataOutputStream(baos);

	try {
	    dos.writeInt(Lines.version);
	    dos.writeInt(curX);
	    dos.writeInt(curY);
	    dos.writeInt(selX);
	    dos.writeInt(selY);
	    dos.writeBoolean(showHighscore);
	    board.saveToStream(dos);
	    highscore.saveToStream(dos);
	    options.saveToStream(dos);
	    dos.close();
	    RecordStore rs =
		RecordStore.openRecordStore(Lines.rsName,
					    true);
	    // An empty store gets its first record; otherwise record 1 is overwritten, so the store
	    // keeps a single record.
	    if (rs.getNumRecords() == 0)
		rs.addRecord(baos.toByteArray(), 0,
			     baos.toByteArray().length);
	    else
		rs.setRecord(1, baos.toByteArray(), 0,
			     baos.toByteArray().length);
	    rs.closeRecordStore();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Any failure returns false, including a missing store, since the store is opened without
     * create. Fields read before the failure keep their new values, which init then replaces with
     * a reset.
     */
    public boolean load()
    {
	try {
	    RecordStore rs =
		RecordStore.openRecordStore(Lines.rsName,
					    false);
	    byte[] data = rs.getRecord(1);
	    rs.closeRecordStore();
	    ByteArrayInputStream bais =
		new ByteArrayInputStream(data);
	    DataInputStream dis =
		new DataInputStream(bais);
	    if (dis.readInt() != Lines.version)
		return false; // wrong version
	    
	    curX = dis.readInt();
	    curY = dis.readInt();
	    selX = dis.readInt();
	    selY = dis.readInt();
	    showHighscore = dis.readBoolean();
	    if (!board.loadFromStream(dis)) return false;
	    if (!highscore.loadFromStream(dis))
		return false;
	    if (!options.loadFromStream(dis))
		return false;
	    dis.close();
	} catch (Exception e) {
	    return false;
	}
	return true;
    }

    public void commandAction(Command c, Displayable d)
    {
	if (d == nameQuestion) {
	    if (c.getCommandType() == Command.OK) {
		highscore.add(nameFld.getString(),
			      board.getScore());
		showHighscore = true;
		Display.getDisplay(parent).setCurrent(this);
		repaint();
		// Saving here keeps the new high score even if the game is never saved again.
		save();
	    }
	} else if (d == menuList) {
	    // Every choice except Save & exit and Options goes back to the canvas with a full redraw.
	    boolean done = true;
	    if (c.getCommandType() == Command.OK) {
		switch (menuList.getSelectedIndex()) {
		case 0:
		    // The application is ending, so there is no switch back to the canvas.
		    done = false;
		    parent.destroyApp(true);
		    parent.notifyDestroyed();
		    break;
		case 1:
		    reset();
		    board.inject(5);
		    break;
		case 2:
		    done = false;
		    // The check box is preset from the current option before the form is shown.
		    boolean selected[] = new boolean[1];
		    selected[0] = options.showHints;
		    optionsCG.setSelectedFlags(selected);
		    Display.getDisplay(parent).setCurrent(optionsForm);
		    break;
		default:
		}
	    }

	    if (done) {
		Display.getDisplay(parent).setCurrent(this);
		// Another screen covered the canvas, so it needs a full redraw.
		boardDrawn = false;
		repaint();
	    }
	} else if (d == optionsForm) {
	    if (c.getCommandType() == Command.OK) {
		boolean selected[] = new boolean[1];
		optionsCG.getSelectedFlags(selected);
		options.showHints = selected[0];
	    }
	    // Cancel keeps the options but still returns to the board.
	    Display.getDisplay(parent).setCurrent(this);
	    boardDrawn = false;
	    repaint();
	}
    }
}
