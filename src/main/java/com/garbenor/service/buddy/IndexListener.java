/*
 * Callback that receives the new index whenever an index changes.
 */
package com.garbenor.service.buddy;

public interface IndexListener {

    public void onIndexChanged(int newIndex);
}
