/*
 * Shows a modal dialog that downloads a list of genotype pools from a web server, lets the user
 * pick a pool to fetch its genotype list into a sortable table, and previews or hands over a
 * chosen genotype. Each download runs on a Download thread, while a Swing Timer on the event
 * thread polls its text every REFRESH_TIME ms, re-parses the partial text with processPool or
 * processGenotypes, and updates the progress bar. The shared field address holds the next address
 * to fetch, and poolIsDown tells whether that address is a pool's genotype list or still the pool
 * list. The Stop button doubles as Start and View by changing its action command, and valueChanged
 * clicks it so that list and table selections run through actionPerformed. View loads a genotype
 * into the local preview model drawn by symbol and tazo; Edit copies it into the Framstick given
 * to the constructor and closes the dialog.
 */
package fred;

import favi.Symbol;

import jGDK.ErrManager;
import jGDK.Framstick;
import jGDK.I18N;
import jGDK.Library;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Serves as its own listener for the buttons, for list and table selection, and for links in the
 * description pane, so almost all logic runs on the Swing event thread; only the Download fields
 * are written from another thread.
 */
public class URLGens extends JDialog implements ActionListener, ListSelectionListener, HyperlinkListener {

    /**
     * Filled from I18N in the constructor; valueChanged briefly appends a wait message to it and
     * then restores it.
     */
    private String TITLE = null;

    /**
     * PoolsDesc entries parsed from the pool list; their order matches the rows of listModel,
     * which valueChanged relies on when it maps a list index to a pool.
     */
    protected Vector pools;
    //stand alone local app modes
    protected boolean isInApp = true; //false - local app mode

    /**
     * False while address still points at the pool list; set true once a pool list with at least
     * one entry has been fetched. The Start and Stop handlers use it to decide whether downloaded
     * text goes to the genotype table (dm.reread) or to the pool list.
     */
    private boolean poolIsDown = false;
    public static final String BASE_ADDRESS="www.genotype-pools.example/fec/www/";

    /**
     * Relative page appended to BASE_ADDRESS to form the first address; Download resolves it.
     */
    final String POOL = "index.php?PAGE=browse_pools"; //address of genotype pools list
    /**
     * Delay in milliseconds between polls of the download progress by the Swing timers.
     */
    final int REFRESH_TIME = 100; //refresh time of window with genotypes
    //tags used in pools list
    final String[] POOL_TAGS = {"FRED-POOL","FRED-POOL-GENOCOUNT","FRED-POOL-DESC","FRED-LINK" };
    //tags used in genotype list
    final String[] GENS_TAGS = {"FRED-NAME" ,"FRED-POOL", "FRED-AUTHOR" ,"FRED-INFO"
    , "FRED-LINK", "FRED-PERF-NAME" ,"FRED-PERF"};
    //names of collumns in table
    final String[] TAB_NAMES = {"Name", "Pool", "Author" ,"Description"};
    /**
     * Starts at the pool list page; later replaced by a pool link (list selection or end of the
     * pool download) or by a genotype link (table selection), and consumed by the next new
     * Download.
     */
    private String address = BASE_ADDRESS + POOL; //active adress to download

    //names of performance values of genotypes, if they have any;
    //each one adds a collumn to the table
    Vector perfName= new Vector();
    //framstick in app mode
    Framstick framstick=null;
    //framstick in local app mode
    Framstick fram = new Framstick();
    //tazo in local app mode
    Tazo2 tazo = null;
    //symbol in local app mode
    Symbol symbol = null;
    //timer to refresh gui windows at the same time as downloading from server
    Timer timer;
    //downloading thread
    protected  Download download;
    //text of the last downloaded file
    String input = new String();
    //active downloading status flag
    boolean downloading = false;
    //local mode not active status flag
    boolean framDown = false;

    JPanel jPList = new JPanel(); //container for list of pools
    JPanel jPTable = new JPanel(); //container for table
    JSplitPane jPListSP = new JSplitPane(); //split left panel
    JSplitPane jMainSP = new JSplitPane(); // most important split page
    JPanel jPButtons = new JPanel();//buttons panel
    JPanel jLeftPanel = new JPanel(); //left panel has all buttons and labels and genotype list
    /**
     * Backs jList1; each timer tick clears it and refills it with pool names, so its rows always
     * mirror pools.
     */
    private DefaultListModel listModel = new DefaultListModel();
    JList jList1 = new JList(listModel); //list of pools
    JScrollPane jScrollPane1 = new JScrollPane(); //for table
    JButton jBCancel = new JButton();
    JButton jBEdit = new JButton();
    JSplitPane jSplitPane1 = new JSplitPane(); //verticale splited right panel contain symbol and tazo
    JSplitPane jSplitPane2 = new JSplitPane(); // verticale splited left panel (pools list and description)
    JEditorPane jEditorPane1 = new JEditorPane();
    JTable jTable1 = new JTable();
    JPanel jPDownload = new JPanel();   //contail download label with progres bar
    JLabel jLabel1 = new JLabel();  //label above the pools list
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel jLabel2 = new JLabel(); //label above the table
    JProgressBar jProgressBar1 = new JProgressBar();
    JButton jBStop = new JButton();
    JLabel jLabel3 = new JLabel();

    GridBagLayout gridBLayout = new GridBagLayout();
    /**
     * Reused for every GridBag placement in jbInit; changing it after a setConstraints call does
     * not alter components already placed, because GridBagLayout stores a copy.
     */
    GridBagConstraints constr = new GridBagConstraints();
    /**
     * Built during field initialization, so its constructor's reread runs on input and perfName
     * declared above; input is still empty then, so the table starts with zero rows.
     */
    private DataModel dm = new DataModel(this);

