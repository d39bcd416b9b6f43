/*
 * Contract for one discount rule: its kind and discount type, priority, id, name, time bounds,
 * card flags, threshold list, and trigger and discounted product identifiers. Callers test a
 * product against the rule with the compare methods and get prices from the cross-selling and
 * prawie gratis methods.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IRegulaClm {
	/**
	 * Kind of rule, kept through getTypReguly and setTypReguly; names are used as they stand.
	 */
	public enum RulesType {
		Wartosciowy_staly, Ilosciowy_staly, Progowy_wartosciowy, Progowy_Ilosciowy, Cross_sellingowe, Prawie_gratis, nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ, nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN, nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc
	}

	public enum DiscountRuleType {
		PERCENTAGE, PERCENTAGE_THRESHOLD, VALUE, VALUE_THRESHOLD
	}

	/**
	 * One threshold of a rule, a discount value with from and to bounds, held as INumber where
	 * ICLPSThresholdType uses Double.
	 */
	public interface IProgRegulyClm {
		INumber getWartoscRabatu();

		void setWartoscRabatu(INumber aWartoscRabatu);

		INumber getProgOd();

		void setProgOd(INumber aProgOd);

		INumber getProgDo();

		void setProgDo(INumber aProgDo);
	}

	/**
	 * Each compare method tests one product identifier against its own list, discounted or
	 * trigger.
	 */
	boolean compareDiscountedProductCode(UdrIdentifier productId);

	boolean compareTriggerProductCode(UdrIdentifier productId);

	UdrIdentifier[] getDiscountedProductId();

	void setDiscountedProductId(UdrIdentifier[] discountedProductIdList);
	
	UdrIdentifier[] getTriggerProductId();

	void setTriggerProductId(UdrIdentifier[] triggerProductIdList);

	// rabat cross-sellingowy, zwraca [cena, zysk]
	Double[] getCrossSellingDiscount(INumber value, INumber quantity, INumber totalValue, boolean isCrossSellingAlone);

	/**
	 * Returns a Double array like the cross-selling method, built from price, value, quantity and
	 * two further counters.
	 */
	Double[] getPrawieGratisCena(INumber price, INumber value, INumber quantity, INumber countToExcl, INumber discountedPoint);

	long getPriorytet();

	void setPriorytet(long aPriorytet);

	long getRuleId();

	void setRuleId(long aRuleId);

	DiscountRuleType getTypRabatu();

	void setTypRabatu(DiscountRuleType aTypRabatu);

	RulesType getTypReguly();

	void setTypReguly(RulesType aTypReguly);

	INumber znajdzPierwszyProgWgReguly(INumber aWartoscReguly);

	String getNazwa();

	void setNazwa(String aNazwa);

	/**
	 * Time bounds are int arrays here, while ICLPSRuleType supplies them as strings.
	 */
	int[] getTimeFrom();

	int[] getTimeTo();

	boolean isAddCardDiscount();

	boolean isRequireCard();

	void setTimeFrom(int[] aTimeFrom);

	void setTimeTo(int[] aTimeTo);

	void setIsAddCardDiscount(boolean aIsAddCardDiscount);

	void setIsRequireCard(boolean aIsRequireCard);

	IProgRegulyClm[] getProgi();

	void setProgi(IProgRegulyClm[] aProgi);
}
