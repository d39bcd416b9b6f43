/*
 * Puts a read-through cache in front of a persistent IImageIO store and a separate in-memory store
 * for temporary images. getImage checks the cache, then the persistent store, then the temporary
 * store, caches any hit and otherwise returns the error image or null. flush copies temporary
 * images whose ids the persistent store lacks into it and empties the temporary store, while
 * clearTempImages discards them. Store errors are logged through the event journal instead of
 * being thrown, and callers see null or an unchanged result.
 */
package pl.com.galnolix.utilities.imagemanagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * @param <T> typ identyfikatora  
 * @param <K> typ obrazka
 */
class TImageManager<T, K> implements IImageManager<T, K> {

    private IImageIO<T, K> io;
    private HashMap<T, K> buffer = new HashMap<T, K>();
    private IImageIO<T, K> tmpIo = new TImageIOMemory<T, K>();
    private IEventJournal log;
    private K errorImage;

    public TImageManager(IImageIO<T, K> io, K errorImage, IEventJournal log) {
        this.io = io;
        this.log = log;
        this.errorImage = errorImage;
    }

    @Override
    public T addImage(K image, T id, boolean addImage) {
        // When addImage is false, only the cache is consulted: an id already cached is returned
        // without saving.
        if (addImage) {
            return add(image, id);
        } else if (!buffer.containsKey(id)) {
            return add(image, id);
        }

        return id;
    }

    @Override
    public T addTempImage(K image, T id) {
        try {
            return tmpIo.save(id, image);
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }

        return null;
    }

    @Override
    public K getImage(T id, boolean nullIfMissing) {
        K image = null;

        image = buffer.get(id);
        if (image != null) {
            return image;
        }

        try {
            image = io.load(id);
            if (image == null) {
                // może obrazek jeszcze nie został zapisany na stałe.
                image = tmpIo.load(id);
            }
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }

        if (image == null && nullIfMissing) {
            return null;
        }

        if (image == null) {
            return errorImage;
        }

        // Only images actually found are cached; the error image is not, so a missing image is
        // searched for again on the next call.
        buffer.put(id, image);
        return image;
    }

    @Override
    public T[] getIds() {
        T[] ids = null;

        try {
            ids = io.getIds();
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }

        return ids;
    }

    @Override
    public void removeImage(T id) {
        try {
            io.remove(id);
            buffer.remove(id);
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public void changeImageId(T oldId, T id) {
        try {
            // The cache entry for the old id is dropped even if the store then fails to rename it.
            buffer.remove(oldId);
            io.changeId(oldId, id);
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public void setGroup(String group) {
        io.setGroup(group);
    }

    @Override
    public String[] getGroups() {
        return io.getGroups();
    }

    @Override
    public void flush() {
        try {
            T[] idsSaved = getIds();
            ArrayList<T> saved = new ArrayList<T>(Arrays.asList(idsSaved));

            T[] id = tmpIo.getIds();
            for (Object object : id) {
                // Ids already in the persistent store are not overwritten, but they are still
                // removed from the temporary store below.
                if (!saved.contains(object)) {
                    io.save((T) object, tmpIo.load((T) object));
                }

                tmpIo.remove((T) object);
            }
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }

    private T add(K image, T id) {
        T newId = null;
        try {
            newId = io.save(id, image);
            buffer.put(id, image);
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }

        return newId;
    }

    @Override
    public void clearTempImages() {
        try {
            T[] ids = tmpIo.getIds();
            for (Object object : ids) {
                tmpIo.remove((T) object);
                // getImage may have cached temporary images, so they are removed from the cache as
                // well.
                buffer.remove(object);
            }
        } catch (EImageIOException e) {
            log.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }
}
