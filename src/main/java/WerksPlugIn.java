/*
 * Connects plug-in code to the host application through reflection, so nothing here refers to host
 * types at compile time. A static initializer runs once when the class loads. It looks up a client
 * class and a server class by name and takes a singleton from the client's getInstance, falling
 * back to the server's. It then caches the Method objects for whichever side was chosen. Each
 * public wrapper checks the initialized flag and invokes its cached method on the stored instance,
 * adjusting the argument list where client and server signatures differ.
 */
import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JFrame;

public class WerksPlugIn
{
    /**
     * Stays false when neither host class is found, and then every public method throws.
     */
    private static boolean initialized = false;
    /**
     * True when the client's getInstance returned an object; it decides which argument list
     * playSound and sendChatMessage build.
     */
    private static boolean isClient;
    
    // class references
    private static Class clientClass = null;
    private static Class serverClass = null;

    // Singleton instance
    private static Object instance = null;
    
    // Reflected methods
    private static Method addMapPanelMethod = null;
    private static Method configureMapPanelMethod = null;
    /**
     * Looked up only in the server branch, so it stays null on a client.
     */
    private static Method masterChatMethod = null;
    /**
     * Server only; showDmRolls returns false while this is null.
     */
    private static Method showDmRollsMethod = null;
    private static Method removeMapPanelMethod = null;
    /**
     * Resolves to forwardChatMsg with five parameters on the server, or sendChatMsg with four on
     * the client.
     */
    private static Method sendChatMethod = null;
    private static Method playSoundMethod = null;
    private static Method parseExprMethod = null;
    private static Method parseExprWithFlagMethod = null;
    private static Method getDateMethod = null;

