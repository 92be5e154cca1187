/*
 * Configuration part that holds the create-index flag, written and read as an indexer element,
 * plus the Index filled during a conversion. The Index is transient, so it is not serialized, and
 * startNewIndex swaps in an empty one.
 */
package at.jku.fim.CPSConverter.index;

import at.jku.fim.CPSConverter.configuration.ConfigurationPanel;
import at.jku.fim.CPSConverter.configuration.ConfigurationPartModel;

import org.apache.commons.digester.Digester;

public class IndexData extends ConfigurationPartModel {
	private static final long serialVersionUID = -6407634194256229451L;

	private boolean createIndex = true;
	
	private transient Index index = new Index();
	
	public void startNewIndex() {
		index = new Index();
	}

	public boolean doCreateIndex() {
		return createIndex;
	}
	
	public void setCreateIndex(boolean create) {
		createIndex = create;
	}
	
	public Index getIndex() {
		return index;
	}

	public void setCreateIndex(String create) {
		// Only "true" in any case or "1" turns indexing on; every other string turns it off.
		createIndex = create.equalsIgnoreCase("true") || create.equals("1");
	}

	public void toXML(StringBuffer out) {
		out.append("  <indexer createIndex=\"" + (createIndex ? "true":"false") + "\"/>\n");
	}
	
	public static void addDigesterRules(String context, Digester digester) {
		String s = context + "indexer";
		digester.addObjectCreate(s, IndexData.class);
		digester.addSetProperties(context + "indexer");
		digester.addSetNext(context + "indexer", "addSubPart");
	}
	
	public ConfigurationPanel getPanel() {
		return new IndexConfigurationPanel();
	}
}
