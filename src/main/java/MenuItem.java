/**
 * One text menu entry: label, id, child entries with collapse state, plus its bounds and child
 * offset.
 */
public class MenuItem
{
	public String text;
	public int id = -1;
	public MenuItem[] children = null;
	public boolean collapsed = true;
	public boolean prevCollapsed = true;
	
	public int left, top, right, bottom;
	public int childrenOffset = 0;

	public MenuItem(String text, int id)
	{
		this.text = text;
		this.id = id;
	}
}
