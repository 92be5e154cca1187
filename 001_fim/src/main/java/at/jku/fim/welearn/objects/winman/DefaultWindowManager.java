package at.jku.fim.welearn.objects.winman;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.SystemObjectReference;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.RedirectOutput;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItemIterator;
import at.jku.fim.welearn.rendering.elements.advanced.Refresher;
import at.jku.fim.welearn.rendering.elements.advanced.Task;
import at.jku.fim.welearn.rendering.elements.advanced.TaskBar;
import at.jku.fim.welearn.rendering.elements.advanced.TaskIterator;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.advanced.TopBar;
import at.jku.fim.welearn.rendering.elements.basic.CellIterator;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.RowIterator;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.ActiveList;
import at.jku.fim.welearn.system.Environment;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>The default implementation of a window manager.
 * It renders a frameset consisting of two frames, a top frame holding the top bar
 * and a main frame holding the current main object. The top frame has a fixed height
 * and is neither resizable nor scrollable.</p>
 * <p>The window manager also handles the internal commands for starting, switching
 * and stopping system objects and rewrites the targets of links, menu items, tasks
 * and forms to the matching frames.</p>
 */
public class DefaultWindowManager extends SystemObject implements WindowManager, Serializable
{
	/**
	 * This value must stay unchanged for stored window managers to be deserialized.
	 */
	static final long serialVersionUID = 460381397173129089L;

