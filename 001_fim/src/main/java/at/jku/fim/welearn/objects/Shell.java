/*
 * Interprets a line-based script passed as the first non-dash parameter of an Execute command.
 * Each line is trimmed, skipped if blank or starting with '#', has $key$ macros substituted, and
 * is split into words. The first word selects a built-in command (object creation, macros,
 * class-name prefixes, conditionals, logging) or an executable object found by path lookup.
 * Conditionals run through recursion: executeBlock runs lines until else or endif, interpretLine
 * reports which branch an if selects, and findElseOrEnd skips the branch not taken. All of these
 * share the script text, read position, line counter and nesting depth, and a failure marks the
 * command unsuccessful, which stops every loop.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This executable object is a script interpreter.<br>
 * <br>
 * Command line parameters: <br>
 *  The first parameter after the command name that does not start with '-' is taken as the
 *  script text to execute.<br>
 */
public class Shell extends SystemObject {
  static final long serialVersionUID = 6376191334233789841L;

  private static final Logger logger = Logger.getLogger(Shell.class);

  private static final String CMD_CREATE_OBJECT = "mkobj";
  private static final String CMD_ADDTO_MAGIC_CLASSPATH = "addclasspath";
  private static final String CMD_DEFINE_MACRO = "define";
  private static final String CMD_UNDEFINE_MACRO = "undefine";
  private static final String CMD_IF = "if";
  private static final String CMD_IF_OP_EQ = "eq";
  private static final String CMD_IF_OP_NE = "ne";
  private static final String CMD_IF_OP_EXISTS = "exists";
  private static final String CMD_IF_OP_NEXISTS = "nexists";
  private static final String CMD_IF_OP_EMPTY = "empty";
  private static final String CMD_IF_OP_NEMPTY = "nempty";
  private static final String CMD_ELSE = "else";
  private static final String CMD_ENDIF = "endif";
  private static final String CMD_LOG = "log";

  /**
   * Both delimiters are "$", so a macro with key k matches the text "$k$".
   */
  private static final String MACRO_BEGIN_DELIM = "$";
  private static final String MACRO_END_DELIM = "$";

  /**
   * pos is the index of the next unread character; curLine counts the lines read so far and
   * appears in every error message.
   */
  private transient String script;
  private transient int pos;
  private transient int curLine;
  /**
   * Maps macro names to replacement strings; being transient, it is null after the object is read
   * back, which doCommand checks.
   */
  private transient Map macros = new HashMap();
  private transient List classpath = new ArrayList();
  /**
   * Raised on each executeBlock entry and lowered when a block ends on endif or else; a
   * well-formed script leaves it at 1 after the top-level block.
   */
  private transient int nestingLevel;
  /**
   * Collects each formatted log line, newline-terminated, for getLog.
   */
  private transient StringBuffer log = new StringBuffer();

  /**
   * commons-lang named constants; forName returns null for a name that is not one of the three,
   * and the log command handles that case.
   */
  private static class LogLevel extends org.apache.commons.lang.enums.Enum {
    public static LogLevel INFO = new LogLevel("INFO");
    public static LogLevel WARN = new LogLevel("WARN");
    public static LogLevel ERROR = new LogLevel("ERROR");

    private LogLevel(String name) {
      super(name);
    }

    public static LogLevel forName(String name) {
      return (LogLevel) org.apache.commons.lang.enums.Enum.getEnum(
          LogLevel.class, name);
    }
  }

  /**
   * Result of interpreting a line: IF means a condition held and its branch follows, ELSE means it
   * failed, NONE means the line was not an if.
   */
  private static class ConditionControlState extends
      org.apache.commons.lang.enums.Enum {
    private static ConditionControlState IF = new ConditionControlState("IF");
    private static ConditionControlState ELSE = new ConditionControlState("ELSE");
    private static ConditionControlState NONE = new ConditionControlState("NONE");

    private ConditionControlState(String name) {
      super(name);
    }
  }

  public Shell() {
    super();
    nestingLevel = 0;
    curLine = 0;
  }

