package pl.com.galnolix.utilities.systemclock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A clock started again right after a stop keeps sending the time. */
class TSystemClockTest {

	@Test
	void startRightAfterStopKeepsTicking() throws Exception {
		ISystemClock clock = TSystemClockFactory.createSystemClock(true);
		try {
			CountDownLatch first = new CountDownLatch(1);
			clock.registerListener((y, mo, d, h, mi, s) -> first.countDown());
			assertTrue(first.await(3, TimeUnit.SECONDS));

			clock.stop();
			clock.start();
			Thread.sleep(500);

			CountDownLatch after = new CountDownLatch(1);
			clock.removeAllListeners();
			clock.registerListener((y, mo, d, h, mi, s) -> after.countDown());
			assertTrue(after.await(3, TimeUnit.SECONDS), "no time notification after start");
		} finally {
			clock.stop();
		}
	}
}
