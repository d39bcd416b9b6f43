/*
 * Holds one ReceiptCurrency row, keyed by CurrencyId, PosId and ReceiptId, with the rate and two
 * totals as decimals, in SqlDbTable's elements map. store writes the row through named-parameter
 * SQL run by TSqlDbNamedFactory. It either updates an existing row or inserts a new one, then
 * clears the change flag. clone copies the elements into a new instance.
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

public class Pos72ReceiptCurrency extends SqlDbTable implements Cloneable
{

	/**
	 * Key columns passed to prepareUpdateSql; the existence check in store binds them as
	 * :dCurrencyId, :dPosId and :dReceiptId.
	 */
	private String[] idFlds =
	{
		"CurrencyId",
		"PosId",
		"ReceiptId"
	};
	private String tableName = "ReceiptCurrency";

	public Pos72ReceiptCurrency()
	{
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72ReceiptCurrency(UdrStruct udr)
	{
		updateStructure(udr);
	}

	public void setCurrencyId(int currencyId)
	{
		setInteger("CurrencyId", currencyId);
	}

	/**
	 * The integer getters return int, so the stored Integer is unboxed on return.
	 */
	public int getCurrencyId()
	{
		return getInteger("CurrencyId");
	}

	public void setPosId(int posId)
	{
		setInteger("PosId", posId);
	}

	public int getPosId()
	{
		return getInteger("PosId");
	}

	public void setReceiptId(int receiptId)
	{
		setInteger("ReceiptId", receiptId);
	}

	public int getReceiptId()
	{
		return getInteger("ReceiptId");
	}

	public void setCurrencyRrate(INumber currencyRate)
	{
		setDecimal("CurrencyRate", currencyRate);
	}

	public INumber getCurrencyRate()
	{
		return getDecimal("CurrencyRate");
	}

	public void setTotal(INumber total)
	{
		setDecimal("Total", total);
	}

	public INumber getTotal()
	{
		return getDecimal("Total");
	}

	public void setTotalInCurrency(INumber totalInCurrency)
	{
		setDecimal("TotalInCurrency", totalInCurrency);
	}

	public INumber getTotalInCurrency()
	{
		return getDecimal("TotalInCurrency");
	}

	public void store(boolean update, ISqlDbResource resource, boolean doClose) throws ESqlDbException
	{
		try
		{
			// With update true, a select on the three key columns decides: a row found leads to an
			// update, and no row leads to an insert. With update false the row is inserted without
			// any check.
			if (update)
			{
				// Parameters built with true serve both the select and the update; the insert
				// branch rebuilds them with false.
				ArrayList<Object> params = prepareParams(true);
				String sql = "select CurrencyId from " + tableName + " where CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId";
				boolean exists = false;
				UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
				if (dataStruct != null)
				{
					exists = true;
				}
				if (exists)
				{
					// update record
					sql = prepareUpdateSql(true, tableName, idFlds, new String[]
					{

					});
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				} else
				{
					// insert new record
					sql = prepareInsertSql(tableName, new String[]
					{

					});
					params = prepareParams(false);
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				}
			} else
			{
				// insert new record always
				String sql = prepareInsertSql(tableName, new String[]
				{

				});
				ArrayList<Object> params = prepareParams(false);
				TSqlDbNamedFactory.write(resource, sql, params, "", false);
			}
			// Reached only when the write did not throw, so after a failure the change flag stays
			// set.
			clearChangeFlag();
		} finally
		{
			// The finally block releases the resource whenever doClose is true, whether or not the
			// write succeeded.
			if (doClose)
				resource.release();
		}
	}

	private void updateStructure(UdrStruct udr)
	{
		// Replaces elements with a new map holding the six columns, then marks the object as
		// changed.
		elements = new HashMap<>();
		putInteger("CurrencyId", udr);
		putInteger("PosId", udr);
		putInteger("ReceiptId", udr);
		putDecimal("CurrencyRate", udr);
		putDecimal("Total", udr);
		putDecimal("TotalInCurrency", udr);
		super.setChangeFlag();
	}

	@Override
	public Object clone()
	{
		// The copy starts from the no-argument constructor; copyTo then fills its new map with
		// this object's elements.
		Pos72ReceiptCurrency pos72ReceiptCurrency = new Pos72ReceiptCurrency();
		super.copyTo(pos72ReceiptCurrency.elements);
		return pos72ReceiptCurrency;
	}

}
