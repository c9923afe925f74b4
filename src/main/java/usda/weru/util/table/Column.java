/*
 * Builds one table column from a JDOM column element and then serves its settings and value
 * transformations. fromXml runs the loaders in a fixed order: id, parent, name, visibility, data,
 * width. The parent must be linked before the data loaders because getDataType and getUnits fall
 * back to it. Each getter returns this column's own value and asks c_parent only when that value
 * is unset. So a column can inherit type, units, display units, formats, limits, adjustments,
 * name, visibility and min/max widths from another column. The apply methods each take a cell
 * value and a unit-system key, look up the matching setting through those getters, and return the
 * value transformed or unchanged.
 */
package usda.weru.util.table;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

import usda.weru.util.ConversionCalculator;
import usda.weru.util.ConversionUnit;
import usda.weru.util.ConvertedValue;

public class Column
   implements
   ColumnGroupOrColumn,
   XmlObject
   {

   protected WepsTableMeta c_meta;
   protected ColumnGroup c_parentColumnGroup;
   /**
    * When set, this object takes the column's place in its group; see setParent(ColumnGroup).
    */
   protected ColumnGroupOrColumn c_tempChild;
   protected String c_id;
   protected boolean c_anonymous;
   protected boolean c_forDisplay = true;
   protected boolean quickplot = false;

   /**
    * Column that this one inherits unset settings from, named by the XML parent attribute. It is
    * separate from c_parentColumnGroup, which only places the column in the header tree.
    */
   protected Column c_parent;
   
   protected String c_name;
   
   /**
    * NO_VALUE (-999) marks "not set"; the getters test for it to decide whether to ask c_parent.
    */
   protected int c_dataType = WepsTableEnum.NO_VALUE;
   protected String c_dataKey;
   protected ConversionUnit c_dataUnits;
   /**
    * Keyed by unit-system name, and created lazily. A null map means none were loaded, so the
    * getters consult the parent.
    */
   protected Hashtable<String, ConversionUnit> c_dataDisplayUnits;
   /**
    * Keyed by unit-system name, with the first system-less format stored under NO_UNITS_SYSTEM;
    * null until one is loaded.
    */
   protected Hashtable<String, Format> c_dataFormats;
   /**
    * Keyed by each limit's own system name, so a second limit for the same system replaces the
    * first.
    */
   protected Hashtable<String, DataLimit> c_dataLimits;
   /**
    * Kept in document order, because applyAdjustments runs them in sequence.
    */
   protected List<DataAdjustment> c_dataAdjustments;
   
   /**
    * All three widths start as NO_VALUE; min and max then fall back to the parent when still
    * unset.
    */
   protected int c_minWidth = WepsTableEnum.NO_VALUE;
   protected int c_width = WepsTableEnum.NO_VALUE;
   protected int c_maxWidth = WepsTableEnum.NO_VALUE;
   
   /**
    * Tri-state: NO_VALUE unset, 1 true, 0 false.
    */
   protected int c_hidden = WepsTableEnum.NO_VALUE;
   protected int c_visible = WepsTableEnum.NO_VALUE;
   
   
   /**
    * Constructor, creates column for displaying data
    * @param meta
    */
   public Column(WepsTableMeta meta)
      {
      this(meta, true);
      }
   /**
    * Constructor
    * @param meta TableMeta object
    * @param isForDisplay Will the data need to be converted for display?  Used to
    *                   minimize creation of objects to support conversions
    */
   public Column(WepsTableMeta meta, boolean isForDisplay)
      {
      init();
      c_meta = meta;
      c_forDisplay = isForDisplay;
      }
   
   public void fromXml(Element node)
      {
      loadId(node);
      loadParent(node);
      loadName(node);
      loadVisibility(node);
      loadData(node);
      loadWidth(node);
      
      }
   private void init()
      {
      }
   
   private boolean isForDisplay() { return c_forDisplay; }
   
   /**
    * An unset value (NO_VALUE) walks up the parent chain; at the top, an unset column is not
    * hidden.
    */
   public boolean isHidden() 
      { 
      if ( c_hidden == WepsTableEnum.NO_VALUE && c_parent != null )
         return c_parent.isHidden();
      return ((c_hidden == WepsTableEnum.NO_VALUE) ? false : c_hidden == 1);      
      }
   /**
    * Resolved like isHidden, except that an unset column with no parent counts as visible.
    */
   public boolean isVisible() 
      { 
      if ( c_visible == WepsTableEnum.NO_VALUE && c_parent != null )
         return c_parent.isVisible();
      return ((c_visible == WepsTableEnum.NO_VALUE) ? true : c_visible == 1);      
      }
   public void setQuickPlot(boolean enable) { quickplot = enable; }
   public boolean isQuickPlot() { return quickplot; }
   public boolean isAnonymous() { return c_anonymous; }
   
   /**
    * Returns the object the group should store: normally this column. If c_tempChild is set, the
    * group is handed to that child instead and the child is returned, so ColumnGroup.add keeps the
    * child in place of the column.
    */
   public ColumnGroupOrColumn setParent(ColumnGroup parentColumnGroup)
      {
      if ( c_tempChild == null )
         {
         c_parentColumnGroup = parentColumnGroup;
         return this;
         } else
         {
         c_tempChild.setParent(parentColumnGroup);
         return c_tempChild;
         }
      }
   public ColumnGroup getParentGroup() { return c_parentColumnGroup; }
   public void setParent(Column parent)
      {
      c_parent = parent;
      }

   /**
    * Counts enclosing groups. A column directly inside a group that has no parent group gives 1,
    * and each further level adds 1 through the group's own depthInHeader.
    */
   public int depthInHeader()
      {
      int depth = 0;
      if (getParentGroup() != null)
         {
         depth++;
         depth += getParentGroup().depthInHeader();
         } 
      return depth;
      }
   
   /**
    * A column is a single leaf, so it adds exactly one to a group's bottom breadth.
    */
   public int bottomBreadth() { return 1; }
   
   /**
    * A column has no children, so nothing is its first child.
    */
   public boolean isFirstChild(ColumnGroupOrColumn column)
      {
      return false;
      }
   
   /**
    * Without an id attribute, the column gets a generated id from the meta object and is flagged
    * anonymous. That flag later lets getDataKey defer to the parent.
    */
   private void loadId(Element node)
      {
      String val = node.getAttributeValue("id");
      if ( val != null )
         c_id = val;
      else
         {
         c_id = c_meta.getAnonymousId();
         c_anonymous = true;
         }
      }
   /**
    * The parent is looked up through the meta object at load time. If the lookup returns null, the
    * column keeps no parent and inherits nothing.
    */
   private void loadParent(Element node)
      {
      String val = node.getAttributeValue("parent");
      if ( val != null )
         { 
         Column col = c_meta.getColumn(val);
         if ( col != null )
            setParent(col);
         }
      }
   private void loadName(Element node)
      {
      // Null when there is no name child, which lets getName fall back to the parent or the id.
      c_name = node.getChildTextTrim("name");      
      }
   /**
    * Each flag is stored only if its element exists. For example, <hidden>Yes</hidden> gives
    * c_hidden 1 and <hidden>no</hidden> gives 0, while an absent element keeps NO_VALUE so the
    * parent decides.
    */
   private void loadVisibility(Element node)
      {
      String visibleText = node.getChildTextTrim(WepsTableEnum.XML_visible);
      String hiddenText = node.getChildTextTrim(WepsTableEnum.XML_hidden);
      if ( visibleText != null )
         {
         if ( Helper.isTrue(visibleText) )
            c_visible = 1;
         else
            c_visible = 0;
         }
      if ( hiddenText != null )
         {
         if ( Helper.isTrue(hiddenText) )
            c_hidden = 1;
         else
            c_hidden = 0;
         }
      }
   private void loadData(Element node)
      {
      // check if <data> exists
      Element enode = node.getChild(WepsTableEnum.XML_data);
      if ( enode == null )
         return;
      String dataType = enode.getAttributeValue(WepsTableEnum.XML_type);
      int dataEnum = WepsTableEnum.getEnumFromTag(dataType);
      // Only a recognised type, which is a positive code, is stored. A missing or unknown type
      // yields NOT_FOUND (-666), leaving c_dataType unset so getDataType can inherit it.
      if ( dataEnum > 0 )
         c_dataType = dataEnum;

      // now, must handle each datatype specifically
      
      // 1. load formats regardless of data type
      loadFormats(enode);
      
      // Formats are loaded before this switch and after the type is settled, because loadFormats
      // chooses the Format class from getDataType. The switch uses the resolved type, so a column
      // inheriting a numeric type also loads units, display units, adjustments and limits.
      switch (getDataType())
         {
         case WepsTableEnum.DATA_numeric:
            // Units must load first, because loadDisplayUnits returns at once when getUnits is
            // null.
            loadUnits(enode);
            loadDisplayUnits(enode);
            loadAdjustments(enode);
            loadLimits(enode);
            break;
         case WepsTableEnum.DATA_list:
            {
            loadChoiceList(enode);
            break;
            }
         case WepsTableEnum.DATA_boolean:
         case WepsTableEnum.DATA_date:
         case WepsTableEnum.DATA_image:
         case WepsTableEnum.DATA_text:
         default:
            break;
         }
      }
   private void loadUnits(Element node)
      {
      try
         {
         String unitsTag = node.getChildTextTrim(WepsTableEnum.XML_units);
         if ( unitsTag == null )
            return;
         // If the calculator rejects the tag, c_dataUnits stays null and display units are skipped
         // unless the parent has units.
         c_dataUnits = ConversionCalculator.getUnitFromTag(unitsTag);
         } catch (Exception e)
         {
         // invalid unit - currently, nothing needs to happen...
         }
      }
   private void loadDisplayUnits(Element node)
      {
      if ( getUnits() == null )
         return;

      List<Element> elist = node.getChildren(WepsTableEnum.XML_displayunits);
      boolean loadedDefault = false;
      for ( Element enode : elist )
         {
         String system = enode.getAttributeValue(WepsTableEnum.XML_system);
         // The first element without a system attribute claims the NO_UNITS_SYSTEM slot, even if
         // its text is empty or not a valid unit. Every later system-less element is skipped.
         if ( system == null || system.length() == 0 )
            {
            if ( loadedDefault )
               continue;
            else
               {
               system = WepsTableEnum.NO_UNITS_SYSTEM;
               loadedDefault = true;
               }
            }
         if ( enode.getText().length() > 0 )
            {
            try
               {
               // A unit that fails to resolve stores nothing, so getDisplayUnits returns null for
               // that system and applyDisplayUnits leaves values unconverted.
               ConversionUnit display = ConversionCalculator.getUnitFromTag(enode.getText());
               if ( system != null && system.length() > 0 && display != null )
                  {
                  if ( c_dataDisplayUnits == null )
                     c_dataDisplayUnits = new Hashtable<String, ConversionUnit>();
                  c_dataDisplayUnits.put(system, display);
                  }
               } catch (Exception e)
               {
               // do nothing, will fall to default
               }
            }
         }
      }
   private void loadFormats(Element node)
      {
      List<Element> elist = node.getChildren(WepsTableEnum.XML_format);
      boolean loadedDefault = false;
      for ( Element enode : elist )
         {
         String system = enode.getAttributeValue(WepsTableEnum.XML_system);
         if ( system == null || system.length() == 0 )
            {
            if ( loadedDefault )
               continue;
            else
               {
               system = WepsTableEnum.NO_UNITS_SYSTEM;
               loadedDefault = true;
               }
            }
         String format = enode.getText();
         if ( format != null && format.length() > 0 )
            {
            Format obj = null;
            // Numeric columns get a DecimalFormat and date columns a SimpleDateFormat. For any
            // other type the text is read but nothing is stored.
            switch ( getDataType() )
               {
               case WepsTableEnum.DATA_numeric:
                  {
                  obj = new DecimalFormat(enode.getText());
                  break;
                  }
               case WepsTableEnum.DATA_date:
                  {
                  obj = new SimpleDateFormat(enode.getText());
                  break;
                  }
               default:
                  {
                  }
               }
            if ( obj != null )
               {
               if ( c_dataFormats == null )
                  c_dataFormats = new Hashtable<String, Format>();
               c_dataFormats.put(system, obj);
               }
            }
         }
      }
   /**
    * The whole map is inherited or none of it. If this column has a format only for system A,
    * getFormat for system B returns null even when the parent defines B.
    */
   public Format getFormat(String system)
      {
      if ( c_dataFormats == null && c_parent != null )
         return c_parent.getFormat(system);
      if ( c_dataFormats == null )
         return null;
      return c_dataFormats.get(system);
      }
   private void loadAdjustments(Element node)
      {
      // need to handle multiple children
      List<Element> elist = node.getChildren(WepsTableEnum.XML_adjust);
      // Each adjust element becomes one DataAdjustment, appended in document order.
      for ( Element enode : elist )
         {
         if ( c_dataAdjustments == null )
            c_dataAdjustments = new Vector<DataAdjustment>();
         DataAdjustment adjust = new DataAdjustment();
         adjust.fromXml(enode);
         c_dataAdjustments.add(adjust);
         }
      }
   /**
    * A column with no adjustments of its own uses the parent's list. A null result means no
    * adjustments were found up the chain.
    */
   public List<DataAdjustment> getAdjustmentList() 
      { 
      if ( c_dataAdjustments == null && c_parent != null )
         return c_parent.getAdjustmentList();
      return c_dataAdjustments; 
      }
   private void loadLimits(Element node)
      {
      // need to handle multiple children
      List<Element> elist = node.getChildren(WepsTableEnum.XML_limit);
      for ( Element enode : elist )
         {
         DataLimit limit = new DataLimit();
         limit.fromXml(enode);
         if ( c_dataLimits == null )
            c_dataLimits = new Hashtable<String, DataLimit>();
         c_dataLimits.put(limit.getSystem(), limit);
         }
      }
   /**
    * Uses the same all-or-nothing inheritance as getFormat: the parent is asked only when this
    * column loaded no limits at all.
    */
   public DataLimit getLimit(String system)
      {
      if ( c_dataLimits == null && c_parent != null )
         return c_parent.getLimit(system);
      if ( c_dataLimits == null )
         return null;
      return c_dataLimits.get(system);
      }

   private void loadChoiceList(Element node)
      {
      }
   /**
    * For example, <width min="40" max="200">120</width> sets 120, 40 and 200. <width>abc</width>
    * changes nothing, not even min or max.
    */
   private void loadWidth(Element node)
      {
      Element enode = node.getChild(WepsTableEnum.XML_width);      
      if ( enode == null )
         return;
      String widthDataText = enode.getValue();
      String widthMinText = enode.getAttributeValue(WepsTableEnum.XML_min);
      String widthMaxText = enode.getAttributeValue(WepsTableEnum.XML_max);
      // A width text matching a known tag takes that code. Otherwise the text must parse as an
      // integer; if it does not, the method returns before min and max are read.
      int width = WepsTableEnum.getEnumFromTag(widthDataText);
      if ( width != WepsTableEnum.NOT_FOUND )
         c_width = width;
      else
         {
         try
            {
            c_width = Integer.parseInt(widthDataText);
            } catch (NumberFormatException nfe)
            {
            return;
            }
         }
      try
         {
         // A missing attribute passes null to parseInt, which throws NumberFormatException. The
         // bound then stays NO_VALUE and is inherited from the parent.
         c_minWidth = Integer.parseInt(widthMinText);
         } catch (NumberFormatException nfe)
         {
         // do nothing...
         }
      try
         {
         c_maxWidth = Integer.parseInt(widthMaxText);
         } catch (NumberFormatException nfe)
         {
         // do nothing...
         }
      }
   public String getId() { return c_id; }
   /**
    * Uses this column's name first, then the parent's name, and finally the id, so the result is
    * non-null once loadId has run.
    */
   public String getName() 
      { 
      if ( c_name == null && c_parent != null )
         return c_parent.getName();
      if ( c_name == null )
         return getId();
      return c_name; 
      }
   /**
    * Uses an explicit key first. An anonymous column with a parent reads the parent's key, and any
    * other column uses its own id.
    */
   public String getDataKey() 
      { 
      if ( c_dataKey != null )
         return c_dataKey;
      if ( isAnonymous() && c_parent != null )
         return c_parent.getDataKey();
      return getId();
      }
   public String toString() { return getId(); }
   public ConversionUnit getUnits() 
      { 
      if ( c_dataUnits == null && c_parent != null )
         return c_parent.getUnits();
      return c_dataUnits; 
      }
   /**
    * A null system returns null without asking the parent. Otherwise it uses the same
    * all-or-nothing inheritance as getFormat.
    */
   public ConversionUnit getDisplayUnits(String system) 
      { 
      if ( system == null )
         return null;
      if ( c_dataDisplayUnits == null && c_parent != null )
         return c_parent.getDisplayUnits(system);
      if ( c_dataDisplayUnits == null )
         return null;
      return c_dataDisplayUnits.get(system);
      }

   public Object applyAdjustments(Object obj, String system)
      {
      // Each adjustment receives the previous one's result, in list order. With no list, the value
      // comes back untouched.
      List<DataAdjustment> adjustments = getAdjustmentList();
      if ( adjustments != null )
         {
         for ( DataAdjustment adjustment : adjustments )
            {
            obj = adjustment.adjust(obj);
            }
         }
      return obj;
      }
   public Object applyDisplayUnits(Object obj, String system)
      {
      if ( obj == null )
         return null;
      try
         {
         // Values are parsed through toString, so an Integer 5 becomes 5.0 and a converted result
         // is a Double. A value that does not parse, such as "n/a", is returned as given.
         double val = Double.parseDouble(obj.toString());
         ConversionUnit displayUnit = getDisplayUnits(system);
         ConversionUnit baseUnit = getUnits();
         // no unit conversions needed...
         if ( displayUnit == null || baseUnit == null )
            return obj;
         // ConvertedValue turns the number from the base units into the display units.
         ConvertedValue vals = new ConvertedValue();
         vals.setBaseUnits(baseUnit);
         vals.setDisplayUnits(displayUnit);
         vals.setValue(val);
         val = vals.getDisplayValue();
         obj = val;
         } catch (NumberFormatException nfe)
         {
         }
      catch (Exception e)
         {
         // Any other failure during conversion replaces the value with the marker text #ERR#.
         obj = "#ERR#";
         }
      return obj;
      }
   public Object applyLimits(Object obj, String system)
      {
      DataLimit limit = getLimit(system);
      // With no limit for this system the value passes through; DataLimit decides what an
      // out-of-range value becomes.
      if ( limit != null )
         obj = limit.limit(obj);
      return obj;
      }
   public Object applyFormat(Object o, String system)
      {
      Format f = getFormat(system);
      if ( f != null )
         {
         try
            {
            // If formatting throws, for instance when a DecimalFormat is given a non-numeric
            // string, the unformatted value is returned.
            o = f.format(o);
            } catch (Exception e)
            {
            }
         }
      return o;
      }
   public int getDataType() 
      { 
      // Any negative stored type, including NO_VALUE, defers to the parent. With no parent,
      // NO_VALUE is returned, which matches no DATA_ case in loadData.
      if ( c_dataType < 0 && c_parent != null )
         return c_parent.getDataType();
      return c_dataType; 
      }
   public int getMinWidth() 
      { 
      // Returns NO_VALUE when neither this column nor any ancestor set a minimum; getMaxWidth
      // below resolves the same way.
      if ( c_minWidth == WepsTableEnum.NO_VALUE && c_parent != null )
         return c_parent.getMinWidth();
      return c_minWidth; 
      }
   public int getMaxWidth() 
      { 
      if ( c_maxWidth == WepsTableEnum.NO_VALUE && c_parent != null )
         return c_parent.getMaxWidth();
      return c_maxWidth; 
      }
   
   }
