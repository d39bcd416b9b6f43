/*
 * Reads and writes rows of the Pos, PosGroup and PosConfigParam tables and turns them into
 * UdrStruct values and iterators. Small private builders produce the query text; on database
 * version 2 or later they choose the variants that also carry the Type and ExternalId columns.
 * Public methods bind parameters and pass the text to TSqlDbFactory or TSqlDbNamedFactory,
 * together with one of the nested row converters. Write paths open a transaction on the given
 * resource, commit on success and roll back on any caught error. When the caller's release flag is
 * set, they release the resource in finally. A static id factory, shared by most methods, must be
 * set through setIdFactory before they run.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.labelscale.TLabelScaleFactory;
import pl.com.galnolix.pos72db.TDbLib.WriteMode;
import pl.com.galnolix.pos72db.TDbLibVersionControlBase.VersionOfDatabase;
import pl.com.galnolix.retail.pos.EPosNameConflict;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every field and method here is static, and each method works on the ISqlDbResource passed in, so
 * connection and transaction state belong to the caller.
 */
public class TDbLibPosPrinter {
	/**
	 * Shared by every method that calls getIdFactory, including the converters built from it. It
	 * stays null until setIdFactory runs, and any call on it before then throws
	 * NullPointerException. Methods that take an IUdrIdFactory argument use that argument for
	 * their own conversions, though several still reach this field through the helpers they call.
	 */
	private static IUdrIdFactory locIdFactory = null;

	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}

	/**
	 * Replaces the factory for every later call in the process; the field is a plain static with
	 * no synchronisation.
	 */
	public static void setIdFactory(IUdrIdFactory aIdFactory) {
		locIdFactory = aIdFactory;
	}

	/**
	 * readDeviceList compares each config row's ParamName with this text, ignoring case, and
	 * stores a matched value under this exact spelling.
	 */
	static private final String deviceClassNameParamValue = "ClassName";
	/**
	 * TLocPosGroupUdrRowConverter looks up each of these columns by name, so adding or renaming
	 * one here needs a matching change there.
	 */
	static private final String mainSelectPosGroup = "Select PosGroupId,Name,IsActive,Creation,LastUpdate From PosGroup";	
	/**
	 * Base Pos select for databases below version 2. It has no Type or ExternalId column, so
	 * TLocPosUdrRowConverter fills PosPremiumType with 0 and ExternalId with an empty string for
	 * rows read through it.
	 */
	static private final String mainSelect = "Select PosId,PosGroupId,Number,Name,IsActive,Creation,LastUpdate From Pos";
	/**
	 * Variant for version 2 and later; the builders choose between this and mainSelect by a
	 * boolean that callers derive from getNumberVersion() >= 2.
	 */
	static private final String mainSelectWithType = "Select PosId,PosGroupId,Number,Name,IsActive,Type,Externalid,Creation,LastUpdate From Pos";
	/**
	 * The leading space matters because this is appended directly after a WHERE clause or after
	 * the bare select.
	 */
	static private final String mainOrder = " Order by LastUpdate";
	/**
	 * Changes only Name and Number; PosGroupId, Type and IsActive stay as stored, and the server
	 * stamps LastUpdate.
	 */
	static private final String updateLabelScaleQuery = "UPDATE Pos SET Name=:Name , Number=:Number, LastUpdate= getDate() WHERE PosId=:PosId";
	

	/**
	 * Removes every ordinal chunk of one parameter, because a value longer than 255 characters is
	 * stored as several rows that share group, parameter group and name.
	 */
	static private String getDeletePosConfigValue() {
		return "Delete From PosConfigParam Where PosGroupId=? And ParamGroup=? And ParamName=?";
	}
	
	/**
	 * Uses SELECT *, so TLocPosConfigUdrVerticalConverter has to resolve the columns by name
	 * rather than by position.
	 */
	static private String getSelectPosConfigValue() {
		return "SELECT * From PosConfigParam Where PosGroupId=? And ParamGroup=? And ParamName=?";		
	}
	
	/**
	 * Ordinal is the chunk index produced by splitStringToTab; the vertical converter joins chunks
	 * in the order the rows arrive.
	 */
	static private String getInsertPosConfigValue() {
		return "Insert InTo PosConfigParam(PosGroupId,ParamGroup,ParamName,ParamValue,Ordinal,Creation,LastUpdate) "
			+ "Values (?,?,?,?,?,getdate(),getdate())";
	}

	/**
	 * Only SqlDbOutOfResourcesException is caught here, printed and not rethrown, so the caller
	 * goes on to its statements. SqlDbNoneTransactionException still reaches the caller, whose
	 * catch blocks handle it separately from other failures.
	 */
	static private void locStartTransaction(ISqlDbResource aDbRes) throws SqlDbNoneTransactionException {
		try {
			aDbRes.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commit errors are printed and not rethrown, so the caller's return value does not show
	 * whether the commit took effect.
	 */
	static private void locCommitTransaction(ISqlDbResource aDbRes) {
		try {
			aDbRes.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from catch blocks, so it must not throw. Rollback errors are printed and dropped, and
	 * the original exception stays the one the caller sees.
	 */
	static private void locRollbackTransaction(ISqlDbResource aDbRes) {
		try {
			aDbRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the list query. Example with version 2 or later, aOnlyPrinters true and aOnlyActive
	 * false: mainSelectWithType + " Where (Type = 0 Or Type is null) Order by LastUpdate". The
	 * Type filter is added only when aVersionExternalId is true, so aOnlyPrinters has no effect
	 * below version 2.
	 */
	static private String getSelectPosPrinters(final boolean aVersionExternalId, final boolean aOnlyPrinters, final boolean aOnlyActive) {
		String tQuery = aVersionExternalId ? mainSelectWithType : mainSelect;
		if(aOnlyActive) {
			tQuery += " Where IsActive=1";			
			// Uses And because the active filter has already opened the WHERE clause; the else
			// branch opens the clause itself.
			if(aVersionExternalId && aOnlyPrinters)
				tQuery += " And (Type = 0 Or Type is null)";			
		} else if(aVersionExternalId && aOnlyPrinters)	
			tQuery += " Where (Type = 0 Or Type is null)";
		
		return tQuery += mainOrder;
	}
	
	/**
	 * Selects active Pos rows of one kind through mainSelect, so Type is filtered on but not
	 * returned. TLabelScaleForListUdrRowConverter only needs PosId, Number and Name. aKind is an
	 * int, so the concatenated text is always digits. Example: aKind 3 gives "... Where IsActive=1
	 * And Type = 3 ".
	 */
	static private String getSelectLabelScaleList(int aKind) {
		String tQuery = mainSelect;
		tQuery += " Where IsActive=1";			
		tQuery += " And Type = " + aKind + " ";
		return tQuery;
	}

	/**
	 * With aOnlyActive false every group is returned, including groups soft-deleted by
	 * posGroupDelete.
	 */
	static private String getSelectPosGroup(final boolean aOnlyActive) {
		String tQuery = mainSelectPosGroup;
		if(aOnlyActive) tQuery += " Where IsActive=1";
		return tQuery;
	}
	
	/**
	 * Has a single positional placeholder, which callers bind through
	 * TSqlDbFactory.createOneIntIdParamList.
	 */
	static private String getSelectPosPrintersById(final boolean aVersionExternalId) {
		String tQuery = aVersionExternalId ? mainSelectWithType : mainSelect;
		tQuery += " Where PosId=?";
		return tQuery;
	}

	/**
	 * Positional form used by posPrinterReadByExternalId; the two-argument overload below builds a
	 * named-parameter variant for TSqlDbNamedFactory.
	 */
	static private String getSelectPosPrintersByExternalId(final boolean aVersionExternalId) {
		String tQuery = aVersionExternalId ? mainSelectWithType : mainSelect;
		tQuery += " Where ExternalId=?";
		return tQuery;
	}
	
	/**
	 * Matches on name with an optional active filter. ORDER BY PosId returns rows in ascending key
	 * order when several Pos rows share a name.
	 */
	static private String getSelectPosPrintersByName(final boolean aVersionExternalId, final boolean aOnlyActive) {
		String tQuery = aVersionExternalId ? mainSelectWithType : mainSelect;
		tQuery += " Where Name=?";
		if(aOnlyActive)
			tQuery += " AND IsActive =1 ";
		tQuery += "ORDER BY PosId";
		return tQuery;
	}

	/**
	 * Named-parameter form, so the caller must bind a value for :ExternalId; with aOnlyActive true
	 * only active rows match.
	 */
	static private String getSelectPosPrintersByExternalId(final boolean aVersionExternalId, final boolean aOnlyActive) {
		String tQuery = aVersionExternalId ? mainSelectWithType : mainSelect;
		tQuery += " Where ExternalId=:ExternalId";
		if(aOnlyActive)
			tQuery += " AND IsActive =1 ";
		tQuery += " ORDER BY PosId";
		return tQuery;
	}

	/**
	 * Always selects through mainSelectWithType, so it needs the version 2 columns;
	 * posPrinterReadIdByType checks the version before calling it.
	 */
	static private String getSelectPosPrintersByType() {
		String tQuery = mainSelectWithType;
		tQuery += " Where Type=?";
		return tQuery;
	}

	/**
	 * When aType is given it is appended as literal text; null leaves the match on Number alone.
	 * Example: aType 0 gives "... Where Number=? And Type=0".
	 */
	static private String getSelectPosPrintersByNumber(final boolean aVersionExternalId, final Integer aType) {
		String tQuery = aVersionExternalId ? mainSelectWithType : mainSelect;
		tQuery += " Where Number=?";
		if (aType != null)
			tQuery += " And Type=" + aType.toString();
		return tQuery;
	}
	
	/**
	 * Binds the name to position 1, the only placeholder in getSelectPosPrintersByName.
	 */
	static private ArrayList<ISqlDbStatementParam> getSelectPosPrinterByNameParams(final String aPrinterName) {
		ArrayList<ISqlDbStatementParam> rvList = new ArrayList<ISqlDbStatementParam>();
		rvList.add(TSqlDbFactory.createParam(1, aPrinterName));
		return rvList;
	}

	/**
	 * Binds the number to position 1, the placeholder in getSelectPosPrintersByNumber; any Type
	 * filter there is literal text and needs no parameter.
	 */
	static private ArrayList<ISqlDbStatementParam> getSelectPosPrinterByNumberParams(final int aPrinterNumber) {
		ArrayList<ISqlDbStatementParam> rvList = new ArrayList<ISqlDbStatementParam>();
		rvList.add(TSqlDbFactory.createParam(1, aPrinterNumber));
		return rvList;
	}
	
	/**
	 * Soft delete: the row stays, IsActive becomes 0, and LastUpdate moves forward so readers that
	 * filter on LastUpdate see the change.
	 */
	static private String getDeletePosPrinter() {
		return "Update Pos set IsActive=0,LastUpdate=getdate() Where PosId=?";
	}

	/**
	 * Soft delete for groups; getRestorePosGroup reverses it, and both refresh LastUpdate.
	 */
	static private String getDeletePosGroup() {
		return "Update PosGroup set IsActive=0,LastUpdate=getdate() Where PosGroupId=?";
	}
	
	static private String getRestorePosGroup() {
		return "Update PosGroup set IsActive=1,LastUpdate=getdate() Where PosGroupId=?";
	}

	/**
	 * Builds the Pos insert. With aPrinterIdIsKey true, the caller supplies PosId, Creation and
	 * LastUpdate as named values; otherwise the database assigns the key and both timestamps come
	 * from getdate(). Example with both flags true: "INSERT INTO Pos
	 * (Type,posId,Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) Values
	 * (:Type,:PosId,:Name,:PosGroupId,:IsActive,:Number,:Externalid,:Creation,:LastUpdate)".
	 */
	static private String getInsertPos(final boolean aPrinterIdIsKey, final boolean aVersionExternalId) {
		String tQuery = "INSERT INTO Pos (";
		if (aVersionExternalId)
			tQuery += "Type,";
		if(aPrinterIdIsKey) 
			tQuery += "posId,";
		// Externalid is listed whatever aVersionExternalId is, so every caller binds an ExternalId
		// value.
		tQuery += "Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) ";
		tQuery += "Values (";
		if (aVersionExternalId)
			tQuery += ":Type,";
		if(aPrinterIdIsKey) 
			tQuery += ":PosId,";
		tQuery += ":Name,:PosGroupId,:IsActive,:Number,:Externalid,";
		tQuery += aPrinterIdIsKey ? ":Creation,:LastUpdate" : "getdate(),getdate()";
		tQuery += ")";

		return tQuery;
	}

	/**
	 * The database assigns PosGroupId; writePosGroup and writeLabelScale take the new key from the
	 * value the write call returns.
	 */
	static private String getInsertPosGroup() {
		String tQuery = "INSERT INTO PosGroup (Name,IsActive,Creation,LastUpdate) ";
		tQuery += "Values (:Name,:IsActive,getdate(),getdate())";

		return tQuery;
	}

	/**
	 * Explicit-key variant used by writePosGroupWithId when no group row with that key exists yet.
	 * The caller may prefix SET IDENTITY_INSERT so the server accepts the supplied key.
	 */
	static private String getInsertPosGroupWithId() {
		String tQuery = "INSERT INTO PosGroup (PosGroupId,Name,IsActive,Creation,LastUpdate) ";
		tQuery += "Values (:PosGroupId,:Name,:IsActive,getdate(),getdate())";

		return tQuery;
	}
	
	/**
	 * aUpdateCreation copies Creation from the struct, and aUpdateLastUpdate copies LastUpdate
	 * from the struct instead of stamping getdate(). posPrinterWrite passes (false,false) in
	 * NORMAL mode, (true,false) for SYNCHRONIZATION_WITH_CHECK and (true,true) for
	 * REGENERATEDATABASE.
	 */
	static private String getUpdatePos(final boolean aVersionExternalId, boolean aUpdateCreation, boolean aUpdateLastUpdate) {
		String tQuery = "Update Pos Set Name = :Name, PosGroupId= :PosGroupId, ";
		if (aVersionExternalId)
			tQuery += "Type= :Type, ";
		if(aUpdateCreation) tQuery += "Creation= :Creation, ";
		tQuery += aUpdateLastUpdate ? "LastUpdate= :LastUpdate," : "LastUpdate=getdate()," ;
		tQuery += "IsActive= :IsActive, Number = :Number, Externalid = :Externalid";
		tQuery += " Where PosId= :PosId";

		return tQuery;
	}

	/**
	 * Group updates always restamp LastUpdate with getdate() and never touch Creation.
	 */
	static private String getUpdatePosGroup() {
		String tQuery = "Update PosGroup Set Name = :Name, IsActive= :IsActive, LastUpdate=getdate()";
		tQuery += " Where PosGroupId= :PosGroupId";

		return tQuery;
	}
	
	/**
	 * Positional insert for crateOrUpdatePos. Parameters 1 to 5 are Name, PosGroupId, IsActive,
	 * Number and Type; ExternalId is not written.
	 */
	static private String getInsertPosPrinterWithNumber() {
		return "Insert InTo Pos(Name,PosGroupId,IsActive,Number,Creation,LastUpdate,Type) " + "Values (?,?, ?,?,getdate(),getdate(),?)";
	}

	/**
	 * Parameters 1 to 4 are Name, Number, IsActive and PosId, in the order crateOrUpdatePos builds
	 * its list.
	 */
	static private String getUpdatePosPrinterNameAndNumberAndAcitve() {
		return "UPDATE Pos Set Name = ?,Number = ?, IsActive = ?, LastUpdate = getdate() WHERE PosId= ? ";
	}
	
	/**
	 * Deactivates every row with the given name and type except the kept PosId, so at most that
	 * one row stays active under the name.
	 */
	static private String getDeactivePrintersByNameWithoutOnePosQuery() {
		return "UPDATE Pos SET IsActive=0 , LastUpdate = getdate() WHERE Name = ? AND Type = ? AND PosId<> ? ";
	}

	/**
	 * Maps a Pos UdrStruct to named parameters for getInsertPos and getUpdatePos. PosId is bound
	 * only when PrinterId is set. Creation and LastUpdate are bound only when the struct has those
	 * fields, which the key-supplying insert and the timestamp-copying update need.
	 */
	static private ArrayList<ISqlDbStatementNamedParam> getPosParams(final pl.com.galnolix.udr.UdrStruct aPosStruct, final IUdrIdFactory aIdFactory) throws UdrException {
		ArrayList<ISqlDbStatementNamedParam> rvList = new ArrayList<ISqlDbStatementNamedParam>();
		
		final pl.com.galnolix.udr.UdrIdentifier tPrinterId = aPosStruct.getFieldIdentifierValue("PrinterId");
		final pl.com.galnolix.udr.UdrIdentifier tPosGroupId = aPosStruct.getFieldIdentifierValue("PosGroupId");
		
		if(!tPrinterId.isNull())
			rvList.add(TSqlDbNamedFactory.createParam("PosId", new Integer(aIdFactory.getIntFromId(tPrinterId))));
		rvList.add(TSqlDbNamedFactory.createParam("PosGroupId", new Integer(aIdFactory.getIntFromId(tPosGroupId))));
		// PosPremiumType in the struct is stored in the Type column, and TLocPosUdrRowConverter
		// maps it back the same way.
		rvList.add(TSqlDbNamedFactory.createParam("Type", aPosStruct.getFieldIntegerValue("PosPremiumType")));
		rvList.add(TSqlDbNamedFactory.createParam("Name", aPosStruct.getFieldStringValue("Name")));	
		// IsActive is the inverse of IsDeleted: IsDeleted true binds 0 and false binds 1.
		rvList.add(TSqlDbNamedFactory.createParam("IsActive", aPosStruct.getFieldBooleanValue("IsDeleted") ? 0 : 1));		
		rvList.add(TSqlDbNamedFactory.createParam("Number", aPosStruct.getFieldIntegerValue("Number")));
		rvList.add(TSqlDbNamedFactory.createParam("ExternalId", aPosStruct.getFieldStringValue("externalId")));
		if(aPosStruct.hasField("Creation"))
			rvList.add(TSqlDbNamedFactory.createParam("Creation", aPosStruct.getFieldDateValue("Creation")));
		if(aPosStruct.hasField("LastUpdate"))		
			rvList.add(TSqlDbNamedFactory.createParam("LastUpdate", aPosStruct.getFieldDateValue("LastUpdate")));
		
		return rvList;
	}

	/**
	 * Follows the same pattern for groups. PosGroupId is bound only when set, so the list serves
	 * both getInsertPosGroup without a key and getUpdatePosGroup or getInsertPosGroupWithId with
	 * one.
	 */
	static private ArrayList<ISqlDbStatementNamedParam> getPosGroupParams(final pl.com.galnolix.udr.UdrStruct aPosGroupStruct, final IUdrIdFactory aIdFactory) throws UdrException {
		ArrayList<ISqlDbStatementNamedParam> rvList = new ArrayList<ISqlDbStatementNamedParam>();
		final pl.com.galnolix.udr.UdrIdentifier tPosGrouppId = aPosGroupStruct.getFieldIdentifierValue("PosGroupId");
		if (!tPosGrouppId.isNull())
			rvList.add(TSqlDbNamedFactory.createParam("PosGroupId", new Integer(aIdFactory.getIntFromId(tPosGrouppId))));
		rvList.add(TSqlDbNamedFactory.createParam("Name", aPosGroupStruct.getFieldStringValue("Name")));
		rvList.add(TSqlDbNamedFactory.createParam("IsActive", aPosGroupStruct.getFieldBooleanValue("IsDeleted") ? 0 : 1));
		
		return rvList;
	}

	/**
	 * Returns an iterator of Pos rows converted by TLocPosUdrRowConverter, which the caller must
	 * close. aRelase is passed through to the factory, which handles the release.
	 */
	static public UdrClosableIterator posPrinterReadList(final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final boolean aOnlyPrinters, 
			final boolean aOnlyActive, final boolean aRelase) throws ESqlDbException {
					
		
		try {
			IUdrIdFactory tIdFactory = getIdFactory();
			// The converter keeps aDbRes so that, during iteration, it can query PosConfigParam
			// for rows whose Type reads as 3.
			return TSqlDbFactory.readIteratorWithRowConv(aDbRes, getSelectPosPrinters(aVersionDatabase.getNumberVersion() >= 2, aOnlyPrinters, aOnlyActive), TSqlDbFactory.createEmptyParamList(),
					new TLocPosUdrRowConverter(tIdFactory, aDbRes), aRelase);
		} catch (ESqlDbException e) {
			// Rewrapping keeps the message and attaches the original as the cause; the same
			// pattern repeats in most methods below.
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	/**
	 * Returns an iterator of active Pos rows of kind aKind, each carrying only the Id, Number and
	 * ScaleType fields; readDeviceList consumes it.
	 */
	static public UdrClosableIterator readLabelScaleList(final ISqlDbResource aDbRes,int aKind,final boolean aRelase) throws ESqlDbException {
		try {
			IUdrIdFactory tIdFactory = getIdFactory();
			return TSqlDbFactory.readIteratorWithRowConv(aDbRes, getSelectLabelScaleList(aKind), TSqlDbFactory.createEmptyParamList(),
					new TLabelScaleForListUdrRowConverter(tIdFactory), aRelase);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads one Pos row by key; the message text is handed to the factory for the error it raises
	 * when the read fails.
	 */
	static public UdrStruct posPrinterReadById(final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final UdrIdentifier aPrinterId, 
			final IUdrIdFactory aIdFactory, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(aDbRes, getSelectPosPrintersById(aVersionDatabase.getNumberVersion() >= 2), 
					TSqlDbFactory.createOneIntIdParamList(aPrinterId, aIdFactory), new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelase);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Works like posPrinterReadById but matches on ExternalId, bound as a positional string
	 * parameter.
	 */
	static public UdrStruct posPrinterReadByExternalId(final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final String aPrinterExternalId, 
			final IUdrIdFactory aIdFactory, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(aDbRes, getSelectPosPrintersByExternalId(aVersionDatabase.getNumberVersion() >= 2), 
					TSqlDbFactory.createOneStringParamList(aPrinterExternalId), new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy dla ExternalId=" + aPrinterExternalId, 
					aRelase);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * TLocPosUdrRowConverter fills StationName from the Name column, so this returns the stored
	 * Name. A UdrException from the field read is rewrapped as ESqlDbException.
	 */
	static public String posPrinterReadNameById(final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final UdrIdentifier aPrinterId, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(aDbRes, getSelectPosPrintersById(aVersionDatabase.getNumberVersion() >= 2), 
					TSqlDbFactory.createOneIntIdParamList(aPrinterId, getIdFactory()), new TLocPosUdrRowConverter(getIdFactory(), aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelase)
					.getFieldStringValue("StationName");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Passes false for the version flag, so mainSelect is used on every database. PosGroupId is in
	 * both selects; with no Type column, the converter reports PosPremiumType 0 and skips its
	 * config lookup.
	 */
	static public UdrIdentifier posPrinterReadPosGroupIdById(final ISqlDbResource aDbRes, final UdrIdentifier aPrinterId, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(aDbRes, getSelectPosPrintersById(false), 
					TSqlDbFactory.createOneIntIdParamList(aPrinterId, getIdFactory()), new TLocPosUdrRowConverter(getIdFactory(), aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelase)
					.getFieldIdentifierValue("PosGroupId");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * IsDeleted is the converter's inversion of IsActive, so a row with IsActive 1 returns false.
	 */
	static public boolean posPrinterReadIsDeletedById(final ISqlDbResource aDbRes, final UdrIdentifier aPrinterId, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(aDbRes, getSelectPosPrintersById(false), 
					TSqlDbFactory.createOneIntIdParamList(aPrinterId, getIdFactory()), new TLocPosUdrRowConverter(getIdFactory(), aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelase)
					.getFieldBooleanValue("IsDeleted");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Convenience overload that always passes true for release.
	 */
	static public UdrIdentifier posPrinterReadIdByName(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final String aPrinterName, final boolean aOnlyActive) throws ESqlDbException {
		return posPrinterReadIdByName(aIdFactory, aDbRes, aVersionDatabase, aPrinterName, aOnlyActive, true);
	}

	/**
	 * Looks up a Pos by Number; when aType is given, it is added as a literal Type filter.
	 */
	static public UdrIdentifier posPrinterReadIdByNumber(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final int aPrinterNumber, final boolean aRelease, Integer aType) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(
					aDbRes, 
					getSelectPosPrintersByNumber(aVersionDatabase.getNumberVersion() >= 2, aType),
					getSelectPosPrinterByNumberParams(aPrinterNumber), 
					new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelease)
					.getFieldIdentifierValue("PrinterId");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Active-only lookup by Number with no Type filter. It reads through
	 * readStructOrNullWithRowConv and returns null when that yields no struct.
	 */
	static public UdrIdentifier posPrinterReadActiveIdByNumber(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final int aPrinterNumber, final boolean aRelase) throws ESqlDbException {
		try {
			String tMainSelect = getSelectPosPrintersByNumber(aVersionDatabase.getNumberVersion() >= 2,null);

			// Appended after the builder's output, so the active filter follows the Number match
			// in the WHERE clause.
			tMainSelect += " AND IsActive = 1";
			
			UdrStruct tPosStrut= TSqlDbFactory.readStructOrNullWithRowConv(
                aDbRes,
                tMainSelect, 
                getSelectPosPrinterByNumberParams(aPrinterNumber), 
				new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
                aRelase);

			if (tPosStrut == null) return null;
			return tPosStrut.getFieldIdentifierValue("PrinterId");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}	
	
	/**
	 * Passes aOnlyActive through to the query. crateOrUpdatePos calls this with release false, so
	 * the resource stays open for the writes that follow.
	 */
	static public UdrIdentifier posPrinterReadIdByName(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final String aPrinterName, final boolean aOnlyActive, boolean aRelease) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(
					aDbRes, 
					getSelectPosPrintersByName(aVersionDatabase.getNumberVersion() >= 2, aOnlyActive),
					getSelectPosPrinterByNameParams(aPrinterName), 
					new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelease)
					.getFieldIdentifierValue("PrinterId");
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Counts Pos rows with a given name, excluding aPosId when it is given. Example: name "A",
	 * aType null, aPosId 7 and aOnlyActive true build "Select COUNT(posid) as poscount FROM Pos
	 * WHERE name = :name AND isActive = 1 AND posid <> :posid". The type filter is added only on
	 * version 2 or later.
	 */
	static public int countPosByName(final String aName, final Integer aType, final Integer aPosId, final boolean aOnlyActive, final VersionOfDatabase aVersionDatabase,
			final ISqlDbResource aDbRes, final boolean aRelase) throws ESqlDbException {
		ArrayList<ISqlDbStatementNamedParam> rvParamList = new ArrayList<ISqlDbStatementNamedParam>();
		rvParamList.add(TSqlDbNamedFactory.createParam("name", aName));

		String tQuery = "Select COUNT(posid) as poscount FROM Pos WHERE name = :name";
		if(aOnlyActive) {
			tQuery += " AND isActive = 1";
		}

		if(aVersionDatabase.getNumberVersion() >= 2 && aType != null) {
			tQuery += " AND type = :type";
			rvParamList.add(TSqlDbNamedFactory.createParam("type", aType));
		}
		
		if(aPosId != null) {
			tQuery += " AND posid <> :posid";
			rvParamList.add(TSqlDbNamedFactory.createParam("posid", aPosId));
		}
		
		try {
			// A COUNT without GROUP BY always returns one row, so the struct is present; its field
			// is read under the column alias poscount.
			return TSqlDbNamedFactory.readStructOrNullWithRowConv(
					aDbRes, 
					tQuery,
					rvParamList, 
					null, 
					aRelase)
					.getFieldIntegerValue("poscount");
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Fails before querying when the version is below 2, because getSelectPosPrintersByType always
	 * selects the Type column.
	 */
	static public UdrIdentifier posPrinterReadIdByType(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final int aPosPremiumType, final boolean aRelase) throws ESqlDbException {
		if(aVersionDatabase.getNumberVersion() < 2)
			throw new ESqlDbException("Zła wersja bazy : " + aVersionDatabase.getNumberVersion());
		try {
			ArrayList<ISqlDbStatementParam> aParams = new ArrayList<ISqlDbStatementParam>();
			aParams.add(TSqlDbFactory.createParam(1, aPosPremiumType));
			return TSqlDbFactory.readStructWithRowConv(
					aDbRes, 
					getSelectPosPrintersByType(),
					aParams, 
					new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelase)
					.getFieldIdentifierValue("PrinterId");
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}		

	/**
	 * Reads from the whole Pos table with no filter or order, and uses only the PrinterId of the
	 * struct the factory returns.
	 */
	static public UdrIdentifier posPrinterReadId(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readStructWithRowConv(
					aDbRes, 
					mainSelect,
					TSqlDbFactory.createEmptyParamList(), 
					new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					aRelase)
					.getFieldIdentifierValue("PrinterId");
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns a new struct holding only PosId, Number and PosPremiumType of the Pos found by name.
	 * It always passes true for release, so the resource is handed back after the read whatever
	 * the caller wants. A UdrException from the field reads is not wrapped and reaches the caller
	 * as declared.
	 */
	static public UdrStruct getPosIdAndPosNumberByPosName(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, 
     			final VersionOfDatabase aVersionDatabase, final String aPrinterName, final boolean aOnlyActive) throws UdrException, ESqlDbException {
		
		TBasicUdrStruct rvStruct = new TBasicUdrStruct();
		
		try {
			UdrStruct aPosStruct = TSqlDbFactory.readStructWithRowConv(
					aDbRes, 
					getSelectPosPrintersByName(aVersionDatabase.getNumberVersion() >= 2, aOnlyActive),
					getSelectPosPrinterByNameParams(aPrinterName), 
					new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					true);
			
			rvStruct.addIdentifierValue("PosId", aPosStruct.getFieldIdentifierValue("PrinterId"));
			rvStruct.addIntegerValue("Number", aPosStruct.getFieldIntegerValue("Number"));
			rvStruct.addIntegerValue("PosPremiumType", aPosStruct.getFieldIntegerValue("PosPremiumType"));
				
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}	
		return rvStruct;
	}
	
	/**
	 * Returns the same shape as getPosIdAndPosNumberByPosName, but matches on ExternalId through a
	 * named parameter, with no active filter. Release is handled here in finally rather than by
	 * the read, so it happens after the field reads and also on failure.
	 */
	static public UdrStruct getPosIdAndPosNumberByPosExternalId(final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, 
     			final VersionOfDatabase aVersionDatabase, final String aPosExternalId, final boolean aRelase) throws UdrException, ESqlDbException {
		
		TBasicUdrStruct rvStruct = new TBasicUdrStruct();
		
		try {
			ArrayList<ISqlDbStatementNamedParam> tParamsQuery = TSqlDbNamedFactory.createEmptyParamList();
			tParamsQuery.add(TSqlDbNamedFactory.createParam("ExternaLid", aPosExternalId));
			UdrStruct aPosStruct = TSqlDbNamedFactory.readStructWithRowConv(
					aDbRes, 
					getSelectPosPrintersByExternalId(aVersionDatabase.getNumberVersion() >= 2, false),
					tParamsQuery, 
					new TLocPosUdrRowConverter(aIdFactory, aDbRes), 
					"Wystąpił błąd podczas odczytu kasy z bazy", 
					false);
			
			rvStruct.addIdentifierValue("PosId", aPosStruct.getFieldIdentifierValue("PrinterId"));
			rvStruct.addIntegerValue("Number", aPosStruct.getFieldIntegerValue("Number"));
			rvStruct.addIntegerValue("PosPremiumType", aPosStruct.getFieldIntegerValue("PosPremiumType"));

		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
		
		return rvStruct;
	}
	
	static private String getCountSelectSinceLastUpdate() {
		return "Select Count(*) as Ile From Pos Where LastUpdate>=?";
	}
	static private String getCountSelect() {
		return "Select Count(*) as Ile From Pos";
	}

	
	/**
	 * Counts rows whose LastUpdate is on or after aRefDate. The one-int converter exposes column
	 * Ile as field Count, and the read always releases the resource. A UdrException is replaced by
	 * a new ESqlDbException that carries the controller description but not the cause.
	 */
	static public int posPrinterCountSinceLastUpdate(final ISqlDbResource aDbRes, final IDateTime aRefDate) throws ESqlDbException {
		String tDescription = aDbRes.getDbControllerDescription();
		try {
			return TSqlDbFactory.readStructWithRowConv(
								aDbRes, 
								getCountSelectSinceLastUpdate(),
								TSqlDbFactory.createOneDateTimeParamList(aRefDate), 
								TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), 
								"",
								true)
							.getFieldIntegerValue("Count");							
		} catch (UdrException e) {
			throw new ESqlDbException("[TDbLibOperator:operatorCountSinceLastUpdate]" + tDescription + "Wystąpił błąd przy odczycie ilości kas w bazie");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} 
	}
	/**
	 * Same as posPrinterCountSinceLastUpdate, but counts the whole table.
	 */
	static public int posPrinterCount(final ISqlDbResource aDbRes) throws ESqlDbException {
		String tDescription = aDbRes.getDbControllerDescription();
		try {
			return TSqlDbFactory.readStructWithRowConv(
								aDbRes, 
								getCountSelect(),
								TSqlDbFactory.createEmptyParamList(), 
								TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), 
								"",
								true)
							.getFieldIntegerValue("Count");							
		} catch (UdrException e) {
			throw new ESqlDbException("[TDbLibOperator:operatorCountSinceLastUpdate]" + tDescription + "Wystąpił błąd przy odczycie ilości kas w bazie");
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} 
	}
	
	/**
	 * Query for incremental reads. With aOnlyActive false, soft-deleted rows are included, so a
	 * reader also sees deletions made since the reference date. Rows are ordered by LastUpdate, so
	 * later changes come last.
	 */
	static private String getSelectForReadingPosPrinterSinceLastUpdate(final boolean aVersionNumber, final boolean aOnlyActive) {
		String tQuery = aVersionNumber ? mainSelectWithType : mainSelect;
		tQuery += " WHERE LASTUPDATE>=?";
		if(aOnlyActive)
			tQuery += " AND IsActive=1";
		tQuery += mainOrder;
		return tQuery;
	}
	
	/**
	 * Looks up the database version itself through TDbLibVersionControlBase instead of taking it
	 * as an argument, and always passes true for release.
	 */
	static public UdrClosableIterator posPrinterReadListForBufferSinceLastUpdate(final ISqlDbResource aDbRes, final boolean aOnlyActive, final IDateTime aRefDate) throws ESqlDbException {
		try {
			return TSqlDbFactory.readIteratorWithRowConv(
									aDbRes, 
									getSelectForReadingPosPrinterSinceLastUpdate(TDbLibVersionControlBase.getVersionNumber(aDbRes, false).getNumberVersion() >= 2, aOnlyActive), 
									TSqlDbFactory.createOneDateTimeParamList(aRefDate), 
									new TLocPosUdrRowConverter(getIdFactory(), aDbRes), 
									true);			
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Used only to test whether a row exists and to fetch its LastUpdate; callers read it with
	 * TLastUpdateConverter.
	 */
	static private String getIsPos() {
		return "Select LastUpdate from Pos Where PosId=?";
	}
	/**
	 * Named-parameter form, read through TSqlDbNamedFactory by writePosGroupWithId.
	 */
	static private String getIsPosGroup() {
		return "Select LastUpdate from PosGroup Where PosGroupId=:PosGroupId";
	}
	/**
	 * Writes one Pos row inside its own transaction and returns the struct, with PrinterId filled
	 * in after an insert. A null PrinterId always inserts. Otherwise NORMAL updates
	 * unconditionally. The two checked modes first read the stored LastUpdate, then update if the
	 * row exists or insert with the given key if it does not. REGENERATEDATABASE also skips the
	 * write when the stored row is newer.
	 */
	static public UdrStruct posPrinterWrite(final ISqlDbResource aDbRes, UdrStruct aPosStruct, final String aExMessage,
			final WriteMode aWriteMode, final boolean aFlagForceIdentity, final VersionOfDatabase aVersionDatabase,
			final boolean aRelease) throws ESqlDbException, SqlDbNoneTransactionException {
		// Computed once and passed to every builder, so the insert and update agree on whether the
		// Type column is written.
		boolean tFlagExternalId = aVersionDatabase.getNumberVersion() >= 2;
		try {
			// Started before any statement, so the existence check and the write are issued within
			// the same transaction.
			locStartTransaction(aDbRes);

			final pl.com.galnolix.udr.UdrIdentifier tPrinterId = aPosStruct.getFieldIdentifierValue("PrinterId");
			if (tPrinterId.isNull()) {
				// dodajemy nowy rekord
				int tNewId = TSqlDbNamedFactory.write(aDbRes, getInsertPos(false, tFlagExternalId), getPosParams(aPosStruct, getIdFactory()), aExMessage, false);
				// The value returned by the write is taken as the new key and merged into the
				// struct under PrinterId.
				UdrIdentifier tNewPrimaryKey = getIdFactory().createFromInt(tNewId);
				TBasicUdrStruct tNewPrimaryKeyStruct = new TBasicUdrStruct();
				tNewPrimaryKeyStruct.addIdentifierValue("PrinterId", tNewPrimaryKey);
				// The combined struct replaces the parameter, so the final return carries the new
				// key.
				aPosStruct = UdrFactory.combineUdrStruct(aPosStruct, tNewPrimaryKeyStruct);
			} else {
				// modyfikujemy istniejacy rekord
				boolean tFlagUpdatedExist = false;
				
				// Only these two modes check for an existing row; NORMAL goes straight to the
				// update.
				if(aWriteMode == WriteMode.SYNCHRONIZATION_WITH_CHECK || aWriteMode == WriteMode.REGENERATEDATABASE ) {
					try {
						// If this read throws ESqlDbException, the row is treated as absent and
						// the write goes to the insert branch below.
						UdrStruct tUdrStructLastUpdate = TSqlDbFactory.readStructWithRowConv(
								aDbRes, 
								getIsPos(), 
								TSqlDbFactory.createOneIntIdParamList(tPrinterId, getIdFactory()), 
								new TLastUpdateConverter(),
								"",
								false);
						tFlagUpdatedExist = true;
						// Example: a stored LastUpdate of 12:05 against an incoming 12:00 means
						// the database copy is newer, so the transaction is rolled back and the
						// struct is returned unchanged. Equal times do not count as newer, and the
						// update goes ahead.
						if(aWriteMode == WriteMode.REGENERATEDATABASE
								&& tUdrStructLastUpdate.getFieldDateValue("LastUpdate").after(aPosStruct.getFieldDateValue("LastUpdate")) == true) {
							locRollbackTransaction(aDbRes);
							return aPosStruct;
						}
					} catch (ESqlDbException e) {
						// Any read failure, not only a missing row, leads to an insert with the
						// given key.
						tFlagUpdatedExist = false;
					}
				}
				
				// NORMAL runs the update even when no row has this PosId; the UPDATE then matches
				// no rows.
				if(aWriteMode == WriteMode.NORMAL)
					TSqlDbNamedFactory.write(aDbRes, getUpdatePos(tFlagExternalId, false, false), getPosParams(aPosStruct, getIdFactory()), "", false);
				else if(tFlagUpdatedExist == true) {
					// Only REGENERATEDATABASE copies LastUpdate from the struct;
					// SYNCHRONIZATION_WITH_CHECK copies Creation but stamps LastUpdate with
					// getdate().
					boolean tFlagUpdateTimeStamp = false;
					if(aWriteMode == WriteMode.REGENERATEDATABASE)
						tFlagUpdateTimeStamp = true;
					TSqlDbNamedFactory.write(aDbRes, getUpdatePos(tFlagExternalId, true, tFlagUpdateTimeStamp), getPosParams(aPosStruct, getIdFactory()), "", false);
				} else {
					// Inserts with the caller's key and timestamps; used when a checked mode found
					// no existing row.
					String tQuery = getInsertPos(true, tFlagExternalId);
					// The SET IDENTITY_INSERT prefix lets the server accept an explicit value for
					// an identity key column within the same batch.
					if(aFlagForceIdentity)
						tQuery = " SET IDENTITY_INSERT pos ON; " + tQuery;
					TSqlDbNamedFactory.write(aDbRes, tQuery, getPosParams(aPosStruct, getIdFactory()), "", false);
				}
			}
			// Reached on every successful path except the REGENERATEDATABASE early return, which
			// has already rolled back.
			locCommitTransaction(aDbRes);
		} catch (SqlDbNoneTransactionException e) {
			// SqlDbNoneTransactionException is rethrown as is; other database errors are
			// rewrapped, and UdrException becomes an ESqlDbException without its cause.
			e.printStackTrace();
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (ESqlDbException e) {
			e.printStackTrace();
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			e.printStackTrace();
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException("[PosPremium:TDbLibOperator:posPrinterWrite]" + aDbRes.getDbControllerDescription() + " Wystąpił błąd podczas zapisywania kasy do bazy");
		} finally {
			// Runs after the commit or rollback, including on the early return, so the resource is
			// released only once the transaction has been settled.
			if(aRelease)
				aDbRes.release();
		}
		return aPosStruct;
	}

	/**
	 * Soft-deletes without opening a transaction; the statement runs in whatever transaction state
	 * the resource is in.
	 */
	static public void posPrinterDelete(final ISqlDbResource aDbRes, final UdrIdentifier aPrinterId, final boolean aRelase) throws ESqlDbException {
		try {
			TSqlDbFactory.write(aDbRes, getDeletePosPrinter(), TSqlDbFactory.createOneIntIdParamList(aPrinterId, getIdFactory()), "", false);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}

	/**
	 * Walks all active groups and keeps the last PosGroupId seen, so with several active groups
	 * the result depends on the row order of an unordered select. Throws when no active group
	 * exists. The list is read with release false, so the caller can keep using the resource.
	 */
	static private UdrIdentifier getPosGroup(final ISqlDbResource aDbRes, final String aExMessage) throws ESqlDbException {
		UdrClosableIterator tIterator = posGroupReadList(true, aDbRes, false);
		UdrIdentifier rvPosGroupId = null;
		try {
			while (tIterator.next()) {
				rvPosGroupId = tIterator.getCurrentValue().getFieldIdentifierValue("PosGroupId");
			}
			tIterator.close();
			// An empty group list leaves the value null, which turns into this error.
			if(rvPosGroupId == null) throw new ESqlDbException("Brak aktywnej grupy kas.");
			return rvPosGroupId;
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Package-private helper for crateOrUpdatePos that deactivates other rows with the same name
	 * and Type 0, keeping aPosId. A UdrException from converting the id becomes an ESqlDbException
	 * with its cause.
	 */
	static void deactivePrintersByNameWithoutOnePos(final ISqlDbResource aDbRes, final String aPosName, final UdrIdentifier aPosId) throws ESqlDbException {
		ArrayList<ISqlDbStatementParam> rvList = new ArrayList<ISqlDbStatementParam>();
		rvList.add(TSqlDbFactory.createParam(1, aPosName));
		// Type is fixed at 0, the same value crateOrUpdatePos writes on insert.
		rvList.add(TSqlDbFactory.createParam(2, new Integer(0)));
		
		try {
			rvList.add(TSqlDbFactory.createParam(3, new Integer(getIdFactory().getIntFromId(aPosId))));
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		}
		TSqlDbFactory.write(aDbRes, getDeactivePrintersByNameWithoutOnePosQuery(), rvList, "", false);
	}

	/**
	 * Finds a Pos by the new name among active rows, falling back to aOldName, then updates that
	 * row or inserts a new one. An insert takes the group returned by getPosGroup and writes
	 * IsActive 1 and Type 0. An update also reactivates the row and, on version 2 or later,
	 * deactivates other Type 0 rows with the same name. No transaction is started here.
	 */
	static public void crateOrUpdatePos(final ISqlDbResource aDbRes, final String aOldName, final String aNamePos, final int aNumberPos, final String aPosGroupName,
			final boolean aFlagStartTransaction, final VersionOfDatabase aVersionDatabase, final boolean aRelase) throws ESqlDbException {
		try {
			UdrIdentifier tPosId = null;
			boolean tFlagReadPosId = true;
			
			try {
				// Any ESqlDbException from the lookup clears the flag instead of aborting the
				// method.
				tPosId = posPrinterReadIdByName(getIdFactory(), aDbRes, aVersionDatabase, aNamePos, true, false);		
			} catch(ESqlDbException e) {	
				tFlagReadPosId = false;
			}
			// Falls back to aOldName when the new-name lookup produced no key; a null or empty
			// aOldName skips the fallback.
			if(tPosId == null || tPosId.isNull()) {
				// poszukujemy na podstawie oldName
				if(aOldName != null && aOldName.length() > 0) {
					// Reset before the fallback read, so that a failure in the first lookup does
					// not force an insert when the old name is found.
					tFlagReadPosId = true;
					try {
						tPosId = posPrinterReadIdByName(getIdFactory(), aDbRes, aVersionDatabase, aOldName, true, false);		
					} catch(ESqlDbException e) {	
						tFlagReadPosId = false;
					}
				}
			}

			// Inserts when neither lookup produced a key. Example: if the new name "K2" is absent
			// and the old name "K1" is present, the K1 row is updated and renamed to K2.
			if(!tFlagReadPosId || tPosId == null) {
				// dodajemy nowy rekord, bo nie znaleziono wpisu
				ArrayList<ISqlDbStatementParam> rvList = new ArrayList<ISqlDbStatementParam>();
				
				rvList.add(TSqlDbFactory.createParam(1, aNamePos));		
				try {
					// Any failure while picking the group, including having no active group,
					// aborts with a fixed message and keeps the original as the cause.
					final UdrIdentifier tPosGroupId = getPosGroup(aDbRes, aPosGroupName);
					try {
						rvList.add(TSqlDbFactory.createParam(2, new Integer(getIdFactory().getIntFromId(tPosGroupId))));
					} catch (UdrException e) {
						throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
					}				
				} catch (ESqlDbException e) {
					throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
				}
				// Positions 3 to 5 bind IsActive 1, the number and Type 0 for
				// getInsertPosPrinterWithNumber.
				rvList.add(TSqlDbFactory.createParam(3, 1));
				rvList.add(TSqlDbFactory.createParam(4, new Integer(aNumberPos)));
				rvList.add(TSqlDbFactory.createParam(5, new Integer(0)));
				
				try {			
					TSqlDbFactory.write(aDbRes, getInsertPosPrinterWithNumber(), rvList, "", false);	
				} catch (ESqlDbException e) {
					throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
				}			
			} else {
				// aktualizujemy rekord, bo znaleziono wpis
				ArrayList<ISqlDbStatementParam> rvList = new ArrayList<ISqlDbStatementParam>();
				rvList.add(TSqlDbFactory.createParam(1, aNamePos));
				rvList.add(TSqlDbFactory.createParam(2, new Integer(aNumberPos)));
				rvList.add(TSqlDbFactory.createParam(3, new Integer(1)));
				// getIntFromId may throw UdrException here, which the outer catch rewraps.
				rvList.add(TSqlDbFactory.createParam(4, new Integer(getIdFactory().getIntFromId(tPosId))));
				
				try {					
					TSqlDbFactory.write(aDbRes, getUpdatePosPrinterNameAndNumberAndAcitve(), rvList, "", false);	
				} catch (ESqlDbException e) {
					throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
				}
				// The deactivation filters on the Type column, so it runs only on version 2 or
				// later.
				if(aVersionDatabase.getNumberVersion() >= 2) {
					deactivePrintersByNameWithoutOnePos(aDbRes, aNamePos, tPosId);
				}
			}
		} catch (UdrException e) {
			throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}
	
	/**
	 * Checks that the name is unique among active Pos rows, then inserts or updates in a
	 * transaction. A new row conflicts with any active row of that name. An existing row conflicts
	 * only with other active rows, found by excluding its own PosId. Returns the input struct, or
	 * a combined struct carrying the new PrinterId after an insert.
	 */
	static public UdrStruct writePos(final UdrStruct aPosStruct, final VersionOfDatabase aVersionDatabase, final ISqlDbResource aDbRes, final String aExMessage, 
			final boolean aRelase) throws ESqlDbException, EPosNameConflict {
		try {
			UdrStruct rvUdrStruct = aPosStruct;
			
			//sprawdzamy czy jest unikatowa nazwa kasy
			{
				// The check runs before the transaction starts and with release false, so the
				// resource is still open for the write.
				final UdrIdentifier tPrinterId = aPosStruct.getFieldIdentifierValue("PrinterId");
				// Passes null for the type, so rows of every Type share one name space in this
				// check.
				if(tPrinterId.isNull() && countPosByName(aPosStruct.getFieldStringValue("name"), null, null, true, aVersionDatabase, aDbRes, false)>0)
					throw new EPosNameConflict(aPosStruct.getFieldStringValue("name"));
				
				if(!tPrinterId.isNull())		
					if(countPosByName(aPosStruct.getFieldStringValue("name"), null, new Integer(getIdFactory().getIntFromId(tPrinterId)), true, aVersionDatabase, aDbRes, false) > 0)
						throw new EPosNameConflict(aPosStruct.getFieldStringValue("name"));
			}
			
			boolean tFlagExternalId = aVersionDatabase.getNumberVersion() >= 2;
			// Covers only the write; EPosNameConflict is thrown before the transaction begins.
			locStartTransaction(aDbRes);

			final pl.com.galnolix.udr.UdrIdentifier tPrinterId = aPosStruct.getFieldIdentifierValue("PrinterId");
			// The update path uses the same statement as posPrinterWrite in NORMAL mode: Creation
			// is left alone and the server stamps LastUpdate.
			if (tPrinterId.isNull()) {
				// dodajemy nowy rekord
				int tNewId = TSqlDbNamedFactory.write(aDbRes, getInsertPos(false, tFlagExternalId), getPosParams(aPosStruct, getIdFactory()), aExMessage, false);
				UdrIdentifier tNewPrimaryKey = getIdFactory().createFromInt(tNewId);
				TBasicUdrStruct tNewPrimaryKeyStruct = new TBasicUdrStruct();
				tNewPrimaryKeyStruct.addIdentifierValue("PrinterId", tNewPrimaryKey);
				rvUdrStruct = UdrFactory.combineUdrStruct(aPosStruct, tNewPrimaryKeyStruct);
			} else {
				// modyfikujemy istniejacy rekord
				TSqlDbNamedFactory.write(aDbRes, getUpdatePos(tFlagExternalId, false, false), getPosParams(aPosStruct, getIdFactory()), "", false);
			}
			locCommitTransaction(aDbRes);
			
			return rvUdrStruct;
			
		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}	

	/**
	 * Matches an incoming Pos to an active local row, first by Type and ExternalId, then by Type
	 * and Number. A match on ExternalId returns null without writing. A match on Number rewrites
	 * that row's ExternalId and returns null. With no match and IsActive true, it inserts a row
	 * into the first active group and returns a struct describing it. With no match and IsActive
	 * false it returns null. No transaction is opened here.
	 */
	static public UdrStruct writePosDataExchange(final UdrStruct aDataExchangePosStruct, final VersionOfDatabase aVersionDatabase, final ISqlDbResource aDbRes, final String aExMessage,
			final boolean aRelase) throws ESqlDbException {
		TBasicUdrStruct rvStruct = new TBasicUdrStruct();
		Integer tPosId = null;
		
		try {
			ArrayList<ISqlDbStatementNamedParam> rvParamList = TSqlDbNamedFactory.createEmptyParamList();
			rvParamList.add(TSqlDbNamedFactory.createParam("type", aDataExchangePosStruct.getFieldIntegerValue("type")));
			rvParamList.add(TSqlDbNamedFactory.createParam("isactive", 1));
			rvParamList.add(TSqlDbNamedFactory.createParam("externalid", aDataExchangePosStruct.getFieldStringValue("externalid")));
			// IsActive is bound as a parameter with value 1, so only active rows match.
			String tQuery = "SELECT Posid FROM Pos WHERE Type = :type AND IsActive = :isactive AND ExternalId = :externalid ORDER BY Posid";
			
			// Number 999 widens the match to Type 1 as well as the given type. Example: type 2
			// with number 999 binds :type 2 and :type2 1, so rows of either type qualify.
			if (aDataExchangePosStruct.getFieldIntegerValue("number") == 999) {
				rvParamList.add(TSqlDbNamedFactory.createParam("type2", 1));
				tQuery = "SELECT Posid FROM Pos WHERE (Type = :type OR Type = :type2) AND IsActive = :isactive AND ExternalId = :externalid ORDER BY Posid";
			}
			// Single-column converter that exposes the Posid column as an integer field.
			UdrRowConverter tOneColumnConv = TSqlDbNamedFactory
					.createOneIntUdrRowConverter("Posid", "Posid");
			
			// Read with release false, so the same resource serves the later reads and writes.
			UdrClosableIterator tIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aDbRes, tQuery, rvParamList, tOneColumnConv, false);
			
			// Takes the smallest PosId, because rows are ordered by Posid and the loop stops once
			// one is found.
			while(tIterator.next() && tPosId == null) {
				UdrStruct tStruct = tIterator.getCurrentValue();
				tPosId = tStruct.getFieldIntegerValue("posid");
			}
			tIterator.close();
			
			// Second attempt with the same type rule, now matching on Number instead of
			// ExternalId.
			if(tPosId == null) {
				// szukamy po number
				rvParamList = TSqlDbNamedFactory.createEmptyParamList();
				tQuery = "SELECT Posid FROM Pos WHERE Type = :type AND IsActive = :isactive AND Number = :number ORDER BY Posid";
				rvParamList.add(TSqlDbNamedFactory.createParam("type", aDataExchangePosStruct.getFieldIntegerValue("type")));
				rvParamList.add(TSqlDbNamedFactory.createParam("isactive", 1));
				rvParamList.add(TSqlDbNamedFactory.createParam("number", aDataExchangePosStruct.getFieldIntegerValue("number")));
				
				if (aDataExchangePosStruct.getFieldIntegerValue("number") == 999) {
					rvParamList.add(TSqlDbNamedFactory.createParam("type2", 1));
					tQuery = "SELECT Posid FROM Pos WHERE (Type = :type OR Type = :type2) AND IsActive = :isactive AND Number = :number ORDER BY Posid";
				}

				tIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aDbRes, tQuery, rvParamList, tOneColumnConv, false);
					
				while(tIterator.next() && tPosId == null) {
					UdrStruct tStruct = tIterator.getCurrentValue();
					tPosId = tStruct.getFieldIntegerValue("posid");
				}
				tIterator.close();

				// A row found this way did not match by ExternalId, so the incoming ExternalId is
				// written to it; the method then returns null, as it does for a match on
				// ExternalId.
				if(tPosId != null) {
					// znaleziono wpis na podstawie numeru, ale nie zgadzal sie ExternalId,
					// wiec zostaje zaktualizowany ExternalId
					String tUpdateQueryExternalId = "UPDATE Pos SET ExternalId = :externalId WHERE PosId = :posid";
					ArrayList<ISqlDbStatementNamedParam> tParamsUdateQueryExternalId = TSqlDbNamedFactory.createEmptyParamList();
					tParamsUdateQueryExternalId.add(TSqlDbNamedFactory.createParam("posid", tPosId));
					tParamsUdateQueryExternalId.add(TSqlDbNamedFactory.createParam("ExternalId", aDataExchangePosStruct.getFieldStringValue("externalId")));
					TSqlDbNamedFactory.write(aDbRes, tUpdateQueryExternalId, tParamsUdateQueryExternalId, "", false);
					return null;
				}
			}
			
			// When no row matched and the incoming row is inactive, nothing is written and the
			// method falls through to return null.
			if(tPosId == null && aDataExchangePosStruct.getFieldBooleanValue("IsActive") == true) {			
				// nie znaleziono odpowiedniej kasy, zatem trzeba ja dodac
				UdrClosableIterator tIteratorPosGroup = posGroupReadList(true, aDbRes, false);
				// Uses the first active group in select order; if none exists, tPosGroupId stays
				// null and that null goes into the PosGroupId parameter.
				Integer tPosGroupId = null;
				while(tIteratorPosGroup.next() && tPosGroupId == null) {
					UdrStruct tStruct = tIteratorPosGroup.getCurrentValue();
					tPosGroupId = getIdFactory().getIntFromId(tStruct.getFieldIdentifierValue("PosGroupId"));
				}
				tIteratorPosGroup.close();
				
				// Added to the list left over from the Number lookup, so the list still holds that
				// lookup's type, isactive and number values next to these insert values.
				rvParamList.add(TSqlDbNamedFactory.createParam("PosGroupId", tPosGroupId));
				rvParamList.add(TSqlDbNamedFactory.createParam("Type", aDataExchangePosStruct.getFieldIntegerValue("Type")));
				rvParamList.add(TSqlDbNamedFactory.createParam("Name", aDataExchangePosStruct.getFieldStringValue("Name")));
				rvParamList.add(TSqlDbNamedFactory.createParam("IsActive", aDataExchangePosStruct.getFieldBooleanValue("IsActive") ? 1 : 0));
				rvParamList.add(TSqlDbNamedFactory.createParam("Number", aDataExchangePosStruct.getFieldIntegerValue("Number")));
				rvParamList.add(TSqlDbNamedFactory.createParam("ExternalId", aDataExchangePosStruct.getFieldStringValue("externalId")));
				
				// The database assigns PosId and both timestamps; Type is written only on version
				// 2 or later.
				int tNewId = TSqlDbNamedFactory.write(aDbRes, getInsertPos(false, aVersionDatabase.getNumberVersion() >= 2), rvParamList, aExMessage, false);
								
				rvStruct.addIdentifierValue("PrinterId", getIdFactory().createFromInt(tNewId));
				// A null identifier is reported when no active group existed.
				rvStruct.addIdentifierValue("PosGroupId", tPosGroupId != null ? getIdFactory().createFromInt(tPosGroupId) : getIdFactory().createNullIdentifier());
				rvStruct.addIntegerValue("PosPremiumType", aDataExchangePosStruct.getFieldIntegerValue("type"));
				rvStruct.addStringValue("Name", aDataExchangePosStruct.getFieldStringValue("Name"));
				rvStruct.addStringValue("ExternalId", aDataExchangePosStruct.getFieldStringValue("ExternalId"));
				rvStruct.addIntegerValue("Number", aDataExchangePosStruct.getFieldIntegerValue("Number"));
				rvStruct.addBooleanValue("IsDeleted", !aDataExchangePosStruct.getFieldBooleanValue("IsActive"));
				return rvStruct;
			}
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
		// Reached when a row matched by ExternalId, or when an unmatched incoming row was
		// inactive.
		return null; 
	}
	
	/**
	 * Returns an iterator of groups converted by TLocPosGroupUdrRowConverter. The callers in this
	 * class read it with release false and close it themselves.
	 */
	static public UdrClosableIterator posGroupReadList(final boolean aOnlyActive, final ISqlDbResource aDbRes, final boolean aRelase) throws ESqlDbException {
		try {
			return TSqlDbFactory.readIteratorWithRowConv(
					aDbRes, getSelectPosGroup(aOnlyActive), TSqlDbFactory.createEmptyParamList(), 
					new TLocPosGroupUdrRowConverter(getIdFactory()), 
					aRelase);
		} catch(ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a label-scale view of a Pos. Id, Number and ScaleType come from the Pos row's key,
	 * Number and Name. A Params table holds ParamName and ParamValue rows from the config of the
	 * Pos's group. Reads use release false, and the resource is released once at the end when
	 * aRelease is set.
	 */
	static public UdrStruct readLabelScale(final UdrIdentifier aId, final ISqlDbResource aDbRes, final VersionOfDatabase aVersionDatabase, final IUdrIdFactory aIdFactory, final boolean aRelease) throws ESqlDbException, UdrException {
		try {
			// Release false, because the resource is still needed for the config read below.
			UdrStruct tDeviceStruct = posPrinterReadById(aDbRes, aVersionDatabase, aId, aIdFactory, false);
			TBasicUdrStruct rvDeviceStruct = new TBasicUdrStruct();
			rvDeviceStruct.addIdentifierValue("Id", tDeviceStruct.getFieldIdentifierValue("PrinterId"));
			rvDeviceStruct.addIntegerValue("Number", tDeviceStruct.getFieldIntegerValue("Number"));
			// The scale type is stored in the Pos Name column, and writeLabelScale writes it back
			// there.
			rvDeviceStruct.addStringValue("ScaleType", tDeviceStruct.getFieldStringValue("Name"));
			// Config rows arrive merged per parameter with their chunks joined, so each table row
			// holds one whole value.
			UdrClosableIterator tIterator = getPosConfigParams(aId, aIdFactory, aDbRes, false);
	
			final TBaseUdrTable table = new TBaseUdrTable(
					pl.com.galnolix.udr.UdrStruct.FieldType.STRUCT);	
			while(tIterator.next()) {
				UdrStruct tStruct = tIterator.getCurrentValue();
				TBasicUdrStruct tRowStruct = new TBasicUdrStruct();
				tRowStruct.addStringValue("ParamName",tStruct.getFieldStringValue("ParamName"));
				tRowStruct.addStringValue("ParamValue",tStruct.getFieldStringValue("ParamValue"));
				table.addElement(tRowStruct);	
			}
			tIterator.close();
			
			rvDeviceStruct.addTableValue("Params",table);	
			return rvDeviceStruct;
		} finally {
			if(aRelease)
				aDbRes.release();
		}
	}

	/**
	 * Lists active Pos rows of kind aKind, each as a struct with an integer Id and, when the
	 * device's group has a parameter named ClassName, that value. Each device's config is read
	 * with release false while the outer iterator is still open.
	 */
	static public UdrTable readDeviceList(final ISqlDbResource aDbRes, int aKind, IUdrIdFactory aIdFactory)
			throws ESqlDbException, UdrException {
		final TBaseUdrTable tDevicesTable = new TBaseUdrTable(
				pl.com.galnolix.udr.UdrStruct.FieldType.STRUCT);

		UdrClosableIterator tIterator = readLabelScaleList(aDbRes, aKind, true);
		while (tIterator.next()) {
			UdrStruct tPosDeviceStruct = tIterator.getCurrentValue();
			final TBasicUdrStruct tDeviceStruct = new TBasicUdrStruct();
			// Id is stored as a plain integer, unlike readLabelScale, which stores an identifier.
			tDeviceStruct.addIntegerValue("Id", aIdFactory.getIntFromId(tPosDeviceStruct.getFieldIdentifierValue("Id")));
			UdrClosableIterator tIterator1 = getPosConfigParams(tPosDeviceStruct.getFieldIdentifierValue("Id"), aIdFactory, aDbRes, false);
			while(tIterator1.next()) {
				UdrStruct tDeviceParamStruct = tIterator1.getCurrentValue();
				final String tClassName = tDeviceParamStruct.getFieldStringValue("ParamName");
				// The match ignores case, and every matching config row adds its value to the
				// struct.
				if(tClassName.compareToIgnoreCase(deviceClassNameParamValue) == 0)
					tDeviceStruct.addStringValue(deviceClassNameParamValue, tDeviceParamStruct.getFieldStringValue("ParamValue"));
			}
			// Devices without a ClassName parameter are still listed, with only the Id field.
			tDevicesTable.addElement(tDeviceStruct);
			tIterator1.close();
		}
		tIterator.close();

		return tDevicesTable;
	}
	
	
	/**
	 * Updates an existing scale Pos when Id is set, or else creates a new group and Pos for it. It
	 * then writes each Params row as a LabelScale config value of the Pos's group, all within one
	 * transaction. Returns a struct with Id and IsDeleted.
	 */
	static public UdrStruct writeLabelScale(final UdrStruct aLabelScaleStruct, int aKind, final ISqlDbResource aDbRes, final String aExtMessage, IUdrIdFactory aIdFactory,
			final boolean aRelase) throws UdrException, ESqlDbException,
			SqlDbNoneTransactionException {
		try {
			locStartTransaction(aDbRes);
			// hasField is checked first, so a struct without Id takes the insert branch instead of
			// failing on the missing field; a null or null-valued identifier also means insert.
			if (aLabelScaleStruct.hasField("Id") && aLabelScaleStruct.getFieldIdentifierValue("Id") != null
					&& !aLabelScaleStruct.getFieldIdentifierValue("Id").isNull()) {

				//zmien Posa z id
				ArrayList<ISqlDbStatementNamedParam> rvLabelScaleParams = new ArrayList<ISqlDbStatementNamedParam>();
				// ScaleType is written to the Name column, which is where readLabelScale reads it
				// back from.
				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("Name", aLabelScaleStruct.getFieldStringValue("ScaleType")));

				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("Number", aLabelScaleStruct.getFieldIntegerValue("Number")));

				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("PosId", aIdFactory.getIntFromId(aLabelScaleStruct.getFieldIdentifierValue("Id"))));
				// Changes only Name and Number; the group, type and active state stay as stored.
				TSqlDbNamedFactory.write(aDbRes, updateLabelScaleQuery, rvLabelScaleParams, "", false);
				// Group and IsDeleted are read after the update, within the same transaction, with
				// release false.
				UdrIdentifier aPosGroupId  = posPrinterReadPosGroupIdById(aDbRes, aLabelScaleStruct.getFieldIdentifierValue("Id"), false);
				boolean aIsDeleted = posPrinterReadIsDeletedById(aDbRes, aLabelScaleStruct.getFieldIdentifierValue("Id"), false);

				// Config is keyed by group, so writing these parameters changes them for every Pos
				// in that group.
				int tPosGroupId = aIdFactory.getIntFromId(aPosGroupId);				
				UdrTable tTable = aLabelScaleStruct.getFieldTableValue("Params");
				for (int n = 0; n < tTable.getCount(); n++) {
					UdrStruct tRow = (UdrStruct) tTable.getValue(n);	
					// Each parameter is replaced as a whole: its existing chunks are deleted, then
					// the new value is inserted.
					posGroupConfigValueWrite(aDbRes, tPosGroupId, "LabelScale",
							tRow.getFieldStringValue("ParamName"),
							tRow.getFieldStringValue("ParamValue"),false);
				}
				locCommitTransaction(aDbRes);
				TBasicUdrStruct tPosStruct = new TBasicUdrStruct();
				tPosStruct.addIdentifierValue("Id", aLabelScaleStruct.getFieldIdentifierValue("Id"));
				tPosStruct.addBooleanValue("IsDeleted", aIsDeleted);
				
				return tPosStruct;
			} else {
				// dodajemy nowego posa
				ArrayList<ISqlDbStatementNamedParam> rvLabelScaleParams = new ArrayList<ISqlDbStatementNamedParam>();
				// The new group's name is the scale's number as text, read from field "number".
				// Example: number 4 gives the group name "4".
				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("Name", aLabelScaleStruct.getFieldIntegerValue("number") + ""));

				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("IsActive", 1));

				
				// The write's return value is taken as the new group's key and is used both for
				// the Pos row and for the config writes.
				int tNewGroupId = TSqlDbNamedFactory.write(aDbRes, getInsertPosGroup(), rvLabelScaleParams, aExtMessage, false);
				
				rvLabelScaleParams = new ArrayList<ISqlDbStatementNamedParam>();
				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("PosGroupId", tNewGroupId));

				// The Pos row's Type is aKind, so readLabelScaleList with the same kind finds it.
				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("Type", aKind));

				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("Name", aLabelScaleStruct.getFieldStringValue("ScaleType")));

				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("IsActive", 1));
				
				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("Number", aLabelScaleStruct.getFieldIntegerValue("Number")));
				
				rvLabelScaleParams.add(TSqlDbNamedFactory.createParam("ExternalId", ""));
				
				// getInsertPos(false, true) writes Type whatever the database version is.
				int aId = TSqlDbNamedFactory.write(aDbRes, getInsertPos(false,true), rvLabelScaleParams, aExtMessage, false);
				
				UdrTable tTable = aLabelScaleStruct.getFieldTableValue("Params");
				for (int n = 0; n < tTable.getCount(); n++) {
					UdrStruct tRow = (UdrStruct) tTable.getValue(n);
					posGroupConfigValueWrite(aDbRes, tNewGroupId, "LabelScale",
							tRow.getFieldStringValue("ParamName"),
							tRow.getFieldStringValue("ParamValue"),false);
				}
				
				TBasicUdrStruct tPosStruct = new TBasicUdrStruct();
				tPosStruct.addIdentifierValue("Id", aIdFactory.createFromInt(aId));
				tPosStruct.addBooleanValue("IsDeleted", false);
				// Commits after the config writes, so the group, the Pos row and its parameters
				// are committed together.
				locCommitTransaction(aDbRes);
				return tPosStruct;
			}
		} catch (IndexOutOfBoundsException e) {
			// Rolls back and rethrows unchanged; catching IndexOutOfBoundsException means a bad
			// table index also undoes the partial writes.
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (UdrException e) {
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (ESqlDbException e) {
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (SqlDbNoneTransactionException e) {
			throw e;
		} finally {
			if (aRelase)
				aDbRes.release();
		}
	}
	
	/**
	 * Within one transaction, deletes every LabelScale config value named in the struct's Params
	 * table from the group of the Pos given by Id. ParamValue entries are not read. The group is
	 * shared, so the values disappear for every Pos in it.
	 */
	static public void deleteDeviceParams(final UdrStruct aDeviceStruct, final ISqlDbResource aDbRes, final IUdrIdFactory aIdFactory,final boolean aRelease)
			throws UdrException, ESqlDbException,
			SqlDbNoneTransactionException {
		try {
			locStartTransaction(aDbRes);

			UdrIdentifier tPosId       = aDeviceStruct.getFieldIdentifierValue("Id");	
			// Config is keyed by group, so the group of the Pos is looked up first.
			UdrIdentifier tPosGroupIdentifier  = posPrinterReadPosGroupIdById(aDbRes,tPosId,false);

			int tPosGroupId = aIdFactory.getIntFromId(tPosGroupIdentifier);
			UdrTable tTable = aDeviceStruct.getFieldTableValue("Params");
			 
			for (int n = 0; n < tTable.getCount(); n++) {
				UdrStruct tRow = (UdrStruct) tTable.getValue(n);
				posGroupConfigValueDelete(aDbRes,tPosGroupId,"LabelScale",tRow.getFieldStringValue("ParamName"),false);
			}
			locCommitTransaction(aDbRes);
		} catch (IndexOutOfBoundsException e) {
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (UdrException e) {
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (ESqlDbException e) {
			locRollbackTransaction(aDbRes);
			throw e;
		} catch (SqlDbNoneTransactionException e) {
			throw e;
		} finally {
			if (aRelease)
				aDbRes.release();
		}
	}
	/**
	 * Inserts a group when PosGroupId is null and returns the struct with the new key; otherwise
	 * updates name and active state. The insert branch commits and returns early, so the later
	 * commit serves only the update.
	 */
	static public UdrStruct writePosGroup(final UdrStruct aPosGroupStruct, final ISqlDbResource aDbRes, final String aExMessage, final boolean aRelase) throws ESqlDbException {
		try {
			locStartTransaction(aDbRes);

			final pl.com.galnolix.udr.UdrIdentifier tPosGroupId = aPosGroupStruct.getFieldIdentifierValue("PosGroupId");
			if (tPosGroupId.isNull()) {
				// dodajemy nowy rekord
				int tNewId = TSqlDbNamedFactory.write(aDbRes, getInsertPosGroup(), getPosGroupParams(aPosGroupStruct, getIdFactory()), aExMessage, false);
				UdrIdentifier tNewPrimaryKey = getIdFactory().createFromInt(tNewId);
				TBasicUdrStruct tNewPrimaryKeyStruct = new TBasicUdrStruct();
				tNewPrimaryKeyStruct.addIdentifierValue("PosGroupId", tNewPrimaryKey);
				locCommitTransaction(aDbRes);
				return UdrFactory.combineUdrStruct(aPosGroupStruct, tNewPrimaryKeyStruct);
			} else {
				// modyfikujemy istniejacy rekord
				TSqlDbNamedFactory.write(aDbRes, getUpdatePosGroup(), getPosGroupParams(aPosGroupStruct, getIdFactory()), "", false);
			}
			locCommitTransaction(aDbRes);
			return aPosGroupStruct;
		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}
	
	/**
	 * Upserts a group with a key the caller chooses. A LastUpdate read decides between an update
	 * and an insert that writes PosGroupId explicitly. As in posPrinterWrite, any read failure
	 * counts as a missing row.
	 */
	static public UdrStruct writePosGroupWithId(final UdrStruct aPosGroupStruct, final ISqlDbResource aDbRes, final String aExMessage, final boolean aRelase, boolean aFlagForceIdentity) throws ESqlDbException {
		try {
			locStartTransaction(aDbRes);

			boolean tFlagUpdatedExist = false;
			try {
				TSqlDbNamedFactory.readStructWithRowConv(
					aDbRes, 
					getIsPosGroup(), 
					TSqlDbNamedFactory.createOneIntIdParamList("PosGroupId", aPosGroupStruct.getFieldIdentifierValue("PosGroupId"), getIdFactory()), 
					new TLastUpdateConverter(),
					"",
					false);
				tFlagUpdatedExist = true;
			} catch (ESqlDbException e) {
				tFlagUpdatedExist = false;
			}
			
			
			if(tFlagUpdatedExist == false) {
				String tQuery = "";
				// The SET IDENTITY_INSERT prefix makes the server accept the explicit PosGroupId
				// for an identity column.
				if(aFlagForceIdentity)
					tQuery = " SET IDENTITY_INSERT PosGroup ON; ";
				tQuery += getInsertPosGroupWithId();
				TSqlDbNamedFactory.write(aDbRes, tQuery, getPosGroupParams(aPosGroupStruct, getIdFactory()), "", false);
			}
			else {
				TSqlDbNamedFactory.write(aDbRes, getUpdatePosGroup(), getPosGroupParams(aPosGroupStruct, getIdFactory()), "", false);
			}
			locCommitTransaction(aDbRes);
			return aPosGroupStruct;
		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			locRollbackTransaction(aDbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}
	

	
	/**
	 * Soft delete that sets IsActive 0 and refreshes LastUpdate; posGroupRestore reverses it. No
	 * transaction is started.
	 */
	static public void posGroupDelete(final ISqlDbResource aDbRes, final UdrIdentifier aPosGroupId, final boolean aRelease) throws ESqlDbException {
		try {
			TSqlDbFactory.write(aDbRes, getDeletePosGroup(), TSqlDbFactory.createOneIntIdParamList(aPosGroupId, getIdFactory()), "", false);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelease)
				aDbRes.release();
		}
	}
		
	/**
	 * Sets IsActive back to 1; neither this nor posGroupDelete touches the group's Pos rows.
	 */
	static public void posGroupRestore(final ISqlDbResource aDbRes, final UdrIdentifier aPosGroupId, final boolean aRelease) throws ESqlDbException {
		try {
			TSqlDbFactory.write(aDbRes, getRestorePosGroup(), TSqlDbFactory.createOneIntIdParamList(aPosGroupId, getIdFactory()), "", false);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(aRelease)
				aDbRes.release();
		}
	}
	
	/**
	 * Positional parameters 1 to 3 for the delete and select statements keyed on group, parameter
	 * group and name.
	 */
	static private ArrayList<ISqlDbStatementParam> getPosConfigParams(final int aPosGroupId, final String aParamGroup, final String aParamName) {
		ArrayList<ISqlDbStatementParam> rvList = TSqlDbFactory.createEmptyParamList();
		rvList.add(TSqlDbFactory.createParam(1, aPosGroupId));
		rvList.add(TSqlDbFactory.createParam(2, aParamGroup));
		rvList.add(TSqlDbFactory.createParam(3, aParamName));
		return rvList;
	}

	/**
	 * Adds the chunk text and its ordinal as parameters 4 and 5 for getInsertPosConfigValue.
	 */
	static private ArrayList<ISqlDbStatementParam> getInsertPosConfigParams(final int aPosGroupId, final String aParamGroup, final String aParamName,
			final String aParamValue, final int aOrdinal) {
		ArrayList<ISqlDbStatementParam> rvList = TSqlDbFactory.createEmptyParamList();
		rvList.add(TSqlDbFactory.createParam(1, aPosGroupId));
		rvList.add(TSqlDbFactory.createParam(2, aParamGroup));
		rvList.add(TSqlDbFactory.createParam(3, aParamName));
		rvList.add(TSqlDbFactory.createParam(4, aParamValue));
		rvList.add(TSqlDbFactory.createParam(5, aOrdinal));
		return rvList;
	}

	/**
	 * Replaces one config value: deletes every stored chunk of the key, then inserts the value
	 * split into chunks of at most 255 characters with ordinals 0, 1, 2 and so on. No transaction
	 * is opened here, so a caller that needs the delete and the inserts to succeed together must
	 * run this inside its own transaction.
	 */
	static public void posGroupConfigValueWrite(final ISqlDbResource aDbRes, final int aPosGroupId, final String aParamGroup, final String aParamName,
			final String aParamValue, final boolean aRelase) throws ESqlDbException {
		
		try {
			// Deleting first makes the write a full replacement, so a shorter new value leaves no
			// chunks with higher ordinals behind.
			TSqlDbFactory.write(aDbRes, getDeletePosConfigValue(), getPosConfigParams(aPosGroupId, aParamGroup, aParamName), "", false);
			
			String tValueTab[] = null;
			
			// A value that is empty or only whitespace is stored as a single empty chunk, so the
			// key still exists and readers get "". A null aParamValue throws NullPointerException
			// at trim.
			if(aParamValue.trim().length() == 0) {
				tValueTab = new String[1];			
				tValueTab[0] = "";
			} else
				tValueTab = splitStringToTab(aParamValue, 255);
			
			// Example: a 600-character value becomes chunks of 255, 255 and 90 characters with
			// ordinals 0, 1 and 2.
			for(int n = 0; n < tValueTab.length; n++)
				TSqlDbFactory.write(aDbRes, getInsertPosConfigValue(), getInsertPosConfigParams(aPosGroupId, aParamGroup, aParamName, tValueTab[n], n), "", false);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}

	/**
	 * Removes all chunks of one key; deleting a key that does not exist matches no rows.
	 */
	static void posGroupConfigValueDelete(final ISqlDbResource aDbRes, final int aPosGroupId, final String aParamGroup, final String aParamName, final boolean aRelase) throws ESqlDbException {
		try {
			TSqlDbFactory.write(aDbRes, getDeletePosConfigValue(), getPosConfigParams(aPosGroupId, aParamGroup, aParamName), "", false);
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}

	/**
	 * Splits aStr into consecutive pieces of at most aMaxLength characters. The piece count is the
	 * quotient of the length by aMaxLength, plus one when there is a remainder. Example: length
	 * 600 and max 255 give 2 remainder 90, so 3 pieces covering 0 to 255, 255 to 510 and 510 to
	 * 600. An empty string yields an empty array; posGroupConfigValueWrite never passes one,
	 * because it handles blank values itself.
	 */
	static private String[] splitStringToTab(final String aStr, int aMaxLength) {
		INumber[] tIdArrayPart1 = TNumbersFactory.createNumber(aStr.length()).divideAndRemainder(TNumbersFactory.createNumber(aMaxLength));
		int tNumberOfStruct = tIdArrayPart1[0].asInt();	
		if(tIdArrayPart1[1].asInt() != 0)
			tNumberOfStruct++;

		String tValueTab[] = new String[tNumberOfStruct];
		
		for(int n = 0; n < tNumberOfStruct; n++) {
			int tStartIndex, tEndIndex;
			tStartIndex = aMaxLength * n;
			tEndIndex = tStartIndex + aMaxLength;
			
			// The end clamp keeps the last piece within the string. Given the computed count, the
			// start index always stays below the length, so the start clamp never changes
			// anything.
			if(tEndIndex > aStr.length())
				tEndIndex = aStr.length();
			if(tStartIndex > aStr.length())
				tStartIndex = aStr.length();
			
			tValueTab[n] = aStr.substring(tStartIndex, tEndIndex);
		}
		
		return tValueTab;
	}
	
	/**
	 * Returns an iterator over the config of the group that owns aPosId, one struct per parameter
	 * with its chunks joined. Ordering by ParamName and Ordinal keeps the chunks of one parameter
	 * adjacent and in order, which TLocPosConfigUdrVerticalConverter relies on to join them.
	 */
	static UdrClosableIterator getPosConfigParams(final UdrIdentifier aPosId, final IUdrIdFactory aIdFactory, 
			final ISqlDbResource aDbRes, final boolean aRelease)
			throws ESqlDbException, UdrException {
		try {
			// The subquery resolves the group from the Pos row, so callers pass a Pos id, not a
			// group id.
			String tQuery = "SELECT * FROM PosConfigParam WHERE PosGroupId = (SELECT PosGroupId FROM Pos WHERE PosId = :posid)";
			ArrayList<ISqlDbStatementNamedParam> tParamsQuery = TSqlDbNamedFactory.createEmptyParamList();
			tQuery += " ORDER BY ParamName,Ordinal";
			tParamsQuery.add(TSqlDbNamedFactory.createParam("posid", aIdFactory.getIntFromId(aPosId)));			
			return  TSqlDbNamedFactory.readIteratorWithVertConv(aDbRes, tQuery, tParamsQuery, new TLocPosConfigUdrVerticalConverter(aIdFactory), false);
		} finally {
			if(aRelease)
				aDbRes.release();
		}
	}
	
	/**
	 * Returns the joined value of one config key, or "" when the key has no rows. The select has
	 * no ORDER BY, so the chunks are joined in the order the rows arrive.
	 */
	static public String posGroupConfigValueRead(final ISqlDbResource aDbRes, final int aPosGroupId, final String aParamGroup, final String aParamName,
			final IUdrIdFactory aIdFactory, final boolean aRelase) throws ESqlDbException, UdrException {

		try {
			UdrClosableIterator tIterator = TSqlDbFactory.readIteratorWithVertConv(aDbRes, getSelectPosConfigValue(), 
					getPosConfigParams(aPosGroupId, aParamGroup, aParamName), new TLocPosConfigUdrVerticalConverter(aIdFactory), aRelase);
							
			String rvValue = "";
			// Only the first merged struct is read; every key field is fixed by the WHERE clause,
			// so all rows belong to that one struct.
			if(tIterator.next()) {
				UdrStruct tStruct = tIterator.getCurrentValue();							
				rvValue = tStruct.getFieldStringValue("ParamValue");
			}
			tIterator.close();
			return rvValue;
		} finally {
			if(aRelase)
				aDbRes.release();
		}
	}
	
	/**
	 * Returns the PosIds of a group, optionally only the active ones. A null converter is passed,
	 * so the raw PosId column value is read and turned into an int with getKeyIdAsInt.
	 */
	static public List<Integer> getPosIdListForPosGroupId(final ISqlDbResource aDbRes, final boolean aRelease, Integer aPosGroupId, boolean aOnlyActive) throws ESqlDbException, UdrException {
		try {
			List<Integer> rvList = new ArrayList<Integer>();

			String query = "SELECT p.PosId AS PosId FROM Pos p WHERE p.PosGroupId = :posGroupId";
			if(aOnlyActive)
				query += " AND p.IsActive = 1";

			ArrayList<ISqlDbStatementNamedParam> tParamList = TSqlDbNamedFactory.createEmptyParamList();
			tParamList.add(TSqlDbNamedFactory.createParam("posGroupId", aPosGroupId));
			
			UdrClosableIterator tIterator = TSqlDbNamedFactory.readIteratorWithVertConv(aDbRes, query, tParamList, null, false);

			// A null iterator yields an empty list.
			if(tIterator != null) {
				try {
					while (tIterator.next()) {
						rvList.add(pl.com.galnolix.udr.UdrFactory
								.getKeyIdAsInt(tIterator.getCurrentValue().getFieldObjectValue("PosId")));
					}
				} finally {
					// Closed in finally, so a conversion error does not leave the iterator open.
					tIterator.close();
				}
			}
			return rvList;
		} finally {
			// The null check means release is attempted only on a resource that exists.
			if(aDbRes != null && aRelease)
				aDbRes.release();
		}
	}
	
	/**
	 * Same as the overload above with an extra Type filter; aType is an int, so the concatenated
	 * literal is always a plain number.
	 */
	static public List<Integer> getPosIdListForPosGroupId(final ISqlDbResource aDbRes, final boolean aRelease, Integer aPosGroupId, boolean aOnlyActive, 
			int aType) throws ESqlDbException, UdrException {
		try {
			List<Integer> rvList = new ArrayList<Integer>();

			String query = "SELECT p.PosId AS PosId FROM Pos p WHERE p.PosGroupId = :posGroupId";
			if(aOnlyActive)
				query += " AND p.IsActive = 1";

			query += " AND  p.Type = " + aType;
			
			ArrayList<ISqlDbStatementNamedParam> tParamList = TSqlDbNamedFactory.createEmptyParamList();
			tParamList.add(TSqlDbNamedFactory.createParam("posGroupId", aPosGroupId));
			
			UdrClosableIterator tIterator = TSqlDbNamedFactory.readIteratorWithVertConv(aDbRes, query, tParamList, null, false);

			if(tIterator != null) {
				try {
					while (tIterator.next()) {
						rvList.add(pl.com.galnolix.udr.UdrFactory
								.getKeyIdAsInt(tIterator.getCurrentValue().getFieldObjectValue("PosId")));
					}
				} finally {
					tIterator.close();
				}
			}
			return rvList;
		} finally {
			if(aDbRes != null && aRelease)
				aDbRes.release();
		}
	}	
	
	/**
	 * Returns the PosId of a Pos in the group with the given Type, creating one when none exists.
	 * The new row is named "zaplecze" followed by the group id and gets Number one above the
	 * current maximum. It is written through posPrinterWrite in NORMAL mode, which inserts because
	 * PrinterId is null.
	 */
	static public Integer getPosIdByPosGroupAndType(final ISqlDbResource aDbRes, final boolean aRelease, Integer aPosGroupId, Integer aPosType,
			final VersionOfDatabase aVersionDatabase, boolean aFlagForceIdentity, String aExtMessage) throws ESqlDbException, UdrException {
		try {
			Integer rvPosId = null;

			// Has no active filter, so a soft-deleted row of this type also counts as found.
			String query = "SELECT p.PosId AS PosId FROM Pos p WHERE p.PosGroupId = :posGroupId AND p.Type = :type";

			ArrayList<ISqlDbStatementNamedParam> tParamList = TSqlDbNamedFactory.createEmptyParamList();
			tParamList.add(TSqlDbNamedFactory.createParam("posGroupId", aPosGroupId));
			tParamList.add(TSqlDbNamedFactory.createParam("type", aPosType));
			
			UdrClosableIterator tIterator = TSqlDbNamedFactory.readIteratorWithVertConv(aDbRes, query, tParamList, null, false);

			if (tIterator != null) {
				try {
					// Only the first row is taken, in the database's row order, since the select
					// has no ORDER BY.
					if (tIterator.next()) {
						rvPosId = pl.com.galnolix.udr.UdrFactory.getKeyIdAsInt(tIterator.getCurrentValue().getFieldObjectValue("PosId"));
					}
				} finally {
					tIterator.close();
				}
			}

			// Example: if the largest Number in Pos is 12, the new row gets 13; if the MAX read
			// returns no struct, it gets 0.
			if (rvPosId == null) {
				// nie znaleziono Posa
				int tNumber = 0;
				
				// pobieramy maksymalny Number z Pos-a, zwiekszamy go i ustawiamy w nowo dodawanym rekordzie
				{
					// The maximum is taken over the whole table, not only over the group or type.
					String tQueryFindMaxNumber = "SELECT MAX(p.Number) AS MaxNumber FROM Pos p";
					ArrayList<ISqlDbStatementNamedParam> tParams = TSqlDbNamedFactory.createEmptyParamList();
					UdrStruct tUdrStructPos = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbRes, tQueryFindMaxNumber,
							tParams, null, false);
					if (tUdrStructPos != null) {
						tNumber = tUdrStructPos.getFieldIntegerValue("MaxNumber");
						tNumber++;
					}
				}
				
				// dodajemy nowy rekord kasy zaplecza
				TBasicUdrStruct tPosStruct = new TBasicUdrStruct();
				// PrinterId is a null identifier, so posPrinterWrite takes its insert branch and
				// returns the assigned key.
				tPosStruct.addIdentifierValue("PrinterId", locIdFactory.createNullIdentifier());
				tPosStruct.addIdentifierValue("PosGroupId", locIdFactory.createFromInt(aPosGroupId));
				tPosStruct.addIntegerValue("PosPremiumType", aPosType);
				String tPosName = "zaplecze" + aPosGroupId;
				tPosStruct.addStringValue("Name", tPosName);
				tPosStruct.addBooleanValue("IsDeleted", false);
				tPosStruct.addIntegerValue("Number", tNumber);
				tPosStruct.addStringValue("externalId", "");
				// The key-less insert stamps both columns with getdate(), so these values are not
				// the ones stored.
				tPosStruct.addDateValue("Creation", TDateTimeFactory.createDateTime().getTime());
				tPosStruct.addDateValue("LastUpdate", TDateTimeFactory.createDateTime().getTime());
				UdrStruct tRetStruct = null;
				try {
					// Release false keeps the resource for the caller; any exception, checked or
					// unchecked, is rewrapped with a message prefix.
					tRetStruct = posPrinterWrite(aDbRes, tPosStruct, aExtMessage, WriteMode.NORMAL, aFlagForceIdentity, aVersionDatabase, false);
				} catch(Exception ex) {
					throw new ESqlDbException("Błąd podczas tworzenia kasy zaplecza: " + ex.getMessage(), ex);
				}
				// The key comes from the struct returned by posPrinterWrite, where the insert
				// merged it in as PrinterId.
				rvPosId = locIdFactory.getIntFromId(tRetStruct.getFieldIdentifierValue("PrinterId"));
			}
			return rvPosId;
		} finally {
			if (aDbRes != null && aRelease)
				aDbRes.release();
		}
	}

	/**
	 * Converts a Pos select row into the 14-field struct used throughout this class. Input columns
	 * are found by name through the column map, and output fields sit at fixed positions matching
	 * convertColumnMap. It also holds the resource, because rows whose Type reads as 3 trigger a
	 * PosConfigParam read to fill DeviceName.
	 */
	static private class TLocPosUdrRowConverter implements UdrRowConverter {

		/**
		 * Shadows the outer static field, so each converter uses the factory it was constructed
		 * with.
		 */
		private IUdrIdFactory locIdFactory = null;
		/**
		 * Used only for the per-row config read that fills DeviceName.
		 */
		private ISqlDbResource dbRes = null;
		
		TLocPosUdrRowConverter(final IUdrIdFactory aIdFactory, ISqlDbResource aDbRes) {
			locIdFactory = aIdFactory; 
			dbRes = aDbRes;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(final UdrColumnMap aColumnMap) {
			UdrColumnMap rvUdrColumnMap = UdrFactory.createColumnMap();
			// These output positions must match the indexes written in convertRow; changing one
			// requires changing the other.
			rvUdrColumnMap.put("PrinterId", 	TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));	
			rvUdrColumnMap.put("StockId", 		TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));			
			rvUdrColumnMap.put("Number", 		TSqlDbFactory.createColumnMapItem(2, FieldType.INTEGER));
			rvUdrColumnMap.put("Name",			TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
			rvUdrColumnMap.put("Kind", 			TSqlDbFactory.createColumnMapItem(4, FieldType.INTEGER));
			// This "Type" is a string output field that is always set to ""; the table's Type
			// column ends up in PosPremiumType at position 12.
			rvUdrColumnMap.put("Type", 			TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
			rvUdrColumnMap.put("IsDeleted",		TSqlDbFactory.createColumnMapItem(6, FieldType.BOOLEAN));	
			rvUdrColumnMap.put("StationName", 	TSqlDbFactory.createColumnMapItem(7, FieldType.STRING));
			rvUdrColumnMap.put("PosGroupId", 	TSqlDbFactory.createColumnMapItem(8, FieldType.IDENTIFIER));
			rvUdrColumnMap.put("Creation",		TSqlDbFactory.createColumnMapItem(9, FieldType.DATE));	
			rvUdrColumnMap.put("LastUpdate",	TSqlDbFactory.createColumnMapItem(10, FieldType.DATE));
			rvUdrColumnMap.put("ExternalId",	TSqlDbFactory.createColumnMapItem(11, FieldType.STRING));
			rvUdrColumnMap.put("PosPremiumType", TSqlDbFactory.createColumnMapItem(12, FieldType.INTEGER));
			rvUdrColumnMap.put("DeviceName",	TSqlDbFactory.createColumnMapItem(13, FieldType.STRING));
			
			return rvUdrColumnMap;
		}

		@Override
		public Object[] convertRow(final UdrColumnMap aColumnMap, final Object[] aRow) throws UdrException {
			Object[] rvRow = new Object[14];
			
			// The key column is read under its SQL name PosId and exposed as PrinterId.
			rvRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("PosId").getColumnNumber()]));	
			// StockId and Kind have no source column; they are filled with a null identifier and
			// 0.
			rvRow[1] = locIdFactory.createNullIdentifier();

			rvRow[2] = aRow[aColumnMap.get("Number").getColumnNumber()];
			rvRow[3] = aRow[aColumnMap.get("Name").getColumnNumber()];
			rvRow[4]  = new Integer(0);
			rvRow[5]  = new String("");
			// IsActive is cast to Integer, so the column must come back as a non-null Integer; 1
			// gives IsDeleted false and any other value gives true.
			rvRow[6] = ((Integer)aRow[aColumnMap.get("IsActive").getColumnNumber()]).intValue()==1 ? new Boolean(false) : new Boolean(true);
			// StationName repeats the Name column.
			rvRow[7] = aRow[aColumnMap.get("Name").getColumnNumber()];
			// Kept as a plain int because the DeviceName lookup below needs the raw group id.
			int tPosGroupId = UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("PosGroupId").getColumnNumber()]);
			rvRow[8] = locIdFactory.createFromInt(tPosGroupId);
			
			Object tOject = aRow[aColumnMap.get("Creation").getColumnNumber()];
			// A missing timestamp is replaced by the current time, so structs from this converter
			// never carry a null Creation or LastUpdate.
			if(tOject == null) rvRow[9] = TDateTimeFactory.createDateTime().getTime();
			else rvRow[9] = (Date)tOject;

			tOject = aRow[aColumnMap.get("LastUpdate").getColumnNumber()];
			if(tOject == null) rvRow[10] = TDateTimeFactory.createDateTime().getTime();
			else rvRow[10] = (Date)tOject;

			// The containsKey check covers reads through mainSelect, which lacks the ExternalId
			// and Type columns; a missing or null value becomes "" for ExternalId and 0 for
			// PosPremiumType.
			rvRow[11] = aColumnMap.containsKey("ExternalId") && aRow[aColumnMap.get("ExternalId").getColumnNumber()] != null ? aRow[aColumnMap.get("ExternalId").getColumnNumber()] : "";
			rvRow[12] = aColumnMap.containsKey("Type") && aRow[aColumnMap.get("Type").getColumnNumber()] != null ? aRow[aColumnMap.get("Type").getColumnNumber()] : 0;
			rvRow[13] = "";
			// Compares the text form, so an Integer or a string column value of 3 both match; the
			// fallback 0 never does.
			if(rvRow[12].toString().compareTo("3") == 0) {
				// jesli to waga to odczytaj DeviceName
				try {
					// Runs one query per matching row on the same resource while the outer read is
					// in progress, with release false so the resource stays usable.
					String tClassName = TDbLibPosPrinter.posGroupConfigValueRead(dbRes, tPosGroupId, "LabelScale", "ClassName", locIdFactory, false);
					if(tClassName.length() > 0)
						rvRow[13] = TLabelScaleFactory.getDeviceName(tClassName);
				} catch (ESqlDbException e) {
					// An ESqlDbException is printed and DeviceName stays ""; a UdrException from
					// the read is not caught and fails the row conversion.
					e.printStackTrace();
				}
			}
			
			return rvRow;
		}
	}
	
	/**
	 * Reduced converter for readLabelScaleList: Id comes from PosId, Number is copied, and
	 * ScaleType comes from Name.
	 */
	static private class TLabelScaleForListUdrRowConverter implements UdrRowConverter {
		IUdrIdFactory locIdFactory = null;
			
		TLabelScaleForListUdrRowConverter(final IUdrIdFactory aIdFactory) {
			locIdFactory = aIdFactory; 
		}
		
		@Override
		public UdrColumnMap convertColumnMap(final UdrColumnMap aColumnMap) {
			UdrColumnMap rvUdrColumnMap = UdrFactory.createColumnMap();
			rvUdrColumnMap.put("Id", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			rvUdrColumnMap.put("Number", TSqlDbFactory.createColumnMapItem(1, FieldType.INTEGER));
			rvUdrColumnMap.put("ScaleType",	TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
			return rvUdrColumnMap;
		}
		
		@Override
		public Object[] convertRow(final UdrColumnMap aColumnMap, final Object[] aRow) throws UdrException {
			Object[] rvRow = new Object[3];
			
			rvRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("PosId").getColumnNumber()]));	
			rvRow[1] = aRow[aColumnMap.get("Number").getColumnNumber()];
			rvRow[2] = aRow[aColumnMap.get("Name").getColumnNumber()];
			return rvRow;
		}
	}
	
	/**
	 * Joins the Ordinal-split chunks of one parameter into a single struct. isNewRow compares
	 * consecutive rows to find where one parameter ends, and convertRowList builds the struct from
	 * the collected rows. Example: rows (5, LabelScale, ClassName, 0, "ab") and (5, LabelScale,
	 * ClassName, 1, "cd") become one struct with ParamValue "abcd" and Ordinal 0.
	 */
	static private class TLocPosConfigUdrVerticalConverter implements UdrVerticalConverter {

		IUdrIdFactory locIdFactory;
		
		TLocPosConfigUdrVerticalConverter(IUdrIdFactory aIdFactory) {
			locIdFactory = aIdFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
			UdrColumnMap rvUdrColumnMap = UdrFactory.createColumnMap();
			
			rvUdrColumnMap.put("PosGroupId", 	TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			rvUdrColumnMap.put("ParamGroup", 	TSqlDbFactory.createColumnMapItem(1, FieldType.STRING));
			rvUdrColumnMap.put("ParamName", 	TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
			rvUdrColumnMap.put("Ordinal", 		TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));	
			rvUdrColumnMap.put("ParamValue", 	TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
			rvUdrColumnMap.put("Creation", 		TSqlDbFactory.createColumnMapItem(5, FieldType.DATE));
			rvUdrColumnMap.put("LastUpdate", 	TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
			
			return rvUdrColumnMap;
		}

		@Override
		public Object[] convertRowList(UdrColumnMap aColumnMap, ArrayList<Object[]> aRowList) throws UdrException {
			Object[] rvRow = new Object[7];
			
			// Key fields and Ordinal come from the first row of the group, so the reported Ordinal
			// is the first chunk's.
			rvRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRowList.get(0)[aColumnMap.get("PosGroupId").getColumnNumber()]));	
			rvRow[1] = (String)aRowList.get(0)[aColumnMap.get("ParamGroup").getColumnNumber()];
			rvRow[2] = (String)aRowList.get(0)[aColumnMap.get("ParamName").getColumnNumber()];
			rvRow[3] = (Integer)aRowList.get(0)[aColumnMap.get("Ordinal").getColumnNumber()];
		
			// wartosc parametru jest podzielona na kolejne wiersze wg Ordinal
			String tParamValue = "";
			// Chunks are concatenated in arrival order, so correct joining depends on the rows
			// arriving in Ordinal order; a null chunk is appended as the text "null".
			for(int n = 0;n < aRowList.size();n++) {
				String tValue = (String)aRowList.get(n)[aColumnMap.get("ParamValue").getColumnNumber()];
				tParamValue += tValue;
			}
			
			rvRow[4] = tParamValue;
			
			Object tOject = aRowList.get(0)[aColumnMap.get("Creation").getColumnNumber()];
			if(tOject == null) rvRow[5] = TDateTimeFactory.createDateTime().getTime();
			else rvRow[5] = (Date)tOject;

			tOject = aRowList.get(0)[aColumnMap.get("LastUpdate").getColumnNumber()];
			if(tOject == null) rvRow[6] = TDateTimeFactory.createDateTime().getTime();
			else rvRow[6] = (Date)tOject;

			return rvRow;
		}
		
		/**
		 * A new struct starts whenever the group id, parameter group or parameter name changes.
		 * Parameter group and name must be non-null in both rows, because compareTo is called on
		 * them.
		 */
		@Override
		public boolean isNewRow(UdrColumnMap aColumnMap, Object[] aPrevRow, Object[] aCurrentRow) {
			int tPrevPosGroupId    = UdrFactory.getKeyIdAsInt(aPrevRow[aColumnMap.get("PosGroupId").getColumnNumber()]);
			String tPrevParamGroup = (String)aPrevRow[aColumnMap.get("ParamGroup").getColumnNumber()];
			String tPrevParamName  = (String)aPrevRow[aColumnMap.get("ParamName").getColumnNumber()];

			int tCurPosGroupId     = UdrFactory.getKeyIdAsInt(aCurrentRow[aColumnMap.get("PosGroupId").getColumnNumber()]);
			String tCurParamGroup  = (String)aCurrentRow[aColumnMap.get("ParamGroup").getColumnNumber()];
			String tCurParamName   = (String)aCurrentRow[aColumnMap.get("ParamName").getColumnNumber()];
			
			// Example: a previous row (5, LabelScale, Port) and a current row (5, LabelScale,
			// Speed) differ in name, so the method returns true and a new parameter starts.
			if(tPrevPosGroupId == tCurPosGroupId &&
				tPrevParamGroup.compareTo(tCurParamGroup) == 0 &&
				tPrevParamName.compareTo(tCurParamName) == 0)
				return false;		
			return true;
		}	
	}
	
	/**
	 * Converts a PosGroup row into PosGroupId, Name, IsDeleted, Creation and LastUpdate, with the
	 * same IsActive inversion and timestamp defaults as TLocPosUdrRowConverter.
	 */
	static private class TLocPosGroupUdrRowConverter implements UdrRowConverter {

		IUdrIdFactory locIdFactory = null;
			
		TLocPosGroupUdrRowConverter(final IUdrIdFactory aIdFactory) {
			locIdFactory = aIdFactory; 
		}
		
		@Override
		public UdrColumnMap convertColumnMap(final UdrColumnMap aColumnMap) {
			UdrColumnMap rvUdrColumnMap = UdrFactory.createColumnMap();
			rvUdrColumnMap.put("PosGroupId", 	TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));	
			rvUdrColumnMap.put("Name",			TSqlDbFactory.createColumnMapItem(1, FieldType.STRING));
			rvUdrColumnMap.put("IsDeleted",		TSqlDbFactory.createColumnMapItem(2, FieldType.BOOLEAN));	
			rvUdrColumnMap.put("Creation",		TSqlDbFactory.createColumnMapItem(3, FieldType.DATE));	
			rvUdrColumnMap.put("LastUpdate",	TSqlDbFactory.createColumnMapItem(4, FieldType.DATE));
			
			return rvUdrColumnMap;
		}
		
		@Override
		public Object[] convertRow(final UdrColumnMap aColumnMap, final Object[] aRow) throws UdrException {
			Object[] rvRow = new Object[5];
			
			rvRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("PosGroupId").getColumnNumber()]));	
			rvRow[1] = aRow[aColumnMap.get("Name").getColumnNumber()];
									
			rvRow[2] = ((Integer)aRow[aColumnMap.get("IsActive").getColumnNumber()]).intValue()==1 ? new Boolean(false) : new Boolean(true);

			Object tOject = aRow[aColumnMap.get("Creation").getColumnNumber()];
			if(tOject == null) rvRow[3] = TDateTimeFactory.createDateTime().getTime();
			else rvRow[3] = (Date)tOject;

			tOject = aRow[aColumnMap.get("LastUpdate").getColumnNumber()];
			if(tOject == null) rvRow[4] = TDateTimeFactory.createDateTime().getTime();
			else rvRow[4] = (Date)tOject;

			return rvRow;
		}
	}
	

	/**
	 * Single-field converter used by the existence checks in posPrinterWrite and
	 * writePosGroupWithId; only whether the read succeeds and the LastUpdate value matter.
	 */
	static private class TLastUpdateConverter implements UdrRowConverter {

		public TLastUpdateConverter() {
		}
		
		@Override
		public UdrColumnMap convertColumnMap(final UdrColumnMap aColumnMap) {
			UdrColumnMap rvUdrColumnMap = UdrFactory.createColumnMap();
			rvUdrColumnMap.put("LastUpdate",		TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));	
			return rvUdrColumnMap;
		}
		
		@Override
		public Object[] convertRow(final UdrColumnMap aColumnMap, final Object[] aRow) throws UdrException {
			Object[] rvRow = new Object[1];		
			// Unlike the other converters, this one keeps a null LastUpdate as null instead of
			// replacing it with the current time.
			rvRow[0] = (Date)aRow[aColumnMap.get("LastUpdate").getColumnNumber()];
			return rvRow;
		}
	}	
}
