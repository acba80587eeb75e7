import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * CardTable is a UI widget for displaying a table of individually selectable
 * cells. CardTable extends CustomItem and thus may be contained within a
 * Form container.
 */
public final class CardTable extends CustomItem 
{

	private CardListForm listener;

// The MIDP Display in which this CardTable resides.
	private final Display display;

// Fonts.
	private static final Font baseFont = Font.getFont(Font.FONT_STATIC_TEXT);
	private static final Font boldFont 
					= Font.getFont(baseFont.getFace(), baseFont.getStyle() | Font.STYLE_BOLD, baseFont.getSize());
	private static final Font boldItalicFont 
					= Font.getFont(baseFont.getFace(), baseFont.getStyle() | Font.STYLE_BOLD, baseFont.getSize());
	private static final Font plainFont = baseFont;
	
	private Font boldFontInstance = boldFont;
	private Font headerFont = boldItalicFont;
	private Font cellFont = plainFont;

	// Label for the table
	private String label = null;

	// Decide if the grid between cells is showed.
	private boolean showGrid = true;

	// If header row is showed.
	private boolean showHeaderRow = false;
	
	//The number of rows and column.
	private int rowCount = 0;
	private int colCount = 0;

	// Table model and metrics.
	private TableModel model;
	private int[] columnWidths;
	private int contentWidth;
	private int columnMinWidth;
	private int rowHeight;

	// Current selection
	private boolean selected = false;
	private int selectedCol;
	private int selectedRow;

	// Horizontal scroll values
	private int firstVisibleCol = 0;
	private int lastFocusedCol = 0;
	private boolean fitsWidth = true;

	// Size hints
	private boolean sizeKnown = true;
	private int widthHint = 0;
	private int heightHint = 0;

	// The color scheme for the control.
	private ColorProvider theme;

	/**
	 * Construct a CardTable with the specified label and model.
	 * 
	 * @param display
	 *            the MIDP Display in which this CardTable resides
	 * @param label
	 *            the label to attach to the CustomItem
	 * @param model
	 *            the TableModel describing model behind this CardTable
	 * @throws IllegalArgumentException
	 *             if the model has a negative number of rows or columns.
	 * @throws IllegalArgumentException
	 *             if <code>display</code> is null.
	 */
	public CardTable(Display display, String label, TableModel model, CardListForm listener) 
	{
		super(label);
		this.listener = listener;
		
		if (display == null) 
		{
			throw new IllegalArgumentException(
					"display parameter cannot be null");
		}
		this.display = display;
		computeMetrics();

		if (model != null) {
			this.setModel(model);
		}
		else
			refreshModel();
		
		resolveTheme(display, theme);
	}

	/**
	 * Replaces the model, moving the change listener from the old model to the new one.
	 */
	private void setModel(TableModel model) 
	{
		// The old model is unsubscribed before the new one is checked.
		if (this.model != null) 
		{
			this.model.removeListener(this);
		}
		if (model == null) 
		{
			throw new IllegalArgumentException("model parameter cannot be null");
		}
		if (model != null) 
		{
			if (model.getColumnCount() < 0) 
			{
				throw new IllegalArgumentException("model cannot have negative number of rows");
			}
			if (model.getRowCount() < 0) 
			{
				throw new IllegalArgumentException("model cannot have negative number of cols");
			}
			model.addListener(this);
		}
		this.model = model;
		refreshModel();
		invalidateIfSized();
	}

	/**
	 * Sets the color scheme for the control.
	 * 
	 * @param rt
	 *            the color scheme provider
	 */
	public final void setTheme (ColorProvider rt)
	{
		resolveTheme(display, rt);
		repaint();
	}

	/**
	 * Sets the font used to display cell values in the table.
	 * 
	 * @param f
	 *            the new font. If null is specified, the default base font is
	 *            used.
	 */
	public final void setCellFont(Font f) 
	{
		// A font change affects minimum width, row height and every column width, so all three are
		// recomputed.
		if (cellFont != f) {
			if (f != null) {
				cellFont = f;
			} else {
				cellFont = plainFont;
			}
			computeMetrics();
			refreshModel();
			invalidateIfSized();
			repaint();
		}
	}

	/**
	 * Returns the row of the focused cell.
	 */
	public final int getSelectedRow() {
		return selectedRow;
	}

	/**
	 * Returns the column of the focused cell.
	 */
	public final int getSelectedCol() {
		return selectedCol;
	}

	protected final int getMinContentHeight() 
	{
		// One top border line, plus each row's height and its one-pixel line. 3 rows at rowHeight
		// 16 give 1 + 3*17 = 52. A header adds its font height, 4 padding and a line.
		int h = (1 + rowCount * (rowHeight + 1));
		if (showHeaderRow) 
		{
			h += (1 + headerFont.getHeight() + 4);
		}
		return h;
	}

