/*
 * Reads the search field when the button is pressed and starts SearchActivity. The term goes in
 * the "tag_search" extra only when it has non-blank text, so a blank search reaches the next
 * screen with no term at all.
 */
package com.jalvomex.statuscreatorandownloader.india.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvomex.statuscreatorandownloader.R;

/** The launcher: searches videos for the typed term, or lists the latest ones when it is empty. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EditText searchField = findViewById(R.id.search_field);
        findViewById(R.id.search_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchActivity.class);
            String term = searchField.getText().toString();
            // Blank or all-space input leaves the extra out rather than sending an empty term.
            // Text that is present is sent untrimmed, so "  cats " keeps its spaces.
            if (!term.trim().isEmpty()) {
                intent.putExtra("tag_search", term);
            }
            startActivity(intent);
        });
    }
}
