package com.zallador.mdrmigration.listener;

import android.support.v4.app.FragmentActivity;

/**
 * Base for back-press handlers bound to one activity; subclasses reach it through
 * getFragmentActivity().
 */
public abstract class OnBackPressedListener {

    private final FragmentActivity fragmentActivity;

    public OnBackPressedListener(FragmentActivity fragmentActivity){
        super();
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * Called when user press Back button on device then this method invoked
     * @return true if the Back press was handled
     */
    public abstract boolean onBackPressed();

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

}
