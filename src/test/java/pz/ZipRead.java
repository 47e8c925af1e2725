/*
 * Test helper for the pz tests: it writes UTF-8 text files, creating parent folders, reads them
 * back, and reads a zip into a map from entry name to content. The map is a TreeMap, so keys come
 * back sorted, which the tests' toString comparisons depend on.
 */
package pz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * test helper: files to write and zips to read back
 */

public class ZipRead {
  // entry name -> content
  public static Map<String, String> entries(File zip) throws IOException {
    Map<String, String> map = new TreeMap<String, String>();
    ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
    try {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the current entry, not of the whole zip, so each entry is
        // read on its own; a folder entry maps to "".
        for (int c; (c = zin.read(buf)) > -1; ) {
          bos.write(buf, 0, c);
        }
        map.put(e.getName(), bos.toString("UTF-8"));
      }
    } finally {
      zin.close();
    }
    return map;
  }
  public static File write(File dir, String name, String text) throws IOException {
    File fh = new File(dir, name);
    fh.getParentFile().mkdirs();
    Files.write(fh.toPath(), text.getBytes("UTF-8"));
    return fh;
  }
  public static String read(File fh) throws IOException {
    return new String(Files.readAllBytes(fh.toPath()), "UTF-8");
  }
  public static String dir(File fh) {
    // Appends the separator so callers can concatenate a file name.
    return fh.getPath() + File.separator;
  }
}