	protected final int getMinContentWidth() 
	{
		return -1;
	}

	protected final int getPrefContentHeight(int width) 
	{
		return getMinContentHeight();
	}

	protected final int getPrefContentWidth(int height) 
	{
		Displayable disp = display.getCurrent();
		int screenWidth = (disp == null) ? -1 : disp.getWidth();

		// 20 and 30 pixel columns give 2 + 1 + 50 = 53. The result is capped at the current screen
		// width.
		int w = columnWidths.length + 1; // Add one to account for border
		for (int i = 0; i < columnWidths.length; i++) 
		{
			w += columnWidths[i];
		}
		// If the initially computed preferred width
		// is larger than the actual display, set the
		// width to the screen width (even though
		// width tested for here might be an actual
		// portion of the screen width (such as half)
		if ((screenWidth > 0) && (w > screenWidth)) 
		{
			w = screenWidth;
		}
		return w;
	}

	/**
	 * This method is the default renderer for rendering into the CardTable.
	 * The cells are rendered as a grid. An optional table header row is
	 * also handled in this method.
	 * 
	 * @param g
	 *            the Graphics object
	 * @param w
	 *            the width of the area to render within
	 * @param h
	 *            the height of the area to render within
	 */
	protected final void paint (Graphics g, int w, int h)
	{
		// After the first paint, sizeChanged may record hints, and a width hint then overrides w.
		// When fitsWidth is false, traverse scrolls horizontally.
		sizeKnown = false;
		int contentWidth = (widthHint > 0) ? widthHint : w;
		fitsWidth = (this.contentWidth <= contentWidth);
		
		int oldColor = g.getColor();
		// Clear the entire item's drawing area.
		drawBackground(g, theme);

		// Render header row
		int headerY = 0;
		if (showHeaderRow) 
		{
			headerY = headerFont.getHeight() + 4;
		}
		int rw = contentWidth;

		// An empty or missing model leaves only the background.
		if (this.model != null && rowCount != 0 && colCount != 0) 
		{
			int y = 0;

			// Color an element, if selected.
			if (selected) 
			{
				// rowY is measured from the first data row, so the header height and the top
				// border line are added here.
				int x = columnX();
				int dy = rowY();
				
				if (showHeaderRow) 
				{
					dy += headerY + 1;
				}
				dy += 1;				
				int width = columnWidths[selectedCol];
				int height = rowHeight;
				// focused cell background
				g.setColor(theme.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
				g.fillRect(x, dy, width, height);
			}

			int px;
			if (showHeaderRow) 
			{
				// font color
				g.setColor(theme.getColor(Display.COLOR_FOREGROUND));
				g.setFont(headerFont);
				px = 1;
				int maxPx = 0;							
				// Displayed columns run over the model's rows. lastFocusedCol ends on the last
				// column drawn, and traverse uses it to scroll.
				for (int c = firstVisibleCol; c < this.model.getRowCount(); c++) 
				{
					lastFocusedCol = c;					
					String columnName = this.model.getColumnName(c);
					int width = columnWidths[c];
					if (columnName != null) 
					{
						g.drawString(columnName.toString(), px + width
								/ 2, y + 3, Graphics.HCENTER | Graphics.TOP);
					}
					px += width + 1;
					if (px > contentWidth) 
					{
						break;
					}
				}
				y += 1 + headerFont.getHeight() + 4;
			}

			int py;
			// The table is drawn transposed: displayed rows are model columns, and getValueAt
			// receives (displayed column, displayed row).
			for (int r = 0; r < this.model.getColumnCount(); r++) {
				px = 3;
				py = y + 2 + 1;
				g.setColor(theme.getColor(Display.COLOR_FOREGROUND));
				g.setFont(cellFont);
				for (int c = firstVisibleCol; c < this.model.getRowCount(); c++) {
					lastFocusedCol = c;					
					Object value = this.model.getValueAt(c, r);
					if (value != null) {												
						if (selected && c == selectedCol && r == selectedRow) {	
							// focused font color
							g.setColor(theme.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
							g.drawString(value.toString(), px, py, Graphics.TOP | Graphics.LEFT);
							g.setColor(theme.getColor(Display.COLOR_FOREGROUND));
						} else {
							g.drawString(value.toString(), px, py, Graphics.TOP | Graphics.LEFT);
						}						
					}
					px += columnWidths[c] + 1;
					if (px > w) 
					{
						break;
					}
				}
				y += rowHeight + 1;
			}

			if (showGrid) 
			{
				// Paint the grid.
				int x = 0;
				// border color
				g.setColor(theme.getColor(Display.COLOR_BORDER));	
				// The stroke style is saved so the grid's border style does not carry over to
				// later drawing.
				int oldStrokeStyle = g.getStrokeStyle();				
				g.setStrokeStyle(display.getBorderStyle(false));

				// Outline cells.
				int gridYStart = 0;
				int gridYEnd = (rowCount) * (rowHeight + 1);
				if (showHeaderRow) 
				{
					gridYEnd += 1 + headerFont.getHeight() + 4;
				}
				// A vertical line follows each visible column until the width is passed. rw ends
				// at the rightmost line, so horizontal lines stop there.
				for (int c = firstVisibleCol; c < colCount && x < w; c++) 
				{
					x += columnWidths[c] + 1;
					g.drawLine(x, gridYStart, x, gridYEnd);
					rw = x;
				}

				// Render the top line
				g.drawLine(0, 0, rw, 0);
				int yStart = 0;
				if (showHeaderRow) 
				{
					int dy = headerY + 1;
					g.drawLine(0, 0, rw, 0);  
					yStart += dy;
				}

				// Draws up to rowCount + 1 horizontal lines, stopping once gridYEnd is passed.
				for (int i = 0; i <= rowCount; i++) 
				{
					if (yStart <= gridYEnd) 
					{
						g.drawLine(0, yStart, rw, yStart);
						yStart += rowHeight + 1;
					} 
					else 
					{
						break;
					}
				}
				// Render the left line.
				g.drawLine(0, 0, 0, gridYEnd);
				g.setStrokeStyle(oldStrokeStyle);
			}
		}
		g.setColor(oldColor);
	}

	/**
	 * Fills the current clip area with the theme's background color.
	 */
	private void drawBackground(Graphics g, ColorProvider theme) 
	{
		if (g == null) 
		{
			throw new IllegalArgumentException("Graphics parameter cannot be null");
		}
		// Only the clip area is filled, and the caller's color is restored.
		int oldColor = g.getColor();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// background color
		g.setColor(theme.getColor(Display.COLOR_BACKGROUND));
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
		g.setColor(oldColor);
	}

	/**
	 * Compute the size of the component area based on size hints and lock the
	 * partial size being passed into the paint method.
	 * 
	 * @param w
	 *            the provided width
	 * @param h
	 *            the provided height
	 */
	protected final void sizeChanged(int w, int h) 
	{
		// Hints are taken only after a paint, and only when both sizes are positive and each
		// differs from its stored hint.
		if (!sizeKnown && w > 0 && h > 0 && w != widthHint && h != heightHint)
    {                
			widthHint = w;
			heightHint = h;
		}
	}

	/**
	 * Moves the cell focus in the given direction.
	 */
	protected final boolean traverse (int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) 
	{
		// The first entry picks a start cell by direction. UP and DOWN keep the previous column.
		// Later moves clamp the column. A row move past either end is clamped and returns false,
		// which lets the form move focus out of the item.
		boolean changed = false;
		boolean selectionChanged = true;
		int rw = visRect_inout[2];
		
		if (model == null) 
		{
			return false;
		}

		int px = 0;
		int py = 0;

		// There is not selected row or column yet.
		if (!selected) 
		{
			if (dir == Canvas.UP) 
			{
				selectedRow = rowCount - 1;
			} 
			else if (dir == Canvas.DOWN) 
			{
				selectedRow = 0;
			} 
			else if (dir == Canvas.RIGHT) 
			{
				selectedRow = 0;
				selectedCol = 0;
			} 
			else if (dir == Canvas.LEFT) 
			{
				selectedRow = rowCount - 1;
				selectedCol = colCount - 1;
				lastFocusedCol = selectedCol;
			}
			selected = true;
			selectionChanged = true;
			changed = true;
		} 
		else 
		{
			if (dir == Canvas.UP) 
				selectedRow--;
			else if (dir == Canvas.DOWN) 
				selectedRow++;
			else if (dir == Canvas.LEFT) 
				selectedCol--;
			else if (dir == Canvas.RIGHT) 
				selectedCol++;

			if (selectedCol < 0) 
				selectedCol = 0;
			else if (selectedCol >= colCount) 
				selectedCol = colCount - 1;

			if ((selectedRow >= 0) && (selectedRow < rowCount)) {
				selectionChanged = true;
				changed = true;
			}
			else {
				selectionChanged = false;
				changed = false;
				if (selectedRow < 0)
					selectedRow = 0;
				else
					selectedRow = rowCount - 1;
			}
		}
		// Visual feedback notification!
		py = rowY();
		int headerYLoc = 0;
		if (showHeaderRow) 
		{
			headerYLoc += 1 + headerFont.getHeight() + 4;
		}
		py += headerYLoc + 1;				
		
		// The visible rectangle is set to the focused cell so the form scrolls it into view.
		visRect_inout[1] = py + 1;				
		visRect_inout[3] = rowHeight;

		// Prep for horizontal scrolling below

		px = columnX();		
		visRect_inout[0] = px;

		visRect_inout[2] = columnMinWidth;
		if (!fitsWidth) 
		{
			changed = true;
			// Walks back from the last drawn column, adding widths until rw is exceeded. c + 2 is
			// the leftmost column that still fits. For rw 50 with 20-pixel columns from column 5,
			// x goes 23, 43, 63, giving first column 4. If even one column overflows, the focused
			// column is shown first.
			if (selectedCol >= lastFocusedCol) 
			{
				int x = 0;
				int c = lastFocusedCol;
				x += 3;
				while (x <= rw && c >= 0) 
				{
					x += columnWidths[c] + 1;
					c--;
				}
				firstVisibleCol = c + 2;
				if (firstVisibleCol > lastFocusedCol)
				{
					firstVisibleCol = selectedCol;
				}
			}
			else if (selectedCol < firstVisibleCol)
			{
				// Moving left past the first visible column scrolls back by one column.
				firstVisibleCol--;
			}
		}

		if (changed) 
		{
			repaint();
		}

		// The listener is told after every move so its commands can follow the focus.
		listener.updateCommands();	
		return selectionChanged;
	}

	/**
	 * Unselect the item when traversal leaves our control..
	 */
	protected final void traverseOut() 
	{
		super.traverseOut();
		// Clearing the selection removes the highlight once focus leaves.
		selected = false;
		repaint();
	}

	/**
	 * Retrieve the current x position of the cell.
	 */
	private int columnX() 
	{
		// Starts 1 past the left border and adds each visible column before the focused one, plus
		// its line.
		int px = 1;
		for (int i = firstVisibleCol; i < selectedCol; i++) 
		{
			px += columnWidths[i] + 1;
		}
		return px;
	}

	/**
	 * Retrieve the current y position of the cell.
	 */
	private int rowY() 
	{
		// Excludes the header and top border; callers add them. With rowHeight 16, row 2 starts at
		// 34.
		return selectedRow * (rowHeight + 1);
	}

	/**
	 * Update column widths and total table width.
	 */
	private void refreshModel() 
	{
		if (this.model != null) 
		{
			// Counts are swapped on purpose to match the transposed drawing in paint.
			rowCount = model.getColumnCount();
			colCount = model.getRowCount();
    }
    else
    {
			colCount = 0;
			rowCount = 0;
			showHeaderRow = false;
		}

		// Each width starts at the width of "X" plus 4 and grows to the widest cell or header text
		// plus 4.
		columnWidths = new int[colCount];
		for (int c = 0; c < colCount; c++) 
		{
			columnWidths[c] = columnMinWidth;
		}
		if (model != null) 
		{
			int modelRows = model.getRowCount();
			int modelColumns = model.getColumnCount();
			for (int c = 0; c < modelRows; c++) 
			{
				for (int r = 0; r < modelColumns; r++) 
				{
					Object value = model.getValueAt(c, r);
					if (value != null) 
					{
						int width = cellFont.stringWidth(value.toString()) + 4;
						if (width > columnWidths[c]) 
						{
							columnWidths[c] = width;
						}
					}
				}
			}
			showHeaderRow = model.hasColumnNames();
			if (model.hasColumnNames()) 
			{
				for (int c = 0; c < modelRows; c++) 
				{
					String colName = model.getColumnName(c);
					if (colName != null) 
					{
						int width = headerFont.stringWidth(colName.toString()) + 4;
						if (width > columnWidths[c]) 
						{
							columnWidths[c] = width;
						}
					}
				}
			}
		}

		// The same total as the preferred width: 1 plus each column and its line.
		contentWidth = 1;
		for (int i = 0; i < columnWidths.length; i++) 
		{
			contentWidth += columnWidths[i] + 1;
		}
	}

	private void computeMetrics() 
	{
		// 4 pixels of padding for both cell width and row height.
		columnMinWidth = cellFont.stringWidth("X") + 4;
		rowHeight = cellFont.getHeight() + 4;
	}

	private void resolveTheme(Display currDisplay, ColorProvider rtp) 
	{
		if (rtp != null) 
		{
			theme = rtp;
		} 
		else 
		{
			theme = DisplayColorProvider.getInstance(currDisplay);
		}
	}

	private void invalidateIfSized() 
	{
		if(widthHint > 0 && heightHint > 0)
			invalidate();
	}

	/**
	 * Recomputes the layout when the given model is the one shown.
	 */
	public final void onModelChanged(TableModel m) 
	{

		// Notifications from any other model are ignored.
		if (m == model) 
		{
			refreshModel();
			invalidateIfSized();
		}
	}
}
