/*
 * Shows a dialog with the converter's localized title and about text, plus a close button that
 * hides and disposes it. All strings come from Resources, so a missing key shows the key itself.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.util.Resources;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog showing the name and makers of the converter.
 */
public class AboutDialog extends JDialog implements ActionListener {

  private static final long serialVersionUID = -3902546207312270514L;

  /** Creates the dialog */
  public AboutDialog(Frame parent, boolean modal) {
    super(parent, Resources.getMessage("guiconvert.main.UI.menu.helpMenu.about.text"), modal);
    JLabel text = new JLabel("<html><h2>" + Resources.getMessage("guiconvert.main.UI.title") + "</h2>"
        + Resources.getMessage("guiconvert.aboutdialog.text") + "</html>");
    text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    getContentPane().add(text, BorderLayout.CENTER);
    JButton closeButton = new JButton(Resources.getMessage("common.button.close"));
    // The mnemonic is the first character of a localized message, so it can follow the translated
    // label.
    closeButton.setMnemonic(Resources.getMessage("common.button.close.mnemonic").charAt(0));
    closeButton.setToolTipText(Resources.getMessage("common.message.closeDialog"));
    closeButton.addActionListener(this);
    JPanel buttons = new JPanel();
    buttons.add(closeButton);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Closing the window by its frame disposes it, as the button does.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // pack comes first so the dialog has its size before setLocationRelativeTo centers it over the
    // parent.
    pack();
    setLocationRelativeTo(parent);
  }

  /** Close the dialog */
  public void actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }
}
