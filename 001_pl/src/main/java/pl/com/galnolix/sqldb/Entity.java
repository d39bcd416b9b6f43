/*
 * Maps a subclass's columns, held as EntityField wrappers in an ordered map, to SQL text with
 * named parameters, and runs INSERT, UPDATE, DELETE and SELECT through TSqlDbNamedFactory.
 * Subclasses register columns with the put* methods, read and write values through the typed
 * get/set methods, and supply the table name. Each generate* method walks the map in registration
 * order and returns a two-element array of the SQL string and its parameter list. The matching
 * dbx* method passes that array to the factory, wraps unexpected errors in ESqlDbException and
 * releases the resource when asked. Static helpers print Java source to standard output
 * (accessors, next() and updateStructure()) built from a class's declared fields, and that source
 * calls the typed methods here.
 */
package pl.com.galnolix.sqldb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A powinna zpłodzić: - INSERT - UPDATE - DELETE - SELECT - a wszystko na
 * podstawie m.in. Fields
 * 
 */
public abstract class Entity
{
    /**
     * Column wrappers keyed by the upper-cased column name. Insertion order is the column order of
     * every generated statement and the order of its parameters. A put* call with a name already
     * present replaces the wrapper, but a LinkedHashMap keeps that key at its first position.
     */
    protected Map<String, EntityField> fields = new LinkedHashMap<String, EntityField>();

    /**
     * Prints accessor source for each declared field of the given class, and returns nothing. The
     * type's simple name picks the typed delegate, so a field Kwota of type INumber gives
     * getKwota() returning getINumber("Kwota") and setKwota(INumber kwota) calling
     * setINumber("Kwota", kwota).
     */
    protected static final void generateGetAndSet(Class<?> entity)
    {
        for (Field f : entity.getDeclaredFields())
        {
            String fieldName = f.getName();
            // Only the simple name is used, so the printed code needs imports for the type, and
            // for BigDecimal and TNumbersFactory in the INumber branch.
            String fieldType = f.getType().getSimpleName();

            System.out.println("/**");
            System.out.println("* Zwraca warto\u015b\u0107 pola " + fieldName);
            System.out.println("*/");
            System.out.println("public " + fieldType + " get" + fieldName + "()");
            System.out.println("{");
            System.out.println("       return get" + fieldType + "(\"" + fieldName + "\");");
            System.out.println("}");
            System.out.println("");

            System.out.println("/**");
            System.out.println("* Ustawia warto\u015b\u0107 pola " + fieldName);
            System.out.println("*/");
            System.out.println("public void set" + fieldName + "(" + fieldType + " " + fieldName.toLowerCase()
                            + ")");
            System.out.println("{");
            System.out.println("       set" + fieldType + "(\"" + fieldName + "\", " + fieldName.toLowerCase()
                            + ");");
            System.out.println("}");
            System.out.println("");

            // INumber fields also get an add method backed by addINumber and a second setter that
            // takes a BigDecimal and wraps it through TNumbersFactory before setINumber.
            if (fieldType.compareTo("INumber") == 0)
            {
                System.out.println("/**");
                System.out.println("* Dodaje do bie\u017c\u0105cej warto\u015bci pola " + fieldName
                                + " warto\u015b\u0107 value. Czyli wykonuje operacje this = this.add(value)");
                System.out.println("*/");
                System.out.println("public void add" + fieldName + "(" + fieldType + " value)");
                System.out.println("{");
                System.out.println("       add" + fieldType + "(\"" + fieldName + "\", value);");
                System.out.println("}");
                System.out.println("");

                System.out.println("/**");
                System.out.println("* Ustawia warto\u015b\u0107 pola " + fieldName);
                System.out.println("*/");
                System.out.println("public void set" + fieldName + "(BigDecimal " + fieldName.toLowerCase() + ")");
                System.out.println("{");
                System.out.println("       setINumber(\"" + fieldName + "\", TNumbersFactory.createNumber("
                                + fieldName.toLowerCase() + "));");
                System.out.println("}");
                System.out.println("");
            }
        }
    }

