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
	final FeedbackPanel callback;
	final EventProperties properties;
	
	HelpActionListener(HelpPanelBase owner, ClientAPIProtos.Help help,
			ColoredButton button, FeedbackPanel callback,
			EventProperties properties) {
		
		this.owner = owner;
		this.help = help;
		this.button = button;
		this.callback = callback;
		this.properties = properties;
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		owner.performAction(help.getAction());
		button.setEnabled(false);
		button.setTouchEnabled(false);
		owner.scrollContainer.scrollTo(callback);
		callback.recordSolution(properties);
	}


}
