package pl.com.galnolix.utilities.swing.table;

import com.sun.star.beans.PropertyValue;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.comp.helper.BootstrapException;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.io.IOException;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.sheet.XCellRangeData;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheetView;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.math.BigDecimal;

import javax.swing.table.TableModel;

import ooo.connector.BootstrapSocketConnector;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Narzędzie klasy przeznaczone do eksportu danych do Open Office Calc.
 */
public class JOOExporter {
	/**
	 * This is read only by the overload without a dir argument, and it is null until
	 * setOpenOfficeBinDir is called.
	 */
	private static String ooDir = null;
	
	public static void setOpenOfficeBinDir(String dir){
		JOOExporter.ooDir = dir;
	}
	
	/**
	 * Eskport do Open Office Calc tabel ( ITableModelExtended oraz TableModel ) w innym wątku.
	 * @param dane - model tablicy z danymi.
	 * @param podsumowanie - podsumowanie tabeli.
	 * @param kolumny - dodatkowe rozszerzenie modelu z danymi.
	 * @param podsumowanieKolumn - podsumowanie zawartości kolumn.
	 * @param szerokoscNaglowka - ilość komórek potrzebnych dla nagłówka.
	 * @param proglist - listener postępu.
	 */
	public static void exportToOpenOfficeCalc( final ITableModelExtended dane, final TableModel podsumowanie, final ITableModelExtended kolumny,  final TableModel podsumowanieKolumn, final int szerokoscNaglowka, final ProgressListener proglist ){
		exportToOpenOfficeCalc( dane, podsumowanie, kolumny, podsumowanieKolumn, szerokoscNaglowka, proglist, ooDir );
	}
	
	/**
	 * Eskport do Open Office Calc tabel ( ITableModelExtended oraz TableModel ) w innym wątku.
	 * @param dane - model tablicy z danymi.
	 * @param podsumowanie - podsumowanie tabeli.
	 * @param kolumny - dodatkowe rozszerzenie modelu z danymi.
	 * @param podsumowanieKolumn - podsumowanie zawartości kolumn.
	 * @param szerokoscNaglowka - ilość komórek potrzebnych dla nagłówka.
	 * @param proglist - listener postępu.
	 * @param dir - scieżka do katalogu "instalacyjnego" Open Office.
	 */
	public static void exportToOpenOfficeCalc( final ITableModelExtended dane, final TableModel podsumowanie, final ITableModelExtended kolumny,  final TableModel podsumowanieKolumn, final int szerokoscNaglowka, final ProgressListener proglist, final String dir ){
		// The export runs on a fresh thread so the caller, usually the Swing event thread, is not
		// blocked while the office is started and filled. Any failure path returns early; the
		// helpers release the listener before returning null.
		Runnable eksportowanie = new Runnable(){
			@Override
			public void run() {
				XComponent xSpreadsheetComponent = getxSpreadsheetComponent( dir, proglist );
				if( xSpreadsheetComponent == null )	return;
				XSpreadsheet sheet = getXSpreadsheet(proglist, xSpreadsheetComponent);
				if(sheet == null) return;
		
				// The time measure is started but its result is not read here.
				TDateTimeFactory.createTimeMeasure().start();
		
				int offset = 0;
				int wysokoscTabeli = 0;
				
				// Layout: the kolumny block starts at column 0, and dane is placed to its right by
				// offset columns. Both put their header in rows 0..szerokoscNaglowka and their
				// data from row szerokoscNaglowka+1.
				if( kolumny != null ){
					// Wysokosc is used as the row of the column name, so group names fill rows
					// 0..Wysokosc-1 above it.
					exportExtendedHeaderWithOffset(sheet, kolumny, szerokoscNaglowka, 0, 0, proglist);
					exportDataWithOffset(sheet, kolumny, 0, szerokoscNaglowka + 1, proglist);
					offset = kolumny.getColumnCount();
					wysokoscTabeli = kolumny.getRowCount();
				}
				
				int wysokoscTabeliPodsumowanie = 0;
				if( dane != null ){
					exportExtendedHeaderWithOffset(sheet, dane, szerokoscNaglowka, offset, 0, proglist);
					exportDataWithOffset(sheet, dane, offset, szerokoscNaglowka +1, proglist);
					wysokoscTabeliPodsumowanie = dane.getRowCount();
				}
				if( podsumowanieKolumn != null ){
					// Each summary sits directly below the table it belongs to. With header height
					// 2 and 10 rows in kolumny, the column summary starts at row 13.
					exportDataWithOffset(sheet, podsumowanieKolumn, 0, szerokoscNaglowka + wysokoscTabeli + 1, proglist);
				}
				if( podsumowanie != null ){
					exportDataWithOffset(sheet, podsumowanie, offset, szerokoscNaglowka + wysokoscTabeliPodsumowanie + 1, proglist);
				}
				
				
				finalizeExport(sheet, xSpreadsheetComponent, proglist);
			}
		};
		(new Thread( eksportowanie )).start();
	}

