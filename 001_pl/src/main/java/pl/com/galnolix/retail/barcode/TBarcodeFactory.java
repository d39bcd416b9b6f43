/*
 * Static factory for the barcode package that returns format, format editor, list editor and table
 * model objects through their interfaces, so callers do not name the implementing classes.
 * Building a format from a record throws EBarcodeException when the record cannot be read.
 */
package pl.com.galnolix.retail.barcode;

import javax.swing.table.TableModel;

import pl.com.galnolix.udr.UdrStruct;

public class TBarcodeFactory {

	public static IBarcodeFormat createBarcodeFormat() {
		return new TBarcodeFormat();
	}
	
	public static IBarcodeFormat createBarcodeFormat(UdrStruct urd) throws EBarcodeException {
		return new TBarcodeFormat(urd);
	}
	
	public static IBarcodeFormatEditor createBarcodeFormatEditor(IBarcodeFormat format) {
		return new TBarcodeFormatEditor(format);
	}
	
	public static IBarcodeFormatListEditor createBarcodeFormatListEditor(IBarcodeFormatDS retDS) throws EBarcodeException {
		return new TBarcodeFormatListEditor(retDS);
	}
	
	public static TableModel createBarcodeFormatTableModel(IBarcodeFormatListEditor ld, 
			String columnTitle1,
			String columnTitle2,
			String columnTitle3,
			String columnTitle4) {
		// The four column titles are passed on unchanged and in order, together with the list
		// editor.
		return new TBarcodeFormatListTableModel(ld, 
				columnTitle1,
				columnTitle2,
				columnTitle3,
				columnTitle4);
	}


	
}
