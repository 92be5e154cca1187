package at.jku.fim.welearn.objects.wizards.adduserlist;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.objects.utilities.GroupMember;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers for the user list import wizard. They parse CSV text into ImportedPersonData
 * rows, resolve login name clashes, and create or update users and their group memberships.
 */
public class ImportHelper {
	
	protected static final int DEFAULT_PASSWORD_LENGTH = 8;
	//counter for the temporary unique ids of imported persons
	protected static long personId = 0;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns the current value and then increments it, so ids start at 0 each time the class is
	 * loaded.
	 */
	public static long getTempUniqueImportedPersonId() {
		return personId++;
	}
	
	/**
	 * Replaces every occurrence, restarting the search from the beginning after each one. For
	 * example, ";;;" with ";;" -> "; ;" becomes "; ;;" and then "; ; ;", so longer runs are split
	 * too.
	 */
	private static String replace(String originalString, String searchString, String replacedString) {
		String original = new String(originalString);
		while (original.indexOf(searchString) >= 0) {
			original =
				(new StringBuffer())
					.append(original.substring(0, original.indexOf(searchString)))
					.append(replacedString)
					.append(
				original.substring(
						original.indexOf(searchString) + searchString.length(),
						original.length()))
					.toString();
		}
		return original;
	}
	
	/**
	 * Returns a username that does not exist yet. This checks against users already existing
	 * in the persistence as well as against the users in the import data before countUntil.
	 * If the given username is taken, a number is appended to it.
	 * 
	 * @param username, users, countUntil
	 * @return String
	 * @throws PersistenceException
	 */
	private static String checkDuplicateName(
		String username, 
		Vector users,
		int countUntil) 
	throws PersistenceException {

		// A taken name gets a counter suffix starting at 1. If "anna" is taken, "anna1" is tried,
		// then "anna2", and so on. Only rows with an index below countUntil are compared, so
		// earlier rows keep their names and later rows are renamed.
		SystemObject usersFolder =
			PersistenceManager.instance().load(
				ObjectIdentifier.USERS_FOLDER,
				true);
		String name = username;
		int counter = 1;
		
		/* First, we check if there is already a user with
		* the given login name stored.
		*/
	   boolean duplicate = (usersFolder.findChild(name) != null);
	   
	   /** Now we also have to check if there is a user with the given 
		* name in the CSV stuff loaded */
	   if (!duplicate && (countUntil > 0)) {
		   for (int j = 0; !duplicate && j < countUntil; j++) {
			   if (((ImportedPersonData) users.elementAt(j)).getUsername().equals(name)) {
					duplicate = true;
				}
		   }
	   }
	   while (duplicate) {
		   // The suffix is always appended to the original name, giving "anna2" and not "anna12".
		   name = (new StringBuffer()).append(username).append(counter).toString();
		   duplicate = (usersFolder.findChild(name) != null);
		   if (!duplicate && (countUntil > 0)) {
			   for (int j = 0; !duplicate && j < countUntil; j++) {
				if (((ImportedPersonData) users.elementAt(j)).getUsername().equals(name)) {
					 duplicate = true;
				 }
			   }
	   		}
		   counter++;
	   }
	   
	   return name;
	}

	/** 
	 * Call this method _after_ the users have been loaded from CSV, then
	 * automatically correct double usernames of the users to be created.
	 * 
	 * @param users
	 * @return void
	 * @throws PersistenceException
	 */
	public static void correctDoubleUsername(Vector users) throws PersistenceException {
		ImportedPersonData user;
		// Rows are processed in order, so earlier rows already carry their corrected names when
		// later rows are compared against them. Only MODE_CREATE rows are renamed; update rows
		// keep the name of the existing user they refer to.
		for (int i = 0; i < users.size(); i++) {
			user = ((ImportedPersonData) users.elementAt(i));
			if (user.getMode() == ImportedPersonData.MODE_CREATE) {
				user.setUsername(checkDuplicateName(user.getUsername(), users, i));
				// The name returned by checkDuplicateName was just checked, so it counts as free.
				user.setUsernameNotExists(true);
			}
		}
	}
	
