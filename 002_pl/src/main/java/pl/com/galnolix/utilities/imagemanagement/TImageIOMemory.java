/*
 * Keeps images in a HashMap in memory, keyed by an inner key that pairs an id with the group set
 * when the image was saved. save tags the key with the current group, while load and remove build
 * a key with a null group and still match, because key equality compares ids only. changeId
 * renames ids by changing the keys in place, and getGroups collects the distinct groups of the
 * stored keys.
 */
package pl.com.galnolix.utilities.imagemanagement;

import java.util.ArrayList;
import java.util.HashMap;

class TImageIOMemory<T, K> implements IImageIO<T, K> {

    private HashMap<TKey, K> data = new HashMap<TKey, K>();
    private String group = "";
    
    @Override
    public K load(T id) throws EImageIOException {
        return data.get(new TKey(id, null));
    }

    @Override
    public T save(T id, K object) throws EImageIOException {
        // If the id is already stored, HashMap keeps the existing key, so the value is replaced
        // but the recorded group stays that of the first save.
        data.put(new TKey(id, group), object);
        return id;
    }

    @Override
    public void remove(T id) throws EImageIOException {
        data.remove(new TKey(id, null));
    }

    @Override
    public void changeId(T oldId, T id) throws EImageIOException {
        for (TKey key : data.keySet()) {
            if (key.getId().equals(oldId)) {
                key.setId(id);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] getIds() throws EImageIOException {
        Object[] result = new Object[data.keySet().size()];
        
        int pos = 0;
        for (TKey key : data.keySet()) {
            result[pos++] = key.getId();
        }
        
        return (T[]) result;
    }

    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public String[] getGroups() {
        ArrayList<String> result = new ArrayList<String>();
        for (TKey key : data.keySet()) {
            if (!result.contains(key.getGroup())) {
                result.add(key.getGroup());
            }
        }
        
        return result.toArray(new String[result.size()]);
    }
    
    private class TKey {
        
        private T id;
        private String group;
        
        public TKey(T id, String group) {
            this.id = id;
            this.group = group;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o instanceof TImageIOMemory.TKey) {
                // Group is ignored, so one id maps to one entry whatever group it was saved under.
                if (id.equals(((TKey) o).getId())) {
                    return true;
                }
            }
            
            return false;
        }
        
        @Override
        public int hashCode() {
            // A constant hash puts every key in one bucket, so lookups rely on equals, and the
            // in-place id changes made by changeId never leave a key in the wrong bucket.
            return 1;
        }

        public T getId() {
            return id;
        }

        public void setId(T id) {
            this.id = id;
        }

        public String getGroup() {
            return group;
        }
    }
}
