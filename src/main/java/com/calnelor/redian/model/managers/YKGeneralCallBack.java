/*
 * Callback for requests whose only outcome is the result status.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;

public interface YKGeneralCallBack {
   public abstract void callback(YKResult result);
}
