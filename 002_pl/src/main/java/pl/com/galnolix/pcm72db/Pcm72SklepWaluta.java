/*
 * Maps one row of the SklepWaluta table onto SqlDbTable's field map and writes it back with an
 * insert or an update. checkOptionalFields sets static flags for three optional columns and, on
 * SQL Server, records whether SklepWalId is an identity column. The flags are shared by all
 * instances and should be set before objects are built, because the structure is chosen at
 * construction. store uses the identity flag to put an identity-insert statement in front of
 * inserts so that an explicit SklepWalId can be written.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepWaluta extends SqlDbTable {

        private static boolean locIsFieldUkrycNaKasie = false;
        private static boolean locIsFieldSkrot1 = false;
        private static boolean locIsFieldSkrot100 = false;

        /**
         * Starts true and only the SQL Server catalog query can clear it; on other engines it
         * stays true, but store reads it only together with an SQL Server engine check.
         */
        private static boolean locIsSklepWalIdIdentity = true;


        private String tableName = "SklepWaluta";
        private String[] idFlds = {"SklepId", "SklepWalId"};




       /**
        * Any Throwable is caught and printed, so a failure part-way leaves the remaining flags at
        * their earlier values and the identity flag at true.
        */
       public static void checkOptionalFields( ISqlDbResource resource, boolean releaseResource )
       {
       try
          {
          HashSet<String> lColList = TSqlDbNamedFactory.readColumnListForTable( resource, "SklepWaluta", false );

          if( lColList.contains( "ukrycnakasie".toLowerCase() ) )
             locIsFieldUkrycNaKasie = true;
          if( lColList.contains( "skrot1".toLowerCase() ) )
             locIsFieldSkrot1 = true;
          if( lColList.contains( "skrot100".toLowerCase() ) )
             locIsFieldSkrot100 = true;


          if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER )
          {
           // Table and column names are literals here and must match tableName and the key field
           // if either is renamed.
           String sql = "SELECT is_identity FROM sys.tables t INNER JOIN sys.columns c ON c.object_id = t.object_id WHERE t.name = 'SklepWaluta' AND c.name = 'SklepWalId'";

           UdrStruct res =  TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);

           if( res != null )
              {
                 // Only a present is_identity field whose string value is 0 clears the flag; no
                 // row, a missing field or any other value keeps SklepWalId treated as an identity
                 // column.
                 if( res.hasField("is_identity") )
                    if( res.getFieldStringValue("is_identity").equalsIgnoreCase("0") )
                       locIsSklepWalIdIdentity = false;
              }
          }

          }
          catch( Throwable e )
          {
          e.printStackTrace();
          }
          finally
          {
             if( releaseResource )
                resource.release();
          };

       }








    public Pcm72SklepWaluta()
    {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepWaluta(UdrStruct udr)
    {
        super();
        updateStructure(udr);
    }

    public void setSklepId( int value ) {
        setInteger("SklepId", value);
    }

    public int getSklepId() { return( getInteger( "SklepId" ) ); }

    public void setSklepWalId( int value ) {
        setInteger("SklepWalId", value);
    }

    public int getSklepWalId() { return( getInteger( "SklepWalId" ) ); }

    public void setWalId( Integer value ) {
        setInteger("WalId", value);
    }

    public Integer getWalId() { return( getInteger( "WalId" ) ); }

    public void setKod( String value ) {
        setString("Kod", value);
    }

    public String getKod() { return( getString( "Kod" ) ); }

    public void setNazwa( String value ) {
        setString("Nazwa", value);
    }

    public String getNazwa() { return( getString( "Nazwa" ) ); }

    public void setKurs( INumber value ) {
        setDecimal("Kurs", value);
    }

    public INumber getKurs() { return( getDecimal( "Kurs" ) ); }

    public void setZnaczenie( int value ) {
        setInteger("Znaczenie", value);
    }

    public int getZnaczenie() { return( getInteger( "Znaczenie" ) ); }

    public void setAtywny( int value ) {
        setInteger("Aktywny", value);
    }

    public int getAktywny() { return( getInteger( "Aktywny" ) ); }






    public void setUkrycNaKasie(Integer value) {
             if( !locIsFieldUkrycNaKasie )
                return;

        setInteger( "UkrycNaKasie", value );
    }

    /**
     * Returns 0, not null, when the column is absent, so an absent column reads the same as a
     * stored 0.
     */
    public Integer getUkrycNaKasie() {
         if( !locIsFieldUkrycNaKasie )
            return( 0 );

        return( getInteger( "UkrycNaKasie" ) );
    }

    public void setSkrot1(String value) {
             if( !locIsFieldSkrot1 )
                return;

        setString( "Skrot1", value );
    }

    public String getSkrot1() {
         if( !locIsFieldSkrot1 )
            return( "" );

        return( getString( "Skrot1" ) );
    }

    public void setSkrot100(String value) {
             if( !locIsFieldSkrot100 )
                return;

        setString( "Skrot100", value );
    }

    public String getSkrot100() {
         if( !locIsFieldSkrot100 )
            return( "" );

        return( getString( "Skrot100" ) );
    }



    /**
     * Adds the eight fixed columns and each optional column whose flag is set, reading values from
     * udr, and works on the existing elements map rather than creating a new one. UkrycNaKasie
     * uses the two-argument put while Skrot1 and Skrot100 use the three-argument form.
     */
    protected void updateStructure( UdrStruct udr ) {
        putInteger( "SklepId", udr );
        putInteger( "SklepWalId", udr );
        putInteger( "WalId", udr );
        putString( "Kod", udr );
        putString( "Nazwa", udr );
        putDecimal( "Kurs", udr );
        putInteger( "Znaczenie", udr );
        putInteger( "Aktywny", udr );

        if( locIsFieldUkrycNaKasie )
           putInteger( "UkrycNaKasie", udr );

        if( locIsFieldSkrot1 )
           putString( "Skrot1", udr, true );

        if( locIsFieldSkrot100 )
           putString( "Skrot100", udr, true );


        super.setChangeFlag();
    }

    /**
     * With onExistsUpdate it checks for a row by SklepId and SklepWalId first, otherwise it
     * inserts directly; both insert paths build the same SQL. Update and insert get an empty
     * fourth argument, so no field is named there.
     */
    public void store(final boolean onExistsUpdate, final ISqlDbResource resource, final boolean releaseResource ) throws ESqlDbException
    {
    try
       {

       if( onExistsUpdate )
       {

       // The query uses parameters built with false, and the update builds them again with true.
       ArrayList<ISqlDbStatementNamedParam> ps = this.prepareParams(false);

       String sql = "select SklepWalId from SklepWaluta" +
         " where SklepId = :dSklepId and SklepWalId = :dSklepWalId";

       boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, ps, null, false) != null;



       if( exists )
       {
          ps = this.prepareParams(true);
          sql = prepareUpdateSql( true, tableName, this.idFlds, new String[]{} ); // wszystko oprocz id
          TSqlDbNamedFactory.write(resource, sql, ps, "", false);
       }
       else
       {

           String technicalInsert = "";
           // On SQL Server an identity column refuses an explicit value unless IDENTITY_INSERT is
           // on, so when SklepWalId is identity the text from prepareIdentityInsert is put in
           // front of the insert and both go out in one write call.
           if( locIsSklepWalIdIdentity && resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER )
           {
               technicalInsert = this.prepareIdentityInsert( tableName, new String[]{"SklepWalId"}, true );
           }

       ps = this.prepareParams(false);
          sql = technicalInsert + this.prepareInsertSql( this.tableName, new String[]{} );
          TSqlDbNamedFactory.write(resource, sql, ps, "", false );

      }


       }
           else
       {
           String technicalInsert = "";



       ArrayList<ISqlDbStatementNamedParam> ps = this.prepareParams(false);

           // Same identity prefix rule as on the update-or-insert path.
           if( locIsSklepWalIdIdentity && resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER )
           {
               technicalInsert = this.prepareIdentityInsert( tableName, new String[]{"SklepWalId"}, true );
           }
           String sql = technicalInsert + this.prepareInsertSql( this.tableName, new String[]{} );

           TSqlDbNamedFactory.write(resource, sql, ps, "", false );

       }


       }
       finally
       {
       if( releaseResource )
          resource.release();
       }
    }
}
