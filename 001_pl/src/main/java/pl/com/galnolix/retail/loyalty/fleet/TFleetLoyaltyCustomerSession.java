/*
 * Runs a point-of-sale loyalty session for one fleet card, for either the PCFlota or the UTA fleet
 * service chosen on the shared service object. A constructor queries the fleet server for the
 * card. If that fails and the cashier agrees, it builds an answer from the pinpad's chip data and
 * local fleet tables instead. It then finds or creates the local customer and records whether the
 * card is accepted. While the receipt is edited, calculateDiscount and
 * calculateDiscountChangedLines reprice lines from the customer's restriction groups and remember
 * SPOT-based changes per line. transactionVerify checks limit, mandatory fields and items, then
 * sends the receipt to the fleet server or stores it offline; receiptCompleted undoes that on
 * failure and always resumes fleetOffLineThread, which card registration paused.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.IUiToolkit;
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
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja rabatowa po klientach karty elektronicznej
 */
public class TFleetLoyaltyCustomerSession implements ILoyaltyCustomerSession {

    /**
     * When true, findRestrictionGroupPCFlota also matches a product group's external id against a
     * restriction group's CKU before falling back to name matching; it starts false and nothing in
     * this class changes it.
     */
    private static boolean USE_EXTERNAL_ID = false;
    /**
     * When true, Online2OAS mode in UTA runs checkUTAItemOnline2OAS before discounting, so lines
     * without a valid UTA code are reported; otherwise calculateUTADiscount just leaves those
     * lines at their price.
     */
    private static boolean REFUSE_ONLINE2OAS_NO_UTA_ITEMS = false;
    /**
     * Fallback expiry for customer cards that carry no validity of their own. Each constructor
     * sets it once, from the pinpad expiry when present or else from a fixed date built by
     * TDateTimeFactory; it stays null if that factory call throws.
     */
    private final IDateTime VALID_UNTIL;
    /**
     * Chip and pinpad data; null for sessions opened from a bare card code, and every reader here
     * checks for null before using it.
     */
    private final IPinpad.IPinpadVerifyInfo pinpadVerifyInfo;
    private final TFleetLoyaltyService service;
    private boolean isAccepted;
    private String rejectionReason;
    private String cardCode;
    private String cardTrack1;
    private String cardTrack2;
    private String cardTrack3;
    /**
     * Card query answer, from the fleet server or synthesized by processCardQueryRequestOffline;
     * getCustomerName reads it, so it is only usable once the session is accepted.
     */
    private IFleetServerListener.ICardQueryAnswer cqAns;
    /**
     * Set by transactionVerify only when the server confirms the transaction end with Ok;
     * receiptCompleted uses its transaction id to ask the server to remove a transaction whose
     * receipt failed.
     */
    private IFleetServerListener.ITransactionEndAnswer teAns;
    /**
     * Name under which archiveTransaction stored the receipt in the offline repository;
     * receiptCompleted deletes that entry when the receipt fails and no server transaction exists.
     */
    private String repAns;
    /**
     * True when the card query succeeded online; transactionVerify then sends the receipt to the
     * server, while false sends it straight to the offline repository.
     */
    boolean online;
    private IFleetRestriction cliRestriction;
    /**
     * Remaining purchase limit reported for the card, starting at zero; checkTransactionValue
     * compares every receipt total against it.
     */
    private INumber cliLimit;
    private ICustomerCardInfo cliCardInfo;
    private ILoyaltyAccountInfo cliAccountInfo;
    private ICustomer cliCustomer;
    /**
     * SPOT price used for each line, keyed by the line's unique id. The SpotValueAdd and
     * SpotPercentAdd cases fill it and createReceiptItem reads it; a recalculation overwrites the
     * entry for that line, and entries are never removed.
     */
    private final HashMap<Integer, TSpotChangeInfo> spotChanges = new HashMap<Integer, TSpotChangeInfo>();

    //System PC-Flota / UTA - wersja tylko kodu karty
    TFleetLoyaltyCustomerSession(TFleetLoyaltyService service, String cardCode, boolean dummy) {
        // Code-only session: with no pinpad data the tracks stay empty, VALID_UNTIL is the fixed
        // fallback, and the offline fallback can never apply because isCustomerInfoOnIccCard needs
        // pinpad data.
        service.log.logEvent(Level.INFO, "-> TFleetLoyaltyCustomerSession()");
        this.service = service;
        isAccepted = false;
        rejectionReason = "";
        this.cardCode = "";
        cardTrack1 = "";
        cardTrack2 = "";
        cardTrack3 = "";
        cqAns = null;
        teAns = null;
        repAns = null;
        online = true;
        cliRestriction = null;
        cliLimit = TNumbersFactory.ZERO;
        cliCardInfo = null;
        cliAccountInfo = null;
        cliCustomer = null;
        pinpadVerifyInfo = null;
        IDateTime vu = null;
        try {
            vu = TDateTimeFactory.createDateTime(2040, 12, 31);
        } catch (EInvalidDateTimeException ex) {
            service.log.logEvent(Level.SEVERE, ex.getMessage(),ex);
        }
        VALID_UNTIL = vu;
        try {
            // Any exception from the card query only marks the session rejected, with its message
            // as the reason. The outer Throwable catch just logs, leaving isAccepted false and the
            // reason empty, so callers must check isAccepted rather than expect an exception.
            try {
                this.cardCode = cardCode;
                processCardQueryRequest(cardCode);
                isAccepted = true;
            } catch (Exception ex) {
                isAccepted = false;
                rejectionReason = ex == null ? "Błąd podczas rejestracji karty flotowej" : ex.getMessage();
            }
            service.log.logEvent(Level.INFO, "<- TFleetLoyaltyCustomerSession()");
        } catch (Throwable ex) {
             service.log.logEvent(Level.SEVERE, "<-! TFleetLoyaltyCustomerSession() "+ex.getMessage(),ex);
        }        
    }

    //System PC-Flota / UTA - wersja pelnych danych
    TFleetLoyaltyCustomerSession(TFleetLoyaltyService service, IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean dummy) {
        // Full-data session from the pinpad: PAN, track 1 and track 2 go with the query, and the
        // chip's expiry date, when present, becomes VALID_UNTIL.
        service.log.logEvent(Level.INFO, "-> TFleetLoyaltyCustomerSession()");
        this.service = service;
        isAccepted = false;
        rejectionReason = "";
        cardCode = "";
        cardTrack1 = "";
        cardTrack2 = "";
        cardTrack3 = "";
        cqAns = null;
        teAns = null;
        repAns = null;
        online = true;
        cliRestriction = null;
        cliLimit = TNumbersFactory.ZERO;
        cliCardInfo = null;
        cliAccountInfo = null;
        cliCustomer = null;
        this.pinpadVerifyInfo = pinpadVerifyInfo;
        // VALID_UNTIL is final, so each branch assigns it exactly once; a card without an expiry
        // date gets the fixed fallback date.
        if (pinpadVerifyInfo.getCardExpiry() == null) {
            IDateTime vu = null;
            try {
                vu = TDateTimeFactory.createDateTime(2040, 12, 31);
            } catch (EInvalidDateTimeException ex) {
                service.log.logEvent(Level.SEVERE, ex.getMessage(),ex);
            }
            VALID_UNTIL = vu;
        } else {
            VALID_UNTIL = pinpadVerifyInfo.getCardExpiry();
        }
        try {
            try {
                // The tracks must be stored before processCardQueryRequest runs, because the
                // server request reads these fields.
                cardCode = pinpadVerifyInfo.getCardPAN();
                cardTrack1 = pinpadVerifyInfo.getTrack1();
                cardTrack2 = pinpadVerifyInfo.getTrack2();
                cardTrack3 = "";
                processCardQueryRequest(pinpadVerifyInfo.getCardPAN());
                this.isAccepted = true;
            } catch (Exception ex) {
                isAccepted = false;
                rejectionReason = ex == null ? "Błąd podczas rejestracji karty flotowej" : ex.getMessage();
            }
            service.log.logEvent(Level.INFO, "<- TFleetLoyaltyCustomerSession()");
        } catch (Throwable ex) {
            service.log.logEvent(Level.SEVERE, "<-! TFleetLoyaltyCustomerSession() "+ex.getMessage(),ex);
        }
    }

