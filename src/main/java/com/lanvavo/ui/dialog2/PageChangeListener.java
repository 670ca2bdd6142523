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
		
		// Secondary changes check two pages ahead before closing; other changes check only the
		// next page.
		if (e.secondary) {
			owner.closeIfNoSecondary();
		} else {
			owner.closeIfNoSelection();
		}
	}


}
