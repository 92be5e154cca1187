package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.DialogLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;

import java.io.File;

/**
 *  This class shows a dialog in which one can navigate inside the files and
 *  folders of a root directory.
 */
public class FilesystemManagerWindow
    extends Dialog
{
    /** Filesystem manager component shown in the main area of the dialog. */
    private FilesystemManagerComponent manager;



    /**
     * Creates a new filesystem manager window with the specified caption text.
     *
     * @param caption Caption text displayed on top of the window
     * @param rootDir The root directory from which the browsing is done
     * @param object System object attached to the filesystem
     */
    public FilesystemManagerWindow( String caption, File rootDir, SystemObject object )
    {
        super( caption );
        setBorder( BORDER_NONE );
        setWidth( 400 );
        setHeight( 500 );

        DialogLayout layout = new DialogLayout();
        setLayout( layout );

        // add the title and the main area
        layout.addComponent( new Label ( getCaption() ), DialogLayout.TITLE_AREA );

        manager = new FilesystemManagerComponent( rootDir, object );
        layout.addComponent( manager, DialogLayout.MAIN_AREA );

        // add the bottom area with the close button
        OrderedLayout bottomLine = new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL );
        bottomLine.addHorizontalGlue();

        Button close = new Button( "Close", new Button.ClickListener()
        {
            public void buttonClick( Button.ClickEvent event )
            {
                // Closing removes the dialog from the application, so it only works while the
                // window is attached.
                getApplication().removeWindow( FilesystemManagerWindow.this );
            }
        } );

        bottomLine.addComponent( close );
        layout.addComponent( bottomLine, DialogLayout.BOTTOM_AREA );
    }



    /**
     * Resets the border and the size of the window when it is attached.
     */
    public void attach()
    {
        super.attach();
        setBorder( BORDER_NONE );
        // Each attach sets the size again and overrides the 400 pixel width from the constructor,
        // so the shown width is always 600.
        setWidth( 600 );
        setHeight( 500 );
    }
}
