/*
 * Shows a themed contact screen in the app font, with buttons that open social pages and compose
 * an email. Each handler first tries an installed app and falls back to a web link or a chooser
 * when that app is missing or cannot start. The handlers read activity, which is set in onAttach
 * and again in onCreateView, to reach the package manager and the app name.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;

public class Tab3Fragment extends Fragment {
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		Context contextThemeWrapper = new ContextThemeWrapper(activity,R.style.AppTheme);
		//  clone the inflater using the ContextThemeWrapper
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		// Inflating through the themed inflater lets the contact layout's views pick up AppTheme.
		View v = localInflater.inflate(R.layout.fragment_tab4, container, false);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/geezapro.ttf");
		((TextView)v.findViewById(R.id.tv1)).setTypeface(tf);
		((TextView)v.findViewById(R.id.tv2)).setTypeface(tf);
		Button BtnSend=(Button) v.findViewById(R.id.BtnSend);
		BtnSend.setTypeface(tf);
		
		ImageButton IBFacebook=(ImageButton) v.findViewById(R.id.IBFacebook);
		IBFacebook.setOnClickListener(new View.OnClickListener() {
			

            public void onClick(View v) {

                String facebookUrl = "https://www.facebook.com/samplepage";

                try {

                    // getPackageInfo throws NameNotFoundException when the Facebook app is not
                    // installed, and that case opens the web page instead. With the app present,
                    // its versionCode chooses between the facewebmodal link to the page and a
                    // profile link.
                    int versionCode = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

                    if (versionCode >= 3002850) {
                        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("fb://profile/000000000000000")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(facebookUrl)));
                }
            }
        });
		
		
		ImageButton IBYoutube=(ImageButton) v.findViewById(R.id.IBYoutube);
		IBYoutube.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	String IBYoutubeUrl = "https://www.youtube.com/channel/YOUR_CHANNEL_ID";
            	// A failed start falls back to a chooser, which opens even when no app handles the link.
            	try{
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.setData(Uri.parse(IBYoutubeUrl));
	                startActivity(intent);
            }catch(Exception e){
            	startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,Uri.parse(IBYoutubeUrl)), "اختيار المتصفح"));
            }}});
		
		ImageButton IBTwitter=(ImageButton) v.findViewById(R.id.IBTwitter);
		IBTwitter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	Intent intent;
				try {
					// The package lookup serves only as an installed-app check: any exception,
					// including NameNotFoundException, switches to the web profile link.
					activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=samplepage" ));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse( "https://twitter.com/samplepage" ));
				}
				// Whichever of the two intents was chosen is started here, outside the try block.
				startActivity(intent);
            }});
		
		
		
		BtnSend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The recipients, subject and body go in as extras. The body leaves blank lines
                // for the user's message and ends with the app name from resources.
                String[] TO = {"help@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // Targets the Gmail compose activity directly. When it is missing, startActivity
                // throws and the chooser below offers the other mail apps instead.
                emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("message/rfc822");

                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "استفسار او طلب");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "اكتب رسالتك هنا\n\n\n\n\n"+activity.getString(R.string.app_name));

                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
						// Clearing the component drops the Gmail target, so the chooser can list
						// every app that handles the intent.
						emailIntent.setComponent(null);
						startActivity(Intent.createChooser(emailIntent,
								"ارسال رسالة"));
				}
            }

        });
		
		
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// onAttach receives a Context, and activity is set only when that context is an Activity.
		if (activity instanceof Activity){
			this.activity=(Activity) activity;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	    try {
	        // Clears mChildFragmentManager by reflection, as Tab33Fragment does; reflection errors
	        // are swallowed.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	    } catch (IllegalAccessException e) {
	    }
	}

}
