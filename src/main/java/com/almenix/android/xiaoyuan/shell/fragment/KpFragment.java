/*
 * Inflates a layout holding two recycler views and fills each with a two-column grid: the first
 * with DietModel.getZenJiList, the second with DietModel.getJianZhiList. showList gives each
 * recycler its own BreakfastAdapter, so the two grids never share an adapter.
 */
package com.almenix.android.xiaoyuan.shell.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.adapter.BreakfastAdapter;
import com.almenix.android.xiaoyuan.shell.model.DietModel;

import java.util.List;

/**
 * Muscle-gain (增肌) and fat-loss (减脂) dishes from sort.json; a tap opens the dish.
 */
public class KpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xylxy_kp_fragment, container, false);
        showList(view.findViewById(R.id.zenji_recycler), DietModel.getZenJiList());
        showList(view.findViewById(R.id.jianzhi_recycler), DietModel.getJianZhiList());
        return view;
    }

    /**
     * Sets the grid layout first, then a fresh adapter filled with the given list.
     */
    private void showList(RecyclerView recycler, List<DietModel> list) {
        // Two items to a row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        BreakfastAdapter adapter = new BreakfastAdapter();
        adapter.setData(list);
        recycler.setAdapter(adapter);
    }
}
