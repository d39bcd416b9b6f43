/*
 * Base for table-backed entities that turns a map of typed column fields into parameterised
 * INSERT, UPDATE, DELETE and SELECT statements and runs them through TSqlDbNamedFactory.
 * Subclasses register columns with the put methods, which key the map by the upper-cased column
 * name, and read or write values through the get and set helpers. Each generateX method returns a
 * two-element array holding the SQL text and the list of named parameters in placeholder order.
 * The dbx methods execute it and release the resource in a finally block when asked. The static
 * generate methods print Java source for subclass accessors to standard output.
 */
package pl.com.galnolix.sqldb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.galnolix.sqldb.EntityField.DateField;
import pl.com.galnolix.sqldb.EntityField.DecimalField;
import pl.com.galnolix.sqldb.EntityField.IdField;
import pl.com.galnolix.sqldb.EntityField.IdIntegerField;
import pl.com.galnolix.sqldb.EntityField.IdStringField;
import pl.com.galnolix.sqldb.EntityField.IntegerField;
import pl.com.galnolix.sqldb.EntityField.StringField;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Bazowa klasa do klas encji jaki pozwala na ogólne operację na bazie danych,
 * np. insert, update, delete
 */
public abstract class Entity {
	/**
	 * Mapa pól jaka jest wypeniana przez klasy encji
	 */
	protected Map<String, EntityField> fields;

	public Entity() {
		// A LinkedHashMap keeps registration order, which fixes the column order in every
		// generated statement and the order of their parameters.
		fields = new LinkedHashMap<String, EntityField>();
	}

	/**
	 * Generuje kod get and set dla klasy
	 **/
	protected static final void generateGetAndSet(Class<?> eClass) {
		// Prints a getter and setter for each declared field of eClass, built from the field name
		// and the simple type name. For example, an INumber field Amount yields getAmount()
		// calling getINumber("Amount"). INumber fields also get an add method and a setter taking
		// BigDecimal.
		Field[] fields = eClass.getDeclaredFields();
		String fieldName;
		String fieldType;
		for (Field field : fields) {
			fieldName = field.getName();
			fieldType = field.getType().getSimpleName();
			System.out.println("/**");
			System.out.println("* Zwraca wartość pola " + fieldName);
			System.out.println("*/");
			System.out.println("public " + fieldType + " get" + fieldName + "()");
			System.out.println("{");
			System.out.println("       return get" + fieldType + "(\"" + fieldName + "\");");
			System.out.println("}");
			System.out.println("");

			System.out.println("/**");
			System.out.println("* Ustawia wartość pola " + fieldName);
			System.out.println("*/");
			System.out.println("public void set" + fieldName + "(" + fieldType + " " + fieldName.toLowerCase() + ")");
			System.out.println("{");
			System.out.println("       set" + fieldType + "(\"" + fieldName + "\", " + fieldName.toLowerCase() + ");");
			System.out.println("}");
			System.out.println("");

			// Only INumber fields get the extra add method and the BigDecimal setter.
			if (fieldType.compareTo("INumber") == 0) {
				System.out.println("/**");
				System.out.println("* Dodaje do bieżącej wartości pola " + fieldName + " wartość value. Czyli wykonuje operacje this = this.add(value)");
				System.out.println("*/");
				System.out.println("public void add" + fieldName + "(" + fieldType + " value)");
				System.out.println("{");
				System.out.println("       add" + fieldType + "(\"" + fieldName + "\", value);");
				System.out.println("}");
				System.out.println("");

				System.out.println("/**");
				System.out.println("* Ustawia wartość pola " + fieldName);
				System.out.println("*/");
				System.out.println("public void set" + fieldName + "(BigDecimal " + fieldName.toLowerCase() + ")");
				System.out.println("{");
				System.out.println("       setINumber(\"" + fieldName + "\", TNumbersFactory.createNumber(" + fieldName.toLowerCase() + "));");
				System.out.println("}");
				System.out.println("");

			}

		}
	}