    /**
     * Validates the card code and asks the fleet server about the card. On success it stores
     * restriction, limit, customer, card info and account info on the session. Any failure is
     * raised as ELoyaltyException, which the constructors turn into a rejection.
     */
    private void processCardQueryRequest(String cardCode) throws ELoyaltyException {
        service.log.logEvent(Level.INFO, "(processCardQueryRequest) Przetwarzanie karty o kodzie " + cardCode);
        //Czy to w ogole karta flotowa
        if (!service.verifyCardCode(cardCode)) {
            throw new ELoyaltyException("To nie jest karta tego systemu flotowego.");
        }
        //Realizacja
        try {
            // fleetOffLineThread stays paused for the whole receipt. The failure paths below
            // resume it, while success leaves it paused until receiptCompleted resumes it in its
            // finally block.
            service.fleetOffLineThread.pause(true);
            try {
                //Wykonanie polecenia
                try {
                    cqAns = service.fleetServiceClient.cardQueryRequest(
                            service.shopNo, service.posNo, cardCode,
                            cardTrack1, cardTrack2, cardTrack3
                    );
                    online = true;
                } catch (EFleetInterfaceException ex) {
                    // The offline fallback needs three things: the configuration allows offline
                    // transactions, the chip carries a customer code and name, and the cashier
                    // answers YES. Without them the interface error is rethrown and wrapped below.
                    if (service.cfgOfflineTransactionAllowed && isCustomerInfoOnIccCard()) {
                        if (service.ui.showQuestion("Nie udała się operacja online ",
                                ex.getMessage() + "\n"
                                + "W trybie offline nie można sprawdzić limitu, ważności umowy i ważności karty."
                                + "\n\nCzy chcesz zrealizować tę transakcję w trybie offline?")
                                == IUiToolkit.AnswerType.YES) {
                            cqAns = processCardQueryRequestOffline(cardCode);
                            online = false;
                        } else {
                            throw new ELoyaltyException("Karta nie została zarejestrowana.\n"
                                    + "Nie udała się transakcja online, "
                                    + "a użytkownik zrezygnował z transakcji offline.");
                        }
                    } else {
                        throw ex;
                    }
                }
                //Sprawdzenie wyniku
                if (cqAns.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok) {
                    throw new ELoyaltyException(cqAns.getResult().getResultMessage());
                }
                if (cqAns.getCustomer().getIsCardLocked()) {
                    throw new ELoyaltyException("Ta karta flotowa jest zablokowana.");
                }
                if (cqAns.getCustomer().getIsContractLocked()) {
                    throw new ELoyaltyException("Ten klient flotowy nie ma podpisanej aktualnej umowy.");
                }
                // isPositive rejects both a zero and a negative remaining limit, so a limit of
                // 0.00 blocks the card.
                if (!cqAns.getCustomer().getPaymentCurrentLimit().isPositive()) {
                    throw new ELoyaltyException("Wyczerpany limit zakupów na tę kartę flotową.");
                }
                //Dane powrotne
                cliRestriction = cqAns.getRestriction();
                cliLimit = cqAns.getCustomer().getPaymentCurrentLimit();
                // Runs last, so a local customer is created or updated only for a card that passed
                // every check above.
                findAddCustomer(
                        cqAns.getCustomer(),
                        cqAns.getRestriction(),
                        cardCode,
                        online);
            } catch (EFleetInterfaceException ex) {
                throw new ELoyaltyException(ex.getMessage(), ex);
            }
        } catch (ELoyaltyException ex) {
            service.fleetOffLineThread.pause(false);
            throw ex;
        } catch (Throwable ex) {
            service.fleetOffLineThread.pause(false);
            throw new ELoyaltyException("Wystąpił poważny błąd podczas przetwarzania transakcji flotowej. " + ex.getMessage());
        }
    }

    // Do przetwarzania kart offline
    private IFleetServerListener.ICardQueryAnswer processCardQueryRequestOffline(String cardCode) throws ELoyaltyException {
        // Walidacja tabel
        validateDb(service.fleetDb.resGetRestrictionsTime(), "restrykcji");
        // Builds a card query answer from local fleet tables and chip data instead of the server.
        // The restriction, stop-list and SPOT tables must all be recent. Stop-listed cards are
        // refused, a restriction level is chosen, and an Ok answer is returned with a customer
        // record built from the chip.
        validateDb(service.fleetDb.stGetStoplistTime(), "kart zablokowanych");
        validateDb(service.fleetDb.spGetSpotPricesTime(), "cen SPOT");
        // The stop-list is checked with the full card code, so a blocked card fails before any
        // card format parsing.
        if (service.fleetDb.stIsCardCodeStoplisted(cardCode)) {
            throw new ELoyaltyException(String.format(
                    "Ta karta (o kodzie \"%s\") jest zablokowana!", cardCode
            ));
        }
        // Parsowanie karty lub odczyt danych
        IFleetDb.ICardInfo cardInfo;
        // Source of the restriction level: with no pinpad data, or an empty first chip restriction
        // level, the card code is matched against the configured card formats. Otherwise the
        // chip's first restriction level is used directly, with an empty format name.
        if (pinpadVerifyInfo == null || pinpadVerifyInfo.getRestrictionLevel1().length() == 0) {
            String[] cardFormats = service.fleetDb.fmGetCardFormats();
            try {
                cardInfo = TFleetCardFormatParser.getCardInfo(cardCode, cardFormats);
            } catch (EFleetInterfaceException ex) {
                throw new ELoyaltyException(ex.getMessage(), ex);
            }
            if (cardInfo == null) {
                throw new ELoyaltyException("Ta karta nie jest obsługiwana przez system flotowy!");
            }
        } else {
            cardInfo = new TCardInfo(pinpadVerifyInfo.getRestrictionLevel1(), "");
        }
        // Odczyt poziomu restrykcji
        IFleetRestriction restriction = service.fleetDb.resGetRestrictionByLevel(cardInfo.getRestrictionLevel());
        // Fallback order: the card's own level, then the default level stored under the empty
        // string, and the default only after the cashier's YES. A card whose level is itself empty
        // fails at once, since its lookup already asked for the default level.
        if (restriction == null) {
            if (cardInfo.getRestrictionLevel().length() == 0) {
                throw new ELoyaltyException("Tej karty nie można zarejestrować.\n\n"
                        + "Nie można wybrać poziomu restrykcji dla tego klienta. Na karcie "
                        + "nie ma zapisanego poziomu restrykcji, a w systemie flotowym "
                        + "nie zdefiniowano domyślnego poziomu restrykcji.");
            }
            IFleetRestriction defaultRestrictions = service.fleetDb.resGetRestrictionByLevel("");
            if (defaultRestrictions == null) {
                throw new ELoyaltyException(String.format(
                        "Tej karty nie można zarejestrować.\n\n"
                        + "Na karcie jest zapisany poziom restrykcji \"%s\", a w "
                        + "systemie flotowym nie ma takiego poziomu zdefiniowanego. W związku z tym "
                        + "nie można temu klientowi przydzielić takich restrykcji, jakie są "
                        + "przypisane do jego karty. Ponadto w systemie nie ma zdefiniowanego "
                        + "domyślnego poziomu restrykcji, aby można było z niego skorzystać.",
                        cardInfo.getRestrictionLevel()
                ));
            }
            String msg = String.format(
                    "Na karcie jest zapisany poziom restrykcji \"%s\", a w "
                    + "systemie flotowym nie ma takiego poziomu zdefiniowanego.\n\n"
                    + "Czy chcesz użyć domyślnego poziomu restrykcji?",
                    cardInfo.getRestrictionLevel()
            );
            if (service.ui.showQuestion("Problem z restrykcjami tego klienta", msg)
                == IUiToolkit.AnswerType.YES) {
                restriction = defaultRestrictions;
            } else {
                throw new ELoyaltyException("Tej karty nie można zarejestrować.\n\n"
                        + "W systemie nie ma poziomu restrukcji przypisanego do tej karty, "
                        + "a kasjer nie zdecydował się użyć domyślnego poziomu restrykcji.");
            }
        }
        // Tworzenie nowego rekordu online dla walidacji i utworzenia klienta
        // Puste tylko pola ICC - jeżeli nie ma PINPADa
        IDateTime validUntil = null;
        try {
            TDateTimeFactory.createDateTimeUnified("20991231235959999");
        } catch (Exception ex) {
        }
        // The defaults are the card code as customer code, the configured offline limit, and empty
        // fields elsewhere. The only caller enters this method only when isCustomerInfoOnIccCard
        // holds, so the chip values below replace them.
        INumber limit = TNumbersFactory.createNumber(service.cfgOfflineLimit);
        String customer_code = cardCode;
        String customer_name = "";
        String customer_abbrev_name = "";
        String customer_nip = "";
        String customer_city = "";
        String customer_street = "";
        String customer_zipcode = "";
        String customer_phone = "";
        String customer_email = "";
        String fleet_name = "";
        String added_info = "";
        String car_regno = "";
        String car_driver_name = "";
        boolean car_set_regno = false;
        boolean car_set_driver_name = false;
        boolean car_set_value = false;
        if (isCustomerInfoOnIccCard()) {
            validUntil = pinpadVerifyInfo.getCardExpiry();
            limit = pinpadVerifyInfo.getLimit();
            customer_code = pinpadVerifyInfo.getCustomerCode();
            customer_name = pinpadVerifyInfo.getCustomerName();
            customer_abbrev_name = pinpadVerifyInfo.getCustomerNameShort();
            customer_nip = pinpadVerifyInfo.getCustomerNip();
            customer_city = pinpadVerifyInfo.getCustomerCity();
            customer_street = pinpadVerifyInfo.getCustomerStreet();
            customer_zipcode = pinpadVerifyInfo.getCustomerPostalCode();
            customer_phone = pinpadVerifyInfo.getCustomerPhoneNo();
            customer_email = pinpadVerifyInfo.getCustomerEmail();
            fleet_name = pinpadVerifyInfo.getFleetName();
            // Marks the record as built offline, because the fleet server supplied none of these
            // data.
            added_info = "(offline - brak danych)";
            car_regno = pinpadVerifyInfo.getCarLicensePlateNo();
            car_driver_name = pinpadVerifyInfo.getCarDriverName();
            car_set_regno = pinpadVerifyInfo.isMandatoryCarRegNo();
            car_set_driver_name = pinpadVerifyInfo.isMandatoryCarDriverName();
            car_set_value = pinpadVerifyInfo.isMandatoryCarCounterValue();
        }
        // The same limit fills both limit arguments and both lock flags are false.
        // processCardQueryRequest's lock checks therefore pass, and its limit check depends only
        // on this limit.
        TRFleetCustomer customer = new TRFleetCustomer(
                "",                     //CustomerId
                "",                     //CustomerParentId
                customer_code,
                customer_name,
                customer_abbrev_name,
                customer_nip,
                customer_city,
                customer_street,
                customer_zipcode,
                customer_phone,
                customer_email,
                validUntil,
                limit,
                limit,
                fleet_name,
                added_info,
                car_regno,
                car_driver_name,
                car_set_regno,
                car_set_driver_name,
                car_set_value,
                "",
                false      , //Is Card Locked
                false      //Is Contract Locked
        );
        // Tworzenie pustego wyniku
        TRFleetResult result = new TRFleetResult(IFleetServerListener.EResultCode.Ok, "OK");
        // The Ok result makes processCardQueryRequest treat this answer like a successful server
        // reply.
        return new TRFleetCardQueryAnswer(result, customer, restriction);
    }

