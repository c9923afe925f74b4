/*
 * Reads one column adjustment from an XML element and applies it to cell values. fromXml maps the
 * operation attribute to a WepsTableEnum constant and parses the element text as the operand.
 * adjust then applies that operation, but only to numeric input.
 */
package usda.weru.util.table;

import org.jdom.Element;

/**
 * One &lt;adjust operation="add|subtract|multiply|divide|abs"&gt;number&lt;/adjust&gt; of a column.
 */
public class DataAdjustment
   implements
   XmlObject
   {
   private int c_operation = WepsTableEnum.NOT_FOUND;
   private double c_value;

   public void fromXml(Element node)
      {
      c_operation = WepsTableEnum.getEnumFromTag(node.getAttributeValue(WepsTableEnum.XML_operation));
      try
         {
         // Empty or non-numeric text leaves c_value as it was, 0 on a new object.
         c_value = Double.parseDouble(node.getTextTrim());
         } catch (NumberFormatException nfe)
         {
         // abs needs no number
         }
      }

   /**
    * Applies the operation to a number and returns a Double; anything else comes back unchanged.
    */
   public Object adjust(Object obj)
      {
      if ( !(obj instanceof Number) )
         return obj;
      // Every Number type becomes a double, so add with operand 2 on the Integer 10 returns 12.0,
      // not 12.
      double value = ((Number)obj).doubleValue();
      switch ( c_operation )
         {
         case WepsTableEnum.OPERATION_add:
            return value + c_value;
         case WepsTableEnum.OPERATION_subtract:
            return value - c_value;
         case WepsTableEnum.OPERATION_multiply:
            return value * c_value;
         case WepsTableEnum.OPERATION_divide:
            // This is double arithmetic, so an operand of 0 yields Infinity or NaN rather than an
            // exception.
            return value / c_value;
         case WepsTableEnum.OPERATION_abs:
            return Math.abs(value);
         default:
            return obj;
         }
      }
   }
