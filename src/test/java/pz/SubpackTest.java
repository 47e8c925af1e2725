/*
 * Checks that Subpack makes one zip per folder under -p whose top-level name matches -f, nested
 * folders included, each holding only that folder's own files. Zips are numbered from _1 after the
 * -n prefix, and the -b work folder is expected to be left empty.
 */
package pz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubpackTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void eachFolderGetsItsOwnZip() throws Exception {
    File tree = tmp.newFolder("tree");
    ZipRead.write(tree, "A/a.txt", "a");
    ZipRead.write(tree, "A/A1/a1.txt", "a1");
    ZipRead.write(tree, "B/b.txt", "b");
    ZipRead.write(tree, "loose.txt", "loose");
    String zips = ZipRead.dir(tmp.newFolder("zips"));
    File work = tmp.newFolder("work");
    Subpack iSub = new Subpack(new String[] { "-p" + tree, "-n" + zips + "z", "-b" + work, "-fA*" });
    // Only A and A/A1 get zips: B does not match A*, and loose.txt sits in no folder.
    assertArrayEquals(new String[] { zips + "z_1.zip", zips + "z_2.zip" }, iSub.getZips());
    String root = new Pack().setPath(ZipRead.dir(tree));
    Map<String, String> zip = ZipRead.entries(new File(zips + "z_2.zip"));
    assertEquals("[" + root + "A/A1/a1.txt]", zip.keySet().toString());
    assertEquals("a1", zip.get(root + "A/A1/a1.txt"));
    assertEquals("[" + root + "A/a.txt]", ZipRead.entries(new File(zips + "z_1.zip")).keySet().toString());
    assertArrayEquals(new String[0], work.list());
  }
}
