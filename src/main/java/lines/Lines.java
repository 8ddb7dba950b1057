/*
 * Starts the game as a MIDlet that shows its canvas and saves state when destroyed. Colour
 * constants are 0xRRGGBB values shared by the board and canvas.
 */
package lines;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Lines extends MIDlet {
  
  public static final int groundColor          = 0x00FFFFFF;
  public static final int boardColor           = 0x00A0A0A0;
  public static final int[] circleColors = {
    0x00FF0000, 0x0000FF00, 0x000000FF, 0x0000EEEE, 0x00ee00ee, 0x00eeee00
  };
  public static final String rsName            = "lines.saves";
  public static final int version              = 7;
  public static final int highscoreSize        = 5;

  private LinesCanvas canvas = new LinesCanvas(this);
  private Display display = Display.getDisplay(this);

  public void startApp() {
    // The canvas is initialised before being shown.
    canvas.init();
    display.setCurrent(canvas);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    // State is written before the display is released.
    canvas.save();
    display.setCurrent(null);
  }

}
