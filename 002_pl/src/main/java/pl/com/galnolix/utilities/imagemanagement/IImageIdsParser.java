/*
 * Contract for an index of image ids that is read from a string and can be written back as one.
 * Each id carries a group, a last-update time and a map id, and the index can be looked up by id,
 * by group or by map id.
 */
package pl.com.galnolix.utilities.imagemanagement;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IImageIdsParser {
    
    void parse(String input) throws EImageIOException;
    String[] getIds() throws EImageIOException;
    IDateTime getLastUpdate(String id) throws EImageIOException;
    String createId(String group, String id, String lastUpdate, String mapId);
    boolean contains(String id);
    String createImageList();
    void removeId(String id, String group);
    void addId(String id, String group, String lastUpdate, String mapId) throws EImageIOException;
    String getGroup(String id) throws EImageIOException;
    String[] getGroups();
    void removeGroup(String group);
    String getMapId(String id);
    boolean containsMapId(String mapId, String group);
    String getIdByMapId(String mapId, String group);
}
