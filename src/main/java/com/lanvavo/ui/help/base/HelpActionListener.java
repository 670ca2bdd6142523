/*
 * On mouse release, runs the help entry's action through the owning panel, then disables the
 * button for both mouse and touch input, scrolls the owner's container to the feedback panel and
 * passes the stored event properties to that panel's recordSolution.
 */
package com.lanvavo.ui.help.base;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.widgets.ColoredButton;
import com.github.segmentio.models.EventProperties;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HelpActionListener extends MouseAdapter {
	
	final HelpPanelBase owner;
	final ClientAPIProtos.Help help;
	final ColoredButton button;
	final FeedbackPanel feedbackPanel;
	final EventProperties properties;
	
	HelpActionListener(HelpPanelBase owner, ClientAPIProtos.Help help,
			ColoredButton button, FeedbackPanel feedbackPanel,
			EventProperties properties) {
		
		this.owner = owner;
		this.help = help;
		this.button = button;
		this.feedbackPanel = feedbackPanel;
		this.properties = properties;
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		owner.performAction(help.getAction());
		button.setEnabled(false);
		button.setTouchEnabled(false);
		owner.scrollContainer.scrollTo(feedbackPanel);
		feedbackPanel.recordSolution(properties);
	}


}
