/*
 * Fills a TBasicUdrStruct with one field of each supported type and prints what each UdrGetter
 * accessor returns. Each accessor is called with a field name that exists and with the same name
 * plus a trailing x, which was never added. For every type except the table it is also called with
 * the missing name and a fallback value. The output therefore shows, side by side, the result for
 * a present field, for an absent field with no default and for an absent field with a default.
 */
package test;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TestUdrGetter {

	public static void main(String[] args) {
		TBasicUdrStruct struct = new TBasicUdrStruct();

		// These names are the keys the getters below look up; the present-field calls read them
		// back exactly, and the x-suffixed names never match.
		struct.addBigDecimalValue("BigDecimal", new BigDecimal(-1));
		struct.addBooleanValue("Boolean", true);
		struct.addDateValue("Date", new Date());
		struct.addIdentifierValue("id", TUdrIdFactory.createIdFactory()
				.createFromInt(22));
		struct.addIntegerValue("int", 4);
		struct.addStringValue("string", "XYZ");
		// The table field is added empty and is typed to hold DATE elements.
		struct.addTableValue("tab", new TBaseUdrTable(UdrStruct.FieldType.DATE));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsNumber(struct, "BigDecimalx")));

		// The third argument is the value returned when the field is absent, here
		// TNumbersFactory.HUNDRED.
		System.out
		.println(String.valueOf(UdrGetter.getFieldAsNumber(struct,
				"BigDecimalx", TNumbersFactory.HUNDRED)));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsNumber(struct, "BigDecimal")));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsBoolean(struct, "Boolean")));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsBoolean(struct, "Booleanx")));

		System.out.println(String.valueOf(UdrGetter.getFieldAsBoolean(struct,
				"Booleanx", true)));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsDateTime(struct, "Date")));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsDateTime(struct, "Datex")));

		// The fallback is a date-time built from Long.MAX_VALUE, so it is easy to tell apart from
		// the current date stored under Date.
		System.out.println(String.valueOf(UdrGetter.getFieldAsDateTime(struct,
				"Datex", TDateTimeFactory.createDateTime(Long.MAX_VALUE))));

		// toString is called directly on each returned identifier, so these three lines need
		// getFieldAsIdentifier to return an object even for the missing idx; a null return would
		// throw NullPointerException.
		System.out.println(String.valueOf(UdrGetter.getFieldAsIdentifier(
				struct, "id").toString()));

		System.out.println(String.valueOf(UdrGetter.getFieldAsIdentifier(
				struct, "idx").toString()));

		System.out.println(String.valueOf(UdrGetter.getFieldAsIdentifier(
				struct, "idx",
				TUdrIdFactory.createIdFactory().createFromInt(123)).toString()));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsInt(struct, "int")));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsInt(struct, "intx")));

		System.out.println(String.valueOf(UdrGetter.getFieldAsInt(struct,
				"intx", -456)));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsString(struct, "string")));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsString(struct, "stringx")));

		System.out.println(String.valueOf(UdrGetter.getFieldAsString(struct,
				"stringx", "QWERTY")));

		System.out
		.println(String.valueOf(UdrGetter.getFieldAsTab(struct, "tab")));

		System.out.println(String
				.valueOf(UdrGetter.getFieldAsTab(struct, "tabx")));

	}

}
