/*
 * Defines the database contract. polacz connects with three strings and returns a success flag,
 * and rozlacz disconnects. utworzImporter returns an Importer, which iterates ZbiorWlasnosci sets
 * of Wlasnosc entries; it is declared to throw OperationNotSupportedException.
 */
package test;

import javax.naming.OperationNotSupportedException;

public interface IBaza {

  public interface Wlasnosc {
    String getNazwa();

    Object getWartosc();
  }

  public interface ZbiorWlasnosci {
    boolean hasNext();

    Wlasnosc next();

    int getCount();

    Object getValue(int pos);
  }

  public interface Importer {
    String getDescription();

    void start();

    void stop();

    boolean hasNext();

    ZbiorWlasnosci next();

    int getCount();

    Object getValue(int pos);
  }

  boolean polacz(String serverPort, String user, String password);

  boolean rozlacz();

  Importer utworzImporter(String name, String parameters)
      throws OperationNotSupportedException;
}
