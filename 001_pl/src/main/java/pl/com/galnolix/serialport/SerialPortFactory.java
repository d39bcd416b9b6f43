package pl.com.galnolix.serialport;

/**
 * Fabryka produkująca implementację komunikacji poprzez RS-232 
 * dla aplikacji Java
 * 
 */
public class SerialPortFactory {

    /**
     * 
     * Metoda tworzy nową implementację komunikacji poprzez RS-232 realizowaną
     * za pomocą bibliotek natywnych systemu operacyjnego.
     * 
     * @param pathNativeLib Parametr wskazuje ścieżkę do programowej 
     * bilbioteki natywnej systemu.
     * 
     *  @see pl.com.galnolix.serialport.TSerialPortFileName#filename()
     *  
     * @return obiekt ISerialPort wykonujący rzeczywista komunikację
     * 
     * @throws ESerialPortException błąd wykonania polecenia
     */
    static public ISerialPort createSerialPortNative(String pathNativeLib)
            throws ESerialPortException {
        // Loads the native library from the given absolute path when the port object is created,
        // not when it is opened.
        return new TSerialPortNative(pathNativeLib);
    }
}
