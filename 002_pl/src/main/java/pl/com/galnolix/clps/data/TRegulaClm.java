/*
 * Holds one discount rule (its type, discount kind, priority, id, trigger and discounted product
 * identifiers and codes, an optional hour:minute window, card flags and a list of thresholds) and
 * computes discounts from it. A rule is built from a CLPS response rule, from a stored UdrStruct,
 * or by copying another IRegulaClm, and asUdr writes the fields back under the same names and
 * integer codes that the UdrStruct constructor reads. The UdrStruct and CLPS constructors and
 * setProgi sort the thresholds ascending by ProgOd, and the lookup helpers rely on that order to
 * pick the first matching interval. Each type-specific calculator returns zeros, zero or an empty
 * array when the rule type does not match. Trigger and discounted identifiers are indexed in
 * lazily built maps keyed by getHashCode, which the ID setters reset.
 */
package pl.com.galnolix.clps.data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa trzymajaca w sobie kompletne informacje o regule rabatowej.
 */
public class TRegulaClm implements IRegulaClm {

	/**
	 * Chosen by the constructor that builds the rule, and it selects the branch taken in every
	 * calculator switch; an unrecognised code or CLPS combination leaves it unset only in the
	 * UdrStruct constructor, since the CLPS constructor throws instead.
	 */
	private RulesType locTypReguly;
	/**
	 * Left unset when the stored code or the CLPS discount type letter matches none of the known
	 * values.
	 */
	private DiscountRuleType locTypRabatu;
	private long locPriorytet;
	private long locRuleId;
	private UdrIdentifier[] locTriggeredProdId;
	private UdrIdentifier[] locDiscountedProdId;
	/**
	 * Either empty, meaning no start time is set, or two elements {hour, minute}; asUdr writes the
	 * TimeFrom field only when the array is non-empty.
	 */
	private int[] locTimeFrom = new int[0];
	private int[] locTimeTo = new int[0];
	/**
	 * Defaults are true for card required and false for add-card discount; every constructor
	 * except the deserialization one overwrites both.
	 */
	private boolean locIsCardRequired = true;
	private boolean locIsAddCardDiscount = false;

	/**
	 * Product codes are only carried through to and from the UdrStruct form; the trigger and
	 * discount checks use the identifier arrays instead.
	 */
	private String[] locTriggeredProdCode = new String[0];
	private String[] locDiscountedProdCode = new String[0];

	private String locNazwa = "";
	/**
	 * Must stay sorted ascending by ProgOd for znajdzRabatWgProgu and znajdzPierwszyProg to return
	 * the lowest matching interval.
	 */
	private ArrayList<TProgRegulyClm> locProgi = new ArrayList<TProgRegulyClm>();

	/**
	 * Built on first use from locTriggeredProdId and reset to null by setTriggerProductId so the
	 * next lookup rebuilds it.
	 */
	private HashMap<String, UdrIdentifier> locTrigIdMap = null;
	private HashMap<String, UdrIdentifier> locDiscIdMap = null;

	/**
	 * Konstruktor do deserializacji
	 */
	TRegulaClm() {
		// Only the field defaults are set here; fields are expected to be filled through the
		// setters before lookups, because building the lookup maps reads the identifier arrays.
		locTriggeredProdId = null;
		locDiscountedProdId = null;
	}

	/**
	 * Konstruktor kopiujący
	 */
	public TRegulaClm(IRegulaClm clm) {

		// The identifier and time arrays are taken exactly as the source getters return them.
		locDiscountedProdId = clm.getDiscountedProductId();
		locTriggeredProdId = clm.getTriggerProductId();
		locPriorytet = clm.getPriorytet();
		locRuleId = clm.getRuleId();
		locNazwa = clm.getNazwa();
		locTimeFrom = clm.getTimeFrom();
		locTimeTo = clm.getTimeTo();
		locIsAddCardDiscount = clm.isAddCardDiscount();
		locIsCardRequired = clm.isRequireCard();

		locTypReguly = clm.getTypReguly();
		locTypRabatu = clm.getTypRabatu();
		locProgi = new ArrayList<TProgRegulyClm>();

		// Each threshold is wrapped in a new TProgRegulyClm, so later setter calls on this rule's
		// thresholds do not touch the source's threshold objects; the source order is kept without
		// re-sorting.
		IProgRegulyClm[] progi = clm.getProgi();
		for (int i = 0; i < progi.length; i++) {
			TProgRegulyClm prog = new TProgRegulyClm(progi[i]);
			locProgi.add(prog);
		}

		// Both maps are built eagerly here, after the identifier arrays are assigned.
		inicjujTrigMap();
		inicjujDiscMap();
	}