	/**
	 * Generuje metode next
	 */
	protected static final void generateNextMethod(Class<?> eClass) {
		// Prints a cursor field and a next() method that advances it and copies each non-null
		// column of the current row into its setter. Only IDateTime, String, Integer and INumber
		// fields produce code; a field of any other type adds just a blank line.
		Field[] fields = eClass.getDeclaredFields();
		String fieldName;
		String varName;
		String fieldType;
		System.out.println("    private UdrClosableIterator rs = null;");
		System.out.println("");

		System.out.println("    public boolean next() throws UdrException");
		System.out.println("    {");
		System.out.println("        boolean ret = false;");
		System.out.println("        try");
		System.out.println("        {");
		System.out.println("            if ((rs != null) && rs.next())");
		System.out.println("            {");
		System.out.println("                ret = true;");
		System.out.println("                UdrStruct row = rs.getCurrentValue();");
		System.out.println("");
		for (Field field : fields) {
			fieldName = field.getName();
			varName = fieldName.toLowerCase();
			fieldType = field.getType().getSimpleName();

			if (fieldType.equals("IDateTime")) {
				System.out.println("                Date " + varName + " = row.getFieldDateValue(\"" + fieldName + "\");");
				System.out.println("                if (" + varName + " != null)");
				System.out.println("                    set" + fieldName + "(TDateTimeFactory.createDateTime(" + varName + "));");
			} else if (fieldType.equals("String")) {
				System.out.println("                String " + varName + " = row.getFieldStringValue(\"" + fieldName + "\");");
				System.out.println("                if (" + varName + " != null)");
				System.out.println("                    set" + fieldName + "(" + varName + ");");
			} else if (fieldType.equals("Integer")) {
				System.out.println("                Integer " + varName + " = row.getFieldIntegerValue(\"" + fieldName + "\");");
				System.out.println("                if (" + varName + " != null)");
				System.out.println("                    set" + fieldName + "(" + varName + ");");
			} else if (fieldType.equals("INumber")) {
				System.out.println("                BigDecimal " + varName + " = row.getFieldBigDecimalValue(\"" + fieldName + "\");");
				System.out.println("                if (" + varName + " != null)");
				System.out.println("                    set" + fieldName + "(" + varName + ");");
			}

			System.out.println("");
		}
		System.out.println("            }");
		System.out.println("        }");
		System.out.println("        catch (UdrException e)");
		System.out.println("        {");
		System.out.println("            throw e;");
		System.out.println("        }");
		System.out.println("        return ret;");
		System.out.println("    }");
	}

	/**
	 * Generuje metode updateStructure wypełniającą pola na podstawie struktury udr
	 */
	protected static final void generateUpdateStructure(Class<?> eClass) {
		// Prints an updateStructure method that calls put followed by the field's simple type name
		// for each declared field. The generated calls therefore compile only for types that have
		// a matching put method here. The id put methods are never generated.
		System.out.println("/**");
		System.out.println("* Aktualizacja informacji na podstawie udr'a");
		System.out.println("*");
		System.out.println("* @param udr");
		System.out.println("*            dane");
		System.out.println("* @param checkChanges");
		System.out.println("*            oznaczyć zmienione pola");
		System.out.println("*/");
		System.out.println("private void updateStructure(UdrStruct udr, boolean checkChanges)");
		System.out.println("{");
		String fieldName;
		String fieldType;
		Field[] fields = eClass.getDeclaredFields();
		for (Field field : fields) {
			fieldName = field.getName();
			fieldType = field.getType().getSimpleName();
			// putIDateTime takes an extra month-correction argument, so IDateTime fields get a
			// literal 0 in that position.
			if (fieldType.compareTo("IDateTime") == 0) {
				System.out.println(String.format("        put%s(\"%s\", udr, 0, checkChanges);", fieldType, fieldName));
			} else {
				System.out.println(String.format("        put%s(\"%s\", udr, checkChanges);", fieldType, fieldName));
			}
		}
		System.out.println("}");
		System.out.println("");
	}

	/** -------- Działanie na bazie danych ---------------- **/

