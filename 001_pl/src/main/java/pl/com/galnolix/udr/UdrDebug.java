/*
 * Prints UDR tables and structs to standard output, or builds the same text as a string, by
 * walking nested values recursively. The table and struct dumpers call each other: fields of type
 * TABLE go back to the table dumper and fields of type STRUCT go to the struct dumper, with the
 * indent five spaces wider at each level. The compare pair walks two structures side by side and
 * prints matching fields on one line. Only the string variants use the shared newLine field.
 */
package pl.com.galnolix.udr;

import java.util.Iterator;

/**
 * Debug methods.
 */
public class UdrDebug {

	/**
	 * Line separator for the ToString variants only; the printing variants end lines through
	 * println.
	 */
	static String newLine = "\n";

	/**
	 * Dump UDR Table to standard output.
	 * 
	 * @param table
	 *            UDR Table.
	 * @param indent
	 *            Indent for current level
	 */
	public static void dumpUdrTable(UdrTable table, String indent) {
		// The table type picks the layout: STRUCT rows are walked field by field, TABLE rows are
		// dumped as nested tables, and any other type prints each element directly.
		if (table.getTableType() == UdrStruct.FieldType.STRUCT
			|| table.getTableType() == UdrStruct.FieldType.TABLE) {
			if (table.getTableType() == UdrStruct.FieldType.STRUCT) {

				for (int i = 0; i < table.getCount(); i++) {

					for (Iterator iter = ((UdrStruct) table.getValue(i))
						.asIterator(); iter.hasNext();) {
						UdrStruct.UdrStructField f = (UdrStruct.UdrStructField)iter
							.next();
						// Each line starts with the row index and then the indent, so row 3 with
						// indent "  " gives "3  name TYPE v:value".
						System.out.println(i + indent + f.getName() + " "
							+ f.getType() + " v:" + f.getValue());

						if (f.getType() == UdrStruct.FieldType.TABLE)
							dumpUdrTable((UdrTable)f.getValue(), indent + "     ");

						if (f.getType() == UdrStruct.FieldType.STRUCT)
							dumpUdrStruct((UdrStruct)f.getValue(), indent
								+ "     ");
					}
				}
			} else {
				for (int i = 0; i < table.getCount(); i++) {
					// The indent for a nested table names its row; with indent "" and row 2 it
					// becomes "table 2 :     ", and lines from deeper levels keep that prefix.
					dumpUdrTable((UdrTable)table.getValue(i), indent
						+ "table " + i + " :     ");
				}
			}
		} else {
			for (int i = 0; i < table.getCount(); i++) {
				Object v = table.getValue(i);
				// Each element must be non-null, because toString is called on it.
				System.out.println(indent + " Pole nr " + i + " "
					+ table.getTableType() + " v: " + v.toString());
			}
		}
	}

