package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.util.LanguageCode;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog used for specifying the properties of a ManifestData.
 */
public class ManifestPropertiesDialog extends JDialog implements ActionListener {

    //*******************************************
    //**** Attributes
    /** The button used to approve this dialog */
    private JButton okButton;

    /** The button used to abort this dialog */
    private JButton cancelButton;

    /** The button used to browse for the contents page */
    private JButton browseButton;

    /** The text field for taking the name of the contents page */
    private JTextField contentsPageField;

    /** The text field for taking the name of the manifest */
    private JTextField manifestNameField;

    /** The list of available organizations */
    private JComboBox orgList;

    /** The list of organizations */
    private Vector orgs;
    
    /** Holds whether this dialog was accepted or aborted */
    private boolean accept = false;
    
    private static final long serialVersionUID = 8097936041316064876L;


    //*******************************************
    //**** Constructors
    /** 
     * Constructs a <code>ManifestPropertiesDialog</code> object displayable 
     * if <code>doDialog()</code> is called.
     * @param parent The frame that will act as parent for this dialog
     * @param mData The mData whose properties are to be edited with this dialog
     * @param defaultLanguage The default language to use for formatting the titles of the contained organizations (if available)
     */
    public ManifestPropertiesDialog(Frame parent, ManifestData mData, LanguageCode defaultLanguage) {
        // super ctor.
        super(parent, true);

        // Build the list of organizations.
        orgs = mData.retrieveOrganizations(defaultLanguage);
        // Combo entries: index 0 is the default-organization entry, followed by one title per
        // organization in list order. pos 0 selects the default.
        Vector show = new Vector();
        int pos = 0;

        // Add the default organization
        show.add(Resources.getMessage("guiconvert.manifestdata.defaultOrganization"));
        
        // traverse the manifest's organizations.
        for (int i = 1; i < orgs.size(); i += 2)
        {
        	// Add the organization title.
        	show.add(orgs.get(i));

        	// Check whether this organization is to be selected.
        	String id = (String) orgs.get(i - 1);
        	// A null organization to render never matches, so the default stays selected; if ids
        	// repeat, the last match wins.
        	if (id.equals(mData.getOrganizationToRender()))
        	{
        		// Maps a title index to a combo index. With [idA, titleA, idB, titleB], B has i =
        		// 3, giving (3 - 1) / 2 + 1 = 2, which is titleB in [default, titleA, titleB].
        		pos = (i - 1) / 2 + 1;
        	}
        }

        // Build the selector.
        orgList = new JComboBox(show);
        // orgList must exist before initComponents, which places it in the layout.
        orgList.setSelectedIndex(pos);
        
        // Create and place components.
        initComponents();
        
        // Set names of manifest document and contents page, if provided.
        if (mData.getPath() != null) manifestNameField.setText(mData.getPath());
        if (mData.getContentsPage() != null) contentsPageField.setText(mData.getContentsPage());
    }


