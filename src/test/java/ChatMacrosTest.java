/*
 * Drives the Macros tab through its own Swing controls, as a user would. Each test writes
 * macros.kmf, builds a ChatMacros tab that reads it, and inspects the rows of the tab's list, each
 * a String array of title then text. press clicks a button on the tab or on a row's popup menu,
 * while answer threads poll for the dialogs this opens, fill them and press a button on the event
 * thread. press joins those threads and checks the shared volatile error field, which any of them
 * sets when it fails. chooserSeen keeps the file chooser that was answered, so a test can check
 * its filter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/** The Macros tab driven as a user does: buttons, row menu, dialogs */
public class ChatMacrosTest
{
    /**
     * A relative path, resolved in the working directory; start writes it before the tab is built,
     * and the Save test reads it back.
     */
    private static final File Default = new File("macros.kmf");
    
    private ChatMacros tab;
    /**
     * Both fields are volatile because the answer threads and the event thread write them, and the
     * test thread reads them after join.
     */
    private volatile JFileChooser chooserSeen;
    private volatile String error;
    
    @Before
    public void clean()
    {
	// Clears the previous test's file so each test sees only the lines it writes; delete simply
	// returns false when the file is absent.
	Default.delete();
    }
    
    /** every component of the given type under c, in tree order **/
    static <T> List<T> all(Component c, Class<T> type)
    {
	// Depth-first and pre-order, with c itself first, so get(0) is the outermost match in tree
	// order.
	List<T> found = new ArrayList<T>();
	if (type.isInstance(c))
	    found.add(type.cast(c));
	if (c instanceof Container)
	    for (Component child : ((Container)c).getComponents())
		found.addAll(all(child, type));
	return found;
    }
    
    static void write(File f, String... lines) throws Exception
    {
	// Lines are joined with "\n" and written in the platform's default charset.
	FileWriter out = new FileWriter(f);
	for (String line : lines)
	    out.write(line + "\n");
	out.close();
    }
    
    private void start(String... lines) throws Exception
    {
	write(Default, lines);
	tab = new ChatMacros();
	tab.setParentFrame(null);
    }
    
    private String[] row(int i)
    {
	// Row i of the tab's first JList; index 0 holds the title and index 1 the macro text, as the
	// tests read them.
	return (String[])all(tab, JList.class).get(0).getModel().getElementAt(i);
    }
    
    private List<String> titles()
    {
	ListModel model = all(tab, JList.class).get(0).getModel();
	List<String> titles = new ArrayList<String>();
	for (int i = 0; i < model.getSize(); i++)
	    titles.add(((String[])model.getElementAt(i))[0]);
	return titles;
    }
    
