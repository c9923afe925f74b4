/*
 * Holds a fixed table of tagged units, each with its quantity and its factor to SI, built once by
 * the static block. getUnitFromTag looks a unit up by its tag. convert changes a value between two
 * units by going through SI: it multiplies by the source factor and divides by the target factor.
 * Only units of the same quantity convert. An unknown tag or a quantity mismatch is reported by
 * one of the two nested checked exceptions.
 */
package usda.weru.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts values between the units named by their tags. Units of the same quantity convert
 * through their factors to SI; units of different quantities do not convert.
 */
public class ConversionCalculator
   {
   /**
    * These are the international acre, pound and foot, and the short ton is 2000 pounds, 2000 *
    * 0.45359237 = 907.18474; the factors below are built from them.
    */
   private static final double ACRE = 4046.8564224;     // m^2
   private static final double POUND = 0.45359237;      // kg
   private static final double SHORT_TON = 907.18474;   // kg
   private static final double FOOT = 0.3048;           // m

   /**
    * Keyed by tag, so adding a tag twice would replace the earlier unit; getUnitFromTag always
    * hands out these same shared instances.
    */
   private static final Map<String, ConversionUnit> c_units = new HashMap<String, ConversionUnit>();

   static
      {
      addUnit("kg/m^2", "areal mass", 1);
      // 907.18474 / 4046.8564224 is about 0.22417, so 1 t/ac is about 0.224 kg/m^2 and 1 kg/m^2 is
      // about 4.4609 t/ac.
      addUnit("t/ac", "areal mass", SHORT_TON / ACRE);
      addUnit("lb/ac", "areal mass", POUND / ACRE);
      addUnit("kg/m", "linear mass", 1);
      addUnit("tn/1000ft", "linear mass", SHORT_TON / (1000 * FOOT));
      addUnit("ha", "area", 10000);
      addUnit("ac", "area", ACRE);
      addUnit("mm", "length", 0.001);
      addUnit("in", "length", 0.0254);
      addUnit("#/m^2", "areal count", 1);
      addUnit("#/ac", "areal count", 1 / ACRE);
      addUnit("Mg/m^3", "density", 1000);
      addUnit("lb/ft^3", "density", POUND / (FOOT * FOOT * FOOT));
      addUnit("1/m", "inverse length", 1);
      addUnit("1/ft", "inverse length", 1 / FOOT);
      // Each of these is its own quantity, so it converts only to itself.
      addUnit("fraction", "fraction", 1);
      addUnit("degree", "degree", 1);
      addUnit("ln(J/m^2)", "ln(J/m^2)", 1);
      addUnit("KJ/m^2/day", "KJ/m^2/day", 1);
      }

   private static void addUnit(String tag, String quantity, double factor)
      {
      c_units.put(tag, new ConversionUnit(tag, quantity, factor));
      }

   public static ConversionUnit getUnitFromTag(String tag) throws UnitNotFoundException
      {
      ConversionUnit unit = c_units.get(tag);
      if ( unit == null )
         throw new UnitNotFoundException("Unknown unit: " + tag);
      return unit;
      }

   public static double convert(double value, ConversionUnit from, ConversionUnit to)
      throws ConversionNotFoundException
      {
      // The same object means the same unit, so the value returns as it is without reading any
      // factor.
      if ( from == to )
         return value;
      if ( !from.getQuantity().equals(to.getQuantity()) )
         throw new ConversionNotFoundException("No conversion from " + from + " to " + to);
      // For example, 1 ha to ac gives 1 * 10000 / 4046.8564224, about 2.471 ac.
      return value * from.getFactor() / to.getFactor();
      }

   public static class UnitNotFoundException
      extends Exception
      {
      public UnitNotFoundException(String message)
         {
         super(message);
         }
      }

   public static class ConversionNotFoundException
      extends Exception
      {
      public ConversionNotFoundException(String message)
         {
         super(message);
         }
      }
   }
