/*
 * Lets table parts such as DataAdjustment and DataLimit load their settings from one XML element.
 */
package usda.weru.util.table;

import org.jdom.Element;

public interface XmlObject
   {
   public void fromXml(Element node);
   }
