/*
 * Applies fiscal-present loyalty rules to the items of a sale through an ILoyaltyDiscountSetter.
 * Each item is checked against each rule; a rule with an empty product list matches every item,
 * and one with products matches non-storno items whose product code is on its list. For each match
 * the item's quantity and price are adjusted against the rule's allowed gift price and the card's
 * points, and a rule-used record with the points charged is added to the caller's list. The enum
 * reports which adjustment was made for the last matched item. Failures the customer must see are
 * thrown as ELoyaltyFiscalPresentException.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ELoyaltyFiscalPresentException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDefaultLoyaltyFunctions {

	
	/**
	 * The result comes from the last obsluzPrezentFiskalny call, so with several matches earlier
	 * results are overwritten; an item matching more than one rule is processed once per match.
	 */
	public static FiscalPresentChanged obslugaRegulDlaWydaniaPrezentuFiskalnego(ILoyaltyDiscountSetter dataSetter, ArrayList<IWebLoyaltyDiscountRule> rules, ArrayList<IPCLRuleUsed> list, UdrIdentifier id, IEventJournal log) throws ELoyaltyException {
		boolean wartoscZwracana = false;
		// Returned unchanged only when the sale has no items.
		FiscalPresentChanged zmianaWywolana = FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT;
		for(int i = 0; i < dataSetter.getItemsCount(); i++){
			for (IWebLoyaltyDiscountRule ir: rules) {
				// This branch does not check storno, so an empty-list rule also processes storno
				// items.
				if(ir.getProductList().size() == 0){
					zmianaWywolana = obsluzPrezentFiskalny(dataSetter, list, i, ir, id, log);
					wartoscZwracana = true;
				}else{
					for (TWebProductDiscountRule reguly: ir.getProductList()) {
						try {							
							if(dataSetter.isItemStorno(i) == false && dataSetter.getItemProductCode(i).compareUdr(reguly.getProductId())==0){
								zmianaWywolana = obsluzPrezentFiskalny(dataSetter, list, i, ir, id, log);
								wartoscZwracana = true;
							}
						} catch (UdrException e) {
							// A failed code comparison is printed and only that product entry is
							// skipped.
							e.printStackTrace();
						}
					}
				}				
			}
		}
		// No match on a non-empty sale is an error; an empty sale returns the default.
		if(!wartoscZwracana && dataSetter.getItemsCount() != 0)
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyFunctions.Wybrany_produkt_nie_znajduje_sie_na_liscie_produktow_dostepny_dla_reguly_fiskalnego_wydania_prezentu"));
		
			
		return zmianaWywolana;
	}
	
	/**
	 * Each value is set in one branch of obsluzPrezentFiskalny and tells the caller whether the
	 * quantity was rounded, lowered or kept and whether a points top-up was used.
	 */
	public enum FiscalPresentChanged {
		
		BRAK_NIE_ZAAKCEPTOWANY_PREZENT,
		BRAK_ZAAKCEPTOWANY_PREZENT,
		ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO,
		ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO,
		ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL,
		ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE,
		ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE_I_ZAOKRAGLONO;
	}

	/**
	 * Works out price, quantity and points for item i under rule ir and writes the changes through
	 * dataSetter.
	 */
	private static FiscalPresentChanged obsluzPrezentFiskalny(ILoyaltyDiscountSetter dataSetter, ArrayList<IPCLRuleUsed> list, int i, IWebLoyaltyDiscountRule ir, UdrIdentifier id, IEventJournal log) throws ELoyaltyException{
		boolean positive = false;

		// Only getInt1() equal to 1 enables the top-up path below.
		if(ir.getInt1() == 1)
			positive = true;
		
		INumber numberQuntity = TNumbersFactory.createNumber(dataSetter.getItemQuantity(i));

		FiscalPresentChanged zmianaLubNie = FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT;

		// Example: 0.4 rounds up to 1 and 2.7 rounds down to 2; only the local copy changes here,
		// and later branches decide whether to write it back.
		if(dataSetter.getItemQuantity(i).isIntegral() == false){
			if(numberQuntity.compareTo(TNumbersFactory.ONE) == -1)
				numberQuntity = TNumbersFactory.createNumber(numberQuntity.round(0, INumber.ROUNDING_MODE.UP));
			else
				numberQuntity = TNumbersFactory.createNumber(numberQuntity.round(0, INumber.ROUNDING_MODE.DOWN));
			zmianaLubNie = FiscalPresentChanged.ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO;
		}
		INumber dopuszczalnaCenaPrezentuFiskalnego = ir.getNumber2();
		
		// A zero or negative allowed price becomes 0.01, so the gift is never priced at zero.
		if(dopuszczalnaCenaPrezentuFiskalnego.isZero() || dopuszczalnaCenaPrezentuFiskalnego.isNegative())
			dopuszczalnaCenaPrezentuFiskalnego = TNumbersFactory.createNumber("0.01");
		
		INumber cenaDetaliczna = dataSetter.getItemBasePrice(i);
		INumber RoznicaPomiedzyCenaPrezentu = cenaDetaliczna.subtract(dopuszczalnaCenaPrezentuFiskalnego);
		// Only items dearer than the allowed price can be gifts; otherwise the message quotes
		// getNumber2 as set on the rule, not the 0.01 substitute.
		if(RoznicaPomiedzyCenaPrezentu.compareTo(TNumbersFactory.ZERO) == 1){
			INumber iloscPunktow = null;
			INumber zwieksz = null;
			if(dataSetter.getLoyaltyCardCode().length() > 0){
				INumber dopiskaDoKwotyJestPotrzebna = ir.getNumber3();
				INumber numberMnoznik = ir.getNumber1();
				
				// Points per unit are the price difference times the multiplier, rounded up: base
				// 12.50, allowed 10.00, multiplier 2 gives 5, and zwieksz for quantity 3 is 15.
				iloscPunktow = RoznicaPomiedzyCenaPrezentu.multiply(numberMnoznik).round(0, INumber.ROUNDING_MODE.UP);
				
				INumber punktOsobyLojal = dataSetter.getLoyaltyCardPoints();
				zwieksz = RoznicaPomiedzyCenaPrezentu.multiply(numberMnoznik).multiply(numberQuntity).round(0, INumber.ROUNDING_MODE.UP);
				// With enough points the quantity is kept; with too few either a top-up is used or
				// the quantity is lowered.
				if (punktOsobyLojal.compareTo(zwieksz) == -1){
					if(positive){
						// A top-up needs a base price above getNumber3, at least multiplier times
						// getNumber3 points on the card, and a quantity of exactly 1 after
						// rounding.
						if(dataSetter.getItemBasePrice(i).compareTo(dopiskaDoKwotyJestPotrzebna) < 1)
							throw new ELoyaltyFiscalPresentException("Dopłata do jednej sztuki jest niemożliwa, cena detaliczna prezentu jest niższa od ceny pozwalającej na dopłate.");

						if(punktOsobyLojal.compareTo(numberMnoznik.multiply(dopiskaDoKwotyJestPotrzebna)) < 0)				
							throw new ELoyaltyFiscalPresentException("Na karcie jest zbyt mało punktów lojalnościowych do dokonania dopłaty.");
						if(numberQuntity.compareTo(TNumbersFactory.ONE) != 0)
							throw new ELoyaltyFiscalPresentException("Dopłata do fiskalnego wydania prezentu możliwa jest tylko wtedy gdy prezent wydawany jest w ilości równej 1.");
						// The price is set so that all card points are spent: base 12.50,
						// multiplier 2, 3 points gives (25 - 3) / 2 = 11.00, and zwieksz becomes
						// (12.50 - 11.00) * 2 = 3.
						dopuszczalnaCenaPrezentuFiskalnego = numberMnoznik.multiply(dataSetter.getItemBasePrice(i)).subtract(punktOsobyLojal).divide(numberMnoznik,2, INumber.ROUNDING_MODE.HALF_DOWN);
						// Rejects a computed price that would not be below the base price.
						if(dopuszczalnaCenaPrezentuFiskalnego.compareTo(dataSetter.getItemBasePrice(i)) >= 0)
							throw new ELoyaltyFiscalPresentException("Cena prezentu fiskalnego jest nieprawidłowa.");							
						
						
						zwieksz = TNumbersFactory.createNumber(dataSetter.getItemBasePrice(i).subtract(dopuszczalnaCenaPrezentuFiskalnego).multiply(numberMnoznik));
						if(zmianaLubNie == FiscalPresentChanged.ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO){
							// Only the rounded case writes back the quantity, which is 1 here; an
							// integral quantity is already 1.
							dataSetter.setQuanatity(i, numberQuntity);
							zmianaLubNie = FiscalPresentChanged.ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE_I_ZAOKRAGLONO;
						}else{
							zmianaLubNie = FiscalPresentChanged.ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE;
						}
						
					}else{
						// If the card cannot pay even one unit, a warning with the total
						// requirement is logged before throwing.
						if(punktOsobyLojal.compareTo(iloscPunktow) < 0){
							log.logEvent(Level.WARNING, "Prezent fiskalny "+dataSetter.getItemProductName(i)+" wymaga "+zwieksz.toString()+" punktów lojalnościowych. Na karcie jest zbyt mało punktów lojalnościowych");
							throw new ELoyaltyFiscalPresentException("Na karcie kliencia jest niewystarczająca ilość do wydania tego prezentu.");
						}else{
							
							iloscPunktow = RoznicaPomiedzyCenaPrezentu.multiply(numberMnoznik).round(0, INumber.ROUNDING_MODE.UP);
							// Otherwise the quantity drops to the whole units the points cover: 12
							// points at 5 per unit gives 2 units and zwieksz 10.
							INumber ilu = punktOsobyLojal.divide(iloscPunktow, 0, INumber.ROUNDING_MODE.DOWN);
							dataSetter.setQuanatity(i, ilu);
							zwieksz = iloscPunktow.multiply(ilu);
							
							zmianaLubNie = (zmianaLubNie == FiscalPresentChanged.ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO)?FiscalPresentChanged.ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO:FiscalPresentChanged.ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL;
						
						}
					}
				}else{
					// Enough points: the result becomes accepted unless rounding happened, and
					// then the rounded quantity is written back.
					zmianaLubNie = (zmianaLubNie == FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT)?FiscalPresentChanged.BRAK_ZAAKCEPTOWANY_PREZENT:zmianaLubNie;
					if(zmianaLubNie == FiscalPresentChanged.ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO)
						dataSetter.setQuanatity(i, numberQuntity);
				}
				
				// The price set is either the allowed gift price or the computed top-up price, and
				// the points charged are recorded as a negated whole number.
				dataSetter.setPrice(i, dopuszczalnaCenaPrezentuFiskalnego);
				list.add(TWebLoyaltyFactory.createRuleDescFiscalPresent(ir.getRuleId(), zwieksz.round(0).negate(),
						IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu, id));
			}
		}else{
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyFunctions.Jako_prezent_moze_zostac_wybrany_produkt_o_cenie_wyszej_badz_rownej")+ir.getNumber2().toStringFormattedNoTrailingZeros(2));
		}
		
		return zmianaLubNie;
	}
}
