/*
 * Simulates a small petrol station on its own thread. run builds four fuels, four tanks, ten
 * dispensers and their totalizers with partly random values. Then, every 100 ms, it moves each
 * dispenser through READY, WORK, LOCK and FORCE_LOCK and pushes changed statuses to the listener.
 * Callers on other threads queue lock, unlock and free requests as 1-based dispenser numbers in
 * hash sets, and the loop applies and removes them on its next pass. Booking, price changes and
 * totalizer reads are synchronized and act directly on the shared arrays, and stopRefresh ends the
 * loop and waits for the thread.
 */
package pl.com.galnolix.petrol.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IChangeFuelPrice;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenser.DispenserType;
import pl.com.galnolix.petrol.common.IDispenser.IDispenserHose;
import pl.com.galnolix.petrol.common.IDispenserStatus;
import pl.com.galnolix.petrol.common.IDispenserStatus.DispenserStatus;
import pl.com.galnolix.petrol.common.IDispenserTotalizer;
import pl.com.galnolix.petrol.common.IDispenserTotalizer.IHoseTotalizer;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.petrol.common.ITankTotalizer;
import pl.com.galnolix.petrol.common.TDispenserTotalizer;
import pl.com.galnolix.petrol.common.TFuel;
import pl.com.galnolix.petrol.common.THoseTotalizer;
import pl.com.galnolix.petrol.common.TTankTotalizer;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDemoDispenserState extends Thread {

	private static final INumber zero = TNumbersFactory.ZERO;
	/**
	 * Receives each batch of changed statuses; while it is null the loop neither simulates nor
	 * applies queued requests.
	 */
	private IDispenserStateListener listener = null;
	/**
	 * These arrays start empty and are replaced once by run, so getters called before that return
	 * empty arrays.
	 */
	private TFuel[] fuels = new TFuel[0];
	private TDispenserClient[] dispensers = new TDispenserClient[0];
	private TTankClient[] tanks = new TTankClient[0];
	private TDispenserTotalizer[] diTotals = new TDispenserTotalizer[0];
	private TTankTotalizer[] taTotals = new TTankTotalizer[0];
	private volatile boolean stop;
	/**
	 * Entry i wraps dispensers[i]; in the demo data dispenser number n sits at index n-1.
	 */
	private TDispenserStatusImpl[] status = new TDispenserStatusImpl[0];
	/**
	 * Pending requests keyed by 1-based dispenser number. Callers add to them, and the loop
	 * removes a number once it has handled it for the matching dispenser, so adding the same
	 * number twice before a pass acts like adding it once.
	 */
	private HashSet<Integer> dispenserToFree = new HashSet<Integer>();
	private HashSet<Integer> forceLock = new HashSet<Integer>();
	private HashSet<Integer> forceLockNotStop = new HashSet<Integer>();
	private HashSet<Integer> forceUnlock = new HashSet<Integer>();
	private HashSet<Integer> forceUnlockNotClear = new HashSet<Integer>();


	/**
	 * Stores the listener and at once sends it the whole status array, which is empty if run has
	 * not yet built it.
	 */
	void set(IDispenserStateListener listener) {
		this.listener = listener;
		if (this.listener != null) {
			this.listener.fireStatusChange(status);
		}
	}

	/**
	 * Builds a fuel by packing id, name, barcode, price and a number of 0 into a UDR struct and
	 * parsing it with TFuel.createFromUdr; a parsing failure surfaces as UdrException.
	 */
	private TFuel getFuel(int id, String name, String barcode, INumber price)
			throws UdrException {
		TBasicUdrStruct paliwo = new TBasicUdrStruct();
		paliwo.addIntegerValue("id", id);
		paliwo.addStringValue("name", name);
		paliwo.addStringValue("barcode", barcode);
		paliwo.addBigDecimalValue("price", price.asBigDecimal());
		paliwo.addIntegerValue("number", 0);
		return TFuel.createFromUdr(paliwo);
	}

	/**
	 * Takes a 1-based dispenser number; after the decrement, numbers outside 1..status.length are
	 * ignored. With book false the booking is cleared to an empty string whatever posid is passed.
	 */
	synchronized void bookDispenser(String posid, int number, boolean book) {
		--number;
		if ((number > -1) && (number < status.length)) {
			status[number].bookPosid = book ? posid : "";
		}
	}

	/**
	 * Clears every booking held by posid; posid must not be null because compareTo is called on
	 * it.
	 */
	synchronized void unbookAll(String posid) {
		if (status != null) {
			for (TDispenserStatusImpl s : status) {
				if (posid.compareTo(s.bookPosid) == 0) {
					s.bookPosid = "";
				}
			}
		}
	}

	/**
	 * Liquid dispensers get hoses 1, 2 and 3 on tanks 2, 4 and 3, and the loop pairs hose index 0,
	 * 1 and 2 with fuels[0], fuels[1] and fuels[2].
	 */
	private THoseClient[] getHosesForLiquid(int dispenser) {
		THoseClient[] ret = new THoseClient[3];
		ret[0] = new THoseClient(1, dispenser, 2);
		ret[1] = new THoseClient(2, dispenser, 4);
		ret[2] = new THoseClient(3, dispenser, 3);
		return ret;
	}

	/**
	 * Gas dispensers get a single hose 1 on tank 1, which the loop pairs with fuels[3].
	 */
	private THoseClient[] getHosesForGas(int dispenser) {
		THoseClient[] ret = new THoseClient[1];
		ret[0] = new THoseClient(1, dispenser, 1);
		return ret;
	}

	IFuel[] getFuels() {
		return fuels;
	}

	IDispenser[] getDispensers() {
		return dispensers;
	}

	ITank[] getTanks() {
		return tanks;
	}

	/**
	 * Queues a release; the loop acts on it only when that dispenser is in LOCK or FORCE_LOCK, and
	 * until then the number stays queued.
	 */
	void freeDispenser(int number) {
		dispenserToFree.add(number);
	}

	/**
	 * Queues numbers 1 to status.length, which match the demo dispensers numbered 1 to 10; the
	 * loop leaves dispensers in WORK running.
	 */
	void forceLockAllDispenser() throws EPetrolUdrServer {
		forceLockNotStop = new HashSet<Integer>();
		for (int i = 1; i < (status.length + 1); ++i) {
			forceLockNotStop.add(i);
		}
	}

	void forceLockDispenser(int number) throws EPetrolUdrServer {
		forceLock.add(number);
	}

	/**
	 * Queues the actual number of each dispenser; before run has built the statuses nothing is
	 * queued.
	 */
	void forceUnlockAllDispenser() throws EPetrolUdrServer {
		for (int i = 0; i < status.length; ++i) {
			forceUnlockNotClear.add(status[i].getDispenserNumber());
		}

	}

	void forceUnlockDispenser(int number) throws EPetrolUdrServer {
		forceUnlock.add(number);
	}

	/**
	 * Updates the first fuel whose barcode matches after trimming both sides and returns an empty
	 * change list. Statuses already in WORK keep the price they captured when their sale started.
	 */
	synchronized IChangeFuelPrice[] fuelPriceChange(String barcode,
			INumber newPrice) throws EPetrolUdrServer {
		for (TFuel fuel : fuels) {
			if (barcode.trim().compareTo(fuel.getBarcode().trim()) == 0) {
				fuel.setPrice(newPrice);
				return new IChangeFuelPrice[0];
			}
		}
		// Thrown when no fuel matches, including before run has created the fuels.
		throw new EPetrolUdrServer("Brak paliwa o kodzie : " + barcode);
	}

	/**
	 * Returns copies made by round-tripping each totalizer through asUdr, so callers cannot alter
	 * the simulated values; any conversion failure aborts the whole call.
	 */
	synchronized ITankTotalizer[] getTankTotalizers() throws EPetrolUdrServer {
		List<ITankTotalizer> ret = new ArrayList<ITankTotalizer>();
		for (int i = 0; i < taTotals.length; ++i) {
			try {
				ret.add(new TTankTotalizer(taTotals[i].asUdr()));
			} catch (Throwable th) {
				throw new EPetrolUdrServer("Konwersja totalizera zbiornika", th);
			}
		}
		return ret.toArray(new ITankTotalizer[ret.size()]);
	}

	/**
	 * With reset set, zeroes the sale totalizer of every THoseTotalizer hose entry before copying;
	 * quantity totalizers are never reset. Copies are made through asUdr as for tanks.
	 */
	synchronized IDispenserTotalizer[] getDispenserTotalizers(boolean reset)
			throws EPetrolUdrServer {
		if (reset) {
			for (TDispenserTotalizer dt : diTotals) {
				for (IDispenserTotalizer.IHoseTotalizer ht : dt
						.getHoseTotalizers()) {
					if (ht instanceof THoseTotalizer) {
						((THoseTotalizer) ht)
								.setSaleTotalizer(TNumbersFactory.ZERO);
					}
				}
			}
		}
		List<IDispenserTotalizer> ret = new ArrayList<IDispenserTotalizer>();
		for (int i = 0; i < diTotals.length; ++i) {
			try {
				ret.add(new TDispenserTotalizer(diTotals[i].asUdr()));
			} catch (Throwable th) {
				throw new EPetrolUdrServer("Konwersja totalizera dystrybutora",
						th);
			}
		}
		return ret.toArray(new IDispenserTotalizer[ret.size()]);
	}

	@Override
	public void run() {
		// zatankowano is the amount, 5, that a sale must exceed before it may randomly finish.
		INumber zatankowano = TNumbersFactory.createNumber(5);
		try {
			// If any fuel cannot be built the thread ends here, leaving tanks, dispensers and
			// statuses empty.
			fuels = new TFuel[4];
			fuels[0] = getFuel(1, "Pb 95", "1001",
					TNumbersFactory.createNumber(4.12));
			fuels[1] = getFuel(2, "Pb 98", "1002",
					TNumbersFactory.createNumber(4.44));
			fuels[2] = getFuel(3, "ON", "1003",
					TNumbersFactory.createNumber(3.99));
			fuels[3] = getFuel(4, "LPG", "1005",
					TNumbersFactory.createNumber(1.67));
		} catch (UdrException ue) {
			return;
		}
		tanks = new TTankClient[4];
		tanks[0] = new TTankClient("1001", "Zbiornik benzyny 95", 1,
				TNumbersFactory.createNumber(10000), false);
		tanks[1] = new TTankClient("1002", "Zbiornik benzyny 98", 2,
				TNumbersFactory.createNumber(10000), false);
		tanks[2] = new TTankClient("1003", "Zbiornik oleju", 3,
				TNumbersFactory.createNumber(10000), false);
		tanks[3] = new TTankClient("1005", "Zbiornik gazu", 4,
				TNumbersFactory.createNumber(10000), false);

		// Fuel and water levels both convert to litres at litrNaMm per millimetre, e.g. 400 mm
		// gives 1200.
		int litrNaMm = 3;
		taTotals = new TTankTotalizer[tanks.length];
		for (int i = 0; i < taTotals.length; ++i) {
			TTankTotalizer t = new TTankTotalizer();
			t.setFuelName(fuels[i].getName());
			t.setFuelBarcode(fuels[i].getBarcode());
			t.setTankNumber(tanks[i].getNumber());
			t.setErrorDescription("");
			t.setErrorNumber(0);
			t.setTemperature(true);
			t.setTemperature(TNumbersFactory.createNumber(15)
					.add(myRandomINumber(6)));
			t.setFuelLevelMm(true);
			// Tank i gets 400 plus i times a random 0..99 mm, so the first tank is always at 400
			// mm.
			t.setFuelLevelMm(400 + i * myRandom(100));
			t.setFuelQuantity(true);
			t.setFuelQuantity(TNumbersFactory.createNumber(litrNaMm
					* t.getFuelLevelMm()));
			t.setFuelQuantity15(true);
			// Quantity15 is the quantity plus the temperature, e.g. 1200 + 17.35 = 1217.35.
			t.setFuelQuantity15(t.getFuelQuantity().add(t.getTemperatute()));
			t.setWaterLevelMm(true);
			t.setWaterLevelMm(10 + i * myRandom(10));
			t.setWaterQuantity(true);
			t.setWaterQuantity(TNumbersFactory.createNumber(litrNaMm
					* t.getWaterLevelMm()));
			taTotals[i] = t;
		}

		// Eight liquid and two gas dispensers numbered 1 to 10, each with queue size 1; index i
		// holds number i+1.
		dispensers = new TDispenserClient[10];
		dispensers[0] = new TDispenserClient(DispenserType.LIQUID, 1, 1,
				getHosesForLiquid(1));
		dispensers[1] = new TDispenserClient(DispenserType.LIQUID, 2, 1,
				getHosesForLiquid(2));
		dispensers[2] = new TDispenserClient(DispenserType.LIQUID, 3, 1,
				getHosesForLiquid(3));
		dispensers[3] = new TDispenserClient(DispenserType.LIQUID, 4, 1,
				getHosesForLiquid(4));
		dispensers[4] = new TDispenserClient(DispenserType.LIQUID, 5, 1,
				getHosesForLiquid(5));
		dispensers[5] = new TDispenserClient(DispenserType.GAS, 6, 1,
				getHosesForGas(6));
		dispensers[6] = new TDispenserClient(DispenserType.GAS, 7, 1,
				getHosesForGas(7));
		dispensers[7] = new TDispenserClient(DispenserType.LIQUID, 8, 1,
				getHosesForLiquid(8));
		dispensers[8] = new TDispenserClient(DispenserType.LIQUID, 9, 1,
				getHosesForLiquid(9));
		dispensers[9] = new TDispenserClient(DispenserType.LIQUID, 10, 1,
				getHosesForLiquid(10));

		// One totalizer per dispenser, with one entry per hose holding a random quantity below
		// 100000 and a random sale below 1000, both rounded to two decimals.
		diTotals = new TDispenserTotalizer[dispensers.length];
		for (int i = 0; i < dispensers.length; ++i) {
			TDispenserClient dc = dispensers[i];
			IDispenserHose[] hoses = dc.getAllHoses();
			ArrayList<THoseTotalizer> hts = new ArrayList<THoseTotalizer>();
			for (int j = 0; j < hoses.length; ++j) {
				IDispenserHose h = hoses[j];
				THoseTotalizer hts2 = new THoseTotalizer(0, 0);
				hts2.setClearRefused(false);
				hts2.setDispenserNumber(h.getDispenserNumber());
				hts2.setHoseNumber(h.getHoseNumber());
				hts2.setQuantityOK(true);
				hts2.setQuantityTotalizer(myRandomINumber(100000));
				hts2.setSaleOK(true);
				hts2.setSaleTotalizer(myRandomINumber(1000));
				hts.add(hts2);
			}
			diTotals[i] = new TDispenserTotalizer(hts, dc.getNumber());
		}

		// Statuses are created only after fuels and dispensers exist, and each starts READY with
		// zero amounts.
		status = new TDispenserStatusImpl[dispensers.length];
		for (int i = 0; i < status.length; ++i) {
			status[i] = new TDispenserStatusImpl();
			status[i].dispenser = dispensers[i];
		}
		TTools.sleep(800);
		// first forces every dispenser through the state switch on the first pass.
		boolean first = true;
		while (!stop) {
			HashSet<Integer> refresh = new HashSet<Integer>();
			List<IDispenserStatus> upd = new ArrayList<IDispenserStatus>();
			// No states change and requests stay queued while no listener is set.
			if (listener != null) {

				for (int i = 0; i < status.length; ++i) {
					// forceLock stops a sale: WORK becomes LOCK, and any other state except LOCK
					// becomes FORCE_LOCK.
					if (forceLock.contains(status[i].getDispenserNumber())) {
						if (status[i].status != DispenserStatus.LOCK) {
							if (status[i].status == DispenserStatus.WORK) {
								status[i].status = DispenserStatus.LOCK;
							} else {
								status[i].status = DispenserStatus.FORCE_LOCK;
							}
						}
						forceLock.remove(status[i].getDispenserNumber());
						status[i].refresh = true;
					}
					// forceLockNotStop locks only idle dispensers: WORK and LOCK stay as they are,
					// and other states become FORCE_LOCK.
					if (forceLockNotStop.contains(status[i]
							.getDispenserNumber())) {
						if (status[i].status != DispenserStatus.LOCK) {
							if (status[i].status != DispenserStatus.WORK) {
								status[i].status = DispenserStatus.FORCE_LOCK;
							}
						}
						forceLockNotStop.remove(status[i].getDispenserNumber());
						status[i].refresh = true;
					}
					// forceUnlock releases only FORCE_LOCK and clears the sale and booking. The
					// number goes into refresh so that the READY branch reports it instead of
					// starting a new sale on this pass.
					if (forceUnlock.contains(status[i].getDispenserNumber())) {
						if (status[i].status == DispenserStatus.FORCE_LOCK) {
							status[i].status = DispenserStatus.READY;
							status[i].workTime = 0;
							status[i].amount = zero;
							status[i].fuel = null;
							status[i].payment = zero;
							status[i].price = zero;
							status[i].bookPosid = "";
							refresh.add(status[i].getDispenserNumber());
						}
						forceUnlock.remove(status[i].getDispenserNumber());
						status[i].refresh = true;
					}
					// forceUnlockNotClear releases FORCE_LOCK the same way, and for LOCK only
					// records the number in refresh.
					if (forceUnlockNotClear
							.contains(status[i].getDispenserNumber())) {
						if (status[i].status == DispenserStatus.FORCE_LOCK) {
							status[i].status = DispenserStatus.READY;
							status[i].workTime = 0;
							status[i].amount = zero;
							status[i].fuel = null;
							status[i].payment = zero;
							status[i].price = zero;
							status[i].bookPosid = "";
							refresh.add(status[i].getDispenserNumber());
						}
						if (status[i].status == DispenserStatus.LOCK) {
							refresh.add(status[i].getDispenserNumber());
						}
						forceUnlockNotClear.remove(status[i]
								.getDispenserNumber());
						status[i].refresh = true;
					}
					// LOCK and WORK are processed on every tick; READY and FORCE_LOCK are
					// processed only when flagged, on the first pass, or with a 3 in 1000 chance.
					if ((status[i].status == DispenserStatus.LOCK)
							|| (status[i].status == DispenserStatus.WORK)
							|| status[i].refresh || first
							|| randomChangeSmall(3)) {
						// Advances workTime by one per elapsed second, whatever the state.
						status[i].refreshTime();

						switch (status[i].status) {
						case FORCE_LOCK:
						case LOCK:
							// A queued free returns the dispenser to READY with everything
							// cleared, including the hose; the status is reported whether or not
							// it was freed.
							if (dispenserToFree.contains(status[i].dispenser
									.getNumber())) {
								status[i].status = DispenserStatus.READY;
								status[i].workTime = 0;
								status[i].amount = zero;
								status[i].hose = null;
								status[i].fuel = null;
								status[i].payment = zero;
								status[i].price = zero;
								status[i].bookPosid = "";
								dispenserToFree.remove(status[i].dispenser
										.getNumber());
							}
							upd.add(status[i]);
							break;
						case READY:
							// Half the times READY is processed a sale starts, except for a
							// dispenser unlocked earlier in this pass.
							if (randomChangeSmall(500)
									&& !refresh.contains(status[i]
											.getDispenserNumber())) {
								if (status[i].dispenser.getDispenserType() == IDispenser.DispenserType.GAS) {
									status[i].fuel = fuels[3];
									status[i].price = fuels[3].getPrice();
									status[i].hose = (THoseClient) dispensers[i]
											.getAllHoses()[0];
								} else {
									// myRandom(6) yields 0..5, so the first fuel is chosen 1 time
									// in 6, the second 1 in 6 and the third 4 in 6.
									switch (myRandom(6)) {
									case 1:
										status[i].fuel = fuels[0];
										status[i].price = fuels[0].getPrice();
										status[i].hose = (THoseClient) dispensers[i]
												.getAllHoses()[0];
										break;
									case 2:
										status[i].fuel = fuels[1];
										status[i].price = fuels[1].getPrice();
										status[i].hose = (THoseClient) dispensers[i]
												.getAllHoses()[1];
										break;
									default:
										status[i].fuel = fuels[2];
										status[i].price = fuels[2].getPrice();
										status[i].hose = (THoseClient) dispensers[i]
												.getAllHoses()[2];
									}
								}
								status[i].status = DispenserStatus.WORK;
								status[i].workTime = 0;
								upd.add(status[i]);
							} else {
								// An unlocked dispenser that did not start a sale is reported
								// once, and its refresh entry is removed.
								if (refresh.contains(status[i]
										.getDispenserNumber())) {
									refresh.remove(status[i]
											.getDispenserNumber());
									upd.add(status[i]);
								}
							}
							break;
						case WORK:
							// Once more than zatankowano has been dispensed, each tick has a 5 in
							// 1000 chance to move the sale to LOCK; the amount is still increased
							// on that tick.
							if (status[i].amount.compareTo(zatankowano) > 0) {
								if (randomChangeSmall(5)) {
									status[i].status = DispenserStatus.LOCK;
								}
							}
							// Adds a random 0 to 0.1 on each 100 ms tick.
							status[i].amount = status[i].amount
									.add(TNumbersFactory
											.createNumber(myRandom(0.1)));
							// Payment is the amount times the captured price rounded to two
							// places, e.g. 5.03 × 4.12 = 20.7236 gives 20.72.
							status[i].payment = status[i].amount.multiply(
									status[i].price).round(2);
							upd.add(status[i]);
							break;
						default:
						}
						// Clears the flag set by a handled request so the dispenser is not
						// processed again for it.
						status[i].refresh = false;
					}
					// After each dispenser, the statuses gathered so far in this pass are sent if
					// there are any.
					TDispenserStatusImpl[] statusArray = new TDispenserStatusImpl[upd
							.size()];
					upd.toArray(statusArray);
					if (statusArray.length > 0) {
						listener.fireStatusChange(upd.toArray(statusArray));
					}
				}
			}
			first = false;
			// Each pass waits 100 ms, which sets the pace of both the amounts and the random
			// chances.
			TTools.sleep(100);
		}
	}


	/**
	 * Returns true with probability chance/1000: the cast gives 0..999, so chance 3 matches only
	 * 997, 998 and 999.
	 */
	private boolean randomChangeSmall(int chance) {
		return ((int) (Math.random() * 1000)) >= (1000 - chance);
	}

	/**
	 * Random value in [0, range) rounded to two decimals.
	 */
	private INumber myRandomINumber(double range) {
		return TNumbersFactory.createNumber((Math.random() * range)).round(2);
	}

	/**
	 * Random int from 0 to range-1.
	 */
	private int myRandom(int range) {
		return (int) (Math.random() * (1.0 * range));
	}
	private double myRandom(double range) {
		return Math.random() * range;
	}

	/**
	 * Sets the volatile flag and waits for run to finish; the loop sees the flag after its current
	 * sleep. An interrupt ends the wait early.
	 */
	void stopRefresh() {
		stop = true;
		try {
			this.join();
		} catch (InterruptedException et) {
		}
	}

	/**
	 * Mutable status of one dispenser, written by the loop and by the booking methods, and handed
	 * to the listener directly.
	 */
	private class TDispenserStatusImpl implements IDispenserStatus {

		int workTime;
		String bookPosid = "";
		TDispenserClient dispenser;
		TFuel fuel = null;
		THoseClient hose = null;
		INumber amount = zero;
		INumber price = zero;
		INumber payment = zero;
		DispenserStatus status = DispenserStatus.READY;
		boolean refresh = false;
		/**
		 * Start of the second being counted for workTime, set when the status is created.
		 */
		long time = System.currentTimeMillis();

		/**
		 * Counts at most one second per call, so after a 3 s gap the next call adds only 1.
		 */
		void refreshTime() {
			long now = System.currentTimeMillis();
			if (now >= (time + 1000)) {
				time = now;
				++workTime;
			}
		}


		@Override
		public int getDispenserNumber() {
			return dispenser.getNumber();
		}

		@Override
		public IFuel getFuel() {
			// Without a fuel, returns a placeholder with empty barcode and name, id 0, zero price
			// and destiny 800.
			return fuel != null ? fuel : new IFuel() {

				@Override
				public String getBarcode() {
					return "";
				}

				@Override
				public int getId() {
					return 0;
				}

				@Override
				public String getName() {
					return "";
				}

				@Override
				public INumber getPrice() {
					return TNumbersFactory.ZERO;

				}

				@Override
				public INumber getDestiny() {
					return TNumbersFactory.createNumber(800);
				}
			};
		}

		@Override
		public INumber getFuelAmount() {
			return amount;
		}

		@Override
		public INumber getFuelPrice() {
			return price;
		}

		@Override
		public INumber getPayment() {
			return payment;
		}

		@Override
		public int getWorkTime() {
			return workTime;
		}

		@Override
		public DispenserStatus getStatus() {
			// A LOCK with a booking is reported as RESERVED; every other state, and LOCK without a
			// booking, is reported as stored.
			return status == DispenserStatus.LOCK ? bookPosid.length() == 0 ? status
					: DispenserStatus.RESERVED
					: status;
		}

		@Override
		public String getErrorMsg() {
			return "";
		}

		@Override
		public String getFuelTankCode() {
			// Without a hose, both this code and the hose code are "0".
			return hose != null ? hose.getFuelTankCode() : "0";
		}

		@Override
		public INumber getFuelTemperature() {
			return TNumbersFactory.createNumber(15);
		}

		@Override
		public String getHoseCode() {
			return hose != null ? hose.getHoseCode() : "0";
		}

		@Override
		public boolean isFuelTempAvailable() {
			return false;
		}

		@Override
		public String getBookingPosid() {
			return bookPosid;
		}
	}

}
