/*
 * Imports the product lines of one text file as a document, while subclasses parse each line,
 * filter file names and recognise comment lines. The constructor reads the import directory
 * (default "./importy") and the delete-after-import flag from the config section. selectSource
 * lists that directory through the subclass filter and remembers the chosen path. getImportData
 * throws until a file has been chosen, then loads the file's lines into a TLocImportData, which
 * parses items only when getItem is called and deletes the file on close when the flag is set.
 * configure changes the directory and saves it back as ImportPath.
 */
package pl.com.galnolix.retail.documentimport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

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

/**
 * Abstrakcyjna klasa implementująca niektóre metody, wywodząca się z niej klasa powinna obsłużyć jedynie tworzenie poszczególnych rekordów w pliku importu, oraz wybór plików dla 
 * konkretnych implementacji importowanego pliku.
 */

abstract public class AbstractDocFileImporter implements IDocumentImporter {

    /**
     * Full path of the file picked in selectSource; empty means none picked, which getImportData
     * rejects. A later selectSource that ends without a choice leaves the earlier path in place.
     */
    private String selectedFileName = "";//aktualnie wybrany plik źródłowy

    /**
     * String-only parameter handed to the config editor in configure: it has no range (min and max
     * are 0), no short name and no value list, so the index-based accessors throw
     * UnsupportedOperationException.
     */
    private class TLocStringParam implements ISingleParamDef{

        private String locDefaultValue = "";
        private String locValue = "";
        private String locDesc = "";

        public TLocStringParam(String pDesc, String pDefaultValue){
            locDefaultValue  = pDefaultValue;
            locValue = locDefaultValue;
            locDesc = pDesc;
        }

        public String getDefaultValue() {
            return locDefaultValue;
        }

        public String getDescription() {
            return locDesc;
        }

        public int getMaxValue() {
            return 0;
        }

        public int getMinValue() {
            return 0;
        }

        public String getShortName() {
            return "";
        }

        public ParamValueType getType() {
            return ParamValueType.vt_String;
        }

        public String getValue() {
            return locValue;
        }

        public String[] getValuesList() {
            return new String[0];
        }

        public void setValue(String pValue) {
            locValue = pValue;
        }

        /**
         * The copy's default is this object's current value, not its original default, since the
         * constructor sets both from the same argument.
         */
        public ISingleParamDef duplicate() {
            return new TLocStringParam(locDesc, locValue);
        }

        public int getValueIndex() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }

