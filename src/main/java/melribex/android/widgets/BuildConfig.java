package melribex.android.widgets;

public final class BuildConfig
{
	
}
