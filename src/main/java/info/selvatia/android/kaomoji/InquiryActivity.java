package info.selvatia.android.kaomoji;

/**
 * The inquiry form, a web page shown like help.
 */
public class InquiryActivity extends HelpActivity {
	@Override
	protected String getDefaultUrl() {
		return "https://app.example/inquiries";
	}
}
