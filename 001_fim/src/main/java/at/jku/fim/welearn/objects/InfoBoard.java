/*
 * Renders a board that lists its InfoText children as titled boxes, and exports the board through
 * InfoBoardExporter. Operate checks read access, refreshes state, and then puts one box per
 * InfoText into a full-width table wrapped in the standard top bar. Children of any other type are
 * skipped when the page is built.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;

import org.apache.log4j.Logger;

/**
 * A simple implementation for displaying information objects.
 * Children of type <code>InfoText</code> are shown as boxes.
 */
public class InfoBoard extends SystemObject {
	static final long serialVersionUID = 5122208237063476340L;
	
	private static final Logger logger = Logger.getLogger(InfoBoard.class);
	
	public InfoBoard() {
    super();
  }

	//allow generation of capabilities
	public void doCommand(Capabilities capabilities) {
		// call super
		 super.doCommand(capabilities);
		 capabilities.setOperable(true);
		 // Browsable is set in addition to operable, so the board's children can also be
		 // navigated.
		 capabilities.setBrowsable(true);
	}

	//allow generation of output
	public void doCommand(Operate operate) throws AccessViolationException, PersistenceException {

		//check read access
		if(! SystemObjectHelper.ensureUserCanRead(operate, this) )
			return;

		// ensure that new information objects are visible 
		PersistenceManager pm = PersistenceManager.instance();
		// Refreshes through the mutable instance so that InfoText children added since the last
		// load are included.
		pm.refresh(this.mutableInstance());
		
		SingleOutput output = new SingleOutput(this);		

		Table table = new Table();
		table.setWidth("100%");
		
		SystemObjectCollection children = getChildren();
		SystemObjectIterator iterator = children.iterator();
		
		while (iterator.hasNext()) {
			SystemObject child = iterator.next();
			// Each InfoText becomes its own one-cell row. The message is escaped, so markup typed
			// into it shows as plain text.
			if( child instanceof InfoText){
				InfoText infoText = (InfoText) child;
				
				InfoBox box = new InfoBox();
		    box.setTitle(infoText.getTitle());
		    box.addElement(  new HtmlText(escapeHtml(infoText.getMessage())) );
		    
		    table.addRow( new Row( new Cell(box) ) );
			}
			
		}
		
		// The top bar wraps the table, so the table is added to the output only through it.
		output.addElement( WLPageUtilities.getTopBar("InfoBoard", this, table));
		
		operate.setOutput(output);
	}
	
	/**
	 * Returns null for null; for example, a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void export(ZipOutputStream stream, Person person, String prefix)
  throws PersistenceException, AccessViolationException, ExportException
 {
    // first of all check the access permission
    if(RightsManager.instance().checkRead(person, this))
    {

      // refresh in order to have current changes
      PersistenceManager.instance().refresh(this);
      // Reached only when the person may read the board; otherwise nothing is written to the
      // stream and no exception is thrown.
      InfoBoardExporter exporter = new InfoBoardExporter(this);
      exporter.exportBoard(stream, person, prefix);
    }
 }
}
