/*
 * Shows the genotype string of a Framstick in a read-only text pane coloured by F0Document, with a
 * line-number column beside it. The document listener appends line numbers and clears compiled on
 * every change. The undo listener groups each insert or remove, with the style changes that follow
 * it, into one CompoundEdit on undoBuffer, and UndoAction and RedoAction move these groups between
 * the two Vectors. initDocument and ChangeAction reload the text from framstick.genotype, and
 * internalFrameActivated offers that reload when compiled is false. The constructor does not set
 * errManager, undoAction, redoAction or changeAction, so they must be assigned before the code
 * that uses them runs.
 */
package favi;

import jGDK.ErrManager;
import jGDK.Framstick;
import jGDK.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class F0Viewer extends JFrame {

    DefaultTreeModel treeModel;
    DefaultMutableTreeNode mainNode;
    DefaultMutableTreeNode warnings;
    DefaultMutableTreeNode errors;
    DefaultMutableTreeNode hints;
    
    /**
     * Text of the line-number column; numbers are only ever appended to it.
     */
    DefaultStyledDocument linijkaDoc;

    /**
     * Gray bold monospaced attributes for the line numbers; they are also passed to
     * doc.insertString, but F0Document replaces them with its REGULAR style.
     */
    SimpleAttributeSet attrs;
    JTextPane textPane;
    Hashtable actions;
    F0Document doc;

    private Framstick framstick;


    ErrManager errManager;

    protected UndoAction undoAction;
    protected RedoAction redoAction;
    protected ChangeAction changeAction;
    /**
     * Stacks of CompoundEdit objects with the newest last; each new insert or remove clears
     * redoBuffer.
     */
    protected Vector undoBuffer = new Vector();
    protected Vector redoBuffer = new Vector();

    /**
     * The group that later style changes join; it stays in progress until the next insert or
     * remove ends it.
     */
    CompoundEdit compoundEdit;

    /**
     * Cleared on every document change and set back only by ChangeAction.
     */
    boolean compiled = true;



    public F0Viewer(Framstick fram) {
        super();


        setTitle(I18N.getMessage("f0Genotype"));
        this.framstick = fram;
        doc = new F0Document();
        textPane = new JTextPane(doc);
        textPane.setMargin(new Insets(5, 5, 5, 5));
        // The pane is read-only, so its text changes only through initDocument and ChangeAction.
        textPane.setEditable(false);
        actions = new Hashtable();
        createActionTable(textPane);

        attrs = new SimpleAttributeSet();
        StyleConstants.setBold(attrs, true);
        StyleConstants.setFontFamily(attrs, "monospaced");
        StyleConstants.setFontSize(attrs, 12);
        StyleConstants.setForeground(attrs, new Color(130, 130, 130));


        // Wrapping the pane in a BorderLayout panel gives it its preferred width inside the scroll
        // pane, so long lines scroll sideways instead of wrapping.
        final JPanel noWrapPanel = new JPanel();
        noWrapPanel.setLayout(new BorderLayout());
        noWrapPanel.add(textPane);
        JScrollPane scrollPane = new JScrollPane(noWrapPanel);
        scrollPane.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        mainNode = new DefaultMutableTreeNode("Messages");
        treeModel = new DefaultTreeModel(mainNode);
        errors = new DefaultMutableTreeNode("Errors");
        warnings = new DefaultMutableTreeNode("Warnings");
        hints = new DefaultMutableTreeNode("Hints");
        mainNode.add(errors);
        mainNode.add(warnings);
        mainNode.add(hints);




        linijkaDoc = new DefaultStyledDocument();


        // line number column shown as the row header of the scroll pane
        JTextPane linijka = new JTextPane(linijkaDoc);
        
        
        
        linijka.setMargin(new Insets(5, 5, 5, 5));
        linijka.setCaretPosition(0);
        linijka.setEditable(false);

        // As the row header, the number column scrolls vertically together with the text.
        scrollPane.setRowHeaderView(linijka);

        final JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        contentPane.setPreferredSize(new Dimension(500, 400));
        contentPane.add(scrollPane, BorderLayout.CENTER);
        setContentPane(contentPane);

        doc.addUndoableEditListener(new MyUndoableEditListener());
        doc.addDocumentListener(new MyDocumentListener());

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Indexes the component's editor actions by their NAME value; an action with a repeated name
     * replaces the earlier one, and getActionByName returns null for a name not present.
     */
    private void createActionTable(JTextComponent textComponent) {
        Action[] actionsArray = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++) {
            Action a = actionsArray[i];
            actions.put(a.getValue(Action.NAME), a);
        }
    }

    private Action getActionByName(String name) {

        return (Action) (actions.get(name));
    }


    protected class MyDocumentListener implements DocumentListener {
        /**
         * How many numbers are already written to linijkaDoc, so that each change appends only the
         * missing ones.
         */
        int liczba_linii;

        MyDocumentListener() {
            liczba_linii = 0;
        }

        public void insertUpdate(DocumentEvent e) {

            displayEditInfo(e);
        }

        public void removeUpdate(DocumentEvent e) {
            displayEditInfo(e);

        }

        public void changedUpdate(DocumentEvent e) {
            displayEditInfo(e);

        }

        /**
         * Numbers are only added: if the document grows from 0 to 3 paragraphs, "1", "2" and "3"
         * are appended one per line and liczba_linii becomes 3, while a smaller count changes
         * nothing.
         */
        private void displayEditInfo(DocumentEvent e) {
            compiled = false;
            Document document = e.getDocument();
            Element rootElement = document.getDefaultRootElement();
            int lineCount = rootElement.getElementCount();
            if (liczba_linii < lineCount) {
                try {
                    for (int i = liczba_linii; i < lineCount; i++) {
                        linijkaDoc.insertString(linijkaDoc.getLength(), String.valueOf(++liczba_linii) + "\n", attrs);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Replaces the whole text with framstick.genotype; both edits rescan the touched paragraphs
     * and fire the listeners, so compiled ends up false. errManager must be set before this runs.
     */
    public void initDocument() {
        try {
            doc.remove(0, doc.getLength());
            doc.insertString(doc.getLength(), framstick.genotype, attrs);
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
        textPane.setCaretPosition(0);
        errManager.msg.clear();
    }


    protected class MyUndoableEditListener implements UndoableEditListener {

        /**
         * The edit is cast to DocumentEvent to read its type. Style changes from F0Document's
         * rescans arrive as CHANGE edits right after the insert or remove that caused them, so one
         * insertion of two lines yields one group: the INSERT opens it and the styling of both
         * scanned paragraphs joins it. Undoing the group takes back the text and its colouring
         * together.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            UndoableEdit edit = e.getEdit();

            // each insertion or deletion starts a new compound edit; style changes join the current one
            if (((DocumentEvent) edit).getType() != DocumentEvent.EventType.CHANGE) {
                if (compoundEdit == null) {
                    compoundEdit = new CompoundEdit();
                } else {
                    // Ending the previous group stops it from taking more edits; it stays on
                    // undoBuffer.
                    compoundEdit.end();
                    compoundEdit = new CompoundEdit();
                }
                compoundEdit.addEdit(e.getEdit());
                undoBuffer.add(compoundEdit);
                redoBuffer.clear();
            }
            else {
                compoundEdit.addEdit(e.getEdit());
            }

        }
    }


    /**
     * Reloads the genotype and marks the view up to date. compiled is set last because the
     * reload's own edits clear it through the document listener. The action stays disabled until
     * setAvailable is called.
     */
    static class ChangeAction extends AbstractAction
    {
        private final F0Viewer viewer;
        public ChangeAction(F0Viewer viewer)
        {
            this.viewer = viewer;
            setEnabled(false);
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                viewer.doc.remove(0, viewer.doc.getLength());
                viewer.doc.insertString(viewer.doc.getLength(), viewer.framstick.genotype, viewer.attrs);
            } catch (BadLocationException ble)
            {
                System.err.println("Couldn't insert initial text.");
            }
            viewer.textPane.setCaretPosition(0);
            viewer.errManager.msg.clear();
            viewer.initDocument();
            setEnabled(false);
            viewer.compiled = true;
        }

        protected void setAvailable()
        {
            setEnabled(true);
        }
    }


    static class UndoAction extends AbstractAction {
        private final F0Viewer viewer;
        public UndoAction(F0Viewer viewer) {
            this.viewer = viewer;
            setEnabled(false);
        }

        /**
         * Runs only while enabled, which updateUndoState ties to a non-empty undoBuffer. The
         * newest group is ended if it is still open, since a CompoundEdit in progress cannot be
         * undone, and is then moved to redoBuffer.
         */
        public void actionPerformed(ActionEvent e) {

            CompoundEdit cEdit = (CompoundEdit) viewer.undoBuffer.remove(viewer.undoBuffer.size() - 1);


            if (cEdit.isInProgress()) {
                cEdit.end();
            }

            viewer.redoBuffer.add(cEdit);
            cEdit.undo();

            updateUndoState();
            viewer.redoAction.updateRedoState();
        }


        protected void updateUndoState()
        {
            if (viewer.undoBuffer.size() > 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        }
    }


    static class RedoAction extends AbstractAction {
        private final F0Viewer viewer;
        public RedoAction(F0Viewer viewer) {
            this.viewer = viewer;
            setEnabled(false);
        }

        /**
         * Mirrors UndoAction: the newest undone group goes back onto undoBuffer and is redone,
         * then both actions refresh their enabled state.
         */
        public void actionPerformed(ActionEvent e) {
            CompoundEdit cEdit = (CompoundEdit) viewer.redoBuffer.remove(viewer.redoBuffer.size() - 1);


            if (cEdit.isInProgress()) {
                cEdit.end();
            }

            viewer.undoBuffer.add(cEdit);
            cEdit.redo();

            updateRedoState();
            viewer.undoAction.updateUndoState();
        }


        protected void updateRedoState()
        {
            if (viewer.redoBuffer.size() > 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        }
    }

    public void internalFrameOpened(InternalFrameEvent e){}

    public void internalFrameClosing(InternalFrameEvent e){}

    public void internalFrameClosed(InternalFrameEvent e){};
    
    public void internalFrameIconified(InternalFrameEvent e){}

    public void internalFrameDeiconified(InternalFrameEvent e){}

    /**
     * When the text has changed since the last reload, asks whether to overwrite, with Cancel
     * preselected. Overwrite (0) runs changeAction; Cancel (1) or closing the dialog (-1) leaves
     * the view as it is.
     */
    public void internalFrameActivated(InternalFrameEvent e) {
        if (!compiled) {
            Object[] options = {I18N.getMessage("Overwrite"), I18N.getMessage("Cancel")};
            int option = JOptionPane.showOptionDialog(this, "Framstick was changed. Do you want to update view?",
                                                      "Framstick changed",
                                                      JOptionPane.YES_NO_CANCEL_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      options,
                                                      options[1]);
            switch (option) {
            case 0:
                changeAction.actionPerformed(null);
                break;
            case 1: //Cancel
                return;
                
            }
        }
    }

    public void internalFrameDeactivated(InternalFrameEvent e){}


}
