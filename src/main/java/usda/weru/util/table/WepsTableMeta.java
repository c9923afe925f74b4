/*
 * Collects a table's columns by id. fromFile hands the columns element of the file's root to a new
 * ColumnGroup, which is given this object. getColumn then finds columns that were registered
 * through addColumn. getAnonymousId supplies ids for columns that have none.
 */
package usda.weru.util.table;

import java.io.File;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * Table metadata: the columns read from a table XML file, by id.
 */
public class WepsTableMeta
   {
   private Hashtable<String, Column> c_columns = new Hashtable<String, Column>();
   private int c_anonymousCount = 0;

   /**
    * Reads the &lt;columns&gt; of the root &lt;table&gt;. A missing or unreadable file gives no
    * columns.
    */
   public void fromFile(File file)
      {
      Element root = Helper.getRootNode(file);
      if ( root == null )
         return;
      Element columns = root.getChild(WepsTableEnum.XML_columns);
      if ( columns == null )
         return;
      ColumnGroup top = new ColumnGroup(this);
      top.fromXml(columns);
      }

   public Column getColumn(String id)
      {
      return c_columns.get(id);
      }

   public void addColumn(Column column)
      {
      // A second column with the same id replaces the first, and Hashtable throws
      // NullPointerException for a null id.
      c_columns.put(column.getId(), column);
      }

   /**
    * Each call gives a new id.
    */
   public String getAnonymousId()
      {
      // The counter starts at 0 and is incremented before use, so successive ids end in 1, 2, 3
      // and so on.
      c_anonymousCount++;
      return WepsTableEnum.DEFAULT_ID + c_anonymousCount;
      }
   }
