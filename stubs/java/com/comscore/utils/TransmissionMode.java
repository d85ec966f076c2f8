// Stand-in for the comScore analytics library: when measurements may be sent. The stand-in sends
// nothing, so the mode only names the choice.
package com.comscore.utils;

public enum TransmissionMode {
    DEFAULT,
    DISABLED
}
