package eu.galnolix.jpadb;

import eu.galnolix.jpadb.model.TEntity;

import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.AbstractProperty;

/**
 * Element kontenera danych: encja, której właściwości (także ścieżki "a.b") są właściwościami
 * elementu. Wartości spoza encji daje dostawca właściwości wyliczanych kontenera.
 */
public class TJPAItem<T extends TEntity> implements Item {

	private static final long serialVersionUID = 1L;

	private final T entity;

	private final IDataContainer container;

	private final Map<Object, Property<?>> properties = new LinkedHashMap<Object, Property<?>>();

	public TJPAItem(T entity) {
		this(entity, null);
	}

	public TJPAItem(T entity, IDataContainer container) {
		this.entity = entity;
		this.container = container;
	}

	/** Encja elementu (typ wskazany przez wywołującego). */
	@SuppressWarnings("unchecked")
	public <E extends T> E getEntity() {
		return (E) entity;
	}

	/** Klucz encji elementu. */
	public Object getEntityId() {
		return entity.getPK();
	}

	public IDataContainer getContainer() {
		return container;
	}

	/** Właściwość elementu czytająca i zapisująca encję. */
	private class TEntityProperty extends AbstractProperty<Object> {
		private static final long serialVersionUID = 1L;

		private final String propertyId;

		TEntityProperty(String propertyId) {
			this.propertyId = propertyId;
		}

		@Override
		public Object getValue() {
			if (TEntity.getGetter(entity.getClass(), propertyId) == null) {
				return entity.getPropertyProvider() == null ? null : entity.getPropertyProvider().getPropertyValue(entity.getPK(), propertyId);
			}
			return entity.getPropertyValue(propertyId);
		}

		@Override
		public void setValue(Object newValue) {
			if (isReadOnly()) {
				throw new ReadOnlyException();
			}
			entity.setPropertyValue(propertyId, newValue);
			if (container != null) {
				container.entityModified(entity);
			}
			fireValueChange();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends Object> getType() {
			Class<?> t = TEntity.getTypeOfProperty(entity.getClass(), propertyId);
			return t == null ? Object.class : t.isPrimitive() ? MethodType.methodType(t).wrap().returnType() : t;
		}
	}

	@Override
	public Property<?> getItemProperty(Object id) {
		Property<?> p = properties.get(id);
		if (p == null) {
			p = new TEntityProperty(String.valueOf(id));
			properties.put(id, p);
		}
		return p;
	}

	@Override
	public Collection<?> getItemPropertyIds() {
		return container != null ? container.getContainerPropertyIds() : TEntity.getAllPropertyNames(entity.getClass());
	}

	@Override
	public boolean addItemProperty(Object id, @SuppressWarnings("rawtypes") Property property) {
		properties.put(id, property);
		return true;
	}

	@Override
	public boolean removeItemProperty(Object id) {
		return properties.remove(id) != null;
	}
}
