/*
 * Collects a feedback form and sends it through FeedbackSender. The form has a description, a type
 * chosen from a dialog, optional contact text, an optional IM type and up to three picked images.
 * The text watchers and dialog picks all call updateSubmitState, which enables commit only when
 * the description is non-empty and a type is chosen. Images flow from the storage permission
 * request to the gallery picker, then through onActivityResult (with a cache-copy fallback) to
 * addScreenshot. addScreenshot keeps imagePaths, imageCount and the add button in step. submit
 * raises the submitting flag, which blocks every click until a send callback clears it.
 */
package com.bravonex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravonex.app.common.display.DensityUtils;
import com.bravonex.app.release.BitmapLoader;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.feedback.FeedbackBuilder;
import com.bravonex.baselib.feedback.FeedbackSender;
import com.bravonex.baselib.permission.PermissionChecker;
import com.bravonex.baselib.permission.StoragePermissionActivity;
import com.bravonex.baselib.view.IconFontTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    /**
     * Passed to showOptionDialog to pick which list it shows.
     */
    private final int questionDialogId = 0;
    private final int imDialogId = 1;

    private String feedbackTypes[];
    private String imTypes[];

    private TextView questionText;
    private TextView imTypeText;
    private LinearLayout imageLayout;
    private TextView hintText;
    private TextView hintIcon;
    private TextView screenShotHint;
    private IconFontTextView screenShotButton;
    private Button commitButton;

    private View descriptionLayout;
    private EditText descriptionEdit;
    private EditText connectEdit;

    private RelativeLayout loadingLayout;

    /**
     * -1 means nothing chosen yet. Otherwise it indexes feedbackTypes and, through
     * getFeedbackTypeCode, sets the code that is sent.
     */
    private int selectedType = -1;
    private int selectedImType = -1;

    /**
     * Counts the thumbnails shown; at 3 the add button is hidden.
     */
    private int imageCount = 0;

    /**
     * Thumbnail edge in pixels, used as both the width and height bounds passed to BitmapLoader.
     */
    private int imageSize = 0;

    /**
     * Handed as-is to FeedbackBuilder on submit. Deletion removes by string equality, so the first
     * matching path goes.
     */
    private List<String> imagePaths = new ArrayList<>(3);

    /**
     * True from submit until a send callback returns; onClick ignores every tap meanwhile.
     */
    private boolean submitting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
        loadOptions();
    }

    private void initViews() {
        findViewById(R.id.feedback_common_question_layout).setOnClickListener(this);
        findViewById(R.id.feedback_im_type_layout).setOnClickListener(this);
        findViewById(R.id.selector_back).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);

        questionText = (TextView) findViewById(R.id.feedback_question);
        imTypeText = (TextView) findViewById(R.id.feedback_im_type);
        imageLayout = (LinearLayout)findViewById(R.id.image_layout);
        hintText = (TextView)findViewById(R.id.textViewHint);
        hintIcon = (TextView)findViewById(R.id.textViewHintIcon);
        screenShotHint = (TextView)findViewById(R.id.tv_screen_shot_hint);

        screenShotButton = (IconFontTextView)findViewById(R.id.btn_screen_shot);
        screenShotButton.setOnClickListener(this);

        commitButton = (Button)findViewById(R.id.btn_commit);
        // Stays disabled until updateSubmitState finds both a description and a type.
        commitButton.setEnabled(false);

        // Computed once here, so thumbnails keep this size even if the width later changes.
        imageSize = computeImageSize();

        descriptionLayout = findViewById(R.id.edit_des_layout);
        descriptionEdit = (EditText) findViewById(R.id.edit_des);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks whether commit may be enabled.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the layout's selected state in line with the field's focus.
                descriptionLayout.setSelected(hasFocus);
            }
        });

        connectEdit = (EditText) findViewById(R.id.edit_connect);
        connectEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only on edits, so an empty contact turns the hint red after the user clears
                // it, and any text turns it grey.
                if (s.toString().isEmpty()) {
                    hintText.setTextColor(getResources().getColor(R.color.pg_red_700));
                    hintIcon.setTextColor(getResources().getColor(R.color.pg_red_700));
                }
                else {
                    hintText.setTextColor(getResources().getColor(R.color.pg_grey_solid_600));
                    hintIcon.setTextColor(getResources().getColor(R.color.pg_grey_solid_600));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
    }

    private void loadOptions() {
        // The array order must match the intended type codes: index i is sent as 683 + i.
        feedbackTypes = new String[5];
        feedbackTypes[0] = getResources().getString(R.string.feedback_type_0);
        feedbackTypes[1] = getResources().getString(R.string.feedback_type_1);
        feedbackTypes[2] = getResources().getString(R.string.feedback_type_2);
        feedbackTypes[3] = getResources().getString(R.string.feedback_type_3);
        feedbackTypes[4] = getResources().getString(R.string.feedback_type_4);

        imTypes = new String[4];
        imTypes[0] = getResources().getString(R.string.feedback_im_0);
        imTypes[1] = getResources().getString(R.string.feedback_im_1);
        imTypes[2] = getResources().getString(R.string.feedback_im_2);
        imTypes[3] = getResources().getString(R.string.feedback_im_3);
    }

    @Override
    public void onClick(View v) {
        // This also swallows the back control and repeat commits while a send is pending.
        if (submitting)
            return;

        int id = v.getId();
        if (id == R.id.btn_screen_shot) {
            // 20482 must match the code that onActivityResult checks to reopen the picker once
            // access is granted.
            if (!PermissionChecker.hasStoragePermission((Context) this)) {
                StoragePermissionActivity.requestPermission(this, 20482);
            } else {
                pickImage();
            }
        } else if (id == R.id.feedback_common_question_layout) {
            showOptionDialog(questionDialogId);
        } else if (id == R.id.feedback_im_type_layout) {
            showOptionDialog(imDialogId);
        } else if (id == R.id.selector_back) {
            hideKeyboard(this);
            finish();
        } else if (id == R.id.btn_commit) {
            submit();
        }
    }

    /**
     * Request code 1 routes the result to the image branch of onActivityResult. Any exception when
     * starting the picker is swallowed, so the tap just does nothing.
     */
    protected void pickImage() {
        Uri extUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (extUri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, extUri);

                startActivityForResult(intent, 1);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The storage request answers under its own code; once granted, the picker opens.
        if (requestCode == 20482 && resultCode == StoragePermissionActivity.RESULT_GRANTED) {
            pickImage();
        }

        // Reached for a successful pick with data; a cancelled pick adds nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            Uri imageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = null;
            try {
                // Asks the content provider for the file path column of the picked item.
                cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                String path = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex gives -1 when the column is absent, which leaves path null
                    // and leads to the cache copy.
                    path = columnIndex < 0 ? null : cursor.getString(columnIndex);
                }
                // Scoped storage (API 29+) gives no readable DATA path: the picked image is then
                // copied into the cache and that copy is shown and sent.
                if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
                    // copyToCache returns null when the stream can't be read; that null then goes
                    // to BitmapLoader, and an image is added only if a bitmap comes back.
                    path = copyToCache(imageUri);
                }
                {

                    Bitmap bitmap =
                            BitmapLoader.getInstance().loadBitmap(this, path, imageSize, imageSize);
                    if (bitmap != null) {
                        // The only call site of addScreenshot, and it always passes true, so every
                        // picked image can be deleted.
                        addScreenshot(bitmap, path, true);
                    }
                }
            } catch (Exception e) {
                // Any failure while querying, copying or decoding is logged and adds nothing; the
                // cursor is still closed below.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /** Copies the content at uri to a cache file; returns its path, or null when it can't be read. */
    private String copyToCache(Uri uri) {
        // The timestamp keeps repeat picks from sharing a name; this class never deletes these
        // files.
        File out = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                // A null stream yields null, and the caller then gets no path.
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Streams in 8 KB chunks until read returns -1 at end of input.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds one thumbnail for a picked image. It appends its path, raises the count and hides the
     * add button at three. The delete handler undoes the same steps, so the view list, imagePaths
     * and imageCount stay the same length.
     */
    private void addScreenshot(Bitmap bitmap, final String imagePath, boolean canDelete) {
        final View screenShotView = LayoutInflater.from(this).inflate(R.layout.activity_feedback_screemshot, null);
        ImageView imageView = (ImageView)screenShotView.findViewById(R.id.screenShotImageView);
        View deleteView = screenShotView.findViewById(R.id.deleteImageView);

        imageView.setImageBitmap(bitmap);
        if (canDelete) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler removes this exact view and its path, so deleting one thumbnail
                    // leaves the others in place.
                    imageLayout.removeView(screenShotView);
                    imagePaths.remove(imagePath);

                    imageCount--;
                    // After deleting from 3 the count is 2, so the add button shows again.
                    if (imageCount != 3) {
                        screenShotButton.setVisibility(View.VISIBLE);
                    }
                    if (imageCount == 0) {
                        // The layout itself stays visible; only the empty-state hint returns when
                        // the count hits zero.
                        screenShotHint.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Hides the delete control so the image can't be removed.
            deleteView.setVisibility(View.GONE);
        }

        imageLayout.addView(screenShotView);
        screenShotHint.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);

        imagePaths.add(imagePath);
        imageCount++;

        // The third image hides the add button, which caps user picks at three.
        if (imageCount == 3) {
            screenShotButton.setVisibility(View.GONE);
        }
    }

    /**
     * @return The width of newly added screen shot pictures
     */
    private int computeImageSize() {
        // For example, a width of 1080 gives a margin of 120 and an image size of (1080 - 120) / 4
        // = 240.
        int width = DensityUtils.getScreenWidth(this);

        int margin = (int)(width * 1.0 / 9.0);

        return (int)((width - margin) / 4);
    }

    private void updateSubmitState() {
        // Both parts are needed. Text with no type, say "a" with selectedType -1, keeps commit
        // disabled, and so does a chosen type with an empty description.
        commitButton.setEnabled(!descriptionEdit.getText().toString().isEmpty() && selectedType >= 0);
    }

    private void showOptionDialog(int which) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (which == questionDialogId) {
            builder.setTitle(R.string.feedback_type_title);
            // Tapping a list item closes the dialog, and the item's position becomes the
            // selection.
            builder.setItems(feedbackTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Here "which" is the tapped item's index, shadowing the dialog id parameter.
                    selectedType = which;
                    refreshSelection();
                }
            });
        }
        else if (which == imDialogId) {
            builder.setTitle(R.string.feedback_im_title);
            builder.setItems(imTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedImType = which;
                    refreshSelection();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void refreshSelection() {
        // The -1 guards keep an unchosen option from indexing the arrays.
        if (selectedType >= 0) {
            questionText.setText(feedbackTypes[selectedType]);
        }
        if (selectedImType >= 0) {
            imTypeText.setText(imTypes[selectedImType]);
        }

        updateSubmitState();
    }

    /**
     * Returns false when there is no input method service or no focused view. The back handler
     * ignores the result and finishes anyway.
     */
    private boolean hideKeyboard(Activity activity){
        if (activity == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        return imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    private void submit() {
        // Set before sending so the loading overlay and the click guard cover the whole request;
        // both callbacks reset it.
        submitting = true;
        loadingLayout.setVisibility(View.VISIBLE);

        String content = descriptionEdit.getEditableText().toString();
        // The description is read without a null check, but the contact falls back to "".
        String mail = connectEdit.getEditableText() != null ? connectEdit.getEditableText().toString() : "";
        String imName = getImTypeName();

        FeedbackSender.Callback listener = new FeedbackSender.Callback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(getApplicationContext(), R.string.feedback_success_toast);
                loadingLayout.setVisibility(View.GONE);
                submitting = false;

                finish();
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(getApplicationContext(), R.string.feedback_fail_toast);
                loadingLayout.setVisibility(View.GONE);
                submitting = false;
            }
        };

        // The subject is always empty, and imagePaths is the live list, passed without copying
        // here.
        FeedbackSender.send(
                new FeedbackBuilder()
                        .setTypeCode(getFeedbackTypeCode())
                        .setSubject("")
                        .setContent(content)
                        .setContact(mail)
                        .setImName(imName)
                        .setImagePaths(imagePaths)
                        .build(),
                listener);
    }

    private int getFeedbackTypeCode() {
        // For example, type index 2 is sent as 685.
        return 683 + selectedType;
    }

    private String getImTypeName() {
        if (imTypeText == null) {
            return "";
        }

        // The label still showing the title text means no IM type was chosen, so an empty name is
        // sent.
        if (getResources().getString(R.string.feedback_im_title).equals(imTypeText.getText().toString())) {
            return "";
        }

        return imTypeText.getText().toString();
    }
}
