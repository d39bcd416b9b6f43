package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Locale;

/** Pole wyboru (Boolean) <-> wartość logiczna encji (Short: TEntity.TBoolean). */
public class TBooleanToEntityBooleanConverter implements Converter<Boolean, Short> {

	private static final long serialVersionUID = 1L;

	@Override
	public Short convertToModel(Boolean value, Class<? extends Short> targetType, Locale locale) throws ConversionException {
		return value == null ? null : TEntity.TBoolean.fromBoolean(value).getValue();
	}

	@Override
	public Boolean convertToPresentation(Short value, Class<? extends Boolean> targetType, Locale locale) throws ConversionException {
		return value == null ? Boolean.FALSE : Boolean.valueOf(value.equals(TEntity.TBoolean.TAK.getValue()));
	}

	@Override
	public Class<Short> getModelType() {
		return Short.class;
	}

	@Override
	public Class<Boolean> getPresentationType() {
		return Boolean.class;
	}
}
