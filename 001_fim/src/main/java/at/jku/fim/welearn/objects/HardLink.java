/*
 * Acts as a shortcut that passes commands, child operations and pictogram lookup on to a target
 * object held through a SystemObjectReference. Each delegating method fetches the target with
 * getObject and treats a null or destroyed target as absent. In that case capabilities are all
 * switched off, child lookups yield an empty list or null, and Operate and GetStream render a
 * deleted-object notice instead. Operate and GetStream share the cached curInstance, which
 * setObject clears so the next call fetches the new target. The memento pairs the superclass
 * memento with the reference's memento so both are restored together.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.SystemObjectReference;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Logger;

/**
 * Forwards commands to a referenced object and shows an error message when
 * the referenced object has been deleted.
 */
public class HardLink extends SystemObject {
	static final long serialVersionUID = -6426978851864690519L;

	private static final Logger logger = Logger.getLogger(HardLink.class);

	/**
	 * The reference is the persistent part of the link and is created with this link as its owner;
	 * curInstance is only derived from it.
	 */
	private SystemObjectReference objectReference = new SystemObjectReference(this);

	/**
	 * Caches the target's mutable instance for Operate and GetStream. It is transient, so it is
	 * fetched again after deserialization. Once set it is reused until setObject clears it.
	 */
	private transient SystemObject curInstance;

	public HardLink() {
		// default constructor is OK
	}

	/**
	 * A live target fills in its own capabilities, while a missing or deleted target gets every
	 * command disabled. A PersistenceException is only logged, so capabilities stay as they were
	 * passed in.
	 */
	public void doCommand(Capabilities capabilities) {
		try {
			SystemObject object = getObject();
			if (object != null && !object.isDestroyed())
				object.doCommand(capabilities);
			else {
				// don't allow any operation
				capabilities.setBrowsable(false);
				capabilities.setChgProperties(false);
				capabilities.setExecutable(false);
				capabilities.setOperable(false);
				capabilities.setStreamable(false);
			}
		} catch (PersistenceException e) {
			logger.error(e);
		}
	}

	// SystemObject Commands
	public void doCommand(Operate operate) throws AccessViolationException,
			PersistenceException {
		// On the first call the target is fetched, the notice is shown if it is destroyed, and
		// otherwise its mutable instance is cached and used. If getObject returns null,
		// curInstance stays null and no output is set, so the next call tries the fetch again.
		if (curInstance == null) {
			curInstance = getObject();

			if (curInstance != null) {
        // The destroyed target stays cached here, so later calls take the else branch and show the
        // notice again until setObject resets the cache.
        if (curInstance.isDestroyed()){
          showDestroyedMessage(operate);
          return;
        }
				
				curInstance = curInstance.mutableInstance();
				curInstance.doCommand(operate);
			}
		} else
      if (curInstance.isDestroyed()){
        showDestroyedMessage(operate);
      } else {
        curInstance.doCommand(operate);
      }
  }

	public void doCommand(GetStream getStream) throws PersistenceException,
			AccessViolationException {

		// Uses the same caching scheme as the Operate handler and shares the same curInstance
		// field with it.
		if (curInstance == null) {
			curInstance = getObject();

			if (curInstance != null){
        if (curInstance.isDestroyed()){
          showDestroyedMessage(getStream);
          return;
        }
				curInstance = curInstance.mutableInstance();
				curInstance.doCommand(getStream);
			}
		} else
      if (curInstance.isDestroyed()){
        showDestroyedMessage(getStream);
        return;
      } else {
        curInstance.doCommand(getStream);
      }
  }
	
	/**
	 * Builds a small standalone HTML page as raw stream output. The name is escaped because it
	 * goes into both the title and the body markup.
	 */
	private void showDestroyedMessage(GetStream stream){
    String msg = "Error: The shortcut '" + escapeHtml(getName()) + "' points to an object that has been deleted.";
    
    StringBuffer buff = new StringBuffer();
    buff.append("<html><head><title>").append(msg).append("</title></head>").
    append("<body><strong>").append(msg).append("</strong></body>").append("</html>");
    
    ByteArrayInputStream in = new ByteArrayInputStream(buff.toString().getBytes());
    RawOutput rawOut = new RawOutput(this);
    rawOut.setStream(in);
    rawOut.setLocation(getName());
    rawOut.setContentType("text/html");
    stream.setOutput(rawOut);
  }
  
