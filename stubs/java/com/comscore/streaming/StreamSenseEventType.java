// Stand-in for the comScore StreamSense library: the kinds of stream measurement events.
package com.comscore.streaming;

public enum StreamSenseEventType {
    PLAY,
    BUFFER,
    END
}
