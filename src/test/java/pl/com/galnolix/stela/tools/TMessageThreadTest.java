package pl.com.galnolix.stela.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Komunikat odrzucony przez jednego listenera wraca tylko do niego; listener, ktory go przyjal,
 * dostaje go raz.
 */
class TMessageThreadTest {

	@Test
	void messageRefusedByOneListenerIsNotDeliveredAgainToTheOther() throws Exception {
		TMessageThread<String> thread = new TMessageThread<>(0);
		AtomicInteger accepting = new AtomicInteger();
		AtomicInteger refusing = new AtomicInteger();
		thread.addListener(msg -> {
			accepting.incrementAndGet();
			return true;
		});
		// odrzuca pierwsze doreczenie, przyjmuje drugie
		thread.addListener(msg -> refusing.incrementAndGet() > 1);
		thread.addMessage("paragon");
		for (int i = 0; i < 500 && refusing.get() < 2; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		thread.dispose();
		assertEquals(2, refusing.get());
		assertEquals(1, accepting.get());
	}
}
