/*
 * Offline placeholder hosted by SplashActivity. It starts with a retry button; tapping it swaps to
 * a progress bar and calls the host's onReSyncAct, which reruns the config fetch. The host must
 * implement OnReSyncListener or attaching fails, and the listener is cleared on detach so a tap
 * afterwards does nothing.
 */
package com.mivinia.shougangtong.kit.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SplashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SplashFragment extends Fragment {

    /**
     * Container around the retry button, toggled against the progress bar.
     */
    private View refreshLayout;

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    private OnReSyncListener lister;

    private ProgressBar progressBar;

    /**
     * Does nothing while detached, when the listener is null.
     */
    private void triggerResync() {
        if (lister != null) {
            lister.onReSyncAct();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both views' layout space, so swapping does not shift the
     * screen.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    private void showRefreshLayout() {
        progressBar.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The host context must implement OnReSyncListener; otherwise a RuntimeException is thrown
     * during attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReSyncListener) {
            lister = (OnReSyncListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lister = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);
        refreshLayout = view.findViewById(R.id.refreshActLayout);
        Button refreshBtn = view.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress();
                triggerResync();
            }
        });
        // Tints the spinner's indeterminate drawable with the splash loading colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(view.getContext(), R.color.rce_splash_loading), PorterDuff.Mode.SRC_IN);
        // The fragment first appears in its retry state, not loading.
        showRefreshLayout();
    }

    /**
     * Public so the host can return the fragment to its retry state after a failed attempt.
     */
    public void showError() {
        showRefreshLayout();
    }

    /**
     * Implemented by SplashActivity, which refetches feature config when the retry button is
     * tapped.
     */
    public interface OnReSyncListener {
        void onReSyncAct();
    }
}
