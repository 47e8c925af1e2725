/*
 * Builds one or more zip archives from a list of input files. run first writes the candidates to a
 * temporary list file, either by name pattern or by a directory walk chosen by the dirsonly, paths
 * and recursive flags. It then streams each listed file or directory into a work zip beside the
 * output. When the next file would push the work zip past max, the work zip is closed and renamed
 * to the output name, and later parts get numbered names. setParms must fill the fields before
 * run; both argument constructors do this and call run only when the arguments are valid.
 */
package pz;

import eforward.util.ArrayFileOutputStream;
import eforward.util.Emsg;
import eforward.util.Io;
import eforward.util.IoFile;
import eforward.util.Mt;
import eforward.util.Parameters;
import eforward.util.Trans;
import eforward.util.Txt;
import eforward.util.Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * compression routine
 */

public class Pack {
  /**
   * When given, run takes vMsg from iMt.getMsg() and sends start, created and end notices to it.
   */
  Mt iMt = null;
  boolean dirsonly = false;
  boolean paths = false; // include path
  boolean recursive = false;
  boolean verbose = false;
  boolean debug = false;
  /**
   * Subdirectory names from -s, passed on to the recursive walk.
   */
  String[] subdir = null;
  String files_in = "";
  String files_out = "";
  /**
   * Entry names lose everything up to and including the first occurrence of this text.
   */
  String trim_dir = ""; // path
  /**
   * When set, finished archives are renamed into this directory instead of the output directory.
   */
  String mvdir = null;
  /**
   * Counter for rolled-over archive names: the first extra part becomes name_1.zip, the next
   * name_2.zip.
   */
  int ext = 0; // extension count
  /**
   * A new part is started when the next file's length plus the work zip's current length exceeds
   * this; -l replaces it.
   */
  long max = 2141192192L; // max archive size (below 2147483647)
  Txt tX = new Txt(true, 50);
  Emsg vMsg = null;
  Util iUtil = new Util();

  public Pack() {}
  public Pack(String[] args) {
    if (setParms(args) == true) {
      run();
    }
  }
  /**
   * Same as the argument constructor, but keeps iMt so run can report progress through its
   * messages.
   */
  public Pack(String[] args, Mt iMti) {
    iMt = iMti;
    if (setParms(args) == true) {
      run();
    }
  }



