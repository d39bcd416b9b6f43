/*
 * Keeps an in-memory list of code definitions, loads them from a UDR row iterator on a supplied
 * single-thread executor, and parses scanned codes against them. updateWithResultSet hands the
 * iterator to a runnable that builds one record per row and adds it, or replaces the record with
 * the same CDId. analizujKodTowaru tries each active definition in list order and returns the
 * first parse that fits. The loader's add and the lookup both lock this buffer, so a lookup sees
 * the list either before or after each single add.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TCodeDefinitionTab extends ADataBuffer {

    private ArrayList<TCodeDefinitionRec> CodeDefinitionTab = null;
    /**
     * May be null, in which case updateWithResultSet submits nothing and the list is not reloaded.
     */
    private ExecutorService locSingleThreadExecutor;

    public TCodeDefinitionTab(final IEventJournal aLog, ExecutorService singleThreadExecutor) {
        super(aLog);
        CodeDefinitionTab = new ArrayList<>();
        this.locSingleThreadExecutor = singleThreadExecutor;
    }

    /**
     * Overridden only to take this buffer's lock, the same lock used by add and analizujKodTowaru.
     */
    @Override
    public synchronized void addChangeListener(IBufferDataChangeListener listener) {
        super.addChangeListener(listener);
    }

    /**
     * One definition: its elements sorted by ordinal, and their summed length, which is the only
     * code length it accepts.
     */
    private class TCodeDefinitionRec {
        public boolean isDelete = false;
        public Pos72CodeDefinition codeDef;
        public ArrayList<Pos72CodeDefinitionElement> elements;
        private int length;

        public TCodeDefinitionRec(UdrStruct aRecord) throws UdrException {
            codeDef = new Pos72CodeDefinition(aRecord);
            UdrTable udt = aRecord.getFieldTableValue("CodeDefinitionElement");
            elements = new ArrayList<Pos72CodeDefinitionElement>();
            length = 0;
            for (int i = 0; i < udt.getCount(); i++) {
                Pos72CodeDefinitionElement e = new Pos72CodeDefinitionElement((UdrStruct) udt.getValue(i));
                elements.add(e);
                length += e.getLength();
            }
            // Inactive definitions stay in the list but are skipped by lookups, so a later row
            // with the same CDId still replaces them in place.
            isDelete = codeDef.getIsActive() != 1;
            // Sorting by ordinal fixes where each element starts in the code, because every scan
            // below adds up lengths in this order.
            Collections.sort(elements, new Comparator<Pos72CodeDefinitionElement>() {

                @Override
                public int compare(Pos72CodeDefinitionElement e1, Pos72CodeDefinitionElement e2) {
                    if (e1.getOrdinal() > e2.getOrdinal()) {
                        return 1;
                    }
                    if (e1.getOrdinal() < e2.getOrdinal()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        /**
         * Example: elements "29" (brand 2, length 2), product (brand 0, length 5) and price (brand
         * 3, length 5) give length 12. For "290012301250", the prefix matches, productCode is
         * "00123", and "01250" has its decimal point shifted by -2.
         */
        public TCodeDefinitionResult analizuj(String aCode) {
            // Since length is the sum of all element lengths, this check also keeps every
            // substring below inside the code.
            if (aCode.length() != length) {
                return null;
            }

            int position = 0;
            String substr;
            Pos72CodeDefinitionElement def;

            // elements of brand 2 hold fixed text that the code must match
            for (int i = 0; i < elements.size(); i++) {
                def = elements.get(i);
                if (def.getBrand() == 2) {
                    substr = aCode.substring(position, position + def.getLength());
                    if (substr.compareTo(def.getText()) != 0) {
                        return null;
                    }
                }

                position += def.getLength();
            }

            // brand 0: product code
            position = 0;
            // Stays empty when no brand 0 element exists; only the first brand 0 element in
            // ordinal order is read.
            String kodWorka = "";
            for (int i = 0; i < elements.size(); i++) {
                def = elements.get(i);
                if (def.getBrand() == 0) {
                    kodWorka = aCode.substring(position, position + def.getLength());
                    break;
                }

                position += def.getLength();
            }

            // brand 3: price with two implied decimal places, brand 4: price as written
            position = 0;
            INumber cena = null;
            // Whichever brand 3 or brand 4 element comes first in ordinal order sets the price;
            // with neither, the price stays null.
            for (int i = 0; i < elements.size(); i++) {
                def = elements.get(i);
                if (def.getBrand() == 3) {
                    cena = TNumbersFactory.createNumber(aCode.substring(position, position + def.getLength())).moveDecimalPoint(-2);
                    break;
                }
                if (def.getBrand() == 4) {
                    cena = TNumbersFactory.createNumber(aCode.substring(position, position + def.getLength()));
                    break;
                }

                position += def.getLength();
            }

            TCodeDefinitionResult res = new TCodeDefinitionResult();
            res.productCode = kodWorka;
            res.price = cena;

            return res;

        }
    }

    /**
     * Linear scan by CDId that returns the list index, or -1 when nothing matches or the
     * comparison throws.
     */
    private int getById(Integer aId) {
        try {
            for (int i = 0; i < CodeDefinitionTab.size(); i++) {
                if (CodeDefinitionTab.get(i).codeDef.getCDId().compareTo(aId) == 0) {
                    return i;
                }
            }

            return -1;
        } catch (Throwable ex) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodno\u015b\u0107 typu DbId, podczas \u0142adowania formatu kart dla klienta", ex);
            return -1;
        }
    }

    /**
     * Replacing at the found index keeps the record's place in the list, and so its priority in
     * lookups.
     */
    private synchronized void add(TCodeDefinitionRec aCodeDefinition) {
        int index = getById(aCodeDefinition.codeDef.getCDId());
        if (index >= 0) {
            CodeDefinitionTab.set(index, aCodeDefinition);
        } else {
            CodeDefinitionTab.add(aCodeDefinition);
        }
    }

    /**
     * Returns the first active definition's result in list order, or null when none fits.
     */
    public synchronized TCodeDefinitionResult analizujKodTowaru(String aCode) {
        TCodeDefinitionResult res = null;    for (int i = 0; i < CodeDefinitionTab.size(); i++) {
            TCodeDefinitionRec recDef = CodeDefinitionTab.get(i);
          if (recDef.isDelete) {
              continue;
          } 
          
          res = recDef.analizuj(aCode);
          if (res != null) {
              return res;
          }
      }

        return res;
    }

    /**
     * Returns at once; loading runs later on the executor, and any RuntimeException from submit is
     * dropped.
     */
    public void updateWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TCodeDefinitionRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    private class TCodeDefinitionRunnable implements Runnable {

        private UdrClosableIterator data;

        public TCodeDefinitionRunnable(UdrClosableIterator aData) {

            data = aData;

        }

        @Override
        public void run() {
            try {
                UdrStruct rec;
                TCodeDefinitionRec CodeDefinition;

                // Each row is added as soon as it is built, so rows read before a failure stay
                // loaded.
                while (data.next()) {
                    rec = data.getCurrentValue();
                    CodeDefinition = new TCodeDefinitionRec(rec);
                    add(CodeDefinition);
                }

            } catch (Throwable ex) {
                locLog.logEvent(Level.INFO, "Blad podczas ladowania definicji kodu: " + ex.getMessage(), ex);
            } finally {
                // The iterator is closed whether the loop ends normally or by an error.
                data.close();
            }
        }

    }

    public class TCodeDefinitionResult {

        /**
         * Private, so results are only created by analizuj.
         */
        private TCodeDefinitionResult() {

        }

        private INumber price = null;
        private String productCode = null;

        public INumber getPrice() {
            return price;
        }

        public String getProductCode() {
            return productCode;
        }

    }

}
