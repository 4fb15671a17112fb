/*
 * Adapts a Realm result set of GroupInfoRealm records for a Spinner, showing each record's group
 * name in both the closed spinner and its dropdown list. The count, items and row text all come
 * from the held results field, and each view method reuses a recycled row when one is passed in,
 * otherwise inflating its own layout.
 */
package quaritia.mnf.quranvoice.lecturers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.realm.RealmResults;

import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.GroupInfoRealm;

public class FavSpinAdapter extends ArrayAdapter<GroupInfoRealm> {
    private Context context;
    private RealmResults<GroupInfoRealm> values;

    public FavSpinAdapter(Context context, int textViewResourceId,
                      RealmResults<GroupInfoRealm> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * The size is read live from the Realm results, so it tracks changes to those results.
     */
    public int getCount(){
        return values.size();
    }

    public GroupInfoRealm getItem(int position){
        return values.get(position);
    }

    /**
     * The position doubles as the id, so ids are only stable while the order of results stays the
     * same.
     */
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate only when there is no recycled row, otherwise the existing row is relabelled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        TextView label = (TextView) convertView.findViewById(R.id.text1);
        label.setText(values.get(position).getGroupName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        }

        TextView label = (TextView) convertView.findViewById(R.id.text1);
        // The dropdown rows use their own layout, but they must still contain a TextView with id
        // text1, just like the closed view.
        label.setText(values.get(position).getGroupName());
        return convertView;
    }
}
