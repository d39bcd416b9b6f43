/*
 * Reads a batch of documents from a database and carries the request, the per-document result and
 * a packet marker as nested types, each convertible to and from a UDR struct. odczytajDokumenty
 * turns a TPcmOdczytajDokumentParam into one SQL query on Dok, ordered by DokId and capped at
 * MaxRecords, and maps each row to a TPcmOdczytajDokumentDane. When full documents are requested,
 * the DokIds read in that first pass are collected into an id list and a lookup map. Three further
 * queries then load PozDok, TekstDok and TekstPoz rows and attach each row to its document through
 * the map. The first query therefore has to finish before the detail queries run.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class PcmOdczytajDokument
{

	/**
	 * Packet number and last-packet flag, both kept as ints. The UDR constructor reads both fields
	 * without checking that they exist, so both must be present, and toUdr always writes both.
	 */
	public static class TPcmZapiszDokumentPacketInfo
	{
		private int locNrPakietu = 0;
		private int locCzyOstatniPakiet = 0;

		public TPcmZapiszDokumentPacketInfo() { }
		
		public TPcmZapiszDokumentPacketInfo( UdrStruct UdrObj ) throws Exception 
		{
			locNrPakietu = UdrObj.getFieldIntegerValue( "NrPakietu" );
			locCzyOstatniPakiet = UdrObj.getFieldIntegerValue( "CzyOstatniPakiet" );
		}
		
		public UdrStruct toUdr()
		{
			TBasicUdrStruct UdrObj = new TBasicUdrStruct();
			
			UdrObj.addIntegerValue( "NrPakietu", locNrPakietu );
			UdrObj.addIntegerValue( "CzyOstatniPakiet", locCzyOstatniPakiet );
			
			return UdrObj;
		}

		
		public int getNrPakietu() {
			return locNrPakietu;
		}

		
		public void setNrPakietu( int nrPakietu ) {
			this.locNrPakietu = nrPakietu;
		}

		
		public int getCzyOstatniPakiet() {
			return locCzyOstatniPakiet;
		}

		
		public void setCzyOstatniPakiet( int czyOstatniPakiet ) {
			this.locCzyOstatniPakiet = czyOstatniPakiet;
		}
	};

	/**
	 * Filter for odczytajDokumenty. TylkoJedenDok, OstDokId, TylkoAktywne and PelneDokumenty are
	 * always written by toUdr and must be present when read. The optional ints use -1 as unset:
	 * toUdr leaves them out, and the constructor keeps -1 when the field is missing, so a round
	 * trip keeps them unset.
	 */
	public static class TPcmOdczytajDokumentParam {
		// dokument
		private boolean locTylkoJedenDok = false;
		/**
		 * In list mode this is the exclusive lower bound DokId>:dOstDokId, which lets callers page
		 * forward from the last id they received; in single-document mode it is the exact DokId.
		 */
		private Integer locOstDokId = 0;
		private boolean locTylkoAktywne = false;
		private IDateTime locOdCzasu = null;
		private int[] locTypyDok = null;
		private boolean locCzyPelneDokumenty = false;
		/**
		 * Interpreted in odczytajDokumenty. A positive value selects that register, and 0 falls
		 * back to DefaultKasaId when that is positive. -2 selects documents with no DokKasa row,
		 * and any other value adds no condition.
		 */
		private int locKasaId = -1;
		/**
		 * A positive value filters on that MagId, and 0 falls back to DefaultMagId when that is
		 * positive; -1 or any other negative adds no condition.
		 */
		private int locMagId = -1;
		/**
		 * Tri-state. A negative value is ignored, 0 requires that no TekstDok row with the fixed
		 * Znaczenie exists, and a positive value requires one. It is ignored whenever
		 * locIdZamowieniaWww is non-empty.
		 */
		private int locCzyPosiadaIdZamowieniaWww = -1;
		/**
		 * When non-empty, requires a TekstDok row with the same fixed Znaczenie and exactly this
		 * Tekst, and it takes precedence over locCzyPosiadaIdZamowieniaWww. An empty string acts
		 * like null in the query but is still written by toUdr.
		 */
		private String locIdZamowieniaWww = null;

		public TPcmOdczytajDokumentParam() { }
		
		public TPcmOdczytajDokumentParam( UdrStruct UdrObj ) throws Exception {
			locTylkoJedenDok = UdrObj.getFieldBooleanValue( "TylkoJedenDok" );
			locOstDokId = UdrObj.getFieldIntegerValue( "OstDokId" );
			locTylkoAktywne = UdrObj.getFieldBooleanValue( "TylkoAktywne" );
			locCzyPelneDokumenty = UdrObj.getFieldBooleanValue( "PelneDokumenty" );
			if ( UdrObj.hasField( "KasaId" ) ) {
				locKasaId = UdrObj.getFieldIntegerValue( "KasaId" );
			}
			if ( UdrObj.hasField( "OdCzasu" ) ) {
				// OdCzasu travels as a string in the unified date format, matching toStringUnified
				// in toUdr.
				locOdCzasu = TDateTimeFactory.createDateTimeUnified( UdrObj.getFieldStringValue( "OdCzasu" ) );
			}
			if ( UdrObj.hasField( "TypyDok" ) ) {
				UdrTable TabObj = UdrObj.getFieldTableValue( "TypyDok" );
				
				// Each element is cast to Integer and unboxed, so a null or non-integer element
				// throws here.
				locTypyDok = new int[TabObj.getCount()];
				for ( int N = 0; N < TabObj.getCount(); N++ )
					locTypyDok[N] = (Integer)TabObj.getValue( N );
			}
			if ( UdrObj.hasField( "MagId" ) ) {
				locMagId = UdrObj.getFieldIntegerValue( "MagId" );
			}
			if ( UdrObj.hasField( "CzyPosiadaIdZamowieniaWww" ) ) {
				locCzyPosiadaIdZamowieniaWww = UdrObj.getFieldIntegerValue( "CzyPosiadaIdZamowieniaWww" );
			}
			if ( UdrObj.hasField( "IdZamowieniaWww" ) ) {
				locIdZamowieniaWww = UdrObj.getFieldStringValue( "IdZamowieniaWww" );
			}
		}
		
		public UdrStruct toUdr() throws Exception 
		{
			TBasicUdrStruct UdrObj = new TBasicUdrStruct();
			
			UdrObj.addBooleanValue( "TylkoJedenDok", locTylkoJedenDok );
			UdrObj.addIntegerValue( "OstDokId", locOstDokId );
			UdrObj.addBooleanValue( "TylkoAktywne", locTylkoAktywne );
			UdrObj.addBooleanValue( "PelneDokumenty", locCzyPelneDokumenty );
			if ( locKasaId != -1 ) {
				UdrObj.addIntegerValue( "KasaId", locKasaId );
			}
			if ( locOdCzasu != null ) {
				UdrObj.addStringValue( "OdCzasu", locOdCzasu.toStringUnified() );
			}
			if ( locTypyDok != null ) {
				// An empty array is still written as an empty table and reads back as an empty,
				// non-null array; the query ignores both null and empty.
				TBaseUdrTable TabObj = new TBaseUdrTable( UdrStruct.FieldType.INTEGER );
				
				for ( int N = 0; N < locTypyDok.length; N++ ) {
					TabObj.addElement( locTypyDok[N] );
				}
				UdrObj.addTableValue( "TypyDok", TabObj ); 
			}
			if ( locMagId != -1 ) {
				UdrObj.addIntegerValue( "MagId", locMagId );
			}
			if ( locCzyPosiadaIdZamowieniaWww != -1 ) {
				UdrObj.addIntegerValue( "CzyPosiadaIdZamowieniaWww", locCzyPosiadaIdZamowieniaWww );
			}
			if ( locIdZamowieniaWww != null ) {
				UdrObj.addStringValue( "IdZamowieniaWww", locIdZamowieniaWww );
			}

			return UdrObj;
		}



		public Integer getOstDokId() {
			return locOstDokId;
		}

		
		public void setOstDokId( int ostDokId ) {
			this.locOstDokId = ostDokId;
		}
		
		public boolean getTylkoAktywne() {
			return locTylkoAktywne;
		}

		
		public void setTylkoAktywne( boolean czCzyTylkoAktywne ) {
			this.locTylkoAktywne = czCzyTylkoAktywne;
		}

		
		public boolean getPelneDokumenty() {
			return locCzyPelneDokumenty;
		}

		
		public void setPelneDokumenty( boolean czPelneDokumenty ) {
			this.locCzyPelneDokumenty = czPelneDokumenty;
		}

		public boolean getTylkoJedenDok() {
			return locTylkoJedenDok;
		}

		
		public void setTylkoJedenDok( boolean czTylkoJedenDok ) {
			this.locTylkoJedenDok = czTylkoJedenDok;
		}

		public IDateTime getOdCzasu() {
			return locOdCzasu;
		}

		public void setOdCzasu( IDateTime OdCzasu ) {
			this.locOdCzasu = OdCzasu;
		}

		public void setTypyDok( int[] TypyDok )
		{
			// The array is stored without copying, so later changes made by the caller show up in
			// this filter.
			locTypyDok = TypyDok;
		}
		
		public int[] getTypyDok()
		{
			return locTypyDok;
		}

		
		public int getKasaId() {
			return locKasaId;
		}

		
		public void setKasaId( int kasaId ) {
			this.locKasaId = kasaId;
		}

		
		public int getMagId() {
			return locMagId;
		}

		
		public void setMagId( int magId ) {
			this.locMagId = magId;
		}

		
		public int getCzyPosiadaIdZamowieniaWww() {
			return locCzyPosiadaIdZamowieniaWww;
		}

		
		public void setCzyPosiadaIdZamowieniaWww( int czyPosiadaIdZamowieniaWww ) {
			locCzyPosiadaIdZamowieniaWww = czyPosiadaIdZamowieniaWww;
		}

		
		public String getIdZamowieniaWww() {
			return locIdZamowieniaWww;
		}

		
		public void setIdZamowieniaWww( String idZamowieniaWww ) {
			this.locIdZamowieniaWww = idZamowieniaWww;
		}

	};

	/**
	 * One document result. odczytajDokumenty always fills the header summary fields. The public
	 * dok object and the three lists are filled only when PelneDokumenty is set; otherwise dok
	 * stays null and the lists stay empty.
	 */
	public static class TPcmOdczytajDokumentDane
	{
		private Integer locNrKasy = null;
		private Integer locTypDokumentu = null;
		private IDateTime locCzasDokumentu = null;
		private Integer locDokId = null;
		/**
		 * NrDok and Komentarz start as empty strings, but odczytajDokumenty may set Komentarz to
		 * null when the subquery finds no row, and toUdr then omits it.
		 */
		private String locNrDok = "";
		private String locKomentarz = "";
		private Integer locIloscPozycji = 0;
		private Integer locKontrId = null;
		
		public Pcm72Dok dok = null; // dla dokId
		public ArrayList<Pcm72PozDok> pozycjeDok = new ArrayList<Pcm72PozDok>(); // dla dokId
		public ArrayList<Pcm72TekstDok> tekstyDok = new ArrayList<Pcm72TekstDok>(); // dla dokId
		public ArrayList<Pcm72TekstPoz> tekstyPoz = new ArrayList<Pcm72TekstPoz>(); // dla dokId

		public TPcmOdczytajDokumentDane() { }
		
		/**
		 * TypDokumentu, CzasDokumentu, NrDok, DokId and IloscPozycji are required. NrKasy and
		 * KontrId are skipped when they are missing or present but null, which matches toUdr
		 * omitting them when null.
		 */
		public TPcmOdczytajDokumentDane( UdrStruct UdrObj ) throws Exception 
		{
			locTypDokumentu = UdrObj.getFieldIntegerValue( "TypDokumentu" );
			locCzasDokumentu = TDateTimeFactory.createDateTime( UdrObj.getFieldDateValue( "CzasDokumentu" ) );
			locNrDok = UdrObj.getFieldStringValue( "NrDok" );
			locDokId = UdrObj.getFieldIntegerValue( "DokId" );
			locIloscPozycji = UdrObj.getFieldIntegerValue( "IloscPozycji" );
			if ( UdrObj.hasField( "NrKasy" ) && UdrObj.getFieldObjectValue( "NrKasy" ) != null ) { 
				locNrKasy = UdrObj.getFieldIntegerValue( "NrKasy" );
			}
			if ( UdrObj.hasField( "Komentarz" ) ) 
				locKomentarz = UdrObj.getFieldStringValue( "Komentarz" );
			
			if ( UdrObj.hasField( "Dok" ) )
				dok = new Pcm72Dok( UdrObj.getFieldStructValue( "Dok" ) );
			
			if ( UdrObj.hasField( "KontrId" ) && UdrObj.getFieldObjectValue( "KontrId" ) != null ) { 
				// KontrId goes through UdrFactory.getKeyIdAsInt rather than a plain integer read,
				// the same conversion odczytajDokumenty applies to the query column.
				locKontrId = UdrFactory.getKeyIdAsInt( UdrObj.getFieldObjectValue( "KontrId" ) );
			}

			// A missing table leaves its list empty; the clear calls make each list start empty
			// before the loop appends.
			pozycjeDok.clear();
			if ( UdrObj.hasField( "PozDok" ) ) {
				UdrTable TabObj = UdrObj.getFieldTableValue( "PozDok" );
				for ( int N = 0; N < TabObj.getCount(); N++ )
					pozycjeDok.add( new Pcm72PozDok( (UdrStruct)TabObj.getValue( N ) ) );
			}
			
			tekstyDok.clear();
			if ( UdrObj.hasField( "TekstDok" ) ) {
				UdrTable TabObj = UdrObj.getFieldTableValue( "TekstDok" );
				for ( int N = 0; N < TabObj.getCount(); N++ )
					tekstyDok.add( new Pcm72TekstDok( (UdrStruct)TabObj.getValue( N ) ) );
			}

			tekstyPoz.clear();
			if ( UdrObj.hasField( "TekstPoz" ) ) {
				UdrTable TabObj = UdrObj.getFieldTableValue( "TekstPoz" );
				for ( int N = 0; N < TabObj.getCount(); N++ )
					tekstyPoz.add( new Pcm72TekstPoz( (UdrStruct)TabObj.getValue( N ) ) );
			}
		}

		public UdrStruct toUdr() throws Exception
		{
			TBasicUdrStruct UdrObj = new TBasicUdrStruct();
			
			UdrObj.addIntegerValue( "TypDokumentu", locTypDokumentu );
			// CzasDokumentu must be set before toUdr, since getTime is called on it directly. The
			// reading constructor and odczytajDokumenty both set it.
			UdrObj.addDateValue( "CzasDokumentu", locCzasDokumentu.getTime() );
			UdrObj.addStringValue( "NrDok", locNrDok );
			UdrObj.addIntegerValue( "DokId", locDokId );
			UdrObj.addIntegerValue( "IloscPozycji", locIloscPozycji );
			if ( locNrKasy != null ) { 
				UdrObj.addIntegerValue( "NrKasy", locNrKasy );
			}
			if ( locKomentarz != null ) { 
				UdrObj.addStringValue( "Komentarz", locKomentarz );
			}
			if ( locKontrId != null ) { 
				UdrObj.addIntegerValue( "KontrId", locKontrId );
			}
			
			if ( dok !=null )
				UdrObj.addStructValue( "Dok", dok.toUdr(true) );

			// The three tables are written even when empty, so a reader always finds PozDok,
			// TekstDok and TekstPoz, while Dok appears only when dok is set.
			TBaseUdrTable PozDok = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
			TBaseUdrTable TekstDok = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
			TBaseUdrTable TekstPoz = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
			for ( int N = 0; N < pozycjeDok.size(); N++ )
				PozDok.addElement( pozycjeDok.get( N ).toUdr(false) );
			for ( int N = 0; N < tekstyDok.size(); N++ )
				TekstDok.addElement( tekstyDok.get( N ).toUdr(false) );
			for ( int N = 0; N < tekstyPoz.size(); N++ )
				TekstPoz.addElement( tekstyPoz.get( N ).toUdr(false) );
			UdrObj.addTableValue( "PozDok", PozDok );
			UdrObj.addTableValue( "TekstDok", TekstDok );
			UdrObj.addTableValue( "TekstPoz", TekstPoz );
			
			return UdrObj;
		}

		public Integer getNrKasy() {
			return locNrKasy;
		}

		
		public void setNrKasy( Integer nrKasy ) {
			this.locNrKasy = nrKasy;
		}

		
		public Integer getKontrId() {
			return locKontrId;
		}

		
		public void setKontrId( Integer kontrId ) {
			this.locKontrId = kontrId;
		}

		public String getKomentarz() {
			return locKomentarz;
		}

		
		public void setKomentarz( String komentarz ) {
			this.locKomentarz = komentarz;
		}

		public Integer getTypDokumentu() {
			return locTypDokumentu;
		}

		
		public void setTypDokumentu( Integer typDokumentu ) {
			this.locTypDokumentu = typDokumentu;
		}

		
		public IDateTime getCzasDokumentu() {
			return locCzasDokumentu;
		}

		
		public void setCzasDokumentu( IDateTime cursor ) {
			// Stores a duplicate, so the document time does not follow later changes to the
			// caller's object; a null argument throws here.
			this.locCzasDokumentu = cursor.duplicate();
		}

		public Integer getDokId() {
			return locDokId;
		}

		
		public void setDokId( Integer dokId ) {
			this.locDokId = dokId;
		}

		
		public String getNrDok() {
			return locNrDok;
		}

		
		public void setNrDok( String nrDok ) {
			this.locNrDok = nrDok;
		}

		
		public Integer getIloscPozycji() {
			return locIloscPozycji;
		}

		
		public void setIloscPozycji( Integer iloscPozycji ) {
			this.locIloscPozycji = iloscPozycji;
		}
	};

	/**
	 * Returns at most MaxRecords documents in DokId order, or an empty list when nothing matches.
	 * In that case SqlDokId stays empty and no detail query runs. DefaultMagId and DefaultKasaId
	 * are used only when the matching Param value is 0.
	 */
	public static ArrayList<TPcmOdczytajDokumentDane> odczytajDokumenty( 
			ISqlDbResource DbObj,
			TPcmOdczytajDokumentParam Param,
			final int MaxRecords,
			final int DefaultMagId,
			final int DefaultKasaId ) throws Exception
	{
		final ArrayList<TPcmOdczytajDokumentDane> ResultLista = new ArrayList<TPcmOdczytajDokumentDane>();
		String Sql;
		String SqlWhere = "";
		String SqlDokId;
		ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();

		// Single-document mode ignores every other filter and uses OstDokId as an exact id.
		// MaxRecords and PelneDokumenty still apply, but the time, type, active, register,
		// warehouse and order filters do not.
		if ( Param.getTylkoJedenDok() ) {
			SqlWhere = " DokId=" + Param.getOstDokId();
		} else {
			if ( Param.getOdCzasu() != null ) {
				// Only the time bound, the id bound and the order filters use named parameters.
				// Type, register and warehouse ids are written into the SQL as literals.
				SqlWhere = SqlWhere + " Zmiana>:dZmiana ";
				Params.add( TSqlDbNamedFactory.createParam( "dZmiana", Param.getOdCzasu() ) );
			}
			// Each later condition checks SqlWhere before adding ' and '. Because the DokId
			// condition is always added in list mode, the clause is never empty; for example, no
			// OdCzasu with TylkoAktywne gives ' DokId>:dOstDokId  and  Aktywny=1 '.
			if ( SqlWhere.length() > 0 )
				SqlWhere = SqlWhere + " and ";
			SqlWhere = SqlWhere + " DokId>:dOstDokId ";
			Params.add( TSqlDbNamedFactory.createParam( "dOstDokId", Param.getOstDokId() ) );

			if ( Param.getTylkoAktywne() ) {
				if ( SqlWhere.length() > 0 )
					SqlWhere = SqlWhere + " and ";
				SqlWhere = SqlWhere + " Aktywny=1 ";
			}

			// Example: TypyDok {1,5} appends ' TypDok in ( 1,5) '.
			if ( Param.getTypyDok() != null && Param.getTypyDok().length > 0 ) {
				if ( SqlWhere.length() > 0 )
					SqlWhere = SqlWhere + " and ";
				SqlWhere = SqlWhere + " TypDok in ( ";
				for ( int N = 0; N < Param.getTypyDok().length; N++ ) {
					if ( N > 0 )
						SqlWhere = SqlWhere + ",";
					SqlWhere = SqlWhere + Integer.toString( Param.getTypyDok()[N] );
				}
				SqlWhere = SqlWhere + ") ";
			}

			// -2 oznacza dokumenty bez przypisanej kasy
			if ( Param.getKasaId() > 0 || ( Param.getKasaId() == 0 && DefaultKasaId > 0 ) || Param.getKasaId() == -2 ) {
				if ( SqlWhere.length() > 0 )
					SqlWhere = SqlWhere + " and ";
				
				if ( Param.getKasaId() == -2 ) {
					SqlWhere = SqlWhere + " not exists (select KasaId from DokKasa where DokKasa.DokId=Dok.DokId) ";
				} else if ( Param.getKasaId() == 0 && DefaultKasaId > 0 ) {
					SqlWhere = SqlWhere + " exists (select KasaId from DokKasa where DokKasa.DokId=Dok.DokId and DokKasa.KasaId=" + Integer.toString( DefaultKasaId ) + ") ";
				} else {
					SqlWhere = SqlWhere + " exists (select KasaId from DokKasa where DokKasa.DokId=Dok.DokId and DokKasa.KasaId=" + Integer.toString( Param.getKasaId() ) + ") ";
				}
			}

			// Same fallback as the register filter, without the -2 case. MagId 7 gives ' MagId =
			// 7', MagId 0 with DefaultMagId 2 gives ' MagId = 2', and -1 adds nothing.
			if ( Param.getMagId() > 0 || ( Param.getMagId() == 0 && DefaultMagId > 0 ) ) {
				if ( SqlWhere.length() > 0 )
					SqlWhere = SqlWhere + " and ";
				SqlWhere = SqlWhere + " MagId = ";
				if ( Param.getMagId() == 0 && DefaultMagId > 0 ) {
					SqlWhere = SqlWhere + Integer.toString( DefaultMagId );
				} else {
					SqlWhere = SqlWhere + Integer.toString( Param.getMagId() );
				}
			}

			if ( Param.getIdZamowieniaWww() != null && Param.getIdZamowieniaWww().length() > 0 ) {
				if ( SqlWhere.length() > 0 )
					SqlWhere = SqlWhere + " and ";
				SqlWhere = SqlWhere + " exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=:dZnaczenie and Tekst=:dIdZamowieniaWww) ";
				// Only one of the two branches runs, so dZnaczenie is bound once with the same
				// fixed value in either case.
				Params.add( TSqlDbNamedFactory.createParam( "dZnaczenie", 178 ) );
				Params.add( TSqlDbNamedFactory.createParam( "dIdZamowieniaWww", Param.getIdZamowieniaWww() ) );
			} else if ( Param.getCzyPosiadaIdZamowieniaWww() >= 0 ) {
				if ( SqlWhere.length() > 0 )
					SqlWhere = SqlWhere + " and ";

				if ( Param.getCzyPosiadaIdZamowieniaWww() == 0 )
					SqlWhere = SqlWhere + " not exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=:dZnaczenie) ";
				else
					SqlWhere = SqlWhere + " exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=:dZnaczenie) ";
				Params.add( TSqlDbNamedFactory.createParam( "dZnaczenie", 178 ) );
			}
		}

		// This default form limits rows with top. It also returns the computed columns Komentarz,
		// NrKasy, KontrId and IloscPoz through correlated subqueries, and the read loop below
		// relies on these column names.
		Sql = "select top " + Integer.toString(MaxRecords) + " *, (select Tekst from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=" + Integer.toString(17) + ") as Komentarz, " + " (select Numer from Kasa join DokKasa on (DokKasa.KasaId=Kasa.KasaId) where DokKasa.DokId=Dok.DokId) as NrKasy, " + " (select KontrId from DokKontr where DokKontr.DokId=Dok.DokId) as KontrId, " + " (select count(*) from PozDok where PozDok.DokId=Dok.DokId) as IloscPoz" + " from Dok where ";
		// For MySQL and PostgreSQL the select is rebuilt without top, and the row cap is appended
		// as limit after order by instead.
		if ( DbObj.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || DbObj.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL )
			Sql = "select *, (select Tekst from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=" + Integer.toString(17) + ") as Komentarz, " + " (select Numer from Kasa join DokKasa on (DokKasa.KasaId=Kasa.KasaId) where DokKasa.DokId=Dok.DokId) as NrKasy, " + " (select KontrId from DokKontr where DokKontr.DokId=Dok.DokId) as KontrId, " + " (select count(*) from PozDok where PozDok.DokId=Dok.DokId) as IloscPoz" + " from Dok where ";
		Sql = Sql + SqlWhere;
		if ( DbObj.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || DbObj.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL )
			Sql = Sql + " order by DokId limit " + Integer.toString(MaxRecords) + " ";
		else
			Sql = Sql + " order by DokId";

		//pobieranie dokumentow
		Pcm72Dok Obj;
		final UdrClosableIterator DokIter = TSqlDbNamedFactory.readIteratorWithRowConv( DbObj, Sql, Params, null, false );
		// DokMap links each DokId to its result so the detail queries can attach rows. SqlDokId
		// accumulates the same ids as a comma list, for example '12,15,20', for their IN clauses.
		final HashMap<Integer, TPcmOdczytajDokumentDane> DokMap = new HashMap<Integer, TPcmOdczytajDokumentDane>();
		SqlDokId = "";
		while ( DokIter.next() ) {
			final UdrStruct RowObj = DokIter.getCurrentValue();
			Obj = new Pcm72Dok( RowObj );
			final TPcmOdczytajDokumentDane Docs = new TPcmOdczytajDokumentDane();
			// Summary fields come from the Pcm72Dok built over the row, while IloscPoz, Komentarz,
			// NrKasy and KontrId come straight from the computed columns.
			Docs.setCzasDokumentu( Obj.getData() );
			Docs.setDokId( Obj.getDokid() );
			Docs.setIloscPozycji( RowObj.getFieldIntegerValue( "IloscPoz" ) );
			Docs.setKomentarz( RowObj.getFieldStringValue( "Komentarz" ) );
			Docs.setNrDok( Obj.getNrDok() );
			Docs.setTypDokumentu( Obj.getTypDok() );
			if ( RowObj.getFieldObjectValue( "NrKasy" ) != null ) 
				Docs.setNrKasy( RowObj.getFieldIntegerValue( "NrKasy" ) );
			if ( RowObj.getFieldObjectValue( "KontrId" ) != null ) 
				Docs.setKontrId( UdrFactory.getKeyIdAsInt( RowObj.getFieldObjectValue( "KontrId" ) ) );
			// The whole Pcm72Dok is kept only for full documents; otherwise only the values copied
			// above remain.
			if ( Param.getPelneDokumenty() ) {
				Docs.dok = Obj;
			}
			ResultLista.add( Docs );

			if ( SqlDokId.length() > 0 )
				SqlDokId = SqlDokId + ",";
			SqlDokId = SqlDokId + Integer.toString( Docs.getDokId() );
			// If the same DokId came back twice, both results would be in the list but only the
			// later one in the map, so details would attach to that one only.
			DokMap.put( Docs.getDokId(), Docs );
		}
		DokIter.close();

		// pozycje dokumentu
		if ( Param.getPelneDokumenty() && SqlDokId.length() > 0 ) {
			// Rows come ordered by DokId and then Kolejnosc, so each document's positions are
			// appended in Kolejnosc order.
			Sql = "select * from PozDok where DokId in (" + SqlDokId + ") order by DokId, Kolejnosc";
			final UdrClosableIterator IterPoz = TSqlDbNamedFactory.readIteratorWithRowConv( DbObj, Sql, TSqlDbNamedFactory.createEmptyParamList(), null, false );
			while ( IterPoz.next() ) {
				final UdrStruct RowObj = IterPoz.getCurrentValue();
				final Pcm72PozDok PozObj = new Pcm72PozDok( RowObj );
				final TPcmOdczytajDokumentDane Docs = DokMap.get( PozObj.getDokId() );
				// Rows whose DokId is not in the map are skipped without error.
				if ( Docs != null ) {
					Docs.pozycjeDok.add( PozObj );
				}
			}
			IterPoz.close();
		}

		// komentarze do dokumentu
		if ( Param.getPelneDokumenty() && SqlDokId.length() > 0 ) {
			// Document texts are appended per document in Znaczenie order.
			Sql = "select * from TekstDok where DokId in (" + SqlDokId + ") order by DokId, Znaczenie";
			final UdrClosableIterator IterPoz = TSqlDbNamedFactory.readIteratorWithRowConv( DbObj, Sql, TSqlDbNamedFactory.createEmptyParamList(), null, false );
			while ( IterPoz.next() ) {
				final UdrStruct RowObj = IterPoz.getCurrentValue();
				final Pcm72TekstDok PozObj = new Pcm72TekstDok( RowObj );
				final TPcmOdczytajDokumentDane Docs = DokMap.get( PozObj.getDokid() );
				if ( Docs != null ) {
					Docs.tekstyDok.add( PozObj );
				}
			}
			IterPoz.close();
		}

		// komentarze do pozycji dokumentu
		if ( Param.getPelneDokumenty() && SqlDokId.length() > 0 ) {
			// Position texts end up in one flat list per document, not per position, ordered by
			// Kolejnosc and then Znaczenie.
			Sql = "select * from TekstPoz where DokId in (" + SqlDokId + ") order by DokId, Kolejnosc, Znaczenie";
			final UdrClosableIterator IterPoz = TSqlDbNamedFactory.readIteratorWithRowConv( DbObj, Sql, TSqlDbNamedFactory.createEmptyParamList(), null, false );
			while ( IterPoz.next() ) {
				final UdrStruct RowObj = IterPoz.getCurrentValue();
				final Pcm72TekstPoz PozObj = new Pcm72TekstPoz( RowObj );
				final TPcmOdczytajDokumentDane Docs = DokMap.get( PozObj.getDokId() );
				if ( Docs != null ) {
					Docs.tekstyPoz.add( PozObj );
				}
			}
			IterPoz.close();
		}

		// The list keeps the first query's DokId order; the detail lists were filled in place
		// through the shared map.
		return ResultLista;
	}

}
