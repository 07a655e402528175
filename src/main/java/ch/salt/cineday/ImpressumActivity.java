/*
 * Shows the Impressum screen by reusing LegalActivity's setup and handing it an ImpressumFragment
 * to place.
 */
package ch.salt.cineday;

import android.app.Fragment;

/**
 * Activity to show the Impressum
 */
public class ImpressumActivity extends LegalActivity {

    @Override
    protected Fragment newFragment() {
        return new ImpressumFragment();
    }
}
