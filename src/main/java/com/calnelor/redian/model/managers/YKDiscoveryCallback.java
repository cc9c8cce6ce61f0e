/*
 * Callback contract for a discovery request: it hands back the request result, the parsed
 * discoveries and an integer sum.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;

import java.util.ArrayList;

public interface YKDiscoveryCallback {
    public abstract void callback(YKResult result,
                                  ArrayList<YKDiscovery> discoveries, int sum);
}
