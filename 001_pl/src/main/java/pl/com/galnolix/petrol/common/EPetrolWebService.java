package pl.com.galnolix.petrol.common;

import java.io.Serializable;

/**
 * Wyjątek, kiedy jakiś błąd wystąpi na serwerze Modułu Daemon
 */
public class EPetrolWebService extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	public EPetrolWebService() {
		super();
	}

	public EPetrolWebService(String errorInfo) {
		super(errorInfo);
	}
}
