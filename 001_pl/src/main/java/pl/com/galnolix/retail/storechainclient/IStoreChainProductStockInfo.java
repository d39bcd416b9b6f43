/*
 * Exposes a product name, a shop count and shop code, name, address, phone and stock looked up by
 * int index, each indexed getter declaring Exception; readProductStockInfo returns this type.
 */
package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Informacja o stanie magazynowym wybranego towaru 
 */
public interface IStoreChainProductStockInfo {
    public String getProductName();
    public int getCount();
    public String getShopCode(int index) throws Exception;
    public String getShopName(int index) throws Exception;
    public String getShopAddress(int index) throws Exception;
    public String getShopPhone(int index) throws Exception;
    public INumber getStock(int index) throws Exception;
}
