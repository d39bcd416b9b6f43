/*
 * Builds and saves the station-state document while the calling thread waits on a blocking
 * progress listener. createAutoDocument reads dispensers, dispenser totalizers, tanks and tank
 * totalizers from the petrol service, matches hoses to tanks by code, looks up products in the
 * data source and fills the document. acceptChanges passes the document's UDR form to the data
 * source. Each of these two operations runs on a new thread while the caller sits in block(), and
 * any failure on the worker is stored in its locE field and rethrown on the caller's thread.
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenserTotalizer;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.petrol.common.ITankTotalizer;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPetrolSSDocumentEditor implements IPetrolSSDocumentEditor {

	private final IPetrolClientService petrolService;
	private final IPetrolDocumentDataSource dataSource;
	/**
	 * The one document this editor works on. It is created empty here and cleared and refilled in
	 * place by each auto-create run.
	 */
	private TPetrolSSDocument doc;
	private final IEventJournal log;
	
	TPetrolSSDocumentEditor(IPetrolClientService petrolService, IPetrolDocumentDataSource dataSource, IEventJournal log) {
		this.petrolService = petrolService;
		this.dataSource = dataSource;
		this.log = log;
		this.doc = new TPetrolSSDocument(this.log);
	}
	
	/**
	 * Because the method is synchronized, a second create or save on this editor waits until the
	 * first finishes. The worker calls release() in its finally block on every exit path. An abort
	 * reported by block() becomes a document exception; otherwise any error the worker stored is
	 * rethrown here.
	 */
	@Override
	public synchronized void createAutoDocument(BlockingProgressListener progressListener) throws EPetrolDocumentException {
		try {
			TRunAutoCreate autoCreate = new TRunAutoCreate(progressListener);
			Thread runThread = new Thread(autoCreate);
			runThread.start();
			progressListener.block();
			//Jeśli w runnable wystąpił jakiś błąd to następuje jego obsługa
			if (autoCreate.locE != null)
				throw autoCreate.locE;
		} catch (EBlockingOperationAborted e) {
			throw new EPetrolDocumentException("Błąd podczas tworzenia dokumentu Stan Stacji", e);
		}
	}
	
	/**
	 * Does nothing while the document is unmodified. For example, an auto run that found no tank
	 * or hose totalizers leaves modified false, and nothing is saved. Otherwise this uses the same
	 * thread-plus-block pattern as createAutoDocument.
	 */
	@Override
	public synchronized void acceptChanges(BlockingProgressListener progressListener) throws EPetrolDocumentException {
		if(doc.modified) {
	        try {
		        TRunDocSave docSave = new TRunDocSave(progressListener);
		        Thread runThread = new Thread(docSave);
		        runThread.start();
		        progressListener.block();
				//Jeśli w runnable wystąpił jakiś błąd to następuje jego obsługa
		        if (docSave.locE != null)
		        	throw docSave.locE;
	        } catch (EBlockingOperationAborted e) {
				throw new EPetrolDocumentException("Błąd podczas tworzenia dokumentu Stan Stacji", e);
			} 
        }
	}

	@Override
	public String getDocNumber() {
		return doc.docNumber;
	}

	@Override
	public TPetrolSSDocument.EEntryMode getEntryMode() {
		return doc.entryMode;
	}

	@Override
	public IDateTime getDocTime() {
		return doc.docTime;
	}

	@Override
	public int getItemHoseCount() {
		return doc.getHoseItemsCount();
	}

	@Override
	public int getItemTankCount() {
		return doc.getTankItemsCount();
	}

	/**
	 * Returns the live item object held by the document. An index outside the hose list comes back
	 * as EPetrolDocumentException.
	 */
	@Override
	public IPetrolSSHoseItemEditor getItemHoseEditor(int itemNo) throws EPetrolDocumentException {
		return doc.getHoseItem(itemNo);
	}

	@Override
	public IPetrolSSTankItemEditor getItemTankEditor(int itemNo) throws EPetrolDocumentException {
		return doc.getTankItem(itemNo);
	}
	
	/**
	 * Worker for acceptChanges. It serialises the document on the worker thread and gives the data
	 * source the listener so the save can report progress. Any Throwable, not only document
	 * exceptions, is wrapped into locE so the waiting caller sees it.
	 */
	private class TRunDocSave implements Runnable {
        private EPetrolDocumentException locE = null;
		private final ProgressListener blockingListener;
		
        private TRunDocSave(ProgressListener blockingListener) {
			this.blockingListener = blockingListener;
        }
		
		@Override
		public void run() {
			try {
				blockingListener.setOperationMainDescription("Zapis dokumentu Stan Stacji");
				//Zapisuje dokument
				dataSource.saveSSDocument(doc.asUdr(), blockingListener);
			} catch(EPetrolDocumentException e) {
				locE = e;
			} catch(Throwable t) {
				locE = new EPetrolDocumentException(t.getMessage(), t);
			} finally {
				blockingListener.release();
			}
		}
	}
	
	private class TRunAutoCreate implements Runnable {
        private EPetrolDocumentException locE = null;
		private final ProgressListener blockingListener;
		
        private TRunAutoCreate(ProgressListener blockingListener) {
			this.blockingListener = blockingListener;
        }
		
		@Override
		public void run() {
			// Every hose item receives this zero as its correction; nothing below changes it.
			INumber dispLitersCorr = TNumbersFactory.ZERO;
			try {
				//Tworzenie obiektu dokumentu
				doc.clear();
				doc.docTime = TDateTimeFactory.createDateTime();
				doc.entryMode = TPetrolSSDocument.EEntryMode.Auto;
				// The new number is one past the data-source counter for this type and time. For
				// example, a counter of 125 gives 126, which formatDocumentNumber then turns into
				// the document number.
				int docNoFromCounter = dataSource.getDocumentCounter(IPetrolDocumentDataSource.EPetrolDocumentType.SS, doc.docTime) + 1;
				doc.docNumber = dataSource.formatDocumentNumber(IPetrolDocumentDataSource.EPetrolDocumentType.SS, doc.docTime, docNoFromCounter);
				
				//Pobieramy dane ze stacji
				String title = "Odczyt automatyki - ";
				blockingListener.setOperationMainDescription(title);

				// Progress moves in quarters (0, 25, 50, 75) before each of the four service
				// reads, and reaches 100 once all data has been fetched and matching begins.
				blockingListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 0);
				blockingListener.setOperationMainDescription(title + "dystrybutory");
				IDispenser[] dispensers = petrolService.getDispensers();

				blockingListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 25);
				blockingListener.setOperationMainDescription(title + "totalizery dystrybutorów");
				IDispenserTotalizer[] dispenserTotalizers = petrolService.getDispenserTotalizers(false);

				blockingListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
				blockingListener.setOperationMainDescription(title + "zbiorniki");
				ITank[] tanks = petrolService.getTanks();

				blockingListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 75);
				blockingListener.setOperationMainDescription(title + "totalizery zbiorników");
				ITankTotalizer[] tankTotalizers = petrolService.getTankTotalizers();
				
				blockingListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
				//Dodaje totalizery zbiorników
				for (ITankTotalizer tankTotalizer : tankTotalizers) {
					// If no tank shares the totalizer's tank code, density stays zero and its flag
					// stays false. Otherwise the first matching tank supplies both.
					INumber density = TNumbersFactory.ZERO;
					boolean isDensity = false;
					for (ITank tank : tanks) {
						if (tank.getFuelTankCode().equals(tankTotalizer.getFuelTankCode())) {
							density = tank.getFuelDensity();
							isDensity = tank.isFuelDensity();
							break;
						}
					}
					
					// The product name and id are looked up by the fuel barcode reported on the
					// tank totalizer.
					IPetrolDocumentDataSource.IPetrolProductInfo  product = dataSource.getProductByBarcode(tankTotalizer.fuelBarcode());
					
					TPetrolSSDocument.TPetrolSSTankItem ssTank = doc.new TPetrolSSTankItem(tankTotalizer.getTankNumber(),
							tankTotalizer.getFuelTankCode(),
							tankTotalizer.fuelBarcode(),
							product.getProductName(),
							product.getProductId(),
							tankTotalizer.isTemperatute(),
							tankTotalizer.getTemperatute(),
							isDensity,
							density,
							tankTotalizer.isFuelLevelMm(),
							tankTotalizer.getFuelLevelMm(),
							tankTotalizer.isWaterLevelMm(),
							tankTotalizer.getWaterLevelMm(),
							tankTotalizer.isFuelQuantity(),
							tankTotalizer.getFuelQuantity(),
							tankTotalizer.isFuelQuantity15(),
							tankTotalizer.getFuelQuantity15(),
							tankTotalizer.isWaterQuantity(),
							tankTotalizer.getWaterQuantity());

					doc.addTankItem(ssTank);
				}

				//Liczniki węży
				for (IDispenserTotalizer dispTot : dispenserTotalizers) {
					for (IDispenserTotalizer.IHoseTotalizer hoseTot : dispTot.getHoseTotalizers()) {
						// Hoses are matched by hose code across every dispenser. The labelled
						// break leaves both loops at the first match, so the first dispenser
						// listing that code wins.
						IDispenser.IDispenserHose hose = null;
						//Szuka węża na liście dystrybutorów
						searchDisp: for (IDispenser disp : dispensers) {
							for (IDispenser.IDispenserHose disp_hose : disp.getAllHoses()) {
								if (hoseTot.getHoseCode().equals(disp_hose.getHoseCode())) {
									//Wąż znaleziony
									hose = disp_hose;
									break searchDisp;
								}
							}
						}
						// A hose code missing from the dispenser map ends the whole run with this
						// exception; items added before it stay in the document.
						if (hose == null) { 
							throw new EPetrolDocumentException("W mapie stacji brak węża o kodzie " + hoseTot.getHoseCode()); 
						}
						
						//Zbiornik, do którego wąż należy
						ITank tank = null;
						{
							for (ITank tank2 : tanks) {
								if (tank2.getFuelTankCode().equals(hose.getFuelTankCode())) {
									tank = tank2;
									break;
								}
							}
						}
						// The same rule applies to tanks: a hose whose tank code matches no tank
						// ends the run.
						if (tank == null) { 
							throw new EPetrolDocumentException("W mapie stacji brak zbiornika o kodzie " + hose.getFuelTankCode()); 
						}
						
						// Unlike the tank items, the product here is looked up by the barcode of
						// the hose's tank, not by anything on the hose totalizer.
						IPetrolDocumentDataSource.IPetrolProductInfo  product = dataSource.getProductByBarcode(tank.getFuelBarcode());
						
						// The dispenser number comes from the totalizer, while the tank number and
						// tank code come from the hose found in the dispenser map.
						TPetrolSSDocument.TPetrolSSHoseItem ssHose = doc.new TPetrolSSHoseItem(dispTot.getDispenserNumber(),
								hoseTot.getHoseCode(),
								hose.getTankNumber(),
								hose.getFuelTankCode(),
								tank.getFuelBarcode(),
								product.getProductName(),
								product.getProductId(),
								hoseTot.isQuantityTotalizer(),
								hoseTot.getQuantityTotalizer(),
								dispLitersCorr);

						doc.addHoseItem(ssHose);
					}
				}
			} catch(EPetrolDocumentException e) {
				locE = e;
			} catch(Throwable t) {
				locE = new EPetrolDocumentException(t.getMessage(), t);
			} finally {
				blockingListener.release();
			}
		}
	}

}
