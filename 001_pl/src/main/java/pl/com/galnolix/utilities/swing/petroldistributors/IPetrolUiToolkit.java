package pl.com.galnolix.utilities.swing.petroldistributors;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPetrolUiToolkit extends IUiToolkitBase {

    static public enum PetrolControlledOperations {
        FreeDispenser, ForceUnlockDispenser, ForceLockReadyDispenser, ForceLockWorkingDispenser, ChangeDayNightMode, PricesProgramming;
    }

    /**
     * aArgument qualifies the checked operation. Its meaning depends on the operation.
     */
    public boolean isPetrolOperationAllowed(PetrolControlledOperations aOperation, String aArgument);

    /**
     * Wyświetla okno dialogowe wprowadzenia wartości numerycznej, umożliwiające zmianę wartości do której wskazuje parametr aOriginalValue
     *
     * @param aCaption String - napis w nagłówku okna dialogowego
     * @param aEnvelope String - opis pola wprowadzenia wartości numerycznej
     * @param aOriginalValue extends INumber - wartość oryginalna
     * @param aMaxInts int - maksymalna ilość cyfr przed przecinkiem dziesiętnym
     * @param aMaxDecs int- maksymalna ilość cyfr po przecinkiem dziesiętnym
     * @param aEnableNegative boolean - czy mimo braku przecinka dziesiętnego można zmieniać znak argumentu wejściowego
     */
    public INumber petrolShowNumValueDialog(String aCaption, String aEnvelope, INumber aOriginalValue, int aMaxInts, int aMaxDecs, boolean aEnableNegative);

    /**
     * Sound cues for the start and end of a tank operation.
     */
    static public enum SoundType {
        st_PetrolTankStart, st_PetrolTankEnd;
    }

    public void petrolPlaySound(SoundType aSound);
}
