package com.lanvavo.ui.dialog2;

import com.lanvavo.ui.events.ChangeEvent;
import com.lanvavo.ui.events.ChangeListener;

class PageChangeListener extends ChangeListener {
	
	final AbstractDialog owner;
	
	PageChangeListener(AbstractDialog owner) {
		this.owner = owner;
	}

	@Override
	public void changed(ChangeEvent e) {
		
		// A shown page moves two pages ahead or closes; a hidden one moves to the next page or
		// closes.
		if (e.visible) {
			owner.showPageAfterNextOrClose();
		} else {
			owner.showNextPageOrClose();
		}
	}


}
