/*
 * Awards loyalty points for one receipt through the service's communication client and keeps the
 * outcome for later reading. waitForAnswer sends the receipt value, a points base with excisable
 * items removed, the cashier and system numbers, and a product list. It then stores a
 * TPepLoyPoints built either from the answer or from a communication error. getPoints works only
 * after waitForAnswer has stored a result; otherwise it throws. Points are never saved locally,
 * and completed does nothing.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.TLoyaltyMessage;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Created once per call to createPointsSession, for a single receipt and card number.
 */
class TPepLoyPointsSession implements ILoyaltyPointsSession {

    private final TPepLoyaltyService service;
    private final ISaleTransactionInfo transaction;
    private final String cardNo;
    /**
     * Null until waitForAnswer stores a result. A communication error still fills it; an
     * unexpected Throwable leaves it unchanged.
     */
    private TPepLoyPoints points = null;

    TPepLoyPointsSession(TPepLoyaltyService aService, ISaleTransactionInfo aReceipt, String aCardNo) {
        service = aService;
        transaction = aReceipt;
        cardNo = aCardNo;
        points = null;
    }

    @Override
    public void waitForAnswer(long aTimeout) throws ELoyaltyException {
        try {
            // Everything goes to the server in one request. The current time is taken at the
            // moment of the call, and a cashier number that cannot be parsed is sent as 0.
            TPepLoyCommClient.TPepLoyResultAwardPoints result = service.commClient.funAwardPoints(service.cfgTID, cardNo, TDateTimeFactory.createDateTime(), transaction.getTransactionValue(), createValueToPointsCalculate(), 0, TTools.parseInt(transaction.getCashierNumber(), 0), transaction.getSystemNumber(), createProducts());
            // The account total in the log comes from the derived balance in TPepLoyPoints, not
            // from a field of the answer.
            points = new TPepLoyPoints(result);
            String logMsg = String.format("Naliczono punkty. karta: %s, par: %s, kwota: %s, pkt.: %s, razem pkt.: %s",
                    result.cardNb, transaction.getSystemNumber(), transaction.getTransactionValue().toStringFormatted("0.00"),
                    points.transactionPoints.toStringFormatted("0"), points.accountBalance.toStringFormatted("0"));
            service.logMain.logEvent(Level.INFO, logMsg);
        } catch (EPepLoyCommException e) {
            // A communication error becomes a zero-points result that carries a message, not an
            // exception, so the calling sale can continue with an explanation attached.
            points = new TPepLoyPoints(e);
            String logMsg = String.format("Błąd. \"%s\"", e.getMessage());
            service.logMain.logEvent(Level.SEVERE, logMsg);
        } catch (Throwable e) {
            // Any other failure is logged and rethrown wrapped in ELoyaltyException, and points
            // keeps its earlier value.
            e.printStackTrace();
            String logMsg = String.format("Błąd typu Throwable. \"%s\"", e.getMessage());
            service.logMain.logEvent(Level.SEVERE, logMsg);
            throw new ELoyaltyException("Nie powiodło się wysłanie punktów do serwera lojalnościowego", e);
        }
    }

    /**
     * Builds the points base as the receipt total minus the value of each excisable item. For
     * example, 100.00 with a 30.00 excisable item gives 70.00. An item whose data throws
     * ELoyaltyException stays in the base. A negative result is raised to zero, so 20.00 minus
     * 30.00 gives 0.
     */
    private INumber createValueToPointsCalculate() {
        INumber result = transaction.getTransactionValue();
        for (int itemIndex = 0; itemIndex < transaction.getItemsCount(); itemIndex++) {
            try {
                if (transaction.getItemIsExcisable(itemIndex)) {
                    result = result.subtract(transaction.getItemValue(itemIndex));
                }
            } catch (ELoyaltyException e) {
            }
        }
        if (result.isNegative()) {
            result = TNumbersFactory.ZERO;
        }
        return result;
    }

    @Override
    public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
        // Reached when waitForAnswer was never called, or when it failed with an unexpected
        // Throwable before any result was stored.
        if (points == null) {
            throw new ELoyaltyException("Brak informacji o przyznanych punktach");
        } else {
            return points;
        }
    }

    @Override
    public boolean isSavePointsLocal() {
        // Points are kept only on the server, never in the local store.
        return false;
    }

    @Override
    public void completed() {
    }

    /**
     * Builds one product per receipt item, in item order. An item whose data throws
     * ELoyaltyException is printed and skipped, so the array can be shorter than the item count. A
     * null transaction gives an empty array.
     */
    private TPepLoyProduct[] createProducts() {
        ArrayList<TPepLoyProduct> result = new ArrayList<TPepLoyProduct>();
        if (transaction != null) {
            for (int itemIndex = 0; itemIndex < transaction.getItemsCount(); itemIndex++) {
                try {
                    result.add(new TPepLoyProduct(transaction.getItemProductDefaultBarcode(itemIndex), transaction.getItemProductName(itemIndex), transaction.getItemQuantity(itemIndex), transaction.getItemBasePrice(itemIndex), transaction.getItemValue(itemIndex), transaction.getItemIsExcisable(itemIndex)));
                } catch (ELoyaltyException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result.toArray(new TPepLoyProduct[result.size()]);
    }

    /**
     * The result of one award attempt, immutable once built. It is created either from the
     * server's answer or from a communication error.
     */
    private class TPepLoyPoints implements ILoyaltyPointsInfo {

        private final INumber accountBalance;
        private final INumber transactionPoints;
        private final ILoyaltyMessage[] messages;

        private TPepLoyPoints(TPepLoyCommClient.TPepLoyResultAwardPoints aResult) {
            transactionPoints = TNumbersFactory.createNumber(aResult.pointsAwarded);
            // The balance is derived as points before the transaction plus points awarded, so 120
            // and 15 give 135.
            accountBalance = TNumbersFactory.createNumber(aResult.pointsBeforeTrx + aResult.pointsAwarded);
            messages = new ILoyaltyMessage[]{};
        }

        public TPepLoyPoints(EPepLoyCommException aException) {
            accountBalance = TNumbersFactory.ZERO;
            transactionPoints = TNumbersFactory.ZERO;
            ILoyaltyMessage msg;
            // Native errors pass on the exception's own text. Socket errors use a fixed
            // no-connection text. Any other type wraps the exception text in a generic
            // communication error; each message says that no points were added.
            switch (aException.getErrorType()) {
                case Native:
                    msg = new TLoyaltyMessage(true, true, true, aException.getMessage());
                    break;
                case Socket:
                    msg = new TLoyaltyMessage(true, true, true, "Brak komunikacji z serwerem lojalnościowym.\nPunkty nie zostały naliczone.");
                    break;
                default:
                    msg = new TLoyaltyMessage(true, true, true, "Błąd komunikacji z serwerem lojalnościowym.\"" + aException.getMessage() + "\"\nPunkty nie zostały naliczone.");
                    break;
            }
            messages = new ILoyaltyMessage[]{msg};
        }

        @Override
        public INumber getTransactionPoints() {
            return transactionPoints;
        }

        @Override
        public INumber getAccountBalance() {
            return accountBalance;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return messages;
        }

        /**
         * Brak informacji o szczegółowo przyznanych punktach i coupon.
         */
        @Override
        public UdrStruct getTransactionPointsDetails() {
            // No breakdown of the awarded points is available, so an empty structure is returned.
            return new TBasicUdrStruct();
        }

        @Override
        public boolean isCalculatedZeroPoints() {
            // Reports false even when zero points were awarded or the attempt failed.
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
