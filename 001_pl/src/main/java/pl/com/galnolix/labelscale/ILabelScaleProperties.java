package pl.com.galnolix.labelscale;

/**
 * Interfejs w którym obsługa przechowuje drobne pamiędzywymiany dane.
 */
public interface ILabelScaleProperties {

    /**
     * Zwraca wartość właściwości o podanej nazwie dla podanego urządzenia.
     *
     * @param deviceId identyfikator urządzenia
     * @param name nazwa właściwości
     * @return wartość właściwości lub pusty string.
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    public String readProperty(int deviceId, String name) throws ELabelScaleException;

    /**
     * Zapisuje wartość do właściwości o podanej nazwie dla podanego urządzenia.
     *
     * @param deviceId identyfikator urządzenia
     * @param name nazwa właściwości
     * @param value wartość właściwości
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    public void writeProperty(int deviceId, String name, String value) throws ELabelScaleException;

}
