/*
 * Lets the user pick the typeface of the current text item from a local list (built-in fonts plus
 * installed user fonts) or from a server catalogue fetched when the fragment attaches. A tap on a
 * local row applies the cached typeface at that row's index. A tap on a server row applies the
 * font if a local font has the same base name, and otherwise posts a download request to a
 * FontDownloadHandler. Results come back through onDownloadEvent and onFontError, and a finished
 * download is loaded, registered with FontManager and applied. The local name lists, the typeface
 * cache and the parallel server arrays are shared state that every list rebuild and adapter reads.
 */
package com.bravonex.app.videoedit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;
import com.bravonex.app.R;
import com.bravonex.app.cloud.CloudFontRepository;
import com.bravonex.app.release.BitmapPool;
import com.bravonex.app.release.BuiltinFonts;
import com.bravonex.app.release.FontManager;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.release.font.DownloadRequest;
import com.bravonex.app.release.font.DownloadStatusEvent;
import com.bravonex.app.release.font.BaseDownloadTask;
import com.bravonex.app.release.font.FontDownloadHandler;
import com.bravonex.app.release.font.FontItem;
import com.bravonex.app.release.font.FontSelectionListener;
import com.bravonex.app.release.font.FontViewHolder;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.common.ViewUtils;
import com.bravonex.cloudlib.common.UIUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hosts two ListViews behind two tab buttons and receives download callbacks as the
 * FontSelectionListener passed to its FontDownloadHandler.
 */
public class FragmentVideoEditTextFont extends FragmentVideoEditTextBase implements FontSelectionListener {

    private int listItemHeight;
    /**
     * Row index into the local list and typefaceCache of the font last chosen; deleteFontFile also
     * reads it as a typeface index on the text item.
     */
    private int selectedPosition = 0;
    private int previewWidth;
    /**
     * True while the delete-confirmation dialog is open; the local tab button ignores clicks until
     * a dialog button or cancel clears it.
     */
    private boolean deleting = false;
    private ArrayList<String> builtinFontNames = BuiltinFonts.getFontNames();
    /**
     * Typefaces keyed by local-list row position, so row N of the local list is drawn and applied
     * with the entry stored under key N.
     */
    private ConcurrentHashMap<Integer, Typeface> typefaceCache;
    private ListView localFontList;
    private ListView serverFontList;
    private Activity activity;
    /**
     * Parallel arrays, one slot per server font in catalogue order; they start empty so the
     * adapters and loops see zero rows when no catalogue was loaded.
     */
    private String[] serverFontNames = new String[0];
    private String[] serverFontUrls = new String[0];
    private long[] serverFontSizes = new long[0];
    private String[] serverFontIds = new String[0];
    private CloudFontRepository fontCloudManager;
    private List<CloudFontRepository.CloudFont> serverFonts;
    /**
     * Download state per server font, with the same index as the arrays above; its progress value
     * picks the row's button state.
     */
    private FontItem[] fontDownloadStates = new FontItem[0];
    /**
     * Font names used for matching against server base names, and the display names shown in the
     * local list; both are rebuilt together by reloadFontLists.
     */
    private ArrayList<String> localFontNames = new ArrayList<>();
    private ArrayList<String> localFontDisplayNames = new ArrayList<>();
    /**
     * Base font name to preview-image URL, for installed fonts that also appear in the server
     * catalogue.
     */
    private androidx.collection.ArrayMap<String, String> fontPreviewImages;
    /**
     * Set to false when the catalogue fetch returns null, which hides the server tab in
     * onCreateView.
     */
    private boolean hasServerFonts = true;
    private boolean detached;
    private FontDownloadHandler downloadHandler;
    private int selectedColor;
    private int normalColor;

    public static FragmentVideoEditTextFont newInstance() {
        FragmentVideoEditTextFont fragment = new FragmentVideoEditTextFont();
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;

        // Fields are filled before super.onAttach so that the lists and catalogue exist before any
        // view is created.
        typefaceCache = FontManager.getInstance(activity).getTypefaces();
        fontPreviewImages = new androidx.collection.ArrayMap<>();

        listItemHeight = getResources().getDimensionPixelSize(R.dimen.fonts_listitem_text_high);
        previewWidth = UIUtils.dpToPx(getResources(), 150.0F);

        // At this point the server arrays are still empty, so the preview map built inside this
        // call has no entries until a later reload runs after loadServerFontList.
        reloadFontLists();

        fontCloudManager = new CloudFontRepository();
        // The fetch is made synchronously here; a null result means no catalogue, while an empty
        // list leaves the tab visible with zero rows.
        serverFonts = fontCloudManager.fetchFonts(FontManager.getFontConfig(activity));
        // Failed to load font list
        if (serverFonts == null)
            hasServerFonts = false;
        else
            loadServerFontList();

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }

