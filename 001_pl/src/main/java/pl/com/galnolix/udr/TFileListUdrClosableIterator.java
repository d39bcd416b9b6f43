/*
 * Streams one or more files as a sequence of UdrStruct parts and rebuilds files from such parts.
 * Each getCurrentValue call reads up to MAX_REC_LINES chunks of MAX_REC_SIZE bytes from the
 * current file, hex-encodes each chunk as one string, and returns them with the file name, a part
 * counter and a last-part flag. Callers alternate next() and getCurrentValue(), because next()
 * only tests whether files remain and reading is what moves to the next file. iterator2FileList
 * consumes a whole iterator, while iteratorPart2File writes one part per call and returns the
 * names the caller passes into the next call.
 */
package pl.com.galnolix.udr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;

class TFileListUdrClosableIterator implements UdrClosableIterator {

    /**
     * Bytes per chunk; each chunk becomes twice as many hex characters, e.g. 500 bytes give 1000.
     */
    private int MAX_REC_SIZE = 500;
    /**
     * Chunks per part, so one part carries at most 40 × 500 = 20000 bytes of file data.
     */
    private int MAX_REC_LINES = 40;

    /**
     * Names read in order; locCurrFileNum indexes into this list and equals its size once every
     * file is done.
     */
    private ArrayList<String> locFileNameTab = null;
    private String locBasePath = "";
    private int locCurrFileNum = 0;
    /**
     * Open only while a file is partly read; null between files, which tells getCurrentValue to
     * open the next one.
     */
    private RandomAccessFile locCurrFile = null;
    private int locCurrFilePart = 0;

    public TFileListUdrClosableIterator(String basePath, ArrayList<String> fileNameTab) {
        this.locBasePath = basePath;
        // Appends the platform separator so file names can be concatenated directly onto the base
        // path.
        if (!locBasePath.endsWith(System.getProperty("file.separator"))) {
            locBasePath += System.getProperty("file.separator");
        }
        this.locFileNameTab = fileNameTab;
    }

    public TFileListUdrClosableIterator(String fileName) {
        this.locBasePath = "";
        locFileNameTab = new ArrayList<>();
        locFileNameTab.add(fileName);
    }