	/**
	 * Dump UDR Struct to standard output.
	 * 
	 * @param struct
	 *            UDR Struct.
	 * @param indent
	 *            Indent for current level.
	 */
	public static void dumpUdrStruct(UdrStruct struct, String indent) {
		for (Iterator iter = struct.asIterator(); iter.hasNext();) {
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField)iter.next();
			System.out.println(indent + f.getName() + " " + f.getType()
				+ " v:" + f.getValue());
			if (f.getType() == UdrStruct.FieldType.TABLE) {
				dumpUdrTable((UdrTable)f.getValue(), indent + "     ");
			}
			if (f.getType() == UdrStruct.FieldType.STRUCT) {
				dumpUdrStruct((UdrStruct)f.getValue(), indent + "     ");
			}
		}
	}

	/**
	 * Dump compare two UdrTables.
	 * 
	 * @param udrTable1
	 * @param udrTable2
	 * @param indent
	 */
	public static void dumpCompareUdrTable(UdrTable udrTable1,
		UdrTable udrTable2, String indent) {
		// The loop runs over the rows of udrTable1 and reads the same index from udrTable2, so the
		// second table needs at least as many rows, and both sets of rows must be UdrStruct.
		for (int i = 0; i < udrTable1.getCount(); i++) {

			UdrStruct s1 = (UdrStruct)udrTable1.getValue(i);
			UdrStruct s2 = (UdrStruct)udrTable2.getValue(i);
			Iterator iter1 = s1.asIterator();
			Iterator iter2 = s2.asIterator();
			while (iter1.hasNext()) {
				UdrStruct.UdrStructField f1 = (UdrStruct.UdrStructField)iter1
					.next();
				// Fields are paired only by iteration order, so the second struct needs at least
				// as many fields as the first, in the same order.
				UdrStruct.UdrStructField f2 = (UdrStruct.UdrStructField)iter2
					.next();
				// print without a line break puts the two sides on a single output line.
				System.out.print(i + indent + f1.getName() + " " + f1.getType()
					+ " v:" + f1.getValue());
				System.out.println(" " + i + indent + f2.getName() + " "
					+ f2.getType() + " v:" + f2.getValue());
				// Only f1's type decides whether to recurse, so f2's value is cast to the same
				// type.
				if (f1.getType() == UdrStruct.FieldType.TABLE) {
					dumpCompareUdrTable((UdrTable)f1.getValue(), (UdrTable)f2
						.getValue(), indent + "     ");
				}
				if (f1.getType() == UdrStruct.FieldType.STRUCT) {
					dumpCompareUdrStruct((UdrStruct)f1.getValue(),
						(UdrStruct)f2.getValue(), indent + "     ");
				}
			}
		}
	}

	/**
	 * Dump compare two UdrStruct.
	 * 
	 * @param udrStruct1
	 * @param udrStruct2
	 * @param indent
	 */
	public static void dumpCompareUdrStruct(UdrStruct udrStruct1,
		UdrStruct udrStruct2, String indent) {
		Iterator iter1 = udrStruct1.asIterator();
		Iterator iter2 = udrStruct2.asIterator();
		while (iter1.hasNext()) {
			UdrStruct.UdrStructField f1 = (UdrStruct.UdrStructField)iter1.next();
			UdrStruct.UdrStructField f2 = (UdrStruct.UdrStructField)iter2.next();
			System.out.print(indent + f1.getName() + " " + f1.getType()
				+ " v:" + f1.getValue() + " ");
			System.out.println(indent + f2.getName() + " " + f2.getType()
				+ " v:" + f2.getValue());

			// As in the table comparison, recursion follows the first struct's field type, and the
			// second value is cast to match.
			if (f1.getType() == UdrStruct.FieldType.TABLE) {
				dumpCompareUdrTable((UdrTable)f1.getValue(), (UdrTable)f2
					.getValue(), indent + "     ");
			}
			if (f1.getType() == UdrStruct.FieldType.STRUCT) {
				dumpCompareUdrStruct((UdrStruct)f1.getValue(), (UdrStruct)f2
					.getValue(), indent + "     ");
			}
		}

	}

	/**
	 * Dump UDR Table to string.
	 * 
	 * @param table
	 *            UDR Table object.
	 * @param indent
	 *            Indent for current level
	 */
	public static String dumpUdrTableToString(UdrTable table, String indent) {
		String s = "";
		// A null table gives an empty string, so a TABLE field holding null adds nothing to the
		// output.
		if (table == null) return s;
		if (table.getTableType() == UdrStruct.FieldType.STRUCT
			|| table.getTableType() == UdrStruct.FieldType.TABLE) {
			if (table.getTableType() == UdrStruct.FieldType.STRUCT) {

				for (int i = 0; i < table.getCount(); i++) {

					for (Iterator iter = ((UdrStruct)table.getValue(i))
						.asIterator(); iter.hasNext();) {
						UdrStruct.UdrStructField f = (UdrStruct.UdrStructField)iter
							.next();
						// Each field line ends with newLine, and the text from a nested value is
						// appended right after its parent field's line.
						s = s + i + indent + f.getName() + " " + f.getType()
							+ " v:" + f.getValue() + newLine;
						if (f.getType() == UdrStruct.FieldType.TABLE) {
							s = s + dumpUdrTableToString((UdrTable)f.getValue(),
								indent + "     ");
						}

						if (f.getType() == UdrStruct.FieldType.STRUCT) {
							s = s + dumpUdrStructToString((UdrStruct)f.getValue(),
								indent + "     ");
						}
					}
				}
			} else {
				for (int i = 0; i < table.getCount(); i++) {
					s = s + dumpUdrTableToString((UdrTable)table.getValue(i),
						indent + "table " + i + " :     ");
				}
			}
		} else {
			for (int i = 0; i < table.getCount(); i++) {
				Object v = table.getValue(i);
				s = s + indent + " Pole nr " + i + " " + table.getTableType()
					+ " v: " + v.toString() + newLine;
			}
		}
		return s;
	}

	/**
	 * Dump UDR struct to string.
	 * 
	 * @param struct
	 *            UDR Struct object.
	 * @param indent
	 *            Indent for current level
	 */
	public static String dumpUdrStructToString(UdrStruct struct, String indent) {

		String s = "";
		// A null struct gives an empty string, so STRUCT fields holding null add no lines.
		if (struct == null) return s;
		for (Iterator iter = struct.asIterator(); iter.hasNext();) {
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField)iter.next();
			s = s + indent + f.getName() + " " + f.getType() + " v:"
				+ f.getValue() + newLine;
			if (f.getType() == UdrStruct.FieldType.TABLE) {
				s = s + dumpUdrTableToString((UdrTable)f.getValue(), indent
					+ "     ");
			}
			if (f.getType() == UdrStruct.FieldType.STRUCT) {
				s = s + dumpUdrStructToString((UdrStruct)f.getValue(), indent
					+ "     ");
			}
		}
		return s;
	}

}
