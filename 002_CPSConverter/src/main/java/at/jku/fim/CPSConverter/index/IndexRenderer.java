package at.jku.fim.CPSConverter.index;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;

/**
 * Renders a keyword index into a page; the tag KEYWORD_INDEX of a template
 * is replaced by its output.
 */
public abstract class IndexRenderer {
	/**
	 * the index configuration
	 */
	protected IndexData config;

	/**
	 * the logger to be used
	 */
	protected Log log;

	/**
	 * the index to render
	 */
	private Index index;

	/**
	 * Create a renderer for an index
	 * @param config the index configuration
	 * @param log the logger to be used
	 * @param index the index to render
	 */
	public IndexRenderer(IndexData config, Log log, Index index) {
		this.config = config;
		this.log = log;
		this.index = index;
	}

	/**
	 * @return the index to render
	 */
	public Index getIndex() {
		return index;
	}

	/**
	 * Write the index
	 * @param out the page to write to
	 */
	public abstract void render(PrintWriter out);
}
