/*
 * Keeps one fleet-card customer's state for a sale and takes it through card registration,
 * repricing, verification and completion. A constructor registers the card.
 * processCardQueryRequest asks the fleet server, or, with cashier consent, rebuilds the same
 * answer from the local fleet database when the chip card carries customer data. It then checks
 * locks and limit and finds or creates the matching customer record. calculateDiscount and
 * calculateDiscountChangedLines rewrite item prices from the customer's restriction groups and
 * record spot-based changes in spotChanges. transactionVerify checks limit, mandatory fields and
 * items, then sends the receipt online or stores it offline, and receiptCompleted cancels it if
 * the sale fails.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.fleetinterface.EFleetInterfaceException;
import pl.com.galnolix.fleetinterface.IFleetCustomer;
import pl.com.galnolix.fleetinterface.IFleetDb;
import pl.com.galnolix.fleetinterface.IFleetReceiptInfo;
import pl.com.galnolix.fleetinterface.IFleetReceiptItem;
import pl.com.galnolix.fleetinterface.IFleetRestriction;
import pl.com.galnolix.fleetinterface.IFleetServerListener;
import pl.com.galnolix.fleetinterface.IFleetSpotPrice;
import pl.com.galnolix.fleetinterface.TFleetCardFormatParser;
import pl.com.galnolix.fleetinterface.TRFleetCardQueryAnswer;
import pl.com.galnolix.fleetinterface.TRFleetCustomer;
import pl.com.galnolix.fleetinterface.TRFleetReceiptInfo;
import pl.com.galnolix.fleetinterface.TRFleetReceiptItem;
import pl.com.galnolix.fleetinterface.TRFleetResult;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements ILoyaltyCustomerSession for fleet cards. Many interface members for manual discounts,
 * coupons and payment forms are empty or return fixed values. The real work sits in the card
 * query, the repricing methods, transactionVerify and receiptCompleted. The offline sender thread
 * is paused during registration. It is resumed only in registration's failure paths and in
 * receiptCompleted's finally block.
 */
public class TFleetLoyaltyCustomerSession implements ILoyaltyCustomerSession {

    /**
     * When false, findRestrictionGroupPCFlota skips its second pass, which matches a product
     * group's external id against the group code. Only the id pass and the name pass then remain.
     */
    private static boolean USE_EXTERNAL_ID = false;
    /**
     * When true, calculateChangedLinesUTA also runs checkUTAItemOnline2OAS in online 2OAS mode.
     * Items without a code are then reported instead of being left undiscounted.
     */
    private static boolean REFUSE_ONLINE2OAS_NO_UTA_ITEMS = false;
    /**
     * Default expiry for customer cards that carry none. Each constructor sets it once, and it
     * stays null if the constant date cannot be built.
     */
    private final IDateTime VALID_UNTIL;
    /**
     * Chip-card data from the pinpad, null when the session was opened from a plain card code.
     * isCustomerInfoOnIccCard, the offline decoder, findCustomer and checkUTAItem all test it for
     * null.
     */
    private final IPinpad.IPinpadVerifyInfo pinpadVerifyInfo;
    /**
     * Owning service. It supplies configuration flags, the fleet server client, the local fleet
     * database, data sources, UI, log and the shared map of already sent receipts.
     */
    private final TFleetLoyaltyService service;
    // wynik rejestracji karty i weryfikacji jej przydatności dla transakcji
    private boolean isAccepted = false;
    /**
     * Message kept when isAccepted is false, taken from the exception thrown during registration.
     */
    private String rejectionReason = "";
    /**
     * Card code copied into the receipt. For chip cards it is the PAN reported by the pinpad.
     */
    private String cardCode = "";
    /**
     * Customer code from the accepted card query answer, exposed through getFleetId.
     */
    private String fleetId = ""; // Identyfikator firmy nadawany przez system flotowy
    /**
     * Magnetic tracks passed to the card query and copied into the receipt. The code-only
     * constructor leaves all three empty, and the chip constructor fills the first two from the
     * pinpad.
     */
    private String cardTrack1 = "";
    private String cardTrack2 = "";
    private String cardTrack3 = "";
    // komunikaty od serwera flotowego
    private IFleetServerListener.ICardQueryAnswer cqAns = null;
    /**
     * Answer to the transaction end request. It is non-null only after the server accepted an
     * online send, and receiptCompleted uses its transaction id to cancel.
     */
    private IFleetServerListener.ITransactionEndAnswer teAns = null;
    /**
     * Repository name returned when a receipt is stored offline. receiptCompleted removes that
     * entry if the sale fails.
     */
    private String repAns = null; // Przy transakcji off-line zwracany jest id
    // transakcji w repozytorium
    boolean online = true; // Obsługa klienta w trybie online lub offline
    // informacje o rabatach flotowych tego klienta
    private IFleetRestriction cliRestriction;
    /**
     * Spending limit from the card query, starting at zero. checkTransactionValue rejects any
     * receipt total equal to or above it.
     */
    private INumber cliLimit;
    private ICustomerCardInfo cliCardInfo;
    /**
     * Account info built by findCustomer. checkTransactionMandatories reads its mandatory
     * car-field flags.
     */
    private ILoyaltyAccountInfo cliAccountInfo;
    private ICustomer cliCustomer;
    // zmiany cen SPOT dla towarów
    private final HashMap<Integer, TSpotChangeInfo> spotChanges;

    /**
     * Registers a card given by its code, with no pinpad data. Any failure in
     * processCardQueryRequest becomes isAccepted false plus rejectionReason instead of being
     * thrown. Callers must therefore test isAccepted after construction.
     */
    TFleetLoyaltyCustomerSession(TFleetLoyaltyService service, String cardCode, boolean recognizedCard) {
        service.log.logEvent(Level.INFO, "-> TFleetLoyaltyCustomerSession()");
        this.service = service;
        cliRestriction = null;
        cliLimit = TNumbersFactory.ZERO;
        cliCardInfo = null;
        cliAccountInfo = null;
        cliCustomer = null;
        spotChanges = new HashMap<Integer, TSpotChangeInfo>();

        pinpadVerifyInfo = null;
        IDateTime dt = null;
        try {
            // Builds the fallback card expiry. A failure is only logged and leaves VALID_UNTIL
            // null.
            dt = TDateTimeFactory.createDateTime(2040, 12, 31);

        } catch (EInvalidDateTimeException e) {
            service.log.logEvent(Level.SEVERE, e.getMessage(), e);
        }
        VALID_UNTIL = dt;

        try {

            // The inner catch records the rejection and the outer one only logs. Nothing thrown by
            // registration escapes the constructor.
            try {
                this.cardCode = cardCode;
                // The field is set before the query runs, so it holds the scanned code even when
                // registration fails. isAccepted becomes true only if the query returns without
                // throwing.
                processCardQueryRequest(cardCode);
                isAccepted = true;
            } catch (Exception ex) {
                isAccepted = false;
                rejectionReason = ex == null ? "Błąd podczas rejestracji karty flotowej" : ex.getMessage();
            }
            service.log.logEvent(Level.INFO, "<- TFleetLoyaltyCustomerSession()");
        } catch (Throwable ex) {
            service.log.logEvent(Level.SEVERE, "<-! TFleetLoyaltyCustomerSession() " + ex.getMessage(), ex);
        }
    }

    // Konstruktor dla karty chipowej
    TFleetLoyaltyCustomerSession(TFleetLoyaltyService service, IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean ok) {
        // Registers a chip card read by the pinpad. pinpadVerifyInfo must be non-null, since
        // getCardExpiry is called on it outside any try block. The card's expiry is used when
        // present, otherwise the fixed default. Failures are recorded in isAccepted and
        // rejectionReason as in the other constructor.
        service.log.logEvent(Level.INFO, "-> TFleetLoyaltyCustomerSession()");
        this.service = service;
        cliRestriction = null;
        cliLimit = TNumbersFactory.ZERO;
        cliCardInfo = null;
        cliAccountInfo = null;
        cliCustomer = null;
        spotChanges = new HashMap<Integer, TSpotChangeInfo>();

        this.pinpadVerifyInfo = pinpadVerifyInfo;
        if (pinpadVerifyInfo.getCardExpiry() == null) {
            IDateTime dt = null;
            try {
                dt = TDateTimeFactory.createDateTime(2040, 12, 31);

            } catch (EInvalidDateTimeException e) {
                service.log.logEvent(Level.SEVERE, e.getMessage(), e);
            }
            VALID_UNTIL = dt;
        } else {
            VALID_UNTIL = pinpadVerifyInfo.getCardExpiry();
        }

        try {

            try {
                cardCode = pinpadVerifyInfo.getCardPAN();
                cardTrack1 = pinpadVerifyInfo.getTrack1();
                cardTrack2 = pinpadVerifyInfo.getTrack2();
                // No third track comes from the pinpad, so it is sent empty.
                cardTrack3 = "";
                processCardQueryRequest(pinpadVerifyInfo.getCardPAN());
                isAccepted = true;
            } catch (Exception ex) {
                isAccepted = false;
                rejectionReason = ex == null ? "Błąd podczas rejestracji karty flotowej" : ex.getMessage();
            }
            service.log.logEvent(Level.INFO, "<- TFleetLoyaltyCustomerSession()");
        } catch (Throwable ex) {
            service.log.logEvent(Level.SEVERE, "<-! TFleetLoyaltyCustomerSession() " + ex.getMessage(), ex);
        }
    }

