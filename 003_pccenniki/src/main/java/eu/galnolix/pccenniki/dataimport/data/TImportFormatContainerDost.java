/*
 * Exposes supplier import formats, which are TCennikImportFormatNarzDost rows read from the
 * database and sorted by nazwa, as a read-only indexed Vaadin container. loadData must run first:
 * it rebuilds an ordered id list and an id-to-entity map, and it always puts an unsaved
 * placeholder entity under NEW_FORMAT_ID at index 0. The navigation and index methods read the id
 * list, while getItem and getContainerProperty read the map. Property ids and types come from
 * TCennikImportFormat, and every method that would add or remove items or properties throws
 * UnsupportedOperationException.
 */
package eu.galnolix.pccenniki.dataimport.data;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.AbstractContainer;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class TImportFormatContainerDost extends AbstractContainer implements Container.Indexed {

	private static final long serialVersionUID = 3364556984942657219L;

	/**
	 * Key of the unsaved placeholder that loadData puts first; getDefaultFormatForUser falls back
	 * to it.
	 */
	public static final Long NEW_FORMAT_ID = 0L;
	
	/**
	 * Item ids in display order, so an item's index is its position here. After loadData it holds
	 * NEW_FORMAT_ID followed by the loaded ids in nazwa order.
	 */
	protected List<Object> index2FormatId = new ArrayList<Object>();	//cennikImportFormatNarzDostId
	/**
	 * Holds the same keys as index2FormatId, and as a LinkedHashMap it iterates in that same
	 * order, which decides which match getDefaultFormatForUser finds first.
	 */
	protected LinkedHashMap<Object, TCennikImportFormatNarzDost> formatEntities = new LinkedHashMap<Object, TCennikImportFormatNarzDost>();
	protected List<Object> propertyIds = new ArrayList<Object>();
	protected TCennikImportFormat.TypCennika typCennika;
	
	protected TJPADatabase db;
	
	public TImportFormatContainerDost(TJPADatabase db, TCennikImportFormat.TypCennika typ) {
		final Collection<String> propIds = TEntity.getAllPropertyNames(TCennikImportFormat.class);
		for (String p : propIds) {
			propertyIds.add(p);
		}
		typCennika = typ;
		this.db = db;
	}
	
	public void loadData() {
		// The query runs before the old contents are cleared, so if it throws, the container keeps
		// its previous data.
		final Collection<TCennikImportFormatNarzDost> fc = db.getEntityList(TCennikImportFormatNarzDost.class, null, new TJPQLSorter().addPropertySorter(TCennikImportFormatNarzDost.class, "nazwa", true));
		
		index2FormatId.clear();
		formatEntities.clear();
		
		index2FormatId.add(NEW_FORMAT_ID);
		// Placeholder for creating a new format, typed as NARZDOST; unlike the loaded entities, it
		// is not given the current user's id.
		final TCennikImportFormatNarzDost nowy = new TCennikImportFormatNarzDost();
		nowy.setTypCennika(TCennikImportFormat.TypCennika.NARZDOST.getValue());
		formatEntities.put(NEW_FORMAT_ID, nowy);
		
		final Long uzId = TApplication.getApp().getUserInfo().getUserId();
		
		for(TCennikImportFormatNarzDost f : fc) {
			f.setUzId(uzId);
			index2FormatId.add(f.getCennikImportFormatNarzDostId());
			formatEntities.put(f.getCennikImportFormatNarzDostId(), f);
		}
	}

	/**
	 * Returns the first id, in container order, whose entity reports defaultForUser(uzId) as true.
	 * It returns NEW_FORMAT_ID when none does, or when loadData has not run yet and the map is
	 * empty.
	 */
	public Object getDefaultFormatForUser(Long uzId) {
		for (Object id : formatEntities.keySet()) {
			if (formatEntities.get(id).defaultForUser(uzId))
				return id;
		}
		return NEW_FORMAT_ID;
	}

	@Override
	public Object nextItemId(Object itemId) {
		// An id that is not in the container gives index -1, so this returns the first id; for the
		// last id it returns null.
		return getIdByIndex(indexOfId(itemId) + 1);
	}

	@Override
	public Object prevItemId(Object itemId) {
		return getIdByIndex(indexOfId(itemId) - 1);
	}

	@Override
	public Object firstItemId() {
		return getIdByIndex(0);
	}

	@Override
	public Object lastItemId() {
		// With no items this asks for index -1 and gets null.
		return getIdByIndex(size() - 1);
	}

	@Override
	public boolean isFirstId(Object itemId) {
		// Needs at least one item, since firstItemId returns null on an empty container; after
		// loadData the placeholder provides one.
		return firstItemId().equals(itemId);
	}

	@Override
	public boolean isLastId(Object itemId) {
		return lastItemId().equals(itemId);
	}

	@Override
	public int indexOfId(Object itemId) {
		if(index2FormatId.contains(itemId)) {
			return index2FormatId.indexOf(itemId);
		} else {
			return -1;
		}
	}

	@Override
	public Object getIdByIndex(int index) {
		if(index >= 0 && index < size()) {
			return index2FormatId.get(index);
		} else {
			return null;
		}
	}

	@Override
	public Object addItemAt(int index) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Item addItemAt(int index, Object newItemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object addItemAfter(Object previousItemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Item addItemAfter(Object previousItemId, Object newItemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Item getItem(Object itemId) {
		if(formatEntities.containsKey(itemId)) {
			// A new TJPAItem wrapper is built on every call around the entity kept in
			// formatEntities.
			return new TJPAItem(formatEntities.get(itemId));
		} else {
			return null;
		}
	}

	@Override
	public Collection<?> getContainerPropertyIds() {
		return Collections.unmodifiableCollection(propertyIds);
	}

	@Override
	public Collection<?> getItemIds() {
		// Unmodifiable view over index2FormatId, so it reflects later loadData calls, but callers
		// cannot change the order through it.
		return Collections.unmodifiableCollection(index2FormatId);
	}

	@Override
	public Property getContainerProperty(Object itemId, Object propertyId) {
		final Item item = getItem(itemId);
		if(item == null) {
			return null;
		} else {
			return item.getItemProperty(propertyId);
		}
	}

	@Override
	public Class<?> getType(Object propertyId) {
		// Types are looked up on TCennikImportFormat by the property id's string form, so a null
		// propertyId throws NullPointerException.
		return TEntity.getTypeOfProperty(TCennikImportFormat.class, propertyId.toString());
	}

	@Override
	public int size() {
		// Counts the placeholder, so a loaded container with no saved formats has size 1.
		return index2FormatId.size();
	}

	@Override
	public boolean containsId(Object itemId) {
		return index2FormatId.contains(itemId);
	}

	@Override
	public Item addItem(Object itemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object addItem() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeItem(Object itemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeContainerProperty(Object propertyId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAllItems() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Example with size 5: (3, 10) gives the ids at 3 and 4, because the end is capped at 5. (2,
	 * -3) gives an empty list, because Math.max keeps the end from falling below startIndex.
	 */
	@Override
	public List<?> getItemIds(int startIndex, int numberOfItems) {
		// Returns a view backed by index2FormatId, not a copy, and a later loadData changes the
		// list under it. An end past size() is cut at size(); a startIndex past size() throws IndexOutOfBoundsException instead of returning
		// null.
		final List<Object> l = index2FormatId.subList(startIndex, Math.max(startIndex, Math.min(startIndex + numberOfItems, size())));
		return l;
	}


}
