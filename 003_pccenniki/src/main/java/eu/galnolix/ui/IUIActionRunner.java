package eu.galnolix.ui;

import java.io.Serializable;

/**
 * Wykonuje kod akcji (w tle, z komunikatem postępu), a następnie kod odświeżenia interfejsu.
 */
public interface IUIActionRunner extends Serializable {

	interface IUIActionCode extends Serializable {
		void runCode(IUIActionRunner runner) throws Exception;
	}

	void setActionCode(IUIActionCode code);

	void setRefreshUICode(IUIActionCode code);

	void setInitialProgressMssg(String mssg);

	void setProgressMssg(String mssg);

	void setInterruptible(boolean interruptible);

	boolean isInterrupted();

	void execute();
}
