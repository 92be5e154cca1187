package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.user.LdapAuthenticatedPerson;
import at.jku.fim.welearn.objects.user.LdapImportedPerson;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.utilities.Copy;
import at.jku.fim.welearn.objects.utilities.GroupMember;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.JCrypt;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * The functionality of this class includes:
 * <ul>
 * <li>calculates username</li>
 * <li>check double username</li>
 * <li>correct double username</li>
 * <li>check username and password validity</li>
 * <li>delete selected users</li>
 * <li>create random password</li>
 * <li>add alphabetically sorted users to weblearn in final step -> if no errors occurs -> every np is successfully added.</li>
 * <li>remove existed users due to disability of overwriting data of now existing users</li>
 * </ul>
 */
public class ImportHelper {
	protected static final String USERNAME_PLACEHOLDER = "USERNAME";
    protected static final String FIRSTNAME_PLACEHOLDER = "FIRSTNAME";
    protected static final String LASTNAME_PLACEHOLDER = "LASTNAME";
    protected static final String DEFAULT_USERNAME = "wluser";
    protected static final int DEFAULT_PASSWORD_LENGTH = 7;

	protected static long personId = 0;

	/**
	 * returns a new unique object id. Intended to be used for the id variable
	 * in temporary ImportedPersonData objects.
	 */
	public static long getTempUniqueImportedPersonId() {
		return personId++;
	}
	private static String replace(String s, String search, String replace) {
        String result = new String(s);
        while (result.indexOf(search) >= 0) {
            result = result.substring(0, result.indexOf(search))
                    + replace + result.substring(result.indexOf(search) +
                            search.length(), result.length());
        }
        return result;
    }

    /**
	 * Calculates the username for the imported users by replacing the
	 * placeholders in the username patter with the appropriate values from the
	 * imported person set.
	 * 
	 * @param ldapData
     * 		- the settings containing the ldap username pattern.
     * @param importedPersons
     * 		- the set of imported persons
     */
    public static void calcUsername(LdapConnectionData ldapData, Vector importedPersons) {
        for (int i = 0; i < importedPersons.size(); i++) {
            ImportedPersonData person = (ImportedPersonData) importedPersons.elementAt(i);
            String pattern = ldapData.getLdapUsernamePattern();
            String username;
            if (pattern == null || pattern.length() == 0) {
                username = DEFAULT_USERNAME;
            } else {
                username = replace(pattern, "$" + USERNAME_PLACEHOLDER + "$",
                        person.getOrigUsername().toLowerCase());
                username = replace(username, "$" + FIRSTNAME_PLACEHOLDER + "$",
                        person.getOrigFirstname().toLowerCase());
                username = replace(username, "$" + LASTNAME_PLACEHOLDER + "$",
                        person.getOrigLastname().toLowerCase());
            }
            person.setUsername(username);
        }
    }

    /**
	 * Checks whether the given username already exists in the userfolder or in the temperory
	 * imported persons set of users (having an index below the given one).
	 * 
	 * @param username
	 * @throws PersistenceException
	 */
	private static String checkDuplicateName(String username, Vector importedPersons, int index)
			throws PersistenceException {
		SystemObject usersFolder = PersistenceManager.instance()
				.load(ObjectIdentifier.USERS_FOLDER, true);
		int inNr = 1;
		boolean success = false;
		String newName = username;

		// check twice. In first scan in the folder then in the collection (for
		// temporary and not yet inserted users)
		success = usersFolder.findChild(newName) != null;
		if (!success && index > 0) {
			for (int i = 0; !success && i < index; i++) {
				if (((ImportedPersonData) importedPersons.elementAt(i)).getUsername().equals(
						newName))
					success = true;
			}
		}

		while (success) {
			newName = username + inNr;
			success = usersFolder.findChild(newName) != null;

			// check twice. In first scan in the folder then in the collection
			// (for temporary and not yet inserted users)
			if (!success && index > 0) {
				for (int i = 0; !success && i < index; i++) {
					ImportedPersonData person = (ImportedPersonData) importedPersons.elementAt(i);
					if (person.getUsername().equals(newName))
						success = true;
				}
			}

			inNr++;
		}
		return newName;
	}

