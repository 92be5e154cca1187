package at.jku.fim.ims.cps2;

import at.jku.fim.ims.util.LanguageCode;

/**
 * A string in a given language, as found in the 'langstring' elements of the
 * metadata.
 */
public class LangString
{
  /**
   * The text
   */
  private String string;

  /**
   * The language of the text, <code>null</code> if none is known
   */
  private LanguageCode language;

  /**
   * Creates a string in a language.
   *
   * @param string the text.
   * @param language the language of the text or <code>null</code>.
   */
  public LangString(String string, LanguageCode language)
  {
    this.string = string;
    this.language = language;
  }

  public String getString()
  {
    return string;
  }

  public LanguageCode getLanguage()
  {
    return language;
  }
}
