package pl.com.galnolix.prepaid.devices.billbird;

import java.util.Iterator;
import java.util.LinkedList;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.stela.tools.TTools;

// Obiekt rekordu parametrów Billbird
class TBillBirdParams implements Iterable<TBillBirdParam> {

   // Lista parametrów
   private final LinkedList<TBillBirdParam> params = new LinkedList<TBillBirdParam>();

   // -------------------------------------------------------------------------
   // Konstruktor klasy
   TBillBirdParams(String eposLinkParams) throws EPrepaidException {
      // Any parse error from a single line aborts construction, so a half-filled parameter list is
      // never exposed.
      this.createParams(eposLinkParams);        
   }

   // -------------------------------------------------------------------------
   // Metody wymaganego interfejsu Iterable<TBillBirdParam>
   @Override
   public Iterator<TBillBirdParam> iterator() {
      // The iterator is the live list's, so removing through it changes this object.
      return this.params.iterator();
   }

   // -------------------------------------------------------------------------
   // Metody pobierające listę parametrów w postaci łańcucha 
   String getEntryValuesString() { 
      // Output keeps input order and emits an ENTRY_NAME header only when the entry name changes,
      // e.g. A/x=1, A/y=2 gives ENTRY_NAME=A/PAR_NAME=x;PAR_VALUE=1/PAR_NAME=y;PAR_VALUE=2.
      String result = "";
      String lastEntryName = "";
      // stwórz nagłówki wartości
      for(TBillBirdParam param : this.params) {
         // Parameters before any ENTRY_NAME line carry an empty entry name and so get no header.
         if(param.getEntryName().compareTo(lastEntryName) != 0) {
            result += "ENTRY_NAME=" + param.getEntryName() + "/";
            lastEntryName = param.getEntryName();
         }
         result += "PAR_NAME=" + param.getName() + ";";
         result += "PAR_VALUE=" + param.getValue() + "/";
      }
      // usuń ostatni separator
      if(result.endsWith("/")) {
         // Strips only the single trailing separator; an empty list yields an empty string.
         result = result.substring(0, result.length() - 1);
      }
      return result;
   }

   // -------------------------------------------------------------------------
   // Metoda zwracająca parametr EposLink identyfikowany przez podaną 
   // nazwę, rzuca wyjątek, jeżeli parametr o podanej nazwie nie znajduje się 
   // na liście.
   TBillBirdParam getParamByName(String name) throws EPrepaidException {
      // Lookup ignores the entry name and returns the first match, so duplicate names across
      // entries resolve to the earliest one.
      for(TBillBirdParam param : this.params) {
         if(param.getName().compareTo(name) == 0) {
            return param;            
         }
      }
      throw new EPrepaidException("TBillBirdParams: Nie znaleziono parametru TBillBirdParam o nazwie " + name);
   }

   // -------------------------------------------------------------------------
   // Metoda ustawiająca flagę weryfikacji na parametrach z wiadomości
   // o parametrach operacji
   void setVerified(String billbirdParams) {
      for(String item : TTools.strSplit(billbirdParams,"/")) {
         String name = TTools.selectWord(item, 0, "=");
         String value = TTools.selectWord(item, 1, "=");
         int statusCode;
         try {
            // A missing or non-numeric value maps to -1, which is treated as not verified.
            statusCode = (new Integer(value)).intValue();
         }
         catch (NumberFormatException exception) {
            statusCode = -1;
         }
         if(statusCode == 0) {
            // poprawny status zwracany przez parametr, ustawiamy flagę weryfikacji
            try {
               // Status names that match no parameter are silently ignored.
               this.getParamByName(name).setVerified(true);
            }
            catch (EPrepaidException exception) {
               // nic nie ma do zrobienia
            }
         }
      }
   }

   // -------------------------------------------------------------------------
   // Metody pomocnicze tworzące podane wartości
   private void createParams(String eposLinkParams) throws EPrepaidException {
      // wyczyść listę
      this.params.clear();
      // rozbij zawartość po separatorze
      String[] parLines = TTools.strSplit(eposLinkParams,"/");
      // przetwórz
      String lastEntryName = "";
      for (String parLine : parLines) {
         String[] decodedParameter = TTools.strSplit(parLine, "=");
         // A line counts as a section header only with both a key and a value; "ENTRY_NAME" alone
         // is passed to the parameter parser.
         if((decodedParameter.length >= 2) && (decodedParameter[0].compareTo("ENTRY_NAME") == 0)) {
            // Every following parameter line is tagged with this name until the next header.
            lastEntryName = decodedParameter[1];
         }
         else {
            try {
               // parsuj parametr
               TBillBirdParam param = new TBillBirdParam(parLine,lastEntryName);
               this.params.add(param);
            }
            catch (EPrepaidException exception) {
               // będziemy transmitować wyjątek dalej
               throw exception;
            }
         } // nie jest nazwą sekcji

      } // for
   }
}
