/*
 * Receives an uploaded xls or xlsx price list in the TCennikImportFormNarzDost format and loads it
 * as a new import for the form's price list. After a successful upload, uploadSucceeded runs
 * saveImportedData through a non-interruptible action runner, with a refresh step that reloads the
 * form's upload step. saveImportedData works in one transaction. It drops the form's previous
 * import, inserts a new header, builds a TCennikImportNarzDostParser from the form's column and
 * row fields, runs the importer and the form's verification, and commits. Any failure rolls it
 * back.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TUniversalImporter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormatNarzDost;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportNarzDostParser;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pccenniki.dataimport.data.TPropertyNameType;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.ui.FileReceiver;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TUIActionRunner;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.util.CellReference;

public class TCennikNarzDostImportFileReceiver extends FileReceiver {

  private static final long serialVersionUID = 1L;
  private TJPADatabase db;
  private TCennikImportFormNarzDost importForm;

  public TCennikNarzDostImportFileReceiver(TJPADatabase db, TCennikImportFormNarzDost form) {
    // Accepts only the four Excel extensions, storing files under WEB-INF/uploads/ in the
    // application folder.
    super(new String[]{"xls", "xlsx", "XLS", "XLSX"}, TApplication.getApp().getAppFolder() + "WEB-INF/uploads/");

    this.db = db;
    this.importForm = form;
  }

  @Override
  public void uploadSucceeded(Upload.SucceededEvent event) {
    super.uploadSucceeded(event);

    //przeprowadzic upload danych
    final IUIActionRunner runner = new TUIActionRunner();

    // The action code does the database work and the refresh code reloads the form, with no way to
    // cancel in between.
    runner.setInterruptible(false);
    runner.setInitialProgressMssg("Trwa import danych...");

    runner.setActionCode(new IUIActionRunner.IUIActionCode() {
      public void runCode(IUIActionRunner runner) throws Exception {

        saveImportedData();

      }
    });

    runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
      public void runCode(IUIActionRunner runner) throws Exception {

        refreshImportForm();

      }
    });

    runner.execute();
  }

  private void refreshImportForm() {
    importForm.loadUploadStepData();
  }

  /**
   * Fills the header from the form's price list id, type and user, the current date, the file name
   * and status NIEWPROWADZONY. Only the identifier type is taken from the format; no net/gross
   * price flags are set here. It is inserted in the caller's session so a rollback removes it too.
   */
  private TCennikImport createImport(TJPASession se) {
    TCennikImport cennikImport = new TCennikImport();

    cennikImport.setCennikPodstId(importForm.cennikId);
    cennikImport.setTypCennikaAsEnum(importForm.typCennika);
    cennikImport.setUzytkownik(se.getEntity(TUzytkownik.class, importForm.userId));
    cennikImport.setDataImportu(new Date());
    cennikImport.setNazwaPliku(getUploadedFile().getName());
    cennikImport.setStatusAsEnum(TCennikImport.Status.NIEWPROWADZONY);
    TCennikImportFormatNarzDost f =  importForm.getSelectedFormat();
    cennikImport.setTypIdentTowaruAsEnum(f.getTypIdentTowaruAsEnum());

    se.insertEntity(cennikImport);
    return cennikImport;
  }

  private void saveImportedData() throws Exception {
    // These checks throw a checked Exception before any session is opened, leaving the database
    // unchanged.
    if (!getUploadedFile().exists()) {
      throw new Exception("Wyst\u00c4\u2026pi\u0139\u201a b\u0139\u201a\u00c4\u2026d podczas wysy\u0139\u201aania pliku na serwer. Prosz\u00c4\u2122 spr\u0102\u0142bowa\u00c4\u2021 ponownie.");
    }

    if (!importForm.checkImportRange()) {
      throw new Exception("Niepoprawny zakres importu");
    }

    //uruchomic import danych
    TJPASession se = db.createJPASession();

    try {
      se.startTransaction();

      try {
        // The header is assigned to the form before createParser, which passes
        // importForm.cennikImport to the parser.
        importForm.removeImport();
        importForm.cennikImport = createImport(se);

        IImportHandler parser = createParser(se);

        TUniversalImporter importer = new TUniversalImporter(parser, getUploadedFile());

        importer.startImport();

        // A missing sheet becomes an exception so the header insert is rolled back.
        if (importer.isNoCorespondingSheetNameFound()) {
          throw new RuntimeException("Nie znaleziono arkusza o podanej nazwie w pliku!!! Sprawd\u0139\u015f poprawno\u0139\u203a\u00c4\u2021 nazwy i spr\u0102\u0142buj ponownie.");
        }

        importForm.doVerificationOfUploadedData(se);

        se.commit();
      } catch (Throwable t) {
        se.rollback();
        throw new RuntimeException(t.getMessage());
      }
    } finally {
      // The session closes after commit or rollback alike.
      se.close();
    }
  }

  @SuppressWarnings("unchecked")
  private IImportHandler createParser(TJPASession session) {
    Map<String, TImportComponentParam<?>> params = importForm.getParams();

    TImportComponentParam<TextField> sheetName = (TImportComponentParam<TextField>) params.get("arkusz");
    TImportComponentParam<TextField> startRowNum = (TImportComponentParam<TextField>) params.get("wierszPocz");
    TImportComponentParam<TextField> lastRowNum = (TImportComponentParam<TextField>) params.get("wierszKonc");


    // Unlike the general price list receiver, no blocking defaults are read from parameters here.
    TCennikImportNarzDostParser priceParser = new TCennikImportNarzDostParser(session, importForm.cennikImport, importForm.getSelectedFormat());

    //wypelnic kolumny obifiektu parsera

    //trzeba najpierw wyczyscic mape

    priceParser.getPropertyIndexMap().clear();

    //a nastepnie poleciec przez wszystkie komponenty
    for (String key : importForm.formatProp2ParseProp.keySet()) {
      // Each key is both a form parameter name and, through formatProp2ParseProp, the
      // TCennikImportPoz property that column fills.
      TImportComponentParam<TextField> comp = (TImportComponentParam<TextField>) params.get(key);

      // Inactive means blank or forced inactive, so such columns are skipped.
      if (comp.isActive()) {
        // Converts a column letter to a zero-based index, e.g. B gives 1 and AB gives 27.
        Integer index = CellReference.convertColStringToIndex((String) comp.getComponentValue());
        priceParser.getPropertyIndexMap().put(
          index,
          new TPropertyNameType(importForm.formatProp2ParseProp.get(key),
          comp.getType(),
          TEntity.getDisplayNameForProperty(TCennikImportPoz.class, importForm.formatProp2ParseProp.get(key))));
      }
    }

    //ustawic pozostale parametry
    if (sheetName.isActive())
      priceParser.setSheetName((String) sheetName.getComponentValue());
    // Row fields are parsed with Integer.parseInt only when filled.
    if (startRowNum.isActive())
      priceParser.setFirstRowIndex(Integer.parseInt((String) startRowNum.getComponentValue()));
    if (lastRowNum.isActive())
      priceParser.setLastRowIndex(Integer.parseInt((String) lastRowNum.getComponentValue()));

    return priceParser;
  }
}