	/**
	 * insert
	 * */
	public int dbxInsert(String comment, ISqlDbResource pDbRsrc, boolean releaseResource, String... fieldsExcluded) throws ESqlDbException {
		try {
			// params[0] is the SQL text and params[1] the parameter list, in the same order as the
			// placeholders.
			Object[] params = generateInsert(fieldsExcluded);
			return TSqlDbNamedFactory.write(pDbRsrc, params[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) params[1], comment, false);

		} catch (ESqlDbException eDb) {
			// ESqlDbException is rethrown as is, so only other throwables are wrapped below with
			// the table name.
			throw eDb;

		} catch (Throwable t) {
			String info = String.format("Wystąpił niespodziewany wyjątek przy zapisie do tabeli %s, metoda %s", getTableName(), "AbstractTable.dbxInsert().");
			throw new ESqlDbException(info, t);

		} finally {
			// Runs on success and on failure alike, so the resource is returned whenever the
			// caller passes releaseResource.
			if (releaseResource) {
				pDbRsrc.release();
			}
		}
	}

	public void dbxUpdate(boolean changedOnly, ISqlDbResource pDbRsrc, boolean releaseResource, String... fieldsExcluded) throws ESqlDbException {
		try {
			// If no column qualifies, generateUpdate's "SET  " loses its two trailing spaces to
			// removeComma and is followed by " WHERE ". That gives "UPDATE T SET WHERE ..." for a
			// table T. The check below recognises that case and returns without touching the
			// database.
			Object[] params = generateUpdate(changedOnly, fieldsExcluded);
			// No column to set: there is nothing to write.
			if (params[0].toString().startsWith("UPDATE " + getTableName() + " SET WHERE ")) {
				return;
			}
			TSqlDbNamedFactory.write(pDbRsrc, params[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) params[1], "", false);

		} catch (ESqlDbException eDb) {
			throw eDb;

		} catch (Throwable t) {
			String info = String.format("Wystąpił niespodziewany wyjątek przy zapisie do tabeli %s, metoda %s", getTableName(), "AbstractTable.dbxUpdate().");
			throw new ESqlDbException(info, t);

		} finally {
			if (releaseResource) {
				pDbRsrc.release();
			}
		}
	}

	/**
	 * Usuwa elemnt z bazy danych
	 * 
	 * @param pDbRsrc
	 *            rezurs bazy danych
	 **/
	public void dbxDelete(ISqlDbResource pDbRsrc, boolean releaseResource) throws ESqlDbException {
		// A null where clause makes generateDelete match the row on all key fields.
		dbxDelete(pDbRsrc, releaseResource, null);
	}

	/**
	 * Uuwa element z bazy danych
	 * 
	 * @param pDbRsrc
	 * @param releaseResource
	 * @param where
	 *            - klauzula where ( bez where )
	 * @throws ESqlDbException
	 */
	public void dbxDelete(ISqlDbResource pDbRsrc, boolean releaseResource, String where) throws ESqlDbException {
		try {
			// With a null where clause the key fields select the row; otherwise the given text
			// follows WHERE and no parameters are added.
			Object[] params = generateDelete(where);
			TSqlDbNamedFactory.write(pDbRsrc, params[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) params[1], "", false);

		} catch (ESqlDbException eDb) {
			throw eDb;

		} catch (Throwable t) {
			String errMsg = String.format("Wystąpił niespodziewany wyjątek podczas usuwania obiektu z tabeli %s, metoda %s", getTableName(),
					"AbstractTable.dbxDelete().");
			throw new ESqlDbException(errMsg, t);

		} finally {
			if (releaseResource) {
				pDbRsrc.release();
			}
		}
	}

	/**
	 * Odczytuje obiekty
	 * 
	 * */
	public UdrClosableIterator dbxSelect(ISqlDbResource pDbRsrc, boolean releaseResource) throws ESqlDbException {
		// A null where clause and an empty order select the row matching this entity's key values.
		return dbxSelect(pDbRsrc, releaseResource, null, "");
	}

