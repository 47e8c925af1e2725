/*
 * Tests Util's recursive listing on a small temporary tree and its text helpers on fixed inputs.
 * Each listing call writes into a fresh temporary file through a random-access handle, and the
 * file is read back as one string.
 */
package eforward.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  Util iUtil = new Util();

  @Test
  public void recursiveListingKeepsDepthSkipExcludeAndExtensionRules() throws Exception {
    String root = tmp.newFolder("tree") + File.separator;
    // Each name hits one rule: x_plst is excluded by ending, the folder k.java by extension, out
    // as the skip folder.
    for (String name : new String[] { "a.txt", "x_plst", "s/b.txt", "s/d/c.txt", "out/z.zip", "k.java/j.txt", "t/t.txt" }) {
      new File(root + name).getParentFile().mkdirs();
      new File(root + name).createNewFile();
    }
    String[] exclude = { "_plst" };
    String[] exts = { "java" };
    // The expected strings use "/", so these checks assume a platform whose separator is "/".
    assertEquals(root + "\n" + root + "a.txt\n" + root + "s/\n" + root + "s/b.txt\n" + root + "s/d/\n" + root + "s/d/c.txt\n"
        + root + "t/\n" + root + "t/t.txt\n", list(root, false, false, root + "out", 0, null, exclude, exts));
    // Depth 1 with filesOnly gives only the top-level file.
    assertEquals(root + "a.txt\n", list(root, true, false, root + "out", 1, null, exclude, exts));
    // subdirs {"s"} enters only s, and dirsOnly keeps s/d/ but drops every file.
    assertEquals(root + "\n" + root + "s/\n" + root + "s/d/\n", list(root, false, true, "", 0, new String[] { "s" }, exclude, exts));
    // A file as path yields an empty listing.
    assertEquals("", list(root + "a.txt", false, false, "", 0, null, exclude, exts));
  }

  String list(String path, boolean filesOnly, boolean dirsOnly, String skip, int depth, String[] subdirs, String[] exclude, String[] exts) throws Exception {
    File fh = tmp.newFile();
    RandomAccessFile ras = new RandomAccessFile(fh, "rw");
    iUtil.getFilesRecursive(path, filesOnly, dirsOnly, ras, skip, depth, subdirs, 0, exclude, exts);
    ras.close();
    return new String(Files.readAllBytes(fh.toPath()), "UTF-8");
  }

  @Test
  public void textRules() {
    String[][] trans = { { "IN", "/data/in", "OUT", "/data/out" } };
    assertEquals("/data/out/x/", iUtil.tranDir("OUT/x/", trans));
    assertEquals("ZZ/", iUtil.tranDir("ZZ/", trans));
    // The leading separator gives an empty first item.
    assertArrayEquals(new String[] { "", "a", "b,c" }, iUtil.stringToArray("/a / b,c", '/', 0, true));
    assertArrayEquals(new String[] { "work", "f.txt,x" }, iUtil.stringToArray("work, f.txt,x", ',', 2, true));
    assertEquals(0, iUtil.getInt(""));
  }
}
