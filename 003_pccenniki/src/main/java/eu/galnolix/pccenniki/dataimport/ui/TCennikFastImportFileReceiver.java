/*
 * Receives an uploaded Excel price sheet and imports it as a fast import into the main price list.
 * After the upload succeeds, a non-interruptible UI action checks the file and builds the column
 * mapping. Then, in one database transaction, it removes the form's earlier import, inserts a new
 * TCennikImport header, parses the sheet with a handler chosen by mode, and runs the form's
 * verification, after which the form is reloaded. setFormat and setMode must be called before the
 * upload finishes, and the new header is handed back through importForm.cennikImport.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.ui.Upload;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TUniversalImporter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExportMode;
import eu.galnolix.pccenniki.dataimport.data.TCennikFastImportByParamParser;
import eu.galnolix.pccenniki.dataimport.data.TCennikFastImportBySklepParser;
import eu.galnolix.pccenniki.dataimport.data.TCennikFastImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TPropertyNameType;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.ui.FileReceiver;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TUIActionRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.util.CellReference;

public class TCennikFastImportFileReceiver extends FileReceiver {

	private static final long serialVersionUID = 1L;

	private TCennikFastImportFormat format;
	private TCennikPodstExportMode mode;
	
	private TJPADatabase db;

	private TCennikFastImportForm importForm;
	
	protected Map<String, Integer> columnName2Index;
	protected Map<Integer, TPropertyNameType> index2Property;
	
	
	public TCennikFastImportFileReceiver(TJPADatabase db, TCennikFastImportForm form) {
		// Only xls and xlsx files are accepted, in lower or upper case, and they are saved under
		// WEB-INF/uploads in the application folder.
		super(new String[]{"xls", "xlsx", "XLS", "XLSX"}, TApplication.getApp().getAppFolder() + "WEB-INF/uploads/");
		
		this.db = db;
		this.importForm = form;
		
	}
	
	@Override
	public void uploadSucceeded(Upload.SucceededEvent event) {
		super.uploadSucceeded(event);

		// The save is registered as the runner's action code and the form reload as its UI-refresh
		// code, shown behind the progress message.
		IUIActionRunner runner = new TUIActionRunner();
		runner.setInterruptible(false);
		runner.setInitialProgressMssg("Trwa import danych...");
		runner.setActionCode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				saveImportedData();
			}
		});
		runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				refreshImportForm();
			}
		});
		runner.execute();
	}

	private void refreshImportForm() {
		importForm.loadUploadStepData();
	}

	private void saveImportedData() throws Exception {
		// A missing file ends the action with a message asking the user to try the upload again.
		if (!getUploadedFile().exists()) {
			throw new Exception("Wystąpił błąd podczas wysyłania pliku na serwer. Proszę spróbować ponownie.");
		}

		// Mapowanie kolumn arkusza na właściwości cennika
		initializeDataMapping();

		// The removal, header insert, parsing and verification share one transaction. When it does
		// not succeed, the message from the returned info is rethrown below so the runner sees the
		// failure.
		final TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(TJPASession se) throws Exception {
				// Usuniecie wczesniej stworzonego importu
				importForm.removeImport();
				
				// Utworzenie obiektu z informacjami o imporcie
				importForm.cennikImport = createImport(se);

				IImportHandler importHandler = null;
				// A null mode makes this switch throw NullPointerException. Only the by-market
				// parser receives index2Property, and any other mode leaves importHandler null.
				switch (mode) {
	                case SPLITTED_BY_MARKETS:
	                	importHandler = new TCennikFastImportBySklepParser(se, format, index2Property, importForm.cennikImport);
	                	break;
	                case SPLITTED_BY_PARAMS:
	                	importHandler = new TCennikFastImportByParamParser(se, importForm.cennikImport, format);
	                	break;
                	default:
                		break;
                }

				TUniversalImporter importer = new TUniversalImporter(importHandler, getUploadedFile());
				importer.startImport();
				
				// Verification uses the same session, so it sees the rows parsed just above before
				// the transaction ends.
				importForm.doVerificationOfUploadedData(se);
			}
		}, "");

		if (!info.isSuccess()) throw new Exception(info.getMessage());
	}

	private TCennikImport createImport(TJPASession session) {
		// Builds the header for the main price list (GLOWNY_CENNIK_ID) with fixed settings:
		// products identified by barcode, purchase prices net, sale prices gross, status
		// NIEWPROWADZONY, owned by the current user. It is inserted through the given session, so
		// it belongs to the surrounding transaction.
		TCennikImport cennikImport = new TCennikImport();
		cennikImport.setCennikPodstId(TCennikPodstTools.GLOWNY_CENNIK_ID);
		cennikImport.setTypCennikaAsEnum(TCennikImportFormat.TypCennika.PODSTAWOWY_FAST);
		cennikImport.setUzytkownik(session.getEntity(TUzytkownik.class, TApplication.getApp().getUserInfo().getUserId()));
		cennikImport.setDataImportu(new Date());
		cennikImport.setNazwaPliku(getUploadedFile().getName());
		cennikImport.setStatusAsEnum(TCennikImport.Status.NIEWPROWADZONY);
		cennikImport.setTypIdentTowaruAsEnum(TCennikImportFormat.TypIdentTowaru.KOD_KRESKOWY);
		cennikImport.setCzyCenaZakNettoAsBoolean(TEntity.TBoolean.TAK);
		cennikImport.setCzyCenySprzedBruttoAsBoolean(TEntity.TBoolean.TAK);
		session.insertEntity(cennikImport);

		return cennikImport;
	}

	/**
	 * Maps columns E to R by position onto the 14 descriptors below. convertColStringToIndex is
	 * zero-based, so for example G becomes 6 and is bound to propertyIds[2], blokCenyZak. Both
	 * arrays must stay the same length, since a column without a descriptor throws
	 * ArrayIndexOutOfBoundsException. Fresh maps are built on each call, and subclasses override
	 * this method to use other columns.
	 */
	protected void initializeDataMapping() {
		columnName2Index = new HashMap<String, Integer>();
		index2Property = new HashMap<Integer, TPropertyNameType>();
		TPropertyNameType[] propertyIds = {
				new TPropertyNameType("cku", TParamComponent.Type.FLAG_IMPORTANT) ,
				new TPropertyNameType("aktywny", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("blokCenyZak", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("blokCenSp", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("blokDost", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("blokZmian", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("narzCenaZak", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaDet", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaHurt", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaNoc", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaDod", TParamComponent.Type.PRICE),
				new TPropertyNameType("narzCenaOtwarta", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("statusZam", TParamComponent.Type.FLAG_IMPORTANT),
				new TPropertyNameType("doKiedyPrzyjecie", TParamComponent.Type.FLAG_IMPORTANT),
		};
		int i = 0;
		for (String columnName : new String[] {"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R"}) {
			Integer index = CellReference.convertColStringToIndex(columnName);
			columnName2Index.put(columnName, index);
			index2Property.put(index, propertyIds[i++]);
		}
	}

	public void setFormat(TCennikFastImportFormat format) {
		this.format = format;
	}

	public void setMode(TCennikPodstExportMode mode) {
		this.mode = mode;
	}


}
