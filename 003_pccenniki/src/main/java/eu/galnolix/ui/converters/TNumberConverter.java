package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import java.math.BigDecimal;
import java.util.Locale;

/** Tekst pola <-> liczba (BigDecimal); przecinek dziesiętny dozwolony. */
public class TNumberConverter implements Converter<String, Number> {

	private static final long serialVersionUID = 1L;

	@Override
	public Number convertToModel(String value, Class<? extends Number> targetType, Locale locale) throws ConversionException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new ConversionException("Niepoprawna wartość liczbowa: " + value);
		}
	}

	@Override
	public String convertToPresentation(Number value, Class<? extends String> targetType, Locale locale) throws ConversionException {
		return value == null ? null : value.toString();
	}

	@Override
	public Class<Number> getModelType() {
		return Number.class;
	}

	@Override
	public Class<String> getPresentationType() {
		return String.class;
	}
}
