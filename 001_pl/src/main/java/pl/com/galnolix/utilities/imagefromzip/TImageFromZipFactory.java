package pl.com.galnolix.utilities.imagefromzip;

import java.io.BufferedInputStream;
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

	/**
	 * Returns null when no entry matches; names are compared without regard to case.
	 */
	public static ImageIcon getImageIconFromZipFile(String zipFileName, String entryName) throws IOException
	{
		ZipInputStream zin = null;
		BufferedInputStream bufIn = null;
		ZipEntry zipEntry = null;
		ImageIcon ii = null;

		if( entryName.length() > 0)
		{
			// A leading slash or backslash is dropped because entry names stored in a zip are
			// relative.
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
					// getSize may be -1 for entries written with streamed data descriptors, and a
					// single read call may fill only part of the array.
					byte[] eBuf = new byte[(int)eSize];

					bufIn.read(eBuf);

					ii = new ImageIcon(eBuf);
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
