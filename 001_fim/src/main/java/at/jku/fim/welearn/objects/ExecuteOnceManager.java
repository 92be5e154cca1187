package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.objects.filemanager.util.ReturnBarLayout;
import at.jku.fim.welearn.objects.user.Login;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.Icon;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Walks one user through a queue of ExecuteOnce objects, one at a time, inside a two-frame window.
 * The top frame holds the manager bar and the lower frame shows the current object. Once the queue
 * is empty the login finishes and the initial page is shown. Declining logs the user out.
 */
public class ExecuteOnceManager extends SystemObject {

    static final long serialVersionUID = -4164332298007829584L;
    private static final Logger logger = Logger.getLogger(ExecuteOnceManager.class);

    public final static String PATH_TO_MANAGER_OBJECT = "/system/RunOnceManager";
    public final static String PATH_TO_EXECONCE_OBJECTS = "/system/runOnce";
    public final static String DEFAULT_PATH_TO_OBJECTS = PATH_TO_EXECONCE_OBJECTS + "/" + "objects";

    private static final String PREFIX = "execOnce";
    public static final String PARAM_OBJECT_TO_SHOW = PREFIX + "ObjToShow_";
    public final static String PARAM_DUMMY = PREFIX + "Dummy";
    private static final String OUTER_FRAME = PREFIX + "Outerframe";
    private static final String FRAME1 = PREFIX + "Frame1";
    private static final String FRAME2 = PREFIX + "Frame2";

    /**
     * WORKING is set by a fresh top-level request, FINISH once the queue is used up, and ABORT on
     * decline. doCommand(Operate) checks the state at its end, so a change takes effect within the
     * same request.
     */
    private static class State extends org.apache.commons.lang.enums.Enum {

        public static final State WORKING = new State("WORKING");
        public static final State FINISH = new State("FINISH");
        public static final State ABORT = new State("ABORT");

        protected State(final String name) {
            super(name);
        }

    }

    /**
     * These fields are transient, so they are not serialized with the object. They hold one run's
     * state and are filled in again by doCommand.
     */
    private transient FrameWindow frameWindow;
    private transient Window managerWindow;
    private transient ObjectIdentifier currentUser;
    private transient List execOnceObjects;
    private transient ExecuteOnce curObject;
    private transient InetReferenceFactory referenceFactory;
    private transient State state;
    private transient ReturnBarLayout proceedLayout;
    private transient ReturnBarLayout acceptDeclineLayout;

    public ExecuteOnceManager() {
        frameWindow = null;
        managerWindow = null;
        curObject = null;
    }

    /**
     * First marks the object just shown as seen. A failure there is only logged, so the queue
     * still advances. Then the head of the queue is shown. If mutableInstance fails, the head
     * stays queued and curObject keeps its old value, so the next click marks that old object seen
     * again and retries.
     */
    private void doProceed() {
        if ((curObject != null) && (currentUser != null)) {
            try {
                curObject.addToSeen(currentUser);
            } catch (Exception e) {
                logger.error(e);
            }
        }

        if ((execOnceObjects != null) && (execOnceObjects.size() > 0)) {
            SystemObject curObj = (SystemObject) execOnceObjects.get(0);

            try {
                curObject = (ExecuteOnce) curObj.mutableInstance();
            } catch (PersistenceException ex) {
                logger.error(ex);
                return;
            }
            // The item is removed only after it converted successfully.
            execOnceObjects.remove(0);

            if (curObject.getAcceptDeclineMode()) {
                managerWindow.overwriteLayout(acceptDeclineLayout);
            } else {
                managerWindow.overwriteLayout(proceedLayout);
            }
            ObjectInetReference ref = referenceFactory.newObjectReference(curObj.getOid());
            CommandManager.addWindowUpdating(ref);

            FrameWindow.Frameset frameset = frameWindow.getFrameset();
            // Frame 0 holds the manager window. Later frames hold the previously shown object and
            // are dropped before the new one is added.
            if (frameset.getFrames().size() > 1) {
                for (int i = 1; i < frameset.getFrames().size(); i++) {
                    frameset.removeFrame(frameset.getFrame(i));
                }
            }

            frameset.newFrame(new ExternalResource(ref.toString()), FRAME2);
            frameset.getFrame(FRAME2).setFreeSize();
            frameset.getFrame(FRAME2).setResizable(false);
        } else {
            // A null or empty queue ends the process. This can happen on the very first call from
            // createMainWindow.
            doFinishLoginProcess();
        }
    }

    /**
     * Only records the outcome. doCommand(Operate) acts on it.
     */
    private void doFinishLoginProcess() {
        state = State.FINISH;
    }

    private void doStopAndLogout() {
        state = State.ABORT;
    }

    public void doCommand(final Capabilities capabilities) {
    }

