/*
 * Supplies a bill's data to a document template engine by field and section names. The constructor
 * wraps the marketing notices once into 32-character lines. getField maps each "uf_" name to a
 * formatted value from the printable data, getSectionRepetitionY shows or hides sections, and
 * getFieldRepeatable returns one notice line per repetition. Names it does not know come back as
 * "@" or "$" plus the name.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.stela.tools.TTools;

final class TAdapterBill implements IDocumentPrintData {
	
	private final IBillPrintableData printable;
	private final boolean copy;
	private String[] marketingNotices;
	
	private static final int PRINTER_LINE_LEN=32;
	
	TAdapterBill(IBillPrintableData printable, boolean copy) {
		this.printable=printable;
		this.copy=copy;
		// Each "$l" is put on its own line before wrapping, so the marker is never merged with the
		// words around it.
		String[] wrappedNotices=
			TTools.wrapWordsToStrings(printable.getMarketingNotices().replace("$l", "\n$l\n"), PRINTER_LINE_LEN);
		marketingNotices=new String[wrappedNotices.length];
		for(int i=0; i<wrappedNotices.length; i++) {
			// Each wrapped line is passed through TAdapterTools with the same width.
			marketingNotices[i]=TAdapterTools.convertPrepaidInstrLine(wrappedNotices[i], PRINTER_LINE_LEN);
		}
	}

	@Override
	public String getField(String section, String fieldName) {
		if(fieldName.equals("uf_OrygCopy")) {
			return copy ? "KOPIA" : "ORYGINAŁ";
		}
		else if(fieldName.equals("uf_DateTimeCurrent")) {
			// Prints year-month-day and 24-hour time, all taken from the one argument through the
			// 1$ index.
			return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS",printable.getDateTimeCurrent()); 
		}
		else if(fieldName.equals("uf_Tid")) {
			return printable.getTID();
		}
		else if(fieldName.equals("uf_Cashier")) {
			return printable.getCashierName();
		}
		else if(fieldName.equals("uf_HashCode")) {
			return printable.getHashCode();
		}
		else if(fieldName.equals("uf_ProductName")) {
			return printable.getProductName();
		}
		else if(fieldName.equals("uf_BillerName")) {
			return printable.getBillerName();
		}
		else if(fieldName.equals("uf_ProductBarcode")) {
			return printable.getProductBarcode();
		}
		
		else if(fieldName.equals("uf_ValOriginalAmount")) {
			return printable.getValOriginalAmount().toStringFormatted("0.00 zł");
		}
		else if(fieldName.equals("uf_ValInterest")) {
			return printable.getValInterest().toStringFormatted("0.00 zł");
		}
		else if(fieldName.equals("uf_ValCommission")) {
			return printable.getValCommission().toStringFormatted("0.00 zł");
		}
		else if(fieldName.equals("uf_ValTotal")) {
			return printable.getValTotal().toStringFormatted("0.00 zł");
		}
		else if(fieldName.equals("uf_InvoiceNo")) {
			return String.valueOf(printable.getTransactionNo());
		}

		else if(fieldName.equals("uf_ShopName")) {
			// Line breaks in the name become spaces, so it prints on one line.
			return printable.getShopInfo().getName().replace('\n', ' ');
		}
		else if(fieldName.equals("uf_ShopAddress1")) {
			return printable.getShopInfo().getStreet();
		}
		else if(fieldName.equals("uf_ShopAddress2")) {
			return printable.getShopInfo().getZIPCode() + ", " + printable.getShopInfo().getCity();
		}
		else if(fieldName.equals("uf_PosNo")) {
			return String.valueOf(printable.getPOSNumber());
		}

		
		
		// An unmatched name comes back with "@", so it stays visible in the printed output.
		return "@"+fieldName;
	}

	@Override
	public String getFieldRepeatable(String section, int repeatX, int repeatY,
			String fieldName) {
		if(fieldName.equals("uf_MarketingNotices")) {
			// repeatX indexes the notice lines; an index out of range falls through to the "$"
			// marker.
			if(repeatX<marketingNotices.length) {
				return marketingNotices[repeatX];
			}
		}

		return "$"+fieldName;
	}

	@Override
	public int getSectionRepetitionY(String section) {
		if(section.equals("ds_ValOriginalAmount")) {
			// Each value section prints once when its amount is non-zero and is dropped (zero
			// repetitions) when the amount is zero.
			return printable.getValOriginalAmount().isZero() ? 0 : 1;
		}
		if(section.equals("ds_ValInterest")) {
			return printable.getValInterest().isZero() ? 0 : 1;
		}
		if(section.equals("ds_ValCommission")) {
			return printable.getValCommission().isZero() ? 0 : 1;
		}
		if(section.equals("ds_ValTotal")) {
			return printable.getValTotal().isZero() ? 0 : 1;
		}
		if(section.equals("ds_MarketingNotices")) {
			// One repetition per wrapped notice line, and zero when there are none.
			return marketingNotices.length;
		}
		
		// Any other section prints once.
		return 1;
	}

	@Override
	public int getSectionRepetitionX(String section) {
		return 1;
	}

	@Override
	public boolean isSubsectionVisible(String section) {
		return true;
	}

	@Override
	public Image getImage(String section, String fieldName) {
		return null;
	}

}
