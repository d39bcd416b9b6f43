package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrRowConverter;

/**
 * Obsługa tabeli 'dokpunkty'.<br>
 * Przekazania operacji punktowych.<br>
 */
public class TPcmDokPunkty {

	/**
	 * Definicja pól tabeli <em>dokpunkty</em>.
	 * @return lista pól definiujących dane<br>
	 */
	public static List<DbFactory.IFieldDefinition> getDokPunktyFields() {
		// Only SQL parameter types are given here, with no UdrStruct field types.
		List<DbFactory.IFieldDefinition> list= new ArrayList<DbFactory.IFieldDefinition>();
		list.add(DbFactory.getFieldDefinition("DokId", ISqlDbStatementBaseParam.ParamType.INTEGER));		
		list.add(DbFactory.getFieldDefinition("Typ", ISqlDbStatementBaseParam.ParamType.INTEGER));	
		list.add(DbFactory.getFieldDefinition("Kiedy", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		list.add(DbFactory.getFieldDefinition("Kwota", ISqlDbStatementBaseParam.ParamType.NUMBER));		
		
		return list;
	}
	
	/**
	 * Odczytuje punkty dokumentu z tabeli <em>dokpunkty</em>  
	 * na podstawie jego identyfikatora.<br>
	 *
	 * @param idDok identyfikator dokumentu<br>
	 * @param rs zasoby bazy danych<br>
	 * @param autoClose czy zwolnić zasoby bazy danych po odczycie<br>
	 * @return iterator wskazujący na operacje punktowe<br>
	 * @throws ESqlDbException<br>
	 */
	public static UdrClosableIterator selectAllDokPunktyByDokId(int idDok, 
			ISqlDbResource rs, boolean autoClose) 
		throws ESqlDbException {
		
		// Builds the statements and the row converter on the first call; later calls reuse them.
		init();
		
		boolean ok = false;
		try {
			
			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("DokId", idDok));
						
			// The parameter name DokId must match the :DokId placeholder built in init.
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rs, sqlSelectById, paramList, rc, autoClose);
			ok = true;
			return it;
			
		} finally {
			// When autoClose is true, rs is released by the iterator after reading, or here when the query throws.
			if (autoClose && !ok)
				rs.release();
		}		
	}
	
	private static List<DbFactory.IFieldDefinition> fields = null;
	private static String sqlSelect = null;
	private static String sqlSelectById = null;
	private static UdrRowConverter rc = null;
	
	private static void init() {
		// A non-null sqlSelect means the static members were already built.
		if (sqlSelect==null) {
			fields = getDokPunktyFields();
			// Index 5 of the generated statements is used as the base SELECT for DokPunkty.
			sqlSelect = DbFactory.getUpdateAndInsertString(fields, "DokPunkty")[5]; //sqlSelect
			
			sqlSelectById = sqlSelect + " WHERE DokId=:DokId";
			
			rc = DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fields, null);
		}
	}
	
}
