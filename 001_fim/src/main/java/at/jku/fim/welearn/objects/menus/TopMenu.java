/*
 * Renders a top menu bar whose entries are this menu's visible children. The Capabilities command
 * marks the menu operable and browsable; the Operate command loads the operating user and builds a
 * TopBar with the online-user count and a "login @ installation" status text. Each visible child
 * becomes a MenuItem linking to the window manager with a start command for that child's oid.
 * Login children become Login or Logout entries depending on whether the user is USER_EVERYBODY.
 * The finished bar is wrapped in a SingleOutput and set as the operate output.
 */
package at.jku.fim.welearn.objects.menus;

import at.jku.fim.welearn.objects.user.LoggedInUsers;
import at.jku.fim.welearn.objects.user.Login;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.winman.WindowManager;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.TopBar;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.util.CommandManager;

import org.apache.log4j.Logger;

public class TopMenu extends AbstractMenu {
    static final long serialVersionUID = 4214873736590522855L;
    private static final Logger logger = Logger.getLogger(TopMenu.class);

    public void doCommand(Capabilities capabilities) {
        // The flags are set after the superclass call so they override whatever it set.
        super.doCommand(capabilities);
        capabilities.setOperable(true);
        capabilities.setBrowsable(true);
    }

    public void doCommand(Operate operate)
            throws AccessViolationException, PersistenceException
    {
        String mode = "";

        SingleOutput singleOutput = new SingleOutput(this);
        PersistenceManager pm = PersistenceManager.instance();

        ///Get user which operate the object.
        Person user = (Person) pm.load(operate.getUserId());

        RightsManager rm = RightsManager.instance();

        TopBar menu = new TopBar();
        menu.setResourcePath(operate.getResourcePath());
        // The number of online users is taken as the key count of the logged-in users map.
        menu.setNumOnlineUsers(LoggedInUsers.getInstance().getLoggedInUsers().keySet().size());
        
        String statusText = mode + user.getLogin();
        // With an empty or missing installation name the status is just the login, e.g. "alice";
        // with a name it becomes "alice @ name".
        String instName = operate.getConfiguration().getString("main.installation.name", "");
        if (instName != null && instName.length() > 0) {
            statusText += " @ " + instName;
        }
        menu.setStatusText(new Text(statusText));

        // This menu is refreshed from the persistence manager before its children are iterated.
        pm.refresh(this);
        
        boolean hideElements = false;
        Object o = operate.getSession().getAttribute("hide_topbar_elements");
        // Only the exact string "Y" hides the entries; an absent or other value leaves enabling to
        // capabilities and rights. The instanceof test also rejects null.
        if (o != null && o instanceof String && ((String)o).equals("Y")) {
            hideElements = true;
        }

        for (SystemObjectIterator it = getChildren().iterator();
            it.hasNext(); )
        {
            // Each child is resolved to its real object before the visibility check and all later
            // use.
            SystemObject someObject = SystemObjectHelper.getRealObject(it.next());

            // Children the user cannot see are left out of the bar entirely.
            if (rm.checkVisible(user, someObject)) {

                // create windowmanager link for this menu item.
                WindowManager wlwm = operate.getEnvironment().getWindowManager();
                // The link targets the window manager object, not the child; the parameters added
                // next tell it which child to start.
                ObjectInetReference ref = operate.getReferenceFactory().newObjectReference(
                    wlwm.getOid(),
                    operate.getEnvironment().getActiveList().instance(wlwm.getSystemObject()));

                // append commands.
                ref.addParameter("wlwm_command", "wlwm_start");
                ref.addParameter("wlwm_oid", someObject.getOid().toString());
                CommandManager.addWindowUpdating(ref);
                
                MenuItem menuItem= null;
                
                if (someObject instanceof Login) {
                    // Anonymous users see Login; everyone else gets the same link with
                    // lgcmd=logout. Login entries stay enabled even when elements are hidden.
                    if (user.getOid().equals(ObjectIdentifier.USER_EVERYBODY)) {
                        menuItem = new MenuItem("Login", ref.toString());
                    } else {
                        ref.addParameter("lgcmd", "logout");
                        menuItem = new MenuItem("Logout", ref.toString());
                    }
                    menuItem.setEnabled(true);
                } else {
                    menuItem = new MenuItem(someObject.getName(), ref.toString());

                    // top menu items are disabled if the menu is hidden and/or
                    // if the user does not have execute rights on the object.
                    if (hideElements) {
                        menuItem.setEnabled(false);
                    } else {
                        // An entry is enabled only when the child reports an operate capability
                        // and the user has execute rights on it.
                        menuItem.setEnabled(
                                // check if the object has an operate capability.
                                checkOperable(someObject)
                                && rm.checkExecute(user, someObject)
                           );
                    }
                }

                String p = operate.getResourcePath();

                menuItem.setIcon(Util.fetchIcon(p, someObject));
                // Every item opens in the inner window-manager target frame.
                menuItem.setTarget(new Target("wlwm_target_inner"));
                menu.addMenuItem(menuItem);
            }
        }

        singleOutput.addElement(menu);

        operate.setOutput(singleOutput);
    }

    /**
     * Asks the object for its capabilities by running a fresh Capabilities command on it and
     * reading the operable flag.
     */
    private boolean checkOperable(SystemObject obj) {
        Capabilities caps = new Capabilities();
        obj.doCommand(caps);
        return caps.isOperable();

    }
}
