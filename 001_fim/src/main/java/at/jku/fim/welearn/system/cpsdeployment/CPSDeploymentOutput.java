/*
 * Renders the HTML status page shown while packages are being deployed automatically, building the
 * page fragments once in a static initializer and sharing them read-only across calls.
 * generateOutput writes the page top, then either a waiting notice or a completion form, then a
 * global error table and one table per started task (newest first), then a reload script while
 * work continues, then the page bottom. The private helpers build each table in a StringBuffer;
 * startSection opens a nested table that endSection closes, so the two must always be called as a
 * pair.
 */
package at.jku.fim.welearn.system.cpsdeployment;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>CPSDeploymentOutput</code> class provides functionality for
 * generating the HTML output displayed while automatic deployment is in
 * progress. All methods in this class are static and they should be called
 * whenever new output needs to be written.
 * 
 */
public class CPSDeploymentOutput {

    // HTML syntax used in the output
    private static String OUTPUT_TOP;
    /**
     * Closes the body opened at the end of OUTPUT_TOP; assigned only in the static initializer,
     * like the other fragments.
     */
    private static String OUTPUT_BOTTOM;
    private static String MESSAGE_WORKING;
    private static String MESSAGE_DONE;
    private static String REFRESHER;

    static {
    	// Doctype, head with inline CSS and the opening body tag are concatenated once here; the
    	// CSS defines the message, task, label, error and note-inline classes used by the helpers
    	// below.
    	StringBuffer buf = new StringBuffer();
    	buf.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n")
        .append("<html><head>\n")
        .append("<title>WeLearn - Automatic deployment of packages</title>\n")
        .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n")
        .append("<style type=\"text/css\">\n")
        .append("<!--\n")
        .append("INPUT {\n")
        .append("font-weight: bold;\n")
        .append("}\n")
        .append("DIV.percentComplete {\n")
        .append("font-weight: bold;\n")
        .append("padding-left: 1em;\n")
        .append("}\n")
        .append("BODY {\n")
        .append("font-family: Arial, Helvetica, sans-serif;\n")
        .append("padding-left: 50px;\n")
        .append("}\n")
        .append(".label {\n")
        .append("font-weight: bold;\n")
        .append("color: #006699;\n")
        .append("font-size: 1.1em;\n")
        .append("padding-top: 5px;\n")
        .append("padding-right: 5px;\n")
        .append("padding-bottom: 5px;\n")
        .append("}\n")
        .append(".currentStep {\n")
        .append("font-weight: bold;\n")
        .append("}\n")
        .append("H2 {\n")
        .append("font-size: 1.3em;\n")
        .append("color: #666666;\n")
        .append("border-bottom-width: 1px;\n")
        .append("border-bottom-style: solid;\n")
        .append("border-bottom-color: #666666;\n")
        .append("margin-bottom: 5px;\n")
        .append("}\n")
        .append(".error {\n")
        .append("font-weight: bold;\n")
        .append("color: #990000;\n")
        .append("}\n")
        .append(".note-inline {\n")
        .append("font-size: 0.85em;\n")
        .append("font-weight: bold;\n")
        .append("color: #666666;\n")
        .append("}\n")
        .append(".task {\n")
        .append("border: 1px solid #666666;\n")
        .append("padding: 5px;\n")
        .append("}\n")
        .append(".message {\n")
        .append("background-color: #FFFFCC;\n")
        .append("padding: 10px;\n")
        .append("margin-bottom: 5px;\n")
        .append("border: 1px dashed #999999;\n")
        .append("width: 600px;\n")
        .append("font-weight: bold;\n")
        .append("text-align: left;\n")
        .append("}\n")
        .append("-->\n")
        .append("</style>\n")
        .append("</head>\n")
        .append("<body>\n")
        .append("<h1>Automatic deployment of WeLearn packages</h1>");
    	OUTPUT_TOP = buf.toString();
    	OUTPUT_BOTTOM = "<p>&nbsp;</p></body></html>";
    	MESSAGE_WORKING = "<p class=\"message\">Please wait while WeLearn automatically installs packages. " +
    			"<span class=\"error\">Do not stop your server" +
                " until this process is complete, otherwise your system may be in an invalid state.</span>" +
                "</p><br>&nbsp;";
    	// The $ACTION$ placeholder is filled in by generateOutput with the request address, and
    	// the submit button's name Confirm is the parameter a later request carries when the user
    	// dismisses the summary.
    	MESSAGE_DONE = "<form name=\"welearn\" method=\"post\" action=\"$ACTION$\">\n" +
        "<div class=\"message\">\n" +
        "<p>WeLearn has finished the automatic installation of packages. " +
        "A summary of the packages deployed and any problems encountered can be found below. </p>\n" +
        "<p align=\"right\"><input name=\"Confirm\" type=\"submit\" value=\"   OK   \"></p>" +
        "</div></form>";
    	// Reloading after 2000 ms makes the browser request the page again, so each reload calls
    	// generateOutput anew and shows updated task progress.
    	REFRESHER = "<script>\n" +
        "window.setTimeout(\"window.location.reload();\", 2000);\n" +
        "</script>\n";
    }

