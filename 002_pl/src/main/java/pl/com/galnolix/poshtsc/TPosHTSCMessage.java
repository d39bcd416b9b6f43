/*
 * Wraps one JSON object as a protocol message tagged with a DATA_TYPE. A message is built from a
 * type, which writes request_type and request_id; or parsed from received JSON, where the type
 * comes back from request_id; or left empty. The put methods write plain values, or serialized
 * products, bags, receipts and payments, under fixed fields. The get methods read values back and
 * return defaults instead of throwing. toString gives the indented JSON text.
 */
package pl.com.galnolix.poshtsc;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCPayment;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCProduct;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCReceipt;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_TYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.MESSAGE_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.TRANSACTION_FIELD;

public class TPosHTSCMessage {

	private final JSONObject data;
	private final DATA_TYPE  type;
	
	public TPosHTSCMessage(DATA_TYPE type) {
		
		data = new JSONObject();
		data.put(DATA_FIELD.request_type.toString(), type.toString());
		data.put(DATA_FIELD.request_id.toString(), type.getValue());

		this.type = type;

	}

	public TPosHTSCMessage(JSONObject message) {

		data = message;
		// getInt throws when request_id is absent or not numeric, so a received message without it
		// fails here rather than later.
		type = DATA_TYPE.valueOf(data.getInt(DATA_FIELD.request_id.toString()));

	}

	public TPosHTSCMessage() {
		data = new JSONObject();
		type = DATA_TYPE.EMPTY;
	}

	public DATA_TYPE getType() {
		return type;
	}

	public JSONObject getData() {
		return data;
	}
	
	public void putData(DATA_FIELD field, String values) {
		data.put(field.toString(), values);
	}

	public void putData(DATA_FIELD field, int values) {
		data.put(field.toString(), values);
	}

	public void putData(DATA_FIELD field, boolean values) {
		data.put(field.toString(), values);
	}
	
	/**
	 * Any lookup failure, such as a missing field, gives "" so callers never see an exception.
	 */
	public String getDataString(DATA_FIELD field) {
		try 
		{
			return data.getString(field.toString());
		}
		catch(Exception e) 
		{
		} 
		
		return "";
	}
	
	/**
	 * The fallback is -1, so a stored -1 cannot be told apart from a missing field.
	 */
	public int getDataInt(DATA_FIELD field) {
		try 
		{
			return data.getInt(field.toString());
		}
		catch(Exception e) 
		{
		} 
		
		return -1;
	}

	/**
	 * The field may hold a nested object or a string of JSON text. For example, both
	 * {"f":{"k":true}} and {"f":"{\"k\":true}"} give true for key k. The result is false when both
	 * forms fail.
	 */
	public boolean getDataBool(DATA_FIELD field, Object value) {
		
		try 
		{
			return (data.getJSONObject(field.toString()).getBoolean(value.toString()));
		}
		catch(Exception e) 
		{
			try {
				
				return new JSONObject((data.getString(field.toString()))).getBoolean(value.toString());

			}
			catch(Exception e1) 
			{
			} 
		} 
										
		return false;
	}

	public String getDataString(DATA_FIELD field, Object value) {

		try 
		{
			return (data.getJSONObject(field.toString()).getString(value.toString()));
		}
		catch(Exception e) 
		{
			try 
			{
				return new JSONObject(data.getString(field.toString())).getString(value.toString());
			}
			catch(Exception e1) 
			{
			} 
		}

		return "";
		
	}

	/**
	 * Unlike getDataInt(field), the fallback here is 0, not -1.
	 */
	public int getDataInt(DATA_FIELD field, Object value) {

		try 
		{
			return (data.getJSONObject(field.toString()).getInt(value.toString()));
		}
		catch(Exception e) 
		{
			try 
			{
				return new JSONObject((data.getString(field.toString()))).getInt(value.toString());
			}
			catch(Exception e1) 
			{
			} 
		}

		return 0;
		
	}

	/**
	 * The existing message object is merged into, or a new one is made when it is absent or not an
	 * object. The put on the last line stores that new object.
	 */
	public void putMessage(MESSAGE_FIELD field, Object value) {
		
		JSONObject message;

		try 
		{
			message = data.getJSONObject(DATA_FIELD.message.toString());
		} 
		catch (Exception e) 
		{
			message = new JSONObject();
		}
		
		message.put(field.toString(), value);
		data.put(DATA_FIELD.message.toString(), message);

	}
	
