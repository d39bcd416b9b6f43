package pl.com.galnolix.utilities.swing.fields;

import java.util.EnumMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Generyczny ComboBox działający w oparciu o enuma.
 * 
 */
public class TComboBoxEnum<E extends Enum<E>> extends JComboBox {
  private static final long serialVersionUID = 1L;

  private E[] items = null;
  
  private EnumMap<E,String> itemsNameMap = null;

  public TComboBoxEnum(Class<E> enumClass, EnumMap<E,String> itemsNameMap ) {
    this(null, enumClass, itemsNameMap);
  }
  
  public TComboBoxEnum(Class<E> enumClass ) {
    this(null, enumClass, null);
  }

  public TComboBoxEnum(E selectedValue, Class<E> enumClass ) {
    this(selectedValue, enumClass, null);
  }

  public TComboBoxEnum(E selectedValue, Class<E> enumClass, EnumMap<E,String> itemsNameMap) {
    if (enumClass == null) {
      throw new NullPointerException("Klasa enuma nie może być null");
    }
    this.items = enumClass.getEnumConstants();
    if( items.length == 0 ) {
      throw new RuntimeException( "Enum musi mieć przynajmniej jeden element!" );
    }
    // Constants without an entry are shown under their name().
    this.itemsNameMap = itemsNameMap!=null?itemsNameMap:new EnumMap<E,String>( enumClass);
    for (E item : items) {
      String mappingName = getMapName( item ); 
      this.addItem( mappingName );
      if ( item == selectedValue) {
        setSelectedItem( mappingName );
      }
    }
    // With no selected value, the first constant is selected.
    if (selectedValue == null) {
      // Jeżeli nie mamy wybranego żadnego elementu (null), 
      // to chcielibyśmy, żeby domyślnie był ustawiony na pierwszy element
      // jaki ma enum.
      setSelectedEnum(items[0]);
    }
  }

  /**
   * Usuwanie z boxa wybranej wartości enuma. Jeżeli kilka elementów posiada
   * to samo zmapowanie, to usunięty zostanie pierwszy z nich.
   * 
   * @param value element enuma do usunięcia.
   */
  public void removeItem(E value) {
    super.removeItem( getMapName( value ));
    // Clearing the mapping makes getMapName fall back to name(), while the item is already gone
    // from the box.
    itemsNameMap.put( value, null );
  }
  
  /**
   * Ustawienie enuma przekazywanego w parametrze
   * @param value wartość enuma do ustawienia.
   */
  public void setSelectedEnum(E value) {
    setSelectedItem( getMapName( value ));
  }
  
  /**
   * Zmiana zmapowanej nazwy danej wartości enuma na nową przekazywaną w parametrze.
   * @param value zmapowana wartość enuma.
   * @param mapName nowa nazwa mapowania obiektu do boxa.
   */
  public void setMappingName( E value, String mapName ){
    String tmap = getMapName( value );
    if( tmap.compareTo( mapName ) == 0 ){
      return;
    }
    // The new name is placed at the old index so the list order is kept.
    int index = ((DefaultComboBoxModel)dataModel).getIndexOf( tmap );
    removeItem( tmap );
    insertItemAt( mapName, index );
    itemsNameMap.put( value, mapName );    
  }  

  /**
   * Zwraca aktualnie wybrany element enuma. Jeżeli element nie zostanie
   * odnaleziony, rzucany jest wyjątek.
   * @return aktualnie wybrany element enuma.
   */
  public E getSelectedEnum() {
    // Matches the selected string against current mapped names; with duplicates, the first
    // constant wins.
    String strValue = this.getSelectedItem().toString();
    for(E item : items){
      if( getMapName(item).compareTo( strValue ) == 0 ){
        return item;
      }
    }
    throw new RuntimeException( "Enum nie został odnaleziony" );
  }
  
  /**
   * Zwraca nazwę mapowaną dla wartości przekazanej w parametrze.
   * @param value wartość z enuma którego nazwa ma zostać przekazana.
   * @return nazwa przypisana elementowi enuma.
   */
  private String getMapName( E value ){
    return itemsNameMap.get( value ) != null? itemsNameMap.get( value ) : value.name(); 
  }
}
