package pl.com.galnolix.cardpayment.paytel;

import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPayTelTransaction implements ICardPaymentTransaction {

    private final static int CFG_MEDIUM_RS232 = 0;
    private final static int CFG_MEDIUM_TCPIP = 1;
    private final ICardPaymentVisualEditorListener visualEditor;
    private final TPayTelService service;

    TPayTelTransaction(ICardPaymentVisualEditorListener visualEditor, TPayTelService service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    @Override
    public void executePayment(ICardPaymentEditor editor) {
        visualEditor.lockEditor();
        visualEditor.setMessage("Komunikacja z terminalem...");

        try {
            service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().toStringFormatted("0.00")));

            visualEditor.getMSRTrack2("");

            doTransaction(editor.getAmount(), editor.getPOSNumber(), editor.getDirection(), editor.getPOSTransactionNumber(), editor.getCashierNumber());
            service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));

            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            visualEditor.setMessage("Transakcja zaakceptowana.");
            TTools.sleep(1500);
            visualEditor.closeEditor();

        } catch (ECardPaymentException e) {
            service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());

            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(e.getMessage());
            editor.setAccountNumber("");
            visualEditor.setMessage(e.getMessage());
            visualEditor.unlockEditor();
        }

    }

    /**
     * Wysyła żądanie transakcji do terminala i czeka na jej zakończenie.
     *
     * @param amount kwota transakcji
     *
     * @throws ECardPaymentException gdy transakcja się nie powiodła
     */
    private void doTransaction(INumber amount, int posNumber, ICardPaymentEditor.CP_Direction direction, int posTransactionNumber, int cashierNumber) throws ECardPaymentException {
        try {
            openPort();
            portSetTimeout(service.cfgTimeoutSec);

            String mtiReserved = "32";
            String locationCode = TTools.strPadRight(Integer.toString(posNumber), 8, '0');
            String typeCode = "";
            if (direction == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                typeCode = "Z"; //zwrot
            } else if (direction == ICardPaymentEditor.CP_Direction.CPD_Sale) {
                typeCode = "P"; //płatność
            }
            String currency = "PLN";
            String amounts =  amount.multiply(TNumbersFactory.HUNDRED).toStringFormatted("000000000000");
            String reserved = TTools.strPadRight("", 12, '0');
            String sequenceNo = TTools.strPadRight(Integer.toString(posTransactionNumber), 16, '0');
            String replacementText = TTools.strPadRight(Integer.toString(cashierNumber), 18, '0');
        
            sendAndCheck(createPacket(mtiReserved, locationCode, typeCode, currency, amounts, reserved, sequenceNo, replacementText));
            visualEditor.setMessage("Operacja na kwotę " + amount.toStringFormatted("0.00") + "zł w toku...");

                TPayTelPacket packet = new TPayTelPacket();
                for (;;) {
                    packet = readPacket();

                    if (packet.getOperation() == TPayTelPacket.Operation.EndTransaction) {
                        break;
                    }
                    if (packet.getOperation() == TPayTelPacket.Operation.Progress) {
                        visualEditor.setMessage(packet.getProgressMsg());
                    }
                }
                portWrite(new byte[]{0x06});

            if (packet.getEndTransation() == TPayTelPacket.Transaction.Success) {
                    //operacja zakończona powodzeniem
                    return;
                } else if (packet.getEndTransation() == TPayTelPacket.Transaction.SuccessByUser) {
                    //powodzenie potwierdzone ręcznie przez kasjera
                    return;
                } else if (packet.getEndTransation() == TPayTelPacket.Transaction.Failed) {
                    //operacja zakończona niepowodzeniem i dodatkowym komunikatem
                    if (packet.getErrorMsg() != null) {
                        throw new ECardPaymentException("Transakcja zakończona niepowodzeniem: \n" + packet.getErrorMsg());
                    } else {
                        throw new ECardPaymentException("Transakcja zakończona niepowodzeniem.");
                    }
                } else if (packet.getEndTransation() == TPayTelPacket.Transaction.FailedLRC){
                    //błędna suma kontrolna LRC odebranych danych
                    throw new ECardPaymentException("Transakcja zakończona niepowodzeniem.\n Błąd odebranych danych z terminala.");
                } else if (packet.getEndTransation() == TPayTelPacket.Transaction.None) {
                    //kod transakcji nie ustawiony, oznacza błąd oprogramowania
                    throw new ECardPaymentException("Transakcja zakończona niepowodzeniem.");
                }

        } finally {
            closePort();
        }
    }

    private void sendAndCheck(byte[] data) throws ECardPaymentException {

        try {
            portSetTimeout(5000);
            portWrite(data);
            byte b = (byte) 0x00;

            try {
                b = portGet();
                service.eventLog.logEvent(Level.FINEST, "<- " + TTools.bytes2LogString(new byte[]{b}));
            } catch (java.util.concurrent.TimeoutException e) {
            }

            if (b == 0x06) {
                // OK
            } else if (b == 0x15) {
                throw new ECardPaymentException("Błąd komunikacji z terminalem (NAK)");
            } else if (b != 0) {
                throw new ECardPaymentException("Terminal odpowiada błędnie, sprawdź stan operacji na urządzeniu");
            } else {
                throw new ECardPaymentException("Terminal nie odpowiada");
            }

        } finally {
            portSetTimeout(service.cfgTimeoutSec);
        }
    }

    private TPayTelPacket readPacket() throws ECardPaymentException {
        TPayTelPacket packet = new TPayTelPacket();
        for (;;) {
            try {
                packet.parseData(receivePacket());
                return packet;
            } catch (java.util.concurrent.TimeoutException ignore) {
            }

            // Zakończenie poprzez upływ czasu
            service.eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na terminal");

            if (visualEditor.getYesNo("Terminal dość długo nie odpowiada...\n\nCzy transakcja na terminalu jeszcze trwa?")) {

                visualEditor.setMessage("Operacja w toku...");

            } else {
                if (visualEditor.getYesNo("Czy transakcja kartą udała się?\n\nTAK - paragon zostanie zakończony")) {

                    service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie potwierdził, że transakcja się udała");
                    packet.parseData("EndedByUser");
                    return packet;

                } else {
                    service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie stwierdził, że transakcja nie powiodła się");
                    throw new ECardPaymentException("Transakcja nie powiodła się.");
                }
            }
        }
    }

    private String receivePacket() throws ECardPaymentException, java.util.concurrent.TimeoutException {
        StringBuffer receivedData = new StringBuffer();
        byte b;
        boolean start = true;
        for (;;) {
            b = portGet();
            if (!(start == true && b != (byte) 0x02)) {
                start = false;
                if (b == (byte) 0x02) {
                    // Początek ramki, wyczyść wszystko
                    receivedData.setLength(0);
                    continue;
                }
                if (b == (byte) 0x03) {
                    break;
                }
                receivedData.append((char) b);
            } else {
                // Pojedynczy znak stanu postępu poza ramką
                receivedData.setLength(0);
                receivedData.append((char) b);
                service.eventLog.logEvent(Level.INFO, "<- " + receivedData.toString());
                return receivedData.toString();
            }
        }
        service.eventLog.logEvent(Level.INFO, "<- " + receivedData.toString());
        return receivedData.toString();
    }

    private byte[] createPacket(String ...bytes) {
        StringBuilder data = new StringBuilder("\u0002");
        for (String string : bytes) {
            data.append(string);
        }
        data.append(calculateLRC(TTools.strLSBBytes(data.toString())));
        data.append("\u0003");
        return TTools.strLSBBytes(data.toString());
    }
    
    /**
     * Metoda obliczająca LRC jako XOR wszystkich bajtów danych. Wynik
     * zwracany jest jako dwa znaki szesnastkowe ASCII.
     */
    public String calculateLRC(byte[] data){

        byte lrc = 0x00;
        for (int i=0; i<data.length; i++) {
            lrc ^= data[i];
        }

        return String.format("%02X", lrc);
    }
    
    private void openPort() throws ECardPaymentException {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                openRS232Port();
                break;
            case CFG_MEDIUM_TCPIP:
                throw new ECardPaymentException("Obsługa TCP/IP nie jest jeszcze zaimplementowana.");
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    private void closePort() {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                closeRS232Port();
                break;
            case CFG_MEDIUM_TCPIP:
                service.eventLog.logEvent(Level.WARNING, "Obsługa TCP/IP nie jest jeszcze zaimplementowana.");
            default:
                service.eventLog.logEvent(Level.WARNING, "Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    private void openRS232Port() throws ECardPaymentException {
        try {
            if (!service.serialPort.isActive()) {
                service.serialPort.open(service.cfgRs232ConnectString);
                service.serialPort.setTimeout(500);
            }
        } catch (ESerialPortException e) {
            throw new ECardPaymentException("Błąd otwarcia portu szeregowego.", e);
        }
    }

    private void closeRS232Port() {
        if (service.serialPort.isActive()) {
            service.serialPort.close();
        }
    }

    private byte portGet() throws ECardPaymentException, java.util.concurrent.TimeoutException {
        if (service.cfgMedium == CFG_MEDIUM_RS232) {

            try {
                if (!service.serialPort.isActive()) {
                    throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
                }
                byte b = service.serialPort.get();
                if (service.serialPort.bytesReceived() == 0) {
                    throw new java.util.concurrent.TimeoutException("Terminal nie odpowiada.");
                }
                return b;
            } catch (ESerialPortException e) {
                throw new ECardPaymentException("Błąd komunikacji.", e);
            }
        } else if (service.cfgMedium == CFG_MEDIUM_TCPIP) {
            throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
        } else {
            throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    private void portWrite(byte[] data) throws ECardPaymentException {
        service.eventLog.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(data));
        if (service.cfgMedium == CFG_MEDIUM_RS232) {
            if (service.serialPort.isActive()) {
                try {
                    service.serialPort.write(data, true);
                } catch (ESerialPortException e) {
                    throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
                }
            } else {
                throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
            }
        } else if (service.cfgMedium == CFG_MEDIUM_TCPIP) {
            throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
        } else {
            throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    private void portSetTimeout(int timeout) {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                service.serialPort.setTimeout(timeout);
        }
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return service.isLastTransactionAvailable();
    }


}
