/*
 * Copies one class-path resource out to a file on disk, making any missing parent folders and
 * overwriting a file already there.
 */
package usda.weru.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Binaries
   {
   /**
    * Copies a class-path resource to a file, creating its folders and replacing an older copy.
    * @param resource   absolute resource name, such as /ralmelor/detail.xml
    * @param file       path of the file to write
    */
   public static void unpackResourceAbsolute(String resource, String file) throws IOException
      {
      try ( InputStream in = Binaries.class.getResourceAsStream(resource) )
         {
         // getResourceAsStream gives null, not an exception, for an unknown name, so the check
         // turns that case into FileNotFoundException.
         if ( in == null )
            throw new FileNotFoundException("Missing resource: " + resource);
         File target = new File(file);
         // Taking the absolute file first means a bare name such as detail.xml still has a parent
         // folder to create.
         target.getAbsoluteFile().getParentFile().mkdirs();
         Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
         }
      }
   }
