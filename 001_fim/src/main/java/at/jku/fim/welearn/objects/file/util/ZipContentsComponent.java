/*
 * Shows the entries of a zip archive as a browsable table, with a breadcrumb row for the current
 * directory. The widgets and the ZipFileContainer are built lazily on the first attach and dropped
 * on detach, so a later attach builds them anew. The component listens for the container's item
 * set changes and rebuilds the breadcrumb each time. Each breadcrumb button carries a PathChanger
 * that sets the container's current directory.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.utils.zip.ZipFile;
import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.CustomComponent;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Layout;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.util.Decorators;

import java.util.StringTokenizer;

public class ZipContentsComponent extends CustomComponent implements Container.ItemSetChangeListener {
  private Layout mainLayout = null;
  private Panel pathPanel = null;
  private Table table = null;
  
  /**
   * The archive is kept across detach, so a fresh container can be built from it on reattach.
   */
  private ZipFile zipFile = null;
  private String rootName;
  private ZipFileContainer zipFileContainer = null;
  
  // Initialization
  private boolean initialized;

  public ZipContentsComponent (ZipFile zipFile, String rootName) {
    this.zipFile = zipFile;
    this.rootName = rootName;
  }
  
  /**
   * Builds the interface only once per attachment; detach clears the flag.
   */
  public void attach() {
    if (!initialized) {
      initialized = true;
      createInterface ();
    }
  }
  
  private void createInterface () {
    mainLayout = new OrderedLayout (OrderedLayout.ORIENTATION_VERTICAL);
    setCompositionRoot (mainLayout);
    
    zipFileContainer = new ZipFileContainer (zipFile);
    zipFileContainer.addListener (this);
    
    pathPanel = new Panel ("Current directory", new OrderedLayout (OrderedLayout.ORIENTATION_HORIZONTAL));
    pathPanel.setStyle ("light");
    mainLayout.addComponent (pathPanel);
    // Called only after the container exists, because updatePath reads its current directory.
    updatePath ();
    
    table = new Table (null, zipFileContainer);
    mainLayout.addComponent (table);
    table.setColumnHeaderMode (2);
    // The alignment and decorator arrays are positional, one entry per table column: columns three
    // and four get the file size decorator and column six the date decorator.
    String[] colAligns = {"c", "b", "e", "e", "b", "e"};
    table.setColumnAlignments (colAligns);
    Table.ColumnDecorator[] colDecs = {null, null, Decorators.SIMPLE_FILE_SIZE, Decorators.SIMPLE_FILE_SIZE, null, 
                                       Decorators.SIMPLE_DATE};
    table.setColumnDecorators (colDecs);
    table.setPageLength (15);
  }
  
  /**
   * Resets the flag and drops widget references, so the next attach creates a new container and
   * layout.
   */
  public void detach() {
    super.detach();
    initialized = false;
    table = null;
    pathPanel = null;
    zipFileContainer = null;
    mainLayout = null;
  }
  
  // Event handling
  public void containerItemSetChange (Container.ItemSetChangeEvent event) {
    updatePath ();
  }
  
  /**
   * Rebuilds the breadcrumb from scratch. For /a/b/c it shows a root button to /, a button a to
   * /a/ and a button b to /a/b/, each preceded by a slash separator, and then c as bold text
   * because it is the current directory. At /, only the bold root name appears. Names are escaped
   * because they are embedded in markup.
   */
  private void updatePath () {
    pathPanel.removeAllComponents ();
    String currentDir = zipFileContainer.getCurrentDirectory ();
    if ("/".equals (currentDir)) {
      pathPanel.addComponent (new Label ("<b>" + FileReplaceDialog.escapeMarkup (rootName) + "</b>", 3));
    } else {
      Button rootBtn = new Button (rootName, new PathChanger (zipFileContainer, "/"));
      rootBtn.setStyle ("link-inline");
      pathPanel.addComponent (rootBtn);
      
      StringTokenizer st = new StringTokenizer (currentDir, "/");
      StringBuffer currentPath = new StringBuffer ();
      currentPath.append ("/");
      Button btn = null;
      int numTokens = st.countTokens ();
      // Stops one short, so the last path component becomes the bold label below instead of a
      // button.
      for (int i=0; i<numTokens - 1; i++) {
        String token = st.nextToken ();
        currentPath.append (token).append ("/");
        pathPanel.addComponent (separator ());
        btn = new Button (token, new PathChanger (zipFileContainer, currentPath.toString ()));
        btn.setStyle ("link-inline");
        pathPanel.addComponent (btn);
      }
      String token = st.nextToken ();
      pathPanel.addComponent (separator ());
      pathPanel.addComponent (new Label ("<b>" + FileReplaceDialog.escapeMarkup (token) + "</b>", 3));
    }
  }
  
  private Component separator () {
    Label l = new Label ("<b>/</b>", 3);
    l.setStyle ("plain");
    return l;
  }
      
     
  /**
   * Each breadcrumb button gets its own instance, which holds the path of that level.
   */
  private class PathChanger implements Button.ClickListener {
    private String path;
    private ZipFileContainer container;
    
    public PathChanger (ZipFileContainer container, String path) {
      this.container = container;
      this.path = path;
    }
    
    public void buttonClick (Button.ClickEvent event) {
      container.setCurrentDirectory (path);
    }
  }
}
