package at.jku.fim.welearn.objects.wizards.adduserlist;

import java.util.Vector;

/**
 * Holds the data of a single imported person.
 */
public class ImportedPersonData implements Comparable{
	/**
	 * Values of getMode. interpretData sets MODE_UPDATE for "-" and MODE_ADDGROUPS for "+".
	 */
	public static final int MODE_CREATE = 1;
	public static final int MODE_UPDATE = 2;
	public static final int MODE_ADDGROUPS = 3;
	private String id;
	private String username;
	private String password;
	private String firstname;
	private String lastname;
	private boolean createPassword;
	private int mode;
	/**
	 * Stays false until one of the ImportHelper checks runs, so an unchecked row looks like its
	 * name is taken.
	 */
	private boolean usernameNotExists;
	private Vector groups = new Vector();

	/**
	 * Simple constructor for the ImportedPersonData class
	 * 
	 * @param username
	 * @param password
	 * @param firstname
	 * @param lastname
	 * @param createPW
	 * @param mode
	 */
	public ImportedPersonData(String username, 
							String password, 
							String firstname,
							String lastname,
							boolean createPW,
							int mode
							) {
		// The constructor stores null as given, unlike the setters.
		this.lastname = lastname;
		this.password = password;
		this.firstname = firstname;
		this.username = username;
		this.createPassword = createPW;
		this.mode = mode;
		// Decimal form of a counter shared by all instances, for example "0", "1" and so on.
		id = (new StringBuffer()).append("").append(ImportHelper.getTempUniqueImportedPersonId()).toString();
	}

	/**
	 * Compares the lastname of this ImportedPersonData object with the
	 * lastname of the compared object if this object is an instance of ImportedPersonData as well.
	 * If the compared object isn't an ImportedPersonData, 1 is returned.
	 * If this lastname is null, an empty java.lang.String ("") is compared instead.
	 * 
	 * @param 	comparedObject - comparedObject Object to be compared
	 * @return 	the result of comparing the lastnames, or 1 if the
	 * 			comparedObject is no ImportedPersonData
	 */
	public int compareTo(Object comparedObject) {
		// The other object's last name must not be null, since String.compareTo throws on null.
		if (!(comparedObject instanceof ImportedPersonData)) {
			return 1;
		} else {
			ImportedPersonData comparedUserImportData =
				(ImportedPersonData)comparedObject;
			if (lastname != null) {
				return lastname.compareTo(comparedUserImportData.getLastname());
			} else {
				return "".compareTo(comparedUserImportData.getLastname());
			}
		}
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getId() {
		return id;
	}

	public boolean getCreatePassword() {
		return createPassword;
	}

	public int getMode() {
		return mode;
	}

	public boolean getUsernameNotExists() {
		return usernameNotExists;
	}

	public Vector getGroups() {
		return groups;
	}

	/**
	 * Setters store "" instead of null.
	 */
	public void setUsername(String newUsername) {
		if (newUsername == null) {
			newUsername = "";
		}
		username = newUsername;
	}

	public void setPassword(String newPassword){
		if (newPassword == null) {
			newPassword = "";
		}
		password = newPassword;
	}

	public void setLastname(String newLastname){
		if (newLastname == null) {
			newLastname = "";
		}
		lastname = newLastname;
	}

	public void setFirstname(String newFirstname){
		if (newFirstname == null) {
			newFirstname = "";
		}
		firstname = newFirstname;
	}
	
	public void setMode(int newMode){
		mode = newMode;
	}

	public void setUsernameNotExists(boolean newUsernameNotExists) {
		usernameNotExists = newUsernameNotExists;
	}

	public void setCreatePassword(boolean newCreatePassword) {
		createPassword = newCreatePassword;
	}

	/**
	 * Stores the given vector itself, so the caller and this object share it.
	 */
	public void setGroups(Vector newGroups) {
		groups = newGroups;
	}

	/**
	 * Same condition addUsers uses to decide that an existing user is only regrouped.
	 */
	public boolean onlyChangeGroups() {
		if (((mode == MODE_UPDATE) || (mode == MODE_ADDGROUPS))
		&& (!usernameNotExists)) {
			return true;
		} else {
			return false;
		}
	}
}
