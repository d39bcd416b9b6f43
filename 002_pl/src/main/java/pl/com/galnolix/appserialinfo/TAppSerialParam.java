package pl.com.galnolix.appserialinfo;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Immutable option state built while importing the encrypted file. A temporary instance from
 * createParam always has a non-null deadline.
 */
public class TAppSerialParam implements IAppBaseSerializationInfo.IAppSerializationParam {

	private IDateTime locDeadline = null;
	private boolean locIsAvailable = false;
	private boolean locIsTemporary = false;
	private String locName = "";

	/**
	 * Konstruktor obiektu parametru aplikacji
	 * 
	 * @param aIsAvailable
	 *            parametr jest dostępny
	 * @param aIsTemporary
	 *            czy parametr jest skonfigurowany jako czasowy
	 * @param aDeadline
	 *            termin obowiązywania parametru
	 * @param aName
	 *            identyfikator parametru
	 */
	public TAppSerialParam(boolean aIsAvailable, boolean aIsTemporary, IDateTime aDeadline, String aName) {
		locDeadline = aDeadline;
		locIsAvailable = aIsAvailable;
		locIsTemporary = aIsTemporary;
		locName = aName;
	}

	/**
	 * Informacja o terminie obowiązywania parametru
	 * 
	 * @return termin obowiązywania parametru
	 */
	@Override
	public IDateTime getDeadline() {
		return locDeadline;
	}

	/**
	 * Informacja o dostępności parametru w aplikacji
	 * 
	 * @return true - parametr dostępny false - parametr niedostępny
	 */
	@Override
	public boolean isOptionAvailable() {
		// This flag ignores the deadline; use isOptionAvailableNow for the effective state.
		return locIsAvailable;
	}

	/**
	 * Informacja o temp. parametru
	 * 
	 * @return true - parametr skonfigurwany jako czasowy parametr False -
	 *         parametr bezterminowy
	 */
	@Override
	public boolean isTemporary() {
		return locIsTemporary;
	}

	/**
	 * Informacja o identyfikatorze parametru
	 * 
	 * @return identyfikator parametru
	 */
	public String getName() {
		return locName;
	}

	@Override
	public boolean isOptionAvailableNow() {
		// Only temporary options consult the deadline, so a temporary option with a null deadline
		// would throw here.
		if (isTemporary()) {
			// The option is refused once diffInDays against the current time reaches -1 or less. A
			// result of 0 still counts as available.
			if (getDeadline().diffInDays(TDateTimeFactory.createDateTime()) <= -1)
				return false;
			else
				return locIsAvailable;
		} else {
			return locIsAvailable;
		}

	}

}
