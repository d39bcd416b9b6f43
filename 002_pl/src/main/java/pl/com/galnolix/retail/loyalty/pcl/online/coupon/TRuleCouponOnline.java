/*
 * Works out a value-coupon rule in two directions: issuing one coupon when the transaction reaches
 * the rule's thresholds, and redeeming matching coupons as value discounts on cart items.
 * Redemption first filters and sorts the coupons, then caps how many count by transaction value.
 * It then loops through realizationRule, which spreads the summed coupon value over eligible items
 * and writes the discounts. Before writing, it may ask for cart lines to be split, and the caller
 * performs the split and rebuilds the item list. Once discounts are written, each item's real
 * discount is divided between the coupons in order, and each coupon's used value and status are
 * set.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtCouponAddionalInfo;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa obsługująca regułę kuponu kwotowego online: emisję bonu kwotowego oraz jego realizację w transakcji.
 */
class TRuleCouponOnline {

	/**
	 * Przelicza emisję bonu dla reguły typu kupon online
	 * 
	 * @param rule obiekt reguły
	 * @param discountSetter interfejs dodawania rabatów
	 * @param checkoutNbr kasa, na której jest bonowac
	 * @return obiekt ustawionej emisji bonu
	 * @throws UdrException
	 */
	static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter discountSetter, String checkoutNbr) throws UdrException {
		// Supplies the image names and description text used for the issued coupon.
		final TPCLoyaltyRuleOnlineCoupon.RabatEmisjaBonuKwotowego rabatObj = new TPCLoyaltyRuleOnlineCoupon.RabatEmisjaBonuKwotowego(rule);
		INumber liczbaBonow = TNumbersFactory.ZERO;
		INumber wartoscBonu = TNumbersFactory.ZERO;
		INumber wartoscBonuProcent = TNumbersFactory.ZERO;
		// obliczenie wprowadzonej wartosci transakcji
		INumber valueTransaction = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(discountSetter, TPCLProductCheck.createCheckerTreshold(rule), true);
		// obliczenie, ile razy wartosc transakcji przekracza prog rule.getNumber2()
		if (rule.getNumber2() != null && !rule.getNumber2().isZero()) {
			// The count of threshold multiples is computed only when both number2 and number4 are
			// non-zero. For example, number2=100 and a value of 250 gives a floor division result
			// of 2, while a value of 80 gives 0.
			if (rule.getNumber4() != null && !rule.getNumber4().isZero()) {
				liczbaBonow = valueTransaction.divide(rule.getNumber2(), 0, INumber.ROUNDING_MODE.DOWN);
			}
		} 
		// ustalenie wartosci bonu o kwocie stalej
		if (liczbaBonow.isZero()) {
			// analiza wartosci bonu
			if (rule.getNumber1().isZero()) {
				// jesli rule.getNumber1() == 0  to wartosc emitowanego bonu rule.getNumber3()
				wartoscBonu = rule.getNumber3();
			} else {
				//jesli wartosc >= rule.getNumber1()
				// zwróć wartość emitowanego bonu rule.getNumber[3]
				// wpp. nie zwracaj nic 
				if (valueTransaction.divide( rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN).isPositive()) {
					// The floor division is positive only once the value reaches number1. For
					// example, number1=50 and a value of 49.99 gives 0 and no coupon, while 50
					// gives 1 and the coupon takes number3.
					wartoscBonu = rule.getNumber3();
				}
			}
		} else {
			// Any non-zero count yields a single coupon worth number4. For example, with
			// number4=20, a value of 250 over a threshold of 100 still issues one coupon of 20.
			wartoscBonu = rule.getNumber4();
		}
		// A zero or negative value covers the case where no branch assigned one, such as number1
		// not being reached. An empty emission object is returned instead of a coupon.
		if (!wartoscBonu.isPositive()) {
			return new TPCLCouponEmissionCalculated();
		}
		INumber wartoscKuponu = wartoscBonu;
		// przygotuj opis reguły dla formatu pośredniego oraz opis bonu
		// zwróć bon
		final String ruleIdName = rule.getExternalId();
		// Turns the rule identifier into its integer form for the coupon's additional info,
		// alongside the external id string.
		int ruleIdNbr = TUdrIdFactory.createIdFactory().getIntFromId(rule.getRuleId());
		int RuleTypePos = AWebLoyaltyDiscountRule.convertFromType(rule.getType());
		final ICouponsPmtCouponAddionalInfo couponAddInfo = TFactoryCouponsPmt.createAddtionalInfo(
				ruleIdNbr,
				rule.getName(),
				ruleIdName,
				rabatObj.getImgName1(),
				rabatObj.getImgName2(),
				RuleTypePos);
			// Creates a coupon of the kupon type for the computed amount. A fresh random UUID
			// string is passed as its code, and the checkout number ties it to this register.
			final ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createBon(
				ICouponsPmtCoupon.CouponType.kupon,
				wartoscKuponu,
				UUID.randomUUID().toString(),
				rabatObj.getInfo(),
				checkoutNbr,				
				couponAddInfo);
			// The emission record uses the barcode and amount read back from the created coupon.
			final IPCLRuleUsed ruleDesc = TWebLoyaltyFactory.createRuleDescCouponEmission(rule.getRuleId(), coupon.getBarcode(), coupon.getAmount(), rule.getType());
			return new TPCLCouponEmissionCalculated(ruleDesc, coupon);
	}

	/**
	 * Keeps only coupons not yet verified whose rule id, as a string, equals this rule's external
	 * id. Matching coupons are marked verified, and mismatched ones get RULE_NOT_FIND. Coupons
	 * already verified are left untouched and not returned.
	 */
	private static ArrayList<TPCLCouponCalculated> checkCoupons(TPCLCouponCalculated[] coupons, IWebLoyaltyDiscountRule rule) {
		final ArrayList<TPCLCouponCalculated> couponsForUsed = new ArrayList<TPCLCouponCalculated>();
		for (TPCLCouponCalculated coupon: coupons) {
			if (!coupon.isCouponVerified()) {
				if (!rule.getExternalId().equals(String.valueOf(coupon.getCoupon().getRuleId()))) {
					coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.RULE_NOT_FIND);
				} else {
					// Setting the flag makes any later call on the same array skip this coupon.
					coupon.setCouponVerified(true);
					couponsForUsed.add(coupon);
				}
			}
		}
		// Sorting by ascending value means that when the count is capped below, the lowest-value
		// coupons are redeemed first.
		Collections.sort(couponsForUsed, new Comparator<TPCLCouponCalculated>() {

			@Override
			public int compare(TPCLCouponCalculated o1, TPCLCouponCalculated o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		});
		
		return couponsForUsed;
	}
	/**
	 * Przelicza realizację rabatu dla reguły typu kupon online.
	 * 
	 * @param rule obiekt reguły
	 * @param discountSetter interfejs dodawania rabatów
	 * @param productUsedController kontroler wykorzystania pozycji dla reguł
	 * @param couponCalculateds kolekcja ustawionych kuponów
	 * @param splitPosInCart czy dozwolone jest rozbijanie pozycji w koszyku
	 * @param journal dziennik zdarzeń
	 * @return obiekt ustawionej realizacji rabatu
	 * @throws ELoyaltyException
	 */
	static TLoyaltyRuleCalculated realization(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter discountSetter, TPCLPruductUsedController productUsedController, TPCLCouponCalculated[] couponCalculateds, boolean splitPosInCart, IEventJournal journal) throws ELoyaltyException {
		// With no coupon matching this rule, an empty result is returned and the cart is not
		// touched.
		final ArrayList<TPCLCouponCalculated> couponsForUsed = checkCoupons(couponCalculateds, rule);
		if (couponsForUsed.size() == 0) {
			return new TLoyaltyRuleCalculated();
		}
		
		// obliczenie wprowadzonej wartości transakcji
		INumber valueTransaction = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(discountSetter, TPCLProductCheck.createCheckerTreshold(rule), false);
		// jesli wartość transakcji jest mniejszka jak ustawiona, dla pcl daj status
		if (valueTransaction.compareTo(rule.getNumber1()) == -1) {
			// dla bonow ustaw status: wartość transakcji mniejsza niz wymagana do uzycia bonu
			for (TPCLCouponCalculated couponCalculated: couponsForUsed) {
				// Every matching coupon is rejected when the transaction value is below number1.
				couponCalculated.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
			}
			return new TLoyaltyRuleCalculated();
		}
		// Without a number1 threshold, all matching coupons count. Otherwise each full multiple of
		// number1 allows one coupon. For example, number1=50, a value of 130 and four coupons
		// gives floor(2.6)=2 coupons. A multiple larger than the coupon count leaves the count
		// unchanged.
		int bonCount = couponsForUsed.size();
		if (!rule.getNumber1().isZero()) {
			int bonCountN = valueTransaction.divide(rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN).asInt();
			if (bonCountN <= couponsForUsed.size()) {
				bonCount = bonCountN;
			}
		}
		INumber wartoscRabatu = TNumbersFactory.ZERO;
		final ArrayList<TPCLCouponCalculated> couponsForRealization = new ArrayList<TPCLCouponCalculated>();
		for (int i =0; i < couponsForUsed.size(); i++) {
			final TPCLCouponCalculated couponCalculated = couponsForUsed.get(i);
			// Because the list is sorted, the first bonCount coupons are the cheapest. Their
			// values are summed into the discount to distribute, and the rest are marked as too
			// low for the transaction value.
			if (i < bonCount) 
			{
				wartoscRabatu = wartoscRabatu.add(couponCalculated.getValue());
				couponsForRealization.add(couponCalculated);
			} else {
				couponCalculated.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
			}
		}
		IPCLProductCheck checkerAllProducts = TPCLProductCheck.createChecker(rule, true);
		TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType calculatedType = null;
		// Splitting is allowed only when both the discount setter and the caller permit it.
		boolean rozbijPozycje =  discountSetter.isSplitItemsByDiscountValue() && splitPosInCart; 
		boolean rozbijPozycjeOnceAgain ;
		//pobieram sobie nowa liste dla sprawdzonych produktow w transakcji
		ArrayList<TWebLoyalty.TProductPosition> productList = TPCLoyaltyRuleTools.prepareProductListFromTransaction(
				discountSetter, productUsedController, rule.useCode(), checkerAllProducts);	 
		// Repeats until realizationRule reports PRZELICZONO. A ROZBIJ result splits cart lines and
		// rebuilds the item list before the next pass, and any other result simply triggers
		// another pass.
		do {
			// The "split before writing" flag is set only on the pass after a PRZELICZ_JESZCZE_RAZ
			// result, and only while splitting is still allowed.
			rozbijPozycjeOnceAgain = rozbijPozycje && calculatedType == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;
			// A failed split, or more than 30 virtual items, switches splitting off for all
			// remaining passes. The item list is rebuilt from the unsplit transaction, so later
			// passes distribute the discount without splitting.
			if (calculatedType == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI
				|| TRozbiciePozycjiFunction.countVirtualItems(productList) > 30)  {
				TRozbiciePozycjiFunction.log(journal, rule, calculatedType, productList);
				// blokuję rozbijanie i pobieram liste pozycji od nowa
				rozbijPozycjeOnceAgain = false;
				rozbijPozycje = false;
				productList = TPCLoyaltyRuleTools.prepareProductListFromTransaction(
					discountSetter, productUsedController, rule.useCode(), checkerAllProducts);
			}
			final TLoyaltyRuleCalculated calculated = realizationRule(
				rule, 
				discountSetter, 
				productList,
				productUsedController,
				valueTransaction,
				wartoscRabatu, 
				couponsForRealization,
				checkerAllProducts,
				rozbijPozycje,
				rozbijPozycjeOnceAgain);
			calculatedType = calculated.getCalculatedType();
			if (calculatedType ==  TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
				return calculated;
			}
			else if (calculatedType ==  TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {
				// Each prepared split is applied to the cart first. The controller then gets one
				// entry with zero availability per reversed line and one entry with the line's
				// quantity per added line. Each entry uses the controller's current size as its
				// index.
				for (Iterator<?> iterator = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(productList).values().iterator(); iterator.hasNext();) {
					final TRozbiciePozycji rozbicie = (TRozbiciePozycji) iterator.next();
					discountSetter.rozbijPozycje(rozbicie);
					for (int i = 0; i < rozbicie.pozycjeDoStornowaniaList.size(); i++) {
						productUsedController.setAvailableQuantity(productUsedController.getSize(), TNumbersFactory.ZERO);
					}
					for (TPozycjaDoZmiany pozycja : rozbicie.pozycjeDoDodaniaList) 
						productUsedController.setAvailableQuantity(productUsedController.getSize(), pozycja.quantity);
				}
				// The item list must be rebuilt because the split changed the cart lines it was
				// built from.
				productList = TPCLoyaltyRuleTools.prepareProductListFromTransaction(
					discountSetter, productUsedController, rule.useCode(), checkerAllProducts);
			}
		} while(true);
	}
	/**
	 * Przelicza realizację rabatu dla reguły typu kupon online 
	 * 
	 * Rozdziela wartość rabatu pomiędzy pozycje transakcji, a gdy się to nie udaje,
	 * przygotowuje rozbicie pozycji. Następnie rozdziela wpisany rabat pomiędzy bony.
	 * 
	 * @param rule obiekt reguły
	 * @param discountSetter interfejs dodawania rabatów
	 * @param shoppingCartItems kolekcja pozycji transakcji
	 * @param productUsedController kontroler wykorzystania pozycji dla reguł
	 * @param transactionValue wartości transakcji
	 * @param discountValue wartość do rozdysponowania pomiędzy pozycjami transakcji
	 * @param coupons bony do realizacji
	 * @param checkerAllProducts sprawdzanie produktów objętych regułą
	 * @param splitPosInCart czy rozbijać pozycje
	 * @param split czy zlecić rozbicie pozycji przed wpisaniem rabatów
	 * @return obiekt ustawionej reguły
	 */
	private  static TLoyaltyRuleCalculated realizationRule(
			IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter discountSetter, 
			ArrayList<TWebLoyalty.TProductPosition> shoppingCartItems,
			TPCLPruductUsedController productUsedController,
			INumber transactionValue, 
			INumber discountValue,
			ArrayList<TPCLCouponCalculated> coupons,
			IPCLProductCheck checkerAllProducts,
			boolean splitPosInCart,
			boolean split) throws ELoyaltyException {
		
		// przygotowywanie listy pozycji do rabatu kwotowego.
		final ArrayList<TPozycjaDoRabatuKwotowego> shoppingCartItemsList = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(
				shoppingCartItems
				);
		// Distributes the total coupon value over the eligible items as per-unit value discounts,
		// using the setter's price rounding method.
		final ArrayList<TPositionDiscount> calculatedItemsList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
				shoppingCartItemsList, 
				new ArrayList<>(), 
				discountValue,
				discountSetter.getValueDiscountPriceRoundupMethod(), 
				true);
			
		// Sums the discount actually assigned to items, so it can be compared with the intended
		// total.
		INumber discountValueAssigned = TNumbersFactory.ZERO;
		// suma rabatu przypisanego do pozycji
		for (TPositionDiscount positionDiscount : calculatedItemsList) {
			discountValueAssigned = discountValueAssigned.add(positionDiscount.getDiscountValueCalculated());
		}
		
		// sprawdzenie różnicy między rabatem przypisanym a rabatem do rozdysponowania
		TRoznicaWWartosciRabatu stornoValue = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(
				splitPosInCart, 
				discountValueAssigned, 
				discountValue, 
				shoppingCartItemsList);
		// A non-null difference means the assignment does not match discountValue. The setter is
		// then asked for a split. If it can build one, the lines to split are returned, and if
		// not, NIE_UDALO_ROZBIC_SIE_POZYCJI is returned.
		if (stornoValue != null) {
			final TWebLoyalty.TTRansactionProductGroupManager productGroup = new TWebLoyalty.TTRansactionProductGroupManager(
				discountSetter.getValueDiscountPriceRoundupMethod(), 
				shoppingCartItems,
				discountSetter.getItemsCount());
			final TRozbiciePozycji rozbicieTrasakcji = discountSetter.przygotujRozbiciePozycji(
					shoppingCartItemsList, 
					discountValue,
					TNumbersFactory.ZERO);
			if (rozbicieTrasakcji != null) {
				/** Tu trzeba przygotowac rozbicie bazujac na listę obiektów */
				return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(shoppingCartItems, productGroup, rozbicieTrasakcji);
			} else
				return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
		} else {
			// The assignment matched, and splitting before writing was requested, so ROZBIJ is
			// returned. No discount is written on this pass.
			if (split) {
				// Jeśli trzeba rozbijac to jest dobry moment.. bo zaraz będziemy faktycznie wpisywac rabaty
				// Przy kolejnym przelicaniu transakcji, nie będziemy chieli rozbijac transakcji 
				return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
			}
			TLocRabatUstawiony tLocRabatUstawiony;
			final ArrayList<TLocRabatUstawiony> rabatPrzypisany = new ArrayList<TLocRabatUstawiony>();
			INumber wartoscUzyta = TNumbersFactory.ZERO;
			for (TPositionDiscount calculatedProductItem : calculatedItemsList) {
				// zaokrąglenie cen do 2 miejsc po przecinku
				final INumber costValueRounded = discountSetter.getPrice(calculatedProductItem.getIndex()).round(2);
				// Both prices are read and rounded before addDiscount. This gives
				// calculateRealDiscountedValue the pre-discount prices to compare with the prices
				// after the discount.
				final INumber costOwnValueRounded = discountSetter.getItemBasePrice(calculatedProductItem.getIndex()).round(2);
				//budujmy obiekt ktory mozemy przypisać..
				INumber wartosc = calculatedProductItem.getValueDiscount();
				INumber ilosc = calculatedProductItem.getQuantity();
				// Each item gets a VALUE discount of its per-unit amount. It is tagged with the
				// rule's external id and the online coupon realization type under a null
				// identifier.
				final IDiscount discountRule = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, wartosc);
				final TPCLDiscount discountOnline =  TPCLDiscountFactory.createItemRule(
					TUdrIdFactory.createIdFactory().createNullIdentifier(),
					rule.getExternalId(),
					wartosc, 
					discountRule, 
					ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
					IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja
				);
				discountSetter.addDiscount(calculatedProductItem.getIndex(), discountOnline, true, false, true);
				// pozycja juz uzyta w lojalnosci
				productUsedController.setAvailableQuantity(calculatedProductItem.getIndex(), TNumbersFactory.ZERO);
				// sprawdzenie wartosci przypisanych do pozycji
				INumber discountValueA = TPCLoyaltyRuleTools.calculateRealDiscountedValue(
					discountSetter, 
					calculatedProductItem.getIndex(), 
					calculatedProductItem.getQuantity(), 
					costValueRounded, 
					costOwnValueRounded);
				// ulozenie rabatu
				INumber discountValueSetB = calculatedProductItem.getValueDiscount().multiply(ilosc).round(2);
				// Keeps two values per item. The first is the discount actually achieved after
				// pricing and rounding. The second is the expected total, per-unit value times
				// quantity rounded to 2 places. Coupons are later allocated from the achieved
				// value.
				tLocRabatUstawiony = new TLocRabatUstawiony(
					calculatedProductItem.getIndex(), 
					discountValueA, 
					discountValueSetB);
				rabatPrzypisany.add(tLocRabatUstawiony);
				// The coupon statuses and allocations below depend on this total of achieved
				// discounts, not on the requested discountValue.
				wartoscUzyta = wartoscUzyta.add(discountValueA);
			}
			
			// przygotowanie bonów 
			final ArrayList<TPCLCouponCalculated> bonyDoWykorzystania = TPCLoyaltyRuleOnlineCouponTools.prepareCoupons(
					coupons.toArray(new TPCLCouponCalculated[coupons.size()]), 
					wartoscUzyta,
					discountValue);
			// Sets a provisional status on each returned coupon. The allocation below overrides it
			// with OK when a coupon is fully covered, or with NO_ITEMS_TO_DISCOUNT when it
			// received nothing.
			for (TPCLCouponCalculated coupon : bonyDoWykorzystania) {
				coupon.setStatus(
						wartoscUzyta.isZero() ? ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT :
						ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK_NOT_FULL_USED);
			}
			final ArrayList<IPCLRuleUsed> rule1 = new ArrayList<IPCLRuleUsed>();
			// With no achieved discount, no item allocations are made, and the result carries an
			// empty list.
			if (wartoscUzyta.isPositive()) {
					// uzycie zasobu upustu dla bonu
					for (TPCLCouponCalculated cc : bonyDoWykorzystania) {
						final INumber bonValue = cc.getValue();
						final ArrayList<TPCLRuleUsedItem> usedItems2 = new ArrayList<TPCLRuleUsedItem> ();
						INumber wartoscUzyta2 = TNumbersFactory.ZERO;
						for (TLocRabatUstawiony tLoc : rabatPrzypisany) {
							// Only the part of an item's achieved discount not yet claimed by
							// earlier coupons is available. This way each unit of discount is
							// credited to at most one coupon.
							INumber wartoscDoUzycia= tLoc.getDiscountValue().subtract(tLoc.getUsedValue());
							if (wartoscDoUzycia.isPositive()) {
								final UUID cartItemId =  discountSetter.getItemUUID(tLoc.getIndex());
								final INumber quantity =  discountSetter.getItemQuantity(tLoc.getIndex());
								final INumber wartoscPozostala = bonValue.subtract(wartoscUzyta2);
								// Takes the smaller of the item's remainder and the coupon's
								// remainder. For example, a coupon of 30 over items with 20 and 15
								// available takes 20 from the first item, then 10 from the second
								// and stops. The next coupon starts with 5 left on the second
								// item.
								if (wartoscDoUzycia.compareTo(wartoscPozostala) >= 0) {
									wartoscUzyta2 = wartoscUzyta2.add(wartoscPozostala);
									tLoc.setUsedValue(tLoc.getUsedValue().add(wartoscPozostala));
									usedItems2.add(TWebLoyaltyFactory.createPCLRuleUsedItem(
										tLoc.getIndex(), 
										cartItemId, 
										TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
										IDiscount.DiscountType.VALUE,
										wartoscPozostala,
										wartoscPozostala,
										quantity,
										TNumbersFactory.ZERO));
									// The coupon is exhausted, so no more items are consumed for
									// it.
									break; // tu przerywamy bo bon sie skonczył
								} else {
									wartoscUzyta2 = wartoscUzyta2.add(wartoscDoUzycia);
									tLoc.setUsedValue(tLoc.getUsedValue().add(wartoscDoUzycia));
									usedItems2.add(TWebLoyaltyFactory.createPCLRuleUsedItem(
										tLoc.getIndex(), 
										cartItemId,
										TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
										IDiscount.DiscountType.VALUE,
										wartoscDoUzycia,
										wartoscDoUzycia,
										quantity,
										TNumbersFactory.ZERO));
								}
							}
						}
						//Ustawiam statusy bonów realizacji 
						cc.setValueUsed(wartoscUzyta2);
						// A coupon whose used value is neither its full value nor zero keeps the
						// OK_NOT_FULL_USED status set earlier.
						if (wartoscUzyta2.compareTo(cc.getValue()) == 0) {
							cc.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK);
						}
						else if (wartoscUzyta2.isZero())
						{
							cc.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT);
						}
						
						// A realization record, listing the items it drew from, is produced only
						// for coupons that received a positive amount.
						if (wartoscUzyta2.isPositive()) 
							rule1.add(TWebLoyaltyFactory.createRuleDescCouponRealization(
									rule, 
									cc.getCoupon().getCouponCode(), 
									cc.getCoupon(), 
									IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja, 
									wartoscUzyta2, 
									null, 
									null, 
									bonValue,
									usedItems2));
								
					}
				}
				// The realization records for coupons that received a positive amount are returned
				// together.
				return new TLoyaltyRuleCalculated(rule1, false);
			}
	
	}
	/**
	 * Tracks one discounted item by its index. It holds the achieved discount, the expected
	 * discount, and how much of the achieved discount has already been allocated to coupons.
	 */
	static class TLocRabatUstawiony {
		
		private int index = 0;
		/**
		 * Starts at zero and only grows as coupons claim parts of discountValue. The difference
		 * between the two is what is still free for the next coupon.
		 */
		private INumber usedValue = TNumbersFactory.ZERO;
		private INumber discountValue = TNumbersFactory.ZERO;
		private INumber discountExpected = TNumbersFactory.ZERO;
		public TLocRabatUstawiony(int ix, INumber discountVal, INumber discountExpected)
		{
			this.index = ix;
			this.discountValue = discountVal;
			this.discountExpected = discountExpected;
		}
		public INumber getDiscountValue() {
			return discountValue;
		}
		public INumber getDiscountExpected() {
			return discountExpected;
		}
		public int getIndex() {
			return index;
		}
		public INumber getUsedValue() {
			return usedValue;
		}
		public void setUsedValue(INumber usedValue) {
			this.usedValue = usedValue;
		}
	}
	
	
}
