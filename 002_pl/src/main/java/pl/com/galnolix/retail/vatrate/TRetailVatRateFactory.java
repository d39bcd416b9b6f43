/*
 * Static factory methods that each build one package implementation and return it through its
 * interface. Callers never name the concrete classes. The class holds no state, and every call
 * returns a new object.
 */
package pl.com.galnolix.retail.vatrate;

import javax.swing.table.TableModel;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zbiór fabryk umożlwiających tworzenie i edytowanie stawek podatku VAT
 * 
 * 
 */
public class TRetailVatRateFactory {

	static public IVatRate createVatRate() {
		return (new TVatRate());
	}
	
	/**
	 * zeroTechniczne makes the rate tax-free over numericValue and is kept for isZeroTechniczne.
	 */
	static public IVatRate createVatRate( UdrIdentifier id, INumber numericValue, boolean zeroTechniczne ) {
		return (new TVatRate(id, numericValue, zeroTechniczne));
	}
	
	static public IVatRate createVatRate(UdrStruct udr) {
		return (new TVatRate(udr));
	}
	
	static public IVatRateEditor createVatRateEditor(IVatRate vatRate, boolean isExternalIdSupported ) {
		return (new TVatRateEditor(vatRate, isExternalIdSupported));
	}
	
	static public IVatRateListEditor createVatRateListEditor(UdrClosableIterator udrIter, 
						IVatRateListEditor.VatRateListActions actions, boolean listReadOnly, boolean isExternalIdSupported) 
				throws VatRateInvalidParameterException
	{
		// A VatRateInvalidParameterException raised while building the editor reaches the caller
		// unchanged, since nothing is caught here.
		return (new TVatRateListEditor(udrIter, actions, listReadOnly, isExternalIdSupported));
	}
	
	/**
	 * Builds a Swing TableModel over the given list editor and passes headerId through as given.
	 */
	static public TableModel createVatRateListTableModel( IVatRateListEditor vatRateList, String headerId ) {
		return (new TVatRateListTableModel(vatRateList, headerId));
	}
	
	/**
	 * The two values-tab factories differ only in the constructor flag: true here and false for
	 * the netto variant. Per IVatRateValuesTab, that base decides whether the single-amount
	 * addVatLevelValue reads its value as brutto or netto.
	 */
	static public IVatRateValuesTab createVatRateValuesTabBaseBrutto() {
		return (new TVatRateValuesTab(true));
	}
	
	static public IVatRateValuesTab createVatRateValuesTabBaseNetto() {
		return (new TVatRateValuesTab(false));
	}

	static public IPropertyVatRateDef createVatRatePropertyDef( IPropertyVatRateDef.IVatRatePropertyOwner owner, IPropertyVatRateDef.IPropertyVatRateDataSource source, boolean readOnly ) 
		throws VatRateInvalidParameterException
	{
		return (new TPropertyVatRateDef(owner, source,  readOnly));
	}

    public static ISingleVatRateInfo createSingleVatRateInfo(IVatRate vatRate, INumber brt, INumber vat, INumber net) {
        return (new TSingleVatRateInfo(vatRate, brt, vat, net));
    }

}
