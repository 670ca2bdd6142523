package com.lanvavo.ui.dialog;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Modal chooser of local folders: a tree of the home folder and the file-system roots, and a field
 * where a path can also be typed. It blocks until the user confirms or cancels.
 */
public class DirectoryChooser {

    final Shell shell;
    final Tree tree;
    final Text pathText;
    final boolean showFiles;
    final boolean mustBeWritable;
    /**
     * The text the last tree selection put into pathText; a different text was typed by the user.
     */
    String selectionText = "";
    final List<String> result = new ArrayList<>();

    private DirectoryChooser(Composite parent, String title, String message, String okText, boolean multiSelect,
                             boolean canCreateFolders, boolean mustBeWritable, boolean showFiles) {
        this.showFiles = showFiles;
        this.mustBeWritable = mustBeWritable;
        shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText(title);
        shell.setLayout(new GridLayout(3, false));
        UiUtils.setIconImages(shell);

        Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

        tree = new Tree(shell, SWT.BORDER | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        treeData.heightHint = 300;
        treeData.widthHint = 450;
        tree.setLayoutData(treeData);
        tree.addListener(SWT.Expand, new ChooserListener(this, ChooserListener.EXPAND));
        tree.addListener(SWT.Selection, new ChooserListener(this, ChooserListener.SELECT));
        tree.addListener(SWT.DefaultSelection, new ChooserListener(this, ChooserListener.CONFIRM));

        pathText = new Text(shell, SWT.BORDER | SWT.SINGLE);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        Button newFolder = new Button(shell, SWT.PUSH);
        newFolder.setText("New folder");
        newFolder.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        newFolder.setVisible(canCreateFolders);
        newFolder.addListener(SWT.Selection, new ChooserListener(this, ChooserListener.NEW_FOLDER));

        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, new ChooserListener(this, ChooserListener.CANCEL));

        Button ok = new Button(shell, SWT.PUSH);
        ok.setText(okText);
        ok.addListener(SWT.Selection, new ChooserListener(this, ChooserListener.CONFIRM));
        shell.setDefaultButton(ok);

        addItem(null, Paths.get(System.getProperty("user.home")));
        for (File root : File.listRoots()) {
            addItem(null, root.toPath());
        }
        shell.pack();
    }

    /**
     * Lets the user choose folders (and files, when showFiles is set). Returns the chosen paths,
     * or an empty list when the user cancels. The client, flag4 and flag6 are part of the callers'
     * signature and have no effect on this chooser.
     */
    public static List<String> chooseDirectories(Composite parent, BackendClient client, String title, String message, String okText,
                                                 boolean multiSelect, boolean canCreateFolders, boolean mustBeWritable,
                                                 boolean flag4, boolean showFiles, boolean flag6) {
        DirectoryChooser chooser = new DirectoryChooser(parent, title, message, okText, multiSelect, canCreateFolders, mustBeWritable, showFiles);
        UiUtils.centerShell(chooser.shell.getDisplay(), chooser.shell);
        chooser.shell.open();
        Display display = chooser.shell.getDisplay();
        while (!chooser.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return chooser.result;
    }

    private void addItem(TreeItem parent, Path path) {
        TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
        Path name = path.getFileName();
        item.setText(name == null || parent == null ? path.toString() : name.toString());
        item.setData(path);
        if (Files.isDirectory(path)) {
            // A placeholder child makes the item expandable; expand replaces it with the contents.
            new TreeItem(item, SWT.NONE);
        }
    }

    /**
     * Replaces the placeholder of a folder with its visible subfolders (and files when shown),
     * sorted by name without case.
     */
    void expand(TreeItem item) {
        if (item.getItemCount() != 1 || item.getItem(0).getData() != null) {
            return;
        }
        item.getItem(0).dispose();
        List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream((Path) item.getData())) {
            for (Path child : stream) {
                if (Files.isHidden(child) || !(showFiles || Files.isDirectory(child))) {
                    continue;
                }
                children.add(child);
            }
        } catch (IOException | RuntimeException e) {
            return;
        }
        children.sort((a, b) -> a.getFileName().toString().compareToIgnoreCase(b.getFileName().toString()));
        for (Path child : children) {
            addItem(item, child);
        }
    }

    void selectionChanged() {
        TreeItem[] selection = tree.getSelection();
        selectionText = selection.length == 0 ? "" : selection[0].getData().toString();
        pathText.setText(selectionText);
    }

    /**
     * Takes the selected items, or the typed path when the field was edited, and closes. With
     * mustBeWritable, a path that is not a writable folder gets a warning and the chooser stays.
     */
    void confirm() {
        List<String> chosen = new ArrayList<>();
        String typed = pathText.getText().trim();
        if (!typed.equals(selectionText)) {
            if (!StringUtils.isNullOrBlank(typed)) {
                chosen.add(typed);
            }
        } else {
            for (TreeItem item : tree.getSelection()) {
                chosen.add(item.getData().toString());
            }
        }
        if (mustBeWritable) {
            for (String path : chosen) {
                if (!Files.isDirectory(Paths.get(path)) || !Files.isWritable(Paths.get(path))) {
                    UiUtils.showWarning(shell, "You cannot save files in this folder. Please choose another one.\nFolder: " + path,
                            "Folder not writable.");
                    return;
                }
            }
        }
        result.addAll(chosen);
        shell.dispose();
    }

    /**
     * Creates "New folder" (or "New folder 2", ...) in the selected folder and selects it.
     */
    void createFolder() {
        TreeItem[] selection = tree.getSelection();
        if (selection.length == 0 || !Files.isDirectory((Path) selection[0].getData())) {
            return;
        }
        TreeItem parent = selection[0];
        Path dir = (Path) parent.getData();
        Path created = dir.resolve("New folder");
        for (int i = 2; Files.exists(created); i++) {
            created = dir.resolve("New folder " + i);
        }
        try {
            Files.createDirectory(created);
        } catch (IOException e) {
            UiUtils.showWarning(shell, "The folder could not be created.\nFolder: " + created, "Folder not created.");
            return;
        }
        expand(parent);
        parent.setExpanded(true);
        for (TreeItem child : parent.getItems()) {
            if (created.equals(child.getData())) {
                tree.setSelection(child);
                selectionChanged();
            }
        }
    }
}
