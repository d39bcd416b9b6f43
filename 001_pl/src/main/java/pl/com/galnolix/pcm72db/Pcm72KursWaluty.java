package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

// KLASA OBSLUGUJACA TABELE KursWaluty
public class Pcm72KursWaluty extends SqlDbTable implements Cloneable {

    //КОНСТРУКТОРЫ ОБЪЕКТА
    public Pcm72KursWaluty() {
        super();

        //ОБНОВЛЯЕТ ТАБЛИЦУ
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72KursWaluty(UdrStruct locStruct) {
        super();

        //ОБНОВЛЯЕТ ТАБЛИЦУ
        updateStructure(locStruct);
    }

    //МЕТОД УСТАНАВЛИВАЕТ id ВАЛЮТЫ
    public void setWalId(Integer dVal) {
        this.setInteger("WalId", dVal);
    }

    //МЕТОД ВОЗВРАЩАЕТ ID ВАЛЮТЫ
    public Integer getWalId() {
        return this.getInteger("WalId");
    }

    //МЕТОД УСТАНАВЛИВАЕТ ДАТУ
    public void setData(IDateTime locDateTime) {
        this.setDateTime("Data", locDateTime);
    }

    //МЕТОД ВОЗВРАЩАЕТ ДАТУ
    public IDateTime getData() {
        return this.getDateTime("Data");
    }

    //МЕТОД УСТАНАВЛИВАЕТ КУРС ЗР ВАЛЮТЫ
    public void setKursZr(INumber dDouble) {
        this.setDecimal("KursZr", dDouble);
    }

    //МЕТОД ВОЗВРАЩАЕТ КУРС ЗР ВАЛЮТЫ
    public INumber getKursZr() {
        return this.getDecimal("KursZr");
    }

    //МЕТОД УСТАНАВЛИВАЕТ СПРЕД ВАЛЮТЫ
    public void setSpread(INumber dDouble) {
        this.setDecimal("Spread", dDouble);
    }

    //МЕТОД ВОЗВРАЩАЕТ СПРЕД ВАЛЮТЫ
    public INumber getSpread() {
        return this.getDecimal("Spread");
    }

    //МЕТОД УСТАНАВЛИВАЕТ КУРС ПРОДАЖИ ВАЛЮТЫ
    public void setKurs(INumber dDouble) {
        this.setDecimal("Kurs", dDouble);
    }

    //МЕТОД ВОЗВРАЩАЕТ КУРС ПРОДАЖИ ВАЛЮТЫ
    public INumber getKurs() {
        return this.getDecimal("Kurs");
    }

    //МЕТОД УСТАНАВЛИВАЕТ КУРС ЗАКУПКИ ЗР ВАЛЮТЫ
    public void setKursZakZr(INumber dDouble) {
        this.setDecimal("KursZakZr", dDouble);
    }

    //МЕТОД ВОЗВРАЩАЕТ КУРС ЗАКУПКИ ЗР ВАЛЮТЫ
    public INumber getKursZakZr() {
        return this.getDecimal("KursZakZr");
    }

    //МЕТОД УСТАНАВЛИВАЕТ СПРЕД ЗАКУПКИ ВАЛЮТЫ
    public void setSpreadZak(INumber dDouble) {
        this.setDecimal("SpreadZak", dDouble);
    }

    //МЕТОД ВОЗВРАЩАЕТ СПРЕД ЗАКУПКИ ВАЛЮТЫ
    public INumber getSpreadZak() {
        return this.getDecimal("SpreadZak");
    }

    //МЕТОД УСТАНАВЛИВАЕТ КУРС ЗАКУПКИ ВАЛЮТЫ
    public void setKursZak(INumber dDouble) {
        this.setDecimal("KursZak", dDouble);
    }

    //МЕТОД ВОЗВРАЩАЕТ КУРС ЗАКУПКИ ВАЛЮТЫ
    public INumber getKursZak() {
        return this.getDecimal("KursZak");
    }

    //МЕТОД УСТАНАВЛИВАЕТ НОМЕР ТАБЛИЦЫ ВАЛЮТЫ
    public void setNrTabeli(String sVal) {
        this.setString("NrTabeli", sVal);
    }

    //МЕТОД ВОЗВРАЩАЕТ НОМЕР ТАБЛИЦЫ ВАЛЮТЫ
    public String getNrTabeli() {
        return this.getString("NrTabeli");
    }

    //МЕТОД УСТАНАВЛИВАЕТ НОМЕР ТАБЛИЦЫ ЗАКУПКИ ВАЛЮТЫ
    public void setNrTabeliZak(String sVal) {
        this.setString("NrTabeliZak", sVal);
    }

    //МЕТОД ВОЗВРАЩАЕТ НОМЕР ТАБЛИЦЫ ЗАКУПКИ ВАЛЮТЫ
    public String getNrTabeliZak() {
        return this.getString("NrTabeliZak");
    }

    //МЕТОД ОБНОВЛЯЕТ СТРУКТУРУ ТАБЛИЦЫ
    private void updateStructure(UdrStruct locStruct) {
        // Rebuilds the map with the ten table fields, each taking its value from locStruct when
        // present.
        elements = new HashMap<>();

        this.putInteger("WalId", locStruct);
        this.putDateTime("Data", locStruct);
        this.putDecimal("KursZr", locStruct);
        this.putDecimal("Spread", locStruct);
        this.putDecimal("Kurs", locStruct);
        this.putDecimal("KursZakZr", locStruct);
        this.putDecimal("SpreadZak", locStruct);
        this.putDecimal("KursZak", locStruct);
        this.putString("NrTabeli", locStruct);
        this.putString("NrTabeliZak", locStruct);

        super.setChangeFlag();
    }

    //МЕТОД КЛОНИРУЕТ СТРУКТУРУ
    @Override
    public Object clone() {
        //LOC VARIABLES
        Pcm72KursWaluty locObj = null;
        //BODY

        //TWORZY KOPIE I KOPIUJE STRUKTURE
        locObj = new Pcm72KursWaluty();
        super.copyTo(locObj.elements);
        //RETURN
        return locObj;
    }

    /**
     * Reads rates on or after the date, or every row when date is null; this never throws, since
     * on any error it returns an empty iterator.
     */
    public static UdrClosableIterator readByDate(ISqlDbResource connection, IDateTime date, boolean release) {
        String sql = null;
        ArrayList list = null;
        boolean iteratorMade = false;
        try {
            if (date != null) {
                sql = "select * from KursWaluty where Data >= :Data";
                list = new ArrayList();
                list.add(TSqlDbNamedFactory.createParam("Data", date));
            } else {
                sql = "select * from KursWaluty";
                list = TSqlDbNamedFactory.createEmptyParamList();
            }
            // Once the iterator has been made, readIteratorWithRowConv handles the release; the
            // finally block releases the connection only when the iterator was not made.
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(connection, sql, list, null, release);
            iteratorMade = true;
            return iterator;
        } catch (Throwable e) {
            // PRZY BLEDZIE ZWRACA PUSTY ITERATOR
            return new UdrClosableIterator() {
                @Override
                public boolean next() throws UdrException {
                    // The empty iterator has no rows, so only a call to getCurrentValue without
                    // checking next() hits the exception.
                    return false;
                }

                @Override
                public UdrStruct getCurrentValue() throws UdrException {
                    throw new UdrException("Counter poza zakresem tablicy");
                }

                @Override
                public void close() {

                }
            };
        } finally {
            if (release && !iteratorMade) {
                connection.release();
            }
        }
    }
}