  /**
   * Renders the notice as an element inside normal page output rather than as a raw stream; the
   * name is escaped before it is wrapped in bold markup.
   */
  private void showDestroyedMessage(Operate operate){
    SingleOutput output = new SingleOutput(this);
    HtmlText msg = new HtmlText("The shortcut <b>" + escapeHtml(getName()) + "</b> points to an object that has been deleted.");;
    output.addElement(msg);
    operate.setOutput(output);
  }

  /**
   * Returns null for null. For example, Tom & 'J' becomes Tom &amp; &#39;J&#39;.
   */
  private static String escapeHtml(String text) {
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

	/**
	 * Execute does not use the cache and fetches the target on every call. For a missing or
	 * destroyed target it does nothing, so no result is set.
	 */
	public void doCommand(Execute execute) throws PersistenceException,
			AccessViolationException {
		SystemObject object = getObject();
		
		if (object != null && !object.isDestroyed()){
		  SystemObject mutableInstance = object.mutableInstance();
		  mutableInstance.doCommand(execute);
		}
	}

	/**
	 * For a missing target, an empty list owned by this link lets callers still iterate. A
	 * PersistenceException instead yields null after it is logged.
	 */
	public SystemObjectCollection getChildren() {
		try {
			SystemObject object = getObject();
			if (object != null && !object.isDestroyed())
				return object.getChildren();
			else
				return new SystemObjectArrayList(this);
		} catch (PersistenceException e) {
			logger.error(e);
			return null;
		}
	}

	/**
	 * Changes go to the target's mutable instance; with no live target the child is not added and
	 * no error is raised.
	 */
	public void addChild(SystemObject child) throws PersistenceException,
			AccessViolationException {
		SystemObject object = getObject();
		if (object != null && !object.isDestroyed()){
		  object = object.mutableInstance();
			object.addChild(child);
    }
	}

	public void removeChild(SystemObject child) throws PersistenceException,
			AccessViolationException {
		SystemObject object = getObject();
		if (object != null && !object.isDestroyed()){
		  object = object.mutableInstance();
      object.removeChild(child);
    }
	}

	/**
	 * Returns null both when the target is gone and when the target has no child of that name.
	 */
	public SystemObject findChild(String name) throws PersistenceException {
		SystemObject object = getObject();
		if (object != null && !object.isDestroyed())
			return object.findChild(name);
		else
			return null;
	}

	// Link target access
	public void setObject(SystemObject object) throws PersistenceException,
			AccessViolationException {
		objectReference.set(object);
		// Clearing the cache after the reference changes makes the next Operate or GetStream fetch
		// the new target instead of reusing the old one.
		curInstance = null;
	}

	public SystemObject getObject() throws PersistenceException {
		return objectReference.get();
	}

	/**
	 * A pictogram set on the link itself takes priority; the live target is asked only when none
	 * is set.
	 */
	public Pictogram getPictogram() throws PersistenceException {
		// First use pictogram that may be set on this proxy.
		Pictogram result = super.getPictogram();
		if (result != null)
			return result;
		// Otherwise use pictogram of the actual object.
		SystemObject object = getObject();
		if (object != null && !object.isDestroyed())
			return object.getPictogram();
		else
			return null;
	}

	// IMemento Support
	public void setMemento(Memento memento) {
		// The cast expects a memento produced by a HardLink's getMemento; any other Memento type
		// throws ClassCastException here. The reference is restored before the superclass state.
		MyMemento proxyMemento = (MyMemento) memento;
		proxyMemento.restore(this);
		// call superclass:
		super.setMemento(proxyMemento.memento);
	}

	public Memento getMemento() {
		// call superclass:
		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}

	// ----------------------- memento implementation
	private static class MyMemento implements Memento {
		private Memento memento; // Memento for superclass.

		/**
		 * Snapshot of the target reference taken when the memento is built; restore hands it back
		 * to the link's reference.
		 */
		private Memento objectReferenceMemento;

		private MyMemento(HardLink hardLink, Memento memento) {
			this.memento = memento;
			objectReferenceMemento = hardLink.objectReference.getMemento();
		}

		private void restore(HardLink hardLink) {
			hardLink.objectReference.setMemento(objectReferenceMemento);
		}
	}

}
