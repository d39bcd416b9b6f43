package pl.com.galnolix.vendpayment;

import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs odbiornika płatności, wykorzystywany do płatności za towary. 
 * Urządzenie ma dwa tryby pracy: MODE1 i MODE2. Program użytkownika, aby odbierać pieniądze,
 * wywołuje startDeposit(), a potem uzyskuje komunikaty o wpłatach poprzez wywołania onStatusChanged().
 */
public interface IVPaymentDevice extends IServiceInfo {

	
	/**
	 * Tryby pracy automatu
	 *
	 */
	public static enum ECAWorkingMode {
	    	/**
	    	 * toString returns the mode name, so these values can be passed on as text.
	    	 */
	    	MODE1("MODE1"),
	    	MODE2("MODE2");

	    	private final String value;
	    	private ECAWorkingMode(String aValue){
	    		value = aValue;
	    	}
	    	public String toString(){
	    		return value;
	    	}
		}

	
    /**
     * Stan automatu
     *
     */
    public static enum ECAState {
    	/**
    	 * Mirrors EVPaymentState by name; the two enums are not linked in code.
    	 */
    	IDLE,
    	/*
    	 * Oczekuje na wrzucenie pieniędzy
    	 */
    	ACTIVE, 
    	/*
    	 * Zakończone
    	 */
    	FINISHED, 
    	DISPOSING, 
    	// Sytuacja alarmowa (coś złego się dzieje)
    	ERROR
	}
    
	
	/**
	 * Listeners carry a tag so removeAllListeners(tag) can drop a group at once.
	 */
	void addListener(IVendPaymentListener listener);

	void removeListener(IVendPaymentListener listener);

	void removeAllListeners();

	void removeAllListeners(final String tag);


	
	
	/**
	 * Zaczyna odbierać pieniądze do zasobnika
	 * @param anAmountToReceive - kwota do przyjęcia.
	 * @param aWorkingMode - MODE1 lub MODE2
	 * @throws EVPaymentException
	 */
	public void startDeposit( ECAWorkingMode aWorkingMode, INumber anAmountToReceive ) throws EVPaymentException;
	
	
	
	/**
	 * Wywoływane po onStatusChanged() zasygnalizowaniu wrzuconej kwoty 
	 * i podjęciu decyzji o zakończeniu odbioru pieniędzy
	 * @return
	 * @throws EVPaymentException
	 */
	public IVPaymentEndResponse endDeposit() throws EVPaymentException;
	
	
	/**
	 * Oddaje pieniądze z zasobnika roboczego
	 * @throws EVPaymentException
	 */
	public void disposeCash( INumber anAmountToReturn ) throws EVPaymentException;
	
	
	
	//---------------------------------------------------------------------------------------------
	
	/**
	 * Zwraca aktualny stan odbiornika. 
	 * @return
	 * @throws EVPaymentException
	 */
	public TVPaymentStatus getStatus() throws EVPaymentException; 	
	
	
	/**
	 * @return Informacja czy urządzenie jest rzeczywiste, czy spoof.
	 */
	public boolean isSpoof();
	
}
