/*
 * Common contract that lets the header tree hold groups and columns alike for parenting and layout
 * sizing.
 */
package usda.weru.util.table;

public interface ColumnGroupOrColumn
   {
   
   public ColumnGroupOrColumn setParent(ColumnGroup parent);
   public ColumnGroup getParentGroup();
   public int depthInHeader();
   public int bottomBreadth();
   public boolean isFirstChild(ColumnGroupOrColumn column);
   
   }
