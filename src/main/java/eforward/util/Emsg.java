package eforward.util;

import java.util.Vector;

/**
 * messages, in order, for the calling program to read
 */

public class Emsg extends Vector {
  /**
   * elements are whatever callers add, kept in the order added
   */
  public Emsg() {}
}
