package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Writes product rows to the Towar table. Each call either updates one existing row or inserts one
 * new row.
 */
public class TPcmTowar {

    /**
     * Saves a product record to the database: updates the existing row when
     * the record carries an identifier, otherwise inserts a new row and then
     * writes any attached gastro set components.
     */
    public static int writeOrUpdateTowar(UdrStruct t, ISqlDbResource db, String module, boolean p1Transaction)
            throws UdrException, ESqlDbException {
        // The finally block below runs on every exit path, both returns and exceptions, so the
        // release decision covers failures too.
        try {

            /* Przygotuj zmienne dla tekstu zapytania i parametrów */
            String sql = "";
            // The SQL text and this list are built in step. Every named placeholder added to sql
            // needs a parameter with exactly the same name here.
            ArrayList<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();

            /*
             * Dokonaj ewentualnej aktualizacji
             */
            if (t.hasField("TowId")) {
                // Each present field appends "Col = :param," and its parameter together. Absent
                // fields are left untouched in the row, which makes this a partial update.
                sql = "UPDATE Towar SET";

                // Fields read with getFieldIntegerValue, getFieldStringValue or
                // getFieldBigDecimalValue are passed through without a null check. Producent is
                // the only column given an explicit typed NULL.
                if (t.hasField("AsId")) {
                    sql += " AsId = :asId,";
                    params.add(TSqlDbNamedFactory.createParam("asId", t.getFieldIntegerValue("AsId")));
                }

                if (t.hasField("JMId")) {
                    sql += " JMId = :jmId,";
                    params.add(TSqlDbNamedFactory.createParam("jmId", t.getFieldIntegerValue("JMId")));
                }

                if (t.hasField("KatId")) {
                    sql += " KatId = :katId,";
                    params.add(TSqlDbNamedFactory.createParam("katId", t.getFieldIntegerValue("KatId")));
                }

                if (t.hasField("Producent")) {
                    sql += " Producent = :producent,";
                    // A present but null Producent is sent as a typed INTEGER NULL, so the update
                    // can clear the column instead of passing an untyped null.
                    if (t.getFieldIntegerValue("Producent") != null) {
                        params.add(TSqlDbNamedFactory.createParam("producent", t.getFieldIntegerValue("Producent")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                }

                if (t.hasField("ArtId")) {
                    sql += " ArtId = :artId,";
                    params.add(TSqlDbNamedFactory.createParam("artId", t.getFieldIntegerValue("ArtId")));
                }

                if (t.hasField("Nazwa")) {
                    sql += " Nazwa = :nazwa,";
                    params.add(TSqlDbNamedFactory.createParam("nazwa", t.getFieldStringValue("Nazwa")));
                }

                if (t.hasField("Skrot")) {
                    sql += " Skrot = :skrot,";
                    params.add(TSqlDbNamedFactory.createParam("skrot", t.getFieldStringValue("Skrot")));
                }

                if (t.hasField("Kod")) {
                    sql += " Kod = :kod,";
                    params.add(TSqlDbNamedFactory.createParam("kod", t.getFieldStringValue("Kod")));
                }

                if (t.hasField("TypTowaru")) {
                    sql += " TypTowaru = :typTowaru,";
                    params.add(TSqlDbNamedFactory.createParam("typTowaru", t.getFieldIntegerValue("TypTowaru")));
                }

                if (t.hasField("Indeks1")) {
                    sql += " Indeks1 = :indeks1,";
                    params.add(TSqlDbNamedFactory.createParam("indeks1", t.getFieldStringValue("Indeks1")));
                }

                if (t.hasField("Indeks2")) {
                    sql += " Indeks2 = :indeks2,";
                    params.add(TSqlDbNamedFactory.createParam("indeks2", t.getFieldStringValue("Indeks2")));
                }

                if (t.hasField("Opis1")) {
                    sql += " Opis1 = :opis1,";
                    params.add(TSqlDbNamedFactory.createParam("opis1", t.getFieldStringValue("Opis1")));
                }

                if (t.hasField("Opis2")) {
                    sql += " Opis2 = :opis2,";
                    params.add(TSqlDbNamedFactory.createParam("opis2", t.getFieldStringValue("Opis2")));
                }

                if (t.hasField("Opis3")) {
                    sql += " Opis3 = :opis3,";
                    params.add(TSqlDbNamedFactory.createParam("opis3", t.getFieldStringValue("Opis3")));
                }

                if (t.hasField("Opis4")) {
                    sql += " Opis4 = :opis4,";
                    params.add(TSqlDbNamedFactory.createParam("opis4", t.getFieldStringValue("Opis4")));
                }

                if (t.hasField("TermWazn")) {
                    sql += " TermWazn = :termWazn,";
                    params.add(TSqlDbNamedFactory.createParam("termWazn", t.getFieldIntegerValue("TermWazn")));
                }

                if (t.hasField("Marza")) {
                    sql += " Marza = :marza,";
                    params.add(TSqlDbNamedFactory.createParam("marza", t.getFieldBigDecimalValue("Marza")));
                }

                if (t.hasField("HurtRabat")) {
                    sql += " HurtRabat = :hurtRabat,";
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", t.getFieldBigDecimalValue("HurtRabat")));
                }

                if (t.hasField("NocNarzut")) {
                    sql += " NocNarzut = :nocNarzut,";
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", t.getFieldBigDecimalValue("NocNarzut")));
                }

                if (t.hasField("OpcjaMarzy")) {
                    sql += " OpcjaMarzy = :opcjaMarzy,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", t.getFieldIntegerValue("OpcjaMarzy")));
                }

                if (t.hasField("OpcjaRabatu")) {
                    sql += " OpcjaRabatu = :opcjaRabatu,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", t.getFieldIntegerValue("OpcjaRabatu")));
                }

                if (t.hasField("OpcjaNarzutu")) {
                    sql += " OpcjaNarzutu = :opcjaNarzutu,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", t.getFieldIntegerValue("OpcjaNarzutu")));
                }

