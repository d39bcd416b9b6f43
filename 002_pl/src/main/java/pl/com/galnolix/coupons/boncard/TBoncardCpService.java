/*
 * Provides the BonCard coupon payment service on top of TBoncardCpCommClient. The constructor
 * reads the configuration and opens the client. issueCoupon runs an activation and
 * checkCouponBalance runs a balance inquiry, and both turn a nonzero response code or a
 * communication failure into ECouponsException. createTransaction stores the cashier number in the
 * client's static field before giving this service to a TBoncardCpTransaction. Icons are loaded
 * from classpath resources on first use and then cached.
 */
package pl.com.galnolix.coupons.boncard;

import java.io.IOException;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klient akceptacji płatności bonem elektronicznym BonCard.
 * 
 */
class TBoncardCpService implements ICouponsPmtService {
    private JavaAwt_Image img64 = null;
    private JavaAwt_Image img200 = null;
    private final ISIngleSectionConfigParams cfgParams;
    final IEventJournal log;
    final TBoncardCpCommClient commClient;
    final boolean isKeyboardEnabled;

    TBoncardCpService(ISIngleSectionConfigParams cfgParams, IEventJournal log) throws ECouponsException {
        this.cfgParams = cfgParams;
        // Both this journal and the one for the client wrap the given log under the type tag BCD.
        this.log = EventJournalFactory.createTypeDependentEventJournal("BCD", log);
        
        String hostAdres = this.cfgParams.readParamAsStringWithDefault("Host_Address", "http://10.10.16.217/GCSWebService.php");
        String tid = this.cfgParams.readParamAsStringWithDefault("TID", "0");
        String mid = this.cfgParams.readParamAsStringWithDefault("MID", "0");
        
        // Configured seconds become milliseconds, so the default 15 gives 15000.
        int connectionTimeout = this.cfgParams.readParamAsIntWithDefault("ConnectionTimeout", 15) * 1000;
        int readTimeout = this.cfgParams.readParamAsIntWithDefault("ReadTimeout", 45) * 1000;
        // When the parameter is missing, the keyboard reader is enabled.
        isKeyboardEnabled = this.cfgParams.readParamAsBooleanWithDefault("UseKeyboard", true);
        IEventJournal commLog = EventJournalFactory.createTypeDependentEventJournal("BCD", log);
        try {
            // Failure to create the client is rethrown as ECouponsException, so the service cannot
            // be built without a working transport.
            commClient = new TBoncardCpCommClient(hostAdres, tid, mid, connectionTimeout, readTimeout, commLog);
        } catch (EBoncardCpCommunicationException e) {
            throw new ECouponsException("Boncard (kupony): nie można zainicjować komunikacji z serwerem.", e, false);
        }
    }

    @Override
    public String getName() {
        return "BCDCouponsPmtService";
    }

    @Override
    public String getDescription() {
        return "BonCard";
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void dispose() {
    }

    /**
     * The cashier number goes into a static field of TBoncardCpCommClient, so it applies to sales
     * on every client until the next transaction is created.
     */
    @Override
    public ICouponsPmtTransaction createTransaction(String cashierNo) {
        commClient.setCashierNo(cashierNo);
        return new TBoncardCpTransaction(this);
    }


    @Override
    public ICouponsPmtCoupon issueCoupon(String code, INumber amount, String cashierNo, String txID) throws ECouponsException {
        try {
            // executeActivate rejects any code that is not 20 characters long, so the substring
            // calls below only run on codes of that length.
            TBoncardCpResult result = commClient.executeActivate(code, cashierNo, txID);
            IDateTime dateIssue = null;
            // An expiry that cannot be parsed leaves dateIssue null instead of failing the issue.
            try {
                dateIssue = TDateTimeFactory.createDateTime("yyMM", code.substring(16, 20));
            } catch (EInvalidDateTimeException e) {
                //karta nie ma daty ważności
            }
            if (result.responseCode == 0) {
                // The coupon is built from the 16-character card number, the amount from field 4,
                // the date from field 13, the trace number from field 11 and the UUID from txID.
                return TFactoryCouponsPmt.createCoupon(code.substring(0, 16), result.amountTrans, result.dateTrans, dateIssue, result.systemTraceNo, true, "Wydanie karty " + code.substring(0, 16), TDateTimeFactory.createDateTime(), null, result.transactionID);
            } else {
                // The refusal is thrown inside the try so that the catch below converts it,
                // keeping its quoted reason as the message.
                throw new EBoncardCpNativeException(result.responseCode, commClient.responseDescription(result.responseCode));
            }
        } catch (EBoncardCpNativeException e) {
            throw new ECouponsException(e.getMessage(), e, false);
        } catch (EBoncardCpCommunicationException e) {
            // The text asks the user to try again and adds the category prefix of the
            // communication exception.
            throw new ECouponsException("Problem z komunikacją podczas transakcji. Spróbuj jeszcze raz. " + e.getMessage(), e, false);
        }
    }

    @Override
    public INumber checkCouponBalance(String code, String cashierNo) throws ECouponsException {
        try {
            TBoncardCpResult result = commClient.executeCheck(code, cashierNo);

            // Returns the balance read from field 63, which is null if the reply did not contain
            // it.
            if (result.responseCode == 0)
                return result.cardBalance;
            else
                throw new EBoncardCpNativeException(result.responseCode, commClient.responseDescription(result.responseCode));
        } catch (EBoncardCpCommunicationException e) {
            // Throwable.toString puts the exception class name before the message, and no cause is
            // passed on, unlike in issueCoupon.
            throw new ECouponsException(e.toString(), false);
        } catch (EBoncardCpNativeException e) {
            throw new ECouponsException(e.toString(), false);
        }
    }

    @Override
    public JavaAwt_Image getImageIcon64x64() {
        // If reading fails, the stack trace is printed and null is returned, and the next call
        // tries to load the image again.
        if (img64 == null) {
            try {
                img64 = TAndroSharedTools.readImage(TBoncardCpService.class, "/pl/com/galnolix/coupons/boncard/CpBoncard_64x64.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img64;
    }

    @Override
    public JavaAwt_Image getImageLogo200x200() {
        if (img200 == null) {
            try {
                img200 = TAndroSharedTools.readImage(TBoncardCpService.class, "/pl/com/galnolix/coupons/boncard/CpBoncard_200x200.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img200;
    }

    @Override
    public boolean isValueOfCouponNeeded() {
        return true;
    }

    @Override
    public boolean isKeyboardEnabled() {
        return isKeyboardEnabled;
    }
}
