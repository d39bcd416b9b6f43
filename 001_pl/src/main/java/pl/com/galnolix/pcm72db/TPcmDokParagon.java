/*
 * Loads one receipt document and its related records by document id into a single in-memory
 * object. The constructor runs a fixed sequence of reads against one shared database resource,
 * always passing false so no reader releases it. Single-record and table results are kept as
 * returned. Iterator results are copied into lists. The resource is released at the end only when
 * the caller asks for it. After construction the object only hands back what was read, through
 * getters that return the stored references directly.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Zawiera wszystkie informacje na temat dokumentu paragonu.
 */
public class TPcmDokParagon {

	/**
	 * Reads everything for dokId through rs in one pass, so rs must be open on entry; when closeRs
	 * is true this constructor takes ownership of rs and releases it whether the reads succeed or
	 * throw, and when false the caller keeps ownership and must release it later. Any
	 * ESqlDbException or UdrException from a read propagates and no object is produced.
	 */
	public TPcmDokParagon(int dokId, ISqlDbResource rs, boolean closeRs)
			throws ESqlDbException, UdrException {
		try {
			
			// Every read below passes false as its auto-close flag so rs stays usable for the next
			// read; passing true here would release rs before the following queries run.
			dokument = Pcm72Dok.selectDok(dokId, rs, false);
			// Not read from the database: this is a freshly built list of column definitions, the
			// same for every document id.
			dokumentFields = getStandardDocumentFields();
			
			pozycjeDokumentu = Pcm72PozDok.readAllDocumentPositions(dokId, rs, false);
			
			rozbicieDok = TPcmRozbicieDok.selectRozbicieDoc(dokId, rs, false);
			
			tekstDok = TPcmTekstDok.readAllTextDok(dokId, rs, false);
			
			dokKontr = TPcmDokKontr.readDokKontrRecordByDokId(dokId, rs, false);
		
			
			dokKasa = TPcmDokKasa.readDokKasaRecord(dokId, rs, false);
						
			// For TPcmDokPunkty the shown reader, called with false, leaves rs open and hands back
			// an iterator; each current value is copied into a list so the records remain
			// available after the iterator is closed and rs is released.
			UdrClosableIterator iterator = TPcmDokDodKth.readdokdodkthRecordByDokId(dokId, rs, false);
			dokDodKth = new ArrayList<UdrStruct>();
			while (iterator.next()) {
				dokDodKth.add(iterator.getCurrentValue());
			}
			iterator.close();
			
			// Same drain-and-close pattern as the previous block, collecting all currency rows for
			// the document into dokWaluta; an empty result leaves an empty list rather than null.
			UdrClosableIterator iteratorWaluta = TPcmDokWaluta.readDokWalutaAll(dokId, rs, false);
			dokWaluta = new ArrayList<UdrStruct>();
			while (iteratorWaluta.next()) {
				dokWaluta.add(iteratorWaluta.getCurrentValue());
			}
			iteratorWaluta.close();
			
			// Uses TPcmDokPunkty.selectAllDokPunktyByDokId, which filters DokPunkty on DokId; with
			// autoClose false it does not release rs itself, leaving that to the finally block
			// below.
			UdrClosableIterator iteratorPunkty = TPcmDokPunkty.selectAllDokPunktyByDokId(dokId, rs, false);
			dokPunkty = new ArrayList<UdrStruct>();
			while (iteratorPunkty.next()) {
				dokPunkty.add(iteratorPunkty.getCurrentValue());
			}
			iteratorPunkty.close();
			
		} finally {
			// Runs after the last read or after the first failure, so with closeRs true rs is
			// released exactly once by this constructor.
			if (closeRs)
				rs.release();
		}
		
	}
	
	
	/**
	 * Returns the stored reference itself, so a caller changing the struct changes this object's
	 * state too.
	 */
	public UdrStruct getDokKasa() {
		return dokKasa;
	}

	/**
	 * Package-private fields start as null; the constructor assigns each one it reads, in the
	 * order of the reads above.
	 */
	Pcm72Dok dokument = null;
	List<DbFactory.IFieldDefinition> dokumentFields = null;
	List<Pcm72PozDok> pozycjeDokumentu = null;
	UdrTable rozbicieDok = null;
	UdrTable tekstDok = null;
	UdrStruct dokKontr = null;
	UdrStruct dokKasa = null;
	List<UdrStruct> dokPunkty = null;
	List<UdrStruct> dokDodKth = null;
	List<UdrStruct> dokWaluta = null;
	List<UdrStruct> rozlicza = null;
	List<UdrStruct> zaleznosc = null;
	