    /**
     * Prints the source of a next() method and its rs iterator field. The printed method advances
     * rs and copies each column of the current row into the matching setter. It returns false when
     * rs is null or exhausted, and rethrows UdrException unchanged.
     */
    protected static final void generateNextMethod(Class<?> entity)
    {
        Field[] fields = entity.getDeclaredFields();

        System.out.println("    private UdrClosableIterator rs = null;");
        System.out.println("");
        System.out.println("    public boolean next() throws UdrException");
        System.out.println("    {");
        System.out.println("        boolean ret = false;");
        System.out.println("        try");
        System.out.println("        {");
        // In the printed code the null check comes first, so next() on an entity whose rs was
        // never set returns false instead of throwing.
        System.out.println("            if ((rs != null) && rs.next())");
        System.out.println("            {");
        System.out.println("                ret = true;");
        System.out.println("                UdrStruct row = rs.getCurrentValue();");
        System.out.println("");

        // Only IDateTime, String, Integer and INumber fields get a read-and-set block. Fields of
        // any other type print just the blank separator line, so next() leaves them untouched.
        for (Field f : fields)
        {
            String fieldName = f.getName();
            String fieldVarName = f.getName().toLowerCase();
            String fieldType = f.getType().getSimpleName();

            // Dates come back from the row as Date and are wrapped through TDateTimeFactory before
            // the setter. For every type, a null column value skips the setter, so the field keeps
            // whatever value it already had.
            if (fieldType.equals("IDateTime"))
            {
                System.out.println("                Date " + fieldVarName + " = row.getFieldDateValue(\"" + fieldName
                                + "\");");
                System.out.println("                if (" + fieldVarName + " != null" + ")");
                System.out.println("                    set" + fieldName + "(TDateTimeFactory.createDateTime("
                                + fieldVarName + "));");
            }
            else if (fieldType.equals("String"))
            {
                System.out.println("                String " + fieldVarName + " = row.getFieldStringValue(\"" + fieldName
                                + "\");");
                System.out.println("                if (" + fieldVarName + " != null" + ")");
                System.out.println("                    set" + fieldName + "(" + fieldVarName + ");");
            }
            else if (fieldType.equals("Integer"))
            {
                System.out.println("                Integer " + fieldVarName + " = row.getFieldIntegerValue(\""
                                + fieldName + "\");");
                System.out.println("                if (" + fieldVarName + " != null" + ")");
                System.out.println("                    set" + fieldName + "(" + fieldVarName + ");");
            }
            else if (fieldType.equals("INumber"))
            {
                // Decimal columns are read as BigDecimal and passed to the BigDecimal setter
                // overload that generateGetAndSet prints for INumber fields.
                System.out.println("                BigDecimal " + fieldVarName + " = row.getFieldBigDecimalValue(\""
                                + fieldName + "\");");
                System.out.println("                if (" + fieldVarName + " != null" + ")");
                System.out.println("                    set" + fieldName + "(" + fieldVarName + ");");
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
     * Prints an updateStructure(udr, checkChanges) method that re-registers every declared field
     * by calling put<SimpleType>(name, udr, checkChanges). This rebuilds the fields map from a
     * UdrStruct.
     */
    protected static final void generateUpdateStructure(Class<?> entity)
    {
        System.out.println("/**");
        System.out.println("* Aktualizacja informacji na podstawie udr'a");
        System.out.println("*");
        System.out.println("* @param udr");
        System.out.println("*            dane");
        System.out.println("* @param checkChanges");
        System.out.println("*            oznaczy\u0107 zmienione pola");
        System.out.println("*/");
        System.out.println("private void updateStructure(UdrStruct udr, boolean checkChanges)");
        System.out.println("{");

        for (Field f : entity.getDeclaredFields())
        {
            String fieldName = f.getName();
            String fieldType = f.getType().getSimpleName();

            // putIDateTime takes an extra position argument, so date fields are printed with
            // position 0, as in putIDateTime("Data", udr, 0, checkChanges).
            if (fieldType.compareTo("IDateTime") == 0)
            {
                System.out.println(String.format("        put%s(\"%s\", udr, 0, checkChanges);", fieldType, fieldName));
            }
            else
            {
                System.out.println(String.format("        put%s(\"%s\", udr, checkChanges);", fieldType, fieldName));
            }
        }

        System.out.println("}");
        System.out.println("");
    }

    /**
     * Zapis danych do bazy
     * 
     * @param uniqueString
     *            identyfikator
     * @param addCommit
     *            czy ma robić commita
     * @param except
     *            lista kolumn do ignorowania przy zapisywaniu
     * @return ilość dodanych wierszy
     * @throws ESqlDbException
     */
    public int dbxInsert(String uniqueString, ISqlDbResource sql, boolean addCommit, String... except)
                    throws ESqlDbException
    {
        // Every dbx* method follows the same pattern. ESqlDbException passes through as is, and
        // any other Throwable, including the IllegalArgumentException from getFieldValue, is
        // wrapped with the table name.
        try
        {
            Object[] ar = this.generateInsert(except);
            // The cast holds because generateInsert always puts an ArrayList of parameters at
            // index 1. The factory's result is returned as the count the javadoc describes, and
            // uniqueString is forwarded as the statement's identifier argument.
            return TSqlDbNamedFactory.write(sql, ar[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) ar[1],
                            uniqueString, false);
        }
        catch (ESqlDbException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new ESqlDbException(String.format(
                            "Wyst\u0105pi\u0142 niespodziewany wyj\u0105tek przy zapisie do tabeli %s, metoda %s",
                            this.getTableName(), "AbstractTable.dbxInsert()."), e);
        }
        finally
        {
            // The finally block runs on success, on a thrown exception and on an early return
            // alike, so when addCommit is true the resource is released on every path.
            if (addCommit)
                sql.release();
        }
    }

    /**
     * Zapis danych do bazy
     * 
     * @param onlyWithChange
     *            czy ma obsłużyć tylko zmiany
     * @param sql
     *            przekazany zasób
     * @param addCommit
     *            czy ma robić commita
     * @throws ESqlDbException
     */
    public void dbxUpdate(boolean onlyWithChange, ISqlDbResource sql, boolean addCommit, String... except)
                    throws ESqlDbException
    {
        try
        {
            // Builds SET clauses from non-ID fields and a WHERE clause from ID fields. With no
            // column left to set, the text becomes "UPDATE T SET WHERE ...", which the check below
            // recognises.
            Object[] ar = this.generateUpdate(onlyWithChange, except);

            // No column to set: there is nothing to write.
            if (ar[0].toString().startsWith("UPDATE " + this.getTableName() + " SET WHERE "))
                return;

            // Unlike dbxInsert, this call passes an empty identifier and discards the factory's
            // result.
            TSqlDbNamedFactory.write(sql, ar[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) ar[1], "", false);
        }
        catch (ESqlDbException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new ESqlDbException(String.format(
                            "Wyst\u0105pi\u0142 niespodziewany wyj\u0105tek przy zapisie do tabeli %s, metoda %s",
                            this.getTableName(), "AbstractTable.dbxUpdate()."), e);
        }
        finally
        {
            if (addCommit)
                sql.release();
        }
    }

    /**
     * Usuwa obiekt z tabeli po podanym ID
     * 
     * @param sql
     * @throws ESqlDbException
     */
    public void dbxDelete(ISqlDbResource sql, boolean addCommit) throws ESqlDbException
    {
        // A null WHERE makes generateDelete match on the ID fields only.
        dbxDelete(sql, addCommit, null);
    }

    /**
     * Usuwa obiekt z tabeli po podanym ID lub warunki w WHERE
     * 
     * @param sql
     * @throws ESqlDbException
     */
    public void dbxDelete(ISqlDbResource sql, boolean addCommit, String where) throws ESqlDbException
    {
        try
        {
            // When where is given, it is appended verbatim after " WHERE " and no parameters are
            // bound.
            Object[] ar = this.generateDelete(where);

            TSqlDbNamedFactory.write(sql, ar[0].toString(), (ArrayList<ISqlDbStatementNamedParam>) ar[1], "", false);
        }
        catch (ESqlDbException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new ESqlDbException(String.format(
                            "Wyst\u0105pi\u0142 niespodziewany wyj\u0105tek podczas usuwania obiektu z tabeli %s, metoda %s",
                            this.getTableName(), "AbstractTable.dbxDelete()."), e);
        }
        finally
        {
            if (addCommit)
                sql.release();
        }
    }

    /**
     * Odczyt danego obiektu po jego polach ID
     * 
     * @throws ESqlDbException
     */
    public UdrClosableIterator dbxSelect(ISqlDbResource sql, boolean addCommit) throws ESqlDbException
    {
        // A null WHERE makes generateSelect match on the ID fields only.
        return dbxSelect(sql, addCommit, null);
    }

    /**
     * Odczyt danego obiektu po jego polach ID lub warunki w WHERE
     * 
     * @throws ESqlDbException
     */
    public UdrClosableIterator dbxSelect(ISqlDbResource sql, boolean addCommit, String where) throws ESqlDbException
    {
        try
        {
            Object[] ar = this.generateSelect(where);
            // Returns a lazily read iterator instead of a count. The null argument and false flag
            // are passed through to the factory as they stand.
            return TSqlDbNamedFactory.readIteratorWithVertConv(sql, ar[0].toString(),
                            (ArrayList<ISqlDbStatementNamedParam>) ar[1], null, false);
        }
        catch (ESqlDbException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new ESqlDbException(String.format(
                            "Wyst\u0105pi\u0142 niespodziewany wyj\u0105tek przy odczycie z tabeli %s, metoda %s",
                            this.getTableName(), "AbstractTable.dbxSelect()."), e);
        }
        finally
        {
            if (addCommit)
                sql.release();
        }
    }

    /**
     * Generuje zapytanie INSERT
     * 
     * @param except
     *            opcjonalna lista kolumn do ignorowania przy zapisywaniu
     */
    public final Object[] generateInsert(String... except)
    {
        // Column names and value placeholders are built in two builders and joined at the end.
        // Each placeholder is ":" plus the lower-cased key, so column KWOTA binds :kwota.
        StringBuilder sFields = new StringBuilder("INSERT INTO " + this.getTableName() + " (");
        StringBuilder sValues = new StringBuilder(" VALUES (");
        // Parameters are added in the same loop order as the placeholders, so the list lines up
        // with the SQL text.
        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

        for (Map.Entry<String, EntityField> pairs : fields.entrySet())
        {
            // Columns named in except (case-insensitive) are left out, and so are autoincrement ID
            // columns. The autoincrement ones are not sent, so the database supplies their values.
            if (this.notUse(pairs.getValue(), except) || this.isAutoincrement(pairs.getValue()))
            {
                continue;
            }

            sFields.append(pairs.getKey());
            sFields.append(", ");

            // Date fields flagged for insert autocomplete become GETDATE() with no bound
            // parameter, so they add no entry to params.
            if (this.isGetDate(pairs.getValue(), true))
            {
                sValues.append("GETDATE(), ");
            }
            else
            {
                sValues.append(":" + pairs.getKey().toLowerCase() + ", ");
                params.add(this.getFieldValue(pairs.getValue()));
            }
        }
        // Drops the trailing ", " from both lists. For example "INSERT INTO T (A, B, " becomes
        // "INSERT INTO T (A, B", and " VALUES (:a, GETDATE(), " becomes " VALUES (:a, GETDATE()".
        this.removeComma(sFields, sValues);
        sFields.append(" ) ");
        sValues.append(" ) ");

        // Joins the two builders, giving for example "INSERT INTO T (A, B ) VALUES (:a, GETDATE()
        // ) ".
        sFields.append(sValues);

        return new Object[] { sFields.toString(), params };
    }

    /**
     * Generuje zapytanie UPDATE
     * 
     * @param onlyChanged
     *            true - aktualizowane są tylko te pola, które były zmienione
     * @param except
     *            opcjonalna lista kolumn do ignorowania przy zapisywaniu
     */
    public final Object[] generateUpdate(boolean onlyChanged, String... except)
    {
        // The two spaces after SET matter. removeComma strips the last two characters, so with no
        // SET column it removes those spaces and leaves "SET", and dbxUpdate then detects "SET
        // WHERE ".
        StringBuilder sql = new StringBuilder("UPDATE " + this.getTableName() + " SET  ");
        ArrayList<ISqlDbStatementNamedParam> values = TSqlDbNamedFactory.createEmptyParamList();
        ArrayList<String> idKeys = new ArrayList<String>();

        // ID fields never go into the SET list. They are collected for the WHERE clause, which
        // follows the SET columns so the parameter list stays in placeholder order.
        for (Map.Entry<String, EntityField> pairs : fields.entrySet())
        {
            if (pairs.getValue() instanceof EntityField.IdField)
            {
                idKeys.add(pairs.getKey());
            }
            else
            {
                // With onlyChanged, an unchanged field is skipped unless it is a date that
                // autocompletes on update but not on insert. Such a last-update date is always
                // written, as GETDATE(). A column listed in except is skipped in every case.
                if ((onlyChanged && this.isNotDateLastUpdate(pairs.getValue()) && !pairs.getValue().isChange())
                                || this.notUse(pairs.getValue(), except))
                {
                    continue;
                }

                // Column names are upper-cased in SET and WHERE, while placeholders use the
                // lower-cased key.
                sql.append(pairs.getKey().toUpperCase());
                sql.append(" = ");

                if (this.isGetDate(pairs.getValue(), false))
                {
                    sql.append("GETDATE()");
                }
                else
                {
                    sql.append(":" + pairs.getKey().toLowerCase());
                    values.add(this.getFieldValue(pairs.getValue()));
                }

                sql.append(", ");
            }
        }
        // Turns "SET  A = :a, B = GETDATE(), " into "SET  A = :a, B = GETDATE()", or "SET  " into
        // "SET" when no column was added.
        this.removeComma(sql);

        // If no ID field is registered, the statement ends in " WHERE " with no condition.
        sql.append(" WHERE ");

        // Two ID fields X and Y give "X = :x AND Y = :y", and their values are appended after all
        // SET parameters.
        for (int i = 0; i < idKeys.size(); i++)
        {
            EntityField f = this.fields.get(idKeys.get(i));

            if (i > 0)
                sql.append(" AND ");

            sql.append(idKeys.get(i).toUpperCase());
            sql.append(" = ");
            sql.append(":" + idKeys.get(i).toLowerCase());

            values.add(this.getFieldValue(f));
        }
        return new Object[] { sql.toString(), values };
    }

    /**
     * Generuje zapytanie DELETE
     * 
     * @param where
     *            opcjonalny warunek WHERE (null - usuwanie po polach ID)
     */
    public final Object[] generateDelete(String where)
    {
        // DELETE binds only ID values, and none at all when a custom WHERE is given.
        StringBuilder sql = new StringBuilder("DELETE FROM " + this.getTableName());
        ArrayList<ISqlDbStatementNamedParam> values = TSqlDbNamedFactory.createEmptyParamList();
        ArrayList<String> idKeys = new ArrayList<String>();

        for (Map.Entry<String, EntityField> pairs : fields.entrySet())
        {
            if (pairs.getValue() instanceof EntityField.IdField)
                idKeys.add(pairs.getKey());
        }

        sql.append(" WHERE ");

        // ID columns are joined with AND in registration order, as in generateUpdate.
        if (where == null)
        {
            for (int i = 0; i < idKeys.size(); i++)
            {
                EntityField f = this.fields.get(idKeys.get(i));

                if (i > 0)
                    sql.append(" AND ");

                sql.append(idKeys.get(i).toUpperCase());
                sql.append(" = ");
                sql.append(":" + idKeys.get(i).toLowerCase());

                values.add(this.getFieldValue(f));
            }
        }
        else
            sql.append(where);

        return new Object[] { sql.toString(), values };
    }

    /**
     * Generuje zapytanie SELECT
     * 
     * @param where
     *            opcjonalny warunek WHERE (null - odczyt po polach ID)
     */
    public final Object[] generateSelect(String where)
    {
        // Every registered column is selected, ID columns included, in map order.
        ArrayList<String> idKeys = new ArrayList<String>();
        ArrayList<ISqlDbStatementNamedParam> values = TSqlDbNamedFactory.createEmptyParamList();

        StringBuilder sql = new StringBuilder("SELECT ");
        StringBuilder keys = new StringBuilder();

        for (Map.Entry<String, EntityField> pairs : fields.entrySet())
        {
            if (pairs.getValue() instanceof EntityField.IdField)
                idKeys.add(pairs.getKey());

            keys.append(pairs.getKey());
            keys.append(", ");
        }

        // Removes the trailing ", " after the last column key before the list is put into the
        // SELECT.
        this.removeComma(keys);

        sql.append(keys);
        sql.append(" FROM " + this.getTableName());

        sql.append(" WHERE ");

        // A custom where replaces the ID match entirely, and the returned parameter list is then
        // empty.
        if (where == null)
        {
            for (int i = 0; i < idKeys.size(); i++)
            {
                EntityField f = this.fields.get(idKeys.get(i));

                if (i > 0)
                    sql.append(" AND ");

                sql.append(idKeys.get(i).toUpperCase());
                sql.append(" = ");
                sql.append(":" + idKeys.get(i).toLowerCase());

                values.add(this.getFieldValue(f));
            }
        }
        else
            sql.append(where);

        return new Object[] { sql.toString(), values };
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     */
    protected void addINumber(String fieldName, INumber value)
    {
        ((EntityField.DecimalField) fields.get(fieldName.toUpperCase())).addValue(value);
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     */
    protected IDateTime getIDateTime(String fieldName)
    {
        // The name is upper-cased to match the map key. A name that was never registered makes
        // fields.get return null, and the call then throws a NullPointerException.
        return (IDateTime) fields.get(fieldName.toUpperCase()).getValue();
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     */
    protected int getInteger(String fieldName)
    {
        // The stored Integer is unboxed, so a field holding null throws a NullPointerException
        // here.
        return ((Integer) fields.get(fieldName.toUpperCase()).getValue()).intValue();
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     */
    protected INumber getINumber(String fieldName)
    {
        // The value is returned as stored, so it may be null.
        return (INumber) fields.get(fieldName.toUpperCase()).getValue();
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     */
    protected String getString(String fieldName)
    {
        // Calls toString() on the value. A null value returns null.
        Object value = fields.get(fieldName.toUpperCase()).getValue();
        // Uses toString() instead of a cast, so any field type can be read as text.
        return value == null ? null : value.toString();
    }

    /**
     * Nazwa tabeli
     */
    protected abstract String getTableName();

    /**
     * Nazwa pole może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     *            nazwa pola
     * @param udr
     *            udr
     * @param pos
     *            pozycja w tablicy FieldDate
     * @param change
     *            czy pole bez zmian ('false') czy ma być uwzględnia ('true')
     */
    protected void putIDateTime(String fieldName, UdrStruct udr, int pos, boolean change)
    {
        // Creates a fresh wrapper from udr at the given position, replacing any earlier one with
        // the same key. The change flag is forced true only when change is set, and otherwise
        // keeps the new wrapper's initial state.
        fields.put(fieldName.toUpperCase(), new EntityField.DateField(fieldName, udr, pos));
        if (change)
        {
            fields.get(fieldName.toUpperCase()).change = true;
        }
    }

    /**
     * Identyfikator liczbowy. Nazwa pole może być małymi/duzymi literami
     * (zawsze zostanie skonwertowana na duze)
     * 
     * @param fieldName
     * @param udr
     *            struktura danych
     * @param typeNext
     *            czy model nowy
     * @param change
     */
    protected void putIdInteger(String fieldName, UdrStruct udr, boolean typeNext, boolean change)
    {
        // ID wrappers are what generateUpdate, generateDelete and generateSelect use for their
        // WHERE clauses, and what generateInsert checks for autoincrement.
        fields.put(fieldName.toUpperCase(), new EntityField.IdIntegerField(fieldName, udr, typeNext));
        if (change)
        {
            fields.get(fieldName.toUpperCase()).change = true;
        }
    }

    /**
     * Identyfikator tekstowy. Nazwa pole może być małymi/duzymi literami
     * (zawsze zostanie skonwertowana na duze)
     * 
     * @param fieldName
     * @param udr
     *            struktura danych
     * @param typeNext
     *            czy model nowy
     * @param change
     */
    protected void putIdString(String fieldName, UdrStruct udr, boolean typeNext, boolean change)
    {
        // A text ID registered the same way as putIdInteger, with typeNext passed to the wrapper.
        fields.put(fieldName.toUpperCase(), new EntityField.IdStringField(fieldName, udr, typeNext));
        if (change)
        {
            fields.get(fieldName.toUpperCase()).change = true;
        }
    }

    /**
     * Nazwa pole może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     *            nazwa pola
     * @param udr
     *            udr
     * @param change
     *            czy pole bez zmian ('false') czy ma być uwzględnia ('true')
     */
    protected void putInteger(String fieldName, UdrStruct udr, boolean change)
    {
        // Same replace-then-flag pattern as putIDateTime, without a position.
        fields.put(fieldName.toUpperCase(), new EntityField.IntegerField(fieldName, udr));
        if (change)
        {
            fields.get(fieldName.toUpperCase()).change = true;
        }
    }

    /**
     * Nazwa pole może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     *            nazwa pola
     * @param udr
     *            udr
     * @param change
     *            czy pole bez zmian ('false') czy ma być uwzględnia ('true')
     */
    protected void putINumber(String fieldName, UdrStruct udr, boolean change)
    {
        // Registers a DecimalField, the only type addINumber accepts. addINumber casts to it, so
        // calling it on any other field type throws ClassCastException.
        fields.put(fieldName.toUpperCase(), new EntityField.DecimalField(fieldName, udr));
        if (change)
        {
            fields.get(fieldName.toUpperCase()).change = true;
        }
    }

    /**
     * Nazwa pole może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     *            nazwa pola
     * @param udr
     *            udr
     * @param change
     *            czy pole bez zmian ('false') czy ma być uwzględnia ('true')
     */
    protected void putString(String fieldName, UdrStruct udr, boolean change)
    {
        // Same replace-then-flag pattern as putInteger.
        fields.put(fieldName.toUpperCase(), new EntityField.StringField(fieldName, udr));
        if (change)
        {
            fields.get(fieldName.toUpperCase()).change = true;
        }
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     * @param value
     */
    protected void setIDateTime(String fieldName, IDateTime value)
    {
        // Like every setter here, this needs the field to be registered first. An unknown name
        // throws a NullPointerException.
        fields.get(fieldName.toUpperCase()).setValue(value);
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     * @param value
     */
    protected void setInteger(String fieldName, int value)
    {
        // The int is autoboxed to Integer before it is stored.
        fields.get(fieldName.toUpperCase()).setValue(value);
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     * @param value
     */
    protected void setINumber(String fieldName, INumber value)
    {
        fields.get(fieldName.toUpperCase()).setValue(value);
    }

    /**
     * Nazwa pola może być małymi/duzymi literami (zawsze zostanie skonwertowana
     * na duze)
     * 
     * @param fieldName
     * @param value
     */
    protected void setString(String fieldName, String value)
    {
        fields.get(fieldName.toUpperCase()).setValue(value);
    }

    /**
     * @param uwzgledniajZmiane
     *            Czy uwzględniać tylko zmodyfikowane pola?
     * @param includeIds
     *            Czy pola ID (Id*Field) traktować jak zwykłe (działa tylko z
     *            {@code uwzgledniajZmiane = false})?
     */
    protected UdrStruct toUdr(boolean uwzgledniajZmiane, boolean includeIds)
    {
        // Copies field values into a new UdrStruct, keyed by each wrapper's own name and not by
        // the upper-cased map key.
        TBasicUdrStruct ret = new TBasicUdrStruct();

        for (EntityField f : fields.values())
        {
            // The two filters are independent. ID fields are dropped unless includeIds is set, and
            // unchanged fields are dropped whenever uwzgledniajZmiane is set, ID fields included.
            if ((includeIds == false && f instanceof EntityField.IdField) // jak
                                                                          // nie
                                                                          // chcę
                                                                          // brać
                                                                          // ID
                                                                          // i to
                                                                          // jest
                                                                          // ID
                            || (uwzgledniajZmiane == true && f.isChange() == false)) // jak
                                                                                     // uwzl
                                                                                     // tylko
                                                                                     // zm
                                                                                     // i
                                                                                     // pola
                                                                                     // nie
                                                                                     // zmia
            {
                continue;
            }

            // The branch is chosen by the runtime type of the value. A null value matches no
            // instanceof test and is left out, as is any other type.
            if (f.getValue() instanceof String)
            {
                ret.addStringValue(f.getName(), f.getValue().toString());
            }
            else if (f.getValue() instanceof IDateTime)
            {
                ret.addDateValue(f.getName(), ((IDateTime) f.getValue()).getTime());
            }
            else if (f.getValue() instanceof INumber)
            {
                ret.addBigDecimalValue(f.getName(), ((INumber) f.getValue()).asBigDecimal());
            }
            else if (f.getValue() instanceof Integer)
            {
                ret.addIntegerValue(f.getName(), (Integer) f.getValue());
            }
        }

        return ret;
    }

    // ////////////////////////////// PRIVATE ////////////////

    private ISqlDbStatementNamedParam getFieldValue(EntityField el)
    {
        // Builds a named parameter for one field, named by the lower-cased field name. The
        // instanceof chain is checked in order and the first match wins.
        if (el instanceof EntityField.DateField)
        {
            IDateTime value = ((EntityField.DateField) el).getValue();

            if (value != null)
            {
                return TSqlDbNamedFactory.createParam(el.getName().toLowerCase(), value.getTime());
            }
            else
            { // nulle
                // A null value becomes a typed null parameter, so the statement still binds a
                // value with a SQL type. Here that type is TIMESTAMP, and the other branches use
                // INTEGER, STRING or NUMBER.
                return TSqlDbNamedFactory.createNullParam(el.getName().toLowerCase(),
                                ISqlDbStatementBaseParam.ParamType.TIMESTAMP);
            }
        }
        else if (el instanceof EntityField.IntegerField)
        {
            Integer value = ((EntityField.IntegerField) el).getValue();
            if (value != null)
            {
                return TSqlDbNamedFactory.createParam(el.getName().toLowerCase(), value.intValue());
            }
            else
            { // nulle
                return TSqlDbNamedFactory.createNullParam(el.getName().toLowerCase(),
                                ISqlDbStatementBaseParam.ParamType.INTEGER);
            }
        }
        else if (el instanceof EntityField.StringField)
        {
            String value = ((EntityField.StringField) el).getValue();
            if (value != null)
            {
                return TSqlDbNamedFactory.createParam(el.getName().toLowerCase(), value);
            }
            else
            { // nulle
                return TSqlDbNamedFactory.createNullParam(el.getName().toLowerCase(),
                                ISqlDbStatementBaseParam.ParamType.STRING);
            }
        }
        else if (el instanceof EntityField.DecimalField)
        {
            INumber value = ((EntityField.DecimalField) el).getValue();
            if (value != null)
            {
                return TSqlDbNamedFactory.createParam(el.getName().toLowerCase(), value);
            }
            else
            { // nulle
                return TSqlDbNamedFactory.createNullParam(el.getName().toLowerCase(),
                                ISqlDbStatementBaseParam.ParamType.NUMBER);
            }
        }
        else
            throw new IllegalArgumentException("Nierozpoznana warto\u015b\u0107 pola AbstractTable.getFieldValue : "
                            + el.getClass().getCanonicalName());
    }

    /**
     * Only ID fields can be autoincrement, so every other field returns false and is always
     * inserted.
     */
    private boolean isAutoincrement(EntityField el)
    {
        if (el instanceof EntityField.IdField)
        {
            return ((EntityField.IdField) el).isAutoincrement();
        }
        return false;
    }

    /**
     * isInsert selects which flag is read: insert autocomplete for INSERT, update autocomplete for
     * UPDATE.
     */
    private boolean isGetDate(EntityField el, boolean isInsert)
    {
        if (el instanceof EntityField.DateField)
        {
            return (isInsert) ? ((EntityField.DateField) el).isInsertAutocomplete()
                            : ((EntityField.DateField) el).isUpdateAutocomplete();
        }
        else
            return false;
    }

    /**
     * Returns false only for a date that autocompletes on update but not on insert. For example,
     * update=true and insert=false gives false, while update=true and insert=true gives true.
     */
    private boolean isNotDateLastUpdate(EntityField el)
    {
        if (el instanceof EntityField.DateField)
        {
            if (((EntityField.DateField) el).isUpdateAutocomplete())
            {
                return ((EntityField.DateField) el).isInsertAutocomplete();
            }
        }
        return true;
    }

    /**
     * A case-insensitive match of the field name against each excluded entry. An empty except list
     * returns false, so every column is used.
     */
    private boolean notUse(EntityField el, String... except)
    {
        for (String s : except)
        {
            if (s.compareToIgnoreCase(el.getName()) == 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts the last two characters of each builder. Callers use it to drop the trailing ", "
     * separator.
     */
    private void removeComma(StringBuilder... sb)
    {
        for (StringBuilder b : sb)
            b.replace(b.length() - 2, b.length(), "");
    }
}
