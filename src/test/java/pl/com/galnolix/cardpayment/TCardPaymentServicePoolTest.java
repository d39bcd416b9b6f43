package pl.com.galnolix.cardpayment;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** A pool that allows many services takes a second one and finds each by its own name. */
class TCardPaymentServicePoolTest {

	private static ICardPaymentService service(String name) {
		return (ICardPaymentService) Proxy.newProxyInstance(ICardPaymentService.class.getClassLoader(),
				new Class<?>[] { ICardPaymentService.class },
				(p, m, a) -> m.getName().equals("getName") || m.getName().equals("getDescription") ? name : null);
	}

	@Test
	void secondServiceIsAddedAndFoundByName() throws Exception {
		TCardPaymentServicePool pool = new TCardPaymentServicePool(true);
		ICardPaymentService elavon = service("Elavon");
		ICardPaymentService paytel = service("PayTel");

		pool.addService(elavon);
		pool.addService(paytel);

		assertSame(paytel, pool.getServiceByName("paytel"));
		assertSame(elavon, pool.getServiceByName("ELAVON"));
	}
}
