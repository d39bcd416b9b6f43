package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Locale;

/** Pole wyboru (Boolean) <-> wartość logiczna encji (TEntity.TBoolean, właściwości ...AsBoolean). */
public class TBooleanToEntityBooleanConverter implements Converter<Boolean, TEntity.TBoolean> {

	private static final long serialVersionUID = 1L;

	@Override
	public TEntity.TBoolean convertToModel(Boolean value, Class<? extends TEntity.TBoolean> targetType, Locale locale) throws ConversionException {
		return value == null ? null : TEntity.TBoolean.fromBoolean(value);
	}

	@Override
	public Boolean convertToPresentation(TEntity.TBoolean value, Class<? extends Boolean> targetType, Locale locale) throws ConversionException {
		return Boolean.valueOf(value == TEntity.TBoolean.TAK);
	}

	@Override
	public Class<TEntity.TBoolean> getModelType() {
		return TEntity.TBoolean.class;
	}

	@Override
	public Class<Boolean> getPresentationType() {
		return Boolean.class;
	}
}