	/**
	 * Eskport do Open Office Calc tabeli extended w innym wątku.
	 * @param extended - tabela extended
	 * @param szerokoscNaglowka - ilość komórek potrzebnych dla nagłówka.
	 * @param proglist - listener postępu
	 */
	public static void exportToOpenOfficeCalc( ITableModelExtended extended, int szerokoscNaglowka, ProgressListener proglist ){
		exportToOpenOfficeCalc( extended, null , null, null, szerokoscNaglowka, proglist );
	}
	
	/**
	 * Eskport do Open Office tabeli extended wraz z podsumowaniem w innym wątku.
	 * @param dane - tabela domyslna
	 * @param podsumowanie - podsumowanie tabeli
	 * @param szerokoscNaglowka - ilość komórek potrzebnych dla nagłówka.
	 * @param proglist - listener postępu
	 */
	public static void exportToOpenOfficeCalc( ITableModelExtended dane, TableModel podsumowanie, int szerokoscNaglowka, ProgressListener proglist ){
		exportToOpenOfficeCalc( dane, podsumowanie, null, null, szerokoscNaglowka, proglist );
	}
	
	/**
	 * Eskport do Open Office Calc tabeli extended wraz z rozszerzeniem w innym wątku.
	 * @param dane - tabela domyslna
	 * @param kolumny - dodatkowe rozszerzenie modelu z danymi
	 * @param szerokoscNaglowka - ilość komórek potrzebnych dla nagłówka.
	 * @param proglist - listener postępu
	 */
	public static void exportToOpenOfficeCalc( ITableModelExtended dane, ITableModelExtended kolumny, int szerokoscNaglowka, ProgressListener proglist ){
		exportToOpenOfficeCalc( dane, null, kolumny, null, szerokoscNaglowka, proglist );
	}
	/**
	 * Eksport tytułów kolumn z offsetem uwzględnionym.
	 * @param sheet - Sheet w którym odbywa się eksport.
	 * @param extended - tabela Extended z której pobierane są dane.
	 * @param Wysokosc - ilość komórek dla nagłówka.
	 * @param offsetX - przesunięcie w poziomie
	 * @param offsetY - przesunięcie w pionie
	 * @param proglist - listener postępu
	 */
	public static void exportExtendedHeaderWithOffset(XSpreadsheet sheet, ITableModelExtended extended, int Wysokosc, int offsetX, int offsetY, ProgressListener proglist){
		// The column name goes on row Wysokosc+offsetY, below the Wysokosc group rows; null names
		// and group names leave the cell untouched.
		XCell cell = null;
		if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Rozpoczecie_eksportu_naglowka"));
		for( int x = 0; x < extended.getColumnCount(); ++x){
			try {
				// On an out-of-range position the listener is released and the method stops, but
				// the caller goes on with later steps.
				cell = sheet.getCellByPosition(x+offsetX, Wysokosc+offsetY);
			} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
				e.printStackTrace();
				if( proglist != null ) proglist.release();
				return;
			}
			String colsName;  
			colsName = extended.getBasicColumn(x).getVisibleName();
	
			if( colsName != null ) cell.setFormula( colsName );
			
			for( int y = 0; y < Wysokosc; ++y ){
				cell = null;
				if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Eksport_pozycjiDWUK(") + x + "," + y + ")");
				try {
					cell = sheet.getCellByPosition(x + offsetX, y+offsetY);
				} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
					e.printStackTrace();
					if( proglist != null ) proglist.release();
					return ;
				}
				String colsHeader;
				colsHeader = extended.getBasicColumn(x).getGroupName(y);
				if( colsHeader != null ) cell.setFormula( colsHeader );
			}
		}
	}
	
	/**
	 * Eksportuje do Open Office Calc Model tabeli.
	 * @param model - TableModel do wyeksportowania.
	 */
	public static void exportTableModelToOpenOfficeCalc( final TableModel model, final ProgressListener proglist){
		Runnable eksportowanie = new Runnable(){
			@Override
			public void run() {
				// A null dir means the default bootstrap is always used here, whatever
				// setOpenOfficeBinDir set.
				XComponent xSpreadsheetComponent = getxSpreadsheetComponent( null, proglist );
				if( xSpreadsheetComponent == null )	return;
				XSpreadsheet sheet = getXSpreadsheet(proglist, xSpreadsheetComponent);
				if(sheet == null) return;
		
				// Plain TableModel export uses a single header row, so data begins at row 1.
				exportHeaderWithOffset(sheet, model , 0, 0, proglist);
				   	
				exportDataWithOffset(sheet, model, 0, 1, proglist);
				
				finalizeExport(sheet, xSpreadsheetComponent, proglist);
			}
			
		};
		(new Thread( eksportowanie )).start();
	}
	
	/**
	 * Eksport tytułów kolumn z offsetem uwzględnionym
	 * @param sheet - Sheet w którym odbywa się eksport
	 * @param model - Model z której pobierne są dane
	 * @param offsetX - przesunięcie w poziomie
	 * @param offsetY - przesunięcie w pionie
	 * @param proglist - listener postępu
	 */
	public static void exportHeaderWithOffset(XSpreadsheet sheet, TableModel model, int offsetX, int offsetY, ProgressListener proglist){
		XCell cell = null;
		if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Rozpoczecie_eksportu_naglowka"));
		for( int x = 0; x < model.getColumnCount(); ++x){
			try {
				cell = sheet.getCellByPosition(x+offsetX, offsetY);
			} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
				e.printStackTrace();
				if( proglist != null ) proglist.release();
				return;
			}
			String colsName;
			
			colsName = model.getColumnName(x);
			if( colsName != null ) cell.setFormula( colsName );

		}
	}
	/**
	 * Eksportuje dane w TableModel do Sheet. Z uwzględnieniem offsetów
	 * @param sheet - Sheet w którym odbywa się eksport.
	 * @param model - Model z którego pobierane są dane
	 * @param offsetX - przesunięcie w poziomie
	 * @param offsetY - przesunięcie w pionie
	 * @param proglist - listener postępu
	 */
	public static void exportDataWithOffset(XSpreadsheet sheet, TableModel model, int offsetX, int offsetY, ProgressListener proglist){
		// The buffer is always 100 rows, matching the size of each range written below. Rows past
		// the end of the model are filled with "", so the last batch also blanks the cells after
		// the data, up to the next multiple of 100.
		Object[][]data = new Object[100][model.getColumnCount()]; 
    	
    	
    	if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Wypelnianie_danymi"));
    	
    	// dane wysyłane są paczkami po 100 wierszy
    	for( int licznik = 0; licznik < model.getRowCount() / 100 +1; licznik++ ){
    		XCellRange range = null;
			try {
				// The range spans exactly 100 rows and getColumnCount() columns, matching the
				// shape of data; setDataArray needs the array dimensions to equal the range. With
				// 3 columns, offsetX 2, offsetY 4 and batch 1, the range is columns 2..4, rows
				// 104..203.
				range = sheet.getCellRangeByPosition(0+ offsetX, licznik*100+offsetY, model.getColumnCount()-1+ offsetX , (licznik+1)*100-1+ offsetY );
			} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// If getCellRangeByPosition threw above, range is still null and the failure surfaces
			// at setDataArray, not here.
			XCellRangeData xRangeData  = UnoRuntime.queryInterface(XCellRangeData.class, range);
			
			
			if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Wypelnianie_danymi_-_wierszDWUK_")+licznik*100);
			// This holds the text of the last value that could not be parsed. It is reused across
			// cells in the batch and is not reset per cell.
			String wartoscNieliczbowa = "";
			Double blad = 0.0;;
			for( int wiersz = 0; wiersz < 100; ++wiersz ){
				for( int kolumna = 0; kolumna < model.getColumnCount(); ++kolumna ){
					if( ( wiersz + licznik*100 ) >= model.getRowCount() ){
						data[wiersz][kolumna] = "";
						continue;
					}
				
					if( model.getValueAt( wiersz + licznik*100 , kolumna ) != null ){
					
						// In a BigDecimal column, non-empty strings, BigDecimal and Integer values
						// become doubles so Calc stores numbers. Other types, including empty
						// strings, are sent as text.
						if( model.getColumnClass(kolumna) == BigDecimal.class ){
							if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ) != null){
								if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ).getClass() == String.class && !(model.getValueAt( ( wiersz + licznik*100 ), kolumna ).toString().length() == 0) ){
									try{
										data[wiersz][kolumna] = Double.parseDouble( model.getValueAt( wiersz+ licznik*100, kolumna ).toString() );	
									}catch (NumberFormatException e){
										if( model.getValueAt(wiersz + licznik*100 , kolumna) != null )
											wartoscNieliczbowa = model.getValueAt( ( wiersz + licznik*100 ), kolumna ).toString();
										data[wiersz][kolumna] = wartoscNieliczbowa;
										continue;
									}
								}else if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ).getClass() == BigDecimal.class){
									data[wiersz][kolumna] =  ((BigDecimal) model.getValueAt( ( wiersz + licznik*100 ), kolumna )).doubleValue();
								}else if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ).getClass() == Integer.class ){
									data[wiersz][kolumna] = ((Integer) model.getValueAt( ( wiersz + licznik*100 ), kolumna )).doubleValue();
								} else {
									data[wiersz][kolumna] = model.getValueAt( ( wiersz + licznik*100 ), kolumna ).toString();
								}
							} else {
								data[wiersz][kolumna] = blad;
							}
					
						} else if( model.getColumnClass(kolumna) == Double.class ){
							if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ) != null){
								if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ).getClass() == String.class && !(model.getValueAt( ( wiersz + licznik*100 ), kolumna ).toString().length() == 0) ){
									try{
										data[wiersz][kolumna] = Double.parseDouble( model.getValueAt( wiersz+ licznik*100, kolumna ).toString() );	
									}catch (NumberFormatException e){
										if( model.getValueAt(wiersz + licznik*100 , kolumna) != null )
											wartoscNieliczbowa = model.getValueAt( ( wiersz + licznik*100 ), kolumna ).toString();
										data[wiersz][kolumna] = wartoscNieliczbowa;
										continue;
									}
								} else if( model.getValueAt( ( wiersz + licznik*100 ), kolumna ).getClass() == Double.class)
									data[wiersz][kolumna] = (Double) model.getValueAt( ( wiersz + licznik*100 ), kolumna );
								else {
									data[wiersz][kolumna] = model.getValueAt( ( wiersz + licznik*100 ), kolumna ).toString();
								}
							} else {
								data[wiersz][kolumna] = 0.0;
							}
						} else {
							// Columns whose class is neither BigDecimal nor Double are always sent
							// as text, even when the value is numeric.
							data[wiersz][kolumna] = model.getValueAt( ( wiersz + licznik*100 ) , kolumna ).toString();
						}
					} else {
						// A null model value is written as 0.0 in every column, so empty cells
						// show as zero rather than blank.
						data[wiersz][kolumna] = 0.0d;
					}
				}
			}
			xRangeData.setDataArray(data);
    	}
	}
	

	
	private static XComponentContext getXComponentContext( String dir, ProgressListener proglist ) throws BootstrapException {
		XComponentContext xContext = null;
		if(dir != null){
			// With a bin directory, the office is reached through a socket connection on the local
			// host at port 8100; otherwise the standard UNO bootstrap locates the office itself.
			xContext = BootstrapSocketConnector.bootstrap(dir, "127.0.0.1", 8100);
		}else{
			xContext = Bootstrap.bootstrap();
		}
		return xContext;
	}
	
	private static XComponent getxSpreadsheetComponent( String dir, ProgressListener proglist ){
		XComponentContext xContext = null;
		if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Eksport_do_OpenOffice"));
		if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Rozpoczecie")); 
		try {
			xContext = getXComponentContext( dir, proglist );
		} catch (BootstrapException e) {
			e.printStackTrace();
			if( proglist != null ) proglist.release();
			return null;
		}
		// A null context is handled like a failed bootstrap: the listener is released and null is
		// returned.
		if( xContext == null){
			if( proglist != null ) proglist.release();
			return null;
		}
		System.out.println(Messages.getInstance().getString("JOOExporter.Connected_to_a_running_office_...")); 
		
		if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Tworzenie_instancji_OO"));
		
		XMultiComponentFactory xMCF = xContext.getServiceManager();
		Object oDesktop;
		try {
			oDesktop = xMCF.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
		} catch (com.sun.star.uno.Exception e) {
			e.printStackTrace();
			if( proglist != null ) proglist.release();
			return null;
		}
		
		XComponentLoader aLoader = UnoRuntime.queryInterface(XComponentLoader.class, oDesktop);
		PropertyValue[] loadProps = new PropertyValue[0];
		Object oDoc = null;
		try {
			// "private:factory/scalc" opens a new, empty Calc document, and "_blank" puts it in a
			// new frame.
			oDoc = aLoader.loadComponentFromURL("private:factory/scalc", "_blank", 0, loadProps);		//	IOexception
		} catch (IOException e) {
			e.printStackTrace();
			if( proglist != null ) proglist.release();
			return null;
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			e.printStackTrace();
			if( proglist != null ) proglist.release();
			return null;
		}
		
		return UnoRuntime.queryInterface(XComponent.class, oDoc);
		
	}
	
	private static XSpreadsheet getXSpreadsheet( ProgressListener proglist, XComponent xSpreadsheetComponent ) {
		XSpreadsheetDocument xSpreadsheetDocument = UnoRuntime.queryInterface(XSpreadsheetDocument.class, xSpreadsheetComponent);
		XSpreadsheets xSpreadsheets = xSpreadsheetDocument.getSheets();
		
		if( proglist != null ) proglist.setOperationMainDescription( Messages.getInstance().getString("JOOExporter.Utworzenie_skoroszytu"));
		
		// The report sheet is inserted at index 0 and then looked up by the same localized name.
		// If a sheet with that name already exists, the insert call fails.
		xSpreadsheets.insertNewByName(Messages.getInstance().getString("JOOExporter.Raport"), (short)0);
		Object sheet;
		try {
			sheet = xSpreadsheets.getByName(Messages.getInstance().getString("JOOExporter.Raport"));
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			if( proglist != null ) proglist.release();
			return null;
		} catch (WrappedTargetException e) {
			e.printStackTrace();
			if( proglist != null ) proglist.release();
			return null;
		}
		return UnoRuntime.queryInterface(XSpreadsheet.class, sheet);
	}
	
	/**
	 * Ustawia wyeksportowany arkusz jako aktywny i zwalnia listener postępu.
	 */
	private static void finalizeExport( XSpreadsheet sheet, XComponent xSpreadsheetComponent, ProgressListener proglist ){
		XModel model = UnoRuntime.queryInterface(XModel.class, xSpreadsheetComponent);
		XController controller = model.getCurrentController();
		XSpreadsheetView ssController = UnoRuntime.queryInterface(XSpreadsheetView.class, controller);
		ssController.setActiveSheet(sheet);
		if( proglist != null ) proglist.release();
	}
}
