/*
 * Base for the report's in-memory tables. A subclass constructor passes in its connection, which
 * registers the set, and then declares its columns with addColumn. fill builds rows with
 * createNewRow, places values by column name through setRowValue and findColumn, and adds the rows
 * with addRow. readDataLines is the shared reader for the run's '|'-separated output files, and
 * toString prints the set as text.
 */
package usda.weru.weps.reports.query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A named table of a WepsConnection. Subclasses add their columns, then fill reads the rows.
 */
public abstract class WepsResultSet {
  private static final Logger LOGGER = Logger.getLogger(WepsResultSet.class);

  private List<String> m_columns = new ArrayList<String>();
  /**
   * Each row holds one value per column, at the 0-based slot given by the order of the addColumn
   * calls.
   */
  List<Object[]> m_rows = new ArrayList<Object[]>();

  /**
   * Registers the new set with its connection.
   */
  public WepsResultSet(WepsConnection con)
  {
    // The set joins the connection before the subclass constructor adds its columns, and the sets
    // print in the order they were created.
    con.add(this);
  }

  public abstract String getName();

  public abstract void fill();

  /**
   * Only the name is kept: values are held and printed as they are set.
   */
  public void addColumn(String name, int sqlType, int precision, int scale)
  {
    m_columns.add(name);
  }

  /**
   * @param add whether the row is also added at once
   * @return a row with one empty slot for each column
   */
  public Object[] createNewRow(boolean add)
  {
    // The row is sized by the columns present now, so every column must be added before the first
    // row is made.
    Object[] row = new Object[m_columns.size()];
    if(add)
    {
      addRow(row);
    }
    return row;
  }

  /**
   * A column that the set does not hold throws ArrayIndexOutOfBoundsException.
   */
  public void setRowValue(Object[] row, String column, Object value)
  {
    // findColumn gives 0 for an unknown name, and 0 - 1 is the index -1.
    row[findColumn(column) - 1] = value;
  }

  public void addRow(Object[] row)
  {
    m_rows.add(row);
  }

  /**
   * @return the 1-based index of the column, or 0 when there is none
   */
  public int findColumn(String column)
  {
    // indexOf gives -1 for a missing name, which becomes 0 after the + 1; a name added twice finds
    // its first slot.
    return m_columns.indexOf(column) + 1;
  }

  /**
   * Reads the data lines of a '|'-separated run file. The first line is a header and is dropped,
   * and blank lines and lines that start with '#' are skipped. A missing file gives no lines, and
   * lines read before an I/O failure are kept.
   */
  protected List<String[]> readDataLines(File file)
  {
    List<String[]> lines = new ArrayList<String[]>();
    if(!file.exists())
    {
      return lines;
    }
    try(BufferedReader in = new BufferedReader(new FileReader(file)))
    {
      //Throw away the header.
      String line = in.readLine();
      while((line = in.readLine()) != null)
      {
        line = line.trim();
        if(line.length() != 0 && line.charAt(0) != '#')
        {
          // The limit -1 keeps trailing empty fields, so a||b| splits into four parts, with the
          // second and fourth empty.
          lines.add(line.split("\\|", -1));
        }
      }
    }
    catch(IOException ioe)
    {
      LOGGER.error("Error reading file: " + file.getAbsolutePath(), ioe);
    }
    return lines;
  }

  /**
   * The name on a line, the column names joined by '|', then a line for each row, with null
   * printed as empty.
   */
  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder(getName()).append('\n');
    text.append(String.join("|", m_columns)).append('\n');
    for(Object[] row : m_rows)
    {
      for(int i = 0; i < row.length; i++)
      {
        // Every field after the first is preceded by a bar, so a row of nulls prints as bars only.
        text.append(i == 0 ? "" : "|").append(row[i] == null ? "" : row[i]);
      }
      text.append('\n');
    }
    return text.toString();
  }
}
