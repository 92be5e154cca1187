/*
 * Keeps a static registry from URI to namespace that every constructor call fills, so
 * findNamespace can map a URI back to its object.
 */
package at.jku.fim.ims.cps2.metadata;

import java.util.Hashtable;

public class NamespaceBase implements Namespace {

  private static Hashtable registry = new Hashtable();
  
  private String uri = null;
  
  protected NamespaceBase(String uri) {
    this.uri = uri;
    // A later instance with the same URI replaces the earlier one.
    registry.put(uri, this);
  }
  
  public static Namespace findNamespace(String uri) {
    Namespace n = null;
    if ( uri != null) {
      n = (Namespace) registry.get(uri);
    }
    return n;
  }
  
  public String getURI() {
    return this.uri;
  }

}
