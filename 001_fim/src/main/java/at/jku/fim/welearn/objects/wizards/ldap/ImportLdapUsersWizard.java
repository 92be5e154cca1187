/*
 * Runs a multi-step LDAP user-import wizard with two branches: an import branch (states 0–4),
 * where connection settings are entered, and an authentication branch (states 11–14), which starts
 * from a page showing the authentication configuration. The int currentState picks the active page
 * object through getPageObject. processCommand tells the buttons apart by their parameter values
 * and moves between states. On the way forward it hands data along: users fetched on the config
 * page go to the selection page, then to the result page together with the change page's creation
 * data. After each command the buttons are refreshed from the active page and that page's content
 * is returned.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.wizards.AbstractWizard;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.objects.wizards.WizardResult;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

public class ImportLdapUsersWizard extends AbstractWizard{
    protected static final String WIZARD_TITLE = "User import via LDAP";
    
    /**
     * The two branches use separate number ranges (0–4 and 11–14) so every state is a distinct
     * switch label in getPageObject; a new state must not reuse any of these values.
     */
    protected static final int STATE_SELECT_LDAP_METHOD     	= 0;
    protected static final int STATE_IMPORT_DO_CONFIG_LDAP    	= STATE_SELECT_LDAP_METHOD + 1; 
    protected static final int STATE_IMPORT_SELECT_USERS    	= STATE_IMPORT_DO_CONFIG_LDAP + 1;
    protected static final int STATE_IMPORT_CHANGE_USERS    	= STATE_IMPORT_SELECT_USERS + 1;
    protected static final int STATE_IMPORT_RESULT     		= STATE_IMPORT_CHANGE_USERS + 1;
    protected static final int STATE_AUTH_SHOW_CONFIG_LDAP	= 11;
    protected static final int STATE_AUTH_SELECT_USERS   	= STATE_AUTH_SHOW_CONFIG_LDAP + 1;
    protected static final int STATE_AUTH_CHANGE_USERS   	= STATE_AUTH_SELECT_USERS + 1;
    protected static final int STATE_AUTH_RESULT     		= STATE_AUTH_CHANGE_USERS + 1;
    /**
     * Equal to STATE_SELECT_LDAP_METHOD, so the wizard opens on the method-selection page; it is
     * not used as a switch label because it would duplicate case 0.
     */
    protected static final int STATE_STARTING                   = 0;
    
    protected static final String BUTTON_LABEL_EXPORT_CSV	= "Export this list into CSV file";
    protected static final String COMMAND_EXPORT_CSV		= "ldapExportCSV";

    
    /**
     * Changed only through setState; a value with no page falls back to the method-selection page
     * in getPageObject.
     */
    protected int currentState;
    protected PageSelectLDAPMethod PAGE_SELECT_LDAP_METHOD = new PageSelectLDAPMethod();
    protected PageLdapConfig PAGE_IMPORT_DO_CONFIG_LDAP = new PageLdapConfig();
    /**
     * Page objects live as long as the wizard, so data entered on a page is still there after
     * Previous; the boolean is false for the import branch and true for the auth branch.
     */
    protected PageImportedUserList PAGE_IMPORT_SELECT_USERS = new PageImportedUserList(false);
    protected PageNewUserProperties PAGE_IMPORT_CHANGE_USERS = new PageNewUserProperties(false);
    protected PageImportResult PAGE_IMPORT_RESULT = new PageImportResult(false);
    
    protected PageShowAuthConfig PAGE_AUTH_SHOW_CONFIG_LDAP = new PageShowAuthConfig();
    protected PageImportedUserList PAGE_AUTH_SELECT_USERS = new PageImportedUserList(true);
    protected PageNewUserProperties PAGE_AUTH_CHANGE_USERS = new PageNewUserProperties(true);
    protected PageImportResult PAGE_AUTH_RESULT = new PageImportResult(true);
        
    public ImportLdapUsersWizard(){
        this.setTitle(WIZARD_TITLE);
        setState(STATE_STARTING);
    }
	protected WizardResult processCommand(Operate command,SystemObject contextObject)throws PersistenceException, AccessViolationException
	{
		// Buttons are matched on their exact padded label text, ignoring case; a label whose
		// padding differs matches no branch and falls through to the final else. Cancel and Close
		// arrive in the same "cancel" parameter.
		if("     Cancel    ".equalsIgnoreCase(command.getParameter("cancel")))
            return new WizardResult(WizardResult.CANCELLED,WizardResult.WITHOUT_OUTPUT,null);
        else if("     Close     ".equalsIgnoreCase(command.getParameter("cancel")))
            return new WizardResult(WizardResult.FINISHED,WizardResult.WITHOUT_OUTPUT,null);
        else if("     Finish    ".equalsIgnoreCase(command.getParameter("finish"))){
        	// we will only allow the wizard to continue if the validation succeeds
        	getCurrentPageObject().parseParams(command);
            // A valid Finish acts only in the two change-users states; in any other state the
            // current page is just shown again.
            if(getCurrentPageObject().validate(command)){
            	if(currentState == STATE_IMPORT_CHANGE_USERS){
            		// After users are created, the cancel button is relabelled Close, so the next
            		// press returns FINISHED instead of CANCELLED.
            		setCancelButtonLabel("     Close     ");
            		// Creation data and users must be set before doCreateUsers, which combines
            		// them with the config page's connection data.
            		PAGE_IMPORT_RESULT.setUserCreationData(PAGE_IMPORT_CHANGE_USERS.getUserCreationData());
	            	PAGE_IMPORT_RESULT.setUsers(PAGE_IMPORT_SELECT_USERS.getUsers());
	            	PAGE_IMPORT_RESULT.doCreateUsers(command, PAGE_IMPORT_DO_CONFIG_LDAP.getLdapConnectionData());
	            	setState(STATE_IMPORT_RESULT);
            	}
            	else if(currentState == STATE_AUTH_CHANGE_USERS){
            		setCancelButtonLabel("     Close     ");
            		PAGE_AUTH_RESULT.setUserCreationData(PAGE_AUTH_CHANGE_USERS.getUserCreationData());
	            	PAGE_AUTH_RESULT.setUsers(PAGE_AUTH_SELECT_USERS.getUsers());
	            	PAGE_AUTH_RESULT.doCreateUsers(command, PAGE_AUTH_SHOW_CONFIG_LDAP.getLdapConnectionData());
	            	setState(STATE_AUTH_RESULT);
            	}
            }
        }
        else if("    Next >>    ".equalsIgnoreCase(command.getParameter("next"))){
        	// we will only allow the wizard to continue if the validation succeeds
        	getCurrentPageObject().parseParams(command);
            if(getCurrentPageObject().validate(command)){
            	if(currentState == STATE_SELECT_LDAP_METHOD){
            		PAGE_SELECT_LDAP_METHOD.parseParams(command);
            		// A method value that is neither constant leaves the state unchanged, so the
            		// selection page is shown again.
            		if(PAGE_SELECT_LDAP_METHOD.getLdapMethod() == PageSelectLDAPMethod.LDAP_IMPORT){
            			setState(STATE_IMPORT_DO_CONFIG_LDAP);
            		}
            		else{
            			if(PAGE_SELECT_LDAP_METHOD.getLdapMethod() == PageSelectLDAPMethod.LDAP_IMPORT_AUTHENTICATE){
            				setState(STATE_AUTH_SHOW_CONFIG_LDAP);
            			}
            		}
            	}
            	else if(currentState == STATE_IMPORT_DO_CONFIG_LDAP){
            		// Import method: set the imported users into the next page object
            		ImportHelper.checkDuplicateImport(PAGE_IMPORT_DO_CONFIG_LDAP.getImportedUsers());
	            	PAGE_IMPORT_SELECT_USERS.setUsers(PAGE_IMPORT_DO_CONFIG_LDAP.getImportedUsers());
	            	setState(STATE_IMPORT_SELECT_USERS);
            	}
            	else if(currentState == STATE_IMPORT_SELECT_USERS){
            		setState(STATE_IMPORT_CHANGE_USERS);
            	}
            	else if(currentState == STATE_AUTH_SHOW_CONFIG_LDAP){
            		// Auth method: set the imported users into the next page object
            		ImportHelper.checkDuplicateImport(PAGE_AUTH_SHOW_CONFIG_LDAP.getImportedUsers());
	            	PAGE_AUTH_SELECT_USERS.setUsers(PAGE_AUTH_SHOW_CONFIG_LDAP.getImportedUsers());
            		setState(STATE_AUTH_SELECT_USERS);
            	}
            	else if(currentState == STATE_AUTH_SELECT_USERS){
            		setState(STATE_AUTH_CHANGE_USERS);
            	}
            	// now parse the current pages parameters, if any		
            	getCurrentPageObject().parseParams(command);
            }
        }
        else if(" << Previous ".equalsIgnoreCase(command.getParameter("previous"))){
        	// Previous neither parses nor validates, so edits on the page being left are not read.
        	// In the result states and on the method page no branch matches, and the state stays
        	// the same.
        	if(currentState == STATE_IMPORT_DO_CONFIG_LDAP || currentState == STATE_AUTH_SHOW_CONFIG_LDAP){
        		setState(STATE_SELECT_LDAP_METHOD);
        	}
        	else if(currentState == STATE_IMPORT_SELECT_USERS){
        		setState(STATE_IMPORT_DO_CONFIG_LDAP);
        	}
        	else if(currentState == STATE_IMPORT_CHANGE_USERS){
        		setState(STATE_IMPORT_SELECT_USERS);
        	}
        	else if(currentState == STATE_AUTH_SELECT_USERS){
        		setState(STATE_AUTH_SHOW_CONFIG_LDAP);
        	}
        	else if(currentState == STATE_AUTH_CHANGE_USERS){
        		setState(STATE_AUTH_SELECT_USERS);
        	}
        	else if(currentState == STATE_AUTH_SHOW_CONFIG_LDAP){
        		setState(STATE_SELECT_LDAP_METHOD);
        	}
        }
        else{
        	// In the result states only the CSV export is handled here; in every other state the
        	// command goes to the active page's own processCommand.
        	if(currentState == STATE_IMPORT_RESULT || currentState == STATE_AUTH_RESULT){
        		if (BUTTON_LABEL_EXPORT_CSV.equalsIgnoreCase(
	        			command.getParameter(COMMAND_EXPORT_CSV)))
	        	{
	        		RawOutput rawOut = new RawOutput(this.getContextObject());
	        		rawOut.setForcedDownload(true);
	        		// Day and month are not zero-padded; for example, day 5 with month index 2
	        		// gives the segment "_5_3_".
	        		Calendar now = Calendar.getInstance();
	        		// Calendar.MONTH is zero-based
	        		rawOut.setLocation("wl_ldap_imported_users_" + 
	        				now.get(Calendar.DAY_OF_MONTH) + "_" +
	        				(now.get(Calendar.MONTH) + 1) + "_" +
	        				now.get(Calendar.YEAR) + ".csv");
	        		
	        		// The result text is turned into bytes with the platform default charset.
	        		if(currentState == STATE_IMPORT_RESULT)
	        			rawOut.setStream(new ByteArrayInputStream(PAGE_IMPORT_RESULT.getResultData().getBytes()));
	        		else
	        			rawOut.setStream(new ByteArrayInputStream(PAGE_AUTH_RESULT.getResultData().getBytes()));
	        		
	        		// Returns at once with full raw output, so the button refresh and page
	        		// rendering below are skipped for the download.
	        		return new WizardResult(WizardResult.CONTINUING,WizardResult.WITH_FULL_OUTPUT,
	        				rawOut);
	        	}
        	}
        	else{
        		getCurrentPageObject().processCommand(command);
        	}
        }
        
        // Runs after any state change so that the buttons match the page now active, not the one
        // just left.
        actualizeWizardButtons();
        return new WizardResult(WizardResult.CONTINUING,WizardResult.WITH_OUTPUT,
        			getCurrentPageObject().getContent(command));
	}
    
    /**
     * Copies the active page's ButtonStates into the wizard; the cancel flag sets the button's
     * visibility, while the others set whether a button is enabled.
     */
    private void actualizeWizardButtons(){
    	ButtonStates btnState = getCurrentPageObject().getButtonStates();
    	this.setPreviousButtonEnabled(btnState.getPrev());
    	this.setNextButtonEnabled(btnState.getNext());
    	this.setFinishButtonEnabled(btnState.getFinish());
    	this.setCancelButtonVisible(btnState.getCancel());
    }
    
    private void setState(int state){
    	this.currentState = state;
    }
    
    
    private AbstractWizardPage getCurrentPageObject(){
    	return getPageObject(currentState);
    }
    
    /**
     * Maps each state constant to its page instance; the default sends unknown states back to
     * method selection.
     */
    private AbstractWizardPage getPageObject(int objectState){
    	switch(objectState){
    		case STATE_SELECT_LDAP_METHOD     		: return PAGE_SELECT_LDAP_METHOD;
    		case STATE_IMPORT_DO_CONFIG_LDAP 		: return PAGE_IMPORT_DO_CONFIG_LDAP;
    		case STATE_IMPORT_SELECT_USERS    		: return PAGE_IMPORT_SELECT_USERS;
    		case STATE_IMPORT_CHANGE_USERS    		: return PAGE_IMPORT_CHANGE_USERS;
    		case STATE_IMPORT_RESULT     			: return PAGE_IMPORT_RESULT;
    		case STATE_AUTH_SHOW_CONFIG_LDAP 	    : return PAGE_AUTH_SHOW_CONFIG_LDAP;
    		case STATE_AUTH_SELECT_USERS		    : return PAGE_AUTH_SELECT_USERS;
    		case STATE_AUTH_CHANGE_USERS     		: return PAGE_AUTH_CHANGE_USERS;
    		case STATE_AUTH_RESULT     	 		    : return PAGE_AUTH_RESULT;
    		default                                 : return PAGE_SELECT_LDAP_METHOD;
    	}
    }
}
