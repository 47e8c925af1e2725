/*
 * Packs each deep enough subdirectory under a search path into its own zip. run lists the entries
 * under path that match filter and walks each one recursively into a temporary list file in the
 * tmp directory. For every listed line that passes the level test, it runs Pack with -p, -k
 * zipbase_N.zip and -f line*. The names it generates are gathered in zips, which getZips returns
 * after run. setParms must succeed before run; the argument constructor does this and, with -v,
 * prints the names.
 */
package pz;

import eforward.util.Copy;
import eforward.util.Io;
import eforward.util.IoFile;
import eforward.util.Parameters;
import eforward.util.Trans;
import eforward.util.Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * search for files to pack
 */

public class Subpack {
  boolean verbose = false;
  String filter = "*";
  String ldir = "";
  String path = "";
  String zipbase = "";
  /**
   * Depth threshold from -i; with a value below 2, every listed directory is packed.
   */
  int level = 0;
  Util iUtil = new Util();
  Io iO = new Io();
  /**
   * Names of the zips requested by the last run, in the order they were made.
   */
  String[] zips = new String[0];


  public Subpack() {
  }
  public Subpack(String[] args) {
    if (setParms(args) == true) {
      run();
    }
    if (verbose == false) {
      return;
    }
    String[] zn = getZips();
    for (int x = 0; x < zn.length; x++) {
      System.out.println(zn[x]);
    }
  }

  /**
   * Hands out zips through Copy.arrayCopy rather than the field itself.
   */
  public String[] getZips() {
    return new Copy().arrayCopy(zips);
  }

  public static void main(String[] args) {
    new Subpack(args);
  }
  public void run() {
    String[] dirs = null;
    int depth = -1;
    boolean includedirs = false;
    int maxResults = -1;
    boolean onlyfiles = false;
    int recurse = 0;
    String fileFilterDir = null;
    boolean bCaseSensitive = true;
    boolean include_content = false;
    int recursiveDepth = -1;
    // path is normalized and passed through mkdirs before the search; ldir gets the same treatment
    // on each loop pass.
    path = iUtil.mkdirs(iUtil.setPath(path));

    // Each result is appended to path below, so results are treated as names relative to path.
    Vector vfilter = iUtil.getFiles(path,filter,dirs,depth,includedirs,maxResults,onlyfiles,recurse,fileFilterDir,bCaseSensitive,include_content,recursiveDepth);



    Vector aZip = new Vector();
    int zipcount = 0;
    int nptr = 0;
    char sep = File.separatorChar;
    int base = 0;
    // base raises the depth threshold by one when path starts with the separator character.
    if ((path.length() > 0) && (path.charAt(0) == sep)) {
      base = 1;
    }



    for (int x = 0;x < vfilter.size();x++) {
      // rt records the last step reached and is printed with any error.
      int rt = 3;
      String path_tst = (String)vfilter.elementAt(x);
      ldir = iUtil.mkdirs(iUtil.setPath(ldir));
      RandomAccessFile ras = null;
      int ml = 0;
      String sname = null;
      rt = 4;
      try {
        // Each result gets its own list file named by the current time, and that file is removed
        // at the end of the pass.
        sname = ldir + "clear_" + Long.toString(System.currentTimeMillis()) + "_subpack_ebcx";
        ras = new RandomAccessFile(sname,"rw");
        String[] dirnamefilter = new String[] { "_ebcx","_idx0","_vct0","_idx1","_vct1","_plst","_rename" };

        String[] exts = new String[] { "properties","jbin","java","bin","svc","xmc","Eforward" };
        rt = 5;
        // Walks path_tst down to level with the same boolean flags Pack uses for its dirs-only
        // walk, skipping names with the work-file suffixes and the listed extensions.
        iUtil.getFilesRecursive(path + path_tst,false,true,ras,ldir,level,dirs,ml,dirnamefilter,exts);
        rt = 6;
        try {
          ras.length();
          ras.getFD().sync();
        } catch(Exception e) {}
        ras.close();
        ras = null;
        rt = 7;
        long[] offL = iO.getOffL(sname);
        rt = 8;
        IoFile vIO = iO.openIoFile(sname);
        String line = null;
        rt = 9;
        while ((line = iO.readLineFile(vIO,offL)) != null) {
          if (line.length() > 0) {
            int nlen = 0;
            rt = 10;
            String[] sA = iUtil.stringToArray(line,sep,0,true);
            nlen = sA.length;

            // A line is packed when level is below 2, or when it splits on the separator into more
            // than level + base parts, and it is not the search result itself. With level 3 and a
            // path starting with the separator, more than 4 parts are needed.
            if (((level < 2) || (nlen > (level + base))) && !line.equals(path_tst)) {
              // compress
              rt = 11;
              // Zip names count up across all results, giving zipbase_1.zip, zipbase_2.zip and so
              // on. Each name is recorded before Pack runs, so it is listed even if Pack writes
              // nothing.
              String zname = zipbase + "_" + Integer.toString(++ zipcount) + ".zip";
              rt = 12;
              String[] pparms = new String[] {
                "-p"
                ,"-k" + zname
                ,"-f" + line + "*"
              }
              ;
              rt = 13;
              aZip.addElement(zname);
              rt = 14;
              // Pack runs to completion before the next line is read; -f line* puts it in pattern
              // mode over that directory.
              new Pack(pparms);
              rt = 15;
            }
            // Pauses 100 ms after roughly every 400 listed lines.
            if (nptr++ > 400) {
              Thread.sleep(100);
              nptr = 0;
            }
            rt = 16;
          }
        }
        rt = 17;
        if (vIO != null) {
          vIO.close();
        }
      } catch(Exception e) {
        System.out.println("err: " + Integer.toString(rt) + " " + e);
      }
      rt = 18;
      try {
        if (ras != null) {
          try {
            ras.length();
            ras.getFD().sync();
          } catch(Exception e) {}
          ras.close();
        }
      } catch(Exception e) {}
      rt = 19;
      // The list file is removed even when the pass failed.
      if (sname != null) {
        File fh = new File(sname);
        iUtil.rmFile(fh);
      }
      rt = 20;
    }
    // The collected names are copied into the array that getZips reads.
    zips = new String[aZip.size()];
    int rt = 21;
    try {
      for (int x=0;x<aZip.size();x++) {
        zips[x] = (String)aZip.elementAt(x);
      }
    } catch(Exception e) {
      System.out.println("err: " + Integer.toString(rt) + " " + e);
    }
  }





