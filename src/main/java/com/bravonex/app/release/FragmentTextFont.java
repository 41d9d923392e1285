/*
 * Shows a font picker list for the item currently selected in the photo editor of the hosting
 * PhotoGridActivity, and applies or deletes fonts from it. onCreateView loads cloud font metadata
 * on an io thread into a static cache keyed by file name. It then builds fontItems and creates the
 * RecyclerView adapter on the main thread. Row clicks and trash clicks go through FontViewModel
 * LiveData, and the fragment handles them in applyTypefaceAt and onDeleteRequested. Typefaces come
 * from FontManager's map, indexed by list position, so fontItems order must line up with that map.
 * fontItems is rebuilt on background threads under a lock on the fragment instance.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravonex.app.R;
import com.bravonex.app.cloud.CloudFontRepository;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.release.item.EditableItem;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.baselib.analytics.grid.GridText;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.view.IconFontTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host must be a PhotoGridActivity, because onAttach casts to it unconditionally. Every
 * operation reads the selected item through its PhotoView.
 */
public class FragmentTextFont extends CommonBaseFragment {

    /**
     * Maps list position to Typeface, taken from FontManager. It is re-read before use in several
     * places because FontManager.refresh can replace the map.
     */
    private ConcurrentHashMap<Integer, Typeface> typefaceCache;

    private RecyclerView fontList;
    private FontAdapter adapter;
    private PhotoGridActivity activity;
    private ProgressBar loadingProgress;
    /**
     * One row per font, rebuilt in place by buildFontItems. Every adapter shares this one list and
     * reads it directly.
     */
    private  List<FontEntry> fontItems = new ArrayList<>();
    /**
     * Holds only the initial load subscription, so that onDestroy can dispose it.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    /**
     * Static, so it survives across fragment instances. loadCloudFonts fetches it only while it is
     * empty, so one successful non-empty fetch is reused for the whole process.
     */
    private static Map<String, CloudFontRepository.CloudFont> fontCache = new HashMap<>();
    /**
     * Names of the built-in fonts. Each becomes a SystemFontEntry at the top of the list before
     * any cloud entries are placed above them.
     */
    private ArrayList<String> fontNames = BuiltinFonts.getFontNames();
    private FragmentTextFont.FontViewModel viewModel;

    /**
     * name identifies the font for findFontPosition and the delete check. label is the display
     * text, with underscores shown as spaces.
     */
    class FontEntry {
        String name;
        String label;

        public FontEntry(String name, String label) {
            this.name = name;
            this.label = label;
        }
    }

    /**
     * Built-in font row: view type 1, no trash button.
     */
    class SystemFontEntry extends FontEntry {

        public SystemFontEntry(String name, String label) {
            super(name, label);
        }
    }

    /**
     * Downloaded font row: view type 2 with a trash button. filePath is what gets deleted. A
     * non-empty previewUrl shows an image instead of text.
     */
    class CloudFontEntry extends FontEntry {
        String filePath;
        int premium;
        String previewUrl;

        public CloudFontEntry(String name, String label, String filePath, int premium, String previewUrl) {
            super(name, label);
            this.filePath = filePath;
            this.premium = premium;
            this.previewUrl = previewUrl;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // The cast throws if the host is not a PhotoGridActivity. The typeface map is captured
        // before super so it exists before any view is built.
        this.activity = (PhotoGridActivity) activity;
        typefaceCache = FontManager.getInstance(activity).getTypefaces();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The ViewModel is created with new, so it lives and dies with this fragment instance.
        // Observers registered with this as owner only receive events while the fragment is at
        // least started.
        viewModel = new FontViewModel();

        viewModel.getPositionEvents().observe(this, (positionEvent) -> {
            applyTypefaceAt(positionEvent);
        });
        viewModel.getItemEvents().observe(this, (itemEvent) -> {
            onDeleteRequested(itemEvent);
        });
    }

