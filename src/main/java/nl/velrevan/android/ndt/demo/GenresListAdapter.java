/*
 * Renders each GenreMixed as a single text row: the genre name, then a half-size parenthesised
 * list of the shops that carry it. Each newly inflated row gets a GenreViewCache in its tag, so a
 * recycled row skips the child lookups. getView checks each shop id against -1 to decide which
 * shop names to include.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;

public class GenresListAdapter extends ArrayAdapter<GenreMixed> {

    private Activity activityRef = null;
    private ListView listView = null;

    public GenresListAdapter(Activity context, List<GenreMixed> genres, ListView listView) {
        super(context, 0, genres);
        this.activityRef = context;
        this.listView = listView;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so the list may hand any recycled row to any position,
        // and each row is built from the same layout.
        return 1;
    }

    @SuppressWarnings("boxing")
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", GenresListAdapter.class.getSimpleName() + ": " + "getView(): entering for position = " + position);
        }

        Activity activity = (Activity) getContext();
        View rowView = row;
        GenreViewCache viewCache;

        // A null row means nothing can be recycled, so a new row is inflated and a cache is
        // attached to it.
        if (rowView == null) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", GenresListAdapter.class.getSimpleName() + ": " + "getView(): inflate new row");
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflating with a null parent means the layout is not attached to the list here; the
            // list adds the returned view itself.
            rowView = inflater.inflate(R.layout.genre_row, null);
            viewCache = new GenreViewCache(rowView);
            rowView.setTag(viewCache);
        } else {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", GenresListAdapter.class.getSimpleName() + ": " + "getView(): get view from cache");
            }
            // The tag cast relies on every row returned here having been inflated by this method,
            // which always sets a GenreViewCache tag.
            viewCache = (GenreViewCache) rowView.getTag();
        }

        GenreMixed genre = getItem(position);
        TextView genreView = viewCache.getGenreView();

        SpannableStringBuilder genreWithStoreCharSequence = new SpannableStringBuilder();
        
        String genreText = genre.getName();
        long beatPortShopId = genre.getBeatPortId();
        long junoShopId = genre.getJunoId();
        long danceTunesShopId = genre.getDanceTunesId();
        // -1 means the genre is not available in that shop
        String storesText = "(";
        if(beatPortShopId!=-1){
            storesText += "Beatport";
        }
        if(junoShopId!=-1){
            // A separator is written only when an earlier shop name is already in the string, so
            // the list never starts with a comma.
            if(beatPortShopId!=-1){
                storesText += ", ";
            }
            storesText += "Juno";
        }
        if(danceTunesShopId!=-1){
            if(beatPortShopId!=-1||junoShopId!=-1){
                storesText += ", ";
            }
            storesText += "Dance-Tunes";
        }
        storesText += ")";
        
        
        SpannableString storesTextSmallerFont = new SpannableString(storesText);
        // The 0.5 span covers the whole stores string, so only that part is drawn at half size.
        storesTextSmallerFont.setSpan(new RelativeSizeSpan(0.5f), 0, storesTextSmallerFont.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // The genre name is appended as plain text before the spanned part, so it keeps the view's
        // normal text size.
        genreWithStoreCharSequence.append(genreText);
        genreWithStoreCharSequence.append(" ");
        genreWithStoreCharSequence.append(storesTextSmallerFont);
        
        genreView.setText(genreWithStoreCharSequence);
        
        return rowView;
    }
}
