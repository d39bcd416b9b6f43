package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/**
 * Format wydruku e-vouchera (TAdapterEVoucher) na drukarce 57mm: linie danych w ramce
 * (ds_EVoucherLines, po jednej linii uf_EVoucherLine na wiersz) i kod kreskowy (ds_Barcode).
 * Ten sam układ, z innymi nazwami sekcji i pól, ma TPrintFormatCardPaymentDocument.
 */
class TPrintFormatEVoucher implements IDocumentFormat {

	private final static int PAPER_WIDTH = 136;
	private final static String copies[] = {"ORYGINAŁ"};

	private static TPrintFormatEVoucher instance = null;

	private final IDocumentFormatSection sectionsTab[];


	private TPrintFormatEVoucher() {
		this("ds_EVoucherLines", "uf_EVoucherLine", true);
	}

	/**
	 * @param linesSection nazwa sekcji linii danych
	 * @param lineField nazwa pola linii danych
	 * @param barcodeAsCode true - uf_Barcode jako kod kreskowy, false - jako tekst
	 */
	TPrintFormatEVoucher(String linesSection, String lineField, boolean barcodeAsCode) {

		LinkedList<IDocumentFormatSection> 		sections=new LinkedList<IDocumentFormatSection>();
		LinkedList<IDocumentFormatFieldBase>	fields=new LinkedList<IDocumentFormatFieldBase>();

		// czcionka o stałej szerokości: linie są dzielone na 32 znaki
		Font fntLine=new Font("Monospaced", Font.PLAIN, 6);
		int H1=fntLine.getSize()+2;

		int y=0;
		int X1=2;

		// Górna ramka
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,y), new Point(PAPER_WIDTH, y), 1));
		y+=2;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,0), new Point(0, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH,0), new Point(PAPER_WIDTH, y), 1));
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// Linie danych
		y=0;
		fields.addLast(TDocumentFormatFactory.createTextDynamic(lineField, new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntLine, PAPER_WIDTH-2*X1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		y+=H1;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,0), new Point(0, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH,0), new Point(PAPER_WIDTH, y), 1));
		sections.add(TDocumentFormatFactory.createSection(linesSection, fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();

		// Dolna ramka
		y=2;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,0), new Point(0, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH,0), new Point(PAPER_WIDTH, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,y), new Point(PAPER_WIDTH, y), 1));
		y+=5;
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// Kod kreskowy
		if (barcodeAsCode) {
			y=H1;
			fields.addLast(TDocumentFormatFactory.createBarcode(new Point(25, y), "uf_Barcode", IDocumentFormatFieldBarcode.BcdType.CODE128, 55, 0.66, IDocumentFormatFieldBarcode.Rotation.rot0, true, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
			y+=55;
		} else {
			y=0;
			fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Barcode", new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntLine, PAPER_WIDTH-2*X1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
			y+=H1;
		}
		sections.add(TDocumentFormatFactory.createSection("ds_Barcode", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		sectionsTab=sections.toArray(new IDocumentFormatSection[sections.size()]);
	}


    private IDocumentFormatFieldBase[] fieldsAsTab(final LinkedList<? extends IDocumentFormatFieldBase> fields) {
        return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }


	static TPrintFormatEVoucher getInstance() {
		if (instance==null) {
			instance=new TPrintFormatEVoucher();
		}
		return instance;
	}


    /////////////////////////////////////////////////////////////////////////
    // implementacja IDocumentFormat
    /////////////////////////////////////////////////////////////////////////

	@Override
	public String[] getCopiesNames() {
		return copies;
	}


	@Override
	public IDocumentFormatSection[] getSections() {
		return sectionsTab;
	}


	@Override
	public int getWidth() {
		return PAPER_WIDTH;
	}


	@Override
	public boolean getFitToPageWidth() {
		return false;
	}


	@Override
	public int getFormatVersion() {
		return 1;
	}
}
