package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import java.math.BigDecimal;
import java.util.Locale;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Tekst pola <-> liczba INumber (ceny brutto pozycji); przecinek dziesiętny dozwolony. */
public class TINumberConverter implements Converter<String, INumber> {

	private static final long serialVersionUID = 1L;

	private final TNumberConverter number = new TNumberConverter();

	@Override
	public INumber convertToModel(String value, Class<? extends INumber> targetType, Locale locale) throws ConversionException {
		Number n = number.convertToModel(value, Number.class, locale);
		return n == null ? null : TNumbersFactory.createNumber((BigDecimal) n);
	}

	@Override
	public String convertToPresentation(INumber value, Class<? extends String> targetType, Locale locale) throws ConversionException {
		return value == null ? null : value.asBigDecimal().toPlainString();
	}

	@Override
	public Class<INumber> getModelType() {
		return INumber.class;
	}

	@Override
	public Class<String> getPresentationType() {
		return String.class;
	}
}
