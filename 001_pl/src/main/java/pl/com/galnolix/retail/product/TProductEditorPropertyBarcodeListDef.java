/*
 * Exposes a product's barcodes to an editor as a single-choice list property. The outer object
 * answers property questions, such as the multiplier at a position or whether the value may be
 * empty. It also builds, once, a list editor that reads and changes the product's barcodes
 * directly, so list operations take effect at once and the list-level accept, cancel and modified
 * calls do nothing. Single entries go through TLocBarcodeEditor, which buffers code, multiplier,
 * price level, name and default flag and writes them to the product only in its acceptChanges. The
 * product, barcode format source and event journal given to create are shared by all of these
 * objects.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa implementuje definicję kodów kreskowych asortymentu dla włąsności edytora 
 * asortymentu za pośrednictwem listy jednokrotnego wyboru.
 * 
 * @see TRetailProductFactory
 * @see IProduct
 * @see IPropertyBarcodeListDef
 * @see IBarcodeListEditor
 * 
 *
 */
class TProductEditorPropertyBarcodeListDef implements IPropertyBarcodeListDef {

	/**
	 * This is the only way to build an instance, because the constructor is private.
	 */
	static IPropertyBarcodeListDef create(IProduct product, IBarcodeFormatDS bcdFmtDs, IEventJournal log)
	{
		return new TProductEditorPropertyBarcodeListDef(product, true, bcdFmtDs, log);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#getDefaultAsListIndex()
	 */
	@Override
	public int getDefaultAsListIndex() {
		// zwraca zawsze 0 - w razie braku domyslnej wartosci oferowany jest
		// pierwszy element listy
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#getMultiplierForIndex(int)
	 */
	@Override
	public INumber getMultiplierForIndex(int inx) {
		// Resolves the position to a barcode, then looks the multiplier up by that barcode's
		// normalized code. If the product has no barcode at that position, the exception is logged
		// at INFO and null is returned instead of being thrown.
		INumber multiplier = null;
		try {
			IBarcode bcd = locProduct.getBarcode(inx);
			multiplier = locProduct.getBarcodeMultiplier(bcd.getNormalizedCode());
		} catch (ProductPropertyNotFoundException e) {
			locLog.logEvent(Level.INFO, "", e);			
		}
		return multiplier;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#isNullValue()
	 */
	@Override
	public boolean isNullValue()
	{
		// The barcode list never reports an empty value, which matches isNullValueAllowed and the
		// setNullValue that ignores the request.
		return false;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#isNullValueAllowed()
	 */
	@Override
	public boolean isNullValueAllowed()
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#getBarcodeListEditor()
	 */
	@Override
	public IBarcodeListEditor getBarcodeListEditor() {
		// Built on the first call and cached in locBarcodeListEdit, so every caller shares the
		// same editor over the same product.
		if ( locBarcodeListEdit == null )
		{
			// Each operation of this editor acts on locProduct at once and keeps no pending copy,
			// which is why isModified returns false and acceptChanges, cancelChanges and dispose
			// are empty.
			locBarcodeListEdit =
				new IBarcodeListEditor() {

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getItemEditor(int)
					 */
					@Override
					public IBarcodeEditor getItemEditor(int index) throws ProductPropertyNotFoundException {
						// Returns an editor preloaded from the barcode at index; its constructor
						// throws ProductPropertyNotFoundException when there is no such barcode.
						return new TLocBarcodeEditor( index );
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#deleteItem(int)
					 */
					@Override
					public void deleteItem(int index) {
						try {
							final IBarcode bcdToDel = locProduct.getBarcode(index);
							// Deleting the default barcode needs extra work: after removal, the
							// first remaining barcode becomes the new default. For example, with A
							// (default), B and C, deleting index 0 leaves B and C and makes B the
							// default. If the last barcode was deleted, no default is set. The
							// default is matched by normalized code, not by object identity.
							if ( bcdToDel.getNormalizedCode().compareTo( locProduct.getDefaultBarcode().getNormalizedCode() ) == 0)
							{
								locProduct.removeBarcode(bcdToDel);
								// ustawiam nowy domyslny, o ile istnieje
								if (locProduct.getBarcodeCount() > 0)
								{
									locProduct.setAsDefaultBarcode( locProduct.getBarcode(0) );
								}
							}
							else
							{
								locProduct.removeBarcode(bcdToDel);
							}
						} catch (ProductPropertyNotFoundException e) {
							// A missing barcode at index is only logged; no exception reaches the
							// caller.
							locLog.logEvent( Level.INFO, "", e );
						}
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getItemName(int)
					 */
					@Override
					public String getItemName( int index ) throws EBarcodeException {
						IBarcode bcd = null;
						try {
							bcd = locProduct.getBarcode(index);
						} catch (ProductPropertyNotFoundException
								e) {
							// A missing index becomes an EBarcodeException with a localized
							// message, and the original exception is kept as its cause.
							throw new EBarcodeException(
									Messages.getInstance().getString("TProductEditorPropertyBarcodeListDef.Blad_odczytu_nazwy_kodu"), e ); //$NON-NLS-1$
						}
						// The list shows the normalized form of the code, while getCodeAt returns
						// the raw code.
						return bcd.getNormalizedCode();
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#createNewItemEditor()
					 */
					@Override
					public IBarcodeEditor createNewItemEditor() throws EBarcodeException {
						IBarcodeEditor editor = null;
						try {
							// A new-item editor has index -1 and holds no barcode until setCode is
							// called; the product is untouched until its acceptChanges adds the
							// barcode.
							editor =  new TLocBarcodeEditor();
						} catch (ProductPropertyNotFoundException e) {
							throw new EBarcodeException( e.getMessage(), e);
						}
						return editor;
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#isModified()
					 */
					@Override
					public boolean isModified() {
						// Always false, because changes are applied to the product as they are
						// made.
						return false;
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#acceptChanges()
					 */
					@Override
					public void acceptChanges() throws EBarcodeException {						
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#cancelChanges()
					 */
					@Override
					public void cancelChanges() {						
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#dispose()
					 */
					@Override
					public void dispose() {						
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#isListReadOnly()
					 */
					@Override
					public boolean isListReadOnly() {
						// Neither the list nor any single entry is ever reported read-only.
						return false;
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#isObjectReadOnly(int)
					 */
					@Override
					public boolean isObjectReadOnly(int index) {
						return false;
					}

			        /* (non-Javadoc)
			         * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getCodeAt(int)
			         */
					@Override
					public String getCodeAt( int index ) throws ProductPropertyNotFoundException {
						String value = ""; //$NON-NLS-1$
						// Only the upper bound is tested here; a negative index goes straight to
						// getBarcode. With 3 barcodes, index 3 throws with the localized message
						// followed by 3.
						if ( index < locProduct.getBarcodeCount() )
						{
							IBarcode bcd = locProduct.getBarcode(index);
							// Returns the raw code as a new String, unlike the normalized code
							// shown by getItemName.
							value = new String( bcd.getCode() );
						}
						else
						{
							throw new ProductPropertyNotFoundException( 
									Messages.getInstance().getString("TProductEditorPropertyBarcodeListDef.Brak_kodu_pod_indeksem") + index ); //$NON-NLS-1$										
						}
						return value;
					}

			        /* (non-Javadoc)
			         * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getCount()
			         */
					@Override
					public int getCount() {
						return locProduct.getBarcodeCount();
					}

			        /* (non-Javadoc)
			         * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getMultiplierAt(int)
			         */
					@Override
					public INumber getMultiplierAt(int index ) throws ProductPropertyNotFoundException {
						INumber nmb = null;
						// Uses the same bound check as getCodeAt, and looks the multiplier up by
						// normalized code as getMultiplierForIndex does.
						if ( index < locProduct.getBarcodeCount() )
						{
							IBarcode bcd = locProduct.getBarcode(index);
							nmb = locProduct.getBarcodeMultiplier( bcd.getNormalizedCode() );
						}
						else
						{
							throw new ProductPropertyNotFoundException( 
									Messages.getInstance().getString("TProductEditorPropertyBarcodeListDef.Brak_kodu_pod_indeksem") + index ); //$NON-NLS-1$										
						}
						return nmb;
					}

			        /* (non-Javadoc)
			         * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getProductNameAt(int)
			         */
					@Override
					public String getProductNameAt(int index ) throws ProductPropertyNotFoundException {
						String value = ""; //$NON-NLS-1$
						if ( index < locProduct.getBarcodeCount() )
						{
							IBarcode bcd = locProduct.getBarcode(index);
							// Returns the name held by the barcode entry at this position as a new
							// String.
							value = new String( bcd.getName() );
						}
						else
						{
							throw new ProductPropertyNotFoundException( 
									Messages.getInstance().getString("TProductEditorPropertyBarcodeListDef.Brak_kodu_pod_indeksem") + index ); //$NON-NLS-1$										
						}
						return value;
					}

			        /* (non-Javadoc)
			         * @see pl.com.galnolix.retail.product.IBarcodeListEditor#getProductPriceLevel(int)
			         */
					@Override
					public int getProductPriceLevel(int index ) throws ProductPropertyNotFoundException {
						// The start value -1 is never returned, because an index past the end
						// throws instead.
						int prcLvl = -1;
						if ( index < locProduct.getBarcodeCount() )
						{
							prcLvl =  locProduct.getBarcode(index).getPriceLevel();
						}
						else
						{
							throw new ProductPropertyNotFoundException( 
									Messages.getInstance().getString("TProductEditorPropertyBarcodeListDef.Brak_kodu_pod_indeksem") + index ); //$NON-NLS-1$										
						}
						return prcLvl;
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IBarcodeListEditor#isWeighedAt(int)
					 */
					@Override
					public boolean isWeighedAt( int index ) throws ProductPropertyNotFoundException {
						Boolean bln = null;
						if ( index < locProduct.getBarcodeCount() )
						{
							IBarcode bcd = locProduct.getBarcode(index);
							IBarcode dft = locProduct.getDefaultBarcode();
							// True only when this barcode has the same raw code as the product's
							// default barcode and the same weighed flag; any barcode whose code
							// differs gives false. For example, asking about the default barcode's
							// own position gives true.
							if ( dft.getCode().compareTo( bcd.getCode() ) == 0 && dft.isWeighed() == bcd.isWeighed() )
							{
								bln = new Boolean( true );
							}
							else
							{
								bln = new Boolean( false );
							}
						}
						else
						{
							throw new ProductPropertyNotFoundException( 
									Messages.getInstance().getString("TProductEditorPropertyBarcodeListDef.Brak_kodu_pod_indeksem") + index ); //$NON-NLS-1$										
						}
						// The Boolean is unboxed to the primitive return type.
						return bln;
					}

				};
		}
		return locBarcodeListEdit;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#setDefaultAsListIndex(int)
	 */
	@Override
	public void setDefaultAsListIndex(int defaultAsListIndex) {
		// celowo puste - domyslny kod ustawia TLocBarcodeEditor
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#setMultiplierForIndex(int, pl.com.galnolix.utilities.numbers.INumber)
	 */
	@Override
	public void setMultiplierForIndex(int index, INumber multiplier ) {
		try {
			// Addresses the barcode by position, whereas getMultiplierForIndex goes through the
			// normalized code. A missing index is only logged at INFO.
			locProduct.setBarcodeMultiplier( index, TNumbersFactory.createNumber( multiplier ) );
		} catch ( ProductPropertyNotFoundException e) {
			locLog.logEvent(Level.INFO, "", e );
		}
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyBarcodeListDef#setNullValue()
	 */
	@Override
	public void setNullValue()
	{
		// niedozwolone
	}

	// data members
	private IProduct locProduct = null;
	/**
	 * Cached list editor; it stays null until getBarcodeListEditor is first called.
	 */
	private IBarcodeListEditor locBarcodeListEdit = null;
	/**
	 * Format source passed to TRetailProductFactory.createBarcode when a new-item editor receives
	 * its first code.
	 */
	private IBarcodeFormatDS locBcdFmtDs = null;
	/**
	 * Journal for index lookups that fail; these are logged at INFO and not rethrown.
	 */
	private IEventJournal locLog = null;
	
	// Konstruktor
	/**
	 * Konstruktor obiektu.
	 * 
	 * @param product - opisywany obiekt IProduct
	 * @param locSimpleCodeList - nieuzywany
	 * @param bcdFmtDs - zrodlo formatow kodow kreskowych
	 * @param log - rejestr zdarzen
	 */
	private TProductEditorPropertyBarcodeListDef( IProduct product, boolean locSimpleCodeList, IBarcodeFormatDS bcdFmtDs, IEventJournal log)
	{
		// Only the product, the format source and the journal are kept; the boolean parameter is
		// not stored.
		locProduct = product;
		locBcdFmtDs = bcdFmtDs;
		locLog = log;
	}
	
	/**
	 * 
	 * <p>Description: Klasa sluzy do obslugi kodu kreskowego w kontekscie przypisywanym 
	 * do asortymentu, tj. mnoznika, poziomu ceny oraz nazwy.</p>
	 *                      
	 */
	private class TLocBarcodeEditor implements IBarcodeEditor {

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#acceptChanges()
		 */
		@Override
		public void acceptChanges() throws EBarcodeException {
			// Index -1 marks an editor made by createNewItemEditor; any other value is the
			// position of an existing barcode to overwrite.
			if ( locIndex == -1 )
			{
				// The first barcode added to a product that has none becomes its default, even if
				// setAsDefault was never called.
				if ( locProduct.getBarcodeCount() == 0  )
				{
					locIsDefault = true;
				}
				// The buffered multiplier was already put on locBcd by setCode, so only the price
				// level and name are passed along with it.
				locProduct.addBarcode(locBcd, locPriceLevel, locProductName);
				if ( locIsDefault )
				{
					// The default is set after the add, so the barcode is already among the
					// product's codes when it is marked.
					locProduct.setAsDefaultBarcode(locBcd);
				}
			}
			else
			{
				try {
					// The existing entry is rewritten field by field at locIndex. The default flag
					// can only make this barcode the default; it never clears another one.
					locProduct.setBarcode(locIndex, locBcd);
					locProduct.setBarcodePriceLevel(locIndex, locPriceLevel);
					locProduct.setBarcodeProductName(locIndex, locProductName);
					if ( locIsDefault )
					{
						locProduct.setAsDefaultBarcode(locBcd);
					}
				} catch (ProductPropertyNotFoundException e) {
					// nie powinno zaistniec
					e.printStackTrace();
				}
			}
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#cancelChanges()
		 */
		@Override
		public void cancelChanges() {
		}
		
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#getCode()
		 */
		@Override
		public String getCode()
		{
			// Returns an empty string until setCode creates the barcode on a new-item editor.
			if (locBcd == null )
			{
				return "";
			}
			else
			{
				return locBcd.getCode();
			}
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#getNormalizedCode()
		 */
		@Override
		public String getNormalizedCode() {
			if (locBcd == null )
			{
				return "";
			}
			else
			{
				return locBcd.getNormalizedCode();
			}
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#getWeighedPartInterpretationDefinition()
		 */
		@Override
		public IPropertyEnumDef getWeighedPartInterpretationDefinition() {
			// Returns a fresh, empty enumeration on each call: its domain holds no values, its
			// index is always 0, and setting an index is ignored.
			return 
				new IPropertyEnumDef() {
	
					@Override
					public IEnumValueList getPropertyDomain() {
						return new IEnumValueList() {
	
							@Override
							public int getCount() {
								return 0;
							}
	
							@Override
							public String getValueAt( int inx ) {
								return "";
							}
	
						};
					}
	
					@Override
					public int getValueAsDomainIndex() {
						return 0;
					}
	
					@Override
					public void setValueAsDomainIndex(int inx1) {
					}
					
				};
			
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#isModified()
		 */
		@Override
		public boolean isModified() {
			// Always true, so every item editor reports pending changes.
			return true;
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#isWeighed()
		 */
		@Override
		public boolean isWeighed()
		{
			// Reads the flag from the held barcode; on a new-item editor, that barcode exists only
			// after setCode.
			return locBcd.isWeighed();
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#setCode(java.lang.String)
		 */
		@Override
		public void setCode(String code) throws EBarcodeException {
			// On a new-item editor, the first call creates the barcode with the format source and
			// moves any multiplier set earlier onto it. Later calls, and every call on an editor
			// for an existing entry, change the code in place.
			if (locBcd == null )
			{
				locBcd = TRetailProductFactory.createBarcode(code, locBcdFmtDs);
				locBcd.setMultiplier(locMultiplier);
			}
			else
			{
				locBcd.setCode(code);
			}
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#setPriceLevel(int)
		 */
		@Override
		public void setPriceLevel(int priceLevel) {
			// Kept only in this editor; it reaches the product in acceptChanges.
			locPriceLevel = priceLevel;
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#setProductName(java.lang.String)
		 */
		@Override
		public void setProductName(String productName)
		{
			locProductName = productName;
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#getPriceLevel()
		 */
		@Override
		public int getPriceLevel() {
			return locPriceLevel;
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#getProductName()
		 */
		@Override
		public String getProductName() {
			return locProductName;
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#getMultiplier()
		 */
		@Override
		public INumber getMultiplier()
		{
			// Before a barcode exists, the buffered value is returned, so setMultiplier followed
			// by getMultiplier gives the same number whether or not setCode came first.
			if (locBcd == null )
			{
				return locMultiplier;
			}
			else
			{
				return locBcd.getMultiplier();
			}
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#isDefault()
		 */
		@Override
		public boolean isDefault() {
			return locIsDefault;
		}
		
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#setAsDefault()
		 */
		@Override
		public void setAsDefault() {
			// Only sets the flag; the product's default changes in acceptChanges, and nothing here
			// can clear the flag again.
			locIsDefault = true;
		}

		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.product.IBarcodeEditor#setMultiplier(pl.com.galnolix.utilities.numbers.INumber)
		 */
		@Override
		public void setMultiplier(INumber multiplier)
		{
			// Same split as getMultiplier: the value is buffered until setCode creates the
			// barcode, and after that it is written to the barcode.
			if (locBcd == null )
			{
				locMultiplier = multiplier;
			}
			else
			{
				locBcd.setMultiplier(multiplier);
			}
		}

		// data members
		private int locIndex = -1;
		/**
		 * Barcode being edited; for index -1 it stays null until setCode.
		 */
		private IBarcode locBcd = null;
		/**
		 * A new code gets price level 1 unless setPriceLevel is called.
		 */
		private int locPriceLevel = 1;
		private String locProductName = ""; 
		private boolean locIsDefault = false;
		/**
		 * Multiplier for a new code; it is ONE unless set before setCode.
		 */
		private INumber locMultiplier = TNumbersFactory.ONE;
		
		/**
		 * Konstruktor parametryczny dla edycji. 
		 * 
		 * @param index - numer porzadkowy 
		 * @throws ProductPropertyNotFoundException
		 */
		TLocBarcodeEditor( int index ) throws ProductPropertyNotFoundException
		{
			// Throws ProductPropertyNotFoundException when index has no barcode, before any field
			// is set.
			locBcd = locProduct.getBarcode(index);
			locIndex = index;
			locPriceLevel = locBcd.getPriceLevel();
			locProductName = locBcd.getName();
			// Default status is decided by comparing normalized codes with the product's default
			// barcode, as deleteItem does.
			if ( locBcd.getNormalizedCode().compareTo( locProduct.getDefaultBarcode().getNormalizedCode() ) == 0 )
			{
				locIsDefault = true;		
			}
			else
			{
				locIsDefault = false;
			}
		}
		
		/**
		 * Konstruktor dla dodawania nowego kodu. 
		 * 
		 * @throws ProductPropertyNotFoundException
		 */
		TLocBarcodeEditor() throws ProductPropertyNotFoundException
		{
			// All other fields keep their initial values: no barcode, price level 1, an empty
			// name, not default, and multiplier ONE.
			locIndex = -1;
		}
	}
}
