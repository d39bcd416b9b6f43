/*
 * A ProgressListener whose every callback does nothing, so code that requires a listener can run
 * an operation without reporting messages, stages or progress anywhere.
 */
package pl.com.galnolix.progress;

public class TEmptyProgressListener implements ProgressListener {

	@Override
	public void addMessage(MessageListener.ProgressMessageLevel level, String desc) {
		
	}

	@Override
	public void setOperationStageDescription(String stageDescription) {
		
	}

	@Override
	public void setOperationProgress(ProgressValueType type, int value) {
		
	}

	@Override
	public void setOperationMainDescription(String mainDescription) {
		
	}

	@Override
	public void releaseWithError(String message) {
		
	}

	@Override
	public void release() {
		
	}

}
