package pl.com.galnolix.paramconfigbase;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Configuration reader interface
 */
public interface ICfParamConfigReader {

    /**
     * Reads configuration paramaters for one or all cash registers
     * @param dateTime reads only parameters updated after dateTime; if
     * {@code null} all configuration will be read
     * @param progressListener listner to asign progress
     * @param kasaId Cash register id or -1 for all cash registers
     * @return UDR container with cash register configuration
     * @throws ECfException on error
     */
    public UdrClosableIterator readConfigParamsForPos(IDateTime dateTime,
            ProgressListener progressListener, int kasaId) throws ECfException;
    
    /**
     * Reads image definitions from database
     * @param dateTime read only definitions updated after dateTime
     * @return UDR iterator
     * @throws ECfException on error
     */
    public UdrClosableIterator readImgDefinitionsByTime(IDateTime dateTime)
            throws ECfException;
}
