// Stand-in for the kLoOge.Werks host (not the real program): what the
// player's frame (ClientTop) and the DM's frame (TopLevel) share.
package com.kLoOge.Werks.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class WerksFrame
    extends JFrame
{
    /** a dice term such as 1d20 or d6 **/
    private static final Pattern Dice = Pattern.compile("\\b\\d*[dD]\\d+\\b");
    
    private JTabbedPane campaignTabs = new JTabbedPane();
    private JTabbedPane mapPanels = new JTabbedPane();
    private JTextArea chatLog = new JTextArea(8, 40);
    
    protected WerksFrame(String title)
    {
	super(title);
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	chatLog.setEditable(false);
	
	JPanel side = new JPanel(new BorderLayout());
	side.add(campaignTabs, BorderLayout.CENTER);
	side.add(new JScrollPane(chatLog), BorderLayout.SOUTH);
	getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					    mapPanels, side));
    }
    
    /** The host's part of main: load each plug-in named, add the
     *  campaign tabs (type 3) and show the frame */
    protected static void start(WerksFrame frame, String [] plugIns)
	throws Exception
    {
	for (int i = 0; i < plugIns.length; i++)
	{
	    Class c = Class.forName(plugIns[i]);
	    Object type = c.getMethod("getType", (Class[])null).
		invoke(null, (Object[])null);
	    if (((Integer)type).intValue() != 3)
		continue;
	    
	    Object plugIn = c.newInstance();
	    c.getMethod("setParentFrame", new Class[] {Frame.class}).
		invoke(plugIn, new Object[] {frame});
	    frame.campaignTabs.addTab(
		(String)c.getMethod("getCampaignTabName", (Class[])null).
		invoke(plugIn, (Object[])null),
		(Component)c.getMethod("getCampaignTab", (Class[])null).
		invoke(plugIn, (Object[])null));
	}
	frame.pack();
	frame.setVisible(true);
    }
    
    /** append a line to the chat log, and to standard output **/
    protected void log(String line)
    {
	chatLog.append(line + "\n");
	System.out.println(line);
    }
    
    public void addMapPanel(String name, Icon icon, Component panel,
			    String tip)
    {
	mapPanels.addTab(name, icon, panel, tip);
    }
    
    public void configureMapPanel(String name, Icon icon, Component panel,
				  String tip)
    {
	int i = mapPanels.indexOfComponent(panel);
	if (i == -1)
	    return;
	mapPanels.setTitleAt(i, name);
	mapPanels.setIconAt(i, icon);
	mapPanels.setToolTipTextAt(i, tip);
    }
    
    public void removeMapPanel(Component panel)
    {
	mapPanels.remove(panel);
    }
    
    /** No dice are rolled: both messages are the text, and
     *  results[2] tells whether it holds a dice term */
    public void parseExpr(String expr, Object [] results)
    {
	results[0] = expr;
	results[1] = expr;
	results[2] = Boolean.valueOf(Dice.matcher(expr).find());
    }
    
    public void parseExpr(boolean isDm, String expr, Object [] results)
    {
	parseExpr(expr, results);
    }
    
    public String getDate()
    {
	return DateFormat.getDateInstance().format(new Date());
    }
}
