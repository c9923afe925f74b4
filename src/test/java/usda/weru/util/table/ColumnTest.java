/*
 * Tests the table column classes from small XML snippets. It covers display-unit conversion per
 * unit system, and a child column taking units, limits and visibility from its parent through
 * WepsTableMeta. It also checks group depth and breadth, DataLimit bounds with allowzero and
 * inclusive, and DataAdjustment operations. Columns are built and registered through the column
 * helper so that parents can be found by id.
 */
package usda.weru.util.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class ColumnTest {
  /**
   * Parses a string into a document and returns its root element, so single elements can be fed to
   * fromXml.
   */
  private static Element xml(String text) throws Exception
  {
    return new SAXBuilder().build(new StringReader(text)).getRootElement();
  }

  /**
   * Registers the column in meta after loading it, so later columns can find it by id as their
   * parent.
   */
  private static Column column(WepsTableMeta meta, String text) throws Exception
  {
    Column column = new Column(meta);
    column.fromXml(xml(text));
    meta.addColumn(column);
    return column;
  }

  @Test
  public void displayUnitsConvertForTheirSystem() throws Exception
  {
    WepsTableMeta meta = new WepsTableMeta();
    Column depth = column(meta, "<column id='depth'><data type='numeric'><units>mm</units>"
        + "<displayunits system='US'>in</displayunits></data></column>");
    // 25.4 mm shown in US units is 1 in, returned as a Double, while the SI system has no display
    // units here, so the text comes back unchanged.
    assertEquals(1.0, (Double) depth.applyDisplayUnits("25.4", "US"), 1e-12);
    assertEquals("25.4", depth.applyDisplayUnits("25.4", "SI"));
    assertEquals("n/a", depth.applyDisplayUnits("n/a", "US"));

    Column wrong = column(meta, "<column id='wrong'><data type='numeric'><units>mm</units>"
        + "<displayunits system='US'>ac</displayunits></data></column>");
    // mm and ac are different quantities, so the conversion fails and the column shows #ERR#.
    assertEquals("#ERR#", wrong.applyDisplayUnits(1, "US"));
  }

  @Test
  public void aColumnTakesItsParentsUnitsLimitsAndVisibility() throws Exception
  {
    WepsTableMeta meta = new WepsTableMeta();
    Column parent = column(meta, "<column id='loss'><visible>no</visible><data type='numeric'>"
        + "<units>kg/m^2</units><limit system='SI' upper='100'/></data></column>");
    // The child has no data of its own and gets everything from the column named by its parent
    // attribute.
    Column child = column(meta, "<column id='gross_loss' parent='loss'/>");
    assertSame(parent.getUnits(), child.getUnits());
    assertSame(parent.getLimit("SI"), child.getLimit("SI"));
    // 250 is above the inherited upper bound of 100, so it comes back as 100.0.
    assertEquals(100.0, child.applyLimits(250.0, "SI"));
    assertFalse(child.isVisible());
  }

  @Test
  public void groupDepthAndBreadthCountLevelsAndLeafColumns() throws Exception
  {
    ColumnGroup top = new ColumnGroup(new WepsTableMeta());
    top.fromXml(xml("<columns><column id='a'/><column id='b'/>"
        + "<columngroup><column id='c'/><column id='d'/><column id='e'/></columngroup></columns>"));
    // Leaf columns are counted across all levels: a and b, plus c, d and e in the nested group,
    // make 5.
    assertEquals(5, top.bottomBreadth());
    ColumnGroup anonymous = (ColumnGroup) top.iterator().next();
    assertEquals(1, anonymous.depthInHeader());
    Column first = (Column) anonymous.iterator().next();
    // The nested group is one level down, so its columns are two levels down.
    assertEquals(2, first.depthInHeader());
  }

  @Test
  public void limitsKeepBoundsAsTheirAttributesSay() throws Exception
  {
    DataLimit limit = new DataLimit();
    limit.fromXml(xml("<limit lower='0.001' upper='100' allowzero='yes'/>"));
    // With no system attribute, the default stays in place.
    assertEquals(WepsTableEnum.NO_UNITS_SYSTEM, limit.getSystem());
    // 0.0001 is below the lower bound of 0.001, 0 is exempt because of allowzero, and 0.001 itself
    // is inside because inclusive defaults to true.
    assertEquals(true, limit.outsideLowerBound(0.0001));
    assertFalse(limit.outsideLowerBound(0));
    assertFalse(limit.outsideLowerBound(0.001));
    assertFalse(limit.outsideUpperBound(100));
    assertEquals(0.001, limit.limit(0.0001));
    assertEquals("text", limit.limit("text"));

    limit = new DataLimit();
    limit.fromXml(xml("<limit system='US' lower='0' inclusive='false'/>"));
    // With inclusive false, a value equal to the lower bound 0 is outside, and with no upper bound
    // no value is too large.
    assertEquals(true, limit.outsideLowerBound(0));
    assertFalse(limit.outsideUpperBound(1e300));
  }

  @Test
  public void adjustmentsApplyTheirOperationToNumbersOnly() throws Exception
  {
    String[][] cases = {{"add", "12.0"}, {"subtract", "8.0"}, {"multiply", "20.0"}, {"divide", "5.0"}};
    for (String[] c : cases)
    {
      DataAdjustment adjust = new DataAdjustment();
      adjust.fromXml(xml("<adjust operation='" + c[0] + "'>2</adjust>"));
      // 10 with operand 2 gives 12.0, 8.0, 20.0 and 5.0, and the .0 shows that the results are
      // Doubles.
      assertEquals(c[0], c[1], adjust.adjust(10).toString());
    }
    DataAdjustment abs = new DataAdjustment();
    // abs has no text, so the failed parse of the operand is ignored.
    abs.fromXml(xml("<adjust operation='abs'/>"));
    assertEquals(3.0, abs.adjust(-3.0));
    assertEquals("x", abs.adjust("x"));
  }

  @Test
  public void aMissingFileGivesNoColumns() throws Exception
  {
    WepsTableMeta meta = new WepsTableMeta();
    meta.fromFile(new java.io.File("no/such/detail.xml"));
    // An unreadable path leaves meta with no columns, so every lookup gives null.
    assertNull(meta.getColumn("gross_loss"));
  }
}