    /**
     * Handles a row click delivered through positionEvents. It nudges the list so a neighbour of
     * the clicked row becomes visible, then sets the typeface at that position on the selected
     * EditableItem. Finally it redraws the photo and the list highlight.
     */
    private void applyTypefaceAt(FontEvents.PositionEvent positionEvent) {
        if (positionEvent == null) {
            return;
        }

        if (activity.getPhotoView() == null) {
            return;
        }

        int position = positionEvent.getPosition();

        BaseItem item = activity.getPhotoView().getSelectedItem();
        if (item == null || !(item instanceof EditableItem)) {
            return;
        }

        final RecyclerView rv = this.fontList;
        if (rv != null) {
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            // Example: rows 3 to 8 visible, click on 7. The last visible row 8 equals 7+1, so the
            // list scrolls to 8. The item-count check keeps the target inside the list.
            if ((lm.findLastVisibleItemPosition() == position || lm.findLastVisibleItemPosition() == (position + 1)) && adapter.getItemCount() > position + 1) {
                rv.smoothScrollToPosition(position + 1);
            } else if (lm.findFirstVisibleItemPosition() == position || lm.findFirstVisibleItemPosition() == (position - 1)) {
                if (position - 1 >= 0) {
                    rv.smoothScrollToPosition(position - 1);
                }
            }
        }

        // Re-read because an adapter built with reloadFontData may have refreshed FontManager
        // since attach.
        typefaceCache = FontManager.getInstance(activity).getTypefaces();

        EditableItem text = (EditableItem) item;

        // With no typeface at this position, nothing is set, but the view is still invalidated and
        // the list rebound below.
        if (typefaceCache.get(position) != null && text != null) {
            try {
                text.setTypeface(typefaceCache.get(position));
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                text.setSafeMode(true);
                text.setLowQuality(true);
                if (text instanceof TextItem) {
                    ((TextItem) text).setNoShadow(true);
                    ((TextItem) text).setNoStroke(true);
                }
                if (!text.canRender()) {
                    activity.popFragment("FragmentTextFont");
                }
                return;
            }
        }

        activity.getPhotoView().invalidate();

        if (adapter != null) {
            // Rebinds every row so the highlight follows the selectedPosition set in onItemClick.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only cloud fonts can be deleted. The entry's full file path is passed as the name with an
     * empty directory. The dialog is non-blocking, so the rebind below runs before the user
     * answers.
     */
    private void onDeleteRequested(FontEvents.ItemEvent intemEvent) {
        if (intemEvent == null) {
            return;
        }

        FontEntry item = intemEvent.getValue();
        if (item instanceof CloudFontEntry) {
            CloudFontEntry entry = (CloudFontEntry) item;
            showDeleteConfirm("", entry.filePath);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_font, container, false);

        rootView.findViewById(R.id.store_font_icon_click_button).setOnClickListener(this::openFontStore);
        fontList = (RecyclerView) rootView.findViewById(R.id.edit_font_list);
        loadingProgress = rootView.findViewById(R.id.font_loading_progress);
        // Metadata fetch and list building run on an io thread. initList runs on the main thread
        // only after both succeed, and logLoadError runs on failure.
        loadDisposable = io.reactivex.Completable.fromAction(this::loadCloudFonts)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::initList, FragmentTextFont::logLoadError);
        return rootView;
    }

    /**
     * Opens the font store activity for a result and reports an analytics action.
     */
    private void openFontStore(View view) {
        StoreActivity.startForResult(getActivity(), 6, 1000);
        GridText.Companion.reportAct((byte) 4, (byte) 10);
    }

    /**
     * Runs on the io thread. If the fetch returns null, the cache stays empty and the next
     * fragment opened will fetch again. buildFontItems runs in either case, so the built-in fonts
     * always appear.
     */
    private void loadCloudFonts() throws Exception {
        if (fontCache.size() == 0) {
            CloudFontRepository repo = new CloudFontRepository();
            List<CloudFontRepository.CloudFont> fonts = repo.fetchFonts(FontManager.getFontConfig(activity));
            if (fonts != null) {
                for (CloudFontRepository.CloudFont font : fonts) {
                    fontCache.put(font.getName(), font);
                }
            }
        }

        buildFontItems();
    }

    /**
     * Main thread, after loading. The adapter is created without reloading because fontItems was
     * just built in the background.
     */
    private void initList() throws Exception {
        loadingProgress.setVisibility(View.GONE);
        fontList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new FontAdapter(false);
        fontList.setAdapter(adapter);
        scrollToSelectedFont();
    }

    /**
     * On failure the progress bar stays visible and the list gets no adapter.
     */
    private static void logLoadError(Throwable t) throws Exception {
        Logger.debug("error happens while loading font list!");
        t.printStackTrace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            if (!loadDisposable.isDisposed()) {
                loadDisposable.dispose();
                loadDisposable = null;
            }
        }
    }