    /**
     * Handles two kinds of request. A widget request, or one carrying a non-empty PARAM_DUMMY,
     * comes from inside the frameset and goes to the widget CommandManager. Any other request
     * starts a new run: it records the user, queues the objects and returns an outer frameset.
     * That frameset's single part points back here with PARAM_DUMMY set, so the browser's
     * follow-up request takes the first branch.
     */
    public void doCommand(final Operate operate) throws AccessViolationException, PersistenceException {
        String dummy = operate.getParameter(PARAM_DUMMY);
        if ((dummy != null && dummy.length() != 0) || Util.isWidgetRequest(operate)) {
            final CommandManager manager = CommandManager.fromSession(operate.getSession());
            referenceFactory = operate.getReferenceFactory();

            final Application application = manager.getApplication(operate, this);
            // Locking on this ensures concurrent frame requests build the main window only once
            // per application.
            synchronized (this) {
                if (application.getMainWindow() == null) {
                    createMainWindow(operate);
                    application.setMainWindow(frameWindow);
                }
            }
            manager.handle(operate, this);
        } else {
            // doProceed marks objects seen only while this is non-null.
            currentUser = operate.getUserId();
            state = State.WORKING;
            // The queue is not cleared here, so entries left from an earlier run stay ahead of the
            // new ones.
            processInitParams(operate);

            final MultiOutput outerFrameset = new MultiOutput(this);
            outerFrameset.setTitle("ExecuteOnce - " + getName());
            outerFrameset.setVertical(false);
            outerFrameset.setBordered(false);

            final MultiOutputPart frame = new MultiOutputPart();
            frame.setResizable(false);
            frame.setSize("100%,0");
            frame.setName(OUTER_FRAME);
            ObjectInetReference ref = operate.newObjectReference();
            // Any non-empty value routes the follow-up request to the widget branch.
            ref.addParameter(PARAM_DUMMY, "1");
            frame.setInetReference(ref);

            outerFrameset.addPart(frame);
            operate.setOutput(outerFrameset);
        }

        // The state may have been changed earlier in this call, through a button handled by
        // manager.handle or through the first doProceed in createMainWindow.
        if (State.FINISH.equals(state)) {
            operate.getSession().removeAttribute("hide_topbar_elements");
            operate.getEnvironment().getWindowManager().stop(operate, this);

            final SingleOutput output = new SingleOutput(this);
            Login.showInitialPage(operate, output, true);
            operate.setOutput(output);
        } else if (State.ABORT.equals(state)) {
            Login.logout(operate, this);
        }
    }

    /**
     * Reads the object ids execOnceObjToShow_0, execOnceObjToShow_1 and so on, and stops at the
     * first missing or empty one. With _0 and _2 set and _1 absent, only _0 is read. Ids that fail
     * to load are logged and skipped. Objects that are not ExecuteOnce, or that fail
     * isValidExecOnceObject, are skipped too. The list is created only once an ExecuteOnce loads,
     * so it can stay null.
     */
    private void processInitParams(final Operate operate) {
        PersistenceManager pManager = PersistenceManager.instance();


        String paramKey = PARAM_OBJECT_TO_SHOW;
        int i = 0;
        String value = operate.getParameter(paramKey + String.valueOf(i));
        while ((value != null) && (value.length() > 0)) {
            try {
                final SystemObject obj = pManager.load(new ObjectIdentifier(value));
                if (obj != null && obj instanceof ExecuteOnce) {
                    if (execOnceObjects == null) {
                        execOnceObjects = new Vector();
                    }
                    if (isValidExecOnceObject((ExecuteOnce) obj) == true) {
                        execOnceObjects.add((ExecuteOnce) obj);
                    }
                }
            } catch (Exception e) {
                logger.error(e);
            }
            i++;
            value = operate.getParameter(paramKey + String.valueOf(i));
        }


    }

    /**
     * An object counts only if its proxied object still exists.
     */
    private boolean isValidExecOnceObject(ExecuteOnce obj) {
        boolean ret = false;

        if (obj != null) {
            if (SystemObjectHelper.objectExists(obj.getProxiedObject())) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The top frame has an absolute size of 50 and is not resizable. The first object is shown
     * immediately.
     */
    private void createMainWindow(final Operate operate) {
        managerWindow = new Dialog() {
        };
        managerWindow.setName(FRAME1);

        // Must run before doProceed, which installs one of these layouts.
        createManagerWindowLayouts();

        frameWindow = new FrameWindow("ExecuteOnce Frameset - " + getName());
        final FrameWindow.Frameset topFrame = frameWindow.getFrameset();
        topFrame.setVertical(true);
        topFrame.newFrame(managerWindow);
        topFrame.getFrame(0).setAbsoluteSize(50);
        topFrame.getFrame(0).setResizable(false);

        doProceed();
    }

    /**
     * Builds the two bars. Accept and Proceed both call doProceed and differ only in their
     * wording. Decline sets ABORT.
     */
    private void createManagerWindowLayouts() {
        OrderedLayout il = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        OrderedLayout labelLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);

        il.addComponent(new Icon(new ThemeResource("standard/information.gif")));
        labelLayout.addComponent(new Icon(new ThemeResource("standard/information.gif")));

        proceedLayout = new ReturnBarLayout();
        labelLayout.addComponent(new Label("<strong>Click to proceed.</strong>", 3));        
        proceedLayout.setLeftComponent(labelLayout);

        final Button proceedButton = new Button(">>> Proceed >>>");
        proceedButton.addListener(new Button.ClickListener() {

            public void buttonClick(final Button.ClickEvent clickEvent) {
                ExecuteOnceManager.this.doProceed();
            }
        });

        proceedLayout.setRightComponent(proceedButton);

        acceptDeclineLayout = new ReturnBarLayout();

        il.addComponent(new Label("Press <strong>Accept</strong> to proceed.", 3));
        acceptDeclineLayout.setLeftComponent(il);

        final Button acceptButton = new Button("Accept");
        final Button declineButton = new Button("Decline");

        OrderedLayout choiceLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        choiceLayout.addComponent(new Label("Please "));
        choiceLayout.addComponent(acceptButton);
        choiceLayout.addComponent(new Label(" or "));
        choiceLayout.addComponent(declineButton);

        acceptDeclineLayout.setRightComponent(choiceLayout);

        acceptButton.addListener(new Button.ClickListener() {

            public void buttonClick(final Button.ClickEvent clickEvent) {
                ExecuteOnceManager.this.doProceed();
            }
        });

        declineButton.addListener(new Button.ClickListener() {

            public void buttonClick(final Button.ClickEvent clickEvent) {
                ExecuteOnceManager.this.doStopAndLogout();
            }
        });
    }
}
