package pl.com.galnolix.fiscalprinter;

//Atrapa sekcji krytycznej - zawsze pozwala wejsc, niczego nie blokuje.
public class TCriticalSectionSpoof implements ICriticalSection {

    @Override
    public boolean takeoverCriticalSection() {
        // Every caller enters at once, so any number of threads can be inside together.
        return true;
    }

    @Override
    public void leaveCriticalSection() {
    }
    
}
