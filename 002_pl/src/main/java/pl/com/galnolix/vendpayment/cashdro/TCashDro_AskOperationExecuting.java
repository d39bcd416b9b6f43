/*
 * Asks which operation is executing. Its query holds only the client's name and password, with no
 * operation id, unlike the acknowledge and ask requests.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_AskOperationExecuting extends TCashDroClient.ACashDroOperation {
    
    TCashDro_AskOperationExecuting(ICashDroClient client,String posid) {
        super(client,ECashDroOperationType.ASK_OPERATION_EXECUTING,posid);
    }
    
    @Override
    String getParams() {
        StringBuilder basicUrl = new StringBuilder();
        basicUrl.append(String.format("name=%s", client.getName()));
        basicUrl.append("&");
        basicUrl.append(String.format("password=%s", client.getPassword()));
        
        return basicUrl.toString();
    }
    
    
}
