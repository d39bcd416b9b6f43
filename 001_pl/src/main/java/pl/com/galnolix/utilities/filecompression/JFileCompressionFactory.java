package pl.com.galnolix.utilities.filecompression;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers that zip one file or many and unzip archives; every public method prints the
 * stack trace of an IOException and then rethrows it.
 */
public class JFileCompressionFactory 
{
	/**
	 * Size of the copy buffer and of the BufferedInputStream wrappers used for every read and
	 * write.
	 */
	static final int BUFFER = 2048;

	
	//  Metoda kompresuje wskazany plik paczk¹ zip
	//  o nazwie rozszerzonej o .zip i w tej samej scie¿ce i rozpoczynaj¹cej 
	//  katalogu, co plik do kompresji
	//============================================
	public static void compressFile(File sourceFile) throws IOException
	{
		
			// The archive is placed next to the source, e.g. /data/a.txt becomes /data/a.txt.zip,
			// and an existing file there is overwritten.
			String s = sourceFile.getAbsolutePath() + ".zip";
			File destFile = new File(s);
			
			compressFile(destFile, sourceFile);
	}
		
	//  Metoda kompresuje wskazany plik paczk¹ zip
	//  o nazwie rozszerzonej o .zip i w tej samej scie¿ce i rozpoczynaj¹cej 
	//  katalogu, co plik do kompresji
	//============================================
	public static void compressFile(String sourceFile) throws IOException
	{
		
			final String s = sourceFile + ".zip";
			
			compressFile(s, sourceFile);
	}
	
	
	//  Metoda kompresuje wskazany plik paczk¹ zip
	//  o nazwie zgodnej z podan¹ w parametrze
	//============================================
	public static void compressFile(String destinationFile, String sourceFile) throws IOException
	{
		
			final File file2zip = new File(sourceFile);
			final File zipFile = new File(destinationFile);

			compressFile(zipFile, file2zip);
	}
	
