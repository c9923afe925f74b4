/*
 * Tests RalmeLor against a temporary run folder. loadFiles must create every report table on the
 * shared connection, fill management and STIR rows from small input files, record the standard
 * output text and unpack detail.xml into the work folder. A second test checks that a throwing
 * loader makes loadFiles return false and stops the later tables. A third test checks that main
 * with one argument only prints its usage.
 */
package ralmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import usda.weru.weps.reports.query.TableText;
import usda.weru.weps.reports.query.WepsConnection;

public class RalmeLorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void loadFilesFillsEveryTable() throws Exception
  {
    File run = tmp.newFolder("run");
    File work = tmp.newFolder("work");
    TableText.write(run, "mandate.out", "date|operation|crop\n01/04/1|Disk|corn\n");
    TableText.write(run, "stir_energy.out", "date|operation|stir|energy\n01/04/1|Disk|39.0|12.5\n");
    TableText.write(run, "std.log", "finished");

    WepsConnection con = new WepsConnection();
    RalmeLor reportdata = new RalmeLor(con);
    reportdata.setInputDirectory(run.getPath());
    assertTrue(reportdata.loadFiles(work.getPath(), "std.log", "1.3", 3));

    String text = con.toString();
    for (String table : new String[] {"confidenceinterval", "harvests", "management", "output", "runs",
        "scienergy", "stirenergy"})
    {
      // A table's name line followed by its header, whose column names all start with the name and
      // a dot, shows that the set exists even when it has no rows.
      assertTrue(table, text.contains(table + "\n" + table + "."));
    }
    assertTrue(text.contains("management\nmanagement.date|management.operation|management.crop\n"
        + "0001-04-01|Disk|corn\n"));
    // The runs row ends with an empty units field followed by the text of std.log as stdout.
    assertTrue(text.contains("||finished\n"));
    // 37.5 is 12.5 times 3, the last argument of loadFiles, while the STIR value 39.0 stays
    // unchanged.
    assertTrue(text.contains("0001-04-01|Disk|39.0|37.5\n"));
    // loadFiles also unpacks detail.xml under the work folder's tables directory.
    assertTrue(new File(work, "tables/detail.xml").exists());
  }

  @Test
  public void loadFilesIsFalseWhenALoaderThrows() throws Exception
  {
    WepsConnection con = new WepsConnection();
    RalmeLor reportdata = new RalmeLor(con);
    reportdata.setInputDirectory(tmp.getRoot().getPath());
    // A null version makes the harvests loader throw, so the later tables are never loaded.
    assertFalse(reportdata.loadFiles(tmp.getRoot().getPath(), "stdout.txt", null));
    // confidenceinterval is still created before the loader that throws.
    assertTrue(con.toString().startsWith("confidenceinterval\n"));
    assertFalse(con.toString().contains("management"));
  }

  @Test
  public void mainWithOneArgumentPrintsOnlyTheUsage() throws Exception
  {
    // System.out is swapped for a buffer and restored in finally, so a throwing main cannot leave
    // it redirected for later tests.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try
    {
      RalmeLor.main(new String[] {tmp.getRoot().getPath()});
    }
    finally
    {
      System.setOut(out);
    }
    assertEquals("usage: ralmelor [options] infolder\nWorking dir path \n\n\n", printed.toString());
    // The temporary folder stays empty, so main returns before writing anything.
    assertEquals(0, tmp.getRoot().list().length);
  }
}
