/*
 * Models an ACKNOWLEDGE_OPERATION_ID request for one operation id and turns that id plus the
 * client's credentials into the query text that runOperation appends.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_AcknowledgeOperationId extends TCashDroClient.ACashDroOperation {
    
    private String operationId;

    TCashDro_AcknowledgeOperationId(ICashDroClient client, String posId, String operationId) {
        super(client, ECashDroOperationType.ACKNOWLEDGE_OPERATION_ID, posId);
        this.client = client;
        this.operationId = operationId;
    }

    @Override
    String getParams() {
        // Produces name=<name>&password=<password>&operationId=<id>, reading the client's getters
        // on every call.
        StringBuilder basicUrl = new StringBuilder();

        basicUrl.append(String.format("name=%s", client.getName()));
        basicUrl.append("&");
        basicUrl.append(String.format("password=%s", client.getPassword()));
        basicUrl.append("&");
        basicUrl.append(String.format("operationId=%s", operationId));
        
        return basicUrl.toString();
    }
    
}