    /**
     * gettign process of downloading from internet
     */
    private static class Download extends Thread implements Runnable {

        /**
         * Grows by whole lines; the timer on the event thread copies it while the download thread
         * is still appending.
         */
        volatile String input;
        /**
         * Characters read so far, newlines not counted; set to maks when the stream ends so the
         * bar shows complete.
         */
        volatile int progres;
        URL URLAddress;
        URLConnection uc;
        BufferedReader in;
        /**
         * True from a successful constructor until the stream ends, fails or is closed by destroy;
         * timers poll it to know when to stop.
         */
        volatile boolean running = false;
        /**
         * Content length reported by the server, or -1 when it is unknown, in which case the
         * progress text shows only the amount read.
         */
        public int maks = 0;

        /**
         * Opens the connection on the calling thread, so this blocks the event thread until the
         * server answers; any failure surfaces as IOException, which the callers report in a
         * message dialog.
         */
        public Download(String address) throws IOException {
            input = new String();
            progres = 0;

            // Tries the address as an absolute host path first; e.g. a pool link
            // "index.php?PAGE=x" parses with host "index.php", which the check below treats as
            // relative.
            URLAddress = new URL("http://" + address);
            String host = URLAddress.getHost();
            StringBuffer b = new StringBuffer(host);
            // A host containing a page extension means the address was a relative page, so it is
            // rebuilt under BASE_ADDRESS.
            if (b.indexOf(".html") < 0 && b.indexOf(".htm") < 0 && b.indexOf(".php") < 0
                    && b.indexOf(".cgi") < 0) {
                if (host.compareToIgnoreCase("http") == 0) {
                    URLAddress = new URL(address);
                } else if (host.compareToIgnoreCase("") == 0) {
                    // No host means nothing usable before the first slash, so the address is taken
                    // as relative to BASE_ADDRESS.
                    URLAddress = new URL("http://"+BASE_ADDRESS  + address);
                } else if (URLAddress.getFile() == null) {
                    URLAddress = new URL("http://"+BASE_ADDRESS  + address);
                }
            } else {
                URLAddress = new URL("http://"+BASE_ADDRESS  + address);
            }
                uc = URLAddress.openConnection();
                // Read before the stream is opened; run later uses it as the final progress value.
                maks = uc.getContentLength();
                 in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                // Set only after the stream is open, so run returns immediately if the constructor
                // did not get this far.
                running = true;
        }

