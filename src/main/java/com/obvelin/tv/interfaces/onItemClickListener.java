/*
 * Callback for a tap on a list item, giving the view and its position.
 */
package com.obvelin.tv.interfaces;

import android.view.View;

public interface onItemClickListener {
    void onClick(View view, int position);
}
