/*
 * Shows a creature's structure as four sortable tables, one each for parts, joints, neurons and
 * connections, in tabs of an internal window. Each table is a JTable over a TableSorter over a
 * DataModel. The DataModel takes its columns from the library record whose id is the element
 * letter and its rows from the framstick. A row selection marks that element in the framstick and
 * fires a mark-changed event. A cell edit writes the property, rebuilds the model from the
 * regenerated genotype and fires a significant edit, which makes every DataModel refresh its
 * table. The window also builds undo and redo actions that act on the same framstick.
 */
package fred;

import jGDK.ErrManager;
import jGDK.Framstick;
import jGDK.FramstickEvent;
import jGDK.FramstickListener;
import jGDK.I18N;
import jGDK.Library;
import jGDK.Message;
import jGDK.Record;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Listens to its tables' selection models to mark elements, and to the framstick to refresh the
 * tables after edits.
 */
public class Model extends JInternalFrame implements ListSelectionListener,FramstickListener {

  /**
   * Tytuł tego okna.
   */
  static final String title = I18N.getMessage("ModelProps");

  /** This model's framstick */
  Framstick framstick;

  // tablice
  private JTable jPTable = null;
  private JTable jJTable = null;
  private JTable jNTable = null;
  private JTable jCTable = null;

  // PolePionowegoPrzewijania
  private JScrollPane jSP = null;

  // tablice danych
  private DataModel dm = null;

  /**
   * Set only by main from the parsed config file; the tables read the library through the
   * framstick, not through this field.
   */
  private static Library library = null;

  /**
   * Each entry holds the index of the element selected in one table, or -1 when that table has no
   * selection.
   */
  int mark[] ={-1,-1,-1,-1}; // zaznaczone wiersze: 0-part, 1-joint, 2-neuron, 3-connection

  public Action undo=null, redo=null;

  boolean framsEvent=false;
  // gdy ustawiona, najblizsza zmiana zaznaczenia nie wywola fireMarkChangedEvent

  private void initColumnSizes(JTable table, DataModel model) {
    TableColumn column = null;
    Component comp = null;
    int headerWidth = 0;
    int cellWidth = 0;

    // Each column gets a preferred width wide enough for both its header text and its widest cell.
    // AUTO_RESIZE_OFF keeps those widths instead of squeezing the columns to fit the window.
    for (int i = 0; i < model.getColumnCount(); i++) {
      column = table.getColumnModel().getColumn(i);
      cellWidth = 0;
      // The header text is measured with the renderer of column 0's class, which is String, so
      // every header is sized as plain text.
      comp = table.getDefaultRenderer(model.getColumnClass(0)).
           getTableCellRendererComponent(table, model.getColumnName(i), false, false, 0, 0);
      headerWidth = comp.getPreferredSize().width;

      for (int j = 0; j < model.getRowCount(); j++) {
        comp = table.getDefaultRenderer(model.getColumnClass(i)).
        getTableCellRendererComponent(table, model.getValueAt(j, i), false, false, j, i);

        cellWidth = Math.max(cellWidth, comp.getPreferredSize().width);
      }

      // The 7 pixels pad the cells only; e.g. header 40 and widest cell 30 give max(40, 37) = 40,
      // while header 20 and cell 30 give 37.
      column.setPreferredWidth(Math.max(headerWidth, cellWidth+7));
    }
  }

  /**
   * Gives each parameter column a renderer whose tooltip is the parameter's readable name. Column
   * 0 holds the generated element name and has no parameter behind it, so it keeps the table's
   * default renderer. Letters other than p, j, n and c are ignored.
   */
  public void setToolTip(JTable table, DataModel model, String element) {
    if (element.equalsIgnoreCase("p") || element.equalsIgnoreCase("j") || element.equalsIgnoreCase("n") || element.equalsIgnoreCase("c")) {
      Record record = null;
      String name = "";
      String text = null;

      int a = 0;
      // name = Id
      // text = name
      do {
        // Walks the library records until one has an id equal to the element letter. The index
        // stops growing at the last record, so the loop exits only on a match.
        record = (Record)framstick.library.database.elementAt(a);
        name = (String)record.getInfoAbout("id");
        if (a < (framstick.library.database.size()-1)) a++;
      } while (!name.equalsIgnoreCase(element));

      // Column i shows parameter i-1, matching the DataModel's column layout.
      for (int i = 1; i < model.getColumnCount(); i++) {
        text = ((java.util.Hashtable)record.parameters.elementAt(i-1)).get("name").toString();
        DefaultTableCellRenderer renderer =
        new DefaultTableCellRenderer();
        renderer.setToolTipText(text);
        table.getColumnModel().getColumn(i).setCellRenderer(renderer);
      }
    }
  }