    /**
     * interrupt of downloading procces
     */
        public void destroy() {
            // Closing the reader makes the blocked readLine in run end or throw; run then clears
            // running, which stops the polling timer.
            if (running) {
                try {
                    in.close();
                    running = false;
                    System.out.println("Downloading interupted");
                } catch (Exception exp) {
                    System.out.println(exp.getMessage());
                }
            }
        }
        /**
         * main loop of downloading
         */
        public void run() {
            try {
                // Guards against start being called on an instance whose stream was never opened
                // or is already closed.
                if (!running) {
                    return;
                }
                progres = 0;
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Each line is re-appended with a newline; the field is replaced by a new
                    // string every time, so a reader always sees a whole earlier snapshot.
                    input = input + inputLine + "\n";
                     progres += inputLine.length();
                    // Lets destroy end the loop between lines.
                    if(!running) return;
                }
                // Makes the bar reach its maximum even though newlines were not counted in
                // progres.
                progres = maks;
                in.close();
                running = false;
            } catch (Exception expt) {
                // Clearing running on error lets the polling timer stop and treat whatever text
                // arrived as the result.
                running = false;
                System.out.println("ERROR downloading: " + expt.getMessage());
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Gen structure
     */
    private class Gen {
        String name; //name
        String pool; //belongs to pool
        String author; //author
        String info; //info about genotype
        String address; //address to acces to it
        /**
         * Performance values in document order; get_tab exposes them as columns 4 onward, after
         * the four fixed ones.
         */
        public Vector perfVal = new Vector();
        public Gen() {
            name = new String();
            pool = new String();
            author = new String();
            info = new String();
            address = new String();
        }

    /**
     * adds data to Gen structure
     */
        public void tab(int poz, String arg) {
            // Positions follow the indices of GENS_TAGS: 0 name, 1 pool, 2 author, 3 info, 4 link,
            // 6 performance value; position 5 (performance name) is kept in the dialog's perfName
            // instead.
            if (poz == 0) {
                name = arg;
            } else if (poz == 1) {
                pool = arg;
            } else if (poz == 2) {
                author = arg;
            } else if (poz == 3) {
                info = arg;
            } else if (poz == 4) {
                address = arg;
            } else if (poz == 6) {
                perfVal.addElement(arg);
            }

        }
        /**
         * return wanted element of Gen structure
         */
        public String get_tab(int poz) {
            // Maps a table column to a field; columns 0 to 3 match TAB_NAMES, and higher columns
            // index perfVal.
            if (poz == 0) {
                return name;
            } else if (poz == 1) {
                return pool;
            } else if (poz == 2) {
                return author;
            } else if (poz == 3) {
                return info;
            } else {
                // E.g. with two performance values, column 5 returns perfVal element 1, and column
                // 6 falls through to the message below.
                if (poz < 4 + perfVal.size()) {
                    return (String) perfVal.elementAt(poz - 4);
                }
            }
            return new String("wrong table index");
        }
    /**
     * returns gen's info (for debugin)
     */
        public String toString() {
            // Pairs the first shared performance name with this genotype's first value; empty when
            // either is absent.
            return "--Gen Info--\n" + name + "\n" + pool + "\n" + author + "\n" + info + "\n" + "link: " +
                    address + "\n" +
                    (perfName.size() > 0 ? perfName.elementAt(0).toString() : "") + ":" + (perfVal.size() > 0 ? perfVal.elementAt(0).toString() : "") + "\n" +
                    "----------\n";
        }
    }
    /**
     * One pool entry: name is the list label with its genotype count, desc is an HTML fragment
     * shown in the editor pane, and link is the address used to fetch that pool's genotypes.
     */
    protected class PoolsDesc {
        String name;
        String desc;
        String link;
        public PoolsDesc( String name, String description) {

            this.name = new String(name);
            this.desc = new String(description);
            this.link = new String();
        }
    }
    /**
     * Processing pools list
     */
    protected Vector processPool(String input) {
        // Splitting on both angle brackets turns "<TAG>text</TAG>" into the tokens "TAG", "text",
        // "/TAG", so tag names and text alternate.
        StringTokenizer st = new StringTokenizer(input, "<>");
        Vector result = new Vector();
        PoolsDesc desc = null;
        String token = new String();
        String s = "";
        String tag = "";

        while (st.hasMoreTokens()) {
            try {
                // Empty tokens occur between adjacent brackets such as "><".
                if ((token = st.nextToken()).compareToIgnoreCase("") != 0) {
                    for (int i = 0; i < POOL_TAGS.length; i++) {
                        if (token.compareToIgnoreCase(POOL_TAGS[i]) == 0) {
                            s = "";
                            tag = "";
                            // Collects every token up to the matching closing tag; running out of
                            // tokens throws NoSuchElementException, caught below.
                            for (tag = st.nextToken();
                                         tag.compareToIgnoreCase("/" + POOL_TAGS[i]) != 0;
                                         tag = st.nextToken()) {
                                // Anchor, BR and P tags get their brackets back so the description
                                // keeps its links and line breaks as HTML; other tags lose their
                                // brackets and merge into the text.
                                if (tag.charAt(0) == 'a' || tag.charAt(0) == 'A') {
                                    tag = "<" + tag +">";
                                }
                                if (tag.compareToIgnoreCase("/A") == 0) tag="<"+tag+">";
                                if (tag.compareToIgnoreCase("BR") == 0) tag="<"+tag+">";
                                if (tag.compareToIgnoreCase("P") == 0||
                                    tag.compareToIgnoreCase("/P") == 0) tag="<"+tag+">";
                                s = s + tag;
                            }
                            // FRED-POOL opens a new entry; the count, description and link tags
                            // fill the entry opened most recently.
                            if (i == 0) {
                                desc = new PoolsDesc(s,"");
                            }
                            // E.g. a pool "Walkers" with count 12 is listed as "Walkers (12)".
                            if (i == 1) {
                                desc.name += " (" + s + ")";

                            }
                            if (i == 2) {
                                desc.desc = s;
                            }
                            // The link body is an anchor; splitting on quotes makes the second
                            // token the href value, e.g. "<a href=\"index.php?id=3\">go</a>" gives
                            // "index.php?id=3", stored as "index.php?id=3&PER_PAGE=0".
                            if (i == 3) {
                                StringTokenizer st2 = new StringTokenizer(s,"'\"");
                                String string = null;
                                string = st2.nextToken();
                                string = st2.nextToken();
                                s = string;
                                desc.link =  s +"&PER_PAGE=0";
                                // An entry joins the result only when its link is read, so a pool
                                // without FRED-LINK is not listed.
                                result.add(desc);
                            }
                        }
                    }
                }
            } catch (NoSuchElementException nsee) {
                // Timers parse partial downloads, so text cut off inside an element lands here and
                // the entries completed so far are returned.
                System.out.println("ERROR: Broken file: "+nsee);
                return result;
            }
        }

        return result;

    }
    /**
     * Processing genotypes lists
     */
    private Vector processGenotypes(String input) {
        // Same tokenizing scheme as processPool; tag indices follow GENS_TAGS and Gen.tab
        // positions.
        StringTokenizer st = new StringTokenizer(input, "<>");
        Vector result = new Vector();
        // Placeholder so fields arriving before the first FRED-NAME have an object to go into.
        Gen gen = new Gen();
        String token = new String();
        String s = "";
        String tag = "";

        while (st.hasMoreTokens()) {
            try {
                if ((token = st.nextToken()).compareToIgnoreCase("") != 0) {
                    for (int i = 0; i < GENS_TAGS.length; i++) {
                        if (token.compareToIgnoreCase(GENS_TAGS[i]) == 0) {
                            s = "";
                            tag = "";
                            for (tag = st.nextToken();
                                         tag.compareToIgnoreCase("/" + GENS_TAGS[i]) != 0;
                                         tag = st.nextToken()) {
                                // BR becomes a newline because these values are shown as plain
                                // table text, not HTML.
                                if (tag.compareToIgnoreCase("BR") == 0) tag="\n";
                                s = s + tag;
                            }

                            // Extracts the href value from the anchor just as processPool does for
                            // pool links.
                            if (i == 4) {//address
                                StringTokenizer st2 = new StringTokenizer(s,"'\"");
                                String string = null;
                                string = st2.nextToken();
                                string = st2.nextToken();
                                s = string;
                            }
                            else  if (i == 0) {
                                // FRED-NAME starts a new genotype; later tags fill it until the
                                // next name.
                                gen = new Gen();
                            }
                            // The genotype is added when its link is read; tab(4) below still sets
                            // the address because the list holds the same object, and performance
                            // values after the link also reach it.
                            if (i==4) {
                                result.add(gen);
                            }
                            else if (i==5) {
                                // Performance names accumulate in the dialog-wide perfName, each
                                // adding a table column; callers clear it before a full reparse.
                                perfName.addElement(s);
                            }
                            gen.tab(i ,s);
                        }
                    }



            }
            }  catch (NoSuchElementException nsee) {
                // Partial input from a running download ends here, keeping the genotypes completed
                // so far.
                System.out.println("ERROR: Broken file: "+nsee);
                return result;
            }
        }

        return result;

    }
    /**
     * Table model over the Gen list parsed from the dialog's input; it is wrapped by TableSorter
     * in jbInit.
     */
    private  static class DataModel extends AbstractTableModel {
        Vector data;
		private final URLGens owner;

        /**
         * Clears perfName first so the reparse does not add duplicate performance columns, then
         * signals a structure change so the table rebuilds its columns from the new count.
         */
        public void reread() {
            owner.perfName.removeAllElements();
            data = owner.processGenotypes(owner.input);
            fireTableStructureChanged();
        }

        public DataModel(URLGens owner) {
        	this.owner = owner;
            data = new Vector();
            reread();
        }

        public int getRowCount() {
            return data.size();
        }
        public int getColumnCount() {
            // Four fixed columns plus one per performance name, e.g. two names give six columns.
            return owner.TAB_NAMES.length+owner.perfName.size();
        }
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Guards the empty case; getColumnClass relies on this null to fall back to Object.
            if(data.size()==0) return null;

            return ((Gen) data.elementAt(rowIndex)).get_tab(columnIndex);
        }
        public String getColumnName(int i) {
            if(i<owner.TAB_NAMES.length) return owner.TAB_NAMES[i];
            else return(String)owner.perfName.elementAt(i-owner.TAB_NAMES.length);
        }

        /**
         * Takes the class of the first row's value, String for every Gen field, and uses Object
         * when the table is empty.
         */
        public Class getColumnClass(int c) {
            try {
                return getValueAt(0, c).getClass();
            } catch (NullPointerException e) {
                return Object.class;
            }
        }
    //for table cells
        public Object[] longValues() {
            // Starts each column with a plain Object and replaces it with a cell value only when
            // that value's class name sorts before the current choice's; the result feeds
            // initColumnSizes.
            Object[] lv = new Object[getColumnCount()];
            Object o =null;
             for(int i = 0; i < getColumnCount(); i++) {
                 lv[i] =new Object();
                 for(int k = 0; k < getRowCount(); k++) {
                    o = getValueAt(k,i);
                    // Called only with existing rows, so getValueAt returns a non-null value here.
                    if(o.getClass().toString().compareToIgnoreCase(lv[i].getClass().toString()) <0) lv[i] = o;
                }
             }
            return lv;
        }
    }

