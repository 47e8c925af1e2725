/*
 * Looks up a comma list by section and key in an INI-style text file, reading the file again on
 * each call. The first matching key within the named section wins, and an unreadable file leaves
 * the default in place.
 */
package eforward.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * translation lists read from a file:
 * [section]
 * key=value,value,...
 */

public class Trans {
  String file = null;

  public Trans(String file) {
    this.file = file;
  }

  // out[0] = the list under key in section, else dflt's
  public void getTransLst(String section, String key, String dflt, String[][] out) {
    String value = dflt;
    try {
      List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
      String current = "";
      for (String line : lines) {
        line = line.trim();
        int ndx = line.indexOf('=');
        // A header switches the current section; keys before any header belong to the section
        // named "".
        if (line.startsWith("[") && line.endsWith("]")) {
          current = line.substring(1, line.length() - 1).trim();
        } else if (current.equals(section) && ndx > 0 && line.substring(0, ndx).trim().equals(key)) {
          value = line.substring(ndx + 1);
          break;
        }
      }
    } catch(IOException e) {}
    out[0] = new String[0];
    // A blank value gives an empty array rather than one empty item; otherwise the items are split
    // on commas and trimmed.
    if (value.trim().length() > 0) {
      out[0] = new Util().stringToArray(value, ',', 0, true);
    }
  }
}
