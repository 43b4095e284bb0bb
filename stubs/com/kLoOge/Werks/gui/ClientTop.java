// Stand-in for the kLoOge.Werks host (not the real program): a player's
// program. main loads the plug-ins named in its arguments.
package com.kLoOge.Werks.gui;

import java.awt.Color;

public class ClientTop
    extends WerksFrame
{
    private static ClientTop instance = null;
    
    public ClientTop()
    {
	super("kLoOge.Werks (player) - host stand-in");
    }
    
    public static void main(String [] args)
	throws Exception
    {
	instance = new ClientTop();
	start(instance, args);
    }
    
    public static ClientTop getInstance()
    {
	return instance;
    }
    
    /** a player's chat message, sent to the DM **/
    public void sendChatMsg(boolean show, Color c, String s, boolean inst)
    {
	if (show)
	    log(s);
    }
    
    public void playSound(boolean play, boolean local, String name)
    {
	log("(sound) " + name);
    }
}