    /**
     * Rejects a local table that was never downloaded or is older than
     * cfgOfflineRestrictionsValidDays. Example: a table stamped at 10:00 with 3 valid days is
     * accepted until 10:00 three days later and rejected after that moment.
     */
    private void validateDb(IDateTime dbDateTime, String dbName) throws ELoyaltyException {
        IDateTime cdt = TDateTimeFactory.createDateTime();
        // The expiry is worked out on the result of duplicate(), and the message below reports
        // both the table time and that expiry.
        IDateTime dbvalid = dbDateTime == null ? null : dbDateTime.duplicate();
        if (dbvalid != null) {
            dbvalid.addDays(service.cfgOfflineRestrictionsValidDays);
        }
        // This null check comes after the expiry step, which already skips addDays when the time
        // is null.
        if (dbDateTime == null) {
            throw new ELoyaltyException(
                    "Brak bazy " + dbName+". Nie została ona nigdy odczytana z serwera floty."
            );
        }
        if (dbvalid.compareTo(cdt) < 0) {
            String msg = String.format(
                    "Baza "+dbName+" jest nieaktualna.\n\n"
                    + "Baza jest z dnia: \t%s\n"
                    + "Termin ważności: \t%d dni\n"
                    + "Upłynął: \t\t%s\n",
                    dbDateTime.toStringFormatted("dd-MM-yyyy HH:mm"),
                    service.cfgOfflineRestrictionsValidDays,
                    dbvalid.toStringFormatted("dd-MM-yyyy HH:mm")
            );
            throw new ELoyaltyException(msg);
        }
    }

