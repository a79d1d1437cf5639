package com.example.junichi.footstep;

import java.util.EventListener;

/**
 * MainActivity can implement this interface to be notified by FootStep.
 */

public interface MovedListenerInterface extends EventListener {

    /**
     * notified when foot moves around
     *
     * @param stepNum one cycle total step counts
     */
    public void onMoved(int stepNum);
}
