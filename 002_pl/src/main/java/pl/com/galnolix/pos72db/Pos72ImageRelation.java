package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Powiązanie obrazka z obiektem
 * <br>
 * Tabela bazodanowa <code><b>ImageRelation</b></code> rekord danych.
 * Klucze identyfikacyjne:<br>
 * <code>ImageRelationId</code>
 */
public class Pos72ImageRelation extends SqlDbTable implements Cloneable {

    /**
     * Finds the ImageRelationId that links ImageId to the object RelationId of type RelationType.
     * Returns null when no row matches; if several rows match, which one is read depends on
     * readStructOrNull.
     */
    public static Integer getImageRelationId(ISqlDbResource sqlDbResource, Integer ImageId, int RelationId, int RelationType) throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dImageId", ImageId));
        params.add(TSqlDbNamedFactory.createParam("dRelationId", RelationId));
        params.add(TSqlDbNamedFactory.createParam("dRelationType", RelationType));
        String sql = "SELECT ImageRelationId FROM ImageRelation WHERE ImageId = :dImageId AND RelationId=:dRelationId AND RelationType=:dRelationType";
        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithVertConv(sqlDbResource, sql, params, null, false);
        if (udrStruct != null) {
            return udrStruct.getFieldIntegerValue("ImageRelationId");
        }
        return null;
    }
    
    /**
     * Counts relations whose image has the given name, across every Image row with that name.
     * Returns 0 when no row is read at all.
     */
    public static Integer getImageRelationIdCounts(ISqlDbResource sqlDbResource, String name) throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();        
        params.add(TSqlDbNamedFactory.createParam("dName", name));
        // The count alias must match the field name read below, "count".
        String sql = "SELECT count(ImageId) as count FROM ImageRelation WHERE ImageId IN (SELECT imageId FROM Image WHERE Image.Name = :dName)";
        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithVertConv(sqlDbResource, sql, params, null, false);
        if (udrStruct != null) {
            return udrStruct.getFieldIntegerValue("count");
        }
        return 0;
    }    

    /**
     * Akcesor do pola (kolumny)
     * <code>ImageRelationId</code>
     * - klucz identykifikacyjny przypisania obrazka. 
     * 
     * @see #setImageRelationId(int) 
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>ImageRelationId</code>
     */
    int getImageRelationId() {
        return getInteger("ImageRelationId");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>ImageRelationId</code>
     * - klucz identykifikacyjny przypisania obrazka. 
     * 
     * @see #getImageRelationId() 
     * @param imageRelationId wartosc ustawiana
     */
    public void setImageRelationId(int imageRelationId) {
        setInteger("ImageRelationId", imageRelationId);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>ImageId</code>
     * - klucz tabeli Image
     * 
     * @see #setImageId(int) 
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>ImageId</code>
     */
    public int getImageId() {
        return getInteger("ImageId");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>ImageId</code>
     * - klucz tabeli Image
     * 
     * @see #getImageId() 
     * @param imageId wartosc ustawiana
     */
    public void setImageId(int imageId) {
        setInteger("ImageId", imageId);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>RelationId</code>
     * - id powiązanego obiektu
     *
     * @see #setRelationId(Integer)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>RelationId</code>
     */
    public int getRelationId() {
        return getInteger("RelationId");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>RelationId</code>
     * - id powiązanego obiektu
     *
     * @see #getRelationId()
     * @param relationId wartosc ustawiana
     */
    public void setRelationId(Integer relationId) {
        setInteger("RelationId", relationId);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>RelationType</code>
     * - typ powiązania
     *
     * @see #setRelationType(int)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>RelationType</code>
     */
    public int getRelationType() {
        return getInteger("RelationType");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>RelationType</code>
     * - typ powiązania
     *
     * @see #getRelationType()
     * @param relationType wartosc ustawiana
     */
    public void setRelationType(int relationType) {
        setInteger("RelationType", relationType);
    }

    private void updateStructure(UdrStruct udrStruct) {
        elements = new HashMap<>();
        // Only ImageRelationId is loaded without the false flag used for the other columns.
        putInteger("ImageRelationId", udrStruct);
        putInteger("ImageId", udrStruct, false);
        putInteger("RelationId", udrStruct, false);
        putInteger("RelationType", udrStruct, false);
        // Every rebuilt record starts flagged as changed, including rows just read from the
        // database.
        super.setChangeFlag();
    }

    @Override
    public Object clone() {
        // The copy holds the same field values under a new instance.
        Pos72ImageRelation result = new Pos72ImageRelation();
        super.copyTo(result.elements);
        return result;
    }
    /**
     * ImageRelationId is the identity key: it forms the update WHERE clause and is left out of
     * inserts.
     */
    private static String[] idFlds = new String[]{
        "ImageRelationId"
    };
    private String[] tsFlds = new String[]{
    };
    private static String tblName = "ImageRelation";

    public Pos72ImageRelation() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ImageRelation(UdrStruct data) {
        super();
        updateStructure(data);
    }

    /**
     * Saves this relation. With addIfNotFound it updates the row when ImageRelationId already
     * exists and inserts otherwise; without it, it always inserts. The resource is released in
     * finally only when closeResource is set.
     */
    public void store(boolean addIfNotFound, ISqlDbResource sqlDbResource, boolean closeResource) throws ESqlDbException {
        try {
            // Stays -1 unless an insert returned a generated key, which leaves the id untouched
            // after an update.
            int identity = -1;
            if (addIfNotFound) {
                ArrayList params = prepareParams(true);
                String sql = "select ImageRelationId from " + tblName + " where ImageRelationId = :dImageRelationId";
                boolean exists = false;
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sql, params, null, false) != null) {
                    exists = true;
                }

                if (exists) {
                    sql = prepareUpdateSql(true, tblName, idFlds, tsFlds);
                    // The same key parameters prepared for the existence check are reused for the
                    // update.
                    TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                    // Inserts skip ImageRelationId; the database supplies it, and it is returned
                    // here.
                    identity = TSqlDbNamedFactory.write(sqlDbResource, sql, prepareParams(false), sqlDbResource.getLastAddedIdSql(), false);
                }

            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                identity = TSqlDbNamedFactory.write(sqlDbResource, sql, prepareParams(false), sqlDbResource.getLastAddedIdSql(), false);
            }
            // The change flag is reset only once the write succeeds; if an exception is thrown the
            // record stays flagged.
            clearChangeFlag();
            if (identity != -1) {
                setImageRelationId(identity);
            }
        } finally {
            if (closeResource) {
                sqlDbResource.release();
            }
        }
    }
}