   /**
    * Uses the same two-pass scheme as Pack.setParms: the first pass loads -A aliases into pTrc,
    * which the second pass applies to -p, -n, -f and -b through tranDir. Only -p is required; an
    * unknown option prints the usage and returns false.
    */
   public boolean setParms(String[] args) {
    boolean success = false;

    Parameters iParms = new Parameters();
    Vector vParm = iParms.getParms(args);

    char cParm = '\0';
    String cVal = "";
    String usage = "usage: -b{tmp dir} -f{filter} -p{path} -n{zipbase} -i{sud dir level}";
    if (vParm == null) {
      System.out.println(usage);
    } else {
      String pOpt = "";
      String transFile = "";
      String[][] pTrc = new String[1][];
      pTrc[0] = new String[0];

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
          case 'p':
            // search path
            path = iUtil.tranDir(cVal,pTrc);
          break;
          case 'n':
            // zipbase
            zipbase = iUtil.tranDir(cVal,pTrc);
          break;
          case 'f':
            // filter
            filter = iUtil.setPath(cVal);
            iUtil.separatePath(filter);
            String fdir = iUtil.filePath;
            String lfile = iUtil.fileName;
            // A filter with a directory part has that part translated and passed through mkdirs,
            // then joined again with the name.
            if (fdir.length() > 0) {
              String path = iUtil.tranDir(fdir,pTrc);
              path = iUtil.mkdirs(path);
              filter = path + lfile;
            }
          break;
          case 'i':
            // sub dir level
            level = iUtil.getInt(cVal);
          break;
          case 'b':
            // tmp dir
            ldir = iUtil.tranDir(cVal,pTrc);
          break;
          case 'v':
            // verbose
            verbose = true;
          break;
          case 'A':
          break;
          default:
            System.out.println(usage);
          return success;
        }
      }
      if (path.equals("") == true) {
        System.out.println(usage);
      } else {
        success = true;
      }
    }
    return success;
  }
}
