/*
 * Drives whole request cycles against a Window through the CommandManager kept in a dummy HTTP
 * session. Each test adds components to the main window, calls serve with the parameters a browser
 * would post, and checks both the component state and the returned page. The session keeps one
 * Application across calls, so page positions, selections, open dialog windows and pending
 * operations carry over from one serve to the next. Helper searches find buttons by caption inside
 * a window, and open windows by caption among the application's windows.
 */
package at.jku.fim.welearn.widgets.ui;

import static at.jku.fim.welearn.widgets.util.CommandManagerTest.html;
import static at.jku.fim.welearn.widgets.util.CommandManagerTest.id;
import static at.jku.fim.welearn.widgets.util.CommandManagerTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.objects.file.util.DeleteFilesOperation;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.DummyHttpSession;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.Test;

/**
 * Tables, trees, forms, message dialogs and operations driven by request parameters through the
 * CommandManager, as a system object with a widget interface runs them.
 */
public class FieldsAndDialogsTest {

	/**
	 * The object every request is addressed to; its oid goes into the reference factory.
	 */
	private static final SystemObject OBJECT = new SystemObject() {
	};

	/**
	 * Shared by every serve call in a test, so the CommandManager and its application persist
	 * between requests.
	 */
	private final DummyHttpSession session = new DummyHttpSession();

	private final Window main = new Window("Main");

	/**
	 * Serves one request with the given names and values (a String or String[]) to the main window
	 * or the window named by "wWin", and returns the page.
	 */
	private String serve(Object[] parameters) {
		// Pairs of name and value: even indices hold names, odd ones values.
		Map values = new HashMap();
		for (int i = 0; i < parameters.length; i += 2) {
			values.put(parameters[i], parameters[i + 1]);
		}
		Operate operate = request(session, new InetReferenceFactory(URI.create("http://localhost/welearn/welearn"), OBJECT.getOid(), 1) {
			{
				addParameter("krnlcmd", "operate");
			}
		}, values);
		CommandManager manager = CommandManager.fromSession(session);
		Application application = manager.getApplication(operate, OBJECT);
		// Only the first request finds no main window; later requests reuse the same main.
		if (application.getMainWindow() == null) {
			application.setMainWindow(main);
		}
		manager.handle(operate, OBJECT);
		return html(operate.getOutput());
	}

	private static Button button(Window window, String caption) {
		// Breadth-first search from the window through every ComponentContainer, returning the
		// first button with that caption or null.
		List todo = new ArrayList(Collections.singleton(window));
		while (!todo.isEmpty()) {
			Object c = todo.remove(0);
			if (c instanceof Button && caption.equals(((Button) c).getCaption())) {
				return (Button) c;
			}
			if (c instanceof ComponentContainer) {
				for (Iterator i = ((ComponentContainer) c).getComponentIterator(); i.hasNext();) {
					todo.add(i.next());
				}
			}
		}
		return null;
	}

	private Window newWindow(String caption) {
		// Returns the first window with that caption, in the order getWindows yields them, or
		// null.
		for (Iterator i = main.getApplication().getWindows().iterator(); i.hasNext();) {
			Window w = (Window) i.next();
			if (caption.equals(w.getCaption())) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void aTableTurnsPagesSortsAndKeepsTheSelectionOfOtherPages() {
		Table table = new Table("Files");
		table.addContainerProperty("name", String.class, null, "Name", null, "b");
		for (int i = 1; i <= 25; i++) {
			// Ids 1 to 25, with names file101 to file125.
			table.addItem(new Object[] { "file" + (100 + i) }, new Integer(i));
		}
		final List opened = new ArrayList();
		Button open = new Button("Open", new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				opened.add(event.getButton());
			}
		});
		table.addContainerProperty("open", Component.class, null);
		OrderedLayout cell = new OrderedLayout();
		cell.addComponent(open);
		table.getContainerProperty(new Integer(1), "open").setValue(cell);
		// Ten rows per page gives pages starting at 0, 10 and 20.
		table.setPageLength(10);
		table.setSelectable(true);
		table.setMultiSelect(true);
		main.addComponent(table);
		String id = id(table);
		String page = serve(new Object[0]);
		// The first page shows only file101 to file110 and offers the pagen action.
		assertTrue(page, page.contains("'pagen')") && page.contains("file110") && !page.contains("file111"));
		// a button in a layout in a cell gets its click through the table
		serve(new Object[] { id, "true", id(open), "true" });
		assertEquals(Collections.singletonList(open), opened);

		// Items 2 and 3 are checked on page one while pagen moves to index 10.
		page = serve(new Object[] { id, "true", id + "_value", new String[] { table.getKeyForId(new Integer(2)),
				table.getKeyForId(new Integer(3)) }, id + "_action", "pagen" });
		assertEquals(10, table.getCurrentPageFirstItemIndex());
		assertTrue(page, page.contains("file111") && !page.contains("file110"));
		// Checking 12 on page two adds it, since the selection made on page one is kept.
		serve(new Object[] { id, "true", id + "_value", table.getKeyForId(new Integer(12)) });
		assertEquals(new HashSet(Arrays.asList(new Integer[] { new Integer(2), new Integer(3), new Integer(12) })), table.getValue());

		// unchecking on this page leaves the other page's selection; sorting starts at the first page
		page = serve(new Object[] { id, "true", id + "_action", "sortby:name:dsc" });
		// No _value was sent for page two, so 12 is unchecked while 2 and 3 remain.
		assertEquals(new HashSet(Arrays.asList(new Integer[] { new Integer(2), new Integer(3) })), table.getValue());
		assertEquals(SortingOrder.DESCENDING, table.getSortOrder());
		assertEquals(0, table.getCurrentPageFirstItemIndex());
		assertEquals(new Integer(25), table.getItemIds().iterator().next());
		// After a descending sort, the column link offers the next state, none.
		assertTrue(page, page.contains("file125") && page.contains("sortby:name:none"));

		serve(new Object[] { id, "true", id + "_action", "pagel" });
		// pagel jumps to the last page, which starts at index 20 of 25 items.
		assertEquals(20, table.getCurrentPageFirstItemIndex());
		// Both page selectors are sent; the resulting index 10 shows that the bottom one was
		// applied.
		serve(new Object[] { id, "true", id + "_action", "pagego", id + "pageselection_top", "20", id + "pageselection_bottom", "10" });
		assertEquals(10, table.getCurrentPageFirstItemIndex());
	}

