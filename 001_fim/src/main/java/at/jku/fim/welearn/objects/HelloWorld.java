/*
 * Shows a configurable message in one of four colors and lets users edit both through a dialog
 * built from elements or through a form-based properties dialog. Operate reloads persisted state
 * and renders the text in a font picked from the stored color code. Execute returns the message
 * followed by one line for each parameter. Edits from either dialog go through setMessage and
 * setColor, each of which locks the object inside its own transaction. The memento copies message
 * and color next to the superclass state.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.DialogElemGroup;
import at.jku.fim.welearn.system.object.dialog.DlgRadioButton;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.system.object.dialog.TextConstraint;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Form;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A simple SystemObject that displays a message in a chosen color.
 * 
 */
public class HelloWorld extends SystemObject {
  static final long serialVersionUID = -4115504853917177600L;

  private static final Logger logger = Logger.getLogger(HelloWorld.class);

  /**
   * Ids of the dialog and its elements. addDialog creates elements under these ids and
   * exchangeProperties looks them up again, so both methods must use the same values.
   */
  private static final String DIALOG = "hwdlg";
  private static final String DLGMSG = "hwmsg";
  private static final String DLGGRP = "hwgrp";
  private static final String DLGCOL = "hwcol";

  private String message = "Hello, world!";

  // Colors are stored as String codes.
  private static final String BLACK = "0";
  private static final String RED = "1";
  private static final String BLUE = "2";
  private static final String GREEN = "3";

  private String color = BLACK; // black

  public HelloWorld() {
      // empty constructor to allow default object creation
  }

  public void doCommand(Capabilities capabilities) {
      // call base class
      super.doCommand(capabilities);
      // Adds operate, execute and property changes on top of the capabilities set by the base
      // class.
      capabilities.setOperable(true);
      capabilities.setExecutable(true);
      capabilities.setChgProperties(true);
  }

  public void doCommand(Operate operate)
          throws AccessViolationException, PersistenceException {
      // to ensure that the last changes are visible

      PersistenceManager pm = PersistenceManager.instance();
      // The refresh comes before any field is read, so changes committed elsewhere appear in this
      // output.
      pm.refresh(this);
      Font font = new Font();

		// Any code not listed here falls back to black, so an unexpected stored value still
		// renders.
		if (color.equals(BLACK))
			font.setColor(Color.BLACK);
		else if (color.equals(RED))
			font.setColor(Color.RED);
		else if (color.equals(BLUE))
			font.setColor(Color.BLUE);
		else if (color.equals(GREEN))
			font.setColor(Color.GREEN);
		else
			font.setColor(Color.BLACK);

		SingleOutput output = new SingleOutput(this);
		output.addElement(new Text(message, font));
		operate.setOutput(output);
  }

  public void doCommand(Execute execute) {
      // Example: message "Hello, world!" with parameters "a" and an Integer 5 gives "Hello,
      // world!\nparam(0): a\nparam(1): (not a String object)\n".
      String result = message + "\n";
      // now test the parameters
      Collection parms = execute.getParameters();
      if (parms != null) {
          Iterator iter = parms.iterator();
          String par;
          int index = 0;
          while (iter.hasNext()) {
              par = "param(" + index + "): ";
              
              try {
                  // next() runs before the cast fails, so a non-String element is still consumed
                  // and the index still advances.
                  par += (String)iter.next();
              }
              catch (ClassCastException e) {
                  par += "(not a String object)";
              }
              
              result += par + "\n";
              index++;
          }
      }
      execute.setResult(new String(result));
  }

  public void doCommand(ChangeProperties chgProps)
		throws PersistenceException, AccessViolationException {
		// Superclass handling runs first. The init event builds the dialog from the current
		// values, and the apply event writes the submitted values back.
		super.doCommand(chgProps);

		if (chgProps.isInit()) {
			// Init-Event
			addDialog(chgProps);
		} else if (chgProps.isApplied()) {
			// Set-Event
			exchangeProperties(chgProps);
		}
	}

  // --- property chooser methods:
  public void addObjectProperties(PropertiesDialog dialog)
		throws PersistenceException, AccessViolationException {
		super.addObjectProperties(dialog);
		// These names refer to bean properties, so they must match the getColor/setColor and
		// getMessage/setMessage pairs.
		Form form = dialog.createBeanPropertySet(new String[] { "color",
				"message" });

		// The stored codes are the option values; the second array holds the labels shown for
		// them.
		form.replaceWithSelect("color", new Object[] { BLACK, RED, BLUE, GREEN },
				new Object[] { "schwarz", "rot", "blau", "gruen" });

		// use Form API to add some validators
		form.getField("message").addValidator(
				new StringValidator(1, 15, false, null));
		dialog.addProperties("HelloWorld Properties", form);
  }

