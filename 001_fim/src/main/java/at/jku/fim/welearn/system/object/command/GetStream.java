/*
 * Gathers what an object needs to produce a stream for a web request: the servlet request, a
 * reference factory, an output element, resource and data paths, a reload flag and a
 * configuration. Parameter lookups read from the request and the reference methods forward to the
 * factory, so both must be set before those calls.
 */
package at.jku.fim.welearn.system.object.command;

import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.system.ExternalInetReference;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;

public class GetStream extends Command
{
	private HttpServletRequest request;
	private InetReferenceFactory referenceFactory;
	private SystemObjectOutput output;
	private String resourcePath;
	private String dataPath;
	private boolean reloaded;
	private Configuration configuration;

	public GetStream()
	{
	}

	/**
	 * Returns null when no request is set as well as when the request lacks the parameter, so
	 * callers cannot tell the two cases apart.
	 */
	public String getParameter(String name)
	{
		return request == null ? null : request.getParameter(name);
	}

	/**
	 * Returns all submitted values for a repeated parameter, for example every selected option of
	 * a multi-select list; null when no request is set or the parameter is absent.
	 */
	public String[] getParameters(String name)
	{
		return request == null ? null : request.getParameterValues(name);
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}
	public void setRequest(HttpServletRequest request)
	{
		this.request = request;
	}
	public InetReferenceFactory getReferenceFactory()
	{
		return referenceFactory;
	}
	public void setReferenceFactory(InetReferenceFactory referenceFactory)
	{
		this.referenceFactory = referenceFactory;
	}

	/**
	 * Pure delegation: throws NullPointerException if setReferenceFactory has not been called.
	 */
	public ObjectInetReference newObjectReference()
	{
		return referenceFactory.newObjectReference();
	}

	public ObjectInetReference newObjectReference(ObjectIdentifier identifier)
	{
		return referenceFactory.newObjectReference(identifier);
	}

	public ExternalInetReference newExternalReference(URI uri)
	{
		return referenceFactory.newExternalReference(uri);
	}

	public SystemObjectOutput getOutput()
	{
		return output;
	}
	public void setOutput(SystemObjectOutput output)
	{
		this.output = output;
	}
	public String getResourcePath()
	{
		return resourcePath;
	}
	public void setResourcePath(String resourcePath)
	{
		this.resourcePath = resourcePath;
	}
	public boolean isReloaded()
	{
		return reloaded;
	}
	public void setReloaded(boolean reloaded)
	{
		this.reloaded = reloaded;
	}
	public String getDataPath()
	{
		return dataPath;
	}
	public void setDataPath(String dataPath)
	{
		this.dataPath = dataPath;
	}

	public Configuration getConfiguration()
	{
		return configuration;
	}
	public void setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}
	
	
}
