/*
 * Feeds the metadata keywords of every visible item in the manifests into a shared Index, driven
 * by a template read line by line. render applies a line's defaultlanguage parameter to that line
 * only and, on a NAVIGATION tag, picks each manifest's organization and passes its items to
 * addRekKeywords. addRekKeywords recurses depth-first and wraps each item's URI, title and running
 * number in a KWReference. The number is passed back as a return value, so it keeps counting
 * across manifests.
 */
package at.jku.fim.CPSConverter.index;

import at.jku.fim.CPSConverter.ManifestRenderer;
import at.jku.fim.CPSConverter.configuration.CompatibilityData;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.util.LanguageCode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

/**
 * Class that indexes all resources related to a particular item
 * 
 *
 */
public class IndexCollector extends ManifestRenderer {
	private Index index = null;

	/**
	 * Construct an indexer
	 * @param config the current configuration
	 * @param log a Log class for all error / warning / etc messages
	 * @param index the index object that keeps track of all keyword entries
	 */
	public IndexCollector(ConfigurationData config, Log log, Index index) {
		super(config, log);
		if (index == null)
			throw new IllegalArgumentException("Indexer must be provided");
		this.index = index;
	}

	/**
	 * @param manifestArr an array of manifests
	 * @param renderObject unused
	 * @param templates the template whose tags control the indexing
	 * @param manifestPos unused
	 */
	public void render(ManifestData[] manifestArr, Object renderObject, BufferedInputStream templates,
			int manifestPos, String outFile) throws IOException {
		BufferedReader template = new TagReader(new InputStreamReader(templates));
		String curLine, tag, tagName;
		if (manifestArr == null || manifestArr.length < 1)
			throw new IllegalArgumentException("At least one manifest must be provided!");
		
		while ((curLine = template.readLine()) != null) {
			tag = "";
			tagName = "";
			// A tag is a line holding "<!--" and ending in "-->"; for example "<!-- NAVIGATION foo
			// -->" gives tagName "NAVIGATION" and tag "foo", while "<!-- -->" leaves both empty.
			int tagStart = curLine.indexOf("<!--");
			if (tagStart >= 0 && curLine.endsWith("-->")) { // this line contains an opening tag
				// find the tag name and its parameters
				String completeTag = curLine.substring(tagStart + 4, curLine.length() - 3).trim();
				StringTokenizer token = new StringTokenizer(completeTag);
				if (token.hasMoreTokens())
					tagName = token.nextToken().trim();
				tag = completeTag.substring(tagName.length()).trim();
					
			} // else: not a tag

			// Runs for every line, including non-tag lines where tag is empty; a missing or
			// invalid language is logged and the line is still processed.
			String lang = null;
			try {
				lang = getParameter(tag, "defaultlanguage", true);
			} catch (ParameterException e) {
				getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", 
						e.getParamName()));
			}
			
			if (lang != null && lang.length() > 0) {
				try {
					getConfig().setLanguageDefault(new LanguageCode(lang));
				} catch (IllegalArgumentException e) {
					getLog().warn(e.getMessage());
				}
			}
			
			if (tagName.equals("NAVIGATION")) {
				// Numbering restarts at 0 for each NAVIGATION tag, and each manifest bumps it once
				// before its items: if manifest 0 has two visible items they get 2 and 3, and
				// manifest 1's items start at 5.
				int nextNumber = 0;
				for (int i=0; i<manifestArr.length; i++) {
					nextNumber++;
					
					Organization organization = null;
					// The organization named in the manifest data is preferred; if it is absent or
					// not found the default organization is used, and with neither a null iterator
					// makes addRekKeywords do nothing.
					if (manifestArr[i].getOrganizationToRender() != null)
						organization = manifestArr[i].getManifest().findOrganization(manifestArr[i].getOrganizationToRender());
					if (organization == null)
						organization = manifestArr[i].getManifest().findDefaultOrganization();
					
					ListIterator iter = organization!=null ? organization.itemIterator():null;
					
					nextNumber = addRekKeywords(manifestArr[i], i, iter, nextNumber);
				}

			}
			// Clears the language so one line's defaultlanguage does not carry into the next line.
			getConfig().setLanguageDefault(null);
		}
		
		template.close();
	}

	private int addRekKeywords(ManifestData manifest, int manifestPos, ListIterator iter, int nextNum) {
		int nextNumber = nextNum;
		while(iter != null && iter.hasNext()) {
			Item it = (Item)iter.next();
			ItemData data = null;
			try {
				data = this.calculateItemData(manifest, it);
			} catch (ResourceMissingException e) {
				getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing", 
						e.getItemData().getTitle() +
						" (ItemID: " + e.getItemData().getItem().getIdentifier() +
						"; ResourceID: " + e.getResourceIdentifier() + ")"));
				// The partly filled item data carried by the exception is used, so the item's
				// keywords and children are still processed.
				data = e.getItemData();
			}

			ListIterator sub = data.getItem().itemIterator();
			
			if (shouldRender(data.getItem())) {
				
				String uri = "";
				if (data.getRes() != null)
					uri = data.getRes().getURI(data.getItem().getParameters()).toString();
				// Counted for every visible item, even one without a URI that adds no references,
				// so such items still use up a number.
				nextNumber++;
				Metadata[] md = data.getMetadataElements();
				// Every metadata element adds its keywords under an equal reference; KWEntry
				// ignores equal references, so a keyword found in two elements is listed once for
				// the item.
				for (int i = 0; i < md.length; i++) 
					if (uri != null && uri.length() > 0) {
						KWReference reference = new KWReference(data.getItem(), data.getRes(), nextNumber, uri, data.getTitle());
						index.addToIndex(md[i], reference, getConfig().getDefaultLanguage());
					}

			}
			
			// With invisibility inheritance on, the children of a hidden item are skipped;
			// otherwise they are indexed even though the item itself is not.
			if (!shouldRender(data.getItem()) && 
					((CompatibilityData)getConfig().getChildConfig(CompatibilityData.class)).inheritInvisibility())
				continue;

			if (sub.hasNext())
				nextNumber = addRekKeywords(manifest, manifestPos, sub, nextNumber);
			if (data.getOrganizationIter() != null && data.getOrganizationIter().hasNext())
				nextNumber = addRekKeywords(manifest, manifestPos, data.getOrganizationIter(), nextNumber);
		}
		return nextNumber;
	}

}
