/*
 * Switch set for choosing a customer: a sales block, an optional blocked shop number with its
 * message, and Vat, UE and NonUE taxpayer checks for both Sprzedaz and Zakupy.
 */
package pl.com.galnolix.retail.customersui;

public interface ICheckChooseCustomer {
	boolean checkBlokadaSprzedazy();
	boolean isBlockShopNumber();
	Integer getBlockShopNumber();
	String getMessageBlockShopNumber();
	
	boolean checkCzynnyPodatnikUESprzedaz();
	boolean checkCzynnyPodatnikNonUESprzedaz();
	boolean checkCzynnyPodatnikVatSprzedaz();
	
	boolean checkCzynnyPodatnikVatZakupy();
	boolean checkCzynnyPodatnikUEZakupy();
	boolean checkCzynnyPodatnikNonUEZakupy();
}
