/*
 * Keeps a list of chat macros, each a two-element array of title and text, and shows it in a Swing
 * panel. It loads the list from a tab-delimited text file, saves it back, and sends a chosen macro
 * through the WerksPlugIn bridge. The panel has no layout or components until setParentFrame runs:
 * that method stores the dialog owner, reads the default file into the shared list model, then
 * builds the buttons and the list. Buttons, the popup menu and the mouse handlers all change that
 * one DefaultListModel, and the renderer shows only element 0. Running a macro hands element 1 to
 * WerksPlugIn.parseExpr and routes the results by client or server mode.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The panel is its own tab: getCampaignTab returns this instance, and getCampaignTabName supplies
 * the label "Macros".
 */
public class ChatMacros
    extends JPanel // this is our 'Campaign Tab'
{
    // A macro is a String[2]:
    //
    // {
    //		<title>
    //		<text / expression>
    // }
    //
    // The expression is passed to the chat parse method in WerksPlugIn.
 
    /** Used when saving macros to the default file **/
    private static final String DefaultFileName = "macros.kmf";

    /* our file chooser window **/
    private JFileChooser chooser = null;
    private String fileName = null;
    
    /** Parent frame */
    private Frame parent = null;

    // gui components
    private DefaultListModel listModel = new DefaultListModel();
    /**
     * Row positions in this list match listModel indexes, and every element is a String[2]; the
     * mouse handlers and popup actions depend on both.
     */
    private JList mList = new JList(listModel);
    
    /** Type of plug-in **/
    public static int getType()
    {
	return 3;
    }
    
    /** Short description **/
    public static String getDescription()
    {
	return "ChatMacros";
    }
    
    /** Used to pass the plug-in tab parent frame
     */
    public void setParentFrame(Frame parent)
    {
	// The frame is stored first because every dialog and the file chooser opened later use it as
	// their owner.
	this.parent = parent;
	
	setLayout(new BorderLayout());
	
	// load default file
	loadDefault();
	
	// The components are built after the default file is read, so the list shows the loaded macros
	// as soon as it appears.
	initComponents();
    }
    
    /** return the tab window (us) **/
    public JPanel getCampaignTab()
    {
	return this;
    }
    
    public String getCampaignTabName()
    {
	return new String("Macros");
    }
    
    /**
     * Appends one String[2] per macro line. The list is cleared only after the file is found to
     * exist, so a missing path leaves the list untouched. An exception while reading ends the load
     * without a message, and macros added before it stay in the list.
     */
    private void loadFile(File file, boolean clear)
    {
	if (!(file.exists() && file.isFile()))
	    return;
            
	if (clear)
	    listModel.clear();
	
        try
        {
	    BufferedReader reader =
		new BufferedReader (new FileReader (file));
	    String s;
	    
	    // Only lines whose very first character is # count as comments, so a line with leading
	    // spaces before # is loaded as a macro.
	    while (( s = reader.readLine ()) != null)
	    {
		// ignore comments or blank lines
		if (s.startsWith("#") || s.trim().equals(""))
		    continue;
		
		int first = 0;
		int next;
		// A max of 1 means only the first tab splits the line. For example, "Hit\t1d20\t+2" gives
		// {"Hit", "1d20\t+2"}, and a line with no tab gives the whole line as title with a blank
		// expression.
		int max = 1;
		int current = 0;
		String [] p = new String[2];
		
		// Snarf each segment in the TAB delimited line
		while (((next = s.indexOf('\t', first)) > -1) && current < max)
		{
		    p[current++] = s.substring(first, next);
		    first = next +1;
		}
		
		// catch the last segment
		p[current++] = s.substring(first);
		
		// finish leftovers as blank
		while (current < p.length)
		    p[current++] = new String();
		// Each line gets its own array, so a later edit through the popup changes only that entry.
		listModel.addElement(p);
	    }	    
	    reader.close ();
        }
	catch (FileNotFoundException e) {}
	catch (IOException e) {}
        catch (Exception e) {}
	
    }
    
    private void loadDefault()
    {
	// Reads from the current working directory and replaces the list contents.
	loadFile(new File(DefaultFileName), true);
    }
    
    /**
     * Overwrites the default file with a fixed comment header, then writes one title, tab,
     * expression line per macro in list order, which is the format loadFile reads back. An
     * exception while opening or writing ends the save without a message.
     */
    private void saveDefault()
    {
	File saveFile = new File(DefaultFileName);
	
	try
	{
	    PrintStream out =	
		new PrintStream (new FileOutputStream (saveFile));
	    Enumeration elements = listModel.elements();
	
	    out.println("# kLoOge.Werks Chat Macro File");
	    out.println("#");
	    out.println("# Format: Title{tab}Expression");
	    out.println("#");
	    out.println("# Lines that begin with a `#'" +
			" are ignored");
	    out.println("# Titles and expressions may not" +
			" contain embedded tab characters");
	    out.println("#");
	    while (elements.hasMoreElements())
	    {
		String [] p =  (String [])elements.nextElement();
		// A tab inside a title would change the split on reload: loadFile cuts at the first tab,
		// so the rest of the title would be joined to the expression.
		out.println(p[0] + "\t" + p[1]);
	    }
	    
	    out.flush();
	    out.close();
	}
	catch (FileNotFoundException e) {}
	catch (IOException e) {}
        catch (Exception e) {}
	
    }
    
    /**
     * Shows a modal dialog with a title field and a wrapping text area, both preloaded from p.
     * Both fields are written back into p, in place, only when OK is pressed; any other way of
     * closing returns false and leaves p unchanged. The Edit action relies on this in-place
     * change.
     */
    private boolean editMacro(String[] p)
    {
	Object[] options = {"OK", "Cancel"};
        Object[] message = new Object[2];
	JScrollPane pane = new JScrollPane();
	JTextArea editBox = new JTextArea();
  	JTextField titleBox = new JTextField();
	JPanel content = new JPanel(new BorderLayout());

	titleBox.setColumns(25);
	titleBox.setText(p[0]);
	content.add(titleBox, BorderLayout.NORTH);
	
	editBox.setLineWrap(true);
	editBox.setWrapStyleWord(true);
	editBox.setColumns(25);
	editBox.setRows(4);
	editBox.setText(p[1]);
	pane.setViewportView(editBox);
	content.add(pane, BorderLayout.CENTER);
	
        message[0] = "Enter / Modify this chat message";
        message[1] = content;
	
	JOptionPane optionPane =
	    new JOptionPane(message,
			    JOptionPane.PLAIN_MESSAGE,
			    JOptionPane.DEFAULT_OPTION,
			    null,
			    options,
			    options[0]);
	
	// createDialog returns a modal dialog, so setVisible blocks until the user dismisses it, and
	// getValue then reports the choice.
	JDialog dialog = optionPane.createDialog(parent, "Edit Macro");
        dialog.setResizable(true);
	dialog.setVisible(true);
	
	Object value = optionPane.getValue();
        int ok = 0;
	
        // getValue returns the clicked option object, here the "OK" string, or null or another
        // value when the window is closed another way; only an OK click counts.
        if(value == null ||
	   !value.equals(options[0]))
        {
	    ok = -1;
        }
	
	if (ok == 0)
	{
	    p[0] = titleBox.getText();
	    p[1] = editBox.getText();
	}
	
	return (ok == 0);
    }

    private void initComponents()
    {
        JButton newButton = new JButton("New...");
	JButton loadButton = new JButton("Load...");
	JButton saveButton = new JButton("Save");
	JButton clearButton = new JButton("Clear...");
        // Two rows with as many columns as needed, so the four buttons form a 2 by 2 grid.
        JPanel bButtonPanel = new JPanel(new GridLayout(2,0));
        JScrollPane listScrollPane = new JScrollPane();
	
	mList.setCellRenderer(new MyCellRenderer());
	
	// button listeners
	newButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent evt)
		    {
			// A fresh array is made for each New, and it reaches the list only when the dialog
			// returns OK.
			String [] newP = new String[2];
			newP[0] = new String("Title");
			newP[1] = new String("Text / Expression");
			if (editMacro(newP))
			    listModel.addElement(newP);
		    }
		});
       	bButtonPanel.add(newButton);
	
	loadButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent evt)
		    {
			// Create a file chooser
			if (chooser == null)
			{
			    // The chooser is created on the first Load and kept in the field, so later loads
			    // reopen in the directory last browsed.
			    chooser = new JFileChooser();    
			    chooser.setDialogTitle("Load Macro File");
    				    
			    // macro file filter
			    ExampleFileFilter filter =
				new ExampleFileFilter(new String[] {"kmf"},
					    "kLoOge.Werks Macro Files");
			    chooser.setFileFilter(filter);
			    chooser.setCurrentDirectory(new File("."));
			}
			
			int ok = chooser.showOpenDialog(parent);
			if (ok != JFileChooser.APPROVE_OPTION)
			    return;			
			
			boolean clear = false;
			// The prompt appears only when the list has entries; an empty list loads without
			// asking, and clear stays false.
			if (!listModel.isEmpty())
			{
			    Object[] options = {"Append",
						"Replace",
						"Cancel"};
			    Object[] message = new Object[1];
			    message[0] = ("The list is not empty.\n" +
						 "What would you like to do?");

			     // Popup MessageBox
			    int result =
				JOptionPane.showOptionDialog(parent,
					     message, "Load Behaviour",
					     JOptionPane.DEFAULT_OPTION,
					     JOptionPane.QUESTION_MESSAGE,
					     null,
					     options, options[0]);
			    // showOptionDialog returns the index of the chosen option. 0 (Append) keeps clear
			    // false, 1 (Replace) sets it, and 2 (Cancel) or -1 for a closed dialog stops the
			    // load.
			    if (result == 1)
				clear = true;
			    else if (result != 0)
				return;
			}
			loadFile(chooser.getSelectedFile(), clear);
			
		    }
		});
       	bButtonPanel.add(loadButton);
	
	saveButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent evt)
		    {
			// Save always writes the default file in the working directory, even when the list
			// came from a file picked with Load.
			saveDefault();
		    }
		});
       	bButtonPanel.add(saveButton);

	clearButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent evt)
		    {
			// An empty list is cleared without asking. Otherwise any answer but Yes, including
			// closing the dialog, keeps the macros.
			if (!listModel.isEmpty())
			{
			    int result =
				JOptionPane.showConfirmDialog(parent,
                                "Discard macros and start fresh?",
				"Clear Macros",
				JOptionPane.YES_NO_OPTION);
			    if (result != JOptionPane.YES_OPTION)
				return;
			}
			listModel.clear();
		    }
		});
       	bButtonPanel.add(clearButton);

        // add everything to the layout
        add(bButtonPanel, BorderLayout.SOUTH);
        
	listScrollPane.setViewportView(mList);
        add(listScrollPane, BorderLayout.CENTER);
	
	// The handlers below act on the row under the pointer, not on the current selection.
	mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	mList.addMouseListener(new MouseAdapter()
	    {
		public void mousePressed(MouseEvent e)
		{
		    // locationToIndex returns the nearest row even for a point below the last row, and
		    // returns -1 only for an empty list.
		    int index = mList.locationToIndex(e.getPoint());
		    if (index == -1) {return;}
		    final String[] p  =
			(String[])(listModel.get(index));
		    
		    // Do we have to popup a menu ?
		    if (e.isPopupTrigger())
		    {
			showMenu(e, createPopupMenu(p, index));
		    }
		}

		public void mouseClicked(MouseEvent e)	{}

		// The popup trigger is tested on both press and release because platforms differ on which
		// event carries it.
		public void mouseReleased(MouseEvent e)
		{
		    // has there been an action
		    int index = mList.locationToIndex(e.getPoint());
		    if (index == -1) {return;}
		    String[] p = (String[])(listModel.get(index));
		    
		    // Do we have to popup a menu ?
		    if (e.isPopupTrigger())
		    {
			showMenu(e, createPopupMenu(p, index));
			// Returning here keeps a popup-trigger release from also counting as a double click.
			return;
		    }
		    
		    if (e.getClickCount() > 1) // double click
			sendChatMsg(p);
		}
	    });
    }
        
    /**
     * Builds a menu bound to one entry. The listeners capture p and index: Edit changes that array
     * in place and stores it back at index, and Delete removes by index. The index is fixed when
     * the menu is created.
     */
    JPopupMenu createPopupMenu(final String[] p,  final int index)
    {
       JPopupMenu popup = new JPopupMenu();
       JMenuItem item;
	    
       // Execute Macro
       popup.add(item = new JMenuItem("Execute macro"));
       item.addActionListener(new ActionListener()
	       {
		   public void actionPerformed(ActionEvent evt)
		   {
		       sendChatMsg(p);
		   }
	       });
       
       popup.addSeparator();	    
       
       // edit entry
       popup.add(item = new JMenuItem("Edit..."));
       item.addActionListener(new ActionListener()
	       {
		   public void actionPerformed(ActionEvent evt)
		   {
		       if (editMacro(p))
			   listModel.setElementAt(p, index);
		   }
	       });
       
       // delete entry
       popup.add(item = new JMenuItem("Delete..."));
       item.addActionListener(new ActionListener()
	       {
		   public void actionPerformed(ActionEvent evt)
		   {
		       int result =
			   JOptionPane.showConfirmDialog(parent,
		       "Permanantly delete macro?", "Delete Macro",
		       JOptionPane.YES_NO_OPTION);
		       if(result != JOptionPane.YES_OPTION)
		       {
			   return;
		       }
		       listModel.remove(index);
		   }
	       });
       
       popup.setInvoker(mList);
       
       return popup;
    }

    
    /**
     * Moves the popup left and up just enough to keep it on the primary screen. Example: a popup
     * 150 pixels wide at x=50, on a component whose left edge is at screen x 1800 on a 1920-wide
     * screen, gives 50+1800+150=2000, which is 80 too far, so x becomes -30.
     */
    private final void showMenu(MouseEvent e, JPopupMenu popup)
    {
	if (popup == null){return;} // nothing to show
	
	// does the popup fit on the screen ?
	Dimension popupSize = popup.getPreferredSize();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Point screenPos = e.getComponent().getLocationOnScreen();
	
	int x = e.getX();
	int y = e.getY();
	
	if (x + screenPos.x + popupSize.width > screenSize.width)
	    x -= (x + screenPos.x + popupSize.width -
		  screenSize.width);
	if (y + screenPos.y + popupSize.height > screenSize.height)
	    y -= (y + screenPos.y + popupSize.height -
		  screenSize.height);
	
	popup.show(e.getComponent(), x, y);
    }
    
    /**
     * Parses the macro text through the host. It plays the dice sound when the flag is set, then
     * sends the message: a client sends the client text, while a server sends the server text
     * through sendChatMessage and the client text through masterChatMessage. A parse exception
     * prints its stack trace, and nothing is sent.
     */
    private void sendChatMsg(String[] p)
    {
	// Sized 3 because the parser writes slots 0 to 2, which are read below as two Strings and a
	// Boolean.
	Object output[] = new Object[3];
	
	try
	{
	    WerksPlugIn.parseExpr(p[1], output);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    return;
	}
	
	String clientText = (String)output[0];
	String serverText = (String)output[1];
	boolean dice = ((Boolean)output[2]).booleanValue();
	
	try
	{
	    if (dice)
		WerksPlugIn.playSound(true, true, "sounds/dice.wav");
	    if (WerksPlugIn.isClient())
		WerksPlugIn.sendChatMessage(true, null, clientText, true, true);
	    else
	    {
		WerksPlugIn.sendChatMessage(true,null,
					    serverText, true, false);
		WerksPlugIn.masterChatMessage(true,null,clientText,true);
	    }
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}	
    }
    
    /** For drawing list rows (shows the macro title) */
    class MyCellRenderer
	extends DefaultListCellRenderer
    {
        /**
         * The default renderer sets colors and the focus border first. It returns itself, so the
         * setText call then replaces the array's string form with the title in element 0.
         */
        public Component getListCellRendererComponent(JList list,
                                Object value,
                                int index,
                                boolean isSelected,
                                boolean cellHasFocus)
        {
	    Component item =
		super.getListCellRendererComponent(list, value,
					       index, isSelected,
					       cellHasFocus);
            setText(((String[])value)[0]);
	    return item;
        }
    }	

}
