/*
 * Runs each print job on its own worker thread while the calling thread waits on a blocking
 * progress listener, and loads XML print templates from a directory fixed at construction. Each
 * print call builds a Runnable that calls either the general document printer or the matrix
 * printer. The Runnable stores any failure in its locE field and releases the listener in a
 * finally block, and the caller then rethrows, logs and wraps that failure. Every template read
 * first tries the file built by getFormatFileName. If that read fails, the template is written to
 * that path so later reads find it, and a format built in code is returned.
 */
package pl.com.galnolix.documentprinting.devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormatSaving;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.notfiscalsprinter.TFactoryNotFiscalPrinter;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;

/**
 * Kontrolka do wydruku dokumentów zgodnie z formularzami XML
 */
class TDocumentPrintManager implements IDocumentPrintManager {

    private final IDocumentPrinter printer;

    /**
     * Null when the three-argument constructor is used; the matrix printDocument checks this
     * before it starts any thread.
     */
    private final TMatrixPrinter matrixPrinter;

    private final IEventJournal eventLog;

    /**
     * Only returned by useMatrixPrinter; neither print path in this class reads it to choose a
     * printer.
     */
    private final boolean cfgUseMatrixPrinter;

    /**
     * After construction this always ends with the platform file separator, so names can be
     * appended directly; for example "forms" on Linux becomes "forms/".
     */
    private String formatFilesPath;

    /**
     * Carries one general print job off the caller's thread and hands its outcome back through
     * locE once the listener is released.
     */
    private class RunPrinting implements Runnable {

        /**
         * Stays null on success and otherwise holds the thrown checked exception or a wrapped
         * runtime exception; printDocument reads it only after block() returns.
         */
        EDocumentPrintingException locE = null;

        private final IDocumentPrintData locPrnData;

        private final boolean locAsTemplate;

        private final ProgressListener locListener;

        private final IDocumentFormat locFormat;
        
        private final boolean fitToPageWidth;
        
        RunPrinting(IDocumentFormat aFormat, IDocumentPrintData aPrnData, boolean aAsTemplate,
                final ProgressListener aListener) {

            locPrnData = aPrnData;

            locListener = aListener;

            locAsTemplate = aAsTemplate;

            locFormat = aFormat;
            
            // Read from the format in the constructor, so it runs on the caller's thread before
            // the worker starts.
            fitToPageWidth = locFormat.getFitToPageWidth();
        }

        @Override
        public void run() {
            try {
                // Always asks the printer for exactly one copy.
                printer.printDocument(locFormat, locPrnData, 1, locAsTemplate, fitToPageWidth);
            } catch (EDocumentPrintingException ex) {
                locE = ex;
            } catch (RuntimeException ex) {
                // Wrapping keeps the original message and cause, so the waiting caller deals with
                // a single checked exception type.
                locE = new EDocumentPrintingException(ex.getMessage(), ex);
            } finally {
                // Releasing in finally lets the waiting caller continue after success and failure
                // alike, including unexpected runtime errors.
                locListener.release();
            }
        }
    }

    /**
     * Same hand-off pattern as RunPrinting, but it drives the matrix printer and passes no
     * template or fit-to-width options.
     */
    private class RunMatrixPrinting implements Runnable {

        EDocumentPrintingException locE = null;

        private final IDocumentPrintData locPrnData;

        private final ProgressListener locListener;

        private final TMatrixFormat locFormat;

        RunMatrixPrinting(TMatrixFormat aFormat, IDocumentPrintData aPrnData,
                final ProgressListener aListener) {

            locPrnData = aPrnData;

            locListener = aListener;

            locFormat = aFormat;
        }

        @Override
        public void run() {
            try {
                matrixPrinter.printDocument(locFormat, locPrnData);
            } catch (EDocumentPrintingException ex) {
                locE = ex;
            } catch (RuntimeException ex) {
                locE = new EDocumentPrintingException(ex.getMessage(), ex);
            } finally {
                locListener.release();
            }
        }
    }

    /**
     * Builds a manager without a matrix printer: matrix printing then always fails with an
     * exception, and useMatrixPrinter reports false.
     */
    TDocumentPrintManager(IDocumentPrinter mPrinter, String mFormatPath,
            IEventJournal mLog) {

        printer = mPrinter;

        matrixPrinter = null;

        cfgUseMatrixPrinter = false;

        eventLog = mLog;

        // A null path throws NullPointerException here, before any other setup runs.
        formatFilesPath = new String(mFormatPath);

        String fSeparator = System.getProperty("file.separator");
        if (!formatFilesPath.endsWith(fSeparator)) {
            formatFilesPath += fSeparator;
        }

        (new File(formatFilesPath)).mkdirs();
    }

    /**
     * Full constructor; the matrix printer and the flag are stored independently, so the flag can
     * be true while the printer is null.
     */
    TDocumentPrintManager(IDocumentPrinter mPrinter, TMatrixPrinter mMatrixPrinter,
            String mFormatPath, IEventJournal mLog, boolean mUseMatrixPrinter) {

        printer = mPrinter;

        matrixPrinter = mMatrixPrinter;

        cfgUseMatrixPrinter = mUseMatrixPrinter;

        eventLog = mLog;

        formatFilesPath = new String(mFormatPath);

        String fSeparator = System.getProperty("file.separator");
        if (!formatFilesPath.endsWith(fSeparator)) {
            formatFilesPath += fSeparator;
        }

        (new File(formatFilesPath)).mkdirs();
    }