                if (t.hasField("CenaEw")) {
                    sql += " CenaEw = :cenaEw,";
                    params.add(TSqlDbNamedFactory.createParam("cenaEw", t.getFieldBigDecimalValue("CenaEw")));
                }

                if (t.hasField("CenaDet")) {
                    sql += " CenaDet = :cenaDet,";
                    params.add(TSqlDbNamedFactory.createParam("cenaDet", t.getFieldBigDecimalValue("CenaDet")));
                }

                if (t.hasField("CenaHurt")) {
                    sql += " CenaHurt = :cenaHurt,";
                    params.add(TSqlDbNamedFactory.createParam("cenaHurt", t.getFieldBigDecimalValue("CenaHurt")));
                }

                if (t.hasField("CenaNoc")) {
                    sql += " CenaNoc = :cenaNoc,";
                    params.add(TSqlDbNamedFactory.createParam("cenaNoc", t.getFieldBigDecimalValue("CenaNoc")));
                }

                if (t.hasField("CenaDod")) {
                    sql += " CenaDod = :cenaDod,";
                    params.add(TSqlDbNamedFactory.createParam("cenaDod", t.getFieldBigDecimalValue("CenaDod")));
                }

                if (t.hasField("CenaOtwarta")) {
                    sql += " CenaOtwarta = :cenaOtwarta,";
                    params.add(TSqlDbNamedFactory.createParam("cenaOtwarta", t.getFieldIntegerValue("CenaOtwarta")));
                }

                if (t.hasField("PoziomCen")) {
                    sql += " PoziomCen = :poziomCen,";
                    params.add(TSqlDbNamedFactory.createParam("poziomCen", t.getFieldIntegerValue("PoziomCen")));
                }

                if (t.hasField("PrefPLU")) {
                    sql += " PrefPLU = :prefPLU,";
                    params.add(TSqlDbNamedFactory.createParam("prefPLU", t.getFieldIntegerValue("PrefPLU")));
                }

                if (t.hasField("Stawka")) {
                    sql += " Stawka = :stawka,";
                    params.add(TSqlDbNamedFactory.createParam("stawka", t.getFieldIntegerValue("Stawka")));
                }

                if (t.hasField("IleWZgrzewce")) {
                    sql += " IleWZgrzewce = :ileWZgrzewce,";
                    params.add(TSqlDbNamedFactory.createParam("ileWZgrzewce", t.getFieldBigDecimalValue("IleWZgrzewce")));
                }

