package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

/** Tekst pola <-> Short. */
public class TShortConverter implements Converter<String, Short> {

	private static final long serialVersionUID = 1L;

	@Override
	public Short convertToModel(String value, Class<? extends Short> targetType, Locale locale) throws ConversionException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return Short.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new ConversionException("Niepoprawna liczba całkowita: " + value);
		}
	}

	@Override
	public String convertToPresentation(Short value, Class<? extends String> targetType, Locale locale) throws ConversionException {
		return value == null ? null : value.toString();
	}

	@Override
	public Class<Short> getModelType() {
		return Short.class;
	}

	@Override
	public Class<String> getPresentationType() {
		return String.class;
	}
}
