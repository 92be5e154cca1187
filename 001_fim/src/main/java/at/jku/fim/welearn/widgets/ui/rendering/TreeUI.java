/*
 * Renders a Tree component as nested HTML tables inside one body div. renderContents checks the
 * component, builds a CSS class prefix from the component type and optional style, and passes the
 * root item ids to addNodes. addNodes walks a collection of items and hands each non-null one to
 * addNode. addNode builds a table per item with a handle cell and a content cell. For an expanded
 * item with children it adds a second row whose cell receives the children through addNodes at
 * depth + 1. Expand/collapse and select/unselect clicks become JavaScript command links built from
 * the widget id and the item key.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.event.Action;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentConstants;
import at.jku.fim.welearn.widgets.ui.Tree;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * <code>TreeUI</code> is intended to output tree structures.
 */
public class TreeUI extends AbstractComponentUI {

  /**
   * <p>
   * Renders the root items of the tree <code>arg</code> and, recursively, the
   * children of all expanded items.
   * </p>
   * 
   * @param workspace
   *            the workspace this instance has to put the HTML code it has
   *            generated to.
   * @param arg
   *            the component to render.
   * @param thisIsRoot
   *            whether the current component is the root component or not.
   */
  protected void renderContents(OutputElementContainer workspace, Component arg, boolean thisIsRoot) {

    
    if (arg == null || !arg.isVisible() || !(arg instanceof Tree)) {
      // defensive programming
      return;
    }
    

    // The instanceof test above guarantees this cast succeeds.
    Tree argTree = (Tree)arg;
    
    // build up the css class name from the component type
    String componentStyle = argTree.getComponentType();

    // if a style has been explicitly defined for the component in the style property append it to the css class name
    if (argTree.getStyle() != null) {
      // Example: type "tree" with style "menu" gives "tree-menu", so the body div gets class
      // "tree-menu-body".
      componentStyle = componentStyle + "-" + argTree.getStyle();
    }

    Div body = new Div();
    body.setCssClass(componentStyle + "-body");
    workspace.addElement(body);

    RenderingUtils.addComponentPresenceToken(body, argTree);

    //noinspection unchecked
    Collection itemIds = argTree.rootItemIds();
    // With no root ids the tree renders as an empty body div.
    if (itemIds != null) {
      addNodes(itemIds, 0, argTree, componentStyle, body);
    }
  }

  
  /**
   * Renders each item of arg at the given depth into workspace; cellCssClass carries the component
   * class prefix, not a per-cell class. Returns at once on null or empty input.
   */
  private void addNodes(Collection arg, 
                        int depth, 
                        Tree tree,
                        String cellCssClass,
                        OutputElementContainer workspace) {
    if (arg == null || arg.isEmpty()) {
      return;
    }
    
    //noinspection unchecked
    Iterator nodeIterator = arg.iterator();
    Object item = null;
    while (nodeIterator.hasNext()) {
      item = nodeIterator.next();
      if (item != null) {
        // hasNext() is read after next(), so it tells whether any element, null or not, follows in
        // iteration order; that picks the "-item" or "-lastitem" class.
        addNode(item, depth, nodeIterator.hasNext(), tree, cellCssClass, workspace);
      }
    }
    
  }
  
