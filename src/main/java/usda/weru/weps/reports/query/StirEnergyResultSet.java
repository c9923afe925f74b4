/*
 * Turns the stir_energy.out file of a run folder into rows of date, operation, STIR and energy.
 * The energy field is multiplied by the factor the constructor is given. fill parses the four
 * '|'-separated fields independently, and a short line or a bad number leaves that field null
 * without dropping the row. The layout and error handling follow SciEnergyResultSet, which has one
 * field fewer.
 */
package usda.weru.weps.reports.query;

import java.io.File;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Result set named "stirenergy". fill builds one row per data line of stir_energy.out, holding
 * date, operation, STIR and energy, the energy multiplied by the conversion factor.
 */
public class StirEnergyResultSet extends WepsResultSet {
  private static final Logger LOGGER = Logger.getLogger(StirEnergyResultSet.class);

  public static final String NAME = "stirenergy";
  public static final String COLUMN_PREFIX = NAME + ".";
  public static final String COLUMN_DATE = COLUMN_PREFIX + "date";
  public static final String COLUMN_OPERATION = COLUMN_PREFIX + "operation";
  public static final String COLUMN_STIR = COLUMN_PREFIX + "stir";
  public static final String COLUMN_ENERGY = COLUMN_PREFIX + "energy";

  public String m_sDirectory;
  public String m_sUnits;
  /**
   * Only the energy field is multiplied by this; the STIR field is stored as it is read.
   */
  private double m_conversionFactor;

  public StirEnergyResultSet(WepsConnection con, String sDirectory, String sUnits, double conversionFactor)
  {
    super(con);

    m_sDirectory = sDirectory;
    m_sUnits = sUnits;
    m_conversionFactor = conversionFactor;

    addColumn(COLUMN_DATE, Types.DATE, 0, 0);
    addColumn(COLUMN_OPERATION, Types.VARCHAR, 255, 0);
    addColumn(COLUMN_STIR, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_ENERGY, Types.DOUBLE, 10, 3);
  }

  @Override
  public String getName()
  {
    return NAME;
  }

  @Override
  public synchronized void fill()
  {
    // SimpleDateFormat is not thread-safe, so each fill builds its own instance.
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/y");

    // A missing file leaves the set empty.
    File stirFile = new File(new File(m_sDirectory), "stir_energy.out");
    for(String[] parts : readDataLines(stirFile))
    {
      Object row[] = createNewRow(false);

      try
      {
        Date date = dateFormat.parse(parts[0].trim());
        setRowValue(row, COLUMN_DATE, new java.sql.Date(date.getTime()));
      }
      catch(ParseException pe)
      {
        LOGGER.error("Error parsing date.", pe);
      }

      try
      {
        setRowValue(row, COLUMN_OPERATION, parts[1].trim());
      }
      catch(Exception e)
      {
        LOGGER.error("Error reading operation.", e);
      }

      try
      {
        // Fields 2 and 3 exist only on lines with at least four '|' parts, and a shorter line
        // fails here and below.
        setRowValue(row, COLUMN_STIR, Double.valueOf(parts[2].trim()));
      }
      catch(Exception e)
      {
        LOGGER.error("Error parsing stir.", e);
      }

      try
      {
        // For example, an energy of 12.5 with a factor of 3 is stored as 37.5.
        setRowValue(row, COLUMN_ENERGY, Double.parseDouble(parts[3].trim()) * m_conversionFactor);
      }
      catch(Exception e)
      {
        LOGGER.error("Error parsing energy.", e);
      }

      // The row is kept whatever failed, so a line with only a date still gives a row.
      addRow(row);
    }
  }
}
