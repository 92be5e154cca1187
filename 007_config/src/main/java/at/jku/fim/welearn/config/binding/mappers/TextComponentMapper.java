/*
 * Binds a text component's text to a configuration key as a String. It saves on every document
 * change, so each keystroke writes the key again.
 */
package at.jku.fim.welearn.config.binding.mappers;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.configuration.Configuration;

public class TextComponentMapper extends AbstractConfigurationMapper implements 
		DocumentListener {
  
  public TextComponentMapper(Configuration configuration, String key,
      JTextComponent component) {
    super(configuration, key, component);
  }

  public TextComponentMapper(Configuration configuration, String key,
      JTextComponent component, boolean autoupdate, boolean autosave) {
    super(configuration, key, component, autoupdate, autosave);
  }
  
  protected void bindToComponent() {
    ((JTextComponent) getComponent()).getDocument().addDocumentListener(this);
  }

  protected void unbindFromComponent() {
    ((JTextComponent) getComponent()).getDocument().removeDocumentListener(this);
  }

  /**
   * setText replaces the document content and fires remove and insert events, which the updating
   * flag keeps from saving.
   */
  protected void setComponentValue(Object value) {
    ((JTextComponent) getComponent()).setText(value == null ? null : value.toString());
  }

  protected Object getComponentValue() {
    return ((JTextComponent) getComponent()).getText();
  }

  /**
   * Attribute-only changes also reach save and write the same text again.
   */
  public void changedUpdate(DocumentEvent e) {
    componentValueChanged();
  }

  /**
   * Each insertion saves the whole current text, not just the inserted part.
   */
  public void insertUpdate(DocumentEvent e) {
    componentValueChanged();
  }

  /**
   * Each removal also saves the whole remaining text.
   */
  public void removeUpdate(DocumentEvent e) {
    componentValueChanged();
  }
}
