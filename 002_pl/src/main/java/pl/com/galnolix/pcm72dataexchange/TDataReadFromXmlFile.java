/*
 * Reads back a file that holds several XML documents one after another, each starting on a line
 * that begins with <?xml, and hands them out one UDR struct at a time. readIterator() returns
 * every document as a struct with its Description, LocalData and TransmittedData, the layout
 * TDataWriteToXmlFile.sendUdr writes. readIterator(name) returns only documents whose line after
 * the <?xml line contains Description="name". Both iterators read the file line by line through a
 * UTF-8 reader as next() is called. They keep the <?xml line that ended one document for the next
 * call and must be closed to release the file.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

public class TDataReadFromXmlFile {

    protected String locFileName = "";
    private IUdrIdentifierConverter locIdConv;

    public TDataReadFromXmlFile(String fileName) {
        super();
        locFileName = fileName;
        locIdConv = UdrChannelFactory.createIdConverter();
    }

    /**
     * A missing file gives an iterator whose next() returns false at once instead of an error;
     * other failures are rethrown wrapped in Exception.
     */
    public UdrClosableIterator readIterator() throws Exception {
        try {
            File locFile = new File(locFileName);
            if (locFile.exists() == false) {
                return new TLocUdrClosableIterator(null);
            }
            return new TLocUdrClosableIterator(locFile);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public UdrClosableIterator readIterator(String aDescriptionName) throws Exception {
        try {
            File locFile = new File(locFileName);
            if (locFile.exists() == false) {
                return new TLocUdrClosableIteratorDesc(null, aDescriptionName);
            }
            return new TLocUdrClosableIteratorDesc(locFile, aDescriptionName);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    protected class TLocUdrClosableIterator implements UdrClosableIterator {

        private File locFile = null;
        private BufferedReader locRdr = null;
        private UdrStruct locCurrVal = null;
        /**
         * A line starting with this pattern marks the start of a document.
         */
        private String locXmlPatt = "<?xml";
        /**
         * Holds the line that ended the previous document, which is the first line of the next
         * one; it becomes null at end of file.
         */
        private String locLastReadLine = "";
        /**
         * Keeps the opening <?xml line of the file from being taken as the end of the first
         * document.
         */
        private boolean locIsFirstLine = true;

        public TLocUdrClosableIterator(File aFile) throws Exception {
            super();
            locFile = aFile;
            // brak pliku: iterator pusty
            if (locFile != null) {
                locRdr = new BufferedReader(new InputStreamReader(new FileInputStream(locFile), "UTF-8"));
            }
        }

        @Override
        public void close() {
            try {
                if (locRdr != null) {
                    locRdr.close();
                }
            } catch (final Throwable ignore) {
                // Do nothing
            }
        }

        @Override
        public String getSql() {
            // No SQL backs this iterator, so an empty string is returned.
            return "";
        }

        @Override
        public UdrStruct getCurrentValue() throws UdrException {
            return locCurrVal;
        }

        @Override
        public boolean next() throws UdrException {
            try {
                if (locRdr == null) {
                    return false;
                }
                String locResString = "";
                // For lines '<?xml a?>', '<x/>', '<?xml b?>', '<y/>', the first call returns
                // '<?xml a?><x/>' and the second '<?xml b?><y/>'. The third finds a null held line
                // and an empty buffer and returns false.
                if (locLastReadLine != null) {
                    locResString = locLastReadLine;
                }
                while (true) {
                    locLastReadLine = locRdr.readLine();
                    if (locLastReadLine == null || !locIsFirstLine && locLastReadLine.startsWith(locXmlPatt)) {
                        break;
                    }
                    // Lines are joined without line breaks, so newlines inside a document are
                    // dropped.
                    locResString = locResString + locLastReadLine;
                    locIsFirstLine = false;
                }
                if (locResString.length() == 0) {
                    return false;
                }
                // The packet is imported whole, and its LocalData and TransmittedData structs are
                // placed in a new struct next to the packet description.
                IUdrPacket locUdrPacket = UdrChannelFactory.importUdrFull(locIdConv, new ByteArrayInputStream(locResString.getBytes("UTF-8")));
                TBasicUdrStruct locRes = new TBasicUdrStruct();
                locRes.addStringValue("Description", locUdrPacket.getDesc());

                locRes.addStructValue("LocalData", locUdrPacket.getData().getFieldStructValue("LocalData"));
                locRes.addStructValue("TransmittedData", locUdrPacket.getData().getFieldStructValue("TransmittedData"));
                locCurrVal = locRes;
                return true;
            } catch (final Throwable e) {
                throw new UdrException(e.getMessage(), e);
            }
        }
    }

    protected class TLocUdrClosableIteratorDesc implements UdrClosableIterator {

        private File locFile = null;
        private BufferedReader locRdr = null;
        private UdrStruct locCurrVal = null;
        private String locXmlPatt = "<?xml";
        private String locLastReadLine = "";
        private String locSearchedDescription;

        public TLocUdrClosableIteratorDesc(File aFile, String aDescriptionName) throws Exception {
            super();
            locFile = aFile;
            // brak pliku: iterator pusty
            if (locFile != null) {
                locRdr = new BufferedReader(new InputStreamReader(new FileInputStream(locFile), "UTF-8"));
            }
            // The searched text includes the quotes, so Description="A" does not match a document
            // whose description is AB.
            locSearchedDescription = "Description=\"" + aDescriptionName + "\"";
        }

        @Override
        public void close() {
            try {
                if (locRdr != null) {
                    locRdr.close();
                }
            } catch (final Throwable ignore) {
                // Do nothing
            }
        }

        @Override
        public String getSql() {
            return "";
        }

        @Override
        public UdrStruct getCurrentValue() throws UdrException {
            return locCurrVal;
        }

        @Override
        public boolean next() throws UdrException {
            try {
                if (locRdr == null) {
                    return false;
                }
                boolean locIsDescIter = false;
                String locResString = "";
                while (true) {
                    String locNextLine = locRdr.readLine();
                    // A document is chosen when a <?xml line is followed directly by a line
                    // containing the searched description; the held <?xml line then starts the
                    // buffer.
                    if (locLastReadLine != null && locLastReadLine.startsWith(locXmlPatt) && locNextLine != null && locNextLine.contains(locSearchedDescription)) {
                        locIsDescIter = true;
                        locResString = locLastReadLine;
                    }
                    locLastReadLine = locNextLine;
                    // After a match, the next <?xml line ends the document and stays in
                    // locLastReadLine for the next call; documents that do not match are skipped
                    // line by line.
                    if (locNextLine == null || locIsDescIter && locNextLine.startsWith(locXmlPatt)) {
                        break;
                    }
                    if (locIsDescIter) {
                        locResString = locResString + locNextLine;
                    }
                }
                // Reaching end of file without a match leaves the buffer empty, so next() returns
                // false.
                if (locResString.length() == 0) {
                    return false;
                }
                // Unlike the plain iterator, the imported struct is returned as it is, without the
                // Description, LocalData and TransmittedData wrapper.
                locCurrVal = UdrChannelFactory.importUdr(locIdConv, new ByteArrayInputStream(locResString.getBytes("UTF-8")));
                return true;
            } catch (final Throwable e) {
                throw new UdrException(e.getMessage(), e);
            }
        }
    }
}
