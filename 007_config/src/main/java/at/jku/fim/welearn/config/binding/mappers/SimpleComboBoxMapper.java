/*
 * Binds a combo box's selected item to a configuration key as the raw object, and saves on each
 * action event.
 */
package at.jku.fim.welearn.config.binding.mappers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import org.apache.commons.configuration.Configuration;

public class SimpleComboBoxMapper extends AbstractConfigurationMapper 
	implements ActionListener {
  
  public SimpleComboBoxMapper(Configuration configuration, String key,
      JComboBox component) {
    super(configuration, key, component);
  }

  public SimpleComboBoxMapper(Configuration configuration, String key,
      JComboBox component, boolean autoupdate, boolean autosave) {
    super(configuration, key, component, autoupdate, autosave);
  }

  /**
   * If the value is not among the items and the box is not editable, JComboBox keeps its current
   * selection.
   */
  protected void setComponentValue(Object value) {
    ((JComboBox) getComponent()).setSelectedItem(value);
  }

  protected Object getComponentValue() {
    return ((JComboBox) getComponent()).getSelectedItem();
  }

  protected void bindToComponent() {
    ((JComboBox) getComponent()).addActionListener(this);
  }

  protected void unbindFromComponent() {
    ((JComboBox) getComponent()).removeActionListener(this);
  }

  /**
   * Selection changes reach save here through componentValueChanged, and so do confirmed edits in
   * editable boxes.
   */
  public void actionPerformed(ActionEvent e) {
    componentValueChanged();
  }
}
