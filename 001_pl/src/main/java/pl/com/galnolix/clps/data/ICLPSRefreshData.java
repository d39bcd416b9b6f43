/*
 * Three flags asking whether discounts, messages or the maximum discount should be refreshed.
 */
package pl.com.galnolix.clps.data;

public interface ICLPSRefreshData {
	public boolean refreshDiscounts();
	public boolean refreshMessages();
	public boolean refreshMaxDiscount();
}
