/*
 * Shows one weather region as a map image with a headline, the forecast date and a label for each
 * location that has an arrow position. onCreate takes the region name from the current navigation
 * sub-item and defaults to the whole area. onCreateView binds the views, then initialize picks the
 * map drawable, formats the texts and places labels over the map from the shared weather
 * configuration. When the page becomes visible to the user, it logs a view event and a page view
 * whose title depends on the region name.
 */
package com.zallador.mdrmigration.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.weather.MDRWeatherConfig;
import com.zallador.mdrmigration.model.weather.MDRWeatherLocationItem;
import com.zallador.mdrmigration.model.weather.MDRWeatherRegionItem;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.views.WeatherLabel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherRegionFragment extends BaseFragment {
	private static final String TAG = WeatherRegionFragment.class.getSimpleName();
	private View view;

	/**
	 * Sub-item titles are matched against these names by exact string equality, so a title gets
	 * its own map and page title only if it is spelled exactly as here.
	 */
	public static final String REGION_MITTELDEUTSCHLAND = "Mitteldeutschland";
	public static final String REGION_SAXONY = "Sachsen";
	public static final String REGION_THURINGIA = "Th\u00fcringen";
	public static final String REGION_SAXONY_ANHALT = "Sachsen-Anhalt";

	@Bind (R.id.map_image_wrapper) public RelativeLayout mapImageWrapper;
	@Bind (R.id.map_image) public ImageView mapImage;
	@Bind (R.id.region_headline) public TextView regionHeadline;
	@Bind (R.id.date_information) public TextView dateInformation;

	private String regionName;
	int currentRegionIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRegionName();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Logging happens only when the page becomes visible, not when it is hidden.
		if (isVisibleToUser) {
			IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
			ComScoreLogger.getInstance().logPageView(getPageTitle(), "map");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		view = inflater.inflate(R.layout.fragment_weather_region, container, false);
		ButterKnife.bind(this, view);
		initialize(getArguments());
		return view;
	}

	/**
	 * Initialize region string from navigation list. Region names are defined by static variables within this fragment.
	 */
	private void initRegionName() {
		// This default stays when there is no current sub-item.
		regionName = REGION_MITTELDEUTSCHLAND;
		if (getNavigationCurrentSubItem() != null) {
			regionName = getNavigationCurrentSubItem().getTitle();
		}
	}

	/**
	 * Initialize the content of the view.
	 *
	 * @param args
	 *            the bundle containing arguments.
	 */
	private void initialize(Bundle args) {
		// Nothing is filled in once the fragment has been detached.
		if (!isDetached()) {
			int drawableId = R.drawable.map_mitteldeutschland;

			// Any name other than the three states keeps the overview map; for example,
			// "Mitteldeutschland" or an unknown title.
			if (regionName.equals(REGION_SAXONY)) {
				drawableId = R.drawable.map_sachsen;
			} else if (regionName.equals(REGION_SAXONY_ANHALT)) {
				drawableId = R.drawable.map_sachsenanhalt;
			} else if (regionName.equals(REGION_THURINGIA)) {
				drawableId = R.drawable.map_thueringen;
			}

			mapImage.setImageDrawable(getResources().getDrawable(drawableId));
			regionHeadline.setText(String.format(getResources().getString(R.string.weather_headline), regionName));

			// The date line stays empty when the forecast has no date. Otherwise the date is
			// formatted with the resource pattern and then inserted into the resource text.
			String dateInfo = "";
			final Date date = MDRJumpConfig.getInstance().getWeatherConfig().getForecast().getDate();
			if (date != null) {
				final String dateString = new SimpleDateFormat(getResources().getString(R.string.weather_date_format)).format(date);
				dateInfo = String.format(getResources().getString(R.string.weather_date_text), dateString);
			}
			dateInformation.setText(dateInfo);

			// The labels come after the map image is set, and each label is handed mapImage.
			setWeatherDataLabels(regionName);
		}
	}

	private void setWeatherDataLabels(String regionName) {
		final MDRWeatherConfig weatherConfig = MDRJumpConfig.getInstance().getWeatherConfig();

		// Every region whose title equals the name adds labels, and locations without an arrow
		// location get none. The wrapper comes from a layout freshly inflated in onCreateView, so
		// labels do not pile up across view recreations.
		for (final MDRWeatherRegionItem item : weatherConfig.getRegions()) {
			if (item.getTitle() != null && item.getTitle().equals(regionName)) {
				for (final MDRWeatherLocationItem locationItem : item.locations.item) {
					if (locationItem.annotationArrowLocation != null) {
						final WeatherLabel weatherLabel = new WeatherLabel(getActivity(), locationItem, mapImage);
						mapImageWrapper.addView(weatherLabel);
					}
				}
			}
		}
	}

	private String getPageTitle() {
		// The Mitteldeutschland title is both the default and the first case, so empty, null or
		// unrecognised names all report it.
		String pageTitle = getString(R.string.comscore_page_title_weather_mitteldeutschland);
		if (!TextUtils.isEmpty(regionName)) {
			if (regionName.equals(REGION_MITTELDEUTSCHLAND)) {
				pageTitle = getString(R.string.comscore_page_title_weather_mitteldeutschland);
			} else if (regionName.equals(REGION_SAXONY)) {
				pageTitle = getString(R.string.comscore_page_title_weather_sachsen);
			} else if (regionName.equals(REGION_SAXONY_ANHALT)) {
				pageTitle = getString(R.string.comscore_page_title_weather_sachsen_anhalt);
			} else if (regionName.equals(REGION_THURINGIA)) {
				pageTitle = getString(R.string.comscore_page_title_weather_thueringen);
			}
		}

		return pageTitle;
	}
}
