/*
 * Draws a weather marker for one location, with a condition icon, place name and temperature, and
 * pins it over a map image at the location's annotation point. The constructor inflates and binds
 * the children and fills them once from the item. Every layout pass picks the background and
 * padding for the item's arrow location and computes the top-left offset, but only the first pass
 * posts it as margins. The label must sit in a RelativeLayout, and the map image's current size
 * scales the position.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.model.weather.MDRWeatherLocationItem;

public class WeatherLabel extends LinearLayout {

    @Bind(R.id.weather_label_wrapper)
    public LinearLayout weatherLabelWrapperView;

    @Bind(R.id.condition_imageview)
    public ImageView conditionImageview;

    @Bind(R.id.location_name_textview)
    public TextView locationNameTextview;

    @Bind(R.id.temperature_textview)
    public TextView temperatureTextview;

    /**
     * Annotation coordinates run from 0 to this value on each axis; dividing by it and multiplying
     * by the map image size gives pixels.
     */
    public static final double ANNOTATION_ARROW_POSITION_MAX = 320.0;

    private final Context context;
    private final View view;

    private final MDRWeatherLocationItem weatherLocationItem;

    private final ImageView mapImage;

    private boolean isTablet;

    private boolean isPositionInit = false;

    public WeatherLabel(Context context, MDRWeatherLocationItem weatherLocationItem, ImageView mapImage) {
        super(context);
        this.context = context;
        this.weatherLocationItem = weatherLocationItem;
        this.mapImage = mapImage;

        // With attachToRoot true the children join this layout and the returned root is this view,
        // so view and this are one object.
        view = LayoutInflater.from(context).inflate(R.layout.weather_label, this, true);

        ButterKnife.bind(this, view);

        isTablet = UIUtils.isTablet(context);

        try {
            // getIdentifier returns 0 when no drawable has this name and getDrawable then throws,
            // as a null condition would; the catch leaves the icon unset.
            Drawable weatherConditionIcon = getResources().getDrawable(getResources().getIdentifier("weather_condition_" + weatherLocationItem.getWeatherCondition().getCode(), "drawable", getContext().getPackageName()));
            conditionImageview.setImageDrawable(weatherConditionIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty name or temperature keeps the layout's own text.
        if (!TextUtils.isEmpty(weatherLocationItem.getName())) {
            locationNameTextview.setText(weatherLocationItem.getName());
        }

        if (weatherLocationItem.getWeatherCondition() != null && !TextUtils.isEmpty(weatherLocationItem.getWeatherCondition().getTemperatureDescription())) {
            temperatureTextview.setText(weatherLocationItem.getWeatherCondition().getTemperatureDescription() + context.getString(R.string.special_character_degree));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        boolean paddingAtTop = false;
        // Padding is in raw pixels: 6 on phones; on tablets 8 for bottom arrows and 10 otherwise.
        int paddingSizeInPx = 6;
        if (isTablet) {
            if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.BOTTOM_MIDDLE.getValue())
                    || weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.BOTTOM_LEFT.getValue())
                    || weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.BOTTOM_RIGHT.getValue())) {
                paddingSizeInPx = 8;
            } else {
                paddingSizeInPx = 10;
            }
        }

        final int width = view.getWidth();
        final int height = view.getHeight();

        // Example: posX 160 and posY 80 on a 640 by 480 image give x = 160/320*640 + 20dp (40px at
        // density 2) = 360 and y = 80/320*480 = 120; only x gets the 20dp.
        final int positionX = (int) (weatherLocationItem.getAnnotationPosX() / ANNOTATION_ARROW_POSITION_MAX * mapImage.getWidth() + dpToPx(20));
        final int positionY = (int) (weatherLocationItem.getAnnotationPosY() / ANNOTATION_ARROW_POSITION_MAX * mapImage.getHeight());

        int backgroundDrawableRID = R.drawable.weather_label_background_middle_bottom;

        int positionXCopy = positionX;
        int positionYCopy = positionY;

        // Each branch moves the anchor to the label's top-left so the arrow tip lands on the
        // point. Bottom arrows lift the label by its height plus 5dp: with width 100, height 50
        // and 5dp = 10px, BOTTOM_MIDDLE turns (360, 120) into (310, 60). LEFT and RIGHT keep the
        // tip 30px from that side, and top arrows keep y. No match keeps the point and the
        // middle-bottom background.
        if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.BOTTOM_MIDDLE.getValue())) {
            positionXCopy = positionXCopy - width / 2;
            positionYCopy = positionYCopy - (dpToPx(5) + height);
            backgroundDrawableRID = R.drawable.weather_label_background_middle_bottom;
        } else if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.BOTTOM_LEFT.getValue())) {
            positionXCopy = positionXCopy - 30;
            positionYCopy = positionYCopy - (dpToPx(5) + height);
            backgroundDrawableRID = R.drawable.weather_label_background_left_bottom;
        } else if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.BOTTOM_RIGHT.getValue())) {
            positionXCopy = positionXCopy - (width - 30);
            positionYCopy = positionYCopy - (dpToPx(5) + height);
            backgroundDrawableRID = R.drawable.weather_label_background_right_bottom;
        } else if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.TOP_MIDDLE.getValue())) {
            paddingAtTop = true;
            positionXCopy = positionXCopy - width / 2;
            backgroundDrawableRID = R.drawable.weather_label_background_middle_top;
        } else if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.TOP_LEFT.getValue())) {
            paddingAtTop = true;
            positionXCopy = positionXCopy - 30;
            backgroundDrawableRID = R.drawable.weather_label_background_left_top;
        } else if (weatherLocationItem.getAnnotationArrowLocation().equals(MDRWeatherLocationItem.WeatherAnnotationArrowLocation.TOP_RIGHT.getValue())) {
            paddingAtTop = true;
            positionXCopy = positionXCopy - (width - 30);
            backgroundDrawableRID = R.drawable.weather_label_background_right_top;
        }

        weatherLabelWrapperView.setBackgroundDrawable(getResources().getDrawable(backgroundDrawableRID));


        // Padding goes on the arrow's side: top for the TOP branches, bottom otherwise.
        weatherLabelWrapperView.setPadding(0, (paddingAtTop) ? paddingSizeInPx : 0, 0, (paddingAtTop) ? 0 : paddingSizeInPx);

        final int finalPositionXCopy = positionXCopy;
        final int finalPositionYCopy = positionYCopy;
        // The label is placed on the map only once, after its first layout pass
        if (!isPositionInit) {
            isPositionInit = true;
            // Margins are applied in a posted runnable after this layout pass ends; the cast needs
            // a RelativeLayout parent.
            this.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin = finalPositionYCopy;
                    params.leftMargin = finalPositionXCopy;
                    view.setLayoutParams(params);
                }
            });
        }


    }

    /**
     * Scales dp by display density and truncates; at density 2, 20dp is 40px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
