/*
 * Checks how OutputResultSet parses the period rows of its output file, converts units, applies
 * metadata adjustments and flags losses against limits. load writes HEADER plus the given rows,
 * points the result set at a work directory, and fills it. The table metadata is looked for in
 * that directory, under tables/detail.xml.
 */
package usda.weru.weps.reports.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static usda.weru.weps.reports.query.TableText.number;
import static usda.weru.weps.reports.query.TableText.text;
import static usda.weru.weps.reports.query.TableText.value;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralmelor.RalmeLor;

public class OutputResultSetTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String HEADER = "key|sd ed mo yr|operation|crop|gross_loss|precip|l_st_mass\n";
  /**
   * Flag columns are named by appending a limit suffix to the gross loss column name.
   */
  private static final String GROSS_LOWER = OutputResultSet.COLUMN_GROSS_LOSS + OutputResultSet.COLUMN_LOWER_LIMIT;
  private static final String GROSS_UPPER = OutputResultSet.COLUMN_GROSS_LOSS + OutputResultSet.COLUMN_UPPER_LIMIT;

  private File work()
  {
    return new File(tmp.getRoot(), "work");
  }

  private OutputResultSet load(String units, String data) throws Exception
  {
    TableText.write(tmp.getRoot(), OutputResultSet.FILE_NAME, HEADER + data);
    OutputResultSet rs = new OutputResultSet(new WepsConnection(), tmp.getRoot().getPath(), units);
    rs.setWorkingDir(work().getPath());
    rs.fill();
    return rs;
  }

  @Test
  public void readsPeriodsAndDropsRowsOfAnotherFieldCount() throws Exception
  {
    OutputResultSet rs = load("SI", "P|3-17/6/2|Disk||0.5|10|1\n"
        + "y|Year:9|x\n"
        + "Y|Rot. yr:2||corn|0|0|0\n"
        + "m|Month:6|||||\n"
        + "y|Year:3|||||\n");

    // The line y|Year:9|x has three fields against the header's seven, so it is dropped, and five
    // data lines give four rows.
    assertEquals(4, rs.m_rows.size());
    assertEquals("P", text(rs, 0, OutputResultSet.COLUMN_KEY));
    // The field 3-17/6/2 holds a day range, so this one field yields a start on day 3 and an end
    // on day 17 of June in year 2.
    assertEquals("0002-06-03", text(rs, 0, OutputResultSet.COLUMN_STARTDATE));
    assertEquals("0002-06-17", text(rs, 0, OutputResultSet.COLUMN_ENDDATE));
    assertEquals("Disk", text(rs, 0, OutputResultSet.COLUMN_OPERATION));
    // An empty field becomes a null cell, not an empty string.
    assertNull(value(rs, 0, OutputResultSet.COLUMN_CROP));
    // Other units than "US" keep the file's values; no metadata gives no flags.
    assertEquals(10.0, number(rs, 0, OutputResultSet.COLUMN_PRECIP), 0);
    assertNull(value(rs, 0, GROSS_LOWER));

    // Rot. yr:2 fills both the line and the period with 2.
    assertEquals("2", text(rs, 1, OutputResultSet.COLUMN_LINE));
    assertEquals("2", text(rs, 1, OutputResultSet.COLUMN_PERIOD));
    assertNull(value(rs, 1, OutputResultSet.COLUMN_OPERATION));
    assertEquals("corn", text(rs, 1, OutputResultSet.COLUMN_CROP));
    assertEquals("6", text(rs, 2, OutputResultSet.COLUMN_PERIOD));
    // A month period has no dates, so its start date stays null.
    assertNull(value(rs, 2, OutputResultSet.COLUMN_STARTDATE));
    assertEquals("3", text(rs, 3, OutputResultSet.COLUMN_PERIOD));
  }

  @Test
  public void usUnitsConvertFromTheFilesSiUnits() throws Exception
  {
    OutputResultSet rs = load("US", "y|Year:1|||1|25.4|1\n");
    // The file holds SI values: a gross loss of 1 kg/m^2 is about 4.4609 t/ac, 25.4 mm of
    // precipitation is 1 in, and 1 of l_st_mass becomes about 8921.79.
    assertEquals(4.4609, number(rs, 0, OutputResultSet.COLUMN_GROSS_LOSS), 0.00005);
    assertEquals(1.0, number(rs, 0, OutputResultSet.COLUMN_PRECIP), 1e-12);
    assertEquals(8921.79, number(rs, 0, OutputResultSet.COLUMN_L_ST_MASS), 0.005);
  }

  @Test
  public void adjustmentRunsBeforeTheConversion() throws Exception
  {
    TableText.write(work(), "tables/detail.xml", "<table><columns><column id=\"precip\">"
        + "<data type=\"numeric\"><adjust operation=\"add\">25.4</adjust></data>"
        + "</column></columns></table>");
    OutputResultSet rs = load("US", "y|Year:1|||1|0|1\n");
    // The adjustment adds 25.4 mm to the 0 in the file before converting, which gives 1 in;
    // converting first would give 25.4.
    assertEquals(1.0, number(rs, 0, OutputResultSet.COLUMN_PRECIP), 1e-12);
  }

  @Test
  public void bundledLimitsFlagLossesOutsideTheirBounds() throws Exception
  {
    TableText.write(tmp.getRoot(), OutputResultSet.FILE_NAME, HEADER
        + "y|Year:1|||0.0001|0|0\n"
        + "y|Year:2|||0|0|0\n"
        + "y|Year:3|||0.5|0|0\n"
        + "y|Year:4|||30|0|0\n");
    WepsConnection con = new WepsConnection();
    RalmeLor reportdata = new RalmeLor(con);
    reportdata.setInputDirectory(tmp.getRoot().getPath());
    reportdata.m_sUnits = "US";
    // No detail.xml is written in this test, so the limits checked below come with the loading
    // done by RalmeLor, which adds the result set to the connection's list.
    reportdata.loadOutputResultSet(work().getPath());

    WepsResultSet rs = con.m_resultSets.get(0);
    assertEquals("1", text(rs, 0, GROSS_LOWER));
    // A loss of exactly 0 is not flagged as below the lower bound, while a loss of 0.0001 is.
    assertEquals("0", text(rs, 1, GROSS_LOWER));
    assertEquals("0", text(rs, 2, GROSS_LOWER));
    assertEquals("0", text(rs, 2, GROSS_UPPER));
    // 30 kg/m^2 is about 134 t/ac, above the upper bound of 100 in the units shown.
    assertEquals("1", text(rs, 3, GROSS_UPPER));
    assertEquals("0", text(rs, 3, GROSS_LOWER));
  }
}
