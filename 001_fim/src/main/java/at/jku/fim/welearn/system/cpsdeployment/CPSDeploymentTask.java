/*
 * Holds the state of one deployment job: the zip file, target path, target name and replace flag
 * given at construction, then progress (current step, percentage, started and finished flags,
 * final name) and the lists of completed steps and error messages. Each call to setCurrentStep
 * moves the step it replaces into stepsDone, so the history builds up in the order the steps were
 * set. The step and error lists are returned as the live lists, not copies.
 */
package at.jku.fim.welearn.system.cpsdeployment;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CPSDeploymentTask {

	private String currentStep;
	private File zipFile;
	private String targetSystemPath;
	private String targetName;
	private boolean replaceTarget;
	private boolean started = false;
	private boolean finished = false;
	private String finalName;
	private int percentComplete = 0;

	/**
	 * Gets a step only when setCurrentStep replaces it, so the step in progress is not in this
	 * list until another step is set.
	 */
	private List stepsDone = new LinkedList();
	private List errors = new LinkedList();

	public CPSDeploymentTask(File zipFile, String targetSystemPath, String targetName, boolean replaceTarget) {
		setZipFile(zipFile);
		setTargetSystemPath(targetSystemPath);
		setTargetName(targetName);
		setReplaceTarget(replaceTarget);
	}

	/**
	 * Example: setCurrentStep("unzip") then setCurrentStep("copy") leaves stepsDone = ["unzip"]
	 * and currentStep = "copy". A null previous step is not recorded, and passing null records the
	 * current step and clears it.
	 */
	public void setCurrentStep(String currentStep) {
		if (this.currentStep != null) {
			stepsDone.add(this.currentStep);
		}
		this.currentStep = currentStep;
	}

	public String getCurrentStep() {
		return currentStep;
	}

	/**
	 * The input setters are protected, so outside this package only subclasses can change them
	 * after construction.
	 */
	protected void setZipFile(File zipFile) {
		this.zipFile = zipFile;
	}

	public File getZipFile() {
		return zipFile;
	}

	protected void setTargetSystemPath(String targetSystemPath) {
		this.targetSystemPath = targetSystemPath;
	}

	public String getTargetSystemPath() {
		return targetSystemPath;
	}

	protected void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetName() {
		return targetName;
	}

	protected void setReplaceTarget(boolean replaceTarget) {
		this.replaceTarget = replaceTarget;
	}

	public boolean getReplaceTarget() {
		return replaceTarget;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinalName(String finalName) {
		this.finalName = finalName;
	}

	public String getFinalName() {
		return finalName;
	}

	/**
	 * No range check is made, so values below 0 or above 100 are stored as given.
	 */
	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	/**
	 * Callers that change this list change the task's own history.
	 */
	public List getStepsDone() {
		return stepsDone;
	}

	public List getErrors() {
		return errors;
	}

	protected boolean isStarted() {
		return started;
	}

	protected void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addError(String string) {
		errors.add(string);
	}

}
