/*
 * Loads a run's management dates into a three-column table named management, one row per operation
 * line. fill opens mandate.out in the run directory and drops the first line as a header. It then
 * reads each remaining non-blank, non-'#' line through getLine and splits it on '|' into date,
 * operation and crop. Each column is set in its own try, so a bad field is logged and left unset
 * while the row is still added; a missing file adds no rows.
 */
package usda.weru.weps.reports.query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class ManagementResultSet extends WepsResultSet {
  private static final Logger LOGGER = Logger.getLogger(ManagementResultSet.class);

  public static final String NAME = "management";
  public static final String COLUMN_PREFIX = NAME + ".";
  public static final String COLUMN_DATE = COLUMN_PREFIX + "date";
  public static final String COLUMN_OPERATION = COLUMN_PREFIX + "operation";
  public static final String COLUMN_CROP = COLUMN_PREFIX + "crop";
  
  public String m_sDirectory;
  public String m_sUnits;
  
  public ManagementResultSet(WepsConnection con, String sDirectory, String sUnits)
  {
    super(con);
    
    m_sDirectory = sDirectory;
    m_sUnits = sUnits;
    
    addColumn(COLUMN_DATE, Types.DATE, 0, 0);
    addColumn(COLUMN_OPERATION, Types.VARCHAR, 255, 0);
    addColumn(COLUMN_CROP, Types.VARCHAR, 255, 0);
  }
  
  @Override
  public String getName()
  {
    return NAME;
  }

  @Override
  public synchronized void fill()
  {
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/y");
    
    File runDir = new File(m_sDirectory);
    File manageFile = new File(runDir, "mandate.out");
    if(manageFile.exists())
    {
      BufferedReader in = null;
      try
      {
        in = new BufferedReader(new FileReader(manageFile));
        String line = null;
        //Throw away the header.
        line = in.readLine();
        while((line = getLine(in)) != null)
        {
          Object row[] = createNewRow(false);
          
          // Limit -1 keeps empty trailing fields, so "05/03/2001|Plant|" yields an empty crop
          // rather than a missing one.
          String[] parts = line.split("\\|", -1);

          try
          {
            // Day/month/year order; a parse failure leaves the date column unset.
            Date date = dateFormat.parse(parts[0].trim());
            setRowValue(row, COLUMN_DATE, new java.sql.Date(date.getTime()));
          }
          catch(ParseException pe)
          {
            LOGGER.error("Error parsing harvest date.", pe);
          }

          try
          {
            // A line with fewer fields throws ArrayIndexOutOfBoundsException here or below, which
            // the catch logs while the row is still added.
            setRowValue(row, COLUMN_OPERATION, parts[1].trim());
          }
          catch(Exception e)
          {
            LOGGER.error("Error reading crop name.", e);
          }

          try
          {
            setRowValue(row, COLUMN_CROP, parts[2].trim());
          }
          catch(Exception e)
          {
            LOGGER.error("Error reading crop name.", e);
          }

          addRow(row);
        }
      }
      catch(IOException ioe)
      {
        LOGGER.error("Error reading mandate file: " + manageFile.getAbsolutePath(), ioe);
      }
      finally
      {
        // in stays null if opening the file threw, so only a reader that was opened gets closed.
        if(in != null)
        {
          try
          {
            in.close();
          }
          catch(Exception e)
          {
            LOGGER.error("Error closing mandate file: " + manageFile.getAbsolutePath(), e);
          }
        }
      }
    }
  }
  
  // Returns the next non-blank line that is not a '#' comment, trimmed.
  private String getLine(BufferedReader in) throws IOException
  {
    String temp = null;
    while((temp = in.readLine()) != null)
    {
      temp = temp.trim();
      if(temp.length() != 0 && temp.charAt(0) != '#')
      {
        return temp;
      }
    }
    
    return null;
  }
}
