/*
 * Runs the same plug-in in the DM's host program. Executing row 0 should log the dice sound, the
 * forwarded message, and then the copy sent to the players. WerksPlugIn should report the DM frame
 * and follow its Show DM rolls box.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.kLoOge.Werks.gui.TopLevel;

/** ChatMacros and WerksPlugIn in the DM's program, the "server" */
public class TopLevelTest
{
    @BeforeClass
    public static void start() throws Exception
    {
	ClientTopTest.startHost(TopLevel.class);
    }
    
    @Test
    public void executeForwardsAndSendsToThePlayers() throws Exception
    {
	JPanel frame = (JPanel)TopLevel.getInstance().getContentPane();
	// The DM's host logs each message it sends to the players with a "(to players) " prefix, after
	// the forwarded one.
	assertEquals("(sound) sounds/dice.wav\nI roll 1d20\n" +
		     "(to players) I roll 1d20\n",
		     ClientTopTest.execute(frame, 0));
    }
    
    @Test
    public void hostIsTheDmsProgram() throws Exception
    {
	assertFalse(WerksPlugIn.isClient());
	assertSame(TopLevel.getInstance(), WerksPlugIn.getAppFrame());
	// The first JCheckBox in the frame is the host's "Show DM rolls" box, so selecting it must
	// make showDmRolls return true.
	ChatMacrosTest.all(TopLevel.getInstance(), JCheckBox.class).get(0).
	    setSelected(true);
	assertTrue(WerksPlugIn.showDmRolls());
    }
}
