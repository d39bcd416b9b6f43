/*
 * Maps one row of the ReceiptPayment table onto named fields held in the inherited elements map,
 * with typed getters and setters for four integer key columns, four decimal amounts and a
 * description. Both constructors build the field map through updateStructure, and the accessors
 * then read and write it by column name. store writes the row through TSqlDbNamedFactory, either
 * as a plain insert or as an update-or-insert keyed on the four id columns, and clears the change
 * flag once the write succeeds.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72ReceiptPayment extends SqlDbTable implements java.lang.Cloneable  {
	
    /**
     * Key columns passed to prepareUpdateSql; they must match the columns tested by the select in
     * store, or the existence check and the update would look at different rows.
     */
    private String idFlds[] = new String[]{ "PaymentFormId", "CurrencyId", "PosId", "ReceiptId" };
    
    private String tableName = "ReceiptPayment";

	public Pos72ReceiptPayment() {
		// An empty TBasicUdrStruct is passed so that the same nine fields are registered as in the
		// other constructor.
		this.updateStructure( new TBasicUdrStruct() );
	}


    public Pos72ReceiptPayment( UdrStruct struct ) {
        this.updateStructure(struct);

    }
	
	public void setPaymentFormId( int value ) {
		this.setInteger("PaymentFormId", value);
	}

	public int getPaymentFormId() {
        return this.getInteger("PaymentFormId");
    }

	public void setCurrencyId( int value ) {
		this.setInteger("CurrencyId", value);
	}

	public int getCurrencyId() {
        return this.getInteger("CurrencyId");
    }

	public void setPosId( int value ) {
		this.setInteger("PosId", value);
	}

	public int getPosId() {
        return this.getInteger("PosId");
    }

	public void setReceiptId( int value ) {
		this.setInteger("ReceiptId", value);
	}

	public int getReceiptId() {
        return this.getInteger("ReceiptId");
    }

	public void setValue( INumber value ) {
		this.setDecimal("Value", value);	
	}

	public INumber getValue() {
        return this.getDecimal("Value");
    }

	public void setValueInCurrency( INumber value ) {
		this.setDecimal("ValueInCurrency", value);	
	}

	public INumber getValueInCurrency() {
        return this.getDecimal("ValueInCurrency");
    }

	public void setChange( INumber value ) {
		this.setDecimal("Change", value);	
	}

	public INumber getChange() {
        return this.getDecimal("Change");
    }

	public void setChangeInCurrency( INumber value ) {
		this.setDecimal("ChangeInCurrency", value);	
	}

	public INumber getChangeInCurrency() {
        return this.getDecimal("ChangeInCurrency");
    }

	public void setDescription( String value ) {
		this.setString("Description", value);	
	}

	public String getDescription() {
        return this.getString("Description");
    }
	
    /**
     * Replaces the whole field map, so any values set before the call are lost. Each put call
     * registers one column and takes its value from struct, and the change flag is then raised so
     * the newly built row counts as modified.
     */
    private void updateStructure( UdrStruct struct ){
        this.elements = new HashMap<>();
        this.putInteger( "PaymentFormId", struct );
        this.putInteger( "CurrencyId", struct );
        this.putInteger( "PosId", struct );
        this.putInteger( "ReceiptId", struct );
        this.putDecimal( "Value", struct );
        this.putDecimal( "ValueInCurrency", struct );
        this.putDecimal( "Change", struct );
        this.putDecimal( "ChangeInCurrency", struct );
        this.putString( "Description", struct );
        super.setChangeFlag();
    }

    
    /**
     * When generateIdentifier is true, a select on the four key columns decides between update and
     * insert; when it is false, an insert is always issued. If doRelease is true, conn is released
     * in the finally block whether the write succeeds or throws.
     */
    public void store( boolean generateIdentifier, ISqlDbResource conn, boolean doRelease ) throws ESqlDbException {
        try{
            if( generateIdentifier) {
                // The same parameter list is used for the select here and the update below, so it
                // has to supply the :d-prefixed key names the select refers to.
                ArrayList prms = this.prepareParams( true );
                String sql = "select PaymentFormId from " + tableName 
                		+ " where PaymentFormId = :dPaymentFormId and CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId"; 
                // A null result means no row has this key, which leads to the insert branch.
                boolean recordExists = TSqlDbNamedFactory.readStructOrNullWithRowConv( conn, sql, prms, null, false) != null;

                if( recordExists ){

                    sql = this.prepareUpdateSql(true, tableName, idFlds, new String[]{} );

                    TSqlDbNamedFactory.write( conn, sql, prms, "", false);
                }
                else {
                    String insertSql = this.prepareInsertSql(tableName, new String[]{} );
                    TSqlDbNamedFactory.write( conn, insertSql, this.prepareParams( false ), "", false);
                }
            } else {
                String insertSql = this.prepareInsertSql( tableName, new String[]{} );
                TSqlDbNamedFactory.write( conn, insertSql, this.prepareParams( false ), "", false);
            }

            // Reached only if the write did not throw, so a failed store leaves the change flag
            // set.
            super.clearChangeFlag();
        }
        finally{
            if( doRelease )conn.release();
        }
    }
    
	@Override
	public Object clone() {
		// The new instance gets its own freshly built field map, which copyTo then fills from this
		// object's fields.
		Pos72ReceiptPayment p = new Pos72ReceiptPayment();
		super.copyTo( p.elements );
		return p;
	}

}
