/*
 * Offers eight tappable images from fragment_e and forwards the drawable that matches a tap to the
 * host AddWatermarkActivity via addExpressionToWindow. The activity is supplied at construction,
 * the layout is inflated and its images wired in onCreateView through initView, and onClick picks
 * the drawable from the clicked view's id. The image ids match those used by the sibling
 * fragments, so only the drawable set (wenzi1 to wenzi8) differs.
 */
package com.dordevio.pinyincards.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.activity.AddWatermarkActivity;

/**
 * Suppresses the lint warning raised because this fragment takes constructor arguments.
 */
@SuppressLint("ValidFragment")
public class EFragment extends Fragment implements View.OnClickListener {
    private int position;
    private ImageView imageView1, imageView2, imageView3, imageView4,
            imageView5, imageView6, imageView7, imageView8;
    /**
     * Receiver of every selection; assigned in the constructor before any view or click exists.
     */
    private AddWatermarkActivity context;
    public EFragment(AddWatermarkActivity context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment framework attaches what this method returns.
        View view = inflater.inflate(R.layout.fragment_e, container, false);
        // Listeners are registered before the view is returned, so every image responds as soon as
        // it is shown.
        initView(view);
        return view;
    }

    private void initView(View view) {
        // All eight ids must be present in fragment_e, or a null comes back and the listener call
        // below fails.
        imageView1 = (ImageView) view.findViewById(R.id.expression01);
        imageView2 = (ImageView) view.findViewById(R.id.expression02);
        imageView3 = (ImageView) view.findViewById(R.id.expression03);
        imageView4 = (ImageView) view.findViewById(R.id.expression04);
        imageView5 = (ImageView) view.findViewById(R.id.expression05);
        imageView6 = (ImageView) view.findViewById(R.id.expression06);
        imageView7 = (ImageView) view.findViewById(R.id.expression07);
        imageView8 = (ImageView) view.findViewById(R.id.expression08);

        // The fragment itself handles every image's click, keyed by view id.
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView8.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids map one to one onto drawables: a tap on expression05 sends R.drawable.wenzi5.
        switch (v.getId()) {
            case R.id.expression01:
                context.addExpressionToWindow(R.drawable.wenzi1);
                break;
            case R.id.expression02:
                context.addExpressionToWindow(R.drawable.wenzi2);
                break;
            case R.id.expression03:
                context.addExpressionToWindow(R.drawable.wenzi3);
                break;
            case R.id.expression04:
                context.addExpressionToWindow(R.drawable.wenzi4);
                break;
            case R.id.expression05:
                context.addExpressionToWindow(R.drawable.wenzi5);
                break;
            case R.id.expression06:
                context.addExpressionToWindow(R.drawable.wenzi6);
                break;
            case R.id.expression07:
                context.addExpressionToWindow(R.drawable.wenzi7);
                break;
            case R.id.expression08:
                context.addExpressionToWindow(R.drawable.wenzi8);
                break;
            // Any unrecognised view id is ignored.
            default:

                break;

        }
    }
}
