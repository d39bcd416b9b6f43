package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Row of table Zasob keyed by Tabela, Id and Typ; Sciezka is the only non-key column mapped here.
 */
public class Pcm72Zasob extends SqlDbTable implements Cloneable
{
  /**
   * Key columns used for update WHERE clauses, for getIdAsHash and for the map keys in
   * wczytajZasoby; all three together identify one row.
   */
  private static String[] idFlds = {"Tabela","Id","Typ"};
  private String tblName = "Zasob";
  public static final int PCM_KOMPLET_KOD_TABELI = 1001;  
  public static final int PCM_HARMWPIS_KOD_TABELI = 1021;
  public static final int PCM_DRZEWKO_ASORTYMENTOW_KOD_TABELI = 1052;
  public static final int PCM_MPLATFORM_OPIS_REGUL_KOD_TABELI = 1120;
  public static final String PCM_DRZEWKO_ASORTYMENTOW_TYP_ZASOBU = "TREE_PARENT";
  public static final String PCM_CENTRWZID_TYP_ZASOBU = "CentrWzId";
  public static final String PCM_MPLATFORM_TYP_ZMIANA_TEKSTU = "Zmiana";
  public static final String PCM_MPLATFORM_TYP_OPIS_TEKSTU = "Opis_";
  
  public String getIdAsHash()
  {
    return getIdAsHash(idFlds);
  }

     
  /** Tworzy now¹ pust¹ strukturê danych. Po utworzeniu obiektu nale¿y przypisaæ do niego pola i
   * utrwaliæ strukturê w bazie danych poprzez metodê insert.
   */
  public Pcm72Zasob()
  {
    // The empty struct leaves every field null, so a new object has no key until the setters are
    // called.
    updateStructure(new TBasicUdrStruct());
  }
 
  /** Tworzy nowy obiekt struktury danych na podstawie modelu
   * @param aStruct dane dla nowego sk³adnika listy
   */
  public Pcm72Zasob(UdrStruct aStruct)
  {
    updateStructure(aStruct);
  }

  public void setTabela(Integer Tabela) {
    setInteger("Tabela", Tabela);
  }

  public Integer getTabela() {
    return getInteger("Tabela");
  }

  public void setId(Integer Id) {
    setInteger("Id", Id);
  }

  public Integer getId() {
    return getInteger("Id");
  }

  public void setTyp(String Typ) {
    setString("Typ", Typ);
  }

  public String getTyp() {
    return getString("Typ");
  }

  public void setSciezka(String Sciezka) {
    setString("Sciezka", Sciezka);
  }

  public String getSciezka() {
    return getString("Sciezka");
  }

  /** Inicjuje struktur
   * @param aStruct - dane do pól nowego obiektu
   */
  private void updateStructure(UdrStruct aStruct)
  {
    // Field set is rebuilt from scratch, so any column of aStruct not listed below is dropped.
    elements = new HashMap();

    putInteger("Tabela", aStruct);
    putInteger("Id", aStruct);
    putString("Typ", aStruct);
    putString("Sciezka", aStruct);
    // A freshly built object counts as changed until insert or store succeeds.
    super.setChangeFlag();
  }

  /** Dodaje rekord do bazy danych
   * @param aResource - kontekst po³¹czenia bazy danych, na którym nale¿y wykonaæ polecenie
   * @throws ESqlDbException b³¹d wykonywania polecenia SQL
   */
  public void insert(ISqlDbResource aResource)
    throws ESqlDbException
  {
    // Unlike store, insert never releases the resource and does not check for an existing row, so
    // a duplicate key fails in the database.
    TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
    // Cleared only after the write returns; if it throws, the object stays marked as changed.
    clearChangeFlag();
  }

