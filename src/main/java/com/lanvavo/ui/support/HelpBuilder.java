/*
 * Builds the help list for the current screen in a fixed order: an article help for the backup or
 * restore tab, then a help explaining why backup is paused or cannot connect, then a closing help
 * about getting more space. buildHelpList is the only entry point, and each private helper appends
 * at most one item to the shared builder. The result therefore always holds one to three entries,
 * with the space help last.
 */
package com.lanvavo.ui.support;

import com.lanvavo.protocol.ClientAPIProtos.Help;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;
import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.helpers.HelpHelper;
import com.lanvavo.ui.status.backup.BackupStatusView;
import com.lanvavo.ui.status.restore.RestoreStatusView;
import com.lanvavo.util.StringUtils;

public class HelpBuilder {

  /**
   * Example: state BackupTab with status InternetError yields the backup article help, the
   * Internet help and the space help. A state other than the two tabs, with a status that is
   * neither paused nor a connection problem, yields only the space help.
   */
  public static HelpList buildHelpList(HelpState state, BackupStatusView
      backupStatus, RestoreStatusView restoreStatus) {
    HelpList.Builder helps = HelpList.newBuilder();
    // state and backupStatus are dereferenced directly, so both must be non-null.
    addStateHelp(helps, state.getState());
    addStatusHelp(helps, backupStatus, restoreStatus);
    helps.addHelp(createSpaceHelp());
    return helps.build();
  }

  private static void addStateHelp(HelpList.Builder helps, HelpState.State
      state) {
    // Any other state adds no tab help.
    if (state == HelpState.State.BackupTab) {
      helps.addHelp(createBackupHelp());
    } else if (state == HelpState.State.RestoreTab) {
      helps.addHelp(createRestoreHelp());
    }
  }

  /**
   * Opens the backup article; createRestoreHelp below mirrors it with the restore article.
   */
  private static Help createBackupHelp() {
    return HelpHelper.create(
        "I don't know how to backup my files", "Learn about how to backup your" +
            " important files by clicking the button below. It's easy!",
        "Learn how to backup files", Help.Action.OpenBackupArticle, 1.0);
  }

  private static Help createRestoreHelp() {
    return HelpHelper.create(
        "I don't know how to restore my files", "Learn about how to restore " +
            "your backed up files by clicking the button below. It's easy!",
        "Learn how to restore files", Help.Action.OpenRestoreArticle, 1.0);
  }

  /**
   * Status help is added only while backup is paused or has a connection problem, and only if its
   * title is non-empty.
   */
  private static void addStatusHelp(HelpList.Builder helps, BackupStatusView
      backupStatus, RestoreStatusView restoreStatus) {
    // Paused and its variants get here only when isPaused() is true; the two connection statuses
    // also pass when not paused.
    if (backupStatus.isPaused() || backupStatus.getStatus() == SoftwareStatus
        .InternetError || backupStatus.getStatus() == SoftwareStatus
        .ConnectionWarning) {
      Help statusHelp = createStatusHelp(backupStatus, restoreStatus);
      // The null check covers a status for which isPaused() is true but the switch has no case,
      // since createStatusHelp returns null then.
      if (statusHelp != null && !StringUtils.isEmpty(statusHelp.getTitle()))
        helps.addHelp(statusHelp);
    }
  }

  private static Help createStatusHelp(BackupStatusView backupStatus,
                                       RestoreStatusView restoreStatus) {
    // Each listed case returns at once, so nothing falls through; any status not listed goes to
    // default and yields null.
    switch (backupStatus.getStatus()) {
      case Paused:
        return HelpHelper.create(
            "Why is Stashbox paused?", "Stashbox is paused due to a manual action. " +
                "You pause and resume Stashbox by right-clicking the Stashbox " +
                "system tray icon.", "Read more",
            Help.Action.OpenArticlePaused, 1.0);
      case PausedForNoQuotaLeft:
        return HelpHelper.create(
            "Why is Stashbox paused?", "Stashbox is paused because you have used up" +
                " all your available backup space. Stashbox will resume your " +
                "backup once you increased your space!", "Get more space",
            Help.Action.OpenGetMoreSpaceArticle, 1.0);
      // This case and all the cases after it use Help.Action.NoAction, while the first two open an
      // article.
      case PausedForBackupNotAllowed:
        return HelpHelper.create(
            "Why is Stashbox paused?", "Stashbox is paused because your computer is" +
                " not the backup computer of your account. With our Free " +
                "account you can backup one computer. Uninstall Stashbox from " +
                "your other computers under Preferences if you wish to " +
                "backup this computer instead!", "", Help.Action.NoAction, 1.0
        );
      case PausedForRestoreInProgress:
        return HelpHelper.create(
            "Why is Stashbox paused?", "Stashbox is paused because your are " +
                "restoring files. This is to not affect your computer to" +
                " much. Stashbox will automatically resume your backup once " +
                "your restore is finished!", "", Help.Action.NoAction, 1.0);
      case PausedForNoDiskSpaceLeft:
        return HelpHelper.create(
            "Why is Stashbox paused?", "Stashbox is paused because you have run out" +
                " of disk space. Stashbox need some disk space in order to " +
                "process your files when doing backup. Please make sure to " +
                "free up some disk space and Stashbox will resume your backup!",
            "", Help.Action.NoAction, 1.0);
      case ConnectionWarning:
        return HelpHelper.create(
            "Why can't Stashbox establish a secure connection?", "Your Internet " +
                "connection is working but your Stashbox application is unable " +
                "to connect to the Stashbox server right now. Stashbox will try to" +
                " reconnect. If Stashbox is unable to connect after several " +
                "hours we urge you to contact us! Click Visit help site to " +
                "contact us!", "", Help.Action.NoAction, 1.0);
      case InternetError:
        return HelpHelper.create(
            "Why can't Stashbox connect to the Internet?", "Is seems like " +
                "you're not connected to the Internet at the moment. Please " +
                "verify that your Internet connection is working. Stashbox will " +
                "automatically resume your backup when you're connected to " +
                "the Internet.", "", Help.Action.NoAction, 1.0);
      default:
        break;
    }
    return null;
  }

  /**
   * Passes 0.9 as the last argument, where every other help built here passes 1.0.
   */
  private static Help createSpaceHelp() {
    return HelpHelper.create("I want more backup space", "There are ways you " +
        "can get more space, click the button below to find out how!", "Get " +
        "more space", Help.Action.LowQuota, 0.9);
  }


}
