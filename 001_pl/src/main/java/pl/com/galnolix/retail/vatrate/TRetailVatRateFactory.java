/*
 * Static factory that hands out the package's VAT-rate objects behind their interfaces. The rate,
 * editor and property classes shown are package-private, so code elsewhere obtains them here, and
 * the factory also holds a small holder for per-rate amount summaries.
 */
package pl.com.galnolix.retail.vatrate;

import javax.swing.table.TableModel;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class TRetailVatRateFactory {

	
	public static IVatRate createVatRate() {
		return new TVatRate();
	}

	public static IVatRate createVatRate(UdrStruct aDbStruct) {
		return new TVatRate(aDbStruct);
	}

	/**
	 * avalue is a percentage, e.g. 23 for 23%; aTaxFree makes the rate tax-free whatever avalue
	 * is.
	 */
	public static IVatRate createVatRate(UdrIdentifier aVatRateId, INumber avalue, boolean aTaxFree) {
		return new TVatRate(aVatRateId, avalue, aTaxFree);
	}
	
	public static IVatRateEditor createVatRateEditor(IVatRate anItem, boolean aExternalIdSupported) {
		return new TVatRateEditor(anItem, aExternalIdSupported);
	}
		
	public static IVatRateListEditor createVatRateListEditor(UdrClosableIterator aListData, IVatRateListEditor.VatRateListActions aVatRateListActions, boolean aReadOnly, boolean aExternalIdSupported) throws VatRateInvalidParameterException {
		return new TVatRateListEditor(aListData, aVatRateListActions, aReadOnly, aExternalIdSupported);
	}
	
	public static TableModel createVatRateListTableModel(IVatRateListEditor aVatRateListEditor, String anInfoText) {
		return new TVatRateListTableModel(aVatRateListEditor, anInfoText);
	}
	
	/**
	 * The two values-tab creators differ only in the flag passed to TVatRateValuesTab: true for
	 * the gross-based table and false for the net-based one.
	 */
	public static IVatRateValuesTab createVatRateValuesTabBaseBrutto() {
		return new TVatRateValuesTab(true);
	}

	public static IVatRateValuesTab createVatRateValuesTabBaseNetto() {
		return new TVatRateValuesTab(false);
	}
	
	/**
	 * The list editor is built at once from the data source, so its exception propagates from
	 * here.
	 */
	public static IPropertyVatRateDef createVatRatePropertyDef(IPropertyVatRateDef.IVatRatePropertyOwner aOwner, IPropertyVatRateDef.IPropertyVatRateDataSource aDS, boolean aIsNullValueAllowed) throws VatRateInvalidParameterException {
		return new TPropertyVatRateDef(aOwner, aDS, aIsNullValueAllowed);
	}
	
	public static ISingleVatRateInfo createSingleVatRateInfo(IVatRate avatrate, INumber abrt, INumber avat, INumber anet) {
		return new LocSingleVatRateInfo(avatrate, abrt, avat, anet);
	}
	
	
	
	/**
	 * Plain holder that stores the rate and the three amounts as the references given and returns
	 * them unchanged.
	 */
	private static class LocSingleVatRateInfo implements ISingleVatRateInfo {
		
		IVatRate vatRate = null;
		INumber brt = null;
		INumber vat = null;
		INumber net = null;
		
		public LocSingleVatRateInfo(IVatRate avatrate, INumber abrt, INumber avat, INumber anet) {
			super();
			vatRate = avatrate;
			brt = abrt;
			vat = avat;
			net = anet;
		}

		public IVatRate getVatRate() {
			return vatRate;
		}

		public INumber getBrutto() {
			return brt;
		}

		public INumber getVat() {
			return vat;
		} 

		public INumber getNetto() {
			return net;
		}		
	}
	
}
