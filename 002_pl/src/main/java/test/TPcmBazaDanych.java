/*
 * Keeps one shared JDBC connection to an ODBC data source through the JDBC-ODBC bridge driver.
 * getBaza lazily creates the single instance, polacz opens the connection once and rozlacz closes
 * it. A null Conn means not connected.
 */
package test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class TPcmBazaDanych {
    private String NazwaBazyOdbc = "";
    private String NazwaUzytkownika = "";
    private String Haslo = "";
    
    Connection Conn = null;
    
    private static TPcmBazaDanych Baza = null;
    
    private TPcmBazaDanych() {
    }
    
    public static TPcmBazaDanych getBaza() {
        if (TPcmBazaDanych.Baza == null) TPcmBazaDanych.Baza = new TPcmBazaDanych();
        return TPcmBazaDanych.Baza;
    }
    
    public boolean polacz(String NOdbc, String NUzytkownika, String Haslo) {
        // Once a connection exists, later calls return true and ignore the new name and
        // credentials.
        if (this.Conn != null) return true;
        
        NazwaBazyOdbc = NOdbc;
        NazwaUzytkownika = NUzytkownika;
        this.Haslo = Haslo;
        
        try {
            String zrodlo = "jdbc:odbc:"+NazwaBazyOdbc;
            // Loading the bridge driver class registers it with DriverManager. If the class is
            // missing, the method returns false.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            Conn = DriverManager.getConnection(zrodlo, NazwaUzytkownika, this.Haslo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) { 
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean rozlacz() {
        if (Conn != null) 
            try {
                Conn.close();
            } catch (SQLException e) { 
                e.printStackTrace();
                // If close fails, Conn stays set, so polacz still treats the connection as open.
                return false;
            }
        Conn = null;
        return true;
    }
    
    void __finalize() {
        rozlacz();
    }
}
