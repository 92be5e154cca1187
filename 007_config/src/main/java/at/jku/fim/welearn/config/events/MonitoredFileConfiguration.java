/*
 * Wraps a read-only input configuration and a writable file-backed output configuration, and
 * reports whether there are unsaved changes. Reads go through a composite that consults the output
 * before the input, while adds, sets and clears go to the output. Every mutating call then moves
 * the state to MODIFIED, and every successful save moves it to SAVED. File settings, loading and
 * reloading are passed to the output and leave the state alone. Each real change of state, and
 * only a change, is pushed synchronously to the registered listeners, with this wrapper as the
 * event source.
 */
package at.jku.fim.welearn.config.events;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.reloading.ReloadingStrategy;

/**
 * Captures events related to changes in configuration.
 */
public class MonitoredFileConfiguration implements FileConfiguration, MonitoredConfiguration
{

	/** Collection of registered listeners. **/
	private EventListenerList listenerList;

	/** Current configuration state. **/
	private ConfigState currentConfigState;

	/** Output configuration. **/
	private FileConfiguration outputConfiguration;

	/**
	 * Read view over both configurations; it is built once in the constructor and never replaced.
	 */
	private CompositeConfiguration compositeConfiguration;

	/**
	 * Constructs a monitored configuration.
	 *
	 * @param inputConfiguration Input configuration.
	 * @param outputConfiguration Output configuration.
	 * @param currentConfigState Initial configuration state.
	 */
	public MonitoredFileConfiguration( Configuration inputConfiguration, FileConfiguration outputConfiguration, ConfigState currentConfigState )
	{
		this.outputConfiguration = outputConfiguration;

		// Output is added before input, so a key present in both resolves to the output value. For
		// example, input a=1 followed by setProperty("a", 2) makes getInt("a") return 2.
		compositeConfiguration = new CompositeConfiguration();
		compositeConfiguration.addConfiguration(outputConfiguration );
		compositeConfiguration.addConfiguration(inputConfiguration );

		// Must not be null: setState compares against this value and would throw
		// NullPointerException on the first mutation.
		this.currentConfigState = currentConfigState;
	}

	/*--------------------------------------------------------------------------
    | ( Configuration methods )
    --------------------------------------------------------------------------*/

	public void addConfigStateChangeListener( ConfigStateChangeListener listener )
	{
		// The list is created lazily, so a wrapper without listeners never allocates one.
		if (listenerList == null)
		{
			listenerList = new EventListenerList();
		}

		listenerList.add(ConfigStateChangeListener.class, listener );

	}

	public void addProperty( String key, Object obj )
	{
		// Only the output is written, so the input keeps its values and still answers for keys the
		// output lacks.
		outputConfiguration.addProperty( key, obj );
		setState( ConfigState.MODIFIED );
	}

	public void clear()
	{
    	// Only the output is emptied. In the a=1/a=2 example, getInt("a") returns 1 again
    	// afterwards rather than failing, so isEmpty can stay false.
    	outputConfiguration.clear();
    	setState( ConfigState.MODIFIED);
	}

	public void clearProperty(String key)
	{
    	// Unlike the other mutators, this goes through the composite, which clears the key from
    	// each configuration it holds, the input included.
    	compositeConfiguration.clearProperty( key );
    	setState( ConfigState.MODIFIED );
	}

	public boolean containsKey(String key)
	{
		// This and the getters below read through the composite, so they see output values first
		// and input values as fallback.
		return compositeConfiguration.containsKey( key );
	}

	public BigDecimal getBigDecimal( String key ) {

		return compositeConfiguration.getBigDecimal( key );
	}

	public BigDecimal getBigDecimal( String key, BigDecimal arg1 ) {

		return compositeConfiguration.getBigDecimal( key, arg1 );
	}

	public BigInteger getBigInteger( String key ) {
		return compositeConfiguration.getBigInteger( key );
	}

	public BigInteger getBigInteger( String key, BigInteger arg1 ) {
		return compositeConfiguration.getBigInteger( key, arg1 );
	}

	public boolean getBoolean( String key ) {
		return compositeConfiguration.getBoolean( key );
	}

	public boolean getBoolean( String key, boolean arg1 ) {
		return compositeConfiguration.getBoolean( key, arg1 );
	}

	public Boolean getBoolean( String key, Boolean arg1 ) throws NoClassDefFoundError {
		return compositeConfiguration.getBoolean( key, arg1);
	}

