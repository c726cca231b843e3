/*
 * Proxies a JSAModel through JSAModelProxy and holds the analytics page stack in memory. That
 * field is transient, so Java serialization leaves it out.
 */
package com.ixvidex.essentialnz.analytics.model;

import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;

import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.model.JSAModelProxy;

public class ENZAnalyticsModel extends JSAModelProxy {

  private static final long serialVersionUID = 4567311569741419659L;

  public transient ENZAnalyticsUtil.AnalyticsPageStack analyticsPageStack;

  public ENZAnalyticsModel(JSAModel model) {
    super(model);
  }

}