	/**
	 * The data field is shared by this method, putProducts, putBags and putPayment, so the last
	 * one called wins.
	 */
	public void putData(HTSCProduct product) {

		JSONObject obj = TPosHTSCJsonObjects.getJsonTransactionItem(product);
		data.put(DATA_FIELD.data.toString(), obj);

	}
	
	/**
	 * Products use getJsonProduct here, while putData and putBags use the transaction-item form.
	 */
	public void putProducts(HTSCProduct... products) {

		JSONArray arr = new JSONArray();
		for (HTSCProduct product : products) {
			JSONObject obj = TPosHTSCJsonObjects.getJsonProduct(product);
			arr.put(obj);
		}
		
		data.put(DATA_FIELD.data.toString(), arr);

	}
	
	/**
	 * Keys are 1-based by position, and a null slot keeps its key with a JSON null. For example,
	 * putBags(a, null) gives {"bag1":{...},"bag2":null}.
	 */
	public void putBags(HTSCProduct... bags) {

		JSONObject arr = new JSONObject();
		for (int i=0; i<bags.length; i++) {
			if(bags[i] != null)
			{
				JSONObject obj = TPosHTSCJsonObjects.getJsonTransactionItem(bags[i]);
				arr.put("bag"+(i+1), obj);
			}
			else
			{
				arr.put("bag"+(i+1), JSONObject.NULL);
			}
		}
		
		data.put(DATA_FIELD.data.toString(), arr);

	}

	/**
	 * Only the fields the receipt has are written. An id of -1 and null objects count as absent
	 * and are omitted.
	 */
	public void putTransactionData(HTSCReceipt receipt) {
		
		JSONObject obj = new JSONObject();

		if(receipt.getId() != -1)
			obj.put(TRANSACTION_FIELD.id.toString(), receipt.getId());

		if(receipt.getState() != null)
			obj.put(TRANSACTION_FIELD.state.toString(), receipt.getState().toString());

		if(receipt.getLoyaltyCard() != null)
			obj.put(TRANSACTION_FIELD.loyalty_card.toString(), receipt.getLoyaltyCard());

		if(receipt.getTotalAmount() != null)
			obj.put(TRANSACTION_FIELD.total_amount.toString(), TPosHTSCJsonObjects.parseNumber(receipt.getTotalAmount()));

		if(receipt.getBalanceDue() != null)
			obj.put(TRANSACTION_FIELD.balance_due.toString(), TPosHTSCJsonObjects.parseNumber(receipt.getBalanceDue()));

		if(receipt.getChangeDue() != null)
			obj.put(TRANSACTION_FIELD.change_due.toString(), TPosHTSCJsonObjects.parseNumber(receipt.getChangeDue()));

		if(receipt.getDiscount() != null)
			obj.put(TRANSACTION_FIELD.discount.toString(), TPosHTSCJsonObjects.parseNumber(receipt.getDiscount()));

		if(receipt.getTransactionItems() != null)
		{
			JSONArray arr = new JSONArray();
			for(HTSCProduct product: receipt.getTransactionItems())
			{
				JSONObject jsonObj = TPosHTSCJsonObjects.getJsonTransactionItem(product);
				arr.put(jsonObj);
			}
			obj.put(TRANSACTION_FIELD.transaction_items.toString(), arr);
		}

		if(receipt.getTransactionPayments() != null)
		{
			JSONArray arr = new JSONArray();
			for(HTSCPayment payment: receipt.getTransactionPayments())
			{
				JSONObject jsonObj = TPosHTSCJsonObjects.getJsonTransactionPayment(payment);
				arr.put(jsonObj);
			}
			obj.put(TRANSACTION_FIELD.transaction_payments.toString(), arr);
		}

		data.put(DATA_FIELD.transaction_data.toString(), obj);

	}

	public void putPayment(HTSCPayment payment) {

		JSONObject obj = TPosHTSCJsonObjects.getJsonTransactionPayment(payment);
		data.put(DATA_FIELD.data.toString(), obj);

	}

	/**
	 * JSONObject.put with a null value removes the key, so NULL keeps it as an explicit JSON null.
	 */
	public Object getValue(Object value) {
		
		if(value != null)
			return value;
		
		return JSONObject.NULL;
	}

	@Override
	public String toString() {
		// Indent factor 2 gives readable multi-line output.
		return data.toString(2);
	}

}
