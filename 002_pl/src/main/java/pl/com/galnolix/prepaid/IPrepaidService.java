package pl.com.galnolix.prepaid;

import java.awt.Image;

/**
 * A payment service that a session is created from; logIn must succeed before it is used.
 */
public interface IPrepaidService {
   public static enum SERVICE_TYPE {
        BILL,
        PREPAID
    }
   
    public String getNameUnique();
    
    /**
     * The timeout is passed on to the service unchanged, and its unit is not shown here.
     */
    public void logIn(String address, int port, String user, String password, int timeout) throws EPrepaidException;
    
    public void logOff();
    
    /**
     * Metoda zamykająca serwis i zwalniająca powiązane z nim obiekty
     * 
     */
    public void dispose();
    
    /**
     * Metoda zwraca ikonę, ktora zostanie wyświetlona na klawiszu
     * Opłat Lokalnych
     * 
     * @return Ikona
    */
    public Image getServiceIcon(); 

    /**
     * Serwis obsługuje produkty STANDARD typowe dla prepaidów
     * w tym telekody i prepaidos.
     */
    public static interface IPrepaidServicePrepaid extends IPrepaidService {

        public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException;

        public boolean isActive();

        public boolean isReadProductsAllowed();

        /**
         * The names of the extra functions; exFuncExecute takes a position in this list.
         */
        public String[] exFuncGetNames();

        public String exFuncExecute(int funcNo) throws EPrepaidException;

        public IPrepaidProducts readProducts() throws EPrepaidException;
    }

    /**
     * Serwis obsługuje produkty typu BILL (polish: rachunek).
     */
    public static interface IPrepaidServiceBill extends IPrepaidService {

        public IPrepaidSession.IPrepaidSessionBill createBillSession() throws EPrepaidException;
    }
}
