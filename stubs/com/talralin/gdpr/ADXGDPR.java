// Stand-in for the ADX SDK's ADXGDPR (not served): the consent states.
package com.talralin.gdpr;

public class ADXGDPR {
    public enum ADXConsentState {
        ADXConsentStateUnknown,
        ADXConsentStateConfirm,
        ADXConsentStateDenied
    }
}
