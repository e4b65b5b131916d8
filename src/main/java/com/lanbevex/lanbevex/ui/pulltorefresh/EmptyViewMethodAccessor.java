/*
 * The contract for views that offer two ways to set an empty view.
 */
package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View newEmptyView);

    public void setEmptyViewInternal(View newEmptyView);
}
