/*
 * Gift card service that reads its connection and prompting settings from one configuration
 * section and builds a communication client once, in the constructor. Activation, top-up, balance
 * check and reversal are each delegated to that client. Activation, top-up and check first ask the
 * operator through the visual editor listener for a PIN when PIN use is on; activation and top-up
 * then also ask for an amount, and both are passed to the client as formatted strings. Server
 * results are wrapped in TGiftCard or TGiftCardInfo, and client exceptions are rethrown as
 * EGiftCardsException.
 */
package pl.com.galnolix.giftcards.giftplus;

import java.awt.Image;

import javax.swing.ImageIcon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.giftcards.EGiftCardsException;
import pl.com.galnolix.giftcards.IGiftCard;
import pl.com.galnolix.giftcards.IGiftCardVisualEditorListener;
import pl.com.galnolix.giftcards.IGiftCardsService;
import pl.com.galnolix.giftcards.TGiftCard;
import pl.com.galnolix.giftcards.TGiftCardInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TGiftPlusGcService implements IGiftCardsService {
	
    final IEventJournal log;
    final TGiftPlusGcCommClient commClient;
	private final ISIngleSectionConfigParams cfgParams;
	private Image img = null;
	/**
	 * When true, activation, top-up and check all require a PIN and stop before contacting the
	 * server if the operator gives none.
	 */
	final boolean isPIN;
	final boolean isKeyboardEnabled;
	final String shopId;
    
    /**
     * Each setting falls back to its default when the section lacks it. If the client cannot be
     * created, construction fails with EGiftCardsException carrying the communication error as
     * cause, so no instance exists without a client.
     */
    TGiftPlusGcService(ISIngleSectionConfigParams cfgParams, IEventJournal requestsJournal, String shopId) throws EGiftCardsException{
    	this.cfgParams = cfgParams;
        log = EventJournalFactory.createTypeDependentEventJournal("GFP", requestsJournal);;                 
        String hostAddress = this.cfgParams.readParamAsStringWithDefault("HostAddress", "http://giftplus.pl/apiExt/");
        String secureKey = this.cfgParams.readParamAsStringWithDefault("SecureKey", "0");
        this.isPIN = this.cfgParams.readParamAsBooleanWithDefault("UsePIN", true);
        // Timeouts are configured in seconds and turned into milliseconds; the defaults 15 and 45
        // give 15000 and 45000.
        int connectionTimeout = 1000*this.cfgParams.readParamAsIntWithDefault("ConnectionTimeout",15);
        int readTimeout = 1000*this.cfgParams.readParamAsIntWithDefault("ReadTimeout",45);
        this.isKeyboardEnabled = this.cfgParams.readParamAsBooleanWithDefault("UseKeyboard", true);
        this.shopId = shopId;

        IEventJournal commJournal = EventJournalFactory.createTypeDependentEventJournal("GFP", requestsJournal);          
        try{
            commClient = new TGiftPlusGcCommClient(hostAddress, secureKey, connectionTimeout, readTimeout, commJournal);                
        }catch(EGiftPlusGcCommunicationException wyj){
        	throw new EGiftCardsException("GiftPlus (karty): nie można zainicjować komunikacji z serwerem.", wyj);
		}        
    } 

    // <editor-fold defaultstate="collapsed" desc=" IGiftCardService implementation ">
    @Override
    public String getName() {
        // This name is also stamped on every card built by activation and top-up.
        return "GFPGiftCardsService";
    }

    @Override
    public String getDescription() {
        return "GiftPlus";
    }

    @Override
    public void dispose() {
    }

	/**
	 * The PIN is asked for and checked before the amount, and both are validated before any server
	 * call, so a cancelled prompt never reaches the client.
	 */
	@Override
    public IGiftCard executeActivate(IGiftCardVisualEditorListener cardOpen, String cardNumber, String operatorId, String terminalId)  throws EGiftCardsException{
        try{
        	String pin = null;
        	INumber pinAsINumber = null;
        	if (isPIN) {
        		pinAsINumber = cardOpen.getValue("Podaj PIN", 4, true);
        	}

        	// A null PIN means the operator gave none; with PIN use off, null is expected and is
        	// passed on to the client as null.
        	if (pinAsINumber == null && isPIN)
            	throw new EGiftCardsException("Nie podano PINu.");
        	
            INumber wartosc = cardOpen.getValue("Podaj wartość", 6, false);
            
            // A zero amount is rejected like a missing one, so no zero-value activation is sent.
            if (wartosc == null || wartosc.isZero())
            	throw new EGiftCardsException("Nie podano wartości.");

            
            TGiftPlusGcResult result = commClient.executeActivate(cardNumber, pinAsINumber != null ? pinAsINumber.toStringFormatted("0") : null, wartosc.toStringFormatted("0.00"), shopId, terminalId, operatorId);
            	
            // The card balance comes from the server result, the issue time is the current time,
            // and the server transaction number is stored as a string.
            return new TGiftCard(cardNumber, result.saldo, 
            		         TDateTimeFactory.createDateTime(), result.activDate, result.utilDate, 
            		         getName(), Integer.toString(result.transNr), terminalId) ;
        }
        catch(EGiftPlusGcNativeException wyj){
            throw new EGiftCardsException(wyj.getMessage(), wyj);
        }
        catch(EGiftPlusGcCommunicationException wyj){
        	// The client's message is appended directly after the fixed prefix, and the original
        	// exception is kept as cause.
        	throw new EGiftCardsException("Problem z komunikacją podczas transakcji." + wyj.getMessage(), wyj);
        }
    }

	/**
	 * Uses the same prompt and validation order as activation; only the client call and the built
	 * card differ.
	 */
	@Override
    public IGiftCard executeTopUp(IGiftCardVisualEditorListener cardOpen, String cardNumber, String operatorId, String terminalId) throws EGiftCardsException{
        try{
        	String pin = null;
        	INumber pinAsINumber = null;
        	if (isPIN) {
        		pinAsINumber = cardOpen.getValue("Podaj PIN", 4, true);
        	}

        	if (pinAsINumber == null && isPIN)
            	throw new EGiftCardsException("Nie podano PINu.");
        	
            INumber wartosc = cardOpen.getValue("Podaj wartość", 6, false);
            
            if (wartosc == null || wartosc.isZero())
            	throw new EGiftCardsException("Nie podano wartości.");
            
            TGiftPlusGcResult result = commClient.executeTopUp(cardNumber, pinAsINumber != null ? pinAsINumber.toStringFormatted("0") : null, wartosc.toStringFormatted("0.00"), shopId,terminalId,operatorId);
            	
            // Unlike activation, the card's amount is built from the entered top-up value, not
            // from the server balance.
            return new TGiftCard(cardNumber, 
            		         TNumbersFactory.createNumber(wartosc), TDateTimeFactory.createDateTime(), result.activDate, result.utilDate, 
            		         getName(), Integer.toString(result.transNr), terminalId) ;
        }
        catch(EGiftPlusGcNativeException wyj){
            throw new EGiftCardsException(wyj.getMessage(), wyj);
        }
        catch(EGiftPlusGcCommunicationException wyj){
        	throw new EGiftCardsException("Problem z komunikacją podczas transakcji." + wyj.getMessage(), wyj);
        }
        
        
    }
    
    /**
     * Asks only for a PIN, never an amount; the returned info holds the server balance and dates.
     */
    @Override
    public TGiftCardInfo executeCheck(IGiftCardVisualEditorListener cardOpen, String cardNumber, String operatordId) throws EGiftCardsException{
        try{
        	INumber pinAsINumber = null;
        	if (isPIN) {
        		pinAsINumber = cardOpen.getValue("Podaj PIN", 4, true);
        	}
        	
        	if (pinAsINumber == null && isPIN)
            	throw new EGiftCardsException("Nie podano PINu.");
        	
            TGiftPlusGcResult result = commClient.executeCheck(cardNumber, pinAsINumber != null ? pinAsINumber.toStringFormatted("0") : null);
            return new TGiftCardInfo(cardNumber, result.saldo, result.activDate, result.utilDate, null);
        }catch(EGiftPlusGcCommunicationException wyj){
        	// Unlike activation and top-up, no cause is attached; only the exception's toString
        	// text, which includes its class name, is kept.
        	throw new EGiftCardsException(wyj.toString());
        }catch(EGiftPlusGcNativeException wyj){
        	throw new EGiftCardsException(wyj.getMessage());
        }        
    }

    /**
     * Sends only the card's id, without any operator prompt, and turns both exception types into
     * their toString text without a cause.
     */
    @Override
    public void executeReverse(IGiftCard card, String operatorId) throws EGiftCardsException {
        try{
            commClient.executeReversal(card.getGiftCardId());
        }catch(EGiftPlusGcCommunicationException wyj){
            throw new EGiftCardsException(wyj.toString());
        } catch (EGiftPlusGcNativeException ex) {
            throw new EGiftCardsException(ex.toString());
    	}
    }

    @Override
    public Image getServiceIcon(){
    	// Loaded from the classpath on first call and reused on later calls.
    	if (img == null)
            img = new ImageIcon(TGiftPlusGcService.class.getResource("/pl/com/galnolix/giftcards/giftplus/GcGiftPlus.png")).getImage();
		return img;        
    }
    // </editor-fold>

	@Override
	public boolean isKeyboardEnabled() {
    	return this.isKeyboardEnabled;
	}

    @Override
    public int getTypWplaty(){
        return 18;
    }

}
