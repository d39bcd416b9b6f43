package pl.com.galnolix.pcksef.shared.appinfo;

import java.time.LocalDate;

/**
 * Informacja o dacie kompilacji aplikacji; bez daty, gdy nie jest znana.
 */
public class BuildDateInfo {

	private final LocalDate date;

	BuildDateInfo(LocalDate date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return date == null ? "" : date.toString();
	}
}
