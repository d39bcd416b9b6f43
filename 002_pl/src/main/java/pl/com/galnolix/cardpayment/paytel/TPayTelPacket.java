package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Pakiet danych odebranych z terminala PayTel.
 */
public class TPayTelPacket {

    /**
     * Operacje które wykonuje strona PC.
     */
    enum Operation {
        /**
         * Uruchomienie apliakcji na terminalu.
         */
        StartApplication,
        /**
         * Informacje o stanie postępu operacji na terminalu.
         */
        Progress,
        /**
         * Zakończenie transakcji.
         */
        EndTransaction
    }

    /**
     * Definicja kody sterujące poszczególnymi wynikami danej transakcji.
     * @link TPayTelPacket#getEndTransation
     */
    enum Transaction {

        None,
        /**
         * Wynik transakcji. Sukces.
         */
        Success,
        /**
         * Wynik traksakcji - powodzenie potwierdzone ręcznie przez kasjera.
         */
        SuccessByUser,
        /**
         * Wynik transakcji. Porażka.
         */
        Failed,
        /**
         * Wynik transakcji. Porażka spowowodowana błędnymi danymi komunikacji.
         * Kontrola LRC nie wykazuje poprawności danych.
         */
        FailedLRC
    }

    private Operation operation;
    private Transaction transaction;
    private String progressMsg;
    private String errorMsg;

    /**
     * Konstruktor obiektu.
     */
    TPayTelPacket() {
        operation = Operation.StartApplication;
        transaction = Transaction.None;
    }

    public void parseData(String data) {
        if (data.startsWith("33")){
            if (checkLRC(data)){
                if (Integer.parseInt(data.substring(10, 16)) == 0) {
                    operation = Operation.EndTransaction;
                    transaction = Transaction.Success;
                } else {
                    operation = Operation.EndTransaction;
                    transaction = Transaction.Failed;
                    errorMsg = data.substring(82, data.length()-2);
                }
            } else {
                operation = Operation.EndTransaction;
                transaction = Transaction.FailedLRC;
            }
        } else {
            if (data.equals("EndedByUser")){
                operation = Operation.EndTransaction;
                transaction = Transaction.SuccessByUser;
            } else {
                operation = Operation.Progress;
                if (data.equals("#")) {
                    progressMsg = "Odczytano kartę.";
                } else if (data.equals("!")) {
                    progressMsg = "Wprowadzono PIN.";
                } else if (data.equals("%")) {
                    progressMsg = "Zaakceptowano kwotę transakcji.";
                } else if (data.equals("1")) {
                    progressMsg = "Rozpoczęcie 1 próby połączenia.";
                } else if (data.equals("2")) {
                    progressMsg = "Rozpoczęcie 2 próby połączenia.";
                } else if (data.equals("3")) {
                    progressMsg = "Rozpoczęcie 3 próby połączenia.";
                } else if (data.equals("*")) {
                    progressMsg = "Trwa autoryzacja głosowa.";
                } else if (data.equals("$")) {
                    progressMsg = "Przesłano żądanie.";
                } else if (data.equals("@")) {
                    progressMsg = "Rozpoczęto sprawdzanie podpisu klienta.";
                } else if (data.equals("^")) {
                    progressMsg = "Rozpoczęto sprawdzanie tożsamości klienta.";
                } else if (data.equals("=")) {
                    progressMsg = "Oczekiwanie na potwierdzenie transakcji przez klienta.";
                } else if (data.equals("O")) {
                    progressMsg = "Wprowadzono stan licznika km.";
                } else if (data.equals("R")) {
                    progressMsg = "Wprowadzono kwotę do wypłaty w gotówce.";
                } else {
                    progressMsg = "Operacja w toku...";
                }
            }
        }
    }

    public String getProgressMsg(){
        return progressMsg;
    }
    
    public String getErrorMsg(){
        return errorMsg;
    }

    public Operation getOperation() {
        return operation;
    }

    public Transaction getEndTransation() {
        return transaction;
    }

    /**
     * Sprawdza, czy LRC na końcu danych zgadza się z LRC obliczonym z ramki.
     */
    private boolean checkLRC(String data){
        StringBuilder builder = new StringBuilder("\u0002");
        builder.append(data.substring(0, data.length()-2));
        byte[] tmpLrc = TTools.strLSBBytes(builder.toString());
        byte lrc = 0x00;
        
        for (int i=0; i<tmpLrc.length; i++) {
            lrc ^= tmpLrc[i];
        }
        if (String.format("%02X", lrc).equals(data.substring(data.length()-2, data.length()))) {
            return true;
        } else {
            return false;
        }
    }
}
