/*
 * Base for one database update step: it holds the database resource, event journal and database
 * name passed to the constructor, and offers helpers that probe the schema and change it. Probes
 * for tables, columns, foreign keys and indexes pick a catalog query by engine type and turn an
 * empty result into false. Schema changes build DDL text by concatenation and send it through
 * TSqlDbNamedFactory.write with an empty parameter list, and typed column helpers map a
 * UdrStruct.FieldType to engine-specific type text through getStringType first. Versions order
 * themselves by their four dot-separated numeric parts through compareTo.
 */
package pl.com.galnolix.kk20db.updates;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public abstract class ADbVersion implements ADbUpdater.IDatabaseVersion , Comparable<ADbVersion>{

	/**
	 * Every probe and DDL helper sends its SQL through this one resource.
	 */
	protected ISqlDbResource locDbRes = null;
	protected IEventJournal locLog = null;
	/**
	 * Used only by isForeignKeyExists on MS SQL Server, which takes the part before the first ';'
	 * as the database name.
	 */
	protected String dbName = null;
	
	protected ADbVersion(ISqlDbResource anDbRes, IEventJournal anLog, String dbName) {
		locDbRes = anDbRes;
		locLog = anLog;
		this.dbName = dbName;
	}
	
	protected boolean isTableExists(String tableName) throws DbUpdateException {
		// PostgreSQL keeps unquoted identifiers in lower case in pg_class, so the name is lowered
		// before the lookup; any returned row means the table exists, a null struct means it does
		// not.
		if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
			
			String sql = "SELECT relname FROM pg_class WHERE relname = '" + tableName.toLowerCase() + "';";
			ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
			UdrStruct wynik = null;
			try {
				wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
						null, false);
			} catch (ESqlDbException e) {
				e.printStackTrace();
				getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia tabeli " + tableName + ": " + e.getMessage());
				// The thrown DbUpdateException has no message or cause, so the reason is only in
				// the printed stack trace and the SEVERE journal entry.
				throw new DbUpdateException();
			}

			if (wynik == null) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
				// On MS SQL Server the name is matched as given against INFORMATION_SCHEMA.TABLES.
				String sql = "select * from INFORMATION_SCHEMA.TABLES where table_name = '" + tableName + "';";
				ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
				UdrStruct wynik = null;
				try {
					wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
							null, false);
				} catch (ESqlDbException e) {
					e.printStackTrace();
					getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia tabeli " + tableName + ": " + e.getMessage());
					throw new DbUpdateException();
				}

				if (wynik == null) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				// Engines other than PostgreSQL and MS SQL Server are not handled here: the engine
				// type is logged and the update step fails.
				getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: procedura aktualizacji nie wspiera używanej bazy danych: " + getDbResource().getEngineType());
				throw new DbUpdateException();
			}
		}
	}
	
	protected boolean isColumnExists(String tableName,String columnName) throws DbUpdateException {
		
		// Same pattern as isTableExists: PostgreSQL lowers both names, MS SQL Server uses them as
		// given, and a non-null row means the column is present.
		if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
			
			String sql = "SELECT attname FROM pg_attribute "+ 
						  "WHERE attrelid = (SELECT oid FROM pg_class WHERE relname = '"+ tableName.toLowerCase() +"' AND attname = '"+ columnName.toLowerCase()+"');";
			ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
			UdrStruct wynik = null;
			try {
				wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
						null, false);
			} catch (ESqlDbException e) {
				getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia kolumny "+ columnName +" w tabeli "+ tableName + ": " + e.getMessage());
				throw new DbUpdateException();
			}

			if (wynik == null) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
				
				String sql = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"+ tableName +"'AND COLUMN_NAME = '"+ columnName +"';";
				ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
				UdrStruct wynik = null;
				try {
					wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
							null, false);
				} catch (ESqlDbException e) {
					getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia tabeli " + tableName + ": " + e.getMessage());
					throw new DbUpdateException();
				}

				if (wynik == null) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
					
					// kolumny odczytywane z metadanych pustego wyniku zapytania
					String sql = "select * from "+ tableName +" WHERE 1=2";
					try {
						// WHERE 1=2 returns no rows, but the result set metadata still lists every
						// column of the table; labels are compared ignoring case and read with i +
						// 1 because JDBC column indexes start at 1.
						ResultSet rs = getDbResource().prepareStatement(sql).executeQuery();
						ResultSetMetaData metaData = rs.getMetaData();
						for (int i = 0; i < metaData.getColumnCount(); ++i) {
							if (metaData.getColumnLabel(i + 1).compareToIgnoreCase(columnName) == 0) {
								return true;
							}
						}
						return false;
					} catch (SQLException ex) {
						// Both SQL and out-of-resources failures end as a DbUpdateException with a
						// fixed message, without the original cause.
						throw new DbUpdateException("Błąd przy sprawdzaniu obocności kolumny w bazie SYBASE");
					} catch (SqlDbOutOfResourcesException e) {
						throw new DbUpdateException("Błąd przy sprawdzaniu obocności kolumny w bazie SYBASE");
					}
									
				}
				else {
					// Any other engine is logged as unsupported and the step fails.
					getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: procedura aktualizacji nie wspiera używanej bazy danych: " + getDbResource().getEngineType());
					throw new DbUpdateException();
				}
				
			}
		}
	}	

	/**
	 * Zwraca zasób do bazy danych 
	 * @return Zasób do bazy danych
	 */
	protected ISqlDbResource getDbResource() {
		return locDbRes;
	}

	/**
	 * Zwraca log
	 * @return Log
	 */
	protected IEventJournal getEventJournal() {
		return locLog;
	}

	// --------------------------------------------------------------------------
	// createTable---------------------------------------------------------------
	// --------------------------------------------------------------------------	
	protected void createTable(String tableName, List<String> columns) {
		String sql = 
				"create table TariffShopGroups ("+
						"GroupId              integer           not null,"+
						"TariffId           integer           not null,"+
						"IsActive             smallint             null,"+
						"Creation             timestamp             null,"+
						"LastUpdate           timestamp             null,"+
						"constraint PK_TARIFFSHOPGROUPS primary key (GroupId, TariffId)"+
						");"
				;			
		
		// The write error is printed and logged as SEVERE but not rethrown, so the method returns
		// normally even if the table was not created.
		try {
			TSqlDbFactory.write(getDbResource(), sql, new ArrayList<Object>(), "", false);
		} catch (ESqlDbException e) {
			e.printStackTrace();
			getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli TariffShopGroups: " + e.getMessage());
		}
	}

	// --------------------------------------------------------------------------
	// addIntColumnWithException-------------------------------------------------
	// --------------------------------------------------------------------------	
	protected void addIntColumnWithException(String tableName, String columnName, boolean nullOk, String defaultValue) throws DbUpdateException {
		// Turns the checked ESqlDbException of addIntColumn into a DbUpdateException naming the
		// column and table, with the original as cause.
		try {
			addIntColumn(tableName, columnName, nullOk, defaultValue);
		} catch (ESqlDbException e) {
			throwDbExceptionForAddingColumn(e, columnName, tableName);
		}
	}	

	// --------------------------------------------------------------------------
	// addIntColumn--------------------------------------------------------------
	// --------------------------------------------------------------------------
	// TODO: obsluga exception jakas, a nie od razu osiemset exception....... 
	protected void addIntColumn(String tableName, String columnName, boolean nullOk, String defaultValue) throws ESqlDbException {
		// Every typed add*Column helper funnels into addColumn with a FieldType; size and scale
		// are passed as 0 where the type ignores them.
		addColumn(tableName, columnName, UdrStruct.FieldType.INTEGER, 0, nullOk, defaultValue,0);
	}

	// --------------------------------------------------------------------------
	// addIdentifierColumn-------------------------------------------------------
	// --------------------------------------------------------------------------	
	// TODO: obsluga exception jakas, a nie od razu osiemset exception....... 
	protected void addIdentifierColumn(String tableName, String columnName, boolean nullOk, String defaultValue) throws ESqlDbException {
		addColumn(tableName, columnName, UdrStruct.FieldType.IDENTIFIER, 0, nullOk, defaultValue,0);
	}

	// --------------------------------------------------------------------------
	// addBoolColumn-------------------------------------------------------------
	// --------------------------------------------------------------------------
	// TODO: obsluga exception jakas, a nie od razu osiemset exception....... 	
	protected void addBoolColumn(String tableName, String columnName, boolean nullOk, String defaultValue) throws ESqlDbException {
		addColumn(tableName, columnName, UdrStruct.FieldType.BOOLEAN, 0, nullOk, defaultValue,0);
	}

	// --------------------------------------------------------------------------
	// addStringColumn-----------------------------------------------------------
	// --------------------------------------------------------------------------	
	// TODO: obsluga exception jakas, a nie od razu osiemset exception.......
	protected void addStringColumn(String tableName, String columnName, int size, boolean nullOk, String defaultValue) throws ESqlDbException {
		// size becomes the char length: size 10 gives char(10).
		addColumn(tableName, columnName, UdrStruct.FieldType.STRING, size, nullOk, defaultValue,0);
	}

	// --------------------------------------------------------------------------
	// addDecimalColumn--(size,scale)--------------------------------------------
	// --------------------------------------------------------------------------
	// TODO: obsluga exception jakas, a nie od razu osiemset exception....... 	
	protected void addDecimalColumn(String tableName, String columnName, int size,boolean nullOk, String defaultValue, int scale) throws ESqlDbException {
		// Example: size 12 and scale 2 give decimal(12,2), so with nullOk true the statement
		// becomes ALTER TABLE T ADD C decimal(12,2).
		addColumn(tableName, columnName, UdrStruct.FieldType.BIGDECIMAL, size, nullOk, defaultValue,scale);
	}	
	
	// --------------------------------------------------------------------------
	// addDateColumn-------------------------------------------------------------
	// --------------------------------------------------------------------------
	// TODO: obsluga exception jakas, a nie od razu osiemset exception....... 
	protected void addDateColumn(String tableName, String columnName, boolean nullOk, String defaultValue) throws ESqlDbException {
		addColumn(tableName, columnName, UdrStruct.FieldType.DATE, 0, nullOk, defaultValue,0);
	}
	
	protected void addColumn(String tableName, String columnName, String type, boolean nullOk, String defaultValue) throws ESqlDbException {
	
		String defaultValueString = "";

		// The statement is built by concatenation, so tableName, columnName and type must already
		// be valid SQL identifier and type text.
		String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " " + type;

		if (!nullOk) {
			sql += " NULL" + defaultValueString;
		}
		
		// On Sybase the statement is reset to the bare ALTER TABLE ... ADD form, so no suffix
		// added above reaches that engine.
		if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
			sql = "ALTER TABLE " + tableName + " ADD " + columnName + " " + type;
		}
		
		try {
			TSqlDbNamedFactory.write(locDbRes, sql, new ArrayList<Object>(), "", false);
		} catch (ESqlDbException e) {
			// The error is printed and rethrown unchanged, so callers still decide how to fail.
			e.printStackTrace();
			throw e;
		}		
	}

	protected void setValue(String tableName, String columnName, String valueString, UdrStruct.FieldType type) throws ESqlDbException{
	
		// There is no WHERE clause, so every row gets the value, and valueString is pasted into
		// the SQL as is: a text value must carry its own quotes, e.g. 'A' rather than A.
		String sql = "UPDATE " + tableName + " Set " + columnName +  "=" + valueString;	
		
		try {
			TSqlDbNamedFactory.write(locDbRes, sql, new ArrayList<Object>(), "", false);
		} catch (ESqlDbException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	protected void addColumn(String tableName, String columnName, UdrStruct.FieldType fieldType, int size, boolean nullOk, String defaultValue, int scale) throws ESqlDbException
	{
		// getStringType returns an empty string for a type or engine it does not map, and the
		// column is then sent with no type text.
		String wstawka = getStringType(fieldType, size,scale);
		addColumn(tableName, columnName, wstawka, nullOk, defaultValue);
		
	}

	/**
	 * Zwraca string typu dla fieldType
	 * @param fieldType Typ pola
	 * @param size Wielkość
	 * @param scale Skala
	 * @return String typu
	 */
	protected String getStringType(UdrStruct.FieldType fieldType, int size, int scale) {
	
		// Stays empty when no case below sets it: any FieldType outside the six listed, or a DATE
		// or IDENTIFIER on an engine other than MS SQL Server, PostgreSQL or Sybase.
		String wyrazenieTypuDanych = "";
		
		switch (fieldType) {
		case BOOLEAN:
			wyrazenieTypuDanych = "smallint";
			break;
		case INTEGER:
			wyrazenieTypuDanych = "integer";
			break;
		case BIGDECIMAL:
			wyrazenieTypuDanych = "decimal(" + size + "," + scale + ")";
			break;
		case STRING:
			wyrazenieTypuDanych = "char(" + size + ")";
			break;
		case DATE:
			// DATE maps to datetime on MS SQL Server and Sybase and to timestamp on PostgreSQL.
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) { 
				wyrazenieTypuDanych = "datetime";
			}
			else {
				if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
					wyrazenieTypuDanych = "timestamp";
				}
				else {
					if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
						wyrazenieTypuDanych = "datetime";
					}
				}
			}
			break;
		case IDENTIFIER:
			// IDENTIFIER maps to numeric(9) on MS SQL Server, integer on PostgreSQL and
			// numeric(11) on Sybase; the Sybase check stands apart from the chain above, but the
			// engine types exclude each other, so only one branch applies.
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
				wyrazenieTypuDanych = "numeric(9)";
			}
			else {
				if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
					wyrazenieTypuDanych = "integer";
				}
			}
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
				wyrazenieTypuDanych = "numeric(11)";
			}
			break;
		default:
			break;
		}
		
		return wyrazenieTypuDanych;
	}

	protected void dropForeignKey(String tableName,String foreignKeyName) throws ESqlDbException{
		// No existence check is made here; a database error propagates as ESqlDbException.
		TSqlDbNamedFactory.write(locDbRes, "ALTER TABLE "+tableName+" DROP CONSTRAINT "+foreignKeyName, 
				new ArrayList<Object>(), "", false);
		
	}
	
	protected void addForeignKey(String tableName, String[] collumns, String foreignKeySufix, String tableRef) throws ESqlDbException {
//			ALTER TABLE groups ADD CONSTRAINT CFK_GROUPS_GROUP FOREIGN KEY (		
//				  ROOT, ATTRIBUTE
//				                         )
//				  REFERENCES groups ( 
//					ROOT, ATTRIBUTE
//				                            )		
//		TODO: moze jakis string builder ????
		String sql = "";
		// Example: table A, columns {X, Y}, suffix FK1 and reference B give 'alter table  A ADD
		// CONSTRAINT FK1 FOREIGN KEY (X,Y        ) REFERENCES B ( X,Y )'; foreignKeySufix is used
		// as the whole constraint name.
		sql = sql + "alter table  ";
		sql = sql + tableName;
		sql = sql + " ADD CONSTRAINT ";
		sql = sql + foreignKeySufix;
		sql = sql + " FOREIGN KEY (";
		for(int i = 0; i < collumns.length; i++){
			sql = sql + collumns[i];
			if(collumns.length - 1 != i){
				sql = sql + ",";
			}
		}
		sql = sql + "        )";	
		sql  =sql + " REFERENCES " + tableRef;
		sql = sql + " ( ";
		
		// The same column list is repeated after REFERENCES, so tableRef must have columns with
		// the same names.
		for(int i = 0; i < collumns.length; i++){
			sql = sql + collumns[i];
			if(collumns.length - 1 != i){
				sql = sql + ",";
			}
		}
		sql = sql + " )";
		
		TSqlDbNamedFactory.write(getDbResource(), sql, new ArrayList<Object>(), "", false);
	}
	
	protected boolean isForeignKeyExists(String tableName, String foreignKeyName) throws DbUpdateException {
		if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
							
			// Only the text before the first ';' names the database: 'abc;x=1' becomes 'abc'. That
			// name prefixes the sp_fkeys call listing foreign keys of tableName, and each row's
			// FK_NAME is compared with foreignKeyName ignoring case.
			String dbNameTmp = dbName;			// nazwa bazy, po ';' moga byc dodatkowe parametry
			
			if(dbName.contains(";")){
				String part [] = dbName.split(";");
				if(part.length > 0){
					dbNameTmp = part[0];	// biore tylko nazwe bazy danych
				}		
			}
			String sql = dbNameTmp + ".dbo.sp_fkeys @fktable_name=" + tableName;
			ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
			UdrClosableIterator iteratorUDR;
			try {
				iteratorUDR = TSqlDbFactory.readIteratorWithRowConv(getDbResource(), sql, params,
						null, false);
			} catch (ESqlDbException e) {
				getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia klucza obcego " + foreignKeyName + ": " + e.getMessage());
				throw new DbUpdateException();
			}	
			// The loop ends when next() returns false or at the first matching name.
			while(true)
			{
				try {
					if(!iteratorUDR.next()) break;
					if(iteratorUDR.getCurrentValue().getFieldStringValue("FK_NAME").equalsIgnoreCase(foreignKeyName))
						return true;
				} catch (UdrException e) {
					// A read error while walking the rows is printed and reported as not found
					// rather than thrown.
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}
		else {
			
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
	//			select * from pg_constraint where conname='cfk_orderstationcommand_order'
				String sql = "select * from pg_constraint where conname='"+foreignKeyName.toLowerCase() +"'";
	
				ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
				UdrStruct wynik = null;
				try {
					wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
							null, false);
				} catch (ESqlDbException e) {
					getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia klucza obcego " + foreignKeyName + ": " + e.getMessage());
					throw new DbUpdateException();
				}

				if (wynik == null) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				// For any other engine the method reports true without querying.
				return true;
			}
		}
		
	}

	/**
	 * Drops the table with no existence check; a database error propagates as ESqlDbException.
	 */
	protected void dropTable(String tableName) throws ESqlDbException {
		TSqlDbNamedFactory.write(locDbRes, "DROP TABLE "+tableName, 
				new ArrayList<Object>(), "", false);		
	}

	protected void addIndex(String tableName,String[] columns, String indexName) throws ESqlDbException {
//		create index 	X_EXE_COMMAND_TYPE ON ORDERSTDATA_EXE (  
//		COMMAND_TYPE
//	 ) 		
//		TODO: moze jakis string builder ????
		String sql = "";
		// Example: index IX on table T with columns {A, B} gives 'create index IX ON T (A,B
		// );'.
		sql = sql + "create index ";
		sql = sql + indexName;
		sql = sql + " ON ";
		sql = sql +  tableName + " (";
		
		for(int i = 0; i < columns.length; i++){
			sql = sql + columns[i];
			if(columns.length - 1 != i){
				sql = sql + ",";
			}
		}
		sql = sql + "        )";
		sql = sql + ";";
		
		TSqlDbNamedFactory.write(getDbResource(), sql, new ArrayList<Object>(), "", false);
	}
	
	protected boolean isIndexExists(String tableName, String indexName) throws DbUpdateException {
		if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			// MS SQL Server looks the index name up in sysindexes as given; PostgreSQL lowers it
			// and searches pg_class, where indexes are listed as relations.
			String sql = "select * from sysindexes where name ='" + indexName + "'";
			ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
			UdrStruct wynik = null;
			try {
				wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
						null, false);
			} catch (ESqlDbException e) {
				getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia indexu " + indexName + ": " + e.getMessage());
				throw new DbUpdateException();
			}

			if (wynik == null) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			
			if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
		
				String sql = "select * from pg_class where relname='"+indexName.toLowerCase() +"'";
				ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
				UdrStruct wynik = null;
				try {
					wynik = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
							null, false);
				} catch (ESqlDbException e) {
					getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas sprawdzania istnienia indexu " + indexName + ": " + e.getMessage());
					throw new DbUpdateException();
				}
	
				if (wynik == null) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				// Any other engine is reported as having the index, without a query.
				return true;
			}
		}
	}	
	
	@Override
	public int compareTo(ADbVersion dbVersion) {
		//1.0.0.8 -> rozbij po .
		String[] currentV = TTools.strSplit(getVersion(),"[.]");
		String[] comparableV = TTools.strSplit(dbVersion.getVersion(),"[.]");
		
		final int ILOSC_WERSJI = 4;
		if(currentV.length == ILOSC_WERSJI && 
				comparableV.length == ILOSC_WERSJI)
		{
			for(int i=0; i < ILOSC_WERSJI; ++i)
				if(!currentV[i].equals(comparableV[i]))
					return TTools.compareTo(TTools.parseInt(currentV[i],0), TTools.parseInt(comparableV[i],0));
			return 0;
		}
		return -1;
	}
	
	/**
	 * Rzuca wyjątkiem na temat dodawania kolumny
	 * @param ex Exception
	 * @param columnName Nazwa kolumny dodawanej do bazy
	 * @param tableName Nazwa tabeli
	 * @throws DbUpdateException Wyjątek
	 */
	protected void throwDbExceptionForAddingColumn(ESqlDbException ex,  String columnName, String tableName)
			throws DbUpdateException {
		
		// Prints the original exception and wraps it as the cause of a DbUpdateException naming
		// the column and table; this method never returns normally.
		ex.printStackTrace();
		throw new DbUpdateException( "Błąd przy dodawaniu kolumny: " + columnName + " do tabeli: " + tableName, ex);
	}
}
