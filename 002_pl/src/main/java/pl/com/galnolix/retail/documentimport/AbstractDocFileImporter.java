/*
 * Imports document lines from a text file picked from a configured directory (ImportPath, default
 * "./importy"). selectSource lists the directory, optionally filtered by the subclass's
 * createFileFilter, and stores the chosen path. getImportData then reads that file into a
 * TLocImportData, keeping every line that isCommentLine rejects. createProductItem parses a kept
 * line only when getItem asks for it. selectSource must succeed before getImportData, which
 * otherwise throws. Calling close on the returned data leaves, deletes or archives the file, as
 * set by DeleteFileAfterImport.
 */
package pl.com.galnolix.retail.documentimport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISelector;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public abstract class AbstractDocFileImporter implements IDocumentImporter{

    /** Opcje przetwarzania pliku po importe
     */
    private enum ToDoAfterFinish
    {
	NOTHING,
	DELETE,
	ARCHIVE;
    }
    
    /** Opisy dla polecenia po udanym imporcie
     */
    public static final String[] tabPlikKasowany = new String[]{
	Messages.getInstance().getString("AbstractDocFileImporter.Pozostawic"), //$NON-NLS-1$
	Messages.getInstance().getString("AbstractDocFileImporter.Usunac"), //$NON-NLS-1$
	Messages.getInstance().getString("AbstractDocFileImporter.Archiwizowac") }; //$NON-NLS-1$
    /** Wartosci dla polecenia w parametrze konfiguracyjnym */
    public static final String[] tabPlikKasowanyValue = new String[]{"N", "Y", "ARCHIW"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    
    /**
     * Empty means no file has been chosen yet; getImportData refuses to run in that state, and a
     * cancelled or failed selection leaves the earlier value in place.
     */
    private String selectedFileName = ""; //$NON-NLS-1$
    //Id factory
    private IUdrIdFactory locIdFactory = null;
    //Separator plikow
    private String locDirSeparator = "";
    //Co zrobic z plikiem po zakonczeniu importu
    private ToDoAfterFinish locDeleteFileOnFinish = ToDoAfterFinish.NOTHING;
    //Parametry konfiguracyjne importera
    private ISIngleSectionConfigParams locParams = null;
    //Domyslna scizka na ktorej mozan bylo odczytywac pliki
    private String locPath = ""; //$NON-NLS-1$
    
    public AbstractDocFileImporter( ISIngleSectionConfigParams locParams){
	super();
	// The same factory encodes list positions into selection ids in TLocSelectionItem and decodes
	// them back in selectSource, so both sides must use this one instance.
	this.locIdFactory = TUdrIdFactory.createIdFactory();
	
	this.locParams = locParams;
	locPath = locParams.readParamAsStringWithDefault("ImportPath", "./importy"); //$NON-NLS-1$ //$NON-NLS-2$
	locDirSeparator = System.getProperty("file.separator"); //$NON-NLS-1$
	
	// A missing parameter gives "Y", so files are deleted by default. Matching against
	// tabPlikKasowanyValue ignores case, so "archiw" also selects ARCHIVE. A value matching none
	// of the three keeps the field's initial NOTHING.
	String tmpDeleteOnFinish =  locParams.readParamAsStringWithDefault("DeleteFileAfterImport", tabPlikKasowanyValue[1]); //$NON-NLS-1$
	
	if (tmpDeleteOnFinish.equalsIgnoreCase(tabPlikKasowanyValue[0])){
	    locDeleteFileOnFinish = ToDoAfterFinish.NOTHING;
	}
	else if (tmpDeleteOnFinish.equalsIgnoreCase(tabPlikKasowanyValue[1])){
	    locDeleteFileOnFinish = ToDoAfterFinish.DELETE;
	}
	else if (tmpDeleteOnFinish.equalsIgnoreCase(tabPlikKasowanyValue[2])){
	    locDeleteFileOnFinish = ToDoAfterFinish.ARCHIVE;
	}
    }

    
    @Override
    public IDocumentEdiData getImportData() throws EDocumentEdiException {
	if (selectedFileName.length() == 0){
	    throw new EDocumentEdiException(Messages.getInstance().getString("AbstractDocFileImporter.Plik_nie_zosta_wybrany")); //$NON-NLS-1$
	}
        
        // Each call opens and reads the file again into a new data object, so edits made to the
        // file after selection are seen.
        return (new TLocImportData(selectedFileName));               
    }

    @Override
    public boolean selectSource( ISelector selector) {
	
	// A null filter makes the listing include every entry in the directory, subdirectories
	// included.
	FilenameFilter tmpFilter = createFileFilter();
	File tmpFile = new File(locPath);
	
	String[] filesList = null;
	
	if (tmpFilter == null){
	    filesList = tmpFile.list();
	}
	else{
	    filesList = tmpFile.list( tmpFilter);
	}
	// File.list returns null when locPath is not a directory or cannot be read; an empty array
	// makes the selector show an empty list instead of failing.
	if (filesList == null){
	    filesList = new String[0];
	}
	
	
	ISelector.ISelectionItem[] tmpItems = new ISelector.ISelectionItem[filesList.length];
	for (int i=0;i<filesList.length;i++){
	    // The array position becomes the item id, so the decoded id indexes filesList directly.
	    tmpItems[i] = new TLocSelectionItem(i, filesList[i] );
	}
	
	// A null result is treated as a cancelled selection and returns false without touching
	// selectedFileName.
	UdrIdentifier tmpId = selector.singleSelect(tmpItems);
	if (tmpId != null ){
	    try {
		int index = locIdFactory.getIntFromId(tmpId);
		// For example, path "./importy", separator "/" and entry "a.txt" give "./importy/a.txt".
		selectedFileName = locPath+locDirSeparator+filesList[index];
		return true;
		
	    } catch (UdrException e) {
		// An id the factory cannot decode counts as no selection.
		e.printStackTrace();
		return false;
	    }
	}
	return false;
    }

    @Override
    public boolean configure( IConfigEditor editor) throws EAppConfigException{

	ISingleParamDef[] params = new ISingleParamDef[1];
	
	// The editor receives one string parameter whose default and starting value are the current
	// directory.
	params[0] = new TLocStringParam(Messages.getInstance().getString("AbstractDocFileImporter.Katalog_importu"), locPath); //$NON-NLS-1$
	
	if (editor.editConfig(params)){
	    locPath = params[0].getValue();
	    // Stored back under the same key the constructor reads, so later selectSource calls and
	    // new importers use the edited directory.
	    locParams.writeParamAsString("ImportPath", locPath); //$NON-NLS-1$
	    return true;
	}
	
	return false;
    }

    /** Powinna utworzyc filter nazw plikow do odfiltrowania tylko odpowiednich dla danego importu
     * 
     * @return - zwraca filtr dla listy plikow ktore moga byc otwarte lub null jesli lista ma byc nieprzefiltrowana
     */
    protected abstract FilenameFilter createFileFilter();

    /** Czy dana linia jest komentarzem w ktorym chcemy pominac
     * 
     * @param tmpLine - sprawdzana linia
     * @return - true jesli linia jest komentarzem, false jesli nie
     */
    protected abstract boolean isCommentLine(String tmpLine);

    /** Tworzy pozycje dokumentu na podstawie linii pliku
     * 
     * @param tmpLine - linia pliku importu
     * @return - pozycja dokumentu
     */
    protected abstract IDocumentEdiItem createProductItem(String tmpLine) throws EDocumentEdiException;


    @Override
    public String getName() {
	return Messages.getInstance().getString("AbstractDocFileImporter.Import_towarow_na_dokument"); //$NON-NLS-1$
    }

    /**
     * Loads the whole file in its constructor and keeps only the raw text of non-comment lines.
     * Header getters carry no data, and close applies the outer importer's after-import option to
     * the file.
     */
    private class TLocImportData implements IDocumentEdiData{
        
        private RandomAccessFile locFile = null;
        private String tmpLine = ""; //$NON-NLS-1$
        private String locFileName = ""; //$NON-NLS-1$
        private ArrayList<String> tmpItems = new ArrayList<String>();
        
        public TLocImportData( String fileName) throws EDocumentEdiException{
            super();
            try {
        	locFileName = fileName;
                locFile = new RandomAccessFile( fileName, "r"); //$NON-NLS-1$
                boolean fetching = true;
                while (fetching){
                    // RandomAccessFile.readLine returns null at end of file.
                    tmpLine = locFile.readLine();
                    if (tmpLine == null){
                        fetching = false;
                        break;
                    }
                    // readLine turns each byte into one char; re-encoding as ISO-8859-1 restores
                    // the original bytes, which are then decoded with the platform default
                    // charset.
                    tmpLine = new String(tmpLine.getBytes("ISO-8859-1")); //$NON-NLS-1$
                    // The first empty line ends reading, so any lines after a blank line are never
                    // imported.
                    if (tmpLine.length() == 0){
                        fetching = false;
                        break;
                    }

                    if (!isCommentLine(tmpLine)){
                	tmpItems.add(tmpLine);
                    }
                }
                locFile.close();
            } catch (FileNotFoundException e1) {
		// Both the open failure and any read failure become the same message with the file name
		// appended.
		throw new EDocumentEdiException(Messages.getInstance().getString("AbstractDocFileImporter.Blad_otwarcia_pliku_do_importu")+fileName); //$NON-NLS-1$
            } catch (IOException e2) {
		throw new EDocumentEdiException(Messages.getInstance().getString("AbstractDocFileImporter.Blad_otwarcia_pliku_do_importu")+fileName); //$NON-NLS-1$
            }
            
        }
        
        @Override
        public EdiDocumentType getType() {
            // This and the other header getters return null, false or empty values, so callers
            // must cope with a document that has no header data.
            return null;
        }
        
        @Override
        public String getDocumentNumber() {
            return null;
        }

        @Override
        public UdrIdentifier getDocumentId() {
            return null;
        }

        @Override
        public String getClearedDocumentNumber() {
            return null;
        }

        @Override
        public IDateTime getDocumentDate() {
            return null;
        }

        @Override
        public String getSenderName() {
            return null;
        }

        @Override
        public IDateTime getIssueDate() {
            return null;
        }

        @Override
        public IDateTime getPaymentDate() {
            return null;
        }

        @Override
        public IPaymentForm.PaymentType getPaymentType() {
            return null;
        }

        @Override
        public String getRecipientName() {
            return null;
        }

        @Override
        public String getSenderPostalCode() {
             return null;
        }

        @Override
        public String getSenderTown() {
             return null;
        }

        @Override
        public String getSenderStreet() {
             return null;
        }
        
        @Override
        public String getSenderBankingAccount() {
             return null;
        }

        @Override
        public String getRecipientPostalCode() {
             return null;
        }

        @Override
        public String getRecipientTown() {
             return null;
        }

        @Override
        public String getRecipientStreet() {
             return null;
        }

        @Override
        public String getRecipientBankingAccount() {
             return null;
        }

        @Override
        public String getSenderPhoneNumber() {
             return null;
        }

        @Override
        public String getSenderStoreChainNuber() {
             return null;
        }

        @Override
        public String getRecipientPhoneNumber() {
             return null;
        }

        @Override
        public String getRecipientStoreChainNuber() {
             return null;
        }

        @Override
        public int getItemCount() {
             // Counts kept lines only; comment lines and lines after the first blank line are not
             // included.
             return tmpItems.size();
        }

        @Override
        public IDocumentEdiItem getItem(int index) throws EDocumentEdiException {
            // Valid indexes run from 0 to getItemCount()-1. Any other index throws with the bad
            // index appended to the message.
            if ((index >= 0) && (index < tmpItems.size())){
                return (createProductItem(tmpItems.get(index))); 
            }
            else{
                throw new EDocumentEdiException(Messages.getInstance().getString("AbstractDocFileImporter.Indeks_pozycji_dokumentu_poza_zakresem")+index); //$NON-NLS-1$
            }
        }

	@Override
	public void close() {
	    // Reads locDeleteFileOnFinish from the enclosing importer, so the option set at
	    // construction decides the file's fate.
	    switch (locDeleteFileOnFinish){
	    case DELETE:{
		File tmpFile = new File(locFileName);
		tmpFile.delete();
		break;
	    }
	    case ARCHIVE:{
		    // The archive folder is built from the importer's current locPath, not from the folder
		    // the file was read from, so the two differ if configure changed the path after
		    // selection.
		    String tmpDir = locPath;
		    if (!tmpDir.endsWith(locDirSeparator)){
			tmpDir += locDirSeparator;
		    }
		    tmpDir += "archiwum"+locDirSeparator; //$NON-NLS-1$
		    // mkdir creates only the last folder level, so locPath itself must already exist.
		    if (!(new File(tmpDir)).exists()){
			(new File(tmpDir)).mkdir();
		    }
		    
		    String tmpFileName = (new File(locFileName)).getName();
		    // Only the text after the last dot is removed. For "dok.txt" the result is "dok_"
		    // followed by a 17-digit yyyyMMddHHmmssSSS stamp and ".arch"; a name with no dot keeps
		    // its whole name before the stamp.
		    int pos = tmpFileName.lastIndexOf(".");
		    if (pos >= 0){
			tmpFileName = tmpFileName.substring(0,pos);
		    }
		    tmpFileName += "_"+TDateTimeFactory.createDateTime().toStringFormatted("yyyyMMddHHmmssSSS")+".arch"; //$NON-NLS-1$ //$NON-NLS-2$
		    
		    File tmpFile = new File(locFileName);
		    // Moving the file into archiwum takes it out of the listing, since File.list does not
		    // descend into subfolders.
		    tmpFile.renameTo(new File(tmpDir+tmpFileName));
		    break;
	    }
	    case NOTHING:
	    default:{
		break;
	    }
	    }
	}

	@Override
        public IDateTime getLastUpdateTime() {
             return null;
        }

	@Override
	public Integer getPriceLevel() {
	    return null;
	}

	@Override
	public IDateTime getDeliveryDateTime() {
	    return null;
	}

	@Override
	public String getEdiOrginalClearedDocumentNumber() {
	    return null;
	}

	@Override
	public String getRecipientNip() {
	    return null;
        }

	@Override
	public String getSenderNip() {
	    return null;
        }

	@Override
	public boolean isChangedByFifo() {
	    return false;
        }

	@Override
	public boolean isActive() {
	    return false;
        }

	@Override
	public UdrIdentifier getCustomerId() {
	    // Returns the null identifier rather than null, as the interface requires when no customer
	    // is given.
	    return UdrFactory.createNullIdentifier();
	}

	@Override
	public String getAuthorExternalId() {
	    return ""; //$NON-NLS-1$
	}

	@Override
	public String getDocumentDescription() {
	    return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isSourcePurchaseValueBrutto() {
	    return false;
	}

	@Override
	public boolean isSourceRetailValueBrutto() {
	    return false;
	}

	@Override
	public Integer getPriceRetailPurchase() {
	    return null;
	}

	@Override
	public HashMap<Integer, String> getDescriptions() {
	    return null;
	}
    }
    
    /**
     * Wraps one directory entry for the selector, pairing its file name with an id encoded from
     * its list position.
     */
    private class TLocSelectionItem implements ISelector.ISelectionItem{

        private String locName = ""; //$NON-NLS-1$
        private UdrIdentifier locId = null;
        
        public TLocSelectionItem( int index, String name){
            super();
            locId = locIdFactory.createFromInt(index);
            this.locName = name;
        }

        @Override
        public UdrIdentifier getItemId() {
            return locId;
        }

        @Override
        public String getItemName() {
            return locName;
        }
        
    }
    
    /**
     * A plain editable string parameter used by configure to let the user edit the import
     * directory.
     */
    private class TLocStringParam implements ISingleParamDef{

        private String locDefaultValue = ""; //$NON-NLS-1$
        private String locValue = ""; //$NON-NLS-1$
        private String locDesc = ""; //$NON-NLS-1$
        
        public TLocStringParam(String desc, String defVal){
            super();
            locDefaultValue = defVal;
            locValue = defVal;
            locDesc = desc;
        }
        
        
        @Override
        public String getDefaultValue() {
            return locDefaultValue;
        }

        @Override
        public String getDescription() {
            return locDesc;
        }

        @Override
        public int getMaxValue() {
            return 0;
        }

        @Override
        public int getMinValue() {
            return 0;
        }

        @Override
        public String getShortName() {
            return ""; //$NON-NLS-1$
        }

        @Override
        public ParamValueType getType() {
            return ParamValueType.vt_String;
        }

        @Override
        public String getValue() {
            return locValue;
        }

        @Override
        public String[] getValuesList() {
            return new String[0];
        }

        @Override
        public void setValue( String value) {
            locValue = value;            
        }

        @Override
        public ISingleParamDef duplicate() {
            // The copy takes the current value as both its default and its value, so the original
            // default is not carried over.
            return (new TLocStringParam(locDesc, locValue));
        }


	@Override
	public int getValueIndex() throws UnsupportedOperationException {
	    // A free-text parameter has no list of values, so index access is not supported.
	    throw new UnsupportedOperationException();
	}


	@Override
	public void setValueIndex( int tmpIndx)
		throws IndexOutOfBoundsException, UnsupportedOperationException {
	    throw new UnsupportedOperationException();
	}


	@Override
	public boolean isEditable() {
	    return true;
	}
        
    }
}
