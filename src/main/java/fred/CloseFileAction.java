/*
 * Closes the file open in the main frame and returns the frame to its empty state. If the file has
 * unsaved changes, it first asks whether to save, and cancelling that question stops the close
 * before anything is touched. Otherwise it disables the file-dependent menus and toolbar buttons,
 * and disposes the open body, model, brain, editor, property, info and help windows. It then
 * resets the title, the changed flag, the filename and the directory. All of this state lives in
 * fields of the shared MainFrame, which the action reads and writes directly.
 */
package fred;

import jGDK.I18N;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

class CloseFileAction
    extends AbstractAction {
    private final MainFrame mainFrame;

    CloseFileAction(MainFrame mainFrame, String name, Icon icon) {
        super(name, icon);
        this.mainFrame = mainFrame;
    }

    public void actionPerformed(ActionEvent e) {
        // The prompt appears only when the file has changes; with fileChanged false the close goes
        // ahead at once.
        if (mainFrame.fileChanged) {
            int n = JOptionPane.showConfirmDialog( (Component) e.getSource(),
                                                  I18N.getMessage(
                "FileNSavedDo"), I18N.getMessage("Closing"),
                                                  JOptionPane.YES_NO_CANCEL_OPTION

                );

            if (n == JOptionPane.YES_OPTION) {
                mainFrame.save();
            }
            else if (n != JOptionPane.NO_OPTION) {
                return;

            }
        }
        mainFrame.jMenuWindow.setEnabled(false);
        mainFrame.jMenuEdit.setEnabled(false);
        mainFrame.jMenuView.setEnabled(false);

        mainFrame.jTBWindowBody.setEnabled(false);
        mainFrame.jTBWindowModel.setEnabled(false);
        mainFrame.jTBWindowBrain.setEnabled(false);
        mainFrame.jTBWindowEditor.setEnabled(false);
        mainFrame.jTBWindowMessages.setEnabled(false);

        mainFrame.jCloseFile_Action.setEnabled(false);
        mainFrame.jToolBarSaveFile.setEnabled(false);
        mainFrame.jMenuFileSave.setEnabled(false);
        mainFrame.jMenuFileSaveAs.setEnabled(false);
        mainFrame.info.setEnabled(false);

        //Close all windows
        if (mainFrame.bodyV.size() > 0) {
            // The loop runs backwards so that remove(i) never shifts an index still to be visited.
            // Each entry is a WeakReference whose frame may already be collected, hence the null
            // check. mainFrame.body serves as a scratch variable and is cleared after the loop.
            for (int i = mainFrame.bodyV.size() - 1; i >= 0; i--) {
                mainFrame.body = (BodyFrame) ( (WeakReference) mainFrame.bodyV.
                                              remove(i)).get();
                if (mainFrame.body != null) {
                    mainFrame.body.dispose();
                }
            }
        }
        mainFrame.body = null;
        if (mainFrame.model != null) {
            mainFrame.model.dispose();
        }
        mainFrame.jTBWindowModel.setSelected(false);
        mainFrame.jTBWindowBody.setSelected(false);

        if (mainFrame.brainV.size() > 0) {
            // Unlike bodyV, brainV is only read here, so its weak references stay in the vector
            // after their frames are disposed.
            for (int i = 0; i < mainFrame.brainV.size(); i++) {
                mainFrame.brain = (BrainFrame) ( (WeakReference) mainFrame.
                                                brainV.elementAt(i)).get();
                if (mainFrame.brain != null) {
                    mainFrame.brain.dispose();
                }
            }
        }
        mainFrame.brain = null;

        mainFrame.jTBWindowBrain.setSelected(false);
        if (mainFrame.editor != null) {
            mainFrame.editor.dispose();
        }

        mainFrame.setTitle(mainFrame.Title);
        mainFrame.fileChanged = false;

        if (mainFrame.messages != null) {
            mainFrame.messages.clear();
        }
        // A null filename becomes an empty string so the formatted message always has its
        // argument.
        Object[] atr = {
            (mainFrame.filename != null) ? mainFrame.filename : ""};
        if (mainFrame.messages != null)
            mainFrame.messages.append(I18N.getMessage("MainFrame"),
                                  I18N.getFormated("FileClosed", atr), 2);
        // The filename is cleared only after the message, so the message can still name the closed
        // file.
        mainFrame.filename = "";
        mainFrame.dir = "";

        if (mainFrame.propsV.size() > 0) {
            // Same backward removal as bodyV; each live Prop is taken off the desktop and disposed
            // only if it is not already closed.
            for (int i = mainFrame.propsV.size() - 1; i >= 0; i--) {
                mainFrame.wProp = (WeakReference) mainFrame.propsV.remove(i);
                if (mainFrame.wProp.get() != null) {
                    mainFrame.jDesktop.remove( (Prop) mainFrame.wProp.get());
                    if (!( (Prop) mainFrame.wProp.get()).isClosed()) {
                        ( (Prop) mainFrame.wProp.get()).dispose();
                    }
                    mainFrame.wProp = null;
                }
            }
        }
        if (mainFrame.framInfo != null) {
            mainFrame.framInfo.dispose();
        
    }
    if (mainFrame.help != null) { mainFrame.help.dispose(); mainFrame.help = null; }
mainFrame.framstick=null;
}
}
