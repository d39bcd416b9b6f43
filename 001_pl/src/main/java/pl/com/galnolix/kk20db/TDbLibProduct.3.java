package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.util.ArrayList;
import pl.com.galnolix.kk20db.TDbLib.WriteMode;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibProduct {

/**
 * Konwerter odczytujący z wiersza datę ostatniej aktualizacji (LastUpdate)
 */
  private static class TLastUpdateConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap( UdrColumnMap columnmap ) {
      UdrColumnMap _result_ = UdrFactory.createColumnMap();
      _result_.put( "LastUpdate", new pl.com.galnolix.pcm72db.TUdrColumnMapItem( 0, UdrStruct.FieldType.DATE ));
      return _result_;
    }

    @Override
    public Object[] convertRow( UdrColumnMap columnMap, Object[] rowform ) throws UdrException {
      Object _result_[] = new Object[1];
      // The cast assumes the driver returns java.sql.Date (or a subclass) for this column. Any
      // other type throws ClassCastException.
      _result_[0] = (Date) rowform[columnMap.get( "LastUpdate" ).getColumnNumber()];
      return _result_;
    }

  };


/**
 * Zapisuje towar
 * @param udrStruct
 * @param sqlDbResource
 * @param description
 * @param writeMode - określa tryb w którym ma zostać zapisany towar
 * @param identityInsert - określa czy zapis do produktu podajemy id tego samego
 *        wiersza (identity insert)
 * @param factory
 * @param release - czy zwolnić zasób po zapisie
 * @param transaction - czy transakcja startować w tej metodzie
 * @return
 * @throws EDbNoneTransactionException
 * @throws EDbProductPackagesException
 * @throws EDbControllerException
 */
  public static UdrStruct productWrite( UdrStruct udrStruct, ISqlDbResource sqlDbResource,
      String description, WriteMode writeMode, boolean identityInsert, IUdrIdFactory factory,
      boolean release, boolean transaction
      ) throws EDbNoneTransactionException, EDbProductPackagesException, EDbControllerException {

    int newId = -1;

    // The list is reassigned before each statement, so parameters never carry over between writes.
    ArrayList paramList = new ArrayList<>();
    try {
      if( transaction ) {
        // Rozpoczenie transakcji
        locStartTransaction( sqlDbResource );
      }
      try {

        // The producer counter is rechecked only for ArticleType 1 with a non-null ProducerId. The
        // check is skipped when LastProducer equals ProducerId, unless LastArticleType is not 1 or
        // the product is new, since either of those forces the check again.
        boolean findProdcount = true;
        UdrIdentifier DbProductId = udrStruct.getFieldIdentifierValue( "ProductId" );
        boolean insert = true;
        if( (udrStruct.hasField( "ArticleType" )) && (udrStruct.getFieldIntegerValue( "ArticleType" ) == 1) && (udrStruct.hasField( "ProducerId" )) ) {
          UdrIdentifier producerId = udrStruct.getFieldIdentifierValue( "ProducerId" );
          if( (producerId != null) && (!producerId.isNull()) ) {
            // Only the "LastProducer" field is tested with hasField. If it is present but
            // getFieldIdentifierValue returns null, isNull throws here.
            if( (udrStruct.hasField( "LastProducer" )) && (!udrStruct.getFieldIdentifierValue( "LastProducer" ).isNull()) ) {
              if( udrStruct.getFieldIdentifierValue( "LastProducer" ).compareUdr( producerId ) == 0 ) {
                findProdcount = false;
              }
            }
            if( (udrStruct.hasField( "LastArticleType" )) ) {
              if( udrStruct.getFieldIntegerValue( "LastArticleType" ) != 1 ) {
                findProdcount = true;
              }
            }
            // A new product always takes a fresh counter value, even when LastProducer matches.
            if( DbProductId.isNull() ) {
              findProdcount = true;
            }

            int newProdArtCount = -1;
            if( findProdcount ) {
              newProdArtCount = TDbLibCustomer.getArtCountById( producerId, sqlDbResource, false, factory )+1;
              int ProdArtCount = -1;
              if( udrStruct.hasField( "ProdArtCount" ) )
                ProdArtCount = udrStruct.getFieldIntegerValue( "ProdArtCount" );
              // The caller must send ProdArtCount equal to the stored producer count plus one. A
              // missing field (-1) or any other value aborts the whole write. For example, a
              // stored count of 7 requires ProdArtCount 8, and 8 is then stored.
              if( (ProdArtCount == -1) || (newProdArtCount != ProdArtCount) ) {
                throw new ESqlDbException( "\r\n"
                    + "Nie można zapisać towaru ponieważ ustawiony licznik artykułów\r\n"
                    + "producenta jest nieodpowiedni.\r\n"
                    + "Prawdopodobnie w tym samym czasie inny użytkownik dodał artykuł dla producenta tego towaru."
                    );
              } else {
                TDbLibCustomer.customerSetArtCountById( ProdArtCount, producerId, sqlDbResource, factory, false );
              }
            }
          }
        }

        // Weryfikacja ustalenia czy zapis to dodanie czy modyfikacja istniejącej definicji
        if( DbProductId.isNull() ) {
          insert  = true;
        } else {
          insert = false;
        } // if

        if( insert ) {

          paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );

          // Insert path. The sync modes keep the caller's LastUpdate. NORMAL uses the query that
          // stamps the current date. Any other WriteMode leaves newId at -1, and -1 is then
          // assigned as ProductId.
          if( writeMode == WriteMode.SYNCHRONIZATION || writeMode == WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == WriteMode.REGENERATEDATABASE ) {
            paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
            paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
            newId = TSqlDbNamedFactory.write( sqlDbResource, insertWithDateQuery(), paramList, description, false );
          } // if
          // Utworzenie nowej definicji w bazie danych
          if( writeMode == WriteMode.NORMAL ) {
            newId = TSqlDbNamedFactory.write( sqlDbResource, insertNowDateQuery(), paramList, description, false );
          } // if

          // Przypisanie nowego ID
          TBasicUdrStruct newIdentifier = new TBasicUdrStruct();
          newIdentifier.addIdentifierValue( "ProductId", factory.createFromInt( newId ) );
          // The caller's struct is replaced by one carrying the generated id. Everything below
          // (package, barcodes, categories) reads ProductId from this merged struct.
          udrStruct = UdrFactory.combineUdrStruct( udrStruct, newIdentifier );
        } else {
          if( writeMode == WriteMode.SYNCHRONIZATION ) {
            // zapis z podanym ID - bez sprawdzania LastUpdate
            paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
            paramList.add( TSqlDbNamedFactory.createParam( "Creation", udrStruct.getFieldDateValue( "Creation" ) ) );
            paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );

            String query = "";
            if( identityInsert ) {
              // The IDENTITY_INSERT prefix lets an explicit ProductId go into the identity column.
              // It is added only when identityInsert is set.
              query = " SET IDENTITY_INSERT product ON; " + insertProductWithIdAndDateQuery( false );
            } else {
              query = insertProductWithIdAndDateQuery( false );
            }
            TSqlDbNamedFactory.write( sqlDbResource, query, paramList, "", false );
            // The ProductId is rebuilt from its own int value, so the returned struct carries an
            // id created by this factory.
            int newProductId = factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) );
            TBasicUdrStruct newProductIdDefUdr = new TBasicUdrStruct();
            newProductIdDefUdr.addIdentifierValue( "ProductId", factory.createFromInt( newProductId ) );
            udrStruct = UdrFactory.combineUdrStruct( udrStruct, newProductIdDefUdr );
          } // if
          if( writeMode == WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == WriteMode.REGENERATEDATABASE ) {
            boolean locInsWrite = true;
            UdrStruct locIdentifier = null;
            try {
              locIdentifier = TSqlDbNamedFactory.readStructWithRowConv( sqlDbResource, getIsProduct(), TSqlDbNamedFactory.createOneIntIdParamList( "ProductId", udrStruct.getFieldIdentifierValue( "ProductId" ), factory ), new TLastUpdateConverter(), "", false );

              // Reached only when the read succeeded, so the row exists and is updated rather than
              // inserted. An ESqlDbException from the read leaves locInsWrite true and the product
              // is inserted with its given id.
              locInsWrite = false;
              // Only REGENERATEDATABASE skips a row whose stored LastUpdate is strictly later than
              // the incoming one. An equal or older stored date is overwritten.
              // SYNCHRONIZATION_WITH_CHECK always overwrites an existing row.
              if( (writeMode == WriteMode.REGENERATEDATABASE) && ((locIdentifier.getFieldDateValue( "LastUpdate" ).after( udrStruct.getFieldDateValue( "LastUpdate" ) ))) ) {
                // Koniec transakcji
                if( transaction ) {
                  locRollbackTransaction( sqlDbResource );
                }
                // The early return rolls back, which discards the producer counter update made
                // above and leaves barcodes, categories and PackageId untouched. The finally block
                // still releases the resource when release is set.
                return udrStruct;
              }
            } catch( ESqlDbException e ) {
              // brak towaru w bazie - zapis jako nowy
            }

            // The parameter list is built after the existence check because the insert and the
            // update take the same parameters. Only withlastUpdate changes which date columns they
            // set.
            paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
            paramList.add( TSqlDbNamedFactory.createParam( "Creation", udrStruct.getFieldDateValue( "Creation" ) ) );
            boolean withlastUpdate = false;
            if( writeMode == WriteMode.REGENERATEDATABASE ) {
              // regeneracja bazy - zapis z LastUpdate
              paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
              paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
              paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
              withlastUpdate = true;
            } else {
              paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
            }
            if( locInsWrite ) {
              String query = "";
              if( identityInsert ) {
                query = " SET IDENTITY_INSERT product ON; " + insertProductWithIdAndDateQuery( withlastUpdate );
              } else {
                query = insertProductWithIdAndDateQuery( withlastUpdate );
              } // if
              TSqlDbNamedFactory.write( sqlDbResource, query, paramList, "", false );
            } else {
              TSqlDbNamedFactory.write( sqlDbResource, updateProductWithDateQuery( withlastUpdate ), paramList, "", false );
            } // if
          } // if
          if( writeMode == WriteMode.NORMAL ) {
            paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
            paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
            TSqlDbNamedFactory.write( sqlDbResource, updateProductNowDateQuery(), paramList, "", false );
          } // if
        } // if
      } catch( UdrException e ) {
        e.printStackTrace();
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try
      //Update ID pakietu
      try {

        // PackageId must be present in the struct. A null PackageId clears the link instead of
        // leaving the old one in place.
        if( !udrStruct.getFieldIdentifierValue( "PackageId" ).isNull() ) {
          paramList = new ArrayList<>();
          paramList.add( TSqlDbNamedFactory.createParam( "PackageId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "PackageId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateProductPackageId(), paramList, "", false );
        } else {
          TSqlDbNamedFactory.write( sqlDbResource, updateNullProductPackageId(),
              TSqlDbNamedFactory.createOneIntIdParamList( "ProductId", udrStruct.getFieldIdentifierValue( "ProductId" ), factory ), "", false );
        } // if
      } catch( ESqlDbException e ) {
        // Package errors are wrapped in their own exception type. The outer catch then rolls back
        // and rethrows them as EDbControllerException.
        throw new EDbProductPackagesException( "Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e );
      } catch( UdrException e ) {
        throw new EDbProductPackagesException( "Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e );
      } // try
      // Definicje barcode
      boolean barcodeLastUpdate = true;
      try {
        paramList = new ArrayList<>();
        paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
        // All barcodes are deleted and reinserted on every write, so a product sent with an empty
        // Barcodes table ends up with none. "Barcodes" is read without a hasField check.
        TSqlDbNamedFactory.write( sqlDbResource, deleteBarcodeByProductIdQuery(), paramList, "", false );
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try
      try {
        UdrTable barcodesUdr = udrStruct.getFieldTableValue( "Barcodes" );
        for( int x = 0; x < barcodesUdr.getCount(); x++ ) {
          paramList = new ArrayList<>();
          UdrStruct barcodeUdr = (UdrStruct) barcodesUdr.getValue( x );
          // NormalizedCode takes precedence over Code when both are present.
          if( barcodeUdr.hasField( "NormalizedCode" ) ) {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "NormalizedCode" ) ) );
          } else {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "Code" ) ) );
          } // if
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          // Every barcode is first inserted as non-default. The default is set afterwards by the
          // DefaultBarcode update, which applies only if that code was among the inserted ones.
          paramList.add( TSqlDbNamedFactory.createParam( "IsDefault", 0 ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Multiplier", barcodeUdr.getFieldBigDecimalValue( "Multiplier" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "PriceLevel", barcodeUdr.getFieldIntegerValue( "PriceLevel" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductName", barcodeUdr.getFieldStringValue( "ProductName" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, insertBarcodeQuery( barcodeLastUpdate ), paramList, "", false );
        } // for
        // Definicje default barcode
        if( udrStruct.hasField( "DefaultBarcode" ) ) {
          paramList = new ArrayList<>();
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Code", udrStruct.getFieldStringValue( "DefaultBarcode" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateDefaultBarcodeQuery(), paramList, "", false );
        } // if
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try

      // Definicje kategorie
      try {
        paramList = new ArrayList<>();
        paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
        // Categories are cleared even when the struct has no "Categories" field, so omitting the
        // field removes every category link.
        TSqlDbNamedFactory.write( sqlDbResource, deleteProductCategoryValueQuery(), paramList, "", false );
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
      } // try
      if( udrStruct.hasField( "Categories" ) ) {
        try {
          UdrTable locTable = udrStruct.getFieldTableValue( "Categories" );
          for( int x = 0; x < locTable.getCount(); x++ ) {
            paramList = new ArrayList<>();
            UdrStruct lineStruct = (UdrStruct) locTable.getValue( x );

            // Only the first int of the CatVal identifier is used as CategoryValueId.
            paramList.add( TSqlDbNamedFactory.createParam( "CategoryValueId", factory.getIntTabFromId( lineStruct.getFieldIdentifierValue( "CatVal" ) )[0] ) );
            paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
            TSqlDbNamedFactory.write( sqlDbResource, insertProductCategoryValueeQuery(), paramList, "", false );
          } // for
        } catch( UdrException e ) {
          e.printStackTrace();
          throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.ProductWrite Categories " + e.getMessage(), e );
        } // try
      } // if


      // Koniec transakcji
      if( transaction ) {
        // The commit happens only after the product, package, barcode and category writes all
        // succeed. Any ESqlDbException raised before this point rolls back the whole unit when
        // this method owns the transaction.
        locCommitTransaction( sqlDbResource );
      } // if
      return udrStruct;
    } catch( EDbProductPackagesException e ) {
      e.printStackTrace();
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
    } catch( EDbNoneTransactionException e ) {
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
    } catch( ESqlDbException e ) {
      e.printStackTrace();
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e );
    } finally {
      // The resource is released on every exit path, including errors and the early return, but
      // only when the caller passed release.
      if( release ) {
        sqlDbResource.release();
      } // if
    } // try
  } // ProductWrite


