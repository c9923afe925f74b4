/*
 * Constants for the table package: sentinel values, XML element and attribute names, parse request
 * names, and integer codes for data types, adjustment operations and preparation steps.
 * getEnumFromTag turns a tag word into one of these codes. Within each set, the data type,
 * operation and preparation codes are distinct powers of two, so they can be combined with | and
 * tested with Helper.bitFlag.
 */
package usda.weru.util.table;

public class WepsTableEnum
   {

   /**
    * Both sentinels are negative, so they never clash with the positive codes. NOT_FOUND marks a
    * failed tag lookup, and NO_VALUE marks a setting that was never given.
    */
   public static final int NOT_FOUND = -666;
   public static final int NO_VALUE = -999;
   
   public static final String DEFAULT_ID = "DEFAULT_ID";
   /**
    * The key used for formats and display units that have no system attribute.
    */
   public static final String NO_UNITS_SYSTEM = "NO_UNITS_SYSTEM";
   
   // main
   public static final String XML_id = "id";
   public static final String XML_parent = "parent";
   public static final String XML_table = "table";
   public static final String XML_cellstyles = "cellstyles";
   public static final String XML_columnstyles = "columnstyles";
   public static final String XML_columns = "columns";
   public static final String XML_columngroup = "columngroup";
   public static final String XML_defaultcellstyle = "defaultcellstyle";
   public static final String XML_defaultlabelstyle = "defaultlabelstyle";
   public static final String XML_rowlabeldisplay = "rowlabeldisplay";
   public static final String XML_columnlabeldisplay = "columnlabeldisplay";
   public static final String XML_frozenrows = "frozenrows";
   public static final String XML_frozencolumns = "frozencolumns";
   
   // styles
   public static final String XML_style = "style";
   public static final String XML_background = "background";
   public static final String XML_border = "border";
   public static final String XML_left = "left";
   public static final String XML_right = "right";
   public static final String XML_top = "top";
   public static final String XML_bottom = "bottom";
   public static final String XML_all = "all";
   public static final String XML_none = "none";
   public static final String XML_color = "color";
   public static final String XML_cliphints = "cliphints";
   public static final String XML_editable = "editable";
   public static final String XML_editor = "editor";
   public static final String XML_foreground = "foreground";
   public static final String XML_font = "font";
   public static final String XML_horizontalalignment = "horizontalalignment";
   public static final String XML_renderer = "renderer";
   public static final String XML_repeatbackground = "repeatbackground";
   public static final String XML_repeatforeground = "repeatforeground";
   public static final String XML_traversable = "traversable";
   public static final String XML_verticalalignment = "verticalalignment";
   public static final String XML_conditional = "conditional";
   public static final String XML_expression = "expression";
   public static final String XML_size = "size";
   public static final String XML_bold = "bold";
   public static final String XML_italic = "italic";

   // column
   public static final String XML_column = "column";
   public static final String XML_name = "name";
   public static final String XML_data = "data";
   public static final String XML_type = "type";
   public static final String XML_units = "units";
   public static final String XML_displayunits = "displayunits";
   public static final String XML_system = "system";
   public static final String XML_format = "format";
   public static final String XML_visible = "visible";
   public static final String XML_hidden = "hidden";
   public static final String XML_width = "width";
   public static final String XML_height = "height";
      /**
       * min and max are attributes of the width element, read by Column.loadWidth.
       */
      public static final String XML_min = "min";
      public static final String XML_max = "max";
   public static final String XML_adjust = "adjust";
      public static final String XML_operation = "operation";
   public static final String XML_limit = "limit";
      public static final String XML_lower = "lower";
      public static final String XML_upper = "upper";
   public static final String XML_allowzero = "allowzero";
   public static final String XML_inclusive = "inclusive";
   public static final String XML_filterset = "filterset";
   public static final String XML_rowfilter = "rowfilter";
   public static final String XML_columnfilter = "columnfilter";
   public static final String XML_class = "class";
   

   // styleregion
   public static final String XML_label = "label";
   public static final String XML_text = "text";
   public static final String XML_spanrows = "spanrows";
   public static final String XML_spancolumns = "spancolumns";
   public static final String XML_image = "image";

   // label
   public static final String XML_angle = "angle";

    public static final String XML_quickplot = "quickplot";

   /* Parse Request Types */
   public static final String PARSE_value = "value";
   public static final String PARSE_units = "units";
   public static final String PARSE_displayunits = "displayunits";
   public static final String PARSE_displayunitsabbreviation = "displayunitsabbreviation";

   /* Data Types */
   public static final int DATA_text = 1;
   /**
    * Data type codes run from 1 to 32; getEnumFromTag returns them for the tags text, date,
    * numeric, boolean, list and image.
    */
   public static final int DATA_date = 2;
   public static final int DATA_numeric = 4;
   public static final int DATA_boolean = 8;
   public static final int DATA_list = 16;
   public static final int DATA_image = 32;

   /* Operations */
   public static final int OPERATION_add = 1;
   /**
    * Operation codes reuse the same small values as the data types, for example add and DATA_text
    * are both 1. A returned code therefore only has meaning for the kind of tag that was looked
    * up.
    */
   public static final int OPERATION_subtract = 2;
   public static final int OPERATION_multiply = 4;
   public static final int OPERATION_divide = 8;
   public static final int OPERATION_abs = 16;

   /* Data Preparation */
   public static final int PREPARE_adjustments = 1;
   /**
    * Preparation steps as bit flags; the shift form gives 2, 4 and 8.
    */
   public static final int PREPARE_displayunits = 1 << 1;
   public static final int PREPARE_limits = 1 << 2;
   public static final int PREPARE_formats = 1 << 3;
   /**
    * PREPARE_all is 1|2|4|8, which is 15, so Helper.bitFlag(PREPARE_all, PREPARE_limits) is true.
    */
   public static final int PREPARE_all = PREPARE_adjustments | PREPARE_displayunits | PREPARE_limits | PREPARE_formats;

   public static int getEnumFromTag(String tag)
      {
      // Uses NOT_FOUND for a miss; Column.loadData filters that out by accepting only positive
      // codes.
      return getEnumFromTag(tag, NOT_FOUND);
      }
   public static int getEnumFromTag(String tag, int nfvalue)
      {
      if ( tag == null )
         return nfvalue;
      // Lower-casing and trimming first means " Numeric " gives 4. A null or unrecognised tag
      // gives nfvalue, and since no word is listed twice, each tag maps to exactly one code.
      tag = tag.toLowerCase().trim();
      if ( tag.equals("text") )
         return DATA_text;
      if ( tag.equals("date") )
         return DATA_date;
      if ( tag.equals("numeric") )
         return DATA_numeric;
      if ( tag.equals("boolean") )
         return DATA_boolean;
      if ( tag.equals("list") )
         return DATA_list;
      if ( tag.equals("image") )
         return DATA_image;
      if ( tag.equals("add") )
         return OPERATION_add;
      if ( tag.equals("subtract") )
         return OPERATION_subtract;
      if ( tag.equals("multiply") )
         return OPERATION_multiply;
      if ( tag.equals("divide") )
         return OPERATION_divide;
      if ( tag.equals("abs") )
         return OPERATION_abs;
      
      return nfvalue;
      }
   
   }
