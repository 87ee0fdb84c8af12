package info.selvatia.android.kaomoji;

/**
 * The usage guide, a web page shown like help.
 */
public class GuideActivity extends HelpActivity {
	@Override
	protected String getDefaultUrl() {
		return "https://app.example/helps/guide";
	}
}
