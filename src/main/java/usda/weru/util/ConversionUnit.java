/*
 * Holds one unit's tag, quantity name and SI factor. The constructor sets them and nothing shown
 * changes them afterwards. toString gives the tag, so units print by tag in conversion error
 * messages.
 */
package usda.weru.util;

/**
 * A unit known by its tag. It records the quantity it measures and its factor to that quantity's
 * SI unit, so a value in this unit times the factor is the value in SI units.
 */
public class ConversionUnit
   {
   private String c_tag;
   private String c_quantity;
   private double c_factor;

   public ConversionUnit(String tag, String quantity, double factor)
      {
      c_tag = tag;
      c_quantity = quantity;
      c_factor = factor;
      }

   public String getTag() { return c_tag; }
   public String getQuantity() { return c_quantity; }
   public double getFactor() { return c_factor; }
   public String toString() { return getTag(); }
   }
