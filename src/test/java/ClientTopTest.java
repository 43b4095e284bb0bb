/*
 * Runs the player's host program with the ChatMacros plug-in, once for the whole class, and checks
 * the plug-in through that host. Executing a row should write to the host's chat log, map panels
 * added through WerksPlugIn should land in the host's tabs, and WerksPlugIn should report the
 * host's values. startHost and execute are also used by TopLevelTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.kLoOge.Werks.gui.ClientTop;

/** ChatMacros and WerksPlugIn in a player's program */
public class ClientTopTest
{
    /** starts the host given with ChatMacros and its macros.kmf **/
    static void startHost(Class host) throws Exception
    {
	File macros = new File("macros.kmf");
	ChatMacrosTest.write(macros, "Attack\tI roll 1d20", "Greet\tGood evening");
	// main is found and called by reflection. Its plug-in name argument is loaded only if its
	// getType returns 3, and becomes a campaign tab.
	host.getMethod("main", String[].class).
	    invoke(null, (Object)new String[] {"ChatMacros"});
	// macros.kmf is removed once main has returned, after the tab has read its two rows.
	macros.delete();
    }
    
    /** double-clicks row i of the Macros tab; returns the chat log **/
    static String execute(JPanel frame, int i)
    {
	// The first JTextArea found is taken as the chat log and the first JList as the Macros list.
	JTextArea log = ChatMacrosTest.all(frame, JTextArea.class).get(0);
	JList list = ChatMacrosTest.all(frame, JList.class).get(0);
	Rectangle r = list.getCellBounds(i, i);
	// The log is cleared first, so the returned text holds only what this one execution wrote.
	log.setText("");
	// A release with a click count of 2, one pixel inside row i's cell bounds, is what the list
	// reads as a double-click.
	list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED,
					  0, 0, r.x + 1, r.y + 1, 2, false));
	return log.getText();
    }
    
    @BeforeClass
    public static void start() throws Exception
    {
	startHost(ClientTop.class);
    }
    
    private JPanel frame()
    {
	return (JPanel)ClientTop.getInstance().getContentPane();
    }
    
    @Test
    public void executeSendsToTheDmWithDiceSound() throws Exception
    {
	// "1d20" matches the host's dice pattern, so the dice sound is logged before the message.
	// "Good evening" has no dice term, so only the message is logged.
	assertEquals("(sound) sounds/dice.wav\nI roll 1d20\n", execute(frame(), 0));
	assertEquals("Good evening\n", execute(frame(), 1));
    }
    
    @Test
    public void mapPanelsAreAddedConfiguredRemoved() throws Exception
    {
	final JPanel map = new JPanel();
	// Filled on the event thread and read after invokeAndWait returns.
	final String[] seen = new String[4];
	// a plug-in calls these from the event thread
	SwingUtilities.invokeAndWait(new Runnable() {
		public void run()
		{
		    try {
			WerksPlugIn.addMapPanel("Map", null, map, "a map");
			JTabbedPane tabs = (JTabbedPane)map.getParent();
			int i = tabs.indexOfComponent(map);
			seen[0] = tabs.getTitleAt(i);
			WerksPlugIn.configureMapPanel("Dungeon", null, map, "level 1");
			seen[1] = tabs.getTitleAt(i);
			seen[2] = tabs.getToolTipTextAt(i);
			WerksPlugIn.removeMapPanel(map);
			seen[3] = "" + tabs.indexOfComponent(map);
		    } catch (Exception e) { seen[0] = e.toString(); }
		}
	    });
	assertEquals(Arrays.asList("Map", "Dungeon", "level 1", "-1"),
		     Arrays.asList(seen));
    }
    
    @Test
    public void hostIsThePlayersProgram() throws Exception
    {
	assertTrue(WerksPlugIn.isClient());
	assertSame(ClientTop.getInstance(), WerksPlugIn.getAppFrame());
	assertEquals(DateFormat.getDateInstance().format(new Date()),
		     WerksPlugIn.getDate());
	assertFalse(WerksPlugIn.showDmRolls());
	Object[] out = new Object[3];
	// The host rolls no dice: out[0] is the text unchanged, and out[2] is TRUE because "d6" is a
	// dice term.
	WerksPlugIn.parseExpr(false, "hits d6", out);
	assertEquals("hits d6", out[0]);
	assertEquals(Boolean.TRUE, out[2]);
    }
}