  private void setTableParams(JTable table) {
    // Set default parameters
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // With single selection, each event carries at most one selected row for valueChanged to mark.
    ListSelectionModel rowSM = table.getSelectionModel();
    rowSM.addListSelectionListener(this);
    // A non-null tooltip text registers the table with Swing's tooltip manager, which the
    // per-column renderer tooltips need in order to appear.
    table.setToolTipText("");
    table.setIntercellSpacing(new Dimension(0,0));
    table.setRowMargin(0);
    // Uses the dm field, so dm must already hold this table's own DataModel; the constructor
    // assigns it just before each call.
    initColumnSizes(table, dm);
  }

  /**
   * Builds the four tabs the same way, reusing the jSP and dm fields for each one. Those fields
   * therefore end up holding the connections tab's scroll pane and model. Each DataModel registers
   * itself with the framstick in its own constructor.
   */
  public Model(Framstick fr) {
    super(title,true,true,true,false);
    framstick = fr;
    framstick.addFramstickListener(this);

    JTabbedPane tp = new JTabbedPane();

    jSP = new JScrollPane();
    dm = new DataModel(this, fr, "p");
    TableSorter sorter = new TableSorter(dm);
    jPTable = new JTable(sorter);
    sorter.addMouseListenerToHeaderInTable(jPTable);
    setTableParams(jPTable);
    setToolTip(jPTable, dm, "p");
    jSP.getViewport().add(jPTable);
    tp.addTab(I18N.getMessage("Parts"), jSP);

    jSP = new JScrollPane();
    dm = new DataModel(this, fr,"j");
    sorter = new TableSorter(dm);
    jJTable = new JTable(sorter);
    sorter.addMouseListenerToHeaderInTable(jJTable);
    setTableParams(jJTable);
    setToolTip(jJTable, dm, "j");
    jSP.getViewport().add(jJTable);
    tp.addTab(I18N.getMessage("Joints"), jSP);

    jSP = new JScrollPane();
    dm = new DataModel(this, fr, "n");
    sorter = new TableSorter(dm);
    jNTable = new JTable(sorter);
    sorter.addMouseListenerToHeaderInTable(jNTable);
    setTableParams(jNTable);
    setToolTip(jNTable, dm, "n");
    jSP.getViewport().add(jNTable);
    tp.addTab(I18N.getMessage("Neurons"), jSP);

    jSP = new JScrollPane();
    dm = new DataModel(this, fr,"c");
    sorter = new TableSorter(dm);
    jCTable = new JTable(sorter);
    sorter.addMouseListenerToHeaderInTable(jCTable);
    setTableParams(jCTable);
    setToolTip(jCTable, dm, "c");
    jSP.getViewport().add(jCTable);
    tp.addTab(I18N.getMessage("Connections"), jSP);

    getContentPane().add(tp);
    setSize(new Dimension(450,400));
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    // A significant edit is fired only when the framstick reports that the undo or redo actually
    // changed something, so the tables are not refreshed for nothing.
    undo=new AbstractAction(I18N.getMessage("Undo"),
      new ImageIcon(ClassLoader.getSystemResource("images/Undo24.gif"))) {
      public void actionPerformed(ActionEvent e) {
        if(framstick.undo())
          framstick.fireSignificantEditEvent();
      }
    };
    redo=new AbstractAction(I18N.getMessage("Redo"),
      new ImageIcon(ClassLoader.getSystemResource("images/Redo24.gif"))) {
      public void actionPerformed(ActionEvent e) {
        if(framstick.redo())
          framstick.fireSignificantEditEvent();
      }
    };
  }

