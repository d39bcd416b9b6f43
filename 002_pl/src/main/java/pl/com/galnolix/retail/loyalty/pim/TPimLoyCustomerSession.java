/*
 * Runs a POS customer session for a PIM loyalty card. The constructor checks the card code, and
 * getAccountInfo fetches card details from service.commClient on first use and caches them in
 * cardDetails, which getCardInfo, createPointsSession and transactionVerify then read. When a
 * receipt is verified, a fiscal present is either redeemed, checked by validatePresentTransaction
 * and sent to the server at once with negative points, or points are computed from the receipt
 * value and stored through service.pimDb. Every server call is wrapped in pause(true)/pause(false)
 * on service.pimOffLineThread. Discount, coupon and fleet members return fixed neutral values.
 */
package pl.com.galnolix.retail.loyalty.pim;

import java.util.logging.Level;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ELoyaltyFiscalPresentException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja sesji między klientem lojalnościowym PIM a serwerem.
 * 
 * Wszystkie komunikaty bezpośrednio do centralnego serwisu PIM obsługuje obiekt klasy {@link IPimLoyCommClient}.
 * 
 * Używa {@link TPimLoyPointsSession} do zliczenia punktów (ILoyaltyPointsSession samoliczenie na kasie)
 */
class TPimLoyCustomerSession implements ILoyaltyCustomerSession {

	/**
	 * Supplies the logger, comm client, offline thread, offline store (pimDb), UI, POS number and
	 * the readCardShowDialogs flag that this session uses.
	 */
	private final TPimLoyService service;
	private final String cardCode;            // Pełny 10-cyfrowy kod karty
	/**
	 * Holds the result of verifyCardCode, not the constructor argument of the same name.
	 */
	private final boolean isAccepted;         // Czy kod karty przeszedł weryfikację
	/**
	 * Only getAccountInfo assigns this cache. It resets it to null whenever loading fails or the
	 * card is inactive, so a later call asks the server again.
	 */
	private IPimLoyCommClient.TPimCardDetails cardDetails = null;   // Szczegóły karty; null, jeśli nie nastąpiło pobranie informacji lub wystąpił błąd o tym świadczący
	
	/**
	 * Stworzenie egzemplarza klasy sesji z klientem lojalnościowym.
	 * @param service Obiekt głównego serwisu, z którego kontekstu jest generowana sesja
	 * @param cardCode Kod wprowadzony ręcznie lub kod odczytany z karty klienta
	 * @param isAccepted Flaga akceptacji karty (nieużywana; akceptacja wynika z poprawności kodu karty)
	 */
	TPimLoyCustomerSession(TPimLoyService service, String cardCode, boolean isAccepted) {
		// verifyCardCode calls cardCode.length(), so a null code throws NullPointerException here.
		this.service = service;
		this.isAccepted = verifyCardCode(cardCode);
		// A rejected code is kept as null, which makes getAccountInfo and transactionVerify refuse
		// to work with it later.
		this.cardCode = this.isAccepted ? cardCode : null;
	}

	/**
	 * Does not fetch anything itself. It returns an empty name until getAccountInfo has filled
	 * cardDetails.
	 */
	@Override
	public String getCustomerName() throws ELoyaltyException {
		if(cardDetails != null)
			return cardDetails.cardOwnerDescription;
		return "";
	}

	@Override
	public int getCustomerDefaultPriceLevel() {
		return -1;
	}

	// Sprawdzenie poprawności wprowadzonego kodu karty
	private boolean verifyCardCode(String code) {
		if(!((code.length() == 10)
				&& !TTools.containsAnyOtherChar(code, TTools.DIGITS))) {
			return false;
		}
		return true;
	}

	// Czy karta jest aktywna
	private static boolean verifyCardActivity(IPimLoyCommClient.TPimCardDetails details) {
		IDateTime now = TDateTimeFactory.createDateTime();
		return (details.isCardActive && now.compareTo(details.validityDate) < 0) ? true : false;
	}
	
	@Override
	public boolean isAccepted() throws ELoyaltyException {
		return isAccepted;
	}

	@Override
	public String getRejectionReason() {
		// Żadnej odrzuconej karty system nie przyjmie
		return "";
	}

	@Override
	public boolean isCustomerInfo() {
		return true;
	}