	/**
	 * Tworzy regułę na podstawie Struktury do zapisu "suflerowego"
	 */
	TRegulaClm(UdrStruct struct) throws Exception {

		// Missing table fields become empty arrays through tabToStrTab and tabToIdTab, so the maps
		// built at the end never see null.
		locDiscountedProdCode = tabToStrTab(struct.getFieldTableValue("KodProduktuRabatowanego"));
		locDiscountedProdId = tabToIdTab(struct.getFieldTableValue("IdProduktuRabatowanego"));

		locTriggeredProdCode = tabToStrTab(struct.getFieldTableValue("KodProduktuWyzwalacza"));
		locTriggeredProdId = tabToIdTab(struct.getFieldTableValue("IdProduktuWyzwalacza"));

		// Stored as integers; asUdr writes them with new Integer(Long.toString(...)), so a
		// priority or id outside the int range would not survive the round trip.
		locPriorytet = struct.getFieldIntegerValue("Priorytet").intValue();
		locRuleId = struct.getFieldIntegerValue("RegulaId").intValue();
		locNazwa = struct.getFieldStringValue("Nazwa");

		// Requires both hour and minute: "8:30" gives {8, 30}, while "8" fails on the missing
		// second part and is rethrown as an Exception naming the rule.
		if (struct.hasField("TimeFrom") == true) {
			try {
				locTimeFrom = new int[2];
				String[] czesci = struct.getFieldStringValue("TimeFrom").split("[:]");
				locTimeFrom[0] = Integer.parseInt(czesci[0]);
				locTimeFrom[1] = Integer.parseInt(czesci[1]);
			} catch (Throwable e) {
				throw new Exception("Blad konwersji czasu TimeFrom dla reguly: " + locNazwa, e);
			}
		}
		if (struct.hasField("TimeTo") == true) {
			try {
				locTimeTo = new int[2];
				String[] czesci = struct.getFieldStringValue("TimeTo").split("[:]");
				locTimeTo[0] = Integer.parseInt(czesci[0]);
				locTimeTo[1] = Integer.parseInt(czesci[1]);
			} catch (Throwable e) {
				throw new Exception("Blad konwersji czasu TimeTo dla reguly: " + locNazwa, e);
			}
		}
		// These two flags are read without a hasField check, unlike the times.
		locIsCardRequired = struct.getFieldBooleanValue("CardRequired");
		locIsAddCardDiscount = struct.getFieldBooleanValue("AddCardDiscount");


		// Codes 1 to 9 mirror the TypReguly values written by asUdr; any other code leaves
		// locTypReguly unset.
		switch (struct.getFieldIntegerValue("TypReguly")) {
		case 1:
			locTypReguly = RulesType.Cross_sellingowe;
			break;
		case 2:
			locTypReguly = RulesType.Ilosciowy_staly;
			break;
		case 3:
			locTypReguly = RulesType.Prawie_gratis;
			break;
		case 4:
			locTypReguly = RulesType.Progowy_Ilosciowy;
			break;
		case 5:
			locTypReguly = RulesType.Progowy_wartosciowy;
			break;
		case 6:
			locTypReguly = RulesType.Wartosciowy_staly;
			break;
		case 7:
			locTypReguly = RulesType.nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ;
			break;
		case 8:
			locTypReguly = RulesType.nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN;
			break;
		case 9:
			locTypReguly = RulesType.nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc;
			break;
		default:
			break;
		}

		// Codes 1 to 4 mirror the TypRabatu values written by asUdr.
		switch (struct.getFieldIntegerValue("TypRabatu")) {
		case 1:
			locTypRabatu = DiscountRuleType.PERCENTAGE;
			break;
		case 2:
			locTypRabatu = DiscountRuleType.PERCENTAGE_THRESHOLD;
			break;
		case 3:
			locTypRabatu = DiscountRuleType.VALUE;
			break;
		case 4:
			locTypRabatu = DiscountRuleType.VALUE_THRESHOLD;
			break;
		default:
			break;
		}

		locProgi = new ArrayList<TProgRegulyClm>();

		// A threshold without ProgOd keeps the default ZERO lower bound, and one without ProgDo
		// keeps null, which the lookups treat as open-ended.
		UdrTable fieldTableValue = struct.getFieldTableValue("Progi");
		for (int i = 0; i < fieldTableValue.getCount(); i++) {
			UdrStruct value = (UdrStruct) fieldTableValue.getValue(i);
			TProgRegulyClm clm = new TProgRegulyClm();
			if (value.hasField("ProgOd")) {
				clm.locProgOd = TNumbersFactory.createNumber(value.getFieldBigDecimalValue("ProgOd"));
			}
			if (value.hasField("ProgDo")) {
				clm.locProgDo = TNumbersFactory.createNumber(value.getFieldBigDecimalValue("ProgDo"));
			}
			clm.locWartoscRabatu = TNumbersFactory.createNumber(value.getFieldBigDecimalValue("WartoscRabatu"));

			locProgi.add(clm);
		}

		// Sorting after loading restores the ascending ProgOd order the lookups depend on,
		// whatever order the table was stored in.
		Collections.sort(locProgi, new TProgCompare());

		inicjujTrigMap();
		inicjujDiscMap();
	}

