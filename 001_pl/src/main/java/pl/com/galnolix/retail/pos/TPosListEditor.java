package pl.com.galnolix.retail.pos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import pl.com.galnolix.appbasegui.ASimpleSelectableDataModel;
import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.Selection;
import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa implementująca edytor listy stanowisk lub urządzeń kasowych
 */
public class TPosListEditor implements IPosListEditor {
  
  /**
   * Holds only stations of the type chosen in the constructor. It is sorted by station number
   * after load, add and edit.
   */
  private ArrayList<IPos> posList;
  /**
   * Removed stations that already had a stored identifier, waiting to be deleted in acceptChanges.
   */
  private ArrayList<IPos> delPosList;
  private boolean locIsModified = false;
  private IPosListDataSource locPosMng = null;
  
  // mapa grup kasowych
  private PosGroupMap posGroupMap;
  /**
   * Upper limit on the number of stations, checked only when a new-station editor is created.
   */
  private int locMaxPosCount;
  private IPos.PosType selectType;
  /**
   * May be null. isProductGroupEditValid reports this, and the product-group methods use it
   * without checking.
   */
  private IProductGroupListEditor locPgEditor;
  
  /**
   * Konstruktor ładujący stanowiska kas z bazy danych
   * @param locPosMng Zrodło klas do odczytu kas
   * @param locMaxPosCount Maksymalna ilosć kas do ustawienia
   * @param selectType Wybór rodzaju kas
   * @param locPgEditor Wybór grup produktów do ustawienia
   * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy wczytywanie danych zakończy się niepowodzeniem
   */
  public TPosListEditor(IPosListDataSource locPosMng, int locMaxPosCount, IPos.PosType selectType,
      IProductGroupListEditor locPgEditor) throws PosPrinterInvalidParameterException {
    super();
    try {
      this.locMaxPosCount = locMaxPosCount;
      this.locPosMng = locPosMng;
      this.selectType = selectType;
      this.locPgEditor = locPgEditor;
      this.posList = new ArrayList<IPos>();
      ArrayList<IPos> locList1 = locPosMng.readPos(false);
      // Stations of other types are dropped, so the limit, the uniqueness checks and all indexes
      // apply only within the selected type.
      for (int i = 0; i < locList1.size(); i++)
        if (locList1.get(i).getPosType() == selectType)
          posList.add(locList1.get(i));
      // Group names are taken from storage once here. Later changes made in a group editor are not
      // seen by this map.
      posGroupMap = new PosGroupMap(createPosGroupNameMap(locPosMng));
      delPosList = new ArrayList<IPos>();
    } catch (PosListDsException e) {
      throw new PosPrinterInvalidParameterException("Błąd podczas odczytu z bazy listy stanowisk", e);
    }
    Collections.sort(posList, new PosComparator());
  }

  @Override
  public void dispose() {
    // Calls through to the product-group editor only when one was given.
    if (locPgEditor != null)
      locPgEditor.dispose();
  }
    
  /**
   * Pairs a group identifier with its name, so the map can answer lookups in either direction.
   */
  class PgParam {
    
    private UdrIdentifier pgid = null;
	  private String name = null;
	  
    PgParam(UdrIdentifier pgId, String name) {
      this.pgid = pgId;
      this.name = name;
    }
    
    String getName() {
      return name;
    }
    
    UdrIdentifier getpgId() {
      return pgid;
    }
  }
  
  class PosGroupMap implements IPosGroupMap {

    /**
     * Keyed by the string form of the group identifier, which is the same key used by
     * getPosGroupNameForId.
     */
    private HashMap<String, PgParam> posGroupMap;
    
    PosGroupMap(HashMap<String, PgParam> map) {
      posGroupMap = map;
    }
    
    /**
     * Metoda zwracająca tablice w której znajdują się nazwy wszystkich grup kas
     * @return Tablica z nazwami grup kas
     */
    @Override
    public String[] getAllPosGroupName() {
      // The names come out in HashMap iteration order, which is not sorted and is not guaranteed
      // to stay stable.
      ArrayList<String> locList = new ArrayList<String>();
      for (PgParam p : posGroupMap.values())
        locList.add(p.getName());
      String[] locTable = new String[locList.size()];
      locList.toArray(locTable);
      return locTable;
    }
    
