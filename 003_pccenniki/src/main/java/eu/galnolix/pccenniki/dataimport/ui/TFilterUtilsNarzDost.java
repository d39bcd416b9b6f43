/*
 * Picks a column filter for a table column from the column's property type, or reuses the filter
 * the table already holds for that column.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.utilities.numbers.INumber;

public class TFilterUtilsNarzDost {

  public static TAbstractViewModule.TColumnFilter createFilter(Object propertyId, IFilterableTableModule filterableTableModule, int mode) {

    Object o = null;
    if (filterableTableModule.alreadyHasFilter(propertyId)) {
      // An existing filter has its main content set back onto itself before it is returned.
      o = ((TAbstractViewModule.TColumnFilter) filterableTableModule.getFilter(propertyId));
      ((TAbstractViewModule.TColumnFilter) o).setMainContent(((TAbstractViewModule.TColumnFilter) o).getMainContent());
    } else {
      // The type comes from the entity class when the module has one, otherwise from the data
      // container.
      Class<?> propertyType = filterableTableModule.getEntityType() == null ? filterableTableModule.getDataContainer().getType(propertyId)
        : TEntity.getTypeOfProperty(filterableTableModule.getEntityType(), propertyId.toString());

      // Strings get TTextColumnFilternarzDost with mode passed through. Any BigDecimal, INumber,
      // Long or Number subtype gets a number filter, so an Integer property lands there too.
      if (String.class.equals(propertyType)) {
        o = new TViewCennikNarzDostImportPoz.TTextColumnFilternarzDost(propertyId, filterableTableModule, mode);
      } else if (propertyType.equals(TEntity.TBoolean.class)) {
        o = new TAbstractViewModule.TBooleanColumnFilter(propertyId, filterableTableModule);
      } else if (TEntity.isEnumType(propertyType)) {
        o = new TAbstractViewModule.TEnumColumnFilter(propertyId, filterableTableModule);
      } else if (BigDecimal.class.equals(propertyType) || INumber.class.equals(propertyType) || Long.class.equals(propertyType) || Number.class.isAssignableFrom(propertyType)) {
        o = new TAbstractViewModule.TNumberColumnFilter(propertyId, filterableTableModule);
      } else if (Date.class.equals(propertyType)) {
        o = new TAbstractViewModule.TDateColumnFilter(propertyId, filterableTableModule);
      }
    }
    // A type matching no branch leaves o null, so null is returned.
    return (TAbstractViewModule.TColumnFilter) o;
  }
}