  public static void main(String[] args) {
    new Pack(args);
  }
  /**
   * Does all the packing in one pass. Every error is caught and logged, and the cleanup after the
   * main try still closes the streams and removes the list file and any unrenamed work file.
   */
  public void run() {
    if (iMt != null) {
      vMsg = iMt.getMsg();
      tX.text("zip started", true, vMsg);
    }
    Io iO = new Io();
    // output location
    iUtil.separatePath(files_out);
    // iUtil.separatePath leaves its result in filePath and fileName, so both are read right after
    // each call, before the next call overwrites them; frename keeps the original output name for
    // numbering later parts.
    String fpath = iUtil.filePath;
    String fname = iUtil.fileName;
    String frename = iUtil.fileName;
    // input location
    iUtil.separatePath(files_in);
    String path = iUtil.filePath;
    String name = iUtil.fileName;
    DataInputStream is = null;
    DataOutputStream os = null;
    ZipOutputStream zos = null;
    ArrayFileOutputStream aos = null;
    FileInputStream fStream = null;
    int bytesl = 0;
    String[] parms = null;
    // characters stripped from entry names
    byte[] texclude = { 32, 34, 39, 42, 58, 59, 96 };
    String[] sA = new String[1];
    long[] offL = null;
    IoFile vIO = null;
    RandomAccessFile listFile = null;
    String lname = null;
    String workZip = null;
    String listName = null;
    boolean any = false; // entries?
    boolean addPath = false; // add path? (path only)
    // A name part after the input path selects pattern mode, where list lines hold bare names
    // relative to path; otherwise a directory walk writes full paths.
    if (name.length() > 0) {
      addPath = true;
    }
    try {
      String[] excludeName = {"_ebcx","_idx0","_vct0","_idx1","_vct1","_pack","_plst","_rename"};
      // Archives are written under this work name and renamed only once finished.
      workZip = fpath + fname + "_z_plst";
      // randomfile
      lname = path + "plst_" + Long.toString(System.currentTimeMillis());
      // The list file sits in the input directory under a name built from the current time in
      // milliseconds, and it is removed after packing.
      listName = lname + "_b_t_plst";

      // list the files to pack
      if (addPath == true) {
        if (verbose == true) {
          tX.text("pz.Pack addpath", true, null);
        }
        parms = new String[3];
        parms[0] = name;
        parms[1] = listName;
        parms[2] = null;
        int[] iParm = { 0, 0, 0, -1 };
        boolean[] bParm = { true, true, false };

        // excludeName holds suffixes such as _plst, which the list and work file names themselves
        // end with.
        iUtil.getFiles(path, parms, excludeName, iParm, bParm);
      } else {
        listFile = new RandomAccessFile(listName, "rw");
        int recurse = 1;
        if (recursive == true) {
          recurse = 0;
        }

        int maxResults = 0;

        // The three walks differ only in their two boolean arguments, and the flags are checked in
        // the order dirsonly, paths, plain files, so dirsonly wins when several are set.
        if (dirsonly == true) {
          if (verbose == true) {
            tX.text("pz.Pack recursive dirs only", true, null);
          }

          iUtil.getFilesRecursive(path, false, true, listFile, fpath, recurse, subdir, maxResults, excludeName, null);
        } else if (paths == true) {
          if (verbose == true) {
            tX.text("pz.Pack recursive paths", true, null);
          }

          iUtil.getFilesRecursive(path, false, false, listFile, fpath, recurse, subdir, maxResults, excludeName, null);
        } else {
          if (verbose == true) {
            tX.text("pz.Pack recursive files only", true, null);
          }

          iUtil.getFilesRecursive(path, true, false, listFile, fpath, recurse, subdir, maxResults, excludeName, null);
        }

        try {
          listFile.length();
          // Forces the list to disk before it is closed and read back through a separate reader.
          listFile.getFD().sync();
        } catch(Exception e) {}

        listFile.close();
        listFile = null;
      }
      // overwrite
      File fh = new File(workZip);
      // check if exists
      if (fh.isFile()) {
        // A stale work file from an earlier run is removed first.
        iUtil.rmFile(fh);
      }
      aos = new ArrayFileOutputStream(workZip);
      zos = new ZipOutputStream(aos);
      os = new DataOutputStream(zos);

      // Each part uses deflate at level 7; the same settings are repeated when a new part is
      // opened.
      zos.setMethod(ZipOutputStream.DEFLATED);
      zos.setLevel(7);

      offL = iO.getOffL(listName);
      vIO = iO.openIoFile(listName);

      String line = null;
      while ((line = iO.readLineFile(vIO,offL)) != null) {
        if (line.length() > 0) {
          String lpath;
          String lfile;
          // In pattern mode the line is a bare name and gets the input path as prefix; in walk
          // mode the line is split, and an empty lfile marks a path-only line that is handled as a
          // directory entry below.
          if (addPath == true) {
            lpath = path;
            lfile = line;
            line = lpath + lfile;
          } else {
            iUtil.separatePath(line);
            lpath = iUtil.filePath;
            lfile = iUtil.fileName;
          }
          if (debug == true) {
            tX.text("file: " + line,true, null);
          }
          // Rollover check: with max 100, a 40-byte file and a work zip already at 70 bytes give
          // 110, so the current part is closed before the file is added. A single file larger than
          // max still goes into a part of its own.
          if ((new File(line)).length() + aos.length() > max) {
            // new file
            os.flush();
            // finish is only called once an entry has been written, since ZipOutputStream rejects
            // finishing an archive with no entries.
            if (any == true) {
              zos.finish();
            }
            try {
              if (os != null) {
                os.close();
              }
            } catch(Exception e) {}
            try {
              if (zos != null) {
                zos.close();
              }
            } catch(Exception e) {}
            try {
              if (aos != null) {
                aos.close();
              }
            } catch(Exception e) {}


            String dir_out = fpath;
            if (mvdir != null) {
              dir_out = mvdir;
            }

            if (vMsg != null) {
              tX.text("created: " + dir_out + fname, true, vMsg);
            }

            // Only a part with entries is renamed. The next name drops the last four characters of
            // the original output name, so out.zip is followed by out_1.zip, then out_2.zip.
            if (any == true) {
              iUtil.renameFile((new File(workZip)),(dir_out + fname));
              fname = frename.substring(0,frename.length()-4) + "_" + Integer.toString(++ext) + ".zip";
            }


            // The new part reuses the same work file name.
            aos = new ArrayFileOutputStream(workZip);
            zos = new ZipOutputStream(aos);
            os = new DataOutputStream(zos);

            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(7);
          }

          // add a file
          String fname_new = lfile;
          if (fname_new.length() == 0) {
            // add path
            ZipEntry ze = null;
            // Directory entries are written only with -p, -r, -s or -d. The zip treats an entry as
            // a directory only when its normalized name ends in /.
            if ((paths == true) || (dirsonly == true)) {
              if (lpath.length() > 0) {
                File fh2 = new File(lpath);

                String fpath_val = setPath(lpath);

                // With trim_dir data/ and fpath_val data/in/sub/, the first match is at index 0,
                // which leaves in/sub/.
                if (trim_dir.length() > 0) {
                  int ndx = fpath_val.indexOf(trim_dir);
                  if (ndx > -1) {
                    fpath_val = fpath_val.substring(ndx + trim_dir.length(), fpath_val.length());
                  }
                }
                ze = new ZipEntry(fpath_val);
                ze.setTime(fh2.lastModified());
                zos.putNextEntry(ze);
                zos.closeEntry();
                any = true;
              }
            }
          } else {
            // Only existing regular files are packed, and none in dirsonly mode; lines naming a
            // directory or a missing file add no entry.
            if ((dirsonly == false) && ((lfile.length() == 0) || ((new File(line)).isFile()))) { // folders only?

              sA[0] = lfile;
              // stripByte removes the bytes listed in texclude from the name. The stripped name is
              // used in the entry and later to rename the source file.
              fname_new = iUtil.stripByte(sA,texclude)[0];
              boolean bSuccess = false;
              try {
                // len is taken once up front and exactly that many bytes are copied. If the file
                // shrinks meanwhile, readFully throws EOFException, the error is logged and
                // bSuccess stays false.
                long len = (new File(line)).length();
                fStream = new FileInputStream(line);
                is = new DataInputStream(new BufferedInputStream(fStream));
                String fname_val = fname_new;
                // With paths on, the normalized source directory becomes a prefix of the entry
                // name: lpath C:\data\ and name x.txt give data/x.txt.
                if ((paths == true) && (lpath.length() > 0)) {
                  String fpath_val = setPath(lpath);
                  fname_val = fpath_val + fname_new;
                }
                if (trim_dir.length() > 0) {
                  int ndx = fname_val.indexOf(trim_dir);
                  if (ndx > -1) {
                    fname_val = fname_val.substring(ndx + trim_dir.length(), fname_val.length());
                  }
                }
                ZipEntry ze2 = new ZipEntry(fname_val);
                ze2.setTime((new File(line)).lastModified());
                zos.putNextEntry(ze2);
                long readLen = 0;
                long totalLen = 0;
                int readat = 64 * 1024;
                byte[] inbytes = new byte[readat];
                int maxbytes = readat * 2;
                // Copies in 64 KB chunks, with the last one cut to what remains: a 150000-byte
                // file reads 65536, then 65536, then 18928.
                while (totalLen < len) {
                  int nbytes = readat;
                  if (nbytes > (len - totalLen)) {
                    nbytes = (int)(len - totalLen);
                  }
                  is.readFully(inbytes,0,nbytes);
                  bytesl = nbytes;
                  if (bytesl > -1) {
                    os.write(inbytes,0,bytesl);
                    readLen += bytesl;
                    totalLen += bytesl;
                  } else {
                    break;
                  }
                  // After more than 128 KB since the last pause, the writer flushes and sleeps 50
                  // ms, which slows the copy of large files.
                  if (readLen > maxbytes) {
                    // release
                    Thread.sleep(50);
                    os.flush();
                    readLen = 0;
                  }
                }
                bSuccess = true;
              } catch(Exception e) {
                tX.text("pz.Pack entry:" + line + ":" + e);
              }
              // close inputstream
              try {
                is.close();
                is = null;
              } catch(Exception e3) {}
              try {
                fStream.close();
                fStream = null;
              } catch(Exception e2) {}

              // The entry is closed even after a copy error, so any entry already started is ended
              // before the next one begins.
              zos.closeEntry();

              // verify
              if (bSuccess == true) {
                any = true;
                // rename the file when its name was stripped
                if (fname_new.equals(lfile) == false) {
                  iUtil.renameFile((new File(line)),(lpath + fname_new));
                }
              }
            }
          }
        }
      }
      // close the list
      if (vIO != null) {
        vIO.close();
      }

      // empty the buffer
      os.flush();
      if (any == true) {
        zos.finish();
      }
      try {
        if (os != null) {
          os.close();
        }
        os = null;
      } catch(Exception e) {}
      try {
        if (zos != null) {
          zos.close();
        }
        zos = null;
      } catch(Exception e) {}
      try {
        if (aos != null) {
          aos.close();
        }
        aos = null;
      } catch(Exception e) {}

      String dir_out = fpath;
      if (mvdir != null) {
        dir_out = mvdir;
      }
      // The last part is renamed to its final name only when it has entries. Clearing workZip
      // keeps the cleanup below from deleting it, while an empty work zip is removed there.
      if (any == true) {
        iUtil.renameFile((new File(workZip)),(dir_out + fname));
        workZip = null;
      }


      if (vMsg != null) {
        tX.text("created: " + dir_out + fname, true, vMsg);
      }


    } catch(Exception e) {
      // Any failure ends packing here, and the cleanup below still runs.
      tX.text("pz.Pack:" + e);
    }

    try {
      if (listFile != null) {
        try {
          listFile.length();
          listFile.getFD().sync();
        } catch(Exception e) {}

        listFile.close();
      }
    } catch(Exception e) {}
    // The list file is removed whether or not packing succeeded.
    if (listName != null) {
      // cleanup
      File fh2 = new File(listName);
      iUtil.rmFile(fh2);
    }

    try {
      if (fStream != null) {
        fStream.close();
      }
    } catch(Exception e2) {}
    
    try {
      if (is != null) {
        is.close();
      }
    } catch(Exception e3) {}
    
    try {
      if (aos != null) {
          aos.close();
      }
    } catch(Exception e) {}
    try {
      if (os != null) {
          os.close();
      }
    } catch(Exception e) {}
    try {
      if (zos != null) {
          zos.close();
      }
    } catch(Exception e) {}
    if (workZip != null) {
      File fh2 = new File(workZip);
      iUtil.rmFile(fh2);
    }
    if (vMsg != null) {
      tX.text("zip ended", true, vMsg);
    }
  }