    /**
     * Metoda zwracająca nazwę grupy kas o podanym identyfikatorze
     * @param pgid Identyfikator grupy kas
     * @return Nazwa grupy
     */
    @Override
    public String getPosGroupNameForId(UdrIdentifier pgid) {
      String result;
      // A null identifier means the station has no group, and an empty name is shown for it.
      if (pgid.isNull())
        return "";
      result = posGroupMap.get(pgid.toString()).getName();
      return result == null ? "" : result;
    }
    
    /**
     * Meotda zwracjaca identyfikator grupy kasowej pod podaną nazwą
     * @param groupName Nazwa grupy kas
     * @return Identyfikator grupy kas
     * @throws pl.com.galnolix.retail.pos.PosPrinterActionException Rzucana gdy nie znajdziemy grupy pod podaną nazwą
     */
    @Override
    public UdrIdentifier getPodGroupIdForName(String groupName) throws PosPrinterActionException {
      for (PgParam i : posGroupMap.values()) {
        // The name match here is exact and case-sensitive, unlike the case-insensitive checks on
        // group names in the group editor.
        if (i.getName().equals(groupName))
          return i.getpgId();
      }
      throw new PosPrinterActionException("Nie znalezionio identyfikatora grupy kas");
    }
    
    /**
     * Metoda zwracająca identyfikator pierwszej grupy kasowej
     * @return Identyfikator pierwszej grupy kasowej lub pusty identyfikator, gdy nie ma żadnej grupy
     */
    @Override
    public UdrIdentifier getFirstPosGroupId() {
      UdrIdentifier result = null;
      // "First" is whichever entry the HashMap yields first, not the first by name. With no groups
      // at all, a null identifier is returned.
      Iterator<PgParam> i = posGroupMap.values().iterator();
      if (i.hasNext())
        result = i.next().getpgId();
      else
        result = UdrFactory.createNullIdentifier();
      return result;
    }
  }
    
  /**
   * Metoda zwracajaca mapę grup kas
   * @param locMng Źródło danych do zwróceniu mapy
   * @return Zwracana mapa grup kasowych
   * @throws pl.com.galnolix.retail.pos.PosListDsException Rzucana gdy wystąpił problem podczas odczytu grup kas z bazy
   */
  private HashMap<String, PgParam> createPosGroupNameMap(IPosListDataSource locMng) throws PosListDsException {
    HashMap<String, PgParam> result = new HashMap<String, PgParam>();
    ArrayList<IPosGroup> list = locMng.readPosGroup(true);
    for (IPosGroup i : list)
      result.put(i.getPosGroupId().toString(), new PgParam(i.getPosGroupId(), i.getName()));
    return result;
  }

  /**
   * Metoda zapisująca w bazie wszystkie zmiany wykonne na konfiguracji w edytorze
   * @throws pl.com.galnolix.retail.pos.PosPrinterActionException Rzucana w przypadku niepowodzenia podczas zapisu listy kas
   */
  @Override
  public void acceptChanges() throws PosPrinterActionException, EPosNameConflict {
    // Deletes run before writes. A failure throws at once, so some changes may already be stored
    // and others skipped.
    for (int i = 0; i < delPosList.size(); i++) {
      try {
        // Label scales are never deleted or written through this data source, but they are still
        // counted as processed and still mark the editor as modified.
        if (delPosList.get(i).getPosType() != IPos.PosType.LabelScale)
          locPosMng.deletePos(delPosList.get(i).getId());
      } catch (PosListDsException e) {
        throw new PosPrinterActionException("Bład podczas usuwania stanowiska " + delPosList.get(i).getName(), e);
      }
      locIsModified = true;
    }
    // Every station of the selected type still in the list is written, whether or not it changed.
    for (int i = 0; i < posList.size(); i++) {
      try {
        if (posList.get(i).getPosType() != IPos.PosType.LabelScale)
          locPosMng.writePos(posList.get(i));
        locIsModified = true;
      } catch (PosListDsException e) {
        throw new PosPrinterActionException("Błąd podczas zapisu listy kas do bazy", e);
      }
    }
  }

