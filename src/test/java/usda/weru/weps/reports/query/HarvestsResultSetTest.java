/*
 * Checks how HarvestsResultSet picks its file from the units and its layout from the version, and
 * how it splits each text line into crops. Each test writes harvest files into a temporary folder,
 * then load builds and fills a fresh result set over that folder, and assertCrop checks every
 * column of one row against the same corn record.
 */
package usda.weru.weps.reports.query;

import static org.junit.Assert.assertEquals;
import static usda.weru.weps.reports.query.TableText.text;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HarvestsResultSetTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String CROP_1_3 = "15/10/1|corn|0.95|x|1.2|x|0.52|x|150|bu/ac|15.5|x|";
  /**
   * The 1.5 layout carries one more field right after the date, so this record is CROP_1_3 with an
   * x inserted there.
   */
  private static final String CROP_1_5 = "15/10/1|x|corn|0.95|x|1.2|x|0.52|x|150|bu/ac|15.5|x|";

  private HarvestsResultSet load(String units, String version)
  {
    HarvestsResultSet rs = new HarvestsResultSet(new WepsConnection(), tmp.getRoot().getPath(), units, version);
    rs.fill();
    return rs;
  }

  private void assertCrop(HarvestsResultSet rs, int row, String cycle, String index)
  {
    assertEquals(cycle, text(rs, row, HarvestsResultSet.COLUMN_CYCLENUMBER));
    assertEquals(index, text(rs, row, HarvestsResultSet.COLUMN_CROPINDEX));
    // The file's date 15/10/1 is day/month/year, so it reads back as 0001-10-15.
    assertEquals("0001-10-15", text(rs, row, HarvestsResultSet.COLUMN_HARVESTDATE));
    assertEquals("corn", text(rs, row, HarvestsResultSet.COLUMN_CROP));
    assertEquals("0.95", text(rs, row, HarvestsResultSet.COLUMN_DRYYIELD));
    assertEquals("1.2", text(rs, row, HarvestsResultSet.COLUMN_RESIDUE));
    assertEquals("0.52", text(rs, row, HarvestsResultSet.COLUMN_INDEX));
    // The yield is stored as a number, so 150 in the file reads back as 150.0.
    assertEquals("150.0", text(rs, row, HarvestsResultSet.COLUMN_YIELD));
    assertEquals("bu/ac", text(rs, row, HarvestsResultSet.COLUMN_YIELDUNITS));
    assertEquals("15.5", text(rs, row, HarvestsResultSet.COLUMN_MOISTURE));
  }

  @Test
  public void readsTheLayoutThatTheVersionNames() throws Exception
  {
    // Two crops in cycle 1, a comment and a blank line that do not count, one crop in cycle 2.
    TableText.write(tmp.getRoot(), "harvest_en.out", CROP_1_3 + CROP_1_3 + "\n# note\n\n" + CROP_1_3 + "\n");
    TableText.write(tmp.getRoot(), "harvest_si.out", CROP_1_5 + "\n" + CROP_1_5 + CROP_1_5 + "\n");

    HarvestsResultSet rs = load("US", "1.3.9");
    assertEquals(3, rs.m_rows.size());
    assertCrop(rs, 0, "1", "0");
    assertCrop(rs, 1, "1", "1");
    assertCrop(rs, 2, "2", "0");

    rs = load("SI", "1.5.1");
    assertEquals(3, rs.m_rows.size());
    assertCrop(rs, 0, "1", "0");
    // Here the first line holds one crop and the second line two, so row 2 is the second crop of
    // cycle 2.
    assertCrop(rs, 2, "2", "1");
  }

  @Test
  public void unknownVersionTakesThe13LayoutAndOtherUnitsTheSiFile() throws Exception
  {
    TableText.write(tmp.getRoot(), "harvest_si.out", CROP_1_3 + "\n");
    // Null units read harvest_si.out and an empty version parses the 1.3 layout, so a CROP_1_3
    // record reads fully.
    HarvestsResultSet rs = load(null, "");
    assertEquals(1, rs.m_rows.size());
    assertCrop(rs, 0, "1", "0");
    // US units look only for harvest_en.out, which is absent here, so the result is zero rows
    // rather than an error.
    assertEquals(0, load("US", "").m_rows.size());
  }
}
