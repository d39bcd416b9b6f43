/*
 * Decides which shops, shop groups and POS data-exchange rows a status view shows, by combining up
 * to six optional filters held in nested classes. Each filter wraps a set of accepted values, and
 * a filter whose set is null or empty counts as unset and lets everything through. The outer
 * isShow overloads consult only the filters that apply to the row kind and AND their results. Each
 * filter's own isShow matches one field of the row against its set. getInfo sums up the active
 * filters as an HTML label for display.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.retail.storechainstatus.buffer.IBufferStatus;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusFiltr;

public class TSCStatusFilter {

	/**
	 * A null field and a field holding an empty set behave alike: the guarded isShow overloads and
	 * the isSetFiltr checks treat both as no restriction.
	 */
	private FiltrShopGroupNames frShopGroupNames = null;
	private FiltrShopCitiesNames frShopCitiesNames = null;
	private FiltrShopType frShopType = null;
	private FiltrApplicationType frApplicationType = null;
	private FiltrCommunicationState frCommunicationStatus = null;
	private FiltrScServerNames frScServerName = null;
	
	// domyslny uzytkownik, bez ogranicznen co widzi 
	public TSCStatusFilter() {
		super();
	}
	
	/**
	 * Builds all six filters from the stored configuration, so after this constructor every field
	 * is non-null; whether each one restricts anything depends on the set the config returns.
	 */
	public TSCStatusFilter(TConfigScStatusFiltr config) {
		super();
		
		setFiltrShopCitiesNames(new FiltrShopCitiesNames(config.readFiltrCity()));
		setFiltrShopGroupNames(new FiltrShopGroupNames(config.readFiltrShopGroups()));
		setFiltrShopType(new FiltrShopType(config.readFiltrShopType()));
		setFiltrTypeApplication(new FiltrApplicationType(config.readFiltrAppType()));
		setFiltrCommunicationState(new FiltrCommunicationState(config.readFiltrCommunicationStatus()));
		setFiltrScServerNames(new FiltrScServerNames(config.readFiltrScServerName()));
	}

	/**
	 * Shop rows are checked against city and shop role only, and every active filter must accept
	 * the shop. Example: cities {A} with an empty role set shows shops in A of any role.
	 */
	boolean isShow(IPos.IShopAdvance shopAdvance) {
		if (frShopCitiesNames != null && frShopCitiesNames.isSetFilter()) {
			if (!frShopCitiesNames.isShow(shopAdvance))
				return false;
		}
		if (frShopType != null && frShopType.isSetFilter()) {
			if (!frShopType.isShow(shopAdvance))
				return false;
		}
		return true;
	}

	/**
	 * Precondition: frShopGroupNames and its set must be non-null, because this delegates without
	 * the guards the other overloads use; an empty set here accepts no group, since contains is
	 * then always false.
	 */
	public boolean isShow(IBufferStatus.IShopGroupItem shopGroup) {
		return frShopGroupNames.isShow(shopGroup);
	}
	
	/**
	 * POS rows must pass the application type, communication state and ScServer name filters in
	 * turn; the first active filter that rejects the row returns false at once.
	 */
	public boolean isShow(ICommunicationStatus.IPosDataExchangeStatus posDataExchange) {
		if (frApplicationType != null && frApplicationType.isSetFilter()) {
			if (!frApplicationType.isShow(posDataExchange))
				return false;
		}
		
		if (frCommunicationStatus != null && frCommunicationStatus.isSetFilter()) {
			if (!frCommunicationStatus.isShow(posDataExchange))
				return false;
		}
		if (frScServerName != null && frScServerName.isSetFilter()) {
			if (!frScServerName.isShow(posDataExchange))
				return false;
		}
		return true;
	}
	
	/**
	 * Returned as the narrow IStatusFilterNames view, so callers of this getter and the group
	 * getter can only test membership.
	 */
	public IStatusFilterNames getFiltrShopCitiesNames() {
		return frShopCitiesNames;
	}

	public void setFiltrShopCitiesNames(FiltrShopCitiesNames frShopCitiesNames) {
		this.frShopCitiesNames = frShopCitiesNames;
	}

	public IStatusFilterNames getFiltrShopGroupNames() {
		return frShopGroupNames;
	}

	public void setFiltrShopGroupNames(FiltrShopGroupNames frShopGroupNames) {
		this.frShopGroupNames = frShopGroupNames;
	}

	public FiltrApplicationType getFiltrTypeApplication() {
		return frApplicationType;
	}

	public void setFiltrTypeApplication(
			FiltrApplicationType frApplicationType) {
		this.frApplicationType = frApplicationType;
	}

		
	public FiltrShopType getFiltrShopType() {
		return frShopType;
	}
	
	public void setFiltrShopType(
			FiltrShopType frShopType) {
		this.frShopType = frShopType;
	}

	public FiltrCommunicationState getFiltrCommunicationState() {
		return frCommunicationStatus;
	}
	public void setFiltrCommunicationState(
			FiltrCommunicationState frCommunicationStatus) {
		this.frCommunicationStatus = frCommunicationStatus;
	}
	public void setFiltrScServerNames(
			FiltrScServerNames frScServerName) {
		this.frScServerName = frScServerName;
	}
	public FiltrScServerNames getFiltrScServerNames() {
		return frScServerName;
	}

	boolean isSetFiltrOnGroupShop() {
		if (frShopGroupNames != null && frShopGroupNames.isSetFilter())
			return true;
		return false;
	}
	
	/**
	 * True when any of the three POS-level filters has a non-empty set.
	 */
	boolean isSetFiltrOnPos() {
		if (frApplicationType != null && frApplicationType.isSetFilter())
			return true;
		
		if (frCommunicationStatus != null && frCommunicationStatus.isSetFilter())
			return true;
		
		if (frScServerName != null && frScServerName.isSetFilter())
			return true;
		return false;
	}

	boolean isSetFiltrOnShop() {
		if (frShopCitiesNames != null && frShopCitiesNames.isSetFilter())
			return true;
		if (frShopType != null && frShopType.isSetFilter())
			return true;
		return false;
	}

	boolean isSetFiltrCommunicationStatus() {
		if (frCommunicationStatus != null && frCommunicationStatus.isSetFilter())
			return true;
		return false;
	}
	
	
	/**
	 * True when any category of filter is active; the order of the checks does not change the
	 * result.
	 */
	boolean isSetFiltr() {
		if (isSetFiltrOnGroupShop()) return true;
		if (isSetFiltrOnShop()) return true;
		if (isSetFiltrOnPos()) return true;
		if (isSetFiltrCommunicationStatus()) return true;
		return false;
	}
	
	/**
	 * Counts filters whose set is non-empty by reading each set directly, with the same null and
	 * size tests that isSetFilter applies.
	 */
	public String getInfo() {
		int nFiltry = 0;
		if ( frShopCitiesNames != null  && frShopCitiesNames.locNames != null
				&& frShopCitiesNames.locNames.size() > 0)
			nFiltry++;
		if ( frShopGroupNames != null && frShopGroupNames.locGroupNames != null
				&& frShopGroupNames.locGroupNames.size() > 0)
			nFiltry++;
		if ( frApplicationType != null && frApplicationType.locAppType != null
				&& frApplicationType.locAppType.size() > 0)
			nFiltry++;
		if ( frShopType != null
				&& frShopType.locShopType != null
				&& frShopType.locShopType.size() > 0)
			nFiltry++;
		if ( frCommunicationStatus != null
				&& frCommunicationStatus.locStatus != null
				&& frCommunicationStatus.locStatus.size() > 0
				)
			nFiltry++;
		if ( frScServerName != null
				&& frScServerName.locScserverNames != null
				&& frScServerName.locScserverNames.size() > 0
				)
			nFiltry++;
		
		
		// With no active filters the label is the plain text "Brak", with no HTML.
		if (nFiltry == 0) {
			return "Brak";
		}
		// With exactly one active filter, the first non-empty set in this order picks the label.
		if (nFiltry == 1) {
			if (    frShopCitiesNames != null 
					&& frShopCitiesNames.locNames != null
					&& frShopCitiesNames.locNames.size() > 0)
				return "<html><FONT COLOR=BLUE> Miasta </FONT>";
			if (    frShopGroupNames != null
					&& frShopGroupNames.locGroupNames != null
					&& frShopGroupNames.locGroupNames.size() > 0)
				return "<html><FONT COLOR=BLUE> Grupy sklepów </FONT>";
			if ( 	frApplicationType != null
					&& frApplicationType.locAppType != null
					&& frApplicationType.locAppType.size() > 0)
					return "<html><FONT COLOR=BLUE> Typ stanowiska </FONT>";
			if ( 	frShopType != null 
					&& frShopType.locShopType != null
					&& frShopType.locShopType.size() > 0)
					return "<html><FONT COLOR=BLUE> Rola sklepu </FONT>";
			if ( 	frCommunicationStatus != null
					&& frCommunicationStatus.locStatus != null
					&& frCommunicationStatus.locStatus.size() > 0
					)
					return "<html><FONT COLOR=BLUE> Komunikacja </FONT>";
			if ( 	frScServerName != null
					&& frScServerName.locScserverNames != null
					&& frScServerName.locScserverNames.size() > 0
					)
					return "<html><FONT COLOR=BLUE> ScServery </FONT>";
			return "<html><FONT COLOR=RED> Niezdefiniowany filtr </FONT>";
		}
		// With two or more filters it reports the count out of 4, or out of 5 when additional
		// clients exist; initAdditionalClient must already have run, because the length of its
		// array is read. Example: city and group filters with two extra servers configured give
		// "Wybranych 2 z 5".
		int nAllFilterTypes = 4;
		if (TStoreChainStatusApplication.getAdditionalClients().length > 0)
			nAllFilterTypes = 5;
		return "<html><FONT COLOR=BLUE> Wybranych " + nFiltry + " z " + nAllFilterTypes + " </FONT>";
	}

	/**
	 * Each static factory just wraps the given set; a null or empty set yields an unset filter.
	 */
	public static FiltrShopCitiesNames createFiltrShopCitiesName(Set<String> listName) {
		return new FiltrShopCitiesNames(listName);
	}

	public static FiltrApplicationType createFiltrApplicationType(Set<FiltrAppType> listType) {
		return new FiltrApplicationType(listType);
	}

	public static FiltrShopGroupNames createFiltrShopGroupNames(Set<String> listGroupName) {
		return new FiltrShopGroupNames(listGroupName);
	}

	public static FiltrShopType createFiltrShopType(
			Set<Integer> listShopType) {
		return new FiltrShopType(listShopType);
	}

	public static FiltrCommunicationState createFiltrCommunicationType(
			Set<TSCStatusFilter.FiltrCommunicationType> listStatus) {
		
		return new FiltrCommunicationState(listStatus);
	}

	public static FiltrScServerNames createFiltrScserverName(Set<String> listScserverName) {
		return new FiltrScServerNames(listScserverName);
	}

	//----------------------------------------------------------------
	//  POMOCNICZE, ROZNE
	
	public interface IStatusFilterNames {
		boolean contains(String name);
	}
	public interface IStatusFilterShopType {
		boolean contains(Integer shopType);
	}
	public interface IStatusFilterAppType {
		boolean contains(FiltrAppType type);
	}
	public interface IStatusFilterCommunicationState {
		boolean contains(FiltrCommunicationType status);
	}
	
	public enum FiltrAppType {
		PcPos7,
		MiniMarket,
		PcPos7Petrol,
		PcPos7Gastronom,
		PcPos7GastronomNet,
		AndroPos,		
	}
	
	static class FiltrShopCitiesNames implements IStatusFilterNames{
		/**
		 * Keeps the caller's set reference, so later changes to that set change what the filter
		 * accepts.
		 */
		private Set<String> locNames = null;
		
		FiltrShopCitiesNames(Set<String> listName) {
			this.locNames = listName;
		}

		public boolean isSetFilter() {
			if (locNames == null)
				return false;
			if (locNames.size() > 0)
				return true;
			return false;
		}
		
		/**
		 * Matches the shop's city string through the set's own contains.
		 */
		private boolean isShow(IPos.IShopAdvance shopAdvance) {
			String cityName = shopAdvance.getShopInfo().getCity();
			if (locNames.contains(cityName))
				return true;
			return false;
		}

		@Override
		public boolean contains(String name) {
			if (locNames.contains(name))
				return true;
			return false;
		}	
	}
	static class FiltrShopGroupNames implements IStatusFilterNames {

		private Set<String> locGroupNames = null;

		FiltrShopGroupNames(Set<String> listGroupName) {
			this.locGroupNames = listGroupName;
		}
		
		private boolean isShow(IBufferStatus.IShopGroupItem shopGroup) {
			String groupName = shopGroup.getGroupName();
			if (locGroupNames.contains(groupName))
				return true;
			return false;
		}

		@Override
		public boolean contains(String groupName) {
			if (locGroupNames.contains(groupName))
				return true;
			return false;
		}

		public boolean isSetFilter() {
			if (locGroupNames == null)
				return false;
			if (locGroupNames.size() > 0)
				return true;
			return false;
		}
	}
	static class FiltrApplicationType implements IStatusFilterAppType {

		private Set<FiltrAppType> locAppType = null;
		
		FiltrApplicationType(Set<FiltrAppType> listAppType) {
			this.locAppType = listAppType;
		}

		public boolean isSetFilter() {
			if (locAppType == null)
				return false;
			// As in the sibling filters, an empty set means no filtering by application type.
			if (locAppType.size() > 0)
				return true;
			return false;
		}
		
		/**
		 * Builds the set from configuration strings and skips empty entries. Every other string
		 * goes through strAsType, so unrecognised names add PcPos7 and duplicates collapse.
		 * Example: {"pcpos7 petrol", "", "x"} gives {PcPos7Petrol, PcPos7}.
		 */
		public FiltrApplicationType(String[] insTypyStanowisk) {
			super();

			locAppType = new HashSet<FiltrAppType>();
			for (int i = 0; i < insTypyStanowisk.length; i++) {
				if (insTypyStanowisk[i].length() > 0)
					locAppType.add(strAsType(insTypyStanowisk[i]));
			}
		}
		

		/**
		 * The POS application type string is converted with the same mapping as the configured
		 * names, so both sides are compared as the same enum values.
		 */
		private boolean isShow(ICommunicationStatus.IPosDataExchangeStatus posDataExchange) {
			FiltrAppType posType = strAsType(posDataExchange.getPosAdvance().getApplicationType());
			if (locAppType.contains(posType))
				return true;
			return false;
		}

		/**
		 * Matches the spaced display forms without regard to case; any string not listed falls
		 * back to PcPos7.
		 */
		private FiltrAppType strAsType(String typStrTxt) {
			if (typStrTxt.equalsIgnoreCase("MiniMarket"))
				return FiltrAppType.MiniMarket;
			if (typStrTxt.equalsIgnoreCase("PcPos7"))
				return FiltrAppType.PcPos7;
			if (typStrTxt.equalsIgnoreCase("PcPos7 Petrol"))
				return FiltrAppType.PcPos7Petrol;
			if (typStrTxt.equalsIgnoreCase("PcPos7 Gastronom"))
				return FiltrAppType.PcPos7Gastronom;
			if (typStrTxt.equalsIgnoreCase("PcPos7 Gastronom Net"))
				return FiltrAppType.PcPos7GastronomNet;
			return FiltrAppType.PcPos7;
			
		}

		@Override
		public boolean contains(FiltrAppType type) {
			if (locAppType.contains(type))
				return true;
			return false;
		}

		
		
	}
	static class FiltrShopType implements IStatusFilterShopType {
		private Set<Integer> locShopType = null;

		FiltrShopType(Set<Integer> listShopType) {
			this.locShopType = listShopType;
		}
		
		
		public boolean isSetFilter() {
			if (locShopType == null)
				return false;
			if (locShopType.size() > 0)
				return true;
			return false;
		}
		
		private boolean isShow(IPos.IShopAdvance shopAdvance) {
			// The int role is boxed before the lookup so that it is compared with the set's
			// Integer members.
			int shopRola = shopAdvance.getShopInfo().getRola();
			if (locShopType.contains(new Integer(shopRola)))
				return true;
			return false;
		}

		@Override
		public boolean contains(Integer shopRola) {
			if (locShopType.contains(shopRola))
				return true;
			return false;
		}
		
	}
	static class FiltrCommunicationState implements IStatusFilterCommunicationState {
		private Set<FiltrCommunicationType> locStatus = null;
		
		FiltrCommunicationState(Set<FiltrCommunicationType> listStatus) {
			this.locStatus= listStatus;
		}

		
		/**
		 * Selected statuses are alternatives, and the row passes if it meets any of them.
		 * Connected and DisConnected test isDisconnected in opposite senses, ErrorOnServer needs a
		 * non-null current error, and ErrorOnServerArchiver needs a non-empty old-error array.
		 * Example: {DisConnected, ErrorOnServer} accepts a connected POS that reports a server
		 * error.
		 */
		public boolean isShow(ICommunicationStatus.IPosDataExchangeStatus posDataExchange) {
			
			if (locStatus.contains(FiltrCommunicationType.Connected) 
					&& !posDataExchange.isDisconnected() ) {
				return true;
			}
			if (locStatus.contains(FiltrCommunicationType.DisConnected) 
					&& posDataExchange.isDisconnected() ) {
				return true;
			}
			if (locStatus.contains(FiltrCommunicationType.ErrorOnServer) 
					&& posDataExchange.getServerError() != null) {
				return true;
			}
			if (locStatus.contains(FiltrCommunicationType.ErrorOnServerArchiver) 
					&& posDataExchange.getOldServerError() != null && posDataExchange.getOldServerError().length > 0) {
				return true;
			}
			
			return false;
		}
		public boolean isSetFilter() {
			if (locStatus == null)
				return false;
			else if (locStatus.size() > 0)
				return true;
			else 
				return false;
			
		}
		@Override
		public boolean contains(FiltrCommunicationType stat) {
			if (locStatus.contains(stat)) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Matches names without regard to case; unknown names map to Connected.
		 */
		private FiltrCommunicationType strAsType(String status) {
			if (status.equalsIgnoreCase("Connected"))
				return FiltrCommunicationType.Connected;
			if (status.equalsIgnoreCase("DisConnected"))
				return FiltrCommunicationType.DisConnected;
			if (status.equalsIgnoreCase("ErrorOnServer"))
				return FiltrCommunicationType.ErrorOnServer;
			if (status.equalsIgnoreCase("ErrorOnServerArchiver"))
				return FiltrCommunicationType.ErrorOnServerArchiver;
			return FiltrCommunicationType.Connected;
		}
		/**
		 * Empty strings are skipped and repeated names collapse into one set entry.
		 */
		FiltrCommunicationState(String[] insStatus) {
			super();
			locStatus = new HashSet<FiltrCommunicationType>();
			for (int i = 0; i < insStatus.length; i++) {
				if (insStatus[i].length() > 0)
					locStatus.add(strAsType(insStatus[i]));
			}
		}
	}
	public enum FiltrCommunicationType {
		Connected,
		DisConnected,
		ErrorOnServer,
		ErrorOnServerArchiver,
	}
	static class FiltrScServerNames implements IStatusFilterNames {

		private Set<String> locScserverNames = null;

		FiltrScServerNames(Set<String> locScserverNames) {
			this.locScserverNames = locScserverNames;
		}
		
		public boolean isShow(ICommunicationStatus.IPosDataExchangeStatus posDataExchange) {
			// Accepts the row only if its ScServer name is in the configured set.
			String scserverName = posDataExchange.getScServerName();
			if (locScserverNames.contains(scserverName))
				return true;
			return false;
		}

		@Override
		public boolean contains(String scserverName) {
			if (locScserverNames.contains(scserverName))
				return true;
			return false;
		}

		public boolean isSetFilter() {
			if (locScserverNames == null)
				return false;
			if (locScserverNames.size() > 0)
				return true;
			return false;
		}
	}
}
