package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reprezentuje rekord w tabeli SklepPozPar.
 */
public class Pcm72SklepPozPar extends SqlDbTable implements Cloneable {

  /**
   * Sprawdza czy w tabeli SklepPozPar są pola opcjonalne.
   *
   * @param ds Dataset DB
   * @param free Czy wykonać automatyczne zwolnienie kursora.
   */
  static public void checkOptionalFields(ISqlDbResource ds, boolean free) {
    // This uses the same static-flag scheme as SklepParagon. Call it before creating records. A
    // set flag is never reset, and errors are only printed.
    try {
      HashSet<String> colSet = TSqlDbNamedFactory.readColumnListForTable(ds, "SklepPozPar", false);
      // The column is matched in lower case.
      if (colSet.contains("grupagtu")) {
        locIsFieldGrupaGTU = true;
      }
    } catch (ESqlDbException ex) {
      ex.printStackTrace();
    } finally {
      if (free) {
        ds.release();
      }
    }
  }

  /**
   * Flaga informująca, czy w tabeli istnieje optionalnie nazwane pole.
   */
  static private boolean locIsFieldGrupaGTU = false;

  /**
   * Nazwy pól tworzących klucz.
   */
  private String[] idFlds = {"SklepId", "SklepParId", "Kolejnosc"};
  /**
   * Nazwa tabeli w bazie.
   */
  private String tblName = "SklepPozPar";

  /**
   * Konstruktor
   */
  public Pcm72SklepPozPar() {
    super();
    // The map is filled from an empty struct, with GrupaGTU included only if its flag is already
    // set.
    updateStructure(new TBasicUdrStruct());
  }

  /**
   * Konstruktor
   *
   * @param struct Struktura danych zawierająca treść rekordu tabeli.
   */
  public Pcm72SklepPozPar(UdrStruct struct) {
    super();
    updateStructure(struct);
  }

  // SklepId
  /**
   * Ustawia zawartość pola SklepId.
   *
   * @param _SklepId Nowa zawartość pola.
   */
  public void setSklepId(int _SklepId) {
    setInteger("SklepId", _SklepId);
  }

  /**
   * Odczyt zawartości pola SklepId.
   *
   * @return Zawartość pola SklepId.
   */
  public int getSklepId() {
    return getInteger("SklepId");
  }
  // SklepId

  // SklepParId
  /**
   * Ustawia zawartość pola SklepParId.
   *
   * @param _SklepParId Nowa zawartość pola.
   */
  public void setSklepParId(int _SklepParId) {
    setInteger("SklepParId", _SklepParId);
  }

  /**
   * Odczyt zawartości pola SklepParId.
   *
   * @return Zawartość pola SklepParId.
   */
  public int getSklepParId() {
    return getInteger("SklepParId");
  }
  // SklepParId

  // Kolejnosc
  /**
   * Ustawia zawartość pola Kolejnosc.
   *
   * @param _Kolejnosc Nowa zawartość pola.
   */
  public void setKolejnosc(int _Kolejnosc) {
    setInteger("Kolejnosc", _Kolejnosc);
  }

  /**
   * Odczyt zawartości pola Kolejnosc.
   *
   * @return Zawartość pola Kolejnosc.
   */
  public int getKolejnosc() {
    return getInteger("Kolejnosc");
  }
  // Kolejnosc
  // SklepTowId
  /**
   * Ustawia zawartość pola SklepTowId.
   *
   * @param _SklepTowId Nowa zawartość pola.
   */
  public void setSklepTowId(int _SklepTowId) {
    setInteger("SklepTowId", _SklepTowId);
  }

  /**
   * Odczyt zawartości pola SklepTowId.
   *
   * @return Zawartość pola SklepTowId.
   */
  public int getSklepTowId() {
    return getInteger("SklepTowId");
  }
  // SklepTowId
  // TypPozPar
  /**
   * Ustawia zawartość pola TypPozPar.
   *
   * @param _TypPozPar Nowa zawartość pola.
   */
  public void setTypPozPar(int _TypPozPar) {
    setInteger("TypPozPar", _TypPozPar);
  }

  /**
   * Odczyt zawartości pola TypPozPar.
   *
   * @return Zawartość pola TypPozPar.
   */
  public int getTypPozPar() {
    return getInteger("TypPozPar");
  }
  // TypPozPar
  // Stawka
  /**
   * Ustawia zawartość pola Stawka.
   *
   * @param _Stawka Nowa zawartość pola.
   */
  public void setStawka(int _Stawka) {
    setInteger("Stawka", _Stawka);
  }

