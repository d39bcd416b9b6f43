/*
 * Sets or clears the producer of one product row and stamps its LastUpdate with the database's
 * getDate(). A null producer, or one whose isNull() is true, selects the clearing statement;
 * otherwise the producer id is added as a second named parameter.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibProduct {

  private static String getUpdateProducer() {
    // Update producenta
    return "UPDATE Product SET ProducerId=:ProducerId,LastUpdate=getDate() WHERE ProductId=:ProductId";
  }

  private static String getClearProducer() {
    // Wyczyszczenie producenta dla karty
    return "UPDATE Product SET ProducerId=NULL,LastUpdate=getDate() WHERE ProductId=:ProductId";
  }

  public static void updateProducerIdForProduct(UdrIdentifier producerId, UdrIdentifier productId, IUdrIdFactory udrFactory, ISqlDbResource sqlDbConnection,
          boolean disposeConnection) throws EDataExchangeException, UdrException, ESqlDbException {

    try {

      ArrayList<ISqlDbStatementNamedParam> dbParams = new ArrayList<ISqlDbStatementNamedParam>();
      // ProductId is bound first because both statements need it; converting the id through the
      // factory can throw UdrException before any write runs.
      dbParams.add(TSqlDbNamedFactory.createParam("ProductId", udrFactory.getIntFromId(productId)));

      if (producerId == null || producerId.isNull()) {
        // Wyczyszczenie pola
        TSqlDbNamedFactory.write(sqlDbConnection, getClearProducer(), dbParams, "", false);
      } else {
        dbParams.add(TSqlDbNamedFactory.createParam("ProducerId", udrFactory.getIntFromId(producerId)));
        TSqlDbNamedFactory.write(sqlDbConnection, getUpdateProducer(), dbParams, "", false);
      }

    } finally {

      // Runs whether the write succeeded or threw, and releases only when the caller handed over
      // the connection; write gets false for its last flag, leaving release to this block.
      if (disposeConnection) {
        sqlDbConnection.release();
      }

    }

  }

}
