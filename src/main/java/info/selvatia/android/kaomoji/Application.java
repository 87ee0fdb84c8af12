package info.selvatia.android.kaomoji;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The manifest's application. Holds the analytics tracker that screens send their events to.
 */
public class Application extends android.app.Application {
	public Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
	}
}
