/*
 * Mirrors the game's save record for the tests: bytes builds a record to load, and read parses one
 * the canvas wrote. In the record each cell is a colour value from Lines.circleColors, or
 * Lines.groundColor when it is free. Save turns these into indices and back. The board and table
 * sections can be built and read on their own for Board and HighscoreTable. Ints and chars use
 * DataOutputStream's big-endian form.
 */
package lines;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The game's save record (record 1 of lines.saves) in the order LinesCanvas.save writes it. Board
 * cells hold colour indices into Lines.circleColors, -1 for a free cell.
 */
class Save {
  /**
   * A selX and selY of -1 is how the record shows no selection, as the tests read it after a move.
   */
  int version = Lines.version, curX, curY, selX = -1, selY = -1, score, tableSize = Lines.highscoreSize;
  boolean showHighscore, showHints;
  int[][] field = new int[9][9];
  int[] hint = new int[3];
  String[] names = {"", "", "", "", ""};
  int[] scores = {-1, -1, -1, -1, -1};

  Save() {
    for(int x = 0; x < 9; x++)
      Arrays.fill(field[x], -1);
  }

  /** Fills the board in colour (x + 2y) % 6, which makes no line in any direction. */
  Save full() {
    // Neighbours never match: along a row the colour changes by 1, down a column by 2, down-right
    // by 3, and up-right by -1 (mod 6), for example (0, 0)=0, (1, 0)=1, (0, 1)=2.
    for(int x = 0; x < 9; x++)
      for(int y = 0; y < 9; y++)
        field[x][y] = (x + 2 * y) % 6;
    return this;
  }

  int balls() {
    int n = 0;
    for(int x = 0; x < 9; x++)
      for(int y = 0; y < 9; y++)
        if(field[x][y] >= 0)
          n++;
    return n;
  }

  static DataInputStream in(byte[] data) {
    return new DataInputStream(new ByteArrayInputStream(data));
  }

  /**
   * The reads must follow the record's order exactly: header, board, table, then the showHints
   * flag last.
   */
  static Save read(byte[] data) throws IOException {
    DataInputStream in = in(data);
    Save s = new Save();
    s.version = in.readInt();
    s.curX = in.readInt();
    s.curY = in.readInt();
    s.selX = in.readInt();
    s.selY = in.readInt();
    s.showHighscore = in.readBoolean();
    s.readBoard(in);
    s.readTable(in);
    s.showHints = in.readBoolean();
    return s;
  }

  /**
   * Rows are the outer loop, so cells come y by y; a colour value not among the six circle
   * colours, such as the ground colour, reads as a free cell. Hints stay raw.
   */
  void readBoard(DataInputStream in) throws IOException {
    for(int y = 0; y < 9; y++)
      for(int x = 0; x < 9; x++) {
        int c = in.readInt();
        field[x][y] = -1;
        for(int i = 0; i < 6; i++)
          if(Lines.circleColors[i] == c)
            field[x][y] = i;
      }
    score = in.readInt();
    for(int i = 0; i < 3; i++)
      hint[i] = in.readInt();
  }

  /**
   * The stored table size drives the loop; each name is a char count followed by that many chars.
   */
  void readTable(DataInputStream in) throws IOException {
    tableSize = in.readInt();
    for(int i = 0; i < tableSize; i++) {
      char[] name = new char[in.readInt()];
      for(int j = 0; j < name.length; j++)
        name[j] = in.readChar();
      names[i] = new String(name);
      scores[i] = in.readInt();
    }
  }

  byte[] bytes() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(version);
    out.writeInt(curX);
    out.writeInt(curY);
    out.writeInt(selX);
    out.writeInt(selY);
    out.writeBoolean(showHighscore);
    out.write(boardBytes());
    out.write(tableBytes());
    out.writeBoolean(showHints);
    return bytes.toByteArray();
  }

  /**
   * Free cells are written as the ground colour, and taken cells as their colour value.
   */
  byte[] boardBytes() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for(int y = 0; y < 9; y++)
      for(int x = 0; x < 9; x++)
        out.writeInt(field[x][y] < 0 ? Lines.groundColor : Lines.circleColors[field[x][y]]);
    out.writeInt(score);
    for(int i = 0; i < 3; i++)
      out.writeInt(hint[i]);
    return bytes.toByteArray();
  }

  /**
   * writeChars writes two bytes per char, which matches readChar in readTable.
   */
  byte[] tableBytes() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(tableSize);
    for(int i = 0; i < tableSize; i++) {
      out.writeInt(names[i].length());
      out.writeChars(names[i]);
      out.writeInt(scores[i]);
    }
    return bytes.toByteArray();
  }
}
