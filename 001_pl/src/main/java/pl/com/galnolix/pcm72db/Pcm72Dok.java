/*
 * Keeps one document header record as a map of named, typed fields, and moves it between that map
 * and the UdrStruct records that TPcmDok reads and writes. Each field is a DokElement subclass
 * (text, integer, decimal or day-only date) keyed by its upper-cased name, and every setter raises
 * that field's change flag. updateStructure builds the whole map from a UdrStruct, such as a
 * database record or the small default set, and the typed getters and setters then work on that
 * map. toUdr turns the map back into a UdrStruct: all fields for an insert, or only changed fields
 * plus dokid for an update. After a successful write every change flag is cleared, so a later
 * update sends only the edits made since then.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Cloneable is backed by clone(), which rebuilds the element map from duplicated elements instead
 * of sharing the source's map.
 */
public class Pcm72Dok implements Cloneable{
	
	/**
	 * Text field; keeps the empty-string default when the UdrStruct lacks the field, holds null
	 * for it, or throws while it is read.
	 */
	private class DokString extends DokElement{
		private String value = new String("");
		
		DokString(String elementName, String value){
			super(elementName);
			this.value = new String(value);
		}
		/**
		 * The field is read under the upper-cased name set by DokElement, so the lookup asks for
		 * NRDOK rather than NrDok.
		 */
		DokString(String elementName, UdrStruct udrStruct){
			super(elementName);
			try{
				if( udrStruct.hasField(name) && udrStruct.getFieldStringValue(name) != null)
					value = new String(udrStruct.getFieldStringValue(name));
			}
			catch(UdrException e){
				// A UdrException is only printed; the element keeps its empty default and
				// construction carries on.
				e.printStackTrace();
			}
		}
		
		String getValue(){
			return new String(value);
		}
		/**
		 * Any object is accepted and stored as its toString() text; a null argument throws
		 * NullPointerException from that call.
		 */
		void setValue(Object value)
		{
			this.value = new String(value.toString());
			change = true;
		}
		
		/**
		 * The copy keeps the change flag, so a cloned document still reports the same fields as
		 * edited.
		 */
		DokString duplicate(){
			DokString dok = new DokString(name, value);
			dok.change = change;
			return dok;
		}
	}
	
	/**
	 * Integer field; stays 0 when the field is absent, null or not an Integer, or when reading it
	 * throws UdrException.
	 */
	private class DokInteger extends DokElement{
		private Integer value = 0;
		
		DokInteger(String elementName, int value){
			super(elementName);
			this.value = value;
		}
		DokInteger(String elementName, UdrStruct udrStruct){
			super(elementName);
			try{
				if( udrStruct.hasField(name) && udrStruct.getFieldIntegerValue(name) != null && udrStruct.getFieldIntegerValue(name) instanceof Integer)
					value = udrStruct.getFieldIntegerValue(name).intValue(); 
			}
			catch(UdrException e){
e.printStackTrace();
			}
		}
		
		Integer getValue(){
			return value;
		}
		/**
		 * Callers must pass an Integer, because the cast throws ClassCastException for any other
		 * type; a stored null would later fail when getInteger unboxes it to int.
		 */
		void setValue(Object value)
		{
			this.value = (Integer) value;
			change = true;
		}
		
		DokInteger duplicate(){
			DokInteger dok = new DokInteger(name, value.intValue());
			dok.change = change;
			return dok;
		}
	}
	
	/**
	 * Decimal field held as INumber, starting from TNumbersFactory.createNumber(0) unless the
	 * UdrStruct supplies a non-null BigDecimal.
	 */
	private class DokDecimal extends DokElement{
		private INumber value = TNumbersFactory.createNumber(0);
		
		/**
		 * The value passed in goes through TNumbersFactory.createNumber rather than being stored
		 * directly.
		 */
		DokDecimal(String elementName, INumber value){
			super(elementName);
			this.value = TNumbersFactory.createNumber(value);
		}
		DokDecimal(String elementName, UdrStruct udrStruct){
			super(elementName);
			try{
				if( udrStruct.hasField(name) && udrStruct.getFieldBigDecimalValue(name) != null)
					value = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue(name));
			}
			catch(UdrException e){
e.printStackTrace();
			}
		}
		
		INumber getValue(){
			return value;
		}
		/**
		 * Expects an INumber; any other type fails the cast with ClassCastException.
		 */
		void setValue(Object value)
		{
			this.value = TNumbersFactory.createNumber((INumber)value);
			change = true;
		}
		/**
		 * Backs the addXxx methods for running totals: the stored value is replaced by the result
		 * of INumber.add, and the field is flagged changed even when the amount added is zero.
		 */
		void addValue(INumber value)
		{
			this.value = this.value.add(value);
			change = true;
		}
		