	/**
	 * Odczytuje obiekty
	 * 
	 * */
	public UdrClosableIterator dbxSelect(ISqlDbResource pDbRsrc, boolean releaseResource, String where, String order) throws ESqlDbException {
		Object[] params;
		try {
			params = generateSelect(where, order);
			// The resource is released in the finally block after the iterator is created when
			// releaseResource is true.
			return TSqlDbNamedFactory.readIteratorWithVertConv(pDbRsrc, params[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) params[1], null, false);

		} catch (ESqlDbException eDb) {
			throw eDb;

		} catch (Throwable t) {
			String errMsg = String.format("Wystąpił niespodziewany wyjątek przy odczycie z tabeli %s, metoda %s", getTableName(), "AbstractTable.dbxSelect().");
			throw new ESqlDbException(errMsg, t);

		} finally {
			if (releaseResource) {
				pDbRsrc.release();
			}
		}

	}

	/**
	 * Generuje instrukcje select
	 * 
	 * @param where
	 *            - opcjonalne - klauzula where ( bez where )
	 * @param order
	 *            - opcjonale /ORDER BY, GROUP BY, itp./
	 */
	public final Object[] generateSelect(String where, String order) {
		// Key fields are collected while the column list is built, so the WHERE clause uses them
		// in registration order.
		ArrayList<String> keyFields = new ArrayList<String>();
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		StringBuilder columns = new StringBuilder();
		for (Map.Entry<String, EntityField> field : fields.entrySet()) {
			if (field.getValue() instanceof EntityField.IdField) {
				keyFields.add(field.getKey());
			}
			columns.append(field.getKey());
			columns.append(", ");
		}

		// removeComma needs the buffer to end with ", ", so at least one field must be registered.
		removeComma(columns);
		sql.append(columns);
		sql.append(" FROM " + getTableName());

		sql.append(" WHERE ");
		// With where == null, each key column becomes COLUMN = :column, with the parameter taken
		// from the field's current value. Otherwise the caller's text is used as is and adds no
		// parameters.
		if (where == null) {
			for (int i = 0; i < keyFields.size(); i++) {
				EntityField keyField = fields.get(keyFields.get(i));
				if (i > 0) {
					sql.append(" AND ");
				}
				sql.append(keyFields.get(i).toUpperCase());
				sql.append(" = ");
				sql.append(":" + keyFields.get(i).toLowerCase());
				params.add(getFieldValue(keyField));
			}
		} else {
			sql.append(where);
		}
		// The order text is appended directly after the WHERE clause, so it must begin with its
		// own space.
		sql.append(order);
		return new Object[]{sql.toString(), params};
	}

	/**
	 * Generuje instrukcje delete dla danego obiektu
	 * 
	 * @param where
	 *            - opcjonalne - klauzula where ( bez where )
	 * */
	public final Object[] generateDelete(String where) {
		// The key fields are gathered first, and the WHERE clause reuses the same key-matching
		// scheme as generateSelect.
		StringBuilder sql = new StringBuilder("DELETE FROM " + getTableName());
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

		ArrayList<String> keyFields = new ArrayList<String>();
		for (Map.Entry<String, EntityField> field : fields.entrySet()) {
			if (field.getValue() instanceof EntityField.IdField) {
				keyFields.add(field.getKey());
			}
		}

		sql.append(" WHERE ");
		if (where == null) {
			for (int i = 0; i < keyFields.size(); i++) {
				EntityField keyField = fields.get(keyFields.get(i));
				if (i > 0) {
					sql.append(" AND ");
				}
				sql.append(keyFields.get(i).toUpperCase());
				sql.append(" = ");
				sql.append(":" + keyFields.get(i).toLowerCase());
				params.add(getFieldValue(keyField));
			}
		} else {
			sql.append(where);

		}
		return new Object[]{sql.toString(), params};
	}

