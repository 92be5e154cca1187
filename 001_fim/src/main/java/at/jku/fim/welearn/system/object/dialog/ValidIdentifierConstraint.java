/*
 * Checks a dialog value against the system object naming rules and keeps the first rejection
 * reason for getErrorMessage.
 */
package at.jku.fim.welearn.system.object.dialog;

import at.jku.fim.welearn.util.SystemObjectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts only valid names of system objects, as decided by
 * {@link SystemObjectHelper#checkSystemObjectName}.
 */
public class ValidIdentifierConstraint implements Constraint
{
    /**
     * Describes only the latest check. It is reset to null on success, so read it right after
     * check.
     */
    private String errorMsg = null;

    public boolean check(String txt)
    {
        List messages = new ArrayList();
        if (SystemObjectHelper.checkSystemObjectName(txt, messages))
        {
            errorMsg = null;
            return true;
        }
        // Needs the helper to add at least one message when it rejects.
        errorMsg = (String) messages.get(0);
        return false;
    }

    public String getErrorMessage()
    {
        return errorMsg;
    }
}
