package pl.com.galnolix.cardpayment.frob;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSB;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa z zasobem funkcji pomocnych przy realizacji
 * komunikacji z terminalem płatniczym
 */
public class TFROBTools{

    /**
     * Zamienia listę bajtów na tablicę bajtów
     * 
     * @param array Lista do konwersji
     * @return Tablica bajtów z listy
     */
    public static byte[] arrayToList(final List<Byte> array){
        // Converts the list into an array, whatever the method name says. A null element in the
        // list would fail on unboxing.
        byte[] bytes = new byte[array.size()];
        
        for(int i = 0; i < bytes.length; i++){
            bytes[i] = array.get(i);
        } // for(int i = 0; i < bytes.length; i++){
        
        return bytes;
    }

    /**
     * Zamienia tablicę bajtów na listę bajtów
     * 
     * @param bytes Tablica do konwersji
     * @return Sparametryzowana typem Bajt lista bajtów z tablicy
     */
    public static List<Byte> listToArray(final byte[] bytes){
        // Converts the array into a new mutable list, whatever the method name says.
        List<Byte> array = new ArrayList<>();
        
        for(int i = 0; i < bytes.length; i++){
            array.add(bytes[i]);
        } // for(int i = 0; i < bytes.length; i++){
        
        return array;
    }
    
    /**
     * Generuje 3 bajtowe losowe identyfikatory paczki
     * 
     * @return Losowy 6 znakowy identyfikator paczki
     */
    public static String generateToken(){
        // Each nextInt(256) gives one or two hex digits, so the joined string is 3 to 6 characters
        // long. It is right-padded with '0' to 6 and uppercased. Example: 0x0A, 0xFF, 0x03 gives
        // "a"+"ff"+"3" = "aff3", then "AFF300".
        String token = "";
        
        Random random = new Random();
        token += Integer.toHexString(random.nextInt(256));
        token += Integer.toHexString(random.nextInt(256));
        token += Integer.toHexString(random.nextInt(256));
        
        return TTools.strPadRight(token, 6, '0').toUpperCase();
    }
    
    /**
     * Oblicza znak kontrolny LRC dla pakietu
     * 
     * @param packet Pakiet do obliczenia
     * @return bajt LRC
     */
    public static byte calculateLRC(byte[] packet){
        // LRC is the XOR of all given bytes. An empty array gives 0. Example: 0x41 ^ 0x42 = 0x03.
        byte lrc = 0;
        
        for(int i = 0; i < packet.length; i++){
            lrc = (byte)(lrc ^ packet[i]);
        } // for(int i = 0; i < packet.length; i++){
        
        return lrc;
    }

    /**
     * Zwraca bajty komunkatu w postaci czytelnej
     * 
     * @param packet Bajty komunikatu
     * @return String z zawartością komunkatu
     */
    public static String parsePacket(List<Byte> packet, boolean isReceived){
        // For logging only: converts the list and uses the byte[] version.
        return parsePacket(arrayToList(packet), isReceived);
    }
    
    /**
     * Zwraca bajty komunkatu w postaci czytelnej
     * 
     * @param packet Bajty komunikatu
     * @return String z zawartością komunkatu
     */
    public static String parsePacket(byte packet, boolean isReceived){
        // For logging single control bytes such as ACK (6) or NAK (21).
        return parsePacket(new byte[] {packet}, isReceived);
    }

    /**
     * Zwraca bajty komunkatu w postaci czytelnej
     * 
     * @param packet Bajty komunikatu
     * @return String z zawartością komunkatu
     */
    public static String parsePacket(byte[] packet, boolean isReceived){
        // Uses the platform default charset, not the terminal charset, so this text is only for
        // logs. None of the replaced control characters is special in a regular expression.
        String sPacket = new String(packet);
        sPacket = sPacket.replaceAll(String.valueOf((char)2), "[STX]");
        sPacket = sPacket.replaceAll(String.valueOf((char)3), "[ETX]");
        sPacket = sPacket.replaceAll(String.valueOf((char)6), "[ACK]");
        sPacket = sPacket.replaceAll(String.valueOf((char)13), "[CR]");
        sPacket = sPacket.replaceAll(String.valueOf((char)10), "[LF]");
        sPacket = sPacket.replaceAll(String.valueOf((char)21), "[NAK]");
        sPacket = sPacket.replaceAll(String.valueOf((char)27), "[ESC]");
        sPacket = sPacket.replaceAll(String.valueOf((char)28), "[FS]");
        sPacket = sPacket.replaceAll(String.valueOf((char)31), "[US]");
        
        // The prefix shows direction: " -> " for sent data and " <- " for received data.
        return new String((!isReceived ? " -> ":" <- ") + sPacket);
    }
    
    /**
     * Formatuje dane liczbowe wartości płatności
     * kartą płatniczą
     * 
     * @param value Wartość płatności
     * @return parsowaną wartość
     */
    public static String parseNumber(INumber value){
        // Amounts are sent in hundredths with no fraction part. Example: 12.34 gives "1234". A
        // null value gives an empty string.
        String parsed = "";
        
        if(null != value){
            parsed = value
                    .multiply(TNumbersFactory.HUNDRED)
                    .toStringFormattedNoTrailingZeros(0);
        } // if(null != value){
        
        return parsed;
    }
    
