/*
 * Maps one row of the ParWartosc table, holding ParId, Wartosc, KolejnoscListy and Tekst in the
 * inherited field map. Static helpers read every value of a parameter or delete one by the ParId
 * and Wartosc pair, while store writes the current row as an update or an insert. Reads go through
 * a private converter that reduces each result row to the ParId and Wartosc columns.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72ParWartosc extends SqlDbTable implements Cloneable
    {
    /**
     * Composite key: these columns locate the row in the update and are passed to the insert
     * builder as its identity columns.
     */
    private String[] idFlds = {"ParId", "Wartosc"};
    private String tblName = "ParWartosc";

    public Pcm72ParWartosc()
        {
        updateStructure(new TBasicUdrStruct());
        }

    public Pcm72ParWartosc(UdrStruct struct)
        {
        updateStructure(struct);
        }

    public void setParId(Integer value)
        {
        this.setInteger("ParId", value);
        }

    public Integer getParId()
        {
        return this.getInteger("ParId");
        }

    public void setWartosc(int value)
        {
        this.setInteger("Wartosc", value);
        }

    public int getWartosc()
        {
        return this.getInteger("Wartosc");
        }

    public void setKolejnoscListy(int value)
        {
        this.setInteger("KolejnoscListy", value);
        }

    public int getKolejnoscListy()
        {
        return this.getInteger("KolejnoscListy");
        }

    public void setTekst(String value)
        {
        this.setString("Tekst", value);
        }

    public String getTekst()
        {
        return this.getString("Tekst");
        }

    /**
     * Replaces the whole field map before copying, so values set earlier on this object are lost;
     * the object is then flagged as changed.
     */
    private void updateStructure(UdrStruct struct)
        {
        elements = new HashMap<>();
        putInteger("ParId", struct);
        putInteger("Wartosc", struct);
        putInteger("KolejnoscListy", struct);
        putString("Tekst", struct);
        super.setChangeFlag();
        }

    /**
     * Wczytuje z bazy danych wartości parametru o przekazanym identyfikatorze.
     *
     * @param resource zasób bazy danych
     * @param parId identyfikator parametru
     * @param releaseResourceAfterUse czy zwolnić przekazany zasób po zakończeniu
     * pracy z nim
     * @return iterator wczytanych wartości
     * @throws ESqlDbException w przypadku błędu bazy danych
     */
    public static UdrClosableIterator wczytajWartosci(ISqlDbResource resource, int parId,
            boolean releaseResourceAfterUse) throws ESqlDbException
        {
        // Only the two key columns are selected, in this order, which the converter's fixed
        // positions 0 and 1 rely on.
        String sql = "select ParId, Wartosc from ParWartosc where ParId = :dParId";
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("dParId", parId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlParams, new TParWartUdrRowConverter(),
                releaseResourceAfterUse);
        }

    /**
     * Removes the single row matching both key values; a pair that matches nothing simply deletes
     * no rows.
     */
    public static void usunWartosc(ISqlDbResource resource, int parId, int wartosc, boolean releaseResourceAfterUse) throws ESqlDbException
        {
        String sql = "delete from ParWartosc where ParId = :dParId and Wartosc = :dWartosc";
        ArrayList paramsList = TSqlDbNamedFactory.createEmptyParamList();
        paramsList.add(TSqlDbNamedFactory.createParam("dParId", parId));
        paramsList.add(TSqlDbNamedFactory.createParam("dWartosc", wartosc));
        TSqlDbNamedFactory.write(resource, sql, paramsList, "", releaseResourceAfterUse);
        }

    /**
     * With doUpdate false it always inserts, with no existence check.
     */
    public void store(boolean doUpdate, ISqlDbResource dbResource, boolean releaseResourceAfterUse) throws ESqlDbException
        {
        try
            {
            if (doUpdate)
                {
                boolean insert = false;
                // This same list binds the existence query and, if the row exists, the update, so
                // it must supply dParId and dWartosc.
                ArrayList paramsList = prepareParams(true);
                String sql = "select ParId from " + tblName
                        + " where ParId = :dParId and Wartosc = :dWartosc";
                // A null ParId cannot match a stored row, so the lookup is skipped and an insert
                // is chosen. For example, ParId 5 and Wartosc 3 with a matching row gives an
                // update, and with no match gives an insert.
                if (this.getParId() != null)
                    {
                    Object udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sql, paramsList, null, false);
                    insert = udr == null;
                    }
                else
                    {
                    insert = true;
                    }
                if (!insert)
                    {
                    sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    // Inner writes pass false for release so the resource stays open until the
                    // finally block, which releases it at most once.
                    TSqlDbNamedFactory.write(dbResource, sql, paramsList, "", false);
                    }
                else
                    {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    // The insert needs its own list built with false instead of the update list.
                    paramsList = this.prepareParams(false);
                    TSqlDbNamedFactory.write(dbResource, sql, paramsList, "", false);
                    }
                }
            else
                {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                ArrayList paramsList = this.prepareParams(false);
                TSqlDbNamedFactory.write(dbResource, sql, paramsList, "", false);
                }
            // Reached only when the write did not throw, so a failed store leaves the change flag
            // set.
            super.clearChangeFlag();
            }
        finally
            {
            if (releaseResourceAfterUse)
                {
                dbResource.release();
                }
            }
        }

    @Override
    public Object clone()
        {
        Pcm72ParWartosc res = new Pcm72ParWartosc();
        // Copies this row's values into the new instance's field map rather than sharing this
        // object's map.
        super.copyTo(res.elements);
        return res;
        }

    private static class TParWartUdrRowConverter implements UdrRowConverter
        {
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap)
            {
            UdrColumnMap toRet = UdrFactory.createColumnMap();
            toRet.put("ParId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            toRet.put("Wartosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            return toRet;
            }

        @Override
        public Object[] convertRow(UdrColumnMap colMap, Object[] oldRow) throws UdrException
            {
            Object[] toRet = new Object[2];
            // ParId is normalised through getKeyIdAsInt, while Wartosc is passed on exactly as the
            // driver returned it.
            toRet[0] = UdrFactory.getKeyIdAsInt(oldRow[colMap.get("ParId").getColumnNumber()]);
            toRet[1] = oldRow[colMap.get("Wartosc").getColumnNumber()];
            return toRet;
            }
        }
    }
