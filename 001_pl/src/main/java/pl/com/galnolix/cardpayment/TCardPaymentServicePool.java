/*
 * Keeps the registered card-payment services in a list that is re-sorted after each add. A service
 * named "spoof" in any letter case comes first, and the rest follow by description, ignoring case.
 * When multiple services are not allowed, only one service can be added, and a lookup under any
 * name returns it. getRegisteredServices hands out name and description snapshots rather than the
 * services themselves.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class TCardPaymentServicePool implements ICardPaymentServicePool {

    private class TLocServiceInfo implements ICardPaymentServiceInfo {

	private String locName = "";
	private String locDescription = "";

	@Override
	public String getDescription() {
	    return locDescription;
	}

	@Override
	public String getName() {
	    return locName;
	}

	public TLocServiceInfo(String sname, String sdescription) {
	    // The name and description are copied when the snapshot is built; a null argument throws
	    // here.
	    locName = new String(sname);
	    locDescription = new String(sdescription);
	}
    }
    private boolean locIsMultipleServicesAllowed = false;
    /**
     * Always non-null after the constructor; every method relies on that.
     */
    private ArrayList<ICardPaymentService> locSrvTab = null;

    @Override
    public void disposeAll() {
	// Only disposes; the services stay in the list and remain returned by lookups.
	for (int i = 0; i < locSrvTab.size(); i++) {
	    locSrvTab.get(i).dispose();
	}
    }

    @Override
    public ICardPaymentService getServiceByName(String serviceName) throws ECardPaymentException {

	int index = findName(serviceName);
	if (index == -1) {
	    throw new ECardPaymentException("Serwis płatniczy nie został znaleziony: " + serviceName);
	}

	return locSrvTab.get(index);
    }

    @Override
    public void addService(ICardPaymentService serviceObject) throws ECardPaymentException {
	// In single-service mode a second add is rejected before the name check.
	if (!locIsMultipleServicesAllowed && locSrvTab.size() > 0) {
	    throw new ECardPaymentException("Dopuszczalny jest tylko jeden serwis płatniczy");
	}
	
	// Names are compared ignoring case, so "Card" and "CARD" count as duplicates.
	if (findName(serviceObject.getName()) != -1) {
	    throw new ECardPaymentException("Serwis płatniczy o podanej nazwie już istnieje: " + serviceObject.getName());
	}

	locSrvTab.add(serviceObject);

	// With services described "b" and "A" plus one named Spoof, the order becomes Spoof, A, b.
	Collections.sort(locSrvTab, new Comparator<ICardPaymentService>() {
	    @Override
	    public int compare(ICardPaymentService srvA, ICardPaymentService srvB) {
		String aname, bname, adesc, bdesc;
		
		aname = srvA.getName();
		bname = srvB.getName();
		adesc = srvA.getDescription();
		bdesc = srvB.getDescription();
		
		if (aname.equalsIgnoreCase("spoof")) {
		    return -1;
		}
		if (bname.equalsIgnoreCase("spoof")) {
		    return 1;
		}
		
		return adesc.compareToIgnoreCase(bdesc);
	    }
	});
    }

    @Override
    public ICardPaymentServiceInfo[] getRegisteredServices() {
	ICardPaymentService tl;
	ICardPaymentServiceInfo rv[] = new ICardPaymentServiceInfo[locSrvTab.size()];

	for (int i = 0; i < locSrvTab.size(); i++) {
	    tl = locSrvTab.get(i);
	    rv[i] = new TLocServiceInfo(tl.getName(), tl.getDescription());
	}

	return rv;
    }

    public TCardPaymentServicePool(boolean isMultipleServicesAllowed) {
	locIsMultipleServicesAllowed = isMultipleServicesAllowed;
	locSrvTab = new ArrayList<>();
    }

    private int findName(String serviceName) {
	int result = -1;
	
	// In single-service mode any name matches the one registered service, so getServiceByName
	// returns it whatever name is asked for.
	if (!locIsMultipleServicesAllowed && locSrvTab.size() > 0) {
	    return 0;
	}
	
	for (int i = 0; i < locSrvTab.size(); i++) {
	    if (locSrvTab.get(i).getName().equalsIgnoreCase(serviceName)) {
		result = i;
		break;
	    }
	}
	
	return result;
    }
}
