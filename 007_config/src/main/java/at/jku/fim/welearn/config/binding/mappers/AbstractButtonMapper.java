/*
 * Binds a button's selected state to a boolean configuration key, and saves through an action
 * listener on each click.
 */
package at.jku.fim.welearn.config.binding.mappers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import org.apache.commons.configuration.Configuration;

public class AbstractButtonMapper extends AbstractConfigurationMapper 
	implements ActionListener {
  
  public AbstractButtonMapper(Configuration configuration, String key,
      AbstractButton button) {
    super(configuration, key, button);
  }

  public AbstractButtonMapper(Configuration configuration, String key,
      AbstractButton button, boolean autoupdate, boolean autosave) {
    super(configuration, key, button, autoupdate, autosave);
  }

  /**
   * A Boolean is used as is. Other non-null values go through Boolean.valueOf, so "TRUE" or "true"
   * selects the button and "yes" or "1" clears it. Null also clears it.
   */
  protected void setComponentValue(Object value) {
    boolean selected = false;
    
    if (value instanceof Boolean) {
      selected = ((Boolean) value).booleanValue();
    } else if (value != null) {
      selected = Boolean.valueOf(value.toString()).booleanValue();
    }
    
    ((AbstractButton) getComponent()).setSelected(selected);
  }

  protected Object getComponentValue() {
    // Stores a Boolean object; the constructors here leave forceString off, so save writes it
    // unchanged.
    return ((AbstractButton) getComponent()).isSelected() ? Boolean.TRUE : Boolean.FALSE;
  }

  protected void bindToComponent() {
    ((AbstractButton) getComponent()).addActionListener(this);
  }

  protected void unbindFromComponent() {
    ((AbstractButton) getComponent()).removeActionListener(this);
  }

  /**
   * Goes through componentValueChanged, which saves only while autosave is on and no update is
   * running.
   */
  public void actionPerformed(ActionEvent e) {
    componentValueChanged();
  }
}
