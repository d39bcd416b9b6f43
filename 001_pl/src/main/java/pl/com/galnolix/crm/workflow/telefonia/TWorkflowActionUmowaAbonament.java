package pl.com.galnolix.crm.workflow.telefonia;

import java.io.File;
import java.util.HashMap;

import pl.com.galnolix.crm.workflow.base.TBaseWorkflowAction;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.operators.IOperator;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.openoffice.IOoConnector;
import pl.com.galnolix.utilities.openoffice.IOoDocument;
import pl.com.galnolix.utilities.openoffice.TOoUtilitiesFactory;

/**
 * Generowanie umowy na abonament.
 */
public class TWorkflowActionUmowaAbonament extends TBaseWorkflowAction
                                           implements IWorkflowActionUmowaAbonament {
   //**************************************************************************
   //*** Pola
   //**************************************************************************

   //Nazwa drukarki drukującej umowę.
   private String locPrinterName = "";

   //Lokalizacja plików wzorca umowy.
   private String[] locUmowaWzorzecFileName = new String[0];

   //Lokalizacja plików wygenerowanej umowy.
   private String[] locUmowaFileName = new String[0];

   //Log aplikacji.
   private IEventJournal locLog = null;

   //Ścieżka do katalogu z OpenOffice.
   private String locOoAppPath = "";

   //Adres serwera OpenOffice.
   private String locOoSrvIp = "";

   //Port serwera OpenOffice.
   private int locOoSrvPort = 0;

   //Klient.
   private ICustomer locCust = null;

   //Taryfa.
   private IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfa locTaryfa = null;

   //Telefon;
   private IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfaTowar locTelefon = null;

   //Ścieżka zapisu dokumentu wynikowego.
   private String locOutputPath = "";

   //Operator który wygenerował umowę.
   private IOperator locOper = null;

   //**************************************************************************
   //*** Metody
   //**************************************************************************

   @Override
   public void doAction(ProgressListener listener) throws Exception {

      locUmowaFileName = wypelnijDokument(listener);
   }

   @Override
   public void setInputCustomer(ICustomer aCust) {

      locCust = aCust;
   }

   @Override
   public void setInputTaryfa(IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfa aTaryfa) {

      locTaryfa = aTaryfa;
   }

   @Override
   public void setInputTelefon(IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfaTowar aTel) {

      locTelefon = aTel;
   }

   @Override
   public String[] getOutputUmowa() {

      return locUmowaFileName;
   }

   //Generuje dokumenty i zwraca ścieżkę dostępu do nich.
   private String[] wypelnijDokument(
      ProgressListener listener
   ) throws Exception {

      // One output path per template, indexed like the template array; slots stay null for
      // templates not reached when an error stops the loop, and with no templates the result is
      // empty.
      String[] result;

      result = new String[locUmowaWzorzecFileName.length];

      // Every failure, including the validation below, is caught here and reported through the
      // listener instead of being thrown, so doAction returns normally and callers see only a
      // partly filled array.
      try {
         //Walidacja wejścia.
         if (locCust == null) {
            throw new Exception("Klient nie został wybrany");
         }

         if (locTaryfa == null) {
            throw new Exception("Taryfa nie została wybrana");
         }

         if (locTelefon == null) {
            throw new Exception("Telefon nie został wybrany");
         }

         listener.setOperationMainDescription("Uruchamianie OpenOffice");

         //Tworzenie połączenia z OpenOffice.
         IOoConnector ooConnector = TOoUtilitiesFactory.createOoConnector(locLog);
         // Connects before the loop so that a single OpenOffice connection serves every template.
         ooConnector.connect(
            locOoAppPath,
            locOoSrvIp,
            locOoSrvPort,
            true);
         try {

         // Taken once, so all contracts of one run carry the same issue date, e.g. "05.03.2024".
         String dataTxt = TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy");

         for (int i = 0; i < locUmowaWzorzecFileName.length ; i++) {
            // Keeps only the file name after the last separator; with no separator, lastIndexOf
            // gives -1 and the whole string is kept.
            String wzorzecName = locUmowaWzorzecFileName[i].substring(
                  (locUmowaWzorzecFileName[i].lastIndexOf(File.separator) + 1));

            //Jeżeli nazwa pliku zawiera znak '.', usuwamy rozszerzenie pliku.
            if (wzorzecName.lastIndexOf(".") != -1) {
               // Strips only the last extension, so "umowa.v2.odt" becomes "umowa.v2".
               wzorzecName = wzorzecName.substring(0, wzorzecName.lastIndexOf("."));
            }

            listener.setOperationMainDescription("Odczyt wzorca umowy: "
               + wzorzecName);

            IOoDocument ooDoc = TOoUtilitiesFactory.createOoDocument(ooConnector);
            //Otwarcie dokumentu wzorca.
            ooDoc.loadFromFile(locUmowaWzorzecFileName[i], true, true);

            //Mapa z danymi do wypełnienia dokumentu.
            HashMap<String, String> docFields = new HashMap<String, String>();

            //Data wystawienia.
            docFields.put("Data", dataTxt);

            //Dane klienta.
            docFields.put("Nazwa", locCust.getName());

            // With an empty street the "ul." prefix is left out, e.g. "00-001 Warszawa" instead of
            // "ul. X, 00-001 Warszawa".
            String adrTxt = "";

            //Adres klienta.
            if (locCust.getStreet().length() > 0) {
               adrTxt = adrTxt + "ul. " + locCust.getStreet() + ", ";
            }
            adrTxt = adrTxt + locCust.getZIPCode() + " " + locCust.getCity();
            docFields.put("Adres", adrTxt);

            //Pole "Pesel" wypełniane numerem NIP klienta.
            docFields.put("Pesel", locCust.getNip());

            //Dane wystawcy (operatora).
            String wystawca = locOper.getFirstName() + " " + locOper.getFamilyName();
            // Trimming turns a name with both parts empty into "", which triggers the fallback to
            // the operator's login name.
            wystawca = wystawca.trim();

            if (wystawca.length() == 0) {
               wystawca = locOper.getName().trim();
            }
            docFields.put("Wystawca", wystawca);

            //Dane taryfy.
            adrTxt = "";
            docFields.put(
               "Taryfa",
               locTaryfa.getNazwaTaryfy() + ", koszt: "
               + locTaryfa.getKwotaAbonamentu().toStringFormatted("0.00")
               + " brutto miesięcznie");

            //Dane telefonu.
            adrTxt = "";
            docFields.put(
               "Telefon",
               locTelefon.getNazwa() + ", cena brutto: "
               + locTelefon.getCenaBrutto().toStringFormatted("0.00"));

            listener.setOperationMainDescription("Wypełnianie umowy");
            ooDoc.fillUserFields(docFields);

            // The timestamp has minute precision, so two runs of the same template within one
            // minute write to the same file name.
            result[i] =
               locOutputPath
               + wzorzecName
               + "_"
               + TDateTimeFactory.createDateTime().toStringFormatted("dd_MM_yyyy_HH_mm")
               + ".pdf";

            listener.setOperationMainDescription("Zapis umowy do pliku");
            ooDoc.saveToFile(result[i], IOoDocument.OoDocumentFileFormat.Pdf);

            // The printer name is trimmed in the constructor, so a name of only blanks turns
            // printing off.
            if (locPrinterName.length() > 0) {
               listener.setOperationMainDescription("Drukowanie umowy");
               ooDoc.print(locPrinterName);
            }

            ooDoc.close();
         }

         } finally {
            // Runs after success and after an error alike, so the connection is always closed.
            ooConnector.disconnect();
         }

         listener.release();
      } catch (Throwable th) {
         listener.releaseWithError(th.getMessage());
      }

      return result;
   }

   //**************************************************************************
   //*** Konstruktory
   //**************************************************************************

   /**
    * Generowanie umowy na abonament.
    *
    * @param aLog = log aplikacji.
    * @param aOoAppPath = ścieżka do katalogu z OpenOffice.
    * @param aOoSrvIp = adres serwera OpenOffice.
    * @param aOoSrvPort = port serwera OpenOffice.
    * @param aUmowaWzorzecFileName = lokalizacja plików z wzorcami umowy.
    * @param aOutputPath = ścieżka zapisu dokumentu wynikowego.
    * @param aPrinterName = nazwa drukarki drukującej umowę.
    * @param aOper = operator wypełniający umowę.
    */
   public TWorkflowActionUmowaAbonament(
      IEventJournal aLog,
      String aOoAppPath,
      String aOoSrvIp,
      int aOoSrvPort,
      String[] aUmowaWzorzecFileName,
      String aOutputPath,
      String aPrinterName,
      IOperator aOper
   ) {
      locLog = aLog;
      locOoAppPath = aOoAppPath;
      locOoSrvIp = aOoSrvIp;
      locOoSrvPort = aOoSrvPort;
      locUmowaWzorzecFileName = aUmowaWzorzecFileName;

      locOutputPath = aOutputPath;
      locOper = aOper;

      // Trimmed once here so that the emptiness test before printing ignores whitespace.
      locPrinterName = aPrinterName.trim();

      // Guarantees the separator that the output file names are appended to directly.
      if (!locOutputPath.endsWith(File.separator)) {
         locOutputPath = locOutputPath + File.separator;
      }
   }
}
