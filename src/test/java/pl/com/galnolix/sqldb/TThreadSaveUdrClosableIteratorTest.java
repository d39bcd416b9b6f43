package pl.com.galnolix.sqldb;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Blad niekontrolowany iteratora wraca do wolajacego, zamiast zostawic go w oczekiwaniu.
 */
class TThreadSaveUdrClosableIteratorTest {

	@Test
	void uncheckedExceptionOfNextReachesTheCaller() {
		UdrClosableIterator failing = new UdrClosableIterator() {
			public void close() {
			}

			public boolean next() {
				throw new IllegalStateException("zerwane polaczenie");
			}

			public UdrStruct getCurrentValue() {
				return null;
			}

			public String getSql() {
				return "";
			}
		};
		TThreadSaveUdrClosableIterator iter = new TThreadSaveUdrClosableIterator(failing);
		assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> assertThrows(IllegalStateException.class, iter::next));
		assertTimeoutPreemptively(Duration.ofSeconds(5), iter::close);
	}
}
