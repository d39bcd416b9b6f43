/*
 * Accumulates gross, VAT and net amounts per VAT rate together with their totals. The factory
 * offers one variant created with a gross base and one created with a net base.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IVatRateValuesTab {	
	IVatRateValuesTab duplicate();
	void setValueDiscount(INumber anumber, TDiscountRoundup.DiscountRoundupMethod aroundup_m, INumber anumdiv)
						throws VatRateInvalidParameterException;
	void addVatLevelValue(IVatRate aVatRate, INumber abrutto)
						throws VatRateInvalidParameterException;
	void addSingleVatRateInfo(ISingleVatRateInfo avatinfo)
						throws VatRateInvalidParameterException;
	/**
	 * Takes all three amounts ready-made, where the other overload takes only the gross amount.
	 */
	void addVatLevelValue(IVatRate aVatRate, INumber abrutto, INumber avat, INumber anetto)
						throws VatRateInvalidParameterException;
	void clearVatLevelsTab();
	int getVatLevelsCount();
	ISingleVatRateInfo getVatLevelInfo(int aIndex) throws VatRateInvalidParameterException;
	ISingleVatRateInfo getVatLevelInfoByVatRate(IVatRate aVatRate) throws VatRateInvalidParameterException;
	INumber getTotalBrutto();
	INumber getTotalVat();
	INumber getTotalNetto();
}
