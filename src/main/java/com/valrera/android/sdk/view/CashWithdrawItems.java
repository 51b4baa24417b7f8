/*
 * A three-column grid of tappable cells, one per withdraw item, each labelled with its balance and
 * 元. updateItems rebuilds the cells and clears the selection. A tap records that item as selected,
 * repaints every cell so that only the tapped one is highlighted, and reports it through
 * ActionHandler.showItemTip. Each cell carries its item as its tag, which is how select finds the
 * cell to highlight.
 */
package com.valrera.android.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

/**
 * The withdrawable amounts, a cell each, three to a row; a tap selects one.
 */
public class CashWithdrawItems extends GridLayout {

    public interface ActionHandler {
        /** The selected item, or null when none is selected. */
        void showItemTip(WithdrawItemV3 item);
    }

    /**
     * Told of each change of selection: null after each rebuild, the item after each tap.
     */
    private final ActionHandler handler;
    /**
     * Null until a cell is tapped, and null again after each updateItems.
     */
    private WithdrawItemV3 selectedItem;

    public CashWithdrawItems(Context context, ActionHandler handler) {
        super(context);
        this.handler = handler;
        setColumnCount(3);
    }

    /** Draws a cell per item; no item stays selected. */
    public void updateItems(List<WithdrawItemV3> items) {
        removeAllViews();
        // The old selection is dropped, because its cell is gone.
        selectedItem = null;
        int margin = Utils.dip2px(getContext(), 6);
        // A null list just leaves the grid empty.
        if (items != null) {
            for (final WithdrawItemV3 item : items) {
                TextView cell = new TextView(getContext());
                cell.setText(item.balance + "元");
                cell.setTextSize(18);
                cell.setGravity(Gravity.CENTER);
                cell.setTag(item);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select(item);
                    }
                });
                // Column weight 1 with width 0 shares each row's width equally among the three
                // columns.
                LayoutParams lp = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
                lp.width = 0;
                lp.height = Utils.dip2px(getContext(), 56);
                // 6 dp on every side, so neighbouring cells sit 12 dp apart.
                lp.setMargins(margin, margin, margin, margin);
                addView(cell, lp);
                paint(cell, false);
            }
        }
        // Called every time, even for an empty or null list.
        handler.showItemTip(null);
    }

    private void select(WithdrawItemV3 item) {
        selectedItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            // Compared by reference: only the cell whose tag is this very item object is
            // highlighted, and all others are reset.
            paint((TextView) getChildAt(i), getChildAt(i).getTag() == item);
        }
        handler.showItemTip(item);
    }

    private static void paint(TextView cell, boolean selected) {
        cell.setSelected(selected);
        // Selected cells get the strong fill and white text; the rest get the pale fill and dark
        // text.
        cell.setBackgroundColor(selected ? Color.parseColor("#FF6A2B") : Color.parseColor("#FFF1E6"));
        cell.setTextColor(selected ? Color.WHITE : Color.parseColor("#8A4B1F"));
    }

    public WithdrawItemV3 getSelectedItem() {
        return selectedItem;
    }
}
