/*
 * Prints labels through a Java print service by laying several labels out as a grid on one page
 * and sending each full page as a separate print job. The constructor picks the print service by
 * its configured name and builds a page format from the label format's paper size and orientation.
 * printLabel either adds labels to a shared buffer, printing the page as soon as no further label
 * would fit, or prints them at once through a private list. calculateXYPosition gives each label's
 * position from its index on the page, and it throws when the page has no room left. doPrint wraps
 * a list in a one-page Book drawn by the inner Printable.
 */
package pl.com.galnolix.labelprinting2.devices;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.print.PrintService;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.labelprinting2.ILabelFormat;
import pl.com.galnolix.labelprinting2.ILabelPrintData;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
import pl.com.galnolix.labelprinting2.TSingleLabel;

public class TLabelPrinterSystem implements ILabelPrinter {

    /**
     * Key of the configuration parameter holding the printer name; its value is matched against
     * the print service names without regard to case.
     */
    private static final String  CFG_PRINTER_NAME = "System_PrinterName";
    
    private final ISIngleSectionConfigParams cfgParams;
    //------------------------------------------------------------------------------

    private final ILabelFormat format;
    
    /**
     * Wrapper journal created in the constructor; the failure paths below log through it.
     */
    private final IEventJournal log;

    //------------------------------------------------------------------------------
    
    private static final double DOT_PER_MM = 2.834645669291339;      // 72.0 / 25.4;

    //------------------------------------------------------------------------------
    
    private final PrintService service;
    
    /**
     * Paper size, imageable area and orientation computed once in the constructor; both the label
     * grid and every print job use it.
     */
    private final PageFormat     pageFormat;

    //------------------------------------------------------------------------------

    private final LinkedList<TSingleLabel> labelsBuffer = new LinkedList<TSingleLabel>();
    
    /**
     * Throws when a non-empty configured printer name matches no print service. If no services
     * exist and nothing is configured, the name is empty, so no exception is thrown and the
     * service stays null.
     */
    public TLabelPrinterSystem(ISIngleSectionConfigParams cfgParams, IEventJournal log, ILabelFormat format) throws ELabelPrintingException {
        this.cfgParams = cfgParams;
        // The journal passed in is not used directly; it is wrapped by the factory under the "PRL"
        // type, and that wrapper does all later logging.
        this.log = EventJournalFactory.createTypeDependentEventJournal("PRL", log);
        this.format = format;

        //--------------------------------------------------------------------------

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        PrintService[] services = PrinterJob.lookupPrintServices();

        // The fallback name is the first entry returned by the lookup, which is used when the
        // configuration has no printer name.
        String sysDefaultPrinterName = "";
        if ( services.length > 0 ) {
            sysDefaultPrinterName = services[0].getName();
        }

        String configuredPrinterName = this.cfgParams.readParamAsStringWithDefault(CFG_PRINTER_NAME, sysDefaultPrinterName);

        PrintService configuredService = null;

        boolean found = false;
        // The first service whose name matches wins, so among duplicate names only the earliest
        // one is used.
        for( PrintService service : services ) {
            if ( service.getName().equalsIgnoreCase(configuredPrinterName) ) {
                configuredService = service;
                found = true;
                break;
            }
        }

        this.service = configuredService;

        if ( !found && configuredPrinterName.length() != 0 ) {
            String msg = "Brak drukarki o nazwie \""+ configuredPrinterName +"\"";
            throw new ELabelPrintingException(msg);
        }

        //--------------------------------------------------------------------------

        PageFormat pageFormat = printerJob.defaultPage();
        // PageFormat.getPaper returns a copy, so the size and area changes below only take effect
        // through setPaper further down.
        Paper paper = pageFormat.getPaper();
        // Millimetres are turned into points at 72/25.4 per mm; for example, a 100 mm wide label
        // sheet becomes about 283.46 points.
        paper.setSize( format.getSysPrnPaperSize().getWidth()  * DOT_PER_MM,
                       format.getSysPrnPaperSize().getHeight() * DOT_PER_MM
                     );

        // The printable area covers the whole sheet with no margins, so the imageable origin used
        // in TPrintableLabels is the paper's corner.
        paper.setImageableArea(0.0, 0.0, paper.getWidth(), paper.getHeight());
        // Under LANDSCAPE, PageFormat reports the paper height as the imageable width, which
        // changes how many labels calculateXYPosition fits in a row.
        pageFormat.setOrientation(format.getSysPrnPaperOrientation() == ILabelFormat.EPaperOrientation.Portait ?
                                   PageFormat.PORTRAIT : 
                                   PageFormat.LANDSCAPE
                                 );

        pageFormat.setPaper(paper);

        //--------------------------------------------------------------------------

        this.pageFormat = pageFormat;
    }

