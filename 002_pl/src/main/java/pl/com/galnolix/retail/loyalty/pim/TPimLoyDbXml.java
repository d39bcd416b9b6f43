/*
 * Stores each loyalty transaction as its own XML file in a working directory and lists those files
 * back as the transactions still waiting to be sent. saveTransaction writes a file named from the
 * receipt system number, and getUnsentTransactions parses every matching file and rebuilds a
 * TPimLoyTransactionInfo from it. A transaction whose stored checksum does not match is passed to
 * setTransactionError, which copies it into the errors subdirectory and removes the working file.
 * setTransactionSent simply deletes the working file. initialize must run first so that both
 * directories exist, and the public methods are synchronized on the instance.
 */
package pl.com.galnolix.retail.loyalty.pim;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Klasa implementująca prosty XML-owy format zapisu danych transakcji. Każda
 * transakcja jest zapamiętywa w oddzielnym pliku XML.
 */
class TPimLoyDbXml implements IPimLoyDb {

    /**
     * Working directory holding the pending "tr_<receipt>.xml" files; only this directory is
     * scanned for unsent transactions.
     */
    private File wDir;
    /**
     * Subdirectory of wDir for rejected transactions; files placed here are never read back by
     * this class.
     */
    private File errDir;

    /**
     * Written into every file as the "file-version" element; the reader does not check it.
     */
    private static final String FILE_VERSION = "1";

    private IEventJournal log;

    /**
     * Konstruktor.
     *
     * @param log logger
     * @param workPath katalog główny
     * @param workDir podkatalog roboczy
     * @throws ELoyaltyException
     */
    public TPimLoyDbXml(String workPath, String workDir, IEventJournal log) throws ELoyaltyException {
        this.log = log;

        // Appends a separator only when one is missing, so "C:\pos" and "C:\pos\" both give the
        // same parent for workDir.
        String workingPath;
        if (workPath.endsWith(File.separator)) {
            workingPath = workPath;
        } else {
            workingPath = workPath + File.separator;
        }
        this.wDir = new File(workingPath, workDir);
        this.errDir = new File(this.wDir, "errors");

    }

    /**
     * Tworzy katalogi robocze i wczytuje zapisane transakcje.
     */
    @Override
    public void initialize() throws ELoyaltyException {
        this.log.logEvent(Level.FINEST, "-> TPimLoyDbXml.initialize()");
        // The return value of mkdirs is not checked, so a directory that cannot be created only
        // shows up later as a write or read failure.
        if (!wDir.exists()) {
            wDir.mkdirs();
        }
        if (!errDir.exists()) {
            errDir.mkdirs();
        }
        // The result is discarded; the scan runs here so that files with a bad checksum are moved
        // to errDir at start-up and any unreadable file makes initialize throw.
        this.readUnsentTransactions();
        this.log.logEvent(Level.FINEST, "<- TPimLoyDbXml.initialize()");
    }

    /**
     * Zapisuje dane o transakcji. Zwraca indetyfikator zapisanej transakcji.
     *
     * @param ti Informacje o transakcji
     * @return Identyfikator zapisanej transakcji.
     * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
     */
    @Override
    public synchronized String saveTransaction(TPimLoyTransactionInfo ti) throws ELoyaltyException {

        this.log.logEvent(Level.FINEST, "-> TPimLoyDbXml.saveTransaction()");

        // The name depends only on the receipt system number, e.g. receipt "A123" gives
        // "tr_A123.xml", so the same receipt always maps to the same file.
        String saveFileName = String.format("%s%s.%s", "tr_", ti.getReceiptSystemNumber(), "xml");
        File saveFile = new File(this.wDir, saveFileName);
        // An existing file is left untouched, so a second save of the same receipt keeps the first
        // data.
        if (saveFile.exists()) {
            this.log.logEvent(Level.FINEST, String.format("Plik %s już istnieje. Pomijam zapis.", saveFileName));
        } else {
            this.saveTransaction(ti, saveFile);
        }
        this.log.logEvent(Level.FINEST, "<- TPimLoyDbXml.saveTransaction()");
        // The file name is returned in both cases, including when the write was skipped.
        return saveFileName;
    }

