/*
 * Swing main window and command-line entry point for a converter that turns a list of XML manifest
 * files into output. main parses the options and builds the window. It then loads settings from a
 * file, from standard input or from a default file in the user's home directory, and applies
 * option overrides on top. Finally it either validates and runs Converter without a window, or
 * shows the window. All state lives in one ConfigurationData object that is also the JList model.
 * Controls write into it directly, synchUIToConfig copies it back into the controls after a load,
 * and conversion runs on a background thread that reports into a LogDialog.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ConfigurationDialog;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.configuration.ManifestPropertiesDialog;
import at.jku.fim.CPSConverter.util.ExampleFileFilter;
import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.CPSConverter.util.SplashScreen;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * The frame is its own ActionListener and ItemListener: initComponents registers this on every
 * button, menu item and checkbox. actionPerformed and itemStateChanged therefore tell sources
 * apart only by comparing e.getSource() against the fields. Any new control wired with
 * addActionListener(this) needs its own branch there, or its events fall through every test and do
 * nothing.
 */
public class GUIConvert extends JFrame implements ActionListener, ItemListener
{
    private static final long serialVersionUID = 6641705589592393663L;
    
    /** Name of the resource file for GUIConvert. */
    private static final String RESOURCES_NAME = "resources.messages";

    /** splash screen image */
    private static final String SPLASH_SCREEN = "/images/converter.jpg";
    
    /** Menu item to show the AboutDialog of this application */
    private JMenuItem aboutItem;

    /** Button to add a manifest. */
    private JButton addButton;
    
    /** Menu item to add a manifest. */
    private JMenuItem addManifest;
    
    /** Checkbox to check if all referenced files should exists. */
    private JCheckBox checkFiles;
    
    /** Menu item. */
    private JCheckBoxMenuItem checkFilesMenuitem;
    
    /** The button to start the conversion. */
    private JButton convertButton;
    
    /** Menu item to start the conversion. */
    private JMenuItem convertItem;
    
    /** Menu item to show a dialog for the advanced configuration. */
    private JMenuItem detailConfig;
    
    /** Button to exit the program. */
    private JButton exitButton;
    
    /** Menu item to exit the program. */
    private JMenuItem exitItem;
    
    /** Menu item to show the help system */
    private JMenuItem helpItem;
    
    /** List of all ManifestData objects managed by the GUI. */
    private JList manifestList;
    
    /** Pop-up menu for the list of manifest */
    JPopupMenu manifestPopup;
    
    /** Menu item to move the manifest down. */
    private JMenuItem moveDown;
    
    /** Button to move the selected Manifest down. */
    private JButton moveDownButton;
    
    /** Popup menu item to move the selected manifest down. */
    private JMenuItem moveDownPopup;
    
    /** Menu item to move the manifest up. */
    private JMenuItem moveUp;
    
    /** Button to move the selected Manifest up. */
    private JButton moveUpButton;
    
    /** Popup menu item to move the selected manifest up. */
    private JMenuItem moveUpPopup;
    
    /** Menu item to load a saved file. */
    private JMenuItem openItem;
    
    /** Button to choose the output directory. */
    private JButton outputButton;
    
    /** Menu item to select the output directory. */
    private JMenuItem selectOutput;
    
    /** Text field to enter the output directory. */
    JTextField outputField;
    
    /** Menu item to manage manifest properties */
    private JMenuItem properties;
    
    /** Popup menu item to manage manifest properties */
    private JMenuItem propertiesPopup;
    
    /** Button to remove the manifest. */
    private JButton removeButton;
    
    /** Menu item to remove the selected manifest. */
    private JMenuItem removeManifest;
    
    /** Pop-up menu item to remove the selected manifest. */
    private JMenuItem removeManifestPopup;
    
    /** Menu item to save the current file. */
    private JMenuItem saveItem;
    
    /** Button to select the template directory. */
    private JButton templateButton;
    
    /** Menu item to select the template directory. */
    private JMenuItem selectTemplate;
    
    /** Text field used to enter the template directory. */
    JTextField templateField;
    
    /** Text field used the enter the title of the root imsmanifest file. */
    JTextField titleField;
    
    /** Checkbox whether to zip the generated files. */
    private JCheckBox zipCheckBox;
    
    /** Menu item whether to zip the generated files. */
    private JCheckBoxMenuItem zipFilesMenuItem;
    
    /** Variable that holds the current directory for the FileChooser dialogs. */
    private String currentDir = null;
    
    /** The configuration data of the converter. */
    ConfigurationData configData = new ConfigurationData();
    
    /** Filename of the configuration file used to automatically save and load settings. */
    private String configurationFile = null;

    /** Constants for the dimensions of the main windows. */
    private static final int WINDOW_WIDTH = 580;
    /**
     * Together with WINDOW_WIDTH this fixes the frame size set at the end of initComponents, where
     * both are also used to centre the frame on the screen.
     */
    private static final int WINDOW_HEIGHT = 500;
    
    /** Line length used for printing help to the command line. */
    private static final int LINE_LENGTH = 80;
    
    /** Constants for the delay between accesses of the splash screen. */
    private static final int DELAY_STEP = 100;