  private void addDialog(ChangeProperties chgProps) {
      SingleDialog dialog = new SingleDialog(DIALOG,
              "Eigenschaften von HelloWorld");

      // message property
		EditLine editLine = new EditLine(DLGMSG, "Text:", this.message);
		editLine.addConstraint(new TextConstraint(15));
		dialog.addElement(editLine);

		// color group property
		DialogElemGroup group = new DialogElemGroup(DLGGRP, "Farbe:");
		group.setBorder(true);

		// Each button starts checked only when its code equals the current color.
		group.addElement(new DlgRadioButton(BLACK, "schwarz", DLGCOL, BLACK,
				this.color.equals(BLACK)));
		group.addElement(new DlgRadioButton(RED, "rot", DLGCOL, RED,
				this.color.equals(RED)));
		group.addElement(new DlgRadioButton(BLUE, "blau", DLGCOL, BLUE,
				this.color.equals(BLUE)));
		group.addElement(new DlgRadioButton(GREEN, "gr\u00fcn", DLGCOL, GREEN,
				this.color.equals(GREEN)));
		dialog.addElement(group);

		chgProps.addDialog(dialog);
	}

	private void exchangeProperties(ChangeProperties chgProps)
		throws PersistenceException, AccessViolationException {
		// Message and color are saved in separate transactions by their setters. If no color
		// button is checked, the stored color stays unchanged.
		SingleDialog dialog = chgProps.findDialog(DIALOG);
		this.setMessage(((EditLine) (dialog.findDialogElement(DLGMSG)))
				.getText());

		if (((DlgRadioButton) (dialog.findDialogElement(BLACK))).isChecked())
			this.setColor(BLACK);
		else if (((DlgRadioButton) (dialog.findDialogElement(RED))).isChecked())
			this.setColor(RED);
		else if (((DlgRadioButton) (dialog.findDialogElement(BLUE))).isChecked())
			this.setColor(BLUE);
		else if (((DlgRadioButton) (dialog.findDialogElement(GREEN))).isChecked())
			this.setColor(GREEN);
	}
  
	public String getMessage() {
      return (this.message);
  }

  public void setMessage(String message) throws PersistenceException, AccessViolationException {
      // lock this object within a transaction before changing it
      PersistenceManager pm = PersistenceManager.instance();

      // success becomes true only after the assignment, so endTransaction receives false whenever
      // lock throws.
      pm.beginTransaction();

      boolean success = false;

      try {
          pm.lock(this);
          this.message = message;
          success = true;
      } finally {
          pm.endTransaction(success);
      }
  }

  public String getColor() {
		return (this.color);
	}

	public void setColor(String color) throws PersistenceException,
			AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		// Follows the same lock-then-assign pattern as setMessage, with its own transaction.
		pm.beginTransaction();
		boolean success = false;
		try {
			pm.lock(this);
			this.color = color;
			success = true;
		} finally {
			pm.endTransaction(success);
		}
	}
	
  public void setMemento(Memento memento) {
    // The cast expects a memento made by this class's getMemento. Own fields are restored before
    // the superclass state.
    MyMemento mmt = (MyMemento)memento;
    mmt.restore(this);

    // call super class
    super.setMemento(mmt.memento);
  }

  public Memento getMemento() {
    // call super class
    Memento memento = super.getMemento();
    return new MyMemento(this, memento);
  }

  public String toString() {
    String result = super.toString();
    result += " message=\"" + this.message + "\"";
    return (result);
  }

  /**
   * Simple memento implementation.
   */
  private static class MyMemento implements Memento {
    private Memento memento; // Memento for super class.
    /**
     * Holds copies of the string references; Strings are immutable, so later edits to the object
     * leave the snapshot unchanged.
     */
    private String message;
    private String color;
    
    private MyMemento(HelloWorld helloWorld, Memento memento) {
        this.memento = memento;
        this.message = helloWorld.message;
        this.color = helloWorld.color;
    }
    
    private void restore(HelloWorld helloWorld) {
        helloWorld.message = this.message;
        helloWorld.color = this.color;
    }
  }

}
