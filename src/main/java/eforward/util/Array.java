package eforward.util;

/**
 * array holder (pz.Pack makes one and uses nothing of it)
 */

public class Array {
  public Array() {}
}