	public byte getByte( String key ) {
		return compositeConfiguration.getByte( key );
	}

	public byte getByte( String key, byte arg1 ) {
		return compositeConfiguration.getByte( key, arg1);
	}

	public Byte getByte( String key, Byte arg1 ) {
		return compositeConfiguration.getByte( key, arg1);
	}

	public double getDouble( String key ) {
		return compositeConfiguration.getDouble( key );
	}

	public double getDouble( String key, double arg1 ) {
		return compositeConfiguration.getDouble( key, arg1);
	}

	public Double getDouble( String key, Double arg1 ) {
		return compositeConfiguration.getDouble( key, arg1);
	}

	public boolean isEmpty()
	{
		return compositeConfiguration.isEmpty();
	}

	public float getFloat( String key ) {
		return compositeConfiguration.getFloat( key );
	}

	public float getFloat( String key, float arg1 ) {
		return compositeConfiguration.getFloat( key, arg1);
	}

	public Float getFloat( String key, Float arg1 ) {
		return compositeConfiguration.getFloat( key, arg1);
	}

	public int getInt( String key ) {
		return compositeConfiguration.getInt( key );
	}

	public int getInt( String key, int arg1 ) {
		return compositeConfiguration.getInt( key, arg1);
	}

	public Integer getInteger( String key, Integer arg1 ) {
		return compositeConfiguration.getInteger( key, arg1 );
	}

	public Iterator getKeys() {
		return compositeConfiguration.getKeys();
	}

	public Iterator getKeys(String prefix) {
		return compositeConfiguration.getKeys( prefix );
	}

	public List getList( String key ) {
		return compositeConfiguration.getList( key );
	}

	public List getList( String key, List arg1 ) {
		return compositeConfiguration.getList( key, arg1);
	}

	public long getLong( String key ) {
		return compositeConfiguration.getLong( key );
	}

	public Long getLong( String key, Long arg1 ) {
		return compositeConfiguration.getLong( key, arg1 );
	}

	public long getLong( String key, long arg1 ) {
		return compositeConfiguration.getLong( key, arg1 );
	}

	public Properties getProperties( String key ) {
		return compositeConfiguration.getProperties( key );
	}

	public Object getProperty( String key ) {
		return compositeConfiguration.getProperty( key );
	}

	public short getShort( String key ) {
		return compositeConfiguration.getShort( key );
	}

	public Short getShort( String key, Short arg1 ) {
		return compositeConfiguration.getShort( key, arg1 );
	}

	public short getShort( String key, short arg1 ) {
		return compositeConfiguration.getShort( key, arg1 );
	}

	public String getString( String key ) {
		return compositeConfiguration.getString( key );
	}

	public String getString( String key, String arg1 ) {
		return compositeConfiguration.getString( key, arg1);
	}

	public String[] getStringArray( String key ) {
		return compositeConfiguration.getStringArray( key );
	}

	public Vector getVector( String key ) {
		throw new RuntimeException( "The Vector getVector(String) method has been deprecated" );
	}

	public Vector getVector( String key, Vector arg1 ) {
		throw new RuntimeException( "The Vector getVector(String) method has been deprecated" );
	}

	public void setProperty( String key, Object obj ) {
		// A repeated set while already MODIFIED writes the value but fires no second event,
		// because setState ignores unchanged states.
		outputConfiguration.setProperty( key, obj );
		setState( ConfigState.MODIFIED );
	}

	public Configuration subset( String prefix ) {
		return compositeConfiguration.subset( prefix );
	}

	/**
	 * Synchronized with setState, so a reader waits while listeners are being notified and then
	 * sees the new state.
	 */
	public synchronized ConfigState getState() {
		return currentConfigState;
	}

	public void load() throws ConfigurationException {
		// Loading changes the data that reads see, yet the state is not touched; a loaded
		// configuration keeps whatever state it had.
		outputConfiguration.load();
	}

	public void load( File file ) throws ConfigurationException {
		outputConfiguration.load( file );
	}

	public void load( InputStream inputStream ) throws ConfigurationException {
		outputConfiguration.load( inputStream );
	}

	public void load( InputStream inputStream, String str ) throws ConfigurationException {
		outputConfiguration.load( inputStream, str);
	}

	public void load( Reader reader ) throws ConfigurationException {
		outputConfiguration.load( reader );
	}

	public void load( String str ) throws ConfigurationException {
		outputConfiguration.load( str );
	}

