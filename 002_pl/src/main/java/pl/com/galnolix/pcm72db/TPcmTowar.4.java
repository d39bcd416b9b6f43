package pl.com.galnolix.pcm72db;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmTowar {

    /**
     * Reads TowId and Indeks1 for every Towar row, with no filter. The returned iterator holds
     * database resources and is meant to be closed by the caller.
     */
    public static UdrClosableIterator towarReadIdAndIndeks1(ISqlDbResource pResource, boolean pLogInFile) throws ESqlDbException {
        String lSql = "SELECT TowId,Indeks1 FROM Towar";
        return TSqlDbFactory.readIteratorWithRowConv(pResource, lSql,
            TSqlDbFactory.createEmptyParamList(), null, pLogInFile);
    }

    /**
     * Reads Indeks1 and Indeks2 for every Towar row. There is no key column, so rows can only be
     * told apart by these two values. The caller closes the iterator.
     */
    public static UdrClosableIterator towarReadIndeks1AndIndeks2(ISqlDbResource pResource, boolean pLogInFile) throws ESqlDbException {
        String lSql = "SELECT Indeks1, Indeks2 FROM Towar";
        return TSqlDbFactory.readIteratorWithRowConv(pResource, lSql,
            TSqlDbFactory.createEmptyParamList(), null, pLogInFile);
    }

    /**
     * Reads TowId and Stawka for every Towar row. The caller closes the iterator.
     */
    public static UdrClosableIterator towarReadIdAndStawka(ISqlDbResource pResource, boolean pLogInFile) throws ESqlDbException {
        String lSql = "SELECT TowId, Stawka FROM Towar";
        return TSqlDbFactory.readIteratorWithRowConv(pResource, lSql,
            TSqlDbFactory.createEmptyParamList(), null, pLogInFile);
    }

    /**
     * Sets only the CKU column of the row with pTowId and leaves every other column alone. If no
     * row has that TowId, the UPDATE changes nothing. The empty string in the write call means no
     * sequence name.
     */
    public static void updateCKU(Integer pTowId, String pCKU, ISqlDbResource pRes,         boolean pLogInFile) throws UdrException,
                                                                                                              ESqlDbException {
        String lSql = "UPDATE Towar SET CKU=:CKU WHERE TowId=:TowId";
        ArrayList<ISqlDbStatementBaseParam> lSqlParam = TSqlDbNamedFactory.createEmptyParamList();
        lSqlParam.add(TSqlDbNamedFactory.createParam("TowId", pTowId));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CKU", pCKU));
        TSqlDbNamedFactory.write(pRes, lSql, lSqlParam, "", pLogInFile);
    }

    /**
     * Sets only the Opis4 column of the row with pTowId. As with updateCKU, an unknown TowId
     * matches no row, and the empty string means no sequence name.
     */
    public static void updateOpis4(Integer pTowId, String pOpis4, ISqlDbResource pRes,         boolean pLogInFile) throws UdrException,
                                                                                                              ESqlDbException {
        String lSql = "UPDATE Towar SET Opis4=:Opis4 WHERE TowId=:TowId";
        ArrayList<ISqlDbStatementBaseParam> lSqlParam = TSqlDbNamedFactory.createEmptyParamList();
        lSqlParam.add(TSqlDbNamedFactory.createParam("TowId", pTowId));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis4", pOpis4));
        TSqlDbNamedFactory.write(pRes, lSql, lSqlParam, "", pLogInFile);
    }

    /**
     * Builds the full-row statement used by writeTowar. pUpdate true gives an UPDATE keyed by
     * :TowId, and false gives an INSERT without TowId. Both variants must keep the same set of
     * named columns, because writeTowar binds one parameter list for either.
     */
    private static String saveTowar(boolean pUpdate) {
        return pUpdate ? ("UPDATE Towar SET AsId=:AsId, JMId=:JMId"
                + ", KatId=:KatId, Producent=:Producent, ArtId=:ArtId"
                + ", Nazwa=:Nazwa, Skrot=:Skrot, Kod=:Kod"
                + ", TypTowaru=:TypTowaru, Indeks1=:Indeks1"
                + ", Indeks2=:Indeks2, Opis1=:Opis1, Opis2=:Opis2, Opis3=:Opis3, Opis4=:Opis4"
                + ", TermWazn=:TermWazn, Marza=:Marza, HurtRabat=:HurtRabat"
                + ", NocNarzut=:NocNarzut, OpcjaMarzy=:OpcjaMarzy, OpcjaRabatu=:OpcjaRabatu"
                + ", OpcjaNarzutu=:OpcjaNarzutu, CenaEw=:CenaEw, CenaDet=:CenaDet"
                + ", CenaHurt=:CenaHurt, CenaNoc=:CenaNoc, CenaDod=:CenaDod"
                + ", CenaOtwarta=:CenaOtwarta, PoziomCen=:PoziomCen, PrefPLU=:PrefPLU"
                + ", Stawka=:Stawka, IleWZgrzewce=:IleWZgrzewce"
                + ", IleWCalosci=:IleWCalosci, KodZgrzewki=:KodZgrzewki, Aktywny=:Aktywny"
                + ", Waga=:Waga, Szerokosc=:Szerokosc, Wysokosc=:Wysokosc, Glebokosc=:Glebokosc, CKU=:CKU"
                + ", BlokDostawcow=:BlokDostawcow, BlokCenyZak=:BlokCenyZak"
                + ", BlokCenSp=:BlokCenSp, BlokZmian=:BlokZmian, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2"
                + ", CentrTowId=:CentrTowId, Zmiana=:Zmiana, Akcyzowy=:Akcyzowy, SledzPartii=:SledzPartii"
                + ", MaxCenaZak=:MaxCenaZak, PrzeliczJM=:PrzeliczJM, NrDrukarki=:NrDrukarki, Cena5=:Cena5"
                + ", Cena6=:Cena6, ProgPromocji=:ProgPromocji, ZmianaIstotna=:ZmianaIstotna "
                + "WHERE TowId=:TowId")
            : ("INSERT INTO Towar(AsId,JMId,KatId,Producent,ArtId,Nazwa,Skrot,Kod"
                + ",TypTowaru,Indeks1,Indeks2,Opis1,Opis2,Opis3,Opis4"
                + ",TermWazn,Marza,HurtRabat,NocNarzut,OpcjaMarzy,OpcjaRabatu"
                + ",OpcjaNarzutu,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod"
                + ",CenaOtwarta,PoziomCen,PrefPLU,Stawka,IleWZgrzewce,IleWCalosci"
                + ",KodZgrzewki,Aktywny,Waga,Szerokosc,Wysokosc,Glebokosc,CKU,BlokDostawcow"
                + ",BlokCenyZak,BlokCenSp,BlokZmian,Rezerwa1,Rezerwa2,CentrTowId,Zmiana,Akcyzowy"
                + ",SledzPartii,MaxCenaZak,PrzeliczJM,NrDrukarki,Cena5,Cena6,ProgPromocji,ZmianaIstotna) VALUES"
                + "(:AsId,:JMId,:KatId,:Producent,:ArtId"
                + ",:Nazwa,:Skrot,:Kod,:TypTowaru"
                + ",:Indeks1,:Indeks2,:Opis1,:Opis2,:Opis3,:Opis4,:TermWazn,:Marza"
                + ",:HurtRabat,:NocNarzut,:OpcjaMarzy,:OpcjaRabatu"
                + ",:OpcjaNarzutu,:CenaEw,:CenaDet,:CenaHurt,:CenaNoc,:CenaDod"
                + ",:CenaOtwarta,:PoziomCen,:PrefPLU,:Stawka,:IleWZgrzewce,:IleWCalosci"
                + ",:KodZgrzewki,:Aktywny,:Waga,:Szerokosc,:Wysokosc,:Glebokosc,:CKU"
                + ",:BlokDostawcow,:BlokCenyZak,:BlokCenSp,:BlokZmian,:Rezerwa1"
                + ",:Rezerwa2,:CentrTowId,:Zmiana,:Akcyzowy,:SledzPartii"
                + ",:MaxCenaZak,:PrzeliczJM,:NrDrukarki,:Cena5,:Cena6,:ProgPromocji,:ZmianaIstotna)");
    }

    /**
     * Same column set as saveTowar plus ZmianaKk20Synch, in both the UPDATE and INSERT forms. A
     * parameter list built by writeTowar lacks a ZmianaKk20Synch binding, so it cannot be paired
     * with these statements as is.
     */
    private static String saveTowarForSynch(boolean pUpdate) {
        return pUpdate ? ("UPDATE Towar SET AsId=:AsId, JMId=:JMId"
                + ", KatId=:KatId, Producent=:Producent, ArtId=:ArtId"
                + ", Nazwa=:Nazwa, Skrot=:Skrot, Kod=:Kod"
                + ", TypTowaru=:TypTowaru, Indeks1=:Indeks1"
                + ", Indeks2=:Indeks2, Opis1=:Opis1, Opis2=:Opis2, Opis3=:Opis3, Opis4=:Opis4"
                + ", TermWazn=:TermWazn, Marza=:Marza, HurtRabat=:HurtRabat"
                + ", NocNarzut=:NocNarzut, OpcjaMarzy=:OpcjaMarzy, OpcjaRabatu=:OpcjaRabatu"
                + ", OpcjaNarzutu=:OpcjaNarzutu, CenaEw=:CenaEw, CenaDet=:CenaDet"
                + ", CenaHurt=:CenaHurt, CenaNoc=:CenaNoc, CenaDod=:CenaDod"
                + ", CenaOtwarta=:CenaOtwarta, PoziomCen=:PoziomCen, PrefPLU=:PrefPLU"
                + ", Stawka=:Stawka, IleWZgrzewce=:IleWZgrzewce"
                + ", IleWCalosci=:IleWCalosci, KodZgrzewki=:KodZgrzewki, Aktywny=:Aktywny"
                + ", Waga=:Waga, Szerokosc=:Szerokosc, Wysokosc=:Wysokosc, Glebokosc=:Glebokosc, CKU=:CKU"
                + ", BlokDostawcow=:BlokDostawcow, BlokCenyZak=:BlokCenyZak"
                + ", BlokCenSp=:BlokCenSp, BlokZmian=:BlokZmian, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2"
                + ", CentrTowId=:CentrTowId, Zmiana=:Zmiana, Akcyzowy=:Akcyzowy, SledzPartii=:SledzPartii"
                + ", MaxCenaZak=:MaxCenaZak, PrzeliczJM=:PrzeliczJM, NrDrukarki=:NrDrukarki, Cena5=:Cena5"
                + ", Cena6=:Cena6, ProgPromocji=:ProgPromocji, ZmianaIstotna=:ZmianaIstotna"
                + ",ZmianaKk20Synch=:ZmianaKk20Synch WHERE TowId=:TowId")
            : ("INSERT INTO Towar(AsId,JMId,KatId,Producent,ArtId,Nazwa,Skrot,Kod"
                + ",TypTowaru,Indeks1,Indeks2,Opis1,Opis2,Opis3,Opis4"
                + ",TermWazn,Marza,HurtRabat,NocNarzut,OpcjaMarzy,OpcjaRabatu"
                + ",OpcjaNarzutu,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod"
                + ",CenaOtwarta,PoziomCen,PrefPLU,Stawka,IleWZgrzewce,IleWCalosci"
                + ",KodZgrzewki,Aktywny,Waga,Szerokosc,Wysokosc,Glebokosc,CKU,BlokDostawcow"
                + ",BlokCenyZak,BlokCenSp,BlokZmian,Rezerwa1,Rezerwa2,CentrTowId,Zmiana,Akcyzowy"
                + ",SledzPartii,MaxCenaZak,PrzeliczJM,NrDrukarki,Cena5,Cena6,ProgPromocji,"
                + "ZmianaIstotna,ZmianaKk20Synch) VALUES"
                + "(:AsId,:JMId,:KatId,:Producent,:ArtId"
                + ",:Nazwa,:Skrot,:Kod,:TypTowaru"
                + ",:Indeks1,:Indeks2,:Opis1,:Opis2,:Opis3,:Opis4,:TermWazn,:Marza"
                + ",:HurtRabat,:NocNarzut,:OpcjaMarzy,:OpcjaRabatu"
                + ",:OpcjaNarzutu,:CenaEw,:CenaDet,:CenaHurt,:CenaNoc,:CenaDod"
                + ",:CenaOtwarta,:PoziomCen,:PrefPLU,:Stawka,:IleWZgrzewce,:IleWCalosci"
                + ",:KodZgrzewki,:Aktywny,:Waga,:Szerokosc,:Wysokosc,:Glebokosc,:CKU"
                + ",:BlokDostawcow,:BlokCenyZak,:BlokCenSp,:BlokZmian,:Rezerwa1"
                + ",:Rezerwa2,:CentrTowId,:Zmiana,:Akcyzowy,:SledzPartii"
                + ",:MaxCenaZak,:PrzeliczJM,:NrDrukarki,:Cena5,:Cena6,:ProgPromocji,"
                + ":ZmianaIstotna,:ZmianaKk20Synch)");
    }

    /**
     * Writes one Towar row from pStruct and returns its TowId. The presence of a TowId field alone
     * chooses the path. With it, the row with that TowId is updated and the same TowId is
     * returned. Without it, a new row is inserted and the method returns whatever write yields
     * when given pSeqName as the sequence name. Every placeholder in saveTowar(false) or
     * saveTowar(true) must get exactly one parameter here, so adding a column means changing both
     * places.
     */
    public static int writeTowar(UdrStruct pStruct, 
                                 ISqlDbResource pRes, 
                                 String pSeqName, 
                                 boolean pLogInFile) throws UdrException,
                                                            ESqlDbException {
        // Parameters are matched to the statement by name, so the order in which they are added
        // does not have to follow the column order in the SQL text.
        ArrayList<ISqlDbStatementBaseParam> lSqlParam = TSqlDbNamedFactory.createEmptyParamList();
        boolean lUpdate = false;

        // TowId is bound only on the update path. The INSERT statement lists no TowId column, so
        // the key for a new row does not come from pStruct.
        if (pStruct.hasField("TowId")) {
            lUpdate = true;
            lSqlParam.add(TSqlDbNamedFactory.createParam("TowId", pStruct.getFieldIntegerValue("TowId")));
        }
        // The fields read above the optional block are read unconditionally. What happens when one
        // of them is missing from pStruct depends on the UdrStruct getters, not on this method.
        lSqlParam.add(TSqlDbNamedFactory.createParam("AsId", pStruct.getFieldIntegerValue("AsId")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("JMId", pStruct.getFieldIntegerValue("JMId")));

        lSqlParam.add(TSqlDbNamedFactory.createParam("Nazwa", pStruct.getFieldStringValue("Nazwa")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Skrot", pStruct.getFieldStringValue("Skrot")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Kod", pStruct.getFieldStringValue("Kod")));
        
        lSqlParam.add(TSqlDbNamedFactory.createParam("TypTowaru", pStruct.getFieldIntegerValue("TypTowaru")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Indeks1", pStruct.getFieldStringValue("Indeks1")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Indeks2", pStruct.getFieldStringValue("Indeks2")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis1", pStruct.getFieldStringValue("Opis1")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis2", pStruct.getFieldStringValue("Opis2")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis3", pStruct.getFieldStringValue("Opis3")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis4", pStruct.getFieldStringValue("Opis4")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("TermWazn", pStruct.getFieldIntegerValue("TermWazn")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Marza", pStruct.getFieldBigDecimalValue("Marza")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("HurtRabat", pStruct.getFieldBigDecimalValue("HurtRabat")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("NocNarzut", pStruct.getFieldBigDecimalValue("NocNarzut")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("OpcjaMarzy", pStruct.getFieldIntegerValue("OpcjaMarzy")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("OpcjaRabatu", pStruct.getFieldIntegerValue("OpcjaRabatu")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("OpcjaNarzutu", pStruct.getFieldIntegerValue("OpcjaNarzutu")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaEw", pStruct.getFieldBigDecimalValue("CenaEw")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaDet", pStruct.getFieldBigDecimalValue("CenaDet")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaHurt", pStruct.getFieldBigDecimalValue("CenaHurt")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaNoc", pStruct.getFieldBigDecimalValue("CenaNoc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaDod", pStruct.getFieldBigDecimalValue("CenaDod")));
        // The CenaOtwarta column is filled from the struct field named StatusCeny, not from a
        // field named CenaOtwarta. Renaming either side breaks the mapping without any error from
        // the SQL text.
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaOtwarta", pStruct.getFieldIntegerValue("StatusCeny")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("PoziomCen", pStruct.getFieldIntegerValue("PoziomCen")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("PrefPLU", pStruct.getFieldIntegerValue("PrefPLU")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Stawka", pStruct.getFieldIntegerValue("Stawka")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("IleWZgrzewce", pStruct.getFieldBigDecimalValue("IleWZgrzewce")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("IleWCalosci", pStruct.getFieldBigDecimalValue("IleWCalosci")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("KodZgrzewki", pStruct.getFieldStringValue("KodZgrzewki")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Aktywny", pStruct.getFieldIntegerValue("Aktywny")));

        lSqlParam.add(TSqlDbNamedFactory.createParam("Waga", pStruct.getFieldIntegerValue("Waga")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Szerokosc", pStruct.getFieldIntegerValue("Szerokosc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Wysokosc", pStruct.getFieldIntegerValue("Wysokosc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Glebokosc", pStruct.getFieldIntegerValue("Glebokosc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CKU", pStruct.getFieldStringValue("CKU")));
        
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokDostawcow", pStruct.getFieldIntegerValue("BlokDostawcow")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokCenyZak", pStruct.getFieldIntegerValue("BlokCenyZak")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokCenSp", pStruct.getFieldIntegerValue("BlokCenSp")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokZmian", pStruct.getFieldIntegerValue("BlokZmian")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Rezerwa1", pStruct.getFieldStringValue("Rezerwa1")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Rezerwa2", pStruct.getFieldStringValue("Rezerwa2")));
        
        // Zmiana is bound as a date and is required here. By contrast, ZmianaIstotna further down
        // falls back to a TIMESTAMP null.
        lSqlParam.add(TSqlDbNamedFactory.createParam("Zmiana", pStruct.getFieldDateValue("Zmiana")));

        // From here on, each field is optional in pStruct. When it is absent, a null of the
        // column's type is bound instead of skipping the parameter. The statement still names
        // every placeholder, so the binding list has to stay complete. On update this also means a
        // missing field overwrites the stored value with NULL rather than keeping it.
        if(pStruct.hasField("KatId") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("KatId", pStruct.getFieldIntegerValue("KatId")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("KatId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(pStruct.hasField("Producent") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Producent", pStruct.getFieldIntegerValue("Producent")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        if(pStruct.hasField("ArtId") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("ArtId", pStruct.getFieldIntegerValue("ArtId")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("ArtId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        if(pStruct.hasField("CentrTowId") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("CentrTowId", pStruct.getFieldIntegerValue("CentrTowId")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("CentrTowId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(pStruct.hasField("Akcyzowy") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Akcyzowy", pStruct.getFieldIntegerValue("Akcyzowy")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Akcyzowy", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(pStruct.hasField("SledzPartii") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("SledzPartii", pStruct.getFieldIntegerValue("SledzPartii")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("SledzPartii", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        // MaxCenaZak, Cena5, Cena6 and ProgPromocji are decimal columns, so their null fallback
        // uses the NUMBER type rather than INTEGER.
        if(pStruct.hasField("MaxCenaZak") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("MaxCenaZak", pStruct.getFieldBigDecimalValue("MaxCenaZak")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("MaxCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }

        // PrzeliczJM is read as a string, so its null fallback is typed STRING to match the
        // column.
        if(pStruct.hasField("PrzeliczJM") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("PrzeliczJM", pStruct.getFieldStringValue("PrzeliczJM")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("PrzeliczJM", ISqlDbStatementBaseParam.ParamType.STRING));
        } 

        if(pStruct.hasField("NrDrukarki") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("NrDrukarki", pStruct.getFieldIntegerValue("NrDrukarki")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("NrDrukarki", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }        
        
        if(pStruct.hasField("Cena5") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Cena5", pStruct.getFieldBigDecimalValue("Cena5")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Cena5", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if(pStruct.hasField("Cena6") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Cena6", pStruct.getFieldBigDecimalValue("Cena6")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Cena6", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if(pStruct.hasField("ProgPromocji") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("ProgPromocji", pStruct.getFieldBigDecimalValue("ProgPromocji")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("ProgPromocji", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        // ZmianaIstotna is the only optional field bound with the TIMESTAMP null type. A value
        // given for it goes through getFieldDateValue, like Zmiana.
        if(pStruct.hasField("ZmianaIstotna") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("ZmianaIstotna", pStruct.getFieldDateValue("ZmianaIstotna")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("ZmianaIstotna", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }
        
        // The update path passes an empty sequence name, so no new key is drawn, and the returned
        // id is the TowId that was already in pStruct.
        if (lUpdate) {
            TSqlDbNamedFactory.write(pRes, saveTowar(lUpdate), lSqlParam, "", pLogInFile);
            return pStruct.getFieldIntegerValue("TowId");
        } else {
            // Only the insert path hands pSeqName to write. Its return value becomes the caller's
            // id for the new row.
            return TSqlDbNamedFactory.write(pRes, saveTowar(lUpdate), lSqlParam, pSeqName, pLogInFile);
        }
    }
}
