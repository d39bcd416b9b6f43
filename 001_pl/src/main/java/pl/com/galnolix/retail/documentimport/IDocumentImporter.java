package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.configurable.IConfigurable;
import pl.com.galnolix.configurable.ISelector;

/**
 * Interfejs każdego importu dokumentu musi wykorzystywać ten interfejs.
 */
public interface IDocumentImporter extends IConfigurable{

    /**
     * Wywołanie okna dialogowego wyboru listy tradycyjnej (key, value), gdzie
     * key - będzie identyfikatorem źródła, a value nazwą źródła
     * @return true - jeśli wybrano źródło dla dokumentu importu
     */
    boolean selectSource(ISelector selector);


    /**
     * Dane importowanego dokumentu
     * @return referencja do danych dokumentu importu
     */
    IDocumentEdiData getImportData() throws EDocumentEdiException;


}
