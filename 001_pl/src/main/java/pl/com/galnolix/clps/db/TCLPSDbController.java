/*
 * Keeps loyalty discount rules, message codes and parameters as flat name/value entries in three
 * configuration groups, and turns them back into nested structures by probing numbered keys until
 * one is missing. It also records a per-document balance row, finds documents that have no such
 * row yet, reads one document with its positions and coupons into a structure, and rewrites
 * customer card rows. Every operation first takes a database resource from getResource, which
 * refuses to work while the connection flag is false. Writers share one pattern: start a
 * transaction, delete or overwrite, commit, roll back on a caught exception, and release the
 * resource in finally. The constructor connects and then starts a reconnect thread; close stops
 * that thread before closing the database.
 */
package pl.com.galnolix.clps.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Connection;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements ICLPSDbController over a single ISqlDatabase held in the database field. The
 * reconnect thread receives this controller, which gives it access to the package-private
 * isConnectionValid, reconnect and isThreadEnds.
 */
class TCLPSDbController implements ICLPSDbController 
{
	/**
	 * Started at the end of the constructor and joined in close.
	 */
	Thread watekReConnect = null;		// Wątek monitorujący połączenie z bazą i ponawiający połączenie
	private String Drivers;
	private String connectString;
	private String DllPath;
	private String SerialNo;
	private String NazwaUzytkownika;
	private int locMaxCursors;
	/**
	 * Static, so every instance shares one journal, and getLog returns whichever journal the most
	 * recent constructor stored.
	 */
	private static IEventJournal locEventJournal;

	/**
	 * database
	 *
	 * W tej bazie zlapane przerwy sa przechwytywane i jest robiona próba ponownego połączenia
	 */
	private ISqlDatabase database = null;
	/**
	 * Fourteen-character pattern with no separators (year, month, day, hour, minute, second), used
	 * both to write the Date entries and to parse them back.
	 */
	private final String formatDaty = "yyyyMMddHHmmss";
	// grupa
	private final String ParGrupa = "PcPos7Loyalty";
	private final String ParGrupa_MSG = ParGrupa+"|"+"Msg";
	private final String ParGrupa_PARAM = ParGrupa+"|"+"PARAM";
	private final String ParNazwaData = "Date";
	private final String ParNazwaErrorCode = "ErrorCode";
	private final String ParNazwaErrorDesc = "ErrorDesc";
	/**
	 * Rule entries are named Rule_0, Rule_1 and so on, and rule i's thresholds are Rule_i_T_0,
	 * Rule_i_T_1 and so on. The readers stop at the first missing index, so the indexes must run
	 * without gaps from 0.
	 */
	private final String ParNazwaRule_ = "Rule_";
	/**
	 * Message entries are named MessageRule_0, MessageRule_1 and so on, and are read back with the
	 * same stop-at-first-gap rule.
	 */
	private final String ParNazwaMsg_ = "MessageRule_";
	
	/**
	 * Marker text written in place of a null identifier or amount; the decoders compare it
	 * ignoring case.
	 */
	private final String locNULL="<null>";
	
	/**
	 * Supplies null identifiers and identifiers built from integers for product ids, query results
	 * and createIdentifier.
	 */
	private IUdrIdFactory locIdFactory=null;
	
	/**
	 * The queries treat these two types as "already processed", and balanceWrite deletes exactly
	 * these two types before it writes a new row.
	 */
	private final int DokPunktyType_OK=2; // Dokument się powiódł
	private final int DokPunktyType_Err=3; // Dokument się nie powiódł
	/**
	 * Cleared at the start of connectDb and set only after the new database object exists, so
	 * getResource rejects callers while a connect attempt is failing.
	 */
	private boolean locConnectionOK=false;
	/**
	 * Stop flag for the reconnect thread; it is read and written only through the synchronized
	 * accessors.
	 */
	private boolean ends=false;

	/**
	 * Checks the connection flag once, then polls the database every 10 ms until it hands out a
	 * resource. Out-of-resource and interrupt exceptions are caught and the loop continues, so the
	 * call waits as long as no resource frees up. Because the method is synchronized on the
	 * controller, a caller waiting here also blocks other callers of getResource, isThreadEnds and
	 * setThreadEnds.
	 */
	synchronized ISqlDbResource getResource() throws EDbCLPSControllerException 
	{
		ISqlDbResource result=null;
		if (locConnectionOK==false) throw new EDbCLPSControllerException("Brak połączenia z bazą");
		for(;result==null;)
		{
			try 
			{
				Thread.sleep(10);
				try
				{
					result = database.getSingleResource();
				}
				catch (SqlDbOutOfResourcesException e) 
				{
				}
			} catch (InterruptedException e) 
			{
			}
		}
		return result;
	}
	

	/**
	 * Trims every string argument outside the try block, so a null argument raises
	 * NullPointerException unwrapped. It then loads the native library from DllPath, loads the
	 * driver class by name and connects. A missing driver class, any Exception and an
	 * UnsatisfiedLinkError from the native load are each wrapped in EDbCLPSControllerException.
	 * The reconnect thread is started only after the connect succeeds.
	 */
	public TCLPSDbController(IEventJournal locEventJournal,
			String locDrivers, 
			String locConnectString, 
			String locNazwaUzytkownika, 
			String locDllPath,
			String locSerialNo,
			int locMaxCursors,
			IUdrIdFactory locIdFactory)throws EDbCLPSControllerException 
	{
		this.locIdFactory=locIdFactory;
		
		Drivers=locDrivers.trim();
		connectString=locConnectString.trim();
		DllPath=locDllPath.trim();
		SerialNo=locSerialNo.trim();
		NazwaUzytkownika=locNazwaUzytkownika.trim();
		this.locMaxCursors=locMaxCursors; 
		// Overwrites the shared static journal, so getLog serves this instance's journal from now
		// on.
		TCLPSDbController.locEventJournal=locEventJournal;
		try 
		{
			Pcm72Connection.loadLibrary(DllPath, TCLPSDbController.locEventJournal); 
			// Loads the JDBC driver class so that it can register itself with DriverManager before
			// connectDb asks for a connection.
			Class.forName(Drivers);
	   		connectDb();
		} catch (ClassNotFoundException e) 
		{
			throw new EDbCLPSControllerException("[TCLPSDbController:<init>] Brak biblioteki do połączenia z bazą danych."
					+"Driver:"+Drivers
					+".Otrzymany błąd:"+e.getMessage(),e);
		}
		catch (Exception e) 
		{
			throw new EDbCLPSControllerException("[TCLPSDbController:<init>] Błąd podczas łączenia z bazą."+e.getMessage(), e);
		}
		catch (UnsatisfiedLinkError e) 
		{
			throw new EDbCLPSControllerException("[TCLPSDbController:<init>] Błąd podczas łączenia z bazą."+e.getMessage(), e);
		}
		// The value 15 is passed on to TCLPSRunReConnect unchanged; this class does not read it.
		this.watekReConnect = new Thread(new TCLPSRunReConnect(this, 15));
		watekReConnect.start();
	}
	/**
	 * podłaczenie do bazy przy wymodzie ze stanu awarii lub na starcie.
	 */
	private void connectDb() throws SQLException 
	{
		locConnectionOK=false;
		database=TSqlDbFactory.createDb(Pcm72Connection.getConnection(connectString, NazwaUzytkownika, SerialNo),
									locMaxCursors, "[CLPS_DB]",2, null);
		locConnectionOK=true;
	}
	
	@Override
	public void close() 
	{
		// Sets the stop flag, waits for the reconnect thread, and only then closes the database.
		setThreadEnds(true);
		try 
		{
			if (watekReConnect != null) this.watekReConnect.join();
		} 
		catch (InterruptedException e) 
		{
		}			
		if (database != null) database.close();
	}	

