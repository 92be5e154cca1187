package at.jku.fim.welearn.auditing.hibernate;

import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.UserType;

/**
 * Hibernate type that stores an <code>ObjectIdentifier</code> as its
 * 33-character string form, so that queries can compare it with a string
 * parameter holding <code>oid.toString()</code>.
 */
public class ObjectIdentifierType implements UserType {

	private static final int[] SQL_TYPES = { Types.VARCHAR };

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	public Class returnedClass() {
		return ObjectIdentifier.class;
	}

	public boolean equals(Object x, Object y) {
		return (x == y) || (x != null && x.equals(y));
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		String guid = rs.getString(names[0]);
		if (guid == null) {
			return null;
		}
		try {
			return new ObjectIdentifier(guid);
		} catch (InvalidOidException e) {
			throw new HibernateException("Invalid object identifier in the auditing database: " + guid);
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, value.toString());
		}
	}

	/**
	 * Object identifiers are never changed, so the value itself is returned.
	 */
	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}
}
