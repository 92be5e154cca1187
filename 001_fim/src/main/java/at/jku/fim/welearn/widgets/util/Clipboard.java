package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.widgets.event.EventRouter;
import at.jku.fim.welearn.widgets.event.ExtendedAction;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.GridLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * The <code>Clipboard</code> class can be used in cases where unrelated
 * components in an application need to access a shared object that can be
 * "copied" by one component and "pasted" by another.
 * 
 * The class offers a shared clipboard where the copied items are stored. The
 * clipboard has a paste <code>Action</code> that will actually store the items
 * somewhere. The paste action is also needed when pasting items from the
 * clipboard.
 * 
 * When an item needs to be copied, the clipboard must be filled and a duplicate
 * object (if available) must be added in the clipboard. When an item needs to
 * be pasted, the clipboard must be retrieved, the items that need to be pasted
 * must be removed from the clipboard and the paste action must be invoked.
 */
public class Clipboard {

    /**
     * Storage for various event listeners.
     */
    private EventRouter eventRouter = null;
    
    /**
     * The paste action (once filled) knows what to do with the items that are
     * being pasted.
     */
    ExtendedAction pasteAction;
    
    /**
     * The current items in the clipboard.
     */
    List contents = new ArrayList();

    /**
     * The named method to call when the list of items in the clipboard changed. 
     */
    private static final Method CLIPBOARD_EVENT_METHOD;
    
    /** Initializes CLIPBOARD_EVENT_METHOD. */
    static {
        // The listener method is looked up once, when the class is initialized, and then shared by
        // every Clipboard for listener registration.
        try {
            CLIPBOARD_EVENT_METHOD = ContentsChangedListener.class.getDeclaredMethod(
                    "contentsChanged", new Class[] { ContentsChangedEvent.class });
        } catch (final NoSuchMethodException e) {
            /* This should never happen, as the listener interface declares
             * the method.
             */
            e.printStackTrace();
            // The final static field must be assigned on every path, so the failure is rethrown.
            // Class initialization then fails instead of leaving a null method behind.
            throw new RuntimeException();
        }
    }
    
    /**
     * Stores a list of items in the clipboard, together with an appropriate
     * paste <code>Action</code> to invoke when pasting items. The clipboard
     * should be empty and the items removed from the clipboard when the
     * <code>Action</code> is invoked.
     * 
     * @param items
     *            The items to store in the clipboard.
     * @param pasteAction
     *            The paste <code>Action</code> to be invoked when those items
     *            are pasted.
     * @see Clipboard#getPasteAction
     */
    public void store(final Collection items, final ExtendedAction pasteAction) {
        // A null or empty collection may come with a null action. Any non-empty collection needs
        // one. The check runs before anything is cleared, so a rejected call leaves the old
        // contents and action in place.
        if ((items != null) && !items.isEmpty() && (pasteAction == null)) {
            throw new IllegalArgumentException(
                    "The paste action cannot be null when the clipboard is not empty.");
        }
        // This replaces the old contents rather than adding to them. Only the elements are copied,
        // so later changes to the caller's collection do not reach the clipboard.
        contents.clear();
        if (items != null) {
            contents.addAll(items);
        }
        this.pasteAction = pasteAction;
        // The event fires only after both contents and action are set, so listeners see a matching
        // pair.
        fireContentsChanged();
    }

    /**
     * Empties the clipboard.
     */
    public void clear() {
        contents.clear();
        // The action is reset too, so getPasteAction returns null after clear.
        pasteAction = null;
        fireContentsChanged();
    }

    /**
     * Will check to see whether there are any content in the clipboard.
     * 
     * @return <code>true</code> if the clipboard is empty,
     *         <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return contents.isEmpty();
    }

    /**
     * Will return the actual items currently stored in the clipboard. The
     * returned list is unmodifiable; use the clear method to empty the
     * clipboard.
     * 
     * @return a list of items currently in the clipboard.
     */
    public List getContents() {
        // This is a read-only view of the live list, not a snapshot. It shows later store and
        // clear calls.
        return Collections.unmodifiableList(contents);
    }

    /**
     * Returns the current paste action, i.e. the last stored one.
     * 
     * @return the stored paste action, or <code>null</code> if none has been
     *         stored or the clipboard has been cleared.
     */
    public ExtendedAction getPasteAction() {
        return pasteAction;
    }
 
    /**
     * Creates a panel containing a summary of the contents of the clipboard and
     * an "empty" button. The button will empty the clipboard. The summary
     * indicates how many items are currently stored in the clipboard and
     * provides a "show/hide details" button and the panel will refresh itself
     * when the clipboard changes. The <code>toString()</code> method of items
     * will be used to display them.
     * 
     * @param hideWhenEmpty
     *            Set to <code>true</code> if the <code>Panel</code> must not
     *            be displayed if there are no contents in the clipboard.
     * @return a panel containing the summary.
     */
    public Panel getContentsPanel(final boolean hideWhenEmpty) {
        return new ClipboardPanel(this, hideWhenEmpty);
    }

