package eu.galnolix.authentication;

import eu.galnolix.jpadb.TJPADatabase;

import java.io.Serializable;

/**
 * Sprawdzenie parametrów instalacji dla bazy danych: rodzaj wersji aplikacji dopuszczony dla tej
 * bazy (wersja demonstracyjna kończy się z datą wygaśnięcia).
 */
public interface IParametersCheck extends Serializable {

	/** Rodzaj wersji dla bazy; wyjątek, gdy aplikacja nie może pracować z tą bazą. */
	TAppVersionEnum checkParameters(TJPADatabase db) throws Exception;
}
