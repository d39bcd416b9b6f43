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

/**
 * Read-only container of import formats. After loadData, index 0 holds NEW_FORMAT_ID and the
 * stored formats follow, sorted by nazwa, with formatEntities using the same keys. All add and
 * remove operations throw UnsupportedOperationException.
 */
public class TImportFormatContainer extends AbstractContainer implements Container.Indexed {
	/**
	 * UID.
	 */
	private static final long serialVersionUID = 1L;

	/** Format id for new format. */
	public static final Long NEW_FORMAT_ID = 0L;

	/** Wykaz id formatów. */
	protected List<Object> index2FormatId = new ArrayList<Object>();

	/** Lista entyty - ustawienia nagłówków definiowanej tabeli. */
	protected LinkedHashMap<Object, TCennikImportFormat> formatEntities = new LinkedHashMap<Object, TCennikImportFormat>();

	/** Lista właściwości entyty. */
	protected List<Object> propertyIds = new ArrayList<Object>();

	/** Typ cennika. */
	protected TCennikImportFormat.TypCennika typCennika;

	/** Database source. */
	protected TJPADatabase db;

	/**
	 * Konstruktor.
	 */
	public TImportFormatContainer(TJPADatabase db, TCennikImportFormat.TypCennika typ) {
		// Zródło informacji o strukturze bazy
		Collection<String> propIds = TEntity.getAllPropertyNames(TCennikImportFormat.class);
		// Property ids are taken from TCennikImportFormat once and never change afterwards.
		for (String p : propIds) {
			propertyIds.add(p);
		}
		typCennika = typ;
		this.db = db;
	}

	/**
	 * Load data into container.
	 */
	public void loadData() {
		// Wczytaj formaty z bazy.
		Collection<TCennikImportFormat> fc = db.getEntityList(TCennikImportFormat.class, null,
				new TJPQLSorter().addPropertySorter(TCennikImportFormat.class, "nazwa", true));

		// Wyzeruj indeksy
		index2FormatId.clear();
		// The list is fetched before clearing, so a failed query leaves the previous contents in
		// place.
		formatEntities.clear();

		// Pierwszy nowy formatImportu
		index2FormatId.add(NEW_FORMAT_ID);
		// Unsaved placeholder under id 0. A stored format with id 0 would replace it in
		// formatEntities while index2FormatId listed 0 twice.
		TCennikImportFormat nowy = new TCennikImportFormat();
		nowy.setTypCennikaAsEnum(typCennika);
		formatEntities.put(NEW_FORMAT_ID, nowy);

		// Dla pozostałych rekordów
		Long uzId = TApplication.getApp().getUserInfo().getUserId();
		for (TCennikImportFormat f : fc) {
			// Each loaded format receives the current user's id before it is indexed.
			f.setCurrentUserId(uzId);
			index2FormatId.add(f.getCennikImportFormatId());
			formatEntities.put(f.getCennikImportFormatId(), f);
		}
	}

	/**
	 * Get default format id for user.
	 */
	public Object getDefaultFormatForUser(Long uzId) {
		// Iterates in insertion order, so the placeholder is checked first and the first match
		// wins. NEW_FORMAT_ID is returned when none matches.
		for (Object id : formatEntities.keySet()) {
			if (formatEntities.get(id).defaultForUser(uzId)) {
				return id;
			}
		}
		return NEW_FORMAT_ID;
	}

	// ---------------------------------------------------------------

	/**
	 * Returns the identifier of the Item following the Item that corresponds
	 * to the given itemId.
	 */
	@Override
	public Object nextItemId(Object itemId) {
		// getIdByIndex returns null past either end, so the last id has no next and the first has
		// no previous.
		return getIdByIndex(indexOfId(itemId) + 1);
	}

	/**
	 * Returns the identifier of the Item preceding the Item that corresponds to
	 * the given itemId.
	 */
	@Override
	public Object prevItemId(Object itemId) {
		return getIdByIndex(indexOfId(itemId) - 1);
	}

	/**
	 * Returns the identifier of the first Item in the Container.
	 */
	@Override
	public Object firstItemId() {
		return getIdByIndex(0);
	}

