/*
 * Declares a single callback that receives an ArrayList of SourceItem objects.
 */
package com.evvevik.listener;

import com.evvevik.core.model.SourceItem;

import java.util.ArrayList;

public interface GroupsListener {
	void onGroupsLoaded(ArrayList<SourceItem> list);
}
