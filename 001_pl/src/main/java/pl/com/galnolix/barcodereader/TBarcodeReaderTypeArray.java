/*
 * Builds one reader per distinct protocol string in the parameter table and forwards each
 * interface call to all of them in turn. "Standard" entries go to a TBarcodeReader and "SSI"
 * entries to a TBarcodeReaderSSI, and each reader receives every entry of its protocol; any other
 * protocol aborts construction. Because a listener is registered with every reader, it receives
 * codes from all scanners whatever their protocol.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.soundsource.ISoundSource;

/**
 * Obiekt klasy implementuje egzemplarz obsługi jednego lub wielu czytników
 * kodów kreskowych z wykorzystaniem instancji komunikacji opartych
 * na interface'ie IBarcodeReader.
 * 
 *
 */
class TBarcodeReaderTypeArray implements IBarcodeReader {
      
      private final IEventJournal eventLog;
      private final IBarcodeReader[] barcodeReaders;
      
      /**
       * Konstruktor klasy.
       * 
       * @param paramsTab
       *          Tablica parametrów czytników kodów kreskowych.
       * @param journal
       *    Dziennik zdarzeń
       * @throws EBarcodeReaderException 
       */
      TBarcodeReaderTypeArray(IBarcodeReaderParams[] paramsTab, IEventJournal journal) throws EBarcodeReaderException {
            
            // Keyed by protocol so that each protocol's reader is built once; because it is a
            // HashMap, the readers' later order need not follow the table.
            HashMap<String, IBarcodeReader> readers = new HashMap<String, IBarcodeReader>();
            this.eventLog = EventJournalFactory.createTypeDependentEventJournal("BCR", journal);
            try {
                  
                  // A null table leaves the map empty, so every later call loops over nothing and
                  // isAnyBarcodeWaiting returns false.
                  if (paramsTab != null) {
                        for (IBarcodeReaderParams params: paramsTab) {
                              // Example: protocols SSI, Standard, SSI give an SSI reader with
                              // entries 0 and 2 and a Standard reader with entry 1; entry 2 is
                              // skipped at this point because SSI is already a key.
                              if (!readers.containsKey(params.getProtocol())) {
                                    
                                    ArrayList<IBarcodeReaderParams> tab = new ArrayList<IBarcodeReaderParams>();
                                    for (IBarcodeReaderParams param: paramsTab)
                                          if (param.getProtocol().equals(params.getProtocol())) tab.add(param);
                                    
                                    IBarcodeReaderParams[] protocolTab = tab.toArray(new IBarcodeReaderParams[tab.size()]);
                                    
                                    eventLog.logEvent(Level.INFO, "Inicjacja czytników kodów protokołu \"" + params.getProtocol() + "\"");
                                    if (params.getProtocol().equals("Standard")) {
                                          readers.put(params.getProtocol(), new TBarcodeReader(protocolTab, eventLog));
                                    } else if (params.getProtocol().equals("SSI")) {
                                          readers.put(params.getProtocol(), new TBarcodeReaderSSI(protocolTab, eventLog));
                                    } else throw new EBarcodeReaderException("Nieznany protokół czytnika kodów: " + params.getProtocol());
                                    
                              }
                        }
                  }
            } catch (EBarcodeReaderException e) {
                  // The error is logged under this reader's journal and passed on, so the
                  // constructor fails and no object is built.
                  eventLog.logEvent(Level.SEVERE, "Błąd podczas inicjacji czytnika kodów kreskowych", e);
                  throw e;
            }
            
            barcodeReaders = readers.values().toArray(new IBarcodeReader[readers.values().size()]);
      
      }
      
      @Override
      public void connect() throws EBarcodeReaderException {
            try {
                  
                  // The first failure ends the loop: readers already connected stay connected and
                  // the later ones are never connected.
                  for (IBarcodeReader reader: barcodeReaders)
                        reader.connect();

            } catch (EBarcodeReaderException e) {
                  eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
                  throw e;
            }
      }

      @Override
      public void disconnect() throws EBarcodeReaderException {
            try {
                  
                  for (IBarcodeReader reader: barcodeReaders)
                        reader.disconnect();

            } catch (EBarcodeReaderException e) {
                  eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
                  throw e;
            }
      }
      
      @Override
      public void acceptRepeatedBarcodeAfter(int locMillis) {
            for (IBarcodeReader reader: barcodeReaders)
                  reader.acceptRepeatedBarcodeAfter(locMillis);
      }
      
      @Override
      public boolean isAnyBarcodeWaiting() {
            // Returns true at the first reader that reports a pending code, without asking the
            // rest.
            for (IBarcodeReader reader: barcodeReaders)
                  if (reader.isAnyBarcodeWaiting()) return true;
            
            return false;
      }
      
      @Override
      public void pauseScanner(boolean pause) {
            for (IBarcodeReader reader: barcodeReaders)
                  reader.pauseScanner(pause);
      }

      @Override
      public void registerBarcodeListener(BarcodeListener listener) {
            // The same listener object is added to every reader.
            for (IBarcodeReader reader: barcodeReaders)
                  reader.registerBarcodeListener(listener);
      }

      @Override
      public void removeAllBarcodeListeners() {
            for (IBarcodeReader reader: barcodeReaders)
                  reader.removeAllBarcodeListeners();
      }

      @Override
      public void removeBarcodeListener(BarcodeListener listener) {
            for (IBarcodeReader reader: barcodeReaders)
                  reader.removeBarcodeListener(listener);
      }

      @Override
      public void playSound(ISoundSource.SoundType soundType) {
            for (IBarcodeReader reader: barcodeReaders)
                  reader.playSound(soundType);
      }

}
