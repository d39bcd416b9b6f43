/*
 * Loads one image from a zip archive by scanning entries in order, reading the first whose name
 * matches case-insensitively fully into memory, and building an ImageIcon from its bytes; null is
 * returned when nothing matches.
 */
package pl.com.galnolix.utilities.imagefromzip;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

public class TImageFromZipFactory 
{
	public TImageFromZipFactory() 
	{
	}

	public static ImageIcon getImageIconFromZipFile(String zipFileName, String entryName) throws IOException
	{
		ZipInputStream zin = null;
		BufferedInputStream bufIn = null;
		ZipEntry zipEntry = null;
		ImageIcon ii = null;

		if( entryName.length() > 0)
		{
			// Only one leading slash or backslash is dropped, e.g. "/img/a.png" matches the entry
			// "img/a.png".
			if(entryName.charAt(0) == '/' || entryName.charAt(0) == '\\')
			{
				StringBuffer aEntryName = new StringBuffer(entryName);
				entryName = aEntryName.substring(1);
			}
		}

		try
		{
			FileInputStream fin = new FileInputStream(zipFileName);
			zin = new ZipInputStream(fin);
			bufIn = new BufferedInputStream(zin);
			
			while ((zipEntry = zin.getNextEntry()) != null)
			{
				String fullZipEntryName = zipEntry.getName();
				int compVal = fullZipEntryName.compareToIgnoreCase(entryName);

				if( compVal == 0)
				{
					long eSize = zipEntry.getSize();
					// getSize is -1 when the entry header holds no size, so 32 bytes is the
					// fallback capacity.
					ByteArrayOutputStream eOut = new ByteArrayOutputStream(eSize > 0 ? (int)eSize : 32);
					byte[] eBuf = new byte[4096];
					int eRead;

					// ZipInputStream reports -1 at the end of the current entry, so only the
					// matched entry's bytes are collected.
					while ((eRead = bufIn.read(eBuf)) != -1)
						eOut.write(eBuf, 0, eRead);

					ii = new ImageIcon(eOut.toByteArray());
					return ii;
				}
			}
		}
		finally
		{
			try 
			{
				if( bufIn != null)
					bufIn.close();
			} 
			catch (IOException e) 
			{
			}
		}
		return ii;
	}
}
