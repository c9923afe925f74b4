/*
 * Reads one numeric limit for a unit system from an XML element and clamps values to it. fromXml
 * sets the system, the optional bounds, whether a value equal to a bound counts as inside, and
 * whether zero is exempt. limit uses the two outside checks to replace an out-of-range number with
 * the bound it crossed.
 */
package usda.weru.util.table;

import org.jdom.Element;

/**
 * One &lt;limit system="" lower="" upper="" inclusive="" allowzero=""/&gt; of a column. A bound
 * that is not given does not limit.
 */
public class DataLimit
   implements
   XmlObject
   {
   private String c_system = WepsTableEnum.NO_UNITS_SYSTEM;
   private Double c_lower;
   private Double c_upper;
   private boolean c_inclusive = true;
   private boolean c_allowZero = false;

   public void fromXml(Element node)
      {
      String system = node.getAttributeValue(WepsTableEnum.XML_system);
      if ( system != null && system.length() > 0 )
         c_system = system;
      c_lower = loadBound(node.getAttributeValue(WepsTableEnum.XML_lower));
      c_upper = loadBound(node.getAttributeValue(WepsTableEnum.XML_upper));
      String inclusive = node.getAttributeValue(WepsTableEnum.XML_inclusive);
      if ( inclusive != null )
         c_inclusive = Helper.isTrue(inclusive);
      c_allowZero = Helper.isTrue(node.getAttributeValue(WepsTableEnum.XML_allowzero));
      }

   private Double loadBound(String text)
      {
      if ( text == null )
         return null;
      try
         {
         return Double.valueOf(text.trim());
         } catch (NumberFormatException nfe)
         {
         // not a number: no bound
         return null;
         }
      }

   public String getSystem() { return c_system; }

   public boolean outsideLowerBound(double value)
      {
      // With allowzero set, a value of exactly 0 passes both checks even when 0 lies outside the
      // bounds.
      if ( c_lower == null || (c_allowZero && value == 0) )
         return false;
      // Inclusive means the bound itself is allowed: with lower 0, a value of 0 is inside when
      // inclusive is true and outside when it is false.
      return c_inclusive ? value < c_lower : value <= c_lower;
      }

   public boolean outsideUpperBound(double value)
      {
      if ( c_upper == null || (c_allowZero && value == 0) )
         return false;
      return c_inclusive ? value > c_upper : value >= c_upper;
      }

   /**
    * Moves a number that is outside a bound to that bound; anything else comes back unchanged.
    */
   public Object limit(Object obj)
      {
      if ( !(obj instanceof Number) )
         return obj;
      double value = ((Number)obj).doubleValue();
      // The lower bound is checked first and wins if both are crossed. The returned value is the
      // boxed bound, so 0.0001 with lower 0.001 comes back as the Double 0.001.
      if ( outsideLowerBound(value) )
         return c_lower;
      if ( outsideUpperBound(value) )
         return c_upper;
      return obj;
      }
   }
