/*
 * Turns restore software status into progress-panel states: paused when everything is paused,
 * stopped on OK, and running otherwise. The finished and time-left messages go through the base
 * panel's status model or showMessage. The item name "download" comes from lowercasing the title.
 */
package com.lanvavo.ui.restore;

import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.AbstractProgressPanel;
import com.lanvavo.ui.status.restore.RestoreStatusView;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

/**
 * Status panel for the download list. It is driven by RestoreConnectionStatusEvent posted on the
 * event bus, for example the Resuming event from startNewDownload.
 */
public class RestoreProgressPanel extends AbstractProgressPanel {

  @Inject
  public RestoreProgressPanel(
      final RestoreListPanel restoreListPanel, BackendClient backendClient, EventBus eventBus) {
    super(
        restoreListPanel,
        backendClient,
        RestoreStatusView.getInstance(),
        eventBus,
        false,
        false);
  }

  @Override
  protected void onFinished() {
    statusModel.setMessage("Your " + getItemName() + " is finished!", true);
  }

  @Override
  protected void updateBarState(SoftwareStatus status) {
    // The paused check comes first, so any status that everythingIsPaused accepts shows as paused,
    // even OK.
    if (SoftwareStatusHelper.everythingIsPaused(status)) {
      showPausedState();
    } else if (status == SoftwareStatus.OK) {
      onStopped();
    } else {
      showRunningState();
    }
  }

  @Override
  protected void updateButtons(SoftwareStatus status) {}

  @Subscribe
  public void onRestoreStatus(RestoreConnectionStatusEvent event) {
    // Every restore status event goes through applySoftwareStatus, which then calls
    // updateBarState.
    applySoftwareStatus(event.getStatus());
  }

  @Override
  protected String getItemName() {
    // "Download" becomes "download", which gives the finished message "Your download is
    // finished!".
    return getTitle().toLowerCase();
  }

  private String getTitle() {
    return "Download";
  }

  @Override
  protected HelpState getHelpState() {
    return HelpState.newBuilder().setState(HelpState.State.RestoreTab).build();
  }

  @Override
  protected void updateDisplay() {
    // Each display update shows the same "Calculating time left..." text with an empty second
    // part.
    showMessage("Calculating time left...", "", false);
  }
}
