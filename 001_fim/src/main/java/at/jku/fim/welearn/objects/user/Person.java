package at.jku.fim.welearn.objects.user;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.PasswordChangeAction;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollections;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.dialog.DialogElemGroup;
import at.jku.fim.welearn.system.object.dialog.DlgCheckBox;
import at.jku.fim.welearn.system.object.dialog.DlgStaticLine;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.util.JCrypt;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.TextField;

import org.apache.log4j.Logger;

/**
 * This class represents a person. This quite simply means that a Person is a user.
 */
public class Person
  extends SystemObject {

  static final long serialVersionUID = 6975178030015044189L;

  /* class logger */
  private static final Logger logger = Logger.getLogger(Person.class);

  private static final String DIALOG = "perdlg";
  private static final String DLGFIRST = "perfirst";
  private static final String DLGLAST = "perlast";
  private static final String DLGUSER = "peruser";
  private static final String DLGPWD = "perpwd";
  private static final String DLGEMAIL = "peremail";
  private static final String DLGENABLED = "perenabled";
  private static final String DLGHOME = "perhome";

  private String firstName;
  private String lastName;

  /**
   * Login
   */
  private String login;

  /**
   * Password
   */
  private String password;

  /**
   * The email address of the person (optional)
   */
  private String email;

  /**
   * indicates if this login/account is enabled
   */
  private boolean enabled = true;

  /**
   * The Absolute Path to the home directory of the person.
   */
  private String homeDirectory;

  /**
   * A list of groups the user is a member of.
   */
  private SystemObjectList groups;


  public Person()
  {
    this.groups = new SystemObjectArrayList(this);
  }

  public void addObjectProperties(PropertiesDialog dialog) throws PersistenceException, AccessViolationException
  {
    super.addObjectProperties(dialog);

    //bestehende Felder holen
    Form form = dialog.createBeanPropertySet(new String[] {
        "firstName", "lastName", "login", "email", "homeDirectoryPath", "enabled" });

    form.getField("firstName").setCaption("First name");
    form.getField("lastName").setCaption("Last name");
    form.getField("login").setEnabled(false);
    form.getField("homeDirectoryPath").setCaption("Home directory");
    form.getField("homeDirectoryPath").setEnabled(false);
    form.getField("enabled").setCaption("Active");

    final TextField passField = new TextField("Password");
    passField.setSecret(true);
    passField.setPropertyDataSource(new ObjectProperty("", String.class));
    form.addField("Password", passField);
    final Select select = new Select("Groups");
    if(this.getGroups() != null)
    {
      SystemObjectIterator it = this.getGroups().iterator();
      while(it.hasNext()){
        select.addItem(it.next().getName());
      }
    }
    select.setMultiSelect(true);
    form.addField("Groups", select);
    dialog.addProperties("Person Properties",form);

    //use bean binding
    passField.setReadThrough(true);
    passField.setWriteThrough(true);
    form.getField("login").setReadThrough(true);
    form.getField("homeDirectoryPath").setReadThrough(true);

    dialog.addListener(new PropertiesDialog.ApplyPropertiesListener() {
      @Override
      public void applyProperties(PropertiesDialog.ApplyPropertiesEvent event) {
        if (passField.getValue()!=null){
          String password = passField.getValue().toString().trim();
          if (password.length() > 0) {
            try {
              setPassword(JCrypt.encrypt(password));
              AuditorFactory.getAuditor().audit(new PasswordChangeAction(Person.this));
              passField.setValue("");
            }catch (Exception e){
              logger.error(e);
            }
          }
        }

        if (!getName().equals(getLogin())) {
          nameChanged();
        }
      }
    });
  }

  /**
   * When the user is renamed, this method is called in order to change the
   * name for the user object and the underlying directory.
   */
  public void nameChanged()
  {
    if( !getName().equals( getLogin() ) )
    {
      //rename the user in the users folder
      try
      {
        UsersFolder folder = (UsersFolder)PersistenceManager.instance().load( ObjectIdentifier.USERS_FOLDER, true );
        if( !folder.renameUser( getLogin(), getName() ) ) return;

        setLogin( getName() );//persitenceException can be thrown...
      }catch(Exception e){logger.error(e); return;}

      //first get access to the home directory
      if( homeDirectory != null )
      {
        SystemPath path = new SystemPath( ObjectIdentifier.ROOT_FOLDER );
        try
        {
          Folder dir = (Folder)path.findObject( homeDirectory, true );
          if( dir != null )
          {
            //set the new name to the home directorie's data object
            dir.setName( getName() );

            int last = homeDirectory.lastIndexOf( '/' );
            //reset the path
            setHomeDirectory( homeDirectory.substring( 0, last+1 ) + getLogin() );
          }
        }catch(Exception e){logger.error(e);}
      }
    }
  }

  public void doCommand( ChangeProperties command ) throws PersistenceException, AccessViolationException
  {
    /* perform base functionalaty first */
    super.doCommand( command );
    if( command.isInit() )
      addDialog( command );
    else if( command.isApplied() )
      exchangeProperties( command );
  }

  private void addDialog( ChangeProperties command )
  {
    //first: peron & login
    SingleDialog dialog = new SingleDialog( DIALOG,
                                            "Properties of Person" );

    dialog.addElement( new EditLine( DLGFIRST,
                                     "First name:",
                                     this.firstName ) );
    dialog.addElement( new EditLine( DLGLAST,
                                     "Last name:",
                                     this.lastName ) );

    dialog.addElement( new DlgStaticLine( DLGUSER,
                                          "Login:", this.login ) );
    EditLine pwd = new EditLine( DLGPWD,
                                 "Password:" );
    pwd.setPassword( true );
    dialog.addElement( pwd );
    dialog.addElement( new EditLine( DLGEMAIL,
                                     "eMail:",
                                     this.email ) );
    dialog.addElement( new DlgStaticLine( DLGHOME,
                                          "Home:", this.homeDirectory ) );
    dialog.addElement( new DlgCheckBox( DLGENABLED,
                                        " active",
                                        "en",
                                        this.enabled ) );

    //now the membership part
    DialogElemGroup elem = new DialogElemGroup( "member",
                                                "Member of:", true );
    SystemObjectIterator it = groups.iterator();
    while( it.hasNext() )
    {
      //if next throws a exception -> ignore it
      try
      {
        elem.addElement( new DlgStaticLine( "m", it.next().getName() ) );//> 1 elem with same name ...
      }catch( PersistenceException pe ){/*ignore*/}
    }
    dialog.addElement( elem );

    command.addDialog( dialog );
  }

  private void exchangeProperties( ChangeProperties command ) throws PersistenceException, AccessViolationException
  {
    //exchangeData from the dialog elements into the object references
    SingleDialog dialog = command.findDialog( DIALOG );

    setFirstName( ((EditLine)dialog.findDialogElement( DLGFIRST )).getText() );
    setLastName( ((EditLine)dialog.findDialogElement( DLGLAST )).getText() );

    String pwd = ((EditLine)dialog.findDialogElement( DLGPWD )).getText();
    if( pwd != null && pwd.length() != 0 )
      setPassword( JCrypt.encrypt( pwd ) );

    setEmail( ((EditLine)dialog.findDialogElement( DLGEMAIL )).getText() );
    setEnabled( ((DlgCheckBox)dialog.findDialogElement( DLGENABLED )).isChecked() );
  }

  public void mainPropertiesChanged(ChangeProperties command) {
    if( !getName().equals( getLogin() ) )
    {
      //rename the user in the users folder
      try
      {
        UsersFolder folder = (UsersFolder)PersistenceManager.instance().load( ObjectIdentifier.USERS_FOLDER, true );
        if( !folder.renameUser( getLogin(), getName() ) ) return;

        setLogin( getName() );//persitenceException can be thrown...
      }catch(Exception e){logger.error(e); return;}

      //first get access to the dialog and home directory
      SingleDialog dialog = command.findDialog( DIALOG );

      ((DlgStaticLine)dialog.findDialogElement( DLGUSER )).setText( getLogin() );

      if( homeDirectory != null )
      {
        SystemPath path = new SystemPath( ObjectIdentifier.ROOT_FOLDER );
        try
        {
          Folder dir = (Folder)path.findObject( homeDirectory, true );
          if( dir != null )
          {
            //set the new name to the home directorie's data object
            dir.setName( getName() );

            int last = homeDirectory.lastIndexOf( '/' );
            //reset the path
            setHomeDirectory( homeDirectory.substring( 0, last+1 ) + getLogin() );
            //set the home directory path
            ((DlgStaticLine)dialog.findDialogElement( DLGHOME )).setText( getHomeDirectoryPath() );
          }
        }catch(Exception e){logger.error(e);}
      }
    }
  }

  public void setLogin(String login)
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      this.login = login;
      success = true;
    }finally {
      pm.endTransaction( success );
    }
  }

  public void setPassword(String password)
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      this.password = password;
      success = true;
    }finally {
      pm.endTransaction( success );
    }
  }

  public String getLogin()
  {
    return login;
  }

  public String getPassword()
  {
    return password;
  }

  public void setFirstName( String name )
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      firstName = name;
      success = true;
    }finally{
      pm.endTransaction( success );
    }
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setLastName( String name )
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      lastName = name;
      success = true;
    }finally{
      pm.endTransaction( success );
    }
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setEmail( String eMail )
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      email = eMail;
      success = true;
    }finally{
      pm.endTransaction( success );
    }
  }

  public String getEmail()
  {
    return email;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled( boolean enabled )
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      this.enabled = enabled;
      success = true;
    }finally{
      pm.endTransaction( success );
    }
  }

  /**
   * Returns the path to the Home Directory of the user, without actually
   * getting the directory itself.
   */
  public String getHomeDirectoryPath()
  {
    return homeDirectory;
  }

  public SystemObject getHomeDirectory()
    throws PersistenceException
  {
    try {
      return ( new SystemPath( ObjectIdentifier.ROOT_FOLDER ) ).findObject( homeDirectory );
    }catch( InvalidPathException pe )
    {
      return null;
    }
  }

  /**
   * Sets the Path to the Home Directory for this user. Please remember that
   * the creation of the folder itself should not be done by the user object itself
   * but rather by the UserFactory object. This method does only set the path,
   * but not make any other effort.
   */
  public void setHomeDirectory( String path )
    throws PersistenceException, AccessViolationException
  {
    PersistenceManager pm = PersistenceManager.instance();
    pm.beginTransaction();
    boolean success = false;
    try
    {
      pm.lock( this );
      homeDirectory = path;
      success = true;
    }finally{
      pm.endTransaction( success );
    }
  }

  /**
   * Returns the Groups this User is a member of.
   */
  public SystemObjectList getGroups()
  {
    return SystemObjectCollections.unmodifiableList( groups );
  }

  /**
   * Returns true if this user is a member of the specified group
   * and false if not.
   */
  public boolean isMemberOf( Group group )
  {
    return groups.contains( group );
  }

  /**
   * Returns true if the Person is a member of the group specified by the
   * name given as parameter.
   */
  public boolean isMemberOf( String groupName )
  {
    try {
      SystemObjectIterator it = this.getGroups().iterator();
      while(it.hasNext())
      {
        Group g = (Group)it.next();
        if (g.getName().equals(groupName)) return true;
      }
    }catch (PersistenceException pe){
      logger.error(pe);
    }

    return false;
  }

  /**
   * Adds the group to the memberships of this user unless the user is
   * already a member of it. The user is not locked for this change.
   */
  void addGroup( Group group )
    throws PersistenceException, AccessViolationException
  {
    if(!isMemberOf(group)) groups.add( group );
  }

  /** see addGroup() */
  void removeGroup( Group group )
    throws PersistenceException, AccessViolationException
  {
    groups.remove( group );
  }


  //
  // Object Methods
  //

  /**
   * Is invoked when a system object has been really destroyed, so it has
   * to remove it's internal references and destroy itself.
   * This is implemented to get rid of the now invalid references from the
   * groups the user was a member of and to delete the home directory of the
   * user.
   */
  protected void onDestroy()
    throws AccessViolationException, PersistenceException
  {
    //load the system user, used for deleting the home directory
    Person person = (Person)PersistenceManager.instance().load(ObjectIdentifier.USER_SYSTEM);

    //first remove from groups (is a logically concequence)
    SystemObjectIterator strong = getGroups().iterator();
    while( strong.hasNext() )
      try{
        SystemObject next = strong.next();
        if( next instanceof Group )
        {
          ((Group)next.mutableInstance()).removeMember( this );
          next.makeImmutable();
        }
      }catch( Exception e ){
        throw new PersistenceException(
          "Error while removing the user "+getLogin()+" from the Groups to which the user belongs.", e );
      }

    //then delete the home directory
    String hd = getHomeDirectoryPath();
    if( hd != null && hd.length() > 0 )
    {
      SystemPath path = new SystemPath( ObjectIdentifier.ROOT_FOLDER );
      try
      {
        SystemObject obj = path.findObject( hd );
        if( obj != null && obj instanceof Folder )
        {
          path.changeDirectory( SystemPath.extractPath( hd ) );
          SystemObjectHelper.deleteSystemObject( obj, path, person );
        }
      }catch( InvalidPathException pe )
      {
        logger.warn( "Unable to locate the home directory for user "+getLogin()+": "+hd );
      }catch( Exception e )
      {
        logger.warn( "Unable to delete the home directory for user "+getLogin()+": "+hd );
      }
    }
  }


  public boolean equals(Object obj) {
    if( !super.equals( obj ) )
      return( false );

    Person other = (Person)obj;

    //general informations ok?
    if( !isEqual(firstName, other.firstName) )
      return false;

    if( !isEqual(lastName, other.lastName) )
      return false;

    if( !isEqual(email, other.email) )
      return false;

    //is root directory equal
    if( !isEqual(homeDirectory, other.homeDirectory) )
      return false;

    //is group membership ok -> containes all the same elements
    if( !isEqual(groups, other.groups) )
      return false;

    return true;
  }


  //
  // Memento Methods
  //
  public void setMemento( Memento memento )
  {
    MyMemento tmp = ((MyMemento)memento);
    tmp.restore( this );

    super.setMemento( tmp.memento );
  }

  public Memento getMemento()
  {
    Memento super_memento = super.getMemento();
    return( new MyMemento( this, super_memento ) );
  }

  private static class MyMemento
    implements Memento
  {
    private Memento memento;
    private Memento groupsMemento;

    private String firstName;
    private String lastName;
    private String login;
    private String password;
    private String email;
    private boolean enabled;
    private String homeDirectory;

    private MyMemento( Person person, Memento super_memento )
    {
      this.memento = super_memento;
      this.groupsMemento = person.groups.getMemento();

      this.firstName = person.firstName;
      this.lastName = person.lastName;
      this.login = person.login;
      this.password = person.password;
      this.email = person.email;
      this.enabled = person.enabled;
      this.homeDirectory = person.homeDirectory;
    }

    private void restore( Person person )
    {
      person.groups.setMemento( groupsMemento );

      person.firstName = this.firstName;
      person.lastName = this.lastName;
      person.login =this.login;
      person.password = this.password;
      person.email = this.email;
      person.enabled = this.enabled;
      person.homeDirectory = this.homeDirectory;
    }

  }
}
