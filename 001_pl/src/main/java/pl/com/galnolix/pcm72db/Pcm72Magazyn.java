package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

//ОБЕСПЕЧИВАЕТ ОБРАБОТКУ ТАБЛИЦЫ Magazyn
public class Pcm72Magazyn extends SqlDbTable implements Cloneable {

    //ПОЛЯ ТАБЛИЦЫ
    //VARIABLES
    private String[] idFlds;
    /**
     * Set in each constructor rather than shared statically, with MagId as the only key field.
     */
    private String tblName;

    //КОНСТРУКТОРЫ ОБЪЕКТА
    public Pcm72Magazyn() {
        super();

        idFlds = new String[]{"MagId"};
        tblName = "Magazyn";

        //ОБНОВЛЯЕТ ТАБЛИЦУ
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Magazyn(UdrStruct locStruct) {
        super();

        idFlds = new String[]{"MagId"};
        tblName = "Magazyn";

        //ОБНОВЛЯЕТ ТАБЛИЦУ
        updateStructure(locStruct);
    }

    //МЕТОД УСТАНАВЛИВАЕТ ID СКЛАДА
    public void setMagId(Integer dVal) {
        this.setInteger("MagId", dVal);
    }

    //МЕТОД ВОЗВРАЩАЕТ id СКЛАДА
    public Integer getMagId() {
        return this.getInteger("MagId");
    }

    //МЕТОД УСТАНАВЛИВАЕТ НАЗВАНИЕ
    public void setNazwa(String sVal) {
        this.setString("Nazwa", sVal);
    }

    //МЕТОД ВОЗВРАЩАЕТ НАЗВАНИЕ
    public String getNazwa() {
        return this.getString("Nazwa");
    }

    //МЕТОД УСТАНАВЛИВАЕТ НОМЕР
    public void setNumer(int dVal) {
        this.setInteger("Numer", dVal);
    }

    //МЕТОД ВОЗВРАЩАЕТ НОМЕР
    public int getNumer() {
        return this.getInteger("Numer");
    }

    //МЕТОД ОБНОВЛЯЕТ СТРУКТУРУ ТАБЛИЦЫ
    private void updateStructure(UdrStruct locStruct) {
        elements = new HashMap<>();

        this.putInteger("MagId", locStruct);
        this.putString("Nazwa", locStruct);
        this.putInteger("Numer", locStruct);

        super.setChangeFlag();
    }

    //МЕТОД СОХРАНЯЕТ ОБЪЕКТ В БАЗЕ ДАННЫХ
    public void store(boolean updateOnly, ISqlDbResource connection, boolean release) throws ESqlDbException {
        //LOC VARIABLES
        ArrayList locParams = null;
        String checkSql = null;
        String insertSql = null;
        UdrStruct locStruct = null;
        boolean locUpdate = false;
        int newId = -1;
        //BODY

        //ПРИ НЕОБХОДИМОСТИ ОБНОВЛЯЕТ
        try {
            if (updateOnly) {
                //ПОДГОТОВИТЬ СПИСОК ПАРАМЕТРОВ ЗАЯВКИ
                locParams = this.prepareParams(true);

                //ПРИГОТОВИТЬ ЗАПРОС
                checkSql = "select " + idFlds[0] + " from " + tblName + " where MagId = :dMagId";

                //ПРОВЕРЯЕТ НАЛИЧИЕ ЗАПИСИ В БАЗЕ: UPDATE/INSERT
                locUpdate = false;
                // A null MagId skips the lookup and forces an INSERT, since no row can match a
                // missing key.
                if (getMagId() != null) {
                    locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, checkSql, locParams, null, false);
                } else {
                    locStruct = null;
                }

                //ОПРЕДЕЛЯЕТ UPDATE
                if (locStruct != null) {
                    locUpdate = true;
                }

                //UPDATE ИЛИ INSERT
                if (locUpdate) {
                    //ГОТОВИТ ЗАПРОС
                    insertSql = this.prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    //ЗАПРОС В БАЗЕ ДАННЫХ
                    TSqlDbNamedFactory.write(connection, insertSql, locParams, "", false);
                } else {
                    //ГОТОВИТ INSERT-ЗАПРОС
                    insertSql = this.prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    //ЗАПРОС В БАЗЕ ДАННЫХ
                    newId = TSqlDbNamedFactory.write(connection, insertSql, this.prepareParams(false), connection.getLastAddedIdSql(), false);
                    //УСТАНАВЛИВАЕТ ID НОВОГО СКЛАДА
                    if (newId != -1) {
                        this.setMagId(newId);
                    }
                }
            } else {
                //ГОТОВИТ INSERT-ЗАПРОС
                insertSql = this.prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                //ЗАПРОС В БАЗЕ ДАННЫХ
                newId = TSqlDbNamedFactory.write(connection, insertSql, this.prepareParams(false), connection.getLastAddedIdSql(), false);
                //УСТАНАВЛИВАЕТ ID НОВОГО СКЛАДА
                if (newId != -1) {
                    this.setMagId(newId);
                }
            }

            //FLAGA
            super.clearChangeFlag();
        } finally {
            // Released in every case when release is set, including when the write fails.
            if (release) {
                connection.release();
            }
        }
    }

    //МЕТОД КЛОНИРУЕТ СТРУКТУРУ
    @Override
    public Object clone() {
        //LOC VARIABLES
        Pcm72Magazyn locObj = null;
        //BODY

        //TWORZY KOPIE I KOPIUJE STRUKTURE
        locObj = new Pcm72Magazyn();
        // The copy gets this object's fields, including MagId, so storing it with updateOnly
        // updates the same row.
        super.copyTo(locObj.elements);
        //RETURN
        return locObj;
    }
}
