/*
 * Keeps the card payment services the program can use, either one service or many, as chosen by
 * the constructor flag. addService rejects a second service in single mode and rejects any name
 * already present, ignoring case. It then re-sorts the list so a service named spoof comes first
 * and the rest follow by description. getServiceByName and addService both look names up through
 * findName. getRegisteredServices copies each service's name, description and feature flags into
 * detached info objects in sorted order, and disposeAll asks every held service to dispose itself
 * without removing it from the list.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Klasa zbiorczego przechowywania serwisów platniczych
 */
class TCardPaymentServicePool implements ICardPaymentServicePool {

    /**
     * Określa czy pula serwisów może przechowywać wiele serwisów, czy tylko jeden
     */
    private boolean locIsMultipleServicesAllowed = false;
    
    /**
     * Zbiór serwisów płatniczych 
     */    
    private ArrayList<ICardPaymentService> locSrvTab = null;
    
    @Override
    public void disposeAll() {
        // Services stay in the list after dispose, so a later getServiceByName can still hand out
        // a disposed instance.
        for( int index=0; index < locSrvTab.size(); index++)
            (locSrvTab.get(index)).dispose();
    }

    @Override
    public ICardPaymentService getServiceByName( String aName) throws ECardPaymentException {
        
        // Lookup ignores case. In single-service mode findName answers 0 for any name once a
        // service is registered, so the sole service is returned whatever name is asked for.
        int index = findName( aName);

        // -1 from findName means no match, which includes the empty pool, so an empty pool always
        // ends in this exception.
        if (index == -1)
            throw new ECardPaymentException(
                    "Serwis płatniczy nie został znaleziony: "+aName );
        else
            return locSrvTab.get( index );
    }

    @Override
    public void addService( ICardPaymentService aService ) throws ECardPaymentException {
        
        // In single-service mode the second add fails here, before the name check, so this method
        // never reaches findName's single-mode shortcut with a non-empty list.
        if ( locIsMultipleServicesAllowed == false && locSrvTab.size() > 0 )
            throw new ECardPaymentException(
                    "Dopuszczalny jest tylko jeden serwis płatniczy");        
        
        int index = -1;

        // Names are compared ignoring case, so adding "VISA" after "visa" is rejected.
        index = findName( aService.getName() );
        
        if ( index != -1 )
            throw new ECardPaymentException(
                    "Serwis płatniczy o podanej nazwie już istnieje: " + aService.getName() );

        // The whole list is re-sorted after each add, so getRegisteredServices returns it already
        // in display order.
        locSrvTab.add( aService );

        // Posortuj wstawiane elementy
        Collections.sort(locSrvTab, new Comparator<ICardPaymentService>() {

            // A service named spoof, in any case, sorts before the others, and the rest are
            // ordered by description ignoring case. For example, spoof with services described "B"
            // and "A" ends up as spoof, A, B. getName and getDescription must not return null
            // here.
            @Override
            public int compare(
                    ICardPaymentService o1, ICardPaymentService o2) {

                String lName1 = o1.getName();
                
                String lName2 = o2.getName();
                
                String lDesc1 = o1.getDescription();
                
                String lDesc2 = o2.getDescription();
                
                // Zawsze na początku Spoof
                if ( lName1.equalsIgnoreCase("spoof") )
                        return -1;
                
                else if ( lName2.equalsIgnoreCase("spoof") )
                        return 1;
                
                else 
                
                    return lDesc1.compareToIgnoreCase(lDesc2);       
            }  
      });

    }

    @Override
    public ICardPaymentServiceInfo[] getRegisteredServices() {
        
        // The array size is fixed from the list at call time, so an empty pool yields a
        // zero-length array rather than null.
        ICardPaymentServiceInfo result[] = new ICardPaymentServiceInfo[locSrvTab.size()];
        
        for(int lCounter =0; lCounter < locSrvTab.size(); lCounter++ ){
            
            ICardPaymentService lService = locSrvTab.get(lCounter);
            
            // Each entry is a separate TLocServiceInfo holding copies of the strings, so callers
            // get the values without a reference to the service itself.
            result[lCounter] = new TLocServiceInfo(
                        lService.getName(), 
                        lService.getDescription(),
                        lService.isDailyReportAvailable(),
                        lService.isLastTransactionAvailable()
                    );
        }
        
        return result;
    }
    
    /**
     * Konstruktor ustawia podstawowe właściwości poola.
     * @param aIsMultipleServicesAllowed 
     */
    public TCardPaymentServicePool(boolean aIsMultipleServicesAllowed) {

        locIsMultipleServicesAllowed = aIsMultipleServicesAllowed;
        
        locSrvTab = new ArrayList<ICardPaymentService>();
    }

    /**
     * Returns the list index of the service whose name equals aName ignoring case, or -1 if none
     * does.
     */
    private int findName( String aName ) {
        // Single-service mode short-circuits here: any registered service counts as a match
        // regardless of aName.
        if ( locIsMultipleServicesAllowed == false ){
            if ( locSrvTab.size() > 0 )
                return 0;
        }
        
        // With exactly one service, index 0 is returned only when its name matches aName
        // ignoring case.
        if ( locSrvTab.size() == 1 && locSrvTab.get(0).getName().equalsIgnoreCase(aName) )
            return 0;
        
        int index;
        int result = -1;
        
        // Linear scan that returns the first case-insensitive match; addService rejects
        // duplicates, so there is at most one.
        for (index = 0; index < locSrvTab.size(); index++) {

            if (locSrvTab.get(index).getName().equalsIgnoreCase(aName)) {
                return index;
            }
        }
        
        return result;
    }
    
    /**
     * Read-only value object: its fields are set only by the constructor and it exposes no
     * setters.
     */
    private class TLocServiceInfo implements ICardPaymentServiceInfo {
        /**
         * Pełna nazwa serwisu uprawniająca do powrotu do wybranego serwisu
         */
        private String locName = "";
        /**
         * Opis serwisu - do przeglądania opisów przed wyborem danego serwisu
         */
        private String locDescription = "";
        private boolean locDayReport = false;
        private boolean locLastTransaction = false;
        
        @Override
        public String getDescription() {
            return locDescription;
        }

        @Override
        public String getName() {
            return locName;
        }

        @Override
        public boolean isDailyReportAvailable() {
            return locDayReport;
        }

        @Override
        public boolean isLastTransactionAvailable() {
            return locLastTransaction;
        }
        
        public TLocServiceInfo( String aName, String aDesc, boolean aDailyReport, boolean aLastTransaction){
            // new String throws NullPointerException on a null name or description, so
            // getRegisteredServices fails if any service returns null for either.
            locName = new String(aName);
            locDescription = new String (aDesc);
            locDayReport = aDailyReport;
            locLastTransaction = aLastTransaction;
        }
    }
}
