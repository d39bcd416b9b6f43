/*
 * Builds order data by reading sales rows from the data source and copying each row, unchanged,
 * into a result list. Without a listener the work runs on the caller's thread. With a listener it
 * runs on a new thread while the caller blocks on the listener until the worker releases it, with
 * the error text if an SQL error occurred. An abort sets a volatile flag so the worker stops
 * before the next row. The worker stores any SQL error, and the caller rethrows it.
 */
package pl.com.galnolix.retail.zamowienia;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

class TGeneratorZamowien implements IGeneratorZamowien {

	private IGeneratorZamowienDS locDs = null;

	public TGeneratorZamowien(IGeneratorZamowienDS ds) {
		this.locDs = ds;
	}

	@Override
	public IDaneDoZamowienia przygotujZamowienie(IParametryGeneratora generatora, BlockingProgressListener listener)
			throws ESqlDbException {
		// The worker fills this object, and the caller returns it only after the work has ended.
		TLocDane locWyn = new TLocDane();

		TRunZamowienie runZamowienie = new TRunZamowienie(locWyn, generatora, listener);

		// A null listener means synchronous work, so any error is already in locE when run
		// returns.
		if (listener == null) {
			runZamowienie.run();
		} else {
			Thread thr = new Thread(runZamowienie);
			thr.setName("GenerowanieZamowienia");
			thr.start();
			try {
				// Returns when the worker calls release or releaseWithError in its finally block.
				listener.block();
			} catch (EBlockingOperationAborted ex) {
				// A release with an SQL error also ends block() here; that error is rethrown below.
				runZamowienie.przerwane = true;
				// An abort without an error returns a new empty result instead of the rows
				// gathered so far.
				if (runZamowienie.locE == null)
					return new TLocDane();
			}
		}

		if (runZamowienie.locE != null) {
			throw runZamowienie.locE;
		}

		return locWyn;
	}

	private class TRunZamowienie implements Runnable {

		private BlockingProgressListener list = null;
		private IParametryGeneratora locParam;
		private TLocDane locD;
		/**
		 * Set only by the worker's catch, and read by the caller after run or block returns.
		 */
		ESqlDbException locE = null;
		/**
		 * Set by the caller when the blocking operation is aborted; the worker stops adding rows.
		 */
		volatile boolean przerwane = false;

		TRunZamowienie(TLocDane locD, IParametryGeneratora param, BlockingProgressListener listener) {
			this.locD = locD;
			this.locParam = param;
			this.list = listener;
		}

		@Override
		public void run() {
			try {
				if (list != null) {
					list.setOperationStageDescription("Wczytywanie danych");
					list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
				}

				Iterator<IGeneratorZamowienDS.IDaneTowaru> tr;

				tr = locDs.getDaneSprzedazy(locParam.getPoczatekOkresuAnalizy(), locParam.getKoniecOkresuAnalizy(),
						locParam.getIncludeDays(), locParam.getGroupIds());

				if (list != null) {
					list.setOperationStageDescription("Wprowadzanie danych");
					list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
				}

				int count = 0;
				// The abort flag is checked before each row, so rows already read stay in the
				// result.
				for (; !przerwane && tr.hasNext();) {
					IGeneratorZamowienDS.IDaneTowaru dt = tr.next();

					// The sold quantity is stored as the row's order quantity.
					locD.dodajTowar(dt.getTowarId(), dt.getIloscSprzedana(), dt.getCenaDetBrt(), dt
							.getPricePurchaseNetto());
					count++;
					if (list != null) {
						// Progress is reported every 100 rows, for example at 100 and 200; with
						// 250 rows the last 50 are not reported.
						if (count % 100 == 0)
							list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, count);
					}
				}
			} catch (ESqlDbException e) {
				locE = e;
			} finally {
				if (locE == null) {
					if (list != null) {
						list.release();
					}
				} else {
					if (list != null) {
						list.releaseWithError(locE.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Holds the result rows in the order they were added; each getter checks the row index.
	 */
	private class TLocDane implements IDaneDoZamowienia {

		private ArrayList<TDaneRec> locTab = new ArrayList<TDaneRec>();

		TLocDane() {
		};

		void dodajTowar(UdrIdentifier towaruId, INumber iloscDoZam, INumber cenaDetBrt, INumber purchasePriceNetto) {

			TDaneRec rec = new TDaneRec(towaruId, iloscDoZam, cenaDetBrt, purchasePriceNetto);
			locTab.add(rec);
		}

		@Override
		public INumber getCenaDetBrt(int wiersz) throws Exception {
			// Rows run from 0 to size-1. With 2 rows, row 2 throws "Index out of bounds: 2".
			if (wiersz >= 0 && wiersz < locTab.size())
				return locTab.get(wiersz).locCenaDetBrt;

			throw new Exception("Index out of bounds: " + wiersz);
		}

		@Override
		public INumber getIloscDoZamowienia(int wiersz) throws Exception {
			if (wiersz >= 0 && wiersz < locTab.size())
				return locTab.get(wiersz).locIloscDoZam;

			throw new Exception("Index out of bounds: " + wiersz);
		}

		@Override
		public INumber getPurchasePriceNetto(int wiersz) throws Exception {
			if (wiersz >= 0 && wiersz < locTab.size())
				return locTab.get(wiersz).locPurchasePriceNetto;

			throw new Exception("Index out of bounds: " + wiersz);
		}

		@Override
		public int getIloscWierszy() {
			return locTab.size();
		}

		@Override
		public UdrIdentifier getTowarId(int wiersz) throws Exception {
			if (wiersz >= 0 && wiersz < locTab.size())
				return locTab.get(wiersz).locTowarId;

			throw new Exception("Index out of bounds: " + wiersz);
		}

		private class TDaneRec {
			UdrIdentifier locTowarId;
			INumber locIloscDoZam;
			INumber locCenaDetBrt;
			INumber locPurchasePriceNetto;

			TDaneRec(UdrIdentifier towarId, INumber iloscDoZam, INumber cenaDetBrt, INumber purchasePriceNetto) {
				this.locTowarId = towarId;
				this.locIloscDoZam = iloscDoZam;
				this.locCenaDetBrt = cenaDetBrt;
				this.locPurchasePriceNetto = purchasePriceNetto;
			}
		}
	}

}
