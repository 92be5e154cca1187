/*
 * Renders a desktop object as a grid of icons for its children. On an Operate command the user is
 * loaded from the command's user id, and the RightsManager decides per child whether it is shown
 * and whether it may be executed. Children that report themselves operable through a Capabilities
 * probe and may be executed get a linked icon and name; others get plain ones. The finished grid
 * table becomes the command's output.
 */
package at.jku.fim.welearn.objects.menus;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Util;

import org.apache.log4j.Logger;

public class Desktop extends SystemObject {
	
    private static final Logger logger = Logger.getLogger(Desktop.class);

    /** how many icons per row should be shown on the desktop? */
    private static final int ICONS_PER_ROW = 4;
    
	static final long serialVersionUID = -703973376263556943L;

	@Override
	public void doCommand(Capabilities c)
	{
		super.doCommand(c);
		// Set after super.doCommand so these two flags hold over whatever the superclass set.
		c.setOperable(true);
        c.setBrowsable(true);
	}
	
	public void doCommand(Operate cmd) throws AccessViolationException, PersistenceException
	{
		SingleOutput out = new SingleOutput(this);
		
        Table itemTable = new Table();
        itemTable.setCellspacing(30);

        Person p = (Person) PersistenceManager.instance().load(cmd.getUserId());
        RightsManager rm = RightsManager.instance();
		// The outer loop only checks that a child remains, so the first next() of each do-while is
		// always backed by that check; each pass builds one row of at most ICONS_PER_ROW children.
		for (SystemObjectIterator it = getChildren().iterator(); it.hasNext();) {
            Row r = new Row();
            int rowChildren = 0;
            do {
                SystemObject o = it.next();
                if (rm.checkVisible(p, o)) {
                    boolean operable = checkOperable(o);
                    ObjectInetReference oref = cmd.newObjectReference(o.getOid());
                    Table t = new Table();
                    t.setWidth("150");
                    
                    Image objImage = Util.fetchImage(cmd.getResourcePath(), o, 48, true);
                    
                    // link image and name only if the object is operable and the user may execute it
                    if (operable && rm.checkExecute(p, o)) {
                    	t.addRow(new Row(new Cell(new Link(objImage, oref.toString()), HorizontalAlign.CENTER)));
                    	t.addRow(new Row(new Cell(new Link(new Text(o.getName()), oref.toString()), HorizontalAlign.CENTER)));
                    } else {
                    	t.addRow(new Row(new Cell(objImage, HorizontalAlign.CENTER)));
                    	t.addRow(new Row(new Cell(new Text(o.getName()), HorizontalAlign.CENTER)));
                    }
                    r.addCell(new Cell(t));
                }
                // Hidden children are counted too, so a row can hold fewer cells: with six
                // children where the second is hidden, the first row gets three cells and the
                // second two. A row whose children are all hidden is still added, empty.
                rowChildren++;
            } while (rowChildren < ICONS_PER_ROW && it.hasNext());
            itemTable.addRow(r);
        }
		out.addElement(itemTable);
		cmd.setOutput(out);
	}
	
	private boolean checkOperable(SystemObject o) {
		// Runs a fresh Capabilities command on the child and reads back only its operable flag.
		Capabilities caps = new Capabilities();
		o.doCommand(caps);
		return caps.isOperable();
	}

}
