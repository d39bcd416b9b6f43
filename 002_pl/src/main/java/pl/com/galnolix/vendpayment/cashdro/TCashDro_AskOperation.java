/*
 * Carries one operation id for an ASK_OPERATION request and renders it, together with the client's
 * name and password, as the query text that runOperation appends.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_AskOperation extends TCashDroClient.ACashDroOperation {
    
    private String operationId;

    TCashDro_AskOperation(ICashDroClient client, String posId, String operationId) {
        super(client,ECashDroOperationType.ASK_OPERATION,posId);
        this.operationId=operationId;
    }

    @Override
    String getParams() {
        StringBuilder basicUrl = new StringBuilder();

        basicUrl.append(String.format("name=%s", client.getName()));
        basicUrl.append("&");
        basicUrl.append(String.format("password=%s", client.getPassword()));
        basicUrl.append("&");
        basicUrl.append(String.format("operationId=%s", operationId));
        
        return basicUrl.toString();
    }
    
    /**
     * Letters for an operation's state; TCashDroClientTest's scripted replies use Q, E and F in
     * their state field.
     */
    enum EAskOperationStatus {I, Q, E, F};
}
