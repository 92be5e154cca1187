package at.jku.fim.welearn.objects.wizards.ldap;

/**
 * Holds information necessary for creating the user. Basically the importer
 * takes the user's LDAP information and adds some more information to create a
 * WeLearn user account.
 */
public class UserCreationData {
	/**
	 * Home folder of created users.
	 */
	protected String homeFolder;

	/**
	 * Flag that indicates if home folder is to be changed for an existing user
	 */
	protected boolean modifyHome;

	/**
	 * Skeleton folder
	 */
	protected String skeletonFolder;

	/**
	 * Groups to which the users are added on import
	 */
	protected String[] groups;

	/**
	 * Flag for local authentication
	 */
	protected boolean localAuth;

	/**
	 * Local account will be added if set to true.
	 */
	protected boolean addLocalAuth;

	/**
	 * Leaves localAuth and addLocalAuth false; set them through their setters.
	 */
	public UserCreationData(String homeFolder, boolean modifyHome,
			String skeletonFolder, String groups[]) {
		setHomeFolder(homeFolder);
		setModifyHome(modifyHome);
		setSkeletonFolder(skeletonFolder);
		setGroups(groups);
	}

	/**
	 * All strings and groups stay null and both flags false until set.
	 */
	public UserCreationData() {
	}

	public String[] getGroups() {
		return groups;
	}

	public String getHomeFolder() {
		return homeFolder;
	}

	public boolean getModifyHome() {
		return modifyHome;
	}

	public String getSkeletonFolder() {
		return skeletonFolder;
	}

	public boolean getLocalAuth() {
		return localAuth;
	}

	public boolean getAddLocalAuth() {
		return addLocalAuth;
	}

	public void setSkeletonFolder(String skelFolder) {
		skeletonFolder = skelFolder;
	}

	public void setModifyHome(boolean modify) {
		modifyHome = modify;
	}

	public void setHomeFolder(String home) {
		homeFolder = home;
	}

	/**
	 * Stores the caller's array itself, so later changes to it by the caller show through here.
	 */
	public void setGroups(String[] groups) {
		this.groups = groups;
	}

	public void setLocalAuth(boolean localAuth) {
		this.localAuth = localAuth;
	}

	public void setAddLocalAuth(boolean addLocalAuth) {
		this.addLocalAuth = addLocalAuth;
	}
}
