/*
 * Receives an uploaded xls or xlsx price list and loads it into the database as a new import for
 * the form's price list. When the upload succeeds, uploadSucceeded hands saveImportedData to a
 * non-interruptible action runner and registers a refresh that reloads the form's upload step.
 * saveImportedData runs one transaction. It removes the form's previous import, inserts a new
 * TCennikImport header, builds a parser from the form's column and row settings, runs the
 * spreadsheet importer and the form's verification, and commits. Any failure inside that
 * transaction rolls it back.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TUniversalImporter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportParser;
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

public class TCennikImportFileReceiver extends FileReceiver {

  private static final long serialVersionUID = 1L;
  private TJPADatabase db;
  private TCennikImportForm importForm;

  public TCennikImportFileReceiver(TJPADatabase db, TCennikImportForm form) {
    // Only these four extensions are accepted, and files are stored under WEB-INF/uploads/ in the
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

    // The action code does the database work and the refresh code reloads the form's upload step;
    // the user cannot cancel the import midway.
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
   * The header takes the form's price list id, type and user, the current date and the uploaded
   * file name, and starts in status NIEWPROWADZONY. Identifier type and net/gross price flags come
   * from the selected format. It is inserted in the caller's session, so it rolls back with the
   * rest of the import.
   */
  private TCennikImport createImport(TJPASession se) {
    TCennikImport cennikImport = new TCennikImport();

    cennikImport.setCennikPodstId(importForm.cennikId);
    cennikImport.setTypCennikaAsEnum(importForm.typCennika);
    cennikImport.setUzytkownik(se.getEntity(TUzytkownik.class, importForm.userId));
    cennikImport.setDataImportu(new Date());
    cennikImport.setNazwaPliku(getUploadedFile().getName());
    cennikImport.setStatusAsEnum(TCennikImport.Status.NIEWPROWADZONY);
    TCennikImportFormat f =  importForm.getSelectedFormat();
    cennikImport.setTypIdentTowaruAsEnum(f.getTypIdentTowaruAsEnum());
    cennikImport.setCzyCenaZakNettoAsBoolean(f.getCzyCenaZakNettoAsBoolean());
    cennikImport.setCzyCenySprzedBruttoAsBoolean(f.getCzyCenySprzedBruttoAsBoolean());

    se.insertEntity(cennikImport);
    return cennikImport;
  }

  private void saveImportedData() throws Exception {
    // Both checks run before a session is opened, so a missing file or a bad range leaves the
    // database untouched.
    if (!getUploadedFile().exists()) {
      throw new Exception("Wyst\u0105pi\u0142 b\u0142\u0105d podczas wysy\u0142ania pliku na serwer. Prosz\u0119 spr\u00f3bowa\u0107 ponownie.");
    }

    if (!importForm.checkImportRange()) {
      throw new Exception("Niepoprawny zakres importu");
    }

    //uruchomic import danych
    TJPASession se = db.createJPASession();

    try {
      se.startTransaction();

      try {
        // The new header must be stored on the form before createParser runs, because the parser
        // is built with importForm.cennikImport.
        importForm.removeImport();
        importForm.cennikImport = createImport(se);

        IImportHandler parser = createParser(se);

        TUniversalImporter importer = new TUniversalImporter(parser, getUploadedFile());

        importer.startImport();

        // An unmatched sheet name is turned into an exception so the header insert is rolled back
        // rather than committed.
        if (importer.isNoCorespondingSheetNameFound()) {
          throw new RuntimeException("Nie znaleziono arkusza o podanej nazwie w pliku!!! Sprawd\u017a poprawno\u015b\u0107 nazwy i spr\u00f3buj ponownie.");
        }

        importForm.doVerificationOfUploadedData(se);

        se.commit();
      } catch (Throwable t) {
        se.rollback();
        throw new RuntimeException(t.getMessage());
      }
    } finally {
      se.close();
    }
  }

  @SuppressWarnings("unchecked")
  private IImportHandler createParser(TJPASession session) {
    Map<String, TImportComponentParam<?>> params = importForm.getParams();

    TImportComponentParam<TextField> sheetName = (TImportComponentParam<TextField>) params.get("arkusz");
    TImportComponentParam<TextField> startRowNum = (TImportComponentParam<TextField>) params.get("wierszPocz");
    TImportComponentParam<TextField> lastRowNum = (TImportComponentParam<TextField>) params.get("wierszKonc");


    TCennikImportParser priceParser = new TCennikImportParser(session, importForm.cennikImport, importForm.getSelectedFormat());

    // The blocking defaults come from stored parameters, and a missing value counts as false.
    Boolean p = TParamUtil.readValueAsBoolean(db, TParamUtil.TParamEnum.cennikBlokZakImport);
    if (p != null)
      priceParser.setBlokCenyZakDefault(p);
    else
      priceParser.setBlokCenyZakDefault(false);

    p = TParamUtil.readValueAsBoolean(db, TParamUtil.TParamEnum.cennikBlokSpImport);
    if (p != null)
      priceParser.setBlokCenSpDefault(p);
    else
      priceParser.setBlokCenSpDefault(false);


    //wypelnic kolumny obifiektu parsera

    //trzeba najpierw wyczyscic mape

    priceParser.getPropertyIndexMap().clear();

    //a nastepnie poleciec przez wszystkie komponenty
    for (String key : importForm.formatProp2ParseProp.keySet()) {
      // Each key of formatProp2ParseProp names a form parameter, and its map value names the
      // TCennikImportPoz property filled from that column.
      TImportComponentParam<TextField> comp = (TImportComponentParam<TextField>) params.get(key);

      // isActive is false for blank fields, so unset columns never enter the index map.
      if (comp.isActive()) {
        // Column letters become zero-based indices: A gives 0, C gives 2 and AA gives 26.
        Integer index = CellReference.convertColStringToIndex((String) comp.getComponentValue());
        priceParser.getPropertyIndexMap()
          .put(
          index,
          new TPropertyNameType(importForm.formatProp2ParseProp.get(key),
          comp.getType(),
          TEntity.getDisplayNameForProperty(TCennikImportPoz.class, importForm.formatProp2ParseProp.get(key))));
      }
    }

    //ustawic pozostale parametry
    if (sheetName.isActive())
      priceParser.setSheetName((String) sheetName.getComponentValue());
    // Row numbers are parsed as typed; an inactive field leaves that parser setter uncalled.
    if (startRowNum.isActive())
      priceParser.setFirstRowIndex(Integer.parseInt((String) startRowNum.getComponentValue()));
    if (lastRowNum.isActive())
      priceParser.setLastRowIndex(Integer.parseInt((String) lastRowNum.getComponentValue()));

    return priceParser;
  }
}
