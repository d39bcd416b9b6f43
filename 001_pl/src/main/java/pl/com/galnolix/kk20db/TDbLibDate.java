/*
 * Reads the current date and time from the database server by selecting getDate() as a single
 * column and wrapping that value in an IDateTime.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibDate {

    /**
     * Pobranie daty z serwera bazy danych.
     */
    public static IDateTime getServerTime(ISqlDbResource resource, boolean closeResource) throws UdrException, ESqlDbException {
        try {
            return TDateTimeFactory.createDateTime(TSqlDbFactory.readStructWithRowConv(
                    resource,
                    "SELECT getDate() as LocDate",
                    new ArrayList<>(),
                    null,
                    "",
                    closeResource
            ).getFieldDateValue("LocDate"));
        } finally {
            // With closeResource true the resource is released even when the read or the
            // conversion throws.
            if (closeResource) {
                resource.release();
            }
        }

    }
}
