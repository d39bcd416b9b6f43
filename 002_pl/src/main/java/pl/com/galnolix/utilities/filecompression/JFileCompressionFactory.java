/*
 * Compresses a single file into a zip archive and extracts either the first entry of an archive
 * beside it or every entry under the working directory, copying data through a 2048-byte buffer.
 * The compress overloads all lead to the version that takes two File arguments, and the short
 * forms name the archive by appending .zip. Both extract methods pass each entry name through
 * checkEntryTarget before writing, so an entry that resolves outside its target directory stops
 * extraction with an IOException. The public methods print an IOException and then rethrow it to
 * the caller.
 */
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

public class JFileCompressionFactory {

    /**
     * Size in bytes of every copy loop's chunk, and the buffer size given to the buffered streams
     * built directly over file streams.
     */
    static final int BUFFER = 2048;

    public static void compressFile(File fileToCompress) throws IOException {
        // For example /tmp/a.txt becomes /tmp/a.txt.zip in the same directory.
        String zipFileName = fileToCompress.getAbsolutePath() + ".zip";
        compressFile(new File(zipFileName), fileToCompress);
    }

    public static void compressFile(String fileNameToCompress) throws IOException {
        // A relative name stays relative, so a.txt gives a.txt.zip resolved against the working
        // directory.
        compressFile(fileNameToCompress + ".zip", fileNameToCompress);
    }

    public static void compressFile(String zipFileName, String fileNameToCompress) throws IOException {
        compressFile(new File(zipFileName), new File(fileNameToCompress));
    }

    public static void compressFile(File zipFile, File fileToCompress) throws IOException {
        BufferedInputStream origin = null;
        
        try {
            BufferedOutputStream dest = null;
            
            FileOutputStream dFile = new FileOutputStream(zipFile);
            // The Adler32 sees every byte written to the archive file, after compression.
            CheckedOutputStream checksum = new CheckedOutputStream(dFile, new Adler32());
            ZipOutputStream zipFileOutputStream = new ZipOutputStream(new BufferedOutputStream(checksum));
            
            byte data[] = new byte[BUFFER];

            FileInputStream fi = new FileInputStream(fileToCompress);
            origin = new BufferedInputStream(fi, BUFFER);
            // The entry is named with the file's name alone, so directories in its path are not
            // stored.
            ZipEntry entry = new ZipEntry(fileToCompress.getName());
            
            zipFileOutputStream.putNextEntry(entry);
            int count;
            
            // read returns -1 at end of file and may return fewer than BUFFER bytes, so each pass
            // writes only count bytes.
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                zipFileOutputStream.write(data, 0, count);
            }

            origin.close();
            // Closing the zip stream finishes the entry, writes the archive's central directory
            // and closes the whole chain down to the file.
            zipFileOutputStream.close();            
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static File deCompressFile(File aFile) throws IOException {
        try {
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(aFile);
            CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(checksum));
            ZipEntry entry;
            
            // Only the first entry is extracted; an archive with no entries returns null.
            if ((entry = zipInputStream.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];
           
                // Output goes into the archive's own directory under the entry name, e.g.
                // /data/in.zip holding a.txt yields /data/a.txt.
                String fileName = aFile.getAbsoluteFile().getParent() + File.separator + entry.getName();
                checkEntryTarget(new File(aFile.getAbsoluteFile().getParent() + File.separator), new File(fileName), entry.getName());
                FileOutputStream fos = new FileOutputStream(fileName);
                dest = new BufferedOutputStream(fos, BUFFER);

                while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }

                dest.flush();
                dest.close();
                zipInputStream.close();
                return new File(fileName);
            }
            
            zipInputStream.close();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void deCompressFiles(File zipFile) throws IOException {
        try {
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(zipFile);
            CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(checksum));
            ZipEntry entry;
            
            while ((entry = zipInputStream.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];
           
                // Entries resolve against the working directory, and the check runs before any
                // directory or file is created, so nothing is written for a rejected entry.
                checkEntryTarget(new File("."), new File(entry.getName()), entry.getName());
                File entryFile = new File(entry.getName());
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }
                // Parents are created because a file entry may arrive without, or before, its
                // directory entry; a bare name has no parent.
                if (entryFile.getParentFile() != null) {
                    entryFile.getParentFile().mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(entry.getName());
                dest = new BufferedOutputStream(fos, BUFFER);

                while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }

                dest.flush();
                dest.close();
            }
            
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void checkEntryTarget(File baseDir, File target, String entryName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // Appending the separator keeps look-alike siblings out, e.g. base /data accepts /data/x
        // but not /database/x.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // Canonical paths resolve .. and symbolic links, so an entry ../x under base /data becomes
        // /x and is rejected.
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside of target directory: " + entryName);
        }
    }

    /**
     * Zips every name listed in the working directory into zipFile, one entry per name, and prints
     * each name and the final Adler32 value; exceptions are printed and not passed on.
     */
    private static void multiZip(File zipFile, File fileToCompress) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dFile = new FileOutputStream(zipFile);
            CheckedOutputStream checksum = new CheckedOutputStream(dFile, new Adler32());
            ZipOutputStream zipFileOutputStream = new ZipOutputStream(new BufferedOutputStream(checksum));
            // files from the current directory
            String files[] = (new File(".")).list();
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                System.out.println("Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(files[i]);
                
                zipFileOutputStream.putNextEntry(entry);
                int count;
                
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zipFileOutputStream.write(data, 0, count);
                }
                
                origin.close();
            }
            
            zipFileOutputStream.close();
            // Read after close, so the value covers every byte of the finished archive.
            System.out.println("checksum:                 " + checksum.getChecksum().getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
