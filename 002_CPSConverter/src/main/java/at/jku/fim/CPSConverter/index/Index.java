package at.jku.fim.CPSConverter.index;

import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.cps2.metadata.MetadataAccessor;
import at.jku.fim.ims.cps2.metadata.MetadataAccessorFactory;
import at.jku.fim.ims.cps2.metadata.NamespaceBase;
import at.jku.fim.ims.util.LanguageCode;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A simple index that contains all keywords and keeps a list of every item and resource containing it
 * 
 *
 */
public class Index {
	/**
	 * Maps each keyword String to its KWEntry. Keys are case-sensitive, so "Java" and "java"
	 * become separate entries even though sorting ignores case.
	 */
	private Hashtable index;
	
	/**
	 * Construct an empty index
	 */
	public Index() {
		index = new Hashtable();
	}
	
	/**
	 * Add the keywords found in the given metadata to the index, each leading to a particular resource
	 * @param md the metadata to take the keywords from
	 * @param reference an object describing the reference
	 * @param lang the language of the keywords to read
	 */
	public void addToIndex(Metadata md, KWReference reference, LanguageCode lang) {
		// Null metadata, or metadata whose namespace has no accessor, adds nothing and raises no
		// error.
		if (md == null)
			return;
		MetadataAccessor acc = MetadataAccessorFactory.getInstance().getAccessor(
				NamespaceBase.findNamespace(md.getMetadataNamespaceURI()));
		if (acc == null)
			return;
		String[] keywords = acc.getKeywords(md.getMetadataNode(), lang);
		for (int i = 0; i < keywords.length; i++) {
			String keyword = keywords[i];
			// A keyword repeated across items reuses one entry. An empty keyword string would make
			// the KWEntry constructor throw.
			KWEntry entry = (KWEntry)index.get(keyword);
			if (entry == null) {
				entry = new KWEntry(keyword);
				index.put(keyword, entry);
			}
			entry.addReference(reference);
		}
	}
	
	
	/**
	 * Get an iterator over all keywords in alphabetical order
	 * @return an iterator over {@link KWEntry} objects
	 */
	public Iterator sortedKeywords() {
		// Sorts a copy, so the table is untouched and the iterator reflects the keywords present
		// at this call.
		List list = new Vector(index.values());
		Collections.sort(list);
		return list.iterator();
	}

}