                if (t.hasField("IleWCalosci")) {
                    sql += " IleWCalosci = :ileWCalosci,";
                    params.add(TSqlDbNamedFactory.createParam("ileWCalosci", t.getFieldBigDecimalValue("IleWCalosci")));
                }

                if (t.hasField("KodZgrzewki")) {
                    sql += " KodZgrzewki = :kodZgrzewki,";
                    params.add(TSqlDbNamedFactory.createParam("kodZgrzewki", t.getFieldStringValue("KodZgrzewki")));
                }

                if (t.hasField("Aktywny")) {
                    sql += " Aktywny = :aktywny,";
                    params.add(TSqlDbNamedFactory.createParam("aktywny", t.getFieldIntegerValue("Aktywny")));
                }

                if (t.hasField("Waga")) {
                    sql += " Waga = :waga,";
                    params.add(TSqlDbNamedFactory.createParam("waga", t.getFieldIntegerValue("Waga")));
                }

                if (t.hasField("Szerokosc")) {
                    sql += " Szerokosc = :szerokosc,";
                    params.add(TSqlDbNamedFactory.createParam("szerokosc", t.getFieldIntegerValue("Szerokosc")));
                }

                if (t.hasField("Wysokosc")) {
                    sql += " Wysokosc = :wysokosc,";
                    params.add(TSqlDbNamedFactory.createParam("wysokosc", t.getFieldIntegerValue("Wysokosc")));
                }

                if (t.hasField("Glebokosc")) {
                    sql += " Glebokosc = :glebokosc,";
                    params.add(TSqlDbNamedFactory.createParam("glebokosc", t.getFieldIntegerValue("Glebokosc")));
                }

                if (t.hasField("CKU")) {
                    sql += " CKU = :cku,";
                    params.add(TSqlDbNamedFactory.createParam("cku", t.getFieldStringValue("CKU")));
                }

                if (t.hasField("BlokDostawcow")) {
                    sql += " BlokDostawcow = :blokDostawcow,";
                    params.add(TSqlDbNamedFactory.createParam("blokDostawcow", t.getFieldIntegerValue("BlokDostawcow")));
                }

                if (t.hasField("BlokCenyZak")) {
                    sql += " BlokCenyZak = :blokCenyZak,";
                    params.add(TSqlDbNamedFactory.createParam("blokCenyZak", t.getFieldIntegerValue("BlokCenyZak")));
                }

                if (t.hasField("BlokCenSp")) {
                    sql += " BlokCenSp = :blokCenSp,";
                    params.add(TSqlDbNamedFactory.createParam("blokCenSp", t.getFieldIntegerValue("BlokCenSp")));
                }

                if (t.hasField("BlokZmian")) {
                    sql += " BlokZmian = :blokZmian,";
                    params.add(TSqlDbNamedFactory.createParam("blokZmian", t.getFieldIntegerValue("BlokZmian")));
                }

                if (t.hasField("Rezerwa1")) {
                    sql += " Rezerwa1 = :rezerwa1,";
                    params.add(TSqlDbNamedFactory.createParam("rezerwa1", t.getFieldStringValue("Rezerwa1")));
                }

                if (t.hasField("Rezerwa2")) {
                    sql += " Rezerwa2 = :rezerwa2,";
                    params.add(TSqlDbNamedFactory.createParam("rezerwa2", t.getFieldStringValue("Rezerwa2")));
                }

                if (t.hasField("CentrTowId")) {
                    sql += " CentrTowId = :centrTowId,";
                    params.add(TSqlDbNamedFactory.createParam("centrTowId", t.getFieldIntegerValue("CentrTowId")));
                }
                // Zmiana is stamped on every update whichever fields were sent. It sits between
                // CentrTowId and Akcyzowy only in text order, which has no effect on the SQL.
                sql += " Zmiana = GETDATE(),";

                if (t.hasField("Akcyzowy")) {
                    sql += " Akcyzowy = :akcyzowy,";
                    params.add(TSqlDbNamedFactory.createParam("akcyzowy", t.getFieldIntegerValue("Akcyzowy")));
                }

