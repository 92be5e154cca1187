package at.jku.fim.welearn.config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationFactory;

/**
 * Drives the configuration tool as a user would, in the web app root that the build prepares
 * (target/webapp, with the platform's system/ files): its components are found by their texts
 * from the tool's own bundles, and its dialogs are answered when they show.
 */
class Gui {

    static final File USER_CONFIG = new File("conf/user.config");

    static String text(String bundle, String key) {
        return ResourceBundle.getBundle("at.jku.fim.welearn.config." + bundle).getString(key);
    }

    static Configurator start(final String[] args) throws Exception {
        final Configurator[] frame = new Configurator[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new Configurator(args);
            }
        });
        return frame[0];
    }

    /** Saves with the Save button and confirms the message. */
    static void save(Configurator frame) throws Exception {
        click(button(frame, text("ConfiguratorMessages", "MSG_LABEL_SAVE")));
        answer(text("ConfiguratorMessages", "MSG_DLG_CHANGES_SAVED_TITLE"), JOptionPane.OK_OPTION);
    }

    /** The settings as the platform's Kernel loads them, through system/config.xml. */
    static Configuration platformSettings() throws Exception {
        ConfigurationFactory factory = new ConfigurationFactory();
        factory.setConfigurationURL(new File("system/config.xml").toURI().toURL());
        return factory.getConfiguration();
    }

    static void closeAll() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                }
            }
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Shows the applet at the given place of the category list. */
    static void selectApplet(Configurator frame, final int index) throws Exception {
        final JList list = (JList) get(frame, JList.class, null);
        onEdt(new Runnable() {
            public void run() {
                list.setSelectedIndex(index);
            }
        });
    }

    /** The component that the label with this text is for. */
    static Component labelled(Container root, String labelText) {
        return ((JLabel) get(root, JLabel.class, labelText)).getLabelFor();
    }

    static AbstractButton button(Container root, String text) {
        return (AbstractButton) get(root, AbstractButton.class, text);
    }

    /**
     * Clicks later on the event thread, as a click may open a modal dialog; a button that a test
     * still running has disabled is waited for.
     */
    static void click(final AbstractButton button) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!button.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static Component find(Container root, Class type, String text) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component c = children[i];
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Component get(Container root, Class type, String text) {
        Component found = find(root, type, text);
        if (found == null) {
            throw new AssertionError("no " + type.getName() + " \"" + text + "\"");
        }
        return found;
    }

    private static String textOf(Component c) {
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        return c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
    }

    /**
     * Waits for a dialog with the given title, closes it with the given answer and returns its
     * message.
     */
    static String answer(String title, final int option) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && title.equals(((JDialog) windows[i]).getTitle())) {
                    final JOptionPane pane = (JOptionPane) get((JDialog) windows[i],
                            JOptionPane.class, null);
                    onEdt(new Runnable() {
                        public void run() {
                            pane.setValue(Integer.valueOf(option));
                        }
                    });
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog \"" + title + "\"");
    }
}
