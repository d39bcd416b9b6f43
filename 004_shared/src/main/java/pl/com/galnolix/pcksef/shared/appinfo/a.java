package pl.com.galnolix.pcksef.shared.appinfo;

import java.time.LocalDate;

/**
 * Tworzenie informacji o dacie kompilacji aplikacji.
 */
public class a {

	/** Data kompilacji z roku, miesiąca i dnia; niepoprawna data rzuca wyjątek. */
	public static d a(int year, int month, int day) {
		return new d(LocalDate.of(year, month, day));
	}

	/** Informacja bez daty kompilacji. */
	public static d a() {
		return new d(null);
	}
}