    /**
     * Highlights and scrolls to the selected item's font index. It falls back to position 0 when
     * no EditableItem is selected.
     */
    private void scrollToSelectedFont() {

        if (activity.getPhotoView() == null) {
            AppLogger.report(new RuntimeException("PhotoView is NULL!!"));
            return;
        }

        int position = 0;
        BaseItem item = activity.getPhotoView().getSelectedItem();
        if (activity.getPhotoView() != null && item != null && item instanceof EditableItem && typefaceCache != null) {
            position = ((EditableItem) item).getFontIndex();
        }

        if (adapter != null) {

            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }

        if (fontList != null) {
            final int finalPosition = position;
            // Posted so the scroll runs after the RecyclerView has laid out its new adapter.
            fontList.post(() -> scrollToPosition(finalPosition));
        }
    }

    private void scrollToPosition(int position) {
        // Ignores positions outside the list, for example a stale font index after rows were
        // removed.
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            fontList.smoothScrollToPosition(position);
        }
    }

    /**
     * Re-selects by name rather than position, because a rebuild can shift positions when cloud
     * fonts change.
     */
    public void scrollToCurrentFont() {
        if (adapter != null) {
            scrollToFont(adapter.getSelectedFontName());
        }
    }

    /**
     * Detaches the list and shows progress while a fresh adapter is built on an io thread. Back on
     * the main thread it finds the row for name and programmatically clicks it. The click then
     * takes the normal path through the ViewModel to applyTypefaceAt.
     */
    public void scrollToFont(final String name) {
        fontList.setAdapter(null);
        loadingProgress.setVisibility(View.VISIBLE);
        io.reactivex.Completable.fromAction(this::recreateAdapter)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The fragment may have been detached while the adapter was being built in
                        // the background.
                        if (isAdded()) {
                            final int position = adapter.findFontPosition(name);
                            loadingProgress.setVisibility(View.GONE);
                            fontList.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                // removeOnGlobalLayoutListener is missing on older
                                                // platform levels, so the deprecated spelling is the
                                                // fallback. Removing the listener makes this run
                                                // only once.
                                                fontList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            } catch (NoSuchMethodError e) {
                                                fontList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            }
                                            if (position != -1) {

                                                // Counts attempts for this one scroll-and-click and
                                                // is shared across its retries.
                                                final AtomicInteger count = new AtomicInteger(0);
                                                io.reactivex.Completable.fromAction(() -> {
                                                    fontList.scrollToPosition(position);
                                                    // The view holder is null until the row is bound
                                                    // after the scroll. The resulting exception triggers
                                                    // retryWhen, which tries again after a short delay.
                                                    View root = fontList.findViewHolderForAdapterPosition(position).itemView;
                                                    root.performClick();
                                                })
                                                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                        .retryWhen((io.reactivex.functions.Function<io.reactivex.Flowable<Throwable>, org.reactivestreams.Publisher<?>>) errorFlow -> retryOnError(count, errorFlow))
                                                        .subscribe(new io.reactivex.CompletableObserver() {
                                                            @Override
                                                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {

                                                            }
                                                        });
                                            }
                                        }
                                    });
                            fontList.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Turns each error into either a timer, which resubscribes and retries, or an error, which
     * ends the chain in the empty onError.
     */
    private static org.reactivestreams.Publisher retryOnError(AtomicInteger count, io.reactivex.Flowable errorFlow) throws Exception {
        return errorFlow.flatMap((io.reactivex.functions.Function<Throwable, org.reactivestreams.Publisher>) error -> {
            return retryDelay(count, error);
        });
    }

    /**
     * Errors 1 through 4 bring the count to 1 through 4 and schedule another attempt. The fifth
     * error brings it to 5 and is passed on.
     */
    private static org.reactivestreams.Publisher retryDelay(AtomicInteger count, Throwable error) throws Exception {
        // Gives up after the fourth retry.
        if (count.incrementAndGet() < 5) {
            // The unit is milliseconds, so 100 is a tenth of a second.
            return io.reactivex.Flowable.timer(100L, TimeUnit.MILLISECONDS);
        } else {
            return io.reactivex.Flowable.error(error);
        }
    }

    /**
     * Runs on the io thread. The adapter constructor rebuilds fontItems before the main thread
     * uses the adapter.
     */
    private void recreateAdapter() throws Exception {
        adapter = new FontAdapter(true);
    }

    private class FontAdapter extends RecyclerView.Adapter {

        /**
         * -1 means no row is highlighted and getSelectedFontName returns null.
         */
        private int selectedPosition = -1;

        /**
         * With reloadFontData false, the current fontItems are used as they are. With true, the
         * typeface map and fontItems are rebuilt. A size mismatch means positions no longer map to
         * typefaces, so FontManager is refreshed and the default typeface's index is saved under
         * FREE_TEXT_FONT.
         */
        public FontAdapter(boolean reloadFontData) {

            if (reloadFontData) {
                typefaceCache = FontManager.getInstance(activity).getTypefaces();
                buildFontItems();

                if (fontItems.size() != typefaceCache.size()) { // if true, something wrong, force to refresh font list
                    FontManager.getInstance(activity).refresh(activity);
                    typefaceCache = FontManager.getInstance(activity).getTypefaces();

                    // store the default typeface as the saved font
                    if (activity.getPhotoView() != null) {
                        BaseItem item = activity.getPhotoView().getSelectedItem();

                        if (item != null && item instanceof TextItem) {

                            TextItem textItem = ((TextItem) item);

                            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt("FREE_TEXT_FONT", textItem.indexOfTypeface(Typeface.DEFAULT));
                            editor.apply();
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return fontItems.size();
        }

        /**
         * 1 for built-in rows, 2 for cloud rows, 0 for any other entry. Type 0 falls into the
         * default branch of createItemHolder.
         */
        @Override
        public int getItemViewType(int position) {

            FontEntry entry = fontItems.get(position);

            if (entry instanceof SystemFontEntry) {
                return 1;
            } else if (entry instanceof CloudFontEntry) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((FontViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        /**
         * Both types inflate the same layout. Only type 2 gets a TrashViewHolder, which looks up
         * the trash button. default sits before case 1 so unknown types fall through to the plain
         * holder.
         */
        public FontViewHolder createItemHolder(ViewGroup viewGroup, int type) {

            final View finalView;
            switch (type) {
                default:
                case 1:
                    finalView = LayoutInflater.from(activity).inflate(R.layout.free_ch_font_text, viewGroup, false);
                    return new FontViewHolder(finalView);
                case 2:
                    finalView = LayoutInflater.from(activity).inflate(R.layout.free_ch_font_text, viewGroup, false);
                    return new TrashViewHolder(finalView);
            }
        }

        /**
         * The click listener captures this bind's position. notifyDataSetChanged rebinds every
         * row, so the positions stay current. The typeface shown for a row is taken from the map
         * at the same position.
         */
        public void bindItemHolder(FontViewHolder holder, int position) {

            FontEntry entry = fontItems.get(position);

            String name = entry.label;

            holder.itemView.setOnClickListener((view) -> onItemClick(position, entry, view));

            if (holder instanceof TrashViewHolder && entry instanceof CloudFontEntry) {
                CloudFontEntry fontEntry = (CloudFontEntry) entry;
                TrashViewHolder trashHolder = (TrashViewHolder) holder;
                if (!TextUtils.isEmpty(fontEntry.previewUrl)) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the preview loads at full
                    // size. Returning false from both callbacks leaves Glide's default handling in
                    // place.
                    Glide.with(holder.imageView)
                            .asBitmap()
                            .load(fontEntry.previewUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // If the preview fails, the row falls back to the text label
                                    // in its own typeface, the same way as a cloud font without a
                                    // preview.
                                    String label = fontEntry.label.replace("_", " ");
                                    holder.imageView.setVisibility(View.GONE);
                                    holder.labelView.setVisibility(View.VISIBLE);
                                    holder.labelView.setText(label);
                                    if (typefaceCache.get(position) != null) {
                                        holder.labelView.setTypeface(typefaceCache.get(position));
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    return false;
                                }
                            })
                            .into(holder.imageView);
                    // The label is hidden at once while the image loads. onLoadFailed makes it
                    // visible again.
                    holder.labelView.setVisibility(View.GONE);
                } else {
                    name = fontEntry.label.replace("_", " ");
                    holder.imageView.setVisibility(View.GONE);
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.labelView.setText(name);
                    if (typefaceCache.get(position) != null) {
                        holder.labelView.setTypeface(typefaceCache.get(position));
                    }
                }
                trashHolder.trashButton.setVisibility(View.VISIBLE);
                trashHolder.trashButton.setOnClickListener((view) -> onTrashClick(entry, view));
            } else {
                // Example: label "Open_Sans" is shown as "Open Sans".
                name = name.replace("_", " ");
                holder.labelView.setText(name);
                if (typefaceCache.get(position) != null) {
                    holder.labelView.setTypeface(typefaceCache.get(position));
                }
            }

            // getResources throws when the fragment is detached, so the highlight is skipped in
            // that case.
            if (isAdded()) {
                if (selectedPosition == position) {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.edit_font_list_selected_bg));
                } else {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }

        /**
         * The highlight changes at once. The typeface is applied later, when LiveData delivers on
         * the main thread. If several clicks post before delivery, only the last one arrives.
         */
        private void onItemClick(int position, FontEntry item, View view) {
            selectedPosition = position;

            // Post to ViewModel
            viewModel.postPosition(position, item);
        }

        private void onTrashClick(FontEntry item, View view) {
            // post it to ViewModel
            viewModel.postItem(item);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        private class FontViewHolder extends RecyclerView.ViewHolder {

            private TextView labelView;
            private ImageView imageView;
            protected View itemView;

            public FontViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                labelView = (TextView) itemView.findViewById(R.id.font_text);
                imageView = (ImageView) itemView.findViewById(R.id.font_image);
            }
        }

        private class TrashViewHolder extends FontViewHolder {

            private IconFontTextView trashButton;

            public TrashViewHolder(View itemView) {
                super(itemView);
                trashButton = (IconFontTextView) itemView.findViewById(R.id.font_trash_bin_btn);
            }
        }

        /**
         * Returns the first row whose name matches, or -1 if none. TextUtils.equals also matches
         * two nulls.
         */
        public int findFontPosition(final String name) {
            if (fontItems != null) {
                for (int i = 0; i < fontItems.size(); i++) {
                    if (TextUtils.equals(fontItems.get(i).name, name)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        public String getSelectedFontName() {
            String name = null;
            // Locks on the same object as buildFontItems, so the read never sees a list in the
            // middle of a rebuild.
            synchronized (FragmentTextFont.this) {
                if (selectedPosition >= 0 && selectedPosition < fontItems.size()) {
                    name = fontItems.get(selectedPosition).name;
                }
            }
            return name;
        }
    }

    /**
     * Rebuilds fontItems under the fragment lock, so rebuilds on io threads and reads on the main
     * thread do not overlap. The loop below uses the field fontNames, because the local of the
     * same name is declared only after it. FontManager supplies three parallel lists: entry names
     * at index 0, names at index 1 (used only for bounds) and file paths at index 2.
     */
    private void buildFontItems() {
        synchronized (FragmentTextFont.this) {
            fontItems.clear();
            for (String s : fontNames) {
                fontItems.add(new SystemFontEntry(s, s));
            }

            List<List<String>> fontInfo = FontManager.getInstance(activity).getFontLists();
            final List<String> fontLabels = fontInfo.get(0);
            final List<String> fontNames = fontInfo.get(1);
            final List<String> fontFiles = fontInfo.get(2);

            // A cloud row is added only when a file has matching metadata in fontCache. Files
            // without metadata are skipped.
            for (int i = 0; i < fontFiles.size(); ++i) {
                // make sure that the label and the name is corresponding.
                if (!(i < fontNames.size())) {
                    break;
                }

                // Keeps the text after the last slash. For example, a path ending in
                // "/fonts/Foo.ttf" looks up "Foo.ttf", which matches only if a cloud font's name
                // is exactly that file name.
                String fontFileName = fontFiles.get(i).substring(fontFiles.get(i).lastIndexOf("/") + 1);
                CloudFontRepository.CloudFont info = fontCache.get(fontFileName);

                if (info != null) {
                    // Recheck premium flag
                    if (!IabUtils.isPremiumUser() && info.getPremium() != 0) {
                        final String path = fontFiles.get(i);
                        io.reactivex.Completable.fromAction(() -> {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        })
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe();
                        continue;
                    }

                    // Inserting at index 0 puts later files above earlier ones. Files A then B
                    // give [B, A, built-ins...].
                    fontItems.add(0, new FragmentTextFont.CloudFontEntry(fontLabels.get(i), info.getLabel(), fontFiles.get(i), info.getPremium(), info.getPreviewUrl()));
                }
            }
        }
    }

    /**
     * Deletes the font file, and if the deleted font is the one in use, resets the text to the
     * default typeface. It then rebuilds the list in the background and installs a fresh adapter.
     * It returns before any rebuild if a PhotoView exists but the selected item is not a TextItem.
     */
    private void deleteFontFile(String path, String name) {
        int position = -1;
        boolean current = false;

        File file = new File(path, name);
        if (file.exists()) {
            file.delete();

            if (activity.getPhotoView() != null) {
                BaseItem item = activity.getPhotoView().getSelectedItem();
                if (item == null || !(item instanceof TextItem)) {
                    return;
                }

                TextItem textItem = ((TextItem) item);
                // Maps the highlighted row to the text item's own typeface index, which is used to
                // look up the row whose name is compared below.
                position = textItem.indexOfTypeface(textItem.getTypefaceAt(adapter.getSelectedPosition()));

                // Takes the file name without directory or extension, for example "/fonts/Foo.ttf"
                // gives "Foo". It counts as the current font when it equals that row's name.
                String fn = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1, file.getAbsolutePath().lastIndexOf("."));
                synchronized (this) {
                    if (fontItems != null) {
                        if (position >= 0 && position < fontItems.size()) {
                            current = fn.equals(fontItems.get(position).name);
                        }
                    }
                }

                if (current) {
                    textItem.setTypeface(Typeface.DEFAULT);
                    adapter.setSelectedPosition(textItem.indexOfTypeface(Typeface.DEFAULT));
                }
            }
        }

        // Read before the adapter is replaced. -1 leaves no row highlighted when the deleted font
        // was not in use.
        final int selectedAfter = current ? adapter.getSelectedPosition() : -1;
        fontList.setAdapter(null);
        loadingProgress.setVisibility(View.VISIBLE);
        io.reactivex.Completable.fromAction(this::rebuildFontItems)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (!isAdded()) {
                            return;
                        }
                        loadingProgress.setVisibility(View.GONE);
                        if (activity.getPhotoView() != null) {
                            activity.getPhotoView().invalidate();
                        }
                        // Built on the main thread with reloading, so fontItems is built a second
                        // time and FontManager may be refreshed if the counts disagree.
                        adapter = new FontAdapter(true);
                        adapter.setSelectedPosition(selectedAfter);
                        fontList.setAdapter(adapter);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Wraps buildFontItems in a method that can be passed to Completable.fromAction.
     */
    private void rebuildFontItems() throws Exception {
        buildFontItems();
    }

    /**
     * A confirm dialog. Only the positive button deletes, and the negative button just dismisses
     * it.
     */
    private void showDeleteConfirm(final String path, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setOnKeyListener(FragmentTextFont::onDialogKey).setOnCancelListener(FragmentTextFont::onDialogCancelled).setMessage(activity.getString(R.string.delete_font_title)).setPositiveButton(activity.getString(R.string.folder_delete_ok), (dialog, id) -> onDeleteConfirmed(path, name, dialog, id)).setNegativeButton(activity.getString(R.string.cancel), (dialog, id) -> dialog.dismiss());

        builder.show();
    }

    private void onDeleteConfirmed(String path, String name, DialogInterface dialog, int id) {
        deleteFontFile(path, name);
    }

    private static void onDialogCancelled(DialogInterface dialog) {

    }

    /**
     * Returning true consumes the Home key while the dialog is up. Other keys, including Back,
     * keep their usual handling, and Back cancels into the no-op cancel listener.
     */
    private static boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_HOME);
    }

    /**
     * ViewModel carrying the font list's click events back to the fragment.
     *
     * Information flow:
     * FragmentTextFont -> ViewModel -> FragmentTextFont
     */
    private class FontViewModel extends ViewModel {
        /**
         * Row clicks, observed in onCreate and handled by applyTypefaceAt.
         */
        private MutableLiveData<FontEvents.PositionEvent> positionEvents = new MutableLiveData<>();
        /**
         * Trash clicks, observed in onCreate and handled by onDeleteRequested.
         */
        private MutableLiveData<FontEvents.ItemEvent> itemEvents = new MutableLiveData<>();

        public MutableLiveData<FontEvents.PositionEvent> getPositionEvents() {
            return positionEvents;
        }

        public MutableLiveData<FontEvents.ItemEvent> getItemEvents() {
            return itemEvents;
        }

        /**
         * postValue may be called from any thread and delivers on the main thread.
         */
        public void postPosition(int position, FragmentTextFont.FontEntry item) {
            positionEvents.postValue(new FontEvents.PositionEvent(position, item));
        }

        public void postItem(FragmentTextFont.FontEntry item) {
            itemEvents.postValue(new FontEvents.ItemEvent(item));
        }
    }

    /**
     * Small immutable wrappers that carry a font entry through LiveData.
     */
    private static class FontEvents {

        private static class Event<T> {
            private T value;

            public Event(T value) { this.value = value; }

            public T getValue() { return value; }
        }

        public static class ItemEvent extends Event<FragmentTextFont.FontEntry> {

            public ItemEvent(FragmentTextFont.FontEntry value) {
                super(value);
            }
        }

        /**
         * Carries the clicked position along with the entry. applyTypefaceAt reads only the
         * position.
         */
        public static class PositionEvent extends Event<FragmentTextFont.FontEntry> {
            private int position;

            public PositionEvent(int position, FragmentTextFont.FontEntry value) {
                super(value);
                this.position = position;
            }

            public int getPosition() { return position; }

        }
    }
}