  /**
   * Metoda służąca do cofnięcia wysztkich zmian wprowadzonych w edytorze
   */  
  @Override
  public void cancelChanges() {
    locIsModified = false;
  }

  /**
   * Metoda pomocnicza do tworzenia edytora listy logicznych nowej kasy
   * @return Zwraca edytor kasy
   * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucany gdy za dużo utworzono kas
   */
  @Override
  public IPosEditor createNewItemEditor() throws PosPrinterInvalidParameterException {
    // The limit counts stations currently in the list, including unsaved ones. For example, with a
    // limit of 4 and 4 stations listed, no new-station editor can be made.
    if (posList.size() >= locMaxPosCount)
      throw new PosPrinterInvalidParameterException("Osiągnięto maksymalną dopuszczalną ilość stanowisk: " + locMaxPosCount);
    final IPosEditor createNewItemEditor = new IPosEditor() {
      private IPos pos = new TPos();
      private TPosEditor posEditor = new TPosEditor(pos, posGroupMap);

            @Override
      public void acceptChanges() throws PosPrinterActionException {
        // The inner editor commits first, so the checks below use the number and name it has just
        // set on pos.
        posEditor.acceptChanges();
        for (int i = 0; i < posList.size(); i++) {
          // Station numbers must be unique, and names must be unique ignoring case. A clash throws
          // before anything is added to the list.
          if (posList.get(i).getPosNumber() == pos.getPosNumber())
            throw new PosPrinterActionException("Stanowisko o podanym numerze już istnieje");
          if (posList.get(i).getName().equalsIgnoreCase(pos.getName()))
            throw new PosPrinterActionException("Stanowisko o podanej nazwie już istnieje");
        }
        posList.add(pos);
        // The list is ordered by station number, so the new station lands at its numeric place and
        // later indexes move by one.
        Collections.sort(posList, new PosComparator());
        locIsModified = true;
      }

            @Override
      public void cancelChanges() {  }

            @Override
      public String getExternalId() {
        return posEditor.getExternalId();
      }

            @Override
      public String getName() {
        return posEditor.getName();
      }

            @Override
      public int getPosNumber() {
        return posEditor.getPosNumber();
      }

            @Override
      public IPos.PosType getPosType() {
        return posEditor.getPosType();
      }

            @Override
      public boolean isModified() {
        return posEditor.isModified();
      }

            @Override
      public void setExternalId(String externalId) {
        posEditor.setExternalId(externalId);
      }

            @Override
      public void setName(String newName) {
        posEditor.setName(newName);
      }

            @Override
      public void setPosNumber(int newPosNumber) {
        posEditor.setPosNumber(newPosNumber);
      }

            @Override
      public String[] getAllPosGroupsName() {
        return posEditor.getAllPosGroupsName();
      }

            @Override
      public String getSelectedPosGroupName() {
        return posEditor.getSelectedPosGroupName();
      }

            @Override
      public void setSelectedPosGroupName(String locName) throws PosPrinterActionException {
        posEditor.setSelectedPosGroupName(locName);
      }

    };
    return createNewItemEditor;
  }

    /**
     * Metoda do usuwania kasy o podanym indeksie
     * @param index Indeks kasy do usunięcia
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny lub stanowisko jest tylko do odczytu
     */
    @Override
  public void deleteItem(int index) throws PosPrinterInvalidParameterException {
    // The read-only check runs first, so an invalid index is reported by isPosReadOnly's exception
    // rather than the one below.
    if (isPosReadOnly(index))
      throw new PosPrinterInvalidParameterException("Tego stanowiska nie można usunąć");
    if (index >= 0 && index < posList.size()) {
      // A station with a null identifier was never stored. It is only dropped and never queued for
      // deletion.
      if (!(posList.get(index).getId().isNull()))
        delPosList.add(posList.get(index));
      posList.remove(index);
      locIsModified = true;
    } else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }

    /**
     * Metoda zwracjąca ilość stanowisk na liście
     * @return Liczba kas
     */
    @Override
  public int getCount() {
    return posList.size();
  }