    //==============================================================================
    // Implementacja interfejsu ILabelPrinter
    //==============================================================================
    
    //------------------------------------------------------------------------------
    /** Podaje nazwę drukarki.
     */
    @Override
    public String getName() {
        // Returns a fixed name, whichever print service was configured.
        return "SystemKKS";
    }

    //------------------------------------------------------------------------------
    /** Konfiguracja nie jest obsługiwana - zawsze zwraca false.
     */
    @Override
    public boolean configure(IConfigEditor configEditor) throws Exception {
        return false;
    }

    //------------------------------------------------------------------------------

    @Override
    public void dispose() {
    }

    
    /**
     * If doPrint throws, the error is logged and the buffer is not cleared, so the same labels are
     * sent again by the next flush.
     */
    @Override
    public void forcePrintBufferedLabels() {
        try {
            doPrint(labelsBuffer);
            labelsBuffer.clear();
        } catch (ELabelPrintingException ex) {
            log.logEvent(Level.SEVERE, "Błąd wydruku strony z etykietkami", ex);
        }
    }

    @Override
    public int getNoOfLabelsInBuffer() {
        return labelsBuffer.size();
    }

    //------------------------------------------------------------------------------
    /** Drukowanie etykiet w formacie podanym w konstruktorze - od razu albo
     *  poprzez bufor etykiet.
     * 
     * @param data            - zawartość pól tekstowych, z jaką mają być one wydrukowane na etykiecie
     * @param noOfCopies      - ilość etykiet do wydrukowania
     * @param printImmediate  - true: drukowanie od razu, false: dodanie do bufora
     * @throws ELabelPrintingException 
     */
    @Override
    public void printLabel(ILabelPrintData data, int noOfCopies, boolean printImmediate) throws ELabelPrintingException {
        
        // Uses the format given to the constructor; the four-argument printLabel and printLabelNow
        // take their format as a parameter instead.
        if ( format == null ) {
            throw new ELabelPrintingException(
                    "Błąd programisty: nie zdefiniowano formatu etykiet w konstruktorze drukarki etykiet.");
        }
        
        if (printImmediate) {
            printLabelNow(format, data, noOfCopies);
        } else {
            printLabel(format, data, noOfCopies);
        }
    }

    //------------------------------------------------------------------------------
    
    @Override
    public void printLabel(ILabelFormat f, ILabelPrintData data, int copies) throws ELabelPrintingException {
        // Each copy goes to the next free slot of the shared buffer. After adding a label, the
        // slot for the following index is computed as a probe: if it throws because the page is
        // full, the full page is printed and the buffer is emptied, so the next copy starts again
        // at slot 0.
        for( int i = 0 ; i < copies ; ++i ) {
            Point2D.Double position = calculateXYPosition(f, labelsBuffer.size());
            // Passes the same 72 that calculateXYPosition uses as its dpi.
            TSingleLabel label = new TSingleLabel(position, 72, f, data);
            labelsBuffer.add(label);
            
            try {
                calculateXYPosition(f, labelsBuffer.size());
            } catch(Exception x) {
                // An exception from doPrint here leaves the page still in the buffer and
                // propagates to the caller.
                doPrint(labelsBuffer);
                labelsBuffer.clear();
            }
        }
    }
    
    //------------------------------------------------------------------------------
    
    public void printLabelNow(ILabelFormat f, ILabelPrintData data, int copies) throws ELabelPrintingException {
        // A local list keeps immediate labels apart from the shared buffer, so buffered labels are
        // neither printed nor cleared here.
        LinkedList<TSingleLabel> list = new LinkedList<TSingleLabel>();
        
        for( int i = 0 ; i < copies ; ++i ) {
            Point2D.Double position = calculateXYPosition(f, list.size());
            list.add(new TSingleLabel(position, 72, f, data));
            
            try {
                // Same page-full probe as in the buffered printLabel: the list is printed and
                // reset whenever the next slot would not fit.
                calculateXYPosition(f, list.size());
            } catch(Exception x) {
                doPrint(list);
                list.clear();
            }
        }
        
        // Prints the last, partly filled page. If the copies exactly filled a page, the list is
        // already empty and doPrint returns without a job; zero copies prints nothing.
        doPrint(list);
    }
    
    //==============================================================================
    
