/*
 * Subclasses must call super in initViews and prepareData, because those supers set the flags that
 * gate later calls. onActivityCreated runs prepareData if the fragment is visible, and
 * onHiddenChanged runs it when a hidden fragment is first shown after its views exist. isFinishing
 * lets background work check whether the fragment can still touch its activity.
 */
package com.tortaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the app's fragments: inflates setContentView(), hands the root to initViews once, and
 * runs prepareData once, when the fragment is first shown.
 */
public abstract class StatefulFragment extends Fragment {

    private boolean initViews;
    private boolean preparedData;

    protected abstract int setContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setContentView(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment added hidden waits here; its first show in onHiddenChanged does the work
        // instead.
        if (!isHidden() && !preparedData) {
            prepareData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The initViews flag keeps a show that comes before onCreateView from preparing data for
        // views not yet inflated.
        if (!hidden && initViews && !preparedData) {
            prepareData();
        }
    }

    protected void initViews(View view) {
        initViews = true;
    }

    protected void prepareData() {
        preparedData = true;
    }

    public boolean isInitViews() {
        return initViews;
    }

    public boolean isPreparedData() {
        return preparedData;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * dp to px, e.g. 10 gives 20 at density 2.
     */
    protected int applyDimension(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
