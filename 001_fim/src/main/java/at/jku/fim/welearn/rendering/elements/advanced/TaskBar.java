/*
 * Holds an ordered list of tasks, the active task and a resource path for the renderer's TaskBar
 * overload. The active task is stored separately and is never checked to be one of the listed
 * tasks.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TaskBar extends AbstractOutputElement {

	private List tasks = new ArrayList();

	private Task activeTask;

	private String resourcePath;

	/**
	 * Null tasks are ignored, so TaskIterator never yields null from this list.
	 */
	public void addTask(Task task) {
		if (task != null) {
			tasks.add(task);
		}
	}

	public TaskIterator iterator() {
		return new TaskIterator(tasks.iterator());
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}

	/**
	 * @return Returns the activeTask.
	 */
	public Task getActiveTask() {
		return activeTask;
	}

	/**
	 * @param activeTask
	 *                    The activeTask to set.
	 */
	public void setActiveTask(Task activeTask) {
		this.activeTask = activeTask;
	}

	/**
	 * @return Returns the resourcePath.
	 */
	public String getResourcePath() {
		return resourcePath;
	}

	/**
	 * @param resourcePath
	 *                    The resourcePath to set.
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
}
