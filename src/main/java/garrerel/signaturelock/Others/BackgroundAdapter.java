/*
 * Adapter for the theme grid. Each cell is an ImageView showing the drawable that ThemeManager
 * maps from the theme's id, and a black background serves as the frame for the selected theme.
 */
package garrerel.signaturelock.Others;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import garrerel.signaturelock.R;

/**
 * The theme grid: each cell shows a theme's background, and the selected one has a black frame.
 */
public class BackgroundAdapter extends BaseAdapter {
    private final Context context;
    private final List<MyTheme> themes;

    public BackgroundAdapter(Context context, List<MyTheme> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so both the image and the background are set on every call;
        // otherwise a reused cell would keep an old frame. The root of item_theme must be an
        // ImageView.
        ImageView cell = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
        MyTheme theme = themes.get(position);
        cell.setImageResource(ThemeManager.getThemeResId(theme.getThemeId()));
        cell.setBackgroundColor(theme.isSelected() ? Color.BLACK : Color.TRANSPARENT);
        return cell;
    }
}
