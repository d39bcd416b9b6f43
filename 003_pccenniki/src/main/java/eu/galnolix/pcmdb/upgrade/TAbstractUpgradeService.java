package eu.galnolix.pcmdb.upgrade;

public class TAbstractUpgradeService {
}
