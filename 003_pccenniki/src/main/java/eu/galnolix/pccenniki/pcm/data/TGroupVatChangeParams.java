/*
 * Holds the parameters of a group VAT rate change; setters return this so calls can be chained.
 * The caller fills towaryWgStatwek in place through its getter, mapping each VAT rate to the ids
 * of wares that currently have it. The object also carries the price handling choices and the
 * version flags. Two enums list the choices, each with a short value and a Polish label returned
 * by toString.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TGroupVatChangeParams {
  /**
   * No default; stays null until set.
   */
  private Integer newVat;
  /**
   * Defaults to 0.
   */
  private Integer fromVat = 0;
  private boolean changeOnlyWithVat;
  private boolean temporary;
  private boolean main;

  /**
   * Both price kinds default to CHANGE_GROSS.
   */
  private TVatChangeType salePrices = TVatChangeType.CHANGE_GROSS;
  private TVatChangeType purchasePrices = TVatChangeType.CHANGE_GROSS;

  /**
   * null until set.
   */
  private Collection<?> wareIds;

  // grupy towarów wg stawki VAT
  private Map<Integer, Collection<?>> towaryWgStatwek = new HashMap<Integer, Collection<?>>();

  public Integer getNewVat() {
    return newVat;
  }

  public TGroupVatChangeParams setNewVat(Integer newVat) {
    this.newVat = newVat;
    return this;
  }

  public Integer getFromVat() {
    return fromVat;
  }

  public TGroupVatChangeParams setFromVat(Integer fromVat) {
    this.fromVat = fromVat;
    return this;
  }

  public boolean isChangeOnlyWithVat() {
    return changeOnlyWithVat;
  }

  public TGroupVatChangeParams setChangeOnlyWithVat(boolean changeOnlyWithVat) {
    this.changeOnlyWithVat = changeOnlyWithVat;
    return this;
  }

  public TVatChangeType getSalePrices() {
    return salePrices;
  }

  public TGroupVatChangeParams setSalePrices(TVatChangeType salePrices) {
    this.salePrices = salePrices;
    return this;
  }

  public TVatChangeType getPurchasePrices() {
    return purchasePrices;
  }

  public TGroupVatChangeParams setPurchasePrices(TVatChangeType purchasePrices) {
    this.purchasePrices = purchasePrices;
    return this;
  }

  public Collection<?> getWareIds() {
    return wareIds;
  }

  public TGroupVatChangeParams setWareIds(Collection<?> wareIds) {
    this.wareIds = wareIds;
    return this;
  }
  
  public boolean isTemporary() {
    return temporary;
  }
  
  public TGroupVatChangeParams setTemporary(boolean temporary) {
    this.temporary = temporary;
    return this;
  }

  public boolean isMain() {
    return main;
  }
  
  public TGroupVatChangeParams setMain(boolean main) {
    this.main = main;
    return this;
  }

  /**
   * CHANGE_GROSS (0) leaves net prices as they are and lets gross change. CHANGE_NET (1)
   * recalculates net so that gross stays the same.
   */
  public enum TVatChangeType implements TEntity.IEnumType {
    CHANGE_GROSS((short) 0, "Netto bez zmian, zmieni się brutto"),
    CHANGE_NET((short) 1, "Przelicz netto, by zachować brutto bez zmian")
    ;

    private short value;
    private String stringValue;

    private TVatChangeType(short value, String stringValue) {
      this.value = value;
      this.stringValue = stringValue;
    }

    /**
     * The stored short is returned boxed as Short.
     */
    public Short getValue() {
      return value;
    }

    /**
     * Gives the label, not the constant name.
     */
    public String toString() {
      return stringValue;
    }
  }

  /**
   * Returns the field itself, so groups the caller adds land in this object; the map starts empty.
   */
  public Map<Integer, Collection<?>> getTowaryWgStatwek() {
    return towaryWgStatwek;
  }
  
  /**
   * CHANGE_ALL (0) changes wares whatever their current rate. CHANGE_ONLY_WITH_RATE (1) changes
   * only wares that currently have the given rate.
   */
  public enum TWhichWaresChangeType implements TEntity.IEnumType {
    CHANGE_ALL((short) 0, "Zmieniaj niezależnie od aktualnej stawki VAT"),
    CHANGE_ONLY_WITH_RATE((short) 1, "Zmieniaj tylko towary, które mają teraz stawkę")
    ;

    private short value;
    private String stringValue;

    private TWhichWaresChangeType(short value, String stringValue) {
      this.value = value;
      this.stringValue = stringValue;
    }

    public Short getValue() {
      return value;
    }

    public String toString() {
      return stringValue;
    }
  }
}
