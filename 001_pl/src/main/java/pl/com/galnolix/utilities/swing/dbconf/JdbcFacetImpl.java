/*
 * Mutable holder for the four connection values, filled through the constructor or the setters.
 * Its compareTo orders entries field by field, in the same order as the interface getters.
 */
package pl.com.galnolix.utilities.swing.dbconf;

public class JdbcFacetImpl implements JdbcFacet{

	/**
	 * Fields start as empty strings when the no-argument constructor is used, but the other
	 * constructor and the setters can still store null.
	 */
	String connectString = "";
	String drivers = "";
	String serialNo = "";
	String userName = "";
	
	public JdbcFacetImpl(){
	}

	public JdbcFacetImpl(String connectString, String drivers, String serialNo,
			String userName) {
		super();
		this.connectString = connectString;
		this.drivers = drivers;
		this.serialNo = serialNo;
		this.userName = userName;
	}

	@Override
	public String getConnectString() {
		return connectString;
	}

	@Override
	public String getDrivers() {
		return drivers;
	}

	@Override
	public String getSerialNo() {
		return serialNo;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setConnectString(String connectString) {
		this.connectString = connectString;
	}

	public void setDrivers(String drivers) {
		this.drivers = drivers;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	@Override
	public int compareTo(JdbcFacet another) {
		// String.valueOf turns a null field into the text "null", so nulls sort as that word
		// instead of throwing. Ordering is connect string, then drivers, serial number and user
		// name. For example, equal connect strings with drivers "a" and "b" give a negative
		// result.
		int r = String.valueOf(connectString).compareTo(String.valueOf(another.getConnectString()));
		if(r!=0) return r;
		r = String.valueOf(drivers).compareTo(String.valueOf(another.getDrivers()));
		if(r!=0) return r;
		r = String.valueOf(serialNo).compareTo(String.valueOf(another.getSerialNo()));
		if(r!=0) return r;
		r = String.valueOf(userName).compareTo(String.valueOf(another.getUserName()));
		if(r!=0) return r;
		return r;
	}
	
}
