/*
 * An external reference whose target is given directly as a URI.
 */
package at.jku.fim.welearn.system;

import java.net.URI;

public interface ExternalInetReference extends InetReference {
	
	public URI getUri();
	
}