  /**
   * Reads the options in two passes: the first only looks for -A to load alias translations, and
   * the second sets the fields. The vector alternates an option character with its value, so each
   * loop step advances x twice. Returns true only when both -f and -k are given; any unknown
   * option prints the full usage and returns false at once.
   */
  public boolean setParms(String[] args) {
    boolean success = false;

    Parameters iParms = new Parameters(iUtil);
    Vector vParm = iParms.getParms(args);

    files_in = "";
    files_out = "";
    mvdir = null;
    char cParm = '\0';
    String cVal = "";
    String usage = "usage: -f{file} -k{destination path}\r\n";
    usage += "       [-p(include path)] [-d(dirs only)] [-r(recursive)]\r\n";
    String usageFull = usage + "       [-s{subdir,subdir2,...}] [-m{mv dir}] [-t(trim dir)] [-l(max len)]";

    if (vParm == null) {
      System.out.println(usageFull);
    } else {
      String pOpt = "";
      String transFile = "";
      String[][] pTrc = new String[1][];
      for (int x=0;x<vParm.size();x++) {
        // get command line values
        cParm = ((Character)vParm.elementAt(x++)).charValue();
        cVal = (String)vParm.elementAt(x);
        switch (cParm) {
          case 'A':
            // alias option and file
            String[] sA = iUtil.stringToArray(cVal,',',2,true);
            pOpt = sA[0];
            transFile = sA[1];
            x = vParm.size();
            break;
        }
      }
      if (transFile.length() > 0) {
        if (new File(transFile).isFile() == true) {
          new Trans(transFile).getTransLst("alias",pOpt,"",pTrc);
        }
      }

      for (int x=0;x<vParm.size();x++) {
        // get command line values
        cParm = ((Character)vParm.elementAt(x++)).charValue();
        cVal = (String)vParm.elementAt(x);
        switch (cParm) {
          case 'd':
            // include dirs only
            dirsonly = true;
          break;
          case 'f':
            // file in
            files_in = iUtil.setPath(cVal);
            // The directory part goes through iUtil.mkdirs, and the path it returns is joined with
            // the file name, which may be a pattern such as line*.
            iUtil.separatePath(files_in);
            String ldir = iUtil.filePath;
            String lfile = iUtil.fileName;
            if (ldir.length() > 0) {
              String path = iUtil.mkdirs(ldir);
              files_in = path + lfile;
            }
          break;
          case 'k':
            // file out
            files_out = iUtil.setPath(cVal);
            iUtil.separatePath(files_out);
            ldir = iUtil.filePath;
            lfile = iUtil.fileName;
            if (ldir.length() > 0) {
              String path = iUtil.mkdirs(ldir);
              files_out = path + lfile;
            }
          break;
          case 'p':
            // include path
            paths = true;
          break;
          case 'm':
            // mv dir
            mvdir = cVal;
          break;
          case 'r':
            // recursive, include path
            recursive = true;
            // -r and -s both turn on paths, so entry names keep their directories.
            paths = true;
          break;
          case 't':
            // trim dir
            trim_dir = cVal;
          break;
          case 's':
            // subdirs, recursive with paths
            recursive = true;
            paths = true;
            subdir = iUtil.stringToArray(cVal,',',0,false);
          break;
          // -l replaces the default max.
          case 'l':
            // max length
            max = iUtil.getLong(cVal);
          break;
          case 'v':
            // verbose, 9 = debug
            verbose = true;
            int value = iUtil.getInt(cVal);
            if (value == 9) {
              debug = true;
            }
          break;
          case 'A':
          break;
          default:
            // parameter error
            System.out.println(usageFull);
            return success;
        }
      }
      if (files_in.equals("") == true) {
        System.out.println(usageFull);
      } else {
        if (files_out.equals("") == true) {
          System.out.println(usageFull);
        } else {
          success = true;
        }
      }
    }
    return success;
  }
  /**
   * Turns a source path into an entry prefix. Backslashes become /, a drive such as C: is dropped
   * when the colon is the second character, and one leading / is removed, so C:\data\in\ becomes
   * data/in/.
   */
  public String setPath(String fpath_val) {
    // take out slashes
    String rc = fpath_val.replace('\\','/');

    // take out c:
    int ndx = rc.indexOf(":");
    if (ndx == 1) {
      rc = rc.substring(ndx + 1, rc.length());
    }
    if (rc.indexOf("/") == 0) {
      rc = rc.substring(1, rc.length());
    }
    return rc;
  }
  public void z() {}
}
