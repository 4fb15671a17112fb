/*
 * Contact screen fragment that inflates a layout of buttons and wires each one to an intent
 * opening a web page, a social app profile or a prefilled mail draft. onAttach and onCreateView
 * both store the host activity, which the click handlers use for PackageManager lookups. onResume
 * reports a screen view to the analytics tracker and sets the title from the host's title array at
 * index 10. Where a handler checks for an installed app, a failed package lookup sends it to the
 * web URL instead.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ContactusFragment extends Fragment {

    /**
     * Host activity, set in onAttach and again in onCreateView; click handlers need it for
     * PackageManager queries and string lookups.
     */
    private Activity activity;

    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        // The screen view is reported only when a tracker is returned; otherwise the hit is
        // skipped and only the title is set.
        if (mTracker != null) {
            mTracker.setScreenName(getString(R.string.app_package) + ".MainActivity." + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Only a MainActivity host has titleArray, so other hosts keep their current title; index
        // 10 must exist in that array.
        if (activity != null && activity instanceof MainActivity) {
            activity.setTitle(((MainActivity)activity).titleArray[10]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        // The session timeout is given in seconds, so 300 means five minutes.
        mTracker.setSessionTimeout(300);
        mTracker.enableAutoActivityTracking(true);
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableExceptionReporting(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflatr
            , ViewGroup containerViewGroup,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Cloning the inflater with a ContextThemeWrapper makes the layout inflate under AppTheme
        // whatever theme the host uses.
        LayoutInflater localInflater = inflatr.cloneInContext(new ContextThemeWrapper(activity , R.style.AppTheme));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = localInflater.inflate(R.layout.fragment_contactus, containerViewGroup, false);


        // BtnAuthor is bound to R.id.BtnPolicy.
        Button BtnSend = (Button) view.findViewById(R.id.BtnSend);
        ImageButton IBFacebook = (ImageButton) view.findViewById(R.id.IBFacebook);
        ImageButton IBTwitter = (ImageButton) view.findViewById(R.id.IBTwitter);
        ImageButton IBYoutube = (ImageButton) view.findViewById(R.id.IBYoutube);
        ImageButton IBWebsite = (ImageButton) view.findViewById(R.id.IBWebsite);
        Button BtnAuthor = (Button) view.findViewById(R.id.BtnPolicy);


        IBFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                try {
                    // getPackageInfo throws NameNotFoundException when the app is not installed,
                    // which sends the click to the web page in the catch block.
                    int version = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

                    // Installed versions at or above this versionCode get the facewebmodal link
                    // that wraps the web URL; lower versions get the profile-id link.
                    if (version >= 3002850 ) { //newer versions of fb app
                        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage");
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else { //older versions of fb app
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
                }




            }
        });
        IBYoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A failed start falls back to a chooser for the same URL, as the authors
                    // button does; the chooser opens even when no app handles the link.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                    startActivity(intent);
                } catch (Exception  e) {

                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")), "اختيار المتصفح"));

                }

            }
        });


        IBTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // The lookup only tests whether the app is installed and its result is
                    // discarded; any exception selects the web URL instead.
                    activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=examplepage"));
                    // The new-task flag is added only on the app-link path, not on the web
                    // fallback.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplepage"));

                }
                // intent is never null here, because either the try block or the catch block
                // assigns it.
                startActivity(intent);




            }
        });

        BtnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The trailing comma adds no element, so the array holds exactly one recipient.
                final String[] recipients = new String[]{"help@site.example",};

                final String subject = getString(R.string.suggsiton);
                final Intent mail = new Intent(android.content.Intent.ACTION_SEND);
                mail.setData(Uri.parse("mailto:"));
                // setType clears the data URI set just above, so the intent carries only the
                // message/rfc822 type when it is resolved.
                mail.setType("message/rfc822");
                mail.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                mail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

                // only the Gmail app is used to send the message
                String className=null;
                // The loop assigns className from each match in the mail package and stops at the
                // first non-empty name; matches from other packages are ignored.
                final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(mail, 0);
                for (final ResolveInfo info : matches)
                {
                    if (info.activityInfo.packageName.equals("com.google.android.gm"))
                    {
                        className = info.activityInfo.name;
                        if (className != null && !className.isEmpty()) {
                            break;
                        }
                    }
                }

                // When no activity in that package accepts the intent, the click does nothing and
                // no chooser is shown.
                if(className==null) return;


                // Setting the class name makes the intent explicit, so startActivity goes straight
                // to that activity instead of resolving.
                mail.setClassName("com.google.android.gm", className);
                // The body is a fixed prompt, five line breaks and the app name, leaving room for
                // the user to type above the signature.
                mail.putExtra(Intent.EXTRA_TEXT, "اكتب رسالتك هنا"
                        +  "\n\n\n\n\n" +
                        activity.getString(R.string.app_name));

                try {
                    startActivity(mail);
                } catch (ActivityNotFoundException ex) {

                    // If the explicit activity cannot be started, a chooser over the same intent
                    // lets the user pick another handler.
                    startActivity(Intent.createChooser(mail, getString(R.string.sendmsg)));
                }


            }
        });

        IBWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site.example"));
                startActivity(intent);

            }
        });

        BtnAuthor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent =new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.site.example/authors/"));

                try{
                    startActivity(myIntent);}catch (ActivityNotFoundException e){
                    // The chooser is titled with a fixed label rather than a string resource.
                    startActivity(Intent.createChooser(myIntent,"اختيار المتصفح"));


                }

            }
        });


        return view;

    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; any other context leaves the field unchanged until
        // onCreateView sets it from getActivity().
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }







}