    /**
     * Private constructor, ensures that this class will have no instances.
     */
    private CPSDeploymentOutput() {

    }

    /**
     * Generates output depending on the specified parameters.
     * 
     * @param writer
     *            The object used to write the output.
     * @param action
     *            The address of the page used to replace the action tag of the
     *            form.
     * @param tasks
     *            The array of <code>CPSDeploymentTask</code> that have been
     *            executed, are currently executed or will be executed in the
     *            future.
     * @param globalErrors
     *            List of <code>String</code> objects containing details about
     *            deployment errors not assigned to any task.
     * @param done Wheter deployment has finished or not.
     */
    public static void generateOutput(PrintWriter writer, String action, 
            CPSDeploymentTask[] tasks, List globalErrors, boolean done) {

        writer.println(OUTPUT_TOP);

        if (!done) {

            writer.println(MESSAGE_WORKING);

        } else {

            // replaceFirst treats its first argument as a regular expression, hence the escaped
            // dollar signs; only the first placeholder is substituted.
            writer.println(MESSAGE_DONE.replaceFirst("\\$ACTION\\$", action));
        }

        // isEmpty is called without a null check, so callers must pass a list, possibly empty,
        // even when no tasks exist.
        if (!globalErrors.isEmpty()) {

            // output global errors
            writer.println(getErrorOutput(globalErrors));
        }

        // tasks may be null when there is nothing to deploy; then only the notice, global errors
        // and footer appear.
        if (tasks != null) {

            String tasksOutput = new String();

            for (int i = 0; i < tasks.length; i++) {

                String taskOutput = getTaskOutput(tasks[i]);

                // getTaskOutput returns null for tasks not yet started, and those are left out
                // entirely.
                if (taskOutput != null) {

                    // Prepending reverses the array order: with started tasks A, B, C the page
                    // shows C, then B, then A, so the newest task appears at the top.
                    tasksOutput = taskOutput + tasksOutput;
                }
            }

            writer.println(tasksOutput);
        }

        // The reload script is only added while unfinished; once done, the page stays put until
        // the user confirms.
        if (!done) {

            // refresh the page after 2 seconds.
            writer.println(REFRESHER);
        }

        writer.println(OUTPUT_BOTTOM);
    }

    /**
     * Generates a list with all deployment errors found.
     * 
     * @param errors
     *            A list of <code>String</code> objects.
     * @return A string with the output.
     */
    private static String getErrorOutput(List errors) {

        StringBuffer output = new StringBuffer(1024);

        output
                .append(
                        "<table width=\"600\" border=\"0\" cellpadding=\"0\" ")
                .append("cellspacing=\"0\" class=\"task\">\n");

        // Global errors get their own titled section inside a single-column task table.
        startSection(
                output,
                "General Deployment Errors <span class=\"note-inline\"> <br> " +
		        "(Detailed error information has been saved to the file 'welearn.log')</span>");

        // count is incremented before each row, so numbering starts at 1.
        int count = 0;

        for (Iterator it = errors.iterator(); it.hasNext(); ) {

            count++;

            // toString is taken from each element, so the list is not required to hold String
            // objects.
            addError(output, count, it.next().toString());
        }

        endSection(output);

        output.append("</table><br>&nbsp;");

        return output.toString();
    }

