/*
 * Reads the company or shop identity data (name, address, bank, tax number, phone and related ids)
 * from the database into a UdrStruct. shopInfoRead picks the source. With no shop number, or with
 * a number that matches no shop whose contractor is active, it runs a one-row query over the
 * key/value settings in konfig. That row goes through the nested converter, which copies it into a
 * fixed 19-slot array whose slots 1 to 18 match its column map. With a matching active shop it
 * builds the struct field by field from the shop, contractor and contractor-description records,
 * using the same field names.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Holds only static members. The single entry point is shopInfoRead; the other members are private
 * helpers it uses.
 */
public class TPcmLibShop {
  
    /**
     * Turns the raw row of the konfig query into an array laid out by the map from
     * convertColumnMap. The two methods must agree on slot numbers, so adding a field means
     * changing both.
     */
    private static class ShopInfoUdrRowConverter implements UdrRowConverter {

      /**
       * Ignores the incoming map and always returns the same 18 columns at positions 1 to 18.
       * Position 0 is never used, and convertRow leaves that slot null.
       */
      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap columnMap)
      {
        UdrColumnMap udrDAMap = UdrFactory.createColumnMap();
        udrDAMap.put("Name", 1, UdrStruct.FieldType.STRING);
        udrDAMap.put("City", 2, UdrStruct.FieldType.STRING);
        udrDAMap.put("ZIPCode", 3, UdrStruct.FieldType.STRING);
        udrDAMap.put("Street", 4, UdrStruct.FieldType.STRING);
        udrDAMap.put("BankName", 5, UdrStruct.FieldType.STRING);
        udrDAMap.put("BankAccount", 6, UdrStruct.FieldType.STRING);
        udrDAMap.put("NIP", 7, UdrStruct.FieldType.STRING);
        udrDAMap.put("PhoneNumber", 8, UdrStruct.FieldType.STRING);
        udrDAMap.put("MagId", 9, UdrStruct.FieldType.INTEGER);
        udrDAMap.put("Rola", 10, UdrStruct.FieldType.INTEGER);
        udrDAMap.put("Rezerwa1", 11, UdrStruct.FieldType.STRING);
        udrDAMap.put("House", 12, UdrStruct.FieldType.STRING);
        udrDAMap.put("Apartment", 13, UdrStruct.FieldType.STRING);
        udrDAMap.put("Poczta", 14, UdrStruct.FieldType.STRING);
        udrDAMap.put("Wojewodztwo", 15, UdrStruct.FieldType.STRING);
        udrDAMap.put("Powiat", 16, UdrStruct.FieldType.STRING);
        udrDAMap.put("Gmina", 17, UdrStruct.FieldType.STRING);
        udrDAMap.put("Number", 18, UdrStruct.FieldType.INTEGER);        
        return udrDAMap;
      }

      
      /**
       * Reads each value by its name in the incoming query map and writes it to the fixed slot of
       * the output map. Name, Name2 and City through PhoneNumber are looked up without a
       * containsKey check, so the query must supply them. The later fields are optional and fall
       * back to "" or 0.
       */
      @Override
      public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException
      {   
        // 19 slots, because the highest output position is 18 and index 0 stays unused.
        int fieldCount=19;
        Object[] daPrimaryKey = new Object[fieldCount];
        String name = "";
        String nazwa2 = "";
        if (row[columnMap.get("Name").getColumnNumber()]!=null) {
          name = (String)row[columnMap.get("Name").getColumnNumber()];
        }
        // Name2 is added as a second line. For example, Name "ABC" and Name2 "Branch" give
        // "ABC\nBranch"; a null Name with Name2 "X" gives "\nX".
        if (row[columnMap.get("Name2").getColumnNumber()]!=null) {
          nazwa2 = (String)row[columnMap.get("Name2").getColumnNumber()];
          name = name + "\n" + nazwa2;
        }else{
          name = name + "";
        }
        daPrimaryKey[1] = name;
        // A null setting becomes "", so every string slot from 1 to 8 is non-null.
        if (row[columnMap.get("City").getColumnNumber()]!=null) {
          daPrimaryKey[2] = (String)row[columnMap.get("City").getColumnNumber()];
        }else{
          daPrimaryKey[2] = "";
        }
        if (row[columnMap.get("ZIPCode").getColumnNumber()]!=null) {
          daPrimaryKey[3] = (String)row[columnMap.get("ZIPCode").getColumnNumber()];
        }else{
          daPrimaryKey[3] = "";
        }
        if (row[columnMap.get("Street").getColumnNumber()]!=null) {
          daPrimaryKey[4] = (String)row[columnMap.get("Street").getColumnNumber()];
        }else{
          daPrimaryKey[4] = "";
        }
        if (row[columnMap.get("BankName").getColumnNumber()]!=null) {
          daPrimaryKey[5] = (String)row[columnMap.get("BankName").getColumnNumber()];
        }else{
          daPrimaryKey[5] = "";
        }
        if (row[columnMap.get("BankAccount").getColumnNumber()]!=null) {
          daPrimaryKey[6] = (String)row[columnMap.get("BankAccount").getColumnNumber()];
        }else{
          daPrimaryKey[6] = "";
        }
        if (row[columnMap.get("NIP").getColumnNumber()]!=null) {
          daPrimaryKey[7] = (String)row[columnMap.get("NIP").getColumnNumber()];
        }else{
          daPrimaryKey[7] = "";
        }
        if (row[columnMap.get("PhoneNumber").getColumnNumber()]!=null) {
          daPrimaryKey[8] = (String)row[columnMap.get("PhoneNumber").getColumnNumber()];
        }else{
          daPrimaryKey[8] = "";
        }
        // Absent or null ids become 0. Through the konfig queries MagId always comes back as the
        // constant 0 when konfig has a row, and Rola is not selected at all, so both end up 0
        // there.
        if (columnMap.containsKey("MagId") && row[columnMap.get("MagId").getColumnNumber()]!=null) {
          daPrimaryKey[9] = new Integer(UdrFactory.getKeyIdAsInt(row[columnMap.get("MagId").getColumnNumber()]));
        } else {
          daPrimaryKey[9] = new Integer(0);
        }
        if (columnMap.containsKey("Rola") && row[columnMap.get("Rola").getColumnNumber()]!=null) {
          daPrimaryKey[10] = new Integer(UdrFactory.getKeyIdAsInt(row[columnMap.get("Rola").getColumnNumber()]));
        } else {
          daPrimaryKey[10] = new Integer(0);
        }
        
        // Rezerwa1 is not selected by the konfig queries, so on that path this slot is always "".
        if (columnMap.containsKey("Rezerwa1") && row[columnMap.get("Rezerwa1").getColumnNumber()]!=null) {
          daPrimaryKey[11] = (String)row[columnMap.get("Rezerwa1").getColumnNumber()];
        } else {
          daPrimaryKey[11] = "";
        }

        // The default is set first and overwritten only when the column exists and is non-null.
        // The same pattern is used for slots 12 to 17.
        daPrimaryKey[12] = "";
        if (columnMap.containsKey("House") && row[columnMap.get("House").getColumnNumber()]!=null) {
          daPrimaryKey[12] = (String)row[columnMap.get("House").getColumnNumber()];
        }
        
        daPrimaryKey[13] = "";
        if (columnMap.containsKey("Apartment") && row[columnMap.get("Apartment").getColumnNumber()]!=null) {
          daPrimaryKey[13] = (String)row[columnMap.get("Apartment").getColumnNumber()];
        }
        
        daPrimaryKey[14] = "";
        if (columnMap.containsKey("Poczta") && row[columnMap.get("Poczta").getColumnNumber()]!=null) {
          daPrimaryKey[14] = (String)row[columnMap.get("Poczta").getColumnNumber()];
        }
        
        daPrimaryKey[15] = "";
        if (columnMap.containsKey("Wojewodztwo") && row[columnMap.get("Wojewodztwo").getColumnNumber()]!=null) {
          daPrimaryKey[15] = (String)row[columnMap.get("Wojewodztwo").getColumnNumber()];
        }
        
        daPrimaryKey[16] = "";
        if (columnMap.containsKey("Powiat") && row[columnMap.get("Powiat").getColumnNumber()]!=null) {
          daPrimaryKey[16] = (String)row[columnMap.get("Powiat").getColumnNumber()];
        }
        
        daPrimaryKey[17] = "";
        if (columnMap.containsKey("Gmina") && row[columnMap.get("Gmina").getColumnNumber()]!=null) {
          daPrimaryKey[17] = (String)row[columnMap.get("Gmina").getColumnNumber()];
        }
        
        // The shop number is stored as text in konfig and parsed here, so "12" becomes 12 and a
        // missing or null value stays 0. Text that is not a number makes parseInt throw;
        // shopInfoRead turns that into an ESqlDbException.
        daPrimaryKey[18] = 0;
        if (columnMap.containsKey("NrSklepu") && row[columnMap.get("NrSklepu").getColumnNumber()]!=null) {
          daPrimaryKey[18] = Integer.parseInt((String)row[columnMap.get("NrSklepu").getColumnNumber()]);
        }
        return daPrimaryKey;
      }
    }

  /**
   * Builds a single-row select with no FROM clause. Each column is a scalar subquery over the
   * 'Firma' group of konfig, keyed by parnazwa, and a missing key yields null for that column.
   * MagId uses TOP 1, so it is 0 when konfig has any row and null when konfig is empty.
   */
  private static String selectDaneFirmy() {
    String s =  "select " +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa1') as name," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa2') as name2," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Miasto') as city," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Kod') as ZipCode," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Ulica') as Street," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrDomu') as House," +        
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrLokalu') as Apartment," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Bank') as BankName," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Konto') as BankAccount," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NIP') as NIP," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Telefon') as PhoneNumber," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Poczta') as Poczta," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Wojewodztwo') as Wojewodztwo," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Powiat') as Powiat," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Gmina') as Gmina," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrSklepu') as NrSklepu," +
        "(select top 1 0 from konfig) as MagId";
    return s;
  }
  
  /**
   * Same columns as selectDaneFirmy. The only difference is the MagId subquery, which uses LIMIT 1
   * instead of TOP 1 for engines that accept that form.
   */
  private static String selectDaneFirmyMySQL() {
    String s =  "select " +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa1') as name," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa2') as name2," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Miasto') as city," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Kod') as ZipCode," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Ulica') as Street," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrDomu') as House," +        
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrLokalu') as Apartment," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Bank') as BankName," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Konto') as BankAccount," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NIP') as NIP," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Telefon') as PhoneNumber," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Poczta') as Poczta," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Wojewodztwo') as Wojewodztwo," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Powiat') as Powiat," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Gmina') as Gmina," +
        "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrSklepu') as NrSklepu," +
        "(select 0 from konfig limit 1) as MagId";
    return s;
  }
  
  /**
   * Returns the identity data as a UdrStruct. A null nrSklepu reads the company-wide settings;
   * otherwise the matching shop is tried first and the settings are the fallback. Every failure,
   * including runtime errors and Errors, is rethrown as ESqlDbException with the original as its
   * cause. When release is true the resource is released in the finally block, whether the read
   * succeeded or not.
   */
  public static UdrStruct shopInfoRead(ISqlDbResource sqldb, Integer nrSklepu, boolean release) throws ESqlDbException{
    UdrStruct udr = null;
    try {
      // A null shop number means no shop lookup at all, only the company settings.
      if(nrSklepu == null){
        String SQLText = selectDaneFirmy();
        // MySQL and PostgreSQL get the LIMIT variant; every other engine type keeps the TOP
        // variant.
        if(sqldb.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || sqldb.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL){
          SQLText = selectDaneFirmyMySQL();
        }
        udr = TSqlDbFactory.readStructOrNullWithRowConv(sqldb, SQLText, 
                TSqlDbFactory.createEmptyParamList(), new ShopInfoUdrRowConverter(), false);
      }else{
        // Matches only a shop whose contractor record (KontrId equal to SklepId) has Aktywny=1, so
        // a shop with an inactive contractor takes the konfig fallback below.
        String SQLText = "select SklepId from Sklep where NrSklepu = :dNrSklepu" +
        		" and exists (select 1 from Kontrahent where SklepId = KontrId and Aktywny=1)";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dNrSklepu", nrSklepu));
        udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqldb, SQLText, 
                params, null, false);
        // No active shop has this number, so the company-wide settings are read instead, with the
        // same engine choice as above.
        if(udr == null){
          SQLText = selectDaneFirmy();
          if(sqldb.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || sqldb.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL){
            SQLText = selectDaneFirmyMySQL();
          }
          udr = TSqlDbFactory.readStructOrNullWithRowConv(sqldb, SQLText, 
                  TSqlDbFactory.createEmptyParamList(), new ShopInfoUdrRowConverter(), false);
        }else{
          // SklepId serves both as the shop key and as the contractor and description key in the
          // reads that follow.
          Integer SklepId = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("SklepId"));
          Pcm72Sklep sklep = Pcm72Sklep.wczytajWgId(sqldb, SklepId, false);
          if (sklep != null) {
            // Uses the same field names as the converter map, so callers can read either path the
            // same way. The shop number goes into "Number" here, just as NrSklepu goes into slot
            // 18 there.
            TBasicUdrStruct shopUdr = new TBasicUdrStruct();
            Pcm72Kontrahent kontr = Pcm72Kontrahent.wczytajById(sqldb, SklepId, false);
            shopUdr.addStringValue("Name", kontr.getNazwa());
            shopUdr.addStringValue("City", kontr.getMiasto());
            shopUdr.addStringValue("ZIPCode", kontr.getKod());
            shopUdr.addStringValue("Street", kontr.getUlica());
            shopUdr.addStringValue("BankName", kontr.getBank());
            shopUdr.addStringValue("BankAccount", kontr.getKonto());
            shopUdr.addStringValue("NIP", kontr.getNip());
            shopUdr.addStringValue("PhoneNumber", kontr.getTelefon());
            shopUdr.addIntegerValue("MagId", sklep.getMagId());
            shopUdr.addIntegerValue("Rola", sklep.getRola());
            shopUdr.addStringValue("Rezerwa1", kontr.getRezerwa1());
            shopUdr.addStringValue("House", kontr.getNrDomu());
            shopUdr.addStringValue("Apartment", kontr.getNrLokalu());
            shopUdr.addStringValue("Poczta", kontr.getPoczta());
            shopUdr.addIntegerValue("Number", sklep.getNrSklepu());
            // Province, district and commune are kept as separate description entries, selected by
            // kind. An entry that does not exist becomes "", matching the converter's default.
            Pcm72KontrOpis kontrOpis = Pcm72KontrOpis.wczytaj(sqldb, SklepId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(), false);
            if(kontrOpis != null){
              shopUdr.addStringValue("Wojewodztwo", kontrOpis.getTekst());
            }else{
              shopUdr.addStringValue("Wojewodztwo", "");
            }
            kontrOpis = Pcm72KontrOpis.wczytaj(sqldb, SklepId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(), false);
            if(kontrOpis != null){
              shopUdr.addStringValue("Powiat", kontrOpis.getTekst());
            }else{
              shopUdr.addStringValue("Powiat", "");
            }
            kontrOpis = Pcm72KontrOpis.wczytaj(sqldb, SklepId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(), false);
            if(kontrOpis != null){
              shopUdr.addStringValue("Gmina", kontrOpis.getTekst());
            }else{
              shopUdr.addStringValue("Gmina", "");
            }
            // Replaces the struct that held only SklepId with the full shop data.
            udr = shopUdr;
          }
        }  
      }  
    }catch (Throwable ex) { 
      // The message and cause are kept, so callers see the underlying database or parse error
      // through ESqlDbException.
      throw new ESqlDbException(ex.getMessage(), ex);
    }
    finally {
      // Runs after both success and failure. Callers that pass false stay responsible for
      // releasing the resource themselves.
      if (release)
        sqldb.release();
    }
    return udr;
  }
}
