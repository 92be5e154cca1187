package at.jku.fim.treeview;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

// ----------------------------------------------------------------------
// TreeViewHost
// Does the part of the browser that hosted the applet, which no browser does any more:
// gives the applet its parameters (read from a properties file), shows it in a frame and
// prints each document the applet asks to show.
public class TreeViewHost implements AppletStub, AppletContext
{
	private Properties parameters;
	private URL documentBase;
	private Applet applet;
	private Vector shownDocuments = new Vector();

	public TreeViewHost( Properties parameters, URL documentBase )
	{
		this.parameters = parameters;
		this.documentBase = documentBase;
	}

	// ----------------------------------------------------------------------
	// main
	// usage: TreeViewHost <parameter file>; the documents are relative to its folder
	public static void main( String[] args ) throws IOException
	{
		if( args.length != 1 )
		{
			System.err.println( "usage: TreeViewHost <parameter file>" );
			System.exit(2);
		}
		File file = new File( args[0] ).getAbsoluteFile();
		Properties parameters = new Properties();
		InputStream in = new FileInputStream( file );
		try
		{
			parameters.load( in );
		}
		finally
		{
			in.close();
		}
		new TreeViewHost( parameters, file.getParentFile().toURI().toURL() ).show( new TreeView(), 300, 400 );
	}

	// ----------------------------------------------------------------------
	// show
	// the applet needs a graphics context in init, so the frame is shown first
	public Frame show( final Applet applet, int width, int height )
	{
		this.applet = applet;
		final Frame frame = new Frame( applet.getClass().getName() );
		applet.setStub( this );
		frame.add( applet );
		frame.setSize( width, height );
		frame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e )
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.setVisible( true );
		applet.init();
		applet.start();
		frame.validate();
		return frame;
	}

	// ----------------------------------------------------------------------
	// the documents shown so far, as "url target" lines
	public Vector getShownDocuments()
	{
		return shownDocuments;
	}

	// ----------------------------------------------------------------------
	// AppletStub interface
	public boolean isActive()
	{
		return applet != null;
	}

	public URL getDocumentBase()
	{
		return documentBase;
	}

	public URL getCodeBase()
	{
		return documentBase;
	}

	public String getParameter( String name )
	{
		return parameters.getProperty( name );
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize( int width, int height )
	{
		applet.setSize( width, height );
	}

	// ----------------------------------------------------------------------
	// AppletContext interface
	public void showDocument( URL url )
	{
		showDocument( url, "_self" );
	}

	public void showDocument( URL url, String target )
	{
		String line = url + " " + target;
		shownDocuments.add( line );
		System.out.println( "showDocument " + line );
	}

	public void showStatus( String status )
	{
		System.out.println( status );
	}

	public Image getImage( URL url )
	{
		return Toolkit.getDefaultToolkit().createImage( url );
	}

	public AudioClip getAudioClip( URL url )
	{
		return Applet.newAudioClip( url );
	}

	public Applet getApplet( String name )
	{
		return null;
	}

	public Enumeration getApplets()
	{
		Vector applets = new Vector();
		applets.add( applet );
		return applets.elements();
	}

	public void setStream( String key, InputStream stream )
	{
	}

	public InputStream getStream( String key )
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return new Vector().iterator();
	}
}
