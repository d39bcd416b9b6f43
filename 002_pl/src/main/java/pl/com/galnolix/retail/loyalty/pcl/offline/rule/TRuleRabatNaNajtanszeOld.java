/*
 * Applies a "buy a number of items, pay for fewer" receipt promotion, giving the cheapest eligible
 * lines the free units. check rejects a rule whose buy count (getNumber1) is null or zero, or
 * whose pay count (getNumber2) is null. calculate does the rest in one pass. It gathers eligible
 * receipt lines and groups them per product into whole sets. It counts completed promotions in one
 * of two modes, turns them into a number of free units and spreads those units over the lines from
 * cheapest up. It then marks the consumed lines in the shared quantity controller and applies each
 * discount through the setter. The two modes are chosen by getInt1. Whenever calculate runs, it
 * relies on getNumber1 being non-zero, because it divides by it.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleRabatNaNajtanszeOld {

	/**
	 * Returns false and logs a severe event naming the rule id when the definition cannot be
	 * calculated; otherwise returns true.
	 */
	public static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal journal) {
		boolean wynik = true;

		if (rule.getNumber1() == null || rule.getNumber1().isZero() || rule.getNumber2() == null) {
			journal.logEvent(Level.SEVERE, "Błędna definicja reguły o id = " + rule.getRuleId());
			wynik = false;
		}
		return wynik;
	}

	
	
	/**
	 * Returns a TLoyaltyRuleCalculated holding at most one rule-level summary discount. As side
	 * effects it adds item discounts through the setter and zeroes available quantities in
	 * pruductUsedController for consumed lines. It throws if set arithmetic hits a zero required
	 * quantity.
	 */
	public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, TPCLPruductUsedController pruductUsedController, IEventJournal journal)
			throws ELoyaltyException, UdrException {

		final ArrayList<TWebLoyalty.TLoyaltyProduct> products = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
		final ArrayList<TWebProductDiscountRule> productList = rule.getProductList();
		final HashMap<String, TWebProductDiscountRule> mapProduct = new HashMap<String, TWebProductDiscountRule>();

		// stworzenie mapy produktów, które biora udział w promocji
		// klucz - identyfikator produktu
		// wartosc - definicja produktu
		for (TWebProductDiscountRule pd : productList) {
			// Keyed by the identifier's hash-code string, so a product listed twice in the rule
			// keeps only its last definition.
			mapProduct.put(pd.getProductId().getHashCode(), pd);
		}

		// Any getInt1 value other than 1 selects the first counting mode below; 1 selects the
		// second.
		boolean rodzajRegStary = true;
		if (rule.getInt1() == 1) {
			rodzajRegStary = false;
		}

		for (int i = 0; i < setter.getItemsCount(); i++) {
			// A line qualifies only if the controller still has quantity left on it. It must also
			// not be voided, a return, prepaid or a package, and must pass
			// isItemPriceOpenOrOnlyDiscountFromCard.
			if (pruductUsedController.isMoreThanZero(i) && !setter.isItemStorno(i) && !setter.isItemReturn(i) && !setter.isItemPrepaid(i)
					&& !setter.isItemPackage(i) && setter.isItemPriceOpenOrOnlyDiscountFromCard(i)) {
				final UdrIdentifier productId = setter.getItemProductCode(i);
				if (!mapProduct.containsKey(productId.getHashCode()))
					continue;
				TWebProductDiscountRule pdr = mapProduct.get(productId.getHashCode());

				final UdrIdentifier reqProductId = pdr.getProductId();
				boolean scanned = true;
				INumber reqCount = pdr.getQuantity();
				// When this line alone has fewer units than one set needs, the units of every
				// other non-voided line with the same code are added in. For example, a need of 3
				// with lines of 2 and 1 passes. Those other lines are not checked for return,
				// prepaid or package status.
				if (reqCount.compareTo(setter.getItemQuantity(i)) == 1) { // czy wystarcza mi
																			// ta pozycja
					INumber currentCount = setter.getItemQuantity(i);
					for (int j = 0; j < setter.getItemsCount(); j++) { // szukam dalej
						if (!setter.isItemStorno(j) && j != i) {
							if (setter.getItemProductCode(j).compareUdr(reqProductId) == 0) {
								currentCount = currentCount.add(setter.getItemQuantity(j));
							}
						}
					}
					if (reqCount.compareTo(currentCount) == 1) {
						scanned = false;
					}
				}
				if (scanned) {
					INumber priceBeforeDiscount = setter.getItemBasePrice(i);
					INumber rulePrice = pdr.getPrice();
					// The quantity recorded is what the controller still has available on the
					// line, not the receipt line quantity.
					INumber ilosc = TNumbersFactory.createNumber(pruductUsedController.get(i));
					final TWebLoyalty.TLoyaltyProduct product = new TWebLoyalty.TLoyaltyProduct(productId, i, priceBeforeDiscount, ilosc, rulePrice);
					products.add(product);
				}
			}
		}

		// Merges lines of the same product into one Pare whose quantity is the summed available
		// units, kept in first-seen order.
		ArrayList<Pare> groupProducts = new ArrayList<Pare>();

		for (int i = 0; i < products.size(); i++) {
			int indexPare = -1;
			for (int j = 0; j < groupProducts.size(); j++) {
				indexPare = -1;
				if (groupProducts.get(j).getId().compareUdr(products.get(i).getProductId()) == 0) {
					indexPare = j;
					break;
				}
			}

			if (indexPare != -1) {
				groupProducts.get(indexPare).setQuantity(groupProducts.get(indexPare).getQuantity().add(products.get(i).getQuantity()));
			} else {
				groupProducts.add(new Pare(products.get(i).getProductId(), products.get(i).getQuantity()));
			}
		}

		for (Pare pare : groupProducts) {
			String productIdHashCode = pare.getId().getHashCode();
			if (!mapProduct.containsKey(productIdHashCode))
				continue;

			int iIloscDoPromocji = mapProduct.get(productIdHashCode).getQuantity().asInt();
			// Converts units into whole sets by integer division: 7 units with a set size of 3
			// give 2 sets. A set size of zero would throw here.
			pare.setQuantity(TNumbersFactory.createNumber(pare.getQuantity().asInt() / iIloscDoPromocji));
		}

		INumber iNumOfAllPromo = TNumbersFactory.ZERO;
		final HashMap<String, INumber> productQuantity = new HashMap<String, INumber>();

		// The buy count and pay count; for example, buy 5 pay for 4 makes one unit per promotion
		// free.
		final INumber iIloscPromocji = rule.getNumber1(); // KUPIC 5
		final INumber iIloscFreePromocji = rule.getNumber2(); // ZA 4 (oznacza, przy 5 jest 20% rabat)	

		if (rodzajRegStary) {

			boolean maPromocje = false;
			// In this mode each promotion needs one set from as many distinct products as the buy
			// count.
			if (iIloscPromocji.asInt() <= groupProducts.size()) {
				maPromocje = true;
			}

			iNumOfAllPromo = TNumbersFactory.ZERO;
			// Each round takes one set from each of the first buy-count groups and records that
			// set per product in productQuantity. It then drops groups that reached zero. Rounds
			// stop when fewer groups remain than the buy count. For example, with a buy count of 2
			// and groups A:3, B:1, C:1, round one uses A and B. Round two uses A and C. That
			// leaves A alone, giving 2 promotions.
			while (maPromocje) {

				if (iIloscPromocji.asInt() <= groupProducts.size()) {
					maPromocje = true;
				} else {
					break;
				}
				for (int i = 0; i < iIloscPromocji.asInt(); i++) {
					groupProducts.get(i).getOne();
					String szPLU = groupProducts.get(i).getId().getHashCode();
					if (productQuantity.containsKey(szPLU)) {
						INumber qty = productQuantity.get(szPLU);
						qty = qty.add(TNumbersFactory.ONE);
						productQuantity.put(szPLU, qty);
					} else {
						productQuantity.put(szPLU, TNumbersFactory.ONE);
					}
				}

				iNumOfAllPromo = iNumOfAllPromo.add(TNumbersFactory.ONE);
				final ArrayList<Pare> temp = new ArrayList<Pare>();

				for (int i = 0; i < groupProducts.size(); i++) {
					if (groupProducts.get(i).getQuantity().isPositive()) {
						temp.add(groupProducts.get(i));
					}
				}

				groupProducts.clear();
				groupProducts = temp;
			}

			// Converts the recorded sets back to units by multiplying by each product's set size.
			for (String sKey : productQuantity.keySet()) {
				if (!mapProduct.containsKey(sKey))
					continue;
				INumber iValue = TNumbersFactory.createNumber(mapProduct.get(sKey).getQuantity());
				productQuantity.put(sKey, productQuantity.get(sKey).multiply(iValue));
			}

		} else {
			// In this mode products may be mixed freely. Total sets are rounded down to a multiple
			// of the buy count, so groups A:3 and B:4 with a buy count of 3 give 6.
			int iNumOfAllProductsInZestaw = countPossibleProducts(groupProducts) / iIloscPromocji.asInt() * iIloscPromocji.asInt();

			int i = 0;
			while (true) {
				if (iNumOfAllProductsInZestaw <= 0)
					break;

				// Fills the total greedily in group order. In the example, A contributes all 3
				// sets and B the remaining 3, after which the counter is 0 and the loop ends. The
				// rounding down keeps i within the list.
				String szPLU = groupProducts.get(i).getId().getHashCode();

				if (iNumOfAllProductsInZestaw > groupProducts.get(i).getQuantity().asInt()) {
					if (productQuantity.containsKey(szPLU)) {
						INumber qty = productQuantity.get(szPLU);
						qty = qty.add(groupProducts.get(i).getQuantity());
						productQuantity.put(szPLU, qty);
					} else {
						productQuantity.put(szPLU, groupProducts.get(i).getQuantity());
					}
					iNumOfAllProductsInZestaw -= groupProducts.get(i).getQuantity().asInt();
				} else {
					if (productQuantity.containsKey(szPLU)) {
						INumber qty = productQuantity.get(szPLU);
						qty = qty.add(TNumbersFactory.createNumber(iNumOfAllProductsInZestaw));
						productQuantity.put(szPLU, qty);
					} else {
						productQuantity.put(szPLU, TNumbersFactory.createNumber(iNumOfAllProductsInZestaw));
					}
					iNumOfAllProductsInZestaw = 0;
				}
				i++;
			}

			// As in the first mode, sets recorded per product become units via the set size.
			for (String sKey : productQuantity.keySet()) {
				if (!mapProduct.containsKey(sKey))
					continue;
				INumber iValue = mapProduct.get(sKey).getQuantity();
				productQuantity.put(sKey, productQuantity.get(sKey).multiply(iValue));
			}

			INumber iloscTowarow = TNumbersFactory.ZERO;
			for (int ilosc = 0; ilosc < groupProducts.size(); ilosc++) {
				iloscTowarow = iloscTowarow.add(groupProducts.get(ilosc).getQuantity());
			}

			// Promotions are total sets divided by the buy count, rounded down; groups are
			// unchanged in this mode, so the example gives 7 / 3 = 2.
			iNumOfAllPromo = iloscTowarow.divide(iIloscPromocji, 0, INumber.ROUNDING_MODE.DOWN);
		}

		// Free units are promotions times (buy count minus pay count); 2 promotions of buy 5 pay 4
		// give 2 free units.
		int iNumOfFreeProducts = iNumOfAllPromo.multiply(iIloscPromocji.subtract(iIloscFreePromocji)).asInt();
		
		// Cheapest first, so the free units land on the lowest-priced lines.
		Collections.sort(products, new Comparator<TWebLoyalty.TLoyaltyProduct>() {

			@Override
			public int compare(TWebLoyalty.TLoyaltyProduct o1, TWebLoyalty.TLoyaltyProduct o2) {
				return o1.getPrice().compareTo(o2.getPrice());
			}
		});

		// Remembered before the loop below counts the free units down; it gates the summary
		// discount at the end.
		boolean maBonusNaParagonie = false;
		if (iNumOfFreeProducts > 0) {
			maBonusNaParagonie = true;
		}

		// Keyed by receipt position, so one discount is kept per line.
		final HashMap<Integer, IDiscount> listOfItemsWithDiscount = new HashMap<Integer, IDiscount>();

		for (int i = 0; i < products.size(); i++) {
			if (iNumOfFreeProducts != 0) {
				int itemIndex = products.get(i).getProductPosition();
				// Covering is tested against the receipt line quantity, but the remaining count is
				// reduced by the controller quantity stored in the product.
				INumber qty = setter.getItemQuantity(itemIndex);
				
				// The line's units fit within the remaining free units, so the whole line is
				// discounted. getInt3 picks the form. Mode 0 gives a rate equal to the product's
				// rule price. Modes 1 and 2 compute the same value, (price minus calculatePrice
				// result) times quantity.
				if ((iNumOfFreeProducts - qty.asInt()) > 0) {
					INumber cena = TPCLoyaltyRuleTools.calculatePrice(rule, setter, products, i);
					IDiscount discount = null;
					switch (rule.getInt3()) {
					case 0:
						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, products.get(i).getRulePrice());
						
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					case 1:
						INumber yy1 = products.get(i).getPrice();
						INumber bb1 = yy1.subtract(cena);
						INumber yy2 = products.get(i).getQuantity();
						bb1 = bb1.multiply(yy2);

						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, bb1);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					case 2:
						yy1 = products.get(i).getPrice();
						bb1 = yy1.subtract(cena);
						yy2 = products.get(i).getQuantity();
						bb1 = bb1.multiply(yy2);

						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, bb1);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					}
					iNumOfFreeProducts = iNumOfFreeProducts - products.get(i).getQuantity().asInt();
				} else if ((iNumOfFreeProducts - qty.asInt()) == 0) {
					// The line exactly uses up the remaining free units, so the whole line is
					// discounted as above and the count ends at zero.
					INumber cena = TPCLoyaltyRuleTools.calculatePrice(rule, setter, products, i);
					IDiscount discount = null;
					switch (rule.getInt3()) {
					case 0:
						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, products.get(i).getRulePrice());
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					case 1:
						INumber yy1 = products.get(i).getPrice();
						INumber bb1 = yy1.subtract(cena);
						INumber yy2 = products.get(i).getQuantity();
						bb1 = bb1.multiply(yy2);

						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, bb1);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					case 2:
						yy1 = products.get(i).getPrice();
						bb1 = yy1.subtract(cena);
						yy2 = products.get(i).getQuantity();
						bb1 = bb1.multiply(yy2);

						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, bb1);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					}
					iNumOfFreeProducts = 0;
				} else {
					// The line has more units than remain free, so only part of it is discounted
					// and the count ends at zero.
					IDiscount discount = null;
					INumber cena = TPCLoyaltyRuleTools.calculatePrice(rule, setter, products, i);
					INumber rabat = setter.getPrice(itemIndex).multiply(qty);
					INumber freeAmount = products.get(i).getPrice().subtract(cena);
					rabat = rabat.subtract(freeAmount.multiply(TNumbersFactory.createNumber(iNumOfFreeProducts)));
					// The effective unit price is the line total less the free units' discount,
					// spread over the line and rounded up to cents. For example, with a price of
					// 10, qty 3, 1 free unit and a calculatePrice result of 0: (30 - 10) / 3 =
					// 6.67.
					rabat = rabat.divide(qty, 2, INumber.ROUNDING_MODE.UP);

					switch (rule.getInt3()) {
					case 0:
						TNumbersFactory.HUNDRED.subtract(rabat.multiply(TNumbersFactory.HUNDRED));

						INumber priceBeforeDiscount = setter.getItemBasePrice(itemIndex);
						INumber priceAfterDiscount = rabat;

						// Converts the effective price into a percentage of the base price. A base
						// of 10 and 6.67 give 0.3330, which becomes 33.30.
						INumber tmp = priceBeforeDiscount.subtract(priceAfterDiscount).divide(priceBeforeDiscount, 4, INumber.ROUNDING_MODE.HALF_UP);
						tmp = tmp.multiply(TNumbersFactory.HUNDRED);
						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, tmp);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					case 1:

						// Value modes discount only the free units: (price minus calculatePrice
						// result) times the number still free.
						INumber tt2 = products.get(i).getPrice().subtract(cena);
						INumber tt = tt2.multiply(TNumbersFactory.createNumber(iNumOfFreeProducts));

						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, tt);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					case 2:

						tt2 = products.get(i).getPrice().subtract(cena);
						tt = tt2.multiply(TNumbersFactory.createNumber(iNumOfFreeProducts));

						discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, tt);
						listOfItemsWithDiscount.put(itemIndex, discount);
						break;
					}
					iNumOfFreeProducts = 0;
				}
			}
		}
		
		// modyfikacja listy kontrolera ilosci produktow w paragonie
		for (int i = 0; i < products.size(); i++) {
			// Visits lines cheapest first. Each line of a product with units still recorded is
			// zeroed in the controller and flagged as used by a web rule, even if only part of it
			// was needed. The recorded units are reduced by the line's quantity, and the key is
			// removed once they are covered. For example, 6 recorded units against lines of 4 and
			// 5 consume both lines.
			TWebLoyalty.TLoyaltyProduct pr = products.get(i);
			if (productQuantity.containsKey(pr.getProductId().getHashCode())) {
				pruductUsedController.setAvailableQuantity(pr.getProductPosition(), TNumbersFactory.ZERO);
				setter.setUsedWebRule(pr.getProductPosition(), true);

				if (pr.getQuantity().compareTo(productQuantity.get(pr.getProductId().getHashCode())) >= 0) {
					productQuantity.remove(pr.getProductId().getHashCode());
				} else if (pr.getQuantity().compareTo(productQuantity.get(pr.getProductId().getHashCode())) == -1) {
					INumber zapis = productQuantity.get(pr.getProductId().getHashCode());
					zapis = zapis.subtract(pr.getQuantity());
					productQuantity.put(pr.getProductId().getHashCode(), zapis);
				}
			}
		}
		
		
		INumber alldiscount = TNumbersFactory.ZERO;
		ArrayList<IPCLRuleUsed> ruleDiscounts = new ArrayList<IPCLRuleUsed>();
		ArrayList<TRoznicaWWartosciRabatu> roznicaWRabatachKwotowych = new ArrayList<TRoznicaWWartosciRabatu>();
		
		// Map iteration order is unspecified, so discounts are not necessarily applied in price
		// order.
		for (Map.Entry<Integer, IDiscount> pair : listOfItemsWithDiscount.entrySet()) {
			try {
				int positionIndex = pair.getKey();
				IDiscount aDiscount = pair.getValue();
				INumber aValue = aDiscount.getValue();
				
				switch (aDiscount.getType()) {
				case RATE:
					TPCLDiscount webLoyaltyItemRule = TPCLDiscountFactory.createItemRule(rule.getRuleId(), TNumbersFactory.ZERO, aDiscount, "", ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
							IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze);
					setter.addDiscount(positionIndex, webLoyaltyItemRule, true, true, true);
					// The rate discount's money value is measured as the line's base value minus
					// its value after the discount was added.
					alldiscount = alldiscount.add(setter.getItemBaseValue(positionIndex).subtract(setter.getItemValue(positionIndex)));
					break;
				case VALUE:
					// rabat kwotowy rozkladany na jedna pozycje
					final ArrayList<TPozycjaDoRabatuKwotowego> toDiscount = new ArrayList<TPozycjaDoRabatuKwotowego>();
					// A value discount is spread onto this single position only, with no excluded
					// positions.
					toDiscount.add(new TPozycjaDoRabatuKwotowego(setter, true, positionIndex));
					final boolean TEST_MODE = true;
					ArrayList<TPositionDiscount> position = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(toDiscount, new ArrayList<TPozycjaDoRabatuKwotowego>(), aValue,
							setter.getValueDiscountPriceRoundupMethod(), TEST_MODE);
					
					TRoznicaWWartosciRabatu roznicaWRabatach;
					INumber sumDiscountedItems = TNumbersFactory.ZERO;
					for (TPositionDiscount pd : position) {
						// Prices are captured before addDiscount changes them, so the real
						// discounted value can be measured against them afterwards.
						final INumber oldPrice = setter.getPrice(pd.getIndex()).round(2);
						final INumber oldPriceBeforeDiscount = setter.getItemBasePrice(pd.getIndex()).round(2);

						if (pd.getValueDiscount().isZero()) 
							continue;

						IDiscount comboDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, pd.getValueDiscount());
						final TPCLDiscount valueDisc = TPCLDiscountFactory.createItemRule(rule.getRuleId(), pd.getValueDiscount(), comboDiscount,
								"", ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze);
						
						setter.addDiscount(pd.getIndex(), valueDisc, true, false, true);
						
						final INumber realDiscountedValue = TPCLoyaltyRuleTools.calculateRealDiscountedValue(setter, pd.getIndex(), pd.getQuantity(), oldPrice, oldPriceBeforeDiscount);
						sumDiscountedItems = sumDiscountedItems.add(realDiscountedValue);

						alldiscount = alldiscount.add(realDiscountedValue);
						
					}

					// Any rounding difference between the discount asked for and the amounts
					// actually applied is collected here.
					roznicaWRabatach = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(setter.isSplitItemsByDiscountValue(),
							sumDiscountedItems, aValue, toDiscount);
					if (roznicaWRabatach != null)
						roznicaWRabatachKwotowych.add(roznicaWRabatach);

					
					break;
				default:
					break;
				}
			} catch (ELoyaltyException e) {
				// A failure on one position is printed and skipped, so the remaining positions
				// still receive their discounts.
				e.printStackTrace();
			}			
		}
		
		// A summary entry is produced only when free units existed and the applied discounts add
		// up to a positive amount.
		if (maBonusNaParagonie) {
			if (alldiscount.isPositive()) {
					ruleDiscounts.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, alldiscount, null,
							null, TNumbersFactory.ZERO,
							IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze, new ArrayList<TPCLRuleUsedItem>(), 1, 0));

			}
		}
		
		return new TLoyaltyRuleCalculated(ruleDiscounts, false);
	}
	
	
	/**
	 * Sums the whole-number quantities of all groups; used by the second mode for total sets.
	 */
	private static int countPossibleProducts(final ArrayList<Pare> groupProducts) {
		int ret = 0;
		for (int i = 0; i < groupProducts.size(); i++) {
			ret += groupProducts.get(i).getQuantity().asInt();
		}
		return ret;
	}

	/**
	 * A product identifier paired with a mutable quantity, holding units and later sets during
	 * grouping.
	 */
	private static class Pare {
		private UdrIdentifier id = null; // id produktu
		private INumber quantity = null; // ilosc towaru

		public Pare(UdrIdentifier id, INumber quntity) {
			setId(id);
			setQuantity(quntity);
		}

		public UdrIdentifier getId() {
			return id;
		}

		public void setId(UdrIdentifier id) {
			this.id = id;
		}

		public INumber getQuantity() {
			return quantity;
		}

		public void setQuantity(INumber quantity) {
			this.quantity = quantity;
		}

		/**
		 * Takes one set from the group; the first counting mode relies on this to shrink groups
		 * each round.
		 */
		public void getOne() {
			quantity = quantity.subtract(TNumbersFactory.ONE);
		}
	}
}