  /**
   * Standalone start-up: loads the library from model.def in the working directory, builds a
   * sample creature and shows its model window inside a plain frame.
   */
  public static void main (String[] arg) {

    ErrManager mainErrManager = new ErrManager();

    library = null;

    try {
      // stworzenie bufora
      InputStream s;
      File f = new File ("model.def");
      if (!f.exists()) {
        System.out.println("The config file don't exist: model.def");
        return;
      }
      if (!f.canRead()) {
        System.out.println("There is no access to the config file: model.def");
        return;
      } else {
        s = new FileInputStream("model.def");
      }
      // The buffer is sized from available() before a single read, and the whole buffer is then
      // handed to the Library parser as text.
      int n = s.available();
      byte[] buf = new byte[n];
      if ((n = s.read(buf)) >= 0) System.out.println("The config file has been read");
        s.close();

      // On an IOException this line is skipped, library stays null, and that null is what gets
      // installed as the shared library below.
      library =new Library (new String(buf));
    }
    catch (IOException ex) {
      System.out.println("ERROR: "+ex);
    }

    // The library is static on both classes, so it must be installed before any Framstick is built
    // or parsed.
    Framstick.library = library;
    jGDK.GenotypeParser.library = library;

    Framstick fram = new Framstick();

    // The sample has three parts and one joint linking part 0 to part 1.
    fram.genotype =
      "//0\n"+
    "p:\n"+
    "p:\n"+
    "p:\n"+
    "j:0,1\n";
    fram.rebuildModel();
    // Prints every message the error manager collected while the genotype was rebuilt.
    for (int x=0; x<ErrManager.msg.size(); x++) {
      System.out.println("-->" + ((Message)ErrManager.msg.get(x)).description);
    }
    System.out.println(fram);
    Model m = new Model(fram);
    m.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    m.pack();
    JFrame f = new JFrame("Fred - main frame");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // With a null layout the internal window has no layout manager to size it; setMaximum makes it
    // fill the frame.
    f.getContentPane().setLayout(null);
    f.getContentPane().add(m);
    f.setSize(400,300);
    f.setVisible(true);
    try {
      m.setMaximum(true);
    }
    catch (PropertyVetoException e) {
      System.out.println("ERROR: Cannot maximize the model window");
    }
    m.setVisible(true);
  } // main

  /** The selected row of the table as the model's row (the element's index), or -1. */
  private static int modelRow(JTable table) {
    int row = table.getSelectedRow();
    // No selection gives -1 directly, the same value mark uses for "nothing selected".
    return row < 0 ? -1 : table.convertRowIndexToModel(row);
  }

  /**
   * Listen to the list selection.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Only the final event of a selection gesture is handled, so dragging across rows marks one
    // element, not each row passed over.
    if (e.getValueIsAdjusting()==false) {
      System.out.print("Zaznaczono: ");
      if (e.getSource().equals(jPTable.getSelectionModel())) {
        System.out.println("Part"+jPTable.getSelectedRow());
        // All parts are unmarked before one is marked, so at most one part stays marked.
        for (int i=0;i<framstick.getPartCount();i++)
            framstick.unmarkPart(i);
        // A cleared selection leaves every element of that kind unmarked and stores -1 in mark.
        if (jPTable.getSelectedRow() >= 0) {
          framstick.markPart(modelRow(jPTable));
        }
        mark[0] = modelRow(jPTable);
      }
      else if (e.getSource().equals(jJTable.getSelectionModel())) {
        System.out.println("Joint"+jJTable.getSelectedRow());
        for (int i=0;i<framstick.getJointCount();i++)
            framstick.unmarkJoint(i);
        if (jJTable.getSelectedRow() >= 0) {
          framstick.markJoint(modelRow(jJTable));
        }
        mark[1] = modelRow(jJTable);
      }
      else if (e.getSource().equals(jNTable.getSelectionModel())) {
        System.out.println("Neuron"+jNTable.getSelectedRow());
        for (int i=0;i<framstick.getNeuroCount();i++)
            framstick.unmarkNeuron(i);
        if (jNTable.getSelectedRow() >= 0) {
          framstick.markNeuron(modelRow(jNTable));
          }
        mark[2] = modelRow(jNTable);
      }
      else if (e.getSource().equals(jCTable.getSelectionModel())) {
        System.out.println("Connection"+jCTable.getSelectedRow());
        for (int i=0;i<framstick.getConnCount();i++)
            framstick.unmarkConnection(i);
        if (jCTable.getSelectedRow() >= 0) {
          framstick.markConnection(modelRow(jCTable));
          }
        mark[3] = modelRow(jCTable);
      }
      // The flag is consumed by the first completed selection change in any of the four tables,
      // after which events are fired again as usual.
      if(!framsEvent)
        framstick.fireMarkChangedEvent();
      else
        framsEvent=false;
    } // if
  }

  /**
   * Framstick mark changes are not mirrored back into the table selections.
   */
  public void markChanged(FramstickEvent framEvent) {
  }

