/*
 * Computes a loyalty discount that groups qualifying receipt lines into sets of a configured
 * number of units and, for each set worth more than a configured minimum, spreads the excess over
 * the set's lines as a value discount. calculate wraps calculateRule in a retry loop: when a
 * discount cannot be spread evenly, the handler may split receipt lines, and the product list is
 * rebuilt after each split. calculateRule loads the transaction into a ProduktList, sorts it and
 * cuts it into TZestaw sets. It then separates sets that share a receipt position from sets that
 * stand alone, computes and applies discounts for each group and returns rule descriptions. The
 * helper classes keep a reserved quantity per receipt position, so a unit taken for one set is not
 * offered to the next.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleZestawZaKwote {

	/**
	 * Pairs a set with its computed per-position discounts and the amount to spread, which is the
	 * set value minus the minimum. For the single pooled entry that covers all overlapping sets,
	 * the set is null.
	 */
	static class TZestawRabatDoNalozenia {
		TZestaw zestaw;
		List<TWebLoyalty.TRabatKwotowyDoNalozenia> rabatyDoNalozenia = null;
		INumber discountExpected;

		public TZestawRabatDoNalozenia(TZestaw zestaw,
				List<TWebLoyalty.TRabatKwotowyDoNalozenia> rabatyDoNalozenia,
				INumber discountExpected) {
			super();
			this.zestaw = zestaw;
			this.rabatyDoNalozenia = rabatyDoNalozenia;
			this.discountExpected = discountExpected;
		}
	}

	/**
	 * Accepts the rule only when number1 (units per set) and number3 (minimum set value) are both
	 * present and positive; a missing, zero or negative value rejects it.
	 */
	public static boolean check(IWebLoyaltyDiscountRule ruleMainModel) {
		if (ruleMainModel.getNumber1() == null || ruleMainModel.getNumber1().isPositive() == false)
			return false;

		if (ruleMainModel.getNumber3() == null || ruleMainModel.getNumber3().isPositive() == false)
			return false;

		return true;
	}

	/**
	 * Repeats calculateRule until it reports PRZELICZONO, applying line splits between passes;
	 * every pass reads its product list from the transaction again through
	 * prepareProductListFromTransaction.
	 */
	public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule ruleMainModel, ILoyaltyDiscountSetter loyaltyHanler,
			TPCLPruductUsedController pclProductUsedController, boolean canBeOptimized, IEventJournal eventJournal) throws ELoyaltyException, UdrException {

		IPCLProductCheck priceCheck = TPCLProductCheck.createChecker(ruleMainModel, true);
		ArrayList<TWebLoyalty.TProductPosition> listDoRabatu = TPCLoyaltyRuleTools.prepareProductListFromTransaction(loyaltyHanler, pclProductUsedController,
				ruleMainModel.useCode(), priceCheck);

		TLoyaltyRuleCalculated rabatyReguly = null;
		TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType rabatLinkedToSecondProduct = null;
		// Line splitting is allowed only if the handler splits items by discount value and the
		// caller also allows optimisation.
		boolean canOptimize = loyaltyHanler.isSplitItemsByDiscountValue();
		if (canOptimize && canBeOptimized == false)
			canOptimize = false;
		do {
			// A pass that only checks splits is requested only after the previous pass returned
			// PRZELICZ_JESZCZE_RAZ while optimisation was still on.
			boolean rozbihajEosu = canOptimize && rabatLinkedToSecondProduct == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;

			// After a failed split, or once the list holds more than 30 virtual items,
			// optimisation is switched off for all later passes and the list is rebuilt, so the
			// next pass applies discounts without splitting.
			if (rabatLinkedToSecondProduct == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI
					|| TRozbiciePozycjiFunction.countVirtualItems(listDoRabatu) > 30) {
				TRozbiciePozycjiFunction.log(eventJournal, ruleMainModel, rabatLinkedToSecondProduct, listDoRabatu);
				rozbihajEosu = false;
				canOptimize = false;
				listDoRabatu = TPCLoyaltyRuleTools.prepareProductListFromTransaction(loyaltyHanler, pclProductUsedController, ruleMainModel.useCode(), priceCheck);
			}

			rabatyReguly = calculateRule(ruleMainModel, listDoRabatu, priceCheck, loyaltyHanler, pclProductUsedController, canOptimize, rozbihajEosu);

			rabatLinkedToSecondProduct = rabatyReguly.getCalculatedType();
			// No other result type ends the loop; every other type, including an empty result,
			// starts another pass.
			if (rabatLinkedToSecondProduct == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
				return rabatyReguly;
			}

			// ROZBIJ means the splits recorded in the current list must be carried out on the
			// receipt before discounts are computed again.
			if (rabatLinkedToSecondProduct == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {
				HashMap<String, TRozbiciePozycji> produktToRozbicie = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(listDoRabatu);

				for (TRozbiciePozycji item : produktToRozbicie.values()) {
					loyaltyHanler.rozbijPozycje(item);

					// Each stornoed line and then each added line gets an availability entry at
					// the controller's current getSize() index: zero for stornoed lines and the
					// new quantity for added ones.
					for (int m = 0; m < item.pozycjeDoStornowaniaList.size(); m++) {
						pclProductUsedController.setAvailableQuantity(pclProductUsedController.getSize(), TNumbersFactory.ZERO);
					}

					for (TPozycjaDoZmiany m : item.pozycjeDoDodaniaList) {
						pclProductUsedController.setAvailableQuantity(pclProductUsedController.getSize(), m.quantity);
					}
				}

				// Rebuilt so the next pass sees the split lines and their new availability.
				listDoRabatu = TPCLoyaltyRuleTools.prepareProductListFromTransaction(loyaltyHanler, pclProductUsedController, ruleMainModel.useCode(), priceCheck);
			}
		} while (true);
	}

	/**
	 * Runs one pass of the rule. It either applies discounts and returns their descriptions,
	 * returns an empty result when nothing qualifies, or returns a split request without applying
	 * anything.
	 */
	private static TLoyaltyRuleCalculated calculateRule(IWebLoyaltyDiscountRule regula, ArrayList<TWebLoyalty.TProductPosition> listDoRabatu, IPCLProductCheck priceCheck,
			ILoyaltyDiscountSetter loyaltyHandler, TPCLPruductUsedController pclProductUsedController, boolean canOptimize, boolean przeliczJeszczeRaz) throws ELoyaltyException,
			UdrException {

		// Number of units per set, read as an int wherever sets are built.
		final INumber iloscZestawu = regula.getNumber1();

		// minimalna wartość zestawu, przy której można naliczyć rabat
		final INumber wartoscZestawuMin = regula.getNumber3();

		// int1 == 1 lets one product code fill several places in a set; any other value needs a
		// distinct product for every place.
		final boolean czyNaKtoreMogaBycPowtorki = regula.getInt1() == 1 ? true : false;
		final ProduktList naKtoreDzialaPromocja = new ProduktList();

		// The total uses each line's baseValue, while set values later use the price stored in
		// ProduktPozycjeIlosc.
		INumber wartoscZestawowMin = TNumbersFactory.ZERO;
		for (TWebLoyalty.TProductPosition zaProdukt : listDoRabatu) {
			naKtoreDzialaPromocja.addProdukt(zaProdukt.indexOnReceipt, zaProdukt.code, zaProdukt.price, zaProdukt.basePrice, zaProdukt.quantity);
			wartoscZestawowMin = wartoscZestawowMin.add(zaProdukt.baseValue);
		}

		// If the whole list cannot exceed the minimum, no single set can either; for example, a
		// total of 40.00 against a minimum of 40.00 returns an empty result.
		if (wartoscZestawowMin.compareTo(wartoscZestawuMin) <= 0) {
			return new TLoyaltyRuleCalculated();
		}

		// Without repeats, each set needs iloscZestawu distinct product codes, so fewer codes than
		// that gives no set.
		if (czyNaKtoreMogaBycPowtorki == false && naKtoreDzialaPromocja.getLiczbaTowarow() < iloscZestawu.asInt()) {
			return new TLoyaltyRuleCalculated();
		}

		// Sorting puts products with the highest average unit price first and, within each
		// product, the positions with the lowest remaining value first; set building takes units
		// in this order.
		naKtoreDzialaPromocja.sort();

		ArrayList<TZestaw> zestawy = new ArrayList<>();

		if (czyNaKtoreMogaBycPowtorki) {
			zestawy = naKtoreDzialaPromocja.pobierzZestawyZPowtorzeniami(iloscZestawu.asInt());
		} else {
			zestawy = naKtoreDzialaPromocja.pobierzZestawyBezPowtorzen(iloscZestawu.asInt());
		}

		if (zestawy.size() == 0) {
			return new TLoyaltyRuleCalculated();
		}

		ArrayList<TZestaw> zestawyProcesowane = new ArrayList<>();

		// Parameter 9, when present, keeps only the first sets in build order; with a limit of 2
		// and five sets, sets 0 and 1 are kept. A limit of 0 keeps none, and a limit at or above
		// the count keeps all.
		TWebParamDiscountRule iloscZestawowDoRabatu = regula.getParam(9);
		if (iloscZestawowDoRabatu != null) {
			INumber val = TNumbersFactory.createNumber(iloscZestawowDoRabatu.getParam2());

			for (int i = 0; i < zestawy.size(); i++) {
				if (i != val.asInt()) {
					zestawyProcesowane.add(zestawy.get(i));
				} else {
					break;
				}
			}
		} else {
			zestawyProcesowane = zestawy;
		}

		ArrayList<TZestaw> zestawyNaJeden = new ArrayList<TZestaw>();
		ArrayList<TZestaw> zestawyNaKilka = new ArrayList<TZestaw>();

		// A set goes to zestawyNaKilka as soon as any other set uses one of its receipt positions;
		// only sets with no position in common with any other go to zestawyNaJeden.
		for (int i = 0; i < zestawyProcesowane.size(); i++) {
			TZestaw z1 = zestawyProcesowane.get(i);
			HashSet<Integer> int1 = z1.getNaKtoreDzialaPozycje();

			boolean czyUnikalny = false;
			for (int j = 0; j < zestawyProcesowane.size(); j++) {
				if (i == j)
					continue;
				czyUnikalny = zestawyProcesowane.get(j).sprawdzCzyZestawDzialaNaPozycje(int1);
				if (czyUnikalny)
					break;
			}

			if (czyUnikalny) {
				zestawyNaKilka.add(z1);
			} else {
				zestawyNaJeden.add(z1);
			}
		}

		// Overlapping sets are discounted as one pool, because a shared position cannot be given
		// separate discounts; listaPozycjiDoRabatuUnikalnego gathers each of their positions once.
		INumber doRozdzieleniaUnikalne = TNumbersFactory.ZERO;
		HashSet<Integer> listaPozycjiDoRabatuUnikalnego = new HashSet<Integer>();
		for (TZestaw z : zestawyNaKilka) {
			INumber val = TNumbersFactory.ZERO;
			for (ProduktDoZestawu tp : z.pozycjeList) {
				for (PozycjaIlosc p : tp.pozycje) {
					listaPozycjiDoRabatuUnikalnego.add(p.pozycja);
				}
				val = val.add(tp.wartosc);
			}

			// The pooled amount is the sum, over the shared sets, of each set's value minus the
			// minimum; a set at or below the minimum adds nothing. Example: sets worth 50.00 and
			// 60.00 with a minimum of 40.00 give 10.00 + 20.00 = 30.00.
			INumber nadwyzka = val.subtract(wartoscZestawuMin);
			if (nadwyzka.isPositive()) {
				doRozdzieleniaUnikalne = doRozdzieleniaUnikalne.add(nadwyzka);
			}
		}

		// groupHandler resolves receipt indexes back to TProductPosition entries from
		// listDoRabatu, supplying the quantity, prices and UUID needed to spread an amount.
		TWebLoyalty.TTRansactionProductGroupManager groupHandler = new TWebLoyalty.TTRansactionProductGroupManager(loyaltyHandler.getValueDiscountPriceRoundupMethod(), listDoRabatu,
				loyaltyHandler.getItemsCount());
		ArrayList<TZestawRabatDoNalozenia> calculateGroupList = new ArrayList<TZestawRabatDoNalozenia>();
		if (doRozdzieleniaUnikalne.isPositive()) {
			List<TWebLoyalty.TRabatKwotowyDoNalozenia> pozycjeDoKalkulowaniaWartosc = new ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia>();
			ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatu = new ArrayList<TPozycjaDoRabatuKwotowego>();
			for (Integer l : listaPozycjiDoRabatuUnikalnego) {
				TWebLoyalty.TProductPosition p = groupHandler.getProduct(l);
				pozycjeDoRabatu.add(new TPozycjaDoRabatuKwotowego(p.quantity, p.price, p.value, p.basePrice, p.basePriceMin, p.indexOnReceipt, p.uuid));
			}

			// Spreads the pooled amount over the gathered positions; the sum of the calculated
			// values is kept for the optimisation check below.
			ArrayList<TPositionDiscount> l1 = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatu, new ArrayList<>(),
					doRozdzieleniaUnikalne, loyaltyHandler.getValueDiscountPriceRoundupMethod(), true);

			INumber wartoscDoRozdzielenia = TNumbersFactory.ZERO;
			for (TPositionDiscount pd : l1) {
				wartoscDoRozdzielenia = wartoscDoRozdzielenia.add(pd.getDiscountValueCalculated());
				pozycjeDoKalkulowaniaWartosc.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(pd, doRozdzieleniaUnikalne, TNumbersFactory.ZERO));
			}

			// When optimisation is on and obliczRozniceWRabatachKwotowych reports a difference,
			// the pass stops before any discount is applied and returns either a prepared split or
			// NIE_UDALO_ROZBIC_SIE_POZYCJI, which makes calculate give up splitting.
			if (canOptimize) {
				TRoznicaWWartosciRabatu wart = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(true, wartoscDoRozdzielenia, doRozdzieleniaUnikalne, pozycjeDoRabatu);
				if (wart != null) {

					TRozbiciePozycji item = loyaltyHandler.przygotujRozbiciePozycji(pozycjeDoRabatu, doRozdzieleniaUnikalne, TNumbersFactory.ZERO);
					if (item != null) {
						return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(listDoRabatu, groupHandler, item);
					} else {
						return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
					}
				}
			}

			// One pooled entry stands for every overlapping set; its share per set is worked out
			// later, position by position.
			calculateGroupList.add(new TZestawRabatDoNalozenia(null, pozycjeDoKalkulowaniaWartosc, doRozdzieleniaUnikalne));
		}

		ArrayList<TZestawRabatDoNalozenia> zestawyDoKalkulacjiRabatuNaKilkuWartosciowym = new ArrayList<TRuleZestawZaKwote.TZestawRabatDoNalozenia>();
		// Each stand-alone set is spread on its own positions, with the same optimisation exit as
		// the pool.
		for (TZestaw itemZestaw : zestawyNaJeden) {
			List<TWebLoyalty.TRabatKwotowyDoNalozenia> pozycjeDoKalkulowaniaWartosc = new ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia>();

			HashSet<Integer> itemList = new HashSet<Integer>();
			INumber doRozdzieleniaNaKilkuWartosciowy = TNumbersFactory.ZERO;
			for (ProduktDoZestawu tp : itemZestaw.pozycjeList) {
				for (PozycjaIlosc p : tp.pozycje) {
					itemList.add(p.pozycja);
				}
				doRozdzieleniaNaKilkuWartosciowy = doRozdzieleniaNaKilkuWartosciowy.add(tp.wartosc);
			}

			// For example, a set worth 55.00 with a minimum of 40.00 spreads 15.00; a set worth
			// 40.00 or less is skipped.
			doRozdzieleniaNaKilkuWartosciowy = doRozdzieleniaNaKilkuWartosciowy.subtract(wartoscZestawuMin);

			if (doRozdzieleniaNaKilkuWartosciowy.isPositive() == false) {
				continue;
			}

			ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatu = new ArrayList<TPozycjaDoRabatuKwotowego>();
			for (Integer l : itemList) {
				TWebLoyalty.TProductPosition p = groupHandler.getProduct(l);
				pozycjeDoRabatu.add(new TPozycjaDoRabatuKwotowego(p.quantity, p.price, p.value, p.basePrice, p.basePriceMin, p.indexOnReceipt, p.uuid));
			}

			ArrayList<TPositionDiscount> l = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatu, new ArrayList<>(),
					doRozdzieleniaNaKilkuWartosciowy, loyaltyHandler.getValueDiscountPriceRoundupMethod(), true);

			INumber wartoscDoRozdzielenia = TNumbersFactory.ZERO;
			for (TPositionDiscount pd : l) {
				wartoscDoRozdzielenia = wartoscDoRozdzielenia.add(pd.getDiscountValueCalculated());
				pozycjeDoKalkulowaniaWartosc.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(pd, doRozdzieleniaNaKilkuWartosciowy, TNumbersFactory.ZERO));
			}

			if (canOptimize) {
				TRoznicaWWartosciRabatu wart = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(true, wartoscDoRozdzielenia, doRozdzieleniaNaKilkuWartosciowy, pozycjeDoRabatu);
				if (wart != null) {

					TRozbiciePozycji item = loyaltyHandler.przygotujRozbiciePozycji(pozycjeDoRabatu, doRozdzieleniaNaKilkuWartosciowy, TNumbersFactory.ZERO);
					if (item != null) {
						return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(listDoRabatu, groupHandler, item);
					} else {
						return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
					}
				}
			}

			zestawyDoKalkulacjiRabatuNaKilkuWartosciowym.add(new TZestawRabatDoNalozenia(itemZestaw, pozycjeDoKalkulowaniaWartosc, doRozdzieleniaNaKilkuWartosciowy));
		}

		// When the caller asked for a split-only pass and no further split was needed, nothing is
		// applied; ROZBIJ tells calculate to carry out the splits already recorded.
		if (przeliczJeszczeRaz) {
			return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
		}

		// Collects the rule descriptions built below, one for each overlapping set and one for
		// each discounted stand-alone set.
		ArrayList rabatyDoUstawienia = new ArrayList();
		// calculate co wspolne dla zestawow
		for (TZestawRabatDoNalozenia rab : calculateGroupList) {
			INumber doUstawieniaRabataProcentowy = TNumbersFactory.ZERO;

			String naCozUstawiamyRabat = regula.getTextDiscount() != null ? regula.getTextDiscount() : "";

			HashMap<Integer, TRuleRabatNaNajtansze.TLocRabatUstawiony> rabatyWartosciowe = new HashMap<Integer, TRuleRabatNaNajtansze.TLocRabatUstawiony>();
			for (TWebLoyalty.TRabatKwotowyDoNalozenia val : rab.rabatyDoNalozenia) {
				TPositionDiscount value = val.posDiscount;

				// Price and base price are rounded to 2 places and quantity to 4 before they are
				// used for the expected and real values.
				INumber tmpPrice = loyaltyHandler.getPrice(value.getIndex()).round(2);
				INumber tmpBasePrice = loyaltyHandler.getItemBasePrice(value.getIndex()).round(2);
				INumber tmpQuantity = loyaltyHandler.getItemQuantity(value.getIndex()).round(4);

				IDiscount newDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, value.getValueDiscount());

				TPCLDiscount purchaseCardDiscount = TPCLDiscountFactory.createItemRule(regula.getRuleId(), value.getValueDiscount(), newDiscount, naCozUstawiamyRabat, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_ZestawZaKwote);

				// Applies the per-unit value discount to the receipt position through the handler.
				loyaltyHandler.addDiscount(value.getIndex(), purchaseCardDiscount, true, false, true);

				// Setting availability to zero keeps other rules from using this position after
				// the discount.
				pclProductUsedController.setAvailableQuantity(value.getIndex(), TNumbersFactory.ZERO);

				// The expected amount is the unit discount times the quantity; for example, 1.25 ×
				// 3 gives 3.75.
				INumber wartoscOczekiwana = value.getValueDiscount().multiply(tmpQuantity).round(2);

				// The real amount is read back after the discount is applied and may differ from
				// the expected amount because of price rounding.
				INumber loc = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyHandler, value.getIndex(), value.getQuantity(), tmpPrice, tmpBasePrice);
				rabatyWartosciowe.put(value.getIndex(), new TRuleRabatNaNajtansze.TLocRabatUstawiony(loc, wartoscOczekiwana, TNumbersFactory.ZERO));

				doUstawieniaRabataProcentowy = doUstawieniaRabataProcentowy.add(loc);
			}
			// Maps each receipt position to every overlapping set that uses it, so a position's
			// discount can be shared among those sets.
			HashMap<Integer, ArrayList<TZestaw>> mapZestawow = new HashMap<Integer, ArrayList<TZestaw>>();
			for (TZestaw z : zestawyNaKilka) {
				for (Integer k : z.getNaKtoreDzialaPozycje()) {
					ArrayList<TZestaw> list = new ArrayList<TZestaw>();
					if (mapZestawow.get(k) != null) {
						list = mapZestawow.get(k);
					}
					list.add(z);
					mapZestawow.put(k, list);
				}
			}

			for (Map.Entry<Integer, TRuleRabatNaNajtansze.TLocRabatUstawiony> entry : rabatyWartosciowe.entrySet()) {
				Integer pozycja = entry.getKey();
				TRuleRabatNaNajtansze.TLocRabatUstawiony rabat = entry.getValue();

				ArrayList<TZestaw> lista = mapZestawow.get(pozycja);
				// Each set's share is rounded down to 2 places; for example, 10.00 over three sets
				// gives 3.33, 3.33 and 3.34, because the last set takes 10.00 − 6.66.
				INumber rozda = rabat.getDiscountValue().divide(TNumbersFactory.createNumber(lista.size()), 2, INumber.ROUNDING_MODE.DOWN);
				INumber rozdano = TNumbersFactory.ZERO;
				INumber rozdaEo = rabat.getDiscountExpected().divide(TNumbersFactory.createNumber(lista.size()), 2, INumber.ROUNDING_MODE.DOWN);
				INumber rozdanoEo = TNumbersFactory.ZERO;

				for (int i = 0; i < lista.size(); i++) {
					TZestaw z = lista.get(i);

					INumber iloscIPozycja = z.getIloscZPozycji(pozycja);

					INumber dorzuc = TNumbersFactory.ZERO;
					INumber dorzucEo = TNumbersFactory.ZERO;
					// ostatni zestaw dostaje resztę po zaokrągleniach
					if (i < lista.size() - 1) {
						dorzuc = rozda;
						dorzucEo = rozdaEo;
					} else {
						dorzuc = rabat.getDiscountValue().subtract(rozdano);
						dorzucEo = rabat.getDiscountExpected().subtract(rozdanoEo);
					}
					rozdano = rozdano.add(dorzuc);
					rozdanoEo = rozdanoEo.add(dorzucEo);

					UUID posUuid = loyaltyHandler.getItemUUID(pozycja);
					// Each set records a TRIGGER entry with the quantity it took from the position
					// and a DISCOUNT entry with its shares of the real and expected amounts.
					TPCLRuleUsedItem itemPowod = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycja, posUuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE, TNumbersFactory.ZERO,
							TNumbersFactory.ZERO, iloscIPozycja, TNumbersFactory.ZERO);
					z.addPclRabatyList(itemPowod);
					itemPowod = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycja, posUuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, dorzuc, dorzucEo, iloscIPozycja,
							TNumbersFactory.ZERO);
					z.addPclRabatyList(itemPowod);

				}
			}

			// A set's totals are the sums of its DISCOUNT entries; TRIGGER entries add zero.
			for (TZestaw z : zestawyNaKilka) {

				INumber sumDiscount = TNumbersFactory.ZERO;
				INumber sumDiscountExpected = TNumbersFactory.ZERO;
				for (TPCLRuleUsedItem item : z.pclRabatyList) {
					sumDiscount = sumDiscount.add(item.getDiscountValue());
					sumDiscountExpected = sumDiscountExpected.add(item.getDiscountExpected());
				}

				rabatyDoUstawienia.add(TWebLoyaltyFactory.createRuleDescDiscount(regula, sumDiscount, sumDiscountExpected, null, TNumbersFactory.ZERO,
						IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_ZestawZaKwote, z.getPclRabatyList(), 1, 0));
			}

		}

		// obsłuż zestawy na jednej wartościowej
		for (TZestawRabatDoNalozenia rab : zestawyDoKalkulacjiRabatuNaKilkuWartosciowym) {
			// Stand-alone sets get the full real and expected amounts for each of their positions,
			// since no other set shares them.
			INumber doUstawieniaRabataProcentowy = TNumbersFactory.ZERO;
			HashMap<Integer, TRuleRabatNaNajtansze.TLocRabatUstawiony> rabatyWartosciowe = new HashMap<Integer, TRuleRabatNaNajtansze.TLocRabatUstawiony>();

			String naCozUstawiamyRabat = regula.getTextDiscount() != null ? regula.getTextDiscount() : "";

			for (TWebLoyalty.TRabatKwotowyDoNalozenia val : rab.rabatyDoNalozenia) {
				TPositionDiscount value = val.posDiscount;
				INumber tmpPrice = loyaltyHandler.getPrice(value.getIndex()).round(2);
				INumber tmpBasePrice = loyaltyHandler.getItemBasePrice(value.getIndex()).round(2);
				INumber tmpQuantity = loyaltyHandler.getItemQuantity(value.getIndex()).round(4);

				IDiscount newDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, value.getValueDiscount());

				TPCLDiscount purchaseCardDiscount = TPCLDiscountFactory.createItemRule(regula.getRuleId(), value.getValueDiscount(), newDiscount, naCozUstawiamyRabat, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_ZestawZaKwote);

				loyaltyHandler.addDiscount(value.getIndex(), purchaseCardDiscount, true, false, true);

				pclProductUsedController.setAvailableQuantity(value.getIndex(), TNumbersFactory.ZERO);

				INumber wartoscOczekiwana = value.getValueDiscount().multiply(tmpQuantity).round(2);

				INumber loc = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyHandler, value.getIndex(), value.getQuantity(), tmpPrice, tmpBasePrice);
				rabatyWartosciowe.put(value.getIndex(), new TRuleRabatNaNajtansze.TLocRabatUstawiony(loc, wartoscOczekiwana, TNumbersFactory.ZERO));

				doUstawieniaRabataProcentowy = doUstawieniaRabataProcentowy.add(loc);
			}

			// Positions left without a discount by the spreading step get no entries.
			for (ProduktDoZestawu tp : rab.zestaw.pozycjeList) {
				for (PozycjaIlosc p : tp.pozycje) {
					TRuleRabatNaNajtansze.TLocRabatUstawiony loc = rabatyWartosciowe.get(p.pozycja);
					if (loc == null) {
						continue;
					}

					UUID posUuid = loyaltyHandler.getItemUUID(p.pozycja);
					TPCLRuleUsedItem itemPowod = TWebLoyaltyFactory.createPCLRuleUsedItem(p.pozycja, posUuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE, TNumbersFactory.ZERO,
							TNumbersFactory.ZERO, p.quantity, TNumbersFactory.ZERO);
					rab.zestaw.addPclRabatyList(itemPowod);
					itemPowod = TWebLoyaltyFactory.createPCLRuleUsedItem(p.pozycja, posUuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, loc.getDiscountValue(), loc
							.getDiscountExpected(), p.quantity, TNumbersFactory.ZERO);
					rab.zestaw.addPclRabatyList(itemPowod);
				}
			}
			// The description's expected total is the amount spread for the set, while its actual
			// total is the sum of the real discounts read back.
			rabatyDoUstawienia.add(TWebLoyaltyFactory.createRuleDescDiscount(regula, doUstawieniaRabataProcentowy, rab.discountExpected, null, TNumbersFactory.ZERO,
					IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_ZestawZaKwote, rab.zestaw.getPclRabatyList(), 1, 0));
		}

		// The false flag is passed with a non-empty description list; when the list is empty, an
		// empty result is returned.
		if (rabatyDoUstawienia.size() > 0)
			return new TLoyaltyRuleCalculated(rabatyDoUstawienia, false);
		else
			return new TLoyaltyRuleCalculated();
	}

	/**
	 * One receipt position and the quantity a set took from it.
	 */
	private static class PozycjaIlosc {
		int pozycja;
		INumber quantity = null;

		public PozycjaIlosc(int i, INumber ilosc) {
			pozycja = i;
			quantity = ilosc;
		}
	}

	/**
	 * All receipt positions that share one product code, in the order they were added until sort
	 * reorders them.
	 */
	private static class Produkt {
		private String productCode = null;
		private ArrayList<ProduktPozycjeIlosc> produktPozycjeList = new ArrayList<ProduktPozycjeIlosc>();

		public Produkt(String productCode, INumber bruttoPrice) {
			this.productCode = productCode;
		}

		/**
		 * Unweighted mean of the position unit prices, rounded to 2 places; positions at 4.00 and
		 * 5.00 give 4.50 whatever their quantities. A product with no positions gives zero.
		 */
		public INumber getSredniaCenaPozycji() {
			INumber val = TNumbersFactory.ZERO;
			for (ProduktPozycjeIlosc t : produktPozycjeList) {
				val = val.add(t.cena);
			}
			if (produktPozycjeList.size() > 0) {
				return val.divideStd(TNumbersFactory.createNumber(produktPozycjeList.size()), 2);
			} else {
				return TNumbersFactory.ZERO;
			}
		}

		/**
		 * Takes ilosc units from positions in list order, reserving what it takes. Given a need of
		 * 1, a position with 2.5 units gives 1, while positions with 0.4 and 0.6 units give 0.4
		 * and then 0.6. It returns null if the need is not met exactly, and reservations made
		 * before that point stay in place.
		 */
		public ProduktDoZestawu pobierzSztuk(INumber ilosc) {
			INumber pobranaIlosc = TNumbersFactory.ZERO;
			INumber wartoscZestawu = TNumbersFactory.ZERO;

			ArrayList<PozycjaIlosc> list = new ArrayList<PozycjaIlosc>();

			for (ProduktPozycjeIlosc tp : produktPozycjeList) {
				INumber iloscDostepna = tp.getIloscDostepna();
				if (iloscDostepna.isPositive() == false)
					continue;

				INumber doPobrania = ilosc.subtract(pobranaIlosc);
				INumber tmp = TNumbersFactory.ZERO;
				// Case 1 reserves only the part still needed, valued at price × quantity; cases 0
				// and -1 take the whole remainder, valued before setZarezerwujMax marks it
				// reserved.
				switch (iloscDostepna.compareTo(doPobrania)) {
				case 1:
					INumber doWziecia = doPobrania;
					tmp = doPobrania;

					pobranaIlosc = pobranaIlosc.add(doWziecia);
					wartoscZestawu = wartoscZestawu.add(tp.cena.multiply(doWziecia).round(2));
					tp.addZarezerwuj(doWziecia);
					break;

				case 0:
				case -1:
					pobranaIlosc = pobranaIlosc.add(tp.getIloscDostepna());
					wartoscZestawu = wartoscZestawu.add(tp.obliczWartoscPozycji());
					tmp = tp.getIloscDostepna();
					tp.setZarezerwujMax();
					break;
				}

				if (tp.czyWzietaDoRabatu() == false) {
					list.add(new PozycjaIlosc(tp.pozycjaParagonu, tmp));
				}

				if (pobranaIlosc.compareTo(ilosc) == 0) {
					if (list.size() > 0) {
						return new ProduktDoZestawu(list, wartoscZestawu);
					} else {
						return null;
					}
				}
			}
			return null;
		}

		/**
		 * Orders positions by ascending remaining value, price × unreserved quantity.
		 */
		public void sort() {
			Collections.sort(produktPozycjeList, new Comparator<ProduktPozycjeIlosc>() {
				@Override
				public int compare(ProduktPozycjeIlosc s1, ProduktPozycjeIlosc s2) {
					INumber b1 = s1.obliczWartoscPozycji();
					INumber b2 = s2.obliczWartoscPozycji();
					return b1.compareTo(b2);
				}
			});
		}

		/**
		 * Sum of the unreserved quantity across all positions of the product.
		 */
		public INumber getIloscDostepna() {
			INumber iloscDostepna = TNumbersFactory.ZERO;
			for (ProduktPozycjeIlosc pw : produktPozycjeList) {
				iloscDostepna = iloscDostepna.add(pw.getIloscDostepna());
			}
			return iloscDostepna;
		}
	}

	/**
	 * One receipt position of a product, with its full quantity, the part already reserved for
	 * sets, and its unit price.
	 */
	private static class ProduktPozycjeIlosc {
		private int pozycjaParagonu = -1;
		private INumber ilosc = TNumbersFactory.ZERO;
		private INumber iloscZarezerwowana = TNumbersFactory.ZERO;
		private INumber cena = TNumbersFactory.ZERO;
		private boolean czyWzietaDoRabatu = false;

		ProduktPozycjeIlosc(int pozycjaParagonu, INumber ilosc, INumber cena) {
			this.pozycjaParagonu = pozycjaParagonu;
			this.ilosc = ilosc;
			this.cena = cena;
		}

		/**
		 * Value of the unreserved part, rounded to 2 places.
		 */
		INumber obliczWartoscPozycji() {
			return cena.multiply(ilosc.subtract(iloscZarezerwowana)).round(2);
		}

		void setZarezerwujMax() {
			this.iloscZarezerwowana = TNumbersFactory.createNumber(ilosc);
		}

		void addZarezerwuj(INumber ilosc) {
			iloscZarezerwowana = iloscZarezerwowana.add(ilosc);
		}

		INumber getIloscDostepna() {
			return ilosc.subtract(iloscZarezerwowana);
		}

		boolean czyWzietaDoRabatu() {
			return czyWzietaDoRabatu;
		}
	}

	/**
	 * One built set: the units taken for each of its places, plus the TRIGGER and DISCOUNT entries
	 * added while discounts are applied.
	 */
	private static class TZestaw {
		private List<ProduktDoZestawu> pozycjeList = new ArrayList<ProduktDoZestawu>();

		private List<TPCLRuleUsedItem> pclRabatyList = new ArrayList<TPCLRuleUsedItem>();

		TZestaw(List<ProduktDoZestawu> pozycje) {
			this.pozycjeList = pozycje;
		}

		public void addPclRabatyList(TPCLRuleUsedItem item) {
			pclRabatyList.add(item);
		}

		public List<TPCLRuleUsedItem> getPclRabatyList() {
			return pclRabatyList;
		}

		/**
		 * True when this set uses any of the given receipt positions.
		 */
		public boolean sprawdzCzyZestawDzialaNaPozycje(Set<Integer> int1) {
			for (Integer i : getNaKtoreDzialaPozycje()) {
				if (int1.contains(i))
					return true;
			}
			return false;
		}

		/**
		 * Builds a new set of the receipt indexes used by this set on each call.
		 */
		public HashSet<Integer> getNaKtoreDzialaPozycje() {
			HashSet<Integer> list = new HashSet<Integer>();

			for (ProduktDoZestawu tp : pozycjeList) {
				for (PozycjaIlosc p : tp.pozycje) {
					list.add(p.pozycja);
				}
			}

			return list;
		}

		/**
		 * Returns the quantity of the first match for the position, or zero when the set does not
		 * use it.
		 */
		public INumber getIloscZPozycji(int pozycja) {
			for (ProduktDoZestawu tp : pozycjeList) {
				for (PozycjaIlosc p : tp.pozycje) {
					if (p.pozycja == pozycja)
						return p.quantity;
				}
			}
			return TNumbersFactory.ZERO;
		}
	}

	/**
	 * The units taken for one place in a set, with their value computed in pobierzSztuk.
	 */
	private static class ProduktDoZestawu {
		private ArrayList<PozycjaIlosc> pozycje = new ArrayList<PozycjaIlosc>();
		private INumber wartosc = TNumbersFactory.ZERO;

		public ProduktDoZestawu(ArrayList<PozycjaIlosc> pozycje, INumber wartoscZestawu) {
			this.pozycje = pozycje;
			this.wartosc = wartoscZestawu;
		}
	}

	/**
	 * Groups transaction lines by product code and cuts them into sets.
	 */
	private static class ProduktList {
		private ArrayList<Produkt> prodList = new ArrayList<Produkt>();

		/**
		 * A new code is appended as a new product; a repeated code adds another position to the
		 * existing product, at the price passed as cenaBrutto.
		 */
		public void addProdukt(int pozycjaParagonu, String productCode, INumber cenaBrutto, INumber cenaSprzedazyPrzedRabatem, INumber quantity) throws UdrException {
			Produkt produkt = getProductById(productCode);
			if (produkt == null) {
				produkt = new Produkt(productCode, cenaSprzedazyPrzedRabatem);
				prodList.add(produkt);
			}
			produkt.produktPozycjeList.add(new ProduktPozycjeIlosc(pozycjaParagonu, quantity, cenaBrutto));
		}

		/**
		 * Linear search by exact code match.
		 */
		private Produkt getProductById(String itemCode) throws UdrException {
			for (Produkt produkt : prodList) {
				if (produkt.productCode.compareTo(itemCode) == 0)
					return produkt;
			}

			return null;
		}

		public int getLiczbaTowarow() {
			return prodList.size();
		}

		/**
		 * Takes single units product by product and closes a set every iloscPozycji units, so a
		 * set can mix the tail of one product with the head of the next; leftover units form no
		 * set. With a size of 2, A having 3 units and B having 1 unit gives {A,A} and {A,B}.
		 */
		public ArrayList<TZestaw> pobierzZestawyZPowtorzeniami(int iloscPozycji) {
			ArrayList<TZestaw> zestawy = new ArrayList<TZestaw>();
			ArrayList<ProduktDoZestawu> pozycje = new ArrayList<ProduktDoZestawu>();
			for (Produkt produkt : prodList) {
				while (produkt.getIloscDostepna().compareTo(TNumbersFactory.ONE) >= 0) {
					pozycje.add(produkt.pobierzSztuk(TNumbersFactory.ONE));

					if (pozycje.size() == iloscPozycji) {
						ArrayList<ProduktDoZestawu> listaProd = new ArrayList<ProduktDoZestawu>();
						for (ProduktDoZestawu p : pozycje) {
							listaProd.add(p);
						}
						zestawy.add(new TZestaw(listaProd));
						pozycje.clear();
					}
				}
			}

			return zestawy;
		}

		/**
		 * Each round takes one unit from each product in order until the set is full and stops at
		 * the first round that cannot fill one. With a size of 2 and units A3, B1, C1, the rounds
		 * give {A,B}, then {A,C}, and the third round stops.
		 */
		public ArrayList<TZestaw> pobierzZestawyBezPowtorzen(int iloscPozycji) {
			ArrayList<TZestaw> zestawy = new ArrayList<TZestaw>();
			while (true) {
				ArrayList<ProduktDoZestawu> pozycje = new ArrayList<ProduktDoZestawu>();
				for (int i = 0; i < prodList.size(); i++) {
					ProduktDoZestawu pw = prodList.get(i).pobierzSztuk(TNumbersFactory.ONE);
					if (pw == null) {
						continue;
					}

					pozycje.add(pw);
					if (pozycje.size() == iloscPozycji) {
						break;
					}
				}

				if (pozycje.size() == iloscPozycji) {
					zestawy.add(new TZestaw(pozycje));
				} else {
					break;
				}
			}

			return zestawy;
		}

		/**
		 * Products are ordered by descending average unit price, then each product's positions are
		 * sorted.
		 */
		public void sort() {
			Collections.sort(prodList, new Comparator<Produkt>() {
				@Override
				public int compare(Produkt s1, Produkt s2) {
					INumber b1 = s1.getSredniaCenaPozycji();
					INumber b2 = s2.getSredniaCenaPozycji();
					return b2.compareTo(b1);
				}
			});

			for (Produkt produkt : prodList) {
				produkt.sort();
			}
		}
	}

}