	/**
	 * Returns the identifier of the last Item in the Container.
	 */
	@Override
	public Object lastItemId() {
		// Before loadData the container is empty, so this asks for index -1 and gets null.
		return getIdByIndex(size() - 1);
	}

	/**
	 * Tests if the Item corresponding the given Item identifier is the first
	 * Item in the Container.
	 */
	@Override
	public boolean isFirstId(Object itemId) {
		return firstItemId().equals(itemId);
	}

	/**
	 * Tests if the Item corresponding the given Item identifier is the last
	 * Item in the Container. Note that in almost all cases we assume that the
	 * container is naturally ordered by the item identifiers.
	 */
	@Override
	public boolean isLastId(Object itemId) {
		return lastItemId().equals(itemId);
	}

	/**
	 * Gets the position of an item.
	 */
	@Override
	public int indexOfId(Object itemId) {
		// Unknown ids give -1.
		if (index2FormatId.contains(itemId)) {
			return index2FormatId.indexOf(itemId);
		}
		return -1;
	}

	/**
	 * Gets the ID of an item by its position.
	 */
	@Override
	public Object getIdByIndex(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		return index2FormatId.get(index);
	}

	// ---------------------------------------------------------------

	/**
	 * Adding item is not supported for this container.
	 */
	@Override
	public Object addItemAt(int index) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adding item is not supported for this container.
	 */
	@Override
	public Item addItemAt(int index, Object newItemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adding item is not supported for this container.
	 */
	@Override
	public Object addItemAfter(Object previousItemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adding item is not supported for this container.
	 */
	@Override
	public Item addItemAfter(Object previousItemId, Object newItemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	// ---------------------------------------------------------------

	/**
	 * Gets the item with given item identifier if it exists.
	 */
	@Override
	public Item getItem(Object itemId) {
		if (formatEntities.containsKey(itemId)) {
			// A new TJPAItem is built on every call around the entity held in formatEntities.
			return new TJPAItem(formatEntities.get(itemId));
		}
		return null;
	}

	/**
	 * Gets the container property ids.
	 */
	@Override
	public Collection<?> getContainerPropertyIds() {
		return Collections.unmodifiableCollection(propertyIds);
	}

	/**
	 * Gets the item identifier array.
	 */
	@Override
	public Collection<?> getItemIds() {
		return Collections.unmodifiableCollection(index2FormatId);
	}

	/**
	 * Gets the property identified by the given item and property ID.
	 */
	@Override
	public Property getContainerProperty(Object itemId, Object propertyId) {
		Item item = getItem(itemId);
		if (item == null) {
			return null;
		}
		return item.getItemProperty(propertyId);
	}

	/**
	 * Return datatype.
	 */
	@Override
	public Class<?> getType(Object propertyId) {
		return TEntity.getTypeOfProperty(TCennikImportFormat.class, propertyId.toString());
	}

	// ---------------------------------------------------------------

	/**
	 * Gets the number of items in the container.
	 */
	@Override
	public int size() {
		return index2FormatId.size();
	}

	/**
	 * Checks if the specified item identifier exists in this container.
	 */
	@Override
	public boolean containsId(Object itemId) {
		return index2FormatId.contains(itemId);
	}

	// ---------------------------------------------------------------

	/**
	 * Adding item is not supported for this container.
	 */
	@Override
	public Item addItem(Object itemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adding item is not supported for this container.
	 */
	@Override
	public Object addItem() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removing item is not supported for this container.
	 */
	@Override
	public boolean removeItem(Object itemId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adding property is not supported for this container.
	 */
	@Override
	public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue)
			throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removing property is not supported for this container.
	 */
	@Override
	public boolean removeContainerProperty(Object propertyId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removing items is not supported for this container.
	 */
	@Override
	public boolean removeAllItems() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The result is a subList view of index2FormatId, so a later loadData invalidates it. With
	 * size 5, start 3 and count 10 it holds the ids at 3 and 4, and a start equal to size gives an
	 * empty list. A negative start throws IndexOutOfBoundsException and a start past size throws
	 * IllegalArgumentException.
	 */
	@Override
	public List<?> getItemIds(int startIndex, int numberOfItems) {
		// the returned list is shorter when the end of the container is reached
		List<Object> l = index2FormatId.subList(startIndex, Math.min(startIndex + numberOfItems, size()));
		return l;
	}

}
