/*
 * Packs a small tree into r.zip with Pack, then checks Unpack, View and FileTime against it. File
 * and folder times are set to a fixed value before packing, so the times restored from the zip can
 * be compared exactly. Other tests cover a cut zip with -r, entry names that point outside the
 * base folder, alias translation of -b, and option errors. stdout captures what a call prints by
 * swapping System.out for its duration.
 */
package pz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpackTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  String zip;
  long time = 1577934246000L; // an even second: zip times keep two

  @Before
  public void setUp() throws Exception {
    File in = tmp.newFolder("data", "in");
    ZipRead.write(in, "a.txt", "alpha").setLastModified(time);
    ZipRead.write(in, "sub/s.txt", "sub").setLastModified(time);
    new File(in, "sub").setLastModified(time);
    zip = ZipRead.dir(tmp.newFolder("zips")) + "r.zip";
    // Entry names start at in/ because of -tdata/.
    new Pack(new String[] { "-f" + ZipRead.dir(in), "-k" + zip, "-r", "-tdata/" });
  }

  @Test
  public void unpackWithDirsWritesTreeWithTimes() throws Exception {
    File base = new File(tmp.getRoot(), "out");
    // -d keeps the entry folders under -b; the test expects the saved times back on both a file
    // and its folder, and the zip left in place.
    new Unpack(new String[] { "-f" + zip, "-b" + base, "-d" });
    assertEquals("sub", ZipRead.read(new File(base, "in/sub/s.txt")));
    assertEquals("alpha", ZipRead.read(new File(base, "in/a.txt")));
    assertEquals(time, new File(base, "in/sub/s.txt").lastModified());
    assertEquals(time, new File(base, "in/sub").lastModified());
    assertTrue(new File(zip).isFile());
  }

  @Test
  public void unpackWithoutDirsIsFlatAndRemoveDeletesTheZipOnlyWhenWhole() throws Exception {
    File base = new File(tmp.getRoot(), "flat");
    File cut = new File(tmp.getRoot(), "cut.zip");
    // Keeps only the first 40 bytes; the test expects -r to leave this cut zip in place but to
    // delete the whole zip after unpacking it.
    Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(new File(zip).toPath()), 40));
    new Unpack(new String[] { "-f" + cut, "-b" + base, "-r" });
    assertTrue(cut.isFile());
    new Unpack(new String[] { "-f" + zip, "-b" + base, "-r" });
    // Without -d the files are written flat under base.
    assertArrayEquals(new String[] { "a.txt", "s.txt" }, PackTest.sorted(base.list()));
    assertEquals("sub", ZipRead.read(new File(base, "s.txt")));
    assertFalse(new File(zip).exists());
  }

  @Test
  public void viewListsAndWritesNothing() throws Exception {
    File base = new File(tmp.getRoot(), "view");
    // View with -d is expected to print one line per file, size first, ending in the path it would
    // write to, and to create nothing.
    String[] lines = stdout(() -> new View(new String[] { "-f" + zip, "-b" + base, "-d" })).split("\\r?\\n");
    assertEquals(2, lines.length);
    assertTrue(lines[0], lines[0].trim().startsWith("5 ") && lines[0].endsWith(base + File.separator + "in/a.txt"));
    assertTrue(lines[1], lines[1].endsWith("in/sub/s.txt"));
    assertArrayEquals(new String[0], base.list());
  }

  @Test
  public void entryWithParentRefOrAbsoluteNameStaysInside() throws Exception {
    File bad = new File(tmp.getRoot(), "bad.zip");
    File abs = new File(tmp.getRoot(), "abs/evil.txt");
    // rel is the absolute path without its first character, the form under which the test expects
    // an absolute entry name to be written.
    File rel = new File(abs.getPath().substring(1));
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(bad));
    zos.putNextEntry(new ZipEntry(abs.getPath()));
    zos.write("abs".getBytes("UTF-8"));
    zos.putNextEntry(new ZipEntry("../evil.txt"));
    zos.write("evil".getBytes("UTF-8"));
    zos.putNextEntry(new ZipEntry("good.txt"));
    zos.write("good".getBytes("UTF-8"));
    zos.close();
    File base = new File(tmp.getRoot(), "b1");
    new Unpack(new String[] { "-f" + bad, "-b" + base, "-d" });
    // The test expects the absolute entry under base with its leading separator removed, and the
    // ../ entry written neither in base nor in its parent.
    assertArrayEquals(PackTest.sorted(new String[] { "good.txt", rel.getPath().split("/")[0] }), PackTest.sorted(base.list()));
    assertEquals("abs", ZipRead.read(new File(base, rel.getPath())));
    assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    // no -b: the current folder
    new Unpack(new String[] { "-f" + bad, "-d" });
    assertFalse(abs.exists());
    assertEquals("abs", ZipRead.read(rel));
    // Deletes rel's file and then each parent up to its top component; delete does nothing on a
    // folder that is not empty.
    for (File f = rel; f != null; f = f.getParentFile()) {
      f.delete();
    }
    new File("good.txt").delete();
  }

  @Test
  public void fileTimeSaysWhyTheTimeIsNotSet() {
    // FileTime is expected to report a non-numeric time as a run error, and a missing file as time
    // not set with its path.
    String out = stdout(() -> { new FileTime(zip, "x"); new FileTime(zip + "_none", "0"); });
    assertTrue(out, out.startsWith("run error:") && out.endsWith("time not set: " + zip + "_none"));
  }

  // what r prints, trimmed
  static String stdout(Runnable r) {
    // System.out is restored in finally, so an r that throws does not leave later output going
    // into bos.
    PrintStream std = System.out;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bos, true));
    try {
      r.run();
    } finally {
      System.setOut(std);
    }
    return bos.toString().trim();
  }

  @Test
  public void aliasTranslatesTheBaseFolder() throws Exception {
    File real = new File(tmp.getRoot(), "real");
    // -A names the key work and this file; its value OUT,<real> is one from,to pair, so -bOUT/x/
    // becomes real plus /x/.
    File alias = ZipRead.write(tmp.getRoot(), "aliases.txt", "[alias]\nwork=OUT," + real + "\n");
    new Unpack(new String[] { "-f" + zip, "-bOUT/x/", "-Awork," + alias });
    assertEquals("alpha", ZipRead.read(new File(real, "x/a.txt")));
  }

  @Test
  public void badOptionsGiveUsage() {
    // setParms is expected to fail with no options, an unknown option, or a bare argument.
    assertFalse(new Unpack().setParms(new String[0]));
    assertFalse(new Unpack().setParms(new String[] { "-f" + zip, "-q" }));
    assertFalse(new Unpack().setParms(new String[] { zip }));
  }
}