  /**
   * Marks this object executable, the same test findExecutable applies to other objects before
   * running them.
   */
  public void doCommand(Capabilities cap) {
    super.doCommand(cap);
    cap.setExecutable(true);
  }

  /**
   * Skips lines without executing them and returns true only when it stops on an else at its own
   * level, meaning the else branch should run next. Nested ifs raise ifCount and endifs lower it,
   * so only an endif at -1 or an else at 0 ends the skip. Example: lines "if eq a b", "endif",
   * "endif" give ifCount 1, then 0, then -1, and it returns false.
   */
  private boolean findElseOrEnd(Execute cmd) {
    String line = extractLine();
    boolean finished = false;
    int ifCount = 0;
    // A first line that is already else or endif ends the skip at once, before any counting.
    if (line != null && (isEndIfStatement(line) || isElseStatement(line)))
      finished = true;
    while (line != null && cmd.isSuccessful() && !finished) {
      if (isIfStatement(line))
        ifCount++;
      else if (isEndIfStatement(line))
        ifCount--;
      finished = (ifCount == -1 && isEndIfStatement(line)) ||
          (ifCount == 0 && isElseStatement(line));
      if (!finished)
        line = extractLine();
    }
    if (line != null && cmd.isSuccessful())
      return isElseStatement(line);
    else
      return false;
  }

  /**
   * Runs lines until an else or endif at its own level, the end of the script, or a failure. When
   * an if holds, the recursive call runs its branch and consumes the matching endif. When it
   * fails, findElseOrEnd skips the true branch, and the else branch runs only if the skip stopped
   * on an else.
   */
  public void executeBlock(Execute cmd)
      throws PersistenceException, AccessViolationException {
    nestingLevel++;
    String line = extractLine();
    while (line != null && cmd.isSuccessful() && !isElseStatement(line) &&
        !isEndIfStatement(line)) {
      ConditionControlState result = interpretLine(cmd, line);
      if (!ConditionControlState.NONE.equals(result)) {
        if (ConditionControlState.IF.equals(result)) {
          executeBlock(cmd);
        }
        else if (ConditionControlState.ELSE.equals(result) &&
            findElseOrEnd(cmd)) {
          executeBlock(cmd);
        }
      }
      line = extractLine();
    }
    // The line that ended the loop is already consumed; on an else, the branch just run was the
    // true one, so the remaining else branch is skipped up to its endif.
    if (line != null && cmd.isSuccessful()) {
      if (isEndIfStatement(line))
        nestingLevel--;
      else if (isElseStatement(line)) {
        findElseOrEnd(cmd);
        nestingLevel--;
      }
    }
  }

  /**
   * Entry point for running a script; immutable instances refuse execution.
   */
  public void doCommand(Execute cmd)
      throws PersistenceException, AccessViolationException {
    if (isImmutable()) throw new AccessViolationException(getOid());
    // a shell loaded from the store (the shell command) has no transient macros and classpath yet
    if (macros == null) macros = new HashMap();
    if (classpath == null) classpath = new ArrayList();
    interpretParameters(cmd.getParameters());
    // Success is set before execution because every loop stops as soon as it turns false.
    cmd.setSuccessful(true);
    executeBlock(cmd);
    // An unclosed if leaves the level at 2, because the inner block hits the end of the script
    // without decrementing. A stray endif at top level drops it to 0. Both report the same
    // message.
    if (cmd.isSuccessful() && nestingLevel != 1) {
      cmd.setSuccessful(false);
      cmd.setResult("endif expected!");
    }
  }

  /**
   * Returns null for blank and comment lines so callers treat them as no-ops. Macros expand before
   * words are split, so a value can supply several words or even a command name.
   */
  private String prepareLine(String line) {
    line = line.trim();
    if (line.length() == 0 || line.startsWith("#"))
      return null;
    line = replaceMacros(line);
    return line;
  }

  /**
   * Keyword tests run on the macro-expanded line, so a macro can expand to if, else or endif.
   */
  private boolean isIfStatement(String line) {
    line = prepareLine(line);
    if (line == null)
      return false;
    return CMD_IF.equals(extractWord(line, 0));
  }

