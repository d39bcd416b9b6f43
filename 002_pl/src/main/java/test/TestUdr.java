/*
 * Connects to a database through TPcmBazaDanych, reports the result in a dialog, then runs a query
 * over the Uzytkownik table and reads its rows through a UDR closable iterator that turns each row
 * into a UdrStruct with a fixed set of fields. The anonymous row converter does this in two steps:
 * convertColumnMap declares the target fields with their positions and types, and convertRow
 * builds one row's values in that same order. Each converted struct is printed. The row count and
 * the elapsed milliseconds are printed at the end, and then the Statement is closed.
 */
package test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestUdr {

	public static void main(String[] args) {
		String explanation;
		String sql;
		String userName;
		String password;
		String database;
		Statement st;
		ResultSet rs;
		ITimeMeasure timeMeasure;
		int iterations;
		String[] colNames;

		boolean dbStatus;

		database = "testpcpos7";
		userName = "dba";
		password = "PASSWORD_PLACEHOLDER";

		// polacz returns false when no connection could be made; the result only chooses which
		// dialog is shown, and the query below runs in both cases.
		dbStatus = TPcmBazaDanych.getBaza().polacz(database, userName, password);

		if (dbStatus == false) {
			explanation = "";
			JOptionPane.showMessageDialog(
					null,
					"Błąd ustanowienia połączenia z bazą "
							+ "\n\r  "
							+ "\n\rBaza: " + database
							+ "\n\rUżytkownik: " + userName
							+ "\n\rHasło: " + password + " \n\r ",
					"Błąd", JOptionPane.ERROR_MESSAGE);
		}

		else {
			JOptionPane.showMessageDialog(null, "Połączenie z bazą udane",
					"Informacja",
					JOptionPane.INFORMATION_MESSAGE);
		}

		/*
		 * Wykonanie zapytania
		 */
		explanation = "";
		sql = "select * "
				+ "from Uzytkownik ";

		try {
			/*
			 * Tworzymy instancje obiektu Statement
			 */
			st = TPcmBazaDanych.getBaza().Conn.createStatement();

			/*
			 * Wykonujemy zapytanie SQL
			 */
			rs = st.executeQuery(sql);

			/*
			 * Pobieramy nazwy kolumn
			 */
			colNames = new String[rs.getMetaData().getColumnCount()];
			// JDBC column indexes start at 1, so slot i holds column i + 1; for three columns,
			// slots 0, 1 and 2 get columns 1, 2 and 3.
			for (int i = 0; i < colNames.length; i++) {
				colNames[i] = rs.getMetaData().getColumnName(i + 1);
			}

			// Timing starts after the query and the metadata reads, so the printed time covers
			// only converting and printing rows.
			timeMeasure = TDateTimeFactory.createTimeMeasure();
			timeMeasure.start();

			iterations = 0;

			try {

				// TSimpleResultSet wraps the JDBC ResultSet for the iterator, and the converter
				// decides both the shape of every UdrStruct and how each raw row fills it.
				UdrClosableIterator iter = UdrFactory
						.createUdrClosableIterator(
								new TSimpleResultSet(rs),
								new UdrRowConverter() {
									@Override
									public UdrRowConverter.UdrColumnMap convertColumnMap(
											UdrRowConverter.UdrColumnMap sourceColumnMap) {

										// Positions 0 to 7 must match the indexes convertRow
										// writes, for example OperatorId at 0 and IsDeleted at 6,
										// and each FieldType tells the struct how its value is
										// read back.
										UdrRowConverter.UdrColumnMap targetColumnMap = UdrFactory
												.createColumnMap();

										targetColumnMap
												.put("OperatorId", 0,
														UdrStruct.FieldType.IDENTIFIER);
										targetColumnMap.put("Identifier", 1,
												UdrStruct.FieldType.STRING);
										targetColumnMap.put("Name", 2,
												UdrStruct.FieldType.STRING);
										targetColumnMap.put("FamilyName", 3,
												UdrStruct.FieldType.STRING);
										targetColumnMap.put("Description", 4,
												UdrStruct.FieldType.STRING);
										targetColumnMap.put("EncodedPassword",
												5,
												UdrStruct.FieldType.STRING);
										targetColumnMap.put("IsDeleted", 6,
												UdrStruct.FieldType.BOOLEAN);
										targetColumnMap.put("IsReadOnly", 7,
												UdrStruct.FieldType.BOOLEAN);

										return targetColumnMap;
									}

									@Override
									public Object[] convertRow(
											UdrRowConverter.UdrColumnMap targetColumnMap,
											Object[] row)
													throws UdrException {

										// Source columns are found by their database names in the
										// map passed in; Name and Description get empty strings
										// because no source column is read for them.
										Object[] result = new Object[9];

										// The key column is converted to an int by
										// UdrFactory.getKeyIdAsInt and boxed, to fill the
										// IDENTIFIER field declared at position 0.
										result[0] = new Integer(
												UdrFactory.getKeyIdAsInt(
														row[targetColumnMap
														.get("UzId")
														.getColumnNumber()]));
										result[1] = row[targetColumnMap
										                .get("Identyfikator")
										                .getColumnNumber()];
										result[2] = new String("");
										result[3] = row[targetColumnMap
										                .get("Nazwisko")
										                .getColumnNumber()];
										result[4] = new String("");
										result[5] = row[targetColumnMap
										                .get("Haslo")
										                .getColumnNumber()];
										// an inactive user (Aktywny == 0) is reported as deleted
										result[6] = ((Integer) row[targetColumnMap
										                           .get("Aktywny")
										                           .getColumnNumber()])
										                           .intValue() == 0 ? new Boolean(
										                        		   true) : new Boolean(
										                        				   false);
										// IsReadOnly is false for every row.
										result[7] = new Boolean(false);

										return result;
									}
								});

				// next() moves to the following converted row and returns false once the result
				// set is used up; getCurrentValue returns the struct for the current row.
				while (iter.next()) {

					iterations++;

					UdrStruct udrStruct = iter.getCurrentValue();

					System.out.println(udrStruct
							.getFieldIdentifierValue("OperatorId")
							+ ", "
							+ udrStruct.getFieldStringValue("Identifier")
							+ ", , "
							+ "IsDeleted: "
							+ udrStruct.getFieldBooleanValue("iSDelETeD"));
				}

			}
			catch (UdrException ctrlx) {
				// A conversion error ends the loop early, but the timing output and the Statement
				// close below still run.
				ctrlx.printStackTrace();
			}

			timeMeasure.stop();

			System.out.println("Iteracji: " + iterations
					+ ", czas [ms]: " + timeMeasure.getTimeDiffMilisec());

			/*
			 * Upewniamy się, że obiekt Statement zostanie
			 * zwolniony
			 */
			try {
				// This has its own try so that a close failure is only printed; under JDBC,
				// closing a Statement also closes its current ResultSet.
				st.close();
			}
			catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		catch (SQLException ex) {
			/*
			 * Sygnalizujemy błąd wykonania zapytania SQL
			 */
			ex.printStackTrace();
		}
	}

}
