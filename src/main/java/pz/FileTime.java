/*
 * Sets one file's last-modified time: run parses the value as epoch milliseconds, and prints a
 * message instead of throwing when parsing or setting fails.
 */
package pz;

import java.io.File;

/**
 * force the modification date on a file
 */

public class FileTime {
  public FileTime() {}
  public FileTime(String files, String value) {
    run(files, value);
  }

  public static void main(String[] args) {
    new FileTime(args[0], args[1]);
  }
  public void run(String files, String value) {
    try {
      File fh = new File(files);
      if (!fh.setLastModified(Long.parseLong(value))) {
        System.out.println("time not set: " + files);
      }
    } catch(Exception e) {
      System.out.println("run error:" + e);
    }
  }
}
