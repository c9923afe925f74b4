/*
 * Builds and holds one node of the table's column header tree from a columngroup element. fromXml
 * first adds a fresh anonymous group as a child, then loads nested columngroup and column elements
 * into that inner group. Each loaded group therefore spans two levels, itself and the wrapper.
 * Children are kept in insertion order, and add records this group as each child's parent group.
 */
package usda.weru.util.table;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class ColumnGroup 
   implements
   XmlObject, 
   ColumnGroupOrColumn,
   Iterable<ColumnGroupOrColumn>
   {
   private List<ColumnGroupOrColumn> c_children;
   private WepsTableMeta c_meta;
   private ColumnGroup c_parent;
   /**
    * The wrapper group created by fromXml. loadColumns and loadColumn add into it, so fromXml must
    * have set it first.
    */
   private ColumnGroup c_tempParent;
   
   public ColumnGroup(WepsTableMeta meta)
      {
      super();
      init();
      c_meta = meta;
      }
   private void init()
      {
      c_children = new Vector<ColumnGroupOrColumn>();
      }
   /**
    * Walks direct children only, in insertion order.
    */
   public Iterator iterator() { return c_children.listIterator(); }
   public void add(ColumnGroupOrColumn child)
      {
      // Stores whatever child.setParent returns. For a Column with a pending temporary child, that
      // is the child and not the column itself.
      c_children.add(child.setParent(this));
      }
   public ColumnGroupOrColumn setParent(ColumnGroup parent)
      {
      c_parent = parent;
      return this;
      }
   
   public ColumnGroup getParentGroup() { return c_parent; }

   /**
    * Counts ancestors. A top-level group gives 0, its wrapper 1, and a column inside the wrapper
    * 2.
    */
   public int depthInHeader()
      {
      int depth = 0;
      if (getParentGroup() != null)
         {
         depth += getParentGroup().depthInHeader() + 1;
         } 
      return depth;
      }
   /**
    * Counts leaf columns at every depth below this group. For example, two columns plus a subgroup
    * holding three gives 5; children of any other kind add nothing.
    */
   public int bottomBreadth()
      {
      int breadth = 0;
      for (ColumnGroupOrColumn child : c_children)
         {
         if (child instanceof ColumnGroup)
            {
            breadth += ((ColumnGroup)child).bottomBreadth();
            }
            else if (child instanceof Column)
            {
            breadth++;
            }
         }
      return breadth;
      }
   
   public boolean isFirstChild(ColumnGroupOrColumn column) 
      {
      // indexOf compares with equals, so this is true only for the object at position 0. In a
      // group loaded by fromXml, that position holds the wrapper group.
      return c_children.indexOf(column) == 0;
      }
   
   public void fromXml(Element node)
      {
      // insert into this group a temporary, anonymous group that
      // contains columns (including column groups)
      ColumnGroup cg = new ColumnGroup(c_meta);
      add(cg);
      c_tempParent = cg;
      
      List<Element> children = node.getChildren();
      for ( Element enode : children )
         {
         // Element names are matched exactly, and other child elements are ignored.
         if ( enode.getName().equals(WepsTableEnum.XML_columngroup) )
            loadColumns(enode);
         else if ( enode.getName().equals(WepsTableEnum.XML_column))
            loadColumn(enode);
         }
      
      }
   private void loadColumns(Element node)
      {
      ColumnGroup cg = new ColumnGroup(c_meta);
      cg.fromXml(node);
      c_tempParent.add(cg);
      }
   private void loadColumn(Element node)
      {
      Column c = new Column(c_meta);
      c.fromXml(node);
      c_tempParent.add(c);
      // The column is registered with the meta object after fromXml, so its id is already set.
      c_meta.addColumn(c);
      }
   
   public String toString()
      {
      return super.toString();
      }
   }
