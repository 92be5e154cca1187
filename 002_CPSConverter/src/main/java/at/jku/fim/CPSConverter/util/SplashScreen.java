package at.jku.fim.CPSConverter.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Window that shows an image for some seconds at startup. It is run on its
 * own thread; {@link #isShown()} is true until it has been closed.
 */
public class SplashScreen extends JWindow implements Runnable
{
    private static final long serialVersionUID = -6094522718446376512L;

    /** How long the image is shown, in seconds. */
    private int seconds;

    /** True until the splash screen has been closed. */
    private volatile boolean shown = true;

    /**
     * @param image the class path name of the image
     * @param seconds how long the image is shown, in seconds
     */
    public SplashScreen(String image, int seconds)
    {
        this.seconds = seconds;
        URL url = getClass().getResource(image);
        getContentPane().add(url != null ? new JLabel(new ImageIcon(url)) : new JLabel());
        pack();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);
    }

    /**
     * Shows the image, waits and closes the window.
     */
    public void run()
    {
        setVisible(true);
        try
        {
            Thread.sleep(seconds * 1000L);
        }
        catch (InterruptedException e)
        {
        }
        setVisible(false);
        dispose();
        shown = false;
    }

    /**
     * @return <code>true</code> until the splash screen has been closed
     */
    public boolean isShown()
    {
        return shown;
    }
}
