/*
 * Reads, deletes and writes per-operator settings in the OperatorConfig table, and encodes
 * date-filter choices as semicolon-separated strings. Rows are keyed by operator id, the name of a
 * ParamGroup constant and a parameter name. The read and delete methods run their SQL through
 * TSqlDbNamedFactory with named parameters. When release is true, they give the resource back in a
 * finally block, so it is returned even if the query throws. Writing fills a Pos72OperatorConfig
 * record stamped with the current time and lets it store itself.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibOperatorConfig {

	/**
	 * Each constant's name becomes the first token of the string built by encodeFiltr.
	 */
	public enum SelectFiltrData {All, Today, LastDay, Beetwen, FromDate}
	
	/**
	 * The constant names, taken through toString, are what the paramGroup column holds, so
	 * renaming a constant changes which stored rows match.
	 */
	public enum ParamGroup {
		 userinteraface,
		selectDate,
		documentListColumn,
		documentColumn		
	}

	public static String readProfileConfigValue(ISqlDbResource sqlDbResource, int operatorId, ParamGroup paramGroup,
			String paramName, boolean release) throws ESqlDbException, UdrException {
		
		
		try {
			String sql = "select * from OperatorConfig " + 
					"where OperatorId = :dOperatorId and paramGroup=:dParamGroup and  paramName= :dparamName";
			
	
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("dOperatorId", operatorId));
			params.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup.toString()));
			params.add(TSqlDbNamedFactory.createParam("dParamName", paramName));


			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, params,
					null, false);

			// paramValue stays null when no row matches, so callers can tell a missing setting
			// from an empty one. When several rows match, their ParamValue strings are joined in
			// the order the query returns them: rows "ab" and "cd" give "abcd".
			String paramValue=null;
			while (iter.next()) {
				UdrStruct udrStruct = iter.getCurrentValue();
				if(paramValue==null)
					paramValue="";
				paramValue+=udrStruct.getFieldStringValue("ParamValue");
			}
			iter.close();

			return paramValue;
		} finally {

			if (release) {
				sqlDbResource.release();
			}
		}
	
	}

	public static void deleteProfileConfigValue(ISqlDbResource sqlDbResource, int operatorId, ParamGroup paramGroup,
			String paramName, boolean release) throws ESqlDbException, UdrException {
		
		try {
			String sql = "DELETE From OperatorConfig " + 
					"where OperatorId = :dOperatorId and paramGroup=:dParamGroup and  paramName= :dparamName";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("dOperatorId", operatorId));
			params.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup.toString()));
			params.add(TSqlDbNamedFactory.createParam("dParamName", paramName));

			TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", release);

		} finally {

			if (release) {
				sqlDbResource.release();
			}
		}
	
	}
	

	public static void writeOperatorConfig(ISqlDbResource con_, int operatorId, ParamGroup paramGroup,
			String paramName, int ordinal, String paramValue, boolean commit, boolean release) throws ESqlDbException {
		
		// commit and release are passed unchanged to store, which does the database work.
		Pos72OperatorConfig operatorConfig=new Pos72OperatorConfig();
		operatorConfig.setOperatorId(operatorId);
		operatorConfig.setParamGroup(paramGroup.toString());
		operatorConfig.setParamName(paramName);
		operatorConfig.setOrdinal(ordinal);
		operatorConfig.setParamValue(paramValue);
		operatorConfig.setLastUpdate(TDateTimeFactory.createDateTime());
		operatorConfig.store(commit, con_, release);
		
	}
	
	/**
	 * The result is the filter name, then its arguments, then ";Y" when saveFiltrData is set. For
	 * example, LastDay with 7 days and saving on gives "LastDay;7;Y", and Today with saving off
	 * gives "Today". Dates are written through IDateTime.toString.
	 */
	public static String encodeFiltr(SelectFiltrData selectFiltrData, Integer liczbaDni, IDateTime fromDate, 
			IDateTime toDate, boolean saveFiltrData) {
		String sep=";";

		String filtr;
		switch (selectFiltrData) {
		case All:
		case Today:
			 filtr=selectFiltrData.toString();
			 if(saveFiltrData)
				 filtr+=sep+"Y";
			 return filtr;
		
		case LastDay:
			if(liczbaDni!=null) {
				filtr=selectFiltrData.toString()+sep+liczbaDni;
				if(saveFiltrData)
					 filtr+=sep+"Y";
				 return filtr;
			}
			break;
			
		case FromDate:
			if(fromDate!=null) {
				filtr=selectFiltrData.toString()+sep+fromDate.toString();
				if(saveFiltrData)
					 filtr+=sep+"Y";
				 return filtr;
			}
			break;
		
		// Beetwen yields "Beetwen;from;to" and adds no ";Y" marker whatever saveFiltrData is.
		case Beetwen:
			if(fromDate!=null && toDate!=null) 
				return selectFiltrData.toString()+sep+fromDate.toString()+sep+toDate.toString();
			break;
		
		}
		
		
		// Reached when a filter lacks its required argument. The result is a plain "Today" with no
		// ";Y".
		return SelectFiltrData.Today.toString();	
	}

}
