/*
 * Produces the page output for a Window. A pending full output is returned once and then cleared;
 * otherwise a page is built. The built page holds a title, script includes, an optional caption
 * bar, and a multipart form with hidden state fields. It also holds the rendered layout, scripts
 * that open queued resources and focus a component, and a final state-restore call. Building the
 * page changes the window: it calls painted(), empties the open list and clears the focused
 * component. Scroll and width values come from the current command's parameters first, then from
 * the window's stored values.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.engine.html.StandardDesign;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Layout;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * <code>WindowGenerator</code> generates the output of a
 * <code>Window</code>.
 */
public class WindowGenerator implements OutputGenerator {

  /**
   * Generates the output for <code>window</code>. A pending full output of the
   * window is returned once and then cleared.
   * 
   * @param window
   *            the window to generate the output for.
   * @return the output, or <code>null</code> if <code>window</code> is
   *         <code>null</code> or not visible.
   */
  public SystemObjectOutput generateOutput(Window window) {


    // Null or invisible windows yield null.
    if (window != null && window.isVisible()) {

      SystemObjectOutput fullOutput = window.getFullOutput();

      if (fullOutput != null) {
        // Clearing before returning makes the next call build a fresh page; painted() is not
        // called on this path.
        window.setFullOutput(null);
        return fullOutput;
      } else {
        window.painted();
      }

      SingleOutput output = new SingleOutput(CommandManager.systemObject());

      output.setTitle(window.getCaption());

      JavaScript staticJavaScriptLink = new JavaScript();
      staticJavaScriptLink.setSource(RenderKit.getResourcePath() + "widgets/common/" + "widgets.js");
      output.addElement(staticJavaScriptLink);

      // Dialogs and windows without a caption get no caption bar.
      if (window.getCaption() != null && !(window instanceof Dialog)) {
        
        Table captionTable = new Table();
        captionTable.setBorder(0);
        captionTable.setCellspacing(0);
        captionTable.setCellpadding(3);
        captionTable.setWidth("100%");
        captionTable.setBackgroundColor(StandardDesign.STANDARD_MAINCOLOR);

        
        Text title = new Text(window.getCaption());
        title.setCssClass("boxtitle");

        Cell titleCell = new Cell();
        // The window icon, when set, precedes the title text.
        if (window.getIcon() != null) {
          titleCell.addElement(RenderingUtils.getImageFromResource(window.getIcon()));
        }
        titleCell.addElement(SpecialCharacter.NBSP);
        titleCell.addElement(title);
        titleCell.addElement(SpecialCharacter.NBSP);
        captionTable.addRow(new Row(titleCell));
        output.addElement(captionTable);
      }

      Form form = new Form();
      form.setName("welearn");
      ObjectInetReference reference = CommandManager.referenceFactory().newObjectReference();
      // The form posts back to the system object with the window name as the "wWin" parameter.
      reference.addParameter("wWin", window.getName());

      form.setAction(reference.toString());
      // Multipart encoding is needed so file inputs in the form can submit file contents.
      form.setEnctype("multipart/form-data");

      // An "expanded" dialog wraps the form in a full-width, full-height table; other windows add
      // the form directly.
      if (window instanceof Dialog && "expanded".equals(window.getStyle())) {

        Table expandedTable = new Table();
        expandedTable.setBorder(0);
        expandedTable.setCellspacing(0);
        expandedTable.setCellpadding(0);
        expandedTable.setWidth("100%");
        expandedTable.setHeight("100%");

        expandedTable.addRow(new Row(new Cell(form)));
        output.addElement(expandedTable);
      } else {
        output.addElement(form);
      }

      // hidden fields identifying the command, object, instance and window
      form.addElement(new InputHidden("krnlcmd", "operate"));
      form.addElement(new InputHidden("oid", CommandManager.systemObject().getOid().toString()));
      // The "inst" value is taken from the reference factory's parameters and cast to String.
      form.addElement(new InputHidden("inst", (String) CommandManager.referenceFactory().getParameters().get("inst")));

      form.addElement(new InputHidden("wWin", window.getName()));

      //
      // scrolling
      String scrollX = CommandManager.command().getParameter("scrollx");
      // A missing or empty request value falls back to the window's stored scroll position.
      if (scrollX == null || scrollX.length() == 0) {
        scrollX = window.getScrollX();
      }
      String scrollY = CommandManager.command().getParameter("scrolly");
      if (scrollY == null || scrollY.length() == 0) {
        scrollY = window.getScrollY();
      }
      form.addElement(new InputHidden("scrollx", scrollX));
      form.addElement(new InputHidden("scrolly", scrollY));

      //
      // width
      if (window.isWindowWidthRestoreEnabled()) {
        String width = CommandManager.command().getParameter("width");
        // If neither the request nor the window gives a width, an empty string is sent, so the
        // field is present whenever width restoring is enabled.
        if (width == null || width.length() == 0) {
          width = window.getWindowWidth();
          if (width == null) {
            width = "";
          }
        }
        form.addElement(new InputHidden("width", width));
      }

      Layout layout = window.getLayout();
      // The layout is rendered into the form as a non-root component.
      RenderKit.getRendererFor(layout).render(form, layout, false);

      List openList = window.getOpenList();
      if (openList != null && !openList.isEmpty()) {
        for (Iterator i = openList.iterator(); i.hasNext();) {
          Window.OpenResource r = (Window.OpenResource)i.next();
          JavaScript taggedJavaScriptCommand = new JavaScript();

          String border = "default";
          // Border constants map to the names "none", "minimal" or "default".
          if (r.getBorder() == Window.BORDER_NONE) {
            border = "none";
          } else if (r.getBorder() == Window.BORDER_MINIMAL) {
            border = "minimal";
          }
          StringBuffer command = new StringBuffer();
          command.append("openWindow('").append(RenderingUtils.getReferenceForResource(r.getResource())).append("', '");
          command.append(RenderingUtils.getWindowTargetName(r.getName())).append("', ");
          // Non-positive sizes become -1. Example: width 400 and height 0 give openWindow('<ref>',
          // '<target>', 400, -1, 'default');.
          command.append(r.getWidth() > 0 ? r.getWidth() : -1).append(", ");
          command.append(r.getHeight() > 0 ? r.getHeight() : -1).append(", '");
          command.append(border).append("');");
          taggedJavaScriptCommand.addSourceCode(command.toString());
          output.addElement(taggedJavaScriptCommand);
        }
        // The list is emptied so each queued resource is opened only once.
        openList.clear();
      }

      // The tooltip script is included only when DHTML use is on.
      if (RenderKit.getUseDHTML()) {
        JavaScript staticJavaScriptLink2 = new JavaScript();
        staticJavaScriptLink2.setSource(RenderKit.getResourcePath() + "widgets/common/" + "wz_tooltip.js");
        output.addElement(staticJavaScriptLink2);
      }

      if (window.getFocusedComponent() != null) {
        JavaScript javaScriptCommand2 = new JavaScript();
        StringBuffer command = new StringBuffer();
        command.append("document.forms[0].elements['wWdg_");
        // Focuses the form field named "wWdg_<id>", the naming used for widget inputs. The focus
        // request is then cleared so it applies to one page only.
        command.append(window.getFocusedComponent().getID().toStringForm()).append("'].focus()");
        javaScriptCommand2.addSourceCode(command.toString());
        output.addElement(javaScriptCommand2);
        window.setFocusedComponent(null);
      }

      JavaScript javaScriptCommand3 = new JavaScript();
      // Added last so it follows all form and script elements on the page.
      javaScriptCommand3.addSourceCode("restoreWindowState();");
      output.addElement(javaScriptCommand3);

      return output;      
      
    } else {
      return null;
    }
    
  }

}