	@SuppressWarnings("deprecation")
	@Override
	public UdrStruct discountsRead() throws EDbCLPSControllerException , EDbCLPSObjectNotFoundException
	{
		// Rebuilds the structure that discountsWrite stores. First it reads the header entries
		// Date, ErrorCode and ErrorDesc; a missing one raises EDbCLPSObjectNotFoundException. Then
		// it reads the Rule_i entries, decodes each into a struct with its thresholds under
		// ThresholdList, and puts them all under Rules. The output field names Data, ErrorCode and
		// ErrorDescription match what discountsWrite reads, so a structure survives a write
		// followed by a read. Each read is given a resource from a new getResource call.
		ISqlDbResource rc=getResource();
		TBasicUdrStruct result=new TBasicUdrStruct();
		try 
		{
			String strValue;
			try 
			{
				strValue=TDbLib.configValueRead(rc, ParGrupa, ParNazwaData);
			}
			catch (EDbCLPSObjectNotFoundException e) 
			{
				throw new 	EDbCLPSObjectNotFoundException("[TCLPSDbController:discountsRead]Brak reguł rabatowych w bazie",e);
			}
			
			rc=getResource();
			String strErrorCode;
			try 
			{
				strErrorCode=TDbLib.configValueRead(rc, ParGrupa, ParNazwaErrorCode);
			}
			catch (EDbCLPSObjectNotFoundException e) 
			{
				throw new 	EDbCLPSObjectNotFoundException("[TCLPSDbController:discountsRead]Brak reguł rabatowych w bazie",e);
			}
			
			rc=getResource();
			String strErrorDesc;
			try 
			{
				strErrorDesc=TDbLib.configValueRead(rc, ParGrupa, ParNazwaErrorDesc);
			}
			catch (EDbCLPSObjectNotFoundException e) 
			{
				throw new 	EDbCLPSObjectNotFoundException("[TCLPSDbController:discountsRead]Brak reguł rabatowych w bazie",e);
			}
			// An unparsable Date raises EInvalidDateTimeException, which is wrapped below. A
			// non-numeric ErrorCode makes new BigDecimal throw NumberFormatException, which is
			// unchecked and passes through unwrapped.
			IDateTime d=TDateTimeFactory.createDateTime(formatDaty, strValue);
			result.addDateValue("Data", new Date(d.getTime().getTime()));
			result.addBigDecimalValue("ErrorCode", new BigDecimal(strErrorCode));
			result.addStringValue("ErrorDescription", new String(strErrorDesc));
			
			int i;

			TBaseUdrTable tableReguły=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				
			i=0;
			// Probes Rule_0, Rule_1 and so on until configValueRead reports not found. For
			// example, with Rule_0 and Rule_1 stored, two rules are read and the miss on Rule_2
			// ends the loop.
			for(;;)
			{
				String ruleName=ParNazwaRule_+i;
				try 
				{
					strValue=TDbLib.configValueRead(getResource(), ParGrupa, ruleName);
				}
				catch (EDbCLPSObjectNotFoundException e) 
				{
					break;
				}
				TBasicUdrStruct regułaRabatowa = dekodujReguleRabatowa(strValue);
					
				int j=0;
				TBaseUdrTable tableProgi=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				// Probes thresholds the same way. ThresholdList is attached when the first miss
				// occurs, so a rule with no thresholds still gets an empty table.
				for(;;)
				{
					String strTValue=ruleName+"_T_"+j;
					try 
					{
						strValue=TDbLib.configValueRead(getResource(), ParGrupa, strTValue);
					} 
					catch (EDbCLPSObjectNotFoundException e)
					{
						regułaRabatowa.addTableValue("ThresholdList", tableProgi);
						break;
					}
					j++;
					tableProgi.addElement(dekodujWartosciProgowe(strValue));
				}
				i++;
				tableReguły.addElement(regułaRabatowa);
			}
			
			result.addTableValue("Rules", tableReguły);
		} catch (EInvalidDateTimeException e)
		{
			throw new 	EDbCLPSControllerException("[discountsRead]Błąd odczytu reguł rabatowych z bazy",e); 
		} catch (UdrException e)
		{
			throw new 	EDbCLPSControllerException("[discountsRead]Błąd odczytu reguł rabatowych z bazy",e); 
		}
		return result;
	}

	/**
	 * Parses name:value segments separated by '|' into a rule struct. There must be exactly eleven
	 * segments, and each of the eleven known names must appear; names match ignoring case, and any
	 * other name throws. A repeated name leaves some other name missing, so the final check
	 * rejects it.
	 */
	private TBasicUdrStruct dekodujReguleRabatowa(String locStrValue) throws EDbCLPSControllerException
	{
		String s = locStrValue;
		// split takes a regular expression, hence the escaped '|'. A value that itself contains
		// '|' adds a segment and fails the count of eleven.
		String[] strParametry = s.split("\\|");
		if (strParametry.length!=11)
		{
			throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych:"+s);
		}		
		
		String[] param;
		BigDecimal ruleId=null;
		String Name=null;
		String Scope=null;
		String Type=null;
		String DiscountType=null;
		Boolean IsCross=null;
		String TriggerProductCode=null;
		String DiscountedProductCode=null;
		UdrIdentifier TriggerProductId=null;
		UdrIdentifier DiscountedProductId=null;
		BigDecimal Priority=null;
		

		boolean liczbaReguł=false;
		boolean liczbaReguł_name=false;
		boolean liczbaReguł_Scope=false;
		boolean liczbaReguł_Type=false;
		boolean liczbaReguł_DiscountType=false;
		boolean liczbaReguł_IsCross=false;
		boolean liczbaReguł_TriggerProductCode=false;
		boolean liczbaReguł_DiscountedProductCode=false;
		boolean liczbaReguł_TriggerProductId=false;
		boolean liczbaReguł_DiscountedProductId=false;
		boolean liczbaReguł_Priority=false;
			
		for(int i=0; i<strParametry.length;i++)
		{
			// split drops trailing empty strings, so "name:" gives one element and is stored as an
			// empty string. "name:A:B" keeps only "A". The segment ":" gives no elements and fails
			// the length check. An empty segment gives one empty name and ends in the unknown-name
			// error.
			param = strParametry[i].split(":");
			if (param.length<1)
			{
				throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych. Błędny parametr:"+locStrValue+"["+strParametry[i]+"]");
			}
			if (param[0].compareToIgnoreCase("name")==0)
			{
				if (param.length==1)
					Name=new String("");
				else
					Name=new String(param[1]);
				liczbaReguł_name=true;
			}
			else if (param[0].compareToIgnoreCase("discountedProductCode")==0)
			{
				if (param.length==1)
					DiscountedProductCode=new String("");
				else
					DiscountedProductCode=new String(param[1]);
				liczbaReguł_DiscountedProductCode=true;
			}
			else if (param[0].compareToIgnoreCase("type")==0)
			{
				if (param.length==1)
					Type=new String("");
				else
					Type=new String(param[1]);
				liczbaReguł_Type=true;
			}
			else if (param[0].compareToIgnoreCase("discountType")==0)
			{
				if (param.length==1)
					DiscountType=new String("");
				else
					DiscountType=new String(param[1]);
				liczbaReguł_DiscountType=true;
			}
			else if (param[0].compareToIgnoreCase("scope")==0)
			{
				if (param.length==1)
					Scope=new String("");
				else
					Scope=new String(param[1]);
				liczbaReguł_Scope=true;
			}
			else if (param[0].compareToIgnoreCase("triggerProductCode")==0)
			{
				if (param.length==1)
					TriggerProductCode=new String("");
				else
					TriggerProductCode=new String(param[1]);
				liczbaReguł_TriggerProductCode=true;
			}
			else if (param[0].compareToIgnoreCase("isCross")==0)
			{	// isCross:false
				// Requires exactly name and value. Any value other than "true" (ignoring case)
				// gives false, so "isCross:yes" becomes false, and "isCross:" throws.
				if (param.length!=2)
				{
					throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych. Błędny parametr:["
							+strParametry[i]+"]");
				}
				if (param[1].compareToIgnoreCase("true")==0) IsCross=new Boolean(true);
				else IsCross=new Boolean(false);
				liczbaReguł_IsCross=true;
			}
			else if (param[0].compareToIgnoreCase("ruleId")==0)
			{
				if (param.length!=2)
				{
					throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych. Błędny parametr:["
							+strParametry[i]+"]");
				}
					// A non-numeric id makes new BigDecimal throw an unchecked
					// NumberFormatException, which no catch here converts.
					ruleId=new BigDecimal(param[1]);
				liczbaReguł=true;
			}
			else if (param[0].compareToIgnoreCase("priority")==0)
			{
				if (param.length!=2)
				{
					throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych. Błędny parametr:["
							+strParametry[i]+"]");
				}
				Priority=new BigDecimal(param[1]);
				liczbaReguł_Priority=true;
			}
			else if (param[0].compareToIgnoreCase("triggerProductId")==0)
			{
				// An empty value or the null marker gives a null identifier. Any other value must
				// parse as an Integer, or NumberFormatException is thrown.
				if (param.length==1)
					TriggerProductId=createNullIdentifier();
				else
				{
					if (param[1].compareToIgnoreCase(locNULL)==0)
						TriggerProductId=createNullIdentifier();
					else
						TriggerProductId=locIdFactory.createFromInt(new Integer(param[1]));
				}
				liczbaReguł_TriggerProductId=true;
			}
			else if (param[0].compareToIgnoreCase("discountedProductId")==0)
			{
				if (param.length==1)
					DiscountedProductId=createNullIdentifier();
				else
				{
					if (param[1].compareToIgnoreCase(locNULL)==0) 
						DiscountedProductId=createNullIdentifier();
					else
						DiscountedProductId=locIdFactory.createFromInt(new Integer(param[1]));
				}
				liczbaReguł_DiscountedProductId=true;
			}
			else
			{
				throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych. Nieznana nazwa parametru ["+param[0]+"]");
			}
		}
		// Builds the struct only when all eleven flags are set; otherwise the exception after the
		// block reports the whole input text.
		if ((liczbaReguł_DiscountedProductCode==true) && 
			(liczbaReguł_DiscountType==true) &&
			(liczbaReguł_IsCross==true) &&
			(liczbaReguł_name==true) &&
			(liczbaReguł_Priority==true) &&
			(liczbaReguł==true) &&
			(liczbaReguł_Scope==true) &&
			(liczbaReguł_TriggerProductCode==true) &&
			(liczbaReguł_Type==true) &&
			(liczbaReguł_TriggerProductId==true) &&
			(liczbaReguł_DiscountedProductId==true))
		{
			TBasicUdrStruct result = new TBasicUdrStruct();
			
			result.addBigDecimalValue("RuleId", ruleId);
			result.addStringValue("Name", Name);
			result.addStringValue("Scope", Scope);
			result.addStringValue("Type", Type);
			result.addStringValue("DiscountType", DiscountType);
			result.addBooleanValue("IsCross", IsCross);
			result.addStringValue("TriggerProductCode", TriggerProductCode);
			result.addStringValue("DiscountedProductCode", DiscountedProductCode);
			result.addIdentifierValue("TriggerProductId", TriggerProductId);
			result.addIdentifierValue("DiscountedProductId", DiscountedProductId);
			result.addBigDecimalValue("Priority", Priority);
			
			return result;
		}
		throw new EDbCLPSControllerException("[TCLPSDbController:dekodujReguleRabatowa]Błąd przy parsowaniu reguł rabatowych. Nie ma wszystkich parametrów:"+locStrValue);
	}


