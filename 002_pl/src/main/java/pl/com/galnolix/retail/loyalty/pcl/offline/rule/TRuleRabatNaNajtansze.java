/*
 * Validates and evaluates a loyalty rule in which sets of trigger products earn a discount on
 * positions taken in the price order of the same transaction. calculate drives a retry loop around
 * calculateRule. Each pass rebuilds product positions from the discount setter and the
 * used-quantity controller. A pass may ask for receipt lines to be split first, after which
 * positions are rebuilt and the rule is calculated again. calculateRule groups trigger units into
 * sets, picks the discounted quantity for each set and computes rate or amount discounts per
 * receipt index. It then applies them through the setter, marks those indexes as used up in the
 * controller, and spreads the value actually applied back over the sets for the returned
 * descriptions.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static members; the state a calculation changes lives in the arguments, mainly the
 * discount setter and the used-quantity controller.
 */
class TRuleRabatNaNajtansze {

	/**
	 * One trigger set together with the positions it discounts; pclRabatyList is filled later
	 * through addRabat with this set's share of the discount actually applied.
	 */
	private static class TLocGrupaProduktow {
		private List<TWebLoyalty.TProductPosition> wyzwalaczeList;
		private List<TWebLoyalty.TProductPosition> rabatyList;
		private List<TPCLRuleUsedItem> pclRabatyList;

		/**
		 * Keeps the lists passed in rather than copies, and pclRabatyList always starts empty.
		 */
		public TLocGrupaProduktow(List<TWebLoyalty.TProductPosition> wyzwalaczeList,
								  List<TWebLoyalty.TProductPosition> rabatyList) {
			pclRabatyList = new ArrayList<>();
			this.wyzwalaczeList = new ArrayList<>();
			this.rabatyList = new ArrayList<>();
			this.wyzwalaczeList = wyzwalaczeList;
			this.rabatyList = rabatyList;
		}

		public void addRabat(TPCLRuleUsedItem pclRuleUsedItem) {
			pclRabatyList.add(pclRuleUsedItem);
		}

		/**
		 * Prints to standard output, not to the journal, listing triggers with their used quantity
		 * and the collected discount shares.
		 */
		private void debug() {
			System.out.println("Grupa produktów");
			System.out.println("  wyzwalacze");
			for (TWebLoyalty.TProductPosition pozycja: wyzwalaczeList) {
				System.out.println("    index = " + pozycja.indexOnReceipt + " productId = " + pozycja.code+ " ilość do wyzwalacza = " + pozycja.quantityUsed );
			}
			System.out.println("  rabaty");
			for (TPCLRuleUsedItem pozycja: pclRabatyList) {
				System.out.println("    index = " + pozycja.getKolejnosc() + " wartość = " + pozycja.getDiscountValue() + " typ "
						+ pozycja.getDiscountType() + " ilość do rabatu = " + pozycja.getQuantity());
			}
		}
	}

	/**
	 * Product keys of one trigger set, one entry per trigger unit; in single-group mode a key can
	 * repeat, otherwise each key appears at most once per set.
	 */
	private static class TLocZestawWyzwalaczy {
		ArrayList<String> prodList = new ArrayList<String>();
	}


	/**
	 * A missing or zero number1 or a missing number2 is logged as SEVERE but the product check
	 * still runs, so both problems can be logged; an empty product list logs a warning and returns
	 * false at once.
	 */
	public static boolean check(IWebLoyaltyDiscountRule ruleDefinition, IEventJournal journal) {
		boolean checkPassed = true;
		if(ruleDefinition.getNumber1() == null ||
				ruleDefinition.getNumber1().isZero() ||
				ruleDefinition.getNumber2() == null) {
			journal.logEvent(Level.SEVERE, "Błędna definicja reguły o id = " + ruleDefinition.getRuleId());
			checkPassed = false;
		}
		if (ruleDefinition.getProductList().size() == 0) {
			journal.logEvent(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + ruleDefinition.getRuleId());
			return false;
		}
		return checkPassed;
	}
	