	/** 
	 * Method checks if all usernames are non-duplicating and sets user.usernameNotExists
	 * 
	 * @param users
	 * @return boolean
	 * @throws PersistenceException
	 */
	private static boolean checkDoubleUsername(
		Vector users
	) throws PersistenceException {
		ImportedPersonData user;
		boolean everythingOK = true;
		for (int i = 0; i < users.size(); i++) {
			user = ((ImportedPersonData) users.elementAt(i));
			// A name counts as free only if checkDuplicateName returns it unchanged, meaning it is
			// neither stored nor used on an earlier row. For update rows naming an existing user
			// this is false, and addUsers uses that to take the update path.
			user.setUsernameNotExists(checkDuplicateName(user.getUsername(), users, i).equals(user.getUsername()));
			if (!user.getUsernameNotExists()) {
				everythingOK = false;
			}
		}
		return everythingOK;
	}

	/**
	 * Method to determine if all usernames are okay
	 * 
	 * @param users
	 * @return boolean
	 * @throws PersistenceException
	 */
	public static boolean checkUsernameOK(Vector users) throws PersistenceException {
		boolean everythingOK = true;
		// Called for its side effect: it sets usernameNotExists on every row, and addUsers depends
		// on that flag.
		checkDoubleUsername(users);
		for (int i = 0; i < users.size(); i++) {
			ImportedPersonData user = ((ImportedPersonData) users.elementAt(i));
			// Update and add-groups rows may name existing users, so only other rows fail on a
			// taken name.
			if (user.getMode() != ImportedPersonData.MODE_UPDATE 
					&& user.getMode() != ImportedPersonData.MODE_ADDGROUPS
					&& !user.getUsernameNotExists()) {
				everythingOK = false;
				break;
			}
		}
		return everythingOK;
	}
	
	/**
	 * Method to check if imported user data contains valid data
	 * 
	 * @param users
	 * @param messages
	 * @throws PersistenceException
	 */
	public static void checkUserValidity(Vector users, Vector messages) throws PersistenceException {
		ImportedPersonData user;
		for (int i = 0; i < users.size(); i++) {
			user = ((ImportedPersonData) users.elementAt(i));
			if (user.getUsername() == null || user.getUsername().length() == 0
			|| user.getFirstname() == null || user.getFirstname().length() == 0
			|| user.getPassword() == null || user.getPassword().length() == 0
			|| user.getLastname() == null || user.getLastname().length() == 0){
				messages.addElement("Some required fields are empty!");
				// The message is added at most once, however many rows are incomplete.
				break;
			}
		}
		if (!checkUsernameOK(users)) {
			messages.addElement("Duplicate username(s) occur!");
		}
	}

	public static void createPasswordForSpecifiedUsers(Vector users) {
		ImportedPersonData user;
		for (int n = 0; n < users.size(); n++) {
			user = ((ImportedPersonData) users.elementAt(n));
			// Replaces the "?" placeholder that interpretData keeps as the password.
			if (user.getCreatePassword()) {
				user.setPassword(createRandomPassword(
					DEFAULT_PASSWORD_LENGTH));
			}
		}
	}

	/**
	 * Method to remove a user identified by his ID from a vector containing users
	 * 
	 * @param users
	 * @param searchedId
	 */
	public static void removeUser(Vector users, String searchedId) {
		boolean foundObject = false;
		// Stops at the first match, so only one row with the id is removed.
		for (int i = 0; !foundObject && i < users.size(); i++) {
			if (((ImportedPersonData) users.elementAt(i)).getId().equals(searchedId)) {
				foundObject = true;
				users.removeElementAt(i);
			}
		}
	}

	/**
	 * Method to retrieve a user identified by his ID from a vector containing users
	 * @param users
	 * @param searchedId
	 * @return ImportedPersonData
	 */
	public static ImportedPersonData getUser(Vector users, String searchedId) {
		ImportedPersonData user;
		for (int i = 0; i < users.size(); i++) {
			user = ((ImportedPersonData) users.elementAt(i));
			if (user.getId().equals(searchedId)) {
				return user;
			}
		}
		return null;
	}

	public static void removeSelectedUsers(Vector users, String[] IdToRemove) {
		if (null == IdToRemove || IdToRemove.length == 0){
			return;
		} else {
			for (int i = 0; i < IdToRemove.length; i++) {
				removeUser(users, IdToRemove[i]);
			}
		}
	}

