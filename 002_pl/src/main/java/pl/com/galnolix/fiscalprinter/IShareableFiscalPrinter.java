package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs drukarki fiskalnej dostępnej dla wielu podłączonych klientów zdalnych.
 *
 */
public interface IShareableFiscalPrinter {

    /**
     * Metoda wywoływana przy każdej transakcji z klientem zdalnym.
     * @param task opis zadania wykonywanego przez klienta
     * @return wynik zadania wykonanego na drukarce fiskalnej
     */
    public UdrStruct executeCommand( IShareableTask task ) throws EFiscalPrinterConfigException;    // Wykonanie zadania
    /**
     * Ends use of the shared printer; it takes no client task, unlike executeCommand.
     */
    public void close();                                                                            // Zamknięcie FP


    /**
     * Interfejs zadania określającego kod wykonywany przez klienta zdalnego na drukarce.
     *
     */
    public interface IShareableTask {
        /**
         * Input of the task; the result of executeCommand comes back as the same UdrStruct type.
         */
        UdrStruct getData();                                    // Dane wejściowe zadania
        /**
         * Callback to the client side with a titled message and a fiscal flag.
         */
        void notifyMessage( String title, boolean fFiscal );    // Obsługa powiadomień
    }
}
