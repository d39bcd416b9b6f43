package pl.com.galnolix.retail.product;

import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;

/**
 * Implementacja interfejsu definiowania i edycji list towarów.
 * Szczegó³owy opis listy towarów znajduje się w opisie interfejsu.
 */
class TProductListEditor implements IProductListEditor{
	/**
	 * Product table edited by this list; dispose() also disposes it.
	 */
	private IProductTableView locProdTable = null;
	/**
	 * Table handed to product editors; fetched from the data source lazily on first editor
	 * creation and disposed only if it was fetched.
	 */
	private IProductTableView locPakageTable = null;
	private IBarcodeFormatDS locBcdFmtDs = null;
	private IProduct.IProductAdditionalDS locProdDs = null;
	private ILabelPrinter locLabelPrinter = null;
	private IEventJournal locLog = null;
	private ICategoryListEditor.ICategoryListEditorActions locCatListAct = null;
	private IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs = null;
	private IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs = null;
	private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;
	private IPropertyProductDef.IPropertyProductDataSource prodMng = null;
	/**
	 * Konstruktor pobierający tabelę towarów ze źródła danych produktów.
	 * @param prodMng Źródło danych produktów, nie może być null
	 * @throws ProductEditingException
	 */
	TProductListEditor( IPropertyProductDef.IPropertyProductDataSource prodMng, 
			ILabelPrinter labelPrinter,
			IBarcodeFormatDS bcdFmtDs, 
			IProduct.IProductAdditionalDS prodDs,
			IEventJournal log,
			ICategoryListEditor.ICategoryListEditorActions catListAct,
			IPropertyUnitNameDef.IPropertyUnitNameDataSource unitNameDs,
			IPropertyVatRateDef.IPropertyVatRateDataSource vatRateDs,
			IPropertyProductGroupDef.IPropertyProductGroupDataSource pgDs ) throws ProductEditingException{
		super();
		// Checked first because every other method calls prodMng.
		if ( prodMng == null ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.IPropertyProductDataSource_nie_moze_byc_null")); //$NON-NLS-1$
		}
		this.prodMng = prodMng;
		locProdTable = this.prodMng.getProductTable();
		locLabelPrinter = labelPrinter;
		locBcdFmtDs = bcdFmtDs;
		locProdDs = prodDs;
		locLog = log;
		locCatListAct = catListAct;
		locUnitNameDs = unitNameDs;
		locVatRateDs = vatRateDs;
		locPgDs = pgDs;
	}
	/**
	 * Konstruktor z podaną tabelą towarów.
	 * @param prodMng Źródło danych produktów, nie może być null
	 * @param prodTable Tabela towarów, która zostanie edytowana
	 * @throws ProductEditingException
	 */
	TProductListEditor( IPropertyProductDef.IPropertyProductDataSource prodMng, 
			IProductTableView prodTable, 
			ILabelPrinter labelPrinter,
			IBarcodeFormatDS bcdFmtDs, 
			IProduct.IProductAdditionalDS prodDs,
			IEventJournal log,
			ICategoryListEditor.ICategoryListEditorActions catListAct,
			IPropertyUnitNameDef.IPropertyUnitNameDataSource unitNameDs,
			IPropertyVatRateDef.IPropertyVatRateDataSource vatRateDs,
			IPropertyProductGroupDef.IPropertyProductGroupDataSource pgDs ) throws ProductEditingException{
		super();
		if ( prodMng == null ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.IPropertyProductDataSource_nie_moze_byc_null")); //$NON-NLS-1$
		}
		this.prodMng = prodMng;
		// The given table is used for listing only; editors still take their table from prodMng.
		locProdTable = prodTable;
		locLabelPrinter = labelPrinter;
		locBcdFmtDs = bcdFmtDs;
		locProdDs = prodDs;
		locLog = log;
		locCatListAct = catListAct;
		locUnitNameDs = unitNameDs;
		locVatRateDs = vatRateDs;
		locPgDs = pgDs;
	}
	/**
	 * Informacja czy edytor jest wy³¹cznie w trybie do odczytu
	 */
	public boolean isListReadOnly(){
		return prodMng.isListReadOnly();
	}
	/**
	 * Listener zmian nie jest obsługiwany.
	 */
	public void setChangeListener( IProductListChangeListener listener ){
		
	}
	/**
	 * Definicja listy towarów
	 */
	public IProductTableView getListDefinition(){
		return locProdTable;
	}