	/**
	 * Method to remove user objects containing double usernames
	 * 
	 * @param users
	 */
	public static void removeUsersWithDuplicateUsername(Vector users) {
		// Runs backwards so that removing an element does not shift the indices still to be
		// visited. Every row whose flag is false is removed, whatever its mode.
		for (int i = users.size() - 1; i >= 0; i--) {
			ImportedPersonData user = ((ImportedPersonData) users.elementAt(i));
			if (!user.getUsernameNotExists()) {
			users.remove(i);
			}
		}
	}

	/**
	 * Method to generate a password
	 * @param passwordLength
	 * @return String
	 */
	private static String createRandomPassword(final int passwordLength) {
		// 61 characters: 25 lowercase letters without l, 25 uppercase letters without I, the
		// digits 2 to 9, and three symbols. At length 8 that gives 61^8, about 1.9 x 10^14,
		// passwords.
		final String CHARACTER_SET = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ23456789*+#";
		StringBuffer password = new StringBuffer();
		int randomIndex;
		for (int i = 0; i < passwordLength; i++){
			randomIndex = RANDOM.nextInt(CHARACTER_SET.length());
			password.append(CHARACTER_SET.charAt(randomIndex));
		}
		return password.toString();
	}

	/**
	 * Method to generate a random password with length = DEFAULT_PASSWORD_LENGTH
	 * @return String
	 */
	public static String createRandomPassword() {
		return createRandomPassword(DEFAULT_PASSWORD_LENGTH);
	}

	/**
	 * A quicksort method for a vector of comparable objects (vector.elementAt() has to return an comparable object)
	 * Please note that this is used within the sortByLastname method which sorts the ImportedPersonData objects by lastname
	 * 
	 * @param v A vector of comparable objects (vector.elementAt() has to return and comparable object!!!). The vector will be sorted after execution.
	 * @param L Left border of the interval to sort inside the vector v. Has to be set to index of the leftest element (would normally be 0).
	 * @param R Right border of the interval to sort inside the vector v. Has to be set to index of the rightest element (would be v.size() -1).
	 */
	private static void quickSort(Vector v, int L, int R) {
		// L and R are inclusive indices and must lie inside the vector. The pivot value x is fixed
		// from the middle element before any swap.
		int i = L;
		int j = R;
		Comparable x = (Comparable) v.elementAt((i + j) / 2);
		int lastLeft = L - 1, lastRight = R + 1; //used to control while loop
		while (lastLeft + 1 < lastRight) {
			Comparable l = (Comparable) v.elementAt(i);
			while ((i < lastRight) & (l.compareTo(x) < 0)) {
				lastLeft = i;
				i = i + 1;
				l = (Comparable) v.elementAt(i);
			}	
			Comparable k = (Comparable) v.elementAt(j);
			while ((lastLeft <= j) & (k.compareTo(x) > 0)) {
				lastRight = j;
				j = j - 1;
				k = (Comparable) v.elementAt(j);
			}
			if (i == j) {
				lastLeft = i;
			} else if (i < j) {
				if (l.compareTo(k) >= 0) {
					//interchange() = rearrange Objects in a vector
					Comparable tempElement = l;
					v.setElementAt(k, i);
					v.setElementAt(tempElement, j);
					//end interchange()
					lastRight = j;
					lastLeft = i;
					i = i + 1;
					j = j -1;
				}
			}
		}
		// Recurses only into parts holding at least two elements.
		if (L < lastLeft) quickSort(v, L, lastLeft);
		if (lastRight < R) quickSort(v, lastRight, R);
	}

	//public - friendly - interface to the private quicksort(vector, ...) method
	//(elements have to be comparable (vector.elementAt() has to return an object implementing Comparable!)
	/**
	 * sorts a vector of ImportedPersonData by lastname
	 * @param v vector containing ImportedPersonData objects
	 */
	public static void sortByLastname(Vector v) {
		// The guard is needed: for an empty vector quickSort would read element 0 and throw.
		if (v == null || v.size() <= 1) {
			return;
		} else {
			quickSort(v, 0, v.size() - 1);
		}
	}