	//  Metoda kompresuje wskazany plik paczk¹ zip
	//  o nazwie zgodnej z podan¹ w parametrze
	//============================================
	public static void compressFile(File destinationFile, File sourceFile) throws IOException
	{
		
		// Streams are closed only on the success path, so a failure part way through leaves the
		// files open until they are collected.
		try
		{
			BufferedInputStream origin = null;
			final FileOutputStream dest = new FileOutputStream(destinationFile);
			final CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
			
			final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(checksum));

			final byte data[] = new byte[BUFFER];

				// Exactly one entry is written, named by the source's bare file name with no
				// directory part.
				final FileInputStream fi = new FileInputStream(sourceFile);
				origin = new BufferedInputStream(fi, BUFFER);
				final ZipEntry entry = new ZipEntry(sourceFile.getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();

			out.close();
			// The Adler32 sum covers the compressed bytes written to the archive file, not the
			// original content.
			System.out.println("checksum:   " + checksum.getChecksum().getValue());
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;						
		}		
	}	


	
	//  Metoda dekompresuje wskazany plik paczki zip
	//  Dopuszczalne paczki zawieraj¹ce wy³¹cznie 1 plik,
	//  pozostaj¹ce s¹ pomijane
	//============================================
	public static File deCompressFile(File zipFile) throws IOException
	{
		
		// Returns the extracted file, or null when the archive has no entries.
		try
		{
			final FileInputStream fiZip = new FileInputStream(zipFile);
			final CheckedInputStream checksum = new CheckedInputStream(fiZip, new Adler32());
		    final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(checksum));
		    ZipEntry extractedZipEntry;
		
		    // Only the first entry is extracted; any further entries are never read.
		    if((extractedZipEntry = zis.getNextEntry()) != null)
		    {
				final byte data[] = new byte[BUFFER];
	
				//rozpakowywanie! - pakujemy wy³¹cznie jeden plik!
				//=================
	
		    	// plik jest rozpakowywany do katalogu, w ktorym lezy paczka
		    	final String filePath = zipFile.getAbsoluteFile().getParent();
		    	final String fileName = extractedZipEntry.getName();				
		    	final String extractedFileName = filePath+File.separator+fileName;
		    	
		    	// Runs before the output file is opened, so an entry name such as ../x is rejected
		    	// without anything being written.
		    	checkEntryPath(new File(String.valueOf(filePath)), new File(extractedFileName), fileName);
		    	
		    	final FileOutputStream fiOut = new FileOutputStream(extractedFileName);
		    	final BufferedOutputStream bufferedDestinationFile = new BufferedOutputStream(fiOut, BUFFER);
		    	int count;
				while ((count = zis.read(data, 0, BUFFER)) != -1) {
					bufferedDestinationFile.write(data, 0, count);
				}
				bufferedDestinationFile.flush();
				bufferedDestinationFile.close();
				zis.close();
				return new File(extractedFileName);
		    }
			zis.close();
			return null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;						
		}
		    
	}	

	//  Metoda dekompresuje wskazany plik paczki zip
	//  do biezacego katalogu roboczego
	//============================================
	public static void deCompressFiles(File zipFile) throws IOException
	{
		
		// Extracts every entry relative to the current working directory, overwriting existing
		// files; entries for directories are created as directories.
		try
		{
			BufferedOutputStream dest = null;
			final FileInputStream fiZip = new FileInputStream(zipFile);
			final CheckedInputStream checksum = new CheckedInputStream(fiZip, new Adler32());
		    final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(checksum));
		    ZipEntry extractedZipEntry;
	
			//rozpakowywanie!
		    //=================
	
			while((extractedZipEntry = zis.getNextEntry()) != null) 
			{
				final byte data[] = new byte[BUFFER];
	
				// Each entry is checked before its file is created, so one bad name stops
				// extraction with the earlier entries already written.
				checkEntryPath(new File("."), new File(extractedZipEntry.getName()), extractedZipEntry.getName());
				final File entryFile = new File(extractedZipEntry.getName());
				if (extractedZipEntry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				if (entryFile.getParentFile() != null) {
					entryFile.getParentFile().mkdirs();
				}
				final FileOutputStream fiOut = new FileOutputStream(extractedZipEntry.getName());
				dest = new BufferedOutputStream(fiOut, BUFFER);
				int count;
				while ((count = zis.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}
		    	dest.flush();
		    	dest.close();
			}
			zis.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;						
		}		
	}
	
	//  Sprawdza, czy plik z paczki lezy wewnatrz katalogu docelowego
	//============================================
	private static void checkEntryPath(File baseDir, File target, String entryName) throws IOException
	{
		// Canonical paths resolve .. and symbolic links, so the prefix test compares real
		// locations.
		final String basePath = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /base2 from matching the base /base.
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix))
		{
			throw new IOException("Entry is outside of the target directory: " + entryName);
		}
	}

	//  Metoda kompresuje wszystkie pliki z biezacego katalogu
	//  do wskazanej paczki zip
	//============================================
	private static void multiZip(File zipFile, File sourceFile) {
		  try  {
		      BufferedInputStream origin = null;
		    final FileOutputStream dest = new FileOutputStream(zipFile);
		    final CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
		    final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(checksum));
		    final byte data[] = new byte[BUFFER];
	
		      // The sourceFile parameter is not read; the names come from the current working
		      // directory.
		      final String files[] = new File(".").list();
	
		      for (int i=0; i<files.length; i++) {
		            System.out.println("Adding: "+files[i]);
		            final FileInputStream fi = new FileInputStream
		                (files[i]);
		            origin = new BufferedInputStream(fi, BUFFER);
		            final ZipEntry entry = new ZipEntry(files[i]);
		            out.putNextEntry(entry);
		            int count;
		            while((count = origin.read(data, 0, 
		              BUFFER)) != -1) {
		               out.write(data, 0, count);
		            }
		            origin.close();
		         }
		         out.close();
		    System.out.println("checksum:                 " + checksum.getChecksum().getValue());
		   }
		  catch (Exception e) {
		      e.printStackTrace();
		   }
		}
	
}
