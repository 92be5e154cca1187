/*
 * Shows combo box labels but stores a different string for each label in the configuration,
 * through two maps built from {label, value} pairs.
 */
package at.jku.fim.welearn.config.binding.mappers;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.apache.commons.configuration.Configuration;

public class CustomStringModelComboBoxMapper extends SimpleComboBoxMapper {
  
  /**
   * A repeated label or value keeps only its last pair in these maps, while the list still shows
   * every label.
   */
  private Map labelsToValues;
  private Map valuesToLabels;
  
  public CustomStringModelComboBoxMapper(Configuration configuration, String key, JComboBox component, String[][] values) {
    super(configuration, key, component);
    buildModel(values);
  }

  public CustomStringModelComboBoxMapper(Configuration configuration, String key, JComboBox component, String[][] values, boolean autoupdate, boolean autosave) {
    super(configuration, key, component, autoupdate, autosave);
    buildModel(values);
  }
  
  /**
   * The super constructor calls update before buildModel runs, while both maps are still null.
   */
  protected void setComponentValue(Object value) {
    // never set values unless the model is initiated!
    if (valuesToLabels != null) {
      ((JComboBox) getComponent()).setSelectedItem(valuesToLabels.get(value));
    }
  }
  
  protected Object getComponentValue() {
    if (labelsToValues != null) {
      // A selected label with no entry gives null, and save then writes that null.
      return labelsToValues.get(((JComboBox) getComponent()).getSelectedItem());
    } else {
      return ((JComboBox) getComponent()).getSelectedItem();
    }
  }
  
  private void buildModel(String[][] values) {
    valuesToLabels = new HashMap(values.length);
    labelsToValues = new HashMap(values.length);
    
    DefaultComboBoxModel model = new DefaultComboBoxModel();

    for (int i = 0; i < values.length; i++) {
      labelsToValues.put(values[i][0], values[i][1]);
      valuesToLabels.put(values[i][1], values[i][0]);
      
      model.addElement(values[i][0]);
    }
    
    ((JComboBox) getComponent()).setModel(model);
    // Reads the key again now that the maps exist. With the pair {"Fast mode","fast"}, a stored
    // "fast" selects "Fast mode".
    update();
  }
}
