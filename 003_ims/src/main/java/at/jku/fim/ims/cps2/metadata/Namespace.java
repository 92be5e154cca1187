/*
 * Identifies a metadata namespace by its URI string alone.
 */
package at.jku.fim.ims.cps2.metadata;

public interface Namespace {
  public String getURI();
}