    /**
     * Writes the whole document as UTF-8 to destinationFile and overwrites any existing file;
     * every failure is wrapped in ELoyaltyException carrying the absolute path.
     */
    private void saveTransaction(TPimLoyTransactionInfo ti, File destinationFile) throws ELoyaltyException {
        TXMLElement xmlDocument = new TXMLElement("pimTransaction", "");
        // The transaction data sits under a "pimTransaction" root, next to "file-version"; the
        // reader looks for the "transactionInfo" subelement.
        xmlDocument.addSubElement(new TXMLElement("file-version", TPimLoyDbXml.FILE_VERSION));
        xmlDocument.addSubElement(ti.toXml());

        TXMLHandler xmlHandler = new TXMLHandler();

        try {
            FileOutputStream fos = new FileOutputStream(destinationFile);
            xmlHandler.writeXMLDocument(xmlDocument, fos, "UTF-8");
            fos.close();
        } catch (Exception ex) {
            throw new ELoyaltyException("Błąd zapisu transakcji w pliku archiwum: " + destinationFile.getAbsolutePath(), ex);
        }
    }

    /**
     * Zwraca listę transakcji, które nie zostały jeszcze poprawnie wysłane.
     *
     * @return Lista transakcji, które powinny być wysłane. Może być pusta gdy
     * nie ma żadnych zapisanych transakcji.
     * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
     */
    @Override
    public synchronized List<TPimLoyTransactionInfo> getUnsentTransactions() throws ELoyaltyException {
        return this.readUnsentTransactions();
    }

    /**
     * Parses every "tr_*.xml" file in wDir in the order listFiles returns them. Matching checksums
     * are added to the result, and mismatches are moved to errDir and logged as SEVERE. An
     * exception on any file stops the whole scan, so one malformed file blocks the rest.
     */
    private List<TPimLoyTransactionInfo> readUnsentTransactions() throws ELoyaltyException {
        List<TPimLoyTransactionInfo> retTransactions = new ArrayList<TPimLoyTransactionInfo>();

        if (wDir.exists()) {

            File[] trFiles = wDir.listFiles(new TXMLFileFilter("tr_"));
            for (File trFile : trFiles) {
                try {
                    TXMLHandler hndlr = new TXMLHandler();
                    // A new reader and handler are created per file, so no parse state carries
                    // over between files.
                    XMLReader reader = XMLReaderFactory.createXMLReader();
                    try {
                        // Turns off resolution of external entities in the transaction files;
                        // parsers that do not support these features are used unchanged.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ex) {
                        // parser bez obsługi tych ustawień
                    }
                    reader.setContentHandler(hndlr);
                    reader.setErrorHandler(hndlr);

                    InputStream fis = new FileInputStream(trFile);
                    reader.parse(new InputSource(fis));

                    IXMLElement trElement = hndlr.getRootElement().getSubelement("transactionInfo");

                    String receiptSysNum = trElement.getSubelementValueNoThrow("receiptSysNum");
                    String receiptDate = trElement.getSubelementValueNoThrow("receiptDate");
                    // A missing or non-numeric value here throws NumberFormatException, which the
                    // outer catch turns into ELoyaltyException.
                    int receiptBrutto = Integer.parseInt(trElement.getSubelementValueNoThrow("receiptBruttoValue"));
                    int posNumber = Integer.parseInt(trElement.getSubelementValueNoThrow("posNumber"));
                    String cardCode = trElement.getSubelementValueNoThrow("cardCode");
                    int points = Integer.parseInt(trElement.getSubelementValueNoThrow("points"));
                    // Parses firstSendTime in the same "yyyy-MM-dd HH:mm:ss.SSS" pattern
                    // TPimLoyTransactionInfo.toXml writes, then converts it to epoch milliseconds.
                    long firstSendTimestamp = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", trElement.getSubelementValueNoThrow("firstSendTime")).getTime().getTime();
                    String error = trElement.getSubelementValueNoThrow("error");
                    String checksum = trElement.getSubelementValueNoThrow("checksum");

                    // Only the exact marker "fullOffline" restores the offline flag; an error
                    // message or an empty value leaves it false.
                    boolean isCardOfflined = false;
                    if ("fullOffline".equals(error)) {
                        isCardOfflined = true;
                    }

                    // The award code is not stored in the file, so a reloaded transaction always
                    // has a null award code.
                    TPimLoyTransactionInfo trInfo = new TPimLoyTransactionInfo(cardCode, receiptSysNum, receiptDate, posNumber, receiptBrutto, points, firstSendTimestamp, isCardOfflined, null);

                    // The checksum is recomputed from the reloaded fields; because the error field
                    // is still null here, the check passes only for files written without an
                    // error.
                    if (checksum.equals(trInfo.getCheckSum())) {
                        retTransactions.add(trInfo);
                    } else {

                        // Moves the file out of the working set, so it will not be offered for
                        // sending again.
                        this.setTransactionError(trInfo, IPimLoyDb.PimDbError.InvalidChecksum);
                        String logMsg = String.format("%s: %s", IPimLoyDb.PimDbError.InvalidChecksum.getMessage(), trInfo.getReceiptSystemNumber());
                        this.log.logEvent(Level.SEVERE, logMsg);
                    }

                    fis.close();
                } catch (Exception ex) {
                    throw new ELoyaltyException("Błąd odczytu pliku transakcji: " + trFile, ex);
                }
            }
        }

        return retTransactions;
    }

