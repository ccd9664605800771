/*
 * Marker view type for the user center; adds nothing to BaseView.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface UserCenterView extends BaseView {

}
