/*
 * Implemented by the host activity so that a TabMedia can register itself as the selected
 * fragment.
 */
package com.lanbetro.tv.Carcam.ui.tab.tab3;

import com.lanbetro.tv.Carcam.ui.tab.TabMedia;

public interface BackHandlerInterface {

	public void setSelectedFragment(TabMedia tabMedia);


}