  /**
   * Each DataModel already fires its own table-changed event for the same edit; this only asks the
   * tables to lay themselves out again.
   */
  public void significantEdit(FramstickEvent framEvent) {
    jPTable.revalidate();
    jJTable.revalidate();
    jNTable.revalidate();
    jCTable.revalidate();
  }

  /**
   * A closed window, and the data models of its tables, stop listening to the framstick.
   */
  public void dispose() {
    // Each DataModel is reached through the sorter's model field and unregistered, so the
    // framstick stops notifying tables of a closed window.
    JTable[] tables = {jPTable, jJTable, jNTable, jCTable};
    for (int i = 0; i < tables.length; i++)
      framstick.removeFramstickListener((DataModel) ((TableSorter) tables[i].getModel()).model);
    framstick.removeFramstickListener(this);
    super.dispose();
  }

  /**
   * Drops listener registrations and references as the window is collected, then lets the
   * superclass finish.
   */
  protected void finalize() throws Throwable {
    System.out.println("Finalizing model window");
    getContentPane().removeAll();
    framstick.removeFramstickListener(this);
    framstick = null;
    jPTable.getSelectionModel().removeListSelectionListener(this);
    jJTable.getSelectionModel().removeListSelectionListener(this);
    jNTable.getSelectionModel().removeListSelectionListener(this);
    jCTable.getSelectionModel().removeListSelectionListener(this);
    jPTable = null;
    jJTable = null;
    jNTable = null;
    jCTable = null;
    jSP = null;
    dm = null;
    library = null;
    mark = null;
    undo = null;
    redo = null;
    super.finalize();
  }

  /**
   * One table model per element kind, chosen by the letter p, j, n or c. The columns are column 0,
   * a generated name, followed by one column per parameter of the matching library record.
   */
  private static class DataModel extends AbstractTableModel implements FramstickListener {
    Framstick framstick;
    String element;
    /**
     * Scratch fields shared by the lookup loops below; each loop overwrites them with the last
     * record it visited.
     */
    Record record;
    String name;
    private final Model owner;

    public DataModel(Model owner, Framstick fram, String elem) {
      super();
      this.owner = owner;

      framstick = fram;
      framstick.addFramstickListener(this);
      element = elem;
    }

    public int getRowCount() {
      // Any letter other than p, j or n is counted as connections.
      if (element.compareTo("p") == 0) return framstick.getPartCount();
      else if (element.compareTo("j") == 0) return framstick.getJointCount();
      else if (element.compareTo("n") == 0) return framstick.getNeuroCount();
      else return framstick.getConnCount();
    }

    public int getColumnCount() {
      // Gives the parameter count plus one for the name column. A letter with no library record
      // gives 0 columns.
      for (int a = 0; a < framstick.library.database.size(); a++) {
        record = (Record)framstick.library.database.get(a);
        name = (String)record.getInfoAbout("id");

        if (name.compareTo(element) == 0) {
          return record.parameters.size()+1;
        }
      }
      return 0;
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
      String id = null;

      if (columnIndex == 0) {
        // The name is the element letter followed by the row, e.g. row 2 of the parts table shows
        // "p2".
        return element + rowIndex;
      }
      else {
        // The loop does not stop at the first match, so if several records share the id, the last
        // one supplies the parameter id.
        for (int a = 0; a < framstick.library.database.size(); a++) {
          record = (Record)framstick.library.database.get(a);
          name = (String)record.getInfoAbout("id");
          if (name.compareTo(element) == 0) {
            id = ((java.util.Hashtable)record.parameters.elementAt(columnIndex-1)).get("id").toString();
          }
        }
        if (element.compareTo("p") == 0) {
          return framstick.getPartProp(rowIndex,id);
        }
        else if (element.compareTo("j") == 0) {
          return framstick.getJointProp(rowIndex,id);
        }
        else if (element.compareTo("n") == 0) {
          return framstick.getNeuroProp(rowIndex,id);
        }
        else return framstick.getConnProp(rowIndex,id);
      }
    }

