package pl.com.galnolix.pcksef.shared.appinfo;

import java.time.LocalDate;

/**
 * Tworzenie informacji o dacie kompilacji aplikacji.
 */
public class BuildDateInfoFactory {

	/** Data kompilacji z roku, miesiąca i dnia; niepoprawna data rzuca wyjątek. */
	public static BuildDateInfo create(int year, int month, int day) {
		return new BuildDateInfo(LocalDate.of(year, month, day));
	}

	/** Informacja bez daty kompilacji. */
	public static BuildDateInfo create() {
		return new BuildDateInfo(null);
	}
}