  /** Dodaje lub zmienia rekord do bazy danych
   * @param aCheckExisting true - uaktualnia rekord istniej¹cy w bazie danych
   * @param aResource - kontekst po³¹czenia bazy danych, na którym nale¿y wykonaæ polecenie
   * @param aRelease true - po wykonaniu polecenia, zw¹lnij zasób
   * @throws ESqlDbException b³¹d wykonywania polecenia SQL
   */
  public void store(boolean aCheckExisting, ISqlDbResource aResource, boolean aRelease)
    throws ESqlDbException
  {
    try
    {
      if (aCheckExisting)
      {
        String sql;
        ArrayList params;

        // The same key parameters feed both the existence check and the update, so the key fields
        // must not change between them.
        params = prepareParams(true);
        sql = "select Id from "+tblName+" where Tabela = :dTabela and Id = :dId and Typ = :dTyp";
        // przy niepe³nym kluczu rekord jest zawsze dodawany
        if (getTabela() != null && getId() != null && getTyp() != null
            && TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, sql, params, null, false) != null)
        {
          TSqlDbNamedFactory.write(aResource, prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
        }
        else
        {
          // The insert uses fresh parameters built with false, unlike the update branch.
          TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);                 
        }
      }
      else
      {
        TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
      }
      clearChangeFlag();
    }
    finally
    {
      // Release runs even when a write throws, so the caller must not reuse aResource after
      // passing aRelease true.
      if (aRelease)
      {
        aResource.release();
      }
    }
  }

  /** usuwa rekord
   * @param aResource kontekst bazy danych, do którego odnosi siê wykonywane polecenie
   * @param aTabela identyfikator klucza g³ównego
   * @param aId identyfikator klucza g³ownego
   * @param aTyp identyfikator klucza g³ównego
   * @param aRelease true - po wykonaniu polecenia, zwolnij zasób
   * @throws ESqlDbException
   */
  public static void delete(ISqlDbResource aResource, int aTabela, int aId, String aTyp, boolean aRelease) throws ESqlDbException
  {
    // The key is given by parameters, not by an instance, so this can delete a row that was never
    // loaded.
    String sql = "delete from Zasob where Tabela=:dTabela and Typ=:dTyp and Id=:dId";
  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

    params.add(TSqlDbNamedFactory.createParam("dTabela", aTabela));
    params.add(TSqlDbNamedFactory.createParam("dId", aId));
    params.add(TSqlDbNamedFactory.createParam("dTyp", aTyp));
    TSqlDbNamedFactory.write(aResource, sql, params, "", aRelease);
  }

  /**
   * Usuwa wpisy z zasobu o zadanym prefixie
   * @param aResource
   * @param aTabela
   * @param aId
   * @param aTypPrefix - pocz¹tek nazwy typu zasobu
   * @param aRelease
   * @throws ESqlDbException
   */
  public static void deleteWithLike(ISqlDbResource aResource, int aTabela, int aId, String aTypPrefix, boolean aRelease) throws ESqlDbException
  {
    String sql = "DELETE FROM Zasob WHERE Tabela=:dTabela AND Typ LIKE :dTyp AND Id=:dId";

    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dTabela", aTabela));
    params.add(TSqlDbNamedFactory.createParam("dId", aId));
    // Appends the wildcard to the prefix; any % or _ already in aTypPrefix also acts as a
    // wildcard, and an empty prefix deletes every Typ for that Tabela and Id.
    params.add(TSqlDbNamedFactory.createParam("dTyp", aTypPrefix + "%"));

    TSqlDbNamedFactory.write(aResource, sql, params, "", aRelease);
  }

  /** otwiera rekord odczytany podanych identyfikatorów klucza g³ównego
   * @param aResource kontekst bazy danych, do którego odnosi siê wykonywane polecenie
   * @param aId identyfikator klucza g³ownego
   * @param aTabela identyfikator klucza g³ownego
   * @param aRelease true - po wykonaniu polecenia, zwolnij zasób
   * @return null - jeli nie odczytano rekordu, w przeciwnym wypadku strukturê danych
   * @throws ESqlDbException
   */
  public static Pcm72Zasob wczytajZasob(ISqlDbResource aResource, int aId, int aTabela, boolean aRelease)
    throws ESqlDbException
  {
  String sql;
  ArrayList params;
  UdrStruct struct;
  Pcm72Zasob elem;

    elem = null;
    try
    {
      // Typ is not filtered, so when several types exist for Tabela and Id, which row comes back
      // depends on readStructOrNullWithRowConv.
      sql = "select * from Zasob where Tabela = :dTabela and Id = :dId";
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dId", aId));
      params.add(TSqlDbNamedFactory.createParam("dTabela", aTabela));
      struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, sql, params, null, false);
      if (struct != null)
      {
        elem = new Pcm72Zasob(struct);
      }
    }
    catch (Throwable ex)
    {
      // Every failure, including runtime errors, is rethrown as ESqlDbException with the original
      // as cause.
      throw new ESqlDbException(ex.getMessage(), ex);
    }
    finally
    {
      if (aRelease)
      {          
        aResource.release();
      }
    }
    return elem;
  }

  public static HashMap<String, Pcm72Zasob> wczytajZasoby(ISqlDbResource aResource, int aId, int aTabela, boolean aRelease)
    throws ESqlDbException
  {
    HashMap<String, Pcm72Zasob> result = new HashMap<String, Pcm72Zasob>();
    String sql;
    ArrayList params;
    UdrClosableIterator iterator;
    UdrStruct struct;
    Pcm72Zasob obj;

    try
    {
      sql = "select * from Zasob where Tabela = :dTabela and Id = :dId";
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dId", aId));
      params.add(TSqlDbNamedFactory.createParam("dTabela", aTabela));
      iterator = TSqlDbNamedFactory.readIteratorWithRowConv(aResource, sql, params, null, false);
      while (iterator.next())
      {
        struct = iterator.getCurrentValue();
        obj = new Pcm72Zasob(struct);
        // Keyed by the full three-part key, so each Typ of the same Tabela and Id gets its own
        // entry.
        result.put(obj.getIdAsHash(idFlds), obj);
      }
      // Not reached when iteration throws; only the optional release in finally runs then.
      iterator.close();
    }
    catch (Throwable ex)
    {
      throw new ESqlDbException(ex.getMessage(), ex);
    }
    finally
    {
      if (aRelease)
      {
        aResource.release();
      }
    }
    return result;
  }
  
  /**
   * Wczytuje z bazy pozycje w Zasobach dla danego typu i tabeli
   * @param aResource
   * @param aTyp
   * @param aTabela
   * @param aRelease
   * @return
   * @throws ESqlDbException
   */
  public static ArrayList<Pcm72Zasob> wczytajZasobyByTyp(ISqlDbResource aResource, String aTyp, int aTabela, boolean aRelease)
    throws ESqlDbException
  {
    ArrayList<Pcm72Zasob> result = new ArrayList<Pcm72Zasob>();
    String sql;
    ArrayList params;
    UdrClosableIterator iterator;
    UdrStruct struct;

    try
    {
      sql = "SELECT * FROM Zasob WHERE Tabela = :dTabela AND Typ = :dTyp";
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTyp", aTyp));
      params.add(TSqlDbNamedFactory.createParam("dTabela", aTabela));
      iterator = TSqlDbNamedFactory.readIteratorWithRowConv(aResource, sql, params, null, false);
      while (iterator.next())
      {
        struct = iterator.getCurrentValue();
        result.add(new Pcm72Zasob(struct));
      }
      iterator.close();
    }
    catch (Throwable ex)
    {
      throw new ESqlDbException(ex.getMessage(), ex);
    }
    finally
    {
      if (aRelease)
      {
        aResource.release();
      }
    }
    return result;
  }

  /**
   * Wczytuje z bazy pozycje w Zasobach dla danej tabeli, uporz¹dkowane wg typu i Id
   * @param aResource
   * @param aTabela
   * @param aRelease
   * @return
   * @throws ESqlDbException
   */
  public static ArrayList<Pcm72Zasob> wczytajZasobyByTabela(ISqlDbResource aResource, int aTabela, boolean aRelease)
    throws ESqlDbException
  {
    ArrayList<Pcm72Zasob> result = new ArrayList<Pcm72Zasob>();
    String sql;
    ArrayList params;
    UdrClosableIterator iterator;
    UdrStruct struct;

    try
    {
      // Ordered by Typ, then Id, so rows sharing a Typ come out grouped.
      sql = "select * from Zasob WHERE Tabela = :dTabela order by Typ, Id";
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTabela", aTabela));
      iterator = TSqlDbNamedFactory.readIteratorWithRowConv(aResource, sql, params, null, false);
      while (iterator.next())
      {
        struct = iterator.getCurrentValue();
        result.add(new Pcm72Zasob(struct));
      }
      iterator.close();
    }
    catch (Throwable ex)
    {
      throw new ESqlDbException(ex.getMessage(), ex);
    }
    finally
    {
      if (aRelease)
      {
        aResource.release();
      }
    }
    return result;
  }
  
  @Override
  public Object clone()
  {
    Pcm72Zasob res = new Pcm72Zasob();
    // Field values are copied into a fresh instance, so the clone starts marked as changed.
    super.copyTo(res.elements);
    return res;
  }
}
