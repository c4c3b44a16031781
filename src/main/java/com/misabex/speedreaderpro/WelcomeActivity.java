/*
 * Provides the four introductory pages of the welcome flow, which Main starts when WelcomeHelper
 * reports it is needed. Pages are added in display order, and each pairs a heading string, body
 * text, an image and a background colour.
 */
package com.misabex.speedreaderpro;

import com.honu.aloha.BaseWelcomeActivity;
import com.honu.aloha.PageDescriptor;

public class WelcomeActivity extends BaseWelcomeActivity {

    @Override
    public void createPages() {
        addPage(new PageDescriptor(R.string.screen_first_head, R.string.screen_first, R.drawable.read_everywhere, R.color.first));
        addPage(new PageDescriptor(R.string.screen_second_head, R.string.screen_second, R.drawable.read_fast, R.color.second));
        addPage(new PageDescriptor(R.string.screen_third_head, R.string.screen_third, R.drawable.easy_book_add, R.color.third));
        addPage(new PageDescriptor(R.string.screen_four_head, R.string.screen_four, R.drawable.fast_book_adding, R.color.four));
    }
}
