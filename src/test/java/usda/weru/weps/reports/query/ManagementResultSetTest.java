/*
 * Checks that ManagementResultSet reads mandate.out while skipping comment and blank lines and
 * trimming spaces around fields. It drops the first line as a header even when that line looks
 * like data.
 */
package usda.weru.weps.reports.query;

import static org.junit.Assert.assertEquals;
import static usda.weru.weps.reports.query.TableText.text;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagementResultSetTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsMandateWithoutItsHeader() throws Exception
  {
    TableText.write(tmp.getRoot(), "mandate.out",
        "01/04/1|header|dropped\n01/04/1|Tandem disk|\n# note\n\n05/05/2 | Planter | corn\n");
    ManagementResultSet rs = new ManagementResultSet(new WepsConnection(), tmp.getRoot().getPath(), "US");
    rs.fill();

    // Of the five lines, the header, the comment and the blank line give no row.
    assertEquals(2, rs.m_rows.size());
    assertEquals("0001-04-01", text(rs, 0, ManagementResultSet.COLUMN_DATE));
    assertEquals("Tandem disk", text(rs, 0, ManagementResultSet.COLUMN_OPERATION));
    assertEquals("0002-05-05", text(rs, 1, ManagementResultSet.COLUMN_DATE));
    // The spaced fields of the last line read back trimmed, as Planter and corn.
    assertEquals("Planter", text(rs, 1, ManagementResultSet.COLUMN_OPERATION));
    assertEquals("corn", text(rs, 1, ManagementResultSet.COLUMN_CROP));
  }
}