    /**
     * Ustawia informację, że transakcja została poprawnie przesłana.
     *
     * @param trInfo Dane o transakcji
     */
    @Override
    public synchronized void setTransactionSent(TPimLoyTransactionInfo trInfo) {
        this.log.logEvent(Level.FINEST, "-> TPimLoyDbXml.setTransactionSent()");
        // Builds the same name saveTransaction used, so the file is found from the receipt system
        // number alone.
        String fileName = String.format("%s%s.%s", "tr_", trInfo.getReceiptSystemNumber(), "xml");
        File deleteFile = new File(this.wDir, fileName);
        // A missing file is ignored, so reporting the same transaction as sent twice does nothing.
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
        this.log.logEvent(Level.FINEST, "<- TPimLoyDbXml.setTransactionSent()");
    }

    @Override
    public synchronized void setTransactionError(TPimLoyTransactionInfo trInfo, PimDbError error) {
        this.log.logEvent(Level.FINEST, "-> TPimLoyDbXml.setTransactionError()");
        // The error is set before saving so that the copy in errDir carries the error message and
        // a checksum that counts the error flag.
        trInfo.setError(error);

        String logMsg = String.format("Transaction: %s, CardCode: %s, error: %s", trInfo.getReceiptSystemNumber(),
                trInfo.getCardCode(), error.getMessage(), trInfo);
        this.log.logEvent(Level.FINE, logMsg);

        String fileName = String.format("%s%s.%s", "tr_", trInfo.getReceiptSystemNumber(), "xml");
        File errFile = new File(this.errDir, fileName);
        File deleteFile = new File(this.wDir, fileName);

        // A write failure is only logged, and the working file below is deleted either way.
        try {
            this.saveTransaction(trInfo, errFile);
        } catch (ELoyaltyException ex) {
            this.log.logEvent(Level.SEVERE, ex.getMessage(), ex);
        }
        if (deleteFile.exists()) {
            deleteFile.delete();
        }

        this.log.logEvent(Level.FINEST, "<- TPimLoyDbXml.setTransactionError()");
    }

    /**
     * Accepts only names that start with the given prefix and end in ".xml", e.g. "tr_A123.xml"
     * but not "tr_A123.xml.tmp".
     */
    private class TXMLFileFilter implements FileFilter {

        private final String prefix;

        TXMLFileFilter(String aPrefix) {
            this.prefix = aPrefix;
        }

        @Override
        public boolean accept(File pathname) {

            if (pathname != null && pathname.getName().startsWith(this.prefix) && pathname.getName().endsWith(".xml")) {
                return true;
            } else {
                return false;
            }
        }

    }
}
