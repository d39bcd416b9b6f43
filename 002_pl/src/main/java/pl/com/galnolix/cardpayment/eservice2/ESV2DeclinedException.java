/*
 * Checked exception that keeps a TRespTrEnd response and takes its message from the description of
 * that response's transactionResult.
 */
package pl.com.galnolix.cardpayment.eservice2;

class ESV2DeclinedException extends Exception {
    private static final long serialVersionUID = 1L;
    private final TRespTrEnd trResp;

    ESV2DeclinedException(TRespTrEnd trResp) {
        super(trResp.transactionResult.getDescription());
        this.trResp = trResp;
    }

    TRespTrEnd getRespTrEnd(){
        return trResp;
    }
}