    /**
     * Formatuje dane liczbowe odebrane od terminala
     * 
     * @param value Wartość wysłana z terminala
     * @return parsowana wartość
     */
    public static INumber parseNumber(String value){
        // Reverse of the sending format: "1234" gives 12.34 with two decimals. A null value gives
        // ZERO, and a non-numeric string depends on createNumber.
        INumber number = TNumbersFactory.ZERO;
        
        if(null != value){
            number = TNumbersFactory.createNumber(value)
                    .divideStd(TNumbersFactory.HUNDRED, 2);
        } // if(null != value){
        
        return number;
    }
    
    /**
     * Funkcja sprawdza pakiet zakończenia transakcji
     * kartą płatniczą
     * 
     * @param packet Pakiet do weryfikacji
     * @throws EFROBException Błędny pakiet / brak pakietu
     */
    public static void verifySB(final TFROBDataSB packet, final String token) throws EFROBException {
        // The terminal's token is padded and uppercased the same way as generateToken, so a token
        // that lost trailing zeros still matches.
        if(!token.equals(TTools.strPadRight(packet.getTokenPakietu(), 6, '0').toUpperCase())){
            throw new EFROBException("Terminal przysłał zły token zakończenia transakcji");
        } // if(!token.equals(...)){

        // Wynik działania funkcji
        if(!packet.getRezultatKodBledu().equals("0")){
            if(packet.getKomunikat().length() > 0){
                throw new EFROBException(packet.getKomunikat());
            } else {
                throw new EFROBException("Terminal odrzucił operację "
                        + "[" + packet.getRezultatKodBledu() + "]");
            } // if(packet.getKomunikat().length() > 0){
        } // if(!packet.getRezultatKodBledu().equals("0")){
    }
    

    /**
     * Funkcja sprawdza pakiet zakończenia transakcji
     * kartą płatniczą
     * 
     * @param packet Pakiet do weryfikacji
     * @throws EFROBException Błędny pakiet / brak pakietu
     */
    public static void verifyS2(final TFROBDataS2 packet, final String token) throws EFROBException {
        // Same token and result rules as verifySB.
        if(!token.equals(TTools.strPadRight(packet.getTokenPakietu(), 6, '0').toUpperCase())){
            throw new EFROBException("Terminal przysłał zły token zakończenia transakcji");
        } // if(!token.equals(...)){

        if(!packet.getRezultatKodBledu().equals("0")){
            if(packet.getKomunikat().length() > 0){
                throw new EFROBException(packet.getKomunikat());
            } else {
                throw new EFROBException("Terminal odrzucił operację "
                        + "[" + packet.getRezultatKodBledu() + "]");
            } // if(packet.getKomunikat().length() > 0){
        } // if(!packet.getRezultatKodBledu().equals("0")){
    }
    
    /**
     * Funkcja realizuje pobranie kwoty wypłacanej dodatkowo 
     * CashBack
     * 
     * @param creatorListener Obiekt edytora obsługiwanego przez sterownik
     * @param cardPaymentEditor Obiekt edycji płatności kartą
     * @param isCashback Flaga enable / disable cashback
     * @return Kwota CashBack lub null
     */
    public static INumber processCashback(ICardPaymentVisualEditorListener creatorListener, ICardPaymentEditor cardPaymentEditor, boolean isCashback){
        INumber cashback = null;
        
        // Cashback is offered only when it is enabled, on a non-manual sale, and after the
        // operator confirms. Otherwise the result is null.
        if(isCashback &&
           cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale &&
           !cardPaymentEditor.getManualSale() &&
           (creatorListener.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?"))){
            
            IVEExtInfo iveExtInfo;
            
            // The dialog is shown again until it returns Ok, Cancel or Yes, or returns null.
            do{
                iveExtInfo = creatorListener
                    .getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel,
                        "Płatność kartą",
                        "Podaj kwotę wypłaty CashBack",
                        EVEInputMode.Amount,
                        7,                  // Maksymalna szerokość pola tekstowego
                        30,                 // Timeout okna dialogowego
                        EVEAuthorityLevel.OPERATOR, // Potrzebny poziom uprawnień
                        null);              // Tekst do wstawienia na klipboard
                
            } while((iveExtInfo != null) && (iveExtInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok) &&
                                            (iveExtInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel) &&
                                            (iveExtInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes));
            
            // Null is returned on Cancel or when no dialog result is available. Otherwise the text
            // is parsed as an amount, as entered.
            if((iveExtInfo != null) && 
               ((iveExtInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok) ||
                (iveExtInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))){
                
                cashback = TNumbersFactory.createNumber(iveExtInfo.getResultText());
                
            } // if(iveExtInfo != null){
            
        } // if(isCashback && ...
        
        return cashback;
    }

