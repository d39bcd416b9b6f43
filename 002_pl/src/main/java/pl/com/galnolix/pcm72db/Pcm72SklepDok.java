/*
 * Maps one row of the SklepDok table onto the typed elements held by the SqlDbTable base and
 * exposes each column through a getter and setter pair. The static checkOptionalFields probe reads
 * the table's column list and sets shared flags. Those flags decide which optional columns
 * updateStructure registers, and they turn the matching accessors into no-ops or default returns.
 * Records are loaded by wczytaj using SklepId and SklepDokId, written back by store as an update
 * or an insert, and wczytajMaxSklepDokId reports the highest SklepDokId for one shop. Because the
 * flags start false and are only ever set to true, the probe has to run before records are built,
 * or the optional columns stay unregistered.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepDok extends SqlDbTable implements Cloneable {

	/**
	 * Flags shared by every instance, telling whether optional columns exist in the connected
	 * database. They stay false until checkOptionalFields sees the column. This flag covers all
	 * four columns Opcja5 to Opcja8 together.
	 */
	private static boolean locIsFieldOpcja5678 = false;
	private static boolean locIsFieldCentrDokId = false;
	private static boolean locIsFieldSklepPlatnikId = false;
	private static boolean locIsFieldSklepKBId = false;

	/**
	 * Reads the column names of SklepDok once and switches on a flag for each optional column
	 * found. Flags are never switched back off here, so a later probe of a database without the
	 * column leaves an earlier true in place. When dispose is true the resource is released in the
	 * finally block, including after a failed read.
	 */
	public static void checkOptionalFields( ISqlDbResource res, boolean dispose )  {
		try {
			final String tableName = "SklepDok";
			final HashSet<String> lst = TSqlDbNamedFactory
					.readColumnListForTable( res, tableName, false );

			// The lookups use lower-case names, so they match only if the returned set holds names
			// in that case. Finding opcja5 alone enables all of Opcja5 to Opcja8.
			if ( lst.contains( "opcja5" ) )
				locIsFieldOpcja5678 = true;
			if ( lst.contains( "centrdokid" ) )
				locIsFieldCentrDokId = true;
			if ( lst.contains( "sklepplatnikid" ) )
				locIsFieldSklepPlatnikId = true;
			if ( lst.contains( "sklepkbid" ) )
				locIsFieldSklepKBId = true;

		} catch ( ESqlDbException e ) {
			// A failed column read is only printed, not thrown, so the flags keep whatever values
			// they had before the call.
			e.printStackTrace();
		} finally {
			if ( dispose )
				res.release();
		}
	}

	/**
	 * Table name, key columns and the separately handled Zmiana column. store passes these to the
	 * SQL builders of the base class for both update and insert.
	 */
	private String tblName = "SklepDok";
	private String[] idFlds = { "SklepId", "SklepDokId" };
	private String[] getdateFlds = { "Zmiana" };

	/**
	 * Registers the element map from the given structure right after base construction, so every
	 * accessor below finds its element before use.
	 */
	public Pcm72SklepDok( UdrStruct fStruct ) {
		super();
		updateStructure( fStruct );
	}

	/**
	 * Builds a record from an empty structure. clone relies on this to get a fully registered map
	 * that it then overwrites.
	 */
	public Pcm72SklepDok() {
		this( new TBasicUdrStruct() );
	}

	public void setSklepId( int AValue ) {
		setInteger( "SklepId", AValue );
	}

	public int getSklepId() {
		return getInteger( "SklepId" );
	}

	public void setSklepDokId( int AValue ) {
		setInteger( "SklepDokId", AValue );
	}

	public int getSklepDokId() {
		return getInteger( "SklepDokId" );
	}

	public void setDokId( Integer AValue ) {
		setInteger( "DokId", AValue );
	}

	public Integer getDokId() {
		return getInteger( "DokId" );
	}

	/**
	 * Clears the change mark of the DokId element only, leaving the marks on the other elements as
	 * they are.
	 */
	public void clearDokIdChangeFlag() {
		super.clearChangeFlag( "DokId" );
	}

	public void setSklepUzId( int AValue ) {
		setInteger( "SklepUzId", AValue );
	}

	public int getSklepUzId() {
		return getInteger( "SklepUzId" );
	}

	public void setSklepMagId( int AValue ) {
		setInteger( "SklepMagId", AValue );
	}

	public int getSklepMagId() {
		return getInteger( "SklepMagId" );
	}

	public void setSklepKontrId( Integer AValue ) {
		setInteger( "SklepKontrId", AValue );
	}

	public Integer getSklepKontrId() {
		return getInteger( "SklepKontrId" );
	}

	/**
	 * When the database has no SklepKBId column, the element was never registered, so the value is
	 * silently dropped instead of being written.
	 */
	public void setSklepKBId( Integer AValue ) {
		if(locIsFieldSklepKBId)
			setInteger( "SklepKBId", AValue );
	}

	public Integer getSklepKBId() {
		// Returns null rather than reading an element that updateStructure did not create when the
		// column is absent.
		if(!locIsFieldSklepKBId)
			return null;
		return getInteger( "SklepKBId" );
	}

	public void setSklepKasaId( Integer AValue ) {
		setInteger( "SklepKasaId", AValue );
	}

	public Integer getSklepKasaId() {
		return getInteger( "SklepKasaId" );
	}

	public void setData( IDateTime AValue ) {
		setDate( "Data", AValue );
	}

	public IDateTime getData() {
		return getDate( "Data" );
	}

	public void setKolejnyWDniu( int AValue ) {
		setInteger( "KolejnyWDniu", AValue );
	}

	public int getKolejnyWDniu() {
		return getInteger( "KolejnyWDniu" );
	}

	public void setDataDod( IDateTime AValue ) {
		setDate( "DataDod", AValue );
	}

	public IDateTime getDataDod() {
		return getDate( "DataDod" );
	}

	public void setDataPom( IDateTime AValue ) {
		setDate( "DataPom", AValue );
	}

	public IDateTime getDataPom() {
		return getDate( "DataPom" );
	}

	public void setNrDok( String AValue ) {
		setString( "NrDok", AValue );
	}

	public String getNrDok() {
		return getString( "NrDok" );
	}

	public void setTypDok( int AValue ) {
		setInteger( "TypDok", AValue );
	}

	public int getTypDok() {
		return getInteger( "TypDok" );
	}

	public void setAktywny( int AValue ) {
		setInteger( "Aktywny", AValue );
	}

	public int getAktywny() {
		return getInteger( "Aktywny" );
	}

	public void setOpcja1( int AValue ) {
		setInteger( "Opcja1", AValue );
	}

	public int getOpcja1() {
		return getInteger( "Opcja1" );
	}

	public void setOpcja2( int AValue ) {
		setInteger( "Opcja2", AValue );
	}

	public int getOpcja2() {
		return getInteger( "Opcja2" );
	}

	public void setOpcja3( int AValue ) {
		setInteger( "Opcja3", AValue );
	}

	public int getOpcja3() {
		return getInteger( "Opcja3" );
	}

	public void setOpcja4( int AValue ) {
		setInteger( "Opcja4", AValue );
	}

	public int getOpcja4() {
		return getInteger( "Opcja4" );
	}

	/**
	 * Writes only when the Opcja5 to Opcja8 group exists; otherwise the call does nothing.
	 */
	public void setOpcja5( int AValue ) {
		if(locIsFieldOpcja5678)
			setInteger( "Opcja5", AValue );
	}

	public int getOpcja5() {
		// The int return type cannot carry null, so an absent column reads as 0, the same as a
		// stored zero.
		if(!locIsFieldOpcja5678)
			return 0;
		return getInteger( "Opcja5" );
	}

	public void setOpcja6( int AValue ) {
		if(locIsFieldOpcja5678)
			setInteger( "Opcja6", AValue );
	}

	public int getOpcja6() {
		if(!locIsFieldOpcja5678)
			return 0;
		return getInteger( "Opcja6" );
	}

	public void setOpcja7( int AValue ) {
		if(locIsFieldOpcja5678)
			setInteger( "Opcja7", AValue );
	}

	public int getOpcja7() {
		if(!locIsFieldOpcja5678)
			return 0;
		return getInteger( "Opcja7" );
	}

	public void setOpcja8( int AValue ) {
		if(locIsFieldOpcja5678)
			setInteger( "Opcja8", AValue );
	}

	public int getOpcja8() {
		if(!locIsFieldOpcja5678)
			return 0;
		return getInteger( "Opcja8" );
	}

	public void setCenyZakBrutto( int AValue ) {
		setInteger( "CenyZakBrutto", AValue );
	}

	public int getCenyZakBrutto() {
		return getInteger( "CenyZakBrutto" );
	}

	public void setCenySpBrutto( int AValue ) {
		setInteger( "CenySpBrutto", AValue );
	}

	public int getCenySpBrutto() {
		return getInteger( "CenySpBrutto" );
	}

	public void setFormaPlat( int AValue ) {
		setInteger( "FormaPlat", AValue );
	}

	public int getFormaPlat() {
		return getInteger( "FormaPlat" );
	}

	public void setTerminPlat( int AValue ) {
		setInteger( "TerminPlat", AValue );
	}

	public int getTerminPlat() {
		return getInteger( "TerminPlat" );
	}

	public void setPoziomCen( int AValue ) {
		setInteger( "PoziomCen", AValue );
	}

	public int getPoziomCen() {
		return getInteger( "PoziomCen" );
	}

	public void setRabatProc( INumber AValue ) {
		setDecimal( "RabatProc", AValue );
	}

	public INumber getRabatProc() {
		return getDecimal( "RabatProc" );
	}

	public void setNetto( INumber AValue ) {
		setDecimal( "Netto", AValue );
	}

	public INumber getNetto() {
		return getDecimal( "Netto" );
	}

	public void setPodatek( INumber AValue ) {
		setDecimal( "Podatek", AValue );
	}

	public INumber getPodatek() {
		return getDecimal( "Podatek" );
	}

	public void setNettoUslugi( INumber AValue ) {
		setDecimal( "NettoUslugi", AValue );
	}

	public INumber getNettoUslugi() {
		return getDecimal( "NettoUslugi" );
	}

	public void setPodatekUslugi( INumber AValue ) {
		setDecimal( "PodatekUslugi", AValue );
	}

	public INumber getPodatekUslugi() {
		return getDecimal( "PodatekUslugi" );
	}

	public void setNettoDet( INumber AValue ) {
		setDecimal( "NettoDet", AValue );
	}

	public INumber getNettoDet() {
		return getDecimal( "NettoDet" );
	}

	public void setPodatekDet( INumber AValue ) {
		setDecimal( "PodatekDet", AValue );
	}

	public INumber getPodatekDet() {
		return getDecimal( "PodatekDet" );
	}

	public void setNettoDetUslugi( INumber AValue ) {
		setDecimal( "NettoDetUslugi", AValue );
	}

	public INumber getNettoDetUslugi() {
		return getDecimal( "NettoDetUslugi" );
	}

	public void setPodatekDetUslugi( INumber AValue ) {
		setDecimal( "PodatekDetUslugi", AValue );
	}

	public INumber getPodatekDetUslugi() {
		return getDecimal( "PodatekDetUslugi" );
	}

	public void setNettoMag( INumber AValue ) {
		setDecimal( "NettoMag", AValue );
	}

	public INumber getNettoMag() {
		return getDecimal( "NettoMag" );
	}

	public void setPodatekMag( INumber AValue ) {
		setDecimal( "PodatekMag", AValue );
	}

	public INumber getPodatekMag() {
		return getDecimal( "PodatekMag" );
	}

	public void setNettoMagUslugi( INumber AValue ) {
		setDecimal( "NettoMagUslugi", AValue );
	}

	public INumber getNettoMagUslugi() {
		return getDecimal( "NettoMagUslugi" );
	}

	public void setPodatekMagUslugi( INumber AValue ) {
		setDecimal( "PodatekMagUslugi", AValue );
	}

	public INumber getPodatekMagUslugi() {
		return getDecimal( "PodatekMagUslugi" );
	}

	public void setRazem( INumber AValue ) {
		setDecimal( "Razem", AValue );
	}

	public INumber getRazem() {
		return getDecimal( "Razem" );
	}

	public void setDoZaplaty( INumber AValue ) {
		setDecimal( "DoZaplaty", AValue );
	}

	public INumber getDoZaplaty() {
		return getDecimal( "DoZaplaty" );
	}

	public void setZaplacono( INumber AValue ) {
		setDecimal( "Zaplacono", AValue );
	}

	public INumber getZaplacono() {
		return getDecimal( "Zaplacono" );
	}

	public void setKwota1( INumber AValue ) {
		setDecimal( "Kwota1", AValue );
	}

	public INumber getKwota1() {
		return getDecimal( "Kwota1" );
	}

	public void setKwota2( INumber AValue ) {
		setDecimal( "Kwota2", AValue );
	}

	public INumber getKwota2() {
		return getDecimal( "Kwota2" );
	}

	public void setKwota3( INumber AValue ) {
		setDecimal( "Kwota3", AValue );
	}

	public INumber getKwota3() {
		return getDecimal( "Kwota3" );
	}

	public void setKwota4( INumber AValue ) {
		setDecimal( "Kwota4", AValue );
	}

	public INumber getKwota4() {
		return getDecimal( "Kwota4" );
	}

	public void setKwota5( INumber AValue ) {
		setDecimal( "Kwota5", AValue );
	}

	public INumber getKwota5() {
		return getDecimal( "Kwota5" );
	}

	public void setKwota6( INumber AValue ) {
		setDecimal( "Kwota6", AValue );
	}

	public INumber getKwota6() {
		return getDecimal( "Kwota6" );
	}

	public void setKwota7( INumber AValue ) {
		setDecimal( "Kwota7", AValue );
	}

	public INumber getKwota7() {
		return getDecimal( "Kwota7" );
	}

	public void setKwota8( INumber AValue ) {
		setDecimal( "Kwota8", AValue );
	}

	public INumber getKwota8() {
		return getDecimal( "Kwota8" );
	}

	public void setKwota9( INumber AValue ) {
		setDecimal( "Kwota9", AValue );
	}

	public INumber getKwota9() {
		return getDecimal( "Kwota9" );
	}

	public void setKwota10( INumber AValue ) {
		setDecimal( "Kwota10", AValue );
	}

	public INumber getKwota10() {
		return getDecimal( "Kwota10" );
	}

	public void setKwota11( INumber AValue ) {
		setDecimal( "Kwota11", AValue );
	}

	public INumber getKwota11() {
		return getDecimal( "Kwota11" );
	}

	public void setKwota12( INumber AValue ) {
		setDecimal( "Kwota12", AValue );
	}

	public INumber getKwota12() {
		return getDecimal( "Kwota12" );
	}

	public void setParam1( int AValue ) {
		setInteger( "Param1", AValue );
	}

	public int getParam1() {
		return getInteger( "Param1" );
	}

	public void setParam2( int AValue ) {
		setInteger( "Param2", AValue );
	}

	public int getParam2() {
		return getInteger( "Param2" );
	}

	public void setParam3( int AValue ) {
		setInteger( "Param3", AValue );
	}

	public int getParam3() {
		return getInteger( "Param3" );
	}

	public void setParam4( int AValue ) {
		setInteger( "Param4", AValue );
	}

	public int getParam4() {
		return getInteger( "Param4" );
	}

	public void setParam5( int AValue ) {
		setInteger( "Param5", AValue );
	}

	public int getParam5() {
		return getInteger( "Param5" );
	}

	public void setParam6( int AValue ) {
		setInteger( "Param6", AValue );
	}

	public int getParam6() {
		return getInteger( "Param6" );
	}

	public void setEksportFk( int AValue ) {
		setInteger( "EksportFk", AValue );
	}

	public int getEksportFk() {
		return getInteger( "EksportFk" );
	}

	public void setZmiana( IDateTime AValue ) {
		setDate( "Zmiana", AValue );
	}

	public IDateTime getZmiana() {
		return getDate( "Zmiana" );
	}

	public void setNrKolejny( int AValue ) {
		setInteger( "NrKolejny", AValue );
	}

	public int getNrKolejny() {
		return getInteger( "NrKolejny" );
	}

	public void setNrKolejnyMag( int AValue ) {
		setInteger( "NrKolejnyMag", AValue );
	}

	public int getNrKolejnyMag() {
		return getInteger( "NrKolejnyMag" );
	}

	public void setSklepWalId( Integer AValue ) {
		setInteger( "SklepWalId", AValue );
	}

	public Integer getSklepWalId() {
		return getInteger( "SklepWalId" );
	}

	public void setKurs( INumber AValue ) {
		setDecimal( "Kurs", AValue );
	}

	public INumber getKurs() {
		return getDecimal( "Kurs" );
	}

	public void setCentrEksportFK( int AValue ) {
		setInteger( "CentrEksportFK", AValue );
	}

	public int getCentrEksportFk() {
		return getInteger( "CentrEksportFk" );
	}

	/**
	 * Ignored unless checkOptionalFields found the CentrDokId column.
	 */
	public void setCentrDokId( Integer AValue ) {
		if(locIsFieldCentrDokId)
			setInteger( "CentrDokId", AValue );
	}

	public Integer getCentrDokId() {
		// Null here can mean either a missing column or a stored null value.
		if(!locIsFieldCentrDokId)
			return null;
		return getInteger( "CentrDokId" );
	}

	public void setSklepPlatnikId( Integer AValue ) {
		if(locIsFieldSklepPlatnikId)
			setInteger( "SklepPlatnikId", AValue );
	}

	/**
	 * Returns null when the SklepPlatnikId column is absent, without touching the element map.
	 */
	public Integer getSklepPlatnikId() {
		if(!locIsFieldSklepPlatnikId)
			return null;
		return getInteger( "SklepPlatnikId" );
	}

	/**
	 * Rebuilds the element map from scratch, so any values held before the call are discarded and
	 * replaced by those in fStruct.
	 */
	protected void updateStructure( final UdrStruct fStruct ) {
		elements = new HashMap<>();
		putInteger( "SklepId", fStruct );
		putInteger( "SklepDokId", fStruct );
		putInteger( "DokId", fStruct );
		putInteger( "SklepUzId", fStruct );
		putInteger( "SklepMagId", fStruct );
		putInteger( "SklepKontrId", fStruct );
		putInteger( "SklepKasaId", fStruct );
		putInteger( "SklepWalId", fStruct );
		putInteger( "CentrEksportFk", fStruct );
		putString( "NrDok", fStruct );
		putDate( "Data", fStruct );
		putDate( "DataDod", fStruct );
		putDate( "DataPom", fStruct );
		putInteger( "TypDok", fStruct );
		putInteger( "KolejnyWDniu", fStruct );
		putInteger( "Aktywny", fStruct );
		// From here to Kwota12 the elements are registered through the three-argument overloads
		// with false, unlike the key, date and counter columns around them.
		putInteger( "Opcja1", fStruct, false );
		putInteger( "Opcja2", fStruct, false );
		putInteger( "Opcja3", fStruct, false );
		putInteger( "Opcja4", fStruct, false );
		putInteger( "CenyZakBrutto", fStruct, false );
		putInteger( "CenySpBrutto", fStruct, false );
		putInteger( "FormaPlat", fStruct, false );
		putInteger( "TerminPlat", fStruct, false );
		putInteger( "PoziomCen", fStruct, false );
		putInteger( "EksportFK", fStruct, false );
		putInteger( "Param1", fStruct, false );
		putInteger( "Param2", fStruct, false );
		putInteger( "Param3", fStruct, false );
		putInteger( "Param4", fStruct, false );
		putInteger( "Param5", fStruct, false );
		putInteger( "Param6", fStruct, false );
		putDecimal( "RabatProc", fStruct, false );
		putDecimal( "Netto", fStruct, false );
		putDecimal( "Podatek", fStruct, false );
		putDecimal( "NettoUslugi", fStruct, false );
		putDecimal( "PodatekUslugi", fStruct, false );
		putDecimal( "NettoDet", fStruct, false );
		putDecimal( "PodatekDet", fStruct, false );
		putDecimal( "NettoDetUslugi", fStruct, false );
		putDecimal( "PodatekDetUslugi", fStruct, false );
		putDecimal( "NettoMag", fStruct, false );
		putDecimal( "PodatekMag", fStruct, false );
		putDecimal( "NettoMagUslugi", fStruct, false );
		putDecimal( "PodatekMagUslugi", fStruct, false );
		putDecimal( "Razem", fStruct, false );
		putDecimal( "DoZaplaty", fStruct, false );
		putDecimal( "Zaplacono", fStruct, false );
		putDecimal( "Kwota1", fStruct, false );
		putDecimal( "Kwota2", fStruct, false );
		putDecimal( "Kwota3", fStruct, false );
		putDecimal( "Kwota4", fStruct, false );
		putDecimal( "Kwota5", fStruct, false );
		putDecimal( "Kwota6", fStruct, false );
		putDecimal( "Kwota7", fStruct, false );
		putDecimal( "Kwota8", fStruct, false );
		putDecimal( "Kwota9", fStruct, false );
		putDecimal( "Kwota10", fStruct, false );
		putDecimal( "Kwota11", fStruct, false );
		putDecimal( "Kwota12", fStruct, false );
		putDecimal( "Kurs", fStruct );
		putInteger( "NrKolejny", fStruct );
		putInteger( "NrKolejnyMag", fStruct );
		// Zmiana, the only column also listed in getdateFlds, is registered as a date-time, while
		// the other dates use putDate.
		putDateTime( "Zmiana", fStruct );

		// Optional columns are registered only when the probe found them, matching the guards in
		// their accessors.
		if(locIsFieldOpcja5678)	{
			putInteger( "Opcja5", fStruct );
			putInteger( "Opcja6", fStruct );
			putInteger( "Opcja7", fStruct );
			putInteger( "Opcja8", fStruct );
		}

		if(locIsFieldCentrDokId)
			putInteger( "CentrDokId", fStruct );
		if(locIsFieldSklepPlatnikId)
			putInteger( "SklepPlatnikId", fStruct );
		if(locIsFieldSklepKBId)
			putInteger( "SklepKBId", fStruct );

		// Runs after every element has been added, so the change mark applies to the complete
		// rebuilt map.
		super.setChangeFlag();
	}

	/**
	 * Zapis rekordu w podanym obiekcie <code>ISqlDbResource</code>
	 * 
	 * @param aOverWrite
	 *            czy rekord istniejący nadpisać
	 * @param aConn
	 *            obiekt typu <code>ISqlDbResource</code>
	 * @param aReleaseDatabase
	 *            - zwolnij obiekt bazy danych
	 * @return Jeżeli rekord istniał przed zapisem , to wartość true
	 * @throws ESqlDbException
	 * 
	 */
	public boolean store( boolean aOverWrite, ISqlDbResource aConn, boolean aReleaseDatabase )
			throws ESqlDbException {
		// Becomes true only on the overwrite path when a row with the same SklepId and SklepDokId
		// already exists; every insert returns false.
		boolean res = false;

		String s;
		try {
			if ( aOverWrite ) {
				String q = "select SklepDokId from SklepDok where "
						+ "SklepId = :dSklepId and SklepDokId = :dSklepDokId";
				// The check query binds dSklepId and dSklepDokId from the list that
				// prepareParams(false) builds from this record.
				final ArrayList checkLst = prepareParams( false );
				UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv( aConn, q,
						checkLst, null, false );

				if ( st != null ) {
					res = true;
					// Builds the update using tblName and idFlds as the row key. An empty
					// statement means nothing to send, so the write is skipped.
					s = prepareUpdateSql( true, tblName, idFlds, getdateFlds );
					if ( !s.isEmpty() ) {
						TSqlDbNamedFactory.write( aConn, s, prepareParams( true ), "", false );
					}
				} else {
					// No matching row was found, so overwrite falls back to the same insert used
					// when aOverWrite is false.
					s = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
					final ArrayList prepareParams = prepareParams( false );
					TSqlDbNamedFactory.write( aConn, s, prepareParams, "", false );
				}
			} else {
				// Inserts without first checking for an existing row; the builder is given idFlds
				// as the identity fields it skips.
				s = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
				final ArrayList prepareParams = prepareParams( false );
				TSqlDbNamedFactory.write( aConn, s, prepareParams, "", false );
			}
		} finally {
			// Releases the resource in finally, so it is freed whether the write succeeded or
			// threw.
			if ( aReleaseDatabase ) {
				aConn.release();
			}
		}
		return res;
	};

	/**
	 * Builds a fresh record through the no-argument constructor, then lets the base copy its
	 * elements into the new map. super.clone is never called.
	 */
	@Override
	public Object clone() {

		final Pcm72SklepDok rec = new Pcm72SklepDok();
		super.copyTo( rec.elements );
		return rec;
	};

	/**
	 * Loads a single row by its two-part key. It returns null when no row matches, and wraps any
	 * Throwable in an Exception that keeps the original message and cause.
	 */
	public static Pcm72SklepDok wczytaj( ISqlDbResource aConn, int aSklepId, int aSklepDokId,
			boolean aReleaseDatabase ) throws Exception {
		try {
			String q = "select * from SklepDok where "
					+ "SklepId=:dSklepId and SklepDokId=:dSklepDokId";

			final ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
			lst.add( TSqlDbNamedFactory.createParam( "dSklepId", aSklepId ) );
			lst.add( TSqlDbNamedFactory.createParam( "dSklepDokId", aSklepDokId ) );
			// The row comes back as a structure, and the constructor then registers the elements
			// from it through updateStructure.
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv( aConn, q, lst, null,
					false );

			if ( st == null ) {
				return null;
			}

			return new Pcm72SklepDok( st );

		} catch ( Throwable e ) {
			throw new Exception( e.getMessage(), e );
		} finally {
			// Runs on every exit, including the early null return and the rethrow.
			if ( aReleaseDatabase )
				aConn.release();
		}
	}

	/**
	 * Returns the largest SklepDokId for the given shop. For example, with rows 3, 7 and 12 for
	 * shop 5, it returns 12.
	 */
	public static Integer wczytajMaxSklepDokId( ISqlDbResource res, Integer sklepId,
			boolean aReleaseDatabase ) {
		// Stays null when the shop has no rows (max yields a null maxid) or when the read fails.
		Integer mid = null;
		try {
			String q = "select max(SklepDokId) as maxid from SklepDok where SklepId = :dSklepId";
			final ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
			lst.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv( res, q, lst, null,
					false );

			// Both checks are needed: the structure can be null, and on an empty match the
			// aggregate row is present with a null maxid.
			if ( st != null && st.getFieldObjectValue( "maxid" )!=null ) {
				// The raw aggregate value is converted through getKeyIdAsInt instead of being
				// cast, because its driver type is not fixed here.
				mid = UdrFactory.getKeyIdAsInt(st.getFieldObjectValue( "maxid" ));
			}
		} catch ( ESqlDbException e ) {
			// Database and conversion failures are printed and swallowed, so callers see null, not
			// an exception.
			e.printStackTrace();
		} catch ( UdrException e ) {
			e.printStackTrace();
		} finally {
			if ( aReleaseDatabase )
				res.release();
		}
		return mid;
	}
}
