/*
 * Keeps elements in a concurrent map keyed by id and persists them, with the maxid counter, to the
 * datasource file through UdrChannelFactory. The constructor loads the file with importOp. put and
 * remove run the change on a new thread while the caller blocks on a TSimpleBlockingListener until
 * the worker releases it; the worker's exception is then rethrown to the caller. With autoCommit
 * on, each change rewrites the whole file; otherwise exportOp must be called. Reads go straight to
 * the map without blocking.
 */
package pl.com.galnolix.udr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xml.sax.SAXException;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TSimpleBlockingListener;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * Magazyn elementow TUdrXmlElement zapisywany w pliku XML.
 * Nowym elementom nadawane sa kolejne identyfikatory (maxid), zapisywane razem z elementami.
 */
public abstract class AUdrXmlStore<E extends TUdrXmlElement> {

   private volatile File datasource = null;
   private ConcurrentHashMap<Integer, E> map;
   /**
    * Next id to hand out; id 0 is never given out.
    */
   private int maxId;
   private boolean autoCommit = true;
   private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
   private IUdrIdentifierConverter converter = null;

   public AUdrXmlStore(File datasource, IUdrIdentifierConverter converter) throws EUdrXmlStoreException {
      map = new ConcurrentHashMap<Integer, E>();
      maxId = 0;
      this.converter = converter;
      this.datasource = datasource;
      // The file must exist: FileInputStream throws FileNotFoundException, which importOp wraps.
      importOp();
   }

   public abstract E createObject(UdrStruct su) throws UdrException;

   public void dispose() {
      singleThreadExecutor.shutdown();
   }

   public void setAutoCommit(boolean ac) {
      autoCommit = ac;
   }

   public List<E> getSortList(Comparator<E> comparator) {
      List<E> sortList = new ArrayList<E>();
      if (comparator == null) {
         comparator = new Comparator<E>() {
            @Override
            public int compare(E o1, E o2) {
               // The default order is ascending id.
               return o1.getId() < o2.getId() ? -1 : 1;
            }
         };
      }
      for (E element : values()) {
         sortList.add(element);
      }
      Collections.sort(sortList, comparator);
      return sortList;
   }

   public Collection<E> values() {
      return map.values();
   }

   public int size() {
      return map.size();
   }

   /**
    * Returns the removed element or null; the file is rewritten only when something was removed
    * and autoCommit is on.
    */
   public synchronized E remove(int key) throws EUdrXmlStoreException {
      try {
         BlockingProgressListener bpl = createBlockingProgressListener();
         RunRemove runOp = new RunRemove(key, bpl);
         new Thread(runOp).start();
         // Returns only after the worker's finally block releases, so the worker's result or
         // exception is set by then.
         bpl.block();
         if (runOp.exception != null) {
            throw runOp.exception;
         }
         return runOp.value;
      } catch (EBlockingOperationAborted e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      }
   }

   /**
    * Synchronized so two puts cannot hand out the same maxId; remove shares the same lock.
    */
   public synchronized E put(E value) throws EUdrXmlStoreException {
      try {
         BlockingProgressListener bpl = createBlockingProgressListener();
         RunPut runPut = new RunPut(value, bpl);
         new Thread(runPut).start();
         bpl.block();
         if (runPut.exception != null) {
            throw runPut.exception;
         }
         return runPut.value;
      } catch (EBlockingOperationAborted e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      }
   }

   public boolean isEmpty() {
      return map.isEmpty();
   }

   public E get(int code) {
      return map.get(code);
   }

   public boolean containsValue(int id) {
      return map.containsValue(id);
   }

   public boolean containsKey(int code) {
      return map.containsKey(code);
   }

   /**
    * Empties only the memory map; the file and maxId stay as they are until the next exportOp.
    */
   public void clear() {
      map.clear();
   }

   /**
    * Writes maxid and an items table of every element's asUdr form; FileOutputStream truncates the
    * file first.
    */
   public void exportOp() throws EUdrXmlStoreException {
      try {
         TBasicUdrStruct store = new TBasicUdrStruct();
         TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
         for (E element : map.values()) {
            items.addElement(element.asUdr());
         }
         store.addIntegerValue("maxid", maxId);
         store.addTableValue("items", items);
         OutputStream os = getOutputStream();
         UdrChannelFactory.exportUdr(store, converter, os);
         os.close();
      } catch (UdrException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (UdrChannelException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (SAXException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (IOException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (Exception e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      }
   }

   public void importOp() throws EUdrXmlStoreException {
      try {
         InputStream is = getInputStream();
         // An empty file keeps the current map and maxId; otherwise both are replaced by what the
         // file holds, and a later item with a duplicate id overwrites an earlier one.
         if (is.available() > 0) {
            UdrStruct store = UdrChannelFactory.importUdr(converter, is);
            int maxId = store.getFieldIntegerValue("maxid");
            UdrTable items = store.getFieldTableValue("items");
            ConcurrentHashMap<Integer, E> map = new ConcurrentHashMap<Integer, E>();
            for (int i = 0; i < items.getCount(); i++) {
               E element = createObject((UdrStruct) items.getValue(i));
               map.put(element.getId(), element);
            }
            // The swap happens only after every item is built, so a failing item leaves the
            // previous contents in place.
            this.map = map;
            this.maxId = maxId;
         }
         is.close();
      } catch (FileNotFoundException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (IOException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (UdrException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      } catch (UdrChannelException e) {
         throw new EUdrXmlStoreException(e.getMessage(), e);
      }
   }

   private InputStream getInputStream() throws FileNotFoundException {
      return new FileInputStream(datasource);
   }

   private OutputStream getOutputStream() throws FileNotFoundException {
      return new FileOutputStream(datasource);
   }

   private static BlockingProgressListener createBlockingProgressListener() {
      return new TSimpleBlockingListener();
   }

   private class RunPut implements Runnable {

      private BlockingProgressListener bpl;
      private EUdrXmlStoreException exception;
      private E value;

      RunPut(E value, BlockingProgressListener bpl) {
         this.value = value;
         this.bpl = bpl;
      }

      @Override
      public void run() {
         E prev = null;
         try {
            // A non-zero id already present replaces that entry; any other id, including 0 or an
            // unknown id, gets a new one.
            if (value.getId() != 0 && map.containsKey(value.getId())) {
               map.put(value.getId(), value);
            } else {
               // With an empty store maxId 0 becomes 1, so the element gets id 1 and maxId becomes
               // 2, and the next new element gets 2.
               if (maxId == 0) { // obiekt z id = 0 jest rezerwowany !!!
                  maxId++;
               }
               int id = maxId;
               maxId++;
               // setId changes the caller's object, so after put it carries its assigned id.
               value.setId(id);
               prev = map.put(id, value);
            }
            if (autoCommit) {
               exportOp();
            }
            // An update leaves prev null, so put returns null for replacements too.
            value = prev;
         } catch (EUdrXmlStoreException e) {
            exception = e;
         } finally {
            // The release is in finally so the blocked caller always wakes, even if exportOp
            // failed after the map had changed.
            bpl.release();
         }
      }
   }

   private class RunRemove implements Runnable {

      private BlockingProgressListener bpl;
      private EUdrXmlStoreException exception;
      private E value;
      private int key;

      RunRemove(int key, BlockingProgressListener bpl) {
         this.key = key;
         this.bpl = bpl;
      }

      @Override
      public void run() {
         try {
            value = map.remove(key);
            if (value != null && autoCommit) {
               exportOp();
            }
         } catch (EUdrXmlStoreException e) {
            exception = e;
         } finally {
            bpl.release();
         }
      }
   }
}
