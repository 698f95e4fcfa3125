package pl.mp.library.appbase.custom;

import android.content.Context;

import androidx.core.app.JobIntentService;

import pl.mp.library.appbase.LocaleManager;

/**
 * Runs the base context through LocaleManager.setLocaleContext so service resources follow that locale.
 */
public abstract class BaseService extends JobIntentService {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.INSTANCE.setLocaleContext(base));
    }
}