	/**
	 * Checks if a imported user is already a weblearn user due to identical LDAP parameters between
	 * imported and existing user. If both users are equivalent, the imported one will not be overwritten.
	 * The imported user will be marked as equivalent to the existing one.
	 * 
	 * @param importedUsers
	 * 		- imported user data.
	 * @throws PersistenceException
	 */
	public static void checkDuplicateImport(Vector importedUsers) throws PersistenceException {
		SystemObjectCollection usersCol = PersistenceManager.instance()
				.load(ObjectIdentifier.USERS_FOLDER, true).getChildren();
		if (usersCol == null)
			return;

		SystemObject[] allUsers = usersCol.toArray();

		for (int i = 0; i < allUsers.length; i++) {
			if (allUsers[i] instanceof LdapAuthenticatedPerson) {
				LdapAuthenticatedPerson person = (LdapAuthenticatedPerson) allUsers[i];
				String thisLdapName = person.getLdapAuthenticationName();
				Iterator it = importedUsers.iterator();
				ImportedPersonData importedUser = null;
				while (it.hasNext()) {
					importedUser = (ImportedPersonData) it.next();
					if (thisLdapName.equalsIgnoreCase(importedUser.getAssocLdapName())) {
						importedUser.setEquivalentPerson(person);
						break;
					}
				}
			}
		}
	}

	/**
	 * Replace duplicate username with generated username. Ensure duplicate
	 * username detection.
	 * 
	 * @param importedPersons
	 * @throws PersistenceException
	 */
	public static void correctDoubleUsername(Vector importedPersons) throws PersistenceException {
		for (int i = 0; i < importedPersons.size(); i++) {
			ImportedPersonData data = (ImportedPersonData) importedPersons.elementAt(i);
			data.setUsername(checkDuplicateName(data.getUsername(), importedPersons, i));
			data.setUsernameOk(true);
		}
	}

	/**
	 * Ensure duplicate username detection
	 * 
	 * @param importedPersons
	 * @throws PersistenceException
	 */
	public static boolean checkDoubleUsername(Vector importedPersons) throws PersistenceException {
		boolean success = true;
		for (int i = 0; i < importedPersons.size(); i++) {
			ImportedPersonData person = (ImportedPersonData) importedPersons.elementAt(i);
			// for each user check if the correct username is equal to the
			// determined one.
			person.setUsernameOk(checkDuplicateName(person.getUsername(), importedPersons, i)
					.equals(person.getUsername()));
			if (!person.isUsernameOk())
				success = false;
		}
		return success;
	}

	/**
	 * Checks imported users for validity.
	 * 
	 * @param importedPersons
	 * @param messages
	 * @throws PersistenceException
	 */
	public static void checkUsernameValidity(Vector importedPersons, Vector messages)
			throws PersistenceException {
		// check for not empty entries.
		for (int i = 0; i < importedPersons.size(); i++) {
			ImportedPersonData person = (ImportedPersonData) importedPersons.elementAt(i);
			if (person.getUsername() == null || person.getUsername().length() == 0
					|| person.getFirstname() == null || person.getFirstname().length() == 0
					|| person.getPassword() == null || person.getPassword().length() == 0
					|| person.getLastname() == null || person.getLastname().length() == 0) {
				messages.addElement("Some required fields are empty!");
				break;
			}
		}

		if (!checkDoubleUsername(importedPersons)) {
			messages.addElement("Duplicate username(s) occur!");
		}
	}

