/*
 * A spinner adapter with two fixed rows, Public and Private, each with an icon. The closed spinner
 * and its drop-down list both build their rows through createRow. A position is used directly as
 * an index into the parallel LABELS and ICONS arrays, so only 0 and 1 are valid.
 */
package com.oblavex.app.addeditkloojj;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavex.app.R;

public class VisibilitySpinnerAdapter extends ArrayAdapter<String> {

  /**
   * The two arrays are indexed together: index 1 is Private with the lock icon, which is what
   * getPrivatePosition returns.
   */
  private static final String[] LABELS = new String[]{"Public", "Private"};
  private static final int[] ICONS = new int[] {R.drawable.ic_globe_10dp, R.drawable.ic_lock_10dp};
  private Context context;

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return createRow(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return createRow(position, convertView, parent);
  }

  public VisibilitySpinnerAdapter(Context context) {
    super(context, R.layout.spinner_row_view_normal, R.id.drop_down_tv, LABELS);
    this.context = context;
  }

  public int getPrivatePosition() {
    return 1;
  }

  public View createRow(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call, and convertView is never reused.
    View view = inflater.inflate(R.layout.spinner_row_view_normal, parent, false);

    TextView textview = (TextView) view.findViewById(R.id.drop_down_tv);
    textview.setText(LABELS[position]);

    ImageView imgview = (ImageView) view.findViewById(R.id.drop_down_icon);
    imgview.setImageDrawable(ContextCompat.getDrawable(context, ICONS[position]));

    return view;
  }

  public boolean isPublic(int position) {
    // The check compares against the label text, so renaming "Public" in LABELS changes the
    // result. A position outside 0 and 1 throws ArrayIndexOutOfBoundsException.
    return "Public".equals(LABELS[position]);
  }
}