    /**
     * Creates a panel containing a summary of the contents of the clipboard and
     * an "empty" button. The button will empty the clipboard. The summary
     * indicates how many items are currently stored in the clipboard and
     * provides a "show/hide details" button and the panel will refresh itself
     * when the clipboard changes. If a <code>ContentsDecorator</code> is
     * provided, it will be used to display the clipboard items, otherwise the
     * <code>toString()</code> method of items will be used.
     * 
     * @param hideWhenEmpty
     *            Set to <code>true</code> if the <code>Panel</code> must not
     *            be displayed if there are no contents in the clipboard.
     * @param decorator
     *            The decorator to use when rendering contents. If
     *            <code>null</code> is passed, then the <code>toString()</code>
     *            method will be used to display clipboard items.
     * @return a panel containing the summary.
     */
    public Panel getContentsPanel(final boolean hideWhenEmpty,
            final ContentsDecorator decorator) {
        return new ClipboardPanel(this, hideWhenEmpty, decorator);
    }

    /**
     * Implementation of the <code>Panel</code> that can be used to display the
     * clipboard content and to operate it.
     */
    public static class ClipboardPanel extends Panel implements
            ContentsChangedListener {

        /** The clipboard this panel is showing. */
        private Clipboard clipboard;

        /** The decorator to use to display clipboard contents. */
        private ContentsDecorator decorator;

        /**
         * Whether to show just a summary of the clipboard or full details.
         * Default is summary.
         */
        private boolean summaryMode = true;

        /**
         * Whether we must hide the panel when the clipboard is empty. Default
         * is yes.
         */
        private boolean hideWhenEmpty = true;

        private Label summary;

        private Button toggleDetailsButton;

        private Panel contentsPanel;

        /**
         * Constructor. Don't forget to decorate this panel
         * 
         * @param clipboard
         *            the clipboard to display
         * @param hideWhenEmpty
         *            whether to hide this panel when the clipboard is empty
         */
        ClipboardPanel(final Clipboard clipboard, final boolean hideWhenEmpty) {
            this(clipboard, hideWhenEmpty, null);
        }

        /**
         * Constructor. Don't forget to decorate this panel. If the
         * content decorator is <code>null</code>, components will be rendered
         * using the <code>toString()</code> method.
         * 
         * @param clipboard
         *            the clipboard to display.
         * @param hideWhenEmpty
         *            whether to hide this panel when the clipboard is empty.
         * @param contentDecorator
         *            the decorator to use to display clipboard contents.
         */
        ClipboardPanel(final Clipboard clipboard,
                final boolean hideWhenEmpty,
                final ContentsDecorator contentDecorator) {
            setCaption("Clipboard");
            this.clipboard = clipboard;
            this.hideWhenEmpty = hideWhenEmpty;
            this.decorator = contentDecorator;
            final OrderedLayout layout = new OrderedLayout(
                    OrderedLayout.ORIENTATION_HORIZONTAL);
            summary = new Label("", 3);
            summary.setStyle("highlight");
            layout.addComponent(summary);
            layout.addComponent(new Box.Spacer());
            // summaryMode is always true here, so the button starts as "Show details".
            toggleDetailsButton = new Button(
                    summaryMode ? "Show details" : "Hide details", this,
                    "toggleDetails");
            layout.addComponent(toggleDetailsButton);
            layout.addComponent(new Button("Empty clipboard", this,
                    "emptyClipboard"));
            addComponent(layout);
            contentsPanel = new Panel();
            contentsPanel.setStyle("light");
            // The detail panel stays hidden until refresh runs outside summary mode.
            contentsPanel.setVisible(false);
            addComponent(contentsPanel);
            // The panel listens from construction and from each attach until detach removes it.
            clipboard.addListener(this);
        }

        public void contentsChanged(
                final ContentsChangedEvent contentsChangedEvent) {
            refresh();
        }

        public void attach() {
            super.attach();
            clipboard.removeListener(this);
            clipboard.addListener(this);
            // This shows the clipboard as it is when the panel becomes attached.
            refresh();
        }

        public void detach() {
            super.detach();
            clipboard.removeListener(this);
        }

        /** Update this panel with new clipboard content. */
        public void refresh() {
            // The method returns early while hidden, so the summary and details keep their old
            // values until a later refresh shows the panel.
            if (clipboard.isEmpty() && hideWhenEmpty) {
                setVisible(false);
                return;
            }
            setVisible(true);
            toggleDetailsButton.setCaption(summaryMode ? "Show details"
                    : "Hide details");
            final List contents = clipboard.getContents();
            summary
                    .setValue("There are currently <strong>" + contents.size()
                            + " item(s)</strong> in the clipboard.");
            // The detail grid is rebuilt from scratch on every refresh.
            contentsPanel.removeAllComponents();
            if (!summaryMode) {
                final int size = contents.size();
                // The grid always has 5 columns and just enough rows. For example, 12 items give
                // ceil(2.4) = 3 rows. Items 0-2 go in column 0, 3-5 in column 1, and 9-11 in
                // column 3, leaving column 4 empty.
                final int rows = (int) Math.ceil(size / 5.0);
                final GridLayout layout = new GridLayout(5, rows);
                layout.setStyle("full-width");
                int currentRow = 0;
                int currentCol = 0;
                // Items fill the grid column by column
                for (int i = 0; i < size; i++) {
                    Component item = null;
                    if (decorator != null) {
                        item = decorator.render(contents.get(i));
                    } else {
                        item = new Label(contents.get(i).toString());
                    }
                    // The row is advanced after placing the item. When it reaches rows, the item
                    // was the last cell of its column.
                    layout.addComponent(item, currentCol, currentRow++);
                    if (currentRow == rows) {
                        currentCol++;
                        currentRow = 0;
                    }
                }
                contentsPanel.addComponent(layout);
                contentsPanel.setVisible(true);
            } else {
                contentsPanel.setVisible(false);
            }
        }

        public void toggleDetails() {
            // summaryMode is flipped before refresh so that the caption and the grid follow the
            // new mode.
            summaryMode = !summaryMode;
            refresh();
        }

        public void emptyClipboard() {
            // clear fires a change event, and this panel's contentsChanged refreshes it. No direct
            // refresh is needed.
            clipboard.clear();
        }
    }