    @Override
    public void close() {
        try {
            // Only a file left open mid-read needs closing here; a file read to its end was
            // already closed in getCurrentValue.
            if (locCurrFile != null) {
                locCurrFile.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean next() throws UdrException {
        // Does not advance anything; repeated calls without getCurrentValue give the same answer.
        if (locCurrFileNum < locFileNameTab.size()) {
            //Jeszcze nie ostatni plik -> true
            return true;
        } else {
            //Wszystkie pliki odczytane
            return false;
        }
    }

    private static String byteTab2String(byte[] tab, int len) {
        String s = "";
        // With len of 0 or -1 the loop does not run and the result is an empty string, which is
        // how an end-of-file read is recorded.
        for (int i = 0; i < len; ++i) {
            int c = tab[i];
            // Java bytes are signed, so negative values are shifted into 0..255, e.g. byte -1
            // becomes 255 and prints as FF.
            if (c < 0) {
                c += 256;
            }
            s += String.format("%02X", c);
        }
        return s;
    }

    private static byte[] string2ByteTab(String s) throws Exception {

        // Every byte takes exactly two hex characters, so an odd length cannot be decoded.
        if (s.length() % 2 != 0) {
            throw new Exception("Błędny format tekstu");
        }

        byte[] rec = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; ++i) {
            try {
                // Parses each two-character pair as hex and narrows it to a byte, e.g. "FF" gives
                // 255 and casts to -1, reversing byteTab2String.
                Integer x = Integer.parseInt(s.substring(2 * i, 2 * i + 1 + 1), 16);
                rec[i] = (byte) x.intValue();
            } catch (NumberFormatException e) {
                throw e;
            }
        }

        return rec;
    }

    /**
     *
     * Zwraca aktualna wartość pseudo iteratora z czytanego pliku
     *
     * @return kolejny fragment pliku
     * @throws UdrException
     */
    @Override
    public UdrStruct getCurrentValue() throws UdrException {

        TBasicUdrStruct r = new TBasicUdrStruct();
        TBaseUdrTable linesTab = new TBaseUdrTable(UdrStruct.FieldType.STRING);

        try {
            // A null handle means a new file starts at the current index; otherwise the same file
            // continues and the part number goes up by one.
            if (locCurrFile == null) {
                locCurrFile = new RandomAccessFile(locBasePath + locFileNameTab.get(locCurrFileNum), "r");
                locCurrFilePart = 0;
            } else {
                //W trakcie czytania tego samego pliku
                locCurrFilePart++;
            }

            r.addStringValue("Name", locFileNameTab.get(locCurrFileNum));
            r.addIntegerValue("Part", locCurrFilePart);
            byte[] buff = new byte[MAX_REC_SIZE];
            int n = -1;
            // Reads while chunks come back full and the part has room, e.g. a 20000-byte file
            // fills 40 chunks in part 0, then part 1 reads -1 and holds one empty line.
            do {
                n = locCurrFile.read(buff);
                linesTab.addElement(byteTab2String(buff, n));
            } while (n == buff.length && linesTab.getCount() < MAX_REC_LINES);

            // A read shorter than the buffer marks the end of the file: the handle is closed and
            // cleared and the file index moves on, which is what lets next() return false after
            // the last file.
            if (n != buff.length) {
                //Osiągnięto koniec pliku
                r.addBooleanValue("IsLastPart", true);
                locCurrFile.close();
                locCurrFile = null;
                locCurrFileNum++;
            } else {
                //Nie osiągnięto końca pliku
                r.addBooleanValue("IsLastPart", false);
            }
            r.addTableValue("Lines", linesTab);

        } catch (FileNotFoundException ex) {
            throw new UdrException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new UdrException(ex.getMessage(), ex);
        }

        return r;
    }
    
    private static String getUniqueFileName(String destPath, String fileName) {

        if (!new File(destPath + fileName).exists()) {
            return fileName;
        } else {
            // Wybór podstawowego prefixu i sufiksu nowej nazwy
            int n = fileName.lastIndexOf(".");
            String ext = "";
            String name = fileName;
            if (n >= 0) {
                ext = fileName.substring(n, fileName.length());
                name = fileName.substring(0, n);
            }

            for (int i = 0; i < 1000; ++i) {
                String newFileName = name + "_" + Integer.toString(i) + ext;
                if (!new File(destPath + newFileName).exists()) {
                    return newFileName;
                }
            }
            return null;
        }
    }
    
    /**
     *
     * Zapisuje w katalogu path pliki odczytane z pseudoiteratora
     *
     * @param path
     * @param iter - plikowy pseudoiterator
     * @return lista nazw zapisanych plików
     * @throws java.lang.Exception
     */
    static ArrayList<String> iterator2FileList(String path, UdrClosableIterator iter) throws Exception {

        try {
            String destPath = path;
            if (!destPath.endsWith(System.getProperty("file.separator"))) {
                destPath += System.getProperty("file.separator");
            }

            ArrayList<String> destFileNameTab = new ArrayList<>();
            RandomAccessFile destFile = null;
            String destFileName = "";
            String tmpFileName = "";

            while (iter.next()) {

                UdrStruct r = iter.getCurrentValue();

                // getName keeps only the last path element, so directories in the part's Name
                // never reach the target path.
                String fileName = new File(r.getFieldStringValue("Name")).getName();
                int fileNo = r.getFieldIntegerValue("Part");
                boolean isLast = r.getFieldBooleanValue("IsLastPart");
                UdrTable linesTab = r.getFieldTableValue("Lines");

                //=============================================================
                if (fileNo == 0) {
                    // Part 0 begins a new file: any file still open is closed, a free name is
                    // chosen, and writing goes to that name plus .tmp after removing a leftover
                    // temp file.
                    if (destFile != null) {
                        destFile.close();
                    }

                    //Wybór podstawowego prefixu i sufiksu nowej nazwy
                    tmpFileName = getUniqueFileName(destPath, fileName);

                    //Usunięcie istniejącego poprzednio temporalnego pliku ładowania
                    if ((new File(destPath + tmpFileName + ".tmp")).exists()) {
                        (new File(destPath + tmpFileName + ".tmp")).delete();
                    }
                    destFile = new RandomAccessFile(destPath + tmpFileName + ".tmp", "rw");
                    destFileName = fileName;
                    //=============================================================
                }

                for (int i = 0; i < linesTab.getCount(); ++i) {
                    // Each hex line is decoded back into its bytes and written in order to the
                    // temp file.
                    destFile.write(string2ByteTab((String) linesTab.getValue(i)));
                }

                // On the last part the temp file is closed and renamed, so the final name appears
                // only once every part was written.
                if (isLast) {
                    destFile.close();
                    (new File(destPath + tmpFileName + ".tmp")).renameTo(new File(destPath + tmpFileName));
                    destFileNameTab.add(destFileName);
                    destFile = null;
                }
            }

            return destFileNameTab;
        } catch (UdrException ex) {
            // Failures are rethrown as ESqlDbException, and the finally block closes the iterator
            // whether or not reading succeeded.
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (iter != null) {
                iter.close();
            }
        }
    }

    /**
     *
     * Zapisuje w katalogu path jeden element z pseudoiteratora podczas
     * jednego wywołania.
     *
     * Parametry wejściowe (STRUCT):
     *   StructValue IteratorPart
     *     IntegerValue Part
     *     BooleanValue IsLastPart
     *     StringValue Name
     *     TableValue Lines [STRING]
     *   StringValue DestFileName -- dla kolejnych fragmentów
     *   StringValue TmpFileName  -- dla kolejnych fragmentów
     *
     * Parametry wyjściowe (STRUCT):
     *   BooleanValue Finished
     *   StringValue DestFileName
     *   StringValue TmpFileName
     *
     * @param path
     * @param iteratorPart
     * @return stan zapisu pliku
     * @throws java.lang.Exception
     */
    static UdrStruct iteratorPart2File(String path, UdrStruct iteratorPart) throws Exception {

        try {
            TBasicUdrStruct r = new TBasicUdrStruct();

            String destPath = path;
            if (!destPath.endsWith(System.getProperty("file.separator"))) {
                destPath += System.getProperty("file.separator");
            }

            RandomAccessFile destFile = null;
            String destFileName = "";
            String tmpFileName = "";

            // The part itself is nested under IteratorPart; names for a continuing file come from
            // the outer struct.
            UdrStruct part = iteratorPart.getFieldStructValue("IteratorPart");
            String fileName = new File(part.getFieldStringValue("Name")).getName();
            int fileNo = part.getFieldIntegerValue("Part");
            boolean isLast = part.getFieldBooleanValue("IsLastPart");
            UdrTable linesTab = part.getFieldTableValue("Lines");

            //=============================================================
            if (fileNo == 0) {
                //Wybór podstawowego prefixu i sufiksu nowej nazwy
                destFileName = destPath + getUniqueFileName(destPath, fileName);
                // Part 0 picks a free name and keeps its temp file beside it with .tmp added,
                // deleting a stale temp file of that name.
                tmpFileName = destFileName + ".tmp";

                //Usunięcie istniejącego poprzednio temporalnego pliku ładowania
                File f = new File(tmpFileName);
                if (f.exists()) {
                    f.delete();
                }
            } else {
               // Later parts reuse the names returned by the previous call; only their last path
               // element is kept and joined to destPath, so both resolve inside the target
               // directory.
               destFileName = destPath + new File(iteratorPart.getFieldStringValue("DestFileName")).getName();
               tmpFileName = destPath + new File(iteratorPart.getFieldStringValue("TmpFileName")).getName();
            }
            //=============================================================

            destFile = new RandomAccessFile(tmpFileName, "rw");
            // A file opened in rw mode starts at position 0, so seeking to its length appends this
            // part after the earlier ones instead of overwriting them.
            destFile.seek(destFile.length());
            for (int i = 0; i < linesTab.getCount(); ++i) {
                destFile.write(string2ByteTab((String) linesTab.getValue(i)));
            }
            destFile.close();

            if (isLast) {
                (new File(tmpFileName)).renameTo(new File(destFileName));
            }

            // These full paths are what the caller sends back as DestFileName and TmpFileName with
            // the next part, and Finished tells it the file is complete.
            r.addStringValue("DestFileName", destFileName);
            r.addStringValue("TmpFileName", tmpFileName);
            r.addBooleanValue("Finished", isLast);

            return r;

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

}