	/**
	 * Tworzy regułę na podstawie struktury odpowiedzi CLPS.
	 */
	public TRegulaClm(ICLPSDiscountsResponseDataType.ICLPSRuleType rabat) throws ELoyaltyException {

		// The identifier and code arrays are assigned directly from the response, and the lookup
		// maps are not built here; they are created on the first isTriggered or isDiscounted call.
		locRuleId = rabat.getRuleId();
		locPriorytet = rabat.getPriority();
		locTriggeredProdCode = rabat.getTriggerProductCode();
		locDiscountedProdCode = rabat.getDiscountedProductCode();
		locTriggeredProdId = rabat.getTriggerProductId();
		locDiscountedProdId = rabat.getDiscountedProductId();
		locNazwa = rabat.getName();

		// Null or empty time strings leave locTimeFrom as the empty array, which later blocks the
		// nr4 type match.
		String sTimeFrom = rabat.getTimeFrom();
		if (sTimeFrom != null && sTimeFrom.length() > 0) {
			int[] czas = new int[2];
			try {
				String[] czesci = sTimeFrom.split("[:]");
				czas[0] = Integer.parseInt(czesci[0]);
				// Unlike the UdrStruct constructor, a missing minute part defaults to zero, so "8"
				// gives {8, 0} and "8:15" gives {8, 15}.
				if (czesci.length > 1)
					czas[1] = Integer.parseInt(czesci[1]);
				else
					czas[1] = 0;
				locTimeFrom = czas;
			} catch (Throwable e) {
				throw new ELoyaltyException("Blad konwersji czasu TimeFrom dla reguly: " + locNazwa, e);
			}
		}
		String sTimeTo = rabat.getTimeTo();
		if (sTimeTo != null && sTimeTo.length() > 0) {
			int[] czas = new int[2];
			try {
				String[] czesci = sTimeTo.split("[:]");
				czas[0] = Integer.parseInt(czesci[0]);
				if (czesci.length > 1)
					czas[1] = Integer.parseInt(czesci[1]);
				else
					czas[1] = 0;
				locTimeTo = czas;
			} catch (Throwable e) {
				throw new ELoyaltyException("Blad konwersji czasu TimeTo dla reguly: " + locNazwa, e);
			}
		}
		locIsAddCardDiscount = rabat.isAddCardDiscount();
		locIsCardRequired = rabat.isRequireCard();


		// Each CLPS threshold is converted through TProgRegulyClm, then the list is sorted by
		// ProgOd.
		ICLPSDiscountsResponseDataType.ICLPSThresholdType[] progi = rabat.getThresholdList();
		for (int i = 0; i < progi.length; i++) {
			locProgi.add(new TProgRegulyClm(progi[i]));
		}

		Collections.sort(locProgi, new TProgCompare());


		// The letters are matched case-insensitively; "V", "VT", "P" and "PT" map to the four
		// discount kinds, and any other value leaves locTypRabatu unset.
		if (rabat.getDiscountType().compareToIgnoreCase("V") == 0)
			locTypRabatu = DiscountRuleType.VALUE;
		else if (rabat.getDiscountType().compareToIgnoreCase("VT") == 0)
			locTypRabatu = DiscountRuleType.VALUE_THRESHOLD;
		else if (rabat.getDiscountType().compareToIgnoreCase("P") == 0)
			locTypRabatu = DiscountRuleType.PERCENTAGE;
		else if (rabat.getDiscountType().compareToIgnoreCase("PT") == 0)
			locTypRabatu = DiscountRuleType.PERCENTAGE_THRESHOLD;

		// typ reguly -- wyznaczany z zakresu, typu, typu rabatu i liczby progow
		if (rabat.isIsCross() == true) {
			// The cross flag wins over every scope, type, discount type and threshold-count
			// combination checked below.
			locTypReguly = RulesType.Cross_sellingowe;
		} else if (rabat.getScope().compareToIgnoreCase("R") == 0
				&& rabat.getType().compareToIgnoreCase("A") == 0
				&& rabat.getDiscountType().compareToIgnoreCase("P") == 0
				&& rabat.getThresholdList().length == 1) {
			// The checks run in order and the first match wins; for example scope "R", type "A",
			// discount "P" with one threshold gives Wartosciowy_staly, while the same letters with
			// three thresholds fall to Progowy_wartosciowy.
			locTypReguly = RulesType.Wartosciowy_staly;
		} else if (rabat.getScope().compareToIgnoreCase("I") == 0
				&& rabat.getType().compareToIgnoreCase("Q") == 0
				&& rabat.getDiscountType().compareToIgnoreCase("P") == 0
				&& rabat.getThresholdList().length == 1) {
			locTypReguly = RulesType.Ilosciowy_staly;
		} else if (rabat.getScope().compareToIgnoreCase("R") == 0
				&& rabat.getType().compareToIgnoreCase("A") == 0
				&& rabat.getThresholdList().length > 1
				&& rabat.getDiscountType().compareToIgnoreCase("P") == 0) {
			locTypReguly = RulesType.Progowy_wartosciowy;
		} else if (rabat.getScope().compareToIgnoreCase("I") == 0
				&& rabat.getType().compareToIgnoreCase("Q") == 0
				&& rabat.getThresholdList().length > 1
				&& rabat.getDiscountType().compareToIgnoreCase("V") == 0) {
			locTypReguly = RulesType.Progowy_Ilosciowy;
		} else if (rabat.getScope().compareToIgnoreCase("I") == 0
				&& rabat.getType().compareToIgnoreCase("Q") == 0
				&& rabat.getDiscountType().compareToIgnoreCase("VT") == 0
				&& rabat.getThresholdList().length == 1) {
			// Scope "I", type "Q" and discount "VT" split by threshold count: exactly one gives
			// Prawie_gratis, exactly two gives nr2.
			locTypReguly = RulesType.Prawie_gratis;

		} else if (rabat.getScope().compareToIgnoreCase("I") == 0
				&& rabat.getType().compareToIgnoreCase("Q") == 0
				&& rabat.getDiscountType().compareToIgnoreCase("VT") == 0
				&& rabat.getThresholdList().length == 2) {
			locTypReguly = RulesType.nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ;
		} else if (rabat.getScope().compareToIgnoreCase("R") == 0
				&& rabat.getType().compareToIgnoreCase("A") == 0
				&& rabat.getDiscountType().compareToIgnoreCase("PT") == 0
				&& rabat.getThresholdList().length == 2) {
			locTypReguly = RulesType.nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN;
		} else if (rabat.getScope().compareToIgnoreCase("I") == 0
				&& rabat.getType().compareToIgnoreCase("A") == 0
				&& rabat.getDiscountType().compareToIgnoreCase("P") == 0
				&& rabat.getThresholdList().length == 1
				&& locTimeFrom.length == 2
				&& locTimeTo.length == 2) {
			// Also needs both times parsed above, so an "I", "A", "P" rule with one threshold but
			// no time window falls to the exception.
			locTypReguly = RulesType.nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc;

		} else {
			// Any unmatched combination aborts construction with the rule id and name in the
			// message.
			throw new ELoyaltyException("Nieznany typ reguły rabatowej [RuleID=" + rabat.getRuleId() + "][Nazwa=" + rabat.getName() + "]");
		}
	}

	@Override
	public RulesType getTypReguly() {
		return locTypReguly;
	}

	@Override
	public DiscountRuleType getTypRabatu() {
		return locTypRabatu;
	}

	@Override
	public long getPriorytet() {
		return locPriorytet;
	}

	@Override
	public long getRuleId() {
		return locRuleId;
	}