    /**
     * Generates output for the specified <code>CPSDeploymentTask</code>.
     * 
     * @param task
     *            The deployment task.
     * @return The output.
     */
    private static String getTaskOutput(CPSDeploymentTask task) {

        // A task not yet started contributes nothing; generateOutput tests for this null.
        if (!task.isStarted()) {
            return null;
        }

        StringBuffer output = new StringBuffer(1024);

        boolean finished = task.isFinished();
        // Errors decide the headline, the label text and the progress bar colour together.
        boolean hasErrors = !task.getErrors().isEmpty();

        String startMessage = "Deploying ";
        String doneMessage = "Deployment progress";

        if (finished) {

            // For example a finished task with errors reads "Aborted deployment of" with label
            // "Deployment aborted"; a finished task without errors reads "Deployed". Unfinished
            // tasks keep "Deploying" regardless of errors.
            startMessage = hasErrors ? "Aborted deployment of " : "Deployed ";
            doneMessage = hasErrors ? "Deployment aborted"
                    : "Deployment completed successfuly";
        }

        // The first row fixes the two column widths (400 and 200) that later rows span; the
        // headline names the zip file and target path, and adds the final name only once it has
        // been set.
        output
                .append(
                        "<table width=\"600\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"task\">\n")
                .append("<tr><td width=\"400\"></td><td width=\"200\"></td></tr>\n")
                .append("<tr><td colspan=\"2\"><h2>").append(startMessage)
                .append(" '").append(task.getZipFile().getName())
                .append("' to '").append(task.getTargetSystemPath()).append(
                        "'").append(
                        (task.getFinalName() == null ? ""
                                : ("<br> as '" + task.getFinalName() + "'")))
                .append("</h2></td></tr>\n");

        output.append("<tr><td colspan=\"2\" class=\"label\">").append(
                doneMessage).append("</td></tr>\n");

        // The bar is a 400-pixel outer table holding an inner table whose width is the percentage
        // of 400 in integer arithmetic: 37% gives 14800 / 100 = 148 pixels. Dark red is used when
        // the task has errors, dark blue otherwise.
        output
                .append("<tr><td>")
                .append(
                        "<table width=\"400\" border=\"0\" cellpadding=\"0\" cellspacing=\"1\" bgcolor=\"#999999\">")
                .append("<tr><td bgcolor=\"#CCCCCC\">").append(
                        "<table width=\"").append(
                        (400 * task.getPercentComplete()) / 100).append(
                        "\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"").append(
                        (hasErrors ? "#660000" : "#000066")).append(
                        "\"><tr><td>&nbsp;</td></tr></table></td></tr></table></td>")
                .append("<td><div class=\"percentComplete\">").append(
                        task.getPercentComplete()).append("%</div></td></tr>\n");

        // A task that finished without errors shows only headline and bar; steps and errors are
        // listed while it runs or when it failed.
        if (!finished || hasErrors) {

            // The Steps section is opened only when there is at least one step to list, which
            // avoids an empty titled section.
            if (task.getCurrentStep() != null
                    || !task.getStepsDone().isEmpty()) {

                int count = 0;

                startSection(output, "Steps");

                for (Iterator it = task.getStepsDone().iterator(); it.hasNext(); ) {

                    count++;

                    addStep(output, count, it.next().toString(), true);
                }

                if (task.getCurrentStep() != null) {

                    // The current step is numbered after the done steps: with three done steps it
                    // becomes step 4.
                    count++;

                    // Passing false renders the current step in bold and without the check image.
                    addStep(output, count, task.getCurrentStep(), false);
                }

                endSection(output);
            }

            // getErrors is queried again here rather than using hasErrors; both reflect the same
            // list at the time of rendering.
            if (!task.getErrors().isEmpty()) {

                int count = 0;

                startSection(
                        output,
                        "Errors <span class=\"note-inline\"> <br> " +
    			        "(Detailed error information has been saved to the file 'welearn.log')</span>");

                for (Iterator it = task.getErrors().iterator(); it.hasNext(); ) {

                    count++;

                    addError(output, count, it.next().toString());
                }

                endSection(output);
            }
        }

        // Closes the outer task table opened at the start of this method.
        output.append("</table><br>&nbsp;");

        return output.toString();
    }

    /**
     * Closes the nested table, cell and row that startSection opened; every call must follow a
     * matching startSection.
     */
    private static void endSection(StringBuffer output) {

        output.append("</table></td></tr>\n");
    }

    /**
     * Writes a title row spanning both columns, then opens a full-width nested table in a second
     * spanning row for the numbered entries.
     */
    private static void startSection(StringBuffer output, String title) {

        output.append("<tr><td colspan =\"2\" class=\"label\">").append(title)
                .append("</td></tr>\n").append(
                        "<tr><td colspan=\"2\">\n").append(
                        "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\">\n");
    }

    /**
     * Completed steps are plain and end with a check image; the step in progress is bold with an
     * empty third cell.
     */
    private static void addStep(StringBuffer output, int stepNumber,
            String step, boolean isDone) {

        output.append("<tr align=\"left\" valign=\"top\">\n")
                .append("<td width=\"1%\" align=\"right\" nowrap>").append(
                        isDone ? "" : "<strong>").append(stepNumber).append(
                        isDone ? "" : "</strong>").append(".</td>\n").append(
                        "<td width=\"98%\" nowrap>").append(
                        isDone ? "" : "<strong>").append(step).append(
                        isDone ? "" : "</strong>").append("</td>\n").append(
                        "<td width=\"1%\" nowrap>").append(
                        isDone ? "<img src=\"resources/common/check.gif\" alt=\"Done\">"
                                : "&nbsp;").append("</td></tr>");
    }

    private static void addError(StringBuffer output, int errorNumber,
            String error) {

        // Error rows use the error class (bold dark red) and a two-cell layout: right-aligned
        // number, then the message.
        output.append("<tr align=\"left\" valign=\"top\" class=\"error\">\n")
                .append("<td width=\"1%\" align=\"right\" nowrap>").append(
                        errorNumber).append(".</td>\n").append(
                        "<td width=\"99%\" nowrap>").append(error).append(
                        "</td></tr>\n");
    }

}
