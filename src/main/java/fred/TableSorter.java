package fred;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table model over another one that passes its change events on; a click on a table's header
 * sorts the rows by that column, through the JDK's row sorter.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    TableModel model;

    public TableSorter(TableModel model) {
        this.model = model;
        // Registers itself so that changes of the inner model reach the table.
        model.addTableModelListener(this);
    }

    /**
     * Installs a JDK row sorter, whose header clicks sort the rows. The table's view rows can then
     * differ from this model's rows, so convertRowIndexToModel is needed to map them.
     */
    public void addMouseListenerToHeaderInTable(JTable table) {
        table.setRowSorter(new TableRowSorter(this));
    }

    public void tableChanged(TableModelEvent e) {
        // Re-fired with this model as source, keeping the rows, column and type of the change.
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }

    public int getRowCount() { return model.getRowCount(); }
    public int getColumnCount() { return model.getColumnCount(); }
    public String getColumnName(int column) { return model.getColumnName(column); }
    public Class getColumnClass(int column) { return model.getColumnClass(column); }
    public Object getValueAt(int row, int column) { return model.getValueAt(row, column); }
    public boolean isCellEditable(int row, int column) { return model.isCellEditable(row, column); }
    public void setValueAt(Object value, int row, int column) { model.setValueAt(value, row, column); }
}
