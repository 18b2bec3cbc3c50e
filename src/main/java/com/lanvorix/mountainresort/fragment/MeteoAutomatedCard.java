/*
 * Fetches current weather for the node's location and shows it as a card. onCreate reads the Node
 * from the arguments, onCreateView inflates the card with a weather header, and onActivityCreated
 * starts an asynchronous weather query with this fragment as listener. When onMeteoReceived gets
 * the reply, it copies the values into the node as display strings and sets the host's title bar
 * to the report time. It then fills the header image and text fields and lists the node's
 * properties through a PropertiesAdapter.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.PropertiesAdapter;
import com.lanvorix.mountainresort.async.MeteoYahooAsync;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.YahooMeteo;
import com.lanvorix.mountainresort.listeners.ChildListener;
import com.lanvorix.mountainresort.listeners.YahooMeteoListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisListView;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MeteoAutomatedCard extends Fragment implements YahooMeteoListener {

	private static final String TAG = MeteoAutomatedCard.class.getSimpleName(); 
	private Node node;
	int pos;
	private StretchyImageView headerImage;

	/**
	 * Static, so it is shared by every instance and handed to each PropertiesAdapter built here;
	 * this class never adds to it.
	 */
	public static ArrayList<String> forbiddenProperties = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pos = getArguments().getInt("INDEX");
			node = (Node) getArguments().getSerializable("NODES");
		} else {
			pos = 1;
			node = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses the node read in onCreate, which runs earlier in the lifecycle.
		String locationId = (String) node.getLocalizedValue(Node.Property.YAHOO_LOCATION_ID);

		// fall back to a default location when none is set
		if (locationId == null || locationId.equals("")) {
			locationId = "715058";
		}

		Log.i("MeteoAutomated", "locationId " + locationId);

		// c = celsius
		String yahooQuery = "select * from weather.forecast where woeid="+locationId+" and u=\"c\"";
		
		// The location id is put straight into the query text, with Celsius units requested; the
		// reply comes back later through onMeteoReceived.
		final MeteoYahooAsync meteorequest = new MeteoYahooAsync(getActivity(), this, yahooQuery);
		meteorequest.executeConcurrently();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.general_card,
				container, false);

		// Adds header_meteo as a child of the card's header container (attachToRoot is true), and
		// onMeteoReceived later looks up views from both layouts through getView.
		inflater.inflate(R.layout.header_meteo,
				(ViewGroup) rootView.findViewById(R.id.header), true);

		return rootView;
	}

	@Override
	public void onMeteoReceived(YahooMeteo yahooMeteo) {

		if (yahooMeteo != null) {
			// The request is asynchronous, so the view may be gone when the reply arrives; in that
			// case nothing is written to the node.
			if(getView() != null){
				String speedUnit = yahooMeteo.query.results.channel.units.speed;
				String temperature =  yahooMeteo.query.results.channel.units.temperature;
				String distance =  yahooMeteo.query.results.channel.units.distance;
				String pressureUnit =  yahooMeteo.query.results.channel.units.pressure;
				
				SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale(Tools.getCurrentLocale(getActivity())));
				String dataString = "";
				try {

					Calendar c = Calendar.getInstance();
				
					c.setTime(formattedDate.parse(yahooMeteo.query.created));
					
					
					SimpleDateFormat month_date = new SimpleDateFormat("MMM", new Locale(Tools.getCurrentLocale(getActivity())));
					
					String month_name = month_date.format(c.getTime());
					// The title reads day/abbreviated month/year, then "h", then hour and minute,
					// each passed through Tools.getZero; if parsing fails, dataString stays empty.
					dataString = c.get(Calendar.DAY_OF_MONTH) + "/"
							+ month_name + "/"
							+ c.get(Calendar.YEAR) 
							+ " h" + Tools.getZero(c.get(Calendar.HOUR_OF_DAY)) + ":" + Tools.getZero(c.get(Calendar.MINUTE));
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				((ChildListener)getActivity()).setTitleTopBar(dataString);
				
				
				// The cast above requires the host to be a ChildListener, and NAME gets the same
				// report-time text, possibly empty.
				node.setPropertyKeyAndValue(Node.Property.NAME, dataString);
				
				// Values are stored as ready-to-show strings with units appended: a temperature of
				// 3 becomes "3°", and wind speed 10 with unit km/h becomes "10km/h"; max and min
				// come from the first forecast entry only.
				node.setPropertyKeyAndValue(Node.Property.ACTUAL_TEMPERATURE,""+yahooMeteo.query.results.channel.item.condition.temp+ "°");
				node.setPropertyKeyAndValue(Node.Property.HUMIDITY,""+yahooMeteo.query.results.channel.atmosphere.humidity+"%");
				node.setPropertyKeyAndValue(Node.Property.CONDITION,yahooMeteo.query.results.channel.item.condition.text);
				node.setPropertyKeyAndValue(Node.Property.NOTES,yahooMeteo.query.results.channel.item.description);
				node.setPropertyKeyAndValue(Node.Property.IMAGE,yahooMeteo.query.results.channel.item.condition.getImageForCondition());
				node.setPropertyKeyAndValue(Node.Property.ICON_IMAGE,yahooMeteo.query.results.channel.item.condition.getIconForCondition());
				node.setPropertyKeyAndValue(Node.Property.WIND,""+yahooMeteo.query.results.channel.wind.speed+speedUnit);
				node.setPropertyKeyAndValue(Node.Property.MAX_TEMP,""+yahooMeteo.query.results.channel.item.forecast.get(0).high+ "°");
				node.setPropertyKeyAndValue(Node.Property.MIN_TEMP,""+yahooMeteo.query.results.channel.item.forecast.get(0).low+ "°");
				node.setPropertyKeyAndValue(Node.Property.VISIBILITY,yahooMeteo.query.results.channel.atmosphere.visibility);
				node.setPropertyKeyAndValue(Node.Property.PRESSURE,""+yahooMeteo.query.results.channel.atmosphere.pressure+pressureUnit);
				node.setPropertyKeyAndValue(Node.Property.SUNRISE,yahooMeteo.query.results.channel.astronomy.sunrise);
				node.setPropertyKeyAndValue(Node.Property.SUNSET,yahooMeteo.query.results.channel.astronomy.sunset);
				
				
				// The whole forecast item is also kept as JSON under VIEW_PAGER.
				final String itemJson = Tools.objectToGson(yahooMeteo.query.results.channel.item);
				node.setPropertyKeyAndValue(Node.Property.VIEW_PAGER, itemJson);
				
				headerImage = (StretchyImageView) getView().findViewById(R.id.headerImage);
				final String imagePath = (String) node.getLocalizedValue(Node.Property.IMAGE);
			
				// MAX_SNOW is not set by this method, so the snow field shows whatever value the
				// node already carried.
				Log.i(TAG, "imagePath " + imagePath);
				
				((EisTextView) getView().findViewById(R.id.actualSnow)).setText((String) node
						.getLocalizedValue(Node.Property.MAX_SNOW));
				((EisTextView) getView().findViewById(R.id.actualTemperature)).setText((String) node
						.getLocalizedValue(Node.Property.ACTUAL_TEMPERATURE));
				((EisTextView) getView().findViewById(R.id.actualHumidity)).setText((String) node
						.getLocalizedValue(Node.Property.HUMIDITY));
				
						
				// IMAGE now holds the name from getImageForCondition, which is looked up as a
				// drawable name in this package; getIdentifier returns 0 when no drawable has that
				// name, and any exception is only logged.
				if (imagePath != null && !imagePath.equals("")) {
					try {
						Log.i(TAG, "img for crash "+ imagePath);
						int resImageIcon = this.getResources().getIdentifier(imagePath,"drawable", getActivity().getPackageName());
						headerImage.setImageResource(resImageIcon);
					} catch (Exception e) {
						Log.e(TAG, "unable to found res id for image header");
					}
				} else Log.e(TAG, "icon_img is null");
				
				// The adapter gets the node, now holding the weather values, together with
				// forbiddenProperties.
				EisListView list = ((EisListView) getView().findViewById(R.id.list));
				PropertiesAdapter propertiesAdapter = new PropertiesAdapter(getActivity(), node, forbiddenProperties);
				list.setAdapter(propertiesAdapter);
			}else {
				Log.e("MeteoAutomated", "getView is null");
			}
		} else
			Log.e("MeteoCardYahoo", "ERROR");

	}

}