	public boolean isObjectReadOnly( int index ){
		return locProdTable.isObjectReadOnly(index);
	}
	/**
	 * Zwrócenie edytora produktu o indeksie index.
	 * @param index Indeks w liscie towarów towaru dla kótrego ma zostaæ utworzony edytor.
	 * @return Edytor produktu
	 * @throws ProductEditingException
	 */
	public IProductEditor getItemEditor( int index) throws ProductEditingException{
		// Checks run in order: list read-only, product read-only, index range; the read-only check
		// uses the index before its range is tested.
		if ( isListReadOnly() ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Lista_produktow_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		if ( isObjectReadOnly(index) ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Ten_produkt_nie_moze_byc_modyfikowany")); //$NON-NLS-1$
		}
		if ( index >= 0 && index < locProdTable.getCount() ){
			try{
				IProduct prod = TRetailProductFactory.createProduct(locProdDs.readProduct( locProdTable.getProductId(index)), locBcdFmtDs, locProdDs, locLog );
				
				//ustawienie nazw sk³adowym zestawu na podstawie obiektu tabeli
				if ( prod.getZestawEditor()!= null ){
					// Names are looked up through a fresh table from prodMng, not locProdTable or the
					// package table that editors may filter, so components outside the edited list
					// are found too. The table is fetched once and disposed after use.
					IProductTableView locNameTable = prodMng.getProductTable();
					try {
						List<ISkladnikZestawuEditor> skladniki = prod.getZestawEditor().getListaSkladnikow();
						for( int j = 0; j < skladniki.size(); j++ ){
							List<IProduktSkladnikaZestawuEditor> produkty = skladniki.get(j).getListaTowarow();
							for( int i = 0; i < produkty.size(); i++ ){
								int towIdx = locNameTable.getIndexById(produkty.get(i).getTowarId());
								produkty.get(i).setNazwa(locNameTable.getProductName(towIdx));
								produkty.get(i).acceptChanges();
							}
							skladniki.get(j).acceptChanges();
						}
					} finally {
						locNameTable.dispose();
					}
					prod.getZestawEditor().acceptChanges();
				}
				if ( locPakageTable == null ){
					locPakageTable = prodMng.getProductTable();
				}
				// The package table is wrapped in a non-disposable adapter so an editor cannot
				// dispose the table this list still uses.
				return TRetailProductFactory.createProductEditor(prod, prodMng,TRetailProductFactory.createNonDisposableProductTableAdapter(locPakageTable),
						locBcdFmtDs,locProdDs, locCatListAct, locUnitNameDs, locVatRateDs, locPgDs, locLog, locLabelPrinter );
			}
			catch( Exception e ){
				locLog.logEvent(Level.SEVERE,"", e); //$NON-NLS-1$
				throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_podczas_odczytu_produktu"),"", e ); //$NON-NLS-1$
			}
		}
		// Reached only for an out-of-range index; errors while reading are logged as SEVERE and
		// wrapped above.
		throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Zaden_produkt_nie_zostal_wybrany") ); //$NON-NLS-1$
	}
	/**
	 * zwrócenie edytora towaru nowego na liscie
	 */
	public IProductEditor createNewItemEditor() throws ProductEditingException{
		if ( isListReadOnly() ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Lista_produktow_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		IProduct newProd = TRetailProductFactory.createProduct(locBcdFmtDs, locProdDs, locLog );
		if ( locPakageTable == null ){
			locPakageTable = prodMng.getProductTable();
		}
		return TRetailProductFactory.createProductEditor( newProd, prodMng, TRetailProductFactory.createNonDisposableProductTableAdapter(locPakageTable),
		locBcdFmtDs,locProdDs, locCatListAct, locUnitNameDs, locVatRateDs, locPgDs, locLog, locLabelPrinter );
	}
	public IProductInfo getProductInfo( int index ) throws ProductEditingException{
		try{
			return prodMng.readProductInfoById(locProdTable.getProductId(index));
		}
		catch( Exception e ){
			locLog.logEvent(Level.INFO, "", e); //$NON-NLS-1$
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_odczytu_danych_o_towarze"),"", e ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Metoda powoduje usuniêcie produktu o indeksie podanym jako parametr.
	 * @param index Indeks w liscie towarów, produktu, który ma byæ usuniêty
	 * @throws ProductEditingException
	 */
	public void deleteItem( int index ) throws ProductEditingException{
		if ( isListReadOnly() ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Lista_produktow_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		if ( isObjectReadOnly(index) ){
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Ten_produkt_nie_moze_byc_modyfikowany")); //$NON-NLS-1$
		}
		// A negative or too large index reports that no product was selected rather than a read
		// error.
		if ( index >= 0 && index < locProdTable.getCount() ){
			try{
				prodMng.deleteProduct(locProdTable.getProductId(index));
			}
			catch( Exception e){
				locLog.logEvent(Level.INFO,"", e ); //$NON-NLS-1$
				throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_podczas_usuwania_produktu"),"", e); //$NON-NLS-1$
			}
		}
		else{
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Zaden_produkt_nie_zostal_wybrany")); //$NON-NLS-1$
		}
	}
	/**
	 * Metoda zwraca nazwê edytowanego towaru
	 * @param index Indeks towaru, którego nazwa ma zostaæ zwrócona.
	 * @return Nazwa towaru.
	 * @throws ProductEditingException
	 */
	public String getItemName( int index ) throws ProductEditingException{
		IProduct prod;
		try{
			prod = TRetailProductFactory.createProduct(locProdDs.readProduct( locProdTable.getProductId(index)), locBcdFmtDs, locProdDs, locLog );
		}
		catch( Exception e){
			locLog.logEvent(Level.INFO,"", e ); //$NON-NLS-1$
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_odczytu_nazwy_produktu"),"", e ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new String( prod.getName() );
	}
	/**
	 * Metoda wykorzystywana jest do wydruku etykietki. Towar któego etykietka ma byæ drukowana
	 * jest ustalany na podstawie indeksu towaru w globalnej liscie towarów.
	 * @param index Indeks w liscie globalnej towarów towaru którego etykietka ma byæ drukowana.
	 * @param count Iloœæ wydrukowanych etykietek.
	 * @throws ProductEditingException
	 */
	public void printLabel( int index, int count ) throws ProductEditingException{
		try{
			IProduct prod = TRetailProductFactory.createProduct(locProdDs.readProduct( locProdTable.getProductId(index)), locBcdFmtDs, locProdDs, locLog );
			// The printer is checked after reading the product, so a read error is reported first;
			// both end up wrapped as a print error.
			if ( locLabelPrinter == null ){
				throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_wydruku_etykietki_brak_zdefiniowanej_drukarki")); //$NON-NLS-1$
			}
			locLabelPrinter.printLabel( new TLabelPrinterDataAdapter(prod), count);
		}
		catch( Exception e ){
			locLog.logEvent(Level.INFO,"", e ); //$NON-NLS-1$
			throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_wydruku_etykietki"),"", e ); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
	/**
	 * Usuniêcie listy, usuwa listenery i wywo³uje metody dispose() na tabelach powi¹zanych.
	 */
	public void dispose(){
		locProdTable.setTableDataChangeListener(null);
		locProdTable.dispose();
		locPgDs.dispose();
		locCatListAct.dispose();
		if ( locPakageTable != null ){
			locPakageTable.setTableDataChangeListener(null);
			locPakageTable.dispose();
		}
		
	}
}
