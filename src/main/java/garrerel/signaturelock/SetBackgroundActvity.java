/*
 * Shows a grid of ten background themes and saves the tapped theme's id to default preferences
 * under myTheme. The lock and gesture screens read that key to pick their backgrounds. The saved
 * id is marked selected when the list is built; with nothing saved, the default -1 marks none.
 */
package garrerel.signaturelock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import garrerel.signaturelock.Others.BackgroundAdapter;
import garrerel.signaturelock.Others.MyTheme;

public class SetBackgroundActvity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    GridView gridView;
    BackgroundAdapter adp;
    public static final String KeySelectedTheme = "myTheme";
    private final int ThemeCount = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_background_actvity);
        gridView = (GridView) findViewById(R.id.gridView);

        List<MyTheme> themeList = new ArrayList<>();
        int id = getSelectedThemeId();
        // Theme ids run from 1 to ThemeCount inclusive, so each grid position maps to its id plus
        // one: position 0 holds theme 1.
        for (int i = 1; i <=ThemeCount; i++) {
            if (id == i) {
                themeList.add(new MyTheme(i, true));
            }else {
                themeList.add(new MyTheme(i, false));
            }
        }
        adp = new BackgroundAdapter(this, themeList);
        gridView.setAdapter(adp);
        gridView.setOnItemClickListener(this);
    }

    public int getSelectedThemeId(){
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(KeySelectedTheme, -1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyTheme theme = (MyTheme) adp.getItem(position);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(KeySelectedTheme, theme.getThemeId());
        editor.apply();
        for (int i = 0; i < adp.getCount(); i++) {
            MyTheme t = (MyTheme) adp.getItem(i);
            t.setIsSelected(false);
        }
        theme = (MyTheme) adp.getItem(position);
        theme.setIsSelected(true);
        adp.notifyDataSetChanged();
    }
}
