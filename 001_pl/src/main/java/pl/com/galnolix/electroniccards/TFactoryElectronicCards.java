package pl.com.galnolix.electroniccards;

import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryElectronicCards {
    
    /** 
     * Fabrykuje obiekt reprezentujacy karte typu SLE5528.
     *
     * @param terminalName nazwa terminala do którego używamy; jeśli pusta, to bierzemy dowolny dostępny
     * 
     * @return obiekt karty SLE5528
     */
    public static IElectronicCard createSLE5528(String terminalName, IEventJournal log) {
        // Only creates the object; nothing is opened until a method first needs the card.
        return new TElectronicCard_SLE5528(terminalName, log);
    }
    
    /**
     * Zwraca liste terminali podłączonych do komputera 
     */
    public static String[] getTerminals() {
        // An empty array is returned when the terminal list cannot be read, so callers never get
        // null.
        String[] result = new String[0];
        
        try {
            List<CardTerminal> cts = TerminalFactory.getDefault().terminals().list();
            
            result = new String[cts.size()];
            for (int i = 0; i < cts.size(); i++) {
                result[i] = cts.get(i).getName();
            }
        } catch (CardException ex) {
            // brak dostępu do terminali - zwracamy to, co udało się ustalić
        }
        
        return result;
    }
}
