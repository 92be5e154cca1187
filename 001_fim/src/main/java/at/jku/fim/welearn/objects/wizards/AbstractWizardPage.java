/*
 * Base for a single wizard page: subclasses supply content, validation and button states, and may
 * override the empty parseParams and processCommand hooks. Errors collected in the errors vector
 * are shown at the top of the table from getDefaultTable, which then empties the vector so each
 * message is rendered once.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Vector;

public abstract class AbstractWizardPage {
    
    /**
     * Raw Vector of error objects; only each element's toString() is used when rendering.
     */
    protected Vector errors = new Vector();
    
    public void processCommand(Operate operate) throws PersistenceException {
    }
    
    public void parseParams(Operate operate) {
    }
    
    public abstract OutputElement getContent(Operate operate) throws PersistenceException;
    
    public abstract boolean validate(Operate operate);
    
    public abstract ButtonStates getButtonStates();
    
    /**
     * Falls back to defaultValue only when the parameter is absent; an empty string is returned as
     * is.
     */
    protected String getParam(Operate operate, String paramName, String defaultValue) {
        String value = operate.getParameter(paramName);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
    
    /**
     * Does nothing for a null or empty list. Otherwise a single row spanning colSpan columns holds
     * an intro paragraph and a bullet list with each error's toString() in dark red, passed on as
     * HTML markup.
     */
    protected void addErrors(Table table, Vector errors, int colSpan) {
        if (errors!=null && !errors.isEmpty()) {
            Row row = new Row();
            Cell cell = new Cell();
            cell.setColspan(colSpan);
            StringBuffer sb = new StringBuffer();
            sb.append("<p>The following errors were encountered:</p>");
            sb.append("<ul>");
            for (int i=0; i<errors.size(); i++) {
                sb.append("<li><font color=\"#880000\">").append(errors.get(i).toString()).append("</font></li>");
            }
            sb.append("</ul>");
            cell.addElement(new HtmlText(sb.toString()));
            row.addCell(cell);
            table.addRow(row);
        }
    }
    
    /**
     * Errors are added before the title row, so they appear above the caption; the vector is
     * cleared right after, so a second call shows no errors until new ones are added. The error
     * row and the title cell both span 2 columns.
     */
    protected Table getDefaultTable(String title) {
        Table table = new Table();
        table.setWidth("100%");
        table.setCellspacing(4);
        table.setCellpadding(4);
        addErrors(table, errors, 2);
        errors.clear();
        Text wizardTitleText = new Text(title);
        Row row = new Row();
        Cell cell = new Cell();
        cell.setColspan(2);
        cell.addElement(new Span(wizardTitleText, "caption"));
        cell.addElement(new Break());
        row.addCell(cell);
        table.addRow(row);
        return table;
    }

}
