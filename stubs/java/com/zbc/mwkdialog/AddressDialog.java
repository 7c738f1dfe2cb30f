/* Stand-in for mwkdialog (com.zbc.mwkdialog): the province / city / area picker, only what the app calls.
   It offers a small built-in set of places (plus the preset province and city when they are not in it). */
package com.zbc.mwkdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zbc.mwkdialog.base.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Picks a province, then a city, then (unless ignored) an area, one list at a time. */
public final class AddressDialog {

    private AddressDialog() {
    }

    /** province -> city -> areas */
    private static Map<String, Map<String, List<String>>> builtInPlaces() {
        Map<String, Map<String, List<String>>> places = new LinkedHashMap<>();
        put(places, "北京市", "北京市", "东城区", "西城区", "朝阳区", "海淀区", "丰台区");
        put(places, "上海市", "上海市", "黄浦区", "徐汇区", "静安区", "浦东新区");
        put(places, "天津市", "天津市", "和平区", "河西区", "南开区");
        put(places, "重庆市", "重庆市", "渝中区", "江北区", "南岸区");
        put(places, "广东省", "广州市", "天河区", "越秀区", "海珠区");
        put(places, "广东省", "深圳市", "福田区", "南山区", "宝安区", "龙岗区");
        put(places, "浙江省", "杭州市", "上城区", "西湖区", "滨江区");
        put(places, "浙江省", "宁波市", "海曙区", "江北区", "鄞州区");
        put(places, "江苏省", "南京市", "玄武区", "秦淮区", "鼓楼区");
        put(places, "江苏省", "苏州市", "姑苏区", "吴中区", "工业园区");
        put(places, "四川省", "成都市", "锦江区", "青羊区", "武侯区");
        put(places, "湖北省", "武汉市", "江岸区", "武昌区", "洪山区");
        return places;
    }

    private static void put(Map<String, Map<String, List<String>>> places, String province, String city, String... areas) {
        Map<String, List<String>> cities = places.get(province);
        if (cities == null) {
            cities = new LinkedHashMap<>();
            places.put(province, cities);
        }
        cities.put(city, new ArrayList<>(Arrays.asList(areas)));
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final Map<String, Map<String, List<String>>> mPlaces = builtInPlaces();
        private final TextView mTitleView;
        private final TextView mPathView;
        private final LinearLayout mOptionsView;
        private final TextView mCancelView;
        private String mProvince;
        private String mCity;
        private boolean mIgnoreArea;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setGravity(Gravity.BOTTOM);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            FrameLayout frame = new FrameLayout(context);
            LinearLayout panel = newPanel(frame);

            mTitleView = newText(17, 0xFF333333);
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setPadding(0, dp(16), 0, dp(8));
            mTitleView.setText("请选择地区");
            panel.addView(mTitleView);

            // Shows the picks so far; a tap goes back one level.
            mPathView = newText(14, 0xFFE5372A);
            mPathView.setPadding(dp(20), dp(6), dp(20), dp(6));
            mPathView.setOnClickListener(this);
            panel.addView(mPathView);
            panel.addView(newDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            ScrollView scroll = new ScrollView(context);
            mOptionsView = new LinearLayout(context);
            mOptionsView.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(mOptionsView);
            panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));

            panel.addView(newDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            mCancelView = newButton("取消", 0xFF999999);
            panel.addView(mCancelView);
            setContentView(frame);
        }

        public Builder setTitle(CharSequence title) {
            mTitleView.setText(title);
            return this;
        }

        /** Preselects the province (ignored when empty). */
        public Builder setProvince(String province) {
            mProvince = TextUtils.isEmpty(province) ? null : province;
            return this;
        }

        /** Preselects the city within the preselected province (ignored when empty). */
        public Builder setCity(String city) {
            mCity = TextUtils.isEmpty(city) ? null : city;
            return this;
        }

        /** Stops after the city; the area is then reported as "". */
        public Builder setIgnoreArea() {
            mIgnoreArea = true;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            if (getDialog() == null) {
                // Preset places missing from the built-in set are offered too.
                if (mProvince != null) {
                    Map<String, List<String>> cities = mPlaces.get(mProvince);
                    if (cities == null) {
                        cities = new LinkedHashMap<>();
                        mPlaces.put(mProvince, cities);
                    }
                    if (mCity != null && !cities.containsKey(mCity)) {
                        cities.put(mCity, new ArrayList<>());
                    }
                    // Open on the area list of the preset city only when there is one to pick from.
                    if (mCity != null && (mIgnoreArea || cities.get(mCity).isEmpty())) {
                        mCity = null;
                    }
                } else {
                    mCity = null;
                }
                showOptions();
            }
            return super.create();
        }

        /** Lists the provinces, the cities of the chosen province, or the areas of the chosen city. */
        private void showOptions() {
            List<String> options;
            if (mProvince == null) {
                options = new ArrayList<>(mPlaces.keySet());
                mPathView.setText("请选择省份");
            } else if (mCity == null) {
                options = new ArrayList<>(mPlaces.get(mProvince).keySet());
                mPathView.setText("‹ " + mProvince);
            } else {
                options = mPlaces.get(mProvince).get(mCity);
                mPathView.setText("‹ " + mProvince + " " + mCity);
            }
            mOptionsView.removeAllViews();
            for (String option : options) {
                TextView item = newButton(option, 0xFF333333);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(dp(20), 0, dp(20), 0);
                item.setTag(option);
                mOptionsView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46)));
            }
        }

        private void finish(String area) {
            BaseDialog dialog = getDialog();
            dismiss();
            if (mListener != null) {
                mListener.onSelected(dialog, mProvince, mCity, area);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == mCancelView) {
                dismiss();
            } else if (view == mPathView) {
                if (mCity != null) {
                    mCity = null;
                } else {
                    mProvince = null;
                }
                showOptions();
            } else if (view.getTag() instanceof String) {
                String option = (String) view.getTag();
                if (mProvince == null) {
                    mProvince = option;
                    showOptions();
                } else if (mCity == null) {
                    mCity = option;
                    List<String> areas = mPlaces.get(mProvince).get(mCity);
                    if (mIgnoreArea || areas.isEmpty()) {
                        finish("");
                    } else {
                        showOptions();
                    }
                } else {
                    finish(option);
                }
            }
        }
    }

    /** Called with the picked names (never null; an ignored or missing area is ""). */
    public interface OnListener {

        void onSelected(BaseDialog dialog, String province, String city, String area);
    }
}