    /**
     * Registers the card and fills cqAns, online, cliRestriction, cliLimit, fleetId and, through
     * findCustomer, the card and account info. Every problem surfaces as ELoyaltyException. Fleet
     * interface errors and unexpected throwables are wrapped into it.
     */
    private void processCardQueryRequest(String cardCode) throws ELoyaltyException {
        service.log.logEvent(Level.INFO, "(processCardQueryRequest) Przetwarzanie karty o kodzie " + cardCode);
        // An unrecognised code is rejected before any network call and before the thread pause, so
        // no unpause is needed on this path.
        if (!service.verifyCardCode(cardCode)) { // Czy serwis rozpoznaje tę kartę jako kartę tego systemu flotowego
            throw new ELoyaltyException("To nie jest karta tego systemu flotowego.");
        }
        try {
            // Pauses the offline sender thread. The catch blocks below release it on failure. On
            // success it stays paused until receiptCompleted runs.
            service.fleetOffLineThread.pause(true);
            try {
                try {
                    // Online attempt. Success marks the session online, so transactionVerify will
                    // send the receipt instead of storing it.
                    cqAns = service.fleetServiceClient.cardQueryRequest(service.shopNo, service.posNo, cardCode, cardTrack1, cardTrack2, cardTrack3);
                    online = true;
                } catch (EFleetInterfaceException e) {
                    // The offline fallback needs both the configuration flag and customer data on
                    // the chip card. Otherwise the interface error is rethrown and wrapped into
                    // ELoyaltyException by the catch further below.
                    if (!service.cfgOfflineTransactionAllowed || !isCustomerInfoOnIccCard()) {
                        throw e;
                    }

                    String message = e.getMessage() + "\nW trybie offline nie można sprawdzić limitu, ważności umowy i ważności karty."
                            + "\n\nCzy chcesz zrealizować tę transakcję w trybie offline?";
                    // The cashier must answer YES to go on offline. Any other answer ends
                    // registration with a rejection.
                    if (service.ui.showQuestion("Nie udała się operacja online ", message) != IUiToolkit.AnswerType.YES) {
                        throw new ELoyaltyException("Karta nie została zarejestrowana.\n"
                                + "Nie udała się transakcja online, a użytkownik zrezygnował z transakcji offline.");
                    }
                    // Rebuilds the answer locally. online false makes transactionVerify archive
                    // the receipt instead of sending it.
                    this.cqAns = processCardQueryRequestOffline(cardCode);
                    online = false;
                }

                // Online and offline answers go through the same result, lock and limit checks.
                if (cqAns.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok) {
                    throw new ELoyaltyException(cqAns.getResult().getResultMessage());
                }
                if (cqAns.getCustomer().getIsCardLocked()) {
                    throw new ELoyaltyException("Ta karta flotowa jest zablokowana.");
                }
                if (cqAns.getCustomer().getIsContractLocked()) {
                    throw new ELoyaltyException("Ten klient flotowy nie ma podpisanej aktualnej umowy.");
                }
                // A limit of zero or below rejects the card. For example, a remaining limit of
                // 0.00 stops registration here.
                if (!cqAns.getCustomer().getPaymentCurrentLimit().isPositive()) {
                    throw new ELoyaltyException("Wyczerpany limit zakupów na tę kartę flotową.");
                }
                // cqAns do użytku wewnętrznego
                cliRestriction = cqAns.getRestriction();
                // Kept for checkTransactionValue, which compares each receipt total against it.
                cliLimit = cqAns.getCustomer().getPaymentCurrentLimit();
                // findCustomer runs before fleetId is set. If it throws, fleetId stays empty and
                // the ELoyaltyException catch below releases the pause.
                findCustomer(cqAns.getCustomer(), cqAns.getRestriction(), cardCode, online);
                fleetId = cqAns.getCustomer().getCustomerCode(); // Jednoznaczny identyfikator firmy nadawany przez system flotowy
            } catch (EFleetInterfaceException e) {
                // Interface errors raised while reading the answer, or rethrown from the online
                // attempt, become ELoyaltyException here. They then reach the unpause below.
                throw new ELoyaltyException(e.getMessage(), e);
            }
        } catch (ELoyaltyException e) {
            // Only failure paths release the pause in this method, so a registered session keeps
            // the sender paused.
            service.fleetOffLineThread.pause(false);
            throw e;
        } catch (Throwable e) {
            service.fleetOffLineThread.pause(false);
            throw new ELoyaltyException("Wystąpił poważny błąd podczas przetwarzania transakcji flotowej. " + e.getMessage());
        }
    }

    // Wykonuje to wszystko co serwer odpowiedziałby na wysłaną przez sieć kasową prośbę
    // o rejestracji karty.
    // Zwraca wynik rejestracji jako dane serwera flotowego na rejestrację karty
    private IFleetServerListener.ICardQueryAnswer processCardQueryRequestOffline(String cardCode) throws ELoyaltyException {
        // Builds the card query answer locally in steps, each of which can reject with
        // ELoyaltyException. All three local databases must be fresh, the card must not be
        // stoplisted, and its restriction level must be decoded and resolved. Customer data is
        // taken from the chip card when present, and the returned result code is always Ok.
        TRFleetResult result;
        IFleetCustomer customer = null;
        IFleetRestriction restriction = null;
//
// Sprawdzanie aktualności baz restrykcji, stoplisty i SPOTów
//
        validateDb(service.fleetDb.resGetRestrictionsTime(), "restrykcji");
        // Restrictions, stoplist and spot prices are each checked by validateDb. A database never
        // loaded, or older than the configured number of days, blocks offline registration.
        validateDb(service.fleetDb.stGetStoplistTime(), "kart zablokowanych");
        validateDb(service.fleetDb.spGetSpotPricesTime(), "cen SPOT");
//
// Sprawdzanie stoplisty i rozkodowywanie karty.
// Wynikiem jest poziom restrykcji określony przez kartę.
//
        if (service.fleetDb.stIsCardCodeStoplisted(cardCode)) {
            // A stoplisted code is refused before any decoding, whatever data the chip card holds.
            throw new ELoyaltyException(String.format("Ta karta (o kodzie \"%s\") jest zablokowana!", cardCode));
        }
        IFleetDb.ICardInfo cardInfo;
        // A non-empty first restriction level from the pinpad is used directly, with an empty card
        // format name. Otherwise the code is decoded with the card format table, and a null result
        // means no format matched.
        if ((pinpadVerifyInfo != null) && (pinpadVerifyInfo.getRestrictionLevel1().length() != 0)) {
            // Dane dla rozkodowania karty pochodzą z bufora pinpada
            cardInfo = new TCardInfo(pinpadVerifyInfo.getRestrictionLevel1(), "");
        } else {
            // Dane dla rozkodowania karty pochodzą z tablicy formatów kart z bazy danych
            String[] cardFormats = service.fleetDb.fmGetCardFormats();
            try {
                cardInfo = TFleetCardFormatParser.getCardInfo(cardCode, cardFormats);
            } catch (EFleetInterfaceException e) {
                throw new ELoyaltyException(e.getMessage(), e);
            }
            if (cardInfo == null) {
                throw new ELoyaltyException("Ta karta nie jest obsługiwana przez system flotowy!");
            }
        }
//
// Weryfikacja restrykcji
//
// Gdy poziomu restrykcji z karty nie ma w bazie restrykcji,
// można użyć domyślnego poziomu restrykcji.
//
        restriction = service.fleetDb.resGetRestrictionByLevel(cardInfo.getRestrictionLevel());
        // A restriction found by the card's level is used as is. If none is found and the level is
        // empty, the lookup just made was already the default lookup by empty string, so
        // registration fails at once.
        if (restriction == null) {
            if (cardInfo.getRestrictionLevel().length() == 0) {
                throw new ELoyaltyException(
                        "Tej karty nie można zarejestrować.\n\n"
                        + "Nie można wybrać poziomu restrykcji dla tego klienta. Na karcie nie ma zapisanego poziomu restrykcji, "
                        + "a w systemie flotowym nie zdefiniowano domyślnego poziomu restrykcji.");
            }
            // For a non-empty level that is not defined, the default level is looked up by empty
            // string. Registration fails if it is missing too.
            IFleetRestriction defaultRestriction = service.fleetDb.resGetRestrictionByLevel("");
            if (defaultRestriction == null) {
                String message = String.format("Tej karty nie można zarejestrować.\n\n"
                        + "Na karcie jest zapisany poziom restrykcji \"%s\", "
                        + "a w systemie flotowym nie ma takiego poziomu zdefiniowanego. W związku z tym nie można temu klientowi przydzielić takich "
                        + "restrykcji, jakie są przypisane do jego karty. Ponadto w systemie nie ma zdefiniowanego domyślnego poziomu restrykcji, aby można było z niego skorzystać.",
                        cardInfo.getRestrictionLevel());
                throw new ELoyaltyException(message);
            }
            String message = String.format("Na karcie jest zapisany poziom restrykcji \"%s\", "
                    + "a w systemie flotowym nie ma takiego poziomu zdefiniowanego.\n\nCzy chcesz użyć domyślnego poziomu restrykcji?",
                    cardInfo.getRestrictionLevel());
            // Using the default level needs cashier consent. For example, card level "3" undefined
            // with a default present leads to this question, and any answer but YES rejects the
            // card.
            if (service.ui.showQuestion("Problem z restrykcjami tego klienta", message) != IUiToolkit.AnswerType.YES) {
                throw new ELoyaltyException("Tej karty nie można zarejestrować.\n\n"
                        + "W systemie nie ma poziomu restrukcji przypisanego do tej karty, a kasjer nie zdecydował się użyć domyślnego poziomu restrykcji.");
            }
            // From here on the default restriction stands in for the card's own level in the
            // returned answer.
            restriction = defaultRestriction;
        }
//
// Przygotowanie danych klienta
//
        IDateTime validUntil = null;
        try {
            TDateTimeFactory.createDateTimeUnified("20991231235959999");
        } catch (Exception e) {
        }
        // The offline limit starts from the configured value. It is replaced by the chip card's
        // limit when the card holds customer data.
        INumber limit = TNumbersFactory.createNumber(service.cfgOfflineLimit);
        // Without chip data the card code doubles as customer code and the other customer fields
        // stay empty.
        String customerCode = cardCode;
        String customerName = "";
        String customerNameShort = "";
        String customerNip = "";
        String customerCity = "";
        String customerStreet = "";
        String customerPostalCode = "";
        String customerPhoneNo = "";
        String customerEmail = "";
        String fleetName = "";
        String fleetInfo = "";
        String carLicensePlateNo = "";
        String carDriverName = "";
        boolean mandatoryCarRegNo = false;
        boolean mandatoryCarDriverName = false;
        boolean mandatoryCarCounterValue = false;

        // The only caller reaches this method after this same test passed, so the pinpad customer
        // data is used in practice.
        if (isCustomerInfoOnIccCard()) {
            // Rozszerzone dane klienta pochodzą z bufora pinpada
            validUntil = pinpadVerifyInfo.getCardExpiry();
            limit = pinpadVerifyInfo.getLimit();
            customerCode = pinpadVerifyInfo.getCustomerCode();
            customerName = pinpadVerifyInfo.getCustomerName();
            customerNameShort = pinpadVerifyInfo.getCustomerNameShort();
            customerNip = pinpadVerifyInfo.getCustomerNip();
            customerCity = pinpadVerifyInfo.getCustomerCity();
            customerStreet = pinpadVerifyInfo.getCustomerStreet();
            customerPostalCode = pinpadVerifyInfo.getCustomerPostalCode();
            customerPhoneNo = pinpadVerifyInfo.getCustomerPhoneNo();
            customerEmail = pinpadVerifyInfo.getCustomerEmail();
            fleetName = pinpadVerifyInfo.getFleetName();
            // Fleet info is not read from the card, so fixed placeholder text marks the customer
            // as offline.
            fleetInfo = "(offline - brak danych)";
            carLicensePlateNo = pinpadVerifyInfo.getCarLicensePlateNo();
            carDriverName = pinpadVerifyInfo.getCarDriverName();
            mandatoryCarRegNo = pinpadVerifyInfo.isMandatoryCarRegNo();
            mandatoryCarDriverName = pinpadVerifyInfo.isMandatoryCarDriverName();
            mandatoryCarCounterValue = pinpadVerifyInfo.isMandatoryCarCounterValue();
        }
//        
// Dane klienta
//
        customer = new TRFleetCustomer(
                "",
                "",
                customerCode,
                customerName,
                customerNameShort,
                customerNip,
                customerCity,
                customerStreet,
                customerPostalCode,
                customerPhoneNo,
                customerEmail,
                validUntil,
                limit,
                limit,
                fleetName,
                fleetInfo,
                carLicensePlateNo,
                carDriverName,
                mandatoryCarRegNo,
                mandatoryCarDriverName,
                mandatoryCarCounterValue,
                "",
                false,
                false
        );
//
// Zwrócenie wyniku.
//
        result = new TRFleetResult(IFleetServerListener.EResultCode.Ok, "OK");

        // Wraps the Ok result, customer and resolved restriction in a card query answer.
        // processCardQueryRequest then handles online and offline answers alike.
        return new TRFleetCardQueryAnswer(
                result, customer, restriction);
    }

