package pl.com.galnolix.labelscale;

/**
 * Interface do komunikacji dla zmian stanów.
 */
public interface ILabelScaleStateListener {

    /**
     * Called with the new state each time the controller's state changes.
     */
    public void notifyScaleControllerStateChanged(ILabelScaleController.EState controllerState);
}