    /**
     * Obsługa polecenia K3
     * 
     * @param creatorListener Obiekt edytora obsługiwanego przez sterownik
     * @param dataK3 Dane przysłane od terminala
     * @return Pakiet do wysłania na terminal
     */
    public static AFROBData processK3(final ICardPaymentVisualEditorListener creatorListener, final TFROBDataK3 dataK3) {
        // The text is only displayed, and the terminal always gets result "0".
        creatorListener.setMessage(dataK3.getTekstDoWyswietlenia());
        
        TFROBDataK0 response = new TFROBDataK0(dataK3.getTokenPakietu());
        response.setWynik("0");
        
        return response;
    }
    
    /**
     * Obsługa polecenia K4
     * 
     * @param creatorListener Obiekt edytora obsługiwanego przez sterownik
     * @param dataK4 Dane przysłane od terminala
     * @return Pakiet do wysłania na terminal
     */
    public static AFROBData processK4(final ICardPaymentVisualEditorListener creatorListener, final TFROBDataK4 dataK4) {
        // The two possible answers are passed as a menu list separated by ';'. A timeout that
        // cannot be parsed becomes 0.
        IVEExtInfo iveExtInfo = creatorListener
                .getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.Menu,
                        dataK4.getPytanie(),
                        dataK4.getOdpowiedz1() + ";" + dataK4.getOdpowiedz2(),
                        EVEInputMode.AlphaNum,
                        100,                                        // Maksymalna szerokość pola tekstowego
                        TTools.strToIntDef(dataK4.getTimeout(), 0), // Timeout okna dialogowego
                        EVEAuthorityLevel.OPERATOR,                 // Potrzebny poziom uprawnień
                        null);                                      // Tekst do wstawienia na klipboard
        
        TFROBDataK0 response = new TFROBDataK0(dataK4.getTokenPakietu());
        
        // Cancel gives result "1". Otherwise the result is "0", with output value "1" when the
        // first answer was picked and "2" for anything else.
        if((iveExtInfo == null) || (iveExtInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Cancel)){
            response.setWynik("1");
        } else {
            
            response.setWynik("0");
            
            if(dataK4.getOdpowiedz1().equals(iveExtInfo.getResultText())){
                response.setWartoscWyjsciowa("1");
            } else {
                response.setWartoscWyjsciowa("2");
            }
            
        } // if(iveExtInfo.getDialogResult() == ...Cancel){
        
        return response;
    }

    /**
     * Obsługa polecenia K7
     * 
     * @param creatorListener Obiekt edytora obsługiwanego przez sterownik
     * @param dataK7 Dane przysłane od terminala
     * @return Pakiet do wysłania na terminal
     */
    public static AFROBData processK7(final ICardPaymentVisualEditorListener creatorListener, final TFROBDataK7 dataK7) {
        IVEExtInfo iveExtInfo;
        
        String defaultLabel = dataK7.getWartosc();
        // A timeout that cannot be parsed becomes 0. A maximum size that cannot be parsed becomes
        // a width of 100.
        int timeout = TTools.strToIntDef(dataK7.getTimeout(), 0);
        EVEDialogType dialogType = ICardPaymentVisualEditorListener.EVEDialogType.OkCancel;
        EVEInputMode inputType;
        
        // Only type "N" gets numeric entry. Every other type is entered as alphanumeric text.
        if(dataK7.getTypWartosci().equals("N")){
            inputType = EVEInputMode.Num;
        } else {
            inputType = EVEInputMode.AlphaNum;
        } // if(dataK7.getTypWartosci.equals("N")){
        
        String dialogTitle = dataK7.getTytul();
        
        int maxWidth = TTools.strToIntDef(dataK7.getMaksymalnyRozmiar(), 100);
        
        // Reverse does not end the dialog. It is shown again until some other result arrives.
        do{
            iveExtInfo = creatorListener.getExtInfo(
                    dialogType,         // Typ okna
                    defaultLabel,
                    dialogTitle,
                    inputType,          // Forma edycji
                    maxWidth,           // Maksymalna szerokość pola tekstowego
                    timeout,            // Timeout okna dialogowego
                    EVEAuthorityLevel.OPERATOR, // Potrzebny poziom uprawnień
                    null);              // Tekst do wstawienia na klipboard
            
        } while ((iveExtInfo != null) && (iveExtInfo.getDialogResult() == EVEDialogResult.Reverse));
        
        TFROBDataK0 response = new TFROBDataK0(dataK7.getTokenPakietu());
        
        // Only Ok or Yes return a value with result "0". Every other result is sent as "1" with no
        // value.
        if((iveExtInfo != null) &&
           ((iveExtInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok) ||
            (iveExtInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))){
            
            response.setWynik("0");
            
            // Wartości typu N uzupełniamy o dwa miejsca po przecinku ("00")
            if(inputType == EVEInputMode.Num){
                // Numeric entries are sent in hundredths, the same scale parseNumber uses: "25"
                // becomes "2500".
                response.setWartoscWyjsciowa(iveExtInfo.getResultText() + "00");
            } else {
                response.setWartoscWyjsciowa(iveExtInfo.getResultText());
            } // if(inputType == EVEInputMode.Num){

        } else {
            response.setWynik("1");
        } // if(iveExtInfo.getDialogResult() == ...Ok || ...Yes){
        
        return response;
    }
    
}
