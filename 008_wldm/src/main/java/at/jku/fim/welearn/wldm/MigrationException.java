package at.jku.fim.welearn.wldm;

/**
 * Checked exception thrown when the migration of stored objects cannot go on.
 */
public class MigrationException extends Exception {
	public MigrationException(String s) {
		super(s);
	}
}