	@Test
	public void aTreeExpandsCollapsesAndSelects() {
		final Tree tree = new Tree("Menu");
		tree.addItem("docs");
		tree.addItem("report");
		tree.setParent("report", "docs");
		tree.setChildrenAllowed("report", false);
		final List changes = new ArrayList();
		tree.addListener(new Property.ValueChangeListener() {
			public void valueChange(Property.ValueChangeEvent event) {
				changes.add(event.getProperty().getValue());
			}
		});
		main.addComponent(tree);
		String id = id(tree);
		// docs starts collapsed, so its child is not rendered.
		assertFalse(serve(new Object[0]).contains("report"));

		// Actions carry the tree's key for the item, not the item id.
		String page = serve(new Object[] { id, "true", id + "_action", "expand-" + tree.getKeyForId("docs") });
		assertTrue(tree.isExpanded("docs"));
		assertTrue(page, page.contains("report") && page.contains("collapse-" + tree.getKeyForId("docs")));
		serve(new Object[] { id, "true", id + "_action", "select-" + tree.getKeyForId("report") });
		assertEquals("report", tree.getValue());
		// Selecting fires exactly one value change.
		assertEquals(Collections.singletonList("report"), changes);
		serve(new Object[] { id, "true", id + "_action", "collapse-" + tree.getKeyForId("docs") });
		assertFalse(tree.isExpanded("docs"));
	}

