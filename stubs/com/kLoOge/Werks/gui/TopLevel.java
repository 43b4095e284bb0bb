// Stand-in for the kLoOge.Werks host (not the real program): the DM's
// program, the "server". main loads the plug-ins named in its arguments.
package com.kLoOge.Werks.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;

public class TopLevel
    extends WerksFrame
{
    private static TopLevel instance = null;
    
    private JCheckBox dmRolls = new JCheckBox("Show DM rolls");
    
    public TopLevel()
    {
	super("kLoOge.Werks (DM) - host stand-in");
	getContentPane().add(dmRolls, BorderLayout.NORTH);
    }
    
    public static void main(String [] args)
	throws Exception
    {
	instance = new TopLevel();
	start(instance, args);
    }
    
    public static TopLevel getInstance()
    {
	return instance;
    }
    
    public void forwardChatMsg(boolean show, Color c, String s,
			       boolean inst, boolean forward1of2)
    {
	if (show)
	    log(s);
    }
    
    /** a message the DM sends to the players **/
    public void masterChatMsg(boolean show, Color c, String s, boolean inst)
    {
	log("(to players) " + s);
    }
    
    public void playSound(boolean play, String name)
    {
	log("(sound) " + name);
    }
    
    public boolean showDmRolls()
    {
	return dmRolls.isSelected();
    }
}
