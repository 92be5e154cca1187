/*
 * Stand-in for the de.ispsoft.jaxme runtime (JaxMe 1), which no registry serves: only the members
 * that the platform's generated beans in at.jku.fim.welearn.objects.file.xml call.
 */
package de.ispsoft.jaxme;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that reads one element, starting with that element's own start event, and builds
 * a result from it.
 */
public abstract class ObservedHandler extends DefaultHandler {

	/**
	 * @return what was built from the element, once its end event has been seen.
	 */
	public abstract Object getResultNode();
}
