/* Stand-in for the IAB Open Measurement SDK (partner build "crackletech"): only the members the RTB SDK calls. */
package com.iab.omid.library.crackletech.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
