package pl.com.galnolix.retail.paymentform;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Shared list of payment forms filled in the background; public accessors are synchronized.
 */
public class TPaymentFormBuffer extends ADataBuffer
{
	private class TPaymentRec
	{
		private boolean     isDelete  = false;
		public IPaymentForm payf      = null;
		
		public TPaymentRec(IPaymentForm payf)
		{
			this.payf = payf;
			isDelete = payf.isDeleted();
		}
	}
	
	private class TDocumentRunnable implements Runnable{
		private UdrClosableIterator resultSet;
		private final int SLEEPCOUNT = 100;
		
		public TDocumentRunnable(UdrClosableIterator resultSet){
			this.resultSet = resultSet;
		}
		
        /**
         * Wczytuje formy platnosci z wyniku zapytania do bufora i powiadamia obserwatorow.
         */
		public void run(){
			// ilu and byPartOfResults are not used.
			int    ilu  = -1;
			ArrayList<TIndexRec> recs = new ArrayList<TIndexRec>();
			int 	ilulines = 0;
			Boolean byPartOfResults = false;
			IPaymentForm payf = null;
			
			try{
				/// Dla wszystkich recordow
				while(resultSet.next()){
					// Sleeps 1 ms every 100 records so a long load yields the CPU.
					if( ilulines >= SLEEPCOUNT ){
						ilulines = 0;
						Thread.sleep(1);
					}
					ilulines++;
					
					/// Odczytaj kolumny formy platnosci
					UdrStruct fpayf = resultSet.getCurrentValue();
									
					// Deleted records are not added, only flagged if already present, so a later
					// refresh cannot bring them back as live entries.
					if(fpayf.getFieldBooleanValue("IsDeleted") == true)
					{
						UdrIdentifier DbId = fpayf.getFieldIdentifierValue("PaymentFormId");
						/// Wprowadzamy tylko rekordy nieusuniete. Ale zaznaczamy, 
						/// ze jakis istnieje. Jesli nie wprowadzimy go rownierz to
						/// pozniejsze odswiezenie spowoduje dodanie go do listy,
						/// a poniewaz nie bedzie usuniety, bedzie blad!
						synchronized(TPaymentFormBuffer.this){
						int indx = getById(DbId);
									
						/// Jezeli jest go w buforze.
						if(indx>=0)
							setIsDelete(indx, true);
						}
										
					}else{
						/// Utworz obiekt z lini
						payf = TRetailPaymentFormFactory.createPaymentForm(fpayf);
											
						/// Jesli mamy juz wprowadzona taka forme platnosci to modyfikujemy. Jezeli
						/// nie to dodajemy
						int ilustr;
						synchronized(TPaymentFormBuffer.this){
						// A form with a known id replaces the old record; a new one is appended at
						// the end.
						if((ilustr = getById(payf))==-1){
								ilustr = PaymentTab.size();
								PaymentTab.add(ilustr,new TPaymentRec(payf));
								recs.add(TDataBufferFactory.createIndexRec(ilustr));
						}
						else{
												
							PaymentTab.set(
								ilustr,
								new TPaymentRec(payf)
							);
										
							recs.add(TDataBufferFactory.createIndexRec(ilustr));
						}
						}

					}
							
				}
				
			}catch(InterruptedException e){
				locLog.logEvent(java.util.logging.Level.INFO,"Nieudana próba utworzenia obiektu TPaymentForm",e);
			}catch(UdrException e){
				locLog.logEvent(java.util.logging.Level.INFO,"Nieudana próba utworzenia obiektu TPaymentForm",e);
			}catch(Throwable t){
				locLog.logEvent(java.util.logging.Level.INFO,"Błąd podczas odczytu form płatności",t);
			}finally{
				// The iterator is closed even when reading fails, and listeners are still told
				// about the records loaded so far.
				resultSet.close();
			}
					
			/// Zawsze privilegiujemy modyfikacje, inaczej tworzymy.
			
			int          lId  = 0;

			/// Powiadamiamy obserwatorow o zmianach.
			for(lId=0;lId<ListenerTab.size();lId++){
				/// Notyfikujemy wszystkich slucahcza dla wszystkich indeksow.
				long[] indexes = new long[recs.size()];
					
				for(int i=0;i<recs.size();i++)
				{
					// Every listener receives the same row numbers of all added or replaced
					// records.
					indexes[i] = recs.get(i).getRowNo();
				}
						
				(ListenerTab.get(lId)).notifyChange(indexes);
			}
		}
	}

	private ArrayList<TPaymentRec> PaymentTab = null;
	private ExecutorService locSingleThreadExecutor = null;
	
	public TPaymentFormBuffer(IEventJournal aLog,ExecutorService singleThreadExecutor){
		super(aLog);
		PaymentTab = new ArrayList<TPaymentRec>();
		locSingleThreadExecutor = singleThreadExecutor;
	}
	
	public synchronized IPaymentForm get(int index){
		// Returns a copy that keeps the identifier, so callers cannot change the stored form.
		return PaymentTab.get(index).payf.duplicate(true);
	}
	
	public synchronized boolean getIsDelete(int index){
		return PaymentTab.get(index).isDelete;
	}
	
	public synchronized void setIsDelete(int index, boolean dlt){
		PaymentTab.get(index).isDelete = dlt;
	}
	
	@Override
	public synchronized void addChangeListener(IBufferDataChangeListener l){
		super.addChangeListener(l);
	}
	
	public synchronized void delete(int index){
		PaymentTab.remove(index);
	}
	
	public synchronized void clear(){
		PaymentTab.clear();
	}
	
	/**
	 * Zwraca indeks formy platnosci o identyfikatorze podanej formy lub -1, jesli jej nie ma.
	 */
	private int getById(IPaymentForm payf){
		try{
			for(int i=0;i<PaymentTab.size();i++)
			{
				// Callers must hold the buffer lock; this method is not synchronized itself.
				if(PaymentTab.get(i).payf.getId().compareUdr(payf.getId()) == 0)
					return i;
			}
		}catch(UdrException e){
			locLog.logEvent(
				java.util.logging.Level.INFO,
				"Nieoczekiwana niezgodność typu DbId, podczas ładowania formy płatności",
				e
			);
		}
								
		return -1;
	}
	

	/**
	 * Zwraca indeks formy platnosci o podanym identyfikatorze lub -1, jesli jej nie ma.
	 */
	private int getById(UdrIdentifier DbId)
	{
		try{
			for(int i=0;i<PaymentTab.size();i++)
			{
				if(PaymentTab.get(i).payf.getId().compareUdr(DbId) == 0)
					return i;
			}
		}catch(UdrException e){
			locLog.logEvent(
				java.util.logging.Level.INFO,
				"Nieoczekiwana niezgodność typu DbId, podczas ładowania formy płatności",
				e
			);
		}
								
		return -1;
	}

	public synchronized int getCount()
	{
		return PaymentTab.size();
	}
	
	/**
	 * Zleca wczytanie do bufora danych z wyniku zapytania.
	 * @param iter - iterator z załadowanymi danymi z bazy danych.
	 * 
	 */
	public void updateWithResultSet(UdrClosableIterator iter){
		if(locSingleThreadExecutor != null){
			// With no executor the result set is neither read nor closed.
			locSingleThreadExecutor.submit(new TDocumentRunnable(iter));
		}
	}
}