    /** Answers the dialog titled title, once it shows: fills its
     *  text fields, or picks a file in its file chooser, then presses
     *  the button labelled button, or, with none, closes the dialog */
    private Thread answer(final String title, final String button,
			  final String... fields)
    {
	Thread t = new Thread() {
		public void run()
		{
		    // Up to 100 polls 100 ms apart, about ten seconds, before recording the missing dialog
		    // in error.
		    for (int tries = 0; tries < 100; tries++)
		    {
			for (Window w : Window.getWindows())
			    if (w instanceof JDialog && w.isShowing() &&
				title.equals(((JDialog)w).getTitle()))
			    {
				answer((JDialog)w);
				return;
			    }
			try { sleep(100); } catch (InterruptedException e) {}
		    }
		    error = "no dialog " + title;
		}
		
		void answer(final JDialog d)
		{
		    try {
			// JOptionPane resets its value when shown: let that pass
			sleep(300);
			// invokeAndWait runs the answering on the event thread. An exception thrown there,
			// such as too few text boxes, comes back wrapped and is caught below into error.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run()
				{
				    List<JFileChooser> fc = all(d, JFileChooser.class);
				    // A file chooser takes precedence: fields[0] becomes the selected file name,
				    // and approveSelection confirms it without any button lookup.
				    if (!fc.isEmpty())
				    {
					chooserSeen = fc.get(0);
					chooserSeen.setSelectedFile(new File(fields[0]));
					chooserSeen.approveSelection();
					return;
				    }
				    if (button == null)
				    {
					// Simulates the window's close box; deleteRemovesTheRowOnYes and
					// clearAsksWhenNotEmpty use this to check that closing changes nothing.
					d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
					return;
				    }
				    // Fields fill the text components in tree order; for Edit Macro, fields[0] is
				    // the title and fields[1] the text.
				    List<JTextComponent> boxes = all(d, JTextComponent.class);
				    for (int i = 0; i < fields.length; i++)
					boxes.get(i).setText(fields[i]);
				    for (AbstractButton b : all(d, AbstractButton.class))
					if (button.equals(b.getText()))
					{
					    b.doClick();
					    return;
					}
				    // Disposing the dialog lets the click that opened it return, so press can
				    // reach its join and report this error.
				    error = "no button " + button;
				    d.dispose();
				}
			    });
		    } catch (Exception e) { error = e.toString(); }
		}
	    };
	t.start();
	return t;
    }
    
    /** Presses the button labelled text, on the tab or, given a row,
     *  on that row's menu, and waits for the answers to its dialogs */
    private void press(Integer row, String text, Thread... answers)
	throws Exception
    {
	// A row's popup menu is built from that row's data and index; its items are AbstractButtons,
	// so one search covers both cases.
	Component on = row == null ? tab : tab.createPopupMenu(row(row), row);
	// If the click opens a modal dialog, it does not return until that dialog closes. This is why
	// the answer threads are started beforehand, as the arguments to press.
	for (AbstractButton b : all(on, AbstractButton.class))
	    if (text.equals(b.getText()))
		b.doClick();
	// join waits for each answerer to finish; any failure it met is left in error and caught by
	// the assertNull.
	for (Thread t : answers)
	    t.join();
	assertNull(error);
    }
    
    @Test
    public void startListsTheTitlesOfMacrosFile() throws Exception
    {
	// The comment line, the empty line and the whitespace-only line give no row; a tab separates
	// title from text, so "Greet\tHello all" becomes row 1.
	start("# comment", "", "Attack\t1d20+5", "   ", "Greet\tHello all");
	assertEquals(Arrays.asList("Attack", "Greet"), titles());
	assertEquals("Hello all", row(1)[1]);
    }
    
    @Test
    public void newAddsOnOkOnly() throws Exception
    {
	start();
	press(null, "New...", answer("Edit Macro", "Cancel", "Nope", "x"));
	assertEquals(0, titles().size());
	press(null, "New...", answer("Edit Macro", "OK", "Hit", "1d8+2"));
	assertEquals(Arrays.asList("Hit"), titles());
	assertEquals("1d8+2", row(0)[1]);
    }
    
    @Test
    public void editChangesTheRow() throws Exception
    {
	start("A\ta", "B\tb");
	press(1, "Edit...", answer("Edit Macro", "OK", "Bee", "2d6"));
	assertEquals(Arrays.asList("A", "Bee"), titles());
	assertEquals("2d6", row(1)[1]);
    }
    
    @Test
    public void deleteRemovesTheRowOnYes() throws Exception
    {
	start("A\ta", "B\tb");
	// closed, not answered: kept
	press(0, "Delete...", answer("Delete Macro", null));
	assertEquals(Arrays.asList("A", "B"), titles());
	press(0, "Delete...", answer("Delete Macro", "Yes"));
	assertEquals(Arrays.asList("B"), titles());
    }
    
    @Test
    public void loadAppendsOrReplaces() throws Exception
    {
	File other = new File("other.kmf");
	// "D" has no tab, so it loads with title D and empty text, which the last assertion checks.
	write(other, "# more", "C\tc", "D");
	start("A\ta");
	// the list is not empty: the file chooser, then Append / Replace
	press(null, "Load...", answer("Load Macro File", null, "other.kmf"),
	      answer("Load Behaviour", "Append"));
	assertEquals(Arrays.asList("A", "C", "D"), titles());
	assertTrue(chooserSeen.getFileFilter().accept(other));
	assertFalse(chooserSeen.getFileFilter().accept(new File("a.txt")));
	
	press(null, "Load...", answer("Load Macro File", null, "other.kmf"),
	      answer("Load Behaviour", "Replace"));
	assertEquals(Arrays.asList("C", "D"), titles());
	assertEquals("", row(1)[1]);
    }
    
    @Test
    public void saveWritesHeaderAndTabbedLines() throws Exception
    {
	start("Attack\t1d20", "TitleOnly");
	// Deleted after loading, so the file read below can only have been written by Save.
	Default.delete();
	press(null, "Save");
	List<String> lines = Files.readAllLines(Default.toPath());
	assertEquals("# kLoOge.Werks Chat Macro File", lines.get(0));
	// A row with empty text is still saved with its tab, as "TitleOnly\t"; every line before the
	// last two must be a "#" comment.
	assertEquals(Arrays.asList("Attack\t1d20", "TitleOnly\t"),
		     lines.subList(lines.size() - 2, lines.size()));
	for (String line : lines.subList(0, lines.size() - 2))
	    assertTrue(line.startsWith("#"));
    }
    
    @Test
    public void clearAsksWhenNotEmpty() throws Exception
    {
	start("A\ta");
	press(null, "Clear...", answer("Clear Macros", null));
	assertEquals(Arrays.asList("A"), titles());
	press(null, "Clear...", answer("Clear Macros", "Yes"));
	assertEquals(0, titles().size());
	// empty: cleared without asking
	press(null, "Clear...");
	assertEquals(0, titles().size());
    }
}
