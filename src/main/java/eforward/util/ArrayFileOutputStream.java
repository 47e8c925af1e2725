package eforward.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * a file output stream that counts what it writes
 */

public class ArrayFileOutputStream extends FileOutputStream {
  long count = 0;

  public ArrayFileOutputStream(String file) throws FileNotFoundException {
    super(file);
  }
  public void write(int b) throws IOException {
    super.write(b);
    count++;
  }
  public void write(byte[] b) throws IOException {
    // goes through the three-argument write so the count is added once, not twice
    write(b, 0, b.length);
  }
  public void write(byte[] b, int off, int len) throws IOException {
    // super first, so a write that throws adds nothing to count
    super.write(b, off, len);
    count += len;
  }
  // the bytes written so far
  public long length() {
    return count;
  }
}