	/**
	 * Parses exactly three segments, value, from and to, each written as name:value; the null
	 * marker maps to a null BigDecimal. For example, "value:5.00|from:<null>|to:100" gives
	 * DiscountValue 5.00, FromValue null and ToValue 100.
	 */
	private UdrStruct dekodujWartosciProgowe(String locStrValue) throws EDbCLPSControllerException
	{
		String s = locStrValue;
		String[] strParametry = s.split("\\|");
		if (strParametry.length!=3)
		{
			throw new EDbCLPSControllerException("[TCLPSThresholdType:discountsRead]Błąd przy parsowaniu warunków progowych:"+s); 
		}		
		String[] param;
		BigDecimal DiscountValue=null;
		BigDecimal FromValue=null;
		BigDecimal ToValue=null;
		boolean Value=false;
		boolean From=false;
		boolean To=false;

		for(int i=0; i<strParametry.length;i++)
		{
			param = strParametry[i].split(":");
			// Exactly two parts are required, so "from:" (one part after split) and "to:1:2"
			// (three parts) both throw.
			if (param.length!=2)
			{
				throw new EDbCLPSControllerException("[TCLPSDbController:dekodujWartosciProgowe]Błąd przy parsowaniu warunków progowych."
						+"Błędny parametr:"+locStrValue+"["+strParametry[i]+"]");
			}
			if (param[0].compareToIgnoreCase("value")==0)
			{	// Value:p.p
				if (isNull(param[1])==true)
					DiscountValue=null;
				else
					DiscountValue=new BigDecimal(param[1]);
				Value=true;
			}
			else if (param[0].compareToIgnoreCase("from")==0)
			{	// From:p.p
				if (isNull(param[1]))
					FromValue=null;
				else
					FromValue=new BigDecimal(param[1]);
				From=true;
			}
			else if (param[0].compareToIgnoreCase("to")==0)
			{	// To:p.p
				if (isNull(param[1]))
					ToValue=null;
				else
					ToValue=new BigDecimal(param[1]);
				To=true;
			}
			else
			{
				throw new EDbCLPSControllerException("[TCLPSDbController:dekodujWartosciProgowe]Błąd przy parsowaniu warunków progowych:Nieznana nazwa parametru ["+param[0]+"]");
			}
		}
		if ((From==true) &&
			(To==true) &&
			(Value==true))
		{
			TBasicUdrStruct result=new TBasicUdrStruct();
			result.addBigDecimalValue("FromValue", FromValue);
			result.addBigDecimalValue("ToValue", ToValue);
			result.addBigDecimalValue("DiscountValue", DiscountValue);
			return result;
		}
		throw new EDbCLPSControllerException("[TCLPSDbController:dekodujWartosciProgowe]Błąd przy parsowaniu warunków progowych.Nie ma wszystkich parametrów:"+locStrValue);
	}


	/**
	 * Replaces the whole ParGrupa group in one transaction: it deletes the group, writes the three
	 * header entries, and then, for the rule at table position i, writes Rule_i and its thresholds
	 * Rule_i_T_j in the text formats the decoders accept. Keys are numbered from 0 by table
	 * position, so they have no gaps for the read loops. A UdrException from a missing field rolls
	 * back and is rethrown wrapped with an empty message.
	 */
	@Override
	public void discountsWrite(UdrStruct locRules) throws EDbCLPSControllerException, EDbCLPSNoneTransactionException
	{
		ISqlDbResource rc=getResource();
		try {
			locStartTransaction(rc);
			
			// Deleting first matters because the readers probe until a gap. For example, after
			// three rules are written over an old set of four, an old Rule_3 left in place would
			// be read back as a fourth rule.
			TDbLib.configDelete(rc, ParGrupa);
			
			TDbLib.configValueWrite(rc, ParGrupa, ParNazwaData, 
						TDateTimeFactory.createDateTime(
								locRules.getFieldDateValue("Data").getTime())
								.toStringFormatted(formatDaty)); // Data
			TDbLib.configValueWrite(rc, ParGrupa, ParNazwaErrorCode, locRules.getFieldBigDecimalValue("ErrorCode").toString()); // ErrorCode
			TDbLib.configValueWrite(rc, ParGrupa, ParNazwaErrorDesc, locRules.getFieldStringValue("ErrorDescription")); // ErrorDesc
			
			UdrTable tbeside = locRules.getFieldTableValue("Rules");
			
			for (int i=0;i<tbeside.getCount();i++)
			{
				UdrStruct UdrRule = (UdrStruct) tbeside.getValue(i);
				
				BigDecimal ruleId=UdrRule.getFieldBigDecimalValue("RuleId");
				String Name=UdrRule.getFieldStringValue("Name");
				String Scope=UdrRule.getFieldStringValue("Scope");
				String Type=UdrRule.getFieldStringValue("Type");
				String DiscountType=UdrRule.getFieldStringValue("DiscountType");
				Boolean IsCross=UdrRule.getFieldBooleanValue("IsCross");
				String TriggerProductCode=UdrRule.getFieldStringValue("TriggerProductCode");
				String DiscountedProductCode=UdrRule.getFieldStringValue("DiscountedProductCode");
				
				BigDecimal Priority=UdrRule.getFieldBigDecimalValue("Priority");
				
				// A rule without these identifiers gets null identifiers, which are written as the
				// null marker and decode back to null identifiers.
				UdrIdentifier TriggerProductId=createNullIdentifier();
				UdrIdentifier DiscountedProductId=createNullIdentifier();
				try
				{
					TriggerProductId=UdrRule.getFieldIdentifierValue("TriggerProductId");
				} catch (UdrException e) { 	TriggerProductId=createNullIdentifier();}
				try
				{
					DiscountedProductId=UdrRule.getFieldIdentifierValue("DiscountedProductId");
				} 
				catch (UdrException e) 
				{ 	DiscountedProductId=createNullIdentifier();}
				
				// The segment order does not matter to the decoder. Values must not contain '|' or
				// ':', because the decoder splits on both.
				String k=new String("");
				k+="name:"+Name;
				k+="|discountedProductCode:"+DiscountedProductCode;
				k+="|type:"+Type;
				k+="|discountType:"+DiscountType;
				k+="|scope:"+Scope;
				k+="|triggerProductCode:"+TriggerProductCode;
				k+="|isCross:"+(IsCross.booleanValue()?"true":"false");
				k+="|ruleId:"+ruleId.toString();
				k+="|priority:"+Priority.toString();
				k+="|triggerProductId:";
				k+=(TriggerProductId.isNull()?locNULL:TriggerProductId.toString());
				k+="|discountedProductId:";
				k+=(DiscountedProductId.isNull()?locNULL:DiscountedProductId.toString());
				
				String ruleName=ParNazwaRule_+i;
				TDbLib.configValueWrite(rc, ParGrupa, ruleName, k);
				
				UdrTable tablica=(UdrTable) UdrRule.getFieldTableValue("ThresholdList");
				for(int j=0;j<tablica.getCount();j++)
				{
					UdrStruct next = (UdrStruct) tablica.getValue(j);

					BigDecimal FromValue=next.getFieldBigDecimalValue("FromValue");
					BigDecimal DiscountValue=next.getFieldBigDecimalValue("DiscountValue");
					// ToValue is optional; if it is absent or null, the marker is written. A
					// missing FromValue or DiscountValue raises UdrException and rolls back the
					// transaction.
					BigDecimal ToValue=null;
					try
					{
						ToValue=next.getFieldBigDecimalValue("ToValue");
					} catch (UdrException e) 
					{ 	ToValue=null;}
					
					String m=new String("");
					m+="value:";
					m+=(DiscountValue==null?locNULL:DiscountValue.toString());
					m+="|from:";
					m+=(FromValue==null?locNULL:FromValue.toString());
					m+="|to:";
					m+=(ToValue==null?locNULL:ToValue.toString());
					
					String w=ruleName+"_T_"+j;
					TDbLib.configValueWrite(rc, ParGrupa, w, m);
				}
			}
			locCommitTransaction(rc);
		} catch (EDbCLPSControllerException e) 
		{
			// On failure the partial writes are rolled back, so the group keeps its previous
			// rules.
			locRollbackTransaction(rc);
			throw e;
		} 
		catch (UdrException e) 
		{
			locRollbackTransaction(rc);
			// The wrapper carries an empty message; the UdrException is kept only as its cause.
			throw new EDbCLPSControllerException("",e);
		} finally
		{
			// Runs after a commit, after a rollback-and-rethrow, and on unchecked exceptions, so
			// the resource is released on every path out of the try.
			rc.release();
		}
	}

