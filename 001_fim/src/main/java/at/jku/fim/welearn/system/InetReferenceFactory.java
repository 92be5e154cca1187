/*
 * Builds links for one base URI, with a source object id and instance as defaults. Object
 * references copy the base scheme, host, port, path and raw query, and carry an oid parameter, an
 * inst parameter when the instance is above zero, and every parameter added to the factory so far.
 * Data references build a /wldata/<id>/<instance>/<encoded path> path placed after the base path,
 * and external references just wrap a given URI. A factory parameter is copied only into object
 * references created after it was added.
 */
package at.jku.fim.welearn.system;

import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class InetReferenceFactory {

	/**
	 * Every object and data reference takes its scheme, host and port from this URI, and most take
	 * its path as well.
	 */
	private URI objectReferenceUri;
	
	/**
	 * These defaults are used by the no-argument newObjectReference and the path-only
	 * newDataReference.
	 */
	private ObjectIdentifier sourceId;
	private int sourceInstance;
	
	/**
	 * Stays null until the first addParameter call, so every reader checks for null first.
	 */
	protected Map parameters;

	
	protected void addParameter(String name, String value) {
		if (this.parameters == null) {
			this.parameters = new Hashtable();
		}
		
		this.parameters.put(name, value);
	}
	
	
	public Map getParameters() {
		// Returns an empty map if no parameter was added yet, because the map does not
		// exist.
		if (this.parameters == null) {
			return Collections.EMPTY_MAP;
		}
		// Callers get a read-only view, so the map changes only through addParameter.
		return Collections.unmodifiableMap(this.parameters);
	}
	
	
	public ObjectInetReference newObjectReference(ObjectIdentifier id) {
		// An instance of -1, like 0, means no inst parameter, because the constructor adds it only
		// for instances above zero.
		return newObjectReference(id, -1);
	}
	
	public ObjectInetReference newObjectReference() {
		return newObjectReference(this.sourceId, this.sourceInstance);
	}
	
	public ObjectInetReference newObjectReference(ObjectIdentifier id, int instance) {
		// The reference starts with its own map holding oid and inst, and the factory parameters
		// are then put into it, so a factory parameter named oid or inst replaces those values.
		ObjectInetReference ref = new ObjectInetReferenceImpl(this.objectReferenceUri, id, instance);
		
		if (this.parameters != null) {
			for (Iterator i = this.parameters.keySet().iterator(); i.hasNext(); ) {
				String key = (String)i.next();
				
				ref.addParameter(key, (String)this.parameters.get(key));
			}
		}
		
		return ref;
	}
	
	
	public ObjectInetReference newDataReference(String path) {
		return newDataReference(sourceId, sourceInstance, path);		
	}
	
	public ObjectInetReference newDataReference(ObjectIdentifier id, String path) {
		return newDataReference(id, -1, path);
	}
	
	/**
	 * Example: instance 2 and path "a b/c" give /wldata/<id text>/2/a+b/c before the base path is
	 * put in front; a null path stops after the instance.
	 */
	public ObjectInetReference newDataReference(ObjectIdentifier id, int instance, String path) {
		StringBuffer buffer = new StringBuffer();
	
		buffer.append('/');
		buffer.append("wldata");
		buffer.append('/');
		buffer.append(id.toString());
		buffer.append('/');
		buffer.append(instance);
	
		if (path != null) {
			// Each segment is URL-encoded on its own, so the separating slashes stay while a space
			// becomes + and other reserved characters become %XX escapes.
			String[] parts = path.split("\\/");
			
			for (int i = 0; i < parts.length; i++) {
				buffer.append('/');
				
				try {
					buffer.append(URLEncoder.encode(parts[i], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Can't happen (UTF-8 is mandatory)
					throw new RuntimeException(e);
				}
			}
		}
		
		try {
			String urlPath = objectReferenceUri.getPath();
			// With base path /app/servlet, with or without a trailing slash, the result is
			// /app/servlet/../wldata/...; a null or root path adds nothing.
			if (urlPath != null && ! urlPath.equals("/"))
				if (urlPath.endsWith("/"))
					buffer.insert(0, "..").insert(0, urlPath);
				else 
					buffer.insert(0, "/..").insert(0, urlPath);	
			
			// Query and fragment are passed as null, so the base URI's query is not carried into
			// data references.
			return new ObjectInetReferenceImpl(new URI(objectReferenceUri.getScheme(), null, objectReferenceUri.getHost(), objectReferenceUri.getPort(), buffer.toString(), null, null), id, instance);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	
	public ExternalInetReference newExternalReference(URI uri) {
		return new ExternalInetReferenceImpl(uri);
	}

	
	public InetReferenceFactory(URI objectReferenceUri, ObjectIdentifier sourceId, int sourceInstance) {
		this.objectReferenceUri = objectReferenceUri;
		this.sourceId = sourceId;
		this.sourceInstance = sourceInstance;
	}

	public ObjectIdentifier getSourceId() {
		return this.sourceId;
	}
	
	public int getSourceInstance() {
		return this.sourceInstance;
	}
	
	public URI getObjectReferenceUri() {
		return this.objectReferenceUri;
	}
	
	
	/**
	 * Keeps the base URI's parts apart from its own parameter map, so toString can rebuild the
	 * link after parameters change.
	 */
	public class ObjectInetReferenceImpl implements ObjectInetReference {

		private Map parameters;
		
		private ObjectIdentifier oid;
		
		private int instance;
		
		/**
		 * query holds the base URI's raw query, already escaped.
		 */
		private String scheme, host, path, query;
		
		private int port;
		
		
		public void addParameter(String name, String value) {
			// A parameter with the same name replaces the earlier value, and a null value throws
			// because Hashtable rejects nulls.
			this.parameters.put(name, value);
		}

		
		public void addParameter(String name, int value) {
			this.parameters.put(name, Integer.toString(value));
		}

		
		public void removeParameter(String name) {
			if (name != null) {
				this.parameters.remove(name);
			}
		}

		
		/**
		 * Values are URL-encoded but keys are not. Example: base query a=1 with parameters oid and
		 * inst gives ...?a=1&oid=...&inst=..., and the order of the added parameters follows
		 * Hashtable iteration, so it is not fixed.
		 */
		public String toString() {
			String query = null;
			Iterator i = this.parameters.keySet().iterator();
			
			try {
				if (i.hasNext()) {
					String key = (String)i.next();
					String value = URLEncoder.encode((String)this.parameters.get(key), "UTF-8");

					query = key + "=" + value;
					
					while (i.hasNext()) {
						key = (String)i.next();
						value = URLEncoder.encode((String)this.parameters.get(key), "UTF-8");

						query = query + "&" + key + "=" + value; 
					}
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			
			if (this.query != null) {
				if (query != null)
					query = this.query + "&" + query;
				else 
					query = this.query;
			}
			
			try {
				// Only the path goes through the URI constructor's quoting, and the query is
				// appended as text. A syntax error makes the method return null.
				String uri = new URI(scheme, null, host, port, path, null, null).toString();
				return query != null ? uri + "?" + query : uri;
			} catch (URISyntaxException e) {
				return null;
			}
		}

		
		public ObjectIdentifier getOid() {
			return this.oid;
		}

		
		public String getParameter(String name) {
			return (String)this.parameters.get(name);
		}

		public Iterator iterator() {
			return parameters.keySet().iterator();
		}

		public int getInstance() {
			return instance;
		}

		ObjectInetReferenceImpl(URI uri, ObjectIdentifier id) {
			this(uri, id, -1);
		}
		
		ObjectInetReferenceImpl(URI uri, ObjectIdentifier id, int instance) {
			if (uri != null) {
				this.scheme = uri.getScheme();
				this.host = uri.getHost();
				this.port = uri.getPort();
				this.path = uri.getPath();
				this.query = uri.getRawQuery();
			}
			
			this.oid = id;
			this.instance = instance;
			
			this.parameters = new Hashtable();
			// A null id throws NullPointerException here.
			addParameter("oid", this.oid.toString());
			
			if (this.instance > 0) {
				addParameter("inst", this.instance);
			}
		}


		/**
		 * Two references are equal only if their parameters, instance, base query, oid, host,
		 * path, scheme and port all match. hashCode combines the same fields, so equal references
		 * hash alike.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof ObjectInetReferenceImpl))
				return false;

			ObjectInetReferenceImpl otherImpl = (ObjectInetReferenceImpl) obj;
			EqualsBuilder eqB = new EqualsBuilder();
			return eqB.append(parameters, otherImpl.parameters)
					.append(instance, otherImpl.instance).append(query,
							otherImpl.query).append(oid, otherImpl.oid).append(
							host, otherImpl.host).append(path, otherImpl.path)
					.append(scheme, otherImpl.scheme).append(port,
							otherImpl.port).isEquals();
		}

		public int hashCode() {
			HashCodeBuilder hcB = new HashCodeBuilder(-1147513877, 1982876607);
			return hcB.append(parameters).append(instance).append(query)
					.append(oid).append(host).append(path).append(scheme)
					.append(port).toHashCode();

		}
		
	}

	/**
	 * Wraps any URI without parameters, and equality compares only that URI.
	 */
	public class ExternalInetReferenceImpl implements ExternalInetReference {

		private URI uri;
		
		ExternalInetReferenceImpl(URI uri) {
			this.uri = uri;
		}
	
		public URI getUri() {
			return this.uri;
		}
		
		
		public String toString() {
			if (this.uri != null) {
				return this.uri.toString();
			} else {
				return null;
			}
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof ExternalInetReferenceImpl))
				return false;

			ExternalInetReferenceImpl otherImpl = (ExternalInetReferenceImpl) obj;
			EqualsBuilder eqB = new EqualsBuilder();
			return eqB.append(uri, otherImpl.uri).isEquals();

		}

		public int hashCode() {
			HashCodeBuilder hcB = new HashCodeBuilder(-271295837, -1947479587);
			return hcB.append(uri).toHashCode();

		}
	}

}
