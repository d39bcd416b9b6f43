/*
 * Loads, stores and prints document formats kept as XML files in one directory. Both constructors
 * make that directory path end with the platform file separator and create the directory if it is
 * absent, so getFormatFileName can build every format file path from it. Printing runs the device
 * call on a new thread while the caller waits in the progress listener's block(). The worker
 * records any failure in its locE field and calls release() in every case; the caller then
 * rethrows the failure, logs it and wraps it. When a format file cannot be read, the read methods
 * fall back to a default format and try to leave a file behind for the next call.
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

class TDocumentPrintManager implements IDocumentPrintManager {

    private final IDocumentPrinter printer;
    /**
     * Null when built by the three-argument constructor; the matrix printDocument checks this
     * before printing.
     */
    private final TMatrixPrinter matrixPrinter;
    /**
     * Ends with the file separator once construction finishes, so getFormatFileName can append a
     * bare name.
     */
    private String formatFilesPath;
    private final IEventJournal eventLog;
    /**
     * Returned by useMatrixPrinter and false for the three-argument constructor; neither
     * printDocument method reads it.
     */
    private final boolean cfgUseMatrixPrinter;


    TDocumentPrintManager(IDocumentPrinter aPrinter, String aFormatFilesPath,
            IEventJournal aEventLog ) {
        printer = aPrinter;
        matrixPrinter = null;
        cfgUseMatrixPrinter = false;
        eventLog = aEventLog;

        formatFilesPath = new String( aFormatFilesPath );
        String fileSeparator = System.getProperty( "file.separator" );
        // Appends the separator only when it is missing: with separator "/", "formats" becomes
        // "formats/", while "formats/" stays as it is.
        if( !formatFilesPath.endsWith( fileSeparator ) )
            formatFilesPath += fileSeparator;

        File formatFilesHome = new File( formatFilesPath );
        // Creates the directory and any missing parents. The boolean result is ignored, so a
        // failure here only shows up later as read or write errors on format files.
        formatFilesHome.mkdirs();
    }

    /**
     * Same setup as the other constructor, plus the optional matrix printer and the flag that
     * useMatrixPrinter reports.
     */
    TDocumentPrintManager(IDocumentPrinter aPrinter, TMatrixPrinter aMatrixPrinter, String aFormatFilesPath,
            IEventJournal aEventLog, boolean aUseMatrixPrinter ) {
        printer = aPrinter;
        matrixPrinter = aMatrixPrinter;
        cfgUseMatrixPrinter = aUseMatrixPrinter;
        eventLog = aEventLog;

        formatFilesPath = new String( aFormatFilesPath );
        String fileSeparator = System.getProperty( "file.separator" );
        if( !formatFilesPath.endsWith( fileSeparator ) )
            formatFilesPath += fileSeparator;

        File formatFilesHome = new File( formatFilesPath );
        formatFilesHome.mkdirs();
    }
    
	@Override
	public void printDocument(IDocumentFormat aFormat, IDocumentPrintData aPrintData, boolean asTemplate, BlockingProgressListener listener )
			throws EDocumentPrintingException {
        
        try {
        	// The runnable keeps its outcome in locE, so the calling thread can inspect it after
        	// the worker signals completion.
        	RunPrinting runnable = new RunPrinting( aFormat, aPrintData, asTemplate, listener );
            Thread thread = new Thread( runnable );
            thread.start();
            // Returns once the worker's finally block calls release(); locE is read only after
            // this point.
            listener.block();
            // The worker's exception is rethrown here and caught at once by the first catch below,
            // so it reaches the caller logged and wrapped once more.
            if( runnable.locE != null )
                throw runnable.locE;
        } catch( EDocumentPrintingException e ) {
            eventLog.logEvent( Level.SEVERE, "Błąd podczas wydruku dokumentu", e );
            throw new EDocumentPrintingException( "Błąd podczas wydruku dokumentu", e );
        } catch( EBlockingOperationAborted e ) {
            // An aborted wait is reported to the caller the same way as a printing failure.
            eventLog.logEvent( Level.SEVERE, "Błąd podczas wydruku dokumentu", e );
            throw new EDocumentPrintingException( "Błąd podczas wydruku dokumentu", e );
        }
    } 
    
	@Override
    public void printDocument(TMatrixFormat aFormat, IDocumentPrintData aPrintData, BlockingProgressListener listener )
            throws EDocumentPrintingException {
        // Thrown before the try, so this exception is neither logged nor wrapped.
        if( matrixPrinter == null )
            throw new EDocumentPrintingException( "Niezdefiniowana drukarka igłowa" );
        
        try {
            RunMatrixPrinting oRunnable =
                new RunMatrixPrinting( aFormat, aPrintData, listener );
            Thread oThread = new Thread( oRunnable );
            oThread.start();
            // Same hand-off as the other printDocument: the worker releases the listener in its
            // finally block.
            listener.block();
            if( oRunnable.locE != null )
                throw oRunnable.locE;
        } catch( EDocumentPrintingException e ) {
            eventLog.logEvent( Level.SEVERE, "Błąd podczas wydruku dokumentu", e );
            throw new EDocumentPrintingException( "Błąd podczas wydruku dokumentu", e );
        } catch( EBlockingOperationAborted e ) {
            eventLog.logEvent( Level.SEVERE, "Błąd podczas wydruku dokumentu", e );
            throw new EDocumentPrintingException( "Błąd podczas wydruku dokumentu", e );
        }
    }    


	@Override
    public IDocumentFormat readPrintFormat(String aFormatName, IDocumentFormat aDefPrintFormat) {
        IDocumentFormat printFormat = null;
        try {
            // Any read failure, including a missing file, leads to the default below.
            printFormat = TDocumentFormatFactory.readFormatFromFile(getFormatFileName( aFormatName ) );
        } catch( EDocumentPrintingException e ) {
            // Writes the default so that the next call finds a file. savePrintFormat logs and
            // swallows its own failures, so the default is returned even if saving fails.
            savePrintFormat( aDefPrintFormat, aFormatName );
            eventLog.logEvent( Level.INFO, "Utworzono plik z szablonem wydruku: " + aFormatName + ".xml" );
            printFormat = aDefPrintFormat;
        }
        return printFormat;
    }
	
	@Override
    public IDocumentFormat readPrintFormat(String aFormatName) {
        IDocumentFormat aDefPrintFormat;
        try {
            aDefPrintFormat = TDocumentFormatFactory.readFormatFromFile(getFormatFileName( aFormatName ) );
        } catch( EDocumentPrintingException e ) {
            try {
                // Template bundled on the classpath. If it is absent, the stream is null, the
                // calls below throw, and the Throwable catch turns this into a warning.
                InputStream formatResourceStream = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aFormatName + ".xml");
                FileOutputStream formatFileStream = new FileOutputStream( getFormatFileName( aFormatName ) );
                // available() both sizes the buffer and decides whether anything is copied; when
                // it reports 0, the file just opened is left empty.
                if( formatResourceStream.available() != 0 ) {
                    byte[] cb = new byte[ formatResourceStream.available() ];
                    int n;
                    // Copies until the end of the stream, writing only the n bytes that each read
                    // actually filled.
                    while( ( n = formatResourceStream.read( cb ) ) != -1 )
                        formatFileStream.write( cb, 0, n );
                }
                eventLog.logEvent( Level.INFO, "Utworzono plik z szablonem wydruku: " + aFormatName + ".xml" );
                // These two report formats also get an A4 variant, copied to <name>_A4.xml next to
                // the main file.
                if( aFormatName.equals("FiscalCustomReport_pl") || aFormatName.equals("FiscalCustomReport_en") ){
                	formatResourceStream = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aFormatName + "_A4.xml");
                	formatFileStream = new FileOutputStream( getFormatFileName( aFormatName + "_A4" ) );
                	if( formatResourceStream.available() != 0 ) {
                		byte[] cb = new byte[ formatResourceStream.available() ];
                		int n;
                		while( ( n = formatResourceStream.read( cb ) ) != -1 )
                		    formatFileStream.write( cb, 0, n );
                	}
                	eventLog.logEvent( Level.INFO, "Utworzono plik z szablonem wydruku: " + aFormatName + "_A4.xml" );
                }
            } catch( Throwable t1 ){
                // A failure while copying only logs a warning; a format is still returned from the
                // factory below.
                eventLog.logEvent( Level.WARNING, "Błąd utworzenia pliku " + aFormatName + ".xml" );
            }
            // The returned format comes from the factory, not from the file just written; that
            // file is read only on a later call.
            aDefPrintFormat = TFactoryNotFiscalPrinter.createPrintFormat(aFormatName);
        }
        return aDefPrintFormat;
    }

    @Override
    public TMatrixFormat readMatrixPrintFormat(String aFileName) {
        TMatrixFormat printFormat = null;
        try {
            printFormat = TMatrixFormatSaving.readFormatFromFile(getFormatFileName( aFileName ) );
        } catch( EDocumentPrintingException e ) {
            // nie udało się odczytać pliku, więc skorzysta się z szablonu domyślnego
            try {
                // Same copying scheme as readPrintFormat(String), without the A4 variant.
                InputStream formatResourceStream = getClass().getResourceAsStream("/pl/com/galnolix/notfiscalsprinter/formats/" + aFileName + ".xml");
                FileOutputStream formatFileStream = new FileOutputStream( getFormatFileName( aFileName ) );
                if( formatResourceStream.available() != 0 ) {
                    byte[] cb = new byte[ formatResourceStream.available() ];
                    int n;
                    while( ( n = formatResourceStream.read( cb ) ) != -1 )
                        formatFileStream.write( cb, 0, n );
                }
                eventLog.logEvent( Level.INFO, "Utworzono plik z szablonem wydruku: " + aFileName + ".xml" );
            } catch( Throwable t1 ){
                eventLog.logEvent( Level.WARNING, "Błąd utworzenia pliku " + aFileName + ".xml" );
            }
            // Returned whether or not the copy succeeded.
            printFormat = TFactoryNotFiscalPrinter.createMatrixFormat(aFileName);
        }
        return printFormat;
    }
    
	@Override
    public void savePrintFormat(IDocumentFormat aPrintFormat, String aFormatName) {
        try {
            TDocumentFormatFactory.saveFormatToFile( aPrintFormat, getFormatFileName( aFormatName ) );
        } catch( EDocumentPrintingException e ) {
            // Failures are logged and not propagated, so callers get no signal that the file was
            // not written.
            eventLog.logEvent( Level.WARNING, "Błąd podczas zapisu szablonu dokumentu do pliku", e );
        }
    }
    
    @Override
	public boolean useMatrixPrinter(){
    	return cfgUseMatrixPrinter;
    }
	
    
    /**
     * For example, formatFilesPath "formats/" and name "Invoice" give "formats/Invoice.xml".
     */
    private String getFormatFileName( String aFormatName ) {
        return formatFilesPath + aFormatName + ".xml";
    }
    
    private class RunPrinting implements Runnable {
        /**
         * Written only by run() on the worker thread and read by printDocument after block()
         * returns; it stays null on success.
         */
        EDocumentPrintingException locE = null;
        private final IDocumentPrintData locPrnData;
        private final boolean locAsTemplate;
        private final ProgressListener locListener;
        private final IDocumentFormat locFormat;
        private final boolean fitToPageWidth;

        RunPrinting(IDocumentFormat aFormat, IDocumentPrintData aPrnData, boolean asTemplate, ProgressListener aListener) {
            locPrnData = aPrnData;
            locListener = aListener;
            locAsTemplate = asTemplate;
            locFormat = aFormat;
			// Read here, on the calling thread, before the worker starts.
			fitToPageWidth = locFormat.getFitToPageWidth();
        }

        @Override
        public void run() {
            try {
                printer.printDocument(locFormat, locPrnData,  1, locAsTemplate, fitToPageWidth);
            } catch( EDocumentPrintingException e ) {
                locE = e;
            } catch( RuntimeException e ) {
                // Unchecked exceptions are converted, so the caller sees every failure as
                // EDocumentPrintingException.
                locE = new EDocumentPrintingException( e.getMessage(), e );
            } finally {
                // Runs even when printing fails, so the caller's block() can return.
                locListener.release();
            }
        }
    };

    private class RunMatrixPrinting implements Runnable {
        /**
         * Same contract as RunPrinting.locE.
         */
        EDocumentPrintingException locE = null;
        private final IDocumentPrintData locPrnData;
        private final ProgressListener locListener;
        private final TMatrixFormat locFormat;

        RunMatrixPrinting(TMatrixFormat aFormat, IDocumentPrintData aPrnData, ProgressListener aListener) {
            locPrnData = aPrnData;
            locListener = aListener;
            locFormat = aFormat;
        }

        @Override
        public void run() {
            try {
                matrixPrinter.printDocument(locFormat, locPrnData);
            } catch( EDocumentPrintingException e ) {
                locE = e;
            } catch( RuntimeException e ) {
                // Wrapped in the same way as in RunPrinting, keeping the original as the cause.
                locE = new EDocumentPrintingException( e.getMessage(), e );
            } finally {
                locListener.release();
            }
        }
   };
}
