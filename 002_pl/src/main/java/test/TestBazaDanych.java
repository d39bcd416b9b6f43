/*
 * Loads the jTDS JDBC driver, opens a database through TSqlDbFactory, and times one grouped read
 * of Pcm72PozDok rows for a fixed list of Pcm72PozDokPK keys. Each returned element is printed as
 * getDokId():getKolejnosc(), or as "null" when its slot is empty, and the measured milliseconds
 * follow.
 */
package test;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72PozDok.Pcm72PozDokPK;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestBazaDanych {

	public static void main(String[] args) {
		// Wczytanie sterownika JDBC
		try {
			// Class.forName runs the driver's static initialisation, which registers it with
			// DriverManager; without it no driver accepts the jdbc:jtds URL, so on failure main
			// prints the trace and returns before any connection attempt.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Połączenie z bazą danych
		ISqlDatabase db = null;
		try {
			db = TSqlDbFactory.createDb(TPcm72Connection.getConnection("jdbc:jtds:sqlserver://127.0.0.1:1433/Baza_Testowa", "Baza_Testowa", "PASSWORD_PLACEHOLDER"), 20, "[TestUdrConverter]", 2, null);
			ISqlDbResource accessDb = db.getSingleResource();
			ArrayList<Pcm72PozDokPK> dok = new ArrayList<Pcm72PozDokPK>();
			dok.add(new Pcm72PozDokPK(4285, 1));
			dok.add(new Pcm72PozDokPK(4286, 1));
			dok.add(new Pcm72PozDokPK(913977, 2));
			dok.add(new Pcm72PozDokPK(913967, 1));
			dok.add(new Pcm72PozDokPK(913972, 2));
			dok.add(new Pcm72PozDokPK(913957, 5));
			dok.add(new Pcm72PozDokPK(913954, 1));
			dok.add(new Pcm72PozDokPK(913949, 1));
			dok.add(new Pcm72PozDokPK(913975, 2));
			dok.add(new Pcm72PozDokPK(913870, 1));
			// The key 913798 appears three times with second values 2, 1 and 3, so the grouped
			// read is fed keys that share their first part.
			dok.add(new Pcm72PozDokPK(913798, 2));
			dok.add(new Pcm72PozDokPK(913798, 1));
			dok.add(new Pcm72PozDokPK(913798, 3));
			dok.add(new Pcm72PozDokPK(913786, 1));
			dok.add(new Pcm72PozDokPK(913787, 1));
			dok.add(new Pcm72PozDokPK(903779, 1));
			dok.add(new Pcm72PozDokPK(903780, 1));
			dok.add(new Pcm72PozDokPK(903781, 1));
			dok.add(new Pcm72PozDokPK(903784, 4));
			dok.add(new Pcm72PozDokPK(903783, 1));
			
			ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
			timeMeasure.start();
			ArrayList<Pcm72PozDok> wynik;
			// Only this call sits between start and stop, so the printed time leaves out
			// connection setup, building the key list and printing.
			wynik = Pcm72PozDok.wczytajGrupowo(accessDb, dok, false);
			timeMeasure.stop();
			// Results are walked by index, and a null element is printed as "null" instead of
			// being dereferenced.
			for (int i = 0; i < wynik.size(); i++) {
				Pcm72PozDok element = wynik.get(i);
				if (element != null)
					System.out.println(element.getDokId() + ":" + element.getKolejnosc());
				else
					System.out.println("null");
			}
			System.out.println(timeMeasure.getElapsedMilisec());
			db.close();
		}
		catch(Throwable t) {
			t.printStackTrace();
		}

	}

}
