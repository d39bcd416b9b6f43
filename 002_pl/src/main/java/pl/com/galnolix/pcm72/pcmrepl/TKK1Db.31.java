package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Obsługa programu Pcm72 po stronie centrali.
 *
 */
public class TKK1Db {

    private ArrayList<Pcm72SklepRozliczeniePartii> locListaRozlPartii = null;
    private HashMap<Integer, String> locMapDrzewkoAs = null;

    private Pcm72Sklep locSklep = null;
    private Pcm72Kontrahent locSklepKontr = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;

    private String locKatalogImportuEdi = "";
    private String locKatalogEksportuEdi = "";
    private String locKatalogImportuPlikowObcych = "";
    private String locKatalogEksportuPlikowObcych = "";

    private IEventJournal locLog = null;

    private ISqlDatabase locDb = null;

    public UdrClosableIterator odczytajTekstyDodatkoweNaDokumentach(
            IDateTime dataDokumentow) throws Exception {

        ISqlDbResource resource = null;
        UdrClosableIterator result = null;
        IDateTime dataModyf = null;

        try {
            resource = locDb.getSingleResource();

            Pcm72Konfig parametr = Pcm72Konfig.wczytaj(resource, "TekstyD",
                    "Zmiana", false);

            // An empty value means no change time is recorded, so dataModyf stays null and the
            // full set of document texts is returned. A value that does not parse as
            // yyyyMMddHHmmssSSS, e.g. "20240101120000000", is treated the same way.
            if (parametr.getParWartosc().length() > 0) {
                try {
                    dataModyf = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS",
                            parametr.getParWartosc());
                } catch (Throwable e) {
                    dataModyf = null;
                }
            }

            // The empty iterator assigned here is always replaced by one of the two branches below
            // before returning.
            result = UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});

            // When the recorded change time is not later than the given document date, the caller
            // already has the current texts; a single marker row TekstyD/Zmiana with value "Brak"
            // is sent instead of the parameters.
            if ((dataModyf != null) && (dataModyf.compareTo(dataDokumentow) <= 0)) {
                // brak zmian od podanej daty
                TBasicUdrStruct struktura = new TBasicUdrStruct();
                struktura.addStringValue("ParGrupa", "TekstyD");
                struktura.addStringValue("ParNazwa", "Zmiana");
                struktura.addStringValue("ParWartosc", "Brak");

                result = UdrFactory.udrStruct2ClosableIterator(struktura);
            } else {
                result = Pcm72Konfig.wczytajParametry(resource, "TekstyDok%",
                        true);
            }

            return result;
        } catch (Throwable e) {
            // Any failure, including an error reading the TekstyD parameter, is rethrown as a
            // plain Exception with the original as its cause.
            throw new Exception(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajSzablonyMenu(int rola) throws ESqlDbException {
        boolean czyReplikowac;
        String przedrostek;
        ArrayList paramValues;
        String sql;
        String parGrupa;

        try {
            czyReplikowac = false;
            przedrostek = "SzabMen";

            // Role 0 selects the template group for own shops and role 1 for franchise shops; any
            // other role leaves czyReplikowac false, so an empty iterator is returned.
            if (rola == 0) {
                przedrostek += "SklWlasne";
                czyReplikowac = locKonfigCentr.czyReplikacjaSzabMenDoWlasnych();
            } else if (rola == 1) {
                przedrostek += "Franszyza";
                czyReplikowac = locKonfigCentr.czyReplikacjaSzabMenDoFranszyzowych();
            }

            if (czyReplikowac) {
                // For role 0 the pattern becomes "SzabMenSklWlasnePCMarket%", matched with LIKE
                // against ParGrupa.
                parGrupa = przedrostek;
                parGrupa += "PCMarket";
                parGrupa += "%";

                sql = "select * from Konfig where ParGrupa like :dParGrupa order by ParGrupa, ParNazwa";

                paramValues = TSqlDbNamedFactory.createEmptyParamList();
                paramValues.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));

                return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, paramValues, null, true);
            } else {
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
            }
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajRozliczeniaCentralne(IDateTime dataDokumentow) throws ESqlDbException {
        try {
            // A settlement is returned only when the central values differ from what the shop last
            // recorded: the amount paid at the central office versus Kwota12, the VAT part of
            // linked payments versus Kwota11, or the net part versus Kwota10. Missing sums and
            // missing shop values both count as 0.0, so a document with no payments on either side
            // is not sent.
            String warunekPobraniaRozliczenCentralnych
                    = " and ( (coalesce(SD.Kwota12, 0.0)<> ( D.Zaplacono - SD.Zaplacono)) or "
                    + " ( coalesce ("
                    + "(select sum(D1.Kwota1) as ZaplaconoVat "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + " <> SD.Kwota11) "
                    + " or "
                    + " ( coalesce ("
                    + "(select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) "
                    + " and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + "<> SD.Kwota10)"
                    + ") ";

            String sql
                    = "select D.DokId, SD.TypDok, SD.SklepId, SD.SklepDokId, "
                    + "D.Zaplacono - SD.Zaplacono as ZaplaconoWCentrali, "
                    + "coalesce(SD.Kwota12, 0.0) as Kwota12, "
                    + "coalesce(SD.Kwota10, 0.0) as Kwota10, "
                    + "coalesce(SD.Kwota11, 0.0) as Kwota11, "
                    + "coalesce(SD.Kwota8, 0.0) as Kwota8, "
                    + "( coalesce ("
                    + "(select sum(D1.Kwota1) as ZaplaconoVat "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) "
                    + " and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + ") as ZaplaconoVatWCentrali, "
                    + "( coalesce ("
                    + "(select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) "
                    + " and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + ") as ZaplaconoNetWCentrali, "
                    + " (select min(Data) from Dok F, Rozlicza R "
                    + "where R.RozliczanyDokId = D.DokId "
                    + "and R.DokId = F.DokId "
                    + "and F.TypDok in ("
                    + Integer.toString(31) + ", "
                    + Integer.toString(32) + ", "
                    + Integer.toString(33) + ", "
                    + Integer.toString(34)
                    + ")) as DataFaktury, "
                    + "(select min(NrDok) from Dok F, Rozlicza R "
                    + "where R.RozliczanyDokId = D.DokId "
                    + "and R.DokId = F.DokId "
                    + "and F.TypDok in ("
                    + Integer.toString(31) + ", "
                    + Integer.toString(32) + ", "
                    + Integer.toString(33) + ", "
                    + Integer.toString(34)
                    + ")) as NrFaktury, "
                    + "(select Tekst from SklepTekstDok where "
                    + "SklepId = SD.SklepId and "
                    + "SklepDokId = SD.SklepDokId and "
                    + "Znaczenie = "
                    + Integer.toString(20)
                    + ") as FakturaWCentrali "
                    + "from Dok D, SklepDok SD where "
                    + "D.DokId = SD.DokId and "
                    + "  SD.SklepId = " + Integer.toString(getSklepId()) + " and "
                    + "  D.TypDok = " + Integer.toString(65)
                    + warunekPobraniaRozliczenCentralnych
                    + " order by D.DokId";

            ArrayList paramValues;

            paramValues = TSqlDbNamedFactory.createEmptyParamList();
            // The SQL above uses no :dZmiana placeholder, so this parameter does not limit the
            // result; the date argument has no effect on which rows are read.
            paramValues.add(TSqlDbNamedFactory.createParam("dZmiana", dataDokumentow));

            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, paramValues, null, true);
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrTable odczytajCentralneWyciagiBankowe() throws ESqlDbException {
        ISqlDbResource resource = null;
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        try {
            resource = locDb.getSingleResource();
            // SELECT top 1 dla MSSQL, w innych silnikach LIMIT

            String firstLimitSelect = "select top 1 RD.DokId from Dok RD, Rozlicza R where R.RozliczanyDokId = D.DokId and R.DokId = RD.DokId and RD.TypDok = " +
                    Integer.toString(123) + " and RD.Aktywny <> 0";
            // A row-limiting subquery needs different syntax per engine: TOP 1 for the default,
            // LIMIT 1 for PostgreSQL and MySQL. The same subquery is used twice, once for the
            // value and once in the filter, so both must stay identical.
            if(resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                firstLimitSelect = "select RD.DokId from Dok RD, Rozlicza R where R.RozliczanyDokId = D.DokId and R.DokId = RD.DokId and RD.TypDok = " +
                    Integer.toString(123) + " and RD.Aktywny <> 0 limit 1";
            }

            // A row is returned when the linked statement id, or 0 if none, differs from
            // SD.Param1, or when the booking date differs, so only statements the shop does not
            // have in their current form are sent.
            String sql
                    = "select SD.SklepDokId, D.DataDod as DataKsiegowania, "
                    + " (coalesce(" +
                    "(" + firstLimitSelect + ")" +
                    ", 0)) as DokIdWyciaguBank "
                    + " from Dok D, SklepDok SD "
                    + " where D.DokId = SD.DokId "
                    + " and SD.SklepId = :dSklepId "
                    + " and SD.TypDok = :dTypDok2 "
                    + " and D.TypDok = :dTypDok3 "
                    + " and "
                    + "( (SD.Param1 <> " +
                    "coalesce(" +
                    "(" + firstLimitSelect + ")"
                    + ", 0) " +
                    " ) or " +
                    "(  SD.DataDod <> D.DataDod  ) " +
                    " ) ";

            ArrayList paramValues;
            paramValues = TSqlDbNamedFactory.createEmptyParamList();
            paramValues.add(TSqlDbNamedFactory.createParam("dTypDok2", 121));
            paramValues.add(TSqlDbNamedFactory.createParam("dTypDok3", 65));
            paramValues.add(TSqlDbNamedFactory.createParam("dSklepId", getSklepId()));

            // Rows are copied into a table so the resource can be released in finally before
            // returning; the iterator is opened without the flag the other readers pass as true.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramValues, null, false);

            while (iter.next()) {
                result.addElement(iter.getCurrentValue());
            }

            iter.close();
            return result;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }

    public UdrClosableIterator odczytajReklamacje(IDateTime dataDokumentow) throws ESqlDbException {
        try {
            // Each text column takes the single TekstDok entry with the given Znaczenie; the
            // subqueries assume at most one entry per document and meaning.
            String sql
                    = "select D.DokId, SD.SklepId, SD.SklepDokId, "
                    + "D.Opcja1, D.DataPom, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dRealizacja) as Realizacja, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dDecyzja) as Decyzja, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dHistoria1) as Historia1, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dHistoria2) as Historia2 "
                    + " from Dok D, SklepDok SD where "
                    + "D.DokId = SD.DokId and "
                    + "  SD.SklepId = " + Integer.toString(getSklepId()) + " and "
                    + "  D.TypDok = " + Integer.toString(24)
                    + " and "
                    + "  D.Aktywny = 1 and "
                    + "  D.Zmiana > :dZmiana"
                    + " order by D.DokId";

            ArrayList paramValues;

            paramValues = TSqlDbNamedFactory.createEmptyParamList();
            paramValues.add(TSqlDbNamedFactory.createParam("dZmiana", dataDokumentow));
            paramValues.add(TSqlDbNamedFactory.createParam("dRealizacja", 18));
            paramValues.add(TSqlDbNamedFactory.createParam("dDecyzja", 32));
            paramValues.add(TSqlDbNamedFactory.createParam("dHistoria1", 11));
            paramValues.add(TSqlDbNamedFactory.createParam("dHistoria2", 12));

            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, paramValues, null, true);
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajPlikiEdi() {
        File katalogEdi = new File(locKatalogEksportuEdi);

        if (!katalogEdi.exists()) {
            locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
            return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
        }

        File[] pliki = katalogEdi.listFiles(new FileFilter() {
            @Override
            public boolean accept(File plik) {
                // The extension check ignores case, so both ".txt" and ".TXT" files are picked up.
                if (plik.getName().toLowerCase().endsWith(".txt")) {
                    return true;
                }

                return false;
            }
        });

        ArrayList<String> listaPlikow = new ArrayList<String>();

        // listFiles returns null when the path is not a readable directory; in that case the list
        // stays empty.
        if (pliki != null) {
            for (int i = 0; i < pliki.length; i++) {
                IDateTime dataModyfikacji;
                dataModyfikacji = TDateTimeFactory.createDateTime(pliki[i].lastModified());

                String komunikat;
                komunikat = "Odczyt pliku EDI: " + pliki[i].getName() + ", "
                        + "czas pliku: " + dataModyfikacji.toStringUnified();

                try {
                    int nrOdbiorcy;
                    // The path is built by plain concatenation, so the export directory setting
                    // must end with a separator. Only files addressed to this shop's number are
                    // listed for sending.
                    nrOdbiorcy = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(locKatalogEksportuEdi + pliki[i].getName());
                    komunikat += ", " + "nrOdbiorcy: " + Integer.toString(nrOdbiorcy);

                    if (nrOdbiorcy == locSklep.getNrSklepu()) {
                        listaPlikow.add(pliki[i].getName());
                        komunikat += ", do wyslania";
                    } else {
                        komunikat += ", nie do wyslania";
                    }

                    locLog.logEvent(Level.INFO, getLogPrefix() + komunikat);
                } catch (FileNotFoundException e) {
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
                }
            }
        }

        return UdrFactory.fileList2ClosableIterator(locKatalogEksportuEdi, listaPlikow);
    }

    public void usunPlikiEdi(UdrStruct nazwyPlikow) throws Exception {
        try {
            File katalogEdi = new File(locKatalogEksportuEdi);

            if (!katalogEdi.exists()) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
                return;
            }

            UdrTable listaPlikow = nazwyPlikow.getFieldTableValue("FileNames");
            for (int i = 0; i < listaPlikow.getCount(); i++) {
                String nazwaPliku = (String) listaPlikow.getValue(i);
                // Names come from the remote side; a name that is not a bare file name is logged
                // and skipped, so one bad entry does not stop deletion of the rest. The result of
                // delete() is not checked, so a file that cannot be removed is silently left in
                // place.
                if (!czyProstaNazwaPliku(nazwaPliku)) {
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + "Nieprawidlowa nazwa pliku EDI: " + nazwaPliku);
                    continue;
                }
                String pelnaNazwaPliku = locKatalogEksportuEdi + nazwaPliku;
                new File(pelnaNazwaPliku).delete();
            }

            return;
        } catch (UdrException e) {
            throw e;
        }
    }

    public UdrStruct zapiszPlikEdiZeSklepu(UdrStruct dane) throws Exception {
        if (!new File(locKatalogEksportuEdi).exists()) {
            throw new Exception("Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
        }

        if (!new File(locKatalogImportuEdi).exists()) {
            throw new Exception("Katalog importu EDI jest nieprawidłowy: " + locKatalogImportuEdi);
        }

        UdrStruct result = UdrFactory.iteratorPart2File(locKatalogImportuEdi, dane);

        // The file is complete only when the chunk writer reports Finished as true; for earlier
        // chunks the result is returned unchanged and nothing is moved.
        if (result.hasField("Finished")) {
            if (result.getFieldBooleanValue("Finished")) {
                try {
                    String sourceFileName = result.getFieldStringValue("DestFileName");
                    int nrOdbiorcy;
                    nrOdbiorcy = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(sourceFileName);

                    // Only files whose recipient number is positive are moved to the export
                    // directory; a file with a number of zero or less stays in the import
                    // directory. A FileNotFoundException while reading the number is swallowed, so
                    // the received part is still returned to the caller.
                    if (nrOdbiorcy > 0) {
                        File sourceFile = new File(sourceFileName);
                        String destFileName = sourceFile.getName();
                        boolean success;
                        success = sourceFile.renameTo(new File(locKatalogEksportuEdi + destFileName));
                        int attempt = 0;

                        // renameTo fails when the target already exists (or the move is not
                        // possible), so further attempts use a fresh unique name from UdrFactory.
                        // The loop stops after success or when attempt exceeds 1000, i.e. at most
                        // about 1002 rename calls in total, and a final failure is only logged,
                        // leaving the file in the import directory.
                        while (!success) {
                            String uniquName = UdrFactory.getUniqueFileName(locKatalogEksportuEdi, destFileName);
                            success = sourceFile.renameTo(new File(locKatalogEksportuEdi + uniquName));

                            if (success || (attempt > 1000)) {
                                break;
                            }

                            attempt++;
                        }

                        if (!success) {
                            String komunikat = "Blad przeniesienia pliku EDI: " + destFileName;
                            locLog.logEvent(Level.SEVERE, komunikat);
                        }

                    }
                } catch (FileNotFoundException e) {
                }

            }
        }

        return result;
    }

    public UdrClosableIterator odczytajPlikiObce(final String maska) {
        File katalogObcy = new File(locKatalogEksportuPlikowObcych);

        if (!katalogObcy.exists()) {
            locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu plikow obcych jest nieprawidlowy: " + locKatalogEksportuPlikowObcych);
            return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
        }

        File[] pliki = katalogObcy.listFiles(new FileFilter() {
            @Override
            public boolean accept(File plik) {
                String fullNazwaLower, masLower;

                fullNazwaLower = plik.getName().toLowerCase();
                masLower = maska.toLowerCase();

                // porownujemy nazwe calkowita pliku - z rozszerzeniem
                if (TTools.matchesAsFileNameMask(fullNazwaLower, masLower)) {
                    return true;
                }

                return false;
            }
        });

        ArrayList<String> listaPlikow = new ArrayList<String>();

        if (pliki != null) {
            for (int i = 0; i < pliki.length; i++) {
                IDateTime dataModyfikacji;
                dataModyfikacji = TDateTimeFactory.createDateTime(pliki[i].lastModified());

                String komunikat;
                komunikat = "Odczyt pliku obcego: " + pliki[i].getName() + ", "
                        + "czas pliku: " + dataModyfikacji.toStringUnified();

                listaPlikow.add(pliki[i].getName());
                komunikat += ", do wyslania";

                locLog.logEvent(Level.INFO, getLogPrefix() + komunikat);
            }
        }

        return UdrFactory.fileList2ClosableIterator(locKatalogEksportuPlikowObcych, listaPlikow);
    }

    public void usunPlikiObce(UdrStruct nazwyPlikow) throws Exception {
        try {
            File katalogObcy = new File(locKatalogEksportuPlikowObcych);

            if (!katalogObcy.exists()) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu plikow obcych jest nieprawidlowy: " + locKatalogEksportuPlikowObcych);
                return;
            }

            UdrTable listaPlikow = nazwyPlikow.getFieldTableValue("FileNames");
            for (int i = 0; i < listaPlikow.getCount(); i++) {
                String nazwaPliku = (String) listaPlikow.getValue(i);
                // Same rule as for EDI files: each name must be a bare file name in the
                // foreign-files export directory, otherwise it is logged and skipped.
                if (!czyProstaNazwaPliku(nazwaPliku)) {
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + "Nieprawidlowa nazwa pliku obcego: " + nazwaPliku);
                    continue;
                }
                String pelnaNazwaPliku = locKatalogEksportuPlikowObcych + nazwaPliku;
                new File(pelnaNazwaPliku).delete();
            }

            return;
        } catch (UdrException e) {
            throw e;
        }
    }

    public UdrStruct zapiszPlikObcyZeSklepu(UdrStruct dane) throws Exception {
        if (!new File(locKatalogImportuPlikowObcych).exists()) {
            throw new Exception("Katalog importu plikow obcych jest nieprawidlowy: " + locKatalogImportuPlikowObcych);
        }

        UdrStruct result = UdrFactory.iteratorPart2File(locKatalogImportuPlikowObcych, dane);

        if (result.hasField("Finished")) {
            if (result.getFieldBooleanValue("Finished")) {
                String sourceFileName = result.getFieldStringValue("DestFileName");
                File sourceFile = new File(sourceFileName);
                String destFileName = sourceFile.getName();
                boolean success;
                // The rename target is the same import directory the file was written into, so the
                // first rename normally only succeeds if the name is unchanged; otherwise a unique
                // name is tried up to about 1000 more times before giving up with a log entry.
                success = sourceFile.renameTo(new File(locKatalogImportuPlikowObcych + destFileName));
                int attempt = 0;

                while (!success) {
                    String uniquName = UdrFactory.getUniqueFileName(locKatalogImportuPlikowObcych, destFileName);
                    success = sourceFile.renameTo(new File(locKatalogImportuPlikowObcych + uniquName));

                    if (success || (attempt > 1000)) {
                        break;
                    }

                    attempt++;
                }

                if (!success) {
                    String komunikat = "Blad przeniesienia pliku obcego: " + destFileName;
                    locLog.logEvent(Level.SEVERE, komunikat);
                }

            }
        }

        return result;
    }

    private String getDbTypeDesc() {
        return "KK1Db";
    }

    private static boolean czyProstaNazwaPliku(String nazwaPliku) {
        if (nazwaPliku == null || nazwaPliku.isEmpty()) {
            return false;
        }
        if (nazwaPliku.equals(".") || nazwaPliku.equals("..")) {
            return false;
        }
        if (nazwaPliku.indexOf('/') >= 0 || nazwaPliku.indexOf('\\') >= 0 || nazwaPliku.indexOf(':') >= 0) {
            return false;
        }
        // Last check after the character filters: the name must equal its own last path component,
        // so anything the platform would split into directory and file is rejected. Together with
        // the checks above, only a bare file name inside the export directory can pass, and ".",
        // ".." and empty or null names are refused.
        return nazwaPliku.equals(new File(nazwaPliku).getName());
    }

    /**
     * After this call the database handle is null, so other methods that use locDb fail until a
     * new one is set.
     */
    public void disconnect() {
        if (locDb != null) {
            locDb.close();
            locDb = null;
        }

        locMapDrzewkoAs = null;
        locListaRozlPartii = null;
    }

    public String getKodKontrSklepu() {
        // Without a loaded shop these getters return neutral values: an empty code, or -1 for
        // numbers and ids.
        if (locSklep == null) {
            return "";
        }

        return locSklepKontr.getKodKontr();
    }

    public int getNrSklepu() {
        if (locSklep == null) {
            return -1;
        }

        return locSklep.getNrSklepu();
    }

    public int getSklepId() {
        if (locSklep == null) {
            return -1;
        }

        return locSklep.getSklepId();
    }

    public int getRolaSklepu() {
        if (locSklep == null) {
            return -1;
        }

        // A shop with no role set is reported as role 0.
        return (locSklep.getRola() == null) ? 0 : locSklep.getRola();
    }

    /**
     * Records the connection time and versions as Sesja parameters, using one Pcm72Konfig object
     * reused for each stored value. The time is taken once, so the global and per-shop dates are
     * identical. Any error is swallowed, so recording this information never fails the caller's
     * session.
     */
    private void zapiszInfoPolaczeniaSklepu(int nrSklepu, IAppVersion appVer, String scserverVersion) {
        ISqlDbResource resource = null;

        try {
            String dataPolaczenia = TDateTimeFactory.createDateTime().toStringUnified();

            resource = locDb.getSingleResource();

            Pcm72Konfig parametr = new Pcm72Konfig();

            parametr.setParGrupa("Sesja");
            parametr.setParNazwa("ScserverDate");
            parametr.setParWartosc(dataPolaczenia);
            parametr.store(true, resource, false);

            parametr.setParGrupa("Sesja");
            parametr.setParNazwa("JPcmRepl_" + Integer.toString(nrSklepu) + "_Date");
            parametr.setParWartosc(dataPolaczenia);
            parametr.store(true, resource, false);

            parametr.setParGrupa("Sesja");
            parametr.setParNazwa("ScserverVersion");
            parametr.setParWartosc(scserverVersion);
            parametr.store(true, resource, false);

            // The per-shop version is stored only when a version object is given; the server
            // version is stored even if null.
            if (appVer != null) {
                parametr.setParGrupa("Sesja");
                parametr.setParNazwa("JPcmRepl_" + Integer.toString(nrSklepu) + "_Version");
                parametr.setParWartosc(appVer.toStringFormatted());
                parametr.store(true, resource, false);
            }
        } catch (Throwable e) {
            return;
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }
}
