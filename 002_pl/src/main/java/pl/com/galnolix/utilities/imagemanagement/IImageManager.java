package pl.com.galnolix.utilities.imagemanagement;

/**
 * Zarządza pobieraniem i usuwaniem obrazków
 * oraz buforowaniem wskazanych obrazków.
 * 
 * Ponadto udostępnia możliwość grupowania 
 * elementów na kategorie. 
 * 
 * @param <T> typ identyfikatora  
 * @param <K> typ obrazka
 */
public interface IImageManager<T, K> {
    
    /**
     * Returns a cached or loaded image. When it is missing, null is returned if nullIfMissing is
     * set, otherwise the error image.
     */
    K getImage(T id, boolean nullIfMissing);
    /**
     * With addImage false, an id already cached is left unchanged.
     */
    T addImage(K image, T id, boolean addImage);
    T addTempImage(K image, T id);
    void removeImage(T id);
    void changeImageId(T oldId, T id);
    T[] getIds();
    void setGroup(String group);
    String[] getGroups();
    void flush();
    void clearTempImages();
}
