package eforward.util;

import java.util.Vector;

/**
 * command line options: -xVALUE
 */

public class Parameters {
  public Parameters() {}
  public Parameters(Util iUtil) {}

  // option letter then value, null when an argument is not an option
  public Vector getParms(String[] args) {
    Vector vParm = new Vector();
    for (int x = 0; x < args.length; x++) {
      // one argument that is not '-' plus a letter makes the whole result null
      if ((args[x].length() < 2) || (args[x].charAt(0) != '-')) {
        return null;
      }
      vParm.addElement(Character.valueOf(args[x].charAt(1)));
      // "-r" gives 'r' and ""; "-kx.zip" gives 'k' and "x.zip"
      vParm.addElement(args[x].substring(2));
    }
    return vParm;
  }
}
