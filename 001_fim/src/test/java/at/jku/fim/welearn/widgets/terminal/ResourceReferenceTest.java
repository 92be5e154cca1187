/*
 * Checks how RenderingUtils.getReferenceForResource writes theme, external and file resources, and
 * that an Application finds a FileResource again by the relative path it assigns. The application
 * comes from a CommandManager for an Operate command whose reference factory points at the root
 * folder, so file references carry that folder id and the factory's number 3 in their path.
 */
package at.jku.fim.welearn.widgets.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.junit.Test;

/**
 * Resources resolve to the references the renderers write, and an application resource is found again under its
 * data path.
 */
public class ResourceReferenceTest {

	@Test
	public void resourcesResolveToTheReferencesTheRenderersWrite() throws Exception {
		Operate command = new Operate();
		command.setReferenceFactory(new InetReferenceFactory(new URI("http://localhost/welearn/Kernel"),
				ObjectIdentifier.ROOT_FOLDER, 3));
		Application application = new CommandManager().getApplication(command, new Folder());

		// Theme resources get the "resources/" prefix; external URLs pass through unchanged.
		assertEquals("resources/filemanager/cut_32x32.gif",
				RenderingUtils.getReferenceForResource(new ThemeResource("filemanager/cut_32x32.gif")));
		assertEquals("http://www.jku.at/", RenderingUtils.getReferenceForResource(new ExternalResource(
				"http://www.jku.at/")));

		File file = File.createTempFile("report", ".pdf");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write("%PDF".getBytes("ASCII"));
		out.close();
		FileResource resource = new FileResource(file, application, true);
		String reference = RenderingUtils.getReferenceForResource(resource);
		String path = application.getRelativeLocation(resource);
		// The reference must contain /wldata/, the root folder id, 3 and the relative path, in
		// that order.
		assertTrue(reference, reference.indexOf("/wldata/" + ObjectIdentifier.ROOT_FOLDER + "/3/" + path) >= 0);
		assertTrue(path.endsWith(file.getName()));
		assertSame(resource, application.getResource(path));
		// The MIME type is expected as application/pdf for this .pdf file, and the stream yields
		// the bytes written above.
		assertEquals("application/pdf", resource.getMIMEType());
		InputStream in = resource.getStream();
		assertEquals('%', in.read());
		in.close();
	}

	@Test
	public void parameterValueIsEncodedOnce() throws Exception {
		ObjectInetReference reference = new InetReferenceFactory(new URI("http://localhost/welearn/Kernel"),
				ObjectIdentifier.ROOT_FOLDER, 3).newObjectReference();
		reference.addParameter("listDir", "sub/dir");
		// The slash is encoded once as %2F; a second pass would give %252F.
		assertTrue(reference.toString(), reference.toString().indexOf("listDir=sub%2Fdir") >= 0);
	}

}
