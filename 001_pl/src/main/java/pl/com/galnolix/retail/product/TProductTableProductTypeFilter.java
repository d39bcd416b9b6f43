/*
 * Keeps the current product-type filter of a product table view and offers it in two forms: as an
 * IProduct.ProductType value, and as an index into a list of labels for edit controls. Any change
 * of the type stores it in the shared field locProdType. This happens through setProductType,
 * clearFilter or setValueAsDomainIndex on the returned definition. Each of these then calls Filtr
 * on the table with PRODUCT_TYPE, and notifies the table's change listener when one is set. Index
 * 0 means no filter (null), and indexes 1 to 7 map to the seven types in the order of the labels
 * in tabType.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

 class TProductTableProductTypeFilter implements IProductTableView.IProductTypeFilter {

	//dane
	private IProduct.ProductType locProdType = null;
    /**
     * Table being filtered; clearFilter and both setters use it without a null check, so a null
     * view given to the constructor makes them throw NullPointerException.
     */
    private IProductTableView locProdTable = null;

    //konstruktor
    TProductTableProductTypeFilter(IProductTableView locProdTable) {
        super();
        this.locProdTable = locProdTable;
    }

    /*
     * @see pl.com.galnolix.retail.product.IProductTableView.IProductTypeFilter#clearFilter()
     */
    @Override
	public void clearFilter() {
        //ustalenie filtra
    	locProdType = null;
    	//zakladanie filtra na rekordach
        locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
        //powiadomienie o filtrowaniu
        if (locProdTable.getTableChangeListener() != null) {
        	// The listener is optional; without one the records are still filtered, but nobody is
        	// told to refresh.
        	locProdTable.getTableChangeListener().updateData();
        }
    }

    /*
     * @see pl.com.galnolix.retail.product.IProductTableView.IProductTypeFilter#getProductTypeDef()
     */
    @Override
	public IPropertyEnumDef getProductTypeDef() {
    	// A new anonymous definition is built on every call, but all of them read and write this
    	// filter's locProdType, so a change made through any of them is seen by getProductType.
    	return new IPropertyEnumDef() {

			/*
			 * @see pl.com.galnolix.retail.enumproperty.IPropertyEnumDef#getPropertyDomain()
			 */
			@Override
			public IEnumValueList getPropertyDomain() {
				return new IEnumValueList() {

					/*
					 * @see pl.com.galnolix.retail.enumproperty.IEnumValueList#getCount()
					 */
					@Override
					public int getCount() {
						// Eight entries: the no-filter label at 0, followed by the seven type
						// labels.
						return tabType.length;
					}

					/*
					 * @see pl.com.galnolix.retail.enumproperty.IEnumValueList#getValueAt(int)
					 */
					@Override
					public String getValueAt(int index) {
						// An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
						return tabType[index];
					}
				};
			}

			/*
			 * @see pl.com.galnolix.retail.enumproperty.IPropertyEnumDef#getValueAsDomainIndex()
			 */
			@Override
			public int getValueAsDomainIndex() {
				// No filter maps to index 0, the first label; for example FUEL gives 5, which is
				// the sixth label in tabType.
				if(locProdType == null)
					return 0;
				else
					switch (locProdType) {
					case ARTICLE:
						return 1;
					case PACKAGE:
						return 2;
					case SERVICE:
						return 3;
					case PREPAID:
						return 4;
					case FUEL:
						return 5;
					case VIGNETTE:
						return 6;
					case GASTROSET:
						return 7;
					default:
						// A type outside the seven listed gets index 1, the same as ARTICLE.
						return 1;
					}
			}

			/*
			 * @see pl.com.galnolix.retail.enumproperty.IPropertyEnumDef#setValueAsDomainIndex(int)
			 */
			@Override
			public void setValueAsDomainIndex(int domainIndex) {
				//ustalenie filtra
				switch (domainIndex) {
				// This is the inverse of getValueAsDomainIndex, for example 5 gives FUEL, which
				// reads back as 5.
				case 0:
					locProdType = null;
					break;
				case 1:
					locProdType = IProduct.ProductType.ARTICLE;
					break;
				case 2:
					locProdType = IProduct.ProductType.PACKAGE;
					break;
				case 3:
					locProdType = IProduct.ProductType.SERVICE;
					break;
				case 4:
					locProdType = IProduct.ProductType.PREPAID;
					break;
				case 5:
					locProdType = IProduct.ProductType.FUEL;
					break;
				case 6:
					locProdType = IProduct.ProductType.VIGNETTE;
					break;
				case 7:
					locProdType = IProduct.ProductType.GASTROSET;
					break;
				default:
					// Any index outside 0 to 7, negative ones included, selects ARTICLE instead of
					// failing.
					locProdType = IProduct.ProductType.ARTICLE;
				}
		        //zakladanie filtra na rekordach
		        locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
		        //powiadomienie o filtrowaniu
		        if (locProdTable.getTableChangeListener() != null) {
		        	locProdTable.getTableChangeListener().updateData();
		        }
			}
    	
    	};
    }

    /*
     * @see pl.com.galnolix.retail.product.IProductTableView.IProductTypeFilter#setProductType(pl.com.galnolix.retail.product.IProduct.ProductType)
     */
    @Override
	public void setProductType(IProduct.ProductType locProdType) {
    	//ustalenie filtra
        this.locProdType = locProdType;

        //zakladanie filtra na rekordach
        locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
        //powiadomienie o filtrowaniu
		if (locProdTable.getTableChangeListener() != null) {
			// Calling setProductType(null) has the same effect as clearFilter.
			locProdTable.getTableChangeListener().updateData();
		}
	}

    /*
     * @see pl.com.galnolix.retail.product.IProductTableView.IProductTypeFilter#getProductType()
     */
    @Override
	public IProduct.ProductType getProductType() {
		// Returns null while no type filter is set.
		return locProdType;
	}

	//nazwy typow produktu w kolejnosci indeksow domeny
	String[] tabType = new String[] {Messages.getInstance().getString("TProductTableProductTypeFilter.wszystkie"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.towar"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.opakowanie"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.usluga"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.prepaid"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.paliwo"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.winietka"), //$NON-NLS-1$
							   Messages.getInstance().getString("TProductTableProductTypeFilter.gastroset")}; //$NON-NLS-1$
}
