/*
 * Holds an optional product-type filter for a product table and exposes it as an enum property
 * with eight labels, where index 0 means "all types" and indexes 1 to 7 map to the ProductType
 * constants in tabType order. Each setter stores the type in locProdType and then refilters the
 * table with PRODUCT_TYPE and notifies the listener.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

class TProductTableProductTypeFilter implements IProductTableView.IProductTypeFilter {
	private IProduct.ProductType locProdType = null;
	private IProductTableView locProdTable = null;
	
	/**
	 * Label order must match both switch statements below, since position here is the domain index
	 * used there.
	 */
	String tabType[] = {Messages.getInstance().getString("TProductTableProductTypeFilter.wszystkie"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.towar"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.opakowanie"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.usluga"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.prepaid"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.paliwo"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.winietka"), //$NON-NLS-1$
						Messages.getInstance().getString("TProductTableProductTypeFilter.gastroset")}; //$NON-NLS-1$

	
	TProductTableProductTypeFilter(IProductTableView locProdTable) {
		this.locProdTable = locProdTable;
		}
			

	/**
	 * Only acts when a type was set. It clears the type and refilters with PRODUCT_TYPE.
	 */
	@Override
	public void clearFilter() {
		if (locProdType!= null) {
			locProdType = null;
			locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
			if (locProdTable.getTableChangeListener() != null) {
				locProdTable.getTableChangeListener().updateData();
			}		
		}	
	}


	@Override
	public IPropertyEnumDef getProductTypeDef() {
		return new IPropertyEnumDef() {

			@Override
			public IEnumValueList getPropertyDomain() {
				return new IEnumValueList() {
					@Override
					public int getCount() {
						return tabType.length;
					}
					
					@Override
					public String getValueAt(int index) {
						return tabType[index];
					}
				};
			}
			
			// Maps the stored type to its label position, with null giving 0.
			@Override
			public int getValueAsDomainIndex() {
				if (locProdType == null) return 0; 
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
				}
				// Reached only for a ProductType constant missing from the switch, which is then
				// reported as ARTICLE's index, 1.
				return 1;
			}
			
			// Any index outside 0 to 7, such as 8 or -1, selects ARTICLE rather than failing.
			@Override
			public void setValueAsDomainIndex(int n) {
				switch (n) {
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
						locProdType = IProduct.ProductType.ARTICLE;
						break;
				}
				// Runs for every call, even when the chosen type equals the current one.
				locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
				if (locProdTable.getTableChangeListener() != null) {
					locProdTable.getTableChangeListener().updateData();
				}		
			}
		};
		
	}


	/**
	 * Null is accepted and clears the type. Unlike clearFilter, this refilters and notifies every
	 * time.
	 */
	@Override
	public void setProductType(IProduct.ProductType prodType) {
		locProdType = prodType;
		
		locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
		if (locProdTable.getTableChangeListener() != null) {
			locProdTable.getTableChangeListener().updateData();
		}		

	}


	@Override
	public IProduct.ProductType getProductType() {
		return locProdType;
	}

}