	/**
	 * Nicht SystemObject-Interface, für Rekonstruktion
	 */
	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		try {
			// If the stored fields cannot be read, both references are recreated pointing at this
			// object and the error is passed on to the caller.
			ois.defaultReadObject();
		} catch (Exception e)
		{
			topReference = new SystemObjectReference(this);
			mainReference = new SystemObjectReference(this);
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			if (e instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) e;
			}
			throw (RuntimeException) e;
		}
	}

	/**
	 * Nicht SystemObject-Interface, für Rekonstruktion
	 */
	private void writeObject(ObjectOutputStream oos)
			throws IOException {
		oos.defaultWriteObject();
	}

	/**
	 * Creates a new unititialized window manager.
	 */
	public DefaultWindowManager() throws PersistenceException, AccessViolationException
	{
		// Both references are created in the constructor so set calls never find them null on a
		// freshly constructed object.
		topReference = new SystemObjectReference(this);
        mainReference = new SystemObjectReference(this);
	}

	/** Logger */
	private static final Logger logger = Logger.getLogger(DefaultWindowManager.class);

	//
	// constants
	//

	/** Specifies a named area to retrieve. */
	private static final String AREA_MONIKER = "dwm_retrieve_area";

	/** Name of the top area - the one that holds the top frame. */
	private static final String AREA_TOP = "dwm_top";

	/** Name of the main area - the one that holds the main frame. */
	private static final String AREA_MAIN = "dwm_main";

	/** The name of the outer frame, holding the top and main frame. */
	private static final String FRAME_OUTER = "FRAME_OUTER";

	/** The name of the top frame, holding the topbar. */
	private static final String FRAME_TOP  = "FRAME_TOP";

	/** The name of the main frame, holding the main object. */
	private static final String FRAME_MAIN = "FRAME_MAIN";


	/**
	 * These refresh bits are combined with OR. For example, top (0x1) and main (0x2) give
	 * REFRESH_ALL_MASK = 0x3.
	 */
	private static final int  REFRESH_TOP_MASK  = 0x1;

	private static final int  REFRESH_MAIN_MASK = 0x2;

	private static final int  REFRESH_ALL_MASK  = REFRESH_TOP_MASK | REFRESH_MAIN_MASK;




	//
	// private members
	//

	/** The top bar of this window. */
	private SystemObject topBar;
	private SystemObjectReference topReference = null;

	/** The main object of this window.
	 * Might be null. */
	private SystemObject mainObject;
	private SystemObjectReference mainReference = null;

	/** Requested refresh targets, keyed by the hash code of the operation. */
	transient private HashMap refreshRequests     = new HashMap();
	/**
	 * Operations marked "wlwm_do_not_process" are recorded here under the same hash-code key.
	 */
	transient private HashMap passThroughRequests = new HashMap();
	/**
	 * This holds refresh bits that are merged into the next SingleOutput handled by handleOutput.
	 */
	transient private int     pendingRefreshes    = 0;

	/** Recipient specifier for an operation result:
	 *  <OL>
	 *  <LI><B>If the hint is "dwm_topbar"</b>,
	 *  the result of the operation will be output into the topbar.</b>
	 *  <LI><B>If the hint "dwm_mainobject" is set explicitly,
	 *  the result of the operation will be output into the main object.</b>
	 *  <LI><b>If no hint is set, as default, the result will be output into the main object.</b>
	 * </OL>
	 */
	public static final String OUTPUT_RECIPIENT_TOPBAR     = "dwm_topbar";

	public static final String OUTPUT_RECIPIENT_MAINOBJECT = "dwm_mainobject";


	//
	// public interface
	//

	/** {@inheritDoc} */
	public void initialize() throws PersistenceException, AccessViolationException
	{
		// Initialization drops all children and starts without a main object.
		getChildren().clear();

		SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try
		{
 			// The top bar is always taken from "/system/topmenu". If that path is missing,
 			// initialization fails.
 			topBar = path.findObject("/system/topmenu", true);
		}
		catch (InvalidPathException e)
		{
			throw new PersistenceException("Could not load topbar", e);
		}

		mainObject     = null;

        if (topReference == null) {
		  topReference   = new SystemObjectReference(this);
        }

        if (mainReference == null) {
		  mainReference  = new SystemObjectReference(this);
        }

        // Transient fields are not restored by deserialization and their initializers do not run
        // then, so these maps are null after a reload until initialize recreates them.
        if (refreshRequests == null) {
		  refreshRequests = new HashMap();
        }

        if (passThroughRequests == null) {
		  passThroughRequests = new HashMap();
        }

        // update references
		topReference.set(topBar);
        // The main reference is reset to null together with the main object.
        mainReference.set(mainObject);
	}


	/** {@inheritDoc} */
	public SystemObject getSystemObject()
	{
		return this;
	}


	/** {@inheritDoc} */
	public void doCommand(Capabilities operate)
	{
		// do nothing.
	}


	/** {@inheritDoc} */
	public void doCommand(Operate operate) throws AccessViolationException, PersistenceException
	{
        // add main object to list of active objects
		if(mainObject != null)
        {
            // The contains check keeps the main object from being added to the active list twice.
            if(!operate.getEnvironment().getActiveList().contains(mainObject))
            {
                operate.getEnvironment().getActiveList().add(mainObject);
            }
        }

        // Area retrieval takes precedence over internal commands, and anything else renders the
        // frameset.
        if (operate.getParameter(AREA_MONIKER) != null) {
			returnArea(operate);
        }
        else if (operate.getParameter("wlwm_command") != null) {
            doInternalCommand(operate);
        }
        else {
           createOutput(operate);
        }

	}


	/** {@inheritDoc} */
	public SystemObject getMainObject() throws PersistenceException, AccessViolationException
	{
		return mainObject;
	}


	/** {@inheritDoc} */
	public void preprocess(Operate operate, SystemObject module) throws PersistenceException, AccessViolationException
	{
	    String target = operate.getParameter("wlwm_target");
		if (target != null)
		{
			// Requests are keyed by the Operate's hash code, so handleOutput finds the entry only
			// when it is called with the same Operate instance.
			refreshRequests.put(new Integer(operate.hashCode()), target);
		}

		String commandfragment = operate.getParameter("wlwm_command");
		if (commandfragment != null && (commandfragment.equals("wlwm_do_not_process"))) {
			passThroughRequests.put(new Integer(operate.hashCode()), module.getOid());
		}

	}


	/** {@inheritDoc} */
	public void handleOutput(Operate operate, SystemObject module) throws PersistenceException, AccessViolationException
	{
		// activate/switch system object (if necessary)
		SystemObject source   = operate.getOutput().getSource();
        Integer      opHash   = new Integer(operate.hashCode());

		// check whether to return response directly to the shell
		if (passThroughRequests.containsKey(opHash)) {
			// A pass-through response is returned as produced. Both entries are dropped, so no
			// target rewriting or refresh is applied to it.
			passThroughRequests.remove(opHash);
            refreshRequests.remove(opHash);
			return;
		}

		ObjectIdentifier sourceId = source.getOid();
		ObjectIdentifier topId    = topBar.getOid();
		ObjectIdentifier mainId   = mainObject == null? null : mainObject.getOid();
		ObjectIdentifier windowId = getOid();

		// only handle response if produced by a module. Ignore results from the topMenu, main object or window manager.
		if (!sourceId.equals(topId) && !sourceId.equals(mainId) && !sourceId.equals(windowId)) {
			// Only a positive instance number from the active list turns a foreign source into the
			// new main object.
			int instance = operate.getEnvironment().getActiveList().instance(source);
			if (instance > 0) {
                // new module is started
				mainObject  = source;
                mainReference.set(mainObject);
                mainId      = mainObject.getOid();
			}
		}


        // Handle the various targets whenever appropriate.
		processTargets(operate.getOutput());


        // Refresh tags can only be inserted into a SingleOutput. For other outputs the request
        // entry stays in the map.
        if (operate.getOutput() instanceof SingleOutput
                && (refreshRequests.containsKey(opHash) || pendingRefreshes != 0)) {
			// If a refresh of a frame was requested, or a refresh is pending,
			// insert appropiate refresh tags into the output.

            SingleOutput response = (SingleOutput) operate.getOutput();
            String       target   = (String) refreshRequests.get(opHash);
            int           mask     = 0;

            if (target != null) {
                refreshRequests.remove(opHash);

                // "wlwm_target_all" refreshes both frames, while "wlwm_target_inner" and
                // "wlwm_target_main" both refresh only the main frame. Any other name, including
                // "wlwm_target_self", adds nothing beyond the pending mask.
                if (target.equals("wlwm_target_all")) {
                    mask = REFRESH_ALL_MASK;
                }
                else if (target.equals("wlwm_target_inner")) {
                    mask = REFRESH_MAIN_MASK;
                }
                else if (target.equals("wlwm_target_main")) {
                    mask = REFRESH_MAIN_MASK;
                }

            }

            // Pending refresh bits are merged into this response and cleared, so they are applied
            // exactly once.
            mask |= pendingRefreshes;
            pendingRefreshes = 0;

            // A refresher is added only for the frame that did not produce this response, because
            // that frame is already being reloaded with it. For example, target "wlwm_target_all"
            // from the top bar gives mask 3, but only FRAME_MAIN is refreshed. The same target
            // from the main object refreshes only FRAME_TOP.
            if (sourceId.equals(topId)) {
                if ((mask & REFRESH_MAIN_MASK) != 0) {
                   response.addElement(new Refresher(FRAME_MAIN));
                }
            }
            else if (sourceId.equals(mainId)) {
                if ((mask & REFRESH_TOP_MASK) != 0) {
                   response.addElement(new Refresher(FRAME_TOP));
                }
            }
            else if (sourceId.equals(windowId)) {
                if ((mask & REFRESH_TOP_MASK) != 0) {
                   response.addElement(new Refresher(FRAME_TOP));
                }
            }
            else {
                if ((mask & REFRESH_TOP_MASK) != 0) {
                   response.addElement(new Refresher(FRAME_TOP));
                }
			}
		}
	}


	/** {@inheritDoc} */
	public void start(Operate operate, SystemObject main) throws PersistenceException, AccessViolationException
	{
		ActiveList activeList = operate.getEnvironment().getActiveList();
		// Starting both adds the object to the active list and counts a request. switchTo only
		// counts, so it relies on the object already being active.
		activeList.add(main);
		activeList.increaseRequestCount(main);

		mainObject = main;
		mainReference.set(mainObject);
	}


	/** {@inheritDoc} */
	public void switchTo(Operate operate, SystemObject main) throws PersistenceException, AccessViolationException
	{
        ActiveList activeList = operate.getEnvironment().getActiveList();
		activeList.increaseRequestCount(main);

		mainObject = main;
		mainReference.set(mainObject);
	}


	/** {@inheritDoc} */
	public void stop(Operate operate, SystemObject main) throws PersistenceException, AccessViolationException
	{
		// remove main from active  list
		ActiveList activeList = operate.getEnvironment().getActiveList();
		if(main != null)
        {
            // Stopping an object that is not in the active list is logged and processing
            // continues.
            if(!activeList.remove(main))
            {
               logger.error("Attempt to stop an inactive system object: " + main);
            }
        }

        // remove yourself from the list
        activeList.getActiveObjects().remove(this);

		// check whether we need to update mainObject
		if (main != null && mainObject == main)
		{
            // The main object is cleared first, so it stays null if neither the container nor a
            // parentless active object is found.
            mainReference.set(null);
			mainObject = null;

			// try to set container object as main object
			SystemObject newMain = main.getContainer();
			// The container becomes the main object only while it is still active, that is, when
			// its instance is not -1.
			if (newMain != null && activeList.instance(newMain) != -1)
			{
                // set new main object
				mainObject = newMain;
                mainReference.set(mainObject);
				return;
			}

            // check whether some active object has no container
            Collection activeObjects = activeList.getActiveObjects();
            boolean oneHasNoParent = false;
            Iterator iter = activeObjects.iterator();

            while (iter.hasNext())
            {
              SystemObject currentObject = (SystemObject) iter.next();
              if (currentObject.getContainer() == null)
              {
                oneHasNoParent = true;
                break;
              }
            }

			// The loop found an active object, so the collection is not empty and
			// iterator().next() cannot throw here. The first element of the active list becomes
			// the main object.
			if (oneHasNoParent)
			{
                // some active object has no container,
                // so let main be the first object in the list

                mainObject = (SystemObject) activeObjects.iterator().next();
                mainReference.set(mainObject);
            }

		}
	}


	//
	// private implementation
	//

	/**
	 * Called when a requested area should be retrieved by the window manager
	 * to perform a "nested" command.
	 */
	private void returnArea(Operate operate) throws PersistenceException, AccessViolationException
	{
		String area = operate.getParameter(AREA_MONIKER);
		// A missing or empty area yields an error paragraph rather than an exception.
		if (area != null && area.length() > 0)
		{
			if (area.equals(AREA_TOP))
			{
				Operate operate2 = createNewOperate(operate, topBar);
				topBar.doCommand(operate2);

				// Running handleOutput on the nested operate rewrites targets and adds refreshers
				// before the output becomes this request's output.
				handleOutput(operate2, topBar);

				operate.setOutput(operate2.getOutput());
			}
			else if (area.equals(AREA_MAIN))
			{
				if (mainObject != null)
				{
					Operate operate2 = createNewOperate(operate, mainObject);
					mainObject.doCommand(operate2);

					handleOutput(operate2, mainObject);

					operate.setOutput(operate2.getOutput());
				}
				else
				{
					// no main object - redirect to the default main frame page
					String path = "resources/common/main-frameset.html";
					// With no main object, the main area redirects to the same static page the
					// frameset starts with.
					RedirectOutput redirect = new RedirectOutput(this);
                    try {
                       redirect.setLocation(operate.getReferenceFactory().newExternalReference(new URI(path)).toString());
                    }
                    catch(URISyntaxException e) {
                        logger.error(e);
                    }
					operate.setOutput(redirect);
				}
			}
			else
			{
				String text = "Error in the Window Manager: Unknown area requested '" + area + "'.";
				SingleOutput response = new SingleOutput(this);
				response.addElement(new Paragraph(new Text(text)));
				operate.setOutput(response);
			}
		}
		else
		{
			String text = "Error in the Window Manager: No area specified.";

			SingleOutput response = new SingleOutput(this);
			response.addElement(new Paragraph(new Text(text)));
			operate.setOutput(response);
		}
	}

    private void doInternalCommand(Operate operate) throws AccessViolationException,PersistenceException
    {
        String wlwmCommand = operate.getParameter("wlwm_command");
        // The dispatch in doCommand only calls this method when "wlwm_command" is present, so the
        // value is not null here.
        if (wlwmCommand.equals("wlwm_start")) {
            doInternalStart(operate);
        }
        else if (wlwmCommand.equals("wlwm_switch")) {
            doInternalSwitch(operate);
        }
        else if (wlwmCommand.equals("wlwm_stop")) {
            doInternalStop(operate);
        }
        else {
			String text = "Error in the Window Manager: Unknown command received '" + wlwmCommand + "'.";

			SingleOutput response = new SingleOutput(this);
			response.addElement(new Paragraph(new Text(text)));
			operate.setOutput(response);
        }

        // Every branch below sets the output, so whatever the start, switch or stop step wrote is
        // replaced by the recipient's output.
        String outputRecipient = operate.getParameter("wlwm_output_recipient");
        if (outputRecipient == null) {
            outputRecipient = OUTPUT_RECIPIENT_MAINOBJECT;
        }

        if (outputRecipient.equals(OUTPUT_RECIPIENT_MAINOBJECT)) {
            // Forwarding to this window manager itself would re-enter doCommand, so in that case
            // an empty output is returned instead.
            if ((mainObject != null) && (mainObject != this)) {
                Operate operate2 = createNewOperate(operate, mainObject);
                mainObject.doCommand(operate2);

                operate.setOutput(operate2.getOutput());
            }
            else {
               SingleOutput response = new SingleOutput(this);
               // An empty text keeps the response a valid SingleOutput when there is nothing to
               // forward to.
               response.addElement(new Text(""));
               operate.setOutput(response);
            }
        }
        else if (outputRecipient.equals(OUTPUT_RECIPIENT_TOPBAR)) {
           Operate operate2 = createNewOperate(operate, topBar);
           topBar.doCommand(operate2);

           operate.setOutput(operate2.getOutput());
        }
        else {
           SingleOutput response = new SingleOutput(this);
           response.addElement(new Text("Unknown output recipient sneaked through: " + outputRecipient));
           operate.setOutput(response);
        }
    }

	private void createOutput(Operate operate) throws AccessViolationException, PersistenceException
	{
        SystemObjectOutput output = createFrameset(operate);

        operate.setOutput(output);
	}








	/**
	* Checks the specified container and processes all links.
	*/
	private void processTargets(SystemObjectOutput output) {

		// Elements are collected first and rewritten only after the whole output has been
		// traversed.
		List links = new ArrayList(); //links to be processed

        // Fill links with elements like Links, Tasks, Menuitems etc.
        if (output instanceof SingleOutput) {

		  findTargettedElements((SingleOutput) output, links);

          for (Object obj : links) {

             if (obj instanceof Link)
             {
                 processLink((Link) obj, output);
             }
             else if (obj instanceof MenuItem)
             {
                 processMenuItem((MenuItem) obj, output);
             }
             else if (obj instanceof Task)
             {
                 processTask((Task) obj, output);
             }
             else if (obj instanceof Form)
             {
                 processForm((Form) obj, output);
             }
          }

        }

	}



	/**
	 * Processes a link and modifies the target, if necessary.
	 */
	void processLink(Link link, SystemObjectOutput output) {

		Target target = link.getTarget();

		if (target != null) {

			String targetName = target.getTargetName();

            // "all", "inner" and "main" all load the link into the main frame. The original target
            // name is appended as a "wlwm_target" parameter so that preprocess of the follow-up
            // request can record the refresh. Because the parameter starts with "&", it joins an
            // existing query string, for example "x?a=1" becomes
            // "x?a=1&wlwm_target=wlwm_target_all".
            if (targetName.equals("wlwm_target_all"))
			{
				// modify the link target to the main frame
				link.setTarget(new Target(FRAME_MAIN));

				// append target info to the link reference
				link.setReference(link.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_all");

			}
            else if (targetName.equals("wlwm_target_self"))
			{
				// modify the link target to the top or main frame

				// retrieve the source of the result
				SystemObject source = output.getSource();

				// "self" resolves to the frame of the object that produced the output. A source
				// that is neither the top bar nor the main object keeps its target, but still gets
				// the parameter.
				if (source.getOid().equals(topBar.getOid())) {
					link.setTarget(new Target(FRAME_TOP));
				}
				else if (source.getOid().equals(mainObject.getOid())) {
					link.setTarget(new Target(FRAME_MAIN));
				}

				link.setReference(link.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_self");


			}
            else if (targetName.equals("wlwm_target_inner"))
			{
				// modify the link target to the main frame
				link.setTarget(new Target(FRAME_MAIN));

				link.setReference(link.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_inner");
			}
			else if (targetName.equals("wlwm_target_main"))
			{
				// modify the link target to the main frame
				link.setTarget(new Target(FRAME_MAIN));

				link.setReference(link.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_main");
			}
		}
	}


	/** Processes a menuitem and modifies the target, if necessary. */
	void processMenuItem(MenuItem mitem, SystemObjectOutput output) {

		Target target = mitem.getTarget();

		if (target != null) {

			String targetName = target.getTargetName();

            if (targetName.equals("wlwm_target_all"))
			{
				// modify the link target to the main frame
				mitem.setTarget(new Target(FRAME_MAIN));

				// append target info to the link reference
				mitem.setReference(mitem.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_all");

			}
            else if (targetName.equals("wlwm_target_self"))
			{
				// modify the link target to the top or main frame

				// retrieve the source of the result
				SystemObject source = output.getSource();

				if (source.getOid().equals(topBar.getOid())) {
					mitem.setTarget(new Target(FRAME_TOP));
				}
				else if (source.getOid().equals(mainObject.getOid())) {
					mitem.setTarget(new Target(FRAME_MAIN));
				}

				mitem.setReference(mitem.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_self");

			}
            else if (targetName.equals("wlwm_target_inner"))
			{
				// modify the link target to the main frame
				mitem.setTarget(new Target(FRAME_MAIN));

				mitem.setReference(mitem.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_inner");
			}
			else if (targetName.equals("wlwm_target_main"))
			{
				// modify the link target to the main frame
				mitem.setTarget(new Target(FRAME_MAIN));

				mitem.setReference(mitem.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_main");
			}
		}
	}


	/** Processes a form and modifies the target, if necessary. */
	void processForm(Form form, SystemObjectOutput output) {

		Target target = form.getTarget();

		if (target != null) {

			String targetName = target.getTargetName();

            if (targetName.equals("wlwm_target_all"))
			{
				// modify the form target to the main frame
				form.setTarget(new Target(FRAME_MAIN));

                form.setAction(form.getAction() + "&" + "wlwm_target" + "=" + "wlwm_target_all");

			}
            else if (targetName.equals("wlwm_target_self"))
			{
				// modify the form target to the top or main frame

				// retrieve the source of the result
				SystemObject source = output.getSource();

				if (source.getOid().equals(topBar.getOid())) {
					form.setTarget(new Target(FRAME_TOP));
				}
				else if (source.getOid().equals(mainObject.getOid())) {
					form.setTarget(new Target(FRAME_MAIN));
				}


                form.setAction(form.getAction() + "&" + "wlwm_target" + "=" + "wlwm_target_self");

			}
            else if (targetName.equals("wlwm_target_inner"))
			{
				// modify the form target to the main frame
				form.setTarget(new Target(FRAME_MAIN));

                form.setAction(form.getAction() + "&" + "wlwm_target" + "=" + "wlwm_target_inner");

			}
			else if (targetName.equals("wlwm_target_main"))
			{
				// modify the form target to the main frame
				form.setTarget(new Target(FRAME_MAIN));

                form.setAction(form.getAction() + "&" + "wlwm_target" + "=" + "wlwm_target_main");

			}
		}
	}


	/** Processes a task and its closer and modifies the target, if necessary. */
	void processTask(Task task, SystemObjectOutput output) {

		String targetName = task.getTarget();

		if (targetName != null) {

            if (targetName.equals("wlwm_target_all"))
			{
				// modify the task target to the main frame
				task.setTarget(FRAME_MAIN);

				task.setReference(task.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_all");

			}
            else if (targetName.equals("wlwm_target_self"))
			{
				// modify the task target to the top or main frame

				// retrieve the source of the result
				SystemObject source = output.getSource();

				if (source.getOid().equals(topBar.getOid())) {
					task.setTarget(FRAME_TOP);
				}
				else if (source.getOid().equals(mainObject.getOid())) {
					task.setTarget(FRAME_MAIN);
				}

                task.setReference(task.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_self");

			}
            else if (targetName.equals("wlwm_target_inner"))
			{
				// modify the task target to the main frame
				task.setTarget(FRAME_MAIN);

                task.setReference(task.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_inner");

			}
			else if (targetName.equals("wlwm_target_main"))
			{
				// modify the task target to the main frame
				task.setTarget(FRAME_MAIN);

                task.setReference(task.getReference() + "&" + "wlwm_target" + "=" + "wlwm_target_main");

			}
		}

		// A task's closer is rewritten with the menu item rules, independently of the task's own
		// target.
		processMenuItem(task.getCloser(), output);
	}


	/**
	 * Tries to determine all elements that may have destination characteristics from within the response.
	 */
	private void findTargettedElements(OutputElementContainer container, List links) {

		OutputElementIterator iter = container.iterator();
		// A container without an iterator is treated as empty.
		if (iter == null) {
			return;
		}

		while (iter.hasNext()) {

			OutputElement element = iter.next();
			if (element == null)
			{
				continue;
			}

			// recurse down container elements
			if (element instanceof OutputElementContainer) {
				// Containers are searched recursively, and the element is then still checked
				// against the specific types below.
				findTargettedElements((OutputElementContainer) element, links);
			}

			if (element instanceof Table) {
				RowIterator rows = ((Table) element).iterator();
				while (rows.hasNext()) {
					CellIterator cells = rows.next().iterator();
					while (cells.hasNext()) {
						// Each table cell is searched as a container of its own.
						findTargettedElements(cells.next(), links);
					}
				}
			}
			else if (element instanceof Link) {
				links.add(element);
			}
			else if (element instanceof TopBar) {
				MenuItemIterator itemIter = ((TopBar) element).menuItemIterator();
				while (itemIter.hasNext()) {
					links.add(itemIter.next());
				}
			}
			else if (element instanceof InfoBox) {
				Toolbar toolbar = ((InfoBox) element).getToolbar();
				if (toolbar != null) {
					MenuItemIterator itemIter = toolbar.iterator();
					while (itemIter.hasNext()) {
						links.add(itemIter.next());
					}
				}
			}
			else if (element instanceof TaskBar) {
				TaskIterator itemIter = ((TaskBar) element).iterator();
				while (itemIter.hasNext()) {
					links.add(itemIter.next());
				}
			}
			else if (element instanceof Box || element instanceof InfoBox) {
				findTargettedElements((OutputElementContainer) element, links);
			}
			else if (element instanceof Form) {
				links.add(element);
			}
		}
	}



	/** Starts up a new Module. */
    private void doInternalStart(Operate operate) throws AccessViolationException,PersistenceException {

	   ObjectIdentifier oid = retrieveObjectIdentifier(operate);
	   if (oid == null) {
		  SingleOutput output = new SingleOutput(this);
		  output.addElement(new Paragraph(new Text("Error in the Window Manager: Cannot start - invalid object identifier. ")));
		  operate.setOutput(output);
		  return;
	   }
	   // Requests naming this window manager itself are refused with a message instead of being
	   // executed.
	   if (oid.equals(getOid())) {
		   // Attempt to explicitly start the Window-Manager - not very wise.

		  SingleOutput output = new SingleOutput(this);
		  output.addElement(new Text("Attempt to explicitly start the Window Manager"));
		  operate.setOutput(output);
      }
	  else {
		   ActiveList activeList = operate.getEnvironment().getActiveList();

		   // check if module has been loaded already
		   SystemObject mObject;
		   try {
			   // An already active instance is reused. Only otherwise is the object loaded through
			   // the persistence manager.
			   mObject = activeList.get(oid);
			   // if not - try to load from persistence
			   if (mObject == null)
			   {
				  PersistenceManager persistence = PersistenceManager.instance();
				  mObject = persistence.load(oid, true);
			   }
		   }
		   catch (PersistenceException e)
		   {
			  // throw on!
			  throw new PersistenceException("Unable to load SystemObject", e);
		   }

		   start(operate, mObject);
      }

    }

	/** Switch to the specified Module - one and only one instance specified attached. */
	private void doInternalSwitch(Operate operate) throws AccessViolationException, PersistenceException {

		ObjectIdentifier oid = retrieveObjectIdentifier(operate);
		if (oid == null) {
			SingleOutput output = new SingleOutput(this);
			output.addElement(new Paragraph(new Text("Error in the Window Manager: Cannot switch - invalid object identifier. ")));
			operate.setOutput(output);
			return;
		}
		if (oid.equals(getOid())) {
			// Attempt to explicitly switch to the Window-Manager - not very wise.

			SingleOutput output = new SingleOutput(this);
			output.addElement(new Text("Attempt to switch the main object to the Window Manager"));
			operate.setOutput(output);
		}
		else {

            int instance = retrieveInstance(operate);

            ActiveList activeList = operate.getEnvironment().getActiveList();

            // Negative values come from a missing or unparsable "wlwm_inst" parameter.
            if (instance < 0) {
				SingleOutput output = new SingleOutput(this);
				output.addElement(new Paragraph(new Text("Error in the Window Manager: Cannot switch - invalid instance number. ")));
				operate.setOutput(output);
            }
            else {
                // The object must already be active. Switching never loads it from persistence.
                SystemObject mObject = activeList.get(oid, instance);
                if (mObject == null) {
                    // throw on!
                 	throw new PersistenceException("Specified SystemObject not found (Instance: " + instance + ", Oid: " + oid + ")");
				}

                switchTo(operate, mObject);
			}
		}
	}

	/**  Stop the specified Module - one and only one instance specified attached. */
	private void doInternalStop(Operate operate) throws AccessViolationException, PersistenceException {

		ObjectIdentifier oid = retrieveObjectIdentifier(operate);
		if (oid == null) {
			SingleOutput output = new SingleOutput(this);
			output.addElement(new Paragraph(new Text("Error in the Window Manager: Cannot stop - invalid object identifier. ")));
			operate.setOutput(output);
			return;
		}
		if (oid.equals(getOid())) {
			// Attempt to explicitly stop the Window-Manager - not very wise.

			SingleOutput output = new SingleOutput(this);
			output.addElement(new Text("Attempt to explicitly stop the Window Manager"));
			operate.setOutput(output);
		}
		else {

            int instance = retrieveInstance(operate);

			ActiveList activeList = operate.getEnvironment().getActiveList();

			if (instance < 0) {
				SingleOutput output = new SingleOutput(this);
				output.addElement(new Paragraph(new Text("Error in the Window Manager: Cannot stop - invalid instance number. ")));
				operate.setOutput(output);
			}
			else {
				// Unlike switching, a missing object is only logged here, and stop still runs with
				// null.
				SystemObject mObject = activeList.get(oid, instance);
				if (mObject == null) {
			  		 logger.error("Specified SystemObject not found (Instance: " + instance + ", Oid: " + oid + ")");
				}

				stop(operate, mObject);
			}
		}
	}


	/** Tries to isolate a parameter and assing it to an OID in order to start any
	 *  corresponding Module.
	 */
	private ObjectIdentifier retrieveObjectIdentifier(Operate operate) {

		ObjectIdentifier result = null;

		// Extract the ObjectIdentifier from "wlwm_oid" request parameter
		String oidParamValue = operate.getParameter("wlwm_oid");
		if (oidParamValue != null) {
			try {
				result = new ObjectIdentifier(oidParamValue);
			} catch (InvalidOidException e) {
			// An unparsable "wlwm_oid" yields null, the same as a missing one.
			return null;
			}
		}

		return result;
	}


	/** Tries to isolate the corresponding instance id from a passed parameter. */
	private int retrieveInstance(Operate operate) {
		// -1 signals a missing or unparsable "wlwm_inst". The callers reject negative values with
		// an error message.
		int result = -1;

		// Extract the instance number from "wlwm_inst" request parameter
		String instanceParamValue = operate.getParameter("wlwm_inst");
		if (instanceParamValue != null) {
			try {
				result = Integer.parseInt(instanceParamValue);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return result;
	}



	/** Creates a new operate-object holding up-to-date information.
	 */
	private Operate createNewOperate(Operate operate, SystemObject systemObject)
	{
		// The environment is read from the session attribute "environment" rather than from the
		// incoming operate.
		Environment env = (Environment) operate.getSession().getAttribute("environment");
		ActiveList activeList = env.getActiveList();

		Operate operate2 = new Operate();
		operate2.setEnvironment(env);
		operate2.setSession(operate.getSession());
		operate2.setConfiguration(operate.getConfiguration());
		operate2.setReloaded(false);
        try {
		 URI uri                 = new URI(new String(operate.getRequest().getRequestURL()));
		 // The reference factory is built from the request URL, the target's oid and its active
		 // instance, so references in the nested output address that object.
		 operate2.setReferenceFactory(new InetReferenceFactory(uri, systemObject.getOid(), activeList.instance(systemObject)));
        }
        catch(URISyntaxException e) {
          // A malformed request URL is surfaced as an unchecked exception.
          throw new RuntimeException (e);
        }
		operate2.setRequest(operate.getRequest());
		operate2.setResourcePath(operate.getResourcePath());
		return operate2;
	}


	/** Creates and returns a SystemObjectOutput (better: MultiOutput) with the correct frames and action links.
	 */
	private SystemObjectOutput createFrameset(Operate operate)
	{
		//frameset
		MultiOutput outputOuter = new MultiOutput(this);
		outputOuter.setName(FRAME_OUTER);

		MultiOutputPart partTop = new MultiOutputPart();
		partTop.setName(FRAME_TOP);
		// The top part has the fixed size "73", and the main part's "*" takes the remaining space.
		partTop.setSize("73");

		ObjectInetReference ref = operate.newObjectReference();
		// The top frame loads this object again with the area moniker set to "dwm_top", which
		// doCommand dispatches to returnArea.
		ref.addParameter(AREA_MONIKER, AREA_TOP);
		partTop.setInetReference(ref);

		partTop.setResizable(false);
		partTop.setScrollable(false);
		outputOuter.addPart(partTop);

		MultiOutputPart partMain = new MultiOutputPart();
		partMain.setName(FRAME_MAIN);
		partMain.setSize("*");
        try {
	    	// The main frame starts on the static main-frameset page until a main object exists.
	    	partMain.setInetReference(operate.getReferenceFactory().newExternalReference(new URI("resources/common/main-frameset.html")));
        }
        catch(URISyntaxException e) {
          // If the URI cannot be built, the error is logged and the main part gets no reference.
          logger.error(e);
        }
		outputOuter.addPart(partMain);

		return outputOuter;
	}


}
