/*
 * Helpers for the result set tests: write creates a file along with its parent folders, and value,
 * number and text read one cell by row and column name.
 */
package usda.weru.weps.reports.query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: writes run files and reads back the cells of a result set.
 */
public class TableText {
  public static File write(File dir, String name, String text) throws IOException
  {
    File file = new File(dir, name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  public static Object value(WepsResultSet rs, int row, String column)
  {
    // findColumn counts from 1 and each row array from 0, hence the minus 1.
    return rs.m_rows.get(row)[rs.findColumn(column) - 1];
  }

  public static double number(WepsResultSet rs, int row, String column)
  {
    return ((Number)value(rs, row, column)).doubleValue();
  }

  public static String text(WepsResultSet rs, int row, String column)
  {
    return String.valueOf(value(rs, row, column));
  }
}