    /** Creates a new GUIConvert object. */
    public GUIConvert()
    {
        // This title is only a placeholder: initComponents later calls setTitle with the localized
        // text, so Resources must already be loaded before the constructor runs.
        super("CPS-Converter");
        
        // replace the generic icon with the custom one
        URL url = getClass().getResource("/resources/icon.gif");
        // If the icon resource is not on the classpath, getResource returns null and the
        // platform's default frame icon stays. initComponents must run before the model is
        // assigned below, because it is what creates manifestList.
        if (url != null)
        {
            super.setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        
        // initialize the custom GUI
        initComponents();
        
        // assign the configData as model of the list
        manifestList.setModel(configData);
    }

    /**
     * Initializes all the components of the main dialog and sets the locale dependent text in all GUI
     * components.
     */
    private void initComponents()
    {
        // Creates every control, reads all labels, tooltips and mnemonics through
        // Resources.getMessage, registers listeners and lays everything out with GridBagLayout.
        // Initial enabled and selected states set here are provisional: main always calls
        // synchUIToConfig afterwards, which overwrites them from configData.
        JLabel templateLabel;
        JLabel outputLabel;
        JMenuBar menuBar;
        JLabel titleLabel;
        JMenu fileMenu;
        JMenu editMenu;
        JMenu helpMenu;

        // The popup holds only remove, move up, move down and properties. Its move items are
        // re-enabled for the clicked row each time in showPopup, so their state here does not
        // matter.
        manifestPopup = new JPopupMenu();
        removeManifestPopup = new JMenuItem();
        moveUpPopup = new JMenuItem();
        moveDownPopup = new JMenuItem();
        propertiesPopup = new JMenuItem();
        GridBagConstraints gridBagConstraints;

        checkFiles = new JCheckBox();
        JPanel buttonPanel = new JPanel();
        convertButton = new JButton();
        exitButton = new JButton();
        addButton = new JButton();
        removeButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        zipCheckBox = new JCheckBox();
        JPanel manifestPanel = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        manifestList = new JList();
        JPanel templatePanel = new JPanel();
        templateLabel = new JLabel();
        templateButton = new JButton();
        outputLabel = new JLabel();
        outputField = new JTextField();
        outputButton = new JButton();
        templateField = new JTextField();
        titleLabel = new JLabel();
        titleField = new JTextField();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openItem = new JMenuItem();
        saveItem = new JMenuItem();
        zipFilesMenuItem = new JCheckBoxMenuItem();
        convertItem = new JMenuItem();
        exitItem = new JMenuItem();
        editMenu = new JMenu();
        selectTemplate = new JMenuItem();
        selectOutput = new JMenuItem();
        checkFilesMenuitem = new JCheckBoxMenuItem();
        addManifest = new JMenuItem();
        removeManifest = new JMenuItem();
        moveUp = new JMenuItem();
        moveDown = new JMenuItem();
        properties = new JMenuItem();
        detailConfig = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        aboutItem = new JMenuItem();

        manifestPopup.setToolTipText(Resources.getMessage("guiconvert.main.UI.manifestPopup.TT"));
        // Every mnemonic takes the first character of its resource string. A message that is empty
        // for the active locale would make charAt(0) throw while the window is being built.
        removeManifestPopup.setMnemonic(Resources.getMessage("guiconvert.main.UI.removeManifest.mnemonic").charAt(0));
        removeManifestPopup.setText(Resources.getMessage("guiconvert.main.UI.removeManifest.text"));
        removeManifestPopup.setToolTipText(Resources.getMessage("guiconvert.main.UI.removeManifest.TT"));
        removeManifestPopup.addActionListener(this);

        manifestPopup.add(removeManifestPopup);
        manifestPopup.add(new javax.swing.JSeparator());

        moveUpPopup.setMnemonic(Resources.getMessage("guiconvert.main.UI.moveUp.mnemonic").charAt(0));
        moveUpPopup.setText(Resources.getMessage("guiconvert.main.UI.moveUp.text"));
        moveUpPopup.setToolTipText(Resources.getMessage("guiconvert.main.UI.moveUp.TT"));
        moveUpPopup.addActionListener(this);

        manifestPopup.add(moveUpPopup);

        moveDownPopup.setMnemonic(Resources.getMessage("guiconvert.main.UI.moveDown.mnemonic").charAt(0));
        moveDownPopup.setText(Resources.getMessage("guiconvert.main.UI.moveDown.text"));
        moveDownPopup.setToolTipText(Resources.getMessage("guiconvert.main.UI.moveDown.TT"));
        moveDownPopup.addActionListener(this);

        manifestPopup.add(moveDownPopup);
        manifestPopup.add(new javax.swing.JSeparator());

        propertiesPopup.setMnemonic(Resources.getMessage("guiconvert.main.UI.properties.mnemonic").charAt(0));
        propertiesPopup.setText(Resources.getMessage("guiconvert.main.UI.properties.text"));
        propertiesPopup.setToolTipText(Resources.getMessage("guiconvert.main.UI.properties.TT"));
        propertiesPopup.addActionListener(this);

        manifestPopup.add(propertiesPopup);

        // Content-pane grid: the title/template/output panel sits in row 2 across both columns,
        // the check-files box in row 3 across both columns, and row 4 holds the manifest list in
        // column 0 and the button column in column 1.
        getContentPane().setLayout(new GridBagLayout());

        setTitle(Resources.getMessage("guiconvert.main.UI.title"));
        // Closing the window goes through exitForm, which may write the configuration file and
        // then calls System.exit. The frame is therefore never just hidden or disposed.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                exitForm();
            }
        });

        checkFiles.setMnemonic(Resources.getMessage("guiconvert.main.UI.checkFiles.mnemonic").charAt(0));
        // Starts checked, like the zip box and both menu counterparts. This matches the rule that
        // zipping forces existence checks, until synchUIToConfig loads the real values.
        checkFiles.setSelected(true);
        checkFiles.setText(Resources.getMessage("guiconvert.main.UI.checkFiles.text"));
        checkFiles.setToolTipText(Resources.getMessage("guiconvert.main.UI.checkFiles.TT"));
        checkFiles.setBorder(null);
        checkFiles.addItemListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);

        getContentPane().add(checkFiles, gridBagConstraints);

        // Button column, top to bottom by gridy: add (0), remove (1), move up (2), move down (3),
        // zip checkbox (4), convert (5), exit (6). The insets give the larger 15-pixel gaps
        // between these groups.
        buttonPanel.setLayout(new GridBagLayout());

        convertButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.convert.mnemonic").charAt(0));
        convertButton.setText(Resources.getMessage("guiconvert.main.UI.convert.text"));
        convertButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.convert.TT"));
        // Convert stays disabled until the list holds at least one manifest.
        // manifestListValueChanged and synchUIToConfig then enable it from configData.getSize().
        convertButton.setEnabled(false);
        convertButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;

        buttonPanel.add(convertButton, gridBagConstraints);

        exitButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.exit.mnemonic").charAt(0));
        exitButton.setText(Resources.getMessage("guiconvert.main.UI.exit.text"));
        exitButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.exit.TT"));
        exitButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);

        buttonPanel.add(exitButton, gridBagConstraints);

        addButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.addManifest.mnemonic").charAt(0));
        addButton.setText(Resources.getMessage("guiconvert.main.UI.addManifest.text"));
        addButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.addManifest.TT"));
        addButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        buttonPanel.add(addButton, gridBagConstraints);

        removeButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.removeManifest.mnemonic").charAt(0));
        removeButton.setText(Resources.getMessage("guiconvert.main.UI.removeManifest.text"));
        removeButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.removeManifest.TT"));
        // Remove, move up and move down depend on a selection, and nothing is selected yet. They
        // are enabled by manifestListValueChanged once the list fires a selection change.
        removeButton.setEnabled(false);
        removeButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);

        buttonPanel.add(removeButton, gridBagConstraints);

        moveUpButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.moveUp.mnemonic").charAt(0));
        moveUpButton.setText(Resources.getMessage("guiconvert.main.UI.moveUp.text"));
        moveUpButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.moveUp.TT"));
        moveUpButton.setEnabled(false);
        moveUpButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);

        buttonPanel.add(moveUpButton, gridBagConstraints);

        moveDownButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.moveDown.mnemonic").charAt(0));
        moveDownButton.setText(Resources.getMessage("guiconvert.main.UI.moveDown.text"));
        moveDownButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.moveDown.TT"));
        moveDownButton.setEnabled(false);
        moveDownButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);

        buttonPanel.add(moveDownButton, gridBagConstraints);

        zipCheckBox.setMnemonic(Resources.getMessage("guiconvert.main.UI.zip.mnemonic").charAt(0));
        zipCheckBox.setSelected(true);
        zipCheckBox.setText(Resources.getMessage("guiconvert.main.UI.zip.text"));
        zipCheckBox.setToolTipText(Resources.getMessage("guiconvert.main.UI.zip.TT"));
        zipCheckBox.addItemListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(15, 0, 10, 0);

        buttonPanel.add(zipCheckBox, gridBagConstraints);

        // Weighty 1.0 with vertical fill lets the button column grow in height with the manifest
        // list that shares row 4.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);

        getContentPane().add(buttonPanel, gridBagConstraints);

        manifestPanel.setLayout(new GridBagLayout());

        // Single selection means every handler can work with the one getSelectedIndex() value,
        // which is -1 when nothing is selected.
        manifestList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        manifestList.setToolTipText(Resources.getMessage("guiconvert.main.UI.manifestList"));
        // Selection changes are routed to manifestListValueChanged, which recomputes the enabled
        // state of the remove, move and properties controls and of convert.
        manifestList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                manifestListValueChanged(evt);
            }
        });
        manifestList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            { 
                // The properties dialog opens only on a left-button double click while some row is
                // selected. The first click of the pair has already selected the row under the
                // mouse, so the dialog edits that entry.
                if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2
                        && manifestList.getSelectedIndex() >= 0)
                {
                    showManifestProperties();
                }
            }

            // The popup is tested on both press and release because platforms differ in which of
            // the two events is the popup trigger. Checking only one would lose the context menu
            // on some systems.
            public void mousePressed(MouseEvent evt)
            {
                if (manifestPopup.isPopupTrigger(evt))
                {
                    showPopup(evt);
                }
            }

            public void mouseReleased(MouseEvent evt)
            {
                if (manifestPopup.isPopupTrigger(evt))
                {
                    showPopup(evt);
                }
            }
        });

        scrollPane.setViewportView(manifestList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;

        manifestPanel.add(scrollPane, gridBagConstraints);

        // The manifest panel takes the remaining width and height (both weights 1.0), so resizing
        // the window mainly enlarges the list.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);

        getContentPane().add(manifestPanel, gridBagConstraints);

        // Inner grid: row 0 title, row 1 template directory, row 2 output directory. Column 0
        // holds right-aligned labels, column 1 stretching text fields and column 2 browse buttons;
        // the title field spans columns 1 and 2 since it has no button.
        templatePanel.setLayout(new GridBagLayout());

        templateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        templateLabel.setText(Resources.getMessage("guiconvert.main.UI.templateDir.label"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);

        templatePanel.add(templateLabel, gridBagConstraints);

        templateButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.templateDir.mnemonic").charAt(0));
        templateButton.setText(Resources.getMessage("guiconvert.main.UI.templateDir.text"));
        templateButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.templateDir.TT"));
        templateButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);

        templatePanel.add(templateButton, gridBagConstraints);

        outputLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        outputLabel.setText(Resources.getMessage("guiconvert.main.UI.outputDir.label"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);

        templatePanel.add(outputLabel, gridBagConstraints);

        outputField.setToolTipText(Resources.getMessage("guiconvert.main.UI.outputDir.fieldTT"));
        outputField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(FocusEvent evt)
            {
                // Typed output paths reach configData only when the field loses focus, always with
                // a trailing separator: "/tmp/out" becomes "/tmp/out/" on Unix. checkValidity
                // reads configData rather than the field, so this listener is what makes a typed
                // path count.
                String file = outputField.getText();
                if (!file.endsWith(File.separator))
                        file += File.separator;
                configData.setOutputDir(file);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);

        templatePanel.add(outputField, gridBagConstraints);

        outputButton.setMnemonic(Resources.getMessage("guiconvert.main.UI.outputDir.mnemonic").charAt(0));
        outputButton.setText(Resources.getMessage("guiconvert.main.UI.outputDir.text"));
        outputButton.setToolTipText(Resources.getMessage("guiconvert.main.UI.outputDir.TT"));
        outputButton.addActionListener(this);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);

        templatePanel.add(outputButton, gridBagConstraints);

        templateField.setToolTipText(Resources.getMessage("guiconvert.main.UI.templateDir.fieldTT"));
        templateField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(FocusEvent evt)
            {
                // Same rule as the output field. "C:\templates" is stored as "C:\templates\" on
                // Windows, which the trailing-separator pattern in checkValidity requires.
                String file = templateField.getText();
                if (!file.endsWith(File.separator))
                        file += File.separator;
                configData.setTemplateDir(file);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);

        templatePanel.add(templateField, gridBagConstraints);

        titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        titleLabel.setText(Resources.getMessage("guiconvert.main.UI.title.text"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);

        templatePanel.add(titleLabel, gridBagConstraints);

        titleField.setToolTipText(Resources.getMessage("guiconvert.main.UI.title.TT"));
        titleField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(FocusEvent evt)
            {
                // The title is stored exactly as typed, with no normalisation, and only when the
                // field loses focus.
                configData.setTitle(titleField.getText());
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);

        templatePanel.add(titleField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        getContentPane().add(templatePanel, gridBagConstraints);

        fileMenu.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.mnemonic").charAt(0));
        fileMenu.setText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.text"));
        fileMenu.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.TT"));

        openItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.load.mnemonic").charAt(0));
        openItem.setText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.load.text"));
        openItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.load.TT"));
        openItem.addActionListener(this);

        fileMenu.add(openItem);

        saveItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.save.mnemonic").charAt(0));
        saveItem.setText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.save.text"));
        saveItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.save.TT"));
        saveItem.addActionListener(this);

        fileMenu.add(saveItem);
        fileMenu.add(new javax.swing.JSeparator());

        zipFilesMenuItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.zip.mnemonic").charAt(0));
        // Starts selected to mirror zipCheckBox. itemStateChanged keeps the two in step from then
        // on.
        zipFilesMenuItem.setSelected(true);
        zipFilesMenuItem.setText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.zip.text"));
        zipFilesMenuItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.zip.TT"));
        zipFilesMenuItem.addItemListener(this);

        fileMenu.add(zipFilesMenuItem);

        convertItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.convert.mnemonic").charAt(0));
        convertItem.setText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.convert.text"));
        convertItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.convert.TT"));
        // Mirrors convertButton; both are enabled and disabled together in
        // manifestListValueChanged and synchUIToConfig.
        convertItem.setEnabled(false);
        convertItem.addActionListener(this);

        fileMenu.add(convertItem);
        fileMenu.add(new javax.swing.JSeparator());

        exitItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.exit.mnemonic").charAt(0));
        exitItem.setText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.exit.text"));
        exitItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.fileMenu.exit.TT"));
        exitItem.addActionListener(this);

        fileMenu.add(exitItem);

        menuBar.add(fileMenu);

        editMenu.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.editMenu.mnemonic").charAt(0));
        editMenu.setText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.text"));
        editMenu.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.TT"));

        selectTemplate.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.editMenu.templateDir.mnemonic")
                .charAt(0));
        selectTemplate.setText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.templateDir.text"));
        selectTemplate.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.templateDir.TT"));
        selectTemplate.addActionListener(this);

        editMenu.add(selectTemplate);

        selectOutput.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.editMenu.outputDir.mnemonic").charAt(0));
        selectOutput.setText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.outputDir.text"));
        selectOutput.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.outputDir.TT"));
        selectOutput.addActionListener(this);

        editMenu.add(selectOutput);
        editMenu.add(new javax.swing.JSeparator());

        checkFilesMenuitem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.editMenu.checkFiles.mnemonic")
                .charAt(0));
        // Mirrors the checkFiles checkbox. While zipping is on, both are forced checked and
        // disabled by itemStateChanged and synchUIToConfig.
        checkFilesMenuitem.setSelected(true);
        checkFilesMenuitem.setText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.checkFiles.text"));
        checkFilesMenuitem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.checkFiles.TT"));
        checkFilesMenuitem.addItemListener(this);

        editMenu.add(checkFilesMenuitem);
        editMenu.add(new javax.swing.JSeparator());

        addManifest.setMnemonic(Resources.getMessage("guiconvert.main.UI.addManifest.mnemonic").charAt(0));
        addManifest.setText(Resources.getMessage("guiconvert.main.UI.addManifest.text"));
        addManifest.setToolTipText(Resources.getMessage("guiconvert.main.UI.addManifest.TT"));
        addManifest.addActionListener(this);

        editMenu.add(addManifest);

        removeManifest.setMnemonic(Resources.getMessage("guiconvert.main.UI.removeManifest.mnemonic").charAt(0));
        removeManifest.setText(Resources.getMessage("guiconvert.main.UI.removeManifest.text"));
        removeManifest.setToolTipText(Resources.getMessage("guiconvert.main.UI.removeManifest.TT"));
        removeManifest.setEnabled(false);
        removeManifest.addActionListener(this);

        editMenu.add(removeManifest);

        moveUp.setMnemonic(Resources.getMessage("guiconvert.main.UI.moveUp.mnemonic").charAt(0));
        moveUp.setText(Resources.getMessage("guiconvert.main.UI.moveUp.text"));
        moveUp.setToolTipText(Resources.getMessage("guiconvert.main.UI.moveUp.TT"));
        moveUp.setEnabled(false);
        moveUp.addActionListener(this);

        editMenu.add(moveUp);

        moveDown.setMnemonic(Resources.getMessage("guiconvert.main.UI.moveDown.mnemonic").charAt(0));
        moveDown.setText(Resources.getMessage("guiconvert.main.UI.moveDown.text"));
        moveDown.setToolTipText(Resources.getMessage("guiconvert.main.UI.moveDown.TT"));
        moveDown.setEnabled(false);
        moveDown.addActionListener(this);

        editMenu.add(moveDown);

        properties.setMnemonic(Resources.getMessage("guiconvert.main.UI.properties.mnemonic").charAt(0));
        properties.setText(Resources.getMessage("guiconvert.main.UI.properties.text"));
        properties.setToolTipText(Resources.getMessage("guiconvert.main.UI.properties.TT"));
        properties.setEnabled(false);
        properties.addActionListener(this);

        editMenu.add(properties);
        editMenu.add(new javax.swing.JSeparator());

        // Opens ConfigurationDialog on the same configData instance, so whatever that dialog
        // changes applies directly to the next conversion or save.
        detailConfig.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.editMenu.advancedConfig.mnemonic")
                .charAt(0));
        detailConfig.setText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.advancedConfig.text"));
        detailConfig.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.editMenu.advancedConfig.TT"));
        detailConfig.addActionListener(this);

        editMenu.add(detailConfig);

        menuBar.add(editMenu);

        helpMenu.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.mnemonic").charAt(0));
        helpMenu.setText(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.text"));
        helpMenu.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.TT"));

        helpItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.contents.mnemonic").charAt(0));
        helpItem.setText(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.contents.text"));
        helpItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.contents.TT"));
        helpItem.addActionListener(this);

        helpMenu.add(helpItem);
        helpMenu.add(new javax.swing.JSeparator());

        aboutItem.setMnemonic(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.about.mnemonic").charAt(0));
        aboutItem.setText(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.about.text"));
        aboutItem.setToolTipText(Resources.getMessage("guiconvert.main.UI.menu.helpMenu.about.TT"));
        aboutItem.addActionListener(this);

        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Centres the frame: on a 1920×1080 screen the origin is ((1920-580)/2, (1080-500)/2) =
        // (670, 290). On a screen smaller than the window the result goes negative and the frame
        // starts off-screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - WINDOW_WIDTH) / 2, (screenSize.height - WINDOW_HEIGHT) / 2,
                WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    /** 
     * Shows the popup if the elements in the list are able to perform the desired action
     */
    protected void showPopup(MouseEvent evt)
    {
        // locationToIndex gives the nearest row to the click, or -1 for an empty list. The range
        // check therefore skips empty lists, and the handlers that follow can rely on a valid
        // index.
        int index = manifestList.locationToIndex(evt.getPoint());
        if (index < 0 || index >= configData.getSize())
            return;
        
        // select the clicked entry
        manifestList.setSelectedIndex(index);
        
        // With 3 entries, a right click on row 2 enables move up (2 > 0) and disables move down (2
        // < 2 is false). Row 0 is the reverse.
        moveUpPopup.setEnabled(index > 0);
        moveDownPopup.setEnabled(index < configData.getSize() - 1);
        
        manifestPopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }
    
    /**
     * Shows the properties dialog for a specified manifest.
     */
    protected void showManifestProperties()
    {
        // The caller must ensure a row is selected: getManifest is called with getSelectedIndex(),
        // and both entry points (double click and the properties items) run only when a selection
        // exists or the popup has just set one.
        ManifestData man = configData.getManifest(manifestList.getSelectedIndex());
        ManifestPropertiesDialog dlg = new ManifestPropertiesDialog(this, man, configData.getDefaultLanguage());
        
        String res = dlg.doDialog();
        
        // A null result from doDialog leaves the manifest untouched. Otherwise the contents page
        // is stored trimmed, and the organization id is read from the dialog after it has
        // returned.
        if (res != null)
        {
            // get the contents page name
            configData.getManifest(manifestList.getSelectedIndex()).setContentsPage(res.trim());
            
            String id = dlg.getOrganizationID();
            configData.getManifest(manifestList.getSelectedIndex()).setOrganizationToRender(id);
        }
    }

    /** Updates the GUI control variables based on the change of the selection.  
    */
    private void manifestListValueChanged(ListSelectionEvent evt) 
    {
        // just handle the event after the last selection change
        if (evt != null && evt.getValueIsAdjusting())
            return;
        
        // update the buttons and menu items
        removeButton.setEnabled(configData.getSize() > 0
                && manifestList.getSelectedIndex() >= 0);
        // Events still in progress (getValueIsAdjusting) are skipped, and a null event, passed
        // after add and remove, always recomputes. Move up needs index > 0 and move down index <
        // size-1. With 4 entries and row 3 selected, up is on and down off; with row 0 selected it
        // is the other way round.
        moveUpButton.setEnabled(manifestList.getSelectedIndex() > 0);
        moveDownButton.setEnabled(manifestList.getSelectedIndex() < configData.getSize() - 1);
        
        removeManifest.setEnabled(manifestList.getSelectedIndex() >= 0);
        properties.setEnabled(configData.getSize() > 0
                && manifestList.getSelectedIndex() >= 0);
        moveUp.setEnabled(manifestList.getSelectedIndex() > 0);
        moveDown.setEnabled(manifestList.getSelectedIndex() < configData.getSize() - 1);
        // Convert depends only on the list being non-empty, not on the selection. The directory
        // and file checks happen later in checkValidity.
        convertButton.setEnabled(configData.getSize() > 0);
        convertItem.setEnabled(configData.getSize() > 0);
    }
    
    /** Adds a manifest after the current position in the list.  
    */
    private void addManifest()
    {
        // The first file dialog opens in the output directory if one is set, otherwise in the
        // process working directory. After that, currentDir is shared by all choosers, so each
        // dialog opens where the previous one was left.
        if (currentDir == null)
        {
            if (configData.getOutputDir().length() > 0)
                currentDir = configData.getOutputDir();
            else
                currentDir = System.getProperty("user.dir");
        }
        // Restricted to single files with the xml filter and no "all files" option, so only .xml
        // manifests can be picked.
        JFileChooser chooser = new JFileChooser(currentDir);
        chooser.setApproveButtonText(Resources.getMessage("common.button.add"));
        chooser.setApproveButtonMnemonic(Resources.getMessage("common.button.add.menmonic").charAt(0));
        chooser.setApproveButtonToolTipText(Resources
                .getMessage("guiconvert.main.configfile.addManifestTT"));
        chooser.setDialogTitle(Resources.getMessage("guiconvert.main.configfile.addManifestTitle"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new ExampleFileFilter("xml", Resources
                .getMessage("common.extension.xml-manifest.description")));
        
        int returnVal = chooser.showOpenDialog(this);
        
        // retrieve the dir again after the chooser return, since
        // the user may select a different directory and wants it to be
        // active by the time he calls the dialog the next time
        currentDir = chooser.getCurrentDirectory().getAbsolutePath();

        // The new manifest goes right after the selected row and then becomes the selection. With
        // row 1 of 3 selected it is inserted at 2 and row 2 is selected. With no selection in a
        // non-empty list, -1 + 1 puts it at the top and selects row 0.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // insert after the selected element
            if (configData.getSize() > 0)
            {
                configData.insertManifest(manifestList.getSelectedIndex() + 1, new ManifestData(chooser
                        .getSelectedFile().getAbsolutePath(), null));
                manifestList.setSelectedIndex(manifestList.getSelectedIndex() + 1);
            }
            else
            {
                // just add the first manifest
                configData.insertManifest(0, new ManifestData(chooser.getSelectedFile().getAbsolutePath(),
                        null));
                // An empty list gets the manifest at position 0. manifestListValueChanged(null)
                // below then enables convert and the selection controls right away.
                manifestList.setSelectedIndex(0);
            }
            
            // update the UI
            manifestListValueChanged(null);
        }
    }
    
    /** Checks the current content of the configData to see if everything is fine.  
     * @param gui
     *            if <code>true</code> show a dialog and set the focus appropriately instead of writing to the console.
     * @return <code>true</code> if everything is fine.
    */
    private boolean checkValidity(boolean gui)
    {
        // check the templates directory
        String tmp = configData.getTemplateDir();
        // Accepts the empty string, a Windows drive path ending in a backslash such as
        // "C:\data\tpl\", or an absolute Unix path ending in a slash such as "/data/tpl/". Each
        // segment may hold letters, digits, underscore, hyphen, dot, parentheses, plus and space.
        // "/data/tpl", without the final slash, is rejected.
        if (!tmp
                .matches("([A-Za-z]:(\\\\([A-Za-z\\d_\\-\\.\\(\\)\\+ ])+)*\\\\)?|((/([A-Za-z\\d_\\-\\.\\(\\)\\+ ])+)*/)?"))
        {
            showError(gui, templateField, Resources.getMessage("guiconvert.main.validity.templateWrong"));
            return false;
        }
        // The pattern itself accepts the empty string, so this separate check is what makes a
        // template directory mandatory.
        if (tmp == null || tmp.length() < 1)
        {
            showError(gui, templateField, Resources.getMessage("guiconvert.main.validity.templateRequired"));
            return false;
        }
        // Checks run in a fixed order (exists, readable, directory), and the first failure
        // returns. The user therefore sees one message at a time, with focus moved to the template
        // field in GUI mode.
        File tempDir = new File(tmp);
        if (!tempDir.exists())
        {
            showError(gui, templateField, Resources.getMessage("guiconvert.main.validity.templateDirNotExists",
                    tempDir.getAbsolutePath()));
            return false;
        }
        if (!tempDir.canRead())
        {
            showError(gui, templateField, Resources.getMessage(
                    "guiconvert.main.validity.templateDirUnreadable", tempDir.getAbsolutePath()));
            return false;
        }
        if (!tempDir.isDirectory())
        {
            showError(gui, templateField, Resources.getMessage(
                    "guiconvert.main.validity.templateDirNotDir", tempDir.getAbsolutePath()));
            return false;
        }
        
        // check the output
        tmp = configData.getOutputDir();
        // The output directory uses the same path pattern, so the command-line -o value, which is
        // stored without adding a separator, must already end in one to pass.
        if (!tmp
                .matches("([A-Za-z]:(\\\\([A-Za-z\\d_\\-\\.\\(\\)\\+ ])+)*\\\\)?|((/([A-Za-z\\d_\\-\\.\\(\\)\\+ ])+)*/)?"))
        {
            showError(gui, outputField, Resources.getMessage("guiconvert.main.validity.outputWrong"));
            return false;
        }
        if (tmp == null || tmp.length() < 1)
        {
            showError(gui, outputField, Resources.getMessage("guiconvert.main.validity.otuputRequired"));
            return false;
        }
        // Unlike the template directory, the output directory is checked only for existence and
        // being a directory, not for readability.
        File outDir = new File(tmp);
        if (!outDir.exists())
        {
            showError(gui, outputField, Resources.getMessage("guiconvert.main.validity.outputDirNotExists",
                    outDir.getAbsolutePath()));
            return false;
        }
        if (!outDir.isDirectory())
        {
            showError(gui, outputField, Resources.getMessage("guiconvert.main.validity.outputDirNotDir",
                    outDir.getAbsolutePath()));
            return false;
        }

        // check the input files
        if (configData.getSize() < 1)
        {
            showError(gui, addButton, Resources.getMessage("guiconvert.main.validity.manifestRequired"));
            return false;
        }
        // Every manifest path is checked in list order, and the first bad one ends validation. Its
        // row is selected so the user can see which entry failed, even in console mode where the
        // message goes to standard error.
        for (int pos = 0; pos < configData.getSize(); pos++)
        {
            File cpsFile = new File(configData.getManifest(pos).getPath());
            if (!cpsFile.exists())
            {
                showError(gui, manifestList, Resources.getMessage("guiconvert.main.validity.manifestNotExists",
                        cpsFile.getAbsolutePath()));
                manifestList.setSelectedIndex(pos);
                return false;
            }
            if (!cpsFile.canRead())
            {
                showError(gui, manifestList, Resources.getMessage(
                        "guiconvert.main.validity.manifestUnreadable", cpsFile.getAbsolutePath()));
                manifestList.setSelectedIndex(pos);
                return false;
            }
            if (!cpsFile.isFile())
            {
                showError(gui, manifestList, Resources.getMessage(
                        "guiconvert.main.validity.manifestNotFile", cpsFile.getAbsolutePath()));
                manifestList.setSelectedIndex(pos);
                return false;
            }
        }
        
        // alright
        return true;
    }
    
    /** Selects the output directory. 
    */
    private void selectOutput()
    {
        // The dialog starts in the directory already typed in the output field if there is one,
        // otherwise in the shared currentDir.
        if (currentDir == null)
            currentDir = System.getProperty("user.dir");
        
        JFileChooser chooser = null;
        if (outputField.getText().length() > 0)
            chooser = new JFileChooser(outputField.getText());
        else
            chooser = new JFileChooser(currentDir);
        
        chooser.setApproveButtonText(Resources.getMessage("common.button.select"));
        chooser.setApproveButtonMnemonic(Resources.getMessage("common.button.select.mnemonic").charAt(0));
        chooser.setApproveButtonToolTipText(Resources
                .getMessage("guiconvert.main.outputDir.selectTT"));
        chooser.setDialogTitle(Resources.getMessage("guiconvert.main.outputDir.selectTitle"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int returnVal = chooser.showOpenDialog(this);

        // retrieve the dir again after the chooser return, since
        // the user may select a different directory and wants it to be
        // active by the time he calls the dialog the next time
        currentDir = chooser.getCurrentDirectory().getAbsolutePath();
        
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            // The chosen directory gets a trailing separator before it is written to both the
            // field and configData, so the two always agree and the value passes the path pattern
            // in checkValidity.
            outputField.setText(chooser.getSelectedFile().getAbsolutePath() + File.separator);
            configData.setOutputDir(chooser.getSelectedFile().getAbsolutePath() + File.separator);
        }
    }
    
    /** Selects the template directory 
    */
    private void selectTemplate()
    {
        // Text already in the template field overrides the shared currentDir as the starting
        // folder. Because currentDir is rewritten after the dialog, this also changes where later
        // file dialogs open.
        if (currentDir == null)
            currentDir = System.getProperty("user.dir");
        
        JFileChooser chooser = null;
        if (templateField.getText().length() > 0)
            currentDir = templateField.getText();
        
        chooser = new JFileChooser(currentDir);
        
        chooser.setApproveButtonText(Resources.getMessage("common.button.select"));
        chooser.setApproveButtonMnemonic(Resources.getMessage("common.button.select.mnemonic").charAt(0));
        chooser.setApproveButtonToolTipText(Resources
                .getMessage("guiconvert.main.templateDir.selectTT"));
        chooser.setDialogTitle(Resources.getMessage("guiconvert.main.templateDir.selectTitle"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int returnVal;
        // The dialog is reopened until the user cancels or picks a directory that qualifies as a
        // template directory. Each round reopens at the folder the user last browsed to.
        do {
            chooser.setCurrentDirectory(new File(currentDir));
            returnVal = chooser.showOpenDialog(this);
            
            // retrieve the dir again after the chooser return, since
            // the user may select a different directory and wants it to be
            // active by the time he calls the dialog the next time
            currentDir = chooser.getCurrentDirectory().getAbsolutePath();
            
            if (returnVal == JFileChooser.APPROVE_OPTION)
            { 
                // test if the file contains the ConverterFiles directory
                File checkF = new File(chooser.getSelectedFile().getAbsolutePath() + File.separator
                        + "ConverterFiles");
                // A directory qualifies only if it contains a sub-directory named
                // "ConverterFiles". For example, choosing "/opt/tpl" requires
                // "/opt/tpl/ConverterFiles" to exist as a directory.
                if (checkF.exists() && checkF.isDirectory())
                {
                    // After a valid choice the field and configData are updated together with a
                    // trailing separator, and returnVal is forced to CANCEL_OPTION so the do-while
                    // ends.
                    templateField.setText(chooser.getSelectedFile().getAbsolutePath() + File.separator);
                    configData.setTemplateDir(chooser.getSelectedFile().getAbsolutePath()
                            + File.separator);
                    // leave the selection loop
                    returnVal = JFileChooser.CANCEL_OPTION;
                }
                else    // show a message an restart the selection
                {
                    // An unsuitable choice only shows a dialog naming the path and the required
                    // sub-directory. returnVal is still APPROVE_OPTION, so the loop shows the
                    // chooser again.
                    showError(true, null, Resources.getMessage(
                            "guiconvert.main.templateDir.notTemplateDir", chooser.getSelectedFile()
                                    .getAbsolutePath(), "ConverterFiles"));
                }
                
                
            }
        } while (returnVal == JFileChooser.APPROVE_OPTION);
    }
    
    /** Exit the Application. */
    final void exitForm()
    {
        // save the current selection if the autoLoad/-Save
        // is active
        if (!configData.autoLoad())
        {
            // When auto-loading is off, the current settings are discarded and replaced with a
            // fresh ConfigurationData whose auto-load flag is false. That fresh object is what
            // gets written, if a file is set.
            configData = new ConfigurationData();
            configData.setAutoLoad(false);
        }
        // configurationFile is set only in main's auto-load branch. A session started with -f or
        // -F, or with auto-loading off, writes nothing on exit.
        if (configurationFile != null)
        {
            saveConfiguration(configurationFile);
        }
        
        // Exits the whole JVM with status 0, including any conversion thread that is still
        // running.
        System.exit(0);
    }

    /** Main function of this class.
     * @param args
     *            the arguments of the command line.
     */
    public static void main(String[] args)
    {
        // try to use native GUI
        try
        {
            // If the platform look and feel cannot be installed, the exception is ignored and
            // Swing's default look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }

        // load the localized messages
        Resources.loadResources(RESOURCES_NAME);

        // Resources has just been loaded, and must be before this point: the option descriptions
        // below and every label built in the GUIConvert constructor come from it.
        System.out.println(Resources.getMessage("guiconvert.main.main.welcome"));
        
        // The splash is shown by default. -n turns it off, and -g suppresses it anyway further
        // down.
        boolean showSplash = true;
        
        // test for output and template options
        CommandLineParser parser = new GnuParser();
        // Flags without a value: -n no splash, -g run without a window, -? help, -z zip, -F read
        // configuration from standard input, -u sets the check-outside-base-directory option, -c
        // check that referenced files exist.
        Options options = new Options();
        Option o;

        // boolean arguments
        options.addOption("n", "nosplash", false, Resources.getMessage(
                "guiconvert.main.commandline.noSplash"));
        options.addOption("g", "guiless", false, Resources
                .getMessage("guiconvert.main.commandline.guiless"));
        options.addOption("?", "help", false, Resources
                .getMessage("guiconvert.main.commandline.printCL"));
        options.addOption("z", "zip", false, Resources.getMessage("guiconvert.main.commandline.zip"));
        options.addOption("F", "console", false, Resources
                .getMessage("guiconvert.main.commandline.readConsole"));
        options.addOption("u", "upcheck", false, Resources.getMessage(
                "guiconvert.main.commandline.checkOutside"));
        options.addOption("c", "checkfiles", false, Resources.getMessage(
                "guiconvert.main.commandline.checkExist"));
        
        // arguments with parameters
        o = new Option("f", true, Resources.getMessage("guiconvert.main.commandline.loadFile"));
        // Options with a value: -f configuration file (short name only), -t template directory, -o
        // output directory, -m single manifest, -s title. The arg names only affect the help text.
        o.setArgName(Resources.getMessage("guiconvert.main.commandline.file"));
        options.addOption(o);
        o = new Option("t", "template", true, Resources.getMessage("guiconvert.main.commandline.templateDir"));
        o.setArgName(Resources.getMessage("guiconvert.main.commandline.directory"));
        options.addOption(o);
        o = new Option("o", "output", true, Resources.getMessage("guiconvert.main.commandline.outputDir"));
        o.setArgName(Resources.getMessage("guiconvert.main.commandline.directory"));
        options.addOption(o);
        o = new Option("m", "manifest", true, Resources.getMessage("guiconvert.main.commandline.manifest"));
        o.setArgName(Resources.getMessage("guiconvert.main.commandline.file"));
        options.addOption(o);
        o = new Option("s", "title", true, Resources.getMessage("guiconvert.main.commandline.title"));
        o.setArgName(Resources.getMessage("guiconvert.main.commandline.titleT"));
        options.addOption(o);
        
        // The specific exception types are subclasses of ParseException, so they must be caught
        // before it. Each branch prints help and exits with status 1, so from here on line is
        // never null.
        CommandLine line = null;
        try
        {
            // parse the command line arguments
            line = parser.parse(options, args);
        }
        catch (MissingOptionException e)
        {
            // oops, something went wrong
            System.out.println(Resources.getMessage("guiconvert.main.main.missingRequiredOptions", e
                    .getMessage()));
            
            // Prints usage at a width of LINE_LENGTH (80) columns, with the localized precedence
            // note as header and an empty footer.
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(LINE_LENGTH, "at.jku.fim.CPSConverter.GUIConvert", Resources
                    .getMessage("guiconvert.main.main.commandlinePrecedence"), options, "", true);
            
            System.exit(1);
        }
        catch (UnrecognizedOptionException e)
        {
            // oops, something went wrong
            System.out.println(e.getMessage() + "!\n");
            
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(LINE_LENGTH, "at.jku.fim.CPSConverter.GUIConvert", Resources
                    .getMessage("guiconvert.main.main.commandlinePrecedence"), options, "", true);
            
            System.exit(1);
        }
        catch (MissingArgumentException e)
        {
            // oops, something went wrong
            System.out.println(e.getMessage() + "!\n");
            
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(LINE_LENGTH, "at.jku.fim.CPSConverter.GUIConvert", Resources
                    .getMessage("guiconvert.main.main.commandlinePrecedence"), options, "", true);
            
            System.exit(1);
        }
        catch (ParseException e)
        {
            // oops, something went wrong
            System.out.println("Error parsing command line arguments: " + e.toString() + "\n");
            
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(LINE_LENGTH, "at.jku.fim.CPSConverter.GUIConvert", Resources
                    .getMessage("guiconvert.main.main.commandlinePrecedence"), options, "", true);
            
            System.exit(1);
        }
        
        // -n only matters in graphical mode. With -g no splash is created even when this stays
        // true.
        showSplash = !line.hasOption("n");
        // Help takes priority over every other option and exits with status 0 before any window is
        // created.
        if (line.hasOption("?")) 
        { 
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(LINE_LENGTH, "at.jku.fim.CPSConverter.GUIConvert", Resources
                    .getMessage("guiconvert.main.main.commandlinePrecedence"), options, "", true);
            System.exit(0);
        }
        
        // only one load option can be specified
        if (line.hasOption("f") && line.hasOption("F")) 
        { 
            // Both load sources at once is a usage error: help is printed with an explanatory
            // footer and the program exits with status 0.
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(LINE_LENGTH, "at.jku.fim.CPSConverter.GUIConvert", Resources
                    .getMessage("guiconvert.main.main.commandlinePrecedence"), options, 
                    "Only one of 'f' and 'F' can be specified!", true);
            System.exit(0);
        }

        // show the splash screen only in the graphical mode
        SplashScreen splash = null;
        if (showSplash && !line.hasOption("g"))
        {
            // The splash runs on its own thread so the window can be built meanwhile. main later
            // polls splash.isShown() to know when to enable the frame.
            splash = new SplashScreen(SPLASH_SCREEN, 4);
            Thread t = new Thread(splash);
            t.start();
        }
        
        // creates the GUI here to get all necessary objects
        GUIConvert gui = new GUIConvert();
        
        // read the options here to make sure that all objects are initialized correctly
        if (line.hasOption("f"))
        {
            // Options are applied only after the GUI exists, because loadConfiguration replaces
            // configData and re-binds it to manifestList. For -f, a missing file makes the
            // FileInputStream constructor throw before loadConfiguration is entered.
            String configFile = line.getOptionValue("f");
            // test if the file is in the filesystem
            System.out.println(Resources.getMessage("guiconvert.main.main.tryLoadConfig", configFile));
            try
            {
                // Not silent, so parse and read errors for an explicitly named file are shown to
                // the user in a dialog.
                gui.loadConfiguration(new FileInputStream(configFile), Resources
                        .getMessage("common.name.file")
                        + " " + configFile, false);
            }
            catch (FileNotFoundException e)
            {
                gui.showError(true, null, Resources.getMessage("common.error.fileNotFound", configFile));
            }
        }
        else if (line.hasOption("F"))
        {
            System.out.println(Resources.getMessage("guiconvert.main.main.tryLoadConfigConsole"));
            
            // Reads the configuration from standard input; the stream is closed by
            // loadConfiguration when parsing ends.
            gui.loadConfiguration(System.in, Resources.getMessage("guiconvert.main.main.console"), false);
        }
        else if (gui.configData.autoLoad())
        {
            // initialize the config file name for the saving
            gui.configurationFile = System.getProperty("user.home");
            // Builds the default settings path in the home directory without doubling the
            // separator. "/home/user" gives "/home/user/default_configuration.xml", and a home
            // ending in "/" just gets the file name appended.
            if (gui.configurationFile.endsWith(File.separator))
            {
                gui.configurationFile += "default_configuration.xml";
            }
            else
                gui.configurationFile += File.separator + "default_configuration.xml";

            // try to load the default config settings
            boolean loaded = false;
            try
            {
                // Silent mode: a missing default file is normal on first use, so neither its
                // absence nor a read error produces a dialog.
                loaded = gui.loadConfiguration(new FileInputStream(gui.configurationFile), "file "
                        + gui.configurationFile, true);
            }
            catch (FileNotFoundException e)
            {
                // just ignore file not found
            }
            if (loaded)
            {
                System.out.println(Resources.getMessage("guiconvert.main.main.configLoaded",
                        gui.configurationFile));
            }
            else
            {
                System.out.println(Resources.getMessage("guiconvert.main.main.configNotLoaded",
                        gui.configurationFile));
                // If loading failed, an empty configuration replaces the one created by
                // loadConfiguration's reset, and the list is re-bound to it. configurationFile
                // stays set, so exitForm still saves to this path.
                gui.configData = new ConfigurationData();
                gui.manifestList.setModel(gui.configData);
            }
        }
        
        // Command-line options are applied after any file has been loaded, so they override values
        // from the configuration file or standard input.
        if (line.hasOption("c"))
        {
            gui.configData.setCheckFilesExist(true);
        }
        // Zipping implies existence checks, the same coupling itemStateChanged enforces in the
        // window.
        if (line.hasOption("z"))
        {
            gui.configData.setZipFiles(true);
            gui.configData.setCheckFilesExist(true);
        }
        if (line.hasOption("s"))
        {
            gui.configData.setTitle(line.getOptionValue("s"));
        }
        if (line.hasOption("o"))
        {
            // Stored exactly as given, with no separator appended (unlike the text fields).
            // checkValidity then requires the value to end in one.
            gui.configData.setOutputDir(line.getOptionValue("o"));
        }
        if (line.hasOption("t"))
        {
            gui.configData.setTemplateDir(line.getOptionValue("t"));
        }
        if (line.hasOption("u"))
        {
            gui.configData.setCheckOutsideBasedir(true);
        }
        if (line.hasOption("m"))
        {
            // remove possible old manifest files
            while (gui.configData.getSize() > 0)
            {
                // -m replaces whatever manifest list was loaded with exactly one entry, removing
                // from the front until the list is empty.
                gui.configData.removeManifest(0);
            }
            gui.configData.addManifest(new ManifestData(line.getOptionValue("m"), null));
        }
        
        // Copies the final configData into the controls, so the window shows file values and
        // option overrides together, with the first manifest selected.
        gui.synchUIToConfig();
        
        if (line.hasOption("g"))
        {
            // if we only run in batch mode, just do batch mode
            if (gui.checkValidity(false))
            {
                Log log = LogFactory.getLog(GUIConvert.class);
                // Batch conversion logs through commons-logging instead of a LogDialog.
                Converter conv = new Converter(gui.configData, log, false);
                conv.doConvert();
            }
        }
        else
        {
            // if the splash screen was not activated just make it visible
            // otherwise wait for the splash screen to disappear to make a nicer 
            // display effect
            if (showSplash)
            {
                // The frame is shown disabled behind the splash, polled every DELAY_STEP
                // milliseconds until the splash is gone, then enabled. Interruptions during the
                // wait are ignored.
                gui.setEnabled(false);
                gui.setVisible(true);
                // wait for the splash screen
                while (splash.isShown())
                {
                    try
                    {
                        Thread.sleep(DELAY_STEP);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                gui.setEnabled(true);
            }
            else
                gui.setVisible(true);
        }
    }

    /** Synchronizes all UI elements to the configData variable */
    protected void synchUIToConfig() 
    {
        // update the dialog objects
        zipCheckBox.setSelected(configData.zipFiles());

        // the check files should be selected if the
        // zip files option is active, however zip files 
        // should not be changed if it is active
        checkFiles.setSelected(configData.checkFilesExist() || configData.zipFiles());
        // While zipping is on, the check-files controls are shown checked whatever the stored
        // value is, and disabled so they cannot be unchecked. setSelected calls here may fire
        // itemStateChanged, which writes the same values back into configData.
        checkFiles.setEnabled(!configData.zipFiles());
        
        // the same thing for the menu
        checkFilesMenuitem.setSelected(configData.checkFilesExist() || configData.zipFiles());
        checkFilesMenuitem.setEnabled(!configData.zipFiles());
        
        // set the other text fields
        titleField.setText(configData.getTitle());
        // The text fields show configData values as stored; focus listeners add trailing
        // separators only after the user edits a field.
        templateField.setText(configData.getTemplateDir());
        outputField.setText(configData.getOutputDir());

        // disable all buttons
        convertButton.setEnabled(false);
        // Every selection-dependent control is reset first, so a configuration with no manifests
        // leaves them all disabled.
        convertItem.setEnabled(false);
        moveUpButton.setEnabled(false);
        moveUp.setEnabled(false);
        moveDownButton.setEnabled(false);
        moveDown.setEnabled(false);
        removeButton.setEnabled(false);
        removeManifest.setEnabled(false);
        properties.setEnabled(false);
        
        // then enable them if needed
        if (configData.getSize() > 0)
        {
            // Selecting row 0 fires the selection listener, and the enable calls after it then
            // turn on the remove, properties, move-down and convert controls. Move up stays off
            // because row 0 is first. On a one-entry list, the move-down handler returns early for
            // the last element.
            manifestList.setSelectedIndex(0);
            
            moveDownButton.setEnabled(true);
            moveDown.setEnabled(true);
            removeButton.setEnabled(true);
            removeManifest.setEnabled(true);
            properties.setEnabled(true);
            
            convertButton.setEnabled(true);
            convertItem.setEnabled(true);
        }
    }
    
    /** Saves Configuration.
     * @param filename
     *            file where the configuration data should be stored.
     */
    protected void saveConfiguration(String filename)
    {
        // ".xml" is appended only when the name does not already end with it, ignoring case:
        // "settings" becomes "settings.xml", while "Settings.XML" is kept unchanged.
        String fname = null;
        if (!filename.toLowerCase().endsWith(".xml"))
                fname = filename + ".xml";
        else
            fname = filename;
        
        // try to write the XML to the file
        try
        {
            // Written as UTF-8. PrintWriter reports write errors through checkError rather than
            // exceptions, so the IOException caught below comes from opening the file or looking
            // up the encoding.
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    (new FileOutputStream(fname)), "UTF8")));

            // The whole configuration is serialised into memory with toXML first and then printed
            // in one call. close() flushes the buffered writer, so without it the file could stay
            // empty.
            StringBuffer sb = new StringBuffer();
            this.configData.toXML(sb);
            out.print(sb.toString());
            out.close();
        }
        catch (IOException e)
        {
            showError(true, null, Resources.getMessage("guiconvert.main.configfile.saveFileError", fname, e
                    .toString()));
        }
    }
    
    /** Loads the configuration from a stream.
     * @param input
     *            stream that contains the configuration data.
     * @param name
     *            name of the source to show in an error message
     * @param silent
     *            if <code>true</code> don't show errors on the screen.
     * @return <code>false</code> if reading the stream failed.
     */
    protected boolean loadConfiguration(InputStream input, String name, boolean silent)
    {
        try
        {
            // configData is replaced and re-bound to the list before parsing. Even a failed or
            // partial parse leaves the window on a new object, never on the previous settings.
            configData = new ConfigurationData();
            manifestList.setModel(configData);
            
            // try to parse the file
            BufferedInputStream in = new BufferedInputStream(input);

            try 
            { 
                // XML errors are reported (unless silent) but do not count as failure. Whatever
                // was parsed before the error stays in configData and is shown by synchUIToConfig.
                configData.parse(in); 
            }
            catch (SAXException e)
            {
                // report SAX errors but keep going
                if (!silent)
                    showError(true, null, Resources.getMessage("guiconvert.main.configfile.loadFileError",
                            name, e.toString()));
            }
            finally
            {
                // The stream is closed whether parsing succeeded or not; this also closes
                // System.in for the -F option.
                in.close();
            }

            // update the UI
            synchUIToConfig();
            
            // true means the stream was read, not that it was valid XML. Only an IOException,
            // including one from close(), yields false, which main uses to fall back to an empty
            // configuration.
            return true;
        }
        catch (IOException e)
        {
            if (!silent)
                showError(true, null, Resources.getMessage("guiconvert.main.configfile.loadFileError", name,
                        e.toString()));
            // loading failed
            return false;
        }
    }

    /** Shows an error message to the user. 
     * @param gui use a GUI dialog if <code>true</code> and else print the error to system err
     * @param toFocus UI element to focus, if <code>null</code> no element is focused
     * @param msg message for this error
    */
    protected void showError(boolean gui, Component toFocus, String msg)
    {
        // In GUI mode a modal error dialog is shown first, and focus moves to the given control
        // only after it is dismissed. In console mode the localized "error" prefix and the message
        // go to standard error.
        if (gui)
        {
            JOptionPane.showMessageDialog(this, msg, Resources.getMessage("common.error.error"),
                    JOptionPane.ERROR_MESSAGE);
            if (toFocus != null)
                toFocus.requestFocus();
        }
        else
            System.err.println(Resources.getMessage("common.error.error") + ": " + msg);
    }
    
    /**
     * Runs the converter and shows this on the screen. A new Thread is created to run the converter and
     * the surrounding Thread is used to update the screen!
     */
    protected void convertManifests()
    {
        // The worker thread is started before the dialog is made visible on the calling thread.
        // The last statement of this method shows the dialog, and the worker may finish before
        // that happens, which is why it waits for visibility before hiding the dialog.
        final LogDialog log = new LogDialog(this, true, Resources.getMessage("guiconvert.main.conversionStart"),
                Resources.getMessage("guiconvert.main.conversionStart"));

        // log level for the UI mode
        log.setLogLevel(LogDialog.LOGLEVEL_INFO);
        // The GUI log shows info level and above and hides timestamps, unlike the commons-logging
        // log used in batch mode.
        log.setShowDateTime(false);
        
        (new Thread()
        {
            public void run()
            {
                try
                {
                    // The finally block runs even if doConvert throws, so totals are logged and
                    // setFinished is called on every path out of the conversion.
                    Converter conv = new Converter(configData, log, true);
                    conv.doConvert();
                }
                finally
                {
                    // show the results of the "test"!
                    if (log.getWarnCount() > 0)
                    {
                        // Each non-zero count is reported at its own severity using the localized
                        // pattern, with the count as argument {0}; for example 3 warnings produce
                        // one warning line built from that pattern.
                        MessageFormat mf = new MessageFormat(Resources
                                .getMessage("guiconvert.main.warningsCount"));
                        log.warn(mf.format(new Object[]
                        { new Integer(log.getWarnCount()) }));
                    }
                    if (log.getErrorCount() > 0)
                    {
                        MessageFormat mf = new MessageFormat(Resources
                                .getMessage("guiconvert.main.errorsCount"));
                        log.error(mf.format(new Object[]
                        { new Integer(log.getErrorCount()) }));
                    }
                    if (log.getFatalCount() > 0)
                    {
                        MessageFormat mf = new MessageFormat(Resources
                                .getMessage("guiconvert.main.fatalsCount"));
                        log.fatal(mf.format(new Object[]
                        { new Integer(log.getFatalCount()) }));
                    }
                    
                    // signal that the last step has been printed
                    log.setFinished();
                    
                    // return if an error occurred
                    if (log.getFatalCount() + log.getErrorCount() + log.getWarnCount() > 0)
                    {
                        // Any warning, error or fatal entry leaves the dialog open so the user can
                        // read the log; only a clean run closes it automatically.
                        return;
                    }
                    
                    // wait until the log dialog is shown to close the window
                    // automatically
                    while (!log.isVisible())
                    {
                        try
                        {
                            // Hiding the dialog before it has been shown would have no effect, and
                            // the later setVisible(true) would then open it anyway. The thread
                            // therefore polls every DELAY_STEP ms until it is visible before
                            // closing it.
                            Thread.sleep(DELAY_STEP);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // automatically close the dialog
                    log.setVisible(false);
                }
            }
        })
            .start();
        // only show the progress here after everything is set up
        // and the last page is reached or an error occurred
        log.setVisible(true);
    }

    /** Handles the actions of all menu items */
    public void actionPerformed(ActionEvent e)
    {
        // move the selected item up
        if (moveUpPopup.equals(e.getSource()) ||
            moveUp.equals(e.getSource()) || 
            moveUpButton.equals(e.getSource()))
        {
            // no need to move if before the first element
            int index = manifestList.getSelectedIndex();
            // Moving up swaps the selected entry with the one above and keeps it selected. With
            // row 2 selected, entries 1 and 2 swap and row 1 becomes selected. Row 0 or no
            // selection does nothing.
            if (index < 1)
                return;
            
            // simply exchange the stuff
            ManifestData tmp = configData.getManifest(index - 1);
            configData.setManifest(index - 1, configData.getManifest(index));
            configData.setManifest(index, tmp);
            manifestList.setSelectedIndex(index - 1);
        }
        
        // move the selected item down
        else if (
                moveDownPopup.equals(e.getSource()) || 
                moveDown.equals(e.getSource()) ||
                moveDownButton.equals(e.getSource()))
        {
            // no need to move if nothing is selected or it is the last element
            int index = manifestList.getSelectedIndex();
            // Moving down is the mirror case: no selection or the last row returns, otherwise row
            // i swaps with i+1 and the selection follows to i+1.
            if (index < 0 || index == configData.getSize() - 1)
                return;
            
            // simply exchange the stuff
            ManifestData tmp = configData.getManifest(index + 1);
            configData.setManifest(index + 1, configData.getManifest(index));
            configData.setManifest(index, tmp);
            manifestList.setSelectedIndex(index + 1);
        }
        
        else if (propertiesPopup.equals(e.getSource()) || 
                properties.equals(e.getSource()))
        {
            showManifestProperties();
        }
        
        else if (convertButton.equals(e.getSource()) || 
                convertItem.equals(e.getSource()))
        {
            // Conversion starts only after checkValidity passes in GUI mode, which shows a dialog
            // and focuses the offending field on the first problem.
            if (checkValidity(true))
            {
                convertManifests();
            }
        }
        
        else if (exitButton.equals(e.getSource()) || exitItem.equals(e.getSource()))
        {
            exitForm();
        }
        
        else if (addButton.equals(e.getSource()) || addManifest.equals(e.getSource()))
        {
            addManifest();
        }
        
        else if (removeButton.equals(e.getSource()) || removeManifest.equals(e.getSource()) ||
                removeManifestPopup.equals(e.getSource()))
        {
            // no file selected
            int index = manifestList.getSelectedIndex();
            // Nothing to remove without a selection. This guard also covers the popup item, whose
            // row was selected by showPopup.
            if (index < 0)
                    return;
                
            // After removal the same position stays selected, or the new last row if the old last
            // row was removed. Removing row 2 of 3 selects row 1; removing the only entry passes
            // -1.
            configData.removeManifest(index);
            // select the element now at that position, or the last one
            manifestList.setSelectedIndex(Math.min(configData.getSize() - 1, index));
            
            // update the UI
            manifestListValueChanged(null);
        }
        
        else if (templateButton.equals(e.getSource()) || selectTemplate.equals(e.getSource()))
        {
            selectTemplate();
        }
        
        else if(outputButton.equals(e.getSource()) || selectOutput.equals(e.getSource()))
        {
            selectOutput();
        }
        
        else if (openItem.equals(e.getSource()))
        {
            // Loading uses the shared currentDir and shows only .xml files. A cancelled dialog
            // still updates currentDir to the folder the user browsed to.
            if (currentDir == null)
                currentDir = System.getProperty("user.dir");
            JFileChooser chooser = new JFileChooser(currentDir);
            chooser.setDialogTitle(Resources
                    .getMessage("guiconvert.main.configfile.loadTitle"));
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileFilter(new ExampleFileFilter("xml", Resources
                            .getMessage("common.extension.xml-config.description")));
            int returnVal = chooser.showOpenDialog(this);
            
            // retrieve the dir again after the chooser return, since
            // the user may select a different directory and wants it to be
            // active by the time he calls the dialog the next time
            currentDir = chooser.getCurrentDirectory().getAbsolutePath();
            
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // get the filename and load the configuration
                String filename = chooser.getSelectedFile().getAbsolutePath().trim();
                
                // read the file only if it is possible to read in the file
                try
                {
                    // Not silent, so parse errors are shown. The FileNotFoundException is thrown
                    // by the FileInputStream constructor, before loadConfiguration replaces the
                    // current settings.
                    this.loadConfiguration(new FileInputStream(filename),
                            Resources.getMessage("common.name.file") + " " + filename, false);
                }
                catch (FileNotFoundException ex)
                {
                    showError(true, null, Resources.getMessage("common.error.fileNotFound", filename));
                }
            }
        }
        
        // else test for any of the save items
        else if (saveItem.equals(e.getSource()))
        {
            // Saving is allowed only for a configuration that passes the same checks as
            // conversion. An invalid setup shows the first problem and no save dialog opens.
            if (checkValidity(true))
            {
                if (currentDir == null)
                    currentDir = System.getProperty("user.dir");
                JFileChooser chooser = new JFileChooser(currentDir);
                chooser.setDialogTitle(Resources
                        .getMessage("guiconvert.main.configfile.saveTitle"));
                chooser.setDialogType(JFileChooser.SAVE_DIALOG);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileFilter(new ExampleFileFilter("xml", Resources
                        .getMessage("common.extension.xml-config.description")));
                int returnVal = chooser.showSaveDialog(this);
                
                // retrieve the dir again after the chooser return, since
                // the user may select a different directory and wants it to be
                // active by the time he calls the dialog the next time
                currentDir = chooser.getCurrentDirectory().getAbsolutePath();
                
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File saveFile = chooser.getSelectedFile();
                    // ask before overwriting an existing file
                    if (saveFile.exists())
                    {
                        // Overwriting an existing file needs explicit confirmation; anything but
                        // OK leaves the file alone.
                        if (JOptionPane.showConfirmDialog(this, Resources.getMessage("guiconvert.main.confirmOverwriteText", saveFile
                            .getAbsolutePath().trim()), Resources.getMessage("guiconvert.main.confirmOverwriteTitle"),
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
                        {
                            return;
                        }
                    }
                    // saveConfiguration may still append ".xml" to the chosen name before writing.
                    saveConfiguration(saveFile.getAbsolutePath().trim());
                }
            }
        }
        else if (detailConfig.equals(e.getSource()))
        {
            // ConfigurationDialog edits configData in place, so no copy-back is needed when it
            // closes.
            ConfigurationDialog log = new ConfigurationDialog(this, configData);
            log.setVisible(true);
        }
        else if (helpItem.equals(e.getSource()))
        {
            // The help page location is a localized resource path looked up on this class. A
            // missing resource or any failure opening the window ends up in the error dialog.
            try 
            {
                // display the help page in an own window
                (new HelpWindow(this.getClass().getResource(Resources.getMessage("guiconvert.main.helpURL"))))
                        .setVisible(true);
            }
            catch (Exception ex)
            {
                showError(true, null, Resources.getMessage("guiconvert.main.helpNotAvailable", 
                        ex.toString()));
            }
        }
        else if (aboutItem.equals(e.getSource()))
        {
            (new AboutDialog(new JFrame(), true)).setVisible(true);
        }
    }

    /**
     * Updates the check property of the configData and updates the CheckBoxes corresponding to the check
     * menu item.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // zip the files become if the zip files have been chosen
        // or the checkbox is selected
        // this update procedure should guarantee consistency
        
        if (zipCheckBox.equals(e.getSource())) 
        { 
            // update the menu item if necessary
            if (zipCheckBox.isSelected() != zipFilesMenuItem.getState())
                zipFilesMenuItem.setSelected(zipCheckBox.isSelected());    
            
            // Zip state is kept identical in the checkbox, the menu item and configData.
            // setSelected on the partner fires another ItemEvent, and the inequality test above
            // stops that second event from bouncing back again.
            configData.setZipFiles(zipCheckBox.isSelected());
            
            // Turning zipping on forces existence checks on in configData and in both check-files
            // controls. Turning it off leaves the check setting as it was.
            if (zipCheckBox.isSelected())
            {
                configData.setCheckFilesExist(true);
                checkFilesMenuitem.setState(true);
                checkFiles.setSelected(true);
            }
            
            // While zipping is on, the check-files controls are disabled, so the forced check
            // cannot be unchecked from the window.
            checkFilesMenuitem.setEnabled(!zipCheckBox.isSelected());
            checkFiles.setEnabled(!zipCheckBox.isSelected());
        }
        else
        if (zipFilesMenuItem.equals(e.getSource())) 
        {
            // update the checkbox if necessary
            if (zipCheckBox.isSelected() != zipFilesMenuItem.getState())
                zipCheckBox.setSelected(zipFilesMenuItem.getState());    
            
            // Same rules as the checkbox branch, driven by the menu item's state. Any order of
            // clicks on either control ends in the same combined state.
            configData.setZipFiles(zipFilesMenuItem.getState());
            
            if (zipFilesMenuItem.getState())
            {
                configData.setCheckFilesExist(true);
                checkFilesMenuitem.setState(true);
                checkFiles.setSelected(true);
            }

            checkFilesMenuitem.setEnabled(!zipFilesMenuItem.getState());
            checkFiles.setEnabled(!zipFilesMenuItem.isSelected());
        }
        
        // else just try to update the checkbox and menu
        else if (checkFiles.equals(e.getSource()))
        {
            // update the menu item if necessary
            if (checkFilesMenuitem.getState() != checkFiles.isSelected())
                checkFilesMenuitem.setState(checkFiles.isSelected());    
            // Only configData and the menu item are updated here. The zip rule is enforced by
            // disabling these controls while zipping is on, not by re-checking it in this branch.
            configData.setCheckFilesExist(checkFiles.isSelected());
        }
        else if (checkFilesMenuitem.equals(e.getSource()))
        {
            // update the checkbox if necessary
            if (checkFiles.isSelected() != checkFilesMenuitem.getState())
                checkFiles.setSelected(checkFilesMenuitem.getState());    
            // Menu-side mirror of the branch above: it syncs the checkbox only when the states
            // differ, then stores the value in configData.
            configData.setCheckFilesExist(checkFilesMenuitem.getState());
        }
    }

}
