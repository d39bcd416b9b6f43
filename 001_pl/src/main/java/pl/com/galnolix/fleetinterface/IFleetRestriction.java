/*
 * Restriction set named by a level string, as IFleetDb.resGetRestrictionByLevel looks it up,
 * holding a discount type and value for each product group.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetRestriction {

	String getLevel();

	public interface IFleetRestrictionGroup {
		
		String getGroupId();
		String getGroupCKU();
		String getGroupName();
		EDiscountType getDiscountType();
		
		public enum EDiscountType {
			Percent,
			Value,
			PercentAdd,
			ValueAdd,
			SpotValueAdd,
			SpotPercentAdd,
			FixedPrice,
			None
		}
		
		INumber getDiscountValue();
	}

	IFleetRestrictionGroup[] getGroups();
}