    /**
     * Rejects a local database whose load time plus cfgOfflineRestrictionsValidDays days lies
     * before now. For example, loaded on the 1st at 08:00 with 7 days allowed, it is usable until
     * the 8th at 08:00 and rejected after. A null time means the database was never loaded.
     */
    private void validateDb(IDateTime dbDateTime, String dbType) throws ELoyaltyException {
        IDateTime dateTimeNow = TDateTimeFactory.createDateTime();
        // Days are added to a duplicate, leaving dbDateTime itself for the age shown in the
        // message.
        IDateTime dbDateTimeValidUntil = dbDateTime==null? null : dbDateTime.duplicate();
        if (dbDateTimeValidUntil != null) {
            dbDateTimeValidUntil.addDays(service.cfgOfflineRestrictionsValidDays);
        }
        // The null check comes after the duplicate step, which guards against null itself, so a
        // missing database reaches this message.
        if (dbDateTime==null) {
            throw new ELoyaltyException("Brak bazy "+dbType+". Nie została ona nigdy odczytana z serwera floty.");
        }
        // Equal times still count as valid; only an expiry strictly before now is rejected.
        if (dbDateTimeValidUntil.compareTo(dateTimeNow) < 0) {
            String message = String.format(
                    "Baza "+dbType+" jest nieaktualna.\n\n"
                    + "Baza jest z dnia: \t%s\nTermin ważności: \t%d dni\nUpłynął: \t\t%s\n",
                    dbDateTime.toStringFormatted("dd-MM-yyyy HH:mm"), service.cfgOfflineRestrictionsValidDays,
                    dbDateTimeValidUntil.toStringFormatted("dd-MM-yyyy HH:mm"));

            throw new ELoyaltyException(message);
        }
    }

    // Wyszukiwanie wskazanego kontrahenta flotowego w tablicy klientów PC-Market.
    // Jeżeli nie istnieje, to zostaje tam dołączony.
    private void findCustomer(IFleetCustomer custer, IFleetRestriction rest, String cardCode, boolean online) throws ELoyaltyException {
        // Finds the sale system's customer for the fleet customer and builds cliCardInfo and
        // cliAccountInfo. customerCard comes from the fleet customer code, scannedCard from the
        // code actually read. For PCFlota the customer is found by fleet id; for the other type it
        // is found by card. Missing cards or customers of that other type are added to the
        // customer data source.
        service.log.logEvent(Level.INFO, "Wyszukiwanie kontrahenta o kodzie " + custer.getCustomerCode());
        // Built from the fleet customer code, which may differ from the scanned card code.
        ICustomerCard customerCard = TCustomersFactory.createCustomerCard(custer.getCustomerCode(),
                service.cardFormatDataSource, service.customerDataSource);

        // Gdy karta nie ma daty ważności, ustawiamy datę domyślną.
        if (customerCard.isValidUntil() == false) {
            customerCard.setValidUntil(VALID_UNTIL);
        }

        // Card for the code actually read. It is the card added to the customer when its code
        // differs from customerCard's.
        ICustomerCard scannedCard = TCustomersFactory.createCustomerCard(cardCode,
                service.cardFormatDataSource, service.customerDataSource);
        // W przypadku karty chipowej datę ważności podajemy z karty, tzn. z pinpada.
        if (pinpadVerifyInfo != null) {
            if (pinpadVerifyInfo.getCardExpiry() != null) {
                scannedCard.setValidUntil(pinpadVerifyInfo.getCardExpiry());
            }
        }
        // W pozostałych przypadkach ustawiamy datę domyślną
        if (scannedCard.isValidUntil() == false) {
            scannedCard.setValidUntil(VALID_UNTIL);
        }
        // Both cards become valid from now. Either may be written into the customer record below.
        customerCard.setValidFrom(TDateTimeFactory.createDateTime());
        scannedCard.setValidFrom(TDateTimeFactory.createDateTime());

        try {
            // For PCFlota an empty fleet customer code stops the sale. Otherwise the customer is
            // read by fleet id, and a failed read lands in the ECustomerException handler below.
            if (service.fleetType == TFleetLoyaltyService.FleetType.PCFlota) {
                String fleetId = custer.getCustomerCode();
                if (fleetId.equals("")) {
                    throw new ELoyaltyException("Transakcja nie może być zrealizowana.\n\n"
                            + "Brak identyfikatora flotowego w odebranym pakiecie. ");
                }
                cliCustomer = service.customerDataSource.readCustomerByFleetId(fleetId);
                service.log.logEvent(Level.INFO, "Znaleziono klienta serwisu PC-FLOTA: " + cliCustomer.getName());
            } else { // service.fleetType == FleetType.UTA
                // The customer is read through the fleet customer's card. When the scanned code
                // differs, the scanned card is added unless the customer already lists that code.
                cliCustomer = service.customerDataSource.readCustomerByCard(customerCard);
                service.log.logEvent(Level.INFO, "Znaleziono klienta serwisu UTA: " + cliCustomer.getName());
                // Zeskanowana karta różni się od karty kontrahenta - dopisujemy ją, jeśli kontrahent jej jeszcze nie ma.
                if (!customerCard.getCardCode().equals(scannedCard.getCardCode())) {
                    boolean foundInCustomerCards = false;
                    int cardCount = cliCustomer.getCardCount();
                    for (int i = 0; i < cardCount; i++) {
                        if (cliCustomer.getCard(i).getCardCode().equals(cardCode)) {
                            foundInCustomerCards = true;
                            break;
                        }
                    }
                    if (foundInCustomerCards == false) {
                        UdrIdentifier id = TUdrIdFactory.createIdFactory().createNullIdentifier();
                        // The new card is linked to the customer's first account when one exists,
                        // otherwise to a null identifier.
                        if (cliCustomer.getAccoountCount() > 0) {
                            id = cliCustomer.getAccount(0).getId();
                        }
                        scannedCard.setAccountId(id);
                        service.log.logEvent(Level.INFO, "Dodawanie karty: " + scannedCard.getCardCode());
                        // The customer is written back at once, before the sale goes on.
                        cliCustomer.addCard(scannedCard);
                        service.customerDataSource.writeCustomer(cliCustomer);
                        service.log.logEvent(Level.INFO, "Dodawanie karty OK.");
                    } 
                }
            }
        } catch (ECustomerException e) {
            // A customer not found by fleet id ends PCFlota registration; no record is created.
            if (service.fleetType == TFleetLoyaltyService.FleetType.PCFlota) {
                throw new ELoyaltyException("Transakcja nie może być zrealizowana.\n\n"
                        + "Nie rozpoznano kontrahenta flotowego. ");
            } else { // UTA
                // For the other type, a new customer is created only when online or when the chip
                // card carries customer data. Offline without chip data, the sale is refused.
                if (online || isCustomerInfoOnIccCard()) {
                    try {
                        String message = "Nie znaleziono klienta o takim kodzie karty. Wprowadzanie klienta do bazy.";
                        service.log.logEvent(Level.INFO, message);
                        // Fields of the new customer come from the fleet customer answer. The
                        // record is flagged both as customer and as retail customer.
                        cliCustomer = TCustomersFactory.createCustomer();
                        cliCustomer.setName(custer.getNameLong());
                        cliCustomer.setAbbrevName(custer.getNameShort());
                        cliCustomer.setCity(custer.getCity());
                        cliCustomer.setCustomer(true);
                        cliCustomer.setExternalId(custer.getCKU());
                        cliCustomer.setNip(custer.getNip());
                        cliCustomer.setRetailCustomer(true);
                        cliCustomer.setStreet(custer.getStreet());
                        cliCustomer.setZIPCode(custer.getPostalCode());
                        cliCustomer.setPhoneNumber(custer.getPhoneNo());

                        // The account link follows the same rule as above. customerCard is always
                        // added, and scannedCard is added too when its code differs from the fleet
                        // customer code.
                        UdrIdentifier id = TUdrIdFactory.createIdFactory().createNullIdentifier();
                        if (cliCustomer.getAccoountCount() > 0) {
                            id = cliCustomer.getAccount(0).getId();
                        }
                        customerCard.setAccountId(id);
                        cliCustomer.addCard(customerCard);
                        if (!cardCode.equals(custer.getCustomerCode())) {
                            // Kod zeskanowanej karty różni się od kodu kontrahenta - dopisujemy również tę kartę.
                            scannedCard.setAccountId(id);
                            cliCustomer.addCard(scannedCard);
                        }
                        service.customerDataSource.writeCustomer(cliCustomer);
                        service.log.logEvent(Level.INFO, "Wprowadzanie OK.");
                    } catch (ECustomerException ex) {
                        String message = String.format("Błąd dodania klienta flotowego \"%s\" do bazy.\n%s",
                                custer.getNameLong(), ex.getMessage());
                        service.log.logEvent(Level.SEVERE, message);
                        throw new ELoyaltyException(message, ex);
                    }
                } else {
                    throw new ELoyaltyException("Transakcja nie może być zrealizowana w trybie offline.\n\n"
                            + "Brak kontrahenta w bazie dla kodu karty \"" + cardCode + "\". "
                            + "Nie posłużono się kartą elektroniczną lub nie ma na niej danych klienta pozwalających na założenie go w bazie.");
                }
            }
        }
        // Tworzymy cliCardInfo
        cliCardInfo = new TFleetCustomerCardInfo(customerCard.getCardCode(), customerCard.getCustomerCode(),
                cardCode, scannedCard.getValidUntil());

        // Tworzymy cliAccountInfo
        cliAccountInfo = new TFleetLoyaltyAccountInfo(service.fleetType, customerCard.getCardCode(), customerCard.getCustomerCode(),
                cliCustomer, custer, rest, pinpadVerifyInfo);
    }

