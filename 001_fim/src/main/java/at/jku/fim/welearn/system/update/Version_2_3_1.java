/*
 * Runs the 2.3.1 update by executing one update script through the inherited runUpdateScript and
 * writing a readable progress report into a StringBuffer.
 */
package at.jku.fim.welearn.system.update;

public class Version_2_3_1 extends Version {

    static final long serialVersionUID = 6923056464640641251L;

    private static final String updateScriptPath = "system/update-2.3.1.scr";
    
    public Version_2_3_1() {
        // An empty label is passed because this release has no suffix such as "Beta 1" or "final".
        super(2, 3, 1, "");
    }    
    
    public boolean update() {
        StringBuffer out = new StringBuffer();
        // The buffer goes to setLog before any text is added, and then both this method and
        // runUpdateScript append to that same object.
        setLog(out);
        out.append("Starting version update: " + toString() + "\n\n");
        out.append("Executing Update Script: " +updateScriptPath+"\n\n");
        boolean success = runUpdateScript(updateScriptPath,out);
        out.append("\n\nScript finished.\n");
        // Only the script's result decides the return value; these lines just record the outcome
        // in the report.
        if (success) out.append("\n\nUpdate successful");
        else out.append("\n\nUpdate NOT successful");
        return success;
    }
    
}
