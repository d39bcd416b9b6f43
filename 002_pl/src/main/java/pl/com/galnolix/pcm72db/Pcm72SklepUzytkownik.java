/*
 * Maps one row of the SklepUzytkownik table onto the name-keyed field map inherited from
 * SqlDbTable, and writes it back with an insert or an update. checkOptionalFields reads the live
 * table's columns and sets static flags, shared by every instance, that record which optional
 * columns exist. Construction reads those flags to decide which fields enter the map, so the probe
 * has to run before instances are built; objects built earlier keep their narrower map. Accessors
 * for optional columns become no-ops or return fixed defaults when a flag is off, and store builds
 * its SQL from the fields the map holds.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72SklepUzytkownik extends SqlDbTable implements Cloneable  {


        /**
         * Each flag starts false and only checkOptionalFields sets it, always to true; nothing
         * resets it, so a later probe against a table without the column leaves an earlier true in
         * place.
         */
        private static boolean locIsFieldProfilId = false;
        private static boolean locIsFieldUzId = false;
        private static boolean locIsFieldOpiekun = false;
        private static boolean locIsFieldJezyk = false;
        private static boolean locIsFieldIdentPrepaid = false;
        private static boolean locIsFieldHasloPrepaid = false;
        private static boolean locIsFieldZmiana = false;
        private static boolean locIsFieldOstZmianaHasla = false;
        private static boolean locIsFieldWymusZmianeHasla = false;
        private static boolean locIsFieldRolaKasjera = false;
        private static boolean locIsFieldHaslo = false;

        /**
         * Key columns handed to the update builder in store; they match the two columns the
         * existence query filters on.
         */
        private String[] idFlds = {"SklepId", "SklepUzId"};
        /**
         * Used by the existence query and the insert, while the update call in store names the
         * table literally, so the two must stay in step.
         */
        private String tblName =  "SklepUzytkownik";

       /**
        * Compares each name in lower case, so only lower-case entries in the set from
        * readColumnListForTable can match. When releaseResource is true the resource is released
        * in finally, so this also happens after an error.
        */
       public static void checkOptionalFields( ISqlDbResource resource, boolean releaseResource )
       {
       try
          {
          HashSet<String> lColList = TSqlDbNamedFactory.readColumnListForTable( resource, "SklepUzytkownik", false );

          if( lColList.contains( "profilid".toLowerCase() ) )
             locIsFieldProfilId = true;
          if( lColList.contains( "uzid".toLowerCase() ) )
             locIsFieldUzId = true;          
          if( lColList.contains( "opiekun".toLowerCase() ) )
             locIsFieldOpiekun = true;
          if( lColList.contains( "jezyk".toLowerCase() ) )
             locIsFieldJezyk = true;
          if( lColList.contains( "identprepaid".toLowerCase() ) )
             locIsFieldIdentPrepaid = true;
          if( lColList.contains( "hasloprepaid".toLowerCase() ) )
             locIsFieldHasloPrepaid = true;
          if( lColList.contains( "uzid".toLowerCase() ) )
             locIsFieldUzId = true;
          if( lColList.contains( "zmiana".toLowerCase() ) )
             locIsFieldZmiana = true;
          if( lColList.contains( "ostzmianahasla".toLowerCase() ) )
             locIsFieldOstZmianaHasla = true;
          if( lColList.contains( "wymuszmianehasla".toLowerCase() ) )
             locIsFieldWymusZmianeHasla = true;
          if( lColList.contains( "rolakasjera".toLowerCase() ) )
             locIsFieldRolaKasjera = true;
          if( lColList.contains( "haslo".toLowerCase() ) )
             locIsFieldHaslo = true;


          }
          catch( ESqlDbException e )
          {
          // A failed probe is printed and not rethrown, so flags not yet set stay false and
          // callers carry on as if those columns were absent.
          e.printStackTrace();
          }
          finally
          {
             if( releaseResource )
                resource.release();
          };

       }



        /**
         * Starts from a blank TBasicUdrStruct, so the new record's fields take their values from
         * an empty struct, and optional fields are present only for flags already set.
         */
        public Pcm72SklepUzytkownik()
        {
        super();
        updateStructure(new TBasicUdrStruct());
        }

        /**
         * Takes the field values from udr, for example a row read from the database; which
         * optional fields are kept depends on the flags at this moment.
         */
        public Pcm72SklepUzytkownik(UdrStruct udr)
        {
        super();
        updateStructure(udr);
        }

        public void setSklepId( int value ) {
            setInteger("SklepId", value);
        }

        public int getSklepId() { return( getInteger( "SklepId" ) ); }

        public void setSklepUzId( int value ) {
            setInteger("SklepUzId", value);
        }

        public int getSklepUzId() { return( getInteger( "SklepUzId" ) ); }

        public void setIdentyfikator( String value ) {
            setString("Identyfikator", value);
        }

        public String getIdentyfikator() { return( getString( "Identyfikator" ) ); }

        public void setNazwisko( String value ) {
            setString("Nazwisko", value);
        }

        public String getNazwisko() { return( getString( "Nazwisko" ) ); }

        public void setAktywny( int value ) {
            setInteger("Aktywny", value);
        }

        public int getAktywny() { return( getInteger( "Aktywny" ) ); }

        public void setNrKasjera( int value ) {
            setInteger("NrKasjera", value);
        }

        public int getNrKasjera() { return( getInteger( "NrKasjera" ) ); }

        public void setRola( int value ) {
            setInteger("Rola", value);
        }

        public int getRola() { return( getInteger( "Rola" ) ); }

        public void setKodKasjera( String value ) {
            setString("KodKasjera", value);
        }

        public String getKodKasjera() { return( getString( "KodKasjera" ) ); }

        public void setNrSzuflady( int value ) {
            setInteger("NrSzuflady", value);
        }

        public int getNrSzuflady() { return( getInteger( "NrSzuflady" ) ); }



        /**
         * Setters for optional columns silently drop the value when the column is absent; the
         * value is lost, not kept for later.
         */
        public void setProfilId(Integer profilId) {
                 if( locIsFieldProfilId )
            setInteger( "ProfilId", profilId );
        }

        /**
         * Returns null when the column is absent, as the date getters do, while the string getters
         * return an empty string, so an absent column cannot be told apart from a stored null or
         * empty value.
         */
        public Integer getProfilId() {
             if( !locIsFieldProfilId ) return( null );      
             return( getInteger( "ProfilId" ) );
        }

        public void setOpiekun(Integer opiekun) {
                 if( locIsFieldOpiekun )
            setInteger( "Opiekun", opiekun );
        }

        public Integer getOpiekun() {
             if( !locIsFieldOpiekun ) return( null );      
             return( getInteger( "Opiekun" ) );
        }

        public void setJezyk(String jezyk) {
                 if( locIsFieldJezyk )
            setString( "Jezyk", jezyk );
        }

        public String getJezyk() {
             if( !locIsFieldJezyk ) return( "" );            
             return( getString( "Jezyk" ) );
        }

        public void setIdentPrepaid(String identPrepaid) {
                 if( locIsFieldIdentPrepaid )
            setString( "IdentPrepaid", identPrepaid );
        }

        public String getIdentPrepaid() {
             if( !locIsFieldIdentPrepaid ) return( "" );            
             return( getString( "IdentPrepaid" ) );
        }

        public void setHasloPrepaid(String hasloPrepaid) {
                 if( locIsFieldHasloPrepaid )
            setString( "HasloPrepaid", hasloPrepaid );
        }

        public String getHasloPrepaid() {
             if( !locIsFieldHasloPrepaid ) return( "" );            
             return( getString( "HasloPrepaid" ) );
        }

        public void setUzId(Integer uzId) {
                 if( locIsFieldUzId )
            setInteger( "UzId", uzId );
        }

        public Integer getUzId() {
             if( !locIsFieldUzId ) return( null );      
             return( getInteger( "UzId" ) );
        }

        public void setZmiana(IDateTime zmiana) {
                 if( locIsFieldZmiana )
            setDateTime( "Zmiana", zmiana );
        }

        public IDateTime getZmiana() {
             if( !locIsFieldZmiana ) return( null );        
        return( getDateTime( "Zmiana" ) );
    }

        public void setOstZmianaHasla(IDateTime ostZmianaHasla) {
                 if( locIsFieldOstZmianaHasla )
            setDateTime( "OstZmianaHasla", ostZmianaHasla );
        }

        public IDateTime getOstZmianaHasla() {
             if( !locIsFieldOstZmianaHasla ) return( null );        
        return( getDateTime( "OstZmianaHasla" ) );
    }

        public void setWymusZmianeHasla(IDateTime wymusZmianeHasla) {
                 if( locIsFieldWymusZmianeHasla )
            setDateTime( "WymusZmianeHasla", wymusZmianeHasla );
        }

        public IDateTime getWymusZmianeHasla() {
             if( !locIsFieldWymusZmianeHasla ) return( null );        
        return( getDateTime( "WymusZmianeHasla" ) );
    }

        public void setHaslo(String haslo) {
                 if( locIsFieldHaslo )
            setString( "Haslo", haslo );
        }

        public String getHaslo() {
             if( !locIsFieldHaslo ) return( "" );            
             return( getString( "Haslo" ) );
        }

        public void setRolaKasjera(Integer rolaKasjera) {
                 if( locIsFieldRolaKasjera )
            setInteger( "RolaKasjera", rolaKasjera );
        }

        public Integer getRolaKasjera() {
             if( !locIsFieldRolaKasjera ) return( null );      
             return( getInteger( "RolaKasjera" ) );
        }

        

        /**
         * Fixed columns use the two-argument put form and optional ones the three-argument form,
         * each reading its value from udr; the closing setChangeFlag leaves every newly built
         * object marked as changed.
         */
        private void updateStructure(UdrStruct udr)
        {
        // A new map means no field from an earlier structure survives this call.
        elements = new HashMap<>();

        putInteger( "SklepId", udr );
        putInteger( "SklepUzId", udr );
        putString( "Identyfikator", udr );
        putString( "Nazwisko", udr );
        putInteger( "Aktywny", udr );
        putInteger( "NrKasjera", udr );
        putInteger( "Rola", udr );
        putString( "KodKasjera", udr );
        putInteger( "NrSzuflady", udr );

        if( locIsFieldProfilId )
           putInteger( "ProfilId", udr, true );

        if( locIsFieldOpiekun )
           putInteger( "Opiekun", udr, true );

        if( locIsFieldJezyk )
           putString( "Jezyk", udr, true );

        if( locIsFieldIdentPrepaid )
           putString( "IdentPrepaid", udr, true );

        if( locIsFieldHasloPrepaid )
           putString( "HasloPrepaid", udr, true );

        if( locIsFieldUzId )
           putInteger( "UzId", udr, true );

        // WymusZmianeHasla is added below when its flag is set, so its setter and getter
        // work on a field present in the map.
        if( locIsFieldZmiana )
           putDateTime( "Zmiana", udr, true );

        if( locIsFieldOstZmianaHasla )
           putDateTime( "OstZmianaHasla", udr, true );

        if( locIsFieldWymusZmianeHasla )
           putDateTime( "WymusZmianeHasla", udr, true );

        if( locIsFieldHaslo )
           putString( "Haslo", udr, true );

        if( locIsFieldRolaKasjera )
           putInteger( "RolaKasjera", udr, true );



        super.setChangeFlag();
        }        

        /**
         * With onExistsUpdate it queries by SklepId and SklepUzId, then updates the found row or
         * inserts a new one; without it, it inserts directly. clearChangeFlag runs only after the
         * write returns, so an ESqlDbException leaves the object marked as changed.
         */
        public void store(final boolean onExistsUpdate, final ISqlDbResource resource, final boolean releaseResource ) throws ESqlDbException
        {
        try
           {
           // Zmiana goes into the list passed to the update and insert builders only when the
           // column exists; a table without it gets an empty list, so the name is never passed
           // against that schema.
           String[] firstExclude  = {"Zmiana"};

           if( !locIsFieldZmiana )
             firstExclude = new String[]{};

           if( onExistsUpdate )
           {

           // One list, built with true, serves both the existence query and the update that may
           // follow.
           ArrayList<ISqlDbStatementNamedParam> ps = this.prepareParams(true);

           String sql = "select SklepUzId from " + tblName +
             " where SklepId = :dSklepId and SklepUzId = :dSklepUzId";

           // Any returned row counts as an existing record; none of its values are read.
           boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, ps, null, false) != null;



           if( exists )
           {
              sql = this.prepareUpdateSql(true, "SklepUzytkownik", this.idFlds, firstExclude );
              TSqlDbNamedFactory.write(resource, sql, ps, "", false);

           }
           else
           {

           // The insert path builds its parameters again with false instead of reusing the list
           // from the query.
           ps = this.prepareParams(false);
              sql = this.prepareInsertSql(this.tblName, firstExclude );
              TSqlDbNamedFactory.write(resource, sql, ps, "", false );

          }


           }
               else
           {
              // No existence check on this path, so a key already in the table is left to the
              // database to accept or reject.
              ArrayList<ISqlDbStatementNamedParam> ps = this.prepareParams(false);

              String sql = this.prepareInsertSql(this.tblName, firstExclude);

              TSqlDbNamedFactory.write(resource, sql, ps, "", false );

           }

           clearChangeFlag();
           }
           finally
           {
           if( releaseResource )
              resource.release();
           }
        }

        /**
         * The clone comes from the no-argument constructor, and copyTo then fills its map with
         * this object's fields, so it carries the current values rather than the blank ones.
         */
        public Object clone() {
            Pcm72SklepUzytkownik obj = new Pcm72SklepUzytkownik();
            super.copyTo(obj.elements);

            return obj;
        }
    }
