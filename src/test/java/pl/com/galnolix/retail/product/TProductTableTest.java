package pl.com.galnolix.retail.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Zgłoszenie zmiany produktu zmienia listy widoku w wątku zdarzeń AWT, w którym tabela je czyta,
 * filtruje i sortuje.
 */
class TProductTableTest {

	@Test
	void changeNoticeIsAppliedOnTheEventThread() throws Exception {
		CountDownLatch sprawdzono = new CountDownLatch(1);
		boolean[] wWatkuZdarzen = new boolean[1];
		IProductTab bufor = (IProductTab) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProductTab.class }, (proxy, metoda, argumenty) -> {
					if (metoda.getName().equals("isProductHideOnPos")) {
						wWatkuZdarzen[0] = EventQueue.isDispatchThread();
						sprawdzono.countDown();
						return true;
					}
					return domyslna(metoda.getReturnType());
				});
		IEventJournal dziennik = (IEventJournal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventJournal.class }, (proxy, metoda, argumenty) -> domyslna(metoda.getReturnType()));
		TProductTable tabela = new TProductTable(bufor, null, null, null, null, dziennik, false, false);
		try {
			tabela.notifyChange(new long[] { 0 });

			assertTrue(sprawdzono.await(5, TimeUnit.SECONDS));
			assertTrue(wWatkuZdarzen[0]);
			assertEquals(0, tabela.getCount());
		} finally {
			tabela.dispose();
		}
	}

	private static Object domyslna(Class<?> typ) {
		if (typ == boolean.class)
			return false;
		if (typ == int.class)
			return 0;
		if (typ == long.class)
			return 0L;
		if (typ == double.class)
			return 0d;
		return null;
	}
}
