/*
 * Holds the input and output of an execute request: the current path and a raw parameter list go
 * in, and a result object and a success flag come back.
 */
package at.jku.fim.welearn.system.object.command;

import at.jku.fim.welearn.system.SystemPath;

import java.util.List;

public class Execute extends Command
{
	private SystemPath currentPath;
	private Object result;
	/**
	 * Defaults to false, so the execution reads as unsuccessful until setSuccessful(true) is
	 * called.
	 */
	private boolean successful;
	
	private List parameters;

	public Execute()
	{
	}

	public SystemPath getCurrentPath()
	{
		return currentPath;
	}
	public void setCurrentPath(SystemPath currentPath)
	{
		this.currentPath = currentPath;
	}
	public Object getResult()
	{
		return result;
	}
	public void setResult(Object result)
	{
		this.result = result;
	}
	public List getParameters()
	{
		return parameters;
	}
	public void setParameters(List parameters)
	{
		this.parameters = parameters;
	}
	public boolean isSuccessful()
	{
		return successful;
	}
	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}
	
	
}