	/**
	 * Generuje instrukcje update dla danego obiektu
	 * */
	public final Object[] generateUpdate(boolean changedOnly, String... fieldsExcluded) {
		// The two spaces after SET are there so that removeComma still has two characters to strip
		// when no column is added; dbxUpdate relies on the result.
		StringBuilder sql = new StringBuilder("UPDATE " + getTableName() + " SET  ");
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

		ArrayList<String> keyFields = new ArrayList<String>();

		for (Map.Entry<String, EntityField> field : fields.entrySet()) {
			// Key fields never appear in SET; they are kept for the WHERE clause after the loop.
			if (field.getValue() instanceof EntityField.IdField) {
				keyFields.add(field.getKey());
				continue;

			}

			// With changedOnly, unchanged fields are skipped. The exception is a date field that
			// autocompletes on update but not on insert: isNotDateLastUpdate returns false for it,
			// so it stays and becomes COLUMN = GETDATE().
			if (changedOnly && isNotDateLastUpdate(field.getValue()) && !field.getValue().isChange()) {
				continue;
			}

			if (notUse(field.getValue(), fieldsExcluded)) {
				continue;
			}

			sql.append(field.getKey().toUpperCase());
			sql.append(" = ");
			// GETDATE() columns add no parameter, so the parameter list stays aligned with the
			// placeholders.
			if (isGetDate(field.getValue(), false)) {
				sql.append("GETDATE()");
			} else {
				sql.append(":" + field.getKey().toLowerCase());
				params.add(getFieldValue(field.getValue()));
			}
			sql.append(", ");

		}
		removeComma(sql);

		sql.append(" WHERE ");
		// The key parameters are added after all SET parameters, matching their position at the
		// end of the statement.
		for (int i = 0; i < keyFields.size(); i++) {
			EntityField keyField = fields.get(keyFields.get(i));
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(keyFields.get(i).toUpperCase());
			sql.append(" = ");
			sql.append(":" + keyFields.get(i).toLowerCase());
			params.add(getFieldValue(keyField));
		}

		return new Object[]{sql.toString(), params};
	}

	/**
	 * Generuje instrukcje insert dla danego obiektu
	 * */
	public final Object[] generateInsert(String... fieldsExcluded) {
		StringBuilder sql = new StringBuilder("INSERT INTO " + getTableName() + " (");
		StringBuilder values = new StringBuilder(" VALUES (");
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

		for (Map.Entry<String, EntityField> field : fields.entrySet()) {

			// Exclusion compares names case-insensitively against the field name.
			if (notUse(field.getValue(), fieldsExcluded)) {
				continue;
			}

			// Autoincrement key columns are left out so the database supplies their value.
			// Non-autoincrement keys are inserted like any other column.
			if (isAutoincrement(field.getValue())) {
				continue;
			}

			sql.append(field.getKey());
			sql.append(", ");

			// A date field marked to autocomplete on insert gets GETDATE() instead of a parameter.
			if (isGetDate(field.getValue(), true)) {
				values.append("GETDATE(), ");
			} else {
				values.append(":" + field.getKey().toLowerCase() + ", ");
				params.add(getFieldValue(field.getValue()));
			}
		}

		// Both buffers lose their trailing ", ", so at least one column must remain after
		// exclusions.
		removeComma(sql, values);
		sql.append(" ) ");
		values.append(" ) ");

		sql.append(values);

		return new Object[]{sql.toString(), params};
	}

	private boolean notUse(EntityField entityField, String... fields) {
		// Returns true as soon as any excluded name matches, ignoring case.
		for (String field : fields) {
			if (field.compareToIgnoreCase(entityField.getName()) == 0) {
				return true;
			}
		}
		return false;
	}

	private boolean isAutoincrement(EntityField entityField) {
		// Only id fields can be autoincrement; every other field type returns false.
		if (entityField instanceof EntityField.IdField) {
			return ((EntityField.IdField) entityField).isAutoincrement();
		} else {
			return false;
		}
	}

	// Usuwa końcowe ", " z każdego bufora
	private void removeComma(StringBuilder... clause) {

		for (StringBuilder builder : clause) {
			// The last two characters are dropped whatever they are, so a buffer shorter than two
			// characters throws StringIndexOutOfBoundsException.
			builder.replace(builder.length() - 2, builder.length(), "");
		}
	}

	/**
	 * 
	 * @param entityField
	 * @param insert
	 *            - jezeli true, to sprawdzamy czy pole ma zakomplentowaę przy
	 *            każdym insert, w przeciwnym wypadku czy aktualizacja
	 */
	private boolean isGetDate(EntityField entityField, boolean insert) {
		// Only date fields can be filled with GETDATE(); the insert flag selects which
		// autocomplete setting applies.
		if (entityField instanceof EntityField.DateField) {

			DateField dtEntityField = (DateField) entityField;
			if (insert) {

				return dtEntityField.isInsertAutocomplete();

			} else {

				return dtEntityField.isUpdateAutocomplete();
			}

		} else {
			return false;
		}
	}