    /**
     * Sizes each column from the preferred width of the default renderer drawing the value chosen
     * by longValues.
     */
    private void initColumnSizes(JTable table, DataModel model) {
            TableColumn column = null;
            Component comp = null;
            // Never updated, so the header does not widen a column and the renderer width alone
            // decides.
            int headerWidth = 0;
            int cellWidth = 0;
            Object[] longValues = model.longValues();

            for (int i = 0; i < table.getColumnCount(); i++) {
                column = table.getColumnModel().getColumn(i);

                    comp = table.getDefaultRenderer(model.getColumnClass(i)).
                               getTableCellRendererComponent(
                                        table, longValues[i],
                                        false, false, 0, i);
                    cellWidth = comp.getPreferredSize().width;
                column.setPreferredWidth(Math.max(headerWidth, cellWidth));
            }

      }

    /**
     * jbInit errors are printed rather than thrown, so a failed build still yields a dialog.
     */
    public URLGens(Framstick f) throws HeadlessException {
    	TITLE = I18N.getMessage("DownloadGen");
		framstick = f;
        try  {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the dialog standalone with its own Framstick; it needs jGDK/model.def in the working
     * directory.
     */
    public static void main(String[] args) throws HeadlessException {
    	// I18N and ErrManager are set up first because jbInit reads messages and the View handler
    	// reads ErrManager.msg.
    	new I18N("","");
    	new ErrManager();

        jGDK.Library library = null;
           try {
               File f = new File("jGDK/model.def");
               if (!f.exists()) {
                   System.out.println("The config file don't exist: model.def");
                   return;
               }
               if (!f.canRead()) {
                   System.out.println("There is no access to the config file: model.def");
                   return;
               }
               // Reads the whole file in one call sized by available(), which for a local file is
               // its length.
               InputStream input = new FileInputStream(f);
               int n = input.available();
               byte buf[] = new byte[n];
               if (( n = input.read(buf)) >= 0) {
                   System.out.println("The config file has been read");

               }
               input.close();
               // The bytes are decoded with the platform charset.
               library = new Library(new String(buf));
           } catch (java.io.IOException ex) {
               System.out.println("ERROR: " + ex);
           }
           // Framstick and GenotypeParser find the model definition through these static fields,
           // so they must be set before any model is built.
           jGDK.Framstick.library=library;
       jGDK.GenotypeParser.library=library;

        URLGens dialog = new URLGens(new Framstick());
        // Set after construction, so it affects only the close and Cancel paths, which read it
        // later.
        dialog.isInApp = false;
        dialog.pack();
        dialog.show();
    }
    /**
     * Builds the layout, then starts downloading the pool list; the layout is complete before the
     * download, so a failed connection still leaves a usable dialog.
     */
    private void jbInit() throws Exception  {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog at 80% of the screen, e.g. 1920x1080 gives x 192, y 108, size
        // 1536x864.
        setBounds(d.width/10, d.height/10, (d.width*8)/10, (d.height*8)/10);

        setModal(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Mirrors the Cancel button: dispose inside the application, exit when run from
                // main.
                if(isInApp) dispose();
                else System.exit(0);
            }
        });
        setTitle(TITLE);
        jPDownload.setLayout(new GridLayout());
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel3.setText(I18N.getMessage("DownloadPoolList")+":");
        jLabel3.setBounds(new Rectangle(5, 8, 145, 15));
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setBounds(new Rectangle(5, 25, 150, 16));
        jProgressBar1.setBorder(new BevelBorder(BevelBorder.LOWERED));
        jBStop.setBounds(new Rectangle(165, 15, 73, 25));
        jBStop.setText(I18N.getMessage("Stop"));
        jBStop.setActionCommand("Stop");
        jBStop.setEnabled(false);
        jBStop.addActionListener(this);
        jPDownload.add(jLabel3); jPDownload.add(jProgressBar1); jPDownload.add(jBStop);
        GridBagLayout gbl = new GridBagLayout() ;
        jPList.setLayout(gbl);
        jPTable.setLayout(gbl);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel1.setText(I18N.getMessage("GenPools") + ":");
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel2.setText(I18N.getMessage("Genotypes") + ":");
        jList1.setPreferredSize(new Dimension(30, 100));
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //single chose
        jList1.addListSelectionListener(this);
        jList1.setToolTipText(I18N.getMessage("SelectPoolToDownload"));
        // The table shows dm through TableSorter, and header clicks sort it.
        TableSorter sorter = new TableSorter(dm);
        jTable1 = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(jTable1);
        // Columns keep their preferred widths from initColumnSizes, and the scroll pane scrolls
        // sideways.
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable1.setColumnSelectionAllowed(false);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row selections arrive in valueChanged, which tells them from pool list selections by the
        // event source.
        jTable1.getSelectionModel().addListSelectionListener(this);
        jTable1.setToolTipText(I18N.getMessage("ToEditOrView"));
        jScrollPane1.setPreferredSize(new Dimension(150, 70));
        jScrollPane1.getViewport().add(jTable1, null);
        constr.fill = GridBagConstraints.BOTH;
        constr.gridx = 0;
        constr.gridy = 0;
        constr.ipadx = 0;
        constr.ipady = 0;
        constr.weightx = 0;
        constr.weighty = 0;
        gbl.setConstraints(jLabel1,constr);
        jPList.add(jLabel1);
        jPList.setMinimumSize(new Dimension(5, 50));

        gbl.setConstraints(jLabel2,constr);
        jPTable.add(jLabel2);
        constr.gridx = 0;
        constr.gridy = 1;
        constr.weightx = 0.2;
        constr.weighty = 0.20;
        gbl.setConstraints(jList1,constr);
        jPList.add(jList1);
        constr.gridy = 1;
        constr.weightx = 0.70;
        constr.weighty = 0.70;
        gbl.setConstraints(jScrollPane1,constr);
        jPTable.add(jScrollPane1);
        // Left side stacks the pool list and description pane above the genotype table.
        jPListSP.setContinuousLayout(true); jPListSP.add(jSplitPane2, JSplitPane.TOP); jPListSP.add(jPTable, JSplitPane.BOTTOM);
        jPListSP.setResizeWeight(0.20); jPListSP.setBorder(new BevelBorder(BevelBorder.LOWERED));
        jPButtons.setLayout(new GridLayout());
        jBCancel.setText(I18N.getMessage("Cancel"));
        jBCancel.setActionCommand( "Cancel");
        jBCancel.addActionListener(this);
        jBCancel.setBorder(new BevelBorder(BevelBorder.RAISED));
        jBEdit.setText(I18N.getMessage("Edit"));
        jBEdit.setActionCommand("Edit");
        jBEdit.setEnabled(false);
        jBEdit.setBorder(new BevelBorder(BevelBorder.RAISED));
        jBEdit.addActionListener(this);
        jPButtons.add(jBCancel, null);
        jPButtons.add(jBEdit, null);
        jPButtons.setBorder(new BevelBorder(BevelBorder.LOWERED));
        jEditorPane1.setPreferredSize(new Dimension(100, 100));
        jEditorPane1.setText(""); HTMLEditorKit ek = new HTMLEditorKit();
        jEditorPane1.setEditorKit(ek);
        jEditorPane1.setEditable(false);
        jEditorPane1.addHyperlinkListener(this);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT); jSplitPane1.setContinuousLayout(true);
        jSplitPane1.setResizeWeight(0.5); jSplitPane2.setResizeWeight(0.5); jSplitPane2.setContinuousLayout(true);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Both views draw the preview model fram, so a View download shows up in both after
        // fram.rebuildModel.
        tazo = new Tazo2(fram);
        tazo.setPreferredSize(new Dimension(100, 100));
        symbol = new Symbol(fram);
        symbol.setPreferredSize(new Dimension(100, 100));
        jSplitPane2.add(jPList, JSplitPane.TOP);
        jSplitPane2.add(jEditorPane1, JSplitPane.BOTTOM);
        jSplitPane1.add(symbol, JSplitPane.TOP);
        jSplitPane1.add(tazo, JSplitPane.BOTTOM);
        jSplitPane1.setDividerLocation(0.5);
        jSplitPane2.setDividerLocation(0.5);
        jLeftPanel.setLayout(gridBLayout);
        constr.gridx = 0;
        constr.gridy = 0;
        constr.weightx = 0;
        constr.weighty = 0;
        gridBLayout.setConstraints(jPDownload, constr);
        jLeftPanel.add(jPDownload);
        constr.gridx = 0;
        constr.gridy = 1;
        constr.weightx = .10;
        constr.weighty = .10;
        gridBLayout.setConstraints(jPListSP, constr);
        jLeftPanel.add(jPListSP);
        constr.gridx = 0;
        constr.gridy = 2;
        constr.ipadx = 0;
        constr.gridheight = 1;
        constr.weightx = 0;
        constr.weighty = 0;
        gridBLayout.setConstraints(jPButtons, constr);
        jLeftPanel.add(jPButtons);

