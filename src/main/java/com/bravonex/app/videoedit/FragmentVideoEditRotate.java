/*
 * Presents rotate, mirror and flip buttons plus a check button in an editing panel, and forwards
 * each tap to a RotateListener taken from the host context when the fragment attaches. The
 * fragment transforms nothing itself: the host receives the four events and decides what they
 * mean. If the host does not implement the interface, every tap is ignored.
 */
package com.bravonex.app.videoedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonex.app.R;

public class FragmentVideoEditRotate extends FragmentVideoEditBase implements View.OnClickListener {

    /**
     * Set only in onAttach, and only when the host context implements RotateListener, so each
     * click handler checks it for null before calling.
     */
    private RotateListener listener;

    public interface RotateListener {
        void onRotateClicked();

        void onMirrorClicked();

        void onFlipClicked();

        void onCheckClicked();
    }

    public static FragmentVideoEditRotate newInstance() {
        FragmentVideoEditRotate fragment = new FragmentVideoEditRotate();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RotateListener)
            listener = (RotateListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_rotate_fragment, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(R.string.rotate_text);

        View btn_cancel = rootView.findViewById(R.id.btn_cancel);
        // INVISIBLE rather than GONE, so the cancel button keeps its space in the layout while it
        // cannot be tapped.
        btn_cancel.setVisibility(View.INVISIBLE);

        View btn_check = rootView.findViewById(R.id.btn_check);
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCheckClicked();
            }
        });

        (rootView.findViewById(R.id.rotate)).setOnClickListener(this);
        (rootView.findViewById(R.id.mirror)).setOnClickListener(this);
        (rootView.findViewById(R.id.flip)).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the matching listener call; an id outside the three cases does
        // nothing.
        switch (v.getId()) {
            case R.id.rotate:
                if (listener != null)
                    listener.onRotateClicked();
                break;

            case R.id.mirror:
                if (listener != null)
                    listener.onMirrorClicked();
                break;

            case R.id.flip:
                if (listener != null)
                    listener.onFlipClicked();
                break;
        }
    }
}
