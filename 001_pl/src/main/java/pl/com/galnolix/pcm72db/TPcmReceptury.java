/*
 * Reads production formulas (header table wzorzec, positions pozwz) and related document data from
 * SQL, and writes formula documents of type 25 with their positions, cash link, dependency, texts
 * and stock changes. The readers build SQL text in private static methods and bind positional or
 * named parameters. Row converters or vertical converters then turn the result rows into UdrStruct
 * records, and a vertical converter can fold several rows into one record. Each public reader
 * takes releaseConnection and, when it is true, releases dbRes in a finally block. writeDocFormula
 * drives the write path: it normalises the date, optionally clears an existing document,
 * recomputes the product's price in correctIncomingPosition and builds position structs through
 * fillPozDok. It then writes header, positions and related rows on the same dbRes, with the
 * product formula always as position 1, the kolejnosc the readers look for.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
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
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmReceptury {

    /**
     * Column and field name shared by the queries, the column maps built in the converters and the
     * records they return, so one spelling links SQL output to UdrStruct lookups.
     */
    private static final String wzid = "wzid";
    
    /**
     * Positional query for znajdzWzorzec; the four placeholders bind, in order, kolejnosc, a lower
     * bound for iloscplus, the exact iloscMinus and towid.
     */
    private static String findFormula(){
    return 
			"Select pozwz.wzid as wzid " 
                      + "from pozwz "
                      + "where pozwz.kolejnosc = ? and  " 
                      + "pozwz.iloscplus > ? and "
                      + "pozwz.iloscMinus = ? and "
                      + "pozwz.towid = ? ";
    };
    
    
    /**
     * Builds a named-parameter query returning every pozwz row of each formula whose :Kolejnosc
     * position matches one of iloscSkladnikow product ids. The rows are ordered by wzid then
     * kolejnosc, so the rows of one formula arrive together and the product row comes first.
     */
    private static String findIngredientForProductId(int iloscSkladnikow){
      String query = " SELECT * from  pozwz " 
		     + " WHERE wzid"
                     + " IN " 
                     + " ( SELECT pozwz.wzid " 
                     + "FROM pozwz " 
                     + "WHERE pozwz.kolejnosc = :Kolejnosc AND " 
                     + " pozwz.iloscplus > :Plus AND"
                     + " pozwz.iloscMinus = :Minus ";
              // Example with iloscSkladnikow = 2: the loop appends " AND ( pozwz.towid =
              // :Packetid1 OR pozwz.towid = :Packetid2", and the bracket opened by the first term
              // is closed right after the loop. With 0 nothing is appended, so readIngredient
              // never calls this with an empty table.
              for(int i =0; i < iloscSkladnikow; i++){
                  if(i == 0){
                      query = query +" AND ( pozwz.towid = :Packetid" + (i + 1);
                  }else{
                      query = query +  " OR pozwz.towid = :Packetid" + (i + 1);
                  }
              }
            query = query + " ) ";
        // This bracket closes the IN subquery. TIngredientUdrVerticalConverter.isNewRow needs the
        // wzid ordering, because it starts a new record whenever wzid changes between consecutive
        // rows.
        query = query + " ) " + "order by  " + wzid + ",kolejnosc";
    return query;
    }
    
    /**
     * Named query listing wzid and towid of each pozwz position whose iloscplus exceeds :plus and
     * whose iloscMinus equals :minus; findFormulaAll groups these rows by wzid.
     */
    private static String findFormulaAll(){
    return 
			"SELECT pozwz.wzid AS wzid , " 
		      + "pozwz.towid  AS towid "
		      + "FROM pozwz "
                      + "WHERE pozwz.iloscplus > :plus and pozwz.iloscMinus = :minus";
    };
    
    /**
     * Returns towid of the position numbered :order with iloscplus above :plus, on documents of
     * type :type that zaleznosc records with poprzednidokid = :dokid, that is, documents linked
     * after the given one.
     */
    private static String findFormulaProductIdForReceipt(){
    return
              " SELECT towid FROM pozdok WHERE dokid IN  "
            +    "(SELECT dokid FROM dok WHERE typdok=:type "
            +        "AND dokid IN  (SELECT  dokid FROM zaleznosc WHERE poprzednidokid=:dokid  ) ) "
            +    " AND kolejnosc=:order AND iloscplus>:plus";
    };
    
    /**
     * The left join keeps the wzorzec row even when it has no pozwz positions, in which case the
     * position columns come back null; the trailing numbers mark column indexes.
     */
    private static  String readFormula(){
    return   "select  wzorzec.wzid , " //0
                + "wzorzec.nazwa , " //1
                + "pozwz.kolejnosc , " //2
                + "pozwz.towid , " //3
                + "pozwz.iloscplus," //4
                + "pozwz.iloscminus  " //5
                + "from wzorzec " 
                + "left join pozwz on(wzorzec.wzid = pozwz.wzid)"
                + " where wzorzec.typwzorca=? "
                + "and  wzorzec.wzid  = ?";
    };
    
    /**
     * Gives one row per pozdok line of the product on the document; the kasanr subquery looks up
     * the cash register number for the document's kasaid.
     */
    private static  String readFormulaParam(){
    return   "select dok.uzid , " //0
                + "pozdok.iloscplus " //1
                + ", pozdok.iloscminus " //2
                + ", dokkasa.kasaid, (select numer from kasa k where dokkasa.kasaid=k.kasaid) as kasanr " //3  //4
                + "from dok " 
                + " left join pozdok on(dok.dokid= pozdok.dokid) "
                + " left join dokkasa on(dok.dokid= dokkasa.dokid) "
                + " where dok.dokid =? and pozdok.towid = ?";
    };
    
    /**
     * Returns the wzid of a formula whose kolejnosc 1 position has positive iloscplus, zero
     * iloscMinus and the given towid, or -1 when none matches. If several match, the value from
     * the last row read is returned, and the query sets no order.
     */
    public static int znajdzWzorzec(int towid,ISqlDbResource dbRes,boolean releaseConnection) 
                                                    throws ESqlDbException,UdrException {
        try {	
        ArrayList<ISqlDbStatementParam> param = TSqlDbFactory.createEmptyParamList();

        // Bound by position: kolejnosc 1, iloscplus above 0, iloscMinus equal to 0, then the
        // product id.
        param.add(TSqlDbFactory.createParam(1, 1));
        param.add(TSqlDbFactory.createParam(2, 0));
        param.add(TSqlDbFactory.createParam(3, 0));
        param.add(TSqlDbFactory.createParam(4, towid));

        UdrClosableIterator rs = null;

        // The converter keeps only column 0 and turns it into an int key, so each record has the
        // single integer field wzid.
        rs = TSqlDbFactory.readIteratorWithRowConv( dbRes,  findFormula(), param, new UdrRowConverter() {
			
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

				UdrColumnMap map = UdrFactory.createColumnMap();
				map.put(wzid, new TUdrColumnMapItem(0, FieldType.INTEGER));
				return map;
			}
			
			@Override
			public Object[] convertRow(UdrColumnMap columnMap, Object[] row) 
														throws UdrException {
				Object[] convertedRow		= new Object[1];
				convertedRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get(wzid).getColumnNumber()]);
				return convertedRow;
			}
		}, false);
        
        // -1 is the result the caller gets when the loop body never runs.
        int wzidNumber=-1;
        
        while (rs.next()) {
                UdrStruct    record                  = rs.getCurrentValue();
                wzidNumber = record.getFieldIntegerValue(wzid); 
                
            }
        rs.close();           
        return wzidNumber;        
                
        } finally {
			
			if(releaseConnection) {
				dbRes.release();
			}
		}
        
    }
    
    
    /**
     * Returns an iterator with one record per formula whose kolejnosc 1 position is one of the
     * identifiers in singleIngredient. Each record carries PacketId and an IngredientItems table
     * built by TIngredientUdrVerticalConverter. An empty table yields an iterator that returns
     * nothing, and the query is never built with an empty OR list.
     */
    public static UdrClosableIterator readIngredient(UdrTable singleIngredient,IUdrIdFactory idFactory,ISqlDbResource dbRes,boolean releaseConnection)
                                                    throws ESqlDbException,UdrException {
        try {
			
			if(singleIngredient.getCount() <1){
				return getFakeUdrClosableIterator();
			}
			return TSqlDbNamedFactory.readIteratorWithVertConv(dbRes,findIngredientForProductId(singleIngredient.getCount()), addParamsToIngredientForReceipt(singleIngredient),new TIngredientUdrVerticalConverter(idFactory),false);
		} finally {
			
			if(releaseConnection) {
				dbRes.release();
			}
		}
            
    }

    /**
     * For each identifier i in singleIngredient, adds PacketId(i+1) bound to the identifier's
     * integer form from TUdrIdFactory, along with Kolejnosc 1, Plus 0 and Minus 0. The numbering
     * starts at 1, as the placeholder numbering in findIngredientForProductId does.
     */
    private static ArrayList<ISqlDbStatementNamedParam> addParamsToIngredientForReceipt(UdrTable singleIngredient) throws UdrException{
	ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<ISqlDbStatementNamedParam>();
	for(int i =0; i<singleIngredient.getCount() ; i++) {
		param.add(TSqlDbNamedFactory.createParam("Kolejnosc",1));
		param.add(TSqlDbNamedFactory.createParam("Plus",0));
		param.add(TSqlDbNamedFactory.createParam("Minus", 0));
		param.add(TSqlDbNamedFactory.createParam("PacketId"+(i+1),TUdrIdFactory.createIdFactory().getIntFromId((UdrIdentifier) singleIngredient.getValue(i))));
	}	
	return param;
    }

    /**
     * Empty iterator: next() is false at once, getCurrentValue() gives null and close() does
     * nothing, so callers can run their usual loop and close without a null check.
     */
    private static UdrClosableIterator getFakeUdrClosableIterator() {
	return new UdrClosableIterator() {
				@Override
				public UdrStruct getCurrentValue() throws UdrException {
					return null;
				}
				@Override
				public boolean next() throws UdrException {
					return false;
				}
				@Override
				public void close() {
				}
			};
    }
    
    

    /**
     * Collects into an INTEGER table the towid of position 1 on each type 25 document that
     * zaleznosc links to maindokid as its predecessor, keeping only positions with positive
     * iloscplus. Repeated ids stay as separate entries, and an empty table comes back when nothing
     * is linked.
     */
    public static UdrTable findFormulaDocForReceipt(int maindokid,ISqlDbResource dbRes,boolean releaseConnection) 
                                                    throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementNamedParam> param      = TSqlDbNamedFactory.createEmptyParamList();
        UdrClosableIterator            rs = null; 
        
        
        // Document type 25, the predecessor id, position order 1 and a lower bound of 0 for
        // iloscplus.
        param.add(TSqlDbNamedFactory.createParam("type",25));
        param.add(TSqlDbNamedFactory.createParam("dokid",maindokid));
        param.add(TSqlDbNamedFactory.createParam("order",1));
        param.add(TSqlDbNamedFactory.createParam("plus",0));
        
        // The iterator rs is closed in the finally block. The connection is released only when
        // releaseConnection is true.
        try {
            TBaseUdrTable   table = new TBaseUdrTable(FieldType.INTEGER);
            rs      = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, findFormulaProductIdForReceipt(), param, TSqlDbNamedFactory.createOneIntUdrRowConverter("towid", "towid"),false);

            while (rs.next()) {
                UdrStruct    record                  = rs.getCurrentValue();                
                table.addElement(record.getFieldIntegerValue("towid"));            
            }
            return table;
        } finally {
            if (rs != null) {
                rs.close();
            }
			
			if(releaseConnection) {
				dbRes.release();
			}
		}
        
    }
    
    
    /**
     * Pairs a formula id with the towid of its single matching position and is the value type of
     * findFormulaAll's map; the getters box to Integer so the values can serve as HashMap keys.
     */
    public static class TPcmFormulaParam{
        private int wzid;
        private int towid;
        
        TPcmFormulaParam(int towid,int wzid){
            this.wzid=wzid;
            this.towid=towid;
        }
        public Integer getWzid() {
            return wzid;
        }
        public Integer getTowid() {
            return towid;
        }
     }
    
    /**
     * Maps each product towid to the one formula that produces it; a formula counts only if it has
     * exactly one position with positive iloscplus and zero iloscMinus. A towid that is that
     * single position in two or more formulas is left out. Example: formulas A and B, each with
     * single position towid 5, and C with towid 7 give {7 → C}.
     */
    public static HashMap<Integer,TPcmFormulaParam> findFormulaAll(boolean isProduction,ISqlDbResource dbRes,boolean releaseConnection)
		                                              throws ESqlDbException, UdrException {

        try {
            ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();

            // Both bounds 0: positions with positive iloscplus and no iloscMinus.
            param.add(TSqlDbNamedFactory.createParam("plus",0));
            param.add(TSqlDbNamedFactory.createParam("minus",0));


            UdrClosableIterator rs = null;

            rs = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,  findFormulaAll(), param, new UdrRowConverter() {

                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

                    UdrColumnMap map = UdrFactory.createColumnMap();
                    map.put(wzid, new TUdrColumnMapItem(0,FieldType.INTEGER));
                    map.put("towid", new TUdrColumnMapItem(1, FieldType.INTEGER));

                    return map;
                }

                @Override
                public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
													throws UdrException {

                    // Only the first two slots are filled, wzid then towid, in the order of the
                    // column map above.
                    Object[] convertedRow = new Object[3];

                    convertedRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get(wzid).getColumnNumber()]);
                    convertedRow[1] =  UdrFactory.getKeyIdAsInt(row[columnMap.get("towid").getColumnNumber()]);

                    return convertedRow;
                }
            },false);
		
            HashMap<Integer,TPcmFormulaParam> unionReceipt=new HashMap<Integer, TPcmReceptury.TPcmFormulaParam>();
            
            // Holds each towid already seen in a single-position formula and is never cleared, so
            // after a duplicate removes the entry, a third occurrence cannot add it back.
            HashSet<Integer> exist=new HashSet<Integer>();
           
            // Groups all rows by wzid, so the number of matching positions per formula is known
            // before any towid is chosen.
            HashMap<Integer,ArrayList<TPcmFormulaParam>> ratioMap=new HashMap<Integer,ArrayList<TPcmFormulaParam>>();

            while (rs.next()) {
                UdrStruct   record        = rs.getCurrentValue();
		Integer     wzidValue     =  (Integer) record.getFieldIntegerValue(wzid);		
                Integer     towid         =  (Integer) record.getFieldIntegerValue("towid");
                
               TPcmFormulaParam formulaParam=new TPcmFormulaParam(towid, wzidValue);
                
               // Reuses the list for this wzid, or creates it on the first row of that formula;
               // the put stores it either way.
               ArrayList<TPcmFormulaParam> list = ratioMap.get(formulaParam.getWzid());
               if(list==null){
                   list=new ArrayList<TPcmReceptury.TPcmFormulaParam>();
               };
               list.add(formulaParam);
               ratioMap.put(formulaParam.getWzid(), list);
            }
            rs.close();            
            
            // The result does not depend on HashMap iteration order: a towid stays only if exactly
            // one single-position formula holds it, whichever formula is visited first.
            for(ArrayList<TPcmFormulaParam> recz:ratioMap.values()){
                if(recz.size()==1){
                    TPcmFormulaParam val=recz.get(0);
                    if(exist.contains(val.getTowid())){
                      unionReceipt.remove(val.getTowid());
                    }else{
                      unionReceipt.put(val.getTowid(), val);
                      exist.add(val.getTowid());
                    }
                }
            }
            return unionReceipt;
	} finally {
            if(releaseConnection) {
				dbRes.release();
            }
	}
      
    }
    
    /**
     * Reads formula wzId with typwzorca 0 as one record with Wzid, Nazwa, TowarPrzych and Pozycje.
     * TWzorzecUdrVerticalConverter adds product and warehouse data for magidParam to each
     * position, with its reads going through the same dbRes.
     */
    public static UdrStruct czytajWzorzec(int wzId,int magidParam, ISqlDbResource dbRes,boolean releaseConnection)
	                                          throws ESqlDbException, UdrException {
		
		try {
			ArrayList<ISqlDbStatementParam> param = TSqlDbFactory.createEmptyParamList();
			// typwzorca is bound to 0, then the formula id.
			param.add(TSqlDbFactory.createParam(1, 0));
			param.add(TSqlDbFactory.createParam(2,wzId));
			
			UdrStruct    record    =  TSqlDbFactory.readStructWithVertConv(dbRes, readFormula(), param,
					new TWzorzecUdrVerticalConverter(dbRes,magidParam),
					"TPcmReceptury.czytajWzorzec",false);
			
			return record;
		} finally {
			
			if(releaseConnection) {
				dbRes.release();
			}
		}
	}
    
    
    
    /**
     * Reads, for document dokId and product towId, one record with uzid, kasaid, the net quantity
     * ilosc and kasanr. isNewRow always returns false, so every returned row folds into that one
     * record, and ilosc sums iloscplus minus iloscminus over all pozdok lines of the product; e.g.
     * lines (5, 0) and (0, 2) give 3.
     */
    public static UdrStruct pobierzParamentry(int dokId, int towId,ISqlDbResource dbRes,boolean releaseConnection)
		                                          throws ESqlDbException, UdrException {
		
        try {
			ArrayList<ISqlDbStatementParam> param = TSqlDbFactory.createEmptyParamList();
			param.add(TSqlDbFactory.createParam(1, dokId));
			param.add(TSqlDbFactory.createParam(2,towId));
			
                        UdrStruct    record    =  TSqlDbFactory.readStructWithVertConv(dbRes, readFormulaParam(), param,
                                        new UdrVerticalConverter() {

                                                @Override
                                                public UdrColumnMap convertColumnMap(
                                                                UdrColumnMap columnMap) {
                                                        UdrColumnMap map = UdrFactory.createColumnMap();
                                                        map.put("uzid",    new TUdrColumnMapItem(0, FieldType.INTEGER));
                                                        map.put("kasaid", new TUdrColumnMapItem(1, FieldType.INTEGER));
                                                        map.put("ilosc",  new TUdrColumnMapItem(2, FieldType.BIGDECIMAL));
                                                        map.put("kasanr",  new TUdrColumnMapItem(3, FieldType.INTEGER));
                                                        return map;
                                                }

                                                @Override
                                                public Object[] convertRowList(UdrColumnMap columnMap,
                                                                ArrayList<Object[]> rowList) throws UdrException {
                                                        // uzid, kasaid and kasanr come from the first row
                                                        // only; the quantity uses all rows.
                                                        Object[] convertedRow = new Object[4];
                                                        
                                                        convertedRow[0] =  UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get("uzid").getColumnNumber()]);
                                                        convertedRow[1] =  UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get("kasaid").getColumnNumber()]);
                                                        // Accumulated in INumber arithmetic starting from
                                                        // zero, then converted back to BigDecimal once after
                                                        // the loop.
                                                        INumber quantity = TNumbersFactory.ZERO;
                                                        for (int i = 0; i < rowList.size(); i++) {
                                                               quantity     = quantity.add(TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[columnMap.get("iloscplus").getColumnNumber()])
                                                                                              .subtract(TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[columnMap.get("iloscminus").getColumnNumber()])));
                                                        }
                                                        convertedRow[2] = quantity.asBigDecimal();
                                                        convertedRow[3] = ((Integer) rowList.get(0)[columnMap.get("kasanr").getColumnNumber()]);
                                                        return convertedRow;
                                        }
                                

                                    @Override
                                    public boolean isNewRow(UdrColumnMap columnMap,
                                                    Object[] previousRow, Object[] thisRow) {
                                            return false;
                                    }
                      }, "" ,false);
			
			return record;
		
		} finally {
			if(releaseConnection) {
				dbRes.release();
			}
		}
        }
    
    
    
    
    /**
     * Overload that always changes stock (zmienStany true) and returns only the DokId of the new
     * or reused document. A UdrException while reading DokId from the result is rethrown as
     * EFormula.
     */
    static public int writeDocFormula(int uzid, int magidParam,int kasaid
                                      ,Integer zalezny
                                      , TPcmDocFormula docFormula
                                      , String nrDokumentuDec
                                      , Integer kolejnyWDyniu
                                      , String opcja2
                                      , ISqlDbResource dbRes
                                      , IEventJournal eventJournal
                                      , UdrTable opcja1) throws EFormula {
		try {
			return writeDocFormula(uzid, magidParam, kasaid, zalezny, docFormula, nrDokumentuDec, kolejnyWDyniu
                                      , opcja2, dbRes, eventJournal, true, opcja1).getFieldIntegerValue("DokId");
		} catch (UdrException e) {
			throw new EFormula(e.getMessage(), e);
		}
	}

    /**
     * Writes a formula document of type 25 and returns a record with DokId, ExtDokId and DocItems.
     * When docFormula has no dokid, a new header, its positions and the stock changes are written.
     * When it has one, clearAroundDokTable is called on it and the header is rewritten under the
     * same id, with positions and stock left out, so DocItems is empty.
     */
    static public UdrStruct writeDocFormula(int uzid, int magidParam,int kasaid
                                      ,Integer zalezny
                                      , TPcmDocFormula docFormula
                                      , String nrDokumentuDec
                                      , Integer kolejnyWDyniu
                                      , String opcja2
                                      , ISqlDbResource dbRes
                                      , IEventJournal eventJournal
                                      , boolean zmienStany
                                      , UdrTable opcja1) throws EFormula {
			
		try {
			TBasicUdrStruct             poz;
			Iterator<TBasicUdrStruct>   pozIterator ;

			int                         dokIdReceipt;
            TBasicUdrStruct			record= new TBasicUdrStruct();
           
            IDateTime dateTmpWZ=docFormula.getDate();
            // Rebuilds the date from year, month and day, so data, datadod and datapom carry no
            // time of day.
            IDateTime dateWZ=TDateTimeFactory.createDateTime(dateTmpWZ.getYear(),dateTmpWZ.getMonth(), dateTmpWZ.getDay());
       		int param6 = DeTools.getParam6(docFormula.getDate());	
            int kolejnyVDniuWZ;
            boolean czyWyciagacPozycjeWZ=true;
            
            // A supplied sequence number is used as is; otherwise TPcmDok gives the next number
            // for that day.
            if(kolejnyWDyniu == null){
              kolejnyVDniuWZ=TPcmDok.nowyKolejnyWDniu(dateWZ, dbRes, false);
            }else{
                kolejnyVDniuWZ=kolejnyWDyniu.intValue();
            }                
            
            // Runs before the header write; for an existing document it also turns off position
            // writing further down.
            if(docFormula.getDokid()!=null){
              TPcmDbParagon.clearAroundDokTable(docFormula.getDokid(), dbRes, false, false, false);
              czyWyciagacPozycjeWZ=false;        
            };

            // Must precede fillPozDok, since it may set metoda, wartosc and the prices that
            // fillPozDokItemInput copies into position 1.
            correctIncomingPosition(dbRes,docFormula);
            
            TBasicUdrStruct fieldsWZ = new TBasicUdrStruct();
            fieldsWZ.addIntegerValue("Uzid", uzid);
            fieldsWZ.addIntegerValue("Magid", magidParam);
            fieldsWZ.addDateValue("data", dateWZ.getTime());
            fieldsWZ.addDateValue("datadod", dateWZ.getTime());
            fieldsWZ.addDateValue("datapom", dateWZ.getTime());
            fieldsWZ.addIntegerValue("kolejnywdniu", kolejnyVDniuWZ);
            fieldsWZ.addIntegerValue("Param6", param6 );
            fieldsWZ.addIntegerValue("typDok", 25);
            fieldsWZ.addIntegerValue("poziomcen",docFormula.poziomCenToInt()); 
            fieldsWZ.addBigDecimalValue("netto", docFormula.netto().asBigDecimal());
            fieldsWZ.addBigDecimalValue("podatek", docFormula.podatek().asBigDecimal());
            fieldsWZ.addBigDecimalValue("nettodet", docFormula.nettoDet().asBigDecimal());
            fieldsWZ.addBigDecimalValue("podatekdet", docFormula.podatekDet().asBigDecimal());
            fieldsWZ.addBigDecimalValue("nettomag", docFormula.nettoMag().asBigDecimal());
            fieldsWZ.addBigDecimalValue("podatekmag", docFormula.podatekMag().asBigDecimal());
            // razem is netto plus podatek, e.g. 100.00 and 23.00 give 123.00.
            fieldsWZ.addBigDecimalValue("razem", docFormula.netto().add(docFormula.podatek()).asBigDecimal());
            fieldsWZ.addBigDecimalValue("kwota1", docFormula.kwota1().asBigDecimal());
            fieldsWZ.addBigDecimalValue("kwota2", docFormula.kwota2().asBigDecimal());
            fieldsWZ.addBigDecimalValue("kwota3", docFormula.kwota3().asBigDecimal());
            fieldsWZ.addBigDecimalValue("kwota4", docFormula.kwota4().asBigDecimal());
           	                       
            // Opcja1 is stored only when the opcja1 table has entries; a null or empty table
            // leaves the field out.
            if(opcja1!=null&& opcja1.getCount()>0 ){             	
            	fieldsWZ.addIntegerValue("Opcja1",docFormula.getOpcja1()); 
            }

            // Structs are built in both cases but written only while czyWyciagacPozycjeWZ is still
            // true.
            pozIterator= fillPozDok(docFormula);
            
            
            // A new document passes opcja2 and takes its id from writeDok. An existing one passes
            // its DokId in the fields and an empty opcja2, and keeps its own id.
            if(docFormula.getDokid()==null){
              dokIdReceipt = TPcmDok.writeDok(fieldsWZ, nrDokumentuDec, dbRes, opcja2, false,eventJournal);
            }else{
              fieldsWZ.addIntegerValue("DokId",docFormula.getDokid());
              TPcmDok.writeDok(fieldsWZ,nrDokumentuDec,dbRes,"",false,eventJournal);
              dokIdReceipt=docFormula.getDokid();
            };
            
            
            
            TBaseUdrTable docItems = new TBaseUdrTable(FieldType.STRUCT);
            
            if(czyWyciagacPozycjeWZ){
                  while (pozIterator.hasNext()) {
                      poz               = pozIterator.next();
                      TBasicUdrStruct    pozNew         = new TBasicUdrStruct();

                      // The header id is added only here because it is known only after writeDok.
                      poz.addIntegerValue("dokid", dokIdReceipt);

                      TPcmPozDok.writePozDok(poz, dbRes, "", false, eventJournal);
                      
                      // ExtId is the position's Kolejnosc as text, e.g. "1" for the product and
                      // "2" for the first item, returned next to the ReceiptItemId it came from.
                      pozNew.addStringValue("ExtId",poz.getFieldIntegerValue("Kolejnosc").toString());       
                      pozNew.addIntegerValue("ReceiptItemId", poz.getFieldIntegerValue("ReceiptItemId"));
                      
                      docItems.addElement(pozNew);
                  }
            }
            record.addIntegerValue("DokId", dokIdReceipt);
            record.addStringValue("ExtDokId", Integer.toString(dokIdReceipt));
            record.addTableValue("DocItems", docItems);
            
            // The cash link is written for new and existing documents alike.
            TPcmDokKasa.writeDokKasa(kasaid, dokIdReceipt, dbRes, false);                        
            
            if(zalezny != null){
            	TPcmZaleznosc.writeZaleznosc(dokIdReceipt, zalezny,dbRes, false);
            }
            // Text kind 72 holds the product name and code, prefixed "korekta: " when
            // getAdditionalText's condition holds.
            TPcmTekstDok.writeTekstDok(dokIdReceipt,72,getAdditionalText(docFormula,dbRes),dbRes,false);
            
            // For each opcja1 entry with relatedtype 4, text kind 28 stores the related document
            // number. When a document with that number exists, kind 105 stores its DokId as text.
            if(opcja1!=null){
            	for(int i=0;i<opcja1.getCount();i++){
                    UdrStruct udrStruct=(UdrStruct) opcja1.getValue(i);
                    if(udrStruct.getFieldIntegerValue("relatedtype").intValue()==4){
                    	TPcmTekstDok.writeTekstDok(dokIdReceipt,
                            28,udrStruct.getFieldStringValue("releateddocnumber"),dbRes,false);
                    	UdrStruct dok=TPcmDok.readDokRecordByNrDok(udrStruct.getFieldStringValue("releateddocnumber"), dbRes, false);
                    	if(dok!=null){
                    	TPcmTekstDok.writeTekstDok(dokIdReceipt,
                                105,dok.getFieldIntegerValue("DokId")+"",dbRes,false);
                    	}
                    }
            		
            	}
            }
            
           // Stock changes only for new documents and only when zmienStany is set: first the
           // product formula, then each item, each with its quantity, its getPriceDet value and 1.
           if(docFormula.getDokid()==null && zmienStany){
             TPcmTowar.zmienStanMagazynowy( docFormula.getProductFormula().getTowid(),magidParam
                                            , docFormula.getProductFormula().getQuantity()
                                            , docFormula.getProductFormula().getPriceDet(), 1,dbRes);
             
             for(int i=0;i<docFormula.getItemCount();i++){
                TPcmTowar.zmienStanMagazynowy( docFormula.getItem(i).getTowid()
                                                 , magidParam
                                                 , docFormula.getItem(i).getQuantity()
                                                 , docFormula.getItem(i).getPriceDet(), 1,dbRes);
             
             }
           };
		
			return record;
		} catch (EInvalidDateTimeException e) {
			throw new EFormula("Błąd konwersji czasu ", e);		
		} catch (ESqlDbException e) {
			throw new EFormula("Błąd zapisu do bazy receptury ", e);		
		} catch (UdrException e) {
			throw new EFormula("Błąd udr'a ", e);		
		}		
	}

    /**
     * When either configuration flag read here equals 1 and netto is non-zero, recomputes the
     * product formula's unit price as -(netto - kwota1) divided by its quantity. It stores metoda,
     * wartosc and the prices later used for position 1. Any exception, such as a non-numeric
     * parameter value or a failed division, is rethrown as ESqlDbException with an empty message
     * and the cause.
     */
    static private void correctIncomingPosition(ISqlDbResource dbRes, TPcmDocFormula docFormula) throws ESqlDbException {
        try {
        	int cenaDodatniajWGenDok = Integer.parseInt(Pcm72Konfig.getParamWartosc(dbRes, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRecepturaAutoCenaEw));
        	int cenaFifoWMag = Integer.parseInt(Pcm72Konfig.getParamWartosc(dbRes, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparCenaFifoWCenieMag));
        	
        	// Goes on when at least one flag is 1; only both differing from 1 leaves docFormula
        	// unchanged.
        	if (cenaDodatniajWGenDok!=1&&cenaFifoWMag!=1){
            	return;
            }
        	
        	
        	if (docFormula.netto().compareTo(TNumbersFactory.ZERO)==0){
            	return;
            }
        	
            int metoda=0;
            INumber wartosc=null;
            INumber iloscprzed=null;
            INumber iloscpo=null;

            INumber cenaPrzedPoprawka=TNumbersFactory.ZERO;
            
            // The total is negated, e.g. netto -10.00 and kwota1 0.00 give 10.00.
            INumber nettoMinusRabat=docFormula.netto().subtract(docFormula.kwota1());
            cenaPrzedPoprawka=nettoMinusRabat.negate();
        	
            // Two-decimal price rounded half up: 10.00 over quantity 4 gives 2.50.
            INumber cenaPoprawionaWG=cenaPrzedPoprawka.divide(docFormula.getProductFormula().getQuantity(),2, INumber.ROUNDING_MODE.HALF_UP);
            
            // Method 1 applies when the rounded price times the quantity gives back the total
            // exactly: 2.50 × 4 = 10.00. With quantity 3, 3.33 × 3 = 9.99, which differs from
            // 10.00, so method 2 keeps wartosc at 10.00 and uses the four-decimal price 3.3333.
            if(cenaPoprawionaWG.multiply(docFormula.getProductFormula().getQuantity()).compareTo(cenaPrzedPoprawka)==0){
            	metoda=1;
            	wartosc=cenaPoprawionaWG.multiply(docFormula.getProductFormula().getQuantity());
            	iloscprzed=TNumbersFactory.createNumber(cenaPoprawionaWG);            	
            	iloscpo=TNumbersFactory.createNumber(cenaPoprawionaWG);	
            }else{
            	metoda=2;
            	wartosc=TNumbersFactory.createNumber(cenaPrzedPoprawka);
            	cenaPrzedPoprawka=cenaPrzedPoprawka.divide(docFormula.getProductFormula().getQuantity(),4, INumber.ROUNDING_MODE.HALF_UP);
            	iloscprzed=cenaPrzedPoprawka;
            	iloscpo=TNumbersFactory.createNumber(cenaPrzedPoprawka);
            }
            // Set on the product formula object itself, so the values stay on docFormula after the
            // call.
            docFormula.getProductFormula().setMetoda(metoda);
            docFormula.getProductFormula().setWarosc(wartosc);
            docFormula.getProductFormula().setCenaPrzedRab(iloscprzed);
            docFormula.getProductFormula().setCenaPoRab(iloscpo);
            docFormula.getProductFormula().setPriceCorrect(iloscpo);
        } catch (Exception ex) {
           throw new ESqlDbException("",ex);
        }
    }
    
    
    /**
     * Builds the text stored as kind 72: "korekta: " when the product formula's compareZero() is
     * false, then the product's Nazwa and " (kod: " Kod ") ". A missing product record raises
     * EFormula, and database or Udr errors are rethrown as EFormula.
     */
    static private String getAdditionalText(TPcmDocFormula docFormula
                                              , ISqlDbResource dbRes ) throws  EFormula  {
  
        try {
            String additionalText ="";
            if(!docFormula.getProductFormula().compareZero()){
                additionalText +="korekta: ";
            };
            
            UdrStruct towar =TPcmTowar.readTowarRecordByTowid(docFormula.getProductFormula().getTowid(), dbRes, false);         
            if(towar == null){
                throw new EFormula("Brak Produktu o towid "+docFormula.getProductFormula().getTowid());
            }

            additionalText+=towar.getFieldStringValue("Nazwa");
            additionalText+=" (kod: "+towar.getFieldStringValue("Kod")+") ";
            return additionalText;

        } catch (ESqlDbException e) {
            throw new EFormula(e.getMessage(),e);
        } catch (UdrException e) {
            throw new EFormula(e.getMessage(),e);
        }
    }

