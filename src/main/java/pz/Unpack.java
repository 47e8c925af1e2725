/*
 * Extracts the entries of one or more zip archives, named through the -f path, into files under an
 * optional base directory, or only lists them in view mode. The constructor calls setParms to fill
 * the option fields and then calls run, which reads each archive, copies each entry through a
 * buffered stream, and sets the written files' and directories' times to the entry time with
 * FileTime. Because run reads those fields, setParms must come first. Each written path is added
 * to outfiles, and with -r an archive is passed to rmFile only after all its entries were handled
 * without an exception.
 */
package pz;

import eforward.util.Parameters;
import eforward.util.Trans;
import eforward.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unpack {

  boolean verbose = false;
  boolean mkdir = false;
  boolean remove = false;
  /**
   * In view mode nothing is created or written, and each entry is read only to count its size. The
   * constructor also turns on verbose so that a listing is printed.
   */
  boolean view = false;
  String file = null;
  String base = null;
  /**
   * Holds the full output path of every file opened for writing, across all archives, in
   * extraction order. A path is added before its bytes are copied, so it is listed even if the
   * copy then fails.
   */
  public Vector outfiles = new Vector();
  Util iUtil = new Util();
  SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm");

  public Unpack() {
  }

  public Unpack(String[] args) {
    // If setParms rejects the arguments it prints the usage line, and the process then ends with
    // status 1.
    if (!setParms(args)) {
      System.exit(1);
    }
    if (view) {
      verbose = true;
    }
    run();
  }

  public static void main(String[] args) {
    new Unpack(args);
  }

  public void run() {
    String[] pairs = new String[2];
    iUtil.separatePath(file, pairs);
    String fp = pairs[0];
    String fn = pairs[1];
    String[] excludeName = { "_rename" };
    Vector zips = iUtil.getFiles(fp, fn, excludeName, 0, true);
    char delim = File.separatorChar;
    for (int m = 0; m < zips.size(); m++) {
      // file is reassigned for each archive so that the removal at the end of the loop acts on
      // this archive.
      file = fp + (String)zips.elementAt(m);
      FileInputStream fin = null;
      ZipInputStream zin = null;
      DataInputStream in = null;
      DataOutputStream bos = null;
      FileOutputStream fout = null;
      boolean done = false;
      try {
        File zipFile = new File(file);
        fin = new FileInputStream(zipFile);
        zin = new ZipInputStream(fin);
        in = new DataInputStream(new BufferedInputStream(zin));
        ZipEntry e = null;
        while ( (e=zin.getNextEntry()) != null) {
          // Leading slashes or backslashes are stripped so the entry name is taken relative to
          // base. Entries with a .. segment are skipped without being read.
          String path = iUtil.setPath(e.getName().replaceFirst("^[/\\\\]+", ""));
          if (hasParentRef(path)) {
            zin.closeEntry();
            continue;
          }
          long tm = e.getTime();
          boolean isDirectory = e.isDirectory();
          String[] pair = new String[2];
          iUtil.separatePath(path, pair);
          // Without -d the directory part is dropped, so every file is written directly into base
          // and entries with the same name overwrite each other.
          if (!mkdir) {
            path = pair[1];
          }
          else if (pair[0].length() > 0) {
            String dpath = pair[0];
            if (isDirectory) {
              // For a directory entry the whole path is the directory to create.
              dpath = path;
            }
            if (base.length() > 0) {
              // With a base set, a leading separator is removed so that base and dpath are not
              // joined by two separators.
              if (dpath.charAt(0) == delim) {
                dpath = dpath.substring(1, dpath.length());
              }
            }
            if (!view) {
              iUtil.mkdirs(base + dpath);
              String spath = base + dpath;
              if (spath.length() > 1) {
                spath = spath.substring(0, spath.length() - 1);
                new FileTime(base + dpath, Long.toString(tm));
              }
            }
          }
          // Directory entries produce no output file; only the directories created above.
          if (!isDirectory) {
            if (base.length() > 0) {
              if (path.charAt(0) == delim) {
                path = path.substring(1, path.length());
              }
            }
            byte[] data = new byte[16384];
            if (!view) {
              fout = new FileOutputStream(base + path);
              outfiles.addElement(base + path);
              bos = new DataOutputStream(new BufferedOutputStream(fout));
            }
            long sz = 0;
            // The loop ends at the end of the current entry, so sz is the entry's uncompressed
            // size.
            for (int c; (c = in.read(data)) > -1; ) {
              sz += c;
              if (!view && c > 0) {
                bos.write(data, 0, c);
              }
            }
            // The streams are closed before the times are set, so no later write changes the
            // modification time.
            if (!view) {
              bos.flush();
              fout.flush();
              bos.close();
              fout.close();
              bos = null;
              fout = null;
              new FileTime(base + path, Long.toString(tm));
              String[] npair = new String[2];
              iUtil.separatePath(base + path, npair);
              String sdpath = npair[0];
              // The last character of the parent path is dropped before its time is set. For
              // example, base/sub/ becomes base/sub.
              if (sdpath.length() > 1) {
                String spath = sdpath.substring(0, sdpath.length() - 1);
                new FileTime(spath, Long.toString(tm));
              }
            }
            zin.closeEntry();
            if (verbose) {
              String ss = "";
              if (sz > 0) {
                ss += Long.toString(sz) + " ";
              }
              // Left-pads the size to seven characters. For example, size 1234 gives "1234 " and
              // two spaces are added in front; an empty entry shows seven blanks.
              if (ss.length() < 7) {
                ss = ( ("       ".substring(0, 7 - ss.length()))) + ss;
              }
              if (tm > 0) {
                ss += fmt.format(new Date(tm)) + " ";
              }
              ss += base + path;
              System.out.println(ss);
            }
          }
        }
        // Reached only when every entry was processed, and removal depends on it.
        done = true;
      }
      catch (Exception e) {
        System.out.println("run error:" + e);
      }
      // Each stream is closed in its own try so that one failure does not skip the others. This
      // matters after an exception left streams open mid-entry.
      try {
        if (bos != null) {
          bos.close();
        }
      }
      catch (Exception ex1) {}
      try {
        if (fout != null) {
          fout.close();
        }
      }
      catch (Exception ex1) {}
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception ex1) {}
      try {
        if (zin != null) {
          zin.close();
        }
      }
      catch (Exception ex1) {}
      try {
        if (fin != null) {
          fin.close();
        }
      }
      catch (Exception ex1) {}
      if (remove && done) {
        iUtil.rmFile(new File(file));
      }
    }
  }

  public boolean setParms(String[] args) {
    Parameters parms = new Parameters(iUtil);
    Vector v = parms.getParms(args);
    boolean ok = false;
    // Both start empty so that a missing -f can be detected. An empty base makes output paths
    // relative to the working directory.
    file = "";
    base = "";
    String usage = "usage: -f{zip file} [-b{base output path}] [-v] [-d{make dirs in zip}] [-r(remove original)] [-w(view)]";
    if (v == null) {
      System.out.println(usage);
      return ok;
    }
    String alias = "";
    String transFile = "";
    String[][] trans = new String[1][];
    trans[0] = new String[0];

    char ch;
    String s;

    // the -A option is read first so its directory translations apply to -f and -b
    for (int i1 = 0; i1 < v.size(); ) {
      ch = ( (Character)v.elementAt(i1++)).charValue();
      s = (String)v.elementAt(i1++);
      switch (ch) {
        case 'A':
          // Splits the -A value into an alias and a translation file name.
          String[] pair = iUtil.stringToArray(s, ',', 2, true);
          alias = pair[0];
          transFile = pair[1];
          // Only the first -A is used.
          i1 = v.size();
          break;
      }
    }
    // Without an existing translation file, trans keeps one empty array.
    if (transFile.length() > 0 && (new File(transFile)).isFile()) {
      Trans t = new Trans(transFile);
      t.getTransLst("alias", alias, "", trans);
    }
    for (int i = 0; i < v.size(); ) {
      ch = ( (Character)v.elementAt(i++)).charValue();
      s = (String)v.elementAt(i++);
      switch (ch) {
        case 'v':
          verbose = true;
          break;
        case 'd':
          mkdir = true;
          break;
        case 'r':
          remove = true;
          break;
        case 'w':
          view = true;
          break;
        case 'f':
          file = iUtil.setPath(s);
          iUtil.separatePath(file);
          String fp = iUtil.filePath;
          String fn = iUtil.fileName;
          if (fp.length() > 0) {
            fp = iUtil.tranDir(fp, trans);
            // The directory is passed through the -A translations and mkdirs before the file name
            // is appended.
            file = iUtil.mkdirs(fp) + fn;
          }
          break;
        case 'b':
          base = iUtil.tranDir(s, trans);
          break;
        case 'A':
          break;
        // Any unknown flag prints the usage line and fails the whole parse.
        default:
          System.out.println(usage);
          return ok;
      }
    }
    if (file.equals("")) {
      System.out.println(usage);
    }
    else {
      ok = true;
    }
    if (base.length() > 0) {
      // A non-empty base is normalized and created up front, because run prefixes it directly to
      // entry paths.
      base = iUtil.mkdirs(iUtil.setPath(base));
    }
    return ok;
  }

  public void z() {
  }

  /**
   * Splits on both separator kinds and matches only exact .. segments, so a name like a..b passes.
   */
  private static boolean hasParentRef(String p) {
    String[] parts = p.split("[/\\\\]");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].equals("..")) {
        return true;
      }
    }
    return false;
  }
}