	public void load( URL url ) throws ConfigurationException {
		outputConfiguration.load( url );
	}

	public void reload() {
		outputConfiguration.reload();
	}

	public void removeConfigStateChangeListener( ConfigStateChangeListener listener )
	{
		// Removing before any listener was added is a no-op rather than an error.
		if ( listenerList != null )
		{
			listenerList.remove(ConfigStateChangeListener.class, listener );
		}
	}

	public void save() throws ConfigurationException {
		// The state is set only after the save returns; if it throws ConfigurationException, the
		// state stays MODIFIED.
		outputConfiguration.save();
		setState( ConfigState.SAVED );
	}

	public void save( File file ) throws ConfigurationException {
		outputConfiguration.save( file );
		setState( ConfigState.SAVED );
	}

	public void save( OutputStream outputStream ) throws ConfigurationException {
		outputConfiguration.save( outputStream );
		setState( ConfigState.SAVED );
	}

	public void save( OutputStream outputStream, String str ) throws ConfigurationException {
		outputConfiguration.save( outputStream, str);
		setState( ConfigState.SAVED );
	}

	public void save( Writer writer ) throws ConfigurationException {
		outputConfiguration.save( writer );
		setState( ConfigState.SAVED );
	}

	public void save( String str ) throws ConfigurationException {
		outputConfiguration.save( str );
		setState( ConfigState.SAVED );
	}

	public void save( URL url ) throws ConfigurationException {
		outputConfiguration.save( url );
		setState( ConfigState.SAVED );
	}

	public void setAutoSave( boolean autoSave )
	{
		// All file settings act on the output, so they decide where the save methods without
		// arguments write.
		outputConfiguration.setAutoSave( autoSave );
	}

	public boolean isAutoSave()
	{
		return outputConfiguration.isAutoSave();
	}

	public void setBasePath( String path )
	{
		outputConfiguration.setBasePath( path );
	}

	public String getBasePath()
	{
		return outputConfiguration.getBasePath();
	}

	public void setEncoding( String encoding )
	{
		outputConfiguration.setEncoding( encoding );
	}

	public String getEncoding()
	{
		return outputConfiguration.getEncoding();
	}

	public void setFile( File file )
	{
		outputConfiguration.setFile( file );
	}

	public File getFile()
	{
		return outputConfiguration.getFile();
	}

	public void setFileName( String fileName )
	{
		outputConfiguration.setFileName( fileName );
	}

	public String getFileName()
	{
		return outputConfiguration.getFileName();
	}

	public void setReloadingStrategy( ReloadingStrategy strategy )
	{
		outputConfiguration.setReloadingStrategy( strategy );
	}

	public ReloadingStrategy getReloadingStrategy()
	{
		return outputConfiguration.getReloadingStrategy();
	}

	public void setURL( URL url )
	{
		outputConfiguration.setURL( url );
	}

	public URL getURL()
	{
		return outputConfiguration.getURL();
	}

	/*--------------------------------------------------------------------------
    | ( Configuration state methods )
    --------------------------------------------------------------------------*/

	private void triggerStateChanged( ConfigState state )
    {
         // No listener was ever added, so there is nothing to notify.
         if ( null == listenerList )
		 {
			return;
         }

         // Listeners are taken as an array, so a listener that adds or removes listeners during
         // notification does not disturb this loop.
         EventListener[] staticListeners = listenerList.getListeners( ConfigStateChangeListener.class );

		 // The list can exist but be empty after every listener was removed.
		 if (null == staticListeners || staticListeners.length <= 0) {
			return;
		}

		// One event object is shared by all listeners. Its source is this wrapper, so listeners
		// can call getState or read values through it.
		ConfigStateChangeEvent evt = new ConfigStateChangeEvent( this, state );
		for ( int j = 0; j < staticListeners.length; j++ )
		{
			( (ConfigStateChangeListener)staticListeners[j] ).stateChanged( evt );
		}
    }


    /**
     * Records the current configuration state.
     *
     * @param state Current state.
     */
    protected synchronized void setState( ConfigState state )
	{
		// Setting the current state again is ignored. For example, ten setProperty calls after a
		// save produce one MODIFIED event, and two saves in a row produce one SAVED event at most.
		if ( !currentConfigState.equals( state ) )
		{
			currentConfigState = state;
			// Called while holding this object's lock, so listeners run on the mutating thread
			// before the mutator returns, and a slow listener delays getState on other threads.
			triggerStateChanged( state );
		}
    }


}