    /**
     * Interface that can be used to decorate the clipboard items in the
     * <code>ClipboardPanel</code>.
     */
    public interface ContentsDecorator {
        /**
         * @param item
         *            the item to decorate.
         * @return a component that can be used to represent the item.
         */
        public Component render(Object item);
    }

    /**
     * Interface to implement to listen to <code>ClipboardContents</code>
     * changed events.
     */
    public interface ContentsChangedListener {
        /**
         * Will be called whenever the content of the clipboard changed.
         * 
         * @param contentsChangedEvent
         *            the event object containing information about the
         *            contents change.
         */
        public void contentsChanged(ContentsChangedEvent contentsChangedEvent);
    }

    /**
     * Event that is generated whenever the contents of a clipboard is changed.
     */
    public class ContentsChangedEvent extends EventObject {

        /**
         * Constructor for the event.
         * 
         * @param clipboard
         *            the clipboard from where has been generated the event.
         */
        public ContentsChangedEvent(final Clipboard clipboard) {
            super(clipboard);
        }
    }

    /**
     * Registers a listener for contents changes.
     */
    public void addListener(final ContentsChangedListener contentsChangedListener) {
        // The router is created lazily. Until a listener is added, fireContentsChanged and every
        // removeListener do nothing.
        if (eventRouter == null) {
            eventRouter = new EventRouter();
        }
        // The event type is resolved from its binary name. Renaming or moving ContentsChangedEvent
        // makes this throw NoClassDefFoundError at runtime.
        eventRouter.addListener(
                ContentsChangedEvent.class, contentsChangedListener,
                CLIPBOARD_EVENT_METHOD);
    }

    /**
     * Registers a target method to be called on contents changes.
     */
    public void addListener(final Object target, final Method method) {
        if (eventRouter == null) {
            eventRouter = new EventRouter();
        }
        eventRouter.addListener(
                ContentsChangedEvent.class, target, method);
    }

    /**
     * Registers a named target method to be called on contents changes.
     */
    public void addListener(final Object target, final String methodName) {
        if (eventRouter == null) {
            eventRouter = new EventRouter();
        }
        eventRouter.addListener(
                ContentsChangedEvent.class, target, methodName);
    }

    /**
     * Removes a contents change listener.
     */
    public void removeListener(
            final ContentsChangedListener contentsChangedListener) {
        // Removing before any listener was added is a silent no-op.
        if (eventRouter != null) {
            eventRouter.removeListener(
                    ContentsChangedEvent.class, contentsChangedListener);
        }
    }

    /**
     * Removes all contents change registrations of the target.
     */
    public void removeListener(final Object target) {
        if (eventRouter != null) {
            eventRouter.removeListener(
                    ContentsChangedEvent.class, target);
        }
    }

    /**
     * Removes a target method registration.
     */
    public void removeListener(final Object target, final Method method) {
        if (eventRouter != null) {
            eventRouter.removeListener(
                    ContentsChangedEvent.class, target, method);
        }
    }

    /**
     * Removes a named target method registration.
     */
    public void removeListener(final Object target, final String methodName) {
        if (eventRouter != null) {
            eventRouter.removeListener(
                    ContentsChangedEvent.class, target, methodName);
        }
    }

    /**
     * Sends an event to all registered listeners.
     */
    protected void fireContentsChanged() {
        if (eventRouter != null) {
            // The event source is this clipboard, so one listener can tell several clipboards
            // apart.
            eventRouter.fireEvent(new ContentsChangedEvent(this));
        }
    }
    
}
