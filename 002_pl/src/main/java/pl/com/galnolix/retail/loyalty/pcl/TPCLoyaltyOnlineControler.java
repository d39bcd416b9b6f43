/*
 * Runs the till's online requests to the PC-Loyalty web service through the shared client. These
 * cover card lookup and registration, customer info, voucher and coupon checks, and fiscal-present
 * pricing, plus building the full transaction request for online settlement. Each network method
 * calls pause(true) and pause(false) on the offline thread around its call, so the cyclic
 * background exchange does not run alongside it. The thread's online flag is the shared state:
 * methods read it, ping through connectToPCLService when it is false, and clear it on
 * EXMLCommException. Result codes become exceptions or user messages in verifyCard,
 * checkFiscalPresentError and checkTransactionError.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyWSError;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyWSError.EWSError;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceListener;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardReg;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardRegAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCouponAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCouponEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCustInfoAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCustomer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLFiscalPresentAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLFiscalPresentEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLPayment;
import pl.com.galnolix.pcloyaltyinterface.TRPCLPingAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLRegulaInfo;
import pl.com.galnolix.pcloyaltyinterface.TRPCLResult;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransaction;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionCoupon;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionDiscountCorrection;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItem;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItemDiscount;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItemDiscount.DiscountSrc;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionVoucher;
import pl.com.galnolix.pcloyaltyinterface.TRPCLVoucherCheckAnswer;
import pl.com.galnolix.retail.document.sale.shared.ECouponPaymentException;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ELoyaltyFiscalPresentException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.IDiscountItemRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.ILoyaltyPointsPayments;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.IVoucherItemRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TDiscountCoupon;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

/**
 * TPCLoyaltyOnlineControler - klasa zarządzaca stanem połacznia z serwisem
 * PC-Loyalty i realizacją zapytań w trybie online. Klasa zawiera w sobie
 * wskaznik na obiekt klasy klient - TPCLoyaltyServiceClient.
 */
public class TPCLoyaltyOnlineControler {

    /**
     * wątek cyklicznej komunikacji z serwisem PC-Loyalty
     */
    public TPCLoyaltyOfflineThread locPcLoyaltyOffLineThread = null;
    /**
     * klient web service PC-Loyalty
     */
    public TPCLoyaltyServiceClient locPcLoyaltyServiceClient = null;
    /**
     * zmienna komunikuje się z zewnetrznym komponentem który komuniuje się z
     * uzytkownikiem
     */
    private ILoyaltyUserInterface locLoyaltyUserInterface;
    /**
     * dziennik zdarzen pakietu
     */
    private IEventJournal locLog = null;
    /**
     * interfejs do pobierania danych
     */
    private IPCLoyaltyServiceDataProvider locPCLDataProv;
    /**
     * wskazuje czy obsługa serwisu PC-Loyalty jest zamiast tradycyjnej lojalnosci
     */
    private boolean locIsPCLoyalty = true;

    /**
     * Wykorzystanie bonu lub kuponu w transakcji, sumowane po kodzie.
     */
    private static class TLocCouponValueUsed {
        /**
         * Voucher or coupon code; it is also the key under which prepareTransactionOnline merges
         * the uses of one code across sale lines.
         */
        private String code = "";
        /**
         * Running total of the value taken from this code over all lines; each new line builds a
         * fresh entry whose value is the line's value plus the previous total.
         */
        private INumber valueUsed = TNumbersFactory.ZERO;
        /**
         * Nominal value of the code as reported by its rule, taken from the most recent line that
         * used the code.
         */
        private INumber orginalValue = TNumbersFactory.ZERO;
        /**
         * External rule id, copied into the TRPCLRegulaInfo sent with the realization.
         */
        private String extId = "";
        /**
         * Rule name, sent next to the external id in the same TRPCLRegulaInfo.
         */
        private String name = "";
    }

    /**
     * @param pcLoyaltyServiceClient - referencja do klienta obsługującego web
     * service
     * @param pcLoyaltyOffLineThread - referencja do wątku cyklicznej
     * komunikacji z serwisem
     * @param pclDataProv - interfejs uzywany do pobierania danych
     * będnych w systemie
     * @param pLoyaltyUserInterface - interfej uzywany do komunikatow
     * uzytkownika itp
     * @param theLog - dziennik zdarzen
     * @param isPCLoyalty - określa czy obsluga systemu jest zmieniona w
     * stosunku do normalnego systemu lojalnosociowego
     */
    public TPCLoyaltyOnlineControler(
            TPCLoyaltyServiceClient pcLoyaltyServiceClient,
            TPCLoyaltyOfflineThread pcLoyaltyOffLineThread,
            IPCLoyaltyServiceDataProvider pclDataProv,
            ILoyaltyUserInterface pLoyaltyUserInterface,
            IEventJournal theLog, boolean isPCLoyalty) {

        // Only references are stored, with no null checks. The offline thread, the client and the
        // data provider are dereferenced by the request methods, so they must be set before any
        // request. The user interface is used only by cardReg and custInfo, and the log only by
        // the ping and fiscal-present methods.
        locPcLoyaltyServiceClient = pcLoyaltyServiceClient;
        locPcLoyaltyOffLineThread = pcLoyaltyOffLineThread;
        locPCLDataProv = pclDataProv;
        locLoyaltyUserInterface = pLoyaltyUserInterface;
        locLog = theLog;
        locIsPCLoyalty = isPCLoyalty;
    }

    /**
     * Method isPCLoyalty
     * @return boolean - czy aktualna instancja obsługuje PCLoyalty
     */
    public boolean isPCLoyalty() {
        return locIsPCLoyalty;
    }

    /**
     * Method addListener - dodaje listener zdarzen serwisu
     * @param listener - rejestrowany listener
     */
    public void addListener(IPCLoyaltyServiceListener listener) {
        // Registration is delegated entirely to the offline thread; this controller keeps no
        // listener references of its own.
        locPcLoyaltyOffLineThread.addListener(listener);
    }

    //<editor-fold defaultstate="collapsed" desc="metoda removeListener">
    /**
     * Method removeListener - usuwa listenery zdarzen
     * serwisu dla zadanego konteksu
     * @param listener - referencja do listenera ktorego konteksy usuwamy
     */
    public void removeListener(IPCLoyaltyServiceListener listener) {
        // Removal goes by the tag returned from getPCLTag rather than by the listener object. A
        // null listener fails here with a NullPointerException.
        locPcLoyaltyOffLineThread.removeListeners(listener.getPCLTag());
    }

