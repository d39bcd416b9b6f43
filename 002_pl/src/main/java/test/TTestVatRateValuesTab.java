/*
 * Creates VAT rates of 22, 7 and 0, the last with the boolean flag true, and adds amounts for each
 * to a values table created as brutto-based. The 22 rate receives amounts twice. The table is
 * printed, an 80.00 value discount is applied and the table is printed again. This shows how the
 * discount spreads across levels and changes the total.
 */
package test;

import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestVatRateValuesTab {

	public static void main(String[] args) {
		
		// Each rate gets a null identifier, so rates are told apart only by the objects
		// themselves.
		IVatRate vr1 = TRetailVatRateFactory.createVatRate(UdrFactory.createNullIdentifier(), TNumbersFactory.createNumber(22), false);
		IVatRate vr2 = TRetailVatRateFactory.createVatRate(UdrFactory.createNullIdentifier(), TNumbersFactory.createNumber(7), false);
		IVatRate vr3 = TRetailVatRateFactory.createVatRate(UdrFactory.createNullIdentifier(), TNumbersFactory.createNumber(0), true);
		
		IVatRateValuesTab tab = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();

		try {
			
			tab.addVatLevelValue(vr1, TNumbersFactory.createNumber("23.45"));
			tab.addVatLevelValue(vr2, TNumbersFactory.createNumber("27.90"));
			tab.addVatLevelValue(vr3, TNumbersFactory.createNumber("23.45"));
			// Adding vr1 a second time shows, in the printed level count, how repeated rates are
			// handled.
			tab.addVatLevelValue(vr1, TNumbersFactory.createNumber("1.55"));
			
			displayVatTab(tab);

			// Applies an 80.00 discount with the given roundup method and TEN as the last
			// argument; the second printout shows the result per level.
			tab.setValueDiscount(TNumbersFactory.createNumber("80.00"),
								 TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_VALUE_1,
					 			 TNumbersFactory.TEN);

			displayVatTab(tab);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (VatRateInvalidParameterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints a header, then one row per VAT level with netto, VAT and brutto formatted to 2
	 * decimals, then the total brutto; exceptions are printed and not thrown.
	 */
	static void displayVatTab(IVatRateValuesTab tab)
	{
		try {
			// Fields are padded to at least 6 and 10 characters; longer values widen their column
			// instead of being cut.
			String h = String.format("|%6s|%10s|%10s|%10s|", "Stawka", "Netto", "Vat", "Brutto");		
			System.out.println(h);
			// With no arguments, format returns the dash line unchanged.
			h = String.format("-----------------------------------------");		
			System.out.println(h);
			for (int i=0; i < tab.getVatLevelsCount(); i++)
			{
				ISingleVatRateInfo info = tab.getVatLevelInfo(i);
				h = String.format("|%6s|%10s|%10s|%10s|", info.getVatRate().getName(), 
										info.getNetto().toStringFormatted("0.00"),
										info.getVat().toStringFormatted("0.00"),
										info.getBrutto().toStringFormatted("0.00"));
				System.out.println(h);
			}
			System.out.println("TotalBrutto: " + tab.getTotalBrutto().toStringFormatted("0.00"));
			System.out.println();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (VatRateInvalidParameterException e) {
			e.printStackTrace();
		}
		
	}
}
