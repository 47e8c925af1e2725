/*
 * Reads a text file line by line by first indexing where each line starts, then seeking to those
 * offsets through an IoFile. getOffL builds the offset table from the whole file in memory.
 * readLineFile takes that table and advances the IoFile's line counter, so the table must come
 * from the same file that was opened.
 */
package eforward.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * read a list file line by line
 */

public class Io {
  public Io() {}

  // the offsets where the lines start
  public long[] getOffL(String file) throws IOException {
    byte[] data = Files.readAllBytes(Paths.get(file));
    long[] offL = new long[data.length];
    int count = 0;
    for (int x = 0; x < data.length; x++) {
      // A line starts at byte 0 and after each newline; for "a\nb\n" the offsets are 0 and 2, and
      // no offset is made past a final newline.
      if ((x == 0) || (data[x - 1] == '\n')) {
        offL[count++] = x;
      }
    }
    return Arrays.copyOf(offL, count);
  }
  public IoFile openIoFile(String file) throws IOException {
    return new IoFile(file);
  }
  // the next line without its end, null after the last
  public String readLineFile(IoFile vIO, long[] offL) throws IOException {
    if (vIO.line >= offL.length) {
      return null;
    }
    long end = vIO.raf.length();
    // The last line runs to the end of the file.
    if (vIO.line + 1 < offL.length) {
      end = offL[vIO.line + 1];
    }
    byte[] data = new byte[(int)(end - offL[vIO.line])];
    vIO.raf.seek(offL[vIO.line++]);
    vIO.raf.readFully(data);
    String line = new String(data, "UTF-8");
    // Strips every trailing \n and \r, so both \n and \r\n endings are removed.
    while (line.endsWith("\n") || line.endsWith("\r")) {
      line = line.substring(0, line.length() - 1);
    }
    return line;
  }
}
