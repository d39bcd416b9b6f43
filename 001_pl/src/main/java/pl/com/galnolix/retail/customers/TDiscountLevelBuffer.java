/*
 * Keeps an in-memory list of discount levels and merges database result sets into it on a
 * background executor. Each row either flags an existing level as deleted or adds or replaces a
 * level matched by identifier. After the set is read, every listener is told that all indexes
 * changed. The list is reached through synchronized methods, so the background task locks the
 * buffer one call at a time.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TDiscountLevelBuffer	extends ADataBuffer	implements IDiscountLevelBuffer {

	
	private ArrayList<TDiscountLevelRec> DiscountLevelTab=null;
	private ExecutorService locSingleThreadExecutor=null;

	
	TDiscountLevelBuffer(IEventJournal journal,ExecutorService threadID){
		super(journal);
		locSingleThreadExecutor=threadID;
		DiscountLevelTab=new  ArrayList<TDiscountLevelBuffer.TDiscountLevelRec>();
	}
	
	@Override
	public synchronized ICustomerDiscountLevel get(int index) {
	
		// Returns a copy that keeps the identifier, so callers cannot change the stored level.
		return DiscountLevelTab.get(index).locDl.duplicate(true);
	}
	
	
	private synchronized void set(int index,ICustomerDiscountLevel dl){
		DiscountLevelTab.set(index,new TDiscountLevelRec(dl));
	}

	@Override
	public synchronized boolean getIsDelete(int index){
		return (DiscountLevelTab.get(index)).isDelete;
	}
	

	/**
	 * The record flag starts from the level's own isDeleted, but this changes only the record, so
	 * the two can differ.
	 */
	private synchronized void setIsDelete(int index,boolean b){
		(DiscountLevelTab.get(index)).isDelete=b;
	}
	
	
	private synchronized int addRec(ICustomerDiscountLevel c) {
		int result=DiscountLevelTab.size();
		
		DiscountLevelTab.add(result,new TDiscountLevelRec(c.duplicate(true)));
		
		return result;
	}
	
	@Override
	public synchronized int getById(UdrIdentifier dlId) {
		// Returns the first index whose identifier compares equal. It returns -1 when none does,
		// or when the comparison throws and the exception is logged.
		try{
			for(int i=0;i<DiscountLevelTab.size();i++){
				if(DiscountLevelTab.get(i).locDl.getId().compareUdr(dlId)==0)
					return i;
			}
		}
		catch(UdrException e){
			locLog.logEvent(Level.INFO,
					"Nieoczekiwana niezgodno\u015b\u0107 typu DbId, podczas \u0142adowania klienta", 
					e);
		}
		
		return -1;
	}

	/**
	 * pobiera liczbę rekordów w buforze
	 */
	@Override
	public synchronized int getCount() {
		return DiscountLevelTab.size();
	}
	
	
	
	@Override
	public boolean addDbProgressListener(ProgressListener progressListener) {
		return false;
	}
	
	
	/**
	 * watek aktualizujacy stan aktualnie zaladowanych danych
	 */
	private class TDiscountLevelRunnable implements Runnable{
		
		private UdrClosableIterator data=null;
		private final int SLEEPCOUNT=100;
		
		public TDiscountLevelRunnable(UdrClosableIterator resultSet){
			data=resultSet;
		}
		
		@Override
		public void run() {
			ICustomerDiscountLevel lI=null;
			int i=-1,res=0,sleepCounter=0;
			boolean isEmpty=false,isChange=false;
			UdrStruct cust=null,result=null;
			UdrIdentifier customerId=null;
			
			try{
				while(data.next()){
					// After every 100 rows the task sleeps for 1 ms.
					if(sleepCounter>=SLEEPCOUNT){
						sleepCounter=0;
						Thread.sleep(1);
					}
					sleepCounter++;
					
					cust=data.getCurrentValue();
					
					// A deleted row only flags a level already in the buffer. A deleted row with
					// an unknown identifier adds nothing.
					if(cust.getFieldBooleanValue("IsDeleted")){
						customerId=cust.getFieldIdentifierValue("DiscountLevelId");
						res=getById(customerId);
						
						if(res>=0){
							setIsDelete(res,true);
							isChange=true;
						}
					}
					else{
						lI=TCustomersFactory.createDiscountLevel(cust);
						res=getById(lI.getId());
						
						// Unknown identifiers are appended at the end. Known ones are replaced in
						// place, which also resets the record's flag from the new level.
						if(res==-1)
							res=addRec(lI);
						else
							set(res,lI);
						
						isChange=true;
					}
				}
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO,"",e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO,
						"Nieoczekiwany brak klienta podczas przegl\u0105dania zbioru wynikowego podczas wczytywania poziom\u00f3w rabatu",
						e);
			}
			catch(Exception e){
				locLog.logEvent(Level.INFO,
						"",
						e);
			}
			finally{
				// The iterator is closed whatever ended the loop. Listeners are still notified if
				// any row changed before an exception.
				data.close();
			}
			
			if(isChange){
				for(int j=0; j<ListenerTab.size();j++){
					// Builds the indexes 0 to count-1; with three levels each listener gets [0, 1,
					// 2].
					long[] changedIds = new long[getCount()];
					for(i=0; i<changedIds.length;i++){
						changedIds[i]=i;
					}
					(ListenerTab.get(j)).notifyChange(changedIds);
				}
			}
		}
	}


	@Override
	public void updateWithResultSet(UdrClosableIterator resultSet) {
		try{
			// With no executor the result set is not read. A RuntimeException from submit is
			// dropped.
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor
						.submit(new TDiscountLevelRunnable(resultSet));
			}
		}
		catch (RuntimeException e) {
		}
	}
	
	
	
	private class TDiscountLevelRec{
		public ICustomerDiscountLevel locDl=null;
		private boolean isDelete=false;
		
		public TDiscountLevelRec(ICustomerDiscountLevel dl){
			locDl=dl;
			isDelete=locDl.isDeleted();
		}
	}

}