/**
 * Zapisuje czas synchronizacji KK20 towaru (LastUpdateKk20Synch)
 * @param udrStruct
 * @param sqlDbResource
 * @param factory
 * @param release - czy zwolnić zasób po zapisie
 * @throws UdrException
 * @throws ESqlDbException
 */
  public static void productWriteKKSynchTime( UdrStruct udrStruct, ISqlDbResource sqlDbResource, IUdrIdFactory factory, boolean release ) throws UdrException, ESqlDbException {
    // The product's LastUpdate value is written into LastUpdateKk20Synch. No transaction is opened
    // here, and the statement runs on whatever transaction the resource already holds.
    try {
      String sql;
      sql = "Update Product set LastUpdateKk20Synch=:LastUpdate where ProductId=:ProductId";
      ArrayList paramList = new ArrayList<>();
      paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
      paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", udrStruct.getFieldDateValue( "LastUpdate" ) ) );
      TSqlDbNamedFactory.write( sqlDbResource, sql, paramList, "", false );
    } finally {
      if( release ) {
        sqlDbResource.release();
      } // if
    } // try
  } // productWriteKKSynchTime


/**
 * Metoda wykonuje zapis towaru z datą ostatniej aktualizacji pobraną z serwera.
 * @param udrStruct
 * @param sqlDbResource
 * @param description
 * @param identityInsert - nieużywany
 * @param factory
 * @param release - czy zwolnić zasób po zapisie
 * @param transaction - czy transakcja startować w tej metodzie
 * @return
 * @throws EDbNoneTransactionException
 * @throws EDbProductPackagesException
 * @throws EDbControllerException
 */
  public static UdrStruct productWriteWithLastUpdate( UdrStruct udrStruct, ISqlDbResource sqlDbResource,
      String description, boolean identityInsert, IUdrIdFactory factory,
      boolean release, boolean transaction
      ) throws EDbNoneTransactionException, EDbProductPackagesException, EDbControllerException {

    int newId = -1;

    ArrayList paramList = new ArrayList<>();
    try {
      if( transaction ) {
        // Rozpoczenie transakcji
        locStartTransaction( sqlDbResource );
      }
      try {
        UdrIdentifier DbProductId = udrStruct.getFieldIdentifierValue( "ProductId" );

        // The server clock, not the local one, stamps the row, so dates compare consistently
        // across clients. A null result aborts the write.
        IDateTime serverDate = TDbLibDate.getServerTime( sqlDbResource, false );
        if( serverDate==null ) {
          throw new ESqlDbException( "Błąd przy odczycie daty z serwera" );
        }
        // 150 ms is added to the server time before it is stored. For example, a server time of
        // 12:00:00.000 is stored as 12:00:00.150.
        serverDate.addMiliseconds( 150 );

        if( DbProductId.isNull() ) {
          paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", serverDate ) );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", serverDate ) );
          newId = TSqlDbNamedFactory.write( sqlDbResource, insertWithDateQuery(), paramList, description, false );

          // Przypisanie nowego ID
          TBasicUdrStruct newIdentifier = new TBasicUdrStruct();
          newIdentifier.addIdentifierValue( "ProductId", factory.createFromInt( newId ) );
          udrStruct = UdrFactory.combineUdrStruct( udrStruct, newIdentifier );
        } else {
          // Unlike productWrite, this method neither checks the producer counter nor writes
          // PackageId or categories. Only the product row and barcodes change.
          paramList = addParams( udrStruct, false, sqlDbResource, null, null, null, factory );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate", serverDate ) );
          paramList.add( TSqlDbNamedFactory.createParam( "LastUpdate2", serverDate ) );
          // On update, Creation is also set to the server date, so the original creation date is
          // replaced.
          paramList.add( TSqlDbNamedFactory.createParam( "Creation", serverDate ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateProductWithDateQuery( true ), paramList, "", false );
        } // if
      } catch( UdrException e ) {
        e.printStackTrace();
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
      } // try

      // Definicje barcode
      boolean barcodeLastUpdate = true;
      try {
        paramList = new ArrayList<>();
        paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
        TSqlDbNamedFactory.write( sqlDbResource, deleteBarcodeByProductIdQuery(), paramList, "", false );
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
      } // try
      try {
        UdrTable barcodesUdr = udrStruct.getFieldTableValue( "Barcodes" );
        for( int x = 0; x < barcodesUdr.getCount(); x++ ) {
          paramList = new ArrayList<>();
          UdrStruct barcodeUdr = (UdrStruct) barcodesUdr.getValue( x );
          if( barcodeUdr.hasField( "NormalizedCode" ) ) {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "NormalizedCode" ) ) );
          } else {
            paramList.add( TSqlDbNamedFactory.createParam( "Code", barcodeUdr.getFieldStringValue( "Code" ) ) );
          } // if
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "IsDefault", 0 ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Multiplier", barcodeUdr.getFieldBigDecimalValue( "Multiplier" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "PriceLevel", barcodeUdr.getFieldIntegerValue( "PriceLevel" ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "ProductName", barcodeUdr.getFieldStringValue( "ProductName" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, insertBarcodeQuery( barcodeLastUpdate ), paramList, "", false );
        } // for
        // Definicje default barcode
        if( udrStruct.hasField( "DefaultBarcode" ) ) {
          paramList = new ArrayList<>();
          paramList.add( TSqlDbNamedFactory.createParam( "ProductId", factory.getIntFromId( udrStruct.getFieldIdentifierValue( "ProductId" ) ) ) );
          paramList.add( TSqlDbNamedFactory.createParam( "Code", udrStruct.getFieldStringValue( "DefaultBarcode" ) ) );
          TSqlDbNamedFactory.write( sqlDbResource, updateDefaultBarcodeQuery(), paramList, "", false );
        } // if
      } catch( UdrException e ) {
        throw new ESqlDbException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
      } // try

      // Koniec transakcji
      if( transaction ) {
        // The commit runs only when this method started the transaction. Otherwise the caller
        // commits or rolls back.
        locCommitTransaction( sqlDbResource );
      } // if
    } catch( EDbNoneTransactionException e ) {
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
    } catch( ESqlDbException e ) {
      e.printStackTrace();
      if( transaction ) {
        locRollbackTransaction( sqlDbResource );
      } // if
      throw new EDbControllerException( "Błąd w funkcji TDbLibProduct.productWriteWithLastUpdate " + e.getMessage(), e );
    } finally {
      if( release ) {
        sqlDbResource.release();
      } // if
    } // try
    // This returns the struct merged with the new ProductId on insert, or the input struct on
    // update.
    return udrStruct;
  } // productWriteWithLastUpdate

}