  private boolean isEndIfStatement(String line) {
    line = prepareLine(line);
    if (line == null)
      return false;
    return CMD_ENDIF.equals(extractWord(line, 0));
  }

  private boolean isElseStatement(String line) {
    line = prepareLine(line);
    if (line == null)
      return false;
    return CMD_ELSE.equals(extractWord(line, 0));
  }

  /**
   * Resolves the path from the root folder; any lookup exception counts as not existing.
   */
  private boolean opExists(String path) {
    SystemPath systemPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
    SystemObject obj = null;
    try {
      obj = systemPath.findObject(path);
    }
    catch (Exception ex) {
    }
    return (obj != null);
  }

  /**
   * Two missing operands count as equal; exactly one missing counts as different.
   */
  private boolean opEquals(String op1, String op2) {
    if ((op1 != null && op2 != null) && (op1.equals(op2)))
      return true;
    if (op1 == null && op2 == null)
      return true;
    return false;
  }

  /**
   * A missing object, or one whose child list is null or empty, counts as empty.
   */
  private boolean opEmpty(String path) {
    SystemPath systemPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
    SystemObject obj = null;
    try {
      obj = systemPath.findObject(path);
    }
    catch (Exception ex) {
    }
    return (obj == null ||
        obj != null && (obj.getChildren() == null || obj.getChildren().size() == 0));
  }

  /**
   * Returns IF or ELSE only for an if line; every other command, and any failure, yields NONE.
   */
  private ConditionControlState interpretLine(Execute cmd, String line)
      throws PersistenceException, AccessViolationException {
    line = prepareLine(line);
    if (line == null)
      return ConditionControlState.NONE;
    String name = extractWord(line, 0);

    if (CMD_CREATE_OBJECT.equals(name)) {
      String className = extractWord(line, 1);
      String objectName = extractWord(line, 2);
      String error = createObject(className, objectName, cmd.getCurrentPath(), cmd.getUserId());
      if (error != null) {
        cmd.setResult(error);
        cmd.setSuccessful(false);
      }
    }
    else if (CMD_DEFINE_MACRO.equals(name)) {
      String key = extractWord(line, 1);
      String value = extractWord(line, 2);
      // Both key and value must be present and non-empty; words after the value are ignored.
      if (key != null && key.length() != 0 && value != null &&
          value.length() != 0)
        macros.put(key, value);
      else {
        cmd.setResult("line " + curLine + ": Invalid arguments");
        cmd.setSuccessful(false);
      }
    }
    else if (CMD_UNDEFINE_MACRO.equals(name)) {
      String key = extractWord(line, 1);
      if (key != null && key.length() != 0)
        macros.remove(key);
      else {
        cmd.setResult("line " + curLine + ": Invalid argument");
        cmd.setSuccessful(false);
      }
    }
    else if (CMD_ADDTO_MAGIC_CLASSPATH.equals(name)) {
      String path = extractWord(line, 1);
      if (path != null && path.length() != 0)
        classpath.add(path);
      else {
        cmd.setResult("line " + curLine + ": Invalid argument");
        cmd.setSuccessful(false);
      }
    }
    else if (CMD_IF.equals(name)) {
      String condition = extractWord(line, 1);
      ConditionControlState result = ConditionControlState.NONE;
      // Operators match case-insensitively, while command names match case-sensitively.
      if (CMD_IF_OP_EQ.equalsIgnoreCase(condition)) {
        if (opEquals(extractWord(line, 2), extractWord(line, 3)))
          result = ConditionControlState.IF;
        else
          result = ConditionControlState.ELSE;
      }
      else if (CMD_IF_OP_NE.equalsIgnoreCase(condition)) {
        if (!opEquals(extractWord(line, 2), extractWord(line, 3)))
          result = ConditionControlState.IF;
        else
          result = ConditionControlState.ELSE;
      }
      else if (CMD_IF_OP_EXISTS.equalsIgnoreCase(condition)) {
        if (opExists(extractWord(line, 2)))
          result = ConditionControlState.IF;
        else
          result = ConditionControlState.ELSE;
      }
      else if (CMD_IF_OP_NEXISTS.equalsIgnoreCase(condition)) {
        if (!opExists(extractWord(line, 2)))
          result = ConditionControlState.IF;
        else
          result = ConditionControlState.ELSE;
      }
      else if (CMD_IF_OP_EMPTY.equalsIgnoreCase(condition)) {
        if (opEmpty(extractWord(line, 2)))
          result = ConditionControlState.IF;
        else
          result = ConditionControlState.ELSE;
      }
      else if (CMD_IF_OP_NEMPTY.equalsIgnoreCase(condition)) {
        if (!opEmpty(extractWord(line, 2)))
          result = ConditionControlState.IF;
        else
          result = ConditionControlState.ELSE;
      }
      else {
        // A missing or unknown operator fails the command and returns NONE, and executeBlock then
        // stops on the failure.
        cmd.setResult("line " + curLine + ": Not a valid operator");
        cmd.setSuccessful(false);
      }
      return result;
    }
    else if (CMD_LOG.equals(name)) {
      String logLevel = extractWord(line, 1);
      String message = extractWord(line, 2);
      if (logLevel == null) {
        cmd.setResult("line " + curLine + ": Invalid argument");
        cmd.setSuccessful(false);
        return ConditionControlState.NONE;
      }
      // An unrecognised level falls back to INFO. Only the third word is logged, so a message with
      // spaces must be quoted.
      LogLevel level = LogLevel.forName(logLevel.toUpperCase());
      if (level == null)
        level = LogLevel.INFO;
      log(level, message);
    }
    else {

      // Lookup order: the current path, then /system/bin and /system/sbin inside findExecutable,
      // then the environment.
      SystemObject obj = findExecutable(cmd.getCurrentPath(), name);
      if (obj == null)
        obj = cmd.getEnvironment().findExecutable(name, true);
      if (obj == null) {
        cmd.setSuccessful(false);
        cmd.setResult("line " + curLine + ": command '" + name +
            "' not found");
      }
      else {
        Execute exec = new Execute();
        exec.setEnvironment(cmd.getEnvironment());
        exec.setSession(cmd.getSession());
        exec.setCurrentPath(cmd.getCurrentPath());
        // the command's name first, then its arguments
        int i = 0;
        // The list starts with the command name itself, matching interpretParameters, which skips
        // the first entry.
        String param = extractWord(line, i);
        List parameters = new ArrayList();
        while (param != null) {
          parameters.add(param);
          param = extractWord(line, ++i);
        }
        exec.setParameters(parameters);
        obj.doCommand(exec);
        // The child's outcome becomes the script's, so a failing command stops the rest of the
        // script.
        cmd.setSuccessful(exec.isSuccessful());
        cmd.setResult(exec.getResult());
      }
    }

    return ConditionControlState.NONE;
  }

