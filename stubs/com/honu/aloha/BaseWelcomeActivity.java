// Stand-in for the welcome-screen library, which the registries here don't serve: shows the pages
// that createPages adds, one at a time in order, with a button to go on; after the last page it
// records that the welcome was seen and closes. Its views are built in code.
package com.honu.aloha;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWelcomeActivity extends Activity {
    private final List<PageDescriptor> pages = new ArrayList<>();
    private int currentPage;

    private LinearLayout root;
    private TextView heading;
    private TextView body;
    private ImageView picture;
    private Button next;

    public abstract void createPages();

    public void addPage(PageDescriptor page) {
        pages.add(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        heading = new TextView(this);
        heading.setTextSize(24);
        heading.setTextColor(0xFFFFFFFF);
        picture = new ImageView(this);
        body = new TextView(this);
        body.setTextColor(0xFFFFFFFF);
        next = new Button(this);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage < pages.size() - 1) {
                    showPage(currentPage + 1);
                } else {
                    WelcomeHelper.setWelcomeSeen(BaseWelcomeActivity.this);
                    finish();
                }
            }
        });
        root.addView(heading);
        root.addView(picture);
        root.addView(body);
        root.addView(next);
        setContentView(root);

        createPages();
        showPage(0);
    }

    private void showPage(int index) {
        currentPage = index;
        PageDescriptor page = pages.get(index);
        heading.setText(page.heading);
        body.setText(page.body);
        picture.setImageResource(page.picture);
        root.setBackgroundColor(getResources().getColor(page.color));
        next.setText(index < pages.size() - 1 ? "Next" : "Done");
    }
}
