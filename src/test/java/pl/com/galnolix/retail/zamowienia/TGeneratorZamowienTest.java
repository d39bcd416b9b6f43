package pl.com.galnolix.retail.zamowienia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.progress.TSimpleBlockingListener;
import pl.com.galnolix.sqldb.ESqlDbException;

/**
 * Błąd bazy przy wczytywaniu sprzedaży w osobnym wątku dociera do wołającego.
 */
class TGeneratorZamowienTest {

	@Test
	void sqlErrorOfTheWorkerReachesTheCaller() {
		TGeneratorZamowien generator = new TGeneratorZamowien((poczatek, koniec, dni, grupy) -> {
			throw new ESqlDbException("Brak połączenia z bazą");
		});
		IGeneratorZamowien.IParametryGeneratora param = (IGeneratorZamowien.IParametryGeneratora) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IGeneratorZamowien.IParametryGeneratora.class },
				(proxy, metoda, argumenty) -> null);

		ESqlDbException blad = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(ESqlDbException.class,
				() -> generator.przygotujZamowienie(param, new TSimpleBlockingListener())));

		assertEquals("Brak połączenia z bazą", blad.getMessage());
	}
}