/* ----------------------------------- private implementation ------------------------------------------------------ */

    
    static private Iterator<TBasicUdrStruct> fillPozDok(
                                                TPcmDocFormula  docFormula)  {
    
        // Position 1 is always the product formula, and items follow as 2, 3, ... in getItem
        // order; counter supplies both Kolejnosc and nrPozycji.
        ArrayList<TBasicUdrStruct> list=new ArrayList<TBasicUdrStruct>();
        
        int counter=1;
        list.add(fillPozDokItemInput(docFormula,docFormula.getProductFormula(),counter));
        counter++;
        for(int i=0;i<docFormula.getItemCount();i++){
           list.add(fillPozDokItemOutput(docFormula,docFormula.getItem(i),counter));
           counter++;
        }
        return list.iterator();
    }
    
    
    /**
     * Builds position 1. compareZero() picks the column: when true the quantity goes to IloscPlus,
     * otherwise its negation goes to IloscMinus, both rounded to 3 decimals, and the other column
     * is zero. Metoda, CenaPrzedRab, CenaPoRab and Wartosc are read from the item as
     * correctIncomingPosition may have left them.
     */
    static private TBasicUdrStruct fillPozDokItemInput(TPcmDocFormula docFormula,TPcmDocFormula.TPcmDocFormulaItemInput item,int counter){

        TBasicUdrStruct field= new TBasicUdrStruct();
        field.addIntegerValue("ReceiptItemId",item.getOrgReceiptItemId());
        field.addIntegerValue("Kolejnosc", counter);
        field.addIntegerValue("nrPozycji", counter);
        field.addIntegerValue("Towid", item.getTowid());
        field.addIntegerValue("TypPoz", 1);
        field.addIntegerValue("PoziomCen",docFormula.poziomCenToInt());
        field.addIntegerValue("Metoda",item.getMetoda());
        
       if(item.compareZero()){
         field.addBigDecimalValue("IloscPlus", item.getQuantity().round(3).asBigDecimal());
         field.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
       }else{        
         field.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
         field.addBigDecimalValue("IloscMinus", item.getQuantity().negate().round(3).asBigDecimal()); 
       }       
            
        field.addBigDecimalValue( "CenaPrzedRab",item.getCenaPrzedRab().asBigDecimal());
        field.addBigDecimalValue( "CenaPoRab",item.getCenaPoRab().asBigDecimal());
        field.addBigDecimalValue( "CenaDomyslna", item.price().asBigDecimal());        
        field.addBigDecimalValue("Wartosc", item.getWartosc().asBigDecimal());
        field.addBigDecimalValue("CenaDet", item.getCalculatedNettoFromPos().asBigDecimal());
        field.addBigDecimalValue("CenaMag", item.getPriceMag().asBigDecimal());
        
        field.addIntegerValue("Stawka",item.getVatRate().asInteger());
        field.addIntegerValue("TypTowaru",new Pcm72ProductType(item.getProductType()).getPcmType());
        
        return field;
    }

    /**
     * Builds an item position with Metoda 0 and all three prices equal to price(); Wartosc is
     * price × quantity at 2 decimals, e.g. 1.25 × 4 = 5.00. A quantity on the IloscPlus side is
     * stored unrounded, while the IloscMinus side is negated and rounded to 3 decimals.
     */
    static private TBasicUdrStruct  fillPozDokItemOutput(TPcmDocFormula docFormula,TPcmDocFormula.TPcmDocFormulaItemOutput item,int counter){
        
        TBasicUdrStruct field= new TBasicUdrStruct();
        field.addIntegerValue("ReceiptItemId",item.getOrgReceiptItemId());
        field.addIntegerValue("Kolejnosc", counter);
        field.addIntegerValue("nrPozycji", counter);
        field.addIntegerValue("Towid", item.getTowid());
        field.addIntegerValue("TypPoz", 1);
        field.addIntegerValue("PoziomCen",docFormula.poziomCenToInt());
        field.addIntegerValue("Metoda",0);
        
       if(item.compareZero()){
         field.addBigDecimalValue("IloscPlus", item.getQuantity().asBigDecimal());
         field.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
       }else{        
         field.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
         field.addBigDecimalValue("IloscMinus", item.getQuantity().negate().round(3).asBigDecimal()); 
       }       
            
       field.addBigDecimalValue( "CenaPrzedRab",item.price().asBigDecimal());
       field.addBigDecimalValue( "CenaPoRab",item.price().asBigDecimal());
       field.addBigDecimalValue( "CenaDomyslna", item.price().asBigDecimal());
       field.addBigDecimalValue("Wartosc", item.price().multiply(item.getQuantity()).round(2).asBigDecimal());
       field.addBigDecimalValue("CenaDet", item.getPriceDet().asBigDecimal());
       field.addBigDecimalValue("CenaMag", item.getPriceMag().asBigDecimal());
       
       field.addIntegerValue("Stawka",item.getVatRate().asInteger());
       field.addIntegerValue("TypTowaru",new Pcm72ProductType(item.getProductType()).getPcmType());
        
        return field;
    }

    /**
     * Converter for readIngredient that folds the rows of one wzid into a record: PacketId is the
     * identifier of the kolejnosc 1 product, and IngredientItems holds one struct per later
     * position with quantity and ingredientid.
     */
    static private class TIngredientUdrVerticalConverter implements UdrVerticalConverter {
	
	/**
	 * Builds ingredientid values; PacketId comes from a fresh TUdrIdFactory instead.
	 */
	private IUdrIdFactory idFac;
	
	private TIngredientUdrVerticalConverter(IUdrIdFactory idFac) {
		super();
		this.idFac = idFac;
	}
	
	@Override
	public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

		UdrColumnMap map = UdrFactory.createColumnMap();

		map.put("PacketId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
		map.put("IngredientItems", new TUdrColumnMapItem(1, FieldType.TABLE));

		return map;
	}
	
	@Override
	public Object[] convertRowList(UdrColumnMap columnMap,ArrayList<Object[]> rowList) throws UdrException {
		Object[] convertedRow	  = new Object[2];
		
		// These defaults, factor 1 and no divisor, stay in effect when the group has no kolejnosc
		// 1 row.
		INumber	 multIloscIdParent	=TNumbersFactory.ONE;
		INumber	 iloscIdParent	=null;
		
		for (int i = 0; i < rowList.size(); i++) {                    
				// The kolejnosc 1 row gives the output product. When its net quantity q > 0, each
				// ingredient quantity is divided by q. When q <= 0, the factor stays as the raw q.
				if ((TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("kolejnosc").getColumnNumber()].toString())).asInt()==1){					
					multIloscIdParent=TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscPlus").getColumnNumber()].toString())
							.subtract(TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscMinus").getColumnNumber()].toString()));
					iloscIdParent=null;
					if (multIloscIdParent.compareTo(TNumbersFactory.ZERO)>0){
						try {
							iloscIdParent=multIloscIdParent;
							multIloscIdParent=TNumbersFactory.ONE;
						} catch (ArithmeticException e) {
							new UdrException("Błąd dzielenia ilości",e);
						}
					}
					int towid=UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("towid").getColumnNumber()]);
					UdrIdentifier id=TUdrIdFactory.createIdFactory().createFromInt(towid);
					convertedRow[0]=id;
				}
			}
			
		//Skladniki
		TBaseUdrTable ingredientItems	= new TBaseUdrTable(FieldType.STRUCT);
			
		for (int i = 0; i < rowList.size(); i++) {
			if ((TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("kolejnosc").getColumnNumber()].toString())).asInt()>1){
				INumber quantity=TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscPlus").getColumnNumber()].toString())
						.subtract(TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscMinus").getColumnNumber()].toString()));
				// Example: product row plus 2, minus 0 gives divisor 2 and factor 1, and an
				// ingredient row plus 0, minus 3 gives -3 / 2 = -1.5, times 1, negated to 1.5 per
				// unit of product.
				if (iloscIdParent!=null){
					quantity=TNumbersFactory.createNumber(quantity.asBigDecimal().divide(iloscIdParent.asBigDecimal(), MathContext.DECIMAL128));
				}

				int towid=UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("towid").getColumnNumber()]);

				TBasicUdrStruct  ingredientItem	= new TBasicUdrStruct();
				// Negation turns minus-side amounts into positive ingredient quantities.
				ingredientItem.addBigDecimalValue("quantity",quantity.multiply(multIloscIdParent).negate().asBigDecimal());			
				ingredientItem.addIdentifierValue("ingredientid", idFac.createFromInt(towid));  
			
				ingredientItems.addElement(ingredientItem);
			}
		}

		convertedRow[1] = ingredientItems;
		return 	convertedRow;
	}
	
	/**
	 * A new record starts when a row's integer wzid differs from the previous row's; with the
	 * query's wzid ordering, each formula forms one contiguous run.
	 */
	@Override
	public boolean isNewRow(UdrColumnMap columnMap,Object[] previousRow, Object[] thisRow) {
		UdrColumnMapItem id= columnMap.get("wzid");		
		if(UdrFactory.getKeyIdAsInt(previousRow[id.getColumnNumber()])!=UdrFactory.getKeyIdAsInt(thisRow[id.getColumnNumber()])) return true; 
		return false;
	}
}
    
    /**
     * Converter for czytajWzorzec that also reads product and warehouse data for each position,
     * using the dbRes and magid given at construction.
     */
    private static class TWzorzecUdrVerticalConverter implements UdrVerticalConverter {
    	private ISqlDbResource dbRes;
    	private int magid;
    	
    	
    	TWzorzecUdrVerticalConverter(ISqlDbResource dbRes, int magid) {
    		super();
    		this.dbRes = dbRes;
    		this.magid = magid;
    	}
    	
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

			UdrColumnMap map = UdrFactory.createColumnMap();
			map.put("Wzid", new TUdrColumnMapItem(0, FieldType.INTEGER));
			map.put("Nazwa",    new TUdrColumnMapItem(1, FieldType.STRING));
			map.put("TowarPrzych", new TUdrColumnMapItem(2, FieldType.STRUCT));
			map.put("Pozycje",  new TUdrColumnMapItem(3, FieldType.TABLE));
			return map;
		}
		
		@Override
		public Object[] convertRowList(UdrColumnMap columnMap,ArrayList<Object[]> rowList) throws UdrException {
			Object[] convertedRow			= new Object[4];
			// Id and name come from the first row; each joined row repeats them.
			convertedRow[0] = UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get(wzid).getColumnNumber()]);
			convertedRow[1] = rowList.get(0)[columnMap.get("nazwa").getColumnNumber()];

			//Skladniki
			TBaseUdrTable ingredients = new TBaseUdrTable(FieldType.STRUCT);
			for (int i = 0; i < rowList.size(); i++) {
				int kolejnosc=TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("kolejnosc").getColumnNumber()].toString()).asInt();
				INumber quantityPlus=TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscPlus").getColumnNumber()].toString());
				INumber quantity=quantityPlus
						.subtract(TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscMinus").getColumnNumber()].toString()));
				int towid=UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("towid").getColumnNumber()]);
			
				TBasicUdrStruct  ingredient			= new TBasicUdrStruct();
				ingredient.addBigDecimalValue("quantity",quantity.asBigDecimal());
				ingredient.addIntegerValue("towid",towid);
				ingredient.addIntegerValue("ordinal",kolejnosc);
				UdrStruct towarRec = null;
				// Each position merges up to three layers through combineUdrStruct: the product
				// record, then the warehouse record for magid or zero stanmag and cenamag when
				// there is none, then the position's own quantity, towid and ordinal.
				try {
					towarRec=TPcmTowar.readTowarRecordByTowid(towid, dbRes, false);
					UdrStruct towarMag=TPcmTowar.towarMag(towid, magid, dbRes,false);
					if(towarMag!=null){
						towarRec= UdrFactory.combineUdrStruct(towarMag,towarRec);
					}else{
						TBasicUdrStruct udrStruct=new TBasicUdrStruct();
						udrStruct.addBigDecimalValue("stanmag",new BigDecimal(0));
						udrStruct.addBigDecimalValue("cenamag", new BigDecimal(0));
						towarRec= UdrFactory.combineUdrStruct(udrStruct,towarRec);
					}			
					towarRec= UdrFactory.combineUdrStruct(ingredient,towarRec);
				} catch (ESqlDbException e1) {					
				}
		
				// A position with positive iloscplus becomes TowarPrzych, and if several have one
				// the last read is kept; all others, including zero iloscplus, go into Pozycje.
				if (quantityPlus.isPositive()){
					convertedRow[2] = towarRec;
				}else{
					ingredients.addElement(towarRec);
				}
			}
		
			convertedRow[3] = ingredients;
			
			return 	convertedRow;
		}
		
		/**
		 * A change of wzid between consecutive rows starts a new record; czytajWzorzec filters a
		 * single wzid, so one record is expected.
		 */
		@Override
		public boolean isNewRow(UdrColumnMap columnMap,Object[] previousRow, Object[] thisRow) {
			UdrColumnMapItem id= columnMap.get(wzid);			
			if(UdrFactory.getKeyIdAsInt(previousRow[id.getColumnNumber()])!=UdrFactory.getKeyIdAsInt(thisRow[id.getColumnNumber()])) {
				return true; 
			}
			return false;
		}
	}
}
