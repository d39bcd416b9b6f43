/*
 * Keeps TVEColumnsEditor columns in an ArrayList. getList returns that same list rather than a
 * copy, so additions made through it or through addColumn show up on both sides.
 */
package pl.com.galnolix.appbasegui.list.ui;

import java.util.ArrayList;

import pl.com.galnolix.appbasegui.TVEColumnsEditor;

public class JColumnList implements TVEColumnsEditor.IColumnList {
    private ArrayList<TVEColumnsEditor.Column> columns = new ArrayList<TVEColumnsEditor.Column>();

    @Override
    public ArrayList<TVEColumnsEditor.Column> getList() {
        return columns;
    }

    public boolean addColumn(TVEColumnsEditor.Column column) {
        return columns.add(column);
    }
}
