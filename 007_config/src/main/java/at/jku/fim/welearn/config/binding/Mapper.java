/*
 * Keeps one configuration key and one component in step: save writes the component's value, update
 * reads the key's value.
 */
package at.jku.fim.welearn.config.binding;

public interface Mapper {
  
  public static final boolean DEFAULT_AUTOUPDATE = true;
  public static final boolean DEFAULT_AUTOSAVE = true;
  
  public void save();
  public void update();
  
  public void setAutosave(boolean autosave);
  public boolean getAutosave();
  public void setAutoupdate(boolean autoupdate);
  public boolean getAutoupdate();
  
  public void unmap();
}
