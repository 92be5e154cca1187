/*
 * Abstract base that gives every command an Environment and an HttpSession, both null until set;
 * the user identifier is read through the environment.
 */
package at.jku.fim.welearn.system.object.command;

import at.jku.fim.welearn.system.Environment;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import javax.servlet.http.HttpSession;

/**
 * The base class of all system object commands.
 */
public abstract class Command
{
	private Environment environment;
	private ObjectIdentifier userId;
	private HttpSession session;

	public Command()
	{
	}

	/**
	 * Derived from the environment, not from the userId field; returns null while no environment
	 * has been set.
	 */
	public ObjectIdentifier getUserId()
	{
		return environment == null ? null : environment.getUserId();
	}

	public HttpSession getSession()
	{
		return session;
	}

	public void setSession(HttpSession session)
	{
		this.session = session;
	}

	public Environment getEnvironment()
	{
		return environment;
	}

	public void setEnvironment(Environment environment)
	{
		this.environment = environment;
	}
}
