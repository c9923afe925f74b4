/*
 * Static helpers for the table package: reading loose true/false values, loading an XML file's
 * root element with JDOM, and testing bit flags. They keep no state beyond the constant list of
 * true strings.
 */
package usda.weru.util.table;

import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Helper
   {
   private static final Logger LOGGER = Logger.getLogger(Helper.class);

   /**
    * Compared case-insensitively but not trimmed, so " yes" with a leading space is false.
    */
   private static String[] c_trueStrings =
      {
      "1",
      "true",
      "yes",
      "t",
      "y"
      };

   /**
    * A string must equal one of c_trueStrings, ignoring case. A number is true only when intValue
    * is 1, so 1.7 is true and 2 is false. Any other object goes through Boolean.parseBoolean of
    * its toString, and null is false.
    */
   public static boolean isTrue(Object obj)
      {
      if (obj == null)
         {
         return false;
         }
      if (obj instanceof String)
         {
         String s = (String)obj;
         for (String test : c_trueStrings)
            {
            if (test.equalsIgnoreCase(s))
               {
               return true;
               }
            }
         return false;
         }
      else if (obj instanceof Number)
         {
         Number i = (Number)obj;
         if (i.intValue() == 1)
            {
            return true;
            }
         return false;
         }
      return Boolean.parseBoolean(obj.toString());
      }

   /**
    * Method is dependent on JDOM
    * @param file
    * @return
    */
   public static Element getRootNode(File file)
      {
      if (file == null)
         {
         return null;
         }
      try
         {
         if (!file.exists())
            {
            return null;
            }
         SAXBuilder builder = new SAXBuilder();
         // do not resolve external entities
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         Document document = builder.build(file);
         return document.getRootElement();
         } catch (UTFDataFormatException utfde)
         {
         LOGGER.error("Error reading XML file: " + file.getAbsolutePath(), utfde);
         } catch (JDOMException jdome)
         {
         LOGGER.error("Error reading XML file: " + file.getAbsolutePath(), jdome);
         } catch (IOException ioe)
         {
         LOGGER.error("Error reading XML file: " + file.getAbsolutePath(), ioe);
         }
      return null;
      }

   /**
    * True only if every bit of flag is also set in value. Value 5 with flag 4 gives true, but with
    * flag 6 gives false, because 5 & 6 is 4.
    */
   public static boolean bitFlag(int value, int flag)
      {
      return ((value & flag) == flag);
      }
   }