	/**
	 * Gives other classes in the package access to the shared journal.
	 */
	static IEventJournal getLog()
	{
		return locEventJournal;
	}
	/**
	 * Converts SqlDbNoneTransactionException into the EDbCLPSNoneTransactionException that the
	 * public writers declare. An out-of-resources error is only printed, and the method returns as
	 * if the transaction had started.
	 */
	private void locStartTransaction(ISqlDbResource locRC) throws EDbCLPSNoneTransactionException 
	{
		try 
		{
			locRC.startTransaction();
		} catch (SqlDbNoneTransactionException e) 
		{
			throw new EDbCLPSNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * SQL and out-of-resource errors are printed and not rethrown, so the calling writer goes on
	 * to release the resource and returns normally.
	 */
	private void locCommitTransaction(ISqlDbResource locRC)
	{
		try 
		{
			locRC.commitTransaction();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Prints errors the same way, so the original exception the caller is about to rethrow is not
	 * replaced.
	 */
	private void locRollbackTransaction(ISqlDbResource locRC)
	{
		try 
		{
			locRC.rollbackTransaction();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares with the marker ignoring case, so "<NULL>" also counts as null. A null argument
	 * makes compareToIgnoreCase throw NullPointerException.
	 */
	private boolean isNull(String s)
	{
		if (locNULL.compareToIgnoreCase(s)==0) return true;
		else return false;
	}
	
	/**
	 * Removes every entry of the discount group inside its own transaction and releases the
	 * resource in finally.
	 */
	@Override
	public void discountsDelete() throws EDbCLPSControllerException, EDbCLPSNoneTransactionException
	{
		ISqlDbResource rc=getResource();
		try {
			locStartTransaction(rc);
			
			TDbLib.configDelete(rc, ParGrupa);
			
			locCommitTransaction(rc);
		} catch (EDbCLPSControllerException e) 
		{
			locRollbackTransaction(rc);
			throw e;
		} 
		finally
		{
			rc.release();
		}
			
	}
	
	/**
	 * Inside one transaction, deletes the document's earlier rows of type 2 and type 3 and then
	 * writes one new row. Status true selects type 2 and false selects type 3, and the row also
	 * gets the database server's time and Value. Because of the delete, a repeated call for the
	 * same document does not leave the earlier row of either type.
	 */
	@Override
	public void balanceWrite(UdrStruct dokPunkty)
			throws EDbCLPSControllerException, EDbCLPSNoneTransactionException {
		ISqlDbResource rc=getResource();
		int type;
		try
		{
			locStartTransaction(rc);
			
			UdrIdentifier dokId = dokPunkty.getFieldIdentifierValue("DocId");
			
			//usuwanie starych zapisów dla danego dokumentu
			String sql="Delete From DokPunkty Where DokId="+dokId.toString()+" And Typ In ("+DokPunktyType_Err+","+DokPunktyType_OK+")";
			// The document id goes into the delete text as it prints, and the constants give "Typ
			// In (3,2)".
			TDbLib.udrDelete(rc, dokId, sql, "DocId");
			
			// 2 - dokument OK, 3 - dokument nie powiódł się
			if (dokPunkty.getFieldBooleanValue("Status")==true) type=DokPunktyType_OK;
			else type=DokPunktyType_Err;
			
			// The time comes from the database server, not the local clock, so it lines up with
			// the Zmiana values the lookup queries compare.
			TDbLib.balanceWrite(rc, dokId, type, TDbLib.getServerTime(rc), TNumbersFactory.createNumber(dokPunkty.getFieldBigDecimalValue("Value")), locIdFactory);
			
			locCommitTransaction(rc);
		} catch (EDbCLPSControllerException e) 
		{
			locRollbackTransaction(rc);
			throw e;
		} 
		catch (UdrException e) 
		{
			locRollbackTransaction(rc);
			// A UdrException from reading DocId, Status or Value rolls back; the new exception
			// does not keep it as a cause.
			throw new EDbCLPSControllerException("[TCLPSDbController:balanceWrite]Błąd przy pobieraniu danych do zapisu");
		} 
		finally
		{
			rc.release();
		}
	}
	
	/**
	 * Returns the earliest document, ordered by Dok.Zmiana ascending, that has TypDok=21, a
	 * TekstDok row with Znaczenie=33 and no DokPunkty row of type 2 or 3. The two dates are passed
	 * in order to a query whose placeholders are Zmiana<=? and then Zmiana>=?. The first date is
	 * server time minus minPrzedZamknieciem minutes; for example, 5 minutes moves it 300000 ms
	 * earlier. The minutes are multiplied as an int, so values above 35791 overflow before the
	 * subtraction.
	 */
	@Override
	public UdrIdentifier documentIdNotSendToLoyaltyServer(int minPrzedZamknieciem, IDateTime teraz)
			throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException 
	{
	// Dokument się udał jeżeli w DokPunkty ma Typ==2
	// Dokument się nie udał jeżeli w DokPunkty ma Typ==3
		
		ISqlDbResource rc=getResource();
		IDateTime param1_do_daty_zakupu = TDateTimeFactory.createDateTime(TDbLib.getServerTime(rc).getTime().getTime()-minPrzedZamknieciem*60000);
		String locSql=
								"Select Dok.DokId From Dok Join TekstDok on Dok.DokID=TekstDok.DokID "+
								"Where Dok.Zmiana<=? And Dok.Zmiana>=? And TekstDok.Znaczenie=33 And "+
								"Dok.TypDok=21 And "+ 
								"Dok.DokId Not In (Select DokId From DokPunkty Where Typ in (2,3)) Order by Dok.Zmiana ASC";
				
		UdrIdentifier locDokId = TDbLib.finedIDFromDate(rc, locSql, param1_do_daty_zakupu, teraz, locIdFactory);
		return locDokId;
	}
	/**
	 * Applies the same document filter as the search above to one id, without a date window, and
	 * releases the resource in finally.
	 */
	@Override
	public boolean documentCanBeSendToLoyaltyServer(UdrIdentifier documentId)
			throws EDbCLPSControllerException
	{
		ISqlDbResource rc=getResource();
		String sql="Select Dok.DokId From Dok Join TekstDok on Dok.DokID=TekstDok.DokID "+
			"Where Dok.DokId=? And TekstDok.Znaczenie=33 And Dok.TypDok=21 And Dok.DokId Not In (Select DokId From DokPunkty Where Typ in (2,3))";
		try 
		{
			return TDbLib.checkObjectById(rc, sql, documentId, "Dok");
		} 
		finally
		{
			rc.release();
		}
	}
	/**
	 * Reads one document as several rows: its header joined to its DokKasa row, each position with
	 * its product code, and the text with Znaczenie=33. A subquery adds the Znaczenie=25 text as
	 * KuponRabatowy. The converter folds these rows into a single struct, and groupCode is applied
	 * only to the coupon lines it creates.
	 */
	@Override
	public UdrStruct documentReadForLoyaltyServerById(UdrIdentifier documentId, String groupCode)
		throws EDbCLPSControllerException
	{
		ISqlDbResource rc=getResource();
		String sql=new String(
					"Select "+
					"K.KasaId as KKASAID, "+
					"D.DokId As DDOKID,"+
					"D.Uzid As DUZID, "+
					"D.Razem As DRAZEM,"+
					"D.Kwota3 As DKWOTA3, "+
					"D.Data as DDATA, "+
					"D.Param3 as DPARAM3,"+
					"P.CenaPrzedRab As PCENAPRZEDRAB,"+
					"P.CenaPoRab As PCENAPORAB,"+
					"P.Stawka As PSTAWKA,"+
					"P.IloscPlus As PILOSCPLUS,"+
					"P.IloscMinus As PILOSCMINUS,"+
					"T.Kod As TKOD,"+
					"TD.Tekst AS TDTEKST,"+
					"(Select Tekst From TekstDok Where DokId=") ;
					// The id appears twice in the text, once in the coupon subquery and once in
					// the outer filter; both must refer to the same document.
					sql=sql+
					documentId.toString()+ 
					" And Znaczenie=25) As KuponRabatowy  "+
					" From Dok D Join DokKasa K On D.DokID=K.DokID ";
					
				// The LEFT OUTER joins keep a document with no positions as one row with null
				// position columns, which the converter skips.
				sql=sql+
				"LEFT OUTER "+
				"Join PozDok P On P.DokId=D.DokId"+
				" Left Outer Join Towar T On P.TowId=T.TowId "+
				"Join TekstDok TD on D.DokID=TD.DokId "+
				" Where TD.Znaczenie=33 And D.DokId="+documentId.toString();

		UdrStruct locObjekt = TDbLib.udrReadById(rc,sql, new TDocumentUdrVerticalConvert(groupCode), "Brak dokumentu o podanym Id");
		return locObjekt;
	}
	
	/**
	 * A null Long gives a null identifier. Otherwise the value is narrowed with intValue, so
	 * values outside the int range wrap; for example, 4294967297L becomes 1.
	 */
	@Override
	public UdrIdentifier createIdentifier(Long id)
	{
		if (id==null) return locIdFactory.createNullIdentifier();
		return locIdFactory.createFromInt(id.intValue()); 
	}
	
	/**
	 * Mirrors discountsRead for the Msg group. It reads the header entries under the field names
	 * Date, ErrorCode and ErrorDesc, then decodes MessageRule_0, MessageRule_1 and so on into the
	 * Messages table, stopping at the first missing index. These names match what messagesWrite
	 * reads, so a structure survives a write followed by a read.
	 */
	@Override
	public UdrStruct messagesRead() 
			throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException
	{
		ISqlDbResource rc=getResource();
		TBasicUdrStruct result=new TBasicUdrStruct();
		try 
		{
			String strValue;
			try 
			{
				strValue=TDbLib.configValueRead(rc, ParGrupa_MSG, ParNazwaData);
			}
			catch (EDbCLPSObjectNotFoundException e) 
			{
				throw new 	EDbCLPSObjectNotFoundException("[TCLPSDbController:messagesRead]Brak kodów informacji w bazie",e);
			}
			
			rc=getResource();
			String strErrorCode;
			try 
			{
				strErrorCode=TDbLib.configValueRead(rc, ParGrupa_MSG, ParNazwaErrorCode);
			}
			catch (EDbCLPSObjectNotFoundException e) 
			{
				throw new 	EDbCLPSObjectNotFoundException("[TCLPSDbController:messagesRead]Brak kodów informacji w bazie",e);
			}
			
			rc=getResource();
			String strErrorDesc;
			try 
			{
				strErrorDesc=TDbLib.configValueRead(rc, ParGrupa_MSG, ParNazwaErrorDesc);
			}
			catch (EDbCLPSObjectNotFoundException e) 
			{
				throw new 	EDbCLPSObjectNotFoundException("[TCLPSDbController:messagesRead]Brak kodów informacji w bazie",e);
			}
			IDateTime d=TDateTimeFactory.createDateTime(formatDaty, strValue);
			result.addDateValue(ParNazwaData, new Date(d.getTime().getTime()));
			result.addBigDecimalValue(ParNazwaErrorCode, new BigDecimal(strErrorCode));
			result.addStringValue(ParNazwaErrorDesc, new String(strErrorDesc));
			
			int i;

			TBaseUdrTable tableReguły=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				
			i=0;
			for(;;)
			{
				String ruleName=ParNazwaMsg_+i;
				// The index is incremented after ruleName is built, so probing still starts at
				// MessageRule_0.
				i++;
				try 
				{
					strValue=TDbLib.configValueRead(getResource(), ParGrupa_MSG, ruleName);
				}
				catch (EDbCLPSObjectNotFoundException e) 
				{
					break;
				}
				TBasicUdrStruct regułaRabatowa = dekodujKodyInformacji(strValue);
				tableReguły.addElement(regułaRabatowa);
			}
			
			result.addTableValue("Messages", tableReguły);
		} catch (EInvalidDateTimeException e)
		{
			throw new 	EDbCLPSControllerException("[messagesRead]Błąd odczytu reguł rabatowych z bazy",e); 
		} catch (UdrException e)
		{
			throw new 	EDbCLPSControllerException("[messagesRead]Błąd odczytu reguł rabatowych z bazy",e); 
		}
		return result;
	}

	/**
	 * Expects "Code|<code>||Message|<text>". Splitting on "||" gives two segments, and each is
	 * split on '|' into a name and a value. For example, "Code|12||Message|Hi" gives Code "12" and
	 * Message "Hi". A text containing "||" changes the segment count and throws. A text containing
	 * a single '|' keeps only the part before it, and "Code|" gives an empty code.
	 */
	private TBasicUdrStruct dekodujKodyInformacji(String locStrValue) throws EDbCLPSControllerException
	{
		String s = locStrValue;
		String[] strParametry = s.split("\\|\\|");
		if (strParametry.length!=2)
		{
			throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]Błąd przy parsowaniu kodów informacji:"+s); 
		}		
		
		String[] param;
		boolean Code=false;
		boolean Message=false;

		String k1=null;
		String k2=null;
		
		for(int i=0; i<strParametry.length;i++)
		{
			param = strParametry[i].split("\\|");
			if (param.length<1)
			{
				throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]Błąd przy parsowaniu kodów informacji. Błędny parametr:"+locStrValue+"["+strParametry[i]+"]");
			}
			if (param[0].compareToIgnoreCase("Code")==0)
			{
				if (param.length==1)
					k1=new String("");
				else
					k1=new String(param[1]);
					
				Code=true;
			}
			else if (param[0].compareToIgnoreCase("Message")==0)
			{
				if (param.length==1)
					k2=new String("");
				else
					k2=new String(param[1]);
				Message=true;
			}
			else
			{
				throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]Błąd przy parsowaniu kodów informacji. Nieznana nazwa parametru ["+param[0]+"]");
			}
		}
		// A repeated name, such as Code twice, leaves Message unset and falls through to the
		// exception.
		if ((Code==true) && 
			(Message==true))
		{
			TBasicUdrStruct result = new TBasicUdrStruct();
			
			result.addStringValue("Code", k1);
			result.addStringValue("Message", k2);
			return result;
		}
		throw new EDbCLPSControllerException("[TCLPSDbController:dekodujKodyInformacji]Błąd przy parsowaniu kodów informacji. Nie ma wszystkich parametrów:"+locStrValue);
	}

	
	/**
	 * Replaces the whole Msg group in one transaction: it deletes the group, writes the Date,
	 * ErrorCode and ErrorDesc entries, and writes each message at table position i as
	 * MessageRule_i in the format dekodujKodyInformacji parses.
	 */
	@Override
	public void messagesWrite(UdrStruct messages)
			throws EDbCLPSControllerException, EDbCLPSNoneTransactionException 
	{
		ISqlDbResource rc=getResource();
		try {
			locStartTransaction(rc);
			
			TDbLib.configDelete(rc, ParGrupa_MSG);
			
			TDbLib.configValueWrite(rc, ParGrupa_MSG, ParNazwaData, 
					TDateTimeFactory.createDateTime(
							messages.getFieldDateValue(ParNazwaData))
							.toStringFormatted(formatDaty)); // Data
	TDbLib.configValueWrite(rc, ParGrupa_MSG, ParNazwaErrorCode, 
			messages.getFieldBigDecimalValue(ParNazwaErrorCode).toString()); // ErrorCode
	TDbLib.configValueWrite(rc, ParGrupa_MSG, ParNazwaErrorDesc, 
			messages.getFieldStringValue(ParNazwaErrorDesc)); // ErrorDesc
	
	UdrTable tbeside = messages.getFieldTableValue("Messages");
	
	for (int i=0;i<tbeside.getCount();i++)
	{
		UdrStruct UdrRule = (UdrStruct) tbeside.getValue(i);
			
		String Code=UdrRule.getFieldStringValue("Code");
		String Message=UdrRule.getFieldStringValue("Message");
		
		// The code and the message text must not contain '|', because the decoder splits on it.
		String k="";
		k=k+"Code"+"|";
		k=k+Code;
		k=k+"||";
		k=k+"Message"+"|";
		k=k+Message;
		
		String ruleName=ParNazwaMsg_+i;
		TDbLib.configValueWrite(rc, ParGrupa_MSG, ruleName, k);
	}
			locCommitTransaction(rc);
		} catch (EDbCLPSControllerException e) 
		{
			locRollbackTransaction(rc);
			throw e;
		} 
		catch (UdrException e) 
		{
			locRollbackTransaction(rc);
			throw new EDbCLPSControllerException("",e);
		} finally
		{
			rc.release();
		}
	}	
	
	/**
	 * A null or empty barcode is reported as not found before any resource is taken. Otherwise the
	 * barcode is bound as parameter 1 of the lookup by Towar.Kod.
	 */
	@Override
	public UdrIdentifier readProductIdByBarcode(String barcode)
			throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException
	{
		if (barcode==null) throw new EDbCLPSObjectNotFoundException("[TCLPSDbController:readProductIdByBarcode]Pusty barcode");
		if (barcode.length()==0) throw new EDbCLPSObjectNotFoundException("[TCLPSDbController:readProductIdByBarcode]Pusty barcode");
		
		ISqlDbResource rc=getResource();
		String sql="Select TowId From Towar Where Kod =?";
		ArrayList<TWartoscPola> locLista = new ArrayList<TWartoscPola>();
		locLista.add(new TWartoscPola(UdrStruct.FieldType.STRING,barcode,1));
		UdrIdentifier locSzukHasla=TDbLib.readID(rc,sql, locLista, locIdFactory);
		return locSzukHasla;
	}
	@Override
	public UdrIdentifier createNullIdentifier()
	{
		return locIdFactory.createNullIdentifier();
	}
	
	
	/**
	 * Returns true only when a trivial query runs. While the connection flag is false, getResource
	 * throws and the method quietly returns false; SQL and out-of-resource errors are printed and
	 * also give false. The resource is released whenever one was obtained.
	 */
	boolean isConnectionValid() 
	{
		boolean result = false;
		ISqlDbResource rc = null;
		try
		{
			rc =getResource();
			PreparedStatement check = rc.prepareStatement("select min(UzId) from Uzytkownik");
			check.executeQuery();
			check.close();
			result=true;
		} catch (SQLException e)
		{
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e)
		{
			e.printStackTrace();
		} catch (EDbCLPSControllerException e)
		{
		} finally 
		{
			if (rc != null) rc.release();
		}
		return result;
	}
	/**
	 * Rebuilds the database through connectDb; any failure propagates, and the connection flag
	 * stays false.
	 */
	void reconnect() throws Exception 
	{
		connectDb();
	}
	
	/**
	 * Shares the controller's monitor with getResource, so this call waits while another thread is
	 * polling inside getResource.
	 */
	synchronized boolean isThreadEnds() 
	{
		return ends;
	}

	/**
	 * Also synchronized on the controller, so close can wait here while another thread is polling
	 * inside getResource.
	 */
	synchronized void setThreadEnds(boolean locends) 
	{
		ends = locends;
	}
	/**
	 * In one transaction, sets every active customer row to inactive, then inserts or updates one
	 * row per entry of the Card table, keyed by CardCode. Customers whose card is missing from the
	 * list therefore stay inactive after commit. A UdrException rolls back and is reported with
	 * the resource's controller description.
	 */
	@Override
	public void discountsCardWrite(UdrStruct locRules) throws EDbCLPSControllerException,EDbCLPSNoneTransactionException
	{
		ISqlDbResource rc=getResource();
		try 
		{
			locStartTransaction(rc);
			// kasuj ze wszystkich kontrahentow mozliwosc przyznawania rabatu
			String sql="Update Kontrahent set Aktywny=0,Zmiana=getdate() Where Aktywny=1";
			// Runs the bulk update through udrSaveObject with an empty struct and no parameters,
			// passing the same last-id query and false flag as the per-card saves.
			TDbLib.udrSaveObject(rc, new TBasicUdrStruct(), sql, new ArrayList<TWartoscPola>(), "Id", 
					getLastAddedIdSql(), locIdFactory, false);
					
			UdrTable karty = (UdrTable) locRules.getFieldTableValue("Card");
			
			for (int i=0;i<karty.getCount();i++)
			{
				UdrStruct UdrKarta = (UdrStruct) karty.getValue(i);
				sql = "Select 1 From Kontrahent Where KodKarty=?";
				ArrayList<TWartoscPola> locArr = new ArrayList<TWartoscPola>();
				String strKodKarty = UdrKarta.getFieldStringValue("CardCode");
				locArr.add(new TWartoscPola(UdrStruct.FieldType.STRING,strKodKarty,1));
				// Checks whether a row with this KodKarty already exists; the result picks between
				// the INSERT and the UPDATE, and getCustomerList builds the matching parameter
				// list for that choice.
				boolean isInsert = !TDbLib.checkObjectByList(rc, sql, locArr);
				TDbLib.udrSaveObject(rc, UdrKarta, getCustomerInsertOrUpdate(isInsert), 
						getCustomerList(UdrKarta,isInsert), "Id", getLastAddedIdSql(), locIdFactory, false);
			}

			locCommitTransaction( rc);
		} catch (UdrException e)
		{
			this.locRollbackTransaction(rc);
			throw new EDbCLPSControllerException("[TCLPSDbController:discountsCardWrite]"+rc.getDbControllerDescription()+"Błąd odczytu kart rabatoych");
		} catch (EDbCLPSControllerException e) 
		{
			this.locRollbackTransaction(rc);
			throw e;
		}
		finally
		{
			rc.release();
		}
	}
	/**
	 * The INSERT names 37 columns and has 36 placeholders, with Zmiana set by getdate(). The
	 * UPDATE binds NAZWA, TermWaznKarty and RabatOdb to placeholders 1 to 3 and KODKARTY to
	 * placeholder 4, and forces KARTAAKTYWNA and AKTYWNY to 1. The placeholder order must match
	 * the positions produced by getCustomerList.
	 */
	public static String getCustomerInsertOrUpdate(boolean czyInsert)
	{
		if (czyInsert)
			return 	"INSERT INTO KONTRAHENT(" +
					"Nazwa,"+
					"NaPrzelewie1,"+
					"NaPrzelewie2,"+
					"Skrot,"+
					"Ulica,"+
					"Kod,"+
					"Miasto,"+
					"Telefon,"+
					"Fax,"+
					"EMail,"+
					"Bank,"+
					"Konto,"+
					"NIP,"+
					"Staly,"+
					"Dostawca,"+
					"RabatDost,"+
					"FormaPlatDost,"+
					"TermPlatDost,"+
					"CzasRealZam,"+
					"Producent,"+
					"Odbiorca,"+
					"RabatOdb,"+
					"FormaPlatOdb,"+
					"TermPlatOdb,"+
					"MaxKredyt,"+
					"MaxPoTermPlat,"+
					"KodKarty,"+
					"KartaAktywna,"+
					"TermWaznKarty,"+
					"PoziomRabatu, "+
					"NrAnalityki, "+
					"KodKontr,"+
					"ZakPracChron,"+
					"Aktywny,"+
					"Rezerwa1,"+
					"Rezerwa2,"+
					"Zmiana) "+
			"VALUES"+
			"("+
			"?,?,?,?,?,?,"+
			"?,?,?,?,?,?,"+
			"?,?,?,?,?,?,"+
			"?,?,?,?,?,?,"+
			"?,?,?,?,?,?,"+
			"?,?,?,?,?,?,"+
			"getdate())";
		else
			return "UPDATE "+
			"KONTRAHENT "+
			"SET "+
			"NAZWA = ?," +
			"KARTAAKTYWNA=1 ,"+
			"Zmiana=getdate(),"+
			"TermWaznKarty=?, "+
			"RabatOdb=?, "+
			"AKTYWNY=1 "+
			"WHERE "+
			"KODKARTY=?";

	}
	
	/**
	 * Builds the parameters with 1-based positions for the statement chosen by czyInsert. For an
	 * insert, the card code fills Nazwa (1) and KodKarty (27); Odbiorca (21), KartaAktywna (28)
	 * and Aktywny (34) are 1; the discount goes to RabatOdb (22) and the expiry to TermWaznKarty
	 * (29); every other column gets an empty string or zero. For an update there are four values
	 * in the UPDATE's order.
	 */
	public static ArrayList<TWartoscPola> getCustomerList(UdrStruct UdrRecord, boolean czyInsert) throws EDbCLPSControllerException 
	{
		ArrayList<TWartoscPola> result=new ArrayList<TWartoscPola>();
		IDateTime t;
		try {
			// The expiry is day 31 of month 12 in the current year plus 4; if that cannot be
			// built, the current moment is used instead.
			t = TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime().getYear()+4,12,31);
		} catch (EInvalidDateTimeException e) {
			t = TDateTimeFactory.createDateTime();
		}
		String S1 = new String ("");
		String S2 = new String ("");
		String S3 = new String ("");
		String S4= new String ("");
		String S5= new String ("");
		String S7= new String ("");
		String S8= new String ("");
		String S9= new String ("");
		String S10= new String ("");
		Integer I11= new Integer(0);
		Integer I12= new Integer(0);
		BigDecimal I13= new BigDecimal(0);
		Integer I14= new Integer(0);
		Integer I15= new Integer(0);
		Integer I16= new Integer(0);
		Integer I17= new Integer(0);
		Integer I18= new Integer(1);
		BigDecimal I19= new BigDecimal(0);
		Integer I20= new Integer(0);
		Integer I21= new Integer(0);
		BigDecimal I22= new BigDecimal(0);
		Integer I23= new Integer(0);
		java.sql.Date I24 = new java.sql.Date(t.getTime().getTime());
		Integer I25= new Integer(0);
		String S26= new String ("");
		String S27= new String ("");
		Integer I28 = new Integer(0);
		String S30= new String ("");
		String S31= new String ("");
		Integer I32= new Integer(0);
		String S33= new String ("");
		Integer I34= new Integer(1);
		String S35= new String (""); // Rezerwa1
		String S36= new String (""); // Rezerwa2
		Integer KartaAktywna= new Integer(1);
		
		String locCardCode="";
		BigDecimal a=new BigDecimal(0);
		try
		{
			locCardCode=UdrRecord.getFieldStringValue("CardCode");
			a=UdrRecord.getFieldBigDecimalValue("Discount");
			// Moves the decimal point two places left, so a Discount of 15 is stored as 0.15 and
			// 12.5 as 0.125.
			BigDecimal locDiscount=a.movePointLeft(2);

			if (czyInsert==true)
			{
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,locCardCode,1));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S2,2));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S3,3));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S4,4));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S5,5));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S31,6));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S7,7));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S8,8));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S9,9));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S10,10));
	
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S26,11));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S33,12));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S27,13));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I11,14));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I12,15));
				result.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL,I13,16));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I14,17));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I15,18));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I16,19));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I17,20));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I18,21));
				result.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL,locDiscount, 22));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I20,23));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I21,24));
				result.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL,I22,25));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I23,26));
	
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,locCardCode,27));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,KartaAktywna,28));
				result.add(new TWartoscPola(UdrStruct.FieldType.DATE,I24,29));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I25,30));
				
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S30,31));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S31,32));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I32,33));
				result.add(new TWartoscPola(UdrStruct.FieldType.INTEGER,I34,34));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S35,35));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,S36,36));
			}
			else
			{
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,locCardCode,1));
				result.add(new TWartoscPola(UdrStruct.FieldType.DATE,I24,2));
				result.add(new TWartoscPola(UdrStruct.FieldType.BIGDECIMAL,locDiscount,3));
				result.add(new TWartoscPola(UdrStruct.FieldType.STRING,locCardCode,4));
			}
		} catch (UdrException e)
		{
			// Wraps a missing CardCode or Discount field, keeping the UdrException as the cause.
			throw new EDbCLPSControllerException("[TPcmCustomer:saveObjectLista] Błąd odczytu kontrahenta",e);
		}
		return result;
	}
	String getLastAddedIdSql()
	{
		if (database.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
			return new String("Select lastval() as LastId");
		
		return new String("Select @@IDENTITY as LastId");
	}
	
	/**
	 * Replaces the whole PARAM group in one transaction. It writes Date, ErrorCode and ErrorDesc,
	 * then each Params entry with its Key as the entry name and its Value as the text. Keys share
	 * one name space with the three header names.
	 */
	@Override
	public void parametersWrite(UdrStruct locParameters)
			throws EDbCLPSControllerException, EDbCLPSNoneTransactionException 
	{
		ISqlDbResource rc=getResource();
		try {
			locStartTransaction(rc);
			
			TDbLib.configDelete(rc, ParGrupa_PARAM);
			
			TDbLib.configValueWrite(rc, ParGrupa_PARAM, ParNazwaData, 
						TDateTimeFactory.createDateTime(
								locParameters.getFieldDateValue("Date").getTime())
								.toStringFormatted(formatDaty)); // Data
			TDbLib.configValueWrite(rc, ParGrupa_PARAM, ParNazwaErrorCode, locParameters.getFieldBigDecimalValue("ErrorCode").toString()); // ErrorCode
			TDbLib.configValueWrite(rc, ParGrupa_PARAM, ParNazwaErrorDesc, locParameters.getFieldStringValue("ErrorDesc")); // ErrorDesc
			
			UdrTable tbeside = locParameters.getFieldTableValue("Params");
			
			for (int i=0;i<tbeside.getCount();i++)
			{
				UdrStruct UdrRule = (UdrStruct) tbeside.getValue(i);
				TDbLib.configValueWrite(
										rc, 
										ParGrupa_PARAM, 
										UdrRule.getFieldStringValue("Key"), 
										UdrRule.getFieldStringValue("Value"));
			}
			locCommitTransaction(rc);
		} catch (EDbCLPSControllerException e) 
		{
			locRollbackTransaction(rc);
			throw e;
		} 
		catch (UdrException e) 
		{
			locRollbackTransaction(rc);
			throw new EDbCLPSControllerException("[TCLPSDbController:parametersWrite]"+rc.getDbControllerDescription()+" Błąd odczytu parametrów");
		} 
		finally
		{
			rc.release();
		}
			
	}
	/**
	 * Reads one entry of the PARAM group by name, including the header entries; a missing name
	 * propagates as EDbCLPSObjectNotFoundException.
	 */
	@Override
	public String parametersReadByName(String locNazwaParametru)
		throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException {
		ISqlDbResource locRC=getResource();
		return TDbLib.configValueRead(locRC, ParGrupa_PARAM,
											locNazwaParametru);
	}
	// ##################################### TDocumentUdrVerticalConvert ###########################################
	private class TDocumentUdrVerticalConvert implements UdrVerticalConverter
	{
		/**
		 * Group code placed only on the coupon lines; product lines always get an empty group
		 * code.
		 */
		String locGroupCode="";
		
		public TDocumentUdrVerticalConvert(String groupCode)
		{
			locGroupCode=groupCode;
		}
		
		/**
		 * Declares the output layout in column order 0 to 7, and these indexes are the slots
		 * convertRowList fills. The input map is not consulted.
		 */
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap locMapaWejsciowa)
		{
			UdrRowConverter.UdrColumnMap result=UdrFactory.createColumnMap();
			int locKol=0;
			result.put("DocId", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.IDENTIFIER));
			result.put("OperatorId", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.IDENTIFIER));
			result.put("KasaId", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.IDENTIFIER));
			result.put("Amount", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.BIGDECIMAL));
			result.put("OrginalAmount", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.BIGDECIMAL));
			result.put("Products", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.TABLE));
			result.put("CardNumber", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.STRING));
			result.put("Time", new TUdrColumnMapItem(locKol++,UdrStruct.FieldType.DATE));
			return result;
		}
		/**
		 * Receives all rows of one document. Row 0 supplies the header values (ids, amounts, card
		 * text, time, coupon text), while each row with a rate becomes one product line. Missing
		 * input columns in the map would fail at the get calls, so the query's aliases must match
		 * these names.
		 */
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap locMapaWejsciowa, ArrayList<Object[]> locListaWejsciowa)
				throws UdrException
		{
			Object[] result = new Object[8];
			
			int i;
			// DocId		pierwszy rekord wiazki
			i=locMapaWejsciowa.get("DDOKID").getColumnNumber();
			result[0]=new BigDecimal(UdrFactory.getKeyIdAsInt(locListaWejsciowa.get(0)[i]));
			
			// OperatorId	DUZID
			i=locMapaWejsciowa.get("DUZID").getColumnNumber();
			result[1]=new BigDecimal(UdrFactory.getKeyIdAsInt(locListaWejsciowa.get(0)[i]));
			
			// KasaId		KKASAID
			i=locMapaWejsciowa.get("KKASAID").getColumnNumber();
			result[2]=new BigDecimal(UdrFactory.getKeyIdAsInt(locListaWejsciowa.get(0)[i]));

			// Amount		DRAZEM
			i=locMapaWejsciowa.get("DRAZEM").getColumnNumber();
			result[3]=(BigDecimal)locListaWejsciowa.get(0)[i];

			// OrginalAmount		DRAZEM+DKWOTA3
			i=locMapaWejsciowa.get("DRAZEM").getColumnNumber();
			// The original amount is Razem plus Kwota3; for example, 90.00 plus 10.00 gives
			// 100.00.
			BigDecimal bigVal=(BigDecimal)locListaWejsciowa.get(0)[i];
			i=locMapaWejsciowa.get("DKWOTA3").getColumnNumber();
			bigVal=bigVal.add((BigDecimal)locListaWejsciowa.get(0)[i]);
			result[4]=bigVal;

			// Product
			TBaseUdrTable totalTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			UdrStruct product;
			int locPSTAWKA=locMapaWejsciowa.get("PSTAWKA").getColumnNumber();
			int locPCENAPRZEDRAB=locMapaWejsciowa.get("PCENAPRZEDRAB").getColumnNumber();
			int locPCENAPORAB=locMapaWejsciowa.get("PCENAPORAB").getColumnNumber();
			int locPILOSCPLUS=locMapaWejsciowa.get("PILOSCPLUS").getColumnNumber();
			int locTKOD=locMapaWejsciowa.get("TKOD").getColumnNumber();
			for (int nr=0;nr<locListaWejsciowa.size();nr++)
			{
				// For example, a document without positions yields a single row with all position
				// columns null, so its table holds only coupon lines, if any.
				if (locListaWejsciowa.get(nr)[locPSTAWKA]==null) continue; // jak na przykład LEFT OUTER ;)
				int rateIdDB;
				product = new TBasicUdrStruct();
				UdrIdentifier rateId=locIdFactory.
								createFromInt(
										UdrFactory.getKeyIdAsInt(locListaWejsciowa.get(nr)[locPSTAWKA]));
				// The rate id is turned back into an int and moved two places left as the rate
				// value, so 2300 gives 23.00. The third argument is true only when the int is -1.
				rateIdDB=locIdFactory.getIntFromId(rateId).intValue();
				
				IVatRate rate=TRetailVatRateFactory.createVatRate(rateId, 
							TNumbersFactory.createNumber(rateIdDB).moveDecimalPoint(-2),
									rateIdDB==-1);
				
				
				BigDecimal netto1,netto2,brutto1,brutto2,quantity, totalAmount, orginalAmount;
				String barcode, groupCode;
				
				bigVal=(BigDecimal) locListaWejsciowa.get(nr)[locPCENAPRZEDRAB];
				netto1=bigVal;
				
				bigVal=(BigDecimal) locListaWejsciowa.get(nr)[locPCENAPORAB];
				netto2=bigVal;
				
				// Both prices are converted net to gross and rounded to two places before they are
				// multiplied by the quantity.
				brutto1=rate.computeBruttoFrom(TNumbersFactory.createNumber(netto1)).round(2).asBigDecimal();
				brutto2=rate.computeBruttoFrom(TNumbersFactory.createNumber(netto2)).round(2).asBigDecimal();
				
				bigVal=(BigDecimal) locListaWejsciowa.get(nr)[locPILOSCPLUS];

				quantity=bigVal;
				
				String m = (String)locListaWejsciowa.get(nr)[locTKOD];
				barcode=m;
				
				groupCode="";
				// The line amount is the discounted gross price times IloscPlus, rounded to two
				// places; for example, 12.30 × 3 = 36.90. The original amount uses the
				// undiscounted gross price the same way.
				totalAmount=TNumbersFactory.createNumber(brutto2)
											.multiply(TNumbersFactory.createNumber(quantity))
											.round(2).asBigDecimal();
				orginalAmount=TNumbersFactory.createNumber(brutto1)
											.multiply(TNumbersFactory.createNumber(quantity))
											.round(2).asBigDecimal();
				product.addStringValue("Barcode",new String(barcode)); 
				product.addBigDecimalValue("Quantity",TNumbersFactory.createNumber(quantity).asBigDecimal());
				product.addBigDecimalValue("Amount",TNumbersFactory.createNumber(totalAmount).asBigDecimal());
				product.addBigDecimalValue("OrginalAmount",TNumbersFactory.createNumber(orginalAmount).asBigDecimal());
				product.addStringValue("GroupCode", new String(groupCode));
				totalTable.addElement(product);
			
			}
			// dodaj jako POZYCJE TOWAROWE kupony
			int k  = locMapaWejsciowa.get("KuponRabatowy").getColumnNumber();
			Object o = locListaWejsciowa.get(0)[k];
			if (o != null)
			{
				String coupon = null;
				if (o != null)
				{
					coupon = (String) o;
					if (coupon.length()>0)
					{
						String[] coupons = coupon.split(";");
						for (int i1=0;i1<coupons.length;i1++)
						{
							product = new TBasicUdrStruct();

							product.addStringValue("Barcode",new String(coupons[i1])); 
							product.addBigDecimalValue("Quantity",TNumbersFactory.ONE.asBigDecimal());
							product.addBigDecimalValue("Amount",TNumbersFactory.ZERO.asBigDecimal());
							product.addBigDecimalValue("OrginalAmount",TNumbersFactory.ZERO.asBigDecimal());
							product.addStringValue("GroupCode", new String(locGroupCode));
							totalTable.addElement(product);
						}
					}
				}
			}
			
			result[5]=totalTable;
			
			// CardNumber - pierwszy element tekstu TDTEKST rozdzielonego ';'
			i=locMapaWejsciowa.get("TDTEKST").getColumnNumber();
			String cardNumber= (String)locListaWejsciowa.get(0)[i];
			String[] action = cardNumber.split(";");
			result[6]=new String(action[0]);

			// time (data wraz z czasem)
			i=locMapaWejsciowa.get("DDATA").getColumnNumber();
			Date data=(Date)locListaWejsciowa.get(0)[i];

			i=locMapaWejsciowa.get("DPARAM3").getColumnNumber();
			Integer czasZamknieciaZliczonyOdPolnocy=(Integer)locListaWejsciowa.get(0)[i];
		
			// Data = D.Data + D.Param3 liczony w sekundach
			long milis=data.getTime() + ((long)czasZamknieciaZliczonyOdPolnocy.longValue())*1000;
			Date dataOstateczna=new Date(milis);
			
			
			result[7] = dataOstateczna;				
			return result;
		}
		/**
		 * A new group starts whenever DDOKID differs from the previous row. The read query is
		 * filtered to one id, so all its rows form one group.
		 */
		@Override
		public boolean isNewRow(UdrRowConverter.UdrColumnMap colMap, Object[] row, Object[] previousRow)
		{
			int k  = colMap.get("DDOKID").getColumnNumber();
			boolean result=false;
			if (
					(UdrFactory.getKeyIdAsInt(row[k]) != UdrFactory.getKeyIdAsInt(previousRow[k]))  
				) result=true;
			return result;
		}
	}
	
}
