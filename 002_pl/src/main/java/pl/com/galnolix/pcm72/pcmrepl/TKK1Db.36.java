package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepBank;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstZgody;
import pl.com.galnolix.pcm72db.Pcm72SklepZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72SklepZgoda;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TKK1Db {
    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private ISqlDatabase locDb = null;

    /**
     * Stores one consent received from a shop, together with its text rows. It does nothing if the
     * SklepZgoda table does not exist. Errors are rethrown wrapped in Exception after a rollback.
     */
    public void zapiszZgodaZeSklepu(int pSklepId, UdrStruct pZgodaZgodaTekst) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepZgoda.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            UdrTable zgodaTekst;
            Pcm72SklepZgoda rekZgoda;
            Pcm72SklepZgoda rekZgodaCentr = null;
            Pcm72SklepTekstZgody rekZgodaTekst;


            // A SklepId inside the payload takes precedence over the parameter, but only when the
            // shop map is loaded; otherwise the parameter is used.
            Integer pSklepIdReal = getIntFieldSafe(pZgodaZgodaTekst, "SklepId");
            if (pSklepIdReal != null) {
                if (locMapaSklepow != null) {
                    Pcm72Sklep rekSklep = getSklepWgSklepu(pSklepIdReal);
                    sklepId = rekSklep.getSklepId();
                }
            }

            zgodaTekst = pZgodaZgodaTekst.getFieldTableValue("TekstZgody");

            rekZgoda = new Pcm72SklepZgoda(pZgodaZgodaTekst);
            rekZgoda.setSklepId(sklepId);
            rekZgoda.setSklepZgId(UdrFactory.getKeyIdAsInt(pZgodaZgodaTekst.getFieldObjectValue("ZgId")));
            if ((pZgodaZgodaTekst.hasField("CentrZgId")) && (pZgodaZgodaTekst.getFieldObjectValue("CentrZgId") != null)) {
                rekZgoda.setZgId(UdrFactory.getKeyIdAsInt(pZgodaZgodaTekst.getFieldObjectValue("CentrZgId")));
            } else {
                rekZgoda.setZgId(null);
            }

            //wyszukujemy jeżeli jest idak biore potem
            rekZgodaCentr = Pcm72SklepZgoda.wczytaj(dbRes, rekZgoda.getSklepId(), rekZgoda.getSklepZgId(), false);
            if(rekZgodaCentr != null) {
                rekZgoda.setZgId(rekZgodaCentr.getZgId());
            }

            // The transaction starts after the lookup, so only the consent and its texts are
            // written atomically. Any failure rolls all of them back.
            dbRes.startTransaction();

            //dopisujemy dane
            rekZgoda.store(true, dbRes, false);

            //zgody tekst
            for (int i = 0; i < zgodaTekst.getCount(); i++) {
                UdrStruct zgodaTekstRow = (UdrStruct) zgodaTekst.getValue(i);
                rekZgodaTekst = new Pcm72SklepTekstZgody(zgodaTekstRow);
                rekZgodaTekst.setSklepId(sklepId);
                rekZgodaTekst.setSklepZgId(UdrFactory.getKeyIdAsInt(zgodaTekstRow.getFieldObjectValue("ZgId")));

                rekZgodaTekst.store(true, dbRes, false);

            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }


    public UdrStruct odczytajStanZgody(IDateTime ostZmiana, int ostKontrId, int ostZgId) throws ESqlDbException {
        final int limitRow = 500;
        ISqlDbResource dbRes = null;
        try {
            dbRes = locDb.getSingleResource();
            // Keyset paging over the pair (KontrId, ZgId): the next page starts strictly after the
            // last pair returned. KontrId is bound twice under separate names, dOstKontrId and
            // dOstKontrId1, because the condition uses it twice. For example, after (7, 12) the
            // next page starts at (7, 13) or any KontrId above 7.
            String select = TSqlDbNamedFactory.limitSql(dbRes, limitRow, "select * " +
                    " from StanZgody" +
                    " where Zmiana > :dZmiana and (KontrId > :dOstKontrId or (KontrId=:dOstKontrId1 and ZgId>:dOstZgId)) order by KontrId, ZgId");

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
            listParams.add(TSqlDbNamedFactory.createParam("dOstKontrId", ostKontrId));
            listParams.add(TSqlDbNamedFactory.createParam("dOstKontrId1", ostKontrId));
            listParams.add(TSqlDbNamedFactory.createParam("dOstZgId", ostZgId));

            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);
            TBasicUdrStruct result = new TBasicUdrStruct();
            TBaseUdrTable listStanZgody = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrStruct reqStanZgode;
            while (iter.next()) {
                reqStanZgode = iter.getCurrentValue();

                listStanZgody.addElement(reqStanZgode);
                // The break is a second cap on top of the SQL limit, so the page never exceeds
                // limitRow rows.
                if (listStanZgody.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            // A full page of 500 rows means more may follow, even if the table happens to hold
            // exactly 500 matching rows. Unlike the other readers, no last key is returned, so the
            // caller must take KontrId and ZgId from the final row to ask for the next page.
            boolean czyOstatnia = false;
            if (listStanZgody.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("StanZgody", listStanZgody);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    /**
     * Stores consent events from a shop in a single transaction. An event tied to a consent also
     * updates StanZgody, but only when both the consent and the contractor have central ids and
     * the event is newer than the stored state.
     */
    public void zapiszZdarzOsZeSklepu(int pSklepId, UdrTable listZdarzOs) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepZdarzOs.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            Pcm72SklepZdarzOs rekZdarzOs;

            dbRes.startTransaction();

            for (int i = 0; i < listZdarzOs.getCount(); i++) {
                UdrStruct zdarzOsRow = (UdrStruct) listZdarzOs.getValue(i);
                rekZdarzOs = new Pcm72SklepZdarzOs(zdarzOsRow);
                rekZdarzOs.setSklepId(sklepId);
                rekZdarzOs.setSklepKontrId(UdrFactory.getKeyIdAsInt(zdarzOsRow.getFieldObjectValue("KontrId")));

                if (zdarzOsRow.getFieldObjectValue("TypOsId") == null) {
                    rekZdarzOs.setSklepTypOsId(null);
                } else {
                    rekZdarzOs.setSklepTypOsId(UdrFactory.getKeyIdAsInt(zdarzOsRow.getFieldObjectValue("TypOsId")));
                }

                if (zdarzOsRow.getFieldObjectValue("ZgId") == null) {
                    rekZdarzOs.setSklepZgId(null);
                } else {
                    rekZdarzOs.setSklepZgId(UdrFactory.getKeyIdAsInt(zdarzOsRow.getFieldObjectValue("ZgId")));
                }

                rekZdarzOs.store(true, dbRes, false);

                // Events without a ZgId are stored but never change the consent state.
                if (rekZdarzOs.getSklepZgId() != null) {
                    Pcm72SklepZgoda rekZgoda;
                    rekZgoda = Pcm72SklepZgoda.wczytaj(dbRes, rekZdarzOs.getSklepId(), rekZdarzOs.getSklepZgId(), false);
                    Pcm72SklepKontrahent rekKontrahent;
                    rekKontrahent = Pcm72SklepKontrahent.wczytajById(dbRes, rekZdarzOs.getSklepId(), rekZdarzOs.getSklepKontrId(), false);


                    // This assumes the consent and the contractor were already replicated from
                    // this shop. If wczytaj or wczytajById returns null, the call throws and the
                    // whole batch rolls back.
                    if ((rekZgoda.getZgId() != null) && (rekKontrahent.getKontrId() != null)) {

                        // stan zgody aktualizujemy tylko nowszym zdarzeniem
                        if (Pcm72StanZgody.czyToNowszyRekord(dbRes, rekKontrahent.getKontrId(), rekZgoda.getZgId(), rekZdarzOs.getKiedy(), false)) {
                            Pcm72StanZgody rekStanZgod = new Pcm72StanZgody();

                            rekStanZgod.setKontrId(rekKontrahent.getKontrId());
                            rekStanZgod.setZgId(rekZgoda.getZgId());
                            rekStanZgod.setStatus(rekZdarzOs.getNowyStatus());
                            rekStanZgod.setKiedy(rekZdarzOs.getKiedy());
                            rekStanZgod.setWersja(rekZdarzOs.getWersja());

                            rekStanZgod.store(true, dbRes, false);

                        }
                    }
                }

            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Stores banks from a shop. CentrBankId, when it is present and not null, links a bank to its
     * central id; otherwise the link is cleared.
     */
    public void zapiszBankiZeSklepu(int pSklepId, UdrTable listBank) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepBank.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            Pcm72SklepBank rekBank;

            dbRes.startTransaction();

            for (int i = 0; i < listBank.getCount(); i++) {
                UdrStruct bankRow = (UdrStruct) listBank.getValue(i);
                rekBank = new Pcm72SklepBank(bankRow);
                rekBank.setSklepId(sklepId);
                rekBank.setSklepBankId(UdrFactory.getKeyIdAsInt(bankRow.getFieldObjectValue("BankId")));

                if ((bankRow.hasField("CentrBankId")) && (bankRow.getFieldObjectValue("CentrBankId") != null)) {
                    rekBank.setBankId(UdrFactory.getKeyIdAsInt(bankRow.getFieldObjectValue("CentrBankId")));
                } else {
                    rekBank.setBankId(null);
                }

                rekBank.store(true, dbRes, false);
            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Stores bank accounts from a shop. PowKBId and MagId are optional and reset to null when
     * absent. CentrKBId links the account to its central id the same way as CentrBankId does for
     * banks.
     */
    public void zapiszKontaBankoweZeSklepu(int pSklepId, UdrTable listKontoBank) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepKontoBankowe.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            Pcm72SklepKontoBankowe rekKontoBank;

            dbRes.startTransaction();

            for (int i = 0; i < listKontoBank.getCount(); i++) {
                UdrStruct kontobankRow = (UdrStruct) listKontoBank.getValue(i);
                rekKontoBank = new Pcm72SklepKontoBankowe(kontobankRow);
                rekKontoBank.setSklepId(sklepId);
                rekKontoBank.setSklepKBId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("KBId")));
                rekKontoBank.setSklepBankId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("BankId")));
                rekKontoBank.setSklepWalId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("WalId")));

                rekKontoBank.setPowSklepKBId(null);
                if (kontobankRow.getFieldObjectValue("PowKBId") != null) {
                    rekKontoBank.setPowSklepKBId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("PowKBId")));
                }

                rekKontoBank.setSklepMagId(null);
                if (kontobankRow.getFieldObjectValue("MagId") != null) {
                    rekKontoBank.setSklepMagId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("MagId")));
                }

                if ((kontobankRow.hasField("CentrKBId")) && (kontobankRow.getFieldObjectValue("CentrKBId") != null)) {
                    rekKontoBank.setKBId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("CentrKBId")));
                } else {
                    rekKontoBank.setKBId(null);
                }

                rekKontoBank.store(true, dbRes, false);
            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    public UdrStruct odczytajBanki(IDateTime ostZmiana, int ostBankId) throws ESqlDbException {
        ISqlDbResource dbRes = null;

        TBasicUdrStruct result = new TBasicUdrStruct();
        TBaseUdrTable listBanki = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        final int limitRow = 100;

        if (!Pcm72Bank.isExistsTable()) {
            result.addBooleanValue("CzyOstatnia", true);
            result.addTableValue("Bank", listBanki);
            // -1 as the resume key marks that the table does not exist, and CzyOstatnia=true tells
            // the caller to stop paging.
            result.addIntegerValue("OstBankId", -1);

            return result;
        }

        try {
            dbRes = locDb.getSingleResource();
            String select = "select * from Bank where Zmiana > :dZmiana and BankId > :dBankId order by BankId";

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
            listParams.add(TSqlDbNamedFactory.createParam("dBankId", ostBankId));

            int outBankId = ostBankId;
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);

            UdrStruct reqBanku;
            while (iter.next()) {
                reqBanku = iter.getCurrentValue();
                listBanki.addElement(reqBanku);
                // The last BankId read becomes the resume key for the next call. With no rows it
                // stays at the value passed in, so paging does not move.
                outBankId = UdrFactory.getKeyIdAsInt(reqBanku.getFieldObjectValue("BankId"));
                if (listBanki.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            boolean czyOstatnia = false;
            if (listBanki.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("Bank", listBanki);
            result.addIntegerValue("OstBankId", outBankId);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    public UdrStruct odczytajKontaBankowe(IDateTime ostZmiana, int ostKBId) throws ESqlDbException {
        ISqlDbResource dbRes = null;

        TBasicUdrStruct result = new TBasicUdrStruct();
        TBaseUdrTable listkontoBankowe = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        final int limitRow = 100;

        if (!Pcm72KontoBankowe.isExistsTable()) {
            result.addBooleanValue("CzyOstatnia", true);
            result.addTableValue("KontoBankowe", listkontoBankowe);
            result.addIntegerValue("OstKBId", -1);

            return result;
        }

        try {
            dbRes = locDb.getSingleResource();
            String select = "select KontoBankowe.*, Waluta.Kod as KbKodWaluty from KontoBankowe join Waluta on (Waluta.WalId=KontoBankowe.WalId) where KontoBankowe.Zmiana > :dZmiana and KBId > :dKBId ";
            // When exchange-rate replication is on, accounts in every currency are sent. Otherwise
            // only currencies whose znaczenie is odd are included.
            if (locKonfigCentr.czyReplikacjaKursowWalut()) {
            } else {
                select = select + " and Waluta.znaczenie%2=1 ";
            }
            select = select + " order by KBId";

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
            listParams.add(TSqlDbNamedFactory.createParam("dKBId", ostKBId));

            int outKBId = ostKBId;
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);

            UdrStruct reqKontoBanku;
            while (iter.next()) {
                reqKontoBanku = iter.getCurrentValue();
                listkontoBankowe.addElement(reqKontoBanku);
                outKBId = UdrFactory.getKeyIdAsInt(reqKontoBanku.getFieldObjectValue("KBId"));
                if (listkontoBankowe.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            boolean czyOstatnia = false;
            if (listkontoBankowe.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("KontoBankowe", listkontoBankowe);
            result.addIntegerValue("OstKBId", outKBId);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    public UdrStruct odczytajOplata(IDateTime ostZmiana, int ostOplataId) throws ESqlDbException {
        ISqlDbResource dbRes = null;

        TBasicUdrStruct result = new TBasicUdrStruct();
        TBaseUdrTable listOplata = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        final int limitRow = 100;

        if (!Pcm72Oplata.isExistsTable()) {
            result.addBooleanValue("CzyOstatnia", true);
            result.addTableValue("Oplata", listOplata);
            result.addIntegerValue("OstOplataId", -1);

            return result;
        }

        try {
            dbRes = locDb.getSingleResource();
            String select = "select * from Oplata where Zmiana > :dZmiana and OplataId > :dOplataId order by OplataId";

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            // Unlike the other readers, the IDateTime is passed itself rather than its getTime()
            // value.
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana));
            listParams.add(TSqlDbNamedFactory.createParam("dOplataId", ostOplataId));

            int outOplataId = ostOplataId;
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);

            UdrStruct reqOplata;
            while (iter.next()) {
                reqOplata = iter.getCurrentValue();
                listOplata.addElement(reqOplata);
                outOplataId = UdrFactory.getKeyIdAsInt(reqOplata.getFieldObjectValue("OplataId"));
                if (listOplata.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            boolean czyOstatnia = false;
            if (listOplata.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("Oplata", listOplata);
            result.addIntegerValue("OstOplataId", outOplataId);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    /**
     * Holder for an additional code and its flags. The ids start at -1, meaning not yet set.
     */
    private class TLocKodRec {
        Pcm72KodDod Kod = null;
        boolean CzyGlowny = false;

        //pomocnicze dla kontroli dostepu do kody
        int TowId = -1;
        int CentrTowId = -1;
        boolean DoUsuniecia = false;
        boolean CzyWyslanyNaKasy = false;

    }

    /**
     * Row converter for multiset reads. It keeps only new rows ("N" in Opcje) that reach at least
     * one of the given shops, and it reads shop data through the given resource, which the caller
     * owns.
     */
    private class TCentralaCentralHarmWpisMultisetConverter extends TMultisetRowConverter {

        private UdrRowConverter.UdrColumnMap locOutMap = null;
        private int[] locSklepId = new int[0];
        private ISqlDbResource locDbRes = null;

        public TCentralaCentralHarmWpisMultisetConverter(int[] pSklepId, ISqlDbResource pDbRes) {
            locSklepId = pSklepId;
            locDbRes = pDbRes;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            // The output column map is kept because convertRow looks up the Opcje and Sklepy
            // column numbers in it; convertRow relies on this being called first.
            locOutMap = super.convertColumnMap(map);
            return locOutMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
            try {
                Object[] outRow = super.convertRow(map, row);

                String opcje = "";
                if (outRow[locOutMap.get("Opcje").getColumnNumber()] != null) {
                    opcje = outRow[locOutMap.get("Opcje").getColumnNumber()].toString().toUpperCase();
                }
                // Only rows whose Opcje contains "N" (case-insensitive) pass; a null Opcje counts
                // as empty and the row is dropped, since returning null excludes it from the
                // result.
                if (!opcje.contains("N")) { //wiersz nie jest nowy, mogl byc aktualizowany, a nie ma dodatkowych fieldow, wiec wylaczamy
                    return null;
                }

                //naprawiamy tylko sklepy i tyle
                TBaseUdrTable sklepList = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                UdrTable sklepListPom = (UdrTable) outRow[locOutMap.get("Sklepy").getColumnNumber()];

                // sciezka to lista SklepId rozdzielonych srednikami
                for (int i=0; i < locSklepId.length; i++) {
                    for (int j = 0; j < sklepListPom.getCount(); j++) {
                        // Sciezka is split on ';' into SklepId tokens. Empty tokens are skipped by
                        // the trim check below, but a token with surrounding spaces is parsed
                        // untrimmed and throws NumberFormatException, which becomes a
                        // UdrException.
                        String[] listSklepSciezka = (((UdrStruct) sklepListPom.getValue(j)).getFieldStringValue("Sciezka")).split("[;]");
                        for (int k = 0; k < listSklepSciezka.length; k++) {
                            if ((listSklepSciezka[k].trim().length() > 0) && (Integer.parseInt(listSklepSciezka[k]) == locSklepId[i])) {
                                // Every match of a requested SklepId adds its NrSeryjny again, so
                                // a shop appearing in several paths or rows is listed more than
                                // once. Each match also costs one database read.
                                String nrSeryjnyPom = Pcm72Sklep.wczytajWgId(locDbRes, locSklepId[i], false).getNrSeryjny();
                                sklepList.addElement(nrSeryjnyPom);
                            }
                        }
                    }
                }

                // The Sklepy column is replaced: its input was a table of structs with Sciezka,
                // its output is a table of strings holding serial numbers of the requested shops
                // only.
                outRow[locOutMap.get("Sklepy").getColumnNumber()] = sklepList;

                // A row that matches none of the requested shops is dropped, just like a row
                // without the "N" option.
                if (sklepList.getCount() == 0) {
                    return null;
                } else {
                    return outRow;
                }

            } catch (Throwable e) {
                throw new UdrException(e.getMessage(), e);
            }
        }
    }
}
