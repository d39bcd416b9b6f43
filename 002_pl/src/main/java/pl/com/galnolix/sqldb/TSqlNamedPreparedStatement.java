package pl.com.galnolix.sqldb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

class TSqlNamedPreparedStatement implements ISqlDbStatement {
    private HashMap< String, ArrayList< Integer > > locMap = null;
    private String locSqlStatement = new String();
    private PreparedStatement locPreparedStmt = null;

    @Override
    public HashMap< String, ArrayList< Integer > > getParamsMap() {
        return locMap;
    }

    @Override
    public String getSqlStatement() {
        return locSqlStatement;
    }

    @Override
    public PreparedStatement getPreparedStatement(ISqlDbResource PConnection )
        throws SQLException, SqlDbOutOfResourcesException {
        // The statement is prepared on the first call and then reused; later calls ignore the
        // connection they are given.
        if ( locPreparedStmt == null ) {
            locPreparedStmt = PConnection.prepareStatement( locSqlStatement );
        }
        return locPreparedStmt;
    }

    /**
     * Rewrites each ":name" into "?" and maps the lower-cased name to its 1-based positions. For
     * example, "a=:X and b=:y or c=:x" becomes "a=? and b=? or c=?" with x->1,3 and y->2.
     */
    TSqlNamedPreparedStatement( String sql ) throws ESqlDbException {
        String name;
        int i, j, k, inx;
        StringBuffer sql1;

        locMap = new HashMap<>();
        locSqlStatement = new String( sql );
        inx = 1;
        // Each pass searches again from the start of the already rewritten text. This works
        // because replaced markers contain no ':', but a ':' inside a string literal is also
        // treated as a marker.
        i = locSqlStatement.indexOf( ":" );
        while ( i != -1 ) {

            // A name is the longest run of letters, digits and '_' after the colon, and j ends on
            // its last character.
            for ( j = -1, k = i + 1; k < locSqlStatement.length() && ( Character.isLetterOrDigit( locSqlStatement.charAt( k ) ) || locSqlStatement.charAt( k ) == '_' ); k++ ) {
                j = k;
            }

            // A ':' not followed by a name character, as in "::" or a trailing ':', is rejected.
            if ( j == -1 ) {
                throw new ESqlDbException( "Inproper use of ':' found at index: " + i + " in sql statement: " + sql );
            }

            name = locSqlStatement.substring( i + 1, j + 1 );
            sql1 = new StringBuffer( locSqlStatement );
            sql1.replace( i, j + 1, "?" );
            locSqlStatement = sql1.toString();

            // A repeated name adds its position to the name's list, so every place gets bound.
            locMap.computeIfAbsent( name.toLowerCase(), n -> new ArrayList<>() ).add( inx++ );
            i = locSqlStatement.indexOf( ":" );
        }
    }
}
