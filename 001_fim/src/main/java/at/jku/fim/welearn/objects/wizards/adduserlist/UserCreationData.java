/*
 * Mutable holder for a home folder path, a modify-home flag, a skeleton folder path and an array
 * of group strings. The four-argument constructor fills them through the setters, and the
 * no-argument constructor leaves them null and false.
 */
package at.jku.fim.welearn.objects.wizards.adduserlist;

public class UserCreationData {

    protected String homeFolder;
    protected boolean modifyHome;
    protected String skeletonFolder;
    protected String[] groups;

    public UserCreationData(String home, boolean modifyHome, String skeletonFolder, String[] groups) {
        setHomeFolder(home);
        setModifyHome(modifyHome);
        setSkeletonFolder(skeletonFolder);
        setGroups(groups);
    }

    public UserCreationData() {
        super();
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

    public void setSkeletonFolder(String string) {
        skeletonFolder = string;
    }

    public void setModifyHome(boolean b) {
        modifyHome = b;
    }

    public void setHomeFolder(String string) {
        homeFolder = string;
    }

    /**
     * The array is stored and returned without copying, so changes made through either reference
     * are seen by the other.
     */
    public void setGroups(String[] strings) {
        groups = strings;
    }

}