    /**
     * Metoda zwraca identyfikator stanowiska do którego trzeba się odwolać aby zwrócić nam informacje
     * @param index Indeks wybranego stanowiska
     * @return Zwraca identyfikator stanowiska znajdującego się pod danym indeksem
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny
     */
    @Override
  public UdrIdentifier getIdAt(int index) throws PosPrinterInvalidParameterException {
    if (index >= 0 && index < posList.size())
      return posList.get(index).getId();
    else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }
   
  /**
   * Metoda zwracająca edytor stanowiska z mozliwoscia edycji
   * @param index Indeks stanowiska na liście
   * @return Edytor stanowisk który umożliwia edycję stanowisk.
   * @throws PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny
   */
  @Override
  public IPosEditor getItemEditor(final int index) throws PosPrinterInvalidParameterException {
    if (index >= 0 && index < posList.size()) {
      final IPosEditor result = new IPosEditor() {
        private int inx = index;
        // The edits go to a copy of the station. The list is changed only when acceptChanges
        // succeeds.
        private IPos pos = posList.get(inx).duplicate();
        private TPosEditor posEditor = new TPosEditor(pos, posGroupMap);

                @Override
        public void acceptChanges() throws PosPrinterActionException {
          posEditor.acceptChanges();
          for (int i = 0; i < posList.size(); i++) {
            // The edited slot is skipped so the station does not clash with its own number or
            // name.
            if (i == inx)
              continue;
            if (posList.get(i).getPosNumber() == pos.getPosNumber())
              throw new PosPrinterActionException("Stanowisko o podanym numerze już istnieje") ;
            if (posList.get(i).getName().equalsIgnoreCase(pos.getName()))
              throw new PosPrinterActionException("Stanowisko o podanej nazwie już istnieje");
          }
          // inx was captured when the editor was created. The list is re-sorted by number after
          // every change, so the slot must still hold this station when accepting.
          posList.set(inx, pos);
          Collections.sort(posList, new PosComparator());
          locIsModified = true;
        }

                @Override
        public void cancelChanges() {
        }

                @Override
        public String getExternalId() {
          return posEditor.getExternalId();
        }

                @Override
        public String getName() {
          return posEditor.getName();
        }

                @Override
        public int getPosNumber() {
          return posEditor.getPosNumber();
        }

                @Override
        public IPos.PosType getPosType() {
          return posEditor.getPosType();
        }

                @Override
        public boolean isModified() {
          return posEditor.isModified();
        }

                @Override
        public void setExternalId(String externalId) {
          posEditor.setExternalId(externalId);
        }

                @Override
        public void setName(String name) {
          posEditor.setName(name);
        }

                @Override
        public void setPosNumber(int posNumber) {
          posEditor.setPosNumber(posNumber);
        }

                @Override
        public String[] getAllPosGroupsName() {
          return posEditor.getAllPosGroupsName();
        }

                @Override
        public String getSelectedPosGroupName() {
          return posEditor.getSelectedPosGroupName();
        }

                @Override
        public void setSelectedPosGroupName(String locName) throws PosPrinterActionException {
          posEditor.setSelectedPosGroupName(locName);
        }
        
      };
      return result;
    } else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }
  
    /**
     * Metoda zwracjaca nazwe stanowiska o podanym indeksie
     * @param index Indeks stanowiska do uzyskania nazwy stanowiska
     * @return Zwracana nazwa stanowiska
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny
     */
    @Override
  public String getNameAt(int index) throws PosPrinterInvalidParameterException {
    if (index >= 0 && index < posList.size())
      return posList.get(index).getName();
    else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }
    
    /**
     * Metoda zwracająca nazwe urządzenia fizycznego podpiętego pod konkretne stanowisko
     * @param index Ideks do odszukania nazwy urządzenia
     * @return Zwraca nazwę urządzenia
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny
     */
    @Override
  public String getDeviceNameAt(int index) throws PosPrinterInvalidParameterException {
    if (index >= 0 && index < posList.size())
      return posList.get(index).getDeviceName();
    else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }

    /**
     * Metoda zwracajca numer stanowiska kasowego wybranego pod wskazanym indeksem
     * @param index Indeks do odszukania numeru stanowiska
     * @return Numer stanowiska kasowego
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny
     */
    @Override
  public int getNumberAt(int index) throws PosPrinterInvalidParameterException {
    if (index >= 0 && index < posList.size())
      return posList.get(index).getPosNumber();
    else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }

    /**
     * Metoda informująca czy coś zmieniło się w liście logicznych kas
     * @return true, jeżeli lista została zmodyfikowana
     */
    @Override
  public boolean isModified() {
    return locIsModified;
  }
    
    /**
     * Metoda informująca czy dane stanowisko wybrane z listy jest stanowiskiem tylko do odczytu
     * @param index Indeks do odnalezienia danego stanowiska
     * @return Zwraca false lub true w zależności czy stanowisko jest do odczytu tylko
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny
     */
    @Override
  public boolean isPosReadOnly(int index) throws PosPrinterInvalidParameterException {
    if (index >= 0 && index < posList.size())
      return posList.get(index).isReadOnly();
    else
      throw new PosPrinterInvalidParameterException("Żadne stanowisko  nie zostało wybrane");
  }

    /**
     * Metoda informująca czy edytor obsługuje urządzenia, a nie stanowiska kasowe
     * @return true, jeżeli wybrany rodzaj stanowisk jest inny niż PosPrinter
     */
    @Override
  public boolean isForDevice() {
    // Any type other than PosPrinter counts as a device.
    return selectType != IPos.PosType.PosPrinter;
  }

    /**
     * Metoda informująca czy jest możliwość edytowania grup
     * @return true, jeżeli dostępny jest edytor grup produktów
     */
    @Override
  public boolean isProductGroupEditValid() {
    return locPgEditor != null;
  }

    /**
     * Metoda zwracająca model wyboru grup produktów przypisanych do stanowiska kasowego
     * @param posId Identyfikator do odszukania stanowiska kasowego
     * @return Model grup produktów z zaznaczonymi grupami przypisanymi do stanowiska kasowego
     * @throws pl.com.galnolix.retail.pos.PosPrinterActionException Rzucana gdy odczyt grup zakończy się niepowodzeniem
     */
    @Override
  public ISelectableDataModel getPosProductGroupModel(UdrIdentifier posId) throws PosPrinterActionException {
    try {
      // The model starts from the product groups currently stored for this station.
      return new PosProductGroupModel(locPgEditor, locPosMng.readPosProductGroups(posId));
    } catch (ProductGroupInvalidParameterException e) {
      throw new PosPrinterActionException(e.getMessage(), e);
    } catch (PosListDsException e) {
      throw new PosPrinterActionException(e.getMessage(), e);
    }
  }

    /**
     * Metoda zapisujca nowo edytowane grupy przypisane do stanowiska
     * @param posId Identyfikator do odszukania stanowiska
     * @param sel Selekcja do przypisania nowych grup
     * @throws pl.com.galnolix.retail.pos.PosPrinterActionException Rzucana gdy zapis grup zakończy się niepowodzeniem
     */
    @Override
  public void writeProductGroupModel(UdrIdentifier posId, Selection sel) throws PosPrinterActionException {
    HashMap<String, IPosProductGroup> writeMap = new HashMap<String, IPosProductGroup>();
    HashMap<String, IPosProductGroup> delMap = new HashMap<String, IPosProductGroup>();
    try {
      // The product groups of the station are rebuilt from the whole group list and the selection.
      // Groups in writeMap are written and groups in delMap are deleted, both as one batch.
      if (sel.getType() == Selection.SelectionType.ALL)
        fillMap(writeMap, posId);
      else if (sel.getType() == Selection.SelectionType.NONE)
        fillMap(delMap, posId);
      else if (sel.getType() == Selection.SelectionType.ALMOST_ALL) {
        // In ALMOST_ALL, the collection holds the excluded groups. These are removed from writeMap
        // and moved to delMap, and unknown identifiers are ignored.
        HashMap<String, IPosProductGroup> delMap2 = new HashMap<String, IPosProductGroup>();
        fillMap(delMap2, posId);
        fillMap(writeMap, posId);
        for (String id : sel.getCollecttion()) {
          writeMap.remove(id);
          IPosProductGroup o = delMap2.get(id);
          if (o != null)
            delMap.put(id, o);
        }
      } else if (sel.getType() == Selection.SelectionType.ALMOST_NONE) {
        // In ALMOST_NONE, the collection holds the chosen groups. These are taken out of delMap
        // and put into writeMap. For example, with groups A, B, C and C chosen, C is written and A
        // and B are deleted.
        HashMap<String, IPosProductGroup> delMap2 = new HashMap<String, IPosProductGroup>();
        fillMap(delMap2, posId);
        fillMap(delMap, posId);
        for (String id : sel.getCollecttion()) {
          delMap.remove(id);
          IPosProductGroup o = delMap2.get(id);
          if (o != null)
            writeMap.put(id, o);
        }
      }
      // Writes go before deletes. Empty maps are skipped so no call is made with an empty array.
      if (writeMap.size() > 0)
        locPosMng.writePosProductGroups(writeMap.values().toArray(new IPosProductGroup[writeMap.values().size()]));
      if (delMap.size() > 0)
        locPosMng.deletePosProductGroups(delMap.values().toArray(new IPosProductGroup[delMap.values().size()]));
    } catch (ProductGroupInvalidParameterException e) {
      throw new PosPrinterActionException(e.getMessage(), e);
    } catch (PosListDsException e) {
      throw new PosPrinterActionException(e.getMessage(), e);
    }
  }
    
