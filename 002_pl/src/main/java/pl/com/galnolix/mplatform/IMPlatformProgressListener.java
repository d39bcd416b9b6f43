package pl.com.galnolix.mplatform;

import java.util.logging.Level;

/**
 * Callback for progress and status of the exchange work; TMPlatformApp keeps one listener at a
 * time, and a later addListener replaces the earlier one.
 */
public interface IMPlatformProgressListener {

    /**
     * Status values for the exchange work; nothing in the code shown reads them.
     */
    public enum MPLatformStatus {
        NO_CONNECTION_WITH_DATABASE,
        NO_CONNECTION_WITH_MPL_SERVICE,
        MCUID_PROBLEM,
        NOT_EXIST_TABLE_REGULA_KOD,
        NOT_EXIST_SERIAL_MPLATFORM,
        OK,
    }
    
    
    /**
     * Ustaw infomację o bierzacym etapie pracy bez loga, jeśli będzie potrzeba
     *
     * @param komunikat - kolejny etap pracy np. "Raport: [1 z 4] Zbieranie
     * danych"
     */
    void setText(String komunikat);

    /**
     * Ustaw infomację o bierzacym etapie pracy i dodatkowo dodaj infomację do
     * logu
     *
     * @param komunikat - kolejny etap pracy np. "Raport: [1 z 4] Zbieranie
     * danych"
     * @param level - poziom wpisu w logu
     */

    void setTextWithLog(String komunikat, Level level);
    
    void notifyStopClicked();    

    void notifyDbConnectionOk();    
    
    void notifyDbConnectionError();    
    
    void notifyNotExistTableRegulaKod();
    
    void notifyNotAvailableSerialMPLatform();
   
    /**
     * The meaning of type is left to the implementing class; the default listener in TMPlatformApp
     * ignores both arguments.
     */
    void notifySendDocument(int count, int type);
    
    void notifySendUsage(int type);
    
    void notifySaveRule(int count);
    
    void notifyMPLatformConnectionOk();
    
    void notifyMPLatformConnectionNo();
    
    /**
     * Gets the message text of a failed MCU id build, not the exception itself.
     */
    void notifyMcuIdsException(String message);

 
}
