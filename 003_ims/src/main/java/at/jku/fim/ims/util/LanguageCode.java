package at.jku.fim.ims.util;

/**
 * Holds a language code made of a major code and an optional subcode.
 * 
 */

public class LanguageCode {

  private String major;
  
  private String minor;

  /**
   * This constructor leaves major null, so equals, hashCode and languageMatches throw
   * NullPointerException until setMajor is called.
   */
  protected LanguageCode() {
  }

  public LanguageCode(String minorMajor) throws IllegalArgumentException {
    if ( minorMajor == null ) 
      throw new IllegalArgumentException("Language code required");
    int dash = minorMajor.indexOf("-");
    // Accepts "major" or "major-minor", each part up to 8 characters. For example, "de-AT" gives
    // major "de" and minor "at", and a 9-character code without a hyphen is rejected.
    if ( minorMajor.length() > 17 )
      throw new IllegalArgumentException(
          "Maximum length: 8 chars \"-\" 8 chars: 17 chars in total");
    if ( dash > 8 )
      throw new IllegalArgumentException(
          "Hyphen at wrong position: 8 chars \"-\" 8 chars: 17 chars in total");
    if ( dash < 0 && minorMajor.length() > 8 )
      throw new IllegalArgumentException("Major code may only be 8 characters long");
    if ( dash >= 0 && minorMajor.length() - dash - 1 > 8 )
      throw new IllegalArgumentException("Minor code may only be 8 characters long");
    // Only one hyphen is allowed, so "en-us-x" is rejected.
    if ( dash >= 0 &&
         minorMajor.substring(dash+1).indexOf("-") >= 0 )
      throw new IllegalArgumentException(
         "Only a single subcode allowed in this implementation");
    if ( dash < 0 ) {
      this.setMajor(minorMajor.toLowerCase());
      this.setMinor(null);
    } else {
      this.setMajor(minorMajor.substring(0,dash).toLowerCase());
      this.setMinor(minorMajor.substring(dash+1).toLowerCase());
    }
  }
  
  /**
   * Unlike the single-string form, both parts are required here.
   */
  public LanguageCode(String major, String minor) throws IllegalArgumentException {
    if ( major == null)
      throw new IllegalArgumentException("Major language code required");
    if ( major.length() > 8 )
      throw new IllegalArgumentException("Major code may only be 8 characters long");
    if ( major.indexOf("-") >= 0 )
      throw new IllegalArgumentException("Major code cannot have subcode!");
    if ( minor == null)
      throw new IllegalArgumentException("Minor language code required");
    if ( minor.length() > 8 )
      throw new IllegalArgumentException("Minor code may only be 8 characters long");
    if ( minor.indexOf("-") >= 0 )
      throw new IllegalArgumentException("Minor code cannot have subcode!");
    
    this.setMajor( major.toLowerCase() );
    this.setMinor( minor.toLowerCase() );
  }
  /**
   * @return the major code
   */
  public String getMajor() {
    return major;
  }

  /**
   * @param major The major to set.
   */
  protected void setMajor(String major) {
    this.major = major;
  }

  /**
   * @return the minor code, or null if there is none
   */
  public String getMinor() {
    return minor;
  }

  /**
   * @param minor The minor to set.
   */
  protected void setMinor(String minor) {
    this.minor = minor;
  }
  
  /**
   * Tests weather a given language code mathes with this object.
   * Is is assumed that the language code of an entry is always
   * more specific than needed: e.g. an entry using "de-at"
   * matches a search for the "de" langauge.
   * Either code being "x-none", a null argument or equal codes
   * also match.
   * @param code The language code tested
   * @return true if the argument is a matching language,
   * false otherwise
   */
  public boolean languageMatches( LanguageCode code) {
    boolean matches;
    // A null argument or "x-none" on either side always matches. Then equal codes match. Otherwise
    // this must be more specific with the same major: "de-at" matches argument "de", but "de" does
    // not match "de-at".
    matches = code == null || 
              ( "x".equals(code.getMajor()) && 
                "none".equals(code.getMinor()) );
    matches = matches || ( "x".equals(major) && "none".equals(minor) );
    matches = matches || equals(code);
    // Reached only with a non-null code. Major "x" is excluded, so "x-foo" does not match "x".
    if (! matches ) {
      matches = major.equals( code.getMajor() ) &&
                code.getMinor() == null &&
                ! major.equals("x");
    }
    return matches;
  }
  public String toString() {
    String s = major;
    if ( minor != null ) {
      s += "-" + minor;
    }
    return s;
  }
  /**
   * compares the specifity of this LanguageCode to another.
   * <ul>
   * <li>returns true when this contains a major and minor, 
   * while param lc only refers to the same major. 
   * <li>returns true when param equals null.
   * <li>returns false otherwise
   * </ul>
   * 
   * @param lc The other LanguageCode.
   * @return True in the above cases, otherwise false.
   */
  public boolean moreSpecific(LanguageCode lc) {
    boolean moreSpec = false;
    // A null argument counts as less specific than any code.
    if ( lc == null ) {
      moreSpec = true;
    } else {
      if (this.getMajor().equals(lc.getMajor()) ) {
        // An empty minor counts as absent.
        moreSpec = this.getMinor() != null && this.getMinor().length() > 0 &&
                (lc.getMinor() == null || lc.getMinor().length() < 1);
      }
    }
    return moreSpec;
  }
  
  public boolean equals(Object lc) {
    boolean equal = true;
    if (!(lc instanceof LanguageCode)) {
      equal = false;
    }
    if (equal) {
      LanguageCode langCode = (LanguageCode) lc;
      
      // Both parts are stored in lowercase, so codes built from "DE-AT" and "de-at" are equal.
      equal = langCode.getMajor().equals(major) &&
                ( (langCode.getMinor() == null && minor == null) || 
                  (minor != null && minor.equals(langCode.getMinor())) );
    }
    return equal;
  }
  
  public int hashCode() {
    // Consistent with equals: a null minor contributes 0.
    return major.hashCode() + (minor != null?minor.hashCode():0);
  }
}