    static
    {
	    // is it the server or the client?
	    // check the client first

	    try
	    {
		clientClass = 
		    Class.forName("com.kLoOge.Werks.gui.ClientTop");
	    }
	    catch (ClassNotFoundException x) {}
	    
	    try
	    {
		serverClass = 
		    Class.forName("com.kLoOge.Werks.gui.TopLevel");
	    }
	    catch (ClassNotFoundException x) {}
	    
	    // Get the reference to the singleton instance
	    if (clientClass != null || serverClass != null)
	    {
		try
		{
		    // The client is tried first, so when both classes exist and the client yields an
		    // instance, the process runs in client mode.
		    if (clientClass != null)
		    {
			instance =
			    clientClass.getMethod("getInstance",
						  (Class[])null).
			    invoke(null, (Object[])null);
		    }
		}
		catch (Exception e)
		{
		    System.out.println("1.Could not load expected classes: " + e);
		}
		
		// no client instance yet, maybe server is running
		if (instance == null)
		{
		    // Reached when there is no client class, or its getInstance returned null or threw.
		    try
		    {
			// use generic java object to hold instance reference
			instance =
			    serverClass.getMethod("getInstance",
						  (Class[])null).
			    invoke(null, (Object[])null);
		    }
		    catch (Exception e)
		    {
			System.out.println("2.Could not load expected classes: " + e);
		    }
		    
		    // Save references to generic methods (server)
		    try
		    {
			// Each server lookup has its own try, so one missing method leaves the others usable.
			// The numbered message shows which lookup failed.
			sendChatMethod =
			    serverClass.
			    getMethod("forwardChatMsg",
				      new Class[]
				      // show, c, s, inst, foward1of2
				      {Boolean.TYPE, Color.class,  String.class,
					   Boolean.TYPE, Boolean.TYPE});
		    } 
		    catch (Exception e)
		    {
			System.out.println("3.Could not load expected classes: " + e);
		    }
		    try
		    {
			playSoundMethod =
			    serverClass.getMethod("playSound",
						  new Class[]
						  // play, name
						  {Boolean.TYPE,
							   String.class});
		    }
		    catch (Exception e)
		    {
			System.out.println("4.Could not load expected classes: " + e);
		    }
		    try
		    {
			masterChatMethod =
			    serverClass.getMethod("masterChatMsg",
						  new Class[]
						  // show, c, s, inst
						  {Boolean.TYPE, Color.class, String.class,
						       Boolean.TYPE});
		    }
		    catch (Exception e)
		    {
			System.out.println("5.Could not load expected classes: " + e);
		    }
		    try
		    {
			showDmRollsMethod =
			serverClass.getMethod("showDmRolls",
					      (Class[])null);
		    }
		    catch (Exception e)
		    {
			System.out.println("6.Could not load expected classes: " + e);
		    }

		    try
		    {
			addMapPanelMethod =
			    serverClass.getMethod("addMapPanel",
						  new Class[]
						  // name, icon, panel, tip
						  {String.class,
						       Icon.class,
						       Component.class,
						       String.class});
		    }
		    catch (Exception e)
		    {
			System.out.println("7.Could not load expected classes: " + e);
		    }
		    
		    try
		    {
			removeMapPanelMethod =
			    serverClass.getMethod("removeMapPanel",
						  new Class[]
						  // panel
						  {Component.class});
		    }
		    catch (Exception e)
		    {
			System.out.println("8.Could not load expected classes: " + e);
		    }
		    
		    try
		    {
			configureMapPanelMethod =
			    serverClass.getMethod("configureMapPanel",
						  new Class[]  // name, icon,panel, tip
						  {String.class,
						       Icon.class,
						       Component.class,
						       String.class});
		    }
		    catch (Exception e)
		    {
			System.out.println("9.Could not load expected classes: " + e);
		    }
		    
		    // Parse an expression
		    try
		    {
			parseExprMethod =
			    serverClass.getMethod("parseExpr",
						  new Class[]
						  {String.class,
						       Object[].class});
		    }
		    catch (Exception e)
		    {
			System.out.println("10.Could not load expected classes: " + e);
		    }
		    
		    try
		    {
			parseExprWithFlagMethod =
			    serverClass.getMethod("parseExpr",
						  new Class[]
						  {Boolean.TYPE,
						       String.class,
						       Object[].class});
		    }
		    catch (Exception e)
		    {
			System.out.println("11.Could not load expected classes: " + e);
		    }
		    

		    // DM get the current campaign calendar date
		    try
		    {
			getDateMethod =
			    serverClass.getMethod("getDate", (Class[])null);
		    }
		    catch (Exception e)
		    {
			System.out.println("12.Could not load expected classes: " + e);
		    }

		    // Server mode is chosen whenever no client instance exists, whether or not a server
		    // instance was obtained.
		    isClient = false;
		}
		else // (instance != null)
		{
		    isClient = true;
		    
		    // The client lookups share one try: the first missing method skips the rest, and the
		    // later Method fields stay null.
		    try
		    {    
			// Save references to generic methods (client)
			sendChatMethod =
			    clientClass.getMethod("sendChatMsg",
						  new Class[]
						  // show, c, string, inst
						  {Boolean.TYPE, Color.class,
						      String.class,
						      Boolean.TYPE});
			playSoundMethod =
			    clientClass.getMethod("playSound",
						  new Class[]
						  // play, local, name
						  {Boolean.TYPE,
						       Boolean.TYPE,
						       String.class});
			addMapPanelMethod =
			    clientClass.getMethod("addMapPanel",
						  new Class[]
						  // name, icon, panel, tip
						  {String.class,
						       Icon.class,
						       Component.class,
						       String.class});
			removeMapPanelMethod =
			    clientClass.getMethod("removeMapPanel",
						  new Class[]
						  // panel
						  {Component.class});
			
			configureMapPanelMethod =
			    clientClass.getMethod("configureMapPanel",
						  new Class[] // name,icon,panel,tip
						  {String.class, Icon.class,
						       Component.class,
						       String.class});
			// Parse an expression
			parseExprMethod =
			    clientClass.getMethod("parseExpr",
						  new Class[]
						  {String.class,
						       Object[].class});
			
			parseExprWithFlagMethod =
			    clientClass.getMethod("parseExpr",
						  new Class[]
						  {Boolean.TYPE,
						       String.class,
						       Object[].class});
			
			// What is the current calendar date
			getDateMethod =
			    clientClass.getMethod("getDate",
						  (Class[])null);

		    }
		    catch (Exception e)
		    {
			System.out.println("Could not load expected classes: " + e);
		    }
		}		    
		// Set once either host class was found, however many of the lookups succeeded.
		initialized = true;	    
	    }
    }

