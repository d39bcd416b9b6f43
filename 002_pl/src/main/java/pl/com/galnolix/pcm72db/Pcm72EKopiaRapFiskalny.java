/*
 * Maps one row of the EKopiaRapFiskalny table onto an object whose column values live in the
 * inherited elements map. Each value is keyed by column name and typed as integer, decimal,
 * date-time or string. Both constructors go through updateStructure, which rebuilds that map from
 * a UdrStruct: an empty one for a new record, a fetched row otherwise. The typed accessors then
 * read and write single entries of the map. Static readers fetch a row by RaportId or by
 * SkrotZDanychZKopiiElektronicznej, usunWszystkie deletes the rows of one KasaId, and store
 * inserts or updates the current object and copies a generated RaportId back. A static flag filled
 * by sprawdzWersjeBazy records whether the table exists, so isExistsTable means nothing until that
 * check has run.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Cloneable is backed by the clone method below, which copies column values into a freshly
 * constructed instance instead of calling Object.clone.
 */
public class Pcm72EKopiaRapFiskalny extends SqlDbTable 
																implements Cloneable {
	
	/**
	 * Shared by every instance and every resource; it stays false until sprawdzWersjeBazy runs,
	 * and each later call overwrites it with the latest answer.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * Returns only the cached answer and never queries the database itself.
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable; 
	}

	/**
	 * Passed to prepareIdentityInsert and prepareInsertSqlSkipIdentityFields as the identity list,
	 * and to prepareUpdateSql, in store.
	 */
	private String idFlds [] = new String [] { "RaportId" };
	/**
	 * Passed alongside idFlds to both SQL builders in store; it holds the single date-time column
	 * Zmiana.
	 */
	private String dtFlds [] = new String [] { "Zmiana" };

	/**
	 * Used in every SQL string built here and in the existence check.
	 */
	private static String tblName =	"EKopiaRapFiskalny";

	/**
	 * Asks TSqlDbNamedFactory whether the table exists on the given resource and caches the answer
	 * in locIsExistsTable; serverVerNewerEqual is passed through unchanged.
	 */
	public static void sprawdzWersjeBazy(
			ISqlDbResource sqlRes, 
		  boolean serverVerNewerEqual) {
		locIsExistsTable =	
				TSqlDbNamedFactory.checkIfTableExists(
						tblName, sqlRes, serverVerNewerEqual);
	}
	
	/**
	 * Starts from an empty TBasicUdrStruct so every column is registered before any setter runs;
	 * RaportId is then null, which sends store straight to its insert branch.
	 */
	public Pcm72EKopiaRapFiskalny() {
		super();
		updateStructure( new TBasicUdrStruct() );
	}

	/**
	 * Used by the readers to wrap a fetched row; the struct supplies the starting value of every
	 * column registered in updateStructure.
	 */
	public Pcm72EKopiaRapFiskalny(UdrStruct struct) {
		super();
		updateStructure( struct );
	}	
			
	// RaportId -------------------

	public void setRaportId(Integer newValue) {
		// RaportId is the identity column; store replaces it with the generated id after an insert
		// whenever the write returns something other than -1.
		setInteger( "RaportId" , newValue ); 
	}

	public Integer getRaportId() {
		// Null on a fresh object, in which case store skips the primary-key lookup and inserts.
		return getInteger("RaportId"); 
	}
	// KasaId -------------------

	public void setKasaId(Integer newValue) {
		// KasaId is the column usunWszystkie filters on when it deletes rows.
		setInteger( "KasaId" , newValue ); 
	}

	public Integer getKasaId() {
		return getInteger("KasaId"); 
	}
	// Zmiana -------------------

	public void setZmiana(IDateTime newValue) {
		// Zmiana is the only column listed in dtFlds, so the SQL builders in store receive it
		// separately from the other columns.
		setDateTime( "Zmiana" , newValue ); 
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana"); 
	}
	// FormatDlaDrukarkiAptecznej -------------------

	public void setFormatDlaDrukarkiAptecznej(Integer newValue) {
		setInteger( "FormatDlaDrukarkiAptecznej" , newValue ); 
	}

	public Integer getFormatDlaDrukarkiAptecznej() {
		return getInteger("FormatDlaDrukarkiAptecznej"); 
	}
	// ObslugaFunkcjiAptecznych -------------------

	public void setObslugaFunkcjiAptecznych(Integer newValue) {
		setInteger( "ObslugaFunkcjiAptecznych" , newValue ); 
	}

	public Integer getObslugaFunkcjiAptecznych() {
		return getInteger("ObslugaFunkcjiAptecznych"); 
	}
	// DataRaportu -------------------

	public void setDataRaportu(IDateTime newValue) {
		setDateTime( "DataRaportu" , newValue ); 
	}

	public IDateTime getDataRaportu() {
		// DataRaportu is a date-time column like Zmiana but is not listed in dtFlds.
		return getDateTime("DataRaportu"); 
	}
	// IloscParagonow -------------------

	public void setIloscParagonow(Integer newValue) {
		setInteger( "IloscParagonow" , newValue ); 
	}

	public Integer getIloscParagonow() {
		return getInteger("IloscParagonow"); 
	}
	// IloscAnulowanychParagonow -------------------

	public void setIloscAnulowanychParagonow(Integer newValue) {
		setInteger( "IloscAnulowanychParagonow" , newValue ); 
	}

	public Integer getIloscAnulowanychParagonow() {
		return getInteger("IloscAnulowanychParagonow"); 
	}
	// IloscZmianWBazieTowarowej -------------------

	public void setIloscZmianWBazieTowarowej(Integer newValue) {
		setInteger( "IloscZmianWBazieTowarowej" , newValue ); 
	}

	public Integer getIloscZmianWBazieTowarowej() {
		return getInteger("IloscZmianWBazieTowarowej"); 
	}
	// NrRaportuDobowego -------------------

	public void setNrRaportuDobowego(Integer newValue) {
		setInteger( "NrRaportuDobowego" , newValue ); 
	}

	public Integer getNrRaportuDobowego() {
		return getInteger("NrRaportuDobowego"); 
	}
	// SumaSprzedazyBrutto -------------------

	public void setSumaSprzedazyBrutto(INumber newValue) {
		setDecimal( "SumaSprzedazyBrutto" , newValue ); 
	}

	public INumber getSumaSprzedazyBrutto() {
		// Amounts are held as INumber through setDecimal and registered with putDecimal, while the
		// count columns around them use Integer.
		return getDecimal("SumaSprzedazyBrutto"); 
	}
	// SumaPTU -------------------

	public void setSumaPTU(INumber newValue) {
		setDecimal( "SumaPTU" , newValue ); 
	}

	public INumber getSumaPTU() {
		return getDecimal("SumaPTU"); 
	}
	// IloscWydrukow -------------------

	public void setIloscWydrukow(Integer newValue) {
		setInteger( "IloscWydrukow" , newValue ); 
	}

	public Integer getIloscWydrukow() {
		return getInteger("IloscWydrukow"); 
	}
	// IloscZerowan -------------------

	public void setIloscZerowan(Integer newValue) {
		setInteger( "IloscZerowan" , newValue ); 
	}

	public Integer getIloscZerowan() {
		return getInteger("IloscZerowan"); 
	}
	// NumerOstatniegoParagonu -------------------

	public void setNumerOstatniegoParagonu(Integer newValue) {
		setInteger( "NumerOstatniegoParagonu" , newValue ); 
	}

	public Integer getNumerOstatniegoParagonu() {
		return getInteger("NumerOstatniegoParagonu"); 
	}
	// NumerOstatniegoWydruku -------------------

	public void setNumerOstatniegoWydruku(Integer newValue) {
		setInteger( "NumerOstatniegoWydruku" , newValue ); 
	}

	public Integer getNumerOstatniegoWydruku() {
		return getInteger("NumerOstatniegoWydruku"); 
	}
	// IloscWycen -------------------

	public void setIloscWycen(Integer newValue) {
		setInteger( "IloscWycen" , newValue ); 
	}

	public Integer getIloscWycen() {
		return getInteger("IloscWycen"); 
	}
	// WartoscAnulowanychParagonow -------------------

	public void setWartoscAnulowanychParagonow(INumber newValue) {
		setDecimal( "WartoscAnulowanychParagonow" , newValue ); 
	}

	public INumber getWartoscAnulowanychParagonow() {
		return getDecimal("WartoscAnulowanychParagonow"); 
	}
	// Oplata -------------------

	public void setOplata(INumber newValue) {
		setDecimal( "Oplata" , newValue ); 
	}

	public INumber getOplata() {
		return getDecimal("Oplata"); 
	}
	// TotalizerA -------------------

	public void setTotalizerA(INumber newValue) {
		// TotalizerA to TotalizerG are one decimal column per letter; each name string here must
		// match the one registered in updateStructure.
		setDecimal( "TotalizerA" , newValue ); 
	}

	public INumber getTotalizerA() {
		return getDecimal("TotalizerA"); 
	}
	// TotalizerB -------------------

	public void setTotalizerB(INumber newValue) {
		setDecimal( "TotalizerB" , newValue ); 
	}

	public INumber getTotalizerB() {
		return getDecimal("TotalizerB"); 
	}
	// TotalizerC -------------------

	public void setTotalizerC(INumber newValue) {
		setDecimal( "TotalizerC" , newValue ); 
	}

	public INumber getTotalizerC() {
		return getDecimal("TotalizerC"); 
	}
	// TotalizerD -------------------

	public void setTotalizerD(INumber newValue) {
		setDecimal( "TotalizerD" , newValue ); 
	}

	public INumber getTotalizerD() {
		return getDecimal("TotalizerD"); 
	}
	// TotalizerE -------------------

	public void setTotalizerE(INumber newValue) {
		setDecimal( "TotalizerE" , newValue ); 
	}

	public INumber getTotalizerE() {
		return getDecimal("TotalizerE"); 
	}
	// TotalizerF -------------------

	public void setTotalizerF(INumber newValue) {
		setDecimal( "TotalizerF" , newValue ); 
	}

	public INumber getTotalizerF() {
		return getDecimal("TotalizerF"); 
	}
	// TotalizerG -------------------

	public void setTotalizerG(INumber newValue) {
		setDecimal( "TotalizerG" , newValue ); 
	}

	public INumber getTotalizerG() {
		return getDecimal("TotalizerG"); 
	}
	// PTUA -------------------

	public void setPTUA(INumber newValue) {
		// PTUA to PTUG are separate decimal columns from the Totalizer and CalkowitaSumaPTU
		// groups, and each is set on its own.
		setDecimal( "PTUA" , newValue ); 
	}

	public INumber getPTUA() {
		return getDecimal("PTUA"); 
	}
	// PTUB -------------------

	public void setPTUB(INumber newValue) {
		setDecimal( "PTUB" , newValue ); 
	}

	public INumber getPTUB() {
		return getDecimal("PTUB"); 
	}
	// PTUC -------------------

	public void setPTUC(INumber newValue) {
		setDecimal( "PTUC" , newValue ); 
	}

	public INumber getPTUC() {
		return getDecimal("PTUC"); 
	}
	// PTUD -------------------

	public void setPTUD(INumber newValue) {
		setDecimal( "PTUD" , newValue ); 
	}

	public INumber getPTUD() {
		return getDecimal("PTUD"); 
	}
	// PTUE -------------------

	public void setPTUE(INumber newValue) {
		setDecimal( "PTUE" , newValue ); 
	}

	public INumber getPTUE() {
		return getDecimal("PTUE"); 
	}
	// PTUF -------------------

	public void setPTUF(INumber newValue) {
		setDecimal( "PTUF" , newValue ); 
	}

	public INumber getPTUF() {
		return getDecimal("PTUF"); 
	}
	// PTUG -------------------

	public void setPTUG(INumber newValue) {
		setDecimal( "PTUG" , newValue ); 
	}

	public INumber getPTUG() {
		return getDecimal("PTUG"); 
	}
	// CalkowitaSumaPTU_A -------------------

	public void setCalkowitaSumaPTU_A(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_A" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_A() {
		return getDecimal("CalkowitaSumaPTU_A"); 
	}
	// CalkowitaSumaPTU_B -------------------

	public void setCalkowitaSumaPTU_B(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_B" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_B() {
		return getDecimal("CalkowitaSumaPTU_B"); 
	}
	// CalkowitaSumaPTU_C -------------------

	public void setCalkowitaSumaPTU_C(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_C" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_C() {
		return getDecimal("CalkowitaSumaPTU_C"); 
	}
	// CalkowitaSumaPTU_D -------------------

	public void setCalkowitaSumaPTU_D(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_D" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_D() {
		return getDecimal("CalkowitaSumaPTU_D"); 
	}
	// CalkowitaSumaPTU_E -------------------

	public void setCalkowitaSumaPTU_E(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_E" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_E() {
		return getDecimal("CalkowitaSumaPTU_E"); 
	}
	// CalkowitaSumaPTU_F -------------------

	public void setCalkowitaSumaPTU_F(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_F" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_F() {
		return getDecimal("CalkowitaSumaPTU_F"); 
	}
	// CalkowitaSumaPTU_G -------------------

	public void setCalkowitaSumaPTU_G(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_G" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_G() {
		return getDecimal("CalkowitaSumaPTU_G"); 
	}
	// CalkowitaSumaPTU -------------------

	public void setCalkowitaSumaPTU(INumber newValue) {
		// This total is its own column; nothing in this class computes it from SumaPTU or from the
		// per-letter values, so callers must set it explicitly.
		setDecimal( "CalkowitaSumaPTU" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU() {
		return getDecimal("CalkowitaSumaPTU"); 
	}
	// CalkowitaSumaSprzedazyBrutto -------------------

	public void setCalkowitaSumaSprzedazyBrutto(INumber newValue) {
		setDecimal( "CalkowitaSumaSprzedazyBrutto" , newValue ); 
	}

	public INumber getCalkowitaSumaSprzedazyBrutto() {
		return getDecimal("CalkowitaSumaSprzedazyBrutto"); 
	}
	// TotalizerA_FV -------------------

	public void setTotalizerA_FV(INumber newValue) {
		// The _FV columns repeat the A to G decimal groups above under separate names, and each
		// has its own entry in updateStructure.
		setDecimal( "TotalizerA_FV" , newValue ); 
	}

	public INumber getTotalizerA_FV() {
		return getDecimal("TotalizerA_FV"); 
	}
	// TotalizerB_FV -------------------

	public void setTotalizerB_FV(INumber newValue) {
		setDecimal( "TotalizerB_FV" , newValue ); 
	}

	public INumber getTotalizerB_FV() {
		return getDecimal("TotalizerB_FV"); 
	}
	// TotalizerC_FV -------------------

	public void setTotalizerC_FV(INumber newValue) {
		setDecimal( "TotalizerC_FV" , newValue ); 
	}

	public INumber getTotalizerC_FV() {
		return getDecimal("TotalizerC_FV"); 
	}
	// TotalizerD_FV -------------------

	public void setTotalizerD_FV(INumber newValue) {
		setDecimal( "TotalizerD_FV" , newValue ); 
	}

	public INumber getTotalizerD_FV() {
		return getDecimal("TotalizerD_FV"); 
	}
	// TotalizerE_FV -------------------

	public void setTotalizerE_FV(INumber newValue) {
		setDecimal( "TotalizerE_FV" , newValue ); 
	}

	public INumber getTotalizerE_FV() {
		return getDecimal("TotalizerE_FV"); 
	}
	// TotalizerF_FV -------------------

	public void setTotalizerF_FV(INumber newValue) {
		setDecimal( "TotalizerF_FV" , newValue ); 
	}

	public INumber getTotalizerF_FV() {
		return getDecimal("TotalizerF_FV"); 
	}
	// TotalizerG_FV -------------------

	public void setTotalizerG_FV(INumber newValue) {
		setDecimal( "TotalizerG_FV" , newValue ); 
	}

	public INumber getTotalizerG_FV() {
		return getDecimal("TotalizerG_FV"); 
	}
	// PTUA_FV -------------------

	public void setPTUA_FV(INumber newValue) {
		setDecimal( "PTUA_FV" , newValue ); 
	}

	public INumber getPTUA_FV() {
		return getDecimal("PTUA_FV"); 
	}
	// PTUB_FV -------------------

	public void setPTUB_FV(INumber newValue) {
		setDecimal( "PTUB_FV" , newValue ); 
	}

	public INumber getPTUB_FV() {
		return getDecimal("PTUB_FV"); 
	}
	// PTUC_FV -------------------

	public void setPTUC_FV(INumber newValue) {
		setDecimal( "PTUC_FV" , newValue ); 
	}

	public INumber getPTUC_FV() {
		return getDecimal("PTUC_FV"); 
	}
	// PTUD_FV -------------------

	public void setPTUD_FV(INumber newValue) {
		setDecimal( "PTUD_FV" , newValue ); 
	}

	public INumber getPTUD_FV() {
		return getDecimal("PTUD_FV"); 
	}
	// PTUE_FV -------------------

	public void setPTUE_FV(INumber newValue) {
		setDecimal( "PTUE_FV" , newValue ); 
	}

	public INumber getPTUE_FV() {
		return getDecimal("PTUE_FV"); 
	}
	// PTUF_FV -------------------

	public void setPTUF_FV(INumber newValue) {
		setDecimal( "PTUF_FV" , newValue ); 
	}

	public INumber getPTUF_FV() {
		return getDecimal("PTUF_FV"); 
	}
	// PTUG_FV -------------------

	public void setPTUG_FV(INumber newValue) {
		setDecimal( "PTUG_FV" , newValue ); 
	}

	public INumber getPTUG_FV() {
		return getDecimal("PTUG_FV"); 
	}
	// CalkowitaSumaPTU_A_FV -------------------

	public void setCalkowitaSumaPTU_A_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_A_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_A_FV() {
		return getDecimal("CalkowitaSumaPTU_A_FV"); 
	}
	// CalkowitaSumaPTU_B_FV -------------------

	public void setCalkowitaSumaPTU_B_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_B_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_B_FV() {
		return getDecimal("CalkowitaSumaPTU_B_FV"); 
	}
	// CalkowitaSumaPTU_C_FV -------------------

	public void setCalkowitaSumaPTU_C_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_C_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_C_FV() {
		return getDecimal("CalkowitaSumaPTU_C_FV"); 
	}
	// CalkowitaSumaPTU_D_FV -------------------

	public void setCalkowitaSumaPTU_D_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_D_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_D_FV() {
		return getDecimal("CalkowitaSumaPTU_D_FV"); 
	}
	// CalkowitaSumaPTU_E_FV -------------------

	public void setCalkowitaSumaPTU_E_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_E_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_E_FV() {
		return getDecimal("CalkowitaSumaPTU_E_FV"); 
	}
	// CalkowitaSumaPTU_F_FV -------------------

	public void setCalkowitaSumaPTU_F_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_F_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_F_FV() {
		return getDecimal("CalkowitaSumaPTU_F_FV"); 
	}
	// CalkowitaSumaPTU_G_FV -------------------

	public void setCalkowitaSumaPTU_G_FV(INumber newValue) {
		setDecimal( "CalkowitaSumaPTU_G_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_G_FV() {
		return getDecimal("CalkowitaSumaPTU_G_FV"); 
	}
	// CalkowitaSumaPTU_FV -------------------

	public void setCalkowitaSumaPTU_FV(INumber newValue) {
		// Like CalkowitaSumaPTU, this total is stored as given and is not derived from the
		// per-letter _FV values.
		setDecimal( "CalkowitaSumaPTU_FV" , newValue ); 
	}

	public INumber getCalkowitaSumaPTU_FV() {
		return getDecimal("CalkowitaSumaPTU_FV"); 
	}
	// CalkowitaSumaSprzedazyBruttoFV -------------------

	public void setCalkowitaSumaSprzedazyBruttoFV(INumber newValue) {
		setDecimal( "CalkowitaSumaSprzedazyBruttoFV" , newValue ); 
	}

	public INumber getCalkowitaSumaSprzedazyBruttoFV() {
		return getDecimal("CalkowitaSumaSprzedazyBruttoFV"); 
	}
	// IloscFaktur -------------------

	public void setIloscFaktur(Integer newValue) {
		setInteger( "IloscFaktur" , newValue ); 
	}

	public Integer getIloscFaktur() {
		return getInteger("IloscFaktur"); 
	}
	// NumerOstatniejFaktury -------------------

	public void setNumerOstatniejFaktury(Integer newValue) {
		setInteger( "NumerOstatniejFaktury" , newValue ); 
	}

	public Integer getNumerOstatniejFaktury() {
		return getInteger("NumerOstatniejFaktury"); 
	}
	// SumaSprzedazyFV -------------------

	public void setSumaSprzedazyFV(INumber newValue) {
		setDecimal( "SumaSprzedazyFV" , newValue ); 
	}

	public INumber getSumaSprzedazyFV() {
		return getDecimal("SumaSprzedazyFV"); 
	}
	// SumaPTU_FV -------------------

	public void setSumaPTU_FV(INumber newValue) {
		setDecimal( "SumaPTU_FV" , newValue ); 
	}

	public INumber getSumaPTU_FV() {
		return getDecimal("SumaPTU_FV"); 
	}
	// StawkaPTU_A -------------------

	public void setStawkaPTU_A(Integer newValue) {
		// StawkaPTU_A to StawkaPTU_G are stored as Integer through setInteger, not as decimals
		// like the amount columns.
		setInteger( "StawkaPTU_A" , newValue ); 
	}

	public Integer getStawkaPTU_A() {
		return getInteger("StawkaPTU_A"); 
	}
	// StawkaPTU_B -------------------

	public void setStawkaPTU_B(Integer newValue) {
		setInteger( "StawkaPTU_B" , newValue ); 
	}

	public Integer getStawkaPTU_B() {
		return getInteger("StawkaPTU_B"); 
	}
	// StawkaPTU_C -------------------

	public void setStawkaPTU_C(Integer newValue) {
		setInteger( "StawkaPTU_C" , newValue ); 
	}

	public Integer getStawkaPTU_C() {
		return getInteger("StawkaPTU_C"); 
	}
	// StawkaPTU_D -------------------

	public void setStawkaPTU_D(Integer newValue) {
		setInteger( "StawkaPTU_D" , newValue ); 
	}

	public Integer getStawkaPTU_D() {
		return getInteger("StawkaPTU_D"); 
	}
	// StawkaPTU_E -------------------

	public void setStawkaPTU_E(Integer newValue) {
		setInteger( "StawkaPTU_E" , newValue ); 
	}

	public Integer getStawkaPTU_E() {
		return getInteger("StawkaPTU_E"); 
	}
	// StawkaPTU_F -------------------

	public void setStawkaPTU_F(Integer newValue) {
		setInteger( "StawkaPTU_F" , newValue ); 
	}

	public Integer getStawkaPTU_F() {
		return getInteger("StawkaPTU_F"); 
	}
	// StawkaPTU_G -------------------

	public void setStawkaPTU_G(Integer newValue) {
		setInteger( "StawkaPTU_G" , newValue ); 
	}

	public Integer getStawkaPTU_G() {
		return getInteger("StawkaPTU_G"); 
	}
	// NazwaWaluty -------------------

	public void setNazwaWaluty(String newValue) {
		// NazwaWaluty is a string column registered with putString.
		setString( "NazwaWaluty" , newValue ); 
	}

	public String getNazwaWaluty() {
		return getString("NazwaWaluty"); 
	}
	// IloscAnulowanychWycen -------------------

	public void setIloscAnulowanychWycen(Integer newValue) {
		setInteger( "IloscAnulowanychWycen" , newValue ); 
	}

	public Integer getIloscAnulowanychWycen() {
		return getInteger("IloscAnulowanychWycen"); 
	}
	// SkrotZDanychZKopiiElektronicznej -------------------

	public void setSkrotZDanychZKopiiElektronicznej(String newValue) {
		// readBySkrot looks rows up by an equality test on this column.
		setString( "SkrotZDanychZKopiiElektronicznej" , newValue ); 
	}

	public String getSkrotZDanychZKopiiElektronicznej() {
		return getString("SkrotZDanychZKopiiElektronicznej"); 
	}	
	// PierwszaSprzedaz -------------------

	public void setPierwszaSprzedaz(IDateTime newValue) {
		// PierwszaSprzedaz and OstatniaSprzedaz are date-time columns but, unlike Zmiana, are not
		// listed in dtFlds.
		setDateTime( "PierwszaSprzedaz" , newValue ); 
	}

	public IDateTime getPierwszaSprzedaz() {
		return getDateTime("PierwszaSprzedaz"); 
	}
	// OstatniaSprzedaz -------------------

	public void setOstatniaSprzedaz(IDateTime newValue) {
		setDateTime( "OstatniaSprzedaz" , newValue ); 
	}

	public IDateTime getOstatniaSprzedaz() {
		return getDateTime("OstatniaSprzedaz"); 
	}

	
	/**
	 * Replaces the elements map with a fresh HashMap, so any earlier values are dropped. It then
	 * registers every column with its type and the matching value from struct. Each put name must
	 * equal the string the accessors use, so adding a column means adding a put here as well as an
	 * accessor pair.
	 */
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger( "RaportId" , struct );
		putInteger( "KasaId" , struct );
		putDateTime( "Zmiana" , struct );
		putInteger( "FormatDlaDrukarkiAptecznej" , struct );
		putInteger( "ObslugaFunkcjiAptecznych" , struct );
		putDateTime( "DataRaportu" , struct );
		putInteger( "IloscParagonow" , struct );
		putInteger( "IloscAnulowanychParagonow" , struct );
		putInteger( "IloscZmianWBazieTowarowej" , struct );
		putInteger( "NrRaportuDobowego" , struct );
		putDecimal( "SumaSprzedazyBrutto" , struct );
		putDecimal( "SumaPTU" , struct );
		putInteger( "IloscWydrukow" , struct );
		putInteger( "IloscZerowan" , struct );
		putInteger( "NumerOstatniegoParagonu" , struct );
		putInteger( "NumerOstatniegoWydruku" , struct );
		putInteger( "IloscWycen" , struct );
		putDecimal( "WartoscAnulowanychParagonow" , struct );
		putDecimal( "Oplata" , struct );
		putDecimal( "TotalizerA" , struct );
		putDecimal( "TotalizerB" , struct );
		putDecimal( "TotalizerC" , struct );
		putDecimal( "TotalizerD" , struct );
		putDecimal( "TotalizerE" , struct );
		putDecimal( "TotalizerF" , struct );
		putDecimal( "TotalizerG" , struct );
		putDecimal( "PTUA" , struct );
		putDecimal( "PTUB" , struct );
		putDecimal( "PTUC" , struct );
		putDecimal( "PTUD" , struct );
		putDecimal( "PTUE" , struct );
		putDecimal( "PTUF" , struct );
		putDecimal( "PTUG" , struct );
		putDecimal( "CalkowitaSumaPTU_A" , struct );
		putDecimal( "CalkowitaSumaPTU_B" , struct );
		putDecimal( "CalkowitaSumaPTU_C" , struct );
		putDecimal( "CalkowitaSumaPTU_D" , struct );
		putDecimal( "CalkowitaSumaPTU_E" , struct );
		putDecimal( "CalkowitaSumaPTU_F" , struct );
		putDecimal( "CalkowitaSumaPTU_G" , struct );
		putDecimal( "CalkowitaSumaPTU" , struct );
		putDecimal( "CalkowitaSumaSprzedazyBrutto" , struct );
		putDecimal( "TotalizerA_FV" , struct );
		putDecimal( "TotalizerB_FV" , struct );
		putDecimal( "TotalizerC_FV" , struct );
		putDecimal( "TotalizerD_FV" , struct );
		putDecimal( "TotalizerE_FV" , struct );
		putDecimal( "TotalizerF_FV" , struct );
		putDecimal( "TotalizerG_FV" , struct );
		putDecimal( "PTUA_FV" , struct );
		putDecimal( "PTUB_FV" , struct );
		putDecimal( "PTUC_FV" , struct );
		putDecimal( "PTUD_FV" , struct );
		putDecimal( "PTUE_FV" , struct );
		putDecimal( "PTUF_FV" , struct );
		putDecimal( "PTUG_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_A_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_B_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_C_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_D_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_E_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_F_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_G_FV" , struct );
		putDecimal( "CalkowitaSumaPTU_FV" , struct );
		putDecimal( "CalkowitaSumaSprzedazyBruttoFV" , struct );
		putInteger( "IloscFaktur" , struct );
		putInteger( "NumerOstatniejFaktury" , struct );
		putDecimal( "SumaSprzedazyFV" , struct );
		putDecimal( "SumaPTU_FV" , struct );
		putInteger( "StawkaPTU_A" , struct );
		putInteger( "StawkaPTU_B" , struct );
		putInteger( "StawkaPTU_C" , struct );
		putInteger( "StawkaPTU_D" , struct );
		putInteger( "StawkaPTU_E" , struct );
		putInteger( "StawkaPTU_F" , struct );
		putInteger( "StawkaPTU_G" , struct );
		putString( "NazwaWaluty" , struct );
		putInteger( "IloscAnulowanychWycen" , struct );
		putString( "SkrotZDanychZKopiiElektronicznej" , struct );
		putDateTime( "PierwszaSprzedaz" , struct );
		putDateTime( "OstatniaSprzedaz" , struct );
	
		// Marks the object as changed even when it was just loaded from the database; store clears
		// the flag only after its writes complete.
		super.setChangeFlag();
	}
		
	
	/**
	 * Returns the row whose RaportId equals rapId, or null when no row matches. Any Throwable,
	 * errors included, is rethrown as a plain Exception that keeps the original message and cause.
	 */
	public static Pcm72EKopiaRapFiskalny readByRapId(	ISqlDbResource sqlRes,
																			int rapId,
																			boolean doCommitAndRelease )
																			throws Exception {

		Pcm72EKopiaRapFiskalny result = null;
		try {
			// The id is bound as the named parameter :dRaportId rather than concatenated into the
			// SQL text.
			String sqlStr = "select * from " 
											+ tblName 
											+ " where RaportId = :dRaportId" ;
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam("dRaportId", rapId) );

			UdrStruct struct =
					TSqlDbNamedFactory.readStructOrNullWithRowConv( 	
							sqlRes, sqlStr,
							params, null,
							false );

			// A null struct means no row came back, so result stays null and no object is built.
			if (struct != null)
				result = new Pcm72EKopiaRapFiskalny( struct );

		} catch (Throwable ex) {
			throw new Exception( ex.getMessage(), ex );
		}
		finally {
			// Runs after success and after an exception alike, so with doCommitAndRelease true the
			// caller always gets the resource back released and must not keep using it.
			if ( doCommitAndRelease )
				sqlRes.release();
		}
		return result;
	}
	
	/**
	 * Same flow as readByRapId, matched on SkrotZDanychZKopiiElektronicznej through the bound
	 * parameter :dSkrot. The query has no ORDER BY, so when several rows share the value, this
	 * code does not decide which one is returned.
	 */
	public static Pcm72EKopiaRapFiskalny readBySkrot(	ISqlDbResource sqlRes,
																					  String skrot,
																					  boolean doCommitAndRelease )
																					  throws Exception {

		Pcm72EKopiaRapFiskalny result = null;
		try {
			String sqlStr = "select * from " 
											+ tblName 
											+ " where SkrotZDanychZKopiiElektronicznej = :dSkrot" ;
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam("dSkrot", skrot) );

			UdrStruct struct =
					TSqlDbNamedFactory.readStructOrNullWithRowConv( 
							sqlRes, sqlStr,
							params, null,
							false );

			if (struct != null)
				result = new Pcm72EKopiaRapFiskalny( struct );

		} catch (Throwable ex) {
			throw new Exception( ex.getMessage(), ex );
		}
		finally {
			if ( doCommitAndRelease )
				sqlRes.release();
		}
		return result;
	}	
	
	/**
	 * Deletes every row for one KasaId and wraps any Throwable in an Exception with the same
	 * message and cause. The int is concatenated into the SQL as decimal text; for example, kasaId
	 * 7 gives delete from EKopiaRapFiskalny where KasaId=7. The write's result is ignored, so zero
	 * matching rows is not reported.
	 */
	public static void usunWszystkie(  
	    ISqlDbResource sqlDbResource,
	    int kasaId,
	    boolean doCommitAndRelease )
	    throws Exception {
	  
	  String delSql = 
						"delete from " 
		    				+ tblName 
						+ " where KasaId=" 
		    				+ Integer.toString( kasaId );
		try{
				// An empty string goes in the slot where store passes getLastAddedIdSql, and the
				// call's return value is not used.
				TSqlDbNamedFactory.writeStatic( 
						sqlDbResource, 
						delSql, "", 
						false );			
		}catch( Throwable ex ){
			throw new Exception( ex.getMessage(), ex );
		}
		finally{
			if(doCommitAndRelease)
				sqlDbResource.release();
		}
	}
	
	
	
	/**
	 * Writes this object, either as an update of an existing RaportId or as an insert; with
	 * checkPrimaryKey false it always inserts and skips the lookup. Unlike the readers it does not
	 * wrap exceptions: anything thrown propagates, the change flag stays set, and the resource is
	 * still released when doCommitAndRelease is true.
	 */
	public void store(boolean checkPrimaryKey, 
										ISqlDbResource sqlDbResource, 
										boolean doCommitAndRelease) 
										throws ESqlDbException {
		try{
			
			if(checkPrimaryKey){
				
				boolean primaryKeyExist = false;
				
				String checkPrimaryKeySql = "";				
				checkPrimaryKeySql =
						"select "  
						+ "RaportId" 
						+ " from " 
						+ tblName
						+ " where RaportId = :dRaportId";
				// Built with prepareParams(true) and used both for the lookup and, when the row
				// exists, for the update statement.
				ArrayList params = prepareParams(true);	
									  	
				// A null RaportId skips the lookup, so primaryKeyExist stays false and the object
				// is inserted; a freshly constructed object therefore always takes the insert
				// path.
				if( getRaportId() != null ){
					if(TSqlDbNamedFactory.readStructOrNullWithRowConv(
							sqlDbResource, checkPrimaryKeySql, params, null,
							false) != null ){
						primaryKeyExist = true;
					}
				}
				
				// Any non-null lookup result means a row with this RaportId exists, so its columns
				// are overwritten instead of a second row being added.
				if(primaryKeyExist){	
					String updateSql = prepareUpdateSql( true,
																							 tblName, 
																							 idFlds,
																							 dtFlds );
					TSqlDbNamedFactory.write( sqlDbResource,
																		updateSql,
																		params,
																		"",
																		false );
				}
				else{
					String identityInsertOn = "";
					int newGeneratedId;
					// On MS SQL Server the insert SQL is prefixed with the text from
					// prepareIdentityInsert; on other engines the prefix stays empty.
					if( sqlDbResource.getEngineType() == 
							ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
						identityInsertOn = prepareIdentityInsert( tblName, 
																										  idFlds, 
																										  true );
					}
					
					String insertSql = identityInsertOn +
															prepareInsertSqlSkipIdentityFields( tblName, dtFlds,
																									 							    idFlds );
					// The insert switches to prepareParams(false), a different list from the one
					// the lookup and the update use.
					params = prepareParams( false );
					// The write also receives the engine's getLastAddedIdSql and returns an id; -1
					// is treated as no id, so RaportId is left unchanged.
					newGeneratedId = TSqlDbNamedFactory.write( 
							sqlDbResource,
							insertSql,
							params,
							sqlDbResource.getLastAddedIdSql(),
							false );
					if(newGeneratedId != -1)
						setRaportId( newGeneratedId );
				}
			}
			else{
				
				// Same insert sequence as in the lookup branch, used when the caller skips the
				// primary-key check; a RaportId already set on the object does not stop this
				// insert.
				String identityInsertOn = "";
				int newGeneratedId;
				String insertSql;
				if( sqlDbResource.getEngineType() == 
						ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
					identityInsertOn = prepareIdentityInsert( tblName, 
																									  idFlds, 
																									  true );
				}
				
				insertSql = identityInsertOn +
														prepareInsertSqlSkipIdentityFields( tblName, 
																								 													  dtFlds,
																								 													  idFlds );
				ArrayList params = prepareParams( false );
				newGeneratedId = TSqlDbNamedFactory.write( 
						sqlDbResource,
						insertSql,
						params,
						sqlDbResource.getLastAddedIdSql(),
						false );
				if(newGeneratedId != -1)
					setRaportId( newGeneratedId );
			}
			// Reached only when no write threw, so a failed store leaves the object marked as
			// changed.
			super.clearChangeFlag();	
		}
		finally{
			if(doCommitAndRelease)
				sqlDbResource.release();			
		}
		
	}
	
	/**
	 * Builds a default instance, which registers every column with an empty value, then hands its
	 * elements map to the superclass copyTo to receive this object's values.
	 */
	@Override
	public Object clone(){
		Pcm72EKopiaRapFiskalny newObj = new Pcm72EKopiaRapFiskalny();
		super.copyTo( newObj.elements );
		return newObj;
	}

}