    @Override
    public void printDocument(IDocumentFormat aFormat, IDocumentPrintData aPrnData,
            boolean aAsTemplate, BlockingProgressListener aListener) throws EDocumentPrintingException {
        try {

            RunPrinting fRunOperation = new RunPrinting(aFormat, aPrnData, aAsTemplate, aListener);
            // Starts a new thread for every call, with no pooling; the worker reaches this
            // object's printer field through the inner-class reference.
            new Thread(fRunOperation).start();

            // The caller waits here until the worker releases the listener; an
            // EBlockingOperationAborted from this wait is logged and wrapped the same way as a
            // print failure.
            aListener.block();

            // Thrown inside the try so the catch below logs it once and wraps it again; the
            // caller's exception therefore has the worker's exception as its cause.
            if (fRunOperation.locE != null) {
                // W wyniku danej operacji został zarejestrowany komunikat systemowy
                throw fRunOperation.locE;
            }
        } catch (EDocumentPrintingException ex) {
            eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas wydruku dokumentu", ex);
            throw new EDocumentPrintingException("B\u0142\u0105d podczas wydruku dokumentu", ex);
        } catch (EBlockingOperationAborted ex) {
            eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas wydruku dokumentu", ex);
            throw new EDocumentPrintingException("B\u0142\u0105d podczas wydruku dokumentu", ex);
        }
    }

    @Override
    public void printDocument(TMatrixFormat aFormat, IDocumentPrintData aPrnData,
            BlockingProgressListener aListener) throws EDocumentPrintingException {

        // Thrown before the try block, so this failure is not written to the event log.
        if (matrixPrinter == null) {
            throw new EDocumentPrintingException("Niezdefiniowana drukarka ig\u0142owa");
        }

        try {
            RunMatrixPrinting fRunOperation = new RunMatrixPrinting(aFormat, aPrnData, aListener);
            new Thread(fRunOperation).start();

            aListener.block();

            if (fRunOperation.locE != null) {
                // W wyniku danej operacji został zarejestrowany komunikat systemowy
                throw fRunOperation.locE;
            }
        } catch (EDocumentPrintingException ex) {
            eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas wydruku dokumentu", ex);
            throw new EDocumentPrintingException("B\u0142\u0105d podczas wydruku dokumentu", ex);
        } catch (EBlockingOperationAborted ex) {
            eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas wydruku dokumentu", ex);
            throw new EDocumentPrintingException("B\u0142\u0105d podczas wydruku dokumentu", ex);
        }
    }

