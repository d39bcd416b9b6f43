package pl.com.galnolix.retail.zamowienia;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
* 
* <B>Generator propozycji zamówienia towarów od dostawcy</B>
* <BR><BR>Generator pobiera ze źródła danych sprzedaż towarów w okresie zadanym w parametrach
* i zwraca dla każdego towaru ilość sprzedaną, stan towaru, cenę detaliczną brutto
* oraz ilość do zamówienia (równą ilości sprzedanej).
* <BR>Gdy podano listener, dane są wczytywane w osobnym wątku, a postęp jest raportowany co 100 towarów.
* 
*/
class TGeneratorZamowien implements IGeneratorZamowien {
	private IGeneratorZamowienDS locDs=null;
	
    /**
     * With a null listener the work runs on the calling thread; otherwise a worker thread fills
     * the result while the caller waits in listener.block().
     */
    public IDaneDoZamowienia przygotujZamowienie(IParametryGeneratora genereator, BlockingProgressListener listener) throws ESqlDbException{
    	TLocDane d = new TLocDane();
    	TRunZamowienie r = new TRunZamowienie(d, genereator, listener);
    	if (listener==null) 
    		r.run();
    	else {
    		Thread zW = new Thread(r);
    		zW.setName("GenerowanieZamowienia");
    		zW.start();
    		try {
				listener.block();
			} catch (EBlockingOperationAborted e) {
				// An abort stops the worker and returns an empty result, as the worker may still be
				// adding rows to d; a release with an SQL error also ends here and is rethrown below.
				r.przerwane=true;
				if (r.locE==null) return new TLocDane();
			}
    	}
    	// locE is written by the worker thread; it is reliable here only once the worker has
    	// released the listener.
    	if (r.locE!=null) throw r.locE;
    	return d;
    }

	public TGeneratorZamowien(IGeneratorZamowienDS ds) {
		super();
		locDs = ds;
	}

	/**
	 * Row storage is an unsynchronized ArrayList, so it should be read only after loading
	 * finishes.
	 */
	private class TLocDane implements IDaneDoZamowienia {
		private ArrayList<TDaneRec> locTab;
		TLocDane() {
			super();
			locTab = new ArrayList<TDaneRec>();
		}
		void dodajTowar(UdrIdentifier towarId, INumber iloscDoZam,INumber iloscSprz, INumber stanTowaru, INumber cenaDetBrt) {
			TDaneRec r = new TDaneRec(towarId, iloscDoZam, iloscSprz, stanTowaru, cenaDetBrt);
			locTab.add(r);
		}
		
		private class TDaneRec {
			UdrIdentifier locTowarId;
			INumber locIloscDoZam;
			INumber locIloscSprzedana;
			INumber locStanTowaru;
			INumber locCenaDetBrt;
			TDaneRec(UdrIdentifier towarId, INumber iloscDoZam,	INumber iloscSprz, INumber stanTowaru, INumber cenaDetBrt) {
				super();
				locTowarId = towarId;
				locIloscDoZam = iloscDoZam;
				locIloscSprzedana = iloscSprz;
				locStanTowaru = stanTowaru;
				locCenaDetBrt = cenaDetBrt;
			}
		}

		public INumber getCenaDetBrt(int idx) throws Exception {
			// Bounds are checked by hand so a bad index gives a checked Exception rather than
			// IndexOutOfBoundsException.
			if (idx>=0 && idx<locTab.size())
				return locTab.get(idx).locCenaDetBrt;
			else
				throw new Exception("Index out of bounds: "+idx);
		}
		public INumber getIloscDoZamowienia(int idx) throws Exception {
			if (idx>=0 && idx<locTab.size())
				return locTab.get(idx).locIloscDoZam;
			else
				throw new Exception("Index out of bounds: "+idx);
		}
		public INumber getIloscSprzedana(int idx) throws Exception  {
			if (idx>=0 && idx<locTab.size())
				return locTab.get(idx).locIloscSprzedana;
			else
				throw new Exception("Index out of bounds: "+idx);
		}
		public int getIloscWierszy() {
			return locTab.size();
		}
		public INumber getStanTowaru(int idx) throws Exception  {
			if (idx>=0 && idx<locTab.size())
				return locTab.get(idx).locStanTowaru;
			else
				throw new Exception("Index out of bounds: "+idx);
		}
		public UdrIdentifier getTowarId(int idx) throws Exception {
			if (idx>=0 && idx<locTab.size())
				return locTab.get(idx).locTowarId;
			else
				throw new Exception("Index out of bounds: "+idx);
		}
	}
	
	private class TRunZamowienie implements Runnable {
		private BlockingProgressListener list;
		private IParametryGeneratora locParam;
		private TLocDane locD;
		/**
		 * Only ESqlDbException is captured; runtime exceptions escape run() and skip the error
		 * release.
		 */
		ESqlDbException locE=null;
		/**
		 * Set by the caller when the wait is aborted; the worker stops adding rows.
		 */
		volatile boolean przerwane=false;
		
		TRunZamowienie(TLocDane d, IParametryGeneratora param, BlockingProgressListener listener) {
			super();
			this.locD = d;
			locParam = param;
			list = listener;
		}

		public void run() {
			try {
				if (list!=null) {
					list.setOperationStageDescription("Wczytywanie danych");
					// Progress is counted in products loaded, starting at 0.
					list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
				}
				
		    	Iterator<IGeneratorZamowienDS.IDaneTowaru> d = locDs.getDaneSprzedazy(locParam.getPoczatekOkresuAnalizy(), locParam.getKoniecOkresuAnalizy());
		    	int i=0;
		    	while(!przerwane && d.hasNext()) {
		    		IGeneratorZamowienDS.IDaneTowaru tD=d.next();
					// The sold quantity is passed twice: once as the quantity to order and once as
					// the quantity sold, so both are always equal.
					locD.dodajTowar(tD.getTowarId(), 
							tD.getIloscSprzedana(), 
							tD.getIloscSprzedana(),
							tD.getStanTowaru(), 
							tD.getCenaDetBrt());
					i++;
					// Reports every 100 rows, e.g. at 100, 200, 300; a final count like 250 is
					// never reported.
					if (list!=null && i%100==0 ) list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, i);
		    	}
			} catch (ESqlDbException e) {locE=e;}
			finally {
				// The listener is released in finally so a waiting caller is unblocked on both
				// success and SQL error.
				if (locE==null) {
					 if (list!=null) list.release();
				}
				else {
					if (list!=null) list.releaseWithError(locE.getMessage());
				}
			}
		}
	}
}
