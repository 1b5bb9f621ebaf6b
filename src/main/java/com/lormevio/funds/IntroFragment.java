/*
 * Shows the intro pages in a ViewPager with one dot indicator per page and a start button.
 * Selecting the last page hides the dots and grows the button's height from zero over 200 ms. Any
 * other page hides the button and shows the dots again. A tap on the button is forwarded to the
 * listener the host activity supplied. Two page transformers are defined: one blends the pager
 * background between page colours, and one rotates pages around a point below them.
 */
package com.lormevio.funds;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.IntroAdapter;
import com.lormevio.utils.Utility;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class IntroFragment extends Fragment {
    private ViewPager mViewPager;
    private IntroAdapter mPagerAdapter;
    /**
     * Supplied by the host through setStartBtnCallBack. While it is null, tapping the button does
     * nothing.
     */
    private View.OnClickListener mStartListener;
    /**
     * One background colour per page, indexed by page number, for BgColorTransform.
     */
    private final int mBgColors[]=new int[]{0xFFF98811,
            0xFFFEB724,
    };

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public IntroFragment() {
    }

    public void setStartBtnCallBack(View.OnClickListener mListener) {
        this.mStartListener=mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.gallery);
        final LinearLayout mDotLayout = (LinearLayout) rootView.findViewById(R.id.bottom_dot);
        final TextView mBegin = (TextView) rootView.findViewById(R.id.intro_begin);

        mBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartListener != null)
                    mStartListener.onClick(v);
            }
        });
        mPagerAdapter = new IntroAdapter(inflater);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pagePos) {
                // One dot is added per adapter page below, so the last page's index is size - 1.
                int size = mDotLayout.getChildCount();
                if (size - 1 == pagePos) {
                    mBegin.setVisibility(View.VISIBLE);
                    // Animates from 0 to 38dp. Both setHeight and the layout params change, so the
                    // next layout pass uses the new height.
                    final int endHeight = Utility.dip2px(getContext(), 38);
                    ValueAnimator showAni = ValueAnimator.ofFloat(0, endHeight);
                    showAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float f = (Float) animation.getAnimatedValue();
                            mBegin.setHeight((int) f);
                            mBegin.getLayoutParams().height = (int) f;
                        }
                    });
                    showAni.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mBegin.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            mBegin.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    showAni.setDuration(200);
                    showAni.start();
                    mDotLayout.setVisibility(View.GONE);
                } else {
                    mBegin.setVisibility(View.GONE);
                    mDotLayout.setVisibility(View.VISIBLE);
                }
                // For example, with three pages and pagePos 1, dot 1 gets the selected drawable
                // and dots 0 and 2 the normal one.
                for (int i = 0; i < size; i++) {
                    ImageView mImage = (ImageView) mDotLayout.getChildAt(i);
                    if (i == pagePos) {
                        mImage.setImageResource(R.drawable.gjj_intro_guide_selected);
                    } else {
                        mImage.setImageResource(R.drawable.gjj_intro_guide_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Each dot occupies a 44dp by 3dp slot.
        final int iw = Utility.dip2px(getActivity(), 44);
        final int ih = Utility.dip2px(getActivity(), 3);
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER);
            // The pager opens on page 0, so the first dot starts out selected.
            if (i == 0) {
                image.setImageResource(R.drawable.gjj_intro_guide_selected);
            } else {
                image.setImageResource(R.drawable.gjj_intro_guide_normal);
            }
            mDotLayout.addView(image, iw, ih);
        }
        return rootView;
    }

    private class BgColorTransform implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Only the page whose view id equals the current index drives the colour, so each
            // scroll frame sets the background once.
            int fPos=mViewPager.getCurrentItem();//基本view
            if(page.getId()==fPos) {
                // mBgColors is indexed by page number, so it covers as many pages as the array has
                // colours.
                int cf = mBgColors[fPos];
                if (position==0) {
                    mViewPager.setBackgroundColor(cf);
                } else {
                    // A positive position blends toward the previous page and a negative one
                    // toward the next, clamped to valid pages. For example, fPos 0 with position
                    // -0.3 gives tPos 1 and a 30% blend.
                    int tPos = Math.max(0, Math.min((position>0 ? fPos - 1 : fPos + 1), mPagerAdapter.getCount() - 1));
                    int ct = mBgColors[tPos];
                    int r = getC(Color.red(cf), Color.red(ct), position);
                    int g = getC(Color.green(cf), Color.green(ct), position);
                    int b = getC(Color.blue(cf), Color.blue(ct), position);
                    mViewPager.setBackgroundColor(Color.argb(255, r, g, b));
                }
            }
        }

        private int getC(int from, int to, float pos) {
            // Linear blend by the absolute offset. For example, from 249 to 254 at 0.5 gives 249 +
            // 5 * 0.5 = 251.5, which truncates to 251.
            return (int) (from+(to-from)*Math.abs( pos));
        }
    }

    public class BottomRoateTransform implements ViewPager.PageTransformer {
        final float degress = 90;

        @Override
        public void transformPage(View v, float pos) {
            final float scaleWidth = v.getMeasuredWidth();
            final float scaleHeight = v.getMeasuredHeight();
            // The pivot sits below the page. For a height of 1280 it is at 1555, which is 275 px
            // under the bottom edge.
            float y = 1555f * scaleHeight / 1280;
            ViewHelper.setPivotX(v, scaleWidth / 2);
            ViewHelper.setPivotY(v, y);
            // A position of -1 to 1 maps to -90 to 90 degrees. The X translation of -width * pos
            // keeps each page where the pager would otherwise slide it, so pages swing around the
            // pivot instead. For example, pos 1 gives 90 degrees and -width.
            ViewHelper.setRotation(v, degress * pos);
            ViewHelper.setTranslationX(v, -scaleWidth * pos);
        }
    }
}