	/**
	 * Dla podanej wartości zwraca rabat obliczony wg progów reguły.
	 *
	 * @param wartosc
	 * @return rabat z pasującego progu; dla reguł progowych ilościowych i
	 *         prawie gratis <l>null</l>, gdy żaden próg nie pasuje
	 */
	public INumber znajdzRabatWgReguly(INumber wartosc) {

		INumber wynik = null;

		// Both ZERO and null can come back: the first four types replace a missing match with
		// ZERO, while Progowy_Ilosciowy and Prawie_gratis return null when no threshold interval
		// contains the value.
		switch (locTypReguly) {
		case Cross_sellingowe:
		case Progowy_wartosciowy:
			wynik = znajdzRabatWgProgu(wartosc);
			if (wynik == null)
				return TNumbersFactory.ZERO;
			return wynik;
		case Wartosciowy_staly:
			wynik = znajdzRabatWgProgu(wartosc);
			if (wynik == null)
				return TNumbersFactory.ZERO;
			return wynik;
		case Ilosciowy_staly:
			wynik = znajdzRabatWgProgu(wartosc);
			if (wynik == null)
				return TNumbersFactory.ZERO;
			return wynik;
		case Progowy_Ilosciowy:
			return znajdzRabatWgProgu(wartosc);
		case Prawie_gratis:
			return znajdzRabatWgProgu(wartosc);
		default:
			return TNumbersFactory.ZERO;
		}
	}

	/**
	 * Wylicza rabat dla reguły cross-sellingowej.
	 *
	 * @param suma
	 *            - suma wartości produktów wyzwalających
	 * @param limit
	 *            - maksymalna liczba rabatowanych sztuk
	 * @param cena
	 *            - dzielnik ilości przy wyliczaniu rabatu
	 * @param plusJeden
	 *            - czy do progu dodawać jeden przy dzieleniu sumy przez próg
	 * @return {rabatKoncowy,ilosc,wartosc}
	 */
	@Override
	public Double[] getCrossSellingDiscount(INumber suma, INumber limit, INumber cena, boolean plusJeden) {

		// Returns {discount, multiple, amount}, all zero unless the rule is cross-selling, the
		// limit is positive and a threshold matches suma.
		Double[] wyniki = new Double[3];

		switch (locTypReguly) {
		case Cross_sellingowe:

			wyniki[0] = new Double(0.00);
			wyniki[1] = new Double(0.00);
			wyniki[2] = new Double(0.00);

			INumber pusty = TNumbersFactory.ZERO;

			INumber wartosc = suma;
			INumber rabat = znajdzRabatWgProgu(wartosc);
			// A non-positive limit or no matching threshold leaves the zero result.
			if (limit.isPositive() == false || rabat == null) {
				// to nie jest cross
			} else {
				INumber rabatZaokr = rabat.round(4);
				INumber progZaokr = TNumbersFactory.ZERO;
				// The lower bound of the matching threshold is the unit that suma is divided by;
				// with no match it stays ZERO.
				INumber progPierwszy = znajdzPierwszyProg(wartosc);
				if (progPierwszy != null) {
					progZaokr = TNumbersFactory.createNumber(progPierwszy).round(4);
				}

				// With plusJeden the divisor is ProgOd + 1, for example 100 + 1 = 101 instead of
				// 100.
				INumber dzielnik = progZaokr;
				if (plusJeden) {
					dzielnik = dzielnik.add(TNumbersFactory.ONE);
				}

				// Floor division gives whole multiples: suma 250 with ProgOd 100 and no plusJeden
				// gives 2.
				INumber krotnosc = wartosc.divide(dzielnik, 0, INumber.ROUNDING_MODE.FLOOR);
				if (krotnosc.isPositive() == true) {
					// nie pozwol by ilość byla wieksza od podanego limitu
					if (krotnosc.compareTo(limit) > 0) {
						// The multiple is capped at limit, so a limit of 1 turns 2 into 1.
						krotnosc = limit;
					}
					// Amount is multiple times ProgOd rounded to a whole number, for example 2 ×
					// 100 = 200.
					INumber kwota = krotnosc.multiply(progZaokr).round(0);
					// Discount is the rounded threshold discount times the multiple divided by
					// cena, rounded to 2 places: rabat 10, multiple 2 and cena 1 give 20.00.
					wyniki[0] = rabatZaokr.multiply(krotnosc.divideStd(cena, 4)).round(2).asDouble();
					wyniki[1] = krotnosc.asDouble();
					wyniki[2] = kwota.asDouble();
				}
			}

			return wyniki;
		default:

			wyniki[0] = new Double(0.00);
			wyniki[1] = new Double(0.00);
			wyniki[2] = new Double(0.00);

			return wyniki;
		}
	}