	@Override
	public ICouponsPmtCoupon[] getCoupon() {
		// Nie udostępniamy żadnych promocji
		return new ICouponsPmtCoupon[]{};
	}

	/**
	 * Loads details through getAccountInfo when they are not cached yet. Any ELoyaltyException
	 * from that load (rejected code, inactive card, comm error) is swallowed and an empty card
	 * info is returned instead.
	 */
	@Override
	public ICustomerCardInfo getCardInfo() {
		service.logMain.logEvent(Level.FINER, "-> getCardInfo()");
		
		if(cardDetails == null) {
			try {
				getAccountInfo();
			} catch (ELoyaltyException e) {
				TPimLoyCardInfo cardInfo = new TPimLoyCardInfo();
				service.logMain.logEvent(Level.FINER, "<- getCardInfo()");
				return cardInfo;  
			}
		}
		
		ICustomerCardInfo cardInfo = null;
		// Both the details and the accepted code are needed to build a full card info; otherwise
		// the empty variant is used.
		if(cardDetails == null || cardCode == null) {
			cardInfo = new TPimLoyCardInfo();
		} else {
			cardInfo = new TPimLoyCardInfo(cardDetails, cardCode);
		}
		
		service.logMain.logEvent(Level.FINER, "<- getCardInfo()");
		return cardInfo;
	}

	@Override
	public INumber getDefaultDiscountRate() throws ELoyaltyException {
		return TNumbersFactory.ZERO;
	}