        jMainSP.add(jLeftPanel, JSplitPane.TOP);
        jMainSP.add(jSplitPane1, JSplitPane.BOTTOM);
        jMainSP.setDividerLocation(0.5);
        jMainSP.setContinuousLayout(true);
        getContentPane().add(jMainSP);

        jBStop.setActionCommand("Stop");
        // Overrides the disabled state set earlier so the pool list download can be stopped.
        jBStop.setEnabled(true);
        jBStop.setBorder(new BevelBorder(BevelBorder.RAISED));
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jProgressBar1.setMinimum(0);
        jProgressBar1.setMaximum(100);
        try {
            // The first download is always the pool list at the initial address.
            download = new Download(address);
        } catch (IOException e1) {
            JOptionPane.showMessageDialog(this,
                                           I18N.getMessage("CannotDownloadBecouse")+
                                          e1,
                                          I18N.getMessage("CannotDownload"),
                                          JOptionPane.ERROR_MESSAGE);
            // On failure no timer starts and the pool list stays empty.
            jLabel3.setText(I18N.getMessage("Download")+":");
            return;
        }
        jLabel3.setText(I18N.getMessage("DownloadingPool"));
        downloading = true;
        // Runs on the event thread every REFRESH_TIME ms and re-parses the whole text received so
        // far, so pools appear in the list while the page is still arriving.
        timer = new Timer(REFRESH_TIME,new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jProgressBar1.setMaximum(download.maks);
                input = download.input;
                // Rebuilt from scratch on each tick; indices are stable because pools and
                // listModel are refreshed together.
                pools = processPool(input);
                listModel.clear();
                for (int i = 0; i < pools.size(); i++) {
                    listModel.addElement(((PoolsDesc) pools.get(i)).name);
                }
                jProgressBar1.setValue(download.progres);
                // E.g. progres 20480 and maks 51200 show "20 / 50 KB"; with maks -1 only "20 KB".
                jProgressBar1.setString(download.progres/1024
                            + ( download.maks>0?" / " + download.maks/1024:"") + " KB");
                // running turns false on end of stream, error or destroy, and any of these ends
                // polling.
                if(!download.running) {
                    ((Timer) evt.getSource()).stop();
                    downloading = false;
                    if(pools.size()>0) {
                        // The first pool's link becomes the next address, and setting poolIsDown
                        // sends later downloads to the genotype table.
                        address = ((PoolsDesc) pools.get(0)).link;
                        poolIsDown = true;
                    }
                    jLabel3.setText(I18N.getMessage("DownloadGens")+":");
                    jBStop.setEnabled(false);
                }
            }
        });
        // The timer starts before the thread; running is already true from the constructor, so the
        // first tick does not end polling early.
        timer.start();
        download.start();


    }
    /**
     * Pulls author, name, info and genotype text from one genotype page; the array order is
     * author, name, info, genotype.
     */
    private String[] processGenotype(String input) {
        // Returns null for an empty page, which the View and Edit timers treat as nothing to load.
        if(input.equalsIgnoreCase("")) return null;
        // Defaults stay for any tag the page lacks; the genotype default is "//0".
        String[] tab = {I18N.getMessage("unknownAuthor"), I18N.getMessage("unknownName"), I18N.getMessage("noInfo"),
                        "//0"
        };
        StringTokenizer st = new StringTokenizer(input,"<>");
        while(st.hasMoreTokens()) {
            String token = st.nextToken();
            if(token.equalsIgnoreCase("FRED-AUTHOR")) tab[0] = st.nextToken();
            else if(token.equalsIgnoreCase("FRED-NAME")) tab[1] = st.nextToken();
            else if(token.equalsIgnoreCase("FRED-INFO")) tab[2] = st.nextToken();
            else if(token.equalsIgnoreCase("FRED-NOTES")) tab[2] += "\n\nNotes:\n" + st.nextToken();
            else if(token.toUpperCase().startsWith("!--FRED_GEN")) {
                // The genotype sits in a comment token such as "!--FRED_GENX~Y--": dropping the
                // first 11 characters and the last two leaves "X~Y", and '~' becomes a newline,
                // giving "X", newline, "Y".
                tab[3] = token.replace('~','\n').substring(11,token.length()-2);
            }
        }
        return tab;
    }
    /**
     * Action for all buttons
     */
    public void actionPerformed(ActionEvent e) {

        // Edit downloads the selected genotype and hands it to the Framstick given to the
        // constructor, or, when framDown is set, copies the preview model instead.
        if (e.getActionCommand().compareTo("Edit") == 0) { //edit genotype
            if(jTable1.getRowCount()>0) if(!framDown) {
            // The model row comes from the selected view row, since the table is sorted through
            // TableSorter.
            address = ((Gen) dm.data.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRow()))).address;
            jLabel3.setText("Downloading...");
            jProgressBar1.setMinimum(0);
            jProgressBar1.setMaximum(100);
                try {
                    download = new Download(address);
            } catch (IOException e1) {
                JOptionPane.showMessageDialog(this,
                                                "Cannot download this file because of:\n" +
                                                e1,
                                                "Cannot download file",
                                                JOptionPane.ERROR_MESSAGE);
                        jLabel3.setText("Download:");
                return;
            }

            download.start();
            downloading = true;
            timer = new Timer(REFRESH_TIME,new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jProgressBar1.setMaximum(download.maks);
                    jProgressBar1.setValue(download.progres);
                    jProgressBar1.setString(download.progres/1024
                                + (download.maks>0?" / " + download.maks/1024:"") + " KB");
                    if(!download.running) {
                        ((Timer) evt.getSource()).stop();
                        input = download.input;
                        downloading = false;
                        jBStop.setEnabled(false);
                        // Its result is not kept; the call still appends any performance names to
                        // perfName.
                        processGenotypes(input);
                        String[] tab = processGenotype(input);
                        if(tab == null) {
                                jBStop.setEnabled(false);
                                return;
                        }
                        // The new genotype replaces the target model's content; rebuildModel and
                        // the edit event follow so its listeners see the change.
                        framstick.author = tab[0];
                        framstick.name = tab[1];
						framstick.info = tab[2];
						framstick.genotype = tab[3];
                        jEditorPane1.setText("Description: "+tab[2]);
						framstick.rebuildModel();
						framstick.fireSignificantEditEvent();
                        // Closes the dialog through the Cancel path, which disposes it or exits
                        // depending on isInApp.
                        jBCancel.doClick();
                    }
                }
            });
            timer.start();
            } else {
                // Copies the genotype already loaded by View into the target model without
                // downloading again.
                framstick.author = fram.author;
                framstick.name = fram.name;
                framstick.info = fram.info;
                framstick.genotype = fram.genotype;
                framstick.rebuildModel();
                framstick.fireSignificantEditEvent();
                jBCancel.doClick();
            }
        }
        else if(e.getActionCommand().compareTo("View") == 0) {
            // View downloads the selected genotype into the local preview model and keeps the
            // dialog open.
            if(jTable1.getRowCount()>0) {
            address = ((Gen) dm.data.get(jTable1.convertRowIndexToModel(jTable1.getSelectedRow()))).address;
            jLabel3.setText("Downloading...");
            jProgressBar1.setMinimum(0);
            jProgressBar1.setMaximum(100);
                try {
                    download = new Download(address);
            } catch (IOException e1) {
                JOptionPane.showMessageDialog(this,
                                                "Cannot download this file because of:\n" +
                                                e1,
                                                "Cannot download file",
                                                JOptionPane.ERROR_MESSAGE);
                        jLabel3.setText("Download:");
                return;
            }

            download.start();
            downloading = true;
            timer = new Timer(REFRESH_TIME,new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jProgressBar1.setMaximum(download.maks);
                    jProgressBar1.setValue(download.progres);
                    jProgressBar1.setString(download.progres/1024
                                + (download.maks>0?" / " + download.maks/1024:"") + " KB");
                    if(!download.running) {
                        ((Timer) evt.getSource()).stop();
                        input = download.input;
                        downloading = false;
                        jBStop.setEnabled(false);
                        processGenotypes(input);
                        String[] tab = processGenotype(input);
                        if(tab == null) {
                                jBStop.setEnabled(false);
                                return;
                        }
                        // Only the preview model changes here; the target Framstick is untouched
                        // until Edit.
                        fram.author = tab[0];
                        fram.name = tab[1];
                        fram.info = tab[2];
                        fram.genotype = tab[3];
                        jEditorPane1.setText("Description: "+tab[2]);
                        fram.rebuildModel();
                        fram.fireSignificantEditEvent();
                        // Resets the 3D view so the newly built creature is in sight.
                        tazo.defaultCameraPos();
                        // Messages collected while the genotype was parsed are printed and then
                        // cleared so the next View starts empty.
                        for(int x=0;x<ErrManager.msg.size();x++) {
                            System.out.println("--> " +ErrManager.msg.get(x));
                        }
                        ErrManager.msg.clear();
                        jLabel3.setText("Download:");
                        // Re-enables the button, which still carries the View command set by
                        // valueChanged.
                        jBStop.setEnabled(true);
                    }
                }
            });
            timer.start();
            }
        }
        else if(e.getActionCommand().compareTo("Cancel") == 0) {
            // Runs for the button and for Edit's programmatic click after a genotype is handed
            // over.
            if(isInApp) {
                dispose();
            }
            else System.exit(0);
        }
        else if(e.getActionCommand().compareTo("Stop") == 0) {
            // Ignored when nothing is downloading, because download may refer to a finished
            // thread.
            if(downloading) {
            // After closing the stream the text received so far is parsed once more, so a partial
            // list is kept rather than discarded.
            download.destroy();
            jLabel3.setText("Download:");
            // poolIsDown picks the target: the genotype table once a pool is loaded, otherwise the
            // pool list.
            if(poolIsDown) dm.reread();
            else {
                pools = processPool(input);
                    listModel.clear();
                    for (int i = 0; i < pools.size(); i++) {
                    listModel.addElement(((PoolsDesc) pools.get(i)).name);
                }
            }
                downloading = false;
            // Column widths are set only here, after a stopped download; completed downloads keep
            // the widths the table already had.
            initColumnSizes(jTable1,dm);

            }
        }
        else if(e.getActionCommand().compareTo("Start") == 0) {
            // Start comes from valueChanged after a pool is selected; it downloads address and
            // refreshes the table or pool list on every tick.
            if(!downloading) {
                jLabel3.setText("Downloading...");
                jProgressBar1.setMinimum(0);
                jProgressBar1.setMaximum(100);
                    try {
                        download = new Download(address);
                } catch (IOException e1) {
                    JOptionPane.showMessageDialog(this,
                                                    "Cannot download this file because of:\n" +
                                                    e1,
                                                    "Cannot download file",
                                                    JOptionPane.ERROR_MESSAGE);
                            jLabel3.setText("Download:");
                            jBStop.setActionCommand("Stop");
                            jBStop.setEnabled(false);
                    return;
                }
                download.start();
                downloading = true;
                // Re-parsing on each tick makes genotypes appear in the table while the download
                // is still in progress.
                timer = new Timer(REFRESH_TIME,new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jProgressBar1.setMaximum(download.maks);
                        input = download.input;
                        if(poolIsDown) dm.reread();
                        else {
                            pools = processPool(input);
                            listModel.clear();
                            for (int i = 0; i < pools.size(); i++) {
                                listModel.addElement(((PoolsDesc) pools.get(i)).name);
                            }
                        }
                        jProgressBar1.setValue(download.progres);
                        jProgressBar1.setString(download.progres/1024
                                    + (download.maks>0?" / " + download.maks/1024:"") + " KB");
                        if(!download.running) {
                            ((Timer) evt.getSource()).stop();
                            // Covers a restart while the pool list has not loaded yet: the first
                            // pool is chosen and later downloads fill the table.
                            if(!poolIsDown) {
                                if(pools.size()>0) {
                                    // Selecting the row calls valueChanged at once, but
                                    // downloading is still true here, so it does not start a
                                    // second download.
                                    jList1.setSelectedIndex(0);
                                    address = ((PoolsDesc) pools.get(0)).link;
                                    poolIsDown = true;
                                    jLabel3.setText("Download pools list:");
                                }
                                else jLabel3.setText("Download genotypes list:");
                            }
                            downloading = false;
                            // The label ends with this generic text, replacing the texts set just
                            // above.
                            jLabel3.setText("Download:");
                            jBStop.setEnabled(false);
                        }
                    }
                });
                timer.start();
                // The same button now stops this download.
                jBStop.setActionCommand("Stop");
            }
        }
    }
    /**
     * event of changing list and table
     */
    public void valueChanged(final ListSelectionEvent e)    {
        // Every selection change resets the button to Stop and disables Edit until a genotype row
        // is selected again.
        jBStop.setText(I18N.getMessage("Stop"));
        jBStop.setActionCommand("Stop");
        jBEdit.setEnabled(false);
        int index = 0;
        // Pool selections are ignored while a download runs and while the selection is still
        // adjusting, so each finished choice starts one download.
        if(e.getSource() == jList1 && !downloading && !e.getValueIsAdjusting()) {
            jLabel3.setText("Download genotypes list:");
            index = jList1.getSelectedIndex();
            if(index < 0) return;
            // pools is filled by the timers before the list has any rows, so the index is valid
            // for it.
            if (pools.size() != 0) {
                jEditorPane1.setText(((PoolsDesc) pools.get(index)).desc);
                address = ((PoolsDesc) pools.get(index)).link;
            }
                // Switches the button to Start and clicks it, so the pool's genotype list is
                // fetched by the Start branch of actionPerformed.
                jBStop.setActionCommand("Start");
                jBStop.setEnabled(true);
            perfName.removeAllElements();
            // perfName was cleared just above so columns from the previous pool do not carry over.
            jBStop.doClick();
        }
        // Table selections work even during a download and trigger a preview of the chosen
        // genotype.
        if (e.getSource() == jTable1.getSelectionModel() && !e.getValueIsAdjusting()) {
            index = jTable1.getSelectedRow();
            if(index < 0 ) return;
            if(dm.data.size()>0) {
                // doClick returns once the download has started, so the title is restored almost
                // at once rather than after loading.
                setTitle(TITLE+" - "+I18N.getMessage("PleaseWait"));
            // Maps the view row to the model row because the table is sorted through TableSorter.
            address = ((Gen) dm.data.get(jTable1.convertRowIndexToModel(index))).address;
                jBStop.setText("View");
                jBStop.setActionCommand("View");
                jBStop.setEnabled(true);
                // Runs the View branch, which starts downloading the genotype page into the
                // preview.
                jBStop.doClick();
                // Edit becomes available only after a row has been chosen and its preview
                // requested.
                jBEdit.setEnabled(true);
                setTitle(TITLE);
            }
        }
    }
    //on hyperlinks
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks are handled; hover events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource();
            // Links aimed at frames are handed to the document; other links load their page into
            // the description pane itself.
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    // Failures are printed and the pane keeps its current content.
                    pane.setPage(e.getURL());
                } catch (Throwable t) {
                    System.out.println("Cannot resolve address: "+t);
                }
            }
        }
    }

	/**
	 * Removes the components and the Stop listener and drops field references before the
	 * superclass finalizer runs.
	 */
	protected void finalize() throws Throwable {
		getContentPane().removeAll();
		jBStop.removeActionListener(this);
		TITLE = null;
		pools = null;
		address = null;
		perfName= null;
		framstick=null;
		fram = null;
		tazo = null;
		symbol = null;
		timer = null;
		download = null;
		input = null;
		jPList = null;
		jPTable = null;
		jPListSP = null;
		jMainSP = null;
		jPButtons = null;
		jLeftPanel = null;
		listModel = null;
		jList1 = null;
		jScrollPane1 = null;
		jBCancel = null;
		jBEdit = null;
		jSplitPane1 = null;
		jSplitPane2 = null;
		jEditorPane1 = null;
		jTable1 = null;
		jPDownload = null;
		jLabel1 = null;
		gridBagLayout2 = null;
		jLabel2 = null;
		jProgressBar1 = null;
		jBStop = null;
		jLabel3 = null;
		gridBLayout = null;
		constr = null;
		dm = null;
		super.finalize();
	}
}
