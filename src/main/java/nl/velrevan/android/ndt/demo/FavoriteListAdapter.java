package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;

/**
 * Contains row view information for track list in the favorites activity.
 */
public class FavoriteListAdapter extends ArrayAdapter<FavoriteData>
{
	/**
	 * Reference to calling activity.
	 */
	private Activity activityRef = null;
	
	
	/**
	 * ListView view this item list adaptor is attached to.
	 */
	@SuppressWarnings("unused")
	private ListView listView;
	
	
	/**
	 * Our dance tunes session id to access thumbnails.
	 */
	private String danceTunesSessionId = null;

	
	/**
	 * Constructor for item list controller.
	 * 
	 * @param activity      Activity using this controller.
	 * @param favoritesList POJO data to display on each row of the favorite list.
	 * @param listView      The list view of the parent activity.
	 * @param danceTunesSessionId The session Id to access the Dance Tunes thumbnail, in case the logo
	 *                    resource id points to it.
	 */
	public FavoriteListAdapter(Activity activity,
			List<FavoriteData> favoritesList,
			ListView listView,
			String danceTunesSessionId)
	{
		// Resource id 0 is never used for inflating because getView() inflates its own layout.
		// ArrayAdapter keeps favoritesList as its backing list, so clear() and other changes act
		// on the caller's list.
		super(activity, 0, favoritesList);
		
		// Remember calling activity.
		this.activityRef = activity;
		
		// Remember list view.
		this.listView = listView;
		
		// Remember Dance Tunes session id for image access.
		this.danceTunesSessionId = danceTunesSessionId;
		
	} // FavoriteListAdapter()
	
	
	/**
	 * Provides a view for an AdapterView to display the data at a specific
	 * position in the data set.
	 * 
	 * @param position    The position of the item within the adapter's data set
	 *                    of the item whose view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should
	 *                    check that this view is non-null and of an appropriate
	 *                    type before using.
	 * @param parent      The parent that this view will eventually be attached to.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Log method entry.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
		{
			Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "getView(): entering for position = " + position);
		}
		
		// Our return view.
		View view = convertView;
		
		// A view holder for our favorite data object.
		TrackViewCache viewCache = null;
		
		// Get activity reference conveniently, via getContext().
		Activity activity = (Activity) getContext();
		
		// Every row view created here carries a TrackViewCache tag; the reuse branch below depends
		// on it.
		if (view == null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			{
				Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "getView(): inflate new row");
			}
			
			// Inflating with a null parent means the layout parameters of the row's root element
			// in XML are not applied.
			LayoutInflater inflater = activity.getLayoutInflater();
			
			// Inflate the track row layout.
			view = inflater.inflate(R.layout.track_row, null);
			
			// Create a cache for quicker re-use of this view, using a view holder...
			viewCache = new TrackViewCache(view);
			
			view.setTag(viewCache);
		}
		else
		{
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			{
				Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "getView(): get view from cache");
			}
			
			// The cast relies on the tag set when the row was inflated; a recycled view without
			// that tag would fail here.
			viewCache = (TrackViewCache) view.getTag();
		}
		
		// Any exception while binding is logged and the view is still returned, possibly with
		// fields left from the track this recycled row showed before.
		try
		{
			// Get the corresponding data object (a track object).
			Track track = getItem(position).getTrack();
			
			// Supply all views with fresh, updated from a possibly new
			// track, if this convertView was previously used with
			// another data object.
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			{
				Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "Thumbnail URL = " + track.getThumbUrl());
			}
			
			// Get thumbnail based on thumbnail type.
			String thumbUrlString = null;
			ImageView image = viewCache.getThumbView();
			
			int logoResourceId = track.getLogoResourceId();
			
			// The logo resource id picks the thumbnail source here and also the shop logo and
			// price handling below.
			switch(logoResourceId)
			{
				case NDTApplication.SHOP_ID_BEATPORT:
					thumbUrlString = track.getThumbUrl();
				    break;
				    
				case NDTApplication.SHOP_ID_DANCETUNES:
					// Build the Dance Tunes API request for the thumbnail image.
					if (track.getTuneId() != -1)
					{
						// A tune id of -1 leaves thumbUrlString null. Session "abc" and tune id 42
						// give a request ending in
						// "<session>abc</session><type>TU</type><id>42</id>".
						thumbUrlString = "http://main.dance-tunes.com/idt/pk_user_api.request?" +
			 	 				         "p_message=<cmd>get_picture</cmd>" +
			 	 				         "<session>" + danceTunesSessionId + "</session>" +
			 	 				    	 "<type>TU</type>" +
			 	 				    	 "<id>" + track.getTuneId() + "</id>";
					}
					break;
					
				case NDTApplication.SHOP_ID_JUNO:
				// Juno shares the default branch; the error is logged only for ids other than
				// Juno, and both use the track's own thumbnail URL.
				default:
						
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED &&
						logoResourceId != NDTApplication.SHOP_ID_JUNO)
					{
						Log.e("NDTDemo",
								FavoriteListAdapter.class.getSimpleName() + ": " +
								"UNKNOWN shop logo resource id: " +
								logoResourceId);
					}
					
					thumbUrlString = track.getThumbUrl();
				    break;	
			}
			
			// Reset to the placeholder on every bind so a recycled row never keeps the previous
			// track's image; the tag carries the URL to load, null when none was built.
			image.setImageResource(R.drawable.no_thumb_yet_color_50x50);
			
			// Remember thumbnail URL in tag.
			image.setTag(thumbUrlString);
			
			// Artist(s).
			TextView artists = viewCache.getArtistView();
			String artistTextString = track.getArtistName();
			// A null artist name throws here and ends binding through the catch below.
			SpannableString ssArtists = new SpannableString (artistTextString);
			
			ssArtists.setSpan(new StyleSpan(Typeface.BOLD),
					0, artistTextString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			artists.setText(ssArtists);
			
			// Title.
			TextView title  = viewCache.getTitleView();
			title.setText(track.getTitle());
			
			// Release title.
			TextView releaseTitle   = viewCache.getReleaseTitleView();
			// A null release title shows as "Release: null" through string concatenation; the same
			// holds for date and label below.
			String releaseTitleText = "Release: " + track.getReleaseTitle();
			releaseTitle.setText(releaseTitleText);
			
			// Date of release.
			TextView datePublished  = viewCache.getReleasedView();
			String datePublishedText= "Released: " + track.getReleaseDate();
			datePublished.setText(datePublishedText);
			
			// Label name.
			TextView labelName = viewCache.getLabelView();
			String labelNameText = "Label: " + track.getLabelName();
			labelName.setText(labelNameText);
			
			// Duration.
			TextView duration = viewCache.getVersionView();
			// Duration and version share one view: "5:40" and "Original Mix" give "5:40 Original
			// Mix".
			String durationText = track.getDuration() + " " + track.getVersion();
			duration.setText(durationText);
			
			
			// Release Logo.
			// Get shop logo type.
			ImageView shopLogo = viewCache.getShopLogoView();
			
			// Track price in USD + EUR + GBP, for whichever prices are present.
			TextView priceUsdEurGbp = viewCache.getPriceView();
			TextView priceUsdEurGbpSmall = viewCache.getSmallPriceView();
			
			// Beat Port.
			if (logoResourceId == NDTApplication.SHOP_ID_BEATPORT)
			{
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "it's a beatPort release, so show price");
				}
				
				// This is a Beat Port track, so use that logo.
				shopLogo.setImageResource(R.drawable.beatport_logo_black_squarish_20x16);
				
				// Prepare price string; empty means no price present.
				String priceText = "";
				String priceUSD = track.getPriceUSD();
				String priceEUR = track.getPriceEUR();
				String priceGBP = track.getPriceGBP();
				
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "priceUSD = " + priceUSD + ", priceEUR = " + priceEUR + ", priceGBP = " + priceGBP);
				}
				
				// Non-null prices are joined by single spaces in USD, EUR, GBP order: USD null,
				// EUR "1.49", GBP "1.29" give "1.49 1.29". An empty non-null USD still adds a
				// separator, so USD "" and EUR "1.49" give " 1.49".
				if (priceUSD != null)
				{
					priceText += priceUSD;
				}
				
				if (priceEUR != null)
				{
					if (priceUSD != null)
					{
						priceText += " ";
					}
					priceText += priceEUR;
				}
				
				if (priceGBP != null)
				{
					if ((priceUSD != null) || (priceEUR != null))
					{
						priceText += " ";
					}
					priceText += priceGBP;
				}
				
				// Both price views are set on every bind because recycled rows keep their previous
				// visibility; no price falls back to the small view.
				if ("".equals(priceText))
				{
					priceUsdEurGbp.setVisibility(View.GONE);
					priceUsdEurGbpSmall.setVisibility(View.VISIBLE);
				}
				else
				{
					priceUsdEurGbp.setText(priceText);
					priceUsdEurGbp.setVisibility(View.VISIBLE);
					priceUsdEurGbpSmall.setVisibility(View.GONE);
				}
			}
			// Juno
			else if (logoResourceId == NDTApplication.SHOP_ID_JUNO)
			{
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "it's a juno release, so show price");
				}
				
				// This is a Juno track, so use that logo.
				shopLogo.setImageResource(R.drawable.juno_logo_20x16);
				
				// Prepare price string; empty means no price present.
				String priceText = "";
				
				// Unlike the Beatport branch, a separator is added only after non-empty text, so
				// USD "" and EUR "1.49" give "1.49".
				String str = track.getPriceUSD();
				if (str != null)
				{
					priceText += str;
				}
				
				str = track.getPriceEUR();
				if (str != null)
				{
					if ("".equals(priceText))
					{
						priceText += str;
					}
					else
					{
						priceText += " " + str;
					}
				}
				
				str = track.getPriceGBP();
				if (str != null)
				{
					if ("".equals(priceText))
					{
						priceText += str;
					}
					else
					{
						priceText += " " + str;
					}
				}
				
				if ("".equals(priceText))
				{
					priceUsdEurGbp.setVisibility(View.GONE);
					priceUsdEurGbpSmall.setVisibility(View.VISIBLE);
				}
				else
				{
					priceUsdEurGbp.setText(priceText);
					priceUsdEurGbp.setVisibility(View.VISIBLE);
					priceUsdEurGbpSmall.setVisibility(View.GONE);
				}
			}
			// Neither Beat Port nor Juno: a Dance Tunes track.
			else
			{	
				// This branch also takes any unknown shop id, not only Dance Tunes.
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "it's not a beatPort release, so don't price");
				}
				
				shopLogo.setImageResource(R.drawable.dancetunes_logo_black_noborders_transp_20x16);
				
				// Always show the small price view for Dance Tunes releases.
				priceUsdEurGbp.setVisibility(View.GONE);
				priceUsdEurGbpSmall.setVisibility(View.VISIBLE);
			}
			
			
			// Track read indicator.
			ImageView tickImage     = viewCache.getViewedView();
			ImageView tickImageNoFav= viewCache.getViewedNoInFavoritesView();
			
			// Track listened indicator.
			ImageView listenImage = viewCache.getListenedView();
			
			// Check if the track's been marked as having been read.
			TrackAccessStatus trackAccessStatus = track.getTrackAccessStatus();
			boolean beenViewed = false;
			// Only STATUS_READ counts as viewed; any other value leaves both ticks hidden. A null
			// access status throws and ends binding via the catch.
			if (trackAccessStatus.getReadStatus() == AccessStatus.STATUS_READ)
			{
				beenViewed = true;
			}
			

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			{
				Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "getView(): beenViewed = " + beenViewed);
			}
			
			// Indicate read status, according to above.
			if (beenViewed)
			{
				// In favorites rows the plain tick stays hidden either way; read state shows only
				// through the second tick view.
				tickImage.setVisibility(View.GONE);
				tickImageNoFav.setVisibility(View.VISIBLE);
			}
			else
			{
				tickImageNoFav.setVisibility(View.GONE);
				tickImage.setVisibility(View.GONE);
			}
			
			// Indicate if listened to or not, according to tracking from datasource.
			if (trackAccessStatus.getListenedStatus() == AccessStatus.STATUS_LISTENED)
			{
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "getView(): listened to");
				}
				listenImage.setVisibility(View.VISIBLE);
			}
			else
			{
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo", FavoriteListAdapter.class.getSimpleName() + ": " + "getView(): NOT listened to");
				}
				listenImage.setVisibility(View.GONE);
			}
			
			releaseTitle.setVisibility(View.VISIBLE);
			datePublished.setVisibility(View.VISIBLE);
			labelName.setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
			// getView() must still hand back a view, so the error is only logged and the row is
			// returned as it stands.
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
			{
				Log.e("NDTDemo",
						FavoriteListAdapter.class.getSimpleName() + ": " +
						"getView(): unexpected exception, unable to fill view, " +
						"returning dummy/empty/old view. Exception = ",
						ex);
			}
		}
		
		return view;
	}
	
	
	/**
	 * Deletes all favorites currently in the internal data structure of the
	 * custom ArrayAdapter of this class.
	 */
	public void deleteAllFavorites()
	{
		// ArrayAdapter.clear() also empties the list passed to the constructor and, with the
		// default notify-on-change setting, refreshes the attached list.
		super.clear();
	}
	

}
