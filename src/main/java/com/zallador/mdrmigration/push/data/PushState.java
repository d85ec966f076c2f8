package com.zallador.mdrmigration.push.data;

public class PushState {
    /**
     * Whether the push backend call worked.
     */
    public boolean success; //true || false
    public String message;  //Error message
}
