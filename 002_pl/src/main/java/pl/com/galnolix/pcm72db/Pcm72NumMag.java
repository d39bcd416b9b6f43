/*
 * Maps one row of the NumMag table, keyed by the pair TypNumeru and MagId, onto the field map
 * inherited from SqlDbTable, with typed getters and setters over it. Both constructors rebuild
 * that map through updateStructure. wczytaj turns a row read from the database into an instance,
 * or returns null. store writes the instance back, either as an upsert when asked to check for an
 * existing row or as a plain insert.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72NumMag extends SqlDbTable implements Cloneable {
  /**
   * Composite key, passed to prepareParams and prepareUpdateSql so that the existence check and
   * the update's where clause both match on these two columns.
   */
  private static String[] idFlds = new String[]{"TypNumeru","MagId"};
  private static String tblName = "NumMag";

  public Pcm72NumMag() {
    super();
    this.updateStructure(new TBasicUdrStruct());
  }

  public Pcm72NumMag(UdrStruct udr) {
    super();
    this.updateStructure(udr);
  }

  public void setTypNumeru(int aZm) {
    this.setInteger("TypNumeru", aZm);
  }
  public int getTypNumeru() {
    return this.getInteger("TypNumeru");
  }

  public void setMagId(int aZm) {
    this.setInteger("MagId", aZm);
  }
  public int getMagId() {
    return this.getInteger("MagId");
  }

  public void setLicznik(int aZm) {
    this.setInteger("Licznik", aZm);
  }
  public int getLicznik() {
    return this.getInteger("Licznik");
  }

  public void setFormat(String aZm) {
    this.setString("Format", aZm);
  }
  public String getFormat() {
    return this.getString("Format");
  }

  /**
   * Replaces the whole field map, then registers the four columns with values taken from udr; an
   * empty TBasicUdrStruct gives a blank row. The change flag is set at the end, so even a freshly
   * read row stays flagged until store clears it.
   */
  private void updateStructure(UdrStruct udr) {
    this.elements = new HashMap<>();

    this.putInteger("TypNumeru", udr);
    this.putInteger("MagId", udr);
    this.putInteger("Licznik", udr);
    this.putString("Format", udr);

    this.setChangeFlag();
  }

  /**
   * With checkExisting, a select by key decides between update and insert; without it an insert is
   * attempted. The change flag is cleared only after the write returns, so a failing write leaves
   * it set. The resource is released in finally whenever aZwolnijResource is true, even on error.
   */
  public void store(final boolean checkExisting, final ISqlDbResource aPobierzResource, final boolean aZwolnijResource) throws ESqlDbException {
    try {
      if (checkExisting) {
        ArrayList params = this.prepareParams(true, idFlds);
        final String sprawdzSql = "select TypNumeru from " + tblName + " where TypNumeru = :dTypNumeru and MagId = :dMagId";
        // The existence read passes false so the resource stays open for the write that follows.
        boolean aktualizowac = (null != TSqlDbNamedFactory.readStructOrNullWithRowConv(aPobierzResource, sprawdzSql, params, null, false));
        if (aktualizowac)
          TSqlDbNamedFactory.write(aPobierzResource, this.prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
        else
          TSqlDbNamedFactory.write(aPobierzResource, this.prepareInsertSql(tblName, new String[] {}), this.prepareParams(false), "", false);
      } else {
        TSqlDbNamedFactory.write(aPobierzResource, this.prepareInsertSql(tblName, new String[] {}), this.prepareParams(false), "", false);
      }
      this.clearChangeFlag();
    } finally {
      if (aZwolnijResource) aPobierzResource.release();
    }
  }

  /**
   * Builds a blank instance and copies this object's values into its field map via copyTo.
   */
  public Object clone() {
    Pcm72NumMag clone = new Pcm72NumMag();
    this.copyTo(clone.elements);
    return clone;
  }

  /**
   * Returns null when no row has this TypNumeru and MagId pair; releasing the resource is left to
   * the read call through aZwolnijResource.
   */
  public static Pcm72NumMag wczytaj(ISqlDbResource aPobierzResource, int aTypNumeruId, int aMagId, final boolean aZwolnijResource) throws ESqlDbException {
    Pcm72NumMag wynik = null;
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

    final String sql = "select * from " + tblName + " where TypNumeru = :dTypNumeru and MagId = :dMagId";
    params.add(TSqlDbNamedFactory.createParam("dTypNumeru", aTypNumeruId));
    params.add(TSqlDbNamedFactory.createParam("dMagId", aMagId));

    UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aPobierzResource, sql, params, null, aZwolnijResource);
    if (struct != null)
      wynik = new Pcm72NumMag(struct);

    return wynik;
  }
}
