/*
 * Fills a TDaneParagonu with a date, POS and user ids, six dodajLiniePar entries and two
 * dodajPlatnosc entries, then passes it to TPcm72DbAPI.zapiszParagon and prints the returned
 * document id. The connection comes from createPcmDb, built from a native library path, a JDBC
 * driver class name, a URL, a database name and a licence string. The journal is created first
 * because both createPcmDb and zapiszParagon receive it. If creating the journal or building the
 * date fails, main returns before anything is saved.
 */
package test;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dbapi.TDaneParagonu;
import pl.com.galnolix.pcm72dbapi.TPcm72DbAPI;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TestPcm72DbAPI {

    public static void main(String[] args) {
        String libPcm72PathL = "/Users/testuser/Projects/EclipseWorkspace/PcPos7.lib/libPcm72Connection.dylib";
        // Despite its name, this variable holds the jTDS driver class name rather than a URL; it
        // becomes createPcmDb's second argument.
        String url="net.sourceforge.jtds.jdbc.Driver";
        // The system property pcm72.url overrides this value; the literal is used only when the
        // property is absent.
        String plik_pcm72 = System.getProperty("pcm72.url", "jdbc:jtds:sqlserver://172.16.162.129:1433/Przyklad_Zdalna");
        String baza_pcm72 = "Przyklad_Zdalna";
        String licencja_pcm72 = "LICENSE_PLACEHOLDER";
        
        TDaneParagonu dane = TPcm72DbAPI.createDaneParagonu();
        IEventJournal journal = null;
		try {
			// 1 << 20 evaluates to 1048576 and 1 << 2 to 4; Level.FINEST is the last argument.
			journal = EventJournalFactory.createEventJournal(
					"TestLog", "/Users/testuser/Bazy/BazyPcm/PcPos7_Przyklad_lokalna/log_test/TestLog_", 1 << 20, 1<<2,
					Level.FINEST);
		} catch (EEventLogException e) {
			e.printStackTrace();
			// Without a journal, the later calls have nothing to log to, so main stops here.
			return;
		}
        try {
	        dane.setDate(TDateTimeFactory.createDateTime(2009, 3, 11, 11, 34, 20));
        } catch (EInvalidDateTimeException e1) {
	        e1.printStackTrace();
	        // The date is required on the data object, so a rejected date also ends main.
	        return;
        }
        dane.setPosId(22);
        dane.setUzId(19);
        dane.dodajLiniePar(120, TNumbersFactory.createNumber("2.0"), TNumbersFactory.createNumber("2.00"), 700);
        dane.dodajLiniePar(121, TNumbersFactory.createNumber("1.0"), TNumbersFactory.createNumber("1.10"), -1);
        dane.dodajLiniePar(122, TNumbersFactory.createNumber("1.0"), TNumbersFactory.createNumber("2.09"), 2200);
        dane.dodajLiniePar(123, TNumbersFactory.createNumber("1.0"), TNumbersFactory.createNumber("2.50"), 500);
        dane.dodajLiniePar(124, TNumbersFactory.createNumber("1.0"), TNumbersFactory.createNumber("1.19"), 700);
        dane.dodajLiniePar(125, TNumbersFactory.createNumber("1.0"), TNumbersFactory.createNumber("2.25"), -1);
        dane.dodajPlatnosc(1, TNumbersFactory.createNumber("10.00"));
        dane.dodajPlatnosc(3, TNumbersFactory.createNumber("1.13"));
        try {
	        // The connection is created inline as zapiszParagon's first argument. Any exception
	        // from connecting or saving is caught below, so the document id is printed only when
	        // the save returns normally.
	        int dokID = TPcm72DbAPI.zapiszParagon(TPcm72DbAPI.createPcmDb(libPcm72PathL, url, plik_pcm72, baza_pcm72, licencja_pcm72, journal), dane, journal, true, false);
	        System.out.println("DokId: "+ dokID);
        } catch (Exception e) {
	        e.printStackTrace();
        }
        
    }

}