    public String getColumnName(int i) {
      if (i == 0) {
        return new String("Name");
      }
      else {
        for (int a = 0; a < framstick.library.database.size(); a++) {
          record = (Record)framstick.library.database.get(a);
          name = (String)record.getInfoAbout("id");
          if (name.compareTo(element) == 0) {
            return ((java.util.Hashtable)record.parameters.elementAt(i-1)).get("id").toString();
          }
        }

        return null;
      }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {

      // A null or empty-string edit changes nothing. Values of any other type pass the string
      // check, because the cast failure is caught and ignored.
      if (value==null) return;
      try {
          if (((String)value).equalsIgnoreCase("")) return;
      } catch (ClassCastException e) {
        // To jest OK, nie trzeba sie niczym przejmowac - wartosc nie bedzie stringiem
      }


      // The title shows the wait notice while the model is rebuilt and goes back to the plain
      // title once the edit is done.
      owner.setTitle(title + " - " + I18N.getMessage("PleaseWait"));

      String id = null;

      if (columnIndex == 0) return;
      for (int a = 0; a < framstick.library.database.size(); a++) {
        record = (Record)framstick.library.database.get(a);
        name = (String)record.getInfoAbout("id");
        if (name.compareTo(element) == 0) {
          id = ((java.util.Hashtable)record.parameters.elementAt(columnIndex-1)).get("id").toString();
        }
      }

      if (element.compareTo("p") == 0) {
        framstick.setPartProp(rowIndex, id, value);
      }
      else if (element.compareTo("j") == 0) {
        framstick.setJointProp(rowIndex,id, value);
      }
      else if (element.compareTo("n") == 0) {
        framstick.setNeuroProp(rowIndex,id, value);
      }
      else framstick.setConnProp(rowIndex,id, value);
      // The property change is written into the genotype, the model is rebuilt from that text, and
      // the genotype is then regenerated from the rebuilt model.
      framstick.genotype = framstick.modelToString();
      framstick.rebuildModel();
      framstick.genotype = framstick.modelToString();
      // This event makes every registered DataModel fire a table change and the window revalidate
      // its tables.
      framstick.fireSignificantEditEvent();

      owner.setTitle(title);

    }

    /**
     * The name column is computed from the row index, so only parameter columns accept edits.
     */
    public boolean isCellEditable(int row, int col) {
      if (col == 0) return false;
      else return true;
    }

    /**
     * Each parameter column's class is taken from the value in row 0, which picks the renderer and
     * editor for the whole column.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      }
      else {
        String id = null;
        for (int a = 0; a < framstick.library.database.size(); a++) {
          record = (Record)framstick.library.database.get(a);
          name = (String)record.getInfoAbout("id");
          if (name.compareTo(element) == 0) {
            id = ((java.util.Hashtable)record.parameters.elementAt(column-1)).get("id").toString();
          }
        }
        try {
          if (element.compareTo("p") == 0) {
            return framstick.getPartProp(0,id).getClass();
          }
          else if (element.compareTo("j") == 0) {
            return framstick.getJointProp(0,id).getClass();
          }
          else if (element.compareTo("n") == 0) {
            return framstick.getNeuroProp(0,id).getClass();
          }
          else
            return framstick.getConnProp(0,id).getClass();
        }
        catch (java.lang.NullPointerException e) {
          return Object.class;
        }
      }
    }

    /**
     * Any significant edit replaces the whole table contents, since the element count itself may
     * have changed.
     */
    public void significantEdit(FramstickEvent framEvent) {
      fireTableChanged(new TableModelEvent(this));
    }

    public void markChanged(FramstickEvent framEvent) {

    }
  }

} // model
