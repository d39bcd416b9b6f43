/*
 * Connects the till's loyalty framework to the ProfitCard card service through
 * TProfitCardLoyCommClient. A customer session is opened after a local 13-digit check and a remote
 * card-details query. Cards can be registered with a phone number, award thresholds read, and an
 * award confirmed and printed as a coupon. The constructor also builds a database of unsent
 * transactions under the working directory and starts a background resend thread. That thread is
 * given the same client and database. Each server reply is a JSON object whose response_code
 * decides success, and failures reach callers as ELoyaltyException.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.TFactoryPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.unsent.TUnsentTransactionRunnable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TProfitCardLoyService implements ILoyaltyService {

    /**
     * Returned by getNameUnique as the identifier of this loyalty service.
     */
    public static final String NAME = "ProfitCardLoyalty";
    // atrapa PinPada
    private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();
    // katalog roboczy
    private final String wDir;

    // katalog dla bazy
    private static final String LOY_DIR = "ProfitCard";
    
    /**
     * The same journal is handed to the unsent database and the resend thread, so all three log to
     * one place.
     */
    final IEventJournal log;
    final TProfitCardLoyCommClient commClient;
    final TProfitCardLoyUnsentDb unsentDb;
    final TUnsentTransactionRunnable unsentRunnable;
    /**
     * Stays null until setCouponPrinter is called, and confirmAward refuses to issue a coupon
     * while it is null.
     */
    ICouponsPmtPrinter couponsPrinter;
    /**
     * Passed as text to the printer on every coupon print.
     */
    final int posNumber;
    
    
    /**
     * Building an instance starts a new resend thread at once. Constructing a second service
     * therefore runs a second thread over its own database object.
     */
    TProfitCardLoyService(IEventJournal log, ISIngleSectionConfigParams params, String wDir, IUiToolkitBase ui, int posNumber) {
        this.wDir = wDir;
        this.log = log;
        this.posNumber = posNumber;
        // Both settings fall back to defaults when absent: 60 seconds between resends and 10
        // retries. The seconds are multiplied by 1000 before reaching the resend thread, so the
        // default becomes 60000.
        final int RESEND_TIMER_SEC = params.readParamAsIntWithDefault("ResendTimerSec", 60);
        final int RESEND_RETRIES = params.readParamAsIntWithDefault("ResendRetries", 10);

        // The client gets a reference back to this service along with the section parameters.
        commClient = new TProfitCardLoyCommClient(this, params, 15);
        
        // baza niewysłanych transakcji
        unsentDb = new TProfitCardLoyUnsentDb(this.wDir, LOY_DIR, this.log);
        // wątek resend'a
        unsentRunnable = new TUnsentTransactionRunnable(RESEND_TIMER_SEC * 1000, RESEND_RETRIES, unsentDb, commClient, this.log);
        // uruchom wątek resend'a
        new Thread(unsentRunnable, "TUnsentTransactionRunnable - PRC").start();
    }    
    
    
    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        // There is no default customer session here, so callers get null rather than a session
        // object.
        return null;
    }

    /**
     * Three outcomes are possible. A malformed code gives a closed session carrying a fixed
     * message, without contacting the server. A successful lookup gives an open session with the
     * card data. A lookup failure gives a session whose card info holds the combined error text.
     */
    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean flags) {
        //weryfikacja numeru karty
        if(!verifyCardCode(cardCode)){
            // Rejected codes never reach the server; the session is created closed, with no card
            // code and no card info.
            return new TProfitCardLoyCustomerSession(this,false, null, null, "Kod karty jest nie prawidłowy");
        }
        //odczyt informacji o karcie w  systemie
        TProfitCardCardInfo cardInfo=null;
        // Only EProfitCardLoyException is caught here; anything else thrown by the client
        // propagates to the caller unchanged.
        try{
            //odczyt informacji o karcie
            cardInfo=commClient.funGetCardDetails(cardCode);
            //w zypadku poprawnego odczytu tworzymy sesję
            return new TProfitCardLoyCustomerSession(this,true, cardCode, cardInfo, "");
        }catch(EProfitCardLoyException ex){
            String errorMsg="Błąd podczas odczytywania informacji o karcie klienta.";
            log.logEvent(Level.SEVERE, errorMsg, ex);
            //informacja o karcie z opisem błędu
            cardInfo=new TProfitCardCardInfo(cardCode, String.format("%s\n%s", errorMsg, ex.getMessage()));
            //utworzenie sesji
            boolean isSessionOpen=false;
            // Of all the lookup error codes, only -1 still yields an open session; every other
            // code closes it.
            if(ex.getErrorCode()==-1){
                isSessionOpen=true;
            }
            String srvMsgErr="";
            // The server's own error message is forwarded only when flags is true; otherwise the
            // session gets an empty string.
            if(flags){
                srvMsgErr=ex.getSrvMsgError();
            }
            return new TProfitCardLoyCustomerSession(this,isSessionOpen, cardCode, cardInfo, srvMsgErr);
        }
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
        // A customer-based session is always opened without a card code or card info, whatever the
        // customer object holds.
        return new TProfitCardLoyCustomerSession(this, true, null, null, "");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo info, boolean quietMode) throws ELoyaltyException {
        // Delegates to the card-code path using the PAN read by the pinpad, with quietMode taking
        // the place of flags. Quiet mode therefore decides whether the server error message is
        // forwarded.
        String cardPAN=info.getCardPAN();
        return createCustomerSession(cardPAN,quietMode);
    }

    @Override
    public void setCouponPrinter(ICouponsPmtPrinter printer) {
        couponsPrinter = printer;
    }

    
    
    
    
    
    
    
    /**
     * Returns the server's marketing message, or null when there is none. Every failure is thrown
     * as ELoyaltyException, including those raised by the client itself.
     */
    public String newCustomer(String cardNumber, String phoneNumber) throws ELoyaltyException {
        try {
            //zarejestruanie karty wgłębie systemu
            JSONObject ret=commClient.funRegisterCard(cardNumber,phoneNumber);
            // A reply without response_code defaults to -1, so it is treated as a failed
            // registration.
            int rc=ret.optInt("response_code", -1);
            if(rc!=0){
                //błąd podczas rejestarcji karty
                //wygenerowanie wiadmości błędu
                if(rc==27){//że klient jest już zarezejstrowany
                    // Code 27 gets an extra line appended to the standard text saying the card
                    // already has a phone number assigned.
                    String txt=EProfitCardLoyException.getMessageForCode(rc, null);
                    txt=String.format("%s.\n%s", txt,"Karta ma już przypisany numer telefonu.");
                    throw new ELoyaltyException(txt);
                }else{//w innym przypadku
                    String txt=EProfitCardLoyException.getMessageForCode(rc, null);
                    throw new ELoyaltyException(txt);                
                }
            }
            //przypadek gdy ok
            String msg=ret.optString("marketing_msg");
            // optString yields an empty string both for a missing key and an empty value, and both
            // cases become null.
            if(msg.isEmpty()){//jeżeli pusty to się zwraca null'a
                msg=null;
            }
            return msg;
        }catch(EProfitCardLoyException ex){
            throw new ELoyaltyException(ex.getMessage(), ex);
        }
    }
    
    

    /**
     * The returned map is keyed by each award's position in the reply's awards array. Each award
     * object is the JSON from the reply with the transaction's utn added.
     */
    public HashMap<Integer, JSONObject> getAwards(String cardNumber) throws ELoyaltyException {
        //odczytanie z systemu punktowego informacji o aktualnych progach wymiany punktów na bony
        HashMap<Integer, JSONObject> awardList=new HashMap<>();
        try{
            JSONObject cardRetValue=commClient.funAwardAuthorize(cardNumber);
            //obsługa błędów
            int rc=cardRetValue.getInt("response_code");
            // Only positive codes are errors; zero and negative codes fall through to reading the
            // awards.
            if(rc>0){//pozytywny kod 
                //w tym przypadku musi wystąpić coś złego czyli że będzie ustawiony kod error
                String msg=cardRetValue.optString("error");
                throw new ELoyaltyException(EProfitCardLoyException.getMessageForCode(rc, msg));           
            }
            //przeniesienie tego o co mi chodzi czyli o awards
            JSONArray awards=cardRetValue.getJSONArray("awards");
            for(int p=0; p<awards.length(); p++){
                JSONObject awardObj=awards.optJSONObject(p);
                if(awardObj!=null){           
                    //dodanie do obiektu jeszcze kodu UTN
                    awardObj.put("utn", cardRetValue.optString("utn"));
                    // Null entries are skipped but keep their index, so an array of [a, null, b]
                    // yields keys 0 and 2.
                    awardList.put(p, awardObj);               
                }
            }     
        }catch(ELoyaltyException ex){
            // Rethrown here so the general handler below does not wrap an already translated error
            // a second time.
            throw ex;
        }catch(Exception ex){
            //wyrzucenie ELoyaltyException, bo reszta systemu to lubi
            throw new ELoyaltyException(ex.getMessage(), ex);
        }
        // A reply with an empty awards array returns an empty map. A reply without the array
        // throws inside the try block and reaches the caller wrapped.
        return awardList;
    }
    
    /**
     * The printer is checked before the server is contacted, so no award is confirmed while there
     * is no way to print it. After a good reply, the coupon is built from the barcode, the
     * validity dates and the award's value and symbol. It is then printed for this POS number.
     */
    public void confirmAward(TProfitCardLoyCallbackInfo awardInfo) throws ELoyaltyException{
        // czy drukarka jest ustawiona
        if (this.couponsPrinter == null) {
            // brak drukarki => nie możesz wystawić bonu
            throw new ELoyaltyException("Niezainicjowana drukarka!");
        }
        
        //pobranie bonu z systemu profit card
        try{
            JSONObject cardJSONObj=commClient.funAwardConfirm(awardInfo);
            int rcAwardConf=cardJSONObj.getInt("response_code");
            // As in getAwards, only a positive response_code is treated as an error.
            if(rcAwardConf>0){//pozytywny kod => musiał pojawić się błąd
                //generowanie błędu i jego wyrzucanie
                String msg=cardJSONObj.optString("error");
                throw new ELoyaltyException(EProfitCardLoyException.getMessageForCode(rcAwardConf, msg));     
            }
            //wygenerowanie numeru kod kreskowy i kwota promesy
            long promiseBarCode=cardJSONObj.optLong("barcode");
            // optLong returns 0 when barcode is missing or not numeric, so both cases end here.
            if(promiseBarCode==0){
                //prosta weryfikacja czy coś przyszło
                throw new ELoyaltyException("Niepoprawny bon! Pole barcode niepoprawne.");
            }
            String code = Long.toString(promiseBarCode);
            //wartość bonu
            INumber value = awardInfo.getAwardValue();
            //daty validności
            IDateTime dateFrom = TDateTimeFactory.createDateTime("yyyy-MM-dd", cardJSONObj.getString("coupon_valid_from"));
            IDateTime dateTo = TDateTimeFactory.createDateTime("yyyy-MM-dd", cardJSONObj.getString("coupon_valid_to"));
            // optInt gives 0 when a points field is missing, so the log line below still prints.
            String pointsRedeemed=Integer.toString(cardJSONObj.optInt("points_redeemed"));
            String pointsBefore=Integer.toString(cardJSONObj.optInt("points_before_trx"));
            //potencjalny komunikat marketingowy
            String marketingMsg=cardJSONObj.optString("marketing_msg");
            // The card number and points come from the award info and the reply. The log line is
            // written before the coupon is built or printed, so it appears even if printing later
            // fails.
            String msg=String.format("Wydanie bonu. Odjęto punkty. karta: %s, pkt.: %s, pkt. przed odj.: %s", awardInfo.getCardNumber(),pointsRedeemed,pointsBefore);
            
            log.logEvent(Level.INFO, msg);
            
            //generacja bonu
            ICouponsPmtCoupon c = TFactoryCouponsPmt.createCoupon(code, value, dateFrom, dateTo, Integer.toString(awardInfo.getAwardId()), true, 
                    String.format("%s\n%s",awardInfo.getAwardSymbol(), marketingMsg), 
                    TDateTimeFactory.createDateTime(), null, null);
            
            // Any error while loading the image is only logged. The coupon is then printed without
            // calling fillCoupon.
            JavaAwt_Image img=null;
            try{//czy jest tło
                //domyślne logo z zasobów
                String logo="/pl/com/galnolix/coupons/profitcard/logo.png";
                
                //czytanie ze standardowego mijesca
                File f = new File(TTools.prepareDir(TTools.prepareDir(wDir)+ LOY_DIR) + "logo.png");
                // A logo.png in the ProfitCard folder under the working directory takes
                // precedence. The bundled resource is used when that file is missing or is a
                // directory.
                if (!f.exists() || f.isDirectory()) {
                    img = TAndroSharedTools.readImage(TProfitCardLoyService.class, logo);
                } else {//plik jest to czytamy
                    img = TAndroSharedTools.readImage(new FileInputStream(f));
                }
            }catch(java.lang.Exception ex){
                log.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
            //jak jest to ustawiamy go
            if(img!=null){
                c.fillCoupon(code, dateFrom, dateTo, img);
            }
            
            // The printer receives the POS number as a string.
            couponsPrinter.printCoupon(c, Integer.toString(this.posNumber));
            
        }catch(ELoyaltyException ex){//wyrzucenie błędu wyżej
            throw ex;           
        }catch(Exception ex){//jakis inny błąd którego się nie spodziewałem
            throw new ELoyaltyException(ex.getMessage(), ex); 
        }
    }
    
    
    
    
    
    
    
    
    
    @Override
    public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier udr, ILoyaltyDiscountSetter ds) {
        // Offers nothing to a new customer: level 0, a zero rate and no messages. It also never
        // asks to create a customer.
        return new ILoyaltyNewCustomerAction(){
            @Override
            public int getDiscountLevel() {
                return 0;
            }

            @Override
            public INumber getDiscountRate() {
               return TNumbersFactory.ZERO;
            }

            @Override
            public ILoyaltyMessage[] getMessage() {
                return new ILoyaltyMessage[0];
            }

            @Override
            public boolean requestNewCustomer() {
                return false;
            } 
        
        };
    }

    @Override
    public IPinpad getPinpad() {
        // Returns the spoof pinpad that the factory created when this instance was built.
        return pinpad;
    }

    /**
     * Any barcode is reported as supported here. createCustomerSession still rejects anything that
     * is not 13 digits.
     */
    @Override
    public boolean isCardCodeSupported(String barcode) {
        //na razie wszystko obsługiwać
        return true;
    }

    @Override
    public String getNameUnique() {
        return NAME;
    }

    @Override
    public String getNameTitle() {
        return "System lojalnościowy ProfitCard";
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setLoyaltyAsyncListener(ILoyaltyAsyncListener alistener) {
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon[] couponsArray, int type, int printerNo) throws ECouponsException {
    }

    @Override
    public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponsArray, int printerNo) throws ECouponsException {
    }

    /**
     * Accepts only exactly 13 characters, each of them from TTools.DIGITS. For example,
     * "1234567890123" passes, while a 12-digit code or one containing a letter is rejected.
     */
    private boolean verifyCardCode(String cardCode) {
        //13 znaków, tylko cyfry od 0 do 9
        if(cardCode.length()==13){
            if(TTools.containsAnyOtherChar(cardCode, TTools.DIGITS)==false){
                //kod poprawny
                return true;
            }
        }
        return false;
    }
    
}
