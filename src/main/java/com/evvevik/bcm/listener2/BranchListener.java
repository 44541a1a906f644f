/*
 * One-method callback receiving an ApplicationRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.ApplicationRecord;

public interface BranchListener {

    void onBranch(ApplicationRecord response);
}
