/*
 * Inserts one Sesja row holding a user id, workstation name, application type and version through
 * named parameters, and returns the int result of the write call.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

public class TPcmSesja {
    
    public static int writeSesja(int uzId, String stanowisko, int typ,
            String wersja, String source, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try{
        String sql = "INSERT INTO Sesja (UzId,Stanowisko,TypAplikacji,Wersja)" +
                     " values(:UzId,:Stanowisko,:Typ,:Wersja)";
        ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("UzId",uzId));
        params.add(TSqlDbNamedFactory.createParam("Stanowisko",stanowisko));
        params.add(TSqlDbNamedFactory.createParam("Typ", typ));
        params.add(TSqlDbNamedFactory.createParam("Wersja", wersja));
        // The source tag and the release flag are passed straight to write. When release is true,
        // the finally block also releases the resource after write returns or throws.
        return TSqlDbNamedFactory.write(resource, sql, params, source,release);
        }finally{
            if(release){
                resource.release();
            }
        }
    }
}
