/*
 * Hosts a background picker panel inside a fragment and keeps it fed with background lists across
 * the fragment lifecycle. The panel is built once in onCreate, its root view is attached to the
 * filter bar in onCreateView and detached in onDestroyView, and it is released in onDestroy. Each
 * onResume asks the panel to load backgrounds, either for a package name left pending in AppState
 * or with an empty name. Two child screens report back through onActivityResult: the store under
 * request code 1000, which leaves a pending package for the next resume, and the processing dialog
 * under request code 1001, whose resource is loaded at once.
 */
package com.bravonex.app.videoedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.manager.BgCounter;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.app.videoedit.activity.MainProcessDialogActivity;
import com.bravonex.app.videoedit.backgroud.BgItemAdapter;
import com.bravonex.app.videoedit.backgroud.BgPanel;
import com.bravonex.baselib.common.CommonBaseFragment;

/**
 * View Fragment的基类
 */
public abstract class BaseBgViewFragment extends CommonBaseFragment
        implements BgItemAdapter.BgItemListener {
    /**
     * Created in onCreate and nulled in onDestroy, so it outlives each view created by
     * onCreateView; every use after onDestroy is guarded by a null check.
     */
    private BgPanel presenter;
    private ViewGroup filterBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shouldShowBackground is read only here, so a subclass override takes effect only when
        // the panel is constructed.
        presenter = new BgPanel(this.getContext(), this, shouldShowBackground());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a package name saved by the store
        // result branch is picked up here on the very next resume.
        if (!TextUtils.isEmpty(AppState.getPendingPackage())) {
            presenter.loadBackgrounds(AppState.getPendingPackage());
            // Clearing the pending package after one use means later resumes fall back to the
            // empty-name load instead of reloading the same package.
            AppState.setPendingPackage(null);
        } else {
            presenter.loadBackgrounds("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        // Counts are saved after the panel is released, and whether or not a panel existed.
        BgCounter.saveCounts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.video_filter_fragment, container, false);
        filterBar = view.findViewById(R.id.video_filter_list_bar);
        if (presenter != null) {
            // The panel's root view survives view destruction, so it must be detached again in
            // onDestroyView; a view that still has a parent cannot be added to a new one.
            filterBar.addView(presenter.getRootView());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterBar != null) {
            // Removing all children frees the panel root view so the next onCreateView can attach
            // it again.
            filterBar.removeAllViews();
            filterBar = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void startBackgroundProcess(BeiJingResourcesInfo info) {
        // The result of this screen arrives in onActivityResult under request code 1001.
        MainProcessDialogActivity.start(getActivity(), info, 1001);
    }

    private void reloadBackgroundList() {
        if (presenter != null) {
            // Both the confirm and dismiss callbacks end here; nothing happens once the panel has
            // been released.
            presenter.releasePages();
        }
    }

    @Override
    public void onSelectionConfirmed() {
        reloadBackgroundList();
    }

    @Override
    public void onStoreClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new StoreActivity.StoreIntentBuilder(activity)
                    .setTab(3)
                    .setEntryType(2)
                    .setStartFromMain(false)
                    .setResultMode(true)
                    .buildIntent();
            // The chosen package comes back under request code 1000 as the extra "store_pkg_name";
            // with no host activity no store screen is started.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onDismissed() {
        reloadBackgroundList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The package is only saved here, not loaded; the load happens in the
                    // following onResume.
                    AppState.setPendingPackage(data.getStringExtra("store_pkg_name"));
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    BeiJingResourcesInfo info = data
                            .getParcelableExtra("extra_resource_info");
                    if (info != null && presenter != null) {
                        // Unlike the store result, a processed resource is loaded right away,
                        // using its package name.
                        presenter.loadBackgrounds(info.packageName);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses return true to build the panel with its background option enabled; it is read
     * once, when the fragment is created.
     */
    protected boolean shouldShowBackground() {
        return false;
    }
}