    static public boolean isClient() throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	
	return (isClient);
    }
    
    static public boolean showDmRolls() throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	Boolean result;
	
	if (instance == null || showDmRollsMethod == null)
	    return false;	
	result = (Boolean) showDmRollsMethod.invoke(instance, (Object[])null);
	return result.booleanValue();
    }
    
    /**
     * The singleton is cast to JFrame, so a host instance of another type raises
     * ClassCastException here.
     */
    static public JFrame getAppFrame() throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");

	if (instance != null)
	    return ((JFrame)instance);
	return null;
    }
    
    static public void addMapPanel(String name, Icon icon,
			    Component panel, String tip)
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");

	// Does nothing without an instance or a resolved method. An exception thrown by the host
	// method reaches the caller wrapped in InvocationTargetException.
	if (instance == null || addMapPanelMethod == null)
	    return;
	
	addMapPanelMethod.invoke(instance, new Object[]
	    {name, icon, panel, tip});
    }

    static public void removeMapPanel(Component panel)
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");

	if (instance == null || removeMapPanelMethod == null)
	    return;

	removeMapPanelMethod.invoke(instance, new Object[]
	    {panel});
    }

    static public void configureMapPanel(String name, Icon icon,
			    Component panel, String tip)
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");

	if (instance == null || configureMapPanelMethod == null)
	    return;

	configureMapPanelMethod.invoke(instance, new Object[]
	    {name, icon, panel, tip});
    }
    
    // Play sound
    static public void playSound(boolean toAll, boolean  local, String file)
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	// The client's playSound takes an extra local flag and the server's does not, so local is
	// dropped in server mode. For example, the dice call (true, true, file) becomes (true, file)
	// on a server.
	if (isClient)
	{
	    playSoundMethod.invoke(instance, new Object[]
		{new Boolean(toAll), new Boolean(local), file});
	}
	else
	{
	    playSoundMethod.invoke(instance, new Object[]
		{new Boolean(toAll), file});
	}
    }

    
    // Send a chat message to either server, players, or clients
    static public void sendChatMessage
	(boolean display, Color color, String message,
	 boolean forwardFromServer,
	 boolean forwardFromPlayer)
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	
	// The client method has no forwardFromPlayer parameter, so that flag takes effect only in
	// server mode.
	if (isClient)
	{
	    sendChatMethod.invoke(instance,
			new Object[]
			{new Boolean(display), color, message,
			     new Boolean(forwardFromServer)});
	}
	else
	{
	    sendChatMethod.invoke(instance,
			new Object[]
			{new Boolean(display), color, message,
			     new Boolean(forwardFromServer),
			     new Boolean(forwardFromPlayer)});
	}
    }
    
    // Allow the server to send a message just to clients
    static public void masterChatMessage(boolean display,
				   Color color,
				   String message,
				   boolean forward)
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	
	// masterChatMethod is looked up only on the server side.
	masterChatMethod.invoke(instance, new Object[]
	    {new Boolean(display), color, message, new Boolean(forward)});
    }

    // Parse an expression to get local and server results
    // Results[0] : client message
    // Results[1] : server message
    // Results[2] : show dice roll (java.lang.Boolean)
    static public void parseExpr(String expr, Object results[])
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	
	// The host fills results in place, and the caller reads the slots after this returns.
	parseExprMethod.invoke(instance, new Object[]
	    {expr, results});
    }


    static public void parseExpr(boolean is_dm, String expr, Object results[])
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	
	// Calls the three-parameter host overload with the boolean flag placed first, ahead of the
	// expression and result array.
	parseExprWithFlagMethod.invoke(instance, new Object[]
	    {new Boolean(is_dm), expr, results});
    }

    // Get the current game calendar date
    static public String getDate()
	throws Exception
    {
	if (!initialized)
	    throw new Exception("Plug-in class not initialized");
	
	// The host's return value is cast to String, so a value of another type raises
	// ClassCastException.
	return (String)getDateMethod.invoke(instance, (Object[])null);
    }

}
