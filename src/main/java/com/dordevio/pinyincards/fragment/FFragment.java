/*
 * Presents eight tappable images from fragment_f and hands the drawable tied to a tapped image to
 * the host AddWatermarkActivity through addExpressionToWindow. Construction stores the activity,
 * onCreateView inflates the layout and calls initView to attach the listener, and onClick
 * translates the clicked view id into a drawable. Because one listener serves all eight images,
 * adding an image means adding both a listener registration and a case in the switch.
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
 * Lint is silenced here because instances are created with constructor arguments.
 */
@SuppressLint("ValidFragment")
public class FFragment extends Fragment implements View.OnClickListener {
    private int position;
    private ImageView imageView1, imageView2, imageView3, imageView4,
            imageView5, imageView6, imageView7, imageView8;
    /**
     * Held from construction on; onClick calls it for each recognised tap.
     */
    private AddWatermarkActivity context;
    public FFragment(AddWatermarkActivity context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attachment of the returned view to the fragment framework.
        View view = inflater.inflate(R.layout.fragment_f, container, false);
        // Wiring happens before the view is handed back, so no image is ever shown without a
        // listener.
        initView(view);
        return view;
    }

    private void initView(View view) {
        // These ids must all exist in fragment_f; a lookup that returns null makes the following
        // listener call throw.
        imageView1 = (ImageView) view.findViewById(R.id.expression01);
        imageView2 = (ImageView) view.findViewById(R.id.expression02);
        imageView3 = (ImageView) view.findViewById(R.id.expression03);
        imageView4 = (ImageView) view.findViewById(R.id.expression04);
        imageView5 = (ImageView) view.findViewById(R.id.expression05);
        imageView6 = (ImageView) view.findViewById(R.id.expression06);
        imageView7 = (ImageView) view.findViewById(R.id.expression07);
        imageView8 = (ImageView) view.findViewById(R.id.expression08);

        // Registers this fragment as the single listener for every image.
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
        // Each id selects exactly one drawable; for example, expression08 sends R.drawable.shuzi8.
        switch (v.getId()) {
            case R.id.expression01:
                context.addExpressionToWindow(R.drawable.shuzi1);
                break;
            case R.id.expression02:
                context.addExpressionToWindow(R.drawable.shuzi2);
                break;
            case R.id.expression03:
                context.addExpressionToWindow(R.drawable.shuzi3);
                break;
            case R.id.expression04:
                context.addExpressionToWindow(R.drawable.shuzi4);
                break;
            case R.id.expression05:
                context.addExpressionToWindow(R.drawable.shuzi5);
                break;
            case R.id.expression06:
                context.addExpressionToWindow(R.drawable.shuzi6);
                break;
            case R.id.expression07:
                context.addExpressionToWindow(R.drawable.shuzi7);
                break;
            case R.id.expression08:
                context.addExpressionToWindow(R.drawable.shuzi8);
                break;
            // Clicks from views outside the eight are ignored.
            default:

                break;

        }
    }
}
