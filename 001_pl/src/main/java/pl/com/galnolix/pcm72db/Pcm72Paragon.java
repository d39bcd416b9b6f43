/*
 * Models one receipt: a fixed set of named, typed header fields plus line items, per-currency
 * records and loyalty points, all written to the database together. updateStructure builds the
 * field map, seeded from a UdrStruct, or from an empty one for a new receipt. The typed getters,
 * setters and add* accumulators read and update those fields by upper-cased name, and toUdr
 * flattens them back into a struct. insert checks the header, writes it to obtain a receipt id,
 * then stamps that id on every item, currency and points row and credits the customer's points.
 * PcmValueDiscount turns an amount-discount map from TPcmRabatKwotowy into per-item totals.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import pl.com.galnolix.retail.vatrate.IVatRate;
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

public class Pcm72Paragon {
	/**
	 * Passed unchanged to TPcmParagon.insertParagon when the header is written; Pcm72ParagonRead
	 * passes an empty string because it never inserts.
	 */
	private String lastAddedIdSql = "";
	/**
	 * Kept in addItem order; insert numbers the items from 1 in this order.
	 */
	private LinkedList<Pcm72PozPar> items ;
	/**
	 * One record per currency id; addCurrency merges repeated ids into the existing record.
	 */
	private HashMap<Integer, Pcm72ParWaluta> currencys ;
	/**
	 * -1 means no customer is linked; insert credits points to a customer only when this was set.
	 */
	private int locKontrId=-1;
	/**
	 * Point totals per point type; addLoyaltyPoints sums repeated types instead of replacing them.
	 */
	private HashMap<Integer, INumber> locLoyaltyPoints=null;
	
	/**
	 * Maps each upper-cased field name to its typed element; updateStructure replaces the whole
	 * map.
	 */
	private HashMap<String, ParagonElement> elements = null;
	
	/**
	 * Holds the per-unit gross amounts after amount discounts, keyed by item; setItemKey picks the
	 * entry that every getter reads.
	 */
	public static class PcmValueDiscount{
		private HashMap<Integer, INumber> priceValueDiscount;
		/**
		 * Stays -1 until setItemKey is called; when no entry exists for the key, each getter falls
		 * back to its default.
		 */
		private int key=-1;
		
		public PcmValueDiscount(UdrStruct struct) throws UdrException{
			priceValueDiscount = TPcmRabatKwotowy.obliczRabatKwotowy(struct, TPcmRabatKwotowy.SourceType.Receipt);
		}
		
		/**
		 * isReceipt picks the data-exchange receipt source; otherwise the refund source is used.
		 */
		public PcmValueDiscount(UdrStruct struct, boolean isReceipt) throws UdrException{
			if (isReceipt)
				priceValueDiscount = TPcmRabatKwotowy.obliczRabatKwotowy(struct, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);
			else
				priceValueDiscount = TPcmRabatKwotowy.obliczRabatKwotowy(struct, TPcmRabatKwotowy.SourceType.DataExchange_Refund);
		}

		public void setItemKey (int key){
			this.key = key;
		}
		
		/**
		 * Converts the unit gross to net before multiplying by quantity, so rounding to 2 places
		 * happens once, on the total; with no entry, returns a copy of kwota.
		 */
		public INumber getTotalNetto(IVatRate vatRate, INumber ilosc, INumber kwota){
			INumber tmp = priceValueDiscount.get(key);

			if (tmp != null)
				return vatRate.computeNettoFrom(tmp).multiply(ilosc).round(2);
			else
				return TNumbersFactory.createNumber(kwota);
		}
		
		/**
		 * Example: a unit amount of 3.335 and a quantity of 2 give 6.67; with no entry, returns a
		 * copy of kwota.
		 */
		public INumber getTotalBrutto(IVatRate vatRate, INumber ilosc, INumber kwota){
			INumber tmp = priceValueDiscount.get(key);
			
			if (tmp != null)
				return tmp.multiply(ilosc).round(2);
			else
				return TNumbersFactory.createNumber(kwota);
		}
		
		/**
		 * Gives the price reduction as locCena minus the discounted total. Example: locCena 30.00,
		 * unit 9.50, quantity 3 gives 30.00 - 28.50 = 1.50; returns zero with no entry.
		 */
		public INumber getRabatKwotowy(INumber ilosc, INumber locCena){
			INumber tmp = priceValueDiscount.get(key);
			if (tmp != null)
				return locCena.subtract(tmp.multiply(ilosc).round(2));
			else
				return TNumbersFactory.ZERO;
		}
		
		/**
		 * Same total as getTotalBrutto, but falls back to zero instead of a caller-supplied
		 * amount.
		 */
		public INumber getWartoscBrutto(INumber ilosc){
			INumber tmp = priceValueDiscount.get(key);
			if (tmp != null)
				return tmp.multiply(ilosc).round(2);
			else 
				return TNumbersFactory.ZERO;
		}
		
	}
	
	/**
	 * Starts a new receipt from an empty struct, so every field takes its default (0, "", zero, or
	 * now trimmed to the minute); Aktywny is then set to 1, which marks it changed.
	 */
	public Pcm72Paragon(String lastAddedIdSql){
		this.lastAddedIdSql=lastAddedIdSql;
		this.updateStructure(new TBasicUdrStruct());
		setAktywny(1);
		items = new LinkedList<>();
		currencys = new HashMap<>();
		locLoyaltyPoints = new HashMap<>();
	}
	
	/**
	 * Loads an existing receipt; fields missing from struct keep their defaults, and Aktywny is
	 * not forced.
	 */
	public Pcm72Paragon(String lastAddedIdSql, UdrStruct struct){
		this.lastAddedIdSql=lastAddedIdSql;
		this.updateStructure(struct);
		items = new LinkedList<>();
		currencys = new HashMap<>();
		locLoyaltyPoints = new HashMap<>();
	}
	
	/**
	 * Only String, IDateTime, INumber and Integer values are copied; the output order follows
	 * HashMap iteration, not the order of updateStructure.
	 */
	public UdrStruct toUdr(){
		TBasicUdrStruct result = new TBasicUdrStruct();
		for(ParagonElement element:elements.values()){
			if (element.getValue() instanceof String){
				result.addStringValue(element.getName(), element.getValue().toString());
			}else if ( element.getValue() instanceof IDateTime){
				result.addDateValue(element.getName(),  ((IDateTime)element.getValue()).getTime());
			}else if (element.getValue() instanceof INumber){
				result.addBigDecimalValue(element.getName(),  ((INumber)element.getValue()).asBigDecimal());
			}else if (element.getValue() instanceof Integer){
				result.addIntegerValue(element.getName(),  ((Integer)element.getValue()));
			}
		}
		return result;
	}
	
	public void insert(ISqlDbResource db, boolean commit) throws ESqlDbException{
		
		try{
			INumber priceValue = TNumbersFactory.ZERO;
			// Both checks run before anything is written, so a missing till id or document type
			// leaves the database untouched.
			if (getKasaId()<=0)
				throw new ESqlDbException("Brak identyfikatora kasy");
			if (getTypPar()<0)
				throw new ESqlDbException("Brak typu dokumentu");
			
			// Set from the item count before the header is written, so the stored header matches
			// the rows inserted below.
			setIloscPoz(items.size());
			// The header must go first: the id it returns is stamped on every child row below.
			setParId(TPcmParagon.insertParagon(toUdr(), db, lastAddedIdSql, false));
			
			// Kolejnosc runs 1, 2, 3… in addItem order.
			int  poz=1;
			for (Pcm72PozPar parPOz:items){
				parPOz.setParId(this.getParId());
				parPOz.setKolejnosc(poz++);
				parPOz.insert(db);
			}
			for (Pcm72ParWaluta parWal:currencys.values()){
				parWal.setParId(this.getParId());
				parWal.insert(db);
			}
			// Each non-null type gets a Pcm72ParPunkty row dated with the receipt date only, and
			// priceValue sums all types. Example: {1: 5, 2: 3} writes two rows and credits the
			// customer with 8.
			if (!locLoyaltyPoints.isEmpty()){
				Iterator it = locLoyaltyPoints.keySet().iterator();
				
				while (it.hasNext()){
					INumber val ;
					Integer typ = (Integer)it.next();
					val =  locLoyaltyPoints.get(typ);
					if (val!=null){
						priceValue = priceValue.add(val);
						Pcm72ParPunkty punkty = new Pcm72ParPunkty();
						punkty.setParId(getParId());
						punkty.setTyp(typ);
						punkty.setKwota(val);
						punkty.setKiedy(getDataCzas().asDateOnly());
						punkty.store(true, db, commit);
					}
				}
				// The customer is credited only when points exist and setKontrId was called.
				if (locKontrId!=-1){
					TPcmLoyalty.addLoyaltyPointsToCustomer(db, locKontrId, priceValue,false);
				}
			}
			// Change flags are cleared only after every write succeeded.
			clearChangeFlag();
		}catch (Exception e){
			// Any failure, including the validation errors above, is rethrown as ESqlDbException
			// with the same message.
			throw new ESqlDbException(e.getMessage(),e);
		}finally{
			// The resource is released only when commit is true; otherwise the caller keeps it
			// open for further work.
			if (commit)
				db.release();
		}
	}
	
	public void addItem(Pcm72PozPar poz){
		items.addLast(poz);
	}
	public void setKontrId(int kontrId){
		locKontrId = kontrId;
	}
	
	/**
	 * Amounts for the same type accumulate: adding 2 and then 3 for a type leaves 5.
	 */
	public void addLoyaltyPoints (int typ, INumber val){
		INumber loyalty =locLoyaltyPoints.get(typ);
		if (loyalty == null){
			loyalty = TNumbersFactory.ZERO;
		}
		loyalty = loyalty.add(val);
		
		locLoyaltyPoints.put(new Integer(typ), loyalty);
	}
	
	
	/**
	 * The first call for a walutaID fixes its rate; later calls ignore kurs and only add to both
	 * amounts.
	 */
	public void addCurrency(int walutaID, INumber kurs, INumber incomeAmount, INumber outcomeAmount){
		Pcm72ParWaluta parWalutaRec = currencys.get(walutaID);
		if (parWalutaRec==null){
			parWalutaRec = new Pcm72ParWaluta();
			parWalutaRec.setKurs(kurs);
			parWalutaRec.setWalid(walutaID);
			currencys.put(walutaID, parWalutaRec);
		}
		
		parWalutaRec.addWalKwota(incomeAmount);
		parWalutaRec.addParKwota(outcomeAmount);
	}
	
	
	/**
	 * A named, typed header field. The name is stored upper-cased to match the map key, setValue
	 * sets change, and clearChangeFlag resets it after insert.
	 */
	private abstract class ParagonElement{
		protected String name; 
		protected boolean change;
		
		ParagonElement(String name){
			this.name = new String(name.toUpperCase());
		}
		
		boolean isChange(){
			return change;
		}
		
		void clearChange(){
			change= false;
		}
		
		String getName(){
			return new String(name);
		}
		
		abstract Object getValue();
		
		abstract void setValue(Object value);
		
		abstract ParagonElement duplicate();
	}
	
	private class ParagonInteger extends ParagonElement{
		private Integer value=0;
		
		ParagonInteger(String name, int value){
			super(name);
			this.value = new Integer(value);
		}
		
		/**
		 * The field is read only when present, non-null and an Integer; otherwise the value stays
		 * 0, and a UdrException is printed rather than thrown.
		 */
		ParagonInteger(String name, UdrStruct struct){
			super(name);
			try {
				if (struct.hasField(this.name) && struct.getFieldIntegerValue(this.name)!=null && struct.getFieldIntegerValue(this.name) instanceof Integer)
					value = struct.getFieldIntegerValue(this.name).intValue();
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		Integer getValue(){
			return value;
		}
		
		void setValue(Object value){
			// Any value other than an Integer throws ClassCastException here.
			this.value= (Integer) value;
			change = true;
		}
		
		/**
		 * Copies the change flag as well as the value, so the copy reports the same pending state.
		 */
		ParagonInteger duplicate(){
			ParagonInteger tmp = new ParagonInteger(this.name, this.value);
			tmp.change=this.change;
			return tmp;
		}
	}
	
	private class ParagonString extends ParagonElement{
		private String value=new String("");
		
		ParagonString(String name, String value){
			super(name);
			this.value = new String(value);
		}
		
		/**
		 * Keeps "" when the field is missing or null; a UdrException is printed, not thrown.
		 */
		ParagonString(String name, UdrStruct struct){
			super(name);
			try {
				if (struct.hasField(this.name) && struct.getFieldStringValue(this.name)!=null)
					value = new String(struct.getFieldStringValue(this.name));
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}		
		
		String getValue(){
			return new String(value);
		}
		
		void setValue(Object value){
			// Stores the toString of any object, so non-String values are accepted.
			this.value= new String(value.toString());
			change = true;
		}
		
		ParagonString duplicate(){
			ParagonString tmp = new ParagonString(this.name, this.value);
			tmp.change=this.change;
			return tmp;
		}
		
	}
	private class ParagonDecimal extends ParagonElement{
		private INumber value= TNumbersFactory.createNumber(0);
		
		ParagonDecimal(String name, INumber value){
			super(name);
			this.value = TNumbersFactory.createNumber(value);
		}		
		
		/**
		 * Keeps zero when the field is missing or null; a UdrException is printed, not thrown.
		 */
		ParagonDecimal(String name, UdrStruct struct){
			super(name);
			try {
				if (struct.hasField(this.name) && struct.getFieldBigDecimalValue(this.name)!=null)
					value = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue(this.name));
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		INumber getValue(){
			return value;
		}
		
		void setValue(Object value){
			// Stores a copy made by createNumber rather than the caller's object.
			this.value=TNumbersFactory.createNumber((INumber)value);
			change = true;
		}
		
		/**
		 * Adds onto the current value and marks the field changed. Example: Gotowka 10 after
		 * addGotowka(5) becomes 15.
		 */
		void addValue(INumber add){
			this.value = this.value.add(add);
			change=true;
		}
		
		ParagonDecimal duplicate(){
			ParagonDecimal tmp = new ParagonDecimal(this.name, this.value);
			tmp.change=this.change;
			return tmp;
		}
	}
	
	private class ParagonDateTime extends ParagonElement{
		/**
		 * The default is the current time trimmed to the minute.
		 */
		IDateTime value=getDate(TDateTimeFactory.createDateTime().getTime().getTime());
		
		ParagonDateTime(String name, IDateTime value){
			super(name);
			this.value = getDate(value.getTime().getTime());
		}		
		
		/**
		 * Keeps the current-time default when the field is missing or null.
		 */
		ParagonDateTime(String name, UdrStruct struct){
			super(name);
			try {
				if (struct.hasField(this.name) && struct.getFieldDateValue(this.name)!=null)
					 value = getDate(struct.getFieldDateValue(this.name).getTime());
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		// Keeps the date with hours and minutes only, dropping seconds and milliseconds
		private IDateTime getDate(long long_value){
			IDateTime tmp = TDateTimeFactory.createDateTime(long_value);
			IDateTime retTmp;
			// Rebuilds the value from midnight plus whole minutes; 14:37:52 adds 14*60+37 = 877
			// minutes. If building the date throws, the untrimmed value is returned.
			try {
				retTmp = TDateTimeFactory.createDateTime(tmp.getYear(), tmp.getMonth(), tmp.getDay());
				retTmp.addMinutes((tmp.getHour()*60)+tmp.getMinute());
				tmp = retTmp;
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
			return tmp;
		}
		
		IDateTime getValue(){
			return value;
		}
		
		void setValue(Object value){
			// Every stored date passes through getDate, so values compare and persist at minute
			// precision.
			this.value=getDate(((IDateTime)value).getTime().getTime());
			change = true;
		}
		
		ParagonDateTime duplicate(){
			ParagonDateTime tmp = new ParagonDateTime(this.name, this.value);
			tmp.change=this.change;
			return tmp;
		}
	}
	
	
	
	
	/**
	 * "Parid" reaches the same element as "ParId", because every lookup upper-cases the name.
	 */
	public void setParId(int parId){
		setInteger("Parid", parId);
	}
	
	public int getParId(){
		return getInteger("Parid");
	}
	
	public void setKasaId(int kasaId){
		setInteger("KasaId", kasaId);
	}
	
	public int getKasaId(){
		return getInteger("KasaId");
	}
	
	public void setTypPar(int typPar){
		setInteger("TypPar", typPar);
	}
		
	public int getTypPar(){
		return getInteger("TypPar");
	}
	
	public void setAktywny(int aktywny){
		setInteger("Aktywny", aktywny);
	}
	
	public int getAktywny(){
		return getInteger("Aktywny");
	}
	/**
	 * insert overwrites this with the item count.
	 */
	public void setIloscPoz(int iloscPoz){
		setInteger("IloscPoz", iloscPoz);
	}
	
	public int getIloscPoz(){
		return getInteger("IloscPoz");
	}
	public void setKasjer(String kasjer){
		setString("Kasjer", kasjer);
	}
	
	public String getKasjer(){
		return getString("Kasjer");
	}
	
	public void setKodKarty(String kodKarty){
		setString("KodKarty", kodKarty);
	}
	
	public String getKodKarty(){
		return getString("KodKarty");
	}
	
	public void setCechyPar(String cechyPar){
		setString("CechyPar", cechyPar);
	}
	
	public String getCechyPar(){
		return getString("CechyPar");
	}
	
	
	/**
	 * The stored value is trimmed to the minute.
	 */
	public void setDataCzas(IDateTime dataCzas){
		setDate("DataCzas", dataCzas);
	}
	
	public IDateTime getDataCzas(){
		return getDate("DataCzas");
	}
	
	
	public void setBrutto(INumber brutto){
		setDecimal("Brutto", brutto);
	}
	
	public INumber getBrutto(){
		return getDecimal("Brutto");
	}
	
	/**
	 * The add* methods accumulate onto the current total; the BigDecimal overloads convert first,
	 * then follow the same path.
	 */
	public void addBrutto(INumber brutto){
		addDecimal("Brutto",  brutto);
	}
	
	public void addBrutto(BigDecimal brutto){
		addDecimal("Brutto",  TNumbersFactory.createNumber(brutto));
	}
	
	public void setOpakZwr(INumber opakZwr){
		setDecimal("OpakZwr", opakZwr);
	}
	
	public INumber getOpakZwr(){
		return getDecimal("OpakZwr");
	}
	
	public void addOpakZwr(INumber opakZwr){
		addDecimal("OpakZwr",  opakZwr);
	}
	
	public void addOpakZwr(BigDecimal opakZwr){
		addDecimal("OpakZwr",  TNumbersFactory.createNumber(opakZwr));
	}
	
	public void setOpakWyd(INumber opakWyd){
		setDecimal("OpakWyd", opakWyd);
	}
	
	public INumber getOpakWyd(){
		return getDecimal("OpakWyd");
	}
	
	public void addOpakWyd(INumber opakWyd){
		addDecimal("OpakWyd",  opakWyd);
	}
	
	public void addOpakWyd(BigDecimal opakWyd){
		addDecimal("OpakWyd",  TNumbersFactory.createNumber(opakWyd));
	}
	
	public void setRabat(INumber rabat){
		setDecimal("Rabat", rabat);
	}
	
	public INumber getRabat(){
		return getDecimal("Rabat");
	}
	
	public void addRabat(INumber rabat){
		addDecimal("Rabat",  rabat);
	}
	
	public void addRabat(BigDecimal rabat){
		addDecimal("Rabat",  TNumbersFactory.createNumber(rabat));
	}
	
	public void setGotowka(INumber gotowka){
		setDecimal("Gotowka", gotowka);
	}
	
	public INumber getGotowka(){
		return getDecimal("Gotowka");
	}
	
	
	public void addGotowka(INumber gotowka){
		addDecimal("Gotowka",  gotowka);
	}
	
	public void addGotowka(BigDecimal gotowka){
		addDecimal("Gotowka",  TNumbersFactory.createNumber(gotowka));
	}
	
	
	public void setBony(INumber bony){
		setDecimal("Bony", bony);
	}
	
	public INumber getBony(){
		return getDecimal("Bony");
	}
	
	public void addBony(INumber bony){
		addDecimal("Bony",  bony);
	}
	
	public void addBony(BigDecimal bony){
		addDecimal("Bony",  TNumbersFactory.createNumber(bony));
	}
	
	
	public void setCzek(INumber czek){
		setDecimal("Czek", czek);
	}
	
	public INumber getCzek(){
		return getDecimal("Czek");
	}
	
	public void addCzek(INumber czek){
		addDecimal("Czek",  czek);
	}
	
	public void addCzek(BigDecimal czek){
		addDecimal("Czek",  TNumbersFactory.createNumber(czek));
	}
	
	
	public void setKarta(INumber karta){
		setDecimal("Karta", karta);
	}
	
	public INumber getKarta(){
		return getDecimal("Karta");
	}
	
	public void addKarta(INumber karta){
		addDecimal("Karta",  karta);
	}
	
	public void addKarta(BigDecimal karta){
		addDecimal("Karta",  TNumbersFactory.createNumber(karta));
	}
	
	
	public void setInneFPlat(INumber innefplat){
		setDecimal("InneFPlat", innefplat);
	}
	
	public INumber getInneFPlat(){
		return getDecimal("InneFPlat");
	}
	
	public void addInneFPlat(INumber innefplat){
		addDecimal("InneFPlat",  innefplat);
	}
	
	public void addInneFPlat(BigDecimal innefplat){
		addDecimal("InneFPlat",  TNumbersFactory.createNumber(innefplat));
	}
	
	
	
	public void setWaluty(INumber waluty){
		setDecimal("Waluty", waluty);
	}
	
	public INumber getWaluty(){
		return getDecimal("Waluty");
	}
	
	public void addWaluty(INumber waluty){
		addDecimal("Waluty",  waluty);
	}
	
	public void addWaluty(BigDecimal waluty){
		addDecimal("Waluty",  TNumbersFactory.createNumber(waluty));
	}
	
	
	public void setPrzelew(INumber przelew){
		setDecimal("Przelew", przelew);
	}
	
	public INumber getPrzelew(){
		return getDecimal("Przelew");
	}
	
	public void addPrzelew(INumber przelew){
		addDecimal("Przelew",  przelew);
	}
	
	public void addPrzelew(BigDecimal przelew){
		addDecimal("Przelew",  TNumbersFactory.createNumber(przelew));
	}
	
	
	public void setDodFPlat(INumber dodFPlat){
		setDecimal("DodFPlat", dodFPlat);
	}
	
	public INumber getDodFPlat(){
		return getDecimal("DodFPlat");
	}
	
	public void addDodFPlat(INumber dodFPlat){
		addDecimal("DodFPlat",  dodFPlat);
	}
	
	public void addDodFPlat(BigDecimal dodFPlat){
		addDecimal("DodFPlat",  TNumbersFactory.createNumber(dodFPlat));
	}
	
	/**
	 * The put* helpers build an element from struct and register it under its upper-cased name; a
	 * repeated name replaces the earlier element.
	 */
	private void putInteger(String name, UdrStruct struct){
		ParagonInteger tmp = new ParagonInteger(name, struct);
		elements.put(name.toUpperCase(), tmp);
	}
	
	private void putDate(String name, UdrStruct struct){
		ParagonDateTime tmp = new ParagonDateTime(name, struct);
		elements.put(name.toUpperCase(), tmp);
	}
	
	private void putDecimal(String name, UdrStruct struct){
		ParagonDecimal tmp = new ParagonDecimal(name, struct);
		elements.put(name.toUpperCase(), tmp);
	}
	
	
	/**
	 * Only names registered by updateStructure, in any letter case, are found; any other name
	 * throws NullPointerException.
	 */
	public Object getFieldValue(String fieldName){
		return (elements.get(fieldName.toUpperCase()).getValue());
	}
	
	/**
	 * The cast assumes the field was registered with the matching type; a mismatch throws
	 * ClassCastException.
	 */
	private int getInteger(String name){
		return  ((ParagonInteger)elements.get(name.toUpperCase())).getValue();
	}
	private IDateTime getDate(String name){
		return  ((ParagonDateTime)elements.get(name.toUpperCase())).getValue();
	}
	private INumber getDecimal(String name){
		return  ((ParagonDecimal)elements.get(name.toUpperCase())).getValue();
	}
	
	private void setInteger(String name, int  value){
		 // setValue marks the element changed, so a value written through any setter counts as a
		 // pending change.
		 elements.get(name.toUpperCase()).setValue(value);
	}
	private void setDate(String name, IDateTime  value){
		 elements.get(name.toUpperCase()).setValue(value);
	}
	private void setDecimal(String name, INumber  value){
		 elements.get(name.toUpperCase()).setValue(value);
	}
	
	private void addDecimal(String name, INumber  value){
		((ParagonDecimal)elements.get(name.toUpperCase())).addValue(value);
	}
	
	private void setString(String name, String  value){
		 elements.get(name.toUpperCase()).setValue(value);
	}
	
	private String getString(String name){
		// Returns the value's toString, so it works for any element type.
		return  (elements.get(name.toUpperCase()).getValue()).toString();
	}
	
	private void putString(String name, UdrStruct struct){
		ParagonString tmp = new ParagonString(name, struct);
		elements.put(name.toUpperCase(), tmp);
	}

	/**
	 * Called only by insert after a successful write.
	 */
	private void clearChangeFlag(){
		for(ParagonElement element:elements.values()){
			element.clearChange();
		}
	}
	
	/**
	 * Builds a new map, dropping earlier values and flags. This list fixes the set of fields and
	 * their types, and the letter case of each name does not matter.
	 */
	private void updateStructure(UdrStruct udr){
		elements = new HashMap<String, Pcm72Paragon.ParagonElement>();
		
		putString("Kasjer", udr);
		putString("KodKarty", udr);
		putString("CechyPar", udr);
		putDate("DataCzas", udr);
		putInteger("ParId", udr);
		putInteger("KasaId", udr);
		putInteger("TypPar", udr);
		putInteger("Aktywny", udr);
		putInteger("Iloscpoz", udr);
		putDecimal("Brutto", udr);
		putDecimal("opakZwr", udr);
		putDecimal("opakWyd", udr);
		putDecimal("rabat", udr);
		putDecimal("gotowka", udr);
		putDecimal("bony", udr);
		putDecimal("czek", udr);
		putDecimal("karta", udr);
		putDecimal("innefplat", udr);
		putDecimal("waluty", udr);
		putDecimal("przelew", udr);
		putDecimal("dodfplat", udr);
	}
}