	/**
	 * Wyliczenie ceny dla reguły prawie gratis.
	 *
	 * @param cena
	 * @param ilosc
	 * @param wartoscPromocji
	 *            - wartość innych promocji odejmowana od wartości koszyka
	 * @param cenaBazowa
	 *            - cena bez rabatu
	 * @param odliczenie
	 *            - kwota odejmowana od wartości koszyka
	 * @return tablica {cenaKoncowa,ilosc,wartosc}; dla innych typów reguł
	 *         {0.00,0.00,0.00}
	 */
	@Override
	public Double[] getPrawieGratisCena(INumber cena, INumber ilosc, INumber wartoscPromocji, INumber cenaBazowa, INumber odliczenie) {

		switch (locTypReguly) {
		case Prawie_gratis:
			INumber rabat;
			// The final unit price falls back to cenaBazowa when no threshold discount is found
			// for the basket.
			INumber cenaKoncowa = cenaBazowa;
			// The basket figure is cena plus ilosc, minus odliczenie and wartoscPromocji; the same
			// figure feeds both the discount and the threshold lookup.
			INumber wartoscKoszyka = cena.add(ilosc).subtract(odliczenie).subtract(wartoscPromocji);
			// For Prawie_gratis this returns null, not ZERO, when nothing matches, which is why
			// the null check follows.
			rabat = znajdzRabatWgReguly(wartoscKoszyka);
			if (rabat != null) {
				cenaKoncowa = rabat.round(4);
			}

			INumber progPierwszy = TNumbersFactory.ZERO;
			INumber liczbaGratis = TNumbersFactory.ZERO;
			if (this.znajdzPierwszyProg(wartoscKoszyka) != null) {
				progPierwszy = TNumbersFactory.createNumber(this.znajdzPierwszyProg(wartoscKoszyka)).round(4);
				// The number of discounted units is basket divided by ProgOd + 1, floored: basket
				// 7 with ProgOd 2 gives floor(7 / 3) = 2.
				liczbaGratis = wartoscKoszyka.divide(progPierwszy.add(TNumbersFactory.ONE), 0, INumber.ROUNDING_MODE.FLOOR);
			}

			if (liczbaGratis.isPositive()) {

				// Capped at ilosc, so no more units are discounted than were bought.
				if (liczbaGratis.compareTo(ilosc) > 0) {
					liczbaGratis = ilosc;
				}

				// Blends the prices: with 2 discounted units at 1.00, ilosc 5 and cenaBazowa 10,
				// the total is 2 × 1 + 3 × 10 = 32, and dividing by 5 gives an average of 6.40.
				INumber cenaLacznie = liczbaGratis.multiply(cenaKoncowa).add(ilosc.subtract(liczbaGratis).multiply(cenaBazowa));
				// Value of the discounted units is their count times ProgOd, here 2 × 2 = 4.
				INumber wartoscGratis = liczbaGratis.multiply(progPierwszy);

				Double[] wyniki = new Double[3];
				wyniki[0] = cenaLacznie.divideStd(ilosc, 2).asDouble();
				wyniki[1] = liczbaGratis.asDouble();
				wyniki[2] = wartoscGratis.asDouble();

				return wyniki;

			} else {

				Double[] wyniki = new Double[3];

				// With no discounted units the result is the unchanged base price, with zero count
				// and value.
				wyniki[0] = cenaBazowa.asDouble();
				wyniki[1] = new Double(0.00);
				wyniki[2] = new Double(0.00);

				return wyniki;
			}
		default:

			Double[] wyniki = new Double[3];
			wyniki[0] = new Double(0.00);
			wyniki[1] = new Double(0.00);
			wyniki[2] = new Double(0.00);

			return wyniki;
		}
	}

	/**
	 * Zakup do X produktów z grupy w cenie Y, powyżej w cenie Z.
	 *
	 * @param cena
	 * @param ilosc
	 * @param wartoscPromocji
	 *            - wartość innych promocji odejmowana od wartości koszyka
	 * @param odliczenie
	 *            - kwota odejmowana od wartości koszyka
	 * @return {rabat drugiego progu, liczba gratisów, wartość gratisów, rabat
	 *         pierwszego progu}; zera, gdy reguła nie ma zastosowania
	 */
	public INumber[] getCenaZ_wg_nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ(INumber cena, INumber ilosc, INumber wartoscPromocji, INumber odliczenie) {

		INumber[] wynik = new INumber[4];

		wynik[0] = TNumbersFactory.ZERO;
		wynik[1] = TNumbersFactory.ZERO;
		wynik[2] = TNumbersFactory.ZERO;
		wynik[3] = TNumbersFactory.ZERO;

		switch (locTypReguly) {
		case nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ:
			// Applies only to exactly two thresholds; after sorting, prog1 has the lower ProgOd
			// and prog2 the higher one.
			if (locProgi.size() == 2) {

				TProgRegulyClm prog1 = locProgi.get(0);
				TProgRegulyClm prog2 = locProgi.get(1);

				INumber rabat1 = prog1.getWartoscRabatu();
				INumber rabat2 = prog2.getWartoscRabatu();

				// trzeba odliczyć wartość innych promocji
				INumber wartoscKoszyka = cena.add(ilosc).subtract(odliczenie).subtract(wartoscPromocji);

				// Only a basket strictly above the second threshold's ProgOd gives a result; equal
				// to it leaves all zeros.
				if (wartoscKoszyka.compareTo(prog2.getProgOd()) > 0) {

					INumber liczba = TNumbersFactory.ZERO;
					INumber kwotaGratis = TNumbersFactory.ZERO;
					INumber progOdZaokr = TNumbersFactory.createNumber(prog2.getProgOd()).round(4);
					// Basket 9 with ProgOd 3 gives floor(9 / (3 + 1)) = 2.
					liczba = wartoscKoszyka.divide(progOdZaokr.add(TNumbersFactory.ONE), 0, INumber.ROUNDING_MODE.FLOOR);

					if (liczba.isPositive()) {

						// The count is capped at the basket figure itself.
						if (liczba.compareTo(wartoscKoszyka) > 0) {
							liczba = wartoscKoszyka;
						}

						// Amount is the uncapped floored count times the rounded ProgOd, here 2 ×
						// 3 = 6, so the result is {rabat2, 2, 6, rabat1}.
						kwotaGratis = wartoscKoszyka.divide(progOdZaokr.add(TNumbersFactory.ONE), 0, INumber.ROUNDING_MODE.FLOOR).multiply(progOdZaokr);

						wynik[0] = rabat2;
						wynik[1] = liczba;
						wynik[2] = kwotaGratis;
						wynik[3] = rabat1;
					}
				}
			}
			break;
		default:
			break;
		}

		return wynik;
	}

	/**
	 * Dane reguły "zakup powyżej X PLN, rabat Z% na każde kolejne Y PLN",
	 * brane z pierwszego progu.
	 *
	 * @return {progOd, progDo - progOd, rabat}; pusta tablica, gdy reguła nie
	 *         ma zastosowania
	 */
	public INumber[] getDane_nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN() {

		INumber[] wynik = new INumber[0];

		switch (locTypReguly) {
		case nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN:
			// The first threshold must have a ProgDo, since its width is computed by subtracting
			// on it.
			if (locProgi.size() >= 1) {
				wynik = new INumber[3];
				TProgRegulyClm prog1 = locProgi.get(0);
				wynik[0] = prog1.getProgOd();
				// The width of the first threshold: ProgOd 100 and ProgDo 150 give {100, 50,
				// rabat}.
				wynik[1] = prog1.getProgDo().subtract(prog1.getProgOd());
				wynik[2] = prog1.getWartoscRabatu();
			}
		default:
			break;
		}

		return wynik;
	}