	/**
	 * Returns only when calculateRule reports PRZELICZONO; every other result sends the loop round
	 * again, with positions rebuilt or splitting switched off.
	 */
	public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule discountRuleDefinition, 
											  ILoyaltyDiscountSetter discountSetter,
											  boolean shopUsesPrecisePrices,
											  TPCLPruductUsedController PLCProductUsedController,
											  IEventJournal journal
			) throws ELoyaltyException, UdrException {
		// Keys match the lookups made later: the product code when useCode() is true, otherwise
		// the hash code of the product id; a later rule item with the same key replaces an earlier
		// one.
		HashMap<String, TWebProductDiscountRule> productToRuleMap = new HashMap<>();
		for (TWebProductDiscountRule productDiscoutRuleItem : discountRuleDefinition.getProductList()) {
			productToRuleMap.put(discountRuleDefinition.useCode()?productDiscoutRuleItem.getProductCode():productDiscoutRuleItem.getProductId().getHashCode(), productDiscoutRuleItem);
		}

		ArrayList<TWebLoyalty.TProductPosition> productPositions = TPCLoyaltyRuleTools.prepareProductListFromTransaction(discountSetter,
				PLCProductUsedController, discountRuleDefinition.useCode(), productToRuleMap);
		TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType recalculateResult = null;
		// Splitting is attempted only when the setter splits items by discount value and the shop
		// uses precise prices.
		boolean shouldSplit = discountSetter.isSplitItemsByDiscountValue() && shopUsesPrecisePrices;

		for (;;) {
			// A split is requested in this pass only when the previous pass returned
			// PRZELICZ_JESZCZE_RAZ.
			boolean recalculateWithSplit = shouldSplit
					&& recalculateResult == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;

			// Falls back to plain calculation when a split could not be prepared or the positions
			// count more than 30 virtual items; once shouldSplit is false it stays false, and
			// positions are rebuilt from the transaction first.
			if (recalculateResult == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI ||
				TRozbiciePozycjiFunction.countVirtualItems(productPositions) > 30)
				{
				TRozbiciePozycjiFunction.log(journal, discountRuleDefinition, recalculateResult, productPositions);
				shouldSplit = false;
				recalculateWithSplit = shouldSplit;
				productPositions = TPCLoyaltyRuleTools.prepareProductListFromTransaction(discountSetter,
						PLCProductUsedController, discountRuleDefinition.useCode(), productToRuleMap);
			}
	
			TLoyaltyRuleCalculated ruleCalculated = calculateRule(discountRuleDefinition, discountSetter, PLCProductUsedController,
					discountSetter.getValueDiscountPriceRoundupMethod(), productToRuleMap, productPositions, shouldSplit, recalculateWithSplit);
			recalculateResult = ruleCalculated.getCalculatedType();

			if (recalculateResult == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
				return ruleCalculated;
			} else if (recalculateResult == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ){
					// Each prepared split is carried out by the setter before the controller is
					// updated, so the controller entries line up with the lines the setter
					// created.
					Collection<TRozbiciePozycji> prepareListOfItemsToSplit = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(productPositions).values();
					for (TRozbiciePozycji rozbiciePozycji: prepareListOfItemsToSplit) {
						discountSetter.rozbijPozycje(rozbiciePozycji);
						// The controller gets one entry per stornoed line with zero availability
						// and then one per added line with its quantity, each written at the index
						// equal to its current size; positions are rebuilt afterwards so the next
						// pass sees the new lines.
						for(int i = 0; i < rozbiciePozycji.pozycjeDoStornowaniaList.size(); i++) {
							PLCProductUsedController.setAvailableQuantity(PLCProductUsedController.getSize(), TNumbersFactory.ZERO);
						}
						for (TPozycjaDoZmiany pozycjaDoZmiany: rozbiciePozycji.pozycjeDoDodaniaList) {
							PLCProductUsedController.setAvailableQuantity(PLCProductUsedController.getSize(), pozycjaDoZmiany.quantity);
						}
					}
					productPositions = TPCLoyaltyRuleTools.prepareProductListFromTransaction(discountSetter,
							PLCProductUsedController, discountRuleDefinition.useCode(), productToRuleMap);
			}
		}
	}

	/**
	 * Record of the discount applied on one receipt index: the value the setter actually granted,
	 * the value aimed at, and the quantity an amount discount covered (zero for rate discounts).
	 */
	static class TLocRabatUstawiony {
		private INumber discountValue = TNumbersFactory.ZERO;
		private INumber discountExpected = TNumbersFactory.ZERO;
		private INumber quantity = TNumbersFactory.ZERO;

		public TLocRabatUstawiony(INumber discountValue,
								  INumber discountExpected,
								  INumber ilosc) {
			this.discountValue = discountValue;
			this.discountExpected = discountExpected;
			this.quantity = ilosc;
		}

		public INumber getDiscountValue() {
			return discountValue;
		}

		public INumber getDiscountExpected() {
			return discountExpected;
		}

		public INumber getQuantity() {
			return quantity;
		}
	}
	

	/**
	 * Returns an empty result when nothing qualifies, and returns a split request or
	 * NIE_UDALO_ROZBIC_SIE_POZYCJI before any discount is applied; otherwise it applies the
	 * discounts and returns one description per trigger set.
	 */
	private static TLoyaltyRuleCalculated calculateRule(IWebLoyaltyDiscountRule discountRuleDefinition,
														ILoyaltyDiscountSetter discountSetter,
														TPCLPruductUsedController PLCProductUsedController,
														TDiscountRoundup.ValueDiscountPriceRoundup discountPriceRoundupMethod,
														HashMap<String, TWebProductDiscountRule> productToRuleMap,
														ArrayList<TWebLoyalty.TProductPosition> productPositions,
														boolean shouldSplit,
														boolean recalculateWithSplit) throws ELoyaltyException {

		// int1 == 1 lets units of any qualifying products fill a set; any other value needs
		// groupSize different products in each set.
		boolean isSingleGroup = discountRuleDefinition.getInt1() == 1;
		INumber groupSize = discountRuleDefinition.getNumber1();
		INumber paidSize = discountRuleDefinition.getNumber2();
		// Units received per set; for example number1 = 3 and number2 = 2 give one discounted unit
		// per set.
		int receivedSize = groupSize.asInt() - paidSize.asInt();
		TWebLoyalty.TTRansactionProductGroupManager ttRansactionProductGroupManager = new TWebLoyalty.TTRansactionProductGroupManager(discountPriceRoundupMethod, productPositions, discountSetter.getItemsCount());
		HashMap<String, Integer> prodQuantity = new HashMap<>();
		HashSet<String> itemsToRemove = new HashSet<>();
		for (Map.Entry<String, TWebLoyalty.TProductList> ruleInTransaction : ttRansactionProductGroupManager.productMap.entrySet()) {
			// A product's trigger count is its transaction quantity divided by the rule's required
			// quantity, rounded down: required 2 with 5 in the transaction gives 2. Products below
			// the requirement are marked for removal from the manager's map.
			INumber quantityRequired = TNumbersFactory.createNumber(productToRuleMap.get(ruleInTransaction.getKey()).getQuantity());
			INumber inTransactionQuantity = ruleInTransaction.getValue().getTotalQuantity();
			if (quantityRequired.compareTo(inTransactionQuantity)==1) {
				itemsToRemove.add(ruleInTransaction.getKey());
			} else {
				INumber tryIt = inTransactionQuantity.divideAndRemainder(quantityRequired)[0];
				prodQuantity.put(ruleInTransaction.getKey(), tryIt.asInteger());
			}
		}
		// Removal waits until the loop ends because removing from productMap while iterating its
		// entry set would throw ConcurrentModificationException.
		for (String item: itemsToRemove) {
			ttRansactionProductGroupManager.productMap.remove(item);
		}

		if (ttRansactionProductGroupManager.productMap.size() == 0) {
			// Nothing qualifies, so the result is returned without touching the setter or the
			// controller.
			return new TLoyaltyRuleCalculated();
		}

		if (!isSingleGroup) {
			// Several-group mode needs at least groupSize distinct qualifying products; groupSize
			// 3 with two products returns an empty result.
			if(groupSize.compareTo(TNumbersFactory.createNumber(ttRansactionProductGroupManager.getProductMap().size())) > 0){
				return new TLoyaltyRuleCalculated();
			}
		}

		ArrayList<TLocZestawWyzwalaczy> sestawWyzwalaczyList = new ArrayList<>();
		if (!isSingleGroup) {
			// Each pass takes one unit from each of the first groupSize products in HashMap
			// iteration order, so set composition follows that order. A pass that cannot gather
			// groupSize products ends the loop and its partial set is dropped. Example: groupSize
			// 2 with A:2 and B:1 gives the set {A, B}, after which A alone is too few.
			for(;;) {
				TLocZestawWyzwalaczy wyzwalacze = new TLocZestawWyzwalaczy();
				HashSet<String> itemsToRemove2 = new HashSet<>();
				for (Map.Entry<String, Integer> cos : prodQuantity.entrySet()) {
					wyzwalacze.prodList.add(cos.getKey());
					int ile = cos.getValue();
					ile--;
					if (ile == 0) {
						itemsToRemove2.add(cos.getKey());
					}
					cos.setValue(ile);
					if (wyzwalacze.prodList.size() == groupSize.asInt()) {
						sestawWyzwalaczyList.add(wyzwalacze);
						break;
					}
				}
				// Depleted products are removed after the pass, for the same iteration reason, so
				// later passes never pick them.
				for (String item : itemsToRemove2) {
					prodQuantity.remove(item);
				}
				if (wyzwalacze.prodList.size() < groupSize.asInt())
					break;
			}
		} else {
			TLocZestawWyzwalaczy wyzwalacze = new TLocZestawWyzwalaczy();
			// Units of all products are poured into consecutive sets of groupSize, and a trailing
			// set that stays short is never added; groupSize 3 with counts 2 and 2 gives one full
			// set and one leftover unit.
			for (Map.Entry<String, Integer> cos : prodQuantity.entrySet()) {
				int ile = cos.getValue();
				for (;;) {
					if (ile <= 0)
						break;
					wyzwalacze.prodList.add(cos.getKey());
					ile--;
					if (wyzwalacze.prodList.size() == groupSize.asInt()) {
						sestawWyzwalaczyList.add(wyzwalacze);
						wyzwalacze = new TLocZestawWyzwalaczy();
					}
				}
			}
		}

		
		// The total to discount is sets times receivedSize, for example 2 sets times 1 gives 2,
		// before the parameter 9 cap.
		INumber iloscNaRabat = TNumbersFactory.ZERO;
		for (int i = 0; i < sestawWyzwalaczyList.size(); i++) {
			iloscNaRabat = iloscNaRabat.add(TNumbersFactory.createNumber(receivedSize));
		}
		//parametr 9 ogranicza ilość na rabat
		TWebParamDiscountRule webParamDiscountRule = discountRuleDefinition.getParam(9);
		if (webParamDiscountRule != null) {
			// The cap is param2 of parameter 9, and it only ever lowers the total.
			INumber granicaNaKtoraZezwolic = TNumbersFactory.createNumber(webParamDiscountRule.getParam2());
			if (iloscNaRabat.compareTo(granicaNaKtoraZezwolic) > 0) {
				iloscNaRabat = granicaNaKtoraZezwolic;
			}
		}
		List<TLocGrupaProduktow>  grupaProduktowList = new ArrayList<>();
		// Only the leading positions sharing the code of the first entry in this price ordering
		// take part in the exact-match searches below.
		List<TWebLoyalty.TProductPosition> ttRansactionProductGroupList = ttRansactionProductGroupManager.getProductPositionListOrderByPrice();
		boolean znaleziony = false;
		// Looks first for one position of that code whose unused quantity equals the whole total;
		// if found, it serves every set. Each set gets a duplicate carrying receivedSize as its
		// used quantity, while the original's quantityUsed grows by the same amount.
		for (TWebLoyalty.TProductPosition produkt : ttRansactionProductGroupList) {
			if (!produkt.code.equals(ttRansactionProductGroupList.get(0).code)) {
				break;
			}
			INumber ilosc = produkt.quantity.subtract(produkt.quantityUsed);
			if (ilosc.compareTo(iloscNaRabat) == 0) {
				TWebLoyalty.TProductPosition wlasciwyProdukt = produkt.duplicate();
				for (TLocZestawWyzwalaczy wyzwalaczy : sestawWyzwalaczyList) {
					List<TWebLoyalty.TProductPosition> wyzwalaczeList = new ArrayList<>();
					List<TWebLoyalty.TProductPosition> innaPozycjaList = new ArrayList<>();
					TWebLoyalty.TProductPosition innaPozycja = wlasciwyProdukt.duplicate();
					innaPozycja.quantityUsed = TNumbersFactory.createNumber(receivedSize);
					innaPozycjaList.add(innaPozycja);
					produkt.quantityUsed = produkt.quantityUsed.add(TNumbersFactory.createNumber(receivedSize));
					for (String prod : wyzwalaczy.prodList) {
						// Trigger positions come from getProductByQuantity with the key's required
						// quantity, once for each occurrence of the key in the set.
						wyzwalaczeList.addAll(ttRansactionProductGroupManager.getProductByQuantity(prod, TNumbersFactory.createNumber(productToRuleMap.get(prod).getQuantity())));
					}
					TLocGrupaProduktow grupaProduktow = new TLocGrupaProduktow(wyzwalaczeList, innaPozycjaList);
					grupaProduktowList.add(grupaProduktow);
				}
				znaleziony = true;
				break;
			}
		}
		// No single position matched the total, so each set gathers its own receivedSize: first
		// from a position of the leading code whose unused quantity matches exactly, otherwise
		// greedily as below.
		if (!znaleziony) {
			for (TLocZestawWyzwalaczy wyzwalaczy : sestawWyzwalaczyList) {
				List<TWebLoyalty.TProductPosition> wyzwalaczeList = new ArrayList<>();
				List<TWebLoyalty.TProductPosition> innaPozycjaList = new ArrayList<>();
				INumber restIloscNaRabat = TNumbersFactory.createNumber(receivedSize);
				for (TWebLoyalty.TProductPosition produkt : ttRansactionProductGroupList) {
					if (!produkt.code.equals(ttRansactionProductGroupList.get(0).code)) {
						break;
					}
					INumber ilosc = produkt.quantity.subtract(produkt.quantityUsed);
					if (ilosc.compareTo(restIloscNaRabat) == 0) {
						TWebLoyalty.TProductPosition innaPozycja = produkt.duplicate();
						innaPozycja.quantityUsed = TNumbersFactory.createNumber(restIloscNaRabat);
						produkt.quantityUsed = produkt.quantityUsed.add(restIloscNaRabat);
						innaPozycjaList.add(innaPozycja);
						restIloscNaRabat = TNumbersFactory.ZERO;
						break;
					}
				}
				// The greedy fill walks all positions in price order, skips used-up ones and takes
				// the smaller of the unused quantity and the rest. Example: rest 2 against unused
				// quantities 1 and then 3 takes 1 and then 1.
				if (restIloscNaRabat.isPositive()) {
					for (TWebLoyalty.TProductPosition produkt : ttRansactionProductGroupList) {
						INumber ilosc = produkt.quantity.subtract(produkt.quantityUsed);
						if (ilosc.isZero()) {
							continue;
						}
						TWebLoyalty.TProductPosition innaPozycja = produkt.duplicate();
						if (ilosc.compareTo(restIloscNaRabat) >= 0) {
							innaPozycja.quantityUsed = TNumbersFactory.createNumber(restIloscNaRabat);
							produkt.quantityUsed = produkt.quantityUsed.add(restIloscNaRabat);
						} else {
							innaPozycja.quantityUsed = ilosc;
							// Taking everything left sets quantityUsed back to the full line
							// quantity.
							produkt.quantityUsed = TNumbersFactory.createNumber(produkt.quantity);
						}
						innaPozycjaList.add(innaPozycja);
						restIloscNaRabat = restIloscNaRabat.subtract(innaPozycja.quantityUsed);
						if (restIloscNaRabat.isZero())
							break;
					}
				}
				for (String prod : wyzwalaczy.prodList) {
					wyzwalaczeList.addAll(ttRansactionProductGroupManager.getProductByQuantity(prod, TNumbersFactory.createNumber(productToRuleMap.get(prod).getQuantity())));
				}
				TLocGrupaProduktow grupaProduktow = new TLocGrupaProduktow(wyzwalaczeList, innaPozycjaList);
				grupaProduktowList.add(grupaProduktow);
			}
		}

		// Maps each receipt index to the groups discounting it, in group order; a line shared by
		// several sets gets several groups, which later decides how its applied value is split.
		HashMap<Integer, List<TLocGrupaProduktow>> indexToGroupMap = new HashMap<>();
		for (TLocGrupaProduktow grupaProduktow : grupaProduktowList) {
			for (TWebLoyalty.TProductPosition pozycja : grupaProduktow.rabatyList) {
				List<TLocGrupaProduktow> grupaProduktowCos = new ArrayList<>();
				if (indexToGroupMap.containsKey(pozycja.indexOnReceipt)) {
					grupaProduktowCos.addAll(indexToGroupMap.get(pozycja.indexOnReceipt));
				}
				grupaProduktowCos.add(grupaProduktow);
				indexToGroupMap.put(pozycja.indexOnReceipt, grupaProduktowCos);
			}
		}

		List<TWebLoyalty.TRabatKwotowyDoNalozenia> rabatKwotowyDoNalozeniaList = new ArrayList<>();
		List<TWebLoyalty.TRabatProcentowyDoNalozenia> rabatProcentowyDoNalozeniaList = new ArrayList<>();
		
		// A missing rule text becomes an empty description.
		String opisRabatu = discountRuleDefinition.getTextDiscount() == null ? "" : discountRuleDefinition.getTextDiscount();

		//po kolei nalozenie rabatów
		HashSet<Integer> zrobionePozycjeDlaRabatuProcentowego = new HashSet<>();
		for (Map.Entry<Integer, List<TLocGrupaProduktow>> itemNaWydruku : indexToGroupMap.entrySet()) {
			Integer indexNaWydruku = itemNaWydruku.getKey();
			// Rule price of the product on this line; int3 decides its meaning: a per-unit amount
			// (1), a target price (2) or a rate (0).
			INumber brutto = TNumbersFactory.createNumber(productToRuleMap.get(ttRansactionProductGroupManager.getCode(indexNaWydruku.intValue())).getPrice());
			List<TLocGrupaProduktow> grupy = itemNaWydruku.getValue();
			INumber iloscNaRabatKwot = TNumbersFactory.ZERO;
			INumber sumaRabatu = TNumbersFactory.ZERO;
			boolean zrobioneRabatKwot = false;
			boolean zrobioneRabatProc = false;
			for (TLocGrupaProduktow grupa : grupy) {
				for (TWebLoyalty.TProductPosition produkt : grupa.rabatyList) {
					if (produkt.indexOnReceipt != indexNaWydruku.intValue()) {
						continue;
					}
					INumber iloscDoRabatuUzyta = produkt.quantityUsed;
					INumber rabat = TNumbersFactory.ZERO;
					// int3 == 1 gives quantity times rule price, e.g. 2 × 1.50 = 3.00. int3 == 2
					// gives quantity times (line price minus rule price), e.g. 2 × (8.00 − 5.00) =
					// 6.00. Both are rounded to 2 decimals and summed over every group on the
					// line.
					if (discountRuleDefinition.getInt3() == 1) {
						rabat = iloscDoRabatuUzyta.multiply(brutto).round(2);
						zrobioneRabatKwot = true;
						sumaRabatu = sumaRabatu.add(rabat);
					} else if (discountRuleDefinition.getInt3() == 2) {
						INumber bruttoPrzed = ttRansactionProductGroupManager.getPrice(itemNaWydruku.getKey());
						rabat = iloscDoRabatuUzyta.multiply(bruttoPrzed.subtract(brutto)).round(2);
						zrobioneRabatKwot = true;
						sumaRabatu = sumaRabatu.add(rabat);
					}
					iloscNaRabatKwot = iloscNaRabatKwot.add(iloscDoRabatuUzyta);
				}
			}
			INumber quantity = ttRansactionProductGroupManager.getQuantity(indexNaWydruku);
			// For int3 == 0, when the number of groups on the line equals the line quantity, a
			// RATE discount covers the whole line. Otherwise calculateDiscountedBrutto turns the
			// rate into an amount for iloscNaRabatKwot units, with a 0.01 step.
			if (discountRuleDefinition.getInt3() == 0) {
				if (TNumbersFactory.createNumber(grupy.size()).compareTo(quantity) == 0) {
					zrobioneRabatProc = true;
				} else {
					sumaRabatu = TDiscountRoundup.calculateDiscountedBrutto(brutto,
							ttRansactionProductGroupManager.getPrice(indexNaWydruku.intValue()),
							TNumbersFactory.createNumber("0.01"),
							iloscNaRabatKwot,
							TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE).getTotalDiscountedValue();
					zrobioneRabatKwot = true;
				}
			}
			
			if (zrobioneRabatProc) {
				//zrobione rabaty procentowe
				IDiscount discountValue = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, brutto);
				TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(discountRuleDefinition.getRuleId(), brutto, discountValue, opisRabatu,
						ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
						IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze);
				rabatProcentowyDoNalozeniaList.add(new TWebLoyalty.TRabatProcentowyDoNalozenia(indexNaWydruku.intValue(), pclDiscount, quantity));
			} else if (zrobioneRabatKwot){
				// The amount is spread over this one whole line, so get(0) is the result for it.
				ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuKwotowegoList = new ArrayList<>();
				TWebLoyalty.TProductPosition pozycjaDoRabatu = ttRansactionProductGroupManager.getProduct(indexNaWydruku);
				pozycjeDoRabatuKwotowegoList.add(new TPozycjaDoRabatuKwotowego(pozycjaDoRabatu.quantity, pozycjaDoRabatu.price,
						pozycjaDoRabatu.value, pozycjaDoRabatu.basePrice, pozycjaDoRabatu.basePriceMin, indexNaWydruku.intValue(), pozycjaDoRabatu.uuid));
				TPositionDiscount posDiscount = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
						pozycjeDoRabatuKwotowegoList, new ArrayList<>(), sumaRabatu,
						ttRansactionProductGroupManager.getValueDiscountPriceRoundupMethod(), true).get(0);
				rabatKwotowyDoNalozeniaList.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(posDiscount, sumaRabatu, iloscNaRabatKwot));
				// A non-null result here sends the calculation back to calculate, either with the
				// split prepared by the setter or with NIE_UDALO_ROZBIC_SIE_POZYCJI when none
				// could be prepared; both returns come before any addDiscount call.
				if (TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(
						shouldSplit,
						posDiscount.getDiscountValueCalculated(),
						sumaRabatu,
						pozycjeDoRabatuKwotowegoList) != null) {
					TRozbiciePozycji rozbiciePozycji = discountSetter.przygotujRozbiciePozycji(pozycjeDoRabatuKwotowegoList, sumaRabatu, iloscNaRabatKwot);
					if (rozbiciePozycji != null) {
						return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productPositions, ttRansactionProductGroupManager, rozbiciePozycji);
					} else {
						return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
					}
				}
			}
		}

		// A split pass only prepares: returning ROZBIJ makes calculate split the lines and start
		// again before anything is applied.
		if (recalculateWithSplit) {
			return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
		}

		//HashMap<indexNaParagonie, krotkaHistoria>
		HashMap<Integer, TLocRabatUstawiony> ustawionoRabat = new HashMap<>();
		
		// Applies each rate discount, then sets the index's availability to zero so other rules
		// treat the line as used. It reads back the value really granted; the record keeps the
		// rate as the expected value and zero as quantity.
		for (TWebLoyalty.TRabatProcentowyDoNalozenia rabatProcentowyDoNalozenia : rabatProcentowyDoNalozeniaList) {
			zrobionePozycjeDlaRabatuProcentowego.add(rabatProcentowyDoNalozenia.index);
			INumber price = ttRansactionProductGroupManager.getPrice(rabatProcentowyDoNalozenia.index).round(2);
			INumber basePrice = ttRansactionProductGroupManager.getBasePrice(rabatProcentowyDoNalozenia.index).round(2);
			discountSetter.addDiscount(rabatProcentowyDoNalozenia.index,
					rabatProcentowyDoNalozenia.discount,
					true,
					false,
					true);
			PLCProductUsedController.setAvailableQuantity(rabatProcentowyDoNalozenia.index, TNumbersFactory.ZERO);
			INumber rabatPrzed = TPCLoyaltyRuleTools.calculateRealDiscountedValue(discountSetter, rabatProcentowyDoNalozenia.index, rabatProcentowyDoNalozenia.quantity, price, basePrice);

			ustawionoRabat.put(rabatProcentowyDoNalozenia.index, new TLocRabatUstawiony(rabatPrzed,
					rabatProcentowyDoNalozenia.discount.getDiscount().getValue(),
					TNumbersFactory.ZERO));
		}
		
		// Amount discounts follow the same steps; the granted value is read for the line's full
		// quantity, and the record keeps the calculated amount and the quantity it covered.
		for (TWebLoyalty.TRabatKwotowyDoNalozenia rabatKwotowy : rabatKwotowyDoNalozeniaList) {
			TPositionDiscount rabatKwotowyDoDodania = rabatKwotowy.posDiscount;
			IDiscount discountValue = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatKwotowyDoDodania.getValueDiscount());
			TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(discountRuleDefinition.getRuleId(), rabatKwotowyDoDodania.getValueDiscount(), discountValue,
					opisRabatu,
					ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
					IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze);
			INumber price = ttRansactionProductGroupManager.getPrice(rabatKwotowyDoDodania.getIndex()).round(2);
			INumber basePrice = ttRansactionProductGroupManager.getBasePrice(rabatKwotowyDoDodania.getIndex()).round(2);
			discountSetter.addDiscount(rabatKwotowyDoDodania.getIndex(),
					pclDiscount,
					true,
					false,
					true);
			PLCProductUsedController.setAvailableQuantity(rabatKwotowyDoDodania.getIndex(), TNumbersFactory.ZERO);
			
			INumber rabatPrzed = TPCLoyaltyRuleTools.calculateRealDiscountedValue(discountSetter, rabatKwotowyDoDodania.getIndex(), ttRansactionProductGroupManager.getQuantity(rabatKwotowyDoDodania.getIndex()), price, basePrice);
			
			ustawionoRabat.put(rabatKwotowyDoDodania.getIndex(), new TLocRabatUstawiony(rabatPrzed, rabatKwotowy.expectedValue, rabatKwotowy.quantity));
		}

		HashMap<Integer, Boolean> czyNapozycjieJestGrupotwoc = new HashMap<Integer, Boolean>();
		for (Map.Entry<Integer, List<TLocGrupaProduktow>> cos2 : indexToGroupMap.entrySet()) {
			czyNapozycjieJestGrupotwoc.put(cos2.getKey(), cos2.getValue().size() > 1);
		}

		// Spreads each applied value back over the groups on its receipt index. Rate lines are
		// split equally, rounded down to 2 decimals, with the remainder on the last group: 10.00
		// over 3 groups gives 3.33, 3.33, 3.34, each with quantity 1.
		for (Map.Entry<Integer, TLocRabatUstawiony> ustawione : ustawionoRabat.entrySet()) {
			//tu rozbicie rabatow na rabaty w grupach
			TLocRabatUstawiony opis = ustawione.getValue();
			List<TLocGrupaProduktow> listaGrup = indexToGroupMap.get(ustawione.getKey());
			boolean jestGrup = listaGrup.size() > 1;
			
			if (zrobionePozycjeDlaRabatuProcentowego.contains(ustawione.getKey())) {
				//rozbite na rabaty rowne na grupy, reszta trafia do ostatniej grupy
				INumber wartoscDoRozbicia = opis.getDiscountValue();
				INumber wartoscRabatu = wartoscDoRozbicia.divide(TNumbersFactory.createNumber(listaGrup.size()), 2, INumber.ROUNDING_MODE.DOWN);
				INumber wartoscUzyta = TNumbersFactory.ZERO;
				for (int i = 0; i < listaGrup.size(); i++) {
					INumber wartosc = TNumbersFactory.ZERO;
					INumber ilosc = TNumbersFactory.ONE;
					if (i == listaGrup.size() - 1)
					{
						wartosc = wartoscDoRozbicia.subtract(wartoscUzyta);
						wartoscUzyta = wartoscDoRozbicia;
					} else {
						wartosc = wartoscRabatu;
						wartoscUzyta = wartoscUzyta.add(wartoscRabatu);
					}

					UUID uuid = ttRansactionProductGroupManager.getUUID(ustawione.getKey());
					TPCLRuleUsedItem pclRuleUsed = TWebLoyaltyFactory.createPCLRuleUsedItem(ustawione.getKey(), uuid,
							TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, wartosc, opis.getDiscountExpected(), ilosc, TNumbersFactory.ZERO);
					listaGrup.get(i).addRabat(pclRuleUsed);
				}
			} else {
				// With one group, that group takes the whole value, the expected value and the
				// quantity.
				if (!jestGrup) {
					//rabat dostaje tylko raz
					TLocGrupaProduktow grupaProduktow = listaGrup.get(0);
					INumber discountValue = opis.getDiscountValue();
					INumber discountExpected = opis.getDiscountExpected();
					UUID uuid = ttRansactionProductGroupManager.getUUID(ustawione.getKey());
					grupaProduktow.addRabat(TWebLoyaltyFactory.createPCLRuleUsedItem(ustawione.getKey(), uuid,
							TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, discountValue, discountExpected, opis.quantity, TNumbersFactory.ZERO));
				} else {
					// Several groups split value and quantity the same way, rounded down with the
					// remainder on the last group, so quantity 3 over 2 groups gives 1.50 and
					// 1.50; each share's expected value is the share itself.
					INumber wartoscDoRozbicia = opis.getDiscountValue();
					INumber iloscDoRozbicia = opis.getQuantity();
					INumber wartoscRabatu = wartoscDoRozbicia.divide(TNumbersFactory.createNumber(listaGrup.size()), 2, INumber.ROUNDING_MODE.DOWN);
					INumber iloscRabat = iloscDoRozbicia.divide(TNumbersFactory.createNumber(listaGrup.size()), 2, INumber.ROUNDING_MODE.DOWN);
					INumber wartoscUzyta = TNumbersFactory.ZERO;
					INumber iloscUzyta = TNumbersFactory.ZERO;
					for (int i = 0; i < listaGrup.size(); i++) {
						INumber wartosc = TNumbersFactory.ZERO;
						INumber ilosc = TNumbersFactory.ZERO;
						if (i == listaGrup.size() - 1)
						{
							wartosc = wartoscDoRozbicia.subtract(wartoscUzyta);
							wartoscUzyta = wartoscDoRozbicia;
							ilosc = iloscDoRozbicia.subtract(iloscUzyta);
							iloscUzyta = iloscDoRozbicia;
						} else {
							wartosc = wartoscRabatu;
							wartoscUzyta = wartoscUzyta.add(wartoscRabatu);
							ilosc = iloscRabat;
							iloscUzyta = iloscUzyta.add(iloscRabat);
						}

						UUID uuid = ttRansactionProductGroupManager.getUUID(ustawione.getKey());
						TPCLRuleUsedItem pclRuleUsed = TWebLoyaltyFactory.createPCLRuleUsedItem(ustawione.getKey(), uuid,
								TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, wartosc, wartosc, ilosc, TNumbersFactory.ZERO);
						listaGrup.get(i).addRabat(pclRuleUsed);
					}
				}
			}
		}
		
		// Each group becomes one description holding TRIGGER entries, with zero value and the
		// trigger's used quantity, followed by its discount shares.
		List grupaDescriptionDiscount = new ArrayList<>();
		for (TLocGrupaProduktow grupa : grupaProduktowList) {
			ArrayList<TPCLRuleUsedItem> pclRabaty = new ArrayList<>();
			for (TWebLoyalty.TProductPosition wyzwalaczPos : grupa.wyzwalaczeList) {
				UUID uuid = ttRansactionProductGroupManager.getUUID(wyzwalaczPos.indexOnReceipt);
				pclRabaty.add(TWebLoyaltyFactory.createPCLRuleUsedItem(wyzwalaczPos.indexOnReceipt, uuid,
						TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.VALUE, TNumbersFactory.ZERO, TNumbersFactory.ZERO, wyzwalaczPos.quantityUsed, TNumbersFactory.ZERO));
			}
			INumber sumaRabatu = TNumbersFactory.ZERO;
			// The expected total is summed only when no rate discount was applied in this
			// calculation; otherwise null is passed.
			INumber expectedValue = zrobionePozycjeDlaRabatuProcentowego.size() == 0 ? TNumbersFactory.ZERO : null;
			for (TPCLRuleUsedItem rabatWGrupie : grupa.pclRabatyList) {
				sumaRabatu = sumaRabatu.add(rabatWGrupie.getDiscountValue());
				if(expectedValue != null) {
					expectedValue = expectedValue.add(rabatWGrupie.getDiscountExpected());
				}
				pclRabaty.add(rabatWGrupie);
			}
			
			grupaDescriptionDiscount.add(TWebLoyaltyFactory.createRuleDescDiscount(discountRuleDefinition, 
					sumaRabatu, 
					expectedValue, 
					null, 
					TNumbersFactory.ZERO, 
					IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Rabat_na_najtansze, 
					pclRabaty, 
					1, 
					0));
		}

		return new TLoyaltyRuleCalculated(grupaDescriptionDiscount, false);
	}
}
