/*
 * Read-only row of a new-card list, as returned in INewCardGetListAnswer.
 */
package pl.com.galnolix.fleetinterface;

public interface IFleetCardListEntry {
	String getCardId();
	String getCustomerName();
	String getFleetName();
	String getCarRegNo();
	String getCarDriverName();
}
