/*
 * Holds the data of one discount rule in generic slots (dates, a time window, days of week, five
 * ints, four numbers, two strings, product and parameter lists, assortment sets) that subclasses
 * fill, and exposes them through the interface getters. Static helpers translate rule types to and
 * from their integer codes and Polish display names, and map an import route to a numeric rule
 * source. Lookups scan the product or parameter lists in order and return the first match or null.
 * Whether a rule is keyed by promotional code, as decided by useCode, changes how getProductByCode
 * matches products.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public abstract class AWebLoyaltyDiscountRule implements IWebLoyaltyDiscountRule {
	
	/**
	 * Tryb naliczania rabatu w regule "Rabat od ilości"
	 */
	public static class TWebLoyaltyTrybRabatowaniaRabatOdIlosci {
		public final static int KOMPAT = 0;
		public final static int TYLKO_WIELOKR = 1;
		public final static int TYLKO_PROG = 2;
		public final static int WIELOKR_PROG = 3;
	}
	
	
	
	/**
	 * Enum okreslajacy zrodlo pobrania reguly do PCLoyalty. 
	 */
	public enum TWebLoyaltyRuleSourceRead {
			/** reguly pobrane z PcLoyalty i WebService*/
			ALL,
			/** reguly pobierane z PcLoyalty i WebService poza regulami z LoyaltyPoint*/
			ALL_WITHOUT_LOYALTY_POINT,
			/** reguly pobierane tylko z LoyaltyPoint*/
			ONLY_LOYALTY_POINT
	}
	
	
	
	
	/**
	 * Klasa enum mowiaca o sposobie, w jaki zostala zaimportowana regula
	 */
	public enum ImportRuleType {
		/**
		 * Each constant maps to a TWebLoyaltyRuleSource value through convertImportRuleTypeAsInt.
		 */
		DATA_EXCHANGE,
		PCLOYALTY_ONLINE,
		LOYALTY_POINT
	}
	
	/**
	 * Typ wynikowego upustu jednostkowego
	 */
	public static class TWebLoyaltyTypUpustu {
		/** Procentowy mechanizm liczenia upustu */
		public final static int procentowy = 0;
		/** Mechanizm liczenia upustu w oparciu o kwote */
		public final static int kwotowy = 1;
		/** Mechanizm liczenia upustu w oparciu o wprowadzenie ceny koncowej */
		public final static int cenaKoncowa = 2;
	}
	protected Integer locCardType = null;
	/**
	 * Validity range used by isActual; if either bound is null, the rule counts as current on any
	 * date.
	 */
	protected IDateTime locDate1 = null;
	protected IDateTime locDate2 = null;
	protected IDateTime locLastUpdate = null;

	protected IDateTime locTimeFrom = null;
	
	protected IDateTime locTimeTo = null;
	
	protected Set<Integer> locDayOfWeek = new HashSet<Integer>();
	
	/**
	 * The generic integer slots start at -1; a locInt5 of 2 makes useCode return true.
	 */
	protected int locInt1 = -1;
	protected int locInt2 = -1;
	protected int locInt3 = -1;
	protected int locInt4 = -1;
	protected int locInt5 = -1;
	
	protected int locPriority = -1;
	
	/**
	 * Starts as NotDefined, which is outside the m-platform set and converts to code -1.
	 */
	protected WebLoyaltyRuleType locType = WebLoyaltyRuleType.NotDefined;
	
	protected UdrIdentifier locRuleId = null;
	
	/**
	 * Only the value 1 makes isActive true, so a rule stays inactive until a subclass sets this
	 * field.
	 */
	protected int locIsActive = 0;
	
	/**
	 * Text slots start empty rather than null.
	 */
	protected String locName = "";
	protected String locStr1 = "";
	protected String locStr2 = "";
	
	protected String locExternalId = "";
	protected String locExternalIdOrg = "";
	
	/**
	 * Numeric slots start as null, and the getters return them unchanged.
	 */
	protected INumber locNumber1 = null;
	protected INumber locNumber2 = null;
	protected INumber locNumber3 = null;
	protected INumber locNumber4 = null;
	
	/**
	 * getProductDiscountRuleByCode and getProductByCode search this list in order, so when codes
	 * repeat the earliest entry wins.
	 */
	protected ArrayList<TWebProductDiscountRule> productList = new ArrayList<TWebProductDiscountRule>();
	protected HashSet<String> productKeySet = new HashSet<String>();
	protected HashSet<String> releaseProductKeySet = new HashSet<String>();
	
	/**
	 * getParam, getTextReceiptEnd and getTextDiscount scan this list in order, so the first entry
	 * of a given type hides any later entry of that type.
	 */
	protected ArrayList<TWebParamDiscountRule> paramList = new ArrayList<TWebParamDiscountRule>();
	
	protected HashSet<String> assortSet = new HashSet<String>();
	protected HashSet<String> assortReleaseSet = new HashSet<String>();

	/**
	 * Unknown codes, including negative ones, yield NotDefined; for example, 1020 gives
	 * Regula_RabatOdIlosciTow and 1021 gives NotDefined.
	 */
	public static WebLoyaltyRuleType convertToType(int typeAsInt) {
		WebLoyaltyRuleType type = WebLoyaltyRuleType.NotDefined;
		
		switch(typeAsInt) { 
			case 10: type = WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu; break; 
			case 1000: type = WebLoyaltyRuleType.Regula_Rabat_na_najtansze; break; 
			case 1001: type = WebLoyaltyRuleType.Regula_Towary_plus_gratis; break; 
			case 1003: type = WebLoyaltyRuleType.Regula_Wielopak; break;
			case 1010: type = WebLoyaltyRuleType.Regula_RabatOdWartosciPar; break;
			case 1020: type = WebLoyaltyRuleType.Regula_RabatOdIlosciTow; break;
			case 1030: type = WebLoyaltyRuleType.Regula_ZestawZaKwote; break;
			case 1110: type = WebLoyaltyRuleType.Regula_KuponKwotowyEmisja; break;
			case 1111: type = WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja; break;
			case 1120: type = WebLoyaltyRuleType.Regula_KuponProcentowyEmisja; break;
			case 1121: type = WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja; break;
			case 2061: type = WebLoyaltyRuleType.Regula_KuponPunktowy; break;
			case 2065: type = WebLoyaltyRuleType.Regula_RabatZaPunkty; break;
			case 2066: type = WebLoyaltyRuleType.Regula_PlatnoscPunktami; break;
			case 2070: type = WebLoyaltyRuleType.Regula_BonKwotowyEmisja; break;
			case 2071: type = WebLoyaltyRuleType.Regula_BonKwotowyRealizacja; break;
			case 2075: type = WebLoyaltyRuleType.Regula_KuponKwotowyOnlineEmisja; break;
			case 2076: type = WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja; break;
			case 1500: type = WebLoyaltyRuleType.Regula_KomunikatDlaKasjera; break;
			case 5000: type = WebLoyaltyRuleType.Regula_MPlatform_OkresowaObnizka; break;
			case 5001: type = WebLoyaltyRuleType.Regula_MPlatform_Procentowa; break;
			case 5002: type = WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZaCene; break;
			case 5003: type = WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZProduktem; break;
			case 5004: type = WebLoyaltyRuleType.Regula_MPlatform_ZestawWirtualny; break;
		}
		
		return type;
	}
	
	/**
	 * Inverse of convertToType over the same 24 types, so each listed code survives a round trip;
	 * any other type, NotDefined included, yields -1, and a null type throws NullPointerException
	 * at the switch.
	 */
	public static int convertFromType(WebLoyaltyRuleType type) {
		int typeAsInt = -1;
		
		switch(type) { 
			case Regula_FiskalneWydaniePrezentu: typeAsInt = 10; break; 
			case Regula_Rabat_na_najtansze: typeAsInt = 1000; break; 
			case Regula_Towary_plus_gratis: typeAsInt = 1001; break; 
			case Regula_Wielopak: typeAsInt = 1003; break; 
			case Regula_RabatOdWartosciPar: typeAsInt = 1010; break; 
			case Regula_RabatOdIlosciTow: typeAsInt = 1020; break; 
			case Regula_KuponKwotowyEmisja: typeAsInt = 1110; break; 
			case Regula_KuponKwotowyRealizacja: typeAsInt = 1111; break; 
			case Regula_KuponProcentowyEmisja: typeAsInt = 1120; break; 
			case Regula_KuponProcentowyRealizacja: typeAsInt = 1121; break;
			case Regula_ZestawZaKwote: typeAsInt = 1030; break; 
			case Regula_BonKwotowyEmisja: typeAsInt = 2070; break; 
			case Regula_BonKwotowyRealizacja: typeAsInt = 2071; break; 
			case Regula_KomunikatDlaKasjera: typeAsInt = 1500; break; 
			case Regula_RabatZaPunkty: typeAsInt = 2065; break;  
			case Regula_PlatnoscPunktami: typeAsInt = 2066; break; 
			case Regula_KuponKwotowyOnlineEmisja: typeAsInt = 2075; break; 
			case Regula_KuponKwotowyOnlineRealizacja: typeAsInt = 2076; break; 
			case Regula_KuponPunktowy: typeAsInt = 2061; break;
			case Regula_MPlatform_OkresowaObnizka: typeAsInt = 5000; break;
			case Regula_MPlatform_Procentowa: typeAsInt = 5001; break;
			case Regula_MPlatform_PromosztukaZaCene: typeAsInt = 5002; break;
			case Regula_MPlatform_PromosztukaZProduktem: typeAsInt = 5003; break;
			case Regula_MPlatform_ZestawWirtualny: typeAsInt = 5004; break;	
		}
		
		return typeAsInt;
	}
	
	/**
	 * Starts from type.toString(), so a type with no case here, such as NotDefined, still gets a
	 * name; the Polish names use Unicode escapes for accented letters.
	 */
	public static String getRuleTypeName(WebLoyaltyRuleType type) {
		
		String typeName = type.toString();
		
		switch(type) { 
			case Regula_FiskalneWydaniePrezentu: typeName = "Fiskalne wydanie prezentu"; break; 
			case Regula_Rabat_na_najtansze: typeName = "Rabat na najta\u0144sze"; break; 
			case Regula_Towary_plus_gratis: typeName = "Towary + gratis"; break; 
			case Regula_Wielopak: typeName = "Wielopak"; break; 
			case Regula_RabatOdWartosciPar: typeName = "Rabat od warto\u015bci paragonu"; break; 
			case Regula_RabatOdIlosciTow: typeName = "Rabat od ilo\u015bci towar\u00f3w"; break; 
			case Regula_KuponKwotowyEmisja: typeName = "Kupon kwotowy emisja"; break; 
			case Regula_KuponKwotowyRealizacja: typeName = "Kupon kwotowy realizacja"; break; 
			case Regula_KuponProcentowyEmisja: typeName = "Kupon procentowy emisja"; break; 
			case Regula_KuponProcentowyRealizacja: typeName = "Kupon procentowy realizacja"; break;
			case Regula_ZestawZaKwote: typeName = "Zestaw za kwot\u0119"; break;
			case Regula_BonKwotowyEmisja: typeName = "Bon kwotowy emisja"; break; 
			case Regula_BonKwotowyRealizacja: typeName = "Bon kwotowy realizacja"; break; 
			case Regula_KomunikatDlaKasjera: typeName = "Komunikat dla kasjera"; break;
			case Regula_RabatZaPunkty: typeName = "Rabat za punkty"; break;
			case Regula_PlatnoscPunktami: typeName = "P\u0142atno\u015b\u0107 punktami"; break; 
			case Regula_KuponKwotowyOnlineEmisja: typeName = "Kupon kwotowy online emisja"; break; 
			case Regula_KuponKwotowyOnlineRealizacja: typeName = "Kupon kwotowy online realizacja"; break;
			case Regula_KuponPunktowy: typeName = "Kupon punktowy"; break;
			case Regula_MPlatform_OkresowaObnizka: typeName = "Okreoswa obni\u017cka"; break;
			case Regula_MPlatform_Procentowa: typeName = "Procentowa"; break;
			case Regula_MPlatform_PromosztukaZaCene: typeName = "Promosztuka za cen\u0119"; break;
			case Regula_MPlatform_PromosztukaZProduktem: typeName = "Promosztuka z produktem"; break;
			case Regula_MPlatform_ZestawWirtualny: typeName = "Zestaw wirtualny"; break;
		}
		
		return typeName;
	}
	
	/**
	 * Klasa okreslajaca zrodlo reguly PCLoyalty.
	 */
	public static class TWebLoyaltyRuleSource {
		/** reguly pobrane z tabeli EXCEL*/
		public final static int PCLOYALTY = 0;
		/** reguly pobrane z modulu WebService*/
		public final static int PCLOYALTY_WEBSERVICE = 1;
		/** reguly na podstawie LoyaltyPoint*/
		public final static int LOYALTY_POINT = 2;
	}
	
	
	/**
	 * Zamienia sposob importu reguly na zrodlo reguly zapisywane jako liczba.
	 * 
	 * @param importRuleType sposob importu reguly
	 * @return zrodlo reguly (patrz {@link TWebLoyaltyRuleSource})
	 */
	public static int convertImportRuleTypeAsInt(ImportRuleType importRuleType) {
		
		// The default branch is reached only by a constant not listed above and falls back to
		// PCLOYALTY; a null argument throws NullPointerException at the switch.
		switch (importRuleType) {
		case DATA_EXCHANGE: return TWebLoyaltyRuleSource.PCLOYALTY;
		case PCLOYALTY_ONLINE: return TWebLoyaltyRuleSource.PCLOYALTY_WEBSERVICE;	
		case LOYALTY_POINT: return TWebLoyaltyRuleSource.LOYALTY_POINT;
		default:{
			return TWebLoyaltyRuleSource.PCLOYALTY;
		}
		}
	}
	
	/**
	 * @return zbiór typów reguł m-platformy
	 */
	public static HashSet<WebLoyaltyRuleType> getMPlatformRuleTypeSet() {
		// A new set is built on every call, so a caller may change it without affecting anyone
		// else, and useCode builds one each time it runs.
		HashSet<WebLoyaltyRuleType> set = new HashSet<WebLoyaltyRuleType>();
		set.add(WebLoyaltyRuleType.Regula_MPlatform_OkresowaObnizka);
		set.add(WebLoyaltyRuleType.Regula_MPlatform_Procentowa);
		set.add(WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZaCene);
		set.add(WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZProduktem);
		set.add(WebLoyaltyRuleType.Regula_MPlatform_ZestawWirtualny);
		return set;
	}
	
	/**
	 * @return true jeśli używane są kody promocyjne
	 */
	@Override
	public boolean useCode() {
		if(getMPlatformRuleTypeSet().contains(locType)) {
			//reguły m-platformy - kody promocyjne
			return true;
		}
		// 2 is the value of TWebLoyaltyRuleSource.LOYALTY_POINT; the two checks are independent,
		// so either one alone is enough.
		if(locInt5 == 2) {
			//reguły z LoyaltyPoint - kody kuponów
			return true;
		}
		return false;
	}
	
	@Override
	public Integer getCardType() {
		return locCardType;
	}

	@Override
	public IDateTime getDate1() {
		return locDate1;
	}

	@Override
	public IDateTime getDate2() {
		return locDate2;
	}
	
	@Override
	public IDateTime getTimeFrom() {
		return locTimeFrom;
	}
	
	@Override
	public IDateTime getTimeTo() {
		return locTimeTo;
	}
	
	@Override
	public Set<Integer> getDayOfWeek() {
		return locDayOfWeek;
	}
	
	@Override
	public IDateTime getLastUpdate() {
		return locLastUpdate;
	}

	@Override
	public int getInt1() {
		return locInt1;
	}

	@Override
	public int getInt2() {
		return locInt2;
	}

	@Override
	public int getInt3() {
		return locInt3;
	}

	@Override
	public int getInt4() {
		return locInt4;
	}
	
	@Override
	public int getInt5() {
		return locInt5;
	}

	@Override
	public String getName() {
		return locName;
	}

	@Override
	public INumber getNumber1() {
		return locNumber1;
	}

	@Override
	public INumber getNumber2() {
		return locNumber2;
	}
	
	@Override
	public INumber getNumber3() {
		return locNumber3;
	}
	
	@Override
	public INumber getNumber4() {
		return locNumber4;
	}

	@Override
	public int getPriority() {
		return locPriority;
	}

	@Override
	public String getStr1() {
		return locStr1;
	}

	@Override
	public String getStr2() {
		return locStr2;
	}

	@Override
	public WebLoyaltyRuleType getType() {
		return locType;
	}

	@Override
	public boolean isActive() {
		return locIsActive == 1;
	}

	@Override
	public UdrIdentifier getRuleId() {
		return locRuleId;
	}

	@Override
	public ArrayList<TWebProductDiscountRule> getProductList() {
		// Returns the list itself and not a copy, so changes made by the caller alter this rule;
		// the set getters below behave the same way.
		return productList;
	}
	
	@Override
	public TWebProductDiscountRule getProductDiscountRuleByCode(String productCode) {
		for(TWebProductDiscountRule pdr : productList) {
			// Always matches on product code, unlike getProductByCode, which may match on product
			// id instead.
			if(pdr.getProductCode().equals(productCode)) {
				return pdr;
			}
		}
		return null;
	}

	/**
	 * @return zbiór kluczy towarów z reguły (bez towarów uwalniających)
	 */
	@Override
	public HashSet<String> getProductKeySet() {
		return productKeySet;
	}
	
	@Override
	public ArrayList<TWebParamDiscountRule> getParamList() {
		return paramList;
	}
	
	@Override
	public String getTextReceiptEnd() {
		
		// parametr 51 - tekst na koniec paragonu
		for(TWebParamDiscountRule prd : paramList) {
			// Returns param2 of the first type-51 entry, or null when the rule has none.
			if(prd.getParamType() == 51) {
				return prd.getParam2();
			}
		}
		
		return null;
	}
	
	@Override
	public String getTextDiscount() {
		
		// parametr 52 - tekst rabatu
		for(TWebParamDiscountRule prd : paramList) {
			// Returns param2 of the first type-52 entry, or null when the rule has none.
			if(prd.getParamType() == 52) {
				return prd.getParam2();
			}
		}
		
		return null;
	}

	@Override
	public boolean isActual(IDateTime date) {
		// When either bound is missing, the rule is treated as current without consulting
		// isActive, so an inactive rule with no dates still returns true.
		if(getDate1() == null || getDate2() == null) {
			return true;
		}
		//reguła musi być w zakresie przekazanej daty
		if(date.compareTo(getDate1()) > -1 && date.compareTo(getDate2()) < 1 && isActive() == true) {
			// Both bounds are inclusive: compareTo > -1 means the date is on or after date1, and <
			// 1 means it is on or before date2; the rule must also be active, so a date equal to
			// date2 passes and a later one fails.
			return true;
		}
		
		return false;
	}
	
	@Override
	public TWebProductDiscountRule getProductByCode(String code) {
		for(TWebProductDiscountRule product : productList) {
			// useCode is evaluated again for each product but depends only on the rule, so all
			// products are matched the same way: by product code for m-platform or LoyaltyPoint
			// rules, and by productId.toString() otherwise.
			if(useCode() == true) {
				if(product.getProductCode().equals(code)) {
					return product;
				}
			}
			else {
				if(product.getProductId().toString().equals(code)) {
					return product;
				}
			}
		}
		
		// Reached when no product matches, including when the list is empty.
		return null;
	}
	
	@Override
	public HashSet<String> getAssortSet() {
		return assortSet;
	}
	
	/**
	 * @return zbiór kluczy towarów uwalniających z reguły
	 */
	@Override
	public HashSet<String> getReleaseProductIdSet() {
		return releaseProductKeySet;
	}
	
	@Override
	public HashSet<String> getReleaseAssortSet() {
		return assortReleaseSet;
	}
	
	@Override
	public String getExternalId() {
		return locExternalId;
	}
	
	@Override
	public String getExternalIdOrg() {
		return locExternalIdOrg;
	}
	
	/**
	 * @param paramType typ parametru
	 * @return pierwszy parametr reguły o podanym typie albo null
	 */
	@Override
	public TWebParamDiscountRule getParam(int paramType) {
		
		// getTextReceiptEnd and getTextDiscount run this same scan for types 51 and 52 but return
		// param2 instead of the entry.
		for(TWebParamDiscountRule prd : paramList) {
			if(prd.getParamType() == paramType) {
				return prd;
			}
		}
		
		return null;
	}
	
	
	
}
