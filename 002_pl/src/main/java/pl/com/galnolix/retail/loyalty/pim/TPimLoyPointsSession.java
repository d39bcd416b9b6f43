/*
 * Works out loyalty points for one sale from card details fetched earlier, and returns them
 * through the ILoyaltyPointsSession interface. waitForAnswer does the calculation at once, and
 * getPoints hands out the stored result or throws. For a fiscal gift issue, the value checked by
 * TPimLoyCustomerSession.validatePresentTransaction is subtracted from the balance. For any other
 * sale, points come from the receipt value divided by the card's minimum receipt amount. Logging
 * goes through the owning service's logMain.
 */
package pl.com.galnolix.retail.loyalty.pim;

import java.util.logging.Level;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPimLoyPointsSession implements ILoyaltyPointsSession {

    private final TPimLoyService service;
    private final ISaleTransactionInfo transactionInfo;
    private final IPimLoyCommClient.TPimCardDetails cardDetails;

    /**
     * Stays null until waitForAnswer succeeds; getPoints relies on this to tell that no result
     * exists.
     */
    private ILoyaltyPointsInfo points;

    TPimLoyPointsSession(TPimLoyService service, ISaleTransactionInfo transactionInfo, IPimLoyCommClient.TPimCardDetails cardDetails) {
        this.service = service;
        this.transactionInfo = transactionInfo;
        this.cardDetails = cardDetails;
    }

    @Override
    public void waitForAnswer(long timeoutMs) throws ELoyaltyException {
        try {
            this.points = this.calculatePoints();
        } catch (ELoyaltyException ex) {
            String logMsg = String.format("Błąd. \"%s\"", ex.getMessage());
            this.service.logMain.logEvent(Level.SEVERE, logMsg, ex);
        }
    }

    /**
     * Oblicza punkty za transakcję na podstawie danych karty.
     *
     * @return Informacja o punktach
     */
    private ILoyaltyPointsInfo calculatePoints() throws ELoyaltyException {
        this.service.logMain.logEvent(Level.FINER, "-> calculatePoints()");

        IDateTime now = TDateTimeFactory.createDateTime();
        // Requires an active card and a current time strictly before validityDate; otherwise the
        // method throws.
        if (this.cardDetails.isCardActive && now.compareTo(this.cardDetails.validityDate) < 0) {
            // The usable balance is initialBalance + balance - realizedBalance, e.g. 100 + 50 - 30
            // = 120.
            INumber currentPoints = TNumbersFactory.createNumber(this.cardDetails.initialBalance + this.cardDetails.balance - this.cardDetails.realizedBalance);
            INumber minReceiptAmount = TNumbersFactory.createNumber(this.cardDetails.receiptMinAmount);

            if (this.transactionInfo.isEditorModeWydaniePrezentuFiskalnego()) {
                // Obniżenie stanu konta o wartość rabatu
                INumber[] validatedValues = TPimLoyCustomerSession.validatePresentTransaction(this.transactionInfo, this.cardDetails, currentPoints, this.service.logMain);
                // Only the first element of the validated values is used, as the number of points
                // to take off.
                INumber decrementPoints = validatedValues[0];
                // E.g. a balance of 120 and a decrement of 40 give a new balance of 80 and
                // transaction points of -40.
                TPimLoyPointsInfo ret = this.new TPimLoyPointsInfo(currentPoints.subtract(decrementPoints), decrementPoints.negate());
                this.service.logMain.logEvent(Level.FINER, "<- calculatePoints()");
                return ret;
            } else {
                // The sale value is scaled by 100 before dividing, e.g. 12.34 becomes 1234.
                INumber transactionValue = this.transactionInfo.getTransactionValue().multiply(TNumbersFactory.HUNDRED);

                INumber transactionPoints;
                // An offline card earns no points now; the balance is reported unchanged.
                if (this.cardDetails.isCardOffline) {
                    transactionPoints = TNumbersFactory.ZERO;
                } else {
                    // Integer division rounding down, e.g. 1234 / 500 gives 2 points, so a value
                    // below the minimum amount gives 0.
                    transactionPoints = transactionValue.divide(minReceiptAmount, 0, INumber.ROUNDING_MODE.DOWN);

                }

                TPimLoyPointsInfo ret = this.new TPimLoyPointsInfo(currentPoints.add(transactionPoints), transactionPoints);
                this.service.logMain.logEvent(Level.FINER, "<- calculatePoints()");
                return ret;
            }
        } else {
            throw new ELoyaltyException("Błąd podczas obliczania punktów. Karta nieaktywna lub utraciła ważność.");
        }
    }

    /**
     * Zwraca infomację o przyznanych punktach.
     *
     * @return Informacja o przyznanych punktach.
     */
    @Override
    public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
        // The offline check comes first, so an offline card always throws even when points were
        // calculated.
        if (this.cardDetails.isCardOffline) {
            throw new ELoyaltyException("Brak połączenia z serwerem lojalnościowym. Transakcja została zapisana i będzie wysłana automatycznie później.");
        } else if (this.points == null) {
            throw new ELoyaltyException("Brak informacji o przyznanych punktach. Prawdopodobnie karta klienta jest nieaktywna.");
        }
        return this.points;
    }

    /**
     * Informuje, czy informacja o przyznanych punktach musi być zapamiętana.
     *
     * @return Czy informacja o przyzanych punktach powinna być zapamiętana.
     */
    @Override
    public boolean isSavePointsLocal() {
        // Always false: points are not kept locally by this session.
        return false;
    }

    @Override
    public void completed() {
    }

    /*
     * Klasa przechowująca informacje o przyznanych punktach
     */
    class TPimLoyPointsInfo implements ILoyaltyPointsInfo {

        /**
         * Points for this sale, negative for a gift issue.
         */
        private final INumber transactionPoints;
        /**
         * Balance after this sale, as computed in calculatePoints.
         */
        private final INumber accountBalance;

        TPimLoyPointsInfo(INumber aPointsBalance, INumber aTransactionPoints) {
            this.transactionPoints = aTransactionPoints;
            this.accountBalance = aPointsBalance;
        }

        @Override
        public INumber getTransactionPoints() {
            return this.transactionPoints;
        }

        @Override
        public UdrStruct getTransactionPointsDetails() {
            // A new empty structure on each call; no per-item breakdown is given.
            return new TBasicUdrStruct();
        }

        @Override
        public INumber getAccountBalance() {
            return this.accountBalance;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[0];
        }

        @Override
        public boolean isCalculatedZeroPoints() {
            return false;
        }

        @Override
        public INumber getTransactionPointsOnAccountMother() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionIncomePoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionOutcomePoints() {
            return TNumbersFactory.ZERO;
        }
    }
}
