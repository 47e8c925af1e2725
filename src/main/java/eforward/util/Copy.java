/*
 * Makes a shallow copy: a new array holding the same strings.
 */
package eforward.util;

/**
 * array copies
 */

public class Copy {
  public Copy() {}

  public String[] arrayCopy(String[] sA) {
    return sA.clone();
  }
}
