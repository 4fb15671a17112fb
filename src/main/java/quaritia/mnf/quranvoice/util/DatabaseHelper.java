/*
 * A singleton SQLiteOpenHelper for the "QuranIDB" database at schema version 3. It fills a new
 * database by running the raw resource quranvoice line by line, and shows an indeterminate
 * progress dialog on MainActivity.activity while it does so. getInstance returns the single
 * helper, and getMyWritableDatabase hands out one shared connection. That connection is reopened
 * only when it is null or closed. Every open turns on foreign key enforcement. Any upgrade drops
 * sheek_lectures_table and reruns the whole fill.
 */
package quaritia.mnf.quranvoice.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.Player.MessageM;
import quaritia.mnf.quranvoice.R;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context myContext;
    /**
     * Created by the first getInstance call; that call's context is kept, and the contexts passed
     * to later calls are ignored.
     */
    private static DatabaseHelper mInstance;


    ProgressDialog loading;


    //    Database
    private static String databaseName = "QuranIDB";
    /**
     * BuildDatabases stores this in preferences after opening. Raising it makes the next open run
     * onUpgrade.
     */
    public static final int databaseVer = 3;

    private DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVer);

        this.myContext = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    /**
     * A static field, so every caller shares one connection for the life of the process.
     */
    private  static SQLiteDatabase myWritableDb ;


    public SQLiteDatabase getMyWritableDatabase(){
        // Reopens when the cached connection was closed elsewhere, so callers never get a closed
        // handle from here.
        if((myWritableDb == null) || (!myWritableDb.isOpen())){
            myWritableDb  = this.getWritableDatabase();
        }

        return myWritableDb;
    }


//    Methods............................

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        try {


            // onCreate runs on the thread that opened the database, which is a background thread
            // when called from BuildDatabases. The dialog is therefore posted to the UI thread,
            // where it runs before the dismiss that insertFromFile posts later.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the activity is finishing, no dialog is shown and loading keeps its
                    // previous value, possibly null.
                    if(!MainActivity.activity.isFinishing())
                        loading =  ProgressDialog.show(MainActivity.activity, "الرجاء الانتظار..."
                                ,"يقوم البرنامج ببناء قاعدة البيانات لمرة واحدة فقط، قد يتطلب عدة ثواني",true);
                }
            });

            // Fill the database from the raw SQL resource
            insertFromFile(myContext, db, R.raw.quranvoice);
        } catch (IOException | SQLException e) {
            // Errors are shown through the UI thread for the same reason, and the dialog closed;
            // the rethrow rolls the fill back and leaves the version unset, so the next open
            // builds the database again.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!MainActivity.activity.isFinishing() && loading != null && loading.isShowing())
                        loading.dismiss();
                    MessageM.message(myContext, e.toString());
                    e.printStackTrace();
                }
            });
            // Wrapping the IOException in the unchecked SQLException lets it leave onCreate, whose
            // signature declares no checked exceptions.
            throw new SQLException(e.toString(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is not consulted: upgrading from any earlier version drops the table and
        // refills.
        try {
            // Drop tables if exist
            db.execSQL("DROP TABLE IF EXISTS " + "sheek_lectures_table");
            // If onCreate throws here, the drop rolls back with it and the stored version stays at
            // oldVersion.
            onCreate(db);
        } catch (SQLException e) {
            MessageM.message(myContext, e.toString());
            e.printStackTrace();
            throw e;
        }
    }

//    Method to insert db contents from the file
    public void insertFromFile(Context context, SQLiteDatabase db, int resourceId) throws IOException {

        // Open the resource
        InputStream insertsStream = context.getResources().openRawResource(resourceId);
        BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));

        // Iterate through lines (assuming each insert has its own line and theres no other stuff)
        try {
            // Each line is handed whole to execSQL, which runs one statement, so every statement
            // must fit on a single line.
            while (insertReader.ready()) {
                String insertStmt = insertReader.readLine();
                db.execSQL(insertStmt);
            }
        } finally {
            // Closing the reader also closes the resource stream. The finally block does this even
            // when a statement fails.
            insertReader.close();
        }
        // Reached only after every line succeeded. On failure, onCreate's handler dismisses the
        // dialog instead.
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Any exception from dismissing is swallowed, so it cannot undo a fill that
                    // already completed.
                    if(!MainActivity.activity.isFinishing() &&loading!=null && loading.isShowing())
                        loading.dismiss();
                }catch (Exception e)
                {

                }

            }
        });


    }


    //    Global..............
    public static final String sheek_names_table = "sheek_names_table";
}
