/*
 * Holds a grid of strings and optional column names, and calls onModelChanged on each registered
 * CardTable when the names or the grid are set. Cells are addressed column first but stored as
 * values[row][column]. The sized constructor builds the grid, passes it to setValues for checking
 * and counting, and only then stores it.
 */
import java.util.Enumeration;
import java.util.Vector;

public final class TableModel {
    /**
     * Holds only CardTable instances, since addListener accepts nothing else and drops null.
     */
    private Vector listeners = new Vector();
    private String values[][] = new String[0][0];
    private String columnNames[] = new String[0];
    /**
     * Set only by setValues: rowCount is the length of the first row and columnCount is the number
     * of rows, and both stay 0 with the default constructor.
     */
    private int rowCount;
    private int columnCount;

    public TableModel(int rows, int columns) {
        if(rows < 0) {
            throw new IllegalArgumentException("row size cannot be negative");
        } else {
	    // Every row has five cells, so rows = 3 gives a 3 by 5 grid, for which setValues sets
	    // columnCount to 3 and rowCount to 5.
	    String data[][] = new String[rows][5];
            for(int row = 0; row < rows; row++) {
                data[row] = new String[5];
            }

            // setValues only checks and counts; the assignment after it is what stores the grid.
            setValues(data);
            values = data;
            // No listener can be registered while the constructor runs, so this call and the one
            // inside setColumnNames reach nobody.
            notifyListeners();
            setColumnNames(new String[5]);
        }
    }

    public TableModel() {
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final void setValueAt(int column, int row, String value) {
        if(values == null) {
            throw new IllegalArgumentException("No values set to the model");
        }
        // Negative row or column values pass these checks and then fail on the array access.
        if(values.length <= row) {
            throw new IllegalArgumentException("Specified row (" + row + ") is larger than the number of rows available in values (" + values.length + ").");
        }
        if(values[row].length <= column) {
            throw new IllegalArgumentException("Specified column (" + column + ") is larger than the number of columns available in values (" + values[row].length + ").");
        } else {
            values[row][column] = value;
            return;
        }
    }

    /**
     * No bounds check: out-of-range indexes throw ArrayIndexOutOfBoundsException.
     */
    public final Object getValueAt(int column, int row) {
        return values[row][column];
    }

    /**
     * True for the empty array left by the default constructor and for the five null names set by
     * the sized one; false only after setColumnNames(null).
     */
    public final boolean hasColumnNames() {
        if(columnNames != null) {
            return true;
        } else {
            return false;
        }
    }

    public final void setColumnNames(String names[]) {
        columnNames = names;
        notifyListeners();
    }

    public final String getColumnName(int column) {
        String s = null;
        if(columnNames != null && column < columnNames.length) {
            s = columnNames[column];
        }
        return s;
    }

    private void notifyListeners() {
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();) {
            CardTable cardtable = (CardTable)enumeration.nextElement();
            cardtable.onModelChanged(this);
        }

    }

    public final synchronized void addListener(CardTable cardtable) {
        if(cardtable != null) {
            listeners.addElement(cardtable);
        }
    }

    public final synchronized void removeListener(CardTable cardtable) {
        listeners.removeElement(cardtable);
    }

    // Checks the data for null or uneven rows and updates the counts
    private void setValues(String data[][]) {
        columnCount = 0;
        rowCount = 0;
        if(data == null) {
            throw new IllegalArgumentException("Values cannot be null.");
        }
        columnCount = data.length;
        if(columnCount > 0) {
            rowCount = data[0].length;
        }
        for(int i = 0; i < data.length; i++) {
            String row[] = data[i];
            if(row == null) {
                throw new IllegalArgumentException("Data cannot contain null rows (row " + i + ").");
            }
            if(data[0].length != row.length) {
                throw new IllegalArgumentException("Data cannot contain different row lengths (row " + i + ").");
            }
        }

    }

}
