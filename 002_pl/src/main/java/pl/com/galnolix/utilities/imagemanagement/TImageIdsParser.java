/*
 * Holds an in-memory index from image id to group, last-update time and map id. parse builds it
 * from a semicolon-separated list of records whose pipe-separated fields are tagged g:, id:, d:
 * and map:, and createImageList writes it back in the same form through createId. The other
 * methods read the map and group list that parse creates, so parse has to run first. Only parse
 * fills the group list, so addId, removeId and removeGroup leave getGroups unchanged.
 */
package pl.com.galnolix.utilities.imagemanagement;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TImageIdsParser implements IImageIdsParser {

    private ConcurrentHashMap<String, TImageInfo> idsMap;
    private ArrayList<String> groups;

    @Override
    public void parse(String input) throws EImageIOException {
        // Each call replaces both collections, discarding earlier entries and any added through
        // addId; null input leaves an empty index.
        idsMap = new ConcurrentHashMap<String, TImageInfo>();
        groups = new ArrayList<String>();

        if (input == null) {
            return;
        }

        String[] ids = input.split(";");
        for (String line : ids) {
            if (line.isEmpty()) {
                continue;
            }

            // split takes a regex, where a bare | means alternation, so it is escaped;
            // g:cat|id:a|d:X|map:m1 gives four fields.
            String[] parse = line.split("\\|");
            String id = null;
            String group = null;
            IDateTime lastUpdate = null;
            String mapId = null;
            // Fields may come in any order, unknown tags are ignored, and a repeated tag keeps its
            // last value.
            for (String item : parse) {
                if (item.startsWith("g:")) {
                    // group
                    group = item.substring(2);
                } else if (item.startsWith("id:")) {
                    // name
                    id = item.substring(3);
                } else if (item.startsWith("d:")) {
                    // A bad date aborts the whole parse with EImageIOException, leaving the
                    // records read so far in the map.
                    try {
                        // last update
                        lastUpdate = TDateTimeFactory.createDateTimeUnified(item.substring(2));
                    } catch (EInvalidDateTimeException e) {
                        throw new EImageIOException(e.getMessage(), e);
                    }
                } else if (item.startsWith("map:")) {
                    mapId = item.substring(4);
                }
            }

            // A record missing any of the four fields is skipped without error.
            if (group == null || id == null || lastUpdate == null || mapId == null) {
                continue;
            }

            // A later record with the same id replaces the earlier one in the map, while the
            // groups of both records stay in the list.
            idsMap.put(id, new TImageInfo(group, lastUpdate, mapId));
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
    }

    @Override
    public String getGroup(String id) throws EImageIOException {
        TImageInfo info = idsMap.get(id);
        if (info != null) {
            return info.getGroup();
        }

        return null;
    }

    @Override
    public String[] getIds() throws EImageIOException {
        Set<String> ids = idsMap.keySet();

        return ids.toArray(new String[ids.size()]);
    }

    @Override
    public IDateTime getLastUpdate(String id) throws EImageIOException {
        // Expects a known id: unlike getGroup, there is no null check before reading the date.
        TImageInfo info = idsMap.get(id);
        return info.getLastUpdate();
    }

    @Override
    public String createId(String group, String id, String lastUpdate, String mapId) {
        // Gives one record with a trailing semicolon, so records can be concatenated, e.g. (cat,
        // a, X, m1) gives g:cat|id:a|d:X|map:m1;.
        return String.format("g:%s|id:%s|d:%s|map:%s;", group, id, lastUpdate, mapId);
    }

    @Override
    public boolean contains(String id) {
        return idsMap.containsKey(id);
    }

    @Override
    public String createImageList() {
        StringBuilder sb = new StringBuilder("");

        Set<String> ids = idsMap.keySet();
        for (String id : ids) {
            TImageInfo info = idsMap.get(id);
            sb.append(createId(info.getGroup(), id,
                    info.getLastUpdate().toStringUnified(),
                    info.getMapId()));
        }

        return sb.toString();
    }

    @Override
    public void removeId(String id, String group) {
        // tylko wtedy, gdy obrazek nalezy do grupy
        TImageInfo info = idsMap.get(id);
        if (info != null) {
            // An id registered under another group is left alone.
            if (info.getGroup().equals(group)) {
                idsMap.remove(id);
            }
        }
    }

    @Override
    public void removeGroup(String group) {
        // Ids are gathered first and removed in a second pass, so the key set is not changed while
        // it is being scanned.
        ArrayList<String> imagesToRemove = new ArrayList<String>();

        // Zlokalizowanie wszystkich obrazków z grupy.
        Set<String> ids = idsMap.keySet();
        for (String id : ids) {
            TImageInfo info = idsMap.get(id);
            if (info.getGroup().equals(group)) {
                imagesToRemove.add(id);
            }
        }

        // Usunięcie wszystkich obrazków z grupy.
        for (String imageToRemove : imagesToRemove) {
            idsMap.remove(imageToRemove);
        }
    }

    @Override
    public void addId(String id, String group, String lastUpdate, String mapId) throws EImageIOException {
        // mapId may be null here, unlike in parse; an id already present keeps its existing data.
        if (group == null || id == null || lastUpdate == null) {
            return;
        }

        if (idsMap.containsKey(id)) {
            return;
        }

        try {
            idsMap.put(id, new TImageInfo(group,
                    TDateTimeFactory.createDateTimeUnified(lastUpdate), mapId));
        } catch (EInvalidDateTimeException e) {
            throw new EImageIOException(e.getMessage(), e);
        }
    }

    @Override
    public String[] getGroups() {
        return groups.toArray(new String[groups.size()]);
    }

    @Override
    public String getMapId(String id) {
        TImageInfo info = idsMap.get(id);
        if (info != null) {
            return info.getMapId();
        }

        return null;
    }

    @Override
    public boolean containsMapId(String mapId, String group) {
        Set<String> ids = idsMap.keySet();
        for (String id : ids) {
            TImageInfo info = idsMap.get(id);
            if (!info.getGroup().equals(group)) {
                continue;
            }

            String idMapId = info.getMapId();
            if (idMapId.equals(mapId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getIdByMapId(String mapId, String group) {
        Set<String> ids = idsMap.keySet();
        for (String id : ids) {
            TImageInfo info = idsMap.get(id);
            String idMapId = info.getMapId();
            
            // A query without a dot is compared with the stored map id minus its extension: stored
            // photo.jpg has its last dot at index 5 and becomes photo, which matches the query
            // photo. Because ext must be above 0, a name such as .png keeps its leading dot.
            if (!mapId.contains(".")) {
                int ext = idMapId.lastIndexOf(".");
                if (ext > 0) {
                    // Obcięcie rozszerzenia pliku.
                    idMapId = idMapId.substring(0, ext);
                }
            }

            if (info == null) {
                continue;
            }

            if (!info.getGroup().equals(group)) {
                continue;
            }

            // A record matches if either the stripped or the full stored map id equals the query.
            if (!idMapId.equals(mapId) && !info.getMapId().equals(mapId)) {
                continue;
            }

            return id;
        }

        return null;
    }

    /**
     * Per-id data kept in the map; fields are set only by the constructor.
     */
    private class TImageInfo {

        private String group;
        private String mapId;
        private IDateTime lastUpdate;

        public TImageInfo(String group, IDateTime lastUpdate, String mapId) {
            this.group = group;
            this.lastUpdate = lastUpdate;
            this.mapId = mapId;
        }

        public String getGroup() {
            return group;
        }

        public IDateTime getLastUpdate() {
            return lastUpdate;
        }

        public String getMapId() {
            return mapId;
        }
    }
}
