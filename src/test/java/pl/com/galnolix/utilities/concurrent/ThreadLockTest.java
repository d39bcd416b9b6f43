package pl.com.galnolix.utilities.concurrent;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Blokada użyta ponownie przez ten sam wątek nie gubi zwolnienia, które przyszło przed blokadą.
 */
class ThreadLockTest {

	@Test
	void releaseBeforeRepeatedBlockEndsIt() {
		ThreadLock<Exception> blokada = new ThreadLock<Exception>();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			zwolnijZInnegoWatku(blokada);
			blokada.block();
			zwolnijZInnegoWatku(blokada);
			blokada.block();
		});
	}

	private static void zwolnijZInnegoWatku(ThreadLock<Exception> blokada) throws InterruptedException {
		Thread watek = new Thread(blokada::release);
		watek.setDaemon(true);
		watek.start();
		watek.join();
	}
}
