package eforward.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * an open list file and its next line
 */

public class IoFile {
  RandomAccessFile raf = null;
  /**
   * index into the offsets from getOffL of the next line to read
   */
  int line = 0;

  public IoFile(String file) throws IOException {
    raf = new RandomAccessFile(file, "r");
  }
  public void close() throws IOException {
    raf.close();
  }
}