                if (t.hasField("SledzPartii")) {
                    sql += " SledzPartii = :sledzPartii,";
                    params.add(TSqlDbNamedFactory.createParam("sledzPartii", t.getFieldIntegerValue("SledzPartii")));
                }

                if (t.hasField("MaxCenaZak")) {
                    sql += " MaxCenaZak = :maxCenaZak,";
                    params.add(TSqlDbNamedFactory.createParam("maxCenaZak", t.getFieldBigDecimalValue("MaxCenaZak")));
                }

                if (t.hasField("PrzeliczJM")) {
                    sql += " PrzeliczJM = :przeliczJM,";
                    params.add(TSqlDbNamedFactory.createParam("przeliczJM", t.getFieldStringValue("PrzeliczJM")));
                }

                if (t.hasField("NrDrukarki")) {
                    sql += " NrDrukarki = :nrDrukarki,";
                    params.add(TSqlDbNamedFactory.createParam("nrDrukarki", t.getFieldIntegerValue("NrDrukarki")));
                }

                if (t.hasField("Cena5")) {
                    sql += " Cena5 = :cena5,";
                    params.add(TSqlDbNamedFactory.createParam("cena5", t.getFieldBigDecimalValue("Cena5")));
                }

                if (t.hasField("Cena6")) {
                    sql += " Cena6 = :cena6,";
                    params.add(TSqlDbNamedFactory.createParam("cena6", t.getFieldBigDecimalValue("Cena6")));
                }

                if (t.hasField("ProgPromocji")) {
                    sql += " ProgPromocji = :progPromocji,";
                    params.add(TSqlDbNamedFactory.createParam("progPromocji", t.getFieldBigDecimalValue("ProgPromocji")));
                }
                // ZmianaIstotna is also appended unconditionally. Together with Zmiana, this means
                // the string always ends with a comma at this point.
                sql += " ZmianaIstotna = GETDATE(),";

