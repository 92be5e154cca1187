package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.user.Person;

/**
 * Helper class for modeling imported person data. Holds both the initial (original) data as well as the
 * 'to be imported' data
 */
public class ImportedPersonData implements Comparable{
	private String id;
	private String username;
	private String password;
	private String firstname;
	private String lastname;
	private String origUsername; 
	private String origPassword; 
	private String origFirstname; 
	private String origLastname;
	/**
	 * Stays false until set.
	 */
	private boolean usernameOk; // flag showing whether username is syntactically ok
	/**
	 * Stays false until set.
	 */
	private boolean uniqueOk; // flag showing if a person with that username has already been imported
	private String ldapSource;
	private String assocLdapName; // the ldap service name
	/**
	 * Stays null until set.
	 */
	private Person equivalentPerson; // the person object equivalent to the person represented by this object
	/**
	 * Default constructor; sets both new and old values to the given parameters and sets the ldapServerInfo
	 * @param username The username
	 * @param password The password
	 * @param firstname The first name
	 * @param lastname The last name
	 * @param ldapServer The LDAP server's name or IP number
	 */
	public ImportedPersonData(String username, String password, String firstname, String lastname, String ldapServer){
		// Original and current values start equal. The setters change only the current values, so
		// the originals remain available for comparison.
		this.origUsername = username;
		this.origPassword = password; 
		this.origFirstname = firstname;
		this.origLastname = lastname;
		
		this.lastname = origLastname;
		this.password = origPassword; 
		this.firstname = origFirstname;
		this.username = origUsername;
		
		this.ldapSource = ldapServer;
		// The temporary id comes from ImportHelper and is kept as a string.
		this.id = "" + ImportHelper.getTempUniqueImportedPersonId();
	}
	/**
	 * compareTo method to compare persons for sorting by the lastname
	 * @param object The object to compare to this one
	 * @return 0 in case of equality, int < 0 if this is lower than object, int > 0 if this is bigger than object
	 */
	public int compareTo(Object object){
		// Any object that is not an ImportedPersonData counts as smaller, so this object sorts
		// after it.
		if(!(object instanceof ImportedPersonData))
			return 1;
		ImportedPersonData value = (ImportedPersonData)object;
		return this.lastname.compareTo(value.getLastname());
	}
	
	/**
	 * Returns the first name of the person
	 * @return The first name
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * Returns the last name of the person
	 * @return The last name
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * Returns the password of the person
	 * @return The password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the username of the person
	 * @return The username
	 */
	public String getUsername() {
		return username;
	}
	
	/**
	 * Returns the info about the LDAP server, e.g. its host name or IP address
	 * @return The LDAP server string
	 */
	public String getLdapServerInfo() {
		return ldapSource;
	}

	/**
	 * Returns the original first name
	 * @return The original first name
	 */
	public String getOrigFirstname() {
		return origFirstname;
	}

	/**
	 * Returns the original last name
	 * @return The original last name
	 */
	public String getOrigLastname() {
		return origLastname;
	}

	/**
	 * Returns the original password
	 * @return The original password
	 */
	public String getOrigPassword() {
		return origPassword;
	}

	/**
	 * Returns the original username
	 * @return The original username
	 */
	public String getOrigUsername() {
		return origUsername;
	}
	/**
	 * Returns the temporary ID of this object
	 * @return The temp. ID
	 */
	public String getId() {
		return id;
	}
	/**
	 * Returns the name of the server in the form of the service name key to which this username is associated
	 * @return The associated LDAP service name
	 */
	public String getAssocLdapName(){
		return assocLdapName;
	}
	/**
	 * Returns the flag denoting whether the username is syntactically ok
	 * @return The user name validity flag
	 */
	public boolean isUsernameOk() {
		return usernameOk;
	}
	/**
	 * Returns the flag denoting whether the person object is unique
	 * @return The uniquity flag
	 */
	public boolean isUniqueOk() {
		return uniqueOk;
	}
	/**
	 * Returns a reference to the equivalent person (if exists), null otherwise
	 * @return The person object or null
	 */
	public Person getEquivalentPerson(){
		return equivalentPerson;
	}
	//********************************** Setters ***********************************
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public void setLdapServerInfo(String ldapServer) {
		this.ldapSource = ldapServer;
	}
	public void setUsernameOk(boolean usernameOk) {
		this.usernameOk = usernameOk;
	}
	public void setUniqueOk(boolean uniqueOk) {
		this.uniqueOk = uniqueOk;
	}
	public void setAssocLdapName(String assocLdapName){
		this.assocLdapName = assocLdapName;
	}
	public void setEquivalentPerson(Person equivalentPerson){
		this.equivalentPerson = equivalentPerson;
	}
}
