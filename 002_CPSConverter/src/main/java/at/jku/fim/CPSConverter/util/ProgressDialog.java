package at.jku.fim.CPSConverter.util;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Non-modal dialog that shows the progress of a long task, such as the link
 * extraction; the task runs on and updates it.
 */
public class ProgressDialog extends JDialog
{
    private static final long serialVersionUID = 4081207541520398245L;

    /** The progress bar. */
    private JProgressBar progressBar = new JProgressBar();

    /** The text below the bar, e.g. the file being worked on. */
    private JLabel infoLabel = new JLabel(" ");

    /**
     * @param owner the owner dialog, may be null
     * @param title the title of the dialog
     * @param label the text above the bar
     */
    public ProgressDialog(Dialog owner, String title, String label)
    {
        super(owner, title, false);
        JLabel textLabel = new JLabel(label);
        textLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        infoLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        getContentPane().add(textLabel, BorderLayout.NORTH);
        getContentPane().add(progressBar, BorderLayout.CENTER);
        getContentPane().add(infoLabel, BorderLayout.SOUTH);
        progressBar.setStringPainted(true);
        setSize(450, 130);
        setLocationRelativeTo(owner);
    }

    /**
     * @param max the value of a finished task
     */
    public void setUpperBound(int max)
    {
        progressBar.setMaximum(max);
    }

    /**
     * @param value the value reached so far
     */
    public void setCurrentValue(int value)
    {
        progressBar.setValue(value);
    }

    /**
     * @param text the text below the bar
     */
    public void setInfoText(String text)
    {
        infoLabel.setText(text);
    }
}
