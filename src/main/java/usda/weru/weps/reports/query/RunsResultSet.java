/*
 * Builds the single "runs" row that describes a run folder. The constructor stores the folder, the
 * unit system and the name of the standard output file, and declares four text columns. fill
 * resolves the folder to an absolute path and fills in its name, path and units. It then reads the
 * whole standard output file into the last column when that file exists.
 */
package usda.weru.weps.reports.query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * Result set named "runs". fill builds one row for the run folder: its name, its absolute path,
 * the unit system and the text of its standard output file.
 */
public class RunsResultSet extends WepsResultSet {
  private static final Logger LOGGER = Logger.getLogger(RunsResultSet.class);

  public static final String NAME = "runs";
  public static final String COLUMN_PREFIX = NAME + ".";
  public static final String COLUMN_NAME = COLUMN_PREFIX + "name";
  public static final String COLUMN_DIRECTORY = COLUMN_PREFIX + "directory";
  public static final String COLUMN_UNITS = COLUMN_PREFIX + "units";
  public static final String COLUMN_STDOUT = COLUMN_PREFIX + "stdout";

  public String m_sDirectory;
  public String m_sUnits;
  private String m_sStdFileName;

  public RunsResultSet(WepsConnection con, String sDirectory, String sUnits, String stdfilename)
  {
    super(con);

    m_sDirectory = sDirectory;
    m_sUnits = sUnits;
    m_sStdFileName = stdfilename;

    addColumn(COLUMN_NAME, Types.VARCHAR, 255, 0);
    addColumn(COLUMN_DIRECTORY, Types.VARCHAR, 255, 0);
    addColumn(COLUMN_UNITS, Types.VARCHAR, 255, 0);
    // Only the column name is kept by addColumn, so neither LONGVARCHAR nor the size 0 limits how
    // much text the column holds.
    addColumn(COLUMN_STDOUT, Types.LONGVARCHAR, 0, 0);
  }

  @Override
  public String getName()
  {
    return NAME;
  }

  @Override
  public synchronized void fill()
  {
    // Made absolute so that the directory column holds a full path and the standard output file is
    // resolved against that same folder.
    File runDir = new File(m_sDirectory).getAbsoluteFile();
    // createNewRow(false) gives a row that is not yet in the set, and addRow at the end adds it,
    // so fill always adds exactly one row.
    Object row[] = createNewRow(false);
    setRowValue(row, COLUMN_NAME, runDir.getName());
    setRowValue(row, COLUMN_DIRECTORY, runDir.getPath());
    setRowValue(row, COLUMN_UNITS, m_sUnits);

    // A missing standard output file leaves stdout unset.
    File stdFile = new File(runDir, m_sStdFileName);
    if(stdFile.exists())
    {
      try
      {
        // The file is read into memory whole and decoded with the platform's default charset.
        setRowValue(row, COLUMN_STDOUT, new String(Files.readAllBytes(stdFile.toPath())));
      }
      catch(IOException ioe)
      {
        LOGGER.error("Error reading standard output file: " + stdFile.getAbsolutePath(), ioe);
      }
    }

    addRow(row);
  }
}
