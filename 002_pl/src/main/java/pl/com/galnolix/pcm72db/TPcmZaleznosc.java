/*
 * Maintains the Zaleznosc table, which links a DokId to a PoprzedniDokId. Writes go through a
 * Pcm72Zaleznosc object and deletes through TSqlDbFactory.write. Reads can follow a link backwards
 * (PoprzedniDokId of a DokId), forwards (DokId of a PoprzedniDokId) or list TypDok of all
 * following documents. Private helpers build SQL text with one positional ? parameter, filled
 * through createParam(1, ...). In each public method the boolean flag controls whether the
 * ISqlDbResource is released when the call ends, so one resource can be shared across several
 * calls when it is false.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;

public class TPcmZaleznosc 
{

    /**
     * Creates one link row through Pcm72Zaleznosc.store, passing in_commit_sql_resource on to
     * store as well as using it to release the resource. No step changes return_value, so the
     * method returns -1.
     */
    static public int writeZaleznosc(int in_dokid, int in_PoprzedniDokid, ISqlDbResource in_sql_resource, boolean in_commit_sql_resource) throws UdrException, ESqlDbException 
    {
        int return_value = -1;

        try {
            Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
            zaleznosc.setDokId(in_dokid);
            zaleznosc.setPoprzedniDokId(in_PoprzedniDokid);
            zaleznosc.store(true, in_sql_resource, in_commit_sql_resource);
        } finally 
        {
            if (in_commit_sql_resource) 
            {
                in_sql_resource.release();
            }
        }
        
        return return_value;
    }
    
    /**
     * Removes every link row whose DokId matches, not only one.
     */
    static private String delete() 
    {
        StringBuilder return_value = new StringBuilder("");
        return_value.append("DELETE FROM Zaleznosc ");
        return_value.append("WHERE  DokId= ? ");
        return return_value.toString();
    }
    
    /**
     * MAX collapses several links of one DokId into a single row holding the highest
     * PoprzedniDokId.
     */
    static private String readByDokid() 
    {
        StringBuilder return_value = new StringBuilder("");
        return_value.append("SELECT MAX(PoprzedniDokId) as Id ");
        return_value.append("FROM Zaleznosc ");
        return_value.append("WHERE  DokId= ?");
        return return_value.toString();
    }

    /**
     * The reverse lookup: the highest DokId that names the given document as its predecessor.
     */
    static private String readByPoprzedniDokid() 
    {
        StringBuilder return_value = new StringBuilder("");
        return_value.append("SELECT MAX(DokId) as Id ");
        return_value.append("FROM Zaleznosc ");
        return_value.append("WHERE  PoprzedniDokId= ?");
        return return_value.toString();
    }
    
    /**
     * Returns one row per link, joined with dok so the TypDok of each following document comes
     * along.
     */
    static private String readTypDokByPoprzedniDokid() 
    {
        StringBuilder return_value = new StringBuilder("");
        return_value.append("SELECT Zaleznosc.Dokid,Dok.TypDok ");
        return_value.append("FROM Zaleznosc ");
        return_value.append("JOIN dok ON Zaleznosc.Dokid=Dok.dokid ");
        return_value.append("WHERE Zaleznosc.PoprzedniDokId= ?");
        return return_value.toString();
    }
    
    
    /**
     * Releasing is left to TSqlDbFactory.write through the flag, so no finally block is needed
     * here.
     */
    static public void deleteZaleznosc(int in_dok_id,ISqlDbResource in_sql_resource, boolean in_return_sql_resource)throws UdrException, ESqlDbException
    {
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1,in_dok_id));

        TSqlDbFactory.write(in_sql_resource, delete(), params, "",in_return_sql_resource);
    }

    
    static public Integer readPoprzedniDokId(int aDokId, ISqlDbResource in_sql_resource, boolean in_return_sql_resource) throws ESqlDbException 
    {
        Integer return_value = null;

        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, aDokId));
        try 
        {
            // False is passed so the read does not release the resource itself; release is handled
            // once in the finally block below.
            final UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(in_sql_resource, readByDokid(), params, TSqlDbFactory.createOneIntUdrRowConverter("id", "id"), false);
            try
            {
            // The loop stops at the first non-null value. With MAX there is at most one row
            // anyway.
            while (it.next() && return_value == null) 
            {
                return_value = it.getCurrentValue().getFieldIntegerValue("id");
            }
            } finally
            {
                // Closing in its own finally frees the iterator even when reading a value throws.
                it.close();
            }
            // A stored 0 is treated as no predecessor. For example, if MAX yields 0, the caller
            // receives null, the same as when nothing is found.
            if (return_value != null && return_value == 0)
               { return_value = null;}
        } catch (UdrException e) 
        {
            // The UdrException is wrapped with its own message, so callers only deal with
            // ESqlDbException.
            throw new ESqlDbException(e.getMessage(), e);
        } finally 
        {
            if (in_return_sql_resource) 
            {
                in_sql_resource.release();
            }
        }
        return return_value;
    }
    
    /**
     * Mirrors readPoprzedniDokId in the other direction, but a result of 0 is passed back as 0
     * rather than mapped to null.
     */
    static public Integer readDokId(int aPoprzedniDokId, ISqlDbResource in_sql_resource, boolean in_return_sql_resource) throws ESqlDbException 
    {
        Integer return_value = null;

        ArrayList params = TSqlDbFactory.createEmptyParamList();
        System.out.println(aPoprzedniDokId);
        params.add(TSqlDbFactory.createParam(1, aPoprzedniDokId));
        try 
        {
            final UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(in_sql_resource, readByPoprzedniDokid(), params, TSqlDbFactory.createOneIntUdrRowConverter("id", "id"), false);
            while (it.next() && return_value == null) 
            {
                return_value = it.getCurrentValue().getFieldIntegerValue("id");
            }
            it.close();
        } catch (UdrException e) 
        {
            throw new ESqlDbException(e.getMessage(), e);
        } finally 
        {
            if (in_return_sql_resource) 
            {
                in_sql_resource.release();
            }
        }
        return return_value;
    }
    
    
    /**
     * Collects the TypDok of every document whose link points to aPoprzedniDokId, one entry per
     * link row in the order the database returns them. If no rows match, the list comes back
     * empty.
     */
    static public ArrayList<Integer> readTypDokByPoprzedniDok(int aPoprzedniDokId, ISqlDbResource in_sql_resource, boolean in_return_sql_resource) throws ESqlDbException 
    {
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, aPoprzedniDokId));
        try 
        {
            // No row converter is passed, so the value is read below by the query's column name
            // TypDok.
            final UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(in_sql_resource, readTypDokByPoprzedniDokid(), params, null, false);
            while (it.next()) 
            {
              returnList.add(it.getCurrentValue().getFieldIntegerValue("TypDok").intValue());
            }
            
            if(it != null)
            {
               it.close();
            }
        } catch (UdrException e) 
        {
            throw new ESqlDbException(e.getMessage(), e);
        } finally 
        {
            if (in_return_sql_resource) 
            {
                in_sql_resource.release();
            }
        }
        return returnList;
    }
}
