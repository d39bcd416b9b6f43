package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.Iterator;
import pl.com.galnolix.pcm72db.Pcm72HarmCykl;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TKK1Db {

  /**
   * Tworzy bufor na obiekty "HarmCykl"
   */
  private class THarmWpisMultisetConverter extends TMultisetRowConverter {
    private UdrRowConverter.UdrColumnMap locOutMap = null;
    private int locSklepId = -1;
    private ISqlDbResource locDbRes = null;
    private int harmCyklColNum = -1;

    public THarmWpisMultisetConverter(int locSklepId, ISqlDbResource locDbRes) {
      this.locSklepId = locSklepId;
      this.locDbRes = locDbRes;
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
      locOutMap = super.convertColumnMap(map);

      // The HarmCykl column is declared only when that table exists; convertRow checks the same
      // condition before filling it, so map and row widths stay in step.
      if (Pcm72HarmCykl.isExistsTable()) {
        int maxColNum = -1;
        for (Iterator iterator = locOutMap.iterator(); iterator.hasNext();) {
          String colName = (String) iterator.next();
          UdrRowConverter.UdrColumnMapItem item = locOutMap.get(colName);
          if (item.getColumnNumber() > maxColNum) {
            maxColNum = item.getColumnNumber();
          }
        }
        // The new column takes the first free number, e.g. columns 0..7 give HarmCykl number 8.
        harmCyklColNum = maxColNum + 1; // kolejna kolumna

        locOutMap.put("HarmCykl", new TUdrColumnMapItem(harmCyklColNum,
                UdrStruct.FieldType.TABLE)); // dodajemy kolumne z harmonogramem
      }

      return locOutMap;
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
      // przekopiuj wg wartosci wejsciowych
      Object[] outRow = super.convertRow(map, row);
      // sprawdz opcje harmonogramu
      String opcje = "";
      // A null Opcje counts as empty, so the row is dropped below because it has no "N".
      if (outRow[locOutMap.get("Opcje").getColumnNumber()] != null) {
        opcje = outRow[locOutMap.get("Opcje").getColumnNumber()].toString().toUpperCase();
      }
      // The check is case-insensitive because opcje was upper-cased; only rows whose options
      // contain "N" are kept.
      if (!opcje.contains("N")) {
        return null; // harmonogram nieaktywny
      }
      // ZnaczenieHarm is read from the input row and map, not the converted one. A value of 0
      // drops the row, while null or a missing column leaves it active.
      if (map.containsKey("ZnaczenieHarm")) {
        if (row[map.get("ZnaczenieHarm").getColumnNumber()] != null
                && ((Integer) row[map.get("ZnaczenieHarm").getColumnNumber()]) == 0) {
          return null; // harmonogram nieaktywny
        }
      }
      // Each store entry is scanned until the first path containing locSklepId; only that match
      // loads the cycles, and both loops then stop.
      UdrTable table = (UdrTable) outRow[locOutMap.get("Sklepy").getColumnNumber()];
      boolean istnieje = false;
      for (int sklepIdx = 0; sklepIdx < table.getCount(); sklepIdx++) {
        UdrStruct tabRow = (UdrStruct) table.getValue(sklepIdx);
        String[] sciezka = tabRow.getFieldStringValue("Sciezka").split("[;]");
        for (int sciezkaIdx = 0; sciezkaIdx < sciezka.length; sciezkaIdx++) {
          // Sciezka holds store ids separated by ';'. Blank pieces are skipped, and any
          // non-numeric piece makes parseInt throw, which aborts conversion of the row.
          if (sciezka[sciezkaIdx].trim().length() > 0 && Integer.parseInt(sciezka[sciezkaIdx]) == locSklepId) {
            istnieje = true;
            // wymien i wstaw nowa kolumne
            if (Pcm72HarmCykl.isExistsTable()) {
              try {
                // The output row is widened by exactly one slot, so harmCyklColNum must equal the
                // old row length; it does because convertColumnMap places it just after the
                // highest mapped column.
                Object[] newOutRow = new Object[outRow.length + 1];
                for (int i = 0; i < outRow.length; i++) {
                  newOutRow[i] = outRow[i];
                }
                TBaseUdrTable cyklWys = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                int keyIdAsInt = UdrFactory.getKeyIdAsInt(outRow[locOutMap.get("HarmId").getColumnNumber()]);

                // HarmId comes from the row itself, so the query reads only the cycle entries for
                // this one schedule.
                String sql = "select * from HarmCykl where HarmId = " + Integer.toString(keyIdAsInt);
                ISqlDbResource dbRes = locDbRes;
                UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(
                        dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
                while (iter.next()) {
                  cyklWys.addElement(iter.getCurrentValue());
                }
                iter.close();
                newOutRow[harmCyklColNum] = cyklWys;
                outRow = newOutRow;
              } catch (Throwable ex) {
                // Any failure while reading cycles, including runtime errors, reaches the caller
                // as UdrException with the cause kept.
                throw new UdrException("Blad podczas odczytu HarmCykl: " + ex.getMessage(), ex);
              }
            }
            break;
          }
        }
        if (istnieje) {
          break;
        }
      }

      // Rows whose store paths never mention locSklepId are filtered out by returning null.
      if (!istnieje) {
        return null; // harmonogram nie dla danego sklepu
      }
      return outRow;
    }
  }

  /**
   * Pairs a link with the store id it belongs to.
   */
  private class TLocZaleglePowiazanie { Pcm72Powiazanie locPow; Integer locSklepId;
    public TLocZaleglePowiazanie(Pcm72Powiazanie locPow, Integer locSklepId) {
      this.locPow = locPow;
      this.locSklepId = locSklepId;
    }
  }

    /**
   * Tworzy bufor dla regul rabatowych (dla przynaleznych artykulow)
   */
  private class TNoweRegulyRabatoweMultisetConverter extends TMultisetRowConverter {
    private UdrRowConverter.UdrColumnMap locOutMap = null;
    private ISqlDbResource locDbRes = null;
    private boolean locReadAll = false;

    public TNoweRegulyRabatoweMultisetConverter(ISqlDbResource locDbRes, boolean locReadAll) {
      this.locDbRes = locDbRes;
      this.locReadAll = locReadAll;
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
      locOutMap = super.convertColumnMap(map);

      int maxColNum = super.getMaxColNum(locOutMap);
      maxColNum = maxColNum + 1;
      locOutMap.put("RegulaTowar", TSqlDbNamedFactory.createColumnMapItem(maxColNum,
              UdrStruct.FieldType.TABLE)); // dodajemy kolumne regulyTowary

      return locOutMap;
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
      try {
        // przekopiuj wg wartosci wejsciowych
        Object[] outRow = super.convertRow(map, row);

        // The extra slot matches the RegulaTowar column added in convertColumnMap at the maximum
        // column number plus one.
        Object[] newOutRow = new Object[outRow.length+1];
        for (int i = 0; i < outRow.length; i++) {
          newOutRow[i] = outRow[i];
        }
        outRow = newOutRow;
        int keyIdAsInt = 0;
        if (outRow[locOutMap.get("IloscTowarow").getColumnNumber()] != null) {
          keyIdAsInt = UdrFactory.getKeyIdAsInt(outRow[locOutMap.get("IloscTowarow").getColumnNumber()]);
        }
        TBaseUdrTable regulyWartosci = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // Linked articles are loaded only when the rule has 1 to 99 of them, or when locReadAll
        // forces it. Otherwise RegulaTowar stays an empty table, not null.
        if ((keyIdAsInt > 0 && keyIdAsInt < 100) || locReadAll) {
          // mniej niz 100 artykulow przynaleznych albo odczyt wszystkich
          String sql = "select * from RegulaTowar where RegulaId = :dRegulaId order by TowId";
          ISqlDbResource dbRes = locDbRes;
          // keyIdAsInt is reused here: it now holds RegulaId, not the article count tested above.
          keyIdAsInt = UdrFactory.getKeyIdAsInt(outRow[locOutMap.get("RegulaId").getColumnNumber()]);
          ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
          params.add(TSqlDbNamedFactory.createParam("dRegulaId", keyIdAsInt));
          UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(
                  dbRes, sql, params, null, false);
          while (iter.next()) {
            regulyWartosci.addElement(iter.getCurrentValue());
          }
          iter.close();
        }
        outRow[locOutMap.get("RegulaTowar").getColumnNumber()] = regulyWartosci;
        return outRow;
      } catch (Throwable e) {
        // Every failure in conversion is rethrown as UdrException with the original message and
        // cause.
        throw new UdrException(e.getMessage(), e);
      }
    }
  }

  private class SklepKontrDaneCentralne {
    String centrKodKarty = "";
    String centrNazwa = "";
    String centrUlica = "";
    String centrKod = "";
    String centrMiasto = "";
    String centrNip = "";
    int centrKontrId = -1;
    ArrayList<String> centrKartyLoj = new ArrayList<String>();
  }


  private class TRecMapaSklepow {
    Pcm72Sklep sklep; Pcm72Kontrahent kontr;
  }
}