  /**
   * Writes to the instance buffer and to log4j at info level, whatever the chosen level.
   */
  private void log(LogLevel level, String message) {
    StringBuffer b = new StringBuffer();
    b.append("Line ").append(curLine).append(": [").append(level.getName()).
        append("] ").append(message);
    // The buffer is transient and may be null after the object is read back.
    if (log == null)
      log = new StringBuffer();
    log.append(b).append("\n");
    logger.info(b);
  }

  /**
   * Replaces every occurrence, resuming the search after the inserted value so that a value
   * containing the key cannot loop. Example: "$a$-$a$" with "x" becomes "x-$a$" (resume at 1),
   * then "x-x" (resume at 3), then stops.
   */
  private static String replace(String str, String key, String value) {
    String s = new String(str);
    int idx = s.indexOf(key);
    while (idx >= 0) {
      s = s.substring(0, idx) + value + s.substring(idx + key.length(), s.length());
      idx = s.indexOf(key, idx + value.length());
    }
    return s;
  }

  /**
   * Each macro is applied once, in the map's iteration order, so a value that mentions another
   * macro expands only if that macro happens to come later.
   */
  private String replaceMacros(String str) {
    if (str == null || macros == null || macros.size() == 0)
      return str;
    for (Iterator i = macros.keySet().iterator(); i.hasNext();) {
      String key = (String) i.next();
      String value = (String) macros.get(key);
      str = replace(str, MACRO_BEGIN_DELIM + key + MACRO_END_DELIM, value);
    }
    return str;
  }

