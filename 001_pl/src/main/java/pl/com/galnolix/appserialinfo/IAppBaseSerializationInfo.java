package pl.com.galnolix.appserialinfo;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 *
 * Interfejs definiuje podstawowe metody umożliwiające sprawdzenie opcji uwzględnionych w serializacji automatu.
 */

public interface IAppBaseSerializationInfo {

    /**
     * DEMO_SERIALIZED can be reported as DEMO_NOT_SERIALIZED once its demo deadline has passed.
     */
    public enum SerializationMode {
        DEMO_SERIALIZED,
        DEMO_NOT_SERIALIZED,
        NORMAL_SERIALIZED;
    }
    
    /**
     * Funkcja zwraca tryb serializacji aplikacji.
     * @return 
     */
    SerializationMode getSerializationMode();

    /**
     * Funkcja zwraca datę serializacji
     * @return 
     */
    IDateTime getSerializationDate();

    /**
     * Funkcja zwraca datę deadline'u dla demo
     * @return 
     */
    IDateTime getDemoDeadline();

    /**
     * This returns the deadline for updates. It may be null when no date was given or after a
     * reset to demo.
     */
    IDateTime getUpgradeDeadline();

    /**
     * Funkcja zwraca numer seryjny serializacji.
     * @return 
     */
    String getSerialNo();

    /**
     * Funkcja zwraca NIP serializacji automatu
     *
     * @return
     */
    String getNIP();

    /**
     * This describes one licensed option. A temporary option carries a deadline, and a
     * non-temporary one returns null from getDeadline.
     */
    interface IAppSerializationParam {
        
        /**
         * Zwraca dane odnośnie tego, czy opcja jest dostępna
         *
         * @return
         */
        boolean isOptionAvailable();

        /**
         * Zwraca informację o tym, czy parametr jest tymczasowy
         *
         * @return czy opcja jest tymczasowa, w przypadku wartości false, pole
         * getDeadline nie zostanie uwzględnione(zwraca null).
         */
        boolean isTemporary();
        
        /**
         * Metoda zwraca deadline deklarowany dla parametru
         *
         * @return data deadline'u parametru lub null jesli opcja nie musi miec
         * deadline'u
         */
        IDateTime getDeadline();
    }
}
