package at.jku.fim.ims.util;

public class Indentation {
  /**
   * indent counts spaces, not levels. For example, three increase calls give an indent of 6.
   */
  private final static int TAB = 2;

  private int indent = 0; 
  
  /**
   * Turning formatting off leaves indent unchanged, and increase and decrease keep tracking it.
   */
  private boolean formatting = true;
  
  /** Get indentation */
  public int getIndent() {
    return this.indent;
  }
  
  /** Increase indentation by TAB spaces */
  public int increase() {
    this.indent += TAB;
    return this.indent;
  }

  /** Decrease indendation by TAB spaces */
  public int decrease() {
    // Clamped so that extra decrease calls never give a negative indent.
    this.indent -= TAB;
    if ( this.indent < 0 ) {
      this.indent = 0;
    }
    return this.indent;
  }
  
  /** Append indent char followed by string + newline */
  public void line(StringBuffer buf, String string) {
    // With formatting off, the text is appended bare, with no leading spaces and no newline, so
    // consecutive lines run together.
    if ( formatting ) {
    for ( int i=0; i < indent; i++) {
      buf.append(' ');
    }
    }
    buf.append(string);
    if ( formatting) {
    buf.append('\n');
    }
  }

  /** Append indent char followed by string + newline */
  public void line(StringBuffer buf, StringBuffer string) {
    if ( formatting) {
      for ( int i=0; i < indent; i++) {
        buf.append(' ');
      }
    }
    buf.append(string);
    if ( formatting) {
      buf.append('\n');
    }    
  }
  
  /** Return indent char folowed by string + newline*/
  public String line(String string) {
    StringBuffer buf = new StringBuffer();
    if ( formatting) {
    for ( int i=0; i < indent; i++) {
      buf.append(' ');
    }
    }
    buf.append(string);
    if ( formatting) {
    buf.append('\n');
    }
    return buf.toString();
  }
  
  /** Return indent char folowed by string + newline*/
  public String line(StringBuffer stringBuffer) {
    StringBuffer buf = new StringBuffer();
    if ( formatting) {
      for ( int i=0; i < indent; i++) {
        buf.append(' ');
      }
    }
    buf.append(stringBuffer);
    if ( formatting) {
      buf.append('\n');
    }
    return buf.toString();
  }
  /**
   * @return true if formatting (indentation, newlines) is enabled.
   */
  public boolean getFormatting() {
    return formatting;
  }

  /**
   * Enables and disables formatting for output. Default is enabled.
   * @param formatting The formatting to set.
   */
  public void setFormatting(boolean formatting) {
    this.formatting = formatting;
  }

}
