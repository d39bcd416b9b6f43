/*
 * Gson serializer that emits an INumber as a whole JSON number in scaled units. The value is
 * multiplied by ten to the configured precision (1 to 3; any other precision uses a factor of 1)
 * and rounded to zero decimals, so with precision 2, 12.34 becomes 1234.
 */
package pl.com.galnolix.gsontools;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TJsonNumberToIntSerializer implements JsonSerializer<INumber> {
	
	private final int precision;
	
	public TJsonNumberToIntSerializer(int precision) {
		this.precision = precision;
	}
	
	@Override
	public JsonElement serialize(INumber value, Type theType,
			JsonSerializationContext context) {
		INumber factor = TNumbersFactory.ONE;
		switch(this.precision) {
		case 3: factor = TNumbersFactory.THOUSAND; break;
		case 2: factor = TNumbersFactory.HUNDRED; break;
		case 1: factor = TNumbersFactory.TEN; break;
		default: factor = TNumbersFactory.ONE; break;
		}
		BigDecimal fixedValue = value.multiply(factor).round(0).asBigDecimal(); 
		return new JsonPrimitive(fixedValue);
	}
}
