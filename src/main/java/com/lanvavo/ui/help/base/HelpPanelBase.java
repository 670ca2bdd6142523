package com.lanvavo.ui.help.base;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.ControlGroup;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.github.segmentio.models.EventProperties;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Lists help entries, most likely first. A click on a title shows its message and action button;
 * the button runs the action, and the feedback panel below asks whether it helped.
 */
public class HelpPanelBase extends Composite {

    static final String SUPPORT_URL = "http://support.storage.example";
    static final String BACKUP_ARTICLE_URL = "http://support.vaultly.example/customer/portal/articles/1209428-how-automatic-backup-works";

    final ScrollContainer scrollContainer;
    /**
     * Set by the feedback answers: true when the user said the solution helped.
     */
    volatile boolean solved = false;
    private final BackendClient backend;
    private final FeedbackPanel feedbackPanel;
    private final Composite entries;

    public HelpPanelBase(Composite parent, BackendClient backend, List<ClientAPIProtos.Help> helps) {
        super(parent, SWT.NONE);
        this.backend = backend;
        setLayout(new GridLayout(1, false));
        scrollContainer = new ScrollContainer(this);
        scrollContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite entries = new Composite(scrollContainer, SWT.NONE);
        entries.setLayout(new GridLayout(1, false));
        scrollContainer.setContent(entries);
        // Inside the scrolled content, so scrollTo can bring it into view; moved below the entries.
        feedbackPanel = new FeedbackPanel(this, entries, backend);
        for (ClientAPIProtos.Help help : helps) {
            addEntry(entries, help);
        }
        feedbackPanel.moveBelow(null);
        this.entries = entries;
        updateLayout();
    }

    /**
     * Lays the entries out again after one was expanded or collapsed, and lets the scroller follow
     * their new height.
     */
    void updateLayout() {
        entries.layout(true, true);
        scrollContainer.setMinSize(entries.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void addEntry(Composite entries, ClientAPIProtos.Help help) {
        ColoredLabel title = new ColoredLabel(entries, SWT.NONE);
        title.setText(help.getTitle());
        title.setFont(UiUtils.getBoldFont());
        ControlGroup group = new ControlGroup(entries);
        GridLayout groupLayout = new GridLayout(1, false);
        // No margins, so a collapsed entry takes no room.
        groupLayout.marginHeight = 0;
        groupLayout.marginWidth = 0;
        group.setLayout(groupLayout);
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ColoredLabel message = new ColoredLabel(group, SWT.WRAP);
        message.setText(help.getMessage());
        GridData messageData = new GridData(SWT.FILL, SWT.TOP, true, false);
        messageData.widthHint = 360;
        message.setLayoutData(messageData);
        ColoredButton button = new ColoredButton(group, SWT.PUSH);
        button.setText(help.getActionName());
        button.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        group.addControl(message);
        // An entry without action has no button to show.
        if (help.getAction() != ClientAPIProtos.Help.Action.NoAction) {
            group.addControl(button);
        } else {
            UiUtils.setControlVisible(button, false);
        }
        group.clearSelection();
        EventProperties properties = new EventProperties().put("Title", help.getTitle()).put("Action", help.getAction().name());
        button.addMouseListener(new HelpActionListener(this, help, button, feedbackPanel, properties));
        title.addMouseListener(new ShowControlListener(this, message, messageData, button));
    }

    /**
     * Opens the page that belongs to the action; LowQuota opens the invite page for a paying
     * account and the upgrade page otherwise, with the account token.
     */
    void performAction(ClientAPIProtos.Help.Action action) {
        switch (action) {
            case OpenBackupArticle:
                UiUtils.openUrl(BACKUP_ARTICLE_URL);
                break;
            case OpenRestoreArticle:
            case OpenArticlePaused:
            case OpenGetMoreSpaceArticle:
                UiUtils.openUrl(SUPPORT_URL);
                break;
            case LowQuota:
                if (backend.fetchQuotaStatus().getQuota().getIsPaying()) {
                    UiUtils.openAccountUrl("https://vaultly.example/me/invite", backend, "Clicked help invite link");
                } else {
                    UiUtils.openAccountUrl("https://vaultly.example/me/upgrade", backend, "Clicked help upgrade link");
                }
                break;
            default:
                break;
        }
    }

    public boolean isSolved() {
        return solved;
    }
}
