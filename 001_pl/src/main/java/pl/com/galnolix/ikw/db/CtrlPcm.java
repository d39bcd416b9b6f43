/*
 * Reads and writes the PCM currency tables Waluta and KursWaluty through the single database
 * resource that the inherited connect() sets up. connect() must succeed first, because until then
 * getDbResource() returns null. Each method builds an SQL string with named parameters and binds
 * the values through TSqlDbNamedFactory. It then either maps the result rows onto Waluta or
 * KursWaluty objects or writes one row. Errors from the SQL and row layers are wrapped in
 * CtrlPcmException, with the table and key in the message. No method here starts or ends a
 * transaction, so callers group writes with the inherited startTransaction, commitTransaction and
 * rollbackTransaction.
 */
package pl.com.galnolix.ikw.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.ikw.db.pcm.KursWaluty;
import pl.com.galnolix.ikw.db.pcm.Waluta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Kontroler
 */
class CtrlPcm extends ACtrlDatabase implements IPcmController {

	
	/**
	 * Konstruktor
	 * @param drivers
	 * @param connectString
	 * @param userName
	 * @param serialNo
	 * @param maxCursors
	 * @param logger
	 */
	CtrlPcm(String drivers, String connectString, String userName,
			String serialNo, int maxCursors, IEventJournal logger) {
		// Only stores the connection settings; no connection is opened until connect() is called.
		super(drivers, connectString, userName, serialNo, maxCursors, logger);
		
		}

	/**
	 * Odczyt aktywnych walut
	 */
	@Override
	public List<Waluta> readAllRecordsFromWaluta() throws CtrlPcmException {


		// Stays null if the query yields no iterator, so callers can get null as well as an empty
		// list.
		List<Waluta> waluty = null;
		
		try {
			
			String selectString = 
				   "SELECT * FROM Waluta " +
				   "WHERE Aktywny = 1";
	
			ArrayList params;
			UdrClosableIterator iter;
			UdrStruct str;
			
			params = TSqlDbNamedFactory.createEmptyParamList();
			// Runs the query with an empty parameter list; only rows with Aktywny = 1 come back,
			// so inactive currencies never reach the list.
			iter = TSqlDbNamedFactory.readIteratorWithVertConv(getDbResource(), selectString, params, null, false);
				
			if (iter != null) { 
				
				try {
				waluty = new ArrayList<Waluta>();
			
				while( iter.next() ) {
					
					str = iter.getCurrentValue();
					
					// WalId is read as a BigDecimal and narrowed with longValue(), which drops any
					// fraction; the other numeric columns stay BigDecimal.
					long walId = str.getFieldBigDecimalValue("WalId").longValue();
					String kod = str.getFieldStringValue("Kod");
					String nazwa = str.getFieldStringValue("Nazwa");
					BigDecimal spread = str.getFieldBigDecimalValue("Spread");
					BigDecimal kurs = str.getFieldBigDecimalValue("Kurs");
					BigDecimal spreadZak = str.getFieldBigDecimalValue("SpreadZak");
					BigDecimal kursZak = str.getFieldBigDecimalValue("KursZak");
					int znaczenie = str.getFieldIntegerValue("Znaczenie");
					int aktywny = str.getFieldIntegerValue("Aktywny");
	
					Waluta waluta = new Waluta();
					waluta.setWalId(walId);
					waluta.setKod(kod);
					waluta.setNazwa(nazwa);
					waluta.setSpread(spread);
					waluta.setKurs(kurs);
					waluta.setSpreadZak(spreadZak);
					waluta.setKursZak(kursZak);
					waluta.setZnaczenie(znaczenie);
					waluta.setAktywny(aktywny);
					
					waluty.add(waluta);
					}
					}
				finally {
					// Closed in finally so the cursor is released even when reading a field throws
					// partway through the loop.
					iter.close();
					}
				}
			}
		catch (ESqlDbException e) {
			
			// Both checked exception types get the same message, so only the wrapped cause tells
			// them apart.
			throw( new CtrlPcmException("Błąd podczas odczytu obsługiwanych walut z bazy danych", e));
			} 
		catch (UdrException e) {

			throw( new CtrlPcmException("Błąd podczas odczytu obsługiwanych walut z bazy danych", e));
			}
		
		// Null when no iterator was returned, otherwise a list that may be empty.
		return(waluty);
		}

