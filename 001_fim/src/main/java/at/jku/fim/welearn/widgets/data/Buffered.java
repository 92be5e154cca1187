package at.jku.fim.welearn.widgets.data;

import at.jku.fim.welearn.widgets.terminal.ErrorMessage;

/**
 * An object that keeps changes to a data source until they are committed, or drops them.
 */
public interface Buffered {

	/**
	 * Writes the buffered changes to the data source.
	 *
	 * @throws SourceException
	 *             if the data source refuses them
	 */
	public void commit() throws SourceException;

	/**
	 * Drops the buffered changes and reads the data source again.
	 *
	 * @throws SourceException
	 *             if the data source cannot be read
	 */
	public void discard() throws SourceException;

	/**
	 * Whether there are changes that are not yet written to the data source.
	 */
	public boolean isModified();

	/**
	 * Sets whether values are read from the data source at each read.
	 */
	public void setReadThrough(boolean readThrough);

	/**
	 * Sets whether each change is written to the data source at once.
	 */
	public void setWriteThrough(boolean writeThrough);

	/**
	 * Thrown when a data source refuses to be read or written; it is shown as an error of the buffered object.
	 */
	public class SourceException extends RuntimeException implements ErrorMessage {

		/**
		 * The causes of this exception.
		 */
		private Throwable[] causes;

		/**
		 * The object whose data source failed.
		 */
		private Buffered source;

		public SourceException(Buffered source, Throwable cause) {
			this(source, new Throwable[] { cause });
		}

		public SourceException(Buffered source, Throwable[] causes) {
			super(causes.length > 0 ? causes[0] : null);
			this.source = source;
			this.causes = causes;
		}

		/**
		 * Returns all causes of this exception.
		 */
		public Throwable[] getCauses() {
			return causes;
		}

		/**
		 * Returns the object whose data source failed.
		 */
		public Buffered getSource() {
			return source;
		}

		public int getErrorLevel() {
			return ErrorMessage.ERROR;
		}

	}

}
