/*
 * Shows the list of cinemas: onCreateView inflates the list and its adapter, a loader keyed by
 * CinemaAdapterItemListLoader.CINEMAS_LOADER fetches the items, and onLoadFinished either hands
 * them to the adapter or, on a null result, shows the connection alert. A tap on a row opens
 * CinemaActivity for that row's cinema. The loader is restarted from both onCreateView and
 * onActivityCreated, and onActivityCreated also reports a "view" event for the screen to Tealium.
 */
package ch.salt.cineday.cinemas;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;

import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CinemasFragment extends Fragment {


    ListView listView;
    RelativeLayout layout;
    CinemasAdapter cinemasAdapter;

    /**
     * One callbacks object serves every restart; LoaderManager delivers results on the main thread
     * and they are written into cinemasAdapter, which onCreateView must already have created.
     */
    private LoaderManager.LoaderCallbacks<List<CinemaAdapterItem>> cinemasCallbacks = new LoaderManager.LoaderCallbacks<List<CinemaAdapterItem>>() {

        @Override
        public Loader<List<CinemaAdapterItem>> onCreateLoader(int id, Bundle args) {
            return new CinemaAdapterItemListLoader(getActivity(), CinemaAdapterItemListLoader.CINEMAS_LOADER);
        }

        @Override
        public void onLoadFinished(Loader<List<CinemaAdapterItem>> loader,
                                   List<CinemaAdapterItem> cinemas) {

            // On a null list the adapter is left untouched, so it keeps whatever rows it showed
            // before.
            if (cinemas == null) {
                MainActivity.getInstance().showConnectionAlert(getActivity());
            } else {
                cinemasAdapter.setData(cinemas);
            }
        }

        // Nothing is cleared on reset, so the adapter still holds its last list.
        @Override
        public void onLoaderReset(Loader<List<CinemaAdapterItem>> loader) {

        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restartLoader();

        Map<String,String> data = new HashMap<String, String>(1);
        data.put("screenname", "Cinema List");
        Tealium.track(this, data, "view");

    }

    private void restartLoader() {
        // restartLoader drops any existing loader with this id and its data, so every call starts a
        // fresh load rather than reusing a cached result.
        getLoaderManager().restartLoader(CinemaAdapterItemListLoader.CINEMAS_LOADER, null, cinemasCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        restartLoader();

        // The view is inflated without attaching, because the fragment framework adds the returned
        // view to the container; the view with id layout is what the fragment returns.
        layout = (RelativeLayout) (inflater.inflate(R.layout.fragment_cinemas,
                container, false)).findViewById(R.id.layout);

        listView = (ListView) layout.findViewById(R.id.listview);
        cinemasAdapter = new CinemasAdapter(getActivity());
        listView.setAdapter(cinemasAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), CinemaActivity.class);
                // The clicked position indexes the adapter directly, and only the cinema id is
                // passed on to CinemaActivity.
                intent.putExtra(CinemaActivity.CINEMA_ID_KEY, cinemasAdapter
                        .getItem(position).getCinema().getId());
                startActivity(intent);
            }

        });


        return layout;
    }



}