	/**
	 * Rabat reguły "zakup w godzinach produktów z grupy, rabat X%".
	 *
	 * @return wartość rabatu jedynego progu albo zero
	 */
	public INumber getRabat_nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc() {

		INumber wynik = TNumbersFactory.ZERO;

		switch (locTypReguly) {
		case nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc:
			// Any threshold count other than one leaves the result at ZERO.
			if (locProgi.size() == 1) {
				wynik = locProgi.get(0).getWartoscRabatu();
			}
		default:
			break;
		}

		return wynik;
	}


	@Override
	public INumber znajdzPierwszyProgWgReguly(INumber wartosc) {

		INumber wynik = null;

		// Mirrors znajdzRabatWgReguly, but returns the matched ProgOd; again only Prawie_gratis
		// and Progowy_Ilosciowy pass null through.
		switch (locTypReguly) {
		case Cross_sellingowe:
		case Progowy_wartosciowy:
			wynik = znajdzPierwszyProg(wartosc);
			if (wynik == null)
				return TNumbersFactory.ZERO;
			return wynik;
		case Wartosciowy_staly:
			wynik = znajdzPierwszyProg(wartosc);
			if (wynik == null)
				return TNumbersFactory.ZERO;
			return wynik;
		case Ilosciowy_staly:
			wynik = znajdzPierwszyProg(wartosc);
			if (wynik == null)
				return TNumbersFactory.ZERO;
			return wynik;
		case Prawie_gratis:
			return znajdzPierwszyProg(wartosc);
		case Progowy_Ilosciowy:
			return znajdzPierwszyProg(wartosc);
		default:
			return TNumbersFactory.ZERO;
		}
	}

	/**
	 * Zwraca rabat pierwszego progu, w którego przedziale mieści się wartość.
	 *
	 * @param wartosc
	 * @return rabat progu albo <l>null</l>, gdy żaden próg nie pasuje
	 */
	private INumber znajdzRabatWgProgu(INumber wartosc) {

		INumber wynik = null;

		// With thresholds [0, 100) at 5 and [100, open) at 10, value 150 skips the first (not
		// below 100) and returns 10, while 50 returns 5.
		for (int i = 0; i < locProgi.size(); i++) {
			TProgRegulyClm prog = locProgi.get(i);
			// Each interval includes ProgOd and excludes ProgDo, so a value exactly at 100 belongs
			// to the second interval.
			if (wartosc.compareTo(prog.getProgOd()) >= 0) {
				// A null ProgDo makes the threshold open-ended upwards.
				if (prog.getProgDo() == null) {
					return prog.getWartoscRabatu();
				}
				if (wartosc.compareTo(prog.getProgDo()) < 0) {
					return prog.getWartoscRabatu();
				}
			}
		}
		return wynik;
	}

	/**
	 * Zwraca dolną granicę pierwszego progu, w którego przedziale mieści się
	 * wartość.
	 *
	 * @param wartosc
	 * @return próg od albo <l>null</l>, gdy żaden próg nie pasuje
	 */
	private INumber znajdzPierwszyProg(INumber wartosc) {

		INumber wynik = null;

		// Same interval rule as znajdzRabatWgProgu, so both methods pick the same threshold for a
		// given value.
		for (int i = 0; i < locProgi.size(); i++) {
			TProgRegulyClm prog = locProgi.get(i);
			if (wartosc.compareTo(prog.getProgOd()) >= 0) {
				if (prog.getProgDo() == null) {
					return prog.getProgOd();
				}
				if (wartosc.compareTo(TNumbersFactory.createNumber(prog.getProgDo())) < 0) {
					return prog.getProgOd();
				}
			}
		}
		return wynik;
	}

