/*
 * Tests ConversionCalculator with known unit pairs in both directions. Each result is checked
 * within a tolerance sized to its printed digits. The tests also check that units of different
 * quantities refuse to convert and that an unknown tag throws.
 */
package usda.weru.util;

import static org.junit.Assert.assertEquals;
import static usda.weru.util.ConversionCalculator.convert;
import static usda.weru.util.ConversionCalculator.getUnitFromTag;

import org.junit.Test;

public class ConversionCalculatorTest {
  @Test
  public void convertsBetweenUnitsOfOneQuantity() throws Exception
  {
    // 1 kg/m^2 is 4046.8564224 / 907.18474, about 4.4609 t/ac, and the next line converts back.
    assertEquals(4.4609, convert(1, getUnitFromTag("kg/m^2"), getUnitFromTag("t/ac")), 0.00005);
    assertEquals(1, convert(4.4609, getUnitFromTag("t/ac"), getUnitFromTag("kg/m^2")), 0.00005);
    assertEquals(2.47105, convert(1, getUnitFromTag("ha"), getUnitFromTag("ac")), 0.000005);
    assertEquals(1, convert(25.4, getUnitFromTag("mm"), getUnitFromTag("in")), 1e-12);
    assertEquals(0.33598, convert(1, getUnitFromTag("kg/m"), getUnitFromTag("tn/1000ft")), 0.000005);
    assertEquals(62.428, convert(1, getUnitFromTag("Mg/m^3"), getUnitFromTag("lb/ft^3")), 0.0005);
    // 1/m to 1/ft is 1 * 1 / (1 / 0.3048), which gives 0.3048.
    assertEquals(0.3048, convert(1, getUnitFromTag("1/m"), getUnitFromTag("1/ft")), 1e-12);
    assertEquals(0.7, convert(0.7, getUnitFromTag("fraction"), getUnitFromTag("fraction")), 0);
  }

  @Test(expected = ConversionCalculator.ConversionNotFoundException.class)
  public void unitsOfDifferentQuantitiesDoNotConvert() throws Exception
  {
    // degree and fraction are both registered but as different quantities, so convert throws.
    convert(1, getUnitFromTag("degree"), getUnitFromTag("fraction"));
  }

  @Test(expected = ConversionCalculator.UnitNotFoundException.class)
  public void anUnknownTagThrows() throws Exception
  {
    getUnitFromTag("furlong");
  }
}
