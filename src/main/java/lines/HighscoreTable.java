/*
 * Keeps a fixed-size table of names and scores sorted from highest to lowest, with empty slots
 * holding score -1 after their filled ones. check tells whether a score would enter, add inserts
 * it and drops the last entry, and paint lists filled rows over a background image. The table is
 * written to a stream and read back in the same format.
 */
package lines;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighscoreTable {
  
  private String[] name = new String[Lines.highscoreSize];
  private int[] score   = new int[Lines.highscoreSize];
  private int w;
  private int h;
  private Image highscoreBk;

  public HighscoreTable() {
    for(int i = 0; i < Lines.highscoreSize; i++) {
      name[i] = "";
      score[i] = -1;
    }
    try {
      highscoreBk = Image.createImage("/lines/images/highscores.png");
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public void saveToStream(DataOutputStream dos) {
    try {
      // Stream format: the entry count, then for each entry the name length, its characters and
      // the score.
      dos.writeInt(Lines.highscoreSize);
      for(int i = 0; i < Lines.highscoreSize; i++) {
        dos.writeInt(name[i].length());
        dos.writeChars(name[i]);
        dos.writeInt(score[i]);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public boolean loadFromStream(DataInputStream dis) {
    try {
      // A stored count different from highscoreSize is rejected so the table size stays fixed.
      if(dis.readInt() != Lines.highscoreSize)
        return false;
      for(int i = 0; i < Lines.highscoreSize; i++) {
        int length = dis.readInt();
        char[] tmp = new char[length];
        for(int j = 0; j < length; j++)
          tmp[j] = dis.readChar();
        name[i] = new String(tmp);
        score[i] = dis.readInt();
      }
    }
    catch(Exception ex) {
      return false;
    }
    return true;
  }

  public boolean check(int score) {
    // Empty slots hold -1, so while the table has a free slot any score of zero or more qualifies.
    return this.score[Lines.highscoreSize - 1] < score;
  }

  public void init(int w, int h) {
    this.w = w;
    this.h = h;
  }

  public void paint(Graphics g) {
    g.drawImage(highscoreBk, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
    g.setColor(0);
    int y = 0;
    for(int i = 0; i < Lines.highscoreSize; i++) {
      // The first -1 marks the end of the filled entries.
      if(score[i] < 0)
        break;
      g.drawString((new Integer(i + 1)).toString() + ". " + name[i], 0, y, Graphics.TOP | Graphics.LEFT);
      g.drawString(new Integer(score[i]).toString(), w, y, Graphics.TOP | Graphics.RIGHT);
      y += g.getFont().getHeight();
    }
  }

  public void add(String name, int score) {
    int pos = -1;
    // insert after the last entry that is higher
    for(int i = Lines.highscoreSize - 1; i >= 0; i--)
      if(this.score[i] > score) {
        pos = i + 1;
        break;
      }
    if(pos < 0)
      pos = 0;
    // Reached only when every slot scores higher than the new one.
    if(pos >= Lines.highscoreSize)
      return;
    for(int i = Lines.highscoreSize - 2; i >= pos; i--) {
      this.name[i + 1] = this.name[i];
      this.score[i + 1] = this.score[i];
    }
    this.name[pos] = name;
    this.score[pos] = score;
  }

}