	@Override
	public boolean compareDiscountedProductCode(UdrIdentifier id) {

		try {
			// With no identifier array the rule discounts nothing.
			if (locDiscountedProdId == null) {
				return false;
			}
			return isDiscounted(id);
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public boolean compareTriggerProductCode(UdrIdentifier id) {

		try {
			if (locTriggeredProdId == null) {
				return false;
			}
			return isTriggered(id);
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public UdrIdentifier[] getDiscountedProductId() {
		return locDiscountedProdId;
	}

	@Override
	public UdrIdentifier[] getTriggerProductId() {
		return locTriggeredProdId;
	}

	/**
	 * Runs only while the map is null, so it is rebuilt once after setTriggerProductId resets it.
	 */
	private void inicjujTrigMap() {
		if (locTrigIdMap == null) {
			locTrigIdMap = new HashMap<String, UdrIdentifier>();
			for (int i = 0; i < locTriggeredProdId.length; i++) {
				// Entries are keyed by UdrIdentifier.getHashCode(), so identifiers with the same
				// key collapse into one entry. Changing the ID array later through the setter
				// clears the map, so it is rebuilt on the next lookup.
				locTrigIdMap.put(locTriggeredProdId[i].getHashCode(), locTriggeredProdId[i]);
			}
		}
	}

	/**
	 * Sprawdza czy produkt o podanym identyfikatorze jest wyzwalaczem reguły.
	 */
	public boolean isTriggered(UdrIdentifier id) {

		// Builds the map on first call if it was reset or never built.
		inicjujTrigMap();

		// Membership is decided by the id's getHashCode string, not by object equality.
		if (locTrigIdMap.containsKey(id.getHashCode())) {
			return true;
		}
		return false;
	}

	/**
	 * Like inicjujTrigMap, keyed by getHashCode, so identifiers sharing a key collapse into one
	 * entry.
	 */
	private void inicjujDiscMap() {
		if (locDiscIdMap == null) {
			locDiscIdMap = new HashMap<String, UdrIdentifier>();
			for (int i = 0; i < locDiscountedProdId.length; i++) {
				locDiscIdMap.put(locDiscountedProdId[i].getHashCode(), locDiscountedProdId[i]);
			}
		}
	}

	/**
	 * Sprawdza czy produkt o podanym identyfikatorze jest rabatowany przez regułę.
	 */
	public boolean isDiscounted(UdrIdentifier id) {

		inicjujDiscMap();

		if (locDiscIdMap.containsKey(id.getHashCode())) {
			return true;
		}
		return false;
	}

	@Override
	public String getNazwa() {
		return locNazwa;
	}

	@Override
	public IProgRegulyClm[] getProgi() {
		// The array is new, but its elements are this rule's own threshold objects, so their
		// setters change this rule.
		IProgRegulyClm[] progi = new IProgRegulyClm[locProgi.size()];
		for (int i = 0; i < locProgi.size(); i++) {
			progi[i] = locProgi.get(i);
		}
		return progi;
	}

	/**
	 * A null array gives an empty table; any failure while adding stops the loop and keeps the
	 * elements added so far.
	 */
	private TBaseUdrTable strTabToTab(String[] wartosci) {
		TBaseUdrTable tabela = new TBaseUdrTable(UdrStruct.FieldType.STRING);

		try {
			if (wartosci != null)
			{
				for (int i = 0; i < wartosci.length; i++) {
				tabela.addElement(wartosci[i]);
			}
			}
		} catch (Throwable e) {
		}

		return tabela;
	}

	private TBaseUdrTable idTabToTab(UdrIdentifier[] ids) {
		TBaseUdrTable tabela = new TBaseUdrTable(UdrStruct.FieldType.IDENTIFIER);
		try {
			if (ids != null)
			{
				for (int i = 0; i < ids.length; i++) {
				tabela.addElement(ids[i]);
			}
			}
		} catch (Throwable e) {
		}

		return tabela;
	}

	/**
	 * A null table gives an empty array rather than null; each element is cast to String.
	 */
	private String[] tabToStrTab(UdrTable tabela) {
		String[] wartosci = new String[0];
		if (tabela != null) {
			wartosci = new String[tabela.getCount()];
			for (int i = 0; i < tabela.getCount(); i++) {
				wartosci[i] = (String) tabela.getValue(i);
			}
		}
		return wartosci;
	}

	/**
	 * A null table gives an empty array, which keeps the lookup map builders from failing on a
	 * missing field.
	 */
	private UdrIdentifier[] tabToIdTab(UdrTable tabela) {
		UdrIdentifier[] ids = new UdrIdentifier[0];
		if (tabela != null) {
			ids = new UdrIdentifier[tabela.getCount()];
			for (int i = 0; i < tabela.getCount(); i++) {
				ids[i] = (UdrIdentifier) tabela.getValue(i);
			}
		}
		return ids;
	}

	/**
	 * Konwersja obiektu do struktury potrzebnej do zapisu w formie suflerowej
	 * do bazy danych. (Zapis do udrfield)
	 */
	UdrStruct asUdr() throws Exception {

		// Field names and integer codes written here are the ones the UdrStruct constructor reads
		// back.
		TBasicUdrStruct struct = new TBasicUdrStruct();

		struct.addTableValue("KodProduktuRabatowanego", strTabToTab(locDiscountedProdCode));
		struct.addTableValue("IdProduktuRabatowanego", idTabToTab(locDiscountedProdId));

		struct.addTableValue("KodProduktuWyzwalacza", strTabToTab(locTriggeredProdCode));
		struct.addTableValue("IdProduktuWyzwalacza", idTabToTab(locTriggeredProdId));

		// A long outside the int range makes new Integer throw here.
		struct.addIntegerValue("Priorytet", new Integer(Long.toString(locPriorytet)));
		struct.addIntegerValue("RegulaId", new Integer(Long.toString(locRuleId)));
		struct.addStringValue("Nazwa", locNazwa);
		// The time is written without zero padding, so {8, 5} becomes "8:5", which the reading
		// constructor parses back to {8, 5}.
		if (locTimeFrom.length > 0) {
			struct.addStringValue("TimeFrom", Integer.toString(locTimeFrom[0]) + ":" + Integer.toString(locTimeFrom[1]));
		}
		if (locTimeTo.length > 0) {
			struct.addStringValue("TimeTo", Integer.toString(locTimeTo[0]) + ":" + Integer.toString(locTimeTo[1]));
		}
		struct.addBooleanValue("CardRequired", locIsCardRequired);
		struct.addBooleanValue("AddCardDiscount", locIsAddCardDiscount);

		// Written codes: Cross_sellingowe 1, Ilosciowy_staly 2, Prawie_gratis 3, Progowy_Ilosciowy
		// 4, Progowy_wartosciowy 5, Wartosciowy_staly 6, then nr2 7, nr3 8, nr4 9.
		switch (locTypReguly) {
		case Progowy_Ilosciowy:
			struct.addIntegerValue("TypReguly", 4);
			break;
		case Progowy_wartosciowy:
			struct.addIntegerValue("TypReguly", 5);
			break;
		case Cross_sellingowe:
			struct.addIntegerValue("TypReguly", 1);
			break;
		case Ilosciowy_staly:
			struct.addIntegerValue("TypReguly", 2);
			break;
		case Wartosciowy_staly:
			struct.addIntegerValue("TypReguly", 6);
			break;
		case Prawie_gratis:
			struct.addIntegerValue("TypReguly", 3);
			break;
		case nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ:
			struct.addIntegerValue("TypReguly", 7);
			break;
		case nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN:
			struct.addIntegerValue("TypReguly", 8);
			break;
		case nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc:
			struct.addIntegerValue("TypReguly", 9);
			break;
		default:
			break;
		}
		// Written codes: PERCENTAGE 1, PERCENTAGE_THRESHOLD 2, VALUE 3, VALUE_THRESHOLD 4.
		switch (locTypRabatu) {
		case PERCENTAGE:
			struct.addIntegerValue("TypRabatu", 1);
			break;
		case PERCENTAGE_THRESHOLD:
			struct.addIntegerValue("TypRabatu", 2);
			break;
		case VALUE:
			struct.addIntegerValue("TypRabatu", 3);
			break;
		case VALUE_THRESHOLD:
			struct.addIntegerValue("TypRabatu", 4);
			break;
		default:
			break;
		}


		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < locProgi.size(); i++) {
			TBasicUdrStruct progStruct = new TBasicUdrStruct();
			TProgRegulyClm prog = locProgi.get(i);
			// Null bounds are left out, and on reading a missing ProgOd becomes ZERO and a missing
			// ProgDo stays null, so an open-ended threshold survives the round trip.
			if (prog.getProgOd() != null) {
				progStruct.addBigDecimalValue("ProgOd", prog.getProgOd().asBigDecimal());
			}
			if (prog.getProgDo() != null) {
				progStruct.addBigDecimalValue("ProgDo", prog.getProgDo().asBigDecimal());
			}
			progStruct.addBigDecimalValue("WartoscRabatu", prog.getWartoscRabatu().asBigDecimal());
			table.addElement(progStruct);
		}

		struct.addTableValue("Progi", table);

		return struct;
	}

	@Override
	public void setPriorytet(long priorytet) {
		this.locPriorytet = priorytet;
	}

	@Override
	public void setRuleId(long ruleId) {
		this.locRuleId = ruleId;
	}

	@Override
	public void setTypRabatu(DiscountRuleType typRabatu) {
		this.locTypRabatu = typRabatu;
	}

	@Override
	public void setTypReguly(RulesType typReguly) {
		this.locTypReguly = typReguly;
	}

	@Override
	public void setNazwa(String nazwa) {
		this.locNazwa = nazwa;
	}

	@Override
	public void setProgi(IProgRegulyClm[] progi) {
		// The thresholds are copied into new objects and re-sorted, so callers may pass them in
		// any order.
		locProgi = new ArrayList<TProgRegulyClm>();
		for (int i = 0; i < progi.length; i++) {
			locProgi.add(new TProgRegulyClm(progi[i]));
		}

		Collections.sort(locProgi, new TProgCompare());
	}

	@Override
	public void setDiscountedProductId(UdrIdentifier[] discountedProdId) {
		// The discounted lookup map is cleared and rebuilt from the new IDs on the next lookup.
		this.locDiscountedProdId = discountedProdId;
		this.locDiscIdMap = null;
	}

	@Override
	public void setTriggerProductId(UdrIdentifier[] triggeredProdId) {
		this.locTriggeredProdId = triggeredProdId;
		// Clearing the map makes isTriggered rebuild it from the new array on the next call.
		this.locTrigIdMap = null;
	}

	@Override
	public int[] getTimeFrom() {
		return locTimeFrom;
	}

	@Override
	public int[] getTimeTo() {
		return locTimeTo;
	}

	@Override
	public boolean isAddCardDiscount() {
		return locIsAddCardDiscount;
	}

	@Override
	public boolean isRequireCard() {
		return locIsCardRequired;
	}

	@Override
	public void setTimeFrom(int[] timeFrom) {
		this.locTimeFrom = timeFrom;
	}

	@Override
	public void setTimeTo(int[] timeTo) {
		this.locTimeTo = timeTo;
	}

	@Override
	public void setIsAddCardDiscount(boolean isAddCardDiscount) {
		this.locIsAddCardDiscount = isAddCardDiscount;
	}

	@Override
	public void setIsRequireCard(boolean isRequireCard) {
		this.locIsCardRequired = isRequireCard;
	}

	/**
	 * Komparator wykorzystywany przy sortowaniu progów.
	 */
	private class TProgCompare implements Comparator<TProgRegulyClm> {

		@Override
		public int compare(TProgRegulyClm p1, TProgRegulyClm p2) {
			// Orders by ascending lower bound; ProgOd defaults to ZERO, so thresholds built with
			// the default constructor still compare.
			return p1.getProgOd().compareTo(p2.getProgOd());
		}
	}

	/**
	 * Próg reguły rabatowej.
	 */
	static class TProgRegulyClm implements IProgRegulyClm {

		/**
		 * Defaults apply when the source omits a value: no discount, lower bound zero, and no
		 * upper bound (open-ended).
		 */
		private INumber locWartoscRabatu = TNumbersFactory.ZERO;
		private INumber locProgOd = TNumbersFactory.ZERO;
		private INumber locProgDo = null;

		public TProgRegulyClm() {
		}

		TProgRegulyClm(ICLPSDiscountsResponseDataType.ICLPSThresholdType prog) {

			// Each present value is formatted with exactly ten fraction digits before the number
			// is built, for example 12.5 becomes 12.5000000000; absent values keep the field
			// defaults.
			DecimalFormat format = new DecimalFormat("0.0000000000");

			if (prog.getDiscount_value() != null) {
				locWartoscRabatu = TNumbersFactory.createNumber(format.format(prog.getDiscount_value()));
			}
			if (prog.getFrom_value() != null) {
				locProgOd = TNumbersFactory.createNumber(format.format(prog.getFrom_value()));
			}
			if (prog.getTo_value() != null) {
				locProgDo = TNumbersFactory.createNumber(format.format(prog.getTo_value()));
			}
		}

		/**
		 * Copies into new numbers; a null ProgDo stays null so the copy keeps an open upper bound.
		 */
		TProgRegulyClm(IProgRegulyClm prog) {
			locWartoscRabatu = TNumbersFactory.createNumber(prog.getWartoscRabatu());
			locProgOd = TNumbersFactory.createNumber(prog.getProgOd());
			if (prog.getProgDo() != null) {
				locProgDo = TNumbersFactory.createNumber(prog.getProgDo());
			}
		}

		@Override
		public INumber getWartoscRabatu() {
			return locWartoscRabatu;
		}

		@Override
		public void setWartoscRabatu(INumber wartoscRabatu) {
			this.locWartoscRabatu = wartoscRabatu;
		}

		@Override
		public INumber getProgOd() {
			return locProgOd;
		}

		@Override
		public void setProgOd(INumber progOd) {
			this.locProgOd = progOd;
		}

		@Override
		public INumber getProgDo() {
			return locProgDo;
		}

		@Override
		public void setProgDo(INumber progDo) {
			this.locProgDo = progDo;
		}
	}
}