  /**
   * Renders one item as a table and, when expanded, its subtree inside that table's second row.
   */
  private void addNode(Object arg, 
                       int depth, 
                       boolean hasNextSibling, 
                       Tree tree, 
                       String componentType, 
                       OutputElementContainer workspace) {
    
    Table table;

    // Nodes go straight into workspace unless the menu style below wraps them in their own div.
    OutputElementContainer targetContainer = workspace;

    String  itemKey = tree.getKeyForId(arg);
    Action[] itemActions = tree.getItemActions(arg);
    boolean childrenAllowed = tree.areChildrenAllowed(arg);
    // Items that may not have children are never treated as expanded, so no child row is built for
    // them even if hasChildren is true.
    boolean isExpanded = childrenAllowed ? tree.isExpanded(arg) : false;
    boolean hasChildren = tree.hasChildren(arg);
    boolean isSelected = tree.isSelected(arg);

    boolean hasActions = itemActions != null && (itemActions.length > 0);

    // Example: prefix "tree" on the last sibling gives "tree-lastitem"; otherwise "tree-item".
    String cellCssClass = componentType + ((hasNextSibling) ? "-item" : "-lastitem");

    if ("menu".equals(tree.getStyle())) {
      Div nodeContainer = new Div();
      // Example: a selected root item in style "menu" gets "tree-menu-top-selected"; an unselected
      // deeper item gets "tree-menu-sub".
      nodeContainer.setCssClass(componentType + (depth == 0? "-top" : "-sub") + (tree.isSelected(arg) ? "-selected" : ""));
      workspace.addElement(nodeContainer);
      targetContainer = nodeContainer;
    }

    /*
      children not allowed
              
      +-------+-------+
      | cell1 | cell2 |
      +-------+-------+
    
    */
    table = new Table();
    table.setBorder(0);
    table.setCellpadding(0);
    table.setCellspacing(0);
    table.setWidth("100%");
    
    targetContainer.addElement(table);

    Row row = null;
    Row labelRow = null;
    
    /*
      and a row for cell1 and cell2
    */
    row = new Row();
    table.addRow(row);
    
    Cell cell1 = new Cell();
    row.addCell(cell1);
    // The handle cell takes 1% and the content cell 98%, so the content column gets nearly all of
    // the full-width table.
    cell1.setWidth("1%");
    cell1.setCssClass(cellCssClass);

    if (childrenAllowed) {
      // The alt text is "-" for expanded and "+" for collapsed; the "*" branch cannot occur here
      // because childrenAllowed is true.
      Image expansionToken = new Image(buildTreeCellIconPath(componentType, childrenAllowed, isExpanded).toString(),
                                        (childrenAllowed ? (isExpanded ? "-" : "+") : "*"));
      if (tree.isBranchInteractionAllowed()) {
        StringBuffer link = new StringBuffer();
        // Produces e.g. javascript:command('wWdg_<id><MONIKER_ACTION>', 'expand-<key>'); the
        // action word flips to "collapse" when already expanded.
        link.append("javascript:command('wWdg_").append(tree.getID().toStringForm()).append(ComponentConstants.MONIKER_ACTION);
        link.append("', '").append(isExpanded ? "collapse" : "expand").append("-").append(itemKey).append("');");
        cell1.addElement(new Link(expansionToken, link.toString()));
      } else {
        // Without branch interaction the handle is shown disabled and gets no link.
        Util.renderDisabled(expansionToken);
        cell1.addElement(expansionToken);
      }
    } else {
      // Leaf items get the "leaf" icon with alt text "*".
      cell1.addElement(new Image(buildTreeCellIconPath(componentType, false, isExpanded).toString(), "*"));
    }      
    
    Cell cell2 = new Cell();
    row.addCell(cell2);
    cell2.setCssClass(componentType + "-node" + (isSelected ? "-selected" : ""));
    cell2.setWidth("98%");
    cell2.setHorizontalAlign(HorizontalAlign.LEFT);
    cell2.setVerticalAlign(VerticalAlign.TOP);

    // The caption, icon or nested component goes into the content cell.
    renderItem(tree, depth, componentType, arg, itemKey, isSelected, cell2);
      
    if (hasActions) {
      renderActions(arg, tree, cell2);
    }
    
    // recursive invocation of 'this' to add children of 'arg'
    if (isExpanded && hasChildren) {

      // The second row exists only for expanded items that have children.
      row = new Row();
      table.addRow(row);

      Cell cell3 = new Cell();
      row.addCell(cell3);
      cell3.setCssClass(cellCssClass);
      // The non-breaking space gives the indent column content, and the column reuses the handle
      // cell's item/lastitem class.
      cell3.addElement(SpecialCharacter.NBSP);
      
      Cell cell4 = new Cell();
      // Spans 2 columns when actions exist and 1 otherwise.
      cell4.setColspan(1 + (hasActions ? 1 : 0));
      row.addCell(cell4);
      cell4.setHorizontalAlign(HorizontalAlign.LEFT);
      cell4.setVerticalAlign(VerticalAlign.TOP);
      
      // Children render into cell4 one level deeper, so nesting depth in the tree becomes nesting
      // depth of tables.
      addNodes(tree.getChildren(arg), depth + 1, tree, componentType, cell4);
    }
  }

  private void renderActions(Object arg, Tree tree, Cell cell2) {
  }
  
  /**
   * Component items are rendered as nested components. Other items show icon and caption, linked
   * to a select/unselect command only when the tree is selectable and enabled.
   */
  private void renderItem(Tree tree, int depth, String componentType, Object arg, String itemKey, boolean isSelected, Cell workspace) {

    String itemCaption;
    Resource itemIcon;

    if (Component.class.isAssignableFrom(arg.getClass())) {
      RenderingUtils.renderNestedComponent(workspace, (Component)arg);
    } else {
      itemCaption = tree.getItemCaption(arg);
      itemIcon = tree.getItemIcon(arg);
      // Disabled or non-selectable trees fall to the plain branch, which gives icon and caption no
      // links.
      if (tree.isSelectable() && tree.isEnabled()) {
        StringBuffer link = new StringBuffer();
        link.append("javascript:command('wWdg_").append(tree.getID().toStringForm()).append(ComponentConstants.MONIKER_ACTION);
        // The link toggles: a selected item sends "unselect-<key>", others "select-<key>".
        link.append("', '").append(isSelected ? "unselect": "select").append("-").append(itemKey).append("');");
        Image itemIconImg = null;
        if (itemIcon != null) {
          Link iconImg = new Link();
          iconImg.setReference(link.toString());
          iconImg.setElement(RenderingUtils.getImageFromResource(itemIcon));
          workspace.addElement(iconImg);
        }
        Link itemCaptionText = new Link();
        itemCaptionText.setReference(link.toString());
        itemCaptionText.setElement(new Text(itemCaption));
        // Uses the same top/sub/selected naming as the menu-style node div.
        itemCaptionText.setCssClass(componentType + (depth == 0? "-top" : "-sub") + (tree.isSelected(arg) ? "-selected" : ""));
        workspace.addElement(itemCaptionText);

      } else {
        if (itemIcon != null) {
          workspace.addElement(RenderingUtils.getImageFromResource(itemIcon));
        }
        workspace.addElement(new Text(itemCaption));
      }
    }
  }

  /**
   * Example: type "tree-menu", showHandle true and isExpanded false give <resource
   * path>widgets/tree-menu/collapsed.gif; showHandle false gives .../leaf.gif.
   */
  private StringBuffer buildTreeCellIconPath(String type, boolean showHandle, boolean isExpanded) {
    StringBuffer iconPath = new StringBuffer();

    iconPath.append(RenderKit.getResourcePath()).append("widgets/");
    iconPath.append(type).append('/');
    iconPath.append((showHandle) ? (isExpanded ? "expanded" : "collapsed") : "leaf");
    iconPath.append(".gif");

    return iconPath;
  }

  
}