    private Point2D.Double calculateXYPosition(ILabelFormat format, int n) throws ELabelPrintingException {
        // Positions are in units converted by TSingleLabel.fp_ppd at this dpi; TSingleLabel is
        // created with the same value.
        int dpi = 72;
        
        double deadX = TSingleLabel.fp_ppd(format.getSysPrnDeadXMm(), dpi);
        double deadY = TSingleLabel.fp_ppd(format.getSysPrnDeadYMm(), dpi);

        double gapLeft = TSingleLabel.fp_ppd(format.getSysPrnGapLeftMm(), dpi);
        double gapTop  = TSingleLabel.fp_ppd(format.getSysPrnGapTopMm(),  dpi);

        double gapX = TSingleLabel.fp_ppd(format.getSysPrnGapXMm(), dpi);
        double gapY = TSingleLabel.fp_ppd(format.getSysPrnGapYMm(), dpi);

        double labelWidth  = TSingleLabel.fp_ppd(format.getSizeMm().width,  dpi);
        double labelHeight = TSingleLabel.fp_ppd(format.getSizeMm().height, dpi);

        // The first label sits past the dead zone plus the top-left gap; every later position
        // starts from this point.
        double x = gapLeft + deadX;
        double y = gapTop  + deadY;
        
        final double firstLabelX = x;
        final double firstLabelY = y;

        // Slot 0 always fits, so the first label never throws, even when it overruns the page.
        if ( n == 0 ) {
            return new Point2D.Double(firstLabelX, firstLabelY);
        }
        
        // Steps through the slots one label at a time. A move to the right is allowed only while
        // the right edge of the label after it (x + width + gapX + width) stays inside the
        // imageable width plus deadX. For example, with converted width 100, gapX 10, start x 5,
        // deadX 0 and imageable width 250: slot 1 passes (215 < 250) and gets x = 115, while slot
        // 2 fails (325) and wraps to a new row at x = 5.
        for( int i = 0 ; i < n ; ++i ) {
            //============================================
            // Czy kolejna etykieta jeszcze się zmieści
            // w tej samej wierszy
            //============================================

            if ( x + 2.0 * labelWidth + gapX < pageFormat.getImageableWidth() + deadX )  {
                x += gapX + labelWidth;
            } else {
                // Rows use the same two-label test vertically; when no further row fits either,
                // the index is past the page's last slot.
                if ( y + 2.0 * labelHeight + gapY < pageFormat.getImageableHeight() + deadY ) {
                    x = firstLabelX;
                    // opuszczamy  y do kolejnego wiersza
                    y += gapY + labelHeight;
                } else {
                    // brak miejsca na stronie na kolejną etykietę
                    ELabelPrintingException x2 = new ELabelPrintingException("Brak miejsca");
                    // The printLabel loops use this exception as their page-full signal.
                    throw x2;
                }
            }
        }

        // Returns the position after n steps, so a call for index n costs n iterations.
        return new Point2D.Double(x,y);
    } // calculateXYPosition
    
    //==============================================================================
    
    private void doPrint(LinkedList<TSingleLabel> labels) throws ELabelPrintingException {
        // An empty list creates no print job, so a flush with nothing buffered does nothing.
        if( labels.size() == 0 ) return;

        try {
            // A new job is created for every page, so each full page arrives at the printer as its
            // own job named with its label count.
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            
            printerJob.setJobName("Etykiety " + labels.size() + " szt.");
            
            printerJob.setPrintService(service);

            Book book = new Book();
            // The Book holds exactly one page built from the constructor's page format;
            // TPrintableLabels draws every label of the list on it.
            book.append(new TPrintableLabels(labels), pageFormat);
            printerJob.setPageable(book);
            
            // Prints without showing a dialog; PrinterException is rethrown as
            // ELabelPrintingException.
            printerJob.print();
        } catch (PrinterException ex) {
            throw new ELabelPrintingException("Błąd wydruku strony z etykietkami", ex);
        }
    }

    //==============================================================================
    // Klasa drukująca etykiety z listy na jednej stronie
    //==============================================================================
    
    private class TPrintableLabels implements Printable {
        /**
         * Holds the list handed in by doPrint; it is drawn as it stands when print is called.
         */
        private List<TSingleLabel> itemlist = null;

        //----------------------------------------------------------------------
        
        private TPrintableLabels(List<TSingleLabel> itemlist) {
            super();
            this.itemlist = itemlist;
        }

        //----------------------------------------------------------------------
        
        @Override
        public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {

            // wszystkie etykiety mieszczą się na jednej stronie
            if(pi != 0) return Printable.NO_SUCH_PAGE;

            // Moves the origin to the imageable corner so that label positions from
            // calculateXYPosition are measured from there.
            Graphics2D g2 = (Graphics2D)g;
            g2.translate(pf.getImageableX(), pf.getImageableY());

            for( TSingleLabel label : itemlist ) {
                try {
                    // A label that fails to draw is logged and skipped, and the remaining labels
                    // are still drawn on the same page.
                    label.draw(g2);
                } catch (ELabelPrintingException ex) {
                     log.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }

            // Page 0 is always reported as existing, even when every label on it failed to draw.
            return Printable.PAGE_EXISTS;
        }
    } // class TPrintableLabels
}
