/*
 * Base for fragments that split setup and data loading into abstract hooks called at fixed
 * lifecycle points. onCreate builds a receiver for the "org.garrorio.app.refresh" action. That
 * receiver is registered with the host activity in onCreateView and unregistered in onDestroyView,
 * and it passes the intent's refresh_type and refresh_bundle to onRefreshReceived. onCreateView
 * inflates getLayoutId() and calls bindViews. onActivityCreated then runs initData, initView,
 * initListener and load(0). load and loadWithMessage call onStartLoading on the caller's thread,
 * loadNetwork on a new worker thread, and then onLoadFinished on the UI thread if an activity is
 * still attached.
 */
package org.garrorio.app.control.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.garrorio.app.model.dialog.DialogHelper;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    private BroadcastReceiver refreshReceiver;
    private IntentFilter refreshFilter;
    /** The worker of the latest load, interrupted when the view goes. */
    private Thread loadThread;

    public abstract int getLayoutId();

    public abstract void initData(Bundle bundle);

    public abstract void initView(LayoutInflater inflater);

    public abstract void bindViews(View rootView);

    public abstract void initListener();

    public abstract void onStartLoading(int handleType);

    public abstract void loadNetwork(int handleType);

    public abstract void onLoadFinished(int handleType);

    public abstract void releaseResources();

    public abstract void onRefreshReceived(int refreshType, Bundle bundle);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run bindViews, so initView and initListener can use the bound
        // views; load type 0 is the first load.
        initData(getArguments());
        initView(LayoutInflater.from(getActivity()));
        initListener();
        load(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("org.garrorio.app.refresh".equals(intent.getAction())) {

                    // A missing refresh_type arrives as 0 and a missing refresh_bundle as null, so
                    // subclasses must handle both.
                    int refreshType = intent.getIntExtra("refresh_type", 0);
                    Bundle refreshBundle = intent.getBundleExtra("refresh_bundle");
                    onRefreshReceived(refreshType, refreshBundle);
                }
            }
        };
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("org.garrorio.app.refresh");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle cacheBundle) {
        // Registration follows the view lifecycle, with one register here for each unregister in
        // onDestroyView.
        if (null != refreshReceiver)
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is swallowed so teardown still reaches releaseResources.
        try {
            if (null != refreshReceiver)
                getActivity().unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException e) {
        }
        // Only the newest worker is tracked, and interrupting only sets its flag; loadNetwork
        // stops early only if it reacts to that flag.
        if (null != loadThread && !loadThread.isInterrupted())
            loadThread.interrupt();
        this.releaseResources();
        super.onDestroyView();
    }

    public void finishWithoutAnimation() {
        // Clearing the window animations makes finish close the screen without a transition.
        getActivity().getWindow().setWindowAnimations(0);
        getActivity().finish();
    }

    public void load(final int loadType) {
        loadAsync(loadType, false, null);
    }

    public void onBack() {

    }

    public void loadWithMessage(final int loadType, final String message) {
        loadAsync(loadType, true, message);
    }

    // Runs loadNetwork on a worker thread, then onLoadFinished on the UI thread.
    @SuppressWarnings("all")
    private synchronized void loadAsync(final int loadType, boolean isMessage, final String message) {
        // Nothing in this class dismisses the loading dialog; subclasses such as CartFragment call
        // DialogHelper.dismiss in their response callbacks.
        if (isMessage)
            DialogHelper.showLoading(getActivity(), message);
        this.onStartLoading(loadType);
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadNetwork(loadType);
                // If the fragment was detached while loadNetwork ran, onLoadFinished is skipped.
                // When loadNetwork only starts an asynchronous request, as in CartFragment,
                // onLoadFinished can run before the answer arrives.
                if (null != getActivity())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinished(loadType);
                        }
                    });
            }
        });
        // synchronized only serializes starting workers, and earlier workers keep running;
        // loadThread now refers to this newest one.
        loadThread.start();
    }

}
