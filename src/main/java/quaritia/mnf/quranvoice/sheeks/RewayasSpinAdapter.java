/*
 * Spinner adapter over a live RealmResults of rewayas. Count, item and id all come straight from
 * those results. The closed spinner shows each title after an Arabic prefix, while the drop-down
 * list shows the bare title. Both views reuse convertView when one is given and inflate their own
 * layout otherwise.
 */
package quaritia.mnf.quranvoice.sheeks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.realm.RealmResults;

import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;

public class RewayasSpinAdapter extends ArrayAdapter<RewaysInfoRealm> {

    private Context context;
    /**
     * Count and lookups read this RealmResults directly rather than the superclass's list.
     */
    private RealmResults<RewaysInfoRealm> values;

    public RewayasSpinAdapter(Context context, int textViewResourceId,
                              RealmResults<RewaysInfoRealm> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public RewaysInfoRealm getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the results
        // keep their order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // attachToRoot is false because the spinner adds the returned view itself.
            convertView = inflater.inflate(
                    R.layout.spinner_item, parent, false);
        }
        // Both layouts need a TextView with id text1, or the cast or setText fails.
        TextView textView = (TextView) convertView.findViewById(R.id.text1);
        textView.setText(" رواية " + values.get(position).getTitle());
        return convertView;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text1);
        textView.setText(values.get(position).getTitle());
        return convertView;
    }
}
