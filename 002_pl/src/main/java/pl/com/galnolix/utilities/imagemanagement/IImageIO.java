package pl.com.galnolix.utilities.imagemanagement;

/**
 * Zarządza zapisem obrazków 
 * w obrębie grupy (np. kategorii produktów).
 * 
 * @param <T> typ identyfikatora  
 * @param <K> typ obrazka
 */
public interface IImageIO<T, K> {
    /**
     * Stores images of type K under ids of type T, grouped by a current group set with setGroup.
     */
    K load(T id) throws EImageIOException;
    T save(T id, K object) throws EImageIOException;
    void remove(T id) throws EImageIOException;
    void changeId(T oldId, T id) throws EImageIOException;
    T[] getIds() throws EImageIOException;
    void setGroup(String group);
    String[] getGroups();
}
