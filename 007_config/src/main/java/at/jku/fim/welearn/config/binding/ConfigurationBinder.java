/*
 * Keeps at most one mapper per configuration key, each tying a Swing text component, button,
 * spinner or combo box to that key. Every bind overload first unbinds the key, so the earlier
 * mapper's listeners come off before the new one is stored. A new mapper reads the key into its
 * component as it is built. The mappers are built with autoupdate on, so the configuration given
 * here must be a MonitoredFileConfiguration, or each bind throws UnsupportedOperationException.
 */
package at.jku.fim.welearn.config.binding;

import at.jku.fim.welearn.config.binding.mappers.AbstractButtonMapper;
import at.jku.fim.welearn.config.binding.mappers.CustomStringModelComboBoxMapper;
import at.jku.fim.welearn.config.binding.mappers.NumberSpinnerMapper;
import at.jku.fim.welearn.config.binding.mappers.SimpleComboBoxMapper;
import at.jku.fim.welearn.config.binding.mappers.TextComponentMapper;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

import org.apache.commons.configuration.Configuration;

public class ConfigurationBinder {
  
  private Configuration configuration;
  /**
   * A raw map from key to Mapper; unbind casts its values back to Mapper.
   */
  private Map keysToMappers = new HashMap();
  
  public ConfigurationBinder(Configuration configuration) {
    this.configuration = configuration;
  }
  
  public void bind(String key, JTextComponent component) {
    unbind(key);
    TextComponentMapper t = new TextComponentMapper(configuration, key, component);
    keysToMappers.put(key, t);
  }
  
  public void bind(String key, AbstractButton button) {
    unbind(key);
    AbstractButtonMapper m = new AbstractButtonMapper(configuration, key, button);
    keysToMappers.put(key, m);
  }
  
  public void bind(String key, JSpinner spinner) {
    unbind(key);
    NumberSpinnerMapper m = new NumberSpinnerMapper(configuration, key, spinner);
    keysToMappers.put(key, m);
  }
  
  public void bind(String key, JComboBox box) {
    unbind(key);
    SimpleComboBoxMapper m = new SimpleComboBoxMapper(configuration, key, box);
    keysToMappers.put(key, m);
  }
  
  public void bind(String key, JComboBox box, String[] values) {
    unbind(key);
    // Each value serves as both the shown label and the stored value, so {"low","high"} becomes
    // {{"low","low"},{"high","high"}}.
    String[][] properties = new String[values.length][2];
    
    for (int i = 0; i < values.length; i++) {
      properties[i] = new String[] { values[i], values[i] };
    }
    
    CustomStringModelComboBoxMapper m = new CustomStringModelComboBoxMapper(configuration, key, box, properties);
    keysToMappers.put(key, m);
  }
  
  public void bind(String key, JComboBox box, String[][] properties) {
    unbind(key);
    CustomStringModelComboBoxMapper m = new CustomStringModelComboBoxMapper(configuration, key, box, properties);
    keysToMappers.put(key, m);
  }
  
  /**
   * An unknown key is ignored. A bound key loses its mapper, and unmap stops it listening to both
   * the component and the configuration.
   */
  public void unbind(String key) {
    if (keysToMappers.containsKey(key)) {
      ((Mapper) keysToMappers.remove(key)).unmap();
    }
  }
}