	/**
	 * Pola wspólne dla wszystkich dokumentów.
	 */
	public static List<DbFactory.IFieldDefinition> getStandardDocumentFields() {
		// Builds a new list on every call, so a caller can add or remove entries without affecting
		// other callers or the dokumentFields of other instances.
		List<DbFactory.IFieldDefinition> list = new ArrayList<DbFactory.IFieldDefinition>();
		
		// Each definition binds a column name to its SQL parameter type and to the field type used
		// in a UdrStruct; identifiers and flags map INTEGER to INTEGER, and timestamps such as
		// Data map TIMESTAMP to DATE.
		list.add(DbFactory.getFieldDefinition("DokId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("UzId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("MagId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Data", ISqlDbStatementBaseParam.ParamType.TIMESTAMP, UdrStruct.FieldType.DATE));
		list.add(DbFactory.getFieldDefinition("KolejnyWDniu", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("DataDod", ISqlDbStatementBaseParam.ParamType.TIMESTAMP, UdrStruct.FieldType.DATE));
		list.add(DbFactory.getFieldDefinition("DataPom", ISqlDbStatementBaseParam.ParamType.TIMESTAMP, UdrStruct.FieldType.DATE));
		list.add(DbFactory.getFieldDefinition("NrDok", ISqlDbStatementBaseParam.ParamType.STRING, UdrStruct.FieldType.STRING));
		list.add(DbFactory.getFieldDefinition("TypDok", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Aktywny", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Opcja1", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Opcja2", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Opcja3", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Opcja4", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("CenyZakBrutto", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("CenySpBrutto", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("FormaPlat", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("TerminPlat", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("PoziomCen", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("EksportFK", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Param1", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Param2", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Param3", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Param4", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Param5", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		list.add(DbFactory.getFieldDefinition("Param6", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
		// From here on, amounts and percentages use NUMBER on the SQL side and BIGDECIMAL in the
		// struct, keeping decimal values exact rather than going through floating point.
		list.add(DbFactory.getFieldDefinition("RabatProc", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Netto", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Podatek", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("NettoUslugi", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("PodatekUslugi", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("NettoDet", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("PodatekDet", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("NettoDetUslugi", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("PodatekDetUslugi", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		
		// Four warehouse-level amounts, grouped like the retail amounts above as net and tax, each
		// split into goods and services.
		list.add(DbFactory.getFieldDefinition("NettoMag", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("PodatekMag", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("NettoMagUslugi", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("PodatekMagUslugi", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		
		// Totals and payment amounts follow, then twelve generic Kwota columns, bringing the list
		// to 54 definitions in this exact order.
		list.add(DbFactory.getFieldDefinition("Razem", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("DoZaplaty", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Zaplacono", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota1", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota2", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota3", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota4", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota5", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota6", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota7", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota8", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota9", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota10", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota11", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		list.add(DbFactory.getFieldDefinition("Kwota12", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
		
		
		// The order of entries matches the order they were added, which callers can rely on when
		// matching columns by position.
		return list;
	}
	
	/**
	 * Returns the live list filled by the constructor, empty when the document has no point
	 * operations; changes made through it are visible to every holder of this object.
	 */
	public List<UdrStruct> getDokPunkty() {
		return dokPunkty;
	}
	
	/**
	 * Same live-list behaviour as getDokPunkty, holding the records drained from the DokDodKth
	 * iterator.
	 */
	public List<UdrStruct> getDokDodKth() {
		return dokDodKth;
	}
	
	/**
	 * Live list of the currency records read for the document, empty when none exist.
	 */
	public List<UdrStruct> getDokWaluta() {
		return dokWaluta;
	}
	
	/**
	 * Returns the list created by getStandardDocumentFields during construction, not a new copy.
	 */
	public List<DbFactory.IFieldDefinition> getDokumentFields() {
		return dokumentFields;
	}

	public Pcm72Dok getDokument() {
		return dokument;
	}

	/**
	 * Positions as returned by Pcm72PozDok.readAllDocumentPositions for this document id.
	 */
	public List<Pcm72PozDok> getPozycjeDokumentu() {
		return pozycjeDokumentu;
	}

	/**
	 * Table as returned by TPcmRozbicieDok.selectRozbicieDoc, stored without copying.
	 */
	public UdrTable getRozbicieDok() {
		return rozbicieDok;
	}

	/**
	 * Table as returned by TPcmTekstDok.readAllTextDok, stored without copying.
	 */
	public UdrTable getTekstDok() {
		return tekstDok;
	}

	/**
	 * Single record as returned by TPcmDokKontr.readDokKontrRecordByDokId, stored without copying.
	 */
	public UdrStruct getDokKontr() {
		return dokKontr;
	}
	
}