	private boolean isNotDateLastUpdate(EntityField entityField) {
		// Returns false only for a date field that autocompletes on update but not on insert. Both
		// generateUpdate and this method treat such a field as a last-update stamp.
		if (entityField instanceof EntityField.DateField) {

			DateField dtEntityField = (DateField) entityField;
			if (dtEntityField.isUpdateAutocomplete()) {

				return dtEntityField.isInsertAutocomplete();

			} else {

				return true;
			}

		} else {
			return true;
		}
	}

	/**
	 * tutaj pobieramy nazwę tabeli
	 * */
	protected abstract String getTableName();

	protected INumber getINumber(String fieldName) {
		// Lookup upper-cases the name to match the keys set by the put methods. A name that was
		// never registered yields null and a NullPointerException.
		return (INumber) fields.get(fieldName.toUpperCase()).getValue();
	}

	protected String getString(String fieldName) {
		// A null stored value returns null.
		Object value = fields.get(fieldName.toUpperCase()).getValue();
		return value == null ? null : value.toString();
	}

	protected int getInteger(String fieldName) {
		// A null stored value throws NullPointerException when unboxed to int.
		return (Integer) fields.get(fieldName.toUpperCase()).getValue();
	}

	protected IDateTime getIDateTime(String fieldName) {
		return (IDateTime) fields.get(fieldName.toUpperCase()).getValue();
	}

	protected void setINumber(String fieldName, INumber number) {
		// The value goes into the existing field object, so the field must already be registered
		// through a put method.
		fields.get(fieldName.toUpperCase()).setValue(number);
	}

	protected void addINumber(String fieldName, INumber number) {
		((DecimalField) fields.get(fieldName.toUpperCase())).addValue(number);
	}

	protected void setString(String fieldName, String string) {
		fields.get(fieldName.toUpperCase()).setValue(string);
	}

	protected void setInteger(String fieldName, int integer) {
		fields.get(fieldName.toUpperCase()).setValue(integer);
	}

	protected void setIDateTime(String fieldName, IDateTime datetime) {
		fields.get(fieldName.toUpperCase()).setValue(datetime);
	}

	protected void putString(String fieldName, UdrStruct udr, boolean checkChanges) {
		// Each put replaces any previous field under that name with a new one built from the udr.
		// The name is kept in its given case inside the field, while the map key is upper-cased.
		fields.put(fieldName.toUpperCase(), new StringField(fieldName, udr));
		if (checkChanges) {
			// With checkChanges the new field is flagged as changed, so an update with changedOnly
			// will write it.
			fields.get(fieldName.toUpperCase()).change = true;
		}
	}

	protected void putInteger(String fieldName, UdrStruct udr, boolean checkChanges) {
		fields.put(fieldName.toUpperCase(), new IntegerField(fieldName, udr));
		if (checkChanges) {
			fields.get(fieldName.toUpperCase()).change = true;
		}
	}

	protected void putINumber(String fieldName, UdrStruct udr, boolean checkChanges) {
		fields.put(fieldName.toUpperCase(), new DecimalField(fieldName, udr));
		if (checkChanges) {
			fields.get(fieldName.toUpperCase()).change = true;
		}
	}

	protected void putIDateTime(String fieldName, UdrStruct udr, int correctMonths, boolean checkChanges) {
		// correctMonths is passed to the DateField constructor; the generated updateStructure
		// always passes 0.
		fields.put(fieldName.toUpperCase(), new DateField(fieldName, udr, correctMonths));
		if (checkChanges) {
			fields.get(fieldName.toUpperCase()).change = true;

		}
	}

	protected void putIdInteger(String fieldName, UdrStruct udr, boolean autoincrement, boolean checkChanges) {
		// autoincrement decides whether generateInsert leaves this key column out.
		fields.put(fieldName.toUpperCase(), new IdIntegerField(fieldName, udr, autoincrement));
		if (checkChanges) {
			fields.get(fieldName.toUpperCase()).change = true;

		}
	}