	@Test
	public void aFormCommitsNothingWhileOneFieldIsInvalid() {
		ObjectProperty name = new ObjectProperty("notes", String.class);
		ObjectProperty size = new ObjectProperty(new Integer(3), Integer.class);
		final Form form = new Form(new OrderedLayout());
		form.addItemProperty("name", name);
		form.addItemProperty("size", size);
		// Names longer than eight characters fail with "Too long"; both fields are buffered, so
		// nothing reaches the properties before commit.
		form.getField("name").addValidator(new StringValidator(1, 8, false, "Too long"));
		form.getField("name").setWriteThrough(false);
		form.getField("size").setWriteThrough(false);
		final List errors = new ArrayList();
		Button save = new Button("Save", new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				try {
					form.commit();
				} catch (Validator.InvalidValueException e) {
					errors.add(e.getMessage());
				}
			}
		});
		// The dependency makes the form's fields take their values before the click handler
		// commits.
		save.dependsOn(form);
		main.addComponent(form);
		main.addComponent(save);
		serve(new Object[0]);

		// The 12-character name fails, so commit writes neither property, not even the valid size
		// 7, and the page shows the message.
		String page = serve(new Object[] { id(form.getField("name")), "far too long", id(form.getField("size")), "7", id(save), "true" });
		assertEquals(Collections.singletonList("Too long"), errors);
		assertEquals("notes", name.getValue());
		assertEquals(new Integer(3), size.getValue());
		assertTrue(page, page.contains("Too long"));

		// With a valid name, the same click commits both values and adds no error.
		serve(new Object[] { id(form.getField("name")), "diary", id(form.getField("size")), "7", id(save), "true" });
		assertEquals(1, errors.size());
		assertEquals("diary", name.getValue());
		assertEquals(new Integer(7), size.getValue());
	}

	@Test
	public void aMessageDialogAnswersItsCaller() {
		final List answers = new ArrayList();
		main.addComponent(new Button("Ask", new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// The dialog reports the answer by calling the method named "answered" on the
				// given object.
				new MessageDialog(main, "Remove?", "Remove\tthe entry?", 3, 20).open(new Object() {
					public void answered(Dialog.DialogEvent answer) {
						answers.add(answer.getReturnValue());
					}
				}, "answered");
			}
		}));
		serve(new Object[0]);
		String page = serve(new Object[] { id(button(main, "Ask")), "true" });
		Window dialog = newWindow("Remove?");
		// The click is answered with a page that opens the dialog as its own window, addressed by
		// wWin.
		assertTrue(page, page.contains("openWindow(") && page.contains("wWin=" + dialog.getName()));
		page = serve(new Object[] { "wWin", dialog.getName() });
		// This dialog offers Yes but no Cancel button.
		assertTrue(page, page.contains("the entry?") && button(dialog, "Yes") != null && button(dialog, "Cancel") == null);

		// Answering No delivers MessageDialog.NO once, removes the window from the application and
		// closes it in the browser.
		page = serve(new Object[] { "wWin", dialog.getName(), id(button(dialog, "No")), "true" });
		assertEquals(Collections.singletonList(MessageDialog.NO), answers);
		assertNull(main.getApplication().getWindow(dialog.getName()));
		assertTrue(page, page.contains("window.close()"));
	}

	@Test
	public void aChartIsServedAsImageAndZoomsOnRequest() {
		DefaultPieDataset data = new DefaultPieDataset();
		data.setValue("logins", 3);
		Chart chart = new Chart("Logins", ChartFactory.createPieChart("Logins", data, false, true, false));
		final List sizes = new ArrayList();
		chart.addListener(new Chart.SizeChangedListener() {
			public void sizeChangedInforming(Chart.SizeChangedEvent event) {
				sizes.add(event.isWidthChanged() + " " + event.isHeightChanged() + " " + event.getNewWidth() + "x" + event.getNewHeigth());
			}
		});
		main.addComponent(chart);
		String page = serve(new Object[0]);
		// The chart is rendered as a PNG reference built from its id, together with an image map.
		assertTrue(page, page.contains("APP/1/chart" + chart.getID().toStringForm() + "_1.png") && page.contains("<map"));
		// The larger_x action changes only the width, giving one event with size 625x300.
		serve(new Object[] { id(chart) + ComponentConstants.MONIKER_ACTION, "larger_x" });
		assertEquals(Collections.singletonList("true false 625x300"), sizes);
	}

	@Test
	public void anOperationAsksForEachDirectoryAndReportsWhatItDid() throws Exception {
		final File dir = File.createTempFile("delete", "");
		// The temp file is deleted so that its unique name can be created as a directory below.
		dir.delete();
		final File first = new File(dir, "first");
		final File second = new File(dir, "second");
		final File plain = new File(dir, "plain.txt");
		first.mkdirs();
		second.mkdirs();
		new FileWriter(new File(first, "a.txt")).close();
		new FileWriter(plain).close();
		final List results = new ArrayList();
		main.addComponent(new Button("Delete", new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// Two directories, first holding a file and second empty, and one plain file are
				// handed to the operation.
				Operation operation = new DeleteFilesOperation(main, Arrays.asList(new File[] { plain, second, first }), dir, "dir");
				operation.addListener(new Operation.Listener() {
					public void completed(Operation.Result result) {
						results.add(result.getValue());
					}

					public void cancelled(Operation.Result result) {
					}

					public void error(Operation.Result result) {
						results.add(result.getMessage());
					}
				});
				operation.start();
			}
		}));
		serve(new Object[0]);
		serve(new Object[] { id(button(main, "Delete")), "true" });
		Window dialog = newWindow("Delete directory?");
		// The first question is about the directory first.
		assertTrue(serve(new Object[] { "wWin", dialog.getName() }).contains("first"));

		// the answer deletes the directory; the popup shows the question about the next one
		String page = serve(new Object[] { "wWin", dialog.getName(), id(button(dialog, "Yes")), "true" });
		assertFalse(first.exists());
		Window next = newWindow("Delete directory?");
		// A new dialog window asks about second, and the returned page carries its name in the
		// wWin field.
		assertTrue(page, next != dialog && page.contains("wWin\" value=\"" + next.getName() + "\"") && page.contains("second"));
		// No result is reported while questions remain.
		assertTrue(results.isEmpty());

		serve(new Object[] { "wWin", next.getName(), id(button(next, "No")), "true" });
		// Declining second ends the operation: completed reports the value 3 once, second remains,
		// and the plain file is gone without a question.
		assertEquals(Collections.singletonList(new Integer(3)), results);
		assertTrue(second.exists());
		assertFalse(plain.exists());
		// Removes what the operation left, since the directory cannot be deleted while second is
		// still in it.
		second.delete();
		dir.delete();
	}
}
