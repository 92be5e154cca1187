/*
 * Writes an audit logout entry when the servlet container unbinds this listener from an HTTP
 * session, then removes the person from the logged-in users. The explicitLogout flag chooses
 * between explicit and timeout termination, so it must be set before the session is invalidated;
 * lastInteractionTime should be kept current so the audit records the last activity.
 */
package at.jku.fim.welearn.objects.user;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.LogoutAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.Date;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Class that detects session logout - either explicite or by timeout.
 * Generates audit action.
 */
public class SessionLogoutListener implements HttpSessionBindingListener  {
  protected Person person;
  protected boolean explicitLogout = false;
  protected Date loginTime;
  /**
   * Stays null until setLastInteractionTime is called, and is passed to the audit as is.
   */
  protected Date lastInteractionTime = null;

  public boolean isExplicitLogout() {
    return explicitLogout;
  }

  public void setExplicitLogout(boolean explicitLogout) {
    this.explicitLogout = explicitLogout;
  }


  public Date getLastInteractionTime() {
    return lastInteractionTime;
  }

  public void setLastInteractionTime(Date lastInteractionTime) {
    this.lastInteractionTime = lastInteractionTime;
  }

  /**
   * timeoutMinutes is not stored; only person and loginTime are kept.
   */
  public SessionLogoutListener(Person person, Date loginTime, int timeoutMinutes) {
    this.person = person;
    this.loginTime = loginTime;
  }

  @Override
  public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent) {
  }

  @Override
  public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent) {
    // A null person skips both the audit and the logout.
    if (person == null){
      return;
    }
    ObjectIdentifier userOid = null;
    userOid = person.getOid();
    // Without a prior setExplicitLogout(true), any unbind, such as session expiry, is audited as a
    // timeout.
    if (! explicitLogout){
      AuditorFactory.getAuditor().audit(new LogoutAction(userOid, LogoutAction.TIMEOUT_SESSION_TERMINATION, loginTime, lastInteractionTime));
    }else {
      AuditorFactory.getAuditor().audit(new LogoutAction(userOid, LogoutAction.EXPLICIT_SESSION_TERMINATION, loginTime, lastInteractionTime));
    }
    LoggedInUsers.getInstance().logout(person);
  }
}
