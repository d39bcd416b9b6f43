package eu.galnolix.pcmdb;

public class TAbstractPCMDbChangeHandler {
}
