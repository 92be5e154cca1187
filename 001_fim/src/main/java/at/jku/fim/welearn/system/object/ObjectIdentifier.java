/*
 * An object identifier stored as a 33-character lowercase hex string. The no-argument constructor
 * makes a new random value by hashing the host address, the current time and a SecureRandom number
 * with MD5. The string constructor accepts only text that matches the same 33-character pattern.
 * The public constants are built from fixed strings through createSystemOid. Equality, hashing and
 * toString all use the string alone, so two instances with the same text are interchangeable.
 */
package at.jku.fim.welearn.system.object;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class ObjectIdentifier implements Serializable, Cloneable {

    static final long serialVersionUID = -5843961632736848722L;

    // Constants for system objects
    public static final ObjectIdentifier ROOT_FOLDER = createSystemOid("1dbe9c0881f577c8dd158c0814ef64c54");
    public static final ObjectIdentifier USERS_FOLDER = createSystemOid("429762ff7b3f326b0e509baa5ed97fbeb");
    public static final ObjectIdentifier LDAPUSERS_FOLDER = createSystemOid("8923b9c7fb6dc1350c2865b0de77db669");
    public static final ObjectIdentifier GROUPS_FOLDER = createSystemOid("8abfbd4de21ee7c0f66120d6dd14580fc");
    public static final ObjectIdentifier LDAPGROUPS_FOLDER = createSystemOid("806a20ce6a37d18f8e975011ed5950ce2");
    public static final ObjectIdentifier RIGHTS_FOLDER = createSystemOid("68275625f1d31d5b33b4da5432882ab0e");
    public static final ObjectIdentifier USER_OWNER = createSystemOid("5750c3acd9a80307fbaeaeb76a868d715");
    public static final ObjectIdentifier FILE_SETTINGS = createSystemOid("09eb0a5d7ebdde68c5695cf21af226a51");
    public static final ObjectIdentifier USER_EVERYBODY = createSystemOid("58b24d36e13c5a9e71ebdca7f84f09e54");
    public static final ObjectIdentifier USER_SYSTEM = createSystemOid("3c546c276a7078f787ba3085bd5469dc2");

    private String guid = "";
    private static Random _rand;
    private static SecureRandom _secureRand = new SecureRandom();
    private static final boolean SECURE = true;

    static {
	// _rand gets its seed from the SecureRandom instance, so even the plain Random does not start
	// from a time-based default.
	long secureInitializer = _secureRand.nextLong();

	if (SECURE) {
	    _rand = new Random(secureInitializer);
	} else {
	    _rand = new Random();
	}
    }

    public ObjectIdentifier() {
	createRandomGUID();
    }

    public ObjectIdentifier(String guid) throws InvalidOidException {
	if (!validateGUID(guid))
	    throw new InvalidOidException(guid);

	this.guid = guid;
    }

    private boolean validateGUID(String guid) {
	// Lowercase only: "ABC…" with uppercase letters is rejected. A null argument fails with a
	// NullPointerException from matches.
	return guid.matches("[a-f0-9]{33}");
    }

    private static ObjectIdentifier createSystemOid(String guid) {
	try {
	    return new ObjectIdentifier(guid);
	} catch (InvalidOidException e) {
	    return null;
	}
    }

    private void createRandomGUID() {
	MessageDigest md5 = null;
	StringBuffer sbValueBeforeMD5 = new StringBuffer();

	try {
	    md5 = MessageDigest.getInstance("MD5");
	} catch (NoSuchAlgorithmException e) {
	    System.out.println("Error: " + e);
	}

	try {
	    // InetAddress.toString gives "hostname/address", which becomes the first part of the
	    // hashed text.
	    InetAddress addr = InetAddress.getLocalHost();

	    if (addr == null) {
		throw new UnknownHostException();
	    }

	    String ipAddr = addr.toString();
	    sbValueBeforeMD5.append(ipAddr);
	} catch (UnknownHostException e) {
	    // Without a local address, four random signed bytes stand in for one, for example
	    // "localhost/12.-5.100.3"; each byte prints as a decimal from -128 to 127.
	    sbValueBeforeMD5.append("localhost/");

	    byte bytes[] = new byte[1];

	    for (int i = 0; i < 4; i++) {
		_secureRand.nextBytes(bytes);
		sbValueBeforeMD5.append(bytes[0]);
		if (i != 3) {
		    sbValueBeforeMD5.append('.');
		}
	    }
	}

	long time = System.currentTimeMillis();
	long rand = 0;

	if (SECURE) {
	    rand = _secureRand.nextLong();
	} else {
	    rand = _rand.nextLong();
	}

	sbValueBeforeMD5.append(":");
	sbValueBeforeMD5.append(Long.toString(time));
	sbValueBeforeMD5.append(":");
	sbValueBeforeMD5.append(Long.toString(rand));

	md5.update(sbValueBeforeMD5.toString().getBytes());
	byte[] array = md5.digest();

	// keeps the last character, which together with the 32 hex digits gives the 33-character guid
	sbValueBeforeMD5.delete(0, sbValueBeforeMD5.length() - 1);

	// Each of the 16 digest bytes becomes exactly two hex digits, because values below 0x10 get a
	// leading '0': 0x0a becomes "0a", not "a".
	for (int j = 0; j < array.length; ++j) {
	    int b = array[j] & 0xFF;
	    if (b < 0x10)
		sbValueBeforeMD5.append('0');

	    sbValueBeforeMD5.append(Integer.toHexString(b));
	}

	guid = sbValueBeforeMD5.toString();
    }

    @Override
    public int hashCode() {
	return guid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

	// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
	// ObjectIdentifier.
	if (obj == null || getClass() != obj.getClass())
	    return false;

	return guid.equals(((ObjectIdentifier) obj).guid);
    }

    @Override
    public String toString() {
	return guid;
    }

    @Override
    public Object clone() {
	// Object.clone copies the guid reference, which is fine because String is immutable. Because
	// the class implements Cloneable, the catch branch is not reached.
	Object result = null;

	try {
	    result = super.clone();
	} catch (CloneNotSupportedException e) {
	    result = null;
	}

	return result;
    }
}
