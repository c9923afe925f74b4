/*
 * Turns the ci.out file of a run folder into report rows. The constructor registers the set with
 * its connection and declares four columns. fill reads the data lines through readDataLines,
 * parsing field 0 as the cycle and fields 1 to 3 as the loss values, which are converted to t/ac
 * for US units. Each field is parsed on its own, so a bad field is logged and left null while the
 * rest of its row is kept.
 */
package usda.weru.weps.reports.query;

import java.io.File;
import java.sql.Types;

import org.apache.log4j.Logger;

import usda.weru.util.ConversionCalculator;

/**
 * Result set named "confidenceinterval". fill builds one row per data line of ci.out, holding the
 * cycle and the average annual soil loss with its confidence bounds.
 */
public class ConfidenceIntervalResultSet extends WepsResultSet {
  private static final Logger LOGGER = Logger.getLogger(ConfidenceIntervalResultSet.class);

  public static final String NAME = "confidenceinterval";
  public static final String COLUMN_PREFIX = NAME + ".";
  public static final String COLUMN_CYCLE = COLUMN_PREFIX + "cycle";
  public static final String COLUMN_MEAN = COLUMN_PREFIX + "mean";
  public static final String COLUMN_LOWER = COLUMN_PREFIX + "lower";
  public static final String COLUMN_UPPER = COLUMN_PREFIX + "upper";

  public String m_sDirectory;
  public String m_sUnits;

  public ConfidenceIntervalResultSet(WepsConnection con, String sDirectory, String sUnits)
  {
    super(con);

    m_sDirectory = sDirectory;
    m_sUnits = sUnits;

    // The order of these calls fixes each column's slot in every row, and so the order in which
    // the fields print.
    addColumn(COLUMN_CYCLE, Types.INTEGER, 10, 0);
    addColumn(COLUMN_MEAN, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_LOWER, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_UPPER, Types.DOUBLE, 10, 3);
  }

  @Override
  public String getName()
  {
    return NAME;
  }

  /**
   * Only the exact string "US" selects English units.
   */
  protected boolean isUSUnits()
  {
    return "US".equals(m_sUnits);
  }

  @Override
  public synchronized void fill()
  {
    // A missing file leaves the set empty.
    File ciFile = new File(new File(m_sDirectory), "ci.out");
    // mean, lower and upper follow the cycle, in kg/m^2 in the file.
    String[] lossColumns = {COLUMN_MEAN, COLUMN_LOWER, COLUMN_UPPER};
    for(String[] parts : readDataLines(ciFile))
    {
      Object row[] = createNewRow(false);

      try
      {
        // Only NumberFormatException is caught here, and that is enough because split always
        // returns at least one element, so parts[0] exists.
        setRowValue(row, COLUMN_CYCLE, Integer.valueOf(parts[0].trim()));
      }
      catch(NumberFormatException nfe)
      {
        LOGGER.error("Error parsing cycle.", nfe);
      }

      for(int i = 0; i < lossColumns.length; i++)
      {
        try
        {
          // A short line makes parts[i + 1] throw ArrayIndexOutOfBoundsException, which the catch
          // below logs just like a bad number.
          double value = Double.parseDouble(parts[i + 1].trim());
          if(isUSUnits())
          {
            // Here 1 kg/m^2 becomes about 4.4609 t/ac, that is 1 divided by 907.18474 /
            // 4046.8564224.
            value = ConversionCalculator.convert(value, ConversionCalculator.getUnitFromTag("kg/m^2"),
                ConversionCalculator.getUnitFromTag("t/ac"));
          }
          setRowValue(row, lossColumns[i], value);
        }
        catch(Exception e)
        {
          LOGGER.error("Error reading " + lossColumns[i] + ".", e);
        }
      }

      // The row is added even when every field failed, so each data line gives exactly one row.
      addRow(row);
    }
  }
}