    /**
     * Copies each CloudFont into the parallel arrays, so index i in every array and in
     * fontDownloadStates refers to the same server font. The preview URL, not the download URL,
     * goes into serverFontUrls; the download URL is held only by the FontItem.
     */
    private void loadServerFontList() {
        int size = serverFonts.size();
        serverFontNames = new String[size];
        serverFontUrls = new String[size];
        serverFontSizes = new long[size];
        serverFontIds = new String[size];
        fontDownloadStates = new FontItem[size];
        for (int i = 0; i < size; i++) {
            CloudFontRepository.CloudFont cloudFont = serverFonts.get(i);
            serverFontNames[i] = cloudFont.getFileName();
            serverFontUrls[i] = cloudFont.getPreviewUrl();
            serverFontSizes[i] = cloudFont.getSize();
            serverFontIds[i] = cloudFont.getId();

            fontDownloadStates[i] = new FontItem(cloudFont.getDownloadUrl(), cloudFont.getFileName());
        }
    }

    /**
     * Cuts at the first dot, so "My.Font.ttf" gives "My", and a name starting with a dot gives an
     * empty string.
     */
    private static String baseName(String fileName) {
        int dot = fileName.indexOf(".");
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * Maps the base name of each server font that is already installed locally to its preview URL.
     * For example, "Sans.ttf" becomes the key "Sans"; a name with no dot is its own key. It only
     * sees server names that were loaded before the call.
     */
    private void buildFontPreviewMap() {
        fontPreviewImages.clear();
        for (int i = 0, e = serverFontNames.length; i < e; i++) {
            String fontName = baseName(serverFontNames[i]);
            if (isLocalFont(fontName)) {
                fontPreviewImages.put(fontName, serverFontUrls[i]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler gets this fragment as its listener, which is how onDownloadEvent and
        // onFontError are reached.
        downloadHandler = new FontDownloadHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not applied against the
        // container.
        View layout = inflater.inflate(R.layout.fragment_video_edit_text_font, null);

        localFontList = (ListView) layout.findViewById(R.id.edit_font_list);
        serverFontList = (ListView) layout.findViewById(R.id.server_font_list);

        final TextView localBtn = (TextView) layout.findViewById(R.id.btn_local_font);
        final TextView serverBtn = (TextView) layout.findViewById(R.id.btn_server_font);

        // Without a catalogue the server tab is hidden and neither tab button is marked selected.
        if (!hasServerFonts) {
            serverBtn.setVisibility(View.GONE);
            localBtn.setSelected(false);
        } else {
            serverBtn.setVisibility(View.VISIBLE);
            localBtn.setSelected(true);
        }


        // Switching to the local tab is blocked while a delete dialog is open, so the list is not
        // rebuilt under a pending deletion.
        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleting) {
                    return;
                }
                localBtn.setSelected(true);
                serverBtn.setSelected(false);

                localFontList.setVisibility(View.VISIBLE);
                serverFontList.setVisibility(View.GONE);

                showLocalFontList();
            }
        });

        // Shows the server list and installs a fresh ServerFontAdapter each time the tab is
        // chosen.
        serverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localBtn.setSelected(false);
                serverBtn.setSelected(true);

                localFontList.setVisibility(View.GONE);
                serverFontList.setVisibility(View.VISIBLE);
                showServerFontList();
            }
        });


        // The first local adapter rebuilds the lists and may refresh FontManager in its
        // constructor, before scrollToSelectedFont reads the text item's font index.
        localFontList.setAdapter(new LocalFontAdapter());
        scrollToSelectedFont();
        localFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextItem item = getTextItem();
                if (item == null) {
                    return;
                }

                // Local font list
                if (localFontList != null) {
                    // Nudges the list so a neighbouring row stays visible: tapping the last or
                    // second-to-last visible row scrolls one row down if one exists; otherwise
                    // tapping the first or second visible row scrolls one row up. With rows 10 to
                    // 17 visible, tapping 17 scrolls to 18 and tapping 11 scrolls to 10.
                    boolean scrolledDown = false;
                    if (localFontList.getLastVisiblePosition() == position
                            || localFontList.getLastVisiblePosition() == position + 1) {
                        if (localFontList.getCount() > position + 1) {
                            localFontList.smoothScrollToPosition(position + 1);
                            scrolledDown = true;
                        }
                    }
                    if (!scrolledDown && (localFontList.getFirstVisiblePosition() == position
                            || localFontList.getFirstVisiblePosition() == position - 1)) {
                        if (position - 1 >= 0) {
                            localFontList.smoothScrollToPosition(position - 1);
                        }
                    }
                }

                // Re-reads the cache from FontManager, since a download or delete may have
                // replaced the map since attach.
                typefaceCache = FontManager.getInstance(activity).getTypefaces();
                selectedPosition = position;
                if (typefaceCache.get(position) != null && item != null) {
                    // Building the typeface can run out of memory; the item is then flagged as
                    // failed and pending redraw, and the selection and list are not refreshed.
                    try {
                        item.setTypeface(typefaceCache.get(position));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        item.setRenderFailed(true);
                        item.outOfMemory = true;
                        item.setDrawFailed(true);
                        item.setRedrawPending(true);
                        return;
                    }

                }

                // Redraws the text item and the local list so the checked-row colour follows the
                // new selection.
                refreshItem(item);
                refreshLocalFontAdapter();
            }
        });

        // Colours for the checked row and the other rows, read by LocalFontAdapter.getView.
        Resources resources = activity.getResources();
        selectedColor = resources.getColor(R.color.vh_green_700);
        normalColor = resources.getColor(R.color.vh_white);

        return layout;
    }

    /**
     * Rebuilds the local list with a new adapter and re-selects the text item's current font; the
     * server list's adapter is dropped so it holds no rows while hidden.
     */
    private void showLocalFontList() {
        serverFontList.setAdapter(null);
        localFontList.setAdapter(new LocalFontAdapter());
        scrollToSelectedFont();
        // Same nudge-and-apply steps as the click handler in onCreateView, but here an
        // OutOfMemoryError from setTypeface is not caught.
        localFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextItem item = getTextItem();
                if (item == null) {
                    return;
                }

                // Local font list
                if (localFontList != null) {
                    boolean scrolledDown = false;
                    if (localFontList.getLastVisiblePosition() == position
                            || localFontList.getLastVisiblePosition() == position + 1) {
                        if (localFontList.getCount() > position + 1) {
                            localFontList.smoothScrollToPosition(position + 1);
                            scrolledDown = true;
                        }
                    }
                    if (!scrolledDown && (localFontList.getFirstVisiblePosition() == position
                            || localFontList.getFirstVisiblePosition() == position - 1)) {
                        if (position - 1 >= 0) {
                            localFontList.smoothScrollToPosition(position - 1);
                        }
                    }
                }

                typefaceCache = FontManager.getInstance(activity).getTypefaces();
                selectedPosition = position;
                if (typefaceCache.get(position) != null && item != null) {
                    item.setTypeface(typefaceCache.get(position));
                }
                refreshItem(item);
                refreshLocalFontAdapter();

            }
        });
    }

    private void showServerFontList() {
        serverFontList.setAdapter(new ServerFontAdapter());

        // Each path below calls startFontDownload exactly once; the early return only skips the
        // upward-scroll check after a downward scroll.
        serverFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cloud font list
                if (serverFontList != null) {
                    if (serverFontList.getLastVisiblePosition() == position
                            || serverFontList.getLastVisiblePosition() == position + 1) {
                        if (serverFontList.getCount() > position + 1) {
                            serverFontList.smoothScrollToPosition(position + 1);
                            startFontDownload(position);
                            return;
                        }
                    }
                    if (serverFontList.getFirstVisiblePosition() == position
                            || serverFontList.getFirstVisiblePosition() == position - 1) {
                        if (position - 1 >= 0) {
                            serverFontList.smoothScrollToPosition(position - 1);
                        }
                    }
                }

                startFontDownload(position);

            }
        });
    }

    /**
     * Rows come from the parallel server arrays; the row count is the number of preview URLs.
     */
    private class ServerFontAdapter extends BaseAdapter {
        /**
         * Holder of the row most recently bound; each getView call overwrites it.
         */
        private FontViewHolder viewHolder;

        public ServerFontAdapter() {
        }

        @Override
        public int getCount() {
            return serverFontUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(activity);

            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.fonts_list_item, parent, false);
            } else {
                view = convertView;
            }

            // A recycled row keeps its holder in its tag; a new row gets a holder wired to
            // fontViewCallback for its buttons.
            if (view.getTag() != null) {
                viewHolder = (FontViewHolder) view.getTag();
            } else {
                viewHolder = new FontViewHolder(fontViewCallback);
                viewHolder.itemView = view.findViewById(R.id.item_parent);
                viewHolder.thumbnail =
                        (ImageView) view.findViewById(R.id.fontImgView);
                viewHolder.itemView.setBackgroundResource(R.drawable.btn_videoedit_server_font_bg);
                viewHolder.statusText = (TextView) view.findViewById(R.id.font_size);
                viewHolder.actionButton =
                        (ImageView) view.findViewById(R.id.font_download_btn);
                viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.font_download_progress);
            }

            // Loads the preview through the application context with only source data cached on
            // disk, showing a placeholder until it arrives.
            RequestBuilder<Drawable> request;
            request = Glide.with(TheApplication.getAppContext())
                    .load(serverFontUrls[position]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.loading_text);
            request.into(viewHolder.thumbnail);


            // The status text shows the formatted download size from the catalogue.
            viewHolder.statusText.setText(BitmapPool.formatSize(serverFontSizes[position]));

            FontItem item = fontDownloadStates[position];
            // Binding lets the FontItem update this holder during a download.
            item.bindViewHolder(viewHolder);

            // A font counts as installed when its base name is in localFontNames, e.g. "Sans.ttf"
            // matches local "Sans".
            String fontName = baseName(serverFontNames[position]);
            int progress = item.getProgress();
            // Not installed and not at 100: progress 0 calls showDownloaded, 1 calls showPending,
            // any other value calls showDownloading. Installed fonts or progress 100 show the
            // delete button.
            if (!isLocalFont(fontName) && progress != 100) {
                if (progress == 0) {
                    viewHolder.showDownloaded();
                } else if (progress == 1) {
                    viewHolder.showPending();
                } else {
                    viewHolder.showDownloading();
                }
            } else {
                viewHolder.showDeleteButton();
            }

            view.setTag(viewHolder);
            // Tags the progress bar with the full server file name of this row.
            viewHolder.progressBar.setTag(serverFontNames[position]);

            return view;
        }
    }

    /**
     * Loads a finished download and applies it to the current text item; it does nothing unless
     * the activity is alive, the server list is showing and the file exists.
     */
    private void applyFontFile(File fontFile) {
        if (activity == null || activity.isFinishing()) {
            // The activity is gone or finishing.
            return;
        }
        if (serverFontList == null || serverFontList.getVisibility() == View.GONE || fontFile == null ||
                !fontFile.exists()) {
            return;
        }

        TextItem item = getTextItem();
        if (item == null) {
            return;
        }

        // selectedPosition is reset to 0 before the load, whether or not a typeface is returned.
        Typeface typeface = FontManager.getInstance(activity).loadTypeface(fontFile);
        selectedPosition = 0;
        if (typeface != null) {
            item.setTypeface(typeface);

            // FontManager is refreshed so the new file joins the typeface cache, then the name
            // lists are rebuilt so isLocalFont sees it and its server row switches to the delete
            // button on redraw.
            FontManager.getInstance(activity).refresh(activity);
            typefaceCache = FontManager.getInstance(activity).getTypefaces();

            reloadFontLists();

            // ask server font list to refresh view
            if (serverFontList != null) {
                ServerFontAdapter adapter = (ServerFontAdapter) serverFontList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            refreshItem(item);
        }
    }

    /**
     * Rows are the local display names; row position is also the key into typefaceCache and the
     * index into localFontNames.
     */
    private class LocalFontAdapter extends BaseAdapter {

        public LocalFontAdapter() {
            // Creating the adapter rebuilds the name lists, so every new LocalFontAdapter reflects
            // the latest installed fonts.
            typefaceCache = FontManager.getInstance(activity).getTypefaces();
            reloadFontLists();

            // When the cache holds more typefaces than there are names, FontManager is refreshed
            // and the index of the default typeface is saved under "FREE_TEXT_FONT"; e.g. 12
            // cached typefaces with 11 names triggers this.
            if (localFontDisplayNames.size() < typefaceCache.size()) {
                FontManager.getInstance(activity).refresh(activity);
                typefaceCache = FontManager.getInstance(activity).getTypefaces();
                TextItem item = getTextItem();
                if (item != null) {
                    SharedPreferences settings = activity.getSharedPreferences(
                            activity.getPackageName(), 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("FREE_TEXT_FONT", item.indexOfTypeface(Typeface.DEFAULT));
                    editor.apply();
                }
            }

        }

        @Override
        public int getCount() {
            return localFontDisplayNames.size();
        }

        @Override
        public Object getItem(int position) {
            return localFontDisplayNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(activity);

            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.free_ch_font_text, parent, false);
            } else {
                view = convertView;
            }

            // curItem is the display name, which is the key looked up in fontPreviewImages.
            Object curItem = getItem(position);

            TextView fontText = ViewUtils.get(view, R.id.font_text);
            ImageView fontImage = ViewUtils.get(view, R.id.font_image);
            // A row with a preview URL shows the image instead of text.
            if (fontPreviewImages.containsKey(curItem)) {
                fontImage.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> request = Glide.with(TheApplication.getAppContext())
                        .load(fontPreviewImages.get(curItem)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.loading_text);
                request.into(fontImage);
                fontText.setVisibility(View.GONE);
            } else {
                fontImage.setVisibility(View.GONE);
                fontText.setVisibility(View.VISIBLE);

                // Underscores display as spaces, so "Open_Sans" reads "Open Sans"; the text is
                // drawn in the row's own cached typeface when one exists.
                fontText.setText(localFontDisplayNames.get(position).replace("_", " "));
                if (typefaceCache.get(position) != null) {
                    fontText.setTypeface(typefaceCache.get(position));
                }
            }

            // Colours are applied only while the fragment is added, since they come from fields
            // set in onCreateView; the checked row is the one set by scrollToSelectedFont.
            if (isAdded()) {
                if (localFontList.getCheckedItemPosition() == position) {
                    fontImage.setColorFilter(selectedColor);
                    fontText.setTextColor(selectedColor);
                } else {
                    fontImage.setColorFilter(normalColor);
                    fontText.setTextColor(normalColor);
                }
            }

            return view;
        }

    }

    /**
     * Out-of-range positions are ignored, so a stale callback index after a catalogue change does
     * nothing.
     */
    private void startFontDownload(int position) {
        if (position < 0 || position >= serverFontNames.length) {
            return;
        }

        // An installed font is applied at once with a toast instead of being downloaded again.
        if (applyLocalFont(baseName(serverFontNames[position]))) {
            ToastUtils.showIfAlive(new WeakReference<Context>(activity), getString(R.string.has_downloaded));
        } else {
            // Request code 178 is the code onDownloadEvent checks before applying the result; the
            // catalogue size is narrowed to int here.
            DownloadRequest request = DownloadRequest.create(178,
                    fontDownloadStates[position], -1L, (int) serverFontSizes[position]);
            // Message id 8976 carries the request to the download handler.
            sendHandlerMessage(downloadHandler, 8976, request);
        }
    }

    /**
     * Assumes the local list's adapter is a LocalFontAdapter, which is true for every adapter set
     * on it in this class.
     */
    private void refreshLocalFontAdapter() {
        ((LocalFontAdapter) this.localFontList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Takes the selection from the text item's font index, falling back to row 0 with no item or
     * no cache.
     */
    private void scrollToSelectedFont() {
        TextItem item = getTextItem();
        if (item != null && typefaceCache != null) {
            selectedPosition = item.getFontIndex();
        } else {
            selectedPosition = 0;
        }
        if ((localFontList != null)) {
            // Posted so that checking and scrolling run after the list has laid out its new
            // adapter.
            localFontList.post(new Runnable() {
                @Override
                public void run() {
                    localFontList.setItemChecked(selectedPosition, true);
                    localFontList.smoothScrollToPosition(selectedPosition);
                }
            });
        }
    }

    /**
     * Exact, case-sensitive comparison against localFontNames, which holds names without an
     * extension.
     */
    private boolean isLocalFont(String name) {
        for (int i = 0; i < localFontNames.size(); i++) {
            if (name.equals(localFontNames.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the local font with the given name to the current text item.
     *
     * @return true if a local font with that name exists
     */
    private boolean applyLocalFont(String name) {
        // The typeface is taken from typefaceCache at the same index i as the matching name; true
        // is returned even when there is no text item to apply it to.
        for (int i = 0; i < localFontNames.size(); i++) {
            if (name.equals(localFontNames.get(i))) {
                Typeface typeface = typefaceCache.get(i);
                TextItem item = getTextItem();
                if (item != null) {
                    item.setTypeface(typeface);
                    refreshItem(item);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Built-in names go in first in order; each user font is then inserted at index 0, so user
     * fonts come first in reverse order. With built-ins ["X"] and user fonts ["A","B"], the result
     * is ["B","A","X"]. Both lists are built the same way so their indexes line up.
     */
    private void reloadFontLists() {
        localFontNames.clear();
        localFontDisplayNames.clear();

        // Add BuiltInFonts
        int size = builtinFontNames.size();
        for (int i = 0; i < size; i++) {
            localFontNames.add(builtinFontNames.get(i));
            localFontDisplayNames.add(builtinFontNames.get(i));
        }

        ArrayList<String> localUserFontNames = FontManager.getInstance(activity).getUserFontNames();
        ArrayList<String> localUserFontDisplayNames = FontManager.getInstance(activity).getUserFontDisplayNames();

        for (String localUserFontName : localUserFontNames) {
            localFontNames.add(0, localUserFontName);
        }

        for (String localUserFontDisplayName : localUserFontDisplayNames) {
            localFontDisplayNames.add(0, localUserFontDisplayName);
        }

        // The preview map depends on the new localFontNames, so it is rebuilt last.
        buildFontPreviewMap();
    }

    /**
     * Matches the full file name with its extension; null or empty names return -1.
     */
    private int indexOfServerFont(String fontFileName) {
        if (TextUtils.isEmpty(fontFileName)) {
            return -1;
        }

        for (int i = 0; i < serverFontNames.length; ++i) {
            if (fontFileName.equals(serverFontNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes a downloaded font file, moves the text item to the default typeface if that font was
     * in use, and resets the matching server row to progress 0.
     */
    private void deleteFontFile(String path, String fileName) {
        File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
            TextItem item = getTextItem();
            if (item != null) {
                // The selected typeface's index is read before the lists are rebuilt, because
                // reloadFontLists shifts the positions of the remaining fonts.
                int index = item.indexOfTypeface(item.getTypefaceAt(selectedPosition));

                // Set to default font
                String deletedFontName = baseName(fileName);
                // The deleted font counts as selected only if that index is in range and its name
                // equals the file's base name.
                boolean isCurrentlySelected = (localFontNames != null) && (index >= 0) &&
                        (index < localFontNames.size()) &&
                        deletedFontName.equals(localFontNames.get(index));

                // Rebuilt after the check so the deleted font no longer appears as installed.
                reloadFontLists();
                if (isCurrentlySelected) {
                    item.setTypeface(Typeface.DEFAULT);
                    selectedPosition = item.indexOfTypeface(Typeface.DEFAULT);
                }

                // ask server font list to refresh view
                ServerFontAdapter adapter = (ServerFontAdapter) serverFontList.getAdapter();
                adapter.notifyDataSetChanged();

                refreshItem(item);

            }
        }
        // Runs whether or not the file existed, so the server row returns to progress 0 and its
        // showDownloaded state.
        int index = indexOfServerFont(fileName);
        if (index != -1) {
            // reset server font's progress
            fontDownloadStates[index].setProgress(0);
        }
    }

    private void showDeleteFontDialog(final String path, final String fileName) {
        // Set before the dialog appears; every way out of the dialog (cancel, OK, Cancel) clears
        // it again.
        deleting = true;
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                activity);
        // The HOME key is consumed while the dialog is shown; other keys keep their default
        // handling.
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // If key is home, do nothing
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return true;
                }
                return false;
            }
        });


        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleting = false;
            }
        });

        String title = activity.getString(R.string.delete_font_title);
        // set dialog message
        alertDialogBuilder
                .setMessage(title)
                .setPositiveButton(activity.getString(R.string.folder_delete_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteFontFile(path, fileName);
                                deleting = false;
                            }
                        })
                .setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleting = false;
                            }
                        });

        alertDialogBuilder.show();
    }

    /**
     * Button callbacks for server rows: the delete action opens the confirmation dialog, the apply
     * action starts a download, and index lookups map a file name to its server row. The first two
     * do nothing when isFragmentUnusable reports true.
     */
    private FontViewHolder.FontActionListener fontViewCallback = new FontViewHolder.FontActionListener() {
        @Override
        public void onFontAction(String path, String filename) {
            if (isFragmentUnusable()) {
                return;
            }

            showDeleteFontDialog(path, filename);
        }

        @Override
        public void applyFont(int position) {
            if (isFragmentUnusable()) {
                return;
            }

            startFontDownload(position);
        }

        @Override
        public int findFontIndex(String fontNameWithExt) {
            return indexOfServerFont(fontNameWithExt);
        }
    };

    /**
     * A null handler drops the message, so calls made after release or before onCreate are
     * harmless here.
     */
    private void sendHandlerMessage(Handler handler, int messageId, Object obj) {
        if (handler == null) {
            return;
        }
        // Message.obtain reuses a pooled message instead of allocating one per request.
        Message msg = Message.obtain();
        msg.what = messageId;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadHandler != null) {
            // Message 8999 is queued before release so the handler receives it first.
            sendHandlerMessage(downloadHandler, 8999, null);
            downloadHandler.release();
        }
    }

    /**
     * Redraws the server rows; the instanceof test also skips a null adapter, as left by
     * showLocalFontList.
     */
    @Override
    public void refreshServerFonts() {
        if (isFragmentUnusable()) {
            return;
        }
        Adapter adapter = serverFontList.getAdapter();
        if (adapter instanceof BaseAdapter) {
            BaseAdapter baseAdapter = (BaseAdapter) adapter;
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only successful events with request code 178 and a FontItem payload are handled; the file is
     * expected under BaseDownloadTask.fontDir with the FontItem's file name.
     */
    @Override
    public void onDownloadEvent(DownloadStatusEvent event) {
        if (isFragmentUnusable() || event == null) {
            return;
        }

        if (event.success) {
            if (event.code == 178) {
                if (event.payload instanceof FontItem) {
                    FontItem fontItem = (FontItem) event.payload;
                    File fontFile = new File(BaseDownloadTask.fontDir, fontItem.getFileName());
                    applyFontFile(fontFile);

                    String fontFileName = fontItem.getFileName();
                    if (!TextUtils.isEmpty(fontFileName)) {
                        fontFileName.replace(".ttf", "").replace(".otf", "");
                    }
                }
            }
        }
    }

    @Override
    public void onFontError(Object payload, int errorType) {
        if (isFragmentUnusable()) {
            return;
        }

        // Each known error code shows the message named by its string resource, and 12547 opens
        // the network dialog instead; other codes show nothing.
        switch (errorType) {
            case 12544: {
                ToastUtils.show(getActivity(), getResources().getString(R.string.font_nospace));
                break;
            }
            case 12545: {
                ToastUtils.show(getActivity(), getResources().getString(R.string.cant_write));
                break;
            }
            case 12546: {
                ToastUtils.show(getActivity(), getResources().getString(R.string.sd_error));
                break;
            }
            case 12547: {
                showNetworkErrorDialog();
                break;
            }
            case 4356: {
                ToastUtils.show(TheApplication.getApplication(), R.string.base_download_failed);
                break;
            }
        }

        // After any error, a FontItem payload is reset to progress 0 and the server list redrawn,
        // so its row can be tapped again.
        if (payload == null) return;

        if (payload instanceof FontItem) {
            FontItem fontItem = (FontItem) payload;
            if (fontItem != null) {
                fontItem.setProgress(0);
                refreshServerFonts();
            }
        }
    }

    /**
     * Offers a shortcut to the Wi-Fi settings screen; the HOME key is consumed as in the delete
     * dialog.
     */
    private void showNetworkErrorDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                activity);
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // If key is home, do nothing
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return true;
                }
                return false;
            }
        });

        String title = activity.getString(R.string.connect_failed);
        String message = activity.getString(R.string.no_network_connection_toast);
        // set dialog message
        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.setting),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system Wi-Fi settings by action string; the dialog
                                // itself is not dismissed in code here.
                                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                activity.startActivity(intent);
                            }
                        })
                .setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

        alertDialogBuilder.show();
    }


}
