package pl.com.galnolix.cardpayment;

import java.util.ArrayList;

import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Fabryka obiektów obsługi płatności kartą.
 */

public class TCardPaymentFactory {
	
    /**
     * Tworzy obiekt dla rozpoczęcia prezentacji płatności kartą i określenia rodzaju płatności oraz
     * zwrócenia do PoS informacji o wyniku płatności.
     */
    public static ICardPaymentEditor createCardPaymentEditor (ICardPaymentEditor.CP_Direction direction, 
	    boolean manualSale,
	    INumber amount, 
	    INumber amountCashback,
	    int POSNumber, 
	    int POSTransactionNumber, 
	    int cashierNumber,
	    String cashierName,
	    IShopInfo shopInfo,
	    String serviceName,
		ISaleTransactionInfo saleTransactionInfo,
		String appName,
		String appVersion, 
		IDateTime appDate) { 
	// Argument order must follow the TCardPaymentEditor constructor; several neighbouring
	// parameters share a type (three ints, several Strings), so a swapped pair still compiles.
	return new TCardPaymentEditor (direction, manualSale, amount, amountCashback, POSNumber, POSTransactionNumber, 
		cashierNumber, cashierName, shopInfo, serviceName, saleTransactionInfo, appName, appVersion, appDate);
    }

    /**
     * Tworzy serwis obsługi płatności, który udaje, że jest serwisem obsługi płatności.
     */
    public static ICardPaymentService createServiceSpoof() {
        return new TCardPaymentServiceSpoof();
    }

    /**
     * Tworzy pulę serwisów płatności kartą.
     */
    public static ICardPaymentServicePool createServicePool(boolean createCallHome) {
        return new TCardPaymentServicePool(createCallHome);
    }
    
    /**
     * Tworzy obiekt drukowania korzystający z pliku XML, wykorzytywany przez
     * serwisy płatności kartą do drukowania pokwitowań.
     */
    public static ICardPaymentPrintContainer
	    createPrintContainerXml(ICardPaymentPrinter printer, String printerID)
	    throws ECardPaymentException {
        return new TCardPaymentPrintContainer(printer, printerID);
    }
    
    /**
     * Tworzy obiekt drukujący, który z zewnątrz wygląda jak obiekt drukujący, ale nie drukuje. Wykorzytywany przez
     * serwisy płatności kartą do drukowania pokwitowań.
     */
    public static ICardPaymentPrintContainer createPrintContainerSpoof() {
        return new TCardPaymentPrintContainerSpoof();
    }
    
    /**
     * Definiuje operacje dla monitorowania serwisu płatności.
     */
    public static class TMonCardPaymentOperationTypes implements TMonConstants.IMonOperationTypes {
	public static IMonTypeDef ExecutePayment;

	public static IMonTypeDef IsAcceptance;

	/**
	 * The list is static and shared by all instances, and every constructor call runs initialize
	 * again, so creating this class twice adds ExecutePayment and IsAcceptance twice and replaces
	 * the static fields with new definitions.
	 */
	static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
	
	public TMonCardPaymentOperationTypes () {
	    initialize ();
	}
	
	static void initialize () {
	    TMonConstants.TMonCategories categories = new TMonConstants.TMonCategories ();
	    
	    // The ids 180001 and 180002 identify these operations in monitoring; the second text is a
	    // localized label looked up through Messages.
	    ExecutePayment = TFactoryMonitoring.createOperation(180001,
		    "Rozpoczęcie sesji płatności kartą",
		    "Serwisy płatności",
		    Messages.getInstance().getString("TCardPaymentFactory.Rozpoczecie_sesji_platnosci_karta"),
		    categories.LNG_PAYMENT,
		    null);
	    operTypes.add(ExecutePayment);

	    IsAcceptance = TFactoryMonitoring.createOperation(180002,
		    "Czy płatność została zaakceptowana",
		    "Serwisy płatności",
		    Messages.getInstance().getString("TCardPaymentFactory.Czy_platnosc_zostala_zaakceptowana"),
		    categories.LNG_PAYMENT,
		    null);
	    operTypes.add(IsAcceptance);

	}
	
	@Override 
	public IMonTypeDef[] getOperationTypes() {
	    // A new array is returned on each call, so callers cannot change the registered list
	    // through it.
	    return operTypes.toArray( new IMonTypeDef[operTypes.size()]);
	}
     
     	@Override 
	public void addOperationTypes (IMonTypeDef[] definitions) { 
	    // Only definitions of type OperationType are accepted; other entries are skipped without
	    // error. A null array throws NullPointerException.
	    for (IMonTypeDef typeDefinition: definitions) {
		if ( typeDefinition.getType() == IMonTypeDef.EType.OperationType ) {
		    operTypes.add( typeDefinition );
		}
	    }
	}
     }
}