	protected void putIdString(String fieldName, UdrStruct udr, boolean autocomplete, boolean checkChanges) {
		fields.put(fieldName.toUpperCase(), new IdStringField(fieldName, udr, autocomplete));
		if (checkChanges) {
			fields.get(fieldName.toUpperCase()).change = true;

		}
	}

	protected UdrStruct toUdr(boolean updateOnly, boolean idOnly) {
		// Copies field values into a new udr by their runtime type. A null value or a type other
		// than String, IDateTime, INumber or Integer is not copied.
		TBasicUdrStruct udr = new TBasicUdrStruct();

		for (EntityField field : fields.values()) {
			// When idOnly is false, key fields are skipped. When it is true, key fields are
			// included along with all the others.
			if (!idOnly) {
				if (field instanceof IdField) {
					continue;
				}
			}

			// updateOnly keeps only fields flagged as changed.
			if (updateOnly) {
				if (!field.isChange()) {
					continue;

				}
			}

			if (field.getValue() instanceof String) {
				udr.addStringValue(field.getName(), field.getValue().toString());
			} else if (field.getValue() instanceof IDateTime) {
				udr.addDateValue(field.getName(), (((IDateTime) field.getValue()).getTime()));
			} else if (field.getValue() instanceof INumber) {
				udr.addBigDecimalValue(field.getName(), (((INumber) field.getValue()).asBigDecimal()));
			} else if (field.getValue() instanceof Integer) {
				udr.addIntegerValue(field.getName(), (Integer) field.getValue());
			}
		}

		return udr;

	}

	private ISqlDbStatementNamedParam getFieldValue(EntityField entityField) {
		// The parameter name is the lower-cased field name, matching the ":" + key.toLowerCase()
		// placeholders because map keys are the upper-cased field names.
		if (entityField instanceof EntityField.DateField) {
			DateField dtEntityField = (EntityField.DateField) entityField;
			IDateTime date = dtEntityField.getValue();
			if (date != null) {
				return TSqlDbNamedFactory.createParam(entityField.getName().toLowerCase(), date.getTime());
			} else {
				// A null value still yields a typed null parameter, so the parameter count always
				// matches the placeholders.
				return TSqlDbNamedFactory.createNullParam(entityField.getName().toLowerCase(), ISqlDbStatementBaseParam.ParamType.TIMESTAMP);
			}
		} else if (entityField instanceof EntityField.IntegerField) {
			IntegerField intEntityField = (EntityField.IntegerField) entityField;
			Integer integer = intEntityField.getValue();
			if (integer != null) {
				return TSqlDbNamedFactory.createParam(entityField.getName().toLowerCase(), integer);
			} else {
				return TSqlDbNamedFactory.createNullParam(entityField.getName().toLowerCase(), ISqlDbStatementBaseParam.ParamType.INTEGER);
			}
		} else if (entityField instanceof EntityField.StringField) {
			StringField strEntityField = (EntityField.StringField) entityField;
			String str = strEntityField.getValue();

			if (str != null) {
				return TSqlDbNamedFactory.createParam(entityField.getName().toLowerCase(), str);
			} else {
				return TSqlDbNamedFactory.createNullParam(entityField.getName().toLowerCase(), ISqlDbStatementBaseParam.ParamType.STRING);
			}
		} else if (entityField instanceof EntityField.DecimalField) {
			DecimalField decimalEntityField = (EntityField.DecimalField) entityField;
			INumber number = decimalEntityField.getValue();
			if (number != null) {
				return TSqlDbNamedFactory.createParam(entityField.getName().toLowerCase(), number);
			} else {
				return TSqlDbNamedFactory.createNullParam(entityField.getName().toLowerCase(), ISqlDbStatementBaseParam.ParamType.NUMBER);
			}
		} else {
			// Field types other than date, integer, string and decimal throw
			// IllegalArgumentException, which the dbx methods wrap in ESqlDbException.
			throw new IllegalArgumentException("Nierozpoznana wartość pola AbstractTable.getFieldValue : " + entityField.getClass().getCanonicalName());
		}
	}
}
