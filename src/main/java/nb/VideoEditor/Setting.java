package nb.VideoEditor;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * The language Mager keeps: the choices, the stored one marked; a pick is stored and applied as
 * the app's locale.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.language);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String[] languages = getResources().getStringArray(R.array.languages);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languages));
        list.setItemChecked(Arrays.asList(languages).indexOf(new Mager(this).getLanguage()), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            new Mager(this).setLanguage(languages[position]);
            applyLanguage(this);
        });
        setContentView(list);
    }

    /** Sets the stored language as the app's locale; called when it is chosen and when the app starts. */
    public static void applyLanguage(Context context) {
        Resources res = context.getApplicationContext().getResources();
        int index = Arrays.asList(res.getStringArray(R.array.languages)).indexOf(new Mager(context).getLanguage());
        Locale locale = new Locale(res.getStringArray(R.array.language_codes)[Math.max(index, 0)]);
        Locale.setDefault(locale);
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
