/*
 * Reads and writes rows of the Konfig table, each identified by ParGrupa and ParNazwa and holding
 * a text ParWartosc. Each read picks a query from a private builder, fills a parameter list and
 * passes both to TSqlDbFactory (positional ? markers numbered from 1) or TSqlDbNamedFactory (:name
 * markers). A nested converter usually reshapes each row, or a whole run of rows, into the fields
 * callers read. Most public methods take a locker and a releaseLocker flag; nested calls inside
 * this class pass false, so the locker stays held until the outer method finishes. Writes delete
 * then insert, or choose UPDATE or INSERT after checking whether the row exists.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbLibKonfig
{
	/**
	 * Name of the monitoring parameter that stores the previous document date. It is used together
	 * with MONITORING as its ParGrupa.
	 */
	private static final String POPRZEDNIA_DATA_DOK = "PoprzedniaDataDok";
	private static final String MONITORING = "Monitoring";
	/**
	 * KONF_PREFIX and KONF_LACZNIK build the ParGrupa values read by udrConfigRead. KONF_LACZNIK
	 * is also the separator that analizeParNazwa splits on.
	 */
	public static final String KONF_PREFIX = "PcPos7Conf";
	public static final String KONF_LACZNIK = "|";
	
	// SQLe
	private static String selectAll() {
		// The group name is written into the SQL itself, so this query takes no parameters and
		// readPaymentForm passes an empty list.
		return "SELECT parnazwa,parwartosc FROM Konfig where pargrupa='PosPaymentForm'";
	}

	private static String selectParam() {
		return "SELECT parwartosc FROM Konfig WHERE pargrupa=? AND parnazwa=? ";
	}

	private static String selectParamOnlyParGrupa() {
		return "SELECT parnazwa,parwartosc FROM Konfig WHERE pargrupa=?";
	}

	private static String selectParamParGrupaParWartosc() {
		return "SELECT parnazwa,parwartosc FROM Konfig WHERE pargrupa=? AND parwartosc=?";
	}

	private static String selectParamParGrupaParWartoscLike() {
		return "SELECT parnazwa,parwartosc FROM Konfig WHERE pargrupa=? AND parwartosc like ?";
	}

	/**
	 * In SQL LIKE an underscore matches any one character, so the underscores in these patterns
	 * are wildcards rather than literal characters. For typdokumentu 3 the query reads every
	 * Tekst% row of the groups matching TekstyDok_Tekst3.
	 */
	private static String selectConstTextOnDok(int typdokumentu) {

		String sql = 
			"SELECT * " +
			"FROM Konfig " +
			"WHERE ParGrupa LIKE 'TekstyDok_Tekst" + Integer.toString(typdokumentu) + "' " +
			"AND ParNazwa LIKE 'Tekst%'";

		return sql;
	}

	private static String select() {
		// The one positional parameter is the group name. discountLevelReadAll and
		// CustomerFormatCardReadAll pass their fixed group as parameter 1.
		return "select * from Konfig where ParGrupa = ?";
	}

	private static String selectTypyKarty() {
		return "select * from Konfig where ParGrupa = ? and ParNazwa like 'TypKarty%'";
	}

	/** Zwraca zapytanie o wszystkie parametry grupy, sortowane rosnaco po ParNazwa
	 * gdy archiveMode jest ustawione, w przeciwnym razie malejaco.
	 */
	private static String selectReadAllFromGroup(boolean archiveMode) {
		// A named parameter, so it must be used with TSqlDbNamedFactory and a parameter named
		// parGrupa, as grupaReadAll does.
		String sql = "SELECT * FROM Konfig WHERE ParGrupa=:parGrupa ORDER BY ParNazwa";
		if(!archiveMode) sql += " DESC";
			
		return sql;
	}
	
	/**
	 * zwraca query do update'u lub wstawienia parametru
	 */
	private static String getUpdateKonfigQuery(boolean getArchiveMode) {
		// Both branches use the same three named parameters, so a caller builds one parameter list
		// and only the flag decides between updating an existing row (true) and inserting a new
		// one (false).
		if(getArchiveMode) {
			return "UPDATE Konfig " +
					"SET ParWartosc=:ParWartosc " +
					"WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";
		}
		return "INSERT INTO Konfig " +
				"(ParGrupa,ParNazwa,ParWartosc) " +
				"VALUES (:ParGrupa,:ParNazwa,:ParWartosc)";
	}
	
	/**
	 * Returns every name and value pair of the PosPaymentForm group. The converter maps each row
	 * to two string columns.
	 */
	@SuppressWarnings("resource")
	public static UdrClosableIterator readPaymentForm(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		return TSqlDbFactory.readIteratorWithRowConv(locker, selectAll(), params, new PaymentFormUdrRowConverter(), releaseLocker);
	}

	private static class PaymentFormUdrRowConverter implements UdrRowConverter
	{
		/**
		 * Output column 0 is parnazwa and column 1 is parwartosc. The incoming column map is not
		 * consulted here, only in convertRow.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
			UdrColumnMap columnMap = UdrFactory.createColumnMap();

			columnMap.put("parnazwa", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
			columnMap.put("parwartosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));

			return columnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] aRow) throws UdrException {
			Object[] row = new Object[2];
			// Source columns are looked up by the lower-case names used in the SELECT of
			// selectAll.
			row[0] = aRow[columnMap.get("parnazwa").getColumnNumber()];
			row[1] = aRow[columnMap.get("parwartosc").getColumnNumber()];

			return row;
		}
	}

	/**
	 * Metoda sprawdza, czy wszystkie dokumenty maja wspolny ciag komentarzy.<br>
	 * @param locker
	 * @throws ESqlDbException
	 */
	public static boolean isAllDocsOneCommentList(ISqlDbResource locker) throws ESqlDbException {
		
		// The flag is read from group Inne, name TekstyDodatkowe. Only the value "2" yields false.
		// "0", any other value, a missing row and a UdrException or ESqlDbException all yield
		// true.
		boolean allDocs = true;
		try {
			StringBuilder sql = new StringBuilder("");
			
			sql.append("SELECT ParWartosc\n");
			sql.append("FROM Konfig\n");
			sql.append("WHERE ParGrupa LIKE 'Inne' AND ParNazwa LIKE 'TekstyDodatkowe'\n");
			
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			// A null row converter keeps the raw column names, which is why ParWartosc is read by
			// that name.
			UdrStruct struct = TSqlDbFactory.readStructOrNullWithRowConv(locker, sql.toString(), params, null, false);
			if(struct != null) {

				String allDocsFlag = struct.getFieldStringValue("ParWartosc");
				if(allDocsFlag.equalsIgnoreCase("0"))				// Wspolna.
					allDocs = true;
				else if(allDocsFlag.equalsIgnoreCase("2"))			// Indywidualna.
					allDocs = false;
				else
					allDocs = true;
			}
		}
		catch(UdrException e) {
			allDocs = true;
		}
		catch(ESqlDbException e) {
			allDocs = true;
		}
		
		return allDocs;
	}
	
	
	@SuppressWarnings("resource")
	public static UdrStruct readCommentForDoc(ISqlDbResource locker, IEventJournal journal, int docType, int nrTypDok, boolean readAllDocs) throws ESqlDbException {
		// Builds a struct with DocumentType, CommentObligatory and DescriptionsTab. All three
		// fields are set even when no comment is configured, so callers can read them without
		// checks. Both read and conversion failures are logged at SEVERE and rethrown as
		// ESqlDbException.
		TBasicUdrStruct result = new TBasicUdrStruct();

		try {

			String sql = "";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			boolean hasComment = false;
			if(readAllDocs) {
				
				// The group patterns TekstyDok_Tekst_ and TekstyDok_Tekst__ match a group name
				// followed by one or two characters, such as a one-digit or two-digit document
				// number. The marker row is named Opis, and its value starts with KOMENTARZ.
				sql =
					"SELECT ParGrupa, ParWartosc\n" +
					"FROM Konfig\n" + 
					"WHERE (ParGrupa LIKE 'TekstyDok_Tekst_' OR ParGrupa LIKE 'TekstyDok_Tekst__')\n" +
					"AND ParNazwa LIKE 'Opis'\n" +
					"AND ParWartosc LIKE 'KOMENTARZ%'\n";
			}
			else {
				
				// With nrTypDok 3 the patterns match names such as TekstyDok_Tekst5_td_3 or
				// TekstyDok_Tekst12_td_3, because each underscore is a single-character wildcard.
				// nrTypDok is joined into the SQL text directly, not bound as a parameter.
				sql =
					"SELECT ParGrupa, ParWartosc\n" +
					"FROM Konfig\n" + 
					"WHERE (ParGrupa LIKE 'TekstyDok_Tekst__td_" + nrTypDok + "' OR ParGrupa LIKE 'TekstyDok_Tekst___td_" + nrTypDok + "')\n" +
					"AND ParNazwa LIKE 'Opis'\n" +
					"AND ParWartosc LIKE 'KOMENTARZ%'\n";
			}
			
			// Only the one struct returned here is used, so if several groups carry a KOMENTARZ
			// marker, only that row decides typDok.
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(locker, sql, params, null, false);
			if(struct != null) {
			
				String parGrupa = struct.getFieldStringValue("ParGrupa");
				String parWartosc = struct.getFieldStringValue("ParWartosc");
				
				String typDok;
				
				// typDok is the part of the group name that the second query needs. For example,
				// TekstyDok_Tekst12 gives "12", and TekstyDok_Tekst5_td_3 with nrTypDok 3 gives
				// "5".
				if(readAllDocs)
					typDok = parGrupa.replace("TekstyDok_Tekst", "");
				else
					typDok = parGrupa.replace("TekstyDok_Tekst", "").replace("_td_" + nrTypDok, "");
				
				
				
				// Sprawdzenie czy komentarz wymagany (czy nie).
				String content = parWartosc.toLowerCase().replaceAll("KOMENTARZ".toLowerCase(), "");
				if(content.length() > 0)
					hasComment = true;
				else 
					hasComment = false;
				
				StringBuilder sql2 = new StringBuilder("");
				if(readAllDocs) {
					
					sql2.append("SELECT ParWartosc\n");
					sql2.append("FROM Konfig\n"); 
					sql2.append("WHERE ParGrupa LIKE 'TekstyDok_Tekst" + typDok + "'\n");
					// Tekst___ matches Tekst followed by exactly three characters. ORDER BY
					// ParNazwa keeps the comment lines in the order of those suffixes.
					sql2.append("AND ParNazwa LIKE 'Tekst___'\n");
					sql2.append("ORDER BY ParNazwa\n");
				}
				else {
					
					sql2.append("SELECT ParWartosc\n");
					sql2.append("FROM Konfig\n"); 
					sql2.append("WHERE ParGrupa LIKE 'TekstyDok_Tekst" + typDok + "_td_" + nrTypDok + "'\n");
					sql2.append("AND ParNazwa LIKE 'Tekst___'\n");
					sql2.append("ORDER BY ParNazwa\n");
				}
				
				// The iterator is read to the end and then closed in this method.
				UdrClosableIterator itor = TSqlDbNamedFactory.readIteratorWithRowConv(locker, sql2.toString(), params, null, false);
				
				// Szczegoly komentarza.
				result.addIntegerValue("DocumentType", new Integer(docType));
				// DocumentType is the docType argument, not the typDok taken from the group name.
				result.addBooleanValue("CommentObligatory", new Boolean(hasComment));
				
				TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRING);
				// If the iterator is null, the table stays empty but is still stored in the
				// result.
				if(itor != null) {
				
					while(itor.next()) {
						
						UdrStruct ie = itor.getCurrentValue();
						String parWartoscItem = ie.getFieldStringValue("ParWartosc");
						
						t.addElement(parWartoscItem);
					}
					itor.close();
				}

				// (Kolekcja (tabela) tekstow komentarza)
				result.addTableValue("DescriptionsTab", t);
			}
			else {
				
				// Komentarz nie wymagany.
				result.addIntegerValue("DocumentType", new Integer(docType));
				// With no marker row the comment is reported as not obligatory, with an empty text
				// table.
				result.addBooleanValue("CommentObligatory", Boolean.FALSE);
				result.addTableValue("DescriptionsTab", new TBaseUdrTable(UdrStruct.FieldType.STRING));		// Wynik wymagany.
			}

		}
		catch(UdrException e) {
			journal.logEvent(Level.SEVERE, "Błąd w metodzie " + TPcmDbLibKonfig.class.getSimpleName() + " -> readCommentForDoc()", e);
			// UdrException is wrapped so that callers need to handle only ESqlDbException.
			throw new ESqlDbException(e.getMessage(), e);
		}
		catch(ESqlDbException e) {
			journal.logEvent(Level.SEVERE, "Błąd w metodzie " + TPcmDbLibKonfig.class.getSimpleName() + " -> readCommentForDoc()", e);
			throw e;
		}

		return result;
	}

	@SuppressWarnings("resource")
	public static UdrStruct readConstantsTextOnPayIn(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct result = null;
		try {
			// Reads the texts of document group 1 as one record holding Number and Description. An
			// ESqlDbException is swallowed and null is returned, so callers must treat null as
			// having no texts. The five methods below differ only in the group number they pass,
			// from 2 to 6.
			result = TSqlDbFactory.readStructWithVertConv(locker, selectConstTextOnDok(1), params, new ConstantsTextOnDocumentUdrVerticalConverter(), "", releaseLocker);
		} catch (ESqlDbException ep) {
		}
		return result;
	}

	@SuppressWarnings("resource")
	public static UdrStruct readConstantsTextOnPayOut(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct result = null;
		try {
			// Document group 2, with the same null-on-error behaviour.
			result = TSqlDbFactory.readStructWithVertConv(locker, selectConstTextOnDok(2), params, new ConstantsTextOnDocumentUdrVerticalConverter(), "", releaseLocker);
		} catch (ESqlDbException ep) {
		}
		return result;
	}

	@SuppressWarnings("resource")
	public static UdrStruct readConstantsTextOnInvoiceForReceipt(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct result = null;
		try {
			// Document group 3.
			result = TSqlDbFactory.readStructWithVertConv(locker, selectConstTextOnDok(3), params, new ConstantsTextOnDocumentUdrVerticalConverter(), "", releaseLocker);
		} catch (ESqlDbException ep) {
		}
		return result;
	}

	@SuppressWarnings("resource")
	public static UdrStruct readConstantsTextOnReceiptRefund(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct result = null;
		try {
			// Document group 4.
			result = TSqlDbFactory.readStructWithVertConv(locker, selectConstTextOnDok(4), params, new ConstantsTextOnDocumentUdrVerticalConverter(), "", releaseLocker);
		} catch (ESqlDbException ep) {
		}
		return result;
	}

	@SuppressWarnings("resource")
	public static UdrStruct readConstantsTextOnInternaDeliveryCorrection(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct result = null;
		try {
			// Document group 5.
			result = TSqlDbFactory.readStructWithVertConv(locker, selectConstTextOnDok(5), params, new ConstantsTextOnDocumentUdrVerticalConverter(), "", releaseLocker);
		} catch (ESqlDbException ep) {
		}
		return result;
	}

	@SuppressWarnings("resource")
	public static UdrStruct readConstantsTextOnDomesticRelease(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrStruct result = null;
		try {
			// Document group 6.
			result = TSqlDbFactory.readStructWithVertConv(locker, selectConstTextOnDok(6), params, new ConstantsTextOnDocumentUdrVerticalConverter(), "", releaseLocker);
		} catch (ESqlDbException ep) {
		}
		return result;
	}

	// Laczy wszystkie wiersze grupy TekstyDok_TekstN w jeden rekord: numer dokumentu i tabela tekstow.
	private static class ConstantsTextOnDocumentUdrVerticalConverter implements UdrVerticalConverter
	{
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap cMap) {
			UdrRowConverter.UdrColumnMap dmap = UdrFactory.createColumnMap();

			dmap.put("Number", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			dmap.put("Description", new TUdrColumnMapItem(1, UdrStruct.FieldType.TABLE));

			return dmap;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap cMap, ArrayList<Object[]> rows) throws UdrException {
			Object[] result = new Object[2];
			// "TekstyDok_Tekst" is 15 characters long, so the group number follows it. For
			// TekstyDok_Tekst4 the result is "4". If the rest is not a number, Number stays 0.
			String numer = ((String) rows.get(0)[cMap.get("pargrupa").getColumnNumber()]).substring(15);
			int number = 0;
			try {
				number = Integer.parseInt(numer);
			} catch (Exception e) {
			}

			TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			// Rows whose value is null are skipped, so the table may hold fewer entries than there
			// were rows.
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i)[cMap.get("parwartosc").getColumnNumber()] != null)
					t.addElement(rows.get(i)[cMap.get("parwartosc").getColumnNumber()]);
			}

			result[0] = number;
			result[1] = t;
			return result;
		}

		@Override
		public boolean isNewRow(UdrRowConverter.UdrColumnMap cMap, Object[] previousRow, Object[] row) {
			// Returning false for every pair of rows means no row starts a new record, so all rows
			// read go into a single Number and Description result.
			return false;
		}
	}

	/**
	 * Turns one text row into its group number, its line ordinal and its text.
	 */
	private static class ConstantsTextOnDocumentUdrRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cMap) {
			UdrColumnMap dmap = UdrFactory.createColumnMap();

			dmap.put("number", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			dmap.put("ordinal", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			dmap.put("text", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));

			return dmap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap cMap, Object[] row) throws UdrException {
			Object[] result = new Object[3];
			String parGrupa = (String) row[cMap.get("pargrupa").getColumnNumber()];
			String parNazwa = (String) row[cMap.get("parnazwa").getColumnNumber()];
			// The group number comes after the first 15 characters and the ordinal after the 5
			// characters of "Tekst". For TekstyDok_Tekst2 and Tekst010 this gives 2 and 10. Both
			// are parsed in one try, so if the number fails to parse, the ordinal also stays 0.
			String numer = parGrupa.substring(15);
			String porzadek = parNazwa.substring(5);
			int number = 0;
			int ordinal = 0;
			try {
				number = Integer.parseInt(numer);
				ordinal = Integer.parseInt(porzadek);
			} catch (Exception e) {
			}

			result[0] = number;
			result[1] = ordinal;
			result[2] = row[cMap.get("parwartosc").getColumnNumber()];
			return result;
		}
	}

	// ////////////////////////
	// ///// Poziomy rabatu
	// ////////////////////////

	@SuppressWarnings("resource")
	public static UdrClosableIterator discountLevelReadAll(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		// Inne/RegulyRabatowe picks the source of the discount levels. Only "1" selects the
		// loyalty card group. A missing value, a null or a UdrException falls back to "0", which
		// selects the cash discount group. An ESqlDbException from readParam still propagates.
		String regulyRabatowe = "0";
		try {
			// false keeps the locker held, because it is used again by the read that follows.
			regulyRabatowe = readParam("Inne", "RegulyRabatowe", locker, false);
		} catch (UdrException e) {
			e.printStackTrace();
		}
		
		if (regulyRabatowe == null)
			regulyRabatowe = "0";
		
		if (regulyRabatowe.equals("1")) {
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, "RabatyLojalnosciowe"));
			return TSqlDbFactory.readIteratorWithRowConv(locker, selectTypyKarty(), params, new TDiscountLevelUdrRowConverter_Rabatowe(), releaseLocker);
		}
		else {
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, "RabatyKasowe"));
			return TSqlDbFactory.readIteratorWithRowConv(locker, select(), params, new TDiscountLevelUdrRowConverter(), releaseLocker);
		}
	}

	/**
	 * Converts TypKarty rows of the loyalty group into discount levels with no discount value.
	 */
	private static class TDiscountLevelUdrRowConverter_Rabatowe implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cMap) {
			UdrColumnMap dmap = UdrFactory.createColumnMap();

			dmap.put("LevelNumber", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			dmap.put("DiscountValue", new TUdrColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));

			return dmap;
		}

		@Override

		public Object[] convertRow(UdrColumnMap cMap, Object[] row) throws UdrException {
			try {
				Object[] result = new Object[2];
				// Dropping the 8 characters of "TypKarty" leaves the level number, so TypKarty3
				// gives level 3. A name without a numeric tail is rethrown as UdrException.
				result[0] = Integer.parseInt(((String) row[cMap.get("ParNazwa").getColumnNumber()]).substring(8));
				// Every loyalty level gets a zero DiscountValue; the stored ParWartosc is not
				// read.
				result[1] = TNumbersFactory.ZERO.asBigDecimal();
				return result;
			}
			catch(Throwable e) {
				throw new UdrException("Nie można przekonwertować poziomów rabatu z bazy PCM ", e);
			}
		}
	}

	private static class TDiscountLevelUdrRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cMap) {
			UdrColumnMap dmap = UdrFactory.createColumnMap();

			dmap.put("LevelNumber", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			dmap.put("DiscountValue", new TUdrColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));

			return dmap;
		}

		@Override

		public Object[] convertRow(UdrColumnMap cMap, Object[] row) throws UdrException {
			try {
				Object[] result = new Object[2];
				// The first six characters of ParNazwa are dropped and the rest parsed as the
				// level. A six-letter name followed by 2 gives level 2.
				result[0] = Integer.parseInt(((String) row[cMap.get("ParNazwa").getColumnNumber()]).substring(6));
				// ParWartosc is parsed as a number and its decimal point moved by two places
				// before conversion to BigDecimal. A value that does not parse is rethrown as
				// UdrException.
				result[1] = TNumbersFactory.createNumber((String) row[cMap.get("ParWartosc").getColumnNumber()]).moveDecimalPoint(2).asBigDecimal();
				return result;
			}
			catch(Throwable e) {
				throw new UdrException("Nie można przekonwertować poziomów rabatu z bazy PCM ", e);
			}
		}
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator grupaReadAll(String pargrupa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("parGrupa", pargrupa));
		// false selects the DESC variant, so names come back in descending order.
		return TSqlDbNamedFactory.readIteratorWithRowConv(locker, selectReadAllFromGroup(false), params, new TGrupaUdrRowConverter(), releaseLocker);
	}

	private static class TGrupaUdrRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cMap) {
			UdrColumnMap dmap = UdrFactory.createColumnMap();

			dmap.put("Nazwa", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
			dmap.put("Wartosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));

			return dmap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap cMap, Object[] row) throws UdrException {
			Object[] result = new Object[2];
			try {
				// Source columns are looked up by the mixed-case names of the table, because the
				// query selects * without a row converter rename.
				result[0] = (String) row[cMap.get("ParNazwa").getColumnNumber()];
				result[1] = (String) row[cMap.get("ParWartosc").getColumnNumber()];
				return result;
			}
			catch(Throwable e) {
				throw new UdrException("Błąd podczas pobierania parametrów z tabeli 'Konf' w bazie PCM.", e);
			}
		}
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator CustomerFormatCardReadAll(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		// Each row of PosCustomerCardFormat describes one card format. ParNazwa is the format id,
		// and ParWartosc packs the other fields.
		params.add(TSqlDbFactory.createParam(1, "PosCustomerCardFormat"));
		return TSqlDbFactory.readIteratorWithRowConv(locker, select(), params, new TCustomerFormatCardUdrRowConverter(), releaseLocker);
	}

	private static class TCustomerFormatCardUdrRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cMap) {
			UdrColumnMap dmap = UdrFactory.createColumnMap();

			dmap.put("CardFormatExtId", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
			dmap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			dmap.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			dmap.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			dmap.put("Mask", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
			dmap.put("Code", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
			dmap.put("Discount", new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING));
			dmap.put("Prefix", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
			dmap.put("Date", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
			dmap.put("CodeType", new TUdrColumnMapItem(9, UdrStruct.FieldType.INTEGER));
			dmap.put("Control", new TUdrColumnMapItem(10, UdrStruct.FieldType.STRING));

			return dmap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap cMap, Object[] row) throws UdrException {
			Object[] result = new Object[11];

			// ParNazwa is read before the try, so a failure here is not caught and reaches the
			// caller.
			String Pa = (String) row[cMap.get("ParNazwa").getColumnNumber()];
			try {
				// Fills every slot with a default first, so fields missing from ParWartosc stay
				// empty, false or 0 rather than null.
				clearRec(result);

				result[0] = Pa;

				String P = (String) row[cMap.get("ParWartosc").getColumnNumber()];
				// The value is a list of letter:text pieces separated by '|'. For example,
				// "A:Gold|B:####|G:2" gives Name "Gold", Mask "####" and CodeType 2. The bracket
				// form makes '|' a literal rather than a regex alternation.
				String[] wartosci = P.split("[|]");

				for (int i = 0; i < wartosci.length; i++) {
					String[] xx = wartosci[i].split("[:]");

					// Only pieces that split into exactly two parts are used. "A:x:y" splits into
					// three and "A:" into one (split drops the trailing empty part), so both are
					// ignored, as are unknown letters.
					if (xx.length == 2) {
						if (xx[0].compareToIgnoreCase("A") == 0)
							result[3] = new String(xx[1]);
						else if (xx[0].compareToIgnoreCase("B") == 0)
							result[4] = new String(xx[1]);
						else if (xx[0].compareToIgnoreCase("C") == 0)
							result[5] = new String(xx[1]);
						else if (xx[0].compareToIgnoreCase("D") == 0)
							result[6] = new String(xx[1]);
						else if (xx[0].compareToIgnoreCase("E") == 0)
							result[7] = new String(xx[1]);
						else if (xx[0].compareToIgnoreCase("F") == 0)
							result[8] = new String(xx[1]);
						else if (xx[0].compareToIgnoreCase("G") == 0) {
							// A non-numeric G value sets CodeType to 0 instead of failing the row.
							try {
								result[9] = new Integer(xx[1]);
							} catch (NumberFormatException e) {
								result[9] = new Integer(0);
							}
						} else if (xx[0].compareToIgnoreCase("H") == 0)
							result[10] = new String(xx[1]);
					}
				}
			} catch (Throwable e) {
				// Any other failure is only printed, and the partly filled row is still returned.
				e.printStackTrace();
			}

			return result;
		}

		private void clearRec(Object[] result) {
			result[0] = "";
			// Slots 1 and 2 (IsDeleted, IsReadOnly) are never set from ParWartosc, so they always
			// stay false.
			result[1] = new Boolean(false);
			result[2] = new Boolean(false);

			result[3] = "";
			result[4] = "";
			result[5] = "";
			result[6] = "";
			result[7] = "";
			result[8] = "";

			result[9] = new Integer(0);

			result[10] = "";

		}
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator readParams(String parGrupa, String parNazwa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, parGrupa));
		params.add(TSqlDbFactory.createParam(2, parNazwa));

		// When releaseLocker is true, the locker is passed to the factory and released when the
		// returned iterator is closed.
		return TSqlDbFactory.readIteratorWithRowConv(locker, selectParam(), params, null, releaseLocker);
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator readParams(String parGrupa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, parGrupa));

		// Returns every name and value of the group, in no ordering set by the query.
		return TSqlDbFactory.readIteratorWithRowConv(locker, selectParamOnlyParGrupa(), params, null, releaseLocker);
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator readParamsByValue(String parGrupa, String parWartosc, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, parGrupa));
		params.add(TSqlDbFactory.createParam(2, parWartosc));

		return TSqlDbFactory.readIteratorWithRowConv(locker, selectParamParGrupaParWartosc(), params, null, releaseLocker);
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator readParamsByValueLike(String parGrupa, String parWartosc, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, parGrupa));
		params.add(TSqlDbFactory.createParam(2, parWartosc));

		// parWartosc is a LIKE pattern, so the caller supplies any % or _ wildcards.
		return TSqlDbFactory.readIteratorWithRowConv(locker, selectParamParGrupaParWartoscLike(), params, null, releaseLocker);
	}

	@SuppressWarnings("resource")
	public static String readParam(String parGrupa, String parNazwa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException, UdrException {
		try {
			String retval = null;

			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, parGrupa));
			params.add(TSqlDbFactory.createParam(2, parNazwa));

			// The raw column names are kept here, so the value is read as parwartosc.
			UdrClosableIterator itor = TSqlDbFactory.readIteratorWithRowConv(locker, selectParam(), params, null, releaseLocker);

			int counter = 0;
			// The loop keeps the last value, but it also counts rows, so duplicates can be
			// detected after the iterator is closed.
			while (itor.next()) {
				counter++;
				retval = itor.getCurrentValue().getFieldStringValue("parwartosc");
			}

			itor.close();

			// More than one row for the same group and name is an error. No rows returns null.
			if (counter > 1)
				throw new ESqlDbException("Zbyt duza ilość parametrów dla nazwy " + parNazwa + " w grupie " + parGrupa);

			return retval;
		} finally {
			// When the flag is set, the locker is released even if the read or the duplicate check
			// throws.
			if(releaseLocker) locker.release();
		}
	}

	@SuppressWarnings("resource")
	public static boolean isParam(String parGrupa, String parNazwa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException, UdrException {
		try {
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, parGrupa));
			params.add(TSqlDbFactory.createParam(2, parNazwa));

			UdrClosableIterator itor = TSqlDbFactory.readIteratorWithRowConv(locker, selectParam(), params, null, releaseLocker);
			// Only the existence of the first row is checked; further duplicates are not counted.
			if(itor.next()) {
				itor.close();
				return true;
			}
			else {
				itor.close();
				return false;
			}
		} finally {
			if(releaseLocker) locker.release();
		}
	}
	
	/**
	 * The caller decides with getArchiveMode whether the row already exists (UPDATE) or not
	 * (INSERT). The locker is never released here.
	 */
	public static void writeOneParam(ISqlDbResource locker, String parGrupa, String parNazwa, String parWartosc, boolean getArchiveMode) 
			throws ESqlDbException, UdrException {
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
		params.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
		params.add(TSqlDbNamedFactory.createParam("ParWartosc", parWartosc));

		TSqlDbNamedFactory.write(locker, getUpdateKonfigQuery(getArchiveMode), params, "", false);
	}
	
	public static void writeOneParam(ISqlDbResource locker, String parGrupa, String parNazwa, String parWartosc) throws ESqlDbException, UdrException {
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
		params.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
		params.add(TSqlDbNamedFactory.createParam("ParWartosc", parWartosc));

		// Checks existence with the same locker, then inserts when no row is found and updates
		// otherwise. An UPDATE sets every row with that group and name.
		UdrClosableIterator itor = readParams(parGrupa, parNazwa, locker, false);
		if (!itor.next())
			TSqlDbNamedFactory.write(locker, getUpdateKonfigQuery(false), params, "", false);
		else
			TSqlDbNamedFactory.write(locker, getUpdateKonfigQuery(true), params, "", false);
	}

	public static void addLastDocumentDateParam(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException, UdrException {
		try {
			// Inserts the monitoring entry with an empty value only when it is missing, so
			// repeated calls do not add duplicates.
			if (!isParam(MONITORING, POPRZEDNIA_DATA_DOK, locker, false)) {
				writeOneParam(locker, MONITORING, POPRZEDNIA_DATA_DOK, "", false);
			}
		} finally {
			if(releaseLocker) locker.release();
		}
	}

	public static void clearLastDocumentDateParam(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException, UdrException {
		try {
			// isParam runs first, as an argument, and its answer decides between UPDATE and
			// INSERT. Either way the stored value becomes an empty string.
			writeOneParam(locker, MONITORING, POPRZEDNIA_DATA_DOK, "", isParam(MONITORING, POPRZEDNIA_DATA_DOK, locker, false));
		} finally {
			if(releaseLocker) locker.release();
		}
	}
	

	public static String readLastDocumentDateParam(ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException, UdrException {
		return readParam(MONITORING, POPRZEDNIA_DATA_DOK, locker, releaseLocker); // jeśli nie ma takiego parametru nie wystąpi błąd
	}
	
	/** Zapisuje parametr. Jesli istnieje, usuwa go i wstawia ponownie */
	public static void zapiszParamert(ISqlDbResource locker, String parGrupa, String parNazwa, String parWartosc, boolean releaseLocker) throws ESqlDbException {
		try {
			// Deleting first removes every existing row for the group and name, duplicates
			// included. The INSERT then leaves exactly one row with the new value.
			String sql = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
			params.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
			TSqlDbNamedFactory.write(locker, sql, params, "", false);
			
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
			params.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
			params.add(TSqlDbNamedFactory.createParam("ParWartosc", parWartosc));
			TSqlDbNamedFactory.write(locker, getUpdateKonfigQuery(false), params, "", false);
		}
		finally {
			if(releaseLocker) locker.release();
		}
	}
	
	public static void deleteAllParamsForGroup(String parGrupa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		// Passes releaseLocker straight to the write, which handles releasing the locker.
		String sql = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
		TSqlDbNamedFactory.write(locker, sql, params, "", releaseLocker);
	}
	
	public static void deleteAllParamsForGroupAndParNazwa(String parGrupa, String parNazwa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		String sql = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
		params.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
		TSqlDbNamedFactory.write(locker, sql, params, "", releaseLocker);
	}
	
	public static void deleteAllParamsForGroupAndParNazwaLike(String parGrupa, String parNazwa, ISqlDbResource locker, boolean releaseLocker) throws ESqlDbException {
		// ParNazwa is a LIKE pattern here, so the caller supplies wildcards, for example a prefix
		// followed by %.
		String sql = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa like :ParNazwa";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
		params.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
		TSqlDbNamedFactory.write(locker, sql, params, "", releaseLocker);
	}
	/* ============================================  */
	/* ==== Tworzenie i Analiza ParGrupa, parNazwa  ==== */
	/* ============================================  */
	
 	/**
	 * Procedura tworzy wartosc parGrupa.
	 * @param separator
	 * @param parGrupaPrefix
	 * @param parGrupa
	 */
	public static String createParGrupaForKonfig(String separator, String parGrupaPrefix, String parGrupa) {
		// Concatenates prefix, separator and group. For example, ("|", "PcPos7Conf", "X") gives
		// "PcPos7Conf|X".
		return new String(parGrupaPrefix + separator + parGrupa);
	}
 	
	/**
	 * Procedura tworzy wartosc parNazwa.
	 * @param separator
	 * @param sekcja
	 * @param klawisz
	 */
	public static String createParNazwaForKonfig(String separator, String sekcja, String klawisz, String wartoscParNazwa, boolean sekacjaToKod) {
		// With sekacjaToKod set, a known section is shortened first. For example, ("|",
		// "UiNonFood", "Key", "V", true) gives "UNF|Key|V", and with false it gives
		// "UiNonFood|Key|V".
		if(sekacjaToKod) 
			return new String(sekcjaToKod(sekcja) + separator + klawisz + separator + wartoscParNazwa);
		else
			return new String(sekcja + separator + klawisz + separator + wartoscParNazwa);
	}	
	
	
	/**
	 * Procedura tworzy wartosc parNazwa.
	 * @param separator
	 * @param sekcja
	 * @param klawisz
	 */
	public static String createParNazwaForKonfig(String separator, String sekcja, String klawisz) {
		// Always codes the section. For example, ("|", "KeyboardRemapper", "K1") gives "KR|K1". An
		// unknown section is kept as given.
		return new String(sekcjaToKod(sekcja) + separator + klawisz);
	}
	
	/**
	 * Procedura analizuje parametr parNazwa.
	 * @param parNazwa
	 */
	public static String[] analizeParNazwa(String parNazwa) {
		// The separator is escaped because split takes a regex, in which a bare '|' would be an
		// alternation. Only the first part is decoded. For example, "UNF|Key|V" gives
		// ["UiNonFood", "Key", "V"].
		String[] strArray = parNazwa.split("\\" + KONF_LACZNIK);
		String section = strArray[0];
		strArray[0] = kodToSekcja(section);
		
		return strArray;
	}

	// Kody sekcji.
	// UiNonFood -> UNF
	// Application -> A
	// KeyboardRemapper -> KR
	// DefaultLoyaltyService -> DLS
	public static boolean czyNowyKodSekcjiKonfig(String kodSekcji) {
		
		// True only for the four short codes UNF, A, KR and DLS, in any letter case. These are the
		// codes sekcjaToKod produces.
		if(kodSekcji.equalsIgnoreCase("UNF"))
			return true;
		else if(kodSekcji.equalsIgnoreCase("A"))
			return true;
		else if(kodSekcji.equalsIgnoreCase("KR"))
			return true;
		else if(kodSekcji.equalsIgnoreCase("DLS"))
			return true;
		
		return false;
	}
	
	/**
	 * Procedura sprawdza czy dana sekcja ma stary kod.
	 * @param sekcja
	 */
	public static boolean czyStaryKodSekcji(String sekcja) {
		
		// True only for the four full section names that sekcjaToKod shortens, compared ignoring
		// case.
		if(sekcja.equalsIgnoreCase("UiNonFood"))
			return true;
		else if(sekcja.equalsIgnoreCase("Application"))
			return true;
		else if(sekcja.equalsIgnoreCase("KeyboardRemapper"))
			return true;
		else if(sekcja.equalsIgnoreCase("DefaultLoyaltyService"))
			return true;
		
		return false;
	}
	
	public static String sekcjaToKod(String sekcja) {
		
		// Matching ignores case but returns a fixed code, so "uinonfood" also gives "UNF". Any
		// other section is returned unchanged.
		if(sekcja.equalsIgnoreCase("UiNonFood"))
			return "UNF";
		else if(sekcja.equalsIgnoreCase("Application"))
			return "A";
		else if(sekcja.equalsIgnoreCase("KeyboardRemapper"))
			return "KR";
		else if(sekcja.equalsIgnoreCase("DefaultLoyaltyService"))
			return "DLS";
		
		return sekcja;
	}
	
	public static String kodToSekcja(String kod) {
		
		// The inverse of sekcjaToKod. It returns the canonical spelling, so "unf" gives
		// "UiNonFood", and unknown codes pass through unchanged.
		if(kod.equalsIgnoreCase("UNF"))
			return "UiNonFood";
		else if(kod.equalsIgnoreCase("A"))
			return "Application";
		else if(kod.equalsIgnoreCase("KR"))
			return "KeyboardRemapper";
		else if(kod.equalsIgnoreCase("DLS"))
			return "DefaultLoyaltyService";
		
		return kod;
	}

	@SuppressWarnings("resource")
	public static UdrClosableIterator udrConfigRead(ISqlDbResource locker, String parGrupa, boolean isPerMachine) throws ESqlDbException {

		// A null locker is rejected before any query is built.
		if (locker == null)
			throw new ESqlDbException("[TPcmDbLib:udrconfigRead] Niepoprawny locker");

		UdrClosableIterator retval = null;

		// LIKE is used on the built group, so a parGrupa containing % or _ matches several
		// sections. Rows are ordered by ParNazwa.
		String sql = "Select ParGrupa,ParNazwa,ParWartosc From Konfig Where ParGrupa like ? Order By ParNazwa";

		String wg = createParGrupaForKonfig(KONF_LACZNIK, KONF_PREFIX, parGrupa);
		
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, wg));

		// Unlike the other reads, this passes true as the final argument where the other calls
		// pass their releaseLocker flag. isPerMachine goes only to the converter.
		retval = TSqlDbFactory.readIteratorWithVertConv(locker, sql, params, new TPcPosConfigUdrRowConverter(isPerMachine), true);

		return retval;
	}
}