  /**
   * Odczyt zawartości pola Stawka.
   *
   * @return Zawartość pola Stawka.
   */
  public int getStawka() {
    return getInteger("Stawka");
  }
  // Stawka
  // Ilosc
  /**
   * Ustawia zawartość pola Ilosc.
   *
   * @param _Ilosc Nowa zawartość pola.
   */
  public void setIlosc(INumber _Ilosc) {
    setDecimal("Ilosc", _Ilosc);
  }

  /**
   * Odczyt zawartości pola Ilosc.
   *
   * @return Zawartość pola Ilosc.
   */
  public INumber getIlosc() {
    return getDecimal("Ilosc");
  }
  // Ilosc
  // RabatKwot
  /**
   * Ustawia zawartość pola RabatKwot.
   *
   * @param _RabatKwot Nowa zawartość pola.
   */
  public void setRabatKwot(INumber _RabatKwot) {
    setDecimal("RabatKwot", _RabatKwot);
  }

  /**
   * Odczyt zawartości pola RabatKwot.
   *
   * @return Zawartość pola RabatKwot.
   */
  public INumber getRabatKwot() {
    return getDecimal("RabatKwot");
  }
  // RabatKwot
  // WartoscBrutto
  /**
   * Ustawia zawartość pola WartoscBrutto.
   *
   * @param _WartoscBrutto Nowa zawartość pola.
   */
  public void setWartoscBrutto(INumber _WartoscBrutto) {
    setDecimal("WartoscBrutto", _WartoscBrutto);
  }

  /**
   * Odczyt zawartości pola WartoscBrutto.
   *
   * @return Zawartość pola WartoscBrutto.
   */
  public INumber getWartoscBrutto() {
    return getDecimal("WartoscBrutto");
  }
  // WartoscBrutto
  // GrupaGTU (optional fields)
  /**
   * Ustawia zawartość pola GrupaGTU.
   *
   * @param _GrupaGTU Nowa zawartość pola.
   */
  public void setGrupaGTU(String _GrupaGTU) {
    // Without the column the value is dropped silently, and the getter below returns null.
    if (locIsFieldGrupaGTU) {
      setString("GrupaGTU", _GrupaGTU);
    }
  }

  /**
   * Odczyt zawartości pola GrupaGTU.
   *
   * @return Zawartość pola GrupaGTU.
   */
  public String getGrupaGTU() {
    if (!locIsFieldGrupaGTU) {
      return null;
    }
    return getString("GrupaGTU");
  }
  // GrupaGTU (optional fields)

  /**
   * Tworzy tabelę haszowa służąca przechowywaniu struktury rekordu tabeli
   * i wypełnia ja zawartościa struktury UdrStruct.
   *
   * @param struct Struktura zawierająca aktualną zawartość rekordu tabeli.
   */
  private void updateStructure(UdrStruct struct) {
    // This rebuilds the map from scratch, so values held before are lost. GrupaGTU is added only
    // if the flag was set before this record was built.
    elements = new HashMap<>();
    putInteger("SklepId", struct);

    putInteger("SklepParId", struct);

    putInteger("Kolejnosc", struct);

    putInteger("SklepTowId", struct);

    putInteger("TypPozPar", struct);

    putInteger("Stawka", struct);

    putDecimal("Ilosc", struct);

    putDecimal("RabatKwot", struct);

    putDecimal("WartoscBrutto", struct);

    if (locIsFieldGrupaGTU) {
      putString("GrupaGTU", struct, true);
    }

    // The record counts as changed from construction until store clears the flag.
    super.setChangeFlag();
  }

