package eforward.util;

/**
 * text output
 */

public class Txt {
  public Txt(boolean b, int i) {}

  // a line on standard output, and into m when given
  public void text(String s, boolean b, Emsg m) {
    // printed first, then kept in m in the same order
    System.out.println(s);
    if (m != null) {
      m.addElement(s);
    }
  }
  public void text(String s) {
    text(s, true, null);
  }
}