  /**
   * An InvalidPathException at the current path returns null with no fallback; other misses try
   * the two system folders. A found object is returned only if its capabilities report it
   * executable.
   */
  private SystemObject findExecutable(SystemPath sysPath,
      String name) throws PersistenceException {
    SystemObject obj;
    try {
      obj = sysPath.findObject(name, true);
    }
    catch (InvalidPathException ex) {
      logger.error(ex);
      return null;
    }
    if (obj == null) {
      try {
        SystemPath sysDir = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        sysDir.changeDirectory("/system/bin");
        obj = sysDir.findObject(name, true);
      }
      catch (Exception ex2) {
      }
    }
    if (obj == null) {
      try {
        SystemPath sysDir = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        sysDir.changeDirectory("/system/sbin");
        obj = sysDir.findObject(name, true);
      }
      catch (Exception ex2) {
      }
    }

    if (obj != null) {
      Capabilities cap = new Capabilities();
      obj.doCommand(cap);
      if (cap.isExecutable())
        return obj;
    }
    return null;
  }

  /**
   * Returns null on success, otherwise an error message. The class is loaded without
   * initialisation and must extend SystemObject before it is instantiated.
   */
  private String createObject(String className, String objectName, SystemPath path,
      ObjectIdentifier owner)
      throws PersistenceException, AccessViolationException {
    if (className == null)
      return "line " + curLine + ": Invalid arguments";
    // A leading "~" means the name is relative to the addclasspath prefixes, e.g. "~Shell" with
    // prefix "at.jku.fim.welearn.objects" gives "at.jku.fim.welearn.objects.Shell".
    if (className.startsWith("~")) {
      className = findClassName(className);
      if (className == null || className.length() == 0)
        return "line " + curLine + ": No matching class found";
    }
    SystemObject newObj;
    try {
      Class objectClass = Class.forName(className, false,
          Shell.class.getClassLoader());
      if (!SystemObject.class.isAssignableFrom(objectClass))
        return "line " + curLine + ": unable to create object";
      newObj = (SystemObject) objectClass.newInstance();
    }
    catch (ClassNotFoundException ex1) {
      return "line " + curLine + ": specified class not found";
    }
    catch (InstantiationException ex2) {
      return "line " + curLine + ": unable to create object";
    }
    catch (IllegalAccessException ex3) {
      return "line " + curLine + ": unable to create object";
    }

    // The object name is split into a folder path and a final name; without a folder part, the
    // object goes into the current directory.
    String name = SystemPath.extractPath(objectName);
    String targetName = SystemPath.extractObjectName(objectName);
    if (targetName == null || targetName.trim().length() == 0)
      return "line " + curLine + ": invalid object name";

    SystemObject dir; // the container folder
    if (name == null)
      dir = path.currentDirectory().mutableInstance();
    else {
      try {
        dir = path.findObject(name, true);
      }
      catch (InvalidPathException ipEx) {
        return "line " + curLine + ": invalid path";
      }
    }
    if (dir == null)
      return "line " + curLine + ": invalid path";
    // A duplicate name in the target folder is rejected before anything is changed.
    if (dir.findChild(targetName) != null)
      return "line " + curLine +
          ": object with same name already exists";

    newObj.setName(targetName);
    // The new object takes its ACL from the container, and its owner is loaded from persistence
    // when a user id is present.
    newObj.setAcl(dir);
    if (owner != null)
      newObj.setOwner(
          PersistenceManager.instance().load(owner));

    dir.addChild(newObj);
    return null;
  }

  /**
   * Strips "~" and one following "." and then tries the prefixes in the order they were added; the
   * first combination that loads wins, and null means none did.
   */
  private String findClassName(String className) {
    if (className.startsWith("~")) {
      className = className.substring(1);
      if (className.startsWith("."))
        className = className.substring(1);
    }
    boolean found = false;
    for (Iterator i = classpath.iterator(); i.hasNext();) {
      String name = (String) i.next() + "." + className;
      try {
        Class.forName(name, false, Shell.class.getClassLoader());
        found = true;
      }
      catch (ClassNotFoundException ex) {
      }
      if (found)
        return name;
    }
    return null;
  }

