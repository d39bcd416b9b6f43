/*
 * Lays labels out in a grid on sheets and prints them through the Java print system. The
 * constructor picks the configured print service, or the first one found when none is configured.
 * It also builds a PageFormat from the label format's paper size, dead margins and orientation,
 * measured in points. printLabel places each new label at the slot matching the buffer's current
 * size. It prints and clears the page as soon as the slot for the next label no longer fits.
 * Labels on a partly filled page print only when forcePrintBufferedLabels is called.
 */
package pl.com.galnolix.labelprinting2.devices;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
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

public class TLabelPrinterSystem
		implements ILabelPrinter {

	private final static String CFG_PRINTER_NAME = "System_PrinterName";
	private final ISIngleSectionConfigParams cfgParams;
	private final ILabelFormat format;
	private final IEventJournal log;
	/**
	 * 72 points per inch over 25.4 mm per inch gives about 2.835 points per millimetre.
	 */
	private static final double DOT_PER_MM = 72 / 25.4;
	private final PrintService service; // Drukarka.
	private final PageFormat pageFormat;
	/**
	 * Labels waiting for the current sheet, in placement order. Its size is the slot index of the
	 * next label.
	 */
	private final LinkedList<TSingleLabel> labelsBuffer = new LinkedList<TSingleLabel>();

	public TLabelPrinterSystem(ISIngleSectionConfigParams cfgParams, IEventJournal log,
			ILabelFormat format) throws ELabelPrintingException {
		this.cfgParams = cfgParams;
		this.log = EventJournalFactory.createTypeDependentEventJournal("PRL", log);
		this.format = format;

		PrinterJob printerJob = PrinterJob.getPrinterJob();

		// Odczyt drukarki.
		String printerNameDefaultValue = "";
		// Odczyt nazw drukarek systemowych.
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		// The default name is the first service found, or empty when the system reports none.
		if (printServices.length > 0) { printerNameDefaultValue = printServices[0].getName(); }
		String printerName = this.cfgParams.readParamAsStringWithDefault(CFG_PRINTER_NAME, printerNameDefaultValue);
		boolean printerFound = false;
		PrintService printService = null;
		for (PrintService ps : printServices) {
			if (ps.getName().equalsIgnoreCase(printerName)) {
				printerFound = true;
				printService = ps;
				break;
			}
		}
		this.service = printService;
		// With an empty name, no service matches and service stays null, yet construction still
		// succeeds. A non-empty name that matches no service, compared case-insensitively, throws.
		if (!printerFound && printerName.length() != 0) {
			throw new ELabelPrintingException("Brak drukarki o nazwie \"" + printerName + "\"");
		}
		// Dead margins are converted to points; for example, 5 mm gives about 14.17 points.
		double minX = format.getSysPrnDeadXMm() * DOT_PER_MM;
		double minY = format.getSysPrnDeadYMm() * DOT_PER_MM;
		PageFormat pageFormat = printerJob.defaultPage();
		Paper paper = pageFormat.getPaper();
		paper.setSize(format.getSysPrnPaperSize().getWidth() * DOT_PER_MM,
				format.getSysPrnPaperSize().getHeight() * DOT_PER_MM);
		// The imageable area is inset by the dead margin on all four sides. For example, 210 mm of
		// paper (about 595.3 points) with a 5 mm margin leaves about 566.9 points.
		paper.setImageableArea(minX, minY, paper.getWidth() - 2 * minX, paper.getHeight() - 2 * minY);
		pageFormat.setOrientation(format.getSysPrnPaperOrientation() == ILabelFormat.EPaperOrientation.Portait ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
		pageFormat.setPaper(paper);
		this.pageFormat = pageFormat;
	}

	@Override
	public String getName() {
		return "SystemKKS";
	}

	@Override
	public boolean configure(IConfigEditor cfgEditor) throws Exception {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void forcePrintBufferedLabels() {
		try {
			doPrint();
			// The buffer is cleared only after doPrint succeeds. If printing fails, the error is
			// logged and the labels stay buffered, so the next flush prints them again.
			labelsBuffer.clear();
		} catch (ELabelPrintingException e) {
			log.logEvent(Level.SEVERE, "Błąd wydruku strony z etykietkami", e);
		}
	}

	@Override
	public int getNoOfLabelsInBuffer() {
		return labelsBuffer.size();
	}

	@Override
	public void printLabel(ILabelPrintData fieldDataSource, int qty) throws
			ELabelPrintingException {
		// This overload depends on the format passed to the constructor.
		if (format == null) {
			throw new ELabelPrintingException("Błąd programisty: nie zdefiniowano formatu etykiet w konstruktorze drukarki etykiet.");
		}
		printLabel(format, fieldDataSource, qty);
	}

	@Override
	public void printLabel(ILabelFormat format, ILabelPrintData fieldDataSource,
			int qty) throws ELabelPrintingException {
		for (int i = 0; i < qty; i++) {
			// The slot index is the number of labels already on the sheet.
			Point2D.Double xySpot = calculateXYPosition(format, labelsBuffer.size());
			// The 72 passed here matches the points-per-inch resolution used by
			// calculateXYPosition.
			TSingleLabel label = new TSingleLabel(xySpot, 72, format, fieldDataSource);
			labelsBuffer.add(label);
			// Jeśli brak wolnego miejsca, to uruchamiamy wydruk.
			try {
				// This probes the slot for the following label. Any exception here, including "no
				// room", means the sheet is full, so it is printed and cleared and the next label
				// starts at slot 0. If doPrint itself throws, the exception propagates and the
				// buffer keeps its labels. A qty of zero or less adds nothing.
				xySpot = calculateXYPosition(format, labelsBuffer.size());
			} catch (Exception e) {
				doPrint();
				labelsBuffer.clear();
			}
		}
	}

	/**
	 * Starts at the first slot and steps position times. Each step moves one column right, or
	 * wraps to the start of the next row when another column would not fit. When neither a column
	 * nor a row fits, it throws.
	 */
	private Point2D.Double calculateXYPosition(ILabelFormat format, int position) throws ELabelPrintingException {
		int printingResolution = 72; // Drukowanie zawsze w ppi (point per inch).
		double unitDeadXCurr = TSingleLabel.fp_ppd(format.getSysPrnDeadXMm(), printingResolution);
		double unitDeadYCurr = TSingleLabel.fp_ppd(format.getSysPrnDeadYMm(), printingResolution);
		double unitGapLeftCurr = TSingleLabel.fp_ppd(format.getSysPrnGapLeftMm(), printingResolution);
		double unitGapTopCurr = TSingleLabel.fp_ppd(format.getSysPrnGapTopMm(), printingResolution);
		double unitGapXCurr = TSingleLabel.fp_ppd(format.getSysPrnGapXMm(), printingResolution);
		double unitGapYCurr = TSingleLabel.fp_ppd(format.getSysPrnGapYMm(), printingResolution);
		double unitLabelSizeXCurr = TSingleLabel.fp_ppd(format.getSizeMm().width, printingResolution);
		double unitLabelSizeYCurr = TSingleLabel.fp_ppd(format.getSizeMm().height, printingResolution);
		// The origin is the left and top gap minus the dead margin, because print translates
		// drawing to the imageable corner, which already lies at the dead margin.
		double unitXCurr = 0 + unitGapLeftCurr - unitDeadXCurr;
		double unitYCurr = 0 + unitGapTopCurr - unitDeadYCurr;
		double xUnit = unitXCurr;
		double yUnit = unitYCurr;
		if (position == 0) { return new Point2D.Double(xUnit, yUnit); }
		for (int q = 0; q < position; q++) {
			// A worked case: imageable width 566.9, dead margin 14.17, left gap 14.17 (so x starts
			// at 0), label 141.7 and gap 5.67, giving a step of 147.4. The step advances to 147.4
			// and then to 294.8. At 294.8 the test gives 294.8 + 294.8 = 589.6, which is not below
			// 581.1, so the layout wraps after three columns.
			if (xUnit + 2 * (unitGapXCurr + unitLabelSizeXCurr) < pageFormat.getImageableWidth() + unitDeadXCurr) {
				xUnit += unitGapXCurr + unitLabelSizeXCurr;
			} else if (yUnit + 2 * (unitGapYCurr + unitLabelSizeYCurr) < pageFormat.getImageableHeight() + unitDeadYCurr) {
				xUnit = unitXCurr;
				yUnit += unitGapYCurr + unitLabelSizeYCurr;
			} else {
				throw new ELabelPrintingException("Brak miejsca");
			}
		}
		return new Point2D.Double(xUnit, yUnit);
	}

	private void doPrint() throws ELabelPrintingException {
		// An empty buffer starts no print job.
		if (labelsBuffer.size() == 0) { return; }
		try {
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			printerJob.setJobName("Etykiety " + labelsBuffer.size() + " szt.");
			printerJob.setPrintService(service);
			// The printable holds the live buffer list itself, which is why callers clear it only
			// after print returns.
			printerJob.setPrintable(new TPrintableLabels(labelsBuffer), pageFormat);
			printerJob.print();
		} catch (PrinterException e) {
			throw new ELabelPrintingException("Błąd wydruku strony z etykietkami", e);
		}
	}

	private class TPrintableLabels
			implements Printable {

		private List<TSingleLabel> itemlist = null;

		private TPrintableLabels(List<TSingleLabel> list) {
			this.itemlist = list;
		}

		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// All buffered labels go on a single page, and any later page index ends the job.
			if (pageIndex != 0) { return Printable.NO_SUCH_PAGE; }
			Graphics2D g2 = (Graphics2D) graphics;
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			for (TSingleLabel label : itemlist) {
				try {
					label.draw(g2);
				} catch (ELabelPrintingException e) {
					// A label that fails to draw is logged and skipped, so the rest of the page
					// still prints.
					log.logEvent(Level.SEVERE, e.getMessage(), e);
				}
			}
			return Printable.PAGE_EXISTS;
		}
	}
}
