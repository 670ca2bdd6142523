/*
 * Exercises the Preferences tab's shared-space and linked-computers widgets, and the help window,
 * against a backend from StandInBackend. start() backs up one folder, uses reflection to put a
 * second node named "Laptop" into the backend's private state, and mounts the PreferencesTab in a
 * CTabItem of the MainTabFolder. Quota changes are pushed by posting QuotaUpdateEvent to the
 * shared EventBus, on which the client and both widgets are registered. Confirmation boxes are
 * answered through answer(), which must be armed before the event that opens the box, and their
 * texts collect in questions. The tests run in order and build on the slider and sharing state the
 * earlier ones leave behind.
 */
package com.lanvavo.ui.sharedspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.ui.MainWindow;
import com.lanvavo.ui.SwtTestSupport;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.MainTabFolder;
import com.lanvavo.ui.backup.PreferencesTab;
import com.lanvavo.ui.help.HelpWindow;
import com.lanvavo.util.StringUtils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInBackend;

/** The Preferences tab and the help window against the stand-in backend: one test per job and its rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreferencesTabTest {
    static Path docs;
    static StandInBackend backend;
    static Display display;
    static Shell shell;
    /**
     * The same bus is handed to the injector's module and to every register call below, so posted
     * events reach the client and both widgets.
     */
    static final EventBus bus = new EventBus();
    static BackendClient client;
    static SharedSpaceWidget space;
    static LinkedComputersWidget linked;
    /** The message of each question the tests answered, or "none" when no message box was open. */
    static final List<String> questions = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("preferences").toRealPath();
        docs = Files.createDirectories(dir.resolve("docs"));
        Files.write(docs.resolve("a.txt"), new byte[4000]);
        // Also the app directory of this process (PlatformPaths.overridePath).
        backend = StandInBackend.start(dir);
        display = UiUtils.getDisplay();
        shell = new Shell(display);
        Injector injector = Guice.createInjector(SwtTestSupport.clientModule(bus, shell));
        client = injector.getInstance(BackendClient.class);
        // The client is registered on the bus explicitly, in addition to being built from the
        // module.
        bus.register(client);
        client.loginOrRegisterUser("prefs@stash.example", "secret1", "secret1", true, true, "");
        client.addBackupPath(FilePathHelper.create(docs));
        waitUntil(() -> client.getBackupProgress(FilePathHelper.create(docs)).getStatus() == FileStatus.Uploaded);
        // A second computer of the account, as if it had logged in elsewhere.
        Object state = field(field(backend, "service"), "state");
        CommonProtos.Node local = client.getLocalNode();
        // Holds the state object's monitor while adding a copy of the local node under id 77,
        // renamed "Laptop".
        synchronized (state) {
            ((Map<Long, CommonProtos.Node>) field(state, "nodes")).put(77L, local.toBuilder()
                    .setId(CommonProtos.NodeID.newBuilder().setId(77)).setName("Laptop").build());
        }
        // FillLayout lets the tab fill the whole shell.
        shell.setLayout(new FillLayout());
        MainTabFolder folder = injector.getInstance(MainTabFolder.class);
        PreferencesTab tab = injector.getInstance(PreferencesTab.class);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setControl(tab);
        folder.setSelection(item);
        // start() is called only after the tab is attached to its CTabItem and that item is
        // selected.
        tab.start();
        space = injector.getInstance(SharedSpaceWidget.class);
        linked = injector.getInstance(LinkedComputersWidget.class);
        // The widgets come from the same injector and are registered so they receive quota
        // updates.
        bus.register(space);
        bus.register(linked);
        shell.setBounds(100, 100, 700, 500);
        shell.open();
    }

    @AfterAll
    static void stop() {
        shell.dispose();
        client.disconnect();
        backend.stop();
    }

    @Test
    @Order(1)
    void quotaFollowsTheBackend() {
        ClientAPIProtos.QuotaStatus quota = client.fetchQuotaStatus();
        long size = quota.getQuota().getSize();
        waitUntil(() -> status().getText().endsWith(" used of " + StringUtils.formatSize(size)));
        // The used amount is formatted relative to the quota size with formatSizeRelativeTo.
        assertEquals(StringUtils.formatSizeRelativeTo(quota.getUsedQuota(), size) + " used of " + StringUtils.formatSize(size), status().getText());
        assertTrue(status().getToolTipText().endsWith(" free of " + StringUtils.formatSize(size)));
        // 3L << 30 and 1L << 30 are 3 GiB and 1 GiB, so the expected texts are "1.0 GB used of 3.0
        // GB" and "2.0 GB free of 3.0 GB".
        bus.post(quota(3L << 30, 1L << 30, true));
        waitUntil(() -> status().getText().equals("1.0 GB used of 3.0 GB"));
        assertEquals("2.0 GB free of 3.0 GB", status().getToolTipText());
        // Paying: "Get more space" goes to the invite page; free: the upgrade page.
        assertTrue(space.showInviteLink);
        assertTrue(space.moreSpaceLink.getToolTipText().startsWith("Invite"));
        // The same sizes sent as not paying switch the link to the upgrade text.
        bus.post(quota(3L << 30, 1L << 30, false));
        waitUntil(() -> !space.showInviteLink && space.moreSpaceLink.getToolTipText().startsWith("Upgrade"));
    }

    @Test
    @Order(2)
    void sliderSendsTheShareAndWarnsBeforeReducing() {
        CommonProtos.StorageAllocationStatus allocation = client.getStorageAllocationStatus();
        // The slider works in MiB: the maximum shareable bytes divided by 1048576, rounded to the
        // nearest whole number.
        waitUntil(() -> space.shareSlider.getMaximum() == (int) Math.round(allocation.getMaximumShareable() / 1048576.0));
        // Integer division, so a maximum of 1001 gives 500.
        int half = space.shareSlider.getMaximum() / 2;
        space.shareSlider.setSelection(half);
        // Selection only updates the "Sharing up to" label; the value is sent to the backend on
        // MouseUp.
        space.shareSlider.notifyListeners(SWT.Selection, new Event());
        assertTrue(labels(space, new ArrayList<>()).stream().map(Label::getText).anyMatch(t -> t.equals("Sharing up to " + StringUtils.formatSize(half * 1048576L))));
        space.shareSlider.notifyListeners(SWT.MouseUp, new Event());
        // The multiplication is done in long, since half * 1048576 as an int would overflow beyond
        // 2047 MiB.
        waitUntil(() -> sharedSpace() == half * 1048576L);
        // Reducing asks first; "No" puts the slider back and sends nothing.
        space.shareSlider.setSelection(half / 2);
        // Armed before MouseUp, because the question opens its own event loop.
        answer();
        space.shareSlider.notifyListeners(SWT.MouseUp, new Event());
        assertEquals(List.of("You are about to reduce the space you share. This will reduce the space you have available for backup. Are you sure you want to do this?"), questions);
        // After "No", the slider is back at half and the backend still holds the earlier value.
        assertEquals(half, space.shareSlider.getSelection());
        assertEquals(half * 1048576L, sharedSpace());
    }

    @Test
    @Order(3)
    void processorSharingIsSentWithAWarningWhenSwitchedOff() {
        Button checkbox = find("Get more space by sharing unused processor time.");
        checkbox.setSelection(true);
        checkbox.notifyListeners(SWT.Selection, new Event());
        waitUntil(() -> client.getStorageAllocationStatus().getSharedResources().getIsSharingComputingResources());
        // Switching it off asks first; "No" keeps it on.
        checkbox.setSelection(false);
        // Cleared so that only this test's question is compared.
        questions.clear();
        answer();
        checkbox.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("You are about stop sharing your processor.\nThis will reduce the space you have available for backup.\nYou can get more info about how this works by clicking the \"?\" in the Preferences tab.\nAre you sure you want to do this?"), questions);
        assertTrue(checkbox.getSelection());
        assertTrue(client.getStorageAllocationStatus().getSharedResources().getIsSharingComputingResources());
    }

    @Test
    @Order(4)
    void noQuotaLeftShowsTheTipAndItsActionRuns() {
        int before = space.shareSlider.getSelection();
        // A used amount equal to the size leaves no space, which raises the tray tip titled "Out
        // of space".
        bus.post(quota(2L << 30, 2L << 30, false));
        waitUntil(() -> MainWindow.getTrayItem().getToolTip() != null && "Out of space".equals(MainWindow.getTrayItem().getToolTip().getText()));
        ToolTip tip = MainWindow.getTrayItem().getToolTip();
        assertTrue(tip.getMessage().contains("increase the space you share"), tip.getMessage());
        // Selecting the tip runs its action, which raises the slider by 25% up to the maximum; for
        // example 500 becomes round(625.0) = 625.
        tip.notifyListeners(SWT.Selection, new Event());
        int grown = (int) Math.min(space.shareSlider.getMaximum(), Math.round(before * 1.25));
        assertEquals(grown, space.shareSlider.getSelection());
        waitUntil(() -> sharedSpace() == grown * 1048576L);
    }

    @Test
    @Order(5)
    void linkedComputersUnlinkAndCleanUp() throws Exception {
        // Two entries are expected: this computer and Laptop.
        waitUntil(() -> linked.nodeCombo.getCombo().getItemCount() == 2);
        List<String> names = Arrays.asList(linked.nodeCombo.getCombo().getItems());
        assertTrue(names.contains("Laptop") && names.stream().anyMatch(n -> n.endsWith(" (this computer)")), names.toString());
        Button unlink = find("Unlink");
        // Picks whichever entry is not Laptop, that is this computer, for which Unlink stays
        // disabled.
        select(names.indexOf("Laptop") == 0 ? 1 : 0);
        assertFalse(unlink.getEnabled());
        // Clean up only for this computer, when it is the backup computer; it asks first.
        waitUntil(() -> linked.cleanUpButton.getEnabled());
        questions.clear();
        answer();
        // Clean-up is offered only while this computer is selected, and its confirmation is
        // answered No.
        linked.cleanUpButton.notifyListeners(SWT.Selection, new Event());
        // Once Laptop is selected, clean-up is disabled and Unlink is enabled.
        select(names.indexOf("Laptop"));
        assertFalse(linked.cleanUpButton.getEnabled());
        assertTrue(unlink.getEnabled());
        answer();
        unlink.notifyListeners(SWT.Selection, new Event());
        // Both questions were declined, so the backend still lists two nodes.
        assertEquals(2, questions.size(), questions.toString());
        assertEquals("This will remove all your deleted files in your backup. Are you sure you wish to continue?", questions.get(0));
        assertTrue(questions.get(1).startsWith("Are you sure you want to uninstall ") && questions.get(1).contains(" from Laptop?"), questions.get(1));
        assertEquals(2, client.getAllUserNodes(false, false, true).size());
        // Agreed: the backend removes it, and the list follows.
        CommonProtos.Node laptop = linked.getSelectedNode();
        // Calls the removal callable and its callback directly on the test thread, bypassing the
        // confirmation, so the backend really deletes Laptop.
        new NodeRemovalCallback(linked, shell).accept(new NodeRemovalCallable(linked, laptop).call());
        waitUntil(() -> linked.nodeCombo.getCombo().getItemCount() == 1);
    }

    @Test
    @Order(6)
    void helpWindowListsMostLikelyFirstRunsTheActionAndTellsIfItHelped() {
        HelpWindow window = new HelpWindow(client, ClientAPIProtos.HelpState.newBuilder().setState(ClientAPIProtos.HelpState.State.Uninstalling).build());
        // Runs half a second later inside the event loop of show(), then finds the shell titled
        // "Help".
        display.timerExec(500, () -> {
            Shell help = Arrays.stream(display.getShells()).filter(w -> "Help".equals(w.getText())).findFirst().get();
            List<Label> labels = labels(help, new ArrayList<>());
            List<String> texts = labels.stream().map(Label::getText).collect(Collectors.toList());
            // The backend's "Having problems?" (1.0) before the client's own space help (0.9).
            assertTrue(texts.indexOf("Having problems?") < texts.indexOf("I want more backup space"), texts.toString());
            Label title = labels.get(texts.indexOf("I want more backup space"));
            Button action = find(title.getParent(), "Get more space");
            assertFalse(action.isVisible());
            // MouseUp on a title reveals its action button.
            title.notifyListeners(SWT.MouseUp, new Event());
            assertTrue(action.isVisible());
            action.notifyListeners(SWT.MouseUp, new Event());
            // Once the action has run, its button is disabled.
            assertFalse(action.getEnabled());
            // MouseDown on the "Yes" label answers that the help worked, and the window is then
            // closed.
            labels.get(texts.indexOf("Yes")).notifyListeners(SWT.MouseDown, new Event());
            help.close();
        });
        // "It helped": during an uninstall this cancels it.
        assertTrue(window.show(true));
    }

    @Test
    @Order(7)
    void aChangeBeforeTheShareHasLoadedSendsNothing() throws Exception {
        boolean sharing = client.getStorageAllocationStatus().getSharedResources().getIsSharingComputingResources();
        // A new widget whose share has not loaded yet receives a change at once, before loading
        // finishes.
        SharedSpaceWidget early = new SharedSpaceWidget((PreferencesTab) space.getParent(), client, bus);
        Button checkbox = (Button) field(early, "processorCheckbox");
        checkbox.setSelection(!sharing);
        checkbox.notifyListeners(SWT.Selection, new Event());
        // The loaded state then replaces the change.
        waitUntil(() -> checkbox.getSelection() == sharing);
        assertEquals(sharing, client.getStorageAllocationStatus().getSharedResources().getIsSharingComputingResources());
        // Disposed so the extra widget does not stay inside the tab.
        early.dispose();
    }

    /**
     * Collects labels depth-first in child order into found and returns that same list, so calls
     * can be chained.
     */
    static List<Label> labels(Control control, List<Label> found) {
        if (control instanceof Label) {
            found.add((Label) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                labels(child, found);
            }
        }
        return found;
    }

    static ClientAPIProtos.QuotaUpdateEvent quota(long size, long used, boolean paying) {
        return ClientAPIProtos.QuotaUpdateEvent.newBuilder().setQuota(ClientAPIProtos.QuotaStatus.newBuilder()
                .setQuota(CommonProtos.UserQuota.newBuilder().setSize(size).setIsPaying(paying)).setUsedQuota(used)).build();
    }

    static long sharedSpace() {
        return client.getStorageAllocationStatus().getSharedResources().getSharedSpace();
    }

    /**
     * A select() made in code does not fire SWT listeners, so the Selection event is sent by hand.
     */
    static void select(int index) {
        linked.nodeCombo.getCombo().select(index);
        linked.nodeCombo.getCombo().notifyListeners(SWT.Selection, new Event());
    }

    /** The quota line: the first control of the widget. */
    static Label status() {
        // Relies on the quota label being the widget's first child.
        return (Label) space.getChildren()[0];
    }

    static Button find(String text) {
        return find(space.getParent(), text);
    }

    /**
     * Depth-first search returning the first Button with exactly this text; controls that are not
     * Composites are treated as having no children.
     */
    static Button find(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return (Button) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            Button found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the next message box from inside its event loop with Return (No). */
    static void answer() {
        SwtTestSupport.closeNextMessageBox(shell, questions);
    }

    static void waitUntil(BooleanSupplier condition) {
        // Waits at most 15 s, dispatching UI events while it waits; when none are pending, a 20 ms
        // no-op timer is set so that sleep() wakes up and the condition is checked again.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
