/*
 * Stores a number in base units and converts it to display units only when asked, by passing both
 * units to ConversionCalculator.convert; the stored value itself never changes.
 */
package usda.weru.util;

/**
 * A value held in its base units and shown in its display units.
 */
public class ConvertedValue
   {
   private ConversionUnit c_baseUnits;
   private ConversionUnit c_displayUnits;
   private double c_value;

   public void setBaseUnits(ConversionUnit units) { c_baseUnits = units; }
   public void setDisplayUnits(ConversionUnit units) { c_displayUnits = units; }

   /**
    * @param value the value in base units
    */
   public void setValue(double value) { c_value = value; }

   public double getDisplayValue() throws ConversionCalculator.ConversionNotFoundException
      {
      // Both units must be set first, because convert reads the quantity of each unit it is given.
      return ConversionCalculator.convert(c_value, c_baseUnits, c_displayUnits);
      }
   }
