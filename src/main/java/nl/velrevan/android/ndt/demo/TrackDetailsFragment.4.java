package nl.velrevan.android.ndt.demo;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.gesture.GestureOverlayView;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.ReleaseAccessStatus;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;

public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener, GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener {
	
	private Track track = null;
	private List<Track> tracks = null;
	private GenreMixed genreMixed = null;
	private NewReleaseData currentRelease = null;
	
	private Application appRef = null;
	private NDTDbAdapter dbHelper = null;
	private String danceTunesSessionId = null;
	
	private FavoriteData favoriteData = null;
	
	private ImageView listened = null;
	private ImageView viewed = null;
	private ImageView viewedNoInFavorites = null;
	private ImageView inFavorites = null;
	private TextView flashingStatus = null;
	
	private List<ImageView> imagesToCleanup = new ArrayList<ImageView>();
	
	private View container = null;

	private void setupTrackInfo() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): entering");
		}
		
		flashingStatus.setText(getString(R.string.initializingTrack));
		int shopLogoResourceId = track.getLogoResourceId();
		if (shopLogoResourceId == 1) {
			SharedPreferences prefs = this.getActivity().getSharedPreferences(
					"NDTPrefsFile", 
					Context.MODE_PRIVATE);
			ApiAuthResult apiAuthResult = NDTApplication.authenticateDanceTunes(prefs);
			if (apiAuthResult != null && apiAuthResult.getSessionId() != null && !"".equals(apiAuthResult.getSessionId())) {
				danceTunesSessionId = apiAuthResult.getSessionId();
			} else {
				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
					Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): unable to authenticate with DanceTunes, apiAuthResult == " + apiAuthResult + ". Trying anyway..., errorMsg = " + (apiAuthResult != null ? apiAuthResult.getErrorMessage() : "n/a"));
				}
			}

		}

		

		
		TextView artist = (TextView) container.findViewById(R.id.artist);
		artist.setText( track.getArtistName() );
		
		TextView title = (TextView) container.findViewById(R.id.title);
		title.setText( track.getTitle() );
		
		
		if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): Thumbnail URL = " + track.getThumbUrl() );
		}
		
		// Check the connection type:
		LinearLayout thumbWrapperSmall = (LinearLayout) container.findViewById(R.id.thumbWrapperSmall);
		LinearLayout thumbWrapperBig = (LinearLayout) container.findViewById(R.id.thumbWrapperBig);
		
		String thumbUrl = null;
		
		ImageView thumbView = null;
		ImageView theThumbView = null;
		int connType = currentNetworkConnectionType();
		
		if (connType >= 2) {
				if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): connection type >= 3G, show big image" );
				}
			theThumbView = (ImageView) container.findViewById(R.id.thumbBig);
			thumbWrapperBig.setVisibility(View.VISIBLE);
			thumbWrapperSmall.setVisibility(View.GONE);
		} else {
			theThumbView = (ImageView) container.findViewById(R.id.thumbSmall);
			thumbWrapperBig.setVisibility(View.GONE);
			thumbWrapperSmall.setVisibility(View.VISIBLE);
		}
		thumbView = theThumbView;
		
		switch (shopLogoResourceId) {
		case 1: // 1 for DanceTunes
			if (tracks.get(0).getTuneId() != -1) { // if it's not a dummy release, only then continue:
				thumbUrl = "http://main.dance-tunes.com/idt/pk_user_api.request?p_message=<cmd>get_picture</cmd><session>" +
						danceTunesSessionId +
						"</session><type>TU</type><id>" +
						track.getTuneId() +
						"</id>";
			}
			break;
		case 0: // 0 for Beatport
			if (connType >= 2) {
				thumbUrl = track.getLargeThumbUrl();
			}
			if (thumbUrl == null) {
				thumbUrl = track.getThumbUrl();
			}
			break;
		case 2: // 2 for Juno
			if (connType >= 2) {
				thumbUrl = track.getLargeThumbUrl();
			}
			if (thumbUrl == null) {
				thumbUrl = track.getThumbUrl();
			}
			break;
		default:
			// unknown
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): UNKNOWN shop logo resource id: " + shopLogoResourceId);
			}
			if (connType >= 2) {
				thumbUrl = track.getLargeThumbUrl();
			}
			if (thumbUrl == null) {
				thumbUrl = track.getThumbUrl();
			}
		}
    	int thumbWidthHeight = 90;
		try {
			((NDTApplication) appRef).getCacheRegular().handleImageView(thumbView, thumbUrl, "other_images", thumbWidthHeight, thumbWidthHeight);
			imagesToCleanup.add(thumbView);
		} catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): Unable to get track details thumb image " + thumbUrl + " in cache. Ignoring...", ex );
			}
		}
		
		final String FIELD_SEPARATOR = " ";
		// Set some additional fields:
		
		TextView releaseField = (TextView) container.findViewById(R.id.release);
		String releaseInfo = "Release: " + currentRelease.getTitle();
		releaseField.setText(releaseInfo);
		
		TextView dateReleasedField = (TextView) container.findViewById(R.id.releaseDate);
		String releasedInfo = "Released: " + track.getReleaseDate();
		dateReleasedField.setText(releasedInfo);
		
		
		TextView labelField = (TextView) container.findViewById(R.id.label);
		String labelInfo = "Label: " + track.getLabelName();
		labelField.setText(labelInfo);
		
		TextView durationField = (TextView) container.findViewById(R.id.duration);
		String durationInfo = "Duration: " + track.getDuration();
		durationField.setText(durationInfo);
		
		TextView versionField = (TextView) container.findViewById(R.id.version);
		String versionInfo = track.getVersion();
		versionField.setText(versionInfo);
		
		
		TextView bitrateField = (TextView) container.findViewById(R.id.bitrate);
		if (track.getBitrate() > -1) {
			String bitrateInfo = " " + track.getBitrate() + "bps";
			bitrateField.setText( bitrateInfo );
		} else {
			bitrateField.setVisibility(View.GONE);
		}
		

		// Shop logo in the bottom right corner:
		ImageView shopLogoView = (ImageView) container.findViewById(R.id.shopLogo);

		// Price fields, shown for Beatport and Juno:
		TextView priceView = (TextView) container.findViewById(R.id.price);
		TextView smallPriceView = (TextView) container.findViewById(R.id.priceSmall);

		if (shopLogoResourceId == 0) {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): it's a beatPort release, so show price" );
			}
			
			// Get and construct price text:
			shopLogoView.setImageResource(R.drawable.beatport_logo_black_squarish_20x16);
			
			String price = "";
			String priceUSD = track.getPriceUSD();
			String priceEUR = track.getPriceEUR();
			String priceGBP = track.getPriceGBP();
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": setupTrackInfo(): " + "priceUSD = " + priceUSD + ", priceEUR = " + priceEUR + ", priceGBP = " + priceGBP);
			}
			
			if (priceUSD != null) {
				price += priceUSD; 
			}
			if (priceEUR != null) {
				if (priceUSD != null) {
					price += FIELD_SEPARATOR;
				}
				price += priceEUR;
			}
			if (priceGBP != null) {
				if (priceUSD != null || priceEUR != null) {
					price += FIELD_SEPARATOR;
				}
				price += priceGBP;
			}
			
			if ("".equals(price)) {
				priceView.setVisibility(View.GONE);
				smallPriceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setText( price );
				priceView.setVisibility(View.VISIBLE);
				smallPriceView.setVisibility(View.GONE);
			}
		} else if (shopLogoResourceId == 2){
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): it's a juno release, so show price" );
			}
			
			shopLogoView.setImageResource(R.drawable.juno_logo_20x16);

			String price = "";
			
			String format1Price;
			
			format1Price = track.getPriceUSD();
			if (format1Price != null) {
				price += format1Price;
			}
			format1Price = track.getPriceEUR();
			if (format1Price != null) {
				if ("".equals(price)) {
					price += format1Price;
				} else {
					price += FIELD_SEPARATOR + format1Price;
				}
			}
			format1Price = track.getPriceGBP();
			if (format1Price != null) {
				if ("".equals(price)) {
					price += format1Price;
				} else {
					price += FIELD_SEPARATOR + format1Price;
				}
			}

			if ("".equals(price)) {
				priceView.setVisibility(View.GONE);
				smallPriceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setText( price );
				priceView.setVisibility(View.VISIBLE);
				smallPriceView.setVisibility(View.GONE);
			}
		} else { // it's not a Beatport or Juno release, so don't show a price
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): it's not a beatPort release, so don't price" );
			}
			
			shopLogoView.setImageResource(R.drawable.dancetunes_logo_black_noborders_transp_20x16);
			priceView.setVisibility(View.GONE);
			smallPriceView.setVisibility(View.VISIBLE);
		}
		
		// Check if this track exists as a favorite:
		try {
			favoriteData = ((NDTApplication) appRef).getDbHelper().getFavorite( track.getTuneId(), track.getLogoResourceId(), track.getReleaseId() );
		} catch (SQLException ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): Error retrieving favorite! Trying to continue anyway... Exception = ", ex);
			}
		}
		
		if (favoriteData != null) {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): This track is already stored as favorite" );
			}
		} else {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): This track not stored yet as favorite, construct dummy." );
			}
			
			if (genreMixed != null) {
				track.setGenreName( genreMixed.getName() );
			}
			
			if (track.getReleaseTitle() == null) {
				if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): setting release title" );
				}
				track.setReleaseTitle( currentRelease.getTitle() );
			}
			
			favoriteData = new FavoriteData(-1, track, -1);
		}
		
		// Update "viewed" status:
		TrackAccessStatus status = track.getTrackAccessStatus();
		status.setReadStatus(1);
		status.setSavedTimestampMsec( System.currentTimeMillis() );
		dbHelper.createUpdateTrackAccessStatus(track);
		
		viewed = (ImageView) container.findViewById(R.id.viewed);
		viewedNoInFavorites = (ImageView) container.findViewById(R.id.noInFavoritesViewed);
		listened = (ImageView) container.findViewById(R.id.listenedTo);
		inFavorites = (ImageView) container.findViewById(R.id.inFavorites);
		
		// Here, we check if a favorite corresponding to this track exists in the database.
		// If it exists, then we show a different "viewed"- icon than if no favorite exists.
		FavoriteData fav = dbHelper.getFavorite(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId() );
		if (status.getReadStatus() == 1) {
		}
		if (fav != null) {
			inFavorites.setVisibility(View.VISIBLE);;
			viewed.setVisibility(View.VISIBLE);
			viewedNoInFavorites.setVisibility(View.GONE);;
		} else {
			inFavorites.setVisibility(View.GONE);;
			viewedNoInFavorites.setVisibility(View.VISIBLE);
			viewed.setVisibility(View.GONE);;
		}
		if (status.getListenedStatus() == 1) {
			listened.setVisibility(View.VISIBLE);
		}
		

		// Update "viewed" status:
		ReleaseAccessStatus statusRelease = currentRelease.getReleaseAccessStatus();
		statusRelease.setReadStatus(1);
		statusRelease.setSavedTimestampMsec( System.currentTimeMillis() );
		dbHelper.createUpdateReleaseAccessStatus( currentRelease );

		// Show layout with gestures and track info:
		View trackDetailsLayoutContent = getView().findViewById(R.id.gestures);
		View trackDetailsNoTrackYet = getView().findViewById(R.id.noTrackSelectedYet);
		
		trackDetailsLayoutContent.setVisibility(View.VISIBLE);
		trackDetailsNoTrackYet.setVisibility(View.GONE);
	}

}
