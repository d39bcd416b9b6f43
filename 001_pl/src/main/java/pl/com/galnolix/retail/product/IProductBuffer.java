package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrStruct;

/**
 * One local buffer serving products, groups, unit names and VAT rates together.
 */
public interface IProductBuffer extends IProductTab, IProductGroupTab, IUnitNameTab, IVatRateTab {

    /**
     * Callback for each changed row; deleted tells whether the row was removed.
     */
    public static interface RowUpdateListner {

        /**
         * Called once per changed row with its position.
         */
        public void rowUpdate(UdrStruct productRow, int pos, boolean deleted);

        /**
         * Called once when the first full load is finished.
         */
        public void firstUpdateEnd();
    }

    /**
     * Pobiera przy odswiezeniu usuniete elementy z powiazanego ROATO
     *
     * @param value
     */
    public void setDeletedProductReadedToBuffer(boolean value);

    /**
     * Dodanie nasluchiwacza zmian w poszczegolnych wierszach tabeli
     *
     * @param listener
     */
    public void addRowUpdateListner(RowUpdateListner listener);

    /**
     * Podanie sensownej nazwy buffora w logach
     * @param name
     */
    public void setLogName(String name);

}
