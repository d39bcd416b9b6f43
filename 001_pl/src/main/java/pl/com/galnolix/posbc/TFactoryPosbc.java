package pl.com.galnolix.posbc;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.posbc.IPOSApplication.ETenderType;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.EAuthorityLevel;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ERequestType;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ICallbackDataField;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ICallbackDataField.ECallbackDataFieldType;
import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus;
import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus.EEventStatusType;
import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus.EOtherStatus;
import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus.EPrinterStatus;
import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus.ESeverity;
import pl.com.galnolix.posbc.IPOSApplication.IItemLine;
import pl.com.galnolix.posbc.IPOSApplication.IItemTender;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * <h3>Fabryka obiektów Posbc</h3>
 */
public final class TFactoryPosbc
{
    /**
     * Tworzy aplikacje Posbc
     * @param journal rejestr do logowania
     * @param application skojarzonz aplikacja pos
     * @param sokPort port Posbc do komunikacji z dysplejem typu SOK
     * @return instancja aplikaji
     */
    static public IPosbcEngine createPosbc(IEventJournal journal, IPOSApplication application, int sokPort) 
    {
        // Each call creates a new engine; nothing is cached or shared.
        return new TPosbcEngine(journal, application, sokPort);
    }

    /**
     * Tworzy status drukrki
     * @param printerStatus status drukokarki
     * @param severity stan opróbledzenia
     * @param message komunikat
     * @return nowy status drukarki   
     */
    static public IEventPosbcStatus createPrinterStatus(
            EPrinterStatus printerStatus,
            ESeverity severity,
            String message
    ){
        // The type is always PrinterStatus and otherStatus is always null.
        return new TEventPosbcStatus(
                EEventStatusType.PrinterStatus, 
                printerStatus, 
                null, 
                severity, 
                message);
    }
    
    /**
     * Tworzy status innych urządzeń peryferyjnych
     * @param type typ statusu urządzenia peryferyjnego
     * @param otherStatus typ urządzenia peryferyjnego
     * @param severity stan uprzykrzenia
     * @param message komunikat
     * @return nowy status urzadzenia peryferyjnego
     */
    static public IEventPosbcStatus createOtherStatus(
            EEventStatusType type,
            EOtherStatus otherStatus,
            ESeverity severity,
            String message
    ){
        // The caller chooses the type; printerStatus is always null. Nothing checks that the type
        // fits otherStatus.
        return new TEventPosbcStatus(
                type,
                null,
                otherStatus, 
                severity, 
                message
        );   
    }

    /**
     * Tworzy opcje wyboru dla ICallbackDataField
     * @param defaultSelection jest wartością domuślną
     * @param selectionDescription opis opcji wyboru
     * @param selectionKey klucz opcji wyboru
     * @return nową opcję wyboru
     * @see ICallbackDataField
     */
    static public ICallbackDataField.ICallbackUserSelection createCallbackUserSelection(boolean defaultSelection, String selectionDescription, int selectionKey)
    {
        // Only place outside the package where selections are created, because the class is
        // package-private.
        return new TCallbackUserSelection(defaultSelection, selectionDescription, selectionKey);
    }
    
    /**
     * Tworzy ICallbackDataField
     * @param dataType rodzaj pola danych
     * @param fieldID identyfikator pola danych
     * @param label etykieta pola danych
     * @param defaultValue wartość domyślna pola danych
     * @param userSelections opcje wyboru pola danych
     * @param minLength minimalna długość pola danych
     * @param maxLength maksymalna długość pola danych
     * @param required pole danych jest wymagane
     * @param secure pole może zawierać informacje poufne
     * @return nowe pola danych
     * @see ECallbackDataFieldType
     */
    static public ICallbackDataField createCallbackDataField(
            ECallbackDataFieldType dataType,
            int fieldID,
            String label,
            String defaultValue,
            ICallbackDataField.ICallbackUserSelection[] userSelections,
            int minLength,
            int maxLength,
            boolean required,
            boolean secure
            )
    {
        // No checks are made: minLength may exceed maxLength, and a null selections array is
        // accepted here but makes toXML fail later.
        return new TCallbackDataField(dataType, 
                fieldID, 
                label, 
                defaultValue, 
                userSelections, 
                minLength, 
                maxLength, 
                required, 
                secure);
    }

    /**
     * Tworzy ICallbackRequest
     * @return nowe żądanie Callback
     */
    static public ICallbackRequest createCallbackRequest(
            boolean canCancel, 
            EAuthorityLevel authorityLevel, 
            String title, 
            String prompt, 
            String headerExtension, 
            ICallbackDataField[] dataFieldList, 
            ERequestType requestType, 
            int id, 
            int requestID)
    {
        // Arguments are passed in the same order as the constructor. The constructor stores both
        // id and requestID, and toXML writes them as separate elements.
        return new TCallbackRequest(
                canCancel, 
                authorityLevel, 
                title,
                prompt,
                headerExtension,
                dataFieldList,
                requestType,
                id,
                requestID
        );
    }

    /**
     * Tworzy IItemLine 
     * @return nowa linia sprzedaży
     */
    static public IItemLine createItemLine(
            String itemIdentifier,
            String description,
            INumber quantity,
            INumber weight, 
            INumber extendedPrice,
            int restrictedAge,
            boolean voidFlag)
    {
        // The department number is always "1"; this factory has no parameter for setting it.
        return new TItemLine(
                itemIdentifier, 
                description, 
                quantity,
                weight,
                extendedPrice,
                "1",
                restrictedAge,
                voidFlag
        );
    }

    /**
     * Tworzy IItemTender
     * @return nowa płatność
     */
    static public IItemTender createItemTender(
            INumber amount,
            boolean balanceDueSatisfied,
            INumber change,
            String description,
            ETenderType type,
            boolean voidFlag)
    {
        // TItemTender may replace the change given here, depending on the tender type and the void
        // flag.
        return new TItemTender(
                amount, 
                balanceDueSatisfied, 
                change, 
                description, 
                type, 
                voidFlag);
    }
}
