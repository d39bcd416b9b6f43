/*
 * Builds exchange objects in three ways: from a type with its data, from a serialised struct, or
 * empty with the unsupported type.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TDePosPcm72ObjectFactory {
    public static IDePosPcm72Object createObjectForPcm( final IDePosPcm72Object.TDePosPcm72ObjectType type, final UdrStruct pcm72Data ){
        return new TDePosPcm72Object( type, pcm72Data );
    }
    public static IDePosPcm72Object createObjectForPos( final UdrStruct posData ) throws UdrException{
        return new TDePosPcm72Object( posData );
    }
    public static IDePosPcm72Object createNullObject(){
        return new TDePosPcm72Object();
    }
}