    /**
	 * Checks whether a valid unique attribute exists for each user.
	 * 
	 * @param importedPersons
	 * @param messages
	 * @throws PersistenceException
	 */
	public static void checkUniqueValidity(Vector importedPersons, Vector messages)
			throws PersistenceException {
		boolean success = true;
		for (int i = 0; i < importedPersons.size(); i++) {
			ImportedPersonData person = (ImportedPersonData) importedPersons.elementAt(i);
			if (person.getAssocLdapName() == null || person.getAssocLdapName().length() <= 0) {
				person.setUniqueOk(false);
				success = false;
			} else {
				person.setUniqueOk(true);
			}
		}

		if (success == false)
			messages.addElement("Unique LDAP identifiers may not be null. Go back and change "
					+ "LDAP settings.");
	}

	/**
	 * Set a random password for imported persons with no password.
	 * 
	 * @param importedPersons
	 */
    public static void createPasswordForEmptyPasswordUsers(Vector importedPersons)
    {
        for (int i = 0; i < importedPersons.size(); i++)
        {
            ImportedPersonData data = (ImportedPersonData) importedPersons.elementAt(i);
            if (data.getPassword() == null || data.getPassword().length() == 0)
                data.setPassword(createRandomPassword(DEFAULT_PASSWORD_LENGTH));
        }
    }

    /**
	 * Removs a certain user with a given id from imported users.
	 * 
	 * @param importedPersons
	 * @param id
	 */
    public static void removeUser(Vector importedPersons, String id) {
        boolean success = false;
        for (int i = 0; !success && i < importedPersons.size(); i++)
            if (((ImportedPersonData) importedPersons.elementAt(i)).getId().equals(id)) {
                success = true;
                importedPersons.removeElementAt(i);
            }
    }

    /**
	 * Gets a certain user with id from imported users.
	 * 
	 * @param importedPersons
	 * @param id
	 */
	public static ImportedPersonData getUser(Vector importedPersons, String id) {
		for (int i = 0; i < importedPersons.size(); i++) {
			ImportedPersonData data = (ImportedPersonData) importedPersons.elementAt(i);
			if (data.getId().equals(id))
				return data;
		}
		return null;
	}

    /**
	 * Removes the selected user for a set of ids.
	 * 
	 * @param importedPersons
	 * @param userIDs
	 */
    public static void removeSelectedUsers(Vector importedPersons, String[] userIDs) {
        if (userIDs == null || userIDs.length == 0)
            return;
        for (int i = 0; i < userIDs.length; i++)
            removeUser(importedPersons, userIDs[i]);
    }

    /**
	 * Remove users whose username is marked as not ok.
	 * 
	 * @param persons
	 */
	public static void removeUsersWithDuplicateUsername(Vector persons) {
		for (int i = persons.size() - 1; i >= 0; i--) {
			if (!((ImportedPersonData) persons.elementAt(i)).isUsernameOk()) {
				persons.remove(i);
			}
		}
	}

	/**
	 * Creates a random password of the given length.
	 */
    private static String createRandomPassword(int length) {
        String allowedChars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ23456789" +
                "*+#";
        StringBuffer randomString = new StringBuffer();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            randomString.append(allowedChars.charAt(random.nextInt(allowedChars.length())));
        }