    //</editor-fold>
    /**
     * Method connectToPCLService <br>
     * Metoda pobiera z serwisu PC-Loyalty ustawienia parametrów i w
     * szczególności sprawdza stan połączenia. <br>
     * Na czas połączenia z serwisem wstrzymywana jest komunikacja
     * procesu cyklicznego dostepu do serwisu.
     */
    public void connectToPCLService() {
        // Starts as offline and becomes true only after the ping answer has been read and its
        // parameters handed to the data provider; any failure on the way leaves it false.
        boolean serviceOnline = false;
        try {
            locLog.logEvent(Level.FINER, "-> pingInfo() [ONLINE]");
            // The background thread is paused so its own traffic does not interleave with the
            // ping; the finally block resumes it whatever happens.
            locPcLoyaltyOffLineThread.pause(true);
            TRPCLPingAnswer pingAnswer = locPcLoyaltyServiceClient.pingRequest();
            // The ping answer carries the service's uniqueness settings for e-mail and phone
            // number, which are passed to the data provider through setParams.
            locPCLDataProv.setParams(pingAnswer.getPing().getParams().isUniqueEmail(),
                    pingAnswer.getPing().getParams().isUniquePhoneNo());
            serviceOnline = true;
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so this method never fails. Callers learn the
            // outcome only by reading isPCLoyaltyOnline afterwards, as cardReg, custInfo and
            // voucherCheck do.
            e.printStackTrace();
        } finally {
            // Writing the flag in finally means a failed ping also records the service as offline,
            // even if it was marked online before.
            locPcLoyaltyOffLineThread.setServiceOnline(serviceOnline);
            locLog.logEvent(Level.FINER, "<- pingInfo() [ONLINE]");
            locPcLoyaltyOffLineThread.pause(false);
        }
    }

    /**
     * Metoda zwraca informację o stanie połączenia z serwisem PC-Loyalty
     *
     * @return boolean - true - online; false - offline;
     */
    public boolean isPCLoyaltyOnline() {
        // No request is made. The value is whatever the offline thread currently holds, set for
        // example by connectToPCLService or by the EXMLCommException handlers in this class.
        return locPcLoyaltyOffLineThread.isServiceOnline();
    }

