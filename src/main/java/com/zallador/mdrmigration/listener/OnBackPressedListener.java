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
     * @return false if the Back press was handled here, true to go on with the normal Back handling
     */
    public abstract boolean onBackPressed();

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

}
