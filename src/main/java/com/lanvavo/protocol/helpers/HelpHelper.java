/*
 * Scores and builds Help messages. getLikelihood returns 1 when the state is among the listed node
 * states and 0.2 otherwise. The lean and strict variants change only the 0.2 case, to 0.4 and 0.1,
 * and clamp the result to 0..1. create copies its arguments into a Help message.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.Help;
import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.util.StringUtils;

public class HelpHelper {

    public static double getLikelihood(HelpState.State state, HelpState.State... nodeStates) {
        // With no node states given, the loop never matches and the result is 0.2. A null state
        // matches only a null entry in the list.
        for(HelpState.State possibleState : nodeStates) {
            if(state == possibleState) {
                return 1;
            }
        }

        double unlikelyLikelihood = 0.2;
        return unlikelyLikelihood;
    }

    public static double getLeanLikelihood(HelpState.State state, HelpState.State... nodeStates) {
        double likelihood = HelpHelper.getLikelihood(state, nodeStates);
        if(likelihood < 1) {
            likelihood *= 2;
        }
        return StringUtils.clamp(likelihood, 0.0, 1.0);
    }

    public static double getStrictLikelihood(HelpState.State state, HelpState.State... nodeStates) {
        double likelihood = HelpHelper.getLikelihood(state, nodeStates);
        if(likelihood < 1) {
            likelihood /= 2;
        }
        return StringUtils.clamp(likelihood, 0.0, 1.0);
    }

    public static Help create(String title, String message, String actionName, Help.Action action, double likelihood) {
        Help.Builder help = Help.newBuilder();
        help.setTitle(title);
        help.setMessage(message);
        help.setActionName(actionName);
        help.setAction(action);
        help.setLikelihood(likelihood);
        return help.build();
    }
}