  /**
   * Returns the text up to the next '\n' and advances pos past it; null at the end of the script.
   * curLine thus holds the 1-based number of the line just returned, and a trailing '\r' is
   * removed later by trim.
   */
  private String extractLine() {
    String line;
    if (script == null || pos >= script.length())
      return null;
    int index = script.indexOf('\n', pos);
    if (index == -1) {
      line = script.substring(pos);
      pos = script.length();
    }
    else {
      line = script.substring(pos, index);
      pos = index + 1;
    }
    curLine++;
    return line;
  }

  /**
   * The first parameter is the command name and is skipped; the first later one not starting with
   * "-" is the script. Otherwise script stays null and nothing runs.
   */
  private void interpretParameters(List parameters) {
    Iterator i = parameters.iterator();
    if (i.hasNext())
      i.next();
    script = null;
    pos = 0;
    boolean found=false;
    while (i.hasNext() && !found) {
      String param = (String) i.next();
      if (!param.startsWith("-")) {
        script = param;
        pos = 0;
        found=true;
      }
    }
  }

  /**
   * Re-tokenises the whole line on every call; returns null for a blank line or an index past the
   * last word.
   */
  private String extractWord(String line, int index) {
    if (line == null || line.trim().length() == 0)
      return null;

    String[] words = getWords(line);
    if (words == null || words.length == 0)
      return null;

    if (index > (words.length - 1))
      return null;

    return words[index];
  }

  /**
   * resetSyntax makes every character ordinary, so only the listed characters form words, and all
   * others, such as spaces or '$', are dropped and act as separators. '#' ends the line, and
   * double quotes make one word with spaces kept. Example: log warn "disk full" gives log, warn,
   * disk full.
   */
  String[] getWords(String line) {
    List words = new ArrayList();
    StringReader r;
    try {
      r = new StringReader(line);
      StreamTokenizer st = new StreamTokenizer(r);
      st.resetSyntax();
      st.wordChars('A', 'Z');
      st.wordChars('a', 'z');
      st.wordChars('.', '.');
      st.wordChars('/', '/');
      st.wordChars(':', ':');
      st.wordChars('-', '-');
      st.wordChars('_', '_');
      st.wordChars('1', '9');
      st.wordChars('0', '0');
      st.wordChars('\u00C4', '\u00C4');
      st.wordChars('\u00D6', '\u00D6');
      st.wordChars('\u00DC', '\u00DC');
      st.wordChars('\u00E4', '\u00E4');
      st.wordChars('\u00F6', '\u00F6');
      st.wordChars('\u00FC', '\u00FC');
      st.wordChars('\u00DF', '\u00DF');
      st.wordChars('~', '~');
      st.wordChars('?', '?');
      st.wordChars('=', '=');
      st.commentChar('#');
      st.quoteChar('"');
      int token;
      while ( (token = st.nextToken()) != StreamTokenizer.TT_EOF) {
        switch (token) {
          case StreamTokenizer.TT_NUMBER:
            words.add(st.nval + "");
            break;
          case StreamTokenizer.TT_WORD:
          case '"':
            words.add(st.sval);
          default:
            break;
        }
      }
    }
    catch (IOException e) {
      logger.error("line " + curLine +
          ": Error while parsing the setup script", e);
    }

    // Callers rely on null rather than an empty array when no words were found.
    if (words.isEmpty())
      return null;

    String[] result = new String[words.size()];
    for (int i = words.size() - 1; i >= 0; i--) {
      result[i] = (String) words.get(i);
    }
    return result;
  }

  /**
   * Returns the live list, so additions by later addclasspath lines are visible through it.
   */
  public List getClasspathList() {
    return classpath;
  }

  /**
   * Returns the live macro map, not a copy.
   */
  public Map getMacros() {
    return macros;
  }

  /**
   * Returns the live buffer that log appends to.
   */
  public StringBuffer getLog() {
    return log;
  }

}
