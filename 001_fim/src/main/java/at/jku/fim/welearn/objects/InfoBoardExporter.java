/*
 * Writes a static HTML snapshot of an InfoBoard into a zip stream. The snapshot is one page
 * listing each InfoText child with title, owner, modification time and message, plus a stylesheet
 * copied from the classpath. The page links the stylesheet by a relative path that matches where
 * exportBoard stores it, so the two must change together. User-supplied text is HTML-escaped
 * before it enters the page.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectUtilities;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public final class InfoBoardExporter {

  private static final String CSS_FILE_NAME = "infoboard.css";
  private InfoBoard board;
  
  /**
   * Instantiates a new information board exporter.
   *
   * @param ib the information board to export
   */
  public InfoBoardExporter(InfoBoard ib){
    board = ib;
  }

  public void exportBoard(ZipOutputStream stream, Person person, String prefix)
      throws PersistenceException, ExportException {
    
    //build prefix for resources...
    String path = prefix + board.getOid().toString() + "/";
        
    try {
      //store the main page
      stream.putNextEntry(new ZipEntry(prefix + board.getName() + ".html"));
      // Encoded as UTF-8 to match the charset declared in the page's meta tag.
      stream.write(getBoardPage(person).getBytes("UTF8"));
      stream.closeEntry();
      
      //write css file
      SystemObjectHelper.copy(getCSSStream(), stream, path, CSS_FILE_NAME);
    } catch (IOException e) {
      // Zip write failures are raised as ExportException, so callers deal with a single export
      // error type.
      throw new ExportException(e);
    }    
  }
  
  
  private InputStream getCSSStream(){
    // The name is resolved relative to this class's package; getResourceAsStream returns null when
    // no such resource exists.
    return this.getClass().getResourceAsStream(CSS_FILE_NAME);
  }
  
  private String getBoardPage(Person person) throws PersistenceException{    
    StringBuffer buff = new StringBuffer();
    
    //write header
    buff.append("<html><head><title>").append(escapeHtml(board.getName())).append("</title>\n");
    buff.append("<link href=\"").append(board.getOid().toString()).append("/").append(CSS_FILE_NAME)
    .append("\" type=\"text/css\" rel=\"stylesheet\" />\n");
    
    buff.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">");
    buff.append("</head>\n<body>\n");
    
    buff.append("<h1 class=\"h1formatter\">").append(escapeHtml(board.getName())).append("</h1>\n");
    
    //write ib items
    List<?> childs = SystemObjectUtilities.getList(board.getChildren());
    // Non-InfoText children are skipped, and an empty board still yields a page with just its
    // heading.
    if(childs != null && childs.size() > 0){
      for(Object obj : childs){
        if(obj instanceof InfoText){
          InfoText it = (InfoText)obj;
          
          Person owner = null;
          // The owner is cast to Person, and the author text is left out when there is no owner.
          if(it.getOwner() != null)
            owner = (Person)it.getOwner();
          
          buff.append("<table width=\"100%\" border=\"0\">").append("<tr>").append("<td width=\"60%\" class=\"headingtitle\">")
          .append(escapeHtml(it.getTitle())).append("</td>").append("<td width=\"40%\" class=\"headingdate\">");
          
          // The author is written last name first, followed by " on " and the date.
          if(owner != null)  
            buff.append(escapeHtml(owner.getLastName())).append(" ").append(escapeHtml(owner.getFirstName())).append(" on ");

          // getModified is passed to Date as a millisecond timestamp and formatted as date and
          // time.
          buff.append(Formats.DATE_AND_TIME.format(new Date(it.getModified())));
          buff.append("</td></tr>");
          buff.append("<tr><td colspan=2 class=\"message\">").append(formatMessage(it.getMessage()));
          buff.append("</td></tr></table><br/>");
        }
      }//for
    }//if
    buff.append("</body></html>");
    
    return buff.toString();
  }

  /**
   * Formats a text message for display.
   * @param message the plain text message
   * @return the message with an HTML line break after each newline
   */
  private String formatMessage(String message)
  {
    // Escaping runs first so the inserted <br> stays markup. For example, a<b, newline, c becomes
    // a&lt;b, newline, <br>c.
    if (message == null)
      return "";
    return escapeHtml(message).replaceAll("\n", "\n<br>");
  }

  /**
   * Applies the same escaping as the other escape helpers, and null passes through as null.
   */
  private static String escapeHtml(String text)
  {
    if (text == null)
      return null;
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
