package eu.galnolix.authentication;

/** Rodzaj wersji aplikacji. */
public enum TAppVersionEnum {
	FULL_VERSION, DEMO_VERSION
}
