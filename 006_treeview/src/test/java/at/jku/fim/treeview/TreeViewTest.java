package at.jku.fim.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TreeViewTest
{
	private TreeViewHost host;
	private TreeView applet;
	private Frame frame;
	private Tree tree;

	@Before
	public void showExample() throws Exception
	{
		Properties parameters = new Properties();
		InputStream in = new FileInputStream( "example/treeview.properties" );
		parameters.load( in );
		in.close();
		host = new TreeViewHost( parameters, new File( "example" ).getAbsoluteFile().toURI().toURL() );
		applet = new TreeView();
		frame = host.show( applet, 300, 400 );
		Component[] components = applet.getComponents();
		for( int i = 0; i < components.length; i++ )
			if( components[i] instanceof Tree )
				tree = (Tree)components[i];
	}

	@After
	public void close()
	{
		frame.dispose();
	}

	private void click( int row )
	{
		// the node positions are known once the tree is drawn; a row is as high as the text or the icon
		FontMetrics fm = tree.getFontMetrics( new Font( "SansSerif", Font.PLAIN, 12 ) );
		int height = Math.max( fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading(), TreeView.IMAGE_SIZE );
		tree.paint( tree.getGraphics() );
		tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_PRESSED, 0, 0, 30, row * height + height / 2, 1, false ) );
	}

	@Test
	public void clickOnANodeShowsItsDocumentInTheTargetFrame()
	{
		// rows: Introduction, Goals, Overview, Chapter 1 (Introduction is expanded)
		click( 3 );
		String shown = (String)host.getShownDocuments().lastElement();
		assertTrue( shown, shown.endsWith( "/example/chapter1.html content" ) );
		assertEquals( 4, applet.selNode.getID() );
		// Chapter 1 is a folder: the click opened it, so its child is the next row
		click( 4 );
		assertTrue( ((String)host.getShownDocuments().lastElement()).endsWith( "/example/slides.ppt content" ) );
	}

	@Test
	public void clickOnAnOpenBookClosesIt()
	{
		click( 0 );
		// Introduction closed: Chapter 1 moved up to the second row
		click( 1 );
		assertTrue( ((String)host.getShownDocuments().lastElement()).endsWith( "/example/chapter1.html content" ) );
	}

	@Test
	public void openItemExpandsTheAncestorsAndShowsTheNode()
	{
		applet.openItem( 5 );
		assertTrue( ((String)host.getShownDocuments().lastElement()).endsWith( "/example/slides.ppt content" ) );
		click( 4 );
		assertTrue( ((String)host.getShownDocuments().lastElement()).endsWith( "/example/slides.ppt content" ) );
		assertEquals( 5, applet.selNode.getID() );
	}
}
