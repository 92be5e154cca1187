package at.jku.fim.welearn.config.applets;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers shared by the configuration applets: the operating system check, directory checks,
 * message dialogs, and the databases that the platform's persistence layer (Hibernate 2.1) can
 * audit to, with their dialect classes.
 */
public class Utils {

    /** Display name and Hibernate 2.1 dialect class of each supported database. */
    private static final String[][] DATABASES = {
            { "DB2", "net.sf.hibernate.dialect.DB2Dialect" },
            { "DB2/390", "net.sf.hibernate.dialect.DB2390Dialect" },
            { "DB2/400", "net.sf.hibernate.dialect.DB2400Dialect" },
            { "Firebird", "net.sf.hibernate.dialect.FirebirdDialect" },
            { "FrontBase", "net.sf.hibernate.dialect.FrontBaseDialect" },
            { "HSQLDB", "net.sf.hibernate.dialect.HSQLDialect" },
            { "Informix", "net.sf.hibernate.dialect.InformixDialect" },
            { "Ingres", "net.sf.hibernate.dialect.IngresDialect" },
            { "Interbase", "net.sf.hibernate.dialect.InterbaseDialect" },
            { "Mckoi", "net.sf.hibernate.dialect.MckoiDialect" },
            { "Microsoft SQL Server", "net.sf.hibernate.dialect.SQLServerDialect" },
            { "MySQL", "net.sf.hibernate.dialect.MySQLDialect" },
            { "Oracle", "net.sf.hibernate.dialect.OracleDialect" },
            { "Oracle 9", "net.sf.hibernate.dialect.Oracle9Dialect" },
            { "Pointbase", "net.sf.hibernate.dialect.PointbaseDialect" },
            { "PostgreSQL", "net.sf.hibernate.dialect.PostgreSQLDialect" },
            { "Progress", "net.sf.hibernate.dialect.ProgressDialect" },
            { "SAP DB", "net.sf.hibernate.dialect.SAPDBDialect" },
            { "Sybase", "net.sf.hibernate.dialect.SybaseDialect" },
            { "Sybase 11.9.2", "net.sf.hibernate.dialect.Sybase11_9_2Dialect" },
            { "Sybase Anywhere", "net.sf.hibernate.dialect.SybaseAnywhereDialect" },
            { "TimesTen", "net.sf.hibernate.dialect.TimesTenDialect" } };

    private Utils() {
    }

    public static boolean runningOnWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /**
     * Checks that a chosen directory exists, is a directory and can be written to, and tells the
     * user which check failed.
     */
    public static boolean validateDirBasics(File dir, Component parent) {
        String problem = null;
        if (dir == null || !dir.exists()) {
            problem = "The directory does not exist: ";
        } else if (!dir.isDirectory()) {
            problem = "This is not a directory: ";
        } else if (!dir.canWrite()) {
            problem = "The directory cannot be written to: ";
        }
        if (problem != null) {
            showError(parent, "Invalid directory", problem + dir);
            return false;
        }
        return true;
    }

    public static void showInfo(Component parent, String title, String message) {
        showMessage(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarning(Component parent, String title, String message) {
        showMessage(parent, title, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showError(Component parent, String title, String message) {
        showMessage(parent, title, message, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the dialog on the event thread; the connection tests call this from their own
     * threads.
     */
    private static void showMessage(final Component parent, final String title,
            final String message, final int type) {
        Runnable show = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, message, title, type);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    public static String[] getSupportedDatabases() {
        String[] names = new String[DATABASES.length];
        for (int i = 0; i < DATABASES.length; i++) {
            names[i] = DATABASES[i][0];
        }
        return names;
    }

    /**
     * @return the dialect class name, or null for an unknown database
     */
    public static String getDialectForDatabase(String database) {
        for (int i = 0; i < DATABASES.length; i++) {
            if (DATABASES[i][0].equals(database)) {
                return DATABASES[i][1];
            }
        }
        return null;
    }

    /**
     * @return the database name, or null for an unknown or missing dialect
     */
    public static String getDatabaseForDialect(String dialect) {
        for (int i = 0; i < DATABASES.length; i++) {
            if (DATABASES[i][1].equals(dialect)) {
                return DATABASES[i][0];
            }
        }
        return null;
    }
}
