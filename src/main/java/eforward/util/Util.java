/*
 * Helpers for paths, number parsing, splitting and filtering text, and listing folders. Paths are
 * plain strings in which a folder ends with the platform separator and "" means the current
 * folder; mkdirs, folder and separatePath work in that form. Name listing matches a glob of * and
 * ? against the entries of one folder, sorted by name, while getFilesRecursive writes a
 * depth-first, sorted listing into a random-access file, one entry a line. The filePath and
 * fileName fields hold only the last split made by separatePath(String).
 */
package eforward.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * file and text utilities
 */

public class Util {
  public String filePath = "";
  public String fileName = "";

  public Util() {}

  public String setPath(String fpath) {
    // one separator
    return fpath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }
  public void separatePath(String fpath) {
    String[] pair = new String[2];
    separatePath(fpath, pair);
    filePath = pair[0];
    fileName = pair[1];
  }
  public void separatePath(String fpath, String[] pair) {
    // With no separator lastIndexOf gives -1, so the folder part is "" and the whole string is the
    // name; a trailing separator gives an empty name.
    int ndx = fpath.lastIndexOf(File.separatorChar) + 1;
    pair[0] = fpath.substring(0, ndx);
    pair[1] = fpath.substring(ndx);
  }
  public String mkdirs(String dir) {
    // "" is the current folder
    if (dir.length() == 0) {
      return dir;
    }
    new File(dir).mkdirs();
    // Adds the separator so callers can append a name directly: "a" becomes "a" plus the
    // separator.
    if (dir.charAt(dir.length() - 1) != File.separatorChar) {
      dir += File.separator;
    }
    return dir;
  }
  /**
   * Casts the long, so values beyond int range wrap; blank or non-numeric text, or null, gives 0.
   */
  public int getInt(String value) {
    return (int)getLong(value);
  }
  public long getLong(String value) {
    try {
      return Long.parseLong(value.trim());
    } catch(Exception e) {
      return 0;
    }
  }
  public String[] stringToArray(String s, char c, int count, boolean trim) {
    // The char is quoted, so it splits literally. Count 0 drops trailing empty items; a positive
    // count caps the items and leaves the rest in the last one: "work, f.txt,x" with 2 gives
    // "work" and " f.txt,x" before trimming.
    String[] sA = s.split(Pattern.quote(String.valueOf(c)), count);
    if (trim == true) {
      for (int x = 0; x < sA.length; x++) {
        sA[x] = sA[x].trim();
      }
    }
    return sA;
  }
  /**
   * Removes each char equal to any listed byte; a negative byte never equals a char, so only
   * values 0 to 127 can match.
   */
  public String[] stripByte(String[] sA, byte[] exclude) {
    String[] rc = new String[sA.length];
    for (int x = 0; x < sA.length; x++) {
      StringBuilder sb = new StringBuilder();
      for (int y = 0; y < sA[x].length(); y++) {
        char ch = sA[x].charAt(y);
        boolean keep = true;
        for (int z = 0; z < exclude.length; z++) {
          if (ch == exclude[z]) {
            keep = false;
          }
        }
        if (keep == true) {
          sb.append(ch);
        }
      }
      rc[x] = sb.toString();
    }
    return rc;
  }
  public void rmFile(File fh) {
    if (fh.exists()) {
      fh.delete();
    }
  }
  public void renameFile(File fh, String to) throws IOException {
    // replaces, and copies across file systems
    Files.move(fh.toPath(), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
  }
  public String tranDir(String dir, String[][] trans) {
    // pairs: from, to, from, to, ...
    String[] tA = trans[0];
    if (tA != null) {
      // The first pair whose from is a prefix wins, and only that prefix is replaced: with
      // IN,/data/in,OUT,/data/out, "OUT/x/" becomes "/data/out/x/". An odd last item is ignored.
      for (int x = 0; x + 1 < tA.length; x += 2) {
        if (dir.startsWith(tA[x])) {
          return tA[x + 1] + dir.substring(tA[x].length());
        }
      }
    }
    return dir;
  }

  // Pack: the matching file names in path, one a line into parms[1]
  public void getFiles(String path, String[] parms, String[] exclude, int[] iParm, boolean[] bParm) throws IOException {
    // Lists only the files in path matching parms[0], minus names ending with an exclude string,
    // and writes them as UTF-8 lines to the file named by parms[1]; the names carry no folder
    // part.
    Vector vFiles = getFiles(path, parms[0], exclude, 0, true);
    FileOutputStream os = new FileOutputStream(parms[1]);
    try {
      for (int x = 0; x < vFiles.size(); x++) {
        os.write(((String)vFiles.elementAt(x) + "\n").getBytes("UTF-8"));
      }
    } finally {
      os.close();
    }
  }
  // Subpack: the matching files and folders in path
  public Vector getFiles(String path, String filter, String[] dirs, int depth, boolean includedirs, int maxResults, boolean onlyfiles, int recurse, String fileFilterDir, boolean bCaseSensitive, boolean include_content, int recursiveDepth) {
    String[] pair = new String[2];
    // Only the last path component of filter is used as the pattern, and folders are listed as
    // well as files.
    separatePath(setPath(filter), pair);
    return listNames(path, pair[1], null, false);
  }
  // Unpack: the matching files in path
  public Vector getFiles(String path, String name, String[] exclude, int iParm, boolean bParm) {
    return listNames(path, name, exclude, true);
  }
  Vector listNames(String path, String name, String[] exclude, boolean filesOnly) {
    Vector vNames = new Vector();
    Pattern match = wildcard(name);
    String[] names = folder(path).list();
    if (names == null) {
      return vNames;
    }
    // Sorting gives a fixed order, whatever order the file system returns.
    Arrays.sort(names);
    for (int x = 0; x < names.length; x++) {
      // path is joined directly, so it must end with a separator or be "" for the file check to
      // look in the right place.
      if (match.matcher(names[x]).matches() && !endsWith(names[x], exclude)
          && (filesOnly == false || new File(path + names[x]).isFile())) {
        vNames.addElement(names[x]);
      }
    }
    return vNames;
  }
  File folder(String dir) {
    // "" is the current folder
    return new File(dir.length() == 0 ? "." : dir);
  }
  /**
   * Builds an anchored pattern: * is any run, ? one char, everything else literal, so "*.txt"
   * matches "a.txt" but not "a.txtx".
   */
  Pattern wildcard(String name) {
    StringBuilder sb = new StringBuilder();
    for (int x = 0; x < name.length(); x++) {
      char ch = name.charAt(x);
      if (ch == '*') {
        sb.append(".*");
      } else if (ch == '?') {
        sb.append('.');
      } else {
        sb.append(Pattern.quote(String.valueOf(ch)));
      }
    }
    return Pattern.compile(sb.toString());
  }
  boolean endsWith(String name, String[] ends) {
    // A null list excludes nothing.
    for (int x = 0; ends != null && x < ends.length; x++) {
      if (name.endsWith(ends[x])) {
        return true;
      }
    }
    return false;
  }

  // the entries under path, one a line, a folder's ending with the separator
  public void getFilesRecursive(String path, boolean filesOnly, boolean dirsOnly, RandomAccessFile list, String skipDir, int depth, String[] subdirs, int maxResults, String[] exclude, String[] exts) throws IOException {
    File start = folder(path);
    // A missing path or a plain file writes nothing.
    if (start.isDirectory() == false) {
      return;
    }
    // The folder already exists, so mkdirs here only adds the trailing separator.
    String dir = mkdirs(path);
    if (filesOnly == false) {
      list.write((dir + "\n").getBytes("UTF-8"));
    }
    // Compared canonically so the skip folder is dropped however it is spelled; an empty skipDir
    // resolves to the current folder.
    String skip = folder(skipDir).getCanonicalPath();
    walk(dir, filesOnly, dirsOnly, list, skip, depth, subdirs, exclude, exts);
  }
  void walk(String dir, boolean filesOnly, boolean dirsOnly, RandomAccessFile list, String skip, int depth, String[] subdirs, String[] exclude, String[] exts) throws IOException {
    String[] names = folder(dir).list();
    if (names == null) {
      return;
    }
    Arrays.sort(names);
    for (int x = 0; x < names.length; x++) {
      File fh = new File(dir + names[x]);
      int dot = names[x].lastIndexOf('.');
      // Names ending with an exclude string, or whose text after the last dot is a listed
      // extension, are skipped, folders included: with exts {"java"} a folder "k.java" is not
      // entered.
      if (endsWith(names[x], exclude) || (dot > -1 && exts != null && Arrays.asList(exts).contains(names[x].substring(dot + 1)))) {
        continue;
      }
      if (fh.isDirectory()) {
        // subdirs limits only the first level: only the named folders are entered and files at
        // that level are not written, while deeper calls pass null.
        if ((subdirs != null && !Arrays.asList(subdirs).contains(names[x])) || fh.getCanonicalPath().equals(skip)) {
          continue;
        }
        String sub = dir + names[x] + File.separator;
        if (filesOnly == false) {
          list.write((sub + "\n").getBytes("UTF-8"));
        }
        // depth counts levels below path: 1 lists one level without entering folders, 2 enters one
        // more, and 0 or a negative value never reaches 1, so it has no limit.
        if (depth != 1) {
          walk(sub, filesOnly, dirsOnly, list, skip, depth - 1, null, exclude, exts);
        }
      } else if (dirsOnly == false && subdirs == null) {
        list.write((dir + names[x] + "\n").getBytes("UTF-8"));
      }
    }
  }
}
