/*
 * Loads the ePay product catalogue from a semicolon-separated file at the configured path and
 * sorts each row into either a prepaid list or a bill list. Both getters call loadData first, and
 * loadData re-reads the whole file into new lists each time, so results reflect the file as it is
 * at the call. Rows become TEPayProduct objects. A bad row is logged to the event journal and
 * skipped, while failure to open or read the file raises EPrepaidException.
 */
package pl.com.galnolix.prepaid.devices.epay;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TEPayProductList {
    
    private IEventJournal eventJournal;
    private List<TEPayProduct> prepaidList = null;
    private List<TEPayProduct> billList = null;
    private String path;
    
    TEPayProductList(IEventJournal eventJournal, String path) {
        this.eventJournal = eventJournal;
        this.path = path;
        prepaidList = new ArrayList<>();
        billList = new ArrayList<>();
    }
    
    public List<TEPayProduct> getPrepaids() throws EPrepaidException{
        loadData();
        return prepaidList;
    }
    
    public List<TEPayProduct> getBills() throws EPrepaidException{
        loadData();
        return billList;
    }
    
    private void loadData() throws EPrepaidException{
        // The constructor sets both lists and they are only ever replaced, never nulled, so this
        // test passes on every call and the file is read again each time.
        if(prepaidList != null || billList != null){
            // Fresh lists are created before reading, so lists returned by earlier calls keep
            // their old contents; if reading fails part way, the fields keep the rows read so far.
            prepaidList = new ArrayList<>();
            billList = new ArrayList<>();
            
            try(BufferedReader reader = new BufferedReader(new FileReader(path))) {
               String line = null;

               while ((line = reader.readLine()) != null) {
                   try{
                        // The header row is recognised by containing all three column names Title,
                        // VAT and TXNType anywhere in the line.
                        if (line.contains("Title") && line.contains("VAT") && line.contains("TXNType")) {
                            continue;
                        }
                        TEPayProduct product = new TEPayProduct(line);
                        if(product.isPrepaid())
                             prepaidList.add(product);
                        else
                             billList.add(product);
                   }catch(Exception e){
                       // A malformed row is logged at INFO level with the message built by
                       // TEPayProduct, which includes the raw line, and reading goes on with the
                       // next row.
                       eventJournal.logEvent(Level.INFO, e.getMessage());
                   }
               }
            } 
            catch (Exception e) {
                // Only the message is kept; the original exception is not attached as the cause.
                throw new EPrepaidException(e.getMessage());
            } 
        }
    }
    
    public class TEPayProduct {

        private String Title;
        private String ProductGroup;
        private String Product;
        private INumber Value;
        private String ProductID;
        private String Prefix;
        private String BarCode;
        private INumber MinValue;
        private INumber MaxValue;
        private String VAT;
        private String TXNType;
        private boolean isPrepiad;

        public TEPayProduct(String line) throws Exception {

            try {
                String[] elements = TTools.strSplit(line, ";");
                // A row must split into exactly 11 fields, in the order of the assignments below.
                if (elements.length != 11) {
                    throw new Exception("Niewłaściwa ilość pól w linii");
                }
                Title = elements[0];
                ProductGroup = elements[1];
                Product = elements[2];
                Value = parseNumber(elements[3]);
                ProductID = elements[4];
                Prefix = elements[5];
                BarCode = elements[6];
                MinValue = parseNumber(elements[7]);
                MaxValue = parseNumber(elements[8]);
                VAT = elements[9];
                TXNType = elements[10];
                
                // The percent sign is stripped first, so "23%" becomes "23".
                if(this.VAT.contains("%")){
                    this.VAT = VAT.replaceAll("%", "");
                }
                
                // A VAT that TTools.parseInt maps to -1, its second argument, marks a bill; any
                // other result marks a prepaid product, so "23" gives prepaid.
                if(TTools.parseInt(VAT, -1) == -1)
                    isPrepiad = false;
                else 
                    isPrepiad = true;
                
            } catch (Exception e) {
                // Every failure, the field-count check above included, is rethrown with the raw
                // line appended, and this is the message loadData writes to the journal.
                throw new Exception("Błąd parsowania linii: " + e.getMessage() + " (" + line + ")");
            }
        }

        public String getTitle() {
            return Title;
        }

        public String getProductGroup() {
            return ProductGroup;
        }

        public String getProduct() {
            return Product;
        }

        public INumber getValue() {
            return Value;
        }

        public String getProductID() {
            return ProductID;
        }

        public String getPrefix() {
            return Prefix;
        }

        public String getBarCode() {
            return BarCode;
        }

        public INumber getMinValue() {
            return MinValue;
        }

        public INumber getMaxValue() {
            return MaxValue;
        }

        public String getVAT() {
            return VAT;
        }

        public String getTXNType() {
            return TXNType;
        }
        
        public boolean isPrepaid(){
            return isPrepiad;
        }

        private INumber parseNumber(String value) {
            // Only double-quote characters are removed, so a quoted 10.00 converts as 10.00; text
            // fields keep their quotes.
            return TNumbersFactory.createNumber(value.replace("\"", ""));
        }

        @Override
        public String toString() {
            return "TEPayProduct [Title=" + Title + ", ProductGroup=" + ProductGroup + ", Product=" + Product + ", Value=" + Value + ", ProductID=" + ProductID + ", Prefix=" + Prefix + ", BarCode="
                    + BarCode + ", MinValue=" + MinValue + ", MaxValue=" + MaxValue + ", VAT=" + VAT + ", TXNType=" + TXNType + ", isPrepiad=" + isPrepiad + "]";
        }
    }
}
