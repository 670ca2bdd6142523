/*
 * The follow-up action that a click on the out-of-space tray balloon performs.
 */
package com.lanvavo.ui.sharedspace;

enum OutOfSpaceAction {
    ShareComputingResources, IncreaseSpaceShare, BuyMoreSpace, InviteFriends
}
