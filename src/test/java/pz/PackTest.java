/*
 * Runs Pack on a small temporary tree through its command-line options and checks the zips it
 * leaves by reading them back with ZipRead. setUp makes data/in with three files, one with a space
 * in its name, and a sub folder, plus an empty out folder. The tests cover name patterns,
 * recursion with a path trim, folder-only zips, size splitting into a move folder with its
 * messages, and option checks.
 */
package pz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eforward.util.Mt;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  File in;
  String out;

  @Before
  public void setUp() throws Exception {
    in = tmp.newFolder("data", "in");
    out = ZipRead.dir(tmp.newFolder("out"));
    ZipRead.write(in, "a.txt", "alpha");
    ZipRead.write(in, "b.log", "beta");
    ZipRead.write(in, "c d.txt", "gamma");
    ZipRead.write(in, "sub/s.txt", "sub");
  }

  @Test
  public void patternPacksMatchingFilesByNameAndStripsNames() throws Exception {
    // The test expects a pattern in -f to zip only the matching top-level files, with the space
    // dropped from the entry name and from the file itself.
    new Pack(new String[] { "-f" + ZipRead.dir(in) + "*.txt", "-k" + out + "p.zip" });
    Map<String, String> zip = ZipRead.entries(new File(out + "p.zip"));
    assertEquals("[a.txt, cd.txt]", zip.keySet().toString());
    assertEquals("gamma", zip.get("cd.txt"));
    // the file is renamed to its stripped name, and no list file is left
    assertArrayEquals(new String[] { "a.txt", "b.log", "cd.txt", "sub" }, sorted(in.list()));
  }

  @Test
  public void recursiveWithTrimKeepsPathsBelowTheTrim() throws Exception {
    // With -r and -tdata/ the test expects entry names to keep only the path after data/, with
    // folder entries ending in /.
    new Pack(new String[] { "-f" + ZipRead.dir(in), "-k" + out + "r.zip", "-r", "-tdata/" });
    Map<String, String> zip = ZipRead.entries(new File(out + "r.zip"));
    assertEquals("[in/, in/a.txt, in/b.log, in/cd.txt, in/sub/, in/sub/s.txt]", zip.keySet().toString());
    assertEquals("sub", zip.get("in/sub/s.txt"));
  }

  @Test
  public void dirsOnlyPacksFolderEntries() throws Exception {
    new Pack(new String[] { "-f" + ZipRead.dir(in), "-k" + out + "d.zip", "-d" });
    Map<String, String> zip = ZipRead.entries(new File(out + "d.zip"));
    // Entry names here are the full folder path in Pack's separator form, so the expected names
    // are built the same way.
    String root = new Pack().setPath(ZipRead.dir(in));
    assertEquals(Arrays.asList(root, root + "sub/"), Arrays.asList(zip.keySet().toArray()));
    assertEquals("", zip.get(root + "sub/"));
  }

  @Test
  public void maxLengthSplitsIntoZipsInTheMoveFolderAndNamesEach() throws Exception {
    File big = tmp.newFolder("big");
    // A fixed seed makes the text the same on every run, so the split points under -l4000, and
    // which file lands in which zip, stay the same.
    Random random = new Random(1);
    for (int x = 1; x <= 3; x++) {
      StringBuilder sb = new StringBuilder();
      while (sb.length() < 3000) {
        sb.append((char)('a' + random.nextInt(26)));
      }
      ZipRead.write(big, "f" + x + ".txt", sb.toString());
    }
    String mv = ZipRead.dir(tmp.newFolder("mv"));
    Mt mt = new Mt();
    new Pack(new String[] { "-f" + ZipRead.dir(big), "-k" + out + "n.zip", "-l4000", "-m" + mv }, mt);
    // The test expects one zip per file, the first named as given and the others with _1 and _2,
    // all moved from out into mv.
    assertArrayEquals(new String[] { "n.zip", "n_1.zip", "n_2.zip" }, sorted(new File(mv).list()));
    assertArrayEquals(new String[0], new File(out).list());
    Map<String, String> zip = ZipRead.entries(new File(mv + "n_1.zip"));
    assertEquals("[f2.txt]", zip.keySet().toString());
    assertEquals(ZipRead.read(new File(big, "f2.txt")), zip.get("f2.txt"));
    // mt collects the messages in order: a start line, one created line per zip, an end line.
    assertEquals(Arrays.asList("zip started", "created: " + mv + "n.zip", "created: " + mv + "n_1.zip",
        "created: " + mv + "n_2.zip", "zip ended"), mt.getMsg());
  }

  @Test
  public void missingOptionsGiveUsage() {
    // setParms is expected to fail with no options, without -k, on a bare argument and on an
    // unknown option, and to accept -A even naming a list file that does not exist.
    assertFalse(new Pack().setParms(new String[0]));
    assertFalse(new Pack().setParms(new String[] { "-fx" }));
    assertFalse(new Pack().setParms(new String[] { "x.zip" }));
    assertFalse(new Pack().setParms(new String[] { "-fx", "-kx.zip", "-q" }));
    assertTrue(new Pack().setParms(new String[] { "-f" + ZipRead.dir(in), "-kx.zip", "-Aalias,none.txt" }));
  }

  /**
   * Sorts in place and returns the same array, so File.list order does not matter.
   */
  static String[] sorted(String[] names) {
    Arrays.sort(names);
    return names;
  }
}