    /**
     * Links the fleet answer to a local customer. It builds two customer cards, one keyed by the
     * fleet customer code and one by the physical card code, and finds the local customer by the
     * first. It adds the second card when missing, or creates the customer when none is found.
     * Finally it stores cliCardInfo and cliAccountInfo, which getCardInfo and getAccountInfo
     * return.
     */
    private void findAddCustomer(IFleetCustomer customer,
                                 IFleetRestriction restriction,
                                 String cardCode,
                                 boolean onlineCardQuery) throws ELoyaltyException {
        service.log.logEvent(Level.INFO, "Wyszukiwanie kontrahenta o kodzie " + customer.getCustomerCode());
        ICustomerCard cCardFleetCompany = TCustomersFactory.createCustomerCard(customer.getCustomerCode(),
                service.cardFormatDataSource, service.customerDataSource);
        // A company card with no validity of its own gets the fallback expiry; the session card
        // prefers the chip's expiry date and falls back the same way.
        if (!cCardFleetCompany.isValidUntil()) {
            cCardFleetCompany.setValidUntil(VALID_UNTIL);
        }
        ICustomerCard cCardSession = TCustomersFactory.createCustomerCard(cardCode,
                service.cardFormatDataSource, service.customerDataSource);
        if (pinpadVerifyInfo != null && pinpadVerifyInfo.getCardExpiry() != null) {
            cCardSession.setValidUntil(pinpadVerifyInfo.getCardExpiry());
        }
        if (!cCardSession.isValidUntil()) {
            cCardSession.setValidUntil(VALID_UNTIL);
        }
        try {
            cliCustomer = service.customerDataSource.readCustomerByCard(cCardFleetCompany);
            service.log.logEvent(Level.INFO, "Znaleziono klienta: " + cliCustomer.getName());
            // When the card code equals the customer code both cards are one card, so nothing is
            // added. Otherwise the card is appended and the customer written back only if none of
            // its cards already has this code, which stops repeated sessions from adding the same
            // card again.
            if (!cCardFleetCompany.getCardCode().equals(cCardSession.getCardCode())) {
                boolean add = true;
                for (int i = 0, iEnd = cliCustomer.getCardCount(); i < iEnd; i++) {
                    if (cliCustomer.getCard(i).getCardCode().equals(cardCode)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    service.log.logEvent(Level.INFO, "Dodawanie karty: " + cCardSession.getCardCode());
                    cliCustomer.addCard(cCardSession);
                    service.customerDataSource.writeCustomer(cliCustomer);
                    service.log.logEvent(Level.INFO, "Dodawanie karty OK.");

                }
            }
        } catch (ECustomerException ex) {
            //Musi byc mozliwosc wprowadzenia klienta - w tym offline
            if (onlineCardQuery || isCustomerInfoOnIccCard()) {
                // Any ECustomerException from the lookup block lands here, one raised while
                // writing an added card included. A new customer needs data from the online answer
                // or from the chip; otherwise the offline transaction is refused.
                try {
                    service.log.logEvent(Level.INFO, "Nie znaleziono klienta o takim kodzie karty. Wprowadzanie klienta do bazy.");
                    cliCustomer = TCustomersFactory.createCustomer();
                    cliCustomer.setName(customer.getNameLong());
                    cliCustomer.setAbbrevName(customer.getNameShort());
                    cliCustomer.setCity(customer.getCity());
                    cliCustomer.setCustomer(true);
                    cliCustomer.setExternalId(customer.getCKU());
                    cliCustomer.setNip(customer.getNip());
                    cliCustomer.setRetailCustomer(true);
                    cliCustomer.setStreet(customer.getStreet());
                    cliCustomer.setZIPCode(customer.getPostalCode());
                    cliCustomer.setPhoneNumber(customer.getPhoneNo());
                    // The company card is always added and the session card only when its code
                    // differs, matching the lookup branch above.
                    cliCustomer.addCard(cCardFleetCompany);
                    if (!cardCode.equals(customer.getCustomerCode())) {
                        cliCustomer.addCard(cCardSession);
                    }
                    service.customerDataSource.writeCustomer(cliCustomer);
                    service.log.logEvent(Level.INFO, "Wprowadzanie OK.");
                } catch (ECustomerException ex2) {
                    String msg = String.format("Błąd dodania klienta flotowego \"%s\" do bazy.\n%s", customer.getNameLong(), ex2.getMessage());
                    service.log.logEvent(Level.SEVERE, msg);
                    throw new ELoyaltyException(msg,ex2);
                }
            } else {
                String msg = String.format(
                        "Transakcja nie może być zrealizowana w trybie offline.\n\n"
                        + "Brak kontrahenta w bazie dla kodu karty \"%s\". "
                        + "Nie posłużono się kartą elektroniczną lub nie ma "
                        + "na niej danych klienta pozwalających na założenie go w bazie.",
                        cardCode
                );
                throw new ELoyaltyException(msg);
            }
        }
        // Card info records the company card, its customer code, the physical card code and the
        // session card's validity.
        cliCardInfo = new TFleetCustomerCardInfo(
                cCardFleetCompany.getCardCode(),
                cCardFleetCompany.getCustomerCode(),
                cardCode,
                cCardSession.getValidUntil()
        );
        cliAccountInfo = new TFleetLoyaltyAccountInfo(
                service.fleetType,
                cCardFleetCompany.getCardCode(),
                cCardFleetCompany.getCustomerCode(),
                cliCustomer,
                customer,
                restriction,
                pinpadVerifyInfo
        );
    }

    /**
     * True only with pinpad data whose customer code and name are both non-empty. It gates the
     * offline fallback, the chip values in the offline answer, and creating a customer offline.
     */
    private boolean isCustomerInfoOnIccCard() {
        return pinpadVerifyInfo != null
               && pinpadVerifyInfo.getCustomerCode().length() != 0
               && pinpadVerifyInfo.getCustomerName().length() != 0;
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier customerNo, ISaleTransactionInfo transactionInfo) {
        // Returns a new TFleetLoyaltyPointsSession on each call, ignoring both arguments.
        return new TFleetLoyaltyPointsSession();
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        // Precondition: cqAns is set, that is, the card query succeeded. Prefers the fleet long
        // name, then the short name, and only when both are blank after trimming, the local
        // customer's name.
        if (cqAns.getCustomer().getNameLong().trim().length() != 0) {
            return cqAns.getCustomer().getNameLong();
        } else if (cqAns.getCustomer().getNameShort().trim().length() != 0) {
            return cqAns.getCustomer().getNameShort();
        } else {
            return cliCustomer.getName();
        }
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // No session-wide rate: discounts come per line from restriction groups in
        // calculateDiscount.
        return TNumbersFactory.ZERO;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        return isAccepted;
    }

    @Override
    public String getRejectionReason() {
        return rejectionReason;
    }

    @Override
    public boolean isCustomerInfo() {
        // Customer information counts as available exactly when the card was accepted.
        return isAccepted;
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        return cliAccountInfo;
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        return cliCardInfo;
    }

    @Override
    public boolean isSaveOnlyAsWZ() {
        // Returns true unconditionally for every fleet session.
        return true;
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountType, INumber value) {
        // Refuses every additional discount, whatever its type or value, so only restriction-group
        // pricing changes the lines.
        return false;
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        return -1;
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter ruleSetter) {
        // A rejected session leaves the receipt untouched.
        if (!isAccepted) {
            return;
        }
        // Builds indexes 0..n-1 so the per-type routine treats every line as changed; for example,
        // 3 lines give {0, 1, 2}.
        int itemsCount = ruleSetter.getItemsCount();
        int[] itemIndexes = new int[itemsCount];
        for (int i = 0; i < itemsCount; i++) {
            itemIndexes[i] = i;
        }
        // An unknown fleet type only shows an error, and no line is repriced.
        switch (service.fleetType) {
            case PCFlota:
                calculateChangedLinesPCFlota(ruleSetter, itemIndexes);
                break;
            case UTA:
                calculateChangedLinesUTA(ruleSetter, itemIndexes);
                break;
            default:
                service.ui.showErrorMessage("Transakcja flotowa", "Nieznany typ serwisu floty: " + service.fleetType.toString());
        }

    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter ruleSetter, int[] itemIndexes) {
        // Same dispatch as calculateDiscount but limited to the given indexes; the limit check
        // afterwards still sums the whole receipt.
        if (!isAccepted) {
            return;
        }
        switch (service.fleetType) {
            case PCFlota:
                calculateChangedLinesPCFlota(ruleSetter, itemIndexes);
                break;
            case UTA:
                calculateChangedLinesUTA(ruleSetter, itemIndexes);
                break;
            default:
                service.ui.showErrorMessage("Transakcja flotowa", "Nieznany typ serwisu floty: " + service.fleetType.toString());
        }
    }

    /**
     * Reprices each selected, non-cancelled line from the PCFlota restriction group matching its
     * product group, then checks the whole receipt against the limit. An error on one line is
     * shown to the cashier and the loop moves on to the next line, so that line keeps its price
     * and the others are still processed.
     */
    private void calculateChangedLinesPCFlota(ILoyaltyDiscountSetter ruleSetter, int[] itemIndexes) {
        for (int i = 0, iEnd = ruleSetter.getItemsCount(); i < iEnd; i++) {
            boolean proceed = false;
            // Linear membership test in itemIndexes; duplicate indexes in the array make no
            // difference.
            for (int j : itemIndexes) {
                if (i == j) {
                    proceed = true;
                    break;
                }
            }
            try {
                if (proceed && !ruleSetter.isItemStorno(i)) {
                    IFleetRestriction.IFleetRestrictionGroup restrictionGroup = findRestrictionGroupPCFlota(ruleSetter.getItemProductGroup(i));
                    // A product outside every restriction group is reported, and its line is left
                    // as it is.
                    if (restrictionGroup == null) {
                        String msg = String.format(
                                "Towar \"%s\" nie jest towarem flotowym i należy go usunąć z tego paragonu.",
                                ruleSetter.getItemProductName(i)
                        );
                        throw new ELoyaltyException(msg);
                    } else {
                        switch (restrictionGroup.getDiscountType()) {
                            case None:
                                break;
                            // Only this case uses TDiscount, which maps Percent to a RATE
                            // discount; every other case sets an explicit price.
                            case Percent:
                                ruleSetter.setDiscount(i, new TDiscount(restrictionGroup.getDiscountType(), restrictionGroup.getDiscountValue()));
                                break;
                            case Value: {
                                // Example: base price 5.00 with a discount value of 0.30 gives
                                // 4.70. A base of 0.20 gives -0.10, which is not positive, so the
                                // price floors at 0.01; a result of exactly zero floors the same
                                // way.
                                INumber newPrice = ruleSetter.getItemBasePrice(i).subtract(restrictionGroup.getDiscountValue());
                                if (newPrice.isPositive()) {
                                    ruleSetter.setPrice(i, newPrice);
                                } else {
                                    ruleSetter.setPrice(i, TNumbersFactory.createNumber("0.01"));
                                }
                            }
                            break;
                            case ValueAdd: {
                                INumber newPrice = ruleSetter.getItemBasePrice(i).add(restrictionGroup.getDiscountValue());
                                ruleSetter.setPrice(i, newPrice);
                            }
                            break;
                            case PercentAdd: {
                                // Example: 2 percent gives a multiplier of 1.02, so a base of 4.99
                                // becomes 5.0898, rounded to 5.09; a negative percent lowers the
                                // price instead.
                                INumber multiplier = getPercentMultiplier(restrictionGroup.getDiscountValue());
                                INumber newPrice = ruleSetter.getItemBasePrice(i).multiply(multiplier).round(2);
                                ruleSetter.setPrice(i, newPrice);
                            }
                            break;
                            case SpotValueAdd:
                                //getSpotPriceDef zwraca Wyjątek, jeżeli coś pójdzie nie tak
                                IFleetSpotPrice spotPriceDef = getSpotPriceDef(ruleSetter.getItemProductDefaultBarcode(i));
                                ruleSetter.setPrice(i,
                                        getSpotPriceBrt(spotPriceDef, ruleSetter.getItemProductVatRate(i)).add(restrictionGroup.getDiscountValue()));
                                spotChanges.put(ruleSetter.getItemUniqueId(i), new TSpotChangeInfo(spotPriceDef, restrictionGroup.getDiscountValue()));
                                break;
                            case SpotPercentAdd:
                                //getSpotPriceDef zwraca Wyjątek, jeżeli coś pójdzie nie tak
                                IFleetSpotPrice spotPriceDef2 = getSpotPriceDef(ruleSetter.getItemProductDefaultBarcode(i));
                                // Example: a SPOT gross of 5.54 and 2 percent give 5.54 × 1.02 =
                                // 5.6508, rounded to 5.65; the stored change is 5.65 - 5.54 =
                                // 0.11.
                                INumber spotPriceBrt = getSpotPriceBrt(spotPriceDef2, ruleSetter.getItemProductVatRate(i));
                                INumber spotNewPrice = spotPriceBrt.multiply(getPercentMultiplier(restrictionGroup.getDiscountValue())).round(2);
                                ruleSetter.setPrice(i, spotNewPrice);
                                spotChanges.put(ruleSetter.getItemUniqueId(i),
                                        new TSpotChangeInfo(spotPriceDef2, spotNewPrice.subtract(spotPriceBrt)));
                                break;
                            case FixedPrice:
                                // A fixed price must be positive; a zero or negative value is
                                // reported instead of being applied.
                                if (restrictionGroup.getDiscountValue().isPositive()) {
                                    ruleSetter.setPrice(i, restrictionGroup.getDiscountValue());
                                } else {
                                    throw new ELoyaltyException(String.format(
                                            "Serwer floty żąda sprzedaży po cenie narzuceonej z góry, lecz przysłana cena nie jest prawisłowa dla towaru o kodzie %s",
                                            ruleSetter.getItemProductDefaultBarcode(i)
                                    ));
                                }
                                break;
                            default:
                                throw new ELoyaltyException("Nieznany typ rabatu: " + restrictionGroup.getDiscountType().toString());
                        }
                    }
                }
            } catch (ELoyaltyException ex) {
                service.ui.showErrorMessage("Transakcja flotowa", ex.getMessage(), ex);
            }
        }
        // The limit check runs even when some lines failed, and it sums the receipt values as they
        // now stand.
        try {
            checkTransactionValue(ruleSetter);
        } catch (ELoyaltyException ex) {
            service.ui.showErrorMessage("Transakcja flotowa", ex.getMessage());
        }
    }

    /**
     * Finds the restriction group for a product group in three passes, and the first match wins.
     * Pass one compares the internal group id, as a string, with the group id. Pass two, only with
     * USE_EXTERNAL_ID, compares the external id with the CKU. Pass three compares names ignoring
     * case. Returns null when nothing matches; cliRestriction must be set.
     */
    private IFleetRestriction.IFleetRestrictionGroup findRestrictionGroupPCFlota(IProductGroup group) {
        IFleetRestriction.IFleetRestrictionGroup result = null;
        for (IFleetRestriction.IFleetRestrictionGroup tmp : cliRestriction.getGroups()) {
            if (group.getId().toString().equals(tmp.getGroupId())) {
                result = tmp;
                break;
            }
        }
        if (result == null && USE_EXTERNAL_ID) {
            for (IFleetRestriction.IFleetRestrictionGroup tmp : cliRestriction.getGroups()) {
                if (group.getExternalId().equals(tmp.getGroupCKU())) {
                    result = tmp;
                    break;
                }
            }
        }
        if (result == null) {
            for (IFleetRestriction.IFleetRestrictionGroup tmp : cliRestriction.getGroups()) {
                if (group.getName().equalsIgnoreCase(tmp.getGroupName())) {
                    result = tmp;
                    break;
                }
            }
        }
        return result;
    }

    private INumber getPercentMultiplier(INumber percentSum) {
        // Turns a percent into a price factor by dividing it by 100 to two places and adding one.
        // Examples: 5 gives 0.05 and a factor of 1.05, while -10 gives 0.90.
        return TNumbersFactory.ONE.add(percentSum.divideStd(TNumbersFactory.HUNDRED, 2)).round(2);
    }

    private INumber getSpotPriceBrt(IFleetSpotPrice fleetSpotPriceNet, IVatRate vatRate) throws ELoyaltyException {
        // Divides the stored net SPOT value by a thousand to four places, converts it to gross
        // with the item's VAT rate, and rounds to two places; a stored 4500, for example, is a net
        // 4.5000 before VAT.
        return vatRate.computeBruttoFrom(fleetSpotPriceNet.getValueNet().divideStd(TNumbersFactory.THOUSAND, 4)).round(2);
    }

    /**
     * A missing or a zero SPOT price both throw, so callers never price a line from an absent or
     * zero SPOT value.
     */
    private IFleetSpotPrice getSpotPriceDef(String itemCode) throws ELoyaltyException {
        IFleetSpotPrice spotPrice = service.fleetDb.spGetSpotPriceByCode(itemCode);
        if (spotPrice == null) {
            throw new ELoyaltyException(
                    "Serwer floty żąda sprzedaży po cenie SPOT, lecz nie przysłał ceny SPOT dla towaru o kodzie " + itemCode
            );
        } else if (spotPrice.getValueNet().isZero()) {
            //Zerowa cena SPOT nie jest akceptowana
            throw new ELoyaltyException(
                    "Serwer floty żąda sprzedaży po cenie SPOT, lecz przysłana cena SPOT dla towaru o kodzie " + itemCode + " jest zerowa."
            );
        }
        return spotPrice;
    }

    /**
     * UTA flow for each selected, non-cancelled line. In Online2OAS mode calculateUTADiscount
     * prices the line, after an optional code check. Otherwise checkUTAItem only validates it and
     * prices stay as they are. Line errors are shown and the loop goes on, and the limit check
     * follows.
     */
    private void calculateChangedLinesUTA(ILoyaltyDiscountSetter ruleSetter, int[] itemIndexes) {
        for (int i = 0, iEnd = ruleSetter.getItemsCount(); i < iEnd; i++) {
            boolean proceed = false;
            for (int j : itemIndexes) {
                if (i == j) {
                    proceed = true;
                    break;
                }
            }
            try {
                if (proceed && !ruleSetter.isItemStorno(i)) {
                    if (service.cfgOnline2OAS) {
                        if (REFUSE_ONLINE2OAS_NO_UTA_ITEMS) {
                            checkUTAItemOnline2OAS(ruleSetter, i);
                        }
                        calculateUTADiscount(ruleSetter, i);
                    } else {
                        checkUTAItem(ruleSetter, i);
                    }
                }
            } catch (ELoyaltyException ex) {
                service.ui.showErrorMessage("Transakcja flotowa", ex.getMessage(), ex);
            }
        }
        try {
            checkTransactionValue(ruleSetter);
        } catch (ELoyaltyException ex) {
            service.ui.showErrorMessage("Transakcja flotowa", ex.getMessage());
        }
    }

    /**
     * Online2OAS pricing for one line. A line keeps its price when it has no UTA code, has the
     * special code for products without one, or matches no restriction group. A failed
     * restriction-table check is thrown to the caller, while errors inside the try block are shown
     * here and swallowed.
     */
    private void calculateUTADiscount(ILoyaltyDiscountSetter ruleSetter, int i) throws ELoyaltyException {
        // Tryb OnLine2OnAS - rabatowanie
        if (cliRestriction == null || TTools.parseInt(cliRestriction.getLevel(), 0) == 0) {
            // Walidacja tabel
            validateDb(service.fleetDb.resGetRestrictionsTime(), "restrykcji");
            // ======= Uwaga !!! Dla UTA offline zawsze poziom restykcji 1
            cliRestriction = service.fleetDb.resGetRestrictionByLevel("1");
            // A restriction level that is missing, non-numeric or zero (parsed with default 0) is
            // replaced by local level "1". The result is stored in cliRestriction, so later lines
            // reuse it without reloading; if level "1" does not exist, the line keeps its price.
            if (cliRestriction == null) {
                return; // UWAGA !!! EXIT !!!
            }
        }
        try {
            // getAdequateUTACode left-pads codes to five digits, so the comparisons below use the
            // padded form.
            String utaCode = getAdequateUTACode(ruleSetter.getItemProductCode(i));
            if (utaCode.length() == 0) {
                return; // UWAGA !!! EXIT !!!
            }
            if (utaCode.equals("99999")) { // Kod specjalny
                return; // UWAGA !!! EXIT !!!
            }
            // Sprawdzenie z bazą UTA
            if (!TFleetLoyaltyUTAProducts.getInstance().isCodeValid(utaCode)) {
                throw new ELoyaltyException(String.format(
                        "Kod %s nie jest poprawnym kodem produktu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU, popraw kod UTA lub usuń kod UTA temu towarowi!",
                        utaCode
                ));
            }
            // Wyodrębnienie grupy uprawnień
            IFleetRestriction.IFleetRestrictionGroup restrictionGroup = null;
            if (restrictionGroup == null) {
                // UTA groups are matched by comparing their name with the UTA code, ignoring case,
                // not by product group.
                for (IFleetRestriction.IFleetRestrictionGroup tmp : cliRestriction.getGroups()) {
                    if (utaCode.equalsIgnoreCase(tmp.getGroupName())) {
                        restrictionGroup = tmp;
                        break;
                    }
                }
            }
            if (restrictionGroup == null) {
                return; // UWAGA !!! EXIT !!!
            }
            // Właściwe rabatowanie
            switch (restrictionGroup.getDiscountType()) {
                case None:
                    break;
                case Percent:
                    ruleSetter.setDiscount(i, new TDiscount(restrictionGroup.getDiscountType(), restrictionGroup.getDiscountValue()));
                    break;
                case Value: {
                    INumber newPrice = ruleSetter.getItemBasePrice(i).subtract(restrictionGroup.getDiscountValue());
                    if (newPrice.isPositive()) {
                        ruleSetter.setPrice(i, newPrice);
                    } else {
                        ruleSetter.setPrice(i, TNumbersFactory.createNumber("0.01"));
                    }
                }
                break;
                case ValueAdd: {
                    INumber newPrice = ruleSetter.getItemBasePrice(i).add(restrictionGroup.getDiscountValue());
                    ruleSetter.setPrice(i, newPrice);
                }
                break;
                case PercentAdd: {
                    INumber multiplier = getPercentMultiplier(restrictionGroup.getDiscountValue());
                    INumber newPrice = ruleSetter.getItemBasePrice(i).multiply(multiplier).round(2);
                    ruleSetter.setPrice(i, newPrice);
                }
                break;
                case SpotValueAdd:
                    //getSpotPriceDef zwraca Wyjątek, jeżeli coś pójdzie nie tak
                    IFleetSpotPrice spotPriceDef = getSpotPriceDef(utaCode);
                    ruleSetter.setPrice(i,
                            getSpotPriceBrt(spotPriceDef, ruleSetter.getItemProductVatRate(i)).add(restrictionGroup.getDiscountValue()));
                    spotChanges.put(ruleSetter.getItemUniqueId(i), new TSpotChangeInfo(spotPriceDef, restrictionGroup.getDiscountValue()));
                    break;
                case SpotPercentAdd:
                    //getSpotPriceDef zwraca Wyjątek, jeżeli coś pójdzie nie tak
                    IFleetSpotPrice spotPriceDef2 = getSpotPriceDef(utaCode);
                    INumber spotPriceBrt = getSpotPriceBrt(spotPriceDef2, ruleSetter.getItemProductVatRate(i));
                    INumber spotNewPrice = spotPriceBrt.multiply(getPercentMultiplier(restrictionGroup.getDiscountValue())).round(2);
                    ruleSetter.setPrice(i, spotNewPrice);
                    spotChanges.put(ruleSetter.getItemUniqueId(i),
                            new TSpotChangeInfo(spotPriceDef2, spotNewPrice.subtract(spotPriceBrt)));
                    break;
                case FixedPrice:
                    if (restrictionGroup.getDiscountValue().isPositive()) {
                        ruleSetter.setPrice(i, restrictionGroup.getDiscountValue());
                    } else {
                        throw new ELoyaltyException(String.format(
                                "Serwer floty żąda sprzedaży po cenie narzuceonej z góry, lecz przysłana cena nie jest prawisłowa dla towaru o kodzie %s",
                                ruleSetter.getItemProductDefaultBarcode(i)
                        ));
                    }
                    break;
                default:
                    throw new ELoyaltyException("Nieznany typ rabatu: " + restrictionGroup.getDiscountType().toString());
            }
        } catch (ELoyaltyException ex) {
            service.ui.showErrorMessage("Transakcja flotowa", ex.getMessage(), ex);
        }
    }

    /**
     * Validates one line outside Online2OAS mode. The product must have a UTA code, the code must
     * exist in the UTA product list, and the card's service codes must allow its sale. Cancelled
     * lines pass, and the first rule that fails throws.
     */
    private void checkUTAItem(ISaleTransactionInfo transactionInfo, int i) throws ELoyaltyException {
        if (!transactionInfo.isItemStorno(i)) {
            String utaCode = getAdequateUTACode(transactionInfo.getItemProductCode(i));
            if (utaCode.length() == 0) {
                throw new ELoyaltyException(String.format(
                        "Towar \"%s\" nie jest produktem serwisu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!\n\n"
                        + "Towar UTA powinien mieć w karcie towaru PC-Market, "
                        + "w polu Opis dod.->Opis 4, wpisany kod UTA w formacie "
                        + "@UTA=xxxxx (np. @UTA=01220).",
                        transactionInfo.getItemProductName(i)
                ));
            }
            TFleetLoyaltyUTAProducts utaProducts = TFleetLoyaltyUTAProducts.getInstance();
            if (!utaProducts.isCodeValid(utaCode)) {
                throw new ELoyaltyException(String.format(
                        "Kod %s nie jest poprawnym kodem produktu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!",
                        utaCode
                ));
            }
            // Service codes that are not numeric parse as -1 before being passed to isSaleAllowed.
            // A session opened without pinpad data has empty service codes, which also parse as -1.
            String sc1 = pinpadVerifyInfo == null ? "" : pinpadVerifyInfo.getRestrictionLevel1();
            String sc2 = pinpadVerifyInfo == null ? "" : pinpadVerifyInfo.getRestrictionLevel2();
            int ss1 = TTools.parseInt(sc1, -1);
            int ss2 = TTools.parseInt(sc2, -1);
            if (!utaProducts.isSaleAllowed(utaCode, ss1, ss2)) {
                throw new ELoyaltyException(String.format(
                        "Ten klient nie jest upoważniony do zakupu towaru "
                        + "\"%s\" na kartę flotową UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!\n\n"
                        + "Kod UTA towaru: %s\n"
                        + "Nazwa produktu UTA: \"%s\"\n"
                        + "Service code 1: %s\n"
                        + "Service code 2: %s",
                        transactionInfo.getItemProductName(i),
                        utaCode,
                        utaProducts.getCodeDescription(utaCode),
                        sc1,
                        sc2
                ));
            }
        }
    }

    /**
     * Lighter check for Online2OAS mode. A product without a UTA code, which arrives here as the
     * special code, is refused, and the code must exist in the UTA list; service codes are not
     * checked.
     */
    private void checkUTAItemOnline2OAS(ISaleTransactionInfo transactionInfo, int i) throws ELoyaltyException {
        // Uwaga: procedura używana tylko do trybu OnLine2OnAs
        if (!transactionInfo.isItemStorno(i)) {
            String utaCode = getAdequateUTACode(transactionInfo.getItemProductCode(i));
            if (utaCode.length() == 0 || utaCode.equals("99999")) {
                throw new ELoyaltyException(String.format(
                        "Towar \"%s\" nie jest produktem serwisu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!\n\n"
                        + "Towar UTA powinien mieć w karcie towaru PC-Market, "
                        + "w polu Opis dod.->Opis 4, wpisany kod UTA w formacie "
                        + "@UTA=xxxxx (np. @UTA=01220).",
                        transactionInfo.getItemProductName(i)
                ));
            }
            TFleetLoyaltyUTAProducts utaProducts = TFleetLoyaltyUTAProducts.getInstance();
            if (!utaProducts.isCodeValid(utaCode)) {
                throw new ELoyaltyException(String.format(
                        "Kod %s nie jest poprawnym kodem produktu UTA.\n"
                        + "USUŃ TEN TOWAR Z PARAGONU!",
                        utaCode
                ));
            }
        }
    }

    /**
     * Every non-cancelled PCFlota line must belong to a restriction group; transactionVerify uses
     * this to stop a receipt with non-fleet goods from being saved.
     */
    private void checkPCFlotaItem(ISaleTransactionInfo transactionInfo, int i) throws ELoyaltyException {
        if (!transactionInfo.isItemStorno(i)) {
            if (findRestrictionGroupPCFlota(transactionInfo.getItemProductGroup(i)) == null) {
                String msg = String.format(
                        "Towar \"%s\" nie jest towarem flotowym i należy go usunąć z tego paragonu.",
                        transactionInfo.getItemProductName(i)
                );
                throw new ELoyaltyException(msg);
            }
        }
    }

    /**
     * Reads the product's UTA fleet code and normalises it. For example, "1220" becomes "01220",
     * while codes of five or more characters stay as they are. An ELoyaltyException from the data
     * source makes the product count as non-UTA.
     */
    private String getAdequateUTACode(UdrIdentifier item) throws ELoyaltyException {
        // Zwraca:
        // ciąg pusty - jeżeli to nie jest towar UTA
        // 99999 dla towarów bez kodu UTA w trybie Online2OAS
        try {
            String utaCode = service.itemDataSource.readProductFleetCode(item, "UTA");
            if (utaCode.length() == 0) {
                if (service.cfgOnline2OAS) {
                    return "99999"; // kod positionerów
                } else {
                    return "";
                }
            }
            while (utaCode.length() < 5) {
                utaCode = "0" + utaCode;
            }
            return utaCode;
        } catch (ELoyaltyException ex) {
            //To nie jest artykul floty UTA
            return "";
        }
    }

    /**
     * Sums non-cancelled lines, adding sales and subtracting returns, and throws once the total
     * reaches the remaining limit. Example: with a limit of 300.00, lines of 200.00 and 150.00 and
     * a 40.00 return give 310.00, which is rejected; a total equal to the limit is rejected as
     * well.
     */
    private void checkTransactionValue(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
        int itemsCount;
        INumber transactionValue = TNumbersFactory.ZERO;
        itemsCount = transactionInfo.getItemsCount();
        for (int i = 0; i < itemsCount; i++) {
            if (!transactionInfo.isItemStorno(i)) {
                if (!transactionInfo.isItemReturn(i)) {
                    transactionValue = transactionValue.add(transactionInfo.getItemValue(i));
                } else {
                    transactionValue = transactionValue.subtract(transactionInfo.getItemValue(i));
                }
            }
        }
        if (transactionValue.compareTo(cliLimit) >= 0) {
            String msg;
            msg = "Wartość tej transakcji przekroczyła dopuszczalny limit."
                    + "\nLimit: " + cliLimit.toStringFormatted("0.00") + "zł\n"
                    + "Wartość transakcji: " + transactionValue.toStringFormatted("0.00") + "zł";
            throw new ELoyaltyException(msg);
        }
    }

    /**
     * Enforces the fields the fleet account marks as mandatory. The mileage must parse to a
     * non-zero integer, so blank, non-numeric and zero input all fail; the driver name and plate
     * must be non-blank after trimming.
     */
    private void checkTransactionMandatories(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
        if (cliAccountInfo.getIsFleetMandatoryCarCounterValue()) {
            if (TTools.parseInt(transactionInfo.getCarMileageValue(), 0) == 0) {
                throw new ELoyaltyException("Nie można zapisać dokumentu. Wpisz przebieg pojazdu.");
            }
        }
        if (cliAccountInfo.getIsFleetMandatoryCarDriverName()) {
            if (transactionInfo.getCarDriverName().trim().length() == 0) {
                throw new ELoyaltyException("Nie można zapisać dokumentu. Wpisz nazwisko kierowcy.");
            }
        }
        if (cliAccountInfo.getIsFleetMandatoryCarRegNo()) {
            if (transactionInfo.getCarLicensePlate().trim().length() == 0) {
                throw new ELoyaltyException("Nie można zapisać dokumentu. Wpisz numer rejestracyjnego pojazdu.");
            }
        }
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType type, String description, ILoyaltyDiscountSetter ruleSetter) {
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter ruleSetter) {
    }

    /**
     * Final check before the receipt is saved, and the point where the transaction reaches the
     * fleet system. Refunds are refused, then the limit, the mandatory fields and the per-item
     * checks for the fleet type are run. The receipt is then sent online, with retries, or
     * archived offline. Every ELoyaltyException is logged and rethrown, so the caller can block
     * saving.
     */
    @Override
    public void transactionVerify(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
        service.log.logEvent(Level.INFO, "-> transactionVerify()");
        try {
            // A rejected session passes with no checks and nothing sent.
            if (!isAccepted) {
                return;
            }
            //Zwroty do paragonow
            if (transactionInfo.isReceiptRefund()) {
                throw new ELoyaltyException("Zwroty do paragonów nie są obsługiwane przez system flotowy.");
            }
            //Warunki limitu
            checkTransactionValue(transactionInfo);
            //Pola obowiazkowe
            checkTransactionMandatories(transactionInfo);
            //Sprawdzenie zakupów UTA
            if (service.fleetType == TFleetLoyaltyService.FleetType.UTA) {
                // In Online2OAS mode the items were already handled during pricing, so no per-item
                // UTA check runs here.
                if (!service.cfgOnline2OAS) {
                    //poza trybem Online2OAS - pelne sprawdzenie
                    for (int i = 0, iEnd = transactionInfo.getItemsCount(); i < iEnd; i++) {
                        checkUTAItem(transactionInfo, i);
                    }
                }
            }
            if (service.fleetType == TFleetLoyaltyService.FleetType.PCFlota) {
                for (int i = 0, iEnd = transactionInfo.getItemsCount(); i < iEnd; i++) {
                    checkPCFlotaItem(transactionInfo, i);
                }
            }
            IFleetReceiptInfo receiptInfo = createReceiptInfo(transactionInfo);
            if (online) {
                boolean proceed;
                // The loop repeats only when sending throws an interface error and the cashier
                // asks to retry. A non-Ok server answer throws ELoyaltyException, which this catch
                // does not handle, so it leaves the loop at once.
                do {
                    proceed = false;
                    try {
                        teAns = service.fleetServiceClient.transactionEndRequest(
                                service.shopNo,
                                service.posNo,
                                true,
                                receiptInfo
                        );
                        if (teAns.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok) {
                            ELoyaltyException e = new ELoyaltyException(teAns.getResult().getResultMessage());
                            // Cleared so that receiptCompleted does not try to remove a
                            // transaction the server did not accept.
                            teAns = null;
                            throw e;
                        }
                        proceed = false;
                    } catch (EFleetInterfaceException ex) {
                        String msg = String.format(
                                "Wystąpił błąd podczas przesyłania transakcji do centrum floty: \"%s\".\nCzy chcesz spróbować ponownie?",
                                ex.getMessage()
                        );
                        service.log.logEvent(Level.WARNING, msg);
                        if (service.ui.showQuestion("Komunikacja z centrum floty", msg) == IUiToolkit.AnswerType.YES) {
                            proceed = true;
                        } else {
                            // Once a retry is declined, the receipt can be archived for later
                            // sending only if offline transactions are configured and the cashier
                            // agrees; otherwise saving is blocked.
                            if (service.cfgOfflineTransactionAllowed) {
                                msg = String.format(
                                        "Czy chcesz, aby pakiet został odłożony i wysłany "
                                        + "automatycznie po odzyskaniu komunikacji z serwerem?");
                                service.log.logEvent(Level.WARNING, msg);
                                if (service.ui.showQuestion("Komunikacja z centrum floty", msg) == IUiToolkit.AnswerType.YES) {
                                    archiveTransaction(receiptInfo);
                                } else {
                                    throw new ELoyaltyException("Zrezygnowano z akceptacji transakcji flotowej", ex);
                                }
                            } else {
                                throw new ELoyaltyException(
                                        "Transakcja nie może zostać zrealizowana. "
                                        + "Wystapił błąd podczas przesyłania transakcji do centrum floty.");
                            }
                        }
                    }
                } while (proceed);
            } else {
                // An offline session skips the server and goes straight to the repository.
                archiveTransaction(receiptInfo);
            }
            service.log.logEvent(Level.INFO, "<- transactionVerify()");
        } catch (ELoyaltyException ex) {
            service.log.logEvent(Level.SEVERE, "<-! transactionVerify()" + ex.getMessage(),ex);
            throw ex;
        }
    }

    /**
     * Stores the receipt in the local repository and keeps the returned name in repAns, so
     * receiptCompleted can remove it later.
     */
    private void archiveTransaction(IFleetReceiptInfo receiptInfo) throws ELoyaltyException {
        service.log.logEvent(Level.INFO, "-> archiveTransaction() Zapis transakcji o numerze "
                + receiptInfo.getIdReceiptNo() + " do repozytorium off-line");
        repAns = service.fleetDb.trSaveTransaction(receiptInfo);
        service.log.logEvent(Level.INFO, "-> archiveTransaction() Zapisano pod nazwą: " + repAns);
    }

    /**
     * Builds the fleet receipt from non-cancelled lines. The totals are sums of the item records,
     * which already carry returns as negative values.
     */
    private IFleetReceiptInfo createReceiptInfo(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
        ArrayList<TRFleetReceiptItem> itemsList = new ArrayList<TRFleetReceiptItem>();
        for (int i = 0, iEnd = transactionInfo.getItemsCount(); i < iEnd; i++) {
            if (!transactionInfo.isItemStorno(i)) {
                itemsList.add(createReceiptItem(transactionInfo, i));
            }
        }
        TRFleetReceiptItem[] items = itemsList.toArray(new TRFleetReceiptItem[itemsList.size()]);
        INumber valueOsn = TNumbersFactory.ZERO;
        INumber valueVat = TNumbersFactory.ZERO;
        INumber valueBrt = TNumbersFactory.ZERO;
        INumber valueBaseBrt = TNumbersFactory.ZERO;
        for (TRFleetReceiptItem item : items) {
            valueOsn = valueOsn.add(item.getLineValueNet());
            valueVat = valueVat.add(item.getLineValueVat());
            valueBrt = valueBrt.add(item.getLineValueBrt());
            valueBaseBrt = valueBaseBrt.add(item.getLineValueDiscountBrt());
        }
        // The discount total adds the receipt-level discount to the summed line discounts; for
        // example, line discounts of 0.50 and 0.30 plus a receipt discount of 1.00 give 1.80.
        INumber valueDiscount = valueBaseBrt.add(transactionInfo.getValueDiscount());
        // cliCustomer must be set by this point. The mileage falls back to 0 when it is not
        // numeric, and the currency and exchange rate are fixed.
        return new TRFleetReceiptInfo(
                transactionInfo.getSystemNumber(),
                TDateTimeFactory.createDateTime(),
                IFleetReceiptInfo.ServiceType.Service,
                cardCode,
                cardTrack1,
                cardTrack2,
                cardTrack3,
                cliCustomer.getId().toString(),
                "",
                transactionInfo.getCarLicensePlate(),
                transactionInfo.getCarDriverName(),
                TTools.strToIntDef(transactionInfo.getCarMileageValue(), 0),
                valueOsn,
                valueVat,
                valueBrt,
                valueDiscount,
                items,
                "",
                IFleetReceiptInfo.EAuthorisationType.online,
                "",
                "PLN",
                TNumbersFactory.ONE
        );
    }

    /**
     * Converts one receipt line into a fleet item; any error other than ELoyaltyException is
     * wrapped with a generic message.
     */
    private TRFleetReceiptItem createReceiptItem(ISaleTransactionInfo transactionInfo, int i) throws ELoyaltyException {
        try {

            IVatRate vatRate = transactionInfo.getItemProductVatRate(i);
            INumber vatRateValue;
            // A tax-free rate is sent as -1 rather than as a percentage.
            if (vatRate.isTaxFree()) {
                vatRateValue = TNumbersFactory.createNumber("-1");
            } else {
                vatRateValue = vatRate.getNumericValue();
            }
            IFleetReceiptItem.EPriceModifier priceModifier;
            // A line counts as open-priced if its price may be changed or card discounts are
            // allowed on it.
            if (transactionInfo.isItemPriceChangeAllowed(i) || transactionInfo.isItemDiscountForCardAllowed(i)) {
                priceModifier = IFleetReceiptItem.EPriceModifier.Open;
            } else {
                priceModifier = IFleetReceiptItem.EPriceModifier.Closed;
            }
            IFleetReceiptItem.EProductType productType;
            switch (transactionInfo.getItemProductType(i)) {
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
                default:
                    productType = IFleetReceiptItem.EProductType.Item;
            }
            // The discount is the base value minus the final value, for example 10.00 - 9.40 =
            // 0.60. On a return line it, the quantity and all values are negated, so a return of 2
            // units worth 9.40 is sent as -2 and -9.40.
            INumber rabat = transactionInfo.getItemBaseValue(i).subtract(transactionInfo.getItemValue(i));
            INumber quantity = transactionInfo.getItemQuantity(i);
            INumber valueBrt = transactionInfo.getItemValue(i);
            INumber valueOsn = transactionInfo.getItemValueNet(i);
            INumber valueVat = transactionInfo.getItemValueVat(i);
            if (transactionInfo.isItemReturn(i)) {
                rabat = rabat.negate();
                quantity = quantity.negate();
                valueBrt = valueBrt.negate();
                valueOsn = valueOsn.negate();
                valueVat = valueVat.negate();
            }
            String spotPriceCode = "";
            // A line without a recorded SPOT change gets an empty code, a fixed default date and
            // zero values.
            IDateTime spotPriceDate = TDateTimeFactory.createDateTimeUnified("19800101000000000");
            INumber spotPriceNet = TNumbersFactory.ZERO;
            INumber spotPriceZmiana = TNumbersFactory.ZERO;
            // Looked up by the line's unique id, the same key used when the SPOT change was stored
            // during pricing.
            TSpotChangeInfo spotChangeInfo = spotChanges.get(transactionInfo.getItemUniqueId(i));
            if (spotChangeInfo != null) {
                spotPriceCode = spotChangeInfo.getSpotCode();
                spotPriceDate = spotChangeInfo.getSpotDateTime();
                spotPriceNet = spotChangeInfo.getSpotBaseNet();
                spotPriceZmiana = spotChangeInfo.getSpotPriceAddBrt();
            }
            // Liczba miejsc po przecinku wg podzielności jednostki
            int decimalsCount = 3;
            // Decimal places follow the unit's smallest fraction times 1000. Thus 0.001 gives 1
            // and 3 places, 0.01 gives 10 and 2, 0.1 gives 100 and 1, and 1 gives 1000 and 0; any
            // other fraction keeps 3.
            switch (transactionInfo.getItemProductUnitName(i).getBaseFraction().multiply(TNumbersFactory.THOUSAND).asInt()) {
                case 1:
                    decimalsCount = 3;
                    break;
                case 10:
                    decimalsCount = 2;
                    break;
                case 100:
                    decimalsCount = 1;
                    break;
                case 1000:
                    decimalsCount = 0;
                    break;
            }
            return new TRFleetReceiptItem(
                    transactionInfo.getItemProductCode(i).toString(),        // ProductCKU
                    "",                                                      // ExternalId
                    transactionInfo.getItemProductDefaultBarcode(i),         // ProductCode
                    getAdequateUTACode(transactionInfo.getItemProductCode(i)),
                    transactionInfo.getItemProductName(i),                   // ProductName
                    transactionInfo.getItemProductName(i),                   // ShortName
                    vatRateValue,
                    priceModifier,
                    productType,
                    "",
                    transactionInfo.getItemProductGroup(i).getId().toString(),
                    transactionInfo.getItemProductGroup(i).getName(),
                    transactionInfo.getItemProductUnitName(i).getName(),
                    decimalsCount,
                    transactionInfo.getItemPurchasePrice(i),
                    transactionInfo.getItemBasePrice(i),
                    TNumbersFactory.ZERO, // ValueBaseNet 0
                    TNumbersFactory.ZERO, // ValueSys
                    TNumbersFactory.ZERO, // ValueSysVat
                    rabat,
                    transactionInfo.getItemBasePrice(i),
                    quantity,
                    valueBrt,
                    valueOsn,
                    valueVat,
                    spotPriceCode,
                    spotPriceDate,
                    spotPriceNet,
                    spotPriceZmiana
            );
        } catch (ELoyaltyException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ELoyaltyException("Błąd podczas tworzenia rekordu towaru dla serwera flotowego", ex);
        }
    }

    @Override
    public boolean receiptSubtotal(ILoyaltyDiscountSetter ruleSetter) {
        // Returns false unconditionally.
        return false;
    }

    /**
     * Closes the fleet part of a receipt. On failure it undoes what transactionVerify did. A
     * transaction the server accepted gets a remove request, queued in the local repository if
     * sending fails. An archived receipt is deleted from the repository.
     */
    @Override
    public void receiptCompleted(boolean success, ISaleTransactionInfo transactionInfo) {
        service.log.logEvent(Level.INFO, "-> receiptCompleted(" + success + ")");
        try {
            if (!success) {
                if (teAns != null) {
                    try {
                        if (service.fleetServiceClient.transactionRemoveRequest(
                                service.shopNo,
                                service.posNo,
                                teAns.getTransactionId()
                        ).getResult().getResultCode() != IFleetServerListener.EResultCode.Ok) {
                            // A non-Ok remove answer is turned into the same error as a
                            // communication failure, so both fall back to queueing the removal.
                            throw new EFleetInterfaceException("Nie udało sie wysłać anulacji");
                        }
                    } catch (EFleetInterfaceException ex) {
                        service.log.logEvent(Level.SEVERE, "Błąd podczas przesyłania anulowania transakcji");
                        try {
                            service.fleetDb.trSaveTransactionRemove(teAns.getTransactionId());
                        } catch (ELoyaltyException ex2) {
                            String msg = String.format(
                                    "Nie udało się ani wysłać, ani umieścić w repozytorium rozkazu usunięcia transakcji na serwerze (transactionId=%s, receiptNo=%s).",
                                    teAns.getTransactionId(),
                                    transactionInfo.getSystemNumber()
                            );
                            service.log.logEvent(Level.SEVERE, msg);
                        }
                    }
                } else if(repAns!=null) {
                    service.log.logEvent(Level.INFO, "Usuwanie z repozytorium off-line transakcji " + repAns);
                    service.fleetDb.trRemoveUnsentTransaction(repAns);
                }
            }
        } finally {
            // Runs on success and failure alike; without it fleetOffLineThread would stay paused
            // after an accepted card.
            service.fleetOffLineThread.pause(false);
        }
    }

    @Override
    public void setManualDiscount(IDiscount discount) throws ELoyaltyException {
    }

    @Override
    public IDiscount getManualDiscount() {
        // Reports no manual discount, as type NONE with value zero; setManualDiscount and
        // setManualItemDiscount ignore their input.
        return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    @Override
    public void setManualItemDiscount(int itemNo, IDiscount discount) throws ELoyaltyException {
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
    public void setDiscountRulesDisabled(boolean value) {
    }

    /**
     * Adapts a restriction-group discount type to IDiscount. Only None, Percent and Value have
     * counterparts, and every other type maps to NONE; pricing creates it only for Percent.
     */
    private class TDiscount implements IDiscount {

        private final IDiscount.DiscountType type;
        private final INumber value;

        public TDiscount(IFleetRestriction.IFleetRestrictionGroup.EDiscountType discountType, INumber discountValue) {
            value = discountValue;
            switch (discountType) {
                case None:
                    type = IDiscount.DiscountType.NONE;
                    break;
                case Percent:
                    type = IDiscount.DiscountType.RATE;
                    break;
                case Value:
                    type = IDiscount.DiscountType.VALUE;
                    break;
                default:
                    type = IDiscount.DiscountType.NONE;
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
     * Holds a line's SPOT price record and the gross amount added to it; createReceiptItem copies
     * these into the item's SPOT fields.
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

        INumber getSpotPriceAddBrt() {
            return valueAdd;
        }
    }

    /**
     * Card info built from the chip's restriction level when card format parsing is skipped; its
     * format name is given as empty.
     */
    private class TCardInfo implements IFleetDb.ICardInfo {

        private final String restrictionLevel;
        private final String usedCardFormat;

        private TCardInfo( String restrictionLevel, String usedCardFormat) {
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
}
