package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.util.Locale;

/** Tekst pola <-> BigDecimal według wzorca liczby (przecinek albo kropka dziesiętna). */
public class TBigDecimalConverter implements Converter<String, BigDecimal> {

	private static final long serialVersionUID = 1L;

	private final String pattern;

	public TBigDecimalConverter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public BigDecimal convertToModel(String value, Class<? extends BigDecimal> targetType, Locale locale) throws ConversionException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String v = value.trim().replace(" ", "").replace("\u00a0", "").replace('.', ',');
		ParsePosition pos = new ParsePosition(0);
		Number n = TPropertyFormater.createDecimalFormat(pattern).parse(v, pos);
		if (n == null || pos.getIndex() != v.length()) {
			throw new ConversionException("Niepoprawna wartość liczbowa: " + value);
		}
		return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	@Override
	public String convertToPresentation(BigDecimal value, Class<? extends String> targetType, Locale locale) throws ConversionException {
		return value == null ? null : TPropertyFormater.formatBigDecimal(value, pattern);
	}

	@Override
	public Class<BigDecimal> getModelType() {
		return BigDecimal.class;
	}

	@Override
	public Class<String> getPresentationType() {
		return String.class;
	}
}