    //*******************************************
    //**** Other methods
    /** Initialize the interface components of the dialog */
    private void initComponents() {
        // gui stuff
        // Labels and TextFields.
        JLabel manifestLabel = new JLabel();
        manifestNameField = new JTextField();
        JPanel buttonPanel = new JPanel();
        cancelButton = new JButton();
        okButton = new JButton();
        JLabel contentsPageLabel = new JLabel();
        contentsPageField = new JTextField();
        browseButton = new JButton();

        // General stuff.
        getContentPane().setLayout(new GridBagLayout());
        setTitle(Resources.getMessage("guiconvert.manifestproperties.dialogTitle"));
        setModal(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Closing the window goes through closeDialog without setting accept, so doDialog
                // returns null just as for Cancel.
                closeDialog();
            }
        });

        // Place components

        // Manifest Label
        manifestLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        manifestLabel.setText(Resources.getMessage("guiconvert.manifestproperties.manifestText"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(manifestLabel, gridBagConstraints);

        // Manifest TextField
        manifestNameField.setEditable(false);
        manifestNameField.setToolTipText(Resources.getMessage("guiconvert.manifestproperties.manifestTT"));
        manifestNameField.setColumns(25);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2; // also spans the browse button column
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
        getContentPane().add(manifestNameField, gridBagConstraints);

        // Button Panel
        buttonPanel.setLayout(new GridBagLayout());
        cancelButton.setMnemonic(Resources.getMessage("common.button.cancel.mnemonic").charAt(0));
        cancelButton.setText(Resources.getMessage("common.button.cancel"));
        cancelButton.setToolTipText(Resources.getMessage("common.message.abortDialog"));
        cancelButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        // Inside the panel OK sits at column 0 and Cancel at column 1, so OK appears on the left
        // even though it is added later.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.5;
        buttonPanel.add(cancelButton, gridBagConstraints);
        okButton.setMnemonic(Resources.getMessage("common.button.ok.mnemonic").charAt(0));
        okButton.setText(Resources.getMessage("common.button.ok"));
        okButton.setToolTipText(Resources.getMessage("common.message.saveDialog"));
        okButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.5;
        buttonPanel.add(okButton, gridBagConstraints);

        // Placing Button Panel
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Layout rows: 0 manifest, 1 contents page and browse, 2 organizations, 3 buttons spanning
        // all three columns.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // Contents Label
        contentsPageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contentsPageLabel.setText(Resources.getMessage("guiconvert.manifestproperties.contentsLabel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(contentsPageLabel, gridBagConstraints);

        // Contents TextField
        contentsPageField.setToolTipText(Resources.getMessage("guiconvert.manifestproperties.contentsTT"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        getContentPane().add(contentsPageField, gridBagConstraints);

        // Browse Button
        browseButton.setMnemonic(Resources.getMessage("common.button.browse.mnemonic").charAt(0));
        browseButton.setText(Resources.getMessage("common.button.browse"));
        browseButton.setToolTipText(Resources.getMessage("guiconvert.manifestproperties.browsePageTT"));
        browseButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(browseButton, gridBagConstraints);
        
        // Place the organizations label and list.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(new JLabel(Resources.getMessage("guiconvert.manifestproperties.organizationLabel")), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 10);
        orgList.setToolTipText(Resources.getMessage("guiconvert.manifestproperties.organizationTT"));
        getContentPane().add(orgList, gridBagConstraints);

        // More general stuff
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // Centers on screen. For example, a 1280x1024 screen and a 400x200 dialog give location
        // (440, 412).
        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    
    /** Closes the dialog */
    final void closeDialog() {
        // Hide the dialog window.
        setVisible(false);
        // Hiding ends the modal wait inside doDialog's setVisible(true); dispose then frees the
        // window resources.
        dispose();
    }

    /**
     * Display and execute the dialog.
     * @return The entered contents page, or <code>null</code> if the dialog was cancelled
     */
    public String doDialog() {
        // Just wait until the dialog is closed.
        setVisible(true);
        
        // TextField has to remain untouched if 'cancel' was pressed.
        if (!accept) return null;
        
        // Returned as typed, untrimmed and possibly empty.
        return contentsPageField.getText();
    }


    //************************************************
    //**** Listener methods
    // fits for all components
    public void actionPerformed(ActionEvent e) {
        // Has the OK button been pressed?
        if (okButton.equals(e.getSource())) {
            // accept must be set before closing, because doDialog reads it as soon as setVisible
            // returns.
            accept = true;
            closeDialog();
        } else if (cancelButton.equals(e.getSource())) {
            // or the Cancel button been pressed?
            closeDialog();
        } else if (browseButton.equals(e.getSource())) {
            // or the Browse button been pressed?
            JFileChooser chooser = new JFileChooser(contentsPageField.getText());
            chooser.setDialogTitle(Resources.getMessage("guiconvert.manifestproperties.selectContentFile"));
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            chooser.setSelectedFile(new File(contentsPageField.getText()));
  
            int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // A file picked here replaces the field with an absolute path, even if a relative
                // one was typed before.
                contentsPageField.setText(chooser.getSelectedFile().getAbsolutePath().trim());
            }
        }
    }
    
    /**
     * Gets the selected organization, if any.
     * @return The ID of the organization to use, <code>null</code> if the default must be used
     */
    public String getOrganizationID()
    {
    	int pos = orgList.getSelectedIndex();
    	// Inverse of the constructor mapping. Combo index 2 gives (2 - 1) * 2 = 2, which is
    	// orgs[2], idB. Index 0 gives -2 and no selection gives -4; both return null, the default.
    	pos = (pos - 1) * 2;
    	if (pos < 0) return null;
    	return (String) orgs.get(pos);
    }
}
