/*
 * Shows a page of eight tappable images and passes the drawable resource id matching the tapped
 * one to the host AddWatermarkActivity through addExpressionToWindow. The constructor stores the
 * activity, onCreateView inflates fragment_d and wires the images through initView, and onClick
 * routes each tap. This fragment is the one click listener for all eight images, so the view id is
 * the only thing that tells them apart.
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
 * The lint check is suppressed because the class is built through a constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class DFragment extends Fragment implements View.OnClickListener {
    private int position;
    private ImageView imageView1, imageView2, imageView3, imageView4,
            imageView5, imageView6, imageView7, imageView8;
    /**
     * Set once in the constructor and used by every click to deliver the chosen drawable.
     */
    private AddWatermarkActivity context;

    public DFragment(AddWatermarkActivity context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_d, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Each lookup expects the id to exist in fragment_d; a missing id gives null, and its
        // setOnClickListener call below would throw.
        imageView1 = (ImageView) view.findViewById(R.id.expression01);
        imageView2 = (ImageView) view.findViewById(R.id.expression02);
        imageView3 = (ImageView) view.findViewById(R.id.expression03);
        imageView4 = (ImageView) view.findViewById(R.id.expression04);
        imageView5 = (ImageView) view.findViewById(R.id.expression05);
        imageView6 = (ImageView) view.findViewById(R.id.expression06);
        imageView7 = (ImageView) view.findViewById(R.id.expression07);
        imageView8 = (ImageView) view.findViewById(R.id.expression08);

        // One shared listener instance serves all eight images.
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
        // Each image id maps to exactly one drawable, so tapping expression03 passes
        // R.drawable.zhuangshi3.
        switch (v.getId()) {
            case R.id.expression01:
                context.addExpressionToWindow(R.drawable.zhuangshi1);
                break;
            case R.id.expression02:
                context.addExpressionToWindow(R.drawable.zhuangshi2);
                break;
            case R.id.expression03:
                context.addExpressionToWindow(R.drawable.zhuangshi3);
                break;
            case R.id.expression04:
                context.addExpressionToWindow(R.drawable.zhuangshi4);
                break;
            case R.id.expression05:
                context.addExpressionToWindow(R.drawable.zhuangshi5);
                break;
            case R.id.expression06:
                context.addExpressionToWindow(R.drawable.zhuangshi6);
                break;
            case R.id.expression07:
                context.addExpressionToWindow(R.drawable.zhuangshi7);
                break;
            case R.id.expression08:
                context.addExpressionToWindow(R.drawable.zhuangshi8);
                break;
            // Clicks from any other view fall through and do nothing.
            default:

                break;

        }
    }
}
