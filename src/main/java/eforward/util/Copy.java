package eforward.util;

import java.util.Arrays;

/**
 * array copies
 */

public class Copy {
  public Copy() {}

  public byte[] arrayCopy(byte[] bytes, int off, int len) {
    return Arrays.copyOfRange(bytes, off, off + len);
  }
  public String[] arrayCopy(String[] sA) {
    return sA.clone();
  }
}