                /* Czy uda³o siê co¶ zbudowaæ */
                if (sql.endsWith(",")) {
                    /* Usuñ ostatni przecinek */
                    sql = sql.substring(0, sql.length() - 1);
                    /* Zuzupe³nij klauzulê WHERE */
                    sql += " WHERE TowId = :towId";
                    // The towId parameter is added last, after the SET parameters, because it
                    // belongs to the WHERE clause appended just above.
                    params.add(TSqlDbNamedFactory.createParam("towId", t.getFieldIntegerValue("TowId")));
                    /* Przeka¿ polecenie do zapisu */
                    TSqlDbNamedFactory.write(db, sql, params, "", false);

                    /* Uaktualnij zestaw gastro */
                    if (t.hasField("GastroSet") && Pcm72ZestawGastro.checkIfExists(db, false)) {
                        // Existing gastro set rows are cleared before the new ones are written, so
                        // the write does not add to stale components. This step only runs when
                        // GastroSet is present and the set storage exists.
                        Pcm72ZestawGastro.clearZestawGastro(t, db, false);
                        // The GastroSet rewrite runs only after the product row update has been
                        // issued.
                        Pcm72ZestawGastro.writeZestawGastro(t, db, true, false);
                    }
                }
                // On update, the returned id is the caller's TowId. The value returned by write is
                // not used here.
                return t.getFieldIntegerValue("TowId");
            } /*
             * Nowy rekord. Przygotuj wszystko do jego dodania
             */ else {


                /* Przygotuj tekst zapytania */
                sql = "INSERT INTO Towar"
                        + "(AsId, JMId, KatId, Producent, ArtId, Nazwa, Skrot, Kod, TypTowaru, Indeks1, Indeks2, "
                        + "Opis1, Opis2, Opis3, Opis4, TermWazn, Marza, HurtRabat, NocNarzut, "
                        + "OpcjaMarzy, OpcjaRabatu, OpcjaNarzutu, CenaEw, CenaDet, CenaHurt, CenaNoc, "
                        + "CenaDod, CenaOtwarta, PoziomCen, PrefPLU, Stawka, IleWZgrzewce, IleWCalosci, "
                        + "KodZgrzewki, Aktywny, Waga, Szerokosc, Wysokosc, Glebokosc, CKU, BlokDostawcow, "
                        + "BlokCenyZak, BlokCenSp, BlokZmian, Rezerwa1, Rezerwa2, CentrTowId, Zmiana, "
                        + "Akcyzowy, SledzPartii, MaxCenaZak, PrzeliczJM, NrDrukarki, Cena5, Cena6, "
                        + "ProgPromocji, ZmianaIstotna) "
                        + "VALUES(:asId, :jMId, :katId, :producent, :artId, :nazwa, :skrot, :kod, :typTowaru, "
                        + ":indeks1, :indeks2, :opis1, :opis2, :opis3, :opis4, :termWazn, :marza, :hurtRabat, "
                        + ":nocNarzut, :opcjaMarzy, :opcjaRabatu, :opcjaNarzutu, :cenaEw, :cenaDet, :cenaHurt, "
                        + ":cenaNoc, :cenaDod, :cenaOtwarta, :poziomCen, :prefPLU, :stawka, :ileWZgrzewce, "
                        + ":ileWCalosci, :kodZgrzewki, :aktywny, :waga, :szerokosc, :wysokosc, :glebokosc, "
                        + ":cku, :blokDostawcow, :blokCenyZak, :blokCenSp, :blokZmian, :rezerwa1, "
                        + ":rezerwa2, :centrTowId, "
                        + "GETDATE(), :akcyzowy, :sledzPartii, :maxCenaZak, :przeliczJM, :nrDrukarki, "
                        + ":cena5, :cena6, :progPromocji, " + /*
                         * Zmiana istotna
                         */ "GETDATE())";

                /* Azsortyment, Jednostka miary, Producent itd. */
                params.add(TSqlDbNamedFactory.createParam("asId", t.getFieldIntegerValue("AsId")));
                // Here and in the fields below, the insert uses "jMId", while the update uses
                // "jmId". Each name must match its own statement's placeholder.
                params.add(TSqlDbNamedFactory.createParam("jMId", t.getFieldIntegerValue("JMId")));

                // On insert, every column in the column list needs a parameter even when the field
                // is absent. Absent fields get either a typed NULL or a fixed default, never an
                // omitted parameter.
                if (t.hasField("KatId")) {
                    params.add(TSqlDbNamedFactory.createParam("katId", t.getFieldIntegerValue("KatId")));
                } else {
                    // A missing KatId is inserted as a typed INTEGER NULL.
                    params.add(TSqlDbNamedFactory.createNullParam("katId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                // Producent falls back to a typed NULL both when the field is absent and when it
                // is present but null.
                if (t.hasField("Producent") && t.getFieldIntegerValue("Producent") != null) {
                    params.add(TSqlDbNamedFactory.createParam("producent", t.getFieldIntegerValue("Producent")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                if (t.hasField("ArtId")) {
                    params.add(TSqlDbNamedFactory.createParam("artId", t.getFieldIntegerValue("ArtId")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("artId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* Nazwa, skrot i kod */
                params.add(TSqlDbNamedFactory.createParam("nazwa", t.getFieldStringValue("Nazwa")));
                // Skrot and Kod, like AsId, JMId, Nazwa and Stawka, are read without a hasField
                // check, so the insert expects the record to carry them.
                params.add(TSqlDbNamedFactory.createParam("skrot", t.getFieldStringValue("Skrot")));
                params.add(TSqlDbNamedFactory.createParam("kod", t.getFieldStringValue("Kod")));

                /* Typ towaru */
                if (t.hasField("TypTowaru")) {
                    params.add(TSqlDbNamedFactory.createParam("typTowaru", t.getFieldIntegerValue("TypTowaru")));
                } else {
                    // A missing TypTowaru defaults to 0.
                    params.add(TSqlDbNamedFactory.createParam("typTowaru", new Integer(0)));
                }

                /* Indeksy */
                if (t.hasField("Indeks1")) {
                    params.add(TSqlDbNamedFactory.createParam("indeks1", t.getFieldStringValue("Indeks1")));
                } else {
                    // Absent text fields default to an empty string rather than NULL.
                    params.add(TSqlDbNamedFactory.createParam("indeks1", ""));
                }
                if (t.hasField("Indeks2")) {
                    params.add(TSqlDbNamedFactory.createParam("indeks2", t.getFieldStringValue("Indeks2")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("indeks2", ""));
                }

                /* Opisy */
                if (t.hasField("Opis1")) {
                    params.add(TSqlDbNamedFactory.createParam("opis1", t.getFieldStringValue("Opis1")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis1", ""));
                }
                if (t.hasField("Opis2")) {
                    params.add(TSqlDbNamedFactory.createParam("opis2", t.getFieldStringValue("Opis2")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis2", ""));
                }
                if (t.hasField("Opis3")) {
                    params.add(TSqlDbNamedFactory.createParam("opis3", t.getFieldStringValue("Opis3")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis3", ""));
                }
                if (t.hasField("Opis4")) {
                    params.add(TSqlDbNamedFactory.createParam("opis4", t.getFieldStringValue("Opis4")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis4", ""));
                }

                if (t.hasField("TermWazn")) {
                    params.add(TSqlDbNamedFactory.createParam("termWazn", t.getFieldIntegerValue("TermWazn")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("termWazn", new Integer(0)));
                }

                /* Marza */
                if (t.hasField("Marza")) {
                    params.add(TSqlDbNamedFactory.createParam("marza", t.getFieldBigDecimalValue("Marza")));
                } else {
                    // new BigDecimal(0.0) is exactly zero. Absent numeric amounts and prices are
                    // stored as 0, not NULL.
                    params.add(TSqlDbNamedFactory.createParam("marza", new BigDecimal(0.0)));
                }

                if (t.hasField("HurtRabat")) {
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", t.getFieldBigDecimalValue("HurtRabat")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", new BigDecimal(0.0)));
                }

                if (t.hasField("NocNarzut")) {
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", t.getFieldBigDecimalValue("NocNarzut")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", new BigDecimal(0.0)));
                }

                if (t.hasField("OpcjaMarzy")) {
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", t.getFieldIntegerValue("OpcjaMarzy")));
                } else {
                    // OpcjaMarzy defaults to 1, while OpcjaRabatu and OpcjaNarzutu default to 0.
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", new Integer(1)));
                }

                if (t.hasField("OpcjaRabatu")) {
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", t.getFieldIntegerValue("OpcjaRabatu")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", new Integer(0)));
                }

                if (t.hasField("OpcjaNarzutu")) {
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", t.getFieldIntegerValue("OpcjaNarzutu")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", new Integer(0)));
                }

                /* Ceny */
                if (t.hasField("CenaEw")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaEw", t.getFieldBigDecimalValue("CenaEw")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaEw", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaDet")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaDet", t.getFieldBigDecimalValue("CenaDet")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaDet", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaHurt")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaHurt", t.getFieldBigDecimalValue("CenaHurt")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaHurt", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaNoc")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaNoc", t.getFieldBigDecimalValue("CenaNoc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaNoc", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaDod")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaDod", t.getFieldBigDecimalValue("CenaDod")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaDod", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaOtwarta")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaOtwarta", t.getFieldIntegerValue("CenaOtwarta")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaOtwarta", new Integer(0)));
                }

                if (t.hasField("PoziomCen")) {
                    params.add(TSqlDbNamedFactory.createParam("poziomCen", t.getFieldIntegerValue("PoziomCen")));
                } else {
                    // PoziomCen defaults to 1.
                    params.add(TSqlDbNamedFactory.createParam("poziomCen", new Integer(1)));
                }

                if (t.hasField("PrefPLU")) {
                    params.add(TSqlDbNamedFactory.createParam("prefPLU", t.getFieldIntegerValue("PrefPLU")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("prefPLU", new Integer(0)));
                }

                /* Stawka */
                params.add(TSqlDbNamedFactory.createParam("stawka", t.getFieldIntegerValue("Stawka")));

                /* Dodatkowe informacje, na przyklad o zgrzewkach */
                if (t.hasField("IleWZgrzewce")) {
                    params.add(TSqlDbNamedFactory.createParam("ileWZgrzewce", t.getFieldBigDecimalValue("IleWZgrzewce")));
                } else {
                    // IleWZgrzewce and IleWCalosci default to 1, not 0. new BigDecimal(1.0) is
                    // exactly one.
                    params.add(TSqlDbNamedFactory.createParam("ileWZgrzewce", new BigDecimal(1.0)));
                }

                if (t.hasField("IleWCalosci")) {
                    params.add(TSqlDbNamedFactory.createParam("ileWCalosci", t.getFieldBigDecimalValue("IleWCalosci")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("ileWCalosci", new BigDecimal(1.0)));
                }

                if (t.hasField("KodZgrzewki")) {
                    params.add(TSqlDbNamedFactory.createParam("kodZgrzewki", t.getFieldStringValue("KodZgrzewki")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("kodZgrzewki", ""));
                }

                if (t.hasField("Aktywny")) {
                    params.add(TSqlDbNamedFactory.createParam("aktywny", t.getFieldIntegerValue("Aktywny")));
                } else {
                    // New products are inserted with Aktywny = 1 unless the record says otherwise.
                    params.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1)));
                }

                /* Wymiary towaru */
                if (t.hasField("Waga")) {
                    // Absent dimensions (Waga, Szerokosc, Wysokosc, Glebokosc) are stored as 0.
                    params.add(TSqlDbNamedFactory.createParam("waga", t.getFieldIntegerValue("Waga")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("waga", new Integer(0)));
                }

                if (t.hasField("Szerokosc")) {
                    params.add(TSqlDbNamedFactory.createParam("szerokosc", t.getFieldIntegerValue("Szerokosc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("szerokosc", new Integer(0)));
                }

                if (t.hasField("Wysokosc")) {
                    params.add(TSqlDbNamedFactory.createParam("wysokosc", t.getFieldIntegerValue("Wysokosc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("wysokosc", new Integer(0)));
                }

                if (t.hasField("Glebokosc")) {
                    params.add(TSqlDbNamedFactory.createParam("glebokosc", t.getFieldIntegerValue("Glebokosc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("glebokosc", new Integer(0)));
                }

                /* CKU */
                if (t.hasField("CKU")) {
                    params.add(TSqlDbNamedFactory.createParam("cku", t.getFieldStringValue("CKU")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cku", ""));
                }

                /* Blokady */
                if (t.hasField("BlokDostawcow")) {
                    params.add(TSqlDbNamedFactory.createParam("blokDostawcow", t.getFieldIntegerValue("BlokDostawcow")));
                } else {
                    // Absent Blok flags are stored as 0.
                    params.add(TSqlDbNamedFactory.createParam("blokDostawcow", new Integer(0)));
                }
                if (t.hasField("BlokCenyZak")) {
                    params.add(TSqlDbNamedFactory.createParam("blokCenyZak", t.getFieldIntegerValue("BlokCenyZak")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokCenyZak", new Integer(0)));
                }

                if (t.hasField("BlokCenSp")) {
                    params.add(TSqlDbNamedFactory.createParam("blokCenSp", t.getFieldIntegerValue("BlokCenSp")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokCenSp", new Integer(0)));
                }

                if (t.hasField("BlokZmian")) {
                    params.add(TSqlDbNamedFactory.createParam("blokZmian", t.getFieldIntegerValue("BlokZmian")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokZmian", new Integer(0)));
                }

                /* Dodatkowe pola liczbowe i tekstowe towaru */
                if (t.hasField("Rezerwa1")) {
                    params.add(TSqlDbNamedFactory.createParam("rezerwa1", t.getFieldStringValue("Rezerwa1")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("rezerwa1", ""));
                }

                if (t.hasField("Rezerwa2")) {
                    params.add(TSqlDbNamedFactory.createParam("rezerwa2", t.getFieldStringValue("Rezerwa2")));
                } else {
                    // An absent Rezerwa2 is filled with the literal "0.0;0.0" rather than an empty
                    // string.
                    params.add(TSqlDbNamedFactory.createParam("rezerwa2", "0.0;0.0"));
                }

                /* Id indeksu z centrali */
                if (t.hasField("CentrTowId")) {
                    params.add(TSqlDbNamedFactory.createParam("centrTowId", t.getFieldIntegerValue("CentrTowId")));
                } else {
                    // From CentrTowId onward, absent fields are inserted as typed NULLs of their
                    // column type (INTEGER, NUMBER or STRING) instead of defaults.
                    params.add(TSqlDbNamedFactory.createNullParam("centrTowId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* Czy towar akcyzowy */
                if (t.hasField("Akcyzowy")) {
                    params.add(TSqlDbNamedFactory.createParam("akcyzowy", t.getFieldIntegerValue("Akcyzowy")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("akcyzowy", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* czy sledzic partie */
                if (t.hasField("SledzPartii")) {
                    params.add(TSqlDbNamedFactory.createParam("sledzPartii", t.getFieldIntegerValue("SledzPartii")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("sledzPartii", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* maksymalna cena zakupu */
                if (t.hasField("MaxCenaZak")) {
                    params.add(TSqlDbNamedFactory.createParam("maxCenaZak", t.getFieldBigDecimalValue("MaxCenaZak")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("maxCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* przeliczniki jednostek */
                if (t.hasField("PrzeliczJM")) {
                    params.add(TSqlDbNamedFactory.createParam("przeliczJM", t.getFieldStringValue("PrzeliczJM")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("przeliczJM", ISqlDbStatementBaseParam.ParamType.STRING));
                }

                /* numer drukarki kojarzony z towarem */
                if (t.hasField("NrDrukarki")) {
                    params.add(TSqlDbNamedFactory.createParam("nrDrukarki", t.getFieldIntegerValue("NrDrukarki")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("nrDrukarki", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* cena 5 */
                if (t.hasField("Cena5")) {
                    params.add(TSqlDbNamedFactory.createParam("cena5", t.getFieldBigDecimalValue("Cena5")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("cena5", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* Cena 6 */
                if (t.hasField("Cena6")) {
                    params.add(TSqlDbNamedFactory.createParam("cena6", t.getFieldBigDecimalValue("Cena6")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("cena6", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* Próg promocji */
                if (t.hasField("ProgPromocji")) {
                    params.add(TSqlDbNamedFactory.createParam("progPromocji", t.getFieldBigDecimalValue("ProgPromocji")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("progPromocji", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* Wykonaj zapytanie */
                int towarID = TSqlDbNamedFactory.write(db, sql, params, module, false);

                /*
                 * Teraz obs³u¿ zestaw gastro, jesli istnieje
                 */
                UdrTable skladniki = null;
                // Components come from the Skladniki table, not from GastroSet as on the update
                // path. A record without Skladniki inserts only the product row.
                if (t.hasField("Skladniki")) {
                    skladniki = t.getFieldTableValue("Skladniki");
                }
                if (skladniki != null) {
                    // Each component is copied into a fresh struct, so the caller's component
                    // structs are not modified.
                    for (int i = 0; i < skladniki.getCount(); i++) {
                        UdrStruct us = (UdrStruct) skladniki.getValue(i);
                        TBasicUdrStruct skladnik = new TBasicUdrStruct();
                        skladnik.addIntegerValue("Ordinal", us.getFieldIntegerValue("Ordinal"));
                        skladnik.addStringValue("Name", us.getFieldStringValue("Name"));
                        skladnik.addIntegerValue("Type", us.getFieldIntegerValue("Type"));
                        skladnik.addBigDecimalValue("Quantity", us.getFieldBigDecimalValue("Quantity"));
                        skladnik.addBigDecimalValue("Price", us.getFieldBigDecimalValue("Price"));
                        skladnik.addTableValue("Produkty", us.getFieldTableValue("Produkty"));
                        // Every component is tied to the new product through the id returned by
                        // the insert. For that reason, components can only be written after the
                        // insert above.
                        skladnik.addBigDecimalValue("GastroSetProductId", TNumbersFactory.createNumber(towarID).asBigDecimal());
                        // The existence check runs once per component. When the gastro set storage
                        // is missing, components are skipped silently without raising an error.
                        if (Pcm72ZestawGastro.checkIfExists(db, false)) {
                            Pcm72ZestawGastro.writeZestawGastro(skladnik, db, true, false);
                        }
                    }
                }

                /* Zwróæ id wprowadzonego towaru */
                return towarID;
            }

        } finally {

            /* Zwolnij zasób bazy danych */
            if (p1Transaction) {
                // db is released only when this call owns it, as signalled by p1Transaction.
                db.release();
            }
        }
    }


}