	/**
	 * simplified method for retrieving the next token from a StringTokenizer
	 * @param st
	 * @return String with the next token of st
	 */
	private static String getNextToken(StringTokenizer st){
		// Never returns null. A null tokenizer, an exhausted tokenizer and a blank token all yield
		// "".
		if (st == null){
			return "";
		}
		if (st.hasMoreElements()) {
			String element = st.nextToken();
			if (element.trim().length() > 0) {
				return element.trim();
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	
	/**
	 * Method to retrieve a vector containing group names currently
	 * stored
	 * 
	 * @param groups
	 * @throws PersistenceException
	 */
	public static void getExistingGroups(Vector groups) throws PersistenceException {
		// Appends to the given vector without clearing it. Children that are not groups are
		// skipped.
		SystemObject groupsFolder = PersistenceManager.instance().load(
			ObjectIdentifier.GROUPS_FOLDER, true);
		SystemObjectIterator i = groupsFolder.getChildren().iterator();
		while (i.hasNext()) {
			SystemObject o = i.next();
			if (o instanceof Group) {
				groups.addElement(((Group)o).getName());
			}
		}
	}

	/**
	 * Method to extract data from CSV data
	 * 
	 * @param data, users
	 */
	public static void interpretData(String data, Vector users) {
		// Expected line format: login;password;lastname;firstname, followed by group names or mode
		// markers. The last name comes before the first name. Rows are appended to users.
		if (data == null || users == null) {
			return;
		}
		//String and tokenizer management
		String singleline = "";
		StringTokenizer lineSplitter;
		StringTokenizer rowSplitter;
		Vector temporaryGroups;

		//preparation of input data
		String readData = data;
		// Removing "\r" makes CRLF input split cleanly on "\n". Tabs are dropped outright, so a
		// tab inside a value joins its neighbours.
		readData = replace(readData, "\r", "");
		readData = replace(readData, "\t", "");
		// StringTokenizer skips empty tokens, so "jdoe;;Doe;John" would shift Doe into the
		// password field. The inserted space keeps the fields in place, and getNextToken trims it
		// to "".
		readData = replace(readData, ";;", "; ;");
		lineSplitter = new StringTokenizer(readData, "\n", false);

		while (lineSplitter.hasMoreElements()) {
			singleline = lineSplitter.nextToken().trim();
			if (singleline.trim().length() > 0) {
				rowSplitter = new StringTokenizer(singleline, ";", false);
				String username = getNextToken(rowSplitter);
				String password = getNextToken(rowSplitter);
				String lastname = getNextToken(rowSplitter);
				String firstname = getNextToken(rowSplitter);
				int mode = ImportedPersonData.MODE_CREATE;
				
				/* if the password field in the CSV file equals the question mark
				 * '?' then the password flag is set
				 */
				boolean createPW = false;
				// A "?" password requests a generated one. Generation happens only after all lines
				// are read.
				if (password != null && password.trim().equals("?")) {
					createPW = true;
				}
				temporaryGroups = new Vector();
				
				// the remaining fields are group names or mode markers
				while (rowSplitter.hasMoreElements()) {
					String currentCSVToken = getNextToken(rowSplitter);
					if (currentCSVToken != null) {
						// "-" and "+" may appear anywhere after the fourth field. If both appear,
						// the last marker wins.
						if (currentCSVToken.trim().equals("-")) {
							/* change mode from MODE_CREATE to MODE_UPDATE */
							mode = ImportedPersonData.MODE_UPDATE;
						} else if (currentCSVToken.trim().equals("+")) {
							/* change mode from MODE_CREATE to MODE_ADDGROUPS */
							mode = ImportedPersonData.MODE_ADDGROUPS;
						} else {
							if (currentCSVToken.trim().length() > 0) {
								// Repeated group names on one line are kept once.
								if(!temporaryGroups.contains(currentCSVToken)){
									temporaryGroups.addElement(currentCSVToken.trim());
								}
							}
						}
					}
				}
				/* if username, lastname and firstname are all empty
				 * then the current user line is ignored.
				 */
				if (username.length() <= 0 && firstname.length() <= 0 && lastname.length() <= 0) {
					// A line with only a password or groups is dropped without a message.
					continue;
				} else {
					ImportedPersonData user = new ImportedPersonData(
							username, 
							password, 
							firstname, 
							lastname, 
							createPW,
							mode);
					user.setGroups(temporaryGroups);
					users.addElement(user);
				}
			}
		}
		// Runs over the whole vector, including rows that were already in it before this call.
		createPasswordForSpecifiedUsers(users);
	}

	/**
	 * This is the real user add method that finally puts the users
	 * into the system
	 * 
	 * @param operate, user, userParam, messages, successModifyUsers, successCreateUsers, failureUsers
	 * @return boolean
	 * @throws PersistenceException, AccessViolationException
	 */	
	public static boolean addUsers(
		Operate operate,
		Vector user,
		UserCreationData userParam,
		Vector messages,
		Vector successModifyUsers,
		Vector successCreateUsers,
		Vector failureUsers
	) throws PersistenceException, AccessViolationException {
		
		SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		// Returns false only here. Otherwise it returns true even if rows fail; per-row outcomes
		// go to messages and the three result vectors.
		if (user == null || user.size() == 0) {
			messages.add("User data not provided or invalid.");
			return false;
		}
		String[] groups = null;

		Vector previousGroups = null;
		
		for (int i = 0; i < user.size(); i++) {
			ImportedPersonData curUser = (ImportedPersonData) user.elementAt(i);

			boolean userOK = true;

			/*
			 * check login name:
			 */
			if (isEmpty(curUser.getUsername())) {
				messages.add("Login name not provided or invalid for user #" + (i + 1));
				userOK = false;
			} else {
				// This relies on usernameNotExists having been set beforehand by checkUsernameOK
				// or correctDoubleUsername.
				if ((curUser.getMode() == ImportedPersonData.MODE_UPDATE
					 	|| curUser.getMode() == ImportedPersonData.MODE_ADDGROUPS)
							&& !curUser.getUsernameNotExists()) {
					// an existing user is only updated, so the login name is not checked
				} else {
					if (SystemObjectHelper.checkSystemObjectName(curUser.getUsername(),
							messages)) {
						SystemObject tempObject = PersistenceManager.instance().load(
								ObjectIdentifier.USERS_FOLDER, true);
						if (tempObject.findChild(curUser.getUsername()) != null) {
							messages.add("There already exists a user with the login name '" + curUser.getUsername() + "'");
							userOK = false;
						}
					} else {
						userOK = false;
					}
				}
			}


			/*
			 * check password:
			 */
			if (isEmpty(curUser.getPassword())) {
				messages.add("Password not provided or invalid for user #" + (i + 1));
				userOK = false;
			}

			/*
			 * check last name:
			 */
			if (isEmpty(curUser.getLastname())) {
				messages.add("Last name not provided for user #" + (i + 1));
				userOK = false;
			}

			/*
			 * check first name:
			 */
			if (isEmpty(curUser.getFirstname())) {
				messages.add("First name not provided for user #" + (i + 1));
				userOK = false;
			}

			/*
			 * check home path:
			 */
			if (!isEmpty(userParam.getHomeFolder())) {
				if(!isValidPath(userParam.getHomeFolder())) {
					messages.add("Invalid or non-existent path given for the users' home folders");
				}
			}

			/*
			 * if ready so far: create user object
			 */
			if (userOK) {
				Person u = null;
				/*
				 * if users already exist and the users should be only updated,
				 * then we don't need to create them - we just have to reset the 
				 * group the user should be in.
				 */
				// MODE_UPDATE: we need to remove the user from all his groups
				if ((!curUser.getUsernameNotExists())  && (curUser.getMode() == ImportedPersonData.MODE_UPDATE)) {
					removeUserFromAllGroups(operate, path, curUser.getUsername(), messages);
					successModifyUsers.addElement(curUser);
				
				// MODE_ADDGROUPS: we need to remember user groups in case we shall add some user to additional groups
				} else if ((!curUser.getUsernameNotExists()) && 
							((curUser.getMode() == ImportedPersonData.MODE_UPDATE)
								|| (curUser.getMode() == ImportedPersonData.MODE_ADDGROUPS))) {
					// user has been added to this counter-list as we already know its a success
					successModifyUsers.addElement(curUser);
					Person tempUser = ((UsersFolder)PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER)).findUser(curUser.getUsername());
					if (tempUser != null) {
						SystemObjectIterator groupIterator = tempUser.getGroups().iterator();
						previousGroups = new Vector();
						while (groupIterator.hasNext()) {
							SystemObject o = groupIterator.next();
							if (o instanceof Group) {
								previousGroups.addElement(((Group)o).getName());
							}
						}
					}
					removeUserFromAllGroups(operate, path, curUser.getUsername(), messages);
				// this _is_ MODE_CREATE
				} else {
					// Any row whose name is free reaches creation, including update and add-groups
					// rows.
					u = addSingleUser(operate, path, curUser, userParam, messages);
					if (u == null) {
						messages.add("User '" + curUser.getUsername() + "' could not be created");
						failureUsers.addElement(curUser);
						// A failed creation skips group assignment for that row.
						continue;
					}
					// set permissions of home folder
					if (u.getHomeDirectory() == null) {
						// obviously, no homefolder has been created
						if (!isEmpty(userParam.getHomeFolder())) {
							messages.add("No home folder has been created for user '" + u.getLogin() + "'");
						}
						// if no home folder has been created, we don't have to care about permissions
					} else {
						ensureWritePermission(operate, path, userParam.getModifyHome(), u, messages);						
					}
					successCreateUsers.addElement(curUser);
				}
				// add user to groups, if given
				groups = userParam.getGroups();
				// This is the row's own vector, so the merged list stays on the row.
				Vector userGroups = curUser.getGroups();
				if (groups != null) {
					for (int j = 0; j < groups.length; j++) {
						if (!userGroups.contains(groups[j])) {
							userGroups.addElement(groups[j]);
						}
					}
				}
				if (previousGroups != null) {
					for (int j = 0; j < previousGroups.size(); j++) {
						if (!userGroups.contains(previousGroups.elementAt(j))) {
							userGroups.addElement(previousGroups.elementAt(j));
						}
					}
				}
				// previousGroups lives outside the loop. Without this reset, the next row would
				// inherit this row's old groups.
				previousGroups = null;
				curUser.setGroups(userGroups);
				for (int n = 0; n < curUser.getGroups().size(); n++) {
					addToGroup(operate, path, curUser.getUsername(), (String) curUser.getGroups().elementAt(n), messages);
				}
			} else {
				failureUsers.addElement(curUser);
			}
		}
		return true;
	}

	private static Person addSingleUser(
		Operate operate,
		SystemPath path,
		ImportedPersonData user,
		UserCreationData userParam,
		Vector messages
	) throws PersistenceException, AccessViolationException {
		// The user is created on behalf of the operating user. Any exception becomes a message and
		// a null return.
		Person currentUser = ((Person) PersistenceManager.instance().load(operate.getUserId()));
		Person users = null;
		try {
			users = SystemObjectHelper.createUser(
					user.getUsername(),
					user.getPassword(),
					user.getFirstname(),
					user.getLastname(),
					userParam.getHomeFolder(),
					userParam.getSkeletonFolder(),
					currentUser);
		} catch (Exception e) {
			messages.add(e.getMessage());
		}
		return users;
	}


	/**
	 * Sets the default rights on the home directory of "user".
	 * 
	 * @param operate, path, userHasModifyRight, user, messages
	 * @throws PersistenceException, AccessViolationException
	 */
	private static void ensureWritePermission(
		Operate operate,
		SystemPath path,
		boolean userHasModifyRight,
		Person user,
		Vector messages
	) throws PersistenceException, AccessViolationException {
		Person currentUser = ((Person) PersistenceManager.instance().load(
				operate.getUserId()));
		// modify home directory's ACL
		try {
			// Any exception is reported as a message and does not stop the import.
			SystemObjectHelper.setDefaultHomeRights(
					user,
					userHasModifyRight,
					currentUser);						
		} catch (Exception e) {
			messages.add("Could not modify the permissions on the home folder of user '"
					+ user.getLogin() + "': " + e.getMessage());
		}
	}

	private static void addToGroup(
		Operate operate,
		SystemPath path,
		String username,
		String group,
		Vector messages
	) throws PersistenceException, AccessViolationException {
		Person currentUser = ((Person) PersistenceManager.instance().load(
				operate.getUserId()));			
		try {
			// A failure becomes a message, and the remaining groups are still processed.
			SystemObjectHelper.addUserToGroup(username, group, currentUser);
		} catch (Exception e) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Error occured while adding user '");
			buffer.append(username);
			buffer.append("' to group '");
			buffer.append(group);
			buffer.append("': ");
			buffer.append(e.getMessage());
			messages.add(buffer.toString());
		}
	}
	
	private static void removeUserFromAllGroups(
		Operate operate, 
		SystemPath path,
		String username,
		Vector messages
	) throws PersistenceException, AccessViolationException {
		// An unknown login leaves memberships untouched and adds no message.
		SystemObject object =
			PersistenceManager.instance().load(
				ObjectIdentifier.USERS_FOLDER);
		Person o = ((UsersFolder) object).findUser(username);
		if (o == null) {
			return;
		}
		String grp;
		SystemObjectIterator i = o.getGroups().iterator();
		while (i.hasNext()) {
			Group group = (Group)i.next();
			grp = group.getName();
			Execute exec = new Execute();
			exec.setEnvironment(operate.getEnvironment());
			exec.setSession(operate.getSession());
			exec.setCurrentPath(path);
			// Starts as successful so that only the command itself can mark a failure.
			exec.setSuccessful(true);
			ArrayList arg = new ArrayList();
			arg.add("groupmember");
			arg.add("-r");
			arg.add("-g");
			arg.add("/groups/" + grp);
			arg.add("-l");
			arg.add(username);
			exec.setParameters(arg);
			GroupMember groupmemberCmd = new GroupMember();
			groupmemberCmd.doCommand(exec);
			if (!exec.isSuccessful()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("Error occured while removing user '");
				buffer.append(username);
				buffer.append("' from group '");
				buffer.append(group);
				buffer.append("': ");
				buffer.append((String) exec.getResult());
				messages.add(buffer.toString());
			}
		}
	}
	
	/**
	 * Checks the group name passed in newGroup for validity and that no
	 * group with this name exists yet. Problems are added to messages.
	 * 
	 * @param newGroup, messages
	 * @return true if the group can be created
	 * @throws PersistenceException, AccessViolationException
	 */
	private static boolean validateGroup(
		String newGroup,
		Vector messages
	)throws PersistenceException, AccessViolationException {
		// Returns true only for a non-empty, valid name that no existing group uses.
		if (isEmpty(newGroup)) {
			messages.add("Group name not provided or invalid.");
		} else {
			if (SystemObjectHelper.checkSystemObjectName(newGroup, messages)) {
				SystemObject tempObj =
					PersistenceManager.instance().load(
						ObjectIdentifier.GROUPS_FOLDER,
						false);
				if (tempObj.findChild(newGroup) == null) {
					return true;
				} else {
					messages.add("There already exists a group with the specified name '" + newGroup + "'");
				}
			}
		}
		return false;
	}

	/**
	 * The method to add a group
	 * 
	 * @param name, messages
	 * @throws PersistenceException, AccessViolationException
	 */
	public static void addGroup(
		String name,
		Vector messages
	) throws PersistenceException, AccessViolationException {
		if (!validateGroup(name, messages)) {
			return;
		}
		SystemObject tempObj = PersistenceManager.instance().load(
			ObjectIdentifier.GROUPS_FOLDER, true);
		Group grp = new Group();
		grp.setName(name);
		grp.setAcl(tempObj);
		try {
			tempObj.addChild(grp);
		} catch (Exception e) {
			messages.add("Could not add group '" + name + "'");
			return;
		}
		// The lookup confirms that the group was really stored after addChild.
		if (tempObj.findChild(name) != null) {
			//the creation of the group was successful
			return;
		} else {
			messages.add("Creation of group '" + name + "' was not successful!");
			return;
		}
	}

	/**
	 * The path is resolved from the root folder. Any exception counts as invalid.
	 */
	static boolean isValidPath(String path) {
		SystemPath testPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try {
			if (testPath.findObject(path) == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
		
	/**
	 * A whitespace-only string counts as non-empty.
	 */
	private static boolean isEmpty(String newString) {
		if (newString == null || newString.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
