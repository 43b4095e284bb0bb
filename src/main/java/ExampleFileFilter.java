import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter: shows directories and the files whose
 *  extension is one of the given ones (case ignored)
 */
public class ExampleFileFilter
    extends FileFilter
{
    private String [] extensions = null;
    private String description = null;
    
    public ExampleFileFilter(String [] extensions, String description)
    {
	this.extensions = extensions;
	this.description = description;
    }
    
    public boolean accept(File f)
    {
	// Directories are always accepted so the chooser can still open folders.
	if (f.isDirectory())
	    return true;
	
	String name = f.getName();
	// The last dot counts, so "a.b.kmf" gives the extension "kmf"; a name without a dot is never
	// shown.
	int dot = name.lastIndexOf('.');
	if (dot == -1)
	    return false;
	
	String extension = name.substring(dot + 1);
	for (int i = 0; i < extensions.length; i++)
	    if (extensions[i].equalsIgnoreCase(extension))
		return true;
	return false;
    }
    
    /** e.g. "kLoOge.Werks Macro Files (.kmf)" **/
    public String getDescription()
    {
	String list = "";
	
	// For {"kmf", "txt"} this builds ".kmf, .txt".
	for (int i = 0; i < extensions.length; i++)
	    list += (i == 0 ? "." : ", .") + extensions[i];
	return description + " (" + list + ")";
    }
}
