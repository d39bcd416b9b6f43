/*
 * Pairs one device with a local id and a class name, all set once in the constructor; device
 * panels get it from the editor and pass it back on removal.
 */
package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.IConfigurableDeviceBase;

class LocalConfigDevice<D extends IConfigurableDeviceBase> {

		private D device=null;
		private int localId=0;
		private String className=null;
		
		LocalConfigDevice(int localId, D device, String className) {
			super();
			this.localId = localId;
			this.device = device;
			this.className = className;
		}

		D getDevice() {
			return device;
		}
		int getLocalId() {
			return localId;
		}
		String getClassName() {
			return className;
		}
		
	}
