/*
 * Holds one exchange object between the two systems: a data struct for each side plus the kind of
 * operation. asUdr() writes the same three keys that the struct-taking constructor reads, so an
 * object can be serialised and rebuilt.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TDePosPcm72Object implements IDePosPcm72Object {

    private UdrStruct pcm72Data= new TBasicUdrStruct();
    private UdrStruct posData= new TBasicUdrStruct();
    /**
     * Stays UnsupportedOperation when the no-argument constructor is used or when the stored type
     * name matches no constant.
     */
    private TDePosPcm72ObjectType type= TDePosPcm72ObjectType.UnsupportedOperation;
    
    public TDePosPcm72Object(){
    }
    
    public TDePosPcm72Object( final TDePosPcm72ObjectType type, final UdrStruct pcm72Data ) {
        this.pcm72Data= pcm72Data;
        this.type= type;
    }

    public TDePosPcm72Object( final UdrStruct pos ) throws UdrException{
        this.pcm72Data= pos.getFieldStructValue("pcm72Data");
        this.posData= pos.getFieldStructValue("posData");
        String str= pos.getFieldStringValue("PosPcm72ObjectType");
        for( IDePosPcm72Object.TDePosPcm72ObjectType typ: TDePosPcm72ObjectType.values() ){
            // The type name is matched case-insensitively against the enum constant names, and the
            // first match is used.
            if( str.compareToIgnoreCase(typ.name())==0 ){
                this.type=typ;
                break;
            }
        }
    }

    @Override
    public UdrStruct asUdr(){
        TBasicUdrStruct struct= new TBasicUdrStruct();
        struct.addStructValue("pcm72Data", this.pcm72Data );
        struct.addStructValue("posData", this.posData );
        struct.addStringValue("PosPcm72ObjectType",this.type.name());
        return struct;
    }
    /**
     * Replaces the data with a new empty struct rather than clearing the existing one, so earlier
     * references keep the old data.
     */
    public void cleanPcm72Data(){
        this.pcm72Data= new TBasicUdrStruct();
    }
    @Override
    public IDePosPcm72Object.TDePosPcm72ObjectType getObjectType() {
        return this.type;
    }
    @Override
    public UdrStruct getPcm72Data() {
        return this.pcm72Data;
    }
    @Override
    public UdrStruct getPosData() {
        return this.posData;
    }
    
    public void setPosData( final UdrStruct posData ){
        this.posData= posData;
    }
}