  /**
   * Creates one station-to-group link for each product group in the editor, keyed by the string
   * form of the group identifier, the same key the selection uses.
   */
  private void fillMap(HashMap<String, IPosProductGroup> outMap, UdrIdentifier posId) throws ProductGroupInvalidParameterException {
    for (int i = 0; i < locPgEditor.getCount(); i++) {
      TPosProductGroup pg = new TPosProductGroup();
      pg.setPosId(posId);
      pg.setProductGroupId(locPgEditor.getIdAt(i));
      outMap.put(pg.getProductGroupId().toString(), pg);
    }
  }
    
  /**
   * Klasa obsługująca edytowanie grup dedykowanych dla stanowisk kasowych
   */
  private class PosProductGroupModel extends ASimpleSelectableDataModel {
    
    /**
     * Maps group identifier to group name in insertion order, which is the name order produced by
     * the sort below.
     */
    private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    
    private PosProductGroupModel(IProductGroupListEditor locPgEditor, IPosProductGroup[] lst) throws ProductGroupInvalidParameterException {
      ArrayList<String[]> locGroupList = new ArrayList<String[]>();
      for (int i = 0; i < locPgEditor.getCount(); i++) {
        String key = locPgEditor.getIdAt(i).toString();
        locGroupList.add(new String[] {key, locPgEditor.getNameAt(i)});
      }
      // Sorts by group name ignoring case. Rows are always built with two elements, so the
      // fallback return is not reached by this constructor.
      Collections.sort(locGroupList, new Comparator<String[]>() {

                @Override
        public int compare(String[] o1, String[] o2) {
          if (o1.length > 1 && o2.length > 1)
            return o1[1].compareToIgnoreCase(o2[1]);
          return -1;
        }
        
      });
      for (String[] keys : locGroupList)
        map.put(keys[0], keys[1]);
      // The selection starts empty and lists the chosen groups, matching the ALMOST_NONE case
      // handled in writeProductGroupModel.
      selection = new Selection(Selection.SelectionType.ALMOST_NONE);
      for (IPosProductGroup pg : lst) {
        // Stored links to groups that the product-group editor no longer lists are left out of the
        // selection.
        if (map.containsKey(pg.getProductGroupId().toString()))
          selection.add(pg.getProductGroupId().toString());
      }
    }

        @Override
    public String[] getKeyTable() {
      return map.keySet().toArray(new String[map.keySet().size()]);
    }

        @Override
    public String getValue(String posId) {
      return map.get(posId);
    }    
  }
  
  /**
   * Orders stations by number only. Equal numbers compare as equal, which the uniqueness checks on
   * accept keep from happening within the list.
   */
  private class PosComparator implements Comparator<IPos> {

        @Override
    public int compare(IPos o1, IPos o2) {
      if (o1.getPosNumber() < o2.getPosNumber())
        return -1;
      if (o1.getPosNumber() == o2.getPosNumber())
        return 0;
      return 1;
    }
  }
}
