/*
 * Holds one immutable sale line: item identifier, description, quantity, weight, extended price,
 * department number, age restriction and void flag. Values are stored as passed, with INumber
 * objects kept by reference. TFactoryPosbc.createItemLine always passes "1" as the department, so
 * lines built there all report department "1".
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.IItemLine;
import pl.com.galnolix.utilities.numbers.INumber;

final class TItemLine implements IItemLine
{
   private final String departmentNumber;
   private final String description;
   private final INumber extendedPrice;
   private final String itemIdentifier;
   private final INumber quantity;
   private final int restrictedAge;
   private final boolean voidFlag;
   private final INumber weight;
   
   /**
    * departmentNumber sits between extendedPrice and restrictedAge, and quantity, weight and
    * extendedPrice share the INumber type, so a swap among them still compiles.
    */
   TItemLine(
           String itemIdentifier,
           String description,
           INumber quantity,
           INumber weight,
           INumber extendedPrice,
           String departmentNumber,
           int restrictedAge,
           boolean voidFlag
   ){
       this.departmentNumber = departmentNumber;
       this.description = description;
       this.extendedPrice = extendedPrice;
       this.itemIdentifier = itemIdentifier;
       this.quantity = quantity;
       this.restrictedAge = restrictedAge;
       this.voidFlag = voidFlag;
       this.weight = weight;
   }

    @Override
	public String getDepartmentNumber()
    {
        return departmentNumber;
    }

    @Override
	public String getDescription()
    {
        return description;
    }

    @Override
	public INumber getExtendedPrice()
    {
        return extendedPrice;
    }

    @Override
	public String getItemIdentifier()
    {
        return itemIdentifier;
    }

    @Override
	public INumber getQuantity()
    {
        return quantity;
    }

    @Override
	public int getRestrictedAge()
    {
        return restrictedAge;
    }

    @Override
	public boolean getVoidFlag()
    {
        return voidFlag;
    }

    @Override
	public INumber getWeight()
    {
        return weight;
    }
}