    //<editor-fold defaultstate="collapsed" desc="metoda readCardInfoFromService">
    /**
     * Metoda pobiera z serwisu informację kartowe po numerze karty
     *
     * @param code - numer karty
     * @return TRPCLCardEntry - struktura z danymi karty
     * @throws pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException -
     * błąd interfejsu hosta lojalnościowego
     * @throws NoSuchFieldException
     * @throws java.net.SocketTimeoutException - timeout połączenia z hostem
     * lojalnościowym
     * @throws pl.com.galnolix.utilities.xmlcomm.EXMLCommException - wyjątek
     * dotyczący komunikacji XMl transferem
     * @throws Exception
     */
    public TRPCLCardEntry readCardInfoFromService(String code)
            throws EPCLoyaltyInterfaceException, NoSuchFieldException,
            SocketTimeoutException, EXMLCommException, Exception {
        try {
            /**
             * wstawiamy pauzę dla wątku cyklicznego
             */
            locPcLoyaltyOffLineThread.pause(true);
            // When the thread reports offline, a ping is attempted first. Its outcome is not
            // checked here, so the card request is sent either way.
            if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
                connectToPCLService();
            }
            // The request carries an id obtained from the data provider's getRequestId, as every
            // request in this class does apart from the fiscal-present verify.
            TRPCLCardAnswer cardAnswer = locPcLoyaltyServiceClient.cardInfoRequest(code, locPCLDataProv.getRequestId());
            // verifyCard throws both for card errors reported by the service and for date
            // problems, so the card is returned only when it passed both.
            verifyCard(cardAnswer);
            return cardAnswer.getCard();
        } catch (EPCLoyaltyInterfaceException e) {
            e.printStackTrace();
            throw e;
        } catch (SocketTimeoutException e) {
            // The original timeout is replaced with one carrying a user-readable message; its
            // stack trace is not kept.
            throw new SocketTimeoutException("Upłynał limit połączenia próby czasu połączenia z systemem lojalnościowym");
        } catch (EXMLCommException e) {
            // A communication failure clears the online flag, so the next request in this class
            // pings the service first.
            locPcLoyaltyOffLineThread.setServiceOnline(false);
            throw new EXMLCommException("Brak połączenia z serwisem lojalnościowym");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw e;
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="metoda verifyCard">
    /**
     * Metoda weryfikuje kod odpowiedzi serwisu oraz daty ważności i
     * unieważnienia karty
     * @param cardAnswer
     * @throws EPCLoyaltyInterfaceException
     */
    private void verifyCard(TRPCLCardAnswer cardAnswer)
            throws EPCLoyaltyInterfaceException {
        /**
         * brak błędu karty - sprawdzamy daty karty
         */
        if ((cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KOD)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KARTANIEAKTUALNA)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KARTAZABLOKOWANA)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KONTONIEAKTYWNE)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KODNIEJEDNOZNACZNY)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KARTANIEZAINICJOWANA)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_UJEMNYSTANKONTA)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADINNY)
                && (cardAnswer.getResult().getResultCode() != EWSError.BLADPAKIETU_KONFIGCAP)) {
            // Reached only when the result code is none of the listed card errors, BLADINNY or
            // BLADPAKIETU_KONFIGCAP; OK and every other code fall through to these date checks. A
            // card whose validFrom lies after the current time is reported as not current.
            if (cardAnswer.getCard().getValidFrom() != null) {
                if (cardAnswer.getCard().getValidFrom().compareTo(TDateTimeFactory.createDateTime()) > 0) {
                    throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EWSError.BLADKARTY_KARTANIEAKTUALNA), cardAnswer.getResult().getResultMessage());
                }
            }
            if (cardAnswer.getCard().getValidTo() != null) {
                // A validTo earlier than now also counts as not current. Both date checks are
                // skipped when the date is null, so a card without these dates passes them.
                if (cardAnswer.getCard().getValidTo().compareTo(TDateTimeFactory.createDateTime()) < 0) {
                    throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EWSError.BLADKARTY_KARTANIEAKTUALNA), cardAnswer.getResult().getResultMessage());
                }
            }
            if (!(cardAnswer.getCard().getInvalidated() == null)) {
                // An invalidation date already in the past marks the card as blocked; a future
                // invalidation date is accepted until it arrives.
                if (cardAnswer.getCard().getInvalidated().compareTo(TDateTimeFactory.createDateTime()) < 0) {
                    throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EWSError.BLADKARTY_KARTAZABLOKOWANA), cardAnswer.getResult().getResultMessage());
                }
            }

        } else {
            // For the listed error codes, the service's own code and message are wrapped
            // unchanged, so the caller sees exactly what the service reported.
            throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(cardAnswer.getResult().getResultCode()), cardAnswer.getResult().getResultMessage());
        }
    }

    //</editor-fold>
    /**
     * Metoda dodaje kartę do systemu PC-Loyalty. <br>
     * Metoda nie pracuje w trybie cyklicznym, jest realizowana bezpośrenio dla
     * podanych parametrów.
     *
     * @param cardNumber String - zeskanowany numer karty
     * @param firstName String - podane imię dla karty
     * @param lastName String - podane nazwisko dla karty
     * @return TRPCLCardRegAnswer - zwracana grupa danych
     */
    public TRPCLCardRegAnswer cardReg(String cardNumber, String firstName, String lastName) {
        // Registration needs the live service. If the service is offline, a ping is tried first;
        // if the flag is still false afterwards, the user is told and null is returned without any
        // request.
        if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
            /**
             * Połączenie z serwisem.
             */
            connectToPCLService();
            /**
             * Sprawdzamy czy connectToPCLService wykryl poprawne
             * połączenie z serwisem
             */
            if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
                locLoyaltyUserInterface.showErrorMessage("Brak połączenia z serwisem PC-Loyalty", "Dodanie karty systemu PC-Loyalty wymaga połączenia online.");
                return null;
            }
        }
        try {
            /**
             * wstawiamy pauzę dla wątku cyklicznego
             */
            locPcLoyaltyOffLineThread.pause(true);

            // The customer record carries only the two names, and the registration is stamped with
            // the current time from TDateTimeFactory.
            TRPCLCustomer customer = new TRPCLCustomer(firstName, lastName);
            TRPCLCardReg cardReg = new TRPCLCardReg(cardNumber, TDateTimeFactory.createDateTime(), customer);

            TRPCLCardRegAnswer answer = locPcLoyaltyServiceClient.cardRegRequest(cardReg, locPCLDataProv.getRequestId());
            // A non-OK result is shown to the user with the service's message and returned as
            // null. Null is the value used for every failure, so the caller cannot tell failures
            // apart.
            if (answer.getResult().getResultCode() != EWSError.OK) {
                locLoyaltyUserInterface.showErrorMessage("Błąd", answer.getResult().getResultMessage());
                return null;
            } else {
                return answer;
            }
        } catch (EXMLCommException e) {
            e.printStackTrace();
            // A communication error marks the service offline without telling the user; other
            // exceptions print a trace and show an error message.
            locPcLoyaltyOffLineThread.setServiceOnline(false);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception ends with a generic error dialog, and null is returned.
            locLoyaltyUserInterface.showErrorMessage("Błąd", "Nie udało się dodać karty w systemie PC-Loyalty.");
            return null;
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
    }

    /**
     * Metoda odpytuje serwis PC-Loyalty o informacje o kliencie na podstawie
     * podanego identyfikatora.
     * <br>
     * Metoda nie pracuje w trybie cyklicznym, jest realizowana bezpośrenio dla
     * podanych parametrów.
     *
     * @param custInfo String - Parametr wejściowy
     * @param custInfoType String - co podaliśmy
     * @return TRPCLCustInfoAnswer - zwracana grupa danych
     */
    public TRPCLCustInfoAnswer custInfo(String custInfo, String custInfoType) {
        // Same reconnect-then-check sequence as cardReg: if the service is still offline after the
        // ping, an error is shown and null is returned.
        if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
            /**
             * Połączenie z serwisem.
             */
            connectToPCLService();
            /**
             * Sprawdzamy czy connectToPCLService wykryl poprawne
             * połączenie z serwisem
             */
            if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
                locLoyaltyUserInterface.showErrorMessage("Brak połączenia z serwisem PC-Loyalty", "Dodanie karty systemu PC-Loyalty wymaga połączenia online.");
                return null;
            }
        }
        try {
            /**
             * wstawiamy pauzę dla wątku cyklicznego
             */
            locPcLoyaltyOffLineThread.pause(true);

            // custInfoType tells the service what kind of value custInfo holds; both are passed
            // through untouched.
            TRPCLCustInfoAnswer answer = locPcLoyaltyServiceClient.custInfoRequest(custInfo, custInfoType, locPCLDataProv.getRequestId());
            // A non-OK result shows the service message to the user and yields null.
            if (answer.getResult().getResultCode() != EWSError.OK) {
                locLoyaltyUserInterface.showErrorMessage("Błąd", answer.getResult().getResultMessage());
                return null;
            } else {
                return answer;
            }
        } catch (EXMLCommException e) {
            e.printStackTrace();
            locPcLoyaltyOffLineThread.setServiceOnline(false);
            return null;
        } catch (Exception e) {
            // Unlike cardReg, other exceptions here are only printed; the user gets no message and
            // the caller gets null.
            e.printStackTrace();
            return null;
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
    }

    /**
     * Metoda weryfikuje bon w serwisie PC-Loyalty w trybie online.
     *
     * @param voucherCode
     * @param voucherInfos
     * @return
     * @throws pl.com.galnolix.retail.document.sale.shared.ECouponPaymentException
     */
    public TRPCLVoucherCheckAnswer voucherCheck(String voucherCode,
            ILoyaltyDiscountSetter.IVoucherInfo[] voucherInfos)
            throws ECouponPaymentException {
        // Only 13- and 16-character codes are accepted; any other length is rejected before any
        // other check or network access.
        boolean isLength13
                = voucherCode.length() == 13;
        boolean isLength16
                = voucherCode.length() == 16;
        if (!isLength13 && !isLength16) {
            throw new ECouponPaymentException("Niewłaściwa długość bonu.", false);
        }
        /**
         * sprawdzamy cyfrę kontrolną kodu EAN13
         */
        if (isLength13) {
            // For a 13-character code, the check digit is recomputed from the first 12 characters
            // with TTools.calculateEAN13Sum. The result must equal the scanned code, compared
            // ignoring case.
            String calcedEAN13Code = TTools.calculateEAN13Sum(voucherCode.substring(0, 12));
            if (!calcedEAN13Code.equalsIgnoreCase(voucherCode)) {
                throw new ECouponPaymentException("Niewłaściwa cyfra kontrolna bonu.", false);
            }
        }
        // A code already present in voucherInfos is refused, so one voucher cannot be entered
        // twice in the same sale; voucherInfos must not be null.
        for (ILoyaltyDiscountSetter.IVoucherInfo info : voucherInfos) {
            if (info.getCode().equals(voucherCode)) {
                throw new ECouponPaymentException("Ten bon został już wprowadzony.", false);
            }
        }
        // The format and duplicate checks run before this, so they work even when the service is
        // unreachable; only then is a reconnect tried.
        if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
            connectToPCLService();
            if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
                throw new ECouponPaymentException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie bonów serwisu PC-Loyalty wymaga połączenia online.", false);
            }
        }
        try {
            /**
             * wstawiamy pauzę dla wątku cyklicznego
             */
            locPcLoyaltyOffLineThread.pause(true);
            // code13 holds what is sent. A 13-character code loses its last character, the check
            // digit, while a 16-character code is sent whole.
            String code13 = voucherCode;
            if (isLength13) {
                // w żądaniu wysyłamy kod 12, bez cyfry kontrolnej EAN13
                code13 = voucherCode.substring(0, 12);
            }
            TRPCLVoucherCheckAnswer checkResult
                    = locPcLoyaltyServiceClient.voucherCheck(locPCLDataProv.getRequestId(), code13);
            // Any non-OK result becomes an ECouponPaymentException. The listed voucher errors show
            // the service message alone; all others get a prefix naming the service.
            if (checkResult.getResult().getResultCode() != EWSError.OK) {
                switch (checkResult.getResult().getResultCode()) {
                    case BLADBONU_BONZREALIZOWANY:
                    case BLADBONU_BONNIEWAZNY:
                    case BLADBONU_BLADDANYCH:
                    case BLADBONU_BRAKDANYCH:
                    case BLADBONU_PRZEKROCZENIENOMINALUWLINIACH:
                    case BLADBONU_NIEZGODNOSCREGULY:
                    case BLADBONU_NIEZGODNOSCNOMINALU:
                    case BLADBONU_PRZEKROCZENIEKWOTYPARAG:
                        throw new ECouponPaymentException(checkResult.getResult().getResultMessage(), false);
                    default:
                        throw new ECouponPaymentException("Błąd serwisu PC-Loyalty - " + checkResult.getResult().getResultMessage(), false);

                }
            }
            return checkResult;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new ECouponPaymentException("Błąd serwisu PC-Loyalty online. "
                    + "Upłynął limit czasu żądania ", false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new ECouponPaymentException("Błąd serwisu PC-Loyalty online. ", false);
        } catch (EPCLoyaltyInterfaceException e) {
            e.printStackTrace();
            throw new ECouponPaymentException("Błąd serwisu PC-Loyalty online. ", false);
        } catch (EXMLCommException e) {
            e.printStackTrace();
            // A connection failure also clears the online flag, so the next voucher check pings
            // first.
            locPcLoyaltyOffLineThread.setServiceOnline(false);
            throw new ECouponPaymentException("Błąd połączenia z serwisem PC-Loyalty online. ", false);
        } catch (ECouponPaymentException e) {
            // The ECouponPaymentException thrown from the switch above must pass through
            // unchanged; without this clause, the generic Exception handler below would replace
            // its message.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ECouponPaymentException("Inny błąd serwisu PC-Loyalty online. ", false);
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
    }

    /**
     * Metoda sprawdza kupony punktowe w serwisie PC-Loyalty
     *
     * @param cardCode - numer karty
     * @param coupons - lista kuponów dostepnych
     * @param couponCodesToRemove - kody błędnych kuponów
     * @return
     */
    public ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> checkCouponPoints(
            String cardCode,
            HashMap<String, ISaleTransactionInfo.ILoyaltyDiscountCoupon> coupons,
            HashSet<String> couponCodesToRemove) {
        // Coupons that pass are collected here and those the service rejects go into
        // couponCodesToRemove. Coupons that fail with an exception land in neither.
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> verifiedCoupons = new ArrayList<>();

        /**
         * wstawiamy pauzę dla wątku cyklicznego
         */
        try {
            locPcLoyaltyOffLineThread.pause(true);
            for (ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon : coupons.values()) {
                // The flag is checked for each coupon, including after a communication error on an
                // earlier one. Once the service is offline, the method returns what it has
                // verified so far and leaves the rest unchecked and unremoved.
                if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
                    return verifiedCoupons;
                }
                try {
                    String couponCode = coupon.getCouponCode();

                    // Codes of any length other than 16 are cut to their first 12 characters, so a
                    // 13-character code is sent without its last character. A code shorter than 12
                    // characters throws inside the loop and is only printed.
                    if (couponCode.length() != 16) {
                        couponCode = couponCode.substring(0, 12);
                    }
                    // The card number goes with each coupon, together with a request id from the
                    // data provider.
                    TRPCLCouponAnswer answer = locPcLoyaltyServiceClient.checkCouponPointsRequest(couponCode, cardCode, locPCLDataProv.getRequestId());
                    if (answer.getResult().getResultCode() != EWSError.OK) {
                        // The uncut code from the caller's coupon is recorded, not the shortened
                        // one that was sent.
                        couponCodesToRemove.add(coupon.getCouponCode());
                        continue;
                    }
                    TRPCLCouponEntry entry = answer.getCouponEntry();
                    // The verified coupon is rebuilt from the service entry, so its code,
                    // priority, nominal and validTo come from the service. The two null arguments
                    // are the positions that verifyOnlineCoupons fills with validFrom and the rule
                    // id.
                    verifiedCoupons.add(new TDiscountCoupon(entry.getCode(), entry.getPriority(), entry.getNominal(), null, entry.getValidTo(), null));
                } catch (EXMLCommException e) {
                    // Clearing the flag makes the check at the top of the loop end the method on
                    // the next coupon.
                    locPcLoyaltyOffLineThread.setServiceOnline(false);
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
        return verifiedCoupons;
    }

    /**
     * Metoda sprawdza kupony online w serwisie PC-Loyalty
     *
     * @param coupons - lista kuponów dostepnych
     * @param couponCodesToRemove - kody błędnych kuponów
     * @return
     */
    public ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> verifyOnlineCoupons(
            ISaleTransactionInfo.ILoyaltyDiscountCoupon[] coupons, HashSet<String> couponCodesToRemove) {
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> verifiedCoupons = new ArrayList<>();
        TDiscountCoupon discCoupon;
        try {
            locPcLoyaltyOffLineThread.pause(true);
            // Same per-coupon flow as checkCouponPoints: stop when offline, mark non-OK answers
            // for removal, and collect the rest.
            for (ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon : coupons) {
                if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
                    return verifiedCoupons;
                }
                try {
                    String couponCode = coupon.getCouponCode();
                    // Unlike checkCouponPoints, the code is sent unchanged and no card number is
                    // needed.
                    TRPCLCouponAnswer answer = locPcLoyaltyServiceClient.checkCouponOnlineRequest(couponCode, locPCLDataProv.getRequestId());
                    if (answer.getResult().getResultCode() != EWSError.OK) {
                        couponCodesToRemove.add(coupon.getCouponCode());
                        continue;
                    }
                    TRPCLCouponEntry entry = answer.getCouponEntry();
                    // Here the scanned code is kept rather than the code returned by the service,
                    // and validFrom and the rule id are filled in from the entry.
                    discCoupon = new TDiscountCoupon(couponCode, entry.getPriority(),
                            entry.getNominal(), entry.getValidFrom(),
                            entry.getValidTo(), entry.getRuleId());
                    verifiedCoupons.add(discCoupon);
                } catch (EXMLCommException e) {
                    // Clearing the flag ends the loop at its next pass, returning the coupons
                    // verified so far.
                    locPcLoyaltyOffLineThread.setServiceOnline(false);
                    e.printStackTrace();

                } catch (EPCLoyaltyInterfaceException e) {
                    // serwis zwrócił błąd dla kuponu - kupon do usunięcia
                    couponCodesToRemove.add(coupon.getCouponCode());
                    e.printStackTrace();

                } catch (Exception e) {
                    // Other exceptions leave the coupon neither verified nor marked for removal.
                    e.printStackTrace();
                }
            }
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
        return verifiedCoupons;
    }

    /**
     * Metoda przelicza fiskalny prezent
     *
     * @param posId
     * @param loyaltyDiscountSetter
     * @throws ELoyaltyFiscalPresentException
     */
    public void calculateFiscalPresent(String posId, ILoyaltyDiscountSetter loyaltyDiscountSetter)
            throws ELoyaltyException {
        // An empty sale has nothing to price, so the method returns silently without touching the
        // service.
        if (loyaltyDiscountSetter.getItemsCount() == 0) {
            return;
        }

        /**
         * Jeżeli nie mamy połączenia z serwisem- info użytkownikowi.
         */
        if (!locPcLoyaltyOffLineThread.isServiceOnline()) {
            // Unlike the other request methods, no reconnect is attempted here; an offline flag
            // fails at once.
            throw new ELoyaltyFiscalPresentException("Realizacja usługi fiskalnego wydania prezentu wymaga połączenia onLine z serwisem lojalnościowym PC-Loyalty. ");
        }

        /**
         * Do paragonu może być przypisany tylko jeden fiskalny prezent
         */
        if (loyaltyDiscountSetter.getItemsCount() > 1) {
            // With exactly one item allowed, every following check and the request refer to index
            // 0.
            throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Do_paragonu_moze_byc_przyspisany_tylko_1_prezent"));
        }

        /**
         * Prezent nie mogą być wybrane artykuły nie podlegające rabatowaniu.
         */
        if (!loyaltyDiscountSetter.isItemPriceOpenOrOnlyDiscountFromCard(0)) {
            throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_produkt_ktory_nie_podlega_rabatowaniu"));
        }

        /**
         * Prezenty nie mogą być wybrane artykuły wzięte w tandemie
         */
        if (loyaltyDiscountSetter.isItemHasPackage(0)) {
            throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_tandem"));
        }

        /**
         * Prezenty nie mogą być wybrane artykuły wzięte w składzie zestawu
         * gastronomicznego.
         */
        if (loyaltyDiscountSetter.isItemGastroSet(0)) {
            throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_zestaw"));
        }

        /**
         * Prezent nie mogą być wybrane artykuły prepaid.
         */
        if (loyaltyDiscountSetter.isItemPrepaid(0)) {
            throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_prepaid"));
        }

        /**
         * Prezent nie mogą być wybrane artykuły w statusie opakowanie.
         */
        if (loyaltyDiscountSetter.isItemPackage(0)) {
            throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrane_opakowanie"));
        }

        locLog.logEvent(Level.FINER, "-> calculateFiscalPresent()");
        try {
            // The fiscal number and item data are gathered before the background thread is paused;
            // the finally block still resumes the thread if this step throws.
            String fisNumber = locPCLDataProv.prepareDocNumber(loyaltyDiscountSetter);
            /**
             * Wysłanie do serwisu pojedynczego towaru. Serwis odpowiada
             * z jaką ilością i wartością ma być wydany
             */
            TRPCLTransaction transaction = new TRPCLTransaction(posId,
                    loyaltyDiscountSetter.getTransactionUUID().toString(),
                    String.valueOf(loyaltyDiscountSetter.getTransactionNumber()),
                    fisNumber,
                    loyaltyDiscountSetter.getTransactionTime());

            // Quantity and base price are kept to compare with the service answer later. The base
            // value, not the current line value, is what the item carries to the service.
            INumber quantity = loyaltyDiscountSetter.getItemQuantity(0);
            INumber discountPrice = loyaltyDiscountSetter.getItemBasePrice(0);
            INumber discountValue = loyaltyDiscountSetter.getItemBaseValue(0);
            TRPCLTransactionItem itemTransaction = new TRPCLTransactionItem(loyaltyDiscountSetter.getItemUUID(0),
                    loyaltyDiscountSetter.getItemProductDefaultBarcode(0),
                    loyaltyDiscountSetter.getItemProductName(0),
                    loyaltyDiscountSetter.getItemProductGroup(0).getName(),
                    loyaltyDiscountSetter.getItemProductVatRate(0).getNumericValue(),
                    quantity,
                    discountValue,
                    null);
            // The item is added with a null discount list, so the request carries no discounts.
            transaction.addTransactionItem(itemTransaction);

            /**
             * wstawiamy pauzę dla wątku cyklicznego
             */
            locPcLoyaltyOffLineThread.pause(true);

            // The check variant of the present request is used here, while
            // transactionTotalFiscalPresentVerify uses fwpInfoRequest.
            TRPCLFiscalPresentAnswer answer
                    = locPcLoyaltyServiceClient.fwpInfoCheckRequest(transaction, locPCLDataProv.getRequestId());
            // A non-OK result throws ELoyaltyFiscalPresentException with a readable message, which
            // the first catch below rethrows with that message.
            checkFiscalPresentError(answer);
            TRPCLTransactionItem fiscalPresentItem = answer.getFiscalPresentEntry().getFiscalItem();
            // uaktualnienie danych
            INumber newDiscountPrice = fiscalPresentItem.getAmount().divideStd(
                    fiscalPresentItem.getQuantity(), 2);
            // The line changes only where the answer differs. Example: the service returns amount
            // 9.00 for quantity 3, so divideStd with 2 gives a price of 3.00. If the till had
            // quantity 3 and price 4.50, only the price is set, to 3.00.
            if (quantity.compareTo(fiscalPresentItem.getQuantity()) != 0) {
                loyaltyDiscountSetter.setQuanatity(0, fiscalPresentItem.getQuantity());
            }
            if (newDiscountPrice.compareTo(discountPrice) != 0) {
                loyaltyDiscountSetter.setPrice(0, newDiscountPrice);
            }
        } catch (ELoyaltyFiscalPresentException e) {
            // Catching this type first keeps the message from checkFiscalPresentError; otherwise
            // the final Exception handler would replace it with a generic one.
            throw new ELoyaltyFiscalPresentException(e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
        } catch (EPCLoyaltyInterfaceException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
        } catch (EXMLCommException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Inny błąd wykonywania transakcji systemu lojalnościowego PC-Loyalty.");
        } finally {
            /**
             * zdejmujemy blokadę z procesu cyklicznego kolejkującego
             * transakcje
             */
            locPcLoyaltyOffLineThread.pause(false);
        }
        // Reached only when no exception was thrown, so a failed calculation leaves no exit entry
        // in the log.
        locLog.logEvent(Level.FINER, "<- calculateFiscalPresent()");
    }

    /**
     * Metoda sprawdza w serwisie przypisanie fiskalnego prezentu do transakcji
     * i zwraca stan punktów przed i po jego wydaniu.
     *
     * @param posId
     * @param saleTransactionInfo
     * @param loyaltyPackage
     *
     * @throws ELoyaltyFiscalPresentException
     */
    public TPCLoyaltyTransInfoPoints transactionTotalFiscalPresentVerify(String posId,
            ISaleTransactionInfo saleTransactionInfo,
            TPCLoyaltyPackageBuffer loyaltyPackage)
            throws ELoyaltyException {

        // Reads item 0 of the sale as the present and builds the same one-item transaction as
        // calculateFiscalPresent, this time from the sale's data.
        locLog.logEvent(Level.FINER, "-> transactionTotalFiscalPresentVerify()  [ONLINE]");
        TRPCLFiscalPresentEntry presentEntry;
        try {

            String fiscalNUmber = locPCLDataProv.prepareDocNumber(saleTransactionInfo);
            /**
             * wstawiamy pauzę dla wątku cyklicznego
             */
            locPcLoyaltyOffLineThread.pause(true);

            // Unlike prepareTransactionOnline, the time comes from the sale instead of the current
            // clock, so two calls for an unchanged sale build transactions from the same inputs.
            TRPCLTransaction transaction = new TRPCLTransaction(posId,
                    saleTransactionInfo.getTransactionUUID().toString(),
                    String.valueOf(saleTransactionInfo.getTransactionNumber()),
                    fiscalNUmber,
                    saleTransactionInfo.getTransactionTime());

            INumber quantity = saleTransactionInfo.getItemQuantity(0);
            INumber discountValue = saleTransactionInfo.getItemBaseValue(0);
            TRPCLTransactionItem itemTransaction = new TRPCLTransactionItem(saleTransactionInfo.getItemUUID(0),
                    saleTransactionInfo.getItemProductDefaultBarcode(0),
                    saleTransactionInfo.getItemProductName(0),
                    saleTransactionInfo.getItemProductGroup(0).getName(),
                    saleTransactionInfo.getItemProductVatRate(0).getNumericValue(),
                    quantity,
                    discountValue,
                    null);
            transaction.addTransactionItem(itemTransaction);

            INumber fiscalRequestId = null;

            // When the package buffer holds a transaction that compares equal, that stored object
            // and its request id are reused, so a repeated call sends the same id as before. Any
            // difference gets a new id from getRequestIdWithThrow.
            if (loyaltyPackage.isLastFiscalGift() && transaction.compareTo(loyaltyPackage.getLastFiscalGift()) == 0) {
                // nie tworzymy nowego skoro jest identyczna
                transaction = loyaltyPackage.getLastFiscalGift();
                fiscalRequestId = loyaltyPackage.getLastFiscalGiftRequestId();
            } else {
                fiscalRequestId = locPCLDataProv.getRequestIdWithThrow();
            }
            // zapamiętujemy obiekt ostatniej transackji do porównania
            loyaltyPackage.setLastFiscalGift(transaction);
            // The transaction and id are stored in the buffer before the request is sent, so they
            // are kept for the next comparison even if this call fails.
            loyaltyPackage.setLastFiscalGiftRequestId(fiscalRequestId);

            TRPCLFiscalPresentAnswer answer
                    = locPcLoyaltyServiceClient.fwpInfoRequest(transaction, fiscalRequestId);

            // Service errors become ELoyaltyFiscalPresentException here and are rethrown with
            // their message by the first catch.
            checkFiscalPresentError(answer);
            presentEntry = answer.getFiscalPresentEntry();
            if (presentEntry != null) {
                // The points change is after minus before; for example, 120 before and 70 after
                // gives -50. The last two values are passed as zero.
                return new TPCLoyaltyTransInfoPoints(presentEntry.getPointsBefore(), presentEntry.getPointsAfter(),
                        presentEntry.getPointsAfter().subtract(presentEntry.getPointsBefore()),
                        TNumbersFactory.ZERO, TNumbersFactory.ZERO);
            }
        } catch (ELoyaltyFiscalPresentException e) {
            throw new ELoyaltyFiscalPresentException(e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
        } catch (EPCLoyaltyInterfaceException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
        } catch (EXMLCommException e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ELoyaltyFiscalPresentException("Inny błąd wykonywania transakcji systemu lojalnościowego PC-Loyalty");
        } finally {
            locPcLoyaltyOffLineThread.pause(false);
        }
        locLog.logEvent(Level.FINER, "<- transactionTotalFiscalPresentVerify()  [ONLINE]");
        // When the answer carries no present entry, the method logs its exit and returns null
        // instead of a points summary.
        return null;
    }

    /**
     * Metoda sprawdza błąd po stronie serwisu lojalnościowego dla metody
     * fiskalnego wydania prezentu
     *
     * @param answer
     * @throws ELoyaltyFiscalPresentException
     *
     */
    public void checkFiscalPresentError(TRPCLFiscalPresentAnswer answer)
            throws ELoyaltyFiscalPresentException {

        // Only OK returns normally. Each known fiscal-present error has its own message, and every
        // other code, including codes valid elsewhere, throws with its numeric code included.
        EWSError error = answer.getResult().getResultCode();
        switch (error) {
            case OK:
                // wszystko super
                break;
            case BLADTRANS_TOWARNIEZNANY:
                throw new ELoyaltyFiscalPresentException("Towar nieznany w serwisie lojalnościowym.");
            case BLADTRANS_ZAMALACENA:
                throw new ELoyaltyFiscalPresentException("Cena nagrody nie może być niższa od ceny formalnej.");
            case BLADTRANS_ZAMALOPKTBEZDOPLATY:
                throw new ELoyaltyFiscalPresentException("Za mało punktów lojalnościowych.");
            case BLADTRANS_ZAMALOPKTZDOPLATA:
                throw new ELoyaltyFiscalPresentException("Za mało punktów lojalnościowych. Dopłata nie jest możliwa.");
            case BRAK_PRZYPISANEJ_REGULY:
                throw new ELoyaltyFiscalPresentException("Brak reguł fiskalnego wydania prezentu w serwisie lojalnościowym.");
            case BLADTRANS_TOWARPOZAREGULA:
                throw new ELoyaltyFiscalPresentException("Wybrany towar nie jest objęty regułą fiskalnego wydania prezentu.");
            case BLADKARTY_UJEMNYSTANKONTA:
                throw new ELoyaltyFiscalPresentException("Ujemny stan konta.");
            default:
                throw new ELoyaltyFiscalPresentException("Nierozpoznany numer błędu +[" + error.getCode() + "] po stronie systemu kasowego.");
        }
    }

    /**
     * Metoda sprawdza błąd po stronie serwisu lojalnościowego dla metody
     * transakcji
     *
     * @param answerHead
     * @throws ELoyaltyException
     *
     */
    public void checkTransactionError(TRPCLResult answerHead)
            throws ELoyaltyException {
        // Only OK returns; every other code throws, so the method can be called directly on any
        // transaction result.
        EWSError error = answerHead.getResultCode();
        switch (error) {
            case OK:
                // wszystko super
                break;
            case BLADBONU_PRZEKROCZENIEKWOTYPARAG:
            case BLADBONU_NIEZGODNOSCNOMINALU:
            case BLADBONU_NIEZGODNOSCREGULY:
            case BLADBONU_PRZEKROCZENIENOMINALUWLINIACH:
            case BLADBONU_BRAKDANYCH:
            case BLADBONU_BLADDANYCH:
            case BLADBONU_BONNIEWAZNY:
            case BLADBONU_BONZREALIZOWANY:
            case BLADBONU_BRAKREGULYEM:
            case BLADBONU_BRAKREGULYRE:
                // For the voucher, payment, discount, coupon and most points-coupon codes, the
                // message is just the enum constant name followed by a period.
                throw new ELoyaltyException(error.toString() + ".");

            case BLADKARTY_UJEMNYSTANKONTA:
            case BLADPLATNOSCI_PRZEKROCZENIEKWOTYPARAG:
            case BLADPLATNOSCI_UMORZENIEPONIZEJMIN:
            case BLADPLATNOSCI_OGRANICZENIE:
            case BLADPLATNOSCI_ZAMALOPKT:
                throw new ELoyaltyException(error.toString() + ".");

            case BLADRABATU_BRAKREGULY:
            case BLADRABATU_BLADNOMINALU:
            case BLADRABATU_BLADPKT:
            case BLADRABATU_OGRANICZENIE:
            case BLADRABATU_MINWARTPARAGONU:
            case BLADRABATU_ZAMALOPKT:
                throw new ELoyaltyException(error.toString() + ".");

            case BLADKUPONU_BRAKREGULYEM:
            case BLADKUPONU_BRAKREGULYRE:
            case BLADKUPONU_PRZEKROCZENIEKWOTYPARAG:
            case BLADKUPONU_NIEZGODNOSCNOMINALU:
            case BLADKUPONU_NIEZGODNOSCREGULY:
            case BLADKUPONU_PRZEKROCZENIENOMINALUWLINIACH:
            case BLADKUPONU_BRAKDANYCH:
            case BLADKUPONU_BLADDANYCH:
            case BLADKUPONU_NIEWAZNY:
            case BLADKUPONU_ZREALIZOWANY:
                throw new ELoyaltyException(error.toString() + ".");

            case BLADKUPONUZAPKT_FORMATOPISU:
            case BLADKUPONUZAPKT_BRAKNOMINALU:
            case BLADKUPONUZAPKT_NIEZGODNYNOMINAL:
            case BLADKUPONUZAPKT_STANPONIZEJMIN:
            case BLADKUPONUZAPKT_KONIECLICZNIKA:
            case BLADKUPONUZAPKT_BRAKDANYCH:
                throw new ELoyaltyException(error.toString() + ".");

            case BLADKUPONUZAPKT_BLADDANYCH:
                // Three points-coupon errors get full messages that also ask the cashier to remove
                // the entered points coupons.
                throw new ELoyaltyException("Błąd danych realizacji kuponu punktowego. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");

            case BLADKUPONUZAPKT_KUPONNIEWAZNY:
                throw new ELoyaltyException("Kupon przypisany do paragonu został już zrealizowany lub jest nie ważny. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");

            case BLADKUPONUZAPKT_PRZEKROCZENIENOMINALUEMISJI:
                throw new ELoyaltyException("Suma upustów z kuponu przewyższa jego nominał. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");
            default:
                // Codes not listed throw ELoyaltyFiscalPresentException with the numeric code, in
                // the same message form as checkFiscalPresentError.
                throw new ELoyaltyFiscalPresentException("Nierozpoznany numer błędu +[" + error.getCode() + "] po stronie systemu kasowego.");
        }
    }

    /**
     * Metoda przetwarza dane transakcji na dane TRPCLTransaction dla
     * potrzeb realizacji w trybie online
     *
     * @param saleTransactionInfo
     * @param posId
     * @param fisNumber
     * @param vouchersEmission
     * @param couponEmission
     * @param allowedDiscountSum
     */
    public TRPCLTransaction prepareTransactionOnline(ISaleTransactionInfo saleTransactionInfo,
            String posId,
            String fisNumber,
            ICouponsPmtCoupon[] vouchersEmission,
            ICouponsPmtCoupon[] couponEmission,
            INumber allowedDiscountSum) throws ELoyaltyException {

        // The request is stamped with the current time and the sale's total value. Nothing is sent
        // here; the built object is returned to the caller.
        TRPCLTransaction request = new TRPCLTransaction(posId,
                saleTransactionInfo.getTransactionUUID().toString(),
                String.valueOf(saleTransactionInfo.getTransactionNumber()),
                fisNumber,
                TDateTimeFactory.createDateTime(),
                saleTransactionInfo.getTransactionValue());

        HashMap<String, TLocCouponValueUsed> vouchersToRemove = new HashMap<>();
        HashMap<String, TLocCouponValueUsed> couponsToRemove = new HashMap<>();
        // discountId ends up holding the external id of the last points discount seen on any line,
        // and that id is used for the limit correction below. discountSum adds up the points of
        // every such discount.
        String discountId = "";
        INumber discountSum = TNumbersFactory.ZERO;
        for (int i = 0; i < saleTransactionInfo.getItemsCount(); i++) {
            // pomijamy pozycje stornowane i zwroty
            if (saleTransactionInfo.isItemStorno(i) || saleTransactionInfo.isItemReturn(i)) {
                continue;
            }
            INumber quantity = saleTransactionInfo.getItemQuantity(i);
            INumber value = saleTransactionInfo.getItemValue(i);
            ArrayList<TRPCLTransactionItemDiscount> discountList = new ArrayList<>();
            // rabaty za punkty
            for (IDiscountItemRule discountRule : saleTransactionInfo.getPCLoyaltyDiscount(i)) {
                // Only rules of type Regula_RabatZaPunkty become DISCOUNT entries, each carrying a
                // zero amount and the points used.
                if ((discountRule.getDiscountFrom() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatZaPunkty)) {
                    discountId = discountRule.getExternalId();
                    discountList.add(new TRPCLTransactionItemDiscount(DiscountSrc.DISCOUNT, true, discountId, TNumbersFactory.ZERO, discountRule.getPointsUsed()));
                    discountSum = discountSum.add(discountRule.getPointsUsed());
                }
            }
            // reguły bonów
            for (IVoucherItemRule rule : saleTransactionInfo.getPCLoyaltyVoucher(i)) {
                // Each voucher rule on the line becomes a VOUCHERRE discount with its value and no
                // points, and its value is also added to the code's running total.
                discountList.add(new TRPCLTransactionItemDiscount(DiscountSrc.VOUCHERRE, true, rule.getCode(), rule.getValue(), TNumbersFactory.ZERO));
                // aby mieć łączną wartość dla danej reguły
                INumber couponUssage = TNumbersFactory.ZERO;
                // Example: a voucher used for 10 on one line and 5 on another ends with valueUsed
                // 15. The newer entry replaces the older one in the map, so name, external id and
                // nominal come from the last line.
                TLocCouponValueUsed couponInfo = vouchersToRemove.get(rule.getCode());
                if (couponInfo != null) {
                    couponUssage = couponInfo.valueUsed;
                }
                couponInfo = new TLocCouponValueUsed();
                couponInfo.valueUsed = rule.getValue().add(couponUssage);
                couponInfo.code = rule.getCode();
                couponInfo.extId = rule.getExternalId();
                couponInfo.name = rule.getRuleName();
                couponInfo.orginalValue = rule.getOryginalValue();
                vouchersToRemove.put(rule.getCode(), couponInfo);
            }
            // Each remaining line is sent with its current value, quantity, group name, numeric
            // VAT rate and the discounts gathered above.
            TRPCLTransactionItem item = new TRPCLTransactionItem(saleTransactionInfo.getItemUUID(i),
                    saleTransactionInfo.getItemProductDefaultBarcode(i),
                    saleTransactionInfo.getItemProductName(i),
                    saleTransactionInfo.getItemProductGroup(i).getName(),
                    saleTransactionInfo.getItemProductVatRate(i).getNumericValue(),
                    quantity,
                    value,
                    discountList);
            request.addTransactionItem(item);
        }
        // Used rules are applied after all lines are in the request, attaching their discounts to
        // items by UUID through addDiscountItem.
        for (IPCLRuleUsed usedRule : saleTransactionInfo.getUsedRules()) {
            if (usedRule.getRuleType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponPunktowy) {
                // Points-coupon rules: each used item gets a COUPONRE discount with its value and
                // no points, and the values are summed to compare with the coupon's value.
                INumber totalValue = TNumbersFactory.ZERO;
                INumber couponOringValue = usedRule.getCouponValue();
                for (TPCLRuleUsedItem usedItem : usedRule.getUsedItemList()) {
                    TRPCLTransactionItemDiscount discount = new TRPCLTransactionItemDiscount(DiscountSrc.COUPONRE, true,
                            usedRule.getCouponCode(),
                            usedItem.getDiscountValue(), TNumbersFactory.ZERO);
                    totalValue = totalValue.add(usedItem.getDiscountValue());
                    request.addDiscountItem(usedItem.getUUID(), discount);
                }
                /**
                 * jeśli suma rabatów z kuponu przekracza jego wartość
                 */
                INumber diffValue = totalValue.subtract(couponOringValue);
                // Only an excess produces a correction; for example, discounts of 55 against a
                // coupon worth 50 give a correction of 5. Equal or lower totals add nothing.
                if (diffValue.isPositive()) {
                    request.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(
                            DiscountSrc.COUPONRE, usedRule.getCouponCode(), diffValue, TNumbersFactory.ZERO));
                }
            } else if (usedRule.getRuleType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja) {
                // Amount-coupon rules attach their discounts the same way. In addition, the coupon
                // is listed for realization with its value and a rule info marked with the coupon
                // rule type 2076.
                INumber totalValue = TNumbersFactory.ZERO;
                INumber couponOringValue = usedRule.getCouponValue();
                for (TPCLRuleUsedItem usedItem : usedRule.getUsedItemList()) {
                    TRPCLTransactionItemDiscount discount = new TRPCLTransactionItemDiscount(DiscountSrc.COUPONRE, true, usedRule.getCouponCode(),
                            usedItem.getDiscountValue(), TNumbersFactory.ZERO);
                    totalValue = totalValue.add(usedItem.getDiscountValue());
                    request.addDiscountItem(usedItem.getUUID(), discount);
                }
                // 2076 - typ reguły kuponu
                TRPCLRegulaInfo regulaInfo = new TRPCLRegulaInfo(usedRule.getRuleName(), usedRule.getRuleExternalId(),
                        2076);

                // lista dla couponów
                TRPCLTransactionCoupon couponRS = new TRPCLTransactionCoupon(couponOringValue, usedRule.getCouponCode(),
                        regulaInfo);
                request.addCouponToRealization(couponRS);
                /**
                 * jeśli suma rabatów z kuponu przekracza jego wartość
                 */
                if (totalValue.compareTo(couponOringValue) > 0) {
                    // Here the correction is the coupon's discount value minus the discount total,
                    // for example 50 - 55 = -5, and it is filed under the code taken from the
                    // coupon object.
                    INumber diffValue = usedRule.getCoupon().getDiscount().getValue().subtract(totalValue);
                    request.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(
                            DiscountSrc.COUPONRE, usedRule.getCoupon().getCouponCode(), diffValue, TNumbersFactory.ZERO));
                }
            }
        }

        /**
         * Określony limit rabatów
         */
        if (discountSum.isPositive() && discountSum.compareTo(allowedDiscountSum) > 0) {
            INumber diffValue = allowedDiscountSum.subtract(discountSum);
            request.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(DiscountSrc.DISCOUNT, discountId,
                    TNumbersFactory.ZERO, diffValue.negate()));
        }

        // najpierw voucher (2071 - typ reguły bonu)
        for (Map.Entry<String, TLocCouponValueUsed> entry : vouchersToRemove.entrySet()) {
            // Each voucher code goes into the realization once, with its summed value, not once
            // per line.
            TLocCouponValueUsed couponUsed = entry.getValue();
            TRPCLRegulaInfo regulaInfo = new TRPCLRegulaInfo(couponUsed.name,
                    couponUsed.extId,
                    2071);
            TRPCLTransactionVoucher voucher = new TRPCLTransactionVoucher(couponUsed.valueUsed,
                    couponUsed.code,
                    regulaInfo);
            request.addVoucherToRealization(voucher);
        }
        // potem KUPON (2076 - typ reguły kuponu)
        for (Map.Entry<String, TLocCouponValueUsed> entry : couponsToRemove.entrySet()) {
            TLocCouponValueUsed couponUsed = entry.getValue();
            TRPCLRegulaInfo regulaInfo = new TRPCLRegulaInfo(couponUsed.name,
                    couponUsed.extId,
                    2076);
            TRPCLTransactionCoupon coupon = new TRPCLTransactionCoupon(couponUsed.orginalValue,
                    couponUsed.code,
                    regulaInfo);
            request.addCouponToRealization(coupon);

            // jesli wartosc do upustu jest wyższa niż nominał to podajemy korektę upustu
            if (couponUsed.valueUsed.compareTo(couponUsed.orginalValue) > 0) {
                INumber diffValue = couponUsed.orginalValue.subtract(couponUsed.valueUsed);
                request.addDiscountsCorrectionItems(
                        new TRPCLTransactionDiscountCorrection(DiscountSrc.COUPONRE,
                                couponUsed.code,
                                diffValue,
                                TNumbersFactory.ZERO));
            }
        }

        // emisja bonów
        for (ICouponsPmtCoupon voucher : vouchersEmission) {
            // Emitted vouchers take their id and amount from the coupon and their rule name, id
            // and type from its additional info, so the type is whatever the coupon carries. Both
            // emission arrays must be non-null.
            String couponRuleName = voucher.getAdditionalInfo().getRuleName();
            String couponRuleExtId = voucher.getAdditionalInfo().getRuleExtId();
            int couponRuleType = voucher.getAdditionalInfo().getRuleType();
            TRPCLRegulaInfo regulaInfo = new TRPCLRegulaInfo(couponRuleName,
                    couponRuleExtId,
                    couponRuleType);

            TRPCLTransactionVoucher voucherDPS = new TRPCLTransactionVoucher(voucher.getCouponId(),
                    voucher.getAmount(), regulaInfo);

            request.addVoucherToEmission(voucherDPS);

        }
        // emisja kuponów
        for (ICouponsPmtCoupon coupon : couponEmission) {
            // Coupons to emit are built the same way and added to the coupon emission list.
            String couponRuleName = coupon.getAdditionalInfo().getRuleName();
            String couponRuleExtId = coupon.getAdditionalInfo().getRuleExtId();
            int couponRuleType = coupon.getAdditionalInfo().getRuleType();
            TRPCLRegulaInfo regulaInfo = new TRPCLRegulaInfo(couponRuleName,
                    couponRuleExtId,
                    couponRuleType);

            TRPCLTransactionCoupon couponDPC = new TRPCLTransactionCoupon(coupon.getCouponId(),
                    coupon.getAmount(), regulaInfo);
            request.addCouponToEmission(couponDPC);
        }

        // płatności punktowe (2066 - typ reguły płatności punktami)
        for (ILoyaltyPointsPayments pointsPayment : saleTransactionInfo.getPCLoyaltyPointPayments()) {
            // Points payments always use rule type 2066 and send both the money value and the
            // points value of the payment.
            String ruleName = pointsPayment.getRuleName();
            String ruleExtId = pointsPayment.getExternalId();
            int ruleType = 2066;
            TRPCLRegulaInfo regulaInfo = new TRPCLRegulaInfo(ruleName,
                    ruleExtId,
                    ruleType);
            TRPCLPayment payment = new TRPCLPayment(pointsPayment.getValue(),
                    pointsPayment.getPointsValue(), regulaInfo);

            request.addPayments(payment);
        }
        return request;
    }

}
