package pl.com.galnolix.retail.operators;

/**
 * Base for privilege controllers that builds role and operation descriptors; both compare by key,
 * ignoring case.
 */
public abstract class APrivilegeController implements IPrivilegeController
{

	/**
	 * Kasjer
	 * (nie ma żadnych uprawnień)
	 */
	public final static String ROLE_CASHIER="CASHIER";

	/**
	 * Przełożony
	 * możliwość zamykania kasy, itp
	 */
	public final static String ROLE_SUPERVISOR="SUPERVISOR";

	/**
	 * Kierownik
	 * pełne uprawnienia 
	 */
	public final static String ROLE_MANAGER="MANAGER";

	/**
	 * Serwis
	 * nie otwira żadnych okien
	 */
	public final static String ROLE_SERVICE="SERVICE";

	/**
	 * Bez autoryzacji
	 * Pozwala na wykonanie każdej operacji chronionej
	 */
	static public final String ROLE_NONE="NONE";

	
	/**
	 * Operation descriptor identified only by its key. Two instances with keys "Void" and "VOID"
	 * are equal through equalsTo, but not through equals, which is not overridden.
	 */
	private static class TControlledOperation implements IControlledOperation
	{

		private String locKeyCode="";

		public TControlledOperation(String locKeyCode)
		{
			this.locKeyCode=locKeyCode;
		}

		public boolean equalsTo(IControlledOperation operation)
		{
			// Throws NullPointerException if this key is null or if the argument is null. A null
			// key on the other side just returns false.
			if(locKeyCode.equalsIgnoreCase(operation.getOperationKey())) return true;
			return false;
		}

		public String getOperationKey()
		{
			return locKeyCode;
		}
	}

	
	/**
	 * @param keyCode identyfikator uprawnienia
	 * @return
	 */
	protected static IControlledOperation createOperation(String keyCode)
	{
		// Every call creates a new instance, so callers must compare with equalsTo, never with ==.
		return new TControlledOperation(keyCode);
	}
	
	
	
	/**
	 * Role descriptor. Only the key decides equality; the display name is ignored.
	 */
	private static class TAccessRole implements AccessRole
	{

		private String locRolekey="";

		private String locRoleName="";

		public TAccessRole(String locRoleKey, String roleName)
		{
			this.locRolekey=locRoleKey;
			this.locRoleName=roleName;
		}

		public boolean equalsTo(AccessRole role)
		{
			// Case-insensitive, so "manager" matches ROLE_MANAGER. A null argument throws.
			if(locRolekey.equalsIgnoreCase(role.getRoleKey())) return true;
			return false;
		}


		public String getName()
		{
			return locRoleName;
		}


		public String getRoleKey()
		{
			return locRolekey;
		}
	}
	
	
	
	
	/**
	 * Funkcja tworzy obiekt opisujący rolę.
	 * @param roleKey klucz identyfikacyjny roli
	 * @param name nazwa roli do wyświetlania 
	 * @return
	 */
	protected static AccessRole createAccessRole(String roleKey, String name)
	{
		// A null roleKey is stored as given, and equalsTo on that role will then throw.
		return new TAccessRole(roleKey,name);
	}
	

}
