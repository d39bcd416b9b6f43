/*
 * Exposes daily, weekly and monthly limits beside the matching sales so far, plus monthly
 * per-product quantity limits and sales keyed by UdrIdentifier, with isProductQuantityLimit as a
 * flag.
 */
package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs opisujący aktualne warunki akcji lojalnościowej
 */
public interface IStoreChainSaleLimitInfo {
    INumber getDailyLimit();
    INumber getWeeklyLimit();
    INumber getMonthlyLimit();
    INumber getTodaysSale();
    INumber getThisWeekSale();
    INumber getThisMonthSale();
    
    boolean isProductQuantityLimit();
    INumber getMonthlyProductQuantityLimit(UdrIdentifier productId);
    INumber getMonthlyProductQuantitySale(UdrIdentifier productId);
}
