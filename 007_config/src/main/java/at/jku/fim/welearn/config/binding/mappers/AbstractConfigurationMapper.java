/*
 * Moves a value between one configuration key and one Swing component, in either direction;
 * subclasses only convert values and attach or detach their component listener. save writes the
 * component's value to the key, and update writes the key's value to the component. Each sets a
 * flag, so the echo from the other side is ignored. Construction fills the component first, then
 * subscribes to the configuration and the component as the flags ask.
 */
package at.jku.fim.welearn.config.binding.mappers;

import at.jku.fim.welearn.config.binding.Mapper;
import at.jku.fim.welearn.config.events.ConfigStateChangeEvent;
import at.jku.fim.welearn.config.events.ConfigStateChangeListener;
import at.jku.fim.welearn.config.events.MonitoredFileConfiguration;

import javax.swing.JComponent;

import org.apache.commons.configuration.Configuration;

public abstract class AbstractConfigurationMapper implements Mapper, ConfigStateChangeListener {
  
  private Configuration configuration;
  private JComponent component;
  private String key;
  
  /**
   * Both start false, so the first setAutoupdate and setAutosave calls from the constructor see a
   * change and attach their listeners.
   */
  private boolean autosave = false;
  private boolean autoupdate = false;
  /**
   * When true, values are written with toString and read with getString, not as raw objects.
   */
  private boolean forceString = false;
  private boolean saving = false;
  private boolean updating = false;
  
  public AbstractConfigurationMapper(Configuration configuration, String key, 
      JComponent component) {
    this(configuration, key, component, false);
  }
  
  public AbstractConfigurationMapper(Configuration configuration, String key, 
      JComponent component, boolean forceString) {
    this(configuration, key, component, DEFAULT_AUTOSAVE, DEFAULT_AUTOUPDATE, forceString);
  }
  
  public AbstractConfigurationMapper(Configuration configuration, String key, 
      JComponent component, boolean autoupdate, boolean autosave) {
    this(configuration, key, component, autoupdate, autosave, false);
  }

  /**
   * The component is filled before any listener is attached, so this first update cannot set off a
   * save.
   */
  public AbstractConfigurationMapper(Configuration configuration, String key, 
      JComponent component, boolean autoupdate, boolean autosave, boolean forceString) {
    this.configuration = configuration;
    this.key = key;
    this.component = component;
    this.forceString = forceString;
    
    update();
    
    setAutoupdate(autoupdate);
    setAutosave(autosave);
  }
  
  public final void setAutosave(boolean autosave) {
    // Only a change of state touches the component, so setting the same value twice never attaches
    // the listener twice.
    if (autosave && !this.autosave) {
      bindToComponent();
    } else if (!autosave && this.autosave) {
      unbindFromComponent();
    }
    
    this.autosave = autosave;
  }
  
  public final boolean getAutosave() {
    return autosave;
  }
  
  public final void setAutoupdate(boolean autoupdate) {
    if (autoupdate && !this.autoupdate) {
      if (configuration instanceof MonitoredFileConfiguration) {
        ((MonitoredFileConfiguration) configuration).addConfigStateChangeListener(this);
      } else {
        // Only MonitoredFileConfiguration is supported here for change events. The throw skips the
        // assignment below, so the field stays false.
        throw new UnsupportedOperationException("Only instances of "
            + MonitoredFileConfiguration.class.getSimpleName()
            + " support autoupdating at this point in time.");
      }
    } else if (!autoupdate && this.autoupdate) {
      if (configuration instanceof MonitoredFileConfiguration) {
        ((MonitoredFileConfiguration) configuration).removeConfigStateChangeListener(this);
      }
    }
    
    this.autoupdate = autoupdate;
  }
  
  public final boolean getAutoupdate() {
    return autoupdate;
  }
  
  public final synchronized void save() {
    saving = true;
    
    if (!forceString) {
      getConfiguration().setProperty(getKey(), getComponentValue());
    } else {
      Object o = getComponentValue();
      getConfiguration().setProperty(getKey(), o == null ? null : o.toString());
    }
    
    saving = false;
  }
  
  public final void stateChanged(ConfigStateChangeEvent event) {
    // While save is writing, a change reported by the configuration would read the same key back
    // into the component, so that change is skipped.
    if (autoupdate && !saving) {
      update();
    }
  }
  
  public final void unmap() {
    setAutosave(false);
    setAutoupdate(false);
  }
  
  public final synchronized void update() {
    updating = true;
    
    if (!forceString) {
      setComponentValue(getConfiguration().getProperty(getKey()));
    } else {
      setComponentValue(getConfiguration().getString(getKey()));
    }
    
    updating = false;
  }
  
  protected abstract void setComponentValue(Object value);
  protected abstract Object getComponentValue();
  
  protected final JComponent getComponent() {
    return component;
  }
  
  protected final Configuration getConfiguration() {
    return configuration;
  }
  
  protected final String getKey() {
    return key;
  }
  
  protected final void componentValueChanged() {
    // While update is filling the component, the listener events it causes must not write the
    // value just read back to the key, so they are dropped.
    if (autosave && !updating) {
      save();
    }
  }
  
  protected abstract void bindToComponent();
  protected abstract void unbindFromComponent();
}
