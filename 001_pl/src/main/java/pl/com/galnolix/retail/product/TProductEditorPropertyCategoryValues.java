/*
 * Edits the list of category values assigned to a product. Reads, names and deletions go straight
 * to the product by position. getItemEditor builds a per-item definition through
 * TPropertyCategoryValueDef and records the last position, value and category in fields.
 * createNewCategoryEditor returns one cached definition for picking a whole category: its list
 * editor is created on first use from the category list actions and handed out wrapped, and
 * picking adds that category's first value to the product. dispose releases the created list
 * editor and should be called after the editor is no longer used.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategory;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa implementuje definicję edytora właściwości kategorii asortymentu.
 * 
 * 
 * @see IPropertyCategoryValueListDef
 * @see IPropertyCategoryDef
 * @see IPropertyCategoryValueDef
 * @see ICategoryListEditor
 * 
 * 
 */
public class TProductEditorPropertyCategoryValues implements IPropertyCategoryValueListDef {

	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyCategoryValueListDef#createNewCategoryEditor()
	 */
	@Override
	public IPropertyCategoryDef createNewCategoryEditor() {
		IPropertyCategoryDef catDef = null;
		// Built once and kept in catEd; later calls return the same definition, so its list editor
		// is shared as well.
		if ( catEd == null )
		{
			catEd = 
				new IPropertyCategoryDef()
				{

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IPropertyCategoryDef#getCategoryListEditor()
					 */
					@Override
					public ICategoryListEditor getCategoryListEditor() {
						if ( locCategoryListEditor == null )
						{						
							try {
								// Created on the first request from the category list actions; a
								// creation failure is logged at SEVERE rather than thrown.
								locCategoryListEditor = TRetailProductFactory.createCategoryListEditor(locCatListEdAct, locLog);
							} catch (CategoryInvalidParameterException e) {
								locLog.logEvent(Level.SEVERE, Messages.getInstance().getString("TProductEditorPropertyCategoryValues.Blad_utworzenia_edytora_listy_kategorii"), e); //$NON-NLS-1$
							}
							// odbiorca dostaje opakowanie, ktore nie zwalnia edytora;
							// edytor zwalniany jest w dispose()
							tmpCatListEdit = new TNonDisposableCategoryListEditor(locCategoryListEditor);
						}
						return tmpCatListEdit;
					}

					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IPropertyCategoryDef#getValueAsListIndex()
					 */
					@Override
					public int getValueAsListIndex() {
						// Always reports position 0; the chosen category is not tracked here.
						return 0;
					}


					/* (non-Javadoc)
					 * @see pl.com.galnolix.retail.product.IPropertyCategoryDef#setValueAsListIndex(int)
					 */
					@Override
					public void setValueAsListIndex(int index) {
						try {
							// Turns the list position into a category id, reads that category and
							// adds its first value to the product; a category with no values adds
							// nothing. Failures are logged at INFO.
							UdrIdentifier id = locCatListEdAct.getCategoryId(index);
							ICategory cat = locCatListEdAct.readCategoryById( id );
							if ( cat.getValuesCount() > 0 )
								locProduct.addCategoryValue( cat.getValue(0) );
						} catch (CategoryInvalidParameterException e) {
							locLog.logEvent( Level.INFO, Messages.getInstance().getString("TProductEditorPropertyCategoryValues.Brak_kategorii"), e); //$NON-NLS-1$
						}
					}

				};
		}
		catDef = catEd;
		return catDef;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyCategoryValueListDef#deleteItem(int)
	 */
	@Override
	public void deleteItem(int index) {
		try {
			// A missing index is logged at INFO, and the caller gets no exception.
			locProduct.removeCategoryValue(index);
		} catch (ProductPropertyNotFoundException e) {
			locLog.logEvent( Level.INFO, "", e);			
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyCategoryValueListDef#getItemEditor(int)
	 */
	@Override
	public IPropertyCategoryValueDef getItemEditor(int index)
	{
		inx = index;
		try {
			// Positions out of range, negatives included, and lookup failures give a null value
			// and a null category; the item definition is still created with that index.
			if ( index >= 0 && index < locProduct.getCategoryValuesCount() )
			{
				catVal = locProduct.getCategoryValue(index);
			}
			else  {
				catVal = null;
			}
		} catch (ProductPropertyNotFoundException e) {
			catVal = null;
		}
		if ( catVal != null )
		{
			cat = catVal.getParentCategory();
		}
		else
		{
			cat = null;
		}
		// The result is also kept in catValEd, while inx, catVal and cat hold the state of this
		// last call.
		catValEd = TPropertyCategoryValueDef.create(locProduct, cat, catVal, inx, locLog);
		return catValEd;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyCategoryValueListDef#getItemName(int)
	 */
	@Override
	public String getItemName(int index) throws ProductEditingException {
		String value = ""; //$NON-NLS-1$
		try {
			ICategoryValue catVal = locProduct.getCategoryValue(index);
			value = catVal.getName();
		} catch (ProductPropertyNotFoundException
				e) {
			// A missing value becomes a ProductEditingException with a localized message and the
			// original exception as its cause.
			throw new ProductEditingException(Messages.getInstance().getString("TProductEditorPropertyCategoryValues.Blad_odczytu_nazwy_kategorii"), "", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
	
	/**
	 * Metoda zwraca liczbę wartości kategorii asortymentu
	 * 
	 * @return liczba obiektów ICategoryValue
	 */
	@Override
	public int getValuesCount()
	{
		return locProduct.getCategoryValuesCount();
	}

	// data members
	protected IPropertyCategoryDef catEd = null;
	protected IPropertyCategoryValueDef catValEd = null;
	protected ICategory cat = null;
	protected ICategoryValue catVal = null;
	protected IProduct locProduct = null;
	/**
	 * Unwrapped list editor; only dispose releases it.
	 */
	protected ICategoryListEditor locCategoryListEditor = null;
	protected ICategoryListEditor tmpCatListEdit = null;
	protected int inx = -1;
	protected IEventJournal locLog = null;
	protected ICategoryListEditor.ICategoryListEditorActions locCatListEdAct = null;
	
	// konstruktor
	protected TProductEditorPropertyCategoryValues( IProduct product, IEventJournal log, ICategoryListEditor.ICategoryListEditorActions catListEdAct )
	{
		locProduct = product; 
		locLog = log;
		locCatListEdAct = catListEdAct;
	}



	/*
	 * metoda zwalnia utworzony edytor listy kategorii
	 */
	void dispose()
	{
		// There is nothing to release if getCategoryListEditor was never called or if creation
		// failed.
		if ( locCategoryListEditor != null ) 
			locCategoryListEditor.dispose();
	}

}