        public void setValueIndex(int index) throws IndexOutOfBoundsException, UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }


    }

    /**
     * Klasa danych dokumentu importu.
     */
    private class TLocImportData implements IDocumentEdiData{
        /** Plik ze źródłem */
        private RandomAccessFile locFile = null;
        /** zmienna robocza */
        private String tmpLine = "";
        /** nazwa pliku źródłowego*/
        private String locFileName = "";
        /** lista pozycji dokumentu*/
        private ArrayList<String> tmpItems = new ArrayList<String>();

        /**
         * Kostruktor klasy
         * @param fileName nazwa pliku ze źródłem dokumentu importu
         * @throws pl.com.galnolix.retail.documentimport.EDocumentEdiException
         */
        public TLocImportData(String fileName) throws EDocumentEdiException{
            // The whole file is read here, so later getItem calls need no open file. Reading stops
            // at end of file or at the first empty line, so nothing after a blank line is loaded;
            // comment lines are skipped but don't end the read. Example: lines "A", "#x", "B", "",
            // "C" with "#x" a comment give two items, A and B.
            try{
                locFileName = fileName;
                locFile = new RandomAccessFile(fileName, "r");
                boolean isMore = true;
                while (isMore){
                    // RandomAccessFile.readLine turns each byte into one char, so multi-byte text
                    // encodings are not decoded into single characters.
                    tmpLine = locFile.readLine();
                    if ((tmpLine == null) || (tmpLine.length() == 0)) isMore = false;
                    else{
                        if (isCommentLine(tmpLine)) continue;//pominięcie komentarza
                        tmpItems.add(tmpLine);
                    }
                }
                locFile.close();
            }catch (FileNotFoundException e){
                // An unopenable file and a read error both surface as the same
                // EDocumentEdiException naming the file; the original exception is not attached.
                throw new EDocumentEdiException("Bład otwarcia pliku do importu: " + fileName);
            }catch (IOException e){
                throw new EDocumentEdiException("Bład otwarcia pliku do importu: " + fileName);
            }
        }


        public String getAuthorExternalId() {
            return "";
        }

        /**
         * Deletion depends on the DeleteFileAfterImport flag read when the importer was built; the
         * constructor already closed the file, so nothing else needs releasing.
         */
        public void close() {
            if (locDeleteFileOnFinish){
                File fileTosDelete = new File(locFileName);
                fileTosDelete.delete();
            }
        }

        /**
         * Header data is not read from the file: this getter gives a null identifier object rather
         * than a null reference, the other header getters give null, empty or false, and only the
         * item list carries content.
         */
        public UdrIdentifier getCustomerId() {
            return UdrFactory.createNullIdentifier();
        }

        public IDateTime getDocumentDate() {
            return null;
        }

        public String getDocumentDescription() {
            return "";
        }

        public String getClearedDocumentNumber() {
            return null;
        }

        public String getDocumentNumber() {
            return null;
        }

        public String getEdiOrginalClearedDocumentNumber() {
            return null;
        }

        public String getRecipientBankingAccount() {
            return null;
        }

        public String getSenderBankingAccount() {
            return null;
        }


        /**
         * Each call parses the stored line again through createProductItem, so a malformed line
         * fails only when its item is requested.
         */
        public IDocumentEdiItem getItem(int index) throws EDocumentEdiException {
            if ((index < 0) || (index >= tmpItems.size())) throw new EDocumentEdiException("Indeks pozycji dokumentu poza zakresem: "+index);
            return createProductItem(tmpItems.get(index));
        }

        public int getItemCount() {
            return tmpItems.size();
        }

        public IDateTime getLastUpdateTime() {
            return null;
        }

        public IDateTime getPaymentDate() {
            return null;
        }

        public IPaymentForm.PaymentType getPaymentType() {
            return null;
        }

        public String getRecipientName() {
            return null;
        }

        public String getRecipientNip() {
            return null;
        }

        public String getRecipientPhoneNumber() {
            return null;
        }

        public String getRecipientPostalCode() {
            return null;
        }

        public String getRecipientStoreChainNuber() {
            return null;
        }

        public String getRecipientStreet() {
            return null;
        }

        public String getRecipientTown() {
            return null;
        }

        public String getSenderName() {
            return null;
        }

        public String getSenderNip() {
            return null;
        }

        public String getSenderPhoneNumber() {
            return null;
        }

        public String getSenderPostalCode() {
            return null;
        }

        public String getSenderStoreChainNuber() {
            return null;
        }

        public String getSenderStreet() {
            return null;
        }

        public String getSenderTown() {
            return null;
        }

        public EdiDocumentType getType() {
            return null;
        }

        public boolean isActive() {
            return false;
        }

        public boolean isChangedByFifo() {
            return false;
        }

    }

    /**
     * Selector entry whose id is built from the file's position in the listed array; selectSource
     * turns that id back into the index.
     */
    private class TLocSelectionItem implements ISelector.ISelectionItem{

        private String locName = "";
        private UdrIdentifier locId = null;

        public TLocSelectionItem(int i, String pDesc){
            locId = locIdFactory.createFromInt(i);
            locName = pDesc;
        }

        public UdrIdentifier getItemId() {
            return locId;
        }

        public String getItemName() {
            return locName;
        }

    }

    /**
     * Builds the selection ids from array indexes and decodes them back in selectSource.
     */
    private IUdrIdFactory locIdFactory = null;
    private String locDirSeparator = "";
    /**
     * Read once in the constructor; configure does not change it.
     */
    private boolean locDeleteFileOnFinish = false;
    private ISIngleSectionConfigParams locParams = null;
    /**
     * Import directory; replaced by configure and read by each selectSource.
     */
    private String locPath = "";

    /**
     * Reads the config section immediately, so it must be non-null; the platform file separator is
     * kept for joining directory and file name.
     */
    public AbstractDocFileImporter(ISIngleSectionConfigParams pConfigSection){
        locIdFactory = TUdrIdFactory.createIdFactory();
        locParams = pConfigSection;
        locPath = locParams.readParamAsStringWithDefault("ImportPath", "./importy");
        locDirSeparator = System.getProperty("file.separator");
        locDeleteFileOnFinish = locParams.readParamAsBooleanWithDefault("DeleteFileAfterImport", true);
    }


    /**
     * Turns one stored non-empty, non-comment line into a document item; called on every getItem.
     */
    protected abstract IDocumentEdiItem createProductItem(String line) throws EDocumentEdiException;
    /**
     * May return null, in which case selectSource lists every entry of the directory.
     */
    protected abstract FilenameFilter createFileFilter();
    /**
     * Called for every non-empty line while loading; true drops the line from the items.
     */
    protected abstract boolean isCommentLine(String line);

    public String getName() {
        return "Import towarów na dokument";
    }


    /**
     * Each call opens and reads the selected file anew. It fails if nothing was selected, or if an
     * earlier close has deleted the file.
     */
    public IDocumentEdiData getImportData() throws EDocumentEdiException {
        if (selectedFileName.length() == 0) throw new EDocumentEdiException("Plik nie został wybrany");
        return new TLocImportData(selectedFileName);
    }

    public boolean selectSource(ISelector selector) {
        FilenameFilter filenameFilter = createFileFilter();
        File locDir = new File(locPath);
        String[] list;
        if (filenameFilter == null) list = locDir.list();
        else list = locDir.list(filenameFilter);
        // File.list returns null when the path is not a readable directory; an empty array lets
        // the selector still be called, with no entries.
        if (list == null) list = new String[0];

        ISelector.ISelectionItem[] items= new ISelector.ISelectionItem[list.length];

        for (int i = 0; i < list.length; i++){
            items[i] = new TLocSelectionItem(i, list[i]);
        }

        // A null result from the selector means nothing was chosen.
        UdrIdentifier selected = selector.singleSelect(items);

        if (selected != null){
            try {
                // Example: with entries "a.txt" and "b.txt", choosing the item built from index 1
                // gives "./importy" + separator + "b.txt", for instance "./importy/b.txt" where
                // the separator is "/".
                int i = locIdFactory.getIntFromId(selected);
                selectedFileName = locPath + locDirSeparator + list[i];
                return true;//gdy wybrano plik
            } catch (UdrException e) {
                // An id that cannot be decoded leaves the previous selection untouched and reports
                // that no source was chosen.
                e.printStackTrace();
                return false;
            }
        }
        return false;//gdy lista źródeł pusta lub nic nie wybrano
    }


    /**
     * The editor receives one parameter holding the current directory. Only when it returns true
     * is the new path kept for later selectSource calls and written back under ImportPath; a file
     * already selected keeps its old path.
     */
    public boolean configure(IConfigEditor configEditor) throws EAppConfigException {
        ISingleParamDef[] paramsToEdit = new ISingleParamDef[1];
        paramsToEdit[0] = new TLocStringParam("Katalog importu:", locPath);

        if (configEditor.editConfig(paramsToEdit)){
            locPath = paramsToEdit[0].getValue();
            locParams.writeParamAsString("ImportPath", locPath);
            return true;
        }
        
        return false;
    }

}