		DokDecimal duplicate(){
			DokDecimal dok = new DokDecimal(name, value);
			dok.change = change;
			return dok;
		}
	}
	
	/**
	 * Date field that keeps only the calendar day: every value, whether from the initializer, a
	 * constructor, setValue or duplicate, passes through getDate.
	 */
	private class DokDate extends DokElement{
		/**
		 * Default when no date is supplied: the value returned by
		 * TDateTimeFactory.createDateTime() with no arguments, cut down to its day. The UdrStruct
		 * constructor keeps this default when the field is missing or null.
		 */
		IDateTime value = getDate(TDateTimeFactory.createDateTime().getTime().getTime());
		
		DokDate(String elementName, IDateTime value){
			super(elementName);
			// Any time of day in the given value is dropped here as well.
			this.value = getDate(value.getTime().getTime());
		}
		DokDate(String elementName, UdrStruct udrStruct){
			super(elementName);
			try{
				if( udrStruct.hasField(name) && udrStruct.getFieldDateValue(name) != null)
					value = getDate(udrStruct.getFieldDateValue(name).getTime());
			}
			catch(UdrException e){
e.printStackTrace();
			}
		}
		
		/**
		 * Converts milliseconds to an IDateTime and rebuilds it from year, month and day only, so
		 * no hour or minute of the input is carried over. If that rebuild throws
		 * EInvalidDateTimeException, the exception is printed and the full timestamp, time of day
		 * included, is returned instead.
		 */
		private IDateTime getDate(long time){
			IDateTime date = TDateTimeFactory.createDateTime(time);
			try{
				date = TDateTimeFactory.createDateTime(date.getYear(), date.getMonth(), date.getDay());
			}
			catch(EInvalidDateTimeException e){
e.printStackTrace();
			}
			return date;
		}
		
		IDateTime getValue(){
			return value;
		}
		/**
		 * Expects an IDateTime; the stored value is a new day-only date, not the object that was
		 * passed in.
		 */
		void setValue(Object value)
		{
			this.value = getDate(((IDateTime)value).getTime().getTime());
			change = true;
		}
		
		DokDate duplicate(){
			DokDate dok = new DokDate(name, value);
			dok.change = change;
			return dok;
		}
	}
	
	/**
	 * Common base of the four field kinds. The name is upper-cased once here so that it matches
	 * the map key used by the put, get and set helpers.
	 */
	protected abstract class DokElement{
		protected String name; 
		/**
		 * Raised by setValue and addValue, copied by duplicate and cleared by clearChangeFlag;
		 * toUdr in changeOnly mode uses it to choose which fields an update sends.
		 */
		protected boolean change;
		
		DokElement(String name){
			this.name = new String(name.toUpperCase());
		}
		
		boolean isChange(){return change;}
		void clearChange(){change = false;}
		
		String getName(){return new String(name);}
		abstract Object getValue();
		abstract void setValue(Object value);
		abstract DokElement duplicate();
	}
	
	/**
	 * Field map keyed by upper-cased field name. Every constructor and fill replace it as a whole
	 * through updateStructure, so it is non-null once construction ends.
	 */
	protected HashMap<String, DokElement> elements = null;
	/**
	 * Id passed to TPcmDok.writeDok by write and by the short insert overload; when it is empty,
	 * insert keeps the dokid that was held before the write.
	 */
	private String lastAddedIdSql = new String("");

	/**
	 * Builds the field set from a record; fields absent from udrStruct get the per-type defaults,
	 * and all change flags start cleared.
	 */
	public Pcm72Dok(UdrStruct udrStruct)
	{
		updateStructure(udrStruct);
	}
	/**
	 * New document: every field is at its default except Aktywny, CenySpBrutto and PoziomCen,
	 * which getStandartValue sets to 1.
	 */
	public Pcm72Dok() 
	{
		this(getStandartValue());
	}
	/**
	 * Same as the no-argument constructor, then stores the id that later inserts use; a null here
	 * makes checkLastAddedSqlId throw NullPointerException.
	 */
	public Pcm72Dok(String lastAddedSqlId)
	{
		this(getStandartValue());
		this.lastAddedIdSql = lastAddedSqlId; 
	}
	
	/**
	 * Loads a record by dokId, passing forUpdate on to the read. Ids of zero or below are rejected
	 * before the database is touched, and a missing record is reported as ESqlDbException instead
	 * of returning null.
	 */
	public static Pcm72Dok selectDok(int dokId, ISqlDbResource r, boolean forUpdate) throws ESqlDbException
	{
		if (dokId <= 0)
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		
		UdrStruct updateStructure = TPcmDok.readDokRecordByDokId(dokId, r, forUpdate);
		if (updateStructure == null) 
			throw new ESqlDbException("Brak dokumentu o dokid = " + dokId);
		return new Pcm72Dok(updateStructure);
	}
	/**
	 * Same as selectDok but looks the record up by document number; the number is passed to the
	 * read without any check.
	 */
	public static Pcm72Dok selectDokByNrDok(String nrDok, ISqlDbResource r, boolean forUpdate) throws ESqlDbException
	{
		UdrStruct updateStructure = TPcmDok.readDokRecordByNrDok(nrDok, r, forUpdate);
		if (updateStructure == null) 
			throw new ESqlDbException("Brak dokumentu o dokid = " + nrDok);
		return new Pcm72Dok(updateStructure);
	}
	
	/**
	 * Reloads this object in place: the old element map, with any unsaved edits and change flags,
	 * is dropped and replaced by the record's values.
	 */
	public void fill(int dokId, ISqlDbResource r, boolean forUpdate) throws ESqlDbException
	{
		if (dokId <= 0)
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		
		UdrStruct updateStructure = TPcmDok.readDokRecordByDokId(dokId, r, forUpdate);
		if (updateStructure == null) 
			throw new ESqlDbException("Brak dokumentu o dokid = " + dokId);
		updateStructure(updateStructure);
	}

	/**
	 * Jeśli identyfikator dokumentu (dokId) jest większy od 0 to dokument jest aktualizowany, 
	 * w przeciwnym razie zostanie dodany nowy dokument
	 */
	public Integer write(boolean autoNumbering, ISqlDbResource r, boolean commit, IEventJournal eventLog) throws ESqlDbException
	{	
			// Chooses by dokid: above 0 the record is updated without the type check, otherwise it
			// is inserted with lastAddedIdSql as the id.
			if (getDokid() > 0)
				update(false, r, commit, eventLog);
			else
				insert(autoNumbering, r, lastAddedIdSql, commit, eventLog);
			// After an insert this is whatever dokid insert left behind, which with an empty
			// lastAddedIdSql is the value held before the call.
			return getDokid();
	}			
	
	/**
	 * Insert with per-day numbering switched on and the stored lastAddedIdSql.
	 */
	public void insert(ISqlDbResource r, boolean commit, IEventJournal eventLog) throws ESqlDbException
	{	
		insert(true, r, lastAddedIdSql, commit, eventLog);
	}
	
	/**
	 * With commit true, r.release() runs in the finally block, so the resource is released on
	 * success and on every failure, including when one of the field checks below throws.
	 */
	public void insert(boolean numbering, ISqlDbResource r, String id, boolean commit, IEventJournal eventLog) throws ESqlDbException
	{	
		try{
			// Warehouse, user and document type must all be positive before anything is written.
			if( getMagid() <= 0 )
				throw new ESqlDbException("Brak identyfikatora magazynu");
			if( getUzid() <= 0 )
				throw new ESqlDbException("Brak identyfikatora u\u017cytkownika");
			if( getTypDok() <= 0 )
				throw new ESqlDbException("Brak typu dokumentu");
			try{		
				// KolejnyWDniu is taken from TPcmDok.nowyKolejnyWDniu for the current Data, so
				// Data must already hold the intended day when numbering is on.
				if(numbering) setKolejnyWDniu(TPcmDok.nowyKolejnyWDniu(getData(), r, false));
				// The previous dokid is saved because the one returned by writeDok is kept only
				// when id is non-empty.
				int dokId = getDokid();
				// toUdr(false, false) sends every field except DOKID.
				setDokid(TPcmDok.writeDok(toUdr(false, false), getNrDok(), r, id, false, eventLog));
				// Example: with dokid 0 before the call and writeDok returning 57, an empty id
				// sets dokid back to 0, while a non-empty id leaves it at 57.
				setDokid(id.length()==0?dokId:getDokid());
				// Reached only if writeDok returned without an exception; the flags are cleared so
				// that a later update sends only newer edits.
				clearChangeFlag();
			}
			catch(UdrException e){
				// A UdrException from building or writing the record is rethrown as
				// ESqlDbException, with the original kept as the cause.
				throw new ESqlDbException(e.getMessage(), e);
			}
		}finally{
			if (commit) 
				r.release();
		}
	}			
	
	public void update(ISqlDbResource r, boolean commit, IEventJournal eventLog) throws ESqlDbException
	{
		update(false, r, commit, eventLog);
	}
	
	/**
	 * Sends only the changed fields plus dokid. With checkTyp true, the stored record is read
	 * first and the write is refused when its typdok differs from this object's TypDok. With
	 * commit true, r is released in the finally block whether or not the write inside the try
	 * succeeds.
	 */
	public void update(boolean checkTyp, ISqlDbResource r, boolean commit, IEventJournal eventLog) throws ESqlDbException
	{
		if(getDokid() <= 0)
		    throw new ESqlDbException("Brak identyfikatora dokumentu");
		
		try{
			if(checkTyp)
			{
				UdrStruct udrStruct = TPcmDok.readDokRecordByDokId(getDokid(), r, false);
				if (udrStruct == null)
					throw new ESqlDbException("Brak dokumentu o identyfikatorze dokid = " + getDokid());
				if(udrStruct.getFieldIntegerValue("typdok").intValue() != getTypDok()){
					throw new ESqlDbException("Nie mozna nadpisa\u0107 dokumentu poniewa\u017c typy dokument\u00f3w s\u0105 r\u00f3\u017cne lokalny = "+ getTypDok() +", db = "+ udrStruct.getFieldIntegerValue("typdok"));
				}
			}
			// toUdr(true, true) sends the changed fields, and DOKID is always included.
			TPcmDok.updateDok(toUdr(true, true), r, false, eventLog);
			// Flags are cleared only after updateDok returns; if it throws they stay set, so a
			// retry sends the same fields again.
			clearChangeFlag();
		}
		catch(UdrException e){
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally{
			if (commit) 
				r.release();
		}
	}
	
	/**
	 * Full snapshot of every field; the dokid argument decides whether DOKID is included.
	 */
	public UdrStruct toUdr(boolean dokid)
	{
		return toUdr(false, dokid);
	}
	
	/**
	 * Walks the elements in HashMap order, which is unspecified, and adds each one under its
	 * upper-cased name, using the UdrStruct type that matches its value's class.
	 */
	@SuppressWarnings("unchecked")
	private UdrStruct toUdr(boolean changeOnly, boolean dokid)
	{
		TBasicUdrStruct result = new TBasicUdrStruct();
		for(DokElement element : elements.values())
		{
			// With dokid false, DOKID is left out entirely; insert relies on this.
			if (!dokid  && element.getName().compareToIgnoreCase("dokid") == 0 ) 
				continue;
			// DOKID is added here, before the change check, so an update carries it even when it
			// was never modified.
			if (element.getName().compareToIgnoreCase("dokid") == 0 ) 
				result.addIntegerValue(element.getName(), (Integer)element.getValue());
			// Unchanged fields are skipped only in changeOnly mode.
			if (changeOnly && !element.isChange()) 
				continue;
			// Dispatch is on the runtime value: String, IDateTime (sent as its getTime() value),
			// INumber (sent as BigDecimal) or Integer.
			if( element.getValue() instanceof String )
				result.addStringValue(element.getName(), element.getValue().toString());
			else if( element.getValue() instanceof IDateTime )
				result.addDateValue(element.getName(), ((IDateTime)element.getValue()).getTime());
			else if( element.getValue() instanceof INumber )
				result.addBigDecimalValue(element.getName(), ((INumber)element.getValue()).asBigDecimal());
			else if( element.getValue() instanceof Integer )
				result.addIntegerValue(element.getName(), (Integer)element.getValue());
		}
		return result;
	}
	
	/**
	 * Deep copy of the fields: each element is duplicated together with its change flag.
	 * lastAddedIdSql is not copied, so the clone starts with an empty one.
	 */
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		// The default constructor builds a full default map first; it is emptied next so that only
		// the duplicated elements remain.
		Pcm72Dok result = new Pcm72Dok();
		result.elements.clear();
		
		Iterator i = elements.keySet().iterator();
		while(i.hasNext())
		{
			// duplicate returns the same subclass under the same upper-cased name, so the key used
			// in put matches the source key.
			DokElement element = elements.get(i.next()).duplicate();
			result.elements.put(element.getName(), element);
		}
		return result;
	}
	
	/**
	 * Resets every field's change flag; called after a successful insert or update.
	 */
	private void clearChangeFlag()
	{
		for(DokElement element : elements.values())
			element.clearChange();
	}
	
	/**
	 * A null value throws NullPointerException here.
	 */
	public void setLastAddedSqlId(String value)
	{
		lastAddedIdSql = new String(value);
	}
	public String getLastAddedSqlId(){
		return new String(lastAddedIdSql);
	}
	/**
	 * True when an id is set; an empty string counts as unset.
	 */
	public boolean checkLastAddedSqlId(){
		return lastAddedIdSql.length() > 0; 
	}
	
	/**
	 * Data, DataDod and DataPom all get the same value, and DokDate cuts each one down to its day.
	 */
	public void  setAllDate(IDateTime value)
	{
		setData(value);
		setDataDod(value);
		setDataPom(value);
	}
	
	/**
	 * The accessors below map fixed field names onto the generic get and set helpers; letter case
	 * in these names does not matter because the helpers upper-case them.
	 */
	public void setNrDok(String value){setString("NrDok", value);}
	public String getNrDok(){return getString("NrDok");};
	
	/**
	 * setInteger boxes the int into the Integer that DokInteger.setValue casts to.
	 */
	public void setDokid(int value) { setInteger("dokid", value); }
	public int getDokid() { return getInteger("dokid"); }
	
	public void setMagid(int value) { setInteger("magid", value); }
	public int getMagid() { return getInteger("magid"); }
	
	public void setUzid(int value) { setInteger("uzid", value); }
	public int getUzid() { return getInteger("uzid"); }
	
	public void setTypDok(int value) { setInteger("TypDok", value); }
	public int getTypDok() { return getInteger("TypDok"); }
	
	public void setKolejnyWDniu(int value) { setInteger("KolejnyWDniu", value); }
	public int getKolejnyWDniu() { return getInteger("KolejnyWDniu"); }
	
	public void setAktywny(int value) { setInteger("Aktywny", value); }
	public int getAktywny() { return getInteger("Aktywny"); }
	
	public void setOpcja1(int value) { setInteger("Opcja1", value); }
	public int getOpcja1() { return getInteger("Opcja1"); }
	
	public void setOpcja2(int value) { setInteger("Opcja2", value); }
	public int getOpcja2() { return getInteger("Opcja2"); }
	
	public void setOpcja3(int value) { setInteger("Opcja3", value); }
	public int getOpcja3() { return getInteger("Opcja3"); }
	
	public void setOpcja4(int value) { setInteger("Opcja4", value); }
	public int getOpcja4() { return getInteger("Opcja4"); }
	
	public void setCenyZakBrutto(int value) { setInteger("CenyZakBrutto", value); }
	public int getCenyZakBrutto() { return getInteger("CenyZakBrutto"); }
	
	public void setCenySpBrutto(int value) { setInteger("CenySpBrutto", value); }
	public int getCenySpBrutto() { return getInteger("CenySpBrutto"); }
	
	public void setFormaPlat(int value) { setInteger("FormaPlat", value); }
	public int getFormaPlat() { return getInteger("FormaPlat"); }
	
	public void setTerminPlat(int value) { setInteger("TerminPlat", value); }
	public int getTerminPlat() { return getInteger("TerminPlat"); }
	
	public void setPoziomCen(int value) { setInteger("PoziomCen", value); }
	public int getPoziomCen() { return getInteger("PoziomCen"); }
	
	public void setEksportFK(int value) { setInteger("EksportFK", value); }
	public int getEksportFK() { return getInteger("EksportFK"); }
	
	public void setParam1(int value) { setInteger("Param1", value); }
	public int getParam1() { return getInteger("Param1"); }
	
	public void setParam2(int value) { setInteger("Param2", value); }
	public int getParam2() { return getInteger("Param2"); }
	
	public void setParam3(int value) { setInteger("Param3", value); }
	public int getParam3() { return getInteger("Param3"); }
	
	public void setParam4(int value) { setInteger("Param4", value); }
	public int getParam4() { return getInteger("Param4"); }
	
	public void setParam5(int value) { setInteger("Param5", value); }
	public int getParam5() { return getInteger("Param5"); }
	
	public void setParam6(int value) { setInteger("Param6", value); }
	public int getParam6() { return getInteger("Param6"); }
	
	public void setData(IDateTime value) { setDate("Data", value); }
	public IDateTime getData() { return getDate("Data"); }
	
	public void setDataDod(IDateTime value) { setDate("DataDod", value); }
	public IDateTime getDataDod() { return getDate("DataDod"); }
	
	public void setDataPom(IDateTime value) { setDate("DataPom", value); }
	public IDateTime getDataPom() { return getDate("DataPom"); }
	
	public void setRabatProc(INumber value) { setDecimal("RabatProc", value); }
	public INumber getRabatProc() { return getDecimal("RabatProc"); }
	public void addRabatProc(INumber value) {addDecimal("RabatProc", value);}
	
	public void setNetto(INumber value) { setDecimal("Netto", value); }
	public INumber getNetto() { return getDecimal("Netto"); }
	public void addNetto(INumber value) {addDecimal("Netto", value);}
	
	public void setPodatek(INumber value) { setDecimal("Podatek", value); }
	public INumber getPodatek() { return getDecimal("Podatek"); }
	public void addPodatek(INumber value) {addDecimal("Podatek", value);}
	
	public void setNettoUslugi(INumber value) { setDecimal("NettoUslugi", value); }
	public INumber getNettoUslugi() { return getDecimal("NettoUslugi"); }
	public void addNettoUslugi(INumber value) {addDecimal("NettoUslugi", value);}
	
	public void setPodatekUslugi(INumber value) { setDecimal("PodatekUslugi", value); }
	public INumber getPodatekUslugi() { return getDecimal("PodatekUslugi"); }
	public void addPodatekUslugi(INumber value) {addDecimal("PodatekUslugi", value);}
	
	public void setNettoDet(INumber value) { setDecimal("NettoDet", value); }
	public INumber getNettoDet() { return getDecimal("NettoDet"); }
	public void addNettoDet(INumber value) {addDecimal("NettoDet", value);}
	
	public void setPodatekDet(INumber value) { setDecimal("PodatekDet", value); }
	public INumber getPodatekDet() { return getDecimal("PodatekDet"); }
	public void addPodatekDet(INumber value) {addDecimal("PodatekDet", value);}
	
	public void setNettoDetUslugi(INumber value) { setDecimal("NettoDetUslugi", value); }
	public INumber getNettoDetUslugi() { return getDecimal("NettoDetUslugi"); }
	public void addNettoDetUslugi(INumber value) {addDecimal("NettoDetUslugi", value);}
	
	public void setPodatekDetUslugi(INumber value) { setDecimal("PodatekDetUslugi", value); }
	public INumber getPodatekDetUslugi() { return getDecimal("PodatekDetUslugi"); }
	public void addPodatekDetUslugi(INumber value) {addDecimal("PodatekDetUslugi", value);}
	
	public void setNettoMag(INumber value) { setDecimal("NettoMag", value); }
	public INumber getNettoMag() { return getDecimal("NettoMag"); }
	public void addNettoMag(INumber value) {addDecimal("NettoMag", value);}
	
	public void setPodatekMag(INumber value) { setDecimal("PodatekMag", value); }
	public INumber getPodatekMag() { return getDecimal("PodatekMag"); }
	public void addPodatekMag(INumber value) {addDecimal("PodatekMag", value);}
	
	public void setNettoMagUslugi(INumber value) { setDecimal("NettoMagUslugi", value); }
	public INumber getNettoMagUslugi() { return getDecimal("NettoMagUslugi"); }
	public void addNettoMagUslugi(INumber value) {addDecimal("NettoMagUslugi", value);}
	
	public void setPodatekMagUslugi(INumber value) { setDecimal("PodatekMagUslugi", value); }
	public INumber getPodatekMagUslugi() { return getDecimal("PodatekMagUslugi"); }
	public void addPodatekMagUslugi(INumber value) {addDecimal("PodatekMagUslugi", value);}
	
	public void setRazem(INumber value) { setDecimal("Razem", value); }
	public INumber getRazem() { return getDecimal("Razem"); }
	public void addRazem(INumber value) {addDecimal("Razem", value);}
	
	public void setDoZaplaty(INumber value) { setDecimal("DoZaplaty", value); }
	public INumber getDoZaplaty() { return getDecimal("DoZaplaty"); }
	public void addDoZaplaty(INumber value) {addDecimal("DoZaplaty", value);}
	
	public void setZaplacono(INumber value) { setDecimal("Zaplacono", value); }
	public INumber getZaplacono() { return getDecimal("Zaplacono"); }
	public void addZaplacono(INumber value) {addDecimal("Zaplacono", value);}
	
	public void setKwota1(INumber value) { setDecimal("Kwota1", value); }
	public INumber getKwota1() { return getDecimal("Kwota1"); }
	public void addKwota1(INumber value) {addDecimal("Kwota1", value);}
	
	public void setKwota2(INumber value) { setDecimal("Kwota2", value); }
	public INumber getKwota2() { return getDecimal("Kwota2"); }
	public void addKwota2(INumber value) {addDecimal("Kwota2", value);}
	
	public void setKwota3(INumber value) { setDecimal("Kwota3", value); }
	public INumber getKwota3() { return getDecimal("Kwota3"); }
	public void addKwota3(INumber value) {addDecimal("Kwota3", value);}
	
	public void setKwota4(INumber value) { setDecimal("Kwota4", value); }
	public INumber getKwota4() { return getDecimal("Kwota4"); }
	public void addKwota4(INumber value) {addDecimal("Kwota4", value);}
	
	public void setKwota5(INumber value) { setDecimal("Kwota5", value); }
	public INumber getKwota5() { return getDecimal("Kwota5"); }
	public void addKwota5(INumber value) {addDecimal("Kwota5", value);}
	
	public void setKwota6(INumber value) { setDecimal("Kwota6", value); }
	public INumber getKwota6() { return getDecimal("Kwota6"); }
	public void addKwota6(INumber value) {addDecimal("Kwota6", value);}
	
	public void setKwota7(INumber value) { setDecimal("Kwota7", value); }
	public INumber getKwota7() { return getDecimal("Kwota7"); }
	public void addKwota7(INumber value) {addDecimal("Kwota7", value);}
	
	public void setKwota8(INumber value) { setDecimal("Kwota8", value); }
	public INumber getKwota8() { return getDecimal("Kwota8"); }
	public void addKwota8(INumber value) {addDecimal("Kwota8", value);}
	
	public void setKwota9(INumber value) { setDecimal("Kwota9", value); }
	public INumber getKwota9() { return getDecimal("Kwota9"); }
	public void addKwota9(INumber value) {addDecimal("Kwota9", value);}
	
	public void setKwota10(INumber value) { setDecimal("Kwota10", value); }
	public INumber getKwota10() { return getDecimal("Kwota10"); }
	public void addKwota10(INumber value) {addDecimal("Kwota10", value);}
	
	public void setKwota11(INumber value) { setDecimal("Kwota11", value); }
	public INumber getKwota11() { return getDecimal("Kwota11"); }
	public void addKwota11(INumber value) {addDecimal("Kwota11", value);}
	
	public void setKwota12(INumber value) { setDecimal("Kwota12", value); }
	public INumber getKwota12() { return getDecimal("Kwota12"); }
	public void addKwota12(INumber value) {addDecimal("Kwota12", value);}
	
	public void setRabatProc(BigDecimal value) { setDecimal("RabatProc", TNumbersFactory.createNumber(value)); }
	public void addRabatProc(BigDecimal value) {addDecimal("RabatProc", TNumbersFactory.createNumber(value));}
	
	public void setNetto(BigDecimal value){setDecimal("Netto", TNumbersFactory.createNumber(value));}
	public void addNetto(BigDecimal value){addDecimal("Netto", TNumbersFactory.createNumber(value));}
	
	public void setPodatek(BigDecimal value){setDecimal("Podatek", TNumbersFactory.createNumber(value));}
	public void addPodatek(BigDecimal value) {addDecimal("Podatek", TNumbersFactory.createNumber(value));}
	
	public void setNettoUslugi(BigDecimal value){setDecimal("NettoUslugi", TNumbersFactory.createNumber(value));}
	public void addNettoUslugi(BigDecimal value) {addDecimal("NettoUslugi", TNumbersFactory.createNumber(value));}
	
	public void setPodatekUslugi(BigDecimal value){setDecimal("PodatekUslugi", TNumbersFactory.createNumber(value));}
	public void addPodatekUslugi(BigDecimal value) {addDecimal("PodatekUslugi", TNumbersFactory.createNumber(value));}
	
	public void setNettoDet(BigDecimal value){setDecimal("NettoDet", TNumbersFactory.createNumber(value));}
	public void addNettoDet(BigDecimal value) {addDecimal("NettoDet", TNumbersFactory.createNumber(value));}
	
	public void setPodatekDet(BigDecimal value){setDecimal("PodatekDet", TNumbersFactory.createNumber(value));}
	public void addPodatekDet(BigDecimal value) {addDecimal("PodatekDet", TNumbersFactory.createNumber(value));}
	
	public void setNettoDetUslugi(BigDecimal value){setDecimal("NettoDetUslugi", TNumbersFactory.createNumber(value));}
	public void addNettoDetUslugi(BigDecimal value) {addDecimal("NettoDetUslugi", TNumbersFactory.createNumber(value));}
	
	public void setPodatekDetUslugi(BigDecimal value){setDecimal("PodatekDetUslugi", TNumbersFactory.createNumber(value));}
	public void addPodatekDetUslugi(BigDecimal value) {addDecimal("PodatekDetUslugi", TNumbersFactory.createNumber(value));}
	
	public void setNettoMag(BigDecimal value){setDecimal("NettoMag", TNumbersFactory.createNumber(value));}
	public void addNettoMag(BigDecimal value) {addDecimal("NettoMag", TNumbersFactory.createNumber(value));}
	
	public void setPodatekMag(BigDecimal value){setDecimal("PodatekMag", TNumbersFactory.createNumber(value));}
	public void addPodatekMag(BigDecimal value) {addDecimal("PodatekMag", TNumbersFactory.createNumber(value));}
	
	public void setNettoMagUslugi(BigDecimal value){setDecimal("NettoMagUslugi", TNumbersFactory.createNumber(value));}
	public void addNettoMagUslugi(BigDecimal value) {addDecimal("NettoMagUslugi", TNumbersFactory.createNumber(value));}	
	
	public void setPodatekMagUslugi(BigDecimal value){setDecimal("PodatekMagUslugi", TNumbersFactory.createNumber(value));}
	public void addPodatekMagUslugi(BigDecimal value) {addDecimal("PodatekMagUslugi", TNumbersFactory.createNumber(value));}	
	
	public void setRazem(BigDecimal value){setDecimal("Razem", TNumbersFactory.createNumber(value));}
	public void addRazem(BigDecimal value) {addDecimal("Razem", TNumbersFactory.createNumber(value));}
	
	public void setDoZaplaty(BigDecimal value){setDecimal("DoZaplaty", TNumbersFactory.createNumber(value));}
	public void addDoZaplaty(BigDecimal value) {addDecimal("DoZaplaty", TNumbersFactory.createNumber(value));}
	
	public void setZaplacono(BigDecimal value){setDecimal("Zaplacono", TNumbersFactory.createNumber(value));}
	public void addZaplacono(BigDecimal value) {addDecimal("Zaplacono", TNumbersFactory.createNumber(value));}
	
	public void setKwota1(BigDecimal value){setDecimal("Kwota1", TNumbersFactory.createNumber(value));}
	public void addKwota1(BigDecimal value) {addDecimal("Kwota1", TNumbersFactory.createNumber(value));}
	
	public void setKwota2(BigDecimal value){setDecimal("Kwota2", TNumbersFactory.createNumber(value));}
	public void addKwota2(BigDecimal value) {addDecimal("Kwota2", TNumbersFactory.createNumber(value));}
	
	public void setKwota3(BigDecimal value){setDecimal("Kwota3", TNumbersFactory.createNumber(value));}
	public void addKwota3(BigDecimal value) {addDecimal("Kwota3", TNumbersFactory.createNumber(value));}
	
	public void setKwota4(BigDecimal value){setDecimal("Kwota4", TNumbersFactory.createNumber(value));}
	public void addKwota4(BigDecimal value) {addDecimal("Kwota4", TNumbersFactory.createNumber(value));}
	
	public void setKwota5(BigDecimal value){setDecimal("Kwota5", TNumbersFactory.createNumber(value));}
	public void addKwota5(BigDecimal value) {addDecimal("Kwota5", TNumbersFactory.createNumber(value));}
	
	public void setKwota6(BigDecimal value){setDecimal("Kwota6", TNumbersFactory.createNumber(value));}
	public void addKwota6(BigDecimal value) {addDecimal("Kwota6", TNumbersFactory.createNumber(value));}
	
	public void setKwota7(BigDecimal value){setDecimal("Kwota7", TNumbersFactory.createNumber(value));}
	public void addKwota7(BigDecimal value) {addDecimal("Kwota7", TNumbersFactory.createNumber(value));}
	
	public void setKwota8(BigDecimal value){setDecimal("Kwota8", TNumbersFactory.createNumber(value));}
	public void addKwota8(BigDecimal value) {addDecimal("Kwota8", TNumbersFactory.createNumber(value));}
	
	public void setKwota9(BigDecimal value){setDecimal("Kwota9", TNumbersFactory.createNumber(value));}
	public void addKwota9(BigDecimal value) {addDecimal("Kwota9", TNumbersFactory.createNumber(value));}
	
	public void setKwota10(BigDecimal value){setDecimal("Kwota10", TNumbersFactory.createNumber(value));}
	public void addKwota10(BigDecimal value) {addDecimal("Kwota10", TNumbersFactory.createNumber(value));}
	
	public void setKwota11(BigDecimal value){setDecimal("Kwota11", TNumbersFactory.createNumber(value));}
	public void addKwota11(BigDecimal value) {addDecimal("Kwota11", TNumbersFactory.createNumber(value));}
	
	public void setKwota12(BigDecimal value){setDecimal("Kwota12", TNumbersFactory.createNumber(value));}
	public void addKwota12(BigDecimal value) {addDecimal("Kwota12", TNumbersFactory.createNumber(value));}
	
	public void setWalId(int value) { setInteger("WalId", value); }
	public int getWalId() { return getInteger("WalId"); }

	public void setKurs(INumber value) { setDecimal("Kurs", value); }
	public INumber getKurs() { return getDecimal("Kurs"); }
	
	public void setNrkolejny(int value) { setInteger("Nrkolejny", value); }
	/**
	 * NrKolejny here and Nrkolejny in the setter reach the same field, since both become
	 * NRKOLEJNY.
	 */
	public int getNrkolejny() { return getInteger("NrKolejny"); }

	public void setNrkolejnyMag(int value) { setInteger("NrkolejnyMag", value); }
	public int getNrkolejnyMag() { return getInteger("NrKolejnyMag"); }
	
	/**
	 * Each put helper registers a field read from udr under its upper-cased name; calling one
	 * again for the same name replaces the earlier element.
	 */
	protected void putInteger(String name, UdrStruct udr){
		elements.put(name.toUpperCase(), new DokInteger(name, udr));
	}
	
	protected void putDate(String name, UdrStruct udr){
		elements.put(name.toUpperCase(), new DokDate(name, udr));
	}
	
	protected void putDecimal(String name, UdrStruct udr){
		elements.put(name.toUpperCase(), new DokDecimal(name, udr));
	}
	
	/**
	 * The get helpers look the field up by upper-cased name. An unregistered name gets null from
	 * the map and then NullPointerException, and a field of another kind fails the cast with
	 * ClassCastException.
	 */
	protected int getInteger(String name){
		return (Integer)elements.get(name.toUpperCase()).getValue();
	}
	protected IDateTime getDate(String name){
		return (IDateTime)elements.get(name.toUpperCase()).getValue();
	}
	protected INumber getDecimal(String name){
		return (INumber)elements.get(name.toUpperCase()).getValue();
	}
	
	/**
	 * Setters delegate to the element's own setValue, so the value must suit that element: an int
	 * sent to the text field is stored as its text form, while a String sent to an integer field
	 * fails the Integer cast.
	 */
	protected void setInteger(String name, int value){
		elements.get(name.toUpperCase()).setValue(value);
	}
	protected void setDate(String name, IDateTime value){
		elements.get(name.toUpperCase()).setValue(value);
	}
	protected void setDecimal(String name, INumber value){
		elements.get(name.toUpperCase()).setValue(value);
	}
	/**
	 * Only decimal fields can be accumulated; any other registered name fails the DokDecimal cast.
	 */
	protected void addDecimal(String name, INumber value){
		((DokDecimal)elements.get(name.toUpperCase())).addValue(value);
	}
	protected void setString(String name, String value){
		elements.get(name.toUpperCase()).setValue(value);
	}
	/**
	 * Returns the value's toString(), so this works for any field kind, not only text.
	 */
	protected String getString(String name){
		return elements.get(name.toUpperCase()).getValue().toString();
	}
	
	/**
	 * Defaults for a new document: only these three fields differ from the per-type defaults.
	 */
	private static UdrStruct getStandartValue(){
		TBasicUdrStruct udr = new TBasicUdrStruct();
		udr.addIntegerValue("Aktywny", 1);
		udr.addIntegerValue("CenySpBrutto", 1);
		udr.addIntegerValue("PoziomCen", 1);
		return udr;
	}

	/**
	 * Registers the complete, fixed field set: one text field, three dates, and the integer and
	 * decimal fields. Any name used by the accessors must be registered here, or its getter and
	 * setter throw NullPointerException.
	 */
	protected void updateStructure(UdrStruct udrStruct)
	{
		// A new map is built each time, so previous values and change flags are discarded rather
		// than merged.
		elements = new HashMap<String, DokElement>();
		
		// NrDok is the only text field, and it is put directly because there is no putString
		// helper.
		elements.put("NrDok".toUpperCase(), new DokString("NrDok", udrStruct));
		
		putDate("Data", udrStruct);
		putDate("DataDod", udrStruct);
		putDate("DataPom", udrStruct);
		
		putInteger("DokId", udrStruct);
		putInteger("UzId", udrStruct);
		putInteger("MagId", udrStruct);
		putInteger("TypDok", udrStruct);
		putInteger("KolejnyWDniu", udrStruct);
		putInteger("Aktywny", udrStruct);
		putInteger("Opcja1", udrStruct);
		putInteger("Opcja2", udrStruct);
		putInteger("Opcja3", udrStruct);
		putInteger("Opcja4", udrStruct);
		putInteger("CenyZakBrutto", udrStruct);
		putInteger("CenySpBrutto", udrStruct);
		putInteger("FormaPlat", udrStruct);
		putInteger("TerminPlat", udrStruct);
		putInteger("PoziomCen", udrStruct);
		putInteger("EksportFK", udrStruct);
		
		putInteger("Param1", udrStruct);
		putInteger("Param2", udrStruct);
		putInteger("Param3", udrStruct);
		putInteger("Param4", udrStruct);
		putInteger("Param5", udrStruct);
		putInteger("Param6", udrStruct);
		
		putDecimal("RabatProc", udrStruct);
		putDecimal("Netto", udrStruct);
		putDecimal("Podatek", udrStruct);
		putDecimal("NettoUslugi", udrStruct);
		putDecimal("PodatekUslugi", udrStruct);
		putDecimal("NettoDet", udrStruct);
		putDecimal("PodatekDet", udrStruct);
		putDecimal("NettoDetUslugi", udrStruct);
		putDecimal("PodatekDetUslugi", udrStruct);
		putDecimal("NettoMag", udrStruct);
		putDecimal("PodatekMag", udrStruct);
		putDecimal("NettoMagUslugi", udrStruct);
		putDecimal("PodatekMagUslugi", udrStruct);
		putDecimal("Razem", udrStruct);
		putDecimal("DoZaplaty", udrStruct);
		putDecimal("Zaplacono", udrStruct);
		
		putDecimal("Kwota1", udrStruct);
		putDecimal("Kwota2", udrStruct);
		putDecimal("Kwota3", udrStruct);
		putDecimal("Kwota4", udrStruct);
		putDecimal("Kwota5", udrStruct);
		putDecimal("Kwota6", udrStruct);
		putDecimal("Kwota7", udrStruct);
		putDecimal("Kwota8", udrStruct);
		putDecimal("Kwota9", udrStruct);
		putDecimal("Kwota10", udrStruct);
		putDecimal("Kwota11", udrStruct);
		putDecimal("Kwota12", udrStruct);
		
		putInteger("WalId", udrStruct);
		putDecimal("Kurs", udrStruct);
		putInteger("NrKolejny", udrStruct);
		putInteger("NrKolejnyMag", udrStruct);
	}
	
	/**
	 * Generic read by field name in any letter case. It returns the boxed value (String, Integer,
	 * INumber or IDateTime) and throws NullPointerException for names not registered in
	 * updateStructure.
	 */
	public Object getFieldValue(String fieldCode)
	{
		return elements.get(fieldCode.toUpperCase()).getValue();
	}
}