	@Override
	public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo loyaltyCoupon) {
		// Nie obsługujemy promocji, zatem nie mamy co przydzielić
	}

	/**
	 * getCardInfo swallows load errors, so if loading fails the points session is constructed with
	 * a null cardDetails.
	 */
	@Override
	public ILoyaltyPointsSession createPointsSession(UdrIdentifier barcode, ISaleTransactionInfo transactionInfo) {
		if(cardDetails == null)
			getCardInfo();
		return new TPimLoyPointsSession(service, transactionInfo, cardDetails);
	}

	/**
	 * Returns a snapshot built from cached details when it can. Otherwise it asks the server once
	 * and caches the result; it throws when the code was rejected, the card is inactive or
	 * communication fails.
	 */
	@Override
	public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
		service.logMain.logEvent(Level.FINER, "-> getAccountInfo()");
		
		ILoyaltyAccountInfo res = null;
		
		if(cardDetails != null) {
			// Informacje o karcie już zostały pobrane, więc nie trzeba pobierać ich po raz kolejny
			res = new TPimLoyAccountInfo(cardDetails, cardCode);
			service.logMain.logEvent(Level.FINER, "<- getAccountInfo()");
			return res;
		}
		
		if(cardCode != null) {
			try {
				// Offline synchronisation is paused while the server is queried; the finally block
				// resumes it even when an exception leaves this method.
				service.pimOffLineThread.pause(true);  // Zawiesić pracę modułu synchronizacji off-line
				cardDetails = service.commClient.funGetCardDetails(cardCode);
				// The offline notice is shown only when the service is configured to show card
				// dialogs.
				if(service.readCardShowDialogs && cardDetails.isCardOffline) {
					service.ui.showInfoMessage(
							"Komunikacja z serwerem lojalnościowym PIM",
							"W tej chwili nie można pobrać stanu konta.");
				}				
				if(!cardDetails.isCardOffline && !verifyCardActivity(cardDetails)) {   // Jeśli off-line to robimy symulację karty aktywnej
					// Clearing the cache before throwing keeps an inactive card from being treated
					// as loaded by later calls.
					cardDetails = null;
					throw new ELoyaltyException("\nPrzyczyna: Karta klienta jest nieaktywna.");
				}
			} catch (EPimLoyCommException ex) {
				service.logMain.logEvent(Level.SEVERE, "Błąd podczas odczytywania informacji o karcie klienta.", ex);
				cardDetails = null;
				// The communication error is logged with its cause, and the caller only receives a
				// generic loyalty exception.
				throw new ELoyaltyException("Błąd podczas odczytywania informacji o stanie konta klienta.");
			} finally {
				service.pimOffLineThread.pause(false);   // Wznowić pracę modułu synchronizacji off-line
			}
			if(cardDetails != null) {
				res = new TPimLoyAccountInfo(cardDetails, cardCode);
			} else {
				res = new TPimLoyAccountInfo();
			}
		} else {
			// Reached when the constructor rejected the code.
			cardDetails = null;
			throw new ELoyaltyException("Nie wprowadzono karty klienta lub karta nie została zaakceptowana.");
		}		
		
		service.logMain.logEvent(Level.FINER, "<- getAccountInfo()");
		return res;
	}

	@Override
	public void receiptCompleted(boolean addedReceiptLines, ISaleTransactionInfo transactionInfo) {
		// Nic
	}

	@Override
	public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter discountSetter) {
		return new TLoyaltyReceiptSubtotalInfo(false, false, "");
	}

	@Override // Transakcja PIM (czyli paragon) została zapłacona
	public void transactionVerify(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
		// Works in this order: pause synchronisation, reject missing cards and refunds, make sure
		// details are loaded, then either redeem a present or award points. All of it sits inside
		// the try block so that the finally block always resumes synchronisation.
		service.logMain.logEvent(Level.FINER, "-> transactionVerify()");
		
		try {
			service.pimOffLineThread.pause(true);         // Zawiesić pracę modułu synchronizacji off-line
			if (!isAccepted || cardCode == null) {
				throw new ELoyaltyException("Nie wprowadzono karty klienta lub karta nie została zaakceptowana.");
			}

			if(transactionInfo.isReceiptRefund()) {
				throw new ELoyaltyException("Zwroty do paragonów nie są obsługiwane przez serwis lojalnościowy PIM.");
			}
			
			// getAccountInfo throws if the card details cannot be loaded, so both paths below
			// have cardDetails set.
			if (cardDetails == null) {
				getAccountInfo();
			}
			// In fiscal-present editor mode the receipt redeems points; any other paid receipt
			// earns them.
			if(transactionInfo.isEditorModeWydaniePrezentuFiskalnego()) {
				giveFiscalPresent(transactionInfo);
			} else {
				awardPoints(transactionInfo);
			}
		} finally {
			service.pimOffLineThread.pause(false);        // Wznowić pracę modułu synchronizacji off-line
		}
		
		service.logMain.logEvent(Level.FINER, "<- transactionVerify()");
	}

	@Override
	public void calculateDiscountChangedLines(ILoyaltyDiscountSetter discountSetter, int[] arg1) throws ELoyaltyException {
		if(discountSetter.isEditorModeWydaniePrezentuFiskalnego()) {
			service.logMain.logEvent(Level.FINER, "-> calculateDiscountChangedLines()");
			// getAccountInfo may contact the server here if details were not cached yet.
			INumber timePoints = getAccountInfo().getPoints();
			validatePresentTransaction(discountSetter, this.cardDetails, timePoints, service.logMain);
			// Ustawienie symbolicznej ceny prezentu
			discountSetter.setPrice(0, TNumbersFactory.createNumber(0.01));
			service.logMain.logEvent(Level.FINER, "<- calculateDiscountChangedLines()");
		}
	}

	@Override
	public void calculateDiscount(ILoyaltyDiscountSetter discountSetter) throws ELoyaltyException {
		// Nie obsługujemy żadnych rabatów, więc nie ma co kalkulować
	}

	/**
	 * Wydanie prezentu fiskalnego i wysłanie do serwera transakcji PIM pomniejszającej stan punktów.
	 * @param transactionInfo Transakcja, w której wydawany jest prezent
	 * @throws ELoyaltyException Jeśli transakcja nie spełnia warunków wydania prezentu lub wystąpi błąd przy komunikacji z serwerem
	 */
	private void giveFiscalPresent(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
		service.logMain.logEvent(Level.FINER, "-> giveFiscalPresent()");
		INumber timePoints = getAccountInfo().getPoints();
		// res[0] is the total number of points required and res[1] is the number of present units,
		// as returned by validatePresentTransaction.
		INumber[] res = validatePresentTransaction(transactionInfo, this.cardDetails, timePoints, service.logMain);
		INumber pointsToAward = res[0];
		INumber points = res[1];
		String receiptSystemNumber = transactionInfo.getSystemNumber();
		String receiptDate = transactionInfo.getTransactionTime().toStringFormatted("yyyyMMdd");
		int posNo = service.posNumber;
		// Unlike awardPoints, the fifth argument holds the unit count and the awarded points are
		// negated. For example, 3 units at 50 points each give 3 and -150, together with the
		// barcode of item 0.
		TPimLoyTransactionInfo pimTransactionInfo = new TPimLoyTransactionInfo(
				cardCode, receiptSystemNumber, receiptDate, posNo, points.asInt(), pointsToAward.negate().asInt(),
				(TDateTimeFactory.createDateTime()).getTime().getTime(), cardDetails.isCardOffline, transactionInfo.getItemProductDefaultBarcode(0));
		// The transaction is sent to the server at once. Archiving would not work here, because
		// archiveTransaction discards anything whose awarded points are zero or less, which covers
		// a redemption with a positive point price.
		final boolean bResult = true;
		sendTransaction(pimTransactionInfo, bResult);
		service.logMain.logEvent(Level.FINER, "<- giveFiscalPresent()");
	}

	private void awardPoints(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
		service.logMain.logEvent(Level.FINER, "-> awardPoints()");
		
		final String receiptSystemNumber = transactionInfo.getSystemNumber();                          // Numer systemowy transakcji
		final String receiptDate = transactionInfo.getTransactionTime().toStringFormatted("yyyyMMdd"); // Data transakcji
		// Scaling by 100 turns the receipt value into whole hundredths, so 12.34 becomes 1234.
		final INumber receiptTotalValue = transactionInfo.getTransactionValue().multiply(TNumbersFactory.HUNDRED);  // Wartość transakcji
		final INumber minAmountForAward = TNumbersFactory.createNumber(cardDetails.receiptMinAmount);               // Minimalna kwota
		INumber points;
		if(!cardDetails.isCardOffline) {
			// Points are the scaled value divided by receiptMinAmount, rounded down. For example,
			// 1234 / 500 gives 2 points, and a receipt below the minimum gives 0.
			points = receiptTotalValue.divide(minAmountForAward, 0, INumber.ROUNDING_MODE.DOWN);
		} else {
			// Offline cards earn zero points, so archiveTransaction later skips such a
			// transaction.
			points = TNumbersFactory.ZERO;
		}
		
		final int posNo = service.posNumber;                                                           // Numer kasy
		final TPimLoyTransactionInfo pimTransactionInfo = new TPimLoyTransactionInfo(
				cardCode, receiptSystemNumber, receiptDate, posNo, receiptTotalValue.asInt(), points.asInt(), (TDateTimeFactory.createDateTime()).getTime().getTime(), cardDetails.isCardOffline, null);
		// false routes the transaction to the offline repository instead of sending it to the
		// server now.
		final boolean bResult = false;
		sendTransaction(pimTransactionInfo, bResult);
		
		service.logMain.logEvent(Level.FINER, "<- awardPoints()");
	}

	/**
	 * @param pimTransactionInfo
	 * @param bResult true - wysłanie transakcji od razu do serwera, false - zapis do repozytorium off-line
	 * @throws ELoyaltyException
	 */
	private void sendTransaction(TPimLoyTransactionInfo pimTransactionInfo, boolean bResult) throws ELoyaltyException {
		if(bResult) {
			try {
				service.commClient.funAwardPoints(pimTransactionInfo);
			} catch (EPimLoyCommException ex) {
				throw new ELoyaltyException("Niepowodzenie podczas wydawania nagrody", ex);
			}
		} else {
			archiveTransaction(pimTransactionInfo);
		}
	}

	/**
	 * Shared by calculateDiscountChangedLines and giveFiscalPresent, so the same rules apply when
	 * the price is set and again at payment. Each failed check throws
	 * ELoyaltyFiscalPresentException with a message for the cashier. The offline and single-line
	 * checks come first because every later check reads item 0.
	 */
	static INumber[] validatePresentTransaction(ISaleTransactionInfo transactionInfo, IPimLoyCommClient.TPimCardDetails cardDetails, INumber timePoints, IEventJournal ev) throws ELoyaltyException {
		if( cardDetails.isCardOffline ) {
			throw new ELoyaltyFiscalPresentException("Brak połączenia. W tej chwili wydanie nagrody nie jest możliwe.");
		}
		if(transactionInfo.getItemsCount() != 1) {
			throw new ELoyaltyFiscalPresentException("Do paragonu może być przypisany tylko 1 prezent");
		}
		if(transactionInfo.isItemStorno(0)) {
			throw new ELoyaltyFiscalPresentException("Towar na pragonie został wystornowany");
		}
		if(!(transactionInfo.isItemPriceOpenOrOnlyDiscountFromCard(0))) {
			throw new ELoyaltyFiscalPresentException("Jako prezent nie może zostać wybrany produkt, który nie podlega rabatowaniu");
		}
		if(transactionInfo.isItemHasPackage(0)) {
			throw new ELoyaltyFiscalPresentException("Jako prezent nie może zostać wybrany tandem");
		}		
		if(transactionInfo.isItemGastroSet(0)) {
			throw new ELoyaltyFiscalPresentException("Jako prezent nie może zostać wybrany zestaw");
		}
		if(transactionInfo.isItemPrepaid(0)) {
			throw new ELoyaltyFiscalPresentException("Jako prezent nie może zostać wybrany prepaid");
		}
		if(transactionInfo.isItemPackage(0)) {
			throw new ELoyaltyFiscalPresentException("Jako prezent nie może zostać wybrane opakowanie");
		}

		INumber points = null;  // Liczba wydawanych sztuk prezentu
		// A fractional quantity below one counts as one unit (0.5 becomes 1). One above one is
		// rounded down (2.7 becomes 2). An integral quantity is used as it is.
		if(!transactionInfo.getItemQuantity(0).isIntegral()) {
			if(transactionInfo.getItemQuantity(0).compareTo(TNumbersFactory.ONE) == -1) {
				points = TNumbersFactory.ONE;
			} else if (transactionInfo.getItemQuantity(0).compareTo(TNumbersFactory.ONE) == 1) {
				points = TNumbersFactory.createNumber(transactionInfo.getItemQuantity(0).round(0, INumber.ROUNDING_MODE.DOWN));
			}
		} else {
			points = transactionInfo.getItemQuantity(0);
		}
		
		INumber[] res = new INumber[2];
		
		INumber pointsToAward = null;    // Liczba punktów wymagana dla wydania nagrody
		INumber actualReward = TNumbersFactory.ONE;
		
		// Liczba punktów zdefiniowana w opisie towaru (wpis "@csla:")
		String[] strings = transactionInfo.getItemProductDescriptionTab(0);
		if(strings == null) {
			throw new ELoyaltyFiscalPresentException("Towar nie posiada zdefiniowanej liczby punktów");
		}
		for(String str: strings) {
			if(str != null && !str.isEmpty() && str.trim().toLowerCase().startsWith("@csla:")) {
				ev.logEvent(Level.INFO, "Definicja punktów w towarze: " + str);
				// A line such as "@csla:50" splits into two parts and yields 50. "@csla:" yields a
				// single part and "@csla:5:0" yields three, so both are skipped and the scan
				// continues.
				String[] temp = str.split(":");
				if(!(temp.length == 2 && temp[1] != null && !temp[1].trim().isEmpty())) {
					continue;
				}
				try {
					pointsToAward = TNumbersFactory.createNumber(temp[1].trim());
					ev.logEvent(Level.INFO, "Rozparsowana liczba puktów: " + pointsToAward);
					break;
				} catch(NumberFormatException ex) {
					throw new ELoyaltyFiscalPresentException("Niepoprawny format liczby punktów przypisanych do towaru");
				}
			}
		}
		
		if(pointsToAward == null) {
			throw new ELoyaltyFiscalPresentException("Towar nie posiada zdefiniowanej liczby punktów");
		}
		
		// The required total is the per-unit price times the unit count. For example, 50 × 3 = 150
		// against a balance of 120 gives cpm 1 and throws, while a balance of exactly 150 passes.
		INumber realPointsToAward = pointsToAward.multiply(points);
		INumber realReward = points;
		int cpm = realPointsToAward.compareTo(timePoints);
		if(cpm == 1) {  // Więcej punktów wymaganych, niż dostępnych na koncie
			String msg = String.format("Brak wystarczającej liczby punktów na koncie.\n" +
					"Aktualny stan konta to: %d.\n" +
					"Wymagana liczba punktów to: %d.\n",
					timePoints.asInt(), realPointsToAward.asInt());
			throw new ELoyaltyFiscalPresentException(msg);
		}
		
		// The result layout is fixed: index 0 is the total points required and index 1 is the unit
		// count, and giveFiscalPresent relies on both.
		res[0] = realPointsToAward;
		res[1] = realReward;
		return res;
	}

	/**
	 * Stores earned points for later sending and returns without storing when the awarded points
	 * are zero or negative, as with offline cards or receipts below the minimum amount.
	 */
	private void archiveTransaction(TPimLoyTransactionInfo pimTransactionInfo) throws ELoyaltyException {
		service.logMain.logEvent(Level.FINER, "-> archiveTransaction()"
				+ " Zapis transakcji dla paragonu o numerze " + pimTransactionInfo.getReceiptSystemNumber()
				+ " do repozytorium off-line"
				);
		if(pimTransactionInfo.getAwardedPoints() <= 0) {
			service.logMain.logEvent(Level.FINER, String.format("Brak punktów do wysłania (%d pkt.). Transakcja nie zostanie zapisana/wysłana.",
					pimTransactionInfo.getAwardedPoints()));
			service.logMain.logEvent(Level.FINER, "<- archiveTransaction()");
			return;
		}
		// pimDb returns the name under which the transaction was saved; it is only logged here.
		String loyaltyFileName = service.pimDb.saveTransaction(pimTransactionInfo);
		service.logMain.logEvent(Level.FINER, "<- archiveTransaction()"
				+ " Zapisano pod nazwą: " + loyaltyFileName
				);
	}
	
	@Override
	public void notifyPaymentFormUsed(IPaymentForm.PaymentType paymentType, String customerCardCode, ILoyaltyDiscountSetter loyaltyDiscountSetter) {
		// Nie robimy nic
	}

	@Override
	public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter loyaltyDiscountSetter) {
		// Nie robimy nic
	}

	@Override
	public void clearRateDiscounts(ILoyaltyDiscountSetter arg0) throws ELoyaltyException {
		// Nie robimy nic - żadnych rabatów nie obsługujemy
	}

	@Override
	public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType arg0, INumber arg1) {
		// Zawsze zezwalamy
		return true;
	}

	@Override
	public boolean isDiscountRulesDisabled() {
		// Nie robimy nic - żadnych rabatów nie obsługujemy
		return false;
	}

	@Override
	public void setDiscountRulesDisabled(boolean arg0) {
		// Nie robimy nic - żadnych rabatów nie obsługujemy
	}

	@Override
	public void setIsCardDiscountDisabled(boolean arg0) {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
	}

	@Override
	public boolean isManualDiscountOverride() {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
		return false;
	}

	@Override
	public void setManualDiscount(IDiscount arg0) throws ELoyaltyException {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
	}

	@Override
	public IDiscount getManualDiscount() {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
		return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
	}

	@Override
	public boolean isManualDiscountSet() {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
		return false;
	}

	@Override
	public void setManualItemDiscount(int line, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom discountFrom) throws ELoyaltyException {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
	}

	@Override
	public void setRabatProcKDR(INumber rabat) throws ELoyaltyException {
		// Nie robimy nic - nie obsługujemy żadnych rabatów
	}

    /**
     * These members return fixed values: no online coupons, the same discount rule, no reload, and
     * web rule tables are ignored.
     */
    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public boolean isTheSameDiscountRule() {
        return true;
    }

    @Override
    public boolean reloadDiscountRule() {
        return false;
    }
    
    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] iWebLoyaltyDiscountRule) {
    }
    
	/**
	 * Immutable snapshot of one account read. The no-argument form carries zero points and null
	 * code and name, and is used when details are absent after a load.
	 */
	private class TPimLoyAccountInfo implements ILoyaltyAccountInfo {
		private final int points;                // Stan konta klienta
		private final String fullCardCode;
		private final String customerName;       // Nazwa posiadacza karty
		
		TPimLoyAccountInfo() {
			this.points = 0;
			this.fullCardCode = null;
			this.customerName = null;
		}
		
		TPimLoyAccountInfo(IPimLoyCommClient.TPimCardDetails cardDetails, String fullCardCode) {
			// The balance is derived from three server values. For example, an initial balance of
			// 100 plus a balance of 40 minus a realized balance of 30 gives 110 points.
			this.points = cardDetails.initialBalance + cardDetails.balance - cardDetails.realizedBalance;
			this.fullCardCode = fullCardCode;
			this.customerName = cardDetails.cardOwnerDescription;
		}
		
		/**
		 * History is always empty: an iterator over an empty struct array.
		 */
		@Override
		public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
			return UdrFactory.udrStructTab2ClosableIterator( new UdrStruct[] {} );
		}

		@Override
		public String getCustomerName() {
			return this.customerName;
		}

		@Override
		public JavaAwt_Image getCustomerPhoto(BlockingProgressListener bpl) throws ELoyaltyException {
			return null;
		}

		@Override
		public ILoyaltyMessage[] getMessage() {
			return new ILoyaltyMessage[]{};
		}

		@Override
		public INumber getPoints() {
			return TNumbersFactory.createNumber(points);
		}

		/**
		 * The fleet getters and flags below return empty strings, false, zero or null, because
		 * this account type carries no fleet data.
		 */
		@Override
		public String getFleetName() {
			return "";
		}

		@Override
		public String getFleetContract() {
			return "";
		}

		@Override
		public String getFleetCarLicencePlate() {
			return "";
		}

		@Override
		public String getFleetCarMileage() {
			return "";
		}

		@Override
		public String getFleetCarDriverName() {
			return "";
		}

		@Override
		public boolean isFleetPaymentCurrentLimit() {
			return false;
		}

		@Override
		public boolean isFleetCarLicencePlate() {
			return false;
		}

		@Override
		public boolean isFleetCarDriverName() {
			return false;
		}

		@Override
		public boolean getIsFleetMandatoryCarRegNo() {
			return false;
		}

		@Override
		public boolean getIsFleetMandatoryCarDriverName() {
			return false;
		}

		@Override
		public boolean getIsFleetMandatoryCarCounterValue() {
			return false;
		}

		@Override
		public boolean isCustomerPhoto() {
			return false;
		}

		@Override
		public boolean isPoints() {
			return true;
		}

		@Override
		public boolean isFleetContract() {
			return false;
		}

		@Override
		public INumber getFleetPaymentCurrentLimit() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public boolean isFleetCarMileage() {
			return false;
		}

		@Override
		public String getCustomerCardCode() {
			return fullCardCode;
		}

		@Override
		public boolean isFleetName() {
			return false;
		}

		@Override
		public String getServiceName() {
			return "PIM";
		}

		@Override
		public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
			return ILoyaltyAccountInfo.ILoyaltyServiceType.Pim;
		}

		@Override
		public boolean isSaleLimitInfo() {
			return false;
		}

		@Override
		public IStoreChainSaleLimitInfo getSaleLimitInfo() {
			return null; 
		}
		
	}
	
	/**
	 * Card data handed to the POS. The no-argument form has empty codes and a null validUntil, so
	 * isValidUntil reports false.
	 */
	private class TPimLoyCardInfo implements ICustomerCardInfo {
		private IDateTime validUntil = null;          // Data ważności karty, null -> nieznana
		private final String fullCardCode;            // Pełny kod karty
		private final String customerCode;            // Kod klienta (kod karty bez trzech pierwszych znaków)
		
		TPimLoyCardInfo() {
			this.fullCardCode = "";
			this.customerCode = "";
		}
		
		/**
		 * For offline cards the server date is unknown, so validity is set to today plus two
		 * years. An invalid date such as 29 February two years on falls back to today.
		 */
		TPimLoyCardInfo(IPimLoyCommClient.TPimCardDetails details, String fullCardCode) {
			if(details.isCardOffline) {
				IDateTime curDateTime = TDateTimeFactory.createDateTime();
				try {
					this.validUntil = TDateTimeFactory.createDateTime(curDateTime.getYear() + 2, curDateTime.getMonth(), curDateTime.getDay());
				} catch(EInvalidDateTimeException ex) {
					this.validUntil = curDateTime;   // Na wypadek 29 luty + 2 lata = 1 marzec
				}
			} else {
				this.validUntil = details.validityDate;
			}
			this.fullCardCode = fullCardCode;
			// Drops the first three characters, so "1234567890" gives "4567890". The session
			// builds this form only from a code that passed verifyCardCode, so the code always has
			// 10 characters.
			this.customerCode = fullCardCode.substring(3);
		}
		
		@Override
		public String getCardCode() {
			return fullCardCode;
		}

		@Override
		public IDateTime getValidUntil() {
			return this.validUntil;
		}

		@Override
		public boolean isValidUntil() {
			return (validUntil != null);
		}

		@Override
		public String getCustomerCode() {
			return customerCode;
		}

		@Override
		public UdrIdentifier getCustomerAccountId() {
			return null;
		}

		@Override
		public UdrIdentifier getCustomerAccountMotherId() {
			return null;
		}

	}

}
