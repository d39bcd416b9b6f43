/*
 * Describes the customer list's columns by index: alignment, width and name, their table-model
 * definitions, and which column searching uses. Columns can be set up from a string array and
 * persisted with save.
 */
package pl.com.galnolix.retail.customersui;

import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;

/**
 *
 * Konfiguracja kolum listy kontrahntów
 */
public interface IVECustomerListColumnConfig {

    int getJustify(int i);

    int getWidth(int i);

    ITableModelColumnDef[] getColumnsMap();

    String getName(int i);

    void setColumnsSearchBy(int i);

    int getMappedCurrentColNo();

    void setWidth(int i, int width);

    void initializeColumns(String[] setup);

    void save();

}