  /**
   * Wczytuje pozycje paragonu.
   *
   * @param ds Dataset DB
   * @param sklepId Identyfikator sklepu.
   * @param sklepParId Identyfikator paragonu.
   * @param free Czy zwolnić dataset.
   * @return Iterator po numerach kolejnych pozycji paragonu.
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static UdrClosableIterator wczytajPozycje(ISqlDbResource ds, int sklepId, int sklepParId, boolean free)
      throws ESqlDbException {

    StringBuilder sb = new StringBuilder();
    // Only Kolejnosc is selected, so each row the iterator yields holds just the position number,
    // not the full position.
    sb.append("select Kolejnosc from SklepPozPar");
    sb.append(" where SklepId = :dSklepId and SklepParId = :dSklepParId");

    ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
    plist.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
    plist.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));

    // The free flag is passed on with the query rather than handled here. The returned iterator is
    // closable, and the caller closes it when done.
    return TSqlDbNamedFactory.readIteratorWithRowConv(ds, sb.toString(), plist, null, free);
  }

  /**
   * Usuwa pojedynczą pozycję paragonu.
   *
   * @param ds Dataset DB
   * @param sklepId Identyfikator sklepu.
   * @param sklepParId Identyfikator paragonu.
   * @param kolejnosc Numer kolejny pozycji.
   * @param free Czy zwolnić dataset.
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static void usunPozycje(ISqlDbResource ds, int sklepId, int sklepParId, int kolejnosc, boolean free)
      throws ESqlDbException {

    StringBuilder sb = new StringBuilder();
    sb.append("delete from SklepPozPar");
    // The delete matches all three fields listed in idFlds.
    sb.append(" where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc");

    ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
    plist.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
    plist.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
    plist.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

    String sql = sb.toString();
    TSqlDbNamedFactory.write(ds, sql, plist, "", free);
  }

  /**
   * Usuwa wszystkie pozycje paragonu.
   *
   * @param ds Dataset DB
   * @param sklepId Identyfikator sklepu.
   * @param sklepParId Identyfikator paragonu.
   * @param free Czy zwolnić dataset.
   * @throws ESqlDbException Błąd w instrukcji lub bazy danych.
   */
  public static void usunWszystkoDlaParagonu(ISqlDbResource ds, int sklepId, int sklepParId, boolean free) throws ESqlDbException {

    StringBuilder sb = new StringBuilder();
    sb.append("delete from SklepPozPar");
    // The delete matches on SklepId and SklepParId only, so every position of the receipt is
    // removed whatever its Kolejnosc.
    sb.append(" where SklepId = :dSklepId and SklepParId = :dSklepParId");

    ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
    plist.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
    plist.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));

    String sql = sb.toString();
    TSqlDbNamedFactory.write(ds, sql, plist, "", free);
  }

  /**
   * Zapisuje aktualne dane rekordu do bazy danych.
   *
   * @param update Wykonać modyfikowanie rekordu lub insert, jezeli rekord nie
   * istnieje.
   * @param ds Dataset DB.
   * @param free Czy ds ma zostać zwolniony.
   *
   * @throws ESqlDbException Błąd w instrukcji SQL lub nie stwierdzono rekordu
   * do uaktualnienia
   */
  public void store(boolean update, ISqlDbResource ds, boolean free) throws ESqlDbException {
    try {
      // The list is empty, so no column is passed as excluded to the update or insert builders,
      // unlike SklepParagon, which lists Zmiana.
      String[] unused = new String[]{};
      if (update) {
        boolean existRec = false;
        // The existence query below also uses :dKolejnosc, so the parameters from
        // prepareParams(true) must include the third key field as well.
        ArrayList plist = prepareParams(true);

        StringBuilder sb = new StringBuilder();
        sb.append("select SklepParId from ").append(tblName).append(" where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc");
        if (TSqlDbNamedFactory.readStructOrNullWithRowConv(ds, sb.toString(), plist, null, false) != null) {
          existRec = true;
        }
        // Unlike SklepParagon.store, this method does not report whether an update or an insert
        // ran.
        if (existRec) {
          String sql = prepareUpdateSql(true, tblName, idFlds, unused);
          TSqlDbNamedFactory.write(ds, sql, plist, "", false);
        } else {
          String sql = prepareInsertSql(tblName, unused);
          ArrayList newPlist = prepareParams(false);
          TSqlDbNamedFactory.write(ds, sql, newPlist, "", false);
        }

      } else {
        String sql = prepareInsertSql(tblName, unused);
        ArrayList newPlist = prepareParams(false);
        TSqlDbNamedFactory.write(ds, sql, newPlist, "", false);
      }
      // This line is reached only after a write that did not throw. On failure the change flag
      // stays set, and the resource is still released below when free is set.
      clearChangeFlag();
    } finally {
      if (free) {
        ds.release();
      }
    }
  }

  /**
   * Tworzenie łącznej płytkiej kopii obiektu.
   *
   * @return Referencja do płytkiej kopii obiektu.
   */
  @Override
  public Object clone() {
    Pcm72SklepPozPar s = new Pcm72SklepPozPar();
    // Optional keys in the copy follow the flag current at clone time, not the one in force when
    // this record was built.
    super.copyTo(s.elements);
    return s;
  }

}
