package lines;

/**
 * A board cell: column x and row y.
 */
public class Point {
  
  public int x;
  public int y;
  
  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  // same cell
  public boolean equals(Object o) {
    // Lets Vector.contains and assertEquals compare cells by position.
    return o instanceof Point && ((Point)o).x == x && ((Point)o).y == y;
  }
}
