/*
 * Prints a document through the Java print system. On each printDocument call it picks the print
 * service whose name is configured, defaulting to the first installed service. It then applies the
 * configured margins to the default page and hands PrinterJob a Printable. That Printable lays the
 * document out into a TDocumentPrinterBook sized to the imageable area and draws one book page for
 * each page index the job requests. Only the config parameters are kept between calls.
 */
package pl.com.galnolix.documentprinting.devices;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Sterowanie drukarką poprzez interfejs systemowy.
 *
 */
final class TDocumentPrinterSystem implements IDocumentPrinter {

	private static final String CFG_PRINTER_NAME="System_PrinterName";
	
	private final ISIngleSectionConfigParams cfgParams;
	
	/**
	 * Konstruktor
	 */
	TDocumentPrinterSystem(ISIngleSectionConfigParams cfgParams, IEventJournal auditTrail) throws EDocumentPrintingException {
		this.cfgParams=cfgParams;
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public void printDocument(IDocumentFormat documentFormat, IDocumentPrintData documentData, int copyNo, boolean first, boolean last) throws EDocumentPrintingException {
		final String[] copies = documentFormat.getCopiesNames();
		if (copies.length==0)
			return;		//nie ma czego drukować...
			
		//zbiór metod drukowania
		final PrinterJob printerJob=PrinterJob.getPrinterJob();
	
		//ustalmy domyślną drukarkę
		final PrintService[] printServices=PrinterJob.lookupPrintServices();
		
		// When no services exist the default is the empty name; no service then matches, and the
		// check below lets the job keep its own service.
		final String defaultValue=printServices.length>0 ? printServices[0].getName() : "";
		final String cfg_PrinterName=cfgParams.readParamAsStringWithDefault(CFG_PRINTER_NAME,defaultValue);
		
		//ustawmy drukarkę wg konfiguracji
		boolean ok=false;
		for(PrintService ps : printServices) {
			// Names are compared ignoring case, and the break takes the first match.
			if (ps.getName().compareToIgnoreCase(cfg_PrinterName)!=0)
				continue;
			ok=true;
			try {
				printerJob.setPrintService(ps);
			} catch (PrinterException e) {
				throw new EDocumentPrintingException("Błąd systemowy podczas ustawiania typu drukarki",e);
			}
			break;
		}
		// A missing printer is an error only for a non-empty name. For example, an empty name with
		// nothing installed does not throw here.
		if (!ok && !cfg_PrinterName.isEmpty())
			throw new EDocumentPrintingException("Brak drukarki o nazwie \""+cfg_PrinterName+"\"");
		
		final PageFormat pageFormat = printerJob.defaultPage();
		
		//wydrukujmy to
		final int margin_vertical=cfgParams.readParamAsIntWithDefault("System_VerticalMargin", 20);
		final int margin_horizontal=cfgParams.readParamAsIntWithDefault("System_HorizontalMargin", 20);
		Paper paper = pageFormat.getPaper();
		// Paper units are 1/72 inch, and the margin is taken off both sides. With the default 20
		// on paper 612 wide, the imageable width is 612 - 40 = 572.
		paper.setImageableArea(margin_horizontal, margin_vertical, paper.getWidth()-(2*margin_horizontal), paper.getHeight()-(2*margin_vertical));
		pageFormat.setPaper(paper);
		
		// The imageable size is truncated to int, so the book lays out pages that fit inside the
		// margins.
		printerJob.setPrintable(new TPrintable(documentFormat,documentData,new Dimension((int)pageFormat.getImageableWidth(),(int)pageFormat.getImageableHeight()),copyNo,first,last),pageFormat);
		
		try {
			printerJob.print();
		} catch (PrinterException e) {
			throw new EDocumentPrintingException("Błąd podczas wydruku",e);
		}
	}
	
	//rysowarka
	private class TPrintable implements Printable {

		private final TDocumentPrinterBook book;
		
		private TPrintable(IDocumentFormat documentFormat, IDocumentPrintData documentData, Dimension pageSize, int copyNo, boolean first, boolean last) {
			this.book=new TDocumentPrinterBook(documentFormat,documentData,pageSize,copyNo,first,last);
		}

		@Override
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// PrinterJob asks for rising indexes until it gets NO_SUCH_PAGE, so this check ends
			// the job after the book's last page.
			if (pageIndex>=book.getPagesCount()) {
  		    	return Printable.NO_SUCH_PAGE;
			}

			//w przeciwnym razie rysuje się poza marginesem..
			((Graphics2D)g).translate(pageFormat.getImageableX(), pageFormat.getImageableY());			

			//rysuj to mistrzu!
			try {
				book.getPage(pageIndex).drawPage(g);
			} catch (NoSuchFieldException e) {
				// This is rewrapped as a PrinterException, which print() above then turns into
				// EDocumentPrintingException.
				throw new PrinterException(e.getMessage());
			}
			
			//ok, dziękuję, idziemy dalej...
			return Printable.PAGE_EXISTS;
		}
	}
}
