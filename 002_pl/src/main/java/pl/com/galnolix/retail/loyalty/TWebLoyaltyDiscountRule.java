/*
 * Builds one loyalty discount rule from a UdrStruct record. Each scalar field is copied only when
 * it is present and non-null, and a leading P or L is stripped from ExternalId. The Products table
 * then fills productList, productKeySet and releaseProductKeySet, using one of three branches
 * chosen by the rule type already read. The Params table last fills the assortment sets, the time
 * window, the weekday set and the generic paramList. Type must be read before Products, and the
 * all-days weekday default must be set before Params can replace it.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.HashSet;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TWebLoyaltyDiscountRule extends AWebLoyaltyDiscountRule {

	/**
	 * Only delegates to the constructor, so any UdrException raised while reading fields reaches
	 * the caller and no rule object is returned.
	 */
	public static IWebLoyaltyDiscountRule createWebRule (final UdrStruct acWebStruct) throws UdrException {
		return new TWebLoyaltyDiscountRule (acWebStruct);
	}


	/**
	 * Each field is assigned only when the struct has it and its value is non-null; otherwise the
	 * inherited field keeps whatever value the base class gave it.
	 */
	TWebLoyaltyDiscountRule (final UdrStruct acWebStruct) throws UdrException {
		if (acWebStruct.hasField ("RuleId") && acWebStruct.getFieldIdentifierValue ("RuleId") != null) {
			locRuleId = acWebStruct.getFieldIdentifierValue ("RuleId");
		}

		if (acWebStruct.hasField ("CardType") && acWebStruct.getFieldIntegerValue ("CardType") != null) {
			locCardType = acWebStruct.getFieldIntegerValue ("CardType");
		}

		if (acWebStruct.hasField ("Data1") && acWebStruct.getFieldDateValue ("Data1") != null) {
			locDate1 = TDateTimeFactory.createDateTime (acWebStruct.getFieldDateValue ("Data1"));
		}

		if (acWebStruct.hasField ("Data2") && acWebStruct.getFieldDateValue ("Data2") != null) {
			locDate2 = TDateTimeFactory.createDateTime (acWebStruct.getFieldDateValue ("Data2"));
		}

		if (acWebStruct.hasField ("Int1") && acWebStruct.getFieldIntegerValue ("Int1") != null) {
			locInt1 = acWebStruct.getFieldIntegerValue ("Int1");
		}

		if (acWebStruct.hasField ("Int2") && acWebStruct.getFieldIntegerValue ("Int2") != null) {
			locInt2 = acWebStruct.getFieldIntegerValue ("Int2");
		}

		if (acWebStruct.hasField ("Int3") && acWebStruct.getFieldIntegerValue ("Int3") != null) {
			locInt3 = acWebStruct.getFieldIntegerValue ("Int3");
		}

		if (acWebStruct.hasField ("Int4") && acWebStruct.getFieldIntegerValue ("Int4") != null) {
			locInt4 = acWebStruct.getFieldIntegerValue ("Int4");
		}

		if (acWebStruct.hasField ("Int5") && acWebStruct.getFieldIntegerValue ("Int5") != null) {
			locInt5 = acWebStruct.getFieldIntegerValue ("Int5");
		}

		if (acWebStruct.hasField ("Name") && acWebStruct.getFieldStringValue ("Name") != null) {
			locName = acWebStruct.getFieldStringValue ("Name");
		}

		if (acWebStruct.hasField ("Number1") && acWebStruct.getFieldBigDecimalValue ("Number1") != null) {
			locNumber1 = TNumbersFactory.createNumber (acWebStruct.getFieldBigDecimalValue ("Number1"));
		}

		if (acWebStruct.hasField ("Number2") && acWebStruct.getFieldBigDecimalValue ("Number2") != null) {
			locNumber2 = TNumbersFactory.createNumber (acWebStruct.getFieldBigDecimalValue ("Number2"));
		}

		if (acWebStruct.hasField ("Number3") && acWebStruct.getFieldBigDecimalValue ("Number3") != null) {
			locNumber3 = TNumbersFactory.createNumber (acWebStruct.getFieldBigDecimalValue ("Number3"));
		}

		if (acWebStruct.hasField ("Number4") && acWebStruct.getFieldBigDecimalValue ("Number4") != null) {
			locNumber4 = TNumbersFactory.createNumber (acWebStruct.getFieldBigDecimalValue ("Number4"));
		}

		if (acWebStruct.hasField ("Priority") && acWebStruct.getFieldIntegerValue ("Priority") != null) {
			locPriority = acWebStruct.getFieldIntegerValue ("Priority");
		}

		if (acWebStruct.hasField ("Str1") && acWebStruct.getFieldStringValue ("Str1") != null) {
			locStr1 = acWebStruct.getFieldStringValue ("Str1");
		}

		if (acWebStruct.hasField ("str2") && acWebStruct.getFieldStringValue ("Str2") != null) {
			locStr2 = acWebStruct.getFieldStringValue ("Str2");
		}

		if (acWebStruct.hasField ("Type") && acWebStruct.getFieldIntegerValue ("Type") != null) {
			// The integer code is mapped through convertToType, and the resulting locType selects
			// how the Products table below is read, so this step must stay ahead of it.
			locType = convertToType (acWebStruct.getFieldIntegerValue ("Type"));
		}

		if (acWebStruct.hasField ("IsActive") && acWebStruct.getFieldIntegerValue ("IsActive") != null) {
			locIsActive = acWebStruct.getFieldIntegerValue ("isActive");
		}

		if (acWebStruct.hasField ("ExternalId") && acWebStruct.getFieldStringValue ("ExternalId") != null) {			
			// The raw value is always kept here, but locExternalId is set only for a leading P or
			// L with that first occurrence removed: "P123" gives "123", while "X5" leaves
			// locExternalId unset.
			locExternalIdOrg = acWebStruct.getFieldStringValue ("ExternalId");
			if (locExternalIdOrg.startsWith("P")){
				locExternalId = locExternalIdOrg.replaceFirst ("P", "");
			}
			else if(locExternalIdOrg.startsWith("L")){
				locExternalId = locExternalIdOrg.replaceFirst ("L", "");
			}
		}

		if (acWebStruct.hasField ("lastUpdate") && acWebStruct.getFieldDateValue ("lastUpdate") != null) {
			locLastUpdate = TDateTimeFactory.createDateTime (acWebStruct.getFieldDateValue ("lastUpdate"));
		}

		if (acWebStruct.hasField ("Products") && acWebStruct.getFieldTableValue ("Products") != null) {
			final UdrTable tab = acWebStruct.getFieldTableValue ("Products");

			//w przypadku reguly "Regula_RabatOdWartosciPar" produkty dodawane sa bez laczenia wpisow
			if (locType == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdWartosciPar) {
				for (int i = 0; i < tab.getCount(); i ++) {
					final UdrStruct argSt = (UdrStruct)tab.getValue (i);

					final UdrIdentifier artyculId = argSt.getFieldIdentifierValue ("ProductId");
					final String productCode = argSt.getFieldStringValue ("productcode");
					// The key is the product code when useCode() is true, else the identifier
					// hash; all three branches use the same choice, so the key sets stay
					// comparable.
					final String artKey = useCode() ? productCode : artyculId.getHashCode();
					final Integer incDecFlag = argSt.getFieldIntegerValue ("Type");

					switch (incDecFlag) {
						case 0: // 0 - rabat, zwykly produkt na liscie
							productKeySet.add(artKey);
							TWebProductDiscountRule articulDiscount = new TWebProductDiscountRule(artyculId, productCode, incDecFlag, null, null, null);
							productList.add(articulDiscount);
							break;
						case 2: // 2 - produkt wylaczony z rabatu
							releaseProductKeySet.add(artKey);
							break;
						default: // 1 - produkt zwiekszony - WYLACZONY !!!
							break;
					}
				}
			}
			else if(locType == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZProduktem){
				for (int i = 0; i < tab.getCount(); i ++) {
					final UdrStruct artStruct = (UdrStruct)tab.getValue (i);

					final UdrIdentifier artyculId = artStruct.getFieldIdentifierValue ("ProductId");
					final String productCode = artStruct.getFieldStringValue ("productcode");
					final int typeAction = artStruct.getFieldIntegerValue ("Type");

					INumber quantity = null;
					if (artStruct.getFieldBigDecimalValue ("quantity") != null) {
						quantity = TNumbersFactory.createNumber (artStruct.getFieldBigDecimalValue ("quantity"));
					}

					INumber price = null;
					if (artStruct.getFieldBigDecimalValue ("price") != null) {
						price = TNumbersFactory.createNumber (artStruct.getFieldBigDecimalValue ("price"));
					}

					INumber param1 = null;
					if (artStruct.getFieldIntegerValue ("Param1") != null) {
						param1 = TNumbersFactory.createNumber (artStruct.getFieldIntegerValue ("Param1").intValue());
					}

					TWebProductDiscountRule articulDiscount = new TWebProductDiscountRule(artyculId, productCode, typeAction, quantity, price, param1);
					productList.add(articulDiscount);
					
					final String artKey = useCode() ? productCode : artyculId.getHashCode();
					productKeySet.add(artKey);
				}
			}
			else {
				for (int i = 0; i < tab.getCount(); i ++) {
					final UdrStruct artStruct = (UdrStruct)tab.getValue (i);

					final UdrIdentifier artyculId = artStruct.getFieldIdentifierValue ("ProductId");
					final String productCode = artStruct.getFieldStringValue ("productcode");
					final int typeAction = artStruct.getFieldIntegerValue ("Type");
					//produkt wylaczony z rabatu
					if (typeAction == 2 && isRuleUseReleaseProduct(locType)) {
						releaseProductKeySet.add(useCode() ? productCode : artyculId.getHashCode());
						continue;
					}
					
					INumber quantity = null;
					if (artStruct.getFieldBigDecimalValue ("quantity") != null) {
						quantity = TNumbersFactory.createNumber (artStruct.getFieldBigDecimalValue ("quantity"));
					}

					INumber price = null;
					if (artStruct.getFieldBigDecimalValue ("price") != null) {
						price = TNumbersFactory.createNumber (artStruct.getFieldBigDecimalValue ("price"));
					}

					INumber param1 = null;
					if (artStruct.getFieldIntegerValue ("Param1") != null) {
						param1 = TNumbersFactory.createNumber (artStruct.getFieldIntegerValue ("Param1").intValue());
					}

					TWebProductDiscountRule articulDiscount = new TWebProductDiscountRule(artyculId, productCode, typeAction, quantity, price, param1);

					// A linear scan finds an earlier entry for the same product, matched by code
					// or by identifier using the same useCode() choice as the keys.
					TWebProductDiscountRule articulDiscountExist = null;
					for (TWebProductDiscountRule el : productList) {
						if(useCode())
						{
							if (el.compareByProductCode(articulDiscount))
							{
								articulDiscountExist = el;
								break;
							}
						}
						else
						{
							if (el.compareByProductId(articulDiscount))
							{
								articulDiscountExist = el;
								break;
							}
						}
					}

					if (articulDiscountExist == null) {
						productList.add(articulDiscount);
					} else {
						if (articulDiscountExist.getType() == 1) { //etykieta
							articulDiscountExist.setQuantity(articulDiscount.getQuantity());
						} else {
							articulDiscountExist.setPrice(articulDiscount.getPrice());
						}
						articulDiscountExist.setType(2);
					}
					// This runs for merged rows too; the set ignores the duplicate key.
					final String artKey = useCode() ? productCode : artyculId.getHashCode();
					productKeySet.add(artKey);
				}
			}
		}

		//ustawiamy domyslnie dla wszystkich dni tygodnia
		for (int i = 1 ; i <= 7; i ++) {
			locDayOfWeek.add(i);
		}

		if (acWebStruct.hasField ("Params") && acWebStruct.getFieldTableValue("Params") != null) {
			final UdrTable tab = acWebStruct.getFieldTableValue ("Params");
			for (int i = 0; i < tab.getCount(); i ++) {
				final UdrStruct argSt = (UdrStruct)tab.getValue (i);

				final Integer param1 = argSt.getFieldIntegerValue ("Param1");
				final String param2 = argSt.getFieldStringValue ("Param2");

				// Rows with both values null are skipped entirely, so they reach neither the sets
				// nor paramList.
				if (param1 != null || param2 != null) {

					// The ParamType value is unboxed into an int and then selects how the row is
					// used.
					final int type = argSt.getFieldIntegerValue ("ParamType");

					switch (type) {
						case 0: // grupa
							// Group ids are stored as decimal strings, so 15 becomes "15".
							assortSet.add(String.valueOf(param1));
							break;
						case  1: // grupa wyłaczona
							assortReleaseSet.add(String.valueOf(param1));
							break;
						case 30: {// godzina od
							if (param2 != null) {
								try {
									// The text is read as hours at positions 0-1 and minutes at
									// 3-4, so "08:30" gives 8 and 30 on the current date-only
									// value. A shorter or non-numeric string throws; the exception
									// is printed and locTimeFrom keeps its earlier value.
									final String hourString = param2.substring(0, 2);
									final String minString = param2.substring(3, 5);

									IDateTime time = TDateTimeFactory.createDateTime().asDateOnly();
									time.setTime(Integer.valueOf(hourString), Integer.valueOf(minString), 0);

									locTimeFrom = time;
								}
								catch (final Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						break;
						case 31: { // godzina do
							if (param2 != null) {
								try {
									final String hourString = param2.substring(0, 2);
									// This is parsed the same way as the start time, but the
									// result sets locTimeTo.
									final String minString = param2.substring(3, 5);

									IDateTime time = TDateTimeFactory.createDateTime().asDateOnly();
									time.setTime(Integer.valueOf(hourString), Integer.valueOf(minString), 0);

									locTimeTo = time;
								}
								catch (final Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						break;
						case 32: { // dzien tygodnia
							String dayOfWeek = param2;
							// Character k stands for day k+1, and only "1" includes that day, so
							// "1010000" gives {1, 3}. Any non-empty string replaces the default,
							// so "0000000" yields an empty set, while null or "" keeps all seven
							// days.
							if(dayOfWeek != null && !dayOfWeek.equals("")){
								locDayOfWeek = new HashSet<Integer>();
								for(int k = 0; k < dayOfWeek.length(); ++k) {
									String dayOfWeekSign = dayOfWeek.substring(k, k + 1);
									if(dayOfWeekSign.equals("1")){
										locDayOfWeek.add(k + 1);
									}
								}
							}
						}
						break;
						default:
							// Every other parameter type is kept unparsed for later lookup.
							paramList.add(new TWebParamDiscountRule(type, param1, param2));
					}
				}
			}
		}
	}

	/**
	 * Lists the six rule types that put Type 2 products into the release set instead of the
	 * product list.
	 */
	private boolean isRuleUseReleaseProduct(IWebLoyaltyDiscountRule.WebLoyaltyRuleType type) {
		switch (type) {
			case Regula_RabatOdIlosciTow:
			case Regula_KomunikatDlaKasjera:
			case Regula_KuponKwotowyEmisja:
			case Regula_KuponKwotowyRealizacja:
			case Regula_KuponProcentowyEmisja:
			case Regula_KuponProcentowyRealizacja:
				return true;
			default:
				return false;
		}
	}
}
