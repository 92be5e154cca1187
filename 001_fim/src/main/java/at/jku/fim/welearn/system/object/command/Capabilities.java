/*
 * Carries six boolean capability flags, all false on construction, that are set and read through
 * plain accessors; as a Command it also holds the environment and session fields of the base
 * class.
 */
package at.jku.fim.welearn.system.object.command;

/**
 * The capabilities command is to acquire the capabilities of the otherwise
 * unknown object.
 */
public class Capabilities extends Command
{
	/**
	 * Flags default to false, so any capability not explicitly set reads as unsupported.
	 */
	private boolean browsable = false;
	private boolean operable = false;
	private boolean executable = false;
	private boolean chgProperties = false;
	private boolean duplicable = false;
	private boolean streamable = false;

	public Capabilities()
	{
	}

	/**
	 * Resets every flag to false through its setter, so one instance can be reused for another
	 * query without stale answers left from the previous object.
	 */
	public void clear()
	{
		setBrowsable(false);
		setOperable(false);
		setExecutable(false);
		setChgProperties(false);
		setDuplicable(false);
		setStreamable(false);
	}

	public boolean isBrowsable()
	{
		return browsable;
	}
	public void setBrowsable(boolean browsable)
	{
		this.browsable = browsable;
	}
	public boolean isOperable()
	{
		return operable;
	}
	public void setOperable(boolean operable)
	{
		this.operable = operable;
	}
	public boolean isExecutable()
	{
		return executable;
	}
	public void setExecutable(boolean executable)
	{
		this.executable = executable;
	}
	public boolean isChgProperties()
	{
		return chgProperties;
	}
	public void setChgProperties(boolean chgProperties)
	{
		this.chgProperties = chgProperties;
	}
	public boolean isDuplicable()
	{
		return duplicable;
	}
	public void setDuplicable(boolean duplicable)
	{
		this.duplicable = duplicable;
	}
	public boolean isStreamable()
	{
		return streamable;
	}
	public void setStreamable(boolean streamable)
	{
		this.streamable = streamable;
	}
}
