/*
 * Stand-in for the banner library's HolderCreator (no registry serves that library): makes the
 * view of one banner page.
 */
package com.to.aboomy.banner;

import android.content.Context;
import android.view.View;

public interface HolderCreator {
    View createView(Context context, int position, Object data);
}
