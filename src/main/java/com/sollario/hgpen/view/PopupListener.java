/*
 * Callback through which a popup reports which of its views was chosen, identified by view id.
 */
package com.sollario.hgpen.view;

public interface PopupListener {
    public void click(int id);
}
