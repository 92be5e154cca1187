/*
 * Builds a Swing settings page for the web UI welcome page and header. It offers text fields for
 * title, subtitle, content text and welcome image path in a titled group, plus a header image path
 * below that group, and each image field has a browse button. initialize copies a
 * CustomizationData child of the given ConfigurationData into the fields, and storeBack writes the
 * field contents back into that same child, so a caller loads with initialize, lets the user edit,
 * then saves with storeBack. Both browse buttons report to actionPerformed, which opens the
 * matching file chooser according to the event source, and an approved choice overwrites that
 * image path field.
 */
package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.ExampleFileFilter;
import at.jku.fim.CPSConverter.util.Resources;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The configuration panel for customization settings.
 *
 * Provides input fields for the title, subtitle and text of the web UI welcome page,
 * as well as selectable paths for a welcome image and a header image.
 *
 */
public class CustomizationConfigurationPanel extends JPanel implements
        ConfigurationPanel, ActionListener {

    /**
     * Swing components are Serializable, and this fixes the stream version of the panel class.
     */
    private static final long serialVersionUID = -8744498083430413088L;

    /**
     * Browse button for the welcome image; actionPerformed compares the event source against this
     * reference to route the click to choseImage.
     */
    private JButton imageButton;

    /** input field for the welcome image path */
    private JTextField imageTF;

    /** input field for the title-string */
    private JTextField titleTF;

    /** input field for the subtitle-string */
    private JTextField subtitleTF;

    /** input field for the text-string */
    private JTextField textTF;

    /**
     * Browse button for the header image, routed by actionPerformed to choseHeaderImage.
     */
    private JButton headerImageButton;

    /** input field for the header image path */
    private JTextField headerimageTF;

    /**
     * Constructor.
     * Constructs a new <code>CustomizationConfigurationPanel</code>, creating GUI-Elements and adding them to the panel.
     */
    public CustomizationConfigurationPanel(){

        // A left-aligned FlowLayout keeps the inner grid panel at its preferred size, pinned to
        // the left edge, instead of stretching it across the page.
        setLayout(new FlowLayout(FlowLayout.LEFT));

        // Outer grid: row 0 holds the welcome page group spanning three columns, and row 1 holds
        // the header image label, field and button.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JPanel webUI = new JPanel();
        JLabel titleLabel = new JLabel();
        JLabel subtitleLabel = new JLabel();
        JLabel textLabel = new JLabel();
        JLabel imageLabel = new JLabel();
        JLabel headerimageLabel = new JLabel();

        titleTF = new JTextField();
        subtitleTF = new JTextField();
        textTF = new JTextField();
        imageTF = new JTextField();
        imageButton = new JButton();
        headerimageTF = new JTextField();
        headerImageButton = new JButton();

        // Every component below gets a fresh GridBagConstraints, so settings such as gridwidth 2
        // or fill on one field cannot carry over to the next label or button.
        GridBagConstraints myConstraints;

        // Inner grid of the welcome page group: column 0 holds right-aligned labels, column 1 the
        // fields and column 2 the browse button; the rows are title 0, subtitle 1, image 2 and
        // content text 3.
        webUI.setLayout(new GridBagLayout());
        webUI.setBorder(new TitledBorder(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.title")));

        titleLabel.setText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.titleText"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 0;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(0, 10, 0, 5);
        webUI.add(titleLabel, myConstraints);

        subtitleLabel.setText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.subtitleText"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 1;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(10, 10, 0, 5);
        webUI.add(subtitleLabel, myConstraints);

        // This label is added before the image row but placed at gridy 3, so the content text
        // appears below the image path; grid position, not the order of add calls, decides the
        // visual order.
        textLabel.setText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.contentText"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 3;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(10, 10, 10, 5);
        webUI.add(textLabel, myConstraints);

        imageLabel.setText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.imageText"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 2;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(10, 10, 0, 5);
        webUI.add(imageLabel, myConstraints);

        // Title, subtitle and content fields span columns 1 and 2 with gridwidth 2, so their right
        // edge lines up with the browse button in the image row.
        titleTF.setColumns(25);
        titleTF.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.titleTT"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 0;
        myConstraints.gridwidth = 2;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
         myConstraints.insets = new Insets(0, 0, 0, 10);
        webUI.add(titleTF, myConstraints);

        subtitleTF.setColumns(25);
        subtitleTF.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.subtitleTT"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 1;
        myConstraints.gridwidth = 2;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
        myConstraints.insets = new Insets(10, 0, 0, 10);
        webUI.add(subtitleTF, myConstraints);

        textTF.setColumns(25);
        textTF.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.contentTT"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 3;
        myConstraints.gridwidth = 2;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
        myConstraints.insets = new Insets(10, 0, 10, 10);
        webUI.add(textTF, myConstraints);

        // Only 15 columns and a single grid cell, which leaves column 2 of this row free for the
        // browse button.
        imageTF.setColumns(15);
        imageTF.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.welcomePage.imageTT"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 2;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
        myConstraints.insets = new Insets(10, 0, 0, 0);
        webUI.add(imageTF, myConstraints);

        imageButton.setText(Resources.getMessage("common.button.browse"));
        imageButton.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.selectWelcomeImage"));
        // This panel is the listener for both browse buttons; the source check in actionPerformed
        // tells them apart.
        imageButton.addActionListener(this);
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 2;
        myConstraints.gridy = 2;
        myConstraints.insets = new Insets(10, 5, 0, 10);
        webUI.add(imageButton, myConstraints);

        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 0;
        myConstraints.gridwidth = 3;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.insets = new Insets(10, 10, 0, 10);
        panel.add(webUI, myConstraints);

        // The header image row sits outside the titled group, in row 1 of the outer grid, with the
        // same label, field and button arrangement as the welcome image row.
        headerimageLabel.setText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.headerimageText"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 1;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(10, 10, 10, 5);
        panel.add(headerimageLabel, myConstraints);

        headerimageTF.setColumns(15);
        headerimageTF.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.headerimageTT"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 1;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
        myConstraints.insets = new Insets(10, 0, 10, 0);
        panel.add(headerimageTF, myConstraints);

        headerImageButton.setText(Resources.getMessage("common.button.browse"));
        headerImageButton.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.selectHeaderImage"));
        headerImageButton.addActionListener(this);
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 2;
        myConstraints.gridy = 1;
        myConstraints.insets = new Insets(10, 5, 10, 10);
        panel.add(headerImageButton, myConstraints);

        add(panel);
    }

    /**
     * Returns the panel containing all UI elements
     */
	public JPanel getPanel() {
		// The panel is itself the editing component, so callers add the returned object directly.
		return this;
	}

	/**
     * Initializes all UI-elements with the values contained in the given ConfigurationData object.
     *
     * @param config the ConfigurationData to base initialization on
     */
	public void initialize(ConfigurationData config) {
		// Casts the child stored for CustomizationData.class; a value of another type would throw
		// ClassCastException here.
		CustomizationData renDat = (CustomizationData) config
				.getChildConfig(CustomizationData.class);

		titleTF.setText(renDat.getTitle());
		subtitleTF.setText(renDat.getSubtitle());
		textTF.setText(renDat.getText());
		// The image fields show the full path from getImageFile, not getImage, which keeps only
		// the part from the last separator on; this way the value storeBack writes back still has
		// its directory.
		imageTF.setText(renDat.getImageFile());
		headerimageTF.setText(renDat.getHeaderimageFile());
	}

    /**
     * Writes back the values of the UI-elements to the given ConfigurationData object.
     *
     * @param config the ConfigurationData to write values back to
     */
	public void storeBack(ConfigurationData config) {
		// Writes into the same CustomizationData child that initialize read from, so edits replace
		// the loaded values in place.
		CustomizationData renDat = (CustomizationData) config
				.getChildConfig(CustomizationData.class);

		renDat.setTitle(titleTF.getText());
		renDat.setSubtitle(subtitleTF.getText());
		renDat.setText(textTF.getText());
		// setImage and setHeaderimage turn each '/' into the platform separator, so on Windows
		// img/logo.png is stored as img\logo.png. An empty field is kept as an empty string, which
		// CustomizationData.toXML leaves out of the XML.
		renDat.setImage(imageTF.getText());
		renDat.setHeaderimage(headerimageTF.getText());
	}

	/**
     * Validates all UI-content.
     *
     * currently always returns true
     *
     * @param showError
     * @return the result of the validation
     */
    public boolean validateContent(boolean showError){
        // No field is checked and showError has no effect, so any content, including empty or
        // nonexistent image paths, goes through to storeBack.
        return true;
    }

    /**
     * Returns the title of this panel
     */
    public String getTitle() {
        return Resources.getMessage("guiconvert.configurationdialog.customizationPanel.title");
    }

    /**
     * Returns the tooltip for this panel
     */
    public String getTooltip() {
        return Resources.getMessage("guiconvert.configurationdialog.customizationPanel.TT");
    }

    /**
     * Returns the icon to represent this panel. Currently <code>null</code>.
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Responds to a button press.
     *
     * Invokes the responsive method.
     */
    public void actionPerformed(ActionEvent ae) {
        // Routes the click by comparing the event source with each button reference; an event from
        // any other source is ignored.
        if(imageButton.equals(ae.getSource())){
            choseImage();
        } else if(headerImageButton.equals(ae.getSource())){
            choseHeaderImage();
        }
    }

    /**
     * Method for choosing an image for the welcome page.
     *
     * Uses a custom file filter.
     */
    private void choseImage(){
        // Starts browsing from the path already in the field, or from the working directory
        // (user.dir) when the field is empty.
        String start = imageTF.getText();
        if(start == null || start.length() < 1){
            start = System.getProperty("user.dir");
        }
        JFileChooser chooser = new JFileChooser(start);
        chooser.setDialogTitle(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.selectWelcomeImage"));
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(true);
        // Each setFileFilter call replaces the active filter, so gif, which is set last, is active
        // when the dialog opens; the accept-all filter stays available because of the call above.
        chooser.setFileFilter(new ExampleFileFilter("png",Resources.getMessage("common.extension.png.description")));
        chooser.setFileFilter(new ExampleFileFilter(new String[]{"jpg","jpeg"},Resources.getMessage("common.extension.jpg.description")));
        chooser.setFileFilter(new ExampleFileFilter("gif",Resources.getMessage("common.extension.gif.description")));

        // Blocks until the modal dialog is closed; the dialog is placed relative to this panel.
        int returnVal = chooser.showOpenDialog(this);
        // Only an approved selection changes the field; cancel or an error leaves the previous
        // path untouched.
        if(returnVal == JFileChooser.APPROVE_OPTION){
            imageTF.setText(chooser.getSelectedFile().getAbsolutePath().trim());
        }
    }

    /**
     * Same flow as choseImage, applied to the header image field with its own dialog title.
     */
    private void choseHeaderImage(){
        String start = headerimageTF.getText();
        if(start == null || start.length() < 1){
            start = System.getProperty("user.dir");
        }
        JFileChooser chooser = new JFileChooser(start);
        chooser.setDialogTitle(Resources.getMessage("guiconvert.configurationdialog.customizationPanel.selectHeaderImage"));
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileFilter(new ExampleFileFilter("png",Resources.getMessage("common.extension.png.description")));
        chooser.setFileFilter(new ExampleFileFilter(new String[]{"jpg","jpeg"},Resources.getMessage("common.extension.jpg.description")));
        chooser.setFileFilter(new ExampleFileFilter("gif",Resources.getMessage("common.extension.gif.description")));

        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION){
            headerimageTF.setText(chooser.getSelectedFile().getAbsolutePath().trim());
        }
    }
}
