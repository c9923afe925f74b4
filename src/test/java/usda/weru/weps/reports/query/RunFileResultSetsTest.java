/*
 * Checks four small result sets, each reading one file of the run directory given by dir():
 * confidence intervals, the run record, and the SCI and STIR energy tables. Each test builds a
 * result set over the temporary folder with the units it needs, then calls fill before reading
 * cells.
 */
package usda.weru.weps.reports.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static usda.weru.weps.reports.query.TableText.number;
import static usda.weru.weps.reports.query.TableText.text;
import static usda.weru.weps.reports.query.TableText.value;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The confidenceinterval, runs, scienergy and stirenergy tables.
 */
public class RunFileResultSetsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String dir()
  {
    return tmp.getRoot().getPath();
  }

  @Test
  public void confidenceIntervalShowsUsUnitsInTonsPerAcre() throws Exception
  {
    // The header line and the comment are skipped, which leaves one data row.
    TableText.write(tmp.getRoot(), "ci.out", "cycle|mean|lower|upper\n# note\n2|1|0.5|2\n");
    ConfidenceIntervalResultSet rs = new ConfidenceIntervalResultSet(new WepsConnection(), dir(), "US");
    rs.fill();
    assertEquals(1, rs.m_rows.size());
    assertEquals("2", text(rs, 0, ConfidenceIntervalResultSet.COLUMN_CYCLE));
    // US units multiply each value by about 4.4609, the same factor OutputResultSet applies to
    // gross loss, so 1, 0.5 and 2 become 4.4609, 2.2304 and 8.9218.
    assertEquals(4.4609, number(rs, 0, ConfidenceIntervalResultSet.COLUMN_MEAN), 0.00005);
    assertEquals(2.2304, number(rs, 0, ConfidenceIntervalResultSet.COLUMN_LOWER), 0.00005);
    assertEquals(8.9218, number(rs, 0, ConfidenceIntervalResultSet.COLUMN_UPPER), 0.00005);
  }

  @Test
  public void runsReadsTheNamedStdoutFileAndLeavesItUnsetWhenMissing() throws Exception
  {
    TableText.write(tmp.getRoot(), "out.log", "done");
    RunsResultSet rs = new RunsResultSet(new WepsConnection(), dir(), "SI", "out.log");
    rs.fill();
    // The run's name is the folder's last path component, and its directory is the absolute path.
    assertEquals(tmp.getRoot().getName(), text(rs, 0, RunsResultSet.COLUMN_NAME));
    assertEquals(tmp.getRoot().getAbsolutePath(), text(rs, 0, RunsResultSet.COLUMN_DIRECTORY));
    assertEquals("SI", text(rs, 0, RunsResultSet.COLUMN_UNITS));
    assertEquals("done", text(rs, 0, RunsResultSet.COLUMN_STDOUT));

    rs = new RunsResultSet(new WepsConnection(), dir(), "SI", "stdout.txt");
    rs.fill();
    // A missing stdout file still leaves the one run row, only with a null stdout cell.
    assertEquals(1, rs.m_rows.size());
    assertNull(value(rs, 0, RunsResultSet.COLUMN_STDOUT));
  }

  @Test
  public void sciEnergyLeavesOnlyABadCellEmpty() throws Exception
  {
    TableText.write(tmp.getRoot(), "sci_energy.out", "date|operation|energy\n01/04/1|Disk|x\n05/05/1|Planter|3.2\n");
    SciEnergyResultSet rs = new SciEnergyResultSet(new WepsConnection(), dir(), "US");
    rs.fill();
    assertEquals(2, rs.m_rows.size());
    assertEquals("0001-04-01", text(rs, 0, SciEnergyResultSet.COLUMN_DATE));
    assertEquals("Disk", text(rs, 0, SciEnergyResultSet.COLUMN_OPERATION));
    // The unparsable x empties only the energy cell; the row and its other cells stay.
    assertNull(value(rs, 0, SciEnergyResultSet.COLUMN_ENERGY));
    // Under US units the energy 3.2 reads back unchanged.
    assertEquals(3.2, number(rs, 1, SciEnergyResultSet.COLUMN_ENERGY), 0);
  }

  @Test
  public void stirEnergyMultipliesOnlyTheEnergyAndAMissingFileGivesNoRows() throws Exception
  {
    StirEnergyResultSet rs = new StirEnergyResultSet(new WepsConnection(), dir(), "US", 2);
    rs.fill();
    // Without stir_energy.out the table has no rows at all, unlike the runs table.
    assertEquals(0, rs.m_rows.size());

    TableText.write(tmp.getRoot(), "stir_energy.out", "date|operation|stir|energy\n01/04/1|Disk|39|12.5\n");
    rs = new StirEnergyResultSet(new WepsConnection(), dir(), "US", 2);
    rs.fill();
    assertEquals("0001-04-01", text(rs, 0, StirEnergyResultSet.COLUMN_DATE));
    assertEquals("Disk", text(rs, 0, StirEnergyResultSet.COLUMN_OPERATION));
    assertEquals(39, number(rs, 0, StirEnergyResultSet.COLUMN_STIR), 0);
    // The fourth argument, 2, multiplies only the energy, so 12.5 becomes 25 while the stir value
    // 39 stays as it is.
    assertEquals(25, number(rs, 0, StirEnergyResultSet.COLUMN_ENERGY), 0);
  }
}