    /**
     * True only for a chip session whose pinpad data has both a customer code and a name. It gates
     * both the offline fallback and customer creation while offline.
     */
    private boolean isCustomerInfoOnIccCard() {
        return (pinpadVerifyInfo != null
                && (pinpadVerifyInfo.getCustomerCode().length() != 0)
                && (pinpadVerifyInfo.getCustomerName().length() != 0));
    }

//
// Implementacja ILoyaltyCustomerSession
//
    /**
     * Utworzyć sesję odpowiedzialną za naliczanie punktów
     *
     */
    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier cashDeskId, ISaleTransactionInfo transaction) {
        // Returns a new TFleetLoyaltyPointsSession on every call, ignoring the cash desk and
        // transaction arguments.
        return new TFleetLoyaltyPointsSession();
    }

    /**
     * @return nazwa klienta
     *
     */
    @Override
    public String getCustomerName() throws ELoyaltyException {
        // Prefers the long name from the card query, then the short name, then the stored
        // customer's name. Names that are blank after trimming count as empty. Relies on cqAns,
        // and in the last case on cliCustomer, set by registration.
        String res;
        if (cqAns.getCustomer().getNameLong().trim().length() != 0) {
            res = cqAns.getCustomer().getNameLong();
        } else {
            if (cqAns.getCustomer().getNameShort().trim().length() != 0) {
                res = cqAns.getCustomer().getNameShort();
            } else {
                res = cliCustomer.getName();
            }
        }
        return res;
    }

    /**
     * @return identyfikator płatnika nadawany przez system flotowy.
     */
    public String getFleetId() {
        // Stays empty until registration has passed findCustomer.
        return fleetId;
    }

    /**
     * @return domyślny rabat dla klienta jeśli zalogowany
     *
     */
    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // Always zero. Fleet prices come from calculateDiscount, not from a default rate.
        return TNumbersFactory.ZERO;
    }

    /**
     * @return true jeśli karta pomyślnie zarejestrowana w serwisie
     */
    @Override
    public boolean isAccepted() throws ELoyaltyException {
        return isAccepted;
    }

    @Override
    public String getRejectionReason() {
        return rejectionReason;
    }

    /**
     * @return true jeśli karta pomyślnie zarejestrowana w serwisie
     */
    @Override
    public boolean isCustomerInfo() {
        return isAccepted;
    }

    /**
     * @return informacje o koncie wykorzystywane do naliczania punktów,
     * wskazywania rabatów ...
     */
    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        return cliAccountInfo;
    }

    /**
     * @return informacje o karcie, lub null jeśli nie skojarzono żadnej karty
     */
    @Override
    public ICustomerCardInfo getCardInfo() {
        return cliCardInfo;
    }

    /**
     * Fixed answer for every fleet session, whatever the card or fleet type.
     */
    public boolean isSaveOnlyAsWZ() {
        return true;
    }

    /**
     * Dodatkowe rabaty nie są dozwolone.
     */
    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType type, INumber value) {
        // Refuses every extra discount type and value, so only prices set by this session apply.
        return false;
    }

    /**
     * Jeśli udało się zarejestrować kartę naliczyć rabaty.
     *
     */
    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter setter) {
        // A rejected card leaves all prices untouched.
        if (!isAccepted) {
            return;
        }
        // Marks every item as changed so the shared repricing methods process the whole receipt.
        // For example, three items give indexes 0, 1 and 2.
        int[] indexes = new int[setter.getItemsCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        // An unknown fleet type only shows an error, and no price changes.
        switch (service.fleetType) {
            case PCFlota:
                calculateChangedLinesPCFlota(setter, indexes);
                break;
            case UTA:
                calculateChangedLinesUTA(setter, indexes);
                break;
            default:
                service.ui.showErrorMessage("Transakcja flotowa",
                        "Nieznany typ serwisu floty: " + service.fleetType.toString());
        }
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter setter, int[] indexes) {
        // Same dispatch as calculateDiscount, limited to the given item indexes.
        if (!isAccepted) {
            return;
        }
        switch(service.fleetType) {
            case PCFlota:
                calculateChangedLinesPCFlota(setter, indexes);
                break;
            case UTA:
                calculateChangedLinesUTA(setter, indexes);
                break;
            default:
                service.ui.showErrorMessage("Transakcja flotowa",
                        "Nieznany typ serwisu floty: "+service.fleetType.toString());    
        }
    }
    
    /**
     * Reprices PCFlota items. Each listed, non-cancelled item is matched to a restriction group by
     * its product group, and the group's discount type decides how the price changes. An error on
     * one item is shown and the loop moves to the next. After the loop, the receipt total is
     * checked against the limit, and a breach is only shown, not thrown.
     */
    private void calculateChangedLinesPCFlota(ILoyaltyDiscountSetter setter, int[] indexes) {
        int count = setter.getItemsCount();
        for (int i = 0; i < count; i++) {
            // Linear membership test of i in indexes. Items outside the list keep their current
            // price.
            boolean found = false;
            for (int index : indexes) {
                if (i == index) {
                    found = true;
                    break;
                }
            }
            try {
                if (found && !setter.isItemStorno(i)) {
                    // Towar niestornowany. Jego ceny i rabaty zostają zamienione na te z systemu flotowego.
                    IFleetRestriction.IFleetRestrictionGroup restrictionGroup = findRestrictionGroupPCFlota(setter.getItemProductGroup(i));
                    // An item with no matching group is reported for removal and its price is left
                    // as it was.
                    if (restrictionGroup == null) {
                        String message = String.format("Towar \"%s\" nie jest towarem flotowym i należy go usunąć z tego paragonu.", setter.getItemProductName(i));
                        throw new ELoyaltyException(message);
                    } else {
                        // Value and percent modes work on the item's gross base price. Spot modes
                        // replace that base with the spot gross price.
                        switch (restrictionGroup.getDiscountType()) {
                            case None:
                                break;
                            case Percent:
                                // Percent is the only mode passed as a discount object; every
                                // other mode overwrites the price.
                                setter.setDiscount(i, new TDiscount(restrictionGroup.getDiscountType(), restrictionGroup.getDiscountValue()));
                                break;
                            case Value:
                                // Ceny brutto
                                INumber price = setter.getItemBasePrice(i).subtract(restrictionGroup.getDiscountValue());
                                // Example: base 5.00 with discount 0.50 gives 4.50. Discount 6.00
                                // gives -1.00, which is not positive, so the price becomes 0.01.
                                if (price.isPositive()) {
                                    setter.setPrice(i, price);
                                } else {
                                    setter.setPrice(i, TNumbersFactory.createNumber("0.01"));
                                }
                                break;
                            case ValueAdd:
                                // Adds the group value to the gross base price. For example, base
                                // 5.00 plus 0.20 gives 5.20.
                                setter.setPrice(i, setter.getItemBasePrice(i).add(restrictionGroup.getDiscountValue()));
                                break;
                            case PercentAdd:
                                INumber multiplier = getPercentMultiplier(restrictionGroup.getDiscountValue());
                                // Example: base 5.00 with value 8 gives multiplier 1.08 and price
                                // 5.40.
                                price = setter.getItemBasePrice(i).multiply(multiplier).round(2);
                                setter.setPrice(i, price);
                                break;
                            case SpotValueAdd:
                                // The spot price is looked up by the item's default barcode. A
                                // missing or zero spot price throws, and the item gets an error
                                // message.
                                IFleetSpotPrice spotPrice = getSpotPriceDef(setter.getItemProductDefaultBarcode(i));
                                price = getSpotPriceBrt(spotPrice, setter.getItemProductVatRate(i));
                                price = price.add(restrictionGroup.getDiscountValue());
                                setter.setPrice(i, price);
                                // Records the spot used and the added gross amount so
                                // createReceiptItem can report them for this line.
                                spotChanges.put(setter.getItemUniqueId(i), new TSpotChangeInfo(spotPrice, restrictionGroup.getDiscountValue()));
                                break;
                            case SpotPercentAdd:
                                spotPrice = getSpotPriceDef(setter.getItemProductDefaultBarcode(i));
                                INumber basePrice = getSpotPriceBrt(spotPrice, setter.getItemProductVatRate(i));
                                multiplier = getPercentMultiplier(restrictionGroup.getDiscountValue());
                                // Example: spot gross 5.00 with value 2 gives multiplier 1.02 and
                                // price 5.10. The recorded surcharge is the rounded difference,
                                // 0.10, not the raw percentage.
                                price = basePrice.multiply(multiplier).round(2);
                                setter.setPrice(i, price);

                                spotChanges.put(setter.getItemUniqueId(i), new TSpotChangeInfo(spotPrice, price.subtract(basePrice)));
                                break;
                            case FixedPrice:
                                // A fixed price must be positive. Zero or a negative value stops
                                // repricing of that item with an error.
                                if (!restrictionGroup.getDiscountValue().isPositive()) {
                                    throw new ELoyaltyException("Serwer floty żąda sprzedaży po cenie narzuceonej z góry, lecz przysłana cena nie jest prawisłowa dla towaru o kodzie "
                                            + setter.getItemProductDefaultBarcode(i));
                                } else {
                                    setter.setPrice(i, restrictionGroup.getDiscountValue());
                                }
                                break;
                            default:
                                throw new ELoyaltyException("Nieznany typ rabatu: " + restrictionGroup.getDiscountType().toString());
                        }
                    }
                }
            } catch (ELoyaltyException e) {
                // Errors are shown per item, so the remaining items still get repriced.
                service.ui.showErrorMessage("Transakcja flotowa", e.getMessage(), e);
            }
        }
        try {
            // Runs after all items change, so the limit check sees the new prices.
            checkTransactionValue(setter);
        } catch (ELoyaltyException e) {
            service.ui.showErrorMessage("Transakcja flotowa", e.getMessage());
        }
    }

    /**
     * Matches a product group to a restriction group in up to three passes, each stopping at the
     * first hit. First the group id string against group id, then the external id against group
     * code when USE_EXTERNAL_ID is set, then a case-insensitive name match. Returns null when no
     * pass matches. Reads cliRestriction, so it needs a registered session.
     */
    private IFleetRestriction.IFleetRestrictionGroup findRestrictionGroupPCFlota(IProductGroup itemProductGroup) {
        IFleetRestriction.IFleetRestrictionGroup restrictionGroup = null;
        // 1. Najpierw wyszukiwanie po GUID (jest jako String)
        for (IFleetRestriction.IFleetRestrictionGroup g : cliRestriction.getGroups()) {
            if (itemProductGroup.getId().toString().equals(g.getGroupId())) {
                restrictionGroup = g;
                break;
            }
        }
        // 2. Potem wyszukiwanie po external ID (jeśli włączone)
        if (restrictionGroup == null && USE_EXTERNAL_ID) {
            for (IFleetRestriction.IFleetRestrictionGroup g : cliRestriction.getGroups()) {
                if (itemProductGroup.getExternalId().equals(g.getGroupCKU())) {
                    restrictionGroup = g;
                    break;
                }
            }
        }
        // 3. Wreszcie wyszukiwanie po nazwie - ostateczność
        if (restrictionGroup == null) {
            for (IFleetRestriction.IFleetRestrictionGroup g : cliRestriction.getGroups()) {
                if (itemProductGroup.getName().equalsIgnoreCase(g.getGroupName())) {
                    restrictionGroup = g;
                    break;
                }
            }
        }
        return restrictionGroup;
    }

    /**
     * Turns a percent into a multiplier: value divided by 100 to two decimals, plus one. For
     * example, 8 gives 1.08 and -5 gives 0.95. Since the quotient keeps two decimals, 7.25 gives
     * 1.07.
     */
    private INumber getPercentMultiplier(INumber value) {
        INumber percentDivisor = TNumbersFactory.HUNDRED;
        INumber divisor = value.divideStd(percentDivisor, 2);
        return TNumbersFactory.ONE.add(divisor).round(2);
    }

    /**
     * Converts a spot net value to a per-piece gross price. It divides by a thousand to four
     * decimals, applies the item's VAT rate and rounds to two decimals. For example, a net value
     * of 4200 becomes 4.2000 per piece before the VAT conversion.
     */
    private INumber getSpotPriceBrt(IFleetSpotPrice spotPrice, IVatRate vatRate) throws ELoyaltyException {
        INumber spotPricesDivider = TNumbersFactory.THOUSAND;
        INumber priceNetOnePiece = spotPrice.getValueNet().divideStd(spotPricesDivider, 4);
        return vatRate.computeBruttoFrom(priceNetOnePiece).round(2);
    }

    /**
     * Returns the spot price for a code from the local fleet database. A missing or zero net value
     * throws, so spot modes never price from zero.
     */
    private IFleetSpotPrice getSpotPriceDef(String productDefaultBarcode) throws ELoyaltyException {
        IFleetSpotPrice spotPrice = service.fleetDb.spGetSpotPriceByCode(productDefaultBarcode);
        if (spotPrice == null) {
            throw new ELoyaltyException("Serwer floty żąda sprzedaży po cenie SPOT, lecz nie przysłał ceny SPOT dla towaru o kodzie "
                    + productDefaultBarcode);
        } else if (spotPrice.getValueNet().isZero()) {
            throw new ELoyaltyException("Serwer floty żąda sprzedaży po cenie SPOT, lecz przysłana cena SPOT dla towaru o kodzie "
                    + productDefaultBarcode + " jest zerowa.");
        }
        return spotPrice;
    }

    /**
     * Counterpart of calculateChangedLinesPCFlota for the other fleet type. With online 2OAS
     * configured, items are discounted from restriction groups named by their code, optionally
     * after the stricter item check. Otherwise items are only validated and prices stay as they
     * are. Errors are shown per item, and the limit check runs last.
     */
    private void calculateChangedLinesUTA(ILoyaltyDiscountSetter setter, int[] indexes) {
        int count = setter.getItemsCount();
        for (int i = 0; i < count; i++) {
            boolean found = false;
            for (int index : indexes) {
                if (i == index) {
                    found = true;
                    break;
                }
            }
            try {
                if (found && !setter.isItemStorno(i)) {
                    if (service.cfgOnline2OAS) {
                        if (REFUSE_ONLINE2OAS_NO_UTA_ITEMS) {
                            checkUTAItemOnline2OAS(setter, i);
                        }
                        calculateUTADiscount(setter, i);
                    } else {
                        // Outside 2OAS mode no price changes here; checkUTAItem only throws for
                        // items the card may not buy.
                        checkUTAItem(setter, i);
                    }
                }
            } catch (ELoyaltyException e) {
                service.ui.showErrorMessage("Transakcja flotowa", e.getMessage(), e);
            }
        }
        try {
            checkTransactionValue(setter);
        } catch (ELoyaltyException e) {
            service.ui.showErrorMessage("Transakcja flotowa", e.getMessage());
        }
    }

    //////////////////////// U T A
    private void calculateUTADiscount(ILoyaltyDiscountSetter setter, int i) throws ELoyaltyException {
        // With no restriction, or a level that TTools.parseInt turns into 0, level "1" from the
        // local database replaces cliRestriction after a freshness check. Later calls reuse it. A
        // stale database throws to the caller, which shows the error. If level "1" is missing, the
        // item gets no discount.
        if (cliRestriction == null || TTools.parseInt(cliRestriction.getLevel(), 0) == 0) {
            validateDb(service.fleetDb.resGetRestrictionsTime(), "restrykcji");
            cliRestriction = service.fleetDb.resGetRestrictionByLevel("1");
            if (cliRestriction == null) {
                return;
            }
        }

        try {
            String utaCode = getAdequateUTACode(setter.getItemProductCode(i));
            // An empty code or the 99999 placeholder from getAdequateUTACode means no discount for
            // this item.
            if (utaCode.length() == 0 || utaCode.equals("99999")) { // tryb 99999 (tylko dla 2OAS online)
                return; // Towar bez kodu UTA - bez rabatu
            }
            // A code missing from the product list throws, and the catch below shows the message.
            if (!TFleetLoyaltyUTAProducts.getInstance().isCodeValid(utaCode)) {
                throw new ELoyaltyException("Kod " + utaCode + " nie jest poprawnym kodem produktu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU, popraw kod UTA lub usuń kod UTA temu towarowi!");
            }
            IFleetRestriction.IFleetRestrictionGroup restrictionGroup = null;
            // Wyszukiwanie grupy po nazwie równej kodowi UTA
            if (restrictionGroup == null) {
                // The group is found by a case-insensitive name equal to the padded code. For
                // example, code 01220 matches a group named 01220. No match means no discount.
                for (IFleetRestriction.IFleetRestrictionGroup g : cliRestriction.getGroups()) {
                    if (utaCode.equalsIgnoreCase(g.getGroupName())) {
                        restrictionGroup = g;
                        break;
                    }
                }
            }
            if (restrictionGroup == null) {
                return;
            }

            // Same discount cases as the PCFlota path. Spot prices, however, are looked up by the
            // padded code instead of the barcode.
            switch (restrictionGroup.getDiscountType()) {
                case None:
                    break;
                case Percent:
                    setter.setDiscount(i, new TDiscount(restrictionGroup.getDiscountType(), restrictionGroup.getDiscountValue()));
                    break;
                case Value:
                    // Ceny brutto
                    INumber price = setter.getItemBasePrice(i).subtract(restrictionGroup.getDiscountValue());
                    if (price.isPositive()) {
                        setter.setPrice(i, price);
                    } else {
                        setter.setPrice(i, TNumbersFactory.createNumber("0.01"));
                    }
                    break;
                case ValueAdd:
                    setter.setPrice(i, setter.getItemBasePrice(i).add(restrictionGroup.getDiscountValue()));
                    break;
                case PercentAdd:
                    INumber multiplier = getPercentMultiplier(restrictionGroup.getDiscountValue());
                    price = setter.getItemBasePrice(i).multiply(multiplier).round(2);
                    setter.setPrice(i, price);
                    break;
                case SpotValueAdd:
                    IFleetSpotPrice spotPrice = getSpotPriceDef(utaCode);
                    price = getSpotPriceBrt(spotPrice, setter.getItemProductVatRate(i));
                    price = price.add(restrictionGroup.getDiscountValue());
                    setter.setPrice(i, price);
                    spotChanges.put(setter.getItemUniqueId(i), new TSpotChangeInfo(spotPrice, restrictionGroup.getDiscountValue()));
                    break;
                case SpotPercentAdd:
                    spotPrice = getSpotPriceDef(utaCode);
                    INumber basePrice = getSpotPriceBrt(spotPrice, setter.getItemProductVatRate(i));
                    multiplier = getPercentMultiplier(restrictionGroup.getDiscountValue());
                    price = basePrice.multiply(multiplier).round(2);
                    setter.setPrice(i, price);

                    spotChanges.put(setter.getItemUniqueId(i), new TSpotChangeInfo(spotPrice, price.subtract(basePrice)));
                    break;
                case FixedPrice:
                    if (!restrictionGroup.getDiscountValue().isPositive()) {
                        throw new ELoyaltyException("Serwer floty żąda sprzedaży po cenie narzuceonej z góry, lecz przysłana cena nie jest prawisłowa dla towaru o kodzie "
                                + setter.getItemProductDefaultBarcode(i));
                    } else {
                        setter.setPrice(i, restrictionGroup.getDiscountValue());
                    }
                    break;
                default:
                    throw new ELoyaltyException("Nieznany typ rabatu: " + restrictionGroup.getDiscountType().toString());
            }

        } catch (ELoyaltyException e) {
            // Errors are shown here and not rethrown. The caller's own catch therefore only sees
            // the stale-database error from the restriction refresh.
            service.ui.showErrorMessage("Transakcja flotowa", e.getMessage(), e);
        }
    }

    /**
     * Throws for a non-cancelled item that has no code, whose code is not in the product list, or
     * that the card's two service codes do not allow. Cancelled items always pass.
     */
    private void checkUTAItem(ISaleTransactionInfo item, int i) throws ELoyaltyException {
        if (!item.isItemStorno(i)) {
            UdrIdentifier itemCode = item.getItemProductCode(i);
            String utaCode = getAdequateUTACode(itemCode);
            // Called only outside 2OAS mode, where getAdequateUTACode returns an empty string for
            // a product without a code.
            if (utaCode.length() == 0) {
                throw new ELoyaltyException("Towar \"" + item.getItemProductName(i) + "\" nie jest produktem serwisu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!"
                        + "\n\n"
                        + "Towar UTA powinien mieć w karcie towaru PC-Market, w polu Opis dod.->Opis 4, wpisany kod UTA w formacie"
                        + " @UTA=xxxxx (np. @UTA=01220).");
            }
            TFleetLoyaltyUTAProducts lov = TFleetLoyaltyUTAProducts.getInstance();
            if (!lov.isCodeValid(utaCode)) {
                throw new ELoyaltyException("Kod " + utaCode + " nie jest poprawnym kodem produktu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!");
            }
            // A session opened without pinpad data has empty service codes, which parse as -1.
            String sc1 = pinpadVerifyInfo == null ? "" : pinpadVerifyInfo.getRestrictionLevel1();
            String sc2 = pinpadVerifyInfo == null ? "" : pinpadVerifyInfo.getRestrictionLevel2();
            // The code and both parsed service codes decide, through the product list, whether
            // this card may buy the item. The message shows the raw service code strings.
            if (!lov.isSaleAllowed(utaCode, TTools.parseInt(sc1, -1), TTools.parseInt(sc2, -1))) {
                String message = String.format(
                        "Ten klient nie jest upoważniony do zakupu towaru \"%s\" na kartę flotową UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!\n\n"
                        + "Kod UTA towaru: %s\n"
                        + "Nazwa produktu UTA: \"%s\"\n"
                        + "Service code 1: %s\n"
                        + "Service code 2: %s",
                        item.getItemProductName(i),
                        utaCode, lov.getCodeDescription(utaCode),
                        sc1, sc2);
                throw new ELoyaltyException(message);
            }
        }
    }

    /**
     * Lighter check for online 2OAS mode: only a real code and its validity are tested, with the
     * placeholder counted as missing. Service codes are not checked.
     */
    private void checkUTAItemOnline2OAS(ISaleTransactionInfo item, int i) throws ELoyaltyException {
        if (!item.isItemStorno(i)) {
            UdrIdentifier itemCode = item.getItemProductCode(i);
            String utaCode = getAdequateUTACode(itemCode);
            if (utaCode.length() == 0 || utaCode.equals("99999")) { // tryb 99999 (tylko dla 2OAS online)
                throw new ELoyaltyException("Towar \"" + item.getItemProductName(i) + "\" nie jest produktem serwisu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!"
                        + "\n\n"
                        + "Towar UTA powinien mieć w karcie towaru PC-Market, w polu Opis dod.->Opis 4, wpisany kod UTA w formacie"
                        + " @UTA=xxxxx (np. @UTA=01220).");
            }
            TFleetLoyaltyUTAProducts lov = TFleetLoyaltyUTAProducts.getInstance();
            if (!lov.isCodeValid(utaCode)) {
                throw new ELoyaltyException("Kod " + utaCode + " nie jest poprawnym kodem produktu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!");
            }
        }
    }

    /**
     * Throws for a non-cancelled item whose product group has no restriction group, using the same
     * three-pass match as repricing.
     */
    private void checkPCFlotaItem(ISaleTransactionInfo item, int i) throws ELoyaltyException {
        if (!item.isItemStorno(i)) {
            IProductGroup itemGroup = item.getItemProductGroup(i);
            IFleetRestriction.IFleetRestrictionGroup restrictionGroup = findRestrictionGroupPCFlota(itemGroup);
            if (restrictionGroup == null) {
                String message = String.format("Towar \"%s\" nie jest towarem flotowym i należy go usunąć z tego paragonu.", 
                        item.getItemProductName(i));
                throw new ELoyaltyException(message);
            }
        }
    }

    /**
     * Reads the item's fleet code of type UTA and left-pads it with zeros to five characters; for
     * example, 1220 becomes 01220. Longer codes are kept as they are. An empty code becomes 99999
     * in online 2OAS mode and stays empty otherwise. A read error also yields an empty code.
     */
    private String getAdequateUTACode(UdrIdentifier itemId) throws ELoyaltyException {
        try {
            String code = service.itemDataSource.readProductFleetCode(itemId, "UTA");
            if (code.length() == 0) {
                if (service.cfgOnline2OAS) {
                    return "99999"; // Towar bez kodu UTA w trybie 2OAS online
                } else {
                    return "";
                }
            } else {
                while (code.length() < 5) {
                    code = "0" + code; // Uzupełnienie kodu zerami do 5 znaków
                }
                return code;
            }
        } catch (ELoyaltyException ex) {
            return "";
        }
    }

    /**
     * Sums the values of non-cancelled items, adding sales and subtracting returns, and throws
     * when the sum reaches cliLimit. For example, with limit 500.00, sales of 520.00 and a return
     * of 30.00 give 490.00 and pass, while exactly 500.00 is rejected.
     */
    private void checkTransactionValue(ISaleTransactionInfo saleTransaction) throws ELoyaltyException {
        int count = saleTransaction.getItemsCount();
        INumber value = TNumbersFactory.ZERO;
        for (int i = 0; i < count; i++) {
            if (!saleTransaction.isItemStorno(i)) {
                if (!saleTransaction.isItemReturn(i)) {
                    value = value.add(saleTransaction.getItemValue(i));
                } else {
                    value = value.subtract(saleTransaction.getItemValue(i));
                }
            }
        }
        if (value.compareTo(cliLimit) >= 0) {
            throw new ELoyaltyException("Wartość tej transakcji przekroczyła dopuszczalny limit."
                    + "\nLimit: " + cliLimit.toStringFormatted("0.00") + "zł"
                    + "\nWartość transakcji: " + value.toStringFormatted("0.00") + "zł");
        }
    }

    /**
     * Throws for the first mandatory car field the account requires but the transaction lacks. The
     * order is mileage, then driver name, then plate number.
     */
    private void checkTransactionMandatories(ISaleTransactionInfo saleTransaction) throws ELoyaltyException {
        // Mileage counts as missing when it parses to 0, with 0 as the parse default.
        if (cliAccountInfo.getIsFleetMandatoryCarCounterValue() && TTools.parseInt(saleTransaction.getCarMileageValue(), 0) == 0) {
            throw new ELoyaltyException("Nie można zapisać dokumentu. Wpisz przebieg pojazdu.");
        }
        // A driver name or plate made only of whitespace counts as missing.
        if (cliAccountInfo.getIsFleetMandatoryCarDriverName() && saleTransaction.getCarDriverName().trim().length() == 0) {
            throw new ELoyaltyException("Nie można zapisać dokumentu. Wpisz nazwisko kierowcy.");
        }
        if (cliAccountInfo.getIsFleetMandatoryCarRegNo() && saleTransaction.getCarLicensePlate().trim().length() == 0) {
            throw new ELoyaltyException("Nie można zapisać dokumentu. Wpisz numer rejestracyjnego pojazdu.");
        }
    }
    //////////////////////// Koniec U T A

    /**
     * Informacja o formie płatności karty. Brak obsługi w tej realizacji.
     *
     */
    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType paymentType, String paymentFormName, ILoyaltyDiscountSetter setter) {
    }

    /**
     * Brak obsługi w tej realizacji.
     *
     */
    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter setter) {
    }

    /**
     * @return numer poziomu cen, jaki zastrzega sobie serwer
     */
    @Override
    public int getCustomerDefaultPriceLevel() {
        // Returns -1 for every fleet session instead of a real price level number.
        return -1;
    }

    /**
     * Ma jeszcze możliwość podjęcia decyzji co do realizacji transakcji.
     * Jeśli uzna, że ma się nie odbyć, to rzuca wyjątek ELoyaltyException
     *
     */
    @Override
    public void transactionVerify(ISaleTransactionInfo transaction) throws ELoyaltyException {
        // Last check before the sale is saved. A registered session rejects refunds, over-limit
        // totals, missing car data and items its fleet type does not allow. It then builds the
        // fleet receipt and sends it online or stores it offline. A receipt already recorded with
        // the same number and gross value is skipped with a notice. Every rejection is logged and
        // rethrown.
        service.log.logEvent(Level.INFO, "-> transactionVerify()");
        try {
            // An unregistered session passes without checks and without sending anything.
            if (!isAccepted) {
                return;
            }
            if (transaction.isReceiptRefund()) {
                throw new ELoyaltyException("Zwroty do paragonów nie są obsługiwane przez system flotowy.");
            }
            // Najpierw weryfikujemy limit kupna.
            checkTransactionValue(transaction);
            checkTransactionMandatories(transaction);
            // weryfikujemy towary
            if (service.fleetType == TFleetLoyaltyService.FleetType.UTA && !service.cfgOnline2OAS) {
                int count = transaction.getItemsCount();
                for (int i = 0; i < count; i++) {
                    checkUTAItem(transaction, i);
                }
            }
            if (service.fleetType == TFleetLoyaltyService.FleetType.PCFlota) {
                int count = transaction.getItemsCount();
                for (int i = 0; i < count; i++) {
                    checkPCFlotaItem(transaction, i);
                }
            }
            // Built before the duplicate check, which compares its receipt number and gross total.
            IFleetReceiptInfo receiptInfo = createReceiptInfo(transaction);
            if (checkPreviouslySent(receiptInfo)) {
                String message = String.format("Wykryto próbę ponownego wysłania tej samej transakcji do serwisu floty. Zrezygnowano z ponownego eksportu. "
                        + "IdReceiptNo = %s", receiptInfo.getIdReceiptNo());
                service.log.logEvent(Level.WARNING, message);
                service.ui.showInfoMessage("Komunikacja z centrum floty", message);
                return;
            }
            if (online) {
                // Loops until the server accepts, the receipt is archived, or the cashier gives
                // up. Each YES to the retry question sends it again.
                while (true) {
                    try {
                        teAns = service.fleetServiceClient.transactionEndRequest(service.shopNo, service.posNo, true, receiptInfo);
                        // A non-Ok answer is a rejection, not a communication error. teAns is
                        // cleared so receiptCompleted will not try to cancel it, and the exception
                        // leaves the loop without a retry prompt.
                        if (teAns.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok) {
                            ELoyaltyException ex = new ELoyaltyException(teAns.getResult().getResultMessage());
                            teAns = null;
                            throw ex;
                        }
                        break;
                    } catch (EFleetInterfaceException e) {
                        String message = String.format("Wystąpił błąd podczas "
                                + "przesyłania transakcji do centrum floty: \"%s\".\nCzy chcesz spróbować ponownie?", e.getMessage());
                        service.log.logEvent(Level.WARNING, message);
                        IUiToolkit.AnswerType retry = service.ui.showQuestion("Komunikacja z centrum floty", message);
                        if (retry == IUiToolkit.AnswerType.YES) {
                            continue;
                        }
                        // After the cashier declines a retry, storing for later sending is offered
                        // only when offline transactions are allowed. Declining that too, or not
                        // being allowed, rejects the sale.
                        if (service.cfgOfflineTransactionAllowed) {
                            message = String.format("Czy chcesz, aby pakiet został odłożony i wysłany automatycznie po "
                                    + "odzyskaniu komunikacji z serwerem?");
                            service.log.logEvent(Level.WARNING, message);
                            retry = service.ui.showQuestion("Komunikacja z centrum floty", message);
                            if (retry == IUiToolkit.AnswerType.YES) {
                                // Archiving sets repAns, so a failed sale can later remove the
                                // stored entry.
                                archiveTransaction(receiptInfo);
                                break;
                            }
                            throw new ELoyaltyException("Zrezygnowano z akceptacji transakcji flotowej", e);
                        }
                        throw new ELoyaltyException("Transakcja nie może zostać zrealizowana. "
                                + "Wystapił błąd podczas przesyłania transakcji do centrum floty.");
                    }
                }
            } else {
                // A session registered offline never contacts the server here.
                archiveTransaction(receiptInfo);
            }
            // Recorded in the service-wide map after both a send and an archive. A repeated verify
            // of the same receipt is then caught by checkPreviouslySent.
            service.sentUTATransactions.put(receiptInfo.getIdReceiptNo(), receiptInfo);
            service.log.logEvent(Level.INFO, "<- transactionVerify()");
        } catch (ELoyaltyException e) {
            service.log.logEvent(Level.SEVERE, "<-! transactionVerify()"+e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Looks the receipt number up in the service-wide map. The same number with an equal gross
     * value counts as already sent. A changed gross value is treated as a new transaction and sent
     * again.
     */
    private boolean checkPreviouslySent(IFleetReceiptInfo receiptInfo) {
        IFleetReceiptInfo sentReceiptInfo = service.sentUTATransactions.get(receiptInfo.getIdReceiptNo());
        if (sentReceiptInfo == null) {
            return false;
        }
        if (receiptInfo.getValueBrt().compareTo(sentReceiptInfo.getValueBrt()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Saves the receipt in the local offline repository and keeps the returned name in repAns.
     */
    private void archiveTransaction(IFleetReceiptInfo receiptInfo) throws ELoyaltyException {
        service.log.logEvent(Level.INFO, "-> archiveTransaction() Zapis transakcji o numerze " + receiptInfo.getIdReceiptNo()
                + " do repozytorium off-line");
        repAns = service.fleetDb.trSaveTransaction(receiptInfo);
        service.log.logEvent(Level.INFO, "-> archiveTransaction() Zapisano pod nazwą: " + repAns);
    }

    /**
     * @param saleTransaction analizowana transakcja
     * @return transakcja zakodowana w formacie protokołu floty
     */
    private IFleetReceiptInfo createReceiptInfo(ISaleTransactionInfo saleTransaction)
            throws ELoyaltyException {
        // Cancelled items are left out. Each remaining item becomes one receipt line, and the
        // totals below are sums over those lines.
        ArrayList<TRFleetReceiptItem> receiptItemList = new ArrayList<TRFleetReceiptItem>();
        int count = saleTransaction.getItemsCount();
        for (int i = 0; i < count; i++) {
            if (saleTransaction.isItemStorno(i)) {
                continue;
            }
            TRFleetReceiptItem ritem = createReceiptItem(saleTransaction, i);
            receiptItemList.add(ritem);
        }
        TRFleetReceiptItem receiptItems[]
                = receiptItemList.toArray(new TRFleetReceiptItem[receiptItemList.size()]);
        // Sumy netto, VAT, brutto i opustów na paragonie
        INumber totalNet = TNumbersFactory.ZERO;
        INumber totalVat = TNumbersFactory.ZERO;
        INumber totalBrt = TNumbersFactory.ZERO;
        INumber totalDiscountBrt = TNumbersFactory.ZERO;
        for (TRFleetReceiptItem ri : receiptItems) {
            totalNet = totalNet.add(ri.getLineValueNet());
            totalVat = totalVat.add(ri.getLineValueVat());
            totalBrt = totalBrt.add(ri.getLineValueBrt());
            totalDiscountBrt = totalDiscountBrt.add(ri.getLineValueDiscountBrt());
        }
        // The gross discount total also includes the transaction-level discount, on top of the
        // per-line discounts.
        totalDiscountBrt = totalDiscountBrt.add(saleTransaction.getValueDiscount());

        String odometerStatus = "";

        // The customer id comes from cliCustomer, and the mileage text is parsed with 0 as
        // default. Authorisation type, currency and rate are fixed values; the authorisation type
        // is online even for archived receipts.
        return new TRFleetReceiptInfo(
                saleTransaction.getSystemNumber(),
                TDateTimeFactory.createDateTime(),
                IFleetReceiptInfo.ServiceType.Service,
                cardCode,
                cardTrack1,
                cardTrack2,
                cardTrack3,
                cliCustomer.getId().toString(),
                "",
                saleTransaction.getCarLicensePlate(),
                saleTransaction.getCarDriverName(),
                TTools.strToIntDef(saleTransaction.getCarMileageValue(), 0),
                totalNet,
                totalVat,
                totalBrt,
                totalDiscountBrt,
                receiptItems,
                odometerStatus,
                IFleetReceiptInfo.EAuthorisationType.online,
                "",
                "PLN",
                TNumbersFactory.ONE
        );
    }

    /**
     * Builds one receipt line from the sale item: tax rate, price modifier, product type,
     * discount, signed quantities and values, spot data and unit decimals. Returns are sent with
     * negated amounts. Any exception other than ELoyaltyException is wrapped with a generic
     * message.
     */
    private TRFleetReceiptItem createReceiptItem(ISaleTransactionInfo saleTransaction, int itemNo)
            throws ELoyaltyException {
        try {
            IVatRate vatRate = saleTransaction.getItemProductVatRate(itemNo);
            INumber taxRate;
            // A tax-free rate is sent as -1 instead of a numeric rate.
            if (vatRate.isTaxFree()) {
                taxRate = TNumbersFactory.createNumber("-1");
            } else {
                taxRate = vatRate.getNumericValue();
            }
            IFleetReceiptItem.EPriceModifier priceModifier;
            // The line is Open when either a price change or a card discount is allowed for the
            // item, Closed otherwise.
            if (saleTransaction.isItemPriceChangeAllowed(itemNo) || saleTransaction.isItemDiscountForCardAllowed(itemNo)) {
                priceModifier = IFleetReceiptItem.EPriceModifier.Open;
            } else {
                priceModifier = IFleetReceiptItem.EPriceModifier.Closed;
            }
            IFleetReceiptItem.EProductType productType = IFleetReceiptItem.EProductType.Item;
            // Product types not listed keep the Item default.
            switch (saleTransaction.getItemProductType(itemNo)) {
                case ARTICLE:
                    productType = IFleetReceiptItem.EProductType.Item;
                    break;
                case PACKAGE:
                    productType = IFleetReceiptItem.EProductType.Package;
                    break;
                case PREPAID:
                    productType = IFleetReceiptItem.EProductType.Prepaid;
                    break;
                case SERVICE:
                    productType = IFleetReceiptItem.EProductType.Service;
                    break;
                case FUEL:
                    productType = IFleetReceiptItem.EProductType.Fuel;
                    break;
            }
            // The discount is base value minus final value; for example, base 10.00 and value 9.50
            // give 0.50. For returns, the discount, quantity and values are negated, so quantity 2
            // becomes -2.
            INumber discountAmount = saleTransaction.getItemBaseValue(itemNo).subtract(saleTransaction.getItemValue(itemNo));
            INumber quantityValue = saleTransaction.getItemQuantity(itemNo);
            INumber lineValueBrt = saleTransaction.getItemValue(itemNo);
            INumber lineValueNet = saleTransaction.getItemValueNet(itemNo);
            INumber lineValueVat = saleTransaction.getItemValueVat(itemNo);
            if (saleTransaction.isItemReturn(itemNo)) {
                discountAmount = discountAmount.negate();
                quantityValue = quantityValue.negate();
                lineValueBrt = lineValueBrt.negate();
                lineValueNet = lineValueNet.negate();
                lineValueVat = lineValueVat.negate();
            }
            
            String spotCode = "";
            IDateTime spotDateTime = TDateTimeFactory.createDateTimeUnified("19800101000000000");
            INumber spotBaseNet = TNumbersFactory.ZERO;
            INumber spotPriceAddBrt = TNumbersFactory.ZERO;
            // Lines not repriced by a spot mode keep an empty code, the fixed default date and
            // zero amounts.
            TSpotChangeInfo spotChangeInfo = spotChanges.get(saleTransaction.getItemUniqueId(itemNo));
            if (spotChangeInfo != null) {
                spotCode = spotChangeInfo.getSpotCode();
                spotDateTime = spotChangeInfo.getSpotDateTime();
                spotBaseNet = spotChangeInfo.getSpotBaseNet();
                spotPriceAddBrt = spotChangeInfo.getSpotPriceAddBrt();
            }
            
            int decimals;
            // Decimal places follow the unit's base fraction times a thousand. 0.001 (1) gives 3
            // decimals, 0.01 (10) gives 2, 0.1 (100) gives 1 and 1 (1000) gives 0. Any other
            // fraction defaults to 3.
            switch(saleTransaction.getItemProductUnitName(itemNo).getBaseFraction().multiply(TNumbersFactory.THOUSAND).asInt()) {
                case 1:
                    decimals = 3;
                    break;
                case 10:
                    decimals = 2;
                    break;
                case 100:
                    decimals = 1;
                    break;
                case 1000:
                    decimals = 0;
                    break;
                default:
                    decimals = 3;
            }
            // The fleet code is recomputed per line by getAdequateUTACode. In online 2OAS mode a
            // product without a code is therefore sent with the placeholder.
            return new TRFleetReceiptItem(
                    saleTransaction.getItemProductCode(itemNo).toString(),
                    "",
                    saleTransaction.getItemProductDefaultBarcode(itemNo),
                    getAdequateUTACode(saleTransaction.getItemProductCode(itemNo)),
                    saleTransaction.getItemProductName(itemNo),
                    saleTransaction.getItemProductName(itemNo),
                    taxRate,
                    priceModifier,
                    productType,
                    "",
                    saleTransaction.getItemProductGroup(itemNo).getId().toString(),
                    saleTransaction.getItemProductGroup(itemNo).getName(),
                    saleTransaction.getItemProductUnitName(itemNo).getName(),
                    decimals,
                    TNumbersFactory.ZERO,
                    saleTransaction.getItemBasePrice(itemNo),
                    TNumbersFactory.ZERO,
                    TNumbersFactory.ZERO,
                    TNumbersFactory.ZERO,
                    discountAmount,
                    saleTransaction.getItemBasePrice(itemNo),
                    quantityValue,
                    lineValueBrt,
                    lineValueNet,
                    lineValueVat,
                    spotCode,
                    spotDateTime,
                    spotBaseNet,
                    spotPriceAddBrt);
            
        } catch (ELoyaltyException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ELoyaltyException("Błąd podczas tworzenia rekordu towaru dla serwera flotowego", ex);
        }
    }

    /**
     * Transakcja się skończyła.
     *
     */
    @Override
    public void receiptCompleted(boolean success, ISaleTransactionInfo saleTransaction) {
        // Refund receipts return at once, so for them nothing is cancelled and the finally block
        // below is not reached.
        if (saleTransaction.isReceiptRefund()) {
            return;
        }
        service.log.logEvent(Level.INFO, "-> receiptCompleted(" + success + ")");
        try {
            // On failure, a transaction the server accepted is cancelled there by its id, and an
            // archived one is removed from the offline repository. With neither, nothing is done.
            if (!success) {
                try {
                    // teAns is set only after an Ok answer, so this branch cancels only
                    // transactions the server accepted.
                    if (teAns != null) {
                        if (service.fleetServiceClient.transactionRemoveRequest(service.shopNo, service.posNo,
                                teAns.getTransactionId()).getResult().getResultCode() != IFleetServerListener.EResultCode.Ok) {
                            throw new EFleetInterfaceException("Nie udało sie wysłać anulacji");
                        }

                    } else if (repAns != null) {
                        // Transakcja jest zarchiwizowana, więc usuwamy ją z repozytorium.
                        service.log.logEvent(Level.INFO, "Usuwanie z repozytorium off-line transakcji " + repAns);
                        service.fleetDb.trRemoveUnsentTransaction(repAns);
                    }
                } catch (EFleetInterfaceException e) {
                    service.log.logEvent(Level.SEVERE, "Błąd podczas przesyłania anulowania transakcji");
                    try {
                        // If the cancel request fails, a removal command is stored in the
                        // repository for later sending. A failure to store it is only logged.
                        service.fleetDb.trSaveTransactionRemove(teAns.getTransactionId());
                    } catch (ELoyaltyException ex) {
                        String message = String.format("Nie udało się ani wysłać, ani umieścić w repozytorium rozkazu usunięcia transakcji na serwerze "
                                + "(transactionId=%s, receiptNo=%s).", teAns.getTransactionId(), saleTransaction.getSystemNumber());
                        service.log.logEvent(Level.SEVERE, message);
                    }
                }
            }
        } finally {
            // Resumes the offline sender thread paused at registration, whether or not the sale
            // succeeded or the cancel worked.
            service.fleetOffLineThread.pause(false);
        }
    }

    /**
     * Brak dodatkowych informacji przy podsumowaniu paragonu.
     *
     */
    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter setter) {
        // No prompt or text is added at receipt subtotal for fleet sessions.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }

    /**
     * W tej realizacji nie ma tego rodzaju obsługi.
     *
     */
    @Override
    public void setManualDiscount(IDiscount discount) throws ELoyaltyException {
    }

    /**
     * W tej realizacji nie ma tego rodzaju obsługi.
     *
     */
    @Override
    public IDiscount getManualDiscount() {
        // Returns a NONE discount of zero, since manual discounts are not kept by this session.
        return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    /**
     * W tej realizacji nie ma tego rodzaju obsługi.
     *
     */
    @Override
    public void setManualItemDiscount(int i, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom discountfrom) throws ELoyaltyException {
    }

    @Override
    public boolean isManualDiscountOverride() {
        return false;
    }

    @Override
    public boolean isManualDiscountSet() {
        return false;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean val) {
    }

    @Override
    public void setIsCardDiscountDisabled(boolean val) {
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo couponsList) {
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter setter) throws ELoyaltyException {
        // Acts only when locIsPcLoyaltyAvailable is set. It then clears the used rules and resets
        // the discount of every non-cancelled item.
        if (service.locIsPcLoyaltyAvailable) {
            setter.setUsedRules(new ArrayList<>());

            for (int i = 0; i < setter.getItemsCount(); i++) {
                if (!setter.isItemStorno(i)) {
                    setter.resetDiscount(i);
                }
            }
        }
    }

    @Override
    public void setRabatProcKDR(INumber rabat) throws ELoyaltyException {
    }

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

    /**
     * True when the owning service is of the PCFlota type.
     */
    public boolean isPCFlota() {
        return service.fleetType == TFleetLoyaltyService.FleetType.PCFlota;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] webLoyaltyDiscountRule) {
    }

    /**
     * Adapts a restriction group discount to IDiscount: Percent maps to RATE, Value to VALUE and
     * anything else to NONE, keeping the raw value. Repricing creates it only in the Percent case,
     * so the value there is a percentage.
     */
    private class TDiscount implements IDiscount {

        private final IDiscount.DiscountType type;
        private final INumber value;

        public TDiscount(IFleetRestriction.IFleetRestrictionGroup.EDiscountType discountType, INumber discountValue) {
            value = discountValue;

            switch (discountType) {
                case None:
                    type = DiscountType.NONE;
                    break;
                case Percent:
                    type = DiscountType.RATE;
                    break;
                case Value:
                    type = DiscountType.VALUE;
                    break;
                default:
                    type = DiscountType.NONE;
            }
        }

        @Override
        public DiscountType getType() {
            return type;
        }

        @Override
        public INumber getValue() {
            return value;
        }
    }

    /**
     * Card decoding result holding a restriction level and a card format name. The format name is
     * empty when the level came from the pinpad.
     */
    private class TCardInfo implements IFleetDb.ICardInfo {

        private final String restrictionLevel;
        private final String usedCardFormat;

        private TCardInfo(String restrictionLevel, String usedCardFormat) {
            this.restrictionLevel = restrictionLevel;
            this.usedCardFormat = usedCardFormat;
        }

        @Override
        public String getRestrictionLevel() {
            return restrictionLevel;
        }

        @Override
        public String getUsedCardFormat() {
            return usedCardFormat;
        }
    }

    /**
     * Pairs the spot price used for a line with the gross amount added on top of it. The getters
     * expose the spot's code, date and net value to createReceiptItem.
     */
    private class TSpotChangeInfo {
       private final IFleetSpotPrice spot;
       private final INumber valueAdd;
       
        TSpotChangeInfo(IFleetSpotPrice spot, INumber valueAdd) {
            this.spot = spot;
            this.valueAdd = valueAdd;
        }
        
        String getSpotCode() {
            return spot.getCode();
        }
        
        IDateTime getSpotDateTime() {
            return spot.getDateTime();
        }
        
        INumber getSpotBaseNet() {
            return spot.getValueNet();
        }
        
        /**
         * The group's value for SpotValueAdd, or the rounded price difference for SpotPercentAdd.
         */
        INumber getSpotPriceAddBrt() {
            return valueAdd;
        }
    }
}
