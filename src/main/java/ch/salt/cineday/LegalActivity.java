/*
 * Hosts one fragment in the shared content frame. onCreate sets the layout, then puts whatever
 * newFragment returns into content_frame, so a subclass only chooses the fragment.
 */
package ch.salt.cineday;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Activity to show the AGB; ImpressumActivity shows its own fragment the same way.
 */
public class LegalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cinema);
        // replace rather than add, so a fragment restored after recreation is swapped for the new
        // one instead of being stacked under it.
        getFragmentManager().beginTransaction()
            .replace(R.id.content_frame, newFragment())
            .commit();
    }

    /**
     * Hook for subclasses, called once per onCreate, so each creation gets a fresh fragment
     * instance.
     */
    protected Fragment newFragment() {
        return new LegalFragment();
    }
}
