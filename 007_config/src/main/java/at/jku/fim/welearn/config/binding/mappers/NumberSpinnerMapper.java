/*
 * Binds a spinner's numeric value to a configuration key, and saves whenever the spinner reports a
 * change.
 */
package at.jku.fim.welearn.config.binding.mappers;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration.Configuration;

public class NumberSpinnerMapper extends AbstractConfigurationMapper 
	implements ChangeListener {
  
  public NumberSpinnerMapper(Configuration configuration, String key,
      JSpinner spinner) {
    super(configuration, key, spinner);
  }

  public NumberSpinnerMapper(Configuration configuration, String key,
      JSpinner spinner, boolean autoupdate, boolean autosave) {
    super(configuration, key, spinner, autoupdate, autosave);
  }
  
  /**
   * A Number goes in unchanged. Any other non-null value is parsed as an int, so "42" gives 42 and
   * "4.5" throws NumberFormatException.
   */
  protected void setComponentValue(Object value) {
    Number number = null;
    
    if (value instanceof Number) {
      number = (Number) value;
    } else if (value != null) {
      number = Integer.valueOf(value.toString());
    }
    
    ((JSpinner) getComponent()).setValue(number);
  }

  protected Object getComponentValue() {
    // Returns the spinner's current value object, so save stores whatever type the spinner's model
    // holds.
    return ((JSpinner) getComponent()).getValue();
  }

  protected void bindToComponent() {
    ((JSpinner) getComponent()).addChangeListener(this);
  }

  protected void unbindFromComponent() {
    ((JSpinner) getComponent()).removeChangeListener(this);
  }
  
  public static void main(String[] args) {
    
  }

  /**
   * Fires on every value change, including those caused by update, which the updating flag keeps
   * from saving.
   */
  public void stateChanged(ChangeEvent e) {
    componentValueChanged();
  }
}