    /**
     * If the file can't be read, defaultFormat is saved under aName and returned, so the next call
     * reads it from disk; a failed save is only logged by savePrintFormat.
     */
    @Override
    public IDocumentFormat readPrintFormat(String aName, IDocumentFormat defaultFormat) {
        IDocumentFormat mResult = null;

        try {
            mResult = TDocumentFormatFactory.readFormatFromFile(getFormatFileName(aName));
        } catch (EDocumentPrintingException e) {
            eventLog.logEvent(Level.INFO, "Brak szablonu: " + getFormatFileName(aName));
            savePrintFormat(defaultFormat, aName);
            eventLog.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + aName + ".xml");
            mResult = defaultFormat;
        }
        return mResult;
    }

    /**
     * Odczyt szablonu wydruku z kodu programu
     *
     * @param aName nazwa szablonu do odczytania
     *
     * @return szablon odczytany z pliku lub utworzony w kodzie programu
     */
    @Override
    public IDocumentFormat readPrintFormat(String aResourceName, String aName) {

        // aName picks the template file, while aResourceName picks both the bundled classpath
        // resource and the format that the factory builds in code.
        IDocumentFormat mResult;
        try {
            mResult = TDocumentFormatFactory.readFormatFromFile(getFormatFileName(aName));
        } catch (EDocumentPrintingException e) {
            eventLog.logEvent(Level.INFO, "Brak szablonu: " + getFormatFileName(aName));
            try {
                // Bundled templates are always looked up under the fixed notfiscalsprinter/formats
                // resource folder.
                InputStream f0 = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aResourceName + ".xml");
                FileOutputStream f1 = new FileOutputStream(getFormatFileName(aName));
                if (f0.available() != 0) {
                    // The buffer is sized from available(), and the loop keeps reading until end
                    // of stream, so a larger resource is copied in several chunks.
                    byte[] buffer = new byte[f0.available()];
                    int n;
                    while ((n = f0.read(buffer)) != -1)
                        f1.write(buffer, 0, n);
                }
                eventLog.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + aName + ".xml");
            } catch (Throwable ex) {
                eventLog.logEvent(Level.WARNING, "B\u0142\u0105d utworzenia pliku " + aName + ".xml");
            }
            // The returned format always comes from the factory, not from the file just copied,
            // even when the copy succeeded.
            mResult = TFactoryNotFiscalPrinter.createPrintFormat(aResourceName);
        }
        return mResult;
    }
    
    /**
     * One name serves as the file name, the resource name and the factory key.
     */
    @Override
    public IDocumentFormat readPrintFormat(String aName) {

        IDocumentFormat mResult = null;

        try {
            mResult = TDocumentFormatFactory.readFormatFromFile(getFormatFileName(aName));
        } catch (EDocumentPrintingException e) {
            eventLog.logEvent(Level.INFO, "Brak szablonu: " + getFormatFileName(aName));
            try {
                InputStream f0 = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aName + ".xml");
                FileOutputStream f1 = new FileOutputStream(getFormatFileName(aName));
                if (f0.available() != 0) {
                    byte[] buffer = new byte[f0.available()];
                    int n;
                    while ((n = f0.read(buffer)) != -1)
                        f1.write(buffer, 0, n);
                }
                eventLog.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + aName + ".xml");
            } catch (Throwable ex) {
                eventLog.logEvent(Level.WARNING, "B\u0142\u0105d utworzenia pliku " + aName + ".xml");
            }
            mResult = TFactoryNotFiscalPrinter.createPrintFormat(aName);
        }
        return mResult;
    }

    /**
     * Odczyt szablonu wydruku igłowego
     *
     * @param aName nazwa szablonu do odczytania
     *
     * @return szablon odczytany z pliku lub utworzony w kodzie programu
     */
    @Override
    public TMatrixFormat readMatrixPrintFormat(String aName) {

        TMatrixFormat mResult;
        try {
            // Matrix templates are parsed by TMatrixFormatSaving instead of
            // TDocumentFormatFactory; the fallback path matches the general readers but builds the
            // format with createMatrixFormat.
            mResult = TMatrixFormatSaving.readFormatFromFile(getFormatFileName(aName));
        } catch (EDocumentPrintingException e) {
            eventLog.logEvent(Level.INFO, "Brak szablonu: " + getFormatFileName(aName));
            try {
                InputStream f0 = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aName + ".xml");
                FileOutputStream f1 = new FileOutputStream(getFormatFileName(aName));
                if (f0.available() != 0) {
                    byte[] buffer = new byte[f0.available()];
                    int n;
                    while ((n = f0.read(buffer)) != -1)
                        f1.write(buffer, 0, n);
                }
                eventLog.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + aName + ".xml");
            } catch (Throwable ex) {
                eventLog.logEvent(Level.WARNING, "B\u0142\u0105d utworzenia pliku " + aName + ".xml");
            }
            mResult = TFactoryNotFiscalPrinter.createMatrixFormat(aName);
        }
        return mResult;
    }

    /**
     * Odczyt szablonu wydruku igłowego z kodu programu
     *
     * @param aName nazwa szablonu do odczytania
     *
     * @return szablon odczytany z pliku lub utworzony w kodzie programu
     */
    @Override
    public TMatrixFormat readMatrixPrintFormat(String aName, String aResourceName) {

        // The parameter order is the reverse of readPrintFormat(String, String): here the file
        // name comes first and the resource name second.
        TMatrixFormat mResult;
        try {
            mResult = TMatrixFormatSaving.readFormatFromFile(getFormatFileName(aName));
        } catch (EDocumentPrintingException e) {
            eventLog.logEvent(Level.INFO, "Brak szablonu: " + getFormatFileName(aName));
            try {
                InputStream f0 = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aResourceName + ".xml");
                FileOutputStream f1 = new FileOutputStream(getFormatFileName(aName));
                if (f0.available() != 0) {
                    byte[] buffer = new byte[f0.available()];
                    int n;
                    while ((n = f0.read(buffer)) != -1)
                        f1.write(buffer, 0, n);
                }
                eventLog.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + aName + ".xml");
            } catch (Throwable ex) {
                eventLog.logEvent(Level.WARNING, "B\u0142\u0105d utworzenia pliku " + aName + ".xml");
            }
            mResult = TFactoryNotFiscalPrinter.createMatrixFormat(aResourceName);
        }
        return mResult;
    }

    /**
     * Write failures are logged and swallowed, so callers such as readPrintFormat(String,
     * IDocumentFormat) continue as if the save succeeded.
     */
    @Override
    public void savePrintFormat(IDocumentFormat aFormat, String aName) {
        try {
            TDocumentFormatFactory.saveFormatToFile(aFormat, getFormatFileName(aName));
        } catch (EDocumentPrintingException e) {
            eventLog.logEvent(Level.WARNING, "B\u0142\u0105d podczas zapisu szablonu dokumentu do pliku", e);
        }
    }

    /**
     * Zwraca true, jeśli w konfiguracji włączono użycie drukarki igłowej
     */
    @Override
    public boolean useMatrixPrinter() {
        return cfgUseMatrixPrinter;
    }

    /**
     * Example: with formatFilesPath "/opt/forms/" and aName "invoice", this returns
     * "/opt/forms/invoice.xml".
     */
    private String getFormatFileName(String aName) {
        return formatFilesPath + aName + ".xml";
    }
}
