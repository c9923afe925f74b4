/*
 * Turns a run's harvest output file into rows of a table named harvests, one row per crop harvest.
 * The constructor declares ten columns. fill picks a parser by the version string, and each parser
 * reads the English-unit or metric file from the run directory, depending on the units string.
 * Rows are built with the inherited createNewRow, setRowValue and addRow. Both parsers share
 * getLine, which skips blank and '#' lines. Each field is parsed in its own try, so a bad value
 * leaves only that column unset and the row is still added.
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

public class HarvestsResultSet extends WepsResultSet {
  private static final Logger LOGGER = Logger.getLogger(HarvestsResultSet.class);

  public static final String NAME = "harvests";
  public static final String COLUMN_PREFIX = NAME + ".";
  public static final String COLUMN_CYCLENUMBER = COLUMN_PREFIX + "cyclenumber";
  public static final String COLUMN_HARVESTDATE = COLUMN_PREFIX + "harvestdate";
  public static final String COLUMN_CROPINDEX = COLUMN_PREFIX + "cropindex";
  public static final String COLUMN_CROP = COLUMN_PREFIX + "crop";
  public static final String COLUMN_DRYYIELD = COLUMN_PREFIX + "dryyield";
  public static final String COLUMN_RESIDUE = COLUMN_PREFIX + "residue";
  public static final String COLUMN_INDEX = COLUMN_PREFIX + "index";
  public static final String COLUMN_YIELD = COLUMN_PREFIX + "yield";
  public static final String COLUMN_YIELDUNITS = COLUMN_PREFIX + "yieldunits";
  public static final String COLUMN_MOISTURE = COLUMN_PREFIX + "moisture";
  
  /**
   * Output version text checked by fill; a value containing "1.3" or "1.5" picks the matching
   * layout.
   */
  private String version;
    
  /**
   * Run directory that holds harvest_en.out or harvest_si.out.
   */
  public String m_sDirectory;
  /**
   * "US" selects harvest_en.out; any other value, including null, selects harvest_si.out.
   */
  public String m_sUnits;
  
  public HarvestsResultSet(WepsConnection con, String sDirectory, String sUnits, String version)
  {
    super(con);
    
    m_sDirectory = sDirectory;
    m_sUnits = sUnits;
    this.version = version;
    
    // The double columns use size 10 and scale 3, and the parsers set values by these column
    // names.
    addColumn(COLUMN_CYCLENUMBER, Types.INTEGER, 10, 0);
    addColumn(COLUMN_HARVESTDATE, Types.DATE, 10,  0);
    addColumn(COLUMN_CROPINDEX, Types.INTEGER, 10, 0);
    addColumn(COLUMN_CROP, Types.VARCHAR, 255, 0);
    addColumn(COLUMN_DRYYIELD, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_RESIDUE, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_INDEX, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_YIELD, Types.DOUBLE, 10, 3);
    addColumn(COLUMN_YIELDUNITS, Types.VARCHAR, 255, 0);
    addColumn(COLUMN_MOISTURE, Types.DOUBLE, 10, 3);
  }
  
  @Override
  public String getName()
  {
    return NAME;
  }

  protected boolean isUSUnits()
  {
    // Calling equals on the constant makes a null units string count as non-US rather than throw.
    return "US".equals(m_sUnits);
  }

  // Picks the harvest file layout by output version; unknown versions use the 1.3 layout.
  @Override
  public synchronized void fill()
  {
	  // A string holding both "1.3" and "1.5" goes to the 1.3 layout because this test runs first.
	  if (version.contains("1.3")) {
		  fill_V1_3_9();
	  } else if(version.contains("1.5")) {
		  fill_V1_5_1();
	  } else {
		  fill_V1_3_9();
	  }
  }
 
  private synchronized void fill_V1_3_9() {
	    // A single 'y' takes a four-digit year as written, so 05/03/2001 parses to 5 March 2001.
	    DateFormat harvestDateFormat = new SimpleDateFormat("dd/MM/y");
	    
	    File runDir = new File(m_sDirectory);
	    String harvestFileName = isUSUnits() ? "harvest_en.out" : "harvest_si.out";
	    File harvestFile = new File(runDir, harvestFileName);
	    // A missing file adds no rows and logs nothing.
	    if(harvestFile.exists())
	    {
	      BufferedReader in = null;
	      try
	      {
	        in = new BufferedReader(new FileReader(harvestFile));
	        String line = null;
	        // Counts data lines from 1, and each line read by getLine is one cycle; blank and
	        // comment lines do not advance it.
	        int cycleNumber = 0;
	        while((line = getLine(in)) != null)
	        {
	          cycleNumber++;
	          // Limit -1 keeps trailing empty fields, which the crop count below depends on.
	          String[] parts = line.split("\\|", -1);
	          // Each crop takes 12 fields, with one extra part per line, so 25 parts give
	          // (25-1)/12 = 2 crops; a partial block at the end is dropped by integer division,
	          // and this bound keeps every index used below inside parts.
	          int cropCount = (parts.length-1) / 12;
	          
	          for(int currentCrop=0;currentCrop<cropCount;currentCrop++)
	          {
	            // Start of this crop's block, so the second crop's date is parts[12].
	            int offset = currentCrop * 12;

	            Object[] row = createNewRow(false);
	            
	            setRowValue(row, COLUMN_CYCLENUMBER, cycleNumber);
	            // The crop index is zero-based within the line, while the cycle number is
	            // one-based.
	            setRowValue(row, COLUMN_CROPINDEX, currentCrop);

	            try
	            {
	              // Within a block, field 0 is the date, 1 the crop, 2 dry yield, 4 residue, 6
	              // index, 8 yield, 9 units and 10 moisture; fields 3, 5, 7 and 11 are not read.
	              Date harvestDate = harvestDateFormat.parse(parts[(0+offset)].trim());
	              // Converted to java.sql.Date to match the DATE column type.
	              setRowValue(row, COLUMN_HARVESTDATE, new java.sql.Date(harvestDate.getTime()));
	            }
	            catch(ParseException pe)
	            {
	              LOGGER.error("Error parsing harvest date.", pe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_CROP, parts[(1+offset)].trim());
	            }
	            catch(Exception e)
	            {
	              LOGGER.error("Error reading crop name.", e);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_DRYYIELD, Double.valueOf(parts[(2+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing dry yield.", nfe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_RESIDUE, Double.valueOf(parts[(4+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing residue.", nfe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_INDEX, Double.valueOf(parts[(6+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing harvest index.", nfe);
	            }
	            
	            try
	            {
	              setRowValue(row, COLUMN_YIELD, Double.valueOf(parts[(8+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing harvest yield.", nfe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_YIELDUNITS, parts[(9+offset)].trim());
	            }
	            catch(Exception e)
	            {
	              LOGGER.error("Error reading yield units.", e);
	            }
	            
	            try
	            {
	              setRowValue(row, COLUMN_MOISTURE, Double.valueOf(parts[(10+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing % moisture.", nfe);
	            }

	            // The row is added even when some fields failed to parse, and those columns are
	            // not set by this loop.
	            addRow(row);
	          }
	        }
	      }
	      catch(IOException ioe)
	      {
	        LOGGER.error("Error reading harvest file: " + harvestFile.getAbsolutePath(), ioe);
	      }
	      finally
	      {
	        // in stays null if opening the file threw, so only a reader that was opened gets
	        // closed.
	        if(in != null)
	        {
	          try
	          {
	            in.close();
	          }
	          catch(Exception e)
	          {
	            LOGGER.error("Error closing harvest file: " + harvestFile.getAbsolutePath(), e);
	          }
	        }
	      }
	    }
	  }
  
  /**
   * Same flow as fill_V1_3_9, but with 13-field crop blocks, and each field after the date sits
   * one place later: crop at 2, dry yield 3, residue 5, index 7, yield 9, units 10, moisture 11;
   * fields 1, 4, 6, 8 and 12 are not read.
   */
  private synchronized void fill_V1_5_1() {
	    DateFormat harvestDateFormat = new SimpleDateFormat("dd/MM/y");
	    
	    File runDir = new File(m_sDirectory);
	    String harvestFileName = isUSUnits() ? "harvest_en.out" : "harvest_si.out";
	    File harvestFile = new File(runDir, harvestFileName);
	    if(harvestFile.exists())
	    {
	      BufferedReader in = null;
	      try
	      {
	        in = new BufferedReader(new FileReader(harvestFile));
	        String line = null;
	        int cycleNumber = 0;
	        while((line = getLine(in)) != null)
	        {
	          cycleNumber++;
	          String[] parts = line.split("\\|", -1);
 	          // Two crops plus the extra part give 27 parts, and (27-1)/13 = 2.
 	          int cropCount = (parts.length-1) / 13;
	          
	          for(int currentCrop=0;currentCrop<cropCount;currentCrop++)
	          {
	            // The second crop's block starts at parts[13].
	            int offset = currentCrop * 13;

	            Object[] row = createNewRow(false);
	            
	            setRowValue(row, COLUMN_CYCLENUMBER, cycleNumber);
	            setRowValue(row, COLUMN_CROPINDEX, currentCrop);

	            try
	            {
	              Date harvestDate = harvestDateFormat.parse(parts[(0+offset)].trim());
	              setRowValue(row, COLUMN_HARVESTDATE, new java.sql.Date(harvestDate.getTime()));
	            }
	            catch(ParseException pe)
	            {
	              LOGGER.error("Error parsing harvest date.", pe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_CROP, parts[(2+offset)].trim());
	            }
	            catch(Exception e)
	            {
	              LOGGER.error("Error reading crop name.", e);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_DRYYIELD, Double.valueOf(parts[(3+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing dry yield.", nfe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_RESIDUE, Double.valueOf(parts[(5+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing residue.", nfe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_INDEX, Double.valueOf(parts[(7+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing harvest index.", nfe);
	            }
	            
	            try
	            {
	              setRowValue(row, COLUMN_YIELD, Double.valueOf(parts[(9+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing harvest yield.", nfe);
	            }

	            try
	            {
	              setRowValue(row, COLUMN_YIELDUNITS, parts[(10+offset)].trim());
	            }
	            catch(Exception e)
	            {
	              LOGGER.error("Error reading yield units.", e);
	            }
	            
	            try
	            {
	              setRowValue(row, COLUMN_MOISTURE, Double.valueOf(parts[(11+offset)].trim()));
	            }
	            catch(NumberFormatException nfe)
	            {
	              LOGGER.error("Error parsing % moisture.", nfe);
	            }

	            addRow(row);
	          }
	        }
	      }
	      catch(IOException ioe)
	      {
	        LOGGER.error("Error reading harvest file: " + harvestFile.getAbsolutePath(), ioe);
	      }
	      finally
	      {
	        if(in != null)
	        {
	          try
	          {
	            in.close();
	          }
	          catch(Exception e)
	          {
	            LOGGER.error("Error closing harvest file: " + harvestFile.getAbsolutePath(), e);
	          }
	        }
	      }
	    }
	  }
	    
  
  // Returns the next non-blank line that is not a '#' comment, trimmed.
  private String getLine(BufferedReader in) throws IOException
  {
    String temp = null;
    // Lines are trimmed before the '#' test, so an indented comment line is skipped too; null
    // means end of file.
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