        return randomString.toString();
    }

	/**
	 * Creates a random passwords with length of specified value
	 * 
	 */
	public static String createRandomPassword() {
		return createRandomPassword(DEFAULT_PASSWORD_LENGTH);
	}

	/**
	 * Sorting private method. Auxiliary function for the quick sort algorithm.
	 * 
	 * @param data
	 * @param lowerIndex
	 * @param higherIndex
	 */
    private static void quickSort(Vector data, int lowerIndex, int higherIndex) {
        int i = lowerIndex;
        int j = higherIndex;
        Comparable pivot = (Comparable) data.elementAt((lowerIndex + higherIndex) / 2);
        int gr = higherIndex + 1;
        int le = lowerIndex - 1;
        // partition
        while (le + 1 < gr) {
            Comparable left = (Comparable) data.elementAt(i);
            while (i < gr & left.compareTo(pivot) < 0) {
                le = i;
                i++;
                left = (Comparable) data.elementAt(i);
            }
            Comparable right = (Comparable) data.elementAt(j);
            while (le <= j & right.compareTo(pivot) > 0) {
                gr = j;
                j--;
                right = (Comparable) data.elementAt(j);
            }
            if (i == j) {
                le = i;
            } else if (i < j && left.compareTo(right) >= 0) {
                // swap
                Comparable temp = left;
                data.setElementAt(right, i);
                data.setElementAt(temp, j);
                gr = j;
                le = i;
                i++;
                j--;
            }
        }
        if (lowerIndex < le)
            quickSort(data, lowerIndex, le);
        if (gr < higherIndex)
            quickSort(data, gr, higherIndex);
    }

	/**
	 * Sorts a vector of imported person data with the quick sort algorithm.
	 * The import data must realize the Comparable method in order to sort it.
	 * 
	 * @param importedPersons
	 */
	public static void sortByLastname(Vector importedPersons) {
		if (importedPersons == null || importedPersons.size() <= 1)
			return;
		quickSort(importedPersons, 0, importedPersons.size() - 1);
	}

	/**
	 * Deletes all users from the vector of imported persons, that already
	 * exists.
	 * 
	 * @param importedPersons
	 *            List of all imported persons.
	 */
	public static void delExistingUsers(Vector importedPersons) {
		// throw all existing users out from list
		for (int i = importedPersons.size() - 1; i >= 0; i--) {
			if (((ImportedPersonData) importedPersons.elementAt(i)).getEquivalentPerson() != null) {
				importedPersons.remove(i);
			}
		}
	}

	/**
	 * Creates the imported persons.
	 * 
	 * @param command
	 *            The command to which the users should added to.
	 * @param importedPersons
	 *            List of all imported persons.
	 * @param parameters
	 *            Optional general parameters like path to the home folder,
	 *            skeleton folder and groups.
	 * @param messages
	 *            The message vector of the caller which is only enlarged if
	 *            errors occured.
	 * @param added
	 *            The added users after return from this function.
	 * @param rejected
	 *            The rejected users after return from this function.
	 * @return False if a critical error occured, true otherwise.
	 * @throws AccessViolationException
	 * @throws PersistenceException
	 */
	public static boolean addUsers(Operate command, Vector importedPersons,
			UserCreationData parameters, Vector messages, Vector added, Vector rejected,
			LdapConnectionData ldapData, boolean enableLdapConnection) throws PersistenceException,
			AccessViolationException {
		SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		if (importedPersons == null || importedPersons.size() == 0) {
			messages.add("User data not provided or invalid.");
			return false;
		} else { // add datasets
			for (int i = 0; i < importedPersons.size(); i++) { // check all
																// persons
				ImportedPersonData person = (ImportedPersonData) importedPersons.elementAt(i);
				boolean isOk = true;
				if (isEmpty(person.getUsername())) {
					messages.add("Login name not provided or invalid for user #" + (i + 1));
					isOk = false;
				} else {
					if (SystemObjectHelper.checkSystemObjectName(person.getUsername(), messages)) {
						SystemObject usersFolder = PersistenceManager.instance().load(
								ObjectIdentifier.USERS_FOLDER, true);
						if (usersFolder.findChild(person.getUsername()) != null) {
							messages
									.add("There already exists a user with the login name '"
											+ person.getUsername() + "'.");
                            isOk = false;
                        }
                    } else {
						isOk = false;
                    }
                }
                if (isEmpty(person.getPassword())) {
                    messages.add("Password not provided or invalid for user #" + (i + 1));
                    isOk = false;
                }
                if (isEmpty(person.getLastname())) {
                    messages.add("Last name not provided for user #" + (i + 1));
                    isOk = false;
                }
                if (isEmpty(person.getFirstname())) {
                    messages.add("First name not provided for user #" + (i + 1));
                    isOk = false;
                }
                if (!isEmpty(parameters.getHomeFolder())) { // home folder
                    // provided
                    if (!isValidPath(parameters.getHomeFolder())) { // but
                        // invalid
                        messages
                                .add("Invalid or non-existent path given for the users' home folders");
                    }
                }

				// check failed, user can't be added
				if (!isOk)
					rejected.addElement(person); // mark rejected
				else if (isOk) { // perform action & process next dataset
					Person usr = addSingleUser(command, path, person, parameters, messages, ldapData.getLdapServer(), enableLdapConnection);
					if (usr != null) {
						if (usr.getHomeDirectory() == null) {
							if (!isEmpty(parameters.getHomeFolder()))
								messages
										.add("No home folder has been created for user "
												+ usr.getLogin());
                        } else {
                            // set rights for the users home folder
							Person owner = null;
							try {
								owner = (Person) PersistenceManager.instance().load(
										command.getUserId());
							} catch (Exception e) {
							}
							SystemObjectHelper.setDefaultHomeRights(usr, parameters
									.getModifyHome(), owner);
						}

						if (parameters.getGroups() != null) {
							for (int k = 0; k < parameters.getGroups().length; k++)
								addToGroup(command, path, person.getUsername(), i + 1, parameters
										.getGroups()[k], messages);
                        }
                        added.addElement(person); // mark added
                    } else
                        rejected.addElement(person); // mark rejected
                }
            }
            return true;
		}
	}

	private static Person addSingleUser(Operate command, SystemPath path,
			ImportedPersonData data, UserCreationData parameters, Vector messages, String ldapServer, boolean enableLdapConnection)
			throws PersistenceException, AccessViolationException {
		if (data.getUsername() == null || data.getUsername().length() == 0) {
			messages.addElement("Adding user failed: login must be specified.");
			return null;
		}

		PersistenceManager pm = PersistenceManager.instance();
		SystemObject usersFolder = PersistenceManager.instance().load(
				ObjectIdentifier.USERS_FOLDER, true);

		if (usersFolder.findChild(data.getUsername()) != null) {
			messages
					.addElement("Adding user failed: There exists already an user with the specified login name <"
							+ data.getUsername() + ">.");
			return null;
		}

		if (!RightsManager.instance().checkWrite(command.getUserId(), usersFolder)) {
			messages.addElement("The current user is not allowed to create users.");
			return null;
		}

		LdapImportedPerson newUser = null;

		if (enableLdapConnection) {
			newUser = new LdapAuthenticatedPerson();
			((LdapAuthenticatedPerson) newUser).setAdditionalLocalAuthentication(parameters
					.getAddLocalAuth());
			((LdapAuthenticatedPerson) newUser).setLocalAuthentication(parameters.getLocalAuth());
			((LdapAuthenticatedPerson) newUser)
					.setLdapAuthenticationName(data.getAssocLdapName());
		} else {
			newUser = new LdapImportedPerson();
		}

		Calendar importDateTmp = Calendar.getInstance();
		String importDate = importDateTmp.get(Calendar.DAY_OF_MONTH)
				+ "." + (importDateTmp.get(Calendar.MONTH) + 1) + "." +
						importDateTmp.get(Calendar.YEAR) + ", " +
						((importDateTmp.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "") +
						importDateTmp.get(Calendar.HOUR_OF_DAY) + ":" +
						((importDateTmp.get(Calendar.MINUTE) < 10) ? "0" : "") +
						importDateTmp.get(Calendar.MINUTE);

		newUser.setName(data.getUsername());
		newUser.setFirstName(data.getFirstname());
		newUser.setLastName(data.getLastname());
		newUser.setLogin(data.getUsername());
		newUser.setImportDate(importDate);
		newUser.setImportServer(ldapServer);
		if (data.getPassword() != null)
			newUser.setPassword(JCrypt.encrypt(data.getPassword()));
		newUser.setOwner(pm.load(command.getUserId()));
		newUser.setAcl(usersFolder);

		SystemObject homeFolder = null;
		String home = null;
		String skel = null;

		path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		pm.beginTransaction();
		boolean ok = false;
		try {

			try {
				homeFolder = path.findObject(parameters.getHomeFolder(), true);
				path.changeDirectory(parameters.getHomeFolder());
				home = path.toString();
			} catch (InvalidPathException e) {
				messages.addElement("Invalid home folder path specified!");
				return null;
			}

			try {
				path.changeDirectory(parameters.getSkeletonFolder());
				skel = path.toString();
			} catch (InvalidPathException e) {
				messages.addElement("Invalid skeleton folder path specified!");
				return null;
			}

			if (parameters.getHomeFolder() != null) {
				newUser.setHomeDirectory(home + "/" + data.getUsername());
				usersFolder.addChild(newUser);

				if (parameters.getSkeletonFolder() == null) {
					// create new folder if no skeleton specified
					Folder folder = new Folder();
					folder.setName(data.getUsername());
					folder.setOwner((Person) newUser);
					folder.setAcl(homeFolder);
					homeFolder.addChild(folder);
				} else {
					// try to create the home folder with the copy command
					Execute cmd = new Execute();
					cmd.setEnvironment(command.getEnvironment());
					cmd.setSession(command.getSession());
					cmd.setCurrentPath(path);
					cmd.setSuccessful(true);
					Stack parm = new Stack();
					parm.push("void");
					cmd.setParameters(parm);

					Copy copy = new Copy();

					parm.push(skel);
					parm.push(home + "/" + data.getUsername());
					parm.push("-keeprights");
					parm.push("-owner");
					parm.push(data.getUsername());

					copy.doCommand(cmd);
					if (!cmd.isSuccessful()) {
						messages.addElement("Creating home folder for user " + data.getUsername()
								+ " failed: " + cmd.getResult());
						return null;
					}
				}
			} else
				// no home folder, simply add user to users folder
				usersFolder.addChild(newUser);

			ok = true;
		} finally {
			pm.endTransaction(ok);
		}

		Person addedUser = (Person) PersistenceManager.instance().load(
				ObjectIdentifier.USERS_FOLDER).findChild(data.getUsername());
		if (addedUser == null)
			messages.add("Unknown error occured while adding user " + data.getUsername()
					+ " to the system.");
		return addedUser;
	}

	private static void addToGroup(Operate command, SystemPath path, String login, int loginNr,
			String groupName, Vector messages) throws PersistenceException,
			AccessViolationException {
		Execute cmd = new Execute();
		cmd.setEnvironment(command.getEnvironment());
		cmd.setSession(command.getSession());
		cmd.setCurrentPath(path);
		cmd.setSuccessful(true);
		ArrayList parm = new ArrayList();
		parm.add("groupmember"); // command name
		parm.add("-g");
		parm.add("/groups/" + groupName);// group
																					// name
		parm.add("-l");
		parm.add(login); // login
		cmd.setParameters(parm);

		GroupMember groupmember = new GroupMember();
		groupmember.doCommand(cmd);

		if (!cmd.isSuccessful()) {
			StringBuffer msg = new StringBuffer();
			msg.append("Error occured while adding user #").append(loginNr).append(" to group '").append(groupName)
					.append("': ").append((String) cmd.getResult());
			messages.add(msg.toString());
        }
    }

    /**
	 * Checks if the given path is valid.
	 * 
	 * @param path
	 */
    static boolean isValidPath(String path) {
        SystemPath usersPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        try {
            SystemObject foundObject = usersPath.findObject(path);
            if (foundObject == null)
                return false;
            else
                return true;
        } catch (Exception e) {
            // needed to mask InvalidPathException
            return false;
        }
    }

    private static boolean isEmpty(String value) {
        if (value == null || value.length() == 0)
            return true;
        else
            return false;
    }

}
