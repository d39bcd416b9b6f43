package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72Zasob;
import pl.com.galnolix.pcm72db.Pcm72Zmiana;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TKK1Db {
    private ArrayList<Pcm72SklepRozliczeniePartii> locListaRozlPartii = null;
    private HashMap<Integer, String> locMapDrzewkoAs = null;
    private ISqlDatabase locDb = null;
    private Integer locSesjaId = null;

    public void zapiszSklepArtykulZeSklepu(UdrStruct obiekt) throws Exception {
        Pcm72SklepArtykul sklepArt = new Pcm72SklepArtykul(obiekt);
        // The shop id sent by the shop is replaced with the local shop id before storing.
        sklepArt.setSklepId(getSklepWgSklepu(UdrFactory.getKeyIdAsInt(obiekt.getFieldObjectValue("SklepId")))
                .getSklepId());

        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            sklepArt.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable err) {
            res.rollbackTransaction();
            throw new Exception(err.getMessage(), err);
        } finally {
            res.release();
        }
    }

    public void zapiszAsortymentZeSklepu(UdrStruct obiekt) throws ESqlDbException {
        ISqlDbResource res = null;
        try {
            res = locDb.getSingleResource();
            Integer asId = null;
            // Matches by name, so a store of an existing name updates that row and does not add a
            // duplicate. When there is no match, the id is cleared and store creates a new row.
            asId = Pcm72Asort.checkByNazwa(res, obiekt.getFieldStringValue("Nazwa"), false);
            Pcm72Asort as = new Pcm72Asort(obiekt);
            if (asId != null) {
                as.setAsId(asId);
            } else {
                as.setAsId(null);
            }
            as.store(true, res, false);
            String rodzicNazwa = obiekt.getFieldStringValue("RodzicAsNazwa");
            if (rodzicNazwa != null && rodzicNazwa.length() > 0) {
                try {
                    Integer rodzicId = Pcm72Asort.checkByNazwa(res, rodzicNazwa, false);
                    if (rodzicId != null) {
                        // Links a child to its parent with a resource row: the child's id, table
                        // 1052, type TREE_PARENT, and the parent id as a decimal string in the
                        // path.
                        Pcm72Zasob zas = new Pcm72Zasob();
                        zas.setId(as.getAsId());
                        zas.setSciezka(Integer.toString(rodzicId));
                        zas.setTabela(1052);
                        zas.setTyp("TREE_PARENT");
                        zas.store(true, res, false);
                    } else {
                        // parent not stored yet; resolved later in zapiszZalegleDrzewkoAsortymentowZeSklepu
                        locMapDrzewkoAs.put(as.getAsId(), rodzicNazwa);
                    }
                } catch (Throwable ex) {
                    // A failed parent lookup or link is only printed. The assortment row stored
                    // above is kept, and the method returns normally.
                    ex.printStackTrace();
                }
            } else {
                // An empty or null parent name removes any earlier parent link, so the assortment
                // becomes a root.
                Pcm72Zasob.delete(res, 1052, as.getAsId(), "TREE_PARENT", false);
            }
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (res != null) {
                res.release();
            }
        }
    }

    /**
     * Second pass over assortments whose parent name had no match when they were stored. Call it
     * only after every assortment is stored, so those parents can now be found by name. Parents
     * that still have no match are skipped and stay in the map.
     */
    public void zapiszZalegleDrzewkoAsortymentowZeSklepu() throws ESqlDbException {
        ISqlDbResource res = null;
        try {
            res = locDb.getSingleResource();
            // The map is only read here and never cleared, so a repeated call stores the same
            // parent links again.
            Iterator<Integer> iter = locMapDrzewkoAs.keySet().iterator();
            while (iter.hasNext()) {
                Integer asortId = iter.next();
                String rodzicNazwa = locMapDrzewkoAs.get(asortId);
                if (rodzicNazwa != null && rodzicNazwa.length() > 0) {
                    try {
                        Integer rodzicId = Pcm72Asort.checkByNazwa(res, rodzicNazwa, false);
                        if (rodzicId != null) {
                            Pcm72Zasob zas = new Pcm72Zasob();
                            zas.setId(asortId);
                            zas.setSciezka(Integer.toString(rodzicId));
                            zas.setTabela(1052);
                            zas.setTyp("TREE_PARENT");
                            zas.store(true, res, false);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Pcm72Zasob.delete(res, 1052, asortId, "TREE_PARENT", false);
                }
            }
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (res != null) {
                res.release();
            }
        }
    }

    /**
     * Stores every queued batch settlement on one resource. Each store has its own catch, so one
     * failed row is printed and the loop moves on to the next. The list is not cleared.
     */
    public void zapiszZalegleRozliczeniaPartiiZeSklepu() throws ESqlDbException {
        ISqlDbResource res = null;
        try {
            res = locDb.getSingleResource();
            for (int i = 0; i < locListaRozlPartii.size(); i++) {
                Pcm72SklepRozliczeniePartii rozlPartii = locListaRozlPartii.get(i);
                try {
                    rozlPartii.store(true, res, false);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (res != null) {
                res.release();
            }
        }
    }

    /**
     * Writes a change record only while a session id is set. With no session it does nothing.
     */
    private void zapiszMonitoringPowiazanieTow(ISqlDbResource res, Pcm72Zmiana zmiana, Integer sklepArtDokId, Integer sklepId) throws ESqlDbException {
        if (locSesjaId != null) {
            zmiana.setAkcja(Pcm72Zmiana.ZmianaAkcja.SklepTowarZalPowiazania.getZmianaType());
            zmiana.setTabela(Pcm72Zmiana.ZmianaTabela.SklepTowar.getZmianaType());
            zmiana.setTabId(sklepArtDokId);
            zmiana.setSklepId(sklepId);
            // The change time is the current time at the point of the call.
            zmiana.setCzas(TDateTimeFactory.createDateTime());
            zmiana.setSesjaId(locSesjaId);
            zmiana.store(true, res, false);
        }
    }

}
