/*
 * Applies product rules and point-of-sale discounts to the lines of a sale through an
 * ILoyaltyDiscountSetter. newCalculateDiscount is the hub: it loads every line's quantity into a
 * TPCLPruductUsedController, optionally resets discounts, optionally runs rule matching, stores
 * the used rules on the setter and then applies card, manual and whole-receipt discounts.
 * locEnableClearDiscount is shared state: clearRateDiscounts resets the lines and clears it, so
 * the next calculation skips its own reset and then sets it again. Only receiptSubtotal turns rule
 * matching on; calculateDiscount and calculateDiscountChangedLines leave it off.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.mplatform.rule.TMPlaftormRuleCalculate;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMPlatformCustomerSession extends ALoyaltyCustomerSession implements ILoyaltyCustomerSession {
	
	/**
	 * Supplies the candidate rules for each product code during rule matching.
	 */
	protected IRuleManager locRuleManager = null;
	/**
	 * When false, newCalculateDiscount applies only rule results and skips card, manual and
	 * whole-receipt discounts.
	 */
	protected boolean isAllowPosDiscount = true;
	
	public TMPlatformCustomerSession(IEventJournal locLog,
			IDefaultLoyaltyServiceDataProvider locDataProv,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] restrictions,
			boolean isPclLoyalty, boolean isOfflineSession, Exception exception, IRuleManager ruleManager) {
		
		// Only the rule manager is kept locally; the base session receives null for its first,
		// fourth and last arguments.
		super(null, locLog, locDataProv, null, restrictions, isPclLoyalty, isOfflineSession, exception, null);
		
		this.locRuleManager = ruleManager;
		
	}

	/**
	 * Builds an accepted session for a card with its document discount, price level and
	 * revalidation date.
	 */
	public TMPlatformCustomerSession(ICustomerCard card, ILoyaltyDiscountSetter.IDiscountWithFrom discount, IRuleManager ruleManager, IDateTime loyaltyRevalidDate, int defPriceLevel, IEventJournal log, IDefaultLoyaltyServiceDataProvider provider, IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] restrictions, boolean isPclLoyalty, boolean readCustomerName, boolean isOfflineSession) {
		this(log, provider, restrictions, isPclLoyalty, isOfflineSession, null, ruleManager);
		locDefaultPriceLevel = defPriceLevel;
		locCard = card;
		locDiscount = discount;
		locAccepted = true;
		locValidUntil = loyaltyRevalidDate;
		// The name is looked up only when asked for and when the card has a non-empty customer
		// code.
		if (readCustomerName && (locCard != null) && (locCard.getCustomerCode().length() > 0)) {
			try {
				ICustomer customer = locDataProv.readCustomerByCard(locCard);
				if (customer != null) {
					locName = customer.getName();
				}
			} catch (Exception e) {
				// A failed lookup is printed and ignored, so the session is still built and
				// locName keeps whatever the base class holds.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes effect on the next call to newCalculateDiscount.
	 */
	public void setAllowPosDiscount(boolean isAllowPosDiscount) {
		this.isAllowPosDiscount = isAllowPosDiscount;
	}

	@Override
	public ICouponsPmtCoupon[] getCoupon() {
		ArrayList<ICouponsPmtCoupon> couponList = new ArrayList<ICouponsPmtCoupon>();
		// The list is never filled, so this always returns a new empty array.
		return couponList.toArray(new ICouponsPmtCoupon[couponList.size()]);
	}
	
	/***
	 * Oblicza rabaty na produktu dla nowej impelemntacji M/PLATFORM  
	 * @param setter
	 * @param isMPlatform - true jesli ma liczyc rabaty na produktach
	 * @throws ELoyaltyException
	 */
	public void newCalculateDiscount(ILoyaltyDiscountSetter setter, boolean isMPlatform) throws ELoyaltyException {
		// With no lines the method returns before clearing the receipt-end text or touching
		// locEnableClearDiscount.
		if (setter.getItemsCount() == 0)
			return;
		
		// Clears the receipt-end text first so texts added by rules in this pass are not appended
		// to those from an earlier pass.
		setter.clearAdditionalTextEnd();
		TPCLPruductUsedController usedController = new TPCLPruductUsedController();
		// Przypisanie dostępnych ilości pozycji do controllera
		for (int rabIdx = 0; rabIdx < setter.getItemsCount(); ++rabIdx) {
			// Each line index starts with its full quantity available; rule calculations draw on
			// these amounts through the controller.
			usedController.setAvailableQuantity(rabIdx, setter.getItemQuantity(rabIdx));
		}
		
		// Skipped right after clearRateDiscounts, which has already reset the lines and cleared
		// this flag; voided lines keep their discounts.
		if (locEnableClearDiscount) {
			setter.setTurnOffRecalculate(true);
			for (int rabIdx = 0; rabIdx < setter.getItemsCount(); ++rabIdx) {
				if (setter.isItemStorno(rabIdx))
					continue;
				setter.resetDiscount(rabIdx);
			}
			setter.setTurnOffRecalculate(false);
		}
		
		// Lista wszystkich regul
		ArrayList<IPCLRuleUsed> usedRules = new ArrayList<IPCLRuleUsed>();
		
		// Without rule matching an empty list is stored, which replaces the used rules recorded by
		// an earlier pass.
		if (isMPlatform) {
			// Oblicz reguly M/Platform
			usedRules = newCalculateMPlatformDiscount(setter, usedController);
		}
		
		// Ustaw uzyte reguly
		setter.setUsedRules(usedRules);
		

		/**
		 * Narzucanie rabatow promocyjnych za POS
		 */
		if (isAllowPosDiscount) {
			// Narzuc rabaty posowe
			newCalculatePosDiscount(setter, usedController);
		}
		// Re-enables the reset for the next pass; this line is not reached if any step above
		// throws.
		locEnableClearDiscount = true;
	}
	
	/***
	 * narzuca rabaty na pozycje z NIE RZABATOWANYCH PRODUKTÓW
	 * @param setter
	 * @param usedController
	 * @throws ELoyaltyException 
	 */
	private void newCalculatePosDiscount(ILoyaltyDiscountSetter setter, TPCLPruductUsedController usedController) throws ELoyaltyException {
		// The four flags are 0 or 1, and at most one is set, chosen by the type of a positive
		// manual document discount; for example, a positive VALUE discount sets only
		// couponDocDiscountValue.
		int couponDocDiscountValue = 0; // Rabat kwotowy narzucany na caly paragon
		int couponDocMarkupValue = 0; // narzut kwotowy narzucany na caly paragon
		int couponDocDiscountRate = 0; // rabat procentowy narzucany na caly paragon
		int couponDocMarkupRate = 0; // narzut procentowy narzucany na caly paragon
		
		if (locManualDiscount.getValue().isPositive()) {
			if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
				couponDocDiscountValue = 1;
			} else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_VALUE) {
				couponDocMarkupValue = 1;
			} else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE) {
				couponDocDiscountRate = 1;
			} else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_RATE) {
				couponDocMarkupRate = 1;
			}
		}
			
		
		// Lista pozycji <TProductPosition> do narzucanie rabatu kwotowego RABAT/NARZUT NA CALY PARAGON
		ArrayList<TWebLoyalty.TProductPosition> docValuePositionList_PriceEqualsBasePrice = new ArrayList<TWebLoyalty.TProductPosition>();	// Lista pozycji do narzucenia rabatu kwotowego
		ArrayList<TWebLoyalty.TProductPosition> docValuePositionList_PriceNotEqualsBasePrice = new ArrayList<TWebLoyalty.TProductPosition>();	// Lista pozycji do narzucenia rabatu kwotowego
		
		
		for (int itemIdx = 0; itemIdx < setter.getItemsCount(); ++itemIdx) {
			// Voided, returned, prepaid and package lines never receive point-of-sale discounts.
			if (setter.isItemStorno(itemIdx) || setter.isItemReturn(itemIdx) || setter.isItemPrepaid(itemIdx)) {
				continue;
			}
			if (setter.isItemPackage(itemIdx)) {
				continue;
			}
			// A line already used by a rule keeps the discount the rule gave it.
			if (setter.isUsedWebRule(itemIdx)) {
				// pozycja uzyta zostala w regule z M/Platform wiec nie mozna jej wykorzystac go rabatow
				continue;
			}
			
			boolean isPriceChangeAllowed = setter.isItemPriceChangeAllowed(itemIdx);
			boolean isDocumentDiscountAllowed = setter.isItemDiscountForCardAllowed(itemIdx);
			// A line must allow either a price change or a card discount to be touched at all.
			if ((isPriceChangeAllowed == false) && (isDocumentDiscountAllowed == false)) {
				continue;
			}
			
			try {
				INumber itemCardDiscount = TNumbersFactory.ZERO;
				// The manufacturer's extra discount counts only for a card with a non-empty code
				// while card discounts are enabled.
				if ((locCard != null) && (locCard.getCardCode().length() > 0) && (!isCardDiscountDisabled)) {
					itemCardDiscount = setter.getItemProductAdditionalDiscount(itemIdx); // rabat dodatkowy (kartowy) producent
				}
				// Manual line discounts are looked up by the line's unique id written as a decimal
				// string.
				IDiscount itemManualDiscount = locManualItemDiscount.get(Integer.toString(setter.getItemUniqueId(itemIdx))); 	// rabat produktowy reczny
													
				// The branches are tried in priority order and only the first match applies: card
				// discount, manufacturer discount, whole-receipt manual rate, whole-receipt manual
				// markup, line manual markup, line manual rate, and last, collecting lines for a
				// whole-receipt amount.
				if ((locCard != null) && (locCard.getCardCode().length() > 0) && (!isCardDiscountDisabled) && (locDiscount.getValue().isPositive()) ) {
					if (itemCardDiscount.isPositive()) {
						// istnieje rabat producenta
						INumber newSum = locDiscount.getValue().add(itemCardDiscount);
						// Rates are added, not compounded, and capped below 100; for example, card
						// 10 plus manufacturer 5 gives RATE 15, while 60 plus 50 gives 110 and
						// becomes 99.99.
						if (newSum.compareTo(TNumbersFactory.HUNDRED) >= 0) {
							newSum = TNumbersFactory.createNumber("99.99");
						}
						
						setter.setDiscount(itemIdx, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, newSum));
					} else {
						// Nie istnieje rabat producenta wiec ustaw rabat dokumentu
						setter.setDiscount(itemIdx, locDiscount);
					}
					
				} else if ((locCard != null) && (locCard.getCardCode().length() > 0) && (!isCardDiscountDisabled) && (setter.getItemProductAdditionalDiscount(itemIdx).isPositive())) {
					// bezposredni rabat produktowy
					setter.setDiscount(itemIdx, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, setter.getItemProductAdditionalDiscount(itemIdx)));
					// Nastepnie rabat reczny procentowy na caly paragon
				} else if (couponDocDiscountRate != 0) {
					// A line that only allows a card discount stops in this branch with no
					// discount, because the later branches are never tried for it.
					if (isPriceChangeAllowed) {
						setter.setDiscount(itemIdx, locManualDiscount);
					}
					// Nastepnie narzut reczny procentowy na caly paragon
				} else if (couponDocMarkupRate != 0) {
					if (isPriceChangeAllowed) {
						setter.setDiscount(itemIdx, locManualDiscount);
					}
					// Nastepnie reczny narzut procentowy na pozycje
				} else if ((itemManualDiscount != null) && (itemManualDiscount.getType() == IDiscount.DiscountType.MARKUP_RATE) && (itemManualDiscount.getValue().isPositive()) && isPriceChangeAllowed) {
					// Manual line markups and rates need price-change permission and a positive
					// value; otherwise the chain goes on to the whole-receipt amount.
					setter.setDiscount(itemIdx, itemManualDiscount);
					// Nastepnie reczny rabat procentowy na pozycje
				} else if ((itemManualDiscount != null) && (itemManualDiscount.getType() == IDiscount.DiscountType.RATE) && (itemManualDiscount.getValue().isPositive()) && isPriceChangeAllowed) {
					setter.setDiscount(itemIdx, itemManualDiscount);
					// Nastepnie rabat kwotowy bedzie narzucony na czesc pozycji
				} else if ((couponDocDiscountValue != 0) || (couponDocMarkupValue != 0)) {
					// Podziel pozycje wg tego czy cena jest rowna cenie podstawowej
					if ((isPriceChangeAllowed) || (isDocumentDiscountAllowed)) {
						// Lines are sorted by whether the current price equals the base price, and
						// both lists go to the whole-receipt amount split below.
						TWebLoyalty.TProductPosition productPosition = new TWebLoyalty.TProductPosition(setter.getItemProductCode(itemIdx).getHashCode(), 
								itemIdx, 
								setter.getItemQuantity(itemIdx), 
								setter.getPrice(itemIdx), 
								setter.getItemBasePrice(itemIdx), 
								setter.getItemBasePriceMin(itemIdx), 
								setter.getItemValue(itemIdx), 
								setter.getItemBaseValue(itemIdx), 
								setter.getItemUUID(itemIdx),
								setter.isItemPriceOpenOrOnlyDiscountFromCard(itemIdx));
						
						if (setter.getPrice(itemIdx).compareTo(setter.getItemBasePrice(itemIdx)) == 0) {
							docValuePositionList_PriceEqualsBasePrice.add(productPosition);
						} else {
							// cena niestandardowa
							docValuePositionList_PriceNotEqualsBasePrice.add(productPosition);
						}
					}
				}						
			} catch (ELoyaltyException e) {
				// Only this line's failure is logged; the loop goes on to the next line.
				locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		/**
		 * Narzucenie kwotowego rabatu/narzutu na caly paragon
		 */
		if (couponDocDiscountValue != 0) {
			// The shared helper spreads the manual amount over the collected lines.
			TPCLoyaltyDefaultFunction.wykonajRabatKwotowyNaCalyParagon(setter, locManualDiscount.getValue(), docValuePositionList_PriceEqualsBasePrice, docValuePositionList_PriceNotEqualsBasePrice, true);
		} else if (couponDocMarkupValue != 0) {
			// The markup amount is passed negated.
			TPCLoyaltyDefaultFunction.wykonajNarzutKwotowyNaCalyParagon(setter, locManualDiscount.getValue().negate(), docValuePositionList_PriceEqualsBasePrice, docValuePositionList_PriceNotEqualsBasePrice);
		}
	}
	
	
	/***
	 * Oblicza reguly wplywajace na pozycje
	 * @param setter
	 * @param usedController TPCLPruductUsedController do pozycji tzw wykorzystnaie reguly na ilosci
	 * @return ArrayList<IPCLRuleUsed> - lista regul jakie zostaly wykorzystane
	 * @throws ELoyaltyException 
	 */
	public ArrayList<IPCLRuleUsed> newCalculateMPlatformDiscount(ILoyaltyDiscountSetter setter, TPCLPruductUsedController usedController) throws ELoyaltyException {
		ArrayList<IPCLRuleUsed> usedRules = new ArrayList<IPCLRuleUsed>();
		
		// Lista produktow do obliczen na regulach
		ArrayList tPCLProdictList = TPCLoyaltyRuleTools.prepareProductList(setter, usedController, true);
		
		// Groups the transaction lines by product code so rules can be looked up per code.
		TWebLoyalty.TTRansactionProductGroupManager productGroupManager = new TWebLoyalty.TTRansactionProductGroupManager(setter.getValueDiscountPriceRoundupMethod(), tPCLProdictList, setter.getItemsCount());
		
		// Set kodow produktow ktore sa w regulach
		Set<String> processProductCodes = new HashSet<String>();
		
		/**************************************************************************************
		 * Iteruj po wszystkich produktach z transakcji i sprobuj przypasowac regule 
		 **************************************************************************************/
		for (Map.Entry<String, TWebLoyalty.TProductList> entryList : productGroupManager.getProductMap().entrySet()) {
			String productCode = entryList.getKey();
			
			if (processProductCodes.contains(productCode)) {
				continue;
			}
			
			// tab regul dla danego kodu produktu
			List<IWebLoyaltyDiscountRule> rules = locRuleManager.getRulesForProductCode(productCode, AWebLoyaltyDiscountRule.getMPlatformRuleTypeSet());

			if (rules.size() == 0) {
				// brak regul dla danego kodu produktu
				continue;
			}
			
			
			// Read from the current manager, which may have been rebuilt after an earlier rule
			// added lines; a code that is missing there is skipped.
			TWebLoyalty.TProductList productList = productGroupManager.getProductMap().get(productCode);
			if (productList == null) {
				continue;
			}
			
			
			// Only the first rule returned for a code is evaluated; any others for that code are
			// ignored in this pass.
			IWebLoyaltyDiscountRule rule = rules.get(0); // aktualna regula do policzenia
			
			TDaneObliczonePrzezRegule calculatedData = null; // tu wynik obliczen ktore zastosuja rabat
			// Only the Regula_MPlatform_OkresowaObnizka case and the default case leave this
			// false, so those never mark product codes as processed.
			boolean confirmRule = false; // czy potwierdzic wykorzystanie reguly, gdy strojnikem za maly to potwiedzic nie mozna
			switch (rule.getType()) {
			case Regula_MPlatform_OkresowaObnizka:
				calculatedData = TMPlaftormRuleCalculate.okresowaObnizka(rule, productCode, productList, setter, usedController);
				break;
			case Regula_MPlatform_PromosztukaZaCene:
				confirmRule = true;
				calculatedData = TMPlaftormRuleCalculate.promosztukaZaCene(rule, productGroupManager, productCode, productList, setter, usedController, locLog);
				break;
			case Regula_MPlatform_PromosztukaZProduktem:
				confirmRule = true;
				calculatedData = TMPlaftormRuleCalculate.promosztukaZProduktem(rule, productGroupManager, setter, usedController, locLog);
				break;
			case Regula_MPlatform_Procentowa:
				confirmRule = true;
				calculatedData = TMPlaftormRuleCalculate.procentowa(rule, productGroupManager, setter, usedController, locLog);
				break;
			case Regula_MPlatform_ZestawWirtualny:
				confirmRule = true;
				calculatedData = TMPlaftormRuleCalculate.zestawWirtualny(rule, productGroupManager, setter, usedController, locLog);
				break;
			// Rule types not listed produce no data, so nothing is applied and nothing is
			// confirmed.
			default:
				break;
			}
			
			if (calculatedData != null) {
				if (calculatedData.getRabatList().size() > 0) {
					// The line count is saved because applying the discounts may add lines to the
					// transaction.
					int oldTransactionItems = setter.getItemsCount();
					// narzuc rabat na produkty
					ArrayList<IPCLRuleUsed> appliedRules = TNarzucanieRabatowZReguly.narzucRabaty(calculatedData, setter, true, rule, usedController);
					usedRules.addAll(appliedRules);

					// A non-null receipt-end text is added each time the rule is applied.
					String additionalDiscountText = rule.getTextReceiptEnd();
					if (additionalDiscountText != null) {
						setter.addAdditionalTextEnd(additionalDiscountText);
					}
					
					// After new lines appear, the grouping is rebuilt from the setter so later
					// rules see them.
					if (setter.getItemsCount() != oldTransactionItems) {
						// jzu doszly nowe pozycje
						productGroupManager = new TWebLoyalty.TTRansactionProductGroupManager(setter.getValueDiscountPriceRoundupMethod(), TPCLoyaltyRuleTools.prepareProductList(setter, usedController, true), setter.getItemsCount());
					}
				}
			}
			
			// Confirmation marks every product code the rule lists, not only the one that
			// triggered it, so those codes are skipped for the rest of the loop.
			if (confirmRule && (calculatedData != null) && (calculatedData.getRabatList().size() > 0)) {
				// potwierdz regule i oznacz produkty jakie nalezaly do regulya by nie uzylwa sie ich w innych regulach
				for (TWebProductDiscountRule webProductRule : rule.getProductList()) {
					processProductCodes.add(webProductRule.getProductCode());
				}
			}
		}
		return usedRules;
	}

	@Override
	public void calculateDiscount(ILoyaltyDiscountSetter setter) throws ELoyaltyException {
		// Recalculates without rule matching, so only card, manual and whole-receipt discounts are
		// applied.
		newCalculateDiscount(setter, false);		
	}

	@Override
	public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo client) {
	}

	@Override
	public void calculateDiscountChangedLines(ILoyaltyDiscountSetter setter, int[] changedLines) throws ELoyaltyException {
		// The changed lines are ignored; the whole receipt is recalculated, without rule matching.
		newCalculateDiscount(setter, false);
	}

	@Override
	public ILoyaltyPointsSession createPointsSession(UdrIdentifier terminalId, ISaleTransactionInfo transactionInfo) {
		return null;
	}

	@Override
	public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
		// A new account view is built on every call from the current card, name and provider.
		return new TMPlatformAccountInfo(locCard, locName, locDataProv);
	}

	@Override
	public void transactionVerify(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
	}

	@Override
	public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter setter) {
		try {
			// The only entry point that runs rule matching; on success it returns a subtotal info
			// with the first flag true and empty text.
			newCalculateDiscount(setter, true);
			return new TLoyaltyReceiptSubtotalInfo(true, false, "");
		} catch (ELoyaltyException e) {
			// The error is printed and not thrown; the caller gets a subtotal info with the first
			// flag false.
			e.printStackTrace();
		}
		return new TLoyaltyReceiptSubtotalInfo(false, false, "");
		
	}

	@Override
	public void clearRateDiscounts(ILoyaltyDiscountSetter setter) throws ELoyaltyException {
		// Resets every line that is not voided, even when rule discounts were set on it.
		for (int rabIdx = 0; rabIdx < setter.getItemsCount(); ++rabIdx) {
			if (setter.isItemStorno(rabIdx))
				continue;
			setter.resetDiscount(rabIdx);
		}
		// Makes the next newCalculateDiscount keep this reset instead of repeating it; that call
		// sets the flag again.
		locEnableClearDiscount = false;
	}

	@Override
	public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
		ArrayList<ICouponsPmtCoupon> couponList = new ArrayList<ICouponsPmtCoupon>();
		return couponList.toArray(new ICouponsPmtCoupon[couponList.size()]);
	}

	public void clearPointsPayment(ILoyaltyDiscountSetter setter) {
		setter.clearPCLoyaltyPayments();		
	}

	@Override
	public boolean isTheSameDiscountRule() {
		// Always reports the discount rule as unchanged.
		return true;
	}

	@Override
	public boolean reloadDiscountRule() {
		// Always returns false and reloads nothing.
		return false;
	}

	@Override
	public void setWebRuleTab(IWebLoyaltyDiscountRule[] arrayWebRules) {
	}
}
