/*
 * Writes one incoming product description into the point-of-sale product database and records how
 * the incoming identifiers map to the new database ids. write() works in a fixed order. It
 * resolves the product group, unit, package and VAT rate, then matches the category set. It
 * converts the gross prices to net using the resolved rate and saves the product row. Only after
 * that does it add the extra barcodes, the package link and the notes, because all of them need
 * the returned product id. Each call, including the recursive one for an unknown package, adds
 * OldId/NewId rows to the three tables that getReturnData() bundles afterwards.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.pcm72db.Pcm72Notatki;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TPcmJM;
import pl.com.galnolix.pcm72db.TPcmNotatki;
import pl.com.galnolix.pcm72db.TPcmPowiazanie;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class PosProductWriter {
    
    /**
     * Accumulates one OldId/NewId row per product written by write(), including packages written
     * recursively, so it keeps growing across calls on the same instance.
     */
    private TBaseUdrTable products=null;
    /**
     * Gets a row only when a unit had no ExternalId and a new unit was inserted.
     */
    private TBaseUdrTable unitNames=null;
    /**
     * Gets a row for each VAT rate taken from a VatRate struct; NewId holds the integer rate
     * itself, not a generated id.
     */
    private TBaseUdrTable vatRates=null;
    /**
     * Chooses write()'s last fallback for the product group: the first group assigned to the given
     * till when true, otherwise the first group in Asort.
     */
    private boolean allocateProdGroupOnPos=false;

    public PosProductWriter( boolean paramAllocateProdGroupOnPos ){
        this.products= new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        this.vatRates= new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        this.unitNames= new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        this.allocateProdGroupOnPos=paramAllocateProdGroupOnPos;
    }
    
    /**
     * Stores one mapping row, with the incoming identifier under OldId and the database id under
     * NewId.
     */
    private void addToIdsTable( TBaseUdrTable idsTable, UdrIdentifier uid, int newId ) throws UdrException{
       TBasicUdrStruct st= new TBasicUdrStruct();
       st.addIdentifierValue("OldId", uid );
       st.addIntegerValue("NewId", newId );
       idsTable.addElement(st);
    }
    /**
     * Reads only the first AsId assigned to kasaId and returns -1 when the till has no assignment.
     */
    private int getFirstAsortymentForKasa( ISqlDbResource db, int kasaId ) throws ESqlDbException, UdrException{
        int result=-1;

        String sql="SELECT * FROM Przydzial WHERE kasaId =:kasaId";
        ArrayList params= new ArrayList();
        params.add( TSqlDbNamedFactory.createParam("kasaId", kasaId) );
        UdrClosableIterator rs= TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params,
                TSqlDbNamedFactory.createOneIntUdrRowConverter("AsId", "AsId"), false ) ;
        while( rs.next() ){
            result=rs.getCurrentValue().getFieldIntegerValue("AsId");
            break;
        }
        rs.close();

        return result;
    }
    /**
     * Returns the AsId of the first row Asort yields, with no ordering, or -1 when the table is
     * empty.
     */
    private int getFirstAsortyment( ISqlDbResource db ) throws ESqlDbException, UdrException{
        int result=-1;

        String sql="SELECT AsId FROM Asort";
        UdrClosableIterator rs= TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, TSqlDbNamedFactory.createEmptyParamList(),
                TSqlDbNamedFactory.createOneIntUdrRowConverter("AsId", "AsId"), false );
        while( rs.next() ){
            result=rs.getCurrentValue().getFieldIntegerValue("AsId");
            break;
        }
        rs.close();
        return result;
    }
    /**
     * Looks up a product group by exact name and returns the first match, or -1 when none has that
     * name.
     */
    private int getAsortymentForName( ISqlDbResource db, String pcmName ) throws ESqlDbException, UdrException{
        int result=-1;

        String sql="SELECT AsId FROM Asort WHERE Nazwa = :name";
        ArrayList params= new ArrayList();
        params.add( TSqlDbNamedFactory.createParam("name", pcmName) );
        UdrClosableIterator rs= TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, 
                TSqlDbNamedFactory.createOneIntUdrRowConverter("AsId", "AsId"), false ) ;
        while( rs.next() ){
            result=rs.getCurrentValue().getFieldIntegerValue("AsId");
            break;
        }
        rs.close();

        return result;
    }

    /**
     * Meant to be called after all write() calls, since it bundles the tables as they stand at
     * that moment.
     */
    public TBasicUdrStruct getReturnData(){
        TBasicUdrStruct result= new TBasicUdrStruct();
        result.addTableValue("UnitNameTable", this.unitNames );
        result.addTableValue("ProductTable", this.products );
        result.addTableValue("VatRateTable", this.vatRates );
        return result;
    }
    
    /**
     * True only when the field exists and its string is non-empty, so an empty ExternalId counts
     * as absent.
     */
    private boolean isStringField( UdrStruct data, String fieldName ) throws UdrException{
        return  data.hasField(fieldName) && data.getFieldStringValue(fieldName).length() > 0;
    }

    private boolean isBigDecimalField( UdrStruct data, String fieldName ) throws UdrException{
        return  data.hasField(fieldName) && data.getFieldBigDecimalValue(fieldName) != null;
    }       
    
    /**
     * Finds the category whose parameter set equals the keys of cats exactly, or returns -1 when
     * cats is empty or nothing matches. It reads the candidate categories through the first key of
     * the map; any exact match must contain that key. It then compares each candidate's full ParId
     * list with the keys. For example, keys {5,7} match a category with ParIds {7,5} but not one
     * with {5,7,9}.
     */
    private int getKatId( HashMap<Integer,Integer>cats, ISqlDbResource db ) throws ESqlDbException, UdrException{
        int result=-1;
        
        if( cats.keySet().size() > 0 ){
            ArrayList<Integer>katIds= new ArrayList<Integer>();
            ArrayList params= new ArrayList();
            params.add( TSqlDbNamedFactory.createParam("parid", cats.keySet().iterator().next() ));
            UdrClosableIterator it= TSqlDbNamedFactory.readIteratorWithRowConv(db,
                    "SELECT KatId FROM KatParam WHERE ParId = :parid", params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("KatId", "KatId"), false ) ;
            while( it.next() ){
                katIds.add( it.getCurrentValue().getFieldIntegerValue("KatId") );
            }
            it.close();

            for( Integer katId: katIds ){
                ArrayList<Integer>parIds= new ArrayList<Integer>(); 
                String sql="SELECT ParId FROM KatParam WHERE KatId = :katid";
                ArrayList params2= new ArrayList();
                params2.add( TSqlDbNamedFactory.createParam("katid", katId ));
                it= TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params2, 
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("ParId", "ParId"), false ) ;
                while( it.next() ){
                    parIds.add( it.getCurrentValue().getFieldIntegerValue("ParId") );
                }
                it.close();
                // The size check plus containsAll makes this a set-equality test, so a category
                // holding extra parameters is rejected.
                ArrayList<Integer>catKeys= new ArrayList<Integer>(cats.keySet());
                if( parIds.size() == catKeys.size() && parIds.containsAll(catKeys) ){
                    result= katId;
                    break;
                }
            }
        }

        return result;
    }
    /**
     * Saves the product described by data and returns its database id. It throws ESqlDbException
     * when no product group can be found. It calls itself for a package that cannot be found by
     * barcode, so a package is saved before the product that refers to it.
     */
    public int write( ISqlDbResource db, UdrStruct data, int kasaId, String sessionUid ) throws UdrException, ESqlDbException{
        final TBasicUdrStruct params= new TBasicUdrStruct();

        final IVatRate vatRate= TRetailVatRateFactory.createVatRate();
        int asId=-1;
        // The group is resolved in this order: explicit AsortymentId, then ProductGroup name, then
        // the till or global fallback. A non-numeric AsortymentId throws NumberFormatException.
        if( isStringField(data, "AsortymentId") )
            asId=new Integer(data.getFieldStringValue("AsortymentId"));
        if( asId==-1 && data.hasField("ProductGroup")  )
            asId= getAsortymentForName( db, data.getFieldStructValue("ProductGroup").getFieldStringValue("name") );
        if( asId==-1 )
            asId= this.allocateProdGroupOnPos?getFirstAsortymentForKasa(db, kasaId):getFirstAsortyment( db );
        if( asId==-1 )
            throw new ESqlDbException(" Nie można powiązać towaru z asortymentem ");

        // jednostka
        String unitExternalId= data.getFieldStructValue("UnitName").getFieldStringValue("ExternalId");
        if( unitExternalId==null || unitExternalId.length()==0 ){
            // Dodanie nowej jednostki miary
            UdrStruct unit= data.getFieldStructValue("UnitName");
            TBasicUdrStruct ps= new TBasicUdrStruct();
            ps.addStringValue("Nazwa", unit.getFieldStringValue("Name"));
            // The incoming precision is stored negated; for example, Precission 3 is written as
            // Precyzja -3.
            ps.addIntegerValue("Precyzja", unit.getFieldIntegerValue("Precission")*-1);
            int newId= TPcmJM.writeJM( ps, db,sessionUid, false);
            params.addIntegerValue("JMId", newId );
            // The new unit's id is mapped from UnitNameId so the sender can learn the database id
            // of the unit it supplied.
            addToIdsTable(this.unitNames, unit.getFieldIdentifierValue("UnitNameId"), newId);
        } else {
            params.addIntegerValue("JMId", new Integer(unitExternalId) );
        }

        // opakowanie
        if( data.hasField("PackageExternalId") ){
            // An explicit PackageExternalId wins over a Package struct; when both are absent, the
            // product gets no package link at all.
            params.addIntegerValue("OpakowanieId", new Integer(data.getFieldStringValue("PackageExternalId")) );
        } else if( data.hasField("Package") ){
            final UdrStruct pkg= data.getFieldStructValue("Package");
            int packageId=-1;
            // Tries the package's default barcode first, then each entry in its Barcodes table
            // until one of them resolves to an existing product.
            packageId= TPcmTowar.getTowIdByBarcodeWithoutShortCode(pkg.getFieldStringValue("DefaultBarcode"), db, false);
            if( packageId==-1 ){
                final UdrTable bar= pkg.getFieldTableValue("Barcodes");
                for( int i=0; i< bar.getCount(); i++ ){
                    final UdrStruct eanData= (UdrStruct)bar.getValue(i);
                    if(packageId==-1 )
                        packageId= TPcmTowar.getTowIdByBarcodeWithoutShortCode(eanData.getFieldStringValue("Code"), db, false);
                }
            }
            if( packageId==-1 ){
                // No barcode matched, so the package is written as a product in its own right, and
                // that also adds it to the products table.
                packageId= write(db, pkg, kasaId, sessionUid);
            }
            params.addIntegerValue("OpakowanieId", packageId );
        }

        // stawka VAT
        if( isStringField(data, "VatRateExternalId") ){
            // The external id is the rate as an integer percentage; for example, "23" sets a rate
            // of 0.23, and any negative id marks the product tax-free.
            int vatId= new Integer(data.getFieldStringValue("VatRateExternalId"));
            params.addIntegerValue("Stawka", vatId );
            if( vatId < 0 ){
                vatRate.setTaxFree(true);
            } else {
                vatRate.setTaxFree(false);
                try {
                    vatRate.setNumericValue(TNumbersFactory.createNumber(vatId).multiply(TNumbersFactory.createNumber(0.01)));
                } catch( VatRateInvalidParameterException ex ){
                    throw new ESqlDbException(ex.getLocalizedMessage(),ex);
                }
            }
        } else {
            UdrStruct vr= data.getFieldStructValue("VatRate");
            TBasicUdrStruct st= new TBasicUdrStruct();
            int val=-1;
            if(!vr.getFieldBooleanValue("IsTaxFree") )
                val= vr.getFieldBigDecimalValue("Value").intValue();
            st.addIntegerValue("Stawka", val );
            params.addIntegerValue("Stawka", val );
            TPcmVat.writeStawkaVAT(st, db, false);
            addToIdsTable(this.vatRates, vr.getFieldIdentifierValue("VatRateId"), val);

            if( val < 0 ){
                vatRate.setTaxFree(true);
            } else {
                vatRate.setTaxFree(false);
                try {
                    vatRate.setNumericValue(TNumbersFactory.createNumber(val).multiply(TNumbersFactory.createNumber(0.01)));
                } catch( VatRateInvalidParameterException ex ){
                    throw new ESqlDbException(ex.getLocalizedMessage(),ex);
                }
            }
        }
        

        // kategorie
        final HashMap<Integer,Integer>categories= new HashMap<Integer,Integer>();
        // An ExternalId such as "12_34" becomes key 12 with value 34. Ids with no underscore or
        // with non-integer parts are skipped, and a repeated key keeps the last value.
        UdrTable cats=data.getFieldTableValue("categories");
        for( int i=0; i< cats.getCount(); i++ ){
            final UdrStruct cat=(UdrStruct)cats.getValue(i);
            String str=cat.getFieldStringValue("ExternalId");
            if( str!=null && str.length()>0 ){
                String t[]= str.split("[_]");
                if( t.length > 1 ){
                    try{
                        categories.put(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
                    } catch( NumberFormatException ex ){}
                }
            }
        }
        int katId=-1;
        katId= getKatId( categories, db );
        // The category id is sent only when getKatId found an exact match; otherwise the product
        // is saved without one.
        if( katId > 0 )
            params.addIntegerValue("katId", katId );
        
        Pcm72ProductType type= new Pcm72ProductType(data.getFieldIntegerValue("Type"));
        int typ=type.getPcmType();
        int podtyp=type.getPcmSubtype();
        // Fuel overrides whatever subtype the product type mapped to, forcing SledzPartii to 2.
        if( data.getFieldBooleanValue("isFuel")==true ){
            podtyp=2;
        }
        params.addIntegerValue("Aktywny", data.getFieldBooleanValue("IsDeleted")==true?0:1);
        params.addIntegerValue("TypTowaru", typ );
        params.addIntegerValue("SledzPartii", podtyp );
        params.addStringValue("Nazwa", data.getFieldStringValue("Name"));
        params.addStringValue("Skrot", data.getFieldStringValue("AbbrevName"));
        params.addIntegerValue("AsId", asId );
        params.addStringValue("Opis1", isStringField(data, "Description1")?data.getFieldStringValue("Description1"):"" );
        params.addStringValue("Opis2", isStringField(data, "Description2")?data.getFieldStringValue("Description2"):"" );
        params.addStringValue("Opis3", isStringField(data, "Description3")?data.getFieldStringValue("Description3"):"" );
        params.addStringValue("Opis4", isStringField(data, "Description4")?data.getFieldStringValue("Description4"):"" );
        params.addStringValue("Indeks2", data.getFieldStringValue("PKWIU") );
        
        // The gross prices become net through the rate set up above, so the VAT block must run
        // first. The purchase price is already net and is copied as is, defaulting to zero.
        params.addBigDecimalValue("CenaDet" , vatRate.computeNettoFrom(TNumbersFactory.createNumber(data.getFieldBigDecimalValue("Price1Brutto"))).asBigDecimal() );
        params.addBigDecimalValue("CenaHurt" ,vatRate.computeNettoFrom(TNumbersFactory.createNumber(data.getFieldBigDecimalValue("Price2Brutto"))).asBigDecimal() );
        params.addBigDecimalValue("CenaNoc" , vatRate.computeNettoFrom(TNumbersFactory.createNumber(data.getFieldBigDecimalValue("Price3Brutto"))).asBigDecimal() );
        params.addBigDecimalValue("CenaDod" , vatRate.computeNettoFrom(TNumbersFactory.createNumber(data.getFieldBigDecimalValue("Price4Brutto"))).asBigDecimal() );
        params.addBigDecimalValue("CenaEw" , isBigDecimalField(data, "PricePurchaseNetto") ? data.getFieldBigDecimalValue("PricePurchaseNetto") : BigDecimal.ZERO );
        // akcyza
        if( data.getFieldIntegerValue("IsExisable")==1 )
            params.addIntegerValue("Akcyzowy", data.getFieldIntegerValue("IsExisable"));
        // Default Barcode
        params.addStringValue("Kod", data.getFieldStringValue("DefaultBarcode"));
        // Price Level
        UdrTable barcodes=data.getFieldTableValue("Barcodes");
        // Every barcode flagged IsDefault sets PoziomCen, so the last default barcode's level
        // wins; with no default barcode the level falls back to 0.
        for( int i=0; i< barcodes.getCount(); i++ ){
            UdrStruct bar=(UdrStruct)barcodes.getValue(i);
            if(bar.getFieldBooleanValue("IsDefault")==true ){
                params.addIntegerValue("PoziomCen", bar.getFieldIntegerValue("PriceLevel"));
            }
        }
        if( params.hasField("PoziomCen")==false )
            params.addIntegerValue("PoziomCen", 0 );

        // RabatTowaru - AdditionalDiscount
        if( isBigDecimalField(data, "AdditionalDiscount") ){
            // The discount is stored as a fraction after a second zero field; for example, 15
            // becomes "0.0;0.15", zero becomes "0.0;0.0", and a missing discount becomes an empty
            // string.
            INumber hr= TNumbersFactory.createNumber(data.getFieldBigDecimalValue("AdditionalDiscount"));
            String rezerwa2="0.0;0.0";
            if( hr.isZero()==false )
                rezerwa2="0.0;" + hr.moveDecimalPoint(-2).toStringFormatted("0.00");
            params.addStringValue("Rezerwa2",rezerwa2);
        } else
            params.addStringValue("Rezerwa2","");
        // KitchenPrinterNumber
        if( data.getFieldIntegerValue("kitchenprinternumber") > 0 )
            params.addIntegerValue("NrDrukarki", data.getFieldIntegerValue("kitchenprinternumber"));
        // PriceModifyLevel
        params.addIntegerValue("CenaOtwarta", data.getFieldIntegerValue("PriceModifyLevel"));
        // isWeightRequired + isQuantityRequired
        String kom1="";
        // kom1 collects the @WR and @QR flags, which go in front of Opis4, where they are read back.
        kom1+=data.getFieldBooleanValue("isWeightRequired")==true?"@WR":"";
        kom1+=data.getFieldBooleanValue("isQuantityRequired")==true?"@QR":"";
        // Prepends the flags to the Opis4 text set above; for example, both flags with
        // Description4 "abc" give "@WR@QRabc".
        params.addStringValue("Opis4", kom1 + params.getFieldStringValue("Opis4"));
        params.addIntegerValue("OpcjaMarzy", 1 );
        params.addIntegerValue("OpcjaNarzutu", 1 );
        params.addBigDecimalValue("IleWZgrzewce", TNumbersFactory.ZERO.asBigDecimal() );
        params.addBigDecimalValue("IleWCalosci", TNumbersFactory.ZERO.asBigDecimal() );
        params.addStringValue("Rezerwa1", "0;1.0" );
        // GastroSet
        if( data.hasField("GastroSet") ){
            UdrStruct gastro= data.getFieldStructValue("GastroSet");
            if( gastro.hasField("Skladniki") )
                params.addTableValue("Skladniki", gastro.getFieldTableValue("Skladniki") );
        }
        
        // All product fields must already be in params here, and the returned towId is the key for
        // every write that follows.
        int towId= TPcmTowar.writeOrUpdateTowar(params, db, sessionUid, false);
        addToIdsTable(this.products, data.getFieldIdentifierValue("ProductId"), towId );
        
        // Add Product to Stocktake
        TPcmTowar.addProductToIstw(towId, BigDecimal.ZERO, db, false);
        
        // Kategorie do towaru
        if( katId > 0 ){
            // Category rows are written only when the full set matched a category, using the
            // parameter and value pairs parsed from the ExternalIds.
            for( Map.Entry en: categories.entrySet() ){
                TPcmTowar.writeProductCategory(towId, (Integer)en.getKey(), (Integer)en.getValue(), db, false);
            }
        }
        
        // Wpisanie dodatkowych Kodow
        for( int i=0; i< barcodes.getCount(); i++ ){
            final UdrStruct bar=(UdrStruct)barcodes.getValue(i);
            // Default barcodes already went in as Kod on the product row, so only the other
            // barcodes become extra codes.
            if(bar.getFieldBooleanValue("IsDefault")==false ){
                TBasicUdrStruct ps= new TBasicUdrStruct();
                ps.addIntegerValue("TowId", towId );
                // The order number is the 1-based position in the incoming table. Skipped default
                // barcodes therefore leave gaps; for example, a default at index 0 makes the
                // extras start at 2.
                ps.addIntegerValue("Kolejnosc", i+1 );
                ps.addIntegerValue("PoziomCen", bar.getFieldIntegerValue("PriceLevel") );
                ps.addStringValue("Skrot", bar.getFieldStringValue("ProductName") );
                ps.addStringValue("Kod", bar.getFieldStringValue("Code") );
                ps.addIntegerValue("PoziomCen", 1 );
                ps.addIntegerValue("PrefPLU", 0 );
                ps.addBigDecimalValue("IleWKodzie", bar.getFieldBigDecimalValue("Multiplier") );
                TPcmTowar.writeKodDod(ps, db, false);
            }
        }
        // Links the product to its package with one product per package.
        if( params.hasField("OpakowanieId") ){
            TBasicUdrStruct st= new TBasicUdrStruct();
            st.addIntegerValue("TowId", towId );
            st.addIntegerValue("OpakId", params.getFieldIntegerValue("OpakowanieId"));
            st.addBigDecimalValue("IleWOpak", TNumbersFactory.ONE.asBigDecimal() );
            st.addIntegerValue("Tandem", 1);
            TPcmPowiazanie.writePowiazanie(st, db, false);
        }
        
        // Description5 oraz GastroComments trafiaja do tablicy Notatki ( po 255 znakow na rekord )
        
        HashMap<Integer,String>notes= new HashMap<Integer,String>();
        
        if( data.hasField("Description5") )
            notes.put( Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc(), data.getFieldStringValue("Description5"));
        if( data.hasField("GastroComments") ){
            String str="";

            UdrTable gc=data.getFieldTableValue("GastroComments");
            // Comment lines are joined with newlines before splitting, so one line can straddle
            // two note records.
            for( int i=0; i< gc.getCount(); i++ ){
                if( i > 0 )
                    str+="\n";
                str+=(String)gc.getValue(i);
            }
            int ind=0;
            // Splits the text into chunks of at most 255 characters under consecutive keys from
            // kolnotAtrGastro0; for example, 600 characters become 255, 255 and 90 characters
            // under keys base, base+1 and base+2.
            while(str.length() > 0){
                if( str.length() >= 255 ){
                    notes.put( Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc()+ind, str.substring(0,255) );
                    str=str.substring(255);
                } else {
                    notes.put( Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc()+ind, str.substring(0,str.length()) );
                    str="";
                }
                ind++;
            }
        }
            
        // Entries with null text, such as a Description5 field with no value, are not written.
        for( Integer key: notes.keySet() ){
            String txt= notes.get(key);
            if( txt!=null )
                TPcmNotatki.writeNotatka(towId, key, txt, db, false);
        }
        
        return towId;
    }
}