	/**
	 * Aktualizacja kursów w tabeli Waluta
	 */
	@Override
	public void updateWaluta(long walId, BigDecimal kurs, BigDecimal kursZak) throws CtrlPcmException {

		String writeString =
			"UPDATE Waluta " +
			"SET " +
				"Kurs = :Kurs, " + 
				"KursZak = :KursZak " +
			"WHERE WalId = :WalId";

		ArrayList params;

		try {
			
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("Kurs", kurs));
			params.add(TSqlDbNamedFactory.createParam("KursZak", kursZak));

			// The id is bound as a BigDecimal, the same type WalId is read back as; for example
			// walId 12 is bound as BigDecimal 12.
			params.add(TSqlDbNamedFactory.createParam("WalId", new BigDecimal(walId)));
			
			// Overwrites only Kurs and KursZak of the row with this WalId; if no row has that
			// WalId, the UPDATE changes nothing.
			TSqlDbNamedFactory.write(getDbResource(), writeString, params, "", false);
			}
		catch( Throwable ex ) {
			
			// Throwable is caught, so unchecked errors from the binding or write layer are wrapped
			// as well.
			throw( new CtrlPcmException("Błąd podczas update wpisu w tabeli Waluta dla WalId=" + walId, ex));
			}
		}

	/**
	 * Sprawdza, czy istnieje kurs waluty na dany dzień
	 */
	private boolean existsKursWaluty(long walId, IDateTime dateTime) throws CtrlPcmException {
		
		boolean exists = false;
		
		try {
			
			String selectString = 
				"SELECT * " +
				"FROM KursWaluty " +
				"WHERE WalId = :WalId " +
				"	AND Data = :Data";
	
			ArrayList params;
			UdrClosableIterator iter;

			
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("WalId", new BigDecimal(walId)));
			params.add(TSqlDbNamedFactory.createParam("Data", dateTime));
			
			iter = TSqlDbNamedFactory.readIteratorWithVertConv(getDbResource(), selectString, params, null, false);

			if( iter != null ) {
				
				exists = iter.next();
				}
			}
		catch (Throwable e) {

			throw( new CtrlPcmException("Błąd podczas sprawdzania, czy istnieje wpis w tabeli KursWaluty o WalId=" + walId + " oraz Data=" + dateTime, e));
			} 
	
		return( exists );
		}

	/**
	 * Zwraca datę wpisu o podanym numerze tabeli lub null
	 */
	@Override
	public IDateTime existsEntry(String nrTabeli) throws CtrlPcmException {
		
		IDateTime result = null;
		
		try {
			
			String selectString = 
				"SELECT Data from KursWaluty " +
				"WHERE NrTabeli = :NrTabeli OR NrTabeliZak = :NrTabeliZak";
	
			ArrayList params;
			UdrClosableIterator iter;

			
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("NrTabeli", nrTabeli));
			// The same number is bound twice, so a row matches when either NrTabeli or NrTabeliZak
			// equals it.
			params.add(TSqlDbNamedFactory.createParam("NrTabeliZak", nrTabeli));
			
			iter = TSqlDbNamedFactory.readIteratorWithVertConv(getDbResource(), selectString, params, null, false);

			if( iter != null ) {
				
				try {
				// Only the first matching row is read; the query has no ORDER BY, so if several
				// rows carry the number, which Data comes back depends on the database's row
				// order.
				if (iter.next()) { 
					
					result = TDateTimeFactory.createDateTime(iter.getCurrentValue().getFieldDateValue("Data"));
					}
					}
				finally {
					// Closed in finally so the cursor is released whether or not a row was found.
					iter.close();
					}
				}
			}
		catch (Throwable e) {

			throw( new CtrlPcmException("Błąd podczas sprawdzania, czy istnieje wpis w tabeli KursWaluty o numerze " + nrTabeli, e));
			} 
	
		return( result );
		}

	/**
	 * Odczyt kursu waluty na dany dzień
	 */
	@Override
	public KursWaluty readKursWaluty(long walId, IDateTime dateTime) throws CtrlPcmException {

		UdrStruct str;
		KursWaluty kursWaluty = null;
			
		String readString = 
				"SELECT KursZr, Spread, Kurs, KursZakZr, SpreadZak, KursZak, NrTabeli, NrTabeliZak " +
				"FROM KursWaluty " +
				"WHERE WalId = :WalId " +
				"	AND Data = :Data";
		
		ArrayList params;

		try {
			
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("WalId", new BigDecimal(walId)));
			params.add(TSqlDbNamedFactory.createParam("Data", dateTime));
			
			// Yields null when no row has this WalId and Data, and the method then returns null
			// rather than an empty KursWaluty.
			str = TSqlDbNamedFactory.readStructOrNullWithRowConv(getDbResource(), readString, params, null, false);
			
			if( str != null ) {
				
				kursWaluty = new KursWaluty();
				
				BigDecimal kursZr = str.getFieldBigDecimalValue("KursZr");
				BigDecimal spread = str.getFieldBigDecimalValue("Spread");
				BigDecimal kurs = str.getFieldBigDecimalValue("Kurs");
				BigDecimal kursZakZr = str.getFieldBigDecimalValue("KursZakZr");
				BigDecimal spreadZak = str.getFieldBigDecimalValue("SpreadZak");
				BigDecimal kursZak = str.getFieldBigDecimalValue("KursZak");
				String nrTabeli = str.getFieldStringValue("NrTabeli");
				String nrTabeliZak = str.getFieldStringValue("NrTabeliZak");

				// WalId and Data are not selected but copied from the arguments, which the WHERE
				// clause makes equal to the stored ones.
				kursWaluty.setWalId(walId);
				kursWaluty.setData(dateTime);
				kursWaluty.setKursZr(kursZr);
				kursWaluty.setSpread(spread);
				kursWaluty.setKurs(kurs);
				kursWaluty.setKursZakZr(kursZakZr);
				kursWaluty.setSpreadZak(spreadZak);
				kursWaluty.setKursZak(kursZak);
				kursWaluty.setNrTabeli(nrTabeli);
				kursWaluty.setNrTabeliZak(nrTabeliZak);
				}
			}
		catch( Throwable ex ) {
			
			throw( new CtrlPcmException("Błąd podczas odczytu rekordu z tabeli KursWaluty dla WalId=" + walId + " oraz Data=" + dateTime, ex));
			}
		
		return(kursWaluty);
		}

	/**
	 * Zmiana kursu waluty
	 * @param kursWaluty
	 * @throws CtrlPcmException 
	 */
	private void updateKursWaluty(KursWaluty kursWaluty) throws CtrlPcmException {

		// Every rate and table-number column is overwritten, so fields left unset in kursWaluty
		// replace the stored values with whatever those fields hold.
		String updateString =
				"UPDATE KursWaluty " +
				"SET " +
					"KursZr = :KursZr, " +
					"Spread = :Spread, " +
					"Kurs = :Kurs, " +
					"KursZakZr = :KursZakZr, " +
					"SpreadZak = :SpreadZak, " +
					"KursZak = :KursZak, " +
					"NrTabeli = :NrTabeli, " +
					"NrTabeliZak = :NrTabeliZak " +
				"WHERE 	WalId = :WalId " +
					"AND Data = :Data";

		ArrayList params;
		
		try {

			params = TSqlDbNamedFactory.createEmptyParamList();
			
			params.add(TSqlDbNamedFactory.createParam("KursZr", kursWaluty.getKursZr()));
			params.add(TSqlDbNamedFactory.createParam("Spread", kursWaluty.getSpread()));
			params.add(TSqlDbNamedFactory.createParam("Kurs", kursWaluty.getKurs()));
			params.add(TSqlDbNamedFactory.createParam("KursZakZr", kursWaluty.getKursZakZr()));
			params.add(TSqlDbNamedFactory.createParam("SpreadZak", kursWaluty.getSpreadZak()));
			params.add(TSqlDbNamedFactory.createParam("KursZak", kursWaluty.getKursZak()));
			params.add(TSqlDbNamedFactory.createParam("NrTabeli", kursWaluty.getNrTabeli()));
			params.add(TSqlDbNamedFactory.createParam("NrTabeliZak", kursWaluty.getNrTabeliZak()));

			// WalId and Data, taken from kursWaluty itself, only select the row, so this method
			// cannot move a record to another key.
			params.add(TSqlDbNamedFactory.createParam("WalId", new BigDecimal(kursWaluty.getWalId())));
			params.add(TSqlDbNamedFactory.createParam("Data", kursWaluty.getData()));
			
			TSqlDbNamedFactory.write(getDbResource(), updateString, params, "", false);
			}
		catch( Throwable ex ) {
			
			throw( new CtrlPcmException("Błąd podczas update wpisu w tabeli KursWaluty dla WalId=" + kursWaluty.getWalId() + " oraz Data=" + kursWaluty.getData(), ex));
			}
		}

	/**
	 * Zapis kursu waluty: aktualizacja istniejącego wpisu lub wstawienie nowego
	 */
	@Override
	public void saveKursWaluty(KursWaluty kursWaluty, boolean update) throws CtrlPcmException {
		
		try {
			
			// Nothing here checks whether the row exists, so the caller picks the path;
			// readKursWaluty with the same WalId and Data returns non-null exactly when a matching
			// row exists.
			if(update ) {

				updateKursWaluty(kursWaluty);
				}
			else {

				String insertString =
						"INSERT INTO KursWaluty(" +
								"WalId, " +
								"Data, " +
								"KursZr, " +
								"Spread, " +
								"Kurs, " +
								"KursZakZr, " +
								"SpreadZak, " +
								"KursZak, " +
								"NrTabeli, " +
								"NrTabeliZak) " +
						"VALUES(:WalId, " +
								":Data, " +
								":KursZr, " +
								":Spread, " +
								":Kurs, " +
								":KursZakZr, " +
								":SpreadZak, " +
								":KursZak, " +
								":NrTabeli, " +
								":NrTabeliZak)";

				ArrayList params;
				
				params = TSqlDbNamedFactory.createEmptyParamList();
			
				params.add(TSqlDbNamedFactory.createParam("WalId", new BigDecimal(kursWaluty.getWalId())));
				params.add(TSqlDbNamedFactory.createParam("Data", kursWaluty.getData()));
				params.add(TSqlDbNamedFactory.createParam("KursZr", kursWaluty.getKursZr()));
				params.add(TSqlDbNamedFactory.createParam("Spread", kursWaluty.getSpread()));
				params.add(TSqlDbNamedFactory.createParam("Kurs", kursWaluty.getKurs()));
				params.add(TSqlDbNamedFactory.createParam("KursZakZr", kursWaluty.getKursZakZr()));
				params.add(TSqlDbNamedFactory.createParam("SpreadZak", kursWaluty.getSpreadZak()));
				params.add(TSqlDbNamedFactory.createParam("KursZak", kursWaluty.getKursZak()));
				params.add(TSqlDbNamedFactory.createParam("NrTabeli", kursWaluty.getNrTabeli()));
				params.add(TSqlDbNamedFactory.createParam("NrTabeliZak", kursWaluty.getNrTabeliZak()));

				// Inserts the same ten columns the UPDATE writes, plus the key, so a row saved by
				// either path has the same shape.
				TSqlDbNamedFactory.write(getDbResource(), insertString, params, "", false);
				}
			}
		catch( Throwable ex ) {
			
			// This also catches the CtrlPcmException from updateKursWaluty and wraps it again, so
			// on the update path the SQL error is the cause of the cause.
			throw( new CtrlPcmException("Błąd podczas update wpisu w tabeli KursWaluty dla WalId=" + kursWaluty.getWalId() + " oraz Data=" + kursWaluty.getData(), ex));
			}
		}
	}
